/*
 * Lays dock items out in a single column: each item's X is 0 and its Y follows from its slot
 * position times the unit height. Two offsets shape the column, the rect padding and the top
 * offset, and VerticalDock sets both before it refreshes the items.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.graphics.Rect;

import uistore.fieldsystem.final_launcher.MainActivity;

public class VerticalDockLayout extends DockLayout
{
    private int padding = 0;
    private int topYpadding = 0;

    @Override
    public void setRectPadding(int p)
    {
        padding = p;
    }

    @Override
    public void setTopY(int y)
    {
        topYpadding = y;
    }

    @Override
    protected Rect getVisibleRect(Rect layout_rect)
    {
        // The touchable area shrinks by the padding at both top and bottom.
        return new Rect(layout_rect.left, layout_rect.top + padding, layout_rect.right, layout_rect.bottom - padding);
    }

    @Override
    protected int calculateLocalPosition(Rect rect, int x, int y)
    {
        // A touch's local position is its distance down from the top of the rect.
        return y - rect.top;
    }

    @Override
    protected int calculateViewX(int unit_width, int position)
    {
        return 0;
    }

    @Override
    protected int calculateViewY(int unit_height, int position)
    {
        // For example, a unit of 100, position 2, padding 32 and top offset 48 give 200 + 32 + 24
        // = 256.
        return unit_height * position + padding + topYpadding/2;
    }

    @Override
    protected int calculateGridSize(Rect rect, int columns)
    {
        // Half of the top offset is added to the height before dividing, so the grid size can
        // exceed calculateGridHeight.
        return (rect.height() + topYpadding/2) / columns;
    }

    @Override
    protected int calculateGridWidth(Rect rect, int columns)
    {
        return rect.width() ;
    }

    @Override
    protected int calculateGridHeight(Rect rect, int columns)
    {
        return rect.height() / columns;
    }

    public VerticalDockLayout(MainActivity activity, int dock)
    {
        super(activity, dock);
    }
}

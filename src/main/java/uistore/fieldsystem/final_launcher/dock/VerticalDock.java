/*
 * Builds a dock whose docks are stacked vertically and switched by flipping. The constructor sets
 * the activity's content view, finds a flipper, a switcher root and a drawer button, then adds one
 * VerticalDockLayout per dock to both the flipper and the layouts list. Item calls (put, remove,
 * hint) go to the layout whose list index matches the dock number, and an out-of-range index is
 * rejected. onSetHomeActivity and onSetDrawerActivity move margins between the dock root and the
 * drawer button, then queue padding updates on every layout, but only while the dock display
 * preference is on.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public abstract class VerticalDock extends Dock
{
    /**
     * The displayed child of this flipper is the current dock, so its children must stay in the
     * same order as the layouts list.
     */
    private final VerticalDockFlipper flipper;

    private final ViewSwitcher dock_root;
    private final View drawer_button;

    /**
     * Index i holds the layout for dock number i, and it is filled in the same loop that adds the
     * children to the flipper.
     */
    private final List<DockLayout> layouts;

    @Override
    public void onSetHomeActivity()
    {
        Context context = flipper.getContext().getApplicationContext();
        // The preference defaults to true when it is unset; when it is false, margins and layout
        // padding are left untouched.
        boolean flag = Utility.getPreferencesBoolean(context, R.string.pref_key_dock_disp, true);
        if(flag){
            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)dock_root.getLayoutParams();
            ll.topMargin = 0;
            dock_root.setLayoutParams(ll);
            FrameLayout.LayoutParams bl = (FrameLayout.LayoutParams)drawer_button.getLayoutParams();
            // In home mode the dock root sits at the top and the drawer button drops by half the
            // tab-bar height.
            bl.topMargin = context.getResources().getDimensionPixelSize(R.dimen.act_drawer_scr_tabs_base_h) / 2;
            drawer_button.setLayoutParams(bl);
            // For example, a tab height of 48 px and a dock padding of 8 px give 24 + 8 = 32 px of
            // top and bottom padding per layout.
            final int padding = context.getResources().getDimensionPixelSize(R.dimen.act_drawer_scr_tabs_base_h) / 2 + context.getResources().getDimensionPixelSize(R.dimen.vertical_dock_padding_v);
            for(final DockLayout layout : layouts)
            {
                // The update is posted so that it runs later on the UI thread instead of during
                // this call.
                layout.post(new Runnable(){
                    @Override
                    public void run()
                    {
                        layout.setRectPadding(padding);
                        // The full tab height is stored, and VerticalDockLayout adds half of it to
                        // item Y positions and grid size.
                        layout.setTopY(layout.getContext().getResources().getDimensionPixelSize(R.dimen.act_drawer_scr_tabs_base_h));
                        layout.refreshDockItem();
                    }
                });
            }
        }
    }

    @Override
    public void onSetDrawerActivity()
    {
        Context context = flipper.getContext().getApplicationContext();
        boolean flag = Utility.getPreferencesBoolean(context, R.string.pref_key_dock_disp, true);
        if(flag){
            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)dock_root.getLayoutParams();
            // In drawer mode the dock root moves down by the tab height, the button returns to the
            // top, and the layouts get only the base padding with no top offset.
            ll.topMargin = context.getResources().getDimensionPixelSize(R.dimen.act_drawer_scr_tabs_base_h);
            dock_root.setLayoutParams(ll);
            FrameLayout.LayoutParams bl = (FrameLayout.LayoutParams)drawer_button.getLayoutParams();
            bl.topMargin = 0;
            drawer_button.setLayoutParams(bl);
            final int padding = context.getResources().getDimensionPixelSize(R.dimen.vertical_dock_padding_v);
            for(final DockLayout layout : layouts)
            {
                layout.post(new Runnable(){
                    @Override
                    public void run()
                    {
                        layout.setRectPadding(padding);
                        layout.setTopY(0);
                        layout.refreshDockItem();
                    }
                });
            }
        }
    }

    @Override
    public void refreshDockItem()
    {
        for(DockLayout layout : layouts)
            layout.refreshDockItem();
    }

    @Override
    public int getCurrentDock()
    {
        return flipper.getDisplayedChild();
    }

    @Override
    public void setCurrentDock(int which)
    {
        Context context = flipper.getContext().getApplicationContext();
        // Moving to a lower index uses the down animations; an equal or higher index uses the up
        // animations.
        if(which < flipper.getDisplayedChild())
        {
            flipper.setInAnimation(context, R.anim.dock_in_down);
            flipper.setOutAnimation(context, R.anim.dock_out_down);
        }else{
            flipper.setInAnimation(context, R.anim.dock_in_up);
            flipper.setOutAnimation(context, R.anim.dock_out_up);
        }
        int count = flipper.getChildCount();
        // The index wraps, so with 3 docks which = -1 gives (-1+3)%3 = 2 and which = 3 gives 0;
        // values below -count stay negative.
        int index = (which + count) % count;
        flipper.setDisplayedChild(index);
        // Resetting the animations to null means the ones set above apply only to this switch.
        flipper.setInAnimation(null);
        flipper.setOutAnimation(null);
    }

    @Override
    public boolean putDockItem(BaseItem item)
    {
        int index = item.getDock();
        // A dock number outside the list returns false without touching any layout.
        if(index < 0 || index >= layouts.size())
            return false;
        DockLayout layout = layouts.get(index);
        return layout.putDockItem(item);
    }

    @Override
    public boolean removeDockItem(BaseItem item, View view)
    {
        int index = item.getDock();
        if(index < 0 || index >= layouts.size())
            return false;
        DockLayout layout = layouts.get(index);
        if(layout == null)
            return false;
        boolean r = layout.removeDockItem(item);
        // The view is detached from the layout only when the layout reports that it removed the
        // item.
        if(r)
        layout.removeView(view);
        return r;
    }

    @Override
    public Rect getDockRect()
    {
        Rect r = new Rect();
        // The rect is null when the flipper has no visible area on screen.
        if(!flipper.getGlobalVisibleRect(r))
            return null;
        return r;
    }

    @Override
    public void proceedDockItemHint(BaseItem item, View view, int index, int x, int y)
    {
        // Hints for a dock index outside the list are ignored silently.
        if(index < 0 || index >= layouts.size())
            return;
        DockLayout layout = layouts.get(index);
        if(layout == null)
            return;
        layout.proceedDockItemHint(item, view, x, y);
    }

    public VerticalDock(MainActivity activity, int docks_num, int layout_res_id)
    {
        // The content view must be set before the findViewById calls below can find these views.
        activity.setContentView(layout_res_id);

        flipper = (VerticalDockFlipper)activity.findViewById(R.id.lyt_dock_flpr_dock);
        flipper.setOnGestureListener(new FlipperGestureListener(this));

        dock_root = (ViewSwitcher)activity.findViewById(R.id.act_main_swt_dock);
        drawer_button = activity.findViewById(R.id.lyt_dock_lyt_drawerbtn);

        layouts = new ArrayList<DockLayout>();
        for(int i = 0; i < docks_num; i++)
        {
            // Each layout receives its dock number i, the same number putDockItem later reads from
            // item.getDock().
            DockLayout layout = new VerticalDockLayout(activity, i);
            flipper.addView(layout);
            layouts.add(layout);
        }
    }
}

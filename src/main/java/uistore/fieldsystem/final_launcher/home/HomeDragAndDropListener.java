/*
 * Carries one home item through a drag started by a long click. onStartDrag shows the trash view
 * and records the item's screen and grid, and onDragging forwards each move to both the parent and
 * the home activity. onDropped tries the dock, then the home pager, then the old spot, and deletes
 * the item if all three fail. onStartDrag must run before onDropped for the saved position to be
 * valid.
 */
package uistore.fieldsystem.final_launcher.home;

import android.view.View;

import uistore.fieldsystem.final_launcher.DragAndDropListener;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public class HomeDragAndDropListener implements DragAndDropListener
{

    protected HomeDragAndDropListener ( HomeActivity activity, BaseItem item )
    {
        // The home activity's parent must be a MainActivity, or this cast throws.
        parent = ( MainActivity ) activity.getParent ();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStartDrag ( View item_view, int x, int y )
    {
        activity.showTrashView ();
        before_screen = item.getScreen ();
        before_col = item.getColumn ();
        before_row = item.getRow ();
        parent.prepareItemDragging ( item_view );
        activity.prepareItemDragging ( item_view );
    }

    @Override
    public void onDragging ( int x, int y )
    {
        parent.proceedItemDragging ( item, x, y );
        activity.proceedItemDragging ( item, x, y );
    }

    @Override
    public void onDropped ( int x, int y )
    {

        parent.finishItemDragging ( item );
        activity.finishItemDragging ( item );

        item.setDock ( -1 );         //HomePagerに置くということはDockItemじゃないとわかる
        item.setScreen ( -1 );     //provisionalScreen
        item.setGrid ( -1, -1 ); //XとYをリセット

        // The dock is tried before the pager, so a drop accepted by the dock never reaches
        // onGetItem.
        if (parent.putDockItem ( item, x, y ))          //ドロップされた座標がDockであるか？
        {

        }
        else if (activity.onGetItem ( item, x, y ))     //ドロップされた座標がHomePagerであるか？
        {

        }
        else                                            //元の位置へ戻し、置けなければ削除する
        {
            // This fallback restores the position saved in onStartDrag and retries with -1, -1 in
            // place of the drop coordinates.
            item.setScreen ( before_screen );
            item.setGrid ( before_col, before_row );
            if (activity.onGetItem ( item, -1, -1 ))
            {
                //パネル再配置
            }
            else
            {
                // No place was found, so the item is deleted rather than left detached.
                item.onDelete ();
            }
        }

        // Clearing the listener ends this drag, and hiding the trash view undoes showTrashView
        // from onStartDrag.
        parent.setDragAndDropListener ( null );
        activity.hideTrashView ();
    }

    /**
     * Each is -1 until onStartDrag records the item's place.
     */
    private int before_screen = -1;
    private int before_col = -1, before_row = -1;

    private final BaseItem item;
    private final MainActivity parent;
    private final HomeActivity activity;
}

/*
 * Starts a drag of a home item on long click. When the hosting MainActivity exists and no app
 * folder is open, it vibrates and takes the item off its screen. Only if that removal succeeds
 * does it install a HomeDragAndDropListener and ask the parent to start the drag.
 */
package uistore.fieldsystem.final_launcher.home;

import android.util.Log;
import android.view.View;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public class HomeItemLongClickListener implements View.OnLongClickListener
{

    @Override
    public boolean onLongClick ( View item_view )
    {
        boolean r = false;
        // With no parent, the long click is left unconsumed.
        MainActivity parent = ( MainActivity ) activity.getParent ();
        if ( parent != null )
        {
            // drag開始の処理は自分からはできないので頼む
            if ( parent.isAppFolderOpened () == false )
            {
                Utility.vibrate ( activity.getApplicationContext (), 30L );
                Log.e("HILCL", "S");
                // Removal comes first; if it fails, no listener is set and no drag is started.
                if ( activity.removeHomeItem (item, item_view) == true)
                {
                    Log.e("HILCL", "I");
                    HomeDragAndDropListener listener = new HomeDragAndDropListener ( activity, item );
                    parent.setDragAndDropListener ( listener );
                    parent.startDrag ( item_view );
                    r = true;
                }
            }
        }
        // true tells the view that the long click was consumed.
        return r;
    }

    private final BaseItem item;
    private final HomeActivity activity;

    protected HomeItemLongClickListener ( HomeActivity activity, BaseItem item )
    {
        this.activity = activity;
        this.item = item;
    }
}

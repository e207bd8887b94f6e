/*
 * Handles a drag that began from an app folder, after the long-click handler has deleted the
 * item's database row. On start it records the item's old parent, switches to the home activity
 * and shows the trash view. Moves are forwarded to both the main and home activities. On drop the
 * item's placement is cleared and the dock is tried first, then the home screen; if neither
 * accepts it, the item is written back under its old parent.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.view.View;

import uistore.fieldsystem.final_launcher.home.HomeActivity;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;
import uistore.fieldsystem.final_launcher.home.item.ItemDbUtility;

public class AppFolderDragAndDropListener implements DragAndDropListener {
	private final MainActivity activity;
	private final BaseItem item;
	/**
	 * Holds -1 until onStartDrag copies the item's parent, and is read only in the fallback branch
	 * of onDropped.
	 */
	private int before_parent = -1;
	
	@Override
	public void onStartDrag(View view, int x, int y) {
		// ドロップ操作開始を通知
		before_parent = item.getParent();
		activity.setHomeActivity();
		activity.prepareItemDragging(view);
		// getCurrentActivity is cast to HomeActivity right after setHomeActivity; a null result
		// only skips the home-side calls.
		HomeActivity home = (HomeActivity)activity.getCurrentActivity();
		if(home != null) {
			home.prepareItemDragging(view);
			home.showTrashView();
		}
	}

	@Override
	public void onDragging(int x, int y) {
		// ドロップ操作中を通知
		activity.proceedItemDragging(item, x, y);
		HomeActivity home = (HomeActivity)activity.getCurrentActivity();
		if(home != null)
			home.proceedItemDragging(item, x, y);
	}

	@Override
	public void onDropped(int x, int y) {
		HomeActivity home = (HomeActivity)activity.getCurrentActivity();
		// With no current activity nothing below runs, so the item is not placed and this listener
		// stays registered.
		if(home != null) {
			// ドロップ操作終了を通知
			activity.finishItemDragging(item);
			home.finishItemDragging(item);
			
			// ドロップ操作経過を通知
			item.setParent(-1);
			item.setScreen(-1);
			item.setDock(-1);
			item.setGrid(-1, -1);
			// The dock is asked first, so any drop the dock accepts never reaches the home screen.
			if(activity.putDockItem(item, x, y) == true)
				;	// ドックに配置
			else if(home.onGetItem(item, x, y) == true)
				;	// ホームに配置
			else {
				// 以前の格納先に配置
				Context context = activity.getApplicationContext();
				// The row deleted at drag start is inserted again under the old parent; a folder's
				// children keep screen and dock -1.
				item.setParent(before_parent);
				item.setId(-1);
				ItemDbUtility.updateItem(context, item);
			}
			
			// ドロップ操作終了
			activity.setDragAndDropListener(null);
			// Clearing the listener beforehand means later drags do not call back into this
			// object.
			home.hideTrashView();
		}
	}

	protected AppFolderDragAndDropListener(MainActivity activity, BaseItem item) {
		this.activity = activity;
		this.item = item;
	}
}

/*
 * Starts dragging an item out of an open app folder on a long press. It vibrates for 30 ms, closes
 * the folder view, deletes the item's row, and installs an AppFolderDragAndDropListener before
 * calling startDrag.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.view.View;

import uistore.fieldsystem.final_launcher.home.item.BaseItem;
import uistore.fieldsystem.final_launcher.home.item.ItemDbUtility;

public class AppFolderItemLongClickListener implements View.OnLongClickListener {
	private final MainActivity activity;
	private final BaseItem item;
	
	@Override
	public boolean onLongClick(View view) {
		Context context = activity.getApplicationContext();
		
		// ドロップ対象操作の開始
		Utility.vibrate(context, 30L);
		activity.closeAppFolderView();
		// The row is removed up front; the drop listener later either places the item anew or
		// reinserts it under its old parent.
		ItemDbUtility.deleteItem(context, this.item);
		AppFolderDragAndDropListener listener = new AppFolderDragAndDropListener(activity, item);
		// This must come before startDrag, which calls onStartDrag on whichever listener is set at
		// that moment.
		activity.setDragAndDropListener(listener);
		activity.startDrag(view);
		
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	protected AppFolderItemLongClickListener(MainActivity activity, BaseItem item) {
		this.activity = activity;
		this.item = item;
	}
}

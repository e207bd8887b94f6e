/*
 * Starts a drag when a dock item is long-pressed, unless an app folder is open. The item is
 * removed from the dock before anything else. A DockDragAndDropListener is installed before the
 * drag starts, so it receives every drag event. Returning true consumes the long press.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.view.View;
import android.view.View.OnLongClickListener;

import uistore.fieldsystem.final_launcher.DragAndDropListener;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public class DockItemLongClickListener implements OnLongClickListener {

	// field
	private final MainActivity activity;
	private final BaseItem item;

	// override
	@Override
	public boolean onLongClick(View view) {
		if (activity.isAppFolderOpened()) {
			return false;
		}

		// Vibrates for 30 ms before the removal, so the user feels the vibration even when removal
		// fails.
		Utility.vibrate(activity.getApplicationContext(), 30);

		if (!activity.removeDockItem(item, view)) {
			return false;
		}

		DragAndDropListener listener = new DockDragAndDropListener(activity,
				item);
		activity.setDragAndDropListener(listener);

		int x = item.getX();
		int y = item.getY();
		// Starts from the item's stored point only when both coordinates are set; -1 means no
		// point is stored.
		if ((x != -1) && (y != -1)) {
			activity.startDrag(view, x, y);
		}
		else {
			activity.startDrag(view);
		}
		return true;
	}

	// constructor
	protected DockItemLongClickListener(MainActivity activity, BaseItem item) {
		this.activity = activity;
		this.item = item;
	}
}

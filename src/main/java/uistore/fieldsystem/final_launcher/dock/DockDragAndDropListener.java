/*
 * Handles dragging an item after it has been taken out of the dock. The start records the item's
 * dock and grid cell and switches to the home activity. Each move goes to both MainActivity and
 * the current HomeActivity. A drop tries the dock at the drop point first, then the home screen,
 * then the recorded slot, and deletes the item if all three fail. The listener only clears itself
 * when a HomeActivity is present at drop time.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.view.View;

import uistore.fieldsystem.final_launcher.DragAndDropListener;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.home.HomeActivity;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public class DockDragAndDropListener implements DragAndDropListener {

	// field
	private final MainActivity activity;
	private final BaseItem item;
	/**
	 * -1 until onStartDrag records the item's position.
	 */
	private int before_dock = -1;
	private int before_col = -1;
	private int before_row = -1;

	// override
	@Override
	public void onStartDrag(View view, int x, int y) {
		before_dock = item.getDock();
		before_col = item.getColumn();
		before_row = item.getRow();
		// Switches to the home activity before the cast below, which expects the current activity
		// to be a HomeActivity.
		activity.setHomeActivity();
		activity.prepareItemDragging(view);
		HomeActivity home = (HomeActivity) activity.getCurrentActivity();
		if (home != null) {
			home.prepareItemDragging(view);
		}
	}

	@Override
	public void onDragging(int x, int y) {
		activity.proceedItemDragging(item, x, y);
		HomeActivity home = (HomeActivity) activity.getCurrentActivity();
		if (home != null) {
			home.proceedItemDragging(item, x, y);
		}
	}

	@Override
	public void onDropped(int x, int y) {
		HomeActivity home = (HomeActivity) activity.getCurrentActivity();
		if (home != null) {
			activity.finishItemDragging(item);
			home.finishItemDragging(item);

			// Clears every position, so each placement attempt below starts from an unplaced item.
			item.setScreen(-1);
			item.setDock(-1);
			item.setGrid(-1, -1);
			if (activity.putDockItem(item, x, y)) {
			}
			else if (home.onGetItem(item, x, y)) {
			}
			else {
				// Restores the recorded dock and cell; the screen stays -1, so only the dock can
				// take the item back.
				item.setDock(before_dock);
				item.setGrid(before_col, before_row);

				// Passes -1 for both coordinates, meaning no drop point, so the dock places the
				// item by its restored dock and cell.
				if (!activity.putDockItem(item, -1, -1)) {
					item.onDelete();
				}
			}

			activity.setDragAndDropListener(null);
		}
	}

	// constructor
	public DockDragAndDropListener(MainActivity activity, BaseItem item) {

		this.activity = activity;
		this.item = item;
	}
}

/*
 * The contract that MainActivity and the dock listeners use for the dock area: switching between
 * docks, putting and removing items, the dock's screen bounds and background, and drag hints over
 * a given dock and point.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public abstract class Dock {

	// abstract
	public abstract void onSetHomeActivity();

	public abstract void onSetDrawerActivity();

	public abstract void refreshDockItem();

	public abstract int getCurrentDock();

	public abstract void setCurrentDock(int dock_id);

	public abstract boolean putDockItem(BaseItem item);

	public abstract boolean removeDockItem(BaseItem item, View view);

	/**
	 * BottomDock returns null when the dock is not visible.
	 */
	public abstract Rect getDockRect();

	public abstract Drawable getBackgroundDrawable(Context context);

	public abstract void proceedDockItemHint(BaseItem item, View view,
			int dock_id, int x, int y);

}

/*
 * A dock shown as a horizontally paged ViewPager at the bottom of the main layout. Item
 * operations, refreshing and drag hints are passed to DockPagerAdapter, which the pager reaches
 * through a LoopPagerAdapter wrapper. The home and drawer callbacks do nothing here.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import uistore.fieldsystem.final_launcher.LoopPagerAdapter;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public class BottomDock extends Dock {

	// field
	private final ViewPager pager;
	private final DockPagerAdapter adapter;

	// override
	@Override
	public void onSetHomeActivity() {
		// 何もしない
	}

	@Override
	public void onSetDrawerActivity() {
		// 何もしない
	}

	@Override
	public void refreshDockItem() {
		adapter.refreshDockItem();
	}

	@Override
	public int getCurrentDock() {
		// Reduces the pager position modulo the dock count, so with 3 docks a position of 7 gives
		// dock 1.
		int dock_id = pager.getCurrentItem() % adapter.getCount();

		return dock_id;
	}

	@Override
	public void setCurrentDock(int dock_id) {
		pager.setCurrentItem(dock_id, true);
	}

	@Override
	public boolean putDockItem(BaseItem item) {
		return adapter.putDockItem(item);
	}

	@Override
	public boolean removeDockItem(BaseItem item, View view) {
		return adapter.removeDockItem(item, view);
	}

	@Override
	public Rect getDockRect() {
		Rect rect = new Rect();

		// Returns null when no part of the pager is visible on screen.
		if (!pager.getGlobalVisibleRect(rect)) {
			rect = null;
		}

		return rect;
	}

	@Override
	public Drawable getBackgroundDrawable(Context context) {
		Drawable bg = ThemeManager.getInstance().getDrawable(context,
				"dock_bg");
		return bg;

	}

	@Override
	public void proceedDockItemHint(BaseItem item, View view,
			int dock_id, int x, int y) {
		adapter.proceedDockItemHint(item, view, dock_id, x, y);
	}

	// constructor
	public BottomDock(MainActivity activity, int docks_num) {

		// activity
		activity.setContentView(R.layout.act_main_bottom);
		pager = (ViewPager) activity.findViewById(R.id.lyt_dock_pgr_dock);
		adapter = new DockPagerAdapter(activity, docks_num);

		pager.setAdapter(new LoopPagerAdapter(adapter));
	}
}

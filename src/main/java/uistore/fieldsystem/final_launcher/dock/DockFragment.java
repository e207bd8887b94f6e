/*
 * Hosts the dock area and swaps which dock fragment fills R.id.main_dock: the home dock normally,
 * and the drawer dock while the drawer is in manager mode. Drag callbacks go to whichever of the
 * two matches isManagerMode. Drawer open and close events flip the home dock's button.
 * onDrawerManagerModeChanged must run before any drag or drawer event, since both child fields
 * start null.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.R;

public class DockFragment extends BaseFragment {

	private HomeDockFragment homeDock;
	private DrawerDockFragment drawerDock;
	private boolean isManagerMode = false;

	@Override
	public void onStartDragging(int type, int id, View target, int left, int top) {
		if (isManagerMode) {
			drawerDock.onStartDragging(type, id, target, left, top);
		} else {
			homeDock.onStartDragging(type, id, target, left, top);
		}
	}

	@Override
	public boolean onDragged(int type, int id, int x, int y) {
		return isManagerMode ? drawerDock.onDragged(type, id, x, y) : homeDock
				.onDragged(type, id, x, y);
	}

	@Override
	public boolean onDropped(int type, int id, int x, int y) {
		return isManagerMode ? drawerDock.onDropped(type, id, x, y) : homeDock
				.onDropped(type, id, x, y);
	}

	/**
	 * Each call builds a fresh child fragment and replaces the dock content with a fade. The flag
	 * is stored first, so drag routing switches at once even though the replace transaction is
	 * only committed, not run immediately.
	 */
	public void onDrawerManagerModeChanged(boolean isManagerMode) {
		this.isManagerMode = isManagerMode;
		if (isManagerMode) {
			drawerDock = new DrawerDockFragment();

			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out);
			fragmentTransaction.replace(R.id.main_dock, drawerDock);
			fragmentTransaction.commit();
		} else {
			homeDock = new HomeDockFragment();

			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out);
			fragmentTransaction.replace(R.id.main_dock, homeDock);
			fragmentTransaction.commit();
		}
	}

	public void onDrawerOpened(boolean isAnimated) {
		homeDock.flipButton(isAnimated, HomeDockFragment.DOCK_BUTTON_HOME);
	}

	public void onDrawerClosed(boolean isAnimated) {
		homeDock.flipButton(true, HomeDockFragment.DOCK_BUTTON_DRAWER);
	}
}

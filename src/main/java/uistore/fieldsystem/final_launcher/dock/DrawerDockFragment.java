/*
 * Drawer-mode dock with three drop targets for dragged drawer items: a home shortcut, an app
 * setting button and a delete button. onDragged highlights the target under the pointer. While the
 * pointer stays over the shortcut, it arms a timer that after 600 ms tells the activity to start
 * shortcut creation. onDropped cancels the timer and acts on the target under the drop point.
 * Drag, drop and onPause all share the one timer field.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;

public class DrawerDockFragment extends BaseFragment {

	private Timer timer = null;
	private View shortcutView;
	private View managerView;
	private View deleteView;
	private DrawerDockListener listener = null;

	@Override
	public boolean onDragged(int type, int id, int x, int y) {
		boolean ret = false;
		// Every call first restores all three default colors, so at most one button is highlighted
		// and leaving a button clears its highlight.
		resetBackgroundColor();

		if (type == R.id.drag_drawer_item) {
			Rect viewRect = new Rect();
			ThemeManager tm = ThemeManager.getInstance();
			if (shortcutView != null
					&& shortcutView.getGlobalVisibleRect(viewRect)
					&& viewRect.contains(x, y)) {
				shortcutView.setBackgroundColor(tm.getColor(getActivity(),
						"drawer_manager_button_selected"));
				// Repeated moves over the shortcut keep the first pending timer rather than
				// restarting it, so the 600 ms count runs from the first entry.
				startShortcutTimer();
				ret = true;

			} else {
				// Moving off the shortcut cancels the pending shortcut creation.
				stopShortcutTimer();
				if (managerView != null
						&& managerView.getGlobalVisibleRect(viewRect)
						&& viewRect.contains(x, y)) {
					managerView.setBackgroundColor(tm.getColor(getActivity(),
							"drawer_manager_button_selected"));
					ret = true;
				} else if (deleteView != null
						&& deleteView.getGlobalVisibleRect(viewRect)
						&& viewRect.contains(x, y)) {
					deleteView.setBackgroundColor(tm.getColor(getActivity(),
							"drawer_manager_button_selected"));
					ret = true;
				}
			}
		}

		return ret;
	}

	@Override
	public boolean onDropped(int type, int id, int x, int y) {
		boolean ret = false;
		stopShortcutTimer();
		resetBackgroundColor();

		if (type == R.id.drag_drawer_item) {
			Rect viewRect = new Rect();
			if (shortcutView != null
					&& shortcutView.getGlobalVisibleRect(viewRect)
					&& viewRect.contains(x, y)) {
				// Dropping onto the shortcut only shows a hint toast; shortcut creation starts
				// from hovering, not from dropping.
				Toast.makeText(getActivity(), R.string.dock_drawer_home_how_to,
						Toast.LENGTH_SHORT).show();
				ret = true;
			} else if (managerView != null
					&& managerView.getGlobalVisibleRect(viewRect)
					&& viewRect.contains(x, y)) {
				// The provider call's result for the dragged app id becomes the drop result.
				ret = DrawerProvider.AppsTable.startAppSetting(getActivity(), id);
			} else if (deleteView != null
					&& deleteView.getGlobalVisibleRect(viewRect)
					&& viewRect.contains(x, y)) {
				ret = DrawerProvider.AppsTable.startAppDeleting(getActivity(), id);
			}
		}

		return ret;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// If the activity is not a DrawerDockListener, the hover timer still runs but triggers
		// nothing.
		if (activity instanceof DrawerDockListener) {
			listener = (DrawerDockListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Bottom docks use the horizontal layout and every other position the vertical one; both
		// layouts must contain the three button ids.
		boolean isHorizontal = Utility.getDockPosition(getActivity()) == Utility.DOCK_POSITION_BOTTOM;
		int layout = isHorizontal ? R.layout.fragment_dock_drawer_h
				: R.layout.fragment_dock_drawer_v;
		View v = inflater.inflate(layout, container, false);
		shortcutView = v.findViewById(R.id.dock_shortcut);
		managerView = v.findViewById(R.id.dock_manager);
		deleteView = v.findViewById(R.id.dock_delete);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Buttons get themed icons and the default background each time the fragment resumes; the
		// casts require all three views to be ImageViews.
		ThemeManager tm = ThemeManager.getInstance();

		((ImageView) shortcutView).setImageDrawable(tm.getDrawable(
				getActivity(), "dock_home"));
		((ImageView) managerView).setImageDrawable(tm.getDrawable(
				getActivity(), "dock_setting"));
		((ImageView) deleteView).setImageDrawable(tm.getDrawable(
				getActivity(), "dock_del"));

		shortcutView.setBackgroundColor(tm.getColor(getActivity(),
				"drawer_manager_button_default"));
		managerView.setBackgroundColor(tm.getColor(getActivity(),
				"drawer_manager_button_default"));
		deleteView.setBackgroundColor(tm.getColor(getActivity(),
				"drawer_manager_button_default"));
	}

	@Override
	public void onPause() {
		// A pending timer is cancelled so it cannot post to the UI after the fragment pauses.
		stopShortcutTimer();
		super.onPause();
	}

	/**
	 * Resets the background color of all dock buttons to the default color.
	 */
	private void resetBackgroundColor(){
		ThemeManager tm = ThemeManager.getInstance();
		if(shortcutView != null){
			shortcutView.setBackgroundColor(tm.getColor(getActivity(),
					"drawer_manager_button_default"));
		}
		if(managerView != null){
			managerView.setBackgroundColor(tm.getColor(getActivity(),
					"drawer_manager_button_default"));
		}
		if(deleteView != null){
			deleteView.setBackgroundColor(tm.getColor(getActivity(),
					"drawer_manager_button_default"));
		}
	}

	private void startShortcutTimer() {
		if (timer == null) {
			// The timer runs on a daemon thread and is scheduled once with a 300 * 2 = 600 ms
			// delay. A cancelled Timer cannot be scheduled again, so each hover creates a new one.
			timer = new Timer(true);
			timer.schedule(new ShortcutTask(this), 300 * 2);
		}
	}

	private void stopShortcutTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// Nulling the field lets startShortcutTimer arm a new timer on the next hover.
		timer = null;
	}

	final void onShortcutCreationStarted() {
		if (listener != null) {
			listener.onShortcutCreationStarted();
		}
	}

	public interface DrawerDockListener {
		public void onShortcutCreationStarted();
	}

	/**
	 * Runs on the timer thread and posts the callback to the UI thread, where the listener is
	 * called.
	 */
	static class ShortcutTask extends TimerTask {
		final DrawerDockFragment fragment;

		private ShortcutTask(DrawerDockFragment f) {
			fragment = f;
		}

		@Override
		public void run() {
			fragment.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fragment.onShortcutCreationStarted();
				}
			});
		}
	}
}

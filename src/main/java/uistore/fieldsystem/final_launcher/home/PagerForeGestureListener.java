/*
 * Turns vertical flings on the home page into the action chosen in the swipe-up or swipe-down
 * preference, such as opening the drawer, expanding the notification shade, toggling the status or
 * dock bar, or opening the options menu, preferences, customization or the wallpaper viewer. The
 * constructor caches the preference value naming each action; every fling reads the current
 * preference and compares it against them, so a changed setting applies to the next fling. Other
 * callbacks return fixed results.
 */
package uistore.fieldsystem.final_launcher.home;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.lang.reflect.Method;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;

public class PagerForeGestureListener implements
		GestureDetector.OnGestureListener {

	private final HomeActivity activity;
	/**
	 * Preference values naming each action, loaded once in the constructor.
	 */
	private final String id_drawer;
	private final String id_notify;
	private final String id_status;
	private final String id_dock;
	private final String id_sleep;
	private final String id_option;
	private final String id_prefs;
	private final String id_custom;
	private final String id_viewer;

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Squared speeds compare magnitudes regardless of sign; vertical must be strictly larger.
		// Example: velocityX 300 and velocityY -800 give 90000 against 640000, a vertical fling.
		float velocity_swipe = velocityY * velocityY;
		float velocity_move = velocityX * velocityX;

		if (velocity_swipe > velocity_move) {
			activity.getString(R.string.pref_home_swipe_none);
			String id;

			// Screen y grows downward, so a negative velocity is an upward swipe.
			if (velocityY < 0.0f) {
				id = getSwipeUp();
			} else {
				id = getSwipeDown();
			}

			// A value matching none of the cached strings runs no action.
			if (id_drawer.equals(id)) {
				MainActivity main = (MainActivity) activity.getParent();
				if (main != null) {
					main.setDrawerActivityWithAnimation();
				}
			} else if (id_notify.equals(id)) {
				try {
					Context context = activity.getApplicationContext();
					// Expands the notification shade by calling StatusBarManager.expand through
					// reflection on the "statusbar" system service; any failure is printed and
					// ignored.
					Object statusbar = context
							.getSystemService("statusbar");
					Class<?> manager = Class
							.forName("android.app.StatusBarManager");
					Method expand = manager.getMethod("expand");
					expand.invoke(statusbar);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (id_status.equals(id)) {
				MainActivity main = (MainActivity) activity.getParent();
				if (main != null) {
					main.switchStatusBar();
				}
			} else if (id_dock.equals(id)) {
				MainActivity main = (MainActivity) activity.getParent();
				if (main != null) {
					main.switchDockBar();
				}
			} else if (id_sleep.equals(id)) {
				// sleep has no action here
			} else if (id_option.equals(id)) {
				activity.openOptionsMenu();
			} else if (id_prefs.equals(id)) {
				activity.openPreferences();
			} else if (id_custom.equals(id)) {
				activity.openCustomizeActivity();
			} else if (id_viewer.equals(id)) {
				activity.openWallpaperViewer();
			}
		}

		// Always false, even after an action runs.
		return false;
	}

	private String getSwipeUp() {
		Context context = activity.getApplicationContext();

		// Read on each fling rather than cached, with the none value passed as the default.
		return Utility.getPreferencesString(context,
				R.string.pref_key_home_swipe_up, R.string.pref_home_swipe_none);
	}

	private String getSwipeDown() {
		Context context = activity.getApplicationContext();

		return Utility.getPreferencesString(context,
				R.string.pref_key_home_swipe_down,
				R.string.pref_home_swipe_none);
	}

	protected PagerForeGestureListener(HomeActivity ac) {
		activity = ac;

		String list_prefix;

		list_prefix = ac.getString(R.string.pref_home_swipe_drawer);
		id_drawer = new String(list_prefix);
		list_prefix = ac.getString(R.string.pref_home_swipe_notify);
		id_notify = new String(list_prefix);
		list_prefix = ac.getString(R.string.pref_home_swipe_status);
		id_status = new String(list_prefix);
		list_prefix = ac.getString(R.string.pref_home_swipe_dock);
		id_dock = new String(list_prefix);
		list_prefix = ac.getString(R.string.pref_home_swipe_sleep);
		id_sleep = new String(list_prefix);
		list_prefix = ac.getString(R.string.pref_home_swipe_option);
		id_option = new String(list_prefix);
		list_prefix = ac.getString(R.string.pref_home_swipe_prefs);
		id_prefs = new String(list_prefix);
		list_prefix = ac.getString(R.string.pref_home_swipe_custom);
		id_custom = new String(list_prefix);
		list_prefix = ac.getString(R.string.pref_home_swipe_viewer);
		id_viewer = new String(list_prefix);
	}
}

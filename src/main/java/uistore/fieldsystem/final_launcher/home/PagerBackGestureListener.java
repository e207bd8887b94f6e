/*
 * Handles gestures on the home page background: a long press vibrates, records the pressed screen
 * point and opens the add dialog, while other callbacks return fixed results.
 */
package uistore.fieldsystem.final_launcher.home;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import uistore.fieldsystem.final_launcher.Utility;

public class PagerBackGestureListener implements
		GestureDetector.OnGestureListener {

	private final HomeActivity activity;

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
		Context context = activity.getApplicationContext();
		Utility.vibrate(context, 30L);

		int x = (int) e.getRawX();
		int y = (int) e.getRawY();
		// Raw, screen-based coordinates are stored, the same space HomeScreen's drop-point
		// placement subtracts its visible rectangle from.
		activity.setItemPosition(x, y);
		activity.openAddDialog();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	protected PagerBackGestureListener(HomeActivity ac) {
		activity = ac;
	}
}

/*
 * Turns vertical flings into dock page changes through Dock's getCurrentDock and setCurrentDock;
 * all other gestures are ignored.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlipperGestureListener implements GestureDetector.OnGestureListener
{
	private final Dock dock;
	/**
	 * Returning true claims the gesture, so GestureDetector keeps delivering the events that lead
	 * to onFling.
	 */
	@Override
	public boolean onDown(MotionEvent ev)
	{
		return true;
	}
	@Override
	public boolean onFling(MotionEvent ev1,MotionEvent ev2,float vx,float vy)
	{
		boolean result = false;
		// Squaring compares the velocity magnitudes without abs. For example, vx -300 and vy 500
		// give 90000 and 250000, so the fling counts as vertical.
		float dx = vx * vx;
		float dy = vy * vy;
		if(dy >= dx)
		{
			result = true;
			// A positive vy is a downward fling and moves to the previous dock; an upward fling
			// moves to the next one.
			if(vy > 0.0f)
			{
				int dock = this.dock.getCurrentDock() - 1;
				this.dock.setCurrentDock(dock);
			}
			else
			{
				int dock = this.dock.getCurrentDock() + 1;
				this.dock.setCurrentDock(dock);
			}
		}
		return result;
	}
	@Override
	public void onLongPress(MotionEvent ev)
	{
		
	}
	@Override
	public boolean onScroll(MotionEvent ev1,MotionEvent ev2,float dx,float dy)
	{
		return false;
	}
	@Override
	public void onShowPress(MotionEvent ev)
	{
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent ev)
	{
		return false;
	}
	protected FlipperGestureListener(Dock dock)
	{
		this.dock = dock;
	}
}

/*
 * A looping pager for home screens that lets two optional gesture detectors watch its touches. The
 * fore detector sees every event dispatched to the pager, including those bound for child views,
 * while the back detector sees only events that reach the pager's own onTouchEvent. Each layout
 * pass asks the activity to reset its page indicator.
 */
package uistore.fieldsystem.final_launcher.home;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import uistore.fieldsystem.final_launcher.LoopPager;

public class HomePager extends LoopPager
{

	public HomePager ( HomeActivity activity )
	{
		super ( activity.getApplicationContext () );
		this.activity = activity;
		fore_detector = null;
		back_detector = null;
	}

	@Override
	public boolean dispatchTouchEvent ( MotionEvent event )
	{
		// The pager and its children handle the event first; the detector's answer can only turn
		// the result to true, never to false.
		boolean r = super.dispatchTouchEvent ( event );
		// 上位のイベントを確定してから
		try
		{
			// A NullPointerException thrown while the detector runs is swallowed, so gesture
			// handling cannot break dispatch.
			if ( fore_detector != null )
			{
				if ( fore_detector.onTouchEvent ( event ) == true )
				{
					r = true;
				}
			}
		}
		catch ( NullPointerException e )
		{
		}
		// ジェスチャイベントを実行しなければならない
		return r;
	}

	@Override
	public boolean onTouchEvent ( MotionEvent event )
	{
		boolean r = super.onTouchEvent ( event );
		// 下位のイベントを処理した後に
		if ( back_detector != null )
		{
			// This runs after the pager's own handling, and a true from the detector marks the
			// event handled.
			if ( back_detector.onTouchEvent ( event ) == true )
			{

				r = true;
			}
		}
		// ジェスチャイベントを実行しなければならない
		return r;
	}

	@Override
	protected void onLayout ( boolean changed, int left, int top, int right, int bottom )
	{
		super.onLayout ( changed, left, top, right, bottom );
		// Called after every layout so the indicator is repositioned for the new size.
		activity.resetIndicator ();
	}

	/**
	 * Passing null removes the detector; otherwise a new GestureDetector on the application
	 * context wraps the listener.
	 */
	protected void setForeGestureListener ( GestureDetector.OnGestureListener listener )
	{
		Context context = getContext ().getApplicationContext ();
		if ( listener == null )
		{
			fore_detector = null;
		}
		else
		{
			fore_detector = new GestureDetector ( context, listener );
		}
	}

	protected void setBackGestureListener ( GestureDetector.OnGestureListener listener )
	{
		Context context = getContext ().getApplicationContext ();
		if ( listener == null )
		{
			back_detector = null;
		}
		else
		{
			back_detector = new GestureDetector ( context, listener );
		}
	}

	private GestureDetector fore_detector = null;
	private GestureDetector back_detector = null;

	private final HomeActivity activity;
}

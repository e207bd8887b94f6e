/*
 * RelativeLayout that runs every touch event passing through it into a GestureDetector and turns
 * mostly vertical flings into swipe-up or swipe-down calls on a SwipeGestureListener.
 * dispatchTouchEvent feeds each event to the detector and then dispatches it normally, so children
 * still get their touches while the layout watches for flings. With no listener set, no fling is
 * reported and every fling returns false.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The layout to handle gestures, such as flick down and flick up.
 */
public class GestureLayout extends RelativeLayout implements
        GestureDetector.OnGestureListener {

    private final GestureDetector detector;
    /**
     * Minimum vertical distance, in pixels from the swipe_slop dimension, between a fling's down
     * event and its last event for it to count as a swipe.
     */
    private final float swipeSlop;
    private SwipeGestureListener listener = null;

    public GestureLayout(Context context) {
        super(context);

        detector = new GestureDetector(context, this);

        final Resources resources = context.getResources();
        swipeSlop = resources.getDimension(R.dimen.swipe_slop);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        detector = new GestureDetector(context, this);

        final Resources resources = context.getResources();
        swipeSlop = resources.getDimension(R.dimen.swipe_slop);
    }

    public GestureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        detector = new GestureDetector(context, this);

        final Resources resources = context.getResources();
        swipeSlop = resources.getDimension(R.dimen.swipe_slop);
    }

    public interface SwipeGestureListener {
        public boolean onSwipeUp();

        public boolean onSwipeDown();
    }

    /**
     * Returning true makes dispatchTouchEvent report the down event as handled, so the parent
     * keeps sending the rest of the gesture here even when no child takes it.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
            float distanceX, float distanceY) {
        return false;
    }

    /**
     * A fling counts only when vertical speed is at least horizontal speed and the finger
     * travelled at least swipeSlop vertically; negative velocityY (moving up the screen) gives
     * onSwipeUp. Example: velocityX 300, velocityY -900 and 120 px of travel with a slop of 50
     * give onSwipeUp, whose return value becomes the result.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
            float velocityX, float velocityY) {
        boolean result;

        if (listener != null) {
            if (Math.abs(velocityY) >= Math.abs(velocityX)) {
                if (Math.abs(event2.getY() - event1.getY()) >= swipeSlop) {
                    if (velocityY < 0) {
                        result = listener.onSwipeUp();
                    } else {
                        result = listener.onSwipeDown();
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The non-short-circuit | makes sure both calls run, so the detector sees every event even
        // when a child handles it; the result is true if either side handled it.
        final boolean detectorResult = detector.onTouchEvent(event);
        final boolean superResult = super.dispatchTouchEvent(event);

        return detectorResult | superResult;
    }

    /**
     * Sets the gesture listener.
     * 
     * @param listener the listener to receive swipe events
     */
    public void setSwipeGestureListener(SwipeGestureListener listener) {
        this.listener = listener;
    }
}

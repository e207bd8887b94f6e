/*
 * FrameLayout that shows one child at a time and pages between children horizontally or
 * vertically, with wrap-around so the child after the last is the first. Paging scrolls each
 * child's content with scrollTo instead of moving the views. During a drag the current child
 * follows the finger and its two neighbours sit one full page away on each side; on release a
 * Scroller animates to the nearest page. computeScroll then drives each frame until the animation
 * ends and currentChild takes reservedChild. isUserScrolled and isAutoScrolled gate touch handling
 * while a drag or an animation is running, and the listener receives the page index with a
 * fractional offset throughout.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * The layout extended from FrameLayout class of Android, which works as pager
 * view. This layout can be horizontal direction or vertical direction.
 */
public class PagerLayout extends FrameLayout {

    // the interface to access callback by the page is changed
    public interface OnPageChangeListener {
        public void onPageChanged(int pageIndex, float offset);
    }

    private final Scroller scroller;
    private final float scrollSlop;
    private final float pagingSlop;

    /**
     * Index of the child on screen; reservedChild holds the target page while an animation runs
     * and becomes current when it ends.
     */
    private int currentChild = 0;
    private int reservedChild = 0;
    private boolean isVertical = false;
    /**
     * isAutoScrolled is set from release, or from showPrevView/showNextView, until computeScroll
     * finishes; while it is set, every touch is intercepted and swallowed. isUserScrolled is set
     * from the first move handled here until release.
     */
    private boolean isAutoScrolled = false;
    private boolean isUserScrolled = false;
    /**
     * Finger positions along the paging axis: the down point, the previous move and the latest
     * move. The last two give the direction of the final movement on release.
     */
    private float firstPosition = 0;
    private float lastPosition = 0;
    private float currentPosition = 0;

    private OnPageChangeListener listener = null;

    /**
     * The animation is cut off once it is within this many pixels of its target on both axes;
     * SCROLL_DURATION is the animation length in milliseconds.
     */
    private static final int SCROLL_LIMIT = 8;
    private static final int SCROLL_DURATION = 240;

    public PagerLayout(Context context) {
        super(context);

        scroller = new Scroller(context, new DecelerateInterpolator());
        // scrollSlop is the system touch slop used to steal a drag from children; pagingSlop is
        // the last-move distance that lets a short drag still turn the page.
        scrollSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final Resources resources = context.getResources();
        pagingSlop = resources.getDimension(R.dimen.paging_slop);
    }

    public PagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context, new DecelerateInterpolator());
        scrollSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final Resources resources = context.getResources();
        pagingSlop = resources.getDimension(R.dimen.paging_slop);
    }

    /**
     * Takes the gesture away from children once the finger has moved more than the touch slop from
     * its down point along the paging axis. The down point is recorded here because a child
     * usually consumes ACTION_DOWN and onTouchEvent never sees it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;

        if (!isUserScrolled && !isAutoScrolled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    firstPosition = isVertical ? event.getY() : event.getX();
                    currentPosition = firstPosition;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float position = isVertical ? event.getY() : event.getX();

                    float moveSlop = Math.abs(firstPosition - position);
                    if (moveSlop > scrollSlop) {
                        return true;
                    }
                    break;

                default:
                    break;
            }

            result = super.onInterceptTouchEvent(event);
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        // With zero or one child nothing pages, and events are left unhandled.
        if (getChildCount() <= 1) {
            result = false;
        } else {
            if (isAutoScrolled) {
                result = true;
            } else {
                float position;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Claiming the down event makes later moves arrive here when no child took
                        // it.
                        result = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        lastPosition = currentPosition;
                        position = isVertical ? event.getY() : event.getX();
                        currentPosition = position;
                        isUserScrolled = true;

                        int currentX;
                        int currentY;
                        int incrementX = 0;
                        int incrementY = 0;

                        // The offset is firstPosition minus the current position, so dragging 300
                        // px left gives currentX 300. The previous child is placed one page
                        // further on and the next one page less. Example: with width 1080 the
                        // offsets are current 300, prev 1380 and next -780, so the next child
                        // shows from the right edge.
                        if (isVertical) {
                            currentX = 0;
                            currentY = (int) (firstPosition - currentPosition);
                            incrementX = 0;
                            incrementY = getHeight();
                        } else {
                            currentX = (int) (firstPosition - currentPosition);
                            currentY = 0;
                            incrementX = getWidth();
                            incrementY = 0;
                        }

                        View currentView = getCurrentView();
                        View prevView = getPrevView();
                        View nextView = getNextView();

                        if (currentView != null && prevView != null
                                && nextView != null) {
                            // A neighbour hidden by resetScrolling goes from GONE to INVISIBLE on
                            // one move and to VISIBLE on the next, so it appears from the second
                            // move event onwards.
                            if (prevView.getVisibility() == View.GONE) {
                                prevView.setVisibility(View.INVISIBLE);
                            } else {
                                prevView.setVisibility(View.VISIBLE);
                            }

                            if (nextView.getVisibility() == View.GONE) {
                                nextView.setVisibility(View.INVISIBLE);
                            } else {
                                nextView.setVisibility(View.VISIBLE);
                            }

                            currentView.scrollTo(currentX, currentY);
                            prevView.scrollTo(currentX + incrementX, currentY
                                    + incrementY);
                            nextView.scrollTo(currentX - incrementX, currentY
                                    - incrementY);

                            // The offset is the drag as a fraction of the page size, positive
                            // toward the next page.
                            if (listener != null) {
                                if (isVertical) {
                                    listener.onPageChanged(currentChild,
                                            ((float) currentY / getHeight()));
                                } else {
                                    listener.onPageChanged(currentChild,
                                            ((float) currentX / getWidth()));
                                }
                            }
                        }

                        result = true;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Without a drag, the release falls through to FrameLayout's handling.
                        if (isUserScrolled) {
                            final int count = getChildCount();
                            final float moveSlop = currentPosition
                                    - lastPosition;
                            int startX;
                            int startY;
                            int dx;
                            int dy;

                            if (isVertical) {
                                startX = getCurrentView().getScrollX();
                                startY = getCurrentView().getScrollY();
                                dx = -startX;
                                dy = -startY;

                                final int height = getHeight();
                                final int halfHeight = height / 2;
                                final int quarterHeight = halfHeight / 4;

                                // The page turns if the drag passed half a page, or passed an
                                // eighth of a page while the last move went toward the new page by
                                // at least pagingSlop. Otherwise dx and dy only return the view to
                                // 0 and reservedChild is left as it is. Example: height 1920 gives
                                // thresholds of 960 and 120.
                                if ((startY > halfHeight)
                                        || (startY > quarterHeight && moveSlop <= -pagingSlop)) {
                                    dy += getHeight();
                                    reservedChild = (currentChild + count + 1)
                                            % count;
                                } else if ((startY < -halfHeight)
                                        || (startY < -quarterHeight && moveSlop >= pagingSlop)) {
                                    dy -= getHeight();
                                    reservedChild = (currentChild + count - 1)
                                            % count;
                                }

                            } else {
                                startX = getCurrentView().getScrollX();
                                startY = getCurrentView().getScrollY();
                                dx = -startX;
                                dy = -startY;

                                final int width = getWidth();
                                final int halfWidth = width / 2;
                                final int quarterWidth = halfWidth / 4;

                                // Example: with width 1080, startX 200 is beyond 135, and a last
                                // move of -30 px with a slop of 20 turns to the next page, giving
                                // dx = -200 + 1080 = 880, which ends with the current child at
                                // 1080 and the next child at 0.
                                if ((startX > halfWidth)
                                        || (startX > quarterWidth && moveSlop <= -pagingSlop)) {
                                    dx += getWidth();
                                    reservedChild = (currentChild + count + 1)
                                            % count;
                                } else if ((startX < -halfWidth)
                                        || (startX < -quarterWidth && moveSlop >= pagingSlop)) {
                                    dx -= getWidth();
                                    reservedChild = (currentChild + count - 1)
                                            % count;
                                }
                            }

                            isAutoScrolled = true;
                            isUserScrolled = false;
                            // The scroller runs from the current offset to 0, to one page or to
                            // minus one page; computeScroll applies it frame by frame.
                            scroller.startScroll(startX, startY, dx, dy,
                                    SCROLL_DURATION);
                            postInvalidate();

                            result = true;
                        } else {
                            result = super.onTouchEvent(event);
                        }
                        break;

                    default:
                        result = super.onTouchEvent(event);
                }
            }
        }

        return result;
    }

    /**
     * Each frame applies the scroller position to the current child and its neighbours, the same
     * way a drag does. When the animation is within SCROLL_LIMIT pixels of its end, it is cut
     * short and reservedChild becomes current. On the next frame the finished scroller and the
     * cleared flags let resetScrolling put every child back at offset 0 and hide all but the new
     * current child. Idle redraws also pass through resetScrolling.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            final int startX = scroller.getCurrX();
            final int startY = scroller.getCurrY();
            final int endX = scroller.getFinalX();
            final int endY = scroller.getFinalY();

            if (Math.abs(startX - endX) < SCROLL_LIMIT
                    && Math.abs(startY - endY) < SCROLL_LIMIT) {
                isAutoScrolled = false;
                scroller.abortAnimation();
                scroller.forceFinished(true);

                currentChild = reservedChild;

                if (listener != null) {
                    listener.onPageChanged(currentChild, 0);
                }

            } else {
                int incrementX = 0;
                int incrementY = 0;

                if (isVertical) {
                    incrementY = getHeight();
                } else {
                    incrementX = getWidth();
                }

                getCurrentView().scrollTo(startX, startY);
                getPrevView().scrollTo(startX + incrementX,
                        startY + incrementY);
                getNextView()
                        .scrollTo(startX - incrementX, startY - incrementY);

                if (listener != null) {
                    if (isVertical) {
                        listener.onPageChanged(currentChild,
                                ((float) startY / getHeight()));
                    } else {
                        listener.onPageChanged(currentChild,
                                ((float) startX / getWidth()));
                    }
                }
            }

            postInvalidate();

        } else {
            if (!isAutoScrolled && !isUserScrolled) {
                resetScrolling();
            }
        }
    }

    public boolean isAutoScrolled() {
        return isAutoScrolled;
    }

    /**
     * Animates to the previous child by moving the current child's offset to minus one page, where
     * the previous child sits at 0. Nothing happens while an animation runs or with fewer than two
     * children. endX and endY are passed to startScroll as deltas: startX + (-startX - width) =
     * -width.
     */
    public void showPrevView() {
        if (!isAutoScrolled && getChildCount() > 1) {
            int startX;
            int startY;
            int endX;
            int endY;

            startX = getCurrentView().getScrollX();
            startY = getCurrentView().getScrollY();

            if (isVertical) {
                endX = -startX;
                endY = -startY - getHeight();
            } else {
                endX = -startX - getWidth();
                endY = -startY;
            }

            final int count = getChildCount();
            reservedChild = (currentChild + count - 1) % count;
            View prevView = getPrevView();
            prevView.setVisibility(View.VISIBLE);
            isAutoScrolled = true;
            scroller.startScroll(startX, startY, endX, endY, SCROLL_DURATION);
            postInvalidate();
        }
    }

    /**
     * Mirror of showPrevView: the current child's offset ends at plus one page, where the next
     * child sits at 0.
     */
    public void showNextView() {
        if (!isAutoScrolled && getChildCount() > 1) {
            int startX;
            int startY;
            int endX;
            int endY;

            startX = getCurrentView().getScrollX();
            startY = getCurrentView().getScrollY();

            if (isVertical) {
                endX = -startX;
                endY = -startY + getHeight();
            } else {
                endX = -startX + getWidth();
                endY = -startY;
            }

            final int count = getChildCount();
            reservedChild = (currentChild + count + 1) % count;
            View nextView = getNextView();
            nextView.setVisibility(View.VISIBLE);
            isAutoScrolled = true;
            scroller.startScroll(startX, startY, endX, endY, SCROLL_DURATION);
            postInvalidate();
        }
    }

    /**
     * Sets the listener to receive page changed events.
     * 
     * @param listener the listener to be notified
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the direction to horizontal.
     */
    public void setHorizontal() {
        isVertical = false;
    }

    /**
     * Sets the direction to vertical.
     */
    public void setVertical() {
        isVertical = true;
    }

    /**
     * @param pageIndex the index of the page to show
     */
    public void setCurrentChild(int pageIndex) {
        reservedChild = pageIndex;
        currentChild = pageIndex;
        isAutoScrolled = false;
        scroller.abortAnimation();
        scroller.forceFinished(true);
        resetScrolling();
    }

    /**
     * @return the current page
     */
    public int getCurrentChild() {
        return currentChild;
    }

    private View getCurrentView() {
        return getChildAt(currentChild);
    }

    /**
     * Wraps around: with 3 children and current 0, the previous index is (0 + 3 - 1) % 3 = 2.
     * Adding count keeps the dividend non-negative.
     */
    private View getPrevView() {
        final int count = getChildCount();
        View view;

        if (count == 0) {
            view = null;
        } else {
            final int prevIndex = (currentChild + count - 1) % count;
            view = getChildAt(prevIndex);
        }

        return view;
    }

    /**
     * The next index wraps the same way: current 2 of 3 gives (2 + 3 + 1) % 3 = 0.
     */
    private View getNextView() {
        final int count = getChildCount();
        View view;

        if (count == 0) {
            view = null;
        } else {
            final int nextIndex = (currentChild + count + 1) % count;
            view = getChildAt(nextIndex);
        }

        return view;
    }

    /**
     * Puts every child back at offset 0 and hides all but currentChild with GONE, which is why
     * drags and show calls have to make neighbours visible again.
     */
    private void resetScrolling() {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            if (view != null) {
                view.scrollTo(0, 0);

                if (i != currentChild) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}

/*
 * A ViewFlipper that passes each touch to its children first, then sends the same event to an
 * optional GestureDetector whose result becomes the dispatch result.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class VerticalDockFlipper extends ViewFlipper
{
    private GestureDetector detector = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e)
    {
        // The children's return value is discarded, and with no detector every event returns
        // false.
        super.dispatchTouchEvent(e);
        return detector != null && detector.onTouchEvent(e);
    }

    protected void setOnGestureListener(GestureDetector.OnGestureListener l)
    {
        Context context = getContext().getApplicationContext();
        // Passing null removes gesture handling.
        if(l == null)
            detector = null;
        else
            detector = new GestureDetector(context, l);
    }

    public VerticalDockFlipper(Context context)
    {
        // The application context is used instead of the given one.
        super(context.getApplicationContext());
    }

    public VerticalDockFlipper(Context context, AttributeSet attrs)
    {
        super(context.getApplicationContext(), attrs);
    }
}

package uistore.fieldsystem.final_launcher;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The base class of fragments used in the pager view.
 */
abstract public class BaseFragment extends Fragment {

    /**
     * Called when home button is pressed.
     * 
     * @return True if home event is handled, False otherwise.
     */
    public boolean onHomePressed() {
        // Returning false leaves the home press to the caller, so subclasses override this only
        // when they consume the event.
        return false;
    }

    /**
     * Called when back button is pressed.
     * 
     * @return True if back event is handled, False otherwise.
     */
    public boolean onBackPressed() {
        // The default of false lets the back press fall through to the caller's own handling.
        return false;
    }

    /**
     * Called when drag event is starting.
     * 
     * @param type the type of drag
     * @param itemId the identifier of item
     * @param view the instance of view
     * @param moveX the x-position when dragging is started
     * @param moveY the y-position when dragging is started
     */
    public void onStartDragging(int type, int itemId, View view, int moveX,
            int moveY) {
    }

    /**
     * Called when the item is dragged.
     * 
     * @param type the type of drag
     * @param itemId the identifier of item
     * @param moveX the current x-position of drag event
     * @param moveY the current y-position of drag event
     * @return True if the drag event is moved, False otherwise
     */
    public boolean onDragged(int type, int itemId, int moveX, int moveY) {
        // False by default, so a fragment that does not track drags reports that the item did not
        // move.
        return false;
    }

    /**
     * Called when the item is dropped on the fragment.
     * 
     * @param type the type of drag
     * @param itemId the identifier of item
     * @param dropX the x-position when dropping is finished
     * @param dropY the y-position when dropping is finished
     * @return True if the drag event is dropped on the fragment, False
     *         otherwise
     */
    public boolean onDropped(int type, int itemId, int dropX, int dropY) {
        // False by default, so a fragment that accepts no drops reports that the item was not
        // dropped on it.
        return false;
    }
}

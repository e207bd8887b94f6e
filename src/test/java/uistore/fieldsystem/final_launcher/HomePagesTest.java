/*
 * Checks that the home pager shows as many pages as pref_key_home_screens asks for, and that a
 * leftward drag moves to the next page and slides the page indicator. It also checks that the
 * shown screen is saved in pref_key_last_opened_home when the drawer replaces home, and that the
 * next start shows that screen again. The Device helpers install the apps, start MainActivity and
 * run frames.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePagesTest {

    /**
     * The indicator is positioned by the left margin of its RelativeLayout params, so that margin
     * tells which page it marks.
     */
    private static int indicatorLeft(MainActivity main) {
        return ((RelativeLayout.LayoutParams) main.findViewById(R.id.home_indicator).getLayoutParams()).leftMargin;
    }

    @Test
    public void pagesFollowPreferenceAndSwipeChangesAndRemembersThePage() {
        PreferenceManager.getDefaultSharedPreferences(Device.context()).edit()
                .putString("pref_key_home_screens", "3").commit();
        Device.installDefaultApps();
        MainActivity main = Device.start();
        PagerLayout pager = (PagerLayout) main.findViewById(R.id.home_screen);
        assertEquals(3, Device.pages(main, R.id.home_screen).size());
        // orders 2..4 of the seven screens (ids 3..5); the middle one is shown first
        assertEquals(1, pager.getCurrentChild());
        assertEquals(4, main.getCurrentHomeScreen());
        // With three pages the indicator is one third of the pager wide, and on the middle page it
        // sits one width in from the left.
        int width = pager.getWidth() / 3;
        assertEquals(width, main.findViewById(R.id.home_indicator).getLayoutParams().width);
        assertEquals(width, indicatorLeft(main));

        // drag the page from right to left: the next page comes in
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // The drag starts at 90% of the pager's width, half way down. Eight moves of 10% each end
        // it at 10%, a leftward drag of 80% of the width.
        float y = at[1] + pager.getHeight() / 2f, x = at[0] + pager.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            x -= pager.getWidth() * 0.1f;
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Frames run for 500 ms so that the settle animation finishes before the page and
        // indicator are read.
        Device.frames(main, 500);
        assertEquals(2, pager.getCurrentChild());
        assertEquals(5, main.getCurrentHomeScreen());
        // On the last of the three pages the indicator's right edge meets the pager's right edge.
        assertEquals(pager.getWidth() - width, indicatorLeft(main));
        // Only the current page stays visible, and the page that was left is set to GONE.
        assertEquals(View.VISIBLE, pager.getChildAt(2).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(1).getVisibility());

        // leaving home (the drawer replaces it) remembers the screen; a new start shows it again
        main.findViewById(R.id.dock_drawer).performClick();
        // Idling lets the switch away from home finish, which is when the screen is written to
        // preferences.
        Device.idle();
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(main).getInt("pref_key_last_opened_home", 0));
        // A fresh start reads the saved screen 5 and shows it as pager child 2.
        MainActivity again = Device.start();
        assertEquals(2, ((PagerLayout) again.findViewById(R.id.home_screen)).getCurrentChild());
    }
}

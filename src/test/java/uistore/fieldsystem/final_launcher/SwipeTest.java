/*
 * Drives home screen fling gestures and checks what each configured action does. A swipe stores
 * the chosen action under the up or down key in the default shared preferences, flings the main
 * activity at x 160 between two y values, reads what appeared, then presses back. The start helper
 * fills the main and prefs fields, so each test calls it first. For the status and dock actions
 * the tests also check the stored flags and the window and dock state.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.teltetia.targetList.GetListPage;
import uistore.fieldsystem.final_launcher.activities.WallpaperViewerActivity;
import uistore.fieldsystem.final_launcher.prefs.PreferencesActivity;

/** J10: swipe gestures on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwipeTest {

    /**
     * Set by start and null until then.
     */
    private MainActivity main;
    private SharedPreferences prefs;

    private void start() {
        Device.installDefaultApps();
        main = Device.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    /** What the home screen shows or started after a swipe: an activity, "drawer", "menu" or "". */
    private String swipe(String key, String action, int y0, int y1) {
        // commit writes synchronously, so the new action is stored before the fling arrives.
        prefs.edit().putString(key, action).commit();
        Device.fling(main, 160, y0, y1);
        Intent started = shadowOf(main).getNextStartedActivity();
        // A started activity takes precedence over an open drawer, and the drawer over the menu;
        // the empty string means none of the three.
        String seen = started != null ? started.getComponent().getClassName()
                : main.isDrawerOpened() ? "drawer" : main.findViewById(R.id.menu_root).isShown() ? "menu" : "";
        // Back is pressed after every swipe, whatever it showed, before the next one is made.
        Device.key(main, android.view.KeyEvent.KEYCODE_BACK);
        return seen;
    }

    private String swipeUp(String action) {
        // From y 300 to y 100 is an upward move of 200.
        return swipe("pref_key_home_swipe_up", action, 300, 100);
    }

    @Test
    public void swipeUpDoesTheChosenAction() {
        start();
        assertEquals("", swipeUp("none"));
        assertEquals("drawer", swipeUp("drawer"));
        // The expanded notification panel is not seen here; the swipe reports it as done.
        prefs.edit().putString("pref_key_home_swipe_up", "notify").commit();
        assertTrue(main.onSwipeUp());
        assertEquals("", swipeUp("status"));
        // The status action stores false and sets FLAG_FULLSCREEN on the window.
        assertFalse(prefs.getBoolean("pref_key_home_statusBar_disp", true));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("", swipeUp("dock"));
        // The dock action stores false and hides the dock view.
        assertFalse(prefs.getBoolean("pref_key_dock_disp", true));
        assertFalse(main.findViewById(R.id.main_dock).isShown());
        assertEquals("menu", swipeUp("option"));
        assertEquals(PreferencesActivity.class.getName(), swipeUp("prefs"));
        assertEquals(GetListPage.class.getName(), swipeUp("custom"));
        assertEquals(WallpaperViewerActivity.class.getName(), swipeUp("viewer"));

        // The same swipe again brings the status bar and the dock back.
        swipeUp("status");
        swipeUp("dock");
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        assertTrue(main.findViewById(R.id.main_dock).isShown());
    }

    @Test
    public void swipeDownHasItsOwnActionAndShortFlicksDoNothing() {
        start();
        // The up action is set to prefs so an upward swipe can be told apart from the down
        // action's viewer.
        prefs.edit().putString("pref_key_home_swipe_up", "prefs").commit();
        String down = "pref_key_home_swipe_down";
        // From 100 to 300 is downward, so the down action runs.
        assertEquals(WallpaperViewerActivity.class.getName(), swipe(down, "viewer", 100, 300));
        // From 300 to 100 is upward, so the up action runs even though the down key still holds
        // viewer.
        assertEquals(PreferencesActivity.class.getName(), swipe(down, "viewer", 300, 100));
        // A quick flick shorter than swipe_slop (48dp) is no swipe.
        assertEquals("", swipe(down, "viewer", 100, 140));
        assertEquals("", swipe(down, "viewer", 300, 260));
    }
}

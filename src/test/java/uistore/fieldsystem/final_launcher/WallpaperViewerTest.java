/*
 * Drives the launcher from a swipe-up on the home screen to the wallpaper viewer, then checks the
 * viewer's pager against the stored home-screen settings. The preferences are written before the
 * fling, so both the swipe-up action and the screen count come from them. The intent the main
 * activity started is used to build the viewer. A leave-and-return cycle then checks that the page
 * count holds.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uistore.fieldsystem.final_launcher.activities.WallpaperViewerActivity;

/** J20: the wallpaper view mode shows one empty page per home screen, from the last one opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperViewerTest {

    @Test
    public void viewModeHasAPagePerHomeScreen() {
        Device.installDefaultApps();
        MainActivity main = Device.start();
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(main.getString(R.string.pref_key_home_screens), "3")
                .putString(main.getString(R.string.pref_key_home_swipe_up), main.getString(R.string.pref_home_swipe_viewer))
                .putInt("pref_key_last_opened_home", 5).commit();
        // The fling must reach the swipe-up action, because the next started activity is expected
        // to be the viewer.
        Device.fling(main, 160, 300, 100);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperViewerActivity.class.getName(), started.getComponent().getClassName());

        // Building the viewer from the started intent passes along whatever extras the main
        // activity put in it.
        WallpaperViewerActivity viewer = Robolectric.buildActivity(WallpaperViewerActivity.class, started).setup().get();
        PagerLayout pager = (PagerLayout) viewer.findViewById(R.id.viewer_pager);
        // three screens are orders 2..4, the screens 3..5; the last one opened is the third page
        assertEquals(3, pager.getChildCount());
        assertEquals(2, pager.getCurrentChild());

        // Returning to the viewer must keep three pages, not add a second set.
        Device.leaveAndReturn(viewer);
        assertEquals(3, pager.getChildCount());
    }
}

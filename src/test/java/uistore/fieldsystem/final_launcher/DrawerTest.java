/*
 * Robolectric tests drive MainActivity's app drawer through clicks and synthetic touches, then
 * check the tab strip, the grid contents, launched activities and stored preferences. Each test
 * installs apps, seeds the drawer provider or sets system services and preferences before
 * Device.start creates the activity. The private helpers all read the shared main field, so a test
 * must assign it from Device.start before calling any of them. openDrawer must run before openTab
 * or tap, because both look up views inside the drawer. A page's GridView is reached by finding
 * one labelled item with Device.withText and walking two parents up from it.
 */
package uistore.fieldsystem.final_launcher;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;

/** J11: the drawer, its tabs and grids. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

    /**
     * The activity under test; every helper reads it, so each test sets it from Device.start
     * first.
     */
    private MainActivity main;

    /**
     * Clicks the dock's drawer button, then waits through Device.idle and Device.frames so the
     * lookups that follow see the drawer after it has opened.
     */
    private void openDrawer() {
        main.findViewById(R.id.dock_drawer).performClick();
        Device.idle();
        Device.frames(main, 500);
    }

    /**
     * Finds the tab by its text in the tab strip and clicks it; if no tab has that label and
     * Device.withText returns null, the call fails with a NullPointerException.
     */
    private void openTab(String label) {
        Device.withText(main.findViewById(R.id.drawer_tabs), label).performClick();
        Device.frames(main, 1000);
    }

    /**
     * Sends a down and an up event at the centre of the labelled grid item, so the tap goes
     * through touch dispatch rather than a direct performClick on the view.
     */
    private void tap(String label) {
        Point p = Device.center(Device.withText(main.findViewById(R.id.drawer_grid_pager), label));
        Device.touch(main, ACTION_DOWN, p.x, p.y);
        Device.touch(main, ACTION_UP, p.x, p.y);
        Device.frames(main, 200);
    }

    private View grid() {
        return main.findViewById(R.id.drawer_grid_pager);
    }

    /**
     * The All tab lists the six default apps sorted by label. Notes is tapped before Camera, so
     * History, which puts the latest launch first, shows Camera then Notes.
     */
    @Test
    public void dockButtonOpensDrawerAndTappedAppsLeadHistory() {
        Device.installDefaultApps();
        main = Device.start();
        openDrawer();

        assertTrue(main.isDrawerOpened());
        assertEquals(asList("All", "History", "Running", "Add tab"), Device.texts(main.findViewById(R.id.drawer_tabs)));
        assertEquals(asList("Browser", "Camera", "Final Launcher", "Notes", "Phone", "Store"), Device.texts(grid()));
        tap("Notes");
        // getNextStartedActivity removes and returns the oldest recorded start, so each check
        // reads the launch caused by the tap just before it.
        assertEquals(Device.NOTES, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        tap("Camera");
        assertEquals(Device.CAMERA, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        openTab("History");
        assertTrue(Device.withText(main.findViewById(R.id.drawer_tabs), "History").isSelected());
        assertEquals(asList("Camera", "Notes"), Device.texts(grid()));

        // Back closes the drawer, and the home screen view is found in the hierarchy again.
        main.onBackPressed();
        Device.idle();
        assertFalse(main.isDrawerOpened());
        assertNotNull(main.findViewById(R.id.home_screen));
    }

    /**
     * Inserts 130 rows straight into the apps table with launch values 1001 to 1130. History puts
     * the newest first and keeps 128, so App130 leads, position 127 holds App3, and App1 and App2
     * drop out.
     */
    @Test
    public void historyShowsLatestLaunchFirstAndAtMost128() {
        main = Device.start();
        ContentValues values = new ContentValues();
        // One ContentValues is reused across iterations; each put overwrites the same three keys,
        // so every insert carries only that iteration's values.
        for (int i = 1; i <= 130; i++) {
            values.put("apps_table_col_label", "App" + i);
            values.put("_data", "");
            values.put("apps_table_col_launch", 1000 + i);
            main.getContentResolver().insert(DrawerProvider.AppsTable.CONTENT_URI, values);
        }
        openDrawer();
        openTab("History");

        // Device.withText returns the label view, and two getParent calls climb from it to the
        // GridView that shows the History page.
        GridView history = (GridView) Device.withText(grid(), "App130").getParent().getParent();
        assertEquals(128, history.getAdapter().getCount());
        Cursor last = (Cursor) history.getAdapter().getItem(127);
        assertEquals("App3", last.getString(last.getColumnIndex("apps_table_col_label")));
    }

    @Test
    public void runningTabListsRunningPackagesByLabel() {
        Device.installDefaultApps();
        ActivityManager am = (ActivityManager) Device.context().getSystemService(Context.ACTIVITY_SERVICE);
        // The process list is set before start: the Store package, a ':remote' process name and
        // the Browser package. The grid then shows only Browser and Store, sorted by label, so the
        // ':remote' entry adds no item of its own.
        shadowOf(am).setProcesses(asList(new RunningAppProcessInfo(Device.STORE, 10, null),
                new RunningAppProcessInfo("com.example.store:remote", 11, null),
                new RunningAppProcessInfo(Device.BROWSER, 12, null)));
        main = Device.start();
        openDrawer();
        openTab("Running");

        assertEquals(asList("Browser", "Store"), Device.texts(grid()));
    }

    /**
     * The Theme app is shown with the default settings and hidden once
     * pref_key_drawer_theme_icon_disp is false. The defaults give 4 columns and a 48 px icon
     * frame, while 3 columns with size "l" give a 56 px frame.
     */
    @Test
    public void drawerPreferencesSetColumnsIconSizeAndThemeApps() {
        Device.installDefaultApps();
        IntentFilter theme = new IntentFilter(Intent.ACTION_MAIN);
        theme.addCategory(Intent.CATEGORY_LAUNCHER);
        theme.addCategory(Device.context().getString(R.string.category_theme));
        ComponentName cn = Device.installApp("com.example.theme", "Theme");
        // The activity's default filter is cleared first, so it matches only the launcher filter
        // that carries the extra theme category.
        Device.packages().clearIntentFilterForActivity(cn);
        Device.packages().addIntentFilterForActivity(cn, theme);
        main = Device.start();
        openDrawer();

        GridView all = (GridView) Device.withText(grid(), "Theme").getParent().getParent();
        assertEquals(4, all.getNumColumns());
        assertEquals(48, all.getChildAt(0).findViewById(R.id.icon_frame).getWidth());

        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("pref_key_drawer_theme_icon_disp", false)
                .putString("pref_key_drawer_cols", "3")
                .putString("pref_key_drawer_icon_size", "l").commit();
        // The drawer is closed and opened again so its grid is rebuilt with the preferences just
        // committed.
        main.onBackPressed();
        Device.idle();
        openDrawer();

        assertNull(Device.withText(grid(), "Theme"));
        all = (GridView) Device.withText(grid(), "Camera").getParent().getParent();
        assertEquals(3, all.getNumColumns());
        assertEquals(56, all.getChildAt(0).findViewById(R.id.icon_frame).getWidth());
    }

    @Test
    public void swipesSwitchTabsAndHomeClosesPanelsAndManagerMode() {
        Device.installDefaultApps();
        main = Device.start();
        // Sets home's swipe-up gesture to open the drawer; this is written after start and still
        // takes effect on the next swipe.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("pref_key_home_swipe_up", "drawer").commit();
        Point c = Device.center(main.findViewById(R.id.home_screen));
        // An upward drag from 100 px below the centre to 100 px above it, with frames advanced
        // between the steps.
        Device.touch(main, ACTION_DOWN, c.x, c.y + 100);
        Device.frames(main, 50);
        Device.touch(main, ACTION_MOVE, c.x, c.y);
        Device.frames(main, 50);
        Device.touch(main, ACTION_UP, c.x, c.y - 100);
        Device.idle();
        Device.frames(main, 500);
        assertTrue(main.isDrawerOpened());

        // A leftward drag from x+100 to x-100, in ten moves of 20 px each, moves the drawer from
        // All to History, and pref_key_last_opened_drawer then reads 2.
        Device.touch(main, ACTION_DOWN, c.x + 100, c.y);
        for (int i = 1; i <= 10; i++) {
            Device.touch(main, ACTION_MOVE, c.x + 100 - i * 20, c.y);
        }
        Device.touch(main, ACTION_UP, c.x - 100, c.y);
        Device.frames(main, 1500);
        assertTrue(Device.withText(main.findViewById(R.id.drawer_tabs), "History").isSelected());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("pref_key_last_opened_drawer", 0));

        openTab("All");
        Point camera = Device.center(Device.withText(grid(), "Camera"));
        // After Camera is long-pressed and dropped in place and the Add tab tab is picked,
        // dock_shortcut is present and the tab editor's parent is visible.
        Device.longPressAndDrop(main, Device.withText(grid(), "Camera"), camera.x, camera.y);
        openTab("Add tab");
        assertNotNull(main.findViewById(R.id.dock_shortcut));
        assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.tab_editor_root).getParent()).getVisibility());

        // ACTION_CLOSE_SYSTEM_DIALOGS, the broadcast Android sends on the home key, hides the tab
        // editor and swaps dock_shortcut for dock_home, while the drawer itself stays open.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Device.idle();
        Device.frames(main, 1000);
        assertTrue(main.isDrawerOpened());
        assertNull(main.findViewById(R.id.dock_shortcut));
        assertNotNull(main.findViewById(R.id.dock_home));
        assertEquals(View.GONE, ((View) main.findViewById(R.id.tab_editor_root).getParent()).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeTabStripSitsOnTheSideAwayFromTheDock() {
        Device.installDefaultApps();
        for (String side : new String[] {"right", "left"}) {
            // The dock side is committed before each Device.start, so each new activity is laid
            // out with that side.
            PreferenceManager.getDefaultSharedPreferences(Device.context()).edit()
                    .putString("pref_key_dock_pos", side).commit();
            main = Device.start();
            openDrawer();
            Rect tabs = new Rect();
            Rect pager = new Rect();
            Rect dock = new Rect();
            main.findViewById(R.id.drawer_tabs_frame).getGlobalVisibleRect(tabs);
            grid().getGlobalVisibleRect(pager);
            main.findViewById(R.id.main_dock).getGlobalVisibleRect(dock);
            if (side.equals("right")) {
                assertTrue(tabs.right <= pager.left && pager.right <= dock.left);
            } else {
                assertTrue(dock.right <= pager.left && pager.right <= tabs.left);
            }
        }
    }
}

/*
 * Drives the launcher's dock through Robolectric. Each test writes the dock position and display
 * preferences, starts the main activity, and then checks three things: where dock items end up
 * after drags, how the dock is laid out beside the home pages, and when a hidden dock appears. The
 * Device helper starts the activity, sends the touches and reads the pages. Item places come back
 * as the four numbers Device.place gives, compared against what each drag should leave.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J8: the dock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DockTest {

    /**
     * Shared expected value for a dock page that holds no items.
     */
    private static final List<String> EMPTY = Collections.emptyList();

    /**
     * Reads a view's on-screen bounds, so tests can compare where the dock, the home area and the
     * slots sit against one another.
     */
    private static Rect rect(MainActivity main, int id) {
        Rect rect = new Rect();
        main.findViewById(id).getGlobalVisibleRect(rect);
        return rect;
    }

    private static MainActivity start(String position, boolean shown) {
        // commit writes the preferences synchronously, so they are stored before Device.start
        // builds the activity that reads them.
        PreferenceManager.getDefaultSharedPreferences(Device.context()).edit()
                .putString("pref_key_dock_pos", position).putBoolean("pref_key_dock_disp", shown).commit();
        MainActivity main = Device.start();
        // 300 frames let layout and any animation settle before a test measures views.
        Device.frames(main, 300);
        return main;
    }

    @Test
    public void dockHoldsThreePagesOpensTheDrawerAndTakesItemsBothWays() {
        Device.installDefaultApps();
        MainActivity main = start("bottom", true);
        // The default apps fill the first of three dock pages in this order, and the other two
        // pages are empty.
        assertEquals(Arrays.asList(Arrays.asList("Phone", "Store", "Customize", "Browser"), EMPTY, EMPTY),
                Device.pages(main, R.id.dock_screen));

        Device.tap(main, main.findViewById(R.id.dock_drawer));
        assertTrue(main.isDrawerOpened());
        Device.tap(main, main.findViewById(R.id.dock_home));
        assertFalse(main.isDrawerOpened());

        // Out of the dock onto the home screen.
        Device.longPress(main, Device.item(main, "Phone"));
        // Dropped on the home screen, Phone leaves the dock. The expected place uses the page
        // shown now, so the page is read after the drop.
        Device.dropAt(main, 200, 200);
        int screen = main.getCurrentHomeScreen();
        assertEquals(Arrays.asList(0, screen, 2, 1), Device.place("Phone"));

        // A taken slot refuses it.
        Point store = Device.center(main.findViewById(R.id.dock_item_1));
        Device.longPress(main, Device.item(main, "Phone"));
        Device.dropAt(main, store.x, store.y);
        assertEquals(Arrays.asList(0, screen, 2, 1), Device.place("Phone"));

        // Into the dock's next page, turned by holding the item at the dock's right edge.
        Rect dock = rect(main, R.id.main_dock);
        Device.longPress(main, Device.item(main, "Phone"));
        // The first move goes to the dock's left half, so the drag is over the dock before it
        // reaches the edge. The move to 5 px inside the right edge then turns the page, and 400
        // frames let the turn finish before slot 3 is measured on the new page.
        Device.touch(main, MotionEvent.ACTION_MOVE, dock.centerX() / 2, dock.centerY());
        Device.touch(main, MotionEvent.ACTION_MOVE, dock.right - 5, dock.centerY());
        Device.frames(main, 400);
        Point slot3 = Device.center(main.findViewById(R.id.dock_item_3));
        Device.dropAt(main, slot3.x, slot3.y);
        assertEquals(Arrays.asList(1, 2, 4, 0), Device.place("Phone"));
        assertEquals(Arrays.asList("Phone"), Device.pages(main, R.id.dock_screen).get(1));
    }

    @Test
    public void dockSideFollowsThePreferenceAndTheOrientation() {
        Device.installDefaultApps();
        // Each case is a dock position preference plus an extra resource qualifier. The landscape
        // case comes last because setQualifiers with "+" adds to the current qualifiers, and they
        // stay set for every later start.
        String[][] cases = {{"bottom", ""}, {"right", ""}, {"left", ""}, {"bottom", "land"}};
        for (String[] c : cases) {
            if (!c[1].isEmpty()) {
                RuntimeEnvironment.setQualifiers("+" + c[1]);
            }
            MainActivity main = start(c[0], true);
            Rect dock = rect(main, R.id.main_dock);
            Rect home = rect(main, R.id.main_main);
            Rect phone = rect(main, R.id.dock_item_0);
            Rect store = rect(main, R.id.dock_item_1);
            // The dock's side is found from bounds: fully below the home area, fully right of it,
            // or fully left of it. Any other layout gives "?" and fails the assert.
            String side = dock.top >= home.bottom ? "bottom" : dock.left >= home.right ? "right"
                    : dock.right <= home.left ? "left" : "?";
            // Slots run across when the second slot starts right of the first, and down when it
            // starts below it.
            String slots = store.left >= phone.right ? "across" : store.top >= phone.bottom ? "down" : "?";
            // Without a qualifier the side must match the preference. In landscape the test
            // expects the right side even though the preference says bottom.
            assertEquals(Arrays.toString(c), c[1].isEmpty() ? c[0] : "right", side);
            assertEquals(Arrays.toString(c), side.equals("bottom") ? "across" : "down", slots);
            assertEquals(Arrays.asList("Phone", "Store", "Customize", "Browser"), Device.pages(main, R.id.dock_screen).get(0));
        }
    }

    @Test
    public void hiddenDockShowsForADragAndHidesAgain() {
        Device.installDefaultApps();
        // With the display preference off, the dock starts hidden.
        MainActivity main = start("bottom", false);
        View dock = main.findViewById(R.id.main_dock);
        assertFalse(dock.isShown());
        Device.addShortcut(Device.NOTES, "Notes", 0, main.getCurrentHomeScreen(), 0, 0);
        Device.idle();

        Device.longPress(main, Device.item(main, "Notes"));
        // A long press on a home item shows the hidden dock together with its delete target.
        assertTrue(dock.isShown());
        assertTrue(main.findViewById(R.id.dock_garbage).isShown());
        Point trash = Device.center(main.findViewById(R.id.dock_garbage_hit));
        Device.dropAt(main, trash.x, trash.y);
        // Dropped on the delete target's hit area, the item is gone and the dock hides again.
        assertNull(Device.place("Notes"));
        assertFalse(dock.isShown());
    }
}

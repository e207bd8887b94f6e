/*
 * Exercises dragging home-screen items with the finger. A long press lifts an item into an overlay
 * window, and the overlay follows each move. The drop then does one of four things: places the
 * item, merges it into a folder, lands it on the next page after a turn, or deletes it through the
 * dock's delete target. Each test installs the default apps, starts the main activity, records the
 * page shown, adds items at chosen cells and drags between cell centres computed from the pager's
 * bounds. Results are read from Device.place, the home pages, the item table, wallpaper drop
 * commands and the widget ids given back to the host.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AppWidgetProviderInfoBuilder;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import uistore.fieldsystem.final_launcher.home.HomeProvider;

/** J7: dragging home items with the finger. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragDropTest {

    /** Records the widget ids the launcher gives back to the system. */
    @Implements(AppWidgetHost.class)
    public static class RecordingHost extends ShadowAppWidgetHost {
        /**
         * Collects each id passed to deleteAppWidgetId, in call order. It is static because
         * Robolectric creates the shadow instance, so the test reads the ids through the class.
         */
        static final List<Integer> deleted = new ArrayList<Integer>();

        /**
         * Replaces the host's deleteAppWidgetId, so a call only records the id.
         */
        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            deleted.add(appWidgetId);
        }
    }

    /**
     * Both fields are set by start. screen is the home page shown right after launch, and it is
     * where the tests put their items.
     */
    private MainActivity main;
    private int screen;

    private void start() {
        Device.installDefaultApps();
        main = Device.start();
        screen = main.getCurrentHomeScreen();
    }

    /** The centre of a cell of the shown home page (4 x 4). */
    private Point cell(int col, int row) {
        Rect rect = new Rect();
        main.findViewById(R.id.home_screen).getGlobalVisibleRect(rect);
        // Column col's centre lies at (2col+1)/8 of the width. On an 800 px wide pager, cell(2, 1)
        // gives x = left + 800 * 5 / 8 = left + 500. The multiplication comes before the division,
        // so integer rounding happens only once.
        return new Point(rect.left + rect.width() * (2 * col + 1) / 8, rect.top + rect.height() * (2 * row + 1) / 8);
    }

    /**
     * Lifts the item found by its label and drops it at the point with no move in between.
     */
    private void drag(String label, Point to) {
        Device.longPress(main, Device.item(main, label));
        Device.dropAt(main, to.x, to.y);
    }

    /** Puts a bound widget of this minimum size in pixels on the shown home page. */
    private void addWidget(int id, int minSize, int col, int row) {
        // The provider is a component in the notes package, built on an empty ActivityInfo.
        AppWidgetProviderInfo info = AppWidgetProviderInfoBuilder.newBuilder().setProviderInfo(new ActivityInfo()).build();
        info.provider = new ComponentName(Device.NOTES, "Widget");
        info.minWidth = info.minHeight = minSize;
        // Registers the widget as bound in the shadow manager, so the launcher can look up its
        // info by id.
        shadowOf(AppWidgetManager.getInstance(main)).addBoundWidget(id, info);
        // Writes the widget straight into the home provider at col, row on page screen. The assert
        // requires the insert to succeed.
        assertTrue(HomeProvider.AppWidgetTable.insertAppWidgetItem(main, false, id, 0, screen, col, row));
    }

    /** How many drops the wallpaper has been told of. */
    private int drops() {
        // Counts only COMMAND_DROP records among all commands the wallpaper manager was sent.
        int drops = 0;
        for (ShadowWallpaperManager.WallpaperCommandRecord record
                : shadowOf(WallpaperManager.getInstance(main)).getWallpaperCommandRecords()) {
            drops += WallpaperManager.COMMAND_DROP.equals(record.action) ? 1 : 0;
        }
        return drops;
    }

    @Test
    public void longPressedShortcutFollowsTheFingerToAnEmptyCell() {
        start();
        Device.addShortcut(Device.CAMERA, "Camera", 0, screen, 0, 0);
        Device.idle();
        Device.longPress(main, Device.item(main, "Camera"));
        Point to = cell(2, 1);
        Device.touch(main, MotionEvent.ACTION_MOVE, to.x, to.y);
        // The drag overlay is the last view added to the activity's window manager.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // The overlay is placed so its centre sits under the finger: its x and y plus half its
        // size equal the touch point.
        assertEquals(to.x, params.x + overlay.getWidth() / 2);
        assertEquals(to.y, params.y + overlay.getHeight() / 2);

        Device.dropAt(main, to.x, to.y);
        // The drop removes the overlay window. Because the cell was empty, it also stores Camera
        // at (2, 1) and tells the wallpaper of one drop.
        assertFalse(windows.getViews().contains(overlay));
        assertEquals(Arrays.asList(0, screen, 2, 1), Device.place("Camera"));
        assertEquals(Arrays.asList("Camera"), Device.pages(main, R.id.home_screen).get(2));
        assertEquals(1, drops());
    }

    @Test
    public void eachTargetTakesOrRefusesTheDrop() {
        start();
        // Folders A and B sit at cells (0, 0) and (1, 0). Each gets one child, added with parent
        // type 2 and the folder's id as parent.
        int a = Device.addFolder("A", 0, screen, 0, 0);
        Device.addShortcut(Device.CAMERA, "InA", 2, a, 0, 0);
        int b = Device.addFolder("B", 0, screen, 1, 0);
        Device.addShortcut(Device.NOTES, "InB", 2, b, 0, 0);
        Device.addShortcut(Device.NOTES, "S1", 0, screen, 2, 0);
        Device.addShortcut(Device.CAMERA, "S2", 0, screen, 3, 0);
        Device.idle();

        // An occupied cell refuses the item, which stays where it was.
        drag("S1", cell(3, 0));
        assertEquals(Arrays.asList(0, screen, 2, 0), Device.place("S1"));
        assertEquals(0, drops());

        // A folder takes a shortcut in.
        drag("S1", cell(0, 0));
        assertEquals(Arrays.asList(2, a, 0, 0), Device.place("S1"));
        assertEquals(1, drops());

        // A folder dropped on a folder gives it its children and is gone.
        drag("B", cell(0, 0));
        assertNull(Device.place("B"));
        assertEquals(Arrays.asList(2, a, 0, 0), Device.place("InB"));
        assertEquals(2, drops());
        assertEquals(Arrays.asList("A", "S2"), Device.pages(main, R.id.home_screen).get(2));

        // Held at the right edge, the pages turn and the item lands on the next one.
        Device.longPress(main, Device.item(main, "S2"));
        // A first move to the middle puts the drag over the page before it reaches the edge.
        Point middle = cell(1, 1);
        Device.touch(main, MotionEvent.ACTION_MOVE, middle.x, middle.y);
        View pager = main.findViewById(R.id.home_screen);
        // Clears the invalidation flag, so the next assert only sees invalidation caused by the
        // edge hold.
        shadowOf(pager).clearWasInvalidated();
        // 35 px right of the last column's centre is near the pager's right edge, which starts the
        // page turn.
        Device.touch(main, MotionEvent.ACTION_MOVE, cell(3, 1).x + 35, middle.y);
        Device.idle();
        assertTrue(shadowOf(pager).wasInvalidated());                 // the turn asks for its frames
        // 400 frames let the turn finish, so the drop at cell (1, 1) lands on page screen + 1,
        // which stays shown.
        Device.frames(main, 400);
        Device.dropAt(main, middle.x, middle.y);
        assertEquals(Arrays.asList(0, screen + 1, 1, 1), Device.place("S2"));
        assertEquals(screen + 1, main.getCurrentHomeScreen());
    }

    @Test
    @Config(shadows = RecordingHost.class)
    public void dockDeleteTargetDeletesFolderContentsAndWidgetId() {
        start();
        int a = Device.addFolder("A", 0, screen, 0, 0);
        Device.addShortcut(Device.CAMERA, "InA", 2, a, 0, 0);
        // Widget id 7, with a minimum size of 0, goes in the bottom-right cell.
        addWidget(7, 0, 3, 3);
        Device.idle();
        Point trash = Device.center(main.findViewById(R.id.dock_garbage_hit));

        // Deleting a folder also deletes the shortcut inside it.
        drag("A", trash);
        assertNull(Device.place("A"));
        assertNull(Device.place("InA"));

        Point widget = cell(3, 3);
        // The widget is pressed at its cell and held for 1000 frames, which starts its drag
        // without any move.
        Device.touch(main, MotionEvent.ACTION_DOWN, widget.x, widget.y);
        Device.frames(main, 1000);
        Device.dropAt(main, trash.x, trash.y);
        // Deleting the widget hands its id 7 back through the host.
        assertEquals(Arrays.asList(7), RecordingHost.deleted);
        // Counts rows whose parent type isn't 1. None may remain once the folder, its child and
        // the widget are deleted.
        try (Cursor c = main.getContentResolver().query(HomeProvider.ItemTable.CONTENT_URI, null,
                "item_table_col_parent_type != 1", null, null)) {
            assertEquals(0, c.getCount());
        }
    }
    @Test
    public void afterADeleteTargetDropTheDockJudgesTheNextDragByItsOwnItem() {
        start();
        // Widget id 8 has a minimum size of 150 px at (0, 0). The query below expects it stored as
        // 2 x 2 cells.
        addWidget(8, 150, 0, 0);
        Device.idle();
        Point trash = Device.center(main.findViewById(R.id.dock_garbage_hit));
        Point slot = Device.center(main.findViewById(R.id.dock_item_0));

        // Phone leaves its dock slot for the delete target
        Device.longPress(main, Device.item(main, "Phone"));
        // Phone moves over its own slot before the drop, so the dock has seen a drag over the slot
        // that Phone then empties.
        Device.touch(main, MotionEvent.ACTION_MOVE, slot.x, slot.y);
        Device.dropAt(main, trash.x, trash.y);
        assertNull(Device.place("Phone"));

        // the emptied slot refuses the 2x2 widget, which stays on home
        Point widget = cell(0, 0);
        Device.touch(main, MotionEvent.ACTION_DOWN, widget.x, widget.y);
        Device.frames(main, 1000);
        // The drop on the emptied slot must be refused. The dock has to judge this drag by the
        // widget, not by Phone from the earlier drag.
        Device.dropAt(main, slot.x, slot.y);
        try (Cursor c = main.getContentResolver().query(HomeProvider.ItemTable.CONTENT_URI, null,
                "item_table_col_table == ?", new String[] {"app_widget_table"}, null)) {
            assertTrue(c.moveToFirst());
            // The widget row must still be on page screen at (0, 0), with 2 columns and 2 rows, as
            // inserted.
            assertEquals(Arrays.asList(0, screen, 0, 0, 2, 2), Arrays.asList(
                    c.getInt(c.getColumnIndex("item_table_col_parent_type")), c.getInt(c.getColumnIndex("item_table_col_parent")),
                    c.getInt(c.getColumnIndex("item_table_col_col")), c.getInt(c.getColumnIndex("item_table_col_row")),
                    c.getInt(c.getColumnIndex("item_table_col_cols")), c.getInt(c.getColumnIndex("item_table_col_rows"))));
        }
    }
}

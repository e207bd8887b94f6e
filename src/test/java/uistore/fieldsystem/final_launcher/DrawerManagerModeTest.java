/*
 * Covers the app drawer's manager mode. A long press on a drawer app in place switches the dock to
 * manager targets and shows each app's manager button, which starts AppManagerActivity. Tests open
 * the drawer from the dock, drag apps onto tabs or dock targets, and then check the started
 * intents, toasts, drawer state, link rows in the drawer provider and the home pages. Manager
 * activities are built from the captured intent, because Robolectric records started activities
 * rather than launching them.
 */
package uistore.fieldsystem.final_launcher;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import uistore.fieldsystem.final_launcher.activities.AppManagerActivity;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;

/** J12: drawer manager mode, the app manager and the drawer dock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerManagerModeTest {

    /**
     * Set by startInDrawer. One test calls Device.start first, and startInDrawer then replaces
     * that activity.
     */
    private MainActivity main;

    /**
     * Clicking the dock's drawer button, then idling and running 500 frames, leaves the drawer
     * open and laid out.
     */
    private void startInDrawer() {
        main = Device.start();
        main.findViewById(R.id.dock_drawer).performClick();
        Device.idle();
        Device.frames(main, 500);
    }

    private View app(String label) {
        return Device.withText(main.findViewById(R.id.drawer_grid_pager), label);
    }

    /**
     * Long-presses the app and drops it at the target's centre. With the app itself as target,
     * this is a long press in place.
     */
    private void drag(String label, View target) {
        Point to = Device.center(target);
        Device.longPressAndDrop(main, app(label), to.x, to.y);
    }

    /** The app manager the app's manager button starts, and its entries. */
    private Activity appManager(String label, List<String> entries) {
        ((View) app(label).getParent()).findViewById(R.id.app_manager).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), intent.getComponent().getClassName());
        Activity manager = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
        Device.idle();
        // The listed entries depend on the app: a tab link and the system flags add or remove
        // entries.
        assertEquals(entries, Device.texts(manager.findViewById(R.id.app_manager_list)));
        return manager;
    }

    private void choose(Activity manager, String entry) {
        ListView list = (ListView) manager.findViewById(R.id.app_manager_list);
        View row = Device.withText(list, entry);
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Choosing any entry must finish the manager activity.
        assertTrue(manager.isFinishing());
    }

    private int links() {
        // Counts link rows whose app id is above 0. The cursor is closed before returning.
        Cursor c = main.getContentResolver().query(DrawerProvider.LinkTable.CONTENT_URI, null,
                "link_table_col_app_id > ?", new String[] {"0"}, "link_table_col_linked");
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void longPressEntersManagerModeAndAppManagerAddsAppToHome() {
        Device.installDefaultApps();
        startInDrawer();
        // Dropping the app on its own spot enters manager mode.
        drag("Camera", app("Camera"));

        // In manager mode, the dock's drawer button is replaced by the manager target.
        assertNull(main.findViewById(R.id.dock_drawer));
        assertNotNull(main.findViewById(R.id.dock_manager));
        assertEquals(View.VISIBLE, ((View) app("Camera").getParent()).findViewById(R.id.app_manager).getVisibility());
        Activity manager = appManager("Camera", asList("Launch", "Add to home screen", "App settings", "Uninstall"));
        choose(manager, "Add to home screen");

        // The first back leaves manager mode but keeps the drawer open. The second closes it,
        // after which the home pages hold only the Camera shortcut the manager added.
        main.onBackPressed();
        Device.idle();
        assertTrue(main.isDrawerOpened());
        assertNull(main.findViewById(R.id.dock_manager));
        main.onBackPressed();
        Device.idle();
        Device.frames(main, 500);
        List<String> home = new ArrayList<String>();
        for (List<String> page : Device.pages(main, R.id.home_screen)) {
            home.addAll(page);
        }
        assertEquals(asList("Camera"), home);
    }

    @Test
    public void backInManagerModeAfterTheGridsWentWithAMissingCursorClosesTheDrawer() {
        Device.installDefaultApps();
        startInDrawer();
        drag("Camera", app("Camera"));
        // Passes a null cursor, as if the drawer tabs failed to load, while manager mode is on.
        main.onDrawerTabsLoaded(null);
        Device.idle();

        // Back must still leave manager mode and close the drawer despite the missing grids.
        main.onBackPressed();
        Device.idle();
        assertNull(main.findViewById(R.id.dock_manager));
        assertFalse(main.isDrawerOpened());
    }

    @Test
    public void appDroppedOnUserTabIsLinkedAndAppManagerRemovesTheLink() {
        Device.installDefaultApps();
        main = Device.start();
        // The user tab is inserted after a first start. startInDrawer then starts a fresh activity
        // that shows it.
        DrawerProvider.TabsTable.insertUserDrawerTab(main, "Games", 0);
        startInDrawer();
        View tabs = main.findViewById(R.id.drawer_tabs);

        // A drop on the All tab links nothing, while a drop on the user tab adds one link row.
        drag("Camera", Device.withText(tabs, "All"));
        assertEquals(0, links());
        drag("Camera", Device.withText(tabs, "Games"));
        assertEquals(1, links());

        Device.withText(tabs, "Games").performClick();
        Device.frames(main, 1000);
        // With Games selected, the grid shows only the linked app, and its manager adds an entry
        // for removing it from this tab.
        assertEquals(asList("Camera"), Device.texts(main.findViewById(R.id.drawer_grid_pager)));
        Activity manager = appManager("Camera",
                asList("Launch", "Add to home screen", "App settings", "Remove from this tab", "Uninstall"));
        choose(manager, "Remove from this tab");
        Device.idle();
        Device.frames(main, 500);
        // Removing the link deletes the row and empties the Games grid.
        assertEquals(0, links());
        assertEquals(asList(), Device.texts(main.findViewById(R.id.drawer_grid_pager)));
    }

    @Test
    public void drawerDockOpensAppSettingsAndPlacesShortcutOnHome() throws Exception {
        Device.installDefaultApps();
        startInDrawer();
        drag("Camera", app("Camera"));

        // A drop on the manager target starts app details settings; the app's package is the data
        // URI's scheme-specific part.
        drag("Camera", main.findViewById(R.id.dock_manager));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Device.CAMERA, settings.getData().getSchemeSpecificPart());

        Point from = Device.center(app("Store"));
        Point shortcut = Device.center(main.findViewById(R.id.dock_shortcut));
        // Store is dragged by hand: a press held for 500 frames, a move in place, then a move onto
        // the shortcut target.
        Device.touch(main, ACTION_DOWN, from.x, from.y);
        Device.frames(main, 500);
        Device.touch(main, ACTION_MOVE, from.x, from.y);
        Device.touch(main, ACTION_MOVE, shortcut.x, shortcut.y);
        // The hold over the shortcut target gets one second of real time plus idling and frames,
        // after which the drawer must be closed with the drag still going.
        Thread.sleep(1000);
        Device.idle();
        Device.frames(main, 1000);
        assertFalse(main.isDrawerOpened());
        Point home = Device.center(main.findViewById(R.id.home_screen));
        Device.touch(main, ACTION_MOVE, home.x, home.y);
        // Lifting over the home pager's centre drops a Store shortcut onto a home page.
        Device.touch(main, ACTION_UP, home.x, home.y);
        Device.idle();
        assertTrue(Device.pages(main, R.id.home_screen).toString().contains("Store"));
    }

    @Test
    public void systemAppsCanBeUninstalledOnlyWhenUpdated() {
        Device.installDefaultApps();
        // Notes gets only the system flag, while Camera is marked as a system app that has been
        // updated.
        Device.packages().getInternalMutablePackageInfo(Device.NOTES).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Device.packages().getInternalMutablePackageInfo(Device.CAMERA).applicationInfo.flags |=
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        startInDrawer();
        drag("Notes", app("Notes"));

        // A system app without updates can't be deleted: no activity starts and the cannot_delete
        // toast shows.
        drag("Notes", main.findViewById(R.id.dock_delete));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.cannot_delete), ShadowToast.getTextOfLatestToast());
        // An updated system app gets an ACTION_DELETE intent for its package.
        drag("Camera", main.findViewById(R.id.dock_delete));
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Device.CAMERA, delete.getData().getSchemeSpecificPart());

        // Notes' manager offers no uninstall entry, while Camera's offers to uninstall its
        // updates.
        appManager("Notes", asList("Launch", "Add to home screen", "App settings"));
        appManager("Camera", asList("Launch", "Add to home screen", "App settings", "Uninstall updates"));
    }
}

/*
 * Tests user tabs in the app drawer's tab strip and in TabsManagerActivity. Tabs are made by
 * inserting provider rows or through the strip's "Add tab" editor. A long press in place on a tab
 * opens a manager panel whose entries rename, hide or remove it. Hidden tabs come back through
 * TabsManagerActivity. Each step is checked against the strip's labels and the tabs and link
 * tables, read back as space-joined rows.
 */
package uistore.fieldsystem.final_launcher;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import uistore.fieldsystem.final_launcher.activities.TabsManagerActivity;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;

/** J13: user tabs in the drawer and activities/TabsManagerActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTabsTest {

    private MainActivity main;

    /** Starts the launcher with user tabs linked to the camera app, and opens the drawer. */
    private void startInDrawer(String... userTabs) {
        Device.installDefaultApps();
        main = Device.start();
        // Each user tab gets one link row tying it to the camera app. This lets a test check that
        // a removed tab's links go too.
        for (String label : userTabs) {
            ContentValues link = new ContentValues();
            link.put("link_table_col_tab_id", DrawerProvider.TabsTable.insertUserDrawerTab(main, label, 0));
            // findApp looks up the app's id in the drawer provider by package and activity class
            // name.
            link.put("link_table_col_app_id", DrawerProvider.AppsTable.findApp(main, Device.CAMERA, Device.CAMERA + ".Main"));
            main.getContentResolver().insert(DrawerProvider.LinkTable.CONTENT_URI, link);
        }
        main.findViewById(R.id.dock_drawer).performClick();
        Device.idle();
        Device.frames(main, 500);
    }

    private View tab(String label) {
        return Device.withText(main.findViewById(R.id.drawer_tabs), label);
    }

    private List<String> strip() {
        return Device.texts(main.findViewById(R.id.drawer_tabs));
    }

    /**
     * Types the label into the tab editor and confirms. 1000 frames let the strip redraw.
     */
    private void editTo(String label) {
        ((EditText) main.findViewById(R.id.tab_editor_edit)).setText(label);
        main.findViewById(R.id.tab_editor_decide).performClick();
        Device.idle();
        Device.frames(main, 1000);
    }

    /** Long-presses the tab where it is and returns the manager panel's entries. */
    private List<String> manage(String label) {
        // Drops the tab where it was picked up, which opens the manager panel. The panel's header
        // must name that tab.
        Point p = Device.center(tab(label));
        Device.longPressAndDrop(main, tab(label), p.x, p.y);
        assertEquals(label, Device.texts(main.findViewById(R.id.tab_manager_header)).get(0));
        return Device.texts(main.findViewById(R.id.tab_manager_list));
    }

    private void choose(String entry) {
        ListView list = (ListView) main.findViewById(R.id.tab_manager_list);
        View row = Device.withText(list, entry);
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The second idle runs work posted while the 1500 frames ran.
        Device.idle();
        Device.frames(main, 1500);
        Device.idle();
    }

    /** Rows of a provider table as the values of the given columns, sorted by the first. */
    private List<String> rows(android.net.Uri uri, String... columns) {
        List<String> rows = new ArrayList<String>();
        // The first column is both the IS NOT NULL filter and the sort key, so tab rows come back
        // in id order.
        Cursor c = main.getContentResolver().query(uri, null, columns[0] + " IS NOT NULL", null, columns[0]);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                // Values are joined with single spaces, and getString gives integer columns as
                // decimal text. For example, id 5, label Games, flags 0 and order 3 become "5
                // Games 0 3".
                row.append(i == 0 ? "" : " ").append(c.getString(c.getColumnIndex(columns[i])));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    private List<String> tabRows() {
        return rows(DrawerProvider.TabsTable.CONTENT_URI,
                "_id", "tabs_table_col_label", "tabs_table_col_flags", "tabs_table_col_order");
    }

    @Test
    public void addTabCreatesNamedTabAndEmptyNameCreatesNone() {
        startInDrawer();
        // The editor's visibility is read from the parent of tab_editor_root.
        View editor = (View) main.findViewById(R.id.tab_editor_root).getParent();
        tab("Add tab").performClick();
        Device.frames(main, 500);
        assertEquals(View.VISIBLE, editor.getVisibility());
        // A named tab goes just before "Add tab" in the strip and is stored as the fifth row: id
        // 5, flags 0, order 3.
        editTo("Games");

        assertEquals(View.GONE, editor.getVisibility());
        assertEquals(asList("All", "History", "Running", "Games", "Add tab"), strip());
        assertEquals("5 Games 0 3", tabRows().get(4));

        tab("Add tab").performClick();
        Device.frames(main, 500);
        // An empty name closes the editor without adding a row.
        editTo("");
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals(5, tabRows().size());
    }

    @Test
    public void tabManagerRenamesAndHidesTabsAndOffersLessForSystemTabs() {
        startInDrawer("Games");
        // System tabs offer fewer entries: All only Cancel, History Hide and Cancel, while a user
        // tab also offers Rename and Remove.
        assertEquals(asList("Cancel"), manage("All"));
        choose("Cancel");
        assertEquals(asList("Hide", "Cancel"), manage("History"));
        choose("Cancel");
        // Games is selected before it is hidden, so the test can check that the selection falls
        // back to All.
        tab("Games").performClick();
        Device.frames(main, 1000);
        assertEquals(asList("Rename", "Hide", "Remove", "Cancel"), manage("Games"));
        assertEquals(asList("All", "History", "Running", "Games", "Add tab"), strip());

        choose("Rename");
        // Rename opens the editor holding the current label.
        assertEquals("Games", ((EditText) main.findViewById(R.id.tab_editor_edit)).getText().toString());
        editTo("Play");
        assertEquals(asList("All", "History", "Running", "Play", "Add tab"), strip());

        manage("Play");
        choose("Hide");
        assertEquals(asList("All", "History", "Running", "Add tab"), strip());
        assertTrue(tab("All").isSelected());
        // With All selected, the grid lists all six default apps in alphabetical order.
        assertEquals(asList("Browser", "Camera", "Final Launcher", "Notes", "Phone", "Store"),
                Device.texts(main.findViewById(R.id.drawer_grid_pager)));
        // Hiding keeps the row and its order, but its flags go from 0 to 1.
        assertEquals("5 Play 1 3", tabRows().get(4));
    }

    @Test
    public void removingTabDeletesItsLinksAndDraggingTabReorders() {
        startInDrawer("Games", "Work");
        manage("Games");
        // Removing Games (id 5) leaves only the link row of Work, tab id 6.
        choose("Remove");
        assertEquals(asList("All", "History", "Running", "Work", "Add tab"), strip());
        assertEquals(asList("6"), rows(DrawerProvider.LinkTable.CONTENT_URI, "link_table_col_tab_id"));

        Point all = Device.center(tab("All"));
        // Dropping Work 10 px left of All's centre puts it first in the strip.
        Device.longPressAndDrop(main, tab("Work"), all.x - 10, all.y);
        assertEquals(asList("Work", "All", "History", "Running", "Add tab"), strip());
        // Work's order becomes 0, and All, History and Running shift to 1, 2 and 3. Add tab keeps
        // order 2147483647, which is Integer.MAX_VALUE. The rows are still listed by id.
        assertEquals(asList("1 All 268435456 1", "2 History 536870912 2", "3 Running 1073741824 3",
                "4 Add tab -2147483648 2147483647", "6 Work 0 0"), tabRows());
    }

    @Test
    public void tabsManagerActivityListsEveryTabAndIsWhereHiddenTabsComeBack() {
        startInDrawer("Games");
        manage("Games");
        choose("Hide");
        assertEquals(asList("All", "History", "Running", "Add tab"), strip());

        TabsManagerActivity manager = Robolectric.buildActivity(TabsManagerActivity.class).setup().get();
        Device.idle();
        ListView list = (ListView) manager.findViewById(R.id.tabs_manager_list);
        // The manager lists every tab, the hidden Games included, each followed by its kind and
        // visibility.
        assertEquals(asList("All", "System / Visible", "History", "System / Visible", "Running", "System / Visible",
                "Games", "User / Hidden", "Add tab", "System / Visible"), Device.texts(list));
        // Show puts Games back in the strip before "Add tab".
        pick(list, "Games", "Show");
        Device.frames(main, 500);
        assertEquals(asList("All", "History", "Running", "Games", "Add tab"), strip());

        pick(list, "Games", "Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Device.withText(rename.getWindow().getDecorView(), "Games")).setText("Play");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        pick(list, "History", "Hide");
        assertEquals(asList("All", "System / Visible", "History", "System / Hidden", "Running", "System / Visible",
                "Play", "User / Visible", "Add tab", "System / Visible"), Device.texts(list));

        // Remove deletes the tab row and its camera link. History stays hidden, so the strip is
        // All, Running and Add tab.
        pick(list, "Play", "Remove");
        assertEquals(4, tabRows().size());
        assertEquals(asList(), rows(DrawerProvider.LinkTable.CONTENT_URI, "link_table_col_tab_id"));
        Device.frames(main, 500);
        assertEquals(asList("All", "Running", "Add tab"), strip());
    }

    /** Taps the tab's row in the tabs manager and the entry in the dialog it opens. */
    private void pick(ListView list, String tab, String entry) {
        // The label's text view sits two levels below the list row, so the row is its grandparent.
        View row = (View) Device.withText(list, tab).getParent().getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        Device.idle();
        // The tab's options open in an AlertDialog, and its list receives the entry click.
        ListView dialog = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View item = Device.withText(dialog, entry);
        dialog.performItemClick(item, dialog.getPositionForView(item), 0);
        Device.idle();
    }
}

/*
 * Tests that the first start of MainActivity fills the drawer provider from the installed apps and
 * moves the rows of old-format home and drawer SQLite databases into the current providers. It
 * then sets pref_key_initialized so that a later start leaves the data alone. The helpers write
 * the old files directly at the context's database path before Device.start. Results are read back
 * through the content resolver as space-joined strings, so a whole table can be compared in one
 * assertEquals. Home items are compared as their table, parent type, parent, cell and span.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uistore.fieldsystem.final_launcher.drawer.DrawerProvider.AppsTable;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider.LinkTable;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider.TabsTable;
import uistore.fieldsystem.final_launcher.home.HomeProvider.AppWidgetTable;
import uistore.fieldsystem.final_launcher.home.HomeProvider.FolderTable;
import uistore.fieldsystem.final_launcher.home.HomeProvider.ItemTable;
import uistore.fieldsystem.final_launcher.home.HomeProvider.ShortcutTable;

/** J2: the first start loads the drawer and converts the databases of an earlier version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartTest {

    /**
     * The columns that every old home table shares; the trailing ", " lets each CREATE statement
     * append its own columns straight after.
     */
    private static final String COMMON = "_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, screen INTEGER, "
            + "dock INTEGER, parent INTEGER, col INTEGER, row INTEGER, x INTEGER, y INTEGER, "
            + "width INTEGER, height INTEGER, ";

    /** The earlier version's home_item.db, as home/old_db/ItemDatabase creates it (version 1). */
    private static SQLiteDatabase oldHomeDb() {
        SQLiteDatabase db = open("home_item.db");
        db.execSQL("CREATE TABLE AppFolderItem(" + COMMON + "folder_id INTEGER, label TEXT)");
        db.execSQL("CREATE TABLE ApplicationItem(" + COMMON + "pkg_name TEXT, cls_name TEXT)");
        db.execSQL("CREATE TABLE AppWidgetItem(" + COMMON + "widget_id INTEGER)");
        // ShortcutItem can carry its icon either as a resource name or as a PNG blob, and the
        // tests fill both forms.
        db.execSQL("CREATE TABLE ShortcutItem(" + COMMON
                + "label TEXT, pkg_name TEXT, res_name TEXT, bmp_icon BLOB, uri TEXT)");
        return db;
    }

    /** The earlier version's drawer database, as drawer/old_db/DrawerDbOpenHelper creates it. */
    private static SQLiteDatabase oldDrawerDb() {
        SQLiteDatabase db = open("__fl_drawer_db.sqlite");
        db.execSQL("create table __fl_drawer_list_table ( _id integer primary key, __fl_drawer_list_name text,"
                + " __fl_drawer_list_icon integer, __fl_drawer_list_visibility integer );");
        db.execSQL("create table __fl_drawer_item_table ( _id integer primary key, __fl_drawer_item_pkg text,"
                + " __fl_drawer_item_cls text, __fl_drawer_item_parent integer );");
        return db;
    }

    /**
     * Uses the same path as the app's own databases and creates the databases directory first,
     * because openOrCreateDatabase fails when the parent directory is missing.
     */
    private static SQLiteDatabase open(String name) {
        File file = Device.context().getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Stores 1 in SQLite's user_version for both old files.
        db.setVersion(1);
        return db;
    }

    /** An old row: type, screen, dock, parent, col, row, x, y, width, height, then the table's own. */
    private static void row(SQLiteDatabase db, String table, String own, Object... values) {
        // Builds one "?" for each value, so values must hold the ten shared columns followed by
        // exactly the columns named in own. For example, "pkg_name,cls_name" takes 12 values and
        // 12 marks. execSQL binds null as NULL and byte[] as a BLOB.
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        db.execSQL("insert into " + table + "(type,screen,dock,parent,col,row,x,y,width,height," + own
                + ") values (" + marks + ")", values);
    }

    /**
     * Encodes an empty 8x8 ARGB bitmap as PNG, which gives a valid image blob for the old shortcut
     * icons.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Queries all columns and keeps only the named ones, in the given order, joined by single
     * spaces. A NULL value comes back from getString as null and is appended as the text "null",
     * as in "Camera null file:...". A column that doesn't exist makes getColumnIndexOrThrow throw.
     */
    static List<String> rows(Uri uri, String selection, String order, String... columns) {
        Cursor c = Device.context().getContentResolver().query(uri, null, selection, null, order);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String column : columns) {
                row.append(row.length() == 0 ? "" : " ").append(c.getString(c.getColumnIndexOrThrow(column)));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    /** Item rows as "table parent_type parent col row cols rows" in insertion order. */
    private static List<String> items(String selection) {
        // Sorted by _id, so the rows come back in insertion order.
        return rows(ItemTable.CONTENT_URI, selection, "_id", "item_table_col_table", "item_table_col_parent_type",
                "item_table_col_parent", "item_table_col_col", "item_table_col_row", "item_table_col_cols",
                "item_table_col_rows");
    }

    /**
     * Registers the id with Robolectric's AppWidgetManager as bound to a Notes provider, then
     * returns it so the call can sit inline in a row() argument list.
     */
    private static int widget(int id) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(Device.NOTES, Device.NOTES + ".Clock");
        info.minWidth = 140;
        info.minHeight = 60;
        shadowOf(AppWidgetManager.getInstance(Device.context())).addBoundWidget(id, info);
        return id;
    }

    /**
     * Reads the flag that the first start sets; the value is false while the flag is absent.
     */
    private static boolean initialized() {
        return PreferenceManager.getDefaultSharedPreferences(Device.context())
                .getBoolean("pref_key_initialized", false);
    }

    @Test
    public void firstStartLoadsAppsAndConvertsTheOldDatabasesOnce() {
        Device.installDefaultApps();
        SQLiteDatabase home = oldHomeDb();
        String camera = Device.CAMERA + ".Main";
        // dock 0: an app; screen 0: two shortcuts; screen 1: a folder with an app and a shortcut; screen 2: a widget
        row(home, "ApplicationItem", "pkg_name,cls_name", 0, -1, 0, -1, 0, 0, 0, 0, 1, 1, Device.CAMERA, camera);
        // In these rows, -1 marks no screen, no dock or no parent, so the first row is the dock
        // app at dock 0 and this one is on screen 0 at cell 1,2.
        row(home, "ShortcutItem", "label,pkg_name,res_name,bmp_icon,uri", 1, 0, -1, -1, 1, 2, 0, 0, 1, 1,
                "Mail", Device.NOTES, null, png(), "http://mail.example.com");
        row(home, "AppFolderItem", "label,folder_id", 2, 1, -1, -1, 3, 0, 0, 0, 1, 1, "Tools", 5);
        // Parent 5 matches the folder's folder_id, which ties this app and the next shortcut to
        // the Tools folder.
        row(home, "ApplicationItem", "pkg_name,cls_name", 0, -1, -1, 5, 0, 0, 0, 0, 1, 1, Device.NOTES,
                Device.NOTES + ".Main");
        row(home, "ShortcutItem", "label,pkg_name,res_name,bmp_icon,uri", 1, -1, -1, 5, 1, 0, 0, 0, 1, 1,
                "Site", Device.BROWSER, null, png(), "http://example.com");
        // a shortcut whose icon is a resource of its package, an adaptive icon on SDK 35
        row(home, "ShortcutItem", "label,pkg_name,res_name,bmp_icon,uri", 1, 0, -1, -1, 3, 3, 0, 0, 1, 1,
                "Res", Device.NOTES, "android:drawable/sym_def_app_icon", null, "http://res.example.com");
        // A 2x1 widget at column 0, row 3 of screen 2, bound through widget(42).
        row(home, "AppWidgetItem", "widget_id", 3, 2, -1, -1, 0, 3, 0, 0, 2, 1, widget(42));
        home.close();
        SQLiteDatabase drawer = oldDrawerDb();
        // Old tab 7, named Work, gets Camera and Notes through parent 7 in the item table.
        drawer.execSQL("insert into __fl_drawer_list_table values (7, 'Work', 3, 1)");
        drawer.execSQL("insert into __fl_drawer_item_table values (1, ?, ?, 7)",
                new Object[] {Device.CAMERA, camera});
        drawer.execSQL("insert into __fl_drawer_item_table values (2, ?, ?, 7)",
                new Object[] {Device.NOTES, Device.NOTES + ".Main"});
        drawer.close();

        MainActivity main = Device.start();

        // drawer: system tabs, the old tab, one row per launcher activity with its icon file
        assertEquals("[All 268435456 0, History 536870912 1, Running 1073741824 2, Work 0 3, Add tab -2147483648 "
                + Integer.MAX_VALUE + "]", rows(TabsTable.CONTENT_URI, null, "tabs_table_col_order",
                "tabs_table_col_label", "tabs_table_col_flags", "tabs_table_col_order").toString());
        // Apps are read by package; each _data value is a URI whose path must be an existing icon
        // file, one for each of the six launcher activities.
        List<String> apps = rows(AppsTable.CONTENT_URI, null, "apps_table_col_pkg", "apps_table_col_pkg", "_data");
        assertEquals(6, apps.size());
        for (String app : apps) {
            assertTrue(app, new File(Uri.parse(app.split(" ")[1]).getPath()).isFile());
        }
        // The links of the Work tab, found by joining on the tab's label, keep the old item order:
        // Camera, then Notes.
        assertEquals("[" + Device.CAMERA + ", " + Device.NOTES + "]", rows(LinkTable.CONTENT_URI,
                "link_table_col_tab_id == (select _id from tabs_table where tabs_table_col_label == 'Work')",
                "link_table._id", "apps_table_col_pkg").toString());

        // home: the dock app, the shortcut, the folder with its children and the widget
        assertEquals("[shortcut_table 1 1 0 0 1 1]", items("item_table_col_parent_type == 1").toString());
        // The old dock app shows on the first dock page as Camera; in the rows checked above it is
        // a shortcut_table item with parent type 1.
        assertEquals("[Camera]", Device.pages(main, R.id.dock_screen).get(0).toString());
        // Home items keep their cells and spans, and old screens 0, 1 and 2 become parents 1, 2
        // and 3. For example, the widget at screen 2, column 0, row 3 with width 2 and height 1
        // becomes "app_widget_table 0 3 0 3 2 1".
        assertEquals("[shortcut_table 0 1 1 2 1 1, shortcut_table 0 1 3 3 1 1, folder_table 0 2 3 0 1 1, "
                + "app_widget_table 0 3 0 3 2 1]", items("item_table_col_parent_type == 0").toString());
        // The new folder's item id is read back, because the children now point to it instead of
        // the old folder_id 5.
        String folder = rows(FolderTable.CONTENT_URI, "folder_table_col_label == 'Tools'", null,
                "item_table_col_item_id").get(0);
        assertEquals("[shortcut_table 2 " + folder + " 0 0 1 1, shortcut_table 2 " + folder + " 1 0 1 1]",
                items("item_table_col_parent_type == 2").toString());
        // Five shortcuts, read in item id order: the dock's Camera with no intent, then Mail and
        // Res. The third field of Mail and of Res, the _data URI, must point to an existing file,
        // including the icon built from a resource.
        List<String> shortcuts = rows(ShortcutTable.CONTENT_URI, null, "item_table_col_item_id",
                "shortcut_table_col_label", "shortcut_table_col_intent", "_data");
        assertEquals(5, shortcuts.size());
        assertTrue(shortcuts.get(0), shortcuts.get(0).startsWith("Camera null file:"));
        assertTrue(shortcuts.get(1), shortcuts.get(1).startsWith("Mail http://mail.example.com file:"));
        assertTrue(shortcuts.get(2), shortcuts.get(2).startsWith("Res http://res.example.com file:"));
        for (int i = 1; i < 3; i++) {
            assertTrue(new File(Uri.parse(shortcuts.get(i).split(" ")[2]).getPath()).isFile());
        }
        // Widget 42 keeps its id and records the package of its provider.
        assertEquals("[" + Device.NOTES + " 42]", rows(AppWidgetTable.CONTENT_URI, null, null,
                "app_widget_table_col_pkg", "app_widget_table_col_app_widget_id").toString());

        // the dialog is gone and the flag set: a second start keeps what is there
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tag_dlg_initial"));
        assertTrue(initialized());
        // A tab added after the first start must survive the second start: 6 tabs (the 5 converted
        // ones plus Kept) and 7 items, that is 1 dock, 4 home and 2 folder rows, show nothing was
        // loaded or converted again.
        TabsTable.insertUserDrawerTab(Device.context(), "Kept", 0);
        Device.start();
        assertEquals(6, rows(TabsTable.CONTENT_URI, null, null, "_id").size());
        assertEquals(7, items(null).size());
    }

    @Test
    public void oldItemsOfGoneAppsAndWidgetsAreDroppedAndAnEmptyOldDockGetsTheDefaults() throws Exception {
        Device.installDefaultApps();
        Device.styleLabel(new ComponentName(Device.DIALER, Device.DIALER + ".Main"));
        SQLiteDatabase home = oldHomeDb();
        row(home, "ApplicationItem", "pkg_name,cls_name", 0, 0, -1, -1, 0, 0, 0, 0, 1, 1, "com.example.gone",
                "com.example.gone.Main");
        row(home, "ShortcutItem", "label,pkg_name,res_name,bmp_icon,uri", 1, 0, -1, -1, 1, 0, 0, 0, 1, 1,
                "Gone", "com.example.gone", "com.example.gone:drawable/icon", null, "http://gone.example.com");
        // Widget 99 is never registered through widget(), so the widget manager has no provider
        // info for it.
        row(home, "AppWidgetItem", "widget_id", 3, 0, -1, -1, 2, 0, 0, 0, 1, 1, 99);
        home.close();
        SQLiteDatabase drawer = oldDrawerDb();
        drawer.execSQL("insert into __fl_drawer_list_table values (3, 'Old', 0, 0)");
        drawer.execSQL("insert into __fl_drawer_item_table values (1, 'com.example.gone', 'com.example.gone.Main', 3)");
        drawer.close();

        Device.start();

        // The Old tab stays at order 3 with flags 1, and the link to the gone app is not carried
        // over.
        assertEquals("[Old 1]", rows(TabsTable.CONTENT_URI, "tabs_table_col_order == 3", null,
                "tabs_table_col_label", "tabs_table_col_flags").toString());
        assertEquals(0, rows(LinkTable.CONTENT_URI, "1", "link_table._id", "_id").size());
        assertEquals(0, rows(AppWidgetTable.CONTENT_URI, null, null, "_id").size());
        // Four dock shortcuts remain, all with parent type 1, at columns 0, 1, 3 and 4 with column
        // 2 left empty; in item id order they are labelled Phone, Store, Customize and Browser.
        assertEquals("[shortcut_table 1 1 0 0 1 1, shortcut_table 1 1 1 0 1 1, shortcut_table 1 1 3 0 1 1, "
                + "shortcut_table 1 1 4 0 1 1]", items(null).toString());
        assertEquals("[Phone, Store, Customize, Browser]", rows(ShortcutTable.CONTENT_URI, null,
                "item_table_col_item_id", "shortcut_table_col_label").toString());
        assertTrue(initialized());
    }
}

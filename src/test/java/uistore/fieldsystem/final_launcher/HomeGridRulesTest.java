/*
 * Tests the home grid's placement rules in HomeProvider against a Robolectric content resolver.
 * Items are inserted straight into ItemTable, and findEnableGrid is then asked for free cells on
 * page parent 4. Widgets are bound through the shadow AppWidgetManager and placed by
 * AppWidgetTable.insertAppWidgetItem, and the cell and span it stored are read back as text. The
 * widget test runs at hdpi, so pixel sizes convert to dp at a factor of 1.5.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import uistore.fieldsystem.final_launcher.home.HomeProvider;
import uistore.fieldsystem.final_launcher.home.HomeProvider.ItemTable;

@RunWith(RobolectricTestRunner.class)
public class HomeGridRulesTest {

    private final Context context = Device.context();

    /**
     * Inserts a folder_table item under the given parent at cell (col,row) with a span of cols x
     * rows, and returns the new row's id, which is parsed from the last segment of the returned
     * URI.
     */
    private int put(int parent, int col, int row, int cols, int rows) {
        Uri uri = context.getContentResolver().insert(ItemTable.CONTENT_URI,
                ItemTable.createContentValues(null, "folder_table", 0, 0, parent, col, row, cols, rows, 0, -1));
        return Integer.parseInt(uri.getLastPathSegment());
    }

    @Test
    public void freeCellSearchSkipsEveryCellAnItemCovers() {
        // Page 4 gets a 1x1 item at (0,0) and a 2x2 item over columns 1–2 of rows 0–1. The item at
        // column 3 is on parent 3, so it must not block page 4.
        int one = put(4, 0, 0, 1, 1);
        put(4, 1, 0, 2, 2);
        put(3, 3, 0, 1, 1); // another screen
        // row by row, left to right
        assertEquals(new Point(3, 0), ItemTable.findEnableGrid(context, 0, 4, 1, 1));
        // A 2x2 span fails at every start in row 0 and row 1, because each one overlaps an item or
        // runs past column 3, so the first fit is (0,2).
        assertEquals(new Point(0, 2), ItemTable.findEnableGrid(context, 0, 4, 2, 2));
        // an item moved does not block its own cells
        assertEquals(new Point(0, 0), ItemTable.findEnableGrid(context, one, 4, 1, 1));
        // near a cell: the cell, then left, right, up, down...
        assertEquals(new Point(0, 1), ItemTable.findEnableGrid(context, 0, 4, 1, 1, 1, 1));
        // Cell (3,1) is itself free, so the nearest search returns it unchanged before it tries
        // any neighbour.
        assertEquals(new Point(3, 1), ItemTable.findEnableGrid(context, 0, 4, 3, 1, 1, 1));
        put(4, 0, 1, 4, 3);
        put(4, 3, 0, 1, 1);
        // After the 4x3 item from row 1 and the 1x1 item at (3,0), every cell of rows 0–3 is
        // taken, so both the plain search and the nearest search return null.
        assertNull(ItemTable.findEnableGrid(context, 0, 4, 1, 1));
        assertNull(ItemTable.findEnableGrid(context, 0, 4, 2, 1, 1, 1));
    }

    /**
     * Binds a provider with the given minimum size under the id, then lets insertAppWidgetItem
     * place it. A col and row of -1 ask for automatic placement, and type 1 with parent 1 targets
     * the dock. It returns whether a row was inserted.
     */
    private boolean widget(int id, int minWidth, int minHeight, int type, int parent, int col, int row) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(Device.NOTES, Device.NOTES + ".Widget");
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
        return HomeProvider.AppWidgetTable.insertAppWidgetItem(context, true, id, type, parent, col, row);
    }

    /**
     * Finds the widget's row by its app widget id and formats the item columns as "col,row
     * colsxrows", or returns null when no row exists.
     */
    private String placed(int id) {
        Cursor c = context.getContentResolver().query(HomeProvider.AppWidgetTable.CONTENT_URI, null,
                "app_widget_table_col_app_widget_id == ?", new String[] {Integer.toString(id)}, null);
        String at = c.moveToFirst() ? c.getInt(c.getColumnIndex("item_table_col_col")) + ","
                + c.getInt(c.getColumnIndex("item_table_col_row")) + " " + c.getInt(c.getColumnIndex("item_table_col_cols"))
                + "x" + c.getInt(c.getColumnIndex("item_table_col_rows")) : null;
        c.close();
        return at;
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void widgetCellsComeFromItsMinimumSizeInDp() {
        // 219 px at 1.5 is 146 dp: (146 + 42) / 74 = 2 cells; a tiny side still takes one cell
        assertTrue(widget(1, 219, 10, 0, 4, -1, -1));
        assertEquals("0,0 2x1", placed(1));
        // 4 cells wide asked at 2,1 does not fit there; the nearest place that fits is taken
        assertTrue(widget(2, 440, 160, 0, 4, 2, 1));
        // 440 px is 293 dp, and (293 + 42) / 74 = 4 columns. 160 px is 106 dp, and (106 + 42) / 74
        // = 2 rows. Row 0 holds the first widget, so the 4x2 span first fits at 0,1.
        assertEquals("0,1 4x2", placed(2));
        // only 1x1 widgets go to the dock
        assertFalse(widget(3, 219, 10, 1, 1, 0, 0));
        assertNull(placed(3));
        // A refused placement shows the home_no_space toast instead of inserting a row.
        assertEquals(context.getString(R.string.home_no_space), ShadowToast.getTextOfLatestToast());
        // automatic placement on a full page fails
        put(4, 0, 0, 4, 4);
        // The toast is reset so that the next check sees a new toast and not the one left by the
        // dock refusal.
        ShadowToast.reset();
        // 10 px asks for one cell, but the 4x4 item covers the whole page, so automatic placement
        // finds nothing.
        assertFalse(widget(4, 10, 10, 0, 4, -1, -1));
        assertNull(placed(4));
        assertEquals(context.getString(R.string.home_no_space), ShadowToast.getTextOfLatestToast());
    }
}

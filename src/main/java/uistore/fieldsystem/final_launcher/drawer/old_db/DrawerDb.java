/*
 * Reads the launcher's drawer tabs and the apps filed under each tab from a local SQLite database
 * opened through DrawerDbOpenHelper. Each query method opens a readable database, walks the cursor
 * row by row, and copies the values into plain objects. It then closes the cursor and the database
 * before returning, so callers get lists that no longer depend on the database. The only state is
 * the lazily created singleton, which holds no data of its own.
 */
package uistore.fieldsystem.final_launcher.drawer.old_db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DrawerDb {

    /**
     * One drawer item row reduced to its package and class name columns; the private constructor
     * means only DrawerDb builds these.
     */
    public static class SimpleComponent {
        public final String pkgName;
        public final String clsName;

        private SimpleComponent(String inPkgName, String inClsName) {
            pkgName = inPkgName;
            clsName = inClsName;
        }
    }

    private static DrawerDb instance = null;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DrawerDb getInstance() {
        if (instance == null) {
            instance = new DrawerDb();
        }

        return instance;
    }

    private DrawerDb() {
    }

    /**
     * Returns one UserDrawerDto per row of the drawer list table, in whatever order SQLite yields
     * them, since no ordering is given; an empty table gives an empty list.
     */
    public List<UserDrawerDto> findAllDrawers(Context context) {
        context = context.getApplicationContext();
        List<UserDrawerDto> retList = new ArrayList<>();

        DrawerDbOpenHelper dbHelper = new DrawerDbOpenHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // All-null arguments select every column of every row.
        Cursor cursor = db.query(DrawerDbOpenHelper.DRAWER_LIST_TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                null);

        // With a null cursor the list stays empty, but the database is still closed below.
        if (cursor != null) {
            // moveToFirst returns false on an empty cursor, so the loop body never runs.
            for (boolean isToNext = cursor.moveToFirst(); isToNext; isToNext = cursor.moveToNext()) {
                final int id = cursor.getInt(cursor.getColumnIndex(DrawerDbOpenHelper.DL_COL_ID));
                final String name = cursor.getString(cursor.getColumnIndex(DrawerDbOpenHelper.DL_COL_NAME));
                final int icon = cursor.getInt(cursor.getColumnIndex(DrawerDbOpenHelper.DL_COL_ICON));
                final int visibility = cursor.getInt(cursor.getColumnIndex(DrawerDbOpenHelper.DL_COL_VISIBILITY));

                UserDrawerDto drawerDto = new UserDrawerDto();
                drawerDto.setId(id);
                drawerDto.setName(name);
                drawerDto.setIcon(icon);
                drawerDto.setVisibility(visibility);

                retList.add(drawerDto);
            }

            cursor.close();
        }

        // The DTOs hold copied values, so they stay usable after the database is closed.
        db.close();

        return retList;
    }

    /**
     * Returns the package/class pairs of item rows whose parent column equals tabId; for example,
     * tabId 3 builds the selection "__fl_drawer_item_parent == 3".
     */
    public List<SimpleComponent> findApps(Context context, final int tabId) {
        List<SimpleComponent> retList = new ArrayList<>();

        DrawerDbOpenHelper dbHelper = new DrawerDbOpenHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor;
        // The int is written straight into the selection, so no selection arguments are bound.
        String selection = DrawerDbOpenHelper.DI_COL_PARENT + " == " + tabId;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        cursor = db.query(DrawerDbOpenHelper.DRAWER_ITEM_TABLE_NAME,
                null,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);

        if (cursor != null) {
            for (boolean isToNext = cursor.moveToFirst(); isToNext; isToNext = cursor.moveToNext()) {
                final String pkgName = cursor.getString(cursor.getColumnIndex(DrawerDbOpenHelper.DI_COL_PKG));
                final String clsName = cursor.getString(cursor.getColumnIndex(DrawerDbOpenHelper.DI_COL_CLS));
                SimpleComponent sc = new SimpleComponent(pkgName, clsName);
                retList.add(sc);
            }
            cursor.close();
        }

        db.close();

        return retList;
    }

}

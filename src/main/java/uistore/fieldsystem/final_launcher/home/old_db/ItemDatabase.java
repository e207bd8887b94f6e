/*
 * Wraps a SQLite file holding four item tables that share eleven layout columns and differ in
 * their extra columns. Constructing an instance opens the database through the inner helper, which
 * creates the tables on first use and drops and recreates them on a version change. Callers then
 * insert, update, delete or query through mDb and must call close when done. Insert and update
 * methods build the shared columns with makeCommonContentValues, and the finders return open
 * cursors that the caller has to close.
 */
package uistore.fieldsystem.final_launcher.home.old_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ItemDatabase {

	private static final boolean DEBUG_FLAG = true;

	public static final String COMMON_ID_COL = "_id";
	public static final String COMMON_TYPE_COL = "type";
	public static final String COMMON_SCREEN_COL = "screen";
	public static final String COMMON_DOCK_COL = "dock";
	public static final String COMMON_PARENT_COL = "parent";
	public static final String COMMON_COL_COL = "col";
	public static final String COMMON_ROW_COL = "row";
	public static final String COMMON_X_COL = "x";
	public static final String COMMON_Y_COL = "y";
	public static final String COMMON_WIDTH_COL = "width";
	public static final String COMMON_HEIGHT_COL = "height";

	public static final String APP_FOLDER_ITEM_TABLE_NAME = "AppFolderItem";
	public static final String APP_FOLDER_ITEM_LABEL_COL = "label";
	public static final String APP_FOLDER_ITEM_FOLDER_ID_COL = "folder_id";

	public static final String APPLICATION_ITEM_TABLE_NAME = "ApplicationItem";
	public static final String APPLICATION_ITEM_PKG_NAME_COL = "pkg_name";
	public static final String APPLICATION_ITEM_CLS_NAME_COL = "cls_name";

	public static final String APP_WIDGET_ITEM_TABLE_NAME = "AppWidgetItem";
	public static final String APP_WIDGET_ITEM_WIDGET_ID_COL = "widget_id";

	public static final String SHORTCUT_ITEM_TABLE_NAME = "ShortcutItem";
	public static final String SHORTCUT_ITEM_LABEL_COL = "label";
	public static final String SHORTCUT_ITEM_PKG_NAME_COL = "pkg_name";
	public static final String SHORTCUT_ITEM_RES_NAME_COL = "res_name";
	public static final String SHORTCUT_ITEM_BMP_ICON_COL = "bmp_icon";
	public static final String SHORTCUT_ITEM_URI_COL = "uri";

	/**
	 * Projection lists for queryAllTable; each lists the shared columns followed by that table's
	 * own columns.
	 */
	public static final String[] APP_FOLDER_ITEM_COLUMNS = 
		{COMMON_ID_COL, COMMON_TYPE_COL, COMMON_SCREEN_COL, COMMON_DOCK_COL, COMMON_PARENT_COL
			, COMMON_COL_COL, COMMON_ROW_COL, COMMON_X_COL, COMMON_Y_COL
			, COMMON_WIDTH_COL, COMMON_HEIGHT_COL, APP_FOLDER_ITEM_LABEL_COL, APP_FOLDER_ITEM_FOLDER_ID_COL};

	public static final String[] APPLICATION_ITEM_COLUMNS = 
		{COMMON_ID_COL, COMMON_TYPE_COL, COMMON_SCREEN_COL, COMMON_DOCK_COL, COMMON_PARENT_COL
			, COMMON_COL_COL, COMMON_ROW_COL, COMMON_X_COL, COMMON_Y_COL
			, COMMON_WIDTH_COL, COMMON_HEIGHT_COL, APPLICATION_ITEM_PKG_NAME_COL, APPLICATION_ITEM_CLS_NAME_COL};

	public static final String[] APP_WIDGET_ITEM_COLUMNS = 
		{COMMON_ID_COL, COMMON_TYPE_COL, COMMON_SCREEN_COL, COMMON_DOCK_COL, COMMON_PARENT_COL
			, COMMON_COL_COL, COMMON_ROW_COL, COMMON_X_COL, COMMON_Y_COL
			, COMMON_WIDTH_COL, COMMON_HEIGHT_COL, APP_WIDGET_ITEM_WIDGET_ID_COL};

	public static final String[] SHORTCUT_ITEM_COLUMNS = 
		{COMMON_ID_COL, COMMON_TYPE_COL, COMMON_SCREEN_COL, COMMON_DOCK_COL, COMMON_PARENT_COL
			, COMMON_COL_COL, COMMON_ROW_COL, COMMON_X_COL, COMMON_Y_COL
			, COMMON_WIDTH_COL, COMMON_HEIGHT_COL, SHORTCUT_ITEM_LABEL_COL, SHORTCUT_ITEM_PKG_NAME_COL
			, SHORTCUT_ITEM_RES_NAME_COL, SHORTCUT_ITEM_BMP_ICON_COL, SHORTCUT_ITEM_URI_COL};

	/**
	 * Passed to SQLiteOpenHelper; raising DATABASE_VERSION triggers onUpgrade, which wipes and
	 * recreates all four tables.
	 */
	private static final String DATABASE_NAME = "home_item.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Owns the connection; mDb is the writable handle it returned, and closing the helper closes
	 * that handle too.
	 */
	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDb;

	/**
	 * Markers telling makeCommonContentValues whether to include the _id column.
	 */
	private String SQL_TYPE_INSERT = "insert";
	private String SQL_TYPE_UPDATE = "update";
	
	/**
	 * Opens or creates home_item.db in writable mode. An exception is only logged and leaves mDb
	 * null, so later calls that use mDb fail with a NullPointerException.
	 */
	public ItemDatabase(Context context) {

		try {
			mDatabaseHelper = new DatabaseHelper(context);
			mDb = mDatabaseHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.d("value", "ItemDatabase::Exception e:" + e.toString());
		}
	}

	/**
	 * mDb is closed along with the helper, so an instance serves one unit of work and is not
	 * reused afterwards.
	 */
	public void close() {
		try {
			mDatabaseHelper.close();
		} catch (Exception e) {
			Log.d("value", "ItemDatabase::close::Exception e:" + e.toString());
		}
	}

	/**
	 * Adds a folder row and returns its new row id, or -1 when insert reports an error.
	 * synchronized locks only this instance, so it orders calls made through one ItemDatabase
	 * object.
	 */
	public synchronized Long insertAppFolderItem(int type, int screen, int dock
			, int parent, int col, int row, int x, int y, int width, int height
			, String label, int folder_id) {

		ContentValues content = makeCommonContentValues(SQL_TYPE_INSERT, 0
				, type, screen, dock, parent, col, row, x, y, width, height);

		content.put(APP_FOLDER_ITEM_LABEL_COL, label);
		content.put(APP_FOLDER_ITEM_FOLDER_ID_COL, folder_id);

		return mDb.insert(APP_FOLDER_ITEM_TABLE_NAME, null, content);
	}

	/**
	 * Overwrites the folder row with this id and returns the changed row count, 0 or 1 since _id
	 * is the primary key.
	 */
	public synchronized Long updateAppFolderItem(int id, int type, int screen, int dock
			, int parent, int col, int row, int x, int y, int width, int height
			, String label, int folder_id) {

		ContentValues content = makeCommonContentValues(SQL_TYPE_UPDATE, id
				, type, screen, dock, parent, col, row, x, y, width, height);

		content.put(APP_FOLDER_ITEM_LABEL_COL, label);
		content.put(APP_FOLDER_ITEM_FOLDER_ID_COL, folder_id);

		// For id 7 the where clause is "_id == 7", which SQLite accepts as equality.
		return (long) mDb.update(APP_FOLDER_ITEM_TABLE_NAME, content
				, COMMON_ID_COL + " == " + id, null);
	}

	/**
	 * Application counterpart of insertAppFolderItem, adding the package and class name columns.
	 */
	public synchronized Long insertApplicationItem(int type, int screen, int dock
			, int parent, int col, int row, int x, int y, int width, int height
			, String pkg_name, String cls_name) {

		ContentValues content = makeCommonContentValues(SQL_TYPE_INSERT, 0
				, type, screen, dock, parent, col, row, x, y, width, height);

		content.put(APPLICATION_ITEM_PKG_NAME_COL, pkg_name);
		content.put(APPLICATION_ITEM_CLS_NAME_COL, cls_name);

		return mDb.insert(APPLICATION_ITEM_TABLE_NAME, null, content);
	}

	/**
	 * Application counterpart of updateAppFolderItem, returning the changed row count.
	 */
	public synchronized Long updateApplicationItem(int id, int type, int screen, int dock
			, int parent, int col, int row, int x, int y, int width, int height
			, String pkg_name, String cls_name) {

		ContentValues content = makeCommonContentValues(SQL_TYPE_UPDATE, id
				, type, screen, dock, parent, col, row, x, y, width, height);

		content.put(APPLICATION_ITEM_PKG_NAME_COL, pkg_name);
		content.put(APPLICATION_ITEM_CLS_NAME_COL, cls_name);

		return (long) mDb.update(APPLICATION_ITEM_TABLE_NAME, content
				, COMMON_ID_COL + " == " + id, null);
	}

	/**
	 * Widget insert; only widget_id is added to the shared columns.
	 */
	public synchronized Long insertAppWidgetItem(int type, int screen, int dock
			, int parent, int col, int row, int x, int y, int width, int height
			, int widget_id) {

		ContentValues content = makeCommonContentValues(SQL_TYPE_INSERT, 0
				, type, screen, dock, parent, col, row, x, y, width, height);

		content.put(APP_WIDGET_ITEM_WIDGET_ID_COL, widget_id);

		return mDb.insert(APP_WIDGET_ITEM_TABLE_NAME, null, content);
	}

	/**
	 * Widget update by _id, returning the changed row count.
	 */
	public synchronized Long updateAppWidgetItem(int id, int type, int screen, int dock
			, int parent, int col, int row, int x, int y, int width, int height
			, int widget_id) {

		ContentValues content = makeCommonContentValues(SQL_TYPE_UPDATE, id
				, type, screen, dock, parent, col, row, x, y, width, height);

		content.put(APP_WIDGET_ITEM_WIDGET_ID_COL, widget_id);

		return (long) mDb.update(APP_WIDGET_ITEM_TABLE_NAME, content
				, COMMON_ID_COL + " == " + id, null);

	}

	/**
	 * Shortcut insert, storing the icon bytes in a BLOB column.
	 */
	public synchronized Long insertShortcutItem(int type, int screen, int dock
			, int parent, int col, int row, int x, int y, int width, int height
			, String label, String pkg_name, String res_name, byte[] bmp_icon, String uri) {

		ContentValues content = makeCommonContentValues(SQL_TYPE_INSERT, 0
				, type, screen, dock, parent, col, row, x, y, width, height);

		content.put(SHORTCUT_ITEM_LABEL_COL, label);
		content.put(SHORTCUT_ITEM_PKG_NAME_COL, pkg_name);
		content.put(SHORTCUT_ITEM_RES_NAME_COL, res_name);
		content.put(SHORTCUT_ITEM_BMP_ICON_COL, bmp_icon);
		content.put(SHORTCUT_ITEM_URI_COL, uri);

		// replace would first delete a row with a conflicting key, but _id is left out and
		// AUTOINCREMENT gives a fresh one. It therefore acts as a plain insert and returns the new
		// row id or -1.
		return mDb.replace(SHORTCUT_ITEM_TABLE_NAME, null, content);

	}

	/**
	 * Shortcut update by _id; every extra column is overwritten, so a null bmp_icon clears the
	 * stored icon.
	 */
	public synchronized Long updateShortcutItem(int id, int type, int screen, int dock
			, int parent, int col, int row, int x, int y, int width, int height
			, String label, String pkg_name, String res_name, byte[] bmp_icon, String uri) {

		ContentValues content = makeCommonContentValues(SQL_TYPE_UPDATE, id
				, type, screen, dock, parent, col, row, x, y, width, height);

		content.put(SHORTCUT_ITEM_LABEL_COL, label);
		content.put(SHORTCUT_ITEM_PKG_NAME_COL, pkg_name);
		content.put(SHORTCUT_ITEM_RES_NAME_COL, res_name);
		content.put(SHORTCUT_ITEM_BMP_ICON_COL, bmp_icon);
		content.put(SHORTCUT_ITEM_URI_COL, uri);

		return (long) mDb.update(SHORTCUT_ITEM_TABLE_NAME, content
				, COMMON_ID_COL + " == " + id, null);

	}

	/**
	 * _id is put only for updates, where it equals the id in the where clause and so leaves the
	 * key unchanged. Inserts pass 0, which is ignored, so AUTOINCREMENT assigns the key.
	 */
	private ContentValues makeCommonContentValues(String sql_type, int id
			, int type, int screen, int dock
			, int parent, int col, int row, int x, int y, int width, int height) {

		ContentValues content = new ContentValues();

		if (SQL_TYPE_UPDATE.equals(sql_type)) {
			content.put(COMMON_ID_COL, id);
		}
		content.put(COMMON_TYPE_COL, type);
		content.put(COMMON_SCREEN_COL, screen);
		content.put(COMMON_DOCK_COL, dock);
		content.put(COMMON_PARENT_COL, parent);
		content.put(COMMON_COL_COL, col);
		content.put(COMMON_ROW_COL, row);
		content.put(COMMON_X_COL, x);
		content.put(COMMON_Y_COL, y);
		content.put(COMMON_WIDTH_COL, width);
		content.put(COMMON_HEIGHT_COL, height);

		return content;
	}

	public void deleteAllTable(String tableName) {
		try {
			// Any non-null _id matches LIKE '%', so every row is deleted; errors are swallowed.
			mDb.delete(tableName, "_id like '%'", null);
		} catch (Exception e) {
		}
	}

	/**
	 * For ("ApplicationItem", "_id", 5) this runs "_id = 5". Errors are swallowed, so a bad table
	 * or column name deletes nothing without notice.
	 */
	public void deleteByColumn(String tableName,String columnName, Integer value) {
		
		try {
			mDb.delete(tableName, columnName +" = "+value, null);
		} catch (Exception e) {
		}
	}

	/**
	 * For table ApplicationItem and id 3 this runs " select * from ApplicationItem where _id = 3;"
	 * and returns an open cursor the caller must close. A null common_id throws from toString.
	 */
	public Cursor findTableById(String tableName, Integer common_id) {

		StringBuffer query = new StringBuffer();
		query.append(" select *");
		query.append(" from ").append(tableName);
		query.append(" where ");
		query.append(COMMON_ID_COL).append(" = ").append(common_id.toString());
		query.append(";");

		return mDb.rawQuery(query.toString(), null);
	}

	/**
	 * Same statement form filtering on any named column, for example dock = 1; a null value throws
	 * from toString.
	 */
	public Cursor findTableByColumn(String tableName,String columnName, Integer value) {

		StringBuffer query = new StringBuffer();
		query.append(" select *");
		query.append(" from ").append(tableName);
		query.append(" where ");
		query.append(columnName).append(" = ").append(value.toString());
		query.append(";");

		return mDb.rawQuery(query.toString(), null);
	}
	
	/**
	 * Returns all rows with only the listed columns; a null array selects every column.
	 */
	public Cursor queryAllTable(String tableName, String[] columns) {
		return mDb.query(tableName, columns, null, null, null, null, null);
	}
	
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {

			// Binds the helper to home_item.db at DATABASE_VERSION with the default cursor
			// factory.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * SQLiteOpenHelper runs this only when the database file has no tables yet.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			createItemTable(db);
		}

		/**
		 * SQLiteOpenHelper calls this when the stored version is lower than DATABASE_VERSION, so
		 * stored items are discarded rather than migrated.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Rebuilds when the stored version differs from the new one.
			if (oldVersion != newVersion) {

				Log.d("value", "Database upgrade from old: " + oldVersion
						+ " to: " + newVersion);
				db.execSQL("DROP TABLE IF EXISTS " + APP_FOLDER_ITEM_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + APPLICATION_ITEM_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + APP_WIDGET_ITEM_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + SHORTCUT_ITEM_TABLE_NAME);
				
				createItemTable(db);
			}
		}

		/**
		 * Each statement starts from makeCommonSql's open prefix and must append its own columns
		 * and the closing parenthesis.
		 */
		private void createItemTable(SQLiteDatabase db) {

			//create AppFolderItem table
			StringBuilder sqlBuilder = new StringBuilder(makeCommonSql(APP_FOLDER_ITEM_TABLE_NAME));
			sqlBuilder.append(APP_FOLDER_ITEM_FOLDER_ID_COL).append(" INTEGER, ");
			sqlBuilder.append(APP_FOLDER_ITEM_LABEL_COL).append(" TEXT)");
			db.execSQL(sqlBuilder.toString());

			//create ApplicationItem table
			sqlBuilder = new StringBuilder(makeCommonSql(APPLICATION_ITEM_TABLE_NAME));
			sqlBuilder.append(APPLICATION_ITEM_PKG_NAME_COL).append(" TEXT, ");
			sqlBuilder.append(APPLICATION_ITEM_CLS_NAME_COL).append(" TEXT)");
			db.execSQL(sqlBuilder.toString());

			//create AppWidgetItem table
			sqlBuilder = new StringBuilder(makeCommonSql(APP_WIDGET_ITEM_TABLE_NAME));
			sqlBuilder.append(APP_WIDGET_ITEM_WIDGET_ID_COL).append(" INTEGER)");
			db.execSQL(sqlBuilder.toString());

			//create ShortcutItem table
			sqlBuilder = new StringBuilder(makeCommonSql(SHORTCUT_ITEM_TABLE_NAME));
			sqlBuilder.append(SHORTCUT_ITEM_LABEL_COL).append(" TEXT, ");
			sqlBuilder.append(SHORTCUT_ITEM_PKG_NAME_COL).append(" TEXT, ");
			sqlBuilder.append(SHORTCUT_ITEM_RES_NAME_COL).append(" TEXT, ");
			sqlBuilder.append(SHORTCUT_ITEM_BMP_ICON_COL).append(" BLOB, ");
			sqlBuilder.append(SHORTCUT_ITEM_URI_COL).append(" TEXT)");
			db.execSQL(sqlBuilder.toString());
		}

		/**
		 * Returns an unfinished prefix ending in ", ", such as "CREATE TABLE ApplicationItem(_id
		 * INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, ... height INTEGER, ". It becomes valid
		 * only after at least one column and ")" are appended.
		 */
		private String makeCommonSql(String table_name) {
			StringBuilder sqlBuilder = new StringBuilder();

			sqlBuilder.append("CREATE TABLE ").append(table_name).append("(");
			sqlBuilder.append(COMMON_ID_COL).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sqlBuilder.append(COMMON_TYPE_COL).append(" INTEGER, ");
			sqlBuilder.append(COMMON_SCREEN_COL).append(" INTEGER, ");
			sqlBuilder.append(COMMON_DOCK_COL).append(" INTEGER, ");
			sqlBuilder.append(COMMON_PARENT_COL).append(" INTEGER, ");
			sqlBuilder.append(COMMON_COL_COL).append(" INTEGER, ");
			sqlBuilder.append(COMMON_ROW_COL).append(" INTEGER, ");
			sqlBuilder.append(COMMON_X_COL).append(" INTEGER, ");
			sqlBuilder.append(COMMON_Y_COL).append(" INTEGER, ");
			sqlBuilder.append(COMMON_WIDTH_COL).append(" INTEGER, ");
			sqlBuilder.append(COMMON_HEIGHT_COL).append(" INTEGER, ");

			return sqlBuilder.toString();
		}
	}
}

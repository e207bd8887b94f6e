/*
 * Defines the drawer database's file name, schema version and table layouts, and creates both
 * tables the first time the file is opened. The column constants are protected so DrawerDb in the
 * same package can use them. DrawerDb also writes several column names as literal text in its
 * where clauses, and those must match these constants.
 */
package uistore.fieldsystem.final_launcher.drawer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DrawerDbOpenHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	private static final String FILE_NAME = "__fl_drawer_db.sqlite";
	
	protected static final String DRAWER_LIST_TABLE_NAME = "__fl_drawer_list_table";
	protected static final String DL_COL_ID = "_id";
	protected static final String DL_COL_NAME = "__fl_drawer_list_name";
	protected static final String DL_COL_ICON = "__fl_drawer_list_icon";
	protected static final String DL_COL_VISIBILITY = "__fl_drawer_list_visibility";
	
	protected static final String DRAWER_ITEM_TABLE_NAME = "__fl_drawer_item_table";
	protected static final String DI_COL_ID = "_id";
	protected static final String DI_COL_PKG = "__fl_drawer_item_pkg";
	protected static final String DI_COL_CLS = "__fl_drawer_item_cls";
	protected static final String DI_COL_PARENT = "__fl_drawer_item_parent";
	
	/**
	 * An integer primary key column is an alias for SQLite's rowid, so the id that insert returns
	 * is this column's value.
	 */
	private static final String CREATE_DRAWER_LIST_TABLE =
			"create table " + DRAWER_LIST_TABLE_NAME + " ( " +
			DL_COL_ID + " integer primary key, " +
			DL_COL_NAME + " text, " +
			DL_COL_ICON + " integer, " +
			DL_COL_VISIBILITY + " integer " +
			");";

	private static final String CREATE_DRAWER_ITEM_TABLE =
			"create table " + DRAWER_ITEM_TABLE_NAME + " ( " +
			DI_COL_ID + " integer primary key, " +
			DI_COL_PKG + " text, " +
			DI_COL_CLS + " text, " +
			DI_COL_PARENT + " integer " +
			");";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DRAWER_LIST_TABLE);
		db.execSQL(CREATE_DRAWER_ITEM_TABLE);
	}

	/**
	 * Empty, so a higher DB_VERSION would leave existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
	}
	
	protected DrawerDbOpenHelper(Context context) {
		super(context.getApplicationContext(), FILE_NAME, null, DB_VERSION);
	}
}

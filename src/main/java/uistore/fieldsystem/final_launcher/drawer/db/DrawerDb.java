/*
 * Reads and writes the drawer database. It has a list table of drawers with a name, icon number
 * and visibility, and an item table that ties package and class names to a drawer through a parent
 * id. Each method opens its own helper and database, does one job and closes it, so no connection
 * is held between calls. findApps resolves stored items against the AppManager and prunes items
 * whose app it cannot find. insertApp deletes any matching row first, keeping one row per app in
 * each drawer.
 */
package uistore.fieldsystem.final_launcher.drawer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.apps.AppManager;

public class DrawerDb {

	/**
	 * Created lazily on first call; the class holds no other state, so the single instance only
	 * gives access to the methods.
	 */
	private static DrawerDb instance = null;
	public static DrawerDb getInstance() {
		if (instance == null) {
			instance = new DrawerDb();
		}
		return instance;
	}
	
	/** 全引き出しを取得 */
	public List<UserDrawerDto> findAllDrawers(Context context) {
		context = context.getApplicationContext();
		List<UserDrawerDto> drawers = new ArrayList<UserDrawerDto>();
		
		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		String table = DrawerDbOpenHelper.DRAWER_LIST_TABLE_NAME;
		Cursor csr = db.query(table, null, null, null, null, null, null);
		if (csr != null) {
			int id_idx = csr.getColumnIndex(DrawerDbOpenHelper.DL_COL_ID);
			int name_idx = csr.getColumnIndex(DrawerDbOpenHelper.DL_COL_NAME);
			int icon_idx = csr.getColumnIndex(DrawerDbOpenHelper.DL_COL_ICON);
			int visibility_idx = csr.getColumnIndex(DrawerDbOpenHelper.DL_COL_VISIBILITY);

			// moveToFirst is false on an empty cursor, so the loop body then runs zero times.
			for (boolean is_each = csr.moveToFirst(); is_each; is_each = csr.moveToNext()) {
				int id = csr.getInt(id_idx);
				String name = csr.getString(name_idx);
				int icon = csr.getInt(icon_idx);
				int visibility = csr.getInt(visibility_idx);
				
				UserDrawerDto drawer = new UserDrawerDto();
				drawer.setId(id);
				drawer.setName(name);
				drawer.setIcon(icon);
				drawer.setVisibility(visibility);
				
				drawers.add(drawer);
			}
			csr.close();
		}
		db.close();
		return drawers;
	}

	/** Visibilityが[１]の引き出しを取得 */
	public List<UserDrawerDto> findVisibleDrawers(Context context) {
		context = context.getApplicationContext();
		List<UserDrawerDto> drawers = new ArrayList<UserDrawerDto>();
		
		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		String table = DrawerDbOpenHelper.DRAWER_LIST_TABLE_NAME;
		// Only rows whose visibility column holds 1 are read; the column lookup and dto mapping
		// match findAllDrawers.
		String where = "__fl_drawer_list_visibility == 1";
		Cursor csr = db.query(table, null, where, null, null, null, null);
		if (csr != null) {
			int id_idx = csr.getColumnIndex(DrawerDbOpenHelper.DL_COL_ID);
			int name_idx = csr.getColumnIndex(DrawerDbOpenHelper.DL_COL_NAME);
			int icon_idx = csr.getColumnIndex(DrawerDbOpenHelper.DL_COL_ICON);
			int visibility_idx = csr.getColumnIndex(DrawerDbOpenHelper.DL_COL_VISIBILITY);

			for (boolean is_each = csr.moveToFirst(); is_each; is_each = csr.moveToNext()) {
				int id = csr.getInt(id_idx);
				String name = csr.getString(name_idx);
				int icon = csr.getInt(icon_idx);
				int visibility = csr.getInt(visibility_idx);
				
				UserDrawerDto drawer = new UserDrawerDto();
				drawer.setId(id);
				drawer.setName(name);
				drawer.setIcon(icon);
				drawer.setVisibility(visibility);
				
				drawers.add(drawer);
			}
			csr.close();
		}
		db.close();
		return drawers;
	}
	
	/** 引き出しを挿入 */
	public int insertDrawer(Context context, String name) {
		context = context.getApplicationContext();
		
		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put(DrawerDbOpenHelper.DL_COL_NAME, name);
		vals.put(DrawerDbOpenHelper.DL_COL_ICON, 0);
		vals.put(DrawerDbOpenHelper.DL_COL_VISIBILITY, UserDrawerDto.VISIBLE);

		String table = DrawerDbOpenHelper.DRAWER_LIST_TABLE_NAME;
		int _id = (int)db.insert(table, null, vals);

		db.close();
		return _id;
	}

	/** 引き出しをリネーム */
	public void renameDrawer(Context context, int _id, String name) {
		context = context.getApplicationContext();
		
		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put(DrawerDbOpenHelper.DL_COL_NAME, name);
		
		String table = DrawerDbOpenHelper.DRAWER_LIST_TABLE_NAME;
		// The id is joined into the where text; an id with no row updates nothing and raises no
		// error.
		String where = "_id == " + _id;
		db.update(table, vals, where, null);
		
		db.close();
	}

	/** 引き出しのVisibilityを設定 */
	public void setDrawerVisibility(Context context, int _id, int visibility) {
		context = context.getApplicationContext();
		
		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put(DrawerDbOpenHelper.DL_COL_VISIBILITY, visibility);
		
		String table = DrawerDbOpenHelper.DRAWER_LIST_TABLE_NAME;
		String where = "_id == " + _id;
		db.update(table, vals, where, null);
		
		db.close();
	}
	
	
	/** 引き出しを削除 */
	public void deleteDrawer(Context context, int _id) {
		context = context.getApplicationContext();
		
		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		String table = DrawerDbOpenHelper.DRAWER_LIST_TABLE_NAME;
		String where = "_id == " + _id;
		db.delete(table, where, null);

		// After the drawer row is gone, every item whose parent is that id is deleted, so no items
		// are left pointing at it.
		table = DrawerDbOpenHelper.DRAWER_ITEM_TABLE_NAME;
		where = "__fl_drawer_item_parent == " + _id;
		db.delete(table, where, null);
		
		db.close();
	}
	
	/** 引き出しの内容を取得 */
	public List<App> findApps(Context context, AppManager app_manager, int parent) {
		context = context.getApplicationContext();
		List<App> apps = new ArrayList<App>();
		List<String[]> delete_pkgs = new ArrayList<String[]>();
		
		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		String table = DrawerDbOpenHelper.DRAWER_ITEM_TABLE_NAME;
		String where = "__fl_drawer_item_parent == " + parent;
		Cursor csr = db.query(table, null, where, null, null, null, null);
		if (csr != null) {
			
			int pkg_idx = csr.getColumnIndex(DrawerDbOpenHelper.DI_COL_PKG);
			int cls_idx = csr.getColumnIndex(DrawerDbOpenHelper.DI_COL_CLS);

			for (boolean is_each = csr.moveToFirst(); is_each; is_each = csr.moveToNext()) {
				String pkg_name = csr.getString(pkg_idx);
				String cls_name = csr.getString(cls_idx);

				App app = app_manager.findApp(pkg_name, cls_name);
				if (app != null) {
					apps.add(app);
				} else {
					// Rows whose activity is no longer installed are collected and pruned after
					// the cursor is closed; the package's other activities keep their rows.
					delete_pkgs.add(new String[] { String.valueOf(pkg_name), String.valueOf(cls_name) });
				}
			}
			csr.close();
		}
		
		// The prune matches package and class only, without the parent id, so an unresolved app is
		// removed from every drawer, not just this one.
		for (String[] delete_pkg : delete_pkgs) {
			where = "__fl_drawer_item_pkg == ? AND __fl_drawer_item_cls == ?";
			db.delete(table, where, delete_pkg);
		}
		
		db.close();
		return apps;
	}

	/** アプリを登録 */
	public int insertApp(Context context, int parent, App app) {
		context = context.getApplicationContext();
		
		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String pkg_name = app.getPackageName();
		String cls_name = app.getClassName();
		
		ContentValues vals = new ContentValues();
		vals.put(DrawerDbOpenHelper.DI_COL_PKG, pkg_name);
		vals.put(DrawerDbOpenHelper.DI_COL_CLS, cls_name);
		vals.put(DrawerDbOpenHelper.DI_COL_PARENT, parent);
		
		String table = DrawerDbOpenHelper.DRAWER_ITEM_TABLE_NAME;
		String where =
				"__fl_drawer_item_parent == " + parent + " AND " +
				"__fl_drawer_item_pkg == ? AND " +
				"__fl_drawer_item_cls == ?";
		String[] where_args = { String.valueOf(pkg_name), String.valueOf(cls_name) };
		db.delete(table, where, where_args);
		
		int _id = (int)db.insert(table, null, vals);
		
		db.close();
		return _id;
	}

	/** アプリを削除 */
	public void deleteApp(Context context, int _id) {
		context = context.getApplicationContext();

		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		String table = DrawerDbOpenHelper.DRAWER_ITEM_TABLE_NAME;
		String where = "_id == " + _id;
		db.delete(table, where, null);
		
		db.close();
	}

	/** アプリを削除 */
	public void deleteApp(Context context, int parent, App app) {
		context = context.getApplicationContext();

		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		String pkg_name = app.getPackageName();
		String cls_name = app.getClassName();
		
		String table = DrawerDbOpenHelper.DRAWER_ITEM_TABLE_NAME;
		String where =
				"__fl_drawer_item_parent == " + parent + " AND " +
				"__fl_drawer_item_pkg == ? AND " +
				"__fl_drawer_item_cls == ?";
		String[] where_args = { String.valueOf(pkg_name), String.valueOf(cls_name) };
		db.delete(table, where, where_args);
		
		db.close();
	}

	/** アプリを削除 */
	public void deleteApp(Context context, int parent, String pkg_name, String cls_name) {
		context = context.getApplicationContext();

		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String table = DrawerDbOpenHelper.DRAWER_ITEM_TABLE_NAME;
		String where =
				"__fl_drawer_item_parent == " + parent + " AND " +
				"__fl_drawer_item_pkg == ? AND " +
				"__fl_drawer_item_cls == ?";
		String[] where_args = { String.valueOf(pkg_name), String.valueOf(cls_name) };
		db.delete(table, where, where_args);
		
		db.close();
	}
	
	/** 指定したパッケージのアプリを削除 */
	public void deleteAppsFromPackage(Context context, String pkg_name) {
		context = context.getApplicationContext();
		
		DrawerDbOpenHelper helper = new DrawerDbOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String table = DrawerDbOpenHelper.DRAWER_ITEM_TABLE_NAME;
		String where = "__fl_drawer_item_pkg == ?";
		db.delete(table, where, new String[] { String.valueOf(pkg_name) });
		
		db.close();
	}

	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private DrawerDb() {
		
	}
}

/*
 * Serves a launcher drawer's data through a content provider backed by a single SQLite file with
 * three tables: tabs, apps, and links that tie an app row to a tab row. Each request URI is
 * matched to a table name, and insert, update and delete then notify observers on that URI so
 * cursors registered by query reload. The nested table classes hold the schema, column names and
 * flag bits, plus static helpers that read and write through the ContentResolver rather than the
 * database directly, so their changes also reach observers. Tab rows get their sort order from a
 * counter kept in default shared preferences. A conversion path copies tabs and their app links
 * out of an older drawer database into these tables.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.drawer.old_db.DrawerDb;
import uistore.fieldsystem.final_launcher.drawer.old_db.UserDrawerDto;

public class DrawerProvider extends ContentProvider {

	public static final String AUTHORITY = "uistore.fieldsystem.final_launcher.DrawerProvider";
	
	/**
	 * Maps each table path, bare or followed by a numeric id, to one of the six codes below; any
	 * other path yields NO_MATCH and ends in IllegalArgumentException in getType and
	 * getTableNameFromUri.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int MATCH_TABS_DIR  = 1;
	private static final int MATCH_TABS_ITEM = 2;
	private static final int MATCH_APPS_DIR  = 3;
	private static final int MATCH_APPS_ITEM = 4;
	private static final int MATCH_LINK_DIR  = 5;
	private static final int MATCH_LINK_ITEM = 6;
	static {
		MATCHER.addURI(AUTHORITY, TabsTable.TABLE_NAME, 		MATCH_TABS_DIR);
		MATCHER.addURI(AUTHORITY, TabsTable.TABLE_NAME + "/#",  MATCH_TABS_ITEM);
		MATCHER.addURI(AUTHORITY, AppsTable.TABLE_NAME,  		MATCH_APPS_DIR);
		MATCHER.addURI(AUTHORITY, AppsTable.TABLE_NAME + "/#",  MATCH_APPS_ITEM);
		MATCHER.addURI(AUTHORITY, LinkTable.TABLE_NAME,  		MATCH_LINK_DIR);
		MATCHER.addURI(AUTHORITY, LinkTable.TABLE_NAME + "/#",  MATCH_LINK_ITEM);
	}

	/**
	 * Created in onCreate and shared by every request; the database file itself is opened only on
	 * the first getReadableDatabase or getWritableDatabase call.
	 */
	private DbOpenHelper helper;
	
	public DrawerProvider() {
	}

	@Override
	public boolean onCreate() {
		helper = new DbOpenHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// Link URIs report the apps MIME types because a link query returns joined rows that carry
		// the app columns.
		switch (MATCHER.match(uri)) {
		case MATCH_TABS_DIR:
			type = TabsTable.CONTENT_TYPE;
			break;
		case MATCH_TABS_ITEM:
			type = TabsTable.CONTENT_ITEM_TYPE;
			break;

		case MATCH_APPS_DIR:
		case MATCH_LINK_DIR:
			type = AppsTable.CONTENT_TYPE;
			break;

		case MATCH_APPS_ITEM:
		case MATCH_LINK_ITEM:
			type = AppsTable.CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final String table = getTableNameFromUri(uri);
		final SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor;
		// Link URIs are served by a raw join of link_table with apps_table on the app id, so the
		// cursor holds the columns of both tables and the projection is never applied. The
		// selection and sort order go straight into the SQL text; a null selection leaves out the
		// where clause, and a null sort order reads "order by null", which keeps every row.
		if (table.equals(LinkTable.TABLE_NAME)) {
			String raw = "select * from "
					+ table
					+ " inner join " + AppsTable.TABLE_NAME + " on " + AppsTable.TABLE_NAME + "." + BaseColumns._ID + " " + "==" + " " + LinkTable.TABLE_NAME + "." + LinkTable.COLUMN_NAME_APP_ID
					+ (selection != null ? " where " + selection : "")
					+ " order by " + sortOrder;
			cursor = db.rawQuery(raw, selectionArgs);
		} else {
			cursor = db.query(
					table,
					projection,
					Utility.addIdToSelection(uri, selection),
					Utility.addIdToSelectionArgs(uri, selectionArgs),
					null,
					null,
					sortOrder
					);
		}
		// Registering the request URI lets a later notifyChange on the same URI, sent by insert,
		// update or delete, tell observers of this cursor to requery.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final String table = getTableNameFromUri(uri);
		final SQLiteDatabase db = helper.getWritableDatabase();
		// insertOrThrow raises an SQLException on failure instead of returning -1, so the id
		// appended below is always a real row id; for example, row 7 inserted into .../tabs_table
		// gives .../tabs_table/7.
		final long result = db.insertOrThrow(table, null, values);
		final Uri itemUri = ContentUris.withAppendedId(uri, result);
		// Observers are notified with the directory URI as passed in, not with the new item URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return itemUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		final String table = getTableNameFromUri(uri);
		final SQLiteDatabase db = helper.getWritableDatabase();
		final int result = db.update(
				table,
				values,
				Utility.addIdToSelection(uri, selection),
				Utility.addIdToSelectionArgs(uri, selectionArgs)
				);
		// The change is announced even when no row matched and the result is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final String table = getTableNameFromUri(uri);
		final SQLiteDatabase db = helper.getWritableDatabase();
		final int result = db.delete(
				table,
				Utility.addIdToSelection(uri, selection),
				Utility.addIdToSelectionArgs(uri, selectionArgs)
				);
		// As in update, the notification is sent whatever the deleted count is, zero included.
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	private String getTableNameFromUri(Uri uri) {
		String table;
		// Both the directory and the item form of a path map to the same table; an item id is
		// handled by the Utility selection helpers in the callers, not here.
		switch (MATCHER.match(uri)) {
		case MATCH_TABS_DIR:
		case MATCH_TABS_ITEM:
			table = TabsTable.TABLE_NAME;
			break;

		case MATCH_APPS_DIR:
		case MATCH_APPS_ITEM:
			table = AppsTable.TABLE_NAME;
			break;

		case MATCH_LINK_DIR:
		case MATCH_LINK_ITEM:
			table = LinkTable.TABLE_NAME;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return table;
	}

	/**
	 * Creates the three tables in one pass the first time the file is opened under schema version
	 * 1.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {

		private static final String FILE_NAME = "drawer_db.sqlite";
		private static final int VERSION = 1;

		public DbOpenHelper(Context context) {
			super(context, FILE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TabsTable.CREATE_TABLE);
			db.execSQL(AppsTable.CREATE_TABLE);
			db.execSQL(LinkTable.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

	/**
	 * Columns, flags and helpers for the tab rows. Flags form a bit field: low bits mark per-tab
	 * state, high bits mark the four built-in tabs.
	 */
	public static class TabsTable implements BaseColumns {

		public static final String TABLE_NAME = "tabs_table";
		private static final String CREATE_TABLE =
				"create table " + TABLE_NAME + " ("
						+ " " + _ID + " integer primary key,"
						+ " " + TabsTable.COLUMN_NAME_ICON + " integer,"
						+ " " + TabsTable.COLUMN_NAME_LABEL + " text,"
						+ " " + TabsTable.COLUMN_NAME_FLAGS + " integer,"
						+ " " + TabsTable.COLUMN_NAME_ORDER + " integer"
						+ " );";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.uistore.fieldsystem.final_launcher.tabs";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.uistore.fieldsystem.final_launcher.tabs";
		
		public static final String COLUMN_NAME_ICON  = "tabs_table_col_icon";
		public static final String COLUMN_NAME_LABEL = "tabs_table_col_label";
		public static final String COLUMN_NAME_FLAGS = "tabs_table_col_flags";
		public static final String COLUMN_NAME_ORDER = "tabs_table_col_order";

		public static final int FLAG_SECRET				= 1 << 1;
		public static final int FLAG_HIDDEN				= 1 << 0;
		public static final int FLAG_ALLAPPS			= 1 << 28;
		public static final int FLAG_HISTORY			= 1 << 29;
		public static final int FLAG_RUNNING			= 1 << 30;
		/**
		 * 1 << 31 is the sign bit, so this flag's value is Integer.MIN_VALUE; every test in this
		 * class uses a nonzero AND, which works for it.
		 */
		public static final int FLAG_ADDTABS			= 1 << 31;

		/**
		 * User tabs start after the three built-in orders 0, 1 and 2, so the first user tab gets
		 * order 3.
		 */
		private static final int PREF_DEF_NEXT_ORDER	= 3;
		private static final String PREF_KEY_NEXT_ORDER	= "pref_key_next_order";

		public static final int ICON_DEFAULT	= -1;

		public static final int ORDER_ALLAPPS	= 0;
		public static final int ORDER_HISTORY	= 1;
		public static final int ORDER_RUNNING	= 2;

		/**
		 * Integer.MAX_VALUE keeps the add-tabs row after every other tab under an ascending sort
		 * by order.
		 */
		public static final int ORDER_ADDTABS	= 0x7fffffff;

		/**
		 * create menu dialog contents.
		 * @param context
		 * @param flags
		 * @return menu contents; only cancel for the all apps tab.
		 */
		public static List<String> getDrawerTabFunctions(Context context, int flags) {
			// The all-apps tab gets only cancel; history, running and add-tabs get show or hide,
			// then cancel; any other tab gets rename, show or hide, remove, then cancel. For flags
			// == FLAG_HIDDEN that is rename, show, remove, cancel.
			List<String> functions = new ArrayList<String>();

			if ((flags & FLAG_ALLAPPS) == 0) {
				boolean builtin = (flags & (FLAG_HISTORY | FLAG_RUNNING | FLAG_ADDTABS)) != 0;
				if (! builtin) {
					functions.add(context.getString(R.string.tab_manager_rename));

					if ((flags & FLAG_HIDDEN) != 0) {
						functions.add(context.getString(R.string.tab_manager_show));
					} else {
						functions.add(context.getString(R.string.tab_manager_hide));
					}

					functions.add(context.getString(R.string.tab_manager_remove));
				} else {
					if ((flags & FLAG_HIDDEN) != 0) {
						functions.add(context.getString(R.string.tab_manager_show));
					} else {
						functions.add(context.getString(R.string.tab_manager_hide));
					}
				}
			}

			functions.add(context.getString(R.string.tab_manager_cancel));

			return functions;
		}

		public static Drawable getDrawerTabIcon(Context context, ThemeManager manager, int icon, int flags) {
			// The fixed theme names apply only to a built-in tab whose icon is still ICON_DEFAULT;
			// when several built-in bits are set, the first in the order all-apps, history,
			// running, add wins.
			boolean builtin = (flags & (FLAG_ALLAPPS | FLAG_HISTORY | FLAG_RUNNING | FLAG_ADDTABS)) != 0;
			if (icon == ICON_DEFAULT && builtin) {
				if ((flags & FLAG_ALLAPPS) != 0) {
					return manager.getDrawable(context, "tab_all");
				} else if ((flags & FLAG_HISTORY) != 0) {
					return manager.getDrawable(context, "tab_recent");
				} else if ((flags & FLAG_RUNNING) != 0) {
					return manager.getDrawable(context, "tab_running");
				} else if ((flags & FLAG_ADDTABS) != 0) {
					return manager.getDrawable(context, "tab_add");
				}
			}

			// Any other tab looks up a numbered name, e.g. icon 5 gives "tab_user05". When the
			// manager returns null for that name, tab_user00 is tried instead, and a null from
			// that is returned as is.
			String name = String.format("tab_user%02d", icon);
			Drawable drawable = manager.getDrawable(context, name);
			if (drawable == null) {
				name = "tab_user00";
				drawable = manager.getDrawable(context, name);
			}
			return drawable;
		}

		public static int insertUserDrawerTab(Context context, String label, int flags) {
			// 0 is returned with nothing inserted and the order counter untouched;
			// convertOldUserDrawerTab reads a result that is not above 0 as no tab created.
			if (label == null || label.isEmpty()) {
				return 0;
			}

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// The next free order comes from default shared preferences, so it persists across
			// runs and is shared by every caller.
			final int order = preferences.getInt(PREF_KEY_NEXT_ORDER, PREF_DEF_NEXT_ORDER);

			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_ICON, 0);
			values.put(COLUMN_NAME_LABEL, label);
			values.put(COLUMN_NAME_FLAGS, flags);
			values.put(COLUMN_NAME_ORDER, order);
			final Uri uri = context
								.getContentResolver()
								.insert(CONTENT_URI, values);
			// The new row id is read back from the last segment of the item URI that the
			// provider's insert returns.
			final int tabId =  Integer.parseInt(uri.getLastPathSegment());

			SharedPreferences.Editor editor = preferences.edit();
			// The counter advances only after the insert has returned, e.g. order 3 is stored and
			// the preference becomes 4; commit writes synchronously before the id is returned.
			editor.putInt(PREF_KEY_NEXT_ORDER, order + 1);
			editor.commit();

			return tabId;
		}

		/**
		 * Copies one old-database tab into the new tables, hidden when its old visibility was 0,
		 * and then copies its app links under the new tab id. It returns false only for a null
		 * dto. An empty name creates no tab, so no links are copied for it.
		 */
		public static boolean convertOldUserDrawerTab(Context context, UserDrawerDto oldTabDto) {
			if (oldTabDto == null) {
				return false;
			}

			final int oldTabId = oldTabDto.getId();

			// The only flag an old tab can carry over is FLAG_HIDDEN; icon is reset to 0 by
			// insertUserDrawerTab.
			int visibility = 0;
			if (oldTabDto.getVisibility() == UserDrawerDto.INVISIBLE) {
				visibility |= FLAG_HIDDEN;
			}
			final int tabId = TabsTable.insertUserDrawerTab(context, oldTabDto.getName(), visibility);
			// Links are looked up in the old database under the old tab id and written under the
			// new id.
			if (tabId > 0) {
				LinkTable.convertLinks(context, oldTabId, tabId);
			}

			return true;
		}

		/**
		 * Inserts the four built-in tabs with ICON_DEFAULT and the fixed orders 0, 1, 2 and
		 * ORDER_ADDTABS. Nothing here checks for existing rows, so each call inserts four more.
		 */
		public static void insertSystemDrawerTabs(Context context) {
			ContentResolver resolver = context.getContentResolver();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			int visibility;

			ContentValues values = new ContentValues();

			values.clear();
			values.put(COLUMN_NAME_ICON,  ICON_DEFAULT);
			values.put(COLUMN_NAME_FLAGS, FLAG_ALLAPPS);
			values.put(COLUMN_NAME_ORDER, ORDER_ALLAPPS);
			values.put(COLUMN_NAME_LABEL, context.getString(R.string.drawer_tab_allapps));
			resolver.insert(CONTENT_URI, values);

			values.clear();
			visibility = FLAG_HISTORY;
			// Hidden state for history and running is carried over from the old preference keys,
			// defaulting to visible when the key is absent; all-apps and add-tabs are always
			// inserted visible.
			if (preferences.getInt(UserDrawerDto.KEY_VISIBILITY_HISTORY, UserDrawerDto.VISIBLE) == UserDrawerDto.INVISIBLE) {
				visibility |= FLAG_HIDDEN;
			}
			values.put(COLUMN_NAME_ICON,  ICON_DEFAULT);
			values.put(COLUMN_NAME_ORDER, ORDER_HISTORY);
			values.put(COLUMN_NAME_FLAGS, visibility);
			values.put(COLUMN_NAME_LABEL, context.getString(R.string.drawer_tab_history));
			resolver.insert(CONTENT_URI, values);

			values.clear();
			visibility = FLAG_RUNNING;
			if (preferences.getInt(UserDrawerDto.KEY_VISIBILITY_RUNNING, UserDrawerDto.VISIBLE) == UserDrawerDto.INVISIBLE) {
				visibility |= FLAG_HIDDEN;
			}
			values.put(COLUMN_NAME_ICON,  ICON_DEFAULT);
			values.put(COLUMN_NAME_ORDER, ORDER_RUNNING);
			values.put(COLUMN_NAME_FLAGS, visibility);
			values.put(COLUMN_NAME_LABEL, context.getString(R.string.drawer_tab_running));
			resolver.insert(CONTENT_URI, values);

			values.clear();
			values.put(COLUMN_NAME_ICON,  ICON_DEFAULT);
			values.put(COLUMN_NAME_FLAGS, FLAG_ADDTABS);
			values.put(COLUMN_NAME_ORDER, ORDER_ADDTABS);
			values.put(COLUMN_NAME_LABEL, context.getString(R.string.drawer_tab_addtabs));
			resolver.insert(CONTENT_URI, values);
		}
		private TabsTable() {
			
		}
	}

	/**
	 * Columns, flags and launcher helpers for the app rows; each row describes one launchable
	 * activity by package and class name.
	 */
	public static class AppsTable implements BaseColumns {

		public static final String TABLE_NAME = "apps_table";
		private static final String CREATE_TABLE =
				"create table " + TABLE_NAME + " ("
						+ " " + _ID + " integer primary key,"
						+ " " + AppsTable.COLUMN_NAME_PKG + " text,"
						+ " " + AppsTable.COLUMN_NAME_CLS + " text,"
						+ " " + AppsTable.COLUMN_NAME_ICON + " text,"
						+ " " + AppsTable.COLUMN_NAME_LABEL + " text,"
						+ " " + AppsTable.COLUMN_NAME_FLAGS + " integer,"
						+ " " + AppsTable.COLUMN_NAME_ORDER + " integer,"
						+ " " + AppsTable.COLUMN_NAME_COUNT + " integer,"
						+ " " + AppsTable.COLUMN_NAME_LAUNCH + " integer,"
						+ " " + AppsTable.COLUMN_NAME_UPDATE + " integer,"
						+ " " + AppsTable.COLUMN_NAME_INSTALL + " integer"
						+ " );";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.uistore.fieldsystem.final_launcher.apps";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.uistore.fieldsystem.final_launcher.apps";
		
		public static final String COLUMN_NAME_PKG 		= "apps_table_col_pkg";
		public static final String COLUMN_NAME_CLS 		= "apps_table_col_cls";
		public static final String COLUMN_NAME_ICON		= "_data";
		public static final String COLUMN_NAME_LABEL	= "apps_table_col_label";
		public static final String COLUMN_NAME_FLAGS	= "apps_table_col_flags";
		public static final String COLUMN_NAME_ORDER	= "apps_table_col_order";
		public static final String COLUMN_NAME_COUNT 	= "apps_table_col_count";
		public static final String COLUMN_NAME_LAUNCH 	= "apps_table_col_launch";
		public static final String COLUMN_NAME_UPDATE 	= "apps_table_col_update";
		public static final String COLUMN_NAME_INSTALL 	= "apps_table_col_install";

		public static final int FLAG_HIDDEN				= 1 << 0;
		public static final int FLAG_SECRET				= 1 << 1;
		public static final int FLAG_SYSTEM				= 1 << 28;
		public static final int FLAG_UPDATED			= 1 << 29;
		public static final int FLAG_FL_THEME			= 1 << 30;
		/**
		 * Like FLAG_ADDTABS, this is the sign bit, so the flag's value is negative.
		 */
		public static final int FLAG_FL_LIVEWALLPAPER	= 1 << 31;
				
		/**
		 * Looks up the app row by id, opens the system app-details settings page for its package,
		 * and returns true; it returns false when the query gives null or no row.
		 */
		public static boolean startAppSetting(Activity activity, int app_id) {
            final Cursor cursor = activity.getContentResolver().query(
					AppsTable.CONTENT_URI,
					null,
					AppsTable._ID + " == " + app_id,
					null,
					null);
            if (cursor == null) {
            	
            	return false;
            }
            
        	// The cursor is closed on this early return as well, so no path leaves it open.
        	if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
        		if (! cursor.isClosed()) {
        			cursor.close();
        		}
        		
        		return false;
        	}
        	
        	// get package name
        	String pkg = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_NAME_PKG)); 
        	
        	// close cursor
        	if (! cursor.isClosed()) {
        		cursor.close();
        	}
			
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", pkg, null);
			intent.setData(uri);

			activity.startActivity(intent);

			return true;
		}
				
		/**
		 * Returns false only when the row cannot be read; a blocked system app still returns true
		 * after showing the toast.
		 */
		public static boolean startAppDeleting(Activity activity, int app_id) {
            final Cursor cursor = activity.getContentResolver().query(
					AppsTable.CONTENT_URI,
					null,
					AppsTable._ID + " == " + app_id,
					null,
					null);
            if (cursor == null) {
            	
            	return false;
            }
            
        	if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
        		if (! cursor.isClosed()) {
        			cursor.close();
        		}
        		
        		return false;
        	}
        	
        	// get package name and flags
        	String pkg = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_NAME_PKG)); 
        	int flags = cursor.getInt(cursor.getColumnIndex(AppsTable.COLUMN_NAME_FLAGS));
        	
        	// close cursor
        	if (! cursor.isClosed()) {
        		cursor.close();
        	}
			
        	// A system app that was never updated gets a toast and no intent; with FLAG_UPDATED
        	// also set, e.g. FLAG_SYSTEM | FLAG_UPDATED, the delete intent is sent like for any
        	// other app.
        	if ((flags & FLAG_SYSTEM) != 0 && (flags & FLAG_UPDATED) == 0) {
        		Toast.makeText(
        				activity,
        				R.string.cannot_delete,
        				Toast.LENGTH_SHORT)
        			.show();
        		return true;
        	}
        	
			final Uri packageUri = Uri.fromParts("package", pkg, null);
			final Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
			activity.startActivity(intent);
			return true;
		}
        
		/**
		 * Builds an explicit launch intent from the stored package and class, records the launch
		 * in the same row, and then starts the activity.
		 */
		public static boolean launchApp(Activity activity, int app_id) {
            final ContentResolver resolver = activity.getContentResolver();
            final Cursor cursor = resolver.query(
					AppsTable.CONTENT_URI,
					null,
					AppsTable._ID + " == " + app_id,
					null,
					null);
            if (cursor == null) {
            	
            	return false;
            }
            
        	if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
        		if (! cursor.isClosed()) {
        			cursor.close();
        		}
        		
        		return false;
        	}
        	
        	// get package/class name
        	String pkg = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_NAME_PKG)); 
        	String cls = cursor.getString(cursor.getColumnIndex(AppsTable.COLUMN_NAME_CLS));
        	
        	// create intent
			final Intent intent = new Intent(Intent.ACTION_MAIN)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.setClassName(pkg, cls);
			
			// The launch count is read before the cursor is closed, e.g. a stored 4 is written
			// back as 5.
			int count = cursor.getInt(cursor.getColumnIndex(AppsTable.COLUMN_NAME_COUNT)) + 1;

        	// close cursor
        	if (! cursor.isClosed()) {
        		cursor.close();
        	}

			// update selected app launch count
			final ContentValues values = new ContentValues();
			values.put(AppsTable.COLUMN_NAME_COUNT, count);
			values.put(AppsTable.COLUMN_NAME_LAUNCH, new Date().getTime());
			// The update goes through the provider, so observers of the apps URI are told about
			// the new count and time; because it runs before startActivity, a start that throws
			// still leaves the count raised.
			resolver.update(
					AppsTable.CONTENT_URI,
					values,
					AppsTable._ID + " == " + app_id,
					null);

			// start activity
			activity.startActivity(intent);
			
			return true;
		}
        
        /**
         * For example, package "com.example.app" gives <filesDir>/AppIcons/com_example_app; a null
         * or empty package gives the bare AppIcons directory.
         */
        public static String getIconDirectory(Context context, String pkgName) {
            String contentRoot = context.getFilesDir().getPath() + "/AppIcons";
            if (pkgName != null && !pkgName.isEmpty()) {
            	contentRoot += "/" + pkgName.replace('.', '_');
            }
			
			return contentRoot;
		}
        
		/**
		 * Fills the row values for the resolved activity and saves its icon as a PNG file.
		 * @return the filled values, null if the info has no activity.
		 */
		public static ContentValues createContentValues(Context context, PackageManager manager, ResolveInfo info, ContentValues values) {
			// Resolve results that carry no activity yield null, and no icon file is written for
			// them.
			final ActivityInfo app = info.activityInfo;
			if (app == null) {
				
				return null;
			}
			
			String pkg = app.packageName;
			String cls = app.name;
			String label = app.loadLabel(manager).toString();

			// save icon
			String iconPath = null;
			Bitmap bmp = Utility.getBitmap(app.loadIcon(manager));
			String directory = getIconDirectory(context, pkg);
			File contentRoot = new File(directory);
			// The icon is saved only when the package directory exists or can be created;
			// otherwise iconPath stays null and the row stores null.
			if (	(contentRoot.exists() || contentRoot.mkdirs())) {
				FileOutputStream out = null;
				String filename = pkg + "_" + cls;
				// Dots become underscores in the file name, e.g. package "a.b" with class
				// "a.b.Main" gives a_b_a_b_Main.png.
				filename = filename.replace('.', '_');
				filename += ".png";
				try {
					out = new FileOutputStream(new File(contentRoot, filename));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// PNG is lossless, so the quality argument 0 does not matter; iconPath is set only
				// when the stream opened and compress reported success.
				if (out != null && bmp.compress(Bitmap.CompressFormat.PNG, 0, out)) {
					iconPath = "file://" + directory + "/" + filename;
				}
				// The stream is closed whether or not compress succeeded, so a failed write leaves
				// no open file.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The platform's system and updated-system bits are copied into this table's own flag
			// bits, which startAppDeleting later reads.
			int flags = 0;
			final ApplicationInfo appInfo = app.applicationInfo;
			if (appInfo != null) {
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					flags |= FLAG_SYSTEM;
				}
				if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					flags |= FLAG_UPDATED;
				}
			}
			final IntentFilter filter = info.filter;
			// When the resolve result carries no intent filter, neither category flag can be set.
			if (filter != null) {
				final String cTheme = context.getString(R.string.category_theme);
				final String cFLiveWallpaper = context.getString(R.string.category_livewallpaper);
				final int count = filter.countCategories();
				for (int i = 0; i < count; ++i) {
					// Each category of the filter is compared with both theme and live-wallpaper
					// strings, so an activity may get both flags.
					if (cTheme.equals(filter.getCategory(i))) {
						flags |= FLAG_FL_THEME;
					}
					if (cFLiveWallpaper.equals(filter.getCategory(i))) {
						flags |= FLAG_FL_LIVEWALLPAPER;
					}
				}
			}

			// update time
	    	long lastUpdate = 0;
	    	long install = 0;
	    	try {
				final PackageInfo packageInfo = manager.getPackageInfo(pkg, 0);
				lastUpdate = packageInfo.lastUpdateTime;
				install = packageInfo.firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {
				// When the package is not found, update and install times stay 0 and the values
				// are still returned.
				e.printStackTrace();
			}

			// A passed-in ContentValues is reused and returned; these ten keys are overwritten and
			// any other keys stay as they were.
			if (values == null) {
				values = new ContentValues();
			}
			values.put(COLUMN_NAME_PKG, pkg);
			values.put(COLUMN_NAME_CLS, cls);
			values.put(COLUMN_NAME_ICON, iconPath);
			values.put(COLUMN_NAME_LABEL, label);
			values.put(COLUMN_NAME_FLAGS, flags);
			// Order, launch count and last launch are reset to 0, so passing these values to an
			// update resets the app's usage history.
			values.put(COLUMN_NAME_ORDER, 0);
			values.put(COLUMN_NAME_COUNT, 0);
			values.put(COLUMN_NAME_LAUNCH, 0L);
			values.put(COLUMN_NAME_UPDATE, lastUpdate);
			values.put(COLUMN_NAME_INSTALL, install);
			return values;
		}
		
		/**
		 * Returns the id of the first row matching the package and class, or 0 when the query
		 * gives null or no row matches.
		 */
		public static int findApp(Context context, String pkg, String cls) {
			final ContentResolver resolver = context.getContentResolver();

			final String select = "( " + AppsTable.COLUMN_NAME_PKG + " == ? )"
									+	" AND "
									+ "( " + AppsTable.COLUMN_NAME_CLS + " == ? )";
			// String.valueOf turns a null name into the text "null", so the query still runs with
			// two non-null arguments.
			final String[] selectArgs = new String[] { String.valueOf(pkg), String.valueOf(cls) };
			final Cursor cursor = resolver.query(CONTENT_URI, null, select, selectArgs, null);
			if (cursor == null) {

				return 0;
			}

			int appId = 0;
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				appId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

				// The cursor is closed in both branches once the id has been read or found absent.
				if (! cursor.isClosed()) {
					cursor.close();
				}
			} else {
				if (! cursor.isClosed()) {
					cursor.close();
				}
			}

			return appId;
		}

		private AppsTable() {
		}
	}

	/**
	 * Each row ties one app id to one tab id, with the link time in milliseconds and an order
	 * column; query joins these rows with the app rows.
	 */
	public static class LinkTable implements BaseColumns {

		public static final String TABLE_NAME = "link_table";
		private static final String CREATE_TABLE =
				"create table " + TABLE_NAME + " ("
						+ " " + _ID + " integer primary key,"
						+ " " + LinkTable.COLUMN_NAME_TAB_ID + " integer,"
						+ " " + LinkTable.COLUMN_NAME_APP_ID + " integer,"
						+ " " + LinkTable.COLUMN_NAME_LINKED + " integer,"
						+ " " + LinkTable.COLUMN_NAME_ORDER + " integer"
						+ " );";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		
		public static final String COLUMN_NAME_TAB_ID 	= "link_table_col_tab_id";
		public static final String COLUMN_NAME_APP_ID 	= "link_table_col_app_id";
		public static final String COLUMN_NAME_LINKED	= "link_table_col_linked";
		public static final String COLUMN_NAME_ORDER 	= "link_table_col_order";
		
		public static void disconnectLink(Context context, int app_id, int tab_id) {
			final ContentResolver resolver = context.getContentResolver();

			final Uri uri = LinkTable.CONTENT_URI;
			// Both ids are written into the selection as literal numbers; every link row for that
			// app and tab pair is deleted, duplicates included.
			final String select = "( " + LinkTable.COLUMN_NAME_APP_ID + " == " + app_id + ")" + " AND "
								+ "(" + LinkTable.COLUMN_NAME_TAB_ID + " == " + tab_id + " )";
			// Deleting through the resolver notifies observers of the link URI.
			resolver.delete(uri, select, null);
		}

		private static int convertLinks(Context context, int old_tab_id, int new_tab_id) {
			// The components come from the old database by the old tab id and are matched by
			// package and class name against current app rows.
			final List<DrawerDb.SimpleComponent> applications = DrawerDb.getInstance().findApps(context, old_tab_id);
			int applicationCount = 0;
			final ContentValues values = new ContentValues();
			final ContentResolver resolver = context.getContentResolver();
			for (DrawerDb.SimpleComponent component : applications) {
				final int applicationId = AppsTable.findApp(context, component.pkgName, component.clsName);

				// Components with no current app row, where findApp returns 0, are skipped and add
				// no link.
				if (applicationId <= 0) {
					continue;
				}

				// One ContentValues is reused across the loop; clearing it first keeps every
				// insert to exactly these three keys, with the order column left unset.
				values.clear();
				values.put(LinkTable.COLUMN_NAME_APP_ID, applicationId);
				values.put(LinkTable.COLUMN_NAME_TAB_ID, new_tab_id);
				values.put(LinkTable.COLUMN_NAME_LINKED, (new Date()).getTime());
				resolver.insert(LinkTable.CONTENT_URI, values);
				applicationCount++;
			}
			// Counts only the links actually inserted, e.g. five old components with two not found
			// give 3; convertOldUserDrawerTab does not use this value.
			return applicationCount;
		}

		private LinkTable() {
		}
	}
	
			
}

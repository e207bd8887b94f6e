/*
 * Keeps the launcher's drawer and home content providers in step with package installs, updates
 * and removals, but only after the pref_key_initialized preference is true. onReceive picks one
 * path by action: a replace refreshes the package's drawer rows; a removal that is not part of a
 * replace deletes home shortcuts, widgets and items, then drawer rows and the icon directory; a
 * fresh add inserts drawer rows. The launcher activities of a package are found with a
 * MAIN/LAUNCHER intent query restricted to that package.
 */
package uistore.fieldsystem.final_launcher;

import android.appwidget.AppWidgetHost;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

/**
 * The broadcast receiver to listen application changes.
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        final boolean initialized = preferences.getBoolean(
                "pref_key_initialized", false);
        // Package events that arrive before initialization are ignored entirely.
        if (initialized) {
            final String action = intent.getAction();
            // Package broadcasts carry a package: URI, whose scheme-specific part is the package
            // name.
            final String pkgName = intent.getData().getSchemeSpecificPart();
            final boolean isReplacing = intent.getBooleanExtra(
                    Intent.EXTRA_REPLACING, false);

            // An update also delivers REMOVED and ADDED with EXTRA_REPLACING set; the isReplacing
            // check skips those, so only REPLACED acts and the home items of an updated package
            // survive.
            if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                updateDrawerPackage(context, pkgName);

            } else if (!isReplacing) {
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    deleteHomePackage(context, pkgName);
                    deleteDrawerPackage(context, pkgName);

                } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    insertDrawerPackage(context, pkgName);
                }
            }
        }
    }

    /**
     * Inserts one drawer row per launcher activity and returns how many were inserted, or 0 when
     * the package has none. A single ContentValues object is cleared and handed back to
     * createContentValues for each activity, and whatever that call returns is what gets inserted.
     */
    private int insertDrawerPackage(Context context, String pkgName) {
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> list = getLauncherResolveInfoList(pm, pkgName);
        if (list != null && list.size() > 0){
            ContentValues values = new ContentValues();
            final ContentResolver resolver = context.getContentResolver();

            for (ResolveInfo info : list) {
                values.clear();
                values = DrawerProvider.AppsTable.createContentValues(context,
                        pm, info, values);
                resolver.insert(DrawerProvider.AppsTable.CONTENT_URI, values);
            }

            return list.size();

        } else {
            return 0;
        }
    }

    /**
     * Refreshes the rows of the activities the package still has under their own ids, which home
     * shortcuts, folders, tab links and history point at; adds rows for new activities and
     * removes those of activities it no longer has.
     */
    private void updateDrawerPackage(Context context, String pkgName) {
        final PackageManager pm = context.getPackageManager();
        final ContentResolver resolver = context.getContentResolver();
        // The package's whole icon directory is removed before any row is rebuilt, so no icon of a
        // removed activity survives the update.
        deleteDir(new File(DrawerProvider.AppsTable.getIconDirectory(context, pkgName)));
        // The delete condition gains one class-differs clause per activity still present, so at
        // the end it matches only this package's rows for activities that are gone. Example:
        // activities A and B give "pkg == ? AND cls != ? AND cls != ?" with args [pkg, A, B]. With
        // no launcher activity left, it matches every row of the package.
        String dropped = "apps_table_col_pkg == ?";
        final List<String> args = new ArrayList<String>();
        args.add(pkgName);
        for (ResolveInfo info : getLauncherResolveInfoList(pm, pkgName)) {
            final ContentValues values = DrawerProvider.AppsTable.createContentValues(context, pm, info, null);
            final int id = DrawerProvider.AppsTable.findApp(context, pkgName, info.activityInfo.name);
            // An id of 0 from findApp is taken to mean there is no row yet for this package and
            // class.
            if (id == 0) {
                resolver.insert(DrawerProvider.AppsTable.CONTENT_URI, values);
            } else {
                // order, launch count and last launch are the user's, not the package's
                values.remove(DrawerProvider.AppsTable.COLUMN_NAME_ORDER);
                values.remove(DrawerProvider.AppsTable.COLUMN_NAME_COUNT);
                values.remove(DrawerProvider.AppsTable.COLUMN_NAME_LAUNCH);
                resolver.update(DrawerProvider.AppsTable.CONTENT_URI, values, "_id == ?", new String[] {
                    String.valueOf(id)
                });
            }
            dropped += " AND apps_table_col_cls != ?";
            args.add(info.activityInfo.name);
        }
        resolver.delete(DrawerProvider.AppsTable.CONTENT_URI, dropped, args.toArray(new String[args.size()]));
    }

    /**
     * Deletes every drawer row of the package and its icon directory, and returns the number of
     * rows deleted.
     */
    private int deleteDrawerPackage(Context context, String pkgName) {
        final ContentResolver resolver = context.getContentResolver();
        int result = resolver.delete(DrawerProvider.AppsTable.CONTENT_URI,
                "apps_table_col_pkg == ?", new String[] {
                    pkgName
                });

        final String dirPath = DrawerProvider.AppsTable.getIconDirectory(
                context, pkgName);
        final File file = new File(dirPath);
        deleteDir(file);

        return result;
    }

    /**
     * Order matters here: shortcut icons and widget ids are read from the shortcut and widget rows
     * before those rows are deleted. Widget ids are released from the AppWidgetHost identified by
     * R.id.app_widget_host. Returns the number of item rows deleted.
     */
    private int deleteHomePackage(Context context, String pkgName) {
        final ContentResolver resolver = context.getContentResolver();
        final String[] where = {
            pkgName
        };

        // delete shortcut icons
        Cursor cursor = resolver.query(HomeProvider.ShortcutTable.CONTENT_URI,
                null, "shortcut_table_col_pkg == ?", where, null);
        if (cursor != null) {
            for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor
                    .moveToNext()) {
                // Each matching shortcut row yields an item id, and the icon stored under that id
                // is deleted.
                final int itemId = cursor.getInt(cursor
                        .getColumnIndex("item_table_col_item_id"));
                HomeProvider.ShortcutTable.deleteShortcutIcon(context, itemId);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // delete app widget ids
        cursor = resolver.query(HomeProvider.AppWidgetTable.CONTENT_URI, null,
                "app_widget_table_col_pkg == ?", where, null);
        final AppWidgetHost host = new AppWidgetHost(context,
                R.id.app_widget_host);
        if (cursor != null) {
            for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor
                    .moveToNext()) {
                final int appWidgetId = cursor
                        .getInt(cursor
                                .getColumnIndex("app_widget_table_col_app_widget_id"));
                host.deleteAppWidgetId(appWidgetId);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // delete shortcuts
        resolver.delete(HomeProvider.ShortcutTable.CONTENT_URI,
                "shortcut_table_col_pkg == ?", where);

        // delete app widgets
        resolver.delete(HomeProvider.AppWidgetTable.CONTENT_URI,
                "app_widget_table_col_pkg == ?", where);

        // delete items
        return resolver.delete(HomeProvider.ItemTable.CONTENT_URI,
                "item_table_col_pkg == ?", where);
    }

    /**
     * Only activities of this package that declare the MAIN action and the LAUNCHER category are
     * matched.
     */
    private List<ResolveInfo> getLauncherResolveInfoList(PackageManager pm,
            String pkgName) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        final List<ResolveInfo> list = pm.queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
        return list;
    }

    /**
     * Depth-first delete: a directory's children are removed before the directory itself, since a
     * non-empty directory cannot be deleted. A null or missing path does nothing.
     */
    private void deleteDir(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                final File[] fileList = file.listFiles();

                for (File f : fileList) {
                    deleteDir(f);
                }

                file.delete();
            }
        }
    }
}

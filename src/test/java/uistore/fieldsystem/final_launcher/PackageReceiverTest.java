/*
 * Sends package broadcasts straight to PackageReceiver and checks that the drawer and home tables
 * follow them. An added package gets a drawer row and an icon file, and a replace refreshes the
 * drawer row while home rows stay. A removal deletes the drawer row, icons, shortcuts, widgets and
 * their item rows, and an update keeps the app's id so that shortcuts, tab links and launch counts
 * still point at it. Events before the first start change nothing.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uistore.fieldsystem.final_launcher.FirstStartTest.rows;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uistore.fieldsystem.final_launcher.drawer.DrawerProvider.AppsTable;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider.LinkTable;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider.TabsTable;
import uistore.fieldsystem.final_launcher.home.HomeProvider.AppWidgetTable;
import uistore.fieldsystem.final_launcher.home.HomeProvider.ItemTable;
import uistore.fieldsystem.final_launcher.home.HomeProvider.ShortcutTable;

/** J18: PackageReceiver keeps the drawer and the home in step with installed packages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackageReceiverTest {

    /**
     * A package that the default apps do not include, so its rows must survive changes to other
     * packages.
     */
    private static final String GAME = "com.example.game";

    /**
     * Sends a package broadcast to the manifest's receiver. It is named, as Robolectric drops the
     * manifest filter's package scheme (robolectric issue 4001) and so matches no package: data.
     */
    private static void send(String action, String pkg, boolean replacing) {
        // The package name goes in the data URI, EXTRA_REPLACING marks a remove or add that is
        // part of an update, and idling lets the receiver's work finish.
        Context context = Device.context();
        context.sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null))
                .setClassName(context, PackageReceiver.class.getName())
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        Device.idle();
    }

    /**
     * Builds an equality clause with the value in single quotes.
     */
    private static String where(String column, String pkg) {
        return column + " == '" + pkg + "'";
    }

    /**
     * Lists the drawer labels stored for the package, in label order, as text such as "[Game]".
     */
    private static String apps(String pkg) {
        return rows(AppsTable.CONTENT_URI, where("apps_table_col_pkg", pkg), null, "apps_table_col_label").toString();
    }

    /**
     * Icon values are file URIs, and this checks whether the file behind one exists.
     */
    private static boolean file(String uri) {
        return new File(Uri.parse(uri).getPath()).exists();
    }

    /** Whether a descriptor of this process still has the file open (Linux /proc). */
    private static boolean open(String uri) throws Exception {
        // Each entry in /proc/self/fd is a link to an open file. Both sides are resolved with
        // getCanonicalPath so that they compare as real paths.
        String path = new File(Uri.parse(uri).getPath()).getCanonicalPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (path.equals(fd.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void drawerAndHomeRowsFollowAddedReplacedAndRemovedPackages() throws Exception {
        Device.installDefaultApps();
        MainActivity main = Device.start();
        Context context = Device.context();

        // The package is installed first and the broadcast is sent afterwards, so the receiver
        // finds it in the package manager.
        Device.installApp(GAME, "Game");
        send(Intent.ACTION_PACKAGE_ADDED, GAME, false);
        String icon = rows(AppsTable.CONTENT_URI, where("apps_table_col_pkg", GAME), null, "_data").get(0);
        assertEquals("[Game]", apps(GAME));
        assertTrue(file(icon));
        // The icon file exists and no descriptor still holds it, so writing the icon closed the
        // file.
        assertFalse(open(icon));

        // the dialer has a dock shortcut from the first start; give it a home widget too
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(Device.DIALER, Device.DIALER + ".Widget");
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(50, info);
        // The widget is placed on the home with parent 1 at cell 0,0.
        assertTrue(AppWidgetTable.insertAppWidgetItem(context, false, 50, ItemTable.PARENT_TYPE_HOME, 1, 0, 0));
        String shortcutIcon = rows(ShortcutTable.CONTENT_URI, where("shortcut_table_col_pkg", Device.DIALER), null,
                "_data").get(0);
        assertTrue(file(shortcutIcon));

        // an update refreshes the drawer row; home rows stay
        Device.installApp(Device.DIALER, "Phone 2");
        // A remove and an add flagged as replacing leave the old label, because the drawer row is
        // refreshed only on REPLACED.
        send(Intent.ACTION_PACKAGE_REMOVED, Device.DIALER, true);
        send(Intent.ACTION_PACKAGE_ADDED, Device.DIALER, true);
        assertEquals("[Phone]", apps(Device.DIALER));
        send(Intent.ACTION_PACKAGE_REPLACED, Device.DIALER, false);
        assertEquals("[Phone 2]", apps(Device.DIALER));
        // The dialer has two item rows, the dock shortcut and the widget.
        assertEquals(2, rows(ItemTable.CONTENT_URI, where("item_table_col_pkg", Device.DIALER), null, "_id").size());

        // removal takes the drawer row, its icons, the dock shortcut, the widget and their item rows
        Device.packages().removePackage(Device.DIALER);
        send(Intent.ACTION_PACKAGE_REMOVED, Device.DIALER, false);
        assertEquals("[]", apps(Device.DIALER));
        assertFalse(new File(AppsTable.getIconDirectory(context, Device.DIALER)).exists());
        assertFalse(file(shortcutIcon));
        assertEquals(0, rows(ShortcutTable.CONTENT_URI, where("shortcut_table_col_pkg", Device.DIALER), null,
                "_data").size());
        assertEquals(0, rows(AppWidgetTable.CONTENT_URI, null, null, "_id").size());
        assertEquals(0, rows(ItemTable.CONTENT_URI, where("item_table_col_pkg", Device.DIALER), null, "_id").size());
        // The dock's first page is left with the three other apps' labels.
        assertEquals(Arrays.asList("Store", "Customize", "Browser"), Device.pages(main, R.id.dock_screen).get(0));
        assertEquals("[Game]", apps(GAME));
    }

    @Test
    public void anUpdateKeepsTheAppIdThatShortcutsTabLinksAndHistoryUse() throws Exception {
        Device.installDefaultApps();
        // An extra activity "Old" is added to the camera before the first start, so the drawer
        // starts out with it.
        ApplicationInfo camera = Device.context().getPackageManager().getApplicationInfo(Device.CAMERA, 0);
        ComponentName old = Device.addActivity(camera, Device.CAMERA + ".Old", "Old");
        MainActivity main = Device.start();
        // Add, then Shortcut, Apps and Camera, puts a camera shortcut on the home through the
        // menu's dialogs.
        Device.menu(main, R.id.option_add);
        Device.pickRow(main, R.string.tag_dlg_adding, "Shortcut");
        Device.pickRow(main, R.string.tag_dlg_shortcut, "Apps");
        Device.pickRow(main, R.string.tag_dlg_all_apps, "Camera");
        ContentValues link = new ContentValues();
        // A user tab "Work" gets a link to the camera's app id, which findApp looks up by package
        // and activity.
        link.put("link_table_col_tab_id", TabsTable.insertUserDrawerTab(main, "Work", 0));
        link.put("link_table_col_app_id", AppsTable.findApp(main, Device.CAMERA, Device.CAMERA + ".Main"));
        main.getContentResolver().insert(LinkTable.CONTENT_URI, link);
        // This launch counts once, so the count of 2 after the update shows that the renamed row
        // kept the same id and count.
        Device.touch(Device.item(main, R.id.home_screen, "Camera"), 10, 10, false);
        shadowOf(main).getNextStartedActivity();

        // the update renames the app, drops one activity and adds another
        Device.installApp(Device.CAMERA, "Camera 2");
        // The update drops the Old activity and adds Video, so the receiver must delete one row
        // and insert another.
        Device.packages().removeActivity(old);
        Device.addActivity(camera, Device.CAMERA + ".Video", "Video");
        send(Intent.ACTION_PACKAGE_REPLACED, Device.CAMERA, false);
        // The drawer now lists the renamed main activity and Video, and Old is gone.
        assertEquals("[Camera 2, Video]", apps(Device.CAMERA));

        Device.touch(Device.item(main, R.id.home_screen, "Camera"), 10, 10, false);
        assertEquals(Device.CAMERA + ".Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[2]", rows(AppsTable.CONTENT_URI, where("apps_table_col_label", "Camera 2"), null,
                "apps_table_col_count").toString());
        // The tab link, joined to its app row, still resolves to the camera package.
        assertEquals("[" + Device.CAMERA + "]", rows(LinkTable.CONTENT_URI, null, "link_table._id", "apps_table_col_pkg").toString());
    }

    @Test
    public void packageEventsBeforeTheFirstStartAreIgnored() {
        Device.installApp(GAME, "Game");
        send(Intent.ACTION_PACKAGE_ADDED, GAME, false);
        send(Intent.ACTION_PACKAGE_REPLACED, GAME, false);
        assertEquals("[]", apps(GAME));
        assertFalse(new File(AppsTable.getIconDirectory(Device.context(), GAME)).exists());
    }
}

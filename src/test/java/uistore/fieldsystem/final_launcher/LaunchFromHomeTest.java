/*
 * Checks what tapping home shortcuts starts. The camera's drawer row is turned into a shortcut row
 * and a home item the way the Apps list does it. A second shortcut stores an explicit VIEW intent
 * in intent-URI form. Tapping the camera shortcut must start its main activity and update the
 * launch count and time in AppsTable, and tapping the second must start the stored intent.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchFromHomeTest {

    @Test
    public void tappingAShortcutStartsItsAppAndCountsTheLaunch() {
        Device.installDefaultApps();
        MainActivity main = Device.start();
        ContentResolver resolver = main.getContentResolver();
        // The drawer row supplies the _id, used later to read the launch count, and the icon path
        // in _data, which the second shortcut reuses.
        Cursor app = resolver.query(DrawerProvider.AppsTable.CONTENT_URI, null,
                "apps_table_col_pkg == ?", new String[] {Device.CAMERA}, null);
        app.moveToFirst();
        int appId = app.getInt(app.getColumnIndex("_id"));
        String icon = app.getString(app.getColumnIndex("_data"));
        // an app's shortcut, as the Apps list adds it, and another app's shortcut with its intent
        Uri uri = resolver.insert(HomeProvider.ShortcutTable.CONTENT_URI, HomeProvider.ShortcutTable.createContentValues(app));
        // A home item on parent 4 at cell 0,0 points at the camera shortcut by its new URI.
        resolver.insert(HomeProvider.ItemTable.CONTENT_URI, HomeProvider.ItemTable.createContentValues(app, 0, 4, 0, 0, uri));
        app.close();
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
        // The intent is stored with toUri(URI_INTENT_SCHEME) so that its action and data can be
        // parsed back on launch.
        uri = resolver.insert(HomeProvider.ShortcutTable.CONTENT_URI, HomeProvider.ShortcutTable
                .createContentValues(0, null, "Site", site.toUri(Intent.URI_INTENT_SCHEME), icon));
        // This item refers to the shortcut_table row by the id taken from the insert URI and sits
        // at cell 1,0 as a 1x1 item.
        resolver.insert(HomeProvider.ItemTable.CONTENT_URI, HomeProvider.ItemTable.createContentValues(null,
                "shortcut_table", Integer.parseInt(uri.getLastPathSegment()), 0, 4, 1, 0, 1, 1, 0, -1));
        // Idling lets home load the inserted rows before the items are looked up by label.
        Device.idle();

        // The time taken before the tap is a lower bound for the launch time that the tap stores.
        long before = System.currentTimeMillis();
        Device.touch(Device.item(main, R.id.home_screen, "Camera"), 10, 10, false);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(Device.CAMERA + ".Main", started.getComponent().getClassName());
        Cursor c = resolver.query(DrawerProvider.AppsTable.CONTENT_URI, null, "_id == " + appId, null, null);
        c.moveToFirst();
        // One tap after a fresh install makes the count exactly 1.
        assertEquals(1, c.getInt(c.getColumnIndex("apps_table_col_count")));
        assertTrue(c.getLong(c.getColumnIndex("apps_table_col_launch")) >= before);
        c.close();

        Device.touch(Device.item(main, R.id.home_screen, "Site"), 10, 10, false);
        started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(site.getData(), started.getData());
    }
}

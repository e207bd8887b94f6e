/*
 * Drives the launcher's settings end to end and checks that stored choices reach the running home
 * screen. The first test plants a Notes shortcut in the home item table, opens the settings screen
 * from the options menu, and changes seven settings in PreferencesActivity while the main activity
 * is stopped. It then restarts the main activity and reads the results back from its views: page
 * count, item width, icon size, dock placement, window flags and drawer grid. The second test
 * builds PreferencesActivity alone and checks that each listed key has a preference and that the
 * drawer group ends in an entry for TabsManagerActivity.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import uistore.fieldsystem.final_launcher.activities.TabsManagerActivity;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;
import uistore.fieldsystem.final_launcher.home.HomeProvider;
import uistore.fieldsystem.final_launcher.prefs.PreferencesActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest {

    @Test
    public void changesMadeFromTheMenuReachHomeAndDock() {
        Device.installDefaultApps();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Device.idle();
        // a shortcut in the fifth column, which the default four-column grid places off the page
        Cursor app = main.getContentResolver().query(DrawerProvider.AppsTable.CONTENT_URI, null,
                "apps_table_col_pkg = ?", new String[] {Device.NOTES}, null);
        // The query filters on the package column, so the first row is the Notes app row that the
        // shortcut is built from.
        app.moveToFirst();
        // The cursor is closed only after its values have been copied into the ContentValues.
        ContentValues values = HomeProvider.ShortcutTable.createContentValues(app);
        app.close();
        // The insert returns the new shortcut's URI; its last path segment is parsed as the row id
        // that the item row refers to.
        Uri uri = main.getContentResolver().insert(HomeProvider.ShortcutTable.CONTENT_URI, values);
        // Places that shortcut on the current home screen, so after the column count becomes 5 the
        // test can find it as Notes and measure it.
        main.getContentResolver().insert(HomeProvider.ItemTable.CONTENT_URI, HomeProvider.ItemTable.createContentValues(
                Device.NOTES, "shortcut_table", Integer.parseInt(uri.getLastPathSegment()), 0,
                main.getCurrentHomeScreen(), 4, 0, 1, 1, 0, -1));

        // Robolectric records the started intent instead of running it, so the settings activity
        // is built by hand below from that intent.
        Device.menu(main, R.id.option_preference);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());

        // The main activity is paused and stopped before the settings screen comes up, so the
        // later restart and resume mirror a return from it.
        controller.pause().stop();
        ActivityController<PreferencesActivity> prefsController =
                Robolectric.buildActivity(PreferencesActivity.class, started).setup();
        PreferencesActivity prefs = prefsController.get();
        // ListPreference.setValue persists its string value to the shared preferences, which is
        // why the counts are given as "3" and "5".
        list(prefs, R.string.pref_key_home_screens).setValue("3");
        list(prefs, R.string.pref_key_home_cols).setValue("5");
        // Values that are not plain numbers are read from the app's own string resources so they
        // match the entries the preferences use.
        list(prefs, R.string.pref_key_home_icon_size).setValue(prefs.getString(R.string.pref_icon_size_l));
        list(prefs, R.string.pref_key_dock_pos).setValue(prefs.getString(R.string.pref_dock_pos_left));
        ((CheckBoxPreference) prefs.findPreference(prefs.getString(R.string.pref_key_home_statusBar_disp))).setChecked(false);
        list(prefs, R.string.pref_key_drawer_cols).setValue("3");
        list(prefs, R.string.pref_key_theme_drawer_bg).setValue(prefs.getString(R.string.pref_drawer_bg_fill));
        prefsController.pause().stop().destroy();

        // Everything asserted below depends on the launcher picking up the changed settings during
        // this restart and resume.
        controller.restart().resume();
        Device.idle();
        // Three pages follow from the screens value of "3".
        assertEquals(3, Device.pages(main, R.id.home_screen).size());
        View item = Device.item(main, R.id.home_screen, "Notes");
        // With five columns each item is the home screen width divided by 5 in integer division; a
        // 480 px wide screen, for example, gives 96 px.
        assertEquals(main.findViewById(R.id.home_screen).getWidth() / 5, item.getLayoutParams().width);
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.icon_size_l),
                item.findViewById(R.id.icon_frame).getLayoutParams().width);
        RelativeLayout.LayoutParams dock = (RelativeLayout.LayoutParams) main.findViewById(R.id.main_dock).getLayoutParams();
        // A left dock shows up as the ALIGN_PARENT_LEFT rule on the dock's RelativeLayout params,
        // where RelativeLayout.TRUE is -1.
        assertEquals(RelativeLayout.TRUE, dock.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        // Unchecking the status bar option must leave FLAG_FULLSCREEN set on the window.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        main.findViewById(R.id.dock_drawer).performClick();
        Device.idle();
        assertEquals(3, ((GridView) main.findViewById(R.id.drawer_grid)).getNumColumns());
        // An alpha of 0xff is fully opaque, which the fill background choice must produce.
        assertEquals(0xff, ((ColorDrawable) main.findViewById(R.id.drawer_bg).getBackground()).getAlpha());
    }

    @Test
    public void screenHoldsEveryKeyAndOpensTheTabsManager() {
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        int[] keys = {R.string.pref_key_home_screens, R.string.pref_key_home_cols, R.string.pref_key_home_rows,
                R.string.pref_key_home_icon_size, R.string.pref_key_home_statusBar_disp, R.string.pref_key_home_newInfo_disp,
                R.string.pref_key_home_swipe_up, R.string.pref_key_home_swipe_down, R.string.pref_key_dock_disp,
                R.string.pref_key_dock_pos, R.string.pref_key_drawer_cols, R.string.pref_key_drawer_rows,
                R.string.pref_key_drawer_icon_size, R.string.pref_key_theme_drawer_bg, R.string.pref_key_drawer_theme_icon_disp};
        // The key string doubles as the failure message, so a missing preference names itself.
        for (int key : keys) {
            assertNotNull(prefs.getString(key), prefs.findPreference(prefs.getString(key)));
        }
        // Index 2 takes the third top-level entry as the drawer group; reordering the screen's
        // entries breaks this lookup.
        PreferenceGroup drawer = (PreferenceGroup) prefs.getPreferenceScreen().getPreference(2);
        Intent intent = drawer.getPreference(drawer.getPreferenceCount() - 1).getIntent();
        assertEquals(TabsManagerActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Returns null when no preference has the key, and throws ClassCastException when the
     * preference found is not a ListPreference.
     */
    private static ListPreference list(PreferencesActivity prefs, int key) {
        return (ListPreference) prefs.findPreference(prefs.getString(key));
    }
}

/*
 * Drives the launcher's menu with key events. MENU opens and toggles it, BACK closes it, each
 * item's button must carry its label, and tapping an item must close the menu and either start an
 * activity or show a dialog fragment found by tag. Over the open drawer the MENU key opens
 * nothing. The main field holds the activity that the helpers act on.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.teltetia.targetList.GetListPage;
import uistore.fieldsystem.final_launcher.prefs.PreferencesActivity;

/** J9: the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    private MainActivity main;

    /**
     * isShown is true only when menu_root and all of its ancestors are visible, so this is the
     * menu's open state as the user sees it.
     */
    private boolean isOpen() {
        return main.findViewById(R.id.menu_root).isShown();
    }

    /** Opens the menu with the MENU key and taps the item; returns what it started. */
    private Intent choose(int item, String label) {
        Device.key(main, KeyEvent.KEYCODE_MENU);
        assertTrue(isOpen());
        Button button = (Button) main.findViewById(item);
        assertEquals(label, button.getText().toString());
        Device.tap(main, button);
        assertFalse(isOpen());
        // getNextStartedActivity takes the intent off the queue, so each call sees only what its
        // own tap started, or null when the tap only showed a dialog.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The dialog is found by the tag string resource, then removed and settled so that the next
     * menu opens over no dialog.
     */
    private void assertDialog(int tag) {
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(main.getString(tag));
        assertNotNull(dialog);
        main.getSupportFragmentManager().beginTransaction().remove(dialog).commit();
        Device.idle();
    }

    @Test
    public void menuKeyOpensTheMenuWhoseItemsStartTheirScreens() {
        Device.installDefaultApps();
        main = Device.start();
        assertFalse(isOpen());

        // Add and Wallpaper start no activity, so their result is null and the dialog each one
        // showed is checked instead.
        assertNull(choose(R.id.option_add, "Add"));
        assertDialog(R.string.tag_dlg_adding);
        assertNull(choose(R.id.option_wallpaper, "Wallpaper"));
        assertDialog(R.string.tag_dlg_wallpaper);
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, choose(R.id.option_search, "Search").getAction());
        assertEquals(new ComponentName(main, GetListPage.class), choose(R.id.option_customize, "Customize").getComponent());
        assertEquals(Settings.ACTION_SETTINGS, choose(R.id.option_setting, "Settings").getAction());
        assertEquals(new ComponentName(main, PreferencesActivity.class),
                choose(R.id.option_preference, "Preferences").getComponent());

        // BACK closes an open menu as well as MENU does.
        Device.key(main, KeyEvent.KEYCODE_MENU);
        assertTrue(isOpen());
        Device.key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(isOpen());
    }

    @Test
    public void menuKeyTogglesTheMenuAndOpensNothingOverTheDrawer() {
        Device.installDefaultApps();
        main = Device.start();
        Device.key(main, KeyEvent.KEYCODE_MENU);
        assertTrue(isOpen());
        Device.key(main, KeyEvent.KEYCODE_MENU);
        assertFalse(isOpen());

        // With the drawer opened, MENU is checked to leave the menu closed.
        Device.tap(main, main.findViewById(R.id.dock_drawer));
        assertTrue(main.isDrawerOpened());
        Device.key(main, KeyEvent.KEYCODE_MENU);
        assertFalse(isOpen());
    }
}

package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uistore.fieldsystem.final_launcher.activities.WallpaperViewerActivity;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

/**
 * Native graphics mode gives real bitmap drawing and encoding for the icon bitmaps these tests
 * create.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddToHomeTest {

    /** Where the item whose row in its table has this value stands: "screen/col,row colsxrows". */
    private static String row(Uri table, String column, Object value) {
        // The value goes in as a string selection argument, so labels and widget ids both work;
        // only the first matching row is read, and no match gives null.
        Cursor c = Device.context().getContentResolver().query(table, null, column + " == ?", new String[] {"" + value}, null);
        // The row carries the item table's place columns; a shortcut on parent 4 at column 2, row
        // 1 spanning one cell reads "4/2,1 1x1".
        String at = c.moveToFirst() ? c.getInt(c.getColumnIndex("item_table_col_parent")) + "/"
                + c.getInt(c.getColumnIndex("item_table_col_col")) + "," + c.getInt(c.getColumnIndex("item_table_col_row")) + " "
                + c.getInt(c.getColumnIndex("item_table_col_cols")) + "x" + c.getInt(c.getColumnIndex("item_table_col_rows")) : null;
        c.close();
        return at;
    }

    private static String shortcut(String label) {
        return row(HomeProvider.ShortcutTable.CONTENT_URI, "shortcut_table_col_label", label);
    }

    /**
     * The pager's current child is the page on screen, where cells are pressed and widgets looked
     * for.
     */
    private static View page(MainActivity main) {
        PagerLayout pager = (PagerLayout) main.findViewById(R.id.home_screen);
        return pager.getChildAt(pager.getCurrentChild());
    }

    private static void longPressCell(MainActivity main, int col, int row) {
        View page = page(main);
        // A cell is a quarter of the page each way and 0.5 aims at its centre: column 2 on a
        // 400-pixel page is x = 100 * 2.5 = 250; true holds the touch long enough to count as a
        // long press.
        Device.touch(page, page.getWidth() / 4 * (col + 0.5f), page.getHeight() / 4 * (row + 0.5f), true);
    }

    private static void nameFolder(MainActivity main, String name) {
        // The folder dialog is a DialogFragment found by its tag string; its first forward
        // focusable view is taken as the name field.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.tag_dlg_folder))).getDialog();
        ((EditText) dialog.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD).get(0)).setText(name);
        // Pressing OK and then idling lets the launcher store the folder and reload the page
        // before the caller checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    @Test
    public void longPressOnAnEmptyCellAddsAnAppShortcutAndAFolderThere() {
        Device.installDefaultApps();
        MainActivity main = Device.start();
        View page = page(main);
        // Size of one cell of the 4x4 grid in pixels, for checking the view margins below.
        int w = page.getWidth() / 4, h = page.getHeight() / 4;

        // Column 2, row 1 of the page shown, which the stored place below confirms is screen 4.
        longPressCell(main, 2, 1);
        Device.pickRow(main, R.string.tag_dlg_adding, "Shortcut");
        Device.pickRow(main, R.string.tag_dlg_shortcut, "Apps");
        Device.pickRow(main, R.string.tag_dlg_all_apps, "Camera");
        assertEquals("4/2,1 1x1", shortcut("Camera"));
        View camera = Device.item(main, R.id.home_screen, "Camera");
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) camera.getLayoutParams();
        // Margins put the view at its cell's top left: column 2 is two cell widths in, row 1 one
        // cell height down.
        assertEquals(2 * w, at.leftMargin);
        assertEquals(h, at.topMargin);
        assertTrue(camera.isShown());

        // an empty name makes no folder; a name makes one at the pressed cell
        longPressCell(main, 1, 3);
        Device.pickRow(main, R.string.tag_dlg_adding, "Folder");
        nameFolder(main, "");
        // The pager's third child still lists only Camera, so the blank name added nothing.
        assertEquals(Arrays.asList("Camera"), Device.pages(main, R.id.home_screen).get(2));
        longPressCell(main, 1, 3);
        Device.pickRow(main, R.string.tag_dlg_adding, "Folder");
        nameFolder(main, "Games");
        // The folder row is found by its label and sits on the pressed cell of screen 4.
        assertEquals("4/1,3 1x1", row(HomeProvider.FolderTable.CONTENT_URI, "folder_table_col_label", "Games"));
        assertTrue(Device.item(main, R.id.home_screen, "Games").isShown());
    }

    @Test
    public void menuAddTakesAnotherAppsShortcutWithItsIconResourceOrBitmap() throws Exception {
        Device.installDefaultApps();
        // Contacts answers CREATE_SHORTCUT, so it appears as a row of the shortcut dialog; its
        // label is then given markup, and the row still has to read plain Contacts.
        ComponentName contacts = Device.installApp("com.example.contacts", "Contacts",
                Device.filter(Intent.ACTION_CREATE_SHORTCUT, null));
        Device.styleLabel(contacts);
        MainActivity main = Device.start();
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));

        // Two rounds down the same path, one per icon form; each new shortcut takes the next free
        // cell.
        for (String name : new String[] {"Site", "Note"}) {
            Device.menu(main, R.id.option_add);
            Device.pickRow(main, R.string.tag_dlg_adding, "Shortcut");
            Device.pickRow(main, R.string.tag_dlg_shortcut, "Contacts");
            // The launcher asked Contacts for a shortcut by component; the test answers in its
            // place.
            Intent asked = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.getAction());
            assertEquals(contacts, asked.getComponent());
            Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            if (name.equals("Site")) {
                // an icon resource that is not a bitmap (a state list)
                Intent.ShortcutIconResource icon = new Intent.ShortcutIconResource();
                icon.packageName = contacts.getPackageName();
                icon.resourceName = "android:drawable/btn_default";
                result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            } else {
                // An 8x8 bitmap carried in the result itself, the other icon form.
                result.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            }
            // Delivers the result as if Contacts had returned it; idling lets the launcher save
            // the shortcut and its icon.
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
            Device.idle();
        }
        // Free cells of screen 4 are taken in row order: 0,0 for the first, 1,0 for the second.
        assertEquals("4/0,0 1x1", shortcut("Site"));
        assertEquals("4/1,0 1x1", shortcut("Note"));
        Cursor c = main.getContentResolver().query(HomeProvider.ShortcutTable.CONTENT_URI, null,
                "shortcut_table_col_label == ?", new String[] {"Site"}, null);
        c.moveToFirst();
        // The target is stored as its intent-scheme URI string.
        assertEquals(target.toUri(Intent.URI_INTENT_SCHEME), c.getString(c.getColumnIndex("shortcut_table_col_intent")));
        // The _data column holds a URI of the saved icon file, which must not be empty even though
        // this icon came from a resource.
        assertTrue(new File(Uri.parse(c.getString(c.getColumnIndex("_data"))).getPath()).length() > 0);
        c.close();
        assertTrue(Device.item(main, R.id.home_screen, "Site").isShown());
        assertTrue(Device.item(main, R.id.home_screen, "Note").isShown());
    }

    @Test
    public void aFullPageTakesNoShortcutOrFolder() {
        Device.installDefaultApps();
        MainActivity main = Device.start();
        // one 4x4 item fills the page shown (screen 4)
        main.getContentResolver().insert(HomeProvider.ItemTable.CONTENT_URI, HomeProvider.ItemTable
                .createContentValues(null, "folder_table", 99, 0, 4, 0, 0, 4, 4, 0, -1));

        // With no free cell, the app shortcut path shows the no-space toast and stores no row.
        Device.menu(main, R.id.option_add);
        Device.pickRow(main, R.string.tag_dlg_adding, "Shortcut");
        Device.pickRow(main, R.string.tag_dlg_shortcut, "Apps");
        Device.pickRow(main, R.string.tag_dlg_all_apps, "Camera");
        assertEquals(main.getString(R.string.home_no_space), ShadowToast.getTextOfLatestToast());
        assertNull(shortcut("Camera"));

        // Clears the toast so the folder check sees only its own.
        ShadowToast.reset();
        Device.menu(main, R.id.option_add);
        Device.pickRow(main, R.string.tag_dlg_adding, "Folder");
        nameFolder(main, "Games");
        assertEquals(main.getString(R.string.home_no_space), ShadowToast.getTextOfLatestToast());
        assertNull(row(HomeProvider.FolderTable.CONTENT_URI, "folder_table_col_label", "Games"));
    }

    @Test
    public void widgetIsPickedConfiguredAndPlacedBySizeOrReleasedOnCancel() throws Exception {
        Device.installDefaultApps();
        MainActivity main = Device.start();
        // Provider info the launcher reads for the bound id; with configure set, placing waits on
        // the configure activity.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(Device.NOTES, Device.NOTES + ".Widget");
        info.configure = new ComponentName(Device.NOTES, Device.NOTES + ".Configure");
        info.minWidth = 146; // 2 cells: (146 dp + 42) / 74
        info.minHeight = 40; // 1 cell
        // Ids the launcher hands back to the host, in the order it does so.
        final List<Integer> released = new ArrayList<Integer>();
        // AppWidgetHost reaches this hidden system service through a static field; the proxy put
        // there answers every call with null and records the id passed as the second argument of
        // deleteAppWidgetId.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", Proxy.newProxyInstance(
                service.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
                    if (method.getName().equals("deleteAppWidgetId")) {
                        released.add((Integer) args[1]);
                    }
                    return null;
                }));
        try {
            // Four rounds: 7 configured and placed, 8 configuration cancelled, 9 picker cancelled,
            // 10 placed without configuring.
            for (int id = 7; id <= 10; id++) {
                // The shadow host hands out this id at the next allocation, so each round's id is
                // known in advance.
                shadowOf(main.getAppWidgetHost()).setAppWidgetIdToAllocate(id);
                Device.menu(main, R.id.option_add);
                Device.pickRow(main, R.string.tag_dlg_adding, "Widget");
                Intent pick = shadowOf(main).getNextStartedActivity();
                assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
                assertEquals(id, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
                Intent picked = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                if (id == 9) { // the picker is cancelled
                    // No provider is bound for this id; the round ends with the pick cancelled.
                    shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, picked);
                    continue;
                }
                if (id == 10) { // a provider with no configure activity is placed at once
                    info.configure = null;
                }
                // Binds the info to the id so the launcher finds a provider for it when the pick
                // returns.
                shadowOf(AppWidgetManager.getInstance(main)).addBoundWidget(id, info);
                shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
                if (id == 10) {
                    Device.idle();
                    continue;
                }
                Intent configure = shadowOf(main).getNextStartedActivity();
                assertEquals(info.configure, configure.getComponent());
                assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
                // the first is configured, the second's configuration is cancelled
                shadowOf(main).receiveResult(configure, id == 7 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
                Device.idle();
            }
        } finally {
            // Clears the proxy so it does not stay in the static field after this test.
            ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", null);
        }
        // Ids 8 and 9 were released, in that order: the cancelled configuration and the cancelled
        // pick; 7 and 10 were kept.
        assertEquals(Arrays.asList(8, 9), released);
        String id = "app_widget_table_col_app_widget_id";
        assertEquals("4/0,0 2x1", row(HomeProvider.AppWidgetTable.CONTENT_URI, id, 7));
        // The 146 dp minimum width makes each widget two cells, so id 10 takes columns 2 and 3
        // after id 7's columns 0 and 1.
        assertEquals("4/2,0 2x1", row(HomeProvider.AppWidgetTable.CONTENT_URI, id, 10));
        assertNull(row(HomeProvider.AppWidgetTable.CONTENT_URI, id, 8));
        View page = page(main);
        ViewGroup widgets = (ViewGroup) page.findViewById(R.id.home_screen_app_widget);
        // Two widget views on the page, for ids 7 and 10.
        assertEquals(2, widgets.getChildCount());
        // Child 0 sits two cells in, where id 10 was stored, and spans two cell widths.
        FrameLayout.LayoutParams second = (FrameLayout.LayoutParams) widgets.getChildAt(0).getLayoutParams();
        assertEquals(page.getWidth() / 4 * 2, second.width);
        assertEquals(page.getWidth() / 4 * 2, second.leftMargin);
    }

    @Test
    public void wallpaperPickersLiveWallpaperChooserAndViewModeStartTheirScreens() throws Exception {
        Device.installDefaultApps();
        // Gallery answers SET_WALLPAPER and is listed by its styled label in the wallpaper dialog.
        ComponentName gallery = Device.installApp("com.example.gallery", "Gallery",
                Device.filter(Intent.ACTION_SET_WALLPAPER, null));
        Device.styleLabel(gallery);
        MainActivity main = Device.start();

        Device.menu(main, R.id.option_add);
        Device.pickRow(main, R.string.tag_dlg_adding, "Wallpaper");
        Device.pickRow(main, R.string.tag_dlg_wallpaper, "Gallery");
        // The chosen picker is started directly, by action and component.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
        assertEquals(gallery, started.getComponent());

        Device.menu(main, R.id.option_add);
        Device.pickRow(main, R.string.tag_dlg_adding, "Live wallpaper");
        // Live wallpaper starts the chooser by its action string.
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", shadowOf(main).getNextStartedActivity().getAction());

        Device.menu(main, R.id.option_add);
        Device.pickRow(main, R.string.tag_dlg_adding, "View mode");
        // View mode opens the launcher's own wallpaper viewer activity.
        assertEquals(WallpaperViewerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

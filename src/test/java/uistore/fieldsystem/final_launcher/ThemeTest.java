/*
 * Covers browsing and applying themes: the Customize entry points, the download page and its
 * fallback to the installed list, the installed theme and live wallpaper tabs, the details screen
 * that sets a theme, and the name lookup in ThemeManager. Test themes are installed through
 * Device, and results are read back as pixels: color samples one pixel of a bitmap drawable, and
 * wallpaper reads the bitmap that the shadowed WallpaperManager stored. The DeviceWallpaperManager
 * shadow, registered through @Config, copies each bitmap before storing it. ThemeManager is
 * reached through getInstance, and the package and prefix it stores are what the home screen shows
 * after a leave and return.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.teltetia.targetList.CheckThemeDetails;
import jp.co.teltetia.targetList.ConstsTargetList;
import jp.co.teltetia.targetList.GetListPage;
import jp.co.teltetia.targetList.InstalledListPage;
import jp.co.teltetia.targetList.InstalledThemeList;
import jp.co.teltetia.targetList.InstalledWallpaperList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ThemeTest.DeviceWallpaperManager.class)
public class ThemeTest {

    /** A device's WallpaperManager reads the pixels it is handed (it saves them); this keeps a copy. */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        @Override
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean backup, int which) {
            // bitmap.copy with isMutable false gives a separate immutable bitmap, so later changes
            // to the caller's bitmap do not reach the stored wallpaper.
            return super.setBitmap(bitmap.copy(bitmap.getConfig(), false), crop, backup, which);
        }
    }

    /**
     * Samples the middle column of the third row; for a 100-wide bitmap that is pixel (50, 2).
     * Throws ClassCastException unless the drawable is a BitmapDrawable.
     */
    static int color(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, 2);
    }

    static Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(Device.context())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /**
     * Each row view is built fresh from the adapter with no view to reuse, so labels come back in
     * adapter order.
     */
    static List<String> labels(ListView rows) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            labels.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.colText)).getText().toString());
        }
        return labels;
    }

    static Drawable thumbnail(ListView rows, int position) {
        return ((ImageView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.colImage)).getDrawable();
    }

    /**
     * Reads the intent behind the tab with this tag without switching to it.
     */
    static Intent tab(TabActivity page, String tag) {
        return shadowOf(shadowOf(page.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** Taps a theme in the installed list and answers its details screen with Set or Cancel. */
    static CheckThemeDetails tapTheme(ListView rows, int position, int button) {
        // The row click must start CheckThemeDetails from the list's own activity; chk_theme_btn1
        // sets the theme and chk_theme_btn2 cancels, as the tests below show.
        rows.performItemClick(null, position, position);
        Intent details = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        CheckThemeDetails page = Robolectric.buildActivity(CheckThemeDetails.class, details).setup().get();
        page.findViewById(button).performClick();
        return page;
    }

    @Test
    public void customizeOpensDownloadListWhichFallsBackToInstalledList() {
        Device.installDefaultApps();
        MainActivity main = Device.start();
        // The menu is opened through the key handler so the customize entry exists to be clicked.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Device.idle();
        main.findViewById(R.id.option_customize).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(GetListPage.class.getName(), list.getComponent().getClassName());

        // Storing the custom action as the swipe-up choice makes onSwipeUp open the same list as
        // the menu and the dock shortcut.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(
                main.getString(R.string.pref_key_home_swipe_up), main.getString(R.string.pref_home_swipe_custom)).commit();
        assertTrue(main.onSwipeUp());
        assertEquals(list.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());
        Device.item(main, R.id.dock_screen, "Customize").performClick();
        assertEquals(list.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());

        GetListPage page = Robolectric.buildActivity(GetListPage.class, list).setup().get();
        WebView web = page.findViewById(R.id.mWwebview);
        // With no URL stored, the page loads DOWNLOAD_LIST_URL followed by index.php with lang=en.
        assertEquals(ConstsTargetList.DOWNLOAD_LIST_URL + "index.php?lang=en", shadowOf(web).getLastLoadedUrl());
        // A host lookup error reported to the page's WebViewClient must send the user to the
        // installed list and finish the download page.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(InstalledListPage.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        // A URL stored under DOWNLOAD_LIST_URL_KEY replaces the built-in base, and the same index
        // path and lang parameter are appended to it.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(ConstsTargetList.DOWNLOAD_LIST_URL_KEY, "http://list.test/").commit();
        web = Robolectric.buildActivity(GetListPage.class, list).setup().get().findViewById(R.id.mWwebview);
        assertEquals("http://list.test/index.php?lang=en", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void installedThemeIsListedDetailedAndAppliedToHomeDockAndDrawer() throws Exception {
        Device.installDefaultApps();
        Device.installTheme("plain");
        String prefixed = Device.installTheme("prefixed");
        MainActivity main = Device.start();

        TabActivity tabs = Robolectric.buildActivity(InstalledListPage.class).setup().get();
        TabHost host = tabs.getTabHost();
        assertEquals(0, host.getCurrentTab());
        assertEquals(InstalledWallpaperList.class.getName(), tab(tabs, "LiveWallpaper").getComponent().getClassName());
        Activity themes = Robolectric.buildActivity(InstalledThemeList.class, tab(tabs, "Theme")).setup().get();
        ListView rows = themes.findViewById(R.id.mList);
        // "Night" is the blue theme, whose label falls back to the package's plain theme_label.
        assertEquals(Arrays.asList("Forest", "Night", "Ruby"), labels(rows));
        assertEquals(0xFF4CAF50, color(thumbnail(rows, 0)));
        assertEquals(0xFFC62828, color(thumbnail(rows, 2)));

        // Cancel finishes the details screen and leaves the launcher's own package current.
        assertTrue(tapTheme(rows, 0, R.id.chk_theme_btn2).isFinishing());
        ThemeManager tm = ThemeManager.getInstance();
        assertEquals(main.getPackageName(), tm.getPackageName(main));

        // Set on row 2 applies Ruby: the package becomes the prefixed theme, the prefix becomes
        // red, and a toast confirms it.
        CheckThemeDetails details = tapTheme(rows, 2, R.id.chk_theme_btn1);
        assertEquals("Ruby", ((TextView) details.findViewById(R.id.theme_title)).getText().toString());
        // The details image samples a different color from the list thumbnail of the same theme.
        assertEquals(0xFFB71C1C, color(((ImageView) details.findViewById(R.id.theme_thumbnail)).getDrawable()));
        assertTrue(details.isFinishing());
        assertEquals("Ruby has been set.", ShadowToast.getTextOfLatestToast());
        assertEquals(prefixed, tm.getPackageName(main));
        assertEquals("red", tm.getPrefixName(main));

        // The theme takes effect only after the launcher is left and resumed; the dock and
        // wallpaper then show the same dock_bg and home_bg colors that ThemeManager returns for
        // red in a later test.
        Device.leaveAndReturn(main);
        assertEquals(0xFF880E4F, color(main.findViewById(R.id.main_dock).getBackground()));
        assertEquals(0xFF1A237E, wallpaper().getPixel(0, 0));
        // Names the theme lacks come from the launcher's own set.
        assertEquals(0xE0202840, color(((ImageView) main.findViewById(R.id.drawer_bg)).getDrawable()));
        assertEquals(0xFFFFFFFF, color(((ImageView) main.findViewById(R.id.home_indicator)).getDrawable()));
        Bitmap set = wallpaper();
        Device.leaveAndReturn(main);
        // A second return with the same theme must not set the wallpaper again, so the stored
        // bitmap is the very same object.
        assertSame(set, wallpaper());
    }

    @Test
    public void themeAppliedAgainSetsItsWallpaperAgain() throws Exception {
        Device.installDefaultApps();
        Device.installTheme("plain");
        Device.installTheme("prefixed");
        MainActivity main = Device.start();
        Activity themes = Robolectric.buildActivity(InstalledThemeList.class).setup().get();
        ListView rows = themes.findViewById(R.id.mList);
        // Rows 0, 2 and 0 apply Forest, Ruby and Forest again, and home holds the wallpaper pixel
        // expected after each, so reapplying Forest must set its wallpaper a second time.
        int[] home = {0xFF1B5E20, 0xFF1A237E, 0xFF1B5E20};
        int[] order = {0, 2, 0};
        for (int i = 0; i < order.length; i++) {
            tapTheme(rows, order[i], R.id.chk_theme_btn1);
            Device.leaveAndReturn(main);
            assertEquals(home[i], wallpaper().getPixel(0, 0));
        }
        // After Forest is reapplied, the indicator and drawer background are Forest's, not those
        // left from the Ruby step.
        assertEquals(0xFFC6FF00, color(((ImageView) main.findViewById(R.id.home_indicator)).getDrawable()));
        assertEquals(0xFF004D40, color(((ImageView) main.findViewById(R.id.drawer_bg)).getDrawable()));
    }

    @Test
    public void liveWallpaperListOpensTheChooser() throws Exception {
        // A live wallpaper stub is listed only when it offers WallpaperService.SERVICE_INTERFACE
        // with the app's live wallpaper category.
        IntentFilter live = new IntentFilter(WallpaperService.SERVICE_INTERFACE);
        live.addCategory(Device.context().getString(R.string.category_livewallpaper));
        Device.installStub("livewallpaper", "Waves", live, true);
        TabActivity tabs = Robolectric.buildActivity(InstalledListPage.class).setup().get();
        Activity list = Robolectric.buildActivity(InstalledWallpaperList.class, tab(tabs, "LiveWallpaper")).setup().get();
        ListView rows = list.findViewById(R.id.mList);
        assertEquals(Arrays.asList("Waves"), labels(rows));
        assertEquals(0xFF00838F, color(thumbnail(rows, 0)));

        // Tapping the row starts the system live wallpaper chooser and shows a toast naming the
        // wallpaper.
        rows.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
        assertEquals("Choose Waves as the live wallpaper.", ShadowToast.getTextOfLatestToast());
        // Even a cancelled chooser result finishes the list.
        shadowOf(list).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void themeManagerLooksUpPrefixedThenPlainThenDefaultNames() throws Exception {
        String prefixed = Device.installTheme("prefixed");
        Context c = Device.context();
        ThemeManager tm = ThemeManager.getInstance();
        // With no package set, lookups answer from the launcher's own resources, whose theme_label
        // is Standard.
        assertEquals("Standard", tm.getString(c, "theme_label"));
        tm.setPackageName(c, prefixed);
        tm.setPrefixName(c, "red");
        // With prefix red, the red names answer first: label Ruby and red dock and home images.
        assertEquals("Ruby", tm.getString(c, "theme_label"));
        assertEquals(0xFF880E4F, color(tm.getDrawable(c, "dock_bg")));
        assertEquals(0xFF1A237E, color(tm.getDrawable(c, "home_bg")));
        // drawer_bg yields the same fallback pixel that the applying test sees on the home screen.
        assertEquals(0xE0202840, color(tm.getDrawable(c, "drawer_bg")));
        // A name found neither in the theme nor in the launcher gives null.
        assertNull(tm.getDrawable(c, "no_such_image"));
        // Changing only the prefix switches to the other set within the same package.
        tm.setPrefixName(c, "blue");
        assertEquals("Night", tm.getString(c, "theme_label"));
        assertEquals(0xFF311B92, color(tm.getDrawable(c, "dock_bg")));

        // getDetailImage takes the package and prefix directly instead of the stored choice; a
        // package that is not installed gives null.
        assertEquals(0xFFB71C1C, color(ThemeManager.getDetailImage(c, prefixed, "red")));
        assertEquals(0xFF0D47A1, color(ThemeManager.getDetailImage(c, prefixed, "blue")));
        assertNull(ThemeManager.getDetailImage(c, "com.example.theme.removed", null));
        // A theme removed since it was set: the launcher's own set answers.
        tm.setPackageName(c, "com.example.theme.removed");
        assertEquals(color(c.getResources().getDrawable(R.drawable.dock_bg)), color(tm.getDrawable(c, "dock_bg")));
    }

    @Test
    public void themesLackingARequiredResourceAreLeftOut() throws Exception {
        Device.installTheme("prefixed");
        IntentFilter theme = new IntentFilter(Intent.ACTION_MAIN);
        theme.addCategory(Device.context().getString(R.string.category_theme));
        Device.installApp("com.example.notatheme", "Not a theme", theme);
        List<String> found = new ArrayList<String>();
        for (ThemeManager.ThemeInfo info : ThemeManager.getThemeInfoList(Device.context())) {
            // Each ThemeInfo is flattened to package:prefix:label:version so that one assertion
            // compares the whole list, order included.
            found.add(info.package_name + ":" + info.prefix_name + ":" + info.label + ":" + info.version);
        }
        // "gray" has a label but no thumbnail; the other app has no theme_version.
        assertEquals(Arrays.asList("com.example.theme.prefixed:red:Ruby:2",
                "com.example.theme.prefixed:blue:Night:2"), found);
    }
}

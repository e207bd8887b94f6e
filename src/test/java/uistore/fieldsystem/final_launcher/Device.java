package uistore.fieldsystem.final_launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.WallpaperManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.home.HomeProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Test helper: a device with a few installed apps, the launcher started on it, and its screen.
 */
final class Device {

    /**
     * Packages of installDefaultApps; each has a launcher activity named package + ".Main".
     */
    static final String DIALER = "com.example.dialer";
    static final String BROWSER = "com.example.browser";
    static final String STORE = "com.example.store";
    static final String CAMERA = "com.example.camera";
    static final String NOTES = "com.example.notes";

    private Device() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowPackageManager packages() {
        return shadowOf(context().getPackageManager());
    }

    /** Installs a package with one launcher activity, answering the extra filters too. */
    static ComponentName installApp(String pkg, String label, IntentFilter... filters) {
        // The label goes into both name and nonLocalizedLabel, so it is found whichever field is
        // read.
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.name = label;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        // Install and update times are both set to now.
        pi.firstInstallTime = pi.lastUpdateTime = System.currentTimeMillis();
        packages().installPackage(pi);
        // The launcher activity is always package + ".Main"; addShortcut relies on this.
        ComponentName cn = addActivity(ai, pkg + ".Main", label);
        for (IntentFilter filter : filters) {
            packages().addIntentFilterForActivity(cn, filter);
        }
        return cn;
    }

    /** Adds a launcher activity of this class and label to an installed package. */
    static ComponentName addActivity(ApplicationInfo ai, String cls, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = ai.packageName;
        activity.name = cls;
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = ai;
        // Exported so the launcher, another package, may start it.
        activity.exported = true;
        packages().addOrUpdateActivity(activity);
        ComponentName cn = new ComponentName(ai.packageName, cls);
        // MAIN with LAUNCHER makes the activity show among the apps.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(cn, launcher);
        return cn;
    }

    /** Gives the activity a label resource of its package whose text is styled (markup). */
    static void styleLabel(ComponentName activity) throws Exception {
        ActivityInfo info = context().getPackageManager().getActivityInfo(activity, 0);
        // The label becomes styled text (bold spans), as markup in a package's label resource
        // gives.
        final CharSequence label = Html.fromHtml("<b>" + info.nonLocalizedLabel + "</b>");
        // With the plain label cleared, the label is loaded from labelRes in the package's
        // resources.
        info.nonLocalizedLabel = null;
        // Any nonzero id works: the Resources below return the label for every id.
        info.labelRes = 0x7f010001;
        packages().addOrUpdateActivity(info);
        Resources own = context().getResources();
        // Resources registered under the package name are used when its label is loaded.
        ShadowPackageManager.resources.put(activity.getPackageName(),
                new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                    @Override
                    public CharSequence getText(int id) {
                        return label;
                    }
                });
    }

    static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        // CATEGORY_DEFAULT lets implicit intents passed to startActivity resolve to the activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    /** A dialer, a browser, a store answering market: addresses, and two other apps. */
    static void installDefaultApps() {
        installApp(DIALER, "Phone", filter(Intent.ACTION_DIAL, null));
        installApp(BROWSER, "Browser", filter(Intent.ACTION_VIEW, "http"));
        installApp(STORE, "Store", filter(Intent.ACTION_VIEW, "market"));
        installApp(CAMERA, "Camera");
        installApp(NOTES, "Notes");
    }

    /** Starts the launcher from its LAUNCHER activity and lets the first-start loading finish. */
    static MainActivity start() {
        // LauncherActivity hands on to MainActivity; the intent it started is used to build
        // MainActivity.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Lets loaders on background threads and the main looper run until both are quiet. */
    static void idle() {
        // 30 rounds of 40 ms give background loaders about 1.2 s, with the main looper drained
        // each round and once after.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the wallpaper and the activity's window over it into a PNG file. */
    static Bitmap snapshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window size sets the bitmap size; the wallpaper is stretched to it, then the window
        // is drawn on top.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        if (wallpaper != null) {
            canvas.drawBitmap(wallpaper, null, new Rect(0, 0, root.getWidth(), root.getHeight()), null);
        }
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** The labels of the items shown on each page of a pager, page by page. */
    static List<List<String>> pages(Activity activity, int pagerId) {
        ViewGroup pager = (ViewGroup) activity.findViewById(pagerId);
        List<List<String>> pages = new ArrayList<List<String>>();
        // One list per pager child, in child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            List<String> labels = new ArrayList<String>();
            collectLabels(pager.getChildAt(i), labels);
            pages.add(labels);
        }
        return pages;
    }

    private static void collectLabels(View view, List<String> labels) {
        // Only TextViews with the id label count as item labels.
        if (view.getId() == R.id.label && view instanceof TextView) {
            labels.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLabels(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }

    /**
     * Installs the package stand-in stubs/theme/NAME (packed to target/theme/NAME.apk) as
     * com.example.theme.NAME with its resources; its component .Main, a service or an activity,
     * answers the filter.
     */
    static String installStub(String name, String label, IntentFilter filter, boolean service) throws Exception {
        String pkg = "com.example.theme." + name;
        // Relative to the working directory the tests run in.
        String apk = new File("target/theme/" + name + ".apk").getAbsolutePath();
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.sourceDir = ai.publicSourceDir = apk;
        // Both kinds share the ComponentInfo fields set below.
        ComponentInfo info = service ? new ServiceInfo() : new ActivityInfo();
        info.packageName = pkg;
        info.name = cn.getClassName();
        info.applicationInfo = ai;
        info.exported = true;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        packages().installPackage(pi);
        if (service) {
            packages().addOrUpdateService((ServiceInfo) info);
            packages().addIntentFilterForService(cn, filter);
        } else {
            packages().addOrUpdateActivity((ActivityInfo) info);
            packages().addIntentFilterForActivity(cn, filter);
        }
        // AssetManager's constructor and addAssetPath are reached by reflection, as they are not
        // public API.
        AssetManager am = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk);
        Resources own = context().getResources();
        // Resources read for this package then come from the APK.
        ShadowPackageManager.resources.put(pkg, new Resources(am, own.getDisplayMetrics(), own.getConfiguration()));
        return pkg;
    }

    /** Installs the theme package stand-in stubs/theme/NAME, answering the launcher's theme category. */
    static String installTheme(String name) throws Exception {
        IntentFilter theme = new IntentFilter(Intent.ACTION_MAIN);
        // The launcher finds themes by this category, read from its own resources.
        theme.addCategory(context().getString(R.string.category_theme));
        return installStub(name, name, theme, false);
    }

    /** Takes an activity through pause and stop and back to resumed, as leaving it and returning does. */
    static void leaveAndReturn(Activity activity) {
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        // Same order as leaving and coming back; resuming reloads, so idle follows.
        in.callActivityOnPause(activity);
        in.callActivityOnStop(activity);
        in.callActivityOnRestart(activity);
        in.callActivityOnStart(activity);
        in.callActivityOnResume(activity);
        idle();
    }

    /** Presses the MENU key and clicks the menu item with this id. */
    static void menu(Activity activity, int itemId) {
        // Down and up open the options menu; its items are then found as views of the activity by
        // id.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle();
        activity.findViewById(itemId).performClick();
        idle();
    }

    /** Clicks the row showing this label in the list of the dialog fragment tagged tagRes. */
    static void pickRow(FragmentActivity activity, int tagRes, String label) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(tagRes));
        ListView list = ((AlertDialog) fragment.getDialog()).getListView();
        // Rows are built fresh by the adapter, so the list need not be laid out; each row must be
        // a TextView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row).getText().toString())) {
                // The row's position is also passed as its id.
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Touches a view at (x, y) of its own, holding the touch for a second when long. */
    static void touch(View view, float x, float y, boolean longPress) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 1000 ms on the looper clock lets the long-press timeout fire; 50 ms stays a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1000 : 50));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The item view (icon and label) labelled so, on any page of a pager. */
    static View item(Activity activity, int pagerId, String label) {
        List<View> found = new ArrayList<View>();
        findLabel(activity.findViewById(pagerId), label, found);
        // The label's parent is the item view.
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    private static void findLabel(View view, String label, List<View> found) {
        if (view.getId() == R.id.label && label.equals(((TextView) view).getText().toString())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findLabel(((ViewGroup) view).getChildAt(i), label, found);
            }
        }
    }

    /**
     * Time of the last ACTION_DOWN; later moves and the up carry it, so all belong to one gesture.
     */
    private static long downTime;

    /** Draws ms milliseconds of frames, as a device does: scrolls and animations move on. */
    static void frames(Activity activity, int ms) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // One frame every 20 ms from 0 to ms inclusive: 0 draws one frame, 700 draws 36.
        for (int t = 0; t <= ms; t += 20) {
            // Robolectric draws no frames of its own, so the window's drawing clock stands still.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The short sleep lets background threads progress between frames.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The centre of the view in window coordinates. */
    static Point center(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return new Point(rect.centerX(), rect.centerY());
    }

    /** Sends one touch event at window point (x, y) to the activity, after a frame. */
    static void touch(Activity activity, int action, int x, int y) {
        // A frame first, so the views are drawn and placed before the event arrives.
        frames(activity, 0);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        // The event is recycled once dispatched; it is not kept.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Presses the view's centre until it counts as a long press, moves to x, y and lifts there. */
    static void longPressAndDrop(Activity activity, View view, int x, int y) {
        Point from = center(view);
        touch(activity, MotionEvent.ACTION_DOWN, from.x, from.y);
        // 700 ms held still passes the long-press time before any move.
        frames(activity, 700);
        // A move at the same point first, then the jump to the drop point.
        touch(activity, MotionEvent.ACTION_MOVE, from.x, from.y);
        touch(activity, MotionEvent.ACTION_MOVE, x, y);
        frames(activity, 300);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle();
        frames(activity, 700);
    }

    /** The shown TextView under root whose text is text, or null. */
    static View withText(View root, String text) {
        // Invisible or gone views are skipped with their whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth first, so the first match in layout order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under root, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root.getVisibility() == View.VISIBLE && root instanceof ViewGroup
                && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    static void tap(Activity activity, View view) {
        Point p = center(view);
        touch(activity, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(activity, MotionEvent.ACTION_UP, p.x, p.y);
        frames(activity, 300);
    }

    /** Presses a view past the long-press time; the finger stays down. */
    static void longPress(Activity activity, View view) {
        Point p = center(view);
        touch(activity, MotionEvent.ACTION_DOWN, p.x, p.y);
        frames(activity, 1000);
    }

    /** Moves the held finger to (x, y), lifts it there and lets the program reload. */
    static void dropAt(Activity activity, int x, int y) {
        touch(activity, MotionEvent.ACTION_MOVE, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle();
        frames(activity, 500);
    }

    /** A quick vertical swipe at x from y0 to y1. */
    static void fling(Activity activity, int x, int y0, int y1) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y0);
        touch(activity, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2);
        touch(activity, MotionEvent.ACTION_UP, x, y1);
        idle();
        frames(activity, 500);
    }

    /** Presses and releases a key. */
    static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(activity, 500);
    }

    /** The shown item (shortcut or folder) whose label reads this, or null. */
    static View item(Activity activity, String label) {
        return findItem(activity.getWindow().getDecorView(), label);
    }

    private static View findItem(View view, String label) {
        // Only labels whose item view is shown count, so items on hidden pages are skipped.
        if (view.getId() == R.id.label && ((View) view.getParent()).isShown()
                && label.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds a shortcut to an installed app under a parent (type 0 home, 1 dock, 2 folder). */
    static void addShortcut(String pkg, String label, int parentType, int parent, int col, int row) {
        // Points at pkg + ".Main", the activity installApp creates.
        String intent = new Intent(Intent.ACTION_MAIN).setClassName(pkg, pkg + ".Main").toUri(Intent.URI_INTENT_SCHEME);
        // Icons are keyed by the label's hashCode.
        String icon = HomeProvider.ShortcutTable.saveShortcutIcon(context(), label.hashCode(),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        addItem(HomeProvider.ShortcutTable.CONTENT_URI,
                HomeProvider.ShortcutTable.createContentValues(0, pkg, label, intent, icon), pkg, parentType, parent, col, row);
    }

    /** Adds a folder; returns its item id, the parent of its children. */
    static int addFolder(String label, int parentType, int parent, int col, int row) {
        ContentValues values = new ContentValues();
        values.put(HomeProvider.FolderTable.COLUMN_NAME_LABEL, label);
        return addItem(HomeProvider.FolderTable.CONTENT_URI, values, null, parentType, parent, col, row);
    }

    private static int addItem(Uri table, ContentValues values, String pkg, int parentType, int parent, int col, int row) {
        ContentResolver resolver = context().getContentResolver();
        // The new row's id is the last path segment of the URI that insert returns.
        int itemId = Integer.parseInt(resolver.insert(table, values).getLastPathSegment());
        // The item row links the table name (last path segment) and row id to a 1x1 place under
        // the parent.
        resolver.insert(HomeProvider.ItemTable.CONTENT_URI, HomeProvider.ItemTable.createContentValues(pkg,
                table.getLastPathSegment(), itemId, parentType, parent, col, row, 1, 1, 0, -1));
        return itemId;
    }

    /** {parent type, parent, col, row} of the shortcut or folder with this label, or null. */
    static List<Integer> place(String label) {
        for (Uri table : new Uri[] {HomeProvider.ShortcutTable.CONTENT_URI, HomeProvider.FolderTable.CONTENT_URI}) {
            // Column names begin with the table name, e.g. "shortcut_table_col_label".
            String column = table.getLastPathSegment() + "_col_label";
            try (Cursor c = context().getContentResolver().query(table, null, column + " == ?", new String[] {label}, null)) {
                if (c.moveToFirst()) {
                    List<Integer> place = new ArrayList<Integer>();
                    for (String name : new String[] {"parent_type", "parent", "col", "row"}) {
                        // Placement columns come with the row, prefixed item_table_col_.
                        place.add(c.getInt(c.getColumnIndex("item_table_col_" + name)));
                    }
                    return place;
                }
            }
        }
        return null;
    }
}

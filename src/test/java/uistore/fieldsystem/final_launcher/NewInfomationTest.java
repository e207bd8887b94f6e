/*
 * Tests how NewInfomation and SipsConnection fetch news from the contents server and mark the
 * menu's Customize icon. Each test writes server files under a temporary folder: infoMeta.json
 * with distribution, contents id and version, one JSON file per contents id, and images. The
 * sips.server property points at the server, a fetch runs, and fetch() waits for the connection
 * thread. Results are read back through SipsDatabaseAccess, SipsPreferencesEdit and the colour at
 * the centre of the Customize icon.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import jp.co.teltetia.sips.ContentsServer;
import jp.co.teltetia.sips.SipsConnection;
import jp.co.teltetia.sips.SipsDatabase;
import jp.co.teltetia.sips.SipsDatabaseAccess;
import jp.co.teltetia.sips.SipsPreferencesEdit;
import jp.co.teltetia.targetList.GetListPage;
import uistore.fieldsystem.final_launcher.home.NewInfomation;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J17: news from the contents server (stand-in) marks the menu's Customize item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewInfomationTest {

    /**
     * The two constants are the ARGB values that Bitmap.getPixel returns at the centre of the
     * drawables named beside them.
     */
    private static final int PLAIN = 0xFFD81B60;   // option_customize
    private static final int NEW = 0xFFFFD600;     // option_customize_new

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * server serves files from the test's temporary folder, and setting keeps the sips.server
     * value the JVM had before the test.
     */
    private ContentsServer server;
    private String setting;

    @Before
    public void serve() throws Exception {
        server = new ContentsServer(folder.getRoot());
        // System.setProperty returns the property's previous value, or null, which stop() later
        // restores.
        setting = System.setProperty("sips.server", server.url());
    }

    @After
    public void stop() {
        server.stop();
        // The property is removed first and set back only if it existed before, so no test leaves
        // its server URL behind.
        System.getProperties().remove("sips.server");
        if (setting != null) {
            System.setProperty("sips.server", setting);
        }
    }

    @Test
    public void newsFromTheServerMarksCustomizeUntilItIsOpened() throws Exception {
        // The contents JSON for id 10 names the image by its full server URL, and the meta lists
        // it as version 1 of distribution 1.
        write("sips/contents/10/news.png", "image bytes");
        write("sips/contents/10/10.json", "{\"contents_id\":10,\"type\":1,\"contents\":\"" + server.url() + "sips/contents/10/news.png\"}");
        meta("{\"distribution_id\":1,\"contents_id\":10,\"version\":1}");
        // Starting MainActivity begins a fetch, and fetch() returns the activity once the
        // connection thread has gone idle.
        MainActivity main = fetch(Device::start);

        // The stored file name is the last segment of the image URL, and the image bytes are
        // copied into the app's files directory.
        assertEquals("news.png", new SipsDatabaseAccess(main).findContents(1).fileName);
        assertEquals("image bytes", new String(Files.readAllBytes(new File(main.getFilesDir(), "news.png").toPath())));
        assertEquals(NEW, customizeIcon(main));
        // Opening Customize starts GetListPage and clears the mark, so the icon goes back to
        // PLAIN.
        main.findViewById(R.id.option_customize).performClick();
        assertEquals(GetListPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PLAIN, customizeIcon(main));
    }

    @Test
    public void onlyNewerVersionsAreFetchedAndStored() throws Exception {
        Context context = Device.context();
        NewInfomation info = NewInfomation.getInstance();
        write("sips/contents/10/10.json", contents(10, "first"));
        write("sips/contents/20/20.json", contents(20, "other"));
        // Distribution 1 is listed at version 2 and distribution 2 at version 1, and only
        // distribution 1 ends up stored.
        meta(item(1, 10, 2) + "," + item(2, 20, 1));
        fetch(() -> { info.connectSips(context, 0); return null; });
        assertEquals("first", new SipsDatabaseAccess(context).findContents(1).contents);
        assertNull(new SipsDatabaseAccess(context).findContents(2));   // a distribution not asked for
        // The preferences keep the version that was fetched, here 2.
        assertEquals(2, new SipsPreferencesEdit(context).readVersion(1));
        assertTrue(info.isNewInfoFlag(context));
        info.saveNewInfoFlag(context, false);                          // Customize opened

        write("sips/contents/10/10.json", contents(10, "second"));
        // Neither version is greater than the stored 2, so the rewritten "second" file is not
        // fetched and no mark is set.
        for (int version : new int[] {2, 1}) {                         // the same and an older version
            meta(item(1, 10, version));
            fetch(() -> { info.connectSips(context, 0); return null; });
            assertEquals("first", new SipsDatabaseAccess(context).findContents(1).contents);
            assertFalse(info.isNewInfoFlag(context));
        }
        Thread.sleep(1000);                                            // dates are kept to the second
        meta(item(1, 10, 3));
        // Version 3 is newer, so the contents are replaced and the mark comes back.
        fetch(() -> { info.connectSips(context, 0); return null; });
        assertEquals("second", new SipsDatabaseAccess(context).findContents(1).contents);
        assertTrue(info.isNewInfoFlag(context));

        // Version 4 names contents 11, whose JSON is never written, so that fetch stores nothing
        // and the version stays at 3.
        meta(item(1, 11, 4));                                          // its contents file is missing
        fetch(() -> { info.connectSips(context, 0); return null; });
        server.stop();                                                 // the server is unreachable
        meta(item(1, 10, 5));
        // With the server stopped, version 5 cannot be fetched either.
        fetch(() -> { info.connectSips(context, 0); return null; });
        assertEquals("second", new SipsDatabaseAccess(context).findContents(1).contents);
        // Failed fetches record no version, so it is still 3 from the last fetch that succeeded.
        assertEquals(3, new SipsPreferencesEdit(context).readVersion(1));

        // A new server over the same folder replaces the stopped one, and stop() later stops and
        // restores the property for this one.
        server = new ContentsServer(folder.getRoot());                 // no distribution ids asked
        System.setProperty("sips.server", server.url());
        meta(item(2, 20, 1));
        // SipsConnection is built directly rather than through NewInfomation, and this time
        // distribution 2 is stored.
        fetch(() -> { new SipsConnection(context, 1).start(0); return null; });
        assertEquals("other", new SipsDatabaseAccess(context).findContents(2).contents);
    }

    @Test
    public void aFailedImageOrAnOldTableIsFetchedAgain() throws Exception {
        Context context = Device.context();
        // An old database is created before anything opens it: version 1, with a two-column
        // infomation table, so the code has to deal with the older table.
        File path = context.getDatabasePath("sips.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE infomation (distribution_id INTEGER PRIMARY KEY, contents TEXT)");
        old.setVersion(1);                                             // the table of version 1
        old.close();
        write("sips/contents/10/10.json", "{\"contents_id\":10,\"type\":1,\"contents\":\"" + server.url() + "sips/contents/10/news.png\"}");
        meta(item(1, 10, 1));                                          // the image is missing
        fetch(() -> { NewInfomation.getInstance().connectSips(context, 0); return null; });
        // The image is missing, so nothing is stored and readVersion reports -1.
        assertNull(new SipsDatabaseAccess(context).findContents(1));
        assertEquals(-1, new SipsPreferencesEdit(context).readVersion(1));       // none saved

        // Once the image exists, fetching the same version 1 succeeds, which shows that the failed
        // attempt did not record the version.
        write("sips/contents/10/news.png", "image bytes");
        fetch(() -> { NewInfomation.getInstance().connectSips(context, 0); return null; });
        assertEquals("news.png", new SipsDatabaseAccess(context).findContents(1).fileName);
        assertEquals(1, new SipsPreferencesEdit(context).readVersion(1));
    }

    @Test
    public void newsCountsOnlyWhenNewerThanTheLastLook() throws Exception {
        // No meta file is written, so the start fetches nothing.
        MainActivity main = fetch(Device::start);                      // the server has nothing yet
        assertEquals(PLAIN, customizeIcon(main));
        // customizeIcon left the menu open, and this second press closes it again.
        pressMenu(main);
        SipsDatabase db = new SipsDatabase(main);
        // The record is inserted directly, and its updateDate is read back to serve as the
        // last-look date.
        db.insertInfomation(1, 10, 0, "news", null);
        db.close();
        String date = new SipsDatabaseAccess(main).findContents(1).updateDate;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // A last look equal to the record's date is not earlier than it, so the icon stays PLAIN.
        prefs.edit().putString("newinfo_update_date", date).commit();
        assertEquals(PLAIN, customizeIcon(main));                      // no later than the last look
        pressMenu(main);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The date is parsed with the same pattern, moved back 1000 ms and formatted again, which
        // gives a last look one second earlier.
        prefs.edit().putString("newinfo_update_date", format.format(format.parse(date).getTime() - 1000)).commit();
        assertEquals(NEW, customizeIcon(main));
        assertEquals(date, prefs.getString("newinfo_update_date", null));
        pressMenu(main);
        // With the display preference off, the icon is PLAIN.
        prefs.edit().putBoolean(main.getString(R.string.pref_key_home_newInfo_disp), false).commit();
        assertEquals(PLAIN, customizeIcon(main));
    }

    /**
     * The path is relative to the server's root, and missing folders are created before the UTF-8
     * text is written.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The meta always goes to sips/application/1/infoMeta.json, with the given items wrapped in
     * the infoMeta array.
     */
    private void meta(String items) throws Exception {
        write("sips/application/1/infoMeta.json", "{\"infoMeta\":[" + items + "]}");
    }

    /**
     * Builds one meta entry that ties a distribution to a contents id at a version.
     */
    private static String item(int distribution, int contents, int version) {
        return "{\"distribution_id\":" + distribution + ",\"contents_id\":" + contents + ",\"version\":" + version + "}";
    }

    /**
     * Builds a contents file of type 0 whose contents field holds the plain text.
     */
    private static String contents(int id, String text) {
        return "{\"contents_id\":" + id + ",\"type\":0,\"contents\":\"" + text + "\"}";
    }

    /**
     * Calls onKeyDown and onKeyUp directly and then idles. Each call toggles the menu.
     */
    private static void pressMenu(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        Device.idle();
    }

    /** Opens the menu and reads the colour of the Customize item's icon. */
    private static int customizeIcon(MainActivity main) {
        pressMenu(main);
        Button customize = (Button) main.findViewById(R.id.option_customize);
        // getCompoundDrawables returns the left, top, right and bottom drawables, so index 1 is
        // the icon above the label, read at its centre pixel.
        Bitmap icon = ((BitmapDrawable) customize.getCompoundDrawables()[1]).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    /**
     * Runs what starts SipsConnection and waits until its task has ended and its thread waits for
     * the next turn, cutting the task's retry sleeps short as SipsConnection.stop() does.
     */
    private static <T> T fetch(Callable<T> start) throws Exception {
        // Threads alive before the start are noted so that only threads the start created are
        // examined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        T result = start.call();
        // Up to 3000 rounds with a 10 ms sleep each give the task about 30 seconds.
        for (int i = 0; i < 3000; i++) {
            boolean busy = false;
            boolean newThread = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] stack = e.getValue();
                if (before.contains(e.getKey()) || stack.length == 0) {
                    continue;                                          // old, or native (RenderThread)
                }
                newThread = true;
                // A new thread whose stack mentions ConnectionTask is busy. If it is inside
                // Thread.sleep it is interrupted, which ends the retry wait early.
                if (Arrays.toString(stack).contains("SipsConnection$ConnectionTask")) {
                    busy = true;
                    if (stack.length > 0 && stack[0].getClassName().equals("java.lang.Thread")
                            && stack[0].getMethodName().startsWith("sleep")) {
                        e.getKey().interrupt();
                    }
                } else if (e.getKey().getState() == Thread.State.RUNNABLE) {
                    busy = true;
                }
            }
            // It returns only after some new thread has appeared and none is busy, so it cannot
            // return before the start has created its thread.
            if (newThread && !busy) {
                return result;
            }
            Thread.sleep(10);
        }
        // Reaching here means the task stayed busy for every round, and the test fails.
        throw new AssertionError("SipsConnection's task did not end");
    }
}

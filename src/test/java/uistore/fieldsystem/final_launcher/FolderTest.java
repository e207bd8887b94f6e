/*
 * Tests opening a home-screen folder, launching a child, renaming the folder, dragging a child out
 * and closing the folder on MainActivity. startWithFolder sets the shared main and screen fields
 * and adds, through Device, a Tools folder with two child shortcuts on the current home screen.
 * Each later step reads those fields, and whether the folder is open is judged by whether
 * folder_root is shown.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J6: folders on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest {

    private MainActivity main;
    /**
     * The home screen that is current at start; the child dragged out of the folder is expected to
     * land on it.
     */
    private int screen;

    private void startWithFolder() {
        Device.installDefaultApps();
        main = Device.start();
        screen = main.getCurrentHomeScreen();
        // The folder goes on the screen with parent type 0, and the children use parent type 2
        // with the folder's id. Both children get cell 0,0, and the folder grid then shows them as
        // two pages of one item each.
        int folder = Device.addFolder("Tools", 0, screen, 0, 0);
        Device.addShortcut(Device.CAMERA, "Camera", 2, folder, 0, 0);
        Device.addShortcut(Device.NOTES, "Notes", 2, folder, 0, 0);
        Device.idle();
    }

    private boolean open(String folder) {
        Device.tap(main, Device.item(main, folder));
        return isOpen();
    }

    private boolean isOpen() {
        return main.findViewById(R.id.folder_root).isShown();
    }

    @Test
    public void tappedFolderShowsChildrenLaunchesOneIsRenamedAndLetsOneOut() {
        startWithFolder();
        assertTrue(open("Tools"));
        assertEquals("Tools", ((TextView) main.findViewById(R.id.folder_label)).getText().toString());
        assertEquals(Arrays.asList(Arrays.asList("Camera"), Arrays.asList("Notes")),
                Device.pages(main, R.id.folder_grid));
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.folder_grid);
        // Each child view must have been laid out with a height above zero.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertTrue(grid.getChildAt(i).getHeight() > 0);
        }
        Device.tap(main, Device.item(main, "Notes"));
        assertEquals(new ComponentName(Device.NOTES, Device.NOTES + ".Main"),
                shadowOf(main).getNextStartedActivity().getComponent());

        // A long press on the label closes the folder and asks for the new name.
        Device.longPress(main, main.findViewById(R.id.folder_label));
        // Ends the long-press gesture with an up event at 0,0; by this point the folder has
        // already closed.
        Device.touch(main, MotionEvent.ACTION_UP, 0, 0);
        assertFalse(isOpen());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first child of the dialog's custom view is the EditText, filled with the current
        // label.
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("Tools", name.getText().toString());
        name.setText("Work");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        // After the rename, no item is labelled Tools any more, and the folder is opened as Work
        // below.
        assertNull(Device.item(main, "Tools"));

        // A long-pressed child leaves the folder and is dropped on an empty cell.
        assertTrue(open("Work"));
        Device.longPress(main, Device.item(main, "Camera"));
        assertFalse(isOpen());
        // For the drop at 200,300, Device.place is expected to report 0, the starting screen, 2,
        // 2, and the folder keeps only Notes.
        Device.dropAt(main, 200, 300);
        assertEquals(Arrays.asList(0, screen, 2, 2), Device.place("Camera"));
        assertNotNull(Device.item(main, "Camera"));
        assertTrue(open("Work"));
        assertEquals(Arrays.asList(Arrays.asList("Notes")), Device.pages(main, R.id.folder_grid));
    }

    @Test
    public void backHomeOrATouchOutsideClosesTheFolder() {
        startWithFolder();
        assertTrue(open("Tools"));
        // Three ways to close are tried in turn: the back key, the close-dialogs broadcast and a
        // tap outside the panel.
        Device.key(main, KeyEvent.KEYCODE_BACK);
        assertFalse(isOpen());

        assertTrue(open("Tools"));
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Device.frames(main, 500);
        assertFalse(isOpen());

        assertTrue(open("Tools"));
        // A tap near the top edge, at 160,20, falls outside the open folder panel.
        Device.touch(main, MotionEvent.ACTION_DOWN, 160, 20);
        Device.touch(main, MotionEvent.ACTION_UP, 160, 20);
        Device.frames(main, 500);
        assertFalse(isOpen());
    }
}

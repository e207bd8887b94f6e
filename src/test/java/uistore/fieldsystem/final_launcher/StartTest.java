/*
 * Starts the launcher with the default apps and checks what a new user first sees: a visible dock,
 * five home pages, and a first dock page holding Phone, Store, Customize and Browser in that
 * order.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsHomeScreenAndDockWithDefaultShortcuts() {
        Device.installDefaultApps();
        MainActivity main = Device.start();

        assertEquals(View.VISIBLE, main.findViewById(R.id.main_dock).getVisibility());
        assertEquals(5, Device.pages(main, R.id.home_screen).size());
        List<List<String>> dock = Device.pages(main, R.id.dock_screen);
        assertEquals(Arrays.asList("Phone", "Store", "Customize", "Browser"), dock.get(0));
    }
}

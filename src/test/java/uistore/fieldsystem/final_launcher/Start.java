package uistore.fieldsystem.final_launcher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher under Robolectric on a device with a few apps, as a new user
 * would see it, saves its screen to target/start.png and prints what the pages hold.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Device.installDefaultApps();
        MainActivity main = Device.start();
        // The path is relative to the working directory, which is the project root when run
        // through Maven.
        Device.snapshot(main, "target/start.png");
        print("Home page", Device.pages(main, R.id.home_screen));
        print("Dock page", Device.pages(main, R.id.dock_screen));
        System.out.println("Screen saved to target/start.png");
    }

    /**
     * Pages are numbered from 1 for reading, and each page is printed as its list of labels.
     */
    private static void print(String name, List<List<String>> pages) {
        for (int i = 0; i < pages.size(); i++) {
            System.out.println(name + " " + (i + 1) + ": " + pages.get(i));
        }
    }
}

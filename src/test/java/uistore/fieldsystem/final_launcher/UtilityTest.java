/*
 * Checks that Utility maps stored string preferences to icon sizes and grid counts, and that it
 * uses defaults when nothing or an unrecognised value is stored.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void put(int key, String value) {
        // commit() writes synchronously, so the Utility call right after it reads the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), value).commit();
    }

    @Test
    public void iconSizesAndGridsAreReadFromTheirStrings() {
        int medium = context.getResources().getDimensionPixelSize(R.dimen.icon_size_m);
        assertEquals(medium, Utility.getHomeIconSize(context));
        put(R.string.pref_key_home_icon_size, context.getString(R.string.pref_icon_size_s));
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.icon_size_s), Utility.getHomeIconSize(context));
        // An unrecognised size string must fall back to the medium size rather than fail.
        put(R.string.pref_key_drawer_icon_size, "unknown");
        assertEquals(medium, Utility.getDrawerIconSize(context));

        // Nothing is stored for home columns in this test, so this checks the default.
        assertEquals(4, Utility.getHomeGridColumns(context));
        put(R.string.pref_key_drawer_rows, "6");
        assertEquals(6, Utility.getDrawerGridRows(context));
    }
}

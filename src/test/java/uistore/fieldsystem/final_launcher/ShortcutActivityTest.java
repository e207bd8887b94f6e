/*
 * Checks the ACTION_CREATE_SHORTCUT flow that another launcher uses. The package manager must
 * resolve the request to ShortcutActivity alone, and that activity must finish at once with
 * RESULT_OK. Its result intent must carry a shortcut that opens GetListPage, the name "Customize"
 * and an icon given by package and resource name.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

import jp.co.teltetia.targetList.GetListPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uistore.fieldsystem.final_launcher.activities.ShortcutActivity;

/** J19: another launcher asks for a shortcut and gets one that opens Customize. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

    @Test
    public void createShortcutAnswersWithACustomizeShortcut() {
        Context context = Device.context();
        Intent request = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Flags 0 returns every matching activity; exactly one answer means no other registered
        // activity claims this action.
        List<ResolveInfo> answers = context.getPackageManager().queryIntentActivities(request, 0);
        assertEquals(1, answers.size());
        ActivityInfo found = answers.get(0).activityInfo;
        assertEquals(ShortcutActivity.class.getName(), found.name);

        // setClassName makes the request explicit, so the activity found above is started with the
        // original action.
        Activity activity = Robolectric.buildActivity(ShortcutActivity.class,
                request.setClassName(found.packageName, found.name)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The shortcut's own intent travels nested as a parcelable extra of the result.
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(context, GetListPage.class), shortcut.getComponent());
        assertEquals("Customize", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The icon is a resource reference, so the caller can load customize_icon by package and
        // full resource name.
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(context.getPackageName(), icon.packageName);
        assertEquals(context.getResources().getResourceName(R.drawable.customize_icon), icon.resourceName);
    }
}

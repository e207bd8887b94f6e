/*
 * Checks how the launcher sells paid themes: the home banner, the purchase dialog, the billing
 * intents it sends and the stored purchase flags. The shared helpers read the banner's visibility,
 * tap the banner and answer its dialog, and check the component and extras of a billing request. A
 * prefixed paid theme keeps the banner shown until its item key or a subscription is recorded
 * through BillingPreferencesEdit. PurchasedCheck reads those same records, and the last test
 * counts log lines under one tag to see how often the purchase check runs.
 */
package uistore.fieldsystem.final_launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.ICheckSubscriptionService;

import jp.co.teltetia.billing.Billing;
import jp.co.teltetia.billing.BillingPreferencesEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import uistore.fieldsystem.final_launcher.home.PurchasedCheck;
import uistore.fieldsystem.final_launcher.prefs.MonthlyAmountDialogActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

    /**
     * Returns the View visibility constant, so callers compare it with View.VISIBLE or View.GONE.
     */
    static int banner(Activity main) {
        return main.findViewById(R.id.home_banner_base).getVisibility();
    }

    /** Taps the banner and answers the purchase dialog with a button; returns the activity it started. */
    static Intent answerPurchase(MainActivity main, int button) {
        // The dialog is taken as the latest one Robolectric saw; its title "Ruby" is the label of
        // the prefixed theme's red set, so this helper only fits while that theme is current.
        main.findViewById(R.id.home_banner_image).performClick();
        Device.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ruby", shadowOf(dialog).getTitle().toString());
        // Pressing any of the three buttons must close the dialog.
        dialog.getButton(button).performClick();
        Device.idle();
        assertFalse(dialog.isShowing());
        // Returns null when the button started nothing, as the negative button does in the first
        // test.
        return shadowOf(main).getNextStartedActivity();
    }

    static void assertBilling(Intent billing, String callType, String itemKey) {
        // Every billing request goes to Constants.BILLING_CLASS; call_type is "inapp" for a single
        // theme and "subs" for a subscription in the tests below.
        assertEquals(Constants.BILLING_CLASS, billing.getComponent().getClassName());
        assertEquals(callType, billing.getStringExtra("call_type"));
        assertEquals(Device.context().getPackageName(), billing.getStringExtra("package_name"));
        assertEquals(itemKey, billing.getStringExtra("item_key"));
    }

    @Test
    public void bannerForUnboughtPaidThemeOpensPurchaseDialog() throws Exception {
        Device.installDefaultApps();
        String prefixed = Device.installTheme("prefixed");
        MainActivity main = Device.start();
        // The launcher's own theme is current at start, and it has nothing to buy, so no banner
        // shows.
        assertEquals(View.GONE, banner(main));

        // Choosing the paid red set makes the current theme unbought; the banner reflects it only
        // after the activity is left and resumed.
        ThemeManager.getInstance().setPackageName(main, prefixed);
        ThemeManager.getInstance().setPrefixName(main, "red");
        Device.leaveAndReturn(main);
        assertEquals(View.VISIBLE, banner(main));

        Intent pay = answerPurchase(main, DialogInterface.BUTTON_POSITIVE);
        assertBilling(pay, "inapp", "night_theme");
        // The billing activity finishes at once with RESULT_CANCELED, so nothing is recorded and
        // the banner stays after the next return.
        Billing billing = Robolectric.buildActivity(Billing.class, pay).setup().get();
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        Device.leaveAndReturn(main);
        assertEquals(View.VISIBLE, banner(main));

        // The neutral button leads to the monthly offer rather than to buying the single theme.
        Intent monthly = answerPurchase(main, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MonthlyAmountDialogActivity.class.getName(), monthly.getComponent().getClassName());
        Activity offer = Robolectric.buildActivity(MonthlyAmountDialogActivity.class, monthly).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertBilling(shadowOf(offer).getNextStartedActivity(), "subs", Constants.SUBSCRIPTIONS_KEY_1);
        assertTrue(offer.isFinishing());

        // The negative button only closes the dialog and starts nothing.
        assertNull(answerPurchase(main, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(View.VISIBLE, banner(main));

        // Recording the theme's item key as bought hides the banner after the next return.
        new BillingPreferencesEdit(main).saveProductIdStatus("night_theme", true);
        Device.leaveAndReturn(main);
        assertEquals(View.GONE, banner(main));
    }

    @Test
    public void themeCountsAsBoughtOnlyBySubscriptionOrItsItemKey() throws Exception {
        Context c = Device.context();
        String plain = Device.installTheme("plain");
        String prefixed = Device.installTheme("prefixed");
        BillingPreferencesEdit bought = new BillingPreferencesEdit(c);
        // No theme_item_key (the default theme, a free theme, a package gone): nothing to buy.
        assertTrue(PurchasedCheck.isThemePurchased(c, c.getPackageName()));
        assertTrue(PurchasedCheck.isThemePurchased(c, plain));
        assertTrue(PurchasedCheck.isThemePurchased(c, "com.example.theme.removed"));

        // An unrelated bought key does not count, while the theme's own key does.
        assertFalse(PurchasedCheck.isThemePurchased(c, prefixed));
        bought.saveProductIdStatus("other_theme", true);
        assertFalse(PurchasedCheck.isThemePurchased(c, prefixed));
        bought.saveProductIdStatus("night_theme", true);
        assertTrue(PurchasedCheck.isThemePurchased(c, prefixed));
        // The subscription alone is enough: the item key is cleared before the subscription is
        // set.
        bought.saveProductIdStatus("night_theme", false);
        bought.saveProductIdStatus(Constants.SUBSCRIPTIONS_KEY_1, true);
        assertTrue(PurchasedCheck.isThemePurchased(c, prefixed));
    }

    @Test
    public void purchaseCheckRunsOnceAfterStartAndWhenTheServiceIsCalled() throws Exception {
        Device.installDefaultApps();
        MainActivity main = Device.start();
        // Exactly one check is logged after start, and leaving and returning adds none.
        assertEquals(1, ShadowLog.getLogsForTag("CheckPuchaseForFL").size());
        Device.leaveAndReturn(main);
        assertEquals(1, ShadowLog.getLogsForTag("CheckPuchaseForFL").size());

        BillingPreferencesEdit bought = new BillingPreferencesEdit(main);
        // The subscription flag is set first so the check run by the service has a flag to act on.
        bought.saveProductIdStatus(Constants.SUBSCRIPTIONS_KEY_1, true);
        Intent bind = new Intent(main, CheckSubscriptionService.class);
        CheckSubscriptionService service = Robolectric.buildService(CheckSubscriptionService.class, bind).create().get();
        // Calls the service through its AIDL stub as a bound client would; the count rising to 2
        // shows the check ran once more.
        ICheckSubscriptionService.Stub.asInterface(service.onBind(bind)).checkSubscription();
        assertEquals(2, ShadowLog.getLogsForTag("CheckPuchaseForFL").size());
        // The billing stand-in owns nothing, so the check in force clears the subscription.
        assertFalse(bought.readProductIdStatus(Constants.SUBSCRIPTIONS_KEY_1));
    }
}

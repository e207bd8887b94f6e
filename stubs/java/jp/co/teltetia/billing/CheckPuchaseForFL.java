/*
 * Stand-in for the billing library's purchase check, which is not rebuilt here.
 * The billing service it would ask is a stand-in that answers unpaid, so a check finds no
 * purchase and records the subscription as not bought.
 */
package jp.co.teltetia.billing;

import android.content.Context;
import android.util.Log;

import uistore.fieldsystem.final_launcher.Constants;

public class CheckPuchaseForFL {

    private static final String TAG = "CheckPuchaseForFL";

    private static CheckPuchaseForFL instance = null;

    // A new checker (as CheckSubscriptionService makes for each call) starts with its flag raised.
    private boolean checkExecFlag = true;
    private boolean checking = false;

    public CheckPuchaseForFL() {
    }

    public static CheckPuchaseForFL getInstance() {
        if (instance == null) {
            instance = new CheckPuchaseForFL();
        }
        return instance;
    }

    public void saveCheckExecFlag(boolean flag) {
        checkExecFlag = flag;
    }

    /**
     * Runs once per raised flag: the flag is cleared when the check starts.
     */
    public void checkPuchase(Context context) {
        if (!checkExecFlag || checking) {
            return;
        }
        checkExecFlag = false;
        checking = true;
        Log.i(TAG, "check " + context.getPackageName());
        // The billing stand-in owns nothing, so the subscription is recorded as not bought.
        new BillingPreferencesEdit(context).saveProductIdStatus(Constants.SUBSCRIPTIONS_KEY_1, false);
        endCheckPuchase();
    }

    public void endCheckPuchase() {
        checking = false;
    }
}

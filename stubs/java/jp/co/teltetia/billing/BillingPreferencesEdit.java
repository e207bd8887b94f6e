/*
 * Stand-in for the billing library's record of bought products, which is not rebuilt here.
 * Nothing is bought through it: the billing stand-in answers unpaid, so a product reads as
 * bought only after a test's own call records it.
 */
package jp.co.teltetia.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class BillingPreferencesEdit {

    private static final String PREFS_NAME = "billing_product_status";

    private final SharedPreferences prefs;

    public BillingPreferencesEdit(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean readProductIdStatus(String productId) {
        return prefs.getBoolean(productId, false);
    }

    public void saveProductIdStatus(String productId, boolean bought) {
        prefs.edit().putBoolean(productId, bought).commit();
    }
}

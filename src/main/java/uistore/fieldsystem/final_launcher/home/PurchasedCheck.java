/*
 * Counts a theme as bought when it has no item key, or when the billing preferences show the
 * product id "subscriptions001" or the theme's own item key as bought.
 */
package uistore.fieldsystem.final_launcher.home;

import android.content.Context;

import jp.co.teltetia.billing.BillingPreferencesEdit;

import uistore.fieldsystem.final_launcher.ThemeManager;

public class PurchasedCheck {

	public static boolean isThemePurchased(Context context, String pkg_name) {
		boolean ret = false;

		String item_key = ThemeManager.getItemKey(context, pkg_name);

		// A null or empty item key means the theme is not for sale, so it counts as bought.
		if (item_key != null && !item_key.equals("")) {

			BillingPreferencesEdit my_prefedit = new BillingPreferencesEdit(context);

			if (my_prefedit.readProductIdStatus("subscriptions001")) {
				ret = true;
			} else if(my_prefedit.readProductIdStatus(item_key)) {
				ret = true;
			} else {
				ret = false;
			}

		} else {
			ret = true;
		}

		return ret;
	}
}

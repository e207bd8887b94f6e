/*
 * Shared values: two numeric identifiers, a fully qualified billing class name and the
 * subscription key used by the purchase check.
 */
package uistore.fieldsystem.final_launcher;

public interface Constants {

	int SIPS_APP_ID_FINAL_LAUNCHER = 1;
    int SIPS_DISTRIBUTION_ID_NEWINFO = 1;

    String BILLING_CLASS = "jp.co.teltetia.billing.Billing";

    String SUBSCRIPTIONS_KEY_1 = "subscriptions001";
}

/*
 * Builds no layout of its own; onCreate shows the dialog with this activity as listener for both
 * buttons and for cancelling, so every path ends in finish.
 */
package uistore.fieldsystem.final_launcher.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import uistore.fieldsystem.final_launcher.Constants;
import uistore.fieldsystem.final_launcher.R;

/**
 * Offers the monthly plan; its purchase goes to the billing activity with the subscription key.
 * Either answer closes the screen.
 */
public class MonthlyAmountDialogActivity extends Activity
		implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	@Override
	protected void onCreate(Bundle saved_state) {
		super.onCreate(saved_state);

		new AlertDialog.Builder(this)
				.setTitle(R.string.admob_dialog_monthly)
				.setMessage(R.string.monthly_amount_message)
				.setPositiveButton(R.string.monthly_amount_subscribe, this)
				.setNegativeButton(R.string.admob_dialog_cancel, this)
				.setOnCancelListener(this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			String pkgName = getPackageName();
			// The billing activity is addressed by class within this same package, with extras
			// marking a subscription call and naming the package and the item key.
			Intent billingIntent = new Intent()
				.setAction(Intent.ACTION_MAIN)
				.setClassName(pkgName, Constants.BILLING_CLASS)
				.putExtra("call_type", "subs")
				.putExtra("package_name", pkgName)
				.putExtra("item_key", Constants.SUBSCRIPTIONS_KEY_1);
			startActivity(billingIntent);
		}
		// Runs for either button, after the billing start when subscribing.
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
}

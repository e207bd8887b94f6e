/*
 * Offers the current theme for sale in a three-button dialog. The item key and title come from
 * ThemeManager when the dialog is built. The positive button starts the billing activity in this
 * app's package with that key, the neutral button opens MonthlyAmountDialogActivity, and the
 * negative button does nothing. Every button closes the dialog.
 */
package uistore.fieldsystem.final_launcher.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.prefs.MonthlyAmountDialogActivity;

public class PurchaseDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * Filled in onCreateDialog, which runs before any button can be pressed, so the billing intent
	 * always carries the current theme's key.
	 */
	private String itemKey = null;

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
		    String pkgName = getActivity().getPackageName();
			// The billing activity is named by class within this app's own package, with extras
			// that mark an in-app purchase of itemKey.
			Intent billingIntent = new Intent()
				.setAction("android.intent.action.MAIN")
				.setClassName(pkgName, "jp.co.teltetia.billing.Billing")
				.putExtra("call_type", "inapp")
				.putExtra("package_name", pkgName)
				.putExtra("item_key", itemKey);
			startActivity(billingIntent);
		    break;
		case DialogInterface.BUTTON_NEUTRAL:
			Intent monthlyAmount = new Intent(getActivity(), MonthlyAmountDialogActivity.class);
			startActivity(monthlyAmount);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
		    break;
		}
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		ThemeManager tm = ThemeManager.getInstance();

		itemKey = tm.getString(getActivity(), "theme_item_key");
		String label = tm.getString(getActivity(), "theme_label");

		return new AlertDialog.Builder(getActivity())
				.setTitle(label)
				.setMessage(R.string.admob_dialog_message)
				.setPositiveButton(R.string.admob_dialog_pay, this)
				.setNeutralButton(R.string.admob_dialog_monthly, this)
				.setNegativeButton(R.string.admob_dialog_cancel, this)
				.create();
	}
}

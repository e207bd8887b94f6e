/*
 * Stand-in for the billing service's purchase screen, which is not rebuilt here.
 * It always answers unpaid: it records nothing and finishes with RESULT_CANCELED.
 */
package jp.co.teltetia.billing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Billing extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Billing", getIntent().getStringExtra("call_type") + " "
                + getIntent().getStringExtra("package_name") + " "
                + getIntent().getStringExtra("item_key") + ": unpaid");
        setResult(RESULT_CANCELED);
        finish();
    }
}

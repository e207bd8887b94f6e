package uistore.fieldsystem.final_launcher;

import android.app.Activity;

/**
 * Activity that is told when the Home key is pressed while it is shown.
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Every subclass must decide what Home does while it is in front; there is no default.
	 */
	public abstract void onHomePressed();
}

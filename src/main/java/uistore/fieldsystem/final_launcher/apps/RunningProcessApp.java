/*
 * An App standing for a running process; its launch always returns false, so it never starts
 * anything.
 */
package uistore.fieldsystem.final_launcher.apps;

import android.content.Context;

public class RunningProcessApp extends App {

	// override
	@Override
	public boolean launch(Context context, AppManager am) {
		// 起動できない
		return false;
	}

}

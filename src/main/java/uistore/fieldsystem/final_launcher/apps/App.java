package uistore.fieldsystem.final_launcher.apps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * A launchable activity, named by package and class, with its label and application flags.
 */
public class App {

	// fields
	private String pkg_name = null;
	private String cls_name = null;
	/**
	 * destroy() clears only the label; the names remain, so launch() can still start the activity.
	 */
	private String label = null;
	private int flags = 0;

	// method
	/**
	 * Starts the activity from the given context and puts it first in the manager's history.
	 */
	public boolean launch(Context context, AppManager am) {
		// ACTION_MAIN with CATEGORY_LAUNCHER is how an app's launcher entry is started.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK is required because the activity may be started from an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(pkg_name, cls_name);
		try {
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			// A missing activity gives false and leaves the history unchanged.
			return false;
		}

		// History is written only after startActivity returned without error; a null manager skips
		// it.
		if (am != null) {
			am.addHistory(this, AppManager.HISTORY_NUM);
		}
		return true;
	}

	public void destroy() {
		label = null;
	}

	public String getPackageName() {
		return pkg_name;
	}

	public void setPackageName(String pkg_name) {
		this.pkg_name = pkg_name;
	}

	public String getClassName() {
		return cls_name;
	}

	public void setClassName(String cls_name) {
		this.cls_name = cls_name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}

/*
 * Application object holding the AppManager shared across activities. AppManagerGroup sets and
 * reads it through package-level accessors, and it is destroyed in onTerminate. On process start
 * it logs and sets the purchase-check flag on the CheckPuchaseForFL singleton to true.
 */
package uistore.fieldsystem.final_launcher;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import jp.co.teltetia.billing.CheckPuchaseForFL;

import uistore.fieldsystem.final_launcher.apps.AppManager;

public class FSApplication extends Application {
	private AppManager app_manager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("FinalLauncher", "プロセス起動");
		CheckPuchaseForFL checkPuchaseForFL =CheckPuchaseForFL.getInstance();
		checkPuchaseForFL.saveCheckExecFlag(true);
	}
	
	@Override
	public void onTerminate() {
		Log.e("FinalLauncher", "プロセス終了");
		
		// アプリケーションマネージャの破棄
		if(app_manager != null) {
			app_manager.destroy();
			app_manager = null;
		}
		
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration new_config) {
		super.onConfigurationChanged(new_config);
	}

	/**
	 * Returns null until a build publishes a manager, or after a package change or rebuild clears
	 * it.
	 */
	protected AppManager getAppManager() {
		return app_manager;
	}
	
	protected void setAppManager(AppManager app_manager) {
		this.app_manager = app_manager;
	}
}

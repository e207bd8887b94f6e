/*
 * Base activity group that owns the shared AppManager and keeps it in step with package installs,
 * removals and changes. On each resume it takes the manager cached in FSApplication. If there is
 * none, or the last build was cancelled, it rebuilds the manager on a background task behind a
 * non-cancelable progress dialog and then calls onResetAppManager. Pausing dismisses the dialog
 * and cancels a running build. A package broadcast receiver, registered from onCreate to
 * onDestroy, updates the manager and the item databases and calls the onUpdateApp, onAddApp or
 * onDeleteApp hooks that subclasses override.
 */
package uistore.fieldsystem.final_launcher;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import uistore.fieldsystem.final_launcher.apps.AppManager;
import uistore.fieldsystem.final_launcher.drawer.db.DrawerDb;
import uistore.fieldsystem.final_launcher.home.item.ItemDbUtility;

public class AppManagerGroup extends DragAndDropGroup {
	static private final String TAG = "AppManagerGroup";

	private AppsChangeReceiver receiver = null;
	private IntentFilter filter = null;
	private AppManager app_manager = null;
	/**
	 * Non-null only while a build is pending or running, so resetAppManager never starts a second
	 * one.
	 */
	private InitialAsyncTask initial_task = null;
	private ProgressDialog progress_dialog = null;
	/**
	 * Set when a build is cancelled, so the next onResume rebuilds even if FSApplication already
	 * received a manager from that build.
	 */
	private boolean is_canceled = false;
	
	public final AppManager getAppManager() {
		return app_manager;
	}

	@Override
	protected void onCreate(Bundle saved_state) {
		super.onCreate(saved_state);
		
		// アプリケーション更新通知の設定
		receiver = new AppsChangeReceiver(this);
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// The receiver stays registered while the activity is paused, so broadcasts can arrive
		// while no build is running.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		
		// アプリケーションマネージャの取得
		FSApplication application = (FSApplication)getApplication();
		// The manager is re-read on every resume. For example, after ACTION_PACKAGE_CHANGED,
		// destroyAppManager clears both references, so this finds null and a rebuild starts.
		app_manager = application.getAppManager();
		
		// アプリケーションマネージャが生成されていない
		if(is_canceled == true || app_manager == null) {
			// アプリケーションマネージャの再生成
			Log.e(TAG, "onResume - resetAppManager");
			is_canceled = false;
			resetAppManager();
		}
	}
	
	@Override
	protected void onPause() {
		// 進捗状況画面の破棄
		destroyProgressDialog();

		// 初期化処理のキャンセル
		if(initial_task != null) {
			// cancel(true) may interrupt the worker; onCancelled then runs on the UI thread and
			// sets is_canceled.
			if(initial_task.isCancelled() == false)
				initial_task.cancel(true);
			initial_task = null;
		}

		super.onPause();
	}

	/**
	 * These hooks are empty by default; onResetAppManager runs on the UI thread once a build has
	 * finished.
	 */
	protected void onResetAppManager() {};
	protected void onUpdateApp() {};
	protected void onAddApp() {};
	protected void onDeleteApp() {};
	
	private void resetAppManager() {
		// 初期化処理の実行
		if(initial_task == null) {
			initial_task = new InitialAsyncTask(this);
			initial_task.execute();
		}
	}
	
	/**
	 * Destroys the manager and clears both this activity's reference and the application's, so the
	 * next onResume rebuilds.
	 */
	private void destroyAppManager() {
		// アプリケーションマネージャの破棄
		if(app_manager != null) {
			app_manager.destroy();
			app_manager = null;
			FSApplication application = (FSApplication)getApplication();
			application.setAppManager(null);
		}
	}
	
	private void destroyProgressDialog() {
		// 進捗状況画面の破棄
		if(progress_dialog != null) {
			if(progress_dialog.isShowing() == true)
				progress_dialog.dismiss();
			progress_dialog = null;
		}
	}
	
	/**
	 * A static nested class with an explicit activity reference, which it uses to reach the
	 * activity's private fields.
	 */
	private static class InitialAsyncTask extends AsyncTask<Void, Void, Void> {
		
		private final AppManagerGroup activity;
		
		/**
		 * Runs off the UI thread. It destroys any old manager, builds a new one with this activity
		 * as context, and publishes it to both the activity and FSApplication.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// アプリケーションマネージャの破棄
			activity.destroyAppManager();
			
			// アプリケーションマネージャの生成
			AppManager app_manager = new AppManager();
			app_manager.createApps(activity);
			activity.app_manager = app_manager;
			
			// アプリケーションマネージャの受け渡し
			FSApplication application = (FSApplication)activity.getApplication();
			application.setAppManager(app_manager);
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// 進捗状況の表示文字列の設定
			String msg = activity.getString(R.string.act_main_dlg_initial_msg);

			// 進捗状況ダイアログの作成
			activity.progress_dialog = new ProgressDialog(activity);
			activity.progress_dialog.setCancelable(false);
			activity.progress_dialog.setIndeterminate(true);
			activity.progress_dialog.setMessage(msg);
			activity.progress_dialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// 進捗状況画面を破棄
			activity.destroyProgressDialog();
			// Clearing the task reference lets a later resetAppManager start a new build.
			activity.initial_task = null;
			
			// 再構築処理の実行
			activity.onResetAppManager();
		}
		
		@Override
		protected void onCancelled() {
			// 進捗状況画面を破棄
			activity.destroyProgressDialog();
			activity.initial_task = null;
			// This flag makes the next onResume rebuild the manager instead of reusing a partial
			// one.
			activity.is_canceled = true;
			
			super.onCancelled();
		}

		private InitialAsyncTask(AppManagerGroup activity) {
			this.activity = activity;
		};
	}

	private static class AppsChangeReceiver extends BroadcastReceiver {
		private final AppManagerGroup activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String action = intent.getAction();
				if(action != null) {
					// EXTRA_REPLACING is checked first because an app update sends REMOVED and
					// ADDED with it set to true; both then go to onUpdateApp instead of the add or
					// remove branches.
					if(intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) == true) {
						// アプリ更新
						activity.onUpdateApp();
						Log.e(TAG, "Updated Scheme:" + intent.getScheme() + " Data:" + intent.getDataString() + " SSP:" + intent.getData().getSchemeSpecificPart());
					} else if(action.equals(Intent.ACTION_PACKAGE_ADDED) == true) {
						// アプリ追加
						String pkg_name = intent.getData().getSchemeSpecificPart();
						// マネージャ未生成時は再生成時に反映される
						if(activity.app_manager != null)
							activity.app_manager.insertPackage(context, pkg_name);
						activity.onAddApp();
						Log.e(TAG, "Added Scheme:" + intent.getScheme() + " Data:" + intent.getDataString() + " SSP:" + intent.getData().getSchemeSpecificPart());
					} else if(action.equals(Intent.ACTION_PACKAGE_REMOVED) == true) {
						// アプリ削除
						String pkg_name = intent.getData().getSchemeSpecificPart();
						// Removal clears the package from the home-item database, the drawer
						// database and, if built, the manager, so no stale entries remain.
						ItemDbUtility.deletePackage(context, pkg_name);
						DrawerDb.getInstance().deleteAppsFromPackage(context, pkg_name);
						if(activity.app_manager != null)
							activity.app_manager.deletePackage(pkg_name);

						// アプリ削除の為、適用テーマのリセット
						ThemeManager tm = ThemeManager.getInstance();
						String theme = tm.getPackageName(context);
						// If the removed package supplied the active theme, the theme falls back
						// to this app's own package with an empty prefix.
						if(pkg_name.equals(theme) == true) {
							tm.setPackageName(context, "uistore.fieldsystem.final_launcher");
							tm.setPrefixName(context, "");
						}
						
						activity.onDeleteApp();
						Log.e(TAG, "Removed Scheme:" + intent.getScheme() + " Data:" + intent.getDataString() + " SSP:" + intent.getData().getSchemeSpecificPart());
					} else if(action.equals(Intent.ACTION_PACKAGE_CHANGED) == true) {
						// アプリ変更
						activity.destroyAppManager();
						Log.e(TAG, "Changed Scheme:" + intent.getScheme() + " Data:" + intent.getDataString() + " SSP:" + intent.getData().getSchemeSpecificPart());
					}
				}
			}
		}
		
		private AppsChangeReceiver(AppManagerGroup activity) {
			this.activity = activity;
		}
	}
}

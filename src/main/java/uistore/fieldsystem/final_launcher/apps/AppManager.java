/*
 * Keeps three lists of App objects: the launchable activities, a most-recent-first launch history,
 * and a snapshot of running processes. createApps rebuilds the activity list from a PackageManager
 * query sorted by display name, and insertPackage and deletePackage keep it up to date one package
 * at a time. findApp and getApps look entries up by package and class name. The static getAppView
 * methods build a label-and-icon row from lyt_app. destroy empties all three lists and calls
 * destroy on each App in the activity and process lists.
 */
package uistore.fieldsystem.final_launcher.apps;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.ResolveInfo.DisplayNameComparator;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;

public class AppManager {

	// static
	private static final String TAG = "AppManager";
	public static final int HISTORY_NUM = 100;

	// view
	public static View getAppView(Context context, String pkg_name,
			String cls_name) {
		// Resolves the activity's label and icon, and returns null if the activity is not
		// installed or either value is missing.
		Context app_context = context.getApplicationContext();

		ComponentName cmp_name = new ComponentName(pkg_name, cls_name);
		PackageManager pm = app_context.getPackageManager();
		String label = null;
		Bitmap icon = null;
		try {
			ActivityInfo ai = pm.getActivityInfo(cmp_name, 0);
			label = ai.loadLabel(pm).toString();
			icon = Utility.getBitmap(ai.loadIcon(pm));
		}
		catch (NameNotFoundException e) {
			Log.w(TAG, "NameNotFoundException PKG:" + cmp_name.getPackageName()
					+ " CLS:" + cmp_name.getClassName());
		}

		if (label == null || icon == null) {
			return null;
		}
		else {
			return getAppView(app_context, label, icon);
		}
	}

	/**
	 * The caller supplies the label and icon directly, so no PackageManager lookup happens here.
	 */
	public static View getAppView(Context context, String label,
			Bitmap icon) {
		Context app_context = context.getApplicationContext();
		LayoutInflater li = (LayoutInflater) app_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.lyt_app, null);

		TextView view_label = (TextView) view
				.findViewById(R.id.lyt_app_txt_label);
		view_label.setText(label);
		ImageView view_icon = (ImageView) view
				.findViewById(R.id.lyt_app_img_icon);
		view_icon.setImageBitmap(icon);

		return view;
	}

	// fields
	private final List<App> apps = new ArrayList<App>();
	/**
	 * Most recent first; holds the same App objects as apps, not copies.
	 */
	private final List<App> history = new ArrayList<App>();
	/**
	 * Rebuilt from scratch on every getRunningProcesses call, with that method holding this list's
	 * lock.
	 */
	private final List<App> processes = new ArrayList<App>();

	// method
	public App findApp(String pkg_name, String cls_name) {
		// A linear scan over apps that matches on both package and class name, so two activities
		// in one package stay separate.
		if (pkg_name == null || cls_name == null) {
			return null;
		}

		for (App app : apps) {
			if (app.getPackageName().equals(pkg_name)
					&& app.getClassName().equals(cls_name)) {
				return app;
			}
		}

		return null;
	}

	/**
	 * Returns the live list, so callers see later changes made by createApps, insertPackage and
	 * deletePackage.
	 */
	public List<App> getApps() {
		return apps;
	}

    /**
     * An app is dropped if its package holds any activity that has both the theme category and the
     * launcher category, so other activities in such a package are dropped too.
     */
    public List<App> getAppsExcludingThemes(Context context) {
        Context app_context = context.getApplicationContext();
        PackageManager pm = app_context.getPackageManager();

        String category_theme = app_context.getString(R.string.category_theme);
        Intent theme_intent = new Intent(Intent.ACTION_MAIN);
        theme_intent.addCategory(category_theme);
        theme_intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> themes = pm.queryIntentActivities(theme_intent, 0);

        List<App> list = new ArrayList<App>();
        for (App app : apps) {
            boolean is_theme = false;
            for (ResolveInfo theme : themes) {
                if (app.getPackageName().equals(theme.activityInfo.packageName)) {
                    is_theme = true;
                    break;
                }
            }
            if (!is_theme) {
                list.add(app);
            }
        }
        return list;
    }

	/**
	 * Pairs names by index, skips pairs that findApp cannot find, and keeps the order of the
	 * arrays; arrays of different lengths give null, not an empty list. For example, with
	 * ("a","x"), ("b","y") and only a/x installed, the result is [a/x].
	 */
	public List<App> getApps(String[] pkg_names, String[] cls_names) {

		if (pkg_names.length != cls_names.length) {
			return null;
		}
		List<App> apps = new ArrayList<App>();

		for (int i = 0; i < pkg_names.length; i++) {
			String pkg_name = pkg_names[i];
			String cls_name = cls_names[i];
			App app = findApp(pkg_name, cls_name);
			if (app == null) {
				continue;
			}
			apps.add(app);
		}

		return apps;
	}

	public void createApps(Context context) {
		Context app_context = context.getApplicationContext();
		// Destroys and clears the old entries first, so calling this again never leaves
		// duplicates.
		destroyApps();

		PackageManager pm = app_context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps_ris = pm.queryIntentActivities(intent, 0);

		if (apps_ris == null || apps_ris.size() <= 0) {
			return;
		}

		// Sorts the ResolveInfo list before converting it, so apps ends up in display-name order,
		// the same order that AppComparator restores after insertPackage.
		Collections.sort(apps_ris, new DisplayNameComparator(pm));
		for (ResolveInfo apps_ri : apps_ris) {
			App app = createApp(pm, apps_ri);
			if (app == null) {
				continue;
			}
			apps.add(app);
		}
	}

	public List<App> getHistory() {

		// Returns a copy with null entries left out, so callers cannot change the stored history.
		List<App> list = new ArrayList<App>();
		for (App app : history) {
			if (app == null) {
				continue;
			}
			list.add(app);
		}

		return list;
	}

	public void clearHistory() {
		history.clear();
	}

	/**
	 * An app already in the history moves to the front, and a new app is added only while the
	 * history holds fewer than history_num entries. With history_num 3 and [A,B,C], adding B gives
	 * [B,A,C], while adding D leaves the list unchanged.
	 */
	public void addHistory(App app, int history_num) {
		history.remove(app);

		if (history.size() < history_num) {
			history.add(0, app);
		}
	}

	public List<App> getRunningProcesses(Context context) {
		synchronized (processes) {
			Context app_context = context.getApplicationContext();
			// Clears the previous snapshot and destroys its entries, and the returned list is this
			// same internal list.
			destroyRunningProcesses();

			ActivityManager am = (ActivityManager) app_context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> pi_list = am.getRunningAppProcesses();
			if (pi_list == null) {
				return null;
			}

			PackageManager pm = app_context.getPackageManager();
			Log.i(TAG, "RunningProcesses:" + pi_list.size());
			for (RunningAppProcessInfo pi : pi_list) {
				if (pi == null) {
					continue;
				}

				ApplicationInfo ai = null;
				try {
					// The process name is looked up as a package name, so a process whose name is
					// not exactly a package name, such as one with a ':' suffix, is logged and
					// skipped.
					ai = pm.getApplicationInfo(pi.processName, 0);
				}
				catch (NameNotFoundException e) {
					Log.w(TAG, "NameNotFoundException PKG:" + pi.processName);
				}

				if (ai == null) {
					continue;
				}

				String pkg_name = ai.packageName;
				// This is the application class name, which can be null, so only the package name
				// is required below.
				String cls_name = ai.name;

				if (pkg_name == null) {
					continue;
				}

				String label = (String) ai.loadLabel(pm);
				int flags = ai.flags;

				// Processes become RunningProcessApp, whose launch refuses to start them.
				App app = new RunningProcessApp();
				app.setPackageName(pkg_name);
				app.setClassName(cls_name);
				app.setLabel(label);
				app.setFlags(flags);

				processes.add(app);
			}

			return processes;
		}
	}

	public void insertPackage(Context context, String pkg_name) {
		Context app_context = context.getApplicationContext();

		PackageManager pm = app_context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Restricting the query to one package means only that package's launcher activities are
		// considered.
		intent.setPackage(pkg_name);

		List<ResolveInfo> apps_ris = pm.queryIntentActivities(intent, 0);

		if (apps_ris != null && apps_ris.size() > 0) {
			for (ResolveInfo apps_ri : apps_ris) {
				App app = createApp(pm, apps_ri);
				if (app == null) {
					continue;
				}

				// Skips activities that are already listed, so calling this again for the same
				// package adds no duplicates.
				if (findApp(app.getPackageName(), app.getClassName()) == null) {
					apps.add(app);
				}
			}

			// New entries are appended at the end, so the whole list is sorted again to bring back
			// display-name order.
			Collections.sort(apps, new AppComparator(pm));
		}
	}

	public void deletePackage(String pkg_name) {
		if (apps == null) {
			return;
		}

		// History entries are only unlinked here, because the same objects are destroyed by the
		// next loop over apps.
		for (Iterator<App> iterator = history.iterator(); iterator.hasNext();) {
			App app = iterator.next();
			if (app == null || !app.getPackageName().equals(pkg_name)) {
				continue;
			}
			iterator.remove();
		}

		for (Iterator<App> iterator = apps.iterator(); iterator.hasNext();) {
			App app = iterator.next();
			if (app == null || !app.getPackageName().equals(pkg_name)) {
				continue;
			}
			app.destroy();
			iterator.remove();
		}
	}

	public void destroy() {
		clearHistory();
		destroyApps();
		destroyRunningProcesses();
	}

	private void destroyApps() {
		for (App app : apps) {
			if (app == null) {
				continue;
			}

			app.destroy();
		}

		apps.clear();
	}

	private void destroyRunningProcesses() {
		for (App app : processes) {
			if (app == null) {
				continue;
			}

			app.destroy();
		}

		processes.clear();
	}

	/**
	 * Returns null when the ResolveInfo has no activity, package or class, and the callers skip
	 * those entries. flags defaults to 0 when there is no ApplicationInfo.
	 */
	private App createApp(PackageManager pm, ResolveInfo apps_ri) {
		App app = null;

		ActivityInfo ai = apps_ri.activityInfo;
		if (ai == null) {
			return null;
		}

		String pkg_name = ai.packageName;
		String cls_name = ai.name;

		if (pkg_name == null || cls_name == null) {
			return null;
		}

		String label = apps_ri.loadLabel(pm).toString();
		int flags = 0;
		ApplicationInfo application_i = ai.applicationInfo;
		if (application_i != null) {
			flags = application_i.flags;
		}

		app = new App();
		app.setPackageName(pkg_name);
		app.setClassName(cls_name);
		app.setLabel(label);
		app.setFlags(flags);

		return app;
	}

	// inner class
	private static class AppComparator implements Comparator<App> {

		// field
		private final PackageManager pm;
		private final DisplayNameComparator dnc;

		// override
		@Override
		public int compare(App lhs, App rhs) {
			ResolveInfo l_ri = getResolveInfo(lhs);
			ResolveInfo r_ri = getResolveInfo(rhs);

			return dnc.compare(l_ri, r_ri);
		}

		// constructor
		private AppComparator(PackageManager pm) {
			this.pm = pm;
			dnc = new DisplayNameComparator(pm);
		}

		// method
		private ResolveInfo getResolveInfo(App app) {
			Intent intent = new Intent();
			intent.setClassName(app.getPackageName(), app.getClassName());
			return pm.resolveActivity(intent, 0);
		}
	}
}

/*
 * Home item for one launchable activity, named by package and class. Its view comes from
 * AppManager.getAppView. A tap starts that activity in a new task and, when an AppManager was
 * given, records the matching App in that manager's history. onDelete releases nothing.
 */
package uistore.fieldsystem.final_launcher.home.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.apps.AppManager;
import uistore.fieldsystem.final_launcher.home.old_db.ApplicationItemDto;

public class ApplicationItem extends BaseItem
{
	public ApplicationItem(AppManager manager)
	{
		super(TYPE_APPLICATION);

		this.manager = manager;
	}

	public ApplicationItem(AppManager manager, ApplicationItemDto dto)
	{
		super(dto);

		this.manager = manager;

		pkg_name = dto.pkg_name;
		cls_name = dto.cls_name;
	}

	@Override
	public View getView(Context context)
	{
		context = context.getApplicationContext();
		View ret_val = AppManager.getAppView(context, pkg_name, cls_name);
		// When getAppView gives null, that null is returned and no listeners are attached.
		if (ret_val != null)
		{
			// The click listener captures the package and class at build time, so later setter
			// calls do not change views that already exist.
			ret_val.setOnClickListener(new ApplicationClickListener(manager, pkg_name, cls_name));

			View.OnLongClickListener listener = getOnLongClickListener();
			if (listener != null)
				ret_val.setOnLongClickListener(listener);
		}

		return (ret_val);
	}

	@Override
	public void onDelete()
	{
	}

	public String getPackageName()
	{
		return (pkg_name);
	}

	public String getClassName()
	{
		return (cls_name);
	}

	public void setPackageName(String pkg_name)
	{
		this.pkg_name = pkg_name;
	}

	public void setClassName(String cls_name)
	{
		this.cls_name = cls_name;
	}

	private static class ApplicationClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Starting an activity from the application context rather than from an activity
			// requires FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(pkg_name, cls_name);

			// History is skipped when there is no manager or no matching App, but the launch still
			// happens.
			if (manager != null)
			{
				App app = manager.findApp(pkg_name, cls_name);
				if (app != null)
					manager.addHistory(app, AppManager.HISTORY_NUM);
			}

			Context context = v.getContext().getApplicationContext();
			context.startActivity(intent);
		}

		protected ApplicationClickListener(AppManager manager, String pkg_name, String cls_name)
		{
			this.manager = manager;
			this.pkg_name = pkg_name;
			this.cls_name = cls_name;
		}

		private final AppManager manager;
		private final String pkg_name;
		private final String cls_name;
	}

	private final AppManager manager;
	private String pkg_name = null;
	private String cls_name = null;
}

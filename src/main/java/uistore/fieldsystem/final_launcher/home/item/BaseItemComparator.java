/*
 * Orders home items alphabetically by their displayed name. For an application that name is the
 * activity label read from the PackageManager; for a shortcut or folder it is the stored label.
 * Any other type, a missing activity or a null label counts as the empty string, so such items
 * sort first. Names are looked up again on every compare call.
 */
package uistore.fieldsystem.final_launcher.home.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

public class BaseItemComparator implements Comparator<BaseItem>
{
	public BaseItemComparator(Context context)
	{
		this.context = context.getApplicationContext();
	}

	@Override
	public int compare(BaseItem lhs, BaseItem rhs)
	{
		String lhs_label = getBaseItemName(lhs);
		if (lhs_label == null)
			lhs_label = "";

		String rhs_label = getBaseItemName(rhs);
		if (rhs_label == null)
			rhs_label = "";

		// String.compareTo compares UTF-16 code units and is case-sensitive, e.g. "Camera" sorts
		// before "calendar" because 'C' (67) is less than 'c' (99).
		return (lhs_label.compareTo(rhs_label));
	}

	private String getBaseItemName(BaseItem item)
	{
		String ret_val = null;
		switch (item.getType())
		{
		case BaseItem.TYPE_APPLICATION:
			// The cast holds only as long as the type code matches the item's subclass.
			String pkg_name = ((ApplicationItem)item).getPackageName();
			String cls_name = ((ApplicationItem)item).getClassName();
			ComponentName cmp_name = new ComponentName(pkg_name, cls_name);

			PackageManager pkg_manager = context.getPackageManager();
			try
			{
				// An activity that is not installed throws NameNotFoundException, which is caught,
				// leaving the name null.
				ActivityInfo info = pkg_manager.getActivityInfo(cmp_name, PackageManager.GET_META_DATA);
				if (info != null)
					ret_val = info.loadLabel(pkg_manager).toString();
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// unknown activity: no name
			}

			break;

		case BaseItem.TYPE_SHORTCUT:
			ret_val = ((ShortcutItem)item).getLabel();
			break;

		case BaseItem.TYPE_APPFOLDER:
			ret_val = ((AppFolderItem)item).getLabel();
			break;

		default:
			break;
		}

		return (ret_val);
	}

	private final Context context;
}

/*
 * Represents a home-screen folder as a labelled item with a folder icon taken from the theme. A
 * tap asks the MainActivity to open the folder's view, and a long press goes to whatever listener
 * was set on the base item. The folder id links the folder to the items stored inside it. Deleting
 * the folder loads those items through ItemDbUtility, removes each one from the database and runs
 * its own onDelete, then removes the folder's own record.
 */
package uistore.fieldsystem.final_launcher.home.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.itemdatabase.AppFolderItemDto;

public class AppFolderItem extends BaseItem
{
	public AppFolderItem(MainActivity activity)
	{
		super(TYPE_APPFOLDER);

		this.activity = activity;
	}

	/**
	 * Restores a folder from a stored record: the base constructor copies the shared position
	 * fields, and this constructor adds the folder id and label.
	 */
	public AppFolderItem(MainActivity activity, AppFolderItemDto dto)
	{
		super(dto);

		this.activity = activity;

		folder_id = dto.folder_id;
		label = dto.label;
	}

	@Override
	public View getView(Context context)
	{
		context = context.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View ret_val = inflater.inflate(R.layout.lyt_app, null);
		// A folder with no label, or a theme with no "folder_icon" drawable, yields null instead
		// of a view, so callers must handle a null result.
		if (label == null)
			return (null);

		TextView txt_label = (TextView)ret_val.findViewById(R.id.lyt_app_txt_label);
		txt_label.setText(label);

		Drawable drawable = ThemeManager.getInstance().getDrawable(context, "folder_icon");
		if (drawable == null)
			return (null);

		ImageView img_icon = (ImageView)ret_val.findViewById(R.id.lyt_app_img_icon);
		img_icon.setImageDrawable(drawable);

		// The listener keeps this item, so the activity receives the whole folder item rather than
		// only its id.
		ret_val.setOnClickListener(new AppFolderClickListener(activity, this));

		// The long-click listener is read when the view is built, so setting one on the item later
		// does not reach views that already exist.
		View.OnLongClickListener listener = getOnLongClickListener();
		if (listener != null)
			ret_val.setOnLongClickListener(listener);

		return (ret_val);
	}

	@Override
	public void onDelete()
	{
		Context context = activity.getApplicationContext();
		// Children are found by folder_id, and calling onDelete on each one lets nested folders
		// recurse and widget items release their widget ids.
		List<BaseItem> list = ItemDbUtility.getAppFolderItemList(context, activity, activity.getAppManager(), folder_id);
		for (BaseItem item : list)
		{
			ItemDbUtility.deleteItem(context, item);
			item.onDelete();
		}
		// The folder's own record is removed last, after everything it contained.
		ItemDbUtility.deleteItem(context, this);
	}

	public int getFolderId()
	{
		return (folder_id);
	}

	public String getLabel()
	{
		return (label);
	}

	public void setFolderId(int folder_id)
	{
		this.folder_id = folder_id;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	private static class AppFolderClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			activity.openAppFolderView(folder_item);
		}

		private AppFolderClickListener(MainActivity activity, AppFolderItem item)
		{
			this.activity = activity;
			this.folder_item = item;
		}

		private final MainActivity activity;
		private final AppFolderItem folder_item;
	}

	private final MainActivity activity;
	/**
	 * -1 marks a folder that has no id assigned yet.
	 */
	private int folder_id = -1;
	private String label = null;
}

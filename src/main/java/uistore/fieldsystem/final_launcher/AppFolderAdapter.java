/*
 * Adapts a list of home items into rows for an app folder. Each call builds a fresh view from the
 * BaseItem, applies the shared home-item styling, and forces its icon frame to a square of the
 * folder icon dimension. The result is hosted inside a FrameLayout that is reused across calls by
 * emptying it first.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import uistore.fieldsystem.final_launcher.home.item.BaseItem;

public class AppFolderAdapter extends ArrayAdapter<BaseItem> {
	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		Context context = getContext().getApplicationContext();
		int icon_size = context.getResources().getDimensionPixelSize(R.dimen.lyt_appfolder_app_icon_size);
		
		// アイテムの生成
		View view = getItem(position).getView(context);
		view = Utility.designHomeItemView(view);
		// The icon frame becomes an icon_size by icon_size square whatever size the item layout
		// gave it.
		view.findViewById(R.id.lyt_app_frm_icon).setLayoutParams(new LinearLayout.LayoutParams(icon_size, icon_size));

		// アイテムの配置
		if(convert_view == null)
			convert_view = new FrameLayout(context);
		else
			((FrameLayout)convert_view).removeAllViews();
		((FrameLayout)convert_view).addView(view);

		// A recycled convert_view is cast to FrameLayout, so it must be a frame this method
		// returned earlier; removing its old child first keeps exactly one item view per frame.
		return convert_view;
	}
	
	/**
	 * Resource id 0 is never inflated because getView builds every view itself; the adapter holds
	 * the application context, not the caller's.
	 */
	public AppFolderAdapter(Context context, List<BaseItem> item) {
		super(context.getApplicationContext(), 0, item);
	}
}

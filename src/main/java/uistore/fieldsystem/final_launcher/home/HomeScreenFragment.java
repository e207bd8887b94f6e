/*
 * Draws one home page as three stacked FrameLayouts for folders, shortcuts and app widgets. Each
 * reset method clears its layer and adds one view per valid cursor row, placed in pixels from the
 * grid cell size that HomeFragment passes in the arguments. An item at column c and row r spanning
 * w by h cells gets margins c·gridW and r·gridH and size w·gridW by h·gridH. Once a layer is
 * drawn, its fade argument is removed, so later rebuilds run without it.
 */
package uistore.fieldsystem.final_launcher.home;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ScreenFragment;
import uistore.fieldsystem.final_launcher.Utility;

public class HomeScreenFragment extends ScreenFragment {
	
	protected static final String ARG_KEY_GRID_W = "arg_key_grid_w";
	protected static final String ARG_KEY_GRID_H = "arg_key_grid_h";
	
	private FrameLayout folderLayout;
	private FrameLayout shortcutLayout;
	private FrameLayout appWidgetLayout;
	private LayoutInflater inflater;
	private int gridW;
	private int gridH;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the reset methods can inflate item views outside onCreateView.
		inflater = activity.getLayoutInflater();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read without a null check, so this fragment must be created with a
		// Bundle holding both cell sizes, as ScreensHandler does.
		gridW = getArguments().getInt(ARG_KEY_GRID_W);
		gridH = getArguments().getInt(ARG_KEY_GRID_H);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_screen, container, false);
		setHintView((ImageView) view.findViewById(R.id.home_screen_hint));
		folderLayout = (FrameLayout) view.findViewById(R.id.home_screen_folder);
		shortcutLayout = (FrameLayout) view.findViewById(R.id.home_screen_shortcut);
		appWidgetLayout = (FrameLayout) view.findViewById(R.id.home_screen_app_widget);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// The layers are emptied so their item views do not stay attached when the view is
		// rebuilt.
		folderLayout.removeAllViews();
		shortcutLayout.removeAllViews();
		appWidgetLayout.removeAllViews();
		super.onDestroyView();
	}

	@Override
	protected void resetAllFolderViews(Cursor data) {
		FrameLayout layout = folderLayout;
		layout.removeAllViews();
		for (boolean isNext = data.moveToFirst(); isNext; isNext = data.moveToNext()) {
			boolean draggable = checkItemCursor(data);
			if (draggable) {
				View view = createFolderView(inflater, data);
				ItemHolder holder = new ItemHolder(data);
				// For example, with 270 by 300 pixel cells, a folder at column 1, row 2, spanning
				// 2 by 1 is 540 by 300 pixels with left margin 270 and top margin 600.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						gridW * holder.cols, gridH * holder.rows, Gravity.LEFT | Gravity.TOP);
				params.topMargin = gridH * holder.row;
				params.leftMargin = gridW * holder.col;
				layout.addView(view, params);
			}
		}
		Bundle args = getArguments();
		if (args != null) {
			// Removed from the stored arguments, so a later reload of this layer runs without the
			// folder fade.
			args.remove("arg_key_fade_folders");
		}
	}
	
	@Override
	protected void resetAllShortcutViews(Cursor data) {
		FrameLayout layout = shortcutLayout;
		layout.removeAllViews();
		for (boolean isNext = data.moveToFirst(); isNext; isNext = data.moveToNext()) {
			boolean draggable = checkItemCursor(data);
			if (draggable) {
				View view = createShortcutView(inflater, data);
				ItemHolder holder = new ItemHolder(data);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						gridW * holder.cols, gridH * holder.rows, Gravity.LEFT | Gravity.TOP);
				params.topMargin = gridH * holder.row;
				params.leftMargin = gridW * holder.col;
				layout.addView(view, params);
			}
		}
		Bundle args = getArguments();
		if (args != null) {
			args.remove("arg_key_fade_shortcuts");
		}
	}
	
	@Override
	protected void resetAllAppWidgetViews(Cursor data) {
		FrameLayout layout = appWidgetLayout;
		layout.removeAllViews();
		AppWidgetHost host = getAppWidgetHost();
		AppWidgetManager manager = AppWidgetManager.getInstance(getActivity());
		for (boolean isNext = data.moveToFirst(); isNext; isNext = data.moveToNext()) {
			boolean draggable = checkItemCursor(data);
			if (draggable) {
				int shortcutId = data.getInt(data.getColumnIndex("_id"));
				int appWidgetId = data.getInt(data.getColumnIndex("app_widget_table_col_app_widget_id"));
				AppWidgetProviderInfo providerInfo = manager.getAppWidgetInfo(appWidgetId);
				// A widget whose provider is no longer installed has its id freed in the host and
				// its row queued for deletion.
				if (providerInfo == null) {
					host.deleteAppWidgetId(appWidgetId);
					addDeleteItem(shortcutId);
					continue;
				}
				ItemHolder holder = new ItemHolder(data);
				// The item's last column and row must fall inside the grid. With 4 columns, a
				// widget at column 3 spanning 2 ends at column 4, fails the test, and is deleted
				// like an orphan.
				if (holder.col + holder.cols - 1 < Utility.getHomeGridColumns(getActivity()) &&
						holder.row + holder.rows - 1 < Utility.getHomeGridRows(getActivity())) {
					int width = gridW * holder.cols;
					int height = gridH * holder.rows;
					// The cell-based size is raised to the provider's minimum size, so a widget
					// may extend past its grid cells.
					if (width < providerInfo.minWidth) {
						width = providerInfo.minWidth;
					}
					if (height < providerInfo.minHeight) {
						height = providerInfo.minHeight;
					}
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
					params.topMargin = gridH * holder.row;
					params.leftMargin = gridW * holder.col;
					View view = createAppWidgetView(inflater, data, appWidgetId, providerInfo);
					layout.addView(view, params);
				} else {
					host.deleteAppWidgetId(appWidgetId);
					addDeleteItem(shortcutId);
					continue;
				}
			}
		}
		Bundle args = getArguments();
		if (args != null) {
			args.remove("arg_key_fade_appwidgets");
		}
	}

	@Override
	protected int getScreenType() {
		return HomeProvider.ItemTable.PARENT_TYPE_HOME;
	}
	
	@Override
	protected DraggingInfo createDraggingInfo() {
		int cols = Utility.getHomeGridColumns(getActivity());
		int rows = Utility.getHomeGridRows(getActivity());
		// Returns null when the grid preferences give no columns or rows.
		if (cols > 0 && rows > 0) {
			return new DraggingInfo(cols, rows);
		}
		return null;
	}

}

/*
 * Shows a menu of actions for one drawer app. onCreate reads the app id and tab id from the
 * launching intent and starts a loader only when the app id is non-zero. onLoadFinished reads that
 * app's row, fills the header and builds the action list from the row's flags and the tab id. A
 * tap runs the chosen action through DrawerProvider or createShortcut and then closes the
 * activity. pkgName, iconPath and appLabel are set only when the load finishes, so the shortcut
 * action relies on the load having run first.
 */
package uistore.fieldsystem.final_launcher.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

public class AppManagerActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * Action codes held as Integers by FunctionAdapter; getView and onItemClick both switch on
	 * them, so a new code needs a case in each.
	 */
	private static final int FUNCTION_LAUNCH = 0;
	private static final int FUNCTION_SHORTCUT = 1;
	private static final int FUNCTION_SETTINGS = 2;
	private static final int FUNCTION_REMOVE = 3;
	private static final int FUNCTION_DELETE = 4;
	private static final int FUNCTION_DELETE_UPDATE = 5;

	public static final String EX_APP_ID = "ex_app_id";
	public static final String EX_TAB_ID = "ex_tab_id";

	/**
	 * 0 means no app was given; onCreate then starts no loader and the list stays empty.
	 */
	private int appId = 0;
	/**
	 * 0 marks the unregistered tab, for which onLoadFinished offers no remove action.
	 */
	private int tabId = 0;
	private String pkgName = null;
	private String iconPath = null;
	private String appLabel = null;

	/**
	 * Maps each action code to an icon and a label. The layout id passed to super is 0 because
	 * getView inflates its own row layout.
	 */
	private static class FunctionAdapter extends ArrayAdapter<Integer> {
		private final LayoutInflater inflater;

		public FunctionAdapter(Context context, List<Integer> objects) {
			super(context, 0, objects);

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and only a missing one is inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_app_manager,
						parent, false);
			}

			ImageView icon = (ImageView) convertView
					.findViewById(R.id.app_manager_item_icon);
			TextView label = (TextView) convertView
					.findViewById(R.id.app_manager_item_label);

			// A code with no case here keeps whatever icon and label a recycled row last showed.
			switch (getItem(position)) {
			case FUNCTION_LAUNCH:
				icon.setImageResource(R.drawable.dock_drawer);
				label.setText(R.string.app_manager_item_launch);
				break;
			case FUNCTION_SHORTCUT:
				icon.setImageResource(R.drawable.dock_home);
				label.setText(R.string.app_manager_item_shortcut);
				break;
			case FUNCTION_SETTINGS:
				icon.setImageResource(R.drawable.dock_setting);
				label.setText(R.string.app_manager_item_settings);
				break;
			case FUNCTION_REMOVE:
				icon.setImageResource(R.drawable.dock_del);
				label.setText(R.string.app_manager_item_remove);
				break;
			case FUNCTION_DELETE:
				icon.setImageResource(R.drawable.dock_del);
				label.setText(R.string.app_manager_item_delete);
				break;
			case FUNCTION_DELETE_UPDATE:
				icon.setImageResource(R.drawable.dock_del);
				label.setText(R.string.app_manager_item_delete_update);
				break;
			}

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the Integer action code that FunctionAdapter holds at this position.
		switch (((Integer) parent.getItemAtPosition(position)).intValue()) {
		case FUNCTION_LAUNCH:
			DrawerProvider.AppsTable.launchApp(this, appId);
			break;
		case FUNCTION_SHORTCUT:
			// createShortcut returns false when the last opened home has no free 1x1 cell.
			if (!createShortcut()) {
				Toast.makeText(this, R.string.home_no_space, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case FUNCTION_SETTINGS:
			DrawerProvider.AppsTable.startAppSetting(this, appId);
			break;
		case FUNCTION_REMOVE:
			DrawerProvider.LinkTable.disconnectLink(this, appId, tabId);
			break;
		case FUNCTION_DELETE:
		// Both delete entries make the same call; only their labels differ.
		case FUNCTION_DELETE_UPDATE:
			DrawerProvider.AppsTable.startAppDeleting(this, appId);
			break;
		}

		// Runs after every choice, including a code with no case, so the menu always closes after
		// a tap.
		finish();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader id is the app id (see onCreate), so appId 42 gives the selection "_id == 42".
		return new CursorLoader(this, DrawerProvider.AppsTable.CONTENT_URI,
				null, "_id == " + id, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null) {
			// On an empty result the cursor is only closed, and the header and list keep their
			// layout defaults.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				pkgName = cursor.getString(cursor
						.getColumnIndex("apps_table_col_pkg"));
				iconPath = cursor.getString(cursor
						.getColumnIndex("_data"));
				appLabel = cursor.getString(cursor
						.getColumnIndex("apps_table_col_label"));

				int flags = cursor
						.getInt(cursor
								.getColumnIndex("apps_table_col_flags"));
				// The _data column is used as an image URI for the header icon and is also stored
				// with any shortcut.
				Uri headerImage = Uri.parse(iconPath);

				TextView header = (TextView) findViewById(R.id.app_label);
				TextView pkgView = (TextView) findViewById(R.id.app_pkg_name);
				ImageView icon = (ImageView) findViewById(R.id.app_icon);

				// ヘッダーの設定
				pkgView.setText(pkgName);
				header.setText(appLabel);
				icon.setImageURI(headerImage);

				// フラグから機能リストの作成
				List<Integer> functionList = new ArrayList<Integer>();

				functionList.add(FUNCTION_LAUNCH); // すべてに表示される起動
				functionList.add(FUNCTION_SHORTCUT); // すべてに表示されるショートカット
				functionList.add(FUNCTION_SETTINGS); // すべてに表示される設定

				if (tabId != 0) { // 未登録タブ以外のアプリにはリンク削除の項目がでて欲しい
					functionList.add(FUNCTION_REMOVE);
				}

				// Example: an updated system app in a registered tab gets launch, shortcut,
				// settings, remove and delete-update. A system app that has not been updated gets
				// no delete entry. A user app always gets delete.
				if ((flags & DrawerProvider.AppsTable.FLAG_SYSTEM) != 0) { // システムアプリ
					if ((flags & DrawerProvider.AppsTable.FLAG_UPDATED) != 0) { // システムアプリが更新されたもの
						functionList.add(FUNCTION_DELETE_UPDATE);
					}
				} else { // ユーザーアプリ
					functionList.add(FUNCTION_DELETE);
				}

				ListView list = (ListView) findViewById(R.id.app_manager_list);

				list.setOnItemClickListener(this);
				// A fresh adapter on each load replaces the list instead of appending to it.
				list.setAdapter(new FunctionAdapter(this, functionList));

				// The cursor is closed here because onLoaderReset does nothing with it.
				if (!cursor.isClosed()) {
					cursor.close();
				}
			} else {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_manager);

		// インテントからアプリIDを取得
		Intent intent = getIntent();

		if (intent != null) {
			appId = intent.getIntExtra(EX_APP_ID, 0);

			// The app id doubles as the loader id, which onCreateLoader turns into the row
			// selection.
			if (appId != 0) {
				tabId = intent.getIntExtra(EX_TAB_ID, 0);
				// IDがちゃんとあるならローダーを起動
				getSupportLoaderManager().restartLoader(appId, null, this);
			}
		}
	}

	/**
	 * Reads the last opened home id from preferences (default 0) and asks for a free 1x1 cell
	 * there. If one is found, it inserts a shortcut row, then an item row that points at it. It
	 * returns false without writing anything when there is no free cell.
	 */
	private boolean createShortcut() {
		// 最後に開いたホームを取得する
		int id = Utility.getPrefsInt(this,
				"pref_key_last_opened_home", 0);

		// 空きを検索する
		Point grid = HomeProvider.ItemTable.findEnableGrid(this, 0, id, 1, 1);

		// 空きがなければ終了
		if(grid != null) {
			// ショートカットテーブルに登録
			ContentValues values = HomeProvider.ShortcutTable.createContentValues(appId, pkgName, appLabel, null, iconPath);
			ContentResolver cr = getContentResolver();
			Uri newRecord = cr.insert(HomeProvider.ShortcutTable.CONTENT_URI, values);
			// The new shortcut id is the last segment of the URI returned by insert, so insert
			// must return a URI ending in a numeric id.
			int newId = Integer.parseInt(newRecord.getLastPathSegment());

			// 空きグリッドにアイテムを配置
			values = HomeProvider.ItemTable.createContentValues(pkgName,
					"shortcut_table", newId,
					HomeProvider.ItemTable.PARENT_TYPE_HOME, id, grid.x, grid.y, 1, 1, 0, -1);
			// The item row links shortcut_table row newId to the home page id at the free cell,
			// with size 1 by 1.
			cr.insert(HomeProvider.ItemTable.CONTENT_URI, values);

			return true;
		} else {
			return false;
		}
	}
}

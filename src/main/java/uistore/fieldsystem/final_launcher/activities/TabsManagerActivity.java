/*
 * Lists every drawer tab in tabs_table_col_order order. onCreate attaches an adapter with no
 * cursor and starts loader 0, and onLoadFinished swaps in each new cursor and closes the old one.
 * Tapping a row copies the tab's id, icon, flags and label into a Bundle under the ARG_KEY_
 * constants and shows TabsManagerDialog. That dialog reads the same keys and passes them on to
 * TabRenameDialog. Changes made by those dialogs show in the list only when the loader delivers a
 * new cursor.
 */
package uistore.fieldsystem.final_launcher.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;

public class TabsManagerActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * TabsManagerDialog and TabRenameDialog read these keys, so they must match what onItemClick
	 * writes.
	 */
	protected static final String ARG_KEY_ICON = "arg_key_icon";
	protected static final String ARG_KEY_FLAGS = "arg_key_flags";
	protected static final String ARG_KEY_LABEL = "arg_key_label";
	protected static final String ARG_KEY_ID = "arg_key_id";

	private TabsAdapter adapter;

	/**
	 * Binds one tab row. autoRequery is off, so fresh data arrives only through swapCursor.
	 */
	private static class TabsAdapter extends CursorAdapter {
		private final LayoutInflater inflater;
		private final ThemeManager tm;

		public TabsAdapter(Context context, Cursor cursor) {
			super(context, cursor, false);

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			tm = ThemeManager.getInstance();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.item_tabs_manager, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int icon = cursor
					.getInt(cursor
							.getColumnIndex("tabs_table_col_icon"));
			int flags = cursor
					.getInt(cursor
							.getColumnIndex("tabs_table_col_flags"));
			String label = cursor
					.getString(cursor
							.getColumnIndex("tabs_table_col_label"));

			ImageView iconView = (ImageView) view
					.findViewById(R.id.tabs_manager_item_icon);
			TextView flagText = (TextView) view
					.findViewById(R.id.tabs_manager_item_flags);
			TextView labelText = (TextView) view
					.findViewById(R.id.tabs_manager_item_label);

			// Builds "kind / visibility", with " / secret" added when that flag is set. Example:
			// FLAG_HISTORY with FLAG_HIDDEN gives the system text, then the invisible text. A tab
			// with none of the four system bits that is secret gives user / visible / secret.
			StringBuffer flagBuffer = new StringBuffer();

			// システムタブのフラグがどれも立っていなければユーザータブ
			if ((flags & (DrawerProvider.TabsTable.FLAG_ALLAPPS
					| DrawerProvider.TabsTable.FLAG_HISTORY
					| DrawerProvider.TabsTable.FLAG_RUNNING
					| DrawerProvider.TabsTable.FLAG_ADDTABS)) == 0) {
				flagBuffer.append(context
						.getString(R.string.tabs_manager_flag_user));
			} else {
				flagBuffer.append(context
						.getString(R.string.tabs_manager_flag_system));
			}

			if ((flags & DrawerProvider.TabsTable.FLAG_HIDDEN) == 0) {
				flagBuffer.append(" / ");
				flagBuffer
						.append(context
								.getString(R.string.tabs_manager_flag_visible));
			} else {
				flagBuffer.append(" / ");
				flagBuffer
						.append(context
								.getString(R.string.tabs_manager_flag_invisible));
			}

			if ((flags & DrawerProvider.TabsTable.FLAG_SECRET) != 0) {
				flagBuffer.append(" / ");
				flagBuffer.append(context.getString(R.string.tabs_manager_flag_secret));
			}

			// The icon depends on both the icon column and the flags.
			iconView.setImageDrawable(DrawerProvider.TabsTable.getDrawerTabIcon(context, tm, icon, flags));
			flagText.setText(flagBuffer);
			labelText.setText(label);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns the adapter's cursor moved to this position, so its columns are read
		// right away.
		Cursor cursor = (Cursor) adapter.getItem(position);

		int tabId = cursor.getInt(cursor
				.getColumnIndex("_id"));
		int tabIcon = cursor.getInt(cursor
				.getColumnIndex("tabs_table_col_icon"));
		int tabFlags = cursor.getInt(cursor
				.getColumnIndex("tabs_table_col_flags"));
		String tabLabel = cursor.getString(cursor
				.getColumnIndex("tabs_table_col_label"));

		// ダイアログ用引数の設定
		Bundle args = new Bundle();

		args.putInt(ARG_KEY_ID, tabId);
		args.putInt(ARG_KEY_ICON, tabIcon);
		args.putInt(ARG_KEY_FLAGS, tabFlags);
		args.putString(ARG_KEY_LABEL, tabLabel);

		TabsManagerDialog dialog = new TabsManagerDialog();

		dialog.setArguments(args);
		Utility.showDialogFragment(getSupportFragmentManager(), dialog, getString(R.string.tag_dlg_tabs_manager));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads all rows with no selection; the loader id is not used.
		return new CursorLoader(this, DrawerProvider.TabsTable.CONTENT_URI,
				null, null, null, "tabs_table_col_order");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor returns the previous cursor without closing it, so it is closed here.
		Cursor oldCursor = adapter.swapCursor(cursor);
		if (oldCursor != null && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Swapping in null empties the list and closes the cursor the adapter held.
		onLoadFinished(loader, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs_manager);

		ListView tabList = (ListView) findViewById(R.id.tabs_manager_list);

		tabList.setOnItemClickListener(this);
		// The adapter starts with no cursor, so the list is empty until the first load finishes.
		tabList.setAdapter(adapter = new TabsAdapter(this, null));

		getSupportLoaderManager().restartLoader(0, null, this);
	}
}

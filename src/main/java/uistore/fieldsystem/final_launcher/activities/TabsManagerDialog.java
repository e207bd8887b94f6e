/*
 * Shows the actions for one tab picked in TabsManagerActivity. onCreateDialog reads the id, flags,
 * icon and label from the arguments and asks DrawerProvider for the action labels allowed by those
 * flags. onClick matches the tapped label against string resources, then opens TabRenameDialog
 * with the same arguments, clears or sets the hidden flag, or deletes the tab with its links.
 */
package uistore.fieldsystem.final_launcher.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.List;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;

public class TabsManagerDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private int id = 0;
	private int flags = 0;
	private List<String> functionList = null;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With id 0 or no list built, a tap does nothing and the dialog is not dismissed.
		if (id != 0 && functionList != null) {
			// which indexes functionList because the adapter was built from that same list.
			String key = functionList.get(which);

			ContentResolver cr = getActivity().getContentResolver();

			// Actions are matched by their displayed text, so the strings from
			// getDrawerTabFunctions must equal these resources.
			if(getString(R.string.tab_manager_rename).equals(key)) {
				// タブ名の編集
				TabRenameDialog renamer = new TabRenameDialog();

				renamer.setArguments(getArguments());

				Utility.showDialogFragment(getFragmentManager(), renamer, getString(R.string.tag_dlg_tab_rename));
			} else if (getString(R.string.tab_manager_show).equals(key)) {
				// 非表示→表示
				ContentValues values = new ContentValues();
				// Clears only the hidden bit of the flags read at dialog creation; for example,
				// FLAG_HIDDEN plus FLAG_SECRET becomes FLAG_SECRET.
				values.put("tabs_table_col_flags", flags & ~DrawerProvider.TabsTable.FLAG_HIDDEN);

				cr.update(DrawerProvider.TabsTable.CONTENT_URI, values, "_id == " + id, null);
			} else if (getString(R.string.tab_manager_hide).equals(key)) {
				// 表示→非表示
				ContentValues values = new ContentValues();
				values.put("tabs_table_col_flags", flags | DrawerProvider.TabsTable.FLAG_HIDDEN);

				cr.update(DrawerProvider.TabsTable.CONTENT_URI, values, "_id == " + id, null);
			} else if (getString(R.string.tab_manager_remove).equals(key)) {
				// 削除
				cr.delete(DrawerProvider.LinkTable.CONTENT_URI, "link_table_col_tab_id == " + id, null);
				cr.delete(DrawerProvider.TabsTable.CONTENT_URI, "_id == " + id, null);
			}

			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();

		if (arguments == null) {
			return null;
		}

		id = arguments.getInt(TabsManagerActivity.ARG_KEY_ID);
		flags = arguments.getInt(TabsManagerActivity.ARG_KEY_FLAGS);
		int resId = arguments.getInt(TabsManagerActivity.ARG_KEY_ICON);
		String title = arguments.getString(TabsManagerActivity.ARG_KEY_LABEL);

		ThemeManager tm = ThemeManager.getInstance();
		Drawable icon = DrawerProvider.TabsTable.getDrawerTabIcon(getActivity(), tm, resId, flags);

		// フラグから機能リストの作成
		functionList = DrawerProvider.TabsTable.getDrawerTabFunctions(getActivity(), flags);

		// アダプターの設定
		ListAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dlg, functionList);

		// ビルダー
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setIcon(icon)
				.setAdapter(adapter, this)
				.create();
	}
}

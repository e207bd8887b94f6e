/*
 * Renames one drawer tab. onCreate builds the text field, and onCreateDialog reads the tab id,
 * icon, flags and label from the arguments and pre-fills the field with the current label. The
 * positive button or the Enter key writes the new label to that tab's row, and either button
 * dismisses the dialog.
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
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;

public class TabRenameDialog extends DialogFragment implements View.OnFocusChangeListener, View.OnKeyListener, DialogInterface.OnClickListener {

	/**
	 * Tab id from the arguments; it stays 0 until onCreateDialog has run.
	 */
	private int id = 0;
	private EditText editText;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			String label = editText.getEditableText().toString();

			// Empty text leaves the stored label unchanged, but the dialog is still dismissed.
			if(label != null && label.length() > 0) {
				ContentValues values = new ContentValues();
				values.put("tabs_table_col_label", label);

				ContentResolver cr = getActivity().getContentResolver();
				cr.update(DrawerProvider.TabsTable.CONTENT_URI, values, "_id == " + id, null);
			}
		}

		dismiss();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of Enter saves, so one press saves once; the key-down returns false and
		// passes through.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
			return true;
		}

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows the soft keyboard while the field has focus and hides it otherwise.
		if(hasFocus) {
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    } else {
	    	getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		editText = new EditText(getActivity());
		editText.setOnKeyListener(this);
		editText.setOnFocusChangeListener(this);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setHint(R.string.tab_editor_hint);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();

		if (arguments == null) {
			// Without arguments there is no tab id or label to edit, so no dialog is built.
			return null;
		}

		id = arguments.getInt(TabsManagerActivity.ARG_KEY_ID);

		int tabIcon = arguments.getInt(TabsManagerActivity.ARG_KEY_ICON);
		int tabFlags = arguments.getInt(TabsManagerActivity.ARG_KEY_FLAGS);
		String tabLabel = arguments.getString(TabsManagerActivity.ARG_KEY_LABEL);

		ThemeManager tm = ThemeManager.getInstance();
		Drawable icon = DrawerProvider.TabsTable.getDrawerTabIcon(getActivity(), tm, tabIcon, tabFlags);

		// タブ名名の編集
		editText.setText(tabLabel);

		//ビルダー
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.tab_manager_rename)
				.setIcon(icon)
				.setView(editText)
				.setPositiveButton(R.string.decide, this)
				.setNegativeButton(R.string.cancel, this)
				.create();

	}
}

/*
 * Dialog fragment that renames a home screen folder or, if no folder record with the given id
 * exists, creates one. The caller passes the folder id and current label as arguments. onCreate
 * builds a prefilled EditText, which onCreateDialog then places in an AlertDialog. The positive
 * button or the Enter key runs editFolder. editFolder queries the folder table through
 * HomeProvider, then either updates the label or inserts a new folder record plus an item record
 * that places it on a home screen cell. Either button dismisses the dialog afterwards.
 */
package uistore.fieldsystem.final_launcher.folder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

public class FolderEditorDialog extends DialogFragment
        implements View.OnFocusChangeListener,
        View.OnKeyListener,
        DialogInterface.OnClickListener {

    /**
     * Keys set by FolderFragment.onLongClick when it opens this dialog.
     */
    protected static final String ARG_KEY_LABEL = "arg_key_label";
    protected static final String ARG_KEY_FOLDER_ID = "arg_key_folder_id";

    /**
     * Stays 0, and oldLabel stays null, when no arguments were set.
     */
    private int folderId;
    private String oldLabel;
    private EditText editText;

    /**
     * Handles both buttons: the positive one saves first, and both end by dismissing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            editFolder();
        }
        dismiss();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean retFlag;
        // Acting only on ACTION_UP means one Enter press saves once rather than twice; other keys
        // return false and reach the EditText normally.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // Reuses the button path, so Enter both saves and dismisses the dialog.
            onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            retFlag = true;
        } else {
            retFlag = false;
        }
        return retFlag;
    }

    @Override
    public void onFocusChange(View newFocus, boolean hasFocus) {
        // The soft keyboard is forced visible while the editor has focus and hidden once it loses
        // focus.
        if (hasFocus) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            folderId = args.getInt(ARG_KEY_FOLDER_ID);
            oldLabel = args.getString(ARG_KEY_LABEL);
        }

        // Built here rather than in onCreateDialog because onCreateDialog needs it ready to pass
        // to setView.
        editText = new EditText(getActivity());
        editText.setOnKeyListener(this);
        editText.setOnFocusChangeListener(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setHint(R.string.folder_editor_hint);
        // Prefilling with the current label lets editFolder skip writes when the text is
        // unchanged.
        editText.setText(oldLabel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons route to this fragment's onClick.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_title_folder)
                .setIcon(R.drawable.context_folder)
                .setPositiveButton(R.string.decide, this)
                .setNegativeButton(R.string.cancel, this)
                .setView(editText)
                .create();
        return dialog;
    }

    private void editFolder() {
        String label = editText.getEditableText().toString();
        // Empty text, or text equal to the old label, writes nothing.
        if (label != null && label.length() > 0 && !label.equals(oldLabel)) {
            ContentValues values = new ContentValues();
            // The same values object serves the update, and it is also the folder insert's content
            // on the create path.
            values.put("folder_table_col_label", label);

            ContentResolver resolver = getActivity().getContentResolver();
            Cursor exist;      		//フォルダ有無確認用カーソル
            boolean isExist;		//フォルダ有無確認用フラグ
            //DB上のフォルダ有無を確認
            exist = resolver.query (
                    HomeProvider.FolderTable.CONTENT_URI,
                    null,
                    "folder_table.item_table_col_item_id == ?",
                    new String[] { Integer.toString(folderId) },
                    null
            );
            //フォルダ有無判定
            isExist = (exist != null && exist.getCount() > 0);
            //フォルダ有無確認用カーソルを閉じる
            if (exist != null && !exist.isClosed()) {
                // The cursor only answered whether the folder exists, so it is closed before any
                // write.
                exist.close();
            }

            // An existing record only gets its label updated; its placement is untouched.
            if (isExist) {
                //変更時
                resolver.update(HomeProvider.FolderTable.CONTENT_URI,
                        values,
                        "folder_table.item_table_col_item_id == ?",
                        new String[] { Integer.toString(folderId) });
            } else {
                //新規作成時
                int type = 0;
                // -1 means "no placement given"; these defaults hold when the arguments lack the
                // screen keys.
                int screen = -1;
                int col = -1;
                int row = -1;

                //引数を取得
                Bundle args = getArguments();
                if (args != null) {
                    //画面タイプとIDとcol,row位置情報を取得
                    type = args.getInt("arg_key_screen_type", 0);
                    screen = args.getInt("arg_key_screen_id", -1);
                    col = args.getInt("arg_key_screen_col", -1);
                    row = args.getInt("arg_key_screen_row", -1);

                }
                // With no screen argument, the folder goes to the current home screen at a free
                // cell found by HomeProvider; col and row arguments are used only when a screen
                // was also given.
                if (screen == -1) {
                    //ホーム画面でＩｄが設定されていない場合、
                    //現在表示しているホーム画面のID、及び空きセル位置を取得します。
                    MainActivity activity = (MainActivity) getActivity();
                    screen = activity.getCurrentHomeScreen();
                    //空きスペースを検索
                    Point grid = HomeProvider.ItemTable.findEnableGrid(getActivity(), 0, screen, 1, 1);
                    if (grid == null) {
                        //スペースが無い場合、処理中止
                        Toast.makeText(getActivity(), R.string.home_no_space, Toast.LENGTH_SHORT).show();
                        // Stops before any insert, so no orphan folder record is created when the
                        // screen is full.
                        return;
                    }
                    col = grid.x;
                    row = grid.y;
                }

                //フォルダレコードを新規作成
                Uri folder = resolver.insert(
                        HomeProvider.FolderTable.CONTENT_URI,
                        values
                );
                // The new record's id is the last path segment of the returned Uri; for example, a
                // Uri ending in /42 gives 42. This local variable hides the field of the same
                // name.
                int folderId = Integer.parseInt(folder.getLastPathSegment());
                //アイテムレコードを作成
                values = HomeProvider.ItemTable.createContentValues(
                        null,
                        "folder_table",
                        folderId,
                        type,
                        screen,
                        col,
                        row,
                        1,
                        1,
                        0,
                        -1
                );
                resolver.insert(HomeProvider.ItemTable.CONTENT_URI, values);
            }
        }
    }
}

/*
 * Fragment that shows one folder's shortcuts in a grid panel, which animates open and closed over
 * the home screen. setFolderId picks the folder: it restarts a CursorLoader, keyed by the folder
 * id, that loads the shortcut rows parented to that folder. It also reads the folder's label from
 * the folder table. open and close toggle the panel with animations and notify the host activity
 * if it implements FolderFragmentListener. Back, home and touches on the container close an open
 * panel. Tapping a cell launches its shortcut, long-pressing a cell defers to the listener, and
 * long-pressing the label opens FolderEditorDialog.
 */
package uistore.fieldsystem.final_launcher.folder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

public class FolderFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnTouchListener,
        View.OnLongClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Implemented by the host activity to learn when the panel opens or closes and to handle item
     * long-presses.
     */
    public interface FolderFragmentListener {
        void onFolderOpened();
        void onFolderClosed();
        boolean onFolderItemLongClick(int id, View view);
    }

    /**
     * Stays null when the activity does not implement the interface; every use checks for that.
     */
    private FolderFragmentListener listener;
    private GridView gridView;
    private FolderAdapter adapter;

    /**
     * Also serves as the loader id, so the old loader can be found and destroyed when the folder
     * changes.
     */
    private int folderId;
    /**
     * Guards open and close so repeated calls neither restart animations nor notify the listener
     * twice.
     */
    private boolean isOpened;
    /**
     * Defaults that setAnimationResource can replace before the next open or close.
     */
    private int openAnimRes = R.anim.folder_below_open;
    private int closeAnimRes = R.anim.folder_below_close;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener the long-press is not consumed; the folder closes only when the
        // listener reports it handled the press.
        if (listener == null) {
            return false;
        }
        // CursorAdapter.getItem returns the cursor moved to that position, so its columns describe
        // the pressed cell.
        Cursor cursor = (Cursor) adapter.getItem(position);
        final int colId = cursor.getColumnIndex("_id");
        int itemId = cursor.getInt(colId);
        boolean retFlag = listener.onFolderItemLongClick(itemId, view);
        if (retFlag) {
            close();
        }
        return retFlag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Launches using the row's app id and stored intent string.
        Cursor cursor = (Cursor) adapter.getItem(position);
        final int colAppId = cursor.getColumnIndex("shortcut_table_col_app_id");
        final int colIntent = cursor.getColumnIndex("shortcut_table_col_intent");
        int appId = cursor.getInt(colAppId);
        String intent = cursor.getString(colIntent);
        Utility.launchShortcut(getActivity(), appId, intent);
    }

    @Override
    public boolean onLongClick(View view) {
        boolean retFlag;
        if (view.getId() == R.id.folder_label) {
            String label = ((TextView) view).getText().toString();

            Bundle args = new Bundle();
            args.putInt(FolderEditorDialog.ARG_KEY_FOLDER_ID, folderId);
            args.putString(FolderEditorDialog.ARG_KEY_LABEL, label);
            FolderEditorDialog dialog = new FolderEditorDialog();
            dialog.setArguments(args);

            close();
            Utility.showDialogFragment(getFragmentManager(), dialog, getString(R.string.tag_dlg_folder));
            retFlag = true;
        } else {
            retFlag = false;
        }
        return retFlag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onBackPressed();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Items whose parent is the folder (parent type 2) with the loader id as folder id
        String selection = "item_table_col_parent_type == 2 AND item_table_col_parent == ?";
        String[] selectionArgs = new String[] { Integer.toString(id) };
        CursorLoader loader = new CursorLoader(getActivity(),
                HomeProvider.ShortcutTable.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                "item_table_col_update ASC"
        );
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor hands back the previous cursor without closing it, so it is closed here.
        Cursor old = adapter.swapCursor(cursor);
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A null cursor empties the grid and closes the cursor it held.
        onLoadFinished(loader, null);
    }

    @Override
    public boolean onBackPressed() {
        boolean retFlag;
        if (isOpened) {
            close();
            retFlag = true;
        } else {
            retFlag = false;
        }
        return retFlag;
    }

    @Override
    public boolean onHomePressed() {
        return onBackPressed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof FolderFragmentListener) {
            listener = (FolderFragmentListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with no cursor; rows arrive when the loader finishes.
        adapter = new FolderAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is null when the fragment has no parent view, and then no outside-touch
        // closing is wired.
        if (container != null) {
            container.setOnTouchListener(this);
        }

        View view = inflater.inflate(R.layout.fragment_folder, container, false);

        gridView = (GridView) view.findViewById(R.id.folder_grid);

        // A transparent selector hides the grid's press highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The panel starts hidden and closed; open makes it visible.
        getView().setVisibility(View.GONE);
        isOpened = false;
    }

    @Override
    public void onResume() {
        // Theme drawables and colours are reapplied on every resume, and the label's long-press
        // listener is attached here.
        super.onResume();

        ThemeManager tm = ThemeManager.getInstance();
        View folderRoot = getView().findViewById(R.id.folder_root);
        folderRoot.setBackgroundDrawable(tm.getDrawable(getActivity(), "home_folder_window"));
        TextView label = (TextView) folderRoot.findViewById(R.id.folder_label);
        label.setTextColor(tm.getColor(getActivity(), "folder_label"));
        label.setOnLongClickListener(this);
        ImageView div = (ImageView) folderRoot.findViewById(R.id.folder_divider);
        div.setImageDrawable(tm.getDrawable(getActivity(), "home_folder_line"));
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void open() {
        // The view is made visible before the animation starts; the listener is notified right
        // away, not when the animation ends.
        if (!isOpened) {
            isOpened = true;

            Animation animation = AnimationUtils.loadAnimation(getActivity(), openAnimRes);
            View root = getView();
            root.setVisibility(View.VISIBLE);
            root.findViewById(R.id.folder_root).startAnimation(animation);

            if (listener != null) {
                listener.onFolderOpened();
            }
        }
    }

    public void close() {
        // Unlike open, this does not hide the view itself; that is left to the
        // ViewCloseAnimListener attached to the animation.
        if (isOpened) {
            isOpened = false;

            final View root = getView();
            Animation animation = AnimationUtils.loadAnimation(getActivity(), closeAnimRes);
            animation.setAnimationListener(new Utility.ViewCloseAnimListener(root));
            root.findViewById(R.id.folder_root).startAnimation(animation);

            if (listener != null) {
                listener.onFolderClosed();
            }
        }
    }

    public void setFolderId(int folderId) {
        // Destroys the loader for the previous id before restarting one for the new id; before any
        // folder is set, the previous id is 0.
        getLoaderManager().destroyLoader(this.folderId);
        this.folderId = folderId;

        //フォルダーに含まれるアイテムを更新します
        getLoaderManager().restartLoader(folderId, null, this);

        //DB上のフォルダ情報からフォルダ名を取得
        String label = null;
        Cursor cursor = getActivity().getContentResolver().query(HomeProvider.FolderTable.CONTENT_URI,
                null,
                "item_table.item_table_col_item_id == " + folderId,
                null,
                null
        );
        // With a null cursor neither the label nor the adapter is set; with no matching row the
        // label is set to null.
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                label = cursor.getString(cursor.getColumnIndex("folder_table_col_label"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }

            //ラベルを更新
            TextView textView = (TextView) getView().findViewById(R.id.folder_label);
            textView.setText(label);

            //表示させるフォルダの指定を行う
            gridView.setAdapter(adapter);
        }

    }

    /**
     * Takes effect from the next open or close call.
     */
    public void setAnimationResource(int openAnim, int closeAnim) {
        openAnimRes = openAnim;
        closeAnimRes= closeAnim;
    }

    /**
     * Cursor adapter whose cells split the grid's height evenly between a fixed number of rows.
     */
    private static class FolderAdapter extends CursorAdapter {

        private final LayoutInflater inflater;
        /**
         * Fixed when the adapter is constructed: 3 in landscape, 2 otherwise.
         */
        private final int row;


        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Utility.MainItemViewHolder holder = (Utility.MainItemViewHolder) view.getTag();

            // The icon comes from the "_data" column, read as a Uri.
            holder.icon.setImageURI(Uri.parse(cursor.getString(cursor.getColumnIndex("_data"))));
            holder.label.setText(cursor.getString(cursor.getColumnIndex("shortcut_table_col_label")));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // サイズ調整: on every bind, as the grid binds the view it made while measuring again at
            // layout, once its height is known.
            View view = super.getView(position, convertView, parent);
            // For example, a grid 600 px tall in portrait gives 300 px cells, and in landscape 200
            // px cells.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getHeight() / row));
            return view;
        }

        @Override
        public View newView(final Context context, Cursor cursor, final ViewGroup parent) {
            //新規View作成
            View view = inflater.inflate(R.layout.item_main, parent, false);

            //テーマを反映
            Utility.MainItemViewHolder holder = new Utility.MainItemViewHolder(view);
            holder.reflectCurrentTheme(context);
            view.setTag(holder);

            return view;
        }

        public FolderAdapter(Context context, Cursor cursor) {
            // The false flag turns off auto-requery; fresh data comes only from the loader.
            super(context, cursor, false);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横画面
                row = 3;
            } else {
                //縦画面
                row = 2;
            }
        }

    }
}

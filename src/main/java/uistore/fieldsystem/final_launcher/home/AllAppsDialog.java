/*
 * Shows a dialog that lists the rows of the drawer provider's apps table, sorted by label without
 * regard to case, and puts the chosen app on a home screen. onCreate builds the cursor adapter
 * with no cursor and restarts loader 0. Each cursor the loader delivers is swapped into the
 * adapter that the AlertDialog shows. A click turns the clicked row into a shortcut row, then into
 * an item row that points at the shortcut's returned URI. The item goes to the cell given in the
 * fragment arguments or, when no screen id is given, to a free 1x1 cell on the activity's current
 * home screen.
 */
package uistore.fieldsystem.final_launcher.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;

public class AllAppsDialog extends DialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, DialogInterface.OnClickListener {

    private static class AppsAdapter extends CursorAdapter {

        private final int iconSize;
        private final LayoutInflater inflater;

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The stored value is parsed as a Uri and reduced to its path, so a URI string becomes
            // the plain file path that createFromPath expects.
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            if (path != null) {
                path = Uri.parse(path).getPath();
            }
            Drawable icon = Drawable.createFromPath(path);
            // When the icon cannot be loaded the row still shows its label, with no image.
            if (icon != null) {
                // setCompoundDrawables uses a drawable's bounds as they are, so the icon gets
                // explicit square bounds of the system app icon size.
                icon.setBounds(0, 0, iconSize, iconSize);
            }
            String label = cursor.getString(cursor.getColumnIndex("apps_table_col_label"));
            TextView textView = (TextView) view;
            textView.setCompoundDrawables(icon, null, null, null);
            textView.setText(label);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.item_dlg, parent, false);
        }

        private AppsAdapter(Context context, Cursor cursor) {
            // Passing false turns off automatic requery; fresh data comes only from the loader.
            super(context, cursor, false);
            iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

    } // class: AppsAdapter

    private AppsAdapter adapter;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row position, and getItem moves the adapter's cursor to that row, so the
        // create*ContentValues calls below read the clicked app's columns.
        Cursor cursor = (Cursor) adapter.getItem(which);

        ContentResolver resolver = getActivity().getContentResolver();
        int parentType = HomeProvider.ItemTable.PARENT_TYPE_HOME;
        // -1 marks a value the arguments did not supply.
        int parentId = -1, colIdx = -1, rowIdx = -1;

        Bundle args = getArguments();
        if (args != null) {
            parentType = args.getInt("arg_key_screen_type", HomeProvider.ItemTable.PARENT_TYPE_HOME);
            parentId = args.getInt("arg_key_screen_id", -1);
            colIdx = args.getInt("arg_key_screen_col", -1);
            rowIdx = args.getInt("arg_key_screen_row", -1);
        }

        // No target given: place the item in a free cell of the current home screen
        if (parentId == -1) {
            MainActivity activity = (MainActivity) getActivity();
            parentId = activity.getCurrentHomeScreen();
            // Asks for a free 1x1 cell on the current screen; a null result means the screen is
            // full.
            Point cell = HomeProvider.ItemTable.findEnableGrid(
                    getActivity(), 0, parentId, 1, 1
            );
            if (cell != null) {
                colIdx = cell.x;
                rowIdx = cell.y;
            } else {
                // When the screen is full, nothing is inserted; the dialog closes and a short
                // toast is shown.
                dismiss();
                Toast.makeText(getActivity(), R.string.home_no_space, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The shortcut row is inserted first because the item row built below stores the
        // shortcut's returned uri.
        Uri uri = resolver.insert(HomeProvider.ShortcutTable.CONTENT_URI,
                HomeProvider.ShortcutTable.createContentValues(cursor));
        resolver.insert(
                HomeProvider.ItemTable.CONTENT_URI,
                HomeProvider.ItemTable.createContentValues(cursor, parentType, parentId, colIdx, rowIdx, uri)
        );

        dismiss();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // lower() makes the sort ignore case, so "apple" comes before "Banana".
        String sortOrder = "lower( apps_table_col_label )";
        return new CursorLoader(
                getActivity(),
                DrawerProvider.AppsTable.CONTENT_URI,
                null,
                null,
                null,
                sortOrder
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands back the old cursor without closing it, so it is closed here unless it
        // is already closed.
        Cursor prevCursor = adapter.swapCursor(data);
        if (prevCursor != null && !prevCursor.isClosed()) {
            prevCursor.close();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null empties the list and closes the last cursor.
        onLoadFinished(loader, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AppsAdapter(getActivity(), null);
        // restartLoader drops any earlier loader with id 0 and queries again.
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder gets the same adapter that the loader fills, so rows appear in the open
        // dialog once the data arrives.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_title_apps)
                .setAdapter(adapter, this)
                .create();
        return dialog;
    }

}

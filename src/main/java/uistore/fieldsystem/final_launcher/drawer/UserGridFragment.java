/*
 * Loads rows of the link table through a CursorLoader. The optional selection, selection arguments
 * and sort order are read from the Bundle given to the loader.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

/**
 * The base of any tabs from DB, instantiated within the drawer activity.
 */
public class UserGridFragment extends DrawerGridFragment {
	
	// ---------------------------------------------------------------------------------------------------

	protected static final String ARG_KEY_ID = "arg_key_id";
	
	// ---------------------------------------------------------------------------------------------------
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String order = null;
		String selection = null;
		String[] selectionArgs = null;
		// With no Bundle all three stay null, so the query is unfiltered and has no explicit sort
		// order.
		if (args != null) {
			order = args.getString("arg_key_order");
			selection = args.getString("arg_key_selection");
			selectionArgs = args.getStringArray("arg_key_selection_args");
		}
		return new CursorLoader(getActivity(), DrawerProvider.LinkTable.CONTENT_URI, null, selection, selectionArgs, order);
	}
}

/*
 * Base for one dock page that shows folders, shortcuts and 1x1 app widgets in fixed slot views.
 * Each resetAll method clears the slots holding its item type, walks the cursor, builds one view
 * per accepted row and places it by the row's column value through putDockItemView. itemTypes
 * records which type owns each slot, so later resets and onDestroyView clear only their own slots.
 * The inflater cached in onAttach is used by every reset.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ScreenFragment;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

public abstract class DockScreenFragment extends ScreenFragment {

    private LayoutInflater inflater;
    /**
     * Owner of each slot by IDS index: 0 for empty, otherwise one of the ITEM_TYPE constants.
     */
    private final int[] itemTypes = new int[IDS.length];

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        inflater = activity.getLayoutInflater();
    }

    @Override
    public void onDestroyView() {
        removeDockItemViews(ITEM_TYPE_FOLDER);
        removeDockItemViews(ITEM_TYPE_SHORTCUT);
        removeDockItemViews(ITEM_TYPE_APP_WIDGET);
        super.onDestroyView();
    }

    @Override
    protected final void resetAllFolderViews(final Cursor c) {
        removeDockItemViews(ITEM_TYPE_FOLDER);
        for (boolean isValid = c.moveToFirst(); isValid; isValid = c.moveToNext()) {
            if (!checkItemCursor(c)) {
                continue;
            }
            View folder = createFolderView(inflater, c);
            Utility.MainItemViewHolder vh = (Utility.MainItemViewHolder)folder.getTag();
            // Labels are hidden in the dock; a view without a MainItemViewHolder tag is added as
            // it is.
            if (vh != null) {
                vh.label.setVisibility(View.GONE);
            }
            putDockItemView(c, folder, ITEM_TYPE_FOLDER);
        }
    }

    @Override
    protected final void resetAllShortcutViews(final Cursor c) {
        removeDockItemViews(ITEM_TYPE_SHORTCUT);
        for (boolean isValid = c.moveToFirst(); isValid; isValid = c.moveToNext()) {
            if (!checkItemCursor(c)) {
                continue;
            }
            View shortcut = createShortcutView(inflater, c);
            Utility.MainItemViewHolder vh = (Utility.MainItemViewHolder)shortcut.getTag();
            if (vh != null) {
                vh.label.setVisibility(View.GONE);
            }
            putDockItemView(c, shortcut, ITEM_TYPE_SHORTCUT);
        }
    }

    @Override
    protected final void resetAllAppWidgetViews(final Cursor c) {
        removeDockItemViews(ITEM_TYPE_APP_WIDGET);
        AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(getActivity());
        for (boolean isValid = c.moveToFirst(); isValid; isValid = c.moveToNext()) {
            if (!checkItemCursor(c)) {
                continue;
            }
            // Only 1x1 app widgets fit into a dock cell.
            ItemHolder item = new ItemHolder(c);
            if (item.cols > 1 || item.rows > 1) {
                continue;
            }

            int widgetId = c.getInt(c.getColumnIndex("app_widget_table_col_app_widget_id"));
            AppWidgetProviderInfo widget = appWidgetManager.getAppWidgetInfo(widgetId);
            if (widget == null) {
                // Skip creating AppWidget view in case if broken AppWidget found.
                continue;
            }
            View widgetView = createAppWidgetView(inflater, c, widgetId, widget);
            putDockItemView(c, widgetView, ITEM_TYPE_APP_WIDGET);
        }
    }

    @Override
    protected final int getScreenType() {
        return HomeProvider.ItemTable.PARENT_TYPE_DOCK;
    }

    @Override
    protected String getGridItemTableName(Cursor c, DraggingInfo draggingInfo) {
        // An item larger than 1x1, such as a 2x1 widget being dragged, gets the table name
        // "disable" instead of the base class's name.
        ItemHolder item = draggingInfo.getItemHolder();
        return item.cols == 1 && item.rows == 1
                ? super.getGridItemTableName(c, draggingInfo) : "disable";
    }

    private void putDockItemView(final Cursor c, final View view, final int type) {
        // The row's column value picks the slot. For example, col 3 maps to IDS[3], which is
        // R.id.dock_item_2. Col 2, or any value outside 0 to 4, is skipped because IDS holds 0 or
        // has no entry there.
        int idx = c.getInt(c.getColumnIndex("item_table_col_col"));
        if (idx < 0 || idx >= IDS.length || IDS[idx] == 0) {
            return;
        }
        FrameLayout dock = (FrameLayout)getView().findViewById(IDS[idx]);
        // Whatever already sits in the slot is dropped regardless of its type, and itemTypes is
        // overwritten. So a folder placed in a former shortcut slot is afterwards cleared only by
        // folder resets.
        dock.removeAllViews();
        dock.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        itemTypes[idx] = type;
    }

    private void removeDockItemViews(final int type) {
        // Clears only slots whose recorded type matches, so a folder reset leaves shortcut and
        // widget slots untouched.
        for (int i = 0; i < IDS.length; ++i) {
            if (itemTypes[i] == type) {
                FrameLayout dock = (FrameLayout)getView().findViewById(IDS[i]);
                dock.removeAllViews();
                itemTypes[i] = 0;
            }
        }
    }

    private static final int ITEM_TYPE_FOLDER = 1;
    private static final int ITEM_TYPE_SHORTCUT = 2;
    private static final int ITEM_TYPE_APP_WIDGET = 3;
    /**
     * Slot view ids indexed by column; index 2 holds 0 and has no slot view, so the dock offers
     * four item slots.
     */
    private static final int[] IDS = {
            R.id.dock_item_0,
            R.id.dock_item_1,
            0,
            R.id.dock_item_2,
            R.id.dock_item_3
    };
}

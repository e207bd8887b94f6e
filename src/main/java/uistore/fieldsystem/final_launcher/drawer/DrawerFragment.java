/*
 * Hosts the app drawer: a tab strip, a pager with one grid fragment per tab, and child panels for
 * editing and managing tabs. resetDrawerGrids hands a tabs cursor to a handler, which removes the
 * old grids, builds one grid per row that lacks the add-tabs flag, and restores the last opened
 * tab from preferences. Page changes and tab taps reload the neighbouring grids and store the
 * opened tab id. Manager mode is pushed to every grid and reported to the listener. Drag events go
 * to the tab strip and to the current grid. onCreate makes the child panels, onCreateView finds
 * the pager, and onResume places the tabs, which needs the view to exist.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.PagerLayout;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;

public class DrawerFragment extends BaseFragment implements PagerLayout.OnPageChangeListener {

    /**
     * Stores a tab id rather than a pager index, so the restore still finds the tab after the
     * grids are rebuilt in a new order; 1 is used when nothing has been stored.
     */
    protected static final String PREF_KEY_LAST_OPENED_DRAWER = "pref_key_last_opened_drawer";
    protected static final int PREF_DEF_LAST_OPENED_DRAWER = 1;

    /**
     * Appended to the history grid's order string, so the history shows at most 128 rows.
     */
    private static final int HISTORY_LIMIT = 128;

    /**
     * Chooses whether decideEditing inserts a new tab or renames editedTabId.
     */
    private static final int EDIT_MODE_INSERT = 0;
    private static final int EDIT_MODE_RENAME = 1;

    /**
     * Runs when the pager's fade-out, started by openDrawerTab, ends. The tab id is turned into a
     * pager index when the listener is built, from drawerIds as they are at that moment, and
     * becomes -1 if no grid has that id.
     */
    private static class DrawerOpenAnimListener implements Animation.AnimationListener {

        private final int index;
        private final DrawerFragment fragment;

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            // An index of -1 skips the page switch, but the fade-in below still runs.
            if (0 <= index && index < fragment.pager.getChildCount()) {
                fragment.pager.setCurrentChild(index);
                fragment.currentDrawerIndex = index;
                int count = fragment.drawerGrids.length;
                // The neighbours wrap around. With 4 grids and index 0, mIndex is 1 and lIndex is
                // 3. With a single grid, all three indexes are 0, so that grid is reloaded three
                // times.
                int mIndex = (index + 1 + count) % count;
                int lIndex = (index - 1 + count) % count;
                fragment.drawerGrids[index].reload();
                fragment.drawerGrids[mIndex].reload();
                fragment.drawerGrids[lIndex].reload();
            }
            Animation fadeIn = AnimationUtils.loadAnimation(
                    fragment.getActivity(), android.R.anim.fade_in);
            fragment.pager.startAnimation(fadeIn);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        private DrawerOpenAnimListener(DrawerFragment fragment, int id) {
            this.index = fragment.findDrawerTabId(id);
            this.fragment = fragment;
        }
    }

    /**
     * Rebuilds the grids when its message is handled. That happens on the looper of the thread
     * that created the handler, which is the thread that called resetDrawerGrids. The cursor is
     * held only until then; the handler drops the reference but never closes it.
     */
    private static class GridsHandler extends Handler {

        private Cursor cursor = null;
        private final DrawerFragment fragment;

        @Override
        public void handleMessage(Message msg) {
            FragmentManager fm = fragment.getFragmentManager();
            // getFragmentManager returns null once the fragment is detached; returning here leaves
            // the existing grids untouched.
            if (fm == null) { return; }
            // The old grids are removed before the cursor is checked, so a null or closed cursor
            // leaves the drawer empty with drawerIds and drawerGrids null.
            if (fragment.drawerGrids != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                for (BaseGridFragment grid : fragment.drawerGrids) {
                    if (grid != null) {
                        transaction.remove(grid);
                    }
                }
                transaction.commit();
                fragment.drawerIds = null;
                fragment.drawerGrids = null;
                fragment.pager.removeAllViews();
            }

            if (cursor == null || cursor.isClosed()) {
                return;
            }

            // Tabs flagged 0x80000000 (the "create tab" entry) get no grid
            int length = 0;
            // A first pass counts the rows so the arrays are sized exactly. Rows with flags 0,
            // FLAG_ADDTABS and FLAG_ALLAPPS give a length of 2.
            for (boolean succeeded = cursor.moveToFirst(); succeeded;
                    succeeded = cursor.moveToNext()) {
                int flags = cursor.getInt(
                        cursor.getColumnIndex("tabs_table_col_flags"));
                if ((flags & DrawerProvider.TabsTable.FLAG_ADDTABS) == 0) {
                    length++;
                }
            }

            fragment.drawerIds = new int[length];
            fragment.drawerGrids = new BaseGridFragment[length];

            int count = 0;
            // The second pass adds the grids to the pager in cursor order, so index i in drawerIds
            // and drawerGrids matches pager page i. Each grid gets its own transaction; commit is
            // asynchronous, so the grids attach after this method returns.
            for (boolean succeeded = cursor.moveToFirst(); succeeded;
                    succeeded = cursor.moveToNext()) {
                int id = cursor.getInt(
                        cursor.getColumnIndex("_id"));
                int flags = cursor.getInt(
                        cursor.getColumnIndex("tabs_table_col_flags"));
                if ((flags & DrawerProvider.TabsTable.FLAG_ADDTABS) == 0) {
                    BaseGridFragment grid = fragment.createDrawerGrid(id, flags);
                    // A new grid takes the current manager mode before it is attached, because
                    // setDrawerManagerMode only reaches grids that already exist.
                    grid.setDrawerManagerMode(fragment.isManagerMode);
                    fragment.drawerIds[count] = id;
                    fragment.drawerGrids[count] = grid;

                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(R.id.drawer_grid_pager, grid);
                    transaction.commit();

                    count++;
                }
            }

            int id = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).getInt(
                    PREF_KEY_LAST_OPENED_DRAWER, PREF_DEF_LAST_OPENED_DRAWER);
            // If the stored id matches no grid, the index is -1 and currentDrawerIndex keeps
            // whatever value it had before.
            int index = fragment.findDrawerTabId(id);
            if (0 <= index && index < fragment.drawerIds.length) {
                fragment.pager.setCurrentChild(index);
                fragment.currentDrawerIndex = index;
            }

            cursor = null;
        }

        private void setCursor(Cursor cursor) {
            this.cursor = cursor;
        }

        private GridsHandler(DrawerFragment fragment) {
            this.fragment = fragment;
        }
    }

    private PagerLayout pager = null;
    private DrawerTabsFragment tabsFragment = null;

    private TabEditorFragment editorFragment = null;
    private TabManagerFragment managerFragment = null;

    private GridsHandler handler = null;
    /**
     * The pager index handled last; onPageChanged compares against it so work is done only when
     * the page really changes.
     */
    private int currentDrawerIndex = 0;
    private boolean isManagerMode = false;
    /**
     * Parallel to drawerGrids: position i holds the tab id whose grid is at position i.
     */
    private int[] drawerIds = null;
    private BaseGridFragment[] drawerGrids = null;
    private int editMode = EDIT_MODE_INSERT;
    /**
     * The id of the tab being renamed; renameTab reads it and resets it to 0.
     */
    private int editedTabId = 0;

    public static interface DrawerFragmentListener {
        public void onDrawerManagerModeChanged(boolean isManagerMode);
    }

    private DrawerFragmentListener listener = null;

    /**
     * Reloads only the grids on either side of the new page, with the same wrap-around as the
     * animation listener. It then stores the tab id, selects the matching tab in the strip and
     * records the index.
     */
    @Override
    public void onPageChanged(int currentChild, float offset) {
        if (currentChild != currentDrawerIndex) {
            // drawerGrids is used without a null check, so this relies on the pager having pages
            // only while grids exist.
            int count = drawerGrids.length;
            int mIndex = (currentChild + 1 + count) % count;
            int lIndex = (currentChild - 1 + count) % count;
            drawerGrids[mIndex].reload();
            drawerGrids[lIndex].reload();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    getActivity()).edit();
            editor.putInt(PREF_KEY_LAST_OPENED_DRAWER, drawerIds[currentChild]).commit();

            tabsFragment.selectTabByIndex(currentChild);
            currentDrawerIndex = currentChild;
        }
    }

    @Override
    public boolean onBackPressed() {
        // If the editor takes the back press, the manager is not asked, because of short-circuit
        // evaluation.
        if (editorFragment.onBackPressed() || managerFragment.onBackPressed()) {
            return true;
        }

        // Leaving manager mode consumes the back press, except when the current page is a
        // ProcessGridFragment; then false is returned.
        if (isManagerMode) {
            setDrawerManagerMode(false);
            if (drawerGrids != null) {
                return !(drawerGrids[pager.getCurrentChild()] instanceof ProcessGridFragment);
            }
        }

        return false;
    }

    @Override
    public boolean onHomePressed() {
        // Home closes both panels and leaves manager mode, yet returns false, so the press is
        // never reported as consumed.
        editorFragment.onBackPressed();
        managerFragment.onBackPressed();
        setDrawerManagerMode(false);
        return false;
    }

    @Override
    public void onStartDragging(int id, int itemId, View view, int x, int y) {
        // The tab strip sees every drag start; the current grid sees it only once grids exist.
        tabsFragment.onStartDragging(id, itemId, view, x, y);
        if (drawerGrids != null) {
            BaseGridFragment grid = drawerGrids[pager.getCurrentChild()];
            grid.onStartDragging(id, itemId, view, x, y);
        }
    }

    @Override
    public boolean onDragged(int id, int itemId, int x, int y) {
        boolean ret;
        // Tab drags go only to the strip. Item drags go to both, and the result is true if either
        // handled it; the grid is always called, even when the strip has already returned true.
        switch (id) {
            case R.id.drag_drawer_tab:
                ret = tabsFragment.onDragged(id, itemId, x, y);
                break;
            case R.id.drag_drawer_item:
                ret = tabsFragment.onDragged(id, itemId, x, y);
                if (drawerGrids != null) {
                    BaseGridFragment grid = drawerGrids[pager.getCurrentChild()];
                    ret |= grid.onDragged(id, itemId, x, y);
                }
                break;
            default:
                ret = false;
        }
        return ret;
    }

    @Override
    public boolean onDropped(int id, int itemId, int x, int y) {
        boolean ret;
        switch (id) {
            case R.id.drag_drawer_tab:
                ret = tabsFragment.onDropped(id, itemId, x, y);
                break;
            case R.id.drag_drawer_item:
                ret = tabsFragment.onDropped(id, itemId, x, y);
                if (drawerGrids != null) {
                    BaseGridFragment grid = drawerGrids[pager.getCurrentChild()];
                    ret |= grid.onDropped(id, itemId, x, y);
                }
                break;
            default:
                ret = false;
        }
        return ret;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DrawerFragmentListener) {
            listener = (DrawerFragmentListener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The three child panels are created once here, before any view exists. replace puts each into
     * its frame through the fragment's own manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabsFragment = new DrawerTabsFragment();
        editorFragment = new TabEditorFragment();
        managerFragment = new TabManagerFragment();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.drawer_tabs_frame, tabsFragment);
        ft.replace(R.id.tab_editor_frame, editorFragment);
        ft.replace(R.id.tab_manager_frame, managerFragment);
        ft.commit();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_drawer, container, false);
        pager = (PagerLayout) ret.findViewById(R.id.drawer_grid_pager);
        pager.setOnPageChangeListener(this);
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the tab placement follows the current orientation. In landscape
        // it follows the dock position; in portrait it always passes DOCK_POSITION_BOTTOM.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setTabsPosition(Utility.getDockPosition(getActivity()));
        } else {
            setTabsPosition(Utility.DOCK_POSITION_BOTTOM);
        }
    }

    /**
     * The chosen item is matched against localised strings; an item that matches none only closes
     * the manager. Rename does not rename yet: it records the tab and mode and opens the editor
     * with the old label, and decideEditing does the rename later.
     */
    public void manageDrawerTab(String item, int id, String label) {
        if (getString(R.string.tab_manager_hide).equals(item)) {
            tabsFragment.hideDrawerTab(id);
        } else if (getString(R.string.tab_manager_rename).equals(item)) {
            editedTabId = id;
            editMode = EDIT_MODE_RENAME;
            editorFragment.setDefaultLabel(label);
            editorFragment.open();
        } else if (getString(R.string.tab_manager_remove).equals(item)) {
            tabsFragment.removeDrawerTab(id);
        }
        managerFragment.close();
    }

    public void decideEditing(String edited) {
        // editMode is not reset after use; openDrawerTab sets it back to insert when the
        // create-tab entry is tapped.
        switch (editMode) {
            case EDIT_MODE_INSERT:
                insertTab(edited);
                break;
            case EDIT_MODE_RENAME:
                renameTab(edited);
                break;
            default:
                break;
        }
        editorFragment.close();
        managerFragment.close();
    }

    public void cancelEditing() {
        editorFragment.close();
    }

    /**
     * Tapping the create-tab entry toggles the editor. Tapping any other tab selects it, but the
     * preference write and the page animation happen only when its id differs from the stored one,
     * so tapping the already open tab changes nothing else.
     */
    public void openDrawerTab(DrawerTab tab) {
        if (managerFragment.isOpened()) {
            managerFragment.close();
        }

        int id = tab.getTabId();
        int flags = tab.getTabFlags();

        // 0x80000000 marks the "create tab" entry
        if ((flags & DrawerProvider.TabsTable.FLAG_ADDTABS) != 0) {
            if (editorFragment.isOpened()) {
                editorFragment.close();
            } else {
                editMode = EDIT_MODE_INSERT;
                editorFragment.setDefaultLabel(null);
                editorFragment.open();
            }
        } else {
            tab.setSelected(true);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int lastOpened = pref.getInt(PREF_KEY_LAST_OPENED_DRAWER, PREF_DEF_LAST_OPENED_DRAWER);
            if (lastOpened != id) {
                // The id is stored before the fade-out starts; the listener built below resolves
                // it to an index right away.
                pref.edit().putInt(PREF_KEY_LAST_OPENED_DRAWER, id).commit();

                if (editorFragment.isOpened()) {
                    editorFragment.close();
                }

                Animation fadeOut = AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out);
                fadeOut.setAnimationListener(new DrawerOpenAnimListener(this, id));
                pager.startAnimation(fadeOut);
            }
        }
    }

    /**
     * Opens the manager panel for the tab and closes the editor. A drag of the tab starts only
     * when there is more than one tab and the tab is not the create-tab entry. The two
     * ignored-direction arguments are swapped between landscape and portrait. Always returns true.
     */
    public boolean beginDrawerTabManagement(DrawerTab tab) {
        managerFragment.setTab(tab);
        if (!managerFragment.isOpened()) {
            managerFragment.open();
        }
        if (editorFragment.isOpened()) {
            editorFragment.close();
        }

        int flags = tab.getTabFlags();
        if (tabsFragment.getTabsCount() > 1 && (flags & DrawerProvider.TabsTable.FLAG_ADDTABS) == 0) {
            MainActivity activity = (MainActivity) getActivity();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setIgnoredDraggingDirection(true, false);
            } else {
                activity.setIgnoredDraggingDirection(false, true);
            }
            activity.beginDragging(R.id.drag_drawer_tab, tab.getTabId(), tab);
        }
        return true;
    }

    public boolean isDrawerManagerMode() {
        return this.isManagerMode;
    }

    public void setDrawerManagerMode(boolean isManagerMode) {
        // Setting the same value does nothing, so the listener hears only real changes.
        if (this.isManagerMode != isManagerMode) {
            this.isManagerMode = isManagerMode;
            // drawerGrids is null until the handler has run with a cursor, and again after it ran
            // with a closed or missing one; the next grids take the mode when they are built.
            if (drawerGrids != null) {
                for (BaseGridFragment grid : drawerGrids) {
                    grid.setDrawerManagerMode(isManagerMode);
                }
            }
            if (listener != null) {
                listener.onDrawerManagerModeChanged(isManagerMode);
            }
        }
    }

    public void resetDrawerGrids(Cursor cursor) {
        // Each call makes a new handler, so a message already posted by an earlier call still runs
        // with that call's cursor.
        handler = new GridsHandler(this);
        handler.setCursor(cursor);
        handler.sendEmptyMessage(0);
    }

    // Private methods

    private int findDrawerTabId(int id) {
        if (drawerIds != null) {
            for (int cnt = 0; cnt < drawerIds.length; cnt++) {
                if (drawerIds[cnt] == id) {
                    return cnt;
                }
            }
        }
        return -1;
    }

    /**
     * The flags are tested in a fixed order, so a row with several flags gets the first match. A
     * row with none of them becomes a user tab filtered by its id.
     */
    private BaseGridFragment createDrawerGrid(int id, int flags) {
        BaseGridFragment grid;
        // 0x10000000: all apps, 0x20000000: history, 0x40000000: processes
        if ((flags & DrawerProvider.TabsTable.FLAG_ALLAPPS) != 0) {
            grid = createAllAppsGrid();
        } else if ((flags & DrawerProvider.TabsTable.FLAG_HISTORY) != 0) {
            grid = createHistoryGrid();
        } else if ((flags & DrawerProvider.TabsTable.FLAG_RUNNING) != 0) {
            grid = new ProcessGridFragment();
        } else {
            grid = createUserTabGrid(id);
        }
        return grid;
    }

    private BaseGridFragment createAllAppsGrid() {
        Bundle args = new Bundle();
        // The selection is added only when the preference is false, and the preference defaults to
        // true. It keeps only rows whose flags column has the given bit clear. Labels are always
        // sorted without regard to case.
        if (!Utility.getPrefsBoolean(getActivity(), R.string.pref_key_drawer_theme_icon_disp,
                true)) {
            args.putString(
                    "arg_key_selection",
                    "( apps_table_col_flags & 1073741824 ) == 0"
                    );
        }
        args.putString(
                "arg_key_order", "lower( apps_table_col_label )"
                );
        BaseGridFragment grid = new DrawerGridFragment();
        grid.setArguments(args);
        return grid;
    }

    private BaseGridFragment createHistoryGrid() {
        Bundle args = new Bundle();
        args.putString(
                "arg_key_selection",
                "apps_table_col_launch != 0"
                );
        // The limit travels inside the order string, giving "apps_table_col_launch desc limit
        // 128". This depends on the provider putting the order text directly into its SQL. Only
        // rows with a non-zero launch value are shown.
        args.putString(
                "arg_key_order",
                "apps_table_col_launch desc limit " + HISTORY_LIMIT
                );
        BaseGridFragment grid = new DrawerGridFragment();
        grid.setArguments(args);
        return grid;
    }

    private BaseGridFragment createUserTabGrid(int tabId) {
        Bundle args = new Bundle();
        // The tab id is bound through a selection argument rather than placed in the text; it is
        // also passed on its own under arg_key_id.
        args.putInt("arg_key_id", tabId);
        args.putString(
                "arg_key_selection",
                "link_table_col_tab_id == ?"
                );
        args.putStringArray(
                "arg_key_selection_args",
                new String[] {Integer.toString(tabId)}
                );
        args.putString(
                "arg_key_order",
                "link_table_col_linked"
                );
        BaseGridFragment grid = new UserGridFragment();
        grid.setArguments(args);
        return grid;
    }

    private void insertTab(String label) {
        // The new tab's id is passed to the tab strip so it can show the tab.
        int id = DrawerProvider.TabsTable.insertUserDrawerTab(getActivity(), label, 0);
        tabsFragment.addInsertedTabId(id);
    }

    private void renameTab(String label) {
        int id = editedTabId;
        // editedTabId is cleared before the label check, so it is reset even when the rename is
        // skipped. A null or empty label leaves the old name in place.
        editedTabId = 0;

        if (label == null || label.isEmpty()) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("tabs_table_col_label", label);
        getActivity().getContentResolver().update(
                DrawerProvider.TabsTable.CONTENT_URI, values,
                "_id == " + id, null
                );

        tabsFragment.addUpdatedTabId(id);
    }

    /**
     * Needs getView() to be non-null, so it can run only after onCreateView. The same layout
     * params objects are reused on every call; addRule with 0 clears rules left over from an
     * earlier placement.
     */
    private void setTabsPosition(int position) {
        int tabsSize = getResources().getDimensionPixelSize(R.dimen.drawer_tabs_frame_size);

        View grid = pager;
        View tabs = getView().findViewById(R.id.drawer_tabs_frame);

        RelativeLayout.LayoutParams gridParams =
                (RelativeLayout.LayoutParams) grid.getLayoutParams();
        RelativeLayout.LayoutParams tabsParams =
                (RelativeLayout.LayoutParams) tabs.getLayoutParams();

        // 2: tabs on the right, 1: tabs on the left, otherwise on top
        if (position == Utility.DOCK_POSITION_LEFT) {
            tabsParams.width = tabsSize;
            tabsParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tabsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tabsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tabsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            gridParams.addRule(RelativeLayout.RIGHT_OF, RelativeLayout.TRUE);
            gridParams.addRule(RelativeLayout.LEFT_OF, tabs.getId());
            gridParams.addRule(RelativeLayout.BELOW, RelativeLayout.TRUE);

            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            Drawable drawable = ThemeManager.getInstance().getDrawable(getActivity(), "tab_bgv");
            Bitmap input = ((BitmapDrawable) drawable).getBitmap();
            Bitmap output = Bitmap.createBitmap(input,
                    0, 0, input.getWidth(), input.getHeight(), matrix, true);
            tabs.setBackgroundDrawable(new BitmapDrawable(output));
        } else if (position == Utility.DOCK_POSITION_RIGHT) {
            tabsParams.width = tabsSize;
            tabsParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            tabsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tabsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            tabsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

            gridParams.addRule(RelativeLayout.RIGHT_OF, tabs.getId());
            gridParams.addRule(RelativeLayout.LEFT_OF, RelativeLayout.TRUE);
            gridParams.addRule(RelativeLayout.BELOW, RelativeLayout.TRUE);

            tabs.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(
                    getActivity(), "tab_bgv"));
        } else {
            tabsParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            tabsParams.height = tabsSize;
            tabsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tabsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            tabsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            gridParams.addRule(RelativeLayout.RIGHT_OF, RelativeLayout.TRUE);
            gridParams.addRule(RelativeLayout.LEFT_OF, RelativeLayout.TRUE);
            gridParams.addRule(RelativeLayout.BELOW, tabs.getId());

            tabs.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(getActivity(), "tab_bg"));
        }

        // Setting the params again makes the views lay themselves out with the new rules.
        grid.setLayoutParams(gridParams);
        tabs.setLayoutParams(tabsParams);
    }
}

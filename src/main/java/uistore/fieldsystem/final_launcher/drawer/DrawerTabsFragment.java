/*
 * Draws the drawer's tab strip from a cursor of tab rows, ordered by their order column, and acts
 * as a drop target for two kinds of drag. While a tab is dragged, the strip opens a one-tab gap
 * where the tab would land and scrolls near its edges; on drop it rewrites every listed tab's
 * order. While an app is dragged, the non-system tab under the pointer is highlighted; on drop the
 * app is linked to that tab. Hiding or removing a tab plays an animation first and writes to the
 * provider when the animation ends. The drag fields are shared with the auto-scroller runnables,
 * which repeat the gap step on each scroll tick.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;

/**
 * The fragment is the loader callback for its own tab query and the click and long-click listener
 * of every tab it creates. It also receives the drag start, move and drop callbacks.
 */
public class DrawerTabsFragment extends BaseFragment implements View.OnClickListener,
                                                                View.OnLongClickListener,
                                                                LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Passed to the scroller's start call when edge scrolling begins; the scroller runnables use
     * getDelay() as the interval between steps.
     */
    private static final long AUTO_SCROLL_DELAY = 100;

    /**
     * Ids queued by callers before a provider change. resetTabs animates matching tabs and then
     * clears both lists, so a queued id affects only the next rebuild.
     */
    private final List<Integer> insertedTabIds = new ArrayList<Integer>();
    private final List<Integer> updatedTabIds = new ArrayList<Integer>();
    private LinearLayout tabsLayout;
    /**
     * Created in onStart to match the orientation's scroll view type, and set to null in onStop.
     */
    private Utility.AutoScroller autoScroller;
    private DrawerTabsListener listener = null;
    /**
     * The last cursor delivered by the loader. This fragment closes it when a newer one arrives or
     * the loader resets.
     */
    private Cursor cursor;
    /**
     * Set at drag start so that the first proceedTabDragging call places the gap without a slide
     * animation.
     */
    private boolean isFirstDragging;

    /**
     * The latest drag state, stored on every start and move and zeroed on drop. The auto-scroller
     * reads it so the gap can follow the content while the strip scrolls under a pointer that is
     * not moving.
     */
    private int draggingId;
    private int draggedItemId;
    private int draggedItemX;
    private int draggedItemY;

    /**
     * Every tab built in createDrawerTab registers this fragment, so the view is a DrawerTab. The
     * animation listeners also call this directly to move the selection to another tab.
     */
    @Override
    public void onClick(View view) {
        if(listener != null) {
            listener.onDrawerTabClicked((DrawerTab)view);
        }
    }

    /**
     * With no listener, false is returned so the long press is not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        return (listener == null) ? false : listener.onDrawerTabLongClicked((DrawerTab)view);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Only rows whose lowest flag bit is clear are loaded, sorted by ascending order.
        return new CursorLoader(getActivity(), DrawerProvider.TabsTable.CONTENT_URI, null,
                "(tabs_table_col_flags & 1) == 0",
                null, "tabs_table_col_order");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Resetting first closes the previous cursor before the new one replaces it. The listener
        // then gets the same cursor that this fragment keeps and will later close.
        onLoaderReset(cursorLoader);
        this.cursor = cursor;
        resetTabs(cursor);
        if(listener != null) {
            listener.onDrawerTabsLoaded(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // After this, getTabsCount reports 0 until the next load finishes.
        if(this.cursor != null) {
            if(!this.cursor.isClosed()) {
                this.cursor.close();
            }
            this.cursor = null;
        }
    }

    @Override
    public void onStartDragging(int fragmentId, int itemId, View dragView, int localX, int localY) {
        isFirstDragging = true;

        draggingId = fragmentId;
        draggedItemId = itemId;
        draggedItemX = localX;
        draggedItemY = localY;

        // The dragged tab view is out of the layout from here on, so neither the gap calculation
        // nor findTabByPosition sees it. It comes back only when resetTabs rebuilds the strip from
        // a new cursor.
        switch(fragmentId) {
            // タブをドラッグ
            case R.id.drag_drawer_tab: {
                // ドラッグ中のタブはレイアウトから取り外す
                tabsLayout.removeView(dragView);
                proceedTabDragging(fragmentId, itemId, localX, localY);
                break;
            }
            case R.id.drag_drawer_item: {
                proceedAppDragging(localX, localY);
                break;
            }
        }
    }

    @Override
    public boolean onDragged(int fragmentId, int itemId, int localX, int localY) {

        draggingId = fragmentId;
        draggedItemId = itemId;
        draggedItemX = localX;
        draggedItemY = localY;

        final Rect rect = new Rect();
        // If the strip is not on screen, nothing else is done and false is returned; the scroller
        // keeps whatever state it had.
        if(!getView().getGlobalVisibleRect(rect)) {
            return false;
        }

        boolean result = false;
        // The band, in pixels, next to each end of the strip in which dragging starts scrolling.
        final int autoScrollThreshold = getResources()
                .getDimensionPixelSize(R.dimen.drawer_tabs_autoscroll);

        // 左右とも、オートスクロールしきい値に近いほど、速度が速くなる
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横画面
            if((fragmentId != R.id.drag_drawer_tab)
                    && ((localX < rect.left) || (localX >= rect.right))) {
                // For app drags, leaving the strip sideways stops scrolling. Tab drags skip this
                // check, so they keep scrolling even when the pointer leaves the strip.
                autoScroller.start(false, 0, 0);

            } else if(localY > rect.bottom - autoScrollThreshold) {
                // The speed is the threshold divided by the distance to the bottom edge, with a
                // minimum distance of 1. For example, a threshold of 48 with the pointer 12 px
                // above the bottom gives 4; at or below the edge it gives 48. A positive axis
                // scrolls down.
                int deltaY = (rect.bottom - localY);
                if(deltaY <= 0) {
                    deltaY = 1;
                }
                int axis = autoScrollThreshold / deltaY;
                autoScroller.start(true, axis, AUTO_SCROLL_DELAY);

            } else if(localY <= rect.top + autoScrollThreshold) {
                // The added 1 makes the distance 1 when the pointer is exactly on the top edge,
                // which gives the full threshold as speed. With a threshold of 48, a pointer 47 px
                // below the top gives a distance of 48 and a speed of 1. The axis is negated to
                // scroll up.
                int deltaY = localY - rect.top + 1;
                if(deltaY <= 0) {
                    deltaY = 1;
                }
                int axis = autoScrollThreshold / deltaY;
                autoScroller.start(true, -axis, AUTO_SCROLL_DELAY);

            } else {
                autoScroller.start(false, 0, 0);
            }

        } else {
            // 縦画面
            if((fragmentId != R.id.drag_drawer_tab)
                    && ((localY < rect.top) || (localY >= rect.bottom))) {
                // The portrait branch mirrors the landscape one on the X axis: app drags above or
                // below the strip stop scrolling.
                autoScroller.start(false, 0, 0);

            } else if(localX > rect.right - autoScrollThreshold) {
                // The distance to the right edge is clamped to 1, so the speed is the threshold
                // divided by that distance and is positive for scrolling right.
                int deltaX = (rect.right - localX);
                if(deltaX <= 0) {
                    deltaX = 1;
                }
                int axis = autoScrollThreshold / deltaX;
                autoScroller.start(true, axis, AUTO_SCROLL_DELAY);

            } else if(localX <= rect.left + autoScrollThreshold) {
                // Same +1 edge rule as the top case; the negative axis scrolls left.
                int deltaX = localX - rect.left + 1;
                if(deltaX <= 0) {
                    deltaX = 1;
                }
                int axis = autoScrollThreshold / deltaX;
                autoScroller.start(true, -axis, AUTO_SCROLL_DELAY);

            } else {
                autoScroller.start(false, 0, 0);
            }
        }

        // Once the scroll state is set, the step for the kind of drag runs. Unknown drag ids leave
        // the result false.
        switch(fragmentId) {
            case R.id.drag_drawer_tab: {
                result = proceedTabDragging(fragmentId, itemId, localX, localY);
                break;
            }
            case R.id.drag_drawer_item: {
                result = proceedAppDragging(localX, localY);
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onDropped(int fragmentId, int itemId, int localX, int localY) {

        // The drag state is cleared first so that a scroller tick that still runs passes id 0 to
        // proceedTabDragging, which then returns at once.
        draggedItemY = 0;
        draggedItemX = 0;
        draggedItemId = 0;
        draggingId = 0;
        autoScroller.start(false, 0, 0);

        boolean result = false;
        switch(fragmentId) {
            case R.id.drag_drawer_tab: {
                // Tab drops write the new order to the provider; the strip itself changes only
                // when the loader delivers the new rows.
                result = updateTabsOrder(itemId, localX, localY);
                break;
            }
            case R.id.drag_drawer_item: {
                // アイテムをドロップする場合は、前回開いたタブを選択状態に戻す
                final Context context = getActivity();
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                final int lastOpenedTabId = preferences.getInt(DrawerFragment.PREF_KEY_LAST_OPENED_DRAWER, DrawerFragment.PREF_DEF_LAST_OPENED_DRAWER);
                DrawerTab lastOpenedTab = findTabById(lastOpenedTabId);
                if(lastOpenedTab != null) {
                    lastOpenedTab.setSelected(true);
                }

                result = insertAppToTab(itemId, localX, localY);
                break;
            }
        }

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener, taps and load notices are dropped.
        if(activity instanceof DrawerTabsListener) {
            this.listener = (DrawerTabsListener)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every tab lookup in this class walks the children of this layout.
        View root = inflater.inflate(R.layout.fragment_drawer_tabs, container, false);
        this.tabsLayout = (LinearLayout)root.findViewById(R.id.drawer_tabs);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 横画面では縦方向、縦画面では横方向にスクロールする
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The cast assumes the landscape layout uses a vertical ScrollView and the portrait
            // layout a HorizontalScrollView under the same id. scrollToTab relies on the same
            // assumption.
            ScrollView scrollView = (ScrollView)getView().findViewById(R.id.drawer_tabs_scroll);
            this.autoScroller = new VerticalAutoScroller(this, scrollView);
        } else {
            HorizontalScrollView scrollView =
                    (HorizontalScrollView)getView().findViewById(R.id.drawer_tabs_scroll);
            this.autoScroller = new HorizontalAutoScroller(this, scrollView);
        }
    }

    @Override
    public void onStop() {
        // start(false, 0, 0) is the stop call used throughout, so scrolling is halted before the
        // scroller is released.
        autoScroller.start(false, 0, 0);
        autoScroller = null;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on every resume makes the query run again, so tab changes made while paused
        // show up. The old cursor is closed in onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * The tab is chosen by child position and smooth-scrolled into view. An index past the last
     * child gets null from getChildAt and is ignored.
     */
    protected void selectTabByIndex(int index) {
        DrawerTab tab = findTabByIndex(index, true);
        if(tab != null) {
            tab.setSelected(true);
        }
    }

    /**
     * This counts rows in the loaded cursor, not child views. During a tab drag it is one more
     * than the layout's child count.
     */
    protected int getTabsCount() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    protected void addInsertedTabId(int tabId) {
        insertedTabIds.add(tabId);
    }

    protected void addUpdatedTabId(int tabId) {
        updatedTabIds.add(tabId);
    }

    /**
     * The row keeps its existing flags with the hidden flag added. The write, and moving the
     * selection off the tab, wait until the animation ends.
     */
    protected void hideDrawerTab(int tabId) {
        final DrawerTab tab = findTabById(tabId);
        if(tab == null) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("tabs_table_col_flags", tab.getTabFlags() | DrawerProvider.TabsTable.FLAG_HIDDEN);

        final Context context = getActivity();
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.drawer_tab_remove_tab);
        animation.setAnimationListener(new UpdatingAnimationListener(this, tabId, values, true));
        tab.startAnimation(animation);
        // Listeners are detached at once so the tab cannot be tapped while it animates out.
        tab.setOnClickListener(null);
        tab.setOnLongClickListener(null);
    }

    /**
     * Unlike hiding, no values are prepared: the listener deletes the tab row and its links when
     * the animation ends.
     */
    protected void removeDrawerTab(int tabId) {
        final DrawerTab tab = findTabById(tabId);
        if(tab == null) {
            return;
        }

        final Context context = getActivity();
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.drawer_tab_remove_tab);
        animation.setAnimationListener(new RemovingAnimationListener(this, tabId));
        tab.startAnimation(animation);
        tab.setOnClickListener(null);
        tab.setOnLongClickListener(null);
    }

    private void resetTabs(Cursor cursor) {
        this.tabsLayout.removeAllViews();

        final Context context = getActivity();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        final int lastOpenedTabId =
                preferences.getInt(DrawerFragment.PREF_KEY_LAST_OPENED_DRAWER, DrawerFragment.PREF_DEF_LAST_OPENED_DRAWER);

        // 4個以上の場合は、4分割する
        final int parentCount = cursor.getCount();
        // Each tab takes 1/tabsPerParent of the strip's length, capped at four per screen. For
        // example, six tabs on a 480 px wide portrait strip are 120 px each and the rest scroll;
        // two tabs are 240 px each.
        final int tabsPerParent = (parentCount < 4) ? parentCount : 4;

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            width = getView().getWidth() / tabsPerParent;
        } else {
            height = getView().getHeight() / tabsPerParent;
        }

        final int padding =
                getResources().getDimensionPixelSize(R.dimen.drawer_tab_padding_v);
        final boolean isFirst = cursor.moveToFirst();
        boolean selectTab = true;

        // Runs once per row, starting from the first row; an empty cursor adds no tabs.
        for(boolean next = isFirst; next; next = cursor.moveToNext()) {
            // タブを新規作成し、親コンテナに追加
            DrawerTab tab = createDrawerTab(cursor, padding);
            this.tabsLayout.addView(tab, width, height);

            // 最初のタブと、前回選択されていたタブを選択状態にする
            final int tabId = tab.getTabId();
            if(selectTab || (tabId == lastOpenedTabId)) {
                tab.setSelected(true);
                selectTab = false;
            }

            // A tab queued as both inserted and updated plays only the insert animation.
            if(insertedTabIds.contains(tabId)) {
                final Animation animation =
                        AnimationUtils.loadAnimation(context, R.anim.drawer_tab_insert_tab);
                tab.startAnimation(animation);

            } else if(updatedTabIds.contains(tabId)) {
                final Animation animation =
                        AnimationUtils.loadAnimation(context, R.anim.drawer_tab_update_tab);
                tab.startAnimation(animation);
            }
        }

        insertedTabIds.clear();
        updatedTabIds.clear();
    }

    /**
     * Builds a tab from the cursor's current row without moving the cursor, looking up each column
     * index by name.
     */
    private DrawerTab createDrawerTab(Cursor cursor, int padding) {
        final ThemeManager themeManager = ThemeManager.getInstance();

        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        final int icon = cursor.getInt(cursor.getColumnIndex("tabs_table_col_icon"));
        final int flags = cursor.getInt(cursor.getColumnIndex("tabs_table_col_flags"));
        final int order = cursor.getInt(cursor.getColumnIndex("tabs_table_col_order"));

        final DrawerTab tab = new DrawerTab(getActivity());
        tab.setLines(1);
        tab.setTabId(id);
        tab.setTabFlags(flags);
        tab.setTabOrder(order);
        tab.setOnClickListener(this);
        tab.setOnLongClickListener(this);

        final int orientation = getResources().getConfiguration().orientation;
        final int dockPosition = Utility.getDockPosition(getActivity());
        // Portrait, or a bottom dock, uses the plain background. In landscape, a right dock uses
        // the "_l" background and a left dock the "_r" one; any other dock value leaves the
        // default background.
        if((orientation != Configuration.ORIENTATION_LANDSCAPE) || (dockPosition == Utility.DOCK_POSITION_BOTTOM)) {
            tab.setBackgroundDrawable(themeManager.getDrawable(getActivity(), "theme_drawer_tab_bg"));

        } else {
            if(dockPosition == Utility.DOCK_POSITION_RIGHT) {
                tab.setBackgroundDrawable(themeManager.getDrawable(getActivity(), "theme_drawer_tab_bg_l"));

            } else if(dockPosition == Utility.DOCK_POSITION_LEFT) {
                tab.setBackgroundDrawable(themeManager.getDrawable(getActivity(), "theme_drawer_tab_bg_r"));
            }
        }

        tab.setPadding(0, padding, 0, padding);
        tab.setTabIcon(DrawerProvider.TabsTable.getDrawerTabIcon(getActivity(), themeManager, icon, flags));
        String tabLabel = cursor.getString(cursor.getColumnIndex("tabs_table_col_label"));
        // Labels of 8 or more characters are cut to their first 5 plus "...". For example,
        // "Utilities" (9 characters) becomes "Utili...", while a 7-character label is kept whole.
        if(tabLabel.length() >= 8) {
            tabLabel = tabLabel.substring(0, 5) + "...";
        }
        tab.setText(tabLabel);
        // Cleared here; resetTabs decides which tabs are selected.
        tab.setSelected(false);

        return tab;
    }

    /**
     * System tabs are skipped, so dropping on one links nothing and returns false.
     */
    private boolean insertAppToTab(int appId, int localX, int localY) {
        final DrawerTab tab = findTabByPosition(localX, localY, true);
        if(tab == null) {
            return false;
        }

        final int tabId = tab.getTabId();
        // The link is stamped with the current time in milliseconds.
        final long linked = (new Date()).getTime();

        final ContentValues values = new ContentValues();
        values.put("link_table_col_tab_id", tabId);
        values.put("link_table_col_app_id", appId);
        values.put("link_table_col_linked", linked);

        // すでに登録されていれば、削除
        // 新規登録
        // アニメーションをつける
        final ContentResolver resolver = getActivity().getContentResolver();
        // Any existing link for this tab and app pair is deleted before the insert. A repeated
        // drop therefore leaves one row for the pair, carrying the new time.
        resolver.delete(DrawerProvider.LinkTable.CONTENT_URI,
                "link_table_col_tab_id == ? AND link_table_col_app_id == ?",
                new String[] {"" + tabId, "" + appId});
        resolver.insert(DrawerProvider.LinkTable.CONTENT_URI, values);

        final Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_tab_insert_app);
        tab.startAnimation(animation);
        return true;
    }

    /**
     * Returns the first child, in layout order, whose on-screen rectangle contains the point.
     * Because the rectangles are global, the coordinates passed in must be screen coordinates. Any
     * bit in the top four flag bits marks a system tab.
     */
    private DrawerTab findTabByPosition(int localX, int localY, boolean excludeSystem) {
        final Rect visibleRect = new Rect();
        final int childCount = tabsLayout.getChildCount();

        for(int i = 0; i < childCount; i++) {
            final DrawerTab tab = (DrawerTab)tabsLayout.getChildAt(i);
            int flags = tab.getTabFlags();
            // 上位4ビットはシステムタブのフラグ
            if(excludeSystem
                    && ((flags & 0xF0000000) != 0)) {
                continue;
            }

            // getGlobalVisibleRect is false for a tab scrolled fully out of view, so such a tab is
            // never matched.
            if(tab.getGlobalVisibleRect(visibleRect)
                    && (visibleRect.contains(localX, localY))) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Returns null for an index with no child. scroll=false lets callers compare tabs without
     * moving the strip.
     */
    private DrawerTab findTabByIndex(int index, boolean scroll) {
        final DrawerTab tab = (DrawerTab)tabsLayout.getChildAt(index);
        if(tab != null) {
            if(scroll) {
                scrollToTab(tab);
            }
            return tab;
        }
        return null;
    }

    /**
     * A linear scan returning the first match. It returns null for an id whose view is not in the
     * layout, such as a tab being dragged or one not loaded.
     */
    private DrawerTab findTabById(int id) {
        final int childCount = tabsLayout.getChildCount();
        for(int i = 0; i < childCount; i++) {
            DrawerTab tab = (DrawerTab)tabsLayout.getChildAt(i);
            if(tab.getTabId() == id) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Scrolls so the tab's leading edge sits at the start of the visible area.
     */
    private void scrollToTab(DrawerTab tab) {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScrollView scrollView = (ScrollView)getView().findViewById(R.id.drawer_tabs_scroll);
            scrollView.smoothScrollTo(0, tab.getTop());

        } else {
            HorizontalScrollView scrollView = (HorizontalScrollView)getView().findViewById(R.id.drawer_tabs_scroll);
            scrollView.smoothScrollTo(tab.getLeft(), 0);
        }
    }

    /**
     * Builds the new id order from the current children. The dragged id goes just before the first
     * tab whose midpoint is at or past the pointer, or at the end if there is none. For example,
     * tabs A, B, C with midpoints at 60, 180 and 300 and a drop at x=200 give A, B, D, C, stored
     * as orders 0 to 3.
     */
    private boolean updateTabsOrder(int draggedTabId, int localX, int localY) {

        final boolean isHorizontal =
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        final Rect visibleRect = new Rect();

        boolean tabMoved = false;
        final int childCount = tabsLayout.getChildCount();
        final List<Integer> orderedList = new ArrayList<Integer>();
        for(int i = 0; i < childCount; i++) {
            final DrawerTab targetTab = (DrawerTab)tabsLayout.getChildAt(i);
            // The add-tabs tab is left out of the list, so its order value is not rewritten. The
            // dragged id is skipped in case its view is still present.
            if(((targetTab.getTabFlags() & DrawerProvider.TabsTable.FLAG_ADDTABS) != 0)
                    || (draggedTabId == targetTab.getTabId())) {
                continue;
            }

            targetTab.getGlobalVisibleRect(visibleRect);
            if(isHorizontal) {
                int threshold = visibleRect.top + (visibleRect.height() / 2);
                if(threshold < localY) {
                    orderedList.add(targetTab.getTabId());

                } else {
                    if(!tabMoved) {
                        tabMoved = true;
                        orderedList.add(draggedTabId);
                    }
                    orderedList.add(targetTab.getTabId());
                }

            } else {
                int threshold = visibleRect.left + (visibleRect.width() / 2);
                if(threshold < localX) {
                    orderedList.add(targetTab.getTabId());

                } else {
                    if(!tabMoved) {
                        tabMoved = true;
                        orderedList.add(draggedTabId);
                    }
                    orderedList.add(targetTab.getTabId());
                }
            }
        }

        // The pointer was past every midpoint, so the dragged tab goes last among the listed tabs.
        if(!tabMoved) {
            orderedList.add(draggedTabId);
        }

        // データベース更新
        final int listSize = orderedList.size();
        final ContentValues values = new ContentValues();
        final ContentResolver resolver = getActivity().getContentResolver();

        // Each listed id gets its list index as its new order, one provider update per tab.
        for(int i = 0; i < listSize; i++) {
            values.clear();
            values.put("tabs_table_col_order", i);
            resolver.update(DrawerProvider.TabsTable.CONTENT_URI, values, "_id == ?",
                    new String[] { Integer.toString(orderedList.get(i)) });
        }

        return true;
    }

    /**
     * Runs when the hide animation ends: it moves the selection if needed and then writes the
     * prepared values to the tab's row.
     */
    private static class UpdatingAnimationListener implements Animation.AnimationListener {

        private final ContentResolver resolver;
        private final DrawerTabsFragment fragment;
        private final ContentValues values;
        private final int id;
        private final boolean resetSelected;

        private UpdatingAnimationListener(DrawerTabsFragment fragment, int id,
                                          ContentValues values, boolean resetSelected) {
            // The resolver is captured at construction so the end callback does not need the
            // activity.
            this.resolver = fragment.getActivity().getContentResolver();
            this.fragment = fragment;
            this.values = values;
            this.id = id;
            this.resetSelected = resetSelected;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // If the tab being hidden is selected, the first other tab is clicked so something
            // stays selected. findTabById must still find the tab here, or this throws.
            if(resetSelected && fragment.findTabById(id).isSelected()) {
                fragment.onClick(fragment.findTabByIndex(
                        fragment.findTabById(id) == fragment.findTabByIndex(0, false) ? 1 : 0, true));
            }
            // The row is matched by the id concatenated into the selection, with no selection
            // arguments.
            resolver.update(DrawerProvider.TabsTable.CONTENT_URI, values, "_id == " + id, null);
        }

        @Override
        public void onAnimationStart(Animation animation) { }

        @Override
        public void onAnimationRepeat(Animation animation) { }
    }

    /**
     * Runs when the remove animation ends, deleting the tab's row and its links.
     */
    private static class RemovingAnimationListener implements Animation.AnimationListener {

        private final ContentResolver resolver;
        private final DrawerTabsFragment fragment;
        private final int id;

        private RemovingAnimationListener(DrawerTabsFragment fragment, int id) {
            this.resolver = fragment.getActivity().getContentResolver();
            this.fragment = fragment;
            this.id = id;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removing a tab deletes its row and every link to it, after moving the selection to
            // the first other tab.
            if(fragment.findTabById(id).isSelected()) {
                fragment.onClick(fragment.findTabByIndex(
                        fragment.findTabById(id) == fragment.findTabByIndex(0, false) ? 1 : 0, true));
            }
            // Link rows are matched on the tab id alone, so every app linked to this tab loses
            // that link.
            resolver.delete(DrawerProvider.TabsTable.CONTENT_URI, "_id == " + id, null);
            resolver.delete(DrawerProvider.LinkTable.CONTENT_URI, "link_table_col_tab_id == " + id, null);
        }

        @Override
        public void onAnimationStart(Animation animation) { }

        @Override
        public void onAnimationRepeat(Animation animation) { }
    }

    /**
     * Implemented by the host activity to receive taps, long presses and each newly loaded cursor.
     */
    public static interface DrawerTabsListener {

        public void onDrawerTabClicked(DrawerTab tab);
        public boolean onDrawerTabLongClicked(DrawerTab tab);
        /**
         * Called after the strip has been rebuilt, with the cursor that this fragment owns.
         */
        public void onDrawerTabsLoaded(Cursor cursor);
    }

    /**
     * Each tick recomputes the tab gap from the last stored drag state, scrolls vertically by the
     * current axis, and posts itself again after the delay while scrolling is on.
     */
    private static class VerticalAutoScroller extends Utility.AutoScroller {

        private final DrawerTabsFragment fragment;
        private final ScrollView scroll;

        @Override
        public void run() {
            fragment.proceedTabDragging(
                    fragment.draggingId, fragment.draggedItemId,
                    fragment.draggedItemX, fragment.draggedItemY);

            scroll.smoothScrollBy(0, getAxis());
            if(isScrolling()) {
                // Reposting only while isScrolling() holds means a stop call ends the chain after
                // the current tick.
                scroll.getHandler().postDelayed(this, getDelay());
            }
        }

        @Override
        protected void post() {
            scroll.getHandler().post(this);
        }

        private VerticalAutoScroller(DrawerTabsFragment fragment, ScrollView scroll) {
            this.fragment = fragment;
            this.scroll = scroll;
        }
    }

    /**
     * The horizontal twin of the vertical scroller: same tick order, scrolling along X.
     */
    private static class HorizontalAutoScroller extends Utility.AutoScroller {

        private final DrawerTabsFragment fragment;
        private final HorizontalScrollView scroll;

        @Override
        public void run() {
            fragment.proceedTabDragging(
                    fragment.draggingId, fragment.draggedItemId,
                    fragment.draggedItemX, fragment.draggedItemY);

            scroll.smoothScrollBy(getAxis(), 0);
            if(isScrolling()) {
                scroll.getHandler().postDelayed(this, getDelay());
            }
        }

        @Override
        protected void post() {
            scroll.getHandler().post(this);
        }

        private HorizontalAutoScroller(DrawerTabsFragment fragment, HorizontalScrollView scroll) {
            this.fragment = fragment;
            this.scroll = scroll;
        }
    }

    /**
     * Only tab drags are handled. The first tab whose midpoint lies past the pointer, or the
     * add-tabs tab if reached first, gets a leading margin equal to its own size; every other
     * tab's margin is reset to 0. This opens a single gap the size of one tab that stands in for
     * the dragged view. The method always returns true for tab drags.
     */
    private boolean proceedTabDragging(
            int fragmentId, int itemId, int localX, int localY) {

        if(fragmentId != R.id.drag_drawer_tab) {
            return false;
        }

        final boolean isHorizontal =
                (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        final int childCount = tabsLayout.getChildCount();
        final Rect visibleRect = new Rect();
        boolean tabMoved = false;

        // Each child's margin before this call, kept so that a shifted tab can be animated
        // afterwards.
        final int[] oldMargins = new int[childCount];
        for(int i = 0; i < childCount; i++) {
            final DrawerTab targetTab = (DrawerTab)tabsLayout.getChildAt(i);
            targetTab.getGlobalVisibleRect(visibleRect);

            final boolean isTabsAdd =
                (targetTab.getTabFlags() & DrawerProvider.TabsTable.FLAG_ADDTABS) != 0;
            final boolean isNext = isHorizontal
                    ? (localY < visibleRect.top + (visibleRect.height() / 2))
                    : (localX < visibleRect.left + (visibleRect.width() / 2));

            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)targetTab.getLayoutParams();

            // 挿入位置のタブ、または追加タブの手前に、ドラッグ中のタブ分の空きを作る
            if(!tabMoved && (isNext || isTabsAdd)) {
                // For example, in portrait with 120 px tabs, no gap yet and the pointer at x=200,
                // the tab spanning 240 to 360 (midpoint 300) is the first past the pointer and
                // gets a leftMargin of 120.
                if(isHorizontal) {
                    oldMargins[i] = params.topMargin;
                    params.topMargin = targetTab.getHeight();
                } else {
                    oldMargins[i] = params.leftMargin;
                    params.leftMargin = targetTab.getWidth();
                }
                tabMoved = true;

            } else {
                if(isHorizontal) {
                    oldMargins[i] = params.topMargin;
                    params.topMargin = 0;
                } else {
                    oldMargins[i] = params.leftMargin;
                    params.leftMargin = 0;
                }
            }

            targetTab.setLayoutParams(params);
        }

        // ドラッグ開始直後は、アニメーションしない
        if(isFirstDragging) {
            isFirstDragging = false;
            return true;
        }

        // Margin値が変わっていたら、アニメーションするようにする
        for(int i = 0; i < childCount; i++) {
            final DrawerTab tab = (DrawerTab)tabsLayout.getChildAt(i);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tab.getLayoutParams();

            int newMargin;
            if(isHorizontal) {
                newMargin = params.topMargin;
            } else {
                newMargin = params.leftMargin;
            }

            if(oldMargins[i] == newMargin) {
                continue;
            }

            // Only the first tab whose margin changed is animated: slide_next when a gap opened
            // before it, slide_prev when one closed.
            Animation animation = null;
            if(oldMargins[i] < newMargin) {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_tab_slide_next);
            } else {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_tab_slide_prev);
            }
            tab.startAnimation(animation);
            // Stopping here limits each call to one slide animation.
            break;
        }

        return true;
    }

    /**
     * Highlights the non-system tab under the pointer and returns whether one was found.
     */
    private boolean proceedAppDragging(int localX, int localY) {
        final Rect visibleRect = new Rect();
        final int childCount = tabsLayout.getChildCount();

        boolean result = false;
        for(int i = 0; i < childCount; i++) {
            final DrawerTab tab = (DrawerTab)tabsLayout.getChildAt(i);
            // Every tab is deselected first, so the previous selection is lost until a drop
            // restores it from preferences.
            tab.setSelected(false);

            int flags = tab.getTabFlags();
            // システムタブ以外ならば、強調表示
            if(((flags & 0xF0000000) == 0)
                    && tab.getGlobalVisibleRect(visibleRect)
                    && (visibleRect.contains(localX, localY))) {

                tab.setSelected(true);
                result = true;
            }
        }

        return result;
    }
}

/*
 * Base fragment for one launcher screen grid that builds folder, shortcut and app widget views
 * from content-provider rows and lets the user move them by drag and drop. Raw touches pass
 * through onTouch into a GestureDetector, whose onDown places a cell-sized hint image and whose
 * onLongPress reports the touched cell to the hosting activity. Drag and drop callbacks lazily
 * build a DraggingInfo from the subclass, map pointer coordinates to a grid cell, tint the hint by
 * what already occupies that cell, and on drop update, insert or delete provider rows. Ids
 * recorded during a drop are consumed later, when ScreensLoaderCallbacks makes each screen rebuild
 * its views, to pick each new view's entry animation.
 */
package uistore.fieldsystem.final_launcher;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

/**
 * Subclasses supply the grid size through createDraggingInfo, their parent type through
 * getScreenType, and rebuild their views in the three reset methods; hint drawing only happens
 * after setHintView has been called.
 */
public abstract class ScreenFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * Read in onCreate; a missing argument leaves screenId at 0, since Bundle.getInt defaults to
     * 0.
     */
    public static final String ARG_KEY_SCREEN_ID = "arg_key_screen_id";
    /**
     * Read by ScreensLoaderCallbacks from the loader arguments, so the item with this row id is
     * left out of the loaded cursor.
     */
    public static final String ARG_KEY_DRAGGED_ID = "arg_key_dragged_id";
    /**
     * The three fade keys are read by the matching create*View method; when true, the view fades
     * in regardless of the recorded id lists.
     */
    public static final String ARG_KEY_FADE_FOLDERS = "arg_key_fade_folders";
    public static final String ARG_KEY_FADE_SHORTCUTS = "arg_key_fade_shortcuts";
    public static final String ARG_KEY_FADE_APPWIDGETS = "arg_key_fade_appwidgets";

    /**
     * Gates both the touch-down hint in onDown and its fade-out on ACTION_UP in onTouch; the drag
     * hint in onItemDragged does not depend on it.
     */
    private static boolean IS_HINT_USED = false;

    private GestureDetector detector;

    /**
     * Set by the first drag callback of a drag after draggingInfo.reset; only
     * resetDraggingInitialized clears it, so until then later drags reuse the previous item's size
     * and table.
     */
    private boolean isDraggingInitialized;

    private int screenId;
    /**
     * Copied from getScreenType in onCreate and compared with each item row's parent type when
     * deciding where an item lives.
     */
    private int screenType;

    /**
     * Each list holds row ids recorded by a drop; setViewAnimation removes an id the first time a
     * view with that id is built, so each entry animates one view once.
     */
    private final List<Integer> insertedIds = new ArrayList<Integer>();
    private final List<Integer> updatedIds = new ArrayList<Integer>();
    private final List<Integer> folderIds = new ArrayList<Integer>();

    private ImageView hintView;
    /**
     * Created on the first drag or drop callback and then kept; onDown and onLongPress build their
     * own local DraggingInfo instead of touching this one.
     */
    private DraggingInfo draggingInfo;
    /**
     * disableScreenHint turns the hint off for one step only: onItemDragged sets this back to true
     * after every update that lands on the grid.
     */
    private boolean isScreenHintEnable = true;
    /**
     * Reallocated for each hint size by createHintBitmap and recycled in onPause after being
     * detached from the hint view.
     */
    private Bitmap hintBitmap = null;

    /**
     * Filled through addDeleteItem and drained by ScreensLoaderCallbacks.deleteOverflowItem right
     * after each view reset.
     */
    private final List<Integer> deleteIds = new ArrayList<Integer>();

    /**
     * Holds the activity only when it implements ScreenFragmentListener; while null, long presses
     * are not reported, folder clicks do nothing and createAppWidgetView returns null.
     */
    private ScreenFragmentListener listener = null;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        Context context = getActivity();

        // CANCEL hides the hint at once with no animation, while UP fades it out; any other action
        // leaves the hint as onDown set it.
        if (hintView != null && context != null) {
            if (action == MotionEvent.ACTION_CANCEL) {
                hintView.setVisibility(View.GONE);
                hintView.setAnimation(null);
            } else if (IS_HINT_USED) {
                if (action == MotionEvent.ACTION_UP) {

                    Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                    anim.setAnimationListener(new Utility.ViewCloseAnimListener(hintView));

                    hintView.startAnimation(anim);
                }
            }
        }

        // The detector's result is what the view reports; because onDown returns true the detector
        // keeps receiving the gesture and can later fire onLongPress.
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {

        int w, h, x, y;

        Rect rect;

        DraggingInfo draggingInfo;

        if (IS_HINT_USED && hintView != null) {

            // The cell size comes from the view's visible size divided by the grid, and the event
            // coordinates are local to the view. Example: a 480x800 view on a 4x5 grid gives
            // 120x160 cells; a touch at (250, 390) selects column 2, row 2 and places the hint at
            // margins (240, 320).
            rect = new Rect();
            if (!getView().getGlobalVisibleRect(rect)) {
                // Returning false from onDown makes the detector drop the rest of this gesture, so
                // no long press follows while the view is not visible.
                return false;
            }

            draggingInfo = createDraggingInfo();
            if (draggingInfo == null) {
                return false;
            }

            w = rect.width() / draggingInfo.colsNum;
            h = rect.height() / draggingInfo.rowsNum;

            draggingInfo.col = (int) (e.getX() / w);
            draggingInfo.row = (int) (e.getY() / h);

            x = w * draggingInfo.getColumnForHint();
            y = h * draggingInfo.getRowForHint();

            updateHintViewParams(x, y, w, h);

            createHintBitmap(w, h);

            hintView.setVisibility(View.VISIBLE);
            hintView.setAnimation(null);

            Context context = getActivity();
            if (context != null) {
                Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                hintView.startAnimation(anim);
            }
        }

        // True is returned even when no hint was drawn, so long-press detection keeps working with
        // hints off.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

        int col, row;

        Rect rect;

        DraggingInfo draggingInfo;

        if (listener != null) {

            rect = new Rect();

            if (getView().getGlobalVisibleRect(rect)) {

                draggingInfo = createDraggingInfo();

                if (draggingInfo != null) {

                    // Same mapping as onDown, with the integer cell size computed first: a
                    // 480-pixel width on 4 columns gives 120, so x = 250 falls in column 2.
                    draggingInfo.col = (int) (e.getX() / (rect.width() / draggingInfo.colsNum));
                    draggingInfo.row = (int) (e.getY() / (rect.height() / draggingInfo.rowsNum));

                    col = draggingInfo.getColumnForPutting();
                    row = draggingInfo.getRowForPutting();

                    // The listener's boolean result is not used here.
                    listener.onScreenLongClicked(screenType, screenId, col, row);
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onDragged(int viewId, int itemId, int x, int y) {

        boolean isMoved = false;

        // The hint is hidden before each step and shown again by onItemDragged only if the new
        // position is on the grid.
        clearScreenHint();

        if (draggingInfo == null) {
            draggingInfo = createDraggingInfo();
        }

        // A null DraggingInfo from the subclass turns every drag step into a no-op returning
        // false; view ids other than the two drag kinds also return false.
        if (draggingInfo != null) {

            if (viewId == R.id.drag_screen_item) {
                isMoved = onScreenItemDragged(itemId, x, y);

            } else if (viewId == R.id.drag_drawer_item) {
                isMoved = onDrawerItemDragged(itemId, x, y);
            }
        }

        return isMoved;
    }

    @Override
    public boolean onDropped(int viewId, int itemId, int x, int y) {

        boolean isDropped = false;

        // Drops follow the same order as drag steps: clear the hint, make sure DraggingInfo
        // exists, then dispatch on the drag source.
        clearScreenHint();

        if (draggingInfo == null) {
            draggingInfo = createDraggingInfo();
        }

        if (draggingInfo != null) {

            if (viewId == R.id.drag_screen_item) {
                isDropped = onScreenItemDropped(itemId, x, y);

            } else if (viewId == R.id.drag_drawer_item) {
                isDropped = onDrawerItemDropped(itemId, x, y);
            }
        }

        return isDropped;
    }

    @Override
    public void onStartDragging(int viewId, int itemId, View view, int x, int y) {

        Cursor cursor;
        ContentResolver resolver;
        Animation anim;

        int screenId, screenType;

        if (viewId == R.id.drag_screen_item) {

            resolver = getActivity().getContentResolver();
            // Only screen items are looked up; the row's parent and parent type tell whether the
            // dragged view belongs to this fragment's screen. The cursor is closed on both the
            // found and the empty path before any animation starts.
            cursor = resolver.query(HomeProvider.ItemTable.CONTENT_URI, null, "_id == " + itemId, null, null);

            if (cursor != null) {

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    screenId = cursor.getInt(cursor.getColumnIndex("item_table_col_parent"));
                    screenType = cursor.getInt(cursor.getColumnIndex("item_table_col_parent_type"));

                    if (!cursor.isClosed()) {
                        cursor.close();
                    }

                    // only fade out the view if the dragged item lives on this screen
                    if (this.screenId == screenId && this.screenType == screenType) {
                        anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                        anim.setAnimationListener(new Utility.ViewCloseAnimListener(view));
                        view.startAnimation(anim);
                    }

                } else if(!cursor.isClosed()){
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The listener is picked up from the activity when attached, so it is available to every
        // view built afterwards.
        if (activity instanceof ScreenFragmentListener) {
            listener = (ScreenFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {

        listener = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The detector and the touch listener are created together here, so onTouch never runs
        // before the detector exists.
        detector = new GestureDetector(getActivity(), this);

        getView().setOnTouchListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args;

        args = getArguments();

        if (args != null) {
            screenId = args.getInt(ARG_KEY_SCREEN_ID);
        }

        // The screen type is fixed by the subclass and taken once, before any view is built or any
        // drag is handled.
        screenType = getScreenType();
    }

    @Override
    public void onPause() {

        // The hint view lets go of the bitmap before it is recycled, so the view is not left
        // drawing a recycled bitmap.
        if (hintView != null) {
            hintView.setImageBitmap(null);
        }

        if (hintBitmap != null) {
            hintBitmap.recycle();
        }

        super.onPause();
    }

    /**
     * Returns a DraggingInfo sized to this screen's grid; returning null disables the touch hint,
     * long-press reporting and all dragging for this screen.
     */
    protected abstract DraggingInfo createDraggingInfo();

    protected abstract int getScreenType();

    /**
     * The reset methods receive the cursor shared by every screen of this type and are expected to
     * pick their own rows, for example with checkItemCursor.
     */
    protected abstract void resetAllFolderViews(Cursor cursor);

    protected abstract void resetAllShortcutViews(Cursor cursor);

    protected abstract void resetAllAppWidgetViews(Cursor cursor);

    /**
     * Besides hiding the hint, this removes any folder or disabled tint applied by onItemDragged,
     * so the next hint starts untinted.
     */
    public final void clearScreenHint() {

        if (hintView != null) {
            hintView.clearColorFilter();
            hintView.setVisibility(View.GONE);
        }
    }

    public final void disableScreenHint() {
        isScreenHintEnable = false;
    }

    public final void resetDraggingInitialized() {
        isDraggingInitialized = false;
    }

    /**
     * Lets outside code request the insert animation for a row it created, the same way a drawer
     * drop does.
     */
    public final void addInsertedItemId(int id) {
        insertedIds.add(id);
    }

    /**
     * Builds a folder view whose icon is a composite of up to four child shortcut icons on the
     * themed folder background, falling back to the themed default folder icon when none can be
     * drawn.
     */
    protected final View createFolderView(LayoutInflater inflater, Cursor cursor) {

        View view;
        Bitmap bitmap;
        Canvas canvas;
        ThemeManager themeManager = ThemeManager.getInstance();
        Utility.MainItemViewHolder holder;
        Cursor c;
        Drawable bg, childIcon;
        Uri uri;
        Bundle args;

        boolean isEof;

        String label, path;

        int size = Utility.getHomeIconSize(getActivity());
        int itemId, id;

        int position, destLeft, destTop, destRight, destBottom;
        int padding;
        int currentRow, currentColumn, destPadding;

        int count = 0;

        // The row's _id identifies the item for long clicks and animations, while the item id is
        // the folder's own id that child rows store as their parent.
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        itemId = cursor.getInt(cursor.getColumnIndex("item_table_col_item_id"));
        label = cursor.getString(cursor.getColumnIndex("folder_table_col_label"));

        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // Children are read oldest update first, so the four earliest added shortcuts fill the
        // grid in that order.
        c = getActivity().getContentResolver().query(HomeProvider.ShortcutTable.CONTENT_URI, null, "item_table_col_parent_type == 2 AND item_table_col_parent == ?", new String[] {
            Integer.toString(itemId)
        }, "item_table_col_update ASC");

        // If the query fails the bitmap stays blank and count stays 0, which selects the default
        // folder icon below.
        if (c != null) {

            bg = themeManager.getDrawable(getActivity(), "folder_icon_bg");
            bg.setBounds(0, 0, size, size);
            bg.draw(canvas);

            // Each child takes a quarter of the icon; outer edges get the out padding and inner
            // edges the in padding. With size 96, in 4 and out 8, child 0 spans (8,8)-(44,44) and
            // child 1 spans (52,8)-(88,44).
            position = size / 2;
            padding = getResources().getDimensionPixelSize(R.dimen.folder_icon_padding_in);
            destPadding = getResources().getDimensionPixelSize(R.dimen.folder_icon_padding_out);

            isEof = c.moveToFirst();

            // draw up to four shortcut icons into a 2x2 grid
            while (isEof) {

                path = c.getString(c.getColumnIndex("_data"));

                // Rows with no icon path, or whose file cannot be decoded, are skipped without
                // using one of the four slots.
                if (path != null && !path.isEmpty()) {

                    uri = Uri.parse(path);

                    childIcon = Drawable.createFromPath(uri.getPath());

                    if (childIcon != null) {

                        currentRow = count / 2;
                        currentColumn = count % 2;

                        destLeft = (currentColumn * position) + ((currentColumn % 2 == 0) ? destPadding : padding);
                        destTop = (currentRow * position) + ((currentRow % 2 == 0) ? destPadding : padding);
                        destRight = ((currentColumn + 1) * position) - ((currentColumn % 2 == 0) ? padding : destPadding);
                        destBottom = ((currentRow + 1) * position) - ((currentRow % 2 == 0) ? padding : destPadding);

                        childIcon.setBounds(destLeft, destTop, destRight, destBottom);
                        childIcon.draw(canvas);

                        count++;

                        if (count >= 4) {
                            break;
                        }
                    }
                }

                isEof = c.moveToNext();
            }

            if (!c.isClosed()) {
                c.close();
            }

            // The foreground is drawn last, over the child icons.
            bg = themeManager.getDrawable(getActivity(), "folder_icon_fg");
            bg.setBounds(0, 0, size, size);
            bg.draw(canvas);
        }

        view = inflater.inflate(R.layout.item_main, null);
        holder = new Utility.MainItemViewHolder(view);
        holder.setIconSize(size);
        holder.reflectCurrentTheme(getActivity());
        holder.label.setText(label);

        // The composite replaces the icon padding so it fills the whole icon area; the themed
        // default keeps the holder's padding.
        if (count > 0) {
            holder.icon.setPadding(0, 0, 0, 0);
            holder.icon.setImageBitmap(bitmap);
        } else {
            holder.icon.setImageDrawable(themeManager.getDrawable(getActivity(), "folder_icon"));
        }

        // The touch listener only toggles the pressed look and returns false, so the click and
        // long-click listeners still fire.
        view.setOnTouchListener(new ItemTouchListener());
        view.setOnLongClickListener(new ItemLongClickListener(id, this));
        // The click reports the folder's item id, the value children use as parent, not the row's
        // _id.
        view.setOnClickListener(new FolderClickListener(itemId, listener));
        view.setTag(holder);

        args = getArguments();
        setViewAnimation(id, view, (args != null && args.getBoolean(ARG_KEY_FADE_FOLDERS, false)));

        return view;
    }

    protected final View createShortcutView(LayoutInflater inflater, Cursor cursor) {

        View view;
        Utility.MainItemViewHolder holder;
        Bundle args;

        int itemId, appId, type;

        String label, intentUri;

        Uri icon;

        appId = cursor.getInt(cursor.getColumnIndex("shortcut_table_col_app_id"));
        // Here the row's _id is used for both the long click and the animation lookup, matching
        // the ids recorded at drop time.
        itemId = cursor.getInt(cursor.getColumnIndex("_id"));
        type = cursor.getInt(cursor.getColumnIndex("item_table_col_parent_type"));
        label = cursor.getString(cursor.getColumnIndex("shortcut_table_col_label"));
        icon = Uri.parse(cursor.getString(cursor.getColumnIndex("_data")));
        intentUri = cursor.getString(cursor.getColumnIndex("shortcut_table_col_intent"));

        view = inflater.inflate(R.layout.item_main, null);
        holder = new Utility.MainItemViewHolder(view);

        // Only shortcuts placed directly on the home screen get the home icon size; shortcuts
        // under any other parent keep the holder's default size.
        if (type == HomeProvider.ItemTable.PARENT_TYPE_HOME) {
            holder.setIconSize(Utility.getHomeIconSize(getActivity()));
        }

        holder.reflectCurrentTheme(getActivity());
        holder.label.setText(label);
        holder.icon.setImageURI(icon);

        view.setOnTouchListener(new ItemTouchListener());
        view.setOnLongClickListener(new ItemLongClickListener(itemId, this));
        // The app id and intent string are captured now, so a click launches what the row held
        // when the view was built.
        view.setOnClickListener(new ShortcutClickListener(appId, intentUri, getActivity()));
        view.setTag(holder);

        args = getArguments();
        setViewAnimation(itemId, view, (args != null && args.getBoolean(ARG_KEY_FADE_SHORTCUTS, false)));

        return view;
    }

    /**
     * Wraps the widget host view in a frame with a transparent overlay on top, so a long press on
     * the widget can start dragging while ordinary touches still reach the widget.
     */
    protected final View createAppWidgetView(LayoutInflater inflater, Cursor cursor, int appWidgetId, AppWidgetProviderInfo info) {

        View view;
        FrameLayout frame;
        AppWidgetOverlay overlay;
        AppWidgetHostView hostView;
        Bundle args;

        int itemId;

        view = null;

        // Without a listener there is no AppWidgetHost, so null is returned and callers must
        // handle a missing view.
        if (listener != null) {

            itemId = cursor.getInt(cursor.getColumnIndex("_id"));

            hostView = listener.getAppWidgetHost().createView(getActivity(), appWidgetId, info);
            hostView.setMinimumWidth(info.minWidth);
            hostView.setMinimumHeight(info.minHeight);
            hostView.setAppWidget(appWidgetId, info);

            overlay = new AppWidgetOverlay(getActivity());
            overlay.setAppWidgetHostView(hostView);
            overlay.setOnLongClickListener(new ItemLongClickListener(itemId, this));

            frame = new FrameLayout(getActivity());
            // Clipping is turned off so the widget and overlay may draw outside the frame's
            // bounds.
            frame.setClipChildren(false);
            frame.setClipToPadding(false);
            frame.addView(hostView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frame.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            view = frame;

            args = getArguments();
            setViewAnimation(itemId, view, (args != null && args.getBoolean(ARG_KEY_FADE_APPWIDGETS, false)));
        }

        return view;
    }

    /**
     * Only the parent id is compared; the parent type is already matched by the loader's selection
     * in ScreensLoaderCallbacks.
     */
    protected final boolean checkItemCursor(Cursor cursor) {

        int screenId;

        screenId = cursor.getInt(cursor.getColumnIndex("item_table_col_parent"));

        return (this.screenId == screenId);
    }

    protected final void setHintView(ImageView hintView) {
        this.hintView = hintView;
    }

    protected final void addDeleteItem(int deleteId) {
        deleteIds.add(deleteId);
    }

    protected final AppWidgetHost getAppWidgetHost() {
        return (listener == null) ? null : listener.getAppWidgetHost();
    }

    /**
     * Returns the table name of the first row in the target-cell cursor, or null when the cell is
     * empty; callers treat null as a free cell.
     */
    protected String getGridItemTableName(Cursor cursor, DraggingInfo draggingInfo) {

        String name;

        name = null;

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("item_table_col_table"));
        }

        return name;
    }

    /**
     * True when the target cell holds a folder and the dragged item comes from the folder table,
     * as set by draggingInfo.reset.
     */
    private boolean isFolderIntoFolder(String tableName, DraggingInfo draggingInfo) {
        return ("folder_table".equals(tableName) && HomeProvider.FolderTable.CONTENT_URI.equals(draggingInfo.uri));
    }

    private boolean isShortcutIntoFolder(String tableName, DraggingInfo draggingInfo) {
        return ("folder_table".equals(tableName) && HomeProvider.ShortcutTable.CONTENT_URI.equals(draggingInfo.uri));
    }

    /**
     * Exactly one animation is chosen, in priority order: fade argument, inserted, updated, then
     * folder target; only the matching list loses its entry. The Integer cast makes remove delete
     * by value, not by index. A null animation clears any earlier one on a reused view.
     */
    private void setViewAnimation(int id, View view, boolean isFading) {

        Animation anim;

        anim = null;

        if (isFading) {
            anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

        } else if (insertedIds.contains(id)) {
            insertedIds.remove((Integer) id);
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_tab_insert_tab);

        } else if (updatedIds.contains(id)) {
            updatedIds.remove((Integer) id);
            anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

        } else if (folderIds.contains(id)) {
            folderIds.remove((Integer) id);
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.drawer_tab_insert_app);
        }

        view.setAnimation(anim);
    }

    /**
     * The old bitmap is recycled before a new one sized to the hint replaces it, and the themed
     * hint background is stretched to fill it.
     */
    private void createHintBitmap(int width, int height) {

        Canvas canvas;
        Drawable drawable;

        if (hintBitmap != null) {
            hintBitmap.recycle();
        }

        hintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(hintBitmap);

        drawable = ThemeManager.getInstance().getDrawable(getActivity(), "theme_app_hint_bg");
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        hintView.setImageBitmap(hintBitmap);
    }

    /**
     * The hint view must sit in a FrameLayout, since its layout params are cast to
     * FrameLayout.LayoutParams; the margins place it at the cell's top-left corner.
     */
    private void updateHintViewParams(int l, int t, int w, int h) {

        FrameLayout.LayoutParams params;

        params = (FrameLayout.LayoutParams) hintView.getLayoutParams();
        params.leftMargin = l;
        params.topMargin = t;
        params.width = w;
        params.height = h;
        hintView.setLayoutParams(params);
    }

    private boolean onItemDragged(int itemId, int x, int y) {

        boolean isMoved = false;

        Cursor c;

        String tableName;

        int width, height;

        // Returns false when the position is off the grid; the hint then stays hidden because
        // onDragged cleared it before this call.
        if (draggingInfo.update(this, x, y)) {

            isMoved = true;

            if (isScreenHintEnable && hintView != null) {

                // Looks up what occupies the target area for the dragged item's span, passing the
                // dragged item's id (0 for drawer items).
                c = HomeProvider.ItemTable.queryGridItem(getActivity(), itemId, screenType, screenId, draggingInfo.getColumnForPutting(), draggingInfo.getRowForPutting(), draggingInfo.holder.cols, draggingInfo.holder.rows);

                tableName = getGridItemTableName(c, draggingInfo);

                if (c != null && !c.isClosed()) {
                    c.close();
                }

                // The hint covers the item's whole span: with 120x160 cells, a 2x1 item at column
                // 1, row 2 gives a 240x160 hint at margins (120, 320).
                width = draggingInfo.gridWidth * draggingInfo.holder.cols;
                height = draggingInfo.gridHeight * draggingInfo.holder.rows;
                updateHintViewParams(draggingInfo.gridWidth * draggingInfo.getColumnForHint(), draggingInfo.gridHeight * draggingInfo.getRowForHint(), width, height);
                createHintBitmap(width, height);

                // Folder tint marks a valid drop into a folder, no tint marks an empty cell, and
                // disabled tint marks any other occupied cell, which the drop handlers reject.
                if (isFolderIntoFolder(tableName, draggingInfo) || isShortcutIntoFolder(tableName, draggingInfo)) {
                    hintView.setColorFilter(ThemeManager.getInstance().getColor(getActivity(), "app_hint_folder"));

                } else if (tableName == null) {
                    hintView.clearColorFilter();

                } else {
                    hintView.setColorFilter(ThemeManager.getInstance().getColor(getActivity(), "app_hint_disable"));
                }

                hintView.setVisibility(View.VISIBLE);
            }

            isScreenHintEnable = true;
        }

        return isMoved;
    }

    /**
     * On the first step of a drag the item row is read once to get its span and source table; if
     * the row is missing, false is returned without initializing, so the next step tries again.
     */
    private boolean onScreenItemDragged(int itemId, int x, int y) {

        boolean isMoved = false;

        Cursor cursor;
        ContentResolver resolver;
        ItemHolder holder;

        String table;

        if (getActivity() != null) {

            if (!isDraggingInitialized) {

                resolver = getActivity().getContentResolver();
                cursor = resolver.query(HomeProvider.ItemTable.CONTENT_URI, null, "_id == " + itemId, null, null);

                if (cursor != null) {

                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                        holder = new ItemHolder(cursor);

                        table = cursor.getString(cursor.getColumnIndex("item_table_col_table"));

                        if (!cursor.isClosed()) {
                            cursor.close();
                        }

                        // The table name is turned into the provider uri that the folder checks
                        // compare against.
                        draggingInfo.reset(HomeProvider.getUriFromTableName(table), holder);

                        isDraggingInitialized = true;

                    } else {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                        return false;
                    }

                } else {
                    return false;
                }
            }

            isMoved = onItemDragged(itemId, x, y);
        }

        return isMoved;
    }

    /**
     * Drawer items are always treated as 1x1 shortcuts with an unknown origin cell, and 0 stands
     * in as their item id for the grid query.
     */
    private boolean onDrawerItemDragged(int itemId, int x, int y) {

        ItemHolder holder;

        if (!isDraggingInitialized) {
            holder = new ItemHolder();
            draggingInfo.reset(HomeProvider.ShortcutTable.CONTENT_URI, holder);
            isDraggingInitialized = true;
        }

        return onItemDragged(0, x, y);
    }

    private boolean onScreenItemDropped(int itemId, int x, int y) {

        boolean isDropped = false;

        Cursor cursor;
        ContentResolver resolver;
        ContentValues values;
        Date date;

        String tableName;

        int col, row;
        int update = 0;
        int gridId = 0, gridItemId = 0, dstItemId;

        resolver = getActivity().getContentResolver();

        // Dropping off the grid notifies all three tables so loaders observing them reload and the
        // dragged item is drawn back at its stored position.
        if (!draggingInfo.update(this, x, y)) {

            resolver.notifyChange(HomeProvider.FolderTable.CONTENT_URI, null);
            resolver.notifyChange(HomeProvider.ShortcutTable.CONTENT_URI, null);
            resolver.notifyChange(HomeProvider.AppWidgetTable.CONTENT_URI, null);

        } else {

            col = draggingInfo.getColumnForPutting();
            row = draggingInfo.getRowForPutting();

            // The target cell's occupant supplies both its row id (for the folder animation) and
            // its item id (the parent value for items moved into it).
            cursor = HomeProvider.ItemTable.queryGridItem(getActivity(), itemId, screenType, screenId, col, row, draggingInfo.holder.cols, draggingInfo.holder.rows);

            tableName = getGridItemTableName(cursor, draggingInfo);

            if (cursor != null) {

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    gridId = cursor.getInt(cursor.getColumnIndex("_id"));
                    gridItemId = cursor.getInt(cursor.getColumnIndex("item_table_col_item_id"));
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            values = new ContentValues();

            if (isFolderIntoFolder(tableName, draggingInfo)) {

                dstItemId = 0;

                // The dragged folder's own folder id is needed so its row in the folder table can
                // be deleted and its children found by their parent value.
                cursor = resolver.query(HomeProvider.ItemTable.CONTENT_URI, null, "_id == " + itemId, null, null);

                if (cursor != null) {

                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        dstItemId = cursor.getInt(cursor.getColumnIndex("item_table_col_item_id"));
                    }

                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }

                // merge: drop the dragged folder and move its children into the target folder
                update = resolver.delete(HomeProvider.ItemTable.CONTENT_URI, "_id == " + itemId, null);
                resolver.delete(HomeProvider.FolderTable.CONTENT_URI, "item_table_col_item_id == " + dstItemId, null);

                values.put("item_table_col_parent", gridItemId);

                date = new Date();

                values.put("item_table_col_update", date.getTime());

                // Every child of the dragged folder is reparented to the target folder's item id
                // and stamped with the current time, which puts them after the target's existing
                // children in the icon order.
                resolver.update(HomeProvider.ItemTable.CONTENT_URI, values, "( item_table_col_parent_type == 2 ) AND ( item_table_col_parent == " + dstItemId + " )", null);

                folderIds.add(gridId);

            } else if (isShortcutIntoFolder(tableName, draggingInfo)) {

                // A shortcut moved into a folder takes the folder's item id as parent and is reset
                // to cell (0,0) with a 1x1 span.
                values.put("item_table_col_parent", gridItemId);
                values.put("item_table_col_parent_type", HomeProvider.ItemTable.PARENT_TYPE_FOLDER);
                values.put("item_table_col_col", 0);
                values.put("item_table_col_row", 0);
                values.put("item_table_col_cols", 1);
                values.put("item_table_col_rows", 1);

                date = new Date();
                values.put("item_table_col_update", date.getTime());

                folderIds.add(gridId);

            } else if (tableName != null) {

                // An occupied cell that is not a valid folder target rejects the drop; the
                // notifications redraw the item at its old place.
                resolver.notifyChange(HomeProvider.FolderTable.CONTENT_URI, null);
                resolver.notifyChange(HomeProvider.ShortcutTable.CONTENT_URI, null);
                resolver.notifyChange(HomeProvider.AppWidgetTable.CONTENT_URI, null);

                return false;

            } else {

                // For an empty cell the parent and parent type are rewritten too, so an item
                // dragged in from another screen moves to this one.
                values.put("item_table_col_col", col);
                values.put("item_table_col_row", row);
                values.put("item_table_col_parent", screenId);
                values.put("item_table_col_parent_type", screenType);

                date = new Date();
                values.put("item_table_col_update", date.getTime());

                updatedIds.add(itemId);
            }

            // For the folder merge, this update runs on the already-deleted item row and affects
            // nothing; the deleted row above counts as the drop instead.
            update += resolver.update(HomeProvider.ItemTable.CONTENT_URI, values, "_id == " + itemId, null);

            // The folder table is always notified so folder icons recomposite, plus the dragged
            // item's own table so its view is rebuilt.
            resolver.notifyChange(HomeProvider.FolderTable.CONTENT_URI, null);
            resolver.notifyChange(draggingInfo.uri, null);

            // Clearing the uri and holder makes update return false until reset runs again, which
            // the drag handlers only do after resetDraggingInitialized.
            draggingInfo.reset(null, null);

            isDropped = (update > 0);
        }

        return isDropped;
    }

    private boolean onDrawerItemDropped(int itemId, int x, int y) {

        boolean isDropped = false;

        Cursor cursor;
        ContentResolver resolver;
        ContentValues values;
        Uri uri;

        String tableName;

        int col, row;
        int id;
        int gridId = 0, gridItemId = 0;

        resolver = getActivity().getContentResolver();

        if (!draggingInfo.update(this, x, y)) {

            resolver.notifyChange(HomeProvider.FolderTable.CONTENT_URI, null);
            resolver.notifyChange(HomeProvider.ShortcutTable.CONTENT_URI, null);
            resolver.notifyChange(HomeProvider.AppWidgetTable.CONTENT_URI, null);

        } else {

            col = draggingInfo.getColumnForPutting();
            row = draggingInfo.getRowForPutting();

            // The grid query uses 0 as the item id since the drawer item has no row in the item
            // table yet.
            cursor = HomeProvider.ItemTable.queryGridItem(getActivity(), 0, screenType, screenId, col, row, draggingInfo.holder.cols, draggingInfo.holder.rows);

            tableName = getGridItemTableName(cursor, draggingInfo);

            if (cursor != null) {

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    gridId = cursor.getInt(cursor.getColumnIndex("_id"));
                    gridItemId = cursor.getInt(cursor.getColumnIndex("item_table_col_item_id"));
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            // The drawer app row is copied into a new shortcut row and a new item row. The item
            // row points at the shortcut through the inserted uri. A drawer item is accepted only
            // onto an empty cell or a folder. Any other target returns false, writing nothing.
            cursor = resolver.query(DrawerProvider.AppsTable.CONTENT_URI, null, "_id == " + itemId, null, null);

            if (cursor != null) {

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    // The new item row under a folder keeps the drop cell's col and row; only a
                    // drop onto an empty cell records the new id for the insert animation.
                    if (isShortcutIntoFolder(tableName, draggingInfo)) {

                        uri = resolver.insert(HomeProvider.ShortcutTable.CONTENT_URI, HomeProvider.ShortcutTable.createContentValues(cursor));

                        values = HomeProvider.ItemTable.createContentValues(cursor, HomeProvider.ItemTable.PARENT_TYPE_FOLDER, gridItemId, col, row, uri);
                        resolver.insert(HomeProvider.ItemTable.CONTENT_URI, values);

                        resolver.notifyChange(HomeProvider.FolderTable.CONTENT_URI, null);

                        folderIds.add(gridId);

                        isDropped = true;

                    } else if (tableName == null) {

                        uri = resolver.insert(HomeProvider.ShortcutTable.CONTENT_URI, HomeProvider.ShortcutTable.createContentValues(cursor));

                        values = HomeProvider.ItemTable.createContentValues(cursor, screenType, screenId, col, row, uri);

                        uri = resolver.insert(HomeProvider.ItemTable.CONTENT_URI, values);
                        // The new item's row id is taken from the last path segment of the uri
                        // returned by insert.
                        id = Integer.parseInt(uri.getLastPathSegment());

                        insertedIds.add(id);

                        isDropped = true;
                    }
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            draggingInfo.reset(null, null);
        }

        return isDropped;
    }

    /**
     * Implemented by the hosting activity; onAttach picks it up.
     */
    public static interface ScreenFragmentListener {

        public AppWidgetHost getAppWidgetHost();

        public boolean onScreenLongClicked(int screenType, int screenId, int col, int row);

        public void onFolderClicked(int itemId, View v);
    }

    /**
     * Grid position and span of a dragged item, read from its item row; DraggingInfo.update uses
     * the span to center the item on the pointer.
     */
    public static final class ItemHolder {

        public final int col, row;
        public final int cols, rows;

        public ItemHolder(Cursor cursor) {

            col = cursor.getInt(cursor.getColumnIndex("item_table_col_col"));
            row = cursor.getInt(cursor.getColumnIndex("item_table_col_row"));
            cols = cursor.getInt(cursor.getColumnIndex("item_table_col_cols"));
            rows = cursor.getInt(cursor.getColumnIndex("item_table_col_rows"));
        }

        /**
         * Used for drawer items, which have no stored cell: position -1 and a 1x1 span.
         */
        private ItemHolder() {

            this.col = this.row = -1;
            this.cols = this.rows = 1;
        }
    }

    /**
     * Serves one loader id per instance, since onCreateLoader stores the id that onLoadFinished
     * later dispatches on; every loaded cursor is handed to all given screens.
     */
    public static final class ScreensLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        public static final int LOADER_ID_FOLDER = 1;
        public static final int LOADER_ID_SHORTCUT = 2;
        public static final int LOADER_ID_APPWIDGET = 3;

        /**
         * Selects items under one parent type, leaving out the row being dragged so it is not
         * redrawn on the screen during the drag.
         */
        private static final String SELECTION = "( item_table_col_parent_type == ? ) AND (_id != ? )";

        private int id;

        private final int screenType;

        private final Context context;
        private final ScreenFragment[] screens;

        public ScreensLoaderCallbacks(Context context, int screenType, ScreenFragment[] screens) {

            this.screenType = screenType;
            this.context = context;
            this.screens = screens;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            Uri uri;

            int draggedId;

            this.id = id;

            switch (id) {
                case LOADER_ID_FOLDER:
                    uri = HomeProvider.FolderTable.CONTENT_URI;
                    break;

                case LOADER_ID_SHORTCUT:
                    uri = HomeProvider.ShortcutTable.CONTENT_URI;
                    break;

                case LOADER_ID_APPWIDGET:
                    uri = HomeProvider.AppWidgetTable.CONTENT_URI;
                    break;

                default:
                    uri = HomeProvider.ItemTable.CONTENT_URI;
            }

            // Without arguments the selection excludes _id 0.
            draggedId = 0;

            if (args != null) {
                draggedId = args.getInt(ARG_KEY_DRAGGED_ID);
            }

            // Rows arrive sorted by column then row, both descending.
            return new CursorLoader(context, uri, null, SELECTION, new String[] {
                Integer.toString(screenType),
                Integer.toString(draggedId)
            }, "item_table_col_col desc, item_table_col_row desc");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            if (cursor != null) {

                // After each screen rebuilds from the shared cursor, the rows it queued for
                // deletion are removed right away.
                switch (id) {
                    case LOADER_ID_FOLDER:
                        for (ScreenFragment screen : screens) {

                            screen.resetAllFolderViews(cursor);

                            deleteOverflowItem(screen);
                        }
                        break;

                    case LOADER_ID_SHORTCUT:
                        for (ScreenFragment screen : screens) {

                            screen.resetAllShortcutViews(cursor);

                            deleteOverflowItem(screen);
                        }
                        break;

                    case LOADER_ID_APPWIDGET:
                        for (ScreenFragment screen : screens) {

                            screen.resetAllAppWidgetViews(cursor);

                            deleteOverflowItem(screen);
                        }
                        break;

                    default:
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // A reset passes null, which onLoadFinished ignores, so views are left as they are.
            onLoadFinished(loader, null);
        }

        /**
         * For each queued id, reads the item row's item id and table, deletes the type-specific
         * row and then the item row; ids with no row are skipped, and the list is always cleared
         * afterwards.
         */
        private void deleteOverflowItem(ScreenFragment screen) {

            Cursor cursor;
            ContentResolver resolver;

            String tableName;

            int itemId;

            resolver = screen.getActivity().getContentResolver();

            for (int deleteId : screen.deleteIds) {

                cursor = resolver.query(HomeProvider.ItemTable.CONTENT_URI, null, "_id == " + deleteId, null, null);

                if (cursor != null && !cursor.isClosed()) {

                    if (!cursor.moveToFirst()) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                        continue;
                    }

                    itemId = cursor.getInt(cursor.getColumnIndex("item_table_col_item_id"));
                    tableName = cursor.getString(cursor.getColumnIndex("item_table_col_table"));

                    if (!cursor.isClosed()) {
                        cursor.close();
                    }

                    resolver.delete(HomeProvider.getUriFromTableName(tableName), "item_table_col_item_id == " + itemId, null);
                    resolver.delete(HomeProvider.ItemTable.CONTENT_URI, "_id == " + deleteId, null);
                }
            }

            screen.deleteIds.clear();
        }
    }

    /**
     * Transparent view laid over a widget: it detects long clicks itself and forwards other
     * touches to the widget host view.
     */
    private static class AppWidgetOverlay extends View implements View.OnLongClickListener {

        private boolean isConsumed = false;

        private OnLongClickListener listener = null;

        private AppWidgetHostView appWidgetHostView = null;

        @Override
        public boolean onLongClick(View v) {

            boolean handled = false;

            if (listener != null) {

                // The long click is reported for the enclosing frame, so dragging starts with the
                // whole widget view rather than the overlay.
                handled = listener.onLongClick((View) getParent());
                isConsumed = handled;
            }

            return handled;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            boolean handled, widgetHandled;

            // The base class runs first so long-click detection keeps working while events are
            // forwarded to the widget.
            handled = super.onTouchEvent(event);
            widgetHandled = false;

            // forward touches to the widget until a long click has taken over
            if (appWidgetHostView != null && !isConsumed) {
                widgetHandled = appWidgetHostView.dispatchTouchEvent(event);
            }

            // Any action other than DOWN or MOVE ends the gesture and clears isConsumed, so the
            // next gesture reaches the widget again.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    break;

                default:
                    isConsumed = false;
                    break;
            }

            return (handled || widgetHandled);
        }

        @Override
        public void setOnLongClickListener(OnLongClickListener l) {

            // The overlay registers itself with the base class and keeps the caller's listener, so
            // its own onLongClick can substitute the parent view and record consumption.
            super.setOnLongClickListener(this);

            listener = l;
        }

        private void setAppWidgetHostView(AppWidgetHostView hostView) {
            this.appWidgetHostView = hostView;
        }

        public AppWidgetOverlay(Context context) {
            super(context);
        }

        public AppWidgetOverlay(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AppWidgetOverlay(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }

    /**
     * Tracks the grid size, the last cell computed for the pointer, the cell size, and the dragged
     * item's table uri and span.
     */
    public static class DraggingInfo {

        private final int colsNum, rowsNum;

        private int row, col;
        private int gridWidth, gridHeight;

        private Uri uri;
        private ItemHolder holder;

        private final Rect rect;

        public final ItemHolder getItemHolder() {
            return holder;
        }

        /**
         * The hint and putting getters return the same cell here; callers use the first for hint
         * placement and the second for stored positions and grid queries.
         */
        protected int getColumnForHint() {
            return col;
        }

        protected int getColumnForPutting() {
            return col;
        }

        protected int getRowForHint() {
            return row;
        }

        protected int getRowForPutting() {
            return row;
        }

        /**
         * Passing null for both values disables update until the next reset.
         */
        private void reset(Uri uri, ItemHolder itemHolder) {

            this.uri = uri;
            this.holder = itemHolder;

            col = row = gridWidth = gridHeight = 0;

            rect.set(0, 0, 0, 0);
        }

        private boolean update(BaseFragment fragment, int x, int y) {

            boolean isOnGrid = false;

            int l, t, r, b;

            // x and y are compared with the view's global visible rect, so here they are screen
            // coordinates, not view-local ones as in onDown.
            if (uri != null && holder != null && fragment.getView().getGlobalVisibleRect(rect)) {

                gridWidth = rect.width() / colsNum;
                gridHeight = rect.height() / rowsNum;

                // The item is centered on the pointer: with 120x160 cells in a rect from (0,100)
                // to (480,900), a 2x1 item at (300,500) spans x 240..360 and gets column 2, row 2.
                l = x - (gridWidth * (holder.cols - 1) / 2);
                t = y - (gridHeight * (holder.rows - 1) / 2);
                r = x + (gridWidth * (holder.cols - 1) / 2);
                b = y + (gridHeight * (holder.rows - 1) / 2);

                if (rect.contains(l, t) && rect.contains(r, b)) {

                    col = (l - rect.left) / gridWidth;
                    row = (t - rect.top) / gridHeight;

                    // The range check catches edge pixels left over by integer division: a
                    // 482-wide rect on 4 columns gives 120-pixel cells, so x = 481 would give
                    // column 4.
                    isOnGrid = (col >= 0 && col < colsNum && row >= 0 && row < rowsNum);
                }
            }

            return isOnGrid;
        }

        public DraggingInfo(int colsNum, int rowsNum) {

            this.colsNum = colsNum;
            this.rowsNum = rowsNum;

            this.rect = new Rect();
        }
    }

    /**
     * Sends the folder's item id and the clicked view to the listener, if one was present when the
     * view was built.
     */
    private static class FolderClickListener implements View.OnClickListener {

        private final int folderId;

        private final ScreenFragmentListener listener;

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onFolderClicked(folderId, v);
            }
        }

        private FolderClickListener(int folderId, ScreenFragmentListener listener) {

            this.folderId = folderId;

            this.listener = listener;
        }
    }

    private static class ItemLongClickListener implements View.OnLongClickListener {

        private final int itemId;

        private final Fragment fragment;

        @Override
        public boolean onLongClick(View v) {
            // Always starts a screen-item drag, so drags from any view built here come back to
            // onDragged with drag_screen_item.
            return (((MainActivity) fragment.getActivity()).beginDragging(R.id.drag_screen_item, itemId, v));
        }

        private ItemLongClickListener(int itemId, Fragment fragment) {

            this.itemId = itemId;

            this.fragment = fragment;
        }
    }

    /**
     * Shows the pressed look on the icon frame background during DOWN and MOVE and clears it on
     * any other action, redrawing only when setState reports a change; returning false leaves the
     * event for click handling.
     */
    private static class ItemTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Drawable drawable;
            Utility.MainItemViewHolder holder;

            if (v.getTag() instanceof Utility.MainItemViewHolder) {

                holder = (Utility.MainItemViewHolder) v.getTag();

                drawable = holder.iconFrame.getBackground();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (drawable.setState(new int[] {
                            android.R.attr.state_pressed
                        })) {
                            drawable.invalidateSelf();
                        }
                        break;

                    default:
                        if (drawable.setState(new int[] {
                            -android.R.attr.state_pressed
                        })) {
                            drawable.invalidateSelf();
                        }
                }
            }

            return false;
        }
    }

    /**
     * Launches the stored app id and intent string through Utility.launchShortcut with the
     * activity captured at creation.
     */
    private static class ShortcutClickListener implements View.OnClickListener {

        private final int appId;

        private final String intentUri;

        private final Activity activity;

        @Override
        public void onClick(View v) {
            Utility.launchShortcut(activity, appId, intentUri);
        }

        private ShortcutClickListener(int appId, String intentUri, Activity activity) {

            this.appId = appId;

            this.intentUri = intentUri;

            this.activity = activity;
        }
    }
}

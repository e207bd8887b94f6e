/*
 * Runs the launcher's single screen. It swaps a home fragment and a drawer fragment in one
 * container, keeps menu, folder and dock fragments alongside, and implements each listener
 * interface those fragments call back into. Touches pass through dispatchTouchEvent first, which
 * moves a drag overlay window started by beginDragging and offers each drop to the dock and to
 * whichever of home or drawer is shown. Additions take two steps: openAddingDialog stores the
 * target type, screen, column and row in fields, and the later result handlers for shortcuts,
 * widgets and folder or app dialogs read them back and write rows through the home content
 * provider. On first launch a loader wipes and rebuilds the drawer and home tables, migrating
 * items from the older databases, and a preference flag records that this finished.
 */
package uistore.fieldsystem.final_launcher;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.teltetia.analytics.MyAnalyticsHomeApp;
import jp.co.teltetia.billing.CheckPuchaseForFL;
import jp.co.teltetia.targetList.GetListPage;

import uistore.fieldsystem.final_launcher.activities.WallpaperViewerActivity;
import uistore.fieldsystem.final_launcher.dock.DockFragment;
import uistore.fieldsystem.final_launcher.dock.DrawerDockFragment;
import uistore.fieldsystem.final_launcher.dock.HomeDockFragment;
import uistore.fieldsystem.final_launcher.drawer.BaseGridFragment;
import uistore.fieldsystem.final_launcher.drawer.DrawerFragment;
import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;
import uistore.fieldsystem.final_launcher.drawer.DrawerTab;
import uistore.fieldsystem.final_launcher.drawer.DrawerTabsFragment;
import uistore.fieldsystem.final_launcher.drawer.TabEditorFragment;
import uistore.fieldsystem.final_launcher.drawer.TabManagerFragment;
import uistore.fieldsystem.final_launcher.drawer.old_db.DrawerDb;
import uistore.fieldsystem.final_launcher.drawer.old_db.UserDrawerDto;
import uistore.fieldsystem.final_launcher.folder.FolderEditorDialog;
import uistore.fieldsystem.final_launcher.folder.FolderFragment;
import uistore.fieldsystem.final_launcher.home.AllAppsDialog;
import uistore.fieldsystem.final_launcher.home.AppListDialog;
import uistore.fieldsystem.final_launcher.home.HomeFragment;
import uistore.fieldsystem.final_launcher.home.HomeProvider;
import uistore.fieldsystem.final_launcher.home.NewInfomation;
import uistore.fieldsystem.final_launcher.home.old_db.AppFolderItemAccess;
import uistore.fieldsystem.final_launcher.home.old_db.AppFolderItemDto;
import uistore.fieldsystem.final_launcher.home.old_db.AppWidgetItemAccess;
import uistore.fieldsystem.final_launcher.home.old_db.AppWidgetItemDto;
import uistore.fieldsystem.final_launcher.home.old_db.ApplicationItemAccess;
import uistore.fieldsystem.final_launcher.home.old_db.ApplicationItemDto;
import uistore.fieldsystem.final_launcher.home.old_db.ShortcutItemAccess;
import uistore.fieldsystem.final_launcher.home.old_db.ShortcutItemDto;
import uistore.fieldsystem.final_launcher.menu.MenuFragment;
import uistore.fieldsystem.final_launcher.prefs.PreferencesActivity;

/**
 * メイン
 * 
 */
public class MainActivity extends FragmentActivity 
							implements LoaderManager.LoaderCallbacks<Void>, 
										MenuFragment.MenuFragmentListener, 
										DrawerFragment.DrawerFragmentListener, 
										BaseGridFragment.DrawerGridListener, 
										DrawerTabsFragment.DrawerTabsListener, 
										TabEditorFragment.TabEditorListener, 
										TabManagerFragment.TabManagerListener, 
										HomeDockFragment.HomeDockListener, 
										DrawerDockFragment.DrawerDockListener, 
										AppListDialog.IntentAcceptor, 
										ScreenFragment.ScreenFragmentListener, 
										FolderFragment.FolderFragmentListener,
                                        GestureLayout.SwipeGestureListener {
    /**
     * Bundle keys under which executeIntentFunction passes the pending target (type, screen id,
     * column, row) to the folder editor and all-apps dialogs.
     */
    public static final String ARG_KEY_SCREEN_TYPE = "arg_key_screen_type";
    public static final String ARG_KEY_SCREEN_ID = "arg_key_screen_id";
    public static final String ARG_KEY_SCREEN_COL = "arg_key_screen_col";
    public static final String ARG_KEY_SCREEN_ROW = "arg_key_screen_row";

    /**
     * Intent extra that executeIntentFunction reads to choose which dialog to open; a missing
     * extra yields 0, which matches no case.
     */
    public static final String EXTRA_FUNCTION_ID = "extra_function_id";

    /**
     * Screen id meaning "not chosen yet". The menu's add entry uses it, and onShortcutPicked and
     * onAppWidgetConfigured replace it with the current home screen before writing any rows.
     */
    public static final int SCREEN_ID_AUTO = -1;

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must
	 * stay distinct; a picked widget that needs configuring leads to a second request with
	 * REQUEST_APPWIDGET_CONF.
	 */
	private static final int REQUEST_SHORTCUT_PICK = 1;
	private static final int REQUEST_APPWIDGET_PICK = 2;
	private static final int REQUEST_APPWIDGET_CONF = 4;

    /**
     * Flag in the default preferences, set in onLoadFinished. While it is false, onCreate shows
     * the progress dialog and starts the rebuilding loader on every launch.
     */
    protected static final String PREF_KEY_INITIALIZED = "pref_key_initialized";

	/**
	 * The first Menu key-down clears this and Menu key-up sets it again, so holding the key, which
	 * repeats key-down events, toggles the menu only once.
	 */
	private boolean isMenuKeyEnabled = true;

	/**
	 * Drag state shared by beginDragging, updateDragging, finishDragging and dispatchTouchEvent.
	 * draggingId holds the drag type, such as R.id.drag_screen_item, draggedItemId the item being
	 * moved, and draggedView and draggedBitmap the snapshot shown in a separate window while the
	 * finger moves.
	 */
	private boolean isDragging;
	private int draggingId;
	private int draggedItemId;
	private ImageView draggedView;
	private Bitmap draggedBitmap;

	/**
	 * When one of these is set, updateDragging keeps the overlay's last position on that axis.
	 * finishDragging and onStart clear both.
	 */
	private boolean ignoreDraggingX;
	private boolean ignoreDraggingY;

	/**
	 * Registered in onResume and unregistered in onPause. The two calls must stay paired in those
	 * callbacks, because unregisterReceiver throws for a receiver that is not registered.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Layout for the drag overlay window, rebuilt in onStart. beginDragging and updateDragging
	 * write its x and y before adding or moving the view.
	 */
	private WindowManager.LayoutParams windowParams;
	
	// 子Fragment
	private MenuFragment menuFragment;
	/**
	 * onCreate adds this by tag only, with no container. Dock visibility and position are applied
	 * to the R.id.main_dock view instead.
	 */
	private DockFragment dockFragment;
	
	// 切り替え式
	private HomeFragment homeFragment;
	/**
	 * homeFragment and drawerFragment take turns in R.id.main_main through openDrawer and
	 * closeDrawer. DockAnimationListener may replace homeFragment with a new instance.
	 */
	private DrawerFragment drawerFragment;
	private FolderFragment folderFragment;

	/**
	 * isDockVisible mirrors the last setDockVisibility call and decides whether the dock gets
	 * back, drag and drop events. openDrawer and closeDrawer flip isDrawerOpened before their
	 * transactions commit.
	 */
	private boolean isDockVisible;
	private boolean isDrawerOpened;
	
	/**
	 * Full-screen image behind the drawer. It fades in and out with the drawer, is refilled in
	 * onResume and is emptied in onPause.
	 */
	private ImageView drawerBg;

	/**
	 * Target chosen by openAddingDialog. onShortcutPicked, onAppWidgetConfigured and
	 * executeIntentFunction read it later, after other activities or dialogs return, and each new
	 * openAddingDialog call overwrites it.
	 */
	private int addingScreenType;
	private int addingScreenId;
	private int addingScreenCol;
	private int addingScreenRow;
	
	/**
	 * Receives widget updates between onStart and onStop. An id allocated for a pick is freed
	 * again if the pick is canceled, the widget has no provider info, or its row cannot be stored.
	 */
	private AppWidgetHost appWidgetHost;

	private MyAnalyticsHomeApp analytics;


    /*
     * (non-Javadoc)
     * @see uistore.fieldsystem.final_launcher.GestureLayout.SwipeGestureListener#onSwipeUp()
     */
    @Override
    public boolean onSwipeUp() {
        // Each swipe direction passes its own preference key to executeSwipeGesture, and the
        // returned flag tells the caller whether an action ran.
        return executeSwipeGesture(R.string.pref_key_home_swipe_up);
    }

    /*
     * (non-Javadoc)
     * @see uistore.fieldsystem.final_launcher.GestureLayout.SwipeGestureListener#onSwipeDown()
     */
    @Override
    public boolean onSwipeDown() {
        return executeSwipeGesture(R.string.pref_key_home_swipe_down);
    }
    
	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.folder.FolderFragment.FolderFragmentListener
	 * #onFolderOpened()
	 */
	@Override
	public void onFolderOpened() {
		// Shows the dimming background behind an opening folder with a fade-in. onFolderClosed
		// runs the matching fade-out.
		ImageView folderBg = (ImageView) findViewById(R.id.folder_bg);

		folderBg.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		folderBg.startAnimation(animation);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.folder.FolderFragment.FolderFragmentListener
	 * #onFolderClosed()
	 */
	@Override
	public void onFolderClosed() {
		ImageView folderBg = (ImageView) findViewById(R.id.folder_bg);

		// アニメーション終了後に隠す
		Animation animation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		animation.setAnimationListener(new Utility.ViewCloseAnimListener(
				folderBg));
		folderBg.startAnimation(animation);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.folder.FolderFragment.FolderFragmentListener
	 * #onFolderItemLongClick(int, android.view.View)
	 */
	@Override
	public boolean onFolderItemLongClick(int scrItemId, View view) {
		// Folder items are dragged as screen items, so beginDragging applies the same rules as for
		// home items, including refusing the drag while the drawer is open.
		return beginDragging(R.id.drag_screen_item, scrItemId, view);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.folder.FolderFragment.FolderFragmentListener
	 * #onFolderClicked(int, android.view.View)
	 */
	@Override
	public void onFolderClicked(int scrItemId, View view) {
		// Places the folder panel next to the tapped icon by padding R.id.main_folder, then opens
		// it. If the icon or the container has no visible area on screen, nothing happens.
		View iconLayout = view.findViewById(R.id.icon_frame);
		View mainFolder = findViewById(R.id.main_folder);
		int orientation = getResources().getConfiguration().orientation;

		// 開く方向と余白を決める
		Rect childRect = new Rect(), parentRect = new Rect();
		if (iconLayout.getGlobalVisibleRect(childRect)
				&& mainFolder.getGlobalVisibleRect(parentRect)) {

			int left = 0, top = 0, right = 0, bottom = 0;
			folderFragment.setFolderId(scrItemId);
			// In landscape the panel takes the half of the container away from the icon. Example:
			// container 1200 px wide and icon centre left of the middle gives left padding 600, so
			// the panel fills the right half and the right-side animations are used.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (childRect.centerX() < parentRect.centerX()) {
					left = parentRect.width() / 2;
					folderFragment.setAnimationResource(
							R.anim.folder_right_open, R.anim.folder_right_close);
				} else {
					right = parentRect.width() / 2;
					folderFragment.setAnimationResource(R.anim.folder_left_open,
							R.anim.folder_left_close);
				}
			} else {
				// In portrait the panel, R.dimen.folder_height tall, goes below an icon in the
				// upper half or above one in the lower half, and the bottom padding takes the
				// rest. Example: container top 100 and height 1000, icon bottom 400 in the upper
				// half, folder height 400: top = 300, bottom = 1000 - 300 - 400 = 300.
				int screenHeight = getResources().getDimensionPixelSize(
						R.dimen.folder_height);

				if (childRect.centerY() < parentRect.centerY()) {
					top = childRect.bottom - parentRect.top;
					folderFragment.setAnimationResource(
							R.anim.folder_below_open, R.anim.folder_below_close);
				} else {
					top = childRect.top - parentRect.top - screenHeight;
					folderFragment
							.setAnimationResource(R.anim.folder_above_open,
									R.anim.folder_above_close);
				}
				bottom = parentRect.height() - top - screenHeight;
			}

			mainFolder.setPadding(left, top, right, bottom);
			folderFragment.open();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.ScreenFragment.ScreenFragmentListener
	 * #onScreenLongClicked()
	 */
	@Override
	public boolean onScreenLongClicked(int type, int screenId, int col, int row) {
		// A long press on empty space starts the same add flow as the menu, but with the pressed
		// cell as the target instead of SCREEN_ID_AUTO.
		openAddingDialog(type, screenId, col, row);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.ScreenFragment.ScreenFragmentListener
	 * #getAppWidgetHost()
	 */
	@Override
	public AppWidgetHost getAppWidgetHost() {
		return appWidgetHost;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.home.AppListDialog.IntentAcceptor
	 * #onIntentAccepted(int, android.content.Intent)
	 */
	@Override
	public void onIntentAccepted(int type, Intent intent) {
		// Launcher entries start at once. Shortcut entries start the picker, whose result
		// onShortcutPicked handles, and function entries open one of this activity's own dialogs.
		// Any other type is ignored.
		switch (type) {
		case Utility.DialogItem.TYPE_LAUNCHER:
			startActivity(intent);
			break;
		case Utility.DialogItem.TYPE_SHORTCUT:
			startActivityForResult(intent, REQUEST_SHORTCUT_PICK);
			break;
		case Utility.DialogItem.TYPE_FUNCTION:
			executeIntentFunction(intent);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.home.AppListDialog.IntentAcceptor#onShortcutCreationStarted
	 * ()
	 */
	@Override
	public void onShortcutCreationStarted() {
		// When shortcut creation starts, drawer manager mode is left and the drawer closes with
		// animation.
		drawerFragment.setDrawerManagerMode(false);
		closeDrawer(true);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.dock.HomeDockFragment.HomeDockListener
	 * #onHomeDockButtonClicked(int)
	 */
	@Override
	public void onHomeDockButtonClicked(int id) {
		// Dock buttons other than drawer and home are not handled here.
		switch (id) {
		case R.id.dock_drawer:
			openDrawer(true);
			break;
		case R.id.dock_home:
			closeDrawer(true);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.home.AppListDialog.IntentAcceptor#onScreenItemDeleted
	 * ()
	 */
	@Override
	public boolean onScreenItemDeleted(int screenItemId) {
		return deleteScreenItem(screenItemId);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.drawer.DrawerFragment.DrawerFragmentListener
	 * #isDrawerOpened()
	 */
	@Override
	public boolean isDrawerOpened() {
		// The flag kept by openDrawer and closeDrawer. It changes as soon as the swap is
		// requested, before the fragment transaction runs.
		return isDrawerOpened;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.drawer.TabEditorFragment.TabEditorListener
	 * #onEditingDecided(java.lang.String)
	 */
	@Override
	public void onEditingDecided(String tabName) {
		// Tab editor, tab manager and drawer grid callbacks are passed straight to drawerFragment.
		drawerFragment.decideEditing(tabName);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.drawer.TabEditorFragment.TabEditorListener
	 * #onEditingCanceled()
	 */
	@Override
	public void onEditingCanceled() {
		drawerFragment.cancelEditing();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.drawer.TabManagerFragment.TabManagerListener
	 * #onManagerItemClicked(java.lang.String, int, java.lang.String)
	 */
	@Override
	public void onManagerItemClicked(String action, int tabId, String tabName) {
		drawerFragment.manageDrawerTab(action, tabId, tabName);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.drawer.DrawerFragment.DrawerFragmentListener
	 * #onDrawerTabsLoaded(android.database.Cursor)
	 */
	@Override
	public void onDrawerTabsLoaded(Cursor cursor) {
		drawerFragment.resetDrawerGrids(cursor);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.drawer.BaseGridFragment.DrawerGridListener
	 * #onDrawerTabClicked
	 * (uistore.fieldsystem.final_launcher.drawer.DrawerTab)
	 */
	@Override
	public void onDrawerTabClicked(DrawerTab tab) {
		drawerFragment.openDrawerTab(tab);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.drawer.BaseGridFragment.DrawerGridListener
	 * #onDrawerAppLongClicked()
	 */
	@Override
	public void onDrawerAppLongClicked() {
		drawerFragment.setDrawerManagerMode(true);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.drawer.BaseGridFragment.DrawerGridListener
	 * #onDrawerTabLongClicked
	 * (uistore.fieldsystem.final_launcher.drawer.DrawerTab)
	 */
	@Override
	public boolean onDrawerTabLongClicked(DrawerTab tab) {
		return drawerFragment.beginDrawerTabManagement(tab);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.dock.DrawerDockFragment.DrawerDockListener
	 * #onDrawerManagerModeChanged(boolean)
	 */
	@Override
	public void onDrawerManagerModeChanged(boolean isManagerMode) {
		// Manager-mode changes from the drawer dock reach dockFragment here. onStart also pushes
		// the current mode, so the dock matches after a restart.
		dockFragment.onDrawerManagerModeChanged(isManagerMode);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.menu.MenuFragment.MenuFragmentListener
	 * #onMenuFragmentResumed
	 * (uistore.fieldsystem.final_launcher.menu.MenuFragment.MenuInfo)
	 */
	@Override
	public void onMenuFragmentResumed(MenuFragment.MenuInfo menuStore) {
		// Styles the menu from the current theme each time the menu fragment resumes, so a theme
		// change shows on the next resume. The header height is a theme dimension cut down to
		// whole pixels.
		ThemeManager themeManager = ThemeManager.getInstance();
		menuStore.setMenuBackgroundDrawable(themeManager.getDrawable(this,
				"option_bg"));
		menuStore.setMenuItemBackgroundDrawable(themeManager.getDrawable(this,
				"theme_option_item_bg"));
		menuStore.setMenuHeaderDrawable(themeManager.getDrawable(this,
				"option_h"));
		menuStore.setMenuHeaderHeight((int) themeManager.getDimension(this,
				"option_header_h"));
		menuStore.setTextColor(themeManager.getColor(this,
				"options_menu_text"));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.menu.MenuFragment.MenuFragmentListener
	 * #onMenuFragmentOpened
	 * (uistore.fieldsystem.final_launcher.menu.MenuFragment.MenuInfo)
	 */
	@Override
	public void onMenuFragmentOpened(MenuFragment.MenuInfo menuStore) {
		// Items are rebuilt on every open. Nothing is added while the drawer is shown, so the menu
		// opens empty there.
		menuStore.removeAllMenuItem();
		if (!isDrawerOpened) {
			// 新着情報の確認

            boolean isNewInfo = NewInfomation.getInstance().isNewInfoFlag(this);
            boolean isNewInfoDisp = Utility.getPrefsBoolean(this, R.string.pref_key_home_newInfo_disp, true);
			ThemeManager theme = ThemeManager.getInstance();

			// ##########################################
			// メニューアイテムの追加
			// ##########################################
			menuStore.addLastMenuItem(R.id.option_add,
					R.string.option_add,
					theme.getDrawable(this, "option_add"));
			menuStore.addLastMenuItem(R.id.option_wallpaper,
					R.string.option_wallpaper,
					theme.getDrawable(this, "option_wallpaper"));
			menuStore.addLastMenuItem(R.id.option_search,
					R.string.option_search,
					theme.getDrawable(this, "option_search"));
            // The customize entry uses the alternate icon only when automatic new-information
            // display is on (default true) and the new-information flag is set.
            if (isNewInfoDisp && isNewInfo) {
                // 自動表示：新着あり
                menuStore.addLastMenuItem(R.id.option_customize,
                                          R.string.option_customize,
                                          theme.getDrawable(this, "option_customize_new"));
            } else {
                // 手動表示、自動表示OFF：あり・なし同じ
                menuStore.addLastMenuItem(R.id.option_customize,
                                          R.string.option_customize,
                                          theme.getDrawable(this, "option_customize"));
            }
			menuStore.addLastMenuItem(R.id.option_setting,
					R.string.option_setting,
					theme.getDrawable(this, "option_setting"));
			menuStore.addLastMenuItem(R.id.option_preference,
					R.string.option_preference,
					theme.getDrawable(this, "option_preference"));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * uistore.fieldsystem.final_launcher.menu.MenuFragment.MenuFragmentListener
	 * #onMenuItemClicked(int)
	 */
	@Override
	public void onMenuItemClicked(int itemId) {
		// Menuを選択したときに行う動作
		switch (itemId) {
			// The add entry passes SCREEN_ID_AUTO and column and row -1, so the position is
			// decided later: the current home screen, plus for shortcuts the first free 1x1 cell.
			case R.id.option_add:
				openAddingDialog(HomeProvider.ItemTable.PARENT_TYPE_HOME, SCREEN_ID_AUTO, -1, -1);
				break;

			case R.id.option_wallpaper:
				openWallpaperDialog();
				break;

			// Starts global search with no query.
			case R.id.option_search:
				Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
				startActivity(intent);
				break;

			// The new-information flag is saved as false before the list opens, the same step the
			// custom swipe gesture takes.
			case R.id.option_customize:
				// 着せかえに新着フラグを保存
				NewInfomation.getInstance().saveNewInfoFlag(this, false);
				// 着せかえ一覧表示
				intent = new Intent(MainActivity.this, GetListPage.class);
				startActivity(intent);
				break;

			case R.id.option_setting:
				// 端末設定表示
                // FLAG_ACTIVITY_NO_HISTORYを設定してはいけない
                intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;

			case R.id.option_preference:
				// 設定画面の表示
				intent = new Intent(this, PreferencesActivity.class);
				startActivity(intent);
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
	 * android.os.Bundle)
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		// The id is ignored and every call gets a new InitialLoader. The shown code only starts id
		// 0, from onCreate.
		return new InitialLoader(this);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android
	 * .support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {
		// Runs after InitialLoader finishes. commit() writes at once, so the initialized flag is
		// stored before the progress dialog is dismissed, and destroying loader 0 ends it so the
		// finished load is not kept.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_KEY_INITIALIZED, true);
		editor.commit();
		
		Utility.dismissDialogFragment(getSupportFragmentManager(),
				getString(R.string.tag_dlg_initial));

		getSupportLoaderManager().destroyLoader(0);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android
	 * .support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back goes first to the menu, then the folder, then the dock when it is shown. Only if
		// none consumes it does it reach the drawer, which is closed when it does not consume back
		// itself, or the home screen.
		if ((!menuFragment.onBackPressed())
				&& (!folderFragment.onBackPressed())
				&& ((!isDockVisible) || (!dockFragment.onBackPressed()))) {
			if (isDrawerOpened) {
				if (!drawerFragment.onBackPressed())
					closeDrawer(true);
			} else {
				homeFragment.onBackPressed();
			}
		}
	}

	/*
	 * キーが押された時の処理(non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Menu toggles the menu fragment and hides the keyboard when opening it. All other keys
		// get the default handling.
		if ((isMenuKeyEnabled) && (keyCode == KeyEvent.KEYCODE_MENU)) {
			if (menuFragment.isOpened()) {
				menuFragment.close();
			} else {
				menuFragment.open();
				hideSoftInput();
			}
			handled = true;
			isMenuKeyEnabled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/*
	 * キーを離した時の処理(non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu key-up re-arms the toggle and reports the event as consumed. Other keys return the
		// default result.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			isMenuKeyEnabled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Sees every touch before any view does. The event coordinates, cut to int, serve as drag
		// positions.
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		// On touch down outside the drawer, the wallpaper gets a tap command at the touch point.
		case MotionEvent.ACTION_DOWN:
			// ホーム画面で"android.wallpaper.tap"コマンドを発行する
			if (!isDrawerOpened) {
				Utility.sendWallpaperCommand(getWindow().getDecorView(),
						WallpaperManager.COMMAND_TAP, x, y, 0, null);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag ends on up or cancel. The overlay is removed first, then the drop goes to the
			// dock when visible and to the drawer or home, whichever is shown; either may accept
			// it.
			if (isDragging) {
				// ドラッグおわり
				finishDragging(x, y);
				boolean isDropped = false;

				// 各種onDroppedを呼び出す
				if (isDockVisible) {
					if (dockFragment.onDropped(draggingId, draggedItemId, x, y))
						isDropped = true;
				}

				if (isDrawerOpened) {
					if (drawerFragment.onDropped(draggingId, draggedItemId, x,
							y))
						isDropped = true;
				} else {
					if (homeFragment.onDropped(draggingId, draggedItemId, x, y))
						isDropped = true;
				}

				// Reset before the dock may hide, so the home fragment rebuilt at the end of that
				// animation receives 0 rather than the dropped item.
				draggedItemId = 0;

				// はずしたときにDock隠し設定ならばDockを隠す
				if (draggingId == R.id.drag_screen_item) {
					if (!Utility.getPrefsBoolean(this,
							R.string.pref_key_dock_disp, true)) {
						setDockVisibility(false, true);
					}
				}

				// An accepted drop is consumed here and the wallpaper gets a drop command. A
				// rejected one falls through to normal dispatch.
				if (isDropped) {
					Utility.sendWallpaperCommand(getWindow().getDecorView(),
							WallpaperManager.COMMAND_DROP, x, y, 0, null);
					return true;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// While dragging, the overlay follows the finger and the move goes to the dock and to
			// the shown main fragment. The main fragment is skipped while home or drawer is being
			// removed during a swap, and the move is consumed.
			if ((isDragging)) {
				updateDragging(x, y);
				if (isDockVisible)
					dockFragment.onDragged(draggingId, draggedItemId, x, y);

				if ((!homeFragment.isRemoving()) && (!drawerFragment.isRemoving())) {
					if (isDrawerOpened)
						drawerFragment.onDragged(draggingId, draggedItemId, x, y);
					else
						homeFragment.onDragged(draggingId, draggedItemId, x, y);
				}

				// ドラッグ中に進んだ移動はここでとめる
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Recomputes the drawer background offset from the window's visible frame each time focus
		// changes.
		super.onWindowFocusChanged(hasFocus);
		resetDrawerBackgroundPosition();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Analytics started here are stopped in onDestroy.
		CheckPuchaseForFL.getInstance().saveCheckExecFlag(true);
        NewInfomation.getInstance().connectSips(this, 1);
		analytics = new MyAnalyticsHomeApp(this);
		analytics.startAnalytics();

		// The host id comes from a resource id. startListening and stopListening pair up in
		// onStart and onStop.
		appWidgetHost = new AppWidgetHost(this, R.id.app_widget_host);

		receiver = new HomeKeyReceiver(this);

		// New fragment instances are made on every create, including after recreation. The replace
		// calls below put them in the layout in place of any restored ones.
		menuFragment = new MenuFragment();
		dockFragment = new DockFragment();

		homeFragment = new HomeFragment();
		drawerFragment = new DrawerFragment();

		folderFragment = new FolderFragment();

		isDrawerOpened = false;

		drawerBg = (ImageView) findViewById(R.id.drawer_bg);

		// 子Fragmentの準備
		String dockFragmentTag = getString(R.string.tag_fragment_dock);
		FragmentManager fm = getSupportFragmentManager();
		// The dock fragment is added by tag with no container. A restored instance under the same
		// tag is removed in the same transaction, so a second one is not added.
		Fragment oldDockFragment = fm.findFragmentByTag(dockFragmentTag);
		FragmentTransaction ft = fm.beginTransaction();
		if (oldDockFragment != null) {
			ft.remove(oldDockFragment);
		}

		ft.replace(R.id.main_menu, menuFragment);
		ft.replace(R.id.main_main, homeFragment);
		ft.replace(R.id.main_folder, folderFragment);
		ft.add(dockFragment, dockFragmentTag);

		ft.commit();

		// 初回時最初の準備
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Until the flag is set, first-run setup runs on each launch. The progress dialog is shown
		// and loader 0 restarted, which discards any earlier loader with that id.
		boolean isInitialized = prefs.getBoolean(PREF_KEY_INITIALIZED, false);
		if (!isInitialized) {
			Utility.showDialogFragment(fm, new InitialDialog(),
					getString(R.string.tag_dlg_initial));
			getSupportLoaderManager().restartLoader(0, null, this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		analytics.stopAnalytics();
		
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// WindowParamsを準備する
		windowParams = new WindowManager.LayoutParams();
		// The overlay is placed by absolute x and y from the top left. It is neither touchable nor
		// focusable, so touches keep reaching this activity's dispatchTouchEvent; it may extend
		// past the screen edges and keeps the screen on while shown.
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		windowParams.y = windowParams.x = 0;

		// Drag state is reset at every start, since a drag cannot carry on across a stop.
		isDragging = false;
		ignoreDraggingX = false;
		ignoreDraggingY = false;

		// ステータスバーの表示設定を有効にする
		setStatusBarVisibility(Utility.getPrefsBoolean(this,
				R.string.pref_key_home_statusBar_disp, true));

		// Dock機能を有効にする
		dockFragment.onDrawerManagerModeChanged(drawerFragment
				.isDrawerManagerMode());

		// Dockの表示設定を有効にする
		setDockVisibility(Utility.getPrefsBoolean(this,
				R.string.pref_key_dock_disp, true), false);

		// Widget updates are received only between here and onStop.
		appWidgetHost.startListening();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// アプリウィジェットの監視を止める
		appWidgetHost.stopListening();

		// A drag still running when the activity stops ends without a drop, which removes the
		// overlay window and releases its bitmap.
		finishDragging(-1, -1);

		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// These run on every resume. The dock position is reapplied from preferences here, so a
		// change made in the preferences screen shows when the user returns.
		CheckPuchaseForFL.getInstance().checkPuchase(this);
		analytics.checkEvent();

		setDockPosition(Utility.getDockPosition(this));

		// フォルダの背景色をリセット
		ThemeManager themeManager = ThemeManager.getInstance();
        // The folder dimming colour is reread from the theme on each resume.
        ImageView folderBg = (ImageView) findViewById(R.id.folder_bg);
		// 背景設定
        folderBg.setBackgroundColor(themeManager.getColor(this, "folder_screen_bg"));
		
		// ホーム画面の壁紙のリセット
		resetWallpaper();

		// ドロワーの背景設定
		resetDrawerBackground();

		// The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, among other times, when Home is
		// pressed. HomeKeyReceiver turns each one into onHomeKeyPressed.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		// The drawer image is dropped while paused; resetDrawerBackground sets it again in
		// onResume.
		drawerBg.setImageBitmap(null);
		drawerBg.setImageDrawable(null);
		unregisterReceiver(receiver);
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.FragmentActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any false result from onShortcutPicked shows the same no-space toast. Canceling a widget
		// pick or configuration frees the allocated id, while a canceled shortcut pick does
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SHORTCUT_PICK:
				if (!onShortcutPicked(data)) {
					Toast.makeText(this, R.string.home_no_space,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_APPWIDGET_PICK:
				onAppWidgetPicked(data);
				break;
			case REQUEST_APPWIDGET_CONF:
				onAppWidgetConfigured(data);
				break;
			}
		} else {
			switch (requestCode) {
			case REQUEST_APPWIDGET_PICK:
			case REQUEST_APPWIDGET_CONF:
				onAppWidgetCanceled(data);
				break;
			}
		}
	}

	/**
	 * 現在のホーム画面番号を取得する
	 * 
	 * @return ホーム画面番号
	 */
	public int getCurrentHomeScreen() {
		// While the drawer is shown, home is not in the container, so the last opened home screen
		// is read from preferences, 0 if never stored.
		if (isDrawerOpened) {
			return Utility.getPrefsInt(this,
					"pref_key_last_opened_home", 0);
		} else {
			return homeFragment.getCurrentScreen();
		}
	}

	/**
	 * Lets a drag target lock the overlay on one or both axes. The lock lasts until
	 * finishDragging.
	 */
	public void setIgnoredDraggingDirection(boolean ignoreX, boolean ignoreY) {
		ignoreDraggingX = ignoreX;
		ignoreDraggingY = ignoreY;
	}

	/**
	 * ドラッグ開始のリクエストを受け付ける
	 * 
	 * @param type
	 *            ドラッグから配置された画面アイテムのタイプ
	 * @param screenItemId
	 *            配置された画面アイテムのID
	 * @param view
	 *            画面に表示されているViewのインスタンス
	 * @return ドラッグの開始状態
	 */
	public boolean beginDragging(int type, int screenItemId, View view) {
		// Uses the view's on-screen top-left corner as the start position. A view with no visible
		// area cannot be dragged.
		Rect rect = new Rect();
		if (view.getGlobalVisibleRect(rect))
			return beginDragging(type, screenItemId, view, rect.left, rect.top);
		else
			return false;
	}

	/**
	 * ドラッグ開始のリクエストを受け付ける
	 * 
	 * @param type
	 *            ドラッグから配置された画面アイテムのタイプ
	 * @param screenItemId
	 *            配置された画面アイテムのID
	 * @param view
	 *            画面に表示されているViewのインスタンス
	 * @param left
	 *            ドラッグ開始時のX座標
	 * @param top
	 *            ドラッグ開始時のY座標
	 * @return ドラッグの開始状態
	 */
	public boolean beginDragging(int type, int screenItemId, View view,
			int left, int top) {
		// Only one drag runs at a time; a request during a drag returns false. Screen items cannot
		// start a drag while the drawer is shown, and if preferences hide the dock it is shown
		// with animation so items can be dropped on it.
		if (!isDragging) {
			// すでにアプリ一覧に入っていたらドックの表示変更は無い
			if (type == R.id.drag_screen_item) {
				if (isDrawerOpened)
					return false;

				// ドラッグしやすいようにdockを出す
				if (!Utility.getPrefsBoolean(this,
						R.string.pref_key_dock_disp, true)) {
					setDockVisibility(true, true);
				}
			}

			isDragging = true;
			draggingId = type;
			draggedItemId = screenItemId;

			// The view is drawn into a bitmap of its current size. The bitmap is shown in a new
			// ImageView at alpha 0xcc (204 of 255) in its own window, so it stays above every
			// fragment while it moves.
			draggedBitmap = Bitmap.createBitmap(view.getWidth(),
					view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cns = new Canvas(draggedBitmap);
			view.draw(cns);

			draggedView = new ImageView(this);
			draggedView.setImageBitmap(draggedBitmap);
			draggedView.setAlpha(0xcc);

			Rect rect = new Rect();
			// Window coordinates are taken relative to the visible display frame and shifted by
			// half the overlay size so the overlay is centred.
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			windowParams.x = (left - draggedView.getWidth() / 2 - rect.left);
			windowParams.y = (top - draggedView.getHeight() / 2 - rect.top);

			getWindowManager().addView(draggedView, windowParams);

			// The dock hears of the start only when visible. Exactly one of drawer and home also
			// hears, depending on which is shown.
			if (isDockVisible) {
				dockFragment.onStartDragging(type, screenItemId, view, left,
						top);
			}

			if (isDrawerOpened) {
				drawerFragment.onStartDragging(type, screenItemId, view, left,
						top);
			} else {
				homeFragment.onStartDragging(type, screenItemId, view, left,
						top);
			}
			return true;
		}

		return false;
	}

	/**
	 * ドラッグ中のView移動
	 * 
	 * @param x
	 *            移動先X座標
	 * @param y
	 *            移動先Y座標
	 */
	private void updateDragging(int x, int y) {
		// Example: finger at x 300, overlay 96 px wide, frame left 0 gives windowParams.x = 300 -
		// 48 - 0 = 252, centring the image under the finger. A locked axis keeps its old value.
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		if (!ignoreDraggingX) {
			windowParams.x = (x - draggedView.getWidth() / 2 - rect.left);
		}

		if (!ignoreDraggingY) {
			windowParams.y = (y - draggedView.getHeight() / 2 - rect.top);
		}

		getWindowManager().updateViewLayout(draggedView, windowParams);
	}

	/**
	 * ドラッグを保留状態からリセットする
	 * 
	 * @param x
	 *            ドラッグ終了時のX座標
	 * @param y
	 *            ドラッグ終了時のY座標
	 */
	private void finishDragging(int x, int y) {
		// Removes the overlay from the window manager before recycling its bitmap, then nulls
		// both, so a repeat call, such as the one from onStop, does nothing.
		if (draggedView != null) {
			draggedView.setImageBitmap(null);
			draggedView.setImageDrawable(null);
			getWindowManager().removeView(draggedView);
			draggedView = null;
		}
		if (draggedBitmap != null) {
			if (!draggedBitmap.isRecycled())
				draggedBitmap.recycle();
			draggedBitmap = null;
		}
		
		ignoreDraggingX = false;
	    ignoreDraggingY = false;
		
		isDragging = false;
	}

	/*
	 * Home キーを押したときの処理
	 */
	private void onHomeKeyPressed() {
		// Home goes to the menu and the folder first; unlike back, the dock is not asked.
		// Otherwise the shown main fragment handles it.
		if ((!menuFragment.onHomePressed()) && (!folderFragment.onHomePressed())) {
			if (isDrawerOpened) {
				drawerFragment.onHomePressed();
			} else {
				homeFragment.onHomePressed();
			}
		}
	}

	/**
	 * ショートカット選択後にショートカットを作成する
	 * 
	 * @param baseIntent
	 *            ショートカット選択時の戻り値
	 * @return ショートカット作成に成功したか
	 */
	private boolean onShortcutPicked(Intent baseIntent) {
		// ショートカットアイコン設定
		Bitmap icon = (Bitmap) baseIntent
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		// The icon comes from the bitmap extra or, failing that, from a resource named in another
		// package. Without either, or if that package is not found, the shortcut is rejected.
		if (icon == null) {
			Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) baseIntent
					.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			if (iconResource == null)
				return false;

			PackageManager pkgManager = getPackageManager();
			try {
				Resources res = pkgManager
						.getResourcesForApplication(iconResource.packageName);
				int resId = res.getIdentifier(iconResource.resourceName,
						null, null);
				icon = Utility.getBitmap(res.getDrawable(resId));
			} catch (PackageManager.NameNotFoundException e) {
				icon = null;
			}
			if (icon == null)
				return false;
		}

		// ショートカットタイトル設定
		String title = baseIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

		// ショートカット起動Intentの設定と、パッケージ指定
		Intent intent = (Intent) baseIntent
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// A shortcut with no launch intent is rejected. The intent is stored as an intent-scheme
		// URI string; its package is known only when the intent names a component, and is null
		// otherwise.
		if (intent == null)
			return false;

		String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
		String pkg = null;
		ComponentName compName = intent.getComponent();
		if (compName != null) {
			pkg = compName.getPackageName();
		}

		// With no chosen screen, the current home screen is used and
		// HomeProvider.ItemTable.findEnableGrid picks a free 1x1 cell. If no cell is free, the
		// method fails before anything is written.
		if (addingScreenId == SCREEN_ID_AUTO) {
			addingScreenId = getCurrentHomeScreen();
			Point point = HomeProvider.ItemTable.findEnableGrid(this, 0, addingScreenId, 1, 1);
			if (point == null)
				return false;
			addingScreenCol = point.x;
			addingScreenRow = point.y;
		}

		// Written in three steps. The shortcut row is inserted to get its id from the returned
		// URI, the icon file is saved under that id and its path stored in _data, and an item row
		// then links shortcut_table and that id to the target cell with a 1x1 span.
		ContentResolver resolver = getContentResolver();
		ContentValues values = HomeProvider.ShortcutTable
				.createContentValues(0,pkg,title,intentUri,null);

		Uri uri = resolver
				.insert(HomeProvider.ShortcutTable.CONTENT_URI, values);
		int itemId = Integer.parseInt(uri.getLastPathSegment());

		// アイコンのファイルを作成し保存してパスを取得し再度アップデートする
		String iconPath = HomeProvider.ShortcutTable.saveShortcutIcon(this, itemId, icon);
		values.put("_data", iconPath);
		resolver.update(HomeProvider.ShortcutTable.CONTENT_URI,
						values,
						"item_table_col_item_id == " + itemId,
						null);

		values = HomeProvider.ItemTable.createContentValues(pkg,
												"shortcut_table",
												itemId,
												addingScreenType,
												addingScreenId,
												addingScreenCol,
												addingScreenRow,
												1,
												1,
												0,
												-1);
		resolver.insert(HomeProvider.ItemTable.CONTENT_URI, values);
		return true;
	}

	private void onAppWidgetPicked(Intent data) {
		if (data == null)
			return;

		// A missing or zero widget id stops here with nothing freed. A widget with no provider
		// info has its id freed; one with a configure activity is configured first and returns
		// through REQUEST_APPWIDGET_CONF; any other is stored at once from the pick data.
		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				0);
		if (appWidgetId == 0)
			return;

		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);

		if (info == null) {
			appWidgetHost.deleteAppWidgetId(appWidgetId);
		} else if (info.configure != null) {
			Intent intent = new Intent(
					AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.setComponent(info.configure);
			startActivityForResult(intent, REQUEST_APPWIDGET_CONF);
		} else {
			onAppWidgetConfigured(data);
		}
	}

	private void onAppWidgetConfigured(Intent data) {
		if (data == null)
			return;

		// ウィジェット追加
		if (addingScreenId == SCREEN_ID_AUTO)
			addingScreenId = getCurrentHomeScreen();

		// The screen was resolved above for automatic adds, while column and row are passed as
		// stored, -1 for menu adds. If the row cannot be stored, the widget id is freed.
		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				0);
		if (appWidgetId == 0)
			return;

		if (!HomeProvider.AppWidgetTable.insertAppWidgetItem(this,
									true,
									appWidgetId,
									addingScreenType,
									addingScreenId,
									addingScreenCol,
									addingScreenRow)) {
			appWidgetHost.deleteAppWidgetId(appWidgetId);
		}
	}

	private void onAppWidgetCanceled(Intent data) {
		if (data == null)
			return;

		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				0);
		if (appWidgetId == 0)
			return;

		// Frees the id allocated by openAppWidgetDialog when picking or configuring is canceled.
		appWidgetHost.deleteAppWidgetId(appWidgetId);
	}

	/**
	 * 指定した座標に何かを加えるかを問うダイアログを開く
	 * 
	 * @param type
	 *            加える座標の種類
	 * @param screenId
	 *            加える画面
	 * @param col
	 *            加える画面の列
	 * @param row
	 *            加える画面の行
	 */
	private void openAddingDialog(int type, int screenId, int col, int row) {
		// The target is stored first because the dialog's choice returns later through
		// onIntentAccepted, and the handlers reached from there read these fields.
		addingScreenType = type;
		addingScreenId = screenId;
		addingScreenCol = col;
		addingScreenRow = row;

		// The same AppListDialog serves the adding, shortcut and wallpaper lists. The loader id
		// selects the entries and the title resource the heading.
		Bundle args = new Bundle();
		args.putInt("arg_key_loader_id", R.id.loader_adding);
		args.putInt("arg_key_title_res",
				R.string.dlg_title_add);

		AppListDialog dialog = new AppListDialog();
		dialog.setArguments(args);

		String tag = getString(R.string.tag_dlg_adding);
		Utility.showDialogFragment(getSupportFragmentManager(), dialog, tag);
	}

	/**
	 * ショートカットを追加するかを問うダイアログを開く
	 */
	private void openShortcutDialog() {
		Bundle args = new Bundle();
		args.putInt("arg_key_loader_id", R.id.loader_shortcut);
		args.putInt("arg_key_title_res",
					R.string.dlg_title_shortcut);

		AppListDialog dialog = new AppListDialog();
		dialog.setArguments(args);

		String tag = getString(R.string.tag_dlg_shortcut);
		Utility.showDialogFragment(getSupportFragmentManager(), dialog, tag);
	}

	/**
	 * 壁紙を選択するダイアログを表示する
	 */
	private void openWallpaperDialog() {
		Bundle args = new Bundle();
		args.putInt("arg_key_loader_id", R.id.loader_wallpaper);
		args.putInt("arg_key_title_res",
				R.string.dlg_title_wallpaper);

		AppListDialog dialog = new AppListDialog();
		dialog.setArguments(args);

		String tag = getString(R.string.tag_dlg_wallpaper);
		Utility.showDialogFragment(getSupportFragmentManager(), dialog, tag);
	}

	/**
	 * AppWidgetを追加するダイアログを開く
	 */
	private void openAppWidgetDialog() {
		// The widget id is allocated before the system picker starts and travels in the pick
		// intent. The empty custom info and extras lists add no entries of the launcher's own.
		int appWidgetId = appWidgetHost.allocateAppWidgetId();
		ArrayList<AppWidgetProviderInfo> appWidgetInfos = new ArrayList<AppWidgetProviderInfo>();
		ArrayList<Bundle> customExtras = new ArrayList<Bundle>();

		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, appWidgetInfos);
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);

		startActivityForResult(pickIntent, REQUEST_APPWIDGET_PICK);
	}

	/**
	 * ホーム画面に配置されたアプリ一覧から、ホーム画面一覧を呼び出すなどの各種ファンクションを実行する
	 * 
	 * @param intent
	 *            実行するFunctionの情報
	 */
	private void executeIntentFunction(Intent intent) {
		// The function id comes from the chosen entry's intent. The folder and all-apps dialogs
		// receive the stored target under the ARG_KEY_* keys; the other functions open further
		// pickers.
		int functionId = intent.getIntExtra(EXTRA_FUNCTION_ID, 0);
		DialogFragment dialog;
		Bundle args;
		String tag;
		switch (functionId) {
		// フォルダ追加ダイアログ
		case R.id.function_show_dlg_folder:
			args = new Bundle();
			args.putInt(ARG_KEY_SCREEN_TYPE, addingScreenType);
			args.putInt(ARG_KEY_SCREEN_ID, addingScreenId);
			args.putInt(ARG_KEY_SCREEN_COL, addingScreenCol);
			args.putInt(ARG_KEY_SCREEN_ROW, addingScreenRow);

			dialog = new FolderEditorDialog();
			dialog.setArguments(args);

			tag = getString(R.string.tag_dlg_folder);
			Utility.showDialogFragment(getSupportFragmentManager(), dialog, tag);
			break;

		// アプリ一覧ダイアログ
		case R.id.function_show_dlg_all_apps:
			args = new Bundle();
			args.putInt(ARG_KEY_SCREEN_TYPE, addingScreenType);
			args.putInt(ARG_KEY_SCREEN_ID, addingScreenId);
			args.putInt(ARG_KEY_SCREEN_COL, addingScreenCol);
			args.putInt(ARG_KEY_SCREEN_ROW, addingScreenRow);

			dialog = new AllAppsDialog();
			dialog.setArguments(args);

			tag = getString(R.string.tag_dlg_all_apps);
			Utility.showDialogFragment(getSupportFragmentManager(), dialog, tag);
			break;

		// 壁紙一覧ダイアログ
		case R.id.function_show_dlg_wallpaper:
			openWallpaperDialog();
			break;
			
		// ショートカットダイアログ
		case R.id.function_show_dlg_shortcut:
			openShortcutDialog();
			break;

		// ウィジットダイアログ
		case R.id.function_show_dlg_appwidget:
			openAppWidgetDialog();
			break;

		}
	}

	/**
	 * ドロワーを開く
	 * 
	 * @param isAnimated
	 *            アニメーション時間を許可するか
	 */
	private void openDrawer(boolean isAnimated) {
		// Does nothing if the drawer is already open, or while home or drawer is being removed, so
		// a second swap cannot start mid-transaction. The flag is set before the transaction
		// commits, the drawer background fades in, and the dock is told.
		if ((!isDrawerOpened) && (!homeFragment.isRemoving()) && (!drawerFragment.isRemoving())) {
			isDrawerOpened = true;

			// 置き換え
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (isAnimated) {
				ft.setCustomAnimations(
						android.R.anim.fade_in, 
						android.R.anim.fade_out);
			}
			ft.replace(R.id.main_main, drawerFragment);
			ft.commit();

			// 背景画像の作成
			Animation animation = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);

			drawerBg.setVisibility(View.VISIBLE);
			drawerBg.startAnimation(animation);

			dockFragment.onDrawerOpened(isAnimated);
		}
	}

	/**
	 * ドロワーを閉じる
	 * 
	 * @param isAnimated
	 *            アニメーション時間を許可するか
	 */
	private void closeDrawer(boolean isAnimated) {
		// Mirror of openDrawer. It swaps home back in, fades the drawer background out and tells
		// the dock the drawer closed.
		if ((isDrawerOpened) && (!homeFragment.isRemoving()) && (!drawerFragment.isRemoving())) {
			isDrawerOpened = false;

			// 置き換え
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (isAnimated) {
				ft.setCustomAnimations(
						android.R.anim.fade_in, 
						android.R.anim.fade_out);
			}
			ft.replace(R.id.main_main, homeFragment);
			ft.commit();

			// 背景画像の準備
			Animation animation = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out);

			// アニメーション終了後に隠す
			animation.setAnimationListener(new Utility.ViewCloseAnimListener(drawerBg));
			drawerBg.startAnimation(animation);

			dockFragment.onDrawerClosed(isAnimated);
		}
	}

    /**
     * 設定されたスワイプジェスチャーを実行する
     * 
     * @param keyRes 設定キー
     * @return ジェスチャーを実行をしたか
     */
    private boolean executeSwipeGesture(int keyRes) {
        // The stored preference value is compared with each action string. The default,
        // pref_home_swipe_none, and any unknown value match nothing and return false, as does
        // opening the drawer or menu when it is already open.
        boolean resultFlag = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String status = Utility.getPrefsString(this, keyRes, R.string.pref_home_swipe_none);
        
        if (getString(R.string.pref_home_swipe_drawer).equals(status)) {
            // ドロワー表示
            if (isDrawerOpened) {
                resultFlag = false;
            } else {
                openDrawer(true);
                resultFlag = true;
            }
        } else if (getString(R.string.pref_home_swipe_notify).equals(status)) {
            // 通知表示
            try {
                // The status bar service has no public API for expand (named expandNotificationsPanel
                // from SDK 17), so reflection is used; any failure means the gesture is reported as
                // not performed.
                Object obj = getSystemService("statusbar");
                Class<?> clz = Class.forName("android.app.StatusBarManager");
                Method method = clz.getMethod(Build.VERSION.SDK_INT > 16 ? "expandNotificationsPanel" : "expand");
                method.invoke(obj);
                resultFlag = true;
            } catch (Exception e) {
                resultFlag = false;
            }
        } else if (getString(R.string.pref_home_swipe_status).equals(status)) {
            // ステータスバー表示・非表示切替
            String key = getString(R.string.pref_key_home_statusBar_disp);
            // Flips the stored status bar flag (default visible) and applies it. The drawer
            // background offset is recomputed because the visible frame changes with the status
            // bar.
            boolean disp = !prefs.getBoolean(key, true);
            prefs.edit().putBoolean(key, disp).commit();
            setStatusBarVisibility(disp);
            resetDrawerBackgroundPosition();
            resultFlag = true;
        } else if (getString(R.string.pref_home_swipe_dock).equals(status)) {
            // Dock表示・非表示切替
            String key = getString(R.string.pref_key_dock_disp);
            // Flips the stored dock flag and applies it with animation; when the animation ends,
            // the home screen is rebuilt if it is shown.
            boolean disp = !prefs.getBoolean(key, true);
            prefs.edit().putBoolean(key, disp).commit();
            setDockVisibility(disp, true);
            resultFlag = true;
        } else if (getString(R.string.pref_home_swipe_option).equals(status)) {
            // オプション表示
            if (menuFragment.isOpened()) {
                resultFlag = false;
            } else {
                menuFragment.open();
                resultFlag = true;
            }
        } else if (getString(R.string.pref_home_swipe_prefs).equals(status)) {
            // 設定画面表示
            Intent intent = new Intent(this, PreferencesActivity.class);
            startActivity(intent);
            resultFlag = true;
        } else if (getString(R.string.pref_home_swipe_custom).equals(status)) {
            // 着せかえに新着フラグを保存
            NewInfomation.getInstance().saveNewInfoFlag(this, false);
            // 着せかえ一覧表示
            Intent intent = new Intent(this, GetListPage.class);
            startActivity(intent);
            resultFlag = true;
        } else if (getString(R.string.pref_home_swipe_viewer).equals(status)) {
            // 比較プレビュー表示
            Intent intent = new Intent(this, WallpaperViewerActivity.class);
            startActivity(intent);
            resultFlag = true;
        }
        return resultFlag;
    }
	
	/**
	 * ソフトキーボードを非表示にする
	 */
	private void hideSoftInput() {
		// With a focused view, the keyboard is hidden from that view's window. Otherwise the
		// window's soft input mode is set to keep it hidden.
		View focus = getCurrentFocus();

		if (focus != null) {
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * ステータスバーの表示・非表示を切り替える
	 * 
	 * @param isVisible
	 *            表示・非表示
	 */
	private void setStatusBarVisibility(boolean isVisible) {
		// The full-screen window flag hides the status bar, and clearing it shows the bar again.
		if (isVisible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Dockの表示・非表示を切り替える
	 * 
	 * @param isVisible
	 *            表示・非表示
	 * @param  isAnimated
	 *            アニメーションを有効化するか
	 */
	private void setDockVisibility(boolean isVisible, boolean isAnimated) {
		// Showing makes the dock visible at once so its slide-in can be seen. Hiding with
		// animation leaves it visible until DockAnimationListener sets it gone at the end; hiding
		// without animation sets it gone here. Animations follow the dock position, and any
		// unknown position uses the bottom ones.
		isDockVisible = isVisible;

		View mainDockLayout = findViewById(R.id.main_dock);
		if (isVisible) {
		    mainDockLayout.setVisibility(View.VISIBLE);
			if (isAnimated) {
				Animation animation;
				switch (Utility.getDockPosition(this)) {
				case Utility.DOCK_POSITION_RIGHT:
					animation = AnimationUtils.loadAnimation(this,
							R.anim.dock_right_open);
					break;
				case Utility.DOCK_POSITION_LEFT:
					animation = AnimationUtils.loadAnimation(this,
							R.anim.dock_left_open);
					break;
				default:
					animation = AnimationUtils.loadAnimation(this,
							R.anim.dock_bottom_open);
					break;
				}

				animation.setAnimationListener(new DockAnimationListener(this,
						isVisible));
				mainDockLayout.startAnimation(animation);
			}
		} else {
			if (isAnimated) {
				Animation animation;
				switch (Utility.getDockPosition(this)) {
				case Utility.DOCK_POSITION_RIGHT:
					animation = AnimationUtils.loadAnimation(this,
							R.anim.dock_right_close);
					break;
				case Utility.DOCK_POSITION_LEFT:
					animation = AnimationUtils.loadAnimation(this,
							R.anim.dock_left_close);
					break;
				default:
					animation = AnimationUtils.loadAnimation(this,
							R.anim.dock_bottom_close);
					break;
				}

				animation.setAnimationListener( new DockAnimationListener(this, isVisible));
				mainDockLayout.startAnimation(animation);
			} else {
			    mainDockLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Dockの位置を指定する
	 * 
	 * @param position
	 *            Dockの位置
	 */
    private void setDockPosition(int position) {
        // Moves the dock by rewriting RelativeLayout rules on both the dock and the main area.
        // addRule with 0 removes a rule, so each branch clears the dock's edge alignments for the
        // other positions.
        int dockSize = getResources().getDimensionPixelSize(R.dimen.dock_size);
        View mainMainLayout = findViewById(R.id.main_main);
        View mainDockLayout = findViewById(R.id.main_dock);
        RelativeLayout.LayoutParams mainLayout = (RelativeLayout.LayoutParams) mainMainLayout.getLayoutParams();
        RelativeLayout.LayoutParams dockLayout = (RelativeLayout.LayoutParams) mainDockLayout.getLayoutParams();
        if (position == Utility.DOCK_POSITION_LEFT) {
            // 左に移動
            dockLayout.width = dockSize;
            dockLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dockLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            dockLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            dockLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            mainLayout.addRule(RelativeLayout.RIGHT_OF, mainDockLayout.getId());
            mainLayout.addRule(RelativeLayout.LEFT_OF, -1);
            mainLayout.addRule(RelativeLayout.ABOVE, -1);

            // Dock背景のリソース取得&反転&ドローアブル設定
            Matrix flip = new Matrix();

            // The left dock uses the vertical dock image mirrored horizontally (x scaled by -1)
            // into a new bitmap. The right dock uses it unmirrored, and the bottom dock uses the
            // horizontal image.
            flip.preScale(-1.0f, 1.0f);
            Bitmap dockBg = ((BitmapDrawable) ThemeManager.getInstance().getDrawable(this, "dock_bgv")).getBitmap();
            dockBg = Bitmap.createBitmap(dockBg, 0, 0, dockBg.getWidth(), dockBg.getHeight(), flip, true);
            mainDockLayout.setBackgroundDrawable(new BitmapDrawable(dockBg));
        } else if (position == Utility.DOCK_POSITION_RIGHT) {
            // 右に移動
            dockLayout.width = dockSize;
            dockLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dockLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            dockLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            dockLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            mainLayout.addRule(RelativeLayout.RIGHT_OF, -1);
            mainLayout.addRule(RelativeLayout.LEFT_OF, mainDockLayout.getId());
            mainLayout.addRule(RelativeLayout.ABOVE, -1);

            // Dock背景のドローアブル設定
            mainDockLayout.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(this, "dock_bgv"));
        } else {
            // 下に移動
            dockLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dockLayout.height = dockSize;
            dockLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            dockLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            dockLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainLayout.addRule(RelativeLayout.RIGHT_OF, -1);
            mainLayout.addRule(RelativeLayout.LEFT_OF, -1);
            mainLayout.addRule(RelativeLayout.ABOVE, mainDockLayout.getId());

            mainDockLayout.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(this, "dock_bg"));
        }
       
        // Setting the changed params back makes the views lay out again with the new rules.
        mainMainLayout.setLayoutParams(mainLayout);
        mainDockLayout.setLayoutParams(dockLayout);
    }

	/**
	 * ホーム画面の壁紙を読み込む
	 */
	private void resetWallpaper() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 

		// Runs only while the theme-changed flag is set. Its default of true makes the first
		// resume apply the theme's home_bg as the system wallpaper, and the flag is cleared
		// afterwards even when setBitmap throws.
		boolean isThemeChanged = prefs.getBoolean("__pref_key_theme_changed", true);
		if (isThemeChanged) {
			// テーマが設定されたら壁紙も更新する
			WallpaperManager manager = WallpaperManager.getInstance(this);

			// 以前の壁紙を解放
			BitmapDrawable wallpaper = (BitmapDrawable) manager.getDrawable();
			// The bitmap behind the wallpaper manager's current drawable is recycled before the
			// new wallpaper is set.
			if (wallpaper != null) {
	            Bitmap bitmap = wallpaper.getBitmap();
	            if ((bitmap != null) && (!bitmap.isRecycled()))
	            	bitmap.recycle();
			}

			// システムの壁紙変更
			Bitmap bitmap = ((BitmapDrawable) ThemeManager.getInstance().getDrawable(
							this, "home_bg")).getBitmap();
			try {
				// The theme bitmap is not recycled: it belongs to the theme's cached resources,
				// which hand the same bitmap out when the theme is applied again.
				manager.setBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}

			prefs.edit().putBoolean("__pref_key_theme_changed", false).commit();
		}
	}

	/**
	 * ドロワーの背景を再設定する
	 */
	private void resetDrawerBackground() {
		// 古い背景画像の解放
		drawerBg.setImageBitmap(null);
		drawerBg.setImageDrawable(null);

		// Theme mode shows the theme's drawer_bg image over a transparent colour. The other modes
		// keep the theme colour's RGB and set alpha by preference. Example: theme colour
		// 0xff336699 masks to 0x00336699, which becomes 0xff336699 for fill, 0x7f336699 for half,
		// and stays transparent for none or any unknown value.
		String pref = Utility.getPrefsString(this,
				R.string.pref_key_theme_drawer_bg,
				R.string.pref_drawer_bg_theme);
		if (getString(R.string.pref_drawer_bg_theme).equals(pref)) {
			Drawable drawable = ThemeManager.getInstance().getDrawable(this,
					"drawer_bg");
			drawerBg.setBackgroundColor(0);
			drawerBg.setImageDrawable(drawable);
		} else {
			int col = ThemeManager.getInstance().getColor(this,
					"drawer_bg")
					& 0x00ffffff;
			if (getString(R.string.pref_drawer_bg_fill).equals(pref)) {
				col |= 0xff000000;
			} else if (getString(R.string.pref_drawer_bg_half)
					.equals(pref)) {
				col |= 0x7f000000;
			} else if (getString(R.string.pref_drawer_bg_none)
					.equals(pref)) {
				col |= 0x00000000;
			}

			drawerBg.setBackgroundColor(col);
		}
	}

	/**
	 * ステータスバーの表示状態にドロワー背景の位置を合わせる
	 */
	private void resetDrawerBackgroundPosition() {
		boolean isStatusBarVisible = Utility.getPrefsBoolean(this,
				R.string.pref_key_home_statusBar_disp, true);

		// A negative top padding equal to the visible frame's top pulls the image up behind the
		// status bar. Example: frame top 50 gives padding -50; with the status bar hidden, the
		// padding is 0.
		if (isStatusBarVisible) {
			// ステータスバー状態に合わせる
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			drawerBg.setPadding(0, -rect.top, 0, 0);
		} else {
			drawerBg.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 指定したIDのホーム画面上アイテムを削除する
	 * 
	 * @param screenItemId
	 *            ホーム画面上アイテムのID
	 * @return 成功したか
	 */
	private boolean deleteScreenItem(int screenItemId) {
		// Looks up the item row by id; no cursor or no row gives false. The cursor is closed
		// before any further query.
		ContentResolver resolver = getContentResolver();
		Cursor c = resolver.query(
				HomeProvider.ItemTable.CONTENT_URI,
				null,
				"_id == " + screenItemId, 
				null, 
				null
		);
		if (c == null)
			return false;

		if ((c.getCount() > 0) && (c.moveToFirst())) {
			int itemId = c.getInt(c.getColumnIndex("item_table_col_item_id"));
			String table = c.getString(c.getColumnIndex("item_table_col_table"));

			if (!c.isClosed())
				c.close();

			// For a folder, the child rows whose parent is this folder's item id, with the parent
			// type value fixed in the query, are deleted first by recursive calls, so nested
			// folders empty from the bottom up.
			if ("folder_table".equals(table)) {
				// フォルダ内のアイテムも削除する
				c = resolver.query(
						HomeProvider.ItemTable.CONTENT_URI, 
						null,
						"item_table_col_parent == " + itemId
								+ " AND item_table_col_parent_type == 2",
						null, 
						null
				);

				if (c != null) {
					boolean flag = c.moveToFirst();
					while (flag) {
						deleteScreenItem(c.getInt(c
								.getColumnIndex("_id")));
						flag = c.moveToNext();
					}

					if (!c.isClosed())
						c.close();
				}
			}
			// For a widget, the host id stored in the widget row is freed before the rows are
			// deleted.
			if ("app_widget_table".equals(table)) {
				c = resolver.query(
						HomeProvider.AppWidgetTable.CONTENT_URI, 
						null,
						"app_widget_table.item_table_col_item_id == " + itemId,
						null, 
						null
				);

				if (c != null) {
					if ((c.getCount() > 0) && (c.moveToFirst())) {
						int id = c.getColumnIndex("app_widget_table_col_app_widget_id");
						int appWidgetId = c.getInt(id);
						appWidgetHost.deleteAppWidgetId(appWidgetId);
					}

					if (!c.isClosed())
						c.close();
				}
			}

			// Deletes the content row from the table named in the item row, then the item row
			// itself. Success requires exactly one deleted row from each.
			int count1 = resolver.delete(HomeProvider
					.getUriFromTableName(table), "item_table_col_item_id == " + itemId, null);
			int count2 = resolver.delete(HomeProvider.ItemTable.CONTENT_URI, "_id == " + screenItemId, null);

			return (count1 == 1) && (count2 == 1);
		} else {
			if (!c.isClosed())
				c.close();

			return false;
		}
	}

    public static class InitialDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Indeterminate progress dialog shown while first-run setup runs. onLoadFinished
			// dismisses it by tag, and canceling it finishes the activity.
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setMessage(getText(R.string.initializing));
			return dialog;
		}
	
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			getActivity().finish();
		}
    	
    }
    private static class InitialLoader
        extends Utility.BaseLoader<Void> {

    	/**
    	 * Used only to reach the activity's widget host during migration. It is null when the
    	 * loader was built with any other context.
    	 */
    	private final MainActivity activity;
    	
		public InitialLoader(Context context) {
			super(context);
			
			if (context instanceof MainActivity) {
				activity = (MainActivity) context;
			} else {
				activity = null;
			}
		}

		@Override
		public Void loadInBackground() {
			// Deletes every drawer and home row first, so setup always rebuilds from scratch, then
			// adds the system tabs. isStopped is checked inside each loop, so a canceled load ends
			// early and returns null.
			Context context = getContext();
			ContentResolver resolver = context.getContentResolver();
			
			//Drawerの初期化
			resolver.delete(DrawerProvider.AppsTable.CONTENT_URI, null, null);
			resolver.delete(DrawerProvider.TabsTable.CONTENT_URI, null, null);
			resolver.delete(DrawerProvider.LinkTable.CONTENT_URI, null, null);
			
			//Homeの初期化
			resolver.delete(HomeProvider.ItemTable.CONTENT_URI, null, null);
			resolver.delete(HomeProvider.FolderTable.CONTENT_URI, null, null);
			resolver.delete(HomeProvider.ShortcutTable.CONTENT_URI, null, null);
			resolver.delete(HomeProvider.AppWidgetTable.CONTENT_URI, null, null);
			
			// システムデフォルトのTabを挿入
			DrawerProvider.TabsTable.insertSystemDrawerTabs(context);
			
			
			//***********************************
			// Drawerデータの変換
			//***********************************
			
			//端末からアプリ情報の取得
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			PackageManager pkgManager = context.getPackageManager();
			List<ResolveInfo> resolveList = pkgManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
			
			//Appをすべて挿入
			ContentValues values = new ContentValues();
			// Adds one apps row per launcher activity, clearing and refilling the same
			// ContentValues object each time.
			for (ResolveInfo info : resolveList) {
				if (isStopped()) {
					// 破棄される
					return null;
				}

				values.clear();
	            values = DrawerProvider.AppsTable.createContentValues(context, pkgManager, info, values);
				resolver.insert(DrawerProvider.AppsTable.CONTENT_URI, values);
			}
			
			// 以前のバージョンのユーザーDrawerタブを変換
			List<UserDrawerDto> dtos = DrawerDb.getInstance().findAllDrawers(context);
			if ((dtos != null) && (dtos.size() > 0)) {
				for (UserDrawerDto dto : dtos) {
					if (isStopped()) {
						// 破棄される
						return null;
					}
					
					DrawerProvider.TabsTable.convertOldUserDrawerTab(context, dto);
				}
			}
			
			//***********************************
			// 既存データの変換
			//***********************************
			// 前のバージョンのアプリ、ショートカット、フォルダ、ウィジェットを配置

			// Dock移設の準備
			ApplicationItemAccess appItemManager = new ApplicationItemAccess(context);
			ShortcutItemAccess shortcutItemManager = new ShortcutItemAccess(context);
			AppFolderItemAccess appFolderItemManager = new AppFolderItemAccess(context);
			AppWidgetItemAccess appWidgetItemManager = new AppWidgetItemAccess(context);

			// ドックのデータが無いか
			boolean flag = true;
			
			List<ApplicationItemDto> appItemList;
			List<ShortcutItemDto> shortcutList;
			List<AppFolderItemDto> appFolderList;

			// Dock移設
			for (int dockIndex = 0; dockIndex < 3; dockIndex++) {
				if (isStopped()) {
					// 破棄される
					return null;
				}

				// アプリ、ショートカット、フォルダを移設
				appItemList = appItemManager.findApplicationItemByDock(dockIndex);
				if ((appItemList != null) && (appItemList.size() > 0)) {
					flag = false;
					for (ApplicationItemDto dto : appItemList) {
						if (isStopped()) {
							// 破棄される
							return null;
						}
						
						HomeProvider.ShortcutTable.convertShortcutItem(context, dto, HomeProvider.ItemTable.PARENT_TYPE_DOCK, dockIndex + 1);
					}
				}

				// shortcut
				shortcutList = shortcutItemManager.findShortcutItemByDock(dockIndex);
				if ((shortcutList != null) && (shortcutList.size() > 0)) {
					flag = false;
					for (ShortcutItemDto dto : shortcutList) {
						if (isStopped()) {
							// 破棄される
							return null;
						}
						
						HomeProvider.ShortcutTable.convertShortcutItem(context, dto, HomeProvider.ItemTable.PARENT_TYPE_DOCK, dockIndex + 1);
					}
				}

				// folder
				appFolderList = appFolderItemManager.findAppFolderItemByDock(dockIndex);
				if ((appFolderList != null) && (appFolderList.size() > 0)) {
					flag = false;
					for (AppFolderItemDto dto : appFolderList) {
						if (isStopped()) {
							// 破棄される
							return null;
						}
						
						HomeProvider.FolderTable.convertFolderItem(context, dto, HomeProvider.ItemTable.PARENT_TYPE_DOCK, dockIndex + 1);
					}
				}
			}

			// With no old dock data, default dock entries are created: the first activity
			// resolving each of three fixed intents goes in slots 0, 1 and 4, and the customize
			// shortcut in slot 3.
			if (flag) {
				// Dockの自動配置
				insertShortcutFromIntent(context, new Intent(Intent.ACTION_DIAL), 0);
				insertShortcutFromIntent(context, new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search")), 1);
	            // 着せかえ専用のショートカットを追加
	            insertCustomizeShortcut(context, 3);
	            insertShortcutFromIntent(context,
										new Intent(Intent.ACTION_VIEW,
												Uri.parse("http://")),
										4);
			}

			// Home移設
			for (int index = 0; index < 7; index++) {
				// Old home screens 0 to 6 become screens 1 to 7. Widgets are converted only here,
				// using the activity's widget host.
				if (isStopped()) {
					// 破棄される
					return null;
				}

				// アプリ、ショートカット、フォルダ、窓を移設
				// app
				appItemList = appItemManager.findApplicationItemByScreen(index);
				if ((appItemList != null) && (appItemList.size() > 0)) {
					for (ApplicationItemDto dto : appItemList) {
						if (isStopped()) {
							// 破棄される
							return null;
						}

						HomeProvider.ShortcutTable.convertShortcutItem(context, dto, HomeProvider.ItemTable.PARENT_TYPE_HOME, index + 1);
					}
				}

				// shortcut
				shortcutList = shortcutItemManager
						.findShortcutItemByScreen(index);
				if ((shortcutList != null) && (shortcutList.size() > 0)) {
					for (ShortcutItemDto dto : shortcutList) {
						if (isStopped()) {
							// 破棄される
							return null;
						}
						
						HomeProvider.ShortcutTable.convertShortcutItem(context, dto, HomeProvider.ItemTable.PARENT_TYPE_HOME, index + 1);
					}
				}

				// folder
				appFolderList = appFolderItemManager
						.findAppFolderItemByScreen(index);
				if ((appFolderList != null) && (appFolderList.size() > 0)) {
					for (AppFolderItemDto dto : appFolderList) {
						if (isStopped()) {
							// 破棄される
							return null;
						}
						
						HomeProvider.FolderTable.convertFolderItem(context, dto, HomeProvider.ItemTable.PARENT_TYPE_HOME, index + 1);
					}
				}

				// AppWidget
				List<AppWidgetItemDto> appWidgetList = appWidgetItemManager.findAppWidgetItemByScreen(index);
				if ((appWidgetList != null) && (appWidgetList.size() > 0)) {
					for (AppWidgetItemDto dto : appWidgetList) {
						if (isStopped()) {
							// 破棄される
							return null;
						}
						
						HomeProvider.AppWidgetTable.convertAppWidgetItem(context, activity.appWidgetHost, dto, index + 1);
					}
				}
			}
			
			// Change notifications go out once, at the end, rather than after each insert.
			resolver.notifyChange(HomeProvider.FolderTable.CONTENT_URI, null);
			resolver.notifyChange(HomeProvider.ShortcutTable.CONTENT_URI, null);
			resolver.notifyChange(HomeProvider.AppWidgetTable.CONTENT_URI, null);
			
			return null;
		}
		
        /**
         * 着せかえ専用のショートカットを追加
         */
        private void insertCustomizeShortcut(Context context,int selectedDock) {
            // Builds a dock shortcut that opens GetListPage in this app, using the bundled
            // customize icon. It follows the same sequence as onShortcutPicked: insert, save icon,
            // update, then link.
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();

            values.put("shortcut_table_col_pkg", context.getPackageName());
            values.put("shortcut_table_col_label",
                    context.getString(R.string.option_customize));
            values.put("shortcut_table_col_intent",
                    new Intent(context, GetListPage.class).toUri(Intent.URI_INTENT_SCHEME));

            Uri uri = resolver.insert(HomeProvider.ShortcutTable.CONTENT_URI, values);
            int itemId = Integer.parseInt(uri.getLastPathSegment());

            // アイコンのファイルを作成し保存してパスを取得し再度アップデートする
            String iconPath = HomeProvider.ShortcutTable.saveShortcutIcon(context, itemId,
                    ((BitmapDrawable) context.getResources().getDrawable(R.drawable.customize_icon))
                            .getBitmap());
            values.clear();
            values.put("_data", iconPath);
            resolver.update(HomeProvider.ShortcutTable.CONTENT_URI, values, "item_table_col_item_id == " + itemId, null);

            values = HomeProvider.ItemTable.createContentValues(context.getPackageName(), // パッケージ
                    "shortcut_table", // テーブル
                    itemId, // itemのID
                    HomeProvider.ItemTable.PARENT_TYPE_DOCK, // type
                    1, // 画面ID
                    selectedDock, // Dockの番号
                    0, // row
                    1, // span
                    1, // span
                    0, -1);

            // ItemTableにInsert
            resolver.insert(HomeProvider.ItemTable.CONTENT_URI, values);
        }

		/**
		 * 指定されたIntentに合うショートカットを作成しDockに配置する
		 * 
		 * @param context 参照Context
		 * @param intent 作成したいショートカットのIntent
		 * @param selectedDock 配置するDockの番号
		 */
		private void insertShortcutFromIntent(Context context, Intent intent, int selectedDock) {
			ContentValues values = new ContentValues();
			PackageManager manager = context.getPackageManager();
			ContentResolver resolver = context.getContentResolver();

			// Only the first resolved activity that has activityInfo is used; the break stops
			// after it, and if nothing resolves, nothing is inserted. The stored intent is a
			// launcher MAIN intent for that activity, not the intent used for the query.
			List<ResolveInfo> resolveList = manager.queryIntentActivities(
					intent, 0);
			for (ResolveInfo info : resolveList) {
				if (info.activityInfo != null) {
					Intent enableIntent = new Intent(Intent.ACTION_MAIN)
							.addCategory(Intent.CATEGORY_LAUNCHER)
							.setClassName(info.activityInfo.packageName,
									info.activityInfo.name);

					values.clear();
					
					values.put("shortcut_table_col_pkg",
							info.activityInfo.packageName);
					values.put("shortcut_table_col_label",
							info.activityInfo.loadLabel(manager).toString());
					values.put("shortcut_table_col_intent",
							enableIntent.toUri(Intent.URI_INTENT_SCHEME));

					Uri uri = resolver.insert(
							HomeProvider.ShortcutTable.CONTENT_URI, values);
					int itemId = Integer.parseInt(uri.getLastPathSegment());

					values.clear();

					// アイコンのファイルを作成し保存してパスを取得し再度アップデートする
					String iconPath = HomeProvider.ShortcutTable.saveShortcutIcon(
							context, itemId,
							Utility.getBitmap(info.activityInfo.loadIcon(manager)));
					values.put("_data", iconPath);
					resolver.update(HomeProvider.ShortcutTable.CONTENT_URI,
							values,
							"item_table_col_item_id == "
									+ itemId, null);

					values = HomeProvider.ItemTable.createContentValues(
							info.activityInfo.packageName, // パッケージ
							"shortcut_table", // テーブル
							itemId, // itemのID
							HomeProvider.ItemTable.PARENT_TYPE_DOCK, // type
							1, // 画面ID
							selectedDock, // Dockの番号
							0, // row
							1, // span
							1, // span
							0, -1
					);
					resolver.insert(HomeProvider.ItemTable.CONTENT_URI, values);
					break;
				}
			}
		}

    }
    
    private static class DockAnimationListener
    	implements Animation.AnimationListener {
    	
    	private final boolean isVisible;
    	private final MainActivity activity;
    	
    	@Override
		public void onAnimationEnd(Animation animation) {
            // Hides the dock when a closing animation ends. If the home screen is shown, it is
            // rebuilt as a new HomeFragment carrying a dock-changed flag and the current dragged
            // item id: during a drag that is the item being moved, and after a drop it has already
            // been reset to 0.
            if (!isVisible) {
                activity.findViewById(R.id.main_dock).setVisibility(View.GONE);
            }
            
            // ホーム画面を作り直して再度表示する
            if (!activity.isDrawerOpened) {
                Bundle arguments = new Bundle();
                arguments.putBoolean("arg_key_is_dock_changed", true);
                arguments.putInt("arg_key_dragged_id", activity.draggedItemId);
                activity.homeFragment = new HomeFragment();
                activity.homeFragment.setArguments(arguments);

                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.main_main, activity.homeFragment);
                ft.commit();
            }
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		private DockAnimationListener(MainActivity activity, boolean isVisible) {
			this.isVisible = isVisible;
			this.activity = activity;
		}
    	
    }
    
    private static class HomeKeyReceiver
    	extends BroadcastReceiver {

    	private final MainActivity activity;
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast this receiver gets is treated as a Home press.
			activity.onHomeKeyPressed();
		}
    	
		private HomeKeyReceiver(MainActivity activity) {
			this.activity = activity;
		}
    	
    }
}

/*
 * Runs the launcher's home screen: a paged grid of shortcuts, widgets and app folders whose
 * screen, column, row and icon-size counts come from shared preferences. resetHomeScreen rebuilds
 * the HomePager and HomePagerAdapter when one of those counts changes, and it reopens the page
 * whose home id onPause saved under KEY_LAST_SCREEN. During a drag, prepareItemDragging,
 * proceedItemDragging and finishItemDragging are called in that order; they share dragged_view,
 * auto_scrolled and showing_trash to draw drop hints, turn pages near the edges and tint the trash
 * view. onGetItem is where a drop ends: the item is either deleted over the trash or placed
 * through the adapter. The options menu, the add dialog, the app folder dialog and an ad banner
 * with purchase choices all open from here.
 */
package uistore.fieldsystem.final_launcher.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.teltetia.targetList.GetListPage;

import uistore.fieldsystem.final_launcher.Action;
import uistore.fieldsystem.final_launcher.EditTextFocusChangeListener;
import uistore.fieldsystem.final_launcher.ListDialogAdapter;
import uistore.fieldsystem.final_launcher.ListDialogItem;
import uistore.fieldsystem.final_launcher.ListDialogListener;
import uistore.fieldsystem.final_launcher.LoopPagerAdapter;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.home.item.AppFolderItem;
import uistore.fieldsystem.final_launcher.home.item.BaseItem;
import uistore.fieldsystem.final_launcher.prefs.MonthlyAmountDialogActivity;
import uistore.fieldsystem.final_launcher.prefs.PreferencesActivity;

/**
 * アプリケーションのホーム画面の活動です。
 * 
 */
public class HomeActivity extends ShortcutHostActivity {

	/** デバッグタグ */
	private static final String TAG = "HomeActivity";

	/* 定数 */

	/** 終了時の画面IDを保持するプリファレンスキー */
	public static final String KEY_LAST_SCREEN = "__pref_key_last_opened_screen";

	/** アプリフォルダーIDを保持するプリファレンスキー */
	public static final String KEY_APPFOLDER_ID = "__pref_key_appfolder_id";

	/* 変数 */

	/** ホーム画面に表示させるビュー */
	private HomePager pager = null;

	/** ホーム画面表示のためアダプタ */
	private HomePagerAdapter adapter = null;

	/** 画面選択のインディケータ */
	private ImageView indicator = null;

	/** プリファレンスから取得する画面数 */
	private int screens_num = -1;

	/** プリファレンスから取得する列数 */
	private int screen_cols = -1;

	/** プリファレンスから取得する行数 */
	private int screen_rows = -1;

	/** プリファレンスから取得するアイコンサイズ */
	private String icon_size = null;

	/** 自動スクロールを抑制するフラグ */
	private boolean auto_scrolled = false;

	/** 現在ドラッグ中のアイテムのビュー */
	private View dragged_view = null;

	/** ホーム画面に追加するアイテムのリスト */
	private List<ListDialogItem> add_item = null;

	/** ゴミ箱アニメ中フラグ */
	private boolean showing_trash = false;

	/* 操作 */

	@Override
	public void onHomePressed() {
		// The home key does not leave the activity; it scrolls back to the middle page with
		// animation.
		moveCenterScreen(true);
	}

	/*
	 * (非Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back is not passed to super, so it never finishes this activity here; like the home key,
		// it only scrolls smoothly to the middle page.
		moveCenterScreen(true);
	}

	/*
	 * (非Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated from XML before super runs; returning true lets it be shown.
		getMenuInflater().inflate(R.menu.opt_home, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The keyboard for the search box is closed so that it does not stay up behind the menu.
		hideSoftKeyboard();

		// メニューアイテムに任意の画像を設定する
		final Context context = getApplicationContext();
		final ThemeManager tm = ThemeManager.getInstance();
		Drawable icon;
		MenuItem item;

		// Each icon comes from the current theme; when the theme returns null or the menu has no
		// such item, the icon from the XML menu is kept.
		icon = tm.getDrawable(context, "option_add");
		item = menu.findItem(R.id.opt_home_item_add);
		if (icon != null && item != null) {
			item.setIcon(icon);
		}

		icon = tm.getDrawable(context, "option_wallpaper");
		item = menu.findItem(R.id.opt_home_item_wallpaper);
		if (icon != null && item != null) {
			item.setIcon(icon);
		}

		icon = tm.getDrawable(context, "option_search");
		item = menu.findItem(R.id.opt_home_item_search);
		if (icon != null && item != null) {
			item.setIcon(icon);
		}

		// 外的に教えるNewInfomationのboolean値
		final boolean new_flag = NewInfomation.getInstance().isNewInfoFlag(getApplicationContext());
		// ユーザが教えてほしいかどうかのboolean値
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String key = getString(R.string.pref_key_home_newInfo_disp);
		final boolean user_flag = prefs.getBoolean(key, true);

		// The "new" customize icon appears only when the new-information flag is set and the user
		// has not turned the hint off; the user setting defaults to true when it was never stored.
		if (user_flag && new_flag) {
			icon = tm.getDrawable(context, "option_customize_new");
		} else {
			icon = tm.getDrawable(context, "option_customize");
		}

		item = menu.findItem(R.id.opt_home_item_customize);
		if (icon != null && item != null) {
			item.setIcon(icon);
		}

		icon = tm.getDrawable(context, "option_setting");
		item = menu.findItem(R.id.opt_home_item_settings);
		if (icon != null && item != null) {
			item.setIcon(icon);
		}

		icon = tm.getDrawable(context, "option_preference");
		item = menu.findItem(R.id.opt_home_item_preferences);
		if (icon != null && item != null) {
			item.setIcon(icon);
		}

		return true;
	}

	/*
	 * (非Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.opt_home_item_add:
			// The item position is set to -1, -1 before the add dialog opens, so the later
			// placement does not reuse a drop point left from an earlier action.
			setItemPosition(-1, -1); // 指定Index
			openAddDialog();
			result = true;
			break;

		case R.id.opt_home_item_wallpaper:
			openWallpaperPickerDialog();
			result = true;
			break;

		case R.id.opt_home_item_search:
			// デフォルトの検索画面
			final Intent intent = new Intent("android.search.action.GLOBAL_SEARCH");
			startActivity(intent);
			result = true;
			break;

		case R.id.opt_home_item_customize:
			openCustomizeActivity();
			result = true;
			break;

		case R.id.opt_home_item_settings:
			// デバイス設定
			final Intent intent2 = new Intent("android.settings.SETTINGS");
			// The system settings screen opens in its own task, and activities above it are
			// cleared if that task already exists.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			result = true;
			break;

		case R.id.opt_home_item_preferences:
			openPreferences();
			result = true;
			break;

		default:
			// Any menu id this class does not handle goes to the superclass menu handling.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/* APIメソッド */

	@Override
	public boolean onGetItem(final BaseItem item, final int x, final int y) {
		// Handles a dropped item. The trash test uses the view's on-screen rectangle with
		// half-open bounds: for a rectangle with left 0 and right 100, x = 99 hits the trash and x
		// = 100 does not. A deleted item still returns true, and no placement follows.
		boolean result = true;
		final Rect trash_rect = new Rect();
		final View trash_view = findViewById(R.id.lyt_trash_img_root);
		if (trash_view.getGlobalVisibleRect(trash_rect) == true) {
			// ドロップ先がゴミ箱の上の場合
			if ((trash_rect.top <= y && trash_rect.bottom > y) && (trash_rect.left <= x && trash_rect.right > x)) {
				item.onDelete();
				return result;
			}
		}
		// ドロップ先がホーム画面の上の場合
		if (item.getScreen() == -1) {
			final int current_item = pager.getCurrentItem();
			final int screen = adapter.getHomeIdFromCurrentItem(current_item);
			item.setScreen(screen);
		}
		// The item is placed as a plain home item: id and dock are cleared to -1, and the drop
		// point becomes its position. The adapter's put result is returned as the drop result.
		item.setId(-1);
		item.setDock(-1);
		item.setPosition(x, y);
		result = adapter.putHomeItem(item);
		return result;
	}

	/* マルチプラットフォーム用メソッド */

	/**
	 * アイテムのドラッグ開始を準備します。
	 */
	public void prepareItemDragging(final View view) {
		// auto_scrolled starts as true, so a drag that begins inside an edge zone does not turn
		// the page at once. The finger must first pass through the middle zone, which resets the
		// flag.
		auto_scrolled = true;
		dragged_view = view;
	}

	/**
	 * アイテムのドラッグを終了します。
	 */
	public void finishItemDragging(final BaseItem item) {
		// The pager index is reduced modulo the adapter's page count before use; with 5 pages,
		// index 7 maps to page 2. Passing a null item with -1, -1 clears the drop hint on that
		// page.
		final int current = pager.getCurrentItem() % adapter.getCount();
		adapter.proceedHomeItemHint(null, null, current, -1, -1);

		// The dragged copy view is destroyed for every item type except app widgets.
		if (item.getType() != BaseItem.TYPE_APPWIDGET) {
			Utility.destroyAppView(dragged_view);
		}

		dragged_view = null;
		// The trash tint that proceedItemDragging may have set is removed, both from the image and
		// from its background, so it does not remain after the drop.
		final ImageView trash_view = (ImageView) findViewById(R.id.lyt_trash_img_root);
		if (trash_view != null) {
			trash_view.clearColorFilter();
			final Drawable bg = trash_view.getBackground();
			if (bg != null) {
				bg.clearColorFilter();
			}
		}
	}

	/**
	 * ドラッグ中のアイテムの位置に応じてヒント表示と自動スクロールを行います。
	 */
	public void proceedItemDragging(final BaseItem item, final int x, final int y) {
		// ゴミ箱アニメ中は処理中止
		if (showing_trash == true) {
			// While the trash is sliding in, drag moves are ignored. ShowTrashAnimListener clears
			// the flag when the animation ends.
			return;
		}
		// ドロップ先がゴミ箱か取得
		Rect rect_trash = null;
		final ImageView trash_view = (ImageView) findViewById(R.id.lyt_trash_img_root);
		if (trash_view != null) {
			// 対象領域を取得する
			rect_trash = new Rect();
			// When the trash is not visible on screen, rect_trash stays null, so no later test can
			// report a hit on the trash.
			if (trash_view.getGlobalVisibleRect(rect_trash) == false) {
				rect_trash = null;
			} else {
				// カラーフィルタを消す
				trash_view.clearColorFilter();
				final Drawable bg = trash_view.getBackground();
				if (bg != null) {
					bg.clearColorFilter();
				}
			}
		}
		// ドロップ先がホームか取得
		final Rect rect_home = new Rect();
		if (pager.getGlobalVisibleRect(rect_home) == true) {
			final int current = pager.getCurrentItem() % adapter.getCount();
			// Each edge zone is one eighth of the pager width. With an 800 px wide pager, x below
			// left + 100 is the left zone and x at or above right - 100 is the right zone.
			final int range = rect_home.width() / 8;
			// ドロップ先がゴミ箱の上の場合
			if ((rect_trash != null && trash_view != null)
					&& (rect_trash.top <= y && rect_trash.bottom > y)
					&& (rect_trash.left <= x && rect_trash.right > x)) {
				// カラーフィルタを掛ける
				final Context context = getApplicationContext();
				final ThemeManager tm = ThemeManager.getInstance();
				final int filter = tm.getColor(context, "app_hint_disable");
				trash_view.setColorFilter(filter, PorterDuff.Mode.SRC_ATOP);
				final Drawable bg = trash_view.getBackground();
				if (bg != null) {
					bg.setColorFilter(filter, PorterDuff.Mode.SRC_ATOP);
				}
			}

			// ドロップ先がホームの上の場合
			else if ((rect_home.top <= y && rect_home.bottom > y) && (rect_home.left <= x && rect_home.right > x)) {
				// 左ドラッグエリアの場合
				if (x < rect_home.left + range) {
					// The page turns once per visit to the zone. The hint is cleared on the old
					// page and drawn on the new one, and the return skips the hint call at the
					// end. That call would otherwise redraw the hint on the page being left.
					if (!auto_scrolled) {
						pager.setCurrentItem(current - 1, true);
						auto_scrolled = true;

						adapter.proceedHomeItemHint(null, null, current, -1, -1);
						adapter.proceedHomeItemHint(item, dragged_view, current - 1, x, y);
						return;
					}

				} else if (x >= rect_home.right - range) { // 右ドラッグエリアの場合
					if (!auto_scrolled) {
						pager.setCurrentItem(current + 1, true);
						auto_scrolled = true;

						adapter.proceedHomeItemHint(null, null, current, -1, -1);
						adapter.proceedHomeItemHint(item, dragged_view, current + 1, x, y);
						return;
					}

				} else {
					// Back in the middle zone, auto scroll is armed again for the next time the
					// finger enters an edge.
					auto_scrolled = false;
				}
			}

			// This runs whenever no page turn happened in this call, including drags outside the
			// home area's bounds and drags over the trash.
			adapter.proceedHomeItemHint(item, dragged_view, current, x, y);
		}
	}

	/**
	 * ゴミ箱画像を表示する
	 */
	public void showTrashView() {
		// The trash slides in only when the dock is hidden by preference; the default is shown.
		// showing_trash pauses drag processing until the slide-in animation ends.
		final Context context = getApplicationContext();
		// アプリドックの表示・非表示設定
		final boolean dock = Utility
				.getPreferencesBoolean(context, R.string.pref_key_dock_disp, true);
		if (dock == false) {
			final View view = findViewById(R.id.lyt_trash_img_root);
			if (view != null) {
				final Animation anim = AnimationUtils.loadAnimation(context, R.anim.dock_in_up);
				anim.setAnimationListener(new ShowTrashAnimListener(this, view));
				view.setVisibility(View.VISIBLE);
				view.startAnimation(anim);
				showing_trash = true;
			}
		}
	}

	/**
	 * ゴミ箱画像を隠す
	 */
	public void hideTrashView() {
		final Context context = getApplicationContext();
		// アプリドックの表示・非表示設定
		final boolean dock = Utility
				.getPreferencesBoolean(context, R.string.pref_key_dock_disp, true);
		// The trash stays visible during the slide-out. HideTrashAnimListener sets it to GONE only
		// when the animation ends, and showing_trash is not touched here.
		if (dock == false) {
			final View view = findViewById(R.id.lyt_trash_img_root);
			if (view != null) {
				final Animation anim = AnimationUtils.loadAnimation(context, R.anim.dock_out_down);
				anim.setAnimationListener(new HideTrashAnimListener(view));
				view.startAnimation(anim);
			}
		}
	}

	/* 実装 */

	/*
	 * (非Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle saved_state) {
		super.onCreate(saved_state);
		// The layout must be set before any findViewById. The indicator is looked up before
		// resetHomeTheme because that method sets the indicator's theme image.
		setContentView(R.layout.act_home);
		Log.i(TAG, "onCreate");

		// 検索のフィールドのビューを作成する
		final EditText search_edit = (EditText) findViewById(R.id.act_home_edit_search_box);
		if (search_edit != null) {
			search_edit.setOnFocusChangeListener(new EditTextFocusChangeListener());
		}

		// 検索ボタン
		final Button search_button = (Button) findViewById(R.id.act_home_btn_search_button);
		if (search_button != null) {
			search_button.setOnClickListener(new SearchButtonClickListener(this));
		}

		indicator = (ImageView) findViewById(R.id.act_home_img_indicator);
		resetHomeTheme();
	}

	/*
	 * (非Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");

		// ホーム画面の構成をリセットする
		resetHomeScreen();

		// Admobを表示
		final Context context = getApplicationContext();
		final View admob_base = findViewById(R.id.act_home_frm_admob_base);
		final String theme_pkg_name = ThemeManager.getInstance().getPackageName(context);
		// The banner and its frame are shown only while the current theme's package is not
		// recorded as purchased. createAdmob runs on each such resume.
		if (!PurchasedCheck.isThemePurchased(context, theme_pkg_name)) {
			createAdmob();
			findViewById(R.id.adView).setVisibility(View.VISIBLE);
			if (admob_base != null) {
				admob_base.setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.adView).setVisibility(View.GONE);
			if (admob_base != null) {
				admob_base.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * (非Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	@SuppressLint("CommitPrefEdits")
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");

		// The home id of the current page is saved, not the raw pager index. resetHomeScreen maps
		// it back with getItemIndexFromHomeId, which still works when page order differs from ids.
		// commit() writes the value synchronously.
		final int current = pager.getCurrentItem();
		final int screen = adapter.getHomeIdFromCurrentItem(current);

		final Context context = getApplicationContext();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(HomeActivity.KEY_LAST_SCREEN, screen);
		editor.commit();
	}

	/*
	 * (非Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Managed dialogs are built once per id here and then reused. Each time one is shown,
		// onPrepareDialog refreshes its content.
		Dialog dialog;
		switch (id) {
		case R.id.act_home_dlg_add:
			dialog = createAddDialog();
			break;

		case R.id.act_home_dlg_appfolder:
			dialog = createAppFolderDialog();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/*
	 * (非Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		hideSoftKeyboard();
		switch (id) {
		case R.id.act_home_dlg_add:
			// The list is refilled in place, in the same add_item object that the dialog's adapter
			// and listener were built with. notifyDataSetChanged then shows the current entries,
			// including live wallpaper choosers installed since the dialog was created. The local
			// adapter variable shadows the pager adapter field.
			resetAddDialogItemList();
			final AlertDialog alert_dialog = (AlertDialog) dialog;
			final ListDialogAdapter adapter = (ListDialogAdapter) alert_dialog.getListView()
					.getAdapter();
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * 追加ダイアログを開きます。
	 */
	protected final void openAddDialog() {
		// Shows the managed dialog. The first call builds it through onCreateDialog, and every
		// call runs onPrepareDialog.
		showDialog(R.id.act_home_dlg_add);
	}

	/**
	 * カスタマイズ画面を表示します。
	 */
	protected void openCustomizeActivity() {
		// The stored new-information flag is set to false before the customize page opens.
		NewInfomation.getInstance().saveNewInfoFlag(getApplicationContext(), false);
		final Intent intent = new Intent(this, GetListPage.class);
		startActivity(intent);
	}

	/**
	 * アプリケーションの設定を表示させます。
	 */
	protected void openPreferences() {
		final Intent intent = new Intent(this, PreferencesActivity.class);
		startActivity(intent);
		// This activity finishes after opening preferences. Pager, adapter and cached preference
		// values go with it, and onCreate and onResume build them again from the new settings the
		// next time it starts.
		finish();
	}

	/**
	 * 壁紙閲覧画面を表示させます。
	 */
	protected void openWallpaperViewer() {
		// The pager is centered before the wallpaper viewer opens, so the view shows the middle
		// part of the wallpaper on return.
		moveCenterScreen(true);
		final Intent intent = new Intent(this, WallpaperViewerActivity.class);
		startActivity(intent);
	}

	/**
	 * ホーム画面上のアイテムを削除します。
	 * 
	 * @param item
	 *            {@code BaseItem}のインスタンス
	 * @param view
	 *            アイテムのベースとなっているビュー
	 * @return {@code true}……成功
	 */
	protected boolean removeHomeItem(final BaseItem item, final View view) {
		// Removal is delegated to the pager adapter, which owns the items of every page; its
		// result is returned as is.
		return adapter.removeHomeItem(item, view);
	}

	/**
	 * 現在のインデックスに合わせて画面インディケータの位置を補正します。
	 */
	protected void resetIndicator() {
		// The pager does not exist until the first resetHomeScreen call, so any earlier call does
		// nothing.
		if (pager == null) {
			return;
		}

		// 壁紙のオフセットとインディケータを現在の画面に合わせる
		float current = pager.getCurrentItem() % screens_num;
		// Maps the page index to a wallpaper offset in 0..1. With 5 screens, page 2 gives 2 / 4 =
		// 0.5, which is the middle. A single screen has nothing to scroll, so its offset is 0.
		float offset = screens_num > 1 ? current / (screens_num - 1) : 0f;

		// The wallpaper step is 1 / (screens - 1). With 5 screens the step is 0.25, and the five
		// pages fall on offsets 0, 0.25, 0.5, 0.75 and 1.
		final WallpaperManager wm = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
		wm.setWallpaperOffsets(pager.getApplicationWindowToken(), offset, 0.0F);
		wm.setWallpaperOffsetSteps(screens_num > 1 ? 1f / (screens_num - 1) : 0f, 0.0F);

		// The indicator is one screen-slot wide and shifted by its slot index. With an 800 px
		// pager and 4 screens it is 200 px wide, and page 2 gets a left margin of 400 px.
		int view_w = (int) (pager.getWidth() / (float) screens_num);
		int view_x = view_w * (int) current;

		final FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(view_w,
				FrameLayout.LayoutParams.FILL_PARENT);
		param.gravity = Gravity.TOP | Gravity.LEFT;
		param.leftMargin = view_x;
		indicator.setLayoutParams(param);
		// requestLayout is posted to the view's queue, so it runs after the current layout pass
		// rather than inside it.
		indicator.post(new Runnable() {
			@Override
			public void run() {
				indicator.requestLayout();
			}
		});

		final View base = findViewById(R.id.act_home_frm_indicator_base);
		// With one screen there is no position to show, so the indicator bar is hidden and keeps
		// its space.
		if (screens_num <= 1) {
			base.setVisibility(View.INVISIBLE);
		} else {
			base.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * アプリケーションのホーム画面のレイアウトを構成します。
	 */
	private void resetHomeTheme() {
		final Context context = getApplicationContext();
		final ThemeManager tm = ThemeManager.getInstance();

		final View search_root = findViewById(R.id.act_home_frm_search_root);
		if (search_root != null) {
			int l, r, t, b;
			// Each theme dimension is cut to an int. setPadding takes the order left, top, right,
			// bottom, which differs from the order the values are read in.
			l = (int) tm.getDimension(context, "search_padding_left");
			r = (int) tm.getDimension(context, "search_padding_right");
			t = (int) tm.getDimension(context, "search_padding_top");
			b = (int) tm.getDimension(context, "search_padding_bottom");
			search_root.setPadding(l, t, r, b);
		}

		// 検索バー背景画像
		final ImageView search_bg = (ImageView) findViewById(R.id.act_home_img_search_bg);
		if (search_bg != null) {
			final Drawable drawable = tm.getDrawable(context, "home_searchbar_bg");
			search_bg.setBackgroundDrawable(drawable);
		}

		// 検索フィールドのビューを作成する
		final EditText search_box = (EditText) findViewById(R.id.act_home_edit_search_box);
		if (search_box != null) {
			int text_color = tm.getColor(context, "home_search_text");
			// A theme color of 0 counts as "not set" and keeps the layout's color. A fully
			// transparent color can therefore not be applied this way.
			if (text_color != 0) {
				search_box.setTextColor(text_color);
			}

			int hint_color = tm.getColor(context, "home_search_hint");
			if (hint_color != 0) {
				search_box.setHintTextColor(hint_color);
			}

			final Drawable drawable = tm.getDrawable(context, "theme_home_search_box_bg");
			search_box.setBackgroundDrawable(drawable);
		}

		// 虫眼鏡(検索ボタン)ビューを作成する
		final View search_btn = findViewById(R.id.act_home_btn_search_button);
		if (search_btn != null) {
			final Drawable drawable = tm.getDrawable(context,
					"theme_home_search_button_bg");
			search_btn.setBackgroundDrawable(drawable);
		}

		// ゴミ箱
		final ImageView trash_view = (ImageView) findViewById(R.id.lyt_trash_img_root);
		if (trash_view != null) {
			// The trash uses the theme's dock images for its icon and background, so it matches
			// the dock it stands in for.
			trash_view.setImageDrawable(tm.getDrawable(context, "dock_del"));
			trash_view.setBackgroundDrawable(tm.getDrawable(context, "dock_bg"));
		}

		// インディケータ
		final View indicator_base = findViewById(R.id.act_home_frm_indicator_base);
		if (indicator_base != null) {
			final Drawable drawable = tm.getDrawable(context, "home_indicator_bg");
			indicator_base.setBackgroundDrawable(drawable);
		}
		if (indicator != null) {
			final Drawable drawable = tm.getDrawable(context, "home_indicator");
			indicator.setImageDrawable(drawable);
		}
	}

	/**
	 * アプリケーションのホーム画面を構成します。
	 */
	private void resetHomeScreen() {
		boolean need_reset = false;

		final View searchRoot = findViewById(R.id.act_home_frm_search_root);
		if (searchRoot != null) {
			// The search bar's visibility is applied on every call, before the early return, so it
			// changes even when the grid does not need a rebuild.
			final boolean showSearch = Utility.getPreferencesBoolean(this,
					R.string.pref_key_home_searchBox_disp, true);
			if (showSearch) {
				searchRoot.setVisibility(View.VISIBLE);
			} else {
				searchRoot.setVisibility(View.GONE);
			}
		}

		// Each grid value is stored as a string and parsed with parseInt, so a non-numeric stored
		// value throws NumberFormatException. A change in any of the four values marks the whole
		// pager for rebuild.
		final int screens_num = Integer.parseInt(Utility.getPreferencesString(this,
				R.string.pref_key_home_screens, R.string.pref_def_home_screens));
		if (this.screens_num != screens_num) {
			this.screens_num = screens_num;
			need_reset = true;
		}

		final int screen_cols = Integer.parseInt(Utility.getPreferencesString(this,
				R.string.pref_key_home_cols, R.string.pref_def_home_cols));
		if (this.screen_cols != screen_cols) {
			this.screen_cols = screen_cols;
			need_reset = true;
		}

		final int screen_rows = Integer.parseInt(Utility.getPreferencesString(this,
				R.string.pref_key_home_rows, R.string.pref_def_home_rows));
		if (this.screen_rows != screen_rows) {
			this.screen_rows = screen_rows;
			need_reset = true;
		}

		final String icon_size = Utility.getPreferencesString(this,
				R.string.pref_key_home_icon_size, R.string.pref_icon_size_m);
		if (icon_size.equals(this.icon_size) == false) {
			this.icon_size = icon_size;
			need_reset = true;
		}

		// 再描画が必要な場合は画面を再構成する
		if (need_reset == false) {
			return;
		}

		// A rebuild replaces the old pager view completely. Items are laid out again by a new
		// adapter for the new screen, column and row counts.
		pager = new HomePager(this);

		final FrameLayout home = (FrameLayout) findViewById(R.id.act_home_frm_home);
		if (home != null) {
			home.removeAllViews();
			home.addView(pager);
		}

		adapter = new HomePagerAdapter(this, screens_num, screen_cols, screen_rows);
		PagerAdapter pager_adapter = adapter;
		// Below three screens the adapter is set directly, and the pager stops at its first and
		// last pages.
		if (screens_num > 2) {
			// 3画面以上の場合のみループ処理を適用する
			pager_adapter = new LoopPagerAdapter(adapter);
		}
		pager.setAdapter(pager_adapter);

		// The two gesture listeners get this activity. The page-change listener moves the
		// indicator for the given screen count.
		pager.setBackGestureListener(new PagerBackGestureListener(this));

		pager.setForeGestureListener(new PagerForeGestureListener(this));
		pager.setOnPageChangeListener(new HomeChangeListener(pager, indicator, screens_num));

		// 全ページ生成する
		int length = adapter.getCount();
		// Every page is visited once without animation, so each one is created now. The count
		// comes from HomePagerAdapter itself, not from the loop wrapper.
		for (int i = 0; i < length; i++) {
			pager.setCurrentItem(i, false);
		}

		// 最後に開いていた画面を開く
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final int home_id = prefs.getInt(KEY_LAST_SCREEN, -1);
		// When no screen was saved, or the saved id no longer maps to a page index from 0 to
		// screens_num - 1 (for example after lowering the screen count), the middle page opens
		// instead.
		if (home_id == -1) {
			moveCenterScreen(false);
			return;
		}
		final int screen = adapter.getItemIndexFromHomeId(home_id);
		if (screen < 0 || screen >= screens_num) {
			moveCenterScreen(false);
			return;
		}

		pager.setCurrentItem(screen, false);

	}

	/**
	 * ビューの中央にある画面に移動します。
	 * 
	 * @param smooth
	 *            スムーズスクロールを行うかどうか
	 */
	private void moveCenterScreen(boolean smooth) {
		// ホーム画面の中央にあるスクリーンに移動する
		int center = (adapter.getCount() - 1) / 2;

		pager.setCurrentItem(center, smooth);
	}

	/**
	 * ソフトキーボードを非表示にします。
	 */
	private void hideSoftKeyboard() {
		final InputMethodManager input_method_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token identifies this window, so the keyboard closes whichever
		// of its views has focus. The flag 0 sets no extra hide condition.
		final IBinder binder = getWindow().getDecorView().getWindowToken();
		input_method_manager.hideSoftInputFromWindow(binder, 0);
	}

	/**
	 * アプリフォルダを作成します。
	 * 
	 * @param label
	 *            アプリフォルダのラベル
	 * @return {@code true}……成功
	 */
	private boolean addAppFolder(final String label) {
		boolean result = false;
		// A null or empty label does nothing and returns false. The folder is built only when this
		// activity runs inside a MainActivity parent.
		if (label != null && label.length() > 0) {
			final MainActivity parent = (MainActivity) getParent();
			if (parent == null) {
				return false;
			}
			final Context context = getApplicationContext();
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Folder ids start at 1 and are stored in preferences. The counter goes up only after
			// a successful placement, so a failed one reuses the id: with id 3 stored, a placed
			// folder gets 3 and the next one gets 4.
			final int id = prefs.getInt(KEY_APPFOLDER_ID, 1);

			final AppFolderItem item = new AppFolderItem(parent);
			item.setFolderId(id);
			item.setLabel(label);
			// The folder goes through the same drop path as a dragged item, at the position
			// returned by getX() and getY().
			result = onGetItem(item, getX(), getY());
			if (result) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(KEY_APPFOLDER_ID, id + 1);
				editor.commit();
			}
		}
		return result;
	}

	/**
	 * アプリフォルダ作成ダイアログを作成します。
	 * 
	 * @return アプリフォルダ作成ダイアログのインスタンス
	 */
	private Dialog createAppFolderDialog() {
		final Context context = getApplicationContext();
		// The dialog is built once and keeps this EditText, so every listener clears its text
		// after use; otherwise the next opening would show the old label.
		final EditText edit_text = new EditText(context);

		edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
		// Both buttons share one click listener, which reacts only to the positive button. Cancel
		// only clears the text.
		edit_text.setOnKeyListener(new AppFolderDialogKeyListener(this));

		final DialogInterface.OnClickListener click_listener = new AppFolderDialogClickListener(
				this, edit_text);

		final Dialog dialog = new AlertDialog.Builder(this).setCancelable(true)
				.setIcon(R.drawable.context_folder).setTitle(R.string.act_home_dlg_add_appfolder)
				.setView(edit_text).setOnCancelListener(new AppFolderDialogCancelListener(edit_text))
				.setPositiveButton(R.string.act_home_dlg_appfolder_decide, click_listener)
				.setNegativeButton(R.string.act_home_dlg_appfolder_cancel, click_listener).create();

		// The focus listener needs the finished dialog to reach its window, so it is attached
		// after create().
		edit_text.setOnFocusChangeListener(new AppFolderDialogFocusChangeListener(dialog));

		return dialog;
	}

	/**
	 * 追加ダイアログを作成します。
	 * 
	 * @return 追加ダイアログのインスタンス
	 */
	private Dialog createAddDialog() {
		resetAddDialogItemList();
		// The adapter and the listener keep this add_item list object. resetAddDialogItemList
		// later refills that same list and never replaces it.
		final ListDialogAdapter adapter = new ListDialogAdapter(getApplicationContext(), Color.BLACK, add_item);
		final DialogInterface.OnClickListener listener = new ListDialogListener(add_item);
		final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true)
				.setTitle(R.string.act_home_dlg_add).setAdapter(adapter, listener).create();
		return dialog;
	}

	/**
	 * 追加ダイアログの項目リストを再構築します。
	 */
	private void resetAddDialogItemList() {
		if (add_item == null) {
			add_item = new ArrayList<ListDialogItem>();
		}
		// The list is cleared and rebuilt in this order: four fixed entries, then one entry per
		// live wallpaper chooser, then the viewer, then an optional live wallpaper settings entry.
		add_item.clear();

		final PackageManager pm = getPackageManager();

		// ショートカット追加
		add_item.add(new ListDialogItem(getString(R.string.act_home_dlg_add_shortcut), getResources().getDrawable(
				R.drawable.context_shortcut), new ShortcutAction(this)));
		// アプリウィジェット追加
		add_item.add(new ListDialogItem(getString(R.string.act_home_dlg_add_appwidget), getResources().getDrawable(
				R.drawable.context_widget), new AppWidgetAction(this)));
		// アプリフォルダ追加
		add_item.add(new ListDialogItem(getString(R.string.act_home_dlg_add_appfolder), getResources().getDrawable(
				R.drawable.context_folder), new AppFolderAction(this)));
		// 壁紙追加
		add_item.add(new ListDialogItem(getString(R.string.act_home_dlg_add_wallpaper), getResources().getDrawable(
				R.drawable.context_wall), new WallpaperAction(this)));

		// ライブ壁紙の選択画面一覧
		final Intent lw_chooser = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");

		// Every activity that handles the live wallpaper chooser action gets its own entry
		// labelled with its name. Results without activityInfo are skipped. Each entry launches
		// its own explicit intent in a new task.
		final List<ResolveInfo> info_list = pm.queryIntentActivities(lw_chooser, 0);
		if (info_list != null) {
			Iterator<ResolveInfo> iterator = info_list.iterator();
			while (iterator.hasNext()) {
				ResolveInfo info = iterator.next();
				if (info.activityInfo != null) {
					final Intent intent = new Intent();
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					add_item.add(new ListDialogItem(info.loadLabel(pm), getResources().getDrawable(R.drawable.context_livewall),
							new WallpaperSelectableActivity.WallpaperPickerDialogAction(this, intent)));
				}
			}
		}
		// ビュー
		add_item.add(new ListDialogItem(getString(R.string.act_home_dlg_add_viewer),
				getResources().getDrawable(R.drawable.context_viewmode), new ViewerAction(this)));
		// ライブ壁紙の設定(設定項目があれば)

		final ListDialogItem lw_item = getLiveWallpaperSettingItem(pm);
		// getLiveWallpaperSettingItem returns null when no settings entry is available, and the
		// list then ends with the viewer.
		if (lw_item != null) {
			add_item.add(lw_item);
		}
	}

	/*
	 * AdmobBanner表示作成
	 */
	private void createAdmob() {
		final Context context = getApplicationContext();
		final FrameLayout layout = (FrameLayout) findViewById(R.id.act_home_frm_admob_base);
		// 広告バナー表示
		final ImageView banner = new ImageView(context);
		banner.setImageResource(R.drawable.banner);
		// Padding and size are given in density units and converted to pixels: 8 for padding, and
		// 180 by 90 for the banner.
		int padding = Utility.getPixelFromDensity(context, 8);
		banner.setPadding(padding, padding, padding, padding);
		// バナーの削除ボタンをLayoutから取得する
		final ImageView imageView = (ImageView) findViewById(R.id.admob_delete);
		// バナーの表示幅・表示高さを設定する
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				Utility.getPixelFromDensity(context, 180), Utility.getPixelFromDensity(context, 90));
		banner.setLayoutParams(params);
		// The banner is added to the frame that onResume shows, and tapping it opens the same
		// dialog as the delete button.
		layout.addView(banner);
		banner.setClickable(true);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAdmobDeleteDialog();
			}
		});
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAdmobDeleteDialog();
			}
		});
		// 削除ボタンを最前にする
		imageView.bringToFront();
	}

	/*
	 * AdmobBannerの削除確認ダイアログを呼び出す
	 */
	private void showAdmobDeleteDialog() {
		AlertDialog.Builder adBulder = new AlertDialog.Builder(this);
		// The dialog title and the purchase item key are strings from the current theme.
		final String title = ThemeManager.getInstance().getString(getApplicationContext(), "theme_label");
		final String themeItemKey = ThemeManager.getInstance().getString(getApplicationContext(),
				"theme_item_key");
		adBulder.setTitle(title);
		adBulder.setMessage(getString(R.string.admob_dialog_message));
		// 購入する
		adBulder.setPositiveButton(R.string.admob_dialog_pay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button starts a purchase with the theme's item key, and the neutral
				// button opens the monthly amount screen.
				billingInAppTheme(themeItemKey);
			}
		});
		// 月額にする
		adBulder.setNeutralButton(R.string.admob_dialog_monthly, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showMonthlyDialog();
			}
		});
		// キャンセル
		adBulder.setNegativeButton(R.string.admob_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		adBulder.show();
	}

	/*
	 * AdmobBannerの月額ダイアログ表示
	 */
	private void showMonthlyDialog() {
		Intent intent = new Intent(this, MonthlyAmountDialogActivity.class);
		startActivity(intent);
	}

	/*
	 * Uistoreのテーマ詳細ページを表示する
	 */
	@SuppressWarnings("unused")
	private void showUistore() {
		Uri uriUistore = Uri.parse(getString(R.string.pref_url_UIStore_details));
		Intent intent = new Intent(Intent.ACTION_VIEW, uriUistore);
		startActivity(intent);
	}

	/*
	 * 課金サービスを呼び出す
	 */
	private void billingInAppTheme(String themeItemKey) {
		// Starts the purchase activity by its explicit class name inside this app's package. The
		// extras carry the item key, this package's name and the call type "inapp".
		Intent it1 = new Intent();
		it1.setAction(Intent.ACTION_MAIN);
		it1.putExtra("item_key", themeItemKey);
		it1.putExtra("package_name", getPackageName());
		it1.putExtra("call_type", "inapp");
		it1.setClassName(getPackageName(), "jp.co.teltetia.billing.Billing");
		startActivity(it1);
	}

	/** ショートカットアクション */
	private static class ShortcutAction implements Action {
		@Override
		public void execute() {
			activity.openShortcutPickerDialog();
		}

		private final HomeActivity activity;

		private ShortcutAction(final HomeActivity activity) {
			this.activity = activity;
		}
	}

	/** アプリウィジェットアクション */
	private static class AppWidgetAction implements Action {
		@Override
		public void execute() {
			activity.openAppWidgetPickerDialog();
		}

		private final HomeActivity activity;

		private AppWidgetAction(final HomeActivity activity) {
			this.activity = activity;
		}
	}

	/** アプリフォルダアクション */
	private static class AppFolderAction implements Action {
		@Override
		public void execute() {
			activity.showDialog(R.id.act_home_dlg_appfolder);
		}

		private final HomeActivity activity;

		private AppFolderAction(final HomeActivity activity) {
			this.activity = activity;
		}
	}

	/** 壁紙アクション */
	private static class WallpaperAction implements Action {
		@Override
		public void execute() {
			activity.showDialog(R.id.act_home_dlg_wallpaper);
		}

		private final HomeActivity activity;

		private WallpaperAction(final HomeActivity activity) {
			this.activity = activity;
		}
	}

	/** ビューアクション */
	private static class ViewerAction implements Action {
		@Override
		public void execute() {
			activity.openWallpaperViewer();
		}

		private final HomeActivity activity;

		private ViewerAction(final HomeActivity activity) {
			this.activity = activity;
		}
	}

	/** 検索ボタンのクリックリスナ */
	private static class SearchButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			// The query stays null when the search box is missing; otherwise the text is read at
			// click time. The web search starts in a new task.
			String query = null;

			// 検索フィールドの入力を取得する
			final EditText search_box = (EditText) activity.findViewById(R.id.act_home_edit_search_box);

			if (search_box != null) {
				final Editable edit = search_box.getText();
				query = edit.toString();
			}

			// Web検索を開始する
			final Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(SearchManager.QUERY, query);
			activity.startActivity(intent);
		}

		private final HomeActivity activity;

		private SearchButtonClickListener(final HomeActivity activity) {
			this.activity = activity;
		}
	}

	/** ゴミ箱アニメーションリスナー */
	private static class ShowTrashAnimListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the flag lets proceedItemDragging handle drag moves again. The finished
			// animation is then detached from the view.
			activity.showing_trash = false;
			view.setAnimation(null);
		}

		private final HomeActivity activity;

		private final View view;

		private ShowTrashAnimListener(final HomeActivity activity, final View view) {
			this.activity = activity;
			this.view = view;
		}
	}

	/** ゴミ箱消去アニメーションリスナー */
	private static class HideTrashAnimListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The view is hidden only after the slide-out has played.
			view.setAnimation(null);
			view.setVisibility(View.GONE);
		}

		private final View view;

		private HideTrashAnimListener(final View view) {
			this.view = view;
		}
	}

	/** アプリフォルダダイアログのキーリスナ */
	private static class AppFolderDialogKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
			boolean result = false;
			// Enter is consumed on key down and on key up, so no line break reaches the field. The
			// folder is created only on key up, which gives one folder per press, and the dialog
			// then closes.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				result = true;
				if (event.getAction() == KeyEvent.ACTION_UP) {
					final EditText edit_text = (EditText) v;
					final String label = edit_text.getText().toString();
					activity.addAppFolder(label);
					edit_text.setText("");
					activity.dismissDialog(R.id.act_home_dlg_appfolder);
				}
			}
			return result;
		}

		private final HomeActivity activity;

		private AppFolderDialogKeyListener(final HomeActivity activity) {
			this.activity = activity;
		}
	}

	/** アプリフォルダダイアログのクリックリスナ */
	private static class AppFolderDialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Only the positive button creates a folder. The text is cleared after either
				// button, so the field starts empty the next time.
				final String label = edit_text.getText().toString();
				activity.addAppFolder(label);
				break;

			default:
				break;
			}
			edit_text.setText("");
		}

		private final HomeActivity activity;
		private final EditText edit_text;

		private AppFolderDialogClickListener(final HomeActivity activity, final EditText edit_text) {
			this.activity = activity;
			this.edit_text = edit_text;
		}
	}

	/** アプリフォルダダイアログのキャンセルリスナ */
	private static class AppFolderDialogCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(final DialogInterface dialog) {
			// Cancelling, for example with back, clears the label as well, so the field starts
			// empty when the dialog is reused.
			edit_text.setText("");
		}

		private final EditText edit_text;

		private AppFolderDialogCancelListener(final EditText edit_text) {
			this.edit_text = edit_text;
		}
	}

	/** アプリフォルダダイアログのフォーカスリスナ */
	private static class AppFolderDialogFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(final View v, final boolean hasFocus) {
			// While the label field has focus, the dialog window asks for the soft keyboard to
			// stay visible. Without this, the keyboard might not open by itself in the dialog.
			if (hasFocus) {
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}

		private final Dialog dialog;

		private AppFolderDialogFocusChangeListener(final Dialog dialog) {
			this.dialog = dialog;
		}
	}

}

/*
 * Shows the launcher's app drawer inside the hosting MainActivity, with a horizontally scrolling
 * row of tabs above a DrawerViewManager that draws the app list. The tab row is rebuilt from
 * shared preferences and DrawerDb, and each tab carries a click listener. That listener fetches an
 * app list from the parent's AppManager or from DrawerDb, passes it to the view manager, and
 * stores the tab id as the last opened tab. Programmatic tab switching reuses those same listeners
 * by calling onClick directly. The view manager must exist before any tab is opened. A small
 * editor panel creates new user drawers, and a context menu hides or deletes tabs.
 */
package uistore.fieldsystem.final_launcher.drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import uistore.fieldsystem.final_launcher.BaseActivity;
import uistore.fieldsystem.final_launcher.EditTextFocusChangeListener;
import uistore.fieldsystem.final_launcher.MainActivity;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.apps.App;
import uistore.fieldsystem.final_launcher.apps.AppManager;
import uistore.fieldsystem.final_launcher.drawer.db.DrawerDb;
import uistore.fieldsystem.final_launcher.drawer.db.UserDrawerDto;

/**
 * アプリドロワーを表示するアクティビティ
 */
public class DrawerActivity extends BaseActivity {
	/** 全てのアプリの定数 */
	public static final int TAB_ID_ALLAPPS = -1;

	/** 履歴系の定数 */
	public static final int TAB_ID_HISTORY = -2;

	/** 稼働中系の定数 */
	public static final int TAB_ID_RUNNING = -3;

	/** 最後に開いたタブのIDを保存するキー */
	protected static final String KEY_LAST_TAB = "__pref_key_last_opened_tab";

	/** 履歴系タブ表示設定のキー */
	public static final String KEY_VISIBILITY_HISTORY = "__pref_key_visibility_history";

	/** 稼働中系タブ表示設定のキー */
	public static final String KEY_VISIBILITY_RUNNING = "__pref_key_visibility_running";

	/** 描画や操作を管理するクラス */
	private DrawerViewManager view_manager = null;

	/** エディタが開いているか判別用 */
	private boolean is_editor_opened = false;

	/** コンテキストメニューを開いたタブのID */
	private int context_drawer_tab = 0;

	/**
	 * Does nothing unless the activity is hosted by a MainActivity parent. It closes the editor
	 * and turns manager mode off in both the drawer and its parent before asking the view manager
	 * to close the drawer, so the next opening starts in normal mode.
	 */
	@Override
	public void onHomePressed() {
		MainActivity parent = (MainActivity) this.getParent();
		if (parent != null) {
			this.closeTabEditor();
			this.setDrawerManagerMode(false);
			parent.setDrawerManagerMode(false);
			this.prepareClosingDrawer();
		}
	}

	/**
	 * Undoes one layer per press, in order of priority: an open editor closes first, then manager
	 * mode is left, and only when neither is active does the drawer begin to close.
	 */
	@Override
	public void onBackPressed() {
		MainActivity parent = (MainActivity) this.getParent();
		if (parent != null) {
			if (this.is_editor_opened) {
				this.closeTabEditor();
			} else if (parent.getDrawerManagerMode()) {
				this.setDrawerManagerMode(false);
				parent.setDrawerManagerMode(false);
			} else {
				this.prepareClosingDrawer();
			}
		}
	}

	// ///////////////////////////////////
	// コンテキストメニュー
	// ///////////////////////////////////
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menu_info) {
		// Context menus are registered only for the history, running and user drawer tabs, so the
		// view here is always a DrawerTab. Its id is stored in a field because
		// onContextItemSelected receives only the menu item. Built-in tabs have negative ids, so
		// only user drawers (id > 0) get the remove entry.
		DrawerTab tab = (DrawerTab) view;
		if (tab != null) {
			this.context_drawer_tab = tab.getTabId();
			menu.setHeaderTitle(tab.getText());
			menu.add(R.string.act_drawer_tab_ctx_hide);
			if (this.context_drawer_tab > 0) {
				menu.add(R.string.act_drawer_tab_ctx_remove);
			}
		}
		super.onCreateContextMenu(menu, view, menu_info);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu items are added without item ids, so the chosen action is found by comparing the
		// item title with the same string resources used to build the menu.
		boolean selected = false;
		Context context = this.getApplicationContext();
		DrawerDb dd = DrawerDb.getInstance();
		CharSequence hide = this.getText(R.string.act_drawer_tab_ctx_hide);
		CharSequence remove = this.getText(R.string.act_drawer_tab_ctx_remove);

		CharSequence title = item.getTitle();
		// Positive ids are user drawers, whose visibility and existence live in DrawerDb. The
		// negative built-in tabs are hidden through shared preference flags instead, which
		// resetDrawerTabs reads back.
		if (this.context_drawer_tab > 0) {
			if (title.equals(hide)) {
				dd.setDrawerVisibility(context, this.context_drawer_tab, UserDrawerDto.INVISIBLE);
				// Resetting to 0 marks that no context tab is pending. The rebuilt tab row may no
				// longer contain the acted-on tab, so the all-apps tab is opened to keep the
				// displayed list consistent.
				this.context_drawer_tab = 0;
				this.resetDrawerTabs();
				this.openTab(TAB_ID_ALLAPPS);
				selected = true;
			} else if (title.equals(remove)) {
				dd.deleteDrawer(context, this.context_drawer_tab);
				this.context_drawer_tab = 0;
				this.resetDrawerTabs();
				this.openTab(TAB_ID_ALLAPPS);
				selected = true;
			}
		} else {
			if (this.context_drawer_tab == TAB_ID_HISTORY) {
				if (title.equals(hide)) {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(context).edit();
					editor.putInt(KEY_VISIBILITY_HISTORY, UserDrawerDto.INVISIBLE);
					editor.commit();
					this.context_drawer_tab = 0;
					this.resetDrawerTabs();
					this.openTab(TAB_ID_ALLAPPS);
					selected = true;
				}
			} else if (this.context_drawer_tab == TAB_ID_RUNNING) {
				if (title.equals(hide)) {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(context).edit();
					editor.putInt(KEY_VISIBILITY_RUNNING, UserDrawerDto.INVISIBLE);
					editor.commit();
					this.context_drawer_tab = 0;
					this.resetDrawerTabs();
					this.openTab(TAB_ID_ALLAPPS);
					selected = true;
				}
			}
		}

		if (!selected) {
			selected = super.onContextItemSelected(item);
		}
		return selected;
	}

	/**
	 * Delegates to the view manager. It requires view_manager to be set, which happens in onCreate
	 * through resetDrawerActivity.
	 */
	public void prepareClosingDrawer() {
		this.view_manager.prepareClosingDrawer();
	}

	/**
	 * 最後に開いたタブを開く
	 */
	public void openLastOpenedTab() {
		// Falls back through openTab to the all-apps tab if the stored id no longer matches any
		// tab, for example after that drawer was hidden or deleted.
		int id = this.getLastOpenedTabId();
		this.openTab(id);
	}

	/**
	 * ドロワーをマネージャーモードに変更する。
	 * 
	 * @param is_manager_mode
	 *            マネージャーモードか
	 */
	public void setDrawerManagerMode(boolean is_manager_mode) {
		this.view_manager.setDrawerManagerMode(is_manager_mode);
	}

	/**
	 * エディタが開いているかを返す。
	 * 
	 * @return 開いているかどうか
	 */
	public boolean isEditorOpened() {
		return this.is_editor_opened;
	}

	/**
	 * 次のタブを開く
	 */
	public void openNextTab() {
		// Finds the tab whose id matches the stored last tab and activates the one after it,
		// wrapping around. With 4 tabs and the match at index 3, (4 + 3 + 1) % 4 = 0 returns to
		// the first tab. If no tab matches the stored id, nothing happens.
		int id = this.getLastOpenedTabId();
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.act_drawer_lnr_tabs);
		if (layout != null) {
			int length = layout.getChildCount();
			for (int index = 0; index < length; index++) {
				DrawerTab tab = (DrawerTab) layout.getChildAt(index);
				if (tab != null && tab.getTabId() == id) {
					int next_index = (length + index + 1) % length;
					DrawerTab next_tab = (DrawerTab) layout
							.getChildAt(next_index);
					// Switching runs through the tab's own listener, so the list, the stored last
					// id and the selected state update exactly as on a real tap.
					View.OnClickListener listener = next_tab.getOnClickListener();
					if (listener != null) {
						listener.onClick(next_tab);
					}
					this.scrollToTab(next_tab, true);
					break;
				}
			}
		}
	}

	/**
	 * 前のタブを開く
	 */
	public void openPreviousTab() {
		int id = this.getLastOpenedTabId();
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.act_drawer_lnr_tabs);
		if (layout != null) {
			int length = layout.getChildCount();
			for (int index = 0; index < length; index++) {
				DrawerTab tab = (DrawerTab) layout.getChildAt(index);
				if (tab != null && tab.getTabId() == id) {
					// Adding length before subtracting keeps the operand non-negative, so the wrap
					// works. With 4 tabs and the match at index 0, (4 + 0 - 1) % 4 = 3 selects the
					// last tab instead of a negative index.
					int next_index = (length + index - 1) % length;
					DrawerTab next_tab = (DrawerTab) layout
							.getChildAt(next_index);
					View.OnClickListener listener = next_tab.getOnClickListener();
					if (listener != null) {
						listener.onClick(next_tab);
					}
					this.scrollToTab(next_tab, true);
					break;
				}
			}
		}
	}

	/**
	 * ユーザドロワー追加エディタを開く
	 */
	public void openTabEditor() {
		// Shows the editor with an empty name field, focused, with the soft keyboard forced open,
		// and hides the add button that opened it.
		View view = this.findViewById(R.id.lyt_drawer_editor_lnr_root);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			EditText name_view = (EditText) this
					.findViewById(R.id.lyt_drawer_editor_edit_name);
			if (name_view != null) {
				name_view.setText("");
				name_view.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(name_view, InputMethodManager.SHOW_FORCED);
				this.findViewById(R.id.act_drawer_btn_add).setVisibility(
						View.INVISIBLE);
				// The dock is hidden only on the closed-to-open transition, so repeated calls do
				// not hide it again. closeTabEditor restores it symmetrically.
				if (!this.is_editor_opened) {
					MainActivity parent = (MainActivity) this.getParent();
					if (parent != null) {
						parent.hideVerticalDock();
					}
				}
				this.is_editor_opened = true;
			}
		}
	}

	/**
	 * ユーザドロワー追加エディタを閉じる
	 */
	public void closeTabEditor() {
		// Hides the keyboard and the editor and brings the add button back. The parent's dock is
		// shown only if the editor had actually been open, which lets resetDrawerActivity call
		// this at startup without touching the dock.
		View view = this.findViewById(R.id.lyt_drawer_editor_lnr_root);
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.setVisibility(View.GONE);
			this.findViewById(R.id.act_drawer_btn_add).setVisibility(
					View.VISIBLE);
			if (this.is_editor_opened) {
				MainActivity parent = (MainActivity) this.getParent();
				if (parent != null) {
					parent.showVerticalDock();
				}
			}
			this.is_editor_opened = false;
		}
	}

	// ///////////////////////////////////
	// Activityオーバーライド
	// ///////////////////////////////////
	@Override
	protected void onCreate(Bundle saved_state) {
		// The layout must be set before resetDrawerActivity, because every reset step looks up
		// views by id.
		super.onCreate(saved_state);
		this.setContentView(R.layout.act_drawer);
		this.resetDrawerActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.view_manager != null) {
			this.view_manager.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.view_manager != null) {
			this.view_manager.onResume();
		}
		// Tabs are rebuilt before the last tab is reopened, because openTab searches the freshly
		// built row. Preferences or drawers changed elsewhere are therefore picked up on each
		// resume. Manager mode is then taken from the parent so both stay in agreement.
		this.resetDrawerTabs();
		this.resetTabEditor();
		this.openLastOpenedTab();
		MainActivity parent = (MainActivity) this.getParent();
		this.setDrawerManagerMode(parent.getDrawerManagerMode());
	}

	/**
	 * アプリがドラッグさせらているときの処理
	 * 
	 * @param app
	 *            アプリの情報
	 * @param x
	 *            ドラッグ中のX座標
	 * @param y
	 *            ドラッグ中のY座標
	 */
	protected void onDraggingApp(App app, int x, int y) {
		// Highlights only the user drawer tabs (id > 0) under the drag point and clears the
		// highlight on the others. Built-in tabs are left untouched because apps cannot be dropped
		// into them.
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.act_drawer_lnr_tabs);
		if (layout != null) {
			int length = layout.getChildCount();
			for (int index = 0; index < length; index++) {
				DrawerTab tab = (DrawerTab) layout.getChildAt(index);
				if (tab != null && tab.getTabId() > 0) {
					if (Utility.checkPositionInView(tab, x, y)) {
						tab.setSelected(true);
					} else {
						tab.setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * アプリがドロップされたときの処理
	 * 
	 * @param app
	 *            アプリの情報
	 * @param x
	 *            ドロップされたX座標
	 * @param y
	 *            ドロップされたY座標
	 */
	protected void onDroppedApp(App app, int x, int y) {
		// The app is added to the first user drawer tab under the drop point. The currently open
		// tab is excluded so an app is not re-added to the drawer it is being dragged from. A drop
		// outside every tab inserts nothing.
		int last = this.getLastOpenedTabId();
		DrawerDb dd = DrawerDb.getInstance();
		Context context = this.getApplicationContext();
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.act_drawer_lnr_tabs);
		if (layout != null) {
			int length = layout.getChildCount();
			for (int index = 0; index < length; index++) {
				DrawerTab tab = (DrawerTab) layout.getChildAt(index);
				if (tab != null && tab.getTabId() != last && tab.getTabId() > 0) {
					if (Utility.checkPositionInView(tab, x, y)) {
						dd.insertApp(context, tab.getTabId(), app);
						break;
					}
				}
			}
			// Dragging may have cleared the open tab's selected state, so it is selected again to
			// restore the highlight that marks the current tab.
			for (int index = 0; index < length; index++) {
				DrawerTab tab = (DrawerTab) layout.getChildAt(index);
				if (tab != null && tab.getTabId() == last) {
					tab.setSelected(true);
					break;
				}
			}
		}
	}

	/**
	 * 指定されたタブまで移動する
	 * 
	 * @param tab
	 *            移動先のタブ
	 * @param is_smooth
	 *            スムーズにスクロールするか
	 */
	protected void scrollToTab(DrawerTab tab, boolean is_smooth) {
		// Scrolls so the tab's left edge sits at the start of the scroll view. Next/previous
		// navigation scrolls smoothly, and openTab jumps instantly.
		if (tab != null) {
			HorizontalScrollView scroll_view = (HorizontalScrollView) this
					.findViewById(R.id.act_drawer_scr_tabs_base);
			if (scroll_view != null) {
				if (!is_smooth) {
					scroll_view.scrollTo(tab.getLeft(), 0);
				} else {
					scroll_view.smoothScrollTo(tab.getLeft(), 0);
				}
			}
		}
	}

	// ///////////////////////////////////
	// 描画関連
	// ///////////////////////////////////
	/**
	 * アクティビティを初期化する
	 */
	private void resetDrawerActivity() {
		// The order matters: the view manager must be created before the tabs, because tab
		// listeners call view_manager.setDrawerApps. The editor is styled before being forced
		// closed.
		this.setDrawerBackground();
		this.resetDrawerViewManager();
		this.resetDrawerTabs();
		this.resetTabEditor();
		this.closeTabEditor();
	}

	/**
	 * ドロワーの背景を描画し直す
	 */
	private void setDrawerBackground() {
		Context context = this.getApplicationContext();
		ThemeManager tm = ThemeManager.getInstance();
		// The theme option shows a themed image. Every other option uses the theme's drawer_bg
		// color with its alpha replaced: fill is opaque, half is 0x7F, and anything else is fully
		// transparent. For example, 0x80123456 becomes 0x00123456, and with half it becomes
		// 0x7F123456.
		String value = Utility.getPreferencesString(context,
				R.string.pref_key_theme_drawer_bg,
				R.string.pref_drawer_bg_theme);
		if (context.getString(R.string.pref_drawer_bg_theme).equals(value)) {
			Drawable drawable = tm.getDrawable(context, "drawer_bg");
			ImageView bg_view = (ImageView) this
					.findViewById(R.id.act_drawer_img_bg);
			if (bg_view != null) {
				bg_view.setImageDrawable(drawable);
			}
		} else {
			int color = tm.getColor(context, "drawer_bg")
					& 0x00FFFFFF;
			if (context.getString(R.string.pref_drawer_bg_fill).equals(value)) {
				color |= 0xFF000000;
			} else if (context.getString(R.string.pref_drawer_bg_half).equals(
					value)) {
				color |= 0x7F000000;
			} else {
				color |= 0x00000000;
			}
			ImageView bg_view = (ImageView) this
					.findViewById(R.id.act_drawer_img_bg);
			if (bg_view != null) {
				bg_view.setBackgroundColor(color);
			}
		}
	}

	/**
	 * アプリ一覧の描画マネージャーをリセットする
	 */
	private void resetDrawerViewManager() {
		FrameLayout drawer = (FrameLayout) this
				.findViewById(R.id.act_drawer_frm_drawer);
		// A new manager replaces any previous one, and it always uses the grid view type.
		this.view_manager = new DrawerViewManager(DrawerViewManager.TYPE_GRID_DRAWER_VIEW, this, drawer);
	}

	/**
	 * タブの描画をリセットする
	 */
	private void resetDrawerTabs() {
		Context context = this.getApplicationContext();
		ThemeManager tm = ThemeManager.getInstance();
		DrawerDb dd = DrawerDb.getInstance();
		MainActivity parent = (MainActivity) this.getParent();
		if (parent != null) {
			AppManager app_manager = parent.getAppManager();
			if (app_manager != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				int vis_history = prefs.getInt(
						KEY_VISIBILITY_HISTORY, UserDrawerDto.VISIBLE);
				int vis_running = prefs.getInt(
						KEY_VISIBILITY_RUNNING, UserDrawerDto.VISIBLE);
				List<UserDrawerDto> drawers = dd.findVisibleDrawers(context);
				int disp_w = this.getWindowManager().getDefaultDisplay()
						.getWidth();
				// At most four tabs share the screen width, and any more overflow into the
				// horizontal scroll view. For example, on a 480-pixel display with disp_count
				// capped at 4, each tab is 480 / 4 = 120 pixels wide.
				int disp_count = 1 + vis_history + vis_running + drawers.size();
				if (disp_count > 4) {
					disp_count = 4;
				}
				int tab_w = disp_w / disp_count;

				View base = this.findViewById(R.id.act_drawer_scr_tabs_base);
				if (base != null) {
					base.setBackgroundDrawable(tm.getDrawable(context, "tab_bg"));
				}
				LinearLayout layout = (LinearLayout) this
						.findViewById(R.id.act_drawer_lnr_tabs);
				// Clearing first lets this method run repeatedly (on resume and after hide, delete
				// or insert) without duplicating tabs. Tabs are added in a fixed order: all apps,
				// history, running, then user drawers in the order DrawerDb returns them.
				layout.removeAllViews();
				DrawerTab tab = null;
				tab = this.createDrawerTab(TAB_ID_ALLAPPS, this
						.getText(R.string.act_drawer_tab_all),
						tm.getDrawable(context, "tab_all"),
						tm.getDrawable(context, "theme_drawer_tab_bg"));
				tab.setOnClickListener(new AllAppsTabClickListener(this));
				layout.addView(tab, tab_w, ViewGroup.LayoutParams.FILL_PARENT);

				if (vis_history == UserDrawerDto.VISIBLE) {
					tab = this.createDrawerTab(TAB_ID_HISTORY, this
							.getText(R.string.act_drawer_tab_recent), tm
							.getDrawable(context, "tab_recent"),
							tm.getDrawable(context,	"theme_drawer_tab_bg"));
					tab.setOnClickListener(new HistoryTabClickListener(this));
					this.registerForContextMenu(tab);
					layout.addView(tab, tab_w,
							ViewGroup.LayoutParams.FILL_PARENT);
				}
				if (vis_running == UserDrawerDto.VISIBLE) {
					tab = this.createDrawerTab(TAB_ID_RUNNING, this
							.getText(R.string.act_drawer_tab_running), tm
							.getDrawable(context, "tab_running"), tm
							.getDrawable(context, "theme_drawer_tab_bg"));
					tab.setOnClickListener(new RunningProcessesTabClickListener(
							this));
					this.registerForContextMenu(tab);
					layout.addView(tab, tab_w,
							ViewGroup.LayoutParams.FILL_PARENT);
				}
				for (UserDrawerDto dto : drawers) {
					// A user drawer's icon number picks a themed drawable, so icon 3 looks up
					// "tab_user03". If the theme lacks it, "tab_user00" is used.
					Drawable drawable = tm.getDrawable(context, String
							.format("tab_user%02d", dto
									.getIcon()));
					if (drawable == null) {
						drawable = tm.getDrawable(context, "tab_user00");
					}
					tab = this.createDrawerTab(dto.getId(), dto.getName(),
							drawable, tm.getDrawable(
									context,
									"theme_drawer_tab_bg"));
					tab.setOnClickListener(new UserDrawerTabClickListener(this));
					this.registerForContextMenu(tab);
					layout.addView(tab, tab_w,
							ViewGroup.LayoutParams.FILL_PARENT);
				}
			}
		}
	}

	/**
	 * ユーザドロワー追加エディタの描画をリセットする
	 */
	private void resetTabEditor() {
		// Applies theme drawables and wires listeners for the editor panel and the add button. The
		// two adding buttons share one listener class, with a flag choosing open or close. Decide
		// and cancel share another, with a flag choosing whether to save.
		Context context = this.getApplicationContext();
		ThemeManager tm = ThemeManager.getInstance();
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.lyt_drawer_editor_lnr_root);
		if (layout != null) {
			Drawable drawable = tm.getDrawable(context, "tab_add_bg");
			layout.setBackgroundDrawable(drawable);
		}
		Button btn_opened = (Button) this
				.findViewById(R.id.lyt_drawer_editor_btn_add_opened);
		if (btn_opened != null) {
			Drawable drawable = tm.getDrawable(context,
					"theme_drawer_opened_button_bg");
			btn_opened.setBackgroundDrawable(drawable);
			btn_opened.setOnClickListener(new AddingButtonClickListener(this,
					false));
		}
		Button btn_adding = (Button) this.findViewById(R.id.act_drawer_btn_add);
		if (btn_adding != null) {
			Drawable drawable = tm.getDrawable(context,
					"theme_drawer_adding_button_bg");
			btn_adding.setBackgroundDrawable(drawable);
			btn_adding.setOnClickListener(new AddingButtonClickListener(this,
					true));
		}

		EditText edit_box = (EditText) this
				.findViewById(R.id.lyt_drawer_editor_edit_name);
		if (edit_box != null) {
			Drawable drawable = tm.getDrawable(context,
					"theme_drawer_editor_box_bg");
			edit_box.setBackgroundDrawable(drawable);
			edit_box.setOnKeyListener(new EditorKeyListener(this));
			edit_box.setOnFocusChangeListener(new EditTextFocusChangeListener());
		}
		Button btn_decide = (Button) this
				.findViewById(R.id.lyt_drawer_editor_img_decide);
		if (btn_decide != null) {
			Drawable bg = tm.getDrawable(context,
					"theme_drawer_editor_button_decide");
			btn_decide.setBackgroundDrawable(bg);
			btn_decide.setOnClickListener(new AddingLayoutClickListener(this,
					true));
		}
		Button btn_cancel = (Button) this
				.findViewById(R.id.lyt_drawer_editor_img_cancel);
		if (btn_cancel != null) {
			Drawable bg = tm.getDrawable(context,
					"theme_drawer_editor_button_cancel");
			btn_cancel.setBackgroundDrawable(bg);
			btn_cancel.setOnClickListener(new AddingLayoutClickListener(this,
					false));
		}
	}

	/**
	 * 指定した内容でタブを作成する。
	 * 
	 * @param id
	 *            ID
	 * @param text
	 *            表示文字
	 * @param icon
	 *            アイコン画像
	 * @param bg
	 *            背景画像
	 * @return タブ
	 */
	private DrawerTab createDrawerTab(int id, CharSequence text, Drawable icon,
			Drawable bg) {
		// Tabs are single-line and truncated with an ellipsis at the end, so long user drawer
		// names fit the fixed tab width.
		DrawerTab tab = new DrawerTab(this);
		tab.setTabId(id);
		tab.setSingleLine(true);
		tab.setHorizontallyScrolling(true);
		tab.setEllipsize(TextUtils.TruncateAt.END);
		tab.setText(text);
		tab.setTabIcon(icon);
		tab.setBackgroundDrawable(bg);
		tab.setSelected(false);
		return tab;
	}

	/**
	 * 指定したIDのタブを開く
	 * 
	 * @param id
	 *            ID
	 */
	private void openTab(int id) {
		// Opening a tab means invoking its click listener, which loads the list and stores the id,
		// then jumping the scroll view to it.
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.act_drawer_lnr_tabs);
		if (layout != null) {
			int length = layout.getChildCount();
			for (int index = 0; index < length; index++) {
				DrawerTab tab = (DrawerTab) layout.getChildAt(index);
				if (tab != null && tab.getTabId() == id) {
					View.OnClickListener listener = tab.getOnClickListener();
					if (listener != null) {
						listener.onClick(tab);
					}
					this.scrollToTab(tab, false);
					return;
				}
			}
		}
		// Reached only when no tab has the id. The saved scroll position is reset to 0 and the
		// all-apps tab is tried instead. The id check stops the recursion after one retry, even if
		// the all-apps tab is missing too.
		Context context = this.getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("__pref_key_last_scroll", 0);
		editor.commit();
		if (id != TAB_ID_ALLAPPS) {
			this.openTab(TAB_ID_ALLAPPS);
		}
	}

	/**
	 * 最後に開いたタブのIDを返す
	 * 
	 * @return ID
	 */
	private int getLastOpenedTabId() {
		// Returns the all-apps id when nothing has been stored yet.
		Context context = this.getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				KEY_LAST_TAB, TAB_ID_ALLAPPS);
	}

	/**
	 * 最後に開いたタブのIDを設定する
	 * 
	 * @param id
	 *            ID
	 */
	private boolean setLastOpenedTabId(int id) {
		// Called by every tab listener. It returns whether the commit succeeded, though the
		// callers here ignore the result.
		Context context = this.getApplicationContext();
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_LAST_TAB, id);
		return editor.commit();
	}

	/**
	 * タブ追加ボタンのリスナ
	 */
	private static class AddingButtonClickListener implements
			View.OnClickListener {
		/**
		 * タブを追加するためのものか閉じるためのものかを示す
		 */
		private final boolean for_open;

		private final DrawerActivity activity;

		/**
		 * The add button is created with for_open true and the editor's own button with false, so
		 * one class both opens and closes the editor.
		 */
		private AddingButtonClickListener(DrawerActivity activity,
				boolean for_open) {
			this.activity = activity;
			this.for_open = for_open;
		}

		public void onClick(View view) {
			if (this.for_open) {
				this.activity.openTabEditor();
			} else {
				this.activity.closeTabEditor();
			}
		}

	}

	/**
	 * タブ追加や否定ボタンのリスナ
	 */
	private static class AddingLayoutClickListener implements
			View.OnClickListener {
		/**
		 * 決定か否定かを示す
		 */
		private final boolean decided;

		private final DrawerActivity activity;

		/**
		 * Decide is created with decided true and cancel with false. Both clear the name field and
		 * close the editor, but only decide stores a new drawer.
		 */
		private AddingLayoutClickListener(DrawerActivity activity,
				boolean decided) {
			this.activity = activity;
			this.decided = decided;
		}

		public void onClick(View view) {
			EditText name_view = (EditText) this.activity
					.findViewById(R.id.lyt_drawer_editor_edit_name);
			if (name_view != null) {
				if (this.decided) {
					// The typed name is stored as a new user drawer. The tabs are rebuilt so the
					// new one appears, and the previously open tab is reopened, because rebuilding
					// leaves no tab selected.
					String name = name_view.getText().toString();
					DrawerDb dd = DrawerDb.getInstance();
					dd.insertDrawer(this.activity, name);
					this.activity.resetDrawerTabs();
					this.activity.openLastOpenedTab();
				}
				name_view.setText("");
				this.activity.closeTabEditor();
			}
		}

	}

	/**
	 * すべてのアプリタブのリスナ
	 */
	private static class AllAppsTabClickListener implements
			View.OnClickListener {
		private final DrawerActivity activity;

		private AllAppsTabClickListener(DrawerActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// Shows every installed app unless the theme icon display preference (default true) is
			// turned off, in which case theme packages are excluded.
			MainActivity parent = (MainActivity) activity.getParent();
			if (parent != null) {
				AppManager app_manager = parent.getAppManager();
				if (app_manager != null) {
					Context context = this.activity.getApplicationContext();
					String key = context
							.getString(R.string.pref_key_drawer_theme_icon_disp);
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(context);
					boolean ignore_themes = !(prefs.getBoolean(key, true));
					List<App> apps = null;
					if (!ignore_themes) {
						apps = app_manager.getApps();
					} else {
						apps = app_manager.getAppsExcludingThemes(context);
					}
					this.activity.view_manager.setDrawerApps(apps, false);
					this.activity.setLastOpenedTabId(TAB_ID_ALLAPPS);
					view.setSelected(true);
				}
			}
		}
	}

	/**
	 * タブ追加部分のキーリスナ
	 */
	private static class EditorKeyListener implements View.OnKeyListener {

		private final DrawerActivity activity;

		private EditorKeyListener(DrawerActivity activity) {
			this.activity = activity;
		}

		/**
		 * Enter is consumed on both key down and key up, so the field's default Enter handling
		 * never runs. The drawer is created only on ACTION_UP, which gives exactly one insertion
		 * per press. Other keys return false and reach the field normally.
		 */
		public boolean onKey(View view, int key_code, KeyEvent event) {
			if (key_code == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					String name = ((EditText) view).getText().toString();
					DrawerDb dd = DrawerDb.getInstance();
					dd.insertDrawer(this.activity, name);
					this.activity.resetDrawerTabs();
					this.activity.openLastOpenedTab();
					((EditText) view).setText("");
					this.activity.closeTabEditor();
				}
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * 履歴系タブのリスナ
	 */
	private static class HistoryTabClickListener implements
			View.OnClickListener {
		private final DrawerActivity activity;

		private HistoryTabClickListener(DrawerActivity activity) {
			this.activity = activity;
		}

		/**
		 * Shows the AppManager's history list and records the history id as the last opened tab.
		 */
		public void onClick(View view) {
			MainActivity parent = (MainActivity) activity.getParent();
			if (parent != null) {
				AppManager app_manager = parent.getAppManager();
				if (app_manager != null) {
					List<App> apps = app_manager.getHistory();
					this.activity.view_manager.setDrawerApps(apps, false);
					this.activity.setLastOpenedTabId(TAB_ID_HISTORY);
					view.setSelected(true);
				}
			}
		}
	}

	/**
	 * 稼働中系タブのリスナ
	 */
	private static class RunningProcessesTabClickListener implements
			View.OnClickListener {
		private final DrawerActivity activity;

		private RunningProcessesTabClickListener(DrawerActivity activity) {
			this.activity = activity;
		}

		/**
		 * Manager mode is switched off in both parent and drawer before the running process list
		 * is shown. This list is the only one passed to setDrawerApps with true.
		 */
		public void onClick(View view) {
			MainActivity parent = (MainActivity) activity.getParent();
			if (parent != null) {
				parent.setDrawerManagerMode(false);
				activity.setDrawerManagerMode(false);
				AppManager app_manager = parent.getAppManager();
				if (app_manager != null) {
					List<App> apps = app_manager.getRunningProcesses(this.activity.getApplicationContext());
					this.activity.view_manager.setDrawerApps(apps, true);
					this.activity.setLastOpenedTabId(TAB_ID_RUNNING);
					view.setSelected(true);
				}
			}
		}

	}

	/**
	 * ユーザ定義タブのリスナ
	 */
	private static class UserDrawerTabClickListener implements
			View.OnClickListener {
		private final DrawerActivity activity;

		private UserDrawerTabClickListener(DrawerActivity activity) {
			this.activity = activity;
		}

		/**
		 * The tab's own id, set in createDrawerTab, selects which stored drawer's apps DrawerDb
		 * returns.
		 */
		public void onClick(View view) {
			MainActivity parent = (MainActivity) activity.getParent();
			if (parent != null) {
				AppManager app_manager = parent.getAppManager();
				if (app_manager != null) {
					int id = ((DrawerTab) view).getTabId();
					DrawerDb dd = DrawerDb.getInstance();
					List<App> apps = dd.findApps(this.activity, app_manager,
							id);
					this.activity.view_manager.setDrawerApps(apps, false);
					this.activity.setLastOpenedTabId(id);
					view.setSelected(true);
				}
			}
		}
	}
}

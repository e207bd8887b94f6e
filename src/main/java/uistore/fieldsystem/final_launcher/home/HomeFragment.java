/*
 * Shows the home screens as pages of a PagerLayout and forwards drag events to the page in view.
 * onStart restarts a loader that reads a centred range of screen rows. onLoadFinished passes the
 * cursor to ScreensHandler, which later builds one HomeScreenFragment per row, reopens the last
 * page and sizes the page indicator. It then restarts the loaders that fill each page with
 * folders, shortcuts and widgets. Page scrolling moves the wallpaper offset and the indicator
 * together, and onPause stores the id of the screen in view so the next build can reopen it.
 */
package uistore.fieldsystem.final_launcher.home;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.GestureLayout;
import uistore.fieldsystem.final_launcher.PagerLayout;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ScreenFragment;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;

public class HomeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		PagerLayout.OnPageChangeListener, View.OnClickListener {
	
	public static final String PREF_KEY_LAST_OPENED_HOME = "pref_key_last_opened_home";
	public static final String ARG_KEY_IS_DOCK_CHANGED = "arg_key_is_dock_changed";
	
	private static final String TAG_HOME_SCREENS = "tag_home_screens_";
	
	/**
	 * Set only while the pointer is in the middle of the pager, so holding a dragged item at an
	 * edge turns one page, not a page per move event.
	 */
	private boolean isAutoPagingEnabled = false;
	/**
	 * Row _id of each page, by pager index; stays null until ScreensHandler has built the pages.
	 */
	private int[] screenIds = null;
	private HomeScreenFragment[] screens = null;
	/**
	 * Width in pixels of the strip at each edge of the pager that turns the page during a drag.
	 */
	private int pagingRange;
	private ScreensHandler handler;
	private WallpaperManager wm;
	private PagerLayout pager;
	private ImageView indicator;

	private AdView mAdView = null;

	@Override
	public void onClick(View v) {

		// Both the banner image and its close button come here, so either one opens the purchase
		// dialog.
		FragmentManager fm = getFragmentManager();
		PurchaseDialog dlg = new PurchaseDialog();
		Utility.showDialogFragment(fm, dlg, getString(R.string.tag_dlg_purchase));

	}

	@Override
	public void onPageChanged(int currentChild, float offset) {
		// step runs from 0 on the first page to 1 on the last. For example, with 3 pages max is 2,
		// and child 1 at offset 0.5 gives position 1.5 and step 0.75. Overscroll reflects back:
		// position 2.3 gives 0.7 and position -0.2 gives 0.2.
		float max = pager.getChildCount() - 1f;
		float position = currentChild + offset;
		float step;
		if (position > max) {
			step = 1f - (position - max);
		} else if (position < 0) {
			step = -position;
		} else {
			// A single page (max 0) has nothing to scroll and stays at 0.
			step = max > 0 ? position / max : 0f;
		}
		wm.setWallpaperOffsets(pager.getWindowToken(), step, 0f);
		// Each page is 1/max of the wallpaper's scroll range, so 3 pages give steps of 0.5.
		wm.setWallpaperOffsetSteps(max > 0 ? 1f / max : 0f, 0f);

		RelativeLayout.LayoutParams params =
				(RelativeLayout.LayoutParams) indicator.getLayoutParams();
		// The indicator travels the pager width minus its own width, so at step 1 its right edge
		// meets the pager's right edge.
		params.leftMargin = (int) ((pager.getWidth() - params.width) * step);
		indicator.setLayoutParams(params);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The preference holds the page count as text; a value that is not a number makes parseInt
		// throw.
		int num = Integer.parseInt(Utility.getPrefsString(getActivity(),
				R.string.pref_key_home_screens, R.string.pref_def_home_screens));
		// index centres the wanted pages within the table's order values. For example, if the
		// constant were 9 and the preference 5, index is 2 and num becomes 7, so orders 2 through
		// 6 load, sorted by order.
		int index = (HomeProvider.HomeScreenTable.HOME_SCREENS_NUM - num) / 2;
		num += index;
		return new CursorLoader(getActivity(), HomeProvider.HomeScreenTable.CONTENT_URI, null,
				"(home_screen_table_col_order >= " + index + ")AND(" +
		"home_screen_table_col_order < " + num + ")", null, "home_screen_table_col_order");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Page building is posted as a message rather than done here, because the support library
		// refuses fragment transactions inside onLoadFinished. Each load gets a new handler
		// holding its own cursor.
		handler = new ScreensHandler(this);
		handler.setCursor(data);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// A null cursor makes the handler's message do nothing.
		onLoadFinished(loader, null);
	}
	
	@Override
	public void onStartDragging(int viewId, int shortcutId, View view, int x, int y) {
		if (screens != null) {
			// The current pager index is used directly as an index into screens.
			screens[pager.getCurrentChild()].onStartDragging(viewId, shortcutId, view, x, y);
		}
	}
	
	@Override
	public boolean onDragged(int viewId, int shortcutId, int x, int y) {
		boolean draggable = false;
		if (screens != null) {
			HomeScreenFragment screen = screens[pager.getCurrentChild()];
			if (screen != null) {
				Rect rect = new Rect();
				// Edge paging is tested only when the pager is on screen and the pointer is inside
				// it; the item's own drag handling below runs either way.
				if (pager.getGlobalVisibleRect(rect)) {
					if (rect.contains(x, y)) {
						if (x < rect.left + pagingRange) {
							if (isAutoPagingEnabled) {
								pager.showPrevView();
								isAutoPagingEnabled = false;
							}
						} else if (x > rect.right - pagingRange) {
							if (isAutoPagingEnabled) {
								pager.showNextView();
								isAutoPagingEnabled = false;
							}						
						} else {
							isAutoPagingEnabled = true;
						}
					}					
				}
				if (pager.isAutoScrolled()) {
					screen.disableScreenHint();
				}
				draggable = screen.onDragged(viewId, shortcutId, x, y);
			}
		}
		return draggable;
	}
	
	@Override
	public boolean onDropped(int viewId, int shortcutId, int x, int y) {
		if (screens != null) {
			for (HomeScreenFragment screen : screens) {
				if (screen != null) {
					// Every page drops its drag state, not only the one receiving the drop, since
					// the drag may have crossed several pages.
					screen.resetDraggingInitialized();
				}
			}
			return screens[pager.getCurrentChild()].onDropped(viewId, shortcutId, x, y);
		}
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pagingRange = getResources().getDimensionPixelSize(R.dimen.paging_range);
		wm = WallpaperManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		Activity activity = getActivity();
		// The swipe listener is attached only when the hosting activity implements it.
		if (activity instanceof GestureLayout.SwipeGestureListener) {
			((GestureLayout) view).setSwipeGestureListener((GestureLayout.SwipeGestureListener) activity);
		}

		mAdView = (AdView)view.findViewById(R.id.adview);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();
		mAdView.loadAd(adRequest);

		indicator = (ImageView) view.findViewById(R.id.home_indicator);
		pager = (PagerLayout) view.findViewById(R.id.home_screen);
		pager.setOnPageChangeListener(this);
		// The layout is emptied so the pager's only children are the page fragments that
		// ScreensHandler adds.
		pager.removeAllViews();

		return view;
	}

	@Override
	public void onDestroyView() {
		// Detached so the pager no longer calls onPageChanged once this view is gone.
		pager.setOnPageChangeListener(null);

		if(mAdView != null){
			mAdView.destroy();
		}

		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// restartLoader, unlike initLoader, discards the old load, so a page count changed in the
		// preferences is read again each time the fragment starts.
		getLoaderManager().restartLoader(0, null, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if(mAdView != null){
			mAdView.resume();
		}

		ThemeManager tm = ThemeManager.getInstance();
		String pkg_name = tm.getPackageName(getActivity());
		View banner = this.getView().findViewById(R.id.home_banner_base);
		// The banner is hidden when the current theme is bought or free (see PurchasedCheck);
		// otherwise its image and close button both open the purchase dialog.
		if (PurchasedCheck.isThemePurchased(getActivity(), pkg_name)) {
			banner.setVisibility(View.GONE);
		} else {
			banner.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.home_banner_image).setOnClickListener(this);
			getView().findViewById(R.id.home_banner_close).setOnClickListener(this);
		} 

		ImageView indicator_bg = (ImageView) this.getView().findViewById(R.id.home_indicator_bg);
		indicator_bg.setImageDrawable(tm.getDrawable(getActivity(), "home_indicator_bg"));

		indicator.setImageDrawable(tm.getDrawable(getActivity(), "home_indicator"));
	}
	
	@Override
	public void onPause() {
		int currentScreen = getCurrentScreen();
		// Stores the screen's row id, not its pager index, and writes synchronously with commit.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
		.putInt(PREF_KEY_LAST_OPENED_HOME, currentScreen)
		.commit();

		if(mAdView != null){
			mAdView.pause();
		}

		super.onPause();
	}
	
	public int getCurrentScreen() {
		// Until the pages are built, the id saved by the last onPause is returned instead.
		if (screenIds != null && pager != null) {
			return screenIds[pager.getCurrentChild()];			
		} else {
			return PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getInt(PREF_KEY_LAST_OPENED_HOME, 0);
		}
	}
	
	/**
	 * A static class holding the fragment as a field; it owns the loader cursor and closes it
	 * after building the pages or when the pager is not visible.
	 */
	private static class ScreensHandler extends Handler {

		private Cursor cursor = null;
		private final HomeFragment fragment;
		
		private ScreensHandler(HomeFragment fragment) {
			this.fragment = fragment;
		}
		
		@Override
		public void handleMessage(Message msg) {
			FragmentManager fm = fragment.getFragmentManager();
			if (fm != null && cursor != null && !cursor.isClosed()) {
				// ページャーのサイズを取得
				Rect rect = new Rect();
				boolean isVisibleRect = fragment.pager.getGlobalVisibleRect(rect);
				// With no visible area the grid size cannot be computed, so the cursor is dropped
				// and no pages are built.
				if (!isVisibleRect) {
					cursor.close();
					cursor = null;
					return;
				}
				
				// One grid cell is the pager size divided by the column and row counts; for
				// example, a pager 1080 pixels wide with 4 columns gives cells 270 pixels wide.
				int gridW = rect.width() / Utility.getHomeGridColumns(fragment.getActivity());
				int gridH = rect.height() / Utility.getHomeGridRows(fragment.getActivity());
				int count = cursor.getCount();
				if (count > 0) {
					fragment.screenIds = new int[count];
					fragment.screens = new HomeScreenFragment[count];					
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
					int lastScreen = prefs.getInt(PREF_KEY_LAST_OPENED_HOME, 0);
					// Defaults to the middle page (count 5 gives index 2) unless a row's id
					// matches the saved screen id.
					int last = count / 2;
					int j = 0;
					for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext(), j++) {
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						if (id == lastScreen) {
							last = j;
						}
						// フラグメントの作成
						HomeScreenFragment screen = new HomeScreenFragment();
						fragment.screenIds[j] = id;
						fragment.screens[j] = screen;
						// フラグメントのアーギュメントセット
						Bundle args = new Bundle();
						// When the incoming arguments mark a dock change, every page is told to
						// fade in its folders, shortcuts and widgets.
						if (fragment.getArguments() != null &&
								fragment.getArguments().getBoolean(ARG_KEY_IS_DOCK_CHANGED, false)) {
							args.putBoolean("arg_key_fade_folders", true);
							args.putBoolean("arg_key_fade_shortcuts", true);
							args.putBoolean("arg_key_fade_appwidgets", true);
						}
						args.putInt("arg_key_screen_id", id);
						args.putInt(HomeScreenFragment.ARG_KEY_GRID_W, gridW);
						args.putInt(HomeScreenFragment.ARG_KEY_GRID_H, gridH);
						fragment.screens[j].setArguments(args);
						// フラグメントトランザクションのコミット
						String tag = TAG_HOME_SCREENS + j;
						Fragment prev = fm.findFragmentByTag(tag);
						FragmentTransaction transaction = fm.beginTransaction();
						if (prev != null) {
							transaction.remove(prev);
						}
						transaction.add(R.id.home_screen, screen, tag);
						transaction.commit();
					}
					// Pages left from a larger screen count are removed, so the pager holds only these.
					for (Fragment prev; (prev = fm.findFragmentByTag(TAG_HOME_SCREENS + j)) != null; j++) {
						fm.beginTransaction().remove(prev).commit();
					}
					fragment.pager.setCurrentChild(last);
					
					
					View indicatorBg = fragment.getView().findViewById(R.id.home_indicator_bg);
					if (count <= 1) {
						indicatorBg.setVisibility(View.GONE);
						fragment.indicator.setVisibility(View.GONE);
					} else {
						indicatorBg.setVisibility(View.VISIBLE);
						fragment.indicator.setVisibility(View.VISIBLE);
						// The indicator is one page-width share of the pager; with a 1080 pixel
						// pager and 4 pages it is 270 pixels wide and starts at 270 times the
						// opened page index.
						int width = rect.width() / count;
						RelativeLayout.LayoutParams params =
								(RelativeLayout.LayoutParams) fragment.indicator.getLayoutParams();
						params.width = width;						
						params.leftMargin = width * last;
						fragment.indicator.setLayoutParams(params);
					}
					
					Bundle args = fragment.getArguments();
					LoaderManager lm = fragment.getLoaderManager();
					// Three loaders, for folders, shortcuts and widgets, each receive the whole
					// screens array to fill, along with this fragment's arguments.
					lm.restartLoader(ScreenFragment.ScreensLoaderCallbacks.LOADER_ID_FOLDER, args, new ScreenFragment.ScreensLoaderCallbacks(fragment.getActivity(), HomeProvider.ItemTable.PARENT_TYPE_HOME, fragment.screens));
					lm.restartLoader(ScreenFragment.ScreensLoaderCallbacks.LOADER_ID_SHORTCUT, args, new ScreenFragment.ScreensLoaderCallbacks(fragment.getActivity(), HomeProvider.ItemTable.PARENT_TYPE_HOME, fragment.screens));
					lm.restartLoader(ScreenFragment.ScreensLoaderCallbacks.LOADER_ID_APPWIDGET, args, new ScreenFragment.ScreensLoaderCallbacks(fragment.getActivity(), HomeProvider.ItemTable.PARENT_TYPE_HOME, fragment.screens));
					
					cursor.close();
					cursor = null;
					// Cleared only after a successful build; when the cursor has no rows, the
					// handler stays set and only the cursor is closed.
					fragment.handler = null;
					return;
				}
				cursor.close();
				cursor = null;
			}
		}
		
		private void setCursor(Cursor cursor) {
			this.cursor = cursor;
		}
		
	}

}

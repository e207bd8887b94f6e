/*
 * Home-mode dock made of a pager of three dock screens and a flipper that shows the drawer, home
 * or garbage button. A drag is first checked against the garbage hit area and the pager's edge
 * zones, which turn pages, and is then forwarded to the screen on the current page. A drop on the
 * garbage is reported to the activity as a deletion instead of being forwarded. Screens are
 * rebuilt in onStart and filled by three loaders restarted in onResume. The current page is saved
 * to default preferences in onPause and restored on resume.
 */
package uistore.fieldsystem.final_launcher.dock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import uistore.fieldsystem.final_launcher.BaseFragment;
import uistore.fieldsystem.final_launcher.PagerLayout;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ScreenFragment;
import uistore.fieldsystem.final_launcher.ThemeManager;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

public class HomeDockFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Child indices of the dock_buttons flipper, passed to flipButton.
	 */
	protected static final int DOCK_BUTTON_DRAWER = 0;
	protected static final int DOCK_BUTTON_HOME = 1;
	protected static final int DOCK_BUTTON_GARBAGE = 2;

	private static final String PREF_KEY_LAST_OPENED_DOCK = "pref_key_last_opened_dock";
	private static final String TAG_DOCK_SCREENS = "tag_dock_screens_";

	/**
	 * Edge-paging latch: it is false after a page turn until the pointer returns to the pager's
	 * middle, so one entry into an edge zone turns one page.
	 */
	private boolean isAutoPagingEnabled = false;
	private int pagingRange;
	private ViewFlipper flipper;
	private PagerLayout pager;
	private ImageView garbageView;
	private ImageView drawerView;
	private ImageView homeView;
	private DockScreenFragment[] screens = null;
	private HomeDockListener listener = null;

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onHomeDockButtonClicked(view.getId());
		}
	}

	@Override
	public void onStartDragging(int type, int id, View target, int left, int top) {
		// Screen item drags reveal the garbage button at once; drawer item drags reveal it on
		// their first onDragged.
		if (type == R.id.drag_screen_item) {
			flipButton(true, DOCK_BUTTON_GARBAGE);
		}
		if (screens != null) {
			screens[pager.getCurrentChild()].onStartDragging(type, id, target,
					left, top);
		}
	}

	@Override
	public boolean onDragged(int type, int id, int x, int y) {
		boolean ret = false;
		if (screens == null) {
			return ret;
		}
		DockScreenFragment dock = screens[pager.getCurrentChild()];
		if (dock == null) {
			return ret;
		}

		if (type == R.id.drag_screen_item || type == R.id.drag_drawer_item) {
			if (flipper.getDisplayedChild() != DOCK_BUTTON_GARBAGE) {
				flipButton(true, DOCK_BUTTON_GARBAGE);
			}
			// Over the garbage, the garbage is the drop target, so the screen hint is cleared and
			// the move is not forwarded to the dock screen.
			if (isInGarbage(dock, x, y)) {
				garbageView.setColorFilter(0x7FFF0000);
				dock.clearScreenHint();
				return true;
			} else {
				garbageView.clearColorFilter();
				// Decides whether the dragging view is over one of pager. If
				// the dragging view is over paging range of pager, screen of
				// pager scrolls to either direction.
				Rect rect = new Rect();
				boolean isHorizontal = Utility.getDockPosition(getActivity()) == Utility.DOCK_POSITION_BOTTOM;
				if (pager.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
					// Example with pagingRange 40 and a horizontal pager spanning x 0 to 400. At x
					// 10 the previous page shows if the latch is set, at x 395 the next page, and
					// at x 200 the latch is re-armed. Since the latch starts false, a drag that
					// begins in an edge zone turns no page until it visits the middle.
					if ((isHorizontal && x < rect.left + pagingRange)
							|| (!isHorizontal && y < rect.top + pagingRange)) {
						// If dragging view is over backward paging range.
						if (isAutoPagingEnabled) {
							pager.showPrevView();
							isAutoPagingEnabled = false;
						}
					} else if ((isHorizontal && x > rect.right - pagingRange)
							|| (!isHorizontal && y > rect.bottom - pagingRange)) {
						// If dragging view is over forward paging range.
						if (isAutoPagingEnabled) {
							pager.showNextView();
							isAutoPagingEnabled = false;
						}
					} else {
						// If the dragging view exits from paging range, it can
						// scroll the pager again.
						isAutoPagingEnabled = true;
					}
				}
			}
		}
		// While the pager is scrolling on its own, the screen's drop hint is turned off before the
		// move is forwarded.
		if (pager.isAutoScrolled()) {
			dock.disableScreenHint();
		}
		ret = dock.onDragged(type, id, x, y);

		return ret;
	}

	@Override
	public boolean onDropped(int type, int id, int x, int y) {
		boolean ret = false;
		if (screens == null) {
			return ret;
		}
		DockScreenFragment dock = screens[pager.getCurrentChild()];
		if (dock == null) {
			return ret;
		}

		// Resets the dragging state of every dock screen.
		for (DockScreenFragment sf : screens) {
			if (sf != null) {
				sf.resetDraggingInitialized();
			}
		}

		if (type == R.id.drag_screen_item || type == R.id.drag_drawer_item) {
			dock.clearScreenHint();
			garbageView.clearColorFilter();

			if (isInGarbage(dock, x, y)) {
				// Plays the garbage animation; screen items are deleted
				// through the listener.
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.drawer_tab_insert_app);
				anim.setAnimationListener(new GarbageAnimationListener(this));
				// The button flips back to the drawer only when the animation ends, through
				// GarbageAnimationListener.
				flipper.startAnimation(anim);

				// Drawer items are never deleted here, so their drop reports false. A screen item
				// counts as handled only if the listener exists and reports the deletion.
				ret = type != R.id.drag_drawer_item
						&& listener != null
						&& listener.onScreenItemDeleted(id);
				// Returns without passing the drop on to the dock screen.
				return ret;

			} else {
				// The drawer dock button is shown immediately after dropping
				// the dragging item.
				flipButton(true, DOCK_BUTTON_DRAWER);
			}
		}
		// Drag types other than screen and drawer items skip the garbage and button handling and
		// go straight to the current screen.
		ret = dock.onDropped(type, id, x, y);

		return ret;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof HomeDockListener) {
			listener = (HomeDockListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Edge-zone width in pixels used by the paging test in onDragged.
		pagingRange = getResources().getDimensionPixelSize(R.dimen.paging_range);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		// A bottom dock pages horizontally and any other position vertically; onDragged makes the
		// same test to choose x or y for edge paging.
		if (Utility.getDockPosition(getActivity()) == Utility.DOCK_POSITION_BOTTOM) {
			v = inflater.inflate(R.layout.fragment_dock_home_h, container,
					false);

			pager = (PagerLayout) v.findViewById(R.id.dock_screen);
			pager.setHorizontal();

		} else {
			v = inflater.inflate(R.layout.fragment_dock_home_v, container,
					false);

			pager = (PagerLayout) v.findViewById(R.id.dock_screen);
			pager.setVertical();
		}

		flipper = (ViewFlipper) v.findViewById(R.id.dock_buttons);
		garbageView = (ImageView) v.findViewById(R.id.dock_garbage);
		drawerView = (ImageView) v.findViewById(R.id.dock_drawer);
		homeView = (ImageView) v.findViewById(R.id.dock_home);

		drawerView.setOnClickListener(this);
		homeView.setOnClickListener(this);

		// The first button is set without animation to match the drawer's current state; without a
		// listener the flipper keeps its layout default.
		if (listener != null) {
			if (listener.isDrawerOpened()) {
				flipButton(false, DOCK_BUTTON_HOME);
			} else {
				flipButton(false, DOCK_BUTTON_DRAWER);
			}
		}

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new array and new fragments are made on every start; each fragment gets screen id i +
		// 1, so the ids run 1 to 3.
		screens = new DockScreenFragment[3];
		FragmentManager fragmentManager = getFragmentManager();
		boolean isHorizontal = Utility.getDockPosition(getActivity()) == Utility.DOCK_POSITION_BOTTOM;

		for (int i = 0; i < screens.length; ++i) {
			if (isHorizontal) {
				screens[i] = new HorizontalDockScreenFragment();
			} else {
				screens[i] = new VerticalDockScreenFragment();
			}
			Bundle args = new Bundle();
			args.putInt("arg_key_screen_id", i + 1);
			screens[i].setArguments(args);

			String tag = TAG_DOCK_SCREENS + i;
			Fragment fragment = fragmentManager.findFragmentByTag(tag);

			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// A fragment still held under the same tag, such as one restored by the fragment
			// manager, is removed in the same transaction that adds the new one, so each tag maps
			// to one screen.
			if (fragment != null) {
				fragmentTransaction.remove(fragment);
			}
			fragmentTransaction.add(R.id.dock_screen, screens[i], tag);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ThemeManager tm = ThemeManager.getInstance();
		garbageView.setImageDrawable(tm.getDrawable(getActivity(), "dock_del"));
		drawerView.setImageDrawable(tm.getDrawable(getActivity(), "dock_drawer"));
		drawerView.setBackgroundDrawable(tm.getDrawable(getActivity(), "theme_app_bg"));
		homeView.setImageDrawable(tm.getDrawable(getActivity(), "dock_home"));
		homeView.setBackgroundDrawable(tm.getDrawable(getActivity(), "theme_app_bg"));

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Page index saved in onPause, or 0 when nothing has been saved yet.
		int screenId = prefs.getInt(PREF_KEY_LAST_OPENED_DOCK, 0);
		pager.setCurrentChild(screenId);

		LoaderManager lm = getLoaderManager();
		// Each of the three loaders gets its own callbacks, all sharing the screens array built in
		// onStart, which runs before onResume.
		lm.restartLoader(ScreenFragment.ScreensLoaderCallbacks.LOADER_ID_FOLDER,
				null,
				new ScreenFragment.ScreensLoaderCallbacks(getActivity(),
						HomeProvider.ItemTable.PARENT_TYPE_DOCK, screens));
		lm.restartLoader(ScreenFragment.ScreensLoaderCallbacks.LOADER_ID_SHORTCUT,
				null,
				new ScreenFragment.ScreensLoaderCallbacks(getActivity(),
						HomeProvider.ItemTable.PARENT_TYPE_DOCK, screens));
		lm.restartLoader(ScreenFragment.ScreensLoaderCallbacks.LOADER_ID_APPWIDGET,
				null,
				new ScreenFragment.ScreensLoaderCallbacks(getActivity(),
						HomeProvider.ItemTable.PARENT_TYPE_DOCK, screens));
	}

	@Override
	public void onPause() {
		int id = pager.getCurrentChild();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// commit() writes synchronously, so the page is stored before the fragment pauses.
		prefs.edit().putInt(PREF_KEY_LAST_OPENED_DOCK, id).commit();

		super.onPause();
	}

	/**
	 * Returns false and does nothing before onCreateView has set the flipper, as can happen when
	 * DockFragment calls in. Otherwise it fades when isAnimated is true and shows the child given
	 * by which.
	 */
	protected boolean flipButton(boolean isAnimated, int which) {
		if (flipper == null) {
			return false;
		}

		if (isAnimated) {
			flipper.setInAnimation(getActivity(), android.R.anim.fade_in);
			flipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
		} else {
			flipper.setInAnimation(null);
			flipper.setOutAnimation(null);
		}
		flipper.setDisplayedChild(which);
		return true;
	}

	private boolean isInGarbage(final DockScreenFragment dock, int x, int y) {
		boolean ret = false;
		// The garbage hit area belongs to the dock screen's layout; a layout without it never
		// counts as garbage.
		View hitView = dock.getView().findViewById(R.id.dock_garbage_hit);
		if(hitView == null) {
			return ret;
		}
		
		Rect viewRect = new Rect();
		if(hitView.getGlobalVisibleRect(viewRect)
				&& viewRect.contains(x, y)) {
			ret = true;
		}
		return ret;
	}

	private static class GarbageAnimationListener implements
			Animation.AnimationListener {

		private final HomeDockFragment fragment;

		private GarbageAnimationListener(HomeDockFragment f) {
			fragment = f;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			fragment.flipButton(true, DOCK_BUTTON_DRAWER);
		}
	}

	public interface HomeDockListener {
		public boolean isDrawerOpened();

		public boolean onScreenItemDeleted(int id);

		public void onHomeDockButtonClicked(int id);
	}
}

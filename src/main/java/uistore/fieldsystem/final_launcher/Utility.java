/*
 * Static helpers for a launcher. They read and write the default shared preferences, with keys
 * given as strings or as resource ids, and turn stored preference strings into icon sizes, grid
 * counts and a dock position. They also show and dismiss dialog fragments, rasterize drawables,
 * send wallpaper commands, launch shortcuts and add a URI's id segment to content-provider
 * queries. Nested types hold scroll parameters for subclasses, run loaders that reload on every
 * start, bind and theme item views, carry dialog entries, snap lists to an item edge when
 * scrolling stops, and hide a view after an animation. A null context makes most preference
 * getters return their default.
 */
package uistore.fieldsystem.final_launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.List;

import uistore.fieldsystem.final_launcher.drawer.DrawerProvider;

public class Utility {

	/**
	 * The values getDockPosition returns; left and right come only from an explicit preference or,
	 * for right, from landscape orientation.
	 */
	public static final int DOCK_POSITION_BOTTOM = 0;
	public static final int DOCK_POSITION_RIGHT = 1;
	public static final int DOCK_POSITION_LEFT = 2;

	/**
	 * commit writes synchronously, so the result tells whether the value reached storage.
	 */
	public static boolean setPrefsInt(Context context, String key, int value) {
		final SharedPreferences.Editor prefs = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		prefs.putInt(key, value);
		return prefs.commit();
	}

	/**
	 * Unlike the getters, this needs a non-null context, because the key id is resolved through it
	 * before anything is written.
	 */
	public static boolean setPrefsInt(Context context, int keyId, int value) {
		final String key = context.getString(keyId);
		return setPrefsInt(context, key, value);
	}

	/**
	 * With a null context, defValue comes back unchanged and no preferences are opened.
	 */
	public static int getPrefsInt(Context context, String key, int defValue) {
		if (context != null) {
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			defValue = prefs.getInt(key, defValue);
		}
		return defValue;
	}

	public static int getPrefsInt(Context context, int keyId, int defValue) {
		if (context != null) {
			final String key = context.getString(keyId);
			defValue = getPrefsInt(context, key, defValue);
		}
		return defValue;
	}

	public static boolean getPrefsBoolean(Context context, String key,
			boolean defValue) {
		if (context != null) {
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			defValue = prefs.getBoolean(key, defValue);
		}
		return defValue;
	}

	public static boolean getPrefsBoolean(Context context, int keyId,
			boolean defValue) {
		if (context != null) {
			final String key = context.getString(keyId);
			defValue = getPrefsBoolean(context, key, defValue);
		}
		return defValue;
	}

	/**
	 * Returns null rather than a default on a null context, because the default is itself a
	 * resource string that needs the context; the grid getters turn that null into 0.
	 */
	public static String getPrefsString(Context context, int keyId,
			int defValueId) {
		if (context == null) {
			return (null);
		}
		final String key = context.getString(keyId);
		final String defValue = context.getString(defValueId);
		return getPrefsString(context, key, defValue);
	}

	public static String getPrefsString(Context context, String key,
			String defValue) {
		if (context != null) {
			final SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			defValue = prefs.getString(key, defValue);
		}
		return defValue;
	}

	/**
	 * Any fragment already registered under the tag gets onDismiss first, and then the new
	 * fragment is shown under that same tag.
	 */
	public static void showDialogFragment(FragmentManager fm,
			DialogFragment dlgFragment, String tag) {
		dismissDialogFragment(fm, tag);
		dlgFragment.show(fm, tag);
	}

	/**
	 * Does nothing when no fragment has the tag; the cast expects whatever holds the tag to be a
	 * DialogFragment.
	 */
	public static void dismissDialogFragment(FragmentManager fm, String tag) {
		final DialogFragment dlg = (DialogFragment) fm.findFragmentByTag(tag);
		if (dlg != null) {
			dlg.onDismiss(dlg.getDialog());
		}
	}

	/**
	 * The bitmap of a drawable: a BitmapDrawable's own, or the drawable drawn at its intrinsic
	 * size, as an app icon of another kind (an adaptive icon, for one) has no bitmap.
	 */
	public static Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size reports -1, so clamping to 1 gives createBitmap a
		// valid size; a plain colour drawable, for example, becomes a 1x1 bitmap.
		final int width = Math.max(drawable.getIntrinsicWidth(), 1);
		final int height = Math.max(drawable.getIntrinsicHeight(), 1);
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 壁紙にコマンドを送る
	 * 
	 * @param view
	 *            ウィンドウトークンを保持しているView
	 * @see {@link WallpaperManager#sendWallpaperCommand(IBinder, String, int,
	 *      int, int, Bundle)}
	 */
	public static void sendWallpaperCommand(View view, String action, int x,
			int y, int z, Bundle extras) {
		// The view's window token tells the wallpaper service which window the command comes from.
		final IBinder binder = view.getWindowToken();
		final WallpaperManager manager = (WallpaperManager) view.getContext()
				.getSystemService(Context.WALLPAPER_SERVICE);
		manager.sendWallpaperCommand(binder, action, x, y, z, extras);
	}

	public static void launchShortcut(Activity activity, int appId,
			String intentUri) {
		// Launching by id through the drawer provider comes first; the stored intent URI is parsed
		// only when that reports failure.
		boolean launched = DrawerProvider.AppsTable.launchApp(activity, appId);
		if (!launched) {
			Intent appIntent = null;
			try {
				appIntent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {}
			if (appIntent != null) {
				activity.startActivity(appIntent);
			}
		}
	}

	/**
	 * A URI with more than one path segment carries a row id; for ".../apps/5" and selection
	 * "label = ?", the result is "_id = ? AND ( label = ? )". The id placeholder comes first,
	 * which matches addIdToSelectionArgs putting the id at index 0.
	 */
	public static String addIdToSelection(Uri uri, String selection) {
		final List<String> segments = uri.getPathSegments();
		if (segments.size() > 1) {
			final StringBuilder where = new StringBuilder("_id = ?");
			where.append(selection == null ? "" : " AND ( " + selection + " )");
			selection = where.toString();
		}
		return (selection);
	}

	/**
	 * For ".../apps/5" and args {"x"}, the result is {"5", "x"}; null or empty args give {"5"},
	 * and a URI with one segment or none returns the args unchanged, possibly null.
	 */
	public static String[] addIdToSelectionArgs(Uri uri,
			String[] selectionArgs) {
		final List<String> segments = uri.getPathSegments();
		if (segments.size() > 1) {
			if (selectionArgs != null && selectionArgs.length != 0) {
				final String[] newArgs = new String[selectionArgs.length + 1];
				newArgs[0] = segments.get(1);
				System.arraycopy(selectionArgs, 0, newArgs, 1,
						selectionArgs.length);
				selectionArgs = newArgs;
			} else {
				selectionArgs = new String[] { segments.get(1) };
			}
		}
		return (selectionArgs);
	}

	/**
	 * Divides pixels by the display density and truncates toward zero, giving density-independent
	 * units; 100 px at density 3 gives 33.
	 */
	public static int getDensityFromPixel(Context context, int size) {
		final float factor = context.getResources().getDisplayMetrics().density;
		return ((int) (size / factor));
	}

	/**
	 * The stored string is compared with the small and large values; medium, or any other value,
	 * falls back to the medium dimension.
	 */
	public static int getHomeIconSize(Context context) {
		final String value = getPrefsString(context,
				R.string.pref_key_home_icon_size, R.string.pref_icon_size_m);
		int id = R.dimen.icon_size_m;
		if (context.getString(R.string.pref_icon_size_s).equals(value)) {
			id = R.dimen.icon_size_s;
		} else if (context.getString(R.string.pref_icon_size_l).equals(value)) {
			id = R.dimen.icon_size_l;
		}
		return (context.getResources().getDimensionPixelSize(id));
	}

	public static int getHomeGridColumns(Context context) {
		final String value = getPrefsString(context,
				R.string.pref_key_home_cols, R.string.pref_def_home_cols);
		// A null value, reachable only with a null context, gives 0; a stored string that is not
		// an integer throws NumberFormatException.
		return (value == null ? 0 : Integer.parseInt(value));
	}

	public static int getHomeGridRows(Context context) {
		final String value = getPrefsString(context,
				R.string.pref_key_home_rows, R.string.pref_def_home_rows);
		return (value == null ? 0 : Integer.parseInt(value));
	}

	public static int getDrawerIconSize(Context context) {
		final String value = getPrefsString(context,
				R.string.pref_key_drawer_icon_size, R.string.pref_icon_size_m);
		int id = R.dimen.icon_size_m;
		if (context.getString(R.string.pref_icon_size_s).equals(value)) {
			id = R.dimen.icon_size_s;
		} else if (context.getString(R.string.pref_icon_size_l).equals(value)) {
			id = R.dimen.icon_size_l;
		}
		return (context.getResources().getDimensionPixelSize(id));
	}

	public static int getDrawerGridColumns(Context context) {
		final String value = getPrefsString(context,
				R.string.pref_key_drawer_cols, R.string.pref_def_drawer_cols);
		return (value == null ? 0 : Integer.parseInt(value));
	}

	public static int getDrawerGridRows(Context context) {
		final String value = getPrefsString(context,
				R.string.pref_key_drawer_rows, R.string.pref_def_drawer_rows);
		return (value == null ? 0 : Integer.parseInt(value));
	}

	/**
	 * An explicit left or right choice wins; any other value, including a stored bottom, gives
	 * right in landscape and bottom otherwise.
	 */
	public static int getDockPosition(Context context) {
		final String value = getPrefsString(context,
				R.string.pref_key_dock_pos, R.string.pref_dock_pos_bottom);
		if (context.getString(R.string.pref_dock_pos_left).equals(value)) {
			return (DOCK_POSITION_LEFT);
		} else if (context.getString(R.string.pref_dock_pos_right)
				.equals(value)) {
			return (DOCK_POSITION_RIGHT);
		}
		final Configuration config = context.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return (DOCK_POSITION_RIGHT);
		}
		return (DOCK_POSITION_BOTTOM);
	}

	/**
	 * 
	 * 指定間隔のアニメーションができるクラス
	 */
	public static abstract class AutoScroller implements Runnable {

		/**
		 * Set only through start, so subclasses read whatever the most recent start call passed.
		 */
		private boolean isScrolling = true;
		private int axis = 0;
		private long delay = 0;

		/**
		 * A call with false posts nothing and leaves isScrolling() false for the subclass to read.
		 */
		public final void start(boolean isScrolling, int axis, long delay) {
			this.isScrolling = isScrolling;
			this.axis = axis;
			this.delay = delay;
			if (isScrolling) {
				post();
			}
		}

		/**
		 * Called by start only while scrolling; the subclass decides how and where this Runnable
		 * is scheduled.
		 */
		protected abstract void post();

		protected final boolean isScrolling() {
			return (isScrolling);
		}

		protected final int getAxis() {
			return (axis);
		}

		protected final long getDelay() {
			return (delay);
		}
	}

	public static abstract class BaseLoader<T> extends AsyncTaskLoader<T> {
		/**
		 * True after a successful cancel and cleared on each start, so subclass work can check
		 * whether the loader has been stopped.
		 */
		private boolean isStopped;

		public BaseLoader(Context context) {
			super(context);
		}

		@Override
		public final boolean cancelLoad() {
			boolean canceled = super.cancelLoad();
			// The OR keeps the flag set through later cancels that return false, until
			// onStartLoading clears it.
			isStopped |= canceled;
			return canceled;
		}

		@Override
		protected final void onAbandon() {
			super.onAbandon();
			cancelLoad();
		}

		@Override
		protected final void onReset() {
			super.onReset();
			cancelLoad();
		}

		@Override
		protected final void onStartLoading() {
			super.onStartLoading();
			isStopped = false;
			// Each start forces a fresh load, so results are always reloaded instead of being
			// delivered from a cache.
			forceLoad();
		}

		@Override
		protected final void onStopLoading() {
			super.onStopLoading();
			cancelLoad();
		}

		protected final boolean isStopped() {
			return isStopped;
		}
	}

	/**
	 * The lookups happen once per item view, so later binding and theming skip findViewById.
	 */
	public static class MainItemViewHolder {
		public final FrameLayout iconFrame;
		public final ImageView appManager;
		public final ImageView iconFg;
		public final ImageView iconBg;
		public final ImageView icon;
		public final TextView label;

		/**
		 * Not set by the constructor; callers fill it when binding the item.
		 */
		public int id;

		public MainItemViewHolder(View view) {
			iconFrame = (FrameLayout) view.findViewById(R.id.icon_frame);
			appManager = (ImageView) view.findViewById(R.id.app_manager);
			iconFg = (ImageView) view.findViewById(R.id.icon_fg);
			iconBg = (ImageView) view.findViewById(R.id.icon_bg);
			icon = (ImageView) view.findViewById(R.id.icon);
			label = (TextView) view.findViewById(R.id.label);
		}

		/**
		 * The icon frame's parent must give it RelativeLayout parameters, or the cast fails;
		 * setting the params again makes the new square size take effect.
		 */
		public void setIconSize(int size) {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconFrame
					.getLayoutParams();
			lp.height = size;
			lp.width = size;
			iconFrame.setLayoutParams(lp);
		}

		/**
		 * Each drawable and the label colour are looked up by name from the current theme, so
		 * calling this again after a theme change restyles the item.
		 */
		public void reflectCurrentTheme(Context context) {
			final ThemeManager tm = ThemeManager.getInstance();
			iconFrame.setBackgroundDrawable(tm.getDrawable(context,
					"theme_app_bg"));
			appManager.setImageDrawable(tm.getDrawable(context,
					"app_setting"));
			iconBg.setImageDrawable(tm.getDrawable(context,
					"app_bg"));
			iconFg.setImageDrawable(tm.getDrawable(context,
					"app_fg"));
			label.setBackgroundDrawable(tm.getDrawable(context,
					"theme_app_label_bg"));
			label.setTextColor(tm.getColor(context,
					"app_label_text"));
		}
	}

	public static class DialogItem {

		/**
		 * Values for type, telling callers how the entry is to be handled.
		 */
		public static final int TYPE_LAUNCHER = 1;
		public static final int TYPE_SHORTCUT = 2;
		public static final int TYPE_FUNCTION = 3;

		public final int type;
		public final String label;
		public final Drawable icon;
		public final Intent intent;

		public DialogItem(int type, String label, Drawable icon, Intent intent) {
			this.type = type;
			this.label = label;
			this.icon = icon;
			this.intent = intent;
		}
	}

	public static class ScrollAdjuster implements AbsListView.OnScrollListener {
		private static final int ADJUST_TIME = 240;
		/**
		 * The Handler attaches to the looper of the thread that creates the listener, and the snap
		 * task runs there.
		 */
		private final Handler handler = new Handler();
		AbsListView view = null;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				this.view = view;
				// Removing before posting keeps at most one pending snap when idle events come in
				// quickly.
				handler.removeCallbacks(scrollTask);
				handler.post(scrollTask);
			}
		}

		private final Runnable scrollTask = new Runnable() {

			@Override
			public void run() {
				// view is null until the first idle event, and an empty list has nothing to align.
				if (view == null || view.getChildCount() == 0) {
					return;
				}
				final Rect rect = new Rect();
				// visible view top
				View firstView = view.getChildAt(0);
				firstView.getHitRect(rect);
				// The first child's top is zero or negative when it is partly hidden above the
				// list.
				int dx = rect.top;
				// visible view bottom
				View lastView = view.getChildAt(view.getChildCount() - 1);
				lastView.getHitRect(rect);
				// Positive when the last child runs past the list's bottom edge.
				int dy = rect.bottom - view.getHeight();
				// Scrolls by the smaller correction. If the top is -30 and the bottom overflow is
				// 50, then 30 < 50, so the list scrolls by -30 and the first child is fully
				// revealed; with an overflow of 20 it scrolls by 20 instead.
				if (-dx < dy) {
					view.smoothScrollBy(dx, ADJUST_TIME);
				} else {
					view.smoothScrollBy(dy, ADJUST_TIME);
				}
			}
		};
	}

	public static class ViewCloseAnimListener implements Animation.AnimationListener {

		private final View view;

		public ViewCloseAnimListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Detaching the listener keeps a reused animation from hiding this view again on a
			// later run.
			animation.setAnimationListener(null);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Only static members are used, so instances are not allowed.
	 */
	private Utility() {}
}

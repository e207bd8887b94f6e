/*
 * Gives a pager screens_num blank pages: each is a bare View added to the container when the pager
 * asks for it and removed again when the pager drops it.
 */
package uistore.fieldsystem.final_launcher.home;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * One empty page per home screen, so that only the wallpaper shows while the pages are swiped.
 */
public class WallpaperViewerAdapter extends PagerAdapter {
	private final Context context;
	/**
	 * Page count as given; zero yields a pager with no pages.
	 */
	private final int screens_num;

	public WallpaperViewerAdapter(Context context, int screens_num) {
		this.context = context;
		this.screens_num = screens_num;
	}

	@Override
	public int getCount() {
		return screens_num;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = new View(context);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view is also the key object returned by instantiateItem, so identity is the
		// whole match.
		return view == object;
	}
}

package uistore.fieldsystem.final_launcher;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the pages of another adapter over a large virtual range, so that a LoopPager can be
 * swiped round and round; page n shows the wrapped page n % getRealCount().
 */
public class LoopPagerAdapter extends PagerAdapter {
	/**
	 * With 3 real pages getCount() is 6144, and virtual position 7 shows real page 7 % 3 = 1.
	 */
	private static final int CYCLES = 2048;

	private final PagerAdapter adapter;

	public LoopPagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * getCount() is 0 when the wrapped adapter has no pages.
	 */
	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		return getRealCount() * CYCLES;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The objects come from the wrapped adapter, so only it can match them to views.
		return adapter.isViewFromObject(view, object);
	}
}

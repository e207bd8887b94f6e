/*
 * ViewPager that fakes endless scrolling when it uses a LoopPagerAdapter. Setting such an adapter
 * jumps to page realCount*1023, far from both ends, and every setCurrentItem call treats its
 * argument as an offset into the current block of realCount pages.
 */
package uistore.fieldsystem.final_launcher;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LoopPager extends ViewPager {
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if(adapter instanceof LoopPagerAdapter) {
			int count = ((LoopPagerAdapter)adapter).getRealCount();
			
			// With 5 real pages this starts at 5115, the first page of block 1023.
			super.setCurrentItem(count * 1023);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(getNearestItem(item));
	}
	
	@Override
	public void setCurrentItem(int item, boolean smooth_scroll) {
		super.setCurrentItem(getNearestItem(item), smooth_scroll);
	}
	
	private int getNearestItem(int item) {
		if(getAdapter() instanceof LoopPagerAdapter) {
			int count = ((LoopPagerAdapter)getAdapter()).getRealCount();
			// For example, count 5 and current 5117 give block 1023, so item 2 becomes 5117. The
			// real count must be above zero for this division.
			int current = getCurrentItem() / count;
			item += current * count;
		}
		return item;
	}
	
	public LoopPager(Context context) {
		super(context);
	}
	
	public LoopPager(Context context, AttributeSet attr) {
		super(context, attr);
	}
}

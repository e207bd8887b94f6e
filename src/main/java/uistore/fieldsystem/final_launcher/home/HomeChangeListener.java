/*
 * Keeps the wallpaper scroll position and a page indicator in step with a looping ViewPager. Each
 * scroll callback maps the page position to a 0 to 1 wallpaper offset and moves the indicator's
 * left margin, while the other two callbacks do nothing.
 */
package uistore.fieldsystem.final_launcher.home;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

public class HomeChangeListener implements ViewPager.OnPageChangeListener
{

	@Override
	public void onPageScrollStateChanged ( int state )
	{
	}

	@Override
	public void onPageScrolled ( int position, float offset, int offset_pixels )
	{
		float max = pages_num - 1;
		// Folding by pages_num keeps looped positions in range; for example, with 5 pages,
		// position 7 at offset 0.5 gives pos 2.5 and a wallpaper offset of 2.5 / 4 = 0.625.
		float pos = ( position % pages_num ) + offset;
		// past the last page the pager loops back to the first one
		float wallpaper_offset = ( pos > max ) ? ( 1f - offset ) : ( max > 0 ? pos / max : 0f );
		IBinder token = pager.getApplicationWindowToken ();
		wallpaper.setWallpaperOffsets ( token, wallpaper_offset, 0f );
		// With 5 pages the step is 1/4, one step per page.
		wallpaper.setWallpaperOffsetSteps ( max > 0 ? 1f / max : 0f, 0f );
		if ( indicator != null )
		{
			FrameLayout.LayoutParams params = ( FrameLayout.LayoutParams ) indicator.getLayoutParams ();
			if ( pos > max )
			{
				float pixels = pager.getWidth () - indicator.getWidth ();
				// While wrapping from the last page, both the wallpaper and the indicator slide
				// back toward the start as offset grows; offset 0.3 gives a wallpaper offset of
				// 0.7.
				params.leftMargin = ( int ) ( pixels * ( 1f - offset ) );
			}
			else
			{
				// The indicator moves by its own width per page, so pos 2.5 puts it 2.5 widths
				// from the left.
				params.leftMargin = ( int ) ( indicator.getWidth () * pos );
			}
			indicator.setLayoutParams ( params );
		}
	}

	@Override
	public void onPageSelected ( int position )
	{
	}

	private final ViewPager pager;
	private final int pages_num;
	private final View indicator;
	private final WallpaperManager wallpaper;

	protected HomeChangeListener ( ViewPager pager, View indicator, int pages_num )
	{
		this.pager = pager;
		this.indicator = indicator;
		this.pages_num = pages_num;
		Context context = pager.getContext ();
		wallpaper = WallpaperManager.getInstance ( context );
	}
}

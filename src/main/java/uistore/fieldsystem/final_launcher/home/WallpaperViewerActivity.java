/*
 * Shows the wallpaper on its own, using a pager with one page per home screen so that swiping pans
 * the wallpaper. Each resume reads the configured screen count and rebuilds the pager only when
 * that count changed, then scrolls to the middle page. Every touch is forwarded to the wallpaper
 * as a tap command, and both Home and Back close the viewer.
 */
package uistore.fieldsystem.final_launcher.home;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;

import uistore.fieldsystem.final_launcher.BaseActivity;
import uistore.fieldsystem.final_launcher.LoopPagerAdapter;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;

public class WallpaperViewerActivity extends BaseActivity
{
	private int screens_num = 0;
	private ViewPager pager = null;
	private WallpaperViewerAdapter adapter = null;

	@Override
	public void onHomePressed(){
		finish();
	}

	@Override
	public void onBackPressed(){
		finish();
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent event ){
		// Raw coordinates are screen-relative, which a wallpaper tap command needs. Every touch
		// event sends one, not just taps, and normal dispatch still runs so the pager keeps
		// scrolling.
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();
		Utility.sendWallpaperCommand( getWindow().getDecorView(), WallpaperManager.COMMAND_TAP, x, y, 0, null );
		return super.dispatchTouchEvent( event );
	}

	@Override
	protected void onCreate( Bundle saved_state ){
		super.onCreate( saved_state );
		setContentView( R.layout.act_wallpaper );
		pager = (ViewPager)findViewById( R.id.act_wallpaper_pgr_root );
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Scrolling back to the centre on pause means the viewer reopens at the middle screen.
		moveCenterScreen( true );
	}

	@Override
	protected void onResume(){
		super.onResume();
		resetWallpaperViewer();
		moveCenterScreen( true );
	}

	private void moveCenterScreen( boolean smooth ){
		// Integer division picks the middle page: a count of 5 gives (5-1)/2 = 2, and a count of 4
		// gives 1, the lower of the two middle pages.
		int center = ( adapter.getCount() - 1 ) / 2;
		pager.setCurrentItem( center, smooth );
	}

	private void resetWallpaperViewer(){
		Context context = getApplicationContext();
		int screens_num = Integer.parseInt( Utility.getPrefsString( context, R.string.pref_key_home_screens, R.string.pref_def_home_screens ) );
		// The field starts at 0, so the first resume builds the adapter for any positive count.
		// After that, the pager is rebuilt only when the preference changes.
		if( this.screens_num != screens_num ){
			this.screens_num = screens_num;
			this.adapter = new WallpaperViewerAdapter( context, screens_num );
			PagerAdapter pager_adapter = this.adapter;
			// A single screen gets the plain adapter. Only counts above one are wrapped in
			// LoopPagerAdapter.
			if( screens_num > 1 ){
				pager_adapter = new LoopPagerAdapter( this.adapter );
			}
			pager.setAdapter( pager_adapter );
			OnPageChangeListener listener = new HomeChangeListener( pager, null, screens_num );
			pager.setOnPageChangeListener( listener );
		}
	}
}

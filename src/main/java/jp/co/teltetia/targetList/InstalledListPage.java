/*
 * Shows installed items in two tabs, themes first and wallpapers second, with each tab hosting its
 * own activity through an Intent. onCreate derives dPix from a 720-pixel reference and reads the
 * INSTALLED_TYPE extra to choose which tab starts selected. Tab indicators are
 * CustomTabContentView instances. They read the outer dPix and the fixed column sizes, so dPix
 * must be set before initTabs runs.
 */
package jp.co.teltetia.targetList;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import uistore.fieldsystem.final_launcher.R;

@SuppressWarnings("deprecation")
public class InstalledListPage extends TabActivity {

		private int viewWidth; // 画面幅
		private int viewHeight; // 画面高さ
		private float dPix = 1; //　デバイスの密度から算出される比率
		private final float colHeight = 90;
		private final float colWidth = 360;

		/** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Must come before setContentView, because window features cannot be requested once
	        // content is set.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	        
	        viewWidth = getBaseContext().getResources().getDisplayMetrics().widthPixels;
			viewHeight = getBaseContext().getResources().getDisplayMetrics().heightPixels;
			dPix = viewWidth/(float)720; //基準のlcd横幅：720
	        
	        Log.d("value","viewWidth>>>>>"+viewWidth);
	        Log.d("value","dPix>>>>>"+dPix);
			
	        setContentView(R.layout.installed_tablist);
            
            // 渡されたデータからどの一覧を出すか変える。
            Intent intent = this.getIntent();
           
            if(intent == null) {
            	// データがなければ既定のタブ
            	initTabs(ConstsTargetList.TYPE_CHAR);
            }else {
            	// A missing extra yields 0, which, like TYPE_CHAR, selects the theme tab.
            	initTabs(intent.getIntExtra(ConstsTargetList.INSTALLED_TYPE, 0));
            }
        }
	        
	     /**
	      * タブ表示の設定
	      * @param type テーマ系のタブが選択されている状態にする
	      */
        protected void initTabs(int type) {
        	try {

				TabWidget tbw = (TabWidget) findViewById(android.R.id.tabs);
				// Matches the 90-unit height of each tab image, for example 135 pixels when dPix
				// is 1.5.
				tbw.setMinimumHeight((int) (colHeight * dPix));

				final TabHost tabHost = getTabHost();

				// テーマ一覧
				final Intent themeIt = new Intent().setClass(this,
						InstalledThemeList.class);
				// 壁紙一覧
				final Intent wallpaperIt = new Intent().setClass(this,
						InstalledWallpaperList.class);

				int currentTab = 0;

				// Only INSTALLED_TYPE_WALLPAPER (90) selects the second tab; 80 and every other
				// value select the first.
				switch (type) {
				case ConstsTargetList.INSTALLED_TYPE_THEME:
					currentTab = 0;
					break;

				case ConstsTargetList.INSTALLED_TYPE_WALLPAPER:
					currentTab = 1;
					break;

				default:
					currentTab = 0;
					break;
				}

				// 開始 when : THEME
				TabHost.TabSpec spec = tabHost.newTabSpec("Theme");
				View childview1 = new CustomTabContentView(this,
						R.drawable.installed_tab_theme);
				spec.setIndicator(childview1); // viewを設定
				spec.setContent(themeIt); // intentを設定
				tabHost.addTab(spec);

				// when : WALL PAPER
				spec = tabHost.newTabSpec("LiveWallpaper");
				View childview2 = new CustomTabContentView(this,
						R.drawable.installed_tab_wallpaper);
				spec.setIndicator(childview2); // viewを設定
				spec.setContent(wallpaperIt); // intentを設定
				tabHost.addTab(spec);

				// Called after both tabs are added, because index 1 exists only once the wallpaper
				// tab is in place.
				tabHost.setCurrentTab(currentTab); // 初期値 0,1
        	}catch(Exception e){
        	}
		}
	
	   public class CustomTabContentView extends FrameLayout{

		/**
		 * Initialized after the FrameLayout super constructor and before either constructor body
		 * runs, so the two-argument constructor can inflate with it.
		 */
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public CustomTabContentView(Context context) {
		    super(context);
		}

		public CustomTabContentView(Context context, int icon) {
			this(context);
			//tabwidget.xmlを呼び出してViewを取得
			View childview1 =inflater.inflate(R.layout.tabwidget, null);
			ImageView iv1 = (ImageView) childview1.findViewById(R.id.imageview);

			iv1.setMinimumHeight((int)(colHeight*dPix));
			iv1.setMaxHeight((int)(colHeight*dPix));
			// Two 360-unit tabs span the 720-unit reference width.
			iv1.setMinimumWidth((int)(colWidth*dPix));
			iv1.setMaxWidth((int)(colWidth*dPix));

			iv1.setImageResource(icon);
			this.addView(childview1);
		}
	}	
}

/*
 * Lists the installed live wallpapers in a sorted, striped list laid out like the theme list and
 * scaled from a 720-pixel design width. getInstalledLiveWallpaper asks PackageManager for
 * wallpaper services with the configured category and makes a WallpaperDto for each one. Each dto
 * gets its label and a thumbnail taken from the wallpaper's own package, and the list is sorted by
 * label. Tapping a row shows a toast with its name and opens the system live wallpaper chooser for
 * a result; onActivityResult closes this screen when the chooser returns. The bottom button opens
 * GetListPage and also finishes this screen.
 */
package jp.co.teltetia.targetList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uistore.fieldsystem.final_launcher.R;

public class InstalledWallpaperList extends Activity {

    /**
     * Request code that links the startActivityForResult call in openLivepicker to the check in
     * onActivityResult.
     */
    private int REQUEST_CODE = 1;

	private float dens;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Row count stored before the adapter is attached; getView uses whether it is odd or even to
	 * pick the stripe order.
	 */
	private int colNum;

	private float dPix = 1;
	private float fontP = 1;

    private float colHeight = 114;
    private float iconHeight = 86;

    /**
     * Tap highlight for rows in this list. The resting colour in normal is overwritten for each
     * row by getView.
     */
    Drawable tap = new ColorDrawable(0xffffee36);
    Drawable normal = new ColorDrawable(0xffffffff);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dens = getBaseContext().getResources().getDisplayMetrics().density;
		viewWidth = getBaseContext().getResources().getDisplayMetrics().widthPixels;
		viewHeight = getBaseContext().getResources().getDisplayMetrics().heightPixels;
		// Example: a screen 720 px wide at density 2 gives fontP 720/640 = 1.125 and dPix exactly
		// 1.
		fontP = viewWidth/(dens*320);
		dPix = viewWidth/720f;
		
		setContentView(R.layout.installed_listmain);
		
		LinearLayout colLine = (LinearLayout)findViewById(R.id.titleLayout);
		colLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(dPix*54)));

		ImageView barIv = (ImageView)findViewById(R.id.title_bar);
		barIv.setMaxHeight((int)(dPix*54));
		barIv.setMinimumHeight((int)(dPix*54));
		barIv.setMaxWidth((int)(dPix*720));
		barIv.setMinimumWidth((int)(dPix*720));
		barIv.setBackgroundResource(R.drawable.wallpaper_title_bar);
		
		ImageView shadowTopIv = (ImageView)findViewById(R.id.shadow_top);
		shadowTopIv.setMaxHeight((int)(dPix*19));
		shadowTopIv.setMinimumHeight((int)(dPix*19));
		shadowTopIv.setMaxWidth((int)(dPix*720));
		shadowTopIv.setMinimumWidth((int)(dPix*720));

		ImageView shadowBottomIv = (ImageView)findViewById(R.id.shadow_bottom);
		shadowBottomIv.setMaxHeight((int)(dPix*19));
		shadowBottomIv.setMinimumHeight((int)(dPix*19));
		shadowBottomIv.setMaxWidth((int)(dPix*720));
		shadowBottomIv.setMinimumWidth((int)(dPix*720));
		
        ListView listView = (ListView)findViewById(R.id.mList);
        
		// If anything throws while querying or binding, the list stays empty with no click
		// handler, and initButtons still runs afterwards.
		try{
        
			// インストールされているライブ壁紙をリストに表示
	        List<WallpaperDto> installedList = getInstalledLiveWallpaper();
	        colNum = installedList.size();
	        ArrayAdapter<WallpaperDto> adapter = new WallpaperArrayAdapter(this, 0);
	        for(WallpaperDto installedDto : installedList){
	        	adapter.add(installedDto);
	    	}
	        listView.setAdapter(adapter);
	
	        // リストがタップされたらライブ壁紙の選択画面を表示
	        listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					ListView listView = (ListView) parent;
					// The tapped row only supplies the label for the toast; openLivepicker takes
					// no arguments, so the chooser is not told which wallpaper was tapped.
					WallpaperDto item = (WallpaperDto) listView.getItemAtPosition(position);

					// Inserts the label into the livewallpaper_set string resource as its format
					// argument.
					String toastMsg = getString(R.string.livewallpaper_set, item.label);
					
					Toast.makeText(InstalledWallpaperList.this, toastMsg, Toast.LENGTH_SHORT).show();
					openLivepicker();
					
				}
	        });
		}catch(Exception e){
        
		}
			
    	initButtons();
    }
    
    /**
     * Sizes the bottom strip to 118 design pixels and makes its image open the online list. Any
     * exception is caught and ignored, which leaves the button unwired.
     */
    protected void initButtons(){
    	try{
			LinearLayout colLine2 = (LinearLayout)findViewById(R.id.buttonLayout);
			colLine2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(dPix*118)));
	
			ImageView buttonIv = (ImageView)findViewById(R.id.button1);
			buttonIv.setMaxHeight((int)(dPix*118));
			buttonIv.setMinimumHeight((int)(dPix*118));
			buttonIv.setMaxWidth((int)(dPix*720));
			buttonIv.setMinimumWidth((int)(dPix*720));
			buttonIv.setImageResource(R.drawable.more_wallpaper_btn);
	
			buttonIv.setClickable(true);
			buttonIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(InstalledWallpaperList.this, "Now Loading...", Toast.LENGTH_LONG).show();
					openMoreList();
				}
			});
    	}catch(Exception e){
    	}

    }
    
    /**
     * Chooses how to reach the chooser by API level. Levels below 11 and from 14 upward use the
     * chooser action, and levels 11 to 13 name the livepicker activity directly. Together the
     * three conditions cover every level, so the intent always gets a target.
     */
    private void openLivepicker(){
    	
    	// Build.VERSION.SDK holds the API level as a string; for example "10" parses to 10 and
    	// takes the first branch.
    	int Ver = Integer.parseInt(Build.VERSION.SDK);
    
    	Intent intent = new Intent();
    	
    	if(Ver < Build.VERSION_CODES.HONEYCOMB){
    		
    		// API 10以下は、ACTION指定
        	intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");

    	}else if(Build.VERSION_CODES.HONEYCOMB <= Ver && Ver < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    		
    		// API 11〜13は、ライブ壁紙選択のActivity名を直接指定
            intent.setClassName("com.android.wallpaper.livepicker","com.android.wallpaper.livepicker.LiveWallpaperActivity");

    	}else if(Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Ver){
    		
    		// 4.0以上は、ACTION指定
            intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        
    	}

        // Started for a result so that onActivityResult can close this list once the chooser
        // returns.
        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        // Finishes whatever the result code is, whether the user set a wallpaper or backed out.
        if(requestCode == REQUEST_CODE){
            finish();
        }
    }
    
    private void openMoreList(){
        Intent intent = new Intent(this,GetListPage.class);
        startActivity(intent);
        // Finishing removes this list from the back stack before GetListPage shows.
        finish();
    }
    
    
    private class WallpaperArrayAdapter extends ArrayAdapter<WallpaperDto> {
        private Context context;
        public WallpaperArrayAdapter(Context context, int resourceId) {
            super(context,resourceId);
            this.context = context;
        }
           
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	WallpaperDto dto = getItem(position);
        	
        	LinearLayout layout = new LinearLayout(context);
        	
			// Striping keeps the last row grey: 2 rows come out white then grey, and 5 rows come
			// out grey, white, grey, white, grey.
			if(colNum % 2 == 0){
				if(position%2 == 0){
		            normal = new ColorDrawable(0xffffffff);
				}else{
		            normal = new ColorDrawable(0xffdadada);
				}
			}else{
				if(position%2 == 0){
		            normal = new ColorDrawable(0xffdadada);
				}else{
		            normal = new ColorDrawable(0xffffffff);
				}
			}
			
            // Pressed and focused must come before the enabled entries, because StateListDrawable
            // uses the first entry that matches.
            StateListDrawable d = new StateListDrawable();
            d.addState(new int[] { android.R.attr.state_pressed }, tap);
            d.addState(new int[] { android.R.attr.state_focused }, tap);
            d.addState(new int[] { android.R.attr.state_enabled }, normal);
            d.addState(new int[] { -android.R.attr.state_enabled }, normal);
            layout.setBackgroundDrawable(d);
        	
        	View colLayout = getLayoutInflater().inflate(R.layout.row, null);

    		LinearLayout colLine = (LinearLayout)colLayout.findViewById(R.id.colLine);
    		colLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(colHeight*dPix)));

    		ImageView ivThumbnail = (ImageView)colLayout.findViewById(R.id.colImage);
			LinearLayout.LayoutParams thumbsParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The left margin is 14 design px and the right one is twice that, for example 14 and
			// 28 px when dPix is 1.
			int pad = (int)(14 * dPix);
			thumbsParam.gravity = Gravity.CENTER_VERTICAL;
			thumbsParam.setMargins(pad, 0, pad*2, 0);
			ivThumbnail.setLayoutParams(thumbsParam);
			ivThumbnail.setMaxWidth((int)(iconHeight*dPix));
			ivThumbnail.setMaxHeight((int)(iconHeight*dPix));
			ivThumbnail.setMinimumWidth((int)(iconHeight*dPix));
			ivThumbnail.setMinimumHeight((int)(iconHeight*dPix));
			ivThumbnail.setImageDrawable(dto.thumbnailForList);

    		TextView tvName = (TextView)colLayout.findViewById(R.id.colText);
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			tvName.setSingleLine(true);
			tvName.setEllipsize(TextUtils.TruncateAt.END);
			tvName.setText(dto.label);
			tvName.setTextColor(0xff414141);
			// Text size in sp scaled by fontP, for example 16 × 1.125 = 18.
			tvName.setTextSize(16f * fontP);
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			tvName.setHeight((int)(colHeight * dPix));
            // The label width is the screen width minus 136 design px; at 720 px with dPix 1 that
            // leaves 584 px, and longer labels end in an ellipsis.
            tvName.setWidth((int)(viewWidth - (136*dPix)));

			layout.addView(colLine);
			
    		return layout;

    	}
    }

    // インストールされたライブ壁紙を取得
    private List<WallpaperDto> getInstalledLiveWallpaper(){
        PackageManager pm = getPackageManager();
        // Only services that answer the wallpaper service action and carry the category named by
        // the category_livewallpaper string are listed.
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
        String category = getString(R.string.category_livewallpaper);
        intent.addCategory(category);
        // Flags 0 adds no extra filtering. Each result is a single service, so a package with two
        // wallpaper services produces two rows.
        List<ResolveInfo> apps = pm.queryIntentServices(intent, 0);
        if(apps != null && apps.size() == 0){
            //ライブ壁紙がひとつもインストールされていない。
        }
        List<WallpaperDto> dtoList = new ArrayList<WallpaperDto>();
        // A failure while reading one service is caught inside the loop, so the remaining services
        // still load, and that entry is added even then.
        for(ResolveInfo app: apps){
            WallpaperDto dto = null;
            try {
                ApplicationInfo info = app.serviceInfo.applicationInfo;
                dto = new WallpaperDto();
                dto.label = info.loadLabel(pm).toString();
                dto.package_name = info.packageName;
                dto.thumbnailForList = getThumbnailImage(dto.package_name);
            } catch (Exception e) {
            }
            dtoList.add(dto);
        }
        // Sorted ascending by label before the count and adapter are filled, so list positions
        // follow alphabetical order.
        Collections.sort(dtoList,new WallpaperComparator());
        return dtoList;
    }
    
    /**
     * Loads the drawable named thumbnail_for_list from the wallpaper's own package through a
     * restricted package context. It returns null when the package is not found or has no such
     * drawable: getIdentifier then gives 0, and getDrawable(0) throws an exception that is caught.
     */
    private Drawable getThumbnailImage(String packageName){
        Drawable thmusDrawable = null;
        try {
            Context targetContext = this.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
            Resources mResources = targetContext.getResources();
            int resourceId = mResources.getIdentifier("thumbnail_for_list", "drawable", packageName);
            thmusDrawable = mResources.getDrawable(resourceId);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e){
        }
        return thmusDrawable;
    }
    
    /**
     * Compares labels with String.compareTo and multiplies by sort. The default of 1 gives
     * ascending, case-sensitive order, and DESC reverses it.
     */
    class WallpaperComparator implements Comparator<WallpaperDto> {
	    public static final int DESC = -1; 
	    public static final int ASC = 1; 

	    private int sort = 1; 

	    public WallpaperComparator(){
	    }
	    public WallpaperComparator(int sort){
	        this.sort = sort; 
	    }

	    @Override
	    public int compare(WallpaperDto arg0, WallpaperDto arg1) {
	        return arg0.label.compareTo(arg1.label) * sort;
	    }
	}

}

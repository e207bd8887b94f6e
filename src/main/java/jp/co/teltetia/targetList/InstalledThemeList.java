/*
 * Shows the installed themes as a sorted, striped list whose sizes are scaled from a
 * 720-pixel-wide design. onCreate works out the scale factors and sizes the title bar and shadows.
 * It then gets the themes through getInstalledTheme, which copies ThemeManager's entries into
 * ThemeDto objects and sorts them by label, and loads them into ThemeArrayAdapter. After that,
 * initButtons wires the bottom button. Tapping a row starts CheckThemeDetails for that theme, and
 * the bottom button opens GetListPage and finishes this screen. The adapter reads colNum, dPix,
 * fontP and viewWidth, so onCreate must set them before the list draws.
 */
package jp.co.teltetia.targetList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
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
import uistore.fieldsystem.final_launcher.ThemeManager;

public class InstalledThemeList extends Activity {

	private float dens;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Number of rows loaded in onCreate; getView uses whether it is odd or even to choose the
	 * stripe order.
	 */
	private int colNum;

	/**
	 * Scale factor from the 720-pixel design width to the real screen width; it stays 1 until
	 * onCreate sets it.
	 */
	private float dPix = 1;
	/**
	 * Text scale equal to the screen width in dp divided by 320, so a 360dp-wide screen gives
	 * 1.125.
	 */
	private float fontP = 1;

    /**
     * Row height and thumbnail size in design pixels; they are multiplied by dPix wherever they
     * are applied.
     */
    private float colHeight = 114;
    private float iconHeight = 86;

    /**
     * Row background while a row is pressed or focused; every row shares this one drawable.
     */
    Drawable tap = new ColorDrawable(0xff00ffa2);
    /**
     * Resting row background; getView replaces it on each call with the stripe colour of the row
     * being built.
     */
    Drawable normal = new ColorDrawable(0xffffffff);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dens = getBaseContext().getResources().getDisplayMetrics().density;
		viewWidth = getBaseContext().getResources().getDisplayMetrics().widthPixels;
		viewHeight = getBaseContext().getResources().getDisplayMetrics().heightPixels;
		// Example: a screen 1080 px wide at density 3 gives fontP 1080/960 = 1.125 and dPix
		// 1080/720 = 1.5.
		fontP = viewWidth/(dens*320);
		dPix = viewWidth/720f;
		
		setContentView(R.layout.installed_listmain);
		
		LinearLayout colLine = (LinearLayout)findViewById(R.id.titleLayout);
		// The title strip is 54 design pixels tall, which is 81 px when dPix is 1.5.
		colLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(dPix*54)));

		ImageView barIv = (ImageView)findViewById(R.id.title_bar);
		barIv.setMaxHeight((int)(dPix*54));
		barIv.setMinimumHeight((int)(dPix*54));
		barIv.setMaxWidth((int)(dPix*720));
		barIv.setMinimumWidth((int)(dPix*720));
		barIv.setBackgroundResource(R.drawable.theme_title_bar);
		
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
        
		// Any exception while loading or binding the list leaves it without an adapter or a click
		// handler, but initButtons below still runs.
		try{
        
			// インストールされているテーマをリストに表示
	        List<ThemeDto> installedList = getInstalledTheme();
	        // The row count must be stored before the adapter is attached, because getView picks
	        // the stripe colours from it.
	        colNum = installedList.size();
	        // The resource id is 0 because getView builds every row itself and uses no layout
	        // resource from the adapter.
	        ArrayAdapter<ThemeDto> adapter = new ThemeArrayAdapter(this, 0);
	        for(ThemeDto installedDto : installedList){
	        	adapter.add(installedDto);
	    	}
	        listView.setAdapter(adapter);
	
	        // リストがタップされたら詳細画面を表示
	        listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					ListView listView = (ListView) parent;
					// Items are looked up by position in the adapter, so a tap maps to the row in
					// its sorted order.
					ThemeDto item = (ThemeDto) listView.getItemAtPosition(position);
					showCheckSetTheme(item);
				}
	        });
		}catch(Exception e){
		}
        
    	initButtons();
    }
    
    /**
     * Sizes the bottom strip to 118 design pixels and makes its image open the online list. Any
     * exception here is caught and ignored, which leaves the button unwired.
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
			buttonIv.setImageResource(R.drawable.more_theme_btn);
	
			buttonIv.setClickable(true);
			buttonIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The long toast stays visible after openMoreList finishes this activity.
					Toast.makeText(InstalledThemeList.this, "Now Loading...", Toast.LENGTH_LONG).show();
					openMoreList();
				}
			});
    	}catch(Exception e){
    	}

    }
    
    private void openMoreList(){
        Intent intent = new Intent(this,GetListPage.class);
        startActivity(intent);
        // Finishing removes this list from the back stack, so pressing Back in GetListPage does
        // not come back here.
        finish();
    }
    
    
    /**
     * Hands the theme's package, label and prefix to CheckThemeDetails as extras; this list stays
     * open underneath it.
     */
    private void showCheckSetTheme(ThemeDto dto){
        
    	Intent intent = new Intent(getApplicationContext(),CheckThemeDetails.class);
    	
    	intent.putExtra("themePackageName",dto.package_name);
    	intent.putExtra("themeTitle",dto.label);
    	intent.putExtra("themePrefix",dto.prefix_name);
		
		startActivity(intent);
    	
    }
    
    private class ThemeArrayAdapter extends ArrayAdapter<ThemeDto> {
        private Context context;
        public ThemeArrayAdapter(Context context, int resourceId) {
            super(context,resourceId);
            this.context = context;
        }
           
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ThemeDto dto = getItem(position);
        	
        	LinearLayout layout = new LinearLayout(context);
        	
			// The stripes are chosen so that the last row is always grey. With 4 rows, positions 0
			// to 3 are white, grey, white, grey; with 3 rows they are grey, white, grey.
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
			
            // StateListDrawable uses the first entry that matches, so pressed and focused must
            // come before the enabled entries or the tap colour would never show. The last two
            // entries cover both enabled and disabled rows.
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
			// The margins are 14 design px on the left and 28 on the right, which is 21 and 42 px
			// when dPix is 1.5.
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
			// Text size in sp scaled by fontP, for example 18 when fontP is 1.125.
			tvName.setTextSize(16f * fontP);
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			tvName.setHeight((int)(colHeight * dPix));
            // The label width is the screen width minus 136 design px; at 1080 px that is 1080 -
            // 204 = 876 px, and longer labels end in an ellipsis.
            tvName.setWidth((int)(viewWidth - (136*dPix)));

			layout.addView(colLine);
			
    		return layout;
 
    	}
    }


	// インストールされたテーマを取得
	private List<ThemeDto> getInstalledTheme(){
		
		List<ThemeManager.ThemeInfo> themeInfoList = ThemeManager.getThemeInfoList(getApplicationContext());
		if(themeInfoList != null && themeInfoList.size() == 0){
			// テーマ無し
		}
		
		List<ThemeDto> themeDtoList = new ArrayList<ThemeDto>();
		ThemeDto themeDto = null;
        
		// Each ThemeInfo is copied into a ThemeDto, and ThemeManager is asked separately for the
		// item key of each package.
		for(ThemeManager.ThemeInfo themeInfo : themeInfoList){
			themeDto = new ThemeDto();
        	themeDto.label = themeInfo.label;
        	themeDto.package_name = themeInfo.package_name;
        	themeDto.prefix_name = themeInfo.prefix_name;
        	themeDto.thumbnailForList = themeInfo.thumbnail;
        	themeDto.item_key = ThemeManager.getItemKey(getApplicationContext(), themeInfo.package_name);
			themeDtoList.add(themeDto);
		}
		
		// 文字列昇順でソートする
		Collections.sort(themeDtoList, new ThemeComparator());
		
		return themeDtoList;
        
    }

	
	
	/**
	 * Orders themes by label using String.compareTo, which compares UTF-16 code units and is
	 * therefore case-sensitive. The sort factor sets the direction: ASC, the default, keeps the
	 * natural order and DESC reverses it.
	 */
	class ThemeComparator implements Comparator<ThemeDto> {

	    public static final int DESC = -1; 
	    public static final int ASC = 1; 

	    private int sort = 1; 

	    public ThemeComparator(){
	    }
	    public ThemeComparator(int sort){
	        this.sort = sort; 
	    }

	    @Override
	    public int compare(ThemeDto arg0, ThemeDto arg1) {
	        return arg0.label.compareTo(arg1.label) * sort;
	    }
	}

}

/*
 * Shows a confirmation screen for one theme: the title passed in by the caller, a scaled detail
 * image fetched from ThemeManager, and set and cancel buttons. onCreate first reads the screen
 * metrics and derives dPix against a 720-pixel-wide reference. It then reads the theme package,
 * title and prefix from the launching Intent. Every later size is a 720-base value multiplied by
 * dPix. The set button hands the package and prefix to the ThemeManager singleton, shows a toast
 * naming the theme and closes the screen; cancel only closes it.
 */
package jp.co.teltetia.targetList;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.ThemeManager;

/**
 * テーマの情報、詳細を表示する。
 *
 */
public class CheckThemeDetails extends Activity{

	private float dens; // 画素密度
	private int viewWidth; // 画面幅
	private int viewHeight; // 画面高さ
	private float dPix = 1; //　デバイスの密度から算出される比率
	private float fontP = 1; // フォントサイズ

	private int thumbnailHeight = 0; // サムネイル画像の枠の高さ
	private int thumbnailHeightLimit = 0; // サムネイル画像枠の高さの制限
	/**
	 * Scale shared by the thumbnail frame and image: 1.0 when the available height reaches the
	 * frame's full scaled height, below 1.0 otherwise. It is set in onCreate before any thumbnail
	 * view is sized.
	 */
	private float ajustPer = 0.0f; // サムネイル画像の枠の調整比率

	//前画面からの引継ぎ情報
	String themePackageName = null;// テーマのパッケージ名
	String themeTitle = null;// テーマのタイトル
	String themePrefixName = null;// テーマのprefix名　　ロンチャーテーマ適用で使用
	Drawable detailsDrawable = null; // 詳細枠に配置する画像

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dens = this.getBaseContext().getResources().getDisplayMetrics().density;
		viewWidth = getBaseContext().getResources().getDisplayMetrics().widthPixels;
		viewHeight = getBaseContext().getResources().getDisplayMetrics().heightPixels;
		// Font multiplier against a 320dp-wide reference: a 1080-pixel screen at density 3.0 gives
		// 1080 / 960 = 1.125, so the 17 title size becomes about 19.1.
		fontP = viewWidth/(dens*320);
		// Layout multiplier: a 1080-pixel-wide screen gives 1.5, so the 54-unit title bar becomes
		// 81 pixels.
		dPix = viewWidth/(float)720;//基準のlcd横幅：720


		setContentView(R.layout.check_theme_details);

		//遷移元からの引数の取得
		//失敗したらこの画面を終了
		boolean isSuccedBeforeData = getBeforeData();
		if(!isSuccedBeforeData) {
			finish();
		}

		// サムネイル枠の高さ：画面高さからタイトル・ボタン・余白分を引いたもの
		thumbnailHeight = (int)(viewHeight - 155*dPix - 128*dPix - 60*dPix);
		thumbnailHeightLimit = (int)(786*dPix);
		// 枠が制限より小さければ縮小率を求める
		ajustPer = 1.0f;
		// Continuing the example, 681 < 786 gives ajustPer = 681 / 786 ≈ 0.866. On 1080x1920 (dPix
		// 1.5) the height 1405 exceeds the 1179 limit, so the factor stays 1.0.
		if(thumbnailHeight < thumbnailHeightLimit) {
			ajustPer = (float)thumbnailHeight / thumbnailHeightLimit;
		}

		// タイトル枠
		LinearLayout lLayout = (LinearLayout) findViewById(R.id.titleLayoutDetail);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,
    			(int)(54*dPix));
    	lLayout.setLayoutParams(lp);

    	ImageView iv = (ImageView) findViewById(R.id.title_barDetail);
    	iv.setMaxHeight((int) (54*dPix));
    	iv.setMinimumHeight((int) (54*dPix));
    	iv.setMaxWidth((int) (720*dPix));
    	iv.setMinimumWidth((int)(720*dPix));
    	iv.setBackgroundResource(R.drawable.theme_title_bar);

    	//タイトル文字
    	LinearLayout tLayout = (LinearLayout) findViewById(R.id.theme_titleLayout);
    	LinearLayout.LayoutParams tLp = new LinearLayout.LayoutParams(
    			(int)(viewWidth-(12*dPix)),//左右に6ピクセルずつの隙間
    			(int)(82*dPix));
    	tLayout.setLayoutParams(tLp);

    	TextView tv = (TextView) findViewById(R.id.theme_title);
    	tv.setGravity(Gravity.CENTER);
    	tv.setTextSize(17*fontP);
    	tv.setShadowLayer(2*dPix, 2*dPix, 2*dPix, 0x50888888);
    	tv.setSingleLine(true);
    	tv.setEllipsize(TextUtils.TruncateAt.END);
    	tv.setText(themeTitle);

    	// 影
    	ImageView shadowIv = (ImageView) findViewById(R.id.shadowImageDetail);
    	shadowIv.setMaxHeight((int)(19*dPix));
    	shadowIv.setMinimumHeight((int)(19*dPix));
    	shadowIv.setMaxWidth((int)(720*dPix));
    	shadowIv.setMinimumWidth((int)(720*dPix));

    	// サムネイル枠の高さ設定
    	FrameLayout fl = (FrameLayout) findViewById(R.id.thumbnail_base);
    	fl.setLayoutParams(new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,
    			thumbnailHeight));

		// 描画領域が可変なのでjavaコード内でレイアウト設定
    	ImageView thumbFrameIv = (ImageView) findViewById(R.id.theme_thumbnail_frame);
    	// The frame is 528x786 units and the detail image is 462x720, both multiplied by the same
    	// ajustPer. At any scale the image therefore keeps a 33-unit border on every side inside
    	// the frame.
    	thumbFrameIv.setMinimumWidth((int)(528*dPix*ajustPer));
    	thumbFrameIv.setMinimumHeight((int)(786*dPix*ajustPer));
    	thumbFrameIv.setMaxWidth((int)(528*dPix*ajustPer));
    	thumbFrameIv.setMaxHeight((int)(786*dPix*ajustPer));
    	thumbFrameIv.setImageResource(R.drawable.thumbnail_frame);

    	// テーマ詳細画像 取得
    	detailsDrawable = ThemeManager.getDetailImage(getApplicationContext(), themePackageName, themePrefixName);
    	// 詳細画像設定
    	ImageView thumbIv = (ImageView) findViewById(R.id.theme_thumbnail);
    	thumbIv.setMinimumWidth((int)(462*dPix*ajustPer));
    	thumbIv.setMinimumHeight((int)(720*dPix*ajustPer));
    	thumbIv.setMaxWidth((int)(462*dPix*ajustPer));
    	thumbIv.setMaxHeight((int)(720*dPix*ajustPer));
    	thumbIv.setImageDrawable(detailsDrawable);


    	//ボタン設定
    	LinearLayout btnLayout = (LinearLayout) findViewById(R.id.chk_theme_btnLayout);
    	// 508 = two 228-wide buttons plus the cancel button's 52-unit left margin; 128 = the
    	// 112-unit button height plus the 16-unit bottom padding set next.
    	LinearLayout.LayoutParams btnLayoutparams = new LinearLayout.LayoutParams(
    			(int)(508*dPix),
    			(int)(128*dPix));
    	btnLayout.setLayoutParams(btnLayoutparams);

    	// 下に16ピクセルの隙間を設ける
    	btnLayout.setPadding(0, 0, 0, (int)(16*dPix));


    	// ボタンの画像のリソース読み込み
    	Resources bLresources = this.getResources();
    	Drawable tapBtn = bLresources.getDrawable(R.drawable.theme_set_btn_selected);
    	Drawable normalBtn = bLresources.getDrawable(R.drawable.theme_set_btn_unselected);
    	StateListDrawable d = new StateListDrawable();
    	// A StateListDrawable uses the first entry whose states match, so pressed and focused must
    	// come before the enabled entry. With enabled first, a pressed button, which is also
    	// enabled, would show the normal image.
    	d.addState(new int[]{android.R.attr.state_pressed}, tapBtn);
    	d.addState(new int[]{android.R.attr.state_focused}, tapBtn);
    	d.addState(new int[]{android.R.attr.state_enabled}, normalBtn);

    	LinearLayout.LayoutParams btnParamsL = new LinearLayout.LayoutParams(
        		(int)(228*dPix),
        		(int)(112*dPix));

    	// セットボタン
    	ImageButton btnIvL = (ImageButton) findViewById(R.id.chk_theme_btn1);
    	btnIvL.setMinimumWidth((int)(228*dPix));
    	btnIvL.setMinimumHeight((int)(112*dPix));
    	btnIvL.setMaxWidth((int)(228*dPix));
    	btnIvL.setMaxHeight((int)(112*dPix));
    	btnIvL.setLayoutParams(btnParamsL);
    	btnIvL.setImageDrawable(d);
    	btnIvL.setClickable(true);
    	btnIvL.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// テーマセット
				execSetTheme();
			}
		});

    	// ボタンの画像のリソース読み込み
    	Drawable tapCancelBtn = bLresources.getDrawable(R.drawable.theme_cancel_btn_selected);
    	Drawable normalCancelBtn = bLresources.getDrawable(R.drawable.theme_cancel_btn_unselected);
    	StateListDrawable dC = new StateListDrawable();
    	dC.addState(new int[]{android.R.attr.state_pressed}, tapCancelBtn);
    	dC.addState(new int[]{android.R.attr.state_focused}, tapCancelBtn);
    	dC.addState(new int[]{android.R.attr.state_enabled}, normalCancelBtn);

    	// Kept separate from the set button's params because only this one carries the 52-unit
    	// left margin that spaces the two buttons.
    	LinearLayout.LayoutParams btnParamsR = new LinearLayout.LayoutParams(
        		(int)(228*dPix),
        		(int)(112*dPix));
    	btnParamsR.setMargins((int)(52*dPix), 0, 0, 0);

    	// キャンセルボタン
    	ImageButton btnIvR = (ImageButton) findViewById(R.id.chk_theme_btn2);
    	btnIvR.setMinimumWidth((int)(228*dPix));
    	btnIvR.setMinimumHeight((int)(112*dPix));
    	btnIvR.setMaxWidth((int)(228*dPix));
    	btnIvR.setMaxHeight((int)(112*dPix));
    	btnIvR.setLayoutParams(btnParamsR);
    	btnIvR.setImageDrawable(dC);
    	btnIvR.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 使用するデータを前画面から取得する
	 * @return
	 * 		true : 成功　false : 失敗
	 */
	private boolean getBeforeData(){
		// Success depends only on an Intent being present; absent extras leave the matching fields
		// null and still return true.
		boolean ret = false;
		Intent intent = getIntent();

		if(intent != null){
			themePackageName = intent.getStringExtra("themePackageName");
			themeTitle = intent.getStringExtra("themeTitle");
			themePrefixName = intent.getStringExtra("themePrefix");
			ret = true;
		}

		return ret;
	}


	/**
	 *  テーマの変更
	 */
	private void execSetTheme() {
		// Both values come unchanged from the launching Intent through getBeforeData.
		ThemeManager tm = ThemeManager.getInstance();
		// パッケージ変更
		tm.setPackageName(this, themePackageName);
		// ホームのパーツ変更
		tm.setPrefixName(this, themePrefixName);

		// 適用完了のメッセージ表示
		String toastMsg = getString(R.string.theme_set_message, themeTitle);
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
		finish();
	}
}

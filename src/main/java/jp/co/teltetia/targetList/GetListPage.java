/*
 * Hosts a WebView that shows the downloadable list page and lets that page's JavaScript drive the
 * app. onCreate derives scale factors against a 480-pixel reference, clears the new-information
 * flag, then calls reloadWebView. The page address comes from default shared preferences, with a
 * constant fallback, plus a language query. The JsObj bridge, registered as AndroidFunction, lets
 * the page open the installed list, open a store page or close this screen. An exception during
 * setup, or a load error reported to GetListWebViewClient, switches to InstalledListPage and
 * finishes this activity.
 */
package jp.co.teltetia.targetList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.home.NewInfomation;

public class GetListPage extends Activity {

	private float dens; // 画素密度
	private int viewWidth; // 画面幅
	private int viewHeight; // 画面高さ
	private float dPix = 1; //　デバイスの密度から算出される比率
	private float fontP = 1; // フォントサイズ
	private float colHeight = 100;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dens = this.getBaseContext().getResources().getDisplayMetrics().density;
		viewWidth = getBaseContext().getResources().getDisplayMetrics().widthPixels;
		viewHeight = getBaseContext().getResources().getDisplayMetrics().heightPixels;
		fontP =  viewWidth/(dens*320);
		dPix = viewWidth/(float)480; //基準のlcd横幅：480


		setContentView(R.layout.get_listmain);

		// 新着情報フラグOFF
		NewInfomation.getInstance().saveNewInfoFlag(getApplicationContext(), false);


 		reloadWebView();
	}


	   protected void onResume() {
		   super.onResume();
	}

	   protected void onDestroy() {
		   super.onDestroy();
	}

	   private void reloadWebView(){
		   try{
			   WebView myWebView = (WebView) findViewById(R.id.mWwebview);

			   myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			   myWebView.getSettings().setJavaScriptEnabled(true);
			   JsObj jsObj = new JsObj(getApplicationContext());
			   // Page scripts reach the JsObj methods through the global name AndroidFunction,
			   // which requires the JavaScript setting enabled just above.
			   myWebView.addJavascriptInterface(jsObj, "AndroidFunction");
			   myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);	// スクロールバー
		       myWebView.setVerticalScrollbarOverlay(true);

		       //ズーム対応設定
		       myWebView.getSettings().setUseWideViewPort(true); //WebViewを、ズームアウトをするモードにする
		       myWebView.getSettings().setLoadWithOverviewMode(true); // WebViewを画面に収まるサイズにズームアウトする

		       //遷移時の表示言語の設定
		       String lang = getResources().getConfiguration().locale.getLanguage();
               String listUrl = PreferenceManager.getDefaultSharedPreferences(this)
                       .getString(ConstsTargetList.DOWNLOAD_LIST_URL_KEY, ConstsTargetList.DOWNLOAD_LIST_URL);
               // The stored value is concatenated directly, so it needs a trailing slash. With a
               // Japanese locale the request ends in index.php?lang=ja.
               myWebView.loadUrl( listUrl + "index.php?lang=" + lang);

               //タッチ
               myWebView.requestFocus();
               // From this point on, load errors reach onReceivedError and send the user to the
               // installed list.
               myWebView.setWebViewClient(new GetListWebViewClient(getApplicationContext()));
		   }catch(Exception e){
			   // The fallback also finishes this activity, so a setup failure leaves this screen
			   // closed.
			   startInstalledListPage(getApplicationContext());
		   }
	   }

	   /**
	    * インストール済み一覧を開き、この画面を終了する
	    * @param context
	    */
	   private void startInstalledListPage(Context context){
			// The passed Context is the application context for all three callers and only builds
			// the Intent; startActivity and finish run on this activity.
			Intent intent = new Intent(context, InstalledListPage.class);
			startActivity(intent);
			finish();
	   }

	   /**
	    * GooglePlayを開く
	    * @param packageName
	    */
	   private void startGooglePlay(String packageName){
			// Builds a market-scheme details URI from the package name the page supplies.
			Uri uri = Uri.parse("market://details?id="+packageName);
			Intent mkt = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(mkt);
	   }

	   /**
	    * この画面を終了する。
	    */
	   private void closePage(){
		   finish();
	   }

	   /**
	    * webviewの動作制御
	    */
	   class GetListWebViewClient extends WebViewClient{
		   private Context context;
		   public GetListWebViewClient(Context cxt){
			   this.context = cxt;
		   }

		   /**
		    * ページ表示開始
		    */
		   @Override
		   public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
		   }

		   /**
		    * ページ終了
		    */
		   @Override
		   public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
		   }

		   /**
		    * エラー発生時の処理
		    */
		   @Override
		   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any exception while switching screens is discarded so that the WebView callback
				// returns normally.
				try{
					startInstalledListPage(context);
				}catch(Exception e){
				}
		   }
	   }

	   /**
	    * webviewのJavaScriptからのコール対応
	    */
	   class JsObj{
		   private Context context;
		   public JsObj(Context cxt){
			   this.context = cxt;
		   }
		   /**
		    * Each bridge method forwards to the enclosing activity, so page calls act on this
		    * activity instance.
		    */
		   public void openInstalledList(){
			    startInstalledListPage(this.context);
		   }
		   public void openGooglePlay(String packageName){
			    startGooglePlay(packageName);
		   }
		   public void closeSelfPage(){
			   closePage();
		   }
	   }
}

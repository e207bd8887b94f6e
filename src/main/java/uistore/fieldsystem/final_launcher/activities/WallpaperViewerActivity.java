/*
 * Shows one blank page per home screen in a PagerLayout so that scrolling it moves the system
 * wallpaper. onResume rebuilds the pages from the home screen rows in the configured range and
 * starts on the last opened screen. onPageChanged turns the pager position into a horizontal
 * wallpaper offset.
 */
package uistore.fieldsystem.final_launcher.activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import uistore.fieldsystem.final_launcher.PagerLayout;
import uistore.fieldsystem.final_launcher.R;
import uistore.fieldsystem.final_launcher.Utility;
import uistore.fieldsystem.final_launcher.home.HomeProvider;

public class WallpaperViewerActivity extends Activity implements PagerLayout.OnPageChangeListener {

	private PagerLayout pager;
	private WallpaperManager wm;

	@Override
	public void onPageChanged(int currentChild, float offset) {
		// Example with 5 pages (max 4): position 2.0 gives 0.5, 4.3 gives 1 - 0.3 = 0.7, and -0.2
		// gives 0.2.
		float max = pager.getChildCount() - 1.0f;
		float os = currentChild + offset;
		// 端を越えたスクロールは折り返して壁紙位置に変換する
		float wo = os > max ? 1.0f - (os - max) : os < 0.0f ? -os : os / max;

		wm.setWallpaperOffsets(pager.getWindowToken(), wo, 0.0f);
		// One step per page gap; 5 pages give steps of 0.25.
		wm.setWallpaperOffsetSteps(1.0f / max, 0.0f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wallpaper_viewer);

		wm = WallpaperManager.getInstance(this);
		pager = (PagerLayout) findViewById(R.id.viewer_pager);
		pager.setOnPageChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// add each page
		int pageSize = Integer.parseInt(Utility.getPrefsString(this,
				R.string.pref_key_home_screens, R.string.pref_def_home_screens));

		// 取得開始終了インデックス
		int start = (HomeProvider.HomeScreenTable.HOME_SCREENS_NUM - pageSize) / 2;
		// Centres the range among all screens; with 9 screens and pageSize 5, start is 2 and end
		// is 7, covering orders 2 to 6.
		int end = start + pageSize;

		// Cursolの取得
		Cursor cursor = getContentResolver()
				.query(HomeProvider.HomeScreenTable.CONTENT_URI, null,
						"(" + "home_screen_table_col_order" + " >= "
								+ start + ")AND(" + "home_screen_table_col_order"
								+ " < " + end + ")", null,
						"home_screen_table_col_order");

		if (cursor != null) {
			int[] ids = new int[cursor.getCount()]; // スクリーンIDの配列
			int currentId = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("pref_key_last_opened_home", 0);

			// If no row matches the last opened id, the pager starts on the middle page; for
			// example, 5 ids give index 2.
			int current = ids.length / 2; // デフォルトの現在位置をセンターに設定
			int pos = 0;
			pager.removeAllViews(); // pages of an earlier resume

			for (boolean flag = cursor.moveToFirst(); flag; flag = cursor
					.moveToNext(), pos++) { // cursorを移動しながら
				ids[pos] = cursor.getInt(cursor
								.getColumnIndex("_id")); // スクリーンIDを取得して

				if (ids[pos] == currentId) { // 最後にひらいていたものと一致すれば現在位置とする
					current = pos;
				}

				// Pages are empty Views; only their number matters, for paging and for the offset
				// maths.
				pager.addView(new View(this));
			}
			pager.setCurrentChild(current); // 初期位置の設定

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}

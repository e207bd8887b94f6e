/*
 * Shared constants for the theme and wallpaper list screens: intent extra and preference keys, the
 * two installed-list type codes, and the default list page address.
 */
package jp.co.teltetia.targetList;

public interface ConstsTargetList {
	// テーマ/壁紙一覧に表示するタイトル
	public static final String THUMBNAIL_FOR_LIST = "thumbnail_for_list";

	// テーマ/壁紙詳細ページに表示する画像
	public static final String THUMBNAIL_FOR_DETAILS = "thumbnail_for_details";

	// 配布元ディストリビューションID
	public static final int DISTRIBUTION_ID_1 = 1;

	/* 文字コード */
	public static final String CHARACTER_CODE = "MS932";

	// インストール済みの一覧のタイプ
	public static final String INSTALLED_TYPE = "installed_type";
	/**
	 * InstalledListPage maps 90 to the wallpaper tab; it maps 80, like any other value, to the
	 * theme tab.
	 */
	public static final int INSTALLED_TYPE_THEME = 80;
	public static final int INSTALLED_TYPE_WALLPAPER = 90;

	// 読込中のメッセージ
	public static final String READING_MSG = "Now Loading...";

	// 新着情報のフラグと更新日のキー
	public static final String NEWINFO_FLAG = "newinfo_flag";
	public static final String NEWINFO_UPDATE_DATE = "newinfo_update_date";

	public static final boolean DEBUG_FLAG = false;

	/**
	 * TYPE_CHAR (0) is what InstalledListPage passes when no Intent exists; it matches neither
	 * installed type, so the theme tab opens.
	 */
	public static final int TYPE_CHAR = 0;
	public static final int TYPE_IMAGE = TYPE_CHAR + 1;

	/* 一覧ページのURL */
	public static final String DOWNLOAD_LIST_URL = "http://contents.example/";
	// 一覧ページのURLの設定キー（未設定ならDOWNLOAD_LIST_URL）
	public static final String DOWNLOAD_LIST_URL_KEY = "download_list_url";
}

package jp.co.teltetia.sips;

/**
 * SIPS通信に関する定数定義インタフェース
 * 必要に応じて編集してください
 * 
 *
 */
public interface ConstsSips {

	/**
	 * SIPSで配信しているコンテンツ種別：文字列
	 */
	static final int TYPE_CHAR = 0;
	/**
	 * SIPSで配信しているコンテンツ種別：画像
	 */
	static final int TYPE_IMAGE = 1;

	/**
	 *  SIPSのURL
	 */
	static final String SERVER_URL = "http://contents-server.example/";
	/**
	 *  SIPSのアプリケーション格納ディレクトリ
	 */
	static final String SERVER_APPLICATION_DIR = "sips/application/";
	/**
	 *  SIPSのコンテンツ格納ディレクトリ
	 */
	static final String SERVER_CONTENTS_DIR = "sips/contents/";	
	
	/**
	 *  通信リトライ回数
	 */
	static final int RETRY_CNT = 3;	
	
	/**
	 *  通信リトライ間隔(ミリ秒)
	 */
	static final int RETRY_INTERVAL = 5000;	
	
	/**
	 * 文字コード
	 */
	static final String CHARACTER_CODE = "UTF-8";
	
	/**
	 * デバッグフラグ
	 */
	static final boolean DEBUG_FLAG = false;
	
	
}

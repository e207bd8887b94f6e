package jp.co.teltetia.sips;

/**
 * SIPS通信処理を行うクラス
 * 
 *
 */
public interface BaseConnection {

	/**
	 * 通信処理開始メソッド
	 * 
	 * @param outHours 定義した通信処理間隔(時間)
	 */
	void start(int outHours);
	
	/**
	 * 通信処理停止メソッド
	 * 
	 */
	void stop();
}

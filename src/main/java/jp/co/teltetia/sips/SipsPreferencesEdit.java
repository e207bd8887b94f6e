/*
 * Stores the last applied content version for each distribution ID in the private "SIPS"
 * preferences, under keys such as "distributionId-7". SipsConnection compares readVersion with the
 * server's version to decide what to download again.
 */
package jp.co.teltetia.sips;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferencesにアクセスするためのクラス
 * 
 * 
 */
public class SipsPreferencesEdit {
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public SipsPreferencesEdit(Context context){
	    prefs = context.getSharedPreferences("SIPS", Context.MODE_PRIVATE);
	}

	/**
	 * Version保存する(引数：distributionId, version)
	 * 
	 * @param distributionId
	 * @param version
	 */
    public void saveVersion(int distributionId, int version){
	    prefsEditor = prefs.edit();
	    prefsEditor.putInt("distributionId-"+Integer.toString(distributionId), version);
	    // commit writes synchronously and blocks until the value is stored.
	    prefsEditor.commit();
    }
    
    /**
	 * Versionを読み込みする(引数:distributionId)
	 * 
	 * @param distributionId
	 * @return
	 */
    public int readVersion(int distributionId){
    	// -1 when nothing has been saved, which is lower than any non-negative server version.
    	return prefs.getInt("distributionId-"+Integer.toString(distributionId), -1);
    }

}

/*
 * Keeps a "new information" flag and a last-seen update time in the default shared preferences.
 * isNewInfoFlag first calls checkNewInfo, which reads the content record from SipsDatabaseAccess
 * and compares its update time with the stored one. When the record is strictly newer, the flag is
 * set to true and the stored time advances. checkNewInfo only ever sets the flag; clearing it is
 * left to callers of saveNewInfoFlag.
 */
package uistore.fieldsystem.final_launcher.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.teltetia.sips.InfoContentsDto;
import jp.co.teltetia.sips.SipsConnection;
import jp.co.teltetia.sips.SipsDatabaseAccess;

public final class NewInfomation {

	/** シングルトンクラスインスタンス. */
	private static NewInfomation instance = null;

	public static NewInfomation getInstance() {
		// The instance is created lazily, checked again under the class lock so that only one is
		// built.
		if(instance == null) {
			synchronized(NewInfomation.class) {
				if(instance == null) {
					instance = new NewInfomation();
				}
			}
		}
		return instance;
	}

	/** 通信実行(パラメータ指定). */
	public void connectSips(Context context, int hour) {
		
		// The application context is passed, so the connection does not keep the caller's context
		// alive.
		SipsConnection sipsConnection = new SipsConnection(context.getApplicationContext(), 1, 1);
		sipsConnection.start(hour);
	}
	
	/** 新着フラグの状態を取得 */
	public boolean isNewInfoFlag(Context context) {
		
		// 新着情報の更新
		checkNewInfo(context);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("newinfo_flag", false);
	}
	
	/** 新着フラグの状態を保存 */
	public void saveNewInfoFlag(Context context, boolean newInfoFlag) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("newinfo_flag", newInfoFlag);
		editor.commit();
	}
	
	/** 新着をクリックする前の更新日時を取得 */
	private String getBeforeUpdateDate(Context context) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With nothing stored yet, a fixed default time is returned, so any later record counts as
		// new.
		return prefs.getString("newinfo_update_date", "2012-01-01 00:00:00");
	}
	
	/** 新着をクリックする前の更新日時を保存 */
	private void saveNewInfoUpdateDate(Context context, String updateDate) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("newinfo_update_date", updateDate);
		editor.commit();
	}
	
	/** DBにアクセスして情報を元に新着があった場合は保存 */
	private void checkNewInfo(Context context) {

		SipsDatabaseAccess da = new SipsDatabaseAccess(context);
		InfoContentsDto data = da.findContents(1);
		// A missing record or update time leaves both the flag and the stored time unchanged.
		if (data == null || data.updateDate == null) {
			return;
		}
		
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date updateDate = sf.parse(data.updateDate);
			Date beforeUpdateDate = sf.parse(getBeforeUpdateDate(context));
			int result = updateDate.compareTo(beforeUpdateDate);
			// Equal times do not count as new, so the same record never sets the flag twice.
			if (result > 0) {
				// 新着ありのフラグ
				saveNewInfoFlag(context, true);
				
				// 更新日時を保存
				saveNewInfoUpdateDate(context, data.updateDate);
			}

		} catch (ParseException e) {
		}
	}
}

/*
 * Holds one drawer tab's id, label, icon and visibility flag. The two static factories build the
 * history and running tabs. Each gets a fixed negative id, a localized name and a visibility read
 * from the default shared preferences, which falls back to VISIBLE when nothing is stored. Their
 * icon stays DEFAULT_VALUE. The constructor and the id, name and icon setters are protected, so
 * only visibility can be changed through the public API.
 */
package uistore.fieldsystem.final_launcher.drawer.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import uistore.fieldsystem.final_launcher.R;

public class UserDrawerDto {
	/**
	 * -1 marks a field that was never set; id, icon and visibility all start with it.
	 */
	public static final int DEFAULT_VALUE = -1;
	public static final int INVISIBLE = 0;
	public static final int VISIBLE = 1;

	private int id = DEFAULT_VALUE;
	private int icon = DEFAULT_VALUE;
	private int visibility = DEFAULT_VALUE;
	private String name = null;

	public static UserDrawerDto getHistoryDrawerDto(Context context) {
		Context app_context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(app_context);
		UserDrawerDto dto = new UserDrawerDto();
		// -2 identifies the history tab; the running tab below uses -3.
		dto.setId(-2);
		dto.setName(app_context
				.getString(R.string.act_drawer_tab_recent));
		dto.setVisibility(prefs.getInt(
				"__pref_key_visibility_history", VISIBLE));
		return dto;
	}

	public static UserDrawerDto getRunningDrawerDto(Context context) {
		Context app_context = context.getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(app_context);
		UserDrawerDto dto = new UserDrawerDto();
		dto.setId(-3);
		dto.setName(app_context
				.getString(R.string.act_drawer_tab_running));
		dto.setVisibility(prefs.getInt(
				"__pref_key_visibility_running", VISIBLE));
		return dto;
	}

	protected UserDrawerDto() {
		// Do nothing.
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public int getVisibility() {
		return visibility;
	}

	protected void setId(int id) {
		this.id = id;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setIcon(int icon) {
		this.icon = icon;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

}

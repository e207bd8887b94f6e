package uistore.fieldsystem.final_launcher.prefs;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import uistore.fieldsystem.final_launcher.R;

/**
 * The launcher's preference screen. Every value is stored under the key the launcher reads, and
 * read again by the home screen, dock and drawer when they are shown next.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle saved_state) {
		super.onCreate(saved_state);
		// All entries and their keys come from the XML resource; this class adds no handling of
		// its own.
		addPreferencesFromResource(R.xml.preferences);
	}
}

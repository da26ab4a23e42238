/*
 * Shows the settings screen built from R.xml.config through the activity-level preference API,
 * without fragments.
 */
package es.garbero.android.meparking;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings (R.xml.config), kept in the default preferences.
 */
public class PrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.config);
	}
}

/*
 * Shows the preference screen defined by R.xml.preferences and disables the "scale" checkbox on
 * small displays. Preferences whose key starts with "http" open as links through a chooser, and
 * the menu key closes the screen. The change listener is registered in onResume and removed in
 * onPause, so each change reruns updateSummary only while the screen is visible.
 */
package net.garvavex.spider;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

public class OptionsActivity extends PreferenceActivity  implements
			SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		m_scalePreference = (CheckBoxPreference) getPreferenceScreen().findPreference("scale");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Small means both sides are under 560 px: a 480x800 display does not count, but a 480x320
		// one does.
		m_smallScreen = dm.widthPixels < 560 && dm.heightPixels < 560;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listen for preference changes while visible
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		updateSummary(getPreferenceScreen().getSharedPreferences());
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stop listening for preference changes
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updateSummary(sharedPreferences);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Such keys are treated as URLs; returning false after starting the chooser skips the
		// default handling.
		if (preference.getKey().startsWith("http")) {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(preference.getKey()));
			startActivity(Intent.createChooser(myIntent, "View external page"));
			return false;
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Ignores the given preferences and only disables the scale checkbox when the small-screen
	 * flag set once in onCreate is true.
	 */
	private void updateSummary(SharedPreferences sharedPreferences) {
		if ( m_smallScreen ) {
			m_scalePreference.setEnabled(false);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the menu key closes the screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
			return false;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	private boolean m_smallScreen;
	private CheckBoxPreference m_scalePreference;
}

/*
 * Shows the preference screens from the preferences XML resource and reports each start and stop
 * of the screen to EasyTracker, so analytics can tell when the settings screen is in use.
 */
package com.melratec.android.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.melratec.android.R;

/**
 * Settings: clear the history, connect or remove Twitter and Facebook, and log out.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker sees the screen as open only while it
		// is visible.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}

/*
 * Settings entry that, when tapped, clears the saved groups from the app's private preferences
 * file and then opens HistoryListActivity.
 */
package com.melratec.android.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;

import com.melratec.android.activities.HistoryListActivity;
import com.melratec.android.activities.Preferences;

public class ClearHistoryPreference extends Preference {
	
	Intent intent;
	
	/**
	 * Name of the private SharedPreferences file handed to Preferences.clearGroups, built from the
	 * Preferences class name plus ".PrefsFile".
	 */
	public static final String PREFS_NAME = Preferences.class.getName() + ".PrefsFile";

	public ClearHistoryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.intent = new Intent(context, HistoryListActivity.class);
		// CLEAR_TOP closes any activities above an existing HistoryListActivity instead of
		// stacking a new copy on top.
		this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
	
	@Override
	protected void onClick() {
		super.onClick();
		
		SharedPreferences settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Preferences.clearGroups(settings);

		getContext().startActivity(intent);
	}

}

/*
 * Stores a list of groups, each with its league, in SharedPreferences as indexed keys and reads
 * them back. writeGroups saves the count under GROUP_COUNT_PARAM and every field under its
 * parameter name followed by "[i]", all in one commit. readGroups and readGroupAbbrs loop up to
 * that stored count and rebuild the values, with defaults of 0, an empty string or, for the icon,
 * null. clearGroups removes every key in the given preferences, not only the group keys.
 */
package com.melratec.android.activities;

import android.content.SharedPreferences;
import android.util.Log;

import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.parcelable.LeagueDetails;

import java.util.ArrayList;
import java.util.List;

public class Preferences {

	/**
	 * Every key is the class name plus a field name. All of them except the count get an index
	 * such as "[0]" appended when read or written.
	 */
	public static final String LEAGUE_ID_PARAM = Preferences.class.getName()
			+ ".leagueId";
	public static final String LEAGUE_ABBR_PARAM = Preferences.class.getName()
			+ ".leagueAbbr";
	public static final String LEAGUE_NAME_PARAM = Preferences.class.getName()
			+ ".leagueName";
	public static final String GROUP_COUNT_PARAM = Preferences.class.getName()
			+ ".groupCount";
	public static final String GROUP_ID_PARAM = Preferences.class.getName()
			+ ".groupId";
	public static final String GROUP_ABBR_PARAM = Preferences.class.getName()
			+ ".groupAbbr";
	public static final String GROUP_NAME_PARAM = Preferences.class.getName()
			+ ".groupName";
	public static final String GROUP_ICON_PARAM = Preferences.class.getName()
			+ ".groupIcon";
	public static final String GROUP_HASHTAGS_PARAM = Preferences.class
			.getName() + ".groupHashTags";
	private static final String TAG = Preferences.class.getName();

	/**
	 * Returns only the group abbreviations, in stored order. A missing count gives an empty list,
	 * and a missing entry gives an empty string.
	 */
	public static List<String> readGroupAbbrs(SharedPreferences settings) {
		int groupCount = settings.getInt(Preferences.GROUP_COUNT_PARAM, 0);
		Log.d(TAG, GROUP_COUNT_PARAM + ":" + groupCount);
		List<String> values = new ArrayList<String>(groupCount);

		for (int i = 0; i < groupCount; i++) {
			String value = settings.getString(Preferences.GROUP_ABBR_PARAM
					+ "[" + i + "]", "");
			values.add(value);
			Log.d(TAG, GROUP_ABBR_PARAM + "[" + i + "]:" + value);
		}
		return values;
	}
	
	/**
	 * Rebuilds one GroupDetails with its LeagueDetails for each index below the stored count. For
	 * example, a count of 2 reads keys ending in "[0]" and "[1]", and any keys for higher indexes
	 * left from an earlier, longer list are ignored.
	 */
	public static List<GroupDetails> readGroups(SharedPreferences settings) {
		int groupCount = settings.getInt(Preferences.GROUP_COUNT_PARAM, 0);
		Log.d(TAG, GROUP_COUNT_PARAM + ":" + groupCount);
		List<GroupDetails> details = new ArrayList<GroupDetails>(groupCount);

		for (int i = 0; i < groupCount; i++) {
			LeagueDetails league = new LeagueDetails();
			league.leagueId = settings.getInt(
					Preferences.LEAGUE_ID_PARAM + "[" + i + "]", 0);
			Log.d(TAG, LEAGUE_ID_PARAM + "[" + i + "]:" + league.leagueId);

			league.leagueAbbr = settings.getString(
					Preferences.LEAGUE_ABBR_PARAM + "[" + i + "]", "");
			Log.d(TAG, LEAGUE_ABBR_PARAM + "[" + i + "]:" + league.leagueAbbr);

			league.leagueName = settings.getString(
					Preferences.LEAGUE_NAME_PARAM + "[" + i + "]", "");
			Log.d(TAG, LEAGUE_NAME_PARAM + "[" + i + "]:" + league.leagueName);

			GroupDetails group = new GroupDetails();
			group.league = league;
			group.id = settings.getInt(
					Preferences.GROUP_ID_PARAM + "[" + i + "]", 0);
			Log.d(TAG, GROUP_ID_PARAM + "[" + i + "]:" + group.id);

			group.abbr = settings.getString(
					Preferences.GROUP_ABBR_PARAM + "[" + i + "]", "");
			Log.d(TAG, GROUP_ABBR_PARAM + "[" + i + "]:" + group.abbr);

			group.name = settings.getString(
					Preferences.GROUP_NAME_PARAM + "[" + i + "]", "");
			Log.d(TAG, GROUP_NAME_PARAM + "[" + i + "]:" + group.name);

			// The icon defaults to null, and an empty stored icon is turned into null as well, so
			// an absent icon always comes back as null.
			group.icon = settings.getString(
					Preferences.GROUP_ICON_PARAM + "[" + i + "]", null);
			Log.d(TAG, GROUP_ICON_PARAM + "[" + i + "]:" + group.icon);
			if (group.icon != null) {
				if (group.icon.equals("")) {
					group.icon = null;
				}
			}

			details.add(group);
		}
		return details;
	}
	
	public static void writeGroups(List<GroupDetails> groups, SharedPreferences settings) {
		SharedPreferences.Editor editor = settings.edit();
		// The count goes into the same editor as the entries, so it equals the number of indexed
		// entries written by the loop below.
		editor.putInt(Preferences.GROUP_COUNT_PARAM, groups.size());
		// i follows list order, giving keys from "[0]" up to "[size-1]".
		int i = 0;
		for(GroupDetails detail : groups) {
			editor.putInt(Preferences.LEAGUE_ID_PARAM + "[" + i + "]",
					detail.league.leagueId);
			editor.putString(Preferences.LEAGUE_ABBR_PARAM + "[" + i + "]",
					detail.league.leagueAbbr);
			editor.putString(Preferences.LEAGUE_NAME_PARAM + "[" + i + "]",
					detail.league.leagueName);
			editor.putInt(Preferences.GROUP_ID_PARAM + "[" + i + "]",
					detail.id);
			editor.putString(Preferences.GROUP_ABBR_PARAM + "[" + i + "]",
					detail.abbr);
			editor.putString(Preferences.GROUP_NAME_PARAM + "[" + i + "]",
					detail.name);
			// SharedPreferences treats putString with null as removing the key, which readGroups
			// then reads back as a null icon.
			editor.putString(Preferences.GROUP_ICON_PARAM + "[" + i + "]",
					detail.icon);
			i++;
		}
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}
	
	public static void clearGroups(SharedPreferences settings) {
		SharedPreferences.Editor editor = settings.edit();
		// clear drops every entry in these preferences, including keys that were not written by
		// writeGroups.
		editor.clear();
		editor.commit();
	}
}

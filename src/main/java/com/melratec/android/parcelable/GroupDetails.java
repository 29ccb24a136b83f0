/*
 * Holds a league division's display data (abbreviation, name, icon, numeric id, hashtags) together
 * with its owning LeagueDetails, and carries it between Android components as a Parcelable. The
 * Division-based constructor copies values from the API model. writeToParcel flattens the fields
 * in a fixed order, and the private Parcel constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.melratec.android.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selranex.leaguenet.api.Division;

public class GroupDetails implements Parcelable {

	public String abbr;
	public String name;
	public String icon;
	public LeagueDetails league;
	public int id;
	/**
	 * Starts as an empty array, so a no-arg instance or a division without hashtags holds a
	 * zero-length array rather than null.
	 */
	public String[] hashTags = new String[] {};

	public GroupDetails(){
		
	}
	
	private GroupDetails(Parcel in) {
		abbr = in.readString();
		name = in.readString();
		icon = in.readString();
		// Read with LeagueDetails' class loader so its CREATOR can be found; its position between
		// icon and id must match writeToParcel.
		league = in.readParcelable(LeagueDetails.class.getClassLoader());
		id = in.readInt();
		hashTags = in.createStringArray();
	}

	public GroupDetails(Division division, LeagueDetails league) {
		abbr = division.getAbbreviation();
		name = division.getName();
		icon = division.getLogo();
		// A division without its own logo borrows the league's icon, so league must be non-null
		// when this constructor runs.
		if (icon == null) icon = league.icon;
		this.league = league;
		this.id = division.getId().intValue();
		// The season tag comes first when both exist: season tag S and division tag D give {S, D}.
		// With neither tag, the empty default stays.
		if (division.getSeasonHashTag() != null && division.getHashTag() != null) {
			hashTags = new String[] {division.getSeasonHashTag(), division.getHashTag()};
		} else if (division.getSeasonHashTag() != null) {
			hashTags = new String[] {division.getSeasonHashTag()};
		} else if (division.getHashTag() != null) {
			hashTags = new String[] {division.getHashTag()};
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(abbr);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeParcelable(league, flags);
		dest.writeInt(id);
		dest.writeStringArray(hashTags);
	}

	public static final Parcelable.Creator<GroupDetails> CREATOR = new Parcelable.Creator<GroupDetails>() {
		@Override
		public GroupDetails createFromParcel(Parcel in) {
			return new GroupDetails(in);
		}

		@Override
		public GroupDetails[] newArray(int size) {
			return new GroupDetails[size];
		}
	};
}

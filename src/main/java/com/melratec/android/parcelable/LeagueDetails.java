/*
 * Carries a league's abbreviation, name, numeric id and logo URL between Android components as a
 * Parcelable, built either from the API League model or, through CREATOR, from a Parcel.
 */
package com.melratec.android.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selranex.leaguenet.api.League;

public class LeagueDetails implements Parcelable {

	public String leagueAbbr;
	public String leagueName;
	public String icon;
	public int leagueId;

	public LeagueDetails(){
		
	}
	
	public LeagueDetails(League org) {
		leagueAbbr = org.getAbbreviation();
		leagueName = org.getName();
		// Unboxes the API id, so a null id throws NullPointerException here.
		leagueId = org.getId().intValue();
		icon = org.getLogo();
	}

	private LeagueDetails(Parcel in) {
		leagueAbbr = in.readString();
		leagueName = in.readString();
		// The id is read before the icon, matching the write order in writeToParcel; the two
		// methods must change together.
		leagueId = in.readInt();
		icon = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(leagueAbbr);
		dest.writeString(leagueName);
		dest.writeInt(leagueId);
		dest.writeString(icon);
	}

	public static final Parcelable.Creator<LeagueDetails> CREATOR = new Parcelable.Creator<LeagueDetails>() {
		@Override
		public LeagueDetails createFromParcel(Parcel in) {
			return new LeagueDetails(in);
		}

		@Override
		public LeagueDetails[] newArray(int size) {
			return new LeagueDetails[size];
		}
	};
}

/*
 * Turns one game from the API model into display-ready strings (scores, team names and logos,
 * status, round, formatted time, venue, last-edit note) plus its GroupDetails, and passes them
 * between Android components as a Parcelable. The API-based constructor splits the two competitors
 * into away and home sides, formats timestamps with the shared FMT formatter and puts "N/A" in
 * place of a missing venue or edit record. writeToParcel and the private Parcel constructor share
 * one field order, which differs from the declaration order and must stay in step.
 */
package com.melratec.android.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Competitor;
import com.selranex.leaguenet.api.HomeAway;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.api.Team;

import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScoreDetails implements Parcelable {
	
	/**
	 * Prints weekday, full month name, day, year, 12-hour time with AM/PM and short zone name, in
	 * the device's default zone as read when the class loads.
	 */
	private static final DateTimeFormatter FMT = DateTimeFormat.forPattern("EE, MMMM d, yyyy h:mm a z").withZone(DateTimeZone.getDefault());

	public String gameId;
	public String awayPoints;
	public String homePoints;
	public String awayTeamName;
	public String homeTeamName;
	public String awayAbbr;
	public String homeAbbr;
	public String awayIconUrl;
	public String homeIconUrl;
	
	public String gameStatus;

	public String roundName;

	public String dateTime;

	public GroupDetails group;

	public String locationName;
	public String locationCityState;

	public String lastModification;
	
	public String recapUrl;

	public ScoreDetails(Round round, Competition competition, GroupDetails groupDetails){
		
		// Takes the first two competitors: fewer than two throws NoSuchElementException, and any
		// further ones are ignored.
		Iterator<Competitor> competitors = competition.getCompetitors().iterator();
		Competitor c1 = competitors.next();
		Competitor c2 = competitors.next();
		
		Competitor away;
		Competitor home;

		// Only the first competitor's flag is checked; unless it is AWAY, the first is taken as
		// home and the second as away.
		if (c1.getHomeAway().equals(HomeAway.AWAY)){
			away = c1;
			home = c2;
		} else {
			away = c2;
			home = c1;
		}

		gameId = competition.getId().toString();
		awayPoints = Integer.toString(away.getScore());
		homePoints = Integer.toString(home.getScore());
		// Each competitor's info is cast to Team, so both competitors must be teams or a
		// ClassCastException is thrown.
		awayTeamName = ((Team) away.getCompetitorInfo()).getName();
		homeTeamName = ((Team) home.getCompetitorInfo()).getName();
		awayAbbr = ((Team) away.getCompetitorInfo()).getAbbreviation();
		homeAbbr = ((Team) home.getCompetitorInfo()).getAbbreviation();
		awayIconUrl = ((Team) away.getCompetitorInfo()).getLogo();
		homeIconUrl = ((Team) home.getCompetitorInfo()).getLogo();

		gameStatus = competition.getStatus().getDetail();

		roundName = round.getName();

		// Stored already formatted, so the text keeps the zone in force when the object was built,
		// even after it is parcelled.
		dateTime = FMT.print(competition.getDate());

		group = groupDetails;

		// recapUrl stays null when the game has no recap link.
		if (competition.getRecapWebLink() != null) recapUrl = competition.getRecapWebLink().getHref();
		
		if (competition.getLocation() != null) {
			locationName = competition.getLocation().getName();
			// The short state is preferred: city X with state Y gives "X, Y". If neither state
			// form is set, locationName is filled but locationCityState stays null.
			if (competition.getLocation().getState() != null)
				locationCityState = competition.getLocation().getCity() + ", " + competition.getLocation().getState(); 
			else if (competition.getLocation().getStateFull() != null)
				locationCityState = competition.getLocation().getCity() + ", " + competition.getLocation().getStateFull();
		} else {
			locationName = "N/A";
			locationCityState = "N/A";
		}
		
		if (competition.getLastModified() != null){
			lastModification = getLastModificationString(competition.getLastModified().getUsername(), competition.getLastModified().getTimestamp());
		} else {
			lastModification = "N/A";
		}
		
	}
	
	/**
	 * Joins the username and the FMT-formatted time into one sentence; being public and static, it
	 * builds the note without needing a ScoreDetails instance.
	 */
	public static String getLastModificationString(String username, DateTime lastModified){
		return "Last modified by " + username + " on " + FMT.print(lastModified);
	}

	private ScoreDetails(Parcel in) {
		gameId = in.readString();
		awayPoints = in.readString();
		awayTeamName = in.readString();
		awayAbbr = in.readString();
		awayIconUrl = in.readString();
		homePoints = in.readString();
		homeTeamName = in.readString();
		homeAbbr = in.readString();
		homeIconUrl = in.readString();
		gameStatus = in.readString();
		roundName = in.readString();
		dateTime = in.readString();
		locationName = in.readString();
		locationCityState = in.readString();
		lastModification = in.readString();
		recapUrl = in.readString();
		// The group is read last, after every string, matching its position in writeToParcel.
		group = in.readParcelable(GroupDetails.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gameId);
		dest.writeString(awayPoints);
		dest.writeString(awayTeamName);
		dest.writeString(awayAbbr);
		dest.writeString(awayIconUrl);
		dest.writeString(homePoints);
		dest.writeString(homeTeamName);
		dest.writeString(homeAbbr);
		dest.writeString(homeIconUrl);
		dest.writeString(gameStatus);
		dest.writeString(roundName);
		dest.writeString(dateTime);
		dest.writeString(locationName);
		dest.writeString(locationCityState);
		dest.writeString(lastModification);
		dest.writeString(recapUrl);
		dest.writeParcelable(group, flags);
	}

	public static final Parcelable.Creator<ScoreDetails> CREATOR = new Parcelable.Creator<ScoreDetails>() {
		@Override
		public ScoreDetails createFromParcel(Parcel in) {
			return new ScoreDetails(in);
		}

		@Override
		public ScoreDetails[] newArray(int size) {
			return new ScoreDetails[size];
		}
	};
}

/*
 * Builds request trees for new league entities without storing anything. Each create method makes
 * one new object and fills it from its arguments. It then nests that object under fresh parent
 * objects that carry only ids: a Division, a League, and always a Sport stamped with sportId. The
 * result is a single path from the sport down to the new item. No state is shared between calls
 * except sportId, and calls may come in any order; createDivision and createSeason name seasons by
 * the same rule.
 */
package com.melratec.android.manager.impl;

import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Competitor;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.GroupType;
import com.selranex.leaguenet.api.HomeAway;
import com.selranex.leaguenet.api.League;
import com.selranex.leaguenet.api.Location;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.api.Season;
import com.selranex.leaguenet.api.SeasonType;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.api.Team;
import com.melratec.android.manager.SportManager;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class SportManagerImpl implements SportManager {

    /**
     * Only these exact, case-sensitive names get the year appended. For example "Fall" with 2012
     * gives "Fall 2012", while "fall", "Autumn" or null give just "2012". A null year becomes the
     * text "null".
     */
    private static final List<String> validSeasons = Arrays.asList("Spring", "Summer", "Fall", "Winter");
    /**
     * Package-private and set to 1; no shown code changes it, so every returned Sport carries id
     * 1.
     */
    int sportId = 1;
    
    @Override
    public Sport createLeague(String name, String abbr) {
        // The new league gets no id, only a name and an abbreviation.
        League league = new League();
        league.setName(name);
        league.setAbbreviation(abbr);
        
        Sport sport = new Sport();
        sport.setId(sportId);
        sport.getOrganizations().add(league);
        return sport;
    }
    
    @Override
    public Sport createDivision(String name, String abbr, String type, String seasonName, Integer year, int leagueId) {
        
        Division division = new Division();
        division.setName(name);
        division.setAbbreviation(abbr);
        // The season must be attached here, because the naming branch below calls getSeason() on
        // it.
        division.setSeason(new Season());
        // Enum valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null, so the call fails before any Sport is built.
        division.setGroupType(GroupType.valueOf(type));
        // Records the device's default time zone as it is at call time.
        division.setTimeZoneId(TimeZone.getDefault().getID());
        if(validSeasons.contains(seasonName)) {
            division.getSeason().setName(seasonName + " " + year);
        } else {
            division.getSeason().setName(String.valueOf(year));
        }
        
        // A stub League that carries only leagueId, to place the new division under that league.
        League league = new League();
        league.setId(leagueId);
        league.getGroups().add(division);
        
        Sport sport = new Sport();
        sport.setId(sportId);
        sport.getOrganizations().add(league);
        
        return sport;
    }
    
    @Override
    public Sport createSeason(String seasonName, Integer year, int leagueId, int divisionId) {
        
        Season season = new Season();
        if(validSeasons.contains(seasonName)) {
            season.setName(seasonName + " " + year);
        } else {
            season.setName(String.valueOf(year));
        }
        
        // A Division stub that carries only divisionId and holds the new season.
        Division division = new Division();
        division.setId(divisionId);
        division.setSeason(season);
        
        League league = new League();
        league.setId(leagueId);
        league.getGroups().add(division);
        
        Sport sport = new Sport();
        sport.setId(sportId);
        sport.getOrganizations().add(league);
        
        return sport;
    }
    
    @Override
    public Sport createTeam(String teamName, int leagueId, int divisionId, String color) {
        
        Team team = new Team();
        team.setName(teamName);
        team.setColor(color);
        
        Division division = new Division();
        division.setId(divisionId);
        // The team has no id yet; it goes in as a competitor of the division stub.
        division.getCompetitors().add(team);
        
        League league = new League();
        league.setId(leagueId);
        league.getGroups().add(division);
        
        Sport sport = new Sport();
        sport.setId(sportId);
        sport.getOrganizations().add(league);
        
        return sport;
    }
    
    @Override
    public Sport createLocation(String name, String city, String stateFull,
            String zipcode, Double longitude, Double latitude, int leagueId, 
            int divisionId) {
        
        Location location = new Location();
        location.setName(name);
        location.setCity(city);
        location.setStateFull(stateFull);
        location.setZipcode(zipcode);
        // Boxed coordinates are passed through unchanged, so they may be null.
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        
        Division division = new Division();
        division.setId(divisionId);
        division.getLocations().add(location);
        
        League league = new League();
        league.setId(leagueId);
        league.getGroups().add(division);
        
        Sport sport = new Sport();
        sport.setId(sportId);
        sport.getOrganizations().add(league);
        
        return sport;
    }
    
    @Override
    public Sport createCompetition(Date dateTime, String gameType, String roundId, 
            int awayTeamId, int homeTeamId, int locationId, int leagueId, 
            int divisionId) {
        
        Competition competition = new Competition();
        // Joda converts the Date using the default time zone, and a null Date gives the current
        // instant.
        competition.setDate(new DateTime(dateTime));
        competition.setGameType(SeasonType.valueOf(gameType));
        
        // Both teams are stubs that carry only an id. The HomeAway tag is what tells them apart,
        // since a reader such as TweetCreator scans the competitors for HOME and AWAY.
        Team homeTeam = new Team();
        homeTeam.setId(homeTeamId);
        Competitor homeCompetitor = new Competitor();
        homeCompetitor.setCompetitorInfo(homeTeam);
        homeCompetitor.setHomeAway(HomeAway.HOME);
        competition.getCompetitors().add(homeCompetitor);
        
        Team awayTeam = new Team();
        awayTeam.setId(awayTeamId);
        Competitor awayCompetitor = new Competitor();
        awayCompetitor.setCompetitorInfo(awayTeam);
        awayCompetitor.setHomeAway(HomeAway.AWAY);
        competition.getCompetitors().add(awayCompetitor);
        
        Location location = new Location();
        location.setId(locationId);
        competition.setLocation(location);
        
        // The competition nests under this Round, and the Round nests under the division stub.
        Round round = new Round();
        round.setId(roundId);
        round.getCompetitions().add(competition);
        
        Division division = new Division();
        division.setId(divisionId);
        division.getRounds().add(round);
        
        League league = new League();
        league.setId(leagueId);
        league.getGroups().add(division);
        
        Sport sport = new Sport();
        sport.setId(sportId);
        sport.getOrganizations().add(league);
        
        return sport;
    }
}

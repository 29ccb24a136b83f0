/*
 * Factory contract for building one new league, division, season, team, location or competition
 * and returning it inside a Sport. The int ids identify the league and division the new item
 * belongs to, and for a competition also its teams and location.
 */
package com.melratec.android.manager;

import com.selranex.leaguenet.api.Sport;

import java.util.Date;

public interface SportManager {

    Sport createLeague(String name, String abbr);
    
    /**
     * In SportManagerImpl, type must exactly match a GroupType constant name, since it goes
     * through GroupType.valueOf.
     */
    Sport createDivision(String name, String abbr, String type, String seasonName, Integer year, int leagueId);

    Sport createSeason(String seasonName, Integer year, int leagueId, int divisionId);

    Sport createTeam(String teamName, int leagueId, int divisionId, String color);

    Sport createLocation(String name, String city, String stateFull,
            String zipcode, Double longitude, Double latitude, int leagueId, 
            int divisionId);

    /**
     * In SportManagerImpl, gameType must exactly match a SeasonType constant name, and roundId is
     * a String while every other id is an int.
     */
    Sport createCompetition(Date dateTime, String gameType, String roundId,
            int awayTeamId, int homeTeamId, int locationId, int leagueId, 
            int divisionId);
}

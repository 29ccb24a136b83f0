/*
 * Declares the league-level calls. The reads cover organizations, the groups of a league, one
 * group either with its rounds or with its season types, and a group's standings, keyed by league
 * and group abbreviations. The writes each submit a Sport to create competitors, groups,
 * organizations or locations. Every write comes as a pair, and the second form takes a dryRun
 * flag.
 */
package com.selranex.leaguenet.social.oauth.api;

import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.League;
import com.selranex.leaguenet.api.Location;
import com.selranex.leaguenet.api.Sport;

import java.util.List;

public interface LeagueOperations {
  
  public List<League> getOrganizations();
  
  public List<Division> getGroups(final String leagueAbbr);
  
  public Division getGroup(final String leagueAbbr, final String groupAbbr);
  
  /**
   * The season type is passed as a String here, not as a SeasonType constant.
   */
  public List<CompetitorInfo> getStandings(final String leagueAbbr, final String groupAbbr, final String seasonType);
  
  public Division getGroupWithRounds(final String leagueAbbr, final String groupAbbr, final boolean sortAscending);
  
  public Division getGroupWithSeasonTypes(final String leagueAbbr, final String groupAbbr);
  
  public List<CompetitorInfo> newCompetitors(final Sport sport);
  
  public List<CompetitorInfo> newCompetitors(final Sport sport, final boolean dryRun);
  
  public List<Division> newGroups(final Sport sport);
  
  public List<Division> newGroups(final Sport sport, final boolean dryRun);
  
  public List<League> newOrganizations(final Sport sport);
  
  public List<League> newOrganizations(final Sport sport, final boolean dryRun);
  
  public List<Location> newLocations(final Sport sport);
  
  public List<Location> newLocations(final Sport sport, final boolean dryRun);
}

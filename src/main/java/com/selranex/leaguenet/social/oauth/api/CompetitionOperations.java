/*
 * Declares the competition calls: fetch one game by id, fetch a set by league, group and round id,
 * update a game's scores, and create competitions from a Sport payload. Each write comes in two
 * forms, one of them taking a dryRun flag, and in CompetitionTemplate the form without it passes
 * false.
 */
package com.selranex.leaguenet.social.oauth.api;

import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Sport;

import java.util.Collection;
import java.util.Set;

public interface CompetitionOperations {
  
  public Competition getCompetition(final int gameId);
  
  public Set<Competition> getCompetitions(final String leagueAbbr, final String groupAbbr, final String roundId);

  public Competition updateCompetition(final int gameId, final Integer awayTotalPointsScored, final Integer homeTotalPointsScored, final Boolean finalized, final String comment);
  
  public Competition updateCompetition(final int gameId, final Integer awayTotalPointsScored, final Integer homeTotalPointsScored, final Boolean finalized, final String comment, final boolean dryRun);
  
  public Collection<Competition> newCompetitions(final Sport sport);
  
  public Collection<Competition> newCompetitions(final Sport sport, final boolean dryRun);
  
}

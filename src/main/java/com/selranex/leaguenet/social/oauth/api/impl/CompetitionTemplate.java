/*
 * Implements the competition calls against the league API. Each method builds a URL template on
 * BASE_URL, fills a RestfulParams, calls executeRest, and digs the result out of the Response
 * through sport, organization, group and round down to competitions. The two reads use GET with no
 * authorization check. Update and create use POST, call requireAuthorization first, and can append
 * the dry-run flag to the query. Any RestException from executeRest is rethrown wrapped in a
 * RuntimeException, so callers only see unchecked failures.
 */
package com.selranex.leaguenet.social.oauth.api.impl;

import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.Response;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.social.oauth.api.CompetitionOperations;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public class CompetitionTemplate extends AbstractRestOperations implements CompetitionOperations {
  
  public CompetitionTemplate(final RestTemplate restTemplate, final boolean isAuthorized) {
    super(restTemplate, isAuthorized);
  }
  
  public Competition getCompetition(final int gameId) {
    final StringBuilder url = new StringBuilder();
    RestfulParams params = new RestfulParams();
    
    url.append(BASE_URL);
    // Placeholders are filled by name from templateParams; for example, gameId 42 expands {gameId}
    // to 42.
    url.append("/api/loggedin/scoreboard/{gameId}?apiKey={apiKey}");
    
    params.templateParams = new LinkedHashMap<>();
    params.templateParams.put("gameId", String.valueOf(gameId));
    params.templateParams.put("apiKey", "");
    
    final Response response;
    try {
      // A GET call has no body here: with neither queryParams nor body set, the request entity
      // carries only empty headers.
      response = executeRest(url.toString(), HttpMethod.GET, params, Response.class);
    } catch (RestException e) {
      throw new RuntimeException(e);
    }
    
    // Returns null when the response is missing any level down to the first round's competitions.
    return extractFirstCompetition(response);
  }
  
  public Set<Competition> getCompetitions(final String leagueAbbr, final String groupAbbr, final String roundId) {
    final StringBuilder url = new StringBuilder();
    RestfulParams params = new RestfulParams();
    
    url.append(BASE_URL);
    // roundId supplies the weekNumber query value.
    url.append("/api/{leagueAbbr}/{groupAbbr}/scoreboard?weekNumber={weekNumber}&apiKey={apiKey}");
    
    params.templateParams = new LinkedHashMap<>();
    params.templateParams.put("leagueAbbr", leagueAbbr);
    params.templateParams.put("groupAbbr", groupAbbr);
    params.templateParams.put("weekNumber", roundId);
    params.templateParams.put("apiKey", "");
    
    final Response response;
    try {
      response = executeRest(url.toString(), HttpMethod.GET, params, Response.class);
    } catch (RestException e) {
      throw new RuntimeException(e);
    }
    
    // The first round's competitions are returned as that round holds them, or null when any level
    // is absent.
    return extractCompetitions(response);
  }

  public Competition updateCompetition(final int gameId, final Integer awayTotalPointsScored, final Integer homeTotalPointsScored, final Boolean finalized, final String comment) {
    // Defaults dryRun to false, so the update is really applied.
    return updateCompetition(gameId, awayTotalPointsScored, homeTotalPointsScored, finalized, comment, false);
  }
  
  public Competition updateCompetition(final int gameId, final Integer awayTotalPointsScored, final Integer homeTotalPointsScored, final Boolean finalized, final String comment, final boolean dryRun) {
    // Runs before any URL is built, so an unauthorized caller gets an exception without a request
    // being sent.
    requireAuthorization();
    
    final StringBuilder url = new StringBuilder();
    RestfulParams params = new RestfulParams();
    
    url.append(BASE_URL);
    url.append("/api/loggedin/scoreboard/{gameId}/update?apiKey={apiKey}");
    // Appended before expansion, so with dryRun true the template ends in &dryRun=true after the
    // apiKey parameter.
    url.append(dryRun ? DRY_RUN_PARAM : "");
    
    params.templateParams = new LinkedHashMap<>();
    params.templateParams.put("gameId", String.valueOf(gameId));
    params.templateParams.put("apiKey", "");
    
    // Because queryParams is non-null, executeRest sends these fields as the POST form body and
    // not in the URL.
    params.queryParams = new LinkedMultiValueMap<>();
    // Null scores or a null finalized flag are left out entirely instead of being sent as empty
    // values.
    if (awayTotalPointsScored != null) {
      params.queryParams.add("awayTotalPointsScored", awayTotalPointsScored.toString());
    }
    if (homeTotalPointsScored != null) {
      params.queryParams.add("homeTotalPointsScored", homeTotalPointsScored.toString());
    }
    if (finalized != null) {
      params.queryParams.add("finalized", finalized.toString());
    }
    // comment is always added, even when it is null, while tweet and facebookUpdate are always
    // false. For example, away 3, home 5 and finalized null send awayTotalPointsScored=3,
    // homeTotalPointsScored=5, comment, tweet=false and facebookUpdate=false.
    params.queryParams.add("comment", comment);
    params.queryParams.add("tweet", "false");
    params.queryParams.add("facebookUpdate", "false");
    
    final Response response;
    try {
      response = executeRest(url.toString(), HttpMethod.POST, params, Response.class);
    } catch (RestException e) {
      throw new RuntimeException(e);
    }
    
    return extractFirstCompetition(response);
  }
  
  public Collection<Competition> newCompetitions(final Sport sport) {
    return newCompetitions(sport, false);
  }
  
  public Collection<Competition> newCompetitions(final Sport sport, final boolean dryRun) {
    requireAuthorization();
    
    final StringBuilder url = new StringBuilder();
    RestfulParams params = new RestfulParams();
    
    url.append(BASE_URL);
    url.append("/api/loggedin/scoreboard/new?apiKey={apiKey}");
    url.append(dryRun ? DRY_RUN_PARAM : "");
    
    // body is set and queryParams is left null, so executeRest sends the Sport as JSON with an
    // application/json content type.
    params.body = sport;
    params.templateParams = new LinkedHashMap<>();
    params.templateParams.put("apiKey", "");
    
    final Response response;
    try {
      response = executeRest(url.toString(), HttpMethod.POST, params, Response.class);
    } catch (RestException e) {
      throw new RuntimeException(e);
    }
    
    return extractCompetitions(response);
  }

  private List<Round> extractRounds(final Response response) {
    final Division group = extractFirstGroup(response);
    return group != null ? group.getRounds() : null;
  }
  
  private Round extractFirstRound(final Response response) {
    return nullSafeFirst(extractRounds(response));
  }

  /**
   * Extends the base extract chain by two levels, the first round and then its competitions, and
   * stays null-safe at each step.
   */
  private Set<Competition> extractCompetitions(final Response response) {
    final Round round = extractFirstRound(response);
    return round != null ? round.getCompetitions() : null;
  }
  
  private Competition extractFirstCompetition(final Response response) {
    return nullSafeFirst(extractCompetitions(response));
  }
  
}

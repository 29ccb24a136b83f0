/*
 * Reads and creates league, division, standings, competitor and location data over a REST API
 * through the inherited executeRest helper. Each method builds a URL template with named
 * placeholders, fills a fresh RestfulParams with matching values, sends a GET or POST whose reply
 * is mapped to Response, and hands that to an inherited extractor that yields the list or single
 * item returned. The new* methods post a Sport as the body after calling requireAuthorization, and
 * their one-argument overloads pass dryRun false. A RestException from any call is rethrown
 * wrapped in an unchecked RuntimeException.
 */
package com.selranex.leaguenet.social.oauth.api.impl;

import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.League;
import com.selranex.leaguenet.api.Location;
import com.selranex.leaguenet.api.Response;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.social.oauth.api.LeagueOperations;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestOperations;

/**
 * The isAuthorized flag goes to the base class, and only the new* methods consult it through
 * requireAuthorization; none of the get methods call it.
 */
public class LeagueTemplate extends AbstractRestOperations implements LeagueOperations {
	/**
	 * Creates a new LeagueTemplate using the given {@link RestOperations} and authorized status.
	 * @param restOperations - the RestOperations instance to use.
	 * @param isAuthorized - the authorized status of the RestOperations instance.
	 */
	public LeagueTemplate(RestOperations restOperations, boolean isAuthorized) {
		super(restOperations, isAuthorized);
	}

	public List<League> getOrganizations() {
		String url = "https://scores.example/api/leagues?apiKey={apiKey}";
		RestfulParams params = new RestfulParams();
		// A new map is made per call, so calls on one template never share placeholder values;
		// each key must match a {name} in the URL above.
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("apiKey", "");

		try {
			// Response.class is the type the reply body is mapped to, and the inherited
			// extractOrganizations turns that into the returned List<League>.
			return extractOrganizations(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			// Wrapping keeps the checked RestException out of the method signature while keeping
			// it as the cause.
			throw new RuntimeException(ex);
		}
	}

	public List<Division> getGroups(String leagueAbbr) {
		String url = "https://scores.example/api/{leagueAbbr}/divisions?apiKey={apiKey}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("leagueAbbr", leagueAbbr);
		params.templateParams.put("apiKey", "");

		try {
			return extractGroups(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public Division getGroup(String leagueAbbr, String groupAbbr) {
		String url = "https://scores.example/api/{leagueAbbr}/{groupAbbr}?apiKey={apiKey}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("leagueAbbr", leagueAbbr);
		params.templateParams.put("groupAbbr", groupAbbr);
		params.templateParams.put("apiKey", "");

		try {
			// Only the first Division taken from the reply is returned, not a list.
			return extractFirstGroup(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public Division getGroupWithRounds(String leagueAbbr, String groupAbbr, boolean sortAscending) {
		String url = "https://scores.example/api/{leagueAbbr}/{groupAbbr}/scoreboard/rounds?apiKey={apiKey}&sort={sort}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("leagueAbbr", leagueAbbr);
		params.templateParams.put("groupAbbr", groupAbbr);
		params.templateParams.put("apiKey", "");
		// The boolean becomes a word in the query: true sends sort=asc and false sends sort=desc.
		params.templateParams.put("sort", (sortAscending ? "asc" : "desc"));

		try {
			return extractFirstGroup(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public Division getGroupWithSeasonTypes(String leagueAbbr, String groupAbbr) {
		String url = "https://scores.example/api/{leagueAbbr}/{groupAbbr}/standings/types?apiKey={apiKey}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("leagueAbbr", leagueAbbr);
		params.templateParams.put("groupAbbr", groupAbbr);
		params.templateParams.put("apiKey", "");

		try {
			// This uses the same extraction as getGroup, so the only difference is which endpoint
			// path the returned Division comes from.
			return extractFirstGroup(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public List<CompetitorInfo> getStandings(String leagueAbbr, String groupAbbr, String seasonType) {
		String url = "https://scores.example/api/{leagueAbbr}/{groupAbbr}/standings?apiKey={apiKey}&seasonType={seasonType}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("leagueAbbr", leagueAbbr);
		params.templateParams.put("groupAbbr", groupAbbr);
		params.templateParams.put("apiKey", "");
		// seasonType is inserted into the query string as given, and the reply is read as a
		// competitor list rather than a Division.
		params.templateParams.put("seasonType", seasonType);

		try {
			return extractCompetitors(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	public List<League> newOrganizations(Sport sport) {
		// Passing false means no dry-run parameter is appended to the URL.
		return newOrganizations(sport, false);
	}

	/**
	 * Posts sport as the request body. Authorization is checked first, before any request is
	 * built. When dryRun is true, dryRun=true is appended. When it is false, the parameter is left
	 * out entirely rather than sent as false.
	 */
	public List<League> newOrganizations(Sport sport, boolean dryRun) {
		// This runs before the URL and params are built, so whatever it enforces applies before
		// any request is sent.
		requireAuthorization();
		// With dryRun false the URL ends right after {apiKey}; with true, DRY_RUN_PARAM is
		// concatenated directly after it.
		String url = "https://scores.example/api/league/new?apiKey={apiKey}" + (dryRun ? DRY_RUN_PARAM : "");
		RestfulParams params = new RestfulParams();
		// The whole Sport object is sent as the POST body; only the apiKey placeholder is
		// templated.
		params.body = sport;
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("apiKey", "");

		try {
			return extractOrganizations(executeRest(url, HttpMethod.POST, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Delegates with dryRun set to false.
	 */
	public List<Division> newGroups(Sport sport) {
		return newGroups(sport, false);
	}

	public List<Division> newGroups(Sport sport, boolean dryRun) {
		requireAuthorization();
		// Same pattern as newOrganizations, differing only in the path and in reading the reply
		// with extractGroups.
		String url = "https://scores.example/api/division/new?apiKey={apiKey}" + (dryRun ? DRY_RUN_PARAM : "");
		RestfulParams params = new RestfulParams();
		params.body = sport;
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("apiKey", "");

		try {
			return extractGroups(executeRest(url, HttpMethod.POST, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Delegates with dryRun set to false.
	 */
	public List<CompetitorInfo> newCompetitors(Sport sport) {
		return newCompetitors(sport, false);
	}

	public List<CompetitorInfo> newCompetitors(Sport sport, boolean dryRun) {
		requireAuthorization();
		// This posts to the team path, but the reply is read as competitor entries.
		String url = "https://scores.example/api/team/new?apiKey={apiKey}" + (dryRun ? DRY_RUN_PARAM : "");
		RestfulParams params = new RestfulParams();
		params.body = sport;
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("apiKey", "");

		try {
			return extractCompetitors(executeRest(url, HttpMethod.POST, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Delegates with dryRun set to false.
	 */
	public List<Location> newLocations(Sport sport) {
		return newLocations(sport, false);
	}

	public List<Location> newLocations(Sport sport, boolean dryRun) {
		requireAuthorization();
		// In this location variant, the reply is read with extractLocations.
		String url = "https://scores.example/api/location/new?apiKey={apiKey}" + (dryRun ? DRY_RUN_PARAM : "");
		RestfulParams params = new RestfulParams();
		params.body = sport;
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("apiKey", "");

		try {
			return extractLocations(executeRest(url, HttpMethod.POST, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}
}

/*
 * Fetches blog and Twitter social streams over the REST API without any authorization check. Each
 * method fills a URL template, sends a GET whose reply is mapped to Response, and hands it to one
 * of two private helpers. Site-wide feeds come from the first Sport in the reply, and the
 * per-group feed comes from the first Division.
 */
package com.selranex.leaguenet.social.oauth.api.impl;

import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.Response;
import com.selranex.leaguenet.api.SocialStreamItem;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.social.oauth.api.SocialOperations;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestOperations;

public class SocialTemplate extends AbstractRestOperations implements SocialOperations {
	public SocialTemplate(RestOperations restOperations, boolean isAuthorized) {
		super(restOperations, isAuthorized);
	}

	@Override
	public List<SocialStreamItem> getBlogFeed() {
		String url = "https://scores.example/api/blog?apiKey={apiKey}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("apiKey", "");

		try {
			// Site-wide feeds are read from the first Sport in the reply, unlike the group feed,
			// which reads from a Division.
			return extractSocialStreamItemsForSport(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public List<SocialStreamItem> getBlogFeed(String leagueAbbr, String groupAbbr) {
		String url = "https://scores.example/api/{leagueAbbr}/{groupAbbr}/blog?apiKey={apiKey}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("leagueAbbr", leagueAbbr);
		params.templateParams.put("groupAbbr", groupAbbr);
		params.templateParams.put("apiKey", "");

		try {
			// The group feed is taken from the first Division the reply carries.
			return extractSocialStreamItemsForGroup(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public List<SocialStreamItem> getTwitterFeed() {
		String url = "https://scores.example/api/twitter?apiKey={apiKey}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("apiKey", "");

		try {
			return extractSocialStreamItemsForSport(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	private List<SocialStreamItem> extractSocialStreamItemsForSport(Response response) {
		Sport sport = extractFirstSport(response);
		// When extractFirstSport gives no Sport, this yields null rather than an empty list, so
		// callers must handle null.
		return sport != null ? sport.getSocialStream() : null;
	}

	private List<SocialStreamItem> extractSocialStreamItemsForGroup(Response response) {
		Division division = extractFirstGroup(response);
		// The same null rule as the sport variant applies here, to the first Division.
		return division != null ? division.getSocialStream() : null;
	}
}

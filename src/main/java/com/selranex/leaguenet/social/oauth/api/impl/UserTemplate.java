package com.selranex.leaguenet.social.oauth.api.impl;

import com.selranex.leaguenet.api.Response;
import com.selranex.leaguenet.api.User;
import com.selranex.leaguenet.social.oauth.api.UserOperations;

import java.util.LinkedHashMap;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestOperations;

/**
 * Client for the user profile endpoints.
 */
public class UserTemplate extends AbstractRestOperations implements UserOperations {

	/**
	 * Creates a new UserTemplate using the given {@link RestOperations} and authorized status.
	 * @param restOperations - the RestOperations instance to use.
	 * @param isAuthorized - the authorized status of the RestOperations instance.
	 */
	public UserTemplate(RestOperations restOperations, boolean isAuthorized) {
		super(restOperations, isAuthorized);
	}

	/**
	 * {@inheritDoc}
	 * API calls to this endpoint require authorization.
	 */
	@Override
	public User getUserProfile() {
		// Only the logged-in profile checks authorization. The lookup by id does not.
		requireAuthorization();
		String url = "https://scores.example/api/loggedin/user?apiKey={apiKey}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		params.templateParams.put("apiKey", "");

		try {
			return extractFirstUser(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public User getUserProfile(int userId) {
		String url = "https://scores.example/api/user/{userId}?apiKey={apiKey}";
		RestfulParams params = new RestfulParams();
		params.templateParams = new LinkedHashMap<String, String>();
		// The userId is rendered in decimal, so 42 becomes "42".
		params.templateParams.put("userId", String.valueOf(userId));
		params.templateParams.put("apiKey", "");

		try {
			return extractFirstUser(executeRest(url, HttpMethod.GET, params, Response.class));
		} catch (RestException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The response must not be null, because it is dereferenced directly. The first user in its
	 * list is picked through nullSafeFirst.
	 */
	User extractFirstUser(Response response) {
		return nullSafeFirst(response.getUsers());
	}
}

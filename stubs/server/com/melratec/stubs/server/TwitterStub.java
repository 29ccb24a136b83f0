/*
 * Runs an OAuth 1.0a sign-in for one fixed user, then answers verify_credentials and
 * statuses/update for holders of an issued access token. Tokens and verifiers live in maps guarded
 * by the lock on handle, and each posted status is kept and passed to the league stub.
 */
package com.melratec.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Stand-in for Twitter (api.twitter.com), for sign-in and posting only: OAuth 1.0a as Spring
 * Social's OAuth1Template speaks it (request token, an authorize page that approves for its one
 * user, access token), then what twitter4j calls: verify_credentials and statuses/update. The
 * statuses it receives are kept, and published on the league service's twitter feed.
 */
public class TwitterStub {
	static final long USER_ID = 4242;
	static final String SCREEN_NAME = "demotweeter";

	private final LeagueStub league;
	private final Map<String, String> requestCallbacks = new HashMap<>();
	private final Map<String, String> verifiers = new HashMap<>();
	private final Map<String, String> accessTokens = new HashMap<>();
	private final List<String> statuses = new ArrayList<>();

	TwitterStub(LeagueStub league) {
		this.league = league;
	}

	/** The statuses received, oldest first. */
	public synchronized List<String> statuses() {
		return new ArrayList<>(statuses);
	}

	synchronized void handle(Http http) throws IOException {
		// Only the oauth_token, oauth_callback and oauth_verifier values are read. Signatures and
		// the token secrets handed out are never checked, unlike Twitter, which rejects badly
		// signed requests.
		Map<String, String> oauth = oauthParameters(http.header("Authorization"));
		switch (http.path) {
		case "/oauth/request_token":
			String requestToken = UUID.randomUUID().toString();
			requestCallbacks.put(requestToken, oauth.get("oauth_callback"));
			sendForm(http, "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&oauth_callback_confirmed=true");
			return;
		case "/oauth/authorize":
		// Approves at once and redirects, where Twitter first shows its sign-in page.
		case "/oauth/authenticate":
			String token = http.query.get("oauth_token");
			String callback = requestCallbacks.get(token);
			if (callback == null) {
				throw new Http.Status(401, "Unknown request token");
			}
			String verifier = UUID.randomUUID().toString();
			verifiers.put(token, verifier);
			http.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token
					+ "&oauth_verifier=" + verifier);
			return;
		case "/oauth/access_token":
			String authorized = oauth.get("oauth_token");
			if (authorized == null || !oauth.getOrDefault("oauth_verifier", "").equals(verifiers.remove(authorized))) {
				throw new Http.Status(401, "Request token not authorized");
			}
			requestCallbacks.remove(authorized);
			String accessToken = USER_ID + "-" + UUID.randomUUID();
			accessTokens.put(accessToken, SCREEN_NAME);
			sendForm(http, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
			return;
		case "/profile_images/demotweeter.png":
			http.send(200, "image/png", Png.solid(0x1da1f2));
			return;
		}
		if (!accessTokens.containsKey(oauth.get("oauth_token"))) {
			throw new Http.Status(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
		if (http.path.equals("/1.1/account/verify_credentials.json")) {
			http.sendJson(user());
		} else if (http.path.equals("/1.1/statuses/update.json") && http.method.equals("POST")) {
			String text = http.form().get("status");
			statuses.add(text);
			league.publishTweet(text);
			Map<String, Object> status = new LinkedHashMap<>();
			// Ids count up from 1 in order of receipt, unlike Twitter's large ids.
			status.put("id", (long) statuses.size());
			status.put("id_str", String.valueOf(statuses.size()));
			status.put("text", text);
			status.put("created_at", twitterDate(new DateTime()));
			status.put("user", user());
			http.sendJson(status);
		} else {
			throw new Http.Status(404, "Not found: " + http.path);
		}
	}

	private static Map<String, Object> user() {
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("id", USER_ID);
		user.put("id_str", String.valueOf(USER_ID));
		user.put("name", "Demo Tweeter");
		user.put("screen_name", SCREEN_NAME);
		user.put("profile_image_url", "https://api.twitter.com/profile_images/demotweeter.png");
		user.put("profile_image_url_https", "https://api.twitter.com/profile_images/demotweeter.png");
		user.put("created_at", twitterDate(new DateTime(2012, 1, 1, 0, 0)));
		return user;
	}

	private static String twitterDate(DateTime date) {
		return DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss Z yyyy").withLocale(Locale.US).print(date);
	}

	private static void sendForm(Http http, String form) throws IOException {
		http.send(200, "application/x-www-form-urlencoded", form);
	}

	/** The parameters of an "OAuth k1="v1", k2="v2"" Authorization header. */
	static Map<String, String> oauthParameters(String header) {
		if (header == null || !header.startsWith("OAuth ")) {
			return Collections.emptyMap();
		}
		Map<String, String> parameters = new HashMap<>();
		for (String pair : header.substring(6).split(",")) {
			String[] keyValue = pair.trim().split("=", 2);
			if (keyValue.length == 2) {
				parameters.put(Http.decode(keyValue[0]), Http.decode(keyValue[1].replace("\"", "")));
			}
		}
		return parameters;
	}
}

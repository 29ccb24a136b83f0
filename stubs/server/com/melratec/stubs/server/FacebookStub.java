package com.melratec.stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Facebook's Graph API (graph.facebook.com), for sign-in and posting only, as
 * spring-social-facebook 1.0.3 speaks it: an authorize page that approves for its one user and
 * hands the token back in the callback's fragment, "me", "me/feed" (the posts are kept), and the
 * user's picture over plain HTTP.
 */
public class FacebookStub {
	static final String USER_ID = "100001";

	private final Set<String> accessTokens = new HashSet<>();
	private final List<String> posts = new ArrayList<>();

	/** The messages posted to the feed, oldest first. */
	public synchronized List<String> posts() {
		return new ArrayList<>(posts);
	}

	synchronized void handle(Http http) throws IOException {
		if (http.path.equals("/oauth/authorize")) {
			String redirect = http.query.get("redirect_uri");
			if (redirect == null || !"token".equals(http.query.get("response_type"))) {
				throw new Http.Status(400, "Only the implicit grant with a redirect_uri is served");
			}
			// Approved at once: Facebook checks client_id and shows a login or consent page, while
			// this stub ignores client_id and asks nothing.
			String token = UUID.randomUUID().toString();
			accessTokens.add(token);
			http.redirect(redirect + "#access_token=" + token + "&expires_in=5183999");
			return;
		}
		if (http.path.equals("/" + USER_ID + "/picture")) {
			// Sent directly with status 200, while Facebook answers this path with a redirect to
			// the image.
			http.send(200, "image/png", Png.solid(0x3b5998));
			return;
		}
		String header = http.header("Authorization");
		String token = header != null ? header.substring(header.indexOf(' ') + 1).trim() : http.query.get("access_token");
		if (!accessTokens.contains(token)) {
			throw new Http.Status(400, "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid OAuth access token.\"}}");
		}
		if (http.path.equals("/me") && http.method.equals("GET")) {
			Map<String, Object> me = new LinkedHashMap<>();
			me.put("id", USER_ID);
			me.put("username", "demo.facebook");
			me.put("name", "Demo Facebook");
			me.put("first_name", "Demo");
			me.put("last_name", "Facebook");
			http.sendJson(me);
		} else if (http.path.equals("/me/feed") && http.method.equals("POST")) {
			posts.add(http.form().get("message"));
			http.sendJson(java.util.Collections.singletonMap("id", USER_ID + "_" + posts.size()));
		} else {
			throw new Http.Status(404, "Not found: " + http.path);
		}
	}
}

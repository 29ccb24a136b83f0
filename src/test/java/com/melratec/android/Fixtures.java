/*
 * Builds test data on the shared stub server through the same client library the app uses, and
 * gets access tokens by walking the OAuth pages without a browser. token() and twitter() open the
 * authorize URL with redirects turned off, lift the code or verifier from the Location header, and
 * exchange it. api() wraps a fresh token for the demo user. Group creates a league, then a
 * division in it, then two teams and a location in both; each step needs the ids from the step
 * before. game() schedules the away team against the home team in that division, and every caller
 * of unique() shares the one COUNT, so names never repeat within a run.
 */
package com.melratec.android;

import com.melratec.android.manager.SportManager;
import com.melratec.android.manager.impl.SportManagerImpl;
import com.melratec.stubs.server.StubServer;
import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.League;
import com.selranex.leaguenet.api.Location;
import com.selranex.leaguenet.api.Team;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.selranex.leaguenet.social.oauth.api.impl.MelraTecTemplate;
import com.selranex.leaguenet.social.oauth.connect.MelraTecOAuth2Template;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import twitter4j.Twitter;

import com.selranex.leaguenet.web.social.twitter4j.TwitterConnectionFactory;

import org.springframework.social.connect.Connection;
import org.springframework.social.oauth1.AuthorizedRequestToken;
import org.springframework.social.oauth1.OAuth1Parameters;
import org.springframework.social.oauth1.OAuthToken;
import org.springframework.social.oauth2.GrantType;
import org.springframework.social.oauth2.OAuth2Parameters;

/**
 * Data on the stub, made through the client library as the app makes it.
 */
class Fixtures {
	/**
	 * Redirect URI sent with the authorize request and again with the code exchange; the two must
	 * agree, and SignInTest also builds a callback URL from it by hand.
	 */
	static final String CALLBACK = "https://scores.example/oauth/callback";
	/**
	 * Seeded from the clock so that names made by unique() differ from one run to the next; the
	 * modulo keeps the seed below 10000, e.g. a seed of 1234 makes the first unique("L") return
	 * "L1235".
	 */
	private static final AtomicInteger COUNT = new AtomicInteger((int) (System.nanoTime() % 10000));
	/**
	 * Shared by Group and the tests to build the league, division, team, location and competition
	 * objects that the api calls then send.
	 */
	static final SportManager SPORT = new SportManagerImpl();

	/** An access token for the user, through the stub's authorize page and token endpoint. */
	static String token(String username, String password) throws Exception {
		// Called before any URL is opened, so the shared server is up when the authorize page is
		// requested.
		StubServer.shared();
		MelraTecOAuth2Template oauth = new MelraTecOAuth2Template("melratec-android", "melratec-android-secret");
		OAuth2Parameters params = new OAuth2Parameters();
		params.setRedirectUri(CALLBACK);
		// openConnection does not send anything yet; the request goes out when getHeaderField is
		// first called below.
		HttpURLConnection page = (HttpURLConnection) new URL(oauth.buildAuthorizeUrl(GrantType.AUTHORIZATION_CODE, params)).openConnection();
		// With redirects off, the Location header that names the callback and its code can be read
		// instead of being followed.
		page.setInstanceFollowRedirects(false);
		// Credentials go as HTTP Basic, so the authorize page signs the user in without a form; a
		// response without a Location header makes the next line throw NullPointerException.
		page.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes()));
		// Keeps everything after the last "code=", e.g. "callback?code=abc" gives "abc".
		String code = page.getHeaderField("Location").replaceFirst(".*code=", "");
		// The same redirect URI as the authorize request, with no extra parameters.
		return oauth.exchangeForAccess(code, CALLBACK, null).getAccessToken();
	}

	/** A Twitter connection for the stand-in's user, through its OAuth 1.0a pages. */
	static Connection<Twitter> twitter() throws Exception {
		StubServer.shared();
		TwitterConnectionFactory factory = new TwitterConnectionFactory("melratec-twitter-key", "melratec-twitter-secret");
		// OAuth 1.0a starts by fetching a request token bound to a callback URL.
		OAuthToken requestToken = factory.getOAuthOperations().fetchRequestToken("https://scores.example/twitter/callback", null);
		HttpURLConnection page = (HttpURLConnection) new URL(factory.getOAuthOperations().buildAuthorizeUrl(requestToken.getValue(), OAuth1Parameters.NONE)).openConnection();
		page.setInstanceFollowRedirects(false);
		// The verifier is read from the redirect the same way token() reads the code.
		String verifier = page.getHeaderField("Location").replaceFirst(".*oauth_verifier=", "");
		// The request token and the verifier together are exchanged for the access token, which
		// the factory turns into a Twitter connection.
		return factory.createConnection(factory.getOAuthOperations().exchangeForAccessToken(new AuthorizedRequestToken(requestToken, verifier), null));
	}

	static MelraTecApi api() throws Exception {
		// Each call signs in again and gets a new token.
		return new MelraTecTemplate(token("demo", "demo"));
	}

	static String unique(String prefix) {
		// incrementAndGet gives concurrent callers distinct numbers.
		return prefix + COUNT.incrementAndGet();
	}

	static int thisYear() {
		// The year in the default time zone; Group takes it as the season year, and ScoreboardTest
		// subtracts 2 to get a season that asks to be renewed.
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** A league with a division of this year's season, two teams and a location. */
	static class Group {
		/**
		 * Filled once by the constructor with the objects the server returned, ids included, which
		 * the later calls need.
		 */
		League league;
		Division group;
		Team home;
		Team away;
		Location location;

		Group(MelraTecApi api, int seasonYear) {
			// One prefix ties the league and division names together, while each abbreviation gets
			// its own unique number.
			String name = unique("Group ");
			// Each new* call returns a list, and its first element is the created object carrying
			// its server id.
			league = api.leagueOperations().newOrganizations(SPORT.createLeague(name + " League", unique("L"))).get(0);
			group = api.leagueOperations().newGroups(SPORT.createDivision(name, unique("G"), "DIVISION", "Year", seasonYear, league.getId())).get(0);
			// The returned competitor is cast to Team; home and away differ only in name and
			// colour.
			home = (Team) api.leagueOperations().newCompetitors(SPORT.createTeam("Red Hawks", league.getId(), group.getId(), "#cc0000")).get(0);
			away = (Team) api.leagueOperations().newCompetitors(SPORT.createTeam("Blue Jays", league.getId(), group.getId(), "#0000cc")).get(0);
			location = api.leagueOperations().newLocations(SPORT.createLocation("Central Park", "Springfield", "Illinois", null, null, null, league.getId(), group.getId())).get(0);
		}

		/**
		 * Away is passed before home; each distinct roundId gives the scoreboard one page, as
		 * ScoreboardTest counts.
		 */
		Competition game(MelraTecApi api, String roundId, Date date) {
			return api.competitionOperations().newCompetitions(SPORT.createCompetition(date, "REGULAR", roundId, away.getId(), home.getId(),
					location.getId(), league.getId(), group.getId())).iterator().next();
		}
	}
}

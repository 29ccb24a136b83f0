/*
 * Calls the client library directly against the shared league service, with no screens involved.
 * It covers league, competition, user and social operations, authorization failures, and the
 * Spring Social adapter. Each test builds its data through Fixtures on a signed-in MelraTecApi and
 * reads it back, so the assertions reflect what the service stored. Passing true as the last
 * argument asks for a dry run, which must return the object without saving it. The helpers at the
 * end pull names, round ids and scores out of the returned objects.
 */
package com.melratec.android;

import static org.junit.Assert.*;

import com.melratec.stubs.server.StubServer;
import com.selranex.leaguenet.api.BlogStreamItem;
import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Competitor;
import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.HomeAway;
import com.selranex.leaguenet.api.League;
import com.selranex.leaguenet.api.SeasonType;
import com.selranex.leaguenet.api.SocialStreamItem;
import com.selranex.leaguenet.api.Team;
import com.selranex.leaguenet.api.User;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.selranex.leaguenet.social.oauth.api.impl.MelraTecTemplate;
import com.selranex.leaguenet.social.oauth.connect.MelraTecAdapter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.social.MissingAuthorizationException;
import org.springframework.social.connect.ConnectionValues;
import org.springframework.social.connect.UserProfile;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The client library against the league service stub: jobs 19 to 22.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

	/**
	 * Dry runs return the league they would create yet leave the stored list unchanged, and dry
	 * groups, teams and locations also add nothing to the fixture's group.
	 */
	@Test
	public void leagueOperationsReturnWhatTheServiceHoldsAndDryRunsStoreNothing() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());

		// The trailing true asks for a dry run; the response still holds the league as it would be
		// created.
		League dry = api.leagueOperations().newOrganizations(Fixtures.SPORT.createLeague("Dry League", Fixtures.unique("D")), true).get(0);
		assertEquals("Dry League", dry.getName());
		assertFalse(names(api.leagueOperations().getOrganizations()).contains("Dry League"));
		assertTrue(names(api.leagueOperations().getOrganizations()).contains(g.league.getName()));

		// After three dry calls the league still has one group, with two teams and one location,
		// and these counts come from the fixture alone.
		api.leagueOperations().newGroups(Fixtures.SPORT.createDivision("Dry", "DRYG", "TOURNAMENT", "Spring", 2030, g.league.getId()), true);
		api.leagueOperations().newCompetitors(Fixtures.SPORT.createTeam("Ghosts", g.league.getId(), g.group.getId(), null), true);
		api.leagueOperations().newLocations(Fixtures.SPORT.createLocation("Nowhere", null, null, null, null, null, g.league.getId(), g.group.getId()), true);
		List<Division> groups = api.leagueOperations().getGroups(g.league.getAbbreviation());
		assertEquals(1, groups.size());
		Division group = api.leagueOperations().getGroup(g.league.getAbbreviation(), g.group.getAbbreviation());
		assertEquals(2, group.getCompetitors().size());
		// The first competitor is expected to be the fixture's RH team.
		assertEquals("RH", ((Team) group.getCompetitors().get(0)).getAbbreviation());
		assertEquals(1, group.getLocations().size());
		// The fixture's season is named by the year alone.
		assertEquals(String.valueOf(Fixtures.thisYear()), group.getSeason().getName());
		// A second league reuses the fixture group's abbreviation. Because lookup uses the league
		// and group abbreviations together, the call returns the twin and not the original group.
		League other = api.leagueOperations().newOrganizations(Fixtures.SPORT.createLeague("Other League", Fixtures.unique("O"))).get(0);
		Division twin = api.leagueOperations().newGroups(Fixtures.SPORT.createDivision("Twin", g.group.getAbbreviation(), "DIVISION", "Year",
				Fixtures.thisYear(), other.getId())).get(0);
		assertEquals(twin.getId(), api.leagueOperations().getGroup(other.getAbbreviation(), g.group.getAbbreviation()).getId());

		// Round 2 is created first but gets the larger millisecond time, so the ascending order 1,
		// 2 cannot come from creation order.
		g.game(api, "2", new Date(2000000000000L));
		g.game(api, "1", new Date(1900000000000L));
		List<String> asc = roundIds(api.leagueOperations().getGroupWithRounds(g.league.getAbbreviation(), g.group.getAbbreviation(), true));
		List<String> desc = roundIds(api.leagueOperations().getGroupWithRounds(g.league.getAbbreviation(), g.group.getAbbreviation(), false));
		assertEquals(Arrays.asList("1", "2"), asc);
		assertEquals(Arrays.asList("2", "1"), desc);
		// Only REGULAR games exist, so the group reports just that one season type.
		assertEquals(Arrays.asList(SeasonType.REGULAR),
				api.leagueOperations().getGroupWithSeasonTypes(g.league.getAbbreviation(), g.group.getAbbreviation()).getSeasonTypes());
		// No game has been made final, so the first team has zero wins.
		List<CompetitorInfo> standings = api.leagueOperations().getStandings(g.league.getAbbreviation(), g.group.getAbbreviation(), "TOTAL");
		assertEquals(0, ((Team) standings.get(0)).getRecord().getWins());
	}

	/**
	 * A write without a token fails as MissingAuthorizationException before any request is made,
	 * while an unknown token reaches the service and comes back as 401.
	 */
	@Test
	public void newCallsNeedAuthorizationAndAnUnknownTokenIsRefused() throws Exception {
		// Makes sure the service is running for the call that uses an unknown token.
		StubServer.shared();
		try {
			new MelraTecTemplate().leagueOperations().newOrganizations(Fixtures.SPORT.createLeague("No", "NO"));
			fail();
		} catch (MissingAuthorizationException expected) {
		}
		try {
			new MelraTecTemplate("not-a-token").leagueOperations().getOrganizations();
			fail();
		} catch (HttpClientErrorException e) {
			assertEquals(401, e.getStatusCode().value());
		}
	}

	/**
	 * A dry-run creation returns one game without saving it, so at the end round 1 still lists
	 * only the fixture's game.
	 */
	@Test
	public void competitionOperationsReadUpdateAndCreateGames() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		Competition game = g.game(api, "1", new Date());
		Collection<Competition> dry = api.competitionOperations().newCompetitions(
				Fixtures.SPORT.createCompetition(new Date(), "REGULAR", "9", g.away.getId(), g.home.getId(), g.location.getId(), g.league.getId(), g.group.getId()), true);
		assertEquals(1, dry.size());

		// The arguments are away score 3, home score null, final true and an empty comment; the
		// home score stays 0 and true sets the status to Final.
		Competition updated = api.competitionOperations().updateCompetition(game.getId(), 3, null, true, "");
		assertEquals("Final", updated.getStatus().getDetail());
		assertEquals("demo", updated.getLastModified().getUsername());
		assertEquals(3, score(updated, HomeAway.AWAY));
		assertEquals(0, score(updated, HomeAway.HOME));

		// Nulls for away, final and comment leave those values alone, so away stays 3 (checked
		// next), the status stays Final, and only home changes to 2.
		Competition homeScoreOnly = api.competitionOperations().updateCompetition(game.getId(), null, 2, null, null);
		assertEquals("Final", homeScoreOnly.getStatus().getDetail());
		assertEquals(2, score(homeScoreOnly, HomeAway.HOME));

		assertEquals(3, score(api.competitionOperations().getCompetition(game.getId()), HomeAway.AWAY));
		// Listing round 1 returns the game with its location and away team filled in, not just
		// their ids.
		Competition listed = api.competitionOperations().getCompetitions(g.league.getAbbreviation(), g.group.getAbbreviation(), "1").iterator().next();
		assertEquals("Central Park", listed.getLocation().getName());
		assertEquals("Blue Jays", ((Team) competitor(listed, HomeAway.AWAY).getCompetitorInfo()).getName());
		assertEquals(1, api.competitionOperations().getCompetitions(g.league.getAbbreviation(), g.group.getAbbreviation(), "1").size());
	}

	/**
	 * A token-holding client reads its own profile. A client with no token can read a profile by
	 * id but not its own, and the adapter must test the connection and map it.
	 */
	@Test
	public void userOperationsAndAdapterReadTheSignedInUser() throws Exception {
		MelraTecApi api = Fixtures.api();
		User me = api.userOperations().getUserProfile();
		assertEquals("demo", me.getUsername());
		// Fetching by id works with no token at all.
		assertEquals("demo", new MelraTecTemplate().userOperations().getUserProfile(me.getId()).getUsername());
		try {
			new MelraTecTemplate().userOperations().getUserProfile();
			fail();
		} catch (MissingAuthorizationException expected) {
		}

		MelraTecAdapter adapter = new MelraTecAdapter();
		assertTrue(adapter.test(api));
		// A client with no token must test false rather than throw.
		assertFalse(adapter.test(new MelraTecTemplate()));
		String[] values = new String[2];
		// This anonymous ConnectionValues captures only the id and the display name and drops the
		// URLs.
		adapter.setConnectionValues(api, new ConnectionValues() {
			public void setProviderUserId(String id) { values[0] = id; }
			public void setDisplayName(String name) { values[1] = name; }
			public void setProfileUrl(String url) { }
			public void setImageUrl(String url) { }
		});
		assertArrayEquals(new String[] { String.valueOf(me.getId()), "demo" }, values);
		UserProfile profile = adapter.fetchUserProfile(api);
		// The first name and e-mail come from the demo account's stored profile.
		assertEquals("Demo", profile.getFirstName());
		assertEquals("demo@scores.example", profile.getEmail());
	}

	/**
	 * A score update with a comment must appear in the group's blog feed and in the global blog
	 * feed. A status posted through Fixtures.twitter must appear in the Twitter feed.
	 */
	@Test
	public void socialOperationsReadTheFeeds() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		Competition game = g.game(api, "1", new Date());
		// false leaves the game unfinished; the comment is what is expected to produce the blog
		// item.
		api.competitionOperations().updateCompetition(game.getId(), 1, 2, false, "What a comeback");
		Fixtures.twitter().updateStatus("Tweeted score");

		List<SocialStreamItem> groupFeed = api.socialOperations().getBlogFeed(g.league.getAbbreviation(), g.group.getAbbreviation());
		// Exactly one item is expected: the comment, as a BlogStreamItem.
		assertEquals(1, groupFeed.size());
		assertTrue(groupFeed.get(0) instanceof BlogStreamItem);
		assertEquals("What a comeback", groupFeed.get(0).getText());
		assertEquals("What a comeback", api.socialOperations().getBlogFeed().get(0).getText());
		assertEquals("Tweeted score", api.socialOperations().getTwitterFeed().get(0).getText());
	}

	private static List<String> names(List<League> leagues) {
		return leagues.stream().map(League::getName).collect(java.util.stream.Collectors.toList());
	}

	/**
	 * Returns the rounds in the order the service sent them, so ascending and descending reads can
	 * be compared.
	 */
	private static List<String> roundIds(Division group) {
		return group.getRounds().stream().map(r -> r.getId()).collect(java.util.stream.Collectors.toList());
	}

	/**
	 * Takes the first competitor on the given side; get throws if there is none, which fails the
	 * test.
	 */
	private static Competitor competitor(Competition game, HomeAway side) {
		return game.getCompetitors().stream().filter(c -> c.getHomeAway() == side).findFirst().get();
	}

	private static int score(Competition game, HomeAway side) {
		return competitor(game, side).getScore();
	}
}

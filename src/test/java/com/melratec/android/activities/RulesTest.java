/*
 * Robolectric unit tests for the rules beneath the screens. They cover the group history kept in
 * shared preferences, a failed image fetch, id equality of API objects, TweetCreator's text,
 * SportManagerImpl's season names, ScoreboardActivity's season expiry and starting round, and
 * MyLocation with no provider. Each test builds its inputs with the static helpers at the end,
 * which make games with one home and one away competitor, groups named after their abbreviation,
 * noon dates and three-hour rounds.
 */
package com.melratec.android.activities;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import com.melratec.android.activities.social.TweetCreator;
import com.melratec.android.location.MyLocation;
import com.melratec.android.manager.impl.SportManagerImpl;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.parcelable.LeagueDetails;
import com.melratec.android.parcelable.ScoreDetails;
import com.melratec.stubs.server.StubServer;
import com.selranex.domain.api.ApiObject;
import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Competitor;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.HomeAway;
import com.selranex.leaguenet.api.Link;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.api.Season;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.api.Status;
import com.selranex.leaguenet.api.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens rest on: the stored history, tweets, season names, expired seasons, the
 * starting round, and a position with no provider.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void historyIsWrittenReadBackInOrderAndCleared() {
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(HistoryListActivity.PREFS_NAME, Context.MODE_PRIVATE);
		// A is written with an empty icon, so the read below shows that an empty icon comes back
		// as null while B's icon survives as given, and that the order written is kept.
		GroupDetails first = group("A", "");
		GroupDetails second = group("B", "http://logo");
		Preferences.writeGroups(Arrays.asList(first, second), settings);
		List<GroupDetails> read = Preferences.readGroups(settings);
		assertEquals(Arrays.asList("A", "B"), Preferences.readGroupAbbrs(settings));
		assertNull(read.get(0).icon);
		assertEquals("http://logo", read.get(1).icon);
		assertEquals("League A", read.get(0).league.leagueName);

		// Writing a second time replaces the stored list instead of adding to it, so only B
		// remains.
		Preferences.writeGroups(Collections.singletonList(second), settings);
		assertEquals(Collections.singletonList("B"), Preferences.readGroupAbbrs(settings));
		Preferences.clearGroups(settings);
		assertTrue(Preferences.readGroups(settings).isEmpty());
	}

	@Test
	public void anImageThatCannotBeFetchedLeavesThePlaceholder() throws Exception {
		StubServer.shared();
		BitmapManager bitmaps = new BitmapManager(RuntimeEnvironment.getApplication());
		// doInBackground is called directly on this thread; for a URL the stub server cannot serve
		// it returns null, leaving the ImageView with whatever it already showed.
		assertNull(bitmaps.new BitmapWorkerTask(new ImageView(RuntimeEnvironment.getApplication())).doInBackground("https://scores.example/no-logo.png"));
	}

	@Test
	public void anObjectAndItsSubclassWithTheSameIdAreEqualAndHashAlike() {
		Team team = new Team();
		team.setId(7);
		ApiObject<Integer> object = new ApiObject<Integer>(7);
		// A plain ApiObject with id 7 equals a Team with id 7 and hashes alike, so equality goes
		// by the id and not by the exact class.
		assertEquals(object, team);
		assertEquals(object.hashCode(), team.hashCode());
	}

	@Test
	public void tweetsPutTheLeaderFirstAndNameTheStatus() {
		TweetCreator tweets = new TweetCreator();
		// Worked examples: at 3-3 home stays first, at home 3 and away 5 the away team leads,
		// Postponed at 0-0 shows Home vs. Away with no score, and Delayed leaves an empty status
		// after the last dash.
		assertEquals("Home 3 - Away 3 - FINAL", tweets.createTweet(details(3, 3, "Final")));
		assertEquals("Away 5 - Home 3 - In progress", tweets.createTweet(details(3, 5, "In progress")));
		assertEquals("Home vs. Away - POSTPONED", tweets.createTweet(details(0, 0, "Postponed")));
		assertEquals("Home 1 - Away 0 - ", tweets.createTweet(details(1, 0, "Delayed")));
		// With a comment, the score moves into parentheses after it and uses team abbreviations
		// instead of names.
		assertEquals("Wow (AW 5 - HO 3 - CANCELLED)", tweets.createTweet(details(3, 5, "Cancelled"), "Wow"));

		Competition game = game(2, 4, "Forfeit");
		assertEquals("Away 4 - Home 2 - FORFEIT #kick", tweets.createTweet(game, false, new String[] { "kick" }));
		// Each tag becomes its own hashtag; a status detail outside the named ones, Rain delay, is
		// kept as written, and the recap link follows it inside the parentheses.
		game.getStatus().setDetail("Rain delay");
		Link recap = new Link();
		recap.setHref("http://recap");
		game.setRecapWebLink(recap);
		assertEquals("Nice (AW 4 - HO 2 - Rain delay http://recap) #a #b", tweets.createTweet(game, "Nice", new String[] { "a", "b" }));
	}

	@Test
	public void seasonsAreNamedBySeasonAndYearOrByYearAlone() {
		SportManagerImpl sports = new SportManagerImpl();
		// Capitalized Spring with 2014 names the season Spring 2014, while lower-case spring gives
		// the year alone; createDivision accepts the type DIVISION but throws
		// IllegalArgumentException for division.
		Sport season = sports.createSeason("Spring", 2014, 1, 2);
		Division division = season.getOrganizations().get(0).getGroups().get(0);
		assertEquals("Spring 2014", division.getSeason().getName());
		assertEquals(Integer.valueOf(2), division.getId());
		assertEquals("2014", sports.createSeason("spring", 2014, 1, 2).getOrganizations().get(0).getGroups().get(0).getSeason().getName());
		assertEquals("Winter 2015", sports.createDivision("D", "D", "DIVISION", "Winter", 2015, 1).getOrganizations().get(0).getGroups().get(0).getSeason().getName());
		try {
			sports.createDivision("D", "D", "division", "Winter", 2015, 1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aSeasonExpiresElevenMonthsAfterItStartsOrAfterItsYear() {
		// Traced cases: Spring 2013 is still current on 15 January 2014 and expired on 1 March
		// 2014; Winter 2014 is current in January 2014; a season named by its year alone lasts to
		// 31 December and is expired on the next 1 January.
		assertFalse(ScoreboardActivity.isSeasonExpired(season("Spring 2013"), date(2014, Calendar.JANUARY, 15)));
		assertTrue(ScoreboardActivity.isSeasonExpired(season("Spring 2013"), date(2014, Calendar.MARCH, 1)));
		assertFalse(ScoreboardActivity.isSeasonExpired(season("Winter 2014"), date(2014, Calendar.JANUARY, 15)));
		assertFalse(ScoreboardActivity.isSeasonExpired(season("2013"), date(2013, Calendar.DECEMBER, 31)));
		assertTrue(ScoreboardActivity.isSeasonExpired(season("2013"), date(2014, Calendar.JANUARY, 1)));
	}

	@Test
	public void theStartingRoundIsTheNextOneOrTheNearerAcrossAGap() {
		DateTime now = new DateTime(2014, 5, 10, 12, 0);
		// Rounds start 10 and 2 days before now and 1 and 8 days after, each lasting three hours.
		List<Round> rounds = Arrays.asList(round(now.minusDays(10)), round(now.minusDays(2)), round(now.plusDays(1)), round(now.plusDays(8)));
		assertEquals(0, ScoreboardActivity.getStartingRoundIndex(new ArrayList<Round>(), now));
		// At now the next round, index 2, is chosen. One day earlier the rounds lie 9 and 1 days
		// behind and 2 and 9 ahead, so the one a day behind, index 1, is nearer across the gap.
		// Before all rounds the first is chosen, and after all of them the last.
		assertEquals(2, ScoreboardActivity.getStartingRoundIndex(rounds, now));
		assertEquals(1, ScoreboardActivity.getStartingRoundIndex(rounds, now.minusDays(1)));
		assertEquals(0, ScoreboardActivity.getStartingRoundIndex(rounds, now.minusDays(20)));
		assertEquals(3, ScoreboardActivity.getStartingRoundIndex(rounds, now.plusDays(30)));
	}

	@Test
	public void noProviderGivesNoPosition() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		org.robolectric.Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		org.robolectric.Shadows.shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// got starts non-null, so the null asserted below shows the callback really ran and was
		// given a null location.
		Location[] got = { new Location("none") };
		boolean asked = new MyLocation().getLocation(RuntimeEnvironment.getApplication(), new MyLocation.LocationResult() {
			public void gotLocation(Location location) {
				got[0] = location;
			}
		});
		assertFalse(asked);
		assertNull(got[0]);
	}

	private static GroupDetails group(String abbr, String icon) {
		GroupDetails group = new GroupDetails();
		group.abbr = abbr;
		group.name = "Group " + abbr;
		group.icon = icon;
		group.id = abbr.charAt(0);
		group.league = new LeagueDetails();
		group.league.leagueName = "League " + abbr;
		group.league.leagueAbbr = "L" + abbr;
		return group;
	}

	private static Competition game(int home, int away, String status) {
		Competition game = new Competition();
		game.setId(7);
		game.setDate(new DateTime(2014, 5, 10, 18, 0));
		// The away competitor is added before the home one, so the home-first order at a tie
		// cannot come from list position.
		game.getCompetitors().add(competitor("Away", "AW", away, HomeAway.AWAY));
		game.getCompetitors().add(competitor("Home", "HO", home, HomeAway.HOME));
		Status detail = new Status();
		detail.setDetail(status);
		game.setStatus(detail);
		return game;
	}

	private static Competitor competitor(String name, String abbr, int score, HomeAway side) {
		Team team = new Team();
		team.setName(name);
		team.setAbbreviation(abbr);
		Competitor competitor = new Competitor();
		competitor.setCompetitorInfo(team);
		competitor.setScore(score);
		competitor.setHomeAway(side);
		return competitor;
	}

	private static ScoreDetails details(int home, int away, String status) {
		return new ScoreDetails(new Round(), game(home, away, status), group("G", null));
	}

	private static Season season(String name) {
		Season season = new Season();
		season.setName(name);
		return season;
	}

	private static Calendar date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, 12, 0);
		return calendar;
	}

	private static Round round(DateTime start) {
		Round round = new Round();
		round.setMinDateTime(start);
		round.setMaxDateTime(start.plusHours(3));
		return round;
	}
}

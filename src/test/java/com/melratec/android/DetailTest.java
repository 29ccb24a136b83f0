/*
 * Runs the score detail and standings screens through Robolectric on the league service. One test
 * opens a game from the scoreboard, checks its fields and share text, edits the score in a dialog,
 * and follows the change back to the scoreboard. Another builds a standings page per season type
 * and adds a team, and the last runs with no account signed in. The static helpers build a
 * scoreboard for a fixture group and read view text, waiting through ScoreboardTest.currentPage
 * for pager pages to fill.
 */
package com.melratec.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ActivityChooserModel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melratec.android.activities.ScoreDetailActivity;
import com.melratec.android.activities.ScoreboardActivity;
import com.melratec.android.activities.StandingsActivity;
import com.melratec.android.activities.authenticator.AuthenticatorActivity;
import com.melratec.android.activities.social.TweetCreator;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.parcelable.LeagueDetails;
import com.melratec.android.parcelable.ScoreDetails;
import com.melratec.stubs.host.AppHost;
import com.melratec.stubs.host.Host;
import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 14 to 16: a game's details, editing its score, and the standings.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Test
	public void aGameOpensItsDetailsAndAnEditedScoreReachesTheScoreboard() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		// A fixed local time gives a predictable formatted date; the check below uses startsWith
		// because more text may follow the time.
		g.game(api, "1", new DateTime(2026, 5, 2, 18, 0).toDate());
		AppHost.signIn("demo", "demo");
		ScoreboardActivity scoreboard = scoreboard(g);
		ViewPager pager = scoreboard.findViewById(R.id.scoreboard_viewpager);
		// The game is read as the second child, so the wait needs more than one child on the page.
		Host.waitFor(() -> ScoreboardTest.currentPage(pager) != null && ScoreboardTest.currentPage(pager).getChildCount() > 1);
		ListView games = ScoreboardTest.currentPage(pager);
		shadowOf(games).performItemClick(1);
		Intent detailIntent = shadowOf(scoreboard).getNextStartedActivity();

		ActivityController<ScoreDetailActivity> detailController = Robolectric.buildActivity(ScoreDetailActivity.class, detailIntent).setup();
		ScoreDetailActivity detail = detailController.get();
		assertEquals("Red Hawks vs. Blue Jays", detail.getTitle().toString());
		assertEquals("Week 1", text(detail, R.id.score_detail_round_name));
		assertEquals("Central Park", text(detail, R.id.score_detail_location_name));
		assertEquals("Springfield, Illinois", text(detail, R.id.score_detail_location_citystate));
		assertTrue(text(detail, R.id.score_detail_datetime).startsWith("Sat, May 2, 2026 6:00 PM"));
		// N/A because the game has never been edited.
		assertEquals("N/A", text(detail, R.id.score_detail_last_modification));
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		MenuItem share = menu.findItem(R.id.menu_share);
		// The share item's action provider keeps its history file name in a private field; the
		// chooser model for that file exposes the intent that sharing would send.
		String history = ReflectionHelpers.getField(share.getActionProvider(), "mShareHistoryFileName");
		Intent shared = ActivityChooserModel.get(detail, history).getIntent();
		ScoreDetails details = detailIntent.getParcelableExtra(ScoreDetailActivity.SCORE_DETAILS_PARCEL_KEY);
		// The share text must equal what TweetCreator builds from the same parcel the scoreboard
		// sent.
		assertEquals(new TweetCreator().createTweet(details), shared.getStringExtra(Intent.EXTRA_TEXT));

		detail.findViewById(R.id.edit_score_button).performClick();
		// Lets pending work run so that the editScores fragment can be found.
		Host.idle();
		AlertDialog edit = (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("editScores")).getDialog();
		((EditText) edit.findViewById(R.id.edit_away_points)).setText("6");
		((EditText) edit.findViewById(R.id.edit_home_points)).setText("2");
		((Spinner) edit.findViewById(R.id.edit_status_spinner)).setSelection(1);
		((EditText) edit.findViewById(R.id.edit_comment_text)).setText("Jays win it late");
		// Away 6, home 2, status position 1 and a comment; the checks below expect position 1 to
		// mean Final.
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> text(detail, R.id.score_detail_last_modification).startsWith("Last modified by you on "));
		assertEquals("6", text(detail, R.id.away_points));
		assertEquals("Final", text(detail, R.id.game_status));
		// RESULT_CHANGED is the code the scoreboard receives below, after which it must reload.
		assertEquals(ScoreDetailActivity.RESULT_CHANGED, shadowOf(detail).getResultCode());
		Competition stored = api.competitionOperations().getCompetitions(g.league.getAbbreviation(), g.group.getAbbreviation(), "1").iterator().next();
		assertEquals("Final", stored.getStatus().getDetail());
		assertEquals("demo", stored.getLastModified().getUsername());
		// The share text is rebuilt from the edited game: Blue Jays with 6, then Red Hawks with 2,
		// then the status in capitals.
		Host.waitFor(() -> "Blue Jays 6 - Red Hawks 2 - FINAL".equals(ActivityChooserModel.get(detail, history).getIntent().getStringExtra(Intent.EXTRA_TEXT)));
		// After recreation the detail container holds one child, so the fragment is not added a
		// second time.
		ViewGroup turned = detailController.recreate().get().findViewById(R.id.scores_detail_fragment);
		assertEquals(1, turned.getChildCount());

		// Hands the detail result to the scoreboard directly; the scoreboard must reload and show
		// 6 as the away score in row 1.
		shadowOf(scoreboard).receiveResult(detailIntent, ScoreDetailActivity.RESULT_CHANGED, null);
		Host.waitFor(() -> ScoreboardTest.currentPage(pager) != null && ScoreboardTest.currentPage(pager).getChildCount() > 1
				&& "6".equals(ScoreboardTest.text(ScoreboardTest.currentPage(pager).getChildAt(1), R.id.away_points)));
	}

	/**
	 * An unscored preseason game and a regular game made final give two pages, and only the final
	 * game counts toward records.
	 */
	@Test
	public void standingsShowOnePagePerSeasonTypeWithRecordsFromFinalGames() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		// The regular game is dated in the future, yet once it is made final it still counts.
		Competition regular = g.game(api, "2", new DateTime().plusDays(3).toDate());
		api.competitionOperations().newCompetitions(Fixtures.SPORT.createCompetition(new DateTime().minusDays(3).toDate(), "PRESEASON", "1",
				g.away.getId(), g.home.getId(), g.location.getId(), g.league.getId(), g.group.getId()));
		// Away 3 and home 5, final: Red Hawks at home win, so on page 1 RH shows 1 win and a
		// weight of 1.0 (one win in one game), and BJ shows 1 loss.
		api.competitionOperations().updateCompetition(regular.getId(), 3, 5, true, "");
		AppHost.signIn("demo", "demo");
		ScoreboardActivity scoreboard = scoreboard(g);
		shadowOf(scoreboard).clickMenuItem(R.id.menu_standings);
		StandingsActivity standings = Robolectric.buildActivity(StandingsActivity.class, shadowOf(scoreboard).getNextStartedActivity()).setup().get();
		ViewPager pager = standings.findViewById(R.id.standings_viewpager);
		Host.waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("PRESEASON", pager.getAdapter().getPageTitle(0));
		// Team rows start at position 1; the preseason game has no score, so wins show 0.
		assertEquals("0", row(pager, 1, R.id.standings_wins));

		// false switches pages without animation, so the new page is current at once.
		pager.setCurrentItem(1, false);
		Host.waitFor(() -> ScoreboardTest.currentPage(pager) != null && ScoreboardTest.currentPage(pager).getChildCount() > 2);
		assertEquals("RH", row(pager, 1, R.id.standings_team_name));
		assertEquals("1", row(pager, 1, R.id.standings_wins));
		assertEquals("1.0", row(pager, 1, R.id.standings_weight));
		assertEquals("BJ", row(pager, 2, R.id.standings_team_name));
		assertEquals("1", row(pager, 2, R.id.standings_losses));

		shadowOf(standings).clickMenuItem(R.id.menu_add_team);
		Host.waitFor(() -> standings.getSupportFragmentManager().findFragmentByTag("new_team_fragment") != null);
		android.app.Dialog team = ((DialogFragment) standings.getSupportFragmentManager().findFragmentByTag("new_team_fragment")).getDialog();
		((EditText) team.findViewById(R.id.add_team_edit_name)).setText("Gray Wolves");
		team.findViewById(R.id.add_team_add_button).performClick();
		// Gray Wolves gets the initials GW and appears as the third team row without the test
		// asking for a refresh.
		assertEquals("GW", row(pager, 3, R.id.standings_team_name));

		shadowOf(standings).clickMenuItem(R.id.menu_scores);
		assertEquals(ScoreboardActivity.class.getName(), shadowOf(standings).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * With no account signed in, the standings start AuthenticatorActivity; finishing it leaves a
	 * no-standings toast, and refresh follows the same path again.
	 */
	@Test
	public void standingsWithoutAConnectionShowNoneAndRefreshAsksAgain() throws Exception {
		GroupDetails group = new GroupDetails();
		group.abbr = "G";
		group.name = "Group";
		group.league = new LeagueDetails();
		StandingsActivity standings = Robolectric.buildActivity(StandingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StandingsActivity.class).putExtra(StandingsActivity.GROUP_PARCEL, group)).setup().get();
		Robolectric.buildActivity(AuthenticatorActivity.class, AppHost.nextStarted(standings)).setup().get().finish();
		Host.waitFor(() -> "No standings to be displayed".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the second wait sees a new toast rather than the first one.
		ShadowToast.reset();

		shadowOf(standings).clickMenuItem(R.id.menu_refresh);
		Robolectric.buildActivity(AuthenticatorActivity.class, AppHost.nextStarted(standings)).setup().get().finish();
		Host.waitFor(() -> "No standings to be displayed".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Builds a scoreboard for the fixture group from a parcel made of its group and league.
	 */
	static ScoreboardActivity scoreboard(Fixtures.Group g) {
		return Robolectric.buildActivity(ScoreboardActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScoreboardActivity.class)
				.putExtra(ScoreboardActivity.GROUP_PARCEL, new GroupDetails(g.group, new LeagueDetails(g.league)))).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the current page has a child at position before reading it, because rows arrive
	 * after a background load.
	 */
	static String row(ViewPager pager, int position, int id) {
		Host.waitFor(() -> ScoreboardTest.currentPage(pager) != null && ScoreboardTest.currentPage(pager).getChildCount() > position);
		return ScoreboardTest.text(ScoreboardTest.currentPage(pager).getChildAt(position), id);
	}
}

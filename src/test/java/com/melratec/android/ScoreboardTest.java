/*
 * Checks the scoreboard: one page per round opening on the nearest round, refresh, a token the
 * server refuses, and an expired season that asks for a new one. Each test builds its league on
 * the shared stub server, signs in, and opens ScoreboardActivity through scoreboard(), which
 * parcels the division into the intent. currentPage() finds the list the pager is showing, and
 * text() reads a field from one of its rows. Both are polled with Host.waitFor because pages fill
 * in on background tasks.
 */
package com.melratec.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melratec.android.activities.NewGameActivity;
import com.melratec.android.activities.Preferences;
import com.melratec.android.activities.ScoreboardActivity;
import com.melratec.android.activities.SplashActivity;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.parcelable.LeagueDetails;
import com.melratec.stubs.host.AppHost;
import com.melratec.stubs.host.Host;
import com.melratec.stubs.server.StubServer;
import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 9 to 13: the scoreboard, new seasons, games, teams and locations.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {
	/**
	 * The application object, used for its shared preferences and its connection repository.
	 */
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	@Test
	public void scoreboardShowsOneRoundPerPageFromTheNearestAndRemembersTheGroup() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		// Rounds 1, 2 and 3 lie 14 days back, 2 days ahead and 9 days ahead; the pager is expected
		// on round 2, the nearest.
		Competition first = g.game(api, "1", new DateTime().minusDays(14).toDate());
		g.game(api, "2", new DateTime().plusDays(2).toDate());
		g.game(api, "3", new DateTime().plusDays(9).toDate());
		AppHost.signIn("demo", "demo");

		ScoreboardActivity activity = scoreboard(g).get();
		ViewPager pager = activity.findViewById(R.id.scoreboard_viewpager);
		Host.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 1 is round 2, titled Week 2.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Week 2", pager.getAdapter().getPageTitle(1));
		// Child 1 is the game row read below, so the page must hold more than one child before it
		// can be read.
		Host.waitFor(() -> currentPage(pager) != null && currentPage(pager).getChildCount() > 1);
		ListView games = currentPage(pager);
		assertEquals("Blue Jays", text(games.getChildAt(1), R.id.away_team_name));
		assertEquals("Scheduled", text(games.getChildAt(1), R.id.game_status));
		// The group's abbreviation is saved in preferences as the first remembered group.
		assertEquals(g.group.getAbbreviation(), Preferences.readGroupAbbrs(app.getSharedPreferences(ScoreboardActivity.PREFS_NAME, Context.MODE_PRIVATE)).get(0));

		// Refreshing reloads every page, the pager back at the first round.
		api.competitionOperations().updateCompetition(first.getId(), 4, 7, false, "");
		// Refresh reloads from the server, so the scores set just before show on the first round's
		// row.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Host.waitFor(() -> currentPage(pager) != null && currentPage(pager).getChildCount() > 1
				&& "4".equals(text(currentPage(pager).getChildAt(1), R.id.away_points)));
		// updateCompetition was given 4 then 7, and the row shows 4 for away and 7 for home.
		assertEquals("7", text(currentPage(pager).getChildAt(1), R.id.home_points));
	}

	/**
	 * Tokens are expired on the server after sign-in, so the scoreboard's first load is refused.
	 */
	@Test
	public void aRefusedTokenDropsItAndReturnsToTheSplashScreen() throws Exception {
		Fixtures.Group g = new Fixtures.Group(Fixtures.api(), Fixtures.thisYear());
		AppHost.signIn("demo", "demo");
		StubServer.shared().league.expireTokens("demo");

		ScoreboardActivity activity = scoreboard(g).get();
		// The scoreboard sends the user back to the splash screen.
		Intent next = AppHost.nextStarted(activity);
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		Host.waitFor(activity::isFinishing);
		// Both the stored connection and the account's auth token are dropped; getAccounts()[0]
		// relies on sign-in having made an account.
		assertNull(app.getConnectionRepository().findPrimaryConnection(MelraTecApi.class));
		assertNull(AccountManager.get(app).peekAuthToken(AccountManager.get(app).getAccounts()[0], "com.melratec.android"));
	}

	@Test
	public void anExpiredSeasonAsksForANewOneThatIsStoredOnce() throws Exception {
		MelraTecApi api = Fixtures.api();
		// A season two years back counts as expired, so the add-season dialog appears.
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear() - 2);
		AppHost.signIn("demo", "demo");
		ScoreboardActivity activity = scoreboard(g).get();
		Host.waitFor(() -> Host.dialogWith(R.id.add_season_add_button) != null);
		Dialog dialog = Host.dialogWith(R.id.add_season_add_button);
		((Spinner) dialog.findViewById(R.id.add_group_season_spinner)).setSelection(0);
		// Position 0 of the season spinner was chosen, and the stored season then reads Spring
		// plus this year.
		dialog.findViewById(R.id.add_season_add_button).performClick();
		ViewPager pager = activity.findViewById(R.id.scoreboard_viewpager);
		Host.waitFor(() -> pager.getAdapter() != null);
		// Zero pages, because the new season has no games yet.
		assertEquals(0, pager.getAdapter().getCount());
		Division stored = api.leagueOperations().getGroup(g.league.getAbbreviation(), g.group.getAbbreviation());
		assertEquals("Spring " + Fixtures.thisYear(), stored.getSeason().getName());

		shadowOf(activity).clickMenuItem(R.id.menu_add_score);
		Intent newGame = shadowOf(activity).getNextStartedActivity();
		// The game is made through the API while the form is nominally open, and the result only
		// names round 1 to refresh.
		g.game(api, "1", new DateTime().plusDays(1).toDate());
		Intent result = new Intent().putExtra(ScoreboardActivity.ROUND_ID_TO_REFRESH, "1");
		shadowOf(activity).receiveResult(newGame, android.app.Activity.RESULT_OK, result);
		// Refreshing round 1 adds its page.
		Host.waitFor(() -> pager.getAdapter().getCount() == 1);

		// Clears the dialogs Robolectric has recorded, so the lookup below cannot find the earlier
		// add-season dialog.
		ShadowDialog.reset();
		ScoreboardActivity again = scoreboard(g).get();
		ViewPager pagerAgain = again.findViewById(R.id.scoreboard_viewpager);
		Host.waitFor(() -> pagerAgain.getAdapter() != null);
		// No dialog appears, because the season was stored once and now counts as current.
		assertNull(Host.dialogWith(R.id.add_season_add_button));

		// A season the service refuses shows an error.
		ScoreboardActivity refused = scoreboard(new Fixtures.Group(api, Fixtures.thisYear() - 2)).get();
		Host.waitFor(() -> Host.dialogWith(R.id.add_season_add_button) != null);
		// Expiring tokens after the dialog appears makes the create request fail.
		StubServer.shared().league.expireTokens("demo");
		Host.dialogWith(R.id.add_season_add_button).findViewById(R.id.add_season_add_button).performClick();
		Host.waitFor(() -> "Unable to create season".equals(ShadowToast.getTextOfLatestToast()));
		// The failure leaves the scoreboard open.
		assertFalse(refused.isFinishing());
	}

	ActivityController<ScoreboardActivity> scoreboard(Fixtures.Group g) {
		Intent intent = new Intent(app, ScoreboardActivity.class)
				.putExtra(ScoreboardActivity.GROUP_PARCEL, new GroupDetails(g.group, new LeagueDetails(g.league)));
		// Returns the controller after setup, so the caller takes the activity from it.
		return Robolectric.buildActivity(ScoreboardActivity.class, intent).setup();
	}

	/** The list of the page the pager shows, once its games are in. */
	static ListView currentPage(ViewPager pager) {
		// Pages are laid side by side, and the one whose left edge equals the scroll offset is on
		// screen; e.g. with 480-pixel pages and item 1 showing, scrollX and left are both 480.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			ListView list = page.findViewById(android.R.id.list);
			if (list != null && page.getLeft() == pager.getScrollX() && list.getAdapter() != null) {
				return list;
			}
		}
		// Null until the page exists and its list has an adapter, which lets callers poll.
		return null;
	}

	static String text(View row, int id) {
		// Throws if the row has no TextView with that id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

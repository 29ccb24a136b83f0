/*
 * Robolectric tests for the social features, run against the shared stub server: signing in to
 * Twitter and Facebook by replaying their WebView pages through Host, posting a saved score from
 * the score screen's edit dialog, and the settings list's history, network and log-out entries.
 * The assertions read the application's connection repository, its shared preferences, the
 * device's AccountManager, and the statuses and posts that StubServer.shared() records. A sign-in
 * activity's WebView must have a loaded URL before Host.playPage can replay it. Each test waits
 * for that activity to finish before it checks the repository.
 */
package com.melratec.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melratec.android.activities.HistoryListActivity;
import com.melratec.android.activities.Preferences;
import com.melratec.android.activities.ScoreDetailActivity;
import com.melratec.android.activities.ScoreboardActivity;
import com.melratec.android.activities.SettingsActivity;
import com.melratec.android.activities.SplashActivity;
import com.melratec.android.activities.social.FacebookWebOAuthActivity;
import com.melratec.android.activities.social.TweetCreator;
import com.melratec.android.activities.social.TwitterWebOAuthActivity;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.parcelable.LeagueDetails;
import com.melratec.android.parcelable.ScoreDetails;
import com.melratec.stubs.host.AppHost;
import com.melratec.stubs.host.Host;
import com.melratec.stubs.server.StubServer;
import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.social.connect.Connection;
import org.springframework.social.facebook.api.Facebook;

import twitter4j.Twitter;

/**
 * Jobs 15 (posting), 17 and 18: Twitter and Facebook, and the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * The application Robolectric builds for each test; every test reads its connection
	 * repository, and some read its shared preferences.
	 */
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

	@Test
	public void twitterAndFacebookSignInStoreTheirConnectionsAndBackingOutStoresNothing() throws Exception {
		StubServer.shared();
		// This first Twitter sign-in is abandoned once its page URL has loaded, so the back press
		// lands mid-flow and must leave no Twitter connection behind.
		TwitterWebOAuthActivity leaving = Robolectric.buildActivity(TwitterWebOAuthActivity.class).setup().get();
		Host.waitFor(() -> shadowOf((WebView) leaving.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		leaving.onBackPressed();
		assertNull(app.getConnectionRepository().findPrimaryConnection(Twitter.class));

		// A new activity is built for the real sign-in because the first one was backed out of;
		// connectTwitter replays its page and returns once it finishes.
		connectTwitter(Robolectric.buildActivity(TwitterWebOAuthActivity.class).setup().get());
		assertEquals("demotweeter", app.getConnectionRepository().findPrimaryConnection(Twitter.class).getDisplayName());
		connectFacebook(Robolectric.buildActivity(FacebookWebOAuthActivity.class).setup().get());
		Connection<Facebook> facebook = app.getConnectionRepository().findPrimaryConnection(Facebook.class);
		assertEquals("demo.facebook", facebook.getDisplayName());
		assertEquals("http://graph.facebook.com/100001/picture", facebook.getImageUrl());
	}

	@Test
	public void aSavedScoreIsPostedToTheNetworksSwitchedOnAfterConnecting() throws Exception {
		// Fixtures sets up a league group on the stub API with one game dated now, and the demo
		// user signs in before the score screen opens.
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		Competition game = g.game(api, "1", new java.util.Date());
		AppHost.signIn("demo", "demo");
		Round round = new Round();
		round.setName("Week 1");
		GroupDetails group = new GroupDetails(api.leagueOperations().getGroup(g.league.getAbbreviation(), g.group.getAbbreviation()), new LeagueDetails(g.league));
		Intent intent = new Intent(app, ScoreDetailActivity.class)
				.putExtra(ScoreDetailActivity.SCORE_DETAILS_PARCEL_KEY, new ScoreDetails(round, game, group));
		ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.edit_score_button).performClick();
		Host.idle();
		AlertDialog edit = (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("editScores")).getDialog();
		CompoundButton tweet = edit.findViewById(R.id.tweet_game_update_switch);
		CompoundButton facebook = edit.findViewById(R.id.facebook_game_update_switch);
		assertFalse(tweet.isChecked());

		tweet.setChecked(true);
		// Turning the switch on without a connection starts Twitter sign-in instead; the started
		// intent is reused to build the sign-in activity and to send its result back.
		Intent connect = shadowOf(detail).getNextStartedActivity();
		assertEquals(TwitterWebOAuthActivity.class.getName(), connect.getComponent().getClassName());
		connectTwitter(Robolectric.buildActivity(TwitterWebOAuthActivity.class, connect).setup().get());
		// Robolectric does not route a separately built activity's result back by itself, so it is
		// handed to the score screen here; RESULT_OK keeps the switch on.
		shadowOf(detail).receiveResult(connect, Activity.RESULT_OK, null);
		assertTrue(tweet.isChecked());
		facebook.setChecked(true);
		Intent connectFacebook = shadowOf(detail).getNextStartedActivity();
		assertEquals(FacebookWebOAuthActivity.class.getName(), connectFacebook.getComponent().getClassName());
		// A canceled Facebook sign-in turns its switch back off; the same intent is then played
		// through to a real connection and answered with RESULT_OK, which turns it on again.
		shadowOf(detail).receiveResult(connectFacebook, Activity.RESULT_CANCELED, null);
		assertFalse(facebook.isChecked());
		connectFacebook(Robolectric.buildActivity(FacebookWebOAuthActivity.class, connectFacebook).setup().get());
		shadowOf(detail).receiveResult(connectFacebook, Activity.RESULT_OK, null);
		assertTrue(facebook.isChecked());

		// Points left empty: nothing is saved, so nothing is posted.
		int tweeted = StubServer.shared().twitter.statuses().size();
		((EditText) edit.findViewById(R.id.edit_away_points)).setText("");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> "Unable to save scores".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(tweeted, StubServer.shared().twitter.statuses().size());
		// The edit dialog is opened again and fetched anew from the editScores fragment, so the
		// fields below belong to the dialog now showing.
		detail.findViewById(R.id.edit_score_button).performClick();
		Host.idle();
		edit = (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("editScores")).getDialog();

		((EditText) edit.findViewById(R.id.edit_away_points)).setText("6");
		((EditText) edit.findViewById(R.id.edit_home_points)).setText("2");
		((Spinner) edit.findViewById(R.id.edit_status_spinner)).setSelection(1);
		((EditText) edit.findViewById(R.id.edit_comment_text)).setText("Jays win it late");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save is finished once the last-modification line credits the current user; only then
		// are the stub's statuses and posts read.
		Host.waitFor(() -> ((TextView) detail.findViewById(R.id.score_detail_last_modification)).getText().toString().startsWith("Last modified by you"));

		// Worked example of the expected text: the comment, then in parentheses the leader first
		// by abbreviation (away BJ 6 before home RH 2) and the status, then the group's
		// abbreviation as a hashtag.
		String message = "Jays win it late (BJ 6 - RH 2 - FINAL) #" + g.group.getAbbreviation();
		List<String> tweets = StubServer.shared().twitter.statuses();
		// Only the newest status and post are compared, because the shared stub server may already
		// hold entries from earlier steps or tests.
		assertEquals(message, tweets.get(tweets.size() - 1));
		List<String> posts = StubServer.shared().facebook.posts();
		assertEquals(message, posts.get(posts.size() - 1));
	}

	@Test
	public void settingsClearTheHistoryAndConnectOrRemoveTheNetworks() throws Exception {
		StubServer.shared();
		// One stored group gives the history entry something to clear. Twitter has a stored
		// connection and Facebook has none: the Facebook entry starts sign-in, while the Twitter
		// entry shows the connection with a remove button.
		GroupDetails group = new GroupDetails();
		group.abbr = "G";
		group.name = "Group";
		group.league = new LeagueDetails();
		Preferences.writeGroups(Collections.singletonList(group), app.getSharedPreferences(ScoreboardActivity.PREFS_NAME, Context.MODE_PRIVATE));
		app.getConnectionRepository().addConnection(Fixtures.twitter());
		SettingsActivity settings = settings();
		ListView list = settings.getListView();

		// The list positions used here hold only with the seven entries settings() waits for: 1
		// for history, 3 for Twitter and 4 for Facebook, plus 6 for log-out in the next test.
		shadowOf(list).performItemClick(1);
		assertTrue(Preferences.readGroups(app.getSharedPreferences(ScoreboardActivity.PREFS_NAME, Context.MODE_PRIVATE)).isEmpty());
		assertEquals(HistoryListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		shadowOf(list).performItemClick(4);
		assertEquals(FacebookWebOAuthActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		shadowOf(list).performItemClick(3);
		// dialogWith returns the last shown dialog holding a displayName view, which is the
		// Twitter connection dialog just opened.
		Dialog twitter = Host.dialogWith(R.id.displayName);
		assertEquals("demotweeter", ((TextView) twitter.findViewById(R.id.displayName)).getText().toString());
		assertEquals("Twitter", ((TextView) twitter.findViewById(R.id.providerId)).getText().toString());
		((AlertDialog) twitter).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertNull(app.getConnectionRepository().findPrimaryConnection(Twitter.class));
	}

	@Test
	public void logOutRemovesTheAccountItsTokenAndTheConnections() throws Exception {
		AppHost.signIn("demo", "demo");
		app.getConnectionRepository().addConnection(Fixtures.twitter());
		SettingsActivity settings = settings();
		shadowOf(settings.getListView()).performItemClick(6);
		Host.idle();

		assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, AccountManager.get(app).getAccounts().length);
		assertNull(app.getConnectionRepository().findPrimaryConnection(MelraTecApi.class));
		assertNull(app.getConnectionRepository().findPrimaryConnection(Twitter.class));

		// With the account already gone, log out still drops the connections.
		app.getConnectionRepository().addConnection(Fixtures.twitter());
		shadowOf(settings.getListView()).performItemClick(6);
		assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertNull(app.getConnectionRepository().findPrimaryConnection(Twitter.class));
	}

	/**
	 * Builds SettingsActivity and waits until its list adapter holds exactly seven entries, the
	 * count that every clicked position in these tests assumes.
	 */
	private static SettingsActivity settings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Host.waitFor(() -> settings.getListView().getAdapter() != null && settings.getListView().getAdapter().getCount() == 7);
		return settings;
	}

	/**
	 * Waits until the sign-in page's URL has been loaded, then replays it through Host and waits
	 * for the activity to finish, the point after which the tests read the repository.
	 */
	private static void connectTwitter(TwitterWebOAuthActivity activity) throws Exception {
		WebView web = activity.findViewById(R.id.webview);
		Host.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		Host.playPage(web);
		Host.waitFor(activity::isFinishing);
	}

	/**
	 * playPage reads the WebView's last URL at once, so unlike connectTwitter this relies on
	 * setup() alone having loaded the Facebook page.
	 */
	private static void connectFacebook(FacebookWebOAuthActivity activity) throws Exception {
		Host.playPage(activity.findViewById(R.id.webview));
		Host.waitFor(activity::isFinishing);
	}
}

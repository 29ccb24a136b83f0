/*
 * Drives the game form and the scoreboard menu in Robolectric against the shared stub server, then
 * reads back through the client API what the app stored. Each test builds a fresh league and
 * division with Fixtures, signs in through AppHost, opens an activity with the division parcelled
 * into its intent, and works its spinners and dialogs as a user would. The app loads and saves on
 * background tasks, so every check that depends on them waits with Host.waitFor. The helpers at
 * the end wait for the form's data, select spinner items, find dialog fragments by tag, and hold
 * AsyncTask's serial executor so that a save runs after its dialog closes.
 */
package com.melratec.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.melratec.android.activities.NewGameActivity;
import com.melratec.android.activities.ScoreboardActivity;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.parcelable.LeagueDetails;
import com.melratec.stubs.host.AppHost;
import com.melratec.stubs.host.Host;
import com.melratec.stubs.host.HostGeocoder;
import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.api.Team;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 11 to 13: adding games, teams and locations.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void aGameInANewWeekIsSavedWithItsDateAndTimeAndShownOnTheScoreboard() throws Exception {
		// A fresh token and fresh names keep this test's data apart from the other tests' data on
		// the same server.
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		// Round 1 lies two weeks back and round 2 is tomorrow, so round 2 is the nearest and the
		// pager opens on it.
		g.game(api, "1", new DateTime().minusDays(14).toDate());
		g.game(api, "2", new DateTime().plusDays(1).toDate());
		AppHost.signIn("demo", "demo");
		ScoreboardActivity scoreboard = Robolectric.buildActivity(ScoreboardActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScoreboardActivity.class)
				.putExtra(ScoreboardActivity.GROUP_PARCEL, new GroupDetails(g.group, new LeagueDetails(g.league)))).setup().get();
		ViewPager pager = scoreboard.findViewById(R.id.scoreboard_viewpager);
		// The adapter appears only once the rounds have loaded.
		Host.waitFor(() -> pager.getAdapter() != null);
		shadowOf(scoreboard).clickMenuItem(R.id.menu_add_score);
		// The menu item only records the intent; the test builds NewGameActivity from it itself.
		Intent newGameIntent = shadowOf(scoreboard).getNextStartedActivity();
		NewGameActivity newGame = newGame(newGameIntent);
		Spinner rounds = newGame.findViewById(R.id.edit_round_spinner);
		// The form preselects the round the scoreboard was showing, so pager item 1 and spinner
		// position 1 both stand for round "2".
		assertEquals(pager.getCurrentItem(), rounds.getSelectedItemPosition());
		assertEquals("2", ((Round) rounds.getSelectedItem()).getId());

		// Position 1 of the season type spinner, then the last round entry, which opens the
		// add-week dialog instead of picking a round.
		select(newGame, R.id.edit_season_type_spinner, 1);
		select(newGame, R.id.edit_round_spinner, rounds.getCount() - 1);
		Dialog week = Host.dialogWith(R.id.add_week_add_button);
		((NumberPicker) week.findViewById(R.id.add_week_edit)).setValue(5);
		// Adding week 5 puts it in the spinner and selects it, giving round id "5".
		week.findViewById(R.id.add_week_add_button).performClick();
		assertEquals("5", ((Round) rounds.getSelectedItem()).getId());

		newGame.findViewById(R.id.add_game_edit_date).performClick();
		// The date field opens a DatePickerDialog, which is the latest dialog shown.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 5 is the sixth month; the assertion below uses Joda's
		// 1-based 6 for the same month.
		date.updateDate(2030, 5, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the picker's listener write the date into the form before the time is set.
		Host.idle();
		newGame.findViewById(R.id.add_game_edit_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(18, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// OK saves and finishes the form; the wait covers the save running on a background task.
		newGame.findViewById(R.id.ok).performClick();
		Host.waitFor(newGame::isFinishing);

		// Robolectric does not pass results between activities, so the form's result intent is
		// handed to the scoreboard by hand.
		shadowOf(scoreboard).receiveResult(newGameIntent, Activity.RESULT_OK, shadowOf(newGame).getResultIntent());
		// Three pages: rounds 1, 2 and the new 5.
		Host.waitFor(() -> pager.getAdapter().getCount() == 3);
		Competition saved = api.competitionOperations().getCompetitions(g.league.getAbbreviation(), g.group.getAbbreviation(), "5").iterator().next();
		// The picked date and time come back as one instant in the default time zone; equal millis
		// show that neither part was lost.
		assertEquals(new DateTime(2030, 6, 15, 18, 30).getMillis(), saved.getDate().getMillis());
		assertEquals("REGULAR", saved.getGameType().name());
	}

	/**
	 * A tournament division offers pool play and single-elimination rounds from a choice dialog
	 * instead of weeks.
	 */
	@Test
	public void tournamentsAddPoolPlayAndSingleEliminationRounds() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		// A second division of type TOURNAMENT in the same league, given a team and a location of
		// its own.
		Division cup = api.leagueOperations().newGroups(Fixtures.SPORT.createDivision("Cup", Fixtures.unique("CUP"), "TOURNAMENT", "Year", Fixtures.thisYear(), g.league.getId())).get(0);
		api.leagueOperations().newCompetitors(Fixtures.SPORT.createTeam("Owls", g.league.getId(), cup.getId(), null));
		api.leagueOperations().newLocations(Fixtures.SPORT.createLocation("Gym", null, null, null, null, null, g.league.getId(), cup.getId()));
		AppHost.signIn("demo", "demo");
		NewGameActivity newGame = newGame(new Intent(RuntimeEnvironment.getApplication(), NewGameActivity.class)
				.putExtra(NewGameActivity.GROUP_PARCEL, new GroupDetails(cup, new LeagueDetails(g.league))));
		Spinner rounds = newGame.findViewById(R.id.edit_round_spinner);

		// The last round entry opens a choice dialog, and item 1 of it yields the round checked
		// below.
		select(newGame, R.id.edit_round_spinner, rounds.getCount() - 1);
		ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// In pool play, item 1 gives id PP2 named Pool Play Round 2.
		assertEquals("PP2", ((Round) rounds.getSelectedItem()).getId());
		assertEquals("Pool Play Round 2", ((Round) rounds.getSelectedItem()).getName());

		// After switching the season type, the last entry opens the other list, where item 1 gives
		// SE6.
		select(newGame, R.id.edit_season_type_spinner, 1);
		select(newGame, R.id.edit_round_spinner, rounds.getCount() - 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("SE6", ((Round) rounds.getSelectedItem()).getId());
		newGame.findViewById(R.id.ok).performClick();
		Host.waitFor(newGame::isFinishing);
		// Reads the division back from the server; its first stored round carries the name
		// Semi-finals.
		Division stored = api.leagueOperations().getGroup(g.league.getAbbreviation(), cup.getAbbreviation());
		assertEquals("Semi-finals", stored.getRounds().get(0).getName());
	}

	/**
	 * Adding a team from the away spinner checks the name, stores the picked colour and an
	 * abbreviation, and selects the team in that spinner.
	 */
	@Test
	public void aNewTeamGetsItsColourAndIsSelectedInTheSpinnerItCameFrom() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		AppHost.signIn("demo", "demo");
		NewGameActivity newGame = newGame(new Intent(RuntimeEnvironment.getApplication(), NewGameActivity.class)
				.putExtra(NewGameActivity.GROUP_PARCEL, new GroupDetails(g.group, new LeagueDetails(g.league))));
		Spinner away = newGame.findViewById(R.id.edit_away_team_spinner);
		// The last away-team entry opens the new-team dialog fragment.
		select(newGame, R.id.edit_away_team_spinner, away.getCount() - 1);
		Dialog dialog = fragmentDialog(newGame, "new_team_fragment");

		// An empty name is refused with an error on the field, and nothing is saved.
		dialog.findViewById(R.id.add_team_add_button).performClick();
		assertEquals("Please enter a team name", ((EditText) dialog.findViewById(R.id.add_team_edit_name)).getError().toString());
		((EditText) dialog.findViewById(R.id.add_team_edit_name)).setText("Green Frogs");
		dialog.findViewById(R.id.add_team_pick_color_button).performClick();
		fragmentDialog(newGame, "color_picker");
		// The picker's root holds rows of swatches; row 1, swatch 2 is the one whose colour is
		// checked below.
		ViewGroup colours = (ViewGroup) ((ViewGroup) newGame.getSupportFragmentManager().findFragmentByTag("color_picker").getView()).getChildAt(0);
		((ViewGroup) colours.getChildAt(1)).getChildAt(2).performClick();
		// The save is made to wait behind another task, so the team must still reach the spinner
		// after the dialog has gone.
		clickWhileBusy(dialog.findViewById(R.id.add_team_add_button));

		// The new team ends up selected in the spinner that opened the dialog.
		Host.waitFor(() -> "Green Frogs".equals(((Team) away.getSelectedItem()).getName()));
		// Index 2 because Group already made two teams.
		CompetitorInfo saved = api.leagueOperations().getGroup(g.league.getAbbreviation(), g.group.getAbbreviation()).getCompetitors().get(2);
		// The server holds the colour of the swatch clicked above, and GF as the abbreviation.
		assertEquals("#003388", ((Team) saved).getColor());
		assertEquals("GF", saved.getAbbreviation());
	}

	/**
	 * A new location takes its city and state from geocoding the device position, while the
	 * position itself is what gets stored.
	 */
	@Test
	public void aNewLocationTakesCityAndStateFromTheDevicePosition() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		Address address = new Address(Locale.US);
		address.setLatitude(41.88);
		address.setLongitude(-87.62);
		address.setLocality("Chicago");
		address.setAdminArea("Illinois");
		// The geocoder answers with this address, which lies a little off the device position set
		// below.
		HostGeocoder.know(address);
		AppHost.signIn("demo", "demo");
		NewGameActivity newGame = newGame(new Intent(RuntimeEnvironment.getApplication(), NewGameActivity.class)
				.putExtra(NewGameActivity.GROUP_PARCEL, new GroupDetails(g.group, new LeagueDetails(g.league))));
		Spinner locations = newGame.findViewById(R.id.edit_location_spinner);
		// The last location entry opens the new-location dialog.
		select(newGame, R.id.edit_location_spinner, locations.getCount() - 1);
		Dialog dialog = fragmentDialog(newGame, "new_location_fragment");
		dialog.findViewById(R.id.add_location_add_button).performClick();
		assertEquals("Please enter a location name", ((EditText) dialog.findViewById(R.id.add_location_edit_name)).getError().toString());

		LocationManager manager = (LocationManager) newGame.getSystemService(Activity.LOCATION_SERVICE);
		// GPS is enabled before the button asks for a fix, and the fix is fed in only after the
		// press.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		dialog.findViewById(R.id.add_location_get_location).performClick();
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(41.881);
		position.setLongitude(-87.623);
		shadowOf(manager).simulateLocation(position);
		// City and state are filled from the geocoded address once the fix arrives.
		Host.waitFor(() -> "Chicago".equals(((EditText) dialog.findViewById(R.id.add_location_edit_city)).getText().toString()));
		assertEquals("Illinois", ((EditText) dialog.findViewById(R.id.add_location_edit_state)).getText().toString());
		((EditText) dialog.findViewById(R.id.add_location_edit_name)).setText("Grant Park");
		clickWhileBusy(dialog.findViewById(R.id.add_location_add_button));

		Host.waitFor(() -> "Grant Park".equals(((com.selranex.leaguenet.api.Location) locations.getSelectedItem()).getName()));
		// Index 1 because Group already made one location.
		com.selranex.leaguenet.api.Location saved = api.leagueOperations().getGroup(g.league.getAbbreviation(), g.group.getAbbreviation()).getLocations().get(1);
		// The stored coordinates are the device's 41.881 and -87.623, not the address's 41.88 and
		// -87.62.
		assertEquals(41.881, saved.getLatitude(), 1e-9);
		assertEquals(-87.623, saved.getLongitude(), 1e-9);
		assertEquals("Chicago", saved.getCity());
	}

	/**
	 * The scoreboard menu opens the same team and location dialogs; success shows only as a toast
	 * naming the item.
	 */
	@Test
	public void teamsAndLocationsCanBeAddedFromTheScoreboardMenu() throws Exception {
		Fixtures.Group g = new Fixtures.Group(Fixtures.api(), Fixtures.thisYear());
		AppHost.signIn("demo", "demo");
		ScoreboardActivity scoreboard = Robolectric.buildActivity(ScoreboardActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScoreboardActivity.class)
				.putExtra(ScoreboardActivity.GROUP_PARCEL, new GroupDetails(g.group, new LeagueDetails(g.league)))).setup().get();
		shadowOf(scoreboard).clickMenuItem(R.id.menu_add_team);
		Dialog team = fragmentDialog(scoreboard, "new_team_fragment");
		((EditText) team.findViewById(R.id.add_team_edit_name)).setText("Night Owls");
		clickWhileBusy(team.findViewById(R.id.add_team_add_button));
		Host.waitFor(() -> "Night Owls saved".equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(scoreboard).clickMenuItem(R.id.menu_add_location);
		Dialog location = fragmentDialog(scoreboard, "new_location_fragment");
		((EditText) location.findViewById(R.id.add_location_edit_name)).setText("Riverside");
		clickWhileBusy(location.findViewById(R.id.add_location_add_button));
		Host.waitFor(() -> "Riverside saved".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Builds and starts the form, then waits until the location spinner has an adapter, the point
	 * of readiness every caller relies on.
	 */
	static NewGameActivity newGame(Intent intent) {
		NewGameActivity activity = Robolectric.buildActivity(NewGameActivity.class, intent).setup().get();
		Spinner locations = activity.findViewById(R.id.edit_location_spinner);
		Host.waitFor(() -> locations.getAdapter() != null);
		return activity;
	}

	/** Selects a spinner item as a user would, letting its listener run. */
	static void select(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		// Runs what the selection posted, such as a dialog it opens.
		Host.idle();
	}

	/**
	 * Clicks while another task holds AsyncTask's serial executor, so that the save it starts runs
	 * only after its dialog is gone, as it does when a page or image load is under way.
	 */
	static void clickWhileBusy(View button) {
		// Order matters: the holder is queued first, the click queues the save behind it, idling
		// lets the dialog close, and only then does the release let the save run.
		CountDownLatch release = holdExecutor();
		button.performClick();
		Host.idle();
		release.countDown();
	}

	/** Holds AsyncTask's serial executor, as a page or image load under way does, until released. */
	static CountDownLatch holdExecutor() {
		// One count; the caller's countDown frees the blocked background thread.
		CountDownLatch release = new CountDownLatch(1);
		// execute() uses AsyncTask's serial executor, so every AsyncTask started later waits for
		// this one.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					release.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and ends the task, which also frees the
					// executor.
					Thread.currentThread().interrupt();
				}
				return null;
			}
		}.execute();
		return release;
	}

	static Dialog fragmentDialog(FragmentActivity activity, String tag) {
		// Dialog fragments are added asynchronously, so the tag is polled first; the fragment must
		// be a DialogFragment or the cast fails.
		Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}
}

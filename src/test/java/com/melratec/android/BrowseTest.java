/*
 * Drives the history, league list and group list screens through Robolectric against the league
 * service. The tests check what each list shows, how search text filters it, which screen a tap
 * opens, and how the add dialogs reject empty fields before saving. Tests sign in as demo through
 * AppHost and use Host.waitFor so that background loads can reach the adapters before assertions
 * run. History lives in shared preferences that Preferences writes and reads, and created leagues
 * and groups are checked afterward with a separate MelraTecApi.
 */
package com.melratec.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melratec.android.activities.HistoryListActivity;
import com.melratec.android.activities.LeagueListActivity;
import com.melratec.android.activities.MainActivity;
import com.melratec.android.activities.Preferences;
import com.melratec.android.activities.ScoreboardActivity;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.parcelable.LeagueDetails;
import com.melratec.stubs.host.AppHost;
import com.melratec.stubs.host.Host;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.League;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4 to 8: recently viewed groups, browsing and creating leagues and groups.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * Opens the same preferences file the scoreboard uses, so groups written here are the ones
	 * HistoryListActivity reads.
	 */
	private final SharedPreferences history = RuntimeEnvironment.getApplication()
			.getSharedPreferences(ScoreboardActivity.PREFS_NAME, Context.MODE_PRIVATE);

	@Test
	public void historyListsRecentGroupsAndTappingOneMovesItToTheFront() {
		// Writes First then Second. Second is expected at position 2, and row 0 carries the browse
		// button clicked below, so the saved groups start after a first row.
		Preferences.writeGroups(Arrays.asList(group("First", "F1"), group("Second", "S2")), history);
		HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
		ListView list = activity.getListView();
		assertEquals("Second", ((GroupDetails) list.getItemAtPosition(2)).name);

		// Tapping Second must open the scoreboard with S2's parcel and also rewrite the history so
		// that S2 comes first and F1 after it.
		shadowOf(list).performItemClick(2);
		Intent scoreboard = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScoreboardActivity.class.getName(), scoreboard.getComponent().getClassName());
		assertEquals("S2", ((GroupDetails) scoreboard.getParcelableExtra(ScoreboardActivity.GROUP_PARCEL)).abbr);
		assertEquals(Arrays.asList("S2", "F1"), Preferences.readGroupAbbrs(history));

		// Builds row 0's view straight from the adapter and clicks its browse button, which must
		// start MainActivity.
		list.getAdapter().getView(0, null, list).findViewById(R.id.browse_button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Search matches a league by its abbreviation in any letter case and also by its full name,
	 * and either one narrows the list to exactly one row.
	 */
	@Test
	public void leaguesAreListedAndFilteredByNameOrAbbreviation() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		AppHost.signIn("demo", "demo");
		// The latch is released only after "x" is typed, so the search text is already in place
		// while the work it holds back is waiting.
		CountDownLatch busy = GameTest.holdExecutor();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.inputSearch)).setText("x");
		busy.countDown();
		Host.waitFor(() -> activity.getListAdapter() != null);
		// Checks for at least one row rather than an exact count, because other leagues in the
		// service may also contain an x.
		assertTrue(activity.getListAdapter().getCount() >= 1);

		((EditText) activity.findViewById(R.id.inputSearch)).setText(g.league.getAbbreviation().toLowerCase());
		// Lower-casing the abbreviation checks that matching ignores case.
		Host.waitFor(() -> activity.getListAdapter().getCount() == 1);
		assertEquals(g.league.getName(), ((League) activity.getListAdapter().getItem(0)).getName());
		((EditText) activity.findViewById(R.id.inputSearch)).setText(g.league.getName());
		Host.waitFor(() -> activity.getListAdapter().getCount() == 1);
	}

	/**
	 * The add-league dialog rejects an empty name and an empty abbreviation with field errors,
	 * suggests initials from the name, and places each new league at the top of the list. A
	 * duplicate abbreviation is refused with a toast.
	 */
	@Test
	public void aNewLeagueGetsItsInitialsIsCheckedAndHeadsTheList() throws Exception {
		AppHost.signIn("demo", "demo");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> activity.getListAdapter() != null);
		shadowOf(activity).clickMenuItem(R.id.menu_add_league);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.add_league_name_edit);
		EditText abbr = dialog.findViewById(R.id.add_league_abbr_edit);

		// Clicking add with a blank name must set an error on the name field.
		dialog.findViewById(R.id.add_league_add_button).performClick();
		assertEquals("Please enter an organization name", name.getError().toString());
		String leagueName = Fixtures.unique("North Shore Kickball ");
		name.setText(leagueName);
		// "North Shore Kickball " plus a suffix fills the abbreviation with initials beginning
		// NSK; startsWith allows for whatever the suffix adds.
		assertTrue(abbr.getText().toString().startsWith("NSK"));
		// Clearing the suggestion shows that an empty abbreviation is refused even when a name is
		// present.
		abbr.setText("");
		dialog.findViewById(R.id.add_league_add_button).performClick();
		assertEquals("Please enter an organization abbreviation", abbr.getError().toString());
		abbr.setText(Fixtures.unique("NSK"));
		dialog.findViewById(R.id.add_league_add_button).performClick();
		// The new league must appear as row 0, not just somewhere in the list.
		Host.waitFor(() -> leagueName.equals(((League) activity.getListAdapter().getItem(0)).getName()));
		String second = Fixtures.unique("Quarry Ridge Bocce ");
		String secondAbbr = Fixtures.unique("QRB");
		addLeague(activity, second, secondAbbr);
		Host.waitFor(() -> second.equals(((League) activity.getListAdapter().getItem(0)).getName()));

		// Checks the drawn row text as well as the adapter item, so the row's view binding is
		// covered too.
		assertEquals(second, firstRowName(activity));
		shadowOf(activity.getListView()).performItemClick(0);
		LeagueDetails opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra(LeagueListActivity.LEAGUE_PARCEL);
		assertEquals(secondAbbr, opened.leagueAbbr);
		// Reusing secondAbbr makes the service refuse this league. The activity must show a toast,
		// and the service's list must keep the first name and lack the refused one.
		String refused = Fixtures.unique("Quiet River Boating ");
		addLeague(activity, refused, secondAbbr);
		Host.waitFor(() -> "Unable to create organization".equals(ShadowToast.getTextOfLatestToast()));
		// Asks a new client rather than the activity, so the check is against what the service
		// actually stored.
		List<String> stored = Fixtures.api().leagueOperations().getOrganizations().stream().map(League::getName).collect(Collectors.toList());
		assertTrue(stored.contains(leagueName));
		assertFalse(stored.contains(refused));
	}

	/**
	 * Adds a second group, Summer Cup, so the league holds two groups that both match "c"; typing
	 * "cup" then leaves only Summer Cup, whose tap opens the scoreboard.
	 */
	@Test
	public void aLeaguesGroupsAreListedFilteredAndOpenTheScoreboard() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		api.leagueOperations().newGroups(Fixtures.SPORT.createDivision("Summer Cup", Fixtures.unique("SC"), "TOURNAMENT", "Summer", 2026, g.league.getId()));
		AppHost.signIn("demo", "demo");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> main.getListAdapter() != null);
		((EditText) main.findViewById(R.id.inputSearch)).setText(g.league.getAbbreviation());
		Host.waitFor(() -> main.getListAdapter().getCount() == 1);
		shadowOf(main.getListView()).performItemClick(0);

		// The latch again lets "c" be typed into the group search before the held work runs.
		CountDownLatch busy = GameTest.holdExecutor();
		// Starts LeagueListActivity from the intent that MainActivity's tap produced, so its
		// league parcel is the one the tap built.
		LeagueListActivity groups = Robolectric.buildActivity(LeagueListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) groups.findViewById(R.id.inputSearch)).setText("c");
		busy.countDown();
		Host.waitFor(() -> groups.getListAdapter() != null);
		assertEquals(2, groups.getListAdapter().getCount());
		((EditText) groups.findViewById(R.id.inputSearch)).setText("cup");
		Host.waitFor(() -> groups.getListAdapter().getCount() == 1);
		shadowOf(groups.getListView()).performItemClick(0);
		Intent scoreboard = shadowOf(groups).getNextStartedActivity();
		GroupDetails details = scoreboard.getParcelableExtra(ScoreboardActivity.GROUP_PARCEL);
		assertEquals("Summer Cup", details.name);
		// The scoreboard parcel carries the league's abbreviation along with the group's name.
		assertEquals(g.league.getAbbreviation(), details.league.leagueAbbr);
	}

	/**
	 * Covers the add-group dialog: its field errors, the initials suggestion, the type and season
	 * spinners, and the newest group heading the list.
	 */
	@Test
	public void aNewGroupIsCheckedAndSavedWithItsTypeAndSeason() throws Exception {
		MelraTecApi api = Fixtures.api();
		Fixtures.Group g = new Fixtures.Group(api, Fixtures.thisYear());
		AppHost.signIn("demo", "demo");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeagueListActivity.class)
				.putExtra(LeagueListActivity.LEAGUE_PARCEL, new LeagueDetails(g.league));
		LeagueListActivity activity = Robolectric.buildActivity(LeagueListActivity.class, intent).setup().get();
		Host.waitFor(() -> activity.getListAdapter() != null);
		shadowOf(activity).clickMenuItem(R.id.menu_add_group);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.add_group_name_edit);
		EditText abbr = dialog.findViewById(R.id.add_group_abbr_edit);
		dialog.findViewById(R.id.add_group_add_button).performClick();
		assertEquals("Please enter a group name", name.getError().toString());

		name.setText("Winter Classic");
		// "Winter Classic" gives exactly WC, because the name has no added suffix.
		assertEquals("WC", abbr.getText().toString());
		abbr.setText("");
		dialog.findViewById(R.id.add_group_add_button).performClick();
		assertEquals("Please enter a group abbreviation", abbr.getError().toString());
		String groupAbbr = Fixtures.unique("WC");
		abbr.setText(groupAbbr);
		((Spinner) dialog.findViewById(R.id.add_group_type_spinner)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.add_group_season_spinner)).setSelection(3);
		// Type position 1 is expected to save as TOURNAMENT, and season position 3 as a Winter
		// season named with this year, as the checks below state.
		dialog.findViewById(R.id.add_group_add_button).performClick();

		// Two rows are the fixture's group plus Winter Classic; the next add makes three.
		Host.waitFor(() -> activity.getListAdapter().getCount() == 2);
		shadowOf(activity).clickMenuItem(R.id.menu_add_group);
		Dialog another = ShadowDialog.getLatestDialog();
		((EditText) another.findViewById(R.id.add_group_name_edit)).setText("Lakeshore Cup");
		((EditText) another.findViewById(R.id.add_group_abbr_edit)).setText(Fixtures.unique("LC"));
		another.findViewById(R.id.add_group_add_button).performClick();
		Host.waitFor(() -> activity.getListAdapter().getCount() == 3);

		// Reads back through the service to confirm that the type and season were stored, not only
		// shown.
		List<Division> saved = api.leagueOperations().getGroups(g.league.getAbbreviation());
		Division group = api.leagueOperations().getGroup(g.league.getAbbreviation(), groupAbbr);
		assertEquals(3, saved.size());
		assertEquals("TOURNAMENT", group.getGroupType().name());
		assertEquals("Winter " + Fixtures.thisYear(), group.getSeason().getName());
		// Lakeshore Cup was added last but draws first, so the newest group leads, and tapping row
		// 0 opens it.
		assertEquals("Lakeshore Cup", firstRowName(activity));
		shadowOf(activity.getListView()).performItemClick(0);
		GroupDetails opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra(ScoreboardActivity.GROUP_PARCEL);
		assertEquals("Lakeshore Cup", opened.name);
	}

	/**
	 * Fills in and submits the add-league dialog without any checks; the caller waits for the
	 * outcome.
	 */
	private static void addLeague(MainActivity activity, String name, String abbr) {
		shadowOf(activity).clickMenuItem(R.id.menu_add_league);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_league_name_edit)).setText(name);
		((EditText) dialog.findViewById(R.id.add_league_abbr_edit)).setText(abbr);
		dialog.findViewById(R.id.add_league_add_button).performClick();
	}

	/** The name that the list's adapter draws in its first row. */
	private static String firstRowName(ListActivity activity) {
		ListView list = activity.getListView();
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.leaguename)).getText().toString();
	}

	/**
	 * Builds a history entry whose id is derived from abbr and whose league is L for every entry;
	 * the tests check only name and abbr.
	 */
	private static GroupDetails group(String name, String abbr) {
		GroupDetails group = new GroupDetails();
		group.name = name;
		group.abbr = abbr;
		group.id = abbr.hashCode();
		group.league = new LeagueDetails();
		group.league.leagueAbbr = "L";
		group.league.leagueName = "League";
		return group;
	}
}

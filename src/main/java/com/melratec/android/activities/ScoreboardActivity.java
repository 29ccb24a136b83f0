/*
 * Shows a group's scores as a swipeable pager with one page per round, fetched from the league
 * API. onCreate reads the GroupDetails from the intent and starts DownloadDivisionRounds. When the
 * Division arrives, the group is rebuilt and moved to the front of the stored group list. The
 * rounds are then paged, or, if the season is missing or judged expired, a dialog asks for a new
 * season that NewSeasonTask creates. The fields group, rounds, mPager and startingIndex are shared
 * by the tasks, the menu handlers and back navigation, and results from other screens come back
 * through onActivityResult and the listener callbacks.
 */
package com.melratec.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.Location;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.api.Season;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.api.Team;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.google.analytics.tracking.android.EasyTracker;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.activities.listener.NewLocationsListener;
import com.melratec.android.activities.listener.NewTeamsListener;
import com.melratec.android.manager.SportManager;
import com.melratec.android.manager.impl.SportManagerImpl;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.springframework.http.HttpStatus;
import org.springframework.social.NotAuthorizedException;
import org.springframework.web.client.HttpClientErrorException;

public class ScoreboardActivity extends FragmentActivity implements NewTeamsListener, NewLocationsListener {

	/**
	 * Gates the extra logging of season details done when the new-season dialog is shown.
	 */
	private static final boolean VERBOSE = true;

	public static final String TAG = ScoreboardActivity.class.getSimpleName();
	/**
	 * Matched in onActivityResult to recognise the result of the new-game screen.
	 */
	private static final int REQUEST_CODE_NEW_GAME = 1;

	/**
	 * The preferences file name is derived from the Preferences class, so this screen reads and
	 * writes the same file that class uses.
	 */
	public static final String PREFS_NAME = Preferences.class.getName() + ".PrefsFile";
	public static final String GROUP_PARCEL = ScoreboardActivity.class.getName() + ".GROUP_PARCEL";
	public static final String ROUND_ID_TO_REFRESH = ScoreboardActivity.class.getName() + ".ROUND_ID_TO_REFRESH";

	/**
	 * Maps the first word of a season name to the month the season is taken to start, for
	 * isSeasonExpired; "Fall 2013" becomes 1 September 2013.
	 */
	static Map<String, Integer> seasonNameToMonthMap = new HashMap<String, Integer>();
	static {
		seasonNameToMonthMap.put("Spring", Calendar.MARCH);
		seasonNameToMonthMap.put("Summer", Calendar.JUNE);
		seasonNameToMonthMap.put("Fall", Calendar.SEPTEMBER);
		seasonNameToMonthMap.put("Winter", Calendar.DECEMBER);
	}

	BitmapManager bitmapManager;
	MelraTecApi melraTec;
	DownloadDivisionRounds task;
	NewSeasonTask newSeasonTask;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	GroupDetails group;
	/**
	 * Set by getStartingRoundIndex; onBackPressed pages back toward this index before leaving the
	 * screen.
	 */
	private int startingIndex;
	private SportManager sportManager;
	/**
	 * Null until a download succeeds with a current season; refreshFragment and getRound read it,
	 * and NewSeasonTask resets it to an empty list.
	 */
	List<Round> rounds;

	@Override
	public MainApplication getApplicationContext() {
		// The cast holds only while the application object is a MainApplication.
		return (MainApplication) super.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.sportManager = new SportManagerImpl();
		this.bitmapManager = new BitmapManager(this);
		this.melraTec = getApplicationContext().getMelraTecApi(this);
		setContentView(R.layout.scoreboard_pager);
		Intent intent = getIntent();
		// The caller must supply a GroupDetails under GROUP_PARCEL, because the next line
		// dereferences it.
		this.group = intent.getParcelableExtra(GROUP_PARCEL);
		setTitle(this.group.name + " Scores");
		downloadDivisionRounds();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Puts the current group first in the stored list, replacing an entry with the same abbr or
	 * inserting it when none exists, then writes the list back; stored [A, B, C] with current B
	 * becomes [B, A, C]. The break stops the for-each loop right after the list it walks is
	 * changed.
	 */
	public void updatePreferences() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		List<String> abbrs = Preferences.readGroupAbbrs(settings);
		List<GroupDetails> groups = Preferences.readGroups(settings);
		if (abbrs.contains(this.group.abbr)) {
			for (GroupDetails grp : groups) {
				if (grp.abbr.equals(this.group.abbr)) {
					groups.remove(grp);
					groups.add(0, this.group);
					break;
				}
			}
		} else {
			groups.add(0, this.group);
		}
		Preferences.writeGroups(groups, settings);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_scores, menu);
		// Refresh and standings always sit in the action bar; the other items collapse into the
		// overflow.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_refresh), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_standings), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_add_score), MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_add_team), MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_add_location), MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_settings), MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refreshFragment();
			break;
		case R.id.menu_standings:
			Intent standingsIntent = new Intent(this, StandingsActivity.class);
			standingsIntent.putExtra(StandingsActivity.GROUP_PARCEL, this.group);
			startActivity(standingsIntent);
			break;
		case R.id.menu_add_score:
			Intent newGameIntent = new Intent(this, NewGameActivity.class);
			newGameIntent.putExtra(NewGameActivity.GROUP_PARCEL, this.group);
			// The visible page index becomes the default round, so the new-game screen opens on
			// the round being viewed.
			newGameIntent.putExtra(NewGameActivity.DEFAULT_ROUND_INDEX, mPager.getCurrentItem());
			newGameIntent.putExtra(NewGameActivity.DEFAULT_SEASON_TYPE, 0);
			startActivityForResult(newGameIntent, REQUEST_CODE_NEW_GAME);
			break;
		case R.id.menu_add_team:
			NewTeamFragment.newInstance(this.group, null).show(getSupportFragmentManager(), "new_team_fragment");
			break;
		case R.id.menu_add_location:
			NewLocationFragment.newInstance(this.group, null).show(getSupportFragmentManager(), "new_location_fragment");
			break;
		case R.id.menu_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_NEW_GAME && resultCode == RESULT_OK) {
			// If the returned round id is not among the loaded rounds, the whole division is
			// downloaded again; otherwise the pager is only redrawn.
			String roundId = data.getStringExtra(ScoreboardActivity.ROUND_ID_TO_REFRESH);
			Round round = getRound(roundId);
			if (round == null) {
				downloadDivisionRounds();
			} else {
				refreshFragment();
			}
		}
	}

	private void showNewSeasonDialog(Context context) {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_new_season, null);
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(dialogView);
		dialog.setTitle(R.string.new_season_title);
		dialog.setCancelable(true);
		Button newSeasonButton = (Button) dialogView.findViewById(R.id.add_season_add_button);
		final Spinner seasonSpinner = (Spinner) dialogView.findViewById(R.id.add_group_season_spinner);
		final Spinner yearSpinner = (Spinner) dialogView.findViewById(R.id.add_season_year_spinner);
		Calendar cal = Calendar.getInstance();
		// Offers last, current and next year; selection 1 picks the current year, so in 2014 the
		// choices are 2013, 2014 and 2015.
		yearSpinner.setAdapter(new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, new Integer[] {
				cal.get(Calendar.YEAR) - 1, cal.get(Calendar.YEAR), cal.get(Calendar.YEAR) + 1 }));
		yearSpinner.setSelection(1);
		newSeasonButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen name and year go to saveNewSeason, which starts NewSeasonTask before
				// the dialog closes.
				saveNewSeason(seasonSpinner.getSelectedItem().toString(), (Integer) yearSpinner.getSelectedItem());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Builds a string from the first character of each space-separated word, skipping the empty
	 * pieces left by repeated spaces, so "New  York Mets" gives "NYM".
	 */
	String abbreviate(String inputString) {
		StringBuffer sb = new StringBuffer();
		String[] split = inputString.split(" ");
		for (int i = 0; i < split.length; i++) {
			if (split[i].length() > 0) {
				sb.append(split[i].charAt(0));
			}
		}
		return sb.toString();
	}

	/**
	 * Linear search by id; returns null when no round matches.
	 */
	private Round getRound(String roundId) {
		for (Round round : this.rounds) {
			if (round.getId().equals(roundId)) {
				return round;
			}
		}
		return null;
	}

	/**
	 * Each call replaces task with a new download that shows its own progress bar.
	 */
	public void downloadDivisionRounds() {
		this.task = new DownloadDivisionRounds();
		this.task.createProgressBar(ScoreboardActivity.this, "Loading rounds ...");
		task.execute((Void) null);
	}

	public void saveNewSeason(String seasonName, Integer year) {
		// Builds the season from the chosen name and year plus the group's league id and group id;
		// a null result throws instead of starting the task.
		Sport sport = this.sportManager.createSeason(seasonName, year, this.group.league.leagueId, this.group.id);
		if (sport == null) {
			throw new IllegalArgumentException("Sport cannot be null");
		} else {
			this.newSeasonTask = new NewSeasonTask();
			this.newSeasonTask.createProgressBar(ScoreboardActivity.this, "Creating season ...");
			this.newSeasonTask.execute(sport);
		}
	}

	/**
	 * Setting the same adapter again makes the pager rebuild its pages, so each ScoreboardFragment
	 * is created anew; with no rounds loaded, a download runs instead.
	 */
	public void refreshFragment() {
		if (this.rounds != null && !this.rounds.isEmpty()) {
			// Redraw the view
			mPager.setAdapter(mPagerAdapter);
		} else {
			downloadDivisionRounds();
		}
	}

	/**
	 * Fetches the group with its rounds in the background, using the league and group
	 * abbreviations.
	 */
	public class DownloadDivisionRounds extends AbstractProgressBarTask<Void, Division> {

		@Override
		protected Division doInBackground(Void... params) {
			Division division = null;
			try {
				division = melraTec.leagueOperations().getGroupWithRounds(group.league.leagueAbbr, group.abbr,
						true);
			} catch (HttpClientErrorException httpException) {
				Log.e(TAG, "Error retrieving division rounds", httpException);
				if (httpException.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
					getApplicationContext().invalidateAuthTokens(ScoreboardActivity.this);
				}
				cancel(true);
				finish();
				showErrorToast(httpException.getMessage());
			} catch (NotAuthorizedException noAuthException) {
				Log.e(TAG, "Error retrieving division rounds", noAuthException);
				getApplicationContext().invalidateAuthTokens(ScoreboardActivity.this);
				finish();
				showErrorToast(noAuthException.getMessage());
			}
			return division;
		}

		// Toasts must be shown on the UI thread
		private void showErrorToast(final String message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ScoreboardActivity.this, message, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		protected void onPostExecute(Division result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result != null && result.getRounds() != null) {
					// The group is rebuilt from the downloaded division, keeping the old league,
					// before it is saved to preferences.
					group = new GroupDetails(result, group.league);
					updatePreferences();
					// The pager is built only for a present, unexpired season; otherwise rounds
					// keep their old value and the user is asked to create a season.
					if (result.getSeason() != null && !ScoreboardActivity.isSeasonExpired(result.getSeason())) {
						createPagerAdapter(result.getRounds());
						rounds = result.getRounds();
					} else {
						if (VERBOSE) {
							Log.v(TAG, "Season:" + result.getSeason());
							if (result.getSeason() != null) {
								Log.v(TAG, "Season name:" + result.getSeason().getName());
							}
						}
						showNewSeasonDialog(ScoreboardActivity.this);
					}
				} else {
					Toast.makeText(ScoreboardActivity.this, "No rounds to be displayed", Toast.LENGTH_LONG).show();
				}
				// Cleared only on the non-cancelled path.
				task = null;
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled download closes the screen.
			finish();
		}

	}

	/**
	 * Sends the new season to newGroups; any exception is logged and becomes a null result.
	 */
	public class NewSeasonTask extends AbstractProgressBarTask<Sport, List<Division>> {
		@Override
		protected List<Division> doInBackground(Sport... params) {
			try {
				return melraTec.leagueOperations().newGroups(params[0], false);
			} catch (Exception e) {
				Log.e(TAG, "Error creating season", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Division> result) {
			super.onPostExecute(result);
			newSeasonTask = null;
			// A null result is a failed save.
			if (result == null) {
				Toast.makeText(ScoreboardActivity.this, "Unable to create season", Toast.LENGTH_LONG).show();
			}
			// Whether the save worked or not, the pager is rebuilt over a fresh empty round list,
			// so a later refreshFragment downloads the division again.
			createPagerAdapter(rounds = new ArrayList<Round>());
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			newSeasonTask = null;
			// Cancelling leaves the pager in the same empty state as a finished save.
			createPagerAdapter(rounds = new ArrayList<Round>());
		}
	}

	/**
	 * Judges the season against the current time.
	 */
	protected static boolean isSeasonExpired(Season season) {
		return isSeasonExpired(season, Calendar.getInstance());
	}

	/**
	 * Names are "<season> <year>" or just "<year>"; words beyond the second are ignored. A
	 * two-word season stays current while fewer than 11 thirty-day months have passed since the
	 * 1st of its start month. "Fall 2013" is current on 1 July 2014 (303 days, 10 months) but
	 * expired on 1 August 2014 (334 days, 11 months). A start date still in the future gives a
	 * negative gap and counts as current. A bare year stays current while it is at least the
	 * current year.
	 */
	protected static boolean isSeasonExpired(Season season, Calendar now) {
		boolean seasonExpired = true;
		String name = season.getName();
		String[] split = name.split(" ");
		if (split.length > 1) {
			Integer month = seasonNameToMonthMap.get(split[0]);
			Integer year = Integer.parseInt(split[1]);

			// Setting the day to 1 before the month keeps, say, a 31st from rolling over into the
			// next month when the month is changed. The clock time stays that of the moment of the
			// call.
			Calendar seasonDate = Calendar.getInstance();
			seasonDate.set(Calendar.DAY_OF_MONTH, 1);
			seasonDate.set(Calendar.MONTH, month);
			seasonDate.set(Calendar.YEAR, year);
			long diff = now.getTimeInMillis() - seasonDate.getTimeInMillis();
			// Integer division drops partial days and partial months.
			long diffInDays = diff / (24 * 60 * 60 * 1000);
			long diffInMonths = diffInDays / 30; // Approx number of days per
													// month
			if (diffInMonths < 11) {
				seasonExpired = false;
			}
		} else {
			Integer year = Integer.parseInt(split[0]);
			if (year >= now.get(Calendar.YEAR)) {
				seasonExpired = false;
			}
		}
		return seasonExpired;
	}

	/**
	 * Stores the index as well, so onBackPressed can return to it.
	 */
	private int getStartingRoundIndex(List<Round> rounds) {
		this.startingIndex = ScoreboardActivity.getStartingRoundIndex(rounds, new DateTime());
		return this.startingIndex;
	}

	/**
	 * Walks the rounds in list order and stops at the first round that starts at or after now, or
	 * at the last round. If now falls between a finished round and the next one's start, it picks
	 * the nearer of the two, and a tie keeps the finished round. A round that started before now
	 * and has not ended does not stop the loop. An empty list gives 0. Example: round 0 ends on
	 * day 10 and round 1 starts on day 14; on day 13 the gaps are 3 against 1, giving 1, and on
	 * day 11 they are 1 against 3, giving 0.
	 */
	protected static int getStartingRoundIndex(List<Round> rounds, DateTime now) {
		int index = 0;
		for (int i = 0; i < rounds.size(); i++) {
			index = i;
			Round round = rounds.get(i);
			Round nextRound = null;
			if (i + 1 < rounds.size()) {
				nextRound = rounds.get(i + 1);
			}
			if (nextRound == null || round.getMinDateTime().isAfter(now) || round.getMinDateTime().isEqual(now)) {
				break;
			} else if (round.getMaxDateTime().isBefore(now) && nextRound.getMinDateTime().isAfter(now)) {
				long fromRoundEnd = round.getMaxDateTime().getMillis();
				long toRound = nextRound.getMinDateTime().getMillis();
				long current = now.getMillis();
				System.out.println("i" + i + " " + (current - fromRoundEnd) + "vs" + (toRound - current));
				if ((current - fromRoundEnd) > (toRound - current)) {
					// The next round is closer than the one that just ended
					index++;
				}
				break;
			}
		}
		return index;
	}

	/**
	 * Finds the pager, gives it a new adapter over the given list and selects the starting round,
	 * which also updates startingIndex.
	 */
	public void createPagerAdapter(List<Round> rounds) {
		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) findViewById(R.id.scoreboard_viewpager);
		mPagerAdapter = new RoundPagerAdapter(getSupportFragmentManager(), rounds);
		mPager.setAdapter(mPagerAdapter);

		mPager.setCurrentItem(getStartingRoundIndex(rounds));
	}

	@Override
	public void onBackPressed() {
		// Back leaves only when there is no pager or it already shows the starting round.
		// Otherwise it moves one page toward that round, so from page 5 with start 2 it takes
		// three presses to reach page 2 and a fourth to leave.
		if (mPager == null || mPager.getCurrentItem() == this.startingIndex) {
			super.onBackPressed();
		} else {
			if (mPager.getCurrentItem() > this.startingIndex) {
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			} else {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		}
	}

	/**
	 * Serves one ScoreboardFragment per round from a fixed list; an empty list gives zero pages.
	 */
	private class RoundPagerAdapter extends FragmentStatePagerAdapter {

		private List<Round> rounds;

		public RoundPagerAdapter(FragmentManager fm, List<Round> rounds) {
			super(fm);
			this.rounds = rounds;
		}

		@Override
		public Fragment getItem(int position) {
			// The activity's group is read when the page is created, so pages built after a
			// download use the refreshed group.
			return ScoreboardFragment.newInstance(group, rounds.get(position));
		}

		@Override
		public int getCount() {
			return rounds.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String roundName;
			if (rounds.isEmpty()) {
				roundName = "No scores to display";
			} else {
				Round round = rounds.get(position);
				if (round.getName() != null) {
					roundName = round.getName();
				} else {
					// Unnamed rounds are titled from their id, such as "Week 7".
					roundName = "Week " + round.getId();
				}
			}
			return roundName;
		}
	}

	@Override
	public void onSaveTeams(List<CompetitorInfo> teams, AdapterView<?> adapterViewToUpdate) {
		if (teams != null && !teams.isEmpty()) {
			Team team = (Team) teams.get(0);
			Toast toast = Toast.makeText(this, team.getName() + " saved", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			Toast toast = Toast.makeText(this, "Unable to save teams", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onCancelNewTeams() {
		// Do nothing
	}

	@Override
	public void onSaveLocations(List<Location> locations, AdapterView<?> adapterViewToUpdate) {
		if (locations != null && !locations.isEmpty()) {
			// TODO update listview with new location
			Location location = locations.get(0);
			Toast toast = Toast.makeText(this, location.getName() + " saved", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			Toast toast = Toast.makeText(this, "Unable to save locations", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onCancelNewLocations() {
		// Do nothing
	}

}

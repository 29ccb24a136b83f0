/*
 * Lets the user build one new game (date and time, season type, round, away and home team,
 * location) for the group passed in by intent, and posts it to the league service. onCreate checks
 * the group parcel and starts DownloadDivisionTask; when the task finishes, it fills the spinners
 * from the downloaded division. Each spinner list ends with a sentinel entry whose label opens a
 * dialog or fragment for creating a new round, team or location. Those callbacks append to the
 * shared rounds, teams and locations lists and rebuild the adapters. OK builds a Sport through
 * SportManager, and NewGameTask posts it and returns the round id to the caller with RESULT_OK.
 */
package com.melratec.android.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.GroupType;
import com.selranex.leaguenet.api.Location;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.api.SeasonType;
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
import com.melratec.android.parcelable.ScoreDetails;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Implements the team and location listener interfaces so the creation fragments can report back
 * through onSaveTeams and onSaveLocations, passing along the spinner that opened them.
 */
public class NewGameActivity extends FragmentActivity implements NewTeamsListener, NewLocationsListener {
	public static final int DEFAULT_ICON = R.drawable.ic_team_default;
	
	/**
	 * Passed unchanged to newCompetitions on every save; with false, each save goes through as a
	 * real request.
	 */
	private static final boolean DRY_RUN = false;

	/**
	 * Sentinel names appended as the last spinner entry. Listeners match on the name only, so any
	 * item carrying the same name is treated as the "new" option.
	 */
	public static final String NEW_LOCATION_LABEL = "-New Location-";
	public static final String NEW_TEAM_LABEL = "-New Team-";
	public static final String NEW_ROUND_LABEL = "-New Round-";
	public static final String NEW_WEEK_LABEL = "-New Week-";
	/**
	 * Intent extra keys, prefixed with the class name so they are unique to this activity.
	 */
	public static final String GROUP_PARCEL = NewGameActivity.class
			.getName() + ".GROUP_PARCEL";
	public static final String DEFAULT_ROUND_INDEX = NewGameActivity.class
			.getName() + ".DEFAULT_ROUND";
	public static final String DEFAULT_SEASON_TYPE = NewGameActivity.class
			.getName() + ".DEFAULT_SEASON_TYPE";

	private static final String TAG = NewGameActivity.class.getSimpleName();

	
	/**
	 * Single source of the chosen date and time: the pickers write into it, the text fields
	 * display it, and OK reads it. It starts at the moment of construction.
	 */
	Calendar calendar = Calendar.getInstance();

	EditText dateText;
	EditText timeText;

	Spinner seasonTypeSpinner;
	Spinner roundSpinner;
	TextView roundLabel;
	Spinner awayTeamSpinner;
	Spinner homeTeamSpinner;
	Spinner locationSpinner;
	
	List<Location> locations;
	List<CompetitorInfo> teams;
	List<Round> rounds;
	
	DialogResultCallback<ScoreDetails> dialogResultCallback;

	DownloadDivisionTask divisionTask;
	NewGameTask saveGameTask;

	GroupDetails group;

	int defaultRound;
	String defaultSeasonType;
	
	DateFormat dateFormat;
	DateFormat timeFormat;
	
	private SportManager sportManager;

	BitmapManager bitmapManager;

	
	/**
	 * Zeroes seconds and milliseconds so the saved time is minute-precise; for example
	 * 14:07:33.512 becomes 14:07:00.000, and the time picker never sets them again.
	 */
	public NewGameActivity() {
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	@Override
	public MainApplication getApplicationContext() {
		// The cast requires the manifest's application class to be MainApplication, or every API
		// lookup fails with ClassCastException.
		return (MainApplication) super.getApplicationContext();
	}

	protected MelraTecApi getMelraTecApi() {
		return getApplicationContext().getMelraTecApi(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize service
		sportManager = new SportManagerImpl();
		
		// Initialize util
		bitmapManager = new BitmapManager(this);
		
		// Date/time formats
		dateFormat = android.text.format.DateFormat.getDateFormat(this);
		timeFormat = android.text.format.DateFormat.getTimeFormat(this);
		
		// Load params
		Intent intent = getIntent();
		// The group parcel is mandatory; without it the league check below fails with a
		// NullPointerException before the explicit checks can run.
		group = intent.getParcelableExtra(NewGameActivity.GROUP_PARCEL);
		defaultRound = intent.getIntExtra(NewGameActivity.DEFAULT_ROUND_INDEX, 0);
		defaultSeasonType = intent.getStringExtra(NewGameActivity.DEFAULT_SEASON_TYPE);
		
		if (group.league.leagueId == 0) {
	        throw new IllegalArgumentException( "League ID is required" );
		}

		if (group.id == 0) {
	        throw new IllegalArgumentException( "Group ID is required" );
		}
		
		// Download division and rounds
		downloadDivision();
		
		// Layout
		setContentView(R.layout.fragment_add_game);
		setTitle(R.string.add_game_title);

		// Must run before setDefaultValues and setListeners, both of which dereference the view
		// fields it assigns.
		loadFields();
		setDefaultValues();
		
		setListeners();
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

	private void loadFields() {
		seasonTypeSpinner = (Spinner) findViewById(R.id.edit_season_type_spinner);
		roundSpinner = (Spinner) findViewById(R.id.edit_round_spinner);
		roundLabel = (TextView) findViewById(R.id.label_edit_round_spinner);
		awayTeamSpinner = (Spinner) findViewById(R.id.edit_away_team_spinner);
		homeTeamSpinner = (Spinner) findViewById(R.id.edit_home_team_spinner);
		locationSpinner = (Spinner) findViewById(R.id.edit_location_spinner);
		dateText = (EditText) findViewById(R.id.add_game_edit_date);
		timeText = (EditText) findViewById(R.id.add_game_edit_time);
	}

	/**
	 * Non-focusable fields cannot take keyboard input, so the only way to change them is through
	 * the click listeners that open the pickers.
	 */
	private void setDefaultValues() {
		// Date and time
		dateText.setText(dateFormat.format(calendar.getTime()));
		dateText.setFocusable(false);

		timeText.setText(timeFormat.format(calendar.getTime()));
		timeText.setFocusable(false);
	}
	
	/**
	 * Rebuilds the round choices from a copy of rounds plus a fresh sentinel labelled as a week
	 * for divisions and as a round otherwise. The sentinel never enters rounds itself, so index
	 * rounds.size()-1 is always the last real round in the rebuilt adapter.
	 */
	private void setRoundSpinnerAdapter(GroupType groupType) {
		List<Round> roundOptions = new ArrayList<Round>();
		roundOptions.addAll(this.rounds);
		
		Round newRound = new Round();
		if (GroupType.DIVISION.equals(groupType)) {
			newRound.setName(NEW_WEEK_LABEL);
		}
		else {
			newRound.setName(NEW_ROUND_LABEL);
		}
		roundOptions.add(newRound);

		RoundAdapter roundAdapter = new RoundAdapter(this,
				roundOptions);

		roundSpinner.setAdapter(roundAdapter);
	}

	/**
	 * Both spinners get separate adapters over the same option list, so each spinner keeps its own
	 * selection while showing identical entries.
	 */
	private void setTeamSpinnerAdapters() {
		List<CompetitorInfo> teamOptions = new ArrayList<CompetitorInfo>();
		teamOptions.addAll(this.teams);
		
		// Add a dummy new team option
		Team newTeam = new Team();
		newTeam.setName(NEW_TEAM_LABEL);
		teamOptions.add(newTeam);

		TeamAdapter awayTeamAdapter = new TeamAdapter(this, teamOptions);
		awayTeamSpinner.setAdapter(awayTeamAdapter);

		TeamAdapter homeTeamAdapter = new TeamAdapter(this, teamOptions);
		homeTeamSpinner.setAdapter(homeTeamAdapter);
	}
	
	/**
	 * The location sentinel is appended after the real locations, the same way as the team and
	 * round lists.
	 */
	private void setLocationSpinnerAdapter() {
		List<Location> locationOptions = new ArrayList<Location>();
		locationOptions.addAll(this.locations);

		// Add a dummy new location option
		Location newLocation = new Location();
		newLocation.setName(NEW_LOCATION_LABEL);
		locationOptions.add(newLocation);

		LocationAdapter locationAdapter = new LocationAdapter(this,
				locationOptions);

		locationSpinner.setAdapter(locationAdapter);
	}

	private void setListeners() {
		// Cancel button 
		final Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            setResult(RESULT_CANCELED);

	            // Close the activity without a result
	            finish();
			}
		});

		// OK button
		final Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each selected item is cast to its concrete type and only its id is passed on.
				// The season type goes as the raw spinner string, and the date and time come from
				// calendar rather than from the text fields.
				saveGame(calendar.getTime(),
						(String) seasonTypeSpinner
								.getSelectedItem(),
						((Round) roundSpinner.getSelectedItem())
								.getId(),
						((Team) awayTeamSpinner.getSelectedItem()).getId(),
						((Team) homeTeamSpinner.getSelectedItem()).getId(),
						((Location) locationSpinner.getSelectedItem()).getId());
			}
		});

		// New team option listener
		AdapterView.OnItemSelectedListener newTeamListener = new AdapterView.OnItemSelectedListener() {
			// Shared by both team spinners. The spinner that fired is handed to the fragment so
			// onSaveTeams later updates the same one. Spinners also report their initial
			// selection, so when the list holds only the sentinel the fragment can open without a
			// tap.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Team team = (Team) parent.getAdapter().getItem(
						position);

				if (NEW_TEAM_LABEL.equals(team.getName())) {
					FragmentManager fm = NewGameActivity.this.getSupportFragmentManager();
					NewTeamFragment newTeamFragment = NewTeamFragment.newInstance(group, parent);
					newTeamFragment.show(fm, "new_team_fragment");
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};

		awayTeamSpinner.setOnItemSelectedListener(newTeamListener);
		homeTeamSpinner.setOnItemSelectedListener(newTeamListener);
		
		// Same pattern as the team spinners: picking the location sentinel opens the creation
		// fragment for that spinner.
		locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Location location = (Location) parent.getAdapter().getItem(
						position);

				if (NEW_LOCATION_LABEL.equals(location.getName())) {
					FragmentManager fm = NewGameActivity.this.getSupportFragmentManager();
					NewLocationFragment newLocationFragment = NewLocationFragment.newInstance(group, parent);
					newLocationFragment.show(fm, "new_location_fragment");
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Picks the dialog from the sentinel label and the current season type. A week sentinel
		// under REGULAR or PRESEASON asks for a week number, and under POSTSEASON it opens the
		// elimination list for a division. A round sentinel under POOLPLAY opens the pool-play
		// list, and under SINGLEELIMINATION it opens the elimination list for a tournament. Any
		// other combination does nothing.
		roundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Round round = (Round) parent.getAdapter().getItem(
						position);
				
				// Each season-type string in the spinner must equal a SeasonType constant name
				// exactly, or valueOf throws IllegalArgumentException on every round selection.
				SeasonType seasonType = SeasonType.valueOf((String) seasonTypeSpinner.getSelectedItem());

				if (NEW_WEEK_LABEL.equals(round.getName()) && SeasonType.REGULAR.equals(seasonType)) {
					showNewWeekDialog(NewGameActivity.this, parent);
				}
				else if (NEW_WEEK_LABEL.equals(round.getName()) && SeasonType.PRESEASON.equals(seasonType)) {
					showNewWeekDialog(NewGameActivity.this, parent);
				}
				else if (NEW_WEEK_LABEL.equals(round.getName()) && SeasonType.POSTSEASON.equals(seasonType)) {
					showNewSingleEliminationDialog(NewGameActivity.this, parent, GroupType.DIVISION);
				}
				else if (NEW_ROUND_LABEL.equals(round.getName()) && SeasonType.POOLPLAY.equals(seasonType)) {
					showNewPoolPlayDialog(NewGameActivity.this, parent);
				}
				else if (NEW_ROUND_LABEL.equals(round.getName()) && SeasonType.SINGLEELIMINATION.equals(seasonType)) {
					showNewSingleEliminationDialog(NewGameActivity.this, parent, GroupType.TOURNAMENT);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Date
		dateText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calendar months and the picker's months are both zero-based, so MONTH is passed
				// through unchanged.
				new DatePickerDialog(NewGameActivity.this, datePicker,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// Time
		timeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The final false asks for a 12-hour clock face.
				new TimePickerDialog(NewGameActivity.this, timePicker,
						calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
						false).show();
			}
		});
	}

	/**
	 * Changes only the date fields of calendar, so a time picked earlier is kept.
	 */
	DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			dateText.setText(dateFormat.format(calendar.getTime()));
		}
	};

	/**
	 * Changes only the hour and minute, so seconds and milliseconds stay at the zero set in the
	 * constructor.
	 */
	TimePickerDialog.OnTimeSetListener timePicker = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);

			timeText.setText(timeFormat.format(calendar.getTime()));
		}
	};

	/**
	 * Task to download division and rounds.
	 * 
	 */
	class DownloadDivisionTask extends AbstractProgressBarTask<Void, Division>  {
		@Override
		protected Division doInBackground(Void... params) {
			// Looks the group up by league and group abbreviations, not by the numeric ids that
			// onCreate checked.
			return getMelraTecApi().leagueOperations().getGroup(group.league.leagueAbbr, group.abbr);
		}
		
		@Override
		protected void onPostExecute(final Division division) {
			super.onPostExecute(division);
			
			ArrayAdapter<?> seasonTypeAdapter;
			
			// Divisions get the week label and the league season types; any other group type gets
			// the round label and the tournament season types.
			if (GroupType.DIVISION.equals(division.getGroupType())) {
				roundLabel.setText(R.string.add_game_edit_week_spinner_label);
				
				// Set the season type options
				seasonTypeAdapter = ArrayAdapter.createFromResource(NewGameActivity.this,
						R.array.league_season_type_options,
						android.R.layout.simple_spinner_item);
			}
			else {
				roundLabel.setText(R.string.add_game_edit_round_spinner_label);
				
				// Set the season type options
				seasonTypeAdapter = ArrayAdapter.createFromResource(NewGameActivity.this,
						R.array.tournament_season_type_options,
						android.R.layout.simple_spinner_item);
			}
			
			seasonTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			seasonTypeSpinner.setAdapter(seasonTypeAdapter);
			// Falls back to the first option when defaultSeasonType is null or not among the
			// entries.
			seasonTypeSpinner.setSelection(getIndex(
					seasonTypeSpinner, defaultSeasonType));
			
			// Later week, pool-play and elimination dialogs append to this same list.
			rounds = division.getRounds();
			setRoundSpinnerAdapter(division.getGroupType());
			// defaultRound is a raw adapter index. When it lands on the sentinel, for example 0
			// with no downloaded rounds, the selection listener opens the new-round dialog.
			roundSpinner.setSelection(defaultRound);

			teams = division.getCompetitors();
			setTeamSpinnerAdapters();
			
			locations = division.getLocations();
			setLocationSpinnerAdapter();
			
			// Clears the reference so a finished task is not kept.
			divisionTask = null;
		}

		@Override
		protected void onCancelled() {
			// Without a division there is nothing to choose from, so a cancelled download closes
			// the screen.
			divisionTask = null;

			// Close the activity
			NewGameActivity.this.finish();
		}
	}

	public void downloadDivision() {
		divisionTask = new DownloadDivisionTask();
		divisionTask.createProgressBar(this, "Loading division ...");
		divisionTask.execute((Void) null);
	}

	/**
	 * Builds the game from raw ids plus the league and group ids from the parcel. The roundId is
	 * kept in the task so the result intent can name the round to refresh.
	 */
	public void saveGame(Date dateTime, String gameType, String roundId,
			int awayTeamId, int homeTeamId, int locationId) {
		// Create competition object
		Sport competition = sportManager.createCompetition(
				dateTime,
				gameType, roundId,
				awayTeamId,
				homeTeamId,
				locationId, group.league.leagueId, group.id);

		Log.d(TAG, "dateTime:" + dateTime);
		Log.d(TAG, "gameType:" + gameType);
		Log.d(TAG, "roundId:" + roundId);
		Log.d(TAG, "awayTeamId:" + awayTeamId);
		Log.d(TAG, "homeTeamId:" + homeTeamId);
		Log.d(TAG, "leagueId:" + group.league.leagueId);
		Log.d(TAG, "group.id:" + group.id);
		

		// A null Sport aborts here with an exception instead of starting the upload.
		if (competition == null) {
			throw new IllegalArgumentException( "Sport cannot be null" );
		}
		
		// Save competition
		saveGameTask = new NewGameTask(this, roundId);
		saveGameTask.createProgressBar(this, "Saving game ...");
		saveGameTask.execute(competition);
	}
	
	/**
	 * Posts the new game in the background; only params[0] is sent, so each execute call saves
	 * exactly one Sport.
	 */
	class NewGameTask extends AbstractProgressBarTask<Sport,Collection<Competition>>  {
		Context context;
		String roundId;

		public NewGameTask(Context context, String roundId) {
			this.context = context;
			this.roundId = roundId;
		}

		@Override
		protected Collection<Competition> doInBackground(
				Sport... params) {
			return getMelraTecApi().competitionOperations()
					.newCompetitions(params[0], DRY_RUN);
		}

		@Override
		protected void onPostExecute(final Collection<Competition> competitions) {
			super.onPostExecute(competitions);

			// A null result counts as failure: the activity stays open with the form intact so the
			// user can press OK again.
			if (competitions != null) {
				// Allow the parent activity to refresh the round
				Intent returnIntent = new Intent();
				returnIntent.putExtra(ScoreboardActivity.ROUND_ID_TO_REFRESH, roundId);
				setResult(RESULT_OK, returnIntent);

				// Close the activity
				finish();
			}
			else {
				Toast toast = Toast.makeText(context, "Unable to save game", Toast.LENGTH_SHORT);
				toast.show();
			}
			
			saveGameTask = null;
		}

		@Override
		protected void onCancelled() {
			saveGameTask = null;

			// Close the activity
			NewGameActivity.this.finish();
		}
	}

	/**
	 * Linear scan that keeps the last matching position and returns 0 when none match. For
	 * example, items REGULAR and POSTSEASON with "POSTSEASON" give 1, and null gives 0 because
	 * equals(null) is false.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(myString)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Uses a NumberPicker limited to 1–52 on Honeycomb and later, and otherwise the same view as
	 * an EditText whose text is taken as typed, even if empty. Add appends a round whose id and
	 * name are both the week string, rebuilds the adapter for a division, and selects the new
	 * round. For example, with 3 rounds, adding week 4 gives size 4, selects index 3, and leaves
	 * the sentinel at index 4.
	 */
	public void showNewWeekDialog(Context context, final AdapterView<?> parent) {
		// Inflate the view
		LayoutInflater inflater = LayoutInflater
				.from(context);
		View dialogView = inflater.inflate(
				R.layout.dialog_new_week, null);
		
		// Create the dialog
		final Dialog dialog = new Dialog(
				context);
		
		dialog.setContentView(dialogView);
		dialog.setTitle(R.string.new_week_title);
		dialog.setCancelable(true);

		// Get the week number
		final View weekNumberView = dialogView
				.findViewById(R.id.add_week_edit);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    NumberPicker weekNumberPicker = (NumberPicker)weekNumberView;
		    weekNumberPicker.setMinValue(1);
		    weekNumberPicker.setMaxValue(52);
		} 

		// Set the button listener
		Button positiveButton = (Button) dialogView
				.findViewById(R.id.add_week_add_button);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String weekNumber;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    weekNumber = String.valueOf(((NumberPicker)weekNumberView).getValue());
				}
				else {
					weekNumber = ((EditText)weekNumberView)
						.getText().toString();
				}

				Round round = new Round();

				round.setId(weekNumber);
				round.setName(weekNumber);

				rounds.add(round);

				setRoundSpinnerAdapter(GroupType.DIVISION);

				parent.setSelection(rounds.size() - 1);

				dialog.dismiss();
			}
		});

		// Cancellation returns the spinner to its first option
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				parent.setSelection(0);
			}

		});

		dialog.show();
	}

	/**
	 * Item position 0–5 maps to ids PP1–PP6, with the shown text as the name. There is no cancel
	 * listener, so backing out leaves the sentinel selected.
	 */
	public void showNewPoolPlayDialog(Context context,
			final AdapterView<?> parent) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("New Pool Play Round");

		final String[] types = { "Pool Play Round 1", "Pool Play Round 2",
				"Pool Play Round 3", "Pool Play Round 4", "Pool Play Round 5",
				"Pool Play Round 6" };

		dialog.setItems(types, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String weekNumber = "PP" + (which + 1);
				Round round = new Round();

				round.setId(weekNumber);
				round.setName(types[which]);

				rounds.add(round);

				setRoundSpinnerAdapter(GroupType.TOURNAMENT);

				parent.setSelection(rounds.size() - 1);

				dialog.dismiss();
			}

		});

		dialog.show();
	}

	/**
	 * Ids count upward toward the final: Finals (position 0) becomes SE7, Semi-finals SE6, and
	 * Round of 128 SE1. The group type is passed through so the rebuilt sentinel keeps its week or
	 * round label.
	 */
	public void showNewSingleEliminationDialog(Context context, final AdapterView<?> parent, final GroupType groupType) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("New Single Elimination Round");

		final String[] types = { "Finals", "Semi-finals", "Quarter-finals",
				"Round of 16", "Round of 32", "Round of 64", "Round of 128" };

		dialog.setItems(types, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String weekNumber = "SE" + (types.length - which);
				Round round = new Round();

				round.setId(weekNumber);
				round.setName(types[which]);

				rounds.add(round);

				setRoundSpinnerAdapter(groupType);

				parent.setSelection(rounds.size() - 1);

				dialog.dismiss();
			}

		});

		dialog.show();
	}

	public class RoundAdapter extends AbstractObjectArrayAdapter<Round> {
		public RoundAdapter(Context context, List<Round> rounds) {
			super(context, rounds);
		}
		
		protected String getViewText(int position) {
			Round round = getItem(position);
			
			// Falls back to the id when a round has no name, so rounds known only by id still show
			// text.
			return round.getName() != null ? round.getName() : round.getId();
		}

		protected String getDropDownViewText(int position) {
			Round round = getItem(position);

			return round.getName() != null ? round.getName() : round.getId();
		}
	}

	public class LocationAdapter extends AbstractObjectArrayAdapter<Location> {
		public LocationAdapter(Context context, List<Location> locations) {
			super(context, locations);
		}


		protected String getViewText(int position) {
			Location location = getItem(position);

			return location.getName();
		}

		protected String getDropDownViewText(int position) {
			Location location = getItem(position);

			return location.getName();
		}
	}

	/**
	 * The closed spinner shows a plain name, and the dropdown uses a richer row with an icon. Both
	 * reuse convertView through a holder stored in the row tag. Every item is cast to Team,
	 * including the sentinel, which is created as a Team.
	 */
	public class TeamAdapter extends ArrayAdapter<CompetitorInfo> {
		public TeamAdapter(Context context, List<CompetitorInfo> competitors) {
			super(context, android.R.layout.simple_spinner_item, android.R.id.text1, competitors);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleHolder holder;
			View row = convertView;

			if (row == null) {
				// Inflate the view
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);

				// Create the view holder
				holder = new SimpleHolder();

				// Set the tag
				row.setTag(holder);

				// Get the label
				holder.text1 = (TextView) row.findViewById(android.R.id.text1);
			} 
			else {
				holder = (SimpleHolder) row.getTag();
			}

			Team team = (Team) getItem(position);

			holder.text1.setText(team.getName());

			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			DropDownHolder holder;
			View row = convertView;

			if (row == null) {
				// Inflate the view
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.row, parent, false);

				// Create the view holder
				holder = new DropDownHolder();

				// Set the tag
				row.setTag(holder);

				// Get the label and sublabel
				holder.label = (TextView) row.findViewById(R.id.leaguename);
				holder.sublabel = (TextView) row.findViewById(R.id.leaguetype);

				// Get the icon
				holder.icon = (ImageView) row.findViewById(R.id.icon);
			}
			else {
				holder = (DropDownHolder) row.getTag();
			}

			Team team = (Team) getItem(position);

			holder.label.setText(team.getName());
			// Cleared on every bind so a recycled row never keeps a sublabel from another use of
			// the layout.
			holder.sublabel.setText("");

			String iconUrl = team.getLogo();
			String color = team.getColor();

			// Icon priority is logo URL, then colour, then the default drawable. Color.parseColor
			// throws IllegalArgumentException for strings it cannot parse, such as an empty
			// string.
			if (iconUrl != null) {
				bitmapManager.loadImage(iconUrl, holder.icon);
			} else if (color != null) {
				bitmapManager.drawSquare(Color.parseColor(color), holder.icon);
			} else {
				holder.icon.setImageResource(DEFAULT_ICON);
			}

			return row;
		}

		class SimpleHolder {
			TextView text1;
		}

		class DropDownHolder {
			TextView label;
			TextView sublabel;
			ImageView icon;
		}
	}

	@Override
	public void onSaveTeams(List<CompetitorInfo> result, AdapterView<?> adapterViewToUpdate) {
		if (result != null) {
			// Add the new team to the list of teams
			teams.addAll(result);

			// Reset the adapter
			setTeamSpinnerAdapters();
			
			// Set the latest competitor
			adapterViewToUpdate.setSelection(teams.size() - 1);
		}
		else {
			Toast toast = Toast.makeText(this, "Unable to save teams", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onCancelNewTeams() {
	}
	
	@Override
	public void onSaveLocations(List<Location> result, AdapterView<?> adapterViewToUpdate) {
		if (result != null) {
			// Add the new location to the list of locations
			locations.addAll(result);

			// Reset the adapter
			setLocationSpinnerAdapter();
			
			// Set the latest location
			adapterViewToUpdate.setSelection(locations.size() - 1);
		}
		else {
			Toast toast = Toast.makeText(this, "Unable to save location", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onCancelNewLocations() {
	}
}

/*
 * Shows a dialog that collects a team name and a colour, creates the team on a background task,
 * and hands the saved competitors back to the host activity. newInstance puts the group in the
 * arguments and keeps the adapter view in a field. onAttach requires the activity to implement
 * NewTeamsListener, and onCreate reads the group back. Pressing add builds a Sport through the
 * sport manager and runs NewTeamTask, whose result goes to onSaveTeams along with the adapter
 * view. Cancelling the dialog or the task calls onCancelNewTeams instead. The chosen colour
 * travels as a string held in the colour button's tag.
 */
package com.melratec.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.activities.listener.NewTeamsListener;
import com.melratec.android.manager.SportManager;
import com.melratec.android.manager.impl.SportManagerImpl;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.util.List;

/**
 * Creates a dialog for the user to add a team to a group.
 */
public class NewTeamFragment extends DialogFragment {

	private static final String TAG = NewTeamFragment.class.getSimpleName();
	/**
	 * Argument key for the parcelled group, prefixed with this class's full name.
	 */
	public static final String GROUP_PARCEL = NewTeamFragment.class.getName()
			+ ".GROUP_PARCEL";
	public static final int REQUEST_CODE_COLOR = 10;
	/**
	 * Passed as the dry-run flag of newCompetitors on every save made by this dialog.
	 */
	private static final boolean DRY_RUN = false;

	private Button colorPickerButton;
	/**
	 * Set when a save starts, and set back to null when the task finishes or is cancelled.
	 */
	NewTeamTask saveTeamTask;

	private NewTeamsListener newTeamsListener;
	private Activity activity;
	private GroupDetails group;
	private SportManager sportManager;
	/**
	 * Not part of the arguments bundle, so only the instance built by newInstance carries it. It
	 * is returned to the listener with the save result.
	 */
	private AdapterView<?> adapterViewToUpdate;

	/**
	 * Default Constructor
	 */
	public NewTeamFragment() {
	}

	public static NewTeamFragment newInstance(GroupDetails group, AdapterView<?> adapterViewToUpdate) {
		NewTeamFragment f = new NewTeamFragment();
		f.adapterViewToUpdate = adapterViewToUpdate;
		Bundle args = new Bundle();
		args.putParcelable(GROUP_PARCEL, group);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast both checks the contract and keeps the listener. The activity is kept so
			// that getMelraTecApi can reach the application object.
			newTeamsListener = (NewTeamsListener) activity;
			this.activity = activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity and the required interface named in the message.
			throw new ClassCastException(activity.toString()
					+ " must implement " + NewTeamsListener.class.getName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sportManager = new SportManagerImpl();
		Bundle args = getArguments();
		// Read here so that the group is set before the add button can call saveTeam.
		group = args.getParcelable(GROUP_PARCEL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.dialog_new_team, container);
		getDialog().setTitle(R.string.new_team_title);
		getDialog().setCancelable(true);

		Button positiveButton = (Button) dialogView
				.findViewById(R.id.add_team_add_button);
		colorPickerButton = (Button) dialogView.findViewById(R.id.add_team_pick_color_button);
		final EditText userInput = (EditText) dialogView.findViewById(R.id.add_team_edit_name);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// An empty name sets an error on the field and leaves the dialog open. Only a
					// non-empty name is saved and closes the dialog.
					if (userInput.getText().length() <= 0) {
						userInput.setError("Please enter a team name");
					} else {
						// The colour comes from the button tag, which stays null until the picker
						// has returned a colour.
						saveTeam(userInput.getText().toString(), (String)colorPickerButton.getTag());

						getDialog().dismiss();
					}
			}
		});

		colorPickerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchColorPicker();
			}
		});

		// Only a cancel, such as back or a touch outside, reaches this listener. The dismiss after
		// a save does not call it.
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				newTeamsListener.onCancelNewTeams();
			}
		});

		return dialogView;
	}

	/**
	 * The picker's positive result paints the button with the chosen colour, stores the same
	 * string as the tag that saveTeam reads, and clears the button text.
	 */
	private void launchColorPicker() {
		FragmentManager fm = getFragmentManager();
		ColorPickerFragment f = ColorPickerFragment.newInstance();
		f.dialogResultCallback = new DialogResultCallback<String>() {
			@Override
			public void onPositiveDialogResult(String colorString) {
				colorPickerButton.setBackgroundColor(Color.parseColor(colorString));
				colorPickerButton.setTag(colorString);
				colorPickerButton.setText("");
			}
		};
		f.show(fm, "color_picker");
	}

	/**
	 * Builds the Sport locally from the name, the group's league id, the group id and the colour,
	 * then sends it on a new NewTeamTask with a progress bar. A null Sport throws before any task
	 * starts.
	 */
	private void saveTeam(String teamName, String teamColor) {
		Sport sport = sportManager.createTeam(teamName, group.league.leagueId, group.id,
				teamColor);

		Log.d(TAG, "teamName:" + teamName);
		Log.d(TAG, "leagueId:" + group.league.leagueId);
		Log.d(TAG, "group.id:" + group.id);
		
		if (sport == null) {
			throw new IllegalArgumentException("Sport cannot be null");
		}
		saveTeamTask = new NewTeamTask();
		saveTeamTask.createProgressBar(getActivity(), "Saving team ...");
		saveTeamTask.execute(sport);
	}

	private MainApplication getApplicationContext() {
		return (MainApplication) activity.getApplicationContext();
	}

	/**
	 * Reaches the API client through the application object, using the activity kept in onAttach.
	 */
	private MelraTecApi getMelraTecApi() {
		return getApplicationContext().getMelraTecApi(activity);
	}

	private class NewTeamTask extends AbstractProgressBarTask<Sport, List<CompetitorInfo>> {

		@Override
		protected List<CompetitorInfo> doInBackground(Sport... params) {
			// Only the first Sport given to execute is sent, and saveTeam always passes exactly
			// one.
			return getMelraTecApi().leagueOperations().newCompetitors(params[0], DRY_RUN);
		}

		@Override
		protected void onPostExecute(List<CompetitorInfo> result) {
			super.onPostExecute(result);
			// The created competitors and the adapter view from newInstance go to the listener
			// together.
			newTeamsListener.onSaveTeams(result, adapterViewToUpdate);
			saveTeamTask = null;
		}

		@Override
		protected void onCancelled() {
			// The task reference is cleared here as in onPostExecute, and the listener is told
			// that nothing was saved.
			saveTeamTask = null;
			newTeamsListener.onCancelNewTeams();
		}
	}
}

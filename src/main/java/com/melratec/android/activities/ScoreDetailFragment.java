/*
 * Shows one score's teams, points, status, round, time, location and last change, and opens an
 * edit dialog for it. newInstance stores the ScoreDetails in the arguments, and onCreate reads
 * them back. onActivityCreated looks up the views into a FieldHolder and then calls setFields to
 * fill them. setFields takes the bitmap manager from the host, so the host must be a
 * ScoreDetailActivity. Edits from the dialog flow back through the same setFields call.
 */
package com.melratec.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melratec.android.R;
import com.melratec.android.parcelable.ScoreDetails;

public class ScoreDetailFragment extends Fragment {

	/**
	 * Private argument key, separate from the activity's intent extra key because it carries this
	 * class's name as its prefix.
	 */
	private static final String SCORE_DETAILS_PARCEL_KEY = ScoreDetailFragment.class
			.getName() + ".scoreDetailsParcel";
	/**
	 * Size passed to loadCompoundImage for both team icons.
	 */
	private static final int LOGO_WIDTH = 50;

	ScoreDetails scoreDetails;
	/**
	 * Built on the first onActivityCreated and kept for later calls.
	 */
	FieldHolder holder;

	public static ScoreDetailFragment newInstance(ScoreDetails scoreDetails) {
		ScoreDetailFragment f = new ScoreDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(SCORE_DETAILS_PARCEL_KEY, scoreDetails);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		scoreDetails = args.getParcelable(SCORE_DETAILS_PARCEL_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scores_detail, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A holder left from an earlier call is reused as it is, and the view lookups are skipped.
		if (holder == null) {
			holder = new FieldHolder();
			holder.awayPoints = (TextView) getView().findViewById(
					R.id.away_points);
			holder.homePoints = (TextView) getView().findViewById(
					R.id.home_points);
			holder.awayTeamName = (TextView) getView().findViewById(
					R.id.away_team_name);
			holder.homeTeamName = (TextView) getView().findViewById(
					R.id.home_team_name);
			holder.gameStatus = (TextView) getView().findViewById(
					R.id.game_status);
			holder.roundName = (TextView) getView().findViewById(
					R.id.score_detail_round_name);
			holder.roundDateTime = (TextView) getView().findViewById(
					R.id.score_detail_datetime);
			holder.locationName = (TextView) getView().findViewById(
					R.id.score_detail_location_name);
			holder.locationCityState = (TextView) getView().findViewById(
					R.id.score_detail_location_citystate);
			holder.lastModification = (TextView) getView().findViewById(
					R.id.score_detail_last_modification);
			holder.editButton = (Button) getView().findViewById(
					R.id.edit_score_button);
		}

		// The click listener and the field values are set on every call, whether or not the holder
		// was just built.
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchEditDialog();
			}
		});
		setFields();
	}

	/**
	 * Needs the holder from onActivityCreated and a ScoreDetailActivity host, whose bitmapManager
	 * it casts to. Each icon is loaded only when its URL is present, while every text field is set
	 * each time.
	 */
	public void setFields() {
		BitmapManager bitmapManager = ((ScoreDetailActivity) getActivity()).bitmapManager;
		// load awayTeam icon to the left of the points
		if (scoreDetails.awayIconUrl != null) {
			// The away icon is drawn to the left of the away points text, at LOGO_WIDTH, mirroring
			// the home icon on the right.
			bitmapManager.loadCompoundImage(scoreDetails.awayIconUrl,
					holder.awayPoints, BitmapManager.DRAWABLE_LEFT, LOGO_WIDTH);
		}
		if (scoreDetails.homeIconUrl != null) {
			// load home team icon to the right of the points
			bitmapManager.loadCompoundImage(scoreDetails.homeIconUrl,
					holder.homePoints, BitmapManager.DRAWABLE_RIGHT, LOGO_WIDTH);
		}
		holder.awayTeamName.setText(scoreDetails.awayTeamName);
		holder.awayPoints.setText(scoreDetails.awayPoints);

		holder.homeTeamName.setText(scoreDetails.homeTeamName);
		holder.homePoints.setText(scoreDetails.homePoints);
		holder.gameStatus.setText(scoreDetails.gameStatus);
		holder.roundName.setText(scoreDetails.roundName);
		holder.roundDateTime.setText(scoreDetails.dateTime);
		holder.locationName.setText(scoreDetails.locationName);
		holder.locationCityState.setText(scoreDetails.locationCityState);
		holder.lastModification.setText(scoreDetails.lastModification);
	}

	/**
	 * Opens EditScoreFragment on the current details. Its callback runs only for a positive
	 * result.
	 */
	public void launchEditDialog() {
		FragmentManager fm = getFragmentManager();
		EditScoreFragment f = EditScoreFragment.newInstance(scoreDetails);
		f.dialogResultCallback = new DialogResultCallback<ScoreDetails>() {
			public void onPositiveDialogResult(ScoreDetails result) {
				// The edited result replaces this fragment's and the activity's copies, and the
				// activity's menu is rebuilt so the share text follows. The activity result is
				// marked changed so the caller can refresh, and the fields are redrawn, which loads
				// the icons again.
				scoreDetails = result;
				((ScoreDetailActivity) getActivity()).scoreDetails = result;
				((ScoreDetailActivity) getActivity())
						.setResult(ScoreDetailActivity.RESULT_CHANGED);
				getActivity().supportInvalidateOptionsMenu();
				setFields();
			}
		};
		// "editScores" is the tag the dialog is registered under in the fragment manager.
		f.show(fm, "editScores");
	}

	/**
	 * Caches the view lookups so that setFields does not search the layout on each call.
	 */
	class FieldHolder {

		TextView awayPoints;
		TextView homePoints;
		TextView awayTeamName;
		TextView homeTeamName;
		TextView gameStatus;
		TextView roundName;
		TextView roundDateTime;
		TextView locationName;
		TextView locationCityState;
		TextView lastModification;

		Button editButton;

	}
}

/*
 * Shows a dialog for changing one game's points, status and comment, saves the change through the
 * league API and can post it to Twitter and Facebook. newInstance stores the ScoreDetails in the
 * fragment arguments, and onCreate reads them back and looks up any stored social connections.
 * onCreateDialog builds the form and fills it through setFields. Pressing Save starts a
 * SaveCompetition task, which copies the form into scoreDetails, sends the update, shares it and
 * passes the result to postSaveCompetition through onPostExecute. Turning on a sharing switch with
 * no connection opens a sign-in screen, and onActivityResult then looks the connection up again
 * and resets the switch.
 */
package com.melratec.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.activities.social.FacebookWebOAuthActivity;
import com.melratec.android.activities.social.TweetCreator;
import com.melratec.android.activities.social.TwitterWebOAuthActivity;
import com.melratec.android.parcelable.ScoreDetails;
import com.melratec.android.tasks.AbstractProgressBarTask;

import org.joda.time.DateTime;
import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;

import twitter4j.Twitter;

public class EditScoreFragment extends DialogFragment {
    private static final int LOGO_WIDTH = 50;
    private static final String TAG = EditScoreFragment.class.getSimpleName();
    private static final String SCORE_DETAILS_PARCEL_KEY = EditScoreFragment.class.getName() + ".scoreDetailsParcel";

    private static final int REQUEST_CODE_TWITTER = 10;
    private static final int REQUEST_CODE_FACEBOOK = 11;
    private static final int STATUS_IN_PROGRESS_POS = 0;
    private static final int STATUS_FINAL_POS = 1;
    private static final String STATUS_FINAL_TEXT = "Final";
    /**
     * Shared between the dialog and the save task: the task overwrites its points, status and
     * lastModification in place, and after a successful save this same object is handed to
     * dialogResultCallback.
     */
    ScoreDetails scoreDetails;
    /**
     * Holds the running save; postSaveCompetition sets it back to null once the result has been
     * handled.
     */
    SaveCompetition task;
    EditText editAwayTeamPoints;
    EditText editHomeTeamPoints;
    Spinner editStatus;
    EditText editComment;
    CompoundButton twitterSwitch;
    CompoundButton facebookSwitch;
    private Connection<Facebook> facebookConnection;
    private Connection<Twitter> twitterConnection;
    /**
     * Receives the edited scoreDetails after a successful save; postSaveCompetition calls it
     * directly, so it must be assigned before a save succeeds.
     */
    DialogResultCallback<ScoreDetails> dialogResultCallback;
    private ConnectionRepository connectionRepository;


    /**
     * Casts the application object, so the app must run with MainApplication as its Application
     * class.
     */
    public MainApplication getApplicationContext() {
        return (MainApplication) super.getActivity().getApplicationContext();
    }

    class GameBundle {
        Competition competition;
        Round round;
    }

    /**
     * Passes the details through the argument Bundle rather than a field, so onCreate can read
     * them again when the system recreates the fragment.
     */
    public static EditScoreFragment newInstance(ScoreDetails scoreDetails) {
        EditScoreFragment f = new EditScoreFragment();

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
        connectionRepository = getApplicationContext().getConnectionRepository();

        // A null result means no stored connection; isTwitterConnected and isFacebookConnected
        // rely on that to set the initial switch states.
        twitterConnection = connectionRepository.findPrimaryConnection(Twitter.class);
        facebookConnection = connectionRepository.findPrimaryConnection(Facebook.class);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edit_scores, null);

        // Ice Cream Sandwich and later use the switch widgets, older versions the checkboxes; both
        // are CompoundButtons, so the rest of the code treats them alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            twitterSwitch = (CompoundButton) view.findViewById(R.id.tweet_game_update_switch);
            facebookSwitch = (CompoundButton) view.findViewById(R.id.facebook_game_update_switch);
        } else {
            twitterSwitch = (CompoundButton) view.findViewById(R.id.tweet_game_update_checkbox);
            facebookSwitch = (CompoundButton) view.findViewById(R.id.facebook_game_update_checkbox);
        }
        twitterSwitch.setChecked(isTwitterConnected());
        twitterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning a switch on while no connection exists starts sign-in; turning it
                // off just stops sharing for this save, because doShare reads the checked state.
                if (isChecked && !isTwitterConnected()) {
                    Intent intent = new Intent(EditScoreFragment.this.getActivity(), TwitterWebOAuthActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_TWITTER);
                }
            }
        });

        facebookSwitch.setChecked(isFacebookConnected());
        facebookSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !isFacebookConnected()) {
                    Intent intent = new Intent(EditScoreFragment.this.getActivity(), FacebookWebOAuthActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_FACEBOOK);
                }
            }
        });

        // setFields must run here because it assigns the edit fields and spinner that the save
        // task reads later.
        setFields(view);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Edit Score")
                .setView(view)
                .setCancelable(true)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The save runs in the background, and the dialog is closed right away
                        // without waiting for its result.
                        saveCompetition();

                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();

        return dialog;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.v(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // The repository is queried again whatever the result code: if sign-in stored a connection
        // the switch stays on, otherwise setChecked(false) turns it off, and the listener starts
        // nothing for an unchecked switch.
        if (requestCode == REQUEST_CODE_TWITTER) {
            twitterConnection = connectionRepository.findPrimaryConnection(Twitter.class);
            twitterSwitch.setChecked(isTwitterConnected());
        }
        if (requestCode == REQUEST_CODE_FACEBOOK) {
            facebookConnection = connectionRepository.findPrimaryConnection(Facebook.class);
            facebookSwitch.setChecked(isFacebookConnected());
        }
    }

    public void setFields(View view) {
        TextView awayPoints = (TextView) view.findViewById(R.id.away_points);
        TextView homePoints = (TextView) view.findViewById(R.id.home_points);
        // Casts the host activity, so this dialog works only when shown from ScoreDetailActivity,
        // whose BitmapManager draws each team logo beside its points.
        BitmapManager bitmapManager = ((ScoreDetailActivity) getActivity()).bitmapManager;
        if (scoreDetails.awayIconUrl != null) {
            bitmapManager.loadCompoundImage(scoreDetails.awayIconUrl, awayPoints, BitmapManager.DRAWABLE_LEFT, LOGO_WIDTH);
        }
        if (scoreDetails.homeIconUrl != null) {
            bitmapManager.loadCompoundImage(scoreDetails.homeIconUrl, homePoints, BitmapManager.DRAWABLE_RIGHT, LOGO_WIDTH);
        }


        TextView awayTeamName = (TextView) view.findViewById(R.id.away_team_name);
        TextView homeTeamName = (TextView) view.findViewById(R.id.home_team_name);
        TextView gameStatus = (TextView) view.findViewById(R.id.game_status);
        TextView awayTeamNameLabel = (TextView) view.findViewById(R.id.label_edit_away_points);
        TextView homeTeamNameLabel = (TextView) view.findViewById(R.id.label_edit_home_points);
        editAwayTeamPoints = (EditText) view.findViewById(R.id.edit_away_points);
        editHomeTeamPoints = (EditText) view.findViewById(R.id.edit_home_points);
        editStatus = (Spinner) view.findViewById(R.id.edit_status_spinner);
        editComment = (EditText) view.findViewById(R.id.edit_comment_text);

        awayTeamName.setText(scoreDetails.awayTeamName);
        awayTeamNameLabel.setText(scoreDetails.awayTeamName);
        awayPoints.setText(scoreDetails.awayPoints);
        editAwayTeamPoints.setText(scoreDetails.awayPoints);
        homeTeamName.setText(scoreDetails.homeTeamName);
        homeTeamNameLabel.setText(scoreDetails.homeTeamName);
        homePoints.setText(scoreDetails.homePoints);
        editHomeTeamPoints.setText(scoreDetails.homePoints);
        gameStatus.setText(scoreDetails.gameStatus);
        // Maps the stored status text to a spinner position: "Final" selects position 1, and any
        // other text, null included, selects position 0.
        if (STATUS_FINAL_TEXT.equals(scoreDetails.gameStatus)) {
            editStatus.setSelection(STATUS_FINAL_POS);
        } else {
            editStatus.setSelection(STATUS_IN_PROGRESS_POS);
        }
    }

    public void saveCompetition() {
        task = new SaveCompetition(getActivity());
        task.execute((Void) null);
    }

    /**
     * A non-null game refreshes lastModification, reports scoreDetails to the callback and shows a
     * success toast. Null means the save failed, so only an error toast appears and scoreDetails
     * keeps the typed points and the "Saving..." marker that the task wrote.
     */
    public void postSaveCompetition(Context context, Competition game) {
        if (game != null) {
            scoreDetails.lastModification = ScoreDetails.getLastModificationString("you", new DateTime());
            dialogResultCallback.onPositiveDialogResult(scoreDetails);

            Toast toast = Toast.makeText(context, "Successfully Saved", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(context, "Unable to save scores", Toast.LENGTH_SHORT);
            toast.show();
        }
        task = null;
    }

    class SaveCompetition extends AbstractProgressBarTask<Void, Competition> {

        Context context;

        public SaveCompetition(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected Competition doInBackground(Void... params) {
            // Points are kept as the typed text here and become integers only in the API call
            // below.
            scoreDetails.awayPoints = editAwayTeamPoints.getText().toString();
            scoreDetails.homePoints = editHomeTeamPoints.getText().toString();
            scoreDetails.lastModification = "Saving...";
            boolean finalized = false;
            if (editStatus.getSelectedItemPosition() != AdapterView.INVALID_POSITION) { // -1
                scoreDetails.gameStatus = String.valueOf(editStatus.getSelectedItem());
                // Only the second spinner entry marks the game final; with position 0 the request
                // sends finalized false, though gameStatus still takes that entry's text.
                if (editStatus.getSelectedItemPosition() == STATUS_FINAL_POS) {
                    finalized = true;
                }
            }
            // The dialog is gone by now, so the API is reached through the activity kept here.
            MelraTecApi melraTec = ((MainApplication) context.getApplicationContext()).getMelraTecApi((Activity) context);
            // An empty or non-numeric points field, or a failed request, saves nothing and gives
            // null.
            Competition game;
            try {
                game = melraTec.competitionOperations().updateCompetition(Integer.parseInt(scoreDetails.gameId),
                        Integer.valueOf(scoreDetails.awayPoints),
                        Integer.valueOf(scoreDetails.homePoints),
                        finalized, editComment.getText().toString());
            } catch (Exception e) {
                Log.e(TAG, "Unable to save scores", e);
                return null;
            }
            // Sharing happens on the background thread before the result is returned, so
            // postSaveCompetition runs only after the posts. A game that was not saved is not
            // shared.
            if (game != null) {
                doShare(game);
            }
            return game;
        }

        /**
         * Builds one message from the saved game and the group's hash tags, then posts it to each
         * network whose switch is on.
         */
        private void doShare(Competition game) {
            String[] hashTags = scoreDetails.group.hashTags;

            TweetCreator tweetCreator = new TweetCreator();
            String message;
            // A non-empty comment is passed to TweetCreator; otherwise the createTweet overload
            // without a comment is used.
            if (editComment.getText().length() > 0) {
                message = tweetCreator.createTweet(game, editComment.getText().toString(), hashTags);
            } else {
                message = tweetCreator.createTweet(game, false, hashTags);
            }
            Log.d(TAG, "Tweet: " + message);


            // These calls expect a connection for each checked switch; onActivityResult turns a
            // switch back off when sign-in leaves no connection.
            if (twitterSwitch.isChecked()) {
                twitterConnection.updateStatus(message);
            }
            if (facebookSwitch.isChecked()) {
                facebookConnection.updateStatus(message);
            }
        }

        @Override
        protected void onPostExecute(Competition game) {
            super.onPostExecute(game);

            postSaveCompetition(context, game);
        }

    }

    /**
     * A connection counts as present only if the repository returned one; the value is refreshed
     * in onCreate and onActivityResult.
     */
    private boolean isTwitterConnected() {
        return (twitterConnection != null);
    }

    private boolean isFacebookConnected() {
        return (facebookConnection != null);
    }


}

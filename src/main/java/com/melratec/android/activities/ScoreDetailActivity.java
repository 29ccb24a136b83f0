package com.melratec.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.melratec.android.R;
import com.melratec.android.activities.social.TweetCreator;
import com.melratec.android.parcelable.ScoreDetails;

/**
 * Activity showing the details of a score, from which the score can be edited.
 */
public class ScoreDetailActivity extends FragmentActivity {

	public static final String SCORE_DETAILS_PARCEL_KEY = ScoreDetailActivity.class
			.getName() + ".scoreDetailsParcel";

	ScoreDetails scoreDetails;
	public static final int RESULT_UNCHANGED = 0;
	public static final int RESULT_CHANGED = 1;
	/**
	 * ScoreDetailFragment reads this field through a cast, so it is created before the fragment is
	 * added.
	 */
	BitmapManager bitmapManager;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapManager = new BitmapManager(this);
		setContentView(R.layout.activity_scores_detail);

		Intent intent = getIntent();
		// The extra is required. Without it, setTitle throws a NullPointerException.
		scoreDetails = intent.getParcelableExtra(SCORE_DETAILS_PARCEL_KEY);
		setTitle(scoreDetails.homeTeamName + " vs. " + scoreDetails.awayTeamName);

		// RESULT_UNCHANGED is the default. ScoreDetailFragment switches it to RESULT_CHANGED after
		// a successful edit.
		setResult(RESULT_UNCHANGED);

		// A recreated activity gets its detail fragment back from the saved state.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.scores_detail_fragment,
					ScoreDetailFragment.newInstance(scoreDetails));
			ft.commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_score_detail, menu);

		MenuItem shareItem = menu.findItem(R.id.menu_share);
		MenuItemCompat.setShowAsAction(shareItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		TweetCreator tweetCreator = new TweetCreator();
		// The share text comes from this activity's scoreDetails when the menu is built. An edit
		// saved in the fragment replaces it and rebuilds the menu.
		String text = tweetCreator.createTweet(scoreDetails);
		ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(this)
				.setText(text).setType("text/plain");

		ShareCompat.configureMenuItem(shareItem, intentBuilder);
		return true;
	}
}

/*
 * Shows a league's standings as a list. The league, group and season-type codes arrive as fragment
 * arguments. onActivityCreated adds a header row and starts a background DownloadStandings task,
 * whose onPostExecute hands the result to finishDownload, which installs a CompetitorAdapter or
 * shows a toast. The adapter fills one row per competitor from its Team record and asks the
 * hosting activity's bitmap manager for the team logo. The task field holds the running download
 * until finishDownload clears it.
 */
package com.melratec.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Record;
import com.selranex.leaguenet.api.Team;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.util.ArrayList;
import java.util.List;

public class StandingsFragment extends ListFragment {

	/**
	 * Bundle keys for the three fragment arguments. newInstance writes them and onCreate reads
	 * them back, so both sides must keep using these same constants.
	 */
	private static final String LEAGUE_ABBR = ScoreboardFragment.class.getName()
			+ ".LEAGUE_ABBR";
	private static final String GROUP_ABBR = ScoreboardFragment.class.getName()
			+ ".GROUP_ABBR";
	private static final String SEASON_TYPE = ScoreboardFragment.class.getName()
			+ ".SEASON_TYPE";
	private static final int LOGO_WIDTH = 32;

	/**
	 * The download in progress, or null once finishDownload has run.
	 */
	DownloadStandings task;
	String leagueAbbr;
	String groupAbbr;
	String seasonType;

	public MainApplication getApplicationContext() {
		return (MainApplication) super.getActivity()
				.getApplicationContext();
	}

	protected MelraTecApi getMelraTecApi() {
		return getApplicationContext().getMelraTecApi(getActivity());
	}

	/**
	 * Build the fragment through this factory rather than the constructor. The codes travel in the
	 * arguments Bundle, which the platform keeps when it recreates the fragment, and onCreate
	 * reads them back from it.
	 */
	public static StandingsFragment newInstance(String leagueAbbr,
			String groupAbbr, String seasonType) {
		StandingsFragment f = new StandingsFragment();

		Bundle args = new Bundle();
		args.putString(LEAGUE_ABBR, leagueAbbr);
		args.putString(GROUP_ABBR, groupAbbr);
		args.putString(SEASON_TYPE, seasonType);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments is null for a fragment built without newInstance, and the reads below would
		// then throw.
		Bundle args = getArguments();
		leagueAbbr = args.getString(LEAGUE_ABBR);
		groupAbbr = args.getString(GROUP_ABBR);
		seasonType = args.getString(SEASON_TYPE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView lv = getListView();
		// The header is added here, before finishDownload sets any adapter, because older ListView
		// versions accept header views only before setAdapter.
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.standings_header, lv, false);
		lv.addHeaderView(header);
		downloadStandings();
	}

	public void downloadStandings() {
		task = new DownloadStandings(getActivity());
		// The task takes no input, so a single null Void is passed.
		task.execute((Void) null);
	}

	/**
	 * Runs on the UI thread from the task's onPostExecute. The result is copied into a new
	 * ArrayList that the adapter then owns. A null result leaves any earlier adapter in place and
	 * only shows a toast.
	 */
	public void finishDownload(Context context, List<CompetitorInfo> standings) {
		if(standings != null) {
			setListAdapter(new CompetitorAdapter(context, R.layout.standings_row,
					new ArrayList<CompetitorInfo>(standings)));
		} else {
			Toast toast = Toast.makeText(context, "No standings to be displayed", Toast.LENGTH_LONG);
			toast.show();
		}
		task = null;
	}

	public class DownloadStandings extends AbstractProgressBarTask<Void, List<CompetitorInfo>> {
		Context context;

		public DownloadStandings(Context context) {
			this.context = context;
		}

		@Override
		protected List<CompetitorInfo> doInBackground(Void... params) {
			// Runs off the UI thread. The three codes were read in onCreate, so the task must not
			// start before the fragment is created.
			return getMelraTecApi().leagueOperations().getStandings(leagueAbbr,
					groupAbbr, seasonType);
		}

		@Override
		protected void onPostExecute(List<CompetitorInfo> standings) {
			super.onPostExecute(standings);
			finishDownload(context, standings);
		}
	}

	public class CompetitorAdapter extends ArrayAdapter<CompetitorInfo> {
		public CompetitorAdapter(Context context, int resource,
				List<CompetitorInfo> competitors) {
			super(context, resource, competitors);
		}

		/**
		 * A new row is inflated once, and its six text views are looked up and kept in a RowHolder
		 * stored as the row's tag. A recycled row only gets its holder back from that tag, which
		 * avoids repeated findViewById calls.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder holder;
			View row = convertView;
			if (row == null) {
				holder = new RowHolder();
				row = getActivity().getLayoutInflater().inflate(
						R.layout.standings_row, parent, false);
				row.setTag(holder);
				holder.teamView = (TextView) row
						.findViewById(R.id.standings_team_name);
				holder.winsView = (TextView) row
						.findViewById(R.id.standings_wins);
				holder.lossesView = (TextView) row
						.findViewById(R.id.standings_losses);
				holder.tiesView = (TextView) row
						.findViewById(R.id.standings_ties);
				holder.forfeitsView = (TextView) row
						.findViewById(R.id.standings_forfeits);
				holder.weightView = (TextView) row
						.findViewById(R.id.standings_weight);
			} else {
				holder = (RowHolder) row.getTag();
			}

			// Every item must be a Team, since getItem's CompetitorInfo is cast to it. Counts are
			// shown as plain integers, and the weight in Double.toString form, for example 0.75.
			Team team = (Team) getItem(position);
			Record record = team.getRecord();

			holder.teamView.setText(team.getAbbreviation());
			holder.winsView.setText(Integer.toString(record.getWins()));
			holder.lossesView.setText(Integer.toString(record.getLosses()));
			holder.tiesView.setText(Integer.toString(record.getTies()));
			holder.forfeitsView.setText(Integer.toString(record.getForfeits()));
			holder.weightView.setText(Double.toString(record.getWeight()));

			// The hosting activity must be a StandingsActivity, because its bitmapManager field is
			// read through this cast.
			BitmapManager bitmapManager = ((StandingsActivity) getActivity())
					.bitmapManager;
			// The small logo is preferred and the full logo is the fallback. With neither, no
			// image is requested. The image is placed on the left of the team name, with
			// LOGO_WIDTH passed as its width.
			String iconUrl = team.getLogoSmall();
			if (iconUrl == null) {
				iconUrl = team.getLogo();
			}
			if (iconUrl != null) {
				bitmapManager.loadCompoundImage(iconUrl, holder.teamView, BitmapManager.DRAWABLE_LEFT,
						LOGO_WIDTH);
			}

			return row;
		}

		class RowHolder {
			TextView teamView;
			TextView winsView;
			TextView lossesView;
			TextView tiesView;
			TextView forfeitsView;
			TextView weightView;
		}
	}
}

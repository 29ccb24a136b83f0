/*
 * Shows one round's games for a group as a scrollable scoreboard. Each row holds both teams, their
 * scores and the game status, under a header with the round's dates. newInstance packs the group
 * and round into arguments, and onCreate unpacks them and starts the DownloadGames background
 * task. That task's result reaches finishDownload and becomes a RoundAdapter. Tapping a game opens
 * ScoreDetailActivity for a result, and a changed result asks the host to refresh. The host must
 * be a ScoreboardActivity, because the header, the refresh and the row logos all cast to it.
 */
package com.melratec.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Competitor;
import com.selranex.leaguenet.api.HomeAway;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.api.Team;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.parcelable.ScoreDetails;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ScoreboardFragment extends ListFragment {

  private static final String TAG = ScoreboardFragment.class.getSimpleName();
  private static final int LOGO_WIDTH = 50;
  /**
   * Request code for the detail screen, checked in onActivityResult to tell its result apart from
   * others.
   */
  public static final int REQUEST_DETAILS = 0;
  /**
   * Argument keys are prefixed with the full class name so they cannot collide with keys from
   * other components in the same Bundle.
   */
  private static final String GROUP_PARCEL = ScoreboardFragment.class.getName() + ".GROUP_PARCEL"; 
  private static final String ROUND_ID = ScoreboardFragment.class.getName() + ".ROUND_ID"; 
  private static final String ROUND_NAME = ScoreboardFragment.class.getName() + ".ROUND_NAME"; 
  private static final String ROUND_START_DATE = ScoreboardFragment.class.getName() + ".ROUND_START_DATE";
  private static final String ROUND_END_DATE = ScoreboardFragment.class.getName() + ".ROUND_END_DATE";
  /**
   * Set in onAttach and used by the API lookup, the download task and the intents, so none of
   * these work before the fragment is attached.
   */
  Activity activity;
  
  TextView dateField;
  
  GroupDetails group;
  String roundId;
  String roundName;
  DateTime roundStartDate;
  DateTime roundEndDate;

  DownloadGames task;
  
  public MainApplication getApplicationContext() {
    return (MainApplication)this.activity.getApplicationContext();
  }
  
  protected MelraTecApi getMelraTecApi() {
    // Resolves the API through the application on each call rather than caching it, passing the
    // attached activity.
    return getApplicationContext().getMelraTecApi(activity);
  }
  
  public static ScoreboardFragment newInstance(GroupDetails group, Round round) {        
    ScoreboardFragment fragment = new ScoreboardFragment();        
    Bundle args = new Bundle();       
    args.putParcelable(GROUP_PARCEL, group);
    args.putString(ROUND_ID, round.getId());
    args.putString(ROUND_NAME, round.getName());
    // Dates travel as epoch milliseconds because Bundle holds primitives; onCreate turns them back
    // into DateTime values in the default time zone.
    args.putLong(ROUND_START_DATE, round.getMinDateTime().getMillis());
    args.putLong(ROUND_END_DATE, round.getMaxDateTime().getMillis());
    
    fragment.setArguments(args);        
    return fragment;    
  }  
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();

    this.group = args.getParcelable(GROUP_PARCEL);
    this.roundId = args.getString(ROUND_ID);
    this.roundName = args.getString(ROUND_NAME);
    this.roundStartDate = new DateTime(args.getLong(ROUND_START_DATE));
    this.roundEndDate = new DateTime(args.getLong(ROUND_END_DATE));
    
    // The download starts before the list view exists; finishDownload may therefore run before or
    // after onActivityCreated has added the header.
    downloadGames();
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ListView lv = getListView();
    final ScoreboardActivity act = (ScoreboardActivity)this.activity;
    View header = act.getLayoutInflater().inflate(R.layout.round, lv, false);
    // The header is added as not selectable, so list positions start at 1 for games and tapping
    // the header does nothing useful.
    lv.addHeaderView(header, null, false);
    
    String dateDescr;
    DateTimeFormatter fmt = DateTimeFormat.forPattern("EE, MMMM d, yyyy");
    // Same calendar day in the default zone gives one full date, weekday, month, day and year;
    // otherwise the start omits the year and the end carries it, joined by a dash.
    if (roundEndDate.toLocalDate().equals(roundStartDate.toLocalDate())) {
      dateDescr = fmt.print(roundStartDate);
    } else {
      // start date without year, end date with year
      DateTimeFormatter fmt2 = DateTimeFormat.forPattern("EE, MMMM d");
      dateDescr = fmt2.print(roundStartDate) + " - " + fmt.print(roundEndDate);
    }
    dateField = (TextView) header.findViewById(R.id.rounddates);
    dateField.setText(dateDescr);
    
  }
  
  
  public void downloadGames() {
    this.task = new DownloadGames(this.activity);
    // The task keeps the activity as its context, which is later handed to the adapter.
    this.task.execute((Void)null);
  }
  
  /**
   * A null set is only logged and leaves the list without an adapter. Copying the Set into an
   * ArrayList gives the adapter positions, in the set's iteration order.
   */
  public void finishDownload(Context c, Set<Competition> competitions) {
    if (competitions == null) {
      Log.e(TAG, "Competitions is null?");
    } else {
      ListAdapter adapter = new RoundAdapter(c, R.layout.score, new ArrayList<Competition>(competitions));
      setListAdapter(adapter);
    }
    // Cleared whether or not data arrived, marking that no download is running.
    this.task = null;
  }
  
  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    ListAdapter adapter = getListAdapter();
    if (adapter != null) {
      // getItemAtPosition counts the header, so it maps a tapped position straight to the right
      // game without subtracting one.
      Competition competition = (Competition)l.getItemAtPosition(position);
      // The detail screen gets a fresh Round that carries only the round name, not its id or
      // dates.
      Round round = new Round();
      round.setName(roundName);
      ScoreDetails scoreDetails = new ScoreDetails(round, competition, group);
      Intent intent = new Intent(this.activity, ScoreDetailActivity.class);
      intent.putExtra(ScoreDetailActivity.SCORE_DETAILS_PARCEL_KEY, scoreDetails);
      this.startActivityForResult(intent, REQUEST_DETAILS);
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_DETAILS) { //Details page
      // Only RESULT_CHANGED from the details request triggers the host's refresh; other codes and
      // results are ignored.
      if (resultCode == ScoreDetailActivity.RESULT_CHANGED) { //reload fragments
        final ScoreboardActivity act = (ScoreboardActivity)this.activity;
        act.refreshFragment();
      }
    }
  }

  public class DownloadGames extends AbstractProgressBarTask<Void, Set<Competition>> {    

    Context context;
    public DownloadGames(Context context) {
      this.context = context;
    }
    
    @Override
    protected Set<Competition> doInBackground(Void... params) {

      // Runs off the main thread and queries by league abbreviation, group abbreviation and round
      // id.
      return getMelraTecApi().competitionOperations().getCompetitions(
          group.league.leagueAbbr, group.abbr, roundId);
    }
    @Override
    protected void onPostExecute(Set<Competition> competitions) {
      super.onPostExecute(competitions);
      // Hands the result back with the context captured at construction, so the adapter is built
      // from that activity.
      finishDownload(this.context, competitions);
    }
  }
  

  /**
   * Binds each Competition to a score row, sorting its two competitors into away and home sides
   * and adding a logo or color square beside each score.
   */
  public class RoundAdapter extends ArrayAdapter<Competition> {

    public RoundAdapter(Context context, int textViewResourceId, List<Competition> objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      ScoreRowHolder holder = null;

      // A new row gets a holder with its five text views looked up once; a recycled row reuses the
      // holder kept in its tag.
      if (row == null) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        row = inflater.inflate(R.layout.score, parent, false);

        holder = new ScoreRowHolder();
        row.setTag(holder);

        holder.awayTeamName = (TextView)row.findViewById(R.id.away_team_name);
        holder.awayPoints = (TextView)row.findViewById(R.id.away_points);

        holder.homeTeamName =(TextView)row.findViewById(R.id.home_team_name);
        holder.homePoints = (TextView)row.findViewById(R.id.home_points);

        holder.gameStatus = (TextView)row.findViewById(R.id.game_status);
      } else {
        holder = (ScoreRowHolder) row.getTag();
      }

      Competition game = getItem(position);

      // Expects at least two competitors; only the first two are read.
      Iterator<Competitor> teams = game.getCompetitors().iterator();
      Competitor home;
      Competitor away;
      Competitor team1 = teams.next();
      Competitor team2 = teams.next();
      // If the first competitor is marked AWAY it is the away team and the second is home; any
      // other mark on the first makes it home.
      if (team1.getHomeAway().equals(HomeAway.AWAY)) {
        away = team1;
        home = team2;
      } else {
        away = team2;
        home = team1;
      }
      Log.d(TAG, "gameID:" + String.valueOf(game.getId()) + " score: " +
                            away.getScore() + "-" + home.getScore());

      
      holder.awayTeamName.setText(((Team)away.getCompetitorInfo()).getName());
      holder.awayPoints.setText(Integer.toString(away.getScore()));

      holder.homeTeamName.setText(((Team)home.getCompetitorInfo()).getName());
      holder.homePoints.setText(Integer.toString(home.getScore()));

      holder.gameStatus.setText(game.getStatus().getDetail());

      BitmapManager bitmapManager = ((ScoreboardActivity)getActivity()).bitmapManager;
      String awayIconUrl = ((Team)away.getCompetitorInfo()).getLogo();
      String awayColor = ((Team)away.getCompetitorInfo()).getColor();
      // Logo URL wins over color; a color string must be one Color.parseColor accepts, or it
      // throws IllegalArgumentException.
      if (awayIconUrl != null) {
        bitmapManager.loadCompoundImage(awayIconUrl, holder.awayPoints, BitmapManager.DRAWABLE_LEFT, LOGO_WIDTH);
      } else if (awayColor != null) {
        bitmapManager.drawCompoundSquare(Color.parseColor(awayColor), holder.awayPoints, BitmapManager.DRAWABLE_LEFT, LOGO_WIDTH);
      } else {
        // A recycled row drops the image of the team it showed before.
        BitmapManager.setCompoundDrawablesWithIntrinsicBounds(holder.awayPoints, null, BitmapManager.DRAWABLE_LEFT);
      }

      String homeIconUrl = ((Team)home.getCompetitorInfo()).getLogo();
      String homeColor = ((Team)home.getCompetitorInfo()).getColor();
      // Same order for the home team, with the image placed on the right side of the home score.
      if (homeIconUrl != null) {
        bitmapManager.loadCompoundImage(homeIconUrl, holder.homePoints, BitmapManager.DRAWABLE_RIGHT, LOGO_WIDTH);
      } else if (homeColor != null) {
        bitmapManager.drawCompoundSquare(Color.parseColor(homeColor), holder.homePoints, BitmapManager.DRAWABLE_RIGHT, LOGO_WIDTH);
      } else {
        BitmapManager.setCompoundDrawablesWithIntrinsicBounds(holder.homePoints, null, BitmapManager.DRAWABLE_RIGHT);
      }

      return row;
    }

    /**
     * Caches a row's views in its tag so binding a recycled row skips findViewById.
     */
    class ScoreRowHolder {
      TextView awayTeamName;
      TextView awayPoints;

      TextView homeTeamName;
      TextView homePoints;
      TextView gameStatus;
    }
  }
}

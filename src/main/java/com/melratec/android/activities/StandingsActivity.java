/*
 * Shows a group's standings as swipeable pages, one per season type returned for the group.
 * onCreate reads the group from the intent and runs DownloadStandingsTypes. finishDownload builds
 * the pager from the division's season types, or shows a toast when there are none. The menu
 * refreshes the pages, opens the scoreboard or settings, or shows dialogs for a new team or
 * location. Those dialogs report back through the listener methods. While no pager exists, refresh
 * downloads again and Back leaves the activity.
 */
package com.melratec.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Toast;

import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.Location;
import com.selranex.leaguenet.api.SeasonType;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.google.analytics.tracking.android.EasyTracker;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.activities.listener.NewLocationsListener;
import com.melratec.android.activities.listener.NewTeamsListener;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.util.List;

public class StandingsActivity extends FragmentActivity implements NewTeamsListener, NewLocationsListener {      

  public static final String GROUP_PARCEL = StandingsActivity.class.getName() + ".GROUP_PARCEL"; 

  GroupDetails group;
  DownloadStandingsTypes task;
  /**
   * Created in onCreate for this activity's use in loading and drawing images.
   */
  BitmapManager bitmapManager;
  private ViewPager mPager;
  private PagerAdapter mPagerAdapter;
  
  
  public MainApplication getApplicationContext() {
    return (MainApplication)super.getApplicationContext();
  }
  
  protected MelraTecApi getMelraTecApi() {
    return getApplicationContext().getMelraTecApi(this);
  }  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.bitmapManager = new BitmapManager(this);
    setContentView(R.layout.standings_pager);
    Intent intent = getIntent();
    this.group = intent.getParcelableExtra(GROUP_PARCEL);
    // The intent must carry a GroupDetails under GROUP_PARCEL; without it group is null and this
    // line throws.
    setTitle(this.group.name + " Standings");

    downloadDivisionStandingsTypes();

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

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);

    MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
    // Refresh and scores always show as action bar items; the other three use only the
    // collapse-action-view flag.
    MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    
    MenuItem scoreboardItem = menu.findItem(R.id.menu_scores);
    MenuItemCompat.setShowAsAction(scoreboardItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

    MenuItem newTeamItem = menu.findItem(R.id.menu_add_team);
    MenuItemCompat.setShowAsAction(newTeamItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    MenuItem newLocationItem = menu.findItem(R.id.menu_add_location);
    MenuItemCompat.setShowAsAction(newLocationItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    MenuItem settingsItem = menu.findItem(R.id.menu_settings);
    MenuItemCompat.setShowAsAction(settingsItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean bRes = false;
    switch (item.getItemId()) // get the menu item id
    {
    case R.id.menu_refresh: //if this menu item pressed
      refreshFragment();
      bRes = true;
      break;
    case R.id.menu_add_team:
      // Both dialogs get the group and null as their second argument, and are shown by tag through
      // the support fragment manager.
      NewTeamFragment newTeamFragment = NewTeamFragment.newInstance(group, null);
      newTeamFragment.show(getSupportFragmentManager(), "new_team_fragment");
      bRes = true;
      break;
    case R.id.menu_add_location:
      NewLocationFragment newLocationFragment = NewLocationFragment.newInstance(group, null);
      newLocationFragment.show(getSupportFragmentManager(), "new_location_fragment");
      bRes = true;
      break;
    case R.id.menu_scores: //if this menu item pressed
      Intent intent = new Intent(this, ScoreboardActivity.class);
      intent.putExtra(ScoreboardActivity.GROUP_PARCEL, group);
      startActivity(intent);
      bRes = true;
      break;
    case R.id.menu_settings:
      Intent prefintent = new Intent(this, SettingsActivity.class);
      startActivity(prefintent);
      bRes = true;
      break;
    default:
      // Unhandled items go to the superclass, whose answer is returned unchanged.
      bRes = super.onOptionsItemSelected(item);
      break;
    }
    return bRes;
  }

  
  
  
  public void downloadDivisionStandingsTypes() {
    this.task = new DownloadStandingsTypes();

    this.task.createProgressBar(
        this, 
        "Loading standings ..."
        );

    this.task.execute((Void)null);
  }

  public void finishDownload(Division division) {        
    // A null division or a null season type list both lead to the toast and leave mPager null.
    if (division != null && division.getSeasonTypes()  != null)
      createPagerAdapter(division.getSeasonTypes());
    else {
      Toast toast = Toast.makeText(this, "No standings to be displayed", Toast.LENGTH_LONG);
      toast.show();
    }
    this.task = null;
  }

  public void cancelDownload() {
    // Clearing the task and finishing ends the activity when the download is cancelled, so no
    // empty standings screen stays open.
    this.task = null;
    finish();
  }

  public void refreshFragment() {
    // Setting the same adapter again makes ViewPager destroy its pages, go back to page 0 and ask
    // getItem for new fragments, so each standings page reloads. Without a pager the standings
    // never loaded, so they are downloaded again.
    if (mPager == null)
      downloadDivisionStandingsTypes();
    else
      mPager.setAdapter(mPagerAdapter);
  }
  
  public void createPagerAdapter(List<SeasonType> seasonTypes) {
    // ViewPager and its adapters use support library fragments, so use getSupportFragmentManager.

    this.mPager = (ViewPager)findViewById(R.id.standings_viewpager);
    this.mPagerAdapter = new SeasonTypePagerAdapter(getSupportFragmentManager(), seasonTypes);
    this.mPager.setAdapter(mPagerAdapter);
  }
  

  @Override
  public void onBackPressed() {
    if (mPager == null || mPager.getCurrentItem() == 0) {
      // If the user is currently looking at the first step, allow the system to handle the
      // Back button. This calls finish() on this activity and pops the back stack.
      super.onBackPressed();
    } else {
      // Otherwise, select the previous step.
      mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }
  }
 
  
  public class DownloadStandingsTypes extends AbstractProgressBarTask<Void, Division> {    


    @Override
    protected Division doInBackground(Void... params) {

      MelraTecApi leagueApi = getMelraTecApi();
      // Without a connection, for example when signing in was cancelled, there are no standings.
      if (leagueApi == null)
        return null;
      
      return leagueApi.leagueOperations().getGroupWithSeasonTypes(
          group.league.leagueAbbr, 
          group.abbr);
    }
    @Override
    protected void onPostExecute(Division division) {
      super.onPostExecute(division);
      finishDownload(division);
    }

    @Override
    protected void onCancelled() {
      cancelDownload();
    }
  }
  
  /**
   * Builds a StandingsFragment for each season type when its page is needed.
   * FragmentStatePagerAdapter may destroy pages out of view and call getItem again later. Page
   * count and titles follow the list order; a title is the season type's enum name.
   */
  private class SeasonTypePagerAdapter extends FragmentStatePagerAdapter {
    private List<SeasonType> seasonTypes;
    public SeasonTypePagerAdapter(FragmentManager fm, List<SeasonType> seasonTypes) {
      super(fm);
      this.seasonTypes = seasonTypes;
    }

    @Override
    public Fragment getItem(int position) {
      // The season type travels to the fragment as its enum name string.
      return StandingsFragment.newInstance(group.league.leagueAbbr, group.abbr, seasonTypes.get(position).name());
    }

    @Override
    public int getCount() {
      return seasonTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      SeasonType seasonType = seasonTypes.get(position);
      return seasonType.name();
    }
  }

  @Override
  public void onSaveTeams(List<CompetitorInfo> teams, AdapterView<?> adapterToUpdate) {
    // A non-null list counts as a successful save and refreshes the standings; null means the save
    // failed and only a toast is shown.
    if (teams != null) {
      teams.addAll(teams);
      refreshFragment();
    } else {
      Toast toast = Toast.makeText(this, "Unable to save teams", Toast.LENGTH_SHORT);
      toast.show();
    }
    
  }

  @Override
  public void onSaveLocations(List<Location> locations, AdapterView<?> adapterToUpdate) {
    Toast toast;
    // Null or empty means failure; otherwise only the first location's name appears in the
    // message, however many were saved.
    if (locations == null || locations.isEmpty()) {
      toast = Toast.makeText(this, "Unable to save locations", Toast.LENGTH_SHORT);
    } else {
      Location location = locations.get(0);
      toast = Toast.makeText(this, location.getName() + " saved", Toast.LENGTH_SHORT);
    }
    toast.show();
  }

  
  @Override
  public void onCancelNewTeams() {
  }
  
  @Override
  public void onCancelNewLocations() {
  }
}

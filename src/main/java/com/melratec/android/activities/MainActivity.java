/*
 * Shows the server's leagues in a searchable list and lets the user create new ones. onCreate
 * starts the DownloadSport task; its result builds the LeagueAdapter, which the search box then
 * filters through LeagueFilter. The menu action opens a dialog whose name and abbreviation go to
 * saveNewLeague, which builds a Sport with the SportManager and hands it to NewLeagueTask, and the
 * leagues that task returns are inserted at the top of the adapter. Tapping a row opens
 * LeagueListActivity with that league wrapped in a LeagueDetails parcel.
 */
package com.melratec.android.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selranex.leaguenet.api.League;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.google.analytics.tracking.android.EasyTracker;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.manager.SportManager;
import com.melratec.android.manager.impl.SportManagerImpl;
import com.melratec.android.parcelable.LeagueDetails;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ListActivity	{
	
	/**
	 * Passed as the last argument of newOrganizations when a league is sent.
	 */
	private static final boolean DRY_RUN = false;
	
	private SportManager sportManager;

	/**
	 * Stays null until DownloadSport finishes, so every use must allow for that.
	 */
	LeagueAdapter leagueAdapter;

	public MainActivity() {
	}
	
	@Override
	public MainApplication getApplicationContext() {
		// Covariant override; the cast works only while the manifest's application class is
		// MainApplication.
		return (MainApplication) super.getApplicationContext();
	}
	
	protected MelraTecApi getMelraTecApi() {
		return getApplicationContext().getMelraTecApi(this);
	}

	EditText inputSearch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both managers are created before downloadSport runs, because getView needs bitmapManager
		// as soon as the adapter is set.
		this.sportManager = new SportManagerImpl();
		
		this.bitmapManager = new BitmapManager(this); 
		setContentView(R.layout.activity_main);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		inputSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Before the leagues arrive there is nothing to filter yet.
				if (leagueAdapter != null) {
					// The filter works off the thread, and its publishResults then rebuilds the
					// rows the list shows.
					leagueAdapter.getFilter().filter(cs);
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});
		
		downloadSport();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start the Google Analytics, EasyTracker
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the Google Analytics, EasyTracker
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_main, menu);
	    // Forces the add-league item into the action bar instead of the overflow menu.
	    MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_add_league), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.menu_add_league:
			    showNewLeagueDialog(this);
	        	return true;
	        	
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * The dialog is built by hand from R.layout.dialog_new_league; only the add button closes it
	 * on success, while cancelling drops the input.
	 */
	private void showNewLeagueDialog(Context context) {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.dialog_new_league, null);
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(promptsView);
		dialog.setTitle(R.string.new_league_title);
		dialog.setCancelable(true);
		
		final Button addButton = (Button) promptsView.findViewById(R.id.add_league_add_button);
		final EditText nameEdit = (EditText) promptsView.findViewById(R.id.add_league_name_edit);
		final EditText abbrEdit = (EditText) promptsView.findViewById(R.id.add_league_abbr_edit);
		
		nameEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			// Each edit of the name replaces the abbreviation, so anything typed into the
			// abbreviation box is lost if the name is changed later.
			public void afterTextChanged(Editable s) {
				abbrEdit.setText(abbreviate(nameEdit.getText().toString()));
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is checked first, so at most one error shows per press, and saving runs
				// only when both fields are non-empty.
				if (nameEdit.getText().length() <= 0) {
					nameEdit.setError("Please enter an organization name");
				}
				else if (abbrEdit.getText().length() <= 0){
					abbrEdit.setError("Please enter an organization abbreviation");
				}
				else {
					saveNewLeague(nameEdit.getText().toString(), abbrEdit.getText().toString());
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Takes the first character of each space-separated word: "North West League" gives "NWL". The
	 * empty pieces that repeated or leading spaces produce are skipped, so "  North  West" gives
	 * "NW", and an empty name gives "".
	 */
	String abbreviate(String name) {
		StringBuffer buffer = new StringBuffer();
		String[] words = name.split(" ");
		for (int i=0; i<words.length; i++) {
			if (words[i].length() > 0) {
				buffer.append(words[i].charAt(0));
			}
		}
		return buffer.toString();
	}

	/**
	 * Called from onCreate after the views are set up; the task's result replaces the list
	 * adapter.
	 */
	public	void	downloadSport() {
		downloadSportTask = new DownloadSport();
		downloadSportTask.createProgressBar(this, "Loading leagues ...", true);
		downloadSportTask.execute((Void) null);
	}
	
	BitmapManager			bitmapManager;
	DownloadSport			downloadSportTask;
	NewLeagueTask			newLeagueTask;
	
	/**
	 * Async task that communicates with the server to retrieve a list of leagues.
	 */
	public class DownloadSport	extends AbstractProgressBarTask<Void, List<League>>	{
		
		@Override
		protected List<League> doInBackground(Void... params) {
			// Runs off the UI thread; the returned list is passed to onPostExecute.
			return getMelraTecApi().leagueOperations().getOrganizations();
		}
		
		@Override
		protected void onPostExecute(final List<League> leagues) {
			super.onPostExecute(leagues);
			// Assigning leagueAdapter here is what turns on the search box's filtering.
			leagueAdapter = new LeagueAdapter(MainActivity.this, R.layout.row, leagues);
			setListAdapter(leagueAdapter);
			// Clearing the field marks that no download is running any more.
			downloadSportTask = null;
		}
	}
	
	/**
	 * Save and sync the newly created league
	 * @param fullName
	 * @param abbr
	 */
	public void saveNewLeague(String fullName, String abbr) {
		Sport sport = sportManager.createLeague(fullName, abbr);
		
		// A null Sport stops the save with an exception before any task starts.
		if (sport == null) {
			throw new IllegalArgumentException("Sport cannot be null");
		}
		
		newLeagueTask = new NewLeagueTask();
		newLeagueTask.createProgressBar(this, "Saving league ...", true);
		newLeagueTask.execute(sport);
	}
	
	/**
	 * Async task that communicates with the server to save the newly created league
	 */
	public class NewLeagueTask	extends AbstractProgressBarTask<Sport, List<League>>{ 
		
		@Override
		protected List<League> doInBackground(Sport... sport) {
			// Only the first Sport is sent; saveNewLeague always passes exactly one.
			return getMelraTecApi().leagueOperations().newOrganizations(sport[0], DRY_RUN);
		}
		
		@Override
		protected void onPostExecute(List<League> result) {
			super.onPostExecute(result);
			newLeagueTask = null;
			if (result != null) {
				// Each returned league goes in at index 0, so when several come back the last one
				// ends up at the top.
				for (League league : result) {
					leagueAdapter.insert(league, 0);
				}
			}
			else {
				// A null result is the only failure case handled here, and it is reported with a
				// toast.
				Toast toast = Toast.makeText(MainActivity.this, "Unable to create organization", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			newLeagueTask = null;
		}
	}
	
	/**
	 * Keeps three lists that must stay in step: the ArrayAdapter's own list (what getCount and
	 * getItem use), leagues (the full unfiltered set) and filteredLeagues (the rows getView draws
	 * by position).
	 */
	public class LeagueAdapter	extends ArrayAdapter<League>	{
		private List<League> leagues;
		private List<League> filteredLeagues;
		private LeagueFilter filter;
		
		public LeagueAdapter(Context context, int resource, List<League> objects) {
			super(context, resource, objects);
			// Copies are taken so that clear() and add() in publishResults, which change the list
			// given to super, leave the full set alone.
			this.leagues = new ArrayList<League>(objects);
			this.filteredLeagues = new ArrayList<League>(objects);
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View row = convertView;
			RowHolder holder = null;
			
			// Rows are reused: a new row is inflated only when the list gives no convertView, and
			// its view lookups are cached in a RowHolder tag.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row, parent, false);
				
				holder = new RowHolder();
				row.setTag(holder);
				holder.label = (TextView) row.findViewById(R.id.leaguename);
				holder.sublabel = (TextView) row.findViewById(R.id.leaguetype);
				holder.icon = (ImageView) row.findViewById(R.id.icon);
			}
			else {
				holder = (RowHolder) row.getTag();
			}
			League league = filteredLeagues.get(position);
			holder.label.setText(league.getName());
			holder.sublabel.setText("(" + league.getAbbreviation() + ")");
			String iconUrl = league.getLogo();
			// A league with no logo URL shows DEFAULT_ICON instead of an image fetched by
			// bitmapManager.
			if(iconUrl != null) {
				bitmapManager.loadImage(iconUrl, holder.icon);
			} else {
				holder.icon.setImageResource(DEFAULT_ICON);
			}
			return(row);
		}
		
		@Override
		public void insert(League object, int index) {
			// Adds the league to all three lists at the same index so that positions keep lining
			// up.
			super.insert(object, index);
			leagues.add(index, object);
			filteredLeagues.add(index, object);
		}
		
		@Override
		public Filter getFilter() {
			// Created lazily and then reused, so every search goes through the same filter.
			if (filter == null) {
				filter = new LeagueFilter();
			}
			return filter;
		}
		
		class RowHolder {
			TextView label;
			TextView sublabel;
			ImageView icon;
		}
		
		class LeagueFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Matching ignores case and looks for a substring in the name or the abbreviation:
				// "nw" matches a league abbreviated "NWL".
				String search = constraint.toString().toLowerCase();
				if(search != null && search.length() != 0){
					List<League> list = leagues; 
					int count = list.size();
					final ArrayList<League> nlist =  new ArrayList<League>(count);
					
					for (int i=0; i < count; i++) {
						League league = list.get(i);
						String fullName = league.getName().toLowerCase();
						String abbr = league.getAbbreviation().toLowerCase();
						if (fullName.contains(search) || abbr.contains(search)) {
							nlist.add(league);
						}
					}
					
					results.values = nlist;
					results.count = nlist.size();
				}
				else {
					// An empty search gives a fresh copy of every league, bringing the full list
					// back.
					ArrayList<League> list = new ArrayList<League>(leagues);
					results.values = list;
					results.count = list.size();
				}
				return results;
			}
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread; the adapter's own list is rebuilt from the result so
				// getItem, used by onListItemClick, stays in line with what getView draws.
				filteredLeagues = (ArrayList<League>) results.values;
				clear();
				int count = filteredLeagues.size();
				for (int i=0; i<count; i++) {
					League league = filteredLeagues.get(i);
					add(league);
				}
				if(filteredLeagues.size() > 0){
					notifyDataSetChanged();
				}else{
					// With no matches the list is marked invalid instead of just changed.
					notifyDataSetInvalidated();
				}
			}
		};
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(getListAdapter()!=null) {
			// Uses the adapter's current, possibly filtered, list, so the position refers to the
			// row as shown.
			League selectedLeague = (League) getListAdapter().getItem(position);
			
			Intent intent = new Intent(this, LeagueListActivity.class);
			intent.putExtra(LeagueListActivity.LEAGUE_PARCEL, new LeagueDetails(selectedLeague));
			startActivity(intent);
		}
	}
	
    public static final int DEFAULT_ICON = R.drawable.ic_league_default;
}

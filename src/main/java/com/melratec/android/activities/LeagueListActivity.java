/*
 * Shows the groups of one league, taken from the launching intent, in a searchable list, and lets
 * the user create a new group from a dialog. onCreate reads the league, wires the search box to
 * the adapter's filter and starts DownloadLeague, whose onPostExecute builds the DivisionAdapter
 * and installs it as the list adapter. Creating a group goes from showNewGroupDialog to
 * saveNewGroup to NewGroupTask, which inserts the returned groups at the top of that same adapter.
 * The league, the adapter and the running task references are shared fields that these steps read
 * and replace. Tapping a row opens ScoreboardActivity for that group.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.GroupType;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.google.analytics.tracking.android.EasyTracker;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.manager.SportManager;
import com.melratec.android.manager.impl.SportManagerImpl;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.parcelable.LeagueDetails;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class LeagueListActivity extends ListActivity {

    public static final String TAG = LeagueListActivity.class.getSimpleName();

    public static final int DEFAULT_ICON = R.drawable.ic_league_default;

    /**
     * Intent extra key under which the caller must put a LeagueDetails; onCreate reads it and uses
     * it without a null check.
     */
    public static final String LEAGUE_PARCEL = LeagueListActivity.class.getName() + ".LEAGUE_PARCEL";

    /**
     * Passed as the second argument of newGroups each time a group is created.
     */
    private static final boolean DRY_RUN = false;

    private SportManager sportManager;

    /**
     * Set once in onCreate, then read by both tasks, by the row icon fallback and by the row click
     * handler.
     */
    LeagueDetails league;

    EditText inputSearch;
    /**
     * Stays null until DownloadLeague finishes, which is why the search watcher and the row click
     * handler check it first.
     */
    DivisionAdapter groupAdapter;
    BitmapManager bitmapManager;

    /**
     * Each reference points at the running task and is set back to null when that task finishes.
     */
    DownloadLeague task;
    NewGroupTask newGroupTask;

    /**
     * The cast relies on the application object being a MainApplication, which also supplies the
     * API client below.
     */
    public MainApplication getApplicationContext() {
        return (MainApplication) super.getApplicationContext();
    }

    protected MelraTecApi getMelraTecApi() {
        return getApplicationContext().getMelraTecApi(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sportManager = new SportManagerImpl();
        bitmapManager = new BitmapManager(LeagueListActivity.this);

        Intent intent = getIntent();
        league = intent.getParcelableExtra(LeagueListActivity.LEAGUE_PARCEL);
        // The title comes straight from the parcel, so a missing LEAGUE_PARCEL extra makes
        // creation fail here.
        setTitle(league.leagueName);

        setContentView(R.layout.activity_league_list);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text. Before the groups arrive there is nothing to
                // filter yet.
                if (groupAdapter != null) {
                    // Filter runs the matching on a worker thread and publishes the result later,
                    // so the list updates after a short delay rather than during this call.
                    groupAdapter.getFilter().filter(cs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // background work
        downloadLeague();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the analytics tracker sees the whole visible span
        // of the activity.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_league, menu);
        // Forces the add-group item into the action bar instead of the overflow menu.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_add_group),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
        case R.id.menu_add_group:
            showNewGroupDialog(LeagueListActivity.this);
            retValue = true;
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
            break;
        }

        return retValue;
    }

    /**
     * Builds the new-group dialog, fills the year choices, keeps the abbreviation in step with the
     * name and checks both text fields before saving.
     */
    private void showNewGroupDialog(Context con) {

        // layout inflater object to inflate xml file
        LayoutInflater inflater = LayoutInflater.from(con);
        final View addView = inflater.inflate(R.layout.dialog_new_group, null);
        final Dialog dialog = new Dialog(con);
        dialog.setContentView(addView);
        dialog.setTitle(R.string.new_group_title);
        dialog.setCancelable(true);

        Button positive = (Button) addView.findViewById(R.id.add_group_add_button);
        final EditText nameField = (EditText) addView.findViewById(R.id.add_group_name_edit);
        final EditText abbrField = (EditText) addView.findViewById(R.id.add_group_abbr_edit);
        final Spinner groupTypeSpinner = (Spinner) addView.findViewById(R.id.add_group_type_spinner);
        final Spinner seasonSpinner = (Spinner) addView.findViewById(R.id.add_group_season_spinner);
        final Spinner yearSpinner = (Spinner) addView.findViewById(R.id.add_group_year_spinner);

        Calendar cal = Calendar.getInstance();
        // Holds last year, this year and next year, in that order, so selection index 1 below
        // picks the current year.
        ArrayAdapter yearAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                new Integer[] {
                        cal.get(Calendar.YEAR) - 1,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.YEAR) + 1 });
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setSelection(1);

        nameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the name rewrites the abbreviation, so a hand-edited abbreviation
                // is lost as soon as the name is edited again.
                abbrField.setText(abbreviate(nameField.getText().toString()));
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do something when the OK button is clicked
                if (nameField.getText().length() <= 0) {
                    nameField.setError("Please enter a group name");
                } else if (abbrField.getText().length() <= 0) {
                    abbrField.setError("Please enter a group abbreviation");
                } else {
                    // The year cast works because the year spinner's adapter was filled with
                    // Integer values above.
                    saveNewGroup(nameField.getText().toString(),
                            abbrField.getText().toString(),
                            groupTypeSpinner.getSelectedItem().toString(),
                            seasonSpinner.getSelectedItem().toString(),
                            (Integer) yearSpinner.getSelectedItem());

                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds an abbreviation from the first character of each word split on single spaces, keeping
     * case; empty pieces from repeated spaces are skipped, so "New  York Hockey" gives "NYH" and
     * an empty name gives "".
     */
    String abbreviate(String name) {

        StringBuffer buffer = new StringBuffer();
        String[] words = name.split(" ");

        for (int x = 0; x < words.length; x++) {
            if (words[x].length() > 0) {
                buffer.append(words[x].charAt(0));
            }
        }
        return buffer.toString();
    }

    /**
     * Replaces any earlier task reference and shows a progress bar while the league's groups load.
     */
    public void downloadLeague() {
        task = new DownloadLeague();
        task.createProgressBar(this, "Loading groups ...", true);
        task.execute((Void) null);
    }

    public class DownloadLeague extends AbstractProgressBarTask<Void, List<Division>> {

        @Override
        protected List<Division> doInBackground(Void... params) {
            // Runs on a background thread and looks the groups up by the league's abbreviation.
            return getMelraTecApi().leagueOperations().getGroups(league.leagueAbbr);
        }

        @Override
        protected void onPostExecute(List<Division> divisions) {
            super.onPostExecute(divisions);
            // A null result still gets an empty adapter, so the search box and later inserts have
            // an adapter to work on, and the user is told there is nothing to show.
            if (divisions != null) {
                groupAdapter = new DivisionAdapter(
                        LeagueListActivity.this, R.layout.row, divisions);
            } else {
                groupAdapter = new DivisionAdapter(
                        LeagueListActivity.this,
                        R.layout.row, new LinkedList<Division>());
                Toast toast = Toast.makeText(LeagueListActivity.this, "No groups to display",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
            setListAdapter(groupAdapter);
            task = null;
        }

        @Override
        protected void onCancelled() {
            // Without a group list there is nothing to show, so a cancelled load closes the
            // screen.
            LeagueListActivity.this.finish();
        }
    }

    /**
     * Turns the dialog values into a Sport for this league and starts NewGroupTask; the progress
     * text reuses the chosen type in lower case.
     */
    public void saveNewGroup(String name, String abbr, String type, String season, Integer year) {

        // Use sport manager to get sport object from field values
        Sport sport = sportManager.createDivision(name, abbr, type, season, year, league.leagueId);
        Log.d(TAG, "name:" + name);
        Log.d(TAG, "abbr:" + abbr);
        Log.d(TAG, "type:" + type);
        Log.d(TAG, "season:" + season);
        Log.d(TAG, "year:" + year);
        Log.d(TAG, "leagueId:" + league.leagueId);

        // Run task to create group in database and get sport object back
        if (sport == null) {
            throw new IllegalArgumentException("Sport cannot be null");
        }

        newGroupTask = new NewGroupTask();
        newGroupTask.createProgressBar(this, "Saving " + type.toLowerCase() + " ...", true);
        newGroupTask.execute(sport);
    }

    public class NewGroupTask extends AbstractProgressBarTask<Sport, List<Division>> {

        @Override
        protected List<Division> doInBackground(Sport... sport) {
            // Only the first Sport argument is sent, which matches the single value passed by
            // saveNewGroup.
            return getMelraTecApi().leagueOperations()
                    .newGroups(sport[0], DRY_RUN);
        }

        @Override
        protected void onPostExecute(List<Division> result) {
            super.onPostExecute(result);
            newGroupTask = null;
            if (result != null) {
                for (Division group : result) {
                    // Each group goes to position 0, so a result of [A, B] ends up shown as B then
                    // A at the top of the list.
                    groupAdapter.insert(group, 0);
                }
            } else {
                Toast toast = Toast.makeText(LeagueListActivity.this, "Unable to create group",
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            newGroupTask = null;
        }
    }

    /**
     * Keeps three lists: the ArrayAdapter's own list, which sets the row count and item lookup;
     * groups, the full unfiltered set searched by the filter; and filteredGroups, which getView
     * reads by position. The first and third must stay in the same order.
     */
    public class DivisionAdapter extends ArrayAdapter<Division> {

        class RowHolder {
            TextView label;
            TextView sublabel;
            ImageView icon;
        }

        private List<Division> groups;
        private List<Division> filteredGroups;
        private GroupFilter filter;

        public DivisionAdapter(Context context, int resource, List<Division> groups) {
            super(context, resource, groups);
            // Copies are taken so that clearing and refilling the base list while filtering leaves
            // the full group set intact.
            this.groups = new ArrayList<Division>(groups);
            this.filteredGroups = new ArrayList<Division>(groups);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            RowHolder holder = null;

            // A fresh row is inflated only when there is no recycled view; its child views are
            // cached in a RowHolder tag so later reuse skips findViewById.
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.row, parent, false);

                holder = new RowHolder();
                row.setTag(holder);

                holder.label = (TextView) row.findViewById(R.id.leaguename);
                holder.sublabel = (TextView) row.findViewById(R.id.leaguetype);
                holder.icon = (ImageView) row.findViewById(R.id.icon);
            } else {
                holder = (RowHolder) row.getTag();
            }

            Division division = filteredGroups.get(position);
            holder.label.setText(division.getName());
            GroupType groupType = division.getGroupType();
            // Cleared first because a recycled row would otherwise keep the previous label; group
            // types other than division or tournament show a blank sublabel.
            holder.sublabel.setText("");
            if (groupType == GroupType.DIVISION) {
                holder.sublabel.setText("Division");
            } else if (groupType == GroupType.TOURNAMENT) {
                holder.sublabel.setText("Tournament");
            }

            // The icon falls back in order: the group's own logo, then the league icon, then the
            // default drawable.
            String iconUrl = division.getLogo();
            if (iconUrl != null) {
                bitmapManager.loadImage(iconUrl, holder.icon);
            } else if (league.icon != null) {
                bitmapManager.loadImage(league.icon, holder.icon);
            } else {
                holder.icon.setImageResource(R.drawable.ic_league_default);
            }

            return row;
        }

        @Override
        public void insert(Division object, int index) {
            super.insert(object, index);
            // Added to the full list so the group survives later searches, and to filteredGroups
            // so the position getView reads matches the base list.
            groups.add(index, object);
            filteredGroups.add(index, object);
        }

        @Override
        public Filter getFilter() {
            // Created on first use and then reused, so all searches go through one filter
            // instance.
            if (filter == null)
                filter = new GroupFilter();
            return filter;
        }

        /* Inheriting the Filter Class */
        class GroupFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // Both sides are lower-cased, which makes the match case-insensitive; an empty
                // search returns a copy of every group.
                String search = constraint.toString().toLowerCase();

                if (search == null || search.length() == 0) {
                    ArrayList<Division> list = new ArrayList<Division>(groups);
                    results.values = list;
                    results.count = list.size();
                } else {
                    List<Division> list = groups;

                    int count = list.size();
                    final ArrayList<Division> nlist = new ArrayList<Division>(count);

                    for (int i = 0; i < count; i++) {
                        Division group = list.get(i);
                        String fullName = group.getName().toLowerCase();
                        // A missing abbreviation counts as an empty string, so only the name can
                        // match; for example, searching "ny" matches a group whose abbreviation is
                        // "NY" even when its name is "New York".
                        String abbr = group.getAbbreviation() != null ? group.getAbbreviation()
                                .toLowerCase() : "";

                        if (fullName.contains(search) || abbr.contains(search)) {
                            nlist.add(group);
                        }
                    }
                    results.values = nlist;
                    results.count = nlist.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and rebuilds the base list from the filtered result so
                // that counts and item lookups agree with getView.
                filteredGroups = (ArrayList<Division>) results.values;
                clear();
                int count = filteredGroups.size();
                for (int i = 0; i < count; i++) {
                    Division group = filteredGroups.get(i);
                    add(group);
                }
                // An empty result invalidates the list instead of only signalling a data change.
                if (filteredGroups.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Taps before the download finishes are ignored; afterwards the item comes from the
        // adapter's current, possibly filtered, list, so the position matches the row that was
        // tapped.
        if (getListAdapter() != null) {
            // Start new scoreboard activity
            Division group = (Division) getListAdapter().getItem(position);
            Intent intent = new Intent(this, ScoreboardActivity.class);
            // The scoreboard screen receives both the chosen group and its league in one parcel.
            intent.putExtra(ScoreboardActivity.GROUP_PARCEL, new GroupDetails(group, league));
            startActivity(intent);
        }
    }
}

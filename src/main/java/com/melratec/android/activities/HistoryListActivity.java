/*
 * Lists the recently viewed groups kept in shared preferences, with a header button that opens
 * MainActivity for browsing. downloadHistory reads the stored groups and rebuilds the adapter at
 * creation and again on every resume, so changes made elsewhere appear when the user returns.
 * Tapping a row moves that group to the front of the stored history through saveHistory and opens
 * its scoreboard. GroupAdapter draws each row and reuses row views through a holder.
 */
package com.melratec.android.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.melratec.android.R;
import com.melratec.android.parcelable.GroupDetails;

import java.util.ArrayList;
import java.util.List;

public class HistoryListActivity extends ListActivity {
    /**
     * Name of the preferences file holding the history; downloadHistory and saveHistory both open
     * it by this name.
     */
    public static final String PREFS_NAME = Preferences.class.getName() + ".PrefsFile";
    public static final int DEFAULT_ICON = R.drawable.ic_league_default;

    /**
     * The history in its stored order; the adapter gets a copy, so reordering this list leaves the
     * rows on screen unchanged until the next downloadHistory.
     */
    List<GroupDetails> groups;

    GroupAdapter adapter;
    BitmapManager bitmapManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bitmapManager = new BitmapManager(this);
        setTitle("Recently viewed scores");

        ListView lv = getListView();
        View header = getLayoutInflater().inflate(R.layout.browse_row, lv, false);
        Button headerButton = (Button) header.findViewById(R.id.browse_button);
        // Added as not selectable, so taps on the header never reach onListItemClick; its button
        // handles its own clicks.
        lv.addHeaderView(header, null, false);

        headerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HistoryListActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        downloadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the history is read twice on first start;
        // this reload picks up changes made while the activity was hidden.
        downloadHistory();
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        MenuItem item = menu.findItem(R.id.menu_settings);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.menu_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    public void downloadHistory() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        groups = Preferences.readGroups(settings);
        adapter = new GroupAdapter(this, R.layout.row, new ArrayList<GroupDetails>(groups));
        setListAdapter(adapter);
    }

    /**
     * Moves the entry with the same abbr to the front: with stored order A, B, C, tapping C gives
     * C, A, B. The loop stops right after changing the list, since iterating on would throw
     * ConcurrentModificationException. A group whose abbr matches nothing is not added, yet the
     * unchanged list is still written back.
     */
    public void saveHistory(GroupDetails group) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        for (GroupDetails group2 : groups) {
            if (group2.abbr.equals(group.abbr)) {
                groups.remove(group2);
                groups.add(0, group);
                break;
            }
        }
        Preferences.writeGroups(groups, settings);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (getListAdapter() != null) {
            // getItemAtPosition accounts for the header row, so the position maps to the right
            // group.
            GroupDetails group = (GroupDetails) l.getItemAtPosition(position);
            saveHistory(group);
            Intent intent = new Intent(this, ScoreboardActivity.class);
            intent.putExtra(ScoreboardActivity.GROUP_PARCEL, group);
            startActivity(intent);
        }
    }

    public class GroupAdapter extends ArrayAdapter<GroupDetails> {

        public GroupAdapter(Context context, int resource, List<GroupDetails> divisions) {
            super(context, resource, divisions);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets a RowHolder stored in its tag, and a reused row takes its holder back
            // from there, so findViewById runs only once per row view.
            View row = convertView;
            RowHolder holder;
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.row, parent, false);
                holder = new RowHolder();
                row.setTag(holder);
                holder.label = (TextView) row.findViewById(R.id.leaguename);
                holder.sublabel = (TextView) row.findViewById(R.id.leaguetype);
                holder.icon = (ImageView) row.findViewById(R.id.icon);
            } else {
                holder = (RowHolder) row.getTag();
            }

            GroupDetails group = getItem(position);
            holder.label.setText(group.name);
            // The subtitle is always set to empty, so a reused row never shows text left over from
            // another group.
            holder.sublabel.setText("");
            String iconUrl = group.icon;
            // Groups without an icon URL get the default league icon, which also replaces any
            // image left in a reused row.
            if (iconUrl != null) {
                bitmapManager.loadImage(iconUrl, holder.icon);
            } else {
                holder.icon.setImageResource(DEFAULT_ICON);
            }
            return (row);
        }

        class RowHolder {
            TextView label;
            TextView sublabel;
            ImageView icon;
        }
    }
}

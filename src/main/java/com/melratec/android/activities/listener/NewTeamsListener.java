/*
 * Callback contract for ending entry of new teams: either cancel, or save a list of CompetitorInfo
 * entries, with an AdapterView passed alongside.
 */
package com.melratec.android.activities.listener;

import android.widget.AdapterView;

import com.selranex.leaguenet.api.CompetitorInfo;

import java.util.List;

public interface NewTeamsListener {

    public void onCancelNewTeams();
    
    public void onSaveTeams(List<CompetitorInfo> teams, AdapterView<?> parent);
}

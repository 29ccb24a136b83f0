/*
 * Callback contract for ending entry of new locations: either cancel, or save a list of Location
 * objects, with an AdapterView passed alongside.
 */
package com.melratec.android.activities.listener;

import android.widget.AdapterView;

import com.selranex.leaguenet.api.Location;

import java.util.List;

public interface NewLocationsListener {

    public void onCancelNewLocations();
    
    public void onSaveLocations(List<Location> locations, AdapterView<?> parent);
}

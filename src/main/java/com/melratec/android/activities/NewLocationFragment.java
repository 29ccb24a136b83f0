/*
 * Dialog that collects a location's name, city and state, optionally fills city and state from the
 * device position, and saves the location for one group. newInstance puts the GroupDetails in the
 * arguments, which onCreate reads back, and onAttach needs the host activity to be a
 * NewLocationsListener. The add button builds a Sport with the SportManager and sends it through
 * NewLocationTask, which passes the server's answer and the AdapterView to the listener;
 * cancelling the dialog or the task calls onCancelNewLocations instead.
 */
package com.melratec.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.activities.listener.NewLocationsListener;
import com.melratec.android.location.MyLocation;
import com.melratec.android.manager.SportManager;
import com.melratec.android.manager.impl.SportManagerImpl;
import com.melratec.android.parcelable.GroupDetails;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.io.IOException;
import java.util.List;

public class NewLocationFragment extends DialogFragment {
	
	private static final boolean	DRY_RUN	= false;

	private static final String	TAG	= NewLocationFragment.class.getSimpleName();
	
	public static final String	GROUP_PARCEL	= NewLocationFragment.class.getName() + ".GROUP_PARCEL";
	
	private SportManager	sportManager;
	
	private GroupDetails		group;
		
	private NewLocationsListener newLocationsListener;
	private Activity activity;
	
	/**
	 * Set only by newInstance and kept in this field, not in the arguments bundle.
	 */
	private AdapterView<?> adapterViewToUpdate;
	
	NewLocationTask		saveLocationTask;
	
	public static NewLocationFragment newInstance(GroupDetails group, AdapterView<?> adapterViewToUpdate) {
		NewLocationFragment f = new NewLocationFragment();
		// The fragment has to be made here, since onCreate expects GROUP_PARCEL in the arguments.
		f.adapterViewToUpdate = adapterViewToUpdate;
		Bundle args = new Bundle();
		args.putParcelable(GROUP_PARCEL, group);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			newLocationsListener = (NewLocationsListener) activity;
			// The activity is kept because getApplicationContext and getMelraTecApi read it, so
			// those calls work only after attach.
			this.activity = activity;
		}
		catch (ClassCastException ex) {
			throw new ClassCastException(activity.toString() + " must implement " + NewLocationsListener.class.getName());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.sportManager = new SportManagerImpl();
		
		Bundle args = getArguments();
		this.group = args.getParcelable(NewLocationFragment.GROUP_PARCEL);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.dialog_new_location, container);

		getDialog().setTitle(R.string.new_location_title);
		getDialog().setCancelable(true);
		final EditText locationName = (EditText) dialogView.findViewById(R.id.add_location_edit_name);
		final EditText city = (EditText) dialogView.findViewById(R.id.add_location_edit_city);
		final EditText state = (EditText) dialogView.findViewById(R.id.add_location_edit_state);
		final Button getLocationButton = (Button) dialogView.findViewById(R.id.add_location_get_location);
		final Button positiveButton = (Button) dialogView.findViewById(R.id.add_location_add_button);

		getLocationButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(final View v) {
				MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
					@Override
					public void gotLocation(final Location location){
						//Got the location!
						if(location != null) {
							// The position and its address are stored as tags on the get-location
							// button, keyed by string resource ids, and the add button reads them
							// back from that view.
							v.setTag(R.string.new_location_location_tag, location);
							Geocoder cg = new Geocoder(getActivity());
							try {
								// Asks for at most one address; only the first is used to fill in
								// city and state.
								List<Address> addresses = cg.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
								if (addresses != null && !addresses.isEmpty()) {
									v.setTag(R.string.new_location_address_tag, addresses.get(0));
									Address address = addresses.get(0);
									city.setText(address.getLocality());
									state.setText(address.getAdminArea());
								}
								else {
									Log.i(TAG, "No addresses found for your location");
								}
							} catch (IOException e) {
								e.printStackTrace();
								Log.i(TAG, "Error retrieving addresses", e);
							}
						}
						else {
							Log.i(TAG, "Unable to determine your location");
						}
					}
				};

				MyLocation myLocation = new MyLocation();
				Toast toast = Toast.makeText(getActivity(), "Waiting for your location", Toast.LENGTH_SHORT);
				toast.show();
				myLocation.getLocation(getActivity(), locationResult);
			}
		});
		
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (locationName.getText().length() <= 0) {
					locationName.setError("Please enter a location name");
				} else {
					// The location tag decides which save path runs; an address is optional even
					// when a position exists, in which case the zip code is null.
					if(getLocationButton.getTag(R.string.new_location_location_tag) != null) {
						Address address = (Address) getLocationButton.getTag(R.string.new_location_address_tag);
						
						saveLocation(
								locationName.getText().toString(), 
								city.getText().toString(), 
								state.getText().toString(),
								address != null ? address.getPostalCode() : null,
								(Location) getLocationButton.getTag(R.string.new_location_location_tag),
								adapterViewToUpdate);
					}
					else {
						saveLocation(locationName.getText().toString(), city.getText().toString(), state.getText().toString(), null, null, adapterViewToUpdate);
					}
					// The dialog closes as soon as the save starts; the result comes to the
					// listener later.
					getDialog().dismiss();
				}
			}
		});
		
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				newLocationsListener.onCancelNewLocations();
			}
		});
		return dialogView;
	}

	/**
	 * Builds the Sport from the form values and the group's league and group ids, then sends it on
	 * a background task.
	 */
	public void saveLocation(String locationName, String city, String state, String zipcode, Location l, AdapterView<?> parent) {
		Sport sport;
		if (l != null) {
			// Longitude is passed before latitude, and both are null when no position was found.
			sport = sportManager.createLocation(locationName, city, state, zipcode, l.getLongitude(), l.getLatitude(), group.league.leagueId, group.id);
		}
		else {
			sport = sportManager.createLocation(locationName, city, state, zipcode, null, null, group.league.leagueId, group.id);
		}
		
		Log.d(TAG, "locationName:"+locationName);
		Log.d(TAG, "leagueId:"+group.league.leagueId);
		Log.d(TAG, "group.id:"+group.id);
		
		// A null Sport stops the save with an exception before any request is made.
		if (sport == null) {
			throw new IllegalArgumentException("Sport cannot be null");
		}
		
		saveLocationTask = new NewLocationTask();
		saveLocationTask.createProgressBar(getActivity(), "Saving location ...");
		saveLocationTask.execute(sport);
	}
	
	private class NewLocationTask	extends AbstractProgressBarTask<Sport, List<com.selranex.leaguenet.api.Location>> {
		
		@Override
		protected List<com.selranex.leaguenet.api.Location> doInBackground(Sport... params) {
			// Only the first Sport is sent; saveLocation always passes exactly one.
			return getMelraTecApi().leagueOperations().newLocations(params[0], DRY_RUN);
		}
		
		@Override
		protected void onPostExecute(List<com.selranex.leaguenet.api.Location> result) {
			super.onPostExecute(result);
			
			// The result, null or not, goes straight to the host along with the AdapterView the
			// caller asked to refresh.
			newLocationsListener.onSaveLocations(result, adapterViewToUpdate);
			
			saveLocationTask = null;
		}
		
		@Override
		protected void onCancelled() {
			// A cancelled save is reported to the host in the same way as a cancelled dialog.
			saveLocationTask = null;
			newLocationsListener.onCancelNewLocations();
		}
	}
	
	
	private MainApplication getApplicationContext() {
		return (MainApplication) activity.getApplicationContext();
	}
	
	private MelraTecApi getMelraTecApi() {
		return getApplicationContext().getMelraTecApi(activity);
	}
}

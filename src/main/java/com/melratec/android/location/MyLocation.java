/*
 * getLocation stores the result and the location manager, registers the listener with whichever of
 * GPS and network is enabled, and schedules giveLastKnown after WAIT_MILLIS. Whichever comes
 * first, a fix or the timeout, calls finish. finish sets done, cancels the timeout, removes the
 * listener and passes on the location; the done flag makes every later call do nothing. done is
 * never reset, so an instance answers only one request.
 */
package com.melratec.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the device for its position once. The first fix from the GPS or the network provider is
 * handed to the result; when none comes within the wait, the freshest last known position is, or
 * null when there is none. With no provider enabled the result gets null at once.
 */
public class MyLocation {
	/**
	 * 20000 ms, that is 20 seconds, before falling back to the last known positions.
	 */
	private static final long WAIT_MILLIS = 20000;

	private LocationManager locationManager;
	private LocationResult locationResult;
	/**
	 * The timeout runs on the main looper, the same one the listener is registered with, so a fix
	 * and the timeout never race over done.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Guards finish so the result is called exactly once, even when a fix and the timeout both
	 * arrive.
	 */
	private boolean done;

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			finish(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final Runnable giveLastKnown = new Runnable() {
		public void run() {
			Location best = null;
			// getProviders(true) lists every enabled provider, not only GPS and network, so the
			// fallback can also use others.
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				// Keeps the newest fix: a GPS fix at time 1000 and a network fix at 5000 give the
				// network fix.
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
			finish(best);
		}
	};

	/**
	 * Returns false when no provider is enabled.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled) {
			// The result hears null at once, before the method returns false.
			finish(null);
			return false;
		}
		if (gpsEnabled) {
			// A minimum time of 0 and a minimum distance of 0 ask for updates as often as the
			// provider gives them; only the first is used.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
		}
		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
		}
		handler.postDelayed(giveLastKnown, WAIT_MILLIS);
		return true;
	}

	private void finish(Location location) {
		if (done) {
			return;
		}
		done = true;
		// Cancelling the timeout and removing the listener stop both sources from delivering after
		// the result has been given.
		handler.removeCallbacks(giveLastKnown);
		locationManager.removeUpdates(listener);
		locationResult.gotLocation(location);
	}

	/**
	 * Receives the position, or null when none could be had.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}

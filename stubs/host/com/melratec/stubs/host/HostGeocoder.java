package com.melratec.stubs.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoding service: it knows the addresses given to {@link #know},
 * and answers a position with those within about a kilometre of it.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	private static final double NEAR = 0.01;
	private static final List<Address> KNOWN = new ArrayList<>();

	public static synchronized void know(Address address) {
		KNOWN.add(address);
	}

	/**
	 * Always true here, while the platform reports whether a geocoding service exists on the
	 * device.
	 */
	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<>();
		synchronized (HostGeocoder.class) {
			for (Address address : KNOWN) {
				if (found.size() < maxResults && Math.abs(address.getLatitude() - latitude) < NEAR
						&& Math.abs(address.getLongitude() - longitude) < NEAR) {
					found.add(address);
				}
			}
		}
		return found;
	}
}

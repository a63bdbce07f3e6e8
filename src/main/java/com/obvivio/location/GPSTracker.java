package com.obvivio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known position, from GPS or else the network. Latitude and longitude stay 0.0
 * when there is no fix or no location permission.
 */
public class GPSTracker {
	private Context context;
	private Location location;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		this.context = context;
		getLocation();
	}

	public Location getLocation() {
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			// SecurityException without a location permission
			e.printStackTrace();
			location = null;
		}
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

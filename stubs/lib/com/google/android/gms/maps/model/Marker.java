/* Stand-in for the Google Maps Marker: keeps its options and the info window view the map's adapter built for it. */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final MarkerOptions options;
	private boolean infoWindowShown;
	private View infoWindow;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void showInfoWindow() {
		infoWindow = map.openInfoWindow(this);
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindow = null;
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** Test hook: the view the info window adapter returned while the window is shown, else null. */
	public View getInfoWindowView() {
		return infoWindow;
	}
}

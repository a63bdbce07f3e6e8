/* Stand-in for the Google Maps CameraUpdate: a target with a zoom, or a box to fit. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	/** A box keeps the zoom and moves the target to the box's centre; no map is drawn to fit it to. */
	CameraPosition applyTo(CameraPosition current) {
		if (bounds != null) {
			return new CameraPosition(bounds.getCenter(), current.zoom);
		}
		return new CameraPosition(target, zoom);
	}
}

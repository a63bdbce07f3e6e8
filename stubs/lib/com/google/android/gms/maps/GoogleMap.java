/* Stand-in for the Google Maps Android API's GoogleMap: keeps markers and the camera and fires the listeners the app sets; no map is drawn. Tests drive it through getMarkers(), clickMarker, clickInfoWindow and clickMap. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private View view;
	private boolean loadedPosted;
	private Marker shownMarker;

	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private OnMapLoadedCallback onMapLoadedCallback;
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap() {
	}

	void setView(View view) {
		this.view = view;
		postLoaded();
	}

	private void postLoaded() {
		if (view == null || onMapLoadedCallback == null || loadedPosted) {
			return;
		}
		loadedPosted = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onMapLoadedCallback != null) {
					onMapLoadedCallback.onMapLoaded();
				}
			}
		});
	}

	public void clear() {
		if (shownMarker != null) {
			shownMarker.hideInfoWindow();
			shownMarker = null;
		}
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		final CameraPosition position = update.applyTo(camera);
		camera = position;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(position);
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		onMapLoadedCallback = callback;
		postLoaded();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	/** Called by Marker.showInfoWindow: one window is open at a time; its view comes from the adapter. */
	public View openInfoWindow(Marker marker) {
		if (shownMarker != null && shownMarker != marker) {
			shownMarker.hideInfoWindow();
		}
		shownMarker = marker;
		if (infoWindowAdapter == null) {
			return null;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		return window != null ? window : infoWindowAdapter.getInfoContents(marker);
	}

	/** Test hook: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Test hook: a tap on the marker; unless the listener consumes it, the map centres on the marker and opens its window. */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
		marker.showInfoWindow();
	}

	/** Test hook: a tap on the marker's open info window. */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** Test hook: a tap on the map away from markers; it closes the open info window. */
	public void clickMap(LatLng point) {
		if (shownMarker != null) {
			shownMarker.hideInfoWindow();
			shownMarker = null;
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}
}

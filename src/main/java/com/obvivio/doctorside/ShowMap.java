/*
 * Lets the user pick a point on a map and returns it with its address split into parts. onCreate
 * centres the map on the intent's coordinates, or on the GPS position when those are missing or
 * unparsable, and picks that point. pick moves the single marker, clears the old address and
 * starts an AddressFinder task. That task geocodes the point off the main thread and stores the
 * first result in address. Done is accepted only once address is set; it then breaks that result's
 * address components into the returned extras.
 */
package com.obvivio.doctorside;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvivio.R;
import com.obvivio.location.GPSTracker;
import com.obvivio.network.NetworkConnect;
import com.obvivio.utils.UtilFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map location picker. It opens at the "lat"/"lng" extras (edit mode) or at the GPS position; a tap
 * on the map moves the pin and looks up the address. Done returns "lat", "lng", "country", "city",
 * "state", "street", "pincode" and "locality".
 */
public class ShowMap extends FragmentActivity implements View.OnClickListener {
	private GoogleMap googleMap;
	/**
	 * Last picked point; its latitude and longitude are returned as strings.
	 */
	private LatLng point;
	private JSONObject address; // first geocode result for point, null until found
	/**
	 * The geocode task in flight, kept so that a newer pick can cancel it.
	 */
	private AddressFinder finder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_map);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_done).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_address), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_done), getAssets());

		double lat, lng;
		// A missing extra makes parseDouble throw just as a malformed one does, so both cases fall
		// back to the GPS fix.
		try {
			lat = Double.parseDouble(getIntent().getStringExtra("lat"));
			lng = Double.parseDouble(getIntent().getStringExtra("lng"));
		} catch (Exception e) {
			GPSTracker track = new GPSTracker(this);
			lat = track.getLatitude();
			lng = track.getLongitude();
		}
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		googleMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				pick(latLng);
			}
		});
		// Zoom level 15 is set once at start; later taps move the marker but not the camera.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
		pick(new LatLng(lat, lng));
	}

	private void pick(LatLng latLng) {
		point = latLng;
		// Clearing address first keeps Done blocked until the lookup for the new point succeeds.
		address = null;
		googleMap.clear();
		googleMap.addMarker(new MarkerOptions().position(latLng));
		((TextView) findViewById(R.id.tv_address)).setText("Finding address...");
		// A cancelled AsyncTask does not run onPostExecute, so a slow reply for an earlier tap
		// cannot overwrite the address of the current point.
		if (finder != null) {
			finder.cancel(true);
		}
		finder = new AddressFinder();
		finder.execute(latLng);
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_done:
			if (address == null) {
				Toast.makeText(getApplicationContext(), "Please pick a location with an address", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("lat", "" + point.latitude);
			intent.putExtra("lng", "" + point.longitude);
			String country = "", state = "", city = "", district = "", locality = "", pincode = "", street = "";
			try {
				JSONArray components = address.getJSONArray("address_components");
				for (int i = 0; i < components.length(); i++) {
					// The types array is tested through its JSON text; matching the quoted name
					// keeps "locality" from hitting "sublocality", because in "\"sublocality\"" no
					// quote comes directly before "locality". Each component fills only the first
					// field in this chain whose type it has.
					String types = components.getJSONObject(i).getJSONArray("types").toString();
					String name = components.getJSONObject(i).getString("long_name");
					if (types.contains("\"country\"")) {
						country = name;
					} else if (types.contains("\"administrative_area_level_1\"")) {
						state = name;
					} else if (types.contains("\"administrative_area_level_2\"")) {
						district = name;
					} else if (types.contains("\"locality\"")) {
						city = name;
					} else if (types.contains("\"sublocality\"") || types.contains("\"neighborhood\"")) {
						// Only the first sublocality or neighborhood found is kept.
						locality = locality.length() == 0 ? name : locality;
					} else if (types.contains("\"postal_code\"")) {
						pincode = name;
					} else if (types.contains("\"street_number\"") || types.contains("\"premise\"") || types.contains("\"route\"")) {
						// Street parts are joined in reply order, e.g. street_number "12" then
						// route "Park Lane" gives "12, Park Lane".
						street = street.length() == 0 ? name : street + ", " + name;
					}
				}
			} catch (Exception e) {
				// On a parse error the fields keep whatever was read so far, and the result is
				// still returned.
				e.printStackTrace();
			}
			intent.putExtra("country", country);
			intent.putExtra("state", state);
			// When the reply has no locality, the administrative_area_level_2 name stands in as
			// the city.
			intent.putExtra("city", city.length() == 0 ? district : city);
			intent.putExtra("locality", locality);
			intent.putExtra("pincode", pincode);
			intent.putExtra("street", street);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/** The geocode web service's reply for one point, or null; blocking. */
	public static JSONObject geocode(double lat, double lng) {
		try {
			return UtilFunction.getJSONFromUrl(NetworkConnect.url("https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ lat + "," + lng + "&sensor=true"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Background step calls the blocking geocode; the post step runs on the main thread and
	 * updates address and the label.
	 */
	class AddressFinder extends AsyncTask<LatLng, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(LatLng... latLng) {
			return geocode(latLng[0].latitude, latLng[0].longitude);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// A null reply or an empty results array throws here, and the catch turns that
				// into "Address not found" with address left null.
				address = result.getJSONArray("results").getJSONObject(0);
				((TextView) findViewById(R.id.tv_address)).setText(address.getString("formatted_address"));
			} catch (Exception e) {
				e.printStackTrace();
				address = null;
				((TextView) findViewById(R.id.tv_address)).setText("Address not found");
			}
		}
	}
}

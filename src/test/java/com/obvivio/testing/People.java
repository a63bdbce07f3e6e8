package com.obvivio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.TakeATour1;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Makes patients and doctors (with clinics and consulting hours) through the back-end's own methods, posted as
 * the sign-up, profile, clinic and hours screens post them, and signs the app in with a stored token.
 */
public final class People {

	private static final Random RANDOM = new Random();
	private static final Map<String, String> IDS = new HashMap<String, String>();

	private People() {
	}

	/** Posts a service method ("doctor" or "patient" base) with name/value parts; the reply must be SUCCESS. */
	public static JSONObject call(String side, String method, String... parts) throws Exception {
		JSONObject o = post(side, method, parts);
		if (!o.getString("status").equals("SUCCESS")) {
			throw new AssertionError(method + ": " + o.getString("message"));
		}
		return o;
	}

	public static JSONObject post(String side, String method, String... parts) throws Exception {
		Backend.start();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < parts.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(parts[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(parts[i + 1], "UTF-8"));
		}
		URL url = new URL(System.getProperty("backend.url") + (side.equals("doctor") ? "/DoctorServicesLive9/" : "/PatientServicesLive9/") + method);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(b.toString("UTF-8"));
	}

	/** A new verified account with a random mobile number at this point; gives its session token. */
	public static String signUp(String side, String first, String last, double lat, double lng) throws Exception {
		String mobile = "7" + (100000000 + RANDOM.nextInt(899999999));
		String temp = call(side, "signUp", "firstName", first, "lastName", last, "mobile", mobile, "email", mobile + "@mail.example",
				"gender", "female", "countryCode", "+91", "mciNo", "MCI" + mobile, "latitude", "" + lat, "longitude", "" + lng)
				.getJSONObject("userInfo").getString("token");
		String sms = Backend.start().store.lastSms(mobile);
		JSONObject user = call(side, "verifyUser", "token", temp, "verifyCode", sms.substring(sms.length() - 4))
				.getJSONObject("userInfo");
		IDS.put(user.getString("token"), user.getString("id"));
		return user.getString("token");
	}

	/** The user id of a session token signUp gave. */
	public static String id(String token) {
		return IDS.get(token);
	}

	/** A doctor whose profile names these specialities (", " between them) and consultation fee. */
	public static String doctor(String first, String last, String speciality, String fee) throws Exception {
		String token = signUp("doctor", first, last, 0, 0);
		call("doctor", "editProfile", "token", token, "firstName", first, "lastName", last, "speciality", speciality,
				"consultationFee", fee, "graduation", "MBBS", "workExp", "5 - 10 years", "mciNo", "MCI" + first);
		return token;
	}

	/** A clinic in New Delhi at this map point; gives its id. */
	public static String clinic(String token, String street, double lat, double lng) throws Exception {
		call("doctor", "addClinic", "token", token, "countryId", "1", "stateId", "1", "cityId", "1", "default", "yes",
				"country", "India", "state", "Delhi", "city", "New Delhi", "locality", "Connaught Place", "street", street,
				"pincode", "110001", "lat", "" + lat, "long", "" + lng);
		org.json.JSONArray all = call("doctor", "getClinics", "token", token).getJSONArray("response");
		return all.getJSONObject(all.length() - 1).getJSONObject("OtherClinicAddress").getString("id");
	}

	/** Consulting hours at the clinic on Monday to Friday. */
	public static void hours(String token, String clinicId, String from, String to) throws Exception {
		call("doctor", "addTimeSlots_new", "token", token, "clinic", "{\"clinic\":[{\"clinicAddress\":\"\",\"clinicId\":\"" + clinicId
				+ "\",\"days\":{\"sun\":\"no\",\"mon\":\"yes\",\"tue\":\"yes\",\"wed\":\"yes\",\"thu\":\"yes\",\"fri\":\"yes\",\"sat\":\"no\"},"
				+ "\"from\":\"" + from + "\",\"to\":\"" + to + "\",\"each\":\"15\"}]}");
	}


	/** Stores the session token as the app keeps it after a login on that side. */
	public static void signIn(String side, String token) {
		SharedPreferenceWriter.getInstance(RuntimeEnvironment.getApplication()).writeStringValue(
				side.equals("doctor") ? "Token" : "Token_PATIENT", token);
	}

	/** The device's GPS fix, with the location permission granted. */
	public static void at(double lat, double lng) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION");
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** A new patient signed in at this point, the app started from its launcher and the patient side chosen: HomeScreen. */
	public static Activity patientHome(double lat, double lng) throws Exception {
		signIn("patient", signUp("patient", "Pat", "Ient", lat, lng));
		at(lat, lng);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obvivio");
		Activity a = follow(Screens.start(TakeATour1.class, launch));
		Screens.click(a, "ivvv");
		return follow(a);
	}

	/** The last of the activities opened one after the other from this one. */
	public static Activity follow(Activity a) {
		for (Activity n; (n = Screens.next(a)) != null;) {
			a = n;
		}
		return a;
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/** Settles the screens until the check holds (a reply can take longer than one settle), at most 10 s. */
	public static void await(Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Screens.settle();
			if (check.ok()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the screen never showed what was awaited");
			}
			Thread.sleep(100);
		}
	}

	/** The doctor names of a list's rows, in order. */
	public static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View name = row == null ? null : row.findViewById(Screens.id("tv_name"));
			if (name == null) {
				name = row == null ? null : row.findViewById(Screens.id("name"));
			}
			if (name instanceof TextView) {
				out.add(((TextView) name).getText().toString());
			}
		}
		return out;
	}
}

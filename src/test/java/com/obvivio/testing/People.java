package com.obvivio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import backend.Store;

import com.obvivio.TakeATour1;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Makes patients and doctors (with clinics, hours, patient lists and groups) through the back-end's own methods,
 * posted as the app's screens post them, and opens the app on a side's home screen: with a stored session, or
 * through the login form.
 */
public final class People {

	public static final String PASSWORD = "secret1";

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

	/** The next of a count kept for the whole JVM (a system property, as each test sandbox loads this class again). */
	private static synchronized int next(String count) {
		int n = Integer.getInteger(count, 0);
		System.setProperty(count, "" + (n + 1));
		return n;
	}

	/** A mobile number no one has used in this JVM. */
	public static String mobile() {
		return "7" + (200000000 + next("test.mobiles"));
	}

	/** A name no one else in the JVM has: the prefix and a number of its own. */
	public static String name(String prefix) {
		return prefix + (10000 + next("test.names"));
	}

	/** A point no other test uses, at least 100 km from any other and from the towns the tests name: {lat, lng}. */
	public static double[] place() {
		int n = next("test.places");
		return new double[] { 40 + n % 20, 100 + 2 * (n / 20) };
	}

	/** A new verified account with a new mobile number at this point; gives its session token. */
	public static String signUp(String side, String first, String last, double lat, double lng) throws Exception {
		String mobile = mobile();
		String temp = call(side, "signUp", "firstName", first, "lastName", last, "mobile", mobile, "email", mobile + "@mail.example",
				"gender", "female", "countryCode", "+91", "mciNo", "MCI" + mobile, "latitude", "" + lat, "longitude", "" + lng)
				.getJSONObject("userInfo").getString("token");
		String sms = Backend.start().store.lastSms(mobile);
		return call(side, "verifyUser", "token", temp, "verifyCode", sms.substring(sms.length() - 4)).getJSONObject("userInfo")
				.getString("token");
	}

	/** A new verified account ("patient" or "doctor") in New Delhi whose password is PASSWORD. */
	public static Store.User account(String side, String first, String last) throws Exception {
		String token = signUp(side, first, last, 28.61, 77.21);
		if (side.equals("doctor")) {
			call(side, "create_password", "token", token, "password", PASSWORD, "type", "reg");
		} else {
			call(side, "createPassword", "token", token, "newPassword", PASSWORD, "reTypePassword", PASSWORD);
		}
		return user(token);
	}

	/** A session token of the account, as its login gives it. */
	public static String token(Store.User u) throws Exception {
		return call(u.side, "login", "mobile", u.mobile, "password", PASSWORD).getJSONObject("userInfo").getString("token");
	}

	/** The account a session token belongs to. */
	public static Store.User user(String token) throws Exception {
		return Backend.start().store.sessions.get(token).user;
	}

	/** The account id of a session token. */
	public static String id(String token) throws Exception {
		return "" + user(token).id;
	}

	/** A doctor whose profile names these specialities (", " between them) and consultation fee; gives the token. */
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
		JSONArray all = call("doctor", "getClinics", "token", token).getJSONArray("response");
		return all.getJSONObject(all.length() - 1).getJSONObject("OtherClinicAddress").getString("id");
	}

	/** Consulting hours at the clinic on Monday to Friday, in 15-minute slots; gives the clinic's id. */
	public static String hours(String token, String clinicId, String from, String to) throws Exception {
		call("doctor", "addTimeSlots_new", "token", token, "clinic", "{\"clinic\":[{\"clinicAddress\":\"\",\"clinicId\":\"" + clinicId
				+ "\",\"days\":{\"sun\":\"no\",\"mon\":\"yes\",\"tue\":\"yes\",\"wed\":\"yes\",\"thu\":\"yes\",\"fri\":\"yes\",\"sat\":\"no\"},"
				+ "\"from\":\"" + from + "\",\"to\":\"" + to + "\",\"each\":\"15\"}]}");
		return clinicId;
	}

	/** The slot of the doctor's clinic on the day, by its time ("10:00 - 10:15"), as the patient's booking screens get it. */
	public static JSONObject slot(String patient, String doctor, String clinic, Calendar day, String time) throws Exception {
		JSONArray all = call("patient", "getAvailableTimeSlotss", "token", patient, "doctorId", id(doctor), "day", "", "date",
				date(day), "clinicId", clinic, "fees", "400").getJSONArray("Timings");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("duration").equals(time)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no slot " + time);
	}

	/** The patient's routine booking of that slot; gives the reply. */
	public static JSONObject book(String patient, String doctor, String clinic, Calendar day, String time) throws Exception {
		return post("patient", "bookAppointment", "token", patient, "doctorId", id(doctor), "appointmentType", "Routine",
				"appointmentTime", time, "appointmentTimeSlotId", slot(patient, doctor, clinic, day, time).getString("id"),
				"appointmentDate", date(day));
	}

	/** The next Monday to Friday after today (the days hours opens). */
	public static Calendar nextWeekday() {
		Calendar c = Calendar.getInstance();
		do {
			c.add(Calendar.DATE, 1);
		} while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		return c;
	}

	/** "yyyy-M-d", as the booking screens send dates. */
	public static String date(Calendar c) {
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
	}

	/** The doctor's patient-list id of the patient (AddPatient with the patient's mobile; the row there already, if any). */
	public static String listed(String doctorToken, Store.User patient) throws Exception {
		return post("doctor", "addPatient", "token", doctorToken, "firstName", patient.firstName, "lastName", patient.lastName,
				"mobile", patient.mobile).getJSONObject("userInfo").getString("id");
	}

	/** A new patient group of the doctor with these patients; gives its id. */
	public static String group(String doctorToken, String name, Store.User... members) throws Exception {
		String ids = "";
		for (Store.User m : members) {
			ids += (ids.length() > 0 ? "," : "") + listed(doctorToken, m);
		}
		call("doctor", "createGroup", "token", doctorToken, "ownerType", "doctor", "groupType", "patient", "userIds", ids,
				"name", name);
		JSONArray all = call("doctor", "myGroups", "token", doctorToken, "ownerType", "doctor", "groupType", "patient")
				.getJSONArray("response");
		return all.getJSONObject(all.length() - 1).getJSONObject("ChatGroup").getString("id");
	}

	/** The doctor's message to the whole group, as GroupMessage sends it. */
	public static void say(String doctorToken, String groupId, String text) throws Exception {
		call("doctor", "sendMessages", "token", doctorToken, "groupId", groupId, "fromType", "doctor", "messageType", "group",
				"toType", "group", "toId", "0", "conversationId", "0", "message", text);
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

	/** The app started from its launcher, with the GCM registration it asks for run: the side choice. */
	public static Activity launch() throws Exception {
		Backend.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obvivio");
		Activity first = Screens.next(Screens.start(TakeATour1.class, launch));
		Push.runStarted();
		return first;
	}

	/** Stores the session token as the app keeps it after a login on that side ("patient" or "doctor"; "" for none). */
	public static void signIn(String side, String token) {
		SharedPreferenceWriter.getInstance(RuntimeEnvironment.getApplication()).writeStringValue(
				side.equals("doctor") ? "Token" : "Token_PATIENT", token);
	}

	private static Activity chosen(String side, String token) throws Exception {
		signIn(side, token);
		Activity first = launch();
		Screens.click(first, side.equals("doctor") ? "iv" : "ivvv");
		return first;
	}

	/** The app started with this session stored and its side chosen: the side's home screen. */
	public static Activity home(String side, String token) throws Exception {
		return Screens.next(chosen(side, token));
	}

	/** The app started with no session of the account's side, logged in through its login form: the home screen. */
	public static Activity login(Store.User u) throws Exception {
		Activity first = chosen(u.side, "");
		Screens.type(first, "et_mobile", u.mobile);
		Screens.type(first, "et_password", PASSWORD);
		Screens.click(first, "tv_login");
		return Screens.next(first);
	}
}

/* Back-end stand-in: the calls both home screens make at start (notification counts and lists, the patient's map lists and emergency state, the doctor's calendar and subscription gate). */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home implements Handler {

	/** Notification kinds and the count keys allNotificationCounts gives them. */
	static final String[][] COUNTS = { { "chat", "Chat" }, { "emergency", "Emergency" }, { "mmd", "Mmd" },
			{ "appointment", "Appointment" }, { "grouprequest", "GroupRequest" }, { "refer", "Refer" },
			{ "homevisit", "HomeVisit" }, { "qa", "Qa" } };

	public static void register(Methods m) {
		Home h = new Home();
		m.add("both", h, "allNotificationCounts", "viewUnreadNotifications", "updateLocation");
		m.add("patient", h, "get_emergency_subscription", "doctorListing", "getFacilities", "paramedic_list",
				"last_appoitment");
		m.add("doctor", h, "myAppointments_calander");
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store.User u = r.user();
		JSONObject set = r.store.settings;
		switch (r.method) {
		case "allNotificationCounts": {
			JSONObject n = new JSONObject();
			for (String[] c : COUNTS)
				n.put(c[0].equals("qa") && u.side.equals("doctor") ? "QA" : c[1], "" + unread(r.store, u, c[0]));
			JSONObject item = new JSONObject().put("Notification", n);
			if (u.side.equals("patient"))
				item.put("Patient", emergency(r, u));
			item.put("version_name", set.getString("version_name")).put("version_message", set.getString("version_message"));
			return r.ok("").put("response", new JSONArray().put(item));
		}
		case "viewUnreadNotifications": {
			List<Store.Note> mine = new ArrayList<Store.Note>();
			for (Store.Note n : r.store.notes)
				if (n.to == u && n.kind.equalsIgnoreCase(r.p("type")))
					mine.add(0, n);
			int start = 0, size = mine.size();
			if (r.params.containsKey("limit")) {
				start = Math.min(number(r.p("limit"), 0), size);
				size = number(r.p("offset"), 10);
			}
			JSONArray out = new JSONArray();
			for (Store.Note n : mine.subList(start, Math.min(start + size, mine.size()))) {
				JSONObject i = new JSONObject().put("id", "" + n.id).put("message", n.message).put("type", n.type)
						.put("from_user_id", n.fromId).put("to_user_id", "" + u.id).put("from_user_type", n.fromType)
						.put("fromName", n.fromName).put("created", n.created).put("modified", n.created)
						.put("read", n.read ? "yes" : "no").put("group_id", "").put("groupName", "")
						.put("conversation_id", "").put("img_name", "").put("img_name_1", "");
				for (String k : n.extra.keySet())
					i.put(k, n.extra.get(k));
				out.put(new JSONObject().put(u.side.equals("doctor") ? "Notification" : "notifications", i));
				n.read = true;
			}
			return r.ok("").put("response", out).put("totalRecords", "" + mine.size()).put("imgPath", "");
		}
		case "updateLocation":
			u.lat = number(r.p("latitude"));
			u.lng = number(r.p("longitude"));
			return r.ok("Location updated");
		case "get_emergency_subscription":
			return r.ok("").put("response", emergency(r, u));
		case "doctorListing": {
			double lat = number(r.p("latitude")), lng = number(r.p("longitude"));
			JSONArray out = new JSONArray();
			for (JSONObject d : near(doctors(r.store), lat, lng, "Latitude", "Longitude", 50))
				out.put(d.put("doctorDistance", d.remove("distance")));
			return r.ok("").put("doctorArray", out);
		}
		case "getFacilities": {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Object o : r.store.list("facilities"))
				if (((JSONObject) o).getString("facility_id").equals(r.p("facilityId")))
					all.add((JSONObject) o);
			all = near(all, number(r.p("CurrentLatitude")), number(r.p("CurrentLongitude")), "latitude", "longitude", 0);
			JSONArray out = new JSONArray();
			for (JSONObject f : page(all, number(r.p("limit"), 0), number(r.p("offset"), 50)))
				out.put(new JSONObject().put("Facility", f));
			return r.ok("").put("response", out).put("totalRecords", "" + all.size()).put("facility_id", r.p("facilityId"));
		}
		case "paramedic_list": {
			List<JSONObject> all = near(r.store.<JSONObject> list("paramedics"), number(r.p("CurrentLatitude")),
					number(r.p("CurrentLongitude")), "latitude", "longitude", 0);
			JSONArray out = new JSONArray();
			for (JSONObject p : page(all, number(r.p("offset"), 0), number(r.p("limit"), 50)))
				out.put(p);
			return r.ok("").put("ParamedicArray", out).put("totalRecords", "" + all.size());
		}
		case "last_appoitment":
			// no appointments are kept yet, so there is none to rate
			return r.ok("").put("response", new JSONObject());
		default: // myAppointments_calander
			return calendar(r, u, new JSONArray());
		}
	}

	/** myAppointments_calander's reply: the subscription gate, prices, badge counts and the given appointments. */
	public static JSONObject calendar(Request r, Store.User u, JSONArray appointments) throws Exception {
		JSONObject set = r.store.settings;
		int total = 0;
		for (String[] c : COUNTS)
			total += c[0].equals("qa") ? 0 : unread(r.store, u, c[0]);
		long days = 0;
		if (u.subscribed())
			days = (new java.text.SimpleDateFormat("yyyy-MM-dd").parse(u.subEnd).getTime()
					- new java.text.SimpleDateFormat("yyyy-MM-dd").parse(Store.today()).getTime()) / 86400000L;
		JSONObject o = r.ok("").put("response", appointments);
		for (String k : new String[] { "version_name", "version_message", "listing_price", "listing_text", "months_3",
				"months_6", "months_12" })
			o.put(k, set.getString(k));
		return o.put("sub_status", u.subscribed() ? "yes" : "no").put("show_cashless", u.subscribed() ? "yes" : "no")
				.put("trial_used", u.trialUsed ? "1" : "0").put("daysLeft", "" + days).put("totalCount", "" + total)
				.put("qaCount", "" + unread(r.store, u, "qa")).put("appoint", "" + unread(r.store, u, "appointment"));
	}

	static int unread(Store s, Store.User u, String kind) {
		int n = 0;
		for (Store.Note x : s.notes)
			if (x.to == u && !x.read && x.kind.equals(kind))
				n++;
		return n;
	}

	private static JSONObject emergency(Request r, Store.User u) throws Exception {
		return new JSONObject().put("emergency_fees", r.store.settings.getString("emergency_fees"))
				.put("emergency_subscription", u.emergencySubscribed() ? "1" : "0")
				.put("emergency_sub_date", u.emergencySubEnd).put("trial_emergency_used", u.emergencyTrialUsed ? "1" : "0");
	}

	/** The verified doctors as doctorListing rows (Latitude/Longitude as numbers for near()). */
	private static List<JSONObject> doctors(Store s) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Store.User d : s.users)
			if (d.side.equals("doctor") && d.verified && (d.lat != 0 || d.lng != 0))
				out.add(new JSONObject().put("Id", "" + d.id).put("Name", d.name()).put("Address", "")
						.put("mobileNumber", d.mobile).put("Country", d.country).put("State", "").put("City", "")
						.put("pinCode", d.pincode).put("Latitude", "" + d.lat).put("Longitude", "" + d.lng)
						.put("attendEmergency", d.attendEmergency).put("imageUrl", d.image).put("Speciality", "")
						.put("loggedIn", s.loggedIn(d) ? "yes" : "no").put("allClinics", new JSONArray()));
		return out;
	}

	/** Copies of the rows with a "distance" (km) from lat/lng, nearest first, within km when km > 0. */
	static List<JSONObject> near(List<JSONObject> rows, double lat, double lng, String latKey, String lngKey, double km)
			throws Exception {
		final List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			double d = distance(lat, lng, number(o.getString(latKey)), number(o.getString(lngKey)));
			if (km <= 0 || d <= km)
				out.add(new JSONObject(o.toString()).put("distance", String.format(java.util.Locale.US, "%.2f", d)));
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(number(a.optString("distance")), number(b.optString("distance")));
			}
		});
		return out;
	}

	static List<JSONObject> page(List<JSONObject> all, int start, int size) {
		start = Math.max(0, Math.min(start, all.size()));
		return all.subList(start, Math.max(start, Math.min(all.size(), start + size)));
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}
}

/* Back-end stand-in: what the home screens of both sides share (the notification kinds their badges count, the doctor's calendar reply) and the small helpers the method groups use (numbers, distances, nearest first, paging). */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home {

	/** Notification kinds and the count keys allNotificationCounts gives them. */
	static final String[][] COUNTS = { { "chat", "Chat" }, { "emergency", "Emergency" }, { "mmd", "Mmd" },
			{ "appointment", "Appointment" }, { "grouprequest", "GroupRequest" }, { "refer", "Refer" },
			{ "homevisit", "HomeVisit" }, { "qa", "Qa" } };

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
		return o.put("sub_status", u.subscribed() ? "yes" : "no").put("show_cashless", AppointmentsPay.cashless(u) ? "yes" : "no")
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

	/** Copies of the rows with a "distance" (km) from lat/lng, nearest first, within km when km > 0. */
	static List<JSONObject> near(List<JSONObject> rows, double lat, double lng, String latKey, String lngKey, double km)
			throws Exception {
		final List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : rows) {
			double d = distance(lat, lng, number(o.getString(latKey)), number(o.getString(lngKey)));
			if (km <= 0 || d <= km)
				out.add(new JSONObject(o.toString()).put("distance", km(d)));
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(number(a.optString("distance")), number(b.optString("distance")));
			}
		});
		return out;
	}

	/** The rows from start, at most size of them. */
	static <T> List<T> page(List<T> all, int start, int size) {
		start = Math.max(0, Math.min(start, all.size()));
		return all.subList(start, Math.max(start, Math.min(all.size(), start + size)));
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A distance as the lists give it: km with two decimals. */
	static String km(double km) {
		return String.format(java.util.Locale.US, "%.2f", km);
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

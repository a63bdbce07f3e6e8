/* Back-end stand-in: finding doctors (map listing, searches, details), likes, favourites and recommendations; part of the Doctors methods. */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Lists kept here:
 * "favourites": {patientId, doctorId}
 * "likes":      {patientId, doctorId, status "Like"|"Dislike"}   (at most one a patient and doctor)
 * "rated":      {appointmentId, patientId, doctorId, status}      (the answer to the rating prompt after a visit)
 * A doctor is found once he is verified and has a clinic. Distances are in km from the patient's point to the
 * nearest clinic that has a point; a doctor with none comes last.
 */
public class DoctorsSearch implements Handler {

	/** The map listing's radius, km. */
	static final double NEAR = 50;

	static void register(Methods m) {
		DoctorsSearch h = new DoctorsSearch();
		m.add("both", h, "viewDoctorDetails", "searchWithLocationSpeciality", "getClinics1");
		m.add("patient", h, "doctorListing", "search_new", "get_search_results", "search_new_detail",
				"searchWithLocationSpecialityHomeVisit", "default_city_data", "likeDislikeDoctor", "addFavourites",
				"myfavouriteDoctors", "deleteFavDoc", "send_recommendation");
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store s = r.store;
		Store.User u = r.user();
		switch (r.method) {
		case "doctorListing":
			return r.ok("").put("doctorArray", listing(s, Home.number(r.p("latitude")), Home.number(r.p("longitude"))));
		case "search_new":
			return searchNew(r);
		case "get_search_results":
			return places(r);
		case "search_new_detail":
		case "searchWithLocationSpeciality": {
			boolean detail = r.method.equals("search_new_detail");
			double lat = Home.number(r.p("currentLatitude")), lng = Home.number(r.p("currentLongitude"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Store.User d : doctors(s)) {
				if (d == u)
					continue;
				boolean match = detail ? matches(s, d, r.p("search_type"), r.p("search").trim())
						&& at(s, d, r.p("city")) && at(s, d, r.p("locality"))
						: at(s, d, r.p("searchLocationKeyword").trim())
								&& (specialist(d, r.p("searchSpecialityKeyword")) || contains(d.name(), r.p("searchSpecialityKeyword")))
								&& contains(d.name(), r.p("searchDoctorNameKeyword"));
				if (match)
					found.add(row(s, d, lat, lng));
			}
			return paged(r, sort(found), "doctorArray");
		}
		case "searchWithLocationSpecialityHomeVisit":
		case "default_city_data": {
			JSONObject p = Doctors.place("", r.p("city"));
			double lat = p == null ? u.lat : p.getDouble("lat"), lng = p == null ? u.lng : p.getDouble("lng");
			boolean search = r.method.equals("searchWithLocationSpecialityHomeVisit");
			String where = search && r.p("searchLocationKeyword").trim().length() > 0 ? r.p("searchLocationKeyword").trim() : r.p("city");
			String what = search ? r.p("searchSpecialityKeyword").trim() : "";
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Store.User d : doctors(s))
				if (Doctors.get(d, "home_visit_opt", "0").equals("1") && at(s, d, where)
						&& (specialist(d, what) || contains(d.name(), what)))
					found.add(row(s, d, lat, lng));
			return paged(r, sort(found), "doctorArray").put("userLat", "" + lat).put("userLong", "" + lng);
		}
		case "getClinics1": {
			List<String> cities = new ArrayList<String>();
			for (Store.User d : doctors(s))
				for (JSONObject c : Doctors.clinics(s, d.id))
					if (!cities.contains(c.getString("city")))
						cities.add(c.getString("city"));
			Collections.sort(cities);
			JSONArray out = new JSONArray();
			for (String c : cities)
				out.put(new JSONObject().put("name", c));
			return r.ok("").put("response", new JSONObject().put("cityArray", out));
		}
		case "viewDoctorDetails":
			return r.ok("").put("doctorArray", details(s, Doctors.doctor(s, r.p("doctorId")), u));
		case "likeDislikeDoctor":
			return like(r, u, Doctors.doctor(s, r.p("doctorId")));
		case "addFavourites": {
			Store.User d = Doctors.doctor(s, r.p("doctorId"));
			if (favourite(s, u, d) == null)
				s.list("favourites").add(new JSONObject().put("patientId", u.id).put("doctorId", d.id));
			return r.ok("Dr. " + d.name() + " has been added to your favourites");
		}
		case "myfavouriteDoctors": {
			JSONArray out = new JSONArray();
			for (JSONObject f : s.<JSONObject> list("favourites"))
				if (f.getInt("patientId") == u.id)
					out.put(row(s, s.user(f.getInt("doctorId")), u.lat, u.lng));
			return r.ok("").put("response", out);
		}
		case "deleteFavDoc": {
			JSONObject f = favourite(s, u, Doctors.doctor(s, r.p("docId")));
			if (f == null)
				return r.no("This doctor is not in your favourites");
			s.list("favourites").remove(f);
			return r.ok("The doctor has been removed from your favourites");
		}
		default: { // send_recommendation
			Store.User d = Doctors.doctor(s, r.p("doctor_id"));
			if (Store.digits(r.p("number")).length() < 6)
				return r.no("Please choose a contact with a mobile number");
			s.sms(r.p("number"), "Hi " + r.p("name").trim() + ", " + u.name() + " recommends Dr. " + d.name()
					+ (Doctors.speciality(d).length() > 0 ? " (" + Doctors.speciality(d) + ")" : "") + " on ObviVio.");
			recommend(s, d, u, u.name() + " has recommended you to " + r.p("name").trim());
			return r.ok("Your recommendation has been sent to " + r.p("name").trim());
		}
		}
	}

	/** doctorListing: the doctors with a clinic (or, attending emergencies and logged in, themselves) near the point. */
	private static JSONArray listing(Store s, double lat, double lng) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Store.User d : doctors(s)) {
			List<JSONObject> clinics = new ArrayList<JSONObject>();
			for (JSONObject c : Doctors.clinics(s, d.id))
				if (c.getString("lat").length() > 0)
					clinics.add(new JSONObject().put("address", c.getString("address")).put("latitude", c.getString("lat"))
							.put("longitude", c.getString("lng")));
			clinics = Home.near(clinics, lat, lng, "latitude", "longitude", NEAR);
			boolean live = (d.lat != 0 || d.lng != 0) && s.loggedIn(d) && d.attendEmergency.equals("yes")
					&& Home.distance(lat, lng, d.lat, d.lng) <= NEAR;
			if (clinics.isEmpty() && !live)
				continue;
			double km = live ? Home.distance(lat, lng, d.lat, d.lng) : Home.number(clinics.get(0).getString("distance"));
			if (!clinics.isEmpty())
				km = Math.min(km, Home.number(clinics.get(0).getString("distance")));
			JSONObject c = Doctors.clinics(s, d.id).get(0);
			for (JSONObject x : Doctors.clinics(s, d.id))
				if (!clinics.isEmpty() && x.getString("address").equals(clinics.get(0).getString("address")))
					c = x;
			found.add(new JSONObject().put("Id", "" + d.id).put("Name", "Dr. " + d.name()).put("Address", c.getString("address"))
					.put("mobileNumber", d.mobile).put("Country", c.getString("country")).put("State", c.getString("state"))
					.put("City", c.getString("city")).put("pinCode", c.getString("pincode"))
					.put("Latitude", live ? "" + d.lat : clinics.get(0).getString("latitude"))
					.put("Longitude", live ? "" + d.lng : clinics.get(0).getString("longitude"))
					.put("attendEmergency", d.attendEmergency).put("imageUrl", d.image).put("Speciality", Doctors.speciality(d))
					.put("loggedIn", live ? "yes" : "no").put("distance", Home.km(km)).put("doctorDistance", Home.km(km))
					.put("allClinics", new JSONArray(clinics)));
		}
		JSONArray out = new JSONArray();
		for (JSONObject d : sort(found))
			out.put(d);
		return out;
	}

	/** ChangeSearch: the specialities with a word starting with the text, the doctors named like it, and the text as a service when a doctor offers it. */
	private static JSONObject searchNew(Request r) throws Exception {
		String q = r.p("search").trim();
		JSONArray specialities = new JSONArray(), doctors = new JSONArray();
		JSONArray all = Doctors.data().getJSONArray("specialities");
		for (int i = 0; q.length() > 0 && i < all.length(); i++)
			if ((" " + all.getString(i).toLowerCase()).contains(" " + q.toLowerCase()))
				specialities.put(new JSONObject().put("Speciality",
						new JSONObject().put("id", "" + (i + 1)).put("name", all.getString(i))));
		boolean service = false;
		for (Store.User d : doctors(r.store)) {
			if (q.length() == 0 || !at(r.store, d, r.p("city")) || !at(r.store, d, r.p("locality")))
				continue;
			if (contains(d.name(), q))
				doctors.put(new JSONObject().put("Doctor", new JSONObject().put("id", "" + d.id)
						.put("first_name", d.firstName).put("last_name", d.lastName)));
			service |= contains(Doctors.get(d, "service_offered", ""), q);
		}
		JSONObject out = new JSONObject().put("Speciality", specialities).put("Doctor", doctors);
		if (service || doctors.length() > 0)
			out.put("keyword", q);
		return r.ok(specialities.length() + doctors.length() == 0 && !service ? "No doctor found" : "").put("response", out);
	}

	/** ChangeLocation: the localities and cities of places.json named like the text. */
	private static JSONObject places(Request r) throws Exception {
		String q = r.p("search").trim();
		JSONArray localities = new JSONArray(), cities = new JSONArray();
		JSONArray countries = r.store.places.getJSONArray("countries");
		for (int i = 0; q.length() > 0 && i < countries.length(); i++) {
			JSONArray states = countries.getJSONObject(i).getJSONArray("states");
			for (int j = 0; j < states.length(); j++) {
				JSONArray cs = states.getJSONObject(j).getJSONArray("cities");
				for (int k = 0; k < cs.length(); k++) {
					String city = cs.getJSONObject(k).getString("name");
					if (contains(city, q))
						cities.put(new JSONObject().put("name", city));
					JSONArray ls = cs.getJSONObject(k).getJSONArray("localities");
					for (int l = 0; l < ls.length(); l++)
						if (contains(ls.getString(l), q))
							localities.put(new JSONObject().put("name", ls.getString(l) + "||" + city));
				}
			}
		}
		return r.ok("").put("response", new JSONObject().put("Locality", localities).put("City", cities));
	}

	/** search_new_detail's test for one doctor: by speciality, medical condition, service offered or name. */
	private static boolean matches(Store s, Store.User d, String type, String q) throws Exception {
		if (type.equals("specility"))
			return specialist(d, q);
		if (type.equals("services"))
			return q.length() > 0 && contains(Doctors.get(d, "service_offered", ""), q);
		if (type.equals("name"))
			return q.length() > 0 && contains(d.name(), q);
		JSONArray treat = Doctors.data().getJSONObject("conditions").optJSONArray(q);
		for (int i = 0; treat != null && i < treat.length(); i++)
			if (specialist(d, treat.getString(i)))
				return true;
		return q.length() > 0 && contains(Doctors.get(d, "service_offered", ""), q);
	}

	/**
	 * Whether one of the doctor's specialities answers the keyword: one or more names split by commas, matched
	 * ignoring case at the start of a word ("Ent" finds "ENT Specialist"). An empty keyword finds everyone.
	 */
	static boolean specialist(Store.User d, String keyword) {
		boolean any = false;
		for (String k : keyword.split(",")) {
			if (k.trim().length() == 0)
				continue;
			any = true;
			for (String x : Doctors.specialities(d))
				if ((" " + x.toLowerCase()).contains(" " + k.trim().toLowerCase()))
					return true;
		}
		return !any;
	}

	/** Whether one of the doctor's clinics is in the place (city, locality, state or address); "" is anywhere. */
	private static boolean at(Store s, Store.User d, String place) throws Exception {
		if (place.trim().length() == 0)
			return true;
		for (JSONObject c : Doctors.clinics(s, d.id))
			if (contains(c.getString("address"), place.trim()) || c.getString("city").equalsIgnoreCase(place.trim()))
				return true;
		return false;
	}

	private static boolean contains(String text, String part) {
		return text.toLowerCase().contains(part.trim().toLowerCase());
	}

	/** The doctors a patient can find: verified, with a clinic. */
	static List<Store.User> doctors(Store s) throws Exception {
		List<Store.User> out = new ArrayList<Store.User>();
		for (Store.User d : s.users)
			if (d.side.equals("doctor") && d.verified && !Doctors.clinics(s, d.id).isEmpty())
				out.add(d);
		return out;
	}

	/** A doctor as the search lists show him, with his clinic nearest to the point. */
	static JSONObject row(Store s, Store.User d, double lat, double lng) throws Exception {
		List<JSONObject> clinics = Doctors.clinics(s, d.id);
		JSONObject c = clinics.get(0);
		double best = -1;
		for (JSONObject x : clinics)
			if (x.getString("lat").length() > 0 && (lat != 0 || lng != 0)) {
				double km = Home.distance(lat, lng, Home.number(x.getString("lat")), Home.number(x.getString("lng")));
				if (best < 0 || km < best) {
					best = km;
					c = x;
				}
			}
		String[] days = new String[7];
		for (int i = 0; i < 7; i++)
			days[i] = "";
		for (JSONObject x : clinics)
			for (JSONObject slot : Doctors.slots(s, x.getString("id")))
				for (int i = 0; i < 7; i++)
					if (slot.getString("day").equals(Doctors.DAYS[i]) && days[i].length() == 0)
						days[i] = slot.getString("from") + " - " + slot.getString("to");
		JSONObject o = new JSONObject().put("Id", "" + d.id).put("Name", "Dr. " + d.name()).put("Address", c.getString("address"))
				.put("ClinicLatitude", c.getString("lat")).put("ClinicLongitude", c.getString("lng"))
				.put("Latitude", c.getString("lat")).put("Longitude", c.getString("lng")).put("Speciality", Doctors.speciality(d))
				.put("imageUrl", d.image).put("ConsulationFee", Doctors.fee(d)).put("doctorRating", "" + Doctors.rating(s, d))
				.put("certificateStatus", Doctors.certified(d)).put("optHomeVisit", homeVisit(d))
				.put("home_visit_opt", homeVisit(d)).put("homeVisitCharges", Doctors.get(d, "home_visit_charges", "0"))
				.put("mobileNumber", d.mobile).put("Phone", d.mobile).put("Country", c.getString("country"))
				.put("State", c.getString("state")).put("City", c.getString("city")).put("pinCode", c.getString("pincode"))
				.put("attendEmergency", d.attendEmergency).put("education", qualification(d))
				.put("distance", best < 0 ? "" : Home.km(best));
		for (int i = 0; i < 7; i++)
			o.put("Day" + (i + 1), days[i]);
		return o;
	}

	/** viewDoctorDetails' doctorArray object, as the patient (or a colleague) sees the doctor. */
	private static JSONObject details(Store s, Store.User d, Store.User viewer) throws Exception {
		List<JSONObject> clinics = Doctors.clinics(s, d.id);
		JSONObject c = clinics.isEmpty() ? null : clinics.get(0);
		for (JSONObject x : clinics)
			if (x.getString("isDefault").equals("yes"))
				c = x;
		JSONObject like = like(s, viewer, d);
		JSONObject o = new JSONObject().put("Id", "" + d.id).put("doctorUniqId", d.uniqueId).put("Name", "Dr. " + d.name())
				.put("mobileNumber", d.mobile).put("Speciality", Doctors.speciality(d)).put("imageUrl", d.image)
				.put("homeVisitCharges", homeVisit(d).equals("yes") ? Doctors.get(d, "home_visit_charges", "0") : "0")
				.put("home_visit_charges", homeVisit(d).equals("yes") ? Doctors.get(d, "home_visit_charges", "0") : "0")
				.put("qafees", Doctors.get(d, "qafees", "0")).put("ConsulationFee", Doctors.fee(d))
				.put("service_offered", Doctors.get(d, "service_offered", "")).put("doctorRating", "" + Doctors.rating(s, d))
				.put("certificateStatus", Doctors.certified(d)).put("likeCount", "" + count(s, d, "Like"))
				.put("dislikeCount", "" + count(s, d, "Dislike"))
				.put("qualification", qualification(d)).put("favouriteStatus", favourite(s, viewer, d) != null ? "Yes" : "No")
				.put("patientLikeStatus", like != null && like.getString("status").equals("Like") ? "Yes" : "No")
				.put("patientDisLikeStatus", like != null && like.getString("status").equals("Dislike") ? "Yes" : "No");
		if (Doctors.get(d, "workExp", "").length() > 0)
			o.put("workExperiance", Doctors.get(d, "workExp", "").replaceAll("(?i)\\s*years?$", ""));
		if (c != null)
			o.put("Address", c.getString("address")).put("Country", c.getString("country")).put("State", c.getString("state"))
					.put("City", c.getString("city")).put("pinCode", c.getString("pincode")).put("Latitude", c.getString("lat"))
					.put("Longitude", c.getString("lng"));
		JSONArray times = new JSONArray();
		for (JSONObject x : clinics)
			times.put(new JSONObject().put("clinicAddress", x.getString("address")).put("time_slot", Doctors.timeSlots(s, x))
					.put("clinic_image", Doctors.clinicInfo(x).getJSONArray("clinic_image")));
		return o.put("time_slot_arr", times);
	}

	/** likeDislikeDoctor: "Like" or "Dislike" sets the patient's choice and the same choice again takes it back; "skip" and "didntvisit" only answer the rating prompt. */
	private static JSONObject like(Request r, Store.User u, Store.User d) throws Exception {
		Store s = r.store;
		String status = r.p("likeStatus");
		if (!status.matches("Like|Dislike|skip|didntvisit"))
			return r.no("Please choose like or dislike");
		if (r.p("appointment_id").length() > 0)
			s.list("rated").add(new JSONObject().put("appointmentId", r.p("appointment_id")).put("patientId", u.id)
					.put("doctorId", d.id).put("status", status));
		JSONObject mine = like(s, u, d);
		boolean liked = SocialNotes.likes(s, u, d);
		if (status.equals("Like") || status.equals("Dislike")) {
			if (mine == null)
				s.list("likes").add(new JSONObject().put("patientId", u.id).put("doctorId", d.id).put("status", status));
			else if (!mine.getString("status").equals(status))
				mine.put("status", status);
			else if (r.p("appointment_id").length() == 0)
				s.list("likes").remove(mine);
			if (status.equals("Like") && !liked)
				recommend(s, d, u, u.name() + " likes you");
		}
		mine = like(s, u, d);
		JSONObject details = new JSONObject().put("likeCount", "" + count(s, d, "Like")).put("dislikeCount", "" + count(s, d, "Dislike"))
				.put("likeStatus", mine != null && mine.getString("status").equals("Like") ? "Yes" : "No")
				.put("disLikeStatus", mine != null && mine.getString("status").equals("Dislike") ? "Yes" : "No");
		return r.ok("Thank you for your feedback").put("currentStatus", new JSONObject().put("likeDislikeDetails", details));
	}

	/** The "Recommend" row of the doctor's updates feed, from the patient's row of his list (which ViewPatientProfile opens). */
	private static void recommend(Store s, Store.User d, Store.User p, String message) throws Exception {
		s.notify(d, "mmd", "Recommend", message).from(p).fromId = "" + Records.patientRow(s, d, p).getInt("id");
	}

	/** The patient's "likes" row about the doctor, or null. */
	static JSONObject like(Store s, Store.User u, Store.User d) throws Exception {
		for (JSONObject x : s.<JSONObject> list("likes"))
			if (x.getInt("patientId") == u.id && x.getInt("doctorId") == d.id)
				return x;
		return null;
	}

	static JSONObject favourite(Store s, Store.User u, Store.User d) throws Exception {
		for (JSONObject x : s.<JSONObject> list("favourites"))
			if (x.getInt("patientId") == u.id && x.getInt("doctorId") == d.id)
				return x;
		return null;
	}

	/** How many patients like (or dislike) the doctor. */
	static int count(Store s, Store.User d, String status) throws Exception {
		int n = 0;
		for (JSONObject x : s.<JSONObject> list("likes"))
			if (x.getInt("doctorId") == d.id && x.getString("status").equals(status))
				n++;
		return n;
	}

	/** Whether the patient already answered the rating prompt of this appointment (likeDislikeDoctor with appointment_id). */
	public static boolean rated(Store s, String appointmentId) throws Exception {
		for (JSONObject x : s.<JSONObject> list("rated"))
			if (x.getString("appointmentId").equals(appointmentId))
				return true;
		return false;
	}

	private static String homeVisit(Store.User d) {
		return Doctors.get(d, "home_visit_opt", "0").equals("1") ? "yes" : "no";
	}

	private static String qualification(Store.User d) {
		List<String> q = new ArrayList<String>();
		for (String k : new String[] { "graduation", "postGraduation", "superspeciality" }) {
			String v = Doctors.get(d, k, "");
			if (v.length() > 0 && !v.equalsIgnoreCase("None"))
				q.add(v);
		}
		return Doctors.join(q);
	}

	/** Nearest first, those with no distance last, then by name. */
	private static List<JSONObject> sort(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				String x = a.optString("distance"), y = b.optString("distance");
				if (x.length() == 0 || y.length() == 0)
					return x.length() != y.length() ? (x.length() == 0 ? 1 : -1) : a.optString("Name").compareTo(b.optString("Name"));
				int c = Double.compare(Home.number(x), Home.number(y));
				return c != 0 ? c : a.optString("Name").compareTo(b.optString("Name"));
			}
		});
		return rows;
	}

	/** The page the screen asked for (limit = first row, offset = page size) and totalRecords. */
	private static JSONObject paged(Request r, List<JSONObject> all, String key) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : Home.page(all, Home.number(r.p("limit"), 0), Home.number(r.p("offset"), 50)))
			out.put(o);
		return r.ok(all.isEmpty() ? "No doctor found" : "").put(key, out).put("totalRecords", "" + all.size());
	}
}

/* Back-end stand-in: the doctor's profile, clinics, consulting hours and brochure, and the speciality list (the patient's search is in DoctorsSearch). */
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Lists kept here:
 * "clinics":   {id, doctorId, name, address, street, locality, city, cityId, state, stateId, country, countryId, pincode,
 *               lat, lng ("" when unknown), fees, isDefault "yes"|"no", images [URL]}
 * "slots":     {id, group, clinicId, doctorId, day "Monday".."Sunday", from "HH:mm", to "HH:mm", interval (minutes), active}
 *              one row a weekday; the rows made by one entry of AddTimeNew share "group", the id the screens see.
 * "brochures": {id, doctorId, imageUrl}
 * User.data of a doctor: speciality ("A, B", at most three), superspeciality, graduation, postGraduation, workExp,
 *   consultationFee, qafees, service_offered, awards, membership, bar_image; home_visit_opt ("1" = on) and
 *   home_visit_charges are written by Care's update_home_visit.
 * Data file stubs/server/data/specialities.json: the speciality list (as res/values/arrays.xml arr_speciality) and the
 * specialities that treat each medical condition of ChangeSearch's grid.
 */
public class Doctors implements Handler {

	static final String[] DAYS = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };
	static final String[] SHORT = { "mon", "tue", "wed", "thu", "fri", "sat", "sun" };

	public static void register(Methods m) {
		Doctors h = new Doctors();
		m.add("both", h, "getAllSpecialities", "view_brochure_image");
		m.add("doctor", h, "myProfile", "editProfile", "uploadPhoto", "generate_barcode", "improveRating",
				"add_brochure_images", "delete_brochure_image", "addClinic", "editClinic", "getClinics", "deleteClinic",
				"del_clinic_confirm", "check_city_state_country", "addTimeSlots_new", "editTimeSlots_new",
				"getTimeSlots_new", "editTimeSlots", "deleteTimeSlots", "deleteTimeSlots_confirm");
		DoctorsSearch.register(m);
	}

	/** stubs/server/data/specialities.json. */
	static JSONObject data() throws Exception {
		return Store.json("specialities.json");
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store s = r.store;
		Store.User u = r.user();
		switch (r.method) {
		case "getAllSpecialities": {
			JSONArray out = new JSONArray();
			JSONArray all = data().getJSONArray("specialities");
			for (int i = 0; i < all.length(); i++)
				out.put(new JSONObject().put("id", "" + (i + 1)).put("specialityName", all.getString(i)));
			return r.ok("").put("response", out);
		}
		case "myProfile":
			return r.ok("").put("userInfo", new JSONObject().put("Doctor", profile(s, u)));
		case "editProfile":
			return editProfile(r, u);
		case "uploadPhoto": {
			Request.Upload f = r.files.get("image");
			if (f == null)
				return r.no("Please choose a photo");
			u.image = s.save(r.base, f.filename, f.bytes);
			return r.ok("Your photo has been updated").put("userInfo", new JSONObject().put("ImageUrl", u.image));
		}
		case "generate_barcode":
			if (!u.data.containsKey("bar_image"))
				u.data.put("bar_image", s.save(r.base, "qr_" + u.uniqueId + ".png", DoctorsQr.png(u.uniqueId)));
			return r.ok("").put("response", new JSONObject().put("bar_image", u.data.get("bar_image")));
		case "improveRating":
			u.attendEmergency = r.p("attend").equalsIgnoreCase("yes") ? "yes" : "no";
			u.answerQuestions = r.p("answer").equalsIgnoreCase("yes") ? "yes" : "no";
			return r.ok("Your preferences have been saved");
		case "view_brochure_image": {
			Store.User d = r.params.containsKey("doctorId") ? doctor(s, r.p("doctorId")) : u;
			JSONArray out = new JSONArray();
			for (JSONObject b : s.<JSONObject> list("brochures"))
				if (b.getInt("doctorId") == d.id)
					out.put(new JSONObject().put("id", b.getString("id")).put("imageUrl", b.getString("imageUrl")));
			return r.ok("").put("response", out);
		}
		case "add_brochure_images": {
			Request.Upload f = r.files.get("image");
			if (f == null)
				return r.no("Please choose an image");
			JSONObject b = new JSONObject().put("id", "" + s.nextId("brochures")).put("doctorId", u.id)
					.put("imageUrl", s.save(r.base, f.filename, f.bytes));
			s.list("brochures").add(b);
			return r.ok("The image has been added to your brochure").put("userInfo",
					new JSONObject().put("id", b.getString("id")).put("imageUrl", b.getString("imageUrl")));
		}
		case "delete_brochure_image":
			for (JSONObject b : s.<JSONObject> list("brochures"))
				if (b.getString("id").equals(r.p("id")) && b.getInt("doctorId") == u.id) {
					s.list("brochures").remove(b);
					return r.ok("The image has been removed from your brochure");
				}
			return r.no("This image is not in your brochure");
		case "check_city_state_country": {
			JSONObject ids = placeIds(s, r.p("country"), r.p("state"), r.p("city"));
			if (ids == null)
				return r.no("We do not list " + r.p("city") + " yet. Please choose your clinic's country, state and city from the lists.");
			return r.ok("").put("response", ids);
		}
		case "addClinic":
		case "editClinic":
			return saveClinic(r, u);
		case "getClinics": {
			JSONArray out = new JSONArray();
			for (JSONObject c : clinics(s, u.id))
				out.put(new JSONObject().put("OtherClinicAddress", clinicInfo(c)));
			return r.ok("").put("response", out);
		}
		case "deleteClinic": {
			JSONObject c = clinic(s, u, r.p("clinicId"));
			int booked = 0;
			for (Object o : s.list("appointments"))
				if (o instanceof JSONObject && ((JSONObject) o).optString("clinicId").equals(c.getString("id"))
						&& ((JSONObject) o).optString("date").compareTo(Store.today()) >= 0
						&& ((JSONObject) o).optString("status").matches("pending|confirmed"))
					booked++;
			return r.ok((booked > 0 ? "This clinic has " + booked + " upcoming appointment(s). " : "")
					+ "Deleting this clinic also deletes its consulting hours. Do you want to delete it?");
		}
		case "del_clinic_confirm": {
			JSONObject c = clinic(s, u, r.p("clinicId"));
			s.list("clinics").remove(c);
			s.list("slots").removeAll(rows(s, "clinicId", c.getString("id")));
			return r.ok("The clinic has been deleted");
		}
		case "addTimeSlots_new":
			return addSlots(r, u);
		case "editTimeSlots_new": {
			List<JSONObject> old = group(s, u, r.p("timeSlotId"));
			JSONObject clinic = clinic(s, u, r.p("clinicId"));
			List<JSONObject> made = slotRows(s, u, clinic, new JSONObject(r.p("days")), r.p("from"), r.p("to"), r.p("each"),
					r.p("timeSlotId"), old);
			s.list("slots").removeAll(old);
			s.list("slots").addAll(made);
			return r.ok("The consulting hours have been updated");
		}
		case "getTimeSlots_new": {
			JSONArray out = new JSONArray();
			for (JSONObject c : clinics(s, u.id)) {
				JSONArray times = timeSlots(s, c);
				if (times.length() > 0)
					out.put(new JSONObject().put("OtherClinicAddress",
							new JSONObject().put("id", c.getString("id")).put("address", c.getString("address")))
							.put("Timeslot", times));
			}
			return r.ok("").put("Timings", out);
		}
		case "editTimeSlots": {
			String active = r.p("active").matches("(?i)0|no|false") ? "no" : "yes";
			for (JSONObject x : group(s, u, r.p("timeSlotId")))
				x.put("active", active);
			return r.ok("The consulting hours have been updated");
		}
		case "deleteTimeSlots":
			group(s, u, r.p("timeSlotId"));
			return r.ok("Do you want to delete these consulting hours?");
		default: // deleteTimeSlots_confirm
			s.list("slots").removeAll(group(s, u, r.p("timeSlotId")));
			return r.ok("The consulting hours have been deleted");
		}
	}

	/** myProfile's Doctor block: the price keys DoctorProfileScreen needs first, then the fields that are set. */
	private static JSONObject profile(Store s, Store.User u) throws Exception {
		JSONObject set = s.settings;
		JSONObject d = new JSONObject().put("show_cashless", u.subscribed() ? "yes" : "no")
				.put("sub_status", u.subscribed() ? "1" : "0");
		for (String k : new String[] { "months_3", "months_6", "months_12", "listing_price" })
			d.put(k, set.getString(k));
		d.put("first_name", u.firstName).put("last_name", u.lastName).put("email", u.email).put("phone_number", u.mobile)
				.put("ImageUrl", u.image).put("mci_registration_number", u.mci).put("rating", "" + rating(s, u))
				.put("certificateStatus", certified(u)).put("consulation_fee", fee(u)).put("qafees", get(u, "qafees", "0"));
		String[][] keys = { { "service_offered", "service_offered" }, { "awards", "awards" }, { "membership", "membership" },
				{ "undergrade_qualification", "graduation" }, { "postgrade_qualification", "postGraduation" },
				{ "super_speciality_qualification", "superspeciality" }, { "work_experience", "workExp" },
				{ "specilityName", "speciality" } };
		for (String[] k : keys)
			if (get(u, k[1], "").length() > 0)
				d.put(k[0], get(u, k[1], ""));
		return d;
	}

	private static JSONObject editProfile(Request r, Store.User u) throws Exception {
		List<String> picked = new ArrayList<String>();
		for (String x : r.p("speciality").split(","))
			if (x.trim().length() > 0)
				picked.add(x.trim());
		if (picked.size() > 3)
			return r.no("You can not choose more than three speciality");
		List<String> known = new ArrayList<String>();
		JSONArray all = data().getJSONArray("specialities");
		for (int i = 0; i < all.length(); i++)
			known.add(all.getString(i).toLowerCase());
		for (String x : picked)
			if (!known.contains(x.toLowerCase()))
				return r.no(x + " is not a speciality we list");
		if (r.p("firstName").trim().length() == 0)
			return r.no("Please enter first name");
		if (!r.p("consultationFee").matches("\\d*") || !r.p("qafees").matches("\\d*"))
			return r.no("Please enter the fees in whole rupees");
		u.firstName = r.p("firstName").trim();
		u.lastName = r.p("lastName").trim();
		u.mci = r.p("mciNo").trim();
		u.data.put("speciality", join(picked));
		String[][] keys = { { "consultationFee", "consultationFee" }, { "qafees", "qafees" }, { "superspeciality", "superspeciality" },
				{ "graduation", "graduation" }, { "postGraduation", "postGraduation" }, { "workExp", "workExp" },
				{ "service_offered", "service_offered" }, { "awards", "awards" }, { "membership", "membership" } };
		for (String[] k : keys)
			u.data.put(k[1], r.p(k[0]).trim());
		for (JSONObject c : clinics(r.store, u.id))
			c.put("fees", fee(u));
		return r.ok("Your profile has been updated");
	}

	/** addClinic and editClinic: the pickers' ids and names, the street and pincode, an optional map point and photos. */
	private static JSONObject saveClinic(Request r, Store.User u) throws Exception {
		Store s = r.store;
		if (r.p("countryId").length() == 0)
			return r.no("Please select country");
		if (r.p("stateId").length() == 0)
			return r.no("Please select state");
		if (r.p("cityId").length() == 0)
			return r.no("Please select city");
		if (r.p("street").trim().length() == 0)
			return r.no("Please enter street");
		if (r.p("pincode").trim().length() == 0)
			return r.no("Please enter pincode");
		boolean edit = r.method.equals("editClinic");
		JSONObject c = edit ? clinic(s, u, r.p("clinicId")) : new JSONObject().put("images", new JSONArray());
		JSONArray images = new JSONArray();
		List<String> gone = new ArrayList<String>();
		if (r.p("delete_images").length() > 0) {
			JSONArray d = new JSONArray(r.p("delete_images"));
			for (int i = 0; i < d.length(); i++)
				gone.add(d.getString(i));
		}
		JSONArray had = c.getJSONArray("images");
		for (int i = 0; i < had.length(); i++)
			if (!gone.contains(had.getString(i).replaceAll(".*/", "")))
				images.put(had.getString(i));
		JSONArray added = r.p("images").length() > 0 ? new JSONArray(r.p("images")) : new JSONArray();
		for (int i = 0; i < added.length(); i++)
			if (!added.isNull(i))
				images.put(s.save(r.base, "clinic.jpg", java.util.Base64.getMimeDecoder().decode(added.getJSONObject(i).getString("image"))));
		if (images.length() > 3)
			return r.no("A clinic can have at most three photos");
		String locality = r.p("locality").trim().startsWith("Choose ") ? "" : r.p("locality").trim();
		c.put("doctorId", u.id).put("street", r.p("street").trim()).put("locality", locality).put("city", r.p("city").trim())
				.put("cityId", r.p("cityId")).put("state", r.p("state").trim()).put("stateId", r.p("stateId"))
				.put("country", r.p("country").trim()).put("countryId", r.p("countryId")).put("pincode", r.p("pincode").trim())
				.put("fees", fee(u)).put("images", images);
		c.put("name", locality.length() > 0 ? locality : c.getString("street"));
		c.put("address", address(c));
		if (r.p("lat").length() > 0 && r.p("long").length() > 0) {
			c.put("lat", "" + Home.number(r.p("lat"))).put("lng", "" + Home.number(r.p("long")));
		} else if (!edit || c.optString("lat").length() == 0) {
			JSONObject p = place(locality, c.getString("city"));
			c.put("lat", p == null ? "" : p.getString("lat")).put("lng", p == null ? "" : p.getString("lng"));
		}
		List<JSONObject> mine = clinics(s, u.id);
		boolean isDefault = r.p("default").equalsIgnoreCase("yes") || mine.isEmpty() || mine.size() == 1 && edit;
		if (isDefault)
			for (JSONObject x : mine)
				x.put("isDefault", "no");
		c.put("isDefault", isDefault ? "yes" : c.optString("isDefault", "no"));
		if (!edit) {
			c.put("id", "" + s.nextId("clinics"));
			s.list("clinics").add(c);
			return r.ok("Your clinic has been added");
		}
		return r.ok("Your clinic has been updated");
	}

	private static JSONObject addSlots(Request r, Store.User u) throws Exception {
		Store s = r.store;
		JSONArray entries = new JSONObject(r.p("clinic").length() > 0 ? r.p("clinic") : "{}").optJSONArray("clinic");
		if (entries == null || entries.length() == 0)
			return r.no("Please add consulting hours");
		List<JSONObject> made = new ArrayList<JSONObject>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.getJSONObject(i);
			if (e.optString("clinicId").length() == 0)
				return r.no("Please select clinic");
			JSONObject clinic = clinic(s, u, e.getString("clinicId"));
			made.addAll(slotRows(s, u, clinic, e.getJSONObject("days"), e.optString("from"), e.optString("to"),
					e.optString("each"), "" + s.nextId("slotGroups"), made));
		}
		s.list("slots").addAll(made);
		return r.ok("Your consulting hours have been added");
	}

	/** The rows of one entry of consulting hours, checked against the doctor's other hours ("skip" rows are being replaced). */
	private static List<JSONObject> slotRows(Store s, Store.User u, JSONObject clinic, JSONObject days, String from, String to,
			String each, String group, List<JSONObject> skip) throws Exception {
		int start = Misc.minutes(from), end = Misc.minutes(to), interval = Home.number(each, 0);
		if (start < 0 || end < 0)
			throw new Request.Fail("Please select starting time");
		if (end <= start)
			throw new Request.Fail("The end time must be after the starting time");
		if (interval <= 0 || interval > end - start)
			throw new Request.Fail("Please select a slot length that fits the hours");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < DAYS.length; i++) {
			if (!days.optString(SHORT[i]).equalsIgnoreCase("yes"))
				continue;
			for (JSONObject x : s.<JSONObject> list("slots"))
				if (x.getInt("doctorId") == u.id && x.getString("day").equals(DAYS[i]) && !skip.contains(x)
						&& !group.equals(x.getString("group")) && start < Misc.minutes(x.getString("to"))
						&& Misc.minutes(x.getString("from")) < end)
					throw new Request.Fail("These hours overlap your hours on " + DAYS[i] + " " + x.getString("from") + " - "
							+ x.getString("to"));
			for (JSONObject x : skip)
				if (x.getString("day").equals(DAYS[i]) && !group.equals(x.getString("group"))
						&& start < Misc.minutes(x.getString("to")) && Misc.minutes(x.getString("from")) < end)
					throw new Request.Fail("These hours overlap other hours you entered for " + DAYS[i]);
			out.add(new JSONObject().put("id", "" + s.nextId("slots")).put("group", group).put("clinicId", clinic.getString("id"))
					.put("doctorId", u.id).put("day", DAYS[i]).put("from", from).put("to", to).put("interval", interval)
					.put("active", "yes"));
		}
		if (out.isEmpty())
			throw new Request.Fail("Please select at least one day");
		return out;
	}

	/** A clinic's consulting hours as the screens read them: one item a group, its weekdays as "mon,wed". */
	static JSONArray timeSlots(Store s, JSONObject clinic) throws Exception {
		JSONArray out = new JSONArray();
		List<String> seen = new ArrayList<String>();
		List<JSONObject> rows = rows(s, "clinicId", clinic.getString("id"));
		for (JSONObject x : rows) {
			if (seen.contains(x.getString("group")))
				continue;
			seen.add(x.getString("group"));
			List<String> days = new ArrayList<String>();
			for (int i = 0; i < DAYS.length; i++)
				for (JSONObject y : rows)
					if (y.getString("group").equals(x.getString("group")) && y.getString("day").equals(DAYS[i]))
						days.add(SHORT[i]);
			out.put(new JSONObject().put("id", x.getString("group")).put("clinic_id", clinic.getString("id"))
					.put("from", x.getString("from")).put("to", x.getString("to")).put("interval", "" + x.getInt("interval"))
					.put("days", join(days).replace(" ", "")).put("active", x.getString("active")));
		}
		return out;
	}

	/** getClinics' item. */
	static JSONObject clinicInfo(JSONObject c) throws Exception {
		JSONArray images = new JSONArray();
		for (int i = 0; i < c.getJSONArray("images").length(); i++)
			images.put(new JSONObject().put("image", c.getJSONArray("images").getString(i)));
		return new JSONObject().put("id", c.getString("id")).put("country", c.getString("country"))
				.put("country_id", c.getString("countryId")).put("state", c.getString("state")).put("state_id", c.getString("stateId"))
				.put("city", c.getString("city")).put("city_id", c.getString("cityId")).put("street", c.getString("street"))
				.put("pincode", c.getString("pincode")).put("address", c.getString("address"))
				.put("address_default", c.getString("isDefault")).put("locality_name", c.getString("locality"))
				.put("latitude", c.getString("lat")).put("longitude", c.getString("lng")).put("clinic_image", images);
	}

	static String address(JSONObject c) throws Exception {
		StringBuilder b = new StringBuilder(c.getString("street"));
		for (String k : new String[] { "locality", "city", "state" })
			if (c.getString(k).length() > 0)
				b.append(", ").append(c.getString(k));
		return b.append(" ").append(c.getString("pincode")).toString().trim();
	}

	/** The ids of a country, state and city named as places.json names them, or null. */
	private static JSONObject placeIds(Store s, String country, String state, String city) throws Exception {
		JSONArray countries = s.places.getJSONArray("countries");
		for (int i = 0; i < countries.length(); i++) {
			JSONObject co = countries.getJSONObject(i);
			if (!co.getString("name").equalsIgnoreCase(country.trim()))
				continue;
			JSONArray states = co.getJSONArray("states");
			for (int j = 0; j < states.length(); j++) {
				JSONObject st = states.getJSONObject(j);
				JSONArray cities = st.getJSONArray("cities");
				for (int k = 0; st.getString("name").equalsIgnoreCase(state.trim()) && k < cities.length(); k++)
					if (cities.getJSONObject(k).getString("name").equalsIgnoreCase(city.trim()))
						return new JSONObject().put("country_id", co.getString("id")).put("state_id", st.getString("id"))
								.put("city_id", cities.getJSONObject(k).getString("id"));
			}
		}
		return null;
	}

	/** The geocoder's point (Misc's place table) for a locality of a city, else for the city, else null. */
	static JSONObject place(String locality, String city) throws Exception {
		JSONArray places = Misc.data().getJSONArray("places");
		JSONObject inCity = null;
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			if (!p.getString("city").equalsIgnoreCase(city))
				continue;
			if (p.getString("locality").equalsIgnoreCase(locality))
				return p;
			if (inCity == null)
				inCity = p;
		}
		return inCity;
	}

	// ---- helpers other method groups read ----

	/** The doctor's clinics, in the order they were added. */
	public static List<JSONObject> clinics(Store s, int doctorId) throws Exception {
		return rows(s, "doctorId", "" + doctorId, "clinics");
	}

	/** The active slot rows (one a weekday) of a clinic. */
	public static List<JSONObject> slots(Store s, String clinicId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject x : rows(s, "clinicId", clinicId))
			if (x.getString("active").equals("yes"))
				out.add(x);
		return out;
	}

	/** A verified doctor by id, or by the code in his QR image (his unique id); else FAILURE. */
	public static Store.User doctor(Store s, String id) {
		for (Store.User d : s.users)
			if (d.side.equals("doctor") && d.verified && (("" + d.id).equals(id.trim()) || d.uniqueId.equalsIgnoreCase(id.trim())))
				return d;
		throw new Request.Fail("This doctor could not be found");
	}

	public static String speciality(Store.User d) {
		return get(d, "speciality", "");
	}

	public static List<String> specialities(Store.User d) {
		List<String> out = new ArrayList<String>();
		for (String x : speciality(d).split(","))
			if (x.trim().length() > 0)
				out.add(x.trim());
		return out;
	}

	/** The consultation fee, "0" while none is set. */
	public static String fee(Store.User d) {
		return get(d, "consultationFee", "").length() > 0 ? get(d, "consultationFee", "") : "0";
	}

	public static String certified(Store.User d) {
		return d.mci.length() > 0 ? "Yes" : "No";
	}

	/** 0-5: up to 3 for the share of likes among the patients' likes and dislikes, 1 each for attending emergencies and answering questions. */
	public static int rating(Store s, Store.User d) throws Exception {
		int like = DoctorsSearch.count(s, d, "Like"), dislike = DoctorsSearch.count(s, d, "Dislike");
		int r = like + dislike == 0 ? 0 : (int) Math.round(3.0 * like / (like + dislike));
		return r + (d.attendEmergency.equals("yes") ? 1 : 0) + (d.answerQuestions.equals("yes") ? 1 : 0);
	}

	static String get(Store.User d, String key, String otherwise) {
		String v = d.data.get(key);
		return v == null ? otherwise : v;
	}

	private static JSONObject clinic(Store s, Store.User u, String id) throws Exception {
		for (JSONObject c : clinics(s, u.id))
			if (c.getString("id").equals(id))
				return c;
		throw new Request.Fail("This clinic could not be found");
	}

	/** The rows of one group of consulting hours of this doctor; else FAILURE. */
	private static List<JSONObject> group(Store s, Store.User u, String group) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject x : s.<JSONObject> list("slots"))
			if (x.getString("group").equals(group) && x.getInt("doctorId") == u.id)
				out.add(x);
		if (out.isEmpty())
			throw new Request.Fail("These consulting hours could not be found");
		return out;
	}

	private static List<JSONObject> rows(Store s, String key, String value) throws Exception {
		return rows(s, key, value, "slots");
	}

	private static List<JSONObject> rows(Store s, String key, String value, String list) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject x : s.<JSONObject> list(list))
			if (String.valueOf(x.opt(key)).equals(value))
				out.add(x);
		return out;
	}

	static String join(List<String> parts) {
		StringBuilder b = new StringBuilder();
		for (String p : parts)
			b.append(b.length() > 0 ? ", " : "").append(p);
		return b.toString();
	}
}

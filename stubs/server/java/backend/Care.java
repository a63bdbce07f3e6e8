/* Back-end stand-in: the Care methods: medical questions and answers, the facility and paramedic lists, location reports and pincode look-ups (emergencies: CareEmergency, home visits: CareVisits). */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Lists kept by Care (rows are JSONObjects, ids are ints):
 * "questions":   {id, patientId, doctorId (0 = not taken yet), answerType, question, document (URL or ""), docType,
 *                 created (UTC), status "open"|"answered", answer, answered (UTC), orderId}
 * "emergencies": one row for each responder an alert reached, see CareEmergency
 * "homeVisits":  see CareVisits
 * "facilities":  {id, facility_id, name, address, phone, image, latitude, longitude}   from stubs/server/data/care.json
 * "paramedics":  {id, name, address, phone_number, image, latitude, longitude, gender, experience, age_or_dob, fee}  (care.json)
 * Doctor profile values read here (User.data, owner Doctors): qafees; written here (CareVisits): home_visit_opt "1"/"0",
 * home_visit_charges. A paid question (answerType "24") settles its order through AppointmentsPay.settle.
 */
public class Care implements Handler {

	public static void register(Methods m) {
		Care c = new Care();
		m.add("patient", c, "question_answers", "get_qa_price", "addQA", "getFacilities", "paramedic_list",
				"get_pin_details", "get_pin_details_n");
		m.add("doctor", c, "getQuestions", "assignQuestion", "answerQuestion", "getReport");
		m.add("both", c, "updateLocation", "paramedic_detail");
		CareEmergency.register(m);
		CareVisits.register(m);
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store s = r.store;
		load(s);
		Store.User u = r.user();
		switch (r.method) {
		case "addQA":
			return addQA(r, u);
		case "get_qa_price": {
			String price = data().getString("qa_price");
			if (!r.p("doctor_id").equals("0") && r.p("doctor_id").length() > 0) {
				Store.User d = s.user(r.p("doctor_id"), "doctor");
				if (d == null)
					return r.no("Doctor not found");
				price = profile(d, "qafees");
				if (Home.number(price) <= 0)
					return r.no("This doctor does not answer paid questions");
			}
			return r.ok("").put("price", price);
		}
		case "question_answers": {
			JSONArray out = new JSONArray();
			for (JSONObject q : newestFirst(rows(s, "questions")))
				if (q.getInt("patientId") == u.id && q.getString("status").equals("answered"))
					out.put(new JSONObject().put("question", q.getString("question")).put("document", q.getString("document"))
							.put("answer", q.getString("answer")).put("created", q.getString("created")));
			SocialNotes.markRead(s, u, "qa");
			return r.ok("").put("response", new JSONObject().put("QuestionAnswers", out));
		}
		case "getQuestions": {
			JSONArray unanswered = new JSONArray(), unassigned = new JSONArray(), published = new JSONArray();
			for (JSONObject q : newestFirst(rows(s, "questions"))) {
				boolean open = q.getString("status").equals("open");
				if (open && q.getInt("doctorId") == u.id)
					unanswered.put(question(q));
				else if (open && q.getInt("doctorId") == 0)
					unassigned.put(question(q));
				else if (!open && q.getInt("doctorId") == u.id)
					published.put(question(q));
			}
			SocialNotes.markRead(s, u, "qa");
			return r.ok("").put("response", new JSONObject().put("count", "" + unanswered.length())
					.put("unanswered", unanswered).put("unassigned", unassigned).put("published", published));
		}
		case "assignQuestion": {
			JSONObject q = row(s, "questions", r.p("question_id"));
			if (q == null || !q.getString("status").equals("open"))
				return r.no("This question is no longer open");
			if (q.getInt("doctorId") != 0)
				return r.no("This question has already been taken by another doctor");
			q.put("doctorId", u.id);
			Store.User p = s.user(q.getInt("patientId"));
			if (p != null)
				s.notify(u, "qa", "QA", "You have taken " + p.name() + "'s question").from(p);
			return r.ok("The question has been assigned to you");
		}
		case "answerQuestion": {
			JSONObject q = row(s, "questions", r.p("question_id"));
			if (q == null || q.getInt("doctorId") != u.id)
				return r.no("This question is not assigned to you");
			if (!q.getString("status").equals("open"))
				return r.no("This question has already been answered");
			if (r.p("answer").trim().length() == 0)
				return r.no("Please enter answer");
			q.put("answer", r.p("answer").trim()).put("status", "answered").put("answered", Store.now());
			Store.User p = s.user(q.getInt("patientId"));
			if (p != null) {
				s.notify(p, "qa", "PublishAnswer", "Dr. " + u.name() + " has answered your question").from(u);
				s.notify(u, "qa", "QAP", "Your answer to " + p.name() + "'s question has been published").from(p);
			}
			return r.ok("Your answer has been published");
		}
		case "getReport":
			return report(r, u);
		case "getFacilities": {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject f : rows(s, "facilities"))
				if (f.getString("facility_id").equals(r.p("facilityId")))
					all.add(f);
			all = Home.near(all, Home.number(r.p("CurrentLatitude")), Home.number(r.p("CurrentLongitude")), "latitude",
					"longitude", 0);
			JSONArray out = new JSONArray();
			for (JSONObject f : Home.page(all, Home.number(r.p("limit"), 0), Home.number(r.p("offset"), 50)))
				out.put(new JSONObject().put("Facility", f));
			return r.ok("").put("response", out).put("totalRecords", "" + all.size()).put("facility_id", r.p("facilityId"));
		}
		case "paramedic_list": {
			List<JSONObject> all = Home.near(rows(s, "paramedics"), Home.number(r.p("CurrentLatitude")),
					Home.number(r.p("CurrentLongitude")), "latitude", "longitude", 0);
			JSONArray out = new JSONArray();
			for (JSONObject p : Home.page(all, Home.number(r.p("offset"), 0), Home.number(r.p("limit"), 50)))
				out.put(p);
			return r.ok("").put("ParamedicArray", out).put("totalRecords", "" + all.size());
		}
		case "paramedic_detail": {
			JSONObject p = row(s, "paramedics", r.p("id"));
			if (p == null)
				return r.no("Paramedic not found");
			JSONObject o = new JSONObject(p.toString()).put("ImageUrl", p.getString("image"));
			o.put("distance", Home.km(Home.distance(Home.number(r.p("latitude")), Home.number(r.p("longitude")),
					Home.number(p.getString("latitude")), Home.number(p.getString("longitude")))));
			return r.ok("").put("response", o);
		}
		case "get_pin_details": {
			JSONArray out = new JSONArray();
			if (u.pincode.length() > 0) {
				JSONObject place = pin(u.pincode);
				out.put(place != null ? place : new JSONObject().put("Pincode", u.pincode));
			}
			return r.ok("").put("response", new JSONObject().put("Data", out));
		}
		case "get_pin_details_n": {
			JSONObject place = pin(r.p("pin_code").trim());
			if (place == null)
				return r.no("Please enter a valid pincode");
			return r.ok("").put("response", new JSONObject().put("Data", new JSONArray().put(place)));
		}
		default: // updateLocation, from the patient's map and the doctor's location alarm
			if (r.p("latitude").trim().length() == 0 || r.p("longitude").trim().length() == 0)
				return r.no("Your location is not available");
			u.lat = Home.number(r.p("latitude"));
			u.lng = Home.number(r.p("longitude"));
			return r.ok("Location updated");
		}
	}

	private JSONObject addQA(Request r, Store.User u) throws Exception {
		Store s = r.store;
		if (r.p("question").trim().length() == 0)
			return r.no("Please enter your question");
		int doctorId = (int) Home.number(r.p("doctorId"));
		Store.User d = null;
		if (doctorId != 0 && (d = s.user("" + doctorId, "doctor")) == null)
			return r.no("Doctor not found");
		if (r.p("answerType").equals("24"))
			AppointmentsPay.settle(r, u, "QA", d, Home.number(d != null ? profile(d, "qafees") : data().getString("qa_price")));
		String document = r.p("image_url");
		Request.Upload f = r.files.get("userfile");
		if (f != null)
			document = s.save(r.base, f.filename, f.bytes);
		JSONObject q = new JSONObject().put("id", s.nextId("questions")).put("patientId", u.id).put("doctorId", doctorId)
				.put("answerType", r.p("answerType")).put("question", r.p("question").trim()).put("document", document)
				.put("docType", r.p("type").length() > 0 ? r.p("type") : "misc").put("created", Store.now())
				.put("status", "open").put("answer", "").put("answered", "").put("orderId", r.p("order_id"));
		s.list("questions").add(q);
		if (d != null)
			s.notify(d, "qa", "QA", u.name() + " has asked you a question").from(u);
		else
			for (Store.User x : s.users)
				if (x.side.equals("doctor") && x.answerQuestions.equals("yes"))
					s.notify(x, "qa", "QAU", u.name() + " has asked a question that no doctor has taken yet").from(u);
		return r.ok("Your question has been submitted successfully");
	}

	/** getReport: a page listing the doctor's answers published between the two dates ("yyyy/MM/dd"). */
	private JSONObject report(Request r, Store.User u) throws Exception {
		SimpleDateFormat in = new SimpleDateFormat("yyyy/MM/dd"), day = new SimpleDateFormat("yyyy-MM-dd");
		in.setLenient(false);
		String from, to;
		try {
			from = day.format(in.parse(r.p("startDate").trim()));
		} catch (Exception e) {
			return r.no("Please select start date");
		}
		try {
			to = r.p("endDate").trim().length() == 0 ? Store.today() : day.format(in.parse(r.p("endDate").trim()));
		} catch (Exception e) {
			return r.no("Please select end date");
		}
		if (to.compareTo(from) < 0)
			return r.no("The end date is before the start date");
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		StringBuilder rows = new StringBuilder();
		int n = 0;
		for (JSONObject q : rows(r.store, "questions")) {
			String on = q.getString("answered").length() > 0 ? day.format(utc.parse(q.getString("answered"))) : "";
			if (q.getInt("doctorId") == u.id && q.getString("status").equals("answered") && on.compareTo(from) >= 0
					&& on.compareTo(to) <= 0) {
				n++;
				rows.append("<tr><td>").append(on).append("</td><td>")
						.append(MiscPages.esc(q.getString("question"))).append("</td><td>")
						.append(MiscPages.esc(q.getString("answer"))).append("</td></tr>\n");
			}
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>Q&amp;A report</title></head><body>\n<h1>Q&amp;A report of Dr. "
				+ MiscPages.esc(u.name()) + "</h1>\n<p>" + from + " to " + to + ": " + n + " answer" + (n == 1 ? "" : "s")
				+ " published</p>\n<table border=\"1\"><tr><th>Date</th><th>Question</th><th>Answer</th></tr>\n" + rows
				+ "</table>\n</body></html>\n";
		String url = r.store.save(r.base, "report.html", html.getBytes("UTF-8"));
		r.store.files.get(url.substring(r.base.length())).type = "text/html; charset=utf-8";
		return r.ok("").put("response", url);
	}

	private static JSONObject question(JSONObject q) throws Exception {
		return new JSONObject().put("id", "" + q.getInt("id")).put("question", q.getString("question"))
				.put("document", q.getString("document")).put("answer", q.getString("answer"))
				.put("created", q.getString("created")).put("answerType", q.getString("answerType"));
	}

	/** The place of the geocoder's table (Misc) with this pincode, as the pin look-ups give it. */
	private static JSONObject pin(String pincode) throws Exception {
		JSONArray places = Misc.data().getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			JSONObject x = places.getJSONObject(i);
			if (pincode.length() > 0 && x.getString("pincode").equalsIgnoreCase(pincode))
				return new JSONObject().put("City", x.getString("city")).put("State", x.getString("state"))
						.put("Country", x.getString("country")).put("Pincode", x.getString("pincode"));
		}
		return null;
	}

	/** "locality, city" of the geocoder's table (Misc) nearest to the point, or the point itself when none is near. */
	static String place(double lat, double lng) throws Exception {
		JSONObject best = Misc.nearest(lat, lng);
		return best != null && Home.distance(lat, lng, best.getDouble("lat"), best.getDouble("lng")) < 30
				? best.getString("locality") + ", " + best.getString("city")
				: String.format(java.util.Locale.US, "%.5f, %.5f", lat, lng);
	}

	/** stubs/server/data/care.json. */
	static JSONObject data() throws Exception {
		return Store.json("care.json");
	}

	/** Puts the facilities and paramedics of care.json into the store's lists, once per store. */
	static void load(Store s) throws Exception {
		if (!s.list("paramedics").isEmpty())
			return;
		for (String name : new String[] { "facilities", "paramedics" }) {
			JSONArray a = data().getJSONArray(name);
			for (int i = 0; i < a.length(); i++)
				s.list(name).add(new JSONObject(a.getJSONObject(i).toString()));
		}
	}

	/** The "emergencies" row with this id, or null (for the payment methods). */
	public static JSONObject emergency(Store s, String id) throws Exception {
		return row(s, "emergencies", id);
	}

	/** The "homeVisits" row with this id, or null (for the payment methods). */
	public static JSONObject homeVisit(Store s, String id) throws Exception {
		return row(s, "homeVisits", id);
	}

	/** The paramedics the stand-in holds (for other method groups). */
	public static List<JSONObject> paramedics(Store s) throws Exception {
		load(s);
		return rows(s, "paramedics");
	}

	static List<JSONObject> rows(Store s, String name) {
		return s.<JSONObject> list(name);
	}

	/** The row of the list with this id, or null. */
	static JSONObject row(Store s, String name, String id) throws Exception {
		for (JSONObject o : rows(s, name))
			if (("" + o.get("id")).equals(id.trim()))
				return o;
		return null;
	}

	/** The first non-empty profile value under one of the keys, else "". */
	static String profile(Store.User u, String... keys) {
		for (String k : keys)
			if (u.data.get(k) != null && u.data.get(k).length() > 0)
				return u.data.get(k);
		return "";
	}

	/** The doctor's first clinic (owner Doctors), or null. */
	static JSONObject clinic(Store s, Store.User d) throws Exception {
		List<JSONObject> mine = Doctors.clinics(s, d.id);
		return mine.isEmpty() ? null : mine.get(0);
	}

	static List<JSONObject> newestFirst(List<JSONObject> l) {
		List<JSONObject> out = new ArrayList<JSONObject>(l);
		Collections.reverse(out);
		return out;
	}
}

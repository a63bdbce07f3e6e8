/* Back-end stand-in: the Care methods of home visits: a patient's request to a doctor (or to a phone contact), the doctor's offer, confirmation, rescheduling or refusal, and the patient's log and cancel. */
package backend;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * "homeVisits": {id, patientId, doctorId (0 = a phone contact without an account), toName, toPhone, date "dd-MM-yyyy",
 *   time "1" morning|"2" afternoon|"3" evening|"4" any, street, city, state, country, pin, lat, lng (the patient's point), purpose,
 *   status "0" pending|"1" confirmed|"2" rescheduled|"3" declined|"4" cancelled, slot (the doctor's time), visitDate "dd-MM-yyyy",
 *   charges, paid (boolean), created (UTC)}
 * home_visit_payment (Appointments) sets paid on the row found by Care.homeVisit(store, id).
 * The doctor's offer is kept in User.data: home_visit_opt "1"/"0", home_visit_charges.
 */
public class CareVisits implements Handler {

	static void register(Methods m) {
		CareVisits h = new CareVisits();
		m.add("patient", h, "send_home_visit_request", "home_visit_list", "cancel_home_visit");
		m.add("doctor", h, "get_home_visit", "update_home_visit", "get_home_visit_detail", "action_home_visit");
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store s = r.store;
		Store.User u = r.user();
		switch (r.method) {
		case "send_home_visit_request":
			return request(r, u);
		case "home_visit_list": {
			JSONArray out = new JSONArray();
			for (JSONObject v : Care.newestFirst(Care.rows(s, "homeVisits")))
				if (v.getInt("patientId") == u.id)
					out.put(forPatient(s, v));
			return r.ok("").put("HomeVisitArray", out);
		}
		case "cancel_home_visit": {
			JSONObject v = Care.row(s, "homeVisits", r.p("home_visit_id"));
			if (v == null || v.getInt("patientId") != u.id)
				return r.no("Home visit not found");
			if (v.getBoolean("paid"))
				return r.no("A paid home visit cannot be cancelled");
			if (v.getString("status").matches("[34]"))
				return r.no("This home visit is no longer active");
			v.put("status", "4");
			Store.User d = s.user(v.getInt("doctorId"));
			if (d != null)
				note(s, d, u, "CancelHomeVisit", u.name() + " has cancelled the home visit of " + v.getString("date"), v);
			return r.ok("Your home visit has been cancelled");
		}
		case "get_home_visit": {
			JSONArray out = new JSONArray();
			for (JSONObject v : Care.newestFirst(Care.rows(s, "homeVisits")))
				if (v.getInt("doctorId") == u.id)
					out.put(forDoctor(s, v));
			return r.ok("").put("response", new JSONObject().put("Doctor", offer(u)).put("HomeVisitArray", out));
		}
		case "get_home_visit_detail": {
			JSONObject v = Care.row(s, "homeVisits", r.p("home_visit_id"));
			if (v == null || v.getInt("doctorId") != u.id)
				return r.no("Home visit not found");
			return r.ok("").put("response", new JSONObject().put("Doctor", offer(u))
					.put("HomeVisitArray", new JSONArray().put(forDoctor(s, v).put("purpose", v.getString("purpose")))));
		}
		case "update_home_visit": {
			boolean on = r.p("home_visit_opt").equals("1");
			if (on && !r.p("home_visit_charges").trim().matches("[0-9]{1,7}"))
				return r.no("Please Enter Charges");
			u.data.put("home_visit_opt", on ? "1" : "0");
			if (on)
				u.data.put("home_visit_charges", "" + Integer.parseInt(r.p("home_visit_charges").trim()));
			return r.ok(on ? "You now offer home visits" : "You no longer offer home visits").put("response",
					new JSONObject().put("home_visit_opt", on ? "1" : "0").put("home_visit_charges",
							Care.profile(u, "home_visit_charges")));
		}
		default: // action_home_visit
			return action(r, u);
		}
	}

	private JSONObject request(Request r, Store.User u) throws Exception {
		Store s = r.store;
		String date = r.p("date").trim(), time = r.p("time").trim();
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
		f.setLenient(false);
		try {
			if (new SimpleDateFormat("yyyy-MM-dd").format(f.parse(date)).compareTo(Store.today()) < 0)
				return r.no("Please choose a date from today on");
		} catch (Exception e) {
			return r.no("Please choose date");
		}
		if (r.p("purpose").trim().length() == 0)
			return r.no("Please enter purpose");
		if ((r.p("street") + r.p("city") + r.p("pin")).trim().length() == 0)
			return r.no("Please enter location");
		Store.User d = s.user(r.p("doctorId"), "doctor");
		if (d == null && !r.p("doctorId").equals("0"))
			return r.no("Doctor not found");
		if (d == null && r.p("doc_phone").trim().length() > 0)
			d = s.byMobile("doctor", r.p("doc_phone"));
		else if (d != null && !Care.profile(d, "home_visit_opt").equals("1"))
			return r.no("This doctor does not make home visits");
		if (d == null && Store.digits(r.p("doc_phone")).length() == 0)
			return r.no("Please choose a doctor");
		JSONObject v = new JSONObject().put("id", s.nextId("homeVisits")).put("patientId", u.id).put("doctorId", d != null ? d.id : 0)
				.put("toName", r.p("to_name")).put("toPhone", r.p("doc_phone")).put("date", date)
				.put("time", time.matches("[1-4]") ? time : "4").put("street", r.p("street")).put("city", r.p("city"))
				.put("state", r.p("state")).put("country", r.p("country")).put("pin", r.p("pin")).put("lat", u.lat)
				.put("lng", u.lng).put("purpose", r.p("purpose").trim()).put("status", "0").put("slot", "").put("visitDate", "")
				.put("charges", d != null ? Care.profile(d, "home_visit_charges") : "").put("paid", false)
				.put("created", Store.now());
		s.list("homeVisits").add(v);
		if (d != null)
			note(s, d, u, "PHomeVisit", u.name() + " has requested a home visit on " + date, v);
		else
			s.sms(r.p("doc_phone"), "ObviVio: " + u.name() + " requests a home visit on " + date + " at " + address(v)
					+ ". Please call " + u.countryCode + u.mobile);
		return r.ok("Your request for a home visit has been sent");
	}

	/** action_home_visit: "1" confirm, "2" reschedule, "3" decline. */
	private JSONObject action(Request r, Store.User u) throws Exception {
		Store s = r.store;
		JSONObject v = Care.row(s, "homeVisits", r.p("home_visit_id"));
		if (v == null || v.getInt("doctorId") != u.id)
			return r.no("Home visit not found");
		if (!v.getString("status").matches("[012]") || v.getBoolean("paid"))
			return r.no("This home visit can no longer be changed");
		String status = r.p("status");
		Store.User p = s.user(v.getInt("patientId"));
		if (status.equals("3")) {
			v.put("status", "3");
			note(s, p, u, "DHomeVisit", "Dr. " + u.name() + " cannot make the home visit of " + v.getString("date"), v);
			return r.ok("The home visit has been declined");
		}
		if (!status.equals("1") && !status.equals("2"))
			return r.no("Please choose confirm, reschedule or decline");
		if (r.p("re_time_slot").trim().length() == 0)
			return r.no("Please Enter Time Slot");
		if (!r.p("visit_charges").trim().matches("[0-9]{1,7}"))
			return r.no("Please Enter Fee");
		String day = v.getString("date");
		if (status.equals("2")) {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
			in.setLenient(false);
			try {
				if (r.p("re_date").compareTo(Store.today()) < 0)
					return r.no("Please choose a date from today on");
				day = new SimpleDateFormat("dd-MM-yyyy").format(in.parse(r.p("re_date")));
			} catch (Exception e) {
				return r.no("Please Enter Date");
			}
		}
		v.put("status", status).put("slot", r.p("re_time_slot").trim()).put("visitDate", day)
				.put("charges", "" + Integer.parseInt(r.p("visit_charges").trim()));
		if (status.equals("1"))
			note(s, p, u, "CHomeVisit", "Dr. " + u.name() + " has confirmed your home visit on " + day + ", "
					+ v.getString("slot"), v);
		else
			note(s, p, u, "RHomeVisit", "Dr. " + u.name() + " has rescheduled your home visit to " + day + ", "
					+ v.getString("slot"), v);
		return r.ok(status.equals("1") ? "The home visit has been confirmed" : "The home visit has been rescheduled");
	}

	/** A row of home_visit_list. */
	private static JSONObject forPatient(Store s, JSONObject v) throws Exception {
		Store.User d = s.user(v.getInt("doctorId"));
		JSONObject o = common(v).put("doc_id", "" + v.getInt("doctorId"))
				.put("doc_name", d != null ? d.name() : v.getString("toName"))
				.put("doc_phone_number", d != null ? d.countryCode + d.mobile : v.getString("toPhone"))
				.put("doctor_rating", d != null ? "" + Doctors.rating(s, d) : "0")
				.put("certificate_status", d != null ? Doctors.certified(d) : "No").put("doc_image", d != null ? d.image : "")
				.put("doc_spe", d != null ? Doctors.speciality(d) : "")
				.put("education", d != null ? Care.profile(d, "graduation", "postGraduation") : "");
		JSONObject clinic = d != null ? Care.clinic(s, d) : null;
		boolean point = clinic != null && clinic.getString("lat").length() > 0;
		double lat = point ? Home.number(clinic.getString("lat")) : d != null ? d.lat : 0;
		double lng = point ? Home.number(clinic.getString("lng")) : d != null ? d.lng : 0;
		o.put("doc_clinic", clinic != null ? Doctors.address(clinic) : "").put("doc_lat", "" + lat).put("doc_long", "" + lng);
		if ((lat != 0 || lng != 0) && (v.getDouble("lat") != 0 || v.getDouble("lng") != 0))
			o.put("distance", Home.km(Home.distance(v.getDouble("lat"), v.getDouble("lng"), lat, lng)));
		return o;
	}

	/** A row of get_home_visit / get_home_visit_detail. */
	private static JSONObject forDoctor(Store s, JSONObject v) throws Exception {
		Store.User p = s.user(v.getInt("patientId"));
		String age = Care.profile(p, "ageOrDob", "age_or_dob");
		String id = v.getString("status").matches("[12]") ? "" + Records.patientRow(s, s.user(v.getInt("doctorId")), p).getInt("id")
				: "" + p.id;
		return common(v).put("pat_id", id).put("pat_name", p.name()).put("pat_gender", p.gender)
				.put("pat_image", p.image).put("pat_age_or_dob", age.length() > 0 ? age : "0")
				.put("pat_phone_number", p.countryCode + p.mobile);
	}

	private static JSONObject common(JSONObject v) throws Exception {
		String day = v.getString("visitDate");
		String iso = "";
		if (day.length() > 0)
			iso = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd-MM-yyyy").parse(day));
		return new JSONObject().put("home_visit_id", "" + v.getInt("id")).put("home_visit_date", v.getString("date"))
				.put("home_visit_status", v.getString("status")).put("time_of_visit", v.getString("time"))
				.put("patient_address", address(v)).put("user_lat", "" + v.getDouble("lat")).put("user_long", "" + v.getDouble("lng"))
				.put("payment_status", v.getBoolean("paid") ? "1" : "0").put("visit_charges", v.getString("charges"))
				.put("re_sch_time", v.getString("slot")).put("re_sch_date", day).put("re_sch_date1", iso);
	}

	private static String address(JSONObject v) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String k : new String[] { "street", "city", "state", "pin", "country" })
			if (v.getString(k).trim().length() > 0)
				b.append(b.length() > 0 ? ", " : "").append(v.getString(k).trim());
		return b.toString();
	}

	/** The doctor's offer as get_home_visit reads it ("true" = visits on). */
	private static JSONObject offer(Store.User d) throws Exception {
		String charges = Care.profile(d, "home_visit_charges");
		return new JSONObject().put("home_visit_opt", Care.profile(d, "home_visit_opt").equals("1") ? "true" : "false")
				.put("home_visit_charges", charges.length() > 0 ? charges : "0");
	}

	private static void note(Store s, Store.User to, Store.User by, String type, String text, JSONObject v) throws Exception {
		s.notify(to, "homevisit", type, text).from(by).extra.put("conversation_id", v.getString("date"));
	}
}

/* Back-end stand-in: the Care methods of emergencies: a patient's alert to the nearest general physicians or paramedics, the doctors' accept/reject and uploads, and the replies the patient follows. */
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * "emergencies": one row for each responder an alert reached:
 *   {id, alertId, patientId, type "Doctor"|"Paramedic", responderId (user id or paramedic id), status "pending"|"confirmed"|"rejected",
 *    lat, lng (the patient's point), address, created (UTC), homeFee, clinicFee, amountNeeded "1"|"0", confirmed "yyyy-MM-dd",
 *    paid (boolean), amountPaid, documents [URLs]}
 * emergency_payment / paramedic_emergency_payment (Appointments) set paid and amountPaid on the row found by Care.emergency(store, id).
 */
public class CareEmergency implements Handler {

	/** How far (km) an alert reaches, and to how many responders at most. */
	static final double REACH = 50;
	static final int RESPONDERS = 5;

	static void register(Methods m) {
		CareEmergency h = new CareEmergency();
		m.add("patient", h, "sendNotifToGeneralPhysician", "send_paramedic_emergency", "getEmergencies1");
		m.add("doctor", h, "getEmergencies", "getConfirmEmergencies", "acceptGeneralNotif", "rejectGeneralNotif",
				"uploadImageOrPrescriptionEmergencies");
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store s = r.store;
		Care.load(s);
		Store.User u = r.user();
		switch (r.method) {
		case "sendNotifToGeneralPhysician":
		case "send_paramedic_emergency":
			return alert(r, u, r.method.equals("sendNotifToGeneralPhysician"));
		case "getEmergencies1": {
			JSONArray out = new JSONArray();
			for (JSONObject e : Care.newestFirst(Care.rows(s, "emergencies")))
				if (e.getInt("patientId") == u.id)
					out.put(forPatient(s, e));
			SocialNotes.markRead(s, u, "emergency");
			return r.ok("").put("response", out);
		}
		case "getEmergencies": {
			JSONArray out = new JSONArray();
			for (JSONObject e : mine(s, u, "pending")) {
				Store.User p = s.user(e.getInt("patientId"));
				out.put(new JSONObject().put("GeneralNotification", notification(e).put("status", e.getString("status"))
						.put("id", "" + e.getInt("id")).put("created", e.getString("created")))
						.put("Patient", new JSONObject().put("first_name", p.firstName).put("last_name", p.lastName)
								.put("imgUrls", p.image))
						.put("Doctor", new JSONObject().put("consulation_fee", Doctors.fee(u))));
			}
			SocialNotes.markRead(s, u, "emergency");
			return r.ok("").put("response", out);
		}
		case "getConfirmEmergencies": {
			JSONArray out = new JSONArray();
			for (JSONObject e : mine(s, u, "confirmed")) {
				Store.User p = s.user(e.getInt("patientId"));
				out.put(new JSONObject()
						.put("Appointment", new JSONObject().put("id", "" + e.getInt("id"))
								.put("patient_id", "" + Records.patientRow(s, u, p).getInt("id"))
								.put("date_of_appointment", e.getString("confirmed")).put("created", e.getString("created")))
						.put("GeneralNotification", notification(e).put("doc_home_visit_fee", e.getString("homeFee"))
								.put("doc_clinic_visit_fee", e.getString("clinicFee")))
						.put("Patient", new JSONObject().put("first_name", p.firstName).put("last_name", p.lastName)
								.put("country_code", p.countryCode).put("phone_number", p.mobile).put("email", p.email)
								.put("ImageUrl", p.image)));
			}
			return r.ok("").put("response", out);
		}
		case "acceptGeneralNotif": {
			JSONObject e = pending(s, u, r.p("id"));
			if (e == null)
				return r.no("This emergency request is no longer pending");
			String home = fee(r.p("doc_home_visit_fee")), clinic = fee(r.p("doc_clinic_visit_fee"));
			if (home == null || clinic == null)
				return r.no("Please enter a valid fee");
			boolean needed = r.p("amount_needed").equals("1");
			if (needed && home.equals("0") && clinic.equals("0"))
				return r.no("Please enter fee");
			e.put("status", "confirmed").put("confirmed", Store.today()).put("homeFee", home).put("clinicFee", clinic)
					.put("amountNeeded", needed ? "1" : "0");
			Store.User p = s.user(e.getInt("patientId"));
			Records.patientRow(s, u, p);
			s.notify(p, "emergency", "acceptGeneralNotif", "Dr. " + u.name()
					+ " has accepted your emergency request and is on the way").from(u);
			s.notify(u, "mmd", "EMY", "You have confirmed the emergency request of " + p.name()).from(p);
			return r.ok("You have accepted the emergency request");
		}
		case "rejectGeneralNotif": {
			JSONObject e = pending(s, u, r.p("id"));
			if (e == null)
				return r.no("This emergency request is no longer pending");
			e.put("status", "rejected");
			return r.ok("You have rejected the emergency request");
		}
		default: { // uploadImageOrPrescriptionEmergencies
			JSONObject e = Care.row(s, "emergencies", r.p("appointId"));
			if (e == null || !e.getString("type").equals("Doctor") || e.getInt("responderId") != u.id
					|| !e.getString("status").equals("confirmed"))
				return r.no("This emergency is not one you attend");
			Store.User p = s.user(e.getInt("patientId"));
			JSONObject doc = Records.document(r, p.id, Records.patientRow(s, u, p).getInt("id"), u.id, "" + e.getInt("id"));
			if (doc == null)
				return r.no("Please select a document");
			e.getJSONArray("documents").put(doc.getString("url"));
			s.notify(p, "mmd", r.p("type"), "Dr. " + u.name() + " has uploaded a document for you").from(u);
			return r.ok("File Uploaded Successfully");
		}
		}
	}

	/** A patient's alert to the nearest attending doctors (general) or paramedics, one row each. */
	private JSONObject alert(Request r, Store.User u, boolean general) throws Exception {
		Store s = r.store;
		if (!r.p("latitude").trim().matches("-?[0-9.]+") || !r.p("longitude").trim().matches("-?[0-9.]+"))
			return r.no("Your location is not available");
		if (!u.emergencySubscribed() && u.emergencyTrialUsed)
			return r.no("Your free emergency alert has been used. Please subscribe to emergency services");
		double lat = Home.number(r.p("latitude")), lng = Home.number(r.p("longitude"));
		List<JSONObject> near;
		if (general) {
			List<JSONObject> doctors = new ArrayList<JSONObject>();
			for (Store.User d : s.users)
				if (d.side.equals("doctor") && d.verified && d.attendEmergency.equalsIgnoreCase("yes") && (d.lat != 0 || d.lng != 0))
					doctors.add(new JSONObject().put("id", d.id).put("latitude", "" + d.lat).put("longitude", "" + d.lng));
			near = Home.near(doctors, lat, lng, "latitude", "longitude", REACH);
		} else {
			near = Home.near(Care.rows(s, "paramedics"), lat, lng, "latitude", "longitude", REACH);
		}
		if (near.isEmpty())
			return r.no(general ? "No general physician is available near you right now. Please call an ambulance"
					: "No paramedic is available near you right now. Please call an ambulance");
		if (!u.emergencySubscribed())
			u.emergencyTrialUsed = true;
		u.lat = lat;
		u.lng = lng;
		int alertId = s.nextId("alerts");
		String address = Care.place(lat, lng);
		for (JSONObject x : near.subList(0, Math.min(RESPONDERS, near.size()))) {
			JSONObject e = new JSONObject().put("id", s.nextId("emergencies")).put("alertId", alertId).put("patientId", u.id)
					.put("type", general ? "Doctor" : "Paramedic").put("responderId", x.getInt("id")).put("status", "pending")
					.put("lat", lat).put("lng", lng).put("address", address).put("created", Store.now()).put("homeFee", "0")
					.put("clinicFee", "0").put("amountNeeded", "0").put("confirmed", "").put("paid", false)
					.put("amountPaid", "0").put("documents", new JSONArray());
			s.list("emergencies").add(e);
			String text = u.name() + " needs emergency help near " + address;
			if (general)
				s.notify(s.user(x.getInt("id")), "emergency", "emergencyGP", text).from(u);
			else
				s.sms(x.getString("phone_number"), "ObviVio emergency: " + text + " (" + lat + ", " + lng + "). Call "
						+ u.countryCode + u.mobile);
		}
		return r.ok(general ? "A notification has been sent to the nearest general physicians"
				: "A notification has been sent to the nearest paramedics");
	}

	/** A row of getEmergencies1: the responder's side of the patient's alert. */
	private static JSONObject forPatient(Store s, JSONObject e) throws Exception {
		JSONObject o = new JSONObject().put("patient_id", "" + e.getInt("patientId")).put("user_id", "" + e.getInt("responderId"))
				.put("notif_id", "" + e.getInt("id")).put("created", e.getString("created"))
				.put("status", e.getString("status").substring(0, 1).toUpperCase() + e.getString("status").substring(1))
				.put("type", e.getString("type")).put("doc_home_visit_fee", e.getString("homeFee"))
				.put("doc_clinic_visit_fee", e.getString("clinicFee")).put("amount_needed", e.getString("amountNeeded"))
				.put("amount_status", e.getBoolean("paid") ? "paid" : "not paid").put("amount_paid", e.getString("amountPaid"));
		if (e.getString("type").equals("Doctor")) {
			Store.User d = s.user(e.getInt("responderId"));
			JSONObject clinic = Care.clinic(s, d);
			return o.put("first_name", d.firstName).put("last_name", d.lastName).put("email", d.email)
					.put("country_code", d.countryCode).put("phone_number", d.mobile).put("imgUrls", d.image)
					.put("clinic_address", clinic != null ? Doctors.address(clinic) : "")
					.put("user_latitude", "" + d.lat).put("user_longitude", "" + d.lng)
					.put("ClinicLatitude", clinic != null ? clinic.getString("lat") : "")
					.put("ClinicLongitude", clinic != null ? clinic.getString("lng") : "");
		}
		JSONObject p = Care.row(s, "paramedics", "" + e.getInt("responderId"));
		String[] name = (p.getString("name") + " ").split(" ", 2);
		return o.put("first_name", name[0]).put("last_name", name[1].trim()).put("email", "").put("country_code", "+91")
				.put("phone_number", p.getString("phone_number")).put("imgUrls", p.getString("image"))
				.put("clinic_address", p.getString("address")).put("user_latitude", p.getString("latitude"))
				.put("user_longitude", p.getString("longitude")).put("ClinicLatitude", "").put("ClinicLongitude", "");
	}

	private static JSONObject notification(JSONObject e) throws Exception {
		JSONObject o = new JSONObject().put("address", e.getString("address")).put("lat", "" + e.getDouble("lat"))
				.put("long", "" + e.getDouble("lng"));
		return o.put("amount_needed", e.getString("amountNeeded")).put("amount_status", e.getBoolean("paid") ? "paid" : "not paid")
				.put("amount_paid", e.getString("amountPaid"));
	}

	/** The doctor's rows with this status, newest first. */
	private static List<JSONObject> mine(Store s, Store.User d, String status) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject e : Care.newestFirst(Care.rows(s, "emergencies")))
			if (e.getString("type").equals("Doctor") && e.getInt("responderId") == d.id && e.getString("status").equals(status))
				out.add(e);
		return out;
	}

	private static JSONObject pending(Store s, Store.User d, String id) throws Exception {
		JSONObject e = Care.row(s, "emergencies", id);
		return e != null && e.getString("type").equals("Doctor") && e.getInt("responderId") == d.id
				&& e.getString("status").equals("pending") ? e : null;
	}

	/** A typed fee as a whole number of rupees ("" = "0"), or null when it is not one. */
	private static String fee(String typed) {
		String t = typed.trim();
		if (t.length() == 0)
			return "0";
		return t.matches("[0-9]{1,7}") ? "" + Integer.parseInt(t) : null;
	}
}

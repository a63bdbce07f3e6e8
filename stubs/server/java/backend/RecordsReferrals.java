/* Back-end stand-in: referrals of patients from one doctor to another. */
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * List kept here:
 * "referrals": {id, fromId (referring doctor), toId (the doctor referred to, 0 while that number has no account), toMobile,
 *              toName, patientId (the referring doctor's "patients" row), notes, attachment (URL or ""),
 *              status ("0" pending, "1" accepted, "2" declined, "3" cancelled), created (UTC yyyy-MM-dd HH:mm:ss)}
 * A referral is accepted by booking the patient in: createAppointment with refer_id (Records wraps that method).
 */
public class RecordsReferrals implements Handler {

	static void register(Methods m) {
		m.add("doctor", new RecordsReferrals(), "check_Doctor", "send_Referral", "past_referral_list", "cancel_past_referral",
				"detail_Referral", "list_Referral", "action_Referral");
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store s = r.store;
		Store.User u = r.user();
		switch (r.method) {
		case "check_Doctor": {
			Store.User d = s.byMobile("doctor", r.p("phone_number"));
			if (d == null || !d.verified)
				return r.no("This doctor is not registered with ObviVio");
			List<JSONObject> clinics = Doctors.clinics(s, d.id);
			String degrees = (Doctors.get(d, "graduation", "") + ", " + Doctors.get(d, "postGraduation", "")).replaceAll("^, |, $", "");
			return r.ok("").put("doctorArray", new JSONObject().put("Id", "" + d.id).put("doctorUniqId", d.uniqueId)
					.put("Name", d.name()).put("mobileNumber", d.mobile).put("Speciality", Doctors.speciality(d))
					.put("imageUrl", d.image).put("doctorRating", "" + Doctors.rating(s, d)).put("certificateStatus", Doctors.certified(d))
					.put("likeCount", "" + DoctorsSearch.count(s, d, "Like")).put("qualification", degrees)
					.put("Address", clinics.isEmpty() ? "" : clinics.get(0).getString("address")));
		}
		case "send_Referral": {
			JSONObject row = Records.row(s, u, r.p("patient_id"));
			if (row == null)
				return r.no("Please select a patient");
			if (r.p("notes").trim().length() == 0)
				return r.no("Please Add Referral Note");
			if (Store.digits(r.p("phone_number")).length() == 0)
				return r.no("Please select a doctor");
			Store.User to = s.byMobile("doctor", r.p("phone_number"));
			if (to == u)
				return r.no("You can not refer a patient to yourself");
			Request.Upload f = r.files.get("document");
			JSONObject x = new JSONObject().put("id", s.nextId("referrals")).put("fromId", u.id)
					.put("toId", to != null && to.verified ? to.id : 0).put("toMobile", r.p("phone_number"))
					.put("toName", r.p("to_name").trim()).put("patientId", row.getInt("id")).put("notes", r.p("notes").trim())
					.put("attachment", f == null ? "" : s.save(r.base, f.filename, f.bytes)).put("status", "0")
					.put("created", Store.now());
			s.list("referrals").add(x);
			if (x.getInt("toId") > 0)
				note(s, to, u, "Dr. " + u.name() + " has referred " + row.getString("name") + " to you");
			else
				s.sms(r.p("phone_number"), "Dr. " + u.name() + " has referred " + row.getString("name")
						+ " to you on ObviVio. Join ObviVio with this number to see the referral.");
			Store.User p = Records.account(s, row);
			if (p != null)
				note(s, p, u, "Dr. " + u.name() + " has referred you to " + name(s, x));
			return r.ok("Your referral has been sent to " + name(s, x));
		}
		case "past_referral_list":
		case "list_Referral": {
			boolean mine = r.method.equals("past_referral_list");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (Object o : s.list("referrals")) {
				JSONObject x = (JSONObject) o;
				if (!mine && x.getInt("toId") == 0 && Store.digits(x.getString("toMobile")).equals(Store.digits(u.mobile)))
					x.put("toId", u.id);
				if (x.getInt(mine ? "fromId" : "toId") != u.id)
					continue;
				JSONObject row = patientOf(s, x);
				Store.User from = s.user(x.getInt("fromId"));
				JSONObject i = new JSONObject().put("refer_id", "" + x.getInt("id")).put("patient_id", "" + row.getInt("id"))
						.put("patient_name", row.getString("name")).put("patient_age", Records.age(row.getString("age")))
						.put("gender", row.getString("gender")).put("ImageUrl", row.getString("image"))
						.put("refer_date", date(x)).put("status", x.getString("status"));
				out.add(0, mine ? i.put("refered_to_doctor", name(s, x)) : i.put("refered_from_doctor", "Dr. " + from.name()));
			}
			if (!mine)
				SocialNotes.markRead(s, u, "refer");
			return r.ok("").put("response", new JSONArray(out));
		}
		case "detail_Referral": {
			JSONObject x = referral(s, r.p("referal_id"));
			if (x == null || x.getInt("fromId") != u.id && x.getInt("toId") != u.id)
				return r.no("This referral could not be found");
			JSONObject row = patientOf(s, x);
			Store.User from = s.user(x.getInt("fromId"));
			Store.User p = Records.account(s, row);
			JSONObject pt = new JSONObject().put("type", "Doctor").put("id", "" + row.getInt("id"))
					.put("first_name", row.getString("firstName")).put("last_name", row.getString("lastName"))
					.put("gender", row.getString("gender")).put("age_or_dob", Records.age(row.getString("age")))
					.put("add", p == null ? "" : Records.place(p)).put("phone_number", row.getString("mobile"))
					.put("allergies", p == null ? "" : Records.extra(p, "allergies")).put("image", row.getString("image"))
					.put("email", row.getString("email")).put("country_code", row.getString("countryCode"));
			return r.ok("").put("response", new JSONObject().put("Patient", pt)
					.put("DoctorFrom", new JSONObject().put("id", "" + from.id).put("first_name", from.firstName)
							.put("last_name", from.lastName))
					.put("PatientReferral", new JSONObject().put("id", "" + x.getInt("id")).put("attachment", x.getString("attachment"))
							.put("notes", x.getString("notes")).put("created", date(x)).put("status", x.getString("status"))));
		}
		case "action_Referral": {
			JSONObject x = referral(s, r.p("referal_id"));
			if (x == null || x.getInt("toId") != u.id)
				return r.no("This referral could not be found");
			if (!x.getString("status").equals("0"))
				return r.no("This referral has already been answered");
			if (!r.p("status").equals("2"))
				return r.no("Book the patient in to accept the referral");
			x.put("status", "2");
			note(s, s.user(x.getInt("fromId")), u, "Dr. " + u.name() + " has declined your referral of " + patientOf(s, x).getString("name"));
			return r.ok("The referral has been declined");
		}
		default: { // cancel_past_referral
			JSONObject x = referral(s, r.p("refer_id"));
			if (x == null || x.getInt("fromId") != u.id)
				return r.no("This referral could not be found");
			if (!x.getString("status").equals("0"))
				return r.no("This referral can not be cancelled any more");
			x.put("status", "3");
			if (x.getInt("toId") > 0)
				note(s, s.user(x.getInt("toId")), u, "Dr. " + u.name() + " has cancelled the referral of " + patientOf(s, x).getString("name"));
			return r.ok("The referral has been cancelled");
		}
		}
	}

	/** The doctor referred to has booked the referred patient in (createAppointment with refer_id): the referral is accepted. */
	static void accepted(Store s, Store.User doctor, JSONObject x) throws Exception {
		x.put("status", "1");
		note(s, s.user(x.getInt("fromId")), doctor, "Dr. " + doctor.name() + " has accepted your referral of "
				+ patientOf(s, x).getString("name"));
	}

	private static void note(Store s, Store.User to, Store.User from, String message) {
		s.notify(to, "refer", "Refer", message).from(from);
	}

	static JSONObject referral(Store s, String id) throws Exception {
		for (Object o : s.list("referrals"))
			if (String.valueOf(((JSONObject) o).getInt("id")).equals(id.trim()))
				return (JSONObject) o;
		return null;
	}

	private static JSONObject patientOf(Store s, JSONObject x) throws Exception {
		JSONObject row = Records.row(s, x.getInt("patientId"));
		if (row == null)
			throw new Request.Fail("The referred patient could not be found");
		return row;
	}

	/** The name of the doctor referred to: his account's name, else the name the referrer gave. */
	private static String name(Store s, JSONObject x) throws Exception {
		Store.User to = s.user(x.getInt("toId"));
		return to != null ? "Dr. " + to.name() : x.getString("toName");
	}

	/** The referral's day, dd-MM-yyyy. */
	private static String date(JSONObject x) throws Exception {
		return Appointments.show(x.getString("created").substring(0, 10));
	}
}

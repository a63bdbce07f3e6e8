/* Back-end stand-in: the records methods: a doctor's patient list, medical documents and the patient's own profile (pharmacy orders in RecordsPharmacy, referrals in RecordsReferrals). */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Lists kept here (JSONObject rows):
 * "patients":  a doctor's patient list {id, doctorId, userId (the patient's account, 0 while none), name, firstName, lastName,
 *              mobile, countryCode, email, gender, age, medicalConditions, image, clinicId}
 * "documents": {id, userId (the patient's account, 0 if none), patientId ("patients" row id, 0 if none), doctorId (uploader, 0 = the
 *              patient), appointId, type (prescriptions|medicalreports|imagegallery|misc), name, url, created (local yyyy-MM-dd HH:mm:ss)}
 * The patient's own profile extras are kept in User.data: bloodGroup, allergies, emergencyContactNumber, ageOrDob.
 */
public class Records implements Handler {

	static void register(Methods m) {
		Records h = new Records();
		m.add("doctor", h, "searchPatients", "searchPatientsN", "addPatient", "edit_patient", "get_patient_from_number",
				"viewPatientProfile");
		m.add("both", h, "createPatientlist");
		m.add("both", h, "viewDocuments");
		m.add("patient", h, "uploadDocument", "deleteDocument", "myProfile", "updateProfile");
		RecordsPharmacy.register(m);
		RecordsReferrals.register(m);
		// a doctor referred to accepts the referral by booking the patient in (CreateAppointment with refer_id)
		final Handler create = m.get("doctor", "createAppointment");
		if (create != null)
			m.add("doctor", new Handler() {
				@Override
				public JSONObject handle(Request r) throws Exception {
					JSONObject x = r.p("appoit_id").length() == 0 ? RecordsReferrals.referral(r.store, r.p("refer_id")) : null;
					if (x != null && (x.getInt("toId") != r.user().id || !x.getString("status").equals("0")))
						return r.no("This referral can not be accepted any more");
					JSONObject o = create.handle(r);
					if (x != null && o.optString("status").equals("SUCCESS"))
						RecordsReferrals.accepted(r.store, r.user(), x);
					return o;
				}
			}, "createAppointment");
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store s = r.store;
		Store.User u = r.user();
		switch (r.method) {
		case "searchPatients":
		case "searchPatientsN": {
			List<JSONObject> all = new ArrayList<JSONObject>();
			String q = r.p("searchFor").trim().toLowerCase();
			for (JSONObject row : patients(s, u))
				if (q.length() == 0 || row.getString("name").toLowerCase().contains(q) || row.getString("mobile").contains(q)
						|| row.getString("email").toLowerCase().contains(q))
					all.add(row);
			JSONArray out = new JSONArray();
			for (JSONObject row : Home.page(all, Home.number(r.p("limit"), 0), Home.number(r.p("offset"), 10)))
				out.put(new JSONObject().put("Patient", patient(s, row)));
			if (out.length() == 0 && r.method.equals("searchPatientsN"))
				return r.ok("No patient found");
			return r.ok("").put("response", out).put("totalRecords", all.size());
		}
		case "addPatient":
		case "edit_patient": {
			if (r.p("firstName").trim().length() == 0)
				return r.no("Please enter first name");
			if (Store.digits(r.p("mobile")).length() == 0)
				return r.no("Please enter mobile number");
			JSONObject row;
			if (r.method.equals("edit_patient")) {
				row = row(s, u, r.p("patient_id"));
				if (row == null)
					return r.no("This patient is not in your list");
			} else {
				for (JSONObject x : patients(s, u))
					if (Store.digits(x.getString("mobile")).equals(Store.digits(r.p("mobile"))))
						return r.no("This patient is already in your patient list").put("userInfo", userInfo(s, x));
				row = newRow(s, u, r.p("firstName"), r.p("mobile"));
			}
			row.put("firstName", r.p("firstName").trim()).put("lastName", r.p("lastName").trim())
					.put("name", (r.p("firstName").trim() + " " + r.p("lastName").trim()).trim()).put("mobile", r.p("mobile").trim())
					.put("email", r.p("email").trim()).put("gender", r.p("gender")).put("age", r.p("ageOrDob"))
					.put("medicalConditions", r.p("medicalConditions")).put("clinicId", r.p("clinicId"));
			if (r.p("countryCode").trim().length() > 0)
				row.put("countryCode", r.p("countryCode").trim());
			Request.Upload image = r.files.get("image");
			if (image != null)
				row.put("image", s.save(r.base, image.filename, image.bytes));
			else if (r.p("imageUrl").length() > 0)
				row.put("image", r.p("imageUrl"));
			account(s, row);
			if (r.method.equals("edit_patient"))
				return r.ok("The patient's details have been updated");
			s.sms(row.getString("countryCode") + row.getString("mobile"), "Dr. " + u.name()
					+ " has added you to the patient list on ObviVio. Download the app to see your records.");
			return r.ok("A welcome message has been sent to your patient").put("userInfo", userInfo(s, row));
		}
		case "get_patient_from_number": {
			String mobile = r.p("mobile_number");
			Store.User p = s.byMobile("patient", mobile);
			JSONObject found = null;
			for (Object o : s.list("patients")) {
				JSONObject x = (JSONObject) o;
				if (Store.digits(x.getString("mobile")).equals(Store.digits(mobile))
						&& (found == null || x.getInt("doctorId") == u.id))
					found = x;
			}
			JSONObject pt;
			if (p != null && p.verified)
				pt = new JSONObject().put("first_name", p.firstName).put("last_name", p.lastName).put("gender", p.gender)
						.put("email", p.email).put("medical_conditions", p.medicalConditions).put("ImageUrl", p.image)
						.put("age_or_dob", extra(p, "ageOrDob")).put("verified", "Yes");
			else if (found != null)
				pt = new JSONObject().put("first_name", found.getString("firstName")).put("last_name", found.getString("lastName"))
						.put("gender", found.getString("gender")).put("email", found.getString("email"))
						.put("medical_conditions", found.getString("medicalConditions")).put("ImageUrl", found.getString("image"))
						.put("age_or_dob", found.getString("age")).put("verified", "No");
			else
				return r.no("No patient is registered with this number");
			return r.ok("").put("response", new JSONObject().put("Patient", pt));
		}
		case "viewPatientProfile": {
			JSONObject row = row(s, u, r.p("patientId"));
			if (row == null)
				return r.no("This patient is not in your list");
			Store.User p = account(s, row);
			JSONObject i = new JSONObject().put("firstName", row.getString("firstName")).put("lastName", row.getString("lastName"))
					.put("mobileNumber", row.getString("mobile")).put("country_code", row.getString("countryCode"))
					.put("email", row.getString("email")).put("Gender", row.getString("gender")).put("ageOrDob", age(row.getString("age")))
					.put("Password", "").put("medicalConditions", row.getString("medicalConditions"))
					.put("imageUrl", row.getString("image")).put("add", "");
			if (p != null)
				i.put("bloodGroup", extra(p, "bloodGroup")).put("allergies", extra(p, "allergies")).put("otherReleventField", p.otherInfo)
						.put("emergencyContactNumber", extra(p, "emergencyContactNumber")).put("add", place(p));
			return r.ok("").put("userInfo", i);
		}
		case "createPatientlist": {
			JSONArray list;
			try {
				list = new JSONArray(r.p("list"));
			} catch (Exception e) {
				list = new JSONArray();
			}
			int added = 0;
			next: for (int i = 0; i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				String mobile = c.optString("number").trim();
				if (Store.digits(mobile).length() == 0)
					continue;
				if (u.side.equals("patient")) { // a patient invites the contacts picked
					s.sms(mobile, u.name() + " invites you to ObviVio. Sign up with the promo code " + u.promoCode + ".");
					added++;
					continue;
				}
				for (JSONObject x : patients(s, u))
					if (Store.digits(x.getString("mobile")).endsWith(Store.digits(mobile))
							|| Store.digits(mobile).endsWith(Store.digits(x.getString("mobile"))))
						continue next;
				String name = c.optString("name").trim();
				int cut = name.lastIndexOf(' ');
				JSONObject row = newRow(s, u, cut < 0 ? name : name.substring(0, cut), mobile);
				row.put("lastName", cut < 0 ? "" : name.substring(cut + 1)).put("name", name);
				account(s, row);
				s.sms(mobile, "Dr. " + u.name() + " has added you to the patient list on ObviVio. Download the app to see your records.");
				added++;
			}
			if (list.length() == 0)
				return r.no("Please select number");
			if (u.side.equals("patient"))
				return r.ok(added + (added == 1 ? " invitation has" : " invitations have") + " been sent");
			return r.ok(added == 0 ? "These contacts are already in your patient list"
					: added + (added == 1 ? " patient has" : " patients have") + " been added to your list");
		}
		case "uploadDocument": {
			if (r.p("type").length() == 0)
				return r.no("Please choose the type of the document");
			JSONObject d = document(r, u.id, 0, 0, "");
			if (d == null)
				return r.no("Please choose a document to upload");
			return r.ok("Your document has been uploaded");
		}
		case "viewDocuments": {
			JSONObject row = null;
			if (u.side.equals("doctor")) {
				row = row(s, u, r.p("patientId"));
				if (row == null)
					return r.no("This patient is not in your list");
				account(s, row);
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Object o : s.list("documents")) {
				JSONObject d = (JSONObject) o;
				boolean seen = row == null ? d.getInt("userId") == u.id
						: d.getInt("doctorId") == u.id && d.getInt("patientId") == row.getInt("id")
								|| d.getInt("doctorId") == 0 && row.getInt("userId") > 0 && d.getInt("userId") == row.getInt("userId");
				if (seen && d.getString("type").equalsIgnoreCase(r.p("type")))
					mine.add(0, d);
			}
			if (mine.isEmpty())
				return r.no("No documents found");
			JSONArray out = new JSONArray();
			for (JSONObject d : mine)
				out.put(new JSONObject().put("PatientDocument", new JSONObject().put("id", "" + d.getInt("id"))
						.put("name", d.getString("name")).put("documentUrl", d.getString("url")).put("created", d.getString("created"))));
			return r.ok("").put("response", out);
		}
		case "deleteDocument":
			for (Object o : s.list("documents")) {
				JSONObject d = (JSONObject) o;
				if (String.valueOf(d.getInt("id")).equals(r.p("documentId")) && d.getInt("userId") == u.id) {
					s.list("documents").remove(o);
					return r.ok("Your document has been deleted");
				}
			}
			return r.no("This document was not found");
		case "myProfile":
			return r.ok("").put("userInfo", profile(u));
		default: { // updateProfile
			Store.User e = s.byEmail("patient", r.p("email").trim());
			if (e != null && e != u && e.verified)
				return r.no("This email is already registered");
			if (r.p("newPassword").length() > 0) {
				if (u.password != null && !u.password.equals(Store.hash(u, r.p("currentPassword"))))
					return r.no("Current password is incorrect");
				if (r.p("newPassword").length() < 6)
					return r.no("New password should have at least 6 characters");
				u.password = Store.hash(u, r.p("newPassword"));
			}
			u.firstName = r.p("firstName").trim();
			u.lastName = r.p("lastName").trim();
			u.email = r.p("email").trim();
			u.gender = r.p("gender");
			u.medicalConditions = r.p("medicalConditions");
			u.otherInfo = r.p("otherReleventField");
			u.country = r.p("country");
			u.countryId = r.p("countryId");
			u.pincode = r.p("pincode");
			u.data.put("bloodGroup", r.p("bloodGroup"));
			u.data.put("allergies", r.p("allergies"));
			u.data.put("emergencyContactNumber", r.p("emergencyContactNumber"));
			// EditProfile sends a date of birth twice (as shown, then as y-m-d): the first is kept, as the screens show it
			List<String> dob = r.lists.get("ageOrDob");
			u.data.put("ageOrDob", dob == null ? "" : dob.get(0).trim());
			Request.Upload image = r.files.get("image");
			if (image != null)
				u.image = s.save(r.base, image.filename, image.bytes);
			return r.ok("Your profile has been updated").put("userInfo", profile(u));
		}
		}
	}

	/** The patient's profile as myProfile and updateProfile send it. */
	private static JSONObject profile(Store.User u) throws Exception {
		return new JSONObject().put("firstName", u.firstName).put("lastName", u.lastName).put("mobileNumber", u.mobile)
				.put("country_code", u.countryCode).put("email", u.email).put("Password", u.password == null ? "" : "********")
				.put("bloodGroup", extra(u, "bloodGroup")).put("allergies", extra(u, "allergies"))
				.put("otherReleventField", u.otherInfo).put("emergencyContactNumber", extra(u, "emergencyContactNumber"))
				.put("medicalConditions", u.medicalConditions).put("imageUrl", u.image).put("countryId", u.countryId)
				.put("country", u.country).put("pincode", u.pincode).put("ageOrDob", age(u.data.get("ageOrDob")))
				.put("Gender", u.gender);
	}

	/**
	 * Keeps an uploaded document (the "document" file part, or the link in image_url) of the given type and name; null when
	 * the request holds neither. For the doctors' upload methods too: userId, patientId ("patients" row) and doctorId as in
	 * the "documents" list.
	 */
	public static JSONObject document(Request r, int userId, int patientId, int doctorId, String appointId) throws Exception {
		Request.Upload f = r.files.get("document");
		String link = r.p("image_url").trim();
		if (f == null && link.length() == 0)
			return null;
		String name = r.p("name").trim();
		if (name.length() == 0)
			name = f != null ? f.filename : link.replaceAll("[?#].*", "").replaceAll(".*/", "");
		JSONObject d = new JSONObject().put("id", r.store.nextId("documents")).put("userId", userId).put("patientId", patientId)
				.put("doctorId", doctorId).put("appointId", appointId).put("type", r.p("type")).put("name", name)
				.put("url", f != null ? r.store.save(r.base, f.filename, f.bytes) : link)
				.put("created", Store.local());
		r.store.list("documents").add(d);
		return d;
	}

	/** The doctor's patient list, by name; the patients booked with him join it. */
	static List<JSONObject> patients(Store s, Store.User doctor) throws Exception {
		for (JSONObject a : s.<JSONObject> list("appointments"))
			if (a.optInt("doctorId") == doctor.id && !a.optString("status").equals("rejected"))
				rowOf(s, doctor, a);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list("patients"))
			if (((JSONObject) o).getInt("doctorId") == doctor.id)
				out.add((JSONObject) o);
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("name").compareToIgnoreCase(b.optString("name"));
			}
		});
		return out;
	}

	/**
	 * The doctor's row for the patient of an appointment: by account, else by the mobile the doctor booked with (made from
	 * the booking when there is none); null when the booking has neither.
	 */
	static JSONObject rowOf(Store s, Store.User doctor, JSONObject a) throws Exception {
		Store.User p = s.user(a.optInt("patientId"));
		if (p != null && p.side.equals("patient"))
			return patientRow(s, doctor, p);
		if (Store.digits(a.optString("mobile")).length() == 0)
			return null;
		for (JSONObject x : s.<JSONObject> list("patients"))
			if (x.getInt("doctorId") == doctor.id && Store.digits(x.getString("mobile")).equals(Store.digits(a.optString("mobile"))))
				return x;
		return newRow(s, doctor, a.optString("first_name"), a.optString("mobile")).put("lastName", a.optString("last_name"))
				.put("name", (a.optString("first_name") + " " + a.optString("last_name")).trim()).put("email", a.optString("email"))
				.put("gender", a.optString("gender")).put("age", a.optString("age")).put("image", a.optString("image"))
				.put("countryCode", a.optString("countryCode").length() > 0 ? a.optString("countryCode") : "+91")
				.put("clinicId", a.optString("clinicId"));
	}

	/** The doctor's "patients" row with this id, or null. */
	public static JSONObject row(Store s, Store.User doctor, String id) throws Exception {
		JSONObject x = row(s, Home.number(id, 0));
		return x != null && x.getInt("doctorId") == doctor.id ? x : null;
	}

	/** The "patients" row with this id, or null. */
	static JSONObject row(Store s, int id) throws Exception {
		for (JSONObject x : s.<JSONObject> list("patients"))
			if (x.getInt("id") == id)
				return x;
		return null;
	}

	/** The doctor's row for this patient account (matched by account or mobile), made from the account when there is none. */
	public static JSONObject patientRow(Store s, Store.User doctor, Store.User patient) throws Exception {
		for (JSONObject x : s.<JSONObject> list("patients"))
			if (x.getInt("doctorId") == doctor.id
					&& (x.getInt("userId") == patient.id || Store.digits(x.getString("mobile")).equals(Store.digits(patient.mobile))))
				return x.put("userId", patient.id);
		JSONObject row = newRow(s, doctor, patient.firstName, patient.mobile);
		if (patient.countryCode.length() > 0)
			row.put("countryCode", patient.countryCode);
		row.put("userId", patient.id).put("lastName", patient.lastName).put("name", patient.name()).put("email", patient.email)
				.put("gender", patient.gender).put("image", patient.image)
				.put("medicalConditions", patient.medicalConditions).put("age", extra(patient, "ageOrDob"));
		return row;
	}

	/** A new row of the doctor's list; its dialling code is the doctor's own until one is given. */
	private static JSONObject newRow(Store s, Store.User doctor, String firstName, String mobile) throws Exception {
		JSONObject row = new JSONObject().put("id", s.nextId("patients")).put("doctorId", doctor.id).put("userId", 0)
				.put("firstName", firstName).put("lastName", "").put("name", firstName).put("mobile", mobile)
				.put("countryCode", doctor.countryCode.length() > 0 ? doctor.countryCode : "+91")
				.put("email", "").put("gender", "").put("age", "").put("medicalConditions", "").put("image", "").put("clinicId", "");
		s.list("patients").add(row);
		return row;
	}

	/** The verified patient account of the row (linked by mobile once the patient has signed up), or null. */
	static Store.User account(Store s, JSONObject row) throws Exception {
		Store.User p = row.getInt("userId") > 0 ? s.user(row.getInt("userId")) : s.byMobile("patient", row.getString("mobile"));
		if (p == null || !p.verified)
			return null;
		row.put("userId", p.id);
		return p;
	}

	/** The Patient item of the list and search replies. */
	static JSONObject patient(Store s, JSONObject row) throws Exception {
		Store.User p = account(s, row);
		JSONObject last = null;
		for (Object o : s.list("appointments")) {
			JSONObject a = (JSONObject) o;
			if (a.optInt("doctorId") == row.getInt("doctorId") && visitOf(a, row)
					&& !a.optString("status").matches("rejected|cancelled")
					&& (last == null || (a.optString("date") + a.optString("time")).compareTo(last.optString("date") + last.optString("time")) > 0))
				last = a;
		}
		return new JSONObject().put("id", "" + row.getInt("id")).put("first_name", row.getString("firstName"))
				.put("last_name", row.getString("lastName")).put("email", row.getString("email")).put("ImageUrl", row.getString("image"))
				.put("appointExists", last == null ? "No" : "Yes").put("last_visit_date", last == null ? "" : last.optString("date"))
				.put("last_visit_time", last == null ? "" : last.optString("time"))
				.put("appointment_id", last == null ? "" : last.optString("id")).put("gender", row.getString("gender"))
				.put("age_or_dob", age(row.getString("age"))).put("country_code", row.getString("countryCode"))
				.put("phone_number", row.getString("mobile")).put("patient_id", "" + row.getInt("userId"))
				.put("medical_conditions", row.getString("medicalConditions")).put("verified", p != null ? "Yes" : "No");
	}

	/** Whether the appointment is one of this row's patient (by account, or by the mobile the doctor booked with). */
	private static boolean visitOf(JSONObject a, JSONObject row) throws Exception {
		return row.getInt("userId") > 0 && a.optInt("patientId") == row.getInt("userId")
				|| Store.digits(a.optString("mobile")).length() > 0 && Store.digits(a.optString("mobile")).equals(Store.digits(row.getString("mobile")));
	}

	/** The userInfo block of addPatient. */
	private static JSONObject userInfo(Store s, JSONObject row) throws Exception {
		return new JSONObject().put("id", "" + row.getInt("id")).put("first_name", row.getString("firstName"))
				.put("last_name", row.getString("lastName")).put("countryCode", row.getString("countryCode"))
				.put("phone_number", row.getString("mobile")).put("imageUrl", row.getString("image")).put("email", row.getString("email"))
				.put("gender", row.getString("gender")).put("age_or_dob", age(row.getString("age")));
	}

	/** An age or date of birth as the screens read it: "0" when none. */
	static String age(String v) {
		return v == null || v.trim().length() == 0 ? "0" : v.trim();
	}

	static String extra(Store.User u, String key) {
		String v = u.data.get(key);
		return v == null ? "" : v;
	}

	/** "country, pincode" of a patient account, as the profile screens show a location. */
	static String place(Store.User p) {
		return p.country.length() > 0 && p.pincode.length() > 0 ? p.country + ", " + p.pincode : p.country + p.pincode;
	}
}

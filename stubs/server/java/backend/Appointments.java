/* Back-end stand-in: appointments. Free slots come from the doctor's clinic hours ("clinics"/"slots", kept by Doctors) less the bookings already made; patients book and cancel, doctors confirm, reject, create, reschedule, cancel, mark attended and read their calendar and lists.
 * "appointments" rows: {id, doctorId, patientId (patient User id, 0 when the doctor booked someone without an account), clinicId,
 *   date "yyyy-MM-dd", time "HH:mm" (start), timeSlot "HH:mm - HH:mm", slotId ("<slots row id>_<HHmm>"), slotRow (slots row id),
 *   status pending|confirmed|rejected|cancelled, type routine|early, paid bool, amount, attended "yes"|"no",
 *   first_name, last_name, gender, age, countryCode, mobile, email, image, referId}.
 * Payments, orders and subscriptions: AppointmentsPay. */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Appointments implements Handler {

	static final String[] DAYS = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
	static final String[] DAY_KEYS = { "Sun", "Mon", "Tues", "Wed", "Thurs", "Fri", "Sat" };
	static final String TAKEN = "This time slot is not available.";

	public static void register(Methods m) {
		Appointments a = new Appointments();
		m.add("patient", a, "getBookDatess", "getAvailableTimeSlotss", "checkExists", "bookAppointment", "last_appoitment");
		m.add("both", a, "myAppointments", "cancelAppointment");
		m.add("doctor", a, "myAppointments_calander", "myAppointments_history", "updateAttendStatus",
				"uploadImageOrPrescription", "getPatientRequests", "confirmAppointment", "rejectAppointment",
				"check_appoitment_exist", "createAppointment", "getBookDates", "getAvailableTimeSlots");
		AppointmentsPay.register(m);
	}

	@Override
	public JSONObject handle(Request r) throws Exception {
		Store s = r.store;
		Store.User u = r.user();
		switch (r.method) {
		case "getBookDatess":
		case "getBookDates": {
			Store.User d = r.side.equals("doctor") ? u : doctor(s, r.p("doctorId"));
			JSONObject clinic = clinic(s, d, r.p(r.side.equals("doctor") ? "clinic_id" : "clinicId"));
			JSONArray booked = new JSONArray(), away = new JSONArray();
			Calendar c = Calendar.getInstance();
			for (int i = 0; i < 92; i++, c.add(Calendar.DATE, 1)) {
				String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
				List<String[]> all = slots(s, clinic, date);
				boolean full = all.size() > 0;
				for (String[] x : all)
					full = full && taken(s, d.id, date, x[1], null) != null;
				if (full)
					booked.put(new JSONObject().put("bookDate", date));
				if (SocialNotes.onVacation(s, d.id, date))
					away.put(new JSONObject().put("date", date));
			}
			JSONObject info = doctorInfo(s, d, clinic);
			for (int i = 0; i < 7; i++)
				info.put(DAY_KEYS[i], hours(s, clinic, DAYS[i]));
			return r.ok("").put("DateArray",
					new JSONObject().put("BookDate", booked).put("Vacations", away).put("doctorInfo", info));
		}
		case "getAvailableTimeSlotss":
		case "getAvailableTimeSlots": {
			boolean doc = r.side.equals("doctor");
			Store.User d = doc ? u : doctor(s, r.p("doctorId"));
			JSONObject clinic = clinic(s, d, r.p(doc ? "clinic_id" : "clinicId"));
			String date = date(r.p("date"));
			JSONArray timings = new JSONArray();
			for (String[] x : slots(s, clinic, date))
				timings.put(new JSONObject().put("id", x[0]).put("duration", x[1] + " - " + x[2])
						.put("address", clinic.optString("address")).put("clinic_id", clinic.optString("id"))
						.put("status", taken(s, d.id, date, x[1], null) == null ? "available" : "booked"));
			if (doc)
				return r.ok("").put("dataInfo", new JSONObject().put("Timings", timings).put("doctorInfo", doctorInfo(s, d, clinic)));
			JSONObject offer = offer(s, d, u, clinic);
			// the last element is read as the offer, not as a slot
			timings.put(new JSONObject().put("first_discount", offer.getString("first_discount")).put("doct_ava",
					offer.getString("doct_ava")));
			return r.ok("").put("Timings", timings);
		}
		case "checkExists": {
			Store.User d = doctor(s, r.p("doctorId"));
			String date = date(r.p("date"));
			String[] slot = slot(s, d, r.p("timeSlotId"), date);
			if (taken(s, d.id, date, slot[1], null) != null || SocialNotes.onVacation(s, d.id, date))
				return r.no(TAKEN);
			return r.ok("").put("response", offer(s, d, u, clinicById(s, slot[3])));
		}
		case "bookAppointment": {
			Store.User d = doctor(s, r.p("doctorId"));
			String date = date(r.p("appointmentDate"));
			if (date.compareTo(Store.today()) < 0)
				return r.no("Please choose a date from today on");
			String[] slot = slot(s, d, r.p("appointmentTimeSlotId"), date);
			if (taken(s, d.id, date, slot[1], null) != null || SocialNotes.onVacation(s, d.id, date))
				return r.no(TAKEN);
			JSONObject a = new JSONObject();
			if (r.params.containsKey("order_id")) {
				JSONObject o = offer(s, d, u, clinicById(s, slot[3]));
				double fee = Home.number(fee(s, d, clinicById(s, slot[3]))), paid = Home.number(AppointmentsPay.order(s, u, r.p("order_id")));
				int use = Integer.parseInt(o.getString("use_discount"));
				// the fee, less the first-payment discount, or less the repeat-visit discount (as MyAppointmentDoctorPayment charges)
				if (!(paid == fee || paid == fee - Home.number(o.getString("first_discount"))
						|| o.has("discount") && use > 0 && use < 6 && paid == fee - Home.number(o.getString("discount"))))
					return r.no("The amount paid does not match the fee");
				JSONObject p = AppointmentsPay.settle(r, u, "Appointment", d, -1);
				a.put("paid", true).put("amount", p.getString("amount"));
			} else
				a.put("paid", false).put("amount", fee(s, d, clinicById(s, slot[3])));
			a.put("id", s.nextId("appointments")).put("doctorId", d.id).put("patientId", u.id).put("clinicId", slot[3])
					.put("date", date).put("time", slot[1]).put("timeSlot", slot[1] + " - " + slot[2]).put("slotId", slot[0])
					.put("slotRow", slot[4]).put("status", "pending")
					.put("type", r.p("appointmentType").equalsIgnoreCase("Early") ? "early" : "routine").put("attended", "no")
					.put("first_name", u.firstName).put("last_name", u.lastName).put("gender", u.gender)
					.put("age", "").put("countryCode", u.countryCode).put("mobile", u.mobile).put("email", u.email)
					.put("image", u.image).put("referId", "");
			s.list("appointments").add(a);
			Store.Note n = s.notify(d, "appointment", "Appointment", u.name() + " has requested " + (a.getBoolean("paid") ? "a paid " : "a ")
					+ label(a).toLowerCase() + " appointment on " + show(date) + " at " + a.getString("timeSlot") + ".");
			n.from(u).extra.put("conversation_id", date);
			return r.ok(a.getBoolean("paid") ? "Your payment is received and your appointment request has been sent to the doctor"
					: "Your appointment request has been sent to the doctor");
		}
		case "last_appoitment": {
			JSONObject last = null;
			for (JSONObject a : s.<JSONObject> list("appointments"))
				if (a.getInt("patientId") == u.id && a.getString("attended").equals("yes") && !DoctorsSearch.rated(s, "" + a.getInt("id"))
						&& (last == null || key(a).compareTo(key(last)) > 0))
					last = a;
			if (last == null)
				return r.ok("").put("response", new JSONObject());
			Store.User d = s.user(last.getInt("doctorId"));
			JSONObject like = DoctorsSearch.like(s, u, d);
			return r.ok("").put("response", new JSONObject()
					.put("Appointment", new JSONObject().put("id", "" + last.getInt("id")).put("doctor_id", "" + d.id)
							.put("favouriteStatus", DoctorsSearch.favourite(s, u, d) != null ? "yes" : "no")
							.put("patientLikeStatus", like != null ? like.getString("status") : ""))
					.put("Doctor", new JSONObject().put("first_name", d.firstName).put("last_name", d.lastName).put("image", d.image)));
		}
		case "myAppointments":
			if (r.side.equals("patient")) {
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject a : s.<JSONObject> list("appointments"))
					if (a.getInt("patientId") == u.id)
						mine.add(a);
				JSONArray out = new JSONArray();
				for (JSONObject a : sorted(mine, true)) {
					Store.User d = s.user(a.getInt("doctorId"));
					out.put(new JSONObject().put("Appointment", appointment(a)).put("Doctor",
							new JSONObject().put("id", "" + d.id).put("first_name", d.firstName).put("last_name", d.lastName)
									.put("image", d.image)));
				}
				return r.ok("").put("response", out);
			}
			if (!r.params.containsKey("limit")) { // one day of the calendar
				String date = date(r.p("date"));
				JSONArray out = new JSONArray();
				for (JSONObject a : sorted(doctorsOwn(s, u), false))
					if (a.getString("date").equals(date))
						out.put(item(s, a));
				return r.ok("").put("response", out);
			}
			return page(r, s, u, null, Home.number(r.p("limit"), 0), Home.number(r.p("offset"), 50));
		case "myAppointments_history": {
			String month = String.format("%04d-%02d", Home.number(r.p("year"), 0), Home.number(r.p("month"), 0));
			return page(r, s, u, month, Home.number(r.p("offset"), 0), Home.number(r.p("limit"), 50));
		}
		case "myAppointments_calander": {
			JSONArray out = new JSONArray();
			for (JSONObject a : doctorsOwn(s, u))
				if (!a.getString("status").equals("rejected"))
					out.put(new JSONObject().put("Appointment", new JSONObject().put("id", "" + a.getInt("id"))
							.put("appointment_type", label(a)).put("date_of_appointment", a.getString("date"))
							.put("status", a.getString("status"))));
			return Home.calendar(r, u, out);
		}
		case "cancelAppointment": {
			JSONObject a = own(r, u);
			if (a.getString("status").equals("cancelled") || a.getString("status").equals("rejected"))
				return r.no("This appointment is already cancelled");
			a.put("status", "cancelled");
			if (r.side.equals("patient")) {
				s.notify(s.user(a.getInt("doctorId")), "appointment", "CAppoint", u.name() + " has cancelled the appointment on "
						+ show(a.getString("date")) + " at " + a.getString("timeSlot") + ".").from(u);
				return r.ok("Your appointment has been cancelled");
			}
			tell(s, a, u, "Dr. " + u.name() + " has cancelled your appointment on " + show(a.getString("date")) + " at "
					+ a.getString("timeSlot") + ".");
			return r.ok("The appointment has been cancelled");
		}
		case "updateAttendStatus": {
			JSONObject a = own(r, u);
			String v = r.p("status").toLowerCase();
			if (!v.equals("yes") && !v.equals("no"))
				return r.no("Invalid status");
			if (v.equals("yes") && !a.getString("status").equals("confirmed"))
				return r.no("Only a confirmed appointment can be marked as attended");
			a.put("attended", v);
			if (v.equals("yes") && s.user(a.getInt("patientId")) != null) // the visit done, the patient is asked for feedback
				s.notify(s.user(a.getInt("patientId")), "feedback", "patientFeedBack",
						"How was your visit to Dr. " + u.name() + "? Please send us your feedback.").from(u);
			return r.ok("The appointment has been updated");
		}
		case "uploadImageOrPrescription": {
			JSONObject a = r.p("appointId").equals("0") ? null : own(r, u);
			JSONObject row = Records.row(s, u, r.p("patientId"));
			if (row == null)
				return r.no("This patient is not in your list");
			Store.User p = Records.account(s, row);
			JSONObject doc = Records.document(r, p == null ? 0 : p.id, row.getInt("id"), u.id, a == null ? "0" : "" + a.getInt("id"));
			if (doc == null)
				return r.no("Please select a file");
			if (p != null)
				s.notify(p, "mmd", r.p("type"), "Dr. " + u.name() + " has uploaded a document for you.").from(u);
			return r.ok("The document has been uploaded successfully");
		}
		case "getPatientRequests": {
			String date = date(r.p("date"));
			JSONArray out = new JSONArray();
			for (JSONObject a : sorted(doctorsOwn(s, u), false))
				if (a.getString("date").equals(date) && a.getString("status").equals("pending"))
					out.put(new JSONObject().put("appointId", "" + a.getInt("id")).put("first_name", a.getString("first_name"))
							.put("last_name", a.getString("last_name")).put("email", a.getString("email"))
							.put("ImageUrl", a.getString("image")).put("address", clinicById(s, a.getString("clinicId")).optString("address"))
							.put("timeSlot", lines(a.getString("timeSlot"))).put("dateOfBirth", a.getString("age"))
							.put("appointType", label(a)));
			return r.ok("").put("response", out);
		}
		case "confirmAppointment":
		case "rejectAppointment": {
			JSONObject a = own(r, u);
			if (!a.getString("status").equals("pending"))
				return r.no("This request has already been answered");
			boolean yes = r.method.equals("confirmAppointment");
			a.put("status", yes ? "confirmed" : "rejected");
			tell(s, a, u, "Dr. " + u.name() + " has " + (yes ? "confirmed" : "rejected") + " your appointment on "
					+ show(a.getString("date")) + " at " + a.getString("timeSlot") + ".");
			return r.ok(yes ? "The appointment has been confirmed" : "The appointment has been rejected");
		}
		case "check_appoitment_exist": {
			String date = date(r.p("date"));
			String time = r.p("time").trim().split("\\s+")[0];
			return r.ok("").put("response", new JSONObject().put("Appoitment_exist", taken(s, u.id, date, time, null) != null ? "yes" : "no"));
		}
		default: // createAppointment
			return create(r, s, u);
		}
	}

	/** The doctor books (appoit_id empty) or moves (appoit_id set) an appointment; the doctor has seen any overlap. */
	private JSONObject create(Request r, Store s, Store.User u) throws Exception {
		if (r.p("firstName").trim().length() == 0)
			return r.no("Please enter first name");
		if (r.p("mobile").trim().length() == 0)
			return r.no("Please enter mobile number");
		JSONObject clinic = clinic(s, u, r.p("clinic_id"));
		String date = date(r.p("dateOfAppointment"));
		String[] slot = slot(s, u, r.p("timeSlotId"), date);
		if (!slot[3].equals(clinic.optString("id")))
			return r.no("This time slot is not at the chosen clinic");
		JSONObject a;
		if (r.p("appoit_id").length() > 0) {
			a = find(s, r.p("appoit_id"));
			if (a == null || a.getInt("doctorId") != u.id)
				return r.no("Appointment not found");
		} else {
			a = new JSONObject().put("id", s.nextId("appointments")).put("doctorId", u.id).put("status", "confirmed")
					.put("type", "routine").put("paid", false).put("amount", fee(s, u, clinic)).put("image", "");
			Store.User p = s.byMobile("patient", r.p("mobile"));
			a.put("patientId", p != null ? p.id : 0).put("image", p != null ? p.image : "");
			s.list("appointments").add(a);
		}
		Request.Upload img = r.files.get("image");
		if (img != null)
			a.put("image", s.save(r.base, img.filename, img.bytes));
		a.put("clinicId", slot[3]).put("date", date).put("time", slot[1]).put("timeSlot", slot[1] + " - " + slot[2])
				.put("slotId", slot[0]).put("slotRow", slot[4]).put("attended", "no").put("first_name", r.p("firstName").trim())
				.put("last_name", r.p("lastName").trim()).put("gender", r.p("gender")).put("age", r.p("ageOrDob"))
				.put("countryCode", r.p("countryCode")).put("mobile", r.p("mobile").trim()).put("email", r.p("email").trim())
				.put("referId", r.p("refer_id"));
		if (a.getString("status").equals("cancelled") || a.getString("status").equals("rejected"))
			a.put("status", "confirmed");
		tell(s, a, u, "Dr. " + u.name() + " has booked your appointment on " + show(date) + " at " + a.getString("timeSlot") + ".");
		return r.ok(r.p("appoit_id").length() > 0 ? "The appointment has been rescheduled" : "The appointment has been created");
	}

	/** myAppointments (limit/offset = start/size) and myAppointments_history (month "yyyy-MM"): answered requests, newest first. */
	private static JSONObject page(Request r, Store s, Store.User u, String month, int start, int size) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject a : sorted(doctorsOwn(s, u), true))
			if (!a.getString("status").equals("pending") && (month == null || a.getString("date").startsWith(month)))
				all.add(a);
		JSONArray confirmed = new JSONArray(), rejected = new JSONArray();
		for (JSONObject a : Home.page(all, start, size))
			(a.getString("status").equals("confirmed") ? confirmed : rejected).put(item(s, a));
		return r.ok("").put("totalRecords", "" + all.size())
				.put("response", new JSONObject().put("Confirmed", confirmed).put("Rejected", rejected));
	}

	/** The {Appointment, Patient} item the doctor's lists read; patient_id is the doctor's "patients" row (Records), time_slot in lines(). */
	static JSONObject item(Store s, JSONObject a) throws Exception {
		JSONObject clinic = clinicById(s, a.getString("clinicId"));
		JSONObject row = Records.rowOf(s, s.user(a.getInt("doctorId")), a);
		return new JSONObject().put("Appointment", appointment(a).put("patient_id", row == null ? "0" : "" + row.getInt("id"))
				.put("time_slot", lines(a.getString("timeSlot"))))
				.put("Patient", new JSONObject().put("first_name", a.getString("first_name")).put("last_name", a.getString("last_name"))
						.put("gender", a.getString("gender")).put("age_or_dob", a.getString("age"))
						.put("country_code", a.getString("countryCode")).put("phone_number", a.getString("mobile"))
						.put("email", a.getString("email")).put("ImageUrl", a.getString("image"))
						.put("address", clinic.optString("address")).put("clinic_id", a.getString("clinicId")));
	}

	/** The Appointment block both sides' lists read. */
	static JSONObject appointment(JSONObject a) throws Exception {
		return new JSONObject().put("id", "" + a.getInt("id")).put("appointment_type", label(a)).put("status", a.getString("status"))
				.put("attended", a.getString("attended")).put("date_of_appointment", a.getString("date"))
				.put("time_slot", a.getString("timeSlot")).put("time_slot_id", a.getString("slotId"))
				.put("cancelled", a.getString("status").equals("cancelled") ? "yes" : "no").put("paid", a.getBoolean("paid") ? "yes" : "no");
	}

	/** checkExists' offer: doct_ava "1" when the doctor's plan is active (then a cash-back promo code, or a repeat-visit discount);
	 * first_discount on the patient's first paid appointment: 20 % of the fee, at most 100. */
	static JSONObject offer(Store s, Store.User d, Store.User p, JSONObject clinic) throws Exception {
		double fee = Home.number(fee(s, d, clinic));
		int paid = 0, withDoctor = 0;
		for (JSONObject a : s.<JSONObject> list("appointments"))
			if (a.getInt("patientId") == p.id && a.getBoolean("paid") && !a.getString("status").equals("cancelled")) {
				paid++;
				if (a.getInt("doctorId") == d.id)
					withDoctor++;
			}
		JSONObject o = new JSONObject().put("first_discount", paid == 0 ? "" + (int) Math.min(100, fee * 0.2) : "0")
				.put("doct_ava", d.subscribed() ? "1" : "0").put("use_discount", "" + withDoctor);
		if (d.subscribed())
			o.put("discount", "" + (int) Math.min(100, fee * 0.1)).put("promo", d.promoCode);
		return o;
	}

	/** The active (pending or confirmed) appointment of the doctor at that date and start time, other than except. */
	static JSONObject taken(Store s, int doctorId, String date, String time, JSONObject except) throws Exception {
		for (JSONObject a : s.<JSONObject> list("appointments"))
			if (a != except && a.getInt("doctorId") == doctorId && a.getString("date").equals(date) && a.getString("time").equals(time)
					&& (a.getString("status").equals("pending") || a.getString("status").equals("confirmed")))
				return a;
		return null;
	}

	/** The slot {id, from, to, clinicId, slots row id} with this id on that date for the doctor; else FAILURE. */
	static String[] slot(Store s, Store.User d, String id, String date) throws Exception {
		for (JSONObject c : clinics(s, d))
			for (String[] x : slots(s, c, date))
				if (x[0].equals(id))
					return x;
		throw new Request.Fail(TAKEN);
	}

	/** The clinic's slots on that date, each {id, from "HH:mm", to, clinicId, slots row id}, by start time. */
	static List<String[]> slots(Store s, JSONObject clinic, String date) throws Exception {
		List<String[]> out = new ArrayList<String[]>();
		String day = day(date);
		for (JSONObject row : Doctors.slots(s, clinic.optString("id"))) {
			if (!row.getString("day").toLowerCase().startsWith(day))
				continue;
			int from = Misc.minutes(row.getString("from")), to = Misc.minutes(row.getString("to")), step = row.getInt("interval");
			for (int t = from; step > 0 && from >= 0 && t + step <= to; t += step)
				out.add(new String[] { row.getString("id") + "_" + hhmm(t).replace(":", ""), hhmm(t), hhmm(t + step),
						clinic.getString("id"), row.getString("id") });
		}
		Collections.sort(out, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return a[1].compareTo(b[1]);
			}
		});
		return out;
	}

	/** The clinic's hours on a weekday ("sun".."sat"), e.g. "09:00 - 13:00", "" when it has none. */
	static String hours(Store s, JSONObject clinic, String day) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (JSONObject row : Doctors.slots(s, clinic.optString("id")))
			if (row.getString("day").toLowerCase().startsWith(day))
				sb.append(sb.length() > 0 ? ", " : "").append(row.getString("from")).append(" - ").append(row.getString("to"));
		return sb.toString();
	}

	static List<JSONObject> clinics(Store s, Store.User d) throws Exception {
		return Doctors.clinics(s, d.id);
	}

	/** The doctor's clinic with that id; else FAILURE. */
	static JSONObject clinic(Store s, Store.User d, String id) throws Exception {
		for (JSONObject c : clinics(s, d))
			if (c.optString("id").equals(id))
				return c;
		throw new Request.Fail("Please select a clinic of the doctor");
	}

	static JSONObject clinicById(Store s, String id) {
		for (JSONObject c : s.<JSONObject> list("clinics"))
			if (c.optString("id").equals(id))
				return c;
		return new JSONObject();
	}

	/** The doctor user with that id; else FAILURE. */
	static Store.User doctor(Store s, String id) {
		return Doctors.doctor(s, id);
	}

	/** The consultation fee: the clinic's, else the doctor's. */
	static String fee(Store s, Store.User d, JSONObject clinic) {
		String f = clinic == null ? "" : clinic.optString("fees");
		return f.length() == 0 || f.equals("0") ? Doctors.fee(d) : f;
	}

	static JSONObject doctorInfo(Store s, Store.User d, JSONObject clinic) throws Exception {
		return new JSONObject().put("doctorUniqId", d.uniqueId).put("Name", "Dr. " + d.name()).put("Speciality", Doctors.speciality(d))
				.put("imageUrl", d.image).put("ImageUrl", d.image).put("ConsulationFee", fee(s, d, clinic))
				.put("doctorRating", "" + Doctors.rating(s, d)).put("certificateStatus", Doctors.certified(d));
	}

	static List<JSONObject> doctorsOwn(Store s, Store.User d) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : s.<JSONObject> list("appointments"))
			if (a.getInt("doctorId") == d.id)
				out.add(a);
		return out;
	}

	/** The appointment named by appointId that belongs to the caller (doctor or patient); else FAILURE. */
	static JSONObject own(Request r, Store.User u) throws Exception {
		JSONObject a = find(r.store, r.p("appointId"));
		if (a == null || a.getInt(u.side.equals("doctor") ? "doctorId" : "patientId") != u.id)
			throw new Request.Fail("Appointment not found");
		return a;
	}

	static JSONObject find(Store s, String id) throws Exception {
		for (JSONObject a : s.<JSONObject> list("appointments"))
			if (("" + a.getInt("id")).equals(id.trim()))
				return a;
		return null;
	}

	/** Tells the appointment's patient, when they have an account. */
	private static void tell(Store s, JSONObject a, Store.User doctor, String message) throws Exception {
		Store.User p = s.user(a.getInt("patientId"));
		if (p != null && p.side.equals("patient"))
			s.notify(p, "appointment", "Appointment", message).from(doctor).extra.put("conversation_id", a.getString("date"));
	}

	static String label(JSONObject a) throws Exception {
		return a.getString("type").equals("early") ? "Early" : "Routine";
	}

	private static String key(JSONObject a) throws Exception {
		return a.getString("date") + " " + a.getString("time");
	}

	static List<JSONObject> sorted(List<JSONObject> rows, final boolean newestFirst) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				try {
					return newestFirst ? key(b).compareTo(key(a)) : key(a).compareTo(key(b));
				} catch (Exception e) {
					return 0;
				}
			}
		});
		return out;
	}

	/** A date as sent ("yyyy-M-d" or "yyyy-MM-dd") as "yyyy-MM-dd"; else FAILURE. */
	static String date(String text) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(text.trim()));
		} catch (Exception e) {
			throw new Request.Fail("Please select a valid date");
		}
	}

	/** A slot "HH:mm - HH:mm" in the three lines the doctor's lists join with spaces and read the start time back from. */
	static String lines(String slot) {
		return slot.replace(" - ", "\n-\n");
	}

	/** "dd-MM-yyyy" for messages. */
	static String show(String date) {
		String[] p = date.split("-");
		return p[2] + "-" + p[1] + "-" + p[0];
	}

	/** The weekday of a "yyyy-MM-dd" date, "sun".."sat". */
	static String day(String date) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		return DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	static String hhmm(int minutes) {
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	/** today plus days, "yyyy-MM-dd". */
	static String plusDays(String from, int days) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(from));
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String plusMonths(String from, int months) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(from));
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

}

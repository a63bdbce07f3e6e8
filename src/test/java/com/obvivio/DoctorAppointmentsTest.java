package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.doctorside.PatientList;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Steps;
import com.paytm.pgsdk.PaytmPGService;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** D1-D4: the doctor's subscription gate, appointment calendar, booking requests and appointments made for patients. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DoctorAppointmentsTest {

	private String doctor, patient, clinic;
	private Calendar day;

	@Before
	public void doctorWithABookingRequest() throws Exception {
		doctor = People.doctor("Meera", "Nair", "Dentist", "400");
		clinic = People.clinic(doctor, "12 Janpath", 28.63, 77.21);
		People.hours(doctor, clinic, "10:00", "11:00");
		patient = People.signUp("patient", "Kiran", "Das", 28.6, 77.2);
		day = Steps.nextWeekday();
		People.call("patient", "bookAppointment", "token", patient, "doctorId", Steps.id(doctor), "appointmentType", "Routine",
				"appointmentTime", "10:00 - 10:15", "appointmentTimeSlotId", slot("10:00 - 10:15").getString("id"),
				"appointmentDate", Steps.date(day));
		People.signIn("doctor", doctor);
	}

	@After
	public void unpaid() {
		PaytmPGService.testOutcome = null;
	}

	@Test
	public void theGateOpensWithOneTrialOnly() throws Exception {
		Activity home = home();
		Steps.click(home, "tv_create_Appointment");
		assertEquals(View.VISIBLE, Screens.view(home, "tv_trial").getVisibility());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		Steps.click(home, "tv_trial");
		Steps.click(home, "tv_create_Appointment");
		assertEquals(PatientList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		JSONObject again = People.post("doctor", "get_trial", "token", doctor);
		assertEquals("You have already used your free trial", again.getString("message"));
		JSONObject gate = People.call("doctor", "myAppointments_calander", "token", doctor, "date", "", "side", "home");
		assertEquals("yes", gate.getString("sub_status"));
		assertEquals("1", gate.getString("trial_used"));
	}

	@Test
	public void aPlanOpensTheGateOnlyWhenPaid() throws Exception {
		Activity home = home();
		Steps.click(home, "tv_create_Appointment");
		Steps.click(home, "tv_subscribe");
		Activity plan = Screens.next(home);
		Steps.click(plan, "rl_annual");
		assertEquals("INR 5799*", Screens.text(plan, "tv_total"));
		assertEquals("5799", pay(plan));
		assertEquals("Transaction cancelled.", Screens.toast());
		assertEquals("no", People.call("doctor", "myAppointments_calander", "token", doctor, "date", "", "side", "home")
				.getString("sub_status"));

		PaytmPGService.testOutcome = Steps.paid();
		pay(plan);
		Steps.finished(plan);
		JSONObject status = People.call("doctor", "get_sub_status", "token", doctor).getJSONObject("response");
		assertEquals("1", status.getString("sub_status"));
		Calendar year = Calendar.getInstance();
		year.add(Calendar.YEAR, 1);
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(year.getTime()), status.getString("listing_end_date"));
		home = home();
		Steps.click(home, "tv_create_Appointment");
		assertEquals(PatientList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmAPatientsRequest() throws Exception {
		People.call("doctor", "get_trial", "token", doctor);
		Activity home = home();
		Steps.click(home, "rl_my_appointment");
		Activity requests = Screens.next(home);
		assertEquals("Kiran Das has requested a routine appointment on " + shown(day) + " at 10:00 - 10:15.",
				Steps.shown(requests, "tv_group_name"));
		Steps.row(requests, "lv_searchlist", 0);
		Activity view = Screens.next(requests);
		assertEquals("Kiran Das", Steps.shown(view, "tv_name"));
		Steps.click(view, "tv_confirm");
		assertEquals("The appointment has been confirmed", Steps.alert());

		String told = People.call("patient", "viewUnreadNotifications", "token", patient, "type", "appointment").toString();
		assertTrue(told, told.contains("Dr. Meera Nair has confirmed your appointment on " + shown(day)));
		String calendar = People.call("doctor", "myAppointments_calander", "token", doctor, "date", "", "side", "home")
				.getJSONArray("response").toString();
		assertTrue(calendar, calendar.contains("\"date_of_appointment\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd")
				.format(day.getTime()) + "\",\"status\":\"confirmed\""));
	}

	@Test
	public void workTheCalendarDay() throws Exception {
		People.call("doctor", "get_trial", "token", doctor);
		String id = People.call("doctor", "getPatientRequests", "token", doctor, "date", Steps.date(day)).getJSONArray("response")
				.getJSONObject(0).getString("appointId");
		People.call("doctor", "confirmAppointment", "token", doctor, "appointId", id);
		Activity list = Steps.pickDay(home(), day);
		ListView rows = (ListView) Screens.view(list, "lv_searchlist");
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Kiran Das", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.iv_switch).performClick();
		Screens.settle();
		assertTrue(People.call("patient", "last_appoitment", "token", patient).getJSONObject("response").has("Appointment"));
		row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.tv_delete).performClick();
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_status).getVisibility());
		assertEquals("available", slot("10:00 - 10:15").getString("status"));
	}

	@Test
	public void bookAPatientIntoAFreeSlotAndNotTwice() throws Exception {
		People.call("doctor", "get_trial", "token", doctor);
		Activity home = home();
		Steps.click(home, "tv_create_Appointment");
		Activity patients = Screens.next(home);
		Steps.shown(patients, "name");
		Steps.row((ListView) patients.findViewById(android.R.id.list), 1);
		Activity create = Screens.next(patients);
		assertEquals("Kiran", Screens.text(create, "et_firstname"));

		Steps.click(create, "tv_clinic");
		Activity clinics = Screens.next(create);
		Steps.row(clinics, "lv_clinics", 0);
		Steps.back(create, clinics);
		Steps.click(create, "tv_dateofappintment");
		Activity dates = Screens.next(create);
		Steps.pickDay(dates, day);
		Steps.back(create, dates);
		Steps.click(create, "tv_timeslot");
		Activity times = Screens.next(create);
		Steps.tap(Screens.view(times, "gv_time"), "10:00 - 10:15");
		assertEquals("Dear Doctor, \nYou would have overlapping appointments for the same slot.", Steps.alert());
		Steps.button(AlertDialog.BUTTON_NEGATIVE);
		Steps.tap(Screens.view(times, "gv_time"), "10:15 - 10:30");
		Steps.back(create, times);
		assertEquals("10:15 - 10:30", Screens.text(create, "tv_timeslot"));
		Steps.touch(create, "rl_add_patient");
		assertEquals("The appointment has been created", Steps.alert());

		assertEquals("booked", slot("10:15 - 10:30").getString("status"));
		JSONObject twice = People.post("patient", "bookAppointment", "token", patient, "doctorId", Steps.id(doctor),
				"appointmentType", "Routine", "appointmentTime", "10:15 - 10:30", "appointmentTimeSlotId",
				slot("10:15 - 10:30").getString("id"), "appointmentDate", Steps.date(day));
		assertEquals("This time slot is not available.", twice.getString("message"));
	}

	/** The doctor's home screen as the app opens it with the stored token (the first-run tour it also opens is left aside). */
	private static Activity home() {
		Activity first = Screens.start(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		Steps.click(first, "iv");
		Activity home = Screens.next(first);
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/** Subscribes through the gateway stand-in; gives the amount it was asked to charge. */
	private static String pay(Activity plan) throws Exception {
		Steps.click(plan, "rl_proceed_payment");
		Activity gateway = Screens.next(plan);
		Steps.touch(gateway, "rl_paytm");
		Steps.finished(gateway);
		Steps.back(plan, gateway);
		return gateway.getIntent().getStringExtra("amount");
	}

	private JSONObject slot(String duration) throws Exception {
		org.json.JSONArray all = People.call("patient", "getAvailableTimeSlotss", "token", patient, "doctorId", Steps.id(doctor),
				"day", "", "date", Steps.date(day), "clinicId", clinic, "fees", "400").getJSONArray("Timings");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("duration").equals(duration)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no slot " + duration);
	}

	private static String shown(Calendar c) {
		return new java.text.SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
	}
}

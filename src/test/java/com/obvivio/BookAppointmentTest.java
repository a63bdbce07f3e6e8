package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Steps;
import com.paytm.pgsdk.PaytmPGService;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** P4: a patient books a doctor's clinic slot, to pay later or now through the payment screens. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookAppointmentTest {

	private String doctor, patient, clinic;
	private Calendar day;

	@Before
	public void doctorWithHours() throws Exception {
		doctor = People.doctor("Meera", "Nair", "Dentist", "400");
		clinic = People.clinic(doctor, "12 Janpath", 28.63, 77.21);
		People.hours(doctor, clinic, "10:00", "11:00");
		patient = People.signUp("patient", "Kiran", "Das", 28.6, 77.2);
		People.signIn("patient", patient);
		day = Steps.nextWeekday();
	}

	@After
	public void unpaid() {
		PaytmPGService.testOutcome = null;
	}

	@Test
	public void bookARoutineSlotToPayLater() throws Exception {
		Activity detail = Screens.start(DoctorDetailScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), DoctorDetailScreen.class).putExtra("doctorId", Steps.id(doctor)));
		Steps.touch(detail, "ll_tab3");
		Activity book = Screens.next(detail);
		Steps.touch(book, "rl_routine");
		Activity clinics = Screens.next(book);
		assertEquals("12 Janpath, Connaught Place, New Delhi, Delhi 110001", Screens.text(clinics, "friendsNameForList"));
		Steps.row(clinics, "lv_clinic", 0);
		Activity time = Steps.pickDay(Screens.next(clinics), day);
		assertEquals("Dr. Meera Nair", Screens.text(time, "tv_name"));
		Steps.tap(Screens.view(time, "gv_time"), "10:00 - 10:15");
		Steps.click(time, "iv_confirm");
		assertEquals("Pay Now to get Rs. 80 off on this appointment.", Steps.alert());
		Steps.button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Your appointment has been booked successfully.", Screens.text(time, "tv_confirmation"));

		JSONArray requests = People.call("doctor", "getPatientRequests", "token", doctor, "date", Steps.date(day))
				.getJSONArray("response");
		assertEquals(1, requests.length());
		assertEquals("Kiran", requests.getJSONObject(0).getString("first_name"));
		assertEquals("10:00\n-\n10:15", requests.getJSONObject(0).getString("timeSlot"));
	}

	@Test
	public void anEarlySlotIsBookedOnlyWhenFreeAndPaid() throws Exception {
		People.call("patient", "bookAppointment", "token", People.signUp("patient", "Other", "One", 0, 0), "doctorId",
				Steps.id(doctor), "appointmentType", "Routine", "appointmentTime", "10:00 - 10:15", "appointmentTimeSlotId",
				slotId("10:00 - 10:15"), "appointmentDate", Steps.date(day));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookAnAppointment.class).putExtra("id", Steps.id(doctor));
		Activity book = Screens.start(BookAnAppointment.class, intent);
		Steps.touch(book, "rl_early");
		Activity clinics = Screens.next(book);
		Steps.row(clinics, "lv_clinic", 0);
		Activity time = Steps.pickDay(Screens.next(clinics), day);

		// the early screen offers every slot; the server refuses the one taken
		Steps.tap(Screens.view(time, "gv_time"), "10:00 - 10:15");
		Steps.click(time, "iv_confirm");
		assertEquals("This time slot is not available.", Steps.alert());
		Steps.button(AlertDialog.BUTTON_POSITIVE);

		// a free one goes to payment, with the first-payment discount; the gateway stand-in answers unpaid
		Steps.tap(Screens.view(time, "gv_time"), "10:15 - 10:30");
		Steps.click(time, "iv_confirm");
		Activity pay = Screens.next(time);
		assertEquals("Get Rs. 80 off on this appointment", Screens.text(pay, "tv_dis"));
		Steps.touch(pay, "rl_proceed_payment");
		Activity gateway = Screens.next(pay);
		assertEquals("320.0", gateway.getIntent().getStringExtra("amount"));
		Steps.touch(gateway, "rl_paytm");
		Steps.finished(gateway);
		Steps.back(pay, gateway);
		assertEquals("Transaction cancelled.", Screens.toast());
		assertEquals("available", slot("10:15 - 10:30"));

		// paid, the request is made
		PaytmPGService.testOutcome = Steps.paid();
		Steps.touch(pay, "rl_proceed_payment");
		gateway = Screens.next(pay);
		Steps.touch(gateway, "rl_paytm");
		Steps.finished(gateway);
		Steps.back(pay, gateway);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.early_confirm_message),
				Screens.text(pay, "tv_confirmation"));
		assertEquals("booked", slot("10:15 - 10:30"));
		String history = People.call("patient", "get_payment_history", "token", patient).toString();
		assertTrue(history, history.contains("\"txn_amount\":\"320\""));
	}

	private String slotId(String duration) throws Exception {
		return find(duration).getString("id");
	}

	private String slot(String duration) throws Exception {
		return find(duration).getString("status");
	}

	private org.json.JSONObject find(String duration) throws Exception {
		JSONArray all = People.call("patient", "getAvailableTimeSlotss", "token", patient, "doctorId", Steps.id(doctor), "day", "",
				"date", Steps.date(day), "clinicId", clinic, "fees", "400").getJSONArray("Timings");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("duration").equals(duration)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no slot " + duration);
	}
}

package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import backend.Store;

import com.obvivio.doctorside.ClinicScreenDoctor;
import com.obvivio.doctorside.CreateAppointment;
import com.obvivio.doctorside.CreateAppointmentDateScreen;
import com.obvivio.doctorside.CreateAppointmentTimeScreen;
import com.obvivio.doctorside.Notification;
import com.obvivio.doctorside.PastReferralPatient;
import com.obvivio.doctorside.ReferallSelectDoctor;
import com.obvivio.doctorside.ReferallSelectPatient;
import com.obvivio.doctorside.ReferralDoctorDetailScreen;
import com.obvivio.doctorside.ReferralDoctorNotification;
import com.obvivio.doctorside.ReferralPatientDetailScreen;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.Flow;
import com.obvivio.testing.Groups;
import com.obvivio.testing.Login;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Steps;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReferralsTest {

	private Store.User patient, referrer;
	private String from, to;

	@Before
	public void twoDoctorsAndAPatient() throws Exception {
		patient = Login.account("patient", "Kiran", "Das");
		referrer = Login.account("doctor", "Ravi", "Menon");
		from = Login.token(referrer);
		People.call("doctor", "get_trial", "token", from);
		Groups.listed(from, patient);
	}

	/** The referred doctor's list of referrals, from the notifications screen. */
	private Activity referralsOf(String token) {
		People.signIn("doctor", token);
		Activity notes = Screens.start(Notification.class, new Intent(RuntimeEnvironment.getApplication(), Notification.class));
		Screens.click(notes, "rl_referral_notifications");
		return Flow.next(notes, ReferralDoctorNotification.class);
	}

	private Activity pastReferrals() {
		People.signIn("doctor", from);
		Activity patients = Screens.start(ReferallSelectPatient.class, new Intent(RuntimeEnvironment.getApplication(),
				ReferallSelectPatient.class));
		Screens.click(patients, "btn_past_referral");
		return Flow.next(patients, PastReferralPatient.class);
	}

	@Test
	public void aReferralIsListedForTheDoctorReferredToAndAcceptedByBookingThePatient() throws Exception {
		to = People.doctor("Meena", "Iyer", "Neurologist", "700");
		People.hours(to, People.clinic(to, "5 Mall Road", 28.63, 77.21), "10:00", "11:00");
		Activity home = Login.home(referrer);
		Flow.wait(1);
		Screens.click(home, "iv_refer_case");
		Activity patients = Flow.next(home, ReferallSelectPatient.class);
		Flow.click(Flow.row(patients, "list", "Kiran Das"), "tv_refers");
		Activity doctors = Flow.next(patients, ReferallSelectDoctor.class);
		Screens.type(doctors, "et_search", "N");
		Thread.sleep(700); // the search waits for a pause in typing, on the wall clock
		Screens.type(doctors, "et_search", "Neurologist");
		Flow.wait(1);
		Flow.pick(doctors, "list", "Dr. Meena Iyer");
		Activity detail = Flow.next(doctors, ReferralDoctorDetailScreen.class);
		assertEquals("Neurologist", Screens.text(detail, "tv_profession"));
		Screens.click(detail, "btn_submit");
		assertEquals("Please Add Referral Note", Screens.toast());
		Screens.type(detail, "et_add_referall_note", "Recurring headaches");
		Screens.click(detail, "btn_submit");
		assertEquals("Your referral has been sent to Dr. Meena Iyer", Screens.text(detail, "tv_confirmation"));
		Flow.wait(4);
		assertTrue(detail.isFinishing());

		Activity referrals = referralsOf(to);
		View row = Flow.row(referrals, "list", "Kiran Das");
		assertEquals("Referred By: Dr. Ravi Menon", Flow.text(row, "tv_referred_to"));
		assertEquals("Pending", Flow.text(row, "tv_refers"));
		Flow.pick(referrals, "list", "Kiran Das");
		Activity referral = Flow.next(referrals, ReferralPatientDetailScreen.class);
		assertEquals("Recurring headaches", Screens.text(referral, "tv_referall_note"));
		Screens.click(referral, "tv_confirm");
		Activity booking = Flow.next(referral, CreateAppointment.class);
		assertEquals(patient.mobile, Screens.text(booking, "et_mobile"));
		Screens.click(booking, "tv_clinic");
		Activity clinics = Flow.next(booking, ClinicScreenDoctor.class);
		Flow.pick(clinics, "lv_clinics", "5 Mall Road");
		Steps.back(booking, clinics);
		Screens.click(booking, "tv_dateofappintment");
		Activity dates = Flow.next(booking, CreateAppointmentDateScreen.class);
		Calendar day = Steps.nextWeekday();
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			Screens.click(dates, "iv_next");
		}
		Flow.shows(dates, "pager", "" + day.get(Calendar.DATE));
		Steps.tap(Screens.view(dates, "pager"), "" + day.get(Calendar.DATE));
		Steps.back(booking, dates);
		Screens.click(booking, "tv_timeslot");
		Activity times = Flow.next(booking, CreateAppointmentTimeScreen.class);
		Flow.shows(times, "gv_time", "10:00 - 10:15");
		Steps.tap(Screens.view(times, "gv_time"), "10:00 - 10:15");
		Steps.back(booking, times);
		Steps.touch(booking, "rl_add_patient");
		assertEquals("The appointment has been created", Steps.alert());

		assertEquals("Confirmed", Flow.text(Flow.row(pastReferrals(), "list", "Kiran Das"), "tv_refers"));
	}

	@Test
	public void aPendingReferralIsCancelledAndADeclinedOneCanNoLongerBe() throws Exception {
		to = People.signUp("doctor", "Anil", "Kapoor", 28.6, 77.2);
		String mohan = People.call("doctor", "addPatient", "token", from, "firstName", "Mohan", "lastName", "Lal", "mobile", "7000000101")
				.getJSONObject("userInfo").getString("id");
		String sita = People.call("doctor", "addPatient", "token", from, "firstName", "Sita", "lastName", "Ram", "mobile", "7000000102")
				.getJSONObject("userInfo").getString("id");
		String mobile = Login.user(to).mobile;
		People.call("doctor", "send_Referral", "token", from, "phone_number", mobile, "patient_id", mohan, "notes", "Knee pain",
				"to_name", "Anil Kapoor");
		People.call("doctor", "send_Referral", "token", from, "phone_number", mobile, "patient_id", sita, "notes", "Back pain",
				"to_name", "Anil Kapoor");

		Activity past = pastReferrals();
		Flow.click(Flow.row(past, "list", "Mohan Lal"), "tv_cancel");
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Cancelled", Flow.text(Flow.row(past, "list", "Mohan Lal"), "tv_refers"));

		Activity referrals = referralsOf(to);
		assertEquals("Cancelled", Flow.text(Flow.row(referrals, "list", "Mohan Lal"), "tv_refers"));
		Flow.pick(referrals, "list", "Sita Ram");
		Activity referral = Flow.next(referrals, ReferralPatientDetailScreen.class);
		Screens.click(referral, "tv_reject");
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("del", shadowOf(referral).getResultIntent().getStringExtra("value"));

		View row = Flow.row(pastReferrals(), "list", "Sita Ram");
		assertEquals("Rejected", Flow.text(row, "tv_refers"));
		assertEquals(View.GONE, row.findViewById(Screens.id("tv_cancel")).getVisibility());
	}
}

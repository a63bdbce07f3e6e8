package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Steps;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** P5: the patient's appointment list with its cancel, and the rating prompt after a visit. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyAppointmentsTest {

	@Test
	public void seeMyAppointmentsCancelOneAndRateTheLastVisit() throws Exception {
		String doctor = People.doctor("Meera", "Nair", "Dentist", "400");
		String clinic = People.clinic(doctor, "12 Janpath", 28.63, 77.21);
		People.hours(doctor, clinic, "10:00", "11:00");
		String patient = People.signUp("patient", "Kiran", "Das", 28.6, 77.2);
		Calendar day = Steps.nextWeekday();
		String visit = book(doctor, patient, clinic, day, 0);
		book(doctor, patient, clinic, day, 1);
		People.call("doctor", "updateAttendStatus", "token", doctor, "appointId", visit, "status", "yes");
		People.signIn("patient", patient);

		Activity first = Screens.start(FirstActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		Steps.click(first, "ivvv");
		Activity home = Screens.next(first);
		Steps.click(home, "rl_my_appointment");
		Activity mine = Screens.next(home);
		ListView list = (ListView) Screens.view(mine, "lv_appointment");
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Dr. Meera Nair", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_date)).getText().toString().endsWith("10:15 - 10:30"));
		assertEquals("confirmed", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
		row.findViewById(R.id.tv_cancel).performClick();
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your appointment has been cancelled", Screens.toast());
		row = list.getAdapter().getView(0, null, list);
		assertEquals("cancelled", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_cancel).getVisibility());

		// ten seconds after the home screen opened it asks about the visit the doctor marked attended
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Screens.settle();
		assertEquals("Meera Nair", Steps.shown(home, "tv_name"));
		Dialog rating = ShadowDialog.getLatestDialog();
		rating.findViewById(R.id.iv_like).performClick();
		assertEquals(View.GONE, Steps.hidden(rating.findViewById(R.id.ll_like_dislike)));
		rating.findViewById(R.id.iv_fav).performClick();
		assertEquals(View.GONE, Steps.hidden(rating.findViewById(R.id.ll1)));
		String details = People.call("patient", "viewDoctorDetails", "token", patient, "doctorId", Steps.id(doctor)).toString();
		assertTrue(details, details.contains("\"likeCount\":\"1\"") && details.contains("\"favouriteStatus\":\"Yes\""));
		assertEquals("{}", People.call("patient", "last_appoitment", "token", patient).getJSONObject("response").toString());
	}

	/** Books the day's slot number n (as the patient) and confirms it (as the doctor); gives the appointment id. */
	private static String book(String doctor, String patient, String clinic, Calendar day, int n) throws Exception {
		String slot = People.call("patient", "getAvailableTimeSlotss", "token", patient, "doctorId", Steps.id(doctor), "day", "",
				"date", Steps.date(day), "clinicId", clinic, "fees", "400").getJSONArray("Timings").getJSONObject(n).getString("id");
		People.call("patient", "bookAppointment", "token", patient, "doctorId", Steps.id(doctor), "appointmentType", "Routine",
				"appointmentTime", "", "appointmentTimeSlotId", slot, "appointmentDate", Steps.date(day));
		String id = People.call("doctor", "getPatientRequests", "token", doctor, "date", Steps.date(day)).getJSONArray("response")
				.getJSONObject(0).getString("appointId");
		People.call("doctor", "confirmAppointment", "token", doctor, "appointId", id);
		return id;
	}
}

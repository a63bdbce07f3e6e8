package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import backend.Store;

import com.obvivio.doctorside.AppointmentRequest;
import com.obvivio.doctorside.ChatNotification;
import com.obvivio.doctorside.EmergencyDoctorNotifications;
import com.obvivio.doctorside.HomeVisitNotification;
import com.obvivio.doctorside.MMDNotification;
import com.obvivio.doctorside.ReferralDoctorNotification;
import com.obvivio.doctorside.ViewGroupRequest;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.Groups;
import com.obvivio.testing.Login;
import com.obvivio.testing.People;
import com.obvivio.testing.Push;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Touch;
import com.qs.samsungbadger.Badge;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** S5: pushes, the notification hubs and the lists they open. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NotificationsTest {

	private static final Random RANDOM = new Random();

	@Test
	public void aPushShowsItsNotificationAndBadgeAndOpensTheListWhereTheChatIsRead() throws Exception {
		Store.User doctor = Login.account("doctor", "Dr. Meera", "Shah");
		Store.User patient = Login.account("patient", "Anil", "Verma");
		String dt = Login.token(doctor);
		String group = Groups.patients(dt, "Heart care", patient);
		Groups.say(dt, group, "Take your pills");

		Activity home = Login.home(patient);
		// the registration id GCM handed to onRegistered went to the server with the login
		assertEquals(SharedPreferenceWriter.getInstance(home).getString("id"), patient.deviceToken);
		Screens.click(home, "rl_notification");
		Activity hub = Screens.next(home);
		assertEquals("2", Screens.text(hub, "tv_notification_circl"));
		assertEquals("1", Screens.text(hub, "tv_notificationcircle")); // chat
		assertEquals("1", Screens.text(hub, "tv_notification_circle2")); // group: added to Heart care

		Map<String, String> push = Push.latest(patient);
		Badge.supported = true;
		try {
			Push.deliver(hub, push);
			assertEquals(2, Badge.getAllBadges(hub).get(0).mBadgeCount);
		} finally {
			Badge.supported = false;
		}
		Activity list = Screens.next(Push.tap("Dr. Meera Shah: Take your pills"));
		assertTrue(list instanceof ChatPatientNotification);
		assertEquals("Dr. Meera Shah: Take your pills", Screens.text(list, "tv_group_name"));
		Touch.row(list, "lv_searchlist", "Take your pills");
		Activity chat = Screens.next(list);
		assertEquals("Take your pills", Screens.text(chat, "tv_text_in"));

		Screens.click(home, "rl_notification");
		hub = Screens.next(home);
		assertEquals(View.INVISIBLE, Screens.view(hub, "tv_notificationcircle").getVisibility());
		assertEquals("1", Screens.text(hub, "tv_notification_circl"));
	}

	@Test
	public void aPushOfEachCategoryOpensItsList() throws Exception {
		Store.User doctor = Login.account("doctor", "Dr. Kiran", "Das");
		Store.User colleague = Login.account("doctor", "Dr. Uma", "Iyer");
		Store.User patient = Login.account("patient", "Neha", "Joshi");
		String dt = Login.token(doctor), pt = Login.token(patient);
		double lat = 10 + RANDOM.nextDouble(), lng = 70 + RANDOM.nextDouble(); // a place of this test's own
		People.call("doctor", "improveRating", "token", dt, "attend", "yes", "answer", "no");
		People.call("doctor", "updateLocation", "token", dt, "latitude", "" + lat, "longitude", "" + lng);
		People.call("doctor", "update_home_visit", "token", dt, "home_visit_opt", "1", "home_visit_charges", "500");
		People.hours(dt, People.clinic(dt, "1 MG Road", lat, lng), "09:00", "12:00");
		Calendar monday = Calendar.getInstance();
		do {
			monday.add(Calendar.DATE, 1);
		} while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime());
		String group = Groups.patients(dt, "Skin care", patient);

		Activity home = Login.home(doctor);
		People.call("patient", "sendMessages", "token", pt, "groupId", group, "fromType", "patient", "messageType", "group",
				"toType", "group", "toId", "0", "conversationId", "0", "message", "Thank you");
		expect(home, doctor, ChatNotification.class);
		People.call("patient", "requestNewGroup", "token", pt, "doctorId", "" + doctor.id, "groupId", "0");
		expect(home, doctor, ViewGroupRequest.class);
		String clinic = People.call("doctor", "getClinics", "token", dt).getJSONArray("response").getJSONObject(0)
				.getJSONObject("OtherClinicAddress").getString("id");
		String slot = People.call("patient", "getAvailableTimeSlotss", "token", pt, "doctorId", "" + doctor.id, "clinicId", clinic,
				"date", date).getJSONArray("Timings").getJSONObject(0).getString("id");
		People.call("patient", "bookAppointment", "token", pt, "doctorId", "" + doctor.id, "appointmentDate", date,
				"appointmentTimeSlotId", slot, "appointmentType", "Routine");
		expect(home, doctor, AppointmentRequest.class);
		People.call("patient", "sendNotifToGeneralPhysician", "token", pt, "latitude", "" + lat, "longitude", "" + lng);
		expect(home, doctor, EmergencyDoctorNotifications.class);
		People.call("patient", "send_home_visit_request", "token", pt, "doctorId", "" + doctor.id, "date",
				new SimpleDateFormat("dd-MM-yyyy").format(monday.getTime()), "time", "1", "purpose", "Fever", "street", "1 Park Street",
				"city", "New Delhi", "pin", "110001");
		expect(home, doctor, HomeVisitNotification.class);
		People.call("doctor", "get_trial", "token", dt);
		People.call("doctor", "getProjected", "token", dt, "message", "Skin clinic open on Sundays");
		expect(home, doctor, MMDNotification.class);
		People.call("doctor", "send_Referral", "token", dt, "patient_id", Groups.listed(dt, patient), "notes", "Please see her",
				"phone_number", colleague.mobile, "to_name", colleague.name());

		home = Login.home(patient);
		expect(home, patient, ReferralPatientNotification.class);
		People.call("doctor", "acceptGeneralNotif", "token", dt, "id", People.call("doctor", "getEmergencies", "token", dt)
				.getJSONArray("response").getJSONObject(0).getJSONObject("GeneralNotification").getString("id"),
				"doc_home_visit_fee", "0", "doc_clinic_visit_fee", "0", "amount_needed", "0");
		expect(home, patient, EmergencyPatientNotifications.class);
		People.call("doctor", "confirmAppointment", "token", dt, "appointId", People.call("doctor", "getPatientRequests", "token", dt,
				"date", date).getJSONArray("response").getJSONObject(0).getString("appointId"));
		expect(home, patient, AppointmentPatientNotification.class);
		People.call("doctor", "action_home_visit", "token", dt, "home_visit_id", People.call("doctor", "get_home_visit", "token", dt)
				.getJSONObject("response").getJSONArray("HomeVisitArray").getJSONObject(0).getString("home_visit_id"), "status", "3");
		expect(home, patient, HomeVisitPatientNotification.class);
		Groups.say(dt, group, "Use sunscreen");
		expect(home, patient, ChatPatientNotification.class);
		Groups.patients(dt, "Hair care", patient);
		expect(home, patient, GroupRequestPatientNotification.class);
		People.call("doctor", "sendHealthMessageData", "token", dt, "numbers", "", "message", "Sleep well", "all", "yes");
		expect(home, patient, MMDPatientNotification.class);

		expect(Login.home(colleague), colleague, ReferralDoctorNotification.class);
	}

	@Test
	public void aChatPushForTheChatOpenOnScreenGoesIntoIt() throws Exception {
		Store.User doctor = Login.account("doctor", "Dr. Ravi", "Menon");
		Store.User patient = Login.account("patient", "Gita", "Rao");
		String dt = Login.token(doctor);
		String group = Groups.patients(dt, "Sugar care", patient);
		Activity home = Login.home(patient);
		Screens.click(home, "rl_chat");
		Activity groups = Screens.next(home);
		Touch.row(groups, "lv_grouplist", "Sugar care");
		Activity chat = Screens.next(groups);
		assertEquals("Sugar care", Screens.text(chat, "tv_title"));

		Groups.say(dt, group, "Your report is fine");
		Push.deliver(chat, Push.latest(patient));
		assertFalse(Push.shows("Dr. Ravi Menon: Your report is fine"));
		Intent into = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatScreen.class.getName(), into.getComponent().getClassName());
		assertEquals(group, into.getStringExtra("groupId"));
		assertEquals("Your report is fine", Screens.text(Screens.start(ChatScreen.class, into), "tv_text_in"));
	}

	/** The push of the user's newest notification, delivered with the home screen in front, opens this list. */
	private static void expect(Activity home, Store.User u, Class<? extends Activity> list) throws Exception {
		Map<String, String> push = Push.latest(u);
		Push.deliver(home, push);
		Activity opened = Screens.next(Push.tap(push.get("message")));
		assertEquals(push.get("type"), list, opened.getClass());
	}
}

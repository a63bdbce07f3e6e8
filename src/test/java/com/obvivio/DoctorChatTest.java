package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.Store;

import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.Groups;
import com.obvivio.testing.Login;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Touch;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

/** D11: the doctor's patient and doctor groups, their members, requests and messages. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DoctorChatTest {

	private static final Random RANDOM = new Random();

	/** The doctor's patient groups, opened from Chat on the home screen. */
	private static Activity patientGroups(Activity home) {
		Screens.click(home, "rl_chat");
		Activity section = Screens.next(home);
		Touch.press(section, "rl_patient_group");
		return Screens.next(section);
	}

	/** The doctor's doctor groups, opened from Chat on the home screen. */
	private static Activity doctorGroups(Activity home) {
		Screens.click(home, "rl_chat");
		Activity section = Screens.next(home);
		Touch.press(section, "rl_doctor_group");
		return Screens.next(section);
	}

	private static String texts(Activity a) {
		return Screens.texts(a).toString();
	}

	@Test
	public void aDoctorMakesAPatientGroupWhoseMemberReadsTheGroupMessage() throws Exception {
		Store.User doctor = Login.account("doctor", "Dr. Anjali", "Mehta");
		Store.User patient = Login.account("patient", "Rohit", "Sharma");
		String dt = Login.token(doctor);
		Groups.listed(dt, patient);
		People.call("doctor", "get_trial", "token", dt);

		Activity groups = patientGroups(Login.home(doctor));
		Screens.click(groups, "tv_new_group");
		Activity form = Screens.next(groups);
		Screens.click(form, "ll_add_patient");
		Activity pick = Screens.next(form);
		Touch.row(pick, "list", "Rohit Sharma");
		Touch.press(pick, "rl_done");
		Touch.result(form, pick);
		Screens.type(form, "et_enter_groupname", "Knee care");
		Touch.press(form, "rl_create_group");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Touch.result(groups, form);

		Touch.row(groups, "lv_searchlist", "Knee care");
		Activity detail = Screens.next(groups);
		assertTrue(texts(detail).contains("Rohit Sharma"));
		Screens.click(detail, "tv_group_message");
		Activity message = Screens.next(detail);
		Screens.type(message, "et_search", "Exercise daily");
		Screens.click(message, "iv_send");
		assertTrue(Screens.texts(message).contains("TextView #tv_text: Exercise daily"));

		Activity home = Login.home(patient);
		Screens.click(home, "rl_chat");
		Activity mine = Screens.next(home);
		Touch.row(mine, "lv_grouplist", "Knee care");
		assertTrue(Screens.texts(Screens.next(mine)).contains("TextView #tv_text_in: Exercise daily"));
	}

	@Test
	public void aPatientsJoinRequestArrivesAndAcceptingItAddsThePatient() throws Exception {
		Store.User doctor = Login.account("doctor", "Dr. Suresh", "Kumar");
		Store.User member = Login.account("patient", "Leela", "Das");
		Store.User asking = Login.account("patient", "Mohan", "Lal");
		String dt = Login.token(doctor);
		String group = Groups.patients(dt, "Asthma help", member);
		People.call("patient", "sendChatGroupRequest", "token", Login.token(asking), "doctorId", "" + doctor.id, "groupId", group);
		People.call("doctor", "get_trial", "token", dt);

		Activity home = Login.home(doctor);
		Screens.click(home, "rl_notification");
		Activity hub = Screens.next(home);
		assertEquals("1", Screens.text(hub, "tv_notification_circle2"));
		Screens.click(hub, "rl_group_request");
		Activity requests = Screens.next(hub);
		assertTrue(texts(requests).contains("Mohan Lal has send you a request to join Asthma help"));
		Touch.row(requests, "lv_searchlist", "Confirm");
		assertTrue(texts(requests).contains("Mohan Lal is now a member of Asthma help"));
		Touch.ok();
		assertFalse(texts(requests).contains("Confirm"));

		Activity groups = patientGroups(home);
		Touch.row(groups, "lv_searchlist", "Asthma help");
		String members = texts(Screens.next(groups));
		assertTrue(members.contains("Leela Das") && members.contains("Mohan Lal"));
	}

	@Test
	public void aMemberRemovedNoLongerReadsTheGroup() throws Exception {
		Store.User doctor = Login.account("doctor", "Dr. Hema", "Nath");
		Store.User stays = Login.account("patient", "Kiran", "Bedi");
		Store.User removed = Login.account("patient", "Vijay", "Rao");
		String dt = Login.token(doctor);
		String group = Groups.patients(dt, "Diabetes club", stays, removed);
		People.call("doctor", "get_trial", "token", dt);

		Activity groups = patientGroups(Login.home(doctor));
		Touch.row(groups, "lv_searchlist", "Diabetes club");
		Activity detail = Screens.next(groups);
		Touch.hold(detail, "lv_searchlist", "Vijay Rao");
		Touch.ok();
		assertFalse(texts(detail).contains("Vijay Rao"));
		assertTrue(texts(detail).contains("Kiran Bedi"));

		Groups.say(dt, group, "Meeting on Friday");
		assertEquals("You are not a member of this group",
				People.post("patient", "getMessages", "token", Login.token(removed), "groupId", group).getString("message"));
		assertEquals("Meeting on Friday", People.call("patient", "getMessages", "token", Login.token(stays), "groupId", group)
				.getJSONArray("response").getJSONObject(0).getJSONObject("ChatMessage").getString("message"));
	}

	@Test
	public void aColleaguePickedBySpecialityWritesToTheGroupsOwner() throws Exception {
		Store.User owner = Login.account("doctor", "Dr. Ila", "Ghosh");
		String last = "Bose" + RANDOM.nextInt(100000);
		Store.User colleague = Login.account("doctor", "Dr. Joy", last);
		People.call("doctor", "editProfile", "token", Login.token(colleague), "firstName", "Dr. Joy", "lastName", last,
				"speciality", "Neurologist");
		People.call("doctor", "get_trial", "token", Login.token(owner));
		People.call("doctor", "get_trial", "token", Login.token(colleague));

		Activity home = Login.home(owner);
		Activity groups = doctorGroups(home);
		Screens.click(groups, "tv_new_group");
		Activity form = Screens.next(groups);
		Touch.row(form, "list", "Neurologist");
		Activity pick = Screens.next(form);
		Touch.row(pick, "list", last, "check_image");
		Touch.press(pick, "rl_done");
		Touch.result(form, pick);
		Screens.type(form, "et_enter_groupname", "Brain club");
		Touch.press(form, "rl_create_group");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Touch.result(groups, form);
		assertTrue(texts(groups).contains("Brain club"));

		groups = doctorGroups(Login.home(colleague));
		Touch.row(groups, "lv_searchlist", "Brain club");
		Activity message = Screens.next(groups);
		Screens.type(message, "et_search", "Case discussion at six");
		Screens.click(message, "iv_send");

		home = Login.home(owner);
		Screens.click(home, "rl_notification");
		Activity hub = Screens.next(home);
		Screens.click(hub, "rl_chat");
		Activity chats = Screens.next(hub);
		Touch.row(chats, "lv_searchlist", "Case discussion at six");
		assertTrue(Screens.texts(Screens.next(chats)).contains("TextView #tv_text_in: Case discussion at six"));
	}
}

package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.Store;

import com.obvivio.doctorside.AddPatient;
import com.obvivio.doctorside.DocumentSelectionScreenDoctorSide;
import com.obvivio.doctorside.PatientList;
import com.obvivio.doctorside.ViewPatientProfile;
import com.obvivio.doctorside.ViewUploadedDocmentsDoctorSide;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.Flow;
import com.obvivio.testing.Login;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PatientListTest {

	private Store.User patient;
	private Activity home;

	@Before
	public void doctorAtHome() throws Exception {
		patient = Login.account("patient", "Kiran", "Das");
		Store.User doctor = Login.account("doctor", "Ravi", "Menon");
		People.call("doctor", "get_trial", "token", Login.token(doctor));
		home = Login.home(doctor);
		Flow.wait(1);
	}

	private Activity addPatient(String mobile) throws InterruptedException {
		Screens.click(home, "iv_plus");
		Screens.click(home, "tv_add_patient");
		Activity add = Flow.next(home, AddPatient.class);
		Screens.type(add, "et_mobile", mobile);
		Thread.sleep(1100); // the look-up waits for a pause in typing, on the wall clock
		Flow.wait(2);
		return add;
	}

	private Activity patients() {
		Screens.click(home, "rl_patientlist");
		return Flow.next(home, PatientList.class);
	}

	@Test
	public void aRegisteredPatientIsFoundByPhoneNumberAndAdded() throws Exception {
		Activity add = addPatient(patient.mobile);
		assertEquals("Kiran", Screens.text(add, "et_firstname"));
		assertEquals("Das", Screens.text(add, "et_lastname"));
		assertFalse(Screens.view(add, "et_firstname").isFocusable());
		Steps.touch(add, "rl_add_patient");
		assertEquals("A welcome message has been sent to your patient.", Screens.text(add, "tv_confirmation"));
		Flow.wait(4);
		assertTrue(add.isFinishing());

		Activity list = patients();
		assertEquals("No Scheduled Appointment", Flow.text(Flow.row(list, "list", "Kiran Das"), "tv_lst_date"));
	}

	@Test
	public void anUnknownNumberIsTypedInAndAddedOnlyOnce() throws Exception {
		Activity add = addPatient("7000012345");
		assertEquals("", Screens.text(add, "et_firstname"));
		assertTrue(Screens.view(add, "et_firstname").isFocusable());
		Steps.touch(add, "rl_add_patient");
		assertEquals("Please enter first name", Screens.toast());
		Screens.type(add, "et_firstname", "Mohan");
		Steps.touch(add, "rl_add_patient");
		Flow.wait(4);

		add = addPatient("7000012345");
		Screens.type(add, "et_firstname", "Mohan");
		Steps.touch(add, "rl_add_patient");
		assertEquals("This patient is already in your patient list", Steps.alert());

		Activity list = patients();
		Screens.type(list, "et_search", "M");
		Thread.sleep(1100);
		Screens.type(list, "et_search", "Moh");
		Flow.wait(2);
		Flow.row(list, "list", "Mohan");
		Screens.type(list, "et_search", "Mohx");
		Flow.wait(2);
		assertEquals("No patient found", Screens.text(list, "pat_not_found"));
	}

	@Test
	public void theDoctorSeesTheReportsThePatientKeeps() throws Exception {
		People.call("patient", "uploadDocument", "token", Login.token(patient), "name", "ecg.png", "type", "medicalreports",
				"image_url", "https://dl.example/ecg.png", "ext", "png");
		Steps.touch(addPatient(patient.mobile), "rl_add_patient");
		Flow.wait(4);
		Activity list = patients();
		Flow.pick(list, "list", "Kiran Das");
		Activity profile = Flow.next(list, ViewPatientProfile.class);
		assertEquals(patient.mobile, Screens.text(profile, "et_mobile").replace("+91", ""));
		Screens.click(profile, "tv_upload");
		Activity types = Flow.next(profile, DocumentSelectionScreenDoctorSide.class);
		Steps.touch(types, "rl_medical");
		Activity documents = Flow.next(types, ViewUploadedDocmentsDoctorSide.class);
		Flow.row(documents, "grid", "ecg.png");

		Steps.touch(types, "rl_prescription");
		Flow.next(types, ViewUploadedDocmentsDoctorSide.class);
		assertEquals("No documents found", Steps.alert());
	}
}

package com.obvivio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import backend.Store;

import com.obvivio.cameragallery.TakeImage;
import com.obvivio.doctorside.MyOrdersDoctors;
import com.obvivio.doctorside.PharmacyListDoctor;
import com.obvivio.doctorside.ReferallSelectPatient;
import com.obvivio.doctorside.UploadPrescriptionInstructions;
import com.obvivio.doctorside.UploadPrescriptionPharmacyDoctorSIde;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.Flow;
import com.obvivio.testing.Groups;
import com.obvivio.testing.Login;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DoctorPrescriptionsTest {

	private Store.User patient, doctor;
	private String token, listed;

	@Before
	public void doctorWithAClinicAndAPatient() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		patient = Login.account("patient", "Kiran", "Das");
		doctor = Login.account("doctor", "Ravi", "Menon");
		token = Login.token(doctor);
		People.call("doctor", "get_trial", "token", token);
		People.clinic(token, "12 Janpath", 28.6315, 77.2167);
		listed = Groups.listed(token, patient);
	}

	private static void dialogButton(String name) {
		ShadowDialog.getLatestDialog().findViewById(Screens.id(name)).performClick();
		Screens.settle();
	}

	@Test
	public void aPrescriptionIsSentToAStoreForAPatientAndFollowedInTheOrders() throws Exception {
		Activity home = Login.home(doctor);
		Flow.wait(1);
		Screens.click(home, "tv_upload_prescription");
		Activity instructions = Flow.next(home, UploadPrescriptionInstructions.class);
		Screens.click(instructions, "tv_proceed");
		assertEquals("Please select the clinic first", Screens.toast());
		Screens.click(instructions, "tv_clinic");
		Flow.pick(instructions, "facebookFList", "12 Janpath");
		Screens.click(instructions, "tv_proceed");
		Activity patients = Flow.next(instructions, ReferallSelectPatient.class);
		Flow.click(Flow.row(patients, "list", "Kiran Das"), "tv_refers");
		Activity stores = Flow.next(patients, PharmacyListDoctor.class);
		Flow.click(Flow.row(stores, "example_swipe_lv_list", "Apna Chemist"), "rl");
		Screens.click(stores, "tv_upload");
		dialogButton("give");
		Activity upload = Flow.next(stores, UploadPrescriptionPharmacyDoctorSIde.class);
		Flow.pick(upload, "grid", "Add");
		Screens.click(upload, "ll_gallery");
		TakeImage gallery = Flow.next(upload, TakeImage.class);
		Flow.picture(gallery, Flow.image("rx.png"));
		Steps.back(upload, gallery);
		Steps.touch(upload, "rl_continue");
		assertEquals("Your prescription has been sent to 1 pharmacy", Steps.alert());
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		Steps.back(stores, upload);
		Steps.back(patients, stores);
		Steps.back(instructions, patients);

		Screens.click(instructions, "tv_history");
		View row = Flow.row(Flow.next(instructions, MyOrdersDoctors.class), "lv_appointmentlist", "Apna Chemist");
		assertEquals("Kiran Das", Flow.text(row, "tv_pat_name"));
		assertEquals("Discount Given to : Patient", Flow.text(row, "tv_discount_given_to"));
		assertEquals("Availability : All", Flow.text(row, "tv_availability"));
		assertEquals("Status : Pending", Flow.text(row, "tv_status"));
	}

	@Test
	public void thePatientGetsTheDiscountOnlyWhenTheDoctorGivesIt() throws Exception {
		People.call("doctor", "upload_prescription", "token", token, "url1", "https://dl.example/rx.png", "url2", "", "url3", "",
				"address", "12 Janpath", "pharmacy_id", "[{\"id\":\"1\"}]", "patient_id", listed, "discount_to", "Doctor");
		People.signIn("doctor", token);
		Activity orders = Screens.start(MyOrdersDoctors.class, new Intent(RuntimeEnvironment.getApplication(), MyOrdersDoctors.class));
		Flow.click(Flow.row(orders, "lv_appointmentlist", "Apna Chemist"), "tv_reorder");
		Steps.button(AlertDialog.BUTTON_NEGATIVE); // another store
		Activity stores = Flow.next(orders, PharmacyListDoctor.class);
		Flow.click(Flow.row(stores, "example_swipe_lv_list", "Karol Bagh Medicos"), "rl");
		Screens.click(stores, "tv_upload");
		dialogButton("give");
		assertEquals("Your prescription has been sent to 1 pharmacy", Steps.alert());
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		Steps.back(orders, stores);
		assertEquals("Discount Given to : Patient",
				Flow.text(Flow.row(orders, "lv_appointmentlist", "Karol Bagh Medicos"), "tv_discount_given_to"));

		People.signIn("patient", Login.token(patient));
		Activity mine = Screens.start(MyOrders.class, new Intent(RuntimeEnvironment.getApplication(), MyOrders.class));
		assertEquals("0%", Flow.text(Flow.row(mine, "lv_appointmentlist", "Apna Chemist"), "tv_discount"));
		assertEquals("15%", Flow.text(Flow.row(mine, "lv_appointmentlist", "Karol Bagh Medicos"), "tv_discount"));
	}
}

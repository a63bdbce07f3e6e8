package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;

import backend.Store;

import com.obvivio.cameragallery.TakeImage;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.Flow;
import com.obvivio.testing.Login;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;
import com.obvivio.testing.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PharmacyOrdersTest {

	private Store.User patient;
	private Activity home;

	@Before
	public void patientAtConnaughtPlace() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(28.6315);
		here.setLongitude(77.2167);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		patient = Login.account("patient", "Asha", "Rao");
		home = Login.home(patient);
	}

	private Activity instructions() {
		Screens.click(home, "iv_video_call");
		return Flow.next(home, UploadPrescriptionInstructionsPatient.class);
	}

	private Activity orders() {
		Activity instructions = instructions();
		Screens.click(instructions, "tv_history");
		return Flow.next(instructions, MyOrders.class);
	}

	@Test
	public void aPrescriptionSentToAStoreIsOrderedAndListedAsConfirmed() throws Exception {
		Activity instructions = instructions();
		assertEquals("Janpath, Connaught Place, New Delhi, Delhi 110001, India", Screens.text(instructions, "tv_address"));
		Screens.click(instructions, "tv_proceed");
		Activity stores = Flow.next(instructions, PharmacyList.class);
		Flow.click(Flow.row(stores, "example_swipe_lv_list", "Apna Chemist"), "rl");
		Screens.click(stores, "tv_upload");
		Activity upload = Flow.next(stores, UploadPrescriptionPharmacy.class);
		Flow.pick(upload, "grid", "Add");
		Screens.click(upload, "ll_gallery");
		TakeImage gallery = Flow.next(upload, TakeImage.class);
		Flow.picture(gallery, Flow.image("prescription.png"));
		Steps.back(upload, gallery);
		Steps.touch(upload, "rl_continue");
		assertEquals("Your prescription has been sent to 1 pharmacy", Steps.alert());
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		Steps.back(stores, upload);
		Steps.back(instructions, stores);

		Activity orders = orders();
		View row = Flow.row(orders, "lv_appointmentlist", "Apna Chemist");
		assertEquals("Availability : All", Flow.text(row, "tv_availability"));
		assertEquals("10%", Flow.text(row, "tv_discount"));
		assertEquals("Order", Flow.text(row, "tv_reorder"));
		Flow.click(row, "tv_reorder");
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your order has been confirmed by Apna Chemist", Flow.message());
		row = Flow.row(orders, "lv_appointmentlist", "Apna Chemist");
		assertEquals("Status : Confirmed", Flow.text(row, "tv_status"));
		assertEquals("Re-order", Flow.text(row, "tv_reorder"));
		assertEquals(View.GONE, row.findViewById(Screens.id("tv_cancel")).getVisibility());
	}

	@Test
	public void eachStoreAnswersAsItCan() throws Exception {
		// to a store that answers with all medicines, one that has none, and one that does not answer
		People.call("patient", "upload_prescription", "token", Login.token(patient), "url1", "https://dl.example/rx.png", "url2", "",
				"url3", "", "address", "Connaught Place", "pharmacy_id", "[{\"id\":\"1\"},{\"id\":\"3\"},{\"id\":\"4\"}]");
		Activity orders = orders();
		View none = Flow.row(orders, "lv_appointmentlist", "Lajpat Health Store");
		assertEquals("Availability : None", Flow.text(none, "tv_availability"));
		assertEquals("Re-order", Flow.text(none, "tv_reorder"));
		assertEquals(View.GONE, none.findViewById(Screens.id("tv_cancel")).getVisibility());

		Flow.click(Flow.row(orders, "lv_appointmentlist", "Apna Chemist"), "tv_cancel");
		Steps.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your order with Apna Chemist has been cancelled", Flow.message());
		assertEquals("Status : Cancelled By Patient",
				Flow.text(Flow.row(orders, "lv_appointmentlist", "Apna Chemist"), "tv_status"));

		Screens.click(orders, "tv_early");
		Flow.row(orders, "lv_appointmentlist", "Bandra Pharmacy");
		assertFalse(Screens.texts(orders).toString().contains("Apna Chemist"));
	}

	@Test
	public void nothingIsSentWithoutAStoreOrAPrescription() throws Exception {
		Activity instructions = instructions();
		Screens.click(instructions, "tv_proceed");
		Activity stores = Flow.next(instructions, PharmacyList.class);
		Screens.click(stores, "tv_upload");
		assertEquals("Please select at least one pharmacy", Screens.toast());
		Flow.click(Flow.row(stores, "example_swipe_lv_list", "Karol Bagh Medicos"), "rl");
		Screens.click(stores, "tv_upload");
		Activity upload = Flow.next(stores, UploadPrescriptionPharmacy.class);
		Steps.touch(upload, "rl_continue");
		assertEquals("Please upload prescription", Screens.toast());
		assertEquals(0, People.call("patient", "pharmacy_confirm_order_list", "token", Login.token(patient), "limit", "50", "offset",
				"0").getInt("totalRecords"));
	}
}

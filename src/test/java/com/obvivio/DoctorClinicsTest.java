package com.obvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.doctorside.AddTimeNew;
import com.obvivio.doctorside.DoctorProfileScreen;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** D7: the doctor's clinics (placed on the map) and consulting hours, as patients then find them. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DoctorClinicsTest {

	private final String tag = "Zc" + Integer.toString(new Random().nextInt(46655), 36);

	@Test
	public void aClinicPickedOnTheMapIsWhatPatientsFind() throws Exception {
		String doctor = People.doctor("Anil", tag, "Paediatrician", "450");
		People.signIn("doctor", doctor);
		People.at(28.6315, 77.2167);
		Activity profile = Screens.start(DoctorProfileScreen.class, new Intent());
		Screens.click(profile, "ll_tab2");
		Screens.click(profile, "tv_add_clinic_address");
		Intent toAddress = shadowOf(profile).getNextStartedActivity();
		Activity address = Screens.start(com.obvivio.doctorside.AddAddress.class, toAddress);
		Screens.click(address, "tv_add_clinic_address_location");
		Intent toMap = shadowOf(address).getNextStartedActivity();
		final Activity map = Screens.start(com.obvivio.doctorside.ShowMap.class, toMap);
		People.await(new People.Check() {
			public boolean ok() {
				return !Screens.text(map, "tv_address").startsWith("Finding");
			}
		});
		Screens.click(map, "tv_done");
		shadowOf(address).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		Screens.settle();
		assertEquals("New Delhi", Screens.text(address, "tv_choose_city"));
		Screens.type(address, "et_street", "11 Janpath");
		Screens.click(address, "iv_confirm");
		People.await(new People.Check() {
			public boolean ok() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		Screens.settle();
		shadowOf(profile).receiveResult(toAddress, shadowOf(address).getResultCode(), null);
		final ListView clinics = (ListView) Screens.view(profile, "lv_address");
		People.await(new People.Check() {
			public boolean ok() {
				return clinics.getAdapter() != null && clinics.getAdapter().getCount() == 1;
			}
		});
		String shown = ((TextView) clinics.getAdapter().getView(0, null, clinics).findViewById(Screens.id("tv_address"))).getText().toString();
		assertTrue(shown, shown.startsWith("11 Janpath"));


		Screens.click(profile, "tv_add_slots");
		Intent toHours = shadowOf(profile).getNextStartedActivity();
		final Activity hours = Screens.start(AddTimeNew.class, toHours);
		final ListView rows = (ListView) Screens.view(hours, "list");
		People.await(new People.Check() {
			public boolean ok() {
				return text(rows.getAdapter().getView(0, null, rows), "tv_clinic").startsWith("11 Janpath");
			}
		});
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(Screens.id("ll_mon")).performClick();
		row.findViewById(Screens.id("tv_from_time")).performClick();
		pick("09:00");
		row.findViewById(Screens.id("tv_to_time")).performClick();
		pick("12:00");
		Screens.click(hours, "tv_done");
		People.await(new People.Check() {
			public boolean ok() {
				return hours.isFinishing();
			}
		});
		shadowOf(profile).receiveResult(toHours, shadowOf(hours).getResultCode(), null);
		final ListView slots = (ListView) Screens.view(profile, "lv_slot");
		People.await(new People.Check() {
			public boolean ok() {
				return slots.getAdapter() != null && slots.getAdapter().getCount() == 1;
			}
		});
		assertEquals("09:00", text(slots.getAdapter().getView(0, null, slots), "tv_from_time"));

		String near = People.call("patient", "doctorListing", "token", People.signUp("patient", "Pat", "Ient", 0, 0),
				"latitude", "28.6316", "longitude", "77.2168").getJSONArray("doctorArray").toString();
		assertTrue(near, near.contains("\"Name\":\"Dr. Anil " + tag + "\""));
	}

	private static void pick(String item) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(Screens.id("facebookFList"));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null ? item.equals(list.getAdapter().getItem(i))
					: text(list.getAdapter().getView(i, null, list), "friendsNameForList").equals(item)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
			}
		}
		Screens.settle();
	}

	private static String text(View row, String name) {
		return ((TextView) row.findViewById(Screens.id(name))).getText().toString();
	}

	@Test
	public void aDeletedClinicTakesItsHoursWithIt() throws Exception {
		String doctor = People.doctor("Bela", tag, "Gynaecologist", "650");
		People.hours(doctor, People.clinic(doctor, "2 Mall Road", 28.64, 77.21), "09:00", "11:00");
		People.signIn("doctor", doctor);
		Activity profile = Screens.start(DoctorProfileScreen.class, new Intent());
		Screens.click(profile, "ll_tab2");
		final ListView clinics = (ListView) Screens.view(profile, "lv_address");
		People.await(new People.Check() {
			public boolean ok() {
				return clinics.getAdapter() != null && clinics.getAdapter().getCount() == 1;
			}
		});
		clinics.getAdapter().getView(0, null, clinics).findViewById(Screens.id("iv_delete")).performClick();
		People.await(new People.Check() {
			public boolean ok() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		People.await(new People.Check() {
			public boolean ok() {
				return clinics.getAdapter().getCount() == 0;
			}
		});
		assertEquals(0, People.call("doctor", "getTimeSlots_new", "token", doctor).getJSONArray("Timings").length());
	}
}

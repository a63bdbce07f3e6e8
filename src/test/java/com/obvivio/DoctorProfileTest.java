package com.obvivio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.obvivio.doctorside.DoctorProfileScreen;
import com.obvivio.testing.AppTestRunner;
import com.obvivio.testing.People;
import com.obvivio.testing.Screens;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** D6: the doctor edits his profile; a fourth speciality is refused. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DoctorProfileTest {

	@Test
	public void aDoctorSavesAtMostThreeSpecialities() throws Exception {
		final String tag = "Zp" + Integer.toString(new Random().nextInt(46655), 36);
		People.signIn("doctor", People.doctor("Ravi", tag, "General Physician", "500"));
		final Activity profile = Screens.start(DoctorProfileScreen.class, new Intent());
		shows(profile, "tv_name", "Ravi " + tag);
		assertEquals("General Physician", Screens.text(profile, "tv_speciality"));

		Screens.click(profile, "tv_edit_done");
		Screens.click(profile, "tv_speciality");
		People.await(new People.Check() {
			public boolean ok() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(Screens.id("facebookFList"));
		for (int i = 1; i <= 3; i++) { // Cardiologist, Dentist, Dermatologist, as getAllSpecialities lists them
			list.getAdapter().getView(i, null, list).findViewById(Screens.id("rl")).performClick();
		}
		dialog.findViewById(Screens.id("sendInvitation")).performClick();
		Screens.settle();
		assertEquals("You can not choose more than three speciality", Screens.toast());
		list.getAdapter().getView(2, null, list).findViewById(Screens.id("rl")).performClick();
		dialog.findViewById(Screens.id("sendInvitation")).performClick();
		assertEquals("General Physician, Cardiologist, Dermatologist", Screens.text(profile, "tv_speciality"));

		Screens.click(profile, "tv_edit_done");
		People.await(new People.Check() {
			public boolean ok() {
				return Screens.texts(profile).toString().contains("Your profile has been updated");
			}
		});
		Activity again = Screens.start(DoctorProfileScreen.class, new Intent());
		shows(again, "tv_speciality", "General Physician, Cardiologist, Dermatologist");
	}

	private static void shows(final Activity a, final String view, final String text) throws Exception {
		People.await(new People.Check() {
			public boolean ok() {
				return Screens.text(a, view).equals(text);
			}
		});
	}
}

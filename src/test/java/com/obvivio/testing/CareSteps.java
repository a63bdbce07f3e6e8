package com.obvivio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.TakeATour1;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the questions, emergencies and home-visit tests share: the home screens of a given account, pickers and list rows. */
public final class CareSteps {

	private CareSteps() {
	}

	/** The app started from its launcher with this session stored and the side chosen: HomeScreen or HomeScreenDoctor. */
	public static Activity home(String side, String token) throws Exception {
		Backend.start();
		People.signIn(side, token);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obvivio");
		Activity first = Screens.next(Screens.start(TakeATour1.class, launch));
		Screens.click(first, side.equals("doctor") ? "iv" : "ivvv");
		return Screens.next(first);
	}

	/** A doctor's home screen past the subscription blocker: its "Start Free Trial" taken the first time (the tour left unopened). */
	public static Activity doctorHome(String token) throws Exception {
		Activity home = home("doctor", token);
		shadowOf(home).getNextStartedActivity();
		Screens.click(home, "rl_qa");
		Dialog blocker = ShadowDialog.getLatestDialog();
		if (blocker != null && blocker.isShowing() && blocker.findViewById(Screens.id("tv_trial")) != null) {
			Screens.click(home, "tv_trial");
		}
		shadowOf(home).getNextStartedActivity();
		return home;
	}

	/** Picks the date (today plus days) on the date picker the latest click opened. */
	public static void pickDate(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
	}

	/** The text field of the latest alert dialog (one set with setView). */
	public static EditText dialogField() {
		return field(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView());
	}

	private static EditText field(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = field(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/** The row of the list whose view named text shows this text (built by the list's adapter), or null. */
	public static View row(Activity a, String list, String text, String showing) {
		ListView l = (ListView) Screens.view(a, list);
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			View t = row == null ? null : row.findViewById(Screens.id(text));
			if (t instanceof TextView && ((TextView) t).getText().toString().equals(showing)) {
				return row;
			}
		}
		return null;
	}
}

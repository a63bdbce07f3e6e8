package com.obvivio.testing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Store;

import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import org.robolectric.RuntimeEnvironment;

/**
 * Accounts with a password, and the app's own login: the launcher (and the GCM registration it starts), the side
 * choice and the login form, up to the side's home screen.
 */
public final class Login {

	public static final String PASSWORD = "secret1";

	private Login() {
	}

	/** A new verified account ("patient" or "doctor") whose password is PASSWORD. */
	public static Store.User account(String side, String first, String last) throws Exception {
		String token = People.signUp(side, first, last, 28.61, 77.21);
		if (side.equals("doctor")) {
			People.call(side, "create_password", "token", token, "password", PASSWORD, "type", "reg");
		} else {
			People.call(side, "createPassword", "token", token, "newPassword", PASSWORD, "reTypePassword", PASSWORD);
		}
		return user(token);
	}

	/** A session token of the account for the back-end's methods, as its login gives it. */
	public static String token(Store.User u) throws Exception {
		return People.call(u.side, "login", "mobile", u.mobile, "password", PASSWORD).getJSONObject("userInfo").getString("token");
	}

	/** The account a session token belongs to. */
	public static Store.User user(String token) throws Exception {
		return Backend.start().store.sessions.get(token).user;
	}

	/** Starts the app and logs the user in through its login form (any stored session of that side is dropped first); gives the home screen. */
	public static Activity home(Store.User u) throws Exception {
		Backend.start();
		SharedPreferenceWriter.getInstance(RuntimeEnvironment.getApplication()).writeStringValue(
				u.side.equals("doctor") ? "Token" : "Token_PATIENT", "");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obvivio");
		Activity first = Screens.next(Screens.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch));
		Push.runStarted(); // the GCM registration the launcher asked for
		Screens.click(first, u.side.equals("doctor") ? "iv" : "ivvv");
		Screens.type(first, "et_mobile", u.mobile);
		Screens.type(first, "et_password", PASSWORD);
		Screens.click(first, "tv_login");
		return Screens.next(first);
	}

	/** Clicks the home screen's side-menu item that shows this text. */
	public static void menu(Activity home, String text) {
		View v = find(home.getWindow().getDecorView(), text);
		while (v != null && !v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		if (v == null) {
			throw new AssertionError("no menu item " + text);
		}
		v.performClick();
		Screens.settle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View x = find(((ViewGroup) v).getChildAt(i), text);
				if (x != null) {
					return x;
				}
			}
		}
		return null;
	}
}

package com.obvivio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens as a user would: starts activities, follows the ones they start, clicks
 * and types by id name, and waits for the back-end's replies to reach the screen.
 */
public final class Screens {

	private Screens() {
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return c.get();
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the app's AsyncTasks and posted work are done. */
	public static void settle() {
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 5) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static int id(String name) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.obvivio");
		if (id == 0) {
			throw new AssertionError("no id " + name);
		}
		return id;
	}

	public static View view(Activity a, String name) {
		View v = find(a, id(name));
		if (v == null) {
			throw new AssertionError(a.getClass().getSimpleName() + " shows no " + name);
		}
		return v;
	}

	private static View find(Activity a, int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.findViewById(id) != null) {
			return d.findViewById(id);
		}
		return a.findViewById(id);
	}

	public static void click(Activity a, String name) {
		view(a, name).performClick();
		settle();
	}

	public static void type(Activity a, String name, String text) {
		((EditText) view(a, name)).setText(text);
	}

	public static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Fragment fragment(Activity a, int containerId) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(containerId);
	}

	/** The texts a user sees on the activity (and its latest dialog), one per line with the view's id name. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.getWindow() != null) {
			out.add("-- dialog --");
			collect(d.getWindow().getDecorView(), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString();
			if (s.length() == 0 && t.getHint() != null) {
				s = "(hint) " + t.getHint();
			}
			if (s.length() > 0) {
				String name = "";
				try {
					name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
				} catch (RuntimeException e) {
					// an id made in code
				}
				out.add(v.getClass().getSimpleName() + " #" + name + ": " + s.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}

package com.obvivio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the record screens need beside Screens and Steps: the screen of a class, list rows by their text, a picked picture, time passing. */
public final class Flow {

	private Flow() {
	}

	/** Starts the activity of this class that the given one started, passing over the others it started (a first-run tour). */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return Screens.start(cls, i);
			}
		}
		throw new AssertionError(from.getClass().getSimpleName() + " opened no " + cls.getSimpleName());
	}

	/** Lets this much time pass on the main looper, for the screens' delayed work. */
	public static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		Screens.settle();
	}

	/** The shown row of the list (by id name) that holds this text, once the server's reply has filled the list (10 s at most). */
	public static View row(Activity a, String list, String text) throws InterruptedException {
		AbsListView l = list(a, list);
		for (int t = 0; t < 50; t++) {
			l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			l.layout(0, 0, 480, 4000);
			for (int i = 0; i < l.getChildCount(); i++) {
				if (holds(l.getChildAt(i), text)) {
					return l.getChildAt(i);
				}
			}
			Thread.sleep(200);
			Screens.settle();
		}
		throw new AssertionError(a.getClass().getSimpleName() + " lists no row with " + text + ": " + Screens.texts(a));
	}

	/** Waits (10 s at most) until the server's reply shows this text under the view (by id name). */
	public static View shows(Activity a, String name, String text) throws InterruptedException {
		for (int t = 0; t < 50; t++) {
			View v = Steps.find(Screens.view(a, name), text);
			if (v != null) {
				return v;
			}
			Thread.sleep(200);
			Screens.settle();
		}
		throw new AssertionError(a.getClass().getSimpleName() + " shows no " + text + ": " + Screens.texts(a));
	}

	/** Taps the list's row that holds this text. */
	public static void pick(Activity a, String list, String text) throws InterruptedException {
		AbsListView l = list(a, list);
		View r = row(a, list, text);
		int p = l.getPositionForView(r);
		l.performItemClick(r, p, l.getItemIdAtPosition(p));
		Screens.settle();
	}

	/** Long-presses the list's row that holds this text. */
	public static void hold(Activity a, String list, String text) throws InterruptedException {
		AbsListView l = list(a, list);
		View r = row(a, list, text);
		int p = l.getPositionForView(r);
		l.getOnItemLongClickListener().onItemLongClick(l, r, p, l.getItemIdAtPosition(p));
		Screens.settle();
	}

	/** Clicks the view (by id name) inside a row. */
	public static void click(View row, String name) {
		row.findViewById(Screens.id(name)).performClick();
		Screens.settle();
	}

	/** The text of the view (by id name) inside a row. */
	public static String text(View row, String name) {
		return ((TextView) row.findViewById(Screens.id(name))).getText().toString();
	}

	/** Answers the gallery that TakeImage opened with this picture; TakeImage then returns its copy. */
	public static void picture(Activity takeImage, File file) {
		Intent gallery = shadowOf(takeImage).getNextStartedActivity();
		shadowOf(takeImage).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Screens.settle();
	}

	/** The list by id name, or the list inside it (a pull-to-refresh list). */
	private static AbsListView list(Activity a, String name) {
		View v = Screens.view(a, name);
		while (!(v instanceof AbsListView)) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return (AbsListView) v;
	}

	/** The message of the latest alert, though a loader was shown after it. */
	public static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** A small picture file (a PNG of the app's assets), as the gallery would hand one over. */
	public static File image(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("in.png");
		FileOutputStream out = new FileOutputStream(f);
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		out.close();
		return f;
	}

	private static boolean holds(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holds(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

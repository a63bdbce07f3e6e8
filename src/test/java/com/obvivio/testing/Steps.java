package com.obvivio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowDialog;

/** Gestures and hand-overs the Screens helpers lack: touch-only buttons, list rows, grid cells, dialog buttons and results. */
public final class Steps {

	private Steps() {
	}

	/** A press and release on a view that listens to touches, not clicks. */
	public static void touch(Activity a, String name) {
		View v = Screens.view(a, name);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	/** Taps row position of a list (ListView/GridView) by its id name. */
	public static void row(Activity a, String list, int position) {
		row((AbsListView) Screens.view(a, list), position);
	}

	/** Taps row position of a list (header rows count). */
	public static void row(AbsListView l, int position) {
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		settle();
	}

	/** Clicks the first view under root whose text (new lines as spaces) equals text, or its clickable parent. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("nothing shows \"" + text + "\"");
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		settle();
	}

	public static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().replace('\n', ' ').equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE / NEGATIVE) of the latest alert dialog. */
	public static void button(int which) {
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(which).performClick();
		settle();
	}

	/** The message of the alert dialog showing (waiting up to 10 s for a reply to open one), or null. */
	public static String alert() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d.isShowing()) {
				return shadowOf((AlertDialog) d).getMessage().toString();
			}
			Thread.sleep(200);
			Screens.settle();
		}
		return null;
	}

	/** Hands the result the finished child set back to the parent that started it for a result. */
	public static void back(Activity parent, Activity child) {
		Intent started = child.getIntent();
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** The account id of a session token. */
	public static String id(String token) throws Exception {
		return "" + Backend.start().store.sessions.get(token).user.id;
	}

	/** Waits (up to 10 s) until the activity finishes, e.g. the payment screen after the gateway answered. */
	public static void finished(Activity a) throws InterruptedException {
		for (int i = 0; i < 50 && !a.isFinishing(); i++) {
			Thread.sleep(200);
			Screens.settle();
		}
		if (!a.isFinishing()) {
			throw new AssertionError(a.getClass().getSimpleName() + " did not finish");
		}
	}

	/** The next Monday to Friday after today (the days People.hours opens). */
	public static Calendar nextWeekday() {
		Calendar c = Calendar.getInstance();
		do {
			c.add(Calendar.DATE, 1);
		} while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		return c;
	}

	/** "yyyy-M-d", as the booking screens send dates. */
	public static String date(Calendar c) {
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
	}

	/** Taps the day on a month calendar screen (iv_next first when it is in the next month); gives the screen it opens. */
	public static Activity pickDay(Activity calendar, Calendar day) throws InterruptedException {
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			click(calendar, "iv_next");
		}
		String text = "" + day.get(Calendar.DATE);
		for (int i = 0; i < 50; i++) {
			// the month's grid may be drawn with no height on a small screen: its cells are taken from the adapter
			GridView grid = grid(Screens.view(calendar, "pager"));
			for (int p = 0; grid != null && grid.getAdapter() != null && p < grid.getAdapter().getCount(); p++) {
				View cell = grid.getAdapter().getView(p, null, grid);
				if (find(cell, text) != null) {
					cell.performClick();
					Screens.settle();
					return Screens.next(calendar);
				}
			}
			Thread.sleep(200);
			Screens.settle();
		}
		throw new AssertionError("no day " + text);
	}

	private static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	/** Waits (up to 10 s) for a reply to show the named view (a text view with some text), on the activity or its latest dialog; gives its text. */
	public static String shown(Activity a, String name) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			try {
				View v = Screens.view(a, name);
				if (v.isShown() && !(v instanceof TextView && ((TextView) v).getText().length() == 0)) {
					return v instanceof TextView ? ((TextView) v).getText().toString() : "";
				}
			} catch (AssertionError e) {
				// not there yet
			}
			Thread.sleep(200);
			Screens.settle();
		}
		throw new AssertionError(a.getClass().getSimpleName() + " shows no " + name);
	}

	/** Waits (up to 10 s) for a reply to hide the view; gives its visibility then. */
	public static int hidden(View v) throws InterruptedException {
		for (int i = 0; i < 50 && v.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(200);
			Screens.settle();
		}
		return v.getVisibility();
	}

	/** The gateway's answer to a successful payment, for tests that switch the payment stand-in to paid. */
	public static Bundle paid() {
		Bundle b = new Bundle();
		b.putString("STATUS", "TXN_SUCCESS");
		b.putString("TXNID", "T" + SystemClock.uptimeMillis());
		b.putString("CURRENCY", "INR");
		b.putString("TXNDATE", "2024-01-01 10:00:00");
		return b;
	}

	/** Like Screens.settle, but first waits (up to 15 s) for the app's requests in flight (AsyncTasks) to end. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 300; i++) {
			Screens.settle();
			if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			SystemClock.sleep(50);
		}
	}

	/** Clicks the named view and waits for what it sends to be answered. */
	public static void click(Activity a, String name) {
		Screens.view(a, name).performClick();
		settle();
	}
}

package com.obvivio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.shadows.ShadowAlertDialog;

/** Touches the views that act on touch events, the rows of lists, the latest dialog's OK, and hands results back. */
public final class Touch {

	private Touch() {
	}

	/** Presses a view that acts on its touch listener (down, then up). */
	public static void press(Activity a, String name) {
		View v = Screens.view(a, name);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Screens.settle();
	}

	/** Taps the first row of the list that shows this text (the row's own click listener, else the list's). */
	public static void row(Activity a, String listName, String text) {
		row(a, listName, text, null);
	}

	/** Taps the named view (when given) of the first row of the list that shows this text. */
	public static void row(Activity a, String listName, String text, String childName) {
		ListView list = list(a, listName);
		int i = find(a, list, text);
		View row = list.getAdapter().getView(i, null, list);
		View start = childName != null ? row.findViewById(Screens.id(childName)) : shown(row, text);
		for (View v = start; v != null; v = v == row ? null : (View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				Screens.settle();
				return;
			}
		}
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
		Screens.settle();
	}

	/** Hands the result the finished child set back to the parent that started it, as the system does. */
	public static void result(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Screens.settle();
	}

	/** Long-presses the first row of the list that shows this text. */
	public static void hold(Activity a, String listName, String text) {
		ListView list = list(a, listName);
		int i = find(a, list, text);
		View row = list.getAdapter().getView(i, null, list);
		if (list.getOnItemLongClickListener() != null) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getAdapter().getItemId(i));
		} else {
			row.performLongClick();
		}
		Screens.settle();
	}

	/** Presses OK (the positive button) of the dialog shown last. */
	public static void ok() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()) {
			throw new AssertionError("no dialog is shown");
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
	}

	private static ListView list(Activity a, String listName) {
		View v = Screens.view(a, listName);
		return v instanceof PullToRefreshBase ? (ListView) ((PullToRefreshBase<?>) v).getRefreshableView() : (ListView) v;
	}

	private static int find(Activity a, ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && shown(row, text) != null) {
				return i;
			}
		}
		throw new AssertionError(a.getClass().getSimpleName() + " lists no " + text);
	}

	private static View shown(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View x = shown(((ViewGroup) v).getChildAt(i), text);
				if (x != null) {
					return x;
				}
			}
		}
		return null;
	}
}

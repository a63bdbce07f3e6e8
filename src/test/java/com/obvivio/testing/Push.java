package com.obvivio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.SocialNotes;
import backend.Store;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.obvivio.GCMIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the system and the push service around the app's GCM code: runs the GCM service intents the app starts,
 * delivers the push the server would have sent for a stored notification, and taps the notification shown.
 */
public final class Push {

	private Push() {
	}

	/** Runs the intents the app started for its GCMIntentService (a registration, a push), as the system would. */
	public static void runStarted() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent() != null && GCMIntentService.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(GCMIntentService.class, i).create().get().onHandleIntent(i);
			}
		}
	}

	/** The push the server would send for the user's newest notification. */
	public static Map<String, String> latest(Store.User u) throws Exception {
		Store s = Backend.start().store;
		for (int i = s.notes.size() - 1; i >= 0; i--) {
			if (s.notes.get(i).to == u) {
				return SocialNotes.push(s, s.notes.get(i));
			}
		}
		throw new AssertionError("no notification for " + u.name());
	}

	/** Delivers the push while the activity is in front: to the GCM receiver, which starts GCMIntentService. */
	public static void deliver(Activity front, Map<String, String> data) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = front.getComponentName();
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		tasks.add(task);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		for (Map.Entry<String, String> e : data.entrySet()) {
			push.putExtra(e.getKey(), e.getValue());
		}
		new GCMBroadcastReceiver().onReceive(app, push);
		runStarted();
		Screens.settle();
	}

	/** Whether the app shows a notification with this text. */
	public static boolean shows(String text) {
		return find(text) != null;
	}

	/** Taps the notification the app shows with this text: starts the screen its intent names. */
	public static Activity tap(String text) throws Exception {
		Notification n = find(text);
		if (n == null) {
			throw new AssertionError("no notification shows " + text);
		}
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		return Screens.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static Notification find(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return n;
			}
		}
		return null;
	}
}

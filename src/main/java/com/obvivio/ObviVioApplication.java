/*
 * Sets up process-wide state before any activity runs: multidex, a foreground flag, the Facebook
 * SDK with app event logging, and a version-check flag. The ACRA annotation configures crash
 * reporting, shown to the user as a toast. getTracker builds a Google Analytics tracker on demand
 * and stores it in static fields.
 */
package com.obvivio;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are announced by a toast using the crash_text string resource.
 */
@ReportsCrashes(formKey = "", mailTo = "crash-reports@mail.example", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_text)
public class ObviVioApplication extends MultiDexApplication {

	private static final String APP_NAMESPACE = "mapmydoc";
	public static Tracker tracker;
	public static GoogleAnalytics analytics;

	@Override
	public void onCreate() {
		MultiDex.install(getApplicationContext());
		// activity_foreground is written as false at every process start, clearing any value left
		// over from an earlier process.
		SharedPreferenceWriter.getInstance(getApplicationContext())
				.writeBooleanValue("activity_foreground", false);
		this.initImageLoader(getApplicationContext());
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		// CHECK_VERSION is set back to true on every launch.
		MyConstant.CHECK_VERSION = true;
		super.onCreate();
	}

	public void initImageLoader(Context context) {
		// No image loader configuration is applied.
	}

	/**
	 * Each call creates a fresh tracker and overwrites both static fields; synchronized keeps
	 * concurrent callers from interleaving those writes. A dispatch period of 1800 seconds sends
	 * stored hits every 30 minutes.
	 */
	public synchronized Tracker getTracker() {
		analytics = GoogleAnalytics.getInstance(this);
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		return tracker;
	}

}

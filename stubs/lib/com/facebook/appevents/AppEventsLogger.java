/* Stand-in for the Facebook SDK's AppEventsLogger: activation initialises the SDK stand-in if needed; no event is sent. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

	public static void activateApp(Application application) {
		activateApp((Context) application);
	}

	public static void activateApp(Context context) {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(context);
		}
	}
}

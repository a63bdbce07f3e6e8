/* Stand-in for the Facebook SDK's FacebookSdk: records that it was initialised; nothing is contacted. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static volatile boolean initialized;

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}

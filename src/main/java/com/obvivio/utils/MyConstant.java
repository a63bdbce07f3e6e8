package com.obvivio.utils;

public class MyConstant {
	// Google Analytics events are sent only while this is true.
	public static boolean sIsGoogleAnalyticsWorking = true;
	// Set at app start; the first version check clears it, so its dialog shows once per start.
	public static boolean CHECK_VERSION;
}

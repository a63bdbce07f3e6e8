package com.obvivio.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file. An absent string reads as "", an absent boolean as false and an
 * absent int as 0.
 */
public class SharedPreferenceWriter {
	private static final String PREF_NAME = "obvivio_preferences";
	private static SharedPreferenceWriter instance;
	private Context appContext;
	private SharedPreferences preferences;

	private SharedPreferenceWriter(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	// One instance per application context, i.e. per process on a device.
	public static synchronized SharedPreferenceWriter getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new SharedPreferenceWriter(appContext);
		}
		return instance;
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void writeStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void writeBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void writeIntValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}

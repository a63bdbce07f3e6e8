/* Stand-in for the Google Tag Manager Container: values come from the static map values, which tests may set; "version_name" defaults to the app's installed versionName. */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Container {

	public static final Map<String, String> values = new ConcurrentHashMap<String, String>();

	private final Context context;

	Container(Context context) {
		this.context = context;
	}

	public String getString(String key) {
		String value = values.get(key);
		if (value != null) {
			return value;
		}
		if ("version_name".equals(key)) {
			try {
				String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				return installed != null ? installed : "";
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}
		return "";
	}
}

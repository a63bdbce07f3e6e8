/* Stand-in for android.support.multidex 1.0.3, used only because the real library fails under Robolectric on JDK 17: its VM version check does not match "17.x", so install() tries to extract secondary dex files and throws. Here install() does nothing; the JVM needs no dex loading. */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
	}
}

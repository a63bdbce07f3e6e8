/* Stand-in for android.support.multidex 1.0.3's MultiDexApplication, used only because the real library fails under Robolectric on JDK 17 (see MultiDex). */
package android.support.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}

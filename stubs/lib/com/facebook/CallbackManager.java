/* Stand-in for the Facebook SDK's CallbackManager: takes the result of the stand-in's login page back to the callback that LoginManager registered with it. */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
				}
			};
		}
	}
}

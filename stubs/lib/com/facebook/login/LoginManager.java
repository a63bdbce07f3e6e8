/* Stand-in for the Facebook SDK's LoginManager: a login opens the stand-in's login page (FacebookActivity), whose result reaches the callback registered with the activity's CallbackManager; nothing is contacted. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

	private static final int REQUEST_CODE = 0xface;
	private static LoginManager instance;

	private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<CallbackManager, FacebookCallback<LoginResult>>();

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbacks.put(callbackManager, callback);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
	}

	/** The login page's result, for the stand-in's CallbackManager: a profile is a success, anything else a cancel. */
	public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
		FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
		if (requestCode != REQUEST_CODE || callback == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("profile") != null) {
			try {
				callback.onSuccess(new LoginResult(new AccessToken(new JSONObject(data.getStringExtra("profile")))));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else {
			callback.onCancel();
		}
		return true;
	}
}

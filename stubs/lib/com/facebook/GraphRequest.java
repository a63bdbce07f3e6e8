/* Stand-in for the Facebook SDK's GraphRequest: a "me" request answers, on the main thread, with the fields asked for of the profile typed on the stand-in's login page; nothing is contacted. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final JSONObject me = new JSONObject();
		for (String field : parameters.getString("fields", "id,name").split(",")) {
			try {
				me.putOpt(field.trim(), token.profile.opt(field.trim()));
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}

/* Stand-in for the Facebook SDK's AccessToken: the token of a login on the stand-in's login page, holding the profile typed there. */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

	final JSONObject profile;

	public AccessToken(JSONObject profile) {
		this.profile = profile;
	}
}

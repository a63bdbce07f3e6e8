/* Stand-in for Play services' common.api.Status: a status code, 0 meaning success. */
package com.google.android.gms.common.api;

public final class Status {

	public static final int SUCCESS = 0;

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= SUCCESS;
	}
}

package com.obvivio.bean;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Describes one NetworkHandler request: the screen that gets the reply, the method name, which
 * base URL (doctor unless patientUrl) and which loader to show.
 */
public class RequestBean {
	private Activity activity;
	private Fragment fragment;
	private String methodName;
	private boolean loader = true;
	private boolean anim = false;
	private boolean patientUrl = false;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public boolean isLoader() {
		return loader;
	}

	public void setLoader(boolean loader) {
		this.loader = loader;
	}

	public boolean isAnim() {
		return anim;
	}

	public void setAnim(boolean anim) {
		this.anim = anim;
	}

	public boolean isPatientUrl() {
		return patientUrl;
	}

	public void setPatientUrl(boolean patientUrl) {
		this.patientUrl = patientUrl;
	}
}

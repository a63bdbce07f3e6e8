package com.obvivio.doctorside;

import android.content.Intent;

/**
 * Shown once after sign-up: the doctor may create a patient list from the phone's contacts
 * ("createPatientlist") or skip. However it closes, the home screen opens again.
 */
public class FetchContactsAfterVerificationDoctor extends CreateYourPatientList {

	@Override
	public void finish() {
		if (!isFinishing()) {
			startActivity(new Intent(this, HomeScreenDoctor.class));
		}
		super.finish();
	}
}

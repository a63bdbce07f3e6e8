package com.obvivio.fragments.doctorside;

import android.support.v4.app.Fragment;

import com.obvivio.R;
import com.obvivio.doctorside.HomeScreenDoctor;
import com.obvivio.fragments.LoginOptionsFragment;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doctor login with mobile number and password; leads on to sign up and forgot password.
 */
public class LoginOptionsFragmentDoctorSide extends LoginOptionsFragment {

	@Override
	protected int layout() {
		return R.layout.fragment_login_options_doctor;
	}

	@Override
	protected Fragment signUp() {
		return new SignUpFragmentDoctor();
	}

	@Override
	protected Fragment forgotPassword() {
		return new ForgotPasswordDoctorSide();
	}

	@Override
	protected boolean patientUrl() {
		return false;
	}

	@Override
	protected Class<?> home() {
		return HomeScreenDoctor.class;
	}

	/** On login, stores the same keys as Verification after create_password and VerificationSocial after verifyUser. */
	@Override
	protected void store(JSONObject info, SharedPreferenceWriter pref) throws JSONException {
		pref.writeBooleanValue("FIRST_TIME", false);
		pref.writeStringValue("Token", info.getString("token"));
		pref.writeStringValue("email", info.getString("email"));
		pref.writeStringValue("first_name", info.getString("firstName"));
		pref.writeStringValue("gender", info.getString("gender"));
		pref.writeStringValue("mid", info.getString("mId"));
		pref.writeStringValue("user_id", info.getString("id"));
		pref.writeStringValue("mobile", info.getString("mobile"));
		pref.writeStringValue("promo_code", info.getString("promoCode"));
		pref.writeStringValue("img_doc", info.getString("ImageUrl"));
		pref.writeStringValue("DOC_MCI_NUMBER", info.getString("mci_registration_number"));
		pref.writeBooleanValue("passwordnotset", info.getString("is_password_set").equalsIgnoreCase("0"));
		pref.writeBooleanValue("push_status_doc", info.getString("pushNotificationStatus").equalsIgnoreCase("yes"));
		pref.writeBooleanValue("location_status_doc", info.getString("pushLocationStatus").equalsIgnoreCase("yes"));
		pref.writeBooleanValue("attend_emergencies", info.getString("attendEmergencies").equalsIgnoreCase("yes"));
		pref.writeBooleanValue("answer_question", info.getString("answerQuestions").equalsIgnoreCase("yes"));
		pref.writeBooleanValue("sub_doctor", info.getString("subscribed").equalsIgnoreCase("yes"));
	}
}

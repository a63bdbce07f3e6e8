/*
 * Login screen for the patient, written so that a subclass such as the doctor's login can swap its
 * layout, forms, server flag, home screen and stored keys. onCreateView inflates layout() and
 * routes every button to onClick. onClick validates the two fields and calls login, or opens
 * signUp() or forgotPassword() in the shared container. login posts the credentials and device
 * token, and getServerResponse handles the "login" reply by saving the user info through store and
 * starting home(). setFacebookValues takes a Facebook login result and opens the sign-up form
 * prefilled.
 */
package com.obvivio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.obvivio.HomeScreen;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Arrays;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Patient login with mobile number and password, or with Facebook; leads on to sign up and forgot password. The
 * doctor's login screen overrides the parts that differ.
 */
public class LoginOptionsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated view, kept so that onClick and login can read the mobile and password fields.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Passing null as parent inflates the view without the container's layout params.
		rootView = inflater.inflate(layout(), null);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.tv_login).setOnClickListener(this);
		rootView.findViewById(R.id.tv_sign_up).setOnClickListener(this);
		rootView.findViewById(R.id.tv_forgot_password).setOnClickListener(this);
		rootView.findViewById(R.id.tv_facebook).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getActivity().getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			// Back pops the most recent back-stack entry of the host activity.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.tv_sign_up:
			open(signUp());
			break;
		case R.id.tv_forgot_password:
			open(forgotPassword());
			break;
		case R.id.tv_facebook:
			// The result comes back to FirstActivity, which hands the profile to setFacebookValues.
			LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
			break;
		case R.id.tv_login:
			// The mobile number is trimmed before the empty check but the password is not, so a
			// password of only spaces passes and is sent as typed.
			if (((EditText) rootView.findViewById(R.id.et_mobile)).getText().toString().trim().length() == 0)
				Toast.makeText(getActivity(), "Please enter Mobile number", Toast.LENGTH_SHORT).show();
			else if (((EditText) rootView.findViewById(R.id.et_password)).getText().toString().length() == 0)
				Toast.makeText(getActivity(), "Please enter password", Toast.LENGTH_SHORT).show();
			else
				login();
			break;
		}
	}

	/**
	 * Hook for the layout to inflate; it must contain every id wired in onCreateView and read by
	 * login.
	 */
	protected int layout() {
		return R.layout.fragment_login_options;
	}

	protected Fragment signUp() {
		return new SignUpFragment();
	}

	protected Fragment forgotPassword() {
		return new ForgotPasswordPatient();
	}

	/**
	 * Hook whose value is handed to RequestBean.setPatientUrl; true on this patient screen.
	 */
	protected boolean patientUrl() {
		return true;
	}

	/**
	 * Hook naming the activity started after a successful login.
	 */
	protected Class<?> home() {
		return HomeScreen.class;
	}

	/**
	 * Replaces the content of R.id.fr and records the step on the back stack so that back returns
	 * here; the four animations cover enter, exit and their reverse on pop.
	 */
	private void open(Fragment frag) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.back_right_to_left,
				R.anim.back_left_to_right);
		ft.replace(R.id.fr, frag);
		ft.addToBackStack(null);
		ft.commit();
	}

	/** Hands a Facebook result on to the sign-up form, which takes these as its arguments. */
	public void setFacebookValues(String email, String gender, String firstName, String lastName, String id) {
		// The gender argument is not put in the bundle, and image is sent as an empty string.
		Bundle bundle = new Bundle();
		bundle.putString("email", email);
		bundle.putString("fname", firstName);
		bundle.putString("lname", lastName);
		bundle.putString("image", "");
		bundle.putString("id", id);
		bundle.putString("socialType", "facebook");
		// Going through signUp() lets an overriding screen receive its own sign-up form.
		Fragment frag = signUp();
		frag.setArguments(bundle);
		open(frag);
	}

	private void login() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName("login");
			rBean.setPatientUrl(patientUrl());
			// Field values are read at send time, with the mobile number trimmed as in the check
			// in onClick.
			reqEntity.addPart("mobile", new StringBody(((EditText) rootView.findViewById(R.id.et_mobile)).getText().toString().trim()));
			reqEntity.addPart("password", new StringBody(((EditText) rootView.findViewById(R.id.et_password)).getText().toString()));
			// The device token is the string stored under "id" in shared preferences.
			reqEntity.addPart("deviceToken", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("id")));
			reqEntity.addPart("deviceType", new StringBody("Android"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/** On login, stores the same keys as VerificationSocialPatient after verifyUser. */
	protected void store(JSONObject info, SharedPreferenceWriter pref) throws JSONException {
		// Each getString throws JSONException when its key is missing, which stops storing
		// partway; getServerResponse catches it and does not navigate.
		pref.writeStringValue("Token_PATIENT", info.getString("token"));
		pref.writeStringValue("email_PATIENT", info.getString("email"));
		pref.writeStringValue("first_name_PATIENT", info.getString("name"));
		pref.writeStringValue("gender_PATIENT", info.getString("gender"));
		pref.writeStringValue("mid_PATIENT", info.getString("patient_unique_id"));
		pref.writeStringValue("user_id_PATIENT", info.getString("id"));
		pref.writeStringValue("img_pat", info.getString("image"));
		pref.writeBooleanValue("location_status_patient", true);
		pref.writeBooleanValue("push_status_patient", true);
		pref.writeStringValue("mobile_PATIENT", info.getString("mobile"));
		pref.writeStringValue("language_PATIENT", "en");
		pref.writeStringValue("promo_code_patient", info.getString("promoCode"));
		// passwordnotset is true only when is_password_set is "0", ignoring case; any other value
		// gives false.
		pref.writeBooleanValue("passwordnotset", info.getString("is_password_set").equalsIgnoreCase("0"));
		pref.writeBooleanValue("FIRST_TIME", false);
	}

	public void getServerResponse(JSONObject jsonResponseData) {
		try {
			// getString throws when status is missing, and the catch below only logs it.
			if (jsonResponseData != null && jsonResponseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (!jsonResponseData.isNull("requestKey") && jsonResponseData.getString("requestKey").equalsIgnoreCase("login")) {
					store(jsonResponseData.getJSONObject("userInfo"), SharedPreferenceWriter.getInstance(getActivity()));
					// Home is started and the host activity finished, so back from home does not
					// return to login.
					startActivity(new Intent(getActivity(), home()));
					getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					getActivity().finish();
				}
			} else if (jsonResponseData != null)
				UtilFunction.showDialog(jsonResponseData.getString("message"), getActivity());
			else
				Toast.makeText(getActivity(), "Network error", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

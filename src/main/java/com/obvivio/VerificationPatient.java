/*
 * Runs the patient's one-time-code verification screen. The code is typed in or taken from an
 * incoming SMS and posted to the server, and a successful reply opens a dialog for setting a
 * password; once the server accepts that password, the patient's profile is stored and HomeScreen
 * opens. Each request is a multipart body sent with a RequestBean that names the method. Replies
 * reach getServerResponse, which branches on a requestKey equal to those method names. The
 * temporary patient token in shared preferences links the steps: verifyUser sends it and replaces
 * it from the reply, and createPassword sends the replaced value, so verification must succeed
 * first.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationPatient extends Activity implements View.OnClickListener {
	/**
	 * Set only by changepasswordDialog and read by hideKeyboard and the createPassword success
	 * branch, so it stays null until a verifyUser reply has succeeded.
	 */
	Dialog dialog;
	/**
	 * Created with the activity so the same instance can be registered in onCreate and
	 * unregistered in onDestroy; unregisterReceiver needs the exact object that was registered.
	 */
	private IncomingSms sms = new IncomingSms();

	/**
	 * Reapplies the stored language on every resume, so a language change made on another screen
	 * takes effect here once this activity returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Only the value "hi" (in any letter case) selects Hindi; any other stored value falls
		// through to English.
		if (SharedPreferenceWriter.getInstance(getApplicationContext())
				.getString("LANG").equalsIgnoreCase("hi")) {
			Locale locale = new Locale("hi");
			// Sets the JVM-wide default as well as the resources configuration, so later
			// Locale-sensitive formatting in the process also follows the chosen language.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());
		}

		else {
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());
		}

	}

	/**
	 * Wires the three clickable views to this activity's onClick, applies the font helper to the
	 * visible texts, underlines the resend label and starts listening for SMS.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_patient);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.tv_resend).setOnClickListener(this);
		UtilFunction.TypeFaceRegularNue((TextView) findViewById(R.id.tv_submit),
				getAssets());
		UtilFunction.TypeFaceRegularNue((TextView) findViewById(R.id.tv_resend),
				getAssets());
		UtilFunction.TypeFaceRegularNue((TextView) findViewById(R.id.tv_forgot),
				getAssets());
		UtilFunction.TypeFaceRegularNue((TextView) findViewById(R.id.tv_tit),
				getAssets());
		UtilFunction.TypeFaceRegularNue((EditText) findViewById(R.id.et_enter_verification_code),
				getAssets());
		SpannableString content = new SpannableString("Resend OTP");
		// The span runs from 0 to the full length, so the whole label is underlined and not only
		// part of it.
		content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.tv_resend)).setText(content);
		// Registered here and not in onResume, so incoming messages are still read while the
		// activity is paused, until onDestroy removes the receiver.
		registerReceiver(sms, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	protected void onDestroy() {
		// Must match the registration in onCreate, otherwise the receiver would outlive the
		// activity and its findViewById calls would hit a destroyed window.
		unregisterReceiver(sms);
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		// The click sound plays before the switch, so it also sounds for any clicked view whose id
		// matches no case.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:

			try {
				findViewById(R.id.pb).setVisibility(View.GONE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Whitespace is trimmed before the check, so a code of only spaces shows the "please
			// enter code" toast and sends nothing.
			if (((EditText) findViewById(R.id.et_enter_verification_code))
					.getText().toString().trim().length() > 0)
				verifyUser();
			else
				Toast.makeText(getApplicationContext(),
						getString(R.string.please_enter_code),
						Toast.LENGTH_SHORT).show();
			break;

		case R.id.tv_resend:
			resendVerificationCode();
			break;
		}
	}

	/**
	 * Can be reached both from the submit button and from the SMS receiver; in both cases it reads
	 * the code from the same text field at call time.
	 */
	private void verifyUser() {

		try {
			findViewById(R.id.pb).setVisibility(View.GONE);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			// The method name here must equal the requestKey that getServerResponse tests for, or
			// the reply falls through every branch and nothing happens.
			rBean.setMethodName("verifyUser");
			rBean.setPatientUrl(true);

			reqEntity
					.addPart("verifyCode",
							new StringBody(
									((EditText) findViewById(R.id.et_enter_verification_code))
											.getText().toString().trim()));

			// Sends the temporary token saved before this screen opened; a successful reply
			// overwrites the same key, so a second verifyUser call sends the new token.
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token_patient_temp")));

			reqEntity.addPart("deviceToken", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("id")));

			reqEntity.addPart("deviceType", new StringBody(
					"Android"));

			// The type comes from the launching intent's extras and is sent again by
			// createPassword, so both requests carry the same value.
			reqEntity.addPart("type", new StringBody(getIntent().getStringExtra("type")));

			// The request runs through NetworkHandler, which is built with the RequestBean that
			// holds this activity and the method name; failures while building the parts only
			// reach the log in the catch below.
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());

		}

	}

	/**
	 * Sends only the stored patient mobile number; the reply's message is shown as a toast by the
	 * resendVerificationCode branch of getServerResponse.
	 */
	private void resendVerificationCode() {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);

			rBean.setMethodName("resendVerificationCode");

			reqEntity.addPart("mobile", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("mobile_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());

		}

	}

	/**
	 * Shows the server's message in a cancelable dialog whose single OK button only dismisses it;
	 * it takes no further action.
	 */
	public void showFailureDialog(String errMsg) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setCancelable(true);
		alertDialog.setMessage(errMsg);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();

	}

	/** THIS METHOD WILL GET SERVER DATA **/
	public void getServerResponse(JSONObject jsonResponseData) {

		// A null reply means the network call gave nothing and shows the network-error toast; a
		// non-SUCCESS status shows the reply's message in a dialog. A JSONException from a missing
		// field stops at the first bad read, so preference writes made before it remain.
		try {
			if (jsonResponseData != null
					&& jsonResponseData.getString("status")
							.equalsIgnoreCase("SUCCESS")) {

				if (!jsonResponseData.isNull("requestKey")
						&& jsonResponseData.getString("requestKey")
								.equalsIgnoreCase("verifyUser")) {

					// Replaces the temporary token with the one returned after verification;
					// createPassword reads this key, so the write must come before the dialog can
					// submit.
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.writeStringValue(
									"Token_patient_temp",
									jsonResponseData.getJSONObject(
											"userInfo").getString(
											"token"));
				
					// An is_password_set value of "0" (in any letter case) stores passwordnotset
					// as true; any other value, such as "1", stores false.
					if (jsonResponseData.getJSONObject("userInfo").getString("is_password_set").equalsIgnoreCase("0")) {
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset", true);
					}
					else
					{
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset", false);
					}
					
					changepasswordDialog();

				}

				else if (!jsonResponseData.isNull("requestKey")
						&& jsonResponseData.getString("requestKey")
								.equalsIgnoreCase("createPassword")) {

					// Copies the user fields from the reply into patient preferences in order,
					// then turns on location and push status and fixes the language to English,
					// regardless of what the reply contains.
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeBooleanValue("FIRST_TIME", false);
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.writeStringValue(
									"Token_PATIENT",
									jsonResponseData.getJSONObject(
											"userInfo").getString(
											"token"));

					SharedPreferenceWriter.getInstance(getApplicationContext())
								.writeStringValue(
										"email_PATIENT",
										jsonResponseData.getJSONObject(
												"userInfo").getString(
												"email"));
					
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeStringValue(
							"first_name_PATIENT",
							jsonResponseData.getJSONObject(
									"userInfo").getString(
									"name"));
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeStringValue(
							"gender_PATIENT",
							jsonResponseData.getJSONObject(
									"userInfo").getString(
									"gender"));
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeStringValue(
							"mid_PATIENT",
							jsonResponseData.getJSONObject(
									"userInfo").getString(
									"patient_unique_id"));
					
					
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.writeStringValue(
									"user_id_PATIENT",
									jsonResponseData.getJSONObject(
											"userInfo").getString(
											"id"));
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeStringValue(
							"img_pat",
							jsonResponseData.getJSONObject(
									"userInfo").getString(
									"image"));
					
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeBooleanValue(
							"location_status_patient",
							true);
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeBooleanValue(
							"push_status_patient",
							true);
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeStringValue(
							"mobile_PATIENT",
							jsonResponseData.getJSONObject(
									"userInfo").getString(
									"mobile"));
					
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeStringValue("language_PATIENT",
							"en");
					
					
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.writeStringValue("promo_code_patient",
							jsonResponseData.getJSONObject(
									"userInfo").getString(
									"promoCode"));
					
					// Cleared here because a password now exists, whatever the verifyUser step
					// stored earlier.
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset", false);

							// The dialog may be null if this reply arrives without the dialog ever
							// being created, so it is checked before dismissing.
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							Intent intent = new Intent(this, HomeScreen.class);
							startActivity(intent);
							overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
							// Finishing removes this screen from the back stack, so Back from
							// HomeScreen does not return to verification.
							finish();

				}

				else if (!jsonResponseData.isNull("requestKey")
						&& jsonResponseData.getString("requestKey")
								.equalsIgnoreCase("resendVerificationCode")) {

					Toast.makeText(getApplicationContext(), jsonResponseData.getString("message"),
							Toast.LENGTH_SHORT).show();

				}
				
				
				else if (!jsonResponseData.isNull("requestKey")
						&& jsonResponseData.getString("requestKey")
								.equalsIgnoreCase("callPhone")) {

					// Handled the same way as a resend reply, although no request on this screen
					// uses the callPhone method name.
					Toast.makeText(getApplicationContext(), jsonResponseData.getString("message"),
							Toast.LENGTH_SHORT).show();

				}
				
				
			} else {
				if (jsonResponseData != null)
					showFailureDialog(jsonResponseData.getString("message"));
				
				else
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * An inner, non-static class, so onReceive can reach the activity's views and call verifyUser
	 * directly.
	 */
	public class IncomingSms extends BroadcastReceiver {

		final SmsManager sms = SmsManager.getDefault();

		@Override
		public void onReceive(Context context, Intent intent) {

			// Retrieves a map of extended data from the intent.
			final Bundle bundle = intent.getExtras();

			try {

				if (bundle != null) {

					// A single SMS may arrive split into several PDUs, so each one is decoded and
					// checked on its own.
					final Object[] pdusObj = (Object[]) bundle.get("pdus");

					for (int i = 0; i < pdusObj.length; i++) {

						SmsMessage currentMessage = SmsMessage
								.createFromPdu((byte[]) pdusObj[i]);
						String phoneNumber = currentMessage
								.getDisplayOriginatingAddress();

						String senderNum = phoneNumber;
						String message = currentMessage.getDisplayMessageBody();

						Log.i("SmsReceiver", "senderNum: " + senderNum);

						// Only a body containing the fixed verification prefix triggers autofill;
						// the code is cut from fixed character positions 38 to 42, so a body
						// shorter than 42 characters throws and ends up in the catch below.
						if (message
								.contains("Your ObviVio verification code is")) {

							// The 4-digit code follows the fixed prefix text
							message = message.substring(38, 42);

							((EditText) findViewById(R.id.et_enter_verification_code))
									.setText(message);
							// Submits straight away with the filled-in code, so the user does not
							// need to press submit.
							verifyUser();

						}

					}

				}

			} catch (Exception e) {
						
				// Any failure while decoding or cutting the message is only logged; the screen is
				// left unchanged.
				Log.e("SmsReceiver", "Exception smsReceiver" + e);

			}
		}
	}
	
	
	
	
	private void changepasswordDialog()
	{
		// The new dialog replaces the field, so if verification succeeds twice, the earlier dialog
		// is no longer tracked and only the latest one is dismissed on success.
		dialog = new Dialog(this,  R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.create_password_dialog);
		dialog.show();
		// Touching outside does not close the dialog, but setCancelable is not changed, so the
		// Back key can still close it.
		dialog.setCanceledOnTouchOutside(false);
		
		
		UtilFunction.TypeFaceRegular((EditText)dialog.findViewById(R.id.et_new_password), getAssets());
		UtilFunction.TypeFaceRegular((EditText)dialog.findViewById(R.id.et_confirm_password), getAssets());
		UtilFunction.TypeFaceRegular((Button)dialog.findViewById(R.id.ok), getAssets());
		
		
		
		((Button)dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) {
				
				// Checks run in order and stop at the first failure: new password present, longer
				// than five characters, confirm present, longer than five, then equal. For
				// example, "abc12" (5 characters) fails the second check and shows the
				// six-character message. Values are not trimmed, so spaces count toward the
				// length.
				if(((EditText)dialog.findViewById(R.id.et_new_password)).getText().toString().length() > 0)
				{
					if(((EditText)dialog.findViewById(R.id.et_new_password)).getText().toString().length() > 5)
					{
					if(((EditText)dialog.findViewById(R.id.et_confirm_password)).getText().toString().length() > 0)
					{
						if(((EditText)dialog.findViewById(R.id.et_confirm_password)).getText().toString().length() > 5)
						{
							if(((EditText)dialog.findViewById(R.id.et_new_password)).getText().toString().equals(((EditText)dialog.findViewById(R.id.et_confirm_password)).getText().toString()))
							{
								// Called before the request so the keyboard closes; it reads both
								// fields from the dialog, which this listener only reaches while
								// the dialog exists.
								hideKeyboard();
								createPassword(((EditText)dialog.findViewById(R.id.et_new_password)).getText().toString());
									
							}
							
							else
							{
								Toast.makeText(getApplicationContext(), getString(R.string.new_password_and_confirm_password_do_not_match), Toast.LENGTH_SHORT).show();
							}
						}
						
						else
						{
							Toast.makeText(getApplicationContext(), getString(R.string.confirm_password_should_have_atleast_6_characters), Toast.LENGTH_SHORT).show();
						}
					}
					
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.please_enter_confirm_password), Toast.LENGTH_SHORT).show();
					}
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.new_password_should_have_atleast_6_characters), Toast.LENGTH_SHORT).show();
					}
				}
				
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.please_enter_new_password), Toast.LENGTH_SHORT).show();
				}
				
				
				
			}
		});
	}

	/** THIS METHOD WILL HIDE KEYBOARD **/
	public void hideKeyboard() {

		// Hides the keyboard for each of the two dialog fields in turn, because the keyboard may
		// be attached to whichever field last had focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(((EditText)dialog
		.findViewById(R.id.et_new_password)).getWindowToken(), 0);
		
		imm.hideSoftInputFromWindow(((EditText)dialog
		.findViewById(R.id.et_confirm_password)).getWindowToken(), 0);

	}

							
							
	/**
	 * Sends the one password twice as newPassword and reTypePassword, because the confirm field
	 * has already been checked to match it in the dialog.
	 */
	private void createPassword(String new_pass) {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("createPassword");

			// Uses the token that the verifyUser reply stored, so calling this before a successful
			// verification would send the token saved before this screen opened.
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token_patient_temp")));
			reqEntity.addPart("newPassword", new StringBody(
					new_pass));

			reqEntity.addPart("reTypePassword", new StringBody(
					new_pass));

			reqEntity.addPart("type", new StringBody(
					getIntent().getStringExtra("type")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());

		}

	}
	

	

}

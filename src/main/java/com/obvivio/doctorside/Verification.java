/*
 * Runs the doctor's code-verification screen. The code is typed in or picked out of an incoming
 * SMS, and verifyUser posts it with the stored temporary token. getServerResponse then routes each
 * reply by its requestKey. A successful verification stores a fresh temporary token and opens a
 * create-password dialog, and its validated input goes to create_password. That reply saves the
 * full profile and opens the next screen. The SMS receiver is registered in onCreate and
 * unregistered in onDestroy, so the code field can be filled and submitted while the screen
 * exists.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends Activity implements View.OnClickListener{
	/**
	 * Holds the create-password dialog so onDestroy can dismiss it and hideKeyboard can reach its
	 * fields; it stays null until a verifyUser reply succeeds.
	 */
	private Dialog dialog;
	/**
	 * Inner, non-static receiver so it can reach this activity's views and call verifyUser
	 * directly.
	 */
	private  IncomingSms sms = new  IncomingSms();
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity it writes into.
		unregisterReceiver(sms);
		// Dismissing a dialog still showing when the activity ends stops it from being left
		// attached to a destroyed window.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_doctor);
		// Registered for every incoming SMS while the activity exists; filtering for the
		// verification text happens in IncomingSms.
		registerReceiver(sms,new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		this.findViewById(R.id.tv_submit).setOnClickListener(this);
		this.findViewById(R.id.tv_resend).setOnClickListener(this);
	
		UtilFunction.TypeFaceRegularNue((TextView) this.findViewById(R.id.tv_submit), this.getAssets());
		UtilFunction.TypeFaceRegularNue((TextView) this.findViewById(R.id.tv_resend), this.getAssets());
		UtilFunction.TypeFaceRegularNue((TextView) this.findViewById(R.id.tv_forgot), this.getAssets());
		UtilFunction.TypeFaceRegularNue((TextView) this.findViewById(R.id.tv_tit), this.getAssets());
		UtilFunction.TypeFaceRegularNue((EditText) this.findViewById(R.id.et_enter_verification_code), this.getAssets());

		
		   // The whole label is underlined, spans 0 to its length, so the resend text looks like a
		   // link.
		   SpannableString content = new SpannableString("Resend OTP");
		   content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);  
		   ((TextView)this.findViewById(R.id.tv_resend)).setText(content);
	}
	@Override
	public void onClick(View v) {
		// The sound plays on every click before dispatch, including the back button.
		UtilFunction.playSound(getApplicationContext());
		switch(v.getId())
		{
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_submit:
			try {
				// Wrapped in try/catch so that if the layout has no view with this id, the
				// NullPointerException is caught instead of stopping the submit.
				findViewById(R.id.pb).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Trimming first means a field of only spaces counts as empty and shows the prompt
			// instead of sending a request.
			if(((EditText)this.findViewById(R.id.et_enter_verification_code)).getText().toString().trim().length()>0)
				verifyUser();
			else
				Toast.makeText(getApplicationContext(), getString(R.string.please_enter_code), Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_resend:
			resendVerificationCode();
			break;
		}
	}
	/**
	 * Builds a multipart request tagged "verifyUser"; the tag comes back as requestKey so
	 * getServerResponse can tell this reply apart. It is reached both from the submit button and
	 * from the SMS receiver.
	 */
	private void verifyUser() {
		try {
			findViewById(R.id.pb).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("verifyUser");
			reqEntity.addPart("verifyCode", new StringBody(((EditText)this.findViewById(R.id.et_enter_verification_code)).getText().toString().trim()));
			// Reads the temporary token from preferences; a successful verifyUser reply overwrites
			// it, and create_password later sends that new value.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_temp")));
			reqEntity.addPart("deviceToken", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("id")));
			reqEntity.addPart("deviceType", new StringBody("Android"));
			// Forwards the "type" extra supplied by whoever launched this activity;
			// create_password sends the same value.
			reqEntity.addPart("type", new StringBody(this.getIntent().getStringExtra("type")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			// Any failure while building the parts is logged and swallowed, so the user sees no
			// message and no request is sent.
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/**
	 * Asks the server to send a new code to the mobile number held in preferences; its reply only
	 * produces a toast in getServerResponse.
	 */
	private void resendVerificationCode() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("resendVerificationCode");
			reqEntity.addPart("mobile", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("mobile")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/**
	 * Shows the server's message for non-success replies; it can be cancelled by tapping outside
	 * or back, and OK just closes it.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		alertDialog.create().show();
	}
	
	/**
	 * Handles the replies to all three requests. A null response means a network error. A status
	 * other than SUCCESS (compared case-insensitively) shows the server message. A success is
	 * routed by requestKey, which matches the method names set on each RequestBean. A success with
	 * a missing or unknown requestKey does nothing.
	 */
	public void getServerResponse(JSONObject jsonResponseData) {
		try {
			if (jsonResponseData != null && jsonResponseData.getString("status").equalsIgnoreCase("SUCCESS")) {

			// isNull is checked first so a reply without requestKey falls through instead of
			// getString throwing.
			if(!jsonResponseData.isNull("requestKey")&&jsonResponseData.getString("requestKey").equalsIgnoreCase("verifyUser"))
			{				
				// Preferences are written one at a time, so a JSONException on a later missing
				// field leaves the earlier writes in place and skips the dialog.
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("Token_temp", jsonResponseData.getJSONObject("userInfo").getString("token"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("mobile", jsonResponseData.getJSONObject("userInfo").getString("mobile"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("DOC_MCI_NUMBER", jsonResponseData.getJSONObject("userInfo").getString("mci_registration_number"));
				// Any value other than "0" counts as a password already set. Either way the
				// create-password dialog is shown next.
				if(jsonResponseData.getJSONObject("userInfo").getString("is_password_set").equalsIgnoreCase("0")){
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset",true);
				}

				else 
				{	SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset",false);
				}
				changepasswordDialog();
			}
			else if(!jsonResponseData.isNull("requestKey")&&jsonResponseData.getString("requestKey").equalsIgnoreCase("resendVerificationCode"))
			{				
				Toast.makeText(getApplicationContext(), jsonResponseData.getString("message"), Toast.LENGTH_SHORT).show();

			}
			else if(!jsonResponseData.isNull("requestKey")&&jsonResponseData.getString("requestKey").equalsIgnoreCase("create_password"))
			{
				
				// Marks setup finished and copies the full profile from userInfo. The permanent
				// token is stored under "Token", separate from the temporary one used until now.
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("FIRST_TIME", false);
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("Token", jsonResponseData.getJSONObject("userInfo").getString("token"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("email", jsonResponseData.getJSONObject("userInfo").getString("email"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("first_name", jsonResponseData.getJSONObject("userInfo").getString("firstName"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("gender", jsonResponseData.getJSONObject("userInfo").getString("gender"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("mid", jsonResponseData.getJSONObject("userInfo").getString("mId"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("user_id", jsonResponseData.getJSONObject("userInfo").getString("id"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("mobile", jsonResponseData.getJSONObject("userInfo").getString("mobile"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("promo_code", jsonResponseData.getJSONObject("userInfo").getString("promoCode"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("img_doc", jsonResponseData.getJSONObject("userInfo").getString("ImageUrl"));
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset", false);
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("DOC_MCI_NUMBER", jsonResponseData.getJSONObject("userInfo").getString("mci_registration_number"));
				// Each yes/no flag is compared case-insensitively. Any value other than "yes", for
				// example "no" or "1", is stored as false.
				if (jsonResponseData.getJSONObject("userInfo").getString("pushNotificationStatus").equalsIgnoreCase("yes")) {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("push_status_doc", true);
				} else {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("push_status_doc", false);
				}
				if (jsonResponseData.getJSONObject("userInfo").getString("pushLocationStatus").equalsIgnoreCase("yes")) {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("location_status_doc", true);
				} else {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("location_status_doc", false);
				}
				
				if (jsonResponseData.getJSONObject("userInfo").getString("attendEmergencies").equalsIgnoreCase("yes")) {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("attend_emergencies", true);
				} else {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("attend_emergencies", false);
				}
				if (jsonResponseData.getJSONObject("userInfo").getString("answerQuestions").equalsIgnoreCase("yes")) {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("answer_question", true);
				} else {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("answer_question", false);
				}
				if (jsonResponseData.getJSONObject("userInfo").getString("subscribed").equalsIgnoreCase("yes")) {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("sub_doctor", true);
				} else {
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("sub_doctor", false);
				}
			
				// A "forgot" extra marks the password-reset path, which goes straight to the
				// doctor home screen. Otherwise the new-account path opens ExsistingPage with the
				// registered flag.
				if(this.getIntent()!=null&&this.getIntent().getStringExtra("forgot")!=null){
					Intent i = new Intent(Verification.this,HomeScreenDoctor.class);
					startActivity(i);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					this.finish();
				}
				else
				{
				Intent intent=new Intent(Verification.this,ExsistingPage.class);
				intent.putExtra("exsist", jsonResponseData.getJSONObject("userInfo").getString("is_already_registered"));
				startActivity(intent);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				// RESULT_OK is set only on this path, before finish, so the activity that started
				// this one can tell the account was set up.
				this.setResult(RESULT_OK);
				this.finish();
				}
			}
			
			}
			else if (jsonResponseData != null)
				showFailureDialog(jsonResponseData.getString("message"));
			else
				Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Parses each PDU in the broadcast separately; only message bodies containing the verification
	 * prefix are acted on.
	 */
	public class IncomingSms extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs;
			if (bundle != null) {
				try {
					// If the bundle has no "pdus" entry, pdus is null and reading its length
					// throws; the catch below absorbs it.
					Object[] pdus = (Object[]) bundle.get("pdus");
					msgs = new SmsMessage[pdus.length];
					for (int i = 0; i < msgs.length; i++) {

						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

						 String senderNum = msgs[i].getDisplayOriginatingAddress(); 
						 String message = msgs[i].getDisplayMessageBody(); 
						 // Only the sender is logged, not the body that holds the code.
						 Log.i("SmsReceiver", "senderNum: " + senderNum);
						 if(message.contains("Your ObviVio verification code is"))
						 {
							 // the four-digit code follows the fixed message prefix
							 String prefix = "Your ObviVio verification code is";
							 // If the prefix starts at index 0, its 33 characters plus one
							 // separator give start 34, and substring(34, 38) takes four
							 // characters. A body with fewer than four characters after the prefix
							 // throws, and the catch below ignores the whole broadcast.
							 int start = message.indexOf(prefix) + prefix.length() + 1;
							 message=message.substring(start, start + 4);
							 ((EditText)Verification.this.findViewById(R.id.et_enter_verification_code)).setText(message);
							 // Submits immediately; several matching PDUs in one broadcast would
							 // each trigger a request.
							 verifyUser();
						 }

					}
				} catch (Exception e) {
					// Catching Exception here covers parsing, a missing pdus entry and short
					// bodies alike, logging instead of crashing the receiver.
					Log.e("SmsReceiver", "Exception smsReceiver" + e);

				}

			}
		}

	}
	

	private void changepasswordDialog() {
		// A new dialog replaces the field each time, so only the latest one is dismissed in
		// onDestroy.
		dialog= new Dialog(this,  R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.create_password_dialog);

		dialog.show();
		// Touching outside does not close the dialog, so the user can only leave by creating a
		// password or pressing back.
		dialog.setCanceledOnTouchOutside(false);
		UtilFunction.TypeFaceRegular((EditText) dialog.findViewById(R.id.et_new_password), getAssets());
		UtilFunction.TypeFaceRegular((EditText) dialog.findViewById(R.id.et_confirm_password), getAssets());
		
		UtilFunction.TypeFaceRegular( (Button) dialog.findViewById(R.id.ok), getAssets());
		((Button)dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Checks run in order: new password non-empty, at least 6 characters (length > 5),
				// confirm non-empty, at least 6, then an exact match. For example, "abc12" stops
				// at the second check, while "abc123" against "abc124" passes the lengths but
				// fails the match. Unlike the code field, the passwords are not trimmed.
				if(((EditText)dialog.findViewById(R.id.et_new_password)).getText().toString().length()>0)
				{
					if(((EditText)dialog.findViewById(R.id.et_new_password)).getText().toString().length()>5)
					{
						if(((EditText)dialog.findViewById(R.id.et_confirm_password)).getText().toString().length()>0)
						{
							if(((EditText)dialog.findViewById(R.id.et_confirm_password)).getText().toString().length()>5)
							{
								if(((EditText)dialog.findViewById(R.id.et_new_password)).getText().toString().equals(((EditText)dialog.findViewById(R.id.et_confirm_password)).getText().toString()))
								{
									// The keyboard is hidden before the request so the toast or
									// next screen is not covered.
									Verification.this.hideKeyboard();

									create_password(((EditText)dialog.findViewById(R.id.et_new_password)).getText().toString());

								}
								else
									Toast.makeText(getApplicationContext(), getString(R.string.new_password_and_confirm_password_do_not_match), Toast.LENGTH_SHORT).show();
							}
							else
								Toast.makeText(getApplicationContext(), getString(R.string.confirm_password_should_have_atleast_6_characters), Toast.LENGTH_SHORT).show();

						}
						else
							Toast.makeText(getApplicationContext(), getString(R.string.please_enter_confirm_password), Toast.LENGTH_SHORT).show();

					}
					else
						Toast.makeText(getApplicationContext(), getString(R.string.new_password_should_have_atleast_6_characters), Toast.LENGTH_SHORT).show();

				}
				else
					Toast.makeText(getApplicationContext(), getString(R.string.please_enter_new_password), Toast.LENGTH_SHORT).show();



				
			}
		});


	}


	/**
	 * Needs the dialog field to be set, so it only works after changepasswordDialog has run; it
	 * clears the keyboard from both password fields.
	 */
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText)dialog.findViewById(R.id.et_new_password)).getWindowToken(), 0);
		imm.hideSoftInputFromWindow(((EditText)dialog.findViewById(R.id.et_confirm_password)).getWindowToken(), 0);
	}




	/**
	 * Sends the temporary token saved from the verifyUser reply together with the new password.
	 * Its reply, tagged "create_password", is what finally stores the permanent token and profile.
	 */
	private void create_password(String password) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("create_password");
			// The token must be the one written by the last successful verifyUser reply; otherwise
			// the request carries whatever value was stored before.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_temp")));
			reqEntity.addPart("password", new StringBody(password));
			reqEntity.addPart("type", new StringBody(this.getIntent().getStringExtra("type")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

}

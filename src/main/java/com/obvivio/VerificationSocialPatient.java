/*
 * Drives the patient verification step that follows a social sign-up: the user types a code, or an
 * incoming SMS fills it in, and verifyUser posts it with the temporary token to the server through
 * NetworkHandler. resendVerificationCode and createPassword build their multipart requests the
 * same way, each tagged with a method name on a RequestBean. getServerResponse branches on the
 * response's requestKey to act on each reply. A verifyUser success copies the user profile into
 * SharedPreferenceWriter and opens HomeScreen. The SMS receiver is registered in onCreate and
 * unregistered in onDestroy, and onResume reapplies the stored language each time the screen
 * returns.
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

public class VerificationSocialPatient extends Activity implements View.OnClickListener {
	Dialog dialog;
	/**
	 * One receiver instance is kept for the activity's lifetime, because unregisterReceiver in
	 * onDestroy must be passed the same object that registerReceiver got in onCreate.
	 */
	private IncomingSms sms=new IncomingSms();
	
	@Override
	  protected void onResume() {
	      super.onResume();
	     
	  	// Runs on every resume, so a language chosen on another screen applies when the user comes
	  	// back here.
	  	SharedPreferenceWriter _preference = SharedPreferenceWriter.getInstance(getApplicationContext());
	  	String lang = _preference.getString("LANG");
	      // Only "hi", in any letter case, selects Hindi; any other stored value falls through to
	      // English.
	      if (lang.equalsIgnoreCase("hi")) {
	            Locale locale = new Locale("hi");
	            Locale.setDefault(locale);
	            Configuration config = new Configuration();
	            config.locale = locale;
	            VerificationSocialPatient.this.getBaseContext().getResources()
	                        .updateConfiguration(config,
	                                VerificationSocialPatient.this.getBaseContext().getResources()
	                                        .getDisplayMetrics());
	      } else {
	            Locale locale = new Locale("en");
	            Locale.setDefault(locale);
	            Configuration config = new Configuration();
	            config.locale = locale;
	            VerificationSocialPatient.this.getBaseContext().getResources()
	                        .updateConfiguration(config,
	                                VerificationSocialPatient.this.getBaseContext().getResources()
	                                        .getDisplayMetrics());
	      }

	}		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_patient);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.tv_resend).setOnClickListener(this);
		UtilFunction.TypeFaceRegularNue(((TextView) findViewById(R.id.tv_submit)), getAssets());
		UtilFunction.TypeFaceRegularNue(((TextView) findViewById(R.id.tv_resend)), getAssets());
		UtilFunction.TypeFaceRegularNue(((TextView) findViewById(R.id.tv_forgot)), getAssets());
		UtilFunction.TypeFaceRegularNue(((TextView) findViewById(R.id.tv_tit)), getAssets());
		UtilFunction.TypeFaceRegularNue(((EditText) findViewById(R.id.et_enter_verification_code)), getAssets());
		
		// The underline span covers the whole string, from 0 to content.length(), so all of the
		// resend label is underlined.
		SpannableString content = new SpannableString("Resend OTP");
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.tv_resend)).setText(content);
        // Listens for the system SMS broadcast so IncomingSms can auto-fill the code while this
        // screen exists.
        registerReceiver(sms, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(sms);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// The click sound plays before the switch, so it plays for every tap, including ids that
		// reach the default case.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:
			try {
				// Hides the progress view; the try block keeps a missing view from stopping the
				// submit.
				findViewById(R.id.pb).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Whitespace is trimmed before the length test, so input such as "   " shows the
			// enter-code toast and sends nothing.
			if (((EditText) findViewById(R.id.et_enter_verification_code)).getText().toString().trim().length() > 0) {
				verifyUser();
			} else {
				Toast.makeText(getApplicationContext(),getString(R.string.please_enter_code), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_resend:
			resendVerificationCode();
			break;

		default:
			break;
		}

	}
	/**
	 *  This method is used to verifyUser.
	 */
	private void verifyUser() {
		try {
			findViewById(R.id.pb).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// BROWSER_COMPATIBLE multipart mode is used for the form fields, as in the other two
		// request builders.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(VerificationSocialPatient.this);
			// The method name set here is the value getServerResponse compares requestKey against
			// when choosing the verifyUser branch.
			rBean.setMethodName("verifyUser");
			rBean.setPatientUrl(true);
			reqEntity.addPart("verifyCode", new StringBody(((EditText) findViewById(R.id.et_enter_verification_code)).getText().toString().trim()));
			// The temporary patient token from preferences identifies the pending sign-up; the
			// permanent token is stored only after a successful verification.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_patient_temp")));
			reqEntity.addPart("deviceToken", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("id")));
			reqEntity.addPart("deviceType", new StringBody("Android"));
			// The "type" extra comes from the Intent that launched this screen.
			reqEntity.addPart("type", new StringBody(getIntent().getStringExtra("type")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/**
	 *  This method is used to resend verification code to user on user's mobile.
	 */
	private void resendVerificationCode() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(VerificationSocialPatient.this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("resendVerificationCode");
			// Sends only the patient mobile number already held in preferences; the server's reply
			// reaches the resendVerificationCode branch and is shown as a toast.
			reqEntity.addPart("mobile", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("mobile_PATIENT")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	 /**
		 * Show Failure Dialog
		 * 
		 * @param message
		 */
		public void showFailureDialog(String message) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(VerificationSocialPatient.this);
			// The dialog can be cancelled with back, and the OK button only dismisses it, so a
			// failure leaves the user on this screen to retry.
			alertDialog.setCancelable(true);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.create().show();
		}
		/**
		 * Handles the server response for the requests made from this screen.
		 * @param jsonResponseData
		 */
		public void getServerResponse(JSONObject jsonResponseData) {
			try {
				// Non-SUCCESS replies with a body show the server message in a dialog, a null
				// reply shows the network-error toast, and a missing "status" key throws
				// JSONException, which is caught with nothing shown.
				if (jsonResponseData != null && jsonResponseData.getString("status").equalsIgnoreCase("SUCCESS")) {
					// Any requestKey other than the three handled below, or a null one, leaves the
					// screen unchanged.
					if (!jsonResponseData.isNull("requestKey") && jsonResponseData.getString("requestKey").equalsIgnoreCase("verifyUser")) {

						// Every field is read from userInfo in turn; if one is missing,
						// JSONException stops the remaining writes, the earlier ones stay saved,
						// and no navigation happens.
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("Token_PATIENT",jsonResponseData.getJSONObject("userInfo").getString("token"));
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("email_PATIENT",jsonResponseData.getJSONObject("userInfo").getString("email"));
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("first_name_PATIENT",jsonResponseData.getJSONObject("userInfo").getString("name"));
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("gender_PATIENT",jsonResponseData.getJSONObject("userInfo").getString("gender"));
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("mid_PATIENT",jsonResponseData.getJSONObject("userInfo").getString("patient_unique_id"));
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("user_id_PATIENT",jsonResponseData.getJSONObject("userInfo").getString("id"));
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("img_pat", jsonResponseData.getJSONObject("userInfo").getString("image"));
						// Location and push settings start enabled for a newly verified patient.
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("location_status_patient", true);
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("push_status_patient", true);
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("mobile_PATIENT",jsonResponseData.getJSONObject("userInfo").getString("mobile"));
						// The stored patient language is always set to "en" here, whatever
						// language the screen is shown in.
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("language_PATIENT","en");
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("promo_code_patient",jsonResponseData.getJSONObject("userInfo").getString("promoCode"));
						
				      // Only the exact text "0", in any case, marks the password as unset; any
				      // other value, for example "1", stores false.
				      if(jsonResponseData.getJSONObject("userInfo").getString("is_password_set").equalsIgnoreCase("0"))
				      {
				    	 SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset", true);
				      }else
				      { 
				    	  SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset", false);
				      }
					
							
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("FIRST_TIME", false);
						
						
							// The home screen is started before finish(), so the back button from
							// HomeScreen does not return to verification.
							Intent intent = new Intent(VerificationSocialPatient.this, HomeScreen.class);
							startActivity(intent);
							overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
						finish();
					} else if (!jsonResponseData.isNull("requestKey") && jsonResponseData.getString("requestKey").equalsIgnoreCase("resendVerificationCode")) {
						Toast.makeText(getApplicationContext(), jsonResponseData.getString("message"),Toast.LENGTH_SHORT).show();
					} else if (!jsonResponseData.isNull("requestKey") && jsonResponseData.getString("requestKey").equalsIgnoreCase("callPhone")) {
						Toast.makeText(getApplicationContext(), jsonResponseData.getString("message"),Toast.LENGTH_SHORT).show();
					} 
				}else if (jsonResponseData != null) {
					showFailureDialog(jsonResponseData.getString("message"));
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.network_error),Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/*Shows the dialog for creating a password*/
		private void changepasswordDialog() {
			// The dialog is kept in a field because hideKeyboard reads its password views, so this
			// must run before hideKeyboard.
			dialog = new Dialog(VerificationSocialPatient.this,R.style.ThemeDialogCustom);
			dialog.setContentView(R.layout.create_password_dialog);
			dialog.show();
			// Touches outside do not dismiss the dialog, so the user leaves it only by a path its
			// buttons or back provide.
			dialog.setCanceledOnTouchOutside(false);
			((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each field is first checked for emptiness and then for length above 5, so a
					// blank field gets the please-enter message while, for example, a
					// five-character "abc12" gets the at-least-6 message.
					if (((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString().length() > 0) {
						if (((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString().length() > 5) {
							if (((EditText) dialog.findViewById(R.id.et_confirm_password)).getText().toString().length() > 0) {
								if (((EditText) dialog.findViewById(R.id.et_confirm_password)).getText().toString().length() > 5) {
									// Matching is exact and case-sensitive, with no trimming, so
									// "Secret1" and "secret1" are rejected.
									if (((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString()
											.equals(((EditText) dialog.findViewById(R.id.et_confirm_password)).getText().toString())) {
										// The keyboard is closed before the request so it does not
										// stay over the screen while the reply is awaited.
										hideKeyboard();
										createPassword(((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString());
									} else {
										Toast.makeText(getApplicationContext(),
												getString(R.string.new_password_and_confirm_password_do_not_match),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											getString(R.string.confirm_password_should_have_atleast_6_characters),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.please_enter_confirm_password),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.new_password_should_have_atleast_6_characters),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.please_enter_new_password),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		/**
		 * Hide Keyboard
		 */
		public void hideKeyboard() {
			// Both password fields are cleared because focus may sit in either one, and each needs
			// its own window-token call.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow((((EditText) dialog.findViewById(R.id.et_new_password)).getWindowToken()), 0);
			imm.hideSoftInputFromWindow((((EditText) dialog.findViewById(R.id.et_confirm_password)).getWindowToken()), 0);
		}

		private void createPassword(String string) {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				RequestBean rBean = new RequestBean();
				rBean.setActivity(VerificationSocialPatient.this);
				rBean.setPatientUrl(true);
				rBean.setMethodName("createPassword");
				// The temporary token is used because this runs before verification has stored the
				// permanent one.
				reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_patient_temp")));
				// The same string goes in both password fields because the dialog has already
				// confirmed that the two entries match.
				reqEntity.addPart("newPassword", new StringBody(string));
				reqEntity.addPart("reTypePassword", new StringBody(string));
				NetworkHandler networkHandler = new NetworkHandler(rBean);
				networkHandler.execute(reqEntity);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("IsCareNeeded", "Exception=" + e.toString());
			}
		}
		
		/**
		 * Receives incoming SMS and fills in the verification code automatically.
		 */
		public class IncomingSms extends BroadcastReceiver {
		    /**
		     * The SmsManager is obtained once when the receiver is built.
		     */
		    final SmsManager sms = SmsManager.getDefault();

		    @Override
		    public void onReceive(Context context, Intent intent) {

		        Bundle bundle = intent.getExtras(); // ---get the SMS message passed in---
		        
		        if (bundle != null) {
		            // ---retrieve the SMS message received---
		            try {
		            	 // A broadcast without "pdus" makes pdusObj null, and the resulting
		            	 // exception is caught and logged below.
		            	 Object[] pdusObj = (Object[]) bundle.get("pdus");
	                        
	                    // Each PDU is decoded and checked on its own, so the prefix and code must
	                    // both sit within one part for auto-fill to work.
	                    for (int i = 0; i < pdusObj.length; i++) {
	                                
	                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
	                        String phoneNumber = currentMessage.getDisplayOriginatingAddress();
	                        
	                        String senderNum = phoneNumber;
	                        String message = currentMessage.getDisplayMessageBody();
	                        
	                        Log.i("SmsReceiver", "senderNum: "+ senderNum);
	                        
	                        // The four-digit code follows the fixed prefix text
	                        if(message.contains("Your ObviVio verification code is")) {
	                        	// substring throws when the body is shorter than 42 characters,
	                        	// and the catch below logs it, so only a well-formed message fills
	                        	// the field.
	                        	message=message.substring(38, 42);
	                        	((EditText)findViewById(R.id.et_enter_verification_code)).setText(message);
	                        	// Auto-submits at once without the empty-input check used by the
	                        	// submit button, since the code was just extracted.
	                        	verifyUser();
	                        }
	                    }
		            } catch (Exception e) {
		                Log.e("SmsReceiver", "Exception smsReceiver" +e);
		                      
		            }
		        }
		    }
		}
		
}

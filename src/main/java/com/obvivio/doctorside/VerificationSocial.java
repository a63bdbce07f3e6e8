/*
 * Lets a user confirm a sign-up with a one-time code, typed in or read from an incoming SMS, and
 * stores the account details the server returns. onCreate wires the back, submit and resend
 * controls and registers the inner SMS receiver, which onDestroy unregisters. verifyUser and
 * resendVerificationCode each build a multipart form and pass it to NetworkHandler with a
 * RequestBean that carries this activity and a method name. getServerResponse branches on the
 * response's requestKey, which matches those method names. When a user is verified, it saves the
 * profile to SharedPreferenceWriter and moves on to ExsistingPage.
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
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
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

/**
 * Implements OnClickListener so that one onClick handles all three controls by view id.
 */
public class VerificationSocial extends Activity implements View.OnClickListener{
	private Dialog dialog;
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver stays registered for
		// the activity's whole life and a code SMS arriving at any point in that time triggers
		// verification.
		unregisterReceiver(sms);
		super.onDestroy();
	}
	/**
	 * Built as a field initializer, so it exists before onCreate registers it, and onDestroy
	 * unregisters that same instance.
	 */
	private IncomingSms sms=new IncomingSms();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.verification_doctor);
		// Listens for the platform's SMS-received broadcast so the code can be picked up without
		// the user typing it.
		this.registerReceiver(sms, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		this.findViewById(R.id.tv_submit).setOnClickListener(this);
		this.findViewById(R.id.tv_resend).setOnClickListener(this);
		UtilFunction.TypeFaceRegularNue((TextView)findViewById(R.id.tv_submit), this.getAssets());
		UtilFunction.TypeFaceRegularNue((TextView)findViewById(R.id.tv_resend), this.getAssets());
		UtilFunction.TypeFaceRegularNue((TextView)findViewById(R.id.tv_forgot), this.getAssets());
		UtilFunction.TypeFaceRegularNue((TextView)findViewById(R.id.tv_tit), this.getAssets());
		UtilFunction.TypeFaceRegularNue((EditText)findViewById(R.id.et_enter_verification_code), this.getAssets());
		// The resend label is set in code as a span covering index 0 to the length, which
		// underlines all ten characters of "Resend OTP".
		SpannableString content = new SpannableString("Resend OTP");
	     content.setSpan(new UnderlineSpan(), 0, content.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
	     ((TextView)this.findViewById(R.id.tv_resend)).setText(content);
	}
	@Override
	public void onClick(View v)
	{
		// Plays the click sound on every tap, including taps on ids the switch below does not
		// handle.
		UtilFunction.playSound(getApplicationContext());

		switch (v.getId())
		{
			case R.id.iv_back:
			finish();
			break;
			case R.id.tv_submit:
			try{
				this.findViewById(R.id.pb).setVisibility(View.GONE);
				}catch(Exception e){e.printStackTrace();}
				                     // Because the text is trimmed, a code made only of spaces
				                     // counts as empty and gets the toast instead of a request.
				                     if(((EditText)findViewById(R.id.et_enter_verification_code)).
						      getText().toString().trim().length()>0){
					     verifyUser();  
			                             }else{
					                    Toast.makeText(getApplicationContext(),getString(R.string.please_enter_code), Toast.LENGTH_SHORT).show();
				                              }
			break;
			case R.id.tv_resend:
			resendVerificationCode();
			break;
		}
	}
	/**
	 * Sends the code from the edit field with the stored temporary token, the stored device id,
	 * the platform name and the "type" extra from the launching intent. Both the submit button and
	 * the SMS receiver call it, so it reads the field rather than taking the code as a parameter.
	 */
	private void verifyUser()
	{
		try{this.findViewById(R.id.pb).setVisibility(View.GONE);}catch(Exception e){e.printStackTrace();}

		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean=new RequestBean();
			rBean.setActivity(VerificationSocial.this);
			// "verifyUser" is the same string that getServerResponse compares requestKey against
			// to choose the branch that saves the profile.
			rBean.setMethodName("verifyUser");
			reqEntity.addPart("verifyCode",new StringBody(((EditText)findViewById(R.id.et_enter_verification_code)).
					getText().toString().trim()));
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).
					getString("Token_temp")));
			reqEntity.addPart("deviceToken",new StringBody(SharedPreferenceWriter.getInstance(
					getApplicationContext()).getString("id")));
			reqEntity.addPart("deviceType",new StringBody("Android"));
			// If building any part throws, the catch below logs it, no request is sent and nothing
			// is shown to the user.
			reqEntity.addPart("type",new StringBody(getIntent().getStringExtra("type")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}
	/**
	 * Asks for a new code for the mobile number saved in preferences. Only that one field is sent,
	 * and getServerResponse reports the reply as a toast.
	 */
	private void resendVerificationCode()
	{
	
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean=new RequestBean();
			rBean.setActivity(VerificationSocial.this);
			rBean.setMethodName("resendVerificationCode");
			reqEntity.addPart("mobile",new StringBody(SharedPreferenceWriter.getInstance(
					getApplicationContext()).getString("mobile")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}
	/**
	 * Shows the server's message in a cancelable dialog whose OK button only dismisses it.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
               alertDialog.setCancelable(true); 
	       alertDialog.setMessage(message);
	       alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		}
		});
		alertDialog.create().show();
	}
	/**
	 * Handles a reply in one of three ways: a SUCCESS status, any other status, or a null object.
	 * A missing key raises JSONException, which is caught and only printed, so the user sees
	 * nothing.
	 */
	public void getServerResponse(JSONObject jsonResponseData)
	{
		try{
			// The status check ignores case, so "success" and "Success" also count.
			if(jsonResponseData!=null&&jsonResponseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				// isNull is checked first, so a reply without requestKey skips all three branches
				// instead of throwing.
				if(!jsonResponseData.isNull("requestKey")&&jsonResponseData.getString("requestKey").equalsIgnoreCase("verifyUser"))
				{
					// Each profile field is read from userInfo with getString, which throws if the
					// key is absent. In that case the writes made before it stay saved and the
					// screen does not move on.
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("FIRST_TIME",false);
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("Token", 
							jsonResponseData.getJSONObject("userInfo").getString("token"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("email", 
							jsonResponseData.getJSONObject("userInfo").getString("email"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("first_name", 
							jsonResponseData.getJSONObject("userInfo").getString("firstName"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("gender",        
							jsonResponseData.getJSONObject("userInfo").getString("gender"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("mid",           
							jsonResponseData.getJSONObject("userInfo").getString("mId"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("user_id",       
							jsonResponseData.getJSONObject("userInfo").getString("id"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("mobile",        
							jsonResponseData.getJSONObject("userInfo").getString("mobile"));
					SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("promo_code",    
							jsonResponseData.getJSONObject("userInfo").getString("promoCode"));
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("img_doc",    
							jsonResponseData.getJSONObject("userInfo").getString("ImageUrl"));
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("DOC_MCI_NUMBER",    
							jsonResponseData.getJSONObject("userInfo").getString("mci_registration_number"));
					
					// A value of "0" marks the password as not set; any other value, including an
					// empty string, stores false.
					if(jsonResponseData.getJSONObject("userInfo").getString("is_password_set").equalsIgnoreCase("0")){
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset", true);
					} else{
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("passwordnotset", false);
					}
					// Each of these flags stores true only for "yes" in any letter case; every
					// other value stores false.
					if(jsonResponseData.getJSONObject("userInfo").getString("pushNotificationStatus").equalsIgnoreCase("yes")){
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("push_status_doc", true);
					} else{
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("push_status_doc", false);
					}
					if(jsonResponseData.getJSONObject("userInfo").getString("pushLocationStatus").equalsIgnoreCase("yes")){
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("location_status_doc", true);
					} else{
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("location_status_doc", false);
					}
					if(jsonResponseData.getJSONObject("userInfo").getString("attendEmergencies").equalsIgnoreCase("yes")){
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("attend_emergencies", true);
					} else{
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("attend_emergencies", false);
					}
					if(jsonResponseData.getJSONObject("userInfo").getString("answerQuestions").equalsIgnoreCase("yes")){
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("answer_question", true);
					} else{
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("answer_question", false);
					}
						if(jsonResponseData.getJSONObject("userInfo").getString("subscribed").equalsIgnoreCase("yes")){
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("sub_doctor", true);
					} else{
						SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("sub_doctor", false);
					}

					Intent intent=new Intent(this,ExsistingPage.class);
					// Passes is_already_registered through unchanged as a string extra.
					intent.putExtra("exsist",jsonResponseData.getJSONObject("userInfo").getString("is_already_registered"));
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					// RESULT_OK is set before finish so that an activity that started this one for
					// a result receives success.
					this.setResult(Activity.RESULT_OK);
					VerificationSocial.this.finish();
				}
				else if(!jsonResponseData.isNull("requestKey")&&jsonResponseData.getString("requestKey").equalsIgnoreCase("resendVerificationCode"))
				{
					// The resend and callPhone replies both show only the server's message, as a
					// toast.
					Toast.makeText(getApplicationContext(),jsonResponseData.getString("message"),Toast.LENGTH_SHORT).show();
				}
				else if(!jsonResponseData.isNull("requestKey")&& jsonResponseData.getString("requestKey").equalsIgnoreCase("callPhone"))
				{
					Toast.makeText(getApplicationContext(),jsonResponseData.getString("message"),Toast.LENGTH_SHORT).show();
				}
			} 
			else if(jsonResponseData!=null)
			{
				// Reached for any status other than SUCCESS; the server's own message is shown in
				// the dialog.
				showFailureDialog(jsonResponseData.getString("message"));
			}
			else
			{
				// Reached only when the response object is null.
				Toast.makeText(getApplicationContext(),getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Being an inner, non-static class lets the receiver reach the activity's views and call
	 * verifyUser directly. The platform runs onReceive on the main thread, which is why setting
	 * the EditText here works.
	 */
	public class IncomingSms extends BroadcastReceiver
	{
		final SmsManager sms = SmsManager.getDefault();
         @Override
          public void onReceive(Context context, Intent intent)
          {
		// A broadcast without extras is ignored.
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			try
			{
				// Each entry in "pdus" is one raw PDU. A long SMS arrives as several, and each
				// part is checked on its own, so a prefix split across two parts is never matched.
				Object[] pdusObj = (Object[]) bundle.get("pdus");
				for (int i = 0; i < pdusObj.length; i++)
				{
					SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					String phoneNumber = currentMessage.getDisplayOriginatingAddress();
					String senderNum = phoneNumber;
					String message = currentMessage.getDisplayMessageBody();
					Log.i("SmsReceiver", "senderNum: "+ senderNum);
					// The code is the 4 characters after this 33-character prefix and one space,
					// wherever the prefix starts (the server's SMS begins "Hi, "). A body that ends
					// before those 4 characters throws, and the catch below swallows it.
					if(message.contains("Your ObviVio verification code is"))
					{
						// the 4-digit code follows the fixed prefix text
						String prefix = "Your ObviVio verification code is";
						// For the body "Hi, Your ObviVio verification code is 1234", the prefix
						// starts at index 4, so start = 4 + 33 + 1 = 38, and substring(38, 42)
						// yields "1234".
						int start = message.indexOf(prefix) + prefix.length() + 1;
						// Takes exactly four characters, whatever they are; nothing checks that
						// they are digits.
						message=message.substring(start, start + 4);
						((EditText)findViewById(R.id.et_enter_verification_code)).setText(message);
						// Submits at once, as tapping submit would, with the extracted code now in
						// the field.
						verifyUser();
					}
				}
			} 
			catch (Exception e) { Log.e("SmsReceiver", "Exception smsReceiver" +e);}
		}
	     }
        }
       }

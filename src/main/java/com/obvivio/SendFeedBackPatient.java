/*
 * Collects free-text feedback from a patient and sends it as a sendFeedback multipart request with
 * the stored patient token. The submit area works from touch events rather than clicks: it shades
 * on press and sends on release if the text box is not empty. getServerResponse turns the reply
 * into a success dialog that closes the screen, a failure dialog with the server's message, or a
 * network error toast. A label under the text box shows how many of 4000 characters remain.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

public class SendFeedBackPatient extends Activity implements View.OnClickListener, View.OnTouchListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_feedback_patient);
		initView();
		applyFonts();
		((EditText)findViewById(R.id.et_writeup)).addTextChangedListener(new TextWatcher() {
			
			// The counter shows 4000 minus the current length, so 120 typed characters give "max.
			// 3880 character". The watcher only updates the label and does not trim the text.
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
				((TextView)findViewById(R.id.tv_maxlimit)).setText("max. "+(4000-arg0.length())+" character");
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			
				
			}
		});
	}
	
	private void initView(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		// Submit uses a touch listener rather than a click listener, so onTouch handles the press,
		// the release and the send.
		findViewById(R.id.rl_submit).setOnTouchListener(this);
	}
	
	private void applyFonts(){
		
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_detail_label), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_rotine), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_writeup), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_maxlimit), getAssets());
		
	}

	@Override
	public void onClick(View v) {
		
		// The click sound plays before any action.
		UtilFunction.playSound(getApplicationContext());
		
		switch (v.getId()) {
		
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The press shades apply on DOWN. They are reset on UP or CANCEL, and the send happens
		// only on UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			UtilFunction.playSound(getApplicationContext());
			findViewById(R.id.rl_submit).setBackgroundColor(Color.parseColor("#80000000"));
			findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
		}
		else if (event.getAction() == MotionEvent.ACTION_UP){
			findViewById(R.id.rl_submit).setBackgroundColor(Color.parseColor("#1affffff"));
			findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			// TextUtils.isEmpty only rejects zero-length text, so whitespace-only feedback is
			// still sent. MOVE events are ignored, so a release after the finger slides off the
			// button still sends.
			if(!TextUtils.isEmpty(((EditText)findViewById(R.id.et_writeup)).getText())){
				sendFeedback();	
			}else{
				Toast.makeText(getApplicationContext(), "Please write feedback", Toast.LENGTH_SHORT).show();
			}
			
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL){
			findViewById(R.id.rl_submit).setBackgroundColor(Color.parseColor("#1affffff"));
			findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
		}
		
		// Returning true consumes every event, and this keeps the view receiving the rest of the
		// gesture through UP.
		return true;
	}
	
	/**
	 * Builds the request from the current text. The feedback part is encoded as UTF-8 so non-Latin
	 * text such as Hindi keeps its characters. Exceptions while building are only logged, and
	 * nothing is sent.
	 */
	private void sendFeedback() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(SendFeedBackPatient.this);
			rBean.setMethodName("sendFeedback");
			rBean.setPatientUrl(true);
			
			reqEntity.addPart("feedback", new StringBody(((EditText)findViewById(R.id.et_writeup)).getText().toString(), Charset.forName("UTF-8")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	public void showFailureDialog(String message) {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(SendFeedBackPatient.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	
	public void getServerResponse(JSONObject jsonResponseData) {
		try {

			// A missing "status" throws JSONException, which is logged and shown to the user as
			// a failure.
			if (jsonResponseData != null && jsonResponseData.getString("status").equalsIgnoreCase("SUCCESS")) {

				// A success reply for any other request key shows nothing.
				if (!jsonResponseData.isNull("requestKey") && jsonResponseData.getString("requestKey").equalsIgnoreCase("sendFeedback")){
					showSuccessDialog("Thanks for your feedback.");
				}
				
			} else if (jsonResponseData != null) {
				// If "message" is absent, the JSONException path shows the generic failure text
				// instead.
				showFailureDialog(jsonResponseData.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(), "Network error", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showFailureDialog("Could not confirm that your feedback was sent. Please try again.");
		}

	}
	
	/**
	 * The dialog is not cancelable, so the only way out is OK, which dismisses it and closes this
	 * screen.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(SendFeedBackPatient.this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		alertDialog.create().show();
	}
}

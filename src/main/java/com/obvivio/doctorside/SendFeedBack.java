/*
 * Collects free-text feedback from the signed-in user and posts it to the server. A text watcher
 * keeps a remaining-characters label up to date. The submit area reacts to raw touch events:
 * pressing tints it, and releasing restores its look and, if text was entered, builds a multipart
 * request with the feedback and the stored token and hands it to NetworkHandler. getServerResponse
 * reads the reply. It shows a success dialog that closes the screen, or a failure dialog that
 * keeps it open for another try.
 */
package com.obvivio.doctorside;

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

import java.nio.charset.Charset;

public class SendFeedBack extends Activity implements View.OnClickListener,View.OnTouchListener{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_feedback);
		initView();
		applyFonts();

		((EditText)findViewById(R.id.et_writeup)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((TextView)findViewById(R.id.tv_maxlimit)).setText("max. "+(4000-s.length())+" character");

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		// The submit area takes a touch listener, not a click listener, so it can tint on press
		// and restore on release; onTouch also does the sending.
		findViewById(R.id.rl_submit).setOnTouchListener(this);

	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_detail_label),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine),getAssets());
		UtilFunction.TypeFaceRegular((EditText)findViewById(R.id.et_writeup),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_maxlimit),getAssets());
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true at the end consumes ACTION_DOWN, which lets this view go on to receive
		// the ACTION_UP that triggers sending.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			UtilFunction.playSound(getApplicationContext());
			findViewById(R.id.rl_submit).setBackgroundColor(Color.parseColor("#80000000"));
			findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			findViewById(R.id.rl_submit).setBackgroundColor(Color.parseColor("#1affffff"));
			findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			// Only an empty box is refused; the text is not trimmed, so whitespace-only feedback
			// passes and is sent as typed.
			if(!TextUtils.isEmpty(((EditText)findViewById(R.id.et_writeup)).getText()))
				sendFeedback();
			else
				Toast.makeText(getApplicationContext(), "Please write feedback", Toast.LENGTH_SHORT).show();
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			// A cancelled gesture restores the released colors without sending anything.
			findViewById(R.id.rl_submit).setBackgroundColor(Color.parseColor("#1affffff"));
			findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
		}
		return true;
	}

	private void sendFeedback() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			// This name is the same value that getServerResponse compares with requestKey on a
			// successful reply.
			rBean.setMethodName("sendFeedback");
			// The feedback part is encoded as UTF-8 so non-ASCII text is kept; the token part uses
			// StringBody's default charset.
			reqEntity.addPart("feedback",new StringBody(((EditText)findViewById(R.id.et_writeup)).getText().toString(), Charset.forName("UTF-8")));
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[]{reqEntity});
		} catch (Exception e) {
			// Any failure while building the request is only logged, so nothing is sent and the
			// user sees no message.
			e.printStackTrace();  
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}

	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Cancelable, and the activity stays open, so the user can edit the text and submit again.
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	public void getServerResponse(JSONObject jsonResponseData){
		try {
			// A null reply or a status other than SUCCESS goes to the else branch; a missing
			// status throws JSONException and ends in the catch.
			if(jsonResponseData!=null&&jsonResponseData.getString("status").equalsIgnoreCase("SUCCESS")){
				// A SUCCESS reply whose requestKey is missing or different is ignored, and the
				// screen stays as it is.
				if(!jsonResponseData.isNull("requestKey")&&jsonResponseData.getString("requestKey").equalsIgnoreCase("sendFeedback")){
					showSuccessDialog("Thanks for your feedback.");
				}
			}else{
				// A failure reply without "message" throws JSONException, which is printed and
				// shown to the user as a failure.
				if(jsonResponseData!=null)
					showFailureDialog(jsonResponseData.getString("message"));
				else
					Toast.makeText(getApplicationContext(), "Network error",Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showFailureDialog("Could not confirm that your feedback was sent. Please try again.");
		}
	}
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Not cancelable, so OK is the only way out, and OK also closes the feedback screen.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}

		});
		alertDialog.create().show();
	}
}

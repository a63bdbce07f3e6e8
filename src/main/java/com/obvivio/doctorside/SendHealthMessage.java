/*
 * Lets a doctor write a health message and send it either to patients picked on a separate
 * selection screen or to all of them. The numbers field starts empty and is filled from the "ids"
 * extra that PatientListWithSelectOption returns. The iv_switch checkbox stands for sending to
 * everyone, and a non-empty pick clears it. Pressing send checks for text and at least one target,
 * logs an analytics event, and posts the message, ids, token and an all flag as a multipart
 * request. getServerResponse then shows the server's message in a success dialog that closes the
 * screen, or in a failure dialog.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.ObviVioApplication;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class SendHealthMessage extends Activity implements View.OnClickListener{
	/**
	 * Ids of the selected patients as returned by the selection screen; empty until a selection
	 * comes back, and sent unchanged in the numbers part.
	 */
	private String numbers="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_health_message);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_select_individual).setOnClickListener(this);
		findViewById(R.id.tv_remind_me_later).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		applyFonts();
		checkKeyBoardOpen();
	}

	public void googleAnalytic(String string)
	{
		// Events are sent only while this global flag is set; otherwise the call does nothing.
		if(MyConstant.sIsGoogleAnalyticsWorking)
		{
			Tracker t = ((ObviVioApplication) getApplication()).getTracker();
			// Every event from this screen carries the same screen name and the Doctor category,
			// with the action text taken from the caller.
			t.setScreenName("android_dr_send_health_message");
			t.send(new HitBuilders.EventBuilder()
			.setCategory("Doctor")
			.setAction(string )
			.build());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void checkKeyBoardOpen()
	{

	}


	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_increase_your_chances),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_400_contacts),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_select_individual),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_send),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_remind_me_later),getAssets());
	}
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_select_individual:
			Intent intent = new Intent(this,PatientListWithSelectOption.class);
			// onActivityResult does not check request code 1, so any OK result is treated as
			// coming from this selection screen.
			startActivityForResult(intent,1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		case R.id.tv_send:
			// The text is trimmed here and again when sent, so a whitespace-only message is
			// refused.
			if(((EditText)findViewById(R.id.et_writeup)).getText().toString().trim().length()>0)
			{
				// A target is required, either selected ids or the send-to-all checkbox; break
				// leaves the switch without sending.
				if(numbers.equalsIgnoreCase("")&&!((CheckBox)findViewById(R.id.iv_switch)).isChecked())
				{
					Toast.makeText(getApplicationContext(), "Please select patient",Toast.LENGTH_SHORT).show();
					break;
				}
				googleAnalytic("Send Health Message");
				sendHealthMessageData();
			}
			else
				Toast.makeText(getApplicationContext(), "Please write some text",Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_remind_me_later:
			finish();
			break;
		}
	}

	public void sendHealthMessageData() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("sendHealthMessageData");
			// If the checkbox was checked again after a selection, numbers still holds the earlier
			// ids, and they are sent together with all set to yes.
			reqEntity.addPart("numbers", new StringBody(numbers));
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("message",new StringBody(((EditText)findViewById(R.id.et_writeup)).getText().toString().trim()));
			// The all part is always present, as "yes" or "no", and mirrors the checkbox.
			if(((CheckBox)findViewById(R.id.iv_switch)).isChecked())
				reqEntity.addPart("all",new StringBody("yes"));
			else
				reqEntity.addPart("all",new StringBody("no"));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[]{reqEntity});
		} catch (Exception e) {
			e.printStackTrace();  
			// Errors while building the request are only logged; nothing is sent and no message is
			// shown.
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData) {
		try {
			// Only a missing status is checked; a missing requestKey or message throws
			// JSONException in the branches below.
			if(responseData!=null&&!responseData.isNull("status")&&responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("sendHealthMessageData")){
					// The success text comes from the server rather than being fixed on this
					// screen.
					showSuccessDialog(responseData.getString("message"));
				}}else{
					if(responseData!=null)
						showFailureDialog(responseData.getString("message"));
					else
						Toast.makeText(getApplicationContext(), "Network Error",Toast.LENGTH_SHORT).show();
				}
		} catch (JSONException je) {
			// Any JSON error, such as a reply without requestKey or message, is only printed, so
			// the user sees no dialog.
			je.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Cancelable, and the activity stays open so the message can be edited and sent again.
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
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Not cancelable: OK is the only way out, and it closes this screen.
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A returned intent replaces any earlier selection, even with fewer or no ids.
		if((resultCode==RESULT_OK)&&data!=null)
		{
			numbers=data.getStringExtra("ids");
			// Non-empty ids switch the send-to-all checkbox off; an empty ids string leaves
			// numbers empty and the checkbox as it was.
			if(numbers.length()>0)
				((CheckBox)findViewById(R.id.iv_switch)).setChecked(false);
		}
		else if(resultCode==RESULT_OK)
		{
			// An OK result without data also closes this screen, not just the selection screen.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

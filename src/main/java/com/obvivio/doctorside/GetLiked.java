/*
 * Sends a getLiked request for either all patients or those picked on another screen, then reports
 * the server's answer. send_all follows the switch, and numbers holds the ids returned by
 * PatientListWithSelectOption. getLiked posts both, along with the stored token, through
 * NetworkHandler. getServerResponse shows a success dialog that closes the screen, a failure
 * dialog, or a network-error toast.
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

public class GetLiked extends Activity implements View.OnClickListener
{
	/**
	 * Ids picked on the selection screen; empty until a pick returns.
	 */
	private String numbers	= "";
	/**
	 * Either "yes" or "no", mirroring the switch; it starts as "yes" before any toggle.
	 */
	private String send_all	= "yes";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getliked);

		findViewById(R.id.tv_select_individual).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_switch).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.tv_remind_me_later).setOnClickListener(this);

		applyFonts();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void applyFonts()
	{
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_increase_your_chances), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_400_contacts), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_select_individual), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_send), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_remind_me_later), getAssets());
	}

	@Override
	public void onClick(View view)
	{
		UtilFunction.playSound(getApplicationContext());
		switch (view.getId())
		{
			case R.id.iv_back:
				finish();
				break;

			case R.id.iv_switch:
				// The box has already toggled when the click listener runs, so this reads the new
				// state.
				if(((CheckBox)findViewById(R.id.iv_switch)).isChecked()){
					send_all	= "yes";	
				}else{
					send_all	= "no";	
				}
				
				break;

			case R.id.tv_select_individual:
				Intent intent = new Intent(GetLiked.this, PatientListWithSelectOption.class);
				// Request code 1 is not checked in onActivityResult; any RESULT_OK from this
				// activity is handled there.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;

			case R.id.tv_send:
				// Sending needs either picked ids or the send-all switch turned on; otherwise a
				// toast asks for a selection.
				if(numbers.equalsIgnoreCase("") &&
				   !((CheckBox)findViewById(R.id.iv_switch)).isChecked())
				{
					Toast.makeText(getApplicationContext(), "Please select patient", Toast.LENGTH_SHORT).show();					
				}
				else
				{
					getLiked();
				}
				break;

			case R.id.tv_remind_me_later:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A pick that returns data replaces numbers with the "ids" extra, sets send_all to "no"
		// and unchecks the switch. A RESULT_OK with no data closes this screen as well.
		if(resultCode == Activity.RESULT_OK && data != null)
		{
			numbers		= data.getStringExtra("ids");
			send_all	= "no";
			((CheckBox)findViewById(R.id.iv_switch)).setChecked(false);
		}else if(resultCode == Activity.RESULT_OK){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The request carries numbers, send_all and the saved "Token" as multipart string fields. The
	 * method name "getLiked" set on the RequestBean matches the requestKey that getServerResponse
	 * checks for.
	 */
	public void getLiked()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("getLiked");

			reqEntity.addPart("numbers", new StringBody(numbers));
			reqEntity.addPart("send_all", new StringBody(send_all));
			reqEntity.addPart("token",  new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData)
	{
		try
		{
			// A reply counts as success only when status is present and equals "SUCCESS", ignoring
			// case. Any other non-null reply shows its message as a failure, and a null reply
			// shows a Network Error toast.
			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("getLiked"))
				{
					showSuccessDialog(responseData.getString("message"));
				}
			}
			else if(responseData != null)
			{
				showFailureDialog(responseData.getString("message"));
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		}
		catch (JSONException je)
		{
			je.printStackTrace();

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * The dialog is cancelable and only dismisses itself, so the user stays on this screen.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog	= new AlertDialog.Builder(GetLiked.this);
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
	/**
	 * The dialog is not cancelable, so the only way out is OK, which also finishes the activity.
	 */
	public void showSuccessDialog(String message)
	{
		AlertDialog.Builder alertDialog	= new AlertDialog.Builder(GetLiked.this);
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

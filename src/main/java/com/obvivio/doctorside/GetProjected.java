/*
 * Chooses which doctor-side fragment fills frame_container, based on the "page" extra. "setting"
 * shows DoctorSettings directly. "projected" and "write" first ask the server for the subscription
 * status. getServerResponse then shows GetProjectedWriteup with any saved project message for
 * subscribers, or GetProjectedDetails otherwise. Every launch also logs a "Get Projected"
 * analytics event when analytics is enabled.
 */
package com.obvivio.doctorside;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.ObviVioApplication;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.fragments.doctorside.DoctorSettings;
import com.obvivio.fragments.doctorside.GetProjectedDetails;
import com.obvivio.fragments.doctorside.GetProjectedWriteup;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProjected extends FragmentActivity {
	/**
	 * Saved project message passed to the write-up fragment; it stays null until a reply carries
	 * one.
	 */
	private String value;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_click);
		// The launching intent must carry a "page" extra, since the extra is compared without a
		// null check.
		if(getIntent().getStringExtra("page").equalsIgnoreCase("projected"))
		{
			
			checkSubscriptionStatus();
		}else if(savedInstanceState == null && getIntent().getStringExtra("page").equalsIgnoreCase("setting")){
			getSupportFragmentManager()
			.beginTransaction()
			.replace(
					R.id.frame_container,
					new DoctorSettings()).commit();
		}else if(getIntent().getStringExtra("page").equalsIgnoreCase("write")){
			
			checkSubscriptionStatus();

		}
		googleAnalytic("Get Projected");
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}
	
	public void checkSubscriptionStatus()
	{
		// Sends only the stored "Token"; the method name set here is the requestKey that
		// getServerResponse matches.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("checkSubscriptionStatus");
			reqEntity.addPart("token",  new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	public void googleAnalytic(String action)
	{
		// Skipped entirely when the analytics flag is off; otherwise it sets the screen name and
		// sends an event in category "Doctor" with the given action.
		if (MyConstant.sIsGoogleAnalyticsWorking) {
			// Get tracker.
			Tracker t = ((ObviVioApplication) this.getApplication()).getTracker();
			// Set screen name.
			t.setScreenName("android_dr_get_projected");

			// Send event and set category.
			t.send(new HitBuilders.EventBuilder().setCategory("Doctor").setAction(action).build());
		}
	}

	public void getServerResponse(JSONObject responseData)
	{
		try
		{
			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("checkSubscriptionStatus"))
				{
					JSONObject myJson = responseData.getJSONObject("response");

					// Here "response" must be an object holding a "subscription" string. A missing
					// key throws JSONException, which is only printed, and no fragment is shown.
					if(myJson.getString("subscription").equalsIgnoreCase("yes")){
						
						
						// The message comes from response.DoctorProjectMessage.message; when
						// DoctorProjectMessage is null or absent, value keeps its earlier value.
						if(!responseData.isNull("response")){
							JSONObject obj = responseData.getJSONObject("response");
							
							if(!obj.isNull("DoctorProjectMessage")){
								
								obj	= obj.getJSONObject("DoctorProjectMessage");
								value = obj.getString("message");
								
							}
							
							
						}

						// The fragment receives the message under the "value" argument key.
						GetProjectedWriteup fragment1 = new GetProjectedWriteup();
						Bundle args = new Bundle();
						args.putString("value", value);
						fragment1.setArguments(args);
						getSupportFragmentManager()
						.beginTransaction()
						.replace(
								R.id.frame_container,
								fragment1).commit();

					}else{
						getSupportFragmentManager()
						.beginTransaction()
						.replace(
								R.id.frame_container,
								new GetProjectedDetails()).commit();	
					}
				}
			}
			else if(responseData != null)
			{
				// A non-success reply shows its message in a dismissible dialog, and no fragment
				// is added.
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

	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog	= new AlertDialog.Builder(GetProjected.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();				
			}
		});
		alertDialog.create().show();
	}

}

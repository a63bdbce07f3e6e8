/*
 * Shows read-only details of one past patient referral fetched from the server. onCreate builds
 * the view, then detail_Referral posts the referral id from the launching intent's "refer_id"
 * extra along with the stored token. getServerResponse parses the reply's Patient, DoctorFrom and
 * PatientReferral objects into a fresh ContainerData and fills the text views, hiding the
 * doctor-name view and the bottom bar. The see-documents link opens NewsEvents with the attachment
 * as its URL. onResume reapplies the app language from the "LANG" preference: "hi" gives Hindi and
 * anything else gives English.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.NewsEvents;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class PastReferralPatientDetailScreen extends Activity implements View.OnClickListener{
	
	/**
	 * Holds the parsed referral and is replaced wholesale on each successful detail_Referral
	 * reply. Until that reply arrives it holds only empty strings, and the see-documents click
	 * reads attachment from whichever instance is current.
	 */
	private ContainerData bean=new ContainerData();
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a language chosen elsewhere takes effect on return. Any value
		// other than "hi" (any case) falls back to English, and updating the base context's
		// resources changes what later resource lookups return.
		if (SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi"))
		{
			//hindi selected
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());	
		}
		else{
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral_patient_detail_screen);
		initView();
		((TextView)findViewById(R.id.tv_title)).setText("Past Referrals");
		detail_Referral();
	}
	/**
	 * Only the back and see-documents views get click handling here; both are dispatched by
	 * onClick.
	 */
	private void initView(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_see_documets).setOnClickListener(this);
		applyFonts();
	}
	
	/**
	 * apply font to all text views used.
	 */
	private void applyFonts(){
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_name)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_age_gender)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_contact_number)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_location)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_allergy)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_see_documets)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_referall_note)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_confirm)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_reject)), getAssets());
	}
	
	
	@Override
	public void onClick(View v) {
		// The click sound plays for every click before dispatch, including ids the switch does not
		// handle.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
			break;
			case R.id.tv_see_documets:{
				Intent intent1 = new Intent(this, NewsEvents.class);
				intent1.putExtra("title","Document");
				// Spaces become %20 so the attachment path can be used as a URL. The result is
				// written back into bean, and a second click finds no spaces left, so the value
				// stays the same. Before any reply, attachment is "" and an empty url is passed.
				bean.attachment=bean.attachment.replace(" ", "%20");
				intent1.putExtra("url",bean.attachment);
				startActivity(intent1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child result with request code 100 and RESULT_OK is passed on to this screen's caller
		// as RESULT_OK, and this screen then closes.
		if(requestCode==100 && resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts a multipart request named "detail_Referral" with the loader enabled, and
	 * getServerResponse picks the reply out by that same requestKey. If building a part throws,
	 * for example on a null "refer_id" extra or token, the catch only prints the trace, so no
	 * request is sent and the fields stay empty.
	 */
	public void detail_Referral(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("detail_Referral");
			reqEntity.addPart("referal_id", new StringBody(getIntent().getStringExtra("refer_id")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Callback for server responses; handles each response according to
	 * its request key.
	 * @param responseData it contains data about server response or failure.
	 *
	 */
	public void getServerResponse(JSONObject responseData) {
		try 
		{
			// Success needs a non-null reply whose "status" equals SUCCESS in any case. Everything
			// else, including a missing status, goes to the failure branch.
			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("detail_Referral"))
				{
					if(!responseData.isNull("response")){
						// Patient, DoctorFrom and PatientReferral are all required. If any is
						// missing, getJSONObject throws JSONException, the catch logs it, and
						// nothing is shown.
						JSONObject obj=responseData.getJSONObject("response");
						JSONObject patient=obj.getJSONObject("Patient");
						JSONObject doctor=obj.getJSONObject("DoctorFrom");
						JSONObject refer=obj.getJSONObject("PatientReferral");
						
						// A new ContainerData replaces the old one so values from an earlier reply
						// cannot carry over. Every field starts as an empty string.
						bean=new ContainerData();
						bean.doctorName=doctor.getString("first_name")+" "+doctor.getString("last_name");
						((TextView)findViewById(R.id.tv_doc_name)).setVisibility(View.GONE);
						if(!refer.isNull("id"))
							bean.referId=refer.getString("id");
						// The document link is shown only for a non-empty attachment. When the key
						// is null or absent, its visibility stays as the layout sets it.
						if(!refer.isNull("attachment")){
							bean.attachment=refer.getString("attachment");
							if(bean.attachment.equalsIgnoreCase("")){
								findViewById(R.id.tv_see_documets).setVisibility(View.GONE);
							}else{
								findViewById(R.id.tv_see_documets).setVisibility(View.VISIBLE);
							}
						}
						if(!refer.isNull("notes")){
							bean.note=refer.getString("notes");
							((TextView)findViewById(R.id.tv_referall_note)).setText(bean.note);
						}
						if(!refer.isNull("created")){
							bean.referred_date=refer.getString("created");
							((TextView)findViewById(R.id.tv_img_name)).setText("Referred Date: "+bean.referred_date);
						}
						// The bottom bar is hidden on every successful reply.
						findViewById(R.id.ll_bottom).setVisibility(View.GONE);
						if(!patient.isNull("id"))
							bean.patientId=patient.getString("id");
						if(!patient.isNull("first_name")){
							bean.fName=patient.getString("first_name");
							// last_name is guarded only by the first_name check. A reply with
							// first_name but no last_name key throws here and stops the rest of
							// the parsing.
							bean.lName=patient.getString("last_name");
							bean.patientName=patient.getString("first_name")+" "+patient.getString("last_name");
							((TextView)findViewById(R.id.tv_name)).setText(bean.patientName);
						}
						if(!patient.isNull("gender")){
							bean.Originalgender=patient.getString("gender");
							// An empty gender shows "-" and "male" in any case shows "M". Any
							// other non-empty value, not just "female", shows "F".
							if(patient.getString("gender").equalsIgnoreCase("")){
								bean.gender="-";
							}else{
								if(patient.getString("gender").equalsIgnoreCase("male"))
									bean.gender="M";
								else
									bean.gender="F";
								}
						}
						if(!patient.isNull("age_or_dob")){
							// An age of "0" is shown as "-". For example, age "34" with gender
							// "female" gives "34/F", while a missing age and gender give "/"
							// because both stay empty.
							if(patient.getString("age_or_dob").equalsIgnoreCase("0"))
								bean.age="-";
							else
							 bean.age=patient.getString("age_or_dob");	
						}
						((TextView)findViewById(R.id.tv_age_gender)).setText(bean.age+"/"+bean.gender);
						if(!patient.isNull("add")){
							bean.location=patient.getString("add");
							((TextView)findViewById(R.id.tv_location)).setText(bean.location);
						}
						
						if(!patient.isNull("phone_number")){
							bean.contact_number=patient.getString("phone_number");
							((TextView)findViewById(R.id.tv_contact_number)).setText(bean.contact_number);
						}
						
						if(!patient.isNull("allergies")){
							bean.known_allergies=patient.getString("allergies");
							((TextView)findViewById(R.id.tv_allergy)).setText(bean.known_allergies);
						}
						if(!patient.isNull("image")){
							bean.image=patient.getString("image");
							ImageLoader.getInstance(this,R.drawable.patient).DisplayImage(bean.image, ((ImageView)findViewById(R.id.iv_profile_pic)));
						}
						// Email and country code are kept in bean but are not shown on this
						// screen.
						if(!patient.isNull("email"))
							bean.email=patient.getString("email");
						if(!patient.isNull("country_code"))
							bean.country_code=patient.getString("country_code");
					}
				}
			}
			else 
			{
				// For a non-null failure reply, the "check_Doctor" key puts the intent's "name"
				// extra in the name field. Any other key shows the server "message" in a dialog,
				// and a missing "message" throws and is only logged.
				if(responseData != null )
				{
					if(this!=null){
						if(responseData.getString("requestKey").equalsIgnoreCase("check_Doctor")){
							((TextView)findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
						}else
							showFailureDialog(responseData.getString("message"));
					}
				}
				else
				{
					// A null reply is treated as a network failure and reported with a short
					// toast.
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}	

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Shows the message in a cancelable dialog whose single OK button only dismisses it.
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
	 * Plain holder for one referral's parsed values. Fields default to "", so the display code and
	 * the attachment replace never meet null from fields that were never set.
	 */
	private class ContainerData {
		private String patientName = "";
		private String fName = "";
		private String lName = "";
		private String doctorName = "";
		private String patientId = "";
		private String doctorId = "";
		
		public String referId="";
		public String age="";
		public String gender="";
		public String Originalgender="";
		public String location="";
		public String known_allergies="";
		public String contact_number="";
		public String attachment="";
		public String note="";
		public String image="";
		public String referred_date ="";
		public String country_code= "";
		public String email= "";
	}
}

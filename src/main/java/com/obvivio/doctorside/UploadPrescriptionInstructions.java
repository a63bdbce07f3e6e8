/*
 * Lets a doctor pick one of their clinic addresses and pass it on to a patient-selection screen
 * with an upload extra. Tapping the clinic field opens a picker from listOfClinic if it has
 * entries; otherwise getClinics posts the saved token, and getServerResponse turns the reply into
 * Clinic objects and opens the picker. When the reply has no clinics, AddAddress opens instead,
 * and its OK result starts another fetch.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPrescriptionInstructions extends Activity implements View.OnClickListener{
	
	/**
	 * Starts empty and is replaced only when a reply holds at least one clinic, so the picker is
	 * opened only with a non-empty list.
	 */
	private ArrayList<Clinic> listOfClinic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_instructions_doctor);
		listOfClinic= new ArrayList<Clinic>();
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_clinic).setOnClickListener(this);
		findViewById(R.id.tv_proceed).setOnClickListener(this);
		findViewById(R.id.tv_history).setOnClickListener(this);
	}
	
	public void getClinics() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("getClinics");
			// The token comes from shared preferences under the key Token and goes out as a
			// multipart string part; a failure while building or starting the request is only
			// logged.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
     	} catch(Exception e) {
     		e.printStackTrace();
     		Log.e("IsCareNeeded","Exception="+e.toString());
     	}
			
	}
	
	public void getServerResponse(JSONObject responseData) {
		try {
    			// Only a reply whose status equals SUCCESS, ignoring case, is parsed; any other
    			// reply shows its message field in a dialog, and a null reply shows Network Error.
    			// A success with another requestKey or a null response does nothing.
    			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
    					if(responseData.getString("requestKey").equalsIgnoreCase("getClinics")) {
    						if(!responseData.isNull("response")) {
    							JSONArray array = responseData.getJSONArray("response");
    							if(array != null && array.length() > 0) {
    								listOfClinic = new ArrayList<Clinic>();
    							for(int i=0;i<array.length();i++) {
    								// Each element wraps its fields in an OtherClinicAddress
    								// object; if one lacks it, the JSONException ends the loop,
    								// leaving listOfClinic with the entries parsed so far and
    								// opening no dialog.
    								JSONObject obj = array.getJSONObject(i).getJSONObject("OtherClinicAddress");
    								Clinic bean = new Clinic();
    								// Keys that are absent or JSON null leave the matching field
    								// null, including defaultAddress, which the list rows and the
    								// clinic field display.
    								if(!obj.isNull("id")) {
    									bean.id = obj.getString("id");
    								}
    				    			if(!obj.isNull("country")) {
    				    				bean.country = obj.getString("country");
    								}
    				    			if(!obj.isNull("country_id")) {
    				    				bean.countryId = obj.getString("country_id");
    								}
    				    			if(!obj.isNull("state")) {
    				    				bean.state = obj.getString("state");
    								}
    				    			if(!obj.isNull("state_id")) {
    				    				bean.stateId = obj.getString("state_id");
    								}
    				    			if(!obj.isNull("city")) {
    				    				bean.city = obj.getString("city");
    								}
    				    			if(!obj.isNull("city_id")) {
    				    				bean.cityId = obj.getString("city_id");
    								}
    				    			if(!obj.isNull("street")) {
    				    				bean.street = obj.getString("street");
    								}
    				    			if(!obj.isNull("pincode")) {
    				    				bean.pincode = obj.getString("pincode");
    								}
    				    			if(!obj.isNull("address")) {
    				    				bean.defaultAddress = obj.getString("address");
    								}
    				    			
    				    			listOfClinic.add(bean);
    							}
    							openClinicDialog();
    						} else {
    							// No clinic yet: ask the doctor to add one, then reload.
    							startActivityForResult(new Intent(this,AddAddress.class),5);
    							Toast.makeText(getApplicationContext(), "Please add Clinic first", Toast.LENGTH_SHORT).show();
    						}
    					}
    				}			
    			 } else {
    				 if(responseData != null) {
    					 showFailureDialog(responseData.getString("message"));
    				 } else {
    					 Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
    				 }
    			 }
    		} catch(JSONException je) {	
  			je.printStackTrace();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 5 is the AddAddress screen opened when no clinic exists, so its success fetches
		// again; code 1 is the patient step, whose success closes this screen as well.
		if(resultCode == RESULT_OK && requestCode == 5) {
			getClinics();
		} else if(resultCode ==RESULT_OK && requestCode ==1 ) {
			finish();
		}
	}
	
	/**
	 * Shows the server's message in a cancelable dialog whose OK button only dismisses it.
	 */
	public void showFailureDialog(String message) {
		android.app.AlertDialog.Builder alertDialog =new android.app.AlertDialog.Builder(this);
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
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.iv_back:{
				finish();
			}
			break;
			case R.id.tv_clinic:{
				if(listOfClinic != null && listOfClinic.size()> 0) {
				openClinicDialog();
				} else {
					getClinics();
				}
			}
			break;
			case R.id.tv_proceed:{
				// The clinic field's text doubles as the selection: a dialog pick fills it, so an
				// empty text means no clinic was chosen yet.
				if(((TextView)findViewById(R.id.tv_clinic)).getText().toString().length() > 0) {
					Intent intent = new Intent(v.getContext(),ReferallSelectPatient.class);
					intent.putExtra("address", ((TextView)findViewById(R.id.tv_clinic)).getText().toString());
					intent.putExtra("upload", "upload");
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
				} else {
					Toast.makeText(getApplicationContext(), "Please select the clinic first", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case R.id.tv_history:{
				Intent intent = new Intent(v.getContext(),MyOrdersDoctors.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			}
			break;
		}
	}

	/**
	 * Lists each clinic's defaultAddress; a row is inflated only when convertView is null, and its
	 * views are kept in a ViewHolderDialog tag so recycled rows skip findViewById. The checkbox of
	 * the shared row layout is hidden and the background cleared on every bind, since a recycled
	 * row can carry earlier state.
	 */
	private class AddressAdapter extends BaseAdapter {
	   	
	   	@Override
	   	public int getCount() {
	   		return listOfClinic != null ? listOfClinic.size() : 0;
	   	}

	   	@Override
	   	public Object getItem(int arg0) {
	   		return listOfClinic.get(arg0);
	   	}

	   	@Override
	   	public long getItemId(int arg0) {
	   		return arg0;
	   	}

	   	@Override
	   	public View getView(int position, View convertView, ViewGroup arg2) {
	   		 ViewHolderDialog holder;
	   		 if(convertView == null) {
	   		  convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist,null);
	   		  holder = new ViewHolderDialog();
	   		  holder.friendsname = (TextView)convertView.findViewById(R.id.friendsNameForList);
	   		  holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox1);
	   		  holder.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
	   		  holder.friendsname.setGravity(Gravity.CENTER);
	   		  convertView.setTag(holder);
	   		 } else {
	   		  holder = (ViewHolderDialog)convertView.getTag();
	   		 }
	   		 holder.rl.setBackgroundColor(Color.TRANSPARENT);
	   		 holder.friendsname.setText(listOfClinic.get(position).defaultAddress);
	   		 holder.checkBox.setVisibility(View.GONE);
	   		 return convertView;
	   	}
	   	
	}
	class ViewHolderDialog {
		RelativeLayout rl;
		TextView friendsname;
		CheckBox checkBox;
	}
	
   /**
    * Builds a new dialog and adapter on each call; the adapter reads listOfClinic directly, so it
    * shows the list current at that moment. The dialog's search field is hidden, and a tapped row
    * closes the dialog and copies that clinic's defaultAddress into the clinic field that proceed
    * reads.
    */
   private void openClinicDialog() {
		final Dialog dialog = new Dialog(this,R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.commondialogcountrystatecitywithoutok1);
		dialog.show();
		AddressAdapter specialityAdapter = new AddressAdapter();
		((ListView)dialog.findViewById(R.id.facebookFList)).setAdapter(specialityAdapter);
		((EditText)dialog.findViewById(R.id.et_search)).setVisibility(View.GONE);
		((ListView)dialog.findViewById(R.id.facebookFList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,	long arg3) {
				dialog.dismiss();
				((TextView)findViewById(R.id.tv_clinic)).setText(listOfClinic.get(arg2).defaultAddress);
			} 
			
		});
	}
    
    /**
     * One clinic address as parsed from the reply; every field, ids included, is a string and
     * stays null when the reply omits it.
     */
    public class Clinic {
    	public String country;
		public String state;
		public String city;
		public String street;
		public String pincode;
		public String id;
		public String countryId;
		public String stateId;
		public String cityId;
		public String defaultAddress;
    }
    
    public class AddClinicDetail {
   	 
    	/**
    	 * Every weekday flag starts as the string no, from and to as 00:00 and each_time as 15,
    	 * while the id and address start as empty strings rather than null.
    	 */
    	public AddClinicDetail() {
    		clinicId = "";
    		clinicAddress = "";
    		sun = "no";
    		mon = "no";
    		tues = "no";
    		thurs = "no";
    		wed = "no";
    		fri = "no";
    		sat = "no";
    		from = "00:00";
    		to = "00:00";
    		each_time = "15";
    	}
    		
    		public String clinicId;
    		public String sun ;
    		public String mon ;
    		public String tues ;
    		public String thurs ;
    		public String wed ;
    		public String fri ;
    		public String sat ;
    		public String from;
    		public String to ;
    		public String each_time ;
    		public String clinicAddress;
    }
    
    static class ClinicHolder {
    	public TextView tv_address;
    }
}

/*
 * Lets the user pick a clinic for a time slot whose duration text comes in the "dur" extra, then
 * saves the slot on the server. Tapping the address field fetches clinics once through getClinics,
 * and getServerResponse fills listOfClinic and shows the list. Picking a row stores its id in the
 * shared id field. Done sends editTimeSlots when a non-empty "slodId" extra is present, otherwise
 * addEditTimeSlots. getServerResponse dispatches on the reply's requestKey, which matches the
 * method name set on each RequestBean, and ends the activity with RESULT_OK on an add or edit
 * success.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTime extends Activity implements View.OnClickListener{
	/**
	 * Clinics for the picker; empty until a "getClinics" reply with at least one entry, and
	 * replaced wholesale by each such reply.
	 */
	private ArrayList<Clinic> listOfClinic=new ArrayList<Clinic>(); 
	
	/**
	 * Stays "" when the "dur" extra is absent, and the add path then refuses to send.
	 */
	private String time="";
	/**
	 * Selected clinic id; "" means no clinic chosen yet, and both send paths check for it.
	 */
	private String id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_slot_popup_edit);
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_label),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_select_address),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_done),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_time),getAssets());
		if(getIntent().getStringExtra("dur")!=null)
			time=getIntent().getStringExtra("dur");
		
		try{
			// Shows the first three space-separated tokens on separate lines, e.g. "10:00 to
			// 11:00" becomes three lines; fewer tokens or a null extra throw here and the catch
			// shows the raw text instead.
			StringTokenizer st = new StringTokenizer(getIntent().getStringExtra("dur"), " ");
			((TextView)findViewById(R.id.tv_time)).setText(st.nextToken()+"\n"+st.nextToken()+"\n"+st.nextToken());
		}
		catch(Exception e){e.printStackTrace();((TextView)findViewById(R.id.tv_time)).setText(getIntent().getStringExtra("dur"));}
		
		findViewById(R.id.tv_select_address).setOnClickListener(this);
		findViewById(R.id.iv_dialog_back).setOnClickListener(this);
		findViewById(R.id.tv_done).setOnClickListener(this);
		
		((ListView)findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UtilFunction.playSound(getApplicationContext());
			// The qualified name is needed because the listener's long parameter id shadows the
			// field.
			EditTime.this.id=listOfClinic.get(position).id;
				
				((TextView)findViewById(R.id.tv_select_address)).setText(listOfClinic.get(position).street+","+
						listOfClinic.get(position).city+","+listOfClinic.get(position).state);
				
				((ListView)findViewById(R.id.list)).setVisibility(View.INVISIBLE);
			}
			
		});
	}
	/**
	 * Requests the doctor's clinics with the stored token; the reply is handled by the
	 * "getClinics" branch of getServerResponse.
	 */
	public void getClinics() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("getClinics");
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);	
			networkHandler.execute(reqEntity);	
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}
	/**
	 * Creates a new slot from the time, the chosen clinic id and the "day" extra; onClick uses it
	 * only when no "slodId" extra is set.
	 */
	public void addEditTimeSlots() {
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("addTimeSlots");
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("timeDuration",new StringBody(time));
			reqEntity.addPart("clinicId",new StringBody(id));
			reqEntity.addPart("day",new StringBody(getIntent().getStringExtra("day")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);	
			networkHandler.execute(reqEntity);	
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}
	public void getServerResponse(JSONObject responseData) {
		
		try {
			// Success needs a non-null reply whose "status" is present and equals "SUCCESS"
			// ignoring case; everything else goes to the failure branch.
			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")){
				
				if(responseData.getString("requestKey").equalsIgnoreCase("getClinics")){
					if(!responseData.isNull("response")){
						JSONArray array=responseData.getJSONArray("response");
						if(array!=null){
							if(array.length()>0){
								// A fresh list, so repeated replies replace the clinics rather
								// than append duplicates.
								listOfClinic=new ArrayList<Clinic>();
								for(int i=0;i<array.length();i++){
									// Each entry's fields sit under "OtherClinicAddress"; if that
									// key is missing, a JSONException ends the whole parse and the
									// list is not shown.
									JSONObject obj=array.getJSONObject(i).getJSONObject("OtherClinicAddress");
									Clinic bean=new Clinic();
									if(!obj.isNull("id"))
										bean.id=obj.getString("id");
									if(!obj.isNull("country"))
										bean.country=obj.getString("country");
									if(!obj.isNull("country_id"))
										bean.countryId=obj.getString("country_id");
									
									if(!obj.isNull("state"))
										bean.state=obj.getString("state");
									if(!obj.isNull("state_id"))
										bean.stateId=obj.getString("state_id");
									if(!obj.isNull("city"))
										bean.city=obj.getString("city");
									if(!obj.isNull("city_id"))
										bean.cityId=obj.getString("city_id");
									if(!obj.isNull("street"))
										bean.street=obj.getString("street");
									if(!obj.isNull("pincode"))
										bean.pincode=obj.getString("pincode");
									if(!obj.isNull("address_default"))
										bean.defaultAddress=obj.getString("address_default");
										// Entries are added even when fields are missing; those
										// stay null and appear as "null" in the address text.
										listOfClinic.add(bean);
								}
								findViewById(R.id.list).setVisibility(View.VISIBLE);
								((ListView)findViewById(R.id.list)).setAdapter(new AddressAdapter(this,listOfClinic,R.layout.doctor_address_info));	
							}else{
								Toast.makeText(getApplicationContext(), "Please add Clinic first", Toast.LENGTH_SHORT).show();
							}							
						}
					}
				}else if(responseData.getString("requestKey").equalsIgnoreCase("addTimeSlots")){
					// Add and edit successes are handled the same way: the caller gets RESULT_OK
					// and this screen closes.
					setResult(RESULT_OK);
					finish();
				}else if(responseData.getString("requestKey").equalsIgnoreCase("editTimeSlots")){
					setResult(RESULT_OK);
					finish();
				}
			} else {
				if(responseData!= null){
					// If the failure reply has no "message", getString throws and the catch below
					// only logs it.
					showFailureDialog(responseData.getString("message"));
				}else{
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}
		}catch(JSONException je){ 
			je.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void showFailureDialog(String message){
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditTime.this);
		 alertDialog.setCancelable(true);
		 alertDialog.setMessage(message);
		 alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	           }
		});
		 alertDialog.create().show();
	}
	/**
	 * Row adapter for the clinic picker; it reuses DoctorProfileScreen.ClinicHolder and hides the
	 * edit and delete icons, because rows here are only tapped to select.
	 */
	private class AddressAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<Clinic> data;		
		private int layout;
		public AddressAdapter(Context context,ArrayList<Clinic> data,int layout) {
			inflater = LayoutInflater.from(context);			
		   this.data=data;
		   this.layout=layout;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
		
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorProfileScreen.ClinicHolder holder = null;
			// Inflates and caches the holder only for a new row; recycled rows take their holder
			// from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(layout,null);
				holder = new DoctorProfileScreen.ClinicHolder();
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.iv_edit=(ImageView)convertView.findViewById(R.id.iv_edit);
				holder.iv_delete=(ImageView)convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (DoctorProfileScreen.ClinicHolder) convertView.getTag();
			}
			holder.tv_address.setText(data.get(position).street+","+
					data.get(position).city+","+data.get(position).state);
			// The divider is set both ways because a recycled row may still carry the last row's
			// hidden divider.
			if(position== data.size()-1)
				convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);	
			else
				convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			
			UtilFunction.TypeFaceRegular(holder.tv_address,getAssets());
			holder.iv_edit.setVisibility(View.GONE);	
			holder.iv_delete.setVisibility(View.GONE);
			return convertView;
		}
	}
	/**
	 * Plain field holder filled from one "OtherClinicAddress" object; any field can be null.
	 */
	public class Clinic{
		public String id,country,countryId,state,stateId,city,cityId,street,pincode,defaultAddress;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_done:{
			// A non-empty "slodId" means editing an existing slot: only a clinic is required and
			// the time is not checked. Otherwise a new slot needs both time and clinic.
			if(getIntent() != null && getIntent().getStringExtra("slodId") != null && !getIntent().getStringExtra("slodId").equalsIgnoreCase("")){
				if(id.equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(), "Please select clinic", Toast.LENGTH_SHORT).show();
				}else{
					editTimeSlots(id);
				}
			}else{
				if(time.equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(), "Please select time", Toast.LENGTH_SHORT).show();
				}
				else if(id.equalsIgnoreCase("")){
					Toast.makeText(getApplicationContext(), "Please select clinic", Toast.LENGTH_SHORT).show();
				}
				else{
					addEditTimeSlots();
				}	
			}
			break;
		}
		case R.id.iv_dialog_back:{
			finish();
			break;
		}
		case R.id.tv_select_address:{
			// Reuses the cached clinics when present; otherwise fetches them, and the reply shows
			// the list.
			if(listOfClinic.size()>0){
				findViewById(R.id.list).setVisibility(View.VISIBLE);
			}else{
				getClinics();
			}	
			break;
		}
		default:
			break;
		}
		
	}
	/**
	 * Updates an existing slot by sending the "active" and "slodId" extras with the chosen clinic;
	 * unlike the add path it sends no time or day.
	 */
	public void editTimeSlots(String clinicId) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("editTimeSlots");
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("active",new StringBody(getIntent().getStringExtra("active")));
			reqEntity.addPart("timeSlotId",new StringBody(getIntent().getStringExtra("slodId")));
			reqEntity.addPart("clinicId",new StringBody(clinicId));
			NetworkHandler networkHandler = new NetworkHandler(rBean);	
			networkHandler.execute(reqEntity);	
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		 }	
	}
}

/*
 * Shows a doctor's home-visit requests in two tabs, pending and confirmed, and lets the doctor
 * turn home visits on or off and set a charge. onCreate reads the device location, picks the
 * starting tab from the intent and calls get_home_visit. getServerResponse handles replies and
 * tells the two requests apart by requestKey. For a load, it splits entries into pendingList and
 * confirmList by home_visit_status and points the one shared DoctorNameAdapter at the list for the
 * current tab. The switch and the fee dialog call update_home_visit, whose reply updates
 * home_visit_opt and the charges row; a successful return from the detail screen (request code 2)
 * switches to the confirm tab and reloads.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.ObviVioApplication;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.location.GPSTracker;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeVisitLogDoctorSide extends Activity implements View.OnClickListener
{
	/**
	 * The single list adapter, created on the first list load or tab click; after that it is only
	 * pointed at confirmList or pendingList and notified.
	 */
	private DoctorNameAdapter		doctorNameAdapter;
	private ListView				lv;
	/**
	 * Both lists are replaced by new objects on each get_home_visit reply. confirmList holds
	 * entries with status "1" or "2", and pendingList holds entries with status "0". The adapter
	 * keeps a reference to whichever list it was given, so after a reload it must be pointed at
	 * the new list again, as getServerResponse does.
	 */
	private ArrayList<ContainerData> confirmList = new ArrayList<HomeVisitLogDoctorSide.ContainerData>();
	private ArrayList<ContainerData> pendingList = new ArrayList<HomeVisitLogDoctorSide.ContainerData>();
	/**
	 * Which tab is showing, "pending" or "confirm"; it decides which list the adapter shows and
	 * how a row tap is handled.
	 */
	private String tab = "pending";
	/**
	 * home_visit_opt is "1" when the doctor offers home visits and "0" when not, once a reply has
	 * set it. It starts empty, so before the first reply neither the switch nor a row tap treats
	 * it as "0". home_visit_charges is the last charge the server sent and is used to prefill the
	 * fee dialog.
	 */
	private String home_visit_opt = "",home_visit_charges="";
	/**
	 * Device position read once in onCreate, used for each row's distance and as the start point
	 * of the map route.
	 */
	private double lat,lng;
	/**
	 * The fee dialog most recently built; showConfirmationDialog replaces it each time, and
	 * onClick reads its fee field.
	 */
	private Dialog feeDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.homevisit_log_doctorside);
		
		// All five header views share this activity's onClick, which dispatches by view id.
		findViewById(R.id.tv_confirm).setOnClickListener(HomeVisitLogDoctorSide.this);
		findViewById(R.id.tv_pending).setOnClickListener(HomeVisitLogDoctorSide.this);
		findViewById(R.id.iv_opt).setOnClickListener(HomeVisitLogDoctorSide.this);
		findViewById(R.id.iv_edit).setOnClickListener(HomeVisitLogDoctorSide.this);
		findViewById(R.id.iv_back).setOnClickListener(HomeVisitLogDoctorSide.this);
		
		lv=(ListView)findViewById(R.id.lv_appointmentlist);
		
		// The position is read only here, so distances reflect where the device was when the
		// screen opened.
		GPSTracker gps=new GPSTracker(getApplicationContext());
		gps.getLocation();
		lat=gps.getLatitude();
		lng=gps.getLongitude();
		
		// A "tab" extra equal to "confirm" in any case opens the confirm tab and swaps the tab
		// colours; a missing or different value keeps the pending default.
		if(getIntent()!=null)
			if(getIntent().getStringExtra("tab")!=null)
				if(getIntent().getStringExtra("tab").equalsIgnoreCase("confirm"))
				{
					tab="confirm";
					findViewById(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#00000000"));
					findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#33ffffff"));
					((TextView)findViewById(R.id.tv_confirm)).setTextColor(Color.parseColor("#89fe17"));
					((TextView)findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#767676"));
					
					
				}
				
		/** Google Analytic **/
		googleAnalytic("Home Visit Entry");	
		
		// The load starts here; row taps below read whichever lists the reply has filled by then.
		get_home_visit();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
				// Confirmed rows open the patient profile and pass the rescheduled date as "doa".
				if(tab.equalsIgnoreCase("confirm"))
				{
					Intent intent=new Intent(HomeVisitLogDoctorSide.this,ViewPatientProfile.class);
					intent.putExtra("id", confirmList.get(position).pat_id);
					intent.putExtra("doa", confirmList.get(position).re_sch_date1);
					intent.putExtra("exsist", "Yes");
					startActivity(intent);
				}
				else
				{
					// Pending rows react only when both the visit status and payment_status are
					// "0"; other rows ignore the tap.
					if(pendingList.get(position).home_visit_status.equalsIgnoreCase("0") && "0".equalsIgnoreCase(pendingList.get(position).payment_status))
					{
						// If the doctor has home visits turned off ("0"), the fee dialog opens
						// first so they can opt in. Otherwise the detail screen opens with request
						// code 2, which onActivityResult checks for.
						if(home_visit_opt.equalsIgnoreCase("0"))
						{
							showConfirmationDialog();
						}
						else
						{
							Intent intent=new Intent(HomeVisitLogDoctorSide.this,HomeVisitLogDetailDoctorSide.class);
							intent.putExtra("home_visit_id", pendingList.get(position).home_visit_id);
							startActivityForResult(intent,2);
							overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
						}
					}
				}
			}
		});
	}
	/** Google Analyics **/
	public void googleAnalytic(String action) 
	{
		
		// Sends one event in category "Doctor" with the given action, and only while the global
		// analytics flag is on.
		if (MyConstant.sIsGoogleAnalyticsWorking) {
			ObviVioApplication application = (ObviVioApplication) getApplication();
			Tracker mTracker;
			mTracker = application.getTracker();
			mTracker.setScreenName("android_dr_home_visit");
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Doctor").setAction(action).build());
		}
		
	}
	public void getServerResponse(JSONObject responseData) {
        try {
            // A null reply is treated as a network failure and shows a toast. A reply whose status
            // is missing or not "SUCCESS" (compared in any case) shows its "message" in a dialog.
            if (responseData == null || responseData.isNull("status") || !responseData.getString("status").equalsIgnoreCase("SUCCESS")) {

                // general server error message or no network
                if (responseData != null) {
                	showFailureDialog(responseData.getString("message"));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }

            } else {
                // requestKey routes the reply to the matching handler below.
                if (responseData.getString("requestKey").equalsIgnoreCase("get_home_visit")) {
                    if (!responseData.isNull("response")) {
                    	
                        // The Doctor object sends the opt flag as "true" or some other value, and
                        // it is mapped to "1" or "0" so the rest of the screen compares only
                        // against those. For example, "true" becomes "1", shows the charges row
                        // and an upright green switch; "false" becomes "0", hides the row and
                        // turns the red switch by 180 degrees. The charge is read only when the
                        // flag is present.
                        JSONObject doctorObject = responseData.getJSONObject("response").getJSONObject("Doctor");
                        
                        if(!doctorObject.isNull("home_visit_opt"))
                        {
                        	home_visit_opt=doctorObject.getString("home_visit_opt");
                        	home_visit_charges=doctorObject.getString("home_visit_charges");
                        	if(home_visit_opt.equalsIgnoreCase("true"))
                        	{
                        		home_visit_opt="1";
                        		findViewById(R.id.rl_minimum_charges).setVisibility(View.VISIBLE);
                        		((TextView)findViewById(R.id.tv__minimum_charges)).setText(home_visit_charges);
                        		
                        		((ImageView)findViewById(R.id.iv_opt)).setImageResource(R.drawable.notification_button_green);
                        		((ImageView)findViewById(R.id.iv_opt)).setRotation(0);
                        	}
                        	else
                        	{
                        		home_visit_opt="0";
                        		findViewById(R.id.rl_minimum_charges).setVisibility(View.GONE);
                        		
                        		((ImageView)findViewById(R.id.iv_opt)).setImageResource(R.drawable.red_switch);
                        		((ImageView)findViewById(R.id.iv_opt)).setRotation(180);
                        	}
                        }
                    }
                    JSONObject responseObject = responseData.getJSONObject("response");
        				
        				if (!responseObject.isNull("HomeVisitArray")) 
        				{
        					JSONArray jsonArray = responseObject.getJSONArray("HomeVisitArray");
        					
        					
        					// New lists are made before parsing, so entries from an earlier load
        					// do not pile up.
        					confirmList = new ArrayList<HomeVisitLogDoctorSide.ContainerData>();
        					pendingList = new ArrayList<HomeVisitLogDoctorSide.ContainerData>();
        					if (jsonArray != null) {
        						if (jsonArray.length() > 0) 
        						{
        							for (int i = 0; i < jsonArray.length(); i++) 
        							{
        								// Fields absent from the JSON stay null, except
        								// pat_gender, which defaults to "".
        								ContainerData bean = new ContainerData();
        								JSONObject obj = jsonArray.getJSONObject(i);
        								
        								
        								if (!obj.isNull("home_visit_id"))
        									bean.home_visit_id=obj.getString("home_visit_id");
        								
        								// Entries without pat_id are skipped entirely.
        								if(!obj.isNull("pat_id"))
        								{
        									bean.pat_id=obj.getString("pat_id");
        									
        									if (!obj.isNull("pat_name"))
        										bean.pat_name=obj.getString("pat_name");
        									
        									if (!obj.isNull("pat_gender"))
        										bean.pat_gender=obj.getString("pat_gender");
        									
        									if (!obj.isNull("pat_image"))
        										bean.pat_image=obj.getString("pat_image");
        									
        									if (!obj.isNull("pat_age_or_dob"))
        										bean.pat_age_or_dob=obj.getString("pat_age_or_dob");
        									
        									if (!obj.isNull("home_visit_date"))
        										bean.home_visit_date=obj.getString("home_visit_date");
        									
        									if (!obj.isNull("home_visit_status"))
        										bean.home_visit_status=obj.getString("home_visit_status");
        									
        									if (!obj.isNull("time_of_visit"))
        										bean.time_of_visit=obj.getString("time_of_visit");
        									
        									if (!obj.isNull("patient_address"))
        										bean.patient_address=obj.getString("patient_address");
        									
        									if (!obj.isNull("user_lat"))
        										bean.user_lat=obj.getString("user_lat");
        									
        									if (!obj.isNull("user_long"))
        										bean.user_long=obj.getString("user_long");
        									
        									if (!obj.isNull("payment_status"))
        										bean.payment_status=obj.getString("payment_status");
        									
        									if (!obj.isNull("visit_charges"))
        										bean.visit_charges=obj.getString("visit_charges");
        									
        									if (!obj.isNull("pat_phone_number"))
        										bean.pat_phone_number=obj.getString("pat_phone_number");
        									
        									if (!obj.isNull("re_sch_time"))
        										bean.re_sch_time=obj.getString("re_sch_time");
        									
        									if (!obj.isNull("re_sch_date"))
        										bean.re_sch_date=obj.getString("re_sch_date");
        									
        									if (!obj.isNull("re_sch_date1"))
        										bean.re_sch_date1=obj.getString("re_sch_date1");
        									// Sorting by status: "0" goes to pending, while "1"
        									// (confirmed) and "2" (rescheduled) both go to
        									// confirm. Any other status lands in neither list and
        									// is never shown.
        									if("0".equalsIgnoreCase(bean.home_visit_status))
        										pendingList.add(bean);
        									else if("1".equalsIgnoreCase(bean.home_visit_status)|| "2".equalsIgnoreCase(bean.home_visit_status))
        										confirmList.add(bean);
        									
        								}
        								
        							}
        						} 
        					}
        					
        					// The adapter is created and attached only once. Later loads swap in
        					// the new list for the current tab and notify, because the lists are
        					// new objects the adapter has not seen.
        					if (doctorNameAdapter == null) {
        						doctorNameAdapter = new DoctorNameAdapter();
        						if(tab.equalsIgnoreCase("confirm"))
        							doctorNameAdapter.intial(confirmList);
        						else
        							doctorNameAdapter.intial(pendingList);
        						lv.setAdapter(doctorNameAdapter);
        					} 
        					else {
        						if(tab.equalsIgnoreCase("confirm"))
        							doctorNameAdapter.intial(confirmList);
        						else
        							doctorNameAdapter.intial(pendingList);
        						doctorNameAdapter.notifyDataSetChanged();
        					}
        				}
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("update_home_visit")) {
                    if (!responseData.isNull("response")) {
                    	JSONObject responseObject = responseData.getJSONObject("response");
                        // This reply already uses "1" or "0", so no "true" mapping is done here;
                        // only "1" shows the charges row and the green switch.
                        if(!responseObject.isNull("home_visit_opt"))
                        {
                        	home_visit_opt=responseObject.getString("home_visit_opt");
                        	home_visit_charges=responseObject.getString("home_visit_charges");
                        	if(home_visit_opt.equalsIgnoreCase("1"))
                        	{
                        		findViewById(R.id.rl_minimum_charges).setVisibility(View.VISIBLE);
                        		((TextView)findViewById(R.id.tv__minimum_charges)).setText(home_visit_charges);
                        		
                        		((ImageView)findViewById(R.id.iv_opt)).setImageResource(R.drawable.notification_button_green);
                        		((ImageView)findViewById(R.id.iv_opt)).setRotation(0);
                        	}
                        	else
                        	{
                        		findViewById(R.id.rl_minimum_charges).setVisibility(View.GONE);
                        		
                        		((ImageView)findViewById(R.id.iv_opt)).setImageResource(R.drawable.red_switch);
                        		((ImageView)findViewById(R.id.iv_opt)).setRotation(180);
                        	}
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any parse failure stops handling at that point, and values set before it keep their
            // new contents.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
    /**
     * A cancelable dialog whose single OK button only dismisses it.
     */
    public void showFailureDialog(String msg) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(HomeVisitLogDoctorSide.this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }
	@Override
	public void onClick(View view) 
	{
    	// Clicks from the header views and from the fee dialog's two icons all arrive here and are
    	// told apart by id.
    	switch (view.getId()) 
    	{
    	
    	case R.id.iv_back:
    		finish();
			break;
    	// The cancel icon in the fee dialog closes it.
    	case R.id.iv_cancel:
    		if(feeDialog!=null && feeDialog.isShowing())
    			feeDialog.dismiss();
    	case R.id.iv_confirm:
    		
    		// Confirm needs a fee that is not blank after trimming. For example, "  250 " is sent
    		// as "250" with opt "1" and the dialog closes; blank input keeps the dialog open and
    		// shows a toast.
    		if(feeDialog!=null && feeDialog.isShowing())
    		{
    			if(((EditText)feeDialog.findViewById(R.id.et_fee)).getText().toString().trim().length()>0)
    			{
    				update_home_visit("1", ((EditText)feeDialog.findViewById(R.id.et_fee)).getText().toString().trim());
    				feeDialog.dismiss();
    			}
    			else
    			{
    				Toast.makeText(getApplicationContext(), "Please Enter Charges", Toast.LENGTH_SHORT).show();
    			}
    		}
    		
    		break;
		// The edit icon opens the fee dialog whatever the current state is, so the doctor can
		// change the charge.
		case R.id.iv_edit:
			showConfirmationDialog();
			break;
		// Switching tabs swaps the highlight colours and then points the adapter at the chosen
		// list.
		case R.id.tv_pending:
			tab="pending";
			findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#33ffffff"));
			((TextView)findViewById(R.id.tv_confirm)).setTextColor(Color.parseColor("#767676"));
			((TextView)findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#89fe17"));
			// If no load has finished yet, the adapter is created here over the current list,
			// which may be empty.
			if (doctorNameAdapter == null) {
				doctorNameAdapter = new DoctorNameAdapter();
				if(tab.equalsIgnoreCase("confirm"))
					doctorNameAdapter.intial(confirmList);
				else
					doctorNameAdapter.intial(pendingList);
				lv.setAdapter(doctorNameAdapter);
			} 
			else 
			{
				if(tab.equalsIgnoreCase("confirm"))
					doctorNameAdapter.intial(confirmList);
				else
					doctorNameAdapter.intial(pendingList);
				doctorNameAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_confirm:
			tab="confirm";
			findViewById(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#33ffffff"));
			((TextView)findViewById(R.id.tv_confirm)).setTextColor(Color.parseColor("#89fe17"));
			((TextView)findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#767676"));
			if (doctorNameAdapter == null) {
				doctorNameAdapter = new DoctorNameAdapter();
				if(tab.equalsIgnoreCase("confirm"))
					doctorNameAdapter.intial(confirmList);
				else
					doctorNameAdapter.intial(pendingList);
				lv.setAdapter(doctorNameAdapter);
			} 
			else 
			{
				if(tab.equalsIgnoreCase("confirm"))
					doctorNameAdapter.intial(confirmList);
				else
					doctorNameAdapter.intial(pendingList);
				doctorNameAdapter.notifyDataSetChanged();
			}
			break;
		// The switch works as a toggle. When visits are off ("0"), it asks for a fee, and only
		// confirming in the dialog sends opt "1". When visits are on, or before any reply has set
		// the flag, it sends opt "0" with empty charges.
		case R.id.iv_opt:
			if(home_visit_opt.equalsIgnoreCase("0"))
			{
				showConfirmationDialog();
			}
			else
			{
				update_home_visit("0","");
			}
			break;
		default:
			break;
    	}
	}
	/*
	 * Async call for server interaction
	 * to fetch the home visit list
	 */
	public void get_home_visit() 
	{

		// Posts only the stored token as a multipart form. rBean gives NetworkHandler the
		// activity, the loader flag and the method name, and getServerResponse matches the reply
		// by requestKey "get_home_visit".
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(HomeVisitLogDoctorSide.this);
			rBean.setLoader(true);
			rBean.setMethodName("get_home_visit");
			
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			// A failure while building the request is only logged; nothing is sent and the list
			// stays as it was.
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/*
	 * Async call for server interaction
	 * to update home visit availability and charges
	 */
	public void update_home_visit(String status,String amount) 
	{

		// Called with status "1" and the trimmed fee, or with status "0" and an empty string. The
		// token, the flag and the charges are sent every time.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(HomeVisitLogDoctorSide.this);
			rBean.setLoader(true);
			rBean.setMethodName("update_home_visit");
			
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("home_visit_opt", new StringBody(status));
			reqEntity.addPart("home_visit_charges", new StringBody(amount));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/*
	 * INNER ADAPTER FOR HOME VISIT LIST
	 */
	private class DoctorNameAdapter extends BaseAdapter 
	{
		/**
		 * A reference to whatever list intial was last given, not a copy, so replacing the outer
		 * lists has no effect here until intial is called again.
		 */
		private ArrayList<ContainerData>	listofDoctorName	= new ArrayList<ContainerData>();

		public DoctorNameAdapter() 
		{

		}

		/**
		 * Swaps the backing list without notifying; callers follow it with notifyDataSetChanged,
		 * or with setAdapter on the first attach.
		 */
		public void intial(ArrayList<ContainerData> listofDoctorName) 
		{
			this.listofDoctorName = listofDoctorName;
		}

		public int getCount() 
		{
			return listofDoctorName.size();
		}

		public Object getItem(int position) 
		{
			return listofDoctorName.get(position);
		}

		public long getItemId(int position) 
		{
			// The row position doubles as the item id.
			return position;
		}

		/**
		 * Rows are recycled. A new row is inflated, its fonts are set and its child views are
		 * cached in the view's tag, while a reused row takes the cache from the tag. Each visible
		 * property is therefore written on every call, in both states, so values from the row
		 * previously bound to this view do not leak through.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewCache viewCache;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.inflate_pending_list_item_home_visit_doctor_side, null);
				viewCache = new ViewCache(view);
				UtilFunction.TypeFaceRegular(viewCache.name,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_dob,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_time,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.address,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_gender,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_distance,getAssets());
				view.setTag(viewCache);
			} else {
				viewCache = (ViewCache) view.getTag();
			}

			// The cache is null only when a reused view carries no tag, and then the method
			// returns null.
			if (viewCache == null) {
				view = null;
			} else {
				
				
				viewCache.name.setText(listofDoctorName.get(position).pat_name);
				viewCache.address.setText(listofDoctorName.get(position).patient_address);
				
				// pat_gender defaults to "", so it is never null here. "" shows "-", "male" in any
				// case shows "M", and every other value shows "F".
				if(listofDoctorName.get(position).pat_gender.equalsIgnoreCase(""))
					viewCache.tv_gender.setText("-");
				else if(listofDoctorName.get(position).pat_gender.equalsIgnoreCase("male"))
					viewCache.tv_gender.setText("M");
				else
					viewCache.tv_gender.setText("F");
				
				// A missing age or an age of "0" clears the text and hides the slash separator.
				if(listofDoctorName.get(position).pat_age_or_dob == null || listofDoctorName.get(position).pat_age_or_dob.equalsIgnoreCase("0"))
				{
					viewCache.tv_dob.setText("");
					viewCache.tv_slash.setVisibility(View.GONE);
				}
				else
				{
					viewCache.tv_dob.setText(listofDoctorName.get(position).pat_age_or_dob);
					viewCache.tv_slash.setVisibility(View.VISIBLE);
				}
				
				if (listofDoctorName.get(position).patient_address == null || listofDoctorName.get(position).patient_address.equalsIgnoreCase("")) 
				{
					viewCache.iv_add.setVisibility(View.GONE);
				} else 
				{
					viewCache.iv_add.setVisibility(View.VISIBLE);
				}
				
				// The patient's picture is loaded into the row, with profile_default passed as the
				// fallback image.
				ImageLoader.getInstance(HomeVisitLogDoctorSide.this,R.drawable.profile_default).DisplayImage(listofDoctorName.get(position).pat_image, viewCache.profilePic);
				
				try
				{
					// Distance from the device position to the patient's coordinates. Missing
					// (null) or non-numeric coordinates make parseDouble throw, and the row shows
					// "N/A".
					double dis=UtilFunction.distance1(lat, lng, Double.parseDouble(listofDoctorName.get(position).user_lat),Double.parseDouble(listofDoctorName.get(position).user_long));
					
					// "0.0" keeps the leading zero below 1, so 0.37 becomes "0.4 km". 12.34
					// becomes "12.3 km".
					DecimalFormat f = new DecimalFormat("0.0");
					if(dis>1)
					{
						viewCache.tv_distance.setText(f.format(dis)+" km");
					}
					else
					{
						viewCache.tv_distance.setText(f.format(dis)+" km");
					}
				}
				catch (Exception e) 
				{
					viewCache.tv_distance.setText("N/A");
				}
				// The listener is set again on each bind so it captures this row's position. It
				// opens a map route from the device position to the patient.
				viewCache.ll_map.setOnClickListener(new View.OnClickListener() {
					
					
					
					@Override
					public void onClick(View v) 
					{
						UtilFunction.playSound(getApplicationContext());
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?saddr="+lat+","+lng+"&daddr="+listofDoctorName.get(position).user_lat+","+listofDoctorName.get(position).user_long));
						startActivity(intent);
					}
				});
				
				
				// The call button shows only when payment_status is "1".
				if("1".equalsIgnoreCase(listofDoctorName.get(position).payment_status))
					viewCache.tv_call.setVisibility(View.VISIBLE);
				else
					viewCache.tv_call.setVisibility(View.GONE);
				
				viewCache.tv_call.setOnClickListener(new View.OnClickListener() {
					
					
					
					@Override
					public void onClick(View v) 
					{
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// has to place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, 
								Uri.parse("tel:"+listofDoctorName.get(position).pat_phone_number));
								startActivity(intent);
					}
				});
				
				
				// Pending rows show the requested date, and confirmed or rescheduled rows show
				// re_sch_date.
				if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("0"))
					viewCache.tv_image_date.setText(listofDoctorName.get(position).home_visit_date);
				else 
					viewCache.tv_image_date.setText(listofDoctorName.get(position).re_sch_date);
				
				
				// Confirmed and rescheduled rows show re_sch_time. Pending rows map time_of_visit
				// to a window: "2", for example, shows the afternoon label with the 12pm–4pm
				// range, and a value outside 1–3 shows "any".
				if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("1") || listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("2"))
					viewCache.tv_time.setText(listofDoctorName.get(position).re_sch_time);
				else if("1".equalsIgnoreCase(listofDoctorName.get(position).time_of_visit))
                    viewCache.tv_time.setText(getString(R.string.morning_between)+" "+getString(R.string.m8am_12pm));
                else if("2".equalsIgnoreCase(listofDoctorName.get(position).time_of_visit))
                    viewCache.tv_time.setText(getString(R.string.afternoon_between)+" "+getString(R.string.a12pm_4pm));
                else if("3".equalsIgnoreCase(listofDoctorName.get(position).time_of_visit))
                    viewCache.tv_time.setText(getString(R.string.evening_between)+" "+getString(R.string.e4pm_8pm));
                else
                    viewCache.tv_time.setText(getString(R.string.any));
				
				
				// Only statuses "0", "1" and "2" reach the lists, so one of these three labels is
				// always set.
				if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("0"))
				{
					viewCache.tv_appointmenttype.setText("Pending");
					viewCache.tv_appointmenttype.setTextColor(Color.parseColor("#a6bfeb"));
				}
				else if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("1"))
				{
					viewCache.tv_appointmenttype.setText("Confirmed");
					viewCache.tv_appointmenttype.setTextColor(Color.parseColor("#89fe17"));
				}
				else if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("2"))
				{
					viewCache.tv_appointmenttype.setText("Rescheduled");
					viewCache.tv_appointmenttype.setTextColor(Color.parseColor("#a6bfeb"));
				}
				
				// Pending rows hide the payment block and prompt the doctor to tap. Other rows
				// show the charge with "Paid" on green or "UnPaid" on red, chosen by
				// payment_status.
				if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("0"))
				{
					viewCache.ll_payment.setVisibility(View.GONE);
					viewCache.tv_paid.setText("Please Tap to Respond");
					viewCache.ll_paid.setBackgroundResource(R.drawable.xml_selector_green);
				}
				else
				{
					viewCache.ll_payment.setVisibility(View.VISIBLE);
					viewCache.ll_payment_status.setVisibility(View.VISIBLE);
					
					if("1".equalsIgnoreCase(listofDoctorName.get(position).payment_status))
					{
						viewCache.tv_payment_status.setText(listofDoctorName.get(position).visit_charges);
						viewCache.tv_paid.setText("Paid");
						viewCache.ll_paid.setBackgroundResource(R.drawable.xml_selector_green);
					}
					else
					{
						viewCache.tv_payment_status.setText(listofDoctorName.get(position).visit_charges);
						viewCache.tv_paid.setText("UnPaid");
						viewCache.ll_paid.setBackgroundResource(R.drawable.xml_selector_red);
					}
				}
				
				  
			}
			return view;
		}

	}

	/**
	 * Holds each row's child views, looked up once when the row is inflated, so rebinding does not
	 * search the view tree again.
	 */
	static class ViewCache {
		public final TextView		name;
		public final TextView		tv_dob;
		public final TextView		tv_time;
		public final TextView		address;
		public final TextView		tv_gender;
		public final ImageView		profilePic;
		public final ImageView		iv_add;
		public final TextView		tv_distance;
		public final RelativeLayout		ll_map;
		public final TextView		tv_call;
		public final TextView		tv_appointmenttype;
		public final TextView		tv_image_date;
		public final LinearLayout	ll_payment_status;
		public final TextView		tv_paid;
		public final LinearLayout	ll_paid;
		public final TextView		tv_payment_status;
		public final LinearLayout	ll_payment;
		public final TextView		tv_slash;
		
		public ViewCache(View base) {
			name	= (TextView) base.findViewById(R.id.tv_name);
			tv_dob	= (TextView) base.findViewById(R.id.tv_dob);
			tv_time	= (TextView) base.findViewById(R.id.tv_time);
			address	= (TextView) base.findViewById(R.id.tv_address);
			tv_gender	= (TextView) base.findViewById(R.id.tv_gender);
			profilePic		= (ImageView) base.findViewById(R.id.iv_profile_pic);
			iv_add		= (ImageView) base.findViewById(R.id.iv_add);
			tv_distance	=(TextView) base.findViewById(R.id.tv_distance);
			ll_map=(RelativeLayout) base.findViewById(R.id.ll_map);
			tv_call=(TextView) base.findViewById(R.id.tv_call);
			tv_appointmenttype=(TextView) base.findViewById(R.id.tv_appointmenttype);
			tv_image_date=(TextView) base.findViewById(R.id.tv_image_date);
			ll_payment_status=(LinearLayout) base.findViewById(R.id.ll_payment_status);
			tv_paid=(TextView) base.findViewById(R.id.tv_paid);
			ll_paid=(LinearLayout) base.findViewById(R.id.ll_paid);
			tv_payment_status=(TextView) base.findViewById(R.id.tv_payment_status);
			ll_payment=(LinearLayout) base.findViewById(R.id.ll_payment);
			tv_slash=(TextView) base.findViewById(R.id.tv_slash);
			
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A RESULT_OK from the detail screen (request code 2) moves to the confirm tab and shows
		// the current confirmList at once. It then reloads so both lists reflect the server.
		if (requestCode == 2 && resultCode == RESULT_OK) 
		{
			
			tab = "confirm";
			findViewById(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#33ffffff"));
			((TextView)findViewById(R.id.tv_confirm)).setTextColor(Color.parseColor("#89fe17"));
			((TextView)findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#767676"));	
			if (doctorNameAdapter != null) {
				doctorNameAdapter.intial(confirmList);
				doctorNameAdapter.notifyDataSetChanged();
			}
			get_home_visit();
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * One visit entry, holding the server's values as raw strings.
	 */
	private class ContainerData 
	{
		/**
		 * Fields the JSON omits stay null, except pat_gender, which starts as "" so the gender
		 * check in getView can call methods on it.
		 */
		private String	home_visit_id,pat_id,pat_name,pat_gender = "",pat_image,pat_age_or_dob,pat_phone_number,home_visit_date,home_visit_status,time_of_visit,patient_address,user_lat,user_long,payment_status,visit_charges,re_sch_time,re_sch_date,re_sch_date1;
		
	}
	/**
	 * Builds a new title-less dialog on each call that does not close on an outside touch. Both
	 * icons route to this activity's onClick, which reads feeDialog. Any charge other than "0" is
	 * prefilled with the cursor at its end: "500", for example, shows "500" with the cursor after
	 * the last digit.
	 */
	private void showConfirmationDialog()
	{
		try{
			feeDialog = new Dialog(HomeVisitLogDoctorSide.this, R.style.ThemeD1NoTitleDim);
			feeDialog.setContentView(R.layout.home_visit_fee_dialog);
			feeDialog.setCanceledOnTouchOutside(false);
			TextView tv_confirmation=(TextView)feeDialog.findViewById(R.id.tv_confirmation);
			UtilFunction.TypeFaceRegular(tv_confirmation, getAssets());
			feeDialog.findViewById(R.id.iv_cancel).setOnClickListener(HomeVisitLogDoctorSide.this);
			feeDialog.findViewById(R.id.iv_confirm).setOnClickListener(HomeVisitLogDoctorSide.this);
			if(!home_visit_charges.equalsIgnoreCase("0"))
			{
				((EditText)feeDialog.findViewById(R.id.et_fee)).setText(home_visit_charges);
				((EditText)feeDialog.findViewById(R.id.et_fee)).setSelection(home_visit_charges.length());
			}
			feeDialog.show();

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Shows the patient's home-visit requests in one list with two tabs, Confirmed and Pending, and
 * lets the patient cancel, pay for, call about or map a visit. home_visit_list posts the stored
 * patient token, and getServerResponse rebuilds confirmList and pendingList from the reply's
 * HomeVisitArray, sorting each entry by home_visit_status. The field tab decides which of the two
 * lists the single DoctorNameAdapter shows, and both tab taps and fresh replies point the adapter
 * at a list and refresh it. Payment runs through the Transaction activity under request code
 * PAYTM, and home_visit_id is saved across recreation so that the result can be matched to the
 * visit that was paid. Successful payment and cancel replies trigger a fresh list load.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.paytm.Transaction;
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

/**
 * Acts as its own click listener for the back button, both tab headers and the new-request row,
 * and onClick tells them apart by view id.
 */
public class HomeVisitLog extends Activity implements View.OnClickListener{

	private ListView lv;
	/**
	 * Created on the first list reply or tab tap, whichever comes first. After that the same
	 * adapter is pointed at a list and notified, and it is never replaced.
	 */
	private DoctorNameAdapter doctorNameAdapter;	
	/**
	 * Holds visits with status 1 or 2. Each list reply assigns a new list object here, so the
	 * adapter must be pointed at it again before the change shows, as getServerResponse does.
	 */
	private ArrayList<ContainerData> confirmList= new ArrayList<HomeVisitLog.ContainerData>();
	/**
	 * Holds visits with status 0. A visit with any other status goes into neither list and is
	 * never shown.
	 */
	private ArrayList<ContainerData> pendingList= new ArrayList<HomeVisitLog.ContainerData>();
	/**
	 * Either "confirm" or "pending". It is compared case-insensitively wherever a list is chosen,
	 * and any value other than "confirm" selects pendingList.
	 */
	private String tab="confirm";
	/**
	 * Set to the visit being paid for when Pay Now is tapped, and read back when the payment
	 * result arrives. It goes into the saved state because Android may recreate this activity
	 * while the payment screen is in front.
	 */
	private String home_visit_id="";
	/**
	 * Request code for the payment screen. It differs from 1 and 2, which onActivityResult also
	 * handles.
	 */
	private final int PAYTM = 1254;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("home_visit_id", home_visit_id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the visit id in onCreate, which Android runs before it delivers the payment
		// result, so a paid visit can still be matched after recreation.
		if (savedInstanceState != null)
			home_visit_id = savedInstanceState.getString("home_visit_id", "");
		setContentView(R.layout.homevisit_log);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.tv_pending).setOnClickListener(this);
		findViewById(R.id.rl_new_request).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		lv=(ListView)findViewById(R.id.lv_appointmentlist);
		// The lists are not kept in the saved state, so this request is what fills them again
		// every time the activity is created.
		home_visit_list();
		googleAnalytic("Home Visit Entry");
	}
	
	/**
	 * Holds one visit exactly as the server sends it. Every field is a string, and a field stays
	 * null when its JSON key is missing or null.
	 */
	private class ContainerData{
		private String home_visit_id;
		private String doc_id;
		private String doc_name;
		private String doctor_rating;
		private String doc_image;
		private String certificate_status;
		private String doc_spe;
		private String home_visit_date;
		private String home_visit_status;
		private String time_of_visit;
		private String patient_address;
		private String user_lat;
		private String user_long;
		private String payment_status;
		private String visit_charges;
		private String doc_phone_number;
		private String re_sch_time;
		private String re_sch_date;
		private String education;
		private String doc_clinic;
		private String doc_lat;
		private String doc_long;
		private String distance;
	}	
	
	/**
	 * Handles a server reply. The requestKey values checked match the method names set by
	 * home_visit_list, home_visit_payment and cancel_home_visit, and any other key does nothing. A
	 * non-success reply shows its message in a dialog, and a null reply shows a network-error
	 * toast. Exceptions are printed and swallowed, so processing stops at the first bad entry.
	 */
	public void getServerResponse(JSONObject responseData){
		
		try{
			
			// The isNull guard means a reply without status goes to the failure branch. There,
			// getString("message") throws a JSONException if the key is absent, and the catch
			// below handles it.
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")){
				if(responseData.getString("requestKey").equalsIgnoreCase("home_visit_list")){
					if(!responseData.isNull("HomeVisitArray")){
						JSONArray array= responseData.getJSONArray("HomeVisitArray");				
						// New list objects are built rather than the old ones cleared, so the
						// adapter keeps showing its previous list until it is pointed at one of
						// these below.
						confirmList= new ArrayList<HomeVisitLog.ContainerData>();
						pendingList= new ArrayList<HomeVisitLog.ContainerData>();
						ContainerData bean=null;
						// An empty or absent array leaves both lists empty, and the tab that is
						// showing then becomes blank.
						if(array!=null && array.length()>0){
							for(int i=0;i<array.length();i++){
								bean= new ContainerData();
								JSONObject obj=array.getJSONObject(i);
								// Each key is copied only when it is present and not JSON null.
								// This keeps a missing value as a Java null instead of the text
								// "null" that getString would return.
								if(!obj.isNull("home_visit_id"))
									bean.home_visit_id=obj.getString("home_visit_id");
								if(!obj.isNull("doc_id"))
									bean.doc_id=obj.getString("doc_id");
								if(!obj.isNull("doc_name"))
									bean.doc_name=obj.getString("doc_name");
								if(!obj.isNull("doctor_rating"))
									bean.doctor_rating=obj.getString("doctor_rating");
								if(!obj.isNull("doc_image"))
									bean.doc_image=obj.getString("doc_image");
								if(!obj.isNull("certificate_status"))
									bean.certificate_status=obj.getString("certificate_status");
								if(!obj.isNull("doc_spe"))
									bean.doc_spe=obj.getString("doc_spe");
								if(!obj.isNull("home_visit_date"))
									bean.home_visit_date=obj.getString("home_visit_date");								
								if(!obj.isNull("home_visit_status"))
									bean.home_visit_status=obj.getString("home_visit_status");
								if(!obj.isNull("time_of_visit"))
									bean.time_of_visit=obj.getString("time_of_visit");
								if(!obj.isNull("patient_address"))
									bean.patient_address=obj.getString("patient_address");
								if(!obj.isNull("user_lat"))
									bean.user_lat=obj.getString("user_lat");
								if(!obj.isNull("user_long"))
									bean.user_long=obj.getString("user_long");
								if(!obj.isNull("payment_status"))
									bean.payment_status=obj.getString("payment_status");
								if(!obj.isNull("visit_charges"))
									bean.visit_charges=obj.getString("visit_charges");
								if(!obj.isNull("doc_phone_number"))
									bean.doc_phone_number=obj.getString("doc_phone_number");
								if(!obj.isNull("re_sch_time"))
									bean.re_sch_time=obj.getString("re_sch_time");
								if(!obj.isNull("re_sch_date"))
									bean.re_sch_date=obj.getString("re_sch_date");
								if(!obj.isNull("education"))
									bean.education=obj.getString("education");
								if(!obj.isNull("doc_clinic"))
									bean.doc_clinic=obj.getString("doc_clinic");
								if(!obj.isNull("doc_lat"))
									bean.doc_lat=obj.getString("doc_lat");
								if(!obj.isNull("doc_long"))
									bean.doc_long=obj.getString("doc_long");
								if(!obj.isNull("distance"))
									bean.distance = obj.getString("distance");
								
								// Every entry must carry home_visit_status, because this call runs
								// on it unguarded. Values other than 0, 1 and 2 fall through both
								// checks.
								if(bean.home_visit_status.equalsIgnoreCase("0")){
									pendingList.add(bean);//Pending
								}else if(bean.home_visit_status.equalsIgnoreCase("1") || bean.home_visit_status.equalsIgnoreCase("2")){
									confirmList.add(bean);//Confirmed OR Rescheduled
								}
							}
						}

						// Same choice as in onClick. The adapter is bound to the ListView once,
						// and later replies only point it at a list and notify it.
						if(doctorNameAdapter==null){
							doctorNameAdapter= new DoctorNameAdapter();						
							if(tab.equalsIgnoreCase("confirm"))
								doctorNameAdapter.intial(confirmList);
							else
								doctorNameAdapter.intial(pendingList);
							lv.setAdapter(doctorNameAdapter);
						}else{
							if(tab.equalsIgnoreCase("confirm"))
								doctorNameAdapter.intial(confirmList);
							else
								doctorNameAdapter.intial(pendingList);
							doctorNameAdapter.notifyDataSetChanged();
						}
					}
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("home_visit_payment")){
					// Once the server accepts a payment, the list is fetched again so that the
					// statuses and buttons match the server.
					home_visit_list();
				}else if(responseData.getString("requestKey").equalsIgnoreCase("cancel_home_visit")){
					home_visit_list();
				}
			}
			else if (responseData != null) {
				// A failure that still has a reply body shows the server's own message.
				showFailureDialog(responseData.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(),getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

		} catch(JSONException je){
			je.printStackTrace();		
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a one-button dialog. Because it is cancelable, the back key also dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeVisitLog.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}	
	/**
	 * Binds one ContainerData list to rows. The list is the activity's own object, held by
	 * reference, so the activity can change which list is shown by calling intial.
	 */
	private class DoctorNameAdapter extends BaseAdapter{
		private ArrayList<ContainerData> listofDoctorName= new ArrayList<HomeVisitLog.ContainerData>();
		public DoctorNameAdapter(){
		}
		/**
		 * Only swaps the reference. The caller must then call notifyDataSetChanged, or setAdapter
		 * on the first bind, before the ListView redraws.
		 */
		public void intial(ArrayList<ContainerData> l){
			listofDoctorName=l;
		}

		@Override
		public int getCount() {
			return listofDoctorName.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listofDoctorName.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position serves as the id because visits carry no numeric id on the client.
			return arg0;
		}

		@Override
		public View getView(final int position, View cv, ViewGroup arg2) {
			ViewCache viewCache;
			// A row is inflated only when the ListView has none to recycle. The ViewCache stored
			// in the tag saves repeated findViewById calls, and fonts are set only here because
			// recycled rows keep them.
			if(cv==null){
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cv = inflater.inflate(R.layout.inflate_pending_list_item_home_visit, null);		
				viewCache = new ViewCache(cv);
				UtilFunction.TypeFaceRegular(viewCache.name,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.profession,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_time,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.address,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_education,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_distance,getAssets());
				cv.setTag(viewCache);
			}else{
				viewCache = (ViewCache) cv.getTag();
			}
			if(viewCache==null){
				cv=null;
			}else{
				// Every property is set on each call, and visibility is set on both branches,
				// because a recycled row still holds the values of an earlier position.
				viewCache.name.setText(listofDoctorName.get(position).doc_name);
				viewCache.profession.setText(listofDoctorName.get(position).doc_spe);				
				viewCache.address.setText(listofDoctorName.get(position).doc_clinic);
				viewCache.tv_education.setText(listofDoctorName.get(position).education);
				
				// The address icon is hidden when the clinic text is null or empty.
				if(listofDoctorName.get(position).doc_clinic==null || listofDoctorName.get(position).doc_clinic.equalsIgnoreCase("")){
					viewCache.iv_add.setVisibility(View.GONE);
				}else{
					viewCache.iv_add.setVisibility(View.VISIBLE);
				}
				int rating;
				// The rating is parsed as a double and truncated, so "3.8" lights three stars.
				// Null or text that is not a number counts as 0.
				try{
					rating=(int)Double.parseDouble(listofDoctorName.get(position).doctor_rating);
				}catch(Exception e){
					rating=0;
				}
				if(rating==0){
					viewCache.rating1.setImageResource(R.drawable.rating_deactive);
					viewCache.rating2.setImageResource(R.drawable.rating_deactive);
					viewCache.rating3.setImageResource(R.drawable.rating_deactive);
					viewCache.rating4.setImageResource(R.drawable.rating_deactive);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				}
				else if(rating==1){
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_deactive);
					viewCache.rating3.setImageResource(R.drawable.rating_deactive);
					viewCache.rating4.setImageResource(R.drawable.rating_deactive);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				}
				else if(rating==2){
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_active);
					viewCache.rating3.setImageResource(R.drawable.rating_deactive);
					viewCache.rating4.setImageResource(R.drawable.rating_deactive);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				}
				else if(rating==3){
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_active);
					viewCache.rating3.setImageResource(R.drawable.rating_active);
					viewCache.rating4.setImageResource(R.drawable.rating_deactive);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				}
				else if(rating==4){
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_active);
					viewCache.rating3.setImageResource(R.drawable.rating_active);
					viewCache.rating4.setImageResource(R.drawable.rating_active);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				}
				else{
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_active);
					viewCache.rating3.setImageResource(R.drawable.rating_active);
					viewCache.rating4.setImageResource(R.drawable.rating_active);
					viewCache.rating5.setImageResource(R.drawable.rating_active);
				}
				// equalsIgnoreCase is called on the constant, so a null certificate_status hides
				// the badge instead of throwing.
				if("Yes".equalsIgnoreCase(listofDoctorName.get(position).certificate_status)){
					viewCache.iv_certified.setVisibility(View.VISIBLE);
				}else{
					viewCache.iv_certified.setVisibility(View.GONE);
				}
				ImageLoader.getInstance(HomeVisitLog.this, R.drawable.profile_default).DisplayImage(listofDoctorName.get(position).doc_image,viewCache.profilePic);
				try{
					// A null distance makes parseDouble throw a NullPointerException, and text
					// such as "abc" makes it throw a NumberFormatException. Both cases show N/A.
					double dist =  Double.parseDouble(listofDoctorName.get(position).distance);
					DecimalFormat f = new DecimalFormat("0.0");
					// The "0.0" pattern keeps one integer digit, so 0.3 formats as "0.3".
					// That gives "0.3 km", while 3.27 gives "3.3 km".
					if(dist>1)
						viewCache.tv_distance.setText(""+f.format(dist)+" km");
					else
						viewCache.tv_distance.setText(""+f.format(dist)+" km");
				}catch(Exception e){
					viewCache.tv_distance.setText("N/A");
				}
				// Listeners are set again on every bind because the row may be recycled. Each
				// listener captures this call's final position and reads the list only when
				// clicked, so it uses whichever list the adapter holds at that moment.
				viewCache.ll_map.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						UtilFunction.playSound(getApplicationContext());
						// Builds a maps URL with the patient's coordinates as the start point and
						// the doctor's as the destination, and ACTION_VIEW lets the device pick
						// the app that opens it.
						Intent intent=new Intent(android.content.Intent.ACTION_VIEW,
									    Uri.parse("http://maps.google.com/maps?saddr="+listofDoctorName.get(position).user_lat+","+listofDoctorName.get(position).user_long+"&daddr="+listofDoctorName.get(position).doc_lat+","+listofDoctorName.get(position).doc_long));
						startActivity(intent);
					}
				});
				// The call button shows only when payment_status is 1. Like the other status
				// checks, this needs payment_status to be present.
				if(listofDoctorName.get(position).payment_status.equalsIgnoreCase("1")){
					viewCache.tv_call.setVisibility(View.VISIBLE);
				}else{
					viewCache.tv_call.setVisibility(View.GONE);
				}
				viewCache.tv_call.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_DIAL only fills in the dialer and does not place the call, so no
						// call permission is needed.
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+listofDoctorName.get(position).doc_phone_number));
						startActivity(callIntent);
					}
				});
				// A pending visit shows the date that was requested, and a confirmed or
				// rescheduled visit shows re_sch_date.
				if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("0")){
					viewCache.tv_image_date.setText(listofDoctorName.get(position).home_visit_date);
				}else{
					viewCache.tv_image_date.setText(listofDoctorName.get(position).re_sch_date);
				}
				// For status 1 or 2 the time comes from re_sch_time. Otherwise time_of_visit is a
				// slot code: "1" shows morning, "2" afternoon, "3" evening, and any other value
				// the any-time text.
				if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("1") || 
						listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("2")){
					viewCache.tv_time.setText(listofDoctorName.get(position).re_sch_time);
				}else{
					if(listofDoctorName.get(position).time_of_visit.equalsIgnoreCase("1"))
						viewCache.tv_time.setText(getString(R.string.morning_between)+" "+getString(R.string.m8am_12pm));
					else if(listofDoctorName.get(position).time_of_visit.equalsIgnoreCase("2"))
						viewCache.tv_time.setText(getString(R.string.afternoon_between)+" "+getString(R.string.a12pm_4pm));
					else if(listofDoctorName.get(position).time_of_visit.equalsIgnoreCase("3"))
						viewCache.tv_time.setText(getString(R.string.evening_between)+" "+getString(R.string.e4pm_8pm));
					else
						viewCache.tv_time.setText(getString(R.string.any));
				}
				
				// Status labels are fixed English strings, and statuses 0 and 2 share the same
				// colour. A status outside 0 to 2 leaves whatever label the recycled row had.
				if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("0")){
					viewCache.tv_appointmenttype.setText("Pending");
					viewCache.tv_appointmenttype.setTextColor(Color.parseColor("#a6bfeb"));
				}else if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("1")){
					viewCache.tv_appointmenttype.setText("Confirmed");
					viewCache.tv_appointmenttype.setTextColor(Color.parseColor("#89fe17"));
				}else if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("2")){
					viewCache.tv_appointmenttype.setText("Rescheduled");
					viewCache.tv_appointmenttype.setTextColor(Color.parseColor("#a6bfeb"));
				}
				
				// Pending visits hide the whole payment area. For the others, payment_status 1
				// shows "Paid" on green and hides cancel, and any other value shows "Pay Now" on
				// red with cancel available.
				if(listofDoctorName.get(position).home_visit_status.equalsIgnoreCase("0")){
					viewCache.ll_payment_status.setVisibility(View.GONE);
					viewCache.tv_advance_payment_required.setVisibility(View.GONE);
					viewCache.tv_cancel_appointment.setVisibility(View.GONE);
				}else{
					viewCache.ll_payment_status.setVisibility(View.VISIBLE);
					if(listofDoctorName.get(position).payment_status.equalsIgnoreCase("1")){
						viewCache.tv_advance_payment_required.setVisibility(View.GONE);
						viewCache.tv_payment_status.setText(listofDoctorName.get(position).visit_charges);
						viewCache.tv_paid.setText("Paid");
						viewCache.tv_cancel_appointment.setVisibility(View.GONE);
						viewCache.ll_paid.setBackgroundResource(R.drawable.xml_selector_green);
					}else{
						viewCache.tv_cancel_appointment.setVisibility(View.VISIBLE);
						viewCache.tv_advance_payment_required.setVisibility(View.VISIBLE);
						viewCache.tv_payment_status.setText(listofDoctorName.get(position).visit_charges);
						viewCache.tv_paid.setText("Pay Now");
						viewCache.ll_paid.setBackgroundResource(R.drawable.xml_selector_red);
					}
				}
				
				// Cancel asks for confirmation first. Only Yes sends cancel_home_visit, and
				// getServerResponse reloads the list when that reply succeeds.
				viewCache.tv_cancel_appointment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialog =new AlertDialog.Builder(HomeVisitLog.this);
						dialog.setMessage(getString(R.string.do_you_want_to_cancel));
						dialog.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								cancel_home_visit(listofDoctorName.get(position).home_visit_id);
							}
						});
						dialog.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							}
						});
						dialog.show();
					}
				});
				
				// The tap does nothing unless payment_status is exactly "0", so a "Paid" button
				// ignores clicks even though it keeps a listener.
				viewCache.tv_paid.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listofDoctorName.get(position).payment_status.equalsIgnoreCase("0")){
							// Stored before leaving so that onActivityResult knows which visit the
							// transaction belongs to.
							home_visit_id= listofDoctorName.get(position).home_visit_id;
							// The Transaction activity receives the patient token, the visit
							// charge as the amount, and the type "patient". Its result comes back
							// under PAYTM.
							Intent i =new Intent(HomeVisitLog.this, Transaction.class);
							i.putExtra("token", SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT"));
							i.putExtra("amount", listofDoctorName.get(position).visit_charges);
							i.putExtra("type", "patient");
							startActivityForResult(i, PAYTM);
						}						
					}
				});
			}
			return cv;
		}
	}
	
	/**
	 * Holds a row's child views, looked up once per inflated row. Being static, it keeps no
	 * reference to the activity.
	 */
	static class ViewCache{
		public final TextView name;
		public final TextView profession;
		public final TextView tv_time;
		public final TextView address;
		public final TextView tv_education;		
		public final ImageView profilePic;
		public final ImageView rating1;
		public final ImageView rating2;
		public final ImageView rating3;
		public final ImageView rating4;
		public final ImageView rating5;
		public final ImageView iv_certified;		
		public final ImageView iv_add;
		public final TextView tv_distance;
		public final RelativeLayout ll_map;
		public final TextView tv_call;
		public final TextView tv_appointmenttype;
		public final TextView tv_image_date;
		public final LinearLayout ll_payment_status;
		public final TextView tv_paid;
		public final LinearLayout ll_paid;
		public final TextView tv_payment_status;		
		public final TextView tv_advance_payment_required;
		public final TextView tv_cancel_appointment;
		
		/**
		 * Each cast must match the widget type in the row layout, or a ClassCastException is
		 * thrown the first time a row is inflated.
		 */
		public ViewCache(View root){
			name= (TextView)root.findViewById(R.id.tv_name);
			profession= (TextView)root.findViewById(R.id.tv_profession);
			tv_time= (TextView)root.findViewById(R.id.tv_time);
			address= (TextView)root.findViewById(R.id.tv_address);
			tv_education= (TextView)root.findViewById(R.id.tv_education);			
			profilePic= (ImageView)root.findViewById(R.id.iv_profile_pic);
			rating1= (ImageView)root.findViewById(R.id.iv_rating1);
			rating2= (ImageView)root.findViewById(R.id.iv_rating2);
			rating3= (ImageView)root.findViewById(R.id.iv_rating3);
			rating4= (ImageView)root.findViewById(R.id.iv_rating4);
			rating5= (ImageView)root.findViewById(R.id.iv_rating5);
			iv_certified= (ImageView)root.findViewById(R.id.iv_certified);			
			iv_add= (ImageView)root.findViewById(R.id.iv_add);
			tv_distance = (TextView)root.findViewById(R.id.tv_distance);
			ll_map= (RelativeLayout)root.findViewById(R.id.ll_map);
			tv_call= (TextView)root.findViewById(R.id.tv_call);
			tv_appointmenttype= (TextView)root.findViewById(R.id.tv_appointmenttype);
			tv_image_date= (TextView)root.findViewById(R.id.tv_image_date);
			ll_payment_status= (LinearLayout)root.findViewById(R.id.ll_payment_status);
			tv_paid= (TextView)root.findViewById(R.id.tv_paid);
			ll_paid= (LinearLayout)root.findViewById(R.id.ll_paid);
			tv_payment_status= (TextView)root.findViewById(R.id.tv_payment_status);			
			tv_advance_payment_required= (TextView)root.findViewById(R.id.tv_advance_payment_required);
			tv_cancel_appointment= (TextView)root.findViewById(R.id.tv_cancel_appointment);
		}
	}

	/**
	 * A tab tap sets tab, swaps the highlight colours and points the adapter at the matching list,
	 * with no network call. The new-request row opens HomeVisitSelectTime under request code 1
	 * with a slide animation.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_pending:
				tab="pending";
				// The selected tab gets the first background and the Confirmed label's text
				// colour, and the other tab gets the second pair. onActivityResult repeats this
				// pending styling after a new request.
				findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#00000000"));
				findViewById(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#33ffffff"));
				((TextView)findViewById(R.id.tv_confirm)).setTextColor(Color.parseColor("#767676"));
				((TextView)findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#89fe17"));
				if(doctorNameAdapter==null){
					doctorNameAdapter= new DoctorNameAdapter();						
					if(tab.equalsIgnoreCase("confirm"))
						doctorNameAdapter.intial(confirmList);
					else
						doctorNameAdapter.intial(pendingList);
					lv.setAdapter(doctorNameAdapter);
				}else{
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
				if(doctorNameAdapter==null){
					doctorNameAdapter= new DoctorNameAdapter();						
					if(tab.equalsIgnoreCase("confirm"))
						doctorNameAdapter.intial(confirmList);
					else
						doctorNameAdapter.intial(pendingList);
					lv.setAdapter(doctorNameAdapter);
				}else{
					if(tab.equalsIgnoreCase("confirm"))
						doctorNameAdapter.intial(confirmList);
					else
						doctorNameAdapter.intial(pendingList);
					doctorNameAdapter.notifyDataSetChanged();
				}
				break;
		        
			case R.id.rl_new_request:
				Intent intent = new Intent(this,HomeVisitSelectTime.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
				break;
		}
	}
	
	/**
	 * Posts the patient token as multipart form data under the method name home_visit_list, with
	 * the loader turned on. The lists change only when getServerResponse handles the reply. An
	 * exception while building the request is only logged, and the screen keeps its current data.
	 */
	public void home_visit_list(){
		MultipartEntity reqEntity= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		RequestBean rBean=null;
		try {
			rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true); 
			rBean.setPatientUrl(true);
			rBean.setMethodName("home_visit_list");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	
	/**
	 * Code 1 means a new request was placed, so it switches to the pending tab and reloads. Code 2
	 * only reloads. PAYTM with RESULT_OK reports the transaction, and PAYTM with RESULT_CANCELED
	 * reports the order as cancelled, but only when data is present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1 && resultCode==RESULT_OK){
			tab="pending";
			findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_confirm).setBackgroundColor(Color.parseColor("#33ffffff"));
			((TextView)findViewById(R.id.tv_confirm)).setTextColor(Color.parseColor("#767676"));
			((TextView)findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#89fe17"));
			home_visit_list();
		}
		else if(requestCode==2 && resultCode==RESULT_OK){
			home_visit_list();
		}
		else if(requestCode == PAYTM && resultCode == RESULT_OK){
			// The visit is named by the saved home_visit_id rather than by anything in data. Only
			// the transaction fields come from the result extras.
			home_visit_payment(home_visit_id,data.getStringExtra("txn_id"),data.getStringExtra("txn_status"),data.getStringExtra("txn_currency"),data.getStringExtra("txn_date"),data.getStringExtra("order_id"));
		}else if(requestCode == PAYTM && resultCode == Activity.RESULT_CANCELED){
			if (data != null) {
				// The cancel request is sent whenever data is present, but the toast appears only
				// when the "cancel" extra is set.
				cancel_payment(data.getStringExtra("order_id"));
				try {
					if (data.getStringExtra("cancel") != null)
						Toast.makeText(getApplicationContext().getApplicationContext(), "Transaction cancelled.", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends the token and the chosen visit id. When the reply succeeds, getServerResponse reloads
	 * the list.
	 */
	public void cancel_home_visit(String id){
		MultipartEntity reqEntity= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		RequestBean rBean=null;
		try {
			rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true); 
			rBean.setPatientUrl(true);
			rBean.setMethodName("cancel_home_visit");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("home_visit_id", new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	
	/**
	 * Unlike the other requests, this one does not turn on the loader. Concatenating with an empty
	 * string turns a null order_id into the text "null" instead of throwing.
	 */
	public void cancel_payment(String order_id){
		MultipartEntity reqEntity= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		RequestBean rBean=null;
		try {
			rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("cancel_payment");
			reqEntity.addPart("order_id", new StringBody(""+order_id));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	
	/**
	 * Reports a finished transaction for the given visit. Each transaction field is concatenated
	 * with an empty string, so a missing extra is sent as the text "null", while home_visit_id
	 * goes to StringBody directly.
	 */
	public void home_visit_payment(String home_visit_id,String txn_id,String txn_status,String txn_currency,String txn_date,String order_id){
		MultipartEntity reqEntity= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		RequestBean rBean=null;
		try {
			rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true); 
			rBean.setPatientUrl(true);
			rBean.setMethodName("home_visit_payment");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("home_visit_id", new StringBody(home_visit_id));
			reqEntity.addPart("txn_id", new StringBody(""+txn_id));
			reqEntity.addPart("txn_status", new StringBody(""+txn_status));
			reqEntity.addPart("txn_currency", new StringBody(""+txn_currency));
			reqEntity.addPart("txn_date", new StringBody(""+txn_date));
			reqEntity.addPart("order_id", new StringBody(""+order_id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	/**
	 * Sends a Patient-category event with the given action for the android_pt_home_visit screen,
	 * but only while MyConstant.sIsGoogleAnalyticsWorking is true. The cast requires the
	 * application object to be an ObviVioApplication.
	 */
	public void googleAnalytic(String action) {
		if (MyConstant.sIsGoogleAnalyticsWorking) {
			Tracker t = ((ObviVioApplication) getApplication()).getTracker();
		        t.setScreenName("android_pt_home_visit");
			t.send(new HitBuilders.EventBuilder()
					.setCategory("Patient").setAction(
							action).build());
		}
	}
}

/*
 * Shows one doctor's profile to a patient and lets them like, dislike, favourite, recommend, ask a
 * question or book an appointment from it. onCreate wires the views, sends the viewDoctorDetails
 * request and formats the distance extra. getServerResponse handles the JSON replies by branching
 * on their requestKey, which matches the method name each RequestBean carries, and fills the
 * header, fees, rating, flags and the per-clinic slot list. The fields id and name stay empty
 * until the detail reply arrives, and the booking and question actions check them, so those taps
 * do nothing before then. Results from booking and contact picking come back through
 * onActivityResult, which either sends a recommendation or finishes this screen with RESULT_OK.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.FetchContacts;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetailScreen extends Activity implements View.OnClickListener,View.OnTouchListener{

	/**
	 * One TimeSlot per clinic from the detail reply's time_slot_arr. A fresh list replaces it on
	 * each detail reply, and that list is handed to a new SlotAdapter.
	 */
	private ArrayList<TimeSlot> mon = new ArrayList<>();
	/**
	 * Holds the parsed doctor fields from the latest detail reply. It is rebuilt from scratch on
	 * every detail reply, so values from an earlier reply never carry over.
	 */
	private ContainerData bean;
	/**
	 * Start point for the directions link, taken from the "lat" and "lng" extras. Both are 0.0
	 * when the extras are absent.
	 */
	private double lat,lng;
	/**
	 * Both stay empty until the detail reply supplies "Id" and "Name". The booking and
	 * ask-a-question branches test for the empty string to ignore taps made before the data
	 * arrives.
	 */
	private String id="",name="";
	/**
	 * Request code for the contact picker. onActivityResult checks it first, so it must differ
	 * from the code 1 used when booking.
	 */
	private int FETCH_CONTACTS = 3000;

	@Override
	protected void onResume()
	{
		// A stored LANG of "hi", in any case, selects Hindi, and every other value, including a
		// missing one, falls back to English. The locale is pushed into the base context's
		// resources on every resume, so strings loaded after this point follow the choice. Text
		// already set on views is not reloaded here.
		super.onResume();
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi"))
		{
			Locale locale = new Locale("hi"); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		else
		{
			Locale locale = new Locale("en"); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, because initView looks up and wires views
		// by id.
		setContentView(R.layout.doctor_detail_screen);
		initView();
		((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("key"));
		// The detail request is asynchronous. The views it fills keep their layout defaults until
		// getServerResponse handles the reply.
		viewDoctorDetails();
		lat = getIntent().getDoubleExtra("lat", 0.0);
		lng = getIntent().getDoubleExtra("lng", 0.0);
		// A missing "dist" extra makes parseDouble fail, as does a non-numeric one, and the catch
		// then shows "N/A" instead of a distance.
		try
		{
			double dist = Double.parseDouble(getIntent().getStringExtra("dist"));
			// "##.0" keeps one decimal and drops the leading zero below 1, so 0.45 formats as ".5"
			// and the "0" prefix below makes it "0.5 km". Values whose formatted text has an
			// integer part print as they are, so 12.34 gives "12.3 km".
			DecimalFormat f = new DecimalFormat("##.0");
			if(!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
				((TextView)findViewById(R.id.iv_map)).setText(f.format(dist)+" km");
			else
				((TextView)findViewById(R.id.iv_map)).setText("0"+f.format(dist)+" km");
		}
		catch(Exception e)
		{
			((TextView)findViewById(R.id.iv_map)).setText("N/A");
		}
		// Logs the screen visit as an analytics event. Nothing is sent unless the analytics flag
		// is on.
		googleAnalytic("Doctor Detail Screen");
		findViewById(R.id.rl_ask_a_question).setVisibility(View.VISIBLE);
		// The ask-a-question row is made visible and wired here in code rather than in initView.
		findViewById(R.id.rl_ask_a_question).setOnClickListener(this);
	}

	/**
	 * Registers this activity as the click listener for every tappable header and tab view. The
	 * booking tab is the exception and gets the touch listener instead. Fonts are applied
	 * afterwards.
	 */
	private void initView() {
		findViewById(R.id.ll_tab1).setOnClickListener(this);
		findViewById(R.id.ll_tab2).setOnClickListener(this);
		// The booking tab uses onTouch so it can show a pressed look while the finger is down. Its
		// action fires on ACTION_UP.
		findViewById(R.id.ll_tab3).setOnTouchListener(this);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_emergency).setOnClickListener(this);
		findViewById(R.id.iv_qa).setOnClickListener(this);
		findViewById(R.id.iv_gender).setOnClickListener(this);
		findViewById(R.id.tv_dislike).setOnClickListener(this);
		findViewById(R.id.tv_like).setOnClickListener(this);
		findViewById(R.id.tv_favorite).setOnClickListener(this);
		findViewById(R.id.iv_map).setOnClickListener(this);
		findViewById(R.id.tv_brouch).setOnClickListener(this);
		findViewById(R.id.rl_recommend).setOnClickListener(this);
		findViewById(R.id.iv_info_fee).setOnClickListener(this);
		// The fee-info icon is made visible in code. Its tap opens the positioned hint dialog
		// handled in onClick.
		findViewById(R.id.iv_info_fee).setVisibility(View.VISIBLE);
		// Apply fonts to view.
		applyFonts();
	}

	/**
	 * Applies the app's regular or bold typeface from assets to each labelled TextView. Every id
	 * listed must resolve to a TextView in doctor_detail_screen, or the cast fails at startup.
	 */
	private void applyFonts(){
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_name)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_profession)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_like)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_dislike)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_favorite)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_recommend)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_service)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_services_offered)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_favorite)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.iv_map)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_timing_value)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_clinic1)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_clinic_address1)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_exp_label1)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_exp_value1)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label1)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_timing_value1)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label122)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_home_visit_fee)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label1)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_timing_value1)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_brouch)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label124)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_qa_fee)), getAssets());
	}

	/**
	 * Dispatches by view id. A sound plays for every tap before the switch, including taps on ids
	 * that no case handles.
	 */
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch(v.getId()){

		case R.id.iv_back:
			finish();
			break;

		// Opens a Google Maps directions URL in any app that handles ACTION_VIEW. The start is
		// this screen's lat/lng and the end comes from the "lat1" and "lng1" string extras. For
		// example, 12.9,77.6 to 13.0,77.5 yields saddr=12.9,77.6&daddr=13.0,77.5.
		case R.id.iv_map:
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("http://maps.google.com/maps?saddr="+lat+","+lng+"&daddr="+getIntent().getStringExtra("lat1")+","+getIntent().getStringExtra("lng1")));
			startActivity(intent);
			break;
		case R.id.tv_dislike:
			likeDislikeDoctor("Dislike");
			break;
		case R.id.tv_like:
			likeDislikeDoctor("Like");
			break;
		case R.id.tv_favorite:
			// The request is sent only while the label reads add_to_favorite. Once a reply
			// switches the label to favorite, further taps do nothing, and this screen offers no
			// way to remove a favourite.
			if(((TextView)findViewById(R.id.tv_favorite)).getText().toString().equalsIgnoreCase(getString(R.string.add_to_favorite))){
				addFavourites();
			}
			break;
		// Confirmation comes before the contact picker. Only "yes" leads on to a recommendation,
		// and "no" simply closes the dialog.
		case R.id.rl_recommend:
			AlertDialog.Builder dialog = new AlertDialog.Builder(DoctorDetailScreen.this);
			dialog.setMessage(getString(R.string.do_you_want_to_recommend_this_doctor));
			dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					// FetchContacts is started for a result under FETCH_CONTACTS. onActivityResult
					// reads the "name" and "mobile" extras it returns and sends them to
					// send_recommendation.
					Intent intent = new Intent(DoctorDetailScreen.this, FetchContacts.class);
					intent.putExtra("title", getString(R.string.contact_list));
					intent.putExtra("side", "patient");
					startActivityForResult(intent, FETCH_CONTACTS);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
			});
			dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				}
			});
			dialog.show();
			break;

		// The question screen needs the doctor's display name, so the tap is ignored until the
		// detail reply has filled name.
		case R.id.rl_ask_a_question:
			if(!name.equalsIgnoreCase("")){
				Intent intent1 = new Intent(DoctorDetailScreen.this, QA_New.class);
				intent1.putExtra("name", name);
				intent1.putExtra("doctorId", getIntent().getStringExtra("doctorId"));
				startActivity(intent1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			break;

		// The two info tabs swap the visible scroll area and their icons. The selected tab gets
		// the denser 0x99 alpha background and the other gets 0x33. Tab 1 shows sc and hides sc1.
		case R.id.ll_tab1:
			findViewById(R.id.ll_tab1).setBackgroundColor(Color.parseColor("#99f4f4f4"));
			findViewById(R.id.ll_tab2).setBackgroundColor(Color.parseColor("#33f4f4f4"));
			findViewById(R.id.sc1).setVisibility(View.GONE);
			findViewById(R.id.sc).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.iv_detail)).setImageResource(R.drawable.clinic_detail_over);
			((ImageView)findViewById(R.id.iv_info)).setImageResource(R.drawable.dr_information_on);
			break;

		case R.id.ll_tab2:
			findViewById(R.id.ll_tab1).setBackgroundColor(Color.parseColor("#33f4f4f4"));
			findViewById(R.id.ll_tab2).setBackgroundColor(Color.parseColor("#99f4f4f4"));
			findViewById(R.id.sc1).setVisibility(View.VISIBLE);
			findViewById(R.id.sc).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.iv_detail)).setImageResource(R.drawable.clinic_detail_on);
			((ImageView)findViewById(R.id.iv_info)).setImageResource(R.drawable.dr_information_over);
			break;

		// Booking uses request code 1. Any RESULT_OK coming back from it makes onActivityResult
		// finish this screen as well.
		case R.id.ll_tab3:
			if(!id.equalsIgnoreCase("")){
				Intent intent1 = new Intent(DoctorDetailScreen.this, BookAnAppointment.class);
				intent1.putExtra("id", id);
				startActivityForResult(intent1,1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			break;
		// Shows the indicative-fee note in a small custom dialog placed just under the info icon
		// rather than centred.
		case R.id.iv_info_fee:
			final Dialog dialog1 = new Dialog(DoctorDetailScreen.this, R.style.ThemeDialogCustom);
			dialog1.setContentView(R.layout.annual_subscription_fee_dialog);
			((TextView)dialog1.findViewById(R.id.tv_text)).setText(getString(R.string.this_fee_is_indcative));
			// With TOP gravity, y is measured from the top of the screen. The icon's screen
			// position is read first and then used as the offset.
			WindowManager.LayoutParams wmlp = dialog1.getWindow().getAttributes();
			int [] loc = new int[2];
			wmlp.gravity = Gravity.TOP;
			wmlp.x = 0;   //x position
			findViewById(R.id.iv_info_fee).getLocationOnScreen(loc);
			// The offset is the icon's top edge plus 30dp converted to pixels. For example, an
			// icon top at 400px on a density-2.0 screen gives y = 400 + 60 = 460.
			wmlp.y =  loc[1]+Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, 
					getResources().getDisplayMetrics()));
			dialog1.show();
			break;

		case R.id.tv_brouch:
			// Broucher is opened with page "qa" and the same doctorId extra that this screen
			// received.
			Intent intent2 = new Intent(this,Broucher.class);
			intent2.putExtra("page", "qa");
			intent2.putExtra("doctorId", getIntent().getStringExtra("doctorId"));
			startActivity(intent2);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		}
	}

	/**
	 * Contact-picker results trigger a recommendation request. Any other OK result, such as a
	 * completed booking, is passed up to the caller by finishing this screen with RESULT_OK.
	 * Cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && requestCode == FETCH_CONTACTS){
			try
			{
				// A null data intent or missing extras throw here. The exception is caught and
				// printed, and nothing is sent.
				send_recommendation(data.getStringExtra("name"), data.getStringExtra("mobile"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(resultCode == Activity.RESULT_OK)
		{
			// The OK result is forwarded before finishing so the activity that opened this screen
			// also learns that the booking went through.
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ll_tab3 reacts to touch rather than click so the pressed look can show on ACTION_DOWN and
	 * reset on release. Returning true consumes the whole gesture. ACTION_UP and ACTION_CANCEL both
	 * reset the look, and only ACTION_UP opens booking.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			UtilFunction.playSound(getApplicationContext());
			((ImageView)findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_over);
			findViewById(R.id.ll_tab3).setBackgroundColor(Color.parseColor("#99f4f4f4"));
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			((ImageView)findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_on);
			findViewById(R.id.ll_tab3).setBackgroundColor(Color.parseColor("#33f4f4f4"));
			// ACTION_CANCEL only restores the look. Booking opens only on a real release, and only
			// once the detail reply has supplied the doctor id.
			if(event.getAction() == MotionEvent.ACTION_UP && !id.equalsIgnoreCase("")){
				Intent intent1 = new Intent(this,BookAnAppointment.class);
				intent1.putExtra("id", id);
				startActivityForResult(intent1,1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		}
		return true;
	}

	/**
	 * Sends "Like" or "Dislike" for the doctorId extra, together with the stored patient token.
	 * The reply carries fresh counts and states, and getServerResponse redraws both buttons from
	 * it.
	 */
	public void likeDislikeDoctor(String status) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("likeDislikeDoctor");

			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			// Every request on this screen authenticates with the Token_PATIENT preference. Any
			// exception raised while building the parts reaches the catch below, so execute is
			// never called and no request goes out.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("likeStatus", new StringBody(status));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the chosen contact's name and number along with the doctor id. This endpoint names the
	 * field doctor_id, while the other requests use doctorId. The server's message is shown in a
	 * dialog when the reply arrives.
	 */
	public void send_recommendation(String name,String number) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("send_recommendation");

			reqEntity.addPart("name", new StringBody(name));
			reqEntity.addPart("number", new StringBody(number));
			reqEntity.addPart("doctor_id", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the full profile for the doctorId extra. The reply is the only source of id, name,
	 * fees, flags and clinic slots on this screen.
	 */
	public void viewDoctorDetails() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("viewDoctorDetails");

			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the doctor as a favourite. The reply's success switches the favourite button to its
	 * filled, yellow state.
	 */
	public void addFavourites() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("addFavourites");

			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replies count as successful only when they are non-null and their status is SUCCESS,
	 * compared without case. A non-null failure shows its message in a dialog, and a null reply
	 * shows the network-error toast. Any JSON error aborts the rest of the handling and is only
	 * printed, so views set before the failing field keep their new values.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")){
				// Each branch matches the method name that the outgoing RequestBean carried, so a
				// new request type needs both a name there and a branch here.
				if(responseData.getString("requestKey").equalsIgnoreCase("viewDoctorDetails")){
					if(!responseData.isNull("doctorArray")){
						JSONObject obj = responseData.getJSONObject("doctorArray");
						// A fresh ContainerData is created per reply. Fields absent or null in
						// doctorArray stay null rather than keeping older values.
						bean = new ContainerData();
						if(!obj.isNull("Id"))
							id = obj.getString("Id");
						if(!obj.isNull("doctorUniqId"))
							bean.unique_id = obj.getString("doctorUniqId");
						// Name is stored both in the bean and in the name field. The field is what
						// enables the ask-a-question action.
						if(!obj.isNull("Name")){
							bean.name = obj.getString("Name");
							name = obj.getString("Name");
							((TextView)findViewById(R.id.tv_name)).setText(bean.name);
						}
						if(!obj.isNull("mobileNumber"))
							bean.mobile_number = obj.getString("mobileNumber");
						if(!obj.isNull("Country"))
							bean.country = obj.getString("Country");
						if(!obj.isNull("State"))
							bean.state = obj.getString("State");
						if(!obj.isNull("City"))
							bean.city = obj.getString("City");
						if(!obj.isNull("pinCode"))
							bean.pinCode = obj.getString("pinCode");
						if(!obj.isNull("Latitude"))
							bean.lat = obj.getString("Latitude");
						if(!obj.isNull("Longitude"))
							bean.lng = obj.getString("Longitude");
						// Speciality fills both the profession line and the clinic-address slot on
						// the info tab.
						if(!obj.isNull("Speciality")){
							bean.profession = obj.getString("Speciality");
							((TextView)findViewById(R.id.tv_profession)).setText(bean.profession);
							((TextView)findViewById(R.id.tv_clinic_address1)).setText(bean.profession);
						}
						if(!obj.isNull("imageUrl")){
							bean.imageUrl = obj.getString("imageUrl");
							ImageLoader.getInstance(this, R.drawable.profile_default).DisplayImage(bean.imageUrl, (ImageView)findViewById(R.id.iv_profile_pic));
						}
						// The fee check compares text. "0" or an empty string shows N/A, a missing
						// key also shows N/A, and "500" shows "500 INR". The QA fee below follows
						// the same rule.
						if(!obj.isNull("homeVisitCharges")){
							if(obj.getString("homeVisitCharges").equalsIgnoreCase("0") || obj.getString("homeVisitCharges").equalsIgnoreCase(""))
								((TextView)findViewById(R.id.tv_home_visit_fee)).setText("N/A");
							else
								((TextView)findViewById(R.id.tv_home_visit_fee)).setText(obj.getString("homeVisitCharges")+" INR");
						}else
							((TextView)findViewById(R.id.tv_home_visit_fee)).setText("N/A");

						if(!obj.isNull("qafees")){
							if(obj.getString("qafees").equalsIgnoreCase("0") || obj.getString("qafees").equalsIgnoreCase(""))
								((TextView)findViewById(R.id.tv_qa_fee)).setText("N/A");
							else
								((TextView)findViewById(R.id.tv_qa_fee)).setText(obj.getString("qafees")+" INR");
						}else
							((TextView)findViewById(R.id.tv_qa_fee)).setText("N/A");


						// Consultation fee has no N/A fallback. If the key is missing, the view
						// keeps its layout text.
						if(!obj.isNull("ConsulationFee")){
							bean.fees = obj.getString("ConsulationFee");
							((TextView)findViewById(R.id.tv_timing_value)).setText(bean.fees+" INR");
						}
						if(!obj.isNull("service_offered"))
							((TextView)findViewById(R.id.tv_services_offered)).setText(obj.getString("service_offered"));
						if(!obj.isNull("doctorRating")){
							bean.rating = obj.getString("doctorRating");
							// The rating is truncated to an int. Values 0 to 4 light that many
							// stars, and any other integer lights all five. A non-numeric value throws,
							// and the outer catch then skips every field handled after this one,
							// including favourite, likes and the time slots.
							if((int)Double.parseDouble(bean.rating)==0){
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive); 
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}
							else if((int)Double.parseDouble(bean.rating)==1){
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive); 
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}
							else if((int)Double.parseDouble(bean.rating)==2){
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive); 
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}
							else if((int)Double.parseDouble(bean.rating)==3){
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}
							else if((int)Double.parseDouble(bean.rating)==4){
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else{
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_active);
							}
						}
						// The certified badge shows only for "Yes", in any case. Any other value
						// hides it, and a missing key leaves its layout visibility unchanged.
						if(!obj.isNull("certificateStatus")){
							bean.certified = obj.getString("certificateStatus");
							if(bean.certified.equalsIgnoreCase("Yes")){
								findViewById(R.id.iv_ceritifed).setVisibility(View.VISIBLE);
							}else{
								findViewById(R.id.iv_ceritifed).setVisibility(View.GONE);
							}
						}
						if(!obj.isNull("likeCount")){
							bean.like = obj.getString("likeCount");
							((TextView)findViewById(R.id.tv_like)).setText(bean.like);
						}
						if(!obj.isNull("dislikeCount")){
							bean.dislike = obj.getString("dislikeCount");
							((TextView)findViewById(R.id.tv_dislike)).setText(bean.dislike);
						}
						if(!obj.isNull("workExperiance")){
							bean.workExp = obj.getString("workExperiance");
							((TextView)findViewById(R.id.tv_timing_value1)).setText(bean.workExp+" years");
						}
						if(!obj.isNull("qualification")){
							bean.qualification = obj.getString("qualification");
							((TextView)findViewById(R.id.tv_exp_value1)).setText(bean.qualification);
						}
						// A "Yes" status sets the label to favorite. That also disables the
						// add-favourite tap in onClick, which only fires while the label reads
						// add_to_favorite.
						if(!obj.isNull("favouriteStatus")){
							bean.favStatus = obj.getString("favouriteStatus");
							if(bean.favStatus.equalsIgnoreCase("Yes")){
								Drawable img = getResources().getDrawable(R.drawable.favorite_icon_yellow);
								((ImageView)findViewById(R.id.iv_favorite)).setImageDrawable(img);
								((TextView)findViewById(R.id.tv_favorite)).setText(getString(R.string.favorite));
								((TextView)findViewById(R.id.tv_favorite)).setTextColor(Color.parseColor("#fff200"));
							}else{
								Drawable img = getResources().getDrawable(R.drawable.favorite_icon);
								((ImageView)findViewById(R.id.iv_favorite)).setImageDrawable(img);
								((TextView)findViewById(R.id.tv_favorite)).setText(getString(R.string.add_to_favorite));
								((TextView)findViewById(R.id.tv_favorite)).setTextColor(Color.WHITE);
							}
						}
						// Only "No" shows the plain icon, and every other value shows the blue,
						// active one. The dislike status below follows the same rule.
						if(!obj.isNull("patientLikeStatus")){
							if(obj.getString("patientLikeStatus").equalsIgnoreCase("No")){
								Drawable img = getResources().getDrawable(R.drawable.like);
								((TextView)findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}else{
								Drawable img = getResources().getDrawable(R.drawable.like_blue);
								((TextView)findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}
						}
						if(!obj.isNull("patientDisLikeStatus")){
							if(obj.getString("patientDisLikeStatus").equalsIgnoreCase("No")){
								Drawable img  = getResources().getDrawable(R.drawable.dislike_small);
								((TextView)findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}else{
								Drawable img = getResources().getDrawable(R.drawable.dislike_blue);
								((TextView)findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}
						}
						// A missing time_slot_arr leaves the previous adapter and list in place. A
						// present but empty array installs an adapter with no rows.
						if(!obj.isNull("time_slot_arr")){
							mon = new ArrayList<TimeSlot>();
							JSONArray array = obj.getJSONArray("time_slot_arr");
							if(array!=null && array.length()>0){
								for(int i=0;i<array.length();i++){
									JSONObject obj2 = array.getJSONObject(i);
									// This local bean is a TimeSlot that shadows the ContainerData
									// field of the same name, so filling it does not touch the
									// doctor bean.
									TimeSlot bean = new TimeSlot();
									if(!obj2.isNull("clinicAddress"))
										bean.address = obj2.getString("clinicAddress");
									// The slot list is replaced only when time_slot is present.
									// Otherwise it keeps the empty list that TimeSlot creates.
									if(!array.getJSONObject(i).isNull("time_slot")){
										JSONArray arr = array.getJSONObject(i).getJSONArray("time_slot");
										bean.slots = new ArrayList<TimeSlot1>();
										if(arr!=null && arr.length()>0){
											for(int j=0;j<arr.length();j++){
												JSONObject obj_new = arr.getJSONObject(j);
												TimeSlot1 b = new TimeSlot1();
												if(!obj_new.isNull("to"))
													b.to = obj_new.getString("to");
												if(!obj_new.isNull("from"))
													b.from = obj_new.getString("from");
												if(!obj_new.isNull("interval"))
													b.interval = obj_new.getString("interval");
												if(!obj_new.isNull("days"))
													b.days = obj_new.getString("days");
												if(!obj_new.isNull("id"))
													b.id = obj_new.getString("id");
												if(!obj_new.isNull("clinic_id"))
													b.clinic_id = obj_new.getString("clinic_id");
												bean.slots.add(b);
											}
										}
									}
									// Each clinic_image entry must have an "image" key. If one
									// lacks it, getString throws and the outer catch skips the
									// remaining clinics and the adapter setup.
									if(!obj2.isNull("clinic_image")){
										JSONArray array1 = obj2.getJSONArray("clinic_image");
										if(array1!=null && array1.length()>0){
											for(int j=0;j<array1.length();j++){
												JSONObject obj_new = array1.getJSONObject(j);
												bean.images.add(obj_new.getString("image"));
											}
										}
									}
									mon.add(bean);
								}
							}

							// A new adapter is built per reply rather than refreshing the old one.
							// The list view therefore always shows the list parsed just above.
							SlotAdapter slotAdapter = new SlotAdapter(DoctorDetailScreen.this, mon, R.layout.doctor_time_slot_new);
							((ListView)findViewById(R.id.lv_slot)).setAdapter(slotAdapter);
						}
					}
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("likeDislikeDoctor")){
					((TextView)findViewById(R.id.tv_like)).setText(responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").getString("likeCount"));
					((TextView)findViewById(R.id.tv_dislike)).setText(responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").getString("dislikeCount"));
					// The like and dislike states are applied in sequence, and each active state
					// resets the other icon to plain. If both come back as other than "No", the
					// dislike block runs last, leaving dislike blue and like plain.
					if(!responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").isNull("likeStatus")){
						if(responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").getString("likeStatus").equalsIgnoreCase("No")){
							Drawable img = getResources().getDrawable(R.drawable.like);
							((TextView)findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
						}else{
							Drawable img = getResources().getDrawable(R.drawable.like_blue);
							((TextView)findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							Drawable img1 = getResources().getDrawable(R.drawable.dislike_small);
							((TextView)findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
						}
					}
					if(!responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").isNull("disLikeStatus")){
						if(responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").getString("disLikeStatus").equalsIgnoreCase("No")){
							Drawable img  = getResources().getDrawable(R.drawable.dislike_small);
							((TextView)findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
						}else{
							Drawable img = getResources().getDrawable(R.drawable.dislike_blue);
							((TextView)findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							Drawable img1 = getResources().getDrawable(R.drawable.like);
							((TextView)findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
						}
					}
				}else if(responseData.getString("requestKey").equalsIgnoreCase("addFavourites")){
					// A successful reply alone switches the favourite button to the filled look.
					// No field of the reply body is read for this.
					Drawable img = getResources().getDrawable(R.drawable.favorite_icon_yellow);
					((ImageView)findViewById(R.id.iv_favorite)).setImageDrawable(img);
					((TextView)findViewById(R.id.tv_favorite)).setText(getString(R.string.favorite));
					((TextView)findViewById(R.id.tv_favorite)).setTextColor(Color.parseColor("#fff200"));

				} 
				else if(responseData.getString("requestKey").equalsIgnoreCase("send_recommendation")){
					// The recommendation outcome, success included, is reported only through the
					// server's message in the failure dialog.
					showFailureDialog(responseData.getString("message"));
				}
			}else if(responseData!=null){
				if(DoctorDetailScreen.this!=null){
					// A failed reply must still contain "message". Without it, getString throws
					// and the catch prints it, so no dialog appears.
					showFailureDialog(responseData.getString("message"));
				}
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A dismissable dialog with one OK button. It serves both the error replies and the
	 * recommendation message.
	 */
	public void showFailureDialog(String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(DoctorDetailScreen.this);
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
	 * Holds the parsed fields of the latest doctor profile. Only the fields set in
	 * getServerResponse carry data.
	 */
	private class ContainerData{
		private String name,city,state,country,address,pinCode,mobile_number;
		private String like,dislike,imageUrl,rating,certified,fees,profession,workExp,qualification,favStatus;
		public String day1,day2,day3,day4,day5,day6,day7,clinicName;
		public String lat,lng;
		public ArrayList<String> addresses;
		public String unique_id;
	}

	/**
	 * One schedule entry within a clinic. days defaults to "" so the adapter's contains checks
	 * still work when the reply omits "days".
	 */
	public class TimeSlot1{
		public String to,days="",from,interval,id,clinic_id;
	}

	/**
	 * One clinic row: its address, its schedule entries and its image URLs. Both lists start
	 * empty, so the parser can add to them without null checks.
	 */
	public class TimeSlot{
		public String address;
		public ArrayList<TimeSlot1> slots = new ArrayList<TimeSlot1>();
		public ArrayList<String> images = new ArrayList<String>();
	}

	/**
	 * Builds one list row per clinic. Each row contains an inflated view per schedule entry, an
	 * optional strip of up to three images and a one-pixel divider.
	 */
	private class SlotAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ArrayList<TimeSlot> data;
		private int layout;

		/**
		 * The layout id passed in is inflated for each new row, and its tv_clinic and ll children
		 * are cached through ViewClinicHolder.
		 */
		public SlotAdapter(Context con,ArrayList<TimeSlot> d,int id){
			inflater = LayoutInflater.from(con);
			data = d;
			layout = id;
		}

		public void initialize(ArrayList<TimeSlot> d){
			data = d;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Rows are rebuilt from data on every call. Their child views are recreated, not reused,
		 * and only the outer row view is recycled.
		 */
		@Override
		public View getView(final int position,View convertView, ViewGroup arg2) {
			ViewClinicHolder holder;
			// Recycled rows carry their ViewClinicHolder in the tag, so lookups happen once per
			// inflated row.
			if(convertView == null){
				convertView = inflater.inflate(layout, null);
				holder = new ViewClinicHolder(convertView);
				convertView.setTag(holder);
			}else
				holder = (ViewClinicHolder) convertView.getTag();  
			holder.tv_clinic.setText(data.get(position).address);
			// Clearing first is required because a recycled row still holds the previous clinic's
			// slot views, image strip and divider.
			holder.ll.removeAllViews();
			if(data.get(position).slots!=null && data.get(position).slots.size()>0){
				for(int j=0;j<data.get(position).slots.size();j++){
					View v = inflater.inflate(R.layout.doctor_time_slot_new_item, null);
					((TextView)v.findViewById(R.id.tv_from_time)).setText(data.get(position).slots.get(j).from);
					((TextView)v.findViewById(R.id.tv_to_time)).setText(data.get(position).slots.get(j).to);
					((TextView)v.findViewById(R.id.tv_each)).setText(data.get(position).slots.get(j).interval+" Min");

					// Days match by case-sensitive substring. For example, days "mon,wed" checks
					// Monday and Wednesday and clears the other five. "Mon" would match nothing.
					if(data.get(position).slots.get(j).days.contains("mon"))
						((CheckBox)v.findViewById(R.id.cb_mon)).setChecked(true);
					else
						((CheckBox)v.findViewById(R.id.cb_mon)).setChecked(false);

					if(data.get(position).slots.get(j).days.contains("tue"))
						((CheckBox)v.findViewById(R.id.cb_tues)).setChecked(true);
					else
						((CheckBox)v.findViewById(R.id.cb_tues)).setChecked(false);

					if(data.get(position).slots.get(j).days.contains("wed"))
						((CheckBox)v.findViewById(R.id.cb_wed)).setChecked(true);
					else
						((CheckBox)v.findViewById(R.id.cb_wed)).setChecked(false);

					if(data.get(position).slots.get(j).days.contains("thu"))
						((CheckBox)v.findViewById(R.id.cb_thurs)).setChecked(true);
					else
						((CheckBox)v.findViewById(R.id.cb_thurs)).setChecked(false);

					if(data.get(position).slots.get(j).days.contains("fri"))
						((CheckBox)v.findViewById(R.id.cb_fri)).setChecked(true);
					else
						((CheckBox)v.findViewById(R.id.cb_fri)).setChecked(false);

					if(data.get(position).slots.get(j).days.contains("sat"))
						((CheckBox)v.findViewById(R.id.cb_sat)).setChecked(true);
					else
						((CheckBox)v.findViewById(R.id.cb_sat)).setChecked(false);

					if(data.get(position).slots.get(j).days.contains("sun"))
						((CheckBox)v.findViewById(R.id.cb_sun)).setChecked(true);
					else
						((CheckBox)v.findViewById(R.id.cb_sun)).setChecked(false);

					// The shared slot item layout includes edit and delete icons, and both are
					// hidden on this screen.
					v.findViewById(R.id.iv_delete).setVisibility(View.GONE);
					v.findViewById(R.id.iv_edit).setVisibility(View.GONE);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					holder.ll.addView(v,param);
				}
			}

			// Only the first three image URLs are shown, and any beyond that are ignored. An empty
			// URL leaves its card visible but loads nothing into it.
			if(data.get(position).images!=null && data.get(position).images.size()>0){
				View v = inflater.inflate(R.layout.doctor_detail_clinic_image_item, null);
				final CardView cd1 = (CardView)v.findViewById(R.id.cd1);
				final CardView cd2 = (CardView)v.findViewById(R.id.cd2);
				final CardView cd3 = (CardView)v.findViewById(R.id.cd3);
				ImageView img1 = (ImageView)v.findViewById(R.id.img1);
				ImageView img2 = (ImageView)v.findViewById(R.id.img2);
				ImageView img3 = (ImageView)v.findViewById(R.id.img3);

				if(data.get(position).images.size()>=1){
					cd1.setVisibility(View.VISIBLE);
					if(!data.get(position).images.get(0).equalsIgnoreCase(""))
						Picasso.with(DoctorDetailScreen.this).load(data.get(position).images.get(0)).placeholder(R.drawable.image).error(R.drawable.image).into(img1);
				}

				if(data.get(position).images.size()>=2){
					cd2.setVisibility(View.VISIBLE);
					if(!data.get(position).images.get(1).equalsIgnoreCase(""))
						Picasso.with(DoctorDetailScreen.this).load(data.get(position).images.get(1)).placeholder(R.drawable.image).error(R.drawable.image).into(img2);
				}

				if(data.get(position).images.size()>=3){
					cd3.setVisibility(View.VISIBLE);
					if(!data.get(position).images.get(2).equalsIgnoreCase(""))
						Picasso.with(DoctorDetailScreen.this).load(data.get(position).images.get(2)).placeholder(R.drawable.image).error(R.drawable.image).into(img3);
				}

				// Each card opens NewsEvents with that image's URL. The URL is read from data at
				// tap time through the captured position.
				cd1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(DoctorDetailScreen.this, NewsEvents.class);
						intent.putExtra("url", data.get(position).images.get(0));
						intent.putExtra("title", "Clinic Image");
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});

				cd2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(DoctorDetailScreen.this, NewsEvents.class);
						intent.putExtra("url", data.get(position).images.get(1));
						intent.putExtra("title", "Clinic Image");
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});

				cd3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(DoctorDetailScreen.this, NewsEvents.class);
						intent.putExtra("url", data.get(position).images.get(2));
						intent.putExtra("title", "Clinic Image");
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				holder.ll.addView(v,param);
			}

			// The divider is a one-pixel-high coloured ImageView added last, so it always sits
			// under the slots and images.
			ImageView im = new ImageView(DoctorDetailScreen.this);
			im.setBackgroundColor(Color.parseColor("#464e5b"));

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			// The 15 is raw pixels, not dp, so the gap before the divider varies with screen
			// density.
			param.setMargins(0, 15, 0, 0);
			holder.ll.addView(im,param);
			return convertView;
		}

	}

	/**
	 * Caches the clinic title and the container that getView refills for each row.
	 */
	static class ViewClinicHolder {   
		public TextView tv_clinic;
		public LinearLayout ll;

		public ViewClinicHolder(View v) {
			this.tv_clinic = (TextView) v.findViewById(R.id.tv_clinic);
			this.ll = (LinearLayout) v.findViewById(R.id.ll);
		}
	}

	static class ViewHolder {   
		public TextView tv_address,tv_time;
		public ImageView ivDelete,ivEdit,iv_switch;
	}

	/**
	 * Sends a "Patient" category event with the given action, under a fixed screen name, using the
	 * application's shared tracker.
	 */
	public void googleAnalytic(String action)
	{				
		// The global flag gates every hit. When it is false, no tracker is fetched and nothing is
		// sent.
		if(MyConstant.sIsGoogleAnalyticsWorking)
		{
			Tracker tracker =((ObviVioApplication)getApplication()).getTracker();
			tracker.setScreenName("android_pt_doctor_detail_screen");
			tracker.send(new HitBuilders.EventBuilder()
			.setCategory("Patient")
			.setAction(action)
			.build());
		}
	}
}

/*
 * Shows a doctor's profile and clinic timings to a patient, and lets the patient like, dislike,
 * favourite, recommend, ask a question or book an appointment. Each server call builds a
 * RequestBean and a multipart body carrying the "doctorId" intent extra and the stored patient
 * token, then hands both to NetworkHandler. getServerResponse branches on the response's
 * "requestKey", whose handled values match the method names set on those beans, and updates the
 * views from the reply. The details reply fills the fields id, name, bean and mon, and id and name
 * gate the booking and question actions until it has arrived. Clinic time slots are parsed into
 * TimeSlot objects and shown in a ListView through SlotAdapter.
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

import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.FetchContacts;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Purpose: Open Clinc Detail with time slots.
 * </p>
 * 
 */
public class DoctorDetailFavoriteScreen extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Holds the doctor fields parsed from the latest details response; a fresh instance replaces
	 * it on each parse.
	 */
	private ContainerData bean;
	/**
	 * Server "Id" of the doctor. It stays empty until the details response sets it, and onTouch
	 * opens booking only once it is non-empty.
	 */
	private String id = "";
	/**
	 * Clinics with their time slots and images, rebuilt from "time_slot_arr" on each details
	 * response and handed to SlotAdapter.
	 */
	private ArrayList<TimeSlot> mon = new ArrayList<TimeSlot>();
	/**
	 * Request code for the contact picker, which onActivityResult uses to tell that result apart
	 * from screens started with request code 1.
	 */
	private int FETCH_CONTACTS = 3000;
	/**
	 * Doctor name from the details response. The ask-a-question tap does nothing while this is
	 * still empty.
	 */
	private String name = "";

	@Override
	protected void onResume() {
		// Runs on every resume, so a language stored under "LANG" while another screen was in
		// front applies when the user returns here.
		super.onResume();
		// Any stored value other than "hi" (compared ignoring case) falls back to English.
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")){
			Locale myLocale = new Locale("hi");
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			// Updates the base context's resource configuration so that later lookups through
			// those resources use the chosen locale.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}else{
			Locale myLocale = new Locale("en");
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initView looks up and wires views by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail_favorite_screen);
		initView();
		try {
			// The title comes from the optional "key" extra; without it the layout's own title
			// stays.
			if (getIntent().getStringExtra("key") != null)
				((TextView) findViewById(R.id.tv_title)).setText(getIntent()
						.getStringExtra("key"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sends the details request as soon as the views are wired. The profile, fees, rating and
		// slots are filled in later by getServerResponse.
		viewDoctorDetails();
		// The ask-a-question row is made visible and wired here rather than in initView; taps on
		// it still wait for name to be set.
		findViewById(R.id.rl_ask_a_question).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_ask_a_question).setOnClickListener(this);
	}

	/**
	 * Initialise view of View
	 */
	private void initView() {
		// The first two tabs use click listeners, while the booking tab uses a touch listener so
		// it can show a pressed state.
		findViewById(R.id.ll_tab1).setOnClickListener(this);
		findViewById(R.id.ll_tab2).setOnClickListener(this);
		// Touch rather than click, so onTouch can swap the pressed image on ACTION_DOWN and
		// restore it on release.
		findViewById(R.id.ll_tab3).setOnTouchListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.tv_favorite).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_emergency).setOnClickListener(this);
		findViewById(R.id.iv_qa).setOnClickListener(this);

		findViewById(R.id.tv_dislike).setOnClickListener(this);
		findViewById(R.id.tv_like).setOnClickListener(this);
		findViewById(R.id.tv_brouch).setOnClickListener(this);
		findViewById(R.id.rl_recommend).setOnClickListener(this);	
		// The fee info icon is wired and forced visible here; tapping it opens the fee note
		// positioned under the icon.
		findViewById(R.id.iv_info_fee).setOnClickListener(this);	
		findViewById(R.id.iv_info_fee).setVisibility(View.VISIBLE);
		// Applies the regular and bold typefaces from the app assets to the labels this screen
		// shows.
		applyFonts();
	}

	/**
	 * Set typface of the view
	 */
	private void applyFonts() {
		// Each call looks up a view by id, so every id used here must exist in
		// doctor_detail_favorite_screen.
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_name), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_profession), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_like), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_dislike), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_favorite), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_recommend), getAssets());

		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_service), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_services_offered), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_timing_label), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_timing_value), getAssets());

		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_clinic1), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_clinic_address1), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_exp_label1), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_exp_value1), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_timing_label1), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_timing_value1), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_timing_label1), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_timing_value1), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_brouch), getAssets());

		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_timing_label122), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_home_visit_fee), getAssets());

		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_timing_label124), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_qa_fee), getAssets());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The click sound plays before the switch, so every click routed here makes it.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;
		// RESULT_OK tells the calling screen to close as well; onActivityResult here treats the
		// same result from its own children in the same way.
		case R.id.iv_home:
			setResult(RESULT_OK);
			finish();
			break;
		// Request code 1 means a RESULT_OK from the emergency screen reaches the else branch of
		// onActivityResult and closes this screen too.
		case R.id.iv_emergency:
			Intent page = new Intent(this, MenuClickActivity.class);
			page.putExtra("page", "emergency");
			startActivityForResult(page, 1);
			overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);
			break;
		case R.id.iv_qa:
			Intent intent = new Intent(this, QA.class);
			intent.putExtra("page", "qa");
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);
			break;
		case R.id.tv_favorite:
			// Sends the request only while the label reads add_to_favorite. Once the doctor is a
			// favourite the label changes to favorite, so further taps are ignored.
			if(((TextView) findViewById(R.id.tv_favorite)).getText().toString().equalsIgnoreCase(getString(R.string.add_to_favorite)))
				addFavourites();
			break;
		case R.id.tv_dislike:
			// Both like and dislike go through one request; only the likeStatus value differs, and
			// the reply updates both counts.
			likeDislikeDoctor("Dislike");
			break;
		case R.id.tv_like:
			likeDislikeDoctor("Like");
			break;
		case R.id.rl_recommend:

			// Asks for confirmation before opening the contact picker; "No" just closes the
			// dialog.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.do_you_want_to_recommend_this_doctor));
			dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(DoctorDetailFavoriteScreen.this, FetchContacts.class);
					intent.putExtra("title", getString(R.string.contact_list));
					intent.putExtra("side", "patient");
					// The picker must return "name" and "mobile" extras with RESULT_OK, which
					// onActivityResult passes to send_recommendation.
					startActivityForResult(intent, FETCH_CONTACTS);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
			});
			dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});
			dialog.show();
			break;
		case R.id.rl_ask_a_question:
			// Before the details response sets name, this tap does nothing, because the question
			// screen needs the doctor's name.
			if(!name.equalsIgnoreCase("")){
				Intent intent_new = new Intent(DoctorDetailFavoriteScreen.this, QA_New.class);
				intent_new.putExtra("name", name);
				// The doctor id is passed straight from this screen's intent, not from the parsed
				// id field.
				intent_new.putExtra("doctorId", getIntent().getStringExtra("doctorId"));
				startActivity(intent_new);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			break;
		case R.id.ll_tab1:
			// Selects the information tab: it gets the more opaque tint, its scroll view sc is
			// shown and the clinic scroll view sc1 is hidden.
			findViewById(R.id.ll_tab1).setBackgroundColor(Color.parseColor("#99f4f4f4"));
			findViewById(R.id.ll_tab2).setBackgroundColor(Color.parseColor("#33f4f4f4"));
			findViewById(R.id.sc1).setVisibility(View.GONE);
			findViewById(R.id.sc).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.iv_detail)).setImageResource(R.drawable.clinic_detail_over);
			((ImageView) findViewById(R.id.iv_info)).setImageResource(R.drawable.dr_information_on);
			break;
		case R.id.ll_tab2:
			// Mirror of the first tab: shows the clinic scroll view sc1 and swaps both tab icons
			// to their opposite states.
			findViewById(R.id.ll_tab1).setBackgroundColor(Color.parseColor("#33f4f4f4"));
			findViewById(R.id.ll_tab2).setBackgroundColor(Color.parseColor("#99f4f4f4"));
			findViewById(R.id.sc1).setVisibility(View.VISIBLE);
			findViewById(R.id.sc).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.iv_detail)).setImageResource(R.drawable.clinic_detail_on);
			((ImageView) findViewById(R.id.iv_info)).setImageResource(R.drawable.dr_information_over);
			break;
		case R.id.iv_info_fee:
			// The info dialog is placed just under the fee icon instead of in the centre of the
			// screen.
			final Dialog dialog1 = new Dialog(this, R.style.ThemeDialogCustom);
			dialog1.setContentView(R.layout.annual_subscription_fee_dialog);
			((TextView) dialog1.findViewById(R.id.tv_text)).setText(getString(R.string.this_fee_is_indcative));
			WindowManager.LayoutParams wmlp = dialog1.getWindow()
					.getAttributes();
			int[] loc = new int[2];
			// With TOP gravity, wmlp.y is an offset from the top edge, so the icon's screen
			// position can be used directly.
			wmlp.gravity = Gravity.TOP;
			wmlp.x = 0;
			// Reads the icon's on-screen coordinates into loc; loc[1] is its top edge in pixels.
			findViewById(R.id.iv_info_fee).getLocationOnScreen(loc);
			// Adds 30dp converted to pixels. For example, at density 2.0 with the icon top at
			// 400px, 30dp becomes 60px and the dialog's y is 460.
			wmlp.y = loc[1]
					+ Math.round(TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
									.getDisplayMetrics()));
			dialog1.show();
			break;
		case R.id.tv_brouch:
			// Opens the brochure screen for this doctor using the same doctorId extra the server
			// requests send.
			Intent intent_broucher = new Intent(this, Broucher.class);
			intent_broucher.putExtra("page", "qa");
			intent_broucher.putExtra("doctorId", getIntent().getStringExtra("doctorId"));
			startActivity(intent_broucher);
			overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);
			break;
		}		
	}

	/**
	 * Add doctor in Favourite
	 */

	public void addFavourites(){		
		// Sends doctorId and token. A success reply with requestKey "addFavourites" turns the
		// favourite label yellow in getServerResponse.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("addFavourites");			

			// The doctor id always comes from the launching intent's "doctorId" extra, not from
			// the id parsed from the details reply.
			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			// The request is handed off here; the screen changes only when the reply is handled in
			// getServerResponse.
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			// A failure while building the body is only printed, so no request goes out and the
			// user sees nothing.
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, the booking tab shows its pressed image and the more opaque tint and plays the
		// click sound.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			UtilFunction.playSound(getApplicationContext());
			((ImageView) findViewById(R.id.iv_appointment))
			.setImageResource(R.drawable.book_appointment_over);
			findViewById(R.id.ll_tab3).setBackgroundColor(
					Color.parseColor("#99f4f4f4"));

		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			((ImageView) findViewById(R.id.iv_appointment))
			.setImageResource(R.drawable.book_appointment_on);
			// Both release and cancel restore the normal look, so a gesture that slides off the
			// tab does not leave it pressed.
			findViewById(R.id.ll_tab3).setBackgroundColor(
					Color.parseColor("#33f4f4f4"));
			// Only a real release opens booking, and only once id has been set from the details
			// response; a cancel restores the look and does nothing more.
			if(event.getAction() == MotionEvent.ACTION_UP && !id.equalsIgnoreCase("")){
				Intent intent = new Intent(this, BookAnAppointment.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);
			}
		}
		// Returning true consumes ACTION_DOWN, which Android requires for this listener to receive
		// the later ACTION_UP or ACTION_CANCEL of the same gesture.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the contact picker sends the recommendation; a cancelled picker leaves
		// this screen as it is.
		if (resultCode == RESULT_OK && requestCode == FETCH_CONTACTS) {
			try {
				// The picker's "mobile" extra becomes the "number" field of the request.
				send_recommendation(data.getStringExtra("name"), data.getStringExtra("mobile"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(resultCode == RESULT_OK){
			// Any other child that returns RESULT_OK, such as the screens started with request
			// code 1, closes this screen and passes RESULT_OK on, as the home button does.
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Like and Dislike Doctor
	 */
	public void likeDislikeDoctor(String statusFlag) {

		// Same request shape as the other calls plus likeStatus, which is "Like" or "Dislike" as
		// passed from onClick.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("likeDislikeDoctor");			

			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.getString("Token_PATIENT")));
			// The reply carries fresh counts and both status flags, which getServerResponse uses
			// to repaint both buttons.
			reqEntity.addPart("likeStatus", new StringBody(
					statusFlag));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send recommendation
	 */

	public void send_recommendation(String name, String number){		
		// Sends the chosen contact's name and number with the doctor id, and the server's
		// "message" in a success reply is shown in a dialog.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("send_recommendation");			

			reqEntity.addPart("name",new StringBody(name));
			reqEntity.addPart("number",new StringBody(number));
			// This call sends the doctor id under "doctor_id", while the other requests here use
			// "doctorId".
			reqEntity.addPart("doctor_id", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *Get Doctor Details
	 */

	public void viewDoctorDetails() {
		// Called once from onCreate. Its reply fills every profile view, the rating, the favourite
		// and like states and the slot list.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("viewDoctorDetails");			

			// If the "doctorId" extra is missing, building the body can fail, and the catch below
			// only prints the error, so nothing is loaded.
			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
					.getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle the server response for the requests sent from this screen.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			// A missing or non-SUCCESS status falls to the failure dialog below, and a null
			// response shows the network error toast.
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {				

				// The requestKey chooses the handler; a success reply with any other key changes
				// nothing, and a missing key throws and is caught.
				if (responseData.getString("requestKey").equalsIgnoreCase("viewDoctorDetails")) {			

					// All profile data sits under "doctorArray"; without it the screen keeps its
					// layout defaults and id and name stay empty.
					if (!responseData.isNull("doctorArray")) {
						JSONObject obj = responseData.getJSONObject("doctorArray");
						bean = new ContainerData();
						// Each field is read only when present and non-null, so absent fields
						// leave both the bean and the view untouched.
						if (!obj.isNull("Id")) 
							id = obj.getString("Id");
						if (!obj.isNull("doctorUniqId")) 
							bean.unique_id = obj.getString("doctorUniqId");
						if (!obj.isNull("Name")) {
							bean.name = obj.getString("Name");
							// Copied into the name field as well, which enables the ask-a-question
							// tap.
							name = obj.getString("Name");
							((TextView) findViewById(R.id.tv_name)).setText(bean.name);
						}

						if (!obj.isNull("Address")) 
							bean.address = obj.getString("Address");

						if (!obj.isNull("mobileNumber")) 
							bean.mobile_number = obj.getString("mobileNumber");

						if (!obj.isNull("Country")) 
							bean.country = obj.getString("Country");

						if (!obj.isNull("State")) 
							bean.state = obj.getString("State");

						if (!obj.isNull("City")) 
							bean.city = obj.getString("City");

						if (!obj.isNull("pinCode")) 
							bean.pinCode = obj.getString("pinCode");

						if (!obj.isNull("Latitude")) 
							bean.lat = obj.getString("Latitude");

						if (!obj.isNull("Longitude")) 
							bean.lng = obj.getString("Longitude");

						if (!obj.isNull("Speciality")) {
							bean.profession = obj.getString("Speciality");
							((TextView) findViewById(R.id.tv_profession)).setText(bean.profession);
							((TextView) findViewById(R.id.tv_clinic_address1)).setText(bean.profession);
						}

						if (!obj.isNull("imageUrl")) {
							bean.imageUrl = obj.getString("imageUrl");
							// Loaded through the app's ImageLoader, created with
							// R.drawable.profile_default, into the profile picture view.
							ImageLoader.getInstance(this, R.drawable.profile_default).DisplayImage(
									bean.imageUrl,
									(ImageView) findViewById(R.id.iv_profile_pic));
						}						

						if (!obj.isNull("homeVisitCharges")) {
							// "0" or an empty string shows "N/A". For example, "500" shows "500
							// INR", while "0" and a missing key both show "N/A".
							if(!obj.getString("homeVisitCharges").equalsIgnoreCase("0") && !obj.getString("homeVisitCharges").equalsIgnoreCase(""))
								((TextView) findViewById(R.id.tv_home_visit_fee)).setText(obj.getString("homeVisitCharges") + " INR");
							else
								((TextView) findViewById(R.id.tv_home_visit_fee)).setText("N/A");
						}else
							((TextView) findViewById(R.id.tv_home_visit_fee)).setText("N/A");

						if (!obj.isNull("qafees")) {
							// Same rule as the home visit fee: "0", "" or a missing value shows
							// "N/A", anything else gets the " INR" suffix.
							if(!obj.getString("qafees").equalsIgnoreCase("0") && !obj.getString("qafees").equalsIgnoreCase(""))
								((TextView) findViewById(R.id.tv_qa_fee)).setText(obj.getString("qafees") + " INR");
							else
								((TextView) findViewById(R.id.tv_qa_fee)).setText("N/A");
						}else
							((TextView) findViewById(R.id.tv_qa_fee)).setText("N/A");
						
						if (!obj.isNull("ConsulationFee")) {
							// The consultation fee is shown without the zero check, so "0" would
							// show as "0 INR".
							bean.fees = obj.getString("ConsulationFee");
							((TextView) findViewById(R.id.tv_timing_value)).setText(bean.fees + " INR");
						}

						// Shown as sent by the server, with no formatting.
						if (!obj.isNull("service_offered")) 
							((TextView) findViewById(R.id.tv_services_offered)).setText(obj.getString("service_offered"));		

						// Ratings 0 to 4 light that many stars (a fraction is truncated), and any
						// other integer lights all five. A non-numeric value throws, which skips
						// every field parsed after this one.
						if (!obj.isNull("doctorRating")) {
							bean.rating = obj.getString("doctorRating");
							// For example, "4.9" casts to 4 and lights four stars, while "7" goes
							// to the final branch and lights all five.
							if((int)Double.parseDouble(bean.rating) == 0)
							{
								((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else if((int)Double.parseDouble(bean.rating) == 1)
							{
								((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else if((int)Double.parseDouble(bean.rating) == 2)
							{
								((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else if((int)Double.parseDouble(bean.rating) == 3)
							{
								((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else if((int)Double.parseDouble(bean.rating) == 4)
							{
								((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else
							{
								((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_active);
							}
						}		

						if (!obj.isNull("certificateStatus")){
							bean.certified =obj.getString("certificateStatus");
							// "Yes" in any letter case shows the certified badge, and any other
							// value hides it; a missing key leaves the layout default.
							if(bean.certified.equalsIgnoreCase("Yes")) 
								findViewById(R.id.iv_ceritifed).setVisibility(View.VISIBLE);
							else
								findViewById(R.id.iv_ceritifed).setVisibility(View.GONE);
						}

						if (!obj.isNull("likeCount")) {
							// The like and dislike counts are shown as the button labels
							// themselves.
							bean.like = obj.getString("likeCount");
							((TextView) findViewById(R.id.tv_like)).setText(bean.like);
						}
						if (!obj.isNull("dislikeCount")){
							bean.dislike = obj.getString("dislikeCount");
							((TextView) findViewById(R.id.tv_dislike)).setText(bean.dislike);
						}

						if (!obj.isNull("workExperiance")) {
							// Suffixed with " years", so "5" shows "5 years".
							bean.workExp = obj.getString("workExperiance");
							((TextView) findViewById(R.id.tv_timing_value1)).setText(bean.workExp + " years");
						}
						if (!obj.isNull("qualification")) {
							// The qualification is shown in the view named tv_exp_value1, while
							// experience goes into tv_timing_value1.
							bean.qualification = obj.getString("qualification");
							((TextView) findViewById(R.id.tv_exp_value1)).setText(bean.qualification);
						}

						if (!obj.isNull("favouriteStatus")){
							bean.favStatus =obj.getString("favouriteStatus");
							// This label text is what onClick compares against add_to_favorite.
							// "Yes" marks the doctor as favourite and disables the tap, and any
							// other value re-enables it.
							if(bean.favStatus.equalsIgnoreCase("Yes"))
							{
								Drawable img = getResources().getDrawable(R.drawable.favorite_icon_yellow);
								((ImageView) findViewById(R.id.iv_favorite)).setImageDrawable(img);
								((TextView) findViewById(R.id.tv_favorite)).setText(getString(R.string.favorite));
								((TextView) findViewById(R.id.tv_favorite)).setTextColor(Color.parseColor("#fff200"));
							}
							else
							{
								Drawable img = getResources().getDrawable(R.drawable.favorite_icon);
								((ImageView) findViewById(R.id.iv_favorite)).setImageDrawable(img);
								((TextView) findViewById(R.id.tv_favorite)).setText(getString(R.string.add_to_favorite));
								((TextView) findViewById(R.id.tv_favorite)).setTextColor(Color.WHITE);
							}
						}

						if (!obj.isNull("patientLikeStatus")){
							// Only "No" gives the plain like icon; any other value gives the
							// highlighted blue one.
							if(obj.getString("patientLikeStatus").equalsIgnoreCase("No"))
							{
								Drawable img = getResources().getDrawable(R.drawable.like);
								((TextView) findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}
							else
							{
								Drawable img = getResources().getDrawable(R.drawable.like_blue);
								((TextView) findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}
						}

						if (!obj.isNull("patientDisLikeStatus")){
							// Same rule for dislike: "No" gives the plain icon and anything else
							// the blue one.
							if(obj.getString("patientDisLikeStatus").equalsIgnoreCase("No"))
							{
								Drawable img = getResources().getDrawable(R.drawable.dislike_small);
								((TextView) findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}
							else
							{
								Drawable img = getResources().getDrawable(R.drawable.dislike_blue);
								((TextView) findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}
						}				

						if (!obj.isNull("time_slot_arr")){
							// A new list replaces the old one, so a second details reply does not
							// append to the clinics from the first.
							mon = new ArrayList<DoctorDetailFavoriteScreen.TimeSlot>();
							JSONArray array = obj.getJSONArray("time_slot_arr");
							// An empty array still reaches the adapter below, which then shows an
							// empty list.
							if(array != null && array.length() > 0){
								for(int i = 0; i < array.length() ; i++){
									// This local bean is a TimeSlot and hides the ContainerData
									// field of the same name inside the loop.
									TimeSlot bean = new TimeSlot();
									JSONObject obj2 = array.getJSONObject(i);
									if(!obj2.isNull("clinicAddress"))
										bean.address = obj2.getString("clinicAddress");
									// Without "time_slot", the clinic keeps the empty slots list
									// from its field initialiser, and the adapter then adds no
									// slot rows.
									if(!array.getJSONObject(i).isNull("time_slot")){
										JSONArray arr = array.getJSONObject(i).getJSONArray("time_slot");
										bean.slots = new ArrayList<DoctorDetailFavoriteScreen.TimeSlot1>();
										if(arr != null && arr.length() > 0){
											for(int j = 0 ; j < arr.length() ; j++){
												JSONObject obj_new = arr.getJSONObject(j);
												TimeSlot1 b =  new TimeSlot1();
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
												// Each slot keeps its strings as sent; keys that are
												// absent stay null, except days, which defaults to
												// "".
												bean.slots.add(b);
											}
										}
									}

									if (!obj2.isNull("clinic_image")) {
										JSONArray array1 = obj2.getJSONArray("clinic_image");
										if(array1 != null && array1.length() > 0){
											for(int j = 0 ; j < array1.length() ; j++){
												// Every image entry must have an "image" key. A
												// missing one throws, which skips the rest of this
												// parse, including setting the adapter.
												bean.images.add(array1.getJSONObject(j).getString("image"));
											}
										}
									}
									// Clinics keep the server's order, which is also their row
									// order in the list.
									mon.add(bean);
								}
							}
							// The adapter is created only when "time_slot_arr" is present;
							// otherwise the ListView keeps whatever adapter it had.
							SlotAdapter slotAdapter = new SlotAdapter(this, mon ,R.layout.doctor_time_slot_new);
							((ListView) findViewById(R.id.lv_slot)).setAdapter(slotAdapter);

						}

					}

				}
				else if (responseData.getString("requestKey").equalsIgnoreCase("likeDislikeDoctor")) {
					((TextView) findViewById(R.id.tv_like)).setText(responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").getString("likeCount"));
					((TextView) findViewById(R.id.tv_dislike)).setText(responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").getString("dislikeCount"));

						// Both flags are applied in turn. For example, likeStatus "Yes" with
						// disLikeStatus "No" gives a blue like icon and a plain dislike icon.
						if (!responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").isNull("likeStatus")) {
							if(responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").getString("likeStatus").equalsIgnoreCase("No"))
							{
								Drawable img = getResources().getDrawable(R.drawable.like);
								((TextView) findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}
							else
							{
								// A liked state also resets the dislike icon to plain, because the
								// two states are shown as exclusive.
								Drawable img = getResources().getDrawable(R.drawable.like_blue);
								((TextView) findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
								Drawable img1 = getResources().getDrawable(R.drawable.dislike_small);
								((TextView) findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
							}
						}		
						if (!responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").isNull("disLikeStatus")) {
							if(responseData.getJSONObject("currentStatus").getJSONObject("likeDislikeDetails").getString("disLikeStatus").equalsIgnoreCase("No"))
							{
								Drawable img = getResources().getDrawable(R.drawable.dislike_small);
								((TextView) findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
							}
							else
							{
								Drawable img = getResources().getDrawable(R.drawable.dislike_blue);
								((TextView) findViewById(R.id.tv_dislike)).setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
								// A disliked state likewise resets the like icon to plain. Since
								// this check runs second, it wins if both flags are not "No".
								Drawable img1 = getResources().getDrawable(R.drawable.like);
								((TextView) findViewById(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
							}
						}
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase("addFavourites")) {
					// Matches the favouriteStatus "Yes" state of the details reply, so the
					// favourite tap is ignored from now on.
					Drawable img = getResources().getDrawable(R.drawable.favorite_icon_yellow);
					((ImageView) findViewById(R.id.iv_favorite)).setImageDrawable(img);
					((TextView) findViewById(R.id.tv_favorite)).setText(getString(R.string.favorite));
					((TextView) findViewById(R.id.tv_favorite)).setTextColor(Color.parseColor("#fff200"));
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase("send_recommendation")) {
					// A success reply to a recommendation shows the server's message in the same
					// dialog used for failures.
					showFailureDialog(responseData.getString("message"));
				}

			} else if (responseData != null) {
				if (this != null)
					showFailureDialog(responseData.getString("message"));
			} else {
				// A null response means no usable reply reached this handler, and only a short
				// toast is shown.
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		}catch (JSONException je) {
			// A parse error stops handling partway, so views set before the error keep their new
			// values and later ones keep their old values.
			je.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Show Dialog on Failure.
	 * 
	 * @param message
	 *            of type String
	 */
	public void showFailureDialog(String message) {
		// The dialog can be closed by the OK button or, since it is cancelable, with back or an
		// outside touch.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * One clinic: its address, its time ranges and its image URLs. Both lists start empty, so the
	 * adapter's size checks hold even when the server omits them.
	 */
	public class TimeSlot{
		public String address;
		public ArrayList<TimeSlot1> slots = new ArrayList<TimeSlot1>();
		public ArrayList<String> images = new ArrayList<String>();
	}

	/**
	 * One time range of a clinic, kept as the server's strings. Only from, to, interval and days
	 * are shown by the adapter.
	 */
	public class TimeSlot1{
		public String to;
		public String from;
		public String interval;
		/**
		 * Defaults to "" so the adapter's day checks can call contains even when the server sends
		 * no "days".
		 */
		public String days="";
		public String id;
		public String clinic_id;
	}

	/**
	 * Fields copied from "doctorArray" where present; fields that the reply never sets stay null.
	 */
	private class ContainerData {
		public String name;
		public String address;
		public String clinicName;
		public String mobile_number;
		public String qualification;
		public String city;
		public String state;
		private String fees;
		private String profession;
		private String imageUrl;
		public ArrayList<String> addresses;
		public String day1;
		public String day2;
		public String day3;
		public String day4;
		public String day5;
		public String day6;
		public String day7;
		public String lat;
		public String lng;
		public String unique_id;
		public String pinCode;
		public String country;
		private String certified;
		public String like;
		public String dislike;
		public String favStatus;
		private String rating;
		public String workExp;
	}	


	/**
	 * One row per clinic. Each row shows the clinic address, then a child view per time range,
	 * then an optional image strip and a divider line, all rebuilt on every bind.
	 */
	private class SlotAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<TimeSlot> data;
		private int layout;

		/**
		 * Initialise Adapter
		 */
		public SlotAdapter(Context con, ArrayList<TimeSlot> d, int i) {
			// Keeps the list reference it was given rather than a copy; the layout id inflates
			// each row.
			inflater = LayoutInflater.from(con);
			data = d;
			layout = i;
		}

		public void initialize(ArrayList<TimeSlot> d) {
			// Swaps the backing list only; the ListView redraws after notifyDataSetChanged is
			// called.
			data = d;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Row count equals the number of clinics; data must not be null.
			return data.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, because the clinics carry no stable numeric id
			// here.
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewClinicHolder holder;
			// New rows are inflated and tagged with a holder; recycled rows reuse the holder,
			// which saves the view lookups.
			if (convertView == null) {
				convertView = inflater.inflate(layout, null);
				holder = new ViewClinicHolder(convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewClinicHolder) convertView.getTag();

			// Rows show the clinic address; the doctor's name and speciality are shown outside the
			// list.
			holder.tv_clinic.setText(data.get(position).address);

			// Required because rows are recycled: without clearing, a reused row would keep the
			// slot, image and divider views of the position it showed before.
			holder.ll.removeAllViews();
			
			// Each time range adds one inflated child to the row's container, in the server's
			// order.
			if(data.get(position).slots != null && data.get(position).slots.size() > 0){
				for(int j = 0 ; j < data.get(position).slots.size() ; j++){
					View v = inflater.inflate(R.layout.doctor_time_slot_new_item, null);
					((TextView) v.findViewById(R.id.tv_from_time)).setText(data.get(position).slots.get(j).from);
					((TextView) v.findViewById(R.id.tv_to_time)).setText(data.get(position).slots.get(j).to);
					((TextView) v.findViewById(R.id.tv_each)).setText(data.get(position).slots.get(j).interval+" Min");
					// The days string is searched for three-letter lowercase keys. For example,
					// "mon,wed" checks Monday and Wednesday and unchecks the rest; contains is
					// case-sensitive, so "Mon" would not match.
					if(data.get(position).slots.get(j).days.contains("mon"))
						((CheckBox) v.findViewById(R.id.cb_mon)).setChecked(true);
					else
						((CheckBox) v.findViewById(R.id.cb_mon)).setChecked(false);
					if(data.get(position).slots.get(j).days.contains("tue"))
						((CheckBox) v.findViewById(R.id.cb_tues)).setChecked(true);
					else
						((CheckBox) v.findViewById(R.id.cb_tues)).setChecked(false);
					if(data.get(position).slots.get(j).days.contains("wed"))
						((CheckBox) v.findViewById(R.id.cb_wed)).setChecked(true);
					else
						((CheckBox) v.findViewById(R.id.cb_wed)).setChecked(false);
					if(data.get(position).slots.get(j).days.contains("thu"))
						((CheckBox) v.findViewById(R.id.cb_thurs)).setChecked(true);
					else
						((CheckBox) v.findViewById(R.id.cb_thurs)).setChecked(false);
					if(data.get(position).slots.get(j).days.contains("fri"))
						((CheckBox) v.findViewById(R.id.cb_fri)).setChecked(true);
					else
						((CheckBox) v.findViewById(R.id.cb_fri)).setChecked(false);
					if(data.get(position).slots.get(j).days.contains("sat"))
						((CheckBox) v.findViewById(R.id.cb_sat)).setChecked(true);
					else
						((CheckBox) v.findViewById(R.id.cb_sat)).setChecked(false);
					if(data.get(position).slots.get(j).days.contains("sun"))
						((CheckBox) v.findViewById(R.id.cb_sun)).setChecked(true);
					else
						((CheckBox) v.findViewById(R.id.cb_sun)).setChecked(false);
					// Edit and delete are hidden, because the patient only views these slots.
					v.findViewById(R.id.iv_delete).setVisibility(View.GONE);
					v.findViewById(R.id.iv_edit).setVisibility(View.GONE);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
					holder.ll.addView(v, param);
				}
			}
			
			// Up to three images are shown; any beyond the third are ignored.
			if(data.get(position).images != null && data.get(position).images.size() > 0){
				View v = inflater.inflate(R.layout.doctor_detail_clinic_image_item, null);
				CardView cd1 = (CardView) v.findViewById(R.id.cd1);
				CardView cd2 = (CardView) v.findViewById(R.id.cd2);
				CardView cd3 = (CardView) v.findViewById(R.id.cd3);
				ImageView img1 = (ImageView) v.findViewById(R.id.img1);
				ImageView img2 = (ImageView) v.findViewById(R.id.img2);
				ImageView img3 = (ImageView) v.findViewById(R.id.img3);
				// Each card is made visible only when an image exists at its index, and an empty
				// URL leaves its image view unloaded.
				if(data.get(position).images.size() >= 1){
					cd1.setVisibility(View.VISIBLE);
					// Picasso shows R.drawable.image while the image loads and if it fails.
					if(!data.get(position).images.get(0).equalsIgnoreCase(""))
						Picasso.with(DoctorDetailFavoriteScreen.this).load(data.get(position).images.get(0) ).placeholder(R.drawable.image).error(R.drawable.image).into(img1);
				}
				if(data.get(position).images.size() >= 2){
					cd2.setVisibility(View.VISIBLE);
					if(!data.get(position).images.get(1).equalsIgnoreCase(""))
						Picasso.with(DoctorDetailFavoriteScreen.this).load(data.get(position).images.get(1) ).placeholder(R.drawable.image).error(R.drawable.image).into(img2);
				}
				if(data.get(position).images.size() >= 3){
					cd3.setVisibility(View.VISIBLE);
					if(!data.get(position).images.get(2).equalsIgnoreCase(""))
						Picasso.with(DoctorDetailFavoriteScreen.this).load(data.get(position).images.get(2) ).placeholder(R.drawable.image).error(R.drawable.image).into(img3);
				}
				
				// Each card opens its image in the NewsEvents screen, passing the image URL at the
				// card's index.
				cd1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(DoctorDetailFavoriteScreen.this, NewsEvents.class);
						intent.putExtra("url", data.get(position).images.get(0) );
						intent.putExtra("title", "Clinic Image" );
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});
				cd2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(DoctorDetailFavoriteScreen.this, NewsEvents.class);
						intent.putExtra("url", data.get(position).images.get(1) );
						intent.putExtra("title", "Clinic Image" );
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});
				cd3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(DoctorDetailFavoriteScreen.this, NewsEvents.class);
						intent.putExtra("url", data.get(position).images.get(2) );
						intent.putExtra("title", "Clinic Image" );
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				holder.ll.addView(v, param);
			}
			// A one-pixel divider ends every row, whether or not the clinic has slots or images.
			ImageView im = new ImageView(DoctorDetailFavoriteScreen.this);
			im.setBackgroundColor(Color.parseColor("#464e5b"));
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
			// The 15 passed to setMargins is taken as pixels, not dp.
			param.setMargins(0, 15, 0, 0);
			holder.ll.addView(im, param);
			return convertView;
		}
	}

	/**
	 * Caches the row's address label and slot container, so binding a recycled row does not need
	 * to search its views again.
	 */
	static class ViewClinicHolder {
		public LinearLayout ll;
		public TextView tv_clinic;

		public ViewClinicHolder(View v) {
			tv_clinic = (TextView) v.findViewById(R.id.tv_clinic);
			ll = (LinearLayout) v.findViewById(R.id.ll);
		}
	}
	
	static class ViewHolder {
		public TextView tv_time, tv_address;
		public ImageView ivDelete, ivEdit, iv_switch;
	}
}

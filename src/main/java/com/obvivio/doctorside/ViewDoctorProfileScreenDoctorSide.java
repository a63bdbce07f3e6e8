/*
 * Shows a doctor's profile as a read-only screen with two tabs. onCreate wires the listeners, then
 * viewDoctorDetails posts the doctor id from the intent and the stored token as a multipart
 * request. getServerResponse parses a successful viewDoctorDetails reply, writes the header, fee,
 * rating and qualification views directly, and builds a list of clinics (TimeSlot) that
 * SlotAdapter renders as rows of weekly slots and up to three images. The id field links parsing
 * to booking: onTouch opens BookAnAppointment only after a reply has set it, and onActivityResult
 * passes RESULT_OK back up the stack.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.BookAnAppointment;
import com.obvivio.Broucher;
import com.obvivio.NewsEvents;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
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
 * Tab, back and brochure taps arrive through onClick. The booking tab uses onTouch instead, so its
 * pressed look can follow the finger.
 */
public class ViewDoctorProfileScreenDoctorSide extends Activity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Stays empty until a reply carries "Id". While it is empty, a touch on the booking tab
	 * changes the tab's look but opens nothing.
	 */
	private String id="";
	/**
	 * Replaced with a new object on every successful viewDoctorDetails reply. It keeps a copy of
	 * the parsed values next to the views that show them.
	 */
	private ContainerData bean;
	/**
	 * The clinic list that getServerResponse fills and hands to SlotAdapter. The adapter keeps
	 * this same list, not a copy.
	 */
	private ArrayList<TimeSlot> mon=new ArrayList<>();
	/**
	 * Gives one ListView row per clinic. The row layout id comes from the caller, and each row's
	 * inner LinearLayout is rebuilt on every bind.
	 */
	private class SlotAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<TimeSlot> data;
		private int layout;

		public SlotAdapter(Context con,ArrayList<TimeSlot> d,int id) {
			inflater=LayoutInflater.from(con);
			data=d;
			layout=id;
		}

		/**
		 * Swaps the backing list without calling notifyDataSetChanged, so the ListView redraws
		 * only when something else triggers it.
		 */
		public void initialize(ArrayList<TimeSlot> d)
		{
			data=d;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses convertView through the ViewClinicHolder kept in its tag, which saves the
		 * findViewById calls. The slot and image child views are still inflated fresh on every
		 * call, because the holder's LinearLayout is emptied and refilled each time.
		 */
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ViewClinicHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(layout, null);
				holder=new ViewClinicHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder=(ViewClinicHolder)convertView.getTag();
			}
			holder.tv_clinic.setText(data.get(position).address);

			// A recycled row still holds the slots, images and separator of the clinic it showed
			// before. Without this clear, those views would pile up under the new clinic.
			holder.ll.removeAllViews();
			// Each slot becomes one inflated item showing from and to as received, plus the
			// interval with " Min" added. For example, interval "15" shows "15 Min".
			if(data.get(position).slots!=null && data.get(position).slots.size()>0)
			{
				for(int j=0;j<data.get(position).slots.size();j++)
				{
					View v=inflater.inflate(R.layout.doctor_time_slot_new_item, null);
					((TextView)v.findViewById(R.id.tv_from_time)).setText(data.get(position).slots.get(j).from);
					((TextView)v.findViewById(R.id.tv_to_time)).setText(data.get(position).slots.get(j).to);
					((TextView)v.findViewById(R.id.tv_each)).setText(data.get(position).slots.get(j).interval+" Min");
					// Days are matched by substring, not parsed. A days value of "mon,wed,sat"
					// checks Monday, Wednesday and Saturday and clears the other four. Each
					// checkbox is set both ways, so the result does not depend on the layout's
					// default state.
					if(data.get(position).slots.get(j).days.contains("mon"))
					{
						((CheckBox)v.findViewById(R.id.cb_mon)).setChecked(true);
					}
					else
					{
						((CheckBox)v.findViewById(R.id.cb_mon)).setChecked(false);
					}
					if(data.get(position).slots.get(j).days.contains("tue"))
					{
						((CheckBox)v.findViewById(R.id.cb_tues)).setChecked(true);
					}
					else
					{
						((CheckBox)v.findViewById(R.id.cb_tues)).setChecked(false);
					}
					if(data.get(position).slots.get(j).days.contains("wed"))
					{
						((CheckBox)v.findViewById(R.id.cb_wed)).setChecked(true);
					}
					else
					{
						((CheckBox)v.findViewById(R.id.cb_wed)).setChecked(false);
					}
					if(data.get(position).slots.get(j).days.contains("thu"))
					{
						((CheckBox)v.findViewById(R.id.cb_thurs)).setChecked(true);
					}
					else
					{
						((CheckBox)v.findViewById(R.id.cb_thurs)).setChecked(false);
					}
					if(data.get(position).slots.get(j).days.contains("fri"))
					{
						((CheckBox)v.findViewById(R.id.cb_fri)).setChecked(true);
					}
					else
					{
						((CheckBox)v.findViewById(R.id.cb_fri)).setChecked(false);
					}
					if(data.get(position).slots.get(j).days.contains("sat"))
					{
						((CheckBox)v.findViewById(R.id.cb_sat)).setChecked(true);
					}
					else
					{
						((CheckBox)v.findViewById(R.id.cb_sat)).setChecked(false);
					}
					if(data.get(position).slots.get(j).days.contains("sun"))
					{
						((CheckBox)v.findViewById(R.id.cb_sun)).setChecked(true);
					}
					else
					{
						((CheckBox)v.findViewById(R.id.cb_sun)).setChecked(false);
					}
					// Edit and delete are hidden because this screen only displays the schedule.
					v.findViewById(R.id.iv_delete).setVisibility(View.GONE);
					v.findViewById(R.id.iv_edit).setVisibility(View.GONE);
					LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					holder.ll.addView(v,param);
				}
			}
			// At most one image strip is added per clinic, and only the first three URLs are used.
			// For example, two URLs make cd1 and cd2 visible, while cd3 keeps the visibility its
			// layout gives it.
			if(data.get(position).images!=null && data.get(position).images.size()>0)
			{
				View v=inflater.inflate(R.layout.doctor_detail_clinic_image_item, null);
				CardView cd1=(CardView)v.findViewById(R.id.cd1);
				CardView cd2=(CardView)v.findViewById(R.id.cd2);
				CardView cd3=(CardView)v.findViewById(R.id.cd3);
				ImageView img1=(ImageView)v.findViewById(R.id.img1);
				ImageView img2=(ImageView)v.findViewById(R.id.img2);
				ImageView img3=(ImageView)v.findViewById(R.id.img3);
				if(data.get(position).images.size()>=1)
				{
					cd1.setVisibility(View.VISIBLE);
					// An empty URL still makes the card visible but skips Picasso, so the
					// ImageView keeps whatever the layout put there. Otherwise R.drawable.image
					// shows while loading and also on a failed load.
					if(!data.get(position).images.get(0).equalsIgnoreCase(""))
					{
						Picasso.with(ViewDoctorProfileScreenDoctorSide.this).load(data.get(position).images.get(0))
						.placeholder(R.drawable.image)
						.error(R.drawable.image).into(img1);
					}
				}
				if(data.get(position).images.size()>=2)
				{
					cd2.setVisibility(View.VISIBLE);
					if(!data.get(position).images.get(1).equalsIgnoreCase(""))
					{
						Picasso.with(ViewDoctorProfileScreenDoctorSide.this).load(data.get(position).images.get(1))
						.placeholder(R.drawable.image)
						.error(R.drawable.image).into(img2);
					}
				}
				if(data.get(position).images.size()>=3)
				{
					cd3.setVisibility(View.VISIBLE);
					if(!data.get(position).images.get(2).equalsIgnoreCase(""))
					{
						Picasso.with(ViewDoctorProfileScreenDoctorSide.this).load(data.get(position).images.get(2))
						.placeholder(R.drawable.image)
						.error(R.drawable.image).into(img3);
					}
				}
				
				// Each card opens NewsEvents with its own image URL and the title "Clinic Image".
				// The listener reads data.get(position) when the tap happens, not when the row is
				// bound.
				cd1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(ViewDoctorProfileScreenDoctorSide.this,NewsEvents.class);
						intent.putExtra("url", data.get(position).images.get(0));
						intent.putExtra("title","Clinic Image");
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});
				cd2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(ViewDoctorProfileScreenDoctorSide.this,NewsEvents.class);
						intent.putExtra("url", data.get(position).images.get(1));
						intent.putExtra("title","Clinic Image");
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});
				cd3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(ViewDoctorProfileScreenDoctorSide.this,NewsEvents.class);
						intent.putExtra("url", data.get(position).images.get(2));
						intent.putExtra("title","Clinic Image");
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});
				LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				holder.ll.addView(v,param);
			}
			
			// thin separator line below each clinic
			ImageView im=new ImageView(ViewDoctorProfileScreenDoctorSide.this);
			im.setBackgroundColor(Color.parseColor("#464e5b"));
			// The separator is 1 pixel high, full width, with a 15-pixel top gap. LinearLayout
			// margins are raw pixels, not dp.
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
			param.setMargins(0, 15, 0, 0);
			holder.ll.addView(im,param);
			return convertView;
		}
	}

	/**
	 * Runs on every resume, so a language chosen on another screen applies when the user returns.
	 * A stored "hi" (any case) selects Hindi, and any other value selects English. Changing the
	 * configuration only affects resources loaded afterwards; text already set on views is not
	 * reloaded here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi"))
		{
			Locale locale = new Locale("hi"); 
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
		}else{
			Locale locale = new Locale("en"); 
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
		}
	}
	/**
	 * setContentView must come before initView, because initView looks up views in this layout.
	 * The toolbar title is taken from the "key" extra. The request is started before the map,
	 * booking tab, gender icon, ivvv and favourite views are hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail_screen);
		initView();
		((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("key"));
		findViewById(R.id.rl).setBackgroundResource(R.drawable.background_blurred);
		viewDoctorDetails();
		findViewById(R.id.iv_map).setVisibility(View.GONE);
		findViewById(R.id.ll_tab3).setVisibility(View.GONE);
		findViewById(R.id.iv_gender).setVisibility(View.INVISIBLE);
		findViewById(R.id.ivvv).setVisibility(View.GONE);
		findViewById(R.id.tv_favorite).setVisibility(View.GONE);
	}

	/**
	 * Only ll_tab3 gets a touch listener instead of a click listener; the other views report
	 * through onClick. Fonts are applied before the emergency animation starts.
	 */
	private void initView()
	{
		findViewById(R.id.ll_tab1).setOnClickListener(this);
		findViewById(R.id.ll_tab2).setOnClickListener(this);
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
		applyFonts();
		// Three frames of 500 ms each, looping, so the emergency icon cycles every 1.5 s for as
		// long as the activity's view exists.
		AnimationDrawable animation= new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
		animation.setOneShot(false);
		ImageView sprite = (ImageView) findViewById(R.id.iv_emergency);
		sprite.setBackgroundDrawable(animation);
		animation.start();
	}
	/**
	 * Labels get the bold face and values the regular one. iv_map is cast to TextView here, so the
	 * layout must declare it as a TextView or a subclass, or this throws ClassCastException.
	 */
	private void applyFonts()
	{
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_name)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_profession)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_like)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_dislike)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.iv_map)), getAssets());

		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_timing_value)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_clinic1)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_clinic_address1)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_exp_label1)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_exp_value1)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label1)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_timing_value1)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label1)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_timing_value1)), getAssets());
		
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_service)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_services_offered)), getAssets());
		
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_brouch)), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label122)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_home_visit_fee)), getAssets());

		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_timing_label124)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_qa_fee)), getAssets());
	}
	
	/**
	 * The click sound plays for every registered view. Ids with no case here, such as like,
	 * dislike, favourite, emergency, qa, gender and map, only play the sound.
	 */
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch(v.getId())
		{
		case R.id.iv_back:finish();
		break;
		// The selected tab gets alpha 0x99 and the other 0x33. Exactly one of the two scroll
		// containers is visible after either tab case: tab1 shows sc and tab2 shows sc1.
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
		// The doctorId extra is forwarded unchanged from this screen's own intent, together with
		// page "qa".
		case R.id.tv_brouch:Intent intent=new Intent(this,Broucher.class);
		intent.putExtra("page", "qa");
		intent.putExtra("doctorId",getIntent().getStringExtra("doctorId"));
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		break;
		}
	}

	/**
	 * Any child that returns RESULT_OK, whatever its request code, makes this screen report
	 * RESULT_OK to its own caller and close. A booking therefore unwinds the screen that opened
	 * this profile as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns true for every event. Consuming ACTION_DOWN is what makes the later ACTION_UP or
	 * ACTION_CANCEL arrive here. The press look is shown on down and reset on up or cancel; only
	 * up opens booking.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			UtilFunction.playSound(getApplicationContext());
			((ImageView)findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_over);
			findViewById(R.id.ll_tab3).setBackgroundColor(Color.parseColor("#99f4f4f4"));
		}
		else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
		{	
			((ImageView)findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_on);
			findViewById(R.id.ll_tab3).setBackgroundColor(Color.parseColor("#33f4f4f4"));
			// open booking only once the doctor id has been loaded
			if(event.getAction()==MotionEvent.ACTION_UP && !id.equalsIgnoreCase(""))
			{
				Intent intent=new Intent(this,BookAnAppointment.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		}
		return true;
	}
	
	/**
	 * Sends doctorId and the "Token" preference as BROWSER_COMPATIBLE multipart fields, with the
	 * loader flag on and method name "viewDoctorDetails". If building the body throws (StringBody
	 * can raise UnsupportedEncodingException), the error is only printed and no request is sent.
	 */
	public void viewDoctorDetails()
	{
		MultipartEntity reqEntity;
		reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("viewDoctorDetails");
			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles replies whose requestKey is viewDoctorDetails, likeDislikeDoctor or addFavourites;
	 * only the first changes anything. Success needs a non-null "status" equal to SUCCESS,
	 * ignoring case. Any exception while parsing stops the method at that point, so views already
	 * filled keep their new values and the rest keep layout defaults.
	 */
	public  void getServerResponse(JSONObject responseData)
	{
		try {
			if (responseData!=null && !responseData.isNull("status")&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) 
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("viewDoctorDetails"))
				{
					if(!responseData.isNull("doctorArray"))
					{
						// Each key is applied only when present and non-null, so a missing key
						// leaves that view as the layout or an earlier reply left it.
						JSONObject obj=responseData.getJSONObject("doctorArray");
						bean=new ContainerData();
						if(!obj.isNull("Id"))
						{
							// Setting id here is what turns on booking in onTouch.
							id=obj.getString("Id");
						}
						if(!obj.isNull("doctorUniqId"))
						{
							bean.unique_id=obj.getString("doctorUniqId");
						}
						if(!obj.isNull("Name"))
						{
							bean.name=obj.getString("Name");
							((TextView)findViewById(R.id.tv_name)).setText(bean.name);
						}
						if(!obj.isNull("Address"))
						{
							bean.address=obj.getString("Address");
						}
						if(!obj.isNull("mobileNumber"))
						{
							bean.mobile_number=obj.getString("mobileNumber");
						}
						if(!obj.isNull("Country"))
						{
							bean.country=obj.getString("Country");
						}
						if(!obj.isNull("State"))
						{
							bean.state=obj.getString("State");
						}
						if(!obj.isNull("City"))
						{
							bean.city=obj.getString("City");
						}
						if(!obj.isNull("pinCode"))
						{
							bean.pinCode=obj.getString("pinCode");
						}
						if(!obj.isNull("Latitude"))
						{
							bean.lat=obj.getString("Latitude");
						}
						if(!obj.isNull("Longitude"))
						{
							bean.lng=obj.getString("Longitude");
						}
						if(!obj.isNull("Speciality"))
						{
							// The speciality goes into both tv_profession and tv_clinic_address1.
							bean.profession=obj.getString("Speciality");
							((TextView)findViewById(R.id.tv_profession)).setText(bean.profession);
							((TextView)findViewById(R.id.tv_clinic_address1)).setText(bean.profession);
						}
						if(!obj.isNull("imageUrl"))
						{
							bean.imageUrl=obj.getString("imageUrl");
							ImageLoader.getInstance(this,R.drawable.profile_default).DisplayImage(bean.imageUrl, ((ImageView)findViewById(R.id.iv_profile_pic)));
						}
						// "0" or an empty string shows "N/A", as does a missing key; any other
						// value gets " INR" added. For example, "500" shows "500 INR", but "0.0"
						// is not equal to "0" and shows "0.0 INR". The Q&A fee below follows the
						// same rule.
						if(!obj.isNull("home_visit_charges"))
						{
							if(!obj.getString("home_visit_charges").equalsIgnoreCase("0")&& !obj.getString("home_visit_charges").equalsIgnoreCase(""))
							{
								((TextView)findViewById(R.id.tv_home_visit_fee)).setText(obj.getString("home_visit_charges")+" INR");
							}else{
								((TextView)findViewById(R.id.tv_home_visit_fee)).setText("N/A");
							}
						}else{
							((TextView)findViewById(R.id.tv_home_visit_fee)).setText("N/A");
						}
						
						if(!obj.isNull("qafees"))
						{
							if(!obj.getString("qafees").equalsIgnoreCase("0")&& !obj.getString("qafees").equalsIgnoreCase(""))
							{
								((TextView)findViewById(R.id.tv_qa_fee)).setText(obj.getString("qafees")+" INR");
							}else{
								((TextView)findViewById(R.id.tv_qa_fee)).setText("N/A");
							}
						}else{
							((TextView)findViewById(R.id.tv_qa_fee)).setText("N/A");
						}
						// The consultation fee has no "N/A" fallback. "0" shows "0 INR", and a
						// missing key leaves the view unchanged.
						if(!obj.isNull("ConsulationFee"))
						{
							bean.fees=obj.getString("ConsulationFee");
							((TextView)findViewById(R.id.tv_timing_value)).setText(bean.fees+" INR");
						}
						if(!obj.isNull("service_offered"))
						{
							((TextView)findViewById(R.id.tv_services_offered)).setText(obj.getString("service_offered"));
						}
						
						if(!obj.isNull("doctorRating"))
						{
							bean.rating=obj.getString("doctorRating");
							// Ratings 0 to 4 light that many stars. Any other integer, for example
							// 5, 7 or -1, lights all five. A fractional value is truncated first,
							// so 3.7 lights three. A non-numeric value throws, the exception is
							// caught below, and every field after this one is left unset.
							if((int)Double.parseDouble(bean.rating)==0)
							{
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else if((int)Double.parseDouble(bean.rating)==1)
							{
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else if((int)Double.parseDouble(bean.rating)==2)
							{
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else if((int)Double.parseDouble(bean.rating)==3)
							{
								((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
								((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
								((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
							}else if((int)Double.parseDouble(bean.rating)==4)
							{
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
						// The badge is shown only for "Yes" in any case; every other value hides
						// it. A missing key leaves it as laid out.
						if(!obj.isNull("certificateStatus"))
						{
							bean.certified=obj.getString("certificateStatus");
							if(bean.certified.equalsIgnoreCase("Yes"))
							{
								findViewById(R.id.iv_ceritifed).setVisibility(View.VISIBLE);
							}else{
								findViewById(R.id.iv_ceritifed).setVisibility(View.GONE);
							}
						}
						if(!obj.isNull("likeCount"))
						{
							bean.like=obj.getString("likeCount");
							((TextView)findViewById(R.id.tv_like)).setText(bean.like);
						}
						if(!obj.isNull("dislikeCount"))
						{
							bean.dislike=obj.getString("dislikeCount");
							((TextView)findViewById(R.id.tv_dislike)).setText(bean.dislike);
						}
						// For example, "8" shows "8 years". The value is not parsed, so any text
						// is shown as received.
						if(!obj.isNull("workExperiance"))
						{
							bean.workExp=obj.getString("workExperiance");
							((TextView)findViewById(R.id.tv_timing_value1)).setText(bean.workExp+" years");
						}
						
						if(!obj.isNull("qualification"))
						{
							bean.qualification=obj.getString("qualification");
							((TextView)findViewById(R.id.tv_exp_value1)).setText(bean.qualification);
						}
						// The clinic list is rebuilt only when time_slot_arr is present. An empty
						// array still installs an adapter over an empty list, which clears any
						// earlier rows.
						if(!obj.isNull("time_slot_arr"))
						{
							mon=new ArrayList<>();
							JSONArray array=obj.getJSONArray("time_slot_arr");
							if(array!=null && array.length()>0)
							{
								for(int i=0;i<array.length();i++)
								{
									// This local TimeSlot hides the ContainerData field of the
									// same name for the rest of the loop. Writes to bean in here
									// never reach the doctor's data.
									TimeSlot bean=new TimeSlot();
									JSONObject obj2=array.getJSONObject(i);
									if(!obj2.isNull("clinicAddress"))
									{
										bean.address=obj2.getString("clinicAddress");
									}
									// A present time_slot replaces the default list. If the key is
									// absent, the clinic keeps the empty list from its field
									// initializer and the adapter draws no slots.
									if(!array.getJSONObject(i).isNull("time_slot"))
									{
										JSONArray arr=array.getJSONObject(i).getJSONArray("time_slot");
										bean.slots=new ArrayList<TimeSlot1>();
										if(arr!=null && arr.length()>0)
										{
											for(int j=0;j<arr.length();j++)
											{
												JSONObject obj_new=arr.getJSONObject(j);
												TimeSlot1 b=new TimeSlot1();
												if(!obj_new.isNull("to"))
												{
													b.to=obj_new.getString("to");
												}
												if(!obj_new.isNull("from"))
												{
													b.from=obj_new.getString("from");
												}
												if(!obj_new.isNull("interval"))
												{
													b.interval=obj_new.getString("interval");
												}
												if(!obj_new.isNull("days"))
												{
													b.days=obj_new.getString("days");
												}
												if(!obj_new.isNull("id"))
												{
													b.id=obj_new.getString("id");
												}
												if(!obj_new.isNull("clinic_id"))
												{
													b.clinic_id=obj_new.getString("clinic_id");
												}
												bean.slots.add(b);
											}
										}
									}
									// Every entry must be an object with an "image" key. A missing
									// key makes getString throw JSONException, which ends the
									// whole parse before the adapter is set, so no clinics show at
									// all.
									if(!obj2.isNull("clinic_image"))
									{
										JSONArray array1=obj2.getJSONArray("clinic_image");
										if(array1!=null && array1.length()>0)
										{
											for(int j=0;j<array1.length();j++)
											{
												bean.images.add(array1.getJSONObject(j).getString("image"));
											}
										}
									}
									mon.add(bean);
								}
							}
							// A new adapter is made for each reply, wrapping the same list object
							// that mon holds.
							SlotAdapter slotAdapter=new SlotAdapter(this,mon,R.layout.doctor_time_slot_new);
							((ListView)findViewById(R.id.lv_slot)).setAdapter(slotAdapter);
						}
					}
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("likeDislikeDoctor"))
				{
					
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("addFavourites"))
				{
					
				}
			}else {
				// A non-null reply that is not SUCCESS shows its "message" in a dialog. A null
				// reply shows the network-error toast. If "message" is missing, getString throws,
				// the exception is caught, and nothing is shown.
				if (responseData!=null) {
					showFailureDialog(responseData.getString("message"));
				} else {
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
	 * The dialog can be cancelled with back or an outside tap, and its only button just dismisses
	 * it.
	 */
	public void showFailureDialog(String message) {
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
	 * Holds the values parsed from doctorArray. Each one is set only when its key is non-null, so
	 * any of them may remain null.
	 */
	private class ContainerData{
		private String imageUrl;
		private String fees;
		private String rating;
		private String profession;
		private String certified;
		public String unique_id;
		public String lat;
		public String lng;
		public String name;
		public String state;
		public String city;
		public String pinCode;
		public String country;
		public String address;
		public String like;
		public String dislike;
		public String favStatus;
		public String workExp;
		public String mobile_number;
		public String qualification;
		public String clinicName;
		public String day1;
		public String day2;
		public String day3;
		public String day4;
		public String day5;
		public String day6;
		public String day7;
		public ArrayList<String> addresses;
	}

	/**
	 * Caches the clinic title and the container that getView clears and refills, found once per
	 * inflated row.
	 */
	static class ViewClinicHolder
	{
		public TextView tv_clinic;
		public LinearLayout ll;
		public ViewClinicHolder(View v)
		{
			tv_clinic=(TextView)v.findViewById(R.id.tv_clinic);
			ll=(LinearLayout)v.findViewById(R.id.ll);
		}
	}
	static class ViewHolder
	{
		public TextView tv_address;
		public ImageView iv_switch;
		public TextView tv_time;
		public ImageView ivDelete;
		public ImageView ivEdit;
	}
	/**
	 * One clinic. Both lists start empty rather than null, so getView's size checks work whether
	 * or not the reply carried slots or images.
	 */
	public class TimeSlot{
		public ArrayList<String> images=new ArrayList<>();
		public ArrayList<TimeSlot1> slots=new ArrayList<>();
		public String address;
	}
	/**
	 * One slot. days defaults to "" so the contains checks in getView never meet null; the other
	 * fields stay null when their keys are missing.
	 */
	public class TimeSlot1{
		public String days="";
		public String from;
		public String to;
		public String interval;
		public String id;
		public String clinic_id;
	}
}

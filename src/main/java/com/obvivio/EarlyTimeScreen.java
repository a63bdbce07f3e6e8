/*
 * Shows a doctor's profile and the open time slots for one date, lets the user confirm a slot, and
 * then opens the payment screen. onCreate must call getBundleData first, because it sets the date
 * and day values that initView and getAvailableTimeSlots read. getAvailableTimeSlots and
 * checkExists post multipart requests through NetworkHandler, and getServerResponse branches on
 * the reply's requestKey: a slot list fills list and the grid, while a checkExists success
 * launches MyAppointmentDoctorPayment. The fields time and id carry the chosen slot from
 * showConfirmationDialog into the payment intent, and onActivityResult passes an OK result back up
 * and closes this screen.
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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarlyTimeScreen extends Activity implements View.OnClickListener {
	/**
	 * date is the day of the month and year is the full year. The numeric month used in every
	 * year-month-day string comes from the separate "monthh" extra, while month is only label
	 * text.
	 */
	private int date, year;
	private String month;
	/**
	 * Weekday token sent as the "day" form field; getBundleData sets it to one of sun, mon, tues,
	 * wed, thurs, fri or sat.
	 */
	private String day;
	/**
	 * When true, slots whose start time is not later than the current time are left out of list.
	 */
	private boolean today;
	/**
	 * Holds the slots kept from the slot reply and backs the TimeAdapter given to the grid.
	 */
	private ArrayList<ContainerDataDoctor> list = new ArrayList<EarlyTimeScreen.ContainerDataDoctor>();
	
	/**
	 * time and id hold the chosen slot's raw duration text and slot id. showConfirmationDialog
	 * writes them, and checkExists and the checkExists reply read them.
	 */
	private String time="";
	private String id="";
	@Override
	protected void onResume() {
		// Uses the same language rule as DocumentSelectionScreen: "hi" in any case gives Hindi and
		// anything else gives English.
		super.onResume();
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")){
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.early_time_screen);
		// This call must follow setContentView, because getBundleData highlights a weekday label,
		// and it must precede initView, which prints date and month.
		getBundleData();
		initView();
		((TextView) findViewById(R.id.tv_name))
				.setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.tv_profession)).setText(getIntent()
				.getStringExtra("profession"));
		ImageLoader
				.getInstance(this, R.drawable.profile_default)
				.DisplayImage(getIntent().getStringExtra("image"),
						(ImageView) findViewById(R.id.iv_profile_pic));
		((TextView) findViewById(R.id.tv_favorite)).setText(getIntent()
				.getStringExtra("fee")
				+ " INR");
		// The certified badge shows only when the "certified" extra is yes, in any letter case.
		if (getIntent().getStringExtra("certified")
				.equalsIgnoreCase("Yes")) {
			findViewById(R.id.iv_ceritifed).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_ceritifed).setVisibility(View.GONE);
		}
		getAvailableTimeSlots();
	}

	private void initView() {
		// The date label works like this: 22 → 22 % 10 = 2 → "22nd", 21 → "21st", and 12 → forced
		// 0 → "12th". Any exception here is only printed, which leaves the screen without the
		// listeners or fonts that had not yet been set.
		try {
			findViewById(R.id.iv_back).setOnClickListener(this);
			findViewById(R.id.iv_home).setOnClickListener(this);
			// 11th, 12th and 13th always take "th"
			((TextView) findViewById(R.id.tv_month)).setText(date
					+ extension(date >= 11 && date <= 13 ? 0 : date % 10) + " " + month);
			applyFonts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the regular typeface on the header labels and the seven weekday labels.
	 */
	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_name),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_profession), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_favorite), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_month),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_month),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_sun),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_mon),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_tue),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_wed),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_thu),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_fri),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_sat),
				getAssets());
	}

	private void getBundleData() {
		// Reads the extras bundle directly, so the launching intent must carry a bundle with date,
		// month, year and today.
		date = getIntent().getExtras().getInt("date");
		month = getIntent().getExtras().getString("month");
		year = getIntent().getExtras().getInt("year");
		today = getIntent().getExtras().getBoolean("today");
		// This local time is a millisecond value that shadows the field time, which stays
		// untouched here. The year, the "monthh" extra and the day are joined with hyphens and
		// passed to convertTime with the pattern yyyy-MM-dd.
		long time = UtilFunction.convertTime(year+"-"+getIntent().getStringExtra("monthh")+"-"+date, "yyyy-MM-dd");
		Calendar call=Calendar.getInstance();
		call.setTimeInMillis(time);
		// Calendar numbers Sunday as 1 through Saturday as 7. For a Wednesday dayOfWeek is 4, so
		// tv_wed gets the dark background and day becomes "wed". Tuesday and Thursday use the
		// tokens tues and thurs, and those are the values sent.
		int dayOfWeek=call.get(Calendar.DAY_OF_WEEK);
		if(dayOfWeek==1){
			findViewById(R.id.tv_sun).setBackgroundResource(
					R.drawable.dark_rectangle);
			day="sun";
		}else if(dayOfWeek==2){
			findViewById(R.id.tv_mon).setBackgroundResource(
					R.drawable.dark_rectangle);
			day="mon";
		}else if(dayOfWeek==3){
			findViewById(R.id.tv_tue).setBackgroundResource(
					R.drawable.dark_rectangle);
			day="tues";
		}else if(dayOfWeek==4){
			findViewById(R.id.tv_wed).setBackgroundResource(
					R.drawable.dark_rectangle);
			day="wed";
		}else if(dayOfWeek==5){
			findViewById(R.id.tv_thu).setBackgroundResource(
					R.drawable.dark_rectangle);
			day="thurs";
		}else if(dayOfWeek==6){
			findViewById(R.id.tv_fri).setBackgroundResource(
					R.drawable.dark_rectangle);
			day="fri";
		}else if(dayOfWeek==7){
			findViewById(R.id.tv_sat).setBackgroundResource(
					R.drawable.dark_rectangle);
			day="sat";
		}
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		// Back finishes without a result, leaving RESULT_CANCELED, while home returns RESULT_OK
		// with no data.
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
				setResult(RESULT_OK);
				finish();
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK from the payment screen closes this screen too. With a "res" extra it
		// passes on a new intent carrying res; without one it returns a bare RESULT_OK. Other
		// result codes leave the slot grid open, and the request code is not checked.
		if(resultCode==RESULT_OK && data!=null && data.getStringExtra("res")!=null){
			Intent data1=new Intent();
			data1.putExtra("res", "aa");
			setResult(RESULT_OK,data1);
			finish();
		}else if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Binds slot entries to the grid. pos is the index of the slot last chosen, -1 until one is
	 * chosen, and that slot is marked with the watch icon.
	 */
	private class TimeAdapter extends BaseAdapter {
		private ArrayList<ContainerDataDoctor> data;
		int pos = -1;
		private LayoutInflater inflater;

		public TimeAdapter(Context con, ArrayList<ContainerDataDoctor> data) {
			this.data = data;
			inflater = LayoutInflater.from(con);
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every property below, including the watch icon's visibility,
			// is set on each bind rather than only when the row is created.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.time_view, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_time);
			UtilFunction.TypeFaceRegular(tv, getAssets());
			tv.setText(data.get(position).time);
			if (data.get(position).status.equalsIgnoreCase("available")) {
				tv.setBackgroundResource(R.drawable.light_circle);
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setBackgroundResource(R.drawable.dark_circle_time);
				tv.setTextColor(Color.parseColor("#aaaaaa"));
			}
			if (pos == position) {
				convertView.findViewById(R.id.iv_watch).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.iv_watch).setVisibility(
						View.INVISIBLE);
			}
			// The listener is set again on each bind so that its captured position matches the row
			// now shown.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					if (data.get(position).status
							.equalsIgnoreCase("available")) {
						// Redrawing after pos changes moves the watch icon to this slot before the
						// dialog opens; tapping an unavailable slot only shows a toast.
						pos = position;
						TimeAdapter.this.notifyDataSetChanged();
						showConfirmationDialog(data.get(position).slotId,data.get(position).timeoriginal,data.get(position).address);
					} else {
						Toast.makeText(v.getContext(),
								getString(R.string.this_time_slot_is_not_available),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Stores the slot in the fields first, because checkExists and the reply handler read them
	 * later. Cancelling the dialog keeps the stored values but sends nothing.
	 */
	private void showConfirmationDialog(final String id, String time, String address) {
		try {
			this.time=time;
			this.id=id;
			final Dialog dialog = new Dialog(EarlyTimeScreen.this,
					R.style.ThemeD1NoTitleDim);
			dialog.setContentView(R.layout.confirm_dialog_early);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			UtilFunction.TypeFaceRegular(
					(TextView) dialog.findViewById(R.id.tv_confirmation),
					getAssets());
			UtilFunction.TypeFaceRegular(
					(TextView) dialog.findViewById(R.id.tv_message), getAssets());
			((TextView)dialog.findViewById(R.id.tv_message)).setText("Clinic : "+address);
			dialog.findViewById(R.id.iv_confirm).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UtilFunction.playSound(getApplicationContext());
							dialog.dismiss();
							// The fee extra gates the request. "500" parses to 500 and calls
							// checkExists; a missing, non-numeric, zero or negative fee ends at 0
							// or below and only shows a toast.
							int fee=0;
							try {
								fee=Integer.parseInt(getIntent().getStringExtra("fee"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(fee>0){
								checkExists();
							}else{
								Toast.makeText(getApplicationContext(), "Doctor's Consultation fees is unavailable", Toast.LENGTH_SHORT).show();
							}
						}
					});
			dialog.findViewById(R.id.iv_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UtilFunction.playSound(getApplicationContext());
							dialog.dismiss();
						}
					});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the ordinal suffix for a last digit: 1, 2 and 3 give st, nd and rd, and any other
	 * value gives th.
	 */
	public String extension(int i) {
		if (i == 1) {
			return "st";
		} else if (i == 2) {
			return "nd";
		} else if (i == 3) {
			return "rd";
		} else {
			return "th";
		}
	}

	/**
	 * One slot: time is the display text split over three lines, timeoriginal is the raw duration,
	 * and slotId is the id later sent as timeSlotId.
	 */
	private class ContainerDataDoctor {
		public String time,timeoriginal;
		public String status;
		public String address,slotId;
	}

	/**
	 * Sends the token, doctor, weekday, date, clinic and fee as multipart form fields.
	 * getServerResponse compares the reply's requestKey against this method name, so the two
	 * strings must change together. If building the request throws, the error is logged and
	 * nothing is sent.
	 */
	public void getAvailableTimeSlots() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(EarlyTimeScreen.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("getAvailableTimeSlotss");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token_PATIENT")));
			reqEntity.addPart("doctorId",
					new StringBody(getIntent().getStringExtra("id")));
			reqEntity.addPart("day", new StringBody(day));
			reqEntity.addPart("date", new StringBody(year+"-"+getIntent().getStringExtra("monthh")+"-"+date));
			reqEntity.addPart("clinicId", new StringBody(getIntent()
					.getStringExtra("clinicId")));
			reqEntity.addPart("fees", new StringBody(getIntent()
					.getStringExtra("fee")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}
	/**
	 * Asks the server about the chosen slot, sending the slot id held in id with the type Early; a
	 * SUCCESS reply leads to the payment screen.
	 */
	public void checkExists() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(EarlyTimeScreen.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("checkExists");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token_PATIENT")));
			reqEntity.addPart("doctorId",
					new StringBody(getIntent().getStringExtra("id")));
			reqEntity.addPart("type", new StringBody("Early"));
			reqEntity.addPart("timeSlotId", new StringBody(id));
			reqEntity.addPart("date", new StringBody(year+"-"+getIntent().getStringExtra("monthh")+"-"+date));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}
	public void getServerResponse(JSONObject responseData) {
		try {
			// Only a reply whose status is SUCCESS, in any letter case, is parsed. A non-null
			// failure shows the server's message, and a null reply shows a network error toast.
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"getAvailableTimeSlotss")) {
					if (!responseData.isNull("Timings")) {
						JSONArray array = responseData.getJSONArray("Timings");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length()-1; i++) {
								JSONObject obj = array.getJSONObject(i);
								ContainerDataDoctor data = new ContainerDataDoctor();
								// duration is split on spaces and its first three tokens are
								// joined with line breaks, so "10:00 - 10:30" becomes three lines.
								// Fewer than three tokens throws, and the outer catch then
								// abandons the rest of the reply, so the grid is never set.
								if (!obj.isNull("duration")) {
									data.timeoriginal= obj.getString("duration");
									data.time = obj.getString("duration");
									StringTokenizer st=new StringTokenizer(data.time," ");
									data.time=st.nextToken()+"\n"+st.nextToken()+"\n"+st.nextToken();
								}
								data.status = "available";
								if (!obj.isNull("address")) {
									data.address=obj.getString("address");
								}
								if (!obj.isNull("id")) {
									data.slotId=obj.getString("id");
								}
								if(today){
									if (!obj.isNull("duration")) {
										String[] arr=obj.getString("duration").split(" ");
										Calendar cal = Calendar.getInstance();
										// Calendar.HOUR runs from 0 to 11, so 12 is added for PM
										// to compare against the start hour in the first token. At
										// 3:40 PM hour is 15: slots starting at 15:45 or 16:00 are
										// kept, while 15:30 and 14:00 are dropped.
										int time = cal.get(Calendar.AM_PM);
										int hour = cal.get(Calendar.HOUR);
										// convert to 24-hour clock
										if (time == Calendar.PM) {
											hour = hour + 12;
										}
										if(hour<=Integer.parseInt(arr[0].split(":")[0])){
											//Valid time
											if(hour==Integer.parseInt(arr[0].split(":")[0])){
												int min=cal.get(Calendar.MINUTE);
												if(min<Integer.parseInt(arr[0].split(":")[1])){
													list.add(data);
												}
											}else{
												list.add(data);
											}
										}
									}
								}else{
									list.add(data);
								}
								
								
							}
						}
					}

					
					// When no slot is left, for example because all of today's have passed, a
					// toast is shown and the grid keeps no adapter.
					if (list != null && list.size() > 0) {
						((GridView) findViewById(R.id.gv_time))
								.setAdapter(new TimeAdapter(
										EarlyTimeScreen.this, list));
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.time_slot_is_not_available_now), Toast.LENGTH_SHORT).show();
					}
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"checkExists")) {
					// The date string and the fee come from the original intent. The chosen slot
					// id goes under the key doctorid, and the doctor's id goes under id.
					Intent intent = new Intent(EarlyTimeScreen.this,
							MyAppointmentDoctorPayment.class);
					intent.putExtra("date",
							year+"-"+getIntent().getStringExtra("monthh")+"-"+date);
					intent.putExtra("doctorid", id);
					intent.putExtra("time", time);
					intent.putExtra("id", getIntent()
							.getStringExtra("id"));
					intent.putExtra("name", getIntent()
							.getStringExtra("name"));
					intent.putExtra("fee", getIntent()
							.getStringExtra("fee"));
					intent.putExtra("doct_ava",
							responseData.getJSONObject("response").getString("doct_ava"));
					intent.putExtra("first_discount",
							responseData.getJSONObject("response").getString("first_discount"));
					// When doct_ava is "1", use_discount decides the extras: 0 adds discount and
					// promo, any other value below 6 adds discount only, and 6 or more adds
					// neither. For example, use_discount "3" sends discount alone. A missing key
					// throws JSONException, which is caught below, and the payment screen does not
					// open.
					if(responseData.getJSONObject("response").getString("doct_ava").equalsIgnoreCase("1")){
						intent.putExtra("use_discount",
								responseData.getJSONObject("response").getString("use_discount"));
						int use_discount=Integer.parseInt(responseData.getJSONObject("response").getString("use_discount"));
						if(use_discount==0){
							intent.putExtra("discount",
									responseData.getJSONObject("response").getString("discount"));
							intent.putExtra("promo",
									responseData.getJSONObject("response").getString("promo"));
						}else if(use_discount<6){
							intent.putExtra("discount",
									responseData.getJSONObject("response").getString("discount"));
						}
					}
					// Uses request code 1; the result comes back through onActivityResult.
					startActivityForResult(intent, 1);
				}

			} else if (responseData != null) {
				if (this != null)
					showFailureDialog(responseData.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dialog with the given message and an OK button that only dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

}

/*
 * Lets a doctor pick a time slot for the date passed in the launching intent as "date" in
 * yyyy-MM-dd form, together with a "clinic_id". onCreate highlights the weekday and sets the
 * weekday code, fills the date label, then posts a getAvailableTimeSlots request through
 * NetworkHandler. getServerResponse handles replies and tells them apart by requestKey: a slot
 * list fills the doctor header and the grid, and an overlap answer ends the screen. Tapping a slot
 * stores its time and id in fields, then sends check_appoitment_exist. A RESULT_OK from the home
 * button or from any child activity finishes this screen with RESULT_OK as well.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAppointmentTimeScreen extends Activity implements
		View.OnClickListener {

	/**
	 * Slots that survive filtering in getServerResponse. The adapter holds this same list
	 * reference. This class only ever appends to it.
	 */
	private ArrayList<ContainerDataDoctor> list = new ArrayList<CreateAppointmentTimeScreen.ContainerDataDoctor>();
	/**
	 * day is the weekday code sent with the slot request and is set by getBundleData. time and
	 * slotId hold the raw duration and the id of the last tapped slot, which the overlap request
	 * and the result intent both read.
	 */
	private String day, time, slotId;
	/**
	 * True when the intent date equals the device's current date. getServerResponse then keeps
	 * only slots that have not started yet.
	 */
	private boolean today;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_appointment_time_screen);
		// Must run before getAvailableTimeSlots, because that request sends the day field this
		// call sets.
		getBundleData();
		initView();
		getAvailableTimeSlots();

	}

	/**
	 * TO PROVIDE THE INITIAL VIEWS
	 * 
	 */
	private void initView() {
		// Any failure here, such as a missing date extra, too few '-' tokens or a non-numeric
		// part, is only printed, and the later steps, including applyFonts, are skipped.
		try {
			findViewById(R.id.iv_back).setOnClickListener(this);
			findViewById(R.id.iv_home).setOnClickListener(this);

			// The date string splits on '-' into year, month and day tokens. The day token keeps
			// any leading zero, so "05" is shown as "05th".
			StringTokenizer st = new StringTokenizer(getIntent()
					.getStringExtra("date"), "-");
			String year = st.nextToken();
			String month = st.nextToken();
			String day = st.nextToken();

			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, so the parsed month is compared with MONTH + 1. For
			// example, a month token of "03" parses to 3 and matches MONTH 2.
			if (Integer.parseInt(year) == cal.get(Calendar.YEAR)
					&& Integer.parseInt(month) == (cal.get(Calendar.MONTH) + 1)
					&& Integer.parseInt(day) == cal
							.get(Calendar.DAY_OF_MONTH)) {
				today = true;
			} else {
				today = false;
			}

			((TextView) findViewById(R.id.tv_month)).setText(day
					+ extension(Integer.parseInt(day)) + " "
					+ getMonth(Integer.parseInt(month)));

			applyFonts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * TO APPLY THE FONTS TO THE VIEWS
	 * 
	 */
	private void applyFonts() {

		// Applies the regular typeface from the app assets to the header labels and to the seven
		// weekday labels.
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)),
				getAssets());

		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_name)),
				getAssets());

		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_profession)), getAssets());

		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_favorite)), getAssets());

		UtilFunction
				.TypeFaceRegular(((TextView) findViewById(R.id.tv_month)),
						getAssets());

		UtilFunction
				.TypeFaceRegular(((TextView) findViewById(R.id.tv_month)),
						getAssets());

		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_sun)),
				getAssets());

		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_mon)),
				getAssets());

		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_tue)),
				getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_wed)),
				getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_thu)),
				getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_fri)),
				getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_sat)),
				getAssets());

	}

	/**
	 * TO FETCH THE INFORMATION FROM BUNDLE
	 * 
	 */
	private void getBundleData() {
		// Turns the intent date into milliseconds so Calendar can give its weekday, where 1 is
		// Sunday and 7 is Saturday. The matching label is darkened, and day gets the code the
		// server expects. Those codes are not all three letters: "tues" and "thurs" are longer.
		long time = UtilFunction.convertTime(
				getIntent().getStringExtra("date"), "yyyy-MM-dd");
		Calendar call = Calendar.getInstance();
		call.setTimeInMillis(time);
		int dayOfWeek = call.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == 1) {
			findViewById(R.id.tv_sun).setBackgroundResource(
					R.drawable.dark_rectangle);
			day = "sun";
		} else if (dayOfWeek == 2) {
			findViewById(R.id.tv_mon).setBackgroundResource(
					R.drawable.dark_rectangle);
			day = "mon";
		} else if (dayOfWeek == 3) {
			findViewById(R.id.tv_tue).setBackgroundResource(
					R.drawable.dark_rectangle);
			day = "tues";
		} else if (dayOfWeek == 4) {
			findViewById(R.id.tv_wed).setBackgroundResource(
					R.drawable.dark_rectangle);
			day = "wed";
		} else if (dayOfWeek == 5) {
			findViewById(R.id.tv_thu).setBackgroundResource(
					R.drawable.dark_rectangle);
			day = "thurs";
		} else if (dayOfWeek == 6) {
			findViewById(R.id.tv_fri).setBackgroundResource(
					R.drawable.dark_rectangle);
			day = "fri";
		} else if (dayOfWeek == 7) {
			findViewById(R.id.tv_sat).setBackgroundResource(
					R.drawable.dark_rectangle);
			day = "sat";
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Back finishes without calling setResult, so the caller gets the default cancel result.
		// Home finishes with RESULT_OK, which the callers' onActivityResult can pass further up.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_home:
			setResult(Activity.RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child that returns RESULT_OK closes this screen with RESULT_OK too, unwinding the
		// stack one screen at a time.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps 1 to 12 to the English month name. Any other value gives an empty string.
	 */
	public String getMonth(int month) {
		return month == 1 ? "January" : month == 2 ? "February"
				: month == 3 ? "March" : month == 4 ? "April" : month == 5 ? "May"
						: month == 6 ? "June" : month == 7 ? "July"
								: month == 8 ? "August"
										: month == 9 ? "September" : month == 10 ? "October"
												: month == 11 ? "November"
														: month == 12 ? "December"
																: "";
	}

	/**
	 * Ordinal suffix for a day of month: 1, 21 and 31 get "st", 2 and 22 get "nd", 3 and 23 get
	 * "rd", and every other day, including 11, 12 and 13, gets "th".
	 */
	public String extension(int day) {
		return day == 1 || day == 21 || day == 31 ? "st"
				: day == 2 || day == 22 ? "nd" : day == 3 || day == 23 ? "rd"
						: "th";
	}

	/**
	 * One slot from the server. time is the display form, the three space-separated duration
	 * tokens joined by newlines. originaltime is the raw duration that is sent back. status
	 * decides the style, and slotId is the server id.
	 */
	private class ContainerDataDoctor {
		public String time, status, slotId, originaltime;
	}

	/**
	 * TO FETCH THE AVAILABLE TIME SLOTS
	 * 
	 */
	public void getAvailableTimeSlots() {

		// Builds a multipart request with the stored token, the weekday code, the date and the
		// clinic id. Its method name is the same string that getServerResponse matches against
		// requestKey.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("getAvailableTimeSlots");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token")));

			reqEntity.addPart("day", new StringBody(day));

			reqEntity.addPart("date",
					new StringBody(getIntent().getStringExtra("date")));
			reqEntity.addPart("clinic_id",
					new StringBody(getIntent().getStringExtra("clinic_id")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler
					.execute(new MultipartEntity[] { reqEntity });
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	/**
	 * TO FETCH THE SERVER RESPONSE
	 * 
	 * @param json
	 */
	public void getServerResponse(JSONObject json) {

		try {
			// Only a case-insensitive "SUCCESS" status reaches the request-specific branches. Any
			// other non-null reply shows its message, and a null reply shows a network error
			// toast.
			if (json != null && !json.isNull("status")
					&& json.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (json.getString("requestKey").equalsIgnoreCase(
						"getAvailableTimeSlots")) {
					if (!json.isNull("dataInfo")) {
						// Expects dataInfo.Timings. If the key is missing, getJSONArray throws,
						// the catch below absorbs it, and nothing is shown.
						JSONArray array = json.getJSONObject("dataInfo")
								.getJSONArray("Timings");
						if (array != null && array.length() > 0)
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ContainerDataDoctor data = new ContainerDataDoctor();
								if (!obj.isNull("duration")) {
									data.time = obj.getString("duration");
									data.originaltime = obj
											.getString("duration");
									// The duration needs at least three space-separated tokens.
									// With fewer, nextToken throws, which ends the whole loop
									// through the outer catch. A duration "A B C" displays as
									// three lines: A, B and C.
									StringTokenizer st = new StringTokenizer(
											data.time, " ");
									data.time = st.nextToken() + "\n"
											+ st.nextToken() + "\n"
											+ st.nextToken();
								}
								if (!obj.isNull("status"))
									data.status = obj.getString("status");
								if (!obj.isNull("id"))
									data.slotId = obj.getString("id");

								// For today, HOUR (0 to 11) plus 12 in the afternoon gives a
								// 24-hour value, which is compared with the hour and minute of the
								// first duration token, read as "HH:MM". A slot is kept if it
								// starts in a later hour, or in the same hour at a strictly later
								// minute. At 14:20, "14:30" is kept, while "14:20" and "13:45" are
								// dropped. Slots without a duration are dropped today but kept on
								// other days.
								if (today) {
									if (!obj.isNull("duration")) {
										String[] arr = obj
												.getString("duration").split(
														" ");
										Calendar cal = Calendar.getInstance();
										int hour, time = cal
												.get(Calendar.AM_PM);
										hour = cal.get(Calendar.HOUR);
										if (time == 1)
											hour = hour + 12;
										if (hour <= Integer.parseInt(arr[0]
												.split(":")[0])) {
											if (hour == Integer.parseInt(arr[0]
													.split(":")[0])) {
												int min = cal
														.get(Calendar.MINUTE);
												if (min < Integer
														.parseInt(arr[0]
																.split(":")[1])) {
													list.add(data);
												}
											} else {
												list.add(data);
											}
										}
									}
								} else {
									list.add(data);
								}
							}
						// Each doctorInfo field is optional, and a missing field leaves its view
						// as laid out.
						JSONObject obj = json.getJSONObject("dataInfo")
								.getJSONObject("doctorInfo");
						if (!obj.isNull("Name"))
							((TextView) findViewById(R.id.tv_name)).setText(obj
									.getString("Name"));

						if (!obj.isNull("Speciality"))
							((TextView) findViewById(R.id.tv_profession))
									.setText(obj.getString("Speciality"));

						if (!obj.isNull("imageUrl"))
							ImageLoader.getInstance(this,
									R.drawable.profile_default).DisplayImage(
									obj.getString("imageUrl"),
									((ImageView) findViewById(R.id.iv_profile_pic)));

						// The fee is shown with " INR" appended.
						if (!obj.isNull("ConsulationFee"))
							((TextView) findViewById(R.id.tv_favorite))
									.setText(obj.getString("ConsulationFee")
											+ " INR");

						// A "Yes" in any case shows the certificate icon, and any other value
						// hides it. If the key is absent, the icon's visibility is left unchanged.
						if (!obj.isNull("certificateStatus")) {
							if (obj.getString("certificateStatus")
									.equalsIgnoreCase("Yes"))
								findViewById(R.id.iv_ceritifed).setVisibility(
										View.VISIBLE);
							else
								findViewById(R.id.iv_ceritifed).setVisibility(
										View.GONE);
						}
					}
					// Runs even when dataInfo was null. An empty list then only produces the
					// no-slot toast.
					if (list != null && list.size() > 0) {
						((GridView) findViewById(R.id.gv_time))
								.setAdapter(new TimeAdapter(this, list));
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.time_slot_is_not_available_now),
								Toast.LENGTH_SHORT).show();
					}
				} else if (json.getString("requestKey").equalsIgnoreCase(
						"check_appoitment_exist")) {
					// On "yes", the user confirms the overlap first. Continue returns the same
					// result as the no-overlap path below. Cancel only closes the dialog, so the
					// user can tap another slot.
					if (json.getJSONObject("response")
							.getString("Appoitment_exist")
							.equalsIgnoreCase("yes")) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								this);
						dialog.setMessage("Dear Doctor, \nYou would have overlapping appointments for the same slot.");
						dialog.setPositiveButton("Continue",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface paramDialogInterface,
											int paramInt) {
										// The caller receives the raw duration string under
										// "time", not the multi-line display form.
										Intent returnIntent = new Intent();
										returnIntent.putExtra("time", time);
										returnIntent
												.putExtra("slotId", slotId);
										setResult(Activity.RESULT_OK,
												returnIntent);
										finish();

									}
								});
						dialog.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface paramDialogInterface,
											int paramInt) {

									}
								});
						dialog.show();
					} else {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("time", time);
						returnIntent.putExtra("slotId", slotId);
						setResult(Activity.RESULT_OK, returnIntent);
						finish();
					}
				}
			} else if (json != null) {
				// The failure text comes from "message". If that key is absent, getString throws
				// and the catch below swallows it, so no dialog appears.
				if (this != null)
					showFailureDialog(json.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(), "Network Error",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * TO SHOW THE FAILURE ALERT
	 * 
	 * @param message
	 */
	public void showFailureDialog(String message) {

		// The dialog can be dismissed by back or by touching outside it. OK only dismisses it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		// Setting Positive "OK" Button
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();

	}

	/**
	 * Grid adapter over the filtered slot list. Its item id is simply the position.
	 */
	private class TimeAdapter extends BaseAdapter {

		private ArrayList<ContainerDataDoctor> data;
		private LayoutInflater inflater;

		public TimeAdapter(Context con, ArrayList<ContainerDataDoctor> data) {

			this.data = data;
			inflater = LayoutInflater.from(con);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {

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

			// A recycled view is reused, and every field set below is reset on each call, so a
			// recycled cell never keeps the previous slot's style.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.time_view, null);
			}
			TextView tv = ((TextView) convertView.findViewById(R.id.tv_time));
			TextView tv1 = ((TextView) convertView.findViewById(R.id.tv_time1));
			UtilFunction.TypeFaceRegular(tv, getAssets());

			tv.setText(data.get(position).time);
			// Calling equalsIgnoreCase on the constant avoids a null status check. A missing or
			// non-"available" status gets the dark style and shows the second label.
			if ("available".equalsIgnoreCase(data.get(position).status)) {
				tv.setBackgroundResource(R.drawable.light_circle);
				tv.setTextColor(Color.WHITE);
				tv1.setVisibility(View.GONE);
			} else {
				tv.setBackgroundResource(R.drawable.dark_circle_time);
				tv.setTextColor(Color.parseColor("#ccffffff"));
				tv1.setVisibility(View.VISIBLE);
			}

			// Every slot, whatever its status, starts the overlap check. The listener captures
			// this binding's position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					// The outer fields are set before the request is sent, so the response handler
					// and the result intent see this slot.
					time = data.get(position).originaltime;
					slotId = data.get(position).slotId;
					check_appoitment_exist();
				}
			});

			return convertView;
		}
	}

	public void check_appoitment_exist() {

		// Sends the date, the raw slot time and the stored token. The reply comes back to
		// getServerResponse under the "check_appoitment_exist" key.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("check_appoitment_exist");

			reqEntity.addPart("date",
					new StringBody(getIntent().getStringExtra("date")));
			reqEntity.addPart("time", new StringBody(time));
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(this)
							.getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler
					.execute(new MultipartEntity[] { reqEntity });
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

}

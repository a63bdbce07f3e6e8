/*
 * Shows a one-month calendar from which the user picks an appointment date and returns that date
 * to the calling screen. onCreate wires the controls and posts a getBookDates request.
 * getServerResponse, given the JSON reply, fills the doctor header and the shared bean, then
 * installs a MyPagesAdapter. That adapter's page calls getCalender, which builds a list of
 * ContainerData marked unavailable or not and hands it to a CalenderAdapter grid. The prev and
 * next arrows swap in a new MyPagesAdapter, which moves the shared currentMonth and currentYear;
 * tapping a free day sets the result and finishes.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAppointmentDateScreen extends Activity implements
		View.OnClickListener {

	/**
	 * Month names indexed from 0, so months[m - 1] names 1-based month m; both arrays are loaded
	 * in initView.
	 */
	String months[];
	String days[];

	/**
	 * Single-page adapter: each month change installs a new instance rather than paging, so
	 * getCount is always 1.
	 */
	class MyPagesAdapter extends PagerAdapter {

		private int m;

		/**
		 * Wraps an out-of-range month and moves the shared year to match, e.g. 13 becomes 1 of the
		 * next year and 0 becomes 12 of the previous year; it also writes the activity's
		 * currentMonth, which later code reads as the shown month.
		 */
		public MyPagesAdapter(int month) {
			if (month > 12) {
				month = 1;
				currentYear++;
			} else if (month < 1) {
				month = 12;
				currentYear--;
			}
			m = month;
			currentMonth = month;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View page = getLayoutInflater().inflate(
					R.layout.calendar_component, null);

			GridView im = (GridView) page.findViewById(R.id.grid_calender);
			// getCalender fills this page's grid but also writes the activity's tv_month,
			// daysInMonth and startDay fields.
			getCalender(im, m);

			((ViewPager) container).addView(page, 0);

			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	}

	/**
	 * Days in the shown month, set by getCalender before it builds the CalenderAdapter that copies
	 * it.
	 */
	private int daysInMonth = 0;
	/**
	 * Count of blank cells before day 1, equal to DAY_OF_WEEK minus 1, so a month starting on
	 * Sunday has none.
	 */
	private int startDay = 1;
	/**
	 * Shown month, 1-based; the initial values here are replaced with today's month and year in
	 * initView.
	 */
	private int currentMonth = 1;
	private int currentYear = 2014;
	/**
	 * Name of the shown month, set by getCalender and written back to tv_month when a page is
	 * selected.
	 */
	private String mon;

	/**
	 * One day cell of the grid; day is 1-based.
	 */
	public class ContainerData {

		/**
		 * True means the day cannot be booked: getCalender sets it for listed dates, past days and
		 * weekdays without hours, and the grid draws it with dark_circle.
		 */
		private boolean checked = false;
		private int day;

		private boolean isGrey = false;

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public boolean isGrey() {
			return isGrey;
		}

		public void setGrey(boolean isGrey) {
			this.isGrey = isGrey;
		}

	}

	/**
	 * Grid adapter laid out as 7 weekday headers, then startDay blank cells, then one cell per
	 * day; a day at grid position p is calenderdata[p - (start + 7)].
	 */
	private class CalenderAdapter extends BaseAdapter {

		private ArrayList<ContainerData> calenderdata;
		private int numdays;
		private Activity con;
		private int start;

		public CalenderAdapter(Activity con, ArrayList<ContainerData> data) {

			this.calenderdata = data;

			this.con = con;

			// Copies the month's layout values, so this adapter must be built after getCalender
			// has set them.
			numdays = daysInMonth;
			start = startDay;

		}

		@Override
		public int getCount() {

			// 7 weekday headers, the leading blank cells and the days
			return 7 + startDay + calenderdata.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflates a fresh view for every position and ignores convertView; every cell also
			// gets its own click listener.
			View view = con.getLayoutInflater().inflate(R.layout.calender_view,
					null);
			TextView text = (TextView) view.findViewById(R.id.tv_day);

			// Positions 0 to 6 are the headers and take their text from days; they are resized to
			// 70 by 40 dp, while the bottom margin of 10 is in raw pixels.
			if (position < 7) {
				RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(
						convertToPixel(70, getApplicationContext()),
						convertToPixel(40, getApplicationContext()));
				newLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				newLayoutParams.bottomMargin = 10;
				text.setLayoutParams(newLayoutParams);
				text.setBackgroundColor(Color.TRANSPARENT);
				text.setText(days[position]);

				UtilFunction.TypeFaceRegular(text, getAssets());

			} else if ((position > 6 && position < start + 7)
					|| (position > start + 6 + numdays)) {
				// Blank leading cells keep their space but show nothing, which keeps day 1 under
				// its weekday column.
				text.setVisibility(View.INVISIBLE);
			} else {
				// Example: with startDay 3 and 30 days, getCount is 40, positions 10 to 39 are
				// days, and position 10 shows day 1.
				text.setText(String.valueOf(calenderdata
						.get(position - (start + 7)).getDay()));

				if (calenderdata.get(position - (start + 7)).isChecked()) {
					text.setBackgroundResource(R.drawable.dark_circle);
				} else {
					text.setBackgroundResource(R.drawable.light_circle);
				}

				// Today's cell gets notification_circle, which replaces the dark or light circle
				// even when today is unavailable.
				if ((currentMonth == Calendar.getInstance().get(Calendar.MONTH) + 1)
						&& (currentYear == Calendar.getInstance().get(
								Calendar.YEAR))
						&& calenderdata.get(position - (start + 7)).getDay() == Calendar
								.getInstance().get(Calendar.DAY_OF_MONTH)) {
					text.setBackgroundResource(R.drawable.notification_circle);
				}
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					// Only real day cells that are not grey react; a header or blank tap plays the
					// sound and does nothing else.
					if (position <= start + 6 + numdays
							&& position >= start + 7
							&& calenderdata.get(position - (start + 7))
									.isGrey() == false) {

						if (calenderdata.get(position - (start + 7))
								.isChecked() == false) {

							Intent returnIntent = new Intent();

							// The date is sent unpadded as day-month-year, e.g. day 7 of month 3
							// gives "7-3-" plus the year, the reverse of the year-month-day order
							// of bookDates.
							returnIntent.putExtra("date", calenderdata
									.get(position - (start + 7)).getDay()
									+ "-"
									+ currentMonth
									+ "-"
									+ currentYear);

							setResult(Activity.RESULT_OK, returnIntent);
							finish();
						} else {
							Toast.makeText(v.getContext(),
									"Appointment not available",
									Toast.LENGTH_SHORT).show();
						}

					}

				}
			});

			return view;
		}
	}

	/**
	 * Turns dp into pixels rounded to nearest, e.g. 40 dp at density 1.5 gives 60 + 0.5, cast to
	 * 60.
	 */
	public final int convertToPixel(int inputDP, Context context) {

		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (inputDP * scale + 0.5f);
	}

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

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_appointment_date_screen);

		initView();

		// The calendar is not built here; it first appears once the reply to this request has been
		// handled.
		getBookDates();

	}

	private void initView() {

		try {

			months = getResources().getStringArray(R.array.months);
			days = getResources().getStringArray(R.array.days);
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so 1 is added to keep currentMonth 1-based.
			currentMonth = cal.get(Calendar.MONTH) + 1;
			currentYear = cal.get(Calendar.YEAR);

			findViewById(R.id.iv_prev).setOnClickListener(this);

			findViewById(R.id.iv_next).setOnClickListener(this);

			findViewById(R.id.iv_back).setOnClickListener(this);

			findViewById(R.id.iv_home).setOnClickListener(this);

			((ViewPager) findViewById(R.id.pager))
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						// Resets the title to the name getCalender stored for the current page.
						@Override
						public void onPageSelected(int position) {

							((TextView) findViewById(R.id.tv_month))
									.setText(mon);

						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {

						}
					});

			applyFonts();

		} catch (Exception e) {
		}

	}

	public String getSelectedDate() {
		return selecteddate;
	}

	private String selecteddate = "2000-01-01 00:00 / 00:00";

	/**
	 * Builds the ContainerData list for month m of currentYear and sets it as the grid adapter;
	 * any exception is printed and leaves the grid without a new adapter.
	 */
	public void getCalender(GridView grid, int m) {
		try {
			int pos_month;
			Calendar cal = Calendar.getInstance();
			String month;

			// The two outer branches clamp to January or December; callers going through
			// MyPagesAdapter already pass 1 to 12.
			if (m > 12) {
				month = months[0];
				pos_month = 1;
			} else if (m < 1) {
				month = months[11];
				pos_month = 12;
			} else {
				month = months[m - 1];
				// Maps the name back to its 1-based index, which equals m unless the months array
				// repeats a name.
				pos_month = Arrays.asList(months).indexOf(month) + 1;
			}

			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.YEAR, currentYear);
			cal.set(Calendar.MONTH, pos_month - 1);
			mon = month;
			TextView disp = (TextView) findViewById(R.id.tv_month);
			disp.setText(month);

			ArrayList<ContainerData> data = new ArrayList<ContainerData>();

			// Set first because getDay below moves cal, and CalenderAdapter reads both fields when
			// constructed right after the loop.
			daysInMonth = cal.getActualMaximum(Calendar.DATE);

			// getDay returns 1 for Sunday through 7 for Saturday, so the offset runs from 0 to 6.
			startDay = getDay(cal, pos_month - 1) - 1;

			for (int i = 0; i < daysInMonth; i++) {
				ContainerData d = new ContainerData();
				d.setDay(i + 1);

				// booked or vacation dates are not available
				for (int j = 0; j < bean.bookDates.size(); j++) {
					// Each entry is split on "-" into year, month and day; an entry with fewer
					// than three parts throws and stops the whole month.
					StringTokenizer st = new StringTokenizer(bean.bookDates
							.get(j), "-");
					String yy = st.nextToken();
					String mm = st.nextToken();
					String dd = st.nextToken();

					// Parsing to int means leading zeros such as "03" still match month 3.
					if (currentYear == Integer.parseInt(yy)
							&& pos_month == Integer.parseInt(mm)
							&& (i + 1) == Integer.parseInt(dd)) {
						d.setChecked(true);
						break;
					}
				}

				// past days of the current month are not available
				if (pos_month == Calendar.getInstance().get(Calendar.MONTH) + 1
						&& currentYear == Calendar.getInstance().get(
								Calendar.YEAR)
						&& (i + 1) < Calendar.getInstance().get(
								Calendar.DAY_OF_MONTH)) {
					d.setChecked(true);
				}

				// The day's millisecond value from UtilFunction.convertTime is loaded into a new
				// Calendar only to read its weekday.
				long time = UtilFunction.convertTime(currentYear + "-"
						+ pos_month + "-" + (i + 1), "yyyy-MM-dd");
				Calendar call = Calendar.getInstance();
				call.setTimeInMillis(time);
				// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, matching day1 to day7, which
				// getServerResponse fills from Sun to Sat; an empty string for that weekday makes
				// the day unavailable.
				int dayOfWeek = call.get(Calendar.DAY_OF_WEEK);

				// weekdays without consultation hours are not available
				if (dayOfWeek == 1) {

					if (bean.day1.length() == 0) {
						d.setChecked(true);
					}
				} else if (dayOfWeek == 2) {
					if (bean.day2.length() == 0) {
						d.setChecked(true);
					}
				} else if (dayOfWeek == 3) {

					if (bean.day3.length() == 0) {
						d.setChecked(true);
					}

				} else if (dayOfWeek == 4) {

					if (bean.day4.length() == 0) {
						d.setChecked(true);
					}
				} else if (dayOfWeek == 5) {
					if (bean.day5.length() == 0) {
						d.setChecked(true);
					}
				} else if (dayOfWeek == 6) {
					if (bean.day6.length() == 0) {
						d.setChecked(true);
					}
				} else if (dayOfWeek == 7) {
					if (bean.day7.length() == 0) {
						d.setChecked(true);
					}
				}
				data.add(d);
			}

			// A new adapter per month picks up the daysInMonth and startDay just computed.
			CalenderAdapter adapter = new CalenderAdapter(this, data);
			grid.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Moves the given Calendar to day 1 of month (0-based) and returns that day's weekday, 1 for
	 * Sunday to 7 for Saturday; it changes the caller's Calendar.
	 */
	public int getDay(Calendar cal, int month) {
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MONTH, month);

		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * When a screen launched from here returns RESULT_OK, this screen passes RESULT_OK on, with no
	 * data, and closes as well.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			setResult(Activity.RESULT_OK);
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// number of months between the shown month and the current month
	private int monthsFromNow() {
		Calendar now = Calendar.getInstance();
		// Example: today in month 11 of a year, shown month 2 of the next year gives 12 + 2 - 11 =
		// 3.
		return (currentYear - now.get(Calendar.YEAR)) * 12 + currentMonth
				- (now.get(Calendar.MONTH) + 1);
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {

		case R.id.iv_back:

			// Closes without setting a result, so the caller gets the default canceled result.
			finish();

			break;
		case R.id.iv_home:

			// Reports RESULT_OK without a date extra, the same result onActivityResult passes on.
			setResult(Activity.RESULT_OK);
			finish();

			break;
		case R.id.iv_prev:

			// Stops at the current month, so months before today cannot be shown.
			if (monthsFromNow() > 0) {

				((ViewPager) findViewById(R.id.pager))
						.setAdapter(new MyPagesAdapter(currentMonth - 1));
			}

			break;
		case R.id.iv_next:
			// Allows at most three months past the current one; going past December wraps into the
			// next year inside MyPagesAdapter.
			if (monthsFromNow() < 3) {

				((ViewPager) findViewById(R.id.pager))
						.setAdapter(new MyPagesAdapter(currentMonth + 1));
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Posts a multipart form to the getBookDates method with a loader shown; any exception while
	 * building it is only logged.
	 */
	public void getBookDates() {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(CreateAppointmentDateScreen.this);
			rBean.setLoader(true);
			rBean.setMethodName("getBookDates");

			// The stored login token and the clinic_id extra from the launching intent identify
			// the request.
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token")));
			reqEntity.addPart("clinic_id", new StringBody(getIntent()
					.getStringExtra("clinic_id")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Doctor data and unavailable dates from the server reply; the calendar reads day1 to day7 and
	 * bookDates from it.
	 */
	private class ContainerDataDoctor {

		public String name;

		/**
		 * One string of hours per weekday from Sunday (day1) to Saturday (day7); empty means no
		 * bookings on that weekday.
		 */
		public String day1 = "", day2 = "", day3 = "", day4 = "", day5 = "",
				day6 = "", day7 = "";

		public String unique_id;

		private String profession;

		private String imageUrl;

		private String fees;

		private String rating;

		private String certified;

		public String favStatus;

		public String dislike, like;

		/**
		 * Dates in year-month-day form that getCalender treats as unavailable; each handled reply
		 * appends to it without clearing.
		 */
		public ArrayList<String> bookDates = new ArrayList<String>();

	}

	/**
	 * Single shared instance written by getServerResponse and read by getCalender for every month
	 * shown.
	 */
	ContainerDataDoctor bean = new ContainerDataDoctor();

	public void getServerResponse(JSONObject responseData) {
		try {

			// status must be present and equal SUCCESS ignoring case; any other non-null reply
			// shows its message in a dialog, and a null reply shows a toast.
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {

				if (responseData.getString("requestKey").equalsIgnoreCase(
						"getBookDates")) {

					if (!responseData.isNull("DateArray")) {
						JSONObject dateObj = responseData
								.getJSONObject("DateArray");

						if (!dateObj.isNull("BookDate")) {
							JSONArray array = dateObj
									.getJSONArray("BookDate");
							if (array != null && array.length() > 0) {

								for (int i = 0; i < array.length(); i++) {
								}
							}
						}

						// Vacation dates are added to bookDates, so they show as unavailable like
						// any other listed date.
						if (!dateObj.isNull("Vacations")) {
							JSONArray array = dateObj
									.getJSONArray("Vacations");
							if (array != null && array.length() > 0) {

								for (int i = 0; i < array.length(); i++) {

									bean.bookDates.add(array.getJSONObject(i)
											.getString("date"));
								}
							}
						}
					}

					// Read without a null check: a missing DateArray or doctorInfo throws here, is
					// caught below, and leaves the header and calendar unset.
					JSONObject obj = responseData
							.getJSONObject("DateArray")
							.getJSONObject("doctorInfo");

					if (!obj.isNull("doctorUniqId")) {
						bean.unique_id = obj.getString("doctorUniqId");
					}

					if (!obj.isNull("Name")) {
						bean.name = obj.getString("Name");
						((TextView) findViewById(R.id.tv_name))
								.setText(bean.name);
					}

					if (!obj.isNull("Speciality")) {
						bean.profession = obj.getString("Speciality");
						((TextView) findViewById(R.id.tv_profession))
								.setText(bean.profession);
					}

					if (!obj.isNull("ImageUrl")) {
						bean.imageUrl = obj.getString("ImageUrl");

						ImageLoader imLoader = ImageLoader.getInstance(this,
								R.drawable.profile_default);
						imLoader.DisplayImage(bean.imageUrl,
								(ImageView) findViewById(R.id.iv_profile_pic));
					}

					// Required keys: if any is missing, getString throws and the rating,
					// certificate flag and calendar are skipped.
					bean.day1 = obj.getString("Sun");
					bean.day2 = obj.getString("Mon");
					bean.day3 = obj.getString("Tues");
					bean.day4 = obj.getString("Wed");
					bean.day5 = obj.getString("Thurs");
					bean.day6 = obj.getString("Fri");
					bean.day7 = obj.getString("Sat");

					// The fee is shown with an INR suffix in the tv_favorite view.
					if (!obj.isNull("ConsulationFee")) {
						bean.fees = obj.getString("ConsulationFee");
						((TextView) findViewById(R.id.tv_favorite))
								.setText(bean.fees + " INR");
					}

					if (!obj.isNull("doctorRating")) {
						bean.rating = obj.getString("doctorRating");

						// A rating above 4 fills all five stars. A fractional rating is truncated first,
						// so 3.7 fills three. A non-numeric rating throws and skips the certificate flag
						// and the calendar.
						if ((int) Double.parseDouble(bean.rating) == 0) {
							((ImageView) findViewById(R.id.iv_rating1))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating2))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating3))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating4))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating5))
									.setImageResource(R.drawable.rating_deactive);
						} else if ((int) Double.parseDouble(bean.rating) == 1) {
							((ImageView) findViewById(R.id.iv_rating1))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating2))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating3))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating4))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating5))
									.setImageResource(R.drawable.rating_deactive);
						} else if ((int) Double.parseDouble(bean.rating) == 2) {
							((ImageView) findViewById(R.id.iv_rating1))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating2))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating3))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating4))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating5))
									.setImageResource(R.drawable.rating_deactive);
						} else if ((int) Double.parseDouble(bean.rating) == 3) {
							((ImageView) findViewById(R.id.iv_rating1))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating2))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating3))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating4))
									.setImageResource(R.drawable.rating_deactive);
							((ImageView) findViewById(R.id.iv_rating5))
									.setImageResource(R.drawable.rating_deactive);
						} else if ((int) Double.parseDouble(bean.rating) == 4) {
							((ImageView) findViewById(R.id.iv_rating1))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating2))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating3))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating4))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating5))
									.setImageResource(R.drawable.rating_deactive);
						} else {
							((ImageView) findViewById(R.id.iv_rating1))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating2))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating3))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating4))
									.setImageResource(R.drawable.rating_active);
							((ImageView) findViewById(R.id.iv_rating5))
									.setImageResource(R.drawable.rating_active);
						}
					}

					// Shows the certified badge only for Yes, ignoring case; the calendar adapter
					// that follows is installed for the current month only after all fields above
					// parsed.
					if (!obj.isNull("certificateStatus")) {
						bean.certified = obj.getString("certificateStatus");

						if (bean.certified.equalsIgnoreCase("Yes")) {
							findViewById(R.id.iv_ceritifed).setVisibility(
									View.VISIBLE);
						} else {
							findViewById(R.id.iv_ceritifed).setVisibility(
									View.GONE);
						}
					}

					((ViewPager) findViewById(R.id.pager))
							.setAdapter(new MyPagesAdapter(currentMonth));

				}

			} else if (responseData != null) {
				if (this != null) {

					// If the reply has no message, getString throws and is caught, so nothing is
					// shown.
					showFailureDialog(responseData.getString("message"));
				}
			} else {
				Toast.makeText(getApplicationContext(), "Network Error",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelable dialog whose OK button only dismisses it; the screen stays open.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();

	}

}

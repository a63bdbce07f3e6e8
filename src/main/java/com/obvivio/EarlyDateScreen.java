/*
 * Shows a one-month booking calendar for the doctor named by the launching intent's id and
 * clinicId extras, and opens EarlyTimeScreen for a chosen free day. onCreate wires the views and
 * sends the getBookDatess request. getServerResponse stores vacation dates, weekday availability
 * and doctor details in bean, then installs a MyPagesAdapter. That adapter's single page calls
 * getCalender, which builds ContainerData cells for a CalenderAdapter; the adapter copies
 * daysInMonth and startDay, so getCalender must set them first. Building a MyPagesAdapter also
 * moves currentMonth and currentYear, and the prev and next buttons rebuild the pager from the
 * first month shown up to two months after it.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class performs the logic and various functionalities of the Early
 * Appointment Screen sub-module of the Patient module
 * 
 */
public class EarlyDateScreen extends Activity implements View.OnClickListener
{
	/**
	 * Month names are indexed 0 to 11 by month number minus one, and day names 0 to 6 in
	 * Sunday-first order, to match the header cells and the leading blanks.
	 */
	String[] months, days;
	/**
	 * daysInMonth and startDay are written by getCalender and copied by each new CalenderAdapter.
	 * currentMonth is 1-based and, with currentYear, is reset to today in initView and then moved
	 * by MyPagesAdapter.
	 */
	private int daysInMonth = 0,startDay = 1,currentMonth = 1,currentYear = 2014;
	/**
	 * mon holds the month name last drawn by getCalender, so the page-change listener can restore
	 * the title; selecteddate is only read through getSelectedDate.
	 */
	private String mon,selecteddate="2000-01-01 00:00 / 00:00";
	
	/**
	 * Runs on every resume, so a language stored under LANG on another screen applies here on
	 * return. "hi" selects Hindi and any other value selects English, for resources looked up
	 * afterwards.
	 */
	@Override
	protected void onResume()
	{		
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
	
	/**
	 * Method called on first creation of the activity
	 */
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before initView, because initView looks up views by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.early_date_screen);
		initView();
		
		// Three frames of 500 ms each, looping, give the emergency button a 1.5 second blinking
		// cycle.
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(
				R.drawable.emergency_btn), 500);
		animation.addFrame(getResources().getDrawable(
				R.drawable.emergency_btn_two), 500);
		animation.addFrame(getResources().getDrawable(
				R.drawable.emergency_btn_three), 500);
		animation.setOneShot(false);
		ImageView imageAnim = (ImageView) findViewById(R.id.iv_emergency);
		imageAnim.setBackgroundDrawable(animation);
		animation.start();
		
		// The calendar is not built here; it appears only after the server answers and
		// getServerResponse installs the pager adapter.
		getBookDates();
		googleAnalytic("Early Appointment Entry");
	}

	/**
	 * Method used to convert DPs to Pixel
	 * 
	 * @param inputDP
	 * @param context
	 * @return
	 */
	
	public final int convertToPixel(int inputDP, Context context) 
	{
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 70 dp at density 1.5
		// gives 105.5, which becomes 105.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (inputDP * scale + 0.5f);
	}

	/**
	 * Method used to apply fonts to the views of the current activity
	 */
	
	private void applyFonts()
	{
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),
				getAssets());
		UtilFunction
				.TypeFaceRegular((TextView) findViewById(R.id.tv_name), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_profession),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_favorite),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_month),
				getAssets());
	}

	/**
	 * Method used to initialize the views
	 */
	
	private void initView() 
	{
		// Any exception here skips the remaining wiring and the fonts without a message.
		try
		{
			months = getResources().getStringArray(R.array.months);
			days = getResources().getStringArray(R.array.days);
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is 0-based, so 1 is added to keep currentMonth 1-based like the rest
			// of the class.
			currentMonth = cal.get(Calendar.MONTH) + 1;
			currentYear = cal.get(Calendar.YEAR);

			findViewById(R.id.iv_prev).setOnClickListener(this);
			findViewById(R.id.iv_next).setOnClickListener(this);
			findViewById(R.id.iv_back).setOnClickListener(this);
			findViewById(R.id.iv_home).setOnClickListener(this);
			findViewById(R.id.iv_emergency).setOnClickListener(this);
			findViewById(R.id.iv_qa).setOnClickListener(this);

			((ViewPager) findViewById(R.id.pager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// getCalender has already written mon, so this only reapplies the last drawn month
				// name to the title.
				@Override
				public void onPageSelected(int arg0)
				{
					((TextView) findViewById(R.id.tv_month)).setText(mon);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) 
				{

				}

				@Override
				public void onPageScrollStateChanged(int arg0) 
				{

				}
			});

			applyFonts();
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Method used to get the selected date
	 * 
	 * @return
	 */
	
	public String getSelectedDate()
	{
		return selecteddate;
	}
	
	/**
	 * Method used to retrieve calendar based on the month
	 * 
	 * @param grid
	 * @param m
	 */
	
	public void getCalender(GridView grid, int m) 
	{

		try
		{
			// Out-of-range m wraps to January or December without changing currentYear.
			// MyPagesAdapter already wraps and adjusts the year, so m normally arrives within 1 to
			// 12.
			int pos_month = -1;
			Calendar cal = Calendar.getInstance();
			String month = "";
			if (m > 12) 
			{
				month = months[0];
				pos_month = 1;
			}
			else if (m < 1)
			{
				month = months[11];
				pos_month = 12;
			}
			else 
			{
				month = months[m - 1];
				// This equals m when the month names are distinct; with a duplicate name, the
				// first matching index wins.
				pos_month = (Arrays.asList(months).indexOf(month) + 1);
			}

			// The day is set to 1 before the month, so that a current day such as the 31st cannot
			// roll a shorter month over into the next one.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.YEAR, currentYear);
			cal.set(Calendar.MONTH, pos_month - 1);

			mon = month;
			((TextView) findViewById(R.id.tv_month)).setText(month);
			ArrayList<ContainerData> data = new ArrayList<ContainerData>();
			daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so startDay is the number of blank cells
			// before day 1. For a month starting on a Wednesday it is 4 - 1 = 3.
			startDay = getDay(cal, (pos_month - 1)) - 1;

			for (int i = 0; i < daysInMonth; i++)
			{

				ContainerData d = new ContainerData();
				d.setDay(i + 1);

				// Each vacation date is split on "-" into year, month and day, and compared
				// numerically, so a token such as 05 matches day 5. A date with fewer than three
				// parts or non-numeric parts throws, and the catch leaves the grid without an
				// adapter.
				for (int j = 0; j < bean.bookDates.size(); j++)
				{
					StringTokenizer st = new StringTokenizer(bean.bookDates.get(j), "-");
					String yy = st.nextToken();
					String mm = st.nextToken();
					String dd = st.nextToken();

					if (currentYear == Integer.parseInt(yy) && pos_month == Integer.parseInt(mm) && (i + 1) == Integer.parseInt(dd))
					{
						d.setChecked(true);
						break;
					}
				}

                // Days before today in the current month are marked unavailable.
                if(pos_month == Calendar.getInstance().get(Calendar.MONTH) + 1 && currentYear == Calendar.getInstance().get(Calendar.YEAR) && (i + 1) < Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) 
				{
					d.setChecked(true);
				}


				// The date is rebuilt through UtilFunction.convertTime only to find its weekday. A
				// weekday whose schedule string from the server is empty marks the day
				// unavailable.
				long time = UtilFunction.convertTime(currentYear + "-"
						+ pos_month + "-" + (i+1), "yyyy-MM-dd");
				Calendar call = Calendar.getInstance();
				call.setTimeInMillis(time);

				int dayOfWeek = call.get(Calendar.DAY_OF_WEEK);

				// Sunday to Saturday map to day1 to day7, in the same order that getServerResponse
				// fills them from the Sun to Sat keys.
				if(dayOfWeek == Calendar.SUNDAY)
				{					
					if(bean.day1.length() == 0)
					{
						d.setChecked(true);
					}					
				}
				else if(dayOfWeek == Calendar.MONDAY)
				{
					if(bean.day2.length() == 0)
					{
						d.setChecked(true);
					}
				}
				else if(dayOfWeek == Calendar.TUESDAY)
				{
					if(bean.day3.length() == 0)
					{
						d.setChecked(true);
					}					
				}
				else if(dayOfWeek == Calendar.WEDNESDAY)
				{					
					if(bean.day4.length() == 0)
					{
						d.setChecked(true);
					}
				}
				else if(dayOfWeek == Calendar.THURSDAY)
				{					
					if(bean.day5.length() == 0)
					{
						d.setChecked(true);
					}
				}
				else if(dayOfWeek == Calendar.FRIDAY)
				{					
					if(bean.day6.length() == 0)
					{
						d.setChecked(true);
					}
				}
				else if(dayOfWeek == Calendar.SATURDAY)
				{					
					if(bean.day7.length() == 0)
					{
						d.setChecked(true);
					}
				}

				// data holds one cell per day, so the index of a cell is its day minus one, which
				// CalenderAdapter relies on.
				data.add(d);
			}
			// The adapter is built only after daysInMonth and startDay hold this month's values,
			// because its constructor copies them.
			CalenderAdapter adapter = new CalenderAdapter(this, data);
			grid.setAdapter(adapter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Method used to get the day of the week of the first day of the given month
	 * 
	 * @param cal
	 * @param month
	 * @return
	 */
	
	public int getDay(Calendar cal, int month) 
	{
		// Setting day 1 before the month avoids rollover, as in getCalender. The result is the
		// weekday of the first of that month, from 1 (Sunday) to 7.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 
	 * This class defines the container for various calendar data.
	 *
	 */
	
	public class ContainerData 
	{
		/**
		 * checked marks a day as unavailable: it is drawn dark and a tap shows a toast. A cell
		 * opens the time screen only when both checked and isGrey are false.
		 */
		private int day;
		private boolean checked = false, isGrey = false;

		public boolean isChecked() 
		{
			return checked;
		}

		public void setChecked(boolean checked) 
		{
			this.checked = checked;
		}

		public int getDay() 
		{
			return day;
		}

		public void setDay(int day)
		{
			this.day = day;
		}

		public boolean isGrey() 
		{
			return isGrey;
		}

		public void setGrey(boolean isGrey) 
		{
			this.isGrey = isGrey;
		}
	}

	
	/**
	 * {@inheritDoc}
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results arrive with request code 1 from the emergency, QA and time screens. Any
		// RESULT_OK closes this screen as well, forwarding a res extra when one was present; other
		// results leave it open.
		if(resultCode == RESULT_OK && data != null && data.getStringExtra("res") != null)
		{
			Intent data1 = new Intent();
			data1.putExtra("res", "aa");
			setResult(RESULT_OK, data1);
			finish();
		}
		else if(resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Method called on click of views
	 */
	
	@Override
	public void onClick(View v) 
	{
		// The click sound plays before the switch, so it sounds for every listened view.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId())
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			// RESULT_OK is the same signal that makes this screen finish in onActivityResult, so
			// the caller can close in turn.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.iv_emergency:
			Intent intent = new Intent(EarlyDateScreen.this,MenuClickActivity.class);
			intent.putExtra("page", "emergency");
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		case R.id.iv_qa:
			Intent intentQA = new Intent(EarlyDateScreen.this,QA.class);
			intentQA.putExtra("page", "qa");
			startActivityForResult(intentQA, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;		
		case R.id.iv_prev:
			// monthincrement counts months moved forward from the first month shown, so prev stops
			// at that month and next stops two months later.
			if(monthincrement != 0)
			{
				((ViewPager) findViewById(R.id.pager))
				.setAdapter(new MyPagesAdapter(currentMonth - 1));
				monthincrement--;
			}
			
			break;
		case R.id.iv_next:
			if(monthincrement < 2)
			{
				((ViewPager) findViewById(R.id.pager))
				.setAdapter(new MyPagesAdapter(currentMonth + 1));
				monthincrement++;	
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * {@inheritDoc} <br>
	 * 
	 * @see PagerAdapter
	 */
	
	class MyPagesAdapter extends PagerAdapter 
	{
		/**
		 * m is the normalised 1-to-12 month this page draws.
		 */
		private int m;

		public MyPagesAdapter(int month) 
		{
			// The constructor wraps the month and changes outer state. From December, next passes
			// 13, which becomes 1 and adds a year; from January, prev passes 0, which becomes 12
			// and subtracts a year. currentMonth then holds the shown month.
			if (month > 12) 
			{
				month = 1;
				currentYear++;
			} 
			else if (month < 1)
			{
				month = 12;
				currentYear--;
			}

			m = month;
			currentMonth = month;
		}

		@Override
		public int getCount()
		{
			// Only one page exists, so changing month means replacing the whole adapter rather
			// than paging.
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each page builds its grid through getCalender, which also updates the title and the
			// daysInMonth and startDay fields.
			View page = getLayoutInflater().inflate(R.layout.calendar_component, null);
			GridView im = (GridView) page.findViewById(R.id.grid_calender);			
			getCalender(im, m);			
			((ViewPager) container).addView(page, 0);
			return page;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// The page view itself is the key object returned by instantiateItem, so identity
			// comparison is enough.
			return arg0 == ((View) arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

	}
	
	/**
	 * 
	 * This class represents the custom adapter for the calendar data
	 *
	 */
	
	private class CalenderAdapter extends BaseAdapter
	{
		/**
		 * numdays and start are captured at construction, so each adapter keeps the layout of the
		 * month it was built for.
		 */
		private Activity con;
		private ArrayList<ContainerData> calenderdata;
		private int numdays,start;

		public CalenderAdapter(Activity con, ArrayList<ContainerData> calenderdata)
		{
			this.calenderdata = calenderdata;
			this.con = con;
			this.numdays = daysInMonth;
			this.start = startDay;
		}

		@Override
		public int getCount()
		{
			// The grid holds 7 weekday headers, then startDay blank cells, then one cell per day.
			// A 31-day month starting on a Wednesday gives 7 + 3 + 31 = 41 cells.
			return (startDay + 7 + calenderdata.size());

		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A fresh cell is inflated on every call and convertView is not reused.
			View view = con.getLayoutInflater().inflate(
					R.layout.calender_view, null);
			TextView text = (TextView) view.findViewById(R.id.tv_day);
			// Positions 0 to 6 are weekday headers, sized to 70 by 40 dp with a 10-pixel bottom
			// margin and no circle.
			if (position < 7)
			{
				RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(convertToPixel(
	                    70, getApplicationContext()),convertToPixel(40, getApplicationContext()));
				newLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				newLayoutParams.bottomMargin = 10;
				text.setLayoutParams(newLayoutParams);
				
				text.setBackgroundColor(Color.TRANSPARENT);
				
				text.setText(days[position]);
				UtilFunction.TypeFaceRegular(text, getAssets());
			}
			else if(position <= 6 || position >= start + 7 && position <= start + 6 + numdays) 
			{
				// Day cells start at position start + 7, so with start 3, position 10 maps to
				// index 0, which is day 1. Positions 7 to 9 stay invisible as blanks.
				text.setText(String.valueOf(calenderdata.get(position - (start + 7)).getDay()));
				if (calenderdata.get(position - (start + 7)).isChecked())
				{
					text.setBackgroundResource(R.drawable.dark_circle);
				}
				else
				{
					text.setBackgroundResource(R.drawable.light_circle);
				}
				
				// Today's circle replaces the available or unavailable circle, but whether a tap
				// opens the time screen still depends on checked.
				if(currentMonth == Calendar.getInstance().get(Calendar.MONTH)+1 && currentYear == Calendar.getInstance().get(Calendar.YEAR) && calenderdata.get(position - (start + 7)).getDay() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
				{
					text.setBackgroundResource(R.drawable.notification_circle);
				}

			}
			else
			{
				text.setVisibility(View.INVISIBLE);
			}
			// The listener is attached to every cell. The range check below makes taps on headers
			// and blanks do nothing beyond the sound.
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					
					UtilFunction.playSound(getApplicationContext());
					// Only day cells that are neither grey nor checked open the time screen;
					// checked days show the not-available toast instead.
					if(position <= start + 6 + numdays && position >= start + 7 && !calenderdata.get(position - (start + 7)).isGrey()) 
					{
						if (!calenderdata.get(position - (start + 7))
								.isChecked()) 
						{
							Intent intent = new Intent(v.getContext(),EarlyTimeScreen.class);
							
							/** Sending data to next screen : Date of Visit */
							
							intent.putExtra("date", calenderdata.get(position - (start + 7)).getDay());
							
							/** Sending data to next screen : Name of Month */
							
							intent.putExtra("month", months[currentMonth - 1]);
							
							/** Sending data to next screen : Year */
							
							intent.putExtra("year", currentYear);
							
							/** Sending data to next screen : Month number */
							
							intent.putExtra("monthh", "" + currentMonth);
							
							/** Sending data to next screen : Name of doctor of the current visit */
							
							intent.putExtra("name", bean.name);
							
							/** Sending data to next screen : Profession of the doctor of the current visit */
							
							intent.putExtra("profession", bean.profession);
							
							/** Sending data to next screen : Doctor Fees */
							
							intent.putExtra("fee", bean.fees);
							
							/** Sending data to next screen : Doctor Rating */
							
							intent.putExtra("rating", bean.rating);
							
							/** Sending data to next screen : Doctor Certified or not */
							
							intent.putExtra("certified", bean.certified);
							
							/** Sending data to next screen : Doctor Image URL */
							
							intent.putExtra("image", bean.imageUrl);
							
							/** Sending data to next screen : current day */
							
							intent.putExtra("today", false);
							// today is true only when the chosen cell is the current day of the
							// current month and year.
							if(currentMonth == Calendar.getInstance().get(Calendar.MONTH)+1 && currentYear == Calendar.getInstance().get(Calendar.YEAR) && calenderdata.get(position - (start + 7)).getDay() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
							{
								/** Sending data to next screen : Not a future visit for doctor */
								
								intent.putExtra("today", true);
							}
							
							/** Sending data to next screen : doctor ID */
							
							intent.putExtra("id", getIntent().getStringExtra("id"));
							
							/** Sending data to next screen : doctor's clinic ID */
							
							intent.putExtra("clinicId", getIntent().getStringExtra("clinicId"));							
							// Request code 1 routes the time screen's result to onActivityResult,
							// which closes this screen on RESULT_OK.
							startActivityForResult(intent,1);
							overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
						}
						else 
						{
							Toast.makeText(v.getContext(),getString(R.string.appointment_not_available),Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			return view;
		}

	}
	
	/**
	 * Holds the doctor data parsed by getServerResponse and forwarded to EarlyTimeScreen. Weekday
	 * strings start empty, which getCalender treats as unavailable, and bookDates holds vacation
	 * dates as year-month-day strings.
	 */
	private class ContainerDataDoctor 
	{

		private String profession, name, fees, rating, certified, imageUrl;
		public String like, dislike, favStatus, unique_id;
		public String day1 = "", day2 = "", day3 = "", day4 = "", day5 = "", day6 = "", day7 = "";
		public ArrayList<String> bookDates = new ArrayList<String>();
		
	}
	
	ContainerDataDoctor bean = new ContainerDataDoctor();
	
	/**
	 * Stays between 0 and 2 through the prev and next checks in onClick.
	 */
	private int monthincrement=0;	
	
	/**
	 * Method used to extract doctor related information from backend when a
	 * doctor is selected from the Doctor Search screen
	 * 
	 * Backend service triggered : {Patient - Early Appointment}
	 */
	
	public void getBookDates()
	{
		// The request carries the patient token from shared preferences and the doctor and clinic
		// ids from the launching intent, as text parts.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			// getServerResponse checks this same string as the requestKey before processing a
			// reply.
			rBean.setMethodName("getBookDatess");
		
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("id")));
			reqEntity.addPart("clinicId", new StringBody(getIntent().getStringExtra("clinicId")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}
	
	/**
	 * Method called on completion of the request by backend
	 * 
	 * @param responseData
	 */
	
	public void getServerResponse(JSONObject responseData)
	{

		try
		{
			// A SUCCESS status fills bean and builds the calendar. Any other status shows the
			// server's message in a dialog, and a null response shows the network error toast. A
			// SUCCESS reply with another requestKey is ignored.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("getBookDatess"))
				{
					if(!responseData.isNull("DateArray"))
					{
						
						// Each vacation date is appended to bookDates, and getCalender later marks
						// matching days unavailable.
						JSONObject dateObj = responseData.getJSONObject("DateArray");
						if(!dateObj.isNull("Vacations"))
						{
							JSONArray array = dateObj.getJSONArray("Vacations");
							if(array!=null && array.length()>0)
							{
								for(int i=0;i<array.length();i++)
								{
									bean.bookDates.add(array.getJSONObject(i).getString("date"));
								}
							}
						}
					}
					// doctorInfo is read without a null check. If it is missing, the JSONException
					// catch ends processing before the pager is set, so no calendar appears.
					JSONObject obj = responseData.getJSONObject("DateArray").getJSONObject("doctorInfo");
					if(!obj.isNull("doctorUniqId"))
					{
						bean.unique_id = obj.getString("doctorUniqId");
					}
					if(!obj.isNull("Name"))
					{
						bean.name = obj.getString("Name");
						((TextView)findViewById(R.id.tv_name)).setText(bean.name);
					}
					if(!obj.isNull("Speciality"))
					{
						bean.profession = obj.getString("Speciality");
						((TextView)findViewById(R.id.tv_profession)).setText(bean.profession);
					}
					if(!obj.isNull("imageUrl"))
					{
						bean.imageUrl = obj.getString("imageUrl");
						ImageLoader.getInstance(this, R.drawable.profile_default).DisplayImage(bean.imageUrl, (ImageView)findViewById(R.id.iv_profile_pic));					
					}
					
					// All seven weekday keys must be present, because getString throws on a
					// missing key and the catch then skips the rest, including the calendar. An
					// empty value marks that weekday unavailable.
					bean.day1 = obj.getString("Sun");
					bean.day2 = obj.getString("Mon");
					bean.day3 = obj.getString("Tues");
					bean.day4 = obj.getString("Wed");
					bean.day5 = obj.getString("Thurs");
					bean.day6 = obj.getString("Fri");
					bean.day7 = obj.getString("Sat");
					
					if(!obj.isNull("ConsulationFee"))
					{
						// The fee is stored raw for EarlyTimeScreen and shown with an " INR"
						// suffix.
						bean.fees = obj.getString("ConsulationFee");
						((TextView)findViewById(R.id.tv_favorite)).setText(bean.fees+" INR");
					}
					
			
					// Without doctorRating, the star images keep whatever the layout gives them.
					if(!obj.isNull("doctorRating"))
					{
						bean.rating = obj.getString("doctorRating");
						// The rating must be numeric (a fraction is truncated), or the generic catch skips the
						// remaining setup. Any value other than 0 to 4 shows five stars.
						if((int)Double.parseDouble(bean.rating) == 0)
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
						}
						else if((int)Double.parseDouble(bean.rating) == 1)
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
						}
						else if((int)Double.parseDouble(bean.rating) == 2)
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
						}
						else if((int)Double.parseDouble(bean.rating) == 3)
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
						}
						else if((int)Double.parseDouble(bean.rating) == 4)
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
						}
						else
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_active);
						}
					}
					
					if(!obj.isNull("certificateStatus"))
					{
						bean.certified = obj.getString("certificateStatus");
						// Yes, in any letter case, shows the badge and any other value hides it.
						// If certificateStatus is absent, the badge keeps its layout visibility.
						if(bean.certified.equalsIgnoreCase("Yes"))
						{
							findViewById(R.id.iv_ceritifed).setVisibility(View.VISIBLE);
						}
						else
						{
							findViewById(R.id.iv_ceritifed).setVisibility(View.GONE);
						}
					}
					((ViewPager) findViewById(R.id.pager)).setAdapter(new MyPagesAdapter(currentMonth));
				}
			}
			else if(responseData != null)
			{
				if(this != null)
				showFailureDialog(responseData.getString("message"));
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		}
		catch(JSONException je)
		{
			je.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Method displaying a dialog when an error occurs.
	 * 
	 * @param message
	 */
	
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// The dialog can be cancelled with back as well as the OK button, which only dismisses it.
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() 
		{					
			@Override
			public void onClick(DialogInterface dialog, int which)
			{				
				dialog.dismiss();				
			}
		});	
		alertDialog.create().show();
	}
	
	/**
	 * Method used to post an action event to the Google Analytics server
	 * 
	 * @param action
	 */
	
	public void googleAnalytic(String action)
	{
		// Events are sent only when the global analytics flag is on, and each one is tagged with
		// this screen's name under the Patient category.
		if(MyConstant.sIsGoogleAnalyticsWorking)
		{
			Tracker tracker = ((ObviVioApplication)getApplication()).getTracker();
			tracker.setScreenName("android_pt_early_appointment");
			tracker.send(new HitBuilders.EventBuilder().setCategory("Patient").setAction(action).build());
		}
	}
	
}

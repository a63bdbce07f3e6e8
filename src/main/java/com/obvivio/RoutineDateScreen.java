/*
 * Shows a one-month booking calendar for a doctor and lets a patient pick a day for a routine
 * appointment. onCreate wires the views and calls getBookDates, whose response arrives in
 * getServerResponse; that fills the shared bean with booked and vacation dates, doctor details and
 * per-weekday timings, then installs a MyPagesAdapter. The adapter's single page calls
 * getCalender, which marks each day that cannot be booked and gives the list to CalenderAdapter
 * for the grid. Choosing an open day opens RoutineTimeScreen, and any OK result from a child
 * screen is passed back up by onActivityResult.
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

public class RoutineDateScreen extends Activity implements View.OnClickListener
{
	/**
	 * Written by getCalender just before it builds a CalenderAdapter, which copies it in its
	 * constructor, so it must be set before each adapter is created.
	 */
	private int daysInMonth = 0; // number of days in a month
	/**
	 * getCalender stores DAY_OF_WEEK minus one here, so a month whose first day is a Wednesday
	 * (DAY_OF_WEEK 4) gets 3 blank cells before day 1.
	 */
	private int startDay = 1; // day of week the month starts on (0 = Sunday, 1 = Monday etc.)
	/**
	 * Seeded from today's date in initView and afterwards changed only by the MyPagesAdapter
	 * constructor, which keeps it within 1..12 and moves currentYear when it wraps.
	 */
	private int currentMonth =  1; // current month (1 = Jan, 2 = Feb etc.)
	private int currentYear =  2014; // current year
	
	/**
	 * mon holds the month name last drawn by getCalender, so a page-change callback can restore it
	 * in the title.
	 */
	private String selecteddate ="2000-01-01 00:00 / 00:00",mon;	
	/**
	 * Single holder filled by getServerResponse and read by getCalender and the day click handler;
	 * bookDates only grows, and a repeated date just matches again, since each lookup stops at the
	 * first hit.
	 */
	ContainerDataDoctor bean = new ContainerDataDoctor();

	/**
	 * Loaded from resources in initView; months is indexed by month minus one and needs twelve
	 * entries, and days supplies the labels for grid positions 0 to 6.
	 */
	String[] months,days;

	/**
	 * Converts dp to pixels and rounds to the nearest pixel: at density 0.75, 70dp gives 52.5 +
	 * 0.5 = 53.
	 */
	public final int convertToPixel(int inputDP,Context context) 
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)((inputDP*scale)+0.5f);
	}
	
	/**
	 * Needs setContentView to have run first, since each view is looked up in the inflated layout.
	 */
	private void applyFonts()
	{
		TextView t=(TextView)findViewById(R.id.tv_title);
		UtilFunction.TypeFaceRegular(t, getAssets());
		
		t=(TextView)findViewById(R.id.tv_name);
		UtilFunction.TypeFaceRegular(t, getAssets());
		
		t=(TextView)findViewById(R.id.tv_profession);
		UtilFunction.TypeFaceRegular(t, getAssets());
		
		t=(TextView)findViewById(R.id.tv_favorite);
		UtilFunction.TypeFaceRegular(t, getAssets());
		
		t=(TextView) findViewById(R.id.tv_month);
		UtilFunction.TypeFaceRegular(t, getAssets());
	}
	
	/**
	 * Loads the name arrays, seeds month and year from today, makes this activity the listener for
	 * six header buttons and the pager, then applies fonts; an exception ends the remaining steps
	 * without any message.
	 */
	private void initView()
	{
		try
		{
			months = getResources().getStringArray(R.array.months);
			days = getResources().getStringArray(R.array.days);
			
			Calendar cal=Calendar.getInstance();
			
			// Calendar.MONTH counts from 0, so one is added to match the 1..12 numbering used
			// throughout this class.
			currentMonth=cal.get(Calendar.MONTH)+1;
			currentYear=cal.get(Calendar.YEAR);
			
			findViewById(R.id.iv_prev).setOnClickListener(this);
			findViewById(R.id.iv_next).setOnClickListener(this);
			findViewById(R.id.iv_back).setOnClickListener(this);
			findViewById(R.id.iv_home).setOnClickListener(this);
			findViewById(R.id.iv_emergency).setOnClickListener(this);
			findViewById(R.id.iv_qa).setOnClickListener(this);
			
			((ViewPager)findViewById(R.id.pager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
			{
				
				// Puts the month name last drawn by getCalender back into the title whenever the
				// pager reports a selected page.
				@Override
				public void onPageSelected(int arg0) 
				{
					((TextView)findViewById(R.id.tv_month)).setText(mon);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
			
			applyFonts();
		}
		catch (Exception e) 
		{
		}
	}

	/**
	 * setContentView must come before initView, which looks up views; the calendar appears only
	 * later, when the booking request returns and getServerResponse sets the pager adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routine_date_screen);
		initView();
		ImageView anim=(ImageView) findViewById(R.id.iv_emergency);
		// Three frames of 500 ms with oneShot off make the emergency button cycle every 1.5
		// seconds for as long as the screen is shown.
		AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
        animation.setOneShot(false);
        anim.setBackgroundDrawable(animation);
        animation.start();
        getBookDates();
        googleAnalytic("Rountine Appointment Entry");
	}

	public String getSelectedDate(){
		return selecteddate;
	}
	
	/**
	 * Builds one ContainerData per day of month m in currentYear and sets the grid's adapter. A
	 * day is checked (not bookable) if it is booked or a vacation, already past, or falls on a
	 * weekday with no timings. The rules only ever set checked to true, so any one of them
	 * disables a day. Values of m above 12 show January and values below 1 show December, without
	 * touching the year.
	 */
	public void getCalender(GridView grid, int m) 
	{
		try
		{
			Calendar cal = Calendar.getInstance();

			int pos_month;
			String month;
			if(m>12)
			{
				month = months[0];
				pos_month=1;
			}
			else if(m<1)
			{
				month = months[11];
				pos_month = 12;
			}
			else
			{
				month = months[m-1];
				// indexOf returns the first match, so this equals m as long as the month names in
				// the array are distinct.
				pos_month = Arrays.asList(months).indexOf(month) + 1;
			}
			
			// Day 1 is fixed so that, when today is the 31st, switching to a shorter month cannot
			// overflow into the following month.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.YEAR, currentYear);
			cal.set(Calendar.MONTH, pos_month - 1);
			
			// Saved for the pager's onPageSelected callback, which writes it back into the title.
			mon = month;
			((TextView)findViewById(R.id.tv_month)).setText(month);
	

			ArrayList<ContainerData> data = new ArrayList<ContainerData>();
			daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Must be written before the adapter below is constructed, because CalenderAdapter
			// copies both fields; for example a 30-day month starting on Wednesday gives
			// daysInMonth 30 and startDay 3.
			startDay = getDay(cal, pos_month - 1) - 1;

			for (int i = 0; i < daysInMonth; i++) 
			{
				ContainerData d = new ContainerData();
				d.setDay(i + 1);

				// a checked day cannot be booked: already booked or a vacation
				for(int j=0;j<bean.bookDates.size();j++)
				{
					// Each entry is split on '-' into year, month and day; an entry with fewer
					// than three parts or a non-numeric part throws, and the outer catch then
					// leaves the grid without a new adapter.
					StringTokenizer st=new StringTokenizer(bean.bookDates.get(j),"-");
					
					String yy=st.nextToken();
					String mm=st.nextToken();
					String dd=st.nextToken();
					
					// parseInt ignores leading zeros, so the entry 2014-03-09 matches day 9 while
					// March 2014 is shown.
					if(currentYear==Integer.parseInt(yy) && pos_month==Integer.parseInt(mm) && (i+1)==Integer.parseInt(dd))
					{
						d.setChecked(true);
						break;
					}
				}
				
				// days already past in the current month
				if (pos_month == Calendar.getInstance().get(Calendar.MONTH) + 1 && currentYear == Calendar.getInstance().get(Calendar.YEAR) && (i+1)<Calendar.getInstance().get(Calendar.DATE)) 
					d.setChecked(true);
				
				// Builds the date without zero padding, for example 2014-3-9, and reads its
				// weekday from the milliseconds that convertTime returns.
				long time=UtilFunction.convertTime(currentYear+"-"+pos_month+"-"+(i+1), "yyyy-MM-dd");
				Calendar call=Calendar.getInstance();
				call.setTimeInMillis(time);
				
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches day1 (Sun)
				// to day7 (Sat) as getServerResponse fills them; an empty timing string means that
				// weekday cannot be booked.
				int dayOfWeek=call.get(Calendar.DAY_OF_WEEK);
				
				// weekdays on which the doctor has no timings
				if(dayOfWeek==1)
				{
					if(bean.day1.length()==0)
						d.setChecked(true);
				}
				else if(dayOfWeek==2)
				{
					if(bean.day2.length()==0)
						d.setChecked(true);
				}
				else if(dayOfWeek==3)
				{
					if(bean.day3.length()==0)
						d.setChecked(true);
				}
				else if(dayOfWeek==4)
				{
					if(bean.day4.length()==0)
						d.setChecked(true);
				}
				else if(dayOfWeek==5)
				{
					if(bean.day5.length()==0)
						d.setChecked(true);
				}
				else if(dayOfWeek==6)
				{
					if(bean.day6.length()==0)
						d.setChecked(true);
				}
				else if(dayOfWeek==7)
				{
					if(bean.day7.length()==0)
						d.setChecked(true);
				}
				
				
				data.add(d);
			}

			CalenderAdapter adapter = new CalenderAdapter(this, data);
			grid.setAdapter(adapter);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Moves the given calendar to the 1st of the month and returns that day's DAY_OF_WEEK, 1 to 7;
	 * the caller's calendar is changed in place.
	 */
	public int getDay(Calendar cal, int month) 
	{
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * One day cell: checked means the day cannot be booked, and a grey cell ignores clicks
	 * entirely, without showing the unavailable toast.
	 */
	public class ContainerData 
	{
		private boolean checked = false;
		private int day;
		private boolean isGrey =false;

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

		public boolean isGrey() {
			return isGrey;
		}

		public  void setGrey(boolean isGrey) {
			this.isGrey = isGrey;
		}
	}

	/**
	 * Lays out the grid as 7 weekday headers, then start blank cells, then numdays day cells, so
	 * position p shows data item p - (start + 7). With start 3, position 10 is day 1 and position
	 * 39 is day 30.
	 */
	private class CalenderAdapter extends BaseAdapter 
	{
		private Activity con;
		private ArrayList<ContainerData> calenderdata;
		private int numdays;
		private int start;
		
		public CalenderAdapter(Activity context, ArrayList<ContainerData> data)
		{
			this.calenderdata = data;
			this.con = context;
			// Copied at construction so the position mapping stays tied to the month this adapter
			// was built for.
			this.numdays = daysInMonth;
			this.start = startDay;
		}

		@Override
		public int getCount() 
		{
			// Seven header cells plus the leading blanks plus one cell per day; a 30-day month
			// starting Wednesday gives 7 + 3 + 30 = 40.
			int views = 7 + startDay + calenderdata.size();

			return views;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) 
		{
			// A fresh view is inflated on every call and convertView is not reused, so no state
			// carries over from another cell.
			View view = con.getLayoutInflater().inflate(R.layout.calender_view, null);
			TextView text = (TextView) view.findViewById(R.id.tv_day);
			
			// The first row holds the weekday labels, sized to 70 by 40 dp with a transparent
			// background instead of a circle.
			if (position < 7) 
			{
				RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(convertToPixel(70,getApplicationContext()), convertToPixel(40,getApplicationContext()));
				newLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				newLayoutParams.bottomMargin = 10;
				text.setLayoutParams(newLayoutParams);
				text.setBackgroundColor(Color.TRANSPARENT);
				text.setText(days[position]);
				UtilFunction.TypeFaceRegular(text, getAssets());
			}
			else if ( (position > 6 && position < start + 7) ||  position > (start+6+numdays) ) 
				text.setVisibility(View.INVISIBLE);
			else
			{
				// Reached only for positions start + 7 to start + 6 + numdays, so the index runs
				// from 0 to numdays - 1.
				text.setText(String.valueOf(calenderdata.get(position - (start + 7)).getDay()));
				
				// A dark circle marks a day that cannot be booked and a light circle one that can.
				if(calenderdata.get(position - (start + 7)).isChecked())
					text.setBackgroundResource(R.drawable.dark_circle);
				else
					text.setBackgroundResource(R.drawable.light_circle);
				
				// Today's cell gets the notification circle instead, whatever its availability;
				// the click handler still checks availability separately.
				if(currentMonth==Calendar.getInstance().get(Calendar.MONTH)+1 && currentYear==Calendar.getInstance().get(Calendar.YEAR) 
						&& calenderdata.get(position - (start + 7)).getDay() == Calendar.getInstance().get(Calendar.DATE)
						)
				{
					text.setBackgroundResource(R.drawable.notification_circle);
				}
			}

			// Every cell, headers and blanks included, gets a listener; the range check inside
			// makes only day cells act on a click.
			view.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v)
				{
					UtilFunction.playSound(getApplicationContext());
					if (position <= start + 6 + numdays && position >= start + 7) 
					{
						if(!calenderdata.get(position - (start + 7)).isGrey())
						{
							if(!calenderdata.get(position - (start + 7)).isChecked())
							{
								// Hands the chosen date and the doctor's details to
								// RoutineTimeScreen with request code 1; "today" defaults to false
								// and becomes true only for today's date.
								Intent intent = new Intent(v.getContext(),RoutineTimeScreen.class);
								intent.putExtra("date", calenderdata.get(position - (start + 7)).getDay());
								// currentMonth stays within 1..12 because MyPagesAdapter wraps it,
								// so this index stays inside the months array.
								intent.putExtra("month", months[currentMonth-1]);
								intent.putExtra("year", currentYear);
								intent.putExtra("monthh", "" + currentMonth);
								intent.putExtra("name", bean.name);
								intent.putExtra("profession", bean.profession);
								intent.putExtra("fee", bean.fees);
								intent.putExtra("rating", bean.rating);
								intent.putExtra("certified", bean.certified);
								intent.putExtra("image", bean.imageUrl);
    							intent.putExtra("today",false);
								
								if(currentMonth==Calendar.getInstance().get(Calendar.MONTH)+1 && currentYear==Calendar.getInstance().get(Calendar.YEAR) 
										&& calenderdata.get(position - (start + 7)).getDay() == Calendar.getInstance().get(Calendar.DATE))
									intent.putExtra("today",true);										
								// The doctor and clinic ids are forwarded unchanged from the
								// intent that opened this screen.
								intent.putExtra("id", getIntent().getStringExtra("id"));
								intent.putExtra("clinicId", getIntent().getStringExtra("clinicId"));
								startActivityForResult(intent,1);
								overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
							}
							else
								Toast.makeText(v.getContext(),getString(R.string.appointment_not_available), Toast.LENGTH_SHORT).show();
						}
					}
				}

			});

			return view;
		}

	}
	
	/**
	 * Any OK result closes this screen and reports OK to its caller, whichever child sent it,
	 * since the request code is not checked; a child result carrying "res" is passed on with a
	 * "res" extra of its own. Any other result leaves the screen open.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {

        if (resultCode == RESULT_OK && returnedIntent != null && returnedIntent.getStringExtra("res") != null) {
            Intent data = new Intent();
            data.putExtra("res", "aa");
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }


	/**
	 * Prev and next replace the pager adapter with one for the neighbouring month, and its
	 * constructor moves currentMonth and currentYear. monthincrement keeps the view between the
	 * first month shown and two months after it: starting in November 2014, next twice reaches
	 * January 2015, and prev stops at November.
	 */
	@Override
	public void onClick(View v) 
	{
			UtilFunction.playSound(getApplicationContext());
		switch(v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
				
			case R.id.iv_home:
				// Unlike back, home sets RESULT_OK for the caller before finishing.
				setResult(RESULT_OK);
				finish();
				break;
				
			case R.id.iv_emergency:
				Intent myIntent = new Intent(RoutineDateScreen.this, MenuClickActivity.class);
				myIntent.putExtra("page", "emergency");
				startActivityForResult(myIntent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;
			case R.id.iv_qa:
				Intent myIntent1 = new Intent(RoutineDateScreen.this, QA.class);
				myIntent1.putExtra("page", "qa");
				startActivityForResult(myIntent1, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;
				
			case R.id.iv_prev:
				if(monthincrement!=0)
				{
				((ViewPager)findViewById(R.id.pager)).setAdapter(new MyPagesAdapter(currentMonth-1));
				monthincrement--;
				}
				break;
				
			case R.id.iv_next:
				if(monthincrement<2)
				{
					((ViewPager)findViewById(R.id.pager)).setAdapter(new MyPagesAdapter(currentMonth+1));
					monthincrement++;
				}
				break;
		}
	}
	
	/**
	 * day1 to day7 hold the timing strings for Sunday to Saturday; until getServerResponse fills
	 * them they stay empty, which would mark every weekday as unavailable.
	 */
	private class ContainerDataDoctor
	{
		public String  name,unique_id,like,dislike,favStatus;
		
		public String day1="",day2="",day3="",day4="",day5="",day6="",day7="";
		
		public ArrayList<String> bookDates=new ArrayList<String>();
		
		private String profession, fees, rating, certified,imageUrl;
	}
	
	/**
	 * Number of months moved forward from the first month shown, kept between 0 and 2 by onClick.
	 */
	private int monthincrement=0;
	
	/**
	 * Sends a multipart request with the saved patient token and the doctor and clinic ids from
	 * the launching intent; getServerResponse acts only on a response whose requestKey equals the
	 * method name set here.
	 */
	public void getBookDates()
	{
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean=new RequestBean();
			
			rBean.setActivity(RoutineDateScreen.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("getBookDatess");
				
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("id")));
			reqEntity.addPart("clinicId", new StringBody(getIntent().getStringExtra("clinicId")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * Handles three cases: a SUCCESS response fills the bean and header views, then installs the
	 * calendar pager for currentMonth; a failure with a body shows its message in a dialog; and a
	 * null response shows a network error toast. Any exception is printed and swallowed, so the
	 * updates made before it stay in place.
	 */
	public void getServerResponse(JSONObject responseData) 
	{
		try 
		{
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) 
			{
				String reqKey = responseData.getString("requestKey");
				if (reqKey.equalsIgnoreCase("getBookDatess")) 
				{
					// Booked dates and vacation dates go into the same list, because getCalender
					// treats both the same way: the day cannot be booked.
					if(!responseData.isNull("DateArray"))
					{
						JSONObject dateObj=responseData.getJSONObject("DateArray");
						if(!dateObj.isNull("BookDate"))
						{
							JSONArray arr = dateObj.getJSONArray("BookDate");
							if(arr!=null && arr.length()>0)
							{
								JSONObject obj;
								for(int i=0;i<arr.length();i++)
								{
									obj=arr.getJSONObject(i);
									bean.bookDates.add(obj.getString("bookDate"));
								}
							}
						}
						
						if(!dateObj.isNull("Vacations"))
						{
							JSONArray arr = dateObj.getJSONArray("Vacations");
							if(arr!=null && arr.length()>0)
							{
								JSONObject obj;
								for(int i=0;i<arr.length();i++)
								{
									obj=arr.getJSONObject(i);
									bean.bookDates.add(obj.getString("date"));
								}
							}
						}
					}
					
					
					// Read again without a null check: if DateArray or doctorInfo is missing, a
					// JSONException is thrown and no doctor details or calendar are shown.
					JSONObject obj = responseData.getJSONObject("DateArray").getJSONObject("doctorInfo");
					
					if (!obj.isNull("doctorUniqId")) {
						bean.unique_id = obj.getString("doctorUniqId");
					}
					
					if (!obj.isNull("Name")) {
						bean.name = obj.getString("Name");
						((TextView)findViewById(R.id.tv_name)).setText(bean.name);
					}


					if (!obj.isNull("Speciality")) {
						bean.profession = obj.getString("Speciality");
						((TextView)findViewById(R.id.tv_profession)).setText(bean.profession);
					}
					
					if (!obj.isNull("imageUrl"))
					{
						bean.imageUrl = obj.getString("imageUrl");
						ImageLoader imageLoader = ImageLoader.getInstance(this, R.drawable.profile_default);
						imageLoader.DisplayImage(bean.imageUrl, (ImageView)findViewById(R.id.iv_profile_pic));
					}

					// getString throws if any of the seven weekday keys is missing, which also
					// skips the fee, rating, certificate badge and pager set-up below.
					bean.day1 = obj.getString("Sun");
					bean.day2 = obj.getString("Mon");
					bean.day3 = obj.getString("Tues");
					bean.day4 = obj.getString("Wed");
					bean.day5 = obj.getString("Thurs");
					bean.day6 = obj.getString("Fri");
					bean.day7 = obj.getString("Sat");
	
					if (!obj.isNull("ConsulationFee")) {
						bean.fees = obj.getString("ConsulationFee");
						((TextView)findViewById(R.id.tv_favorite)).setText(bean.fees + " INR");
					}
	
					if (!obj.isNull("doctorRating")) {
						bean.rating = obj.getString("doctorRating");
						// The rating is parsed as a decimal and truncated, so "3.7" lights three
						// stars; any value that does not truncate to 0 through 4 lands in the last
						// branch and lights all five.
						if((int)Double.parseDouble(bean.rating)==0)
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
						}
						else if((int)Double.parseDouble(bean.rating)==1)
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
						}
						else if((int)Double.parseDouble(bean.rating)==2)
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
						}
						else if((int)Double.parseDouble(bean.rating)==3)
						{
							((ImageView)findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
							((ImageView)findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
							((ImageView)findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
						}
						else if((int)Double.parseDouble(bean.rating)==4)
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
					if (!obj.isNull("certificateStatus")) 
					{
						// The badge is visible only when the status equals "Yes", ignoring case;
						// any other value hides it completely.
						bean.certified = obj.getString("certificateStatus");
						if(bean.certified.equalsIgnoreCase("Yes"))
							findViewById(R.id.iv_ceritifed).setVisibility(View.VISIBLE);
						else
							findViewById(R.id.iv_ceritifed).setVisibility(View.GONE);
					}
					
					((ViewPager)findViewById(R.id.pager)).setAdapter(new MyPagesAdapter(currentMonth));
				}
			} 
			else if (responseData != null) 
			{
				if (this != null) {
					// The server's message is shown as is; if the failure response has no message,
					// getString throws and the catch below absorbs it.
					showFailureDialog(responseData.getString("message"));
				}
			} 

			else 
			{
				// A null response is the only case reported as a network error.
				Toast.makeText(getApplicationContext(),  getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Show Failure Dialog.
	 *
	 * @param message the message
	 */
	public void showFailureDialog(String message) 
	{
		// The dialog can be cancelled and has a single OK button that only dismisses it; the
		// screen stays open.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}
	
	/**
	 * A one-page pager adapter whose constructor moves the outer currentMonth and currentYear, so
	 * creating one is how month navigation advances: month 13 becomes January of the next year,
	 * and month 0 becomes December of the previous year.
	 */
	class MyPagesAdapter extends PagerAdapter
	{
		private int m;
		
		public MyPagesAdapter(int month) 
		{
			if(month>12)
			{
				month=1;
				currentYear++;
			}
			else if(month<1)
			{
				month=12;
				currentYear--;
			}
			m=month;
			currentMonth = month;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			// The calendar grid is rebuilt each time the pager creates the page, reading the bean
			// as it is at that moment.
			View page = getLayoutInflater().inflate(R.layout.calendar_component, null);
			GridView im=(GridView) page.findViewById(R.id.grid_calender);
			getCalender(im,m);
			
			((ViewPager)container).addView(page,0);
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view is its own key object, so identity comparison is enough.
			return view==((View)object);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			((ViewPager)container).removeView((View)object);
		}
	}
	
	/**
	 * Sets the default locale and the base resources to Hindi when the saved "LANG" is "hi", and
	 * to English otherwise; this affects resources looked up afterwards, such as the strings used
	 * by toasts and dialogs.
	 */
	@Override
    protected void onResume() 
    {
	    super.onResume();
	    if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi"))
		{
			String languageToLoad  = "hi";
		    Locale locale = new Locale(languageToLoad);
		    Locale.setDefault(locale);
		    Configuration config = new Configuration();
		    config.locale = locale;
		    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		else
		{
			String languageToLoad  = "en";
		    Locale locale = new Locale(languageToLoad);
		    Locale.setDefault(locale);
		    Configuration config = new Configuration();
		    config.locale = locale;
		    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
    }
	
	/**
	 * Sends an event only while the global analytics flag is on, under a fixed screen name with
	 * category "Patient" and the given text as the action.
	 */
	public void googleAnalytic(String text)
	{
		if(MyConstant.sIsGoogleAnalyticsWorking)
		{
			Tracker t = ((ObviVioApplication)getApplication()).getTracker();
			t.setScreenName("android_pt_routine_appointment");
			t.send(new HitBuilders.EventBuilder()
		    .setCategory("Patient")
		    .setAction(text)
		    .build());
		}
	}
}

/*
 * Shows a one-month calendar grid of the doctor's reminders and lets the user page forward up to
 * two months and back again. onCreate sends the "myReminders" request first, then initView loads
 * the month and weekday name arrays and today's month and year. getServerResponse fills
 * serverResponseList from the reply and installs a MyPagesAdapter, whose constructor wraps the
 * month and moves currentYear. Its single page calls getCalender, which marks reminder days and
 * hands them to a CalenderAdapter. Tapping a day opens ViewReminder if it has a reminder, or
 * SetReminder if not; result code 12 triggers a reload.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reminder extends Activity implements View.OnClickListener {
	String[] months;
	String[] days;
	/**
	 * Day count and leading-blank count of the month last built by getCalender; each new
	 * CalenderAdapter copies both when it is created.
	 */
	private int daysInMonth = 0;
	private int startDay = 1;

	private int currentMonth = 1;
	private int currentYear = 2014;
	private String mon;
	private String selecteddate="2000-01-01 00:00 / 00:00";
	private ArrayList<ContainerData> serverResponseList=new ArrayList<ContainerData>();
	// number of months moved forward from the current one (0..2)
	private int monthincrement=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder);
		myReminders();
		initView();
		
	}
	/**
	 * Converts dp to pixels by scaling with screen density and rounding, e.g. 70 dp at density 1.5
	 * gives (int)(105 + 0.5) = 105.
	 */
	public final int convertToPixel(int inputDP, Context context)
	   {
	              float scale = context.getResources().getDisplayMetrics().density;       
	              return (int)(inputDP * scale + 0.5f);
	   }
	/**
	 * Must run before any page is built, because getCalender and the grid read the months and days
	 * arrays loaded here.
	 */
	private void initView() {
		try {
			months = getResources().getStringArray(R.array.months);
			days = getResources().getStringArray(R.array.days);
		
			Calendar cal = Calendar.getInstance();
			currentMonth=cal.get(Calendar.MONTH)+1;
			currentYear=cal.get(Calendar.YEAR);
			findViewById(R.id.iv_prev).setOnClickListener(this);
			findViewById(R.id.iv_next).setOnClickListener(this);
			findViewById(R.id.iv_back).setOnClickListener(this);
			findViewById(R.id.iv_home).setOnClickListener(this);
			applyFonts();
			// initializing the pager
			 ViewPager vp = (ViewPager) findViewById(R.id.pager);
			 vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				// Shows the name that getCalender stored in mon when it last built a grid.
				public void onPageSelected(int arg0) {
					((TextView) findViewById(R.id.tv_month)).setText(mon);
					
				}
				
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		} catch (Exception e) {
		}
	}
	private void applyFonts() {
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_month)), getAssets());
	}

	public String getSelectedDate(){
	
		return selecteddate;
	}

	/**
	 * Month numbers outside 1..12 fall back to January or December here, but currentYear is left
	 * alone; MyPagesAdapter wraps the month and adjusts the year before it calls this method.
	 */
	public void getCalender(GridView grid,int m){
		try{
			Calendar cal = Calendar.getInstance();
			String month ="";
			int pos_month=1;
			if(m>12){
				month = months[0];
				pos_month = 1;
			}else if(m<1){
				month = months[11];
				pos_month = 12;
			}else{
				month = months[m-1];
				pos_month = Arrays.asList(months).indexOf(month) +1;
			}

			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.YEAR, currentYear);
			cal.set(Calendar.MONTH, pos_month-1);
			
			mon=month;
			((TextView) findViewById(R.id.tv_month)).setText(month);
			
			ArrayList<ContainerData> data=new ArrayList<ContainerData>();
			daysInMonth=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// DAY_OF_WEEK counts Sunday as 1, so this is the number of blank cells before day 1,
			// e.g. a month starting on Wednesday (4) gets 3 blanks.
			startDay = getDay(cal, pos_month-1) -  1;
			for (int i = 0; i < daysInMonth; i++) {
				ContainerData d= new ContainerData();
				d.setDay(i+1);

				// A day is checked when any reminder matches its day, month and year; the break
				// stops a later non-matching entry from clearing it, and an empty list leaves it
				// unchecked.
				for (int j = 0; j < serverResponseList.size(); j++) {
					if(i+1==serverResponseList.get(j).day1 && pos_month==serverResponseList.get(j).month && currentYear==serverResponseList.get(j).year){
						d.setChecked(true);
						break;
					}else{
						d.setChecked(false);
					}
				}

				data.add(d);
			}
			CalenderAdapter adapter = new CalenderAdapter(this, data);
			grid.setAdapter(adapter);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	public int getDay(Calendar cal_m,int m){
		cal_m.set(Calendar.DATE, 1);
		cal_m.set(Calendar.MONTH, m);
		return cal_m.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Result code 12 reloads the reminders so the grid shows changes; RESULT_OK closes this screen
	 * too, passing the home request on.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==12){
			myReminders();
		}else if(resultCode==RESULT_OK){
		finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.iv_prev:
			// monthincrement keeps paging within the current month and the next two; each step
			// builds a new adapter, which moves currentMonth by one.
			if (monthincrement!=0) {
				ViewPager vp = (ViewPager) findViewById(R.id.pager);
				vp.setAdapter(new MyPagesAdapter(currentMonth-1));
				monthincrement--;
			} 
			
			break;

		case R.id.iv_next:
			if(monthincrement<2){
				ViewPager vp = (ViewPager) findViewById(R.id.pager);
				vp.setAdapter(new MyPagesAdapter(currentMonth+1));
				monthincrement++;
			}
			
			break;

		

		default:
			break;
		}
	}
	/**
	 * The token comes from shared preferences and the date part is sent empty; the reply is
	 * handled in getServerResponse.
	 */
	public void myReminders(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean=new RequestBean();
			rBean.setActivity(Reminder.this);
			rBean.setMethodName("myReminders");
			
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("date", new StringBody(""));
			
			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	public void getServerResponse(JSONObject responseData) {
		try {
			if(responseData!=null&&!responseData.isNull("status")&&responseData.getString("status").equalsIgnoreCase("SUCCESS")){
				// on success
				if(responseData.getString("requestKey").equalsIgnoreCase("myReminders")){
					if(!responseData.isNull("response")){
						JSONArray array = responseData.getJSONArray("response");
						// The list is replaced, not added to, so reminders that have been deleted
						// disappear after a reload.
						serverResponseList=new ArrayList<ContainerData>();
						if(array!=null&&array.length()>0){
							for (int i = 0; i < array.length(); i++) {
								// A malformed entry is skipped by this inner catch, so the rest of
								// the reply is still read.
								try{
									ContainerData data=new ContainerData();
									JSONObject obj=array.getJSONObject(i).getJSONObject("Reminder");
									if(!obj.isNull("date")){
										// convertTime returns -1 when the text does not parse, and
										// that value is still turned into a calendar date here.
										long time=convertTime(obj.getString("date"), "yyyy-MM-dd");
										Calendar cal=Calendar.getInstance();
										cal.setTimeInMillis(time);
										data.day1=cal.get(Calendar.DATE);
										data.month=cal.get(Calendar.MONTH)+1;
										data.year=cal.get(Calendar.YEAR);
										serverResponseList.add(data);
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								
							}
							ViewPager vp = (ViewPager) findViewById(R.id.pager);
							// The pager is rebuilt on currentMonth whether or not the reply held
							// any reminders.
							vp.setAdapter(new MyPagesAdapter(currentMonth));
						}else
							 ((ViewPager) findViewById(R.id.pager)).setAdapter(new MyPagesAdapter(currentMonth));
					}
				}
			}else{
				//on failure
				if(responseData!=null)
					showFailureDialog(responseData.getString("message"));
				else{
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}
		}catch(JSONException je){
			je.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showFailureDialog(String message){
		AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog =alertDialog.create();
		dialog.show();
	}
	/**
	 * Builds the grid cells: seven weekday headers, then start blank cells, then one cell per day,
	 * so position p holds day p - (start + 7) + 1.
	 */
	private class CalenderAdapter extends BaseAdapter{
		private ArrayList<ContainerData> calenderdata=new ArrayList<ContainerData>();
		/**
		 * Copied from the outer fields when the adapter is made; getCount reads the live startDay
		 * field instead.
		 */
		private int numdays=daysInMonth;
		private int start =startDay;
		private Activity con;
		public CalenderAdapter(Activity con, ArrayList<ContainerData> data){
			calenderdata=data;
			this.con=con;
		}
		// 7 weekday headers, then leading blanks, then the days of the month
		public int getCount() {
			return 7 + startDay +calenderdata.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view = con.getLayoutInflater().inflate(R.layout.calender_view,null);

			TextView text = ((TextView)view.findViewById(R.id.tv_day));
			UtilFunction.TypeFaceRegular(text, getAssets());
			// The first row holds the weekday names, resized so the header row sits lower than the
			// day cells.
			if(position<7){
				RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(convertToPixel(70, getApplicationContext()),convertToPixel(40, getApplicationContext()));
				newLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				newLayoutParams.bottomMargin=10;
				text.setLayoutParams(newLayoutParams);
				text.setBackgroundColor(Color.TRANSPARENT);
				text.setText(days[position]);
				UtilFunction.TypeFaceRegular(text, getAssets());

			}
			else if((position>6&&(position<start + 7))||(position>start+6+numdays)){
				text.setVisibility(View.INVISIBLE);
			}
			else {
				// With start 3, position 10 is index 0, i.e. day 1; reminder days get the light
				// circle, others the dark one.
				text.setText(String.valueOf(calenderdata.get(position-(start + 7)).getDay()));
				if(calenderdata.get(position-(start + 7)).isChecked()){
					text.setBackgroundResource(R.drawable.light_circle);
				}else{
					text.setBackgroundResource(R.drawable.dark_circle);
				}
				
				
			}

			view.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					// Header and blank cells ignore taps.
					if(position>start+6+numdays ||position<start + 7){
						return;
					}
					if(calenderdata.get(position-(start + 7)).isGrey()){
						return;
					}

					if(calenderdata.get(position-(start + 7)).isChecked()){
						Intent intent=new Intent(v.getContext(), ViewReminder.class);
						// Day and month are zero-padded into yyyy-MM-dd, e.g. day 5 of March 2015
						// gives "2015-03-05".
						String d="";
						if(calenderdata.get(position-(start + 7)).getDay()<10)
							d="0"+calenderdata.get(position-(start + 7)).getDay();
						else
							d=""+calenderdata.get(position-(start + 7)).getDay();
						String m="";
						if(currentMonth>9)
							m=""+currentMonth;
						else
							m="0"+currentMonth;
						intent.putExtra("date", currentYear+"-"+m+"-"+d);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
					}else{
						
						Intent intent=new Intent(v.getContext(), SetReminder.class);
						String d="";
						if(calenderdata.get(position-(start + 7)).getDay()<10)
							d="0"+calenderdata.get(position-(start + 7)).getDay();
						else
							d=""+calenderdata.get(position-(start + 7)).getDay();
						String m="";
						if(currentMonth>9)
							m=""+currentMonth;
						else
							m="0"+currentMonth;
						intent.putExtra("date", currentYear+"-"+m+"-"+d);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
					}
					
					
				}
			});

			return view;
		}
	}
	/**
	 * One class serves both roles: day and checked describe a grid cell, while day1, month and
	 * year hold a reminder date parsed from the server.
	 */
	public class ContainerData{
		private int day,day1;
		private boolean checked=false;
		private boolean isGrey=false;
		private int month;
		private int year;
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
	class MyPagesAdapter extends PagerAdapter {
		private int m;
		/**
		 * Wraps the month and carries the year, e.g. going forward from December 2014 passes 13,
		 * which becomes January with currentYear 2015; it also becomes the month the next prev or
		 * next step counts from.
		 */
		public MyPagesAdapter(int month){
			if(month>12){
				month=1; 
				currentYear++;
			}else if(month<1){
				month=12; 
				currentYear--;
			}
			m=month;
			currentMonth=month;
		}
		public int getCount() {
			// Only one page exists; prev and next swap the whole adapter instead of swiping.
			return 1;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater li = getLayoutInflater();
			View page = li.inflate(R.layout.calendar_component, null);
			GridView im = (GridView) page.findViewById(R.id.grid_calender);

			getCalender(im, m);
			
			((ViewPager) container).addView(page, 0);
			return page;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == ((View) arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
	/**
	 * Parses with the given pattern (or the locale default when the pattern is null) and returns
	 * epoch milliseconds, or -1 if parsing fails; a date-only pattern gives local midnight.
	 */
	public Long convertTime(String dateString, String dateFormatString){

		Calendar cal=Calendar.getInstance();
		SimpleDateFormat dateFormat;
		if(dateFormatString!=null)
			dateFormat = new SimpleDateFormat(dateFormatString);
		else
			dateFormat = new SimpleDateFormat();

		try
		{
			Date convertedDate;
			convertedDate = dateFormat.parse(dateString);

			cal.setTime(convertedDate);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return (long) -1;
		}
		return cal.getTimeInMillis();
	}
}

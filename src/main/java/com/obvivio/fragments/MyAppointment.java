/*
 * Shows a one-month appointment calendar inside a single-page ViewPager and lets the user step
 * back and forward through months. Each time a MyPagesAdapter is built, it normalises the month
 * and updates the shared currentMonth and currentYear. When its page is created, getCalender reads
 * those fields, fills daysInMonth, startDay and mon, and hands a list of ContainerData to a
 * CalenderAdapter for the grid. Tapping a day marked as checked opens MyAppointmentDetail for a
 * result. Any RESULT_OK coming back finishes the hosting activity with RESULT_OK.
 */
package com.obvivio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.MenuClickActivity;
import com.obvivio.MyAppointmentDetail;
import com.obvivio.QA;
import com.obvivio.R;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class MyAppointment extends Fragment implements View.OnClickListener{
	
	String[] months;
	String[] days;
	private View rootView;
	/**
	 * Number of days in the displayed month, written by getCalender and read when a
	 * CalenderAdapter is constructed.
	 */
	private int daysInMonth=0;
	/**
	 * Count of blank grid cells before day 1, from 0 when the month starts on Sunday to 6 when it
	 * starts on Saturday.
	 */
	private int startDay=1;
	/**
	 * One-based month (1 to 12) currently displayed; MyPagesAdapter keeps it in range and rolls
	 * currentYear when it wraps.
	 */
	private int currentMonth=1;
	
	private int currentYear=2014;
	/**
	 * Month name last written by getCalender, shown again in tv_month when the pager reports a
	 * page selection.
	 */
	private String mon;
	private String selecteddate="2000-01-01 00:00 / 00:00";

	@Override
	public void onResume(){
		super.onResume();
		// The "LANG" preference picks the resource locale: "hi" in any letter case gives Hindi,
		// and every other value gives English.
		if(SharedPreferenceWriter.getInstance(getActivity()).getString("LANG").equalsIgnoreCase("hi"))
		{
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getActivity().getBaseContext().getResources().updateConfiguration( config,getActivity().getBaseContext().getResources().getDisplayMetrics()); 		}else
			{
				Locale locale = new Locale("en");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getActivity().getBaseContext().getResources().updateConfiguration( config,getActivity().getBaseContext().getResources().getDisplayMetrics()); 
			}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// The request code is not checked, so a RESULT_OK from the detail, emergency or QA screen
		// closes this screen and passes RESULT_OK up to the caller.
		if(resultCode==Activity.RESULT_OK){
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}
	super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.my_appointment, null);
		initView();
		
		// Loops three frames at 500 ms each, so the emergency button animation repeats every 1.5
		// seconds.
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
		animation.setOneShot(false);
		ImageView emergency = (ImageView)rootView.findViewById(R.id.iv_emergency);
		emergency.setBackgroundDrawable(animation);
		animation.start();
		return rootView;
	}
	
	private void initView(){
		try{
		months=getResources().getStringArray(R.array.months);
		days=getResources().getStringArray(R.array.days);
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added to match the one-based months used
		// throughout this class.
		currentMonth = cal.get(Calendar.MONTH) + 1;
		currentYear = cal.get(Calendar.YEAR);
		ViewPager pager=(ViewPager)rootView.findViewById(R.id.pager);
		pager.setAdapter(new MyPagesAdapter(currentMonth));
		rootView.findViewById(R.id.iv_prev).setOnClickListener(this);
		rootView.findViewById(R.id.iv_next).setOnClickListener(this);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.iv_home).setOnClickListener(this);
		rootView.findViewById(R.id.iv_emergency).setOnClickListener(this);
		rootView.findViewById(R.id.iv_qa).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_title), getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_month), getActivity().getAssets());
		
		((ViewPager)rootView.findViewById(R.id.pager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				((TextView)rootView.findViewById(R.id.tv_month)).setText(mon);
				
			}
			
			@Override
			public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		
		
		}catch(Exception e){}
	}
	
	/**
	 * Returns the initial placeholder value unless something outside the shown code changes
	 * selecteddate.
	 */
	public String getSelectedDate(){
		return selecteddate;
	}
	
	class MyPagesAdapter extends PagerAdapter{
		private int m;
		public MyPagesAdapter(int month){
			// Wraps by one step only, which is enough for the prev/next buttons. At month 12 of
			// year Y, next passes 13, which becomes month 1 and year Y+1; at month 1, prev passes
			// 0, which becomes month 12 and year Y-1.
			if(month>12){
				month=1;
				currentYear=currentYear+1;
			}else if(month<1){
				month=12;
				currentYear=currentYear-1;
			}
			m=month;
			// The year must be updated here, before instantiateItem calls getCalender, because
			// getCalender reads currentYear.
			currentMonth=month;
		}
		
		@Override
		public int getCount() {
			// There is always one page; month changes install a new adapter rather than paging.
			return 1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page=getActivity().getLayoutInflater().inflate(R.layout.calendar_component, null);
			GridView im=(GridView)page.findViewById(R.id.grid_calender);
			getCalender(im,m);
			((ViewPager) container).addView(page, 0);
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==((View)object);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View)object);
		}
	}
	
	
	public void getCalender(GridView grid,int m)
	{
		try{
			Calendar cal = Calendar.getInstance();
	    int i=0,pos_month=0;
	    String month="";
	    if(m>12)
	    {
	    	month=months[0];
	    	pos_month=1;
	    }else if(m<1)
	    {
	    	month=months[11];
	    	pos_month=12;
	    }else
	    {
	    	month=months[m-1];
	    	// Converts the name back to its one-based position; indexOf returns the first match,
	    	// which gives m itself when the month names are distinct.
	    	pos_month=Arrays.asList(months).indexOf(month)+1;
	    }
	    // start at day 1 so that a shorter month does not roll over into the next one
	    cal.set(Calendar.DATE, 1);
	    cal.set(Calendar.YEAR, currentYear);
		// The day is set to 1 before the month so that a current day such as 31 cannot overflow
		// into the following month.
		cal.set(Calendar.MONTH, pos_month-1);
		 mon=month;
		((TextView)rootView.findViewById(R.id.tv_month)).setText(month);
		ArrayList<ContainerData> data = new ArrayList<ContainerData>();
		
		daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// getDay returns DAY_OF_WEEK (Sunday is 1, Saturday is 7), so subtracting 1 gives the
		// number of leading blank cells.
		startDay = getDay(cal,pos_month-1)-1;
		       
		            	for(i=0;i<daysInMonth;i++)
		            	{
		            		ContainerData d=new ContainerData();
		            		
		            		// Marks every third day (3, 6, 9 and so on) as having an appointment.
		            		if((i+1)%3==0)
		            		{
		            			d.setChecked(true);
		            		}else
		            		{
		            			d.setChecked(false);
		            		}
		            		d.setDay(i+1);
		            		data.add(d);
		            	}
		            	CalenderAdapter adapter=new CalenderAdapter(getActivity(),data);
		            	grid.setAdapter(adapter);
	        
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public int getDay(Calendar cal,int month){
		// Mutates the Calendar that is passed in, leaving it on day 1 of the given zero-based
		// month.
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MONTH, month);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	
	 public class ContainerData{
	    	private boolean checked=false;
	    	private int day;
	    	/**
	    	 * Grey days ignore taps in CalenderAdapter; nothing in this class sets it to true.
	    	 */
	    	private boolean isGrey=false;
			/**
			 * @return the checked
			 */
			public boolean isChecked() {
				return checked;
			}
			/**
			 * @param checked the checked to set
			 */
			public void setChecked(boolean checked) {
				this.checked = checked;
			}
			/**
			 * @return the day
			 */
			public int getDay() {
				return day;
			}
			/**
			 * @param day the day to set
			 */
			public void setDay(int day) {
				this.day = day;
			}
			
			public boolean isGrey(){
				return isGrey;
			}
			
			public void setGrey(boolean isGrey){
				this.isGrey=isGrey;
			}
	    }
	
private class CalenderAdapter extends BaseAdapter{
		
		private ArrayList<ContainerData> calenderdata;
		private int numdays;
		private Activity con;
		private int start;
		public CalenderAdapter(Activity con,ArrayList<ContainerData> data){
			this.calenderdata=data;
			this.con=con;
			// Captures the fragment's month values as they are at construction, so getCalender
			// must run before this adapter is built.
			this.numdays=daysInMonth;
			this.start=startDay;
		}

		@Override
		public int getCount() {
			// Seven header cells plus leading blanks plus days, rounded up to whole weeks. For
			// example, startDay 3 with 31 days gives 41 cells, and 41 % 7 = 6 adds 1 more, giving
			// 42 (six rows). This uses the fragment's startDay rather than the captured start.
			int views=startDay+7+calenderdata.size();
			if(views%7>0){
				views=views+(7-(views%7));
			}
			return views;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=con.getLayoutInflater().inflate(R.layout.calender_view, null);
			TextView text=(TextView)view.findViewById(R.id.tv_day);
			// Positions 0 to 6 form the weekday header and show days[position] in a 70x40 dp box.
			if(position<7){
				RelativeLayout.LayoutParams newLayoutParams=new RelativeLayout.LayoutParams(convertToPixel(70,getActivity()),convertToPixel(40, getActivity()));
				newLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				newLayoutParams.bottomMargin=10;
				text.setLayoutParams(newLayoutParams); 
				text.setBackgroundColor(Color.TRANSPARENT);
				UtilFunction.TypeFaceRegular(text, getActivity().getAssets());
				text.setText(days[position]);
			}else if((position>6 && position<(start+7)) || position>(start+6+numdays)){
				text.setVisibility(View.INVISIBLE);
			}else{
				// Day index equals position minus (start + 7). With start 3, position 10 shows day
				// 1 and position 40 shows day 31.
				text.setText(String.valueOf(calenderdata.get(position-(start+7)).getDay()));
				if(calenderdata.get(position-(start+7)).isChecked()){
					text.setBackgroundResource(R.drawable.light_circle);
				}else{
					text.setBackgroundResource(R.drawable.dark_circle);
				}
				
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getActivity().getApplicationContext());
					// Only real day cells respond; header and blank cells just play the click
					// sound.
					if(!(position>(start+6+numdays) || position<(start+7))){
							if(!(calenderdata.get(position-(start+7)).isGrey())){
								if(calenderdata.get(position-(start+7)).isChecked()){
									startActivityForResult(new Intent(getActivity(),MyAppointmentDetail.class),1);
									getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
								}else{
									Toast.makeText(v.getContext(), "No Appointment", Toast.LENGTH_SHORT).show();
								}
							}
						}
				}
			});
			
			return view;
		}
		
	}

public final int convertToPixel(int inputDP,Context context){
	float scale = context.getResources().getDisplayMetrics().density;
	// Adding 0.5 before truncating rounds to the nearest pixel. For example, 70 dp at density 1.5
	// gives 105.5, which becomes 105.
	return (int) (inputDP * scale + 0.5f);
}


@Override
public void onClick(View v) {
	UtilFunction.playSound(getActivity().getApplicationContext());
	switch(v.getId()){
	// Back and home both just finish the hosting activity.
	case R.id.iv_back:
		getActivity().finish();
		break;
	case R.id.iv_home:
		getActivity().finish();
		break;
	case R.id.iv_emergency:
		Intent intent = new Intent(getActivity(),MenuClickActivity.class);
		intent.putExtra("page", "emergency");
		// Request code 1 routes the result to onActivityResult, which closes this screen on
		// RESULT_OK.
		startActivityForResult(intent,1);
		getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		break;
	case R.id.iv_qa:
		Intent intent1 = new Intent(getActivity(),QA.class);
		intent1.putExtra("page", "qa");
		startActivityForResult(intent1,1);
		getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		break;
	case R.id.iv_prev:
		((ViewPager)rootView.findViewById(R.id.pager)).setAdapter(new MyPagesAdapter(currentMonth-1));
		break;
	case R.id.iv_next:
		((ViewPager)rootView.findViewById(R.id.pager)).setAdapter(new MyPagesAdapter(currentMonth+1));
		break;

	}
	
}
}

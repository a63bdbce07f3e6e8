/*
 * Lists the current month and the five before it, each as a month name and year on its own button.
 * Each button carries its month (1 to 12) and year as view tags, and a tap opens
 * MyAppointmentDoctorArchieve with both values passed as string extras.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvivio.R;
import com.obvivio.utils.UtilFunction;

import java.util.Calendar;

public class SelectMonth extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_month);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		findViewById(R.id.tv_m1).setOnClickListener(this);
		findViewById(R.id.tv_m2).setOnClickListener(this);
		findViewById(R.id.tv_m3).setOnClickListener(this);
		findViewById(R.id.tv_m4).setOnClickListener(this);
		findViewById(R.id.tv_m5).setOnClickListener(this);
		findViewById(R.id.tv_m6).setOnClickListener(this);
		
		
		// Calendar.MONTH is zero-based, hence the +1 for each value shown and stored.
		Calendar c = Calendar.getInstance();
		int month= c.get(Calendar.MONTH);
		month=month+1;
		int year=c.get(Calendar.YEAR);
		((TextView)findViewById(R.id.tv_m1)).setText((UtilFunction.getMonth(month)+" "+year));
		((TextView)findViewById(R.id.tv_m1)).setTag(R.id.month,month);
		((TextView)findViewById(R.id.tv_m1)).setTag(R.id.year,year);
		// Stepping back with Calendar.add carries the year over, e.g. starting from February 2015
		// the buttons read Feb 2015, Jan 2015, Dec 2014, Nov 2014, Oct 2014 and Sep 2014.
		c.add(Calendar.MONTH, -1);
		month= c.get(Calendar.MONTH);
		month=month+1;
		year=c.get(Calendar.YEAR);
		((TextView)findViewById(R.id.tv_m2)).setText((UtilFunction.getMonth(month)+" "+year));
		((TextView)findViewById(R.id.tv_m2)).setTag(R.id.month,month);
		((TextView)findViewById(R.id.tv_m2)).setTag(R.id.year,year);
		c.add(Calendar.MONTH, -1);
		month= c.get(Calendar.MONTH);
		month=month+1;
		year=c.get(Calendar.YEAR);
		((TextView)findViewById(R.id.tv_m3)).setText((UtilFunction.getMonth(month)+" "+year));
		((TextView)findViewById(R.id.tv_m3)).setTag(R.id.month,month);
		((TextView)findViewById(R.id.tv_m3)).setTag(R.id.year,year);
		c.add(Calendar.MONTH, -1);
		month= c.get(Calendar.MONTH);
		month=month+1;
		year=c.get(Calendar.YEAR);
		((TextView)findViewById(R.id.tv_m4)).setText((UtilFunction.getMonth(month)+" "+year));
		((TextView)findViewById(R.id.tv_m4)).setTag(R.id.month,month);
		((TextView)findViewById(R.id.tv_m4)).setTag(R.id.year,year);
		c.add(Calendar.MONTH, -1);
		month= c.get(Calendar.MONTH);
		month=month+1;
		year=c.get(Calendar.YEAR);
		((TextView)findViewById(R.id.tv_m5)).setText((UtilFunction.getMonth(month)+" "+year));
		((TextView)findViewById(R.id.tv_m5)).setTag(R.id.month,month);
		((TextView)findViewById(R.id.tv_m5)).setTag(R.id.year,year);
		c.add(Calendar.MONTH, -1);
		month= c.get(Calendar.MONTH);
		month=month+1;
		year=c.get(Calendar.YEAR);
		((TextView)findViewById(R.id.tv_m6)).setText((UtilFunction.getMonth(month)+" "+year));
		((TextView)findViewById(R.id.tv_m6)).setTag(R.id.month,month);
		((TextView)findViewById(R.id.tv_m6)).setTag(R.id.year,year);
		applyFonts();
		

	}


	/**
	 * Only calls super, so results from the screens started here change nothing on this one.
	 */
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

private void applyFonts() {
UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)), getAssets());
UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_m1)), getAssets());
UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_m2)), getAssets());
UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_m3)), getAssets());
UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_m4)), getAssets());
UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_m5)), getAssets());
UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_m6)), getAssets());
}

	
	/**
	 * All six month buttons act the same way, reading month and year back from the tapped view's
	 * tags.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();			
			break;
		case R.id.tv_m1:
			Intent intent=new Intent(SelectMonth.this, MyAppointmentDoctorArchieve.class);
			// The tags are Integers and are turned into strings, e.g. "3" and "2015", so the
			// receiving screen reads them as string extras.
			intent.putExtra("month", ""+v.getTag(R.id.month));
			intent.putExtra("year", ""+v.getTag(R.id.year));
			startActivity(intent);
		break;
		case R.id.tv_m2:
			intent=new Intent(SelectMonth.this, MyAppointmentDoctorArchieve.class);
			intent.putExtra("month", ""+v.getTag(R.id.month));
			intent.putExtra("year", ""+v.getTag(R.id.year));
			startActivity(intent);
		break;
		case R.id.tv_m3:
			intent=new Intent(SelectMonth.this, MyAppointmentDoctorArchieve.class);
			intent.putExtra("month", ""+v.getTag(R.id.month));
			intent.putExtra("year", ""+v.getTag(R.id.year));
			startActivity(intent);
		break;
		case R.id.tv_m4:
			intent=new Intent(SelectMonth.this, MyAppointmentDoctorArchieve.class);
			intent.putExtra("month", ""+v.getTag(R.id.month));
			intent.putExtra("year", ""+v.getTag(R.id.year));
			startActivity(intent);
		break;
		case R.id.tv_m5:
			intent=new Intent(SelectMonth.this, MyAppointmentDoctorArchieve.class);
			intent.putExtra("month", ""+v.getTag(R.id.month));
			intent.putExtra("year", ""+v.getTag(R.id.year));
			startActivity(intent);
		break;
		case R.id.tv_m6:
			intent=new Intent(SelectMonth.this, MyAppointmentDoctorArchieve.class);
			intent.putExtra("month", ""+v.getTag(R.id.month));
			intent.putExtra("year", ""+v.getTag(R.id.year));
			startActivity(intent);
		break;
		
		default:
			break;
		}

	}
	
}

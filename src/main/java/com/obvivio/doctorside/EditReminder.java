/*
 * Lets the user edit an existing reminder. onCreate fills the form from intent extras and shows
 * the span between the from and to times. Two range-limited time pickers set the from and to
 * times. A touch on the submit area runs verification and then addReminder, which posts a
 * multipart "editReminder" request through NetworkHandler with the intent's "id" and the session
 * token. getServerResponse closes the screen with result code 12 on success, or shows the server
 * message or a toast on failure. The "date" extra decides whether the from picker may start before
 * the current time.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.RangeTimePickerDialog;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the submit area uses the touch listener, so it can show a pressed state; the other controls
 * use the click listener.
 */
public class EditReminder extends Activity implements View.OnTouchListener, View.OnClickListener{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_reminder);
		
		findViewById(R.id.rl_submit).setOnTouchListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.rl_from).setOnClickListener(this);
		findViewById(R.id.rl_to).setOnClickListener(this);
		
		Log.e("date", ""+getIntent().getStringExtra("date"));
		
		((TextView)findViewById(R.id.tv_title)).setText("Update Reminder");
		// The form is prefilled only when a "name" extra is present; otherwise the layout's own
		// values stay in the fields.
		if(getIntent() != null && getIntent().getStringExtra("name") != null){
			((EditText)findViewById(R.id.et_event_name)).setText(getIntent().getStringExtra("name"));
			((EditText)findViewById(R.id.tv_location)).setText(getIntent().getStringExtra("loc"));
			((TextView)findViewById(R.id.tv_from)).setText(getIntent().getStringExtra("from"));
			((TextView)findViewById(R.id.tv_to)).setText(getIntent().getStringExtra("to"));
			
			// The from and to texts are "HH:MM" strings; each is turned into minutes since
			// midnight, and the difference is the reminder length in minutes.
			StringTokenizer st = new StringTokenizer(((TextView)findViewById(R.id.tv_from)).getText().toString(), ":");
			StringTokenizer st1 = new StringTokenizer(((TextView)findViewById(R.id.tv_to)).getText().toString(), ":");
			int rem = (Integer.parseInt(st1.nextToken())*60 + Integer.parseInt(st1.nextToken())) - (Integer.parseInt(st.nextToken())*60 + Integer.parseInt(st.nextToken()));
			String h, m;

			// Despite their names, h holds the minute part and m the hour part, so m+":"+h reads
			// as hours:minutes; for example, from 09:15 to 11:05 gives 665-555=110, h="50",
			// m="01", shown as "01:50".
			if(rem%60 == 0)
				h = "00";
			else if(rem%60 < 10)
				h = "0"+rem%60;
			else
				h = ""+rem%60;
			
			if(rem/60 == 0)
				m = "00";
			else if(rem/60 < 10)
				m = "0"+rem/60;
			else
				m = ""+rem/60;
			
			((TextView)findViewById(R.id.tv_reminder_duration)).setText(m+":"+h);
		}
		applyFonts();
	}
	
	private void applyFonts(){
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine),getAssets());
		UtilFunction.TypeFaceLight((TextView)findViewById(R.id.tv_from_label),getAssets());
		UtilFunction.TypeFaceLight((TextView)findViewById(R.id.tv_from),getAssets());
		UtilFunction.TypeFaceLight((TextView)findViewById(R.id.tv_to_label),getAssets());
		UtilFunction.TypeFaceLight((TextView)findViewById(R.id.tv_to),getAssets());
		UtilFunction.TypeFaceLight((TextView)findViewById(R.id.tv_reminder_duration),getAssets());
		UtilFunction.TypeFaceLight((EditText)findViewById(R.id.et_event_name),getAssets());
		UtilFunction.TypeFaceLight((EditText)findViewById(R.id.tv_location),getAssets());
	}

	/**
	 * Returning true for every event consumes the whole gesture, so ACTION_UP and ACTION_CANCEL
	 * reach this method and the view's own click handling does not run.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN){
			UtilFunction.playSound(getApplicationContext());
			if(v.getId() == R.id.rl_submit){
				// Pressed look for the submit area. It is reset on ACTION_UP before validation
				// runs, or on ACTION_CANCEL.
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			
			switch (v.getId()) {
			case R.id.rl_submit:

				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				// The pressed colours are restored before validation, so they are reset even when
				// a toast reports a missing field.
				if(verification()){
					addReminder();
				}
				break;
			default:
				break;
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			// A cancelled gesture only restores the colours; no request is sent.
			if(v.getId() == R.id.rl_submit){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		
		case R.id.iv_home:
			// Home reports OK, while back leaves the default cancelled result.
			setResult(RESULT_OK);
			finish();
			break;
			
		// Picking a new from time clears the to time and the duration, so a to time earlier than
		// the new from time cannot remain.
		case R.id.rl_from:
			final StringTokenizer st2 = new StringTokenizer(((TextView)findViewById(R.id.tv_from)).getText().toString(), ":");
			Calendar mcurrentTime = Calendar.getInstance();
			boolean dateToday = false; 
			// For a reminder dated today the picker opens at the current time; for any other date
			// it opens at the from time already shown.
			if(checkTodayDateIsCurrent(getIntent().getStringExtra("date"))){ 
				dateToday = true;
			}  
			RangeTimePickerDialog mTimePicker; 
			if(!dateToday){
				mTimePicker = new RangeTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view , int hourOfDay, int minute) { 
						String h, m;
						if(hourOfDay < 10)
							h = "0"+hourOfDay;
						else
							h = ""+hourOfDay;
						
						if(minute < 10)
							m = "0"+minute;
						else
							m = ""+minute;
						
						((TextView)findViewById(R.id.tv_from)).setText(h+":"+m);
						
						((TextView)findViewById(R.id.tv_to)).setText("");
						((TextView)findViewById(R.id.tv_reminder_duration)).setText("");
					}
				},Integer.parseInt(st2.nextToken()), Integer.parseInt(st2.nextToken()),true);
			}else{
				mTimePicker = new RangeTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view , int hourOfDay, int minute) { 
						String h, m;
						if(hourOfDay < 10)
							h = "0"+hourOfDay;
						else
							h = ""+hourOfDay;
						
						if(minute < 10)
							m = "0"+minute;
						else
							m = ""+minute;
						
						((TextView)findViewById(R.id.tv_from)).setText(h+":"+m);
						
						((TextView)findViewById(R.id.tv_to)).setText("");
						((TextView)findViewById(R.id.tv_reminder_duration)).setText("");
					}
				},mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE),true);//Yes 24 hour time
			}
			
			mTimePicker.setTitle("Select Time");
			// The lower bound matches the start choice: the current time for today, midnight for
			// other dates.
			if(checkTodayDateIsCurrent(getIntent().getStringExtra("date"))){
				mTimePicker.setMin(mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE));
			}else{
				mTimePicker.setMin(0, 0);
			}
			mTimePicker.show();
			break;

		case R.id.rl_to:
			// The to picker needs a from time to start from, to use as its lower bound and to
			// compute the duration.
			if(((TextView)findViewById(R.id.tv_from)).getText().toString().length() > 0){
				Calendar mcurrentTime1 = Calendar.getInstance();
				final StringTokenizer st1 = new StringTokenizer(((TextView)findViewById(R.id.tv_from)).getText().toString(), ":");
				
				RangeTimePickerDialog mTimePicker1 = new RangeTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view , int hourOfDay, int minute) { 
						
						String h, m;
						if(hourOfDay < 10)
							h = "0"+hourOfDay;
						else
							h = ""+hourOfDay;
						
						if(minute < 10)
							m = "0"+minute;
						else
							m = ""+minute;
						
						((TextView)findViewById(R.id.tv_to)).setText(h+":"+m);
						
						StringTokenizer st = new StringTokenizer(((TextView)findViewById(R.id.tv_from)).getText().toString(), ":");
						
						// Same minutes-since-midnight difference as in onCreate, with the freshly
						// picked to time and the from time read again from the view.
						int rem = (Integer.parseInt(h)*60+Integer.parseInt(m)) - (Integer.parseInt(st.nextToken())*60 + Integer.parseInt(st.nextToken()));
						
						if(rem%60 == 0)
							h = "00";
						else if(rem%60 < 10)
							h = "0"+rem%60;
						else
							h = ""+rem%60;
						
						if(rem/60 == 0)
							m = "00";
						else if(rem/60 < 10)
							m = "0"+rem/60;
						else
							m = ""+rem/60;
						
						((TextView)findViewById(R.id.tv_reminder_duration)).setText(m+":"+h);
					}
				},Integer.parseInt(st1.nextToken()), Integer.parseInt(st1.nextToken()),true);//Yes 24 hour time
				mTimePicker1.setTitle("Select Time");
				StringTokenizer st = new StringTokenizer(((TextView)findViewById(R.id.tv_from)).getText().toString(), ":");
				// The from time is the minimum, so the to time can start at the from time but not
				// before it.
				mTimePicker1.setMin(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
				
				mTimePicker1.show();
			}else{
				Toast.makeText(getApplicationContext(), "Please select from time", Toast.LENGTH_SHORT).show();
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Expects a "year-month-day" string; Calendar.MONTH is zero-based, so it is shifted by one
	 * before the month is compared.
	 */
	public boolean checkTodayDateIsCurrent(String date) {
		
		StringTokenizer st = new StringTokenizer(date, "-");
		int year = Integer.parseInt(st.nextToken());
		int month = Integer.parseInt(st.nextToken());
		int day = Integer.parseInt(st.nextToken());
		
		Calendar cal = Calendar.getInstance();
		if (cal.get(Calendar.YEAR) == year && (cal.get(Calendar.MONTH)+1) == month 
				&& cal.get(Calendar.DATE) == day) {
			return true;
		} else  {
			return false;
		}
	}
	
	public void addReminder() {
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		try{
			
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("editReminder");
			// Each form value is sent as a plain multipart text part; the duration is sent exactly
			// as displayed, in hours:minutes.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("reminderId", new StringBody(getIntent().getStringExtra("id")));
			reqEntity.addPart("location", new StringBody(((EditText)findViewById(R.id.tv_location)).getText().toString()));
			reqEntity.addPart("duration", new StringBody(((TextView)findViewById(R.id.tv_reminder_duration)).getText().toString()));
			reqEntity.addPart("to", new StringBody(((TextView)findViewById(R.id.tv_to)).getText().toString()));
			reqEntity.addPart("from", new StringBody(((TextView)findViewById(R.id.tv_from)).getText().toString()));
			reqEntity.addPart("eventName", new StringBody(((EditText)findViewById(R.id.et_event_name)).getText().toString()));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			// The request bean carries this activity and the method name "editReminder", and
			// getServerResponse matches that same name as the "requestKey".
			networkHandler.execute(reqEntity);
			
		} catch (Exception e) {
			// If building any part fails, the request is not sent and the error is only logged.
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * Handles the server response of the edit request.
	 * @param responseData is returned as a JSONObject.
	 */
	public void getServerResponse(JSONObject responseData) {

		try {

			// Only a non-null response whose "status" is "SUCCESS" (any letter case) counts as
			// success; a missing status falls through to the failure branch.
			if(responseData != null && !responseData.isNull("status")
    				&& responseData.getString("status").equalsIgnoreCase("SUCCESS")){

				if(responseData.getString("requestKey").equalsIgnoreCase("editReminder")){	
					Intent intent = new Intent();
					intent.putExtra("data", "");
					// The caller receives result code 12 and an empty "data" extra, unlike the
					// RESULT_OK that the home button sets.
					setResult(12, intent);
					finish();
				}
			}else{
				// A null response is reported as a network error; otherwise the server's "message"
				// is shown in a dialog.
				if(responseData != null){
					showFailureDialog(responseData.getString("message"));
				}else{
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	
	public void showFailureDialog(String message){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		alertDialog.create().show();

	}
	
	/**
	 * Fields are checked in screen order, and only the first missing one gets a toast.
	 */
	private boolean verification() {
		
		if(((EditText)findViewById(R.id.et_event_name)).getText().toString().length() > 0){
			if(((EditText)findViewById(R.id.tv_location)).getText().toString().length() > 0){
				// "00:00" counts as unset, so midnight cannot be chosen as a from or to time.
				if(!((TextView)findViewById(R.id.tv_from)).getText().toString().equalsIgnoreCase("00:00")){
					String toTime = ((TextView)findViewById(R.id.tv_to)).getText().toString();
					// the to time is cleared whenever a new from time is picked
					if(toTime.length() > 0 && !toTime.equalsIgnoreCase("00:00")){
						return true;
					}else{
						Toast.makeText(getApplicationContext(), "Please enter to time", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "Please enter from time", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Please enter location", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "Please enter event name", Toast.LENGTH_SHORT).show();
		}
		
		return false;
	}

}

/*
 * Lets the user pick a start and an end date and then asks the server for a report covering that
 * range. Both dates are kept only as yyyy/MM/dd text in two text views, which the pickers, the
 * submit check and the request all read. The start picker writes through onDateSet and clears the
 * end date, and the end picker can only open once a start date exists. A touch-up on submit sends
 * the token and both dates through NetworkHandler under the method name getReport.
 * getServerResponse opens NewsEvents with the returned URL when the JSON reports SUCCESS for
 * getReport.
 */
package com.obvivio.fragments.doctorside;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.NewsEvents;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorReportsFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener {

	/**
	 * Inflated in onCreateView; every handler below finds its views through it, so none of them
	 * can run before onCreateView.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.doctor_report_fragment, null);
		initView();
		return rootView;
	}

	/**
	 * @Description initialise the view layout
	 */
	private void initView() 
	{
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_startdate), getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_enddate), getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_submit), getActivity().getAssets());
		
		rootView.findViewById(R.id.tv_startdate).setOnClickListener(this);
		rootView.findViewById(R.id.tv_enddate).setOnClickListener(this);
		// Submit uses a touch listener rather than a click listener so it can recolour the button
		// while pressed and send only on ACTION_UP.
		rootView.findViewById(R.id.rl_submit).setOnTouchListener(this);
		
	}

	/**
	 * @Description Requests the report for the selected date range
	 */
	private void addQuestionsReport() {

		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		RequestBean rBean;
		try {
			rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName("getReport");
			// The session token is read from shared preferences under the key "Token".
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			// Dates are sent exactly as shown, in yyyy/MM/dd form, such as 2020/03/05.
			reqEntity.addPart("startDate",new StringBody(((TextView) rootView.findViewById(R.id.tv_startdate)).getText().toString()));
			reqEntity.addPart("endDate",new StringBody(((TextView) rootView.findViewById(R.id.tv_enddate)).getText().toString()));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			// If building any part throws, the error is only logged and no request is made.
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	
	/**
	 * @Description On click listener for views.
	 */
	@Override
	public void onClick(View v) {

		UtilFunction.playSound(getActivity().getApplicationContext());
		Calendar cal = Calendar.getInstance();

		switch (v.getId()) {

		case R.id.tv_startdate:

			// Opens at today's date with this fragment as the listener, so the choice lands in
			// onDateSet and fills the start date.
			DatePickerDialog dd = new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR), cal
					.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

			dd.show();
			// Future dates cannot be chosen as a start date.
			dd.getDatePicker().setMaxDate(new Date().getTime());
			break;

		case R.id.tv_enddate:

			if (((TextView) rootView.findViewById(R.id.tv_startdate)).getText().toString().length() > 0) {

				
				// Splits the start text into year, month and day. The month token is reduced by
				// one because the picker counts months from zero, so "2020/03/05" opens at year
				// 2020, month index 2, day 5.
				StringTokenizer st = new StringTokenizer(((TextView) rootView.findViewById(R.id.tv_startdate)).getText().toString(), "/");

				DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datepicker,int selectedyear, int selectedmonth, int selectedday) {
						
						String m,d;
						// Zero-pads month and day so the end date matches the start format: month
						// index 2 and day 5 give "2020/03/05".
						int i = selectedmonth + 1;
						if (i < 10) {
							m = "0" + i;
						} else {
							m = "" + i;
						}
						if (selectedday < 10) {
							d = "0" + selectedday;
						} else {
							d = "" + selectedday;
						}
						
						((TextView) rootView.findViewById(R.id.tv_enddate)).setText(selectedyear+"/"+m+"/"+d);

					}

				}, Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()) - 1, Integer.parseInt(st
						.nextToken()));
				mDatePicker.setTitle("Select Date");
				
				StringTokenizer st1 = new StringTokenizer(((TextView) rootView.findViewById(R.id.tv_startdate)).getText().toString(), "/");
				Calendar c = Calendar.getInstance();
				// Sets the lower bound to the start day at the current hour, one minute back, so
				// the start day itself stays selectable. At minute 0 the lenient Calendar rolls
				// back into the previous hour.
				c.set(Integer.parseInt(st1.nextToken()), Integer.parseInt(st1.nextToken())-1, Integer.parseInt(st1.nextToken()), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)-1);
				mDatePicker.getDatePicker().setMinDate(c.getTimeInMillis());
				// The end date, like the start date, cannot be later than today.
				mDatePicker.getDatePicker().setMaxDate(new Date().getTime());
				
				mDatePicker.show();

			} else {
				Toast.makeText(getActivity(), "Please select start date", Toast.LENGTH_SHORT).show();
			}

			break;

		
		}
	}


	/**
	 * @Description Callback method for getting server response
	 * @param responseData
	 */
	public void getServerResponse(JSONObject responseData) {
		try {

			// Acts only when status is present and equals SUCCESS, ignoring case, and the
			// requestKey is getReport.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {

				if (responseData.getString("requestKey").equalsIgnoreCase("getReport")) {
					
					Intent intent=new Intent(getActivity(), NewsEvents.class);
					intent.putExtra("title", "Report");
					intent.putExtra("url", responseData.getString("response"));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
				}

			} else {
				// A null response is ignored without any message; other failures show the server's
				// message field.
				if (responseData != null) {
					Toast.makeText(getActivity(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
				}

			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * @Description On touch listener for views.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Darkens the button backgrounds while it is pressed, and ACTION_UP or ACTION_CANCEL
		// restores them.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			UtilFunction.playSound(getActivity().getApplicationContext());
			rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
			rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
			rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			// Both fields contain "/" only after a picker has filled them. Picking a new start
			// date clears the end date, so it must be picked again.
			if(((TextView) rootView.findViewById(R.id.tv_startdate)).getText().toString().contains("/") && ((TextView) rootView.findViewById(R.id.tv_enddate)).getText().toString().contains("/") )
			{
				addQuestionsReport();
			}
			else
			{
				Toast.makeText(getActivity(), "Please select start date and end date", Toast.LENGTH_SHORT).show();
			}

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
			rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
		}

		// Returning true consumes ACTION_DOWN, which lets this view go on to receive the ACTION_UP
		// that sends the request.
		return true;
	}

	/**
	 * @Description Called when the date has been set.
	 */
	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
		((TextView) rootView.findViewById(R.id.tv_startdate)).setText(new StringBuilder().append(year).append("/")
				.append((month + 1) <= 9 ? "0" + (month + 1) : String.valueOf(month + 1)).append("/")
				.append((dayOfMonth) <= 9 ? "0" + dayOfMonth : String.valueOf(dayOfMonth)).toString());
		
		((TextView) rootView.findViewById(R.id.tv_enddate)).setText("");
		
	}
}

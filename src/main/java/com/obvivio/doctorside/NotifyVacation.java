/*
 * Lets the user pick a vacation start and end date, optionally attach patient ids returned by a
 * picker screen, and send them as a multipart "notifyVacations" request. onClick drives the flow.
 * The two date pickers write "yyyy-MM-dd" text into tv_from and tv_to, and the send button checks
 * that both are filled before calling notifyVacations. The picker's reply arrives in
 * onActivityResult and is kept in finalIds until the request is built. getServerResponse takes the
 * reply JSON and shows a dialog; the success dialog also closes the screen. The "to" picker needs
 * a "from" date first, because it parses that text for its starting and minimum day.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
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

public class NotifyVacation extends Activity implements View.OnClickListener {

	/**
	 * Ids text taken from the picker's "ids" extra. It is cleared on every RESULT_OK reply that
	 * carries data, and it is sent unchanged as the patientIds part, so it is empty when nothing
	 * was chosen.
	 */
	private String finalIds="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notify_vacation);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_from).setOnClickListener(this);
		findViewById(R.id.tv_to).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.tv_select_patient).setOnClickListener(this);
		// Must follow setContentView because applyFonts looks up the inflated views by id.
		applyFonts();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)),
				getAssets());
		UtilFunction.TypeFaceBold(
				((TextView) findViewById(R.id.tv_from_label)), getAssets());
		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_from)), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_to_label),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_to),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_clinic),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_clinic1),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_clinic2),
				getAssets());
		
		UtilFunction
				.TypeFaceRegular(
						(TextView) findViewById(R.id.tv_send_notification_to_all_patients_group),
						getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_select_patient), getAssets());
		UtilFunction
				.TypeFaceRegular((TextView) findViewById(R.id.tv_send), getAssets());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Every click plays the sound first, whichever view was tapped.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back: {

			finish();
			break;
		}
		case R.id.tv_send: {
			// The "from" field is checked before the "to" field, so when both are empty only the
			// "from" message is shown.
			if (((TextView) findViewById(R.id.tv_from)).getText().toString()
					.length() > 0) {
				if (((TextView) findViewById(R.id.tv_to)).getText().toString()
						.length() > 0) {
					notifyVacations();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please select to date", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select from date", Toast.LENGTH_SHORT).show();
			}
			break;
		}

		case R.id.tv_from: {
			// To show current date in the datepicker

			Calendar mcurrentDate = Calendar.getInstance();
			// The picker opens at today's date, read from the device calendar.
			int mYear = mcurrentDate.get(Calendar.YEAR);
			int mMonth = mcurrentDate.get(Calendar.MONTH);
			int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog mDatePicker = new DatePickerDialog(
					NotifyVacation.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker datepicker,
								int selectedyear, int selectedmonth,
								int selectedday) {

							// DatePicker months are zero-based, so one is added and the value is
							// zero-padded; for example, month index 2 and day 7 give "-03-07".
							int m = selectedmonth + 1;
							String s1 = "";
							if (m < 10)
								s1 = "0" + m;
							else
								s1 = m + "";

							String s2 = "";
							if (selectedday < 10)
								s2 = "0" + selectedday;
							else
								s2 = selectedday + "";

							((TextView) findViewById(R.id.tv_from))
									.setText(selectedyear + "-" + s1
											+ "-" + s2);
						}
					}, mYear, mMonth, mDay);
			mDatePicker.setTitle("Select Date");

			// Same day at the current time minus one minute, so today is still the earliest day
			// that can be chosen and earlier days are blocked.
			Calendar c = Calendar.getInstance();
			c.set(mYear, mMonth, mDay, mcurrentDate.get(Calendar.HOUR_OF_DAY),
					mcurrentDate.get(Calendar.MINUTE) - 1);

			mDatePicker.getDatePicker().setMinDate(c.getTimeInMillis());
			mDatePicker.show();
			break;

		}

		case R.id.tv_to: {
			// Start the picker at the selected "from" date
			if (((TextView) findViewById(R.id.tv_from)).getText().toString()
					.length() > 0) {
				// Splits the "from" text on "-" into year, month and day, and subtracts one from
				// the month for the zero-based picker. This relies on the exact format written
				// above; text that is not three numeric tokens makes nextToken or parseInt throw.
				StringTokenizer st = new StringTokenizer(((TextView) findViewById(R.id.tv_from)).getText().toString(), "-");
				DatePickerDialog mDatePicker = new DatePickerDialog(
						NotifyVacation.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker,
									int selectedyear, int selectedmonth,
									int selectedday) {

								int m = selectedmonth + 1;
								String s1 = "";
								if (m < 10)
									s1 = "0" + m;
								else
									s1 = m + "";

								String s2 = "";
								if (selectedday < 10)
									s2 = "0" + selectedday;
								else
									s2 = selectedday + "";

								((TextView) findViewById(R.id.tv_to))
										.setText(selectedyear + "-" + s1
												+ "-" + s2);
							}
						}, Integer.parseInt(st.nextToken()),
						Integer.parseInt(st.nextToken())-1, Integer.parseInt(st.nextToken()));
				mDatePicker.setTitle("Select Date");
				
				// A second tokenizer is needed because the first one's tokens were all consumed as
				// the picker's starting date.
				StringTokenizer st1 = new StringTokenizer(((TextView) findViewById(R.id.tv_from)).getText().toString(), "-");
				Calendar c = Calendar.getInstance();
				// The minimum is the "from" day at the current time minus two minutes, so the end
				// date can equal the start date but cannot come before it.
				c.set(Integer.parseInt(st1.nextToken()),Integer.parseInt(st1.nextToken())-1,Integer.parseInt(st1.nextToken()), c.get(Calendar.HOUR_OF_DAY),
						c.get(Calendar.MINUTE) - 2);

				mDatePicker.getDatePicker().setMinDate(c.getTimeInMillis());
				mDatePicker.show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select from date", Toast.LENGTH_SHORT).show();
			}
			break;

		}
		case R.id.tv_select_patient: {
			Intent intent = new Intent(this,
					PatientListWithSelectOption.class);
			// Request code 1 is the value onActivityResult checks before reading the "ids" extra.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		}
		}
	}

	private void notifyVacations() {
		// Builds the parts token, from, to, sendToAll and patientIds from the shared "Token"
		// preference and the current screen state.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("notifyVacations");
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString(
							"Token")));
			reqEntity.addPart("from", new StringBody(((TextView) findViewById(R.id.tv_from)).getText().toString()));
			reqEntity.addPart("to", new StringBody(((TextView) findViewById(R.id.tv_to)).getText().toString()));
			// The iv_switch checkbox maps to "yes" or "no" for sendToAll.
			if (((CheckBox)findViewById(R.id.iv_switch)).isChecked())
				reqEntity.addPart("sendToAll", new StringBody("yes"));
			else
				reqEntity.addPart("sendToAll", new StringBody("no"));
			
			// patientIds is sent even when sendToAll is "yes".
			reqEntity.addPart("patientIds", new StringBody(finalIds));
			

			// rBean carries this activity and the method name with the request. Any exception
			// thrown while building the parts is only logged, and then no request is sent.
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Cancelable, and OK only dismisses it, so after a failure the user stays on the form and can
	 * retry.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);

		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.create().show();

	}

	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Not cancelable, so the user must press OK, which also finishes the activity.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		alertDialog.create().show();

	}

	public void getServerResponse(JSONObject jsonResponseData) {

		try {
			// A null reply shows a "Network error" toast, and a non-success status shows the
			// server's message. A missing "status" or "message" key throws JSONException, which is
			// only printed.
			if (jsonResponseData != null && jsonResponseData.getString("status").equalsIgnoreCase(
					"SUCCESS")) {

				// On success a dialog appears only when requestKey is "notifyVacations"; a missing
				// or different key does nothing.
				if (!jsonResponseData.isNull("requestKey")) {
					if (jsonResponseData.getString("requestKey")
							.equalsIgnoreCase("notifyVacations")) {

						showSuccessDialog(jsonResponseData
								.getString("message"));
					}

				}

			} else {
				if (jsonResponseData != null) {
					showFailureDialog(jsonResponseData.getString("message"));
				} else {
					Toast.makeText(getApplicationContext(),
							"Network error", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// Cleared before reading, so a RESULT_OK reply without an "ids" extra leaves
					// no patients selected.
					finalIds="";
					if (data.getStringExtra("ids") != null) {
						finalIds = data.getStringExtra("ids");
						// A non-empty id list unchecks send-to-all so that the specific patients
						// are used; the user can still check it again by hand.
						if (finalIds.length() > 0) {

							((CheckBox) findViewById(R.id.iv_switch))
									.setChecked(false);
						} 
					}
					
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

/*
 * Shows the doctor's list of home-visit notifications and routes taps to the home-visit log. On
 * creation it sends the stored token with type "HomeVisit" through NetworkHandler, deletes
 * matching local notification rows and cancels their system notifications, and registers a
 * broadcast receiver that repeats the request without a loader. getServerResponse turns a
 * successful "viewUnreadNotifications" reply into listOfBean, and PatientGroupAdapter draws that
 * list. Tapping a row opens HomeVisitLogDoctorSide on the pending or confirm tab, depending on the
 * row's type.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.database.DbAdapter;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeVisitNotification extends Activity implements View.OnClickListener{

	/**
	 * Replaced by a fresh list on every successful reply and read by both the adapter and the
	 * click listener. It stays null until the first reply, so onResume tests adapter first and the
	 * && skips the size check.
	 */
	private ArrayList<GroupDetails> listOfBean;
	private PatientGroupAdapter adapter;
	/**
	 * Never changed here, so the back paths always return 0, which is RESULT_CANCELED.
	 */
	int result = 0;
	/**
	 * Set in registerReceiver and released in onDestroy.
	 */
	private BroadcastReceiver mReceiver;

	public void registerReceiver() {
		// The filter's action is the class name of the top activity in the most recent task, so a
		// sender must use that name as the intent action to reach this receiver.
		String currentRunningClassName = ((ActivityManager.RunningTaskInfo) ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1).get(0)).topActivity.getClassName();
		IntentFilter filter = new IntentFilter(currentRunningClassName);
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts whose "data" extra equals "HomeVisit" (any case) refresh the
				// list. Other broadcasts are ignored.
				if (intent.getStringExtra("data").equalsIgnoreCase(
						"HomeVisit")) {
					viewUnreadNotificationsBack();
					try {
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// The "time" extra is used as the notification id, and 0 is used when the
						// extra is absent.
						notificationManager.cancel(intent.getIntExtra("time",
								0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		registerReceiver(mReceiver, filter);
	}

	protected void onDestroy() {
		try {
			// unregisterReceiver throws when the receiver was never registered, for example if
			// registerReceiver failed in onCreate. That exception is caught so super.onDestroy
			// still runs.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmdnotificationlist);

		// Starts the server fetch and clears stored notifications before the title and list
		// listener are set up.
		initView();
		
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)),
				getAssets());
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.home_visit_notifications));
		
		((ListView)findViewById(R.id.lv_searchlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// "PHomeVisit" opens the pending tab, and "CHomeVisit" or "RHomeVisit" open the
				// confirm tab. Any other type does nothing on tap.
				if(listOfBean.get(position).type.equalsIgnoreCase("PHomeVisit")){
					Intent intent = new Intent(HomeVisitNotification.this,HomeVisitLogDoctorSide.class);
					intent.putExtra("tab", "pending");
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
					
				}else if(listOfBean.get(position).type.equalsIgnoreCase("CHomeVisit") || listOfBean.get(position).type.equalsIgnoreCase("RHomeVisit")){
					Intent intent = new Intent(HomeVisitNotification.this,HomeVisitLogDoctorSide.class);
					intent.putExtra("tab", "confirm");
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
					
				}
				
			}
		});
		
		try {
			// Wrapped because reading the running task or registering can throw, and that must not
			// stop the activity from opening.
			registerReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		viewUnreadNotifications();
		try {
			// Any parse or database error from clearNotification is swallowed here, so the fetch
			// already started still completes.
			clearNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans every stored notification row and handles those whose side is "patient" and whose type
	 * is "HomeVisit" (case-insensitive). For each one it cancels the system notification and
	 * deletes the row.
	 */
	public void clearNotification() {
		DbAdapter dbAdapter = DbAdapter
				.getInstance(getApplicationContext());
		Cursor c = dbAdapter
				.fetchQuery("select * from TABLE_NOTIFICATION");
		try {
		// A null or empty cursor skips the loop. The finally block still closes a non-null cursor.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				if (c.getString(
						c.getColumnIndexOrThrow("COLUMN_SIDE"))
						.equalsIgnoreCase("patient")
						&& c.getString(
								c.getColumnIndexOrThrow("COLUMN_TYPE"))
								.equalsIgnoreCase("HomeVisit")) {
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// COLUMN_TIME doubles as the system notification id. A non-numeric value
					// throws NumberFormatException, which ends the scan and reaches initView's
					// catch.
					notificationManager
							.cancel(Integer.parseInt(c.getString(c
									.getColumnIndexOrThrow("COLUMN_TIME"))));
					// Deletes every row sharing that COLUMN_TIME value, not only the current row.
					dbAdapter
							.delete("TABLE_NOTIFICATION",
									"COLUMN_TIME = ? ",
									new String[] { c.getString(c
											.getColumnIndexOrThrow("COLUMN_TIME")) });
				}
			} while (c.moveToNext());
		}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * One entry per element of the reply's "response" array, taken from its "Notification" object.
	 * The date field is filled from "conversation_id".
	 */
	public class GroupDetails {
		public String message;
		public String type;
		public String date;
		public String created;
		public String from_id;
		public String to_id;
		public String read;
		
	}

	@Override
	public void onClick(View v) {
		// The sound plays on every click, including ids that fall to default.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			// iv_back returns result (0), while iv_home returns RESULT_OK to the caller.
			setResult(result);
			finish();

			break;
		case R.id.iv_home:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	public void viewUnreadNotifications() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("viewUnreadNotifications");
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(this)
							.getString("Token")));
			reqEntity.addPart("type", new StringBody("HomeVisit"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends the same request as viewUnreadNotifications but with the loader turned off. The
	 * broadcast receiver uses it to refresh quietly.
	 */
	public void viewUnreadNotificationsBack() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setMethodName("viewUnreadNotifications");
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(this)
							.getString("Token")));
			reqEntity.addPart("type", new StringBody("HomeVisit"));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public class PatientGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Safe to read here because the adapter is only created after listOfBean has been
			// filled.
			return listOfBean.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {

			ViewCache viewCache;
			// Inflates a row once and keeps its TextViews in a ViewCache tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						R.layout.patientgroupitem2, null);
				viewCache = new ViewCache(convertView);

				UtilFunction.TypeFaceRegular(viewCache.tv_count, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_group_name,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_view_profile, getAssets());
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			// A recycled view that carries no ViewCache tag makes this method return null.
			if (viewCache == null) {
				return null;
			}
		
				viewCache.tv_group_name
						.setText(listOfBean.get(position).message);
				
				viewCache.tv_count.setVisibility(View.GONE);
			
				// Parses created as a UTC "yyyy-MM-dd HH:mm:ss" string into local epoch
				// milliseconds for the Calendar.
				long stamp = UtilFunction.convertUTCtoLocalTime(listOfBean.get(position).created, "yyyy-MM-dd HH:mm:ss");
				
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(stamp);

				String hour = "";
				String minute = "";
				String date = "";
				String month = "";
				String year = "";
				String time = "";
				// Zero-padded "dd-MM-yyyy   HH:mm" in local time
				if (cal.get(Calendar.HOUR_OF_DAY) > 9)
					hour += cal.get(Calendar.HOUR_OF_DAY);
				else if (cal.get(Calendar.HOUR_OF_DAY) == 0)
					hour += "00";
				else
					hour += "0" + cal.get(Calendar.HOUR_OF_DAY);

				// Pads the minute the same way as the hour: 4 gives "04", 0 gives "00" and 37
				// stays "37".
				if (cal.get(Calendar.MINUTE) > 9)
					minute += cal.get(Calendar.MINUTE);
				else if (cal.get(Calendar.MINUTE) == 0)
					minute += "00";
				else
					minute += "0" + cal.get(Calendar.MINUTE);

				// Days 1 to 9 get a leading zero, so 5 becomes "05".
				if (cal.get(Calendar.DAY_OF_MONTH) > 9)
					date += cal.get(Calendar.DAY_OF_MONTH);
				else
					date = "0" + cal.get(Calendar.DAY_OF_MONTH);

				// Calendar.MONTH counts from 0, so the test > 8 selects indexes 9 to 11. Index 2
				// prints "03", and index 9 prints "10".
				if ((cal.get(Calendar.MONTH) > 8))
					month += (cal.get(Calendar.MONTH) + 1);
				else
					month = "0" + (cal.get(Calendar.MONTH) + 1);

				year = cal.get(Calendar.YEAR) + "";

				// With day 5, MONTH 2, hour 7 and minute 4, the result is "05-03-<year>   07:04",
				// with three spaces between date and time.
				time = date + "-" + month + "-" + year + "   " + hour + ":"
						+ minute;
				viewCache.tv_time.setText(time);
				
				// Rows marked read "yes" are drawn in white. Any other value is drawn in
				// blue_color.
				if(listOfBean.get(position).read.equalsIgnoreCase("yes")){
					viewCache.tv_group_name.setTextColor(Color.WHITE);
					viewCache.tv_time.setTextColor(Color.WHITE);
				} else {
					viewCache.tv_group_name.setTextColor(getResources().getColor(R.color.blue_color));
					viewCache.tv_time.setTextColor(getResources().getColor(R.color.blue_color));
				}
				
				// The view-profile label is shown only for the three home-visit types that the
				// click listener routes.
				if(listOfBean.get(position).type.equalsIgnoreCase("PHomeVisit") || listOfBean.get(position).type.equalsIgnoreCase("CHomeVisit") || listOfBean.get(position).type.equalsIgnoreCase("RHomeVisit")){
					viewCache.tv_view_profile.setVisibility(View.VISIBLE);
				} else {
					viewCache.tv_view_profile.setVisibility(View.GONE);
				}
		
			return convertView;
		}
	}

	/**
	 * Holds a row's four TextViews. It is static, so it keeps no reference to the activity.
	 */
	static class ViewCache {
		
		public final TextView tv_group_name;
		
		public final TextView tv_count;
		public final TextView tv_time;		
		public final TextView tv_view_profile;

		public ViewCache(View baseView) {
			
			tv_group_name = (TextView) baseView
					.findViewById(R.id.tv_group_name);
		
			tv_count = (TextView) baseView
					.findViewById(R.id.tv_count);
			tv_time = (TextView) baseView
					.findViewById(R.id.tv_time);
			
			tv_view_profile = (TextView)baseView.findViewById(R.id.tv_view_profile);
		}

	}

	@Override
	protected void onResume() {

		// Redraws an existing list when the activity returns to the foreground.
		if (adapter != null && listOfBean.size() > 0) {
			adapter.notifyDataSetChanged();
		}

		super.onResume();
	}

	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"viewUnreadNotifications")) {
					
					// The old entries are dropped and the adapter is notified before parsing. A
					// missing or empty "response" therefore leaves an empty list.
					listOfBean = new ArrayList<GroupDetails>();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					if (!responseData.isNull("response")) {
						JSONArray array = responseData
								.getJSONArray("response");
						if (array != null && array.length() > 0) {

							// Each element must contain a "Notification" object with all seven
							// keys. A missing key throws JSONException, which is caught below and
							// keeps the entries parsed so far without a further notify.
							for (int i = 0; i < array.length(); i++) {
								GroupDetails bean = new GroupDetails();
								bean.message = array.getJSONObject(i)
										.getJSONObject("Notification")
										.getString("message");
								
								bean.type = array.getJSONObject(i)
										.getJSONObject("Notification")
										.getString("type");
								bean.from_id = array.getJSONObject(i)
										.getJSONObject("Notification")
										.getString("from_user_id");
								bean.to_id = array.getJSONObject(i)
										.getJSONObject("Notification")
										.getString("to_user_id");
								bean.date = array.getJSONObject(i)
										.getJSONObject("Notification")
										.getString("conversation_id");
								bean.read = array.getJSONObject(i)
										.getJSONObject("Notification")
										.getString("read");
								bean.created = array.getJSONObject(i)
										.getJSONObject("Notification")
										.getString("created");
								listOfBean.add(bean);
							}
							// The adapter is created and attached on the first non-empty reply,
							// and later replies only notify it.
							if (adapter == null) {
								adapter = new PatientGroupAdapter();
								((ListView) findViewById(R.id.lv_searchlist))
										.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} 
					} 
				} 
			} else {
				// A reply that is not SUCCESS shows its "message" in a dialog. A null reply only
				// shows a "Network Error" toast.
				if (responseData != null)
					showFailureDialog(responseData.getString("message"));
				else
					Toast.makeText(getApplicationContext(), "Network Error",
							Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// This dialog can be dismissed with back or an outside tap, unlike showSuccessDialog.
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		alertDialog.create().show();
	}

	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// The user must press OK to close this dialog.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		alertDialog.create().show();
	}

	@Override
	public void onBackPressed() {
		// Returns the same result as the iv_back button.
		setResult(result);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}

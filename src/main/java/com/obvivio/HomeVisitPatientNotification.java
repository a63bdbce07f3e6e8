/*
 * Shows the patient's home-visit notifications in a list and keeps them in step with the server
 * and the system tray. On create it sends a "viewUnreadNotifications" request for type
 * "HomeVisit", and getServerResponse turns a successful reply into listOfBean and binds a new
 * PatientGroupAdapter over it. clearNotification cancels tray notifications recorded in the local
 * TABLE_NOTIFICATION table and deletes those rows. A broadcast receiver repeats the request
 * without a loader when a "HomeVisit" broadcast arrives. Tapping a row opens HomeVisitLog on the
 * tab that matches the row's type.
 */
package com.obvivio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.database.DbAdapter;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeVisitPatientNotification extends Activity implements View.OnClickListener {

	/**
	 * One notification's string fields, copied from the "notifications" object of each response
	 * element; type selects the HomeVisitLog tab and read decides the row colour.
	 */
	public class GroupDetails {
		public String message;
		public String type;
		public String to_id;
		public String from_id;
		public String created;
		public String read;
	}

	/**
	 * Replaced with a new list on each successful response; the adapter and the click listener
	 * both index into it by list position.
	 */
	private ArrayList<GroupDetails> listOfBean;
	/**
	 * Set by registerReceiver and unregistered in onDestroy; if registration failed, the
	 * unregister call throws and the exception is printed.
	 */
	private BroadcastReceiver mReceiver;

	/**
	 * The filter's action is the class name of the top activity of the first running task, so the
	 * receiver only gets broadcasts sent with that exact action string.
	 */
	public void registerReceiver() {
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// The first in the list of RunningTasks is always the foreground task.
		ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);

		String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getClassName();

		IntentFilter intentFilter = new IntentFilter(foregroundTaskPackageName);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a "data" extra equal to "HomeVisit" (any case) triggers the silent refresh
				// and cancels the tray notification whose id is the "time" extra, defaulting to 0.
				if (intent.getStringExtra("data").equalsIgnoreCase("HomeVisit")) {
					viewUnreadNotificationsBack();
					try {
						NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nMgr.cancel(intent.getIntExtra("time", 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// A stored "hi" selects Hindi and any other value English; this runs on every resume so
		// strings loaded afterwards follow the saved choice.
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")) {
			Locale myLocale = new Locale("hi");
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} 
		else {
			Locale myLocale = new Locale("en");
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		
		// The ad view is hidden at once and shown again 2000 ms later; an exception here, such as
		// a layout without adView, is printed instead of stopping the resume.
		try {
			findViewById(R.id.adView).setVisibility(View.INVISIBLE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.adView).setVisibility(View.VISIBLE);
				}
			}, 2000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmdnotificationlist1);
		findViewById(R.id.iv_back).setOnClickListener(this);
		viewUnreadNotifications();
		try {
			clearNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts empty so the adapter and click listener have a list to read before any response
		// arrives.
		listOfBean = new ArrayList<GroupDetails>();
		appyFonts();
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.home_visit_notifications));
		((ListView)findViewById(R.id.lv_searchlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the tapped position in listOfBean: "PHomeVisit" opens the pending tab,
				// "CHomeVisit" or "RHomeVisit" the confirm tab, and any other type does nothing.
				if(listOfBean.get(arg2).type.equalsIgnoreCase("PHomeVisit")) {
					Intent intent = new Intent(HomeVisitPatientNotification.this,HomeVisitLog.class);
					intent.putExtra("tab", "pending");
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
				else if(listOfBean.get(arg2).type.equalsIgnoreCase("CHomeVisit") || listOfBean.get(arg2).type.equalsIgnoreCase("RHomeVisit")) {
					Intent intent = new Intent(HomeVisitPatientNotification.this,HomeVisitLog.class);
					intent.putExtra("tab", "confirm");
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}

			}
		});

		try {
			registerReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void appyFonts() {
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), this.getAssets());
	}

	/**
	 * Walks every stored notification row; for rows with side "doctor" and type "HomeVisit" it
	 * cancels the tray notification whose id is COLUMN_TIME parsed as an int, e.g. "1234" cancels
	 * id 1234, then deletes the rows with that time. A non-numeric time throws
	 * NumberFormatException, which the caller in onCreate catches.
	 */
	public void clearNotification() {
		DbAdapter dbAdapters = DbAdapter.getInstance(getApplicationContext());
		Cursor c = dbAdapters.fetchQuery("select * from TABLE_NOTIFICATION");
		try {
		if (c != null && c.getCount() > 0) {
			// A null cursor or an empty table skips the loop; moveToFirst must come first because
			// the do-while reads the current row before advancing.
			c.moveToFirst();
			do {

				if (c.getString(c.getColumnIndexOrThrow("COLUMN_SIDE")).equalsIgnoreCase("doctor")
						&& c.getString(c.getColumnIndexOrThrow("COLUMN_TYPE")).equalsIgnoreCase("HomeVisit")) {
					NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nMgr.cancel(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("COLUMN_TIME"))));
					dbAdapters.delete("TABLE_NOTIFICATION", "COLUMN_TIME = ? ",
							new String[] { c.getString(c.getColumnIndexOrThrow("COLUMN_TIME")) });
				}
			} while (c.moveToNext());

		}
		} finally {
			// Closing in finally releases the cursor even when parsing or deleting throws midway.
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}

	}
	
	/**
	 * Holds a row's four text views so a recycled row skips the findViewById lookups; it is stored
	 * as the row view's tag.
	 */
	static class ViewCache {
		public final TextView tv_group_name;
		public final TextView tv_count;
		public final TextView tv_time;
		public final TextView tv_view_profile;

		public ViewCache(View base) {

			tv_group_name = (TextView) base.findViewById(R.id.tv_group_name);
			tv_count = (TextView) base.findViewById(R.id.tv_count);
			tv_time = (TextView) base.findViewById(R.id.tv_time);
			tv_view_profile = (TextView) base.findViewById(R.id.tv_view_profile);
		}
	}

	/**
	 * Reads listOfBean directly; getItem returns null, so callers must work from the position.
	 */
	public class PatientGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewCache viewCache = null;
			// A new row is inflated and given the regular typeface once; a recycled row reuses its
			// cached views from the tag.
			if (convertView == null) {
				
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.patientgroupitem2, null);
					/* create a new view of my layout and inflate it in
								the row */
					
					viewCache = new ViewCache(v);
					UtilFunction.TypeFaceRegular(viewCache.tv_count, getAssets());
					UtilFunction.TypeFaceRegular(viewCache.tv_group_name, getAssets());
					UtilFunction.TypeFaceRegular(viewCache.tv_time, getAssets());
					UtilFunction.TypeFaceRegular(viewCache.tv_view_profile, getAssets());
					v.setTag(viewCache);
			}

			else {
				v = convertView;
				viewCache = (ViewCache) v.getTag();
			}

			// A recycled view without a ViewCache tag makes getView return null.
			if (viewCache == null) {
				v = null;
			} 
			else {
				viewCache.tv_group_name.setText(listOfBean.get(position).message);

				viewCache.tv_count.setVisibility(View.GONE);

				// The created string is passed with the pattern "yyyy-MM-dd HH:mm:ss" to
				// UtilFunction.convertUTCtoLocalTime, and the result is used as epoch
				// milliseconds.
				long time = UtilFunction.convertUTCtoLocalTime(listOfBean.get(position).created, "yyyy-MM-dd HH:mm:ss");

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);

				// Pads to two digits: hour 7 gives "07", 0 gives "00", 14 gives "14"; minutes
				// follow the same rule.
				String h = "";
				if (cal.get(Calendar.HOUR_OF_DAY) > 9)
					h = cal.get(Calendar.HOUR_OF_DAY) + "";
				else if (cal.get(Calendar.HOUR_OF_DAY) == 0)
					h = "00";
				else
					h = "0" + cal.get(Calendar.HOUR_OF_DAY);

				String m = "";
				if (cal.get(Calendar.MINUTE) > 9)
					m = cal.get(Calendar.MINUTE) + "";
				else if (cal.get(Calendar.MINUTE) == 0)
					m = "00";
				else
					m = "0" + cal.get(Calendar.MINUTE);

				String d = "";
				if (cal.get(Calendar.DAY_OF_MONTH) > 9)
					d = cal.get(Calendar.DAY_OF_MONTH) + "";
				else
					d = "0" + cal.get(Calendar.DAY_OF_MONTH);

				String month = "";
				// Calendar months start at zero, so MONTH 8 becomes "09" and MONTH 9 becomes "10".
				if (cal.get(Calendar.MONTH) > 8)
					month = (cal.get(Calendar.MONTH) + 1) + "";
				else
					month = "0" + (cal.get(Calendar.MONTH) + 1);

				String y = "";
				y = cal.get(Calendar.YEAR) + "";

				viewCache.tv_time.setText(d + "-" + month + "-" + y + "   " + h + ":" + m);

				// A read value of "yes" (any case) draws the row in white; any other value uses
				// blue_color to mark it unread.
				if(listOfBean.get(position).read.equalsIgnoreCase("yes")) {
					viewCache.tv_group_name.setTextColor(Color.WHITE);
					viewCache.tv_time.setTextColor(Color.WHITE);
				}
				else {
					viewCache.tv_group_name.setTextColor(getResources().getColor(R.color.blue_color));
					viewCache.tv_time.setTextColor(getResources().getColor(R.color.blue_color));
				}
				
				// The view-profile label shows only for the three types that the click listener
				// acts on.
				if(listOfBean.get(position).type.equalsIgnoreCase("PHomeVisit") || listOfBean.get(position).type.equalsIgnoreCase("CHomeVisit")
						|| listOfBean.get(position).type.equalsIgnoreCase("RHomeVisit")) {
					viewCache.tv_view_profile.setVisibility(View.VISIBLE);
				}
				else {
					viewCache.tv_view_profile.setVisibility(View.GONE);
				}
				
			}
			return v;
		}
	}

	/**
	 * Multipart request carrying the Token_PATIENT preference and type "HomeVisit", built with the
	 * RequestBean's default loader setting; a failure while building or starting it is printed and
	 * no request goes out.
	 */
	public void viewUnreadNotifications() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("viewUnreadNotifications");
			rBean.setPatientUrl(true);

			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("type", new StringBody("HomeVisit"));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Same request as viewUnreadNotifications but with the loader turned off, for the background
	 * refresh that the receiver triggers.
	 */
	public void viewUnreadNotificationsBack() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("viewUnreadNotifications");
			rBean.setPatientUrl(true);
			rBean.setLoader(false);

			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("type", new StringBody("HomeVisit"));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Only a status of "SUCCESS" with requestKey "viewUnreadNotifications" rebuilds the list. A
	 * missing or empty "response" array gives an empty list, and the adapter is still reset, which
	 * clears the old rows. An element missing any field throws JSONException, which is caught
	 * before the adapter is set.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (null != responseData && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				/* check the operation performed and get its response accordingly */
				if (responseData.getString("requestKey").equalsIgnoreCase("viewUnreadNotifications")) {
					listOfBean = new ArrayList<HomeVisitPatientNotification.GroupDetails>();
					if (!responseData.isNull("response")) {
						JSONArray a = responseData.getJSONArray("response");
						if (null != a && a.length() > 0) {
							for (int i = 0; i < a.length(); i++) {
								GroupDetails bean = new GroupDetails();
								bean.message = a.getJSONObject(i).getJSONObject("notifications").getString("message");
								bean.type = a.getJSONObject(i).getJSONObject("notifications").getString("type");
								bean.from_id = a.getJSONObject(i).getJSONObject("notifications").getString("from_user_id");
								bean.to_id = a.getJSONObject(i).getJSONObject("notifications").getString("to_user_id");
								bean.created = a.getJSONObject(i).getJSONObject("notifications").getString("created");
								bean.read = a.getJSONObject(i).getJSONObject("notifications").getString("read");
								listOfBean.add(bean);
							}
						}

					}
					((ListView)findViewById(R.id.lv_searchlist)).setAdapter(new PatientGroupAdapter());
				}
			} else {
				/* operation was not successful: show the server message,
				 * or a network error when there is no response */
				if (null != responseData) {
					// A failed reply shows the server's "message" in a dialog; if that key is
					// absent, the JSONException is caught and nothing is shown.
					showFailureDialog(responseData.getString("message"));
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT)
					.show();
				}

			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *This method is used to display the failure message to the user in the form of alert
	 * @param message
	 */
	public void showFailureDialog(String message) {
		// Cancelable dialog whose OK button only dismisses it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results straight to the superclass; this screen handles none itself.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

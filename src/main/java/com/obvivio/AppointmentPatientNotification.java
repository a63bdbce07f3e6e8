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

/**
 * Lists the patient's unread appointment notifications fetched from the server. The list is
 * rebuilt whenever getServerResponse receives a successful viewUnreadNotifications reply.
 */
public class AppointmentPatientNotification extends Activity implements View.OnClickListener {

	private ArrayList<GroupDetails> listOfBean;
	private BroadcastReceiver mReceiver;
	
	/**
	 * The filter action is the class name of the activity on top of the task when this runs.
	 * Broadcasts reach this receiver only if they use that name as their action.
	 */
	public void registerReceiver() {
		ActivityManager manager = (ActivityManager) this.getSystemService(Activity.ACTIVITY_SERVICE);
		String top = manager.getRunningTasks(1).get(0).topActivity.getClassName();
						
		// Broadcasts are addressed by the class name of the activity on top
		IntentFilter filter = new IntentFilter(top);
		mReceiver = new BroadcastReceiver() {
					
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a "data" extra equal to "Appointment", in any case, triggers a silent
				// refresh. A broadcast without the extra throws here.
				if(intent.getStringExtra("data").equalsIgnoreCase("Appointment")){
					viewUnreadNotificationsBack();
					
					try {
						NotificationManager nMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						// The notification id is the "time" extra, the same value
						// clearNotification uses. If the extra is missing, id 0 is cancelled.
						nMgr.cancel(intent.getIntExtra("time", 0));
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			}
		};

		this.registerReceiver(mReceiver, filter);	
	}
	
	@Override
	public void onDestroy() {

		// registerReceiver may have failed in onCreate, leaving nothing registered, and
		// unregisterReceiver throws for a receiver that was never registered.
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
		
		// Reapplied on every resume so a language change takes effect on return. Any LANG value
		// other than "hi" falls back to English.
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")){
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

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmdnotificationlist1);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		// The reply is handled later in getServerResponse, which replaces listOfBean wholesale.
		// The empty list created below only covers the time before that.
		viewUnreadNotifications();
		
		try {
			// A non-numeric COLUMN_TIME throws out of clearNotification and skips the remaining
			// rows. Rows already cancelled stay deleted.
			clearNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		listOfBean = new ArrayList<AppointmentPatientNotification.GroupDetails>();
		appyFonts();
		
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.appointment_notification));
		
		((ListView)findViewById(R.id.lv_searchlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent intent = new Intent(AppointmentPatientNotification.this, MyAppointmentDetail.class);
				// The match is case-sensitive. Other items open the detail screen with no "type"
				// extra.
				if(listOfBean.get(arg2).message.contains("Early")){
					intent.putExtra("type","Early");
				}
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		});
		
		try {
			// If this fails, the screen still works but no longer refreshes when a broadcast
			// arrives.
			registerReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void appyFonts(){
		
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_title)),getAssets());
		
	}
	
	/**
	 * Cancels the system notification and deletes the stored row for every doctor-side Appointment
	 * entry. COLUMN_TIME serves as both the notification id and the row key.
	 */
	public void clearNotification() {
		DbAdapter db = DbAdapter.getInstance(getApplicationContext());
		
		Cursor c = db.fetchQuery("select * from TABLE_NOTIFICATION");
		
		try {
		if (c != null && c.getCount() > 0){
			
			c.moveToFirst();
			
			do{
				 
				if(c.getString(c.getColumnIndexOrThrow("COLUMN_SIDE")).equalsIgnoreCase("doctor") && c.getString(c.getColumnIndexOrThrow("COLUMN_TYPE")).equalsIgnoreCase("Appointment")){
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						notificationManager.cancel(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("COLUMN_TIME"))));
											
						db.delete("TABLE_NOTIFICATION", "COLUMN_TIME = ? ", new String[]{c.getString(c.getColumnIndexOrThrow("COLUMN_TIME"))});
				}
			}while(c.moveToNext());
		}
		} finally {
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
		default:
			break;
		}
	}
	
	/**
	 * Same request as viewUnreadNotificationsBack, but with the default loader shown.
	 */
	public void viewUnreadNotifications() {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(AppointmentPatientNotification.this);
			rBean.setMethodName("viewUnreadNotifications");
			rBean.setPatientUrl(true);

			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token_PATIENT")));
			reqEntity.addPart("type", new StringBody("appointment"));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[] { reqEntity });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loader is off because this runs from a broadcast while the list is already visible.
	 */
	public void viewUnreadNotificationsBack() {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(AppointmentPatientNotification.this);
			rBean.setMethodName("viewUnreadNotifications");
			rBean.setPatientUrl(true);
			rBean.setLoader(false);

			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token_PATIENT")));
			reqEntity.addPart("type", new StringBody("appointment"));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[] { reqEntity });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every SUCCESS reply replaces listOfBean and sets a fresh adapter, so an empty reply shows an
	 * empty list.
	 */
	public void getServerResponse(JSONObject job) {

		try {
			if (job != null
					&& !job.isNull("status")
					&& job.getString("status").equalsIgnoreCase("SUCCESS")) {

				if (job.getString("requestKey").equalsIgnoreCase("viewUnreadNotifications")) {
					
					listOfBean = new ArrayList<AppointmentPatientNotification.GroupDetails>();
					
					if(!job.isNull("response")){
						
						JSONArray jArr = job.getJSONArray("response");
						
						if(jArr != null && jArr.length() > 0){
							
							for(int i = 0; i < jArr.length(); i++){
								GroupDetails groupBean = new GroupDetails();
								
								// Every element needs a "notifications" object with all six keys.
								// One missing key throws JSONException, which drops the whole
								// reply rather than just that item.
								groupBean.message = jArr.getJSONObject(i).getJSONObject("notifications").getString("message");
								groupBean.type = jArr.getJSONObject(i).getJSONObject("notifications").getString("type");
								groupBean.from_id = jArr.getJSONObject(i).getJSONObject("notifications").getString("from_user_id");
								groupBean.to_id = jArr.getJSONObject(i).getJSONObject("notifications").getString("to_user_id");
								groupBean.created = jArr.getJSONObject(i).getJSONObject("notifications").getString("created");
								groupBean.read = jArr.getJSONObject(i).getJSONObject("notifications").getString("read");
								
								listOfBean.add(groupBean);
							}
						}
					}
					((ListView) findViewById(R.id.lv_searchlist))							
					.setAdapter(new PatientGroupAdapter());
					

				} 
			} else if (job != null) {
				// A non-success reply without "message" ends in the JSONException handler, so no
				// dialog is shown.
				showFailureDialog(job.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showFailureDialog(String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		alertDialog.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Raw strings as received. "read" is compared against "yes" to choose the item colour.
	 */
	public class GroupDetails {
		public String message,type,from_id,to_id,created,read;	
	}
	
	public class PatientGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listOfBean.size();
		}

		/**
		 * Always null; click and view code index listOfBean directly.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewCache viewCache;

			if (convertView == null) {
								LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.patientgroupitem1,
						null);

				viewCache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(viewCache.tv_count, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_group_name, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_time, getAssets());
				
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}

			// Only a recycled view without a ViewCache tag ends up here, and that path returns
			// null.
			if (viewCache == null) {
				
				convertView = null;
			} else {
							
				viewCache.tv_group_name.setText(listOfBean.get(position).message);									
				viewCache.tv_count.setVisibility(View.GONE);	
				
				// "created" is a UTC timestamp in yyyy-MM-dd HH:mm:ss, converted to local epoch
				// milliseconds.
				long data = UtilFunction.convertUTCtoLocalTime(listOfBean.get(position).created,"yyyy-MM-dd HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(data);
				
				String h,m,d,mt,y;		
				
				
				// Each field is zero-padded to two digits. For example, 9:05 on day 3 of month
				// index 1 shows as "03-02-<year>   09:05".
				if(cal.get(Calendar.HOUR_OF_DAY)>9){
					h = cal.get(Calendar.HOUR_OF_DAY)+"";
				}else if(cal.get(Calendar.HOUR_OF_DAY) == 0){
					h = "00";
				}else{
					h = "0"+cal.get(Calendar.HOUR_OF_DAY);
				}
				if(cal.get(Calendar.MINUTE)>9){
					m = cal.get(Calendar.MINUTE)+"";
				}else if(cal.get(Calendar.MINUTE) == 0){
					m = "00";
				}else{
					m = "0"+cal.get(Calendar.MINUTE);
				}			
				
				if(cal.get(Calendar.DAY_OF_MONTH)>9){
					d = cal.get(Calendar.DAY_OF_MONTH)+"";
				}else{
					d = "0"+cal.get(Calendar.DAY_OF_MONTH);
				}
				
				// Calendar.MONTH is zero-based, hence the +1.
				if((cal.get(Calendar.MONTH)+1)>9){
					mt = (cal.get(Calendar.MONTH)+1)+"";
				}else{
					mt = "0"+(cal.get(Calendar.MONTH)+1);
				}								
				
				y = cal.get(Calendar.YEAR)+"";
				
				viewCache.tv_time.setText(d+"-"+mt+"-"+y+"   "+h+":"+m);
				
				// White for read items, blue for anything else, including unexpected values.
				if (listOfBean.get(position).read.equalsIgnoreCase("yes")) {
					
						viewCache.tv_group_name.setTextColor(Color.WHITE);
						viewCache.tv_time.setTextColor(Color.WHITE);
				}else {
					viewCache.tv_group_name.setTextColor(getResources().getColor(R.color.blue_color));
					viewCache.tv_time.setTextColor(getResources().getColor(R.color.blue_color));
				}
					
			}
			
			return convertView;
		}
	}
	
	
	static class ViewCache {

		public final TextView tv_group_name, tv_count,tv_time;
		
		public ViewCache(View baseView) {

			tv_group_name = (TextView) baseView
					.findViewById(R.id.tv_group_name);
			tv_count = (TextView) baseView
					.findViewById(R.id.tv_count);
			tv_time = (TextView) baseView
					.findViewById(R.id.tv_time);
			
		}
	}
	
	
}

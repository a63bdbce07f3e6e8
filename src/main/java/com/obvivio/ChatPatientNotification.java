package com.obvivio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPatientNotification extends Activity implements OnClickListener
{
	private ArrayList<GroupDetails> listOfBean;
	private BroadcastReceiver mReceiver;

	public void registerReceiver()
	{
		// Listen on an action named after the current top activity
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The filter action is the class name of the activity on top of the current task, normally
		// this one when called from onCreate. A broadcast reaches the receiver only if its action
		// is that exact name.
		List< RunningTaskInfo > taskInfo = am.getRunningTasks(1);
		String topActivityName = taskInfo.get(0).topActivity.getClassName();
		IntentFilter intentFilter = new IntentFilter(topActivityName);
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				 // Only a "data" extra of CHAT triggers work. The list then reloads without a
				 // loader, and the system notification whose id is the "time" extra (0 if absent)
				 // is cancelled.
				 if(intent.getStringExtra("data").equalsIgnoreCase("CHAT"))
				 {
					 viewUnreadNotificationsBack();
						try
						{
							 NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							 mNotificationManager.cancel(intent.getIntExtra("time", 0));
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
				 }
			 }
		};
		this.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroy() 
	{
		try
		{
			// If registerReceiver threw in onCreate, mReceiver was never registered and this call
			// throws. The catch lets onDestroy still reach super.
			this.unregisterReceiver(mReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
 	protected void onResume() 
	{
		super.onResume();
		// Any saved LANG other than "hi" falls back to English. The locale is applied to the base
		// context's resources, so only strings loaded after this follow it.
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi"))
		{
			Locale locale = new Locale("hi"); 
			Locale.setDefault(locale);
			Configuration config1 = new Configuration(); 
			config1.locale = locale; 
			getBaseContext().getResources().updateConfiguration(config1, getBaseContext().getResources().getDisplayMetrics());
		}
		else
		{
			Locale locale = new Locale("en"); 
			Locale.setDefault(locale);
			Configuration config1 = new Configuration(); 
			config1.locale = locale; 
			getBaseContext().getResources().updateConfiguration(config1, getBaseContext().getResources().getDisplayMetrics());
		}
		
		// onResume runs right after onCreate, so opening the screen sends this request in addition
		// to the one from viewUnreadNotifications.
		viewUnreadNotificationsBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmdnotificationlist1);
		findViewById(R.id.iv_back).setOnClickListener(this);
		viewUnreadNotifications();
		try
		{
			clearNotification();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		listOfBean = new ArrayList<ChatPatientNotification.GroupDetails>();

		appyFonts();

		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.chat_notifications));
		 
		((ListView) findViewById(R.id.lv_searchlist)).setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) 
			{
				Intent intent = new Intent(ChatPatientNotification.this, ChatScreen.class);
				// position indexes listOfBean, the same field the adapter reads, so the tapped row
				// and the extras refer to the same entry.
				intent.putExtra("name", listOfBean.get(position).groupName);
				intent.putExtra("groupId", listOfBean.get(position).groupId);
				intent.putExtra("toId", listOfBean.get(position).from_id);

				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right); 
			}
		});

		try
		{
			registerReceiver();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void appyFonts()
	{
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
	}

	public void clearNotification()
	{
		DbAdapter dbAdapter = DbAdapter.getInstance(getApplicationContext());
		Cursor c = dbAdapter.fetchQuery("select * from TABLE_NOTIFICATION");
		try
		{
		if(c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			do
			{
				// Only doctor-side CHAT rows are handled. COLUMN_TIME serves both as the
				// notification id and as the delete key. A value that is not an int makes parseInt
				// throw, which onCreate catches, and the remaining rows stay untouched.
				if(c.getString(c.getColumnIndexOrThrow("COLUMN_SIDE")).equalsIgnoreCase("doctor") && 
						c.getString(c.getColumnIndexOrThrow("COLUMN_TYPE")).equalsIgnoreCase("CHAT"))
				{
					 NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					 mNotificationManager.cancel(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("COLUMN_TIME"))));
					 dbAdapter.delete("TABLE_NOTIFICATION", "COLUMN_TIME = ? "
								, new String[]{c.getString(c.getColumnIndexOrThrow("COLUMN_TIME"))});
				}
			}
			while(c.moveToNext());
		}
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
		}
	}

	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * This is the same request as viewUnreadNotifications but with the loader off. It serves the
	 * refreshes from onResume and from the receiver.
	 */
	public void viewUnreadNotificationsBack()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(ChatPatientNotification.this);
			rBean.setMethodName("viewUnreadNotifications");
			rBean.setPatientUrl(true);
			rBean.setLoader(false);

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("type", new StringBody("chat"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void viewUnreadNotifications()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(ChatPatientNotification.this);
			rBean.setMethodName("viewUnreadNotifications");
			rBean.setPatientUrl(true);
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("type", new StringBody("chat"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

 	public void getServerResponse(JSONObject responseData) 
	{
		try 
		{
			if(responseData!= null&&!responseData.isNull("status")&&responseData.getString("status").equalsIgnoreCase("SUCCESS")) 
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("viewUnreadNotifications"))
				{
					listOfBean = new ArrayList<ChatPatientNotification.GroupDetails>();
					if(! responseData.isNull("response"))
					{
						JSONArray array = responseData.getJSONArray("response");
						if(array!=null&&array.length()>0)
						{
							for(int i=0; i < array.length(); i++)
							{
								GroupDetails bean = new GroupDetails();
								// Every key must be present in each "notifications" object. A
								// missing key throws, and nothing from this response is shown.
								bean.message = array.getJSONObject(i).getJSONObject("notifications").getString("message");
								bean.type = array.getJSONObject(i).getJSONObject("notifications").getString("type");
								bean.from_id = array.getJSONObject(i).getJSONObject("notifications").getString("from_user_id");
								bean.to_id = array.getJSONObject(i).getJSONObject("notifications").getString("to_user_id");
								bean.groupId = array.getJSONObject(i).getJSONObject("notifications").getString("group_id");
								bean.groupName = array.getJSONObject(i).getJSONObject("notifications").getString("groupName");
								bean.created = array.getJSONObject(i).getJSONObject("notifications").getString("created");
								bean.read = array.getJSONObject(i).getJSONObject("notifications").getString("read");
								listOfBean.add(bean);
							}
						}
					}
					((ListView)findViewById(R.id.lv_searchlist)).setAdapter(new PatientGroupAdapter());
				}
			}
			else 
			{
				if(responseData != null)
				{
					showFailureDialog(responseData.getString("message"));
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (JSONException je)
		{
			je.printStackTrace();

		}
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
	}

	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatPatientNotification.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog, final int id) 
			{
				dialog.dismiss();
			}
		});
		AlertDialog progressInfo = alertDialog.create();
		progressInfo.show();	
	}

	/**
	 * One notification as returned by the server, with every field kept as a string.
	 */
	public class GroupDetails
	{
		public String groupName;
		public String groupId;
		public String to_id;
		public String from_id;
		public String message;
		public String type;
		public String created;
		public String read;
	}

	/**
	 * Holds a row's views and is stored as the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewCache
	{
		public final TextView tv_group_name;
		public final TextView tv_count;
		public final TextView tv_time;

		public ViewCache(View base)
		{
			tv_group_name = (TextView) base.findViewById(R.id.tv_group_name);
			tv_count = (TextView) base.findViewById(R.id.tv_count);
			tv_time = (TextView) base.findViewById(R.id.tv_time);
		}
	}

	public class PatientGroupAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return listOfBean.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewCache viewCache;
			String date,month,year,hour,minute; 

			if(convertView == null)
			{
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.patientgroupitem1, null);	
				viewCache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(viewCache.tv_count, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_group_name, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_time, getAssets());
				convertView.setTag(viewCache);
			}

			else
			{
				viewCache = (ViewCache) convertView.getTag();
			}

			if(viewCache == null)
			{
				convertView = null;
			}

			else
			{
				viewCache.tv_group_name.setText(listOfBean.get(position).message);
				viewCache.tv_count.setVisibility(View.GONE);

				// created is passed with the pattern yyyy-MM-dd HH:mm:ss. The returned millis are
				// split into fields in the device's default time zone.
				long time = UtilFunction.convertUTCtoLocalTime(listOfBean.get(position).created, "yyyy-MM-dd HH:mm:ss");

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(time);

				// Hour, minute, day and month are each zero-padded to two digits.
				if(cal.get(Calendar.HOUR_OF_DAY)  > 9 )
				{
					hour = cal.get(Calendar.HOUR_OF_DAY) +"";
				}
				else if(cal.get(Calendar.HOUR_OF_DAY) == 0 )
				{
					hour = "00";
				}
				else
				{
					hour = "0"+cal.get(Calendar.HOUR_OF_DAY);
				}

				if(cal.get(Calendar.MINUTE) > 9 )
				{
					minute = cal.get(Calendar.MINUTE) +"";
				}
				else if(cal.get(Calendar.MINUTE) == 0 )
				{
					minute = "00";
				}
				else
				{
					minute = "0"+cal.get(Calendar.MINUTE);
				}

				if(cal.get(Calendar.DAY_OF_MONTH)  > 9)
				{
					date = cal.get(Calendar.DAY_OF_MONTH)  +"";
				}
				else
				{
					date = "0"+cal.get(Calendar.DAY_OF_MONTH);
				}

				// Calendar.MONTH is zero-based, so values above 8 mean October to December. For
				// example, day 5, MONTH 2, hour 7 and minute 4 show as "05-03-<year>   07:04".
				if(cal.get(Calendar.MONTH) > 8)
				{
					month = (cal.get(Calendar.MONTH) + 1) +"";
				}
				else
				{
					month = "0"+(cal.get(Calendar.MONTH) + 1);
				}

				year = cal.get(Calendar.YEAR)  +"";
				viewCache.tv_time.setText(date+"-"+month+"-"+year+"   "+hour+":"+minute);

				// Both colours are set on every bind because rows are recycled. Only a read value
				// of "yes" counts as read.
				if(listOfBean.get(position).read.equalsIgnoreCase("yes"))
				{
					viewCache.tv_group_name.setTextColor(Color.WHITE);
					viewCache.tv_time.setTextColor(Color.WHITE);
				}
				else
				{
					viewCache.tv_group_name.setTextColor(getResources().getColor(R.color.blue_color));
					viewCache.tv_time.setTextColor(getResources().getColor(R.color.blue_color));
				}
			}
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}

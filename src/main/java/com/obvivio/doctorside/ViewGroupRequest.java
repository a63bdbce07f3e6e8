/*
 * Shows the user's pending group requests and group notifications fetched from the server, and
 * lets the user accept or reject each request. Every network call packs the saved token into a
 * multipart body and hands it to NetworkHandler with this activity and a method name.
 * getServerResponse then branches on the reply's requestKey. A successful load replaces the shared
 * names list that the row adapter and the item-click listener both index by position. A successful
 * accept or reject sets result to 12, which the back paths return through setResult, and a
 * broadcast receiver reloads the list quietly when a GROUP push arrives.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.database.DbAdapter;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupRequest extends Activity implements View.OnClickListener {
	/**
	 * Rows currently shown, in display order. The list is swapped for a new one on each successful
	 * viewGroupRequests reply and read by position in the item-click listener and in getView.
	 */
	ArrayList<DataContainer> names = new ArrayList<ViewGroupRequest.DataContainer>();
	/**
	 * Stays 0 until a respond call succeeds, then becomes 12. The back arrow and onBackPressed
	 * pass it to setResult.
	 */
	int result = 0;
	/**
	 * Kept as a field so onDestroy can unregister the same instance.
	 */
	private BroadcastReceiver mReceiver;

	/**
	 * The filter's action is the class name of the top activity of the most recent running task,
	 * so a broadcast reaches this receiver only if it uses that exact action string. list.get(0)
	 * throws when no task is returned, which is why onCreate wraps this call.
	 */
	public void registerReceiver() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo info = list.get(0);
		String currentscreen = info.topActivity.getClassName();
		IntentFilter intentFilter1 = new IntentFilter(currentscreen);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("data");
				// For a GROUP push it reloads without a loader, then cancels the notification
				// whose id is the "time" extra, or 0 when that extra is absent.
				if (action.equalsIgnoreCase("GROUP")) {
					viewGroupRequestsBack();
					try {
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(intent.getIntExtra("time", 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		registerReceiver(mReceiver, intentFilter1);
	}

	@Override
	protected void onDestroy() {
		try {
			// Registration can fail in onCreate and leave mReceiver null or unregistered, so the
			// exception is caught here to keep destruction going.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_request);
		// initView already sends the first list request before the receiver is registered below.
		initView();
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		((TextView) findViewById(R.id.tv_title)).setText("Group Requests");
		((ListView) findViewById(R.id.lv_searchlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only notification rows whose message contains this leave phrase open a chat, and
				// taps on any other row do nothing.
				if (!names.get(position).name.contains("would like to leave the Group")) {
					return;
				}
				Intent intent = new Intent(ViewGroupRequest.this, GroupMessage.class);
				intent.putExtra("type", "single");
				intent.putExtra("to_type", names.get(position).from_user_type);
				// Takes the text from two characters after the first ":" to the end. For "X: Bob
				// would like to leave the Group", ":" is at index 1, so the name starts at index
				// 3.
				intent.putExtra("name", names.get(position).name.substring(names.get(position).name.indexOf(":") + 2, names.get(position).name.length()));
				intent.putExtra("groupId", names.get(position).groupId);
				intent.putExtra("toId", names.get(position).fromUserId);
				startActivityForResult(intent, 2);
			}
		});
		// A failure here (for example an empty task list) is only logged, so the screen still
		// works without push-driven reloads.
		try {
			registerReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(ViewGroupRequest.this);
		findViewById(R.id.iv_home).setOnClickListener(ViewGroupRequest.this);
		viewGroupRequests();
		// Clearing errors, including a non-numeric stored time, are logged and do not stop the
		// screen from opening.
		try {
			clearNotification();
			clearNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the local notification table. For every row with side "patient" and type "GROUP", it
	 * cancels the system notification whose id is that row's COLUMN_TIME and deletes the row
	 * matching that time. The cursor is closed in finally even when a step throws.
	 */
	public void clearNotification() {
		DbAdapter db = DbAdapter.getInstance(getApplicationContext());
		Cursor cur = db.fetchQuery("select * from TABLE_NOTIFICATION");
		try {
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				if (cur.getString(cur.getColumnIndexOrThrow("COLUMN_SIDE")).equalsIgnoreCase("patient")) {
					if (cur.getString(cur.getColumnIndexOrThrow("COLUMN_TYPE")).equalsIgnoreCase("GROUP")) {
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// parseInt throws on a non-numeric time, which ends the loop and reaches
						// the caller's catch after the cursor is closed.
						mNotificationManager.cancel(Integer.parseInt(cur.getString(cur.getColumnIndexOrThrow("COLUMN_TIME"))));
						String whereclause = "COLUMN_TIME" + " = ? ";
						String[] whereValues = { cur.getString(cur.getColumnIndexOrThrow("COLUMN_TIME")) };
						db.delete("TABLE_NOTIFICATION", whereclause, whereValues);
					}
				}
			}while (cur.moveToNext());
		}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			// The back arrow returns 0 or 12 depending on whether a request was answered, while
			// the home button always returns RESULT_OK.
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

	/**
	 * Used for requests whose group name is empty, meaning a new group is to be created. The user
	 * types a name, and the request is accepted with that name.
	 */
	private void openEditNameDialog(final String id) {
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.editnamedialog);
		dialog.show();
		((EditText) dialog.findViewById(R.id.et_firstname)).setHint("Group Name");
		((EditText) dialog.findViewById(R.id.et_lastname)).setVisibility(View.GONE);
		dialog.findViewById(R.id.sendName).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				View v = dialog.getCurrentFocus();
				/*
				 * If no view currently has focus, it will return null.
				 */
				if (v != null) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// The dialog closes only once a non-empty name is sent. An empty field shows a
				// toast and keeps the dialog open for another try.
				if (!TextUtils.isEmpty(((EditText) dialog.findViewById(R.id.et_firstname)).getText())) {
					respondToNewGroupRequest(id, ((EditText) dialog.findViewById(R.id.et_firstname)).getText().toString());
					dialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(), "Please enter group name", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Loads the list using NetworkHandler's default loader setting. If building the body throws,
	 * the error is logged and no request is sent.
	 */
	public void viewGroupRequests() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("viewGroupRequests");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {

			e.printStackTrace();

			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Same request as viewGroupRequests but with the loader turned off, for the silent refresh
	 * triggered by the broadcast receiver.
	 */
	public void viewGroupRequestsBack() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setMethodName("viewGroupRequests");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {

			e.printStackTrace();

			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Accepts a request to join an existing group. The reply comes back under the
	 * respondToGroupRequest key.
	 */
	public void confirmAppointment(String id) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("respondToGroupRequest");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			reqEntity.addPart("requestId", new StringBody(id));
			reqEntity.addPart("status", new StringBody("accepted"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {

			e.printStackTrace();

			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Rejects a request to join an existing group. It goes to the same server method as
	 * confirmAppointment, with status "rejected".
	 */
	public void rejectAppointment(String id) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("respondToGroupRequest");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			reqEntity.addPart("requestId", new StringBody(id));
			reqEntity.addPart("status", new StringBody("rejected"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {

			e.printStackTrace();

			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Rejects a new-group request, and no name is sent.
	 */
	public void respondToNewGroupRequest(String id) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("respondToNewGroupRequest");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("requestId", new StringBody(id));
			reqEntity.addPart("status", new StringBody("rejected"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {

			e.printStackTrace();

			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Accepts a new-group request under the given name. Only the name part is encoded as UTF-8, so
	 * non-ASCII group names arrive intact.
	 */
	public void respondToNewGroupRequest(String id, String name) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("respondToNewGroupRequest");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("requestId", new StringBody(id));
			reqEntity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
			reqEntity.addPart("status", new StringBody("accepted"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {

			e.printStackTrace();

			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * A non-null reply with status SUCCESS is routed by requestKey. A failed list load shows the
	 * message and empties the list, any other failure only shows the message, and a null reply
	 * shows "Network Error".
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {

				if (responseData.getString("requestKey").equalsIgnoreCase("viewGroupRequests")) {
					// The list is replaced rather than appended to, so each reload shows only what
					// the server just returned, once the whole reply has been parsed.
					ArrayList<ViewGroupRequest.DataContainer> parsed = new ArrayList<ViewGroupRequest.DataContainer>();
					// Request entries are kept only when their status is "pending", and their id
					// is optional. Notification entries below are all kept and never get a
					// groupname, which getView uses to tell the two kinds apart.
					if (!responseData.isNull("response")) {
						JSONArray jArray = responseData.getJSONArray("response");
						for (int i = 0; i < jArray.length(); i++) {
							DataContainer bean = new DataContainer();
							if (jArray.getJSONObject(i).getString("status").equalsIgnoreCase("pending")) {
								if (!jArray.getJSONObject(i).isNull("id")) {
									bean.id = jArray.getJSONObject(i).getString("id");
								}

								bean.name = jArray.getJSONObject(i).getString("patientName");
								bean.groupname = jArray.getJSONObject(i).getString("groupName");
								bean.created = jArray.getJSONObject(i).getString("created");
								parsed.add(bean);
							}
						}
					}
					// Notification rows come after request rows, so they appear at the bottom of
					// the list.
					if (!responseData.isNull("notif")) {
						JSONArray jArray = responseData.getJSONArray("notif");
						for (int i = 0; i < jArray.length(); i++) {
							DataContainer bean = new DataContainer();
							bean.id = jArray.getJSONObject(i).getString("id");
							bean.name = jArray.getJSONObject(i).getString("message");
							bean.groupId = jArray.getJSONObject(i).getString("group_id");
							bean.fromUserId = jArray.getJSONObject(i).getString("from_user_id");
							bean.created = jArray.getJSONObject(i).getString("created");
							bean.from_user_type = jArray.getJSONObject(i).getString("from_user_type");

							parsed.add(bean);
						}
					}

					names = parsed;
					// The adapter is given the same list object as names, so its count and
					// getView's lookups refer to the same rows.
					SearchAdapter adapter = new SearchAdapter(ViewGroupRequest.this, names);
					((ListView) findViewById(R.id.lv_searchlist)).setAdapter(adapter);

				} else if (responseData.getString("requestKey").equalsIgnoreCase("respondToGroupRequest")) {
					// The success dialog's OK button reloads the list, and result 12 tells the
					// caller on exit that something was answered.
					showSuccessDialog(responseData.getString("message"));
					result = 12;
				} else if (responseData.getString("requestKey").equalsIgnoreCase("respondToGroupRequest")) {
					showSuccessDialog(responseData.getString("message"));
					result = 12;
				} else if (responseData.getString("requestKey").equalsIgnoreCase("respondToNewGroupRequest")) {
					showSuccessDialog(responseData.getString("message"));
					result = 12;
				}

			} else if (responseData != null && responseData.getString("requestKey").equalsIgnoreCase("viewGroupRequests")) {
				showFailureDialog(responseData.getString("message"));
				// The empty adapter reports zero rows, so nothing is drawn even though names still
				// holds the previous entries.
				SearchAdapter adapter = new SearchAdapter(ViewGroupRequest.this, new ArrayList<ViewGroupRequest.DataContainer>());
				((ListView) findViewById(R.id.lv_searchlist)).setAdapter(adapter);
			} else if (responseData != null) {
				showFailureDialog(responseData.getString("message"));
			} else {
				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Can be dismissed with back, and it does not reload anything.
	 */
	public void showFailureDialog(String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Not cancelable, so the user has to press OK, and that press sends a fresh viewGroupRequests.
	 */
	public void showSuccessDialog(String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				viewGroupRequests();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * One list row. Request rows fill id, name, groupname and created. Notification rows fill id,
	 * the message as name, groupId, fromUserId, created and from_user_type, and leave groupname
	 * null.
	 */
	private class DataContainer {
		private String name;
		private String id;
		private String created;
		private String groupname;
		private String from_user_type;
		private String groupId;
		private String fromUserId;
	}

	/**
	 * Takes its row count from its own list, but getView reads the outer names list. The two match
	 * because both come from the same assignment.
	 */
	private class SearchAdapter extends BaseAdapter {
		private ArrayList<DataContainer> name;

		public SearchAdapter(Context context, ArrayList<DataContainer> name) {

			this.name = name;
		}

		public void init(ArrayList<DataContainer> name) {
			this.name = name;
		}

		public int getCount() {
			return name.size();
		}

		public Object getItem(int index) {
			return name;
		}

		public long getItemId(int index) {
			return index;
		}

		/**
		 * Inflates a row only when there is no view to reuse, and otherwise takes its ViewCache
		 * from the recycled view's tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewCache viewCache = null;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.view_request_group_view, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);

			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			if (viewCache == null) {
				convertView = null;
			} else {
				UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.confirm, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.reject, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_time, getAssets());
				// Parses created as a UTC time in the given pattern and gets local epoch
				// milliseconds for the calendar below.
				long t = UtilFunction.convertUTCtoLocalTime(names.get(position).created, "yyyy-MM-dd HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(t);
				String date = "";
				String hour = "";
				String min = "";
				String month = "";
				// Pads the hour and minute to two digits, so 7 becomes "07", 0 becomes "00" and 14
				// stays "14".
				if (cal.get(Calendar.HOUR_OF_DAY) > 9) {
					hour = cal.get(Calendar.HOUR_OF_DAY) + "";
				} else if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
					hour = "00";
				} else {
					hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
				}
				if (cal.get(Calendar.MINUTE) > 9) {
					min = cal.get(Calendar.MINUTE) + "";
				} else if (cal.get(Calendar.MINUTE) == 0) {
					min = "00";
				} else {
					min = "0" + cal.get(Calendar.MINUTE);
				}

				if (cal.get(Calendar.DATE) > 9) {
					date = cal.get(Calendar.DATE) + "";
				} else {
					date = "0" + cal.get(Calendar.DATE);
				}
				// Calendar.MONTH counts from 0, so 1 is added. Day 5 of March at 9:05 therefore
				// shows as "05-03-<year>   09:05".
				if (cal.get(Calendar.MONTH) + 1 > 9) {
					month = cal.get(Calendar.MONTH) + 1 + "";
				} else {
					month = "0" + (cal.get(Calendar.MONTH) + 1);
				}
				String year = "" + cal.get(Calendar.YEAR);
				date += "-" + month + "-" + year;

				viewCache.tv_time.setText(date + "   " + hour + ":" + min);
				viewCache.tv_time.setVisibility(View.VISIBLE);

				// A null groupname marks a notification row, which shows the raw message with no
				// buttons. An empty groupname uses the new-group wording, and any other value uses
				// the join wording.
				if (names.get(position).groupname != null) {
					viewCache.confirm.setVisibility(View.VISIBLE);
					viewCache.reject.setVisibility(View.VISIBLE);
					if (names.get(position).groupname.equalsIgnoreCase("")) {
						viewCache.name.setText(names.get(position).name + " has send you a request to create a new group");
					} else {
						viewCache.name.setText(names.get(position).name + " has send you a request to join " + names.get(position).groupname);
					}
				} else {
					viewCache.confirm.setVisibility(View.GONE);
					viewCache.reject.setVisibility(View.GONE);
					viewCache.name.setText(names.get(position).name);
				}
				// Listeners are set again on every bind so that a recycled row acts on its current
				// position. The buttons are visible only on request rows, where groupname is never
				// null.
				viewCache.confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UtilFunction.playSound(getApplicationContext());
						// Existing-group requests are accepted directly, while new-group requests
						// first ask for a group name.
						if (!names.get(position).groupname.equalsIgnoreCase("")) {
							confirmAppointment(names.get(position).id);
						} else {
							openEditNameDialog(names.get(position).id);
						}
					}
				});
				viewCache.reject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UtilFunction.playSound(getApplicationContext());
						// Existing-group requests go to respondToGroupRequest as rejected, and
						// new-group requests go to respondToNewGroupRequest as rejected.
						if (!names.get(position).groupname.equalsIgnoreCase("")) {
							rejectAppointment(names.get(position).id);
						} else {
							respondToNewGroupRequest(names.get(position).id);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's four text views, looked up once when the row is inflated and reused while the
	 * row is recycled.
	 */
	static class ViewCache {
		public final TextView name;
		public final TextView confirm;
		public final TextView reject;
		public final TextView tv_time;

		public ViewCache(View base) {
			name = (TextView) base.findViewById(R.id.tv_name);
			confirm = (TextView) base.findViewById(R.id.tv_confirm);
			reject = (TextView) base.findViewById(R.id.tv_reject);
			tv_time = (TextView) base.findViewById(R.id.tv_time);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(result);
		finish();
	}
}

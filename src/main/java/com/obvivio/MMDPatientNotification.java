/*
 * Shows the patient's "mmd" notifications as a pull-to-refresh list that is fetched from the
 * server one page at a time. onCreate first clears matching local notification rows. It then
 * requests the first page of 10 and registers a receiver that reloads the whole list when an "MMD"
 * broadcast arrives; pulling past the last row asks for the next page while more records remain.
 * getServerResponse turns each successful reply into GroupDetails rows appended to listOfBean,
 * which PatientGroupAdapter renders and the click listeners read by position to open a screen
 * chosen by the row's type. The pull handler, the receiver and getServerResponse share limit,
 * offset, totalNumberOfRecords and loadingMore to track which page is in flight.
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
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.bean.RequestBean;
import com.obvivio.database.DbAdapter;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMDPatientNotification extends Activity implements View.OnClickListener {

	/**
	 * Rows in server order, appended page by page. The adapter and both click listeners read this
	 * field by position on every call, so when the receiver replaces the list, the change shows on
	 * the next notifyDataSetChanged.
	 */
	private ArrayList<GroupDetails> listOfBean;
	private PatientGroupAdapter adapter;
	private ListView lv;
	private PullToRefreshListView mPullRefreshListView;
	private BroadcastReceiver mReceiver;
	/**
	 * totalNumberOfRecords comes from the reply's totalRecords. limit is the start index sent with
	 * the latest page request and offset is the page size, so the first request sends "0","10" and
	 * each pull moves limit forward by 10.
	 */
	private int totalNumberOfRecords = 0, limit = 0, offset = 10;
	/**
	 * True while a pull has advanced limit and its page has not arrived yet.
	 */
	private boolean loadingMore = false;

	/**
	 * Listens for broadcasts whose action equals the class name of the top activity in the first
	 * running task, so a sender must use that exact string as the action for the reload to happen.
	 */
	public void registerReceiver() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);

		// The first in the list of RunningTasks is always the foreground task.
		ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);

		String foregroundTaskPackageName = foregroundTaskInfo.topActivity
				.getClassName();
		IntentFilter filter = new IntentFilter(foregroundTaskPackageName);
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// A broadcast with data "MMD" discards the loaded rows and reloads from index 0,
				// asking for one more row than before. With limit 10 and offset 10, limit becomes
				// 11 and the request sends "0","21".
				if (intent.getStringExtra("data").equalsIgnoreCase("MMD")) {
					listOfBean = new ArrayList<GroupDetails>();
					// The adapter reads listOfBean through the outer field, so notifying here
					// shows an empty list until the reload's reply is appended.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					limit = limit + 1;
					viewUnreadNotificationsBack("0", ""
							+ (limit + offset));

					try {
						// The "time" extra is the id the notification was posted with; without
						// that extra, id 0 is cancelled. Any failure here is only logged and does
						// not undo the reload already requested.
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancel(intent.getIntExtra("time", 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// This is the Context overload taking a receiver and filter, not the no-argument method it
		// is called from.
		registerReceiver(mReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		try {
			// Wrapped because onCreate's own registerReceiver call can fail before mReceiver is
			// registered, and unregistering a receiver that was never registered throws
			// IllegalArgumentException.
			unregisterReceiver(mReceiver);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A stored "LANG" of "hi" selects Hindi; any other value selects English.
		if (SharedPreferenceWriter.getInstance(getApplicationContext())
				.getString("LANG").equalsIgnoreCase("hi")) {
			Locale locale = null;
			locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// Updates the base context's resource configuration, so resource lookups made after
			// this, such as getString in click handlers and dialogs, use the chosen language.
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources().getDisplayMetrics());
		} else {

			Locale locale = null;
			locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources().getDisplayMetrics());

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmdnotificationlist2);

		findViewById(R.id.iv_back).setOnClickListener(this);
		// Failures while clearing local rows, such as a COLUMN_TIME that is not an integer, are
		// logged so the screen still builds.
		try {
			clearNotification();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Created before the first request so that replies and the receiver always have a list to
		// fill.
		listOfBean = new ArrayList<GroupDetails>();

		appyFonts();

		((TextView) findViewById(R.id.tv_title))
				.setText(getString(R.string.mmd_notifications));

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_searchlist);
		// Only pulling past the last row triggers onRefresh, which this screen uses for paging
		// rather than for reloading the top.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		lv = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Worked case with total 25: limit 0 → 10 (request "10","10"), then 10 →
						// 20 (request "20","10"). After that, 20 + 10 < 25 is false and no request
						// is sent.
						if (limit + offset < totalNumberOfRecords) {
							limit = limit + offset;
							// Set before sending so getServerResponse can undo the advance of
							// limit if this page fails.
							loadingMore = true;
							viewUnreadNotificationsBack("" + limit, ""
									+ offset);
						} else {
							// Posted rather than called directly so the refresh indicator is ended
							// after onRefresh returns, even though no request was made.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 100);

						}

					}
				});

		// First page: start 0 and page size 10, sent with the loader setting left as RequestBean's
		// default.
		viewUnreadNotifications("" + limit, "" + offset);
		try {
			// Failures, such as an empty running-task list making get(0) throw, are logged and
			// leave no receiver registered.
			registerReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition,
									long id) {
				// The list view's header shifts item positions by one
				int position = clickedPosition - 1;
				// Routes by the row's type, compared case-insensitively; a type that matches no
				// branch does nothing. The same routing is repeated in the tv_group_name listener
				// in getView, so a new type must be added in both places.
				if (listOfBean.get(position).type.equalsIgnoreCase("QA")
						|| listOfBean.get(position).type.equalsIgnoreCase("QAP")) {
					Intent intent = new Intent(MMDPatientNotification.this,
							QA.class);
					intent.putExtra("page", "qa");
					intent.putExtra("answer", "qa");
					// Request code 1 ties this launch to onActivityResult, which closes this
					// screen when the opened one returns RESULT_OK.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				} else if (listOfBean.get(position).type
						.equalsIgnoreCase("NewsEvent")) {
					Intent intent = new Intent(MMDPatientNotification.this,
							NewsEvents.class);
					// The page address is built from the stored patient user id placed between the
					// fixed prefix and "/patient".
					intent.putExtra("url", "https://health-portal.example/doctors/newslisting/"
							+ SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString(
							"user_id_PATIENT")
							+ "/patient");
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				} else if (listOfBean.get(position).type
						.equalsIgnoreCase("Profile")) {
					Intent nextPage = new Intent(MMDPatientNotification.this,
							MenuClickActivity.class);
					nextPage.putExtra("page", "profile");
					startActivityForResult(nextPage, 1);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				} else if (listOfBean.get(position).type
						.equalsIgnoreCase("prescriptions")
						|| listOfBean.get(position).type
						.equalsIgnoreCase("medicalreports")
						|| listOfBean.get(position).type
						.equalsIgnoreCase("imagegallery")
						|| listOfBean.get(position).type
						.equalsIgnoreCase("misc")) {
					Intent intent = new Intent(MMDPatientNotification.this,
							ViewUploadedDocments.class);
					intent.putExtra("type", listOfBean.get(position).type);
					intent.putExtra("title",
							getString(R.string.view_documents));
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				} else if (listOfBean.get(position).type.equalsIgnoreCase("EMY")) {
					Intent intent = new Intent(MMDPatientNotification.this,
							EmergencyPatientNotifications.class);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				} else if (listOfBean.get(position).type
						.equalsIgnoreCase("Project")
						|| listOfBean.get(position).type.equalsIgnoreCase("MMD")) {
					// Project and MMD rows pass image1, the message, the sender id and the type.
					// They are started without a result, so their outcome never reaches
					// onActivityResult.
					Intent i = new Intent(MMDPatientNotification.this,
							MMD_Get_Projected_Detail.class);
					i.putExtra("img", listOfBean.get(position).image1);
					i.putExtra("mess", listOfBean.get(position).message);
					i.putExtra("id", listOfBean.get(position).from_id);
					i.putExtra("messagetype", listOfBean.get(position).type);
					startActivity(i);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				} else if (listOfBean.get(position).type
						.equalsIgnoreCase("UploadPres")) {
					Intent nextPage = new Intent(MMDPatientNotification.this,
							MenuClickActivity.class);
					nextPage.putExtra("page", "medical");
					startActivityForResult(nextPage, 1);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				} else if (listOfBean.get(position).type
						.equalsIgnoreCase("NewProject")) {
					try {
						Intent i = new Intent(MMDPatientNotification.this,
								MMDGetProjectedMessage.class);
						// Passes the part of created before the first space, the date half of a
						// "yyyy-MM-dd HH:mm:ss" value. An empty created makes nextToken throw
						// NoSuchElementException, which the catch logs, so nothing opens.
						i.putExtra("date", new StringTokenizer(
								listOfBean.get(position).created, " ")
								.nextToken());
						startActivity(i);
						overridePendingTransition(R.anim.right_to_left,
								R.anim.left_to_right);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (listOfBean.get(position).type
						.equalsIgnoreCase("Recommend")) {
					Intent intent = new Intent(MMDPatientNotification.this,
							DoctorDetailFavoriteScreen.class);
					// The sender's user id is passed as the doctor to show.
					intent.putExtra("doctorId", listOfBean.get(position).from_id);
					intent.putExtra("key", getString(R.string.recommend_doctor));
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				} else if (listOfBean.get(position).type
						.equalsIgnoreCase("Pharmacy")) {
					Intent nextPage = new Intent(MMDPatientNotification.this,
							MyOrders.class);
					startActivity(nextPage);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				}

			}
		});

	}

	private void appyFonts() {

		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)),
				getAssets());

	}

	/**
	 * Cancels status-bar notifications recorded in TABLE_NOTIFICATION whose side is "doctor" and
	 * whose type is "MMD", and deletes their rows. COLUMN_TIME serves both as the notification id
	 * and as the delete key.
	 */
	public void clearNotification() {
		DbAdapter databaseAdapter = DbAdapter
				.getInstance(getApplicationContext());
		Cursor cursor = null;
		cursor = databaseAdapter
				.fetchQuery("select * from TABLE_NOTIFICATION");

		try {
		// A null or empty cursor skips the loop, and moveToFirst is needed because a new cursor
		// starts before the first row.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				if (cursor
						.getString(
								cursor.getColumnIndexOrThrow("COLUMN_SIDE"))
						.equalsIgnoreCase("doctor")
						&& cursor
								.getString(
										cursor.getColumnIndexOrThrow("COLUMN_TYPE"))
								.equalsIgnoreCase("MMD")) {

					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Integer.parseInt throws on a non-numeric COLUMN_TIME and ends the loop. The
					// finally block still closes the cursor, and rows handled before that stay
					// deleted.
					notificationManager
							.cancel(Integer
									.parseInt(cursor.getString(cursor
											.getColumnIndexOrThrow("COLUMN_TIME"))));
					// Deletes every row with this COLUMN_TIME, including rows of another side or
					// type that share the same value.
					databaseAdapter
							.delete("TABLE_NOTIFICATION",
									"COLUMN_TIME = ? ",
									new String[] { cursor
											.getString(cursor
													.getColumnIndexOrThrow("COLUMN_TIME")) });
				}
			} while (cursor.moveToNext());
		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Posts a multipart body with the patient token, type "mmd", the start index and the page
	 * size. getServerResponse accepts only replies whose requestKey is "viewUnreadNotifications",
	 * the method name set here.
	 */
	public void viewUnreadNotifications(String limit, String offset) {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(MMDPatientNotification.this);
			rBean.setMethodName("viewUnreadNotifications");
			rBean.setPatientUrl(true);

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token_PATIENT")));
			reqEntity.addPart("type", new StringBody("mmd"));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception exception) {

			// A failure while building the body is only logged, and no request is sent.
			exception.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + exception.toString());
		}
	}

	/**
	 * Same request as viewUnreadNotifications except for setLoader(false); used by pulls and
	 * broadcast reloads.
	 */
	public void viewUnreadNotificationsBack(String limit, String offset) {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(MMDPatientNotification.this);
			rBean.setMethodName("viewUnreadNotifications");
			rBean.setPatientUrl(true);
			rBean.setLoader(false);

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token_PATIENT")));
			reqEntity.addPart("type", new StringBody("mmd"));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception exception) {

			exception.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + exception.toString());
		}
	}

	// server response
	public void getServerResponse(JSONObject objectresponse) {
		try {
			// Every reply ends the refresh indicator first, whatever its outcome.
			mPullRefreshListView.onRefreshComplete();
			// A pulled page that did not arrive is asked for again by the next pull.
			if (loadingMore && (objectresponse == null || !"SUCCESS".equalsIgnoreCase(objectresponse.optString("status")))) {
				// For example, a pull that moved limit from 10 to 20 puts it back to 10 when the
				// reply is null or not SUCCESS.
				limit = limit - offset;
			}
			// Cleared for every reply, so only the reply right after a pull can undo that pull.
			loadingMore = false;
			if (objectresponse != null
					&& !objectresponse.isNull("status")
					&& objectresponse.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				if (objectresponse.getString("requestKey")
						.equalsIgnoreCase("viewUnreadNotifications")) {

					// A missing totalRecords throws JSONException and a non-numeric one throws
					// NumberFormatException. Both are logged by the catches below, and no rows are
					// added from that reply.
					totalNumberOfRecords = Integer
							.parseInt(objectresponse
									.getString("totalRecords"));
					// A null or empty response array leaves the list untouched, so if the first
					// page is empty, no adapter is set yet.
					if (!objectresponse.isNull("response")) {
						JSONArray notificationArry = objectresponse
								.getJSONArray("response");
						if (notificationArry != null
								&& notificationArry.length() > 0) {
							GroupDetails body;
							for (int i = 0; i < notificationArry
									.length(); i++) {

								// Each getString throws JSONException when its key is missing. The
								// loop then stops, and rows already added from this page stay in
								// listOfBean without the adapter being notified.
								body = new GroupDetails();
								body.message = notificationArry
										.getJSONObject(i).getJSONObject(
												"notifications")
										.getString("message");
								body.type = notificationArry
										.getJSONObject(i).getJSONObject(
												"notifications")
										.getString("type");
								body.from_id = notificationArry
										.getJSONObject(i).getJSONObject(
												"notifications")
										.getString("from_user_id");
								body.to_id = notificationArry
										.getJSONObject(i).getJSONObject(
												"notifications")
										.getString("to_user_id");
								// A zero created timestamp is replaced by modified, so the time
								// column and the NewProject date get that value instead.
								if (notificationArry
										.getJSONObject(i)
										.getJSONObject("notifications")
										.getString("created")
										.equalsIgnoreCase(
												"0000-00-00 00:00:00")) {
									body.created = notificationArry
											.getJSONObject(i)
											.getJSONObject(
													"notifications")
											.getString("modified");
								} else {
									body.created = notificationArry
											.getJSONObject(i)
											.getJSONObject(
													"notifications")
											.getString("created");
								}
								body.read = notificationArry
										.getJSONObject(i).getJSONObject(
												"notifications")
										.getString("read");

								// image stays "" when img_name is empty, which hides the row
								// image. image1 is img_name_1, falling back to img_name when
								// img_name_1 is empty.
								if (!notificationArry
										.getJSONObject(i).getJSONObject(
												"notifications")
										.getString("img_name")
										.equalsIgnoreCase("")) {
									body.image = objectresponse
											.getString("imgPath")
											+ notificationArry
													.getJSONObject(i)
													.getJSONObject(
															"notifications")
													.getString(
															"img_name");
									if (!notificationArry
											.getJSONObject(i)
											.getJSONObject(
													"notifications")
											.getString("img_name_1")
											.equalsIgnoreCase("")) {
										body.image1 = objectresponse
												.getString("imgPath")
												+ notificationArry
														.getJSONObject(i)
														.getJSONObject(
																"notifications")
														.getString(
																"img_name_1");
									} else {
										body.image1 = objectresponse
												.getString("imgPath")
												+ notificationArry
														.getJSONObject(i)
														.getJSONObject(
																"notifications")
														.getString(
																"img_name");
									}
								} else if (!notificationArry
										.getJSONObject(i).getJSONObject(
												"notifications")
										.optString("img_name_1")
										.equalsIgnoreCase("")) {
									body.image1 = objectresponse
											.getString("imgPath")
											+ notificationArry
													.getJSONObject(i)
													.getJSONObject(
															"notifications")
													.getString(
															"img_name_1");
								}

								// Rows are appended, not replaced; only the receiver clears the
								// list before a reload.
								listOfBean.add(body);

							}

							// The first non-empty page attaches the adapter; later pages only
							// notify it.
							if (adapter == null) {
								adapter = new PatientGroupAdapter();
								lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

						}
					}

				}

			} else if (objectresponse != null) {
				// A non-SUCCESS reply shows its own message. If that message key is missing, the
				// JSONException is logged and nothing is shown.
				showFailureDialog(objectresponse
						.getString("message"));
			} else {
				// A null reply is treated as a network failure and shows a short toast.
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A cancelable dialog whose single OK button only dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				MMDPatientNotification.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = null;
		alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Finds a row's child views once per inflated row. getView stores the cache as the row's tag
	 * and reuses it when the row is recycled.
	 */
	static class ViewCache {
		public final TextView tv_group_name, tv_count, tv_time, tv_unread,
				textcontent;
		public final RelativeLayout rlll;
		public final ImageView iv;
		public final ProgressBar pb;

		public ViewCache(View base) {
			tv_group_name = (TextView) base.findViewById(R.id.tv_group_name);
			tv_count = (TextView) base.findViewById(R.id.tv_count);
			tv_time = (TextView) base.findViewById(R.id.tv_time);
			rlll = (RelativeLayout) base.findViewById(R.id.rlll);
			tv_unread = (TextView) base.findViewById(R.id.tv_unread);
			iv = (ImageView) base.findViewById(R.id.iv_im);
			textcontent = (TextView) base.findViewById(R.id.textcontent);
			pb = (ProgressBar) base.findViewById(R.id.pb);

		}
	}

	public class GroupDetails {
		/**
		 * image and image1 start as "", so rows without images compare equal to "" instead of
		 * being null. image drives the row thumbnail, and image1 is passed to the detail screen.
		 */
		public String message, type, from_id, to_id, read, image = "",
				image1 = "", created;
	}

	public class PatientGroupAdapter extends BaseAdapter {
		boolean mMoveOccured;

		float mDownPosX;

		float mDownPosY;

		/**
		 * 20 dp converted to pixels: at density 2.0 this is 40.
		 */
		private final float MOVE_THRESHOLD_DP = 20
				* getResources().getDisplayMetrics().density;

		@Override
		public int getCount() {

			return listOfBean.size();

		}

		@Override
		public Object getItem(int position) {

			// Rows are read from listOfBean by position, not through getItem.
			return null;

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View cell = convertView;
			ViewCache holder = null;
			if (cell == null) {
				LayoutInflater inflater = (LayoutInflater) MMDPatientNotification.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent; the list view sets the row's layout params when it
				// adds the row.
				cell = inflater.inflate(R.layout.mmd_notification_item_new,
						null);
				holder = new ViewCache(cell);
				UtilFunction.TypeFaceRegular(holder.tv_count, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_group_name, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_time, getAssets());
				UtilFunction.TypeFaceRegular(holder.textcontent, getAssets());
				UtilFunction.TypeFaceBold(holder.tv_unread, getAssets());

				cell.setTag(holder);
			} else {
				holder = (ViewCache) cell.getTag();
			}
			if (holder == null) {
				cell = null;
			} else {

				// With focus and clicks turned off, taps on the text are not taken by the
				// TextView, so they can reach the list's item click listener.
				holder.textcontent.setFocusable(false);
				holder.textcontent.setFocusableInTouchMode(false);
				holder.textcontent.setEnabled(false);
				holder.textcontent.setClickable(false);
				// Project and MMD rows show at most three lines ending in an ellipsis; other types
				// may show up to 100 lines.
				if (listOfBean.get(position).type.equalsIgnoreCase("Project")
						|| listOfBean.get(position).type.equalsIgnoreCase("MMD")) {
					holder.textcontent.setEllipsize(TextUtils.TruncateAt.END);
					holder.textcontent.setMaxLines(3);
				} else {
					holder.textcontent.setMaxLines(100);
				}

				String temp = listOfBean.get(position).message;
				String newLine = System.getProperty("line.separator");
				// Both spellings of the HTML line break become the platform line separator before
				// display.
				temp = temp.replaceAll("<br/>", newLine);
				temp = temp.replaceAll("<br />", newLine);
				holder.textcontent.setText(temp);

				holder.tv_count.setVisibility(View.GONE);

				long mMilis = UtilFunction.convertUTCtoLocalTime(
						listOfBean.get(position).created, "yyyy-MM-dd HH:mm:ss");

				// Each field is zero-padded to two digits, and Calendar.MONTH is zero-based, hence
				// the +1 and the > 8 test. Hour 9, minute 7, day 5 and MONTH 2 give "05-03-<year>
				// 09:07".
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mMilis);

				String hour, minute, day, month, year;
				if (cal.get(Calendar.HOUR_OF_DAY) > 9) {
					hour = cal.get(Calendar.HOUR_OF_DAY) + "";
				} else {
					if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
						hour = "00";
					} else {
						hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
					}
				}

				if (cal.get(Calendar.MINUTE) > 9) {
					minute = cal.get(Calendar.MINUTE) + "";
				} else {
					if (cal.get(Calendar.MINUTE) == 0) {
						minute = "00";
					} else {
						minute = "0" + cal.get(Calendar.MINUTE);
					}
				}

				if (cal.get(Calendar.DAY_OF_MONTH) > 9) {
					day = cal.get(Calendar.DAY_OF_MONTH) + "";
				} else {
					day = "0" + cal.get(Calendar.DAY_OF_MONTH);
				}

				if (cal.get(Calendar.MONTH) > 8) {
					month = (cal.get(Calendar.MONTH) + 1) + "";
				} else {
					month = "0" + (cal.get(Calendar.MONTH) + 1);
				}
				year = cal.get(Calendar.YEAR) + "";

				holder.tv_time.setText(day + "-" + month + "-" + year + "   "
						+ hour + ":" + minute);

				// Labels mark where read state changes. With read values no, no, yes, yes, row 0
				// shows "Unread", row 2 shows "Read", and rows 1 and 3 show no label.
				if (listOfBean.get(position).read.equalsIgnoreCase("yes")) {
					if (position == 0) {

						holder.tv_unread.setVisibility(View.GONE);
					} else if (listOfBean.get(position - 1).read
							.equalsIgnoreCase("yes")) {

						holder.tv_unread.setVisibility(View.GONE);
					} else {
						holder.tv_unread.setVisibility(View.VISIBLE);
						holder.tv_unread.setText("Read");
					}
				} else {
					if (position == 0) {
						holder.tv_unread.setVisibility(View.VISIBLE);
						holder.tv_unread.setText("Unread");

					} else {
						holder.tv_unread.setVisibility(View.GONE);
					}

				}
				// An empty image hides the thumbnail. Otherwise Picasso loads it, showing the
				// thumbnail drawable on error, and hides the progress bar on either outcome.
				if (listOfBean.get(position).image.equalsIgnoreCase("")) {
					holder.iv.setVisibility(View.GONE);
				} else {
					holder.iv.setVisibility(View.VISIBLE);
					if (listOfBean.get(position).image != null
							&& !listOfBean.get(position).image
									.equalsIgnoreCase("")) {
						holder.iv.setVisibility(View.VISIBLE);
						// A final copy lets the callback reach this row's progress bar.
						final ViewCache cache = holder;
						Picasso.with(MMDPatientNotification.this)
								.load(listOfBean.get(position).image)
								.error(R.drawable.thumbnail)
								.into(holder.iv, new Callback() {

									@Override
									public void onSuccess() {
										cache.pb.setVisibility(View.GONE);

									}

									@Override
									public void onError() {
										cache.pb.setVisibility(View.GONE);

									}
								});
					}

				}

				// A new listener is set on every bind, replacing the previous one, so a recycled
				// row's title routes by the position it is bound to now.
				holder.tv_group_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (listOfBean.get(position).type
								.equalsIgnoreCase("QA")
								|| listOfBean.get(position).type
										.equalsIgnoreCase("QAP")) {
							Intent intent = new Intent(
									MMDPatientNotification.this, QA.class);
							intent.putExtra("page", "qa");
							intent.putExtra("answer", "qa");
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} else if (listOfBean.get(position).type
								.equalsIgnoreCase("NewsEvent")) {
							Intent intent = new Intent(
									MMDPatientNotification.this,
									NewsEvents.class);
							intent.putExtra("url", "https://health-portal.example/doctors/newslisting/"
									+ SharedPreferenceWriter.getInstance(
											getApplicationContext()).getString(
											"user_id_PATIENT")
									+ "/patient");
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} else if (listOfBean.get(position).type
								.equalsIgnoreCase("Profile")) {
							Intent nextPage = new Intent(
									MMDPatientNotification.this,
									MenuClickActivity.class);
							nextPage.putExtra("page", "profile");
							startActivityForResult(nextPage, 1);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} else if (listOfBean.get(position).type
								.equalsIgnoreCase("prescriptions")
								|| listOfBean.get(position).type
										.equalsIgnoreCase("medicalreports")
								|| listOfBean.get(position).type
										.equalsIgnoreCase("imagegallery")
								|| listOfBean.get(position).type
										.equalsIgnoreCase("misc")) {
							Intent intent = new Intent(
									MMDPatientNotification.this,
									ViewUploadedDocments.class);
							intent.putExtra("type", listOfBean.get(position).type);
							intent.putExtra("title",
									getString(R.string.view_documents));
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} else if (listOfBean.get(position).type
								.equalsIgnoreCase("EMY")) {
							Intent intent = new Intent(
									MMDPatientNotification.this,
									EmergencyPatientNotifications.class);
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} else if (listOfBean.get(position).type
								.equalsIgnoreCase("Project")
								|| listOfBean.get(position).type
										.equalsIgnoreCase("MMD")) {
							Intent i = new Intent(
									MMDPatientNotification.this,
									MMD_Get_Projected_Detail.class);
							i.putExtra("img", listOfBean.get(position).image1);
							i.putExtra("mess", listOfBean.get(position).message);
							i.putExtra("id", listOfBean.get(position).from_id);
							i.putExtra("messagetype", listOfBean.get(position).type);
							startActivity(i);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} else if (listOfBean.get(position).type
								.equalsIgnoreCase("UploadPres")) {
							Intent nextPage = new Intent(
									MMDPatientNotification.this,
									MenuClickActivity.class);
							nextPage.putExtra("page", "medical");
							startActivityForResult(nextPage, 1);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} else if (listOfBean.get(position).type
								.equalsIgnoreCase("NewProject")) {
							try {
								Intent i = new Intent(
										MMDPatientNotification.this,
										MMDGetProjectedMessage.class);
								i.putExtra("date", new StringTokenizer(
										listOfBean.get(position).created, " ")
										.nextToken());
								startActivity(i);
								overridePendingTransition(R.anim.right_to_left,
										R.anim.left_to_right);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (listOfBean.get(position).type
								.equalsIgnoreCase("Recommend")) {

							Intent intent = new Intent(
									MMDPatientNotification.this,
									DoctorDetailFavoriteScreen.class);
							intent.putExtra("doctorId", 
									listOfBean.get(position).from_id);
							intent.putExtra("key",
									getString(R.string.recommend_doctor));
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						} else if (listOfBean.get(position).type
								.equalsIgnoreCase("Pharmacy")) {

							Intent nextPage = new Intent(
									MMDPatientNotification.this,
									MyOrders.class);
							startActivity(nextPage);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);
						}

					}
				});

			}

			return cell;

		}

	}

	/**
	 * Any screen opened with request code 1 that returns RESULT_OK makes this one pass RESULT_OK
	 * to its own caller and finish, so the whole chain closes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

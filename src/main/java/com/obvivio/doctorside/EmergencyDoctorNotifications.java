/*
 * Shows a doctor two lists of emergency requests, pending and confirmed, in one ListView that is
 * switched by two tab labels. Pending rows live in names and are drawn by SearchAdapter; confirmed
 * rows live in itemDataConfirmed and are drawn by ItemAdapter. Each request method posts a
 * multipart body with the stored token, and getServerResponse handles replies by their requestKey,
 * rebuilding the lists and adapters. Accepting a request removes it from pending and refetches the
 * confirmed tab. Uploading a document from a confirmed row chains a picker result, then a type
 * choice, then the upload; a broadcast receiver refetches pending requests when an emergency
 * arrives.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.DocumentSelectionScreen;
import com.obvivio.ObviVioApplication;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.database.DbAdapter;
import com.obvivio.fileexplorer.FileSelect;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.location.GPSTracker;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyDoctorNotifications extends Activity implements View.OnClickListener {
	/**
	 * Created and registered by registerReceiver during onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver;
	/**
	 * Replaced on each Dropbox tap in the upload dialog; its result comes back to onActivityResult
	 * under request code 12.
	 */
	private DbxChooser mChooser;
	/**
	 * Carries the picked item between the picker result and the later 1001 result: a local file
	 * path, or a Dropbox link when type is "drop". It is cleared when a gallery or camera file
	 * fails to decode.
	 */
	private String upLoadImagePath = "";
	/**
	 * "drop" means upLoadImagePath is a link, to be sent as image_url with an extension; an empty
	 * value means it is a local file, to be sent as the document part.
	 */
	private String type = "";
	/**
	 * patientId, appontmentId and dop are written by a confirmed row's upload button and read when
	 * the upload is sent, so the upload always targets the row tapped last.
	 */
	private String patientId;
	private String appontmentId;
	private String dop;
	/**
	 * Pending rows. Every getEmergencies reply with a response replaces this list with a new one.
	 * SearchAdapter reads this field on every call, so it always sees the current list.
	 */
	private ArrayList<DataContainer> names = new ArrayList<DataContainer>();
	/**
	 * Confirmed rows, replaced by each getConfirmEmergencies reply. ItemAdapter keeps the list it
	 * was built with, so a new adapter is set after each replacement.
	 */
	private List<ItemRow> itemDataConfirmed = new ArrayList<ItemRow>();
	/**
	 * Id of the request last confirmed. A successful "acceptGeneralNotif" reply removes the entry
	 * with that id from names, wherever it now sits.
	 */
	private String acceptedId;
	/**
	 * Device position, read once in onCreate. It is the origin for every distance label and map
	 * link in both lists.
	 */
	private double lat,lng;

	/**
	 * The filter action is the class name of the top activity of the running task, as reported by
	 * getRunningTasks(1). Broadcasts sent with that action string reach this receiver.
	 */
	public void registerReceiver() {
		ActivityManager am = (ActivityManager) getSystemService("activity");
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		String classname = taskInfo.get(0).topActivity.getClassName();
		IntentFilter intentToReceiveFilter = new IntentFilter(classname);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "data" extra picks the action; only "EMERGENCY", matched without regard to
				// case, does anything.
				String type = intent.getStringExtra("data");

				if (type.equalsIgnoreCase("EMERGENCY")) {
					// Marks the pending tab as active, the same way the pending tab click does,
					// before the fresh list arrives.
					findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#00000000"));
					findViewById(R.id.tv_confirmed).setBackgroundColor(Color.parseColor("#1affffff"));
					((TextView) findViewById(R.id.tv_confirmed)).setTextColor(Color.parseColor("#767676"));
					((TextView) findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#89fe17"));
					// Sends the same request as getEmergencies, so the reply goes through the
					// pending branch of getServerResponse and replaces names.
					getEmergenciesBack();

					try {
						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager nMgr = (NotificationManager) getSystemService(ns);
						// The int extra "time" is the id of the system notification; it is
						// cancelled now because the list already shows the request. With no extra,
						// id 0 is cancelled.
						nMgr.cancel(intent.getIntExtra("time", 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Needs the content view to be set, because the receiver calls findViewById on the tab
		// labels.
		registerReceiver(mReceiver, intentToReceiveFilter);
	}

	@Override
	protected void onDestroy() {
        // onCreate guards registration with a catch, so the receiver may be null or unregistered
        // here; the catch covers the exception that unregistering then throws.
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
	}

	/**
	 * Clears stored emergency notifications. For each row of TABLE_NOTIFICATION whose side is
	 * "patient" and type is "EMERGENCY", matched without regard to case, it cancels the system
	 * notification and deletes the row. The cursor is closed in the finally block even if a step
	 * throws.
	 */
	public void clearNotification() {
		DbAdapter db = DbAdapter.getInstance(getApplicationContext());
		Cursor mNotificationCursor = db.fetchQuery("select * from TABLE_NOTIFICATION");
		try {
		if (mNotificationCursor != null && mNotificationCursor.getCount() > 0) {
			mNotificationCursor.moveToFirst();
			do {
				// Any row with another side or type is left in the table and its notification
				// stays posted.
				if (mNotificationCursor.getString(mNotificationCursor.getColumnIndexOrThrow("COLUMN_SIDE")).equalsIgnoreCase("patient")) {
					if (mNotificationCursor.getString(mNotificationCursor.getColumnIndexOrThrow("COLUMN_TYPE")).equalsIgnoreCase("EMERGENCY")) {
						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager nMgr = (NotificationManager) getSystemService(ns);
						// COLUMN_TIME doubles as the notification id. A value that is not an int
						// makes parseInt throw; the exception leaves this method, and onCreate
						// catches it.
						nMgr.cancel(Integer.parseInt(mNotificationCursor.getString(mNotificationCursor.getColumnIndexOrThrow("COLUMN_TIME"))));
						// Rows are deleted by their time value, so every row sharing that time
						// goes in one call.
						db.delete("TABLE_NOTIFICATION", "COLUMN_TIME = ? ", new String[] { mNotificationCursor.getString(mNotificationCursor.getColumnIndexOrThrow("COLUMN_TIME")) });
					}
				}
			} while (mNotificationCursor.moveToNext());
		}
		} finally {
			if (mNotificationCursor != null) {
				mNotificationCursor.close();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content view first, because every later step looks up views by id.
		setContentView(R.layout.emergency_doctor_notifications);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_confirmed).setOnClickListener(this);
		findViewById(R.id.tv_pending).setOnClickListener(this);

		// A "type" extra of any value opens the confirmed tab; without it the pending tab opens.
		if (getIntent() != null && getIntent().getStringExtra("type") != null) {
			findViewById(R.id.tv_confirmed).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#1affffff"));
			((TextView) findViewById(R.id.tv_confirmed)).setTextColor(Color.parseColor("#89fe17"));
			((TextView) findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#767676"));
			// On a new instance itemDataConfirmed is still the empty initial list, so this path
			// fetches from the server.
			if (itemDataConfirmed.size() > 0) {
				ItemAdapter tda = new ItemAdapter(this, R.layout.custom_view_emergency, itemDataConfirmed);
				((ListView) findViewById(R.id.lv_searchlist)).setAdapter(tda);
			} else {
				getConfirmEmergencies();
			}
		} else {
			findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_confirmed).setBackgroundColor(Color.parseColor("#1affffff"));
			((TextView) findViewById(R.id.tv_confirmed)).setTextColor(Color.parseColor("#767676"));
			((TextView) findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#89fe17"));
			getEmergencies();
		}
		try {
			// A failure while clearing stored notifications is only logged, so the screen still
			// opens.
			clearNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
		applyFonts();
		// Position is taken once. Distances and map links use these values until the activity is
		// created again.
		GPSTracker mGPSTracker = new GPSTracker(this);
		mGPSTracker.getLocation();
		lat=mGPSTracker.getLatitude();
		lng=mGPSTracker.getLongitude();
		try {
			// Registered last, after the views exist, since the receiver updates the tab labels.
			registerReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		googleAnalytic("Emergency Screen");
	}
	
	/**
	 * Sends an event only when MyConstant.sIsGoogleAnalyticsWorking is true. The screen name is
	 * fixed and the action is the keyword given.
	 */
	public void googleAnalytic(String keyword) {
		if (MyConstant.sIsGoogleAnalyticsWorking) {
			 Tracker t = ((ObviVioApplication) getApplication()).getTracker();
				Tracker localTracker1 = t;
				localTracker1.setScreenName("android_dr_emergency_screen");
				localTracker1.send(new HitBuilders.EventBuilder().setCategory("Doctor").setAction(keyword).build());
	       }
	 }

	/**
	 * Applies the regular typeface from the app assets to the title and both tab labels.
	 */
	private void applyFonts() {
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)), this.getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_confirmed)), this.getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_pending)), this.getAssets());
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every click handled here, including back.
		UtilFunction.playSound(getApplicationContext());
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_confirmed:
			// Marks the confirmed tab active; the pending tab case marks the other way.
			findViewById(R.id.tv_confirmed).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#1affffff"));
			((TextView) findViewById(R.id.tv_confirmed)).setTextColor(Color.parseColor("#89fe17"));
			((TextView) findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#767676"));
			// A non-empty cached list is shown as is and no request goes out. An empty list,
			// including one emptied by a reply with no rows, is fetched again on every tap.
			if (itemDataConfirmed.size() > 0) {
				ItemAdapter tda = new ItemAdapter(this, R.layout.custom_view_emergency, itemDataConfirmed);
				((ListView) findViewById(R.id.lv_searchlist)).setAdapter(tda);
			} else {
				getConfirmEmergencies();
			}
			break;
		case R.id.tv_pending:
			findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_confirmed).setBackgroundColor(Color.parseColor("#1affffff"));
			((TextView) findViewById(R.id.tv_confirmed)).setTextColor(Color.parseColor("#767676"));
			((TextView) findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#89fe17"));
			// Same rule as the confirmed tab: cached rows are reused, and an empty list causes a
			// fetch.
			if (names.size() > 0) {
				SearchAdapter sa = new SearchAdapter();
				((ListView) findViewById(R.id.lv_searchlist)).setAdapter(sa);
			} else {
				getEmergencies();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a reply only when its status equals "SUCCESS", ignoring case; the requestKey then
	 * picks the branch. Other replies show their message in a dialog, and a null reply shows
	 * "Network Error". JSON and other exceptions are logged, so a bad reply leaves the screen as
	 * it was.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("getConfirmEmergencies")) {
					// The list is reset before parsing. If "response" is null the list stays
					// empty, but the ListView keeps whatever adapter it already had.
					itemDataConfirmed = new ArrayList<EmergencyDoctorNotifications.ItemRow>();
					if (!responseData.isNull("response")) {
						JSONArray jData = responseData.getJSONArray("response");
						if (jData != null && jData.length() > 0) {
							for (int i = 0; i < jData.length(); i++) {
								EmergencyDoctorNotifications.ItemRow data = new EmergencyDoctorNotifications.ItemRow();
								JSONObject jDataSub = jData.getJSONObject(i);
								// A row without Appointment or GeneralNotification throws outside
								// the inner try and ends parsing of the whole reply in the outer
								// catch. Errors inside the inner try drop only that row.
								JSONObject jAppointment = jDataSub.getJSONObject("Appointment");
								JSONObject gNotification = jDataSub.getJSONObject("GeneralNotification");
								try {
									JSONObject jPatient = jDataSub.getJSONObject("Patient");
									data.patientName = jPatient.getString("first_name") + " " + jPatient.getString("last_name");
									// The number gets a "+" prefix unless the country code already
									// contains one: code "91" becomes "+91" followed by the phone
									// number, while "+91" is used as it is.
									if (jPatient.getString("country_code").contains("+")) {
										data.number = jPatient.getString("country_code") + jPatient.getString("phone_number");
									} else {
										data.number = "+" + jPatient.getString("country_code") + jPatient.getString("phone_number");
									}
									data.email = jPatient.getString("email");
									data.patientId = jAppointment.getString("patient_id");
									data.originalappointmentdate = jAppointment.getString("date_of_appointment");
									String d = jAppointment.getString("date_of_appointment");
									// date_of_appointment is read as year-month-day split on "-".
									// The year token is skipped, the month is turned into a short
									// name, and the day token is printed first as it is. For
									// example, month token "03" and day token "07" give "07 Mar".
									StringTokenizer st = new StringTokenizer(d, "-");
									st.nextToken();
									String month = numberToDecemberConversion(Integer.parseInt(st.nextToken()));
									data.dateOfAppointment = st.nextToken() + " " + month;
									data.timeslot = jAppointment.getString("created");
									// created is turned into local epoch milliseconds as a string,
									// and the next lines parse it back with Long.parseLong.
									data.timeslot = UtilFunction.convertUTCtoLocalTime(jAppointment.getString("created"), "yyyy-MM-dd HH:mm:ss") + "";
									Calendar mCal = Calendar.getInstance();
									mCal.setTimeInMillis(Long.parseLong(data.timeslot));
									// Builds HH:mm with zero padding: hour 9 and minute 5 give
									// "09:05", hour 14 and minute 30 give "14:30". Values above 9
									// get no padding.
									if (mCal.get(Calendar.HOUR_OF_DAY) > 9 && mCal.get(Calendar.MINUTE) > 9) {
										data.timeslot = mCal.get(Calendar.HOUR_OF_DAY) + ":" + mCal.get(Calendar.MINUTE);
									} else if (mCal.get(Calendar.HOUR_OF_DAY) > 9) {
										data.timeslot = mCal.get(Calendar.HOUR_OF_DAY) + ":0" + mCal.get(Calendar.MINUTE);
									} else if (mCal.get(Calendar.MINUTE) > 9) {
										data.timeslot = "0" + mCal.get(Calendar.HOUR_OF_DAY) + ":" + mCal.get(Calendar.MINUTE);
									} else {
										data.timeslot = "0" + mCal.get(Calendar.HOUR_OF_DAY) + ":0" + mCal.get(Calendar.MINUTE);
									}
									data.imageUrl = jPatient.getString("ImageUrl");
									data.id = jAppointment.getString("id");
									data.address = gNotification.getString("address");
									data.lat=gNotification.getString("lat");
									data.lng=gNotification.getString("long");

									// The fees are kept as the strings the server sent.
									// ItemAdapter shows "NA" for "0" and compares them only as
									// text.
									data.homefee = gNotification.getString("doc_home_visit_fee");
									data.clinicfee = gNotification.getString("doc_clinic_visit_fee");

									// The amount fields are overwritten only when present and
									// non-null, so the ItemRow defaults "0", "not paid" and "0"
									// stand for missing values.
									if (!gNotification.isNull("amount_status"))
										data.amount_status = gNotification.getString("amount_status");
									if (!gNotification.isNull("amount_needed"))
										data.amount_needed = gNotification.getString("amount_needed");
									if (!gNotification.isNull("amount_paid"))
										data.amount_paid = gNotification.getString("amount_paid");

									itemDataConfirmed.add(data);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Both branches set a new adapter over the rebuilt list, so an empty
							// array shows an empty list.
							ItemAdapter tda = new ItemAdapter(this, R.layout.custom_view_emergency, itemDataConfirmed);
							((ListView) findViewById(R.id.lv_searchlist)).setAdapter(tda);
						} else {
							ItemAdapter tda = new ItemAdapter(this, R.layout.custom_view_emergency, itemDataConfirmed);
							((ListView) findViewById(R.id.lv_searchlist)).setAdapter(tda);
						}
					}
				} else if (responseData.getString("requestKey").equalsIgnoreCase("getEmergencies")) {
					if (!responseData.isNull("response")) {
						// names is replaced only when "response" is present; a null response
						// leaves the old pending list in place.
						names = new ArrayList<DataContainer>();
						JSONArray jData = responseData.getJSONArray("response");
						if (jData != null && jData.length() > 0) {
							for (int i = 0; i < jData.length(); i++) {
								DataContainer data = new DataContainer();
								JSONObject jDataSub = jData.getJSONObject(i);
								JSONObject jAppointment = jDataSub.getJSONObject("GeneralNotification");
								JSONObject jPatient = jDataSub.getJSONObject("Patient");
								// Only GeneralNotification entries with status "pending", ignoring
								// case, are kept. Other entries are skipped, so the list can be
								// shorter than the array.
								if (jAppointment.getString("status").equalsIgnoreCase("pending")) {
									data.name = jPatient.getString("first_name") + " " + jPatient.getString("last_name");
									// The pending image comes from "imgUrls", while confirmed rows
									// use "ImageUrl".
									data.imageurl = jPatient.getString("imgUrls");
									data.address = jAppointment.getString("address");
									data.lat=jAppointment.getString("lat");
									data.lng=jAppointment.getString("long");
									data.id = jAppointment.getString("id");
									data.date = jAppointment.getString("created");
									// The date holds local epoch milliseconds as a string, which
									// SearchAdapter parses for the day, month and time labels.
									data.date = UtilFunction.convertUTCtoLocalTime(jAppointment.getString("created"), "yyyy-MM-dd HH:mm:ss") + "";
									// An empty consulation_fee leaves fee at its default "".
									if (!jDataSub.getJSONObject("Doctor").getString("consulation_fee").equalsIgnoreCase("")) {
										data.fee = jDataSub.getJSONObject("Doctor").getString("consulation_fee");
									}
									names.add(data);
								}
							}
							SearchAdapter sa = new SearchAdapter();
							((ListView) findViewById(R.id.lv_searchlist)).setAdapter(sa);
						} else {
							SearchAdapter sa = new SearchAdapter();
							((ListView) findViewById(R.id.lv_searchlist)).setAdapter(sa);
						}
					}
				} else if (responseData.getString("requestKey").equalsIgnoreCase("acceptGeneralNotif")) {
					// Removes the row whose id the confirm button recorded. The confirmed tab is
					// then selected and refetched so the accepted request appears there.
					for (int i = 0; i < names.size(); i++) {
						// Only the first match is removed because of the break. If no id matches,
						// names is unchanged and the list is still redrawn.
						if (names.get(i).id.equals(acceptedId)) {
							names.remove(i);
							break;
						}
					}
					SearchAdapter sa = new SearchAdapter();
					((ListView) findViewById(R.id.lv_searchlist)).setAdapter(sa);
					findViewById(R.id.tv_confirmed).setBackgroundColor(Color.parseColor("#00000000"));
					findViewById(R.id.tv_pending).setBackgroundColor(Color.parseColor("#1affffff"));
					((TextView) findViewById(R.id.tv_confirmed)).setTextColor(Color.parseColor("#89fe17"));
					((TextView) findViewById(R.id.tv_pending)).setTextColor(Color.parseColor("#767676"));
					getConfirmEmergencies();
				} else if (responseData.getString("requestKey").equalsIgnoreCase("rejectGeneralNotif")) {
					// A reject is not removed locally; the pending list is fetched again and
					// replaced from the reply.
					getEmergencies();
				} else if (responseData.getString("requestKey").equalsIgnoreCase("uploadImageOrPrescriptionEmergencies")) {
					Toast.makeText(getApplicationContext(), "File Uploaded Successfully", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (responseData != null) {
					// A failed reply must carry "message"; without it getString throws and the
					// outer catch only logs it.
					showFailureDialog(responseData.getString("message"));
				} else {
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps 1 to "Jan" through 12 to "Dec"; any other value, such as 0 or 13, gives "". Callers
	 * pass a month token from a date string, or Calendar.MONTH plus one because Calendar months
	 * start at 0.
	 */
	public String numberToDecemberConversion(int month) {
		return month == 1 ? "Jan" : (month == 2 ? "Feb" : (month == 3 ? "Mar" : (month == 4 ? "Apr" : (month == 5 ? "May" : (month == 6 ? "Jun" : (month == 7 ? "Jul" : (month == 8 ? "Aug" : (month == 9 ? "Sep" : (month == 10 ? "Oct" : (month == 11 ? "Nov" : (month == 12 ? "Dec" : "")))))))))));
	}

	public void showFailureDialog(String message) {
		// A cancelable dialog whose OK button only dismisses it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				DbxChooser.Result result = new DbxChooser.Result(data);
				// DIRECT_LINK results carry a link, not a file, which is why type is set to
				// "drop".
				upLoadImagePath = result.getLink().toString();
				type = "drop";
				Intent intent = new Intent(EmergencyDoctorNotifications.this, DocumentSelectionScreen.class);
				intent.putExtra("title", "Upload Document as");
				this.startActivityForResult(intent, 1001);
				this.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// FileSelect returns its path under "FILEPATH"; a null data intent means
					// nothing is picked and the flow stops.
					upLoadImagePath = data.getStringExtra("FILEPATH");
					type = "";
					Intent intent = new Intent(EmergencyDoctorNotifications.this, DocumentSelectionScreen.class);
					intent.putExtra("title", "Upload Document as");
					this.startActivityForResult(intent, 1001);
					this.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				// A "filePath" equal to "http", ignoring case, is refused with the
				// unsupported-image toast.
				if (!data.getStringExtra("filePath").equalsIgnoreCase("http")) {
					upLoadImagePath = data.getStringExtra("filePath");
					type = "";
					// The bitmap is decoded only to check that the file is a readable image. It is
					// then dropped, and only the path goes forward.
					Bitmap bmp = BitmapFactory.decodeFile(upLoadImagePath);
					if (bmp != null) {
						Intent intent = new Intent(EmergencyDoctorNotifications.this, DocumentSelectionScreen.class);
						intent.putExtra("title", "Upload Document as");
						this.startActivityForResult(intent, 1001);
						this.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					} else {
						upLoadImagePath = "";
						Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				try {
					// Local file: it is sent as the document part, with image_url and ext left
					// empty.
					if (!type.equalsIgnoreCase("drop")) {
						uploadImageOrPrescriptionEmergencies(upLoadImagePath, data.getStringExtra("result"), "", "");
					} else {
						// Dropbox link: path is empty, the link goes as image_url, and ext is the
						// text after the last dot, so a link ending "scan.pdf" gives "pdf". With
						// no dot, lastIndexOf returns -1 and the whole link becomes ext.
						uploadImageOrPrescriptionEmergencies("", data.getStringExtra("result"), upLoadImagePath, upLoadImagePath.substring(upLoadImagePath.lastIndexOf(".") + 1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The type parameter, the choice from DocumentSelectionScreen, hides the field of the same
	 * name. appointId, patientId and doa come from the fields set by the row's upload button. The
	 * document part is added only for a non-empty path and is always labeled "image/jpg". A
	 * successful reply shows a toast in getServerResponse.
	 */
	public void uploadImageOrPrescriptionEmergencies(String path, String type, String image_url, String ext) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(EmergencyDoctorNotifications.this);
			rBean.setMethodName("uploadImageOrPrescriptionEmergencies");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("appointId", new StringBody(appontmentId));
			reqEntity.addPart("patientId", new StringBody(patientId));
			reqEntity.addPart("doa", new StringBody(dop));
			reqEntity.addPart("type", new StringBody(type));
			reqEntity.addPart("image_url", new StringBody(image_url));
			reqEntity.addPart("ext", new StringBody(ext));

			if (path != null && !path.equalsIgnoreCase("")) {
				ContentBody user_pic = new FileBody(new File(path), "image/jpg");
				reqEntity.addPart("document", user_pic);
			}
			NetworkHandler additionalNetwork = new NetworkHandler(rBean);
			additionalNetwork.execute(new MultipartEntity[] {reqEntity});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends only the token. The reply with requestKey "getEmergencies" rebuilds names and the
	 * pending adapter.
	 */
	public void getEmergencies() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(EmergencyDoctorNotifications.this);
			rBean.setMethodName("getEmergencies");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[] {reqEntity});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Same request as getEmergencies, under the same method name; the broadcast receiver calls it.
	 */
	public void getEmergenciesBack() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(EmergencyDoctorNotifications.this);
			rBean.setMethodName("getEmergencies");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[] {reqEntity});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * amount_needed is 1 when the doctor ticked the checkbox and 0 otherwise, sent as text. Fees
	 * come as strings, with "0" for an empty field. The reply removes the row with acceptedId and
	 * moves to the confirmed tab.
	 */
	public void acceptGeneralNotif(String id, String homefee, String clinicfee, int amount_needed) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(EmergencyDoctorNotifications.this);
			rBean.setMethodName("acceptGeneralNotif");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			reqEntity.addPart("id", new StringBody(id));
			reqEntity.addPart("doc_home_visit_fee", new StringBody(homefee));
			reqEntity.addPart("doc_clinic_visit_fee", new StringBody(clinicfee));
			reqEntity.addPart("amount_needed", new StringBody("" + amount_needed));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[] {reqEntity});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends the request id only; the reply triggers a full refetch of pending requests.
	 */
	public void rejectGeneralNotif(String id) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(EmergencyDoctorNotifications.this);
			rBean.setMethodName("rejectGeneralNotif");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			reqEntity.addPart("id", new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[] {reqEntity});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends an empty date and side "home" with the token; the reply rebuilds itemDataConfirmed and
	 * its adapter.
	 */
	public void getConfirmEmergencies() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(EmergencyDoctorNotifications.this);
			rBean.setMethodName("getConfirmEmergencies");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("date", new StringBody(""));
			reqEntity.addPart("side", new StringBody("home"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[] {reqEntity});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * One confirmed request as parsed from the reply. The defaults for address and the amount
	 * fields stand for missing values. lat and lng stay strings and are parsed only when drawing
	 * distances.
	 */
	private class ItemRow {
		String patientName;
		String number;
		String email;
		String patientId;
		String id;
		String dateOfAppointment;
		String timeslot;
		String imageUrl;
		String address="";
		String originalappointmentdate;
		String amount_needed = "0";
		String amount_status = "not paid";
		String amount_paid = "0";
		String homefee, clinicfee;
		String lat,lng;
	}

	/**
	 * Draws confirmed rows. Each row is a horizontal scroller, and its click handlers use the
	 * row's ItemRow and the activity's device position.
	 */
	public class ItemAdapter extends ArrayAdapter<ItemRow> {
		Context context;
		int layoutResID;
		List<ItemRow> data;

		public ItemAdapter(Context context, int layoutResourceId, List<ItemRow> data) {
			super(context, layoutResourceId, data);
			// getView reads this field, while getCount comes from the list given to the
			// ArrayAdapter superclass.
			this.data = data;
			this.context = context;
			this.layoutResID = layoutResourceId;
		}

		public void initalizeList(List<ItemRow> data) {
			// Only the field read by getView changes; the superclass list, and so getCount, stays
			// the one given to the constructor.
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			NewsHolder holder = null;
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResID, parent, false);

				holder = new NewsHolder();
				holder.hs = (HorizontalScrollView) row.findViewById(R.id.hs);
				// Scrolls 200 dp to the right so the row opens on the part after the details
				// panel.
				holder.hs.scrollTo(convertToPixel(200, context), 0);

				holder.ll_views = (LinearLayout) row.findViewById(R.id.ll_views);
				holder.ll_top = (LinearLayout) row.findViewById(R.id.ll_top);
				holder.ll_payment_status = (LinearLayout) row.findViewById(R.id.ll_payment_status);
				holder.ll_pay_now = (LinearLayout) row.findViewById(R.id.ll_pay_now);

				holder.rl_details = (RelativeLayout) row.findViewById(R.id.rl_details);
				holder.tv_call = (TextView) row.findViewById(R.id.tv_call);
				holder.tv_msg = (TextView) row.findViewById(R.id.tv_msg);
				holder.tv_email = (TextView) row.findViewById(R.id.tv_email);
				holder.tv_distance = (TextView) row.findViewById(R.id.tv_distance);
				holder.tv_image_date = (TextView) row.findViewById(R.id.tv_image_date);
				holder.tv_name = (TextView) row.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) row.findViewById(R.id.tv_time);
				holder.tv_address = (TextView) row.findViewById(R.id.tv_address);
				holder.tv_upload = (TextView) row.findViewById(R.id.tv_upload);
				holder.tv_appointmenttype = (TextView) row.findViewById(R.id.tv_appointmenttype);
				holder.tv_view = (TextView) row.findViewById(R.id.tv_view);
				holder.ivImage = (ImageView) row.findViewById(R.id.iv_image);
				holder.rl = (RelativeLayout) row.findViewById(R.id.rl);
				holder.tv_home_visit = (TextView) row.findViewById(R.id.tv_home_visit);
				holder.tv_clinic_visit = (TextView) row.findViewById(R.id.tv_clinic_visit);
				holder.tv_paid = (TextView) row.findViewById(R.id.tv_paid);

				// Sets the details panel to the full screen width, so it fills the viewport when
				// scrolled into view.
				setWidth(holder.rl_details);

				applyfonts(row);
				row.setTag(holder);

				// Only for positions 0 to 7, a newly inflated row posts notifyDataSetChanged 10 ms
				// later, so those rows are bound a second time once the message runs.
				if (position == 4 || position == 5 || position == 6 || position == 7 || position == 2 || position == 3 || position == 1 || position == 0) {
					Handler h = new Handler();
					Runnable r = new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					};
					h.postDelayed(r, 10);
				}
			} else {
				holder = (NewsHolder) row.getTag();
			}
			// Repeated on every bind, so a recycled row is reset to the same scroll offset.
			holder.hs.scrollTo(convertToPixel(200, context), 0);
			// A new touch listener is attached on every bind, replacing the one from the previous
			// row.
			holder.hs.setOnTouchListener(new OnSwipeTouchListener(holder.hs, 1, getApplicationContext()));

			holder.tv_appointmenttype.setVisibility(View.GONE);
			holder.tv_image_date.setText(data.get(position).dateOfAppointment);
			holder.tv_name.setText(data.get(position).patientName);

			// timeslot is split on newlines and three tokens are joined with spaces. With fewer
			// tokens nextToken throws and the raw value is shown; an "HH:mm" value built in
			// getServerResponse has no newline, so it takes that path.
			StringTokenizer st = new StringTokenizer(data.get(position).timeslot, "\n");
			try {
				holder.tv_time.setText(st.nextToken() + " " + st.nextToken() + " " + st.nextToken());
			} catch (Exception e) {
				e.printStackTrace();
				holder.tv_time.setText(data.get(position).timeslot);
			}
			try {
				// A fee of "0" shows "NA", and a null fee throws inside the try and also shows
				// "NA".
				if (data.get(position).clinicfee.equalsIgnoreCase("0")) {
					holder.tv_clinic_visit.setText("Clinic Visit : NA");
				} else {
					holder.tv_clinic_visit.setText("Clinic Visit : " + data.get(position).clinicfee);
				}
			} catch (Exception e) {
				holder.tv_clinic_visit.setText("Clinic Visit : NA");
			}
			try {
				if (data.get(position).homefee.equalsIgnoreCase("0")) {
					holder.tv_home_visit.setText("Home Visit : NA");
				} else {
					holder.tv_home_visit.setText("Home Visit : " + data.get(position).homefee);
				}
			} catch (Exception e) {
				holder.tv_home_visit.setText("Home Visit : NA");
			}

			// The distance is shown only when the address is non-empty. Coordinates that are null
			// or not numeric fail to parse and show "N/A".
			if (data.get(position).address != null && !data.get(position).address.equalsIgnoreCase("")) {
				holder.tv_address.setVisibility(View.VISIBLE);
				holder.tv_address.setText(data.get(position).address);
				try {
					double dist = UtilFunction.distance1(lat, lng, Double.parseDouble(data.get(position).lat), Double.parseDouble(data.get(position).lng));
					// "##.0" keeps one decimal, so 12.34 becomes "12.3". A value under 1, such as
					// 0.42, formats as ".4", which starts with the decimal separator, so "0" is
					// added to give "0.4 km".
					DecimalFormat df = new DecimalFormat("##.0");
					if (!df.format(dist).startsWith(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()))) {
						holder.tv_distance.setText(df.format(dist) + " km");
					} else {
						holder.tv_distance.setText("0" + df.format(dist) + " km");
					}
				} catch (Exception e) {
					holder.tv_distance.setText("N/A");
				}
			} else {
				holder.tv_address.setVisibility(View.GONE);
			}
			// Shows the default profile drawable as the fallback image for the row's imageUrl.
			ImageLoader imgLoader=ImageLoader.getInstance(EmergencyDoctorNotifications.this, R.drawable.profile_default);
			imgLoader.DisplayImage(data.get(position).imageUrl, holder.ivImage);

			holder.tv_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					// Opens the dialer with the number built in getServerResponse, country code
					// included.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.get(position).number));
					startActivity(intent);
				}
			});

			holder.tv_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					// Opens the patient's documents, keyed by patient id and the raw appointment
					// date.
					Intent intent = new Intent(EmergencyDoctorNotifications.this, DocumentSelectionScreenDoctorSide.class);
					intent.putExtra("title", "View Documents");
					intent.putExtra("id", data.get(position).patientId);
					intent.putExtra("dop", data.get(position).originalappointmentdate);
					startActivity(intent);
				}
			});
			holder.tv_email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					Intent email = new Intent(Intent.ACTION_SEND);
					// The email address goes in EXTRA_EMAIL; the message/rfc822 type limits the
					// chooser to email apps.
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { data.get(position).email });
					email.setType("message/rfc822");
					startActivity(Intent.createChooser(email, "Choose an Email client :"));
				}
			});

			holder.tv_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					String number = data.get(position).number;
					// Opens an SMS compose screen for the row's number.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null)));
				}
			});

			holder.tv_upload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					// These activity fields are read only when the 1001 result arrives, so they
					// must be set before the dialog opens.
					patientId = data.get(position).patientId;
					appontmentId = data.get(position).id;
					dop = data.get(position).originalappointmentdate;
					openFourOptionDialog();
				}
			});

			holder.tv_distance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
			        // Opens maps directions from the device position to the row's coordinates.
			        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
			        	      Uri.parse("http://maps.google.com/maps?saddr="+lat+","+lng+"&daddr="+data.get(position).lat+","+data.get(position).lng));
			        	   startActivity(intent);
				}
			});

			holder.ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The name and photo open the same profile screen with the same extras.
					Intent intent = new Intent(EmergencyDoctorNotifications.this, ViewPatientProfile.class);
					intent.putExtra("id", data.get(position).patientId);
					intent.putExtra("doa", data.get(position).originalappointmentdate);
					intent.putExtra("appointid", data.get(position).id);
					intent.putExtra("exsist", "Yes");
					startActivity(intent);
				}
			});
			holder.tv_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EmergencyDoctorNotifications.this, ViewPatientProfile.class);
					intent.putExtra("id", data.get(position).patientId);
					intent.putExtra("doa", data.get(position).originalappointmentdate);
					intent.putExtra("appointid", data.get(position).id);
					intent.putExtra("exsist", "Yes");
					startActivity(intent);
				}
			});
			// Status table: amount_needed "1" with "not paid" shows "Not Yet Confirmed" in red.
			// "1" or "0" with "paid" shows "Paid Rs" and amount_paid in green. "0" with "not paid"
			// shows "NA" in gray. Any other pair, such as an unknown status, leaves tv_paid as the
			// recycled row had it.
			holder.ll_pay_now.setVisibility(View.GONE);
			holder.ll_payment_status.setVisibility(View.VISIBLE);

			if (data.get(position).amount_needed.equalsIgnoreCase("1") && data.get(position).amount_status.equalsIgnoreCase("not paid")) {
				holder.tv_paid.setText("Not Yet Confirmed");
				holder.tv_paid.setBackgroundResource(R.drawable.xml_selector_red);
			} else if (data.get(position).amount_needed.equalsIgnoreCase("1") && data.get(position).amount_status.equalsIgnoreCase("paid")) {
				holder.tv_paid.setText("Paid Rs " + data.get(position).amount_paid);
				holder.tv_paid.setBackgroundResource(R.drawable.xml_selector_green);
			} else if (data.get(position).amount_needed.equalsIgnoreCase("0") && data.get(position).amount_status.equalsIgnoreCase("paid")) {
				holder.tv_paid.setText("Paid Rs " + data.get(position).amount_paid);
				holder.tv_paid.setBackgroundResource(R.drawable.xml_selector_green);
			} else if (data.get(position).amount_needed.equalsIgnoreCase("0") && data.get(position).amount_status.equalsIgnoreCase("not paid")) {
				int homefee=0,clinicfee=0;
				// A fee that is not numeric makes parseInt throw, and both values are then read as
				// 0.
				try {
					homefee = Integer.parseInt(data.get(position).homefee);
					clinicfee = Integer.parseInt(data.get(position).clinicfee);
				}catch(Exception e){e.printStackTrace();}
				if(homefee==0 && clinicfee==0){
					holder.tv_paid.setText("NA");
					holder.tv_paid.setBackgroundResource(R.drawable.xml_selector_gray);
				}else{
					holder.tv_paid.setText("NA");
					holder.tv_paid.setBackgroundResource(R.drawable.xml_selector_gray);
				}
			}
			return row;
		}

		/**
		 * Offers four sources, each started for a result that onActivityResult handles: Dropbox
		 * with code 12, gallery and camera through TakeImage with code 4 and a "from" extra, and
		 * the file browser with code 2. The dialog is closed after each launch.
		 */
		public void openFourOptionDialog() {
			final Dialog dialog = new Dialog(EmergencyDoctorNotifications.this, R.style.ThemeDialogCustom);
			dialog.setContentView(R.layout.upload_four_options);
			dialog.show();
			dialog.findViewById(R.id.ll_dropbox).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new chooser per tap. DIRECT_LINK makes the result a link, which
					// onActivityResult stores with type "drop".
					mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
					mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK).launch(EmergencyDoctorNotifications.this, 12);
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.ll_gallery).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without storage from checkSdCard, a toast is shown and the dialog stays
					// open.
					if (UtilFunction.checkSdCard()) {
						Intent intent = new Intent(EmergencyDoctorNotifications.this, TakeImage.class);
						intent.putExtra("from", "gallery");
						EmergencyDoctorNotifications.this.startActivityForResult(intent, 4);
						dialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.findViewById(R.id.ll_camera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilFunction.checkSdCard()) {
						Intent intent = new Intent(EmergencyDoctorNotifications.this, TakeImage.class);
						intent.putExtra("from", "camera");
						EmergencyDoctorNotifications.this.startActivityForResult(intent, 4);
						dialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.findViewById(R.id.ll_documents).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EmergencyDoctorNotifications.this.startActivityForResult(new Intent(EmergencyDoctorNotifications.this, FileSelect.class), 2);
					dialog.dismiss();
				}
			});
		}

		/**
		 * Sets the panel to the display width in pixels. The cast requires the panel's parent to
		 * be a LinearLayout; any other parent makes it throw ClassCastException.
		 */
		private void setWidth(RelativeLayout rl) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
			params.width = width;
			rl.setLayoutParams(params);

		}

		/**
		 * Applies the regular typeface to the row's text views once per inflation, since recycled
		 * rows keep it.
		 */
		private void applyfonts(View holder) {
			UtilFunction.TypeFaceRegular(((TextView) holder.findViewById(R.id.tv_address)), EmergencyDoctorNotifications.this.getAssets());
			UtilFunction.TypeFaceRegular(((TextView) holder.findViewById(R.id.tv_call)), EmergencyDoctorNotifications.this.getAssets());
			UtilFunction.TypeFaceRegular(((TextView) holder.findViewById(R.id.tv_email)), EmergencyDoctorNotifications.this.getAssets());
			UtilFunction.TypeFaceRegular(((TextView) holder.findViewById(R.id.tv_image_date)), EmergencyDoctorNotifications.this.getAssets());
			UtilFunction.TypeFaceRegular(((TextView) holder.findViewById(R.id.tv_msg)), EmergencyDoctorNotifications.this.getAssets());
			UtilFunction.TypeFaceRegular(((TextView) holder.findViewById(R.id.tv_name)), EmergencyDoctorNotifications.this.getAssets());
			UtilFunction.TypeFaceRegular(((TextView) holder.findViewById(R.id.tv_time)), EmergencyDoctorNotifications.this.getAssets());
			UtilFunction.TypeFaceRegular(((TextView) holder.findViewById(R.id.tv_upload)), EmergencyDoctorNotifications.this.getAssets());
			UtilFunction.TypeFaceRegular(((TextView) holder.findViewById(R.id.tv_view)), EmergencyDoctorNotifications.this.getAssets());

		}

		/**
		 * Converts dp to pixels by rounding: 200 dp at density 1.5 gives 200 * 1.5 + 0.5 = 300.5,
		 * which truncates to 300.
		 */
		public int convertToPixel(int inputDP, Context context) {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (inputDP * scale + 0.5f);
		}
	}

	/**
	 * Views of one confirmed row, looked up once at inflation and stored as the row's tag.
	 */
	static class NewsHolder {
		TextView tv_call;
		TextView tv_msg;
		TextView tv_email;
		TextView tv_image_date;
		TextView tv_clinic_visit;
		TextView tv_home_visit;
		TextView tv_paid;
		TextView tv_address;
		TextView tv_distance;
		TextView tv_name;
		TextView tv_time;
		TextView tv_upload;
		TextView tv_view;
		TextView tv_appointmenttype;
		HorizontalScrollView hs;

		LinearLayout ll_views;
		LinearLayout ll_top;
		LinearLayout ll_payment_status;
		LinearLayout ll_pay_now;

		RelativeLayout rl_details;
		RelativeLayout rl;
		ImageView ivImage;
	}

	/**
	 * Views of one pending row, looked up once per inflation. An id missing from the layout leaves
	 * its field null.
	 */
	static class ViewCache {
		public final TextView name;
		public final TextView time;
		public final TextView address;
		public final TextView tvImageDate;
		public final TextView confirm;
		public final TextView reject;
		public final TextView tv_please_tick;
		public final TextView tv_distance;
		public final ImageView ivImage;
		public final EditText et_home_fee;
		public final EditText et_clinic_fee;
		public final RelativeLayout ll_map;
		public final CheckBox cb;

		/**
		 * Every lookup runs against the inflated view_request_view_emergency layout.
		 */
		public ViewCache(View baseView) {
			name = (TextView) baseView.findViewById(R.id.tv_name);
			time = (TextView) baseView.findViewById(R.id.tv_time);
			address = (TextView) baseView.findViewById(R.id.tv_address);
			tvImageDate = (TextView) baseView.findViewById(R.id.tv_image_date);
			confirm = (TextView) baseView.findViewById(R.id.tv_confirm);
			reject = (TextView) baseView.findViewById(R.id.tv_reject);
			tv_please_tick = (TextView) baseView.findViewById(R.id.tv_please_tick);
			tv_distance = (TextView) baseView.findViewById(R.id.tv_distance);
			ivImage = (ImageView) baseView.findViewById(R.id.iv_image);
			et_home_fee = (EditText) baseView.findViewById(R.id.et_home_fee);
			et_clinic_fee = (EditText) baseView.findViewById(R.id.et_clinic_fee);
			ll_map = (RelativeLayout) baseView.findViewById(R.id.ll_map);
			cb = (CheckBox)baseView.findViewById(R.id.cb);
		}
	}

	/**
	 * Draws pending rows from names, which it reads on each call, so it always sees the current
	 * list. The item id is just the position.
	 */
	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int mPosition) {
			return names.get(mPosition);
		}

		@Override
		public long getItemId(int mPosition) {
			return mPosition;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewCache viewCache;
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent, so the root's layout params from XML are not applied.
				convertView = inflator.inflate(R.layout.view_request_view_emergency, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			if (viewCache == null) {
				convertView = null;
			} else {
				final ViewCache cache = viewCache;
				UtilFunction.TypeFaceRegular(viewCache.name, EmergencyDoctorNotifications.this.getAssets());
				UtilFunction.TypeFaceRegular(viewCache.time, EmergencyDoctorNotifications.this.getAssets());
				UtilFunction.TypeFaceRegular(viewCache.address, EmergencyDoctorNotifications.this.getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tvImageDate, EmergencyDoctorNotifications.this.getAssets());
				UtilFunction.TypeFaceRegular(viewCache.confirm, EmergencyDoctorNotifications.this.getAssets());
				UtilFunction.TypeFaceRegular(viewCache.reject, EmergencyDoctorNotifications.this.getAssets());
				UtilFunction.TypeFaceRegular(viewCache.et_clinic_fee, EmergencyDoctorNotifications.this.getAssets());
				UtilFunction.TypeFaceRegular(viewCache.et_home_fee, EmergencyDoctorNotifications.this.getAssets());
				// Typefaces are set again on every bind, not only once at inflation.
				UtilFunction.TypeFaceBold(viewCache.tv_please_tick, EmergencyDoctorNotifications.this.getAssets());

				Calendar mCal = Calendar.getInstance();
				// date is local epoch milliseconds as text. The label is the day of the month and
				// a short month name; Calendar.MONTH starts at 0, so 0 plus 1 gives "Jan".
				mCal.setTimeInMillis(Long.parseLong(names.get(position).date));
				viewCache.tvImageDate.setText(mCal.get(Calendar.DATE) + " " + numberToDecemberConversion(mCal.get(Calendar.MONTH) + 1));
				viewCache.name.setText(names.get(position).name);
				// Same HH:mm padding as the confirmed list: hour 7 and minute 3 give "07:03".
				if (mCal.get(Calendar.HOUR_OF_DAY) > 9 && mCal.get(Calendar.MINUTE) > 9) {
					viewCache.time.setText(mCal.get(Calendar.HOUR_OF_DAY) + ":" + mCal.get(Calendar.MINUTE));
				} else if (mCal.get(Calendar.HOUR_OF_DAY) > 9) {
					viewCache.time.setText(mCal.get(Calendar.HOUR_OF_DAY) + ":0" + mCal.get(Calendar.MINUTE));
				} else if (mCal.get(Calendar.MINUTE) > 9) {
					viewCache.time.setText("0" + mCal.get(Calendar.HOUR_OF_DAY) + ":" + mCal.get(Calendar.MINUTE));
				} else {
					viewCache.time.setText("0" + mCal.get(Calendar.HOUR_OF_DAY) + ":0" + mCal.get(Calendar.MINUTE));
				}
				
				// The address and the map area appear together; an empty or null address hides
				// both.
				if (names.get(position).address != null && !names.get(position).address.equalsIgnoreCase("")) {
					viewCache.address.setVisibility(View.VISIBLE);
					viewCache.ll_map.setVisibility(View.VISIBLE);
					viewCache.address.setText(names.get(position).address);
						try{
							double dist = UtilFunction.distance1(lat, lng, Double.parseDouble(names.get(position).lat), Double.parseDouble(names.get(position).lng));
							DecimalFormat df=new DecimalFormat("##.0");
							// Same "##.0" formatting as the confirmed list, so 0.42 shows as "0.4
							// km" and a parse failure shows "N/A".
							if(!df.format(dist).startsWith(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()))){
								viewCache.tv_distance.setText(df.format(dist)+" km");
							}else{
								viewCache.tv_distance.setText("0"+df.format(dist)+" km");
							}
						}catch(Exception e){
							viewCache.tv_distance.setText("N/A");
						}
				} else {
					viewCache.address.setVisibility(View.GONE);
					viewCache.ll_map.setVisibility(View.GONE);
				}
				ImageLoader imgLoader=ImageLoader.getInstance(EmergencyDoctorNotifications.this, R.drawable.profile_default);
				imgLoader.DisplayImage(names.get(position).imageurl, viewCache.ivImage);
				// Hides the keyboard, then accepts. With the checkbox ticked (num 1), at least one
				// fee must be filled, otherwise "Please enter fee" is shown and nothing is sent.
				// Unticked, it always sends. An empty fee field is sent as "0": ticked, home "500"
				// and clinic empty sends (id, "500", "0", 1).
				viewCache.confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilFunction.playSound(getApplicationContext());
						try{
					        View view = getCurrentFocus();
					        if (view != null) {
					            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					        }
				        }catch(Exception e){e.printStackTrace();}
						int num=0;
						if(cache.cb.isChecked()){
							num=1;
						}
						
						if(num==1 && (cache.et_home_fee.getText().toString().length()>0 || cache.et_clinic_fee.getText().toString().length()>0)){
							if(cache.et_home_fee.getText().toString().length()>0 && cache.et_clinic_fee.getText().toString().length()>0){
								acceptGeneralNotif(names.get(position).id, cache.et_home_fee.getText().toString(),cache.et_clinic_fee.getText().toString(), num);
							}else{
								if(cache.et_clinic_fee.getText().toString().length()>0){
									acceptGeneralNotif(names.get(position).id, "0", cache.et_clinic_fee.getText().toString(), num);
								}else{
									if(cache.et_home_fee.getText().toString().length()>0){
										acceptGeneralNotif(names.get(position).id, cache.et_home_fee.getText().toString(), "0", num);
									}else{
										acceptGeneralNotif(names.get(position).id, "0", "0", num);
									}
								}
							}
							// Recorded only when a request was sent; the "Please enter fee" path
							// leaves acceptedId unchanged.
							acceptedId = names.get(position).id;
						}else{
							if(num==1){
								Toast.makeText(getApplicationContext(), "Please enter fee", Toast.LENGTH_SHORT).show();
							}else{
								if(cache.et_home_fee.getText().toString().length()>0 && cache.et_clinic_fee.getText().toString().length()>0){
									acceptGeneralNotif(names.get(position).id, cache.et_home_fee.getText().toString(),cache.et_clinic_fee.getText().toString(), num);
								}else{
									if(cache.et_clinic_fee.getText().toString().length()>0){
										acceptGeneralNotif(names.get(position).id, "0", cache.et_clinic_fee.getText().toString(), num);
									}else{
										if(cache.et_home_fee.getText().toString().length()>0){
											acceptGeneralNotif(names.get(position).id, cache.et_home_fee.getText().toString(), "0", num);
										}else{
											acceptGeneralNotif(names.get(position).id, "0", "0", num);
										}
									}
								}
								acceptedId = names.get(position).id;
							}
						}
					}
				});
				// Hides the keyboard and sends the reject for this row's id; the reply refetches
				// the pending list.
				viewCache.reject.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
					        View view = getCurrentFocus();
					        if (view != null) {
					            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					        }
				        }catch(Exception e){e.printStackTrace();}
						UtilFunction.playSound(getApplicationContext());
						rejectGeneralNotif(names.get(position).id);
					}
				});

				// Opens maps directions from the device position to the request's coordinates.
				viewCache.ll_map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilFunction.playSound(getApplicationContext());
				        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				        	      Uri.parse("http://maps.google.com/maps?saddr="+lat+","+lng+"&daddr="+names.get(position).lat+","+names.get(position).lng)); 
				        	   startActivity(intent);
					}
				});
				// Clears the hint on the first touch. Returning false lets the EditText still
				// handle the touch, so it gains focus and the caret.
				viewCache.et_home_fee.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						cache.et_home_fee.setHint("");
						return false;
					}
				});
				viewCache.et_clinic_fee.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						cache.et_clinic_fee.setHint("");
						return false;
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * One pending request. date is epoch milliseconds as text, lat and lng are parsed only when
	 * drawing, and address defaults to "", which hides the address and map area.
	 */
	private class DataContainer {
		private String date;
		private String id;
		private String name;
		private String imageurl;
		private String address = "";
		private String fee = "";
		private String lat;
		private String lng;
	}
}

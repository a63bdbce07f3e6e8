package com.obvivio.doctorside;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;
import com.qs.samsungbadger.Badge;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Notification extends Activity implements View.OnClickListener {

	private BroadcastReceiver mReceiver;

	public void registerReceiver() {

		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		String acivityClassName=taskInfo.get(0).topActivity.getClassName();

		// The broadcast action is the class name of the current top activity
		IntentFilter mIntentFilter = new IntentFilter(acivityClassName);

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				allNotificationCountsBack();
			}
		};
		registerReceiver(mReceiver, mIntentFilter);
	}

	@Override
	protected void onDestroy() {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_doctor);

		if (savedInstanceState == null && getIntent().getStringExtra("typeFor") != null) {

			if (getIntent().getStringExtra("typeFor").equalsIgnoreCase(
					"EMERGENCY")) {
				Intent i = new Intent(Notification.this,
						EmergencyDoctorNotifications.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

			} else if (getIntent().getStringExtra("typeFor").equalsIgnoreCase(
					"GROUP")) {
				Intent i = new Intent(Notification.this,
						ViewGroupRequest.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

			} else if (getIntent().getStringExtra("typeFor").equalsIgnoreCase(
					"MMD")) {
				Intent i = new Intent(Notification.this,
						MMDNotification.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

			} else if (getIntent().getStringExtra("typeFor").equalsIgnoreCase(
					"CHAT")) {
				Intent i = new Intent(Notification.this,
						ChatNotification.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

			} else if (getIntent().getStringExtra("typeFor").equalsIgnoreCase(
					"Appointment")) {
				Intent i = new Intent(Notification.this,
						AppointmentRequest.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

			}

			else if (getIntent().getStringExtra("typeFor").equalsIgnoreCase(
					"Referral")) {
				Intent i = new Intent(Notification.this,
						ReferralDoctorNotification.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

			} else if (getIntent().getStringExtra("typeFor").equalsIgnoreCase("HomeVisit")) {
				Intent i = new Intent(Notification.this,
						HomeVisitNotification.class);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

			}

		}

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_emergency_notifications).setOnClickListener(this);
		findViewById(R.id.rl_group_request).setOnClickListener(this);
		findViewById(R.id.rl_mmd_notifications).setOnClickListener(this);
		findViewById(R.id.rl_chat).setOnClickListener(this);
		findViewById(R.id.rl_appointment_request).setOnClickListener(this);
		findViewById(R.id.rl_referral_notifications).setOnClickListener(this);
		findViewById(R.id.rl_home_visit_notifications).setOnClickListener(this);
		applyFonts();
		allNotificationCounts();
		try {
			registerReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		allNotificationCounts();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_chat),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_notificationcircle),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_appointment_requests),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_notification_circle1),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tvvvv),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_group_request), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_notification_circle2),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_mmd_notifications), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_notification_circle3),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_home_visit_circle5),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_home_visit_notifications),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_emergency_circle4), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_emergency_circle3), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_emergency_notifications),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_referral_notifications),
				getAssets());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.rl_chat:
			findViewById(R.id.tvvvv).setVisibility(View.INVISIBLE);

			Intent i = new Intent(Notification.this, ChatNotification.class);
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

			break;

		case R.id.rl_appointment_request:
			findViewById(R.id.tv_notification_circle1).setVisibility(
					View.INVISIBLE);
			Intent i1 = new Intent(Notification.this, AppointmentRequest.class);
			startActivityForResult(i1, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

			break;

		case R.id.rl_group_request:
			findViewById(R.id.tv_notification_circle2).setVisibility(
					View.INVISIBLE);
			Intent i2 = new Intent(Notification.this, ViewGroupRequest.class);
			startActivityForResult(i2, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

			break;

		case R.id.rl_mmd_notifications:
			findViewById(R.id.tv_notification_circle3).setVisibility(
					View.INVISIBLE);
			Intent i3 = new Intent(Notification.this, MMDNotification.class);
			startActivityForResult(i3, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

			break;

		case R.id.rl_emergency_notifications:
			findViewById(R.id.tv_emergency_circle3).setVisibility(
					View.INVISIBLE);
			Intent i4 = new Intent(Notification.this,
					EmergencyDoctorNotifications.class);
			startActivityForResult(i4, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

			break;

		case R.id.rl_referral_notifications:
			findViewById(R.id.tv_emergency_circle4).setVisibility(
					View.INVISIBLE);
			Intent i5 = new Intent(Notification.this,
					ReferralDoctorNotification.class);
			startActivityForResult(i5, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

			break;
			
		case R.id.rl_home_visit_notifications:
			findViewById(R.id.tv_home_visit_circle5).setVisibility(
					View.INVISIBLE);
			Intent i6 = new Intent(Notification.this,
					HomeVisitNotification.class);
			startActivityForResult(i6, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

			break;

		

		}
	}

	private void allNotificationCounts() {
		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean mBean = new RequestBean();
			mBean.setActivity(this);
			mBean.setMethodName("allNotificationCounts");
			multipartEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(mBean);
			networkHandler.execute(new MultipartEntity[] { multipartEntity });
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());

		}
	}

	private void allNotificationCountsBack() {
		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean mBean = new RequestBean();
			mBean.setActivity(this);
			mBean.setLoader(false);
			mBean.setMethodName("allNotificationCounts");
			multipartEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(mBean);
			networkHandler.execute(new MultipartEntity[] { multipartEntity });
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());

		}
	}

	public void showFailureDialog(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showSuccessDialog(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void getServerResponse(JSONObject jsResponseData) {
		try {
			if (jsResponseData != null && jsResponseData.getString("status")
					.equalsIgnoreCase("SUCCESS")) {

				if (!jsResponseData.isNull("requestKey")
						&& jsResponseData.getString("requestKey")
								.equalsIgnoreCase("allNotificationCounts"))
					if (!jsResponseData.isNull("response")) {

						JSONArray array = jsResponseData
								.getJSONArray("response");
						if (array != null && array.length() > 0) {
							JSONObject obj = array.getJSONObject(0)
									.getJSONObject("Notification");
							int chat = 0;
							int emergency = 0;
							int mmd = 0;
							int appointment = 0;
							int grouprequest = 0;
							int refer = 0;
							int homevisit = 0;

							if (!obj.isNull("Chat")) {
								chat = Integer.parseInt(obj.getString("Chat"));
							}
							if (!obj.isNull("Emergency")) {
								emergency = Integer.parseInt(obj
										.getString("Emergency"));
							}
							if (!obj.isNull("Mmd")) {
								mmd = Integer.parseInt(obj.getString("Mmd"));
							}
							if (!obj.isNull("Appointment")) {
								appointment = Integer.parseInt(obj
										.getString("Appointment"));
							}
							if (!obj.isNull("GroupRequest")) {
								grouprequest = Integer.parseInt(obj
										.getString("GroupRequest"));
							}

							if (!obj.isNull("Refer")) {
								refer = Integer.parseInt(obj.getString("Refer"));
							}
							
							if (!obj.isNull("HomeVisit")) {
								homevisit = Integer.parseInt(obj.getString("HomeVisit"));
							}
							
							try{
								Context context = getApplicationContext();
								boolean flag = Badge.isBadgingSupported(context);
								if(flag)
								{
								List<Badge> badges = Badge.getAllBadges(context);
								for (Badge badge : badges) {
								    badge.delete(getApplicationContext());
								    Log.d("Badge", "Badge: " + badge.toString());
								}
								}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							
							if (chat + emergency + mmd + appointment
									+ grouprequest + refer + homevisit > 0) {
								((TextView) findViewById(R.id.tv_notificationcircle))
										.setText(""
												+ (chat + emergency + mmd
														+ appointment
														+ grouprequest + refer + homevisit));
								findViewById(R.id.tv_notificationcircle)
										.setVisibility(View.VISIBLE);
								
								
								try{
								if(Badge.isBadgingSupported(getApplicationContext()))
								{
								Badge badge = new Badge();
								badge.mPackage = "com.obvivio";
								badge.mClass = "com.obvivio.FirstActivity";
								badge.mBadgeCount = chat + emergency + mmd
										+ appointment
										+ grouprequest + refer + homevisit;
								badge.save(getApplicationContext());
								}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								findViewById(R.id.tv_notificationcircle)
										.setVisibility(View.INVISIBLE);
							}

							if (chat > 0) {
								((TextView) findViewById(R.id.tvvvv))
										.setText("" + chat);
								findViewById(R.id.tvvvv).setVisibility(
										View.VISIBLE);
							} else {
								findViewById(R.id.tvvvv).setVisibility(
										View.INVISIBLE);

							}

							if (appointment > 0) {
								((TextView) findViewById(R.id.tv_notification_circle1))
										.setText("" + appointment);
								findViewById(R.id.tv_notification_circle1)
										.setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.tv_notification_circle1)
										.setVisibility(View.INVISIBLE);

							}

							if (grouprequest > 0) {
								((TextView) findViewById(R.id.tv_notification_circle2))
										.setText("" + grouprequest);
								findViewById(R.id.tv_notification_circle2)
										.setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.tv_notification_circle2)
										.setVisibility(View.INVISIBLE);

							}

							if (mmd > 0) {
								((TextView) findViewById(R.id.tv_notification_circle3))
										.setText("" + mmd);
								findViewById(R.id.tv_notification_circle3)
										.setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.tv_notification_circle3)
										.setVisibility(View.INVISIBLE);

							}

							if (emergency > 0) {
								((TextView) findViewById(R.id.tv_emergency_circle3))
										.setText("" + emergency);
								findViewById(R.id.tv_emergency_circle3)
										.setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.tv_emergency_circle3)
										.setVisibility(View.INVISIBLE);

							}

							if (refer > 0) {
								((TextView) findViewById(R.id.tv_emergency_circle4))
										.setText("" + refer);
								findViewById(R.id.tv_emergency_circle4)
										.setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.tv_emergency_circle4)
										.setVisibility(View.INVISIBLE);

							}
							
							if (homevisit > 0) {
								((TextView) findViewById(R.id.tv_home_visit_circle5))
										.setText("" + homevisit);
								findViewById(R.id.tv_home_visit_circle5)
										.setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.tv_home_visit_circle5)
										.setVisibility(View.INVISIBLE);

							}

						}
					}
			} else {

				if (jsResponseData != null) {
					showFailureDialog(jsResponseData.getString("message"));
				} else
					Toast.makeText(getApplicationContext(), "Network error", Toast.LENGTH_SHORT)
							.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

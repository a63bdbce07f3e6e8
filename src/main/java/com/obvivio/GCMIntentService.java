/*
 * Handles push messages and turns each one into one of three outcomes: a repeating
 * location-refresh alarm, a relaunch of the open chat screen, or a posted system notification.
 * onMessage picks the path from the "message", "side", "type" and "groupId" extras and from the
 * class name of the top running activity. On the notification paths it first replaces the launcher
 * badge with the "badge" count, then calls showBigNotification when an "icon" URL is present and
 * showNotification otherwise. Both notification methods map the message type to a category string,
 * post the notification, save a row in the notification table, and broadcast the category using
 * the top activity's class name as the action.
 */
package com.obvivio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.obvivio.database.DbAdapter;
import com.obvivio.doctorside.GroupMessage;
import com.obvivio.doctorside.ReminderAlert;
import com.obvivio.receiver.FetchLocBack;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.qs.samsungbadger.Badge;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Android creates services through a public no-argument constructor, so this one passes a
     * fixed sender id to the base class.
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

	public GCMIntentService(String senderId) {
		super(senderId);
	}
	public static String TAG = "GCMIntentService";
	/**
	 * The base service reports registration and delivery errors here; this override does nothing
	 * with them.
	 */
	@Override
	protected void onError(Context arg0, String arg1) {

	}

	/**
	 * The "message" extra is read before any try block, so a push without it throws out of this
	 * method. Everything after the two special message texts runs inside the outer try, so a
	 * missing "side", "type" or "groupId" is printed and the push is dropped.
	 */
	@Override
	protected void onMessage(Context ctx,  Intent intent) {
		Bundle bundle=intent.getExtras();
		// Case-insensitive match on this exact text means the server is asking for location
		// updates rather than sending something to display.
		if(bundle.getString("message").equalsIgnoreCase("Please update your location.")){

			int alarmid=0;
			Intent intent_s = new Intent(ctx, FetchLocBack.class);
			// This PendingIntent uses the same request code (0) and target as the one below, so
			// cancelling it removes any repeating alarm set by an earlier push. Repeated pushes
			// therefore never stack alarms.
			PendingIntent sender = PendingIntent.getBroadcast(ctx,alarmid, intent_s, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			
			PendingIntent sender1 = PendingIntent.getBroadcast(ctx, alarmid, new Intent(ctx, FetchLocBack.class), PendingIntent.FLAG_CANCEL_CURRENT);
			
			// The first broadcast to FetchLocBack fires one second from now and then every 300000
			// ms (5 minutes). RTC_WAKEUP wakes the device for each one.
			am.setRepeating(AlarmManager.RTC_WAKEUP,(System.currentTimeMillis()+ 1000), 300000, sender1);  //300000 timeInMilseconds= 5 minutes

		}
		else if(!bundle.getString("message").equalsIgnoreCase("Dear testing app status.")){
			try {
				// A doctor-side patientFeedBack push opens the feedback screen at once instead of
				// posting a notification. FLAG_ACTIVITY_NEW_TASK is required when an activity is
				// started from a service context.
				if (bundle.getString("side").equalsIgnoreCase("doctor") && bundle.getString("type").equalsIgnoreCase("patientFeedBack")) {
					Intent intent2 = new Intent(getBaseContext(), SendFeedBackPatientSide.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(intent2);
				} else {

					ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> tasks;
					// Only the topmost task is requested. On newer platform versions this call
					// reports only the app's own tasks, so a foreign app in front looks like an
					// empty list.
					tasks = mActivityManager.getRunningTasks(1);
					if (tasks.isEmpty()) {
					}

					// An empty task list gives an empty name, which matches neither screen below,
					// so the push falls through to the plain badge-and-notify branch.
					ActivityManager.RunningTaskInfo taskInfo = tasks.isEmpty() ? null : tasks.get(0);
					String activityName = taskInfo == null ? "" : taskInfo.topActivity.getClassName();
					if (activityName.equalsIgnoreCase("com.obvivio.ChatScreen")) {
						// ChatScreen.groupId holds the conversation currently on screen. When it
						// matches the push, the screen is relaunched with the push extras so the
						// message appears in place and no notification is posted.
						if(ChatScreen.groupId.equalsIgnoreCase(bundle.getString("groupId"))){
							Intent i1 = new Intent(ctx, ChatScreen.class);
							i1.putExtras(intent.getExtras());
							i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i1);
						}
						else{
							try {
								Context mContext = getApplicationContext();
								// Every existing badge is deleted before a new one is saved, so
								// the badge always shows the server's count rather than adding to
								// it. A missing or non-numeric "badge" extra makes parseInt throw.
								// The inner catch swallows it, which leaves the badges cleared,
								// and the notification is still posted.
								if (Badge.isBadgingSupported(mContext)) {
									List<Badge> badges = Badge.getAllBadges(mContext);

									for (Badge badge : badges) {
										badge.delete(getApplicationContext());
										Log.d("Badge", "Badge: " + badge.toString());
									}


								}
								if (Badge.isBadgingSupported(getApplicationContext())) {
									Badge b = new Badge();
									b.mPackage = "com.obvivio";
									b.mClass = "com.obvivio.FirstActivity"; // launcher activity
									b.mBadgeCount = Integer.parseInt(bundle.getString("badge")); // badge count
									b.save(getApplicationContext());

								}
							} catch (Exception es) {
								es.printStackTrace();
							}

							// A null or empty "icon" selects the text-only notification. Any other
							// value is treated as an image URL to download.
							if( null != bundle.getString("icon") && !bundle.getString("icon").equalsIgnoreCase(""))
							{
								showBigNotification(getApplicationContext(), bundle.getString("message"), bundle.getString("type"), bundle.getString("side"), bundle, bundle.getString("icon"));
							}
							else{
								showNotification(getApplicationContext(), bundle.getString("message"), bundle.getString("type"), bundle.getString("side"), bundle);
							}

						}
					}else if(activityName.equalsIgnoreCase("com.obvivio.doctorside.GroupMessage")){
						// This is the same rule as the chat branch, using the group screen's
						// static groupId. A matching group is refreshed in place, and any other
						// group gets a badge and a notification.
						if(GroupMessage.groupId.equalsIgnoreCase(bundle.getString("groupId"))){
							Intent i1 = new Intent(ctx, GroupMessage.class);
							i1.putExtras(intent.getExtras());
							i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i1);
						}
						else{
							try {
								Context mContext = getApplicationContext();
								if (Badge.isBadgingSupported(mContext)) {
									List<Badge> badges = Badge.getAllBadges(mContext);

									for (Badge badge : badges) {
										badge.delete(getApplicationContext());
										Log.d("Badge", "Badge: " + badge.toString());
									}


								}
								if (Badge.isBadgingSupported(getApplicationContext())) {
									Badge b = new Badge();
									b.mPackage = "com.obvivio";
									b.mClass = "com.obvivio.FirstActivity"; // launcher activity
									b.mBadgeCount = Integer.parseInt(bundle.getString("badge")); // badge count
									b.save(getApplicationContext());

								}
							} catch (Exception es) {
								es.printStackTrace();
							}

							if( null != bundle.getString("icon") && !bundle.getString("icon").equalsIgnoreCase(""))
							{
								showBigNotification(getApplicationContext(), bundle.getString("message"), bundle.getString("type"), bundle.getString("side"), bundle, bundle.getString("icon"));
							}
							else{
								showNotification(getApplicationContext(), bundle.getString("message"), bundle.getString("type"), bundle.getString("side"), bundle);
							}
							

						}


						
						
					}
					else {
                        // This covers any other foreground activity or none at all: update the
                        // badge, then notify.
                        try {
                            Context mContext = getApplicationContext();
                            if (Badge.isBadgingSupported(mContext)) {
                                List<Badge> badges = Badge.getAllBadges(mContext);

                                for (Badge badge : badges) {
                                    badge.delete(getApplicationContext());
                                    Log.d("Badge", "Badge: " + badge.toString());
                                }


                            }
                            if (Badge.isBadgingSupported(getApplicationContext())) {
                                Badge b = new Badge();
                                b.mPackage = "com.obvivio";
                                b.mClass = "com.obvivio.FirstActivity"; // launcher activity
                                b.mBadgeCount = Integer.parseInt(bundle.getString("badge")); // badge count
                                b.save(getApplicationContext());

                            }
                        } catch (Exception es) {
                            es.printStackTrace();

                        }

						if( null != bundle.getString("icon") && !bundle.getString("icon").equalsIgnoreCase(""))
						{
							showBigNotification(getApplicationContext(), bundle.getString("message"), bundle.getString("type"), bundle.getString("side"), bundle, bundle.getString("icon"));
						}
						else{
							showNotification(getApplicationContext(), bundle.getString("message"), bundle.getString("type"), bundle.getString("side"), bundle);
						}


					}


				}
			}catch (Exception es){
				es.printStackTrace();
			}
		}
	}

	@Override
	protected void onRegistered(Context arg0, String arg1) {
		// The registration id is stored under the "id" key, overwriting any earlier one.
		SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("id", arg1);
		Log.e("on register", arg1+"");
	}

	/**
	 * Unregistration is ignored and the stored "id" is left in place.
	 */
	@Override
	protected void onUnregistered(Context arg0, String arg1) {

	}

	/**
	 * This method builds an expandable text notification whose tap opens
	 * NotificationHandlingThirdParty (or ReminderAlert). It records the category in the database
	 * and broadcasts it. The type and side must be non-null, because equalsIgnoreCase is called on
	 * them.
	 */
	@SuppressLint("NewApi")
	public void showNotification( Context context,String message, String type, String side,Bundle bundle) {
		Notification notification;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Uri sound = null;
		// Only emergencyGP uses the ringer sound. Every other type uses the normal ring. The URI
		// is built from the package name and the raw resource id.
		if(type.equalsIgnoreCase("emergencyGP")) {
			sound = Uri.parse("android.resource://com.obvivio/" + R.raw.ringer_sound + "");
		}else{
			sound = Uri.parse("android.resource://com.obvivio/" + R.raw.notification_ring + "");
		}
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The "type" extra carries the side (patient or doctor), not the message type. The
		// category goes in "data".
		Intent resultIntent = new Intent(context, NotificationHandlingThirdParty.class);
		resultIntent.putExtra("type", side);
			// The first matching branch wins, and a type matched by no branch leaves "data" unset.
			// For example, "chatMessage" gives "CHAT", "Refer" gives "Referral", and "HomeVisit"
			// gives "HomeVisit". A patient promoCode also turns the "sub_doctor" preference on.
			if (type.equalsIgnoreCase("promoCode") && side.equalsIgnoreCase("patient")){
				resultIntent.putExtra("data", "MMD");
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("sub_doctor", true);
			}else if (type.equalsIgnoreCase("promoCode") && side.equalsIgnoreCase("doctor")){
				resultIntent.putExtra("data", "MMD");
			}
			else if (type.equalsIgnoreCase("RejectAnswer")){
				resultIntent.putExtra("data", "MMD");
			}else if (type.equalsIgnoreCase("confirmAppointment")){
				resultIntent.putExtra("data", "Appointment");
			}else if (type.equalsIgnoreCase("Appointment")){
				resultIntent.putExtra("data", "Appointment");
			}else if (type.equalsIgnoreCase("rejectAppointment")){
				resultIntent.putExtra("data", "Appointment");
			}
			else if (type.equalsIgnoreCase("notifyVacations")){
				resultIntent.putExtra("data", "CHAT");}
			else if (type.equalsIgnoreCase("createGroup")){
				resultIntent.putExtra("data", "GROUP");
            }
			else if (type.equalsIgnoreCase("chatMessage")){
				resultIntent.putExtra("data", "CHAT");
			}
			else if (type.equalsIgnoreCase("acceptGeneralNotif")){
				resultIntent.putExtra("data", "EMERGENCY");
			}
			else if (type.equalsIgnoreCase("GroupRequest")){
				resultIntent.putExtra("data", "GROUP");
			}
			else if (type.equalsIgnoreCase("NewGroupRequest")){
				resultIntent.putExtra("data", "GROUP");
			}
			else if (type.equalsIgnoreCase("leaveGroup")){
				resultIntent.putExtra("data", "GROUP");
			}
			else if (type.equalsIgnoreCase("NewsEvent")) {
				resultIntent.putExtra("data", "MMD");
			}
			else if (type.equalsIgnoreCase("MMD")) {
				resultIntent.putExtra("data", "MMD");
			}
			else if (type.equalsIgnoreCase("PublishAnswer")) {
				resultIntent.putExtra("data", "MMD");
            }
			else if (type.equalsIgnoreCase("AssignQuestion")) {
				resultIntent.putExtra("data", "MMD");
            }
			else if (type.equalsIgnoreCase("getprojected")) {
				resultIntent.putExtra("data", "MMD");
            }
			else if (type.equalsIgnoreCase("AssignQuestion")) {
				resultIntent.putExtra("data", "MMD");
            }
			else if (type.equalsIgnoreCase("getprojected")) {
				resultIntent.putExtra("data", "MMD");
            }
			else if (type.equalsIgnoreCase("Question")) {
				resultIntent.putExtra("data", "MMD");
            }
			else if (type.equalsIgnoreCase("bookAppointment")) {
				resultIntent.putExtra("data", "Appointment");
            }
			else if (type.equalsIgnoreCase("emergencyGP")) {
				resultIntent.putExtra("data", "EMERGENCY");
			}
			else if (type.equalsIgnoreCase("cancelAppointment")) {
				resultIntent.putExtra("data", "Appointment");
            }
			else if (type.equalsIgnoreCase("Refer")) {
				resultIntent.putExtra("data", "Referral");
			}
			else if (type.equalsIgnoreCase("HomeVisit")) {
				resultIntent.putExtra("data", "HomeVisit");
			}
			else if (type.equalsIgnoreCase("SExpired")) {
				resultIntent.putExtra("data", "MMD");
				// An SExpired push turns "sub_doctor" off, reversing the patient promoCode branch.
				SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("sub_doctor", false);
			}
			else if (type.equalsIgnoreCase("acceptParamedic")) {
				resultIntent.putExtra("data", "EMERGENCY");
			}
			else if (type.equalsIgnoreCase("reminderMessage")) {
				resultIntent.putExtra("data", "reminderMessage");
			}


		// A patient reminder replaces the intent with ReminderAlert, which carries only the title.
		// The "data" set just above is lost with it. So for type "reminderMessage" on side
		// "patient", getStringExtra("data") returns null: no database row is written, and the
		// broadcast carries null data.
		if(type.equalsIgnoreCase("reminderMessage") && side.equalsIgnoreCase("patient")){
			resultIntent = new Intent(context, ReminderAlert.class);
			resultIntent.putExtra("title", message);
		}

		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The millisecond clock cast to int keeps only its low 32 bits, so the id can be negative.
		// It serves as the notification id, the stored time and the broadcast "time", which keeps
		// those three in step.
		int id=(int) System.currentTimeMillis();
		// A time-based request code gives each notification its own PendingIntent. With one shared
		// code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications still in
		// the shade.
		PendingIntent resultPendingIntent =PendingIntent.getActivity(context,(int) System.currentTimeMillis(),resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		// BigTextStyle lets long messages expand instead of being cut to one line.
		mBuilder.setSmallIcon(R.drawable.notif_icon).setWhen(Calendar.getInstance().getTimeInMillis())
                .setAutoCancel(true)
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(
                        context.getString(R.string.app_name)).setContentText(message);
		mBuilder.setSound(sound);

		// From Lollipop on, the platform draws the small icon as a silhouette, so a white icon is
		// used and tinted with the notification color.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mBuilder.setSmallIcon(R.drawable.notif_icon);
			notification = mBuilder.build();
		} else {
			mBuilder.setSmallIcon(R.drawable.notif_icon_white);
			notification = mBuilder.build();
			notification.color = Color.parseColor("#a70605");
		}
		mNotificationManager.notify(id, notification);
		DbAdapter dbAdapter = DbAdapter.getInstance(getApplicationContext());
		ContentValues val = new ContentValues();
		val.put("COLUMN_TYPE", resultIntent.getStringExtra("data"));
		val.put("COLUMN_SIDE", side);
		val.put("COLUMN_TIME", id+"");
		// A row is inserted only when a category was chosen, so unmatched types and patient
		// reminders leave no history.
		if(resultIntent.getStringExtra("data")!=null)
		dbAdapter.insertQuery(val,
				"TABLE_NOTIFICATION");
		// The broadcast action is the top activity's class name, so only a receiver registered for
		// that exact string hears it. An empty task list throws IndexOutOfBoundsException, which
		// is caught, and then the broadcast is simply skipped.
		try {
			ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);

			ActivityManager.RunningTaskInfo taskInfo  = tasks.get(0);
			String activityName = taskInfo.topActivity.getClassName();
			Intent i = new Intent(activityName).putExtra("data", resultIntent.getStringExtra("data")).putExtra("time",id);
			sendBroadcast(i);


		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * This works like showNotification, but adds a picture downloaded from the image URL. The
	 * download happens synchronously, so it blocks the caller until the fetch ends or fails.
	 */
	@SuppressLint("NewApi")
	public void showBigNotification( Context context,String message, String type, String side, Bundle bundle, String image) {
		Notification notification;

		NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
		notiStyle.setBigContentTitle(context.getString(R.string.app_name));
		notiStyle.setSummaryText(message);
		Bitmap remote_picture = null;
		Bitmap largeIcon = null;
		// Create the big picture
		try {
			// For an http or https URL, getContent returns an InputStream, which the cast relies
			// on. An IOException from this fetch skips the large-icon decode as well, so both
			// bitmaps stay null and the notification is posted without images.
			InputStream in = (InputStream)new URL(image).getContent();
			try {
				remote_picture = BitmapFactory.decodeStream(in);
			} finally {
				// Closing the stream in finally frees the connection even if decoding throws.
				in.close();
			}
			
			largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

			

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Sets the picture
		notiStyle.bigPicture(remote_picture);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Uri sound = null;
		if(type.equalsIgnoreCase("emergencyGP")) {
			sound = Uri.parse("android.resource://com.obvivio/" + R.raw.ringer_sound + "");
		}else{
			sound = Uri.parse("android.resource://com.obvivio/" + R.raw.notification_ring + "");
		}
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(context, NotificationHandlingThirdParty.class);
		resultIntent.putExtra("type", side);
		// This category mapping and the preference side effects match showNotification, so change
		// both methods together.
		if (type.equalsIgnoreCase("promoCode") && side.equalsIgnoreCase("patient")){
			resultIntent.putExtra("data", "MMD");
			SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("sub_doctor", true);
		}
		else if (type.equalsIgnoreCase("promoCode") && side.equalsIgnoreCase("doctor")){
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("RejectAnswer")){
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("confirmAppointment")){
			resultIntent.putExtra("data", "Appointment");
		}else if (type.equalsIgnoreCase("Appointment")){
			resultIntent.putExtra("data", "Appointment");
		}else if (type.equalsIgnoreCase("rejectAppointment")){
			resultIntent.putExtra("data", "Appointment");
		}
		else if (type.equalsIgnoreCase("notifyVacations")){
			resultIntent.putExtra("data", "CHAT");}
		else if (type.equalsIgnoreCase("createGroup")){
			resultIntent.putExtra("data", "GROUP");}
		else if (type.equalsIgnoreCase("chatMessage")){
			resultIntent.putExtra("data", "CHAT");}
		else if (type.equalsIgnoreCase("acceptGeneralNotif")){
			resultIntent.putExtra("data", "EMERGENCY");}
		else if (type.equalsIgnoreCase("GroupRequest")){
			resultIntent.putExtra("data", "GROUP");}
		else if (type.equalsIgnoreCase("NewGroupRequest")){
			resultIntent.putExtra("data", "GROUP");}
		else if (type.equalsIgnoreCase("leaveGroup")){
			resultIntent.putExtra("data", "GROUP");}
		else if (type.equalsIgnoreCase("NewsEvent")) {
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("MMD")) {
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("PublishAnswer")) {
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("getprojected")) {
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("AssignQuestion")) {
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("getprojected")) {
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("AssignQuestion")) {
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("Question")) {
			resultIntent.putExtra("data", "MMD");
		}
		else if (type.equalsIgnoreCase("bookAppointment")) {
			resultIntent.putExtra("data", "Appointment");
		}
		else if (type.equalsIgnoreCase("emergencyGP")) {
			resultIntent.putExtra("data", "EMERGENCY");
		}else if (type.equalsIgnoreCase("cancelAppointment")) {
			resultIntent.putExtra("data", "Appointment");
		}
		else if (type.equalsIgnoreCase("Refer")) {
			resultIntent.putExtra("data", "Referral");
		}
		else if (type.equalsIgnoreCase("HomeVisit")) {
			resultIntent.putExtra("data", "HomeVisit");
		}
		else if (type.equalsIgnoreCase("SExpired")) {
			resultIntent.putExtra("data", "MMD");
			SharedPreferenceWriter.getInstance(getApplicationContext()).writeBooleanValue("sub_doctor", false);
		}
		else if (type.equalsIgnoreCase("acceptParamedic")) {
			resultIntent.putExtra("data", "EMERGENCY");
		}
		else if (type.equalsIgnoreCase("reminderMessage")) {
			resultIntent.putExtra("data", "reminderMessage");
		}


		// As in showNotification, a patient reminder opens ReminderAlert and loses its "data"
		// extra, so no row is saved for it.
		if(type.equalsIgnoreCase("reminderMessage") && side.equalsIgnoreCase("patient")){
			resultIntent = new Intent(context, ReminderAlert.class);
			resultIntent.putExtra("title", message);
		}

		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// A time-based request code keeps each notification's tap target separate.
		PendingIntent resultPendingIntent =PendingIntent.getActivity(context,(int) System.currentTimeMillis(),resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
	

			 new NotificationCompat.Builder(this)
						// Set small icon from resources
				.setSmallIcon(R.drawable.notif_icon)
				.setLargeIcon(largeIcon)
						// Dismiss notification once the user touches it.
					.setAutoCancel(true)
							// Set PendingIntent to launch Activity.
					.setContentIntent(resultPendingIntent)

				.setContentTitle(context.getString(R.string.app_name)).setContentText(message).setSound(sound)
					.setWhen(Calendar.getInstance().getTimeInMillis())
					

				.setStyle(notiStyle).build();

		// Both branches use the same builder chain and differ only in the small icon and, from
		// Lollipop on, a red accent color.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			notification = new NotificationCompat.Builder(this)
					// Set small icon from resources
					.setSmallIcon(R.drawable.notif_icon)
					.setLargeIcon(largeIcon)
							// Dismiss notification once the user touches it.
					.setAutoCancel(true)
							// Set PendingIntent to launch Activity.
					.setContentIntent(resultPendingIntent)

					.setContentTitle(context.getString(R.string.app_name)).setContentText(message).setSound(sound)
					.setWhen(Calendar.getInstance().getTimeInMillis())


					.setStyle(notiStyle).build();

		} else {
			notification = new NotificationCompat.Builder(this)
					// Set small icon from resources
					.setSmallIcon(R.drawable.notif_icon_white)
					.setLargeIcon(largeIcon)
							// Dismiss notification once the user touches it.
					.setAutoCancel(true)
							// Set PendingIntent to launch Activity.
					.setContentIntent(resultPendingIntent)

					.setContentTitle(context.getString(R.string.app_name)).setContentText(message).setSound(sound)
					.setWhen(Calendar.getInstance().getTimeInMillis())


					.setStyle(notiStyle).build();
			notification.color = Color.RED;
		}
		// This id is taken after the PendingIntent request code, so the two can differ by a few
		// milliseconds. Only this id is shared by the notification, the database row and the
		// broadcast.
		int id=(int) System.currentTimeMillis();
		mNotificationManager.notify(id, notification);
		DbAdapter dbAdapter = DbAdapter.getInstance(getApplicationContext());
		ContentValues val = new ContentValues();
		val.put("COLUMN_TYPE", resultIntent.getStringExtra("data"));
		val.put("COLUMN_SIDE", side);
		val.put("COLUMN_TIME", id+"");
		// As in showNotification, a row is written only when a category was set.
		if(resultIntent.getStringExtra("data")!=null)
		dbAdapter.insertQuery(val,
				"TABLE_NOTIFICATION");
		try {
			ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

			List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);

			ActivityManager.RunningTaskInfo taskInfo  = tasks.get(0);
			String activityName = taskInfo.topActivity.getClassName();
			Intent i = new Intent(activityName).putExtra("data", resultIntent.getStringExtra("data")).putExtra("time",id);
			sendBroadcast(i);


		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * This returns screen density relative to 3.0. A density of 3.0 gives 1.0, and a density of
	 * 1.5 gives 0.5, for scaling sizes made for a 3x screen.
	 */
	public static float getImageFactor(Resources r) {
		DisplayMetrics metrics = r.getDisplayMetrics();
		return metrics.density / 3f;
	}

}

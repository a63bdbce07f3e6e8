/*
 * Shows the patient's unread notification counts by category and opens a detail screen for each
 * category. onCreateView inflates the layout and may jump straight to one category screen, picked
 * by the "typeFor" argument. It then wires fonts and clicks, requests the counts with a loader and
 * registers a broadcast receiver that refreshes them. Counts come back through getServerResponse,
 * which fills the per-category badges, the total badge and the launcher badge. rootView is shared
 * by every method that touches views, so it must be inflated before applyFonts or a server
 * response. Returning from any category screen refreshes the counts again, this time without a
 * loader.
 */
package com.obvivio.fragments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.AppointmentPatientNotification;
import com.obvivio.ChatPatientNotification;
import com.obvivio.EmergencyPatientNotifications;
import com.obvivio.GroupRequestPatientNotification;
import com.obvivio.HomeVisitPatientNotification;
import com.obvivio.MMDPatientNotification;
import com.obvivio.R;
import com.obvivio.ReferralPatientNotification;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;
import com.qs.samsungbadger.Badge;

import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the back button and every category
 * row set up in applyFonts.
 */
public class NotificationFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout, set in onCreateView; applyFonts and getServerResponse find every badge and
     * row through it, so it is null until onCreateView has run.
     */
    private View rootView;
    /**
     * Receiver currently registered by registerReceiver; it is replaced on each call and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onResume() {
        super.onResume();
        // Any stored LANG other than "hi" (compared ignoring case), including an empty value,
        // selects English.
        if (SharedPreferenceWriter.getInstance(getActivity()).getString("LANG").equalsIgnoreCase("hi")) {
            Locale myLocale = new Locale("hi");
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            // Updating the base context's resources makes later resource lookups use the chosen
            // locale; views already on screen are not redrawn by this step.
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale myLocale = new Locale("en");
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        }
    }

    public void registerReceiver() {

        // Skipped when the fragment is detached, leaving any earlier receiver in place.
        if (getActivity() != null) {
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
// The first in the list of RunningTasks is always the foreground task.
            String topActivity = am.getRunningTasks(1).get(0).topActivity.getClassName();
            // The action is the class name of the task's top activity, so only broadcasts whose
            // action equals that name trigger a refresh.
            IntentFilter intentFilter = new IntentFilter(topActivity);
            // The previous receiver is unregistered before a new one replaces it, so repeated
            // calls never leave two receivers registered at once.
            if (mReceiver != null) {
                getActivity().unregisterReceiver(mReceiver);
            }
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Uses the loader-free request so a background refresh does not block the
                    // screen.
                    allNotificationCountsBack();
                }
            };
            getActivity().registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {

        // Wrapped because mReceiver stays null when registerReceiver was skipped or failed, and
        // unregistering then throws; the error is only printed so destruction continues.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        rootView = inflater.inflate(R.layout.notification_fragment, null);

        // Runs only on first creation, not when the fragment is recreated from saved state, so a
        // category screen is not reopened on rotation. The argument is compared ignoring case, and
        // an unmatched value opens nothing. Every screen uses request code 1, as onClick does.
        if (savedInstanceState == null && getArguments() != null && getArguments().getString("typeFor") != null) {
            if (getArguments().getString("typeFor").equalsIgnoreCase("EMERGENCY")) {
                startActivityForResult(new Intent(getActivity(), EmergencyPatientNotifications.class), 1);
            } else if (getArguments().getString("typeFor").equalsIgnoreCase("CHAT")) {
                startActivityForResult(new Intent(getActivity(), ChatPatientNotification.class), 1);
            } else if (getArguments().getString("typeFor").equalsIgnoreCase("Appointment")) {
                startActivityForResult(new Intent(getActivity(), AppointmentPatientNotification.class), 1);
            } else if (getArguments().getString("typeFor").equalsIgnoreCase("GROUP")) {
                startActivityForResult(new Intent(getActivity(), GroupRequestPatientNotification.class), 1);
            } else if (getArguments().getString("typeFor").equalsIgnoreCase("MMD")) {
                startActivityForResult(new Intent(getActivity(), MMDPatientNotification.class), 1);
            } else if (getArguments().getString("typeFor").equalsIgnoreCase("Referral")) {
                startActivityForResult(new Intent(getActivity(), ReferralPatientNotification.class), 1);
            } else if (getArguments().getString("typeFor").equalsIgnoreCase("HomeVisit")) {
                startActivityForResult(new Intent(getActivity(), HomeVisitPatientNotification.class), 1);
            }
        }
        // Must follow inflation because it looks up views in rootView.
        applyFonts();
        // The first load shows a loader; later refreshes use allNotificationCountsBack instead.
        allNotificationCounts();
        // Guarded because the running-task lookup can throw, for example when the returned list is
        // empty; the fragment is still shown, just without a refresh receiver.
        try {
            registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Applies the regular typeface to the title, each category label and all eight count badges,
     * then routes clicks for the back button and the seven category rows to onClick.
     */
    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_chat), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_appointment_requests), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_group_request), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_mmd_notifications), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_emergency_notifications), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_referral_notifications), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_home_visit_notifications), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_notification_circl), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_notificationcircle), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_notification_circle1), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_notification_circle2), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_notification_circle3), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_notification_circle4), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_notification_circle5), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_notification_circle6), getActivity().getAssets());

        // Registration covers back and seven rows; a view that is never given this listener never
        // reaches its case in onClick.
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.rl_emergency_notifications).setOnClickListener(this);
        rootView.findViewById(R.id.rl_chat).setOnClickListener(this);
        rootView.findViewById(R.id.rl_appointment_request).setOnClickListener(this);
        rootView.findViewById(R.id.rl_group_request).setOnClickListener(this);
        rootView.findViewById(R.id.rl_mmd_notifications).setOnClickListener(this);
        rootView.findViewById(R.id.rl_referral_notification).setOnClickListener(this);
        rootView.findViewById(R.id.rl_home_visit_notification).setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every return from a category screen refreshes the counts, whatever the request or result
        // code.
        allNotificationCountsBack();
        // A child finishing with RESULT_OK is passed up: this activity also returns RESULT_OK and
        // finishes, so one OK closes the whole chain of screens.
        if (resultCode == getActivity().RESULT_OK) {
            getActivity().setResult(getActivity().RESULT_OK);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays before any action, including back.
        UtilFunction.playSound(getActivity().getApplicationContext());
        switch (v.getId()) {
            case R.id.iv_back:
            // Finishes without setting a result, so the caller gets whatever result the activity
            // already had.
            getActivity().finish();
                break;
            case R.id.iv_home:
                // Setting RESULT_OK first tells a caller that treats OK as onActivityResult does
                // here to close as well.
                getActivity().setResult(getActivity().RESULT_OK);
                getActivity().finish();
                break;
            case R.id.rl_chat:
                // Each row opens its category screen with request code 1; onActivityResult does
                // not tell the screens apart.
                startActivityForResult(new Intent(getActivity(), ChatPatientNotification.class), 1);
                break;
            case R.id.rl_appointment_request:
                startActivityForResult(new Intent(getActivity(), AppointmentPatientNotification.class), 1);
                break;
            case R.id.rl_group_request:
                startActivityForResult(new Intent(getActivity(), GroupRequestPatientNotification.class), 1);
                break;
            case R.id.rl_mmd_notifications:
                startActivityForResult(new Intent(getActivity(), MMDPatientNotification.class), 1);
                break;
            case R.id.rl_emergency_notifications:
                startActivityForResult(new Intent(getActivity(), EmergencyPatientNotifications.class), 1);
                break;
            case R.id.rl_referral_notification:
                startActivityForResult(new Intent(getActivity(), ReferralPatientNotification.class), 1);
                break;
            case R.id.rl_home_visit_notification:
                startActivityForResult(new Intent(getActivity(), HomeVisitPatientNotification.class), 1);
                break;

        }

    }

    /**
     * get all Notifications count api call
     */
    public void allNotificationCounts() {
        // The request is a multipart body with one "token" part. The RequestBean carries the
        // activity and this fragment, and its method name is the key that getServerResponse later
        // checks as "requestKey". This variant shows a loader.
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("allNotificationCounts");
            // The patient token is read from the shared preference "Token_PATIENT".
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token_PATIENT")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            // Failures while building or starting the request are only logged; the user sees no
            // message.
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * get all Notifications count api call
     */
    public void allNotificationCountsBack() {
        // Same request as allNotificationCounts except the loader is off. It is used by the
        // broadcast receiver and by onActivityResult for quiet refreshes.
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(false);

            rBean.setMethodName("allNotificationCounts");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token_PATIENT")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }


    /**
     * @param jsonResponseData Call back method for response from server
     */
    public void getServerResponse(JSONObject jsonResponseData) {
        try {
            // Success requires a non-null response whose "status" is present and equals SUCCESS
            // ignoring case; anything else goes to the failure branch below.
            if (jsonResponseData != null && !jsonResponseData.isNull("status") && jsonResponseData.getString("status").equalsIgnoreCase("SUCCESS")) {

                // Responses with any other request key are ignored.
                if (jsonResponseData.getString("requestKey").equalsIgnoreCase("allNotificationCounts")) {
                    if (!jsonResponseData.isNull("response")) {
                        // Only the first array element is read; a missing or empty array leaves
                        // all badges as they were.
                        JSONArray pommesJsonArray = jsonResponseData.getJSONArray("response");
                        if (pommesJsonArray != null && pommesJsonArray.length() > 0) {
                            JSONObject jsonOb = pommesJsonArray.getJSONObject(0);
                            // A missing "Notification" object throws JSONException, caught below,
                            // so no badge is updated.
                            JSONObject myResponseJsonObject = jsonOb.getJSONObject("Notification");
                            // Each count stays 0 when its key is absent or null. A non-numeric
                            // string makes Integer.parseInt throw, and the outer catch then
                            // abandons the whole update, including counts already parsed.
                            int chat = 0;
                            int emergency = 0;
                            int mmd = 0;
                            int appointment = 0;
                            int grouprequest = 0;
                            int refer = 0;
                            int homevisit = 0;
                            if (!myResponseJsonObject.isNull("Chat")) {
                                chat = Integer.parseInt(myResponseJsonObject.getString("Chat"));
                            }
                            if (!myResponseJsonObject.isNull("Emergency")) {
                                emergency = Integer.parseInt(myResponseJsonObject.getString("Emergency"));
                            }
                            if (!myResponseJsonObject.isNull("Mmd")) {
                                mmd = Integer.parseInt(myResponseJsonObject.getString("Mmd"));
                            }
                            if (!myResponseJsonObject.isNull("Appointment")) {
                                appointment = Integer.parseInt(myResponseJsonObject.getString("Appointment"));
                            }

                            if (!myResponseJsonObject.isNull("GroupRequest")) {
                                grouprequest = Integer.parseInt(myResponseJsonObject.getString("GroupRequest"));
                            }
                            if (!myResponseJsonObject.isNull("Refer")) {
                                refer = Integer.parseInt(myResponseJsonObject.getString("Refer"));
                            }
                            if (!myResponseJsonObject.isNull("HomeVisit")) {
                                homevisit = Integer.parseInt(myResponseJsonObject.getString("HomeVisit"));
                            }
                            // All existing launcher badges are deleted before a new one may be
                            // saved, so a total of 0 leaves no badge at all. Badge errors are only
                            // printed and do not stop the on-screen update.
                            try {
                                Context context = getActivity();
                                if (Badge.isBadgingSupported(context)) {

                                    for (Badge b : Badge.getAllBadges(context)) {
                                        b.delete(context);
                                        Log.d("Badge", "Badge: " + b.toString());
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Total of the seven counts; for example chat 2, appointment 3 and all
                            // others 0 gives 5. That number is shown in the header badge and saved
                            // as the launcher badge count.
                            if ((chat + emergency + mmd + appointment + grouprequest + refer + homevisit) > 0) {
                                ((TextView) rootView.findViewById(R.id.tv_notification_circl)).setText(""
                                        + (chat + emergency + mmd + appointment + grouprequest + refer + homevisit));
                                rootView.findViewById(R.id.tv_notification_circl).setVisibility(View.VISIBLE);
                                try
                                {
                                    if (Badge.isBadgingSupported(getActivity())) {
                                        Badge badge = new Badge();
                                        // The launcher badge is attached to this package and
                                        // class.
                                        badge.mPackage = "com.obvivio";
                                        badge.mClass = "com.obvivio.FirstActivity";
                                        badge.mBadgeCount = (chat + emergency + mmd + appointment + grouprequest + refer + homevisit);
                                        badge.save(getActivity());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // INVISIBLE rather than GONE keeps the badge's space, so the
                                // layout does not shift when counts change.
                                rootView.findViewById(R.id.tv_notification_circl).setVisibility(View.INVISIBLE);
                            }

                            // The per-category badges follow one pattern: shown with the count
                            // when it is above 0, otherwise invisible. tv_notificationcircle is
                            // chat, circle1 appointment, circle2 group request, circle3 MMD,
                            // circle4 emergency, circle5 refer and circle6 home visit, an order
                            // that differs from the parsing order above.
                            if (chat > 0) {
                                ((TextView) rootView.findViewById(R.id.tv_notificationcircle)).setText("" + (chat));
                                rootView.findViewById(R.id.tv_notificationcircle).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.tv_notificationcircle).setVisibility(View.INVISIBLE);
                            }

                            if (appointment > 0) {
                                ((TextView) rootView.findViewById(R.id.tv_notification_circle1)).setText("" + (appointment));
                                rootView.findViewById(R.id.tv_notification_circle1).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.tv_notification_circle1).setVisibility(View.INVISIBLE);
                            }

                            if (grouprequest > 0) {
                                ((TextView) rootView.findViewById(R.id.tv_notification_circle2)).setText("" + (grouprequest));
                                rootView.findViewById(R.id.tv_notification_circle2).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.tv_notification_circle2).setVisibility(View.INVISIBLE);
                            }

                            if (mmd > 0) {
                                ((TextView) rootView.findViewById(R.id.tv_notification_circle3)).setText("" + (mmd));
                                rootView.findViewById(R.id.tv_notification_circle3).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.tv_notification_circle3).setVisibility(View.INVISIBLE);
                            }

                            if (emergency > 0) {
                                ((TextView) rootView.findViewById(R.id.tv_notification_circle4)).setText("" + (emergency));
                                rootView.findViewById(R.id.tv_notification_circle4).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.tv_notification_circle4).setVisibility(View.INVISIBLE);
                            }

                            if (refer > 0) {
                                ((TextView) rootView.findViewById(R.id.tv_notification_circle5)).setText("" + (refer));
                                rootView.findViewById(R.id.tv_notification_circle5).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.tv_notification_circle5).setVisibility(View.INVISIBLE);
                            }

                            if (homevisit > 0) {
                                ((TextView) rootView.findViewById(R.id.tv_notification_circle6)).setText("" + (homevisit));
                                rootView.findViewById(R.id.tv_notification_circle6).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(R.id.tv_notification_circle6).setVisibility(View.INVISIBLE);
                            }


                        }
                    }
                }
            } else {
                // A non-success response shows its "message" in a dialog; if that key is missing,
                // getString throws and the error is only printed. A null response shows the
                // network-error toast instead. Both checks skip the UI when the fragment is
                // detached.
                if (jsonResponseData != null) {
                    if (getActivity() != null)
                        showFailureDialog(jsonResponseData.getString("message"));
                } else {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException je) {
            // Parse errors and all other exceptions are printed only, leaving badges from the
            // previous successful response.
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure Dialog
     *
     * @param message message shown in the dialog
     */
    public void showFailureDialog(String message) {
        // Needs an attached activity for both the builder and the OK label, which is why the
        // caller checks getActivity first. The dialog can be cancelled, and its single button only
        // dismisses it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }
}

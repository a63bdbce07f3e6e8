/*
 * Offers three emergency options: a general physician alert, an ambulance list and a paramedic
 * alert. For the physician and paramedic options, touch handling opens a confirmation dialog, and
 * confirming it posts the stored coordinates and patient token as a multipart request through
 * NetworkHandler. getServerResponse routes the reply by its requestKey. On success it flips
 * setResult to RESULT_OK and shows a short-lived notice; on failure it shows a message dialog or a
 * toast. The back and home icons hand setResult to the host activity. An OK result from the
 * ambulance screen finishes the host at once.
 */
package com.obvivio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.ObviVioApplication;
import com.obvivio.MenuClickActivity;
import com.obvivio.R;
import com.obvivio.SelectedFacilityDetail;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class Emergency extends Fragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Inflated layout kept for the fragment's lifetime; the touch handler looks up its highlight
     * panels through it.
     */
    private View rootView;
    /**
     * Coordinates are kept as strings because they come from the argument bundle and go straight
     * into request parts; "0" remains only when reading the arguments fails.
     */
    private String lat = "0", lng = "0";
    /**
     * Result code the host activity receives when the user leaves through back or home. It starts
     * as cancelled and becomes RESULT_OK only after a successful server reply.
     */
    private int setResult;

    /**
     * Reapplies the language stored under "LANG" on every resume, so text loaded afterwards uses
     * it, such as the strings set in the dialogs. "hi" in any letter case selects Hindi; any other
     * value falls back to English.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SharedPreferenceWriter.getInstance(getActivity()).getString("LANG").equalsIgnoreCase("hi")) {
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updating the base context's resources in place affects later resource lookups from
            // this activity; views already inflated keep the text they already have.
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        }

    }

    /**
     * Builds the screen, reads the coordinates and wires the listeners. The three option rows get
     * touch listeners because their highlight follows press and release; the header icons use
     * plain click listeners.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.emergency, null);
        // Resets the result to cancelled each time the view is built, so leaving without a
        // successful send reports cancellation.
        setResult = getActivity().RESULT_CANCELED;
        try {
            // With no arguments, getArguments() returns null and this line throws; the catch below
            // then leaves both coordinates at "0".
            lat = getArguments().getString("lat");
            lng = getArguments().getString("lng");
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootView.findViewById(R.id.rl_general_physician).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_ambulance).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_paramedic).setOnTouchListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_home).setOnClickListener(this);
        rootView.findViewById(R.id.iv_emergency).setOnClickListener(this);
        rootView.findViewById(R.id.iv_qa).setOnClickListener(this);
        // Sets the regular typeface on the title and on the physician and ambulance labels only.
        applyFonts();
        // Records entry once per view creation; the matching exit events are sent only when a
        // notification is confirmed.
        googleAnalytic("Emergency Screen Entry");
        return rootView;
    }

    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_general_physicion), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_ambulance), getActivity().getAssets());
    }

    /**
     * Asks the user to confirm the general physician alert. Only the confirm button sends the
     * request; cancel, back and a touch outside just close the dialog.
     */
    private void showConfirmationDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.ThemeD1NoTitleDim);
            dialog.setContentView(R.layout.confirm_dialog_send_notification_nearest);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Blurs the activity behind the dialog.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_confirmation), getActivity().getAssets());

            dialog.findViewById(R.id.iv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog before sending, so it is gone before the network call
                    // starts.
                    dialog.dismiss();
                    UtilFunction.playSound(getActivity().getApplicationContext());
                    googleAnalytic("Emergency Screen Exit");
                    // String.valueOf passes the stored strings through unchanged, so the request
                    // carries the same text read from the arguments.
                    sendNotifToGeneralPhysician(String.valueOf(lat), String.valueOf(lng));
                }
            });
            dialog.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilFunction.playSound(getActivity().getApplicationContext());
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the physician confirmation layout and overrides its icon background and question text
     * for paramedics; the confirm path then calls send_paramedic_emergency instead.
     */
    private void showConfirmationDialogParamedic() {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.ThemeD1NoTitleDim);
            dialog.setContentView(R.layout.confirm_dialog_send_notification_nearest);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_confirmation), getActivity().getAssets());
            dialog.findViewById(R.id.tv_proceed).setBackgroundResource(R.drawable.emergency_new_icon);
            ((TextView) dialog.findViewById(R.id.tv_confirmation)).setText(getString(R.string.do_you_want_to_send_a_notification_to_nearest_paramedic));
            dialog.findViewById(R.id.iv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    UtilFunction.playSound(getActivity().getApplicationContext());
                    googleAnalytic("Paramedic Screen Exit");
                    send_paramedic_emergency(String.valueOf(lat), String.valueOf(lng));
                }
            });
            dialog.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilFunction.playSound(getActivity().getApplicationContext());
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user the physician alert was sent. There are no buttons: the user can cancel it,
     * or the delayed task closes it.
     */
    private void notificationSendDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.ThemeD1NoTitleDim);
            dialog.setContentView(R.layout.notification_send);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_confirmation), getActivity().getAssets());
            dialog.show();
            // Close the confirmation automatically after three seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The isShowing check skips dismissal when the user has already closed the
                    // dialog within the three seconds.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 3000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paramedic version of the sent notice: the same layout with the paramedic icon and text
     * swapped in, and the same three-second automatic close.
     */
    private void notificationSendDialogPeramedic() {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.ThemeD1NoTitleDim);
            dialog.setContentView(R.layout.notification_send);
            dialog.findViewById(R.id.tv_proceed).setBackgroundResource(R.drawable.emergency_new_icon);
            ((TextView) dialog.findViewById(R.id.tv_confirmation)).setText(getString(R.string.a_notification_has_been_sent_to_paramedic));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_confirmation), getActivity().getAssets());
            dialog.show();
            // The Handler is created on the calling thread's looper, and the delayed task runs
            // there after 3000 ms unless the dialog is gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 3000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gives each option row a pressed look on ACTION_DOWN and restores the idle colours on
     * ACTION_UP or ACTION_CANCEL. Only ACTION_UP triggers the row's action, so a gesture that is
     * cancelled, for example by the parent, opens nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The click sound plays on press, not on release, so it is heard even when the gesture
            // is later cancelled.
            UtilFunction.playSound(getActivity().getApplicationContext());
            if (v.getId() == R.id.rl_general_physician) {
                rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_ambulance) {
                rootView.findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_paramedic) {
                rootView.findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll3).setBackgroundColor(Color.parseColor("#e60782f4"));
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.rl_general_physician) {
                rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
                // The physician row does not send anything directly; the request waits for the
                // dialog's confirm button.
                showConfirmationDialog();

            } else if (v.getId() == R.id.rl_ambulance) {
                rootView.findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));

                // Opens the ambulance list with the facility id "4" and the "emergecy" extra set
                // to "disable". The key is spelled as the receiving screen reads it.
                Intent in = new Intent(getActivity(), SelectedFacilityDetail.class);
                in.putExtra("title", getActivity().getString(R.string.ambulance));
                in.putExtra("desc", getActivity().getString(R.string.list_of_ambulance));
                in.putExtra("id", "4");
                in.putExtra("emergecy", "disable");
                // Request code 1 is used, but onActivityResult does not check the code, so any
                // RESULT_OK from a child finishes the host.
                startActivityForResult(in, 1);
                // Runs the slide animation right after the launch request, which is when an
                // activity transition override takes effect.
                getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_paramedic) {
                rootView.findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll3).setBackgroundColor(Color.parseColor("#59ffffff"));
                showConfirmationDialogParamedic();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (v.getId() == R.id.rl_general_physician) {
                rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
            } else if (v.getId() == R.id.rl_ambulance) {
                rootView.findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
            } else if (v.getId() == R.id.rl_paramedic) {
                rootView.findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll3).setBackgroundColor(Color.parseColor("#59ffffff"));
            }
        }
        // Returning true consumes ACTION_DOWN. Android then delivers the later ACTION_UP and
        // ACTION_CANCEL events of the same gesture to this listener, and the release logic depends
        // on them.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes an OK from the ambulance screen on to whatever started the host activity, then
        // closes the host. Any other result leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Plays the click sound for every registered icon. Back and home both finish the host with the
     * current setResult; other ids reach the default branch and do nothing more.
     */
    @Override
    public void onClick(View view) {
        UtilFunction.playSound(getActivity().getApplicationContext());
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().setResult(setResult);
                getActivity().finish();
                break;

            case R.id.iv_home:
                getActivity().setResult(setResult);
                getActivity().finish();
                break;

            default:
                break;
        }
    }

    /**
     * Posts the physician alert. Parts are longitude, latitude and the patient token stored under
     * "Token_PATIENT". The method name set on RequestBean is the same string getServerResponse
     * later compares with requestKey, so both must change together.
     */
    public void sendNotifToGeneralPhysician(String latt, String lngg) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            final RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setPatientUrl(true);
            // Asks the request helper to show a loader and animation while the call runs.
            rBean.setLoader(true);
            rBean.setAnim(true);
            rBean.setMethodName("sendNotifToGeneralPhysician");

            reqEntity.addPart("longitude", new StringBody(lngg));
            reqEntity.addPart("latitude", new StringBody(latt));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token_PATIENT")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            // Runs the request through NetworkHandler; the reply is handled by getServerResponse,
            // not returned here.
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Same request shape as the physician alert, tagged "send_paramedic_emergency" so the reply is
     * routed to the paramedic branch.
     */
    public void send_paramedic_emergency(String latt, String lngg) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            final RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setAnim(true);
            rBean.setMethodName("send_paramedic_emergency");

            reqEntity.addPart("longitude", new StringBody(lngg));
            reqEntity.addPart("latitude", new StringBody(latt));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token_PATIENT")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Takes the reply JSON. A status of "SUCCESS" (any letter case) counts as success. A null
     * reply is treated as a network error, and any other reply shows its "message" field in a
     * dialog.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            // The isNull check sends a reply with a missing or JSON-null status to the failure
            // branch instead of throwing.
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {

               if (responseData.getString("requestKey").equalsIgnoreCase("sendNotifToGeneralPhysician")) {
                   // Recording RESULT_OK here is what later lets back or home report success to
                   // the host's caller.
                   setResult = Activity.RESULT_OK;
                   // Calls setValue on the host only when it is a MenuClickActivity; other hosts
                   // just get the notice dialog.
                   if (getActivity() instanceof MenuClickActivity)
                    ((MenuClickActivity) getActivity()).setValue();
                    notificationSendDialog();
                } else if (responseData.getString("requestKey").equalsIgnoreCase("send_paramedic_emergency")) {
                setResult = Activity.RESULT_OK;
                if (getActivity() instanceof MenuClickActivity)
                ((MenuClickActivity) getActivity()).setValue();
                    notificationSendDialogPeramedic();
                }
            } else {
                if (responseData != null) {
                    // The getActivity() checks skip any UI when the fragment is no longer attached
                    // by the time the reply arrives.
                    if (getActivity() != null)
                        showFailureDialog(responseData.getString("message"));
                }else {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /**
         * Shows the server's failure text in a cancelable alert with a single OK button that only
         * closes it.
         */
        public void showFailureDialog(String message){

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setCancelable(true);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert11 = alertDialog.create();

            alert11.show();

        }
    /**
     * Sends an event only while MyConstant.sIsGoogleAnalyticsWorking is set. Every event uses the
     * category "Patient" and the fixed emergency screen name; only the action text differs, for
     * example "Emergency Screen Entry".
     */
    public void googleAnalytic(String action) {
        if (MyConstant.sIsGoogleAnalyticsWorking) {
            Tracker tracker = ((ObviVioApplication) getActivity().getApplication()).getTracker();
            tracker.setScreenName("android_pt_emergency_screen");
            tracker.send(new HitBuilders.EventBuilder().setCategory("Patient").setAction(action).build());
        }
    }
}

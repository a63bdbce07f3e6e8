/*
 * Shows one home visit request to a doctor and sends back the doctor's choice to confirm,
 * reschedule or decline it. onCreate posts get_home_visit_detail, and getServerResponse, branching
 * on the reply's requestKey, fills the patient and visit views and the bean field from that reply.
 * The single onClick handles the screen's rows and the rows of the day and time dialogs: the three
 * option rows set tab, the pickers fill tv_time and rescheduleDate, and tv_submit checks those
 * against tab before action_home_visit posts status "1", "2" or "3". A successful action reply
 * sets RESULT_OK and closes the screen.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.ObviVioApplication;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener both for its own views and for the rows inside the dialogs it
 * builds, so every tap lands in onClick and is told apart by view id.
 */
public class HomeVisitLogDetailDoctorSide extends Activity implements View.OnClickListener {
    /**
     * Holds the last entry parsed from HomeVisitArray. It stays null until the detail reply
     * arrives, which is why the confirm and time handlers test it before reading status or
     * time_of_visit.
     */
    private ContainerData bean;
    /**
     * The most recent time-slot dialog. onClick reads the tapped slot's text back out of this
     * dialog, so it must be the one whose rows were wired last.
     */
    private Dialog showTimeDialog;
    private Dialog selectDayDialog;
    /**
     * Set from the Doctor object in the detail reply: "true" in any case becomes "1", and any
     * other value becomes "0".
     */
    private String home_visit_opt = "0";
    /**
     * Raw fee from the detail reply. A value of "0" is kept here but not copied into the fee
     * field, which then stays empty.
     */
    private String home_visit_charges = "";
    /**
     * Date sent as re_date, built by the date picker as year-MM-dd with zero padding. The confirm
     * and reschedule rows both reset it to empty, so a confirm request sends an empty re_date.
     */
    private String rescheduleDate = "";
    /**
     * Current option: "confirm", "reschedule" or "decline". It starts as "confirm", so submit and
     * the time row behave as confirm until another option row is tapped.
     */
    private String tab = "confirm";
    /**
     * mYear, mMonth (0-based, as in Calendar) and mDay hold the last picked date. They seed the
     * date picker.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private Dialog feeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homevisit_log_detail_doctorside);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_confirm).setOnClickListener(this);
        findViewById(R.id.ll_reschedule).setOnClickListener(this);
        findViewById(R.id.ll_decline).setOnClickListener(this);
        findViewById(R.id.rl_time).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        // Posts the detail request before the date fields are seeded; those fields are only read
        // later, when the date row is tapped.
        get_home_visit_detail();
        applyFonts();
        // Seeds the picker fields with today, so the first date dialog opens on the current day.
        final Calendar mcurrentDate = Calendar.getInstance();
        mYear = mcurrentDate.get(Calendar.YEAR);
        mMonth = mcurrentDate.get(Calendar.MONTH);
        mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        EditText yourEditText = (EditText) findViewById(R.id.tv_charges_text);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard on the fee field without forcing it (SHOW_IMPLICIT), so the
        // system may decline.
        imm.showSoftInput(yourEditText,
                InputMethodManager.SHOW_IMPLICIT);

        // Routes touches on the outer scroll container. A touch inside the bounds of the inner sc
        // view is handed straight to that view, and any other touch is left for the outer view.
        findViewById(R.id.sc_parent).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                View childV = findViewById(R.id.sc);
                if (childV != null) {
                    int[] l = new int[2];
                    childV.getLocationOnScreen(l);
                    // Screen-space bounds of the inner view. For example, a view at (0, 400) with
                    // size 1080 x 600 gives the rect 0,400 to 1080,1000, so a raw touch at y 700
                    // counts as inside. Raw coordinates are used because getLocationOnScreen is
                    // also in screen space.
                    RectF rect = new RectF(l[0], l[1], l[0]
                            + childV.getWidth(), l[1] + childV.getHeight());
                    // Let the inner scroll view handle touches that fall inside it
                    if (rect.contains(event.getRawX(), event.getRawY())) {
                        childV.getParent()
                                .requestDisallowInterceptTouchEvent(false);
                        // Feeds the event to the inner view directly and returns true, so the
                        // outer view does not also act on it.
                        childV.onTouchEvent(event);
                        return true;
                    }
                }
                // Outside the inner bounds, the inner view's parent is told not to intercept, and
                // returning false lets the outer container process the touch itself.
                childV.getParent()
                        .requestDisallowInterceptTouchEvent(true);
                return false;
            }

        });
    }

    /**
     * Applies the bold face to the submit button and the regular face to every other label and to
     * the fee field, loading fonts from the app assets through UtilFunction.
     */
    public void applyFonts() {
        UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_submit),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_name),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_dob),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_gender),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_address),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_select_date),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_select_time),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_description),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_referall_note),
                getAssets());

        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv1),
                getAssets());

        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv2),
                getAssets());

        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv3),
                getAssets());

        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_date),
                getAssets());

        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_time),
                getAssets());

        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_charges),
                getAssets());
        UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.tv_charges_text),
                getAssets());
    }

    /**
     * Sends an event in category "Doctor" with the given action under screen name
     * "android_dr_home_visit", but only while MyConstant.sIsGoogleAnalyticsWorking is true;
     * otherwise nothing is sent.
     */
    public void googleAnalytic(String action) {
        if (MyConstant.sIsGoogleAnalyticsWorking) {
            // Get tracker.
            Tracker t = ((ObviVioApplication) getApplication())
                    .getTracker();
            t.setScreenName("android_dr_home_visit");
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Doctor")
                    .setAction(action)
                    .build());
        }
    }

    /**
     * Handles replies for both requests this screen makes. Only a status of "SUCCESS", in any
     * case, goes on to the requestKey branches. A reply with another status shows its message in a
     * dialog, and a null reply shows the network error toast. Any JSONException, such as a missing
     * message or response key, is only printed, so the screen keeps its current content.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            if (responseData != null && !responseData.isNull("status")
                    && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                // Detail reply: reads the doctor's home visit settings first, then the visit list.
                if (responseData.getString("requestKey").equalsIgnoreCase("get_home_visit_detail")) {
                    if (!responseData.isNull("response")) {
                        // Expects response.Doctor to be an object. If it is absent, getJSONObject
                        // throws and the rest of the reply is dropped through the catch below.
                        JSONObject response = responseData
                                .getJSONObject("response").getJSONObject("Doctor");
                        if (!response.isNull("home_visit_opt")) {
                            home_visit_opt = response.getString("home_visit_opt");
                            home_visit_charges = response.getString("home_visit_charges");
                            // A fee of "0" leaves the field empty, so the doctor must type a fee
                            // before confirm or reschedule passes the check in onClick.
                            if (!home_visit_charges.equalsIgnoreCase("0")) {
                                ((EditText) findViewById(R.id.tv_charges_text)).setText(home_visit_charges);
                            }
                            if (home_visit_opt.equalsIgnoreCase("true")) {
                                home_visit_opt = "1";
                            } else {
                                home_visit_opt = "0";
                            }
                        }
                    }
                    // The visit list is read even when the response key is null; getJSONObject
                    // then throws and nothing below runs.
                    JSONObject response = responseData
                            .getJSONObject("response");
                    if (!response.isNull("HomeVisitArray")) {
                        // Getting Array
                        JSONArray array = response
                                .getJSONArray("HomeVisitArray");
                        if (array != null && array.length() > 0) {
                            // Each entry builds a fresh bean and rewrites the same views, so with
                            // several entries the screen and bean end up showing the last one.
                            for (int i = 0; i < array.length(); i++) {
                                bean = new ContainerData();
                                JSONObject obj = array.getJSONObject(i);
                                // Keys that are absent or JSON null leave the matching bean field
                                // null rather than failing.
                                if (!obj.isNull("home_visit_id")) {
                                    bean.home_visit_id = obj.getString("home_visit_id");
                                }
                                if (!obj.isNull("pat_id")) {
                                    bean.pat_id = obj.getString("pat_id");
                                }
                                if (!obj.isNull("pat_name")) {
                                    bean.pat_name = obj.getString("pat_name");
                                }
                                if (!obj.isNull("pat_gender")) {
                                    bean.pat_gender = obj.getString("pat_gender");
                                }

                                if (!obj.isNull("pat_image")) {
                                    bean.pat_image = obj.getString("pat_image");
                                }
                                if (!obj.isNull("pat_age_or_dob")) {
                                    bean.pat_age_or_dob = obj.getString("pat_age_or_dob");
                                }

                                if (!obj.isNull("home_visit_date")) {
                                    bean.home_visit_date = obj.getString("home_visit_date");
                                }
                                if (!obj.isNull("home_visit_status")) {
                                    bean.home_visit_status = obj.getString("home_visit_status");
                                }
                                if (!obj.isNull("time_of_visit")) {
                                    bean.time_of_visit = obj.getString("time_of_visit");
                                }
                                if (!obj.isNull("patient_address")) {
                                    bean.patient_address = obj.getString("patient_address");
                                }
                                if (!obj.isNull("user_lat")) {
                                    bean.user_lat = obj.getString("user_lat");
                                }
                                if (!obj.isNull("user_long")) {
                                    bean.user_long = obj.getString("user_long");
                                }
                                if (!obj.isNull("payment_status")) {
                                    bean.payment_status = obj.getString("payment_status");
                                }
                                if (!obj.isNull("visit_charges")) {
                                    bean.visit_charges = obj.getString("visit_charges");
                                }
                                if (!obj.isNull("pat_phone_number")) {
                                    bean.pat_phone_number = obj.getString("pat_phone_number");
                                }
                                if (!obj.isNull("re_sch_time")) {
                                    bean.re_sch_time = obj.getString("re_sch_time");
                                }
                                if (!obj.isNull("re_sch_date")) {
                                    bean.re_sch_date = obj.getString("re_sch_date");
                                }
                                if (!obj.isNull("purpose")) {
                                    bean.purpose = obj.getString("purpose");
                                }
                                if ("0".equalsIgnoreCase(bean.home_visit_status)) {
                                }
                                // An empty or missing gender shows "-". "male" in any case shows "M", and
                                // every other value shows "F".
                                if (bean.pat_gender == null || bean.pat_gender.equalsIgnoreCase("")) {
                                    ((TextView) findViewById(R.id.tv_gender)).setText("-");
                                } else if (bean.pat_gender.equalsIgnoreCase("male")) {
                                    ((TextView) findViewById(R.id.tv_gender)).setText("M");
                                } else {
                                    ((TextView) findViewById(R.id.tv_gender)).setText("F");
                                }
                                // An age or date of birth of "0" shows "-"; anything else,
                                // including null, is set as it is.
                                if ("0".equalsIgnoreCase(bean.pat_age_or_dob)) {
                                    ((TextView) findViewById(R.id.tv_dob)).setText("-");
                                } else {
                                    ((TextView) findViewById(R.id.tv_dob)).setText(bean.pat_age_or_dob);
                                }
                                // Loads the patient image, passing profile_default to the loader
                                // as the placeholder.
                                ImageLoader.getInstance(this, R.drawable.profile_default).DisplayImage(bean.pat_image, (ImageView) findViewById(R.id.iv_profile_pic));
                                ((TextView) findViewById(R.id.tv_address)).setText(bean.patient_address);
                                ((TextView) findViewById(R.id.tv_name)).setText(bean.pat_name);
                                ((TextView) findViewById(R.id.tv_referall_note)).setText(bean.purpose);
                                // Status "0" shows the requested home_visit_date in both date
                                // views. Any other status, including a missing one, shows
                                // re_sch_date. The confirm row repeats this rule when it is
                                // tapped.
                                if ("0".equalsIgnoreCase(bean.home_visit_status)) {
                                    ((TextView) findViewById(R.id.tv_select_date)).setText(bean.home_visit_date);
                                    ((TextView) findViewById(R.id.tv_date)).setText(bean.home_visit_date);
                                } else {
                                    ((TextView) findViewById(R.id.tv_select_date)).setText(bean.re_sch_date);
                                    ((TextView) findViewById(R.id.tv_date)).setText(bean.re_sch_date);
                                }
                                // For status "1" or "2", the time shows re_sch_time as sent by the
                                // server. Otherwise time_of_visit picks a part of day: "1"
                                // morning, "2" afternoon, "3" evening, and anything else the "any"
                                // string.
                                if ("1".equalsIgnoreCase(bean.home_visit_status)
                                        || "2".equalsIgnoreCase(bean.home_visit_status)) {
                                    ((TextView) findViewById(R.id.tv_select_time)).setText(bean.re_sch_time);
                                } else {
                                    if ("1".equalsIgnoreCase(bean.time_of_visit)) {
                                        ((TextView) findViewById(R.id.tv_select_time)).setText(getString(R.string.morning_between) + " " + getString(R.string.m8am_12pm));
                                    } else if ("2".equalsIgnoreCase(bean.time_of_visit)) {
                                        ((TextView) findViewById(R.id.tv_select_time)).setText(getString(R.string.afternoon_between) + " " + getString(R.string.a12pm_4pm));
                                    } else if ("3".equalsIgnoreCase(bean.time_of_visit)) {

                                        ((TextView) findViewById(R.id.tv_select_time)).setText(getString(R.string.evening_between) + " " + getString(R.string.e4pm_8pm));
                                    } else {
                                        ((TextView) findViewById(R.id.tv_select_time)).setText(getString(R.string.any));
                                    }
                                }
                            }
                        }
                    }
                } else if (responseData.getString("requestKey")
                        .equalsIgnoreCase("action_home_visit")) {
                    // Action reply: reports RESULT_OK to the caller and closes the screen.
                    setResult(RESULT_OK);
                    finish();
                }

            } else if (responseData != null) {
                showFailureDialog(responseData.getString("message"));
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

    /**
     * Builds a cancelable alert with one OK button that just dismisses it.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                HomeVisitLogDetailDoctorSide.this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // The analytics event goes out on every submit tap, before any check. Confirm needs a
            // time slot and a fee, reschedule also needs a date, and decline sends status "3" with
            // no checks.
            case R.id.tv_submit:
                googleAnalytic("Home Visit Exit");
                if (tab.equalsIgnoreCase("confirm")) {
                    // Only the time label is tested for confirm, because the date label was filled
                    // from the bean and cannot be changed in this mode.
                    if (((TextView) findViewById(R.id.tv_time)).getText().toString().length() > 0) {
                        if (((EditText) findViewById(R.id.tv_charges_text)).getText().toString().length() > 0) {
                            action_home_visit("1");
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Enter Fee",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Please Enter Time Slot",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (tab.equalsIgnoreCase("reschedule")) {
                    if (((TextView) findViewById(R.id.tv_date)).getText().toString().length() > 0) {
                        if (((TextView) findViewById(R.id.tv_time)).getText().toString().length() > 0) {
                            if (((EditText) findViewById(R.id.tv_charges_text)).getText().toString().length() > 0) {
                                action_home_visit("2");
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Enter Fee",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Please Enter Time Slot",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Enter Date",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Decline still sends the current time label, rescheduleDate and fee text,
                    // whatever they hold from an earlier option.
                    action_home_visit("3");
                }
                break;
            case R.id.ll_confirm:
                ((ImageView) findViewById(R.id.iv_confirm)).setImageResource(R.drawable.checked_icon);
                ((ImageView) findViewById(R.id.iv_reschedule)).setImageResource(R.drawable.unchecked_icon);
                ((ImageView) findViewById(R.id.iv_decline)).setImageResource(R.drawable.unchecked_icon);
                findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_time).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_charges).setVisibility(View.VISIBLE);

                // Removing the date row listener keeps the server date in confirm mode; the
                // reschedule row adds the listener back.
                findViewById(R.id.rl_date).setOnClickListener(null);
                tab = "confirm";
                // Switching option clears the picked date and time, so a value chosen under
                // another option is not sent.
                rescheduleDate = "";
                ((TextView) findViewById(R.id.tv_time)).setText("");
                // Before the detail reply arrives, bean is null and the date views are left as
                // they are.
                if (bean != null) {
                    if ("0".equalsIgnoreCase(bean.home_visit_status)) {
                        ((TextView) findViewById(R.id.tv_select_date)).setText(bean.home_visit_date);
                        ((TextView) findViewById(R.id.tv_date)).setText(bean.home_visit_date);
                    } else {
                        ((TextView) findViewById(R.id.tv_select_date)).setText(bean.re_sch_date);
                        ((TextView) findViewById(R.id.tv_date)).setText(bean.re_sch_date);
                    }
                }

                break;
            case R.id.ll_reschedule:
                // Clears both the date and the time, so the doctor must pick new ones before
                // submit passes.
                tab = "reschedule";
                rescheduleDate = "";
                ((TextView) findViewById(R.id.tv_time)).setText("");
                ((TextView) findViewById(R.id.tv_date)).setText("");
                ((ImageView) findViewById(R.id.iv_confirm)).setImageResource(R.drawable.unchecked_icon);
                ((ImageView) findViewById(R.id.iv_reschedule)).setImageResource(R.drawable.checked_icon);
                ((ImageView) findViewById(R.id.iv_decline)).setImageResource(R.drawable.unchecked_icon);
                findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_time).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_charges).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_date).setOnClickListener(this);
                break;
            case R.id.ll_decline:
                tab = "decline";
                ((ImageView) findViewById(R.id.iv_confirm)).setImageResource(R.drawable.unchecked_icon);
                ((ImageView) findViewById(R.id.iv_reschedule)).setImageResource(R.drawable.unchecked_icon);
                ((ImageView) findViewById(R.id.iv_decline)).setImageResource(R.drawable.checked_icon);
                // Decline hides the date, time and fee rows, so the time row can no longer be
                // tapped.
                findViewById(R.id.rl_date).setVisibility(View.GONE);
                findViewById(R.id.rl_time).setVisibility(View.GONE);
                findViewById(R.id.ll_charges).setVisibility(View.GONE);
                break;

            case R.id.rl_date:

                // Captured now to set the minimum date below. The picker itself opens on mYear,
                // mMonth and mDay, which hold the last picked date or today.
                final Calendar mcurrentDate = Calendar.getInstance();
                DatePickerDialog dd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedyear,
                                          int selectedmonth, int selectedday) {
                        mYear = selectedyear;
                        mMonth = selectedmonth;
                        mDay = selectedday;
                        String m = "";
                        // DatePicker months are 0-based, so one is added before padding:
                        // selectedmonth 2 and selectedday 5 give m "03" and d "05".
                        if ((selectedmonth + 1) < 10) {
                            m = "0" + (selectedmonth + 1);
                        } else {
                            m = "" + (selectedmonth + 1);
                        }
                        String d = "";
                        if (selectedday < 10) {
                            d = "0" + selectedday;
                        } else {
                            d = "" + (selectedday);
                        }
                        ((TextView) findViewById(R.id.tv_date)).setText(d + " "
                                + new DateFormatSymbols().getMonths()[Integer
                                .parseInt(m) - 1]);
                        // The label shows the day and the month name, taking index m minus one
                        // from DateFormatSymbols for the default locale (index 2 in the example
                        // above). The request value becomes the year followed by "-03-05".
                        rescheduleDate = selectedyear + "-" + m + "-" + d;

                    }
                }, mYear, mMonth, mDay);
                dd.show();
                dd.setTitle("Select Date");
                // The minimum date is today, at the current hour and one minute before the
                // current minute, so today stays selectable.
                Calendar c = Calendar.getInstance();
                // Calendar is lenient, so at minute 0 the value -1 rolls back to 59 of the
                // previous hour. Seconds and milliseconds keep the values from getInstance.
                c.set(mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH),
                        mcurrentDate.get(Calendar.DAY_OF_MONTH), mcurrentDate
                        .get(Calendar.HOUR_OF_DAY), mcurrentDate
                        .get(Calendar.MINUTE) - 1);
                // Days before today are greyed out in the picker.
                dd.getDatePicker().setMinDate(c.getTimeInMillis());
                break;
            case R.id.rl_time:
                // In confirm mode the slot list follows the patient's time_of_visit: "1", "2" and
                // "3" open the morning, afternoon or evening slots, and "4" first asks for the
                // part of day. Any other value, or a null bean, opens nothing.
                if (tab.equalsIgnoreCase("confirm")) {
                    // Time slots follow the patient's requested part of day
                    if (bean != null) {
                        if ("1".equalsIgnoreCase(bean.time_of_visit)) {
                            showTimeDialog(R.layout.homevisit_timepopup_morning);
                        } else if ("2".equalsIgnoreCase(bean.time_of_visit)) {
                            showTimeDialog(R.layout.homevisit_timepopup_afternoon);
                        } else if ("3".equalsIgnoreCase(bean.time_of_visit)) {
                            showTimeDialog(R.layout.homevisit_timepopup_evening);
                        } else if ("4".equalsIgnoreCase(bean.time_of_visit)) {
                            showDayDialog();
                        }
                    }
                } else {
                    // Let the doctor pick the part of day first
                    showDayDialog();
                }
                break;
            // Part-of-day rows from the day dialog close it and open the matching slot dialog.
            case R.id.ll_morning:
                if (selectDayDialog != null && selectDayDialog.isShowing()) {
                    selectDayDialog.dismiss();
                }
                showTimeDialog(R.layout.homevisit_timepopup_morning);
                break;
            // Slot rows copy the text of the matching tv_1 to tv_4 label in the current slot
            // dialog into the time label. That label is what submit checks and what
            // action_home_visit sends.
            case R.id.ll_1:
                ((TextView) findViewById(R.id.tv_time)).setText(((TextView) showTimeDialog
                        .findViewById(R.id.tv_1)).getText());
                if (showTimeDialog != null && showTimeDialog.isShowing()) {
                    showTimeDialog.dismiss();
                }
                break;
            case R.id.ll_2:
                ((TextView) findViewById(R.id.tv_time)).setText(((TextView) showTimeDialog
                        .findViewById(R.id.tv_2)).getText());
                if (showTimeDialog != null && showTimeDialog.isShowing()) {
                    showTimeDialog.dismiss();
                }
                break;
            case R.id.ll_3:
                ((TextView) findViewById(R.id.tv_time)).setText(((TextView) showTimeDialog
                        .findViewById(R.id.tv_3)).getText());
                if (showTimeDialog != null && showTimeDialog.isShowing()) {
                    showTimeDialog.dismiss();
                }
                break;
            case R.id.ll_4:
                ((TextView) findViewById(R.id.tv_time)).setText(((TextView) showTimeDialog
                        .findViewById(R.id.tv_4)).getText());
                if (showTimeDialog != null && showTimeDialog.isShowing()) {
                    showTimeDialog.dismiss();
                }
                break;
            case R.id.ll_afternoon:
                if (selectDayDialog != null && selectDayDialog.isShowing()) {
                    selectDayDialog.dismiss();
                }
                showTimeDialog(R.layout.homevisit_timepopup_afternoon);
                break;
            case R.id.ll_evening:
                if (selectDayDialog != null && selectDayDialog.isShowing()) {
                    selectDayDialog.dismiss();
                }
                showTimeDialog(R.layout.homevisit_timepopup_evening);
                break;

            default:
                break;
        }
    }

    /**
     * Posts the token stored under "Token" and the home_visit_id intent extra, with method name
     * get_home_visit_detail and the loader on. A failure while building the request is printed and
     * logged, and it ends the call.
     */
    public void get_home_visit_detail() {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setLoader(true);
            rBean.setMethodName("get_home_visit_detail");
            reqEntity.addPart(
                    "token",
                    new StringBody((SharedPreferenceWriter
                            .getInstance(getApplicationContext()).getString(
                                    "Token"))));
            reqEntity.addPart("home_visit_id",
                    new StringBody(getIntent().getStringExtra("home_visit_id")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends the doctor's decision with the same token and home_visit_id as the detail request. It
     * carries the status from onClick ("1" confirm, "2" reschedule, "3" decline), the current time
     * label as re_time_slot, rescheduleDate as re_date and the trimmed fee text as visit_charges.
     */
    public void action_home_visit(String status) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setLoader(true);
            rBean.setMethodName("action_home_visit");
            reqEntity.addPart(
                    "token",
                    new StringBody((SharedPreferenceWriter
                            .getInstance(getApplicationContext()).getString(
                                    "Token"))));
            reqEntity.addPart("home_visit_id",
                    new StringBody(getIntent().getStringExtra("home_visit_id")));
            reqEntity.addPart("status", new StringBody(status));

            reqEntity.addPart("re_time_slot", new StringBody(((TextView) findViewById(R.id.tv_time)).getText().toString()));
            reqEntity.addPart("re_date", new StringBody((rescheduleDate)));
            reqEntity.addPart("visit_charges", new StringBody((((EditText) findViewById(R.id.tv_charges_text)).getText().toString()).trim()));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * One visit entry from HomeVisitArray, with every field a string copied as sent. A field stays
     * null when its key is absent or null.
     */
    private class ContainerData {
        private String home_visit_id;
        private String pat_id;
        private String pat_gender;
        private String re_sch_time;
        private String pat_name;
        private String pat_image;
        private String pat_age_or_dob;
        private String home_visit_date;
        /**
         * Compared with "0", "1" and "2" to choose between the requested and the rescheduled date
         * and time.
         */
        private String home_visit_status;
        /**
         * Codes "1" to "4" select the slot dialog and the part-of-day label.
         */
        private String time_of_visit;
        private String patient_address;
        private String user_lat;
        private String user_long;
        private String payment_status;
        private String visit_charges;
        private String pat_phone_number;
        private String re_sch_date;
        private String purpose;
    }

    /**
     * Only forwards to the superclass; this screen reads no results from other activities.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new part-of-day dialog on every call and routes its morning, afternoon and evening
     * rows to onClick, which closes this dialog and opens the slot dialog.
     */
    private void showDayDialog() {
        try {
            selectDayDialog = new Dialog(
                    HomeVisitLogDetailDoctorSide.this,
                    R.style.ThemeD1NoTitleDim);
            selectDayDialog
                    .setContentView(R.layout.homevisit_timepopup_day);
            selectDayDialog.show();
            selectDayDialog.findViewById(R.id.ll_morning)
                    .setOnClickListener(HomeVisitLogDetailDoctorSide.this);
            selectDayDialog.findViewById(R.id.ll_afternoon)
                    .setOnClickListener(HomeVisitLogDetailDoctorSide.this);
            selectDayDialog.findViewById(R.id.ll_evening)
                    .setOnClickListener(HomeVisitLogDetailDoctorSide.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces showTimeDialog with a new dialog of the given layout. Each slot layout must contain
     * rows ll_1 to ll_4 and labels tv_1 to tv_4, since the rows are wired here and the labels are
     * read in onClick. A missing row throws, and the catch only prints it, after the dialog is
     * already showing.
     */
    private void showTimeDialog(int layout) {
        try {
            showTimeDialog = new Dialog(
                    HomeVisitLogDetailDoctorSide.this,
                    R.style.ThemeD1NoTitleDim);
            showTimeDialog.setContentView(layout);
            showTimeDialog.show();
            showTimeDialog.findViewById(R.id.ll_1)
                    .setOnClickListener(HomeVisitLogDetailDoctorSide.this);
            showTimeDialog.findViewById(R.id.ll_2)
                    .setOnClickListener(HomeVisitLogDetailDoctorSide.this);
            showTimeDialog.findViewById(R.id.ll_3)
                    .setOnClickListener(HomeVisitLogDetailDoctorSide.this);
            showTimeDialog.findViewById(R.id.ll_4)
                    .setOnClickListener(HomeVisitLogDetailDoctorSide.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

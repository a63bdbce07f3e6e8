/*
 * Shows a doctor's bookable time slots for one date and lets the patient pick an available slot.
 * After picking, the patient either books it directly ("Pay Later") or has it checked by the
 * server before a payment screen opens ("Pay Now"). onCreate reads the date from the intent,
 * highlights the weekday and then requests the slots. All three requests go through NetworkHandler
 * with a method name, and getServerResponse branches on a requestKey whose values match those
 * names. The fields id and time hold the chosen slot between the confirmation dialog and the
 * checkExists reply, while discount and doc_ava, read from the slot list, choose the wording of
 * the pay prompt.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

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

/**
 * Activity for choosing and booking a routine appointment slot; it is its own click listener for
 * the back and home icons.
 */
public class RoutineTimeScreen extends Activity implements View.OnClickListener {

    /**
     * Day of month from the "date" extra, shown with its suffix and sent in every request date.
     */
    private int date = 0;
    /**
     * Month text from the "month" extra, used only in the header label.
     */
    private String month = "";
    /**
     * Weekday token set in getBundleData and sent as the "day" field of the slot request.
     */
    private String day = "";
    private int year = 0;
    /**
     * Raw duration string of the selected slot, stored by showConfirmationDialog and passed to the
     * payment screen.
     */
    private String time = "";
    /**
     * When true, getServerResponse keeps only slots whose start time is still ahead of the current
     * clock.
     */
    private boolean today = false;
    /**
     * Slot id of the selected slot, read by checkExists and by the checkExists reply handler.
     */
    private String id = "";
    /**
     * First-discount amount from the last entry of the slot list; empty or "0" means no discount
     * text is shown.
     */
    private String discount="";
    /**
     * Availability flag from the same last entry; "0" picks the discount-only message, any other
     * value with a discount adds the cash back text.
     */
    private String doc_ava = "0";

    @Override
    protected void onResume() {
        super.onResume();
        // The "LANG" preference picks the locale: "hi" in any case selects Hindi, any other value
        // English. Because onResume runs after onCreate, text already set on inflated views is not
        // reloaded by this update.
        if (SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")) {
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routine_time_screen);
        // getBundleData must follow setContentView because it highlights a weekday view, and must
        // precede initView and getAvailableTimeSlots, which read date, month and day.
        getBundleData();
        initView();
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_profession)).setText(getIntent().getStringExtra("profession"));
        ImageLoader.getInstance(RoutineTimeScreen.this, R.drawable.profile_default).DisplayImage(
                getIntent().getStringExtra("image"), (ImageView) findViewById(R.id.iv_profile_pic));
        ((TextView) findViewById(R.id.tv_favorite)).setText(getIntent().getStringExtra("fee") + " INR");
        // Only a "certified" extra equal to "Yes", ignoring case, shows the certified badge.
        if (getIntent().getStringExtra("certified").equalsIgnoreCase("Yes")) {
            findViewById(R.id.iv_ceritifed).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_ceritifed).setVisibility(View.GONE);
        }

        // Slot request goes last, once day and date are known.
        getAvailableTimeSlots();
    } // method end

    /**
     * <p>
     * Method used to initiliaze the view
     * </p>
     */

    private void initView() {
        try {
            findViewById(R.id.iv_back).setOnClickListener(this);
            findViewById(R.id.iv_home).setOnClickListener(this);
            ((TextView) findViewById(R.id.tv_month)).setText(date + extension(date) + " " + month);
            applyFonts();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method Used to apply the TypeFace on all Widgets
     */

    private void applyFonts() {

        // Applies the regular typeface to the header, doctor details, month label and the seven
        // weekday labels.
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_name)), getAssets());

        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_profession)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_favorite)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_month)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_month)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_sun)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_mon)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_tue)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_wed)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_thu)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_fri)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_sat)), getAssets());

    }

    /**
     * <p>
     * Method used to get Data From calling Activity
     * </p>
     */

    private void getBundleData() {

        // Reads date, month, year and the today flag from the extras; the numeric "monthh" extra
        // is read separately where a date string is built.
        date = getIntent().getExtras().getInt("date");
        month = getIntent().getExtras().getString("month");
        year = getIntent().getExtras().getInt("year");
        today = getIntent().getExtras().getBoolean("today");
        // Builds a "yyyy-MM-dd" string from year, "monthh" and date and converts it to
        // milliseconds, only to find the weekday.
        long time = UtilFunction.convertTime(year + "-" + getIntent().getStringExtra("monthh") + "-" + date,
                "yyyy-MM-dd");

        Calendar call = Calendar.getInstance();
        call.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one branch matches; the
        // tokens, including "tues" and "thurs", are sent to the server as written.
        int day = call.get(Calendar.DAY_OF_WEEK);

        if (day == 1) {
            findViewById(R.id.tv_sun).setBackgroundResource(R.drawable.dark_rectangle);
            this.day = "sun";
        } else if (day == 2) {
            findViewById(R.id.tv_mon).setBackgroundResource(R.drawable.dark_rectangle);
            this.day = "mon";
        } else if (day == 3) {
            findViewById(R.id.tv_tue).setBackgroundResource(R.drawable.dark_rectangle);
            this.day = "tues";
        } else if (day == 4) {
            findViewById(R.id.tv_wed).setBackgroundResource(R.drawable.dark_rectangle);
            this.day = "wed";
        } else if (day == 5) {
            findViewById(R.id.tv_thu).setBackgroundResource(R.drawable.dark_rectangle);
            this.day = "thurs";
        } else if (day == 6) {
            findViewById(R.id.tv_fri).setBackgroundResource(R.drawable.dark_rectangle);
            this.day = "fri";
        } else if (day == 7) {
            findViewById(R.id.tv_sat).setBackgroundResource(R.drawable.dark_rectangle);
            this.day = "sat";
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Back just finishes without a result, while home sets RESULT_OK before finishing so the
        // caller receives it.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_home:
                setResult(RESULT_OK);
                finish();
                break;

        }

    }

    /**
     * <p>
     * Method used to show the Confirmation Dialog
     * </p>
     */

    private void showConfirmationDialog1() {

        try {
            // Success notice after a direct booking; it cannot be cancelled, so the timer below is
            // the only way it closes.
            final Dialog dialog = new Dialog(RoutineTimeScreen.this, R.style.ThemeD1NoTitleDim);
            dialog.setContentView(R.layout.qa_submit_dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            UtilFunction.TypeFaceRegular(((TextView) (dialog.findViewById(R.id.tv_confirmation))), getAssets());
            ((TextView) (dialog.findViewById(R.id.tv_confirmation))).setText(getString(R.string.routine_confirm_message));
            dialog.show();
            // After 3000 ms the notice is dismissed, RESULT_OK with extra "res" is returned and
            // the screen finishes; the isShowing check skips this if the dialog is no longer
            // shown.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Intent data = new Intent();
                        data.putExtra("res", "aa");
                        setResult(RESULT_OK, data);
                        finish();

                    }
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from the payment screen, whatever the request code, is passed on and
        // closes this screen too.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * <p>
     * Method used to show the Confirmation Dialog
     * </p>
     */

    private void showConfirmationDialog(final String id, final String time, final String address) {
        try {
            // Slot id and time go into fields because checkExists and its reply read them from
            // there; bookAppointment gets them as arguments instead.
            this.time = time;
            this.id = id;
            final Dialog dialog = new Dialog(RoutineTimeScreen.this, R.style.ThemeD1NoTitleDim);
            dialog.setContentView(R.layout.confirm_dialog_routine);
            // This first dialog can be cancelled by back or an outside tap, leaving the slot
            // highlighted but nothing sent.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            UtilFunction.TypeFaceRegular(((TextView) (dialog.findViewById(R.id.tv_confirmation))), getAssets());
            UtilFunction.TypeFaceRegular(((TextView) (dialog.findViewById(R.id.tv_message))), getAssets());
            ((TextView) (dialog.findViewById(R.id.tv_message))).setText("Clinic : " + address);
            dialog.findViewById(R.id.iv_confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // The builder named dialog shadows the outer Dialog within this listener; the
                    // outer one is already dismissed above.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(RoutineTimeScreen.this);
                    // Message choice: discount empty or "0" gives the plain prompt; otherwise
                    // doc_ava "0" gives the discount offer; any other doc_ava, e.g. discount "50"
                    // with doc_ava "1", adds the cash back text.
                    if (discount.equalsIgnoreCase("") || discount.equalsIgnoreCase("0"))
                        dialog.setMessage("Pay now for confirmed appointment.");
                    else if (doc_ava.equalsIgnoreCase("0") && !discount.equalsIgnoreCase("") && !discount.equalsIgnoreCase("0"))
                        dialog.setMessage("Pay Now to get Rs. " + discount + " off on this appointment.");
                    else
                        dialog.setMessage("Pay Now to get Rs. " + discount + " off on this appointment or avail 100% cash back (applicable with promo code). T&C apply");

                    dialog.setPositiveButton("Pay Now", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A missing or non-numeric "fee" extra leaves fees at 0, so the toast
                            // is shown instead of the server check, as it is for a zero or
                            // negative fee.
                            int fees = 0;
                            try {
                                fees = Integer.parseInt(getIntent().getStringExtra("fee"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (fees > 0) {

                                // Pay Now first asks the server whether the slot can be taken; the
                                // payment screen opens only from that reply.
                                checkExists();

                            } else {
                                Toast.makeText(getApplicationContext(), "Doctor's Consultation fees is unavailable", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    dialog.setNegativeButton("Pay Later", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Pay Later logs an analytics event and books straight away with the
                            // arguments of showConfirmationDialog, skipping the exists check.
                            googleAnalytic("Rountine Appointment Exit");
                            bookAppointment(id, time);

                        }
                    });

                    dialog.show();


                }
            });
            // Cancel icon only closes the dialog, like an outside tap.
            dialog.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * <p>
     * Used to get Date extension suffixes
     * </p>
     */

    public String extension(int i) {
        // Suffix for a day of month; 11, 12 and 13 fall through to "th", while 21 gives "st", 22
        // "nd" and 23 "rd".
        if (i == 1 || i == 21 || i == 31) {
            return "st";
        }
        if (i == 2 || i == 22) {
            return "nd";
        }
        if (i == 3 || i == 23) {
            return "rd";
        }
        return "th";
    }

    /**
     * Slots shown in the grid; filled only by the slot reply and handed to the adapter as the same
     * list object.
     */
    private ArrayList<ContainerDataDoctor> list = new ArrayList<ContainerDataDoctor>();

    /**
     * One slot row: time is the display form split over lines, timeoriginal the raw duration sent
     * when booking, status decides whether it can be picked.
     */
    private class ContainerDataDoctor {
        public String time;
        public String timeoriginal;
        public String status;
        public String address;
        public String slotId;
    }

    /**
     * <p>
     * BaseAdaptr Class
     * </p>
     */

    private class TimeAdapter extends BaseAdapter {

        /**
         * Adapter for the slot grid; it draws available slots light with white text and others
         * dark with grey text.
         */
        private ArrayList<ContainerDataDoctor> data;
        private LayoutInflater inflater;
        /**
         * Index of the selected slot, -1 until one is tapped; only that cell shows the watch icon.
         */
        int pos = -1;

        public TimeAdapter(Context context, ArrayList<ContainerDataDoctor> data) {
            super();
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when given one, so every visual property is set below on
            // every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.time_view, null);
            }
            TextView tv = ((TextView) convertView.findViewById(R.id.tv_time));
            UtilFunction.TypeFaceRegular(tv, getAssets());
            tv.setText(data.get(position).time);
            // Status is compared ignoring case; a null status counts as unavailable.
            if ("available".equalsIgnoreCase(data.get(position).status)) {
                tv.setBackgroundResource(R.drawable.light_circle);
                tv.setTextColor(Color.WHITE);
            } else {
                tv.setBackgroundResource(R.drawable.dark_circle_time);
                tv.setTextColor(Color.parseColor("#aaaaaa"));
            }

            if (pos == position) {
                convertView.findViewById(R.id.iv_watch).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.iv_watch).setVisibility(View.INVISIBLE);
            }

            // Listener is set again on every call because a recycled cell may now stand for a
            // different position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                UtilFunction.playSound(getApplicationContext());
                    if ("available".equalsIgnoreCase(data.get(position).status)) {
                        // Storing pos and calling notifyDataSetChanged redraws the grid so the
                        // watch icon moves to the tapped cell before the dialog opens.
                        pos = position;
                        notifyDataSetChanged();

                        showConfirmationDialog(data.get(position).slotId, data.get(position).timeoriginal, data.get(position).address);

                    } else
                        Toast.makeText(v.getContext(), getString(R.string.this_time_slot_is_not_available), Toast.LENGTH_SHORT).show();

                }
            });

            return convertView;
        }

    }

    public void checkExists() {

        // Sends token, doctor id, type "Early", the selected slot id from the field and the date;
        // it depends on showConfirmationDialog having set id first.
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();

            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("checkExists");
            // Patient token comes from the "Token_PATIENT" preference, as in the other two
            // requests.
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("id")));
            reqEntity.addPart("type", new StringBody("Early"));
            reqEntity.addPart("timeSlotId", new StringBody(id));
            reqEntity.addPart("date", new StringBody(year + "-" + getIntent().getStringExtra("monthh") + "-" + date));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building the request are printed and logged, and no request is sent.
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    } // method end

    public void getAvailableTimeSlots() {

        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();

            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            // The method name keeps its double s and must match the requestKey checked in
            // getServerResponse.
            rBean.setMethodName("getAvailableTimeSlotss");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("id")));
            // Sends the weekday token from getBundleData together with date, clinic and fee so the
            // server can list that day's slots.
            reqEntity.addPart("day", new StringBody(day));
            reqEntity.addPart("date", new StringBody(year + "-" + getIntent().getStringExtra("monthh") + "-" + date));
            reqEntity.addPart("clinicId", new StringBody(getIntent().getStringExtra("clinicId")));
            reqEntity.addPart("fees", new StringBody(getIntent().getStringExtra("fee")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    } // method end

    public void bookAppointment(String id, String time) {

        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();

            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("bookAppointment");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("id")));
            // Direct booking sends type "Routine" with the raw duration and slot id of the tapped
            // slot and the built date.
            reqEntity.addPart("appointmentType", new StringBody("Routine"));
            reqEntity.addPart("appointmentTime", new StringBody(time));
            reqEntity.addPart("appointmentTimeSlotId", new StringBody(id));
            reqEntity.addPart("appointmentDate", new StringBody(year + "-" + getIntent().getStringExtra("monthh") + "-" + date));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    } // method end

    /**
     * <p>
     * Method use to get Response from server
     * </p>
     *
     * @param responseData
     */

    public void getServerResponse(JSONObject responseData) {

        try {

            // Success needs a non-null reply whose status equals "SUCCESS" ignoring case; any
            // other non-null reply shows its message and a null reply shows a network error toast.
            if (responseData != null && !responseData.isNull("status")
                    && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {

                if (responseData.getString("requestKey").equalsIgnoreCase("getAvailableTimeSlotss")) {

                    if (!responseData.isNull("Timings")) {
                        JSONArray array = responseData.getJSONArray("Timings");

                        if (array != null && array.length() > 0) {
                            // the last entry carries the discount details, not a slot
                            for (int i = 0; i < array.length() - 1; i++) {
                                JSONObject obj = array.getJSONObject(i);
                                ContainerDataDoctor data = new ContainerDataDoctor();

                                // The duration is split on spaces and its first three tokens
                                // joined with line breaks, e.g. "10:00 - 10:30" becomes three
                                // lines; fewer than three tokens throw and the outer catch ends
                                // the whole parse.
                                if (!obj.isNull("duration")) {

                                    data.time = obj.getString("duration");
                                    data.timeoriginal = obj.getString("duration");
                                    StringTokenizer st = new StringTokenizer(data.time, " ");
                                    data.time = st.nextToken() + "\n" + st.nextToken() + "\n" + st.nextToken();
                                }

                                if (!obj.isNull("status")) {
                                    data.status = obj.getString("status");
                                }
                                if (!obj.isNull("address")) {
                                    data.address = obj.getString("address");
                                }

                                if (!obj.isNull("id")) {
                                    data.slotId = obj.getString("id");
                                }

                                // On today's date a slot is kept only if its start is later than
                                // now; a slot without duration is then dropped.
                                if (today) {
                                    if (!obj.isNull("duration")) {

                                        String arr[] = obj.getString("duration").split(" ");
                                        Calendar cal = Calendar.getInstance();
                                        // HOUR is 0 to 11 and AM_PM is 1 after noon, so adding 12
                                        // gives 24-hour time; at 3:20 PM hour is 15, so "15:30" is
                                        // kept, "15:00" dropped and "16:00" kept.
                                        int time = cal.get(Calendar.AM_PM);
                                        int hour = cal.get(Calendar.HOUR);
                                        if (time == 1) {

                                            hour += 12;

                                        }

                                        // The slot's first token is read as H:mm in 24-hour form;
                                        // an equal hour is decided by minutes, a later hour is
                                        // kept outright.
                                        if (hour <= Integer.parseInt(arr[0].split(":")[0])) {

                                            if (hour == Integer.parseInt(arr[0].split(":")[0])) {
                                                int min = cal.get(Calendar.MINUTE);
                                                if (min < Integer.parseInt(arr[0].split(":")[1]))
                                                    list.add(data);

                                            } else
                                                list.add(data);


                                        }

                                    }
                                } else
                                    list.add(data);

                            }

                            // The last entry supplies discount and doc_ava; with a single entry no
                            // slots are added but these are still read.
                            discount = array.getJSONObject(array.length() - 1).getString("first_discount");
                            doc_ava = array.getJSONObject(array.length() - 1).getString("doct_ava");
                        }

                    }
                    // Shows the grid only when at least one slot survived; otherwise a toast says
                    // none are available.
                    if (list != null && list.size() > 0) {
                        ((GridView) findViewById(R.id.gv_time)).setAdapter(new TimeAdapter(this, list));

                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.time_slot_is_not_available_now), Toast.LENGTH_SHORT)
                                .show();

                } else if (responseData.getString("requestKey").equalsIgnoreCase("bookAppointment")) {


                    // A successful direct booking shows the notice that closes this screen after
                    // three seconds.
                    showConfirmationDialog1();


                } else if (responseData.getString("requestKey").equalsIgnoreCase("checkExists")) {

                    // Successful check opens the payment screen; the extra "doctorid" carries the
                    // selected slot id and "id" carries the doctor id extra.
                    Intent intent = new Intent(RoutineTimeScreen.this, MyAppointmentDoctorPayment.class);

                    intent.putExtra("date", year + "-" + getIntent().getStringExtra("monthh") + "-" + date);
                    intent.putExtra("doctorid", id);
                    intent.putExtra("time", time);
                    intent.putExtra("id", getIntent().getStringExtra("id"));
                    intent.putExtra("name", getIntent().getStringExtra("name"));
                    intent.putExtra("fee", getIntent().getStringExtra("fee"));
                    intent.putExtra("doct_ava", responseData.getJSONObject("response").getString("doct_ava"));
                    intent.putExtra("first_discount", responseData.getJSONObject("response").getString("first_discount"));
                    // Only when doct_ava is "1" is use_discount passed on; 0 adds discount and
                    // promo, other values below 6 such as 3 add discount only, and 6 or more add
                    // neither.
                    if(responseData.getJSONObject("response").getString("doct_ava").equalsIgnoreCase("1")){
                        intent.putExtra("use_discount", responseData.getJSONObject("response").getString("use_discount"));
                        int use_discount = Integer.parseInt(responseData.getJSONObject("response").getString("use_discount"));
                        if(use_discount==0){
                            intent.putExtra("discount", responseData.getJSONObject("response").getString("discount"));
                            intent.putExtra("promo", responseData.getJSONObject("response").getString("promo"));
                        }else if(use_discount<6){
                            intent.putExtra("discount", responseData.getJSONObject("response").getString("discount"));
                        }
                    }


                    // Request code 1; onActivityResult closes this screen when the payment screen
                    // returns RESULT_OK.
                    startActivityForResult(intent, 1);


                }
            } else if (responseData != null) {
                if (this != null) {
                    // The reply must carry "message"; if it does not, the JSONException below is
                    // printed and no dialog appears.
                    showFailureDialog(responseData.getString("message"));
                }
            } else
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

        } catch (JSONException je) {
            // Parse failures are only printed, so the user sees no feedback and slots added before
            // the failure stay in the list.
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFailureDialog(String message) {
        // Plain cancellable dialog with one OK button that only closes it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    public void googleAnalytic(String action) {
        // Get tracker.
        if (MyConstant.sIsGoogleAnalyticsWorking) {
            // Only when the analytics flag is on, the application's tracker sends a "Patient"
            // event with the given action under a fixed screen name.
            Tracker t = ((ObviVioApplication) getApplication()).getTracker();
            t.setScreenName("android_pt_routine_appointment");
            t.send(new HitBuilders.EventBuilder().setCategory("Patient").setAction(action).build());
        }

    }

} // class end

/*
 * Shows appointments in a pull-to-refresh list split into a confirmed tab and a rejected tab. It
 * loads them from the server page by page, and lets the user call, message or email a patient,
 * open their profile or documents, reschedule, cancel, mark attendance and upload a document for
 * each row. Requests go out as multipart forms, and getServerResponse routes the JSON replies by
 * their requestKey. The paging fields and the two row lists are shared by the refresh listener,
 * onActivityResult and getServerResponse. An upload needs four steps in this order: a row's upload
 * button sets patientId and appontmentId, a picker returns a file or link, a document-type screen
 * returns on request 1001, and only then is the upload sent.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.DocumentSelectionScreen;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.fileexplorer.FileSelect;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

/**
 * Handles clicks on the back arrow, the two tab labels and the past-appointments area through one
 * onClick switch, and receives every picker and sub-screen result in onActivityResult.
 */
public class MyAppointmentDoctor extends Activity implements
        View.OnClickListener {

    /**
     * The pull-to-refresh wrapper; ListView below is the list inside it that actually holds the
     * adapter.
     */
    private PullToRefreshListView mPullRefreshListView;
    private ListView ListView;
    /**
     * Rows go into these two lists by each appointment's own status field, not by the JSON array
     * they came from. Both lists are replaced with new objects whenever a myAppointments reply
     * arrives while totalNumberOfRecords is 0.
     */
    private List<ItemRow> itemDataConfirmed = new ArrayList<>();
    private List<ItemRow> itemDataRejected = new ArrayList<>();
    /**
     * Created on the first successful myAppointments reply and pointed at whichever list the
     * current tab selects; it stays null until then.
     */
    private ItemAdapter adapter;
    private DbxChooser mChooser;
    /**
     * Holds a local file path, or a Dropbox link when type is "drop". It is reset to empty when
     * the chosen gallery or camera file cannot be decoded as a bitmap.
     */
    private String upLoadImagePath = "";
    /**
     * Set by a row's upload button just before the picker dialog opens, and read later by
     * uploadImageOrPrescription as form fields.
     */
    private String patientId;
    private String appontmentId;
    /**
     * Either "confirmed" or "rejected". It decides which list the adapter shows and whether
     * getView may show the reschedule and cancel controls.
     */
    private String selected = "confirmed";
    /**
     * Set to "drop" only by the Dropbox result. The file, gallery and camera results reset it to
     * empty, so request 1001 can tell a link from a local file.
     */
    private String type = "";
    /**
     * Taken from the server's totalRecords field. While it is 0, the next myAppointments reply
     * replaces both lists instead of appending to them.
     */
    private int totalNumberOfRecords = 0;
    /**
     * Start index of the page being requested. Each pull that has more records to fetch advances
     * it by offset, so with offset 50 it goes 0, 50, 100.
     */
    private int limit = 0;
    /**
     * Page size sent with every paged request. It is also added to limit to decide whether another
     * page exists.
     */
    private int offset = 50;
    /**
     * True while a pull has advanced limit and its myAppointments response has not arrived yet.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_appointment_doctor);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.example_swipe_lv_list);
        // Only a pull at the bottom of the list starts a refresh, and here a refresh means loading
        // the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Example: with 120 total records and offset 50, limit goes 0 to 50, then 50 to
                // 100. At limit 100 the check is 150 < 120, which is false, so no request is sent.
                if (limit + offset < totalNumberOfRecords) {
                    limit = limit + offset;
                    // Marks the page as pending so that a failed reply can undo the advance of
                    // limit.
                    loadingMore = true;

                    // Sent through myAppointmentsBack, which sends the same fields as
                    // myAppointments; the reply lands in getServerResponse.
                    myAppointmentsBack("" + limit, "" + offset);
                } else {
                    // When there is nothing more to load, the spinner is stopped after 100 ms
                    // without any request.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }, 100);
                }
            }
        });
        // This inner ListView is where getServerResponse sets the adapter.
        ListView = mPullRefreshListView.getRefreshableView();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_confirmed).setOnClickListener(this);
        findViewById(R.id.tv_rejected).setOnClickListener(this);
        findViewById(R.id.rl_past).setOnClickListener(this);
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_confirmed),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_rejected),
                getAssets());

        // Replaces the lists made by the field initializers before the first request goes out.
        itemDataConfirmed = new ArrayList<>();
        itemDataRejected = new ArrayList<>();

        // First load, starting at index 0 with page size 50. Because totalNumberOfRecords is 0,
        // the reply fills the lists from scratch.
        myAppointments("" + limit, "" + offset);
    }

    /**
     * Scales dp by densityDpi / 160 and truncates the result. For example, 10 dp at 320 dpi gives
     * 10 × 2 = 20 px.
     */
    public int convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Routes each result by request code. 12 is the Dropbox chooser, 2 the file browser, 4 the
     * gallery or camera screen, 200 the reschedule screen, and 1001 the document-type screen that
     * finally sends the upload. Any other code with RESULT_OK closes this screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                // Handle the returned Dropbox links.
                DbxChooser.Result result = new DbxChooser.Result(data);
                // The chooser was launched for direct links, so the stored value is a URL rather
                // than a local path.
                upLoadImagePath = result.getLink().toString();

                Intent intent = new Intent(MyAppointmentDoctor.this,
                        DocumentSelectionScreen.class);
                intent.putExtra("title", "Upload Document as");
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.right_to_left,
                        R.anim.left_to_right);
                // Marks the pending upload as a link, so that the 1001 branch sends it as
                // image_url with an extension instead of as a file part.
                type = "drop";
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    upLoadImagePath = data.getStringExtra("FILEPATH");
                    type = "";
                    Intent intent = new Intent(MyAppointmentDoctor.this,
                            DocumentSelectionScreen.class);
                    intent.putExtra("title", "Upload Document as");
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(R.anim.right_to_left,
                            R.anim.left_to_right);
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // A returned path equal to "http" is refused in the same way as a file that cannot
                // be decoded.
                if (!data.getStringExtra("filePath").equalsIgnoreCase("http")) {
                    upLoadImagePath = data.getStringExtra("filePath");
                    type = "";
                    // A path that BitmapFactory cannot decode is treated as unsupported: the path
                    // is cleared and no type screen opens.
                    if (BitmapFactory.decodeFile(upLoadImagePath) != null) {

                        Intent intent = new Intent(MyAppointmentDoctor.this,
                                DocumentSelectionScreen.class);
                        intent.putExtra("title", "Upload Document as");
                        startActivityForResult(intent, 1001);
                        overridePendingTransition(R.anim.right_to_left,
                                R.anim.left_to_right);
                    } else {
                        upLoadImagePath = "";
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.image_not_supported),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.image_not_supported),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // After a reschedule, paging starts over from index 0 with page size 50. Resetting
                // totalNumberOfRecords makes the reply rebuild both lists rather than append
                // duplicates.
                totalNumberOfRecords = 0;
                limit = 0;
                offset = 50;
                myAppointments("" + limit, "" + offset);
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            try {
                if (!type.equalsIgnoreCase("drop")) {
                    uploadImageOrPrescription(upLoadImagePath,
                            data.getStringExtra("result"), "", "");
                } else {
                    // The extension is the text after the last dot of the link; a link ending in
                    // "scan.pdf" sends "pdf". Without a dot, lastIndexOf gives -1 and the whole
                    // link is sent as the extension.
                    uploadImageOrPrescription("",
                            data.getStringExtra("result"),
                            upLoadImagePath, upLoadImagePath
                                    .substring(upLoadImagePath
                                            .lastIndexOf(".") + 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Request codes not handled above, such as those of screens started elsewhere, pass
            // RESULT_OK on to the caller and close this screen.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // The click sound plays for every view routed here, including the past-appointments area.
        UtilFunction.playSound(getApplicationContext());
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            // Highlights the tapped tab label and dims the other with fixed colors, then points
            // the adapter at the matching list.
            case R.id.tv_confirmed:

                findViewById(R.id.tv_confirmed).setBackgroundColor(
                        Color.parseColor("#00000000"));
                findViewById(R.id.tv_rejected).setBackgroundColor(
                        Color.parseColor("#1affffff"));
                ((TextView) findViewById(R.id.tv_confirmed)).setTextColor(Color
                        .parseColor("#89fe17"));
                ((TextView) findViewById(R.id.tv_rejected)).setTextColor(Color
                        .parseColor("#767676"));

                // Before the first reply there is no adapter, so only selected changes; the first
                // reply then builds the adapter from the list that selected names.
                if (adapter != null) {
                    adapter.initalizeList(itemDataConfirmed);
                    adapter.notifyDataSetChanged();
                }
                // selected is updated after the redraw is requested, so the posted redraw reads
                // the new tab when it runs on the main thread.
                selected = "confirmed";

                break;

            case R.id.rl_past:
                // Opens SelectMonth with a plain startActivity, so no result comes back here.
                startActivity(new Intent(this, SelectMonth.class));
                break;

            case R.id.tv_rejected:

                findViewById(R.id.tv_rejected).setBackgroundColor(
                        Color.parseColor("#00000000"));
                findViewById(R.id.tv_confirmed).setBackgroundColor(
                        Color.parseColor("#1affffff"));
                ((TextView) findViewById(R.id.tv_confirmed)).setTextColor(Color
                        .parseColor("#767676"));
                ((TextView) findViewById(R.id.tv_rejected)).setTextColor(Color
                        .parseColor("#89fe17"));

                if (adapter != null) {
                    adapter.initalizeList(itemDataRejected);
                    adapter.notifyDataSetChanged();
                }
                selected = "rejected";

                break;

            default:
                break;
        }

    }

    /**
     * One displayed appointment. It is filled from an Appointment object and a Patient object in
     * getServerResponse and read by the adapter's row binding and click handlers.
     */
    private class ItemRow {
        String address;
        String patientName;
        String age;
        String gender;
        String countrycode;
        String number;
        String appointmentType;
        /**
         * Display form built as day and month name, e.g. "05 Mar"; the raw server date is kept in
         * originalappointmentdate.
         */
        String dateOfAppointment;
        String timeslot;
        String imageUrl;
        String email;
        /**
         * Copied from the appointment's "attended" field. "no" shows the red switch rotated by 180
         * degrees; any other value shows the other switch image.
         */
        String status = "no";
        String id;
        /**
         * Copied from the appointment's "cancelled" field. "yes" makes the row's status label
         * visible.
         */
        String statusCheck;
        String fname = "";
        String lname = "";
        String time_slot_id = "";
        String clinic_id = "";
        String patientId;
        /**
         * Raw date_of_appointment, read as year-month-day. It is compared with today to hide the
         * reschedule and cancel controls and is passed to the profile, documents and reschedule
         * screens.
         */
        String originalappointmentdate;


    }

    /**
     * Caches a row's child views so that a recycled row can be bound again without new
     * findViewById calls; it is stored on the row with setTag.
     */
    static class NewsHolder {
        LinearLayout ll_views;
        LinearLayout ll_top;
        LinearLayout ll_reschedule_delete;
        HorizontalScrollView hs;
        RelativeLayout rl_details;
        TextView tv_name;
        TextView tv_email;
        TextView tv_msg;
        TextView tv_call;
        TextView tv_reschedule;
        TextView tv_delete;
        TextView tv_view;
        TextView tv_upload;
        TextView tv_appointmenttype;
        TextView tv_image_date;
        TextView tv_time;
        TextView tv_address;
        TextView tv_status;
        ImageView ivImage;
        ImageView iv_switch;
        ImageView iv_reschedule;
        ImageView iv_cancel;

    }

    /**
     * Binds ItemRow objects to rows of the given layout. The list can be swapped with
     * initalizeList, which must be followed by notifyDataSetChanged for the change to show.
     */
    public class ItemAdapter extends BaseAdapter {
        List<ItemRow> data;
        Context context;
        int layoutResID;

        public ItemAdapter(Context context, int layoutResourceId,
                           List<ItemRow> data) {
            this.data = data;
            this.context = context;
            this.layoutResID = layoutResourceId;

        }

        /**
         * Only swaps the reference. getServerResponse calls this after both lists were replaced by
         * new objects, because the adapter would otherwise keep showing the old ones.
         */
        public void initalizeList(List<ItemRow> data) {
            this.data = data;
        }

        /**
         * Inflates a row and its holder only when no recycled row is given, then rebinds every
         * value and listener for the current position. Listeners capture this position, so a
         * recycled row always acts on the item it now shows.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            NewsHolder holder = null;

            View row = convertView;

            if (row == null) {
                Activity activity = (Activity) context;
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(layoutResID, parent, false);

                holder = new NewsHolder();

                holder.iv_switch = (ImageView) row.findViewById(R.id.iv_switch);
                holder.iv_reschedule = (ImageView) row.findViewById(R.id.iv_reschedule);
                holder.iv_cancel = (ImageView) row.findViewById(R.id.iv_cancel);
                holder.hs = (HorizontalScrollView) row.findViewById(R.id.hs);
                // Opens the horizontal scroll 200 dp in, converted with convertToPixel. At a
                // density of 2.0 that is 400 px; the same scroll is repeated below for recycled
                // rows.
                holder.hs.scrollTo(convertToPixel(200, context), 0);
                holder.ll_views = (LinearLayout) row
                        .findViewById(R.id.ll_views);
                holder.ll_top = (LinearLayout) row.findViewById(R.id.ll_top);
                holder.ll_reschedule_delete = (LinearLayout) row.findViewById(R.id.ll_reschedule_delete);
                holder.rl_details = (RelativeLayout) row
                        .findViewById(R.id.rl_details);
                holder.tv_call = (TextView) row.findViewById(R.id.tv_call);
                holder.tv_msg = (TextView) row.findViewById(R.id.tv_msg);
                holder.tv_email = (TextView) row.findViewById(R.id.tv_email);
                holder.tv_reschedule = (TextView) row.findViewById(R.id.tv_reschedule);
                holder.tv_delete = (TextView) row.findViewById(R.id.tv_delete);
                holder.tv_image_date = (TextView) row.findViewById(R.id.tv_image_date);
                holder.tv_name = (TextView) row.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) row.findViewById(R.id.tv_time);
                holder.tv_address = (TextView) row.findViewById(R.id.tv_address);
                holder.tv_upload = (TextView) row.findViewById(R.id.tv_upload);
                holder.tv_appointmenttype = (TextView) row.findViewById(R.id.tv_appointmenttype);
                holder.tv_view = (TextView) row.findViewById(R.id.tv_view);
                holder.tv_status = (TextView) row.findViewById(R.id.tv_status);
                holder.ivImage = (ImageView) row.findViewById(R.id.iv_image);

                // Makes the details panel exactly one screen width wide inside the horizontal
                // scroll view.
                setWidth(holder.rl_details);

                applyfonts(row);
                row.setTag(holder);

                // Only for the first eight positions, and only when their row is newly inflated, a
                // full redraw is scheduled 10 ms later. That makes getView run again for the
                // visible rows.
                if (position == 4 || position == 5 || position == 6
                        || position == 7 || position == 2 || position == 3
                        || position == 1 || position == 0) {

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ItemAdapter.this.notifyDataSetChanged();
                        }
                    }, 10);

                }

            } else {
                holder = (NewsHolder) row.getTag();
            }
            holder.hs.scrollTo(convertToPixel(200, context), 0);
            // A new swipe listener is attached on every bind, replacing the one from the row's
            // previous item.
            holder.hs.setOnTouchListener(new OnSwipeTouchListener(holder.hs,
                    1, getApplicationContext()));

            if (data.get(position).status.equalsIgnoreCase("no")) {
                holder.iv_switch.setImageResource(R.drawable.red_switch);
                holder.iv_switch.setRotation(180);
            } else {
                holder.iv_switch.setRotation(0);
                holder.iv_switch
                        .setImageResource(R.drawable.notification_button);
            }

            holder.iv_switch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UtilFunction
                            .playSound(MyAppointmentDoctor.this
                                    .getApplicationContext());

                    // Sends the opposite of the current value. The row itself is not changed here;
                    // the switch image changes only when the list reloads after the
                    // updateAttendStatus reply.
                    if (data.get(position).status.equalsIgnoreCase("no")) {
                        updateAttendStatus(data.get(position).id, "yes");
                    } else {
                        updateAttendStatus(data.get(position).id, "no");
                    }

                }
            });

            holder.tv_appointmenttype.setText(data.get(position).appointmentType);
            holder.tv_image_date.setText(data.get(position).dateOfAppointment);
            holder.tv_name.setText(data.get(position).patientName);

            if (data.get(position).statusCheck.equalsIgnoreCase("yes")) {
                holder.tv_status.setVisibility(View.VISIBLE);
            } else {
                holder.tv_status.setVisibility(View.GONE);
            }

            // The slot is split on line breaks and the first three parts are shown joined by
            // spaces, so "a\nb\nc" shows as "a b c". With fewer than three parts, nextToken throws
            // and the raw slot text is shown instead.
            StringTokenizer st = new StringTokenizer(data.get(position).timeslot, "\n");
            try {
                holder.tv_time.setText(st.nextToken() + " " + st.nextToken() + " " + st.nextToken());
            } catch (Exception e) {
                e.printStackTrace();
                holder.tv_time.setText(data.get(position).timeslot);
            }
            holder.tv_address.setText(data.get(position).address);
            // Loads the patient image into the row, using the default profile drawable as the
            // placeholder.
            ImageLoader.getInstance(MyAppointmentDoctor.this, R.drawable.profile_default)
                    .DisplayImage(data.get(position).imageUrl, holder.ivImage);
            holder.tv_call.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UtilFunction
                            .playSound(MyAppointmentDoctor.this
                                    .getApplicationContext());

                    // Opens the dialer with the number already filled in; the call itself is not
                    // placed.
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                            + data.get(position).number));
                    startActivity(intent);
                }
            });

            holder.tv_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UtilFunction
                            .playSound(MyAppointmentDoctor.this
                                    .getApplicationContext());

                    Intent intent = new Intent(MyAppointmentDoctor.this, DocumentSelectionScreenDoctorSide.class);
                    intent.putExtra("title", "View Documents");
                    intent.putExtra("id", data.get(position).patientId);
                    intent.putExtra("dop", data.get(position).originalappointmentdate);
                    startActivity(intent);

                }
            });

            holder.tv_email.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    UtilFunction
                            .playSound(MyAppointmentDoctor.this
                                    .getApplicationContext());

                    Intent email = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL takes an array, so the single address is wrapped. The rfc822
                    // type asks the chooser to offer mail apps.
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{data.get(position).email});
                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email,
                            "Choose an Email client :"));
                }
            });

            holder.tv_msg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    UtilFunction
                            .playSound(MyAppointmentDoctor.this
                                    .getApplicationContext());

                    final String number = data.get(position).number;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts(
                            "sms", number, null)));
                }
            });

            holder.tv_upload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    UtilFunction
                            .playSound(MyAppointmentDoctor.this
                                    .getApplicationContext());
                    // These two fields must be set before the picker dialog opens, because
                    // uploadImageOrPrescription reads them much later, after two more activity
                    // results.
                    patientId = data.get(position).patientId;
                    appontmentId = data.get(position).id;
                    openFourOptionDialog();
                }
            });

            // The image and the name open the same profile screen with the same extras.
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAppointmentDoctor.this, ViewPatientProfile.class);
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
                    Intent intent = new Intent(MyAppointmentDoctor.this, ViewPatientProfile.class);
                    intent.putExtra("id", data.get(position).patientId);
                    intent.putExtra("doa", data.get(position).originalappointmentdate);
                    intent.putExtra("appointid", data.get(position).id);
                    intent.putExtra("exsist", "Yes");
                    startActivity(intent);
                }
            });
            holder.tv_reschedule.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAppointmentDoctor.this, CreateAppointment.class);
                    intent.putExtra("fname", data.get(position).fname);
                    intent.putExtra("lname", data.get(position).lname);
                    intent.putExtra("code", data.get(position).countrycode);
                    intent.putExtra("mobile", data.get(position).number);
                    intent.putExtra("image", data.get(position).imageUrl);
                    intent.putExtra("email", data.get(position).email);
                    intent.putExtra("gender", data.get(position).gender);
                    intent.putExtra("dob", data.get(position).age);
                    intent.putExtra("appoit_id", data.get(position).id);
                    intent.putExtra("clinic_id", data.get(position).clinic_id);
                    intent.putExtra("time_slot_id", data.get(position).time_slot_id);
                    intent.putExtra("timeslot", data.get(position).timeslot);
                    intent.putExtra("address", data.get(position).address);
                    intent.putExtra("originalappointmentdate", data.get(position).originalappointmentdate);
                    // Uses request 200, so that RESULT_OK from the reschedule screen reloads the
                    // list from the start.
                    startActivityForResult(intent, 200);
                }
            });

            holder.tv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MyAppointmentDoctor.this);
                    dialog.setMessage(getString(R.string.do_you_want_to_cancel));
                    // Only the positive button sends the cancel request; the negative button does
                    // nothing beyond the dialog's own dismissal.
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelAppointment(data.get(position).id);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                }
            });

            // The reschedule and cancel area is shown only in the confirmed tab and only for types
            // other than "Home Visit". It is then hidden again if the appointment is today and its
            // start time has been reached. Appointments on any other day keep it visible.
            if (selected.equalsIgnoreCase("confirmed") &&
                    !data.get(position).appointmentType.equalsIgnoreCase("Home Visit")) {
                // The two icons are hidden on every path through this block; only the container's
                // visibility changes.
                holder.iv_reschedule.setVisibility(View.GONE);
                holder.iv_cancel.setVisibility(View.GONE);
                holder.ll_reschedule_delete.setVisibility(View.VISIBLE);
                try {
                    StringTokenizer st1 = new StringTokenizer(data.get(position).originalappointmentdate, "-");
                    Calendar cal = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, hence the +1 before comparing with the month
                    // part of the date.
                    if (cal.get(Calendar.YEAR) == Integer.parseInt(st1.nextToken())
                            && (cal.get(Calendar.MONTH) + 1) == Integer.parseInt(st1.nextToken())
                            && (cal.get(Calendar.DATE) == Integer.parseInt(st1.nextToken())))

                    {
                        // The hour and minute come from the first space-separated part of the time
                        // already shown. An AM/PM token after the time turns the hour into the 0-23
                        // hour of the day before comparing with HOUR_OF_DAY. For example, a "14:30"
                        // slot hides the controls from 14:30 onward today.
                        StringTokenizer st2 = new StringTokenizer(holder.tv_time.getText().toString(), " ");
                        StringTokenizer st3 = new StringTokenizer(st2.nextToken(), ":");
                        String hour = st3.nextToken();
                        String minute = st3.nextToken();
                        int h = Integer.parseInt(hour);
                        String ampm = st2.hasMoreTokens() ? st2.nextToken() : "";
                        if (ampm.equalsIgnoreCase("PM") && h < 12)
                            h += 12;
                        else if (ampm.equalsIgnoreCase("AM") && h == 12)
                            h = 0;
                        if (cal.get(Calendar.HOUR_OF_DAY) > h) {
                            holder.iv_reschedule.setVisibility(View.GONE);
                            holder.iv_cancel.setVisibility(View.GONE);
                            holder.ll_reschedule_delete.setVisibility(View.GONE);
                        } else if (cal.get(Calendar.HOUR_OF_DAY) == h) {
                            if (cal.get(Calendar.MINUTE) >= Integer.parseInt(minute)) {
                                holder.iv_reschedule.setVisibility(View.GONE);
                                holder.iv_cancel.setVisibility(View.GONE);
                                holder.ll_reschedule_delete.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                holder.iv_reschedule.setVisibility(View.GONE);
                holder.iv_cancel.setVisibility(View.GONE);
                holder.ll_reschedule_delete.setVisibility(View.GONE);
            }

            return row;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Rows are read straight from data by position, so these two methods return fixed
         * placeholders.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Offers four sources, each ending in an activity result: Dropbox on request 12, gallery
         * and camera through TakeImage on request 4, and the file browser on request 2. The dialog
         * is dismissed only when a source actually starts.
         */
        public void openFourOptionDialog() {

            final Dialog dialog = new Dialog(MyAppointmentDoctor.this,
                    R.style.ThemeDialogCustom);
            dialog.setContentView(R.layout.upload_four_options);
            dialog.show();

            dialog.findViewById(R.id.ll_dropbox).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
                            mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK)
                                    .launch(MyAppointmentDoctor.this, 12);
                            dialog.dismiss();
                        }
                    });

            dialog.findViewById(R.id.ll_gallery).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Gallery and camera both need external storage. Without it a toast is
                            // shown and the dialog stays open.
                            boolean checkSdCard = UtilFunction.checkSdCard();
                            if (checkSdCard) {
                                Intent intent = new Intent(
                                        MyAppointmentDoctor.this,
                                        TakeImage.class);
                                intent.putExtra("from", "gallery");
                                startActivityForResult(intent, 4);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.insert_an_sd_card),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

            dialog.findViewById(R.id.ll_camera).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            boolean checkSdCard = UtilFunction.checkSdCard();
                            if (checkSdCard) {
                                Intent intent = new Intent(
                                        MyAppointmentDoctor.this,
                                        TakeImage.class);
                                intent.putExtra("from", "camera");
                                startActivityForResult(intent, 4);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.insert_an_sd_card),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            dialog.findViewById(R.id.ll_documents).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            startActivityForResult(new Intent(
                                    MyAppointmentDoctor.this, FileSelect.class), 2);
                            dialog.dismiss();
                        }
                    });

        }

        /**
         * Reads the current screen width in pixels and writes it into the panel's LinearLayout
         * parameters. The cast assumes the panel's parent is a LinearLayout.
         */
        private void setWidth(RelativeLayout layout) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            MyAppointmentDoctor.this.getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
                    .getLayoutParams();
            params.width = width;
            layout.setLayoutParams(params);
        }

        /**
         * Applies the regular typeface to the row's text views and the bold typeface to the status
         * label, once per newly inflated row.
         */
        private void applyfonts(View v) {
            UtilFunction.TypeFaceRegular(
                    (TextView) v.findViewById(R.id.tv_address), getAssets());
            UtilFunction.TypeFaceRegular(
                    (TextView) v.findViewById(R.id.tv_call), getAssets());
            UtilFunction.TypeFaceRegular(
                    (TextView) v.findViewById(R.id.tv_email), getAssets());
            UtilFunction.TypeFaceRegular(
                    (TextView) v.findViewById(R.id.tv_image_date), getAssets());
            UtilFunction.TypeFaceRegular(
                    (TextView) v.findViewById(R.id.tv_msg), getAssets());
            UtilFunction.TypeFaceRegular(
                    (TextView) v.findViewById(R.id.tv_name), getAssets());
            UtilFunction.TypeFaceRegular(
                    (TextView) v.findViewById(R.id.tv_time), getAssets());
            UtilFunction.TypeFaceRegular(
                    (TextView) v.findViewById(R.id.tv_upload), getAssets());
            UtilFunction.TypeFaceRegular(
                    (TextView) v.findViewById(R.id.tv_view), getAssets());


            UtilFunction.TypeFaceBold(
                    (TextView) v.findViewById(R.id.tv_status), getAssets());

        }

        /**
         * Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
         * pixel; 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
         */
        public int convertToPixel(int input, Context context) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (input * scale + 0.5f);
        }
    }

    /**
     * Sends the pending upload with the ids saved by the row's upload button. A local file is
     * attached as the "document" part only when path is non-empty, while a Dropbox upload passes
     * an empty path with the link and its extension. The method name set on the bean matches the
     * requestKey that getServerResponse checks.
     */
    public void uploadImageOrPrescription(String path, String type,
                                          String image_url, String ext) {

        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("uploadImageOrPrescription");
            reqEntity
                    .addPart(
                            "token",
                            new StringBody(SharedPreferenceWriter.getInstance(
                                    getApplicationContext()).getString(
                                    "Token")));
            reqEntity.addPart("appointId", new StringBody(appontmentId));
            reqEntity.addPart("patientId", new StringBody(patientId));
            reqEntity.addPart("type", new StringBody(type));
            reqEntity.addPart("image_url",
                    new StringBody(image_url));
            reqEntity.addPart("ext",
                    new StringBody(ext));

            if (path != null && !path.equalsIgnoreCase("")) {
                // Every local file is labelled image/jpg, whatever its real type.
                ContentBody user_pic = new FileBody(new File(path),
                        "image/jpg");
                reqEntity.addPart("document", user_pic);
            }

            com.obvivio.network.NetworkHandler networkHandler = new NetworkHandler(
                    rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {

            e.printStackTrace();
            android.util.Log.e("IsCareNeeded", "Exception=" + e.toString());

        }

    }

    /**
     * Requests one page of appointments: limit is the start index and offset the page size, both
     * sent as strings, with empty date and side fields.
     */
    public void myAppointments(String limit, String offset) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("myAppointments");
            reqEntity
                    .addPart(
                            "token",
                            new StringBody(SharedPreferenceWriter.getInstance(
                                    getApplicationContext()).getString(
                                    "Token")));
            reqEntity.addPart("date",
                    new StringBody(""));
            reqEntity.addPart("limit",
                    new StringBody(limit));
            reqEntity.addPart("offset",
                    new StringBody(offset));
            reqEntity.addPart("side",
                    new StringBody(""));

            com.obvivio.network.NetworkHandler networkHandler = new NetworkHandler(
                    rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {

            e.printStackTrace();
            android.util.Log.e("IsCareNeeded", "Exception=" + e.toString());

        }

    }

    /**
     * Sends the same request as myAppointments and differs only by calling setLoader(false) on the
     * bean; the pull-to-refresh listener uses it for later pages.
     */
    public void myAppointmentsBack(String limit, String offset) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setLoader(false);
            rBean.setMethodName("myAppointments");
            reqEntity
                    .addPart(
                            "token",
                            new StringBody(SharedPreferenceWriter.getInstance(
                                    getApplicationContext()).getString(
                                    "Token")));
            reqEntity.addPart("date",
                    new StringBody(""));
            reqEntity.addPart("limit",
                    new StringBody(limit));
            reqEntity.addPart("offset",
                    new StringBody(offset));
            reqEntity.addPart("side",
                    new StringBody(""));

            com.obvivio.network.NetworkHandler networkHandler = new NetworkHandler(
                    rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {

            e.printStackTrace();
            android.util.Log.e("IsCareNeeded", "Exception=" + e.toString());

        }

    }

    /**
     * Sends the new attended value for one appointment. A successful reply triggers a reload of
     * everything loaded so far.
     */
    public void updateAttendStatus(String appointId, String status) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("updateAttendStatus");
            reqEntity
                    .addPart(
                            "token",
                            new StringBody(SharedPreferenceWriter.getInstance(
                                    getApplicationContext()).getString(
                                    "Token")));
            reqEntity.addPart("appointId",
                    new StringBody(appointId));
            reqEntity.addPart("status",
                    new StringBody(status));

            com.obvivio.network.NetworkHandler networkHandler = new NetworkHandler(
                    rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {

            e.printStackTrace();
            android.util.Log.e("IsCareNeeded", "Exception=" + e.toString());

        }

    }

    /**
     * Sends a cancel request for one appointment id, read from the row's Appointment id. Unlike
     * the other requests, it reads the token through this activity rather than the application
     * context.
     */
    public void cancelAppointment(String id) {

        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("cancelAppointment");
            reqEntity.addPart("token",
                    new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
            reqEntity.addPart("appointId",
                    new StringBody(id));

            com.obvivio.network.NetworkHandler networkHandler = new NetworkHandler(
                    rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {

            e.printStackTrace();
            android.util.Log.e("IsCareNeeded", "Exception=" + e.toString());

        }
    }

    /**
     * Handles every reply by its requestKey. Only replies whose status is "SUCCESS" reach the
     * branches. Any other status, or a null reply, goes to the failure branch, which may also undo
     * a pending page advance. JSON errors are caught and logged, which ends handling with nothing
     * shown.
     */
    public void getServerResponse(JSONObject responseData) {

        try {

            if (responseData != null
                    && !responseData.isNull("status")
                    && responseData.getString("status").equalsIgnoreCase(
                    "SUCCESS")) {

                if (responseData.getString("requestKey").equalsIgnoreCase(
                        "myAppointments")) {
                    // Any successful myAppointments reply clears the pending-page flag, including
                    // one sent after an attendance change or a cancel.
                    loadingMore = false;
                    if (!responseData.isNull("response")) {

                // A zero total means a fresh load, so the lists start empty; later pages are
                // appended to the existing lists.
                if (totalNumberOfRecords == 0) {
                    itemDataConfirmed = new ArrayList<>();
                    itemDataRejected = new ArrayList<>();
                }
                        totalNumberOfRecords = Integer.parseInt(responseData.getString("totalRecords"));
                        // getJSONArray throws if the "Confirmed" or "Rejected" key is missing. The
                        // outer catch then stops all remaining handling, including the adapter
                        // update.
                        JSONArray array = responseData.getJSONObject("response").getJSONArray("Confirmed");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                ItemRow data = new ItemRow();
                                JSONObject obj = array.getJSONObject(i);
                                JSONObject appointment = obj.getJSONObject("Appointment");
                                // Emergency and pending appointments are never listed. The same
                                // filter and the same status-based routing are repeated for the
                                // Rejected array below.
                                if (!(appointment.getString("appointment_type").equalsIgnoreCase("Emergency")) &&
                                        !appointment.getString("status").equalsIgnoreCase("pending")) {
                                JSONObject pat = obj.getJSONObject("Patient");
                                data.patientName = pat.getString("first_name") + " " + pat
                                        .getString("last_name");
                                    data.fname = pat.getString("first_name");
                                    data.lname = pat.getString("last_name");
                                data.gender = pat.getString("gender");
                                data.age = pat.getString("age_or_dob");
                                data.countrycode = pat.getString("country_code");
                                data.status = appointment.getString("attended");
                                data.number = pat.getString("phone_number");
                                data.email = pat.getString("email");
                                data.patientId = appointment
                                        .getString("patient_id");
                                data.appointmentType = appointment.getString("appointment_type");
                                    data.originalappointmentdate = appointment.getString("date_of_appointment");
                                String d = appointment.getString("date_of_appointment");
                                StringTokenizer st = new StringTokenizer(d, "-");
                                st.nextToken();
                                    // date_of_appointment is read as year-month-day split on "-".
                                    // The year is skipped, and the shown date is the day followed
                                    // by the month name, so month 7 displays as "Jul". A string
                                    // with fewer than three parts throws, and the catch below
                                    // skips only that row.
                                    String m = numberToDecemberConversion(Integer.parseInt(st.nextToken()));
                                    data.dateOfAppointment = st.nextToken() +" " + m ;
                                data.timeslot = appointment.getString("time_slot");
                                data.imageUrl = pat.getString("ImageUrl");
                                data.address = pat.getString("address");
                                data.id = appointment.getString("id");
                                data.statusCheck = appointment.getString("cancelled");
                                data.time_slot_id = appointment.getString("time_slot_id");
                                data.clinic_id = pat.getString("clinic_id");
                                // Only the status value "confirmed" (in any letter case) goes to
                                // the confirmed tab; every other status goes to the rejected tab.
                                if (appointment.getString("status").equalsIgnoreCase("confirmed")) {
                                    itemDataConfirmed.add(data);
                                } else {
                                    itemDataRejected.add(data);
                                }
                            }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                        }


                JSONArray array1 = responseData.getJSONObject("response").getJSONArray("Rejected");
                        if (array1 != null && array1.length() > 0) {
                            for (int i = 0; i < array1.length(); i++) {
                                try {
                                ItemRow data = new ItemRow();
                                JSONObject obj = array1.getJSONObject(i);
                                JSONObject appointment = obj.getJSONObject("Appointment");
                                if (!(appointment.getString("appointment_type").equalsIgnoreCase("Emergency")) && !appointment.getString("status").equalsIgnoreCase("pending")) {
                                JSONObject pat = obj.getJSONObject("Patient");
                                data.patientName = pat.getString("first_name") + " " + pat
                                        .getString("last_name");
                                    data.fname = pat.getString("first_name");
                                    data.lname = pat.getString("last_name");
                                data.gender = pat.getString("gender");
                                data.age = pat.getString("age_or_dob");
                                data.countrycode = pat.getString("country_code");
                                data.status = appointment.getString("attended");
                                data.number = pat.getString("phone_number");
                                data.email = pat.getString("email");
                                data.patientId = appointment
                                        .getString("patient_id");
                                data.appointmentType = appointment.getString("appointment_type");
                                    data.originalappointmentdate = appointment.getString("date_of_appointment");
                                String d = appointment.getString("date_of_appointment");
                                StringTokenizer st = new StringTokenizer(d, "-");
                                st.nextToken();
                                String m = numberToDecemberConversion(Integer.parseInt(st.nextToken()));
                                data.dateOfAppointment = st.nextToken()+" " + m;
                                data.timeslot = appointment.getString("time_slot");
                                data.imageUrl = pat.getString("ImageUrl");
                                data.address = pat.getString("address");
                                data.id = appointment.getString("id");
                                data.statusCheck = appointment.getString("cancelled");
                                data.time_slot_id = appointment.getString("time_slot_id");
                                data.clinic_id = pat.getString("clinic_id");
                                    if (appointment.getString("status").equalsIgnoreCase("confirmed")) {
                                        itemDataConfirmed.add(data);
                                    } else {
                                        itemDataRejected.add(data);
                                    }
                                }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                        }


                        // Stops the pull spinner once both arrays have been read; this and the
                        // adapter update below run only when the reply contains a "response"
                        // object.
                        mPullRefreshListView.onRefreshComplete();

                // The first reply creates the adapter on the list of the current tab. Later
                // replies re-point it, because the lists may have been replaced by new objects.
                if (adapter == null) {
                    if (selected.equalsIgnoreCase("confirmed")) {
                        adapter = new ItemAdapter(MyAppointmentDoctor.this,
                                R.layout.custom_view_appointment_archieve,
                                itemDataConfirmed);
                    } else {
                        adapter = new ItemAdapter(MyAppointmentDoctor.this,
                                R.layout.custom_view_appointment_archieve,
                                itemDataRejected);
                    }
                            ListView.setAdapter(adapter);
                } else {

                    if (selected.equalsIgnoreCase("confirmed")) {
                        adapter.initalizeList(itemDataConfirmed);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.initalizeList(itemDataRejected);
                        adapter.notifyDataSetChanged();
                    }
                }

                // Posts one more redraw with zero delay, so it runs on a later pass of the main
                // loop after the current one finishes.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {

                            adapter.notifyDataSetChanged();
                        }

                    }
                }, 0);
                        }
                } else if (responseData.getString("requestKey")
                        .equalsIgnoreCase("uploadImageOrPrescription")) {

                    // The server's message is shown in a dialog that can only be closed with its
                    // OK button.
                    showSuccessDialog(responseData.getString("message"));

                } else if (responseData.getString("requestKey")
                        .equalsIgnoreCase("updateAttendStatus")) {

                    // Reloads every row loaded so far in a single request from index 0. With limit
                    // 50 and offset 50, the request is "0" and "100". limit is not changed, so the
                    // next pull still continues after the last page.
                    totalNumberOfRecords = 0;
                    myAppointments("0", "" + (limit + offset));
                } else if (responseData.getString("requestKey")
                        .equalsIgnoreCase("cancelAppointment")) {
                    totalNumberOfRecords = 0;
                    myAppointments("0", "" + (limit + offset));
                }

            } else {

                // The server reported a failure; its message is shown and the pull spinner is
                // stopped. A null response means the request produced nothing, so only a toast is
                // shown. A page that a pull asked for is requested again on the next pull.
                if (loadingMore && (responseData == null || responseData.optString("requestKey")
                        .equalsIgnoreCase("myAppointments"))) {
                    // Undoes the advance made by the pull: with offset 50, a failed request for
                    // limit 100 puts limit back to 50.
                    limit = limit - offset;
                    loadingMore = false;
                }
                if (responseData != null) {
                    showFailureDialog(responseData.getString("message"));
                    mPullRefreshListView.onRefreshComplete();
                } else {
                    Toast.makeText(getApplicationContext(), "Network Error",
                            Toast.LENGTH_SHORT).show();
                    mPullRefreshListView.onRefreshComplete();
                }
            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a month number to its three-letter English name: 1 gives "Jan" and 12 gives "Dec". Any
     * number outside 1 to 12 gives an empty string.
     */
    public String numberToDecemberConversion(int i){
        return i == 1?"Jan":i==2?"Feb":i==3?"Mar":i==4?"Apr":i==5?"May":i==6?"Jun":
                i==7?"Jul":i==8?"Aug":i==9?"Sep":i==10?"Oct":i==11?"Nov":i==12?"Dec":"";
    }

    /**
     * Can be dismissed by the back button or an outside tap as well as by OK.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);

        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        Dialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * setCancelable(false) leaves the OK button as the only way to close the dialog.
     */
    public void showSuccessDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);

        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        Dialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Parses the string with the given pattern, or with the locale's default pattern when the
     * pattern is null, and returns epoch milliseconds. Any parse failure returns -1, so callers
     * must check for -1 before treating the value as a time.
     */
    public Long convertTime(String dateString, String dateFormatString) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat;
        if (dateFormatString != null) {
            dateFormat = new SimpleDateFormat(dateFormatString);
        } else {
            dateFormat = new SimpleDateFormat();
        }

        try {
            Date convertedDate = dateFormat.parse(dateString);
            cal.setTime(convertedDate);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1L;
        }
        return cal.getTimeInMillis();
    }
}

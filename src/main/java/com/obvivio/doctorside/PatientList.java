/*
 * Shows a paged, searchable list of patients fetched from the server. From that list the user
 * opens a patient's profile, edits a patient, or picks a patient for a new appointment. Without
 * search text, rows come from "searchPatients" requests ten at a time, and pulling up at the
 * list's end appends the next page. With search text, one debounced "searchPatientsN" request
 * replaces the rows with its results. getServerResponse receives both kinds of reply and branches
 * on the response's requestKey. The paging fields limit, offset and totalNumberOfRecords, and the
 * lists listOfBean and filtered, are shared by the request methods, the text watcher, the response
 * handler and onActivityResult.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.R;
import com.obvivio.bean.ContactBean;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As its own listener, this activity handles taps on the back arrow and the header text, and
 * touches on the add area.
 */
public class PatientList extends Activity implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * lv is the inner ListView of the pull-to-refresh wrapper, which gets the adapter and the item
     * click listener.
     */
    private ListView lv;
    /**
     * listOfBean holds every row loaded so far from "searchPatients" pages, in server order. Each
     * new page is appended to it.
     */
    private ArrayList<ContactBean> listOfBean;
    /**
     * filtered is the list that item clicks index into. After browse rows are parsed it refers to
     * the same list object as listOfBean; while searching it holds only the search results.
     */
    private ArrayList<ContactBean> filtered;

    /**
     * The adapter is created on the first successful list or search response and is null before
     * then. After that it is reused by swapping its list reference.
     */
    private ContactAdapter adapter;
    /**
     * This handler runs the delayed search. It is created on the first non-empty edit and shared
     * so that later edits can cancel a pending run.
     */
    private Handler handler;
    /**
     * time is the millisecond timestamp the debounced search compares against. 0 means no search
     * text has been typed yet.
     */
    private long time = 0;
    /**
     * This wrapper supplies the pull-up gesture that loads the next page. It must be told
     * onRefreshComplete after every pull, or its loading indicator stays visible.
     */
    private PullToRefreshListView mPullRefreshListView;

    /**
     * totalNumberOfRecords is the server's total row count for the browse list. A value of 0 makes
     * the next "searchPatients" response replace the lists instead of appending to them.
     */
    private int totalNumberOfRecords = 0;
    /**
     * limit is the start index of the last page received and advances by offset when a further
     * page arrives; it is reset to 0 with the search box.
     */
    private int limit = 0;
    /**
     * offset is the page size sent with each request; it is set back to 10 when the search box is
     * cleared.
     */
    private int offset = 10;
    /**
     * This is the first letter of the last row marked as starting a new letter section. It is kept
     * across pages so a page that continues a letter adds no second header.
     */
    private String startingAlphabet = "";

    /**
     * Wires the views and listeners, then requests the first browse page with start 0 and size 10.
     * The extra "createAppointment" switches item clicks and the title to appointment creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientlistwithpulltoreferesh1);

        findViewById(R.id.tv_contact_upperboard_text).setOnClickListener(this);
        (((EditText) findViewById(R.id.et_search)))
                .setHint("Search by Name or Mobile no.");

        findViewById(R.id.iv_back).setOnClickListener(this);
        // Any string-array extra named "hide" removes the done area from the layout.
        if (getIntent().getStringArrayExtra("hide") != null)
            findViewById(R.id.rl_done).setVisibility(View.GONE);
        // Touches on rl go to onTouch, which opens AddPatient when the finger is lifted.
        findViewById(R.id.rl).setOnTouchListener(this);
        findViewById(R.id.rl_contact_upperboard).setVisibility(View.GONE);
        findViewById(R.id.et_search).setVisibility(View.VISIBLE);
        (((EditText) findViewById(R.id.et_search)))
                .addTextChangedListener(watcher);

        applyFonts();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // PULL_FROM_END allows refreshing only by pulling up past the last row, so the gesture
        // serves as "load more".
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        lv = mPullRefreshListView.getRefreshableView();

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Update the LastUpdatedLabel
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Another page is requested only while rows remain past the next start
                        // index and no search text is entered. limit advances by offset when each
                        // page arrives. Example: with a total of 25, requests start at 10 and then
                        // 20; at limit 20, 30 < 25 fails and paging stops.
                        if (limit + offset < totalNumberOfRecords
                                && ((EditText) findViewById(R.id.et_search))
                                .getText().toString().trim()
                                .equalsIgnoreCase("")) {
                            // This sends start limit+offset with size offset. limit itself
                            // advances only when the reply arrives, in getServerResponse.
                            getPatientListBack((limit + offset) + "", offset + "");
                        } else {
                            // With nothing to fetch, completion is posted 100 ms later rather than
                            // called at once. Calling it directly inside onRefresh can leave the
                            // wrapper's loading row shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullRefreshListView.onRefreshComplete();
                                }
                            }, 100);
                        }
                    }

                });
        // The first request uses the loader-showing variant; later pages use getPatientListBack.
        getPatientList(limit + "", offset + "");

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                // The code treats position 0 as a row ahead of the data, so subtracting one gives
                // the index into filtered. For example, a tap on the first patient arrives as
                // position 1 and reads filtered.get(0).
                position = position - 1;
                // In appointment mode the tapped patient's contact details go to CreateAppointment
                // under request code 100. onActivityResult later handles its result.
                if (getIntent() != null
                        && getIntent().getStringExtra("createAppointment") != null) {
                    Intent in = new Intent(PatientList.this,
                            CreateAppointment.class);
                    in.putExtra("fname", filtered.get(position).fname);
                    in.putExtra("lname", filtered.get(position).lname);
                    in.putExtra("code", filtered.get(position).country_code);
                    in.putExtra("mobile", filtered.get(position).phoneNumber);
                    in.putExtra("image", filtered.get(position).imageurl);
                    in.putExtra("email", filtered.get(position).email);
                    in.putExtra("gender", filtered.get(position).gender);
                    in.putExtra("dob", filtered.get(position).dob);

                    startActivityForResult(in, 100);
                } else {
                    UtilFunction.playSound(getApplicationContext());
                    Intent inte = new Intent(PatientList.this,
                            ViewPatientProfile.class);
                    inte.putExtra("id", filtered.get(position).id);
                    // The visit date and appointment id are sent only when non-empty, so
                    // ViewPatientProfile sees them as absent rather than blank.
                    if (!filtered.get(position).last_visit_date
                            .equalsIgnoreCase(""))
                        inte.putExtra("doa",
                                filtered.get(position).last_visit_date);
                    if (!filtered.get(position).appointment_id
                            .equalsIgnoreCase(""))
                        inte.putExtra("appointid",
                                filtered.get(position).appointment_id);
                    inte.putExtra("exsist", filtered.get(position).appointExists);
                    startActivity(inte);
                }
            }

        });
        // The title is changed after the list setup, so the same screen reads "Create Appointment"
        // when opened for picking a patient.
        if (getIntent() != null
                && getIntent().getStringExtra("createAppointment") != null) {
            ((TextView) findViewById(R.id.tv_title))
                    .setText("Create Appointment");

        }
    }
    /**
     * Applies the regular typeface to the title, routine label and search box, and the bold one to
     * the header text, using fonts loaded from the app's assets.
     */
    private void applyFonts() {
        UtilFunction.TypeFaceRegular(
                (TextView) findViewById(R.id.tv_title),
                getAssets());
        UtilFunction.TypeFaceBold(
                (TextView) findViewById(R.id.tv_contact_upperboard_text),
                getAssets());
        UtilFunction.TypeFaceRegular(
                (TextView) findViewById(R.id.tv_rotine),
                getAssets());
        UtilFunction.TypeFaceRegular(
                ((EditText) findViewById(R.id.et_search)),
                getAssets());
    }

    /**
     * Builds the browse request with the given start index and page size, an empty search term and
     * the stored token. The reply is routed to the "searchPatients" branch of getServerResponse.
     * Any exception while building or starting the request is only logged, so the caller gets no
     * result and the list stays as it was.
     */
    public void getPatientList(String limit, String offset) {

        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PatientList.this);
            rBean.setMethodName("searchPatients");
            // Despite the part names, "limit" carries the start index and "offset" the page size,
            // matching how the fields are used elsewhere.
            reqEntity.addPart("limit", new StringBody(limit));
            reqEntity.addPart("offset", new StringBody(offset));
            reqEntity.addPart("searchFor", new StringBody(""));
            // The token is read from shared preferences on every call, so a token stored after
            // this activity started is still used.
            reqEntity.addPart(
                    "token",
                    new StringBody(SharedPreferenceWriter.getInstance(
                            PatientList.this).getString("Token")));
            // The request runs through NetworkHandler with the RequestBean that names the activity
            // and method. The reply comes back through getServerResponse.
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends the current search box text, trimmed, as a single request for the first ten matches.
     * It runs without the loader, because the text watcher shows the progress bar itself before
     * calling it.
     */
    public void searchPatientsN() {

        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PatientList.this);
            rBean.setMethodName("searchPatientsN");
            rBean.setLoader(false);
            // Search always asks for start 0 with size 10. Results are never paged, and pull-up
            // does nothing while text is present.
            reqEntity.addPart("limit", new StringBody("0"));
            reqEntity.addPart("offset", new StringBody("10"));
            reqEntity.addPart("searchFor", new StringBody(
                    ((EditText) findViewById(R.id.et_search)).getText()
                            .toString().trim()));
            reqEntity.addPart(
                    "token",
                    new StringBody(SharedPreferenceWriter.getInstance(
                            PatientList.this).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Same request as getPatientList except that setLoader(false) suppresses the loader. Pull-up
     * paging uses it so that only the pull-to-refresh indicator shows.
     */
    public void getPatientListBack(String limit, String offset) {

        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PatientList.this);
            rBean.setLoader(false);

            rBean.setMethodName("searchPatients");
            reqEntity.addPart("limit", new StringBody(limit));
            reqEntity.addPart("offset", new StringBody(offset));
            reqEntity.addPart("searchFor", new StringBody(""));
            reqEntity.addPart(
                    "token",
                    new StringBody(SharedPreferenceWriter.getInstance(
                            PatientList.this).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Handles every reply. It first clears both progress indicators, then, on status SUCCESS,
     * parses either a browse page or a search result by requestKey. On failure it shows the server
     * message in a dialog, or a "Network Error" toast when there is no reply. Any JSON or other
     * exception is printed and leaves the list as it was.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            findViewById(R.id.pb).setVisibility(View.GONE);
            mPullRefreshListView.onRefreshComplete();
            // A missing or null status counts as failure and falls to the error branch below.
            if (responseData != null && !responseData.isNull("status")
                    && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                JSONArray array;
                if (responseData.getString("requestKey").equalsIgnoreCase(
                        "searchPatients")) {
                    // nextPage decides whether this reply is appended as a further page. It is
                    // false for the first load after a reset and for any total under 10; in those
                    // cases both lists and the section letter start fresh.
                    boolean nextPage = true;
                    // Example: after a clear or a reload from onActivityResult,
                    // totalNumberOfRecords is 0, so the reply replaces the list. With a stored
                    // total of 25 and a reply total of 25, the reply is appended and limit
                    // advances.
                    if (totalNumberOfRecords == 0
                            || Integer.parseInt(responseData
                            .getString("totalRecords")) < 10) {
                        nextPage = false;
                        listOfBean = new ArrayList<ContactBean>();
                        filtered = new ArrayList<ContactBean>();
                        startingAlphabet = "";
                    }
                    // The total is stored after the check above, so the check compares against the
                    // previous reply's count.
                    totalNumberOfRecords = Integer.parseInt(responseData
                            .getString("totalRecords"));


                    // When "response" is null, nothing is parsed and the adapter is not touched.
                    // The list keeps its rows, and a reset made above leaves listOfBean and
                    // filtered as new empty lists the adapter has not been given.
                    if (!responseData.isNull("response")) {
                        array = responseData.getJSONArray("response");
                        // Rows are collected in page first, so a row that throws leaves
                        // listOfBean, which the adapter shows, as it was.
                        ArrayList<ContactBean> page = new ArrayList<ContactBean>();
                        for (int i = 0; i < array.length(); i++) {
                            ContactBean bean = new ContactBean();
                            if (!array.getJSONObject(i).getJSONObject("Patient")
                                    .isNull("first_name")) {
                                if (!array.getJSONObject(i)
                                        .getJSONObject("Patient")
                                        .isNull("last_name"))
                                    bean.name = array.getJSONObject(i)
                                            .getJSONObject("Patient")
                                            .getString("first_name")
                                            + " "
                                            + array.getJSONObject(i)
                                            .getJSONObject("Patient")
                                            .getString("last_name");
                                else
                                    bean.name = array.getJSONObject(i)
                                            .getJSONObject("Patient")
                                            .getString("first_name");
                            }
                            // fname is read even when first_name is null, and its first character
                            // drives the section header. An empty first name throws here and
                            // aborts the whole page.
                            bean.fname = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("first_name");
                            // Mark the first entry of each new starting letter for the section header
                            if (startingAlphabet.equalsIgnoreCase("")) {
                                startingAlphabet = bean.fname.substring(0, 1);
                                bean.newCharacter = true;

                            } else {
                                // Letters are compared ignoring case, so "anna" following "Adam"
                                // stays in the same section.
                                if (bean.fname.substring(0, 1).equalsIgnoreCase(
                                        startingAlphabet)) {
                                    bean.newCharacter = false;
                                } else {
                                    startingAlphabet = bean.fname.substring(0, 1);
                                    bean.newCharacter = true;
                                }
                            }
                            bean.lname = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("last_name");
                            bean.id = array.getJSONObject(i)
                                    .getJSONObject("Patient").getString("id");
                            bean.email = array.getJSONObject(i)
                                    .getJSONObject("Patient").getString("email");
                            bean.imageurl = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("ImageUrl");
                            bean.appointExists = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("appointExists");
                            bean.last_visit_date = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("last_visit_date");
                            bean.last_visit_time = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("last_visit_time");
                            bean.appointment_id = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("appointment_id");
                            bean.gender = array.getJSONObject(i)
                                    .getJSONObject("Patient").getString("gender");
                            bean.dob = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("age_or_dob");

                            bean.country_code = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("country_code");
                            bean.phoneNumber = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("phone_number");
                            bean.patient_id = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("patient_id");
                            bean.medicalCondition = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("medical_conditions");

                            // Only the exact word "Yes", in any case, marks a patient verified;
                            // any other value leaves the edit icon shown.
                            if (array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("verified")
                                    .equalsIgnoreCase("Yes"))
                                bean.verified = true;
                            else
                                bean.verified = false;

                            page.add(bean);
                            // This makes filtered the same list object as listOfBean, so the page
                            // added below is also what item clicks index.
                            filtered = listOfBean;
                        }
                        // The page is appended only after every row parsed, so a failing row
                        // leaves listOfBean unchanged. startingAlphabet, however, keeps any
                        // letters set before the failure.
                        listOfBean.addAll(page);
                        // limit moves to the start of the page just received. Example: start 10
                        // arrives with limit 0 and offset 10, so limit becomes 10 and the next
                        // pull asks for 20.
                        if (nextPage) {
                            limit = limit + offset;
                        }
                        // The adapter shares the listOfBean reference rather than copying it, so
                        // later appends show after notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new ContactAdapter(this, listOfBean);
                            lv.setAdapter(adapter);
                        } else {
                            adapter.listinitial(listOfBean);
                            adapter.notifyDataSetChanged();
                        }

                    }
                } else if (responseData.getString("requestKey").equalsIgnoreCase(
                        "searchPatientsN") && !((EditText) findViewById(R.id.et_search))
                        .getText().toString().trim().equalsIgnoreCase("")) {
                    // This branch runs only while the search box still has text, so a search reply
                    // arriving after the box was cleared is dropped.
                    findViewById(R.id.pat_not_found).setVisibility(View.GONE);
                    // Search results replace filtered but leave listOfBean alone. Clearing the box
                    // later reloads the browse list from the server.
                    filtered = new ArrayList<ContactBean>();
                    // newCharacter is not set for search rows, so the adapter shows no letter
                    // headers for them unless ContactBean defaults it otherwise.
                    if (!responseData.isNull("response")) {
                        array = responseData.getJSONArray("response");

                        for (int i = 0; i < array.length(); i++) {
                            ContactBean bean = new ContactBean();

                            if (!array.getJSONObject(i).getJSONObject("Patient")
                                    .isNull("first_name")) {

                                if (!array.getJSONObject(i)
                                        .getJSONObject("Patient")
                                        .isNull("last_name"))
                                    bean.name = array.getJSONObject(i)
                                            .getJSONObject("Patient")
                                            .getString("first_name")
                                            + " "
                                            + array.getJSONObject(i)
                                            .getJSONObject("Patient")
                                            .getString("last_name");
                                else
                                    bean.name = array.getJSONObject(i)
                                            .getJSONObject("Patient")
                                            .getString("first_name");
                            }
                            bean.fname = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("first_name");
                            bean.lname = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("last_name");
                            bean.id = array.getJSONObject(i)
                                    .getJSONObject("Patient").getString("id");
                            bean.email = array.getJSONObject(i)
                                    .getJSONObject("Patient").getString("email");
                            bean.imageurl = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("ImageUrl");
                            bean.appointExists = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("appointExists");
                            bean.last_visit_date = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("last_visit_date");
                            bean.last_visit_time = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("last_visit_time");
                            bean.appointment_id = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("appointment_id");
                            bean.gender = array.getJSONObject(i)
                                    .getJSONObject("Patient").getString("gender");
                            bean.dob = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("age_or_dob");

                            bean.country_code = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("country_code");
                            bean.phoneNumber = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("phone_number");
                            bean.patient_id = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("patient_id");
                            bean.medicalCondition = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("medical_conditions");

                            if (array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("verified")
                                    .equalsIgnoreCase("Yes"))
                                bean.verified = true;
                            else
                                bean.verified = false;

                            filtered.add(bean);
                        }

                        // Pointing the adapter at filtered makes the list show only search results
                        // until the box is cleared.
                        if (adapter == null) {
                            adapter = new ContactAdapter(this, filtered);
                            lv.setAdapter(adapter);
                        } else {
                            adapter.listinitial(filtered);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // When the search reply has no response array, the server's message is
                        // shown in pat_not_found. The list keeps the empty filtered list set by
                        // the text watcher.
                        findViewById(R.id.pat_not_found).setVisibility(
                                View.VISIBLE);
                        ((TextView) findViewById(R.id.pat_not_found))
                                .setText(responseData.getString("message"));
                    }
                }
            } else {
                // A reply without a "message" key throws here; the catch below prints it and no
                // dialog is shown.
                if (responseData != null)
                    showFailureDialog(responseData.getString("message"));
                else
                    Toast.makeText(getApplicationContext(), "Network Error",
                            Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException je) {
            // JSON errors are printed only. The pull indicator has already been completed at the
            // top, so the list stays usable.
            je.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Shows the message in a cancelable dialog whose only button, OK, dismisses it.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press plays the tap sound, and the activity opens only on release. Returning true
        // consumes the whole gesture, so rl gets no click or long-press handling of its own.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            UtilFunction.playSound(getApplicationContext());
            if (v.getId() == R.id.rl) {
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // AddPatient is opened with request code 1. onActivityResult handles the OK result
            // with data by either forwarding it to CreateAppointment or reloading the list.
            if (v.getId() == R.id.rl) {
                startActivityForResult(new Intent(PatientList.this,
                        AddPatient.class), 1);
            }
        }
        return true;
    }
    /**
     * Plays the tap sound for both handled views before acting.
     */
    @Override
    public void onClick(View v) {
        UtilFunction.playSound(getApplicationContext());

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;



            // Sets checked on every loaded browse row and redraws. Rows shown from a search are
            // not in listOfBean and are not marked.
            case R.id.tv_contact_upperboard_text:
                for (int i = 0; i < listOfBean.size(); i++)
                    listOfBean.get(i).checked = true;
                // The adapter stays null until the first list response is shown; the catch absorbs
                // the exception that notifyDataSetChanged would raise then.
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Adapts whichever list it was last given, browse rows or search results, to patient rows.
     * listinitial swaps the list, and the caller must follow with notifyDataSetChanged.
     */
    public class ContactAdapter extends BaseAdapter {

        /**
         * This is a reference to the caller's list, not a copy, so changes the activity makes to
         * that list appear on the next redraw.
         */
        private ArrayList<ContactBean> mOriginalFlagList;

        private Activity ctx;

        public ContactAdapter(Activity loginScreen,
                              ArrayList<ContactBean> originalFlagList) {
            super();
            ctx = loginScreen;
            mOriginalFlagList = originalFlagList;
        }

        /**
         * Only replaces the reference. The ListView is not told of the change until
         * notifyDataSetChanged is called.
         */
        public void listinitial(ArrayList<ContactBean> originalFlagList) {
            mOriginalFlagList = originalFlagList;
        }

        @Override
        public int getCount() {
            return mOriginalFlagList.size();
        }

        /**
         * getItem always returns null, so callers must read rows from the activity's lists by
         * position, as the click listener does.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Fills one row from the bean at position. The row shows name, gender letter, age or birth
         * date, last or next appointment, photo, medical conditions and a letter header. An edit
         * icon appears for unverified patients.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewCache viewCache;
            // Rows are inflated once and tagged with a ViewCache. Recycled rows reuse the cached
            // views and must have every field set again below, or they keep the previous patient's
            // values.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) ctx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.inflatepatientlist_new, null);
                viewCache = new ViewCache(convertView);
                UtilFunction.TypeFaceRegular(viewCache.name,
                        getAssets());
                convertView.setTag(viewCache);


            } else
                viewCache = (ViewCache) convertView.getTag();

            // A recycled view without a ViewCache tag yields null from this method.
            if (viewCache == null)
                convertView = null;
            else {
                viewCache.name.setText(mOriginalFlagList.get(position).name);
                viewCache.iv.setImageResource(R.drawable.patient);
                // Gender maps empty to "-", "male" in any case to "M", and any other value to "F".
                if(mOriginalFlagList.get(position).gender.equalsIgnoreCase(""))
                    viewCache.gender.setText("-");
                else if(mOriginalFlagList.get(position).gender.equalsIgnoreCase("male"))
                    viewCache.gender.setText("M");
                else
                    viewCache.gender.setText("F");
                // A dob of "0" means no value: the text is blanked and the separating slash
                // hidden.
                if(mOriginalFlagList.get(position).dob.equalsIgnoreCase("0"))
                {
                    viewCache.dob.setText("");
                    viewCache.tv_slash.setVisibility(View.GONE);
                }
                else{
                    viewCache.tv_slash.setVisibility(View.VISIBLE);
                    viewCache.dob.setText(mOriginalFlagList.get(position).dob);
                }
                if (mOriginalFlagList.get(position).verified)
                    viewCache.iv_edit.setVisibility(View.GONE);
                else
                    viewCache.iv_edit.setVisibility(View.VISIBLE);

                // An empty date shows "No Scheduled Appointment". Otherwise the date is parsed as
                // year-month-day and the time's first token as hour:minute.
                if(mOriginalFlagList.get(position).last_visit_date.equalsIgnoreCase(""))
                    viewCache.lst_date.setText("No Scheduled Appointment");
                else{
                    try{
                        // The date is split on '-' and the time's first space- or
                        // newline-separated token on ':'. Example: a time "14:30 x" gives h
                        // "14:30", hour 14 and minute 30.
                        StringTokenizer stk = new StringTokenizer(
                                mOriginalFlagList.get(position).last_visit_date, "-");
                        String h = new StringTokenizer(
                                mOriginalFlagList.get(position).last_visit_time, " \n").nextToken();

                        StringTokenizer stk2 = new StringTokenizer(
                                h, ":");
                        String year=stk.nextToken();
                        String month=stk.nextToken();
                        String date=stk.nextToken();
                        // checkDate decides the "Last" or "Next" label by comparing the
                        // appointment moment with now. The text is the label, then day-month-year,
                        // then h.
                        String a = checkDate(Integer.parseInt(year),
                                Integer.parseInt(month), Integer
                                        .parseInt(date), Integer.parseInt(stk2
                                        .nextToken()), Integer.parseInt(stk2
                                        .nextToken()));

                        viewCache.lst_date.setText(a+" "+date+"-"+month+"-"+year+" "+h);
                    }catch(Exception e){
                        e.printStackTrace();
                        // Fall back to mapping hour labels such as "8 AM" to 24-hour times
                        try{
                            String h="";
                            // This fallback runs when the first parse throws. Example: a time "8
                            // AM" gives first token "8", and asking stk2 for a second token throws
                            // NoSuchElementException, so h becomes "08:00". Labels from 8 AM to 7
                            // PM map to hours 8 through 19, and anything else maps to 20:00.
                            if(mOriginalFlagList.get(position).last_visit_time.startsWith("8 AM"))
                                h="08:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("9 AM"))
                                h="09:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("10 AM"))
                                h="10:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("11 AM"))
                                h="11:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("12 PM"))
                                h="12:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("1 PM"))
                                h="13:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("2 PM"))
                                h="14:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("3 PM"))
                                h="15:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("4 PM"))
                                h="16:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("5 PM"))
                                h="17:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("6 PM"))
                                h="18:00";
                            else if(mOriginalFlagList.get(position).last_visit_time.startsWith("7 PM"))
                                h="19:00";
                            else
                                h="20:00";

                            // The date is parsed again the same way. If it is what made the first
                            // attempt fail, this throws too, and the row's date text is not
                            // updated.
                            StringTokenizer stk = new StringTokenizer(
                                    mOriginalFlagList.get(position).last_visit_date, "-");

                            StringTokenizer stk2 = new StringTokenizer(
                                    h, ":");
                            String year=stk.nextToken();
                            String month=stk.nextToken();
                            String date=stk.nextToken();
                            String a = checkDate(Integer.parseInt(year),
                                    Integer.parseInt(month), Integer
                                            .parseInt(date), Integer.parseInt(stk2
                                            .nextToken()), Integer.parseInt(stk2
                                            .nextToken()));

                            viewCache.lst_date.setText(a+" "+date+"-"+month+"-"+year+" "+h);

                        }catch(Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }

                // The placeholder is set first so a recycled row does not show the previous photo
                // while the loader fetches this one.
                ImageLoader
                        .getInstance(ctx,
                                R.drawable.patient)
                        .DisplayImage(mOriginalFlagList.get(position).imageurl,
                                viewCache.iv);

                // position is final and captured, so the listener edits the patient bound when the
                // row was drawn. AddPatient returns under request code 200, and onActivityResult
                // reloads the list on RESULT_OK.
                viewCache.iv_edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent in = new Intent(PatientList.this, AddPatient.class);
                        in.putExtra("patient_id", mOriginalFlagList.get(position).patient_id);
                        in.putExtra("firstName", mOriginalFlagList.get(position).fname);
                        in.putExtra("lastName", mOriginalFlagList.get(position).lname);
                        in.putExtra("email", mOriginalFlagList.get(position).email);
                        in.putExtra("gender", mOriginalFlagList.get(position).gender);
                        in.putExtra("mobile", mOriginalFlagList.get(position).phoneNumber);
                        in.putExtra("ageOrDob", mOriginalFlagList.get(position).dob);
                        in.putExtra("medicalConditions", mOriginalFlagList.get(position).medicalCondition);
                        in.putExtra("countryCode", mOriginalFlagList.get(position).country_code);
                        in.putExtra("image", mOriginalFlagList.get(position).imageurl);

                        startActivityForResult(in, 200);
                    }
                });
                // A null or empty condition hides the view so the row collapses instead of showing
                // a blank line.
                if (mOriginalFlagList.get(position).medicalCondition != null && !mOriginalFlagList.get(position).medicalCondition.equalsIgnoreCase("")) {
                    viewCache.medical_conditions.setVisibility(View.VISIBLE);
                    viewCache.medical_conditions.setText(mOriginalFlagList.get(position).medicalCondition);
                } else {
                    viewCache.medical_conditions.setVisibility(View.GONE);
                }
                // The header letter is taken from name, while the section break was decided from
                // fname. Both begin with first_name when it is present.
                if (mOriginalFlagList.get(position).newCharacter) {
                    viewCache.tv_header.setVisibility(View.VISIBLE);
                    viewCache.tv_header.setText(mOriginalFlagList.get(position).name.substring(0, 1).toUpperCase());
                } else
                    viewCache.tv_header.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
    /**
     * Holds a row's views, looked up once when it is inflated, so getView can rebind a recycled
     * row without calling findViewById again.
     */
    static class ViewCache {
        public final TextView name;
        public final TextView medical_conditions;
        public final TextView gender;
        public final TextView dob;
        public final TextView lst_date;
        public final TextView tv_slash;
        public final ImageView iv;
        public final TextView tv_header;
        public final ImageView iv_edit;

        public ViewCache(View base) {

            name = (TextView) base.findViewById(R.id.name);
            medical_conditions = (TextView) base.findViewById(R.id.medical_conditions);
            gender = (TextView) base.findViewById(R.id.tv_gender);
            dob = (TextView) base.findViewById(R.id.tv_dob);
            lst_date = (TextView) base.findViewById(R.id.tv_lst_date);
            iv = (ImageView) base.findViewById(R.id.iv);
            iv_edit = (ImageView) base.findViewById(R.id.iv_edit);
            tv_slash = (TextView) base.findViewById(R.id.tv_slash);
            tv_header = (TextView) base.findViewById(R.id.tv_header);

        }
    }

    /**
     * Reloads or forwards depending on which screen returned. Request 200 with OK comes from the
     * edit icon; any other OK result that carries data is treated as a new patient; OK without
     * data closes this screen with OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==200&&resultCode==RESULT_OK) {

            // With no search text, total is reset to 0 so the reply replaces the list. The request
            // asks for every row loaded so far in one page; with limit 20 and offset 10 it
            // requests start 0 and size 30.
            if(((EditText)findViewById(R.id.et_search)).getText().toString().trim().length()==0){
                totalNumberOfRecords=0;
                getPatientList("0",""+(limit+offset));
            }
            else
            {
                // With search text, the shown rows are cleared at once and the same search is sent
                // again, so the edited patient reappears with fresh data.
                filtered = new ArrayList<ContactBean>();
                listOfBean=new ArrayList<ContactBean>();
                if(adapter!=null)
                {
                    adapter.listinitial(filtered);
                    adapter.notifyDataSetChanged();
                }
                searchPatientsN();
            }
        }
        else if(resultCode==RESULT_OK&&data!=null){
            // In appointment mode, the new patient's returned fields are passed on to
            // CreateAppointment under request 100 instead of reloading the list.
            if(getIntent()!=null&&getIntent().getStringExtra("createAppointment")!=null)
            {
                Intent in = new Intent(PatientList.this,
                        CreateAppointment.class);
                in.putExtra("fname", data.getStringExtra("fname"));
                in.putExtra("lname", data.getStringExtra("lname"));
                in.putExtra("code", data.getStringExtra("code"));
                in.putExtra("mobile", data.getStringExtra("mobile"));
                in.putExtra("image", data.getStringExtra("image"));
                in.putExtra("email", data.getStringExtra("email"));
                in.putExtra("gender", data.getStringExtra("gender"));
                in.putExtra("dob", data.getStringExtra("dob"));
                startActivityForResult(in, 100);
            }
            else{
                // This reload works the same way as the one for request 200, so a newly added
                // patient appears in place among the loaded rows.
                totalNumberOfRecords=0;
                getPatientList("0",""+(limit+offset));
            }
        }
        else if(resultCode==RESULT_OK)
        {
            // An OK result without data, such as from CreateAppointment, ends this screen and
            // passes OK to its caller.
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drives search from the search box: non-empty text schedules a debounced server search, and
     * empty text returns to the first browse page. Each edit also points the adapter at a new
     * filtered list, which empties the list shown until the reply arrives.
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                // The list is emptied on every keystroke, so stale rows never show beside the text
                // typed.
                filtered = new ArrayList<ContactBean>();

                // Debounce typing before searching on the server
                if (time == 0) {
                    // The first non-empty edit records the time before the search is scheduled,
                    // and time is never set back to 0 after that.
                    time = Calendar.getInstance().getTimeInMillis();

                }
                if (time != 0) {
                    // Each edit drops any pending run, so at most one delayed search waits
                    // at a time.
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                    else
                        handler = new Handler();
                    // The search runs 1000 ms after the latest edit, because every edit cancels
                    // the previous run. With time set at the first edit, that run finds more than
                    // 500 ms elapsed and searches.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // When no more than 500 ms have passed since time, the run only
                            // refreshes time and neither searches nor reposts.
                            if (Calendar.getInstance().getTimeInMillis() - time > 500) {
                                findViewById(R.id.pb).setVisibility(
                                        View.VISIBLE);
                                findViewById(R.id.pat_not_found)
                                        .setVisibility(View.GONE);
                                searchPatientsN();

                            } else {
                                // This branch schedules nothing, so the next search waits for a
                                // further edit.
                                time = Calendar.getInstance().getTimeInMillis();
                            }
                        }
                    }, 1000);
                }
            } else {
                // Clearing the box cancels any pending search, so a delayed run cannot bring back
                // search results after the reset.
                findViewById(R.id.pat_not_found).setVisibility(View.GONE);

                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                // All paging state returns to the first page: total 0 makes the reply replace the
                // lists, and limit 0 with offset 10 requests rows 0 to 9.
                filtered = new ArrayList<ContactBean>();
                listOfBean = new ArrayList<ContactBean>();
                totalNumberOfRecords = 0;
                limit = 0;
                offset = 10;
                getPatientList(limit + "", offset + "");

            }
            // This runs for both branches and shows the new empty filtered list until a reply
            // fills it.
            if (adapter != null) {
                adapter.listinitial(filtered);
                adapter.notifyDataSetChanged();
            }

        }

    };
    /**
     * Returns "Last Appointment:" when the given local date and time is before now, otherwise
     * "Next Appointment:". The month is 1-based, as parsed from the row's date string.
     */
    public String checkDate(int year,int month,int date,int hour,int min) {
        String text = "";
        Calendar c = Calendar.getInstance();
        Date c1 = c.getTime();
        c.set(Calendar.YEAR, year);
        // Calendar months are 0-based, so month 3 is stored as 2.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        // Seconds and milliseconds are zeroed so only the minute-level appointment time is
        // compared against the full current time.
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);

        Date check = c.getTime();
        // An appointment at exactly the current millisecond is not before now, so it is labelled
        // "Next Appointment:".
        if (check.before(c1))
            text = "Last Appointment:";
        else
            text = "Next Appointment:";
        return text;
    }

}

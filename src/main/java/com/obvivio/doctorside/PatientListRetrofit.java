/*
 * Shows a doctor's patients in a pull-to-refresh list, loads them from a server one page at a
 * time, and narrows them with a server-side search typed into et_search. Each request is a
 * multipart form built here and sent through NetworkHandler with a RequestBean. getServerResponse
 * takes a JSON reply and branches on its requestKey, which is compared with the method names the
 * requests set, then appends a page to listOfBean or replaces filtered with search hits. The
 * paging state in limit, offset and totalNumberOfRecords is shared by the refresh listener, the
 * response handler, the text watcher and onActivityResult, so each of them resets or advances it.
 * ContactAdapter draws whichever list it was last given, with letter headers and an appointment
 * label from checkDate.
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

public class PatientListRetrofit extends Activity implements
        View.OnClickListener, View.OnTouchListener {
    /**
     * Every patient loaded so far for the unfiltered list, in server order; the text watcher and a
     * reload replace it with a new empty list.
     */
    private ArrayList<ContactBean> listOfBean;
    /**
     * The list that item clicks index into: after a page is parsed it is the same object as
     * listOfBean, and during a search it holds only the search hits.
     */
    private ArrayList<ContactBean> filtered;
    /**
     * Created on the first successful list or search reply, so it is null before that; later
     * replies swap its list through listinitial.
     */
    private ContactAdapter adapter;
    /**
     * Created by the text watcher on first use and then reused, so removeCallbacksAndMessages can
     * drop a search that is still waiting to run.
     */
    private Handler handler;
    /**
     * Wall-clock milliseconds recorded when the first search is scheduled; zero until a character
     * is first typed.
     */
    private long time = 0;
    private ListView lv;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Total count reported by the server; zero marks that the next searchPatients reply must start
     * a fresh list instead of appending to it.
     */
    private int totalNumberOfRecords = 0;
    /**
     * Start index of the last page appended, sent in the request field named limit; it advances
     * only when a later page arrives, e.g. 0, then 10, then 20 with a page size of 10.
     */
    private int limit = 0;
    /**
     * Page size, sent in the request field named offset. The field itself stays 10; reloads pass
     * limit + offset as the size instead, so one request refetches every row already shown.
     */
    private int offset = 10;
    /**
     * First letter of the previously parsed row's fname, carried across pages so a page that
     * continues the same letter gets no second header; cleared whenever a fresh list starts.
     */
    private String startingAlphabet = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientlistwithpulltoreferesh1);
        findViewById(R.id.tv_contact_upperboard_text).setOnClickListener(this);
        ((EditText) findViewById(R.id.et_search)).setHint("Search by Name or Mobile no.");
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Callers that pass a hide string array extra get no done area.
        if (getIntent().getStringArrayExtra("hide") != null) {
            findViewById(R.id.rl_done).setVisibility(View.GONE);
        }
        // A press on rl opens AddPatient; onTouch handles it.
        findViewById(R.id.rl).setOnTouchListener(this);

        // Only the search box is shown above the list; the upper board text, whose click marks
        // every loaded row checked, is hidden.
        findViewById(R.id.rl_contact_upperboard).setVisibility(View.GONE);
        findViewById(R.id.et_search).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(watcher);
        applyFonts();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Pulling from the end loads the next page, so the list refreshes only at its bottom.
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

                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Another page is requested only while rows remain and the search box is
                        // empty. With limit 10, offset 10 and 25 records, 20 < 25, so the request
                        // starts at 20; with limit 20 the sum 30 is not below 25, and nothing is
                        // fetched.
                        if ((limit + offset < totalNumberOfRecords)
                                && ((EditText) findViewById(R.id.et_search))
                                .getText().toString().trim()
                                .equalsIgnoreCase("")) {

                            // getPatientListBack differs from getPatientList only by
                            // setLoader(false); the limit field is advanced when the reply
                            // arrives, not here.
                            getPatientListBack("" + (limit + offset), "" + offset);
                        } else {
                            // With nothing to load, the refresh still has to be ended; posting it
                            // 100 ms later on a new Handler runs it after onRefresh has returned.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullRefreshListView.onRefreshComplete();
                                }
                            }, 100);
                        }

                    }
                });
        // The first page, start 0 and size 10, is requested as soon as the views are set up.
        getPatientList("" + limit, "" + offset);
        // Clicks read the tapped row from filtered, not from the adapter, whose getItem returns
        // null.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list view has a header row, so shift to the data index
                position = position - 1;
                // In createAppointment mode the chosen patient's details go to CreateAppointment.
                // Request code 100 lets onActivityResult close this screen when that screen
                // returns RESULT_OK without data.
                if ((getIntent() != null)
                        && (getIntent().getStringExtra("createAppointment") != null)) {
                    Intent intent = new Intent(PatientListRetrofit.this,
                            CreateAppointment.class);

                    intent.putExtra("fname",
                            filtered.get(position).fname);
                    intent.putExtra("lname",
                            filtered.get(position).lname);
                    intent.putExtra("code",
                            filtered.get(position).country_code);
                    intent.putExtra("mobile",
                            filtered.get(position).phoneNumber);
                    intent.putExtra("image", filtered.get(position).imageurl);
                    intent.putExtra("email",
                            filtered.get(position).email);
                    intent.putExtra("gender",
                            filtered.get(position).gender);
                    intent.putExtra("dob",
                            filtered.get(position).dob);
                    startActivityForResult(intent, 100);
                } else {
                    // Otherwise the profile screen gets the patient id, plus doa and appointid
                    // only when those fields are non-empty, so the receiving screen sees them
                    // absent rather than blank.
                    UtilFunction.playSound(getApplicationContext());
                    Intent intent = new Intent(PatientListRetrofit.this,
                            ViewPatientProfile.class);
                    intent.putExtra("id",
                            filtered.get(position).id);
                    if (!filtered.get(position).last_visit_date
                            .equalsIgnoreCase("")) {
                        intent.putExtra("doa",
                                filtered.get(position).last_visit_date);
                    }
                    if (!filtered.get(position).appointment_id
                            .equalsIgnoreCase("")) {
                        intent.putExtra("appointid", filtered
                                .get(position).appointment_id);
                    }
                    intent.putExtra("exsist",
                            filtered.get(position).appointExists);
                    startActivity(intent);
                }

            }
        });
        // The same mode check also retitles the screen.
        if ((getIntent() != null)
                && (getIntent().getStringExtra("createAppointment") != null)) {
            ((TextView) findViewById(R.id.tv_title))
                    .setText("Create Appointment");
        }

    }

    /**
     * Applies the regular and bold typefaces from assets to the title, the upper board text,
     * tv_rotine and the search box.
     */
    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),
                getAssets());
        UtilFunction.TypeFaceBold(
                (TextView) findViewById(R.id.tv_contact_upperboard_text),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_rotine),
                getAssets());
        UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_search),
                getAssets());
    }

    /**
     * Requests one page of the unfiltered list with an empty searchFor. getServerResponse treats a
     * reply whose requestKey is searchPatients as such a page.
     */
    public void getPatientList(String limit, String offset) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        // StringBody construction can throw UnsupportedEncodingException. Any failure before
        // execute is only logged, no request goes out, and the list stays as it was.
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PatientListRetrofit.this);
            rBean.setMethodName("searchPatients");
            reqEntity.addPart("limit", new StringBody(limit));
            reqEntity.addPart("offset", new StringBody(offset));
            reqEntity.addPart("searchFor", new StringBody(""));
            // The session token is read from shared preferences under the key Token and sent with
            // every request.
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
                    .getInstance(PatientListRetrofit.this).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends the trimmed search text with fixed limit 0 and offset 10, the same window as the first
     * page of the full list, and with setLoader(false). getServerResponse applies a
     * searchPatientsN reply only while the search box is still non-empty.
     */
    public void searchPatientsN() {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PatientListRetrofit.this);

            rBean.setMethodName("searchPatientsN");
            rBean.setLoader(false);
            reqEntity.addPart("limit", new StringBody("0"));
            reqEntity.addPart("offset", new StringBody("10"));
            reqEntity.addPart("searchFor", new StringBody(((EditText) findViewById(R.id.et_search))
                    .getText().toString().trim()));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
                    .getInstance(PatientListRetrofit.this).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Same request as getPatientList apart from setLoader(false); the pull-to-refresh listener
     * uses it to fetch further pages.
     */
    public void getPatientListBack(String limit, String offset) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PatientListRetrofit.this);
            rBean.setLoader(false);
            rBean.setMethodName("searchPatients");
            reqEntity.addPart("limit", new StringBody(limit));
            reqEntity.addPart("offset", new StringBody(offset));
            reqEntity.addPart("searchFor", new StringBody(""));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
                    .getInstance(PatientListRetrofit.this).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Takes a server reply and routes it by requestKey: a page reply appends to listOfBean and a
     * search reply replaces filtered. A failed or null reply shows the server message or a Network
     * Error toast.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            // The progress bar and the pull-to-refresh spinner are stopped first, so they end on
            // every outcome, including failures and parse errors.
            findViewById(R.id.pb).setVisibility(View.GONE);
            mPullRefreshListView.onRefreshComplete();
            // status must be present and equal SUCCESS, ignoring case; anything else goes to the
            // failure branch below.
            if ((responseData != null)
                    && (!responseData.isNull("status"))
                    && (responseData.getString("status").equalsIgnoreCase("SUCCESS"))) {
                if (responseData.getString("requestKey").equalsIgnoreCase(
                        "searchPatients")) {
                    boolean nextPage = true;
                    // A fresh list starts when no total is known yet (first load, cleared search,
                    // reload) or when the server reports fewer than 10 records in all. In that
                    // case both lists are replaced and limit is not advanced. With 25 records, the
                    // first reply resets and later pages append.
                    if ((totalNumberOfRecords == 0)
                            || (Integer.parseInt(responseData
                            .getString("totalRecords")) < 10)) {
                        nextPage = false;
                        startingAlphabet = "";
                        listOfBean = new ArrayList<ContactBean>();
                        filtered = new ArrayList<ContactBean>();
                    }
                    // The total is stored after the check above, so the check sees the total from
                    // before this reply.
                    totalNumberOfRecords = Integer.parseInt(responseData
                            .getString("totalRecords"));
                    if (!responseData.isNull("response")) {
                        JSONArray array = responseData.getJSONArray(
                                "response");
                        // A missing key makes getString throw. Rows are collected in page first,
                        // so a failure leaves listOfBean as it was and the catch at the end
                        // reports it.
                        ArrayList<ContactBean> page = new ArrayList<ContactBean>();
                        // Each row reads its fields from its nested Patient object. name is set
                        // only when first_name is not JSON null, while fname reads first_name
                        // unconditionally.
                        for (int i = 0; i < array.length(); i++) {
                            ContactBean bean = new ContactBean();
                            // name joins the first and last name with a space, or is the first
                            // name alone when last_name is JSON null.
                            if (!array.getJSONObject(i).getJSONObject("Patient").isNull("first_name")) {
                                if (!array.getJSONObject(i).getJSONObject("Patient").isNull("last_name")) {
                                    bean.name = array.getJSONObject(i).getJSONObject("Patient")
                                            .getString("first_name")
                                            + " "
                                            + array.getJSONObject(i).getJSONObject("Patient")
                                            .getString("last_name");
                                } else {
                                    bean.name = array.getJSONObject(i).getJSONObject("Patient")
                                            .getString("first_name");
                                }
                            }
                            bean.fname = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("first_name");
                            // newCharacter marks a row whose first fname character differs,
                            // ignoring case, from the row before it, so only the first row of each
                            // run gets a header. For fname values Anna, alex, Ben the flags are
                            // true, false, true. An empty fname makes substring throw, which ends
                            // in the catch below.
                            if (startingAlphabet.equalsIgnoreCase("")) {
                                startingAlphabet = bean.fname.substring(0, 1);
                                bean.newCharacter = true;
                            } else {
                                if (bean.fname
                                        .substring(0, 1)
                                        .equalsIgnoreCase(
                                                startingAlphabet)) {
                                    bean.newCharacter = false;
                                } else {
                                    startingAlphabet = bean.fname.substring(0, 1);
                                    bean.newCharacter = true;
                                }
                            }
                            bean.lname = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("last_name");
                            bean.id = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("id");
                            bean.email = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("email");
                            bean.imageurl = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("ImageUrl");
                            bean.appointExists = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("appointExists");
                            bean.last_visit_date = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("last_visit_date");
                            bean.last_visit_time = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("last_visit_time");
                            bean.appointment_id = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("appointment_id");
                            bean.gender = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("gender");
                            bean.dob = array.getJSONObject(i).getJSONObject("Patient")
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
                            bean.medicalCondition = array
                                    .getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("medical_conditions");
                            // verified is true only for the text Yes in any letter case; any other
                            // value, including empty, gives false.
                            if (array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("verified")
                                    .equalsIgnoreCase("Yes"))
                                bean.verified = true;
                            else
                                bean.verified = false;
                            page.add(bean);
                            // filtered ends up as the same list object as listOfBean, so clicks
                            // index the rows the adapter shows. With an empty response array this
                            // line never runs, and filtered keeps its earlier value.
                            filtered = listOfBean;
                        }
                        // addAll appends after any rows already present, so pages keep server
                        // order.
                        listOfBean.addAll(page);
                        // limit moves to the start of the page just added, e.g. from 0 to 10 after
                        // the second page; a fresh list leaves it unchanged.
                        if (nextPage) {
                            limit = limit + offset;
                        }
                        // The adapter is handed listOfBean itself, so later appends show up after
                        // notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new ContactAdapter(
                                    PatientListRetrofit.this, listOfBean);
                            lv.setAdapter(adapter);
                        } else {
                            adapter.listinitial(listOfBean);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (responseData.getString("requestKey").equalsIgnoreCase(
                        "searchPatientsN") && !((EditText) findViewById(R.id.et_search))
                        .getText().toString().trim().equalsIgnoreCase("")) {
                    // A search reply is applied only while the box still holds text. One arriving
                    // after the box was cleared is dropped, so it cannot replace the reloaded full
                    // list.
                    findViewById(R.id.pat_not_found).setVisibility(View.GONE);
                    // Each search reply replaces filtered entirely and leaves listOfBean
                    // untouched; rows built here set neither newCharacter nor startingAlphabet.
                    filtered = new ArrayList<ContactBean>();
                    if (!responseData.isNull("response")) {
                        JSONArray array = responseData.getJSONArray(
                                "response");
                        for (int i = 0; i < array.length(); i++) {
                            ContactBean bean = new ContactBean();

                            if (!array.getJSONObject(i).getJSONObject("Patient").isNull("first_name")) {
                                if (!array.getJSONObject(i).getJSONObject("Patient").isNull("last_name")) {
                                    bean.name = array.getJSONObject(i).getJSONObject("Patient")
                                            .getString("first_name")
                                            + " "
                                            + array.getJSONObject(i).getJSONObject("Patient")
                                            .getString("last_name");
                                } else {
                                    bean.name = array.getJSONObject(i).getJSONObject("Patient")
                                            .getString("first_name");
                                }
                            }
                            bean.fname = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("first_name");
                            bean.lname = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("last_name");
                            bean.id = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("id");
                            bean.email = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("email");
                            bean.imageurl = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("ImageUrl");
                            bean.appointExists = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("appointExists");
                            bean.last_visit_date = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("last_visit_date");
                            bean.last_visit_time = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("last_visit_time");
                            bean.appointment_id = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("appointment_id");
                            bean.gender = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("gender");
                            bean.dob = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("age_or_dob");
                            bean.country_code = array.getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("country_code");
                            bean.phoneNumber = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("phone_number");
                            bean.patient_id = array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("patient_id");
                            bean.medicalCondition = array
                                    .getJSONObject(i)
                                    .getJSONObject("Patient")
                                    .getString("medical_conditions");
                            if (array.getJSONObject(i).getJSONObject("Patient")
                                    .getString("verified")
                                    .equalsIgnoreCase("Yes"))
                                bean.verified = true;
                            else
                                bean.verified = false;
                            filtered.add(bean);
                        }
                        // The adapter is pointed at the search hits rather than at listOfBean.
                        if (adapter == null) {
                            adapter = new ContactAdapter(
                                    PatientListRetrofit.this, filtered);
                            lv.setAdapter(adapter);
                        } else {
                            adapter.listinitial(filtered);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null response array is treated as no match, and the server's message
                        // is shown in pat_not_found.
                        findViewById(R.id.pat_not_found).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.pat_not_found)).setText(responseData.getString("message"));
                    }
                }

            } else {
                // Failures show the server message in a dialog; a null reply only shows a toast.
                if (responseData != null) {
                    showFailureDialog(responseData.getString("message"));
                } else {
                    Toast.makeText(getApplicationContext(), "Network Error",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException je) {
            // JSON parse failures and any other exception end the same way: the stack trace is
            // printed and a short Network Error toast is shown.
            je.printStackTrace();
            Toast.makeText(getApplicationContext(), "Network Error",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Network Error",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows message in a cancelable dialog whose only button, OK, just dismisses it.
     */
    public void showFailureDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();

    }

    /**
     * Handles touches on rl and consumes every event by returning true. A press plays the click
     * sound, and a release opens AddPatient with request code 1, whose RESULT_OK with data leads
     * to a reload or to appointment creation in onActivityResult.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            UtilFunction.playSound(getApplicationContext());
            switch (v.getId()) {
                case R.id.rl:
                    break;

            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.rl:
                    startActivityForResult(new Intent(PatientListRetrofit.this,
                            AddPatient.class), 1);
                    break;
            }
        }
        return true;
    }

    /**
     * Plays the click sound on every click. iv_back closes the screen, and the upper board text
     * sets checked on every loaded row.
     */
    @Override
    public void onClick(View v) {
        UtilFunction.playSound(getApplicationContext());
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_contact_upperboard_text:
                for (int i = 0; i < listOfBean.size(); i++)
                    listOfBean.get(i).checked = true;
                // adapter is null until the first list or search reply, so the refresh call is
                // wrapped and a failure is only printed.
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Request 200 comes from a row's edit icon. Any other request returning RESULT_OK with data
     * either continues to CreateAppointment or reloads the list, and RESULT_OK without data closes
     * this screen with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // With an empty search box, the reload asks for start 0 and every row shown so far
                // in one request: limit 20 and offset 10 give a size of 30. Resetting
                // totalNumberOfRecords makes the reply replace the lists and keep limit at 20.
                if (((EditText) findViewById(R.id.et_search)).getText()
                        .toString().trim().length() == 0) {
                    totalNumberOfRecords = 0;
                    getPatientList("0", "" + (limit + offset));
                } else {
                    // With a search active, the shown hits are cleared at once and the same search
                    // is sent again, so the edited patient appears with its new details.
                    filtered = new ArrayList<ContactBean>();
                    listOfBean = new ArrayList<ContactBean>();
                    if (adapter != null) {
                        adapter.listinitial(filtered);
                        adapter.notifyDataSetChanged();
                    }
                    searchPatientsN();

                }

            }
        } else if (resultCode == RESULT_OK && data != null) {
            // In createAppointment mode, a patient passed back in data goes straight to
            // CreateAppointment with the same extras as a list tap.
            if ((getIntent() != null)
                    && (getIntent().getStringExtra("createAppointment") != null)) {

                Intent intent = new Intent(PatientListRetrofit.this,
                        CreateAppointment.class);

                intent.putExtra("fname",
                        data.getStringExtra("fname"));
                intent.putExtra("lname", data.getStringExtra("lname"));
                intent.putExtra("code", data.getStringExtra("code"));
                intent.putExtra("mobile", data.getStringExtra("mobile"));
                intent.putExtra("image", data.getStringExtra("image"));
                intent.putExtra("email", data.getStringExtra("email"));
                intent.putExtra("gender", data.getStringExtra("gender"));
                intent.putExtra("dob", data.getStringExtra("dob"));
                startActivityForResult(intent, 100);
            } else {
                // Otherwise the full list is reloaded with the same widened window as above.
                totalNumberOfRecords = 0;
                getPatientList("0", "" + (limit + offset));
            }
        } else if (resultCode == RESULT_OK) {
            // RESULT_OK without data, e.g. from CreateAppointment under request 100, is passed on
            // and this screen closes.
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws patient rows from a list it holds by reference; callers change that list through
     * listinitial and must then call notifyDataSetChanged.
     */
    public class ContactAdapter extends BaseAdapter {
        private ArrayList<ContactBean> mOriginalFlagList;
        private Activity ctx;

        public ContactAdapter(Activity loginScreen,
                              ArrayList<ContactBean> originalFlagList) {

            ctx = loginScreen;
            this.mOriginalFlagList = originalFlagList;
        }

        /**
         * Swaps the held reference without copying; nothing is redrawn until notifyDataSetChanged.
         */
        public void listinitial(ArrayList<ContactBean> originalFlagList) {

            this.mOriginalFlagList = originalFlagList;
        }

        @Override
        public int getCount() {
            return mOriginalFlagList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; row data is read straight from the held list.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row, reusing convertView and its ViewCache tag when the list recycles a view,
         * so findViewById runs once per inflated row.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewCache viewCache;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.inflatepatientlist_new, null);
                viewCache = new ViewCache(convertView);
                // The typeface is set only at inflation, because a recycled view keeps it.
                UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            if (viewCache == null) {
                convertView = null;
            } else {
                viewCache.name.setText(mOriginalFlagList.get(position).name);
                // The default picture is set first, so a recycled row starts from it rather than
                // from the previous patient's image.
                viewCache.iv.setImageResource(R.drawable.patient);
                // An empty gender shows -, male in any letter case shows M, and every other value
                // shows F.
                if (mOriginalFlagList.get(position).gender.equalsIgnoreCase("")) {
                    viewCache.gender.setText("-");
                } else if (mOriginalFlagList.get(position).gender
                        .equalsIgnoreCase("male")) {
                    viewCache.gender.setText("M");
                } else {
                    viewCache.gender.setText("F");
                }
                // A dob of exactly "0" hides both the value and its slash; any other value is
                // shown as given.
                if (mOriginalFlagList.get(position).dob
                        .equalsIgnoreCase("0")) {
                    viewCache.dob.setText("");
                    viewCache.tv_slash.setVisibility(View.GONE);
                } else {
                    viewCache.tv_slash.setVisibility(View.VISIBLE);
                    viewCache.dob.setText(mOriginalFlagList.get(position).dob);
                }
                // The edit icon is offered only for unverified patients.
                if (mOriginalFlagList.get(position).verified) {
                    viewCache.iv_edit.setVisibility(View.GONE);
                } else {
                    viewCache.iv_edit.setVisibility(View.VISIBLE);
                }
                // An empty last_visit_date shows No Scheduled Appointment; otherwise the date is
                // split on dashes into year, month and day, and the time on colons.
                if (mOriginalFlagList.get(position).last_visit_date.equalsIgnoreCase("")) {
                    viewCache.lst_date.setText("No Scheduled Appointment");
                } else {
                    try {
                        // The first token of last_visit_time before a space or newline is taken as
                        // the clock time, so "14:30 PM" gives h 14 and mi 30. The label reads the
                        // checkDate prefix, then d-m-y, then 14:30.
                        StringTokenizer st = new StringTokenizer(mOriginalFlagList.get(position).last_visit_date, "-");
                        StringTokenizer stdd = new StringTokenizer(mOriginalFlagList.get(position).last_visit_time, " \n");
                        String time = stdd.nextToken();
                        StringTokenizer tk = new StringTokenizer(time, ":");
                        String y = st.nextToken();
                        String m = st.nextToken();
                        String d = st.nextToken();
                        String h = tk.nextToken();
                        String mi = tk.nextToken();
                        String dd = checkDate(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d),
                                Integer.parseInt(h), Integer.parseInt(mi));
                        viewCache.lst_date.setText(dd + " " + d + "-" + m + "-" + y + " " + time);
                    } catch (Exception e) {
                        // A time such as "8 AM - 9 AM" has no colon in its first token, so reading
                        // the minutes from tk throws and control reaches this catch.
                        e.printStackTrace();
                        // Fall back to mapping "8 AM"-style labels onto 24-hour times
                        try {
                            String time = "";
                            // The startsWith checks run in this order, and a label matching none
                            // of them, such as "9 PM", maps to 20:00.
                            if (mOriginalFlagList.get(position).last_visit_time.startsWith("8 AM")) {
                                time = "08:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("9 AM")) {
                                time = "09:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("10 AM")) {
                                time = "10:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("11 AM")) {
                                time = "11:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("12 PM")) {
                                time = "12:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("1 PM")) {
                                time = "13:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("2 PM")) {
                                time = "14:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("3 PM")) {
                                time = "15:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("4 PM")) {
                                time = "16:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("5 PM")) {
                                time = "17:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("6 PM")) {
                                time = "18:00";
                            } else if (mOriginalFlagList.get(position).last_visit_time.startsWith("7 PM")) {
                                time = "19:00";
                            } else {
                                time = "20:00";
                            }
                            // The date is split the same way as above; if parsing fails again, the
                            // error is only printed.
                            StringTokenizer st = new StringTokenizer(mOriginalFlagList.get(position).last_visit_date, "-");
                            StringTokenizer tk = new StringTokenizer(time, ":");
                            String y = st.nextToken();
                            String m = st.nextToken();
                            String d = st.nextToken();
                            String h = tk.nextToken();
                            String mi = tk.nextToken();
                            String dd = checkDate(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d),
                                    Integer.parseInt(h), Integer.parseInt(mi));
                            viewCache.lst_date.setText(dd + " " + d + "-" + m + "-" + y + " " + time);
                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }
                    }
                }

                ImageLoader.getInstance(ctx, R.drawable.patient).DisplayImage(mOriginalFlagList.get(position).imageurl, viewCache.iv);
                // A new listener per bind captures this position, so the edit icon opens
                // AddPatient for the row currently shown. Request 200 makes onActivityResult
                // refresh the list or the search afterwards.
                viewCache.iv_edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(PatientListRetrofit.this, AddPatient.class);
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
                // Medical conditions are shown only when non-null and non-empty; otherwise the
                // line is removed from the layout.
                if (mOriginalFlagList.get(position).medicalCondition != null &&
                        !mOriginalFlagList.get(position).medicalCondition.equalsIgnoreCase("")) {
                    viewCache.medical_conditions.setVisibility(View.VISIBLE);
                    viewCache.medical_conditions.setText(mOriginalFlagList.get(position).medicalCondition);
                } else {
                    viewCache.medical_conditions.setVisibility(View.GONE);
                }
                // newCharacter marks the first row of each letter. The header shows the first
                // letter of fname, upper-cased.
                if (mOriginalFlagList.get(position).newCharacter) {
                    viewCache.tv_header.setVisibility(View.VISIBLE);
                    viewCache.tv_header.setText(mOriginalFlagList.get(position).fname.substring(0, 1).toUpperCase());
                } else {
                    viewCache.tv_header.setVisibility(View.GONE);
                }

            }

            return convertView;
        }

    }

    /**
     * Holds a row's child views, looked up once when the row is inflated and stored as that view's
     * tag.
     */
    static class ViewCache {
        public final TextView name, medical_conditions, gender, dob, lst_date, tv_slash, tv_header;
        public final ImageView iv, iv_edit;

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
     * Reacts to each edit of et_search. Non-empty text clears the shown rows and schedules a
     * search; empty text cancels any pending search and reloads the first page of the full list.
     */
    TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                filtered = new ArrayList<ContactBean>();
                // The first character typed while time is 0 also records the time before the
                // search is scheduled.
                if (time == 0) {
                    time = Calendar.getInstance().getTimeInMillis();
                }
                    // Each change cancels the search still pending and posts a new one, so a
                    // search runs only after one second without edits.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    } else {
                        handler = new Handler();
                    }
                    // Debounce: only search once typing has paused
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // Compares the wall clock with the stored time. Past 500 ms the
                            // progress bar is shown and the search is sent; otherwise only the
                            // stored time is refreshed.
                            if (Calendar.getInstance().getTimeInMillis() - time > 500) {
                                findViewById(R.id.pb).setVisibility(View.VISIBLE);
                                findViewById(R.id.pat_not_found).setVisibility(View.GONE);
                                searchPatientsN();
                            } else {
                                time = Calendar.getInstance().getTimeInMillis();
                            }
                        }
                    }, 1000);
            } else {
                // Clearing the box resets paging to start 0 and size 10 and zeroes
                // totalNumberOfRecords, so the reply rebuilds the list from scratch.
                findViewById(R.id.pat_not_found).setVisibility(View.GONE);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                filtered = new ArrayList<ContactBean>();
                listOfBean = new ArrayList<ContactBean>();
                totalNumberOfRecords = 0;
                limit = 0;
                offset = 10;
                getPatientList("" + limit, "" + offset);
            }

            // Both branches hand the adapter a new empty filtered list at once, so the old rows
            // disappear until a reply arrives.
            if (adapter != null) {
                adapter.listinitial(filtered);
                adapter.notifyDataSetChanged();
            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

    };

    /**
     * Returns Last Appointment: when the given local date and time is earlier than now, and Next
     * Appointment: otherwise, including an exact match.
     */
    public String checkDate(int y, int m, int d, int hr, int min) {
        String dd = null;
        Calendar c = Calendar.getInstance();
        // now is captured before c is changed, because c is then reused for the target time.
        Date today = c.getTime();
        c.set(Calendar.YEAR, y);
        // Calendar months count from 0, so a month of 3 sets Calendar.MONTH to 2.
        c.set(Calendar.MONTH, m - 1);
        c.set(Calendar.DAY_OF_MONTH, d);
        c.set(Calendar.HOUR_OF_DAY, hr);
        c.set(Calendar.MINUTE, min);
        // Seconds and milliseconds are zeroed so only the given minute counts. A visit at the
        // current minute then compares as earlier once any second of that minute has passed,
        // giving Last Appointment:.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Date dateSpecified = c.getTime();
        if (dateSpecified.before(today)) {
            dd = "Last Appointment:";
        } else {
            dd = "Next Appointment:";
        }
        return dd;
    }

}

/*
 * Shows a search screen where a user either picks a medical condition from a grid or types text to
 * search specialities, doctors and services near a location passed in as "lat" and "lng" string
 * extras. On start it reverse-geocodes those coordinates on a background thread and stores the
 * city and sub-locality in shared fields. A handler on the UI thread then writes them into the
 * location label, and the user can replace them through a location screen. Typing hides the grid,
 * waits on a delayed callback, then hands a multipart search request to NetworkHandler.
 * getServerResponse turns the JSON reply into grouped rows for a RecyclerView. Tapping a condition
 * or a result row opens a doctor list or a doctor detail screen, passing along the coordinates and
 * the current city and locality.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the back arrow and the location label share one onClick
 * switch keyed on view id.
 */
public class ChangeSearch extends Activity implements View.OnClickListener {

    /**
     * City and sub-locality start empty and are filled by the geocoder thread or by the location
     * screen's result. They are sent with every search and forwarded to each DoctorScreen launch.
     */
    private String currentCity = "", locality = "";
    private DataAdapter mAdapter;
    /**
     * Millisecond timestamp used by the typing delay check. It is set at creation and reset
     * whenever a delayed callback fires too soon after it.
     */
    private long time = 0;
    /**
     * Created on the first keystroke that reaches the delayed path and reused afterwards, so a
     * pending search callback can be cancelled by the next keystroke.
     */
    private Handler handler;
    /**
     * Current result rows. The adapter keeps a reference to the list it was given, so a newly
     * assigned list only appears after setAdapter hands it over.
     */
    private ArrayList<ContainerData> listOfBean;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_search);
        // Seeding the timer here means the time == 0 branch in the text watcher is skipped, so the
        // first keystroke goes straight to the delayed path.
        time = Calendar.getInstance().getTimeInMillis();

        applyClicks();
        editTextListener();

        // If either extra is missing or not a number, parsing throws, the exception is printed and
        // no geocoding runs, leaving the label as the layout sets it.
        try {
            getAddressFromLocation(
                    Double.parseDouble(getIntent().getStringExtra("lat")),
                    Double.parseDouble(getIntent().getStringExtra("lng")),
                    getApplicationContext(), new GeocoderHandler());

        } catch (Exception e) {
            e.printStackTrace();
        }
        setMedicalCondition();
    }

    ArrayList<Disease> diseaseList;

    /**
     * Builds the 22 condition tiles from localized names and normal/hover icon pairs and binds
     * them to the grid. A tap maps the localized name back to a fixed English value for the doctor
     * search.
     */
    public void setMedicalCondition() {
        diseaseList = new ArrayList<Disease>();
        diseaseList.add(new Disease(getString(R.string.pregnancy), R.drawable.pregnancy, R.drawable.pregnancy_over, false));
        diseaseList.add(new Disease(getString(R.string.new_born), R.drawable.new_born, R.drawable.new_born_over, false));
        diseaseList.add(new Disease(getString(R.string.blood_pressure), R.drawable.blood_pressure, R.drawable.blood_pressure_over, false));
        diseaseList.add(new Disease(getString(R.string.diabetes), R.drawable.diabetes, R.drawable.diabetes_over, false));
        diseaseList.add(new Disease(getString(R.string.heart_disease), R.drawable.heart_disease, R.drawable.heart_disease_over, false));
        diseaseList.add(new Disease(getString(R.string.bronchial_asthma), R.drawable.bronchial_asthma, R.drawable.bronchial_asthma_over, false));
        diseaseList.add(new Disease(getString(R.string.thyroid), R.drawable.thyroid, R.drawable.thyroid_over, false));
        diseaseList.add(new Disease(getString(R.string.arthritis), R.drawable.arthritis, R.drawable.arthritis_over, false));
        diseaseList.add(new Disease(getString(R.string.spondylosis), R.drawable.spondylosis, R.drawable.spondylosis_over, false));
        diseaseList.add(new Disease(getString(R.string.paralysis), R.drawable.paralysis, R.drawable.paralysis_over, false));
        diseaseList.add(new Disease(getString(R.string.allergies), R.drawable.allergies, R.drawable.allergies_over, false));
        diseaseList.add(new Disease(getString(R.string.cancer), R.drawable.caner, R.drawable.caner_over, false));
        diseaseList.add(new Disease(getString(R.string.hyperacidity), R.drawable.hyperacidity, R.drawable.hyperacidity_over, false));
        diseaseList.add(new Disease(getString(R.string.migraine), R.drawable.migrane, R.drawable.migrane_over, false));
        diseaseList.add(new Disease(getString(R.string.sinsitis), R.drawable.sinsitis, R.drawable.sinsitis_over, false));
        diseaseList.add(new Disease(getString(R.string.anxiety_depression), R.drawable.anxiety_depression, R.drawable.anxiety_depression_over, false));
        diseaseList.add(new Disease(getString(R.string.tuberculosis), R.drawable.tubercul, R.drawable.tubercul_over, false));
        diseaseList.add(new Disease(getString(R.string.aids), R.drawable.aids_ribbon, R.drawable.aids_ribbon_over, false));
        diseaseList.add(new Disease(getString(R.string.epilepsy), R.drawable.epilepsy, R.drawable.epilepsy_over, false));
        diseaseList.add(new Disease(getString(R.string.infertility), R.drawable.intertifility, R.drawable.intertifility_over, false));
        diseaseList.add(new Disease(getString(R.string.genetic_disorder), R.drawable.genetic_disorder, R.drawable.genetic_disorder_over, false));
        diseaseList.add(new Disease(getString(R.string.handicapped), R.drawable.handicapped, R.drawable.handicapped_over, false));
        DiseaseAdapter adapter = new DiseaseAdapter(this, diseaseList);
        ((GridView) findViewById(R.id.grid)).setAdapter(adapter);
        ((GridView) findViewById(R.id.grid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // val stays empty if the tapped name matches none of the strings below. Each
                // branch compares against the same string resource used to build that tile, so the
                // order of the list does not matter.
                String val = "";
                if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.pregnancy))) {
                    val = "Pregnancy";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.new_born))) {
                    val = "New Born";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.blood_pressure))) {
                    val = "Blood Pressure";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.diabetes))) {
                    val = "Diabetes Mellitus";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.heart_disease))) {
                    val = "Heart Disease";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.bronchial_asthma))) {
                    val = "Bronchial Asthma";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.thyroid))) {
                    val = "Thyroid";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.arthritis))) {
                    val = "Arthritis";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.spondylosis))) {
                    val = "Spondylosis";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.paralysis))) {
                    val = "Paralysis";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.allergies))) {
                    val = "Allergies";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.cancer))) {
                    val = "Cancer";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.hyperacidity))) {
                    val = "Hyperacidity";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.migraine))) {
                    val = "Migraine";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.sinsitis))) {
                    val = "Sinsitis";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.anxiety_depression))) {
                    val = "Anxiety Depression";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.tuberculosis))) {
                    val = "Tuberculosis";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.aids))) {
                    val = "AIDS";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.epilepsy))) {
                    val = "Epilepsy";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.infertility))) {
                    val = "Infertility";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.genetic_disorder))) {
                    val = "Genetic Disorder";
                } else if (diseaseList.get(position).getName().equalsIgnoreCase(getString(R.string.handicapped))) {
                    val = "Handicapped";
                }

                // The lat and lng extras arrive here as strings and are forwarded as doubles. key
                // carries the localized name, while val carries the fixed English term.
                Intent intent = new Intent(ChangeSearch.this,
                        DoctorScreen.class);
                intent.putExtra("lat",
                        Double.parseDouble(getIntent().getStringExtra("lat")));
                intent.putExtra("lng",
                        Double.parseDouble(getIntent().getStringExtra("lng")));
                intent.putExtra("search", "");
                intent.putExtra("key", diseaseList.get(position).getName());
                intent.putExtra("type", "medi_condition");
                intent.putExtra("val", val);
                intent.putExtra("currentCity", currentCity);
                intent.putExtra("locality", locality);
                startActivity(intent);
            }
        });
    }

    /**
     * Switches between the condition grid and the result list as the search text changes.
     * Non-empty text schedules a search; empty text cancels any pending search and empties the
     * list.
     */
    public void editTextListener() {
        ((EditText) findViewById(R.id.search_et))
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(final Editable s) {

                    }

                    @Override
                    public void onTextChanged(final CharSequence s,
                                              final int start, final int before, final int count) {
                        // Any edit hides the no-results panel; the next search reply decides
                        // whether it shows again.
                        findViewById(R.id.ll_no_doctor_found).setVisibility(View.GONE);
                        if (s.length() > 0) {
                            findViewById(R.id.grid).setVisibility(View.GONE);
                            findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
                            // time is set in onCreate, so this branch runs only while time is
                            // still zero; otherwise every keystroke takes the delayed branch.
                            if (time == 0) {
                                time = Calendar.getInstance().getTimeInMillis();
                            } else {
                                // Debounce: only search once typing has paused
                                if (handler != null) {
                                    // Removing all callbacks drops the search scheduled by the
                                    // previous keystroke, so only the last keystroke within 700 ms
                                    // can fire.
                                    handler.removeCallbacksAndMessages(null);
                                } else {
                                    handler = new Handler();
                                }
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Searches only if more than 500 ms separate now from the
                                        // last recorded time. Example: time recorded at t=0,
                                        // keystroke at t=5000, callback at t=5700 gives 5700 >
                                        // 500, so the list is cleared and a search runs. A
                                        // callback landing within 500 ms of the recorded time only
                                        // refreshes time, and no search runs.
                                        if (Calendar.getInstance().getTimeInMillis() - time > 500) {
                                            // An empty list is shown before the request so rows
                                            // from the previous query disappear while the new one
                                            // loads.
                                            listOfBean = new ArrayList<ContainerData>();
                                            setAdapter();
                                            search_new(s.toString());
                                        } else {
                                            time = Calendar.getInstance()
                                                    .getTimeInMillis();
                                        }
                                    }
                                }, 700);
                            }
                        } else {
                            // Cleared text hides the progress bar, brings back the grid and
                            // cancels any queued search before emptying the list.
                            findViewById(R.id.pb).setVisibility(View.GONE);
                            findViewById(R.id.grid).setVisibility(View.VISIBLE);
                            if (handler != null)
                                handler.removeCallbacksAndMessages(null);
                            listOfBean = new ArrayList<ContainerData>();
                            setAdapter();
                        }
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s,
                                                  final int start, final int count, final int after) {

                    }
                });
    }


    /**
     * Only the back arrow and the location label are wired here; onClick tells them apart by id.
     */
    public void applyClicks() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_location).setOnClickListener(this);

    }

    public void applyFonts() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                hideKeyboard();
                finish();
                break;
            // Request code 1 ties the picked location to onActivityResult, which updates the city,
            // the locality and the label.
            case R.id.tv_location:
                hideKeyboard();
                Intent intent = new Intent(ChangeSearch.this, ChangeLocation.class);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                break;
        }
    }

    /**
     * Sends the search text, current city, locality and stored patient token as multipart string
     * fields. The progress bar shown here is hidden again in getServerResponse.
     */
    private void search_new(String search) {
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);


        try {
            RequestBean rBean = new RequestBean();
            reqEntity.addPart("search", new StringBody(search));
            reqEntity.addPart("city", new StringBody(currentCity));
            reqEntity.addPart("locality", new StringBody(locality));
            // The token is read from shared preferences under Token_PATIENT on every search.
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplication()).getString("Token_PATIENT")));

            rBean.setActivity(this);
            rBean.setLoader(false);
            // The request's own loader is off, and this screen's progress bar is used instead. The
            // method name matches the requestKey value that getServerResponse accepts.
            rBean.setPatientUrl(true);
            rBean.setMethodName("search_new");
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + ex.toString());
        }
    }

    /**
     * Handles a JSON reply. On status SUCCESS it may rebuild the result rows; otherwise it toasts
     * the reply's message, or "Network Error" when the reply is null. JSON errors are caught and
     * printed.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            findViewById(R.id.pb).setVisibility(View.GONE);

            // isNull guards against a missing or JSON-null status before it is read.
            if (responseData != null && responseData.isNull("status") == false
                    && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                // Only replies tagged "search_new" rebuild the list, and only while the search
                // field holds text. Other successful replies change nothing except hiding the
                // progress bar.
                if (responseData.getString("requestKey").equalsIgnoreCase("search_new")
                        && ((EditText) findViewById(R.id.search_et)).getText().length() > 0) {
                    // Rows are appended in a fixed order: specialities, then doctors, then a
                    // services row and a doctor-name row built from the reply's keyword. Example:
                    // two specialities, one doctor and a keyword give five rows, with the first
                    // speciality, the doctor and both keyword rows marked as group heads.
                    listOfBean = new ArrayList<ContainerData>();
                    if (responseData.isNull("response") == false) {
                        JSONObject response = responseData.getJSONObject("response");
                        if (response.isNull("Speciality") == false) {
                            JSONArray array = response.getJSONArray("Speciality");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    // Each array element wraps its fields under a Speciality
                                    // object. The first element is flagged so the adapter draws
                                    // the group header above it.
                                    JSONObject obj = array.getJSONObject(i).getJSONObject("Speciality");
                                    ContainerData data = new ContainerData();
                                    data.name = obj.getString("name");
                                    data.id = obj.getString("id");
                                    data.type = "Speciality";
                                    if (i == 0)
                                        data.firstValue = true;

                                    listOfBean.add(data);
                                }
                            }
                        }
                        if (response.isNull("Doctor") == false) {
                            JSONArray array = response.getJSONArray("Doctor");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i).getJSONObject("Doctor");
                                    ContainerData data = new ContainerData();
                                    // Doctor rows show first and last name joined by a space and
                                    // keep the doctor id for the detail screen.
                                    data.name = obj.getString("first_name") + " " + obj.getString("last_name");
                                    data.id = obj.getString("id");
                                    data.type = "Doctors";
                                    if (i == 0)
                                        data.firstValue = true;
                                    listOfBean.add(data);
                                }
                            }
                        }
                    }

                    if (responseData.isNull("response") == false) {
                        JSONObject response = responseData.getJSONObject("response");
                        // The services row is added whenever the reply has a keyword, even with no
                        // specialities or doctors.
                        if (response.isNull("keyword") == false) {
                            ContainerData data = new ContainerData();
                            data.name = response.getString("keyword");
                            data.id = "";
                            data.type = "Services Offered";
                            data.firstValue = true;
                            listOfBean.add(data);
                        }


                    }

                    if (responseData.isNull("response") == false) {
                        JSONObject deti = responseData.getJSONObject("response");
                        // optJSONArray returns null instead of throwing when Doctor is absent or
                        // not an array. So the doctor-name row is added only when at least one
                        // doctor came back and a keyword is present.
                        JSONArray array = deti.optJSONArray("Doctor");
                        if (array != null && array.length() > 0) {
                            if (responseData.isNull("response") == false) {
                                JSONObject response = responseData.getJSONObject("response");
                                if (response.isNull("keyword") == false) {
                                    ContainerData data = new ContainerData();
                                    data.name = response.getString("keyword");
                                    data.id = "";
                                    data.type = "Search By Doctor Name";
                                    data.firstValue = true;
                                    listOfBean.add(data);
                                }


                            }
                        }
                    }

                    setAdapter();

                    // The no-results panel shows only when no row was built.
                    if (listOfBean != null && listOfBean.size() != 0) {
                        findViewById(R.id.ll_no_doctor_found).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.ll_no_doctor_found).setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // A reply without a message field makes getString throw JSONException here, which
                // the catch below prints.
                if (responseData != null) {
                    Toast.makeText(getApplicationContext(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();

                }
            }


        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable dialog with the given message and an OK button that only dismisses it.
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

        alertDialog.create().show();
    }


    /**
     * Hides the soft keyboard using the search field's window token. It is called before closing
     * this screen or opening the location picker.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.search_et)).getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returns from the location picker: the label shows "locality, city", or just
        // the city when the locality is empty. Request 2 returns from the doctor detail screen,
        // and an OK result closes this screen too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                currentCity = data.getStringExtra("city");
                locality = data.getStringExtra("locality");
                if (!locality.equalsIgnoreCase(""))
                    ((TextView) findViewById(R.id.tv_location)).setText(locality + ", " + currentCity);
                else
                    ((TextView) findViewById(R.id.tv_location)).setText(currentCity);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Creates the adapter and wires the RecyclerView on first use; later calls only swap in the
     * current listOfBean and refresh. Callers must assign listOfBean before calling, since the
     * adapter keeps that exact list.
     */
    public void setAdapter() {
        if (mAdapter == null) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            mAdapter = new DataAdapter();
            mAdapter.listinitialize(listOfBean);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.listinitialize(listOfBean);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverse-geocodes one coordinate pair on a new thread with a US-locale Geocoder, asking for
     * at most one match. It takes that match's locality as the city and its sub-locality as the
     * locality; each field keeps its old value when the match lacks it.
     */
    public void getAddressFromLocation(final double latitude, final double longitude,
                                       final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.US);
                try {
                    List<Address> list = geocoder.getFromLocation(
                            latitude, longitude, 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        StringBuilder sb = new StringBuilder();
                        // The joined address lines feed only the log lines below.
                        for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                            sb.append(address.getAddressLine(i)).append("\n");
                        }
                        Log.e("getLocality", "d  " + address.getLocality());
                        Log.e("getSubLocality", "d  " + address.getSubLocality());
                        Log.e("result", "d  " + sb.toString());
                        if (address.getLocality() != null)
                            currentCity = address.getLocality();
                        if (address.getSubLocality() != null)
                            locality = address.getSubLocality();

                    }
                } catch (IOException e) {
                    Log.e("", "Unable connect to Geocoder", e);
                } finally {
                    // Notify the handler so the location label is refreshed on the UI thread
                    Message message = Message.obtain();
                    // The message carries no data; the handler rereads the shared fields. Because
                    // it is sent from finally, it goes out even when the lookup fails or finds
                    // nothing, and the label then shows whatever city and locality already hold.
                    message.setTarget(handler);
                    message.sendToTarget();
                }
            }

        };
        thread.start();
    }

    /**
     * One result row. type picks its label and what a tap opens, id is the speciality or doctor id
     * (empty for keyword rows), and firstValue marks the first row of a group so its header is
     * drawn.
     */
    class ContainerData {

        public String id;
        public String name;
        public String type;
        public boolean firstValue = false;
    }

    /**
     * Renders ContainerData rows. The list is supplied through listinitialize rather than a
     * constructor.
     */
    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {

        ArrayList<ContainerData> listOfBean;

        public void listinitialize(ArrayList<ContainerData> listOfBean) {
            this.listOfBean = listOfBean;
        }

        /**
         * Holds the row views and applies the light typeface to each text view once, when the
         * holder is created.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_city, tv_locality, tv_type, tv_name;
            public RelativeLayout rl;
            public CardView cd;

            public MyViewHolder(View view) {
                super(view);
                tv_city = (TextView) view.findViewById(R.id.tv_city);
                tv_locality = (TextView) view.findViewById(R.id.tv_locality);
                tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                rl = (RelativeLayout) view.findViewById(R.id.rl);
                cd = (CardView) view.findViewById(R.id.cd);
                UtilFunction.TypeFaceLight(tv_city, ChangeSearch.this.getAssets());
                UtilFunction.TypeFaceLight(tv_locality, ChangeSearch.this.getAssets());
                UtilFunction.TypeFaceLight(tv_type, ChangeSearch.this.getAssets());
                UtilFunction.TypeFaceLight(tv_name, ChangeSearch.this.getAssets());

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.change_location_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Both branches set the visibility of the card, type and city views, so a recycled
            // holder never keeps the header state of its previous row. Example: a Services Offered
            // head row named "knee" shows the header "Services Offered" and the text Services
            // Named "knee".
            final ContainerData item = listOfBean.get(position);
            if (item.firstValue == true) {
                holder.cd.setVisibility(View.VISIBLE);
                holder.tv_type.setVisibility(View.GONE);
                holder.tv_city.setVisibility(View.GONE);
                holder.tv_name.setText(item.type);
                if (item.type.equalsIgnoreCase("Services Offered")) {
                    holder.tv_locality.setText("Services Named \"" + item.name + "\"");
                } else if (item.type.equalsIgnoreCase("Search By Doctor Name")) {
                    holder.tv_locality.setText("Search By Doctor Name \"" + item.name + "\"");
                } else {
                    holder.tv_locality.setText(item.name);
                }
            } else {
                holder.cd.setVisibility(View.GONE);
                holder.tv_type.setVisibility(View.GONE);
                holder.tv_city.setVisibility(View.GONE);
                if (item.type.equalsIgnoreCase("Services Offered")) {
                    holder.tv_locality.setText("Services Named \"" + item.name + "\"");
                } else if (item.type.equalsIgnoreCase("Search By Doctor Name")) {
                    holder.tv_locality.setText("Search By Doctor Name \"" + item.name + "\"");
                } else {
                    holder.tv_locality.setText(item.name);
                }
            }


            // Taps are routed by type. Doctors opens the detail screen with request code 2, so an
            // OK result also closes this screen. The other three types open DoctorScreen with type
            // extra specility, services or name, plus the parsed coordinates and current location.
            holder.rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.type.equalsIgnoreCase("Doctors")) {
                        Intent intent = new Intent(ChangeSearch.this, DoctorDetailFavoriteScreen.class);
                        intent.putExtra("doctorId", item.id);
                        intent.putExtra("key", item.name);
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    } else if (item.type.equalsIgnoreCase("Speciality")) {
                        Intent intent2 = new Intent(ChangeSearch.this,
                                DoctorScreen.class);
                        intent2.putExtra("lat", Double.parseDouble(getIntent().getStringExtra("lat")));
                        intent2.putExtra("lng", Double.parseDouble(getIntent().getStringExtra("lng")));
                        intent2.putExtra("search", "");
                        intent2.putExtra("key", item.name);
                        intent2.putExtra("type", "specility");
                        intent2.putExtra("val", item.name);
                        intent2.putExtra("currentCity", currentCity);
                        intent2.putExtra("locality", locality);
                        startActivity(intent2);
                    } else if (item.type.equalsIgnoreCase("Services Offered")) {
                        Intent intent2 = new Intent(ChangeSearch.this,
                                DoctorScreen.class);
                        intent2.putExtra("lat", Double.parseDouble(getIntent().getStringExtra("lat")));
                        intent2.putExtra("lng", Double.parseDouble(getIntent().getStringExtra("lng")));
                        intent2.putExtra("search", "");
                        intent2.putExtra("key", item.name);
                        intent2.putExtra("type", "services");
                        intent2.putExtra("val", item.name);
                        intent2.putExtra("currentCity", currentCity);
                        intent2.putExtra("locality", locality);
                        startActivity(intent2);
                    } else if (item.type.equalsIgnoreCase("Search By Doctor Name")) {
                        Intent intent2 = new Intent(ChangeSearch.this,
                                DoctorScreen.class);
                        intent2.putExtra("lat", Double.parseDouble(getIntent().getStringExtra("lat")));
                        intent2.putExtra("lng", Double.parseDouble(getIntent().getStringExtra("lng")));
                        intent2.putExtra("search", "");
                        intent2.putExtra("key", item.name);
                        intent2.putExtra("type", "name");
                        intent2.putExtra("val", item.name);
                        intent2.putExtra("currentCity", currentCity);
                        intent2.putExtra("locality", locality);
                        startActivity(intent2);
                    }
                }
            });


        }

        @Override
        public int getItemCount() {

            // A null list before the first setAdapter call counts as empty.
            return listOfBean != null ? listOfBean.size() : 0;
        }

    }

    /**
     * Grid adapter for the condition tiles. getItem returns null and getItemId returns 0; the
     * grid's click handler reads diseaseList by position instead.
     */
    public class DiseaseAdapter extends BaseAdapter {
        Context context;
        ArrayList<Disease> diseasesList;

        public DiseaseAdapter(Context context, ArrayList<Disease> diseasesList) {
            this.context = context;
            this.diseasesList = diseasesList;
        }

        @Override
        public int getCount() {
            return diseasesList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            ViewHolder mHolder;
            // Inflates a tile only when no recycled view is offered and stores its child views in
            // the tag, so recycled tiles skip the lookups. The context must be an Activity,
            // because its layout inflater is taken through a cast.
            if (view == null) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.medical_condition_list_item, null);
                mHolder = new ViewHolder();
                mHolder.diseaseIv = (ImageView) view.findViewById(R.id.img);
                mHolder.diseaseTv = (TextView) view.findViewById(R.id.name_tv);
                mHolder.plusIv = (ImageView) view.findViewById(R.id.plus_iv);
                mHolder.rl = (RelativeLayout) view.findViewById(R.id.rl);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            Disease disease = diseasesList.get(pos);
            mHolder.diseaseTv.setText(disease.getName());
            UtilFunction.TypeFaceRegular(mHolder.diseaseTv, getAssets());
            mHolder.diseaseIv.setImageResource(disease.getImgResId());
            // Every tile gets its normal icon, a hidden plus sign and the same background,
            // whatever its checked flag holds.
            mHolder.plusIv.setVisibility(View.GONE);
            mHolder.rl.setBackgroundResource(R.drawable.medical_con);
            return view;
        }

        private class ViewHolder {
            public ImageView diseaseIv, plusIv;
            public TextView diseaseTv;
            public RelativeLayout rl;
        }
    }

    /**
     * A condition tile holding its display name, normal icon, hover icon and a checked flag, all
     * set through the constructor and plain accessors.
     */
    public class Disease {
        String name;
        int imgResId, imgResIdHover;
        boolean checked;

        public int getImgResIdHover() {
            return imgResIdHover;
        }

        public void setImgResIdHover(int imgResIdHover) {
            this.imgResIdHover = imgResIdHover;
        }

        public Disease(String name, int imgResId, int imgResIdHover, boolean checked) {
            this.name = name;
            this.imgResId = imgResId;
            this.checked = checked;
            this.imgResIdHover = imgResIdHover;
        }

        public void setName(String val) {
            name = val;
        }

        public String getName() {
            return name;
        }

        public void setImgResId(int id) {
            imgResId = id;
        }

        public int getImgResId() {
            return imgResId;
        }

        public void setChecked(boolean val) {
            checked = val;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /**
     * Created in onCreate on the UI thread, so handleMessage runs there and can touch views. It
     * ignores the message contents and rebuilds the label from the shared fields: for example,
     * locality "Midtown" and city "Springfield" give "Midtown, Springfield".
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (!locality.equalsIgnoreCase(""))
                ((TextView) findViewById(R.id.tv_location)).setText(locality + ", " + currentCity);
            else
                ((TextView) findViewById(R.id.tv_location)).setText(currentCity);
        }
    }

}

/*
 * Lets a doctor define weekly clinic time slots, one list row per slot, with a clinic, the days of
 * the week, a start and end time and an interval in minutes. onCreate loads the time choices, asks
 * the server for the doctor's clinics through getClinics, and builds the rows either from intent
 * extras (edit mode, when an "address" extra is present) or as one blank row (add mode). Row
 * widgets and the picker dialogs write straight into listOfaddClinic, which onClick serializes to
 * JSON and sends with editTimeSlots_new or addTimeSlots_new. getServerResponse routes each reply
 * by its requestKey, filling listOfClinic, opening a deferred clinic picker, or closing with
 * RESULT_OK.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.ClinicTime;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the header's done, back and add-more views; onClick switches on
 * the view id. Row-level clicks use separate anonymous listeners in AddClinicAdapter.
 */
public class AddTimeNew extends Activity implements OnClickListener {

    /**
     * Set only in edit mode from the intent extras. onClick reads its id only behind the same
     * "address" check that creates it, so add mode never touches it while it is null.
     */
    private ClinicTime beanClinic;
    /**
     * Start and end time choices. The end-time picker offers only the entries that follow the
     * chosen start, so the order of this resource array decides which end times can be picked.
     */
    private String[] arr_time;
    /**
     * Interval choices. They are shown with a " Min" suffix but stored in a row without it.
     */
    private String[] arr_time_each;
    private AddClinicAdapter addClinicAdapter;
    /**
     * Clinics returned by the server. A successful non-empty getClinics reply replaces it with a
     * new list. Its size decides whether rows are auto-filled (exactly one clinic) or a picker is
     * shown.
     */
    private ArrayList<Clinic> listOfClinic = new ArrayList<Clinic>();
    /**
     * The rows being edited. A row's index here is its position in the list view, and every row
     * listener and dialog writes back through that index. onClick sends its contents as they
     * stand.
     */
    private ArrayList<AddClinicDetail> listOfaddClinic = new ArrayList<AddClinicDetail>();
    /**
     * Set to "open", together with position1 and tv, when the user taps a row's clinic before any
     * clinics have loaded. The getClinics reply handler then opens the picker for that row.
     */
    private String open = "";
    private int position1;
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_slot_popup1);

        arr_time = getResources().getStringArray(R.array.arr_time);
        arr_time_each = getResources().getStringArray(R.array.arr_time_each);

        findViewById(R.id.tv_add_more).setOnClickListener(this);
        findViewById(R.id.iv_dialog_back).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);

        // The getClinics reply path calls notifyDataSetChanged on addClinicAdapter, which both
        // branches below assign.
        getClinics();

        // A non-null "address" extra is what marks edit mode. onClick repeats this same test to
        // choose between the edit and the add request.
        if (getIntent() != null && getIntent().getStringExtra("address") != null) {
            // Edit mode works on a single existing slot, so adding more rows is hidden.
            findViewById(R.id.tv_add_more).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_title)).setText("Edit Slot");
            beanClinic = new ClinicTime();
            beanClinic.clinicAddress = getIntent().getStringExtra("address");
            beanClinic.days = getIntent().getStringExtra("days");
            beanClinic.from = getIntent().getStringExtra("from");
            beanClinic.to = getIntent().getStringExtra("to");
            beanClinic.interval = getIntent().getStringExtra("interval");
            beanClinic.clinic_id = getIntent().getStringExtra("clinic_id");
            beanClinic.id = getIntent().getStringExtra("id");

            // The edit bean's values are copied into the one row model that the adapter and
            // onClick actually use.
            AddClinicDetail detail = new AddClinicDetail();
            detail.clinicAddress = beanClinic.clinicAddress;
            detail.clinicId = beanClinic.clinic_id;
            detail.each_time = beanClinic.interval;
            detail.from = beanClinic.from;
            detail.to = beanClinic.to;
            // Each day is a substring test, so a days value containing "mon" and "thu" sets only
            // mon and thurs to "yes" and leaves the other days at their "no" default. Because
            // contains is called on it, a "days" extra must accompany the "address" extra.
            if(beanClinic.days.contains("mon"))
                detail.mon = "yes";
            if(beanClinic.days.contains("tue"))
                detail.tues = "yes";
            if(beanClinic.days.contains("wed"))
                detail.wed = "yes";
            if(beanClinic.days.contains("thu"))
                detail.thurs = "yes";
            if(beanClinic.days.contains("fri"))
                detail.fri = "yes";
            if(beanClinic.days.contains("sat"))
                detail.sat = "yes";
            if(beanClinic.days.contains("sun"))
                detail.sun = "yes";
            listOfaddClinic.add(detail);
            addClinicAdapter = new AddClinicAdapter();
            ((ListView) findViewById(R.id.list)).setAdapter(addClinicAdapter);
        } else {
            // Add mode starts with one row holding AddClinicDetail's defaults: no days, "00:00" to
            // "00:00", interval "15".
            listOfaddClinic.add(new AddClinicDetail());
            addClinicAdapter = new AddClinicAdapter();
            ((ListView) findViewById(R.id.list)).setAdapter(addClinicAdapter);
        }
    }

    /**
     * Builds a multipart body whose only part is the token stored under "Token" in shared
     * preferences. The request is tagged with the method name "getClinics" and this activity, then
     * handed to NetworkHandler. The reply is expected to return with requestKey "getClinics",
     * which getServerResponse matches. Exceptions while building the request are only logged, so
     * the user gets no message and nothing retries.
     */
    public void getClinics() {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("getClinics");

            reqEntity.addPart(
                    "token",
                    new StringBody(SharedPreferenceWriter.getInstance(
                            getApplicationContext()).getString(
                            "Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }


    /**
     * Sends the full add payload in a single "clinic" part. onClick builds value as the text of an
     * object shaped {"clinic":[row, ...]}. A successful reply with requestKey "addTimeSlots_new"
     * closes the screen.
     */
    public void addTimeSlots_new(String value) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("addTimeSlots_new");

            reqEntity.addPart(
                    "token",
                    new StringBody(SharedPreferenceWriter.getInstance(
                            getApplicationContext()).getString(
                            "Token")));
            reqEntity.addPart("clinic",
                    new StringBody(value));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends one slot as separate multipart fields rather than as one JSON value. Only days is
     * JSON, serialized from the object onClick built. clinic_id and id identify which clinic and
     * which existing slot the server should change.
     */
    public void editTimeSlots_new(JSONObject days, String clinic_id, String id, String timeslot, String strFrom, String strTo) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("editTimeSlots_new");

            reqEntity.addPart(
                    "token",
                    new StringBody(SharedPreferenceWriter.getInstance(
                            getApplicationContext()).getString(
                            "Token")));
            reqEntity.addPart("days",
                    new StringBody(days.toString()));
            reqEntity.addPart("clinicId",
                    new StringBody(clinic_id));
            reqEntity.addPart("timeSlotId",
                    new StringBody(id));
            reqEntity.addPart("each",
                    new StringBody(timeslot));
            reqEntity.addPart("from",
                    new StringBody(strFrom));
            reqEntity.addPart("to",
                    new StringBody(strTo));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Treats a reply as successful only when status equals "SUCCESS", ignoring case. It then
     * branches on requestKey. A failed reply shows its "message" in a dialog, and a null reply
     * shows a network error toast.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            if (responseData != null
                    && !responseData.isNull("status")
                    && responseData.getString(
                    "status").equalsIgnoreCase(
                    "SUCCESS")) {

                // A reply without requestKey makes getString throw a JSONException, which the
                // catch below only prints.
                if (responseData.getString(
                        "requestKey").equalsIgnoreCase(
                        "getClinics")) {
                    if (!responseData
                            .isNull("response")) {
                        JSONArray response = responseData
                                .getJSONArray("response");

                        // A non-empty array rebuilds listOfClinic from scratch. An empty array
                        // sends the user to add an address instead, and listOfClinic keeps its
                        // previous contents.
                        if (response != null && response.length() > 0) {
                            listOfClinic = new ArrayList<Clinic>();
                            for (int i = 0; i < response.length(); i++) {
                                // Each element holds its clinic fields inside an
                                // "OtherClinicAddress" object. A field that is absent or JSON null
                                // is skipped and stays null on the bean.
                                JSONObject jsonObject = response
                                        .getJSONObject(i)
                                        .getJSONObject(
                                                "OtherClinicAddress");
                                Clinic bean = new Clinic();

                                if (!jsonObject
                                        .isNull("id"))
                                    bean.id = jsonObject.getString(
                                            "id");

                                if (!jsonObject
                                        .isNull("country"))
                                    bean.country = jsonObject
                                            .getString("country");

                                if (!jsonObject
                                        .isNull("country_id"))
                                    bean.countryId = jsonObject
                                            .getString("country_id");

                                if (!jsonObject
                                        .isNull("state"))
                                    bean.state = jsonObject
                                            .getString("state");

                                if (!jsonObject
                                        .isNull("state_id"))
                                    bean.stateId = jsonObject
                                            .getString("state_id");

                                if (!jsonObject
                                        .isNull("city"))
                                    bean.city = jsonObject
                                            .getString("city");

                                if (!jsonObject
                                        .isNull("city_id"))
                                    bean.cityId = jsonObject
                                            .getString("city_id");

                                if (!jsonObject
                                        .isNull("street"))
                                    bean.street = jsonObject
                                            .getString("street");

                                if (!jsonObject
                                        .isNull("pincode"))
                                    bean.pincode = jsonObject
                                            .getString("pincode");

                                // The server's "address" becomes defaultAddress, the text shown in
                                // the clinic picker and copied into rows.
                                if (!jsonObject
                                        .isNull("address"))
                                    bean.defaultAddress = jsonObject
                                            .getString("address");

                                listOfClinic.add(bean);
                            }


                        } else {
                            // Request code 5 is what onActivityResult checks before it fetches the
                            // clinics again.
                            startActivityForResult(new Intent(AddTimeNew.this, AddAddress.class), 5);
                            Toast.makeText(getApplicationContext(), "Please add Clinic first", Toast.LENGTH_SHORT).show();
                        }

                        // With exactly one clinic, every existing row is assigned to it and no
                        // picker is needed. Because this is an if/else-if, a pending picker
                        // request is ignored in that case. With any other count, rows keep their
                        // choices and the deferred picker opens only if a tap set open.
                        if(listOfClinic != null && listOfClinic.size() == 1)
                        {
                            for(int i = 0; i < listOfaddClinic.size(); i++)
                            {
                                listOfaddClinic.get(i).clinicAddress = listOfClinic.get(0).defaultAddress;
                                listOfaddClinic.get(i).clinicId = listOfClinic.get(0).id;
                            }

                            addClinicAdapter.notifyDataSetChanged();
                        }
                        else if(open.equalsIgnoreCase("open"))
                        {
                            openClinicDialog(tv, position1);
                        }
                    }

                } else if (responseData.getString(
                        "requestKey").equalsIgnoreCase(
                        "addTimeSlots_new")) {
                    // On success, both add and edit return RESULT_OK and close, so the caller can
                    // refresh its slots.
                    setResult(RESULT_OK);
                    finish();
                } else if (responseData.getString(
                        "requestKey").equalsIgnoreCase(
                        "editTimeSlots_new")) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {

                // If a failed reply has no "message" field, getString throws and the exception is
                // only printed, so no dialog appears.
                if (responseData != null) {
                    showFailureDialog( responseData.getString("message"));
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Network Error",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && resultCode == RESULT_OK)
        {
            if(requestCode == 5)
            {
                getClinics();
            }
        }
    }

    /**
     * A cancelable dialog with a single OK button that only dismisses it. It is used for server
     * failure messages.
     */
    public void showFailureDialog(String msg) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);

        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertDialog.create();

        alert.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_done:
                try
                {

                    // Edit mode sends only row 0, since that is the only row it creates and add
                    // more is hidden. The JSON day keys are "tue" and "thu", while the model
                    // fields are tues and thurs.
                    if(getIntent() != null && getIntent().getStringExtra("address") != null)
                    {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("sun", listOfaddClinic.get(0).sun);
                        jsonObject1.put("mon", listOfaddClinic.get(0).mon);
                        jsonObject1.put("tue", listOfaddClinic.get(0).tues);
                        jsonObject1.put("wed", listOfaddClinic.get(0).wed);
                        jsonObject1.put("thu", listOfaddClinic.get(0).thurs);
                        jsonObject1.put("fri", listOfaddClinic.get(0).fri);
                        jsonObject1.put("sat", listOfaddClinic.get(0).sat);
                        editTimeSlots_new(jsonObject1, listOfaddClinic.get(0).clinicId, beanClinic.id, listOfaddClinic.get(0).each_time, listOfaddClinic.get(0).from, listOfaddClinic.get(0).to);
                    }
                    else
                    {
                        // Each row becomes an object with clinicAddress, clinicId, days, from, to
                        // and each. Two rows give an array of two objects at indexes 0 and 1. Rows
                        // are sent as they stand, so an untouched row goes out with an empty
                        // clinicId, "00:00" times and each "15".
                        JSONArray jsonArray = new JSONArray();

                        for(int i = 0; i < listOfaddClinic.size(); i++)
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("clinicAddress",listOfaddClinic.get(i).clinicAddress);
                            jsonObject.put("clinicId",listOfaddClinic.get(i).clinicId);

                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("sun", listOfaddClinic.get(i).sun);
                            jsonObject1.put("mon", listOfaddClinic.get(i).mon);
                            jsonObject1.put("tue", listOfaddClinic.get(i).tues);
                            jsonObject1.put("wed", listOfaddClinic.get(i).wed);
                            jsonObject1.put("thu", listOfaddClinic.get(i).thurs);
                            jsonObject1.put("fri", listOfaddClinic.get(i).fri);
                            jsonObject1.put("sat", listOfaddClinic.get(i).sat);
                            jsonObject.put("days",jsonObject1);

                            jsonObject.put("from",listOfaddClinic.get(i).from);
                            jsonObject.put("to",listOfaddClinic.get(i).to);
                            jsonObject.put("each",listOfaddClinic.get(i).each_time);
                            // Because i runs 0, 1, 2, ... without gaps, put(i, ...) fills the
                            // array in row order, just as appending would.
                            jsonArray.put(i, jsonObject);
                        }

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("clinic", jsonArray);

                        addTimeSlots_new(jsonObject.toString());
                    }


                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                break;

            case R.id.iv_dialog_back:
                finish();
                break;

            case R.id.tv_add_more:
                // When exactly one clinic is known, the new row is pre-assigned to it, just as the
                // reply handler assigns existing rows.
                AddClinicDetail bean = new AddClinicDetail();

                if(listOfClinic != null && listOfClinic.size() == 1)
                {
                    bean.clinicAddress = listOfClinic.get(0).defaultAddress;
                    bean.clinicId = listOfClinic.get(0).id;
                }

                listOfaddClinic.add(bean);
                addClinicAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows arr in a list dialog. type picks the layout and decides which field of row position
     * receives the chosen value. The tapped index maps straight into arr because GeneralAdapter
     * shows arr in the same order. The label tv is updated at once, so it matches the model
     * without a rebind.
     */
    private void openGeneralDialog(final TextView tv, final int position, final String type, final String[] arr) {

        final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);

        if (type.equalsIgnoreCase("each"))
            dialog.setContentView(R.layout.commondialogcountrystatecitywithoutok1);
        else
            dialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
        dialog.show();
        GeneralAdapter specialityAdapter = new GeneralAdapter(arr, type);
        ((ListView) dialog.findViewById(R.id.facebookFList))
                .setAdapter(specialityAdapter);

        ((EditText) dialog.findViewById(R.id.et_search)).setVisibility(View.GONE);
        ((ListView) dialog.findViewById(R.id.facebookFList))
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position1, long id) {
                        // The dialog closes before the row is updated. The inner position1 is the
                        // tapped index in arr, and position is the row in listOfaddClinic.
                        dialog.dismiss();

                        if (type.equalsIgnoreCase("from")) {
                            tv.setText(arr[position1]);
                            listOfaddClinic.get(position).from = arr[position1];
                        }
                        else if (type.equalsIgnoreCase("to")) {
                            tv.setText(arr[position1]);
                            listOfaddClinic.get(position).to = arr[position1];
                        }
                        else if (type.equalsIgnoreCase("each")) {
                            // The interval is stored without the " Min" suffix, because getView
                            // appends that suffix when it rebinds and the server is sent the bare
                            // value.
                            tv.setText(arr[position1] + " Min");
                            listOfaddClinic.get(position).each_time = arr[position1];
                        }


                    }
                });
    }

    /**
     * Lists every loaded clinic. Picking one sets the row's address and clinic id together, so the
     * two always belong to the same clinic.
     */
    private void openClinicDialog(final TextView tv, final int position) {

        final Dialog dialog = new Dialog(this,
                R.style.ThemeDialogCustom);

        dialog.setContentView(R.layout.commondialogcountrystatecitywithoutok1);
        dialog.show();
        AddressAdapter specialityAdapter = new AddressAdapter();
        ((ListView) dialog.findViewById(R.id.facebookFList))
                .setAdapter(specialityAdapter);
        ((EditText) dialog.findViewById(R.id.et_search)).setVisibility(View.GONE);
        ((ListView) dialog.findViewById(R.id.facebookFList))
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position1, long id) {
                        dialog.dismiss();
                        // The tapped index matches listOfClinic because AddressAdapter reads the
                        // same list in the same order.
                        tv.setText(listOfClinic.get(position1).defaultAddress);
                        listOfaddClinic.get(position).clinicAddress = listOfClinic.get(position1).defaultAddress;
                        listOfaddClinic.get(position).clinicId = listOfClinic.get(position1).id;
                    }
                });
    }

    /**
     * Displays a string array for the time and interval dialogs. getItem returns null and
     * getItemId returns 0, so click handling reads arr directly by position.
     */
    public class GeneralAdapter extends BaseAdapter {
        String[] arr;
        String type;

        public GeneralAdapter(String[] arr, String type) {
            this.arr = arr;
            this.type = type;
        }

        @Override
        public int getCount() {
            return arr.length;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolderDialog holder;
            // A recycled row keeps its holder in the view tag, so the views are looked up and
            // centered only once per inflation.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.inflatefriendslist, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView
                        .findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView
                        .findViewById(R.id.rl);
                holder.friendsname.setGravity(Gravity.CENTER);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderDialog) convertView.getTag();
            }


            // The shared row layout has a checkbox that these pickers do not use, so it is hidden
            // on every bind.
            holder.checkBox.setVisibility(View.GONE);
            if (type.equalsIgnoreCase("each")) {
                holder.friendsname.setText(arr[position] + " Min");
            } else {
                holder.friendsname.setText(arr[position]);
            }

            return convertView;
        }
    }

    /**
     * Holder for the inflatefriendslist row layout, shared by GeneralAdapter and AddressAdapter.
     */
    class ViewHolderDialog {
        TextView friendsname;
        CheckBox checkBox;
        RelativeLayout rl;
    }

    /**
     * Shows each clinic's defaultAddress. It reads the listOfClinic field on every call, so it
     * always sees the list most recently assigned by the reply handler. A null list counts as zero
     * rows.
     */
    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listOfClinic != null ? listOfClinic.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return listOfClinic.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolderDialog holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.inflatefriendslist, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView
                        .findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView
                        .findViewById(R.id.rl);
                holder.friendsname.setGravity(Gravity.CENTER);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderDialog) convertView.getTag();
            }

            // The background is reset on every bind, so a recycled view does not keep a color it
            // had before.
            holder.rl.setBackgroundColor(Color.TRANSPARENT);
            holder.friendsname.setText(listOfClinic.get(position).defaultAddress);
            holder.checkBox.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * One list row per AddClinicDetail. getView copies the model into the widgets and then
     * attaches listeners that write the user's changes back into listOfaddClinic at that row's
     * position.
     */
    private class AddClinicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listOfaddClinic.size();
        }

        @Override
        public Object getItem(int index) {
            return listOfaddClinic.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AddClinicHolder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.new_time_slot, null);
                holder = new AddClinicHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AddClinicHolder) convertView.getTag();
            }

            // All labels and checkboxes are set from the model on each bind, so a recycled view
            // never shows another row's values.
            holder.tv_clinic.setText(listOfaddClinic.get(position).clinicAddress);
            holder.tv_from_time.setText(listOfaddClinic.get(position).from);
            holder.tv_to_time.setText(listOfaddClinic.get(position).to);
            holder.tv_each.setText(listOfaddClinic.get(position).each_time + " Min");

            // Any value other than "no", ignoring case, shows as checked. Both "yes" and "YES"
            // therefore tick the box.
            if(listOfaddClinic.get(position).mon.equalsIgnoreCase("no"))
                holder.cb_mon.setChecked(false);
            else
                holder.cb_mon.setChecked(true);

            if(listOfaddClinic.get(position).tues.equalsIgnoreCase("no"))
                holder.cb_tues.setChecked(false);
            else
                holder.cb_tues.setChecked(true);

            if(listOfaddClinic.get(position).wed.equalsIgnoreCase("no"))
                holder.cb_wed.setChecked(false);
            else
                holder.cb_wed.setChecked(true);

            if(listOfaddClinic.get(position).thurs.equalsIgnoreCase("no"))
                holder.cb_thurs.setChecked(false);
            else
                holder.cb_thurs.setChecked(true);

            if(listOfaddClinic.get(position).fri.equalsIgnoreCase("no"))
                holder.cb_fri.setChecked(false);
            else
                holder.cb_fri.setChecked(true);

            if(listOfaddClinic.get(position).sat.equalsIgnoreCase("no"))
                holder.cb_sat.setChecked(false);
            else
                holder.cb_sat.setChecked(true);

            if(listOfaddClinic.get(position).sun.equalsIgnoreCase("no"))
                holder.cb_sun.setChecked(false);
            else
                holder.cb_sun.setChecked(true);

            // This final copy lets the anonymous listeners below reach the widgets of the view
            // being bound.
            final AddClinicHolder holder1 = holder;

            // Tapping a day's container flips the checkbox and the model string together. This
            // keeps the "yes"/"no" value that done sends in step with what the user sees. The six
            // listeners after it do the same for the other days.
            holder.ll_mon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder1.cb_mon.isChecked())
                    {
                        holder1.cb_mon.setChecked(false);
                        listOfaddClinic.get(position).mon = "no";
                    }
                    else
                    {
                        holder1.cb_mon.setChecked(true);
                        listOfaddClinic.get(position).mon = "yes";
                    }
                }
            });

            holder.ll_tues.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder1.cb_tues.isChecked())
                    {
                        holder1.cb_tues.setChecked(false);
                        listOfaddClinic.get(position).tues = "no";
                    }
                    else
                    {
                        holder1.cb_tues.setChecked(true);
                        listOfaddClinic.get(position).tues = "yes";
                    }
                }
            });

            holder.ll_wed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder1.cb_wed.isChecked())
                    {
                        holder1.cb_wed.setChecked(false);
                        listOfaddClinic.get(position).wed = "no";
                    }
                    else
                    {
                        holder1.cb_wed.setChecked(true);
                        listOfaddClinic.get(position).wed = "yes";
                    }
                }
            });

            holder.ll_thurs.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder1.cb_thurs.isChecked())
                    {
                        holder1.cb_thurs.setChecked(false);
                        listOfaddClinic.get(position).thurs = "no";
                    }
                    else
                    {
                        holder1.cb_thurs.setChecked(true);
                        listOfaddClinic.get(position).thurs = "yes";
                    }
                }
            });

            holder.ll_fri.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder1.cb_fri.isChecked())
                    {
                        holder1.cb_fri.setChecked(false);
                        listOfaddClinic.get(position).fri = "no";
                    }
                    else
                    {
                        holder1.cb_fri.setChecked(true);
                        listOfaddClinic.get(position).fri = "yes";
                    }
                }
            });

            holder.ll_sat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder1.cb_sat.isChecked())
                    {
                        holder1.cb_sat.setChecked(false);
                        listOfaddClinic.get(position).sat = "no";
                    }
                    else
                    {
                        holder1.cb_sat.setChecked(true);
                        listOfaddClinic.get(position).sat = "yes";
                    }
                }
            });

            holder.ll_sun.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder1.cb_sun.isChecked())
                    {
                        holder1.cb_sun.setChecked(false);
                        listOfaddClinic.get(position).sun = "no";
                    }
                    else
                    {
                        holder1.cb_sun.setChecked(true);
                        listOfaddClinic.get(position).sun = "yes";
                    }
                }
            });

            // Opens the interval picker for this row, using the interval array.
            holder.tv_each.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGeneralDialog(holder1.tv_each, position, "each", arr_time_each);
                }
            });

            holder.tv_from_time.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a new start clears both the end label and the row's stored to, so
                    // an end time must be chosen again.
                    holder1.tv_to_time.setText("00:00");
                    listOfaddClinic.get(position).to = "00:00";
                    openGeneralDialog(holder1.tv_from_time, position, "from", arr_time);
                }
            });

            holder.tv_to_time.setOnClickListener(new OnClickListener() {
                // A start label of "00:00" counts as no start chosen, so the end picker refuses to
                // open until a start is picked.
                @Override
                public void onClick(View v) {
                    if(holder1.tv_from_time.getText().toString().equalsIgnoreCase("00:00"))
                    {
                        Toast.makeText(getApplicationContext(),"Please select starting time",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // offer only the times that come after the selected start time
                        boolean b = true;
                        // The first pass only counts the entries after the first one equal to the
                        // start label. With ten times and a start matching index 2, b turns false
                        // at i = 2, k is then incremented for i = 3 to 9, and ends at 7. If the
                        // start is not in arr_time, k stays 0 and the picker opens empty.
                        int k = 0;
                        for(int i = 0; i < arr_time.length; i++)
                        {
                            if(!b)
                            {
                                k++;
                            }

                            if(arr_time[i].equalsIgnoreCase(holder1.tv_from_time.getText().toString()))
                            {
                                b = false;
                            }
                        }

                        // The second pass resets k and b and copies the same entries in order.
                        // time[0] is therefore the entry right after the start, and the array is
                        // filled exactly to the size counted above.
                        String[] time = new String[k];

                        k = 0;
                        b = true;

                        for(int i = 0; i < arr_time.length; i++)
                        {
                            if(!b)
                            {
                                time[k] = arr_time[i];
                                k++;
                            }

                            if(arr_time[i].equalsIgnoreCase(holder1.tv_from_time.getText().toString()))
                            {
                                b = false;
                            }
                        }

                        openGeneralDialog(holder1.tv_to_time, position, "to", time);
                    }
                }
            });

            holder.tv_clinic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If no clinics are loaded yet, the clinics are fetched again and this row and
                    // its label are remembered. The reply handler can then open the picker for it
                    // when several clinics arrive.
                    if(listOfClinic == null || listOfClinic.size() == 0)
                    {
                        getClinics();
                        open = "open";
                        position1 = position;
                        tv = holder1.tv_clinic;
                    }
                    else {
                        openClinicDialog(holder1.tv_clinic, position);
                    }
                }
            });

            // Only the first row hides its remove button, so the remove control cannot leave the
            // list empty.
            if (position == 0) {
                holder.iv_close.setVisibility(View.GONE);
            } else {
                holder.iv_close.setVisibility(View.VISIBLE);
            }

            holder.iv_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Removing a row shifts the rows after it down by one. notifyDataSetChanged
                    // rebinds them, so their listeners capture the new positions.
                    listOfaddClinic.remove(position);
                    AddClinicAdapter.this.notifyDataSetChanged();

                }
            });

            return convertView;
        }
    }

    /**
     * Looks up every widget of a new_time_slot row once, when the row view is inflated.
     */
    static class AddClinicHolder {
        public TextView tv_clinic;
        public TextView tv_from_time;
        public TextView tv_to_time;
        public TextView tv_each;
        public CheckBox cb_mon;
        public CheckBox cb_tues;
        public CheckBox cb_wed;
        public CheckBox cb_thurs;
        public CheckBox cb_fri;
        public CheckBox cb_sat;
        public CheckBox cb_sun;
        public LinearLayout ll_mon;
        public LinearLayout ll_tues;
        public LinearLayout ll_wed;
        public LinearLayout ll_thurs;
        public LinearLayout ll_fri;
        public LinearLayout ll_sat;
        public LinearLayout ll_sun;
        public ImageView iv_close;

        public AddClinicHolder(View view) {
            tv_clinic = (TextView) view.findViewById(R.id.tv_clinic);
            tv_from_time = (TextView) view.findViewById(R.id.tv_from_time);
            tv_to_time = (TextView) view.findViewById(R.id.tv_to_time);
            tv_each = (TextView) view.findViewById(R.id.tv_each);
            cb_mon = (CheckBox) view.findViewById(R.id.cb_mon);
            cb_tues = (CheckBox) view.findViewById(R.id.cb_tues);
            cb_wed = (CheckBox) view.findViewById(R.id.cb_wed);
            cb_thurs = (CheckBox) view.findViewById(R.id.cb_thurs);
            cb_fri = (CheckBox) view.findViewById(R.id.cb_fri);
            cb_sat = (CheckBox) view.findViewById(R.id.cb_sat);
            cb_sun = (CheckBox) view.findViewById(R.id.cb_sun);
            ll_mon = (LinearLayout) view.findViewById(R.id.ll_mon);
            ll_tues = (LinearLayout) view.findViewById(R.id.ll_tues);
            ll_wed = (LinearLayout) view.findViewById(R.id.ll_wed);
            ll_thurs = (LinearLayout) view.findViewById(R.id.ll_thurs);
            ll_fri = (LinearLayout) view.findViewById(R.id.ll_fri);
            ll_sat = (LinearLayout) view.findViewById(R.id.ll_sat);
            ll_sun = (LinearLayout) view.findViewById(R.id.ll_sun);
            iv_close = (ImageView) view.findViewById(R.id.iv_close);
        }
    }

    /**
     * One slot being edited. Each day is a "yes"/"no" string that goes into the days object as it
     * is. The defaults, "00:00" for both times and "15" for the interval, are what a new row shows
     * and sends if left untouched.
     */
    public class AddClinicDetail {
        public String clinicId = "";
        public String clinicAddress = "";
        public String sun = "no";
        public String mon = "no";
        public String tues = "no";
        public String thurs = "no";
        public String wed = "no";
        public String fri = "no";
        public String sat = "no";
        public String from = "00:00";
        public String to = "00:00";
        public String each_time = "15";
    }

    /**
     * Fields taken from a reply's "OtherClinicAddress" object. This class reads only id and
     * defaultAddress, and any field missing from the reply stays null.
     */
    public class Clinic {
        public String city;
        public String cityId;
        public String country;
        public String countryId;
        public String state;
        public String stateId;
        public String street;
        public String pincode;
        public String defaultAddress;
        public String id;
    }

    static class ClinicHolder {
        public TextView tv_address;
    }
}

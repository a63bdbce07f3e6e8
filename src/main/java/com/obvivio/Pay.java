/*
 * Shows a pay screen for a scanned code that names a doctor, a paramedic or a pharmacy, and
 * records the payment with the server. The "scan_data" extra's prefix picks which of three detail
 * requests is sent, and getServerResponse fills the name, photo, purpose list and, for a doctor,
 * the fee and discount, storing the matching id. Pressing pay computes the amount and starts the
 * Transaction activity for a result. onActivityResult then sends a payment record or a
 * cancellation, chosen by which id field is set. getServerResponse closes the screen once the
 * server accepts a payment or a cancellation.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.paytm.Transaction;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends Activity implements View.OnClickListener {
    /**
     * Request code for the Transaction activity; onActivityResult acts only on results that carry
     * it.
     */
    private final int PAYTM = 1254;
    /**
     * Purposes shown in the picker dialog, rebuilt from the comma-separated purpose string each
     * time the purpose field is tapped.
     */
    private ArrayList<String> purposeList;
    /**
     * Only one of the three ids is filled, by the detail response that matches the scan prefix,
     * and onActivityResult uses it to pick the payment request. purpose holds the server's
     * comma-separated list, and promodis is "first" only when the doctor response enables the
     * discount.
     */
    private String doctorId = "", paramedicId = "", pharmacyId = "", purpose = "", promodis = "";
    /**
     * Set on each Pay click and sent again unchanged with the payment record after the transaction
     * returns.
     */
    private float discount = 0.0f, total = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);
        purposeList = new ArrayList<String>();
        // The prefix decides the lookup: "Paramedic_" and "Pharmacy_" strip their prefix before
        // sending, and any other value goes out whole as a doctor code. The "scan_data" extra must
        // be present, because it is dereferenced here without a null check.
        if(getIntent().getStringExtra("scan_data").startsWith("Paramedic_")) {
            get_detail_from_bar_code_paramedic();
        }
        else if(getIntent().getStringExtra("scan_data").startsWith("Pharmacy_")) {
            get_detail_from_bar_code_pharmacy();
        }
        else {
            get_detail_from_bar_code();
        }
        // Listeners are attached right away, but the detail request has only been started, so the
        // purpose and id fields may still be empty when the user first taps.
        initView();
        applyFonts();

    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        findViewById(R.id.tv_purpose).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resources fetched after this use Hindi when the stored "LANG" preference is "hi",
        // case-insensitively, and English for any other value. This runs on every resume, so a
        // changed preference applies when the user returns to the screen.
        if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")) {
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        else{
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
    }

    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_doctor_name), getAssets());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                hideKeyboard();
                finish();
                break;
            case R.id.tv_pay:
                // Both checks use the trimmed text, so an amount or purpose of only spaces counts
                // as empty and shows its toast.
                if (!((EditText) findViewById(R.id.et_amount)).getText().toString().trim()
                        .equalsIgnoreCase("")) {
                    if (!((TextView) findViewById(R.id.tv_purpose)).getText().toString().trim()
                            .equalsIgnoreCase("")) {
                        hideKeyboard();

                    Intent intent = new Intent(Pay.this, Transaction.class);
                        intent.putExtra("token",
                                SharedPreferenceWriter.getInstance(getApplicationContext())
                                        .getString("Token_PATIENT"));
                        // Blank input was rejected above, but text such as "12a" still fails to
                        // parse. The break inside the catch leaves the whole switch, so no
                        // transaction starts.
                        try {
                            total = Float.parseFloat(((EditText) findViewById(R.id.et_amount)).getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(getApplicationContext(), "Please Enter Amount",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The 20% discount applies only when the doctor response set promodis to
                        // "first". Otherwise discount keeps its earlier value, which is 0 unless
                        // set before.
                        if (promodis.equalsIgnoreCase("first")) {
                            discount = (total * 20.0f) / 100.0f;
                        }
                        // The discount is capped at 100. For example, a total of 300 gives 60 and
                        // a charge of 240.0, while 800 gives 160, which is cut to 100 for a charge
                        // of 700.0.
                        if (discount > 100) {
                            discount = 100;
                        }
                        float val = total - discount;
                        // Passed as a string built from the float, so a whole amount arrives as,
                        // for example, "240.0".
                        intent.putExtra("amount", "" + val);
                        intent.putExtra("type", "patient");
                        startActivityForResult(intent, PAYTM);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Enter Purpose",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Amount",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_purpose:

                // An empty purpose means no detail response has supplied one yet. The tap re-sends
                // the request that matches the scan prefix instead of opening the picker.
                if (purpose.equalsIgnoreCase("")) {
                    // Purposes not loaded yet: fetch the details again
                    if(getIntent().getStringExtra("scan_data").startsWith("Paramedic_")) {
                        get_detail_from_bar_code_paramedic();
                    }
                    else if(getIntent().getStringExtra("scan_data").startsWith("Pharmacy_")) {
                        get_detail_from_bar_code_pharmacy();
                    }
                    else{
                        get_detail_from_bar_code();
                    }
                } else {
                    // StringTokenizer skips empty pieces and does not trim. "A,,B" gives two
                    // entries, and "A, B" gives "A" and " B" with a leading space.
                    purposeList = new ArrayList<String>();
                    StringTokenizer st = new StringTokenizer(purpose, ",");
                    while (st.hasMoreTokens()) {
                        purposeList.add(st.nextToken());
                    }
                    openpurposeDialog();
                }
                break;
            default:
                break;
        }

    }

    /**
     * The dialog is shown before its adapter is attached, and the adapter reads purposeList as
     * built by the tap that opened it.
     */
    private void openpurposeDialog() {
        final Dialog dialog = new Dialog(Pay.this, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.purpose_dialog);
        dialog.show();
        PurposeAdapter specialityAdapter = new PurposeAdapter();
        ((ListView) dialog.findViewById(R.id.facebookFList)).setAdapter(specialityAdapter);
        ((ListView) dialog.findViewById(R.id.facebookFList))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        dialog.dismiss();
                        // Choosing "Miscellaneous" in any letter case opens a free-text dialog
                        // that writes straight into the purpose field. Any other choice copies the
                        // list text as it is.
                        if (purposeList.get(arg2).equalsIgnoreCase("Miscellaneous")) {
                            openEditNameDialog("Enter Purpose",
                                    (TextView) findViewById(R.id.tv_purpose),
                                    "Please Enter Purpose");
                        } else {
                            ((TextView) findViewById(R.id.tv_purpose)).setText(purposeList
                                    .get(arg2));
                        }
                    }
                });
    }
    /**
     * Uses the amount field's window token, which belongs to the activity window, so it hides the
     * keyboard wherever focus is in this screen.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.et_amount)).getWindowToken(), 0);

    }

    /** Adapter for the purpose list. */
    private class PurposeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list reports zero rows instead of throwing.
            return purposeList != null ? purposeList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return purposeList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Recycles row views through the ViewHolderDialog tag. The background, text and hidden
         * checkbox are reset on every bind, so a reused row never keeps the state of its earlier
         * row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolderDialog holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView
                        .findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                holder.friendsname.setGravity(Gravity.CENTER);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderDialog) convertView.getTag();
            }
            // The shared row layout has a checkbox and a background that this picker does not use,
            // so both are cleared here.
            holder.rl.setBackgroundColor(Color.TRANSPARENT);
            holder.friendsname.setText(purposeList.get(position));
            holder.checkBox.setVisibility(View.GONE);

            return convertView;
        }
    }

    /** The Holder For Dialog List View. */
    class ViewHolderDialog {
        TextView friendsname;
        CheckBox checkBox;
        RelativeLayout rl;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the request is picked by checking paramedicId first, then doctorId. Pharmacy
        // is the fallback whenever both are empty, even if pharmacyId is empty too.
        if (requestCode == PAYTM && resultCode == Activity.RESULT_OK) {

            // Each transaction extra is passed as it is, and a missing one becomes the text "null"
            // in the request body.
            if(!paramedicId.equalsIgnoreCase(""))
                make_payment_barcode_paramedic(data.getStringExtra("txn_id"),data.getStringExtra("txn_status"),data.getStringExtra("txn_currency"),data.getStringExtra("txn_date"),data.getStringExtra("order_id"));
            else if(!doctorId.equalsIgnoreCase(""))
                make_payment_barcode(data.getStringExtra("txn_id"),data.getStringExtra("txn_status"),data.getStringExtra("txn_currency"),data.getStringExtra("txn_date"),data.getStringExtra("order_id"));
            else
                make_payment_barcode_pharmacy(data.getStringExtra("txn_id"),data.getStringExtra("txn_status"),data.getStringExtra("txn_currency"),data.getStringExtra("txn_date"),data.getStringExtra("order_id"));
        }
        else if(requestCode == PAYTM && resultCode == 0){

            if(data != null) {
                // The cancellation is sent whether or not the "cancel" extra is present. The extra
                // only decides whether the toast appears.
                cancel_payment(data.getStringExtra("order_id"));
                try {
                    if (data.getStringExtra("cancel") != null)
                        Toast.makeText(getApplicationContext().getApplicationContext(), "Transaction cancelled.", Toast.LENGTH_SHORT).show();
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        }

    }
    /**
     * Records a doctor payment with the transaction fields, the purpose text currently shown, and
     * the total and discount fields set by the last Pay click. getServerResponse handles the reply
     * under the requestKey "make_payment_barcode", shows the server message and finishes.
     */
    public void make_payment_barcode(String txn_id,String txn_status,String txn_currency,String txn_date,String order_id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            // The loader is turned on for payment requests but not for cancellation or detail
            // lookups.
            rBean.setLoader(true);
            rBean.setMethodName("make_payment_barcode");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("doctor_id", new StringBody(doctorId));
            reqEntity.addPart("txn_id", new StringBody(""+txn_id));
            reqEntity.addPart("txn_status", new StringBody(""+txn_status));
            reqEntity.addPart("txn_currency", new StringBody(""+txn_currency));
            reqEntity.addPart("txn_date", new StringBody(""+txn_date));
            reqEntity.addPart("order_id", new StringBody(""+order_id));
            reqEntity.addPart("purpose", new StringBody(((TextView) findViewById(R.id.tv_purpose)).getText().toString()));
            reqEntity.addPart("promodis", new StringBody("" + promodis));
            reqEntity.addPart("total_amount", new StringBody("" + total));
            reqEntity.addPart("dis", new StringBody(""+discount));
            new NetworkHandler(rBean).execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    }
    /**
     * Same fields as the doctor payment, but the paramedic id goes under the "param_id" key.
     */
    public void make_payment_barcode_paramedic(String txn_id,String txn_status,String txn_currency,String txn_date,String order_id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("make_payment_barcode_paramedic");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("param_id", new StringBody(paramedicId));
            reqEntity.addPart("txn_id", new StringBody(""+txn_id));
            reqEntity.addPart("txn_status", new StringBody(""+txn_status));
            reqEntity.addPart("txn_currency", new StringBody(""+txn_currency));
            reqEntity.addPart("txn_date", new StringBody(""+txn_date));
            reqEntity.addPart("order_id", new StringBody(""+order_id));
            reqEntity.addPart("purpose", new StringBody(((TextView) findViewById(R.id.tv_purpose)).getText().toString()));
            reqEntity.addPart("promodis", new StringBody("" + promodis));
            reqEntity.addPart("total_amount", new StringBody("" + total));
            reqEntity.addPart("dis", new StringBody(""+discount));
            new NetworkHandler(rBean).execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    }
    /**
     * The pharmacy id is also sent under the "param_id" key. It may be empty when this is reached
     * as the fallback in onActivityResult.
     */
    public void make_payment_barcode_pharmacy(String txn_id,String txn_status,String txn_currency,String txn_date,String order_id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("make_payment_barcode_pharmacy");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("param_id", new StringBody(pharmacyId));
            reqEntity.addPart("txn_id", new StringBody(""+txn_id));
            reqEntity.addPart("txn_status", new StringBody(""+txn_status));
            reqEntity.addPart("txn_currency", new StringBody(""+txn_currency));
            reqEntity.addPart("txn_date", new StringBody(""+txn_date));
            reqEntity.addPart("order_id", new StringBody(""+order_id));
            reqEntity.addPart("purpose", new StringBody(((TextView) findViewById(R.id.tv_purpose)).getText().toString()));
            reqEntity.addPart("promodis", new StringBody("" + promodis));
            reqEntity.addPart("total_amount", new StringBody("" + total));
            reqEntity.addPart("dis", new StringBody(""+discount));
            new NetworkHandler(rBean).execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    }
    /**
     * Sends only the order id and token. A successful reply under "cancel_payment" finishes the
     * screen.
     */
    public void cancel_payment(String order_id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setMethodName("cancel_payment");
            reqEntity.addPart("order_id", new StringBody(""+order_id));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            new NetworkHandler(rBean).execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    }
    /**
     * Sends the full scanned text as "bar_val". The reply is handled under the
     * "get_detail_from_bar_code" key.
     */
    public void get_detail_from_bar_code() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setMethodName("get_detail_from_bar_code");
            reqEntity.addPart("bar_val", new StringBody("" + getIntent().getStringExtra("scan_data")));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            new NetworkHandler(rBean).execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    }
    public void get_detail_from_bar_code_paramedic() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setMethodName("get_detail_from_bar_code_paramedic");
            // substring(10) removes exactly the ten characters of "Paramedic_", so "Paramedic_42"
            // sends "42".
            reqEntity.addPart("bar_val", new StringBody("" + getIntent().getStringExtra("scan_data").substring(10)));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            new NetworkHandler(rBean).execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    }
    public void get_detail_from_bar_code_pharmacy() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setMethodName("get_detail_from_bar_code_pharmacy");
            // substring(9) removes the nine characters of "Pharmacy_", so "Pharmacy_7" sends "7".
            reqEntity.addPart("bar_val", new StringBody("" + getIntent().getStringExtra("scan_data").substring(9)));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            new NetworkHandler(rBean).execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }

    }
    /**
     * Handles replies from all the requests above, branching on requestKey once status is
     * "SUCCESS" in any letter case. A missing status or any other status shows the server message
     * in a dialog, and a null reply shows the network error toast. Statements run in order, so a
     * missing JSON key throws and skips everything after it in that branch, including the id
     * assignment that onActivityResult relies on. UI changes made before the throw stay in place.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            if (responseData != null && !responseData.isNull("status")
                    && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (responseData.getString("requestKey").equalsIgnoreCase("get_detail_from_bar_code")) {
                    // An empty imageUrl skips loading and leaves the default picture. Any load
                    // failure falls back to the default picture too.
                    if(!responseData.getJSONObject("response").getJSONObject("Doctor").getString("imageUrl").equalsIgnoreCase("")) {
                        Picasso.with(getApplicationContext())
                                .load(responseData.getJSONObject("response").getJSONObject("Doctor").getString("imageUrl"))
                                .placeholder(R.drawable.profile_default)
                                .error(R.drawable.profile_default)
                                .into((ImageView) findViewById(R.id.iv_profile_pic));
                    }
                    ((TextView) findViewById(R.id.tv_doctor_name)).setText(responseData.getJSONObject("response").getJSONObject("Doctor").getString("first_name")+" "+responseData.getJSONObject("response").getJSONObject("Doctor").getString("last_name"));
                    ((EditText) findViewById(R.id.et_amount)).setText(responseData.getJSONObject("response").getJSONObject("Doctor").getString("consulation_fee"));
                    ((EditText) findViewById(R.id.et_amount)).setSelection(((EditText) findViewById(R.id.et_amount)).getText().length());
                    // The cursor is moved to the end again after one second, in addition to the
                    // immediate move above.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((EditText) findViewById(R.id.et_amount)).setSelection(((EditText) findViewById(R.id.et_amount)).getText().length());
                        }
                    },1000);
                    // Only "1" enables the 20% rule that the Pay click applies. The text shown
                    // comes from the server, not from the rate used here.
                    if(responseData.getJSONObject("response").getJSONObject("Discount").getString("use_discount").equalsIgnoreCase("1")) {
                        promodis = "first";
                        ((TextView) findViewById(R.id.tv_discount)).setText(responseData.getJSONObject("response").getJSONObject("Discount").getString("text"));
                        findViewById(R.id.tv_discount).setVisibility(View.VISIBLE);
                    }
                    doctorId = responseData.getJSONObject("response").getJSONObject("Doctor").getString("id");
                    // Purpose is replaced only when the server sends a non-null value, so an
                    // earlier list survives a reply without one.
                    if(!responseData.getJSONObject("response").isNull("Purpose")) {
                        purpose = responseData.getJSONObject("response").getString("Purpose");
                    }
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("make_payment_barcode")) {
                    Toast.makeText(getApplicationContext(), responseData.getString("message"),Toast.LENGTH_SHORT).show();
                    finish();
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("make_payment_barcode_paramedic")) {
                    Toast.makeText(getApplicationContext(), responseData.getString("message"),Toast.LENGTH_SHORT).show();
                    finish();
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("make_payment_barcode_pharmacy")) {
                    Toast.makeText(getApplicationContext(), responseData.getString("message"),Toast.LENGTH_SHORT).show();
                    finish();
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("cancel_payment")) {
                    finish();
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("get_detail_from_bar_code_paramedic")) {
                    // Paramedic replies fill only the photo, name, id and purpose. The amount
                    // field stays as the user typed it, and no discount is set.
                    if(!responseData.getJSONObject("response").getJSONObject("Paramedic").getString("imageUrl").equalsIgnoreCase("")) {
                        Picasso.with(getApplicationContext())
                                .load(responseData.getJSONObject("response").getJSONObject("Paramedic").getString("imageUrl"))
                                .placeholder(R.drawable.profile_default)
                                .error(R.drawable.profile_default)
                                .into((ImageView) findViewById(R.id.iv_profile_pic));
                    }
                    ((TextView) findViewById(R.id.tv_doctor_name)).setText(responseData.getJSONObject("response").getJSONObject("Paramedic").getString("first_name")+" "+responseData.getJSONObject("response").getJSONObject("Paramedic").getString("last_name"));
                    paramedicId = responseData.getJSONObject("response").getJSONObject("Paramedic").getString("id");
                    if(!responseData.getJSONObject("response").isNull("Purpose")) {
                        purpose = responseData.getJSONObject("response").getString("Purpose");
                    }
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("get_detail_from_bar_code_pharmacy")) {
                    // Pharmacies show the store name in the name field, and like paramedics they
                    // set no amount or discount.
                    if(!responseData.getJSONObject("response").getJSONObject("Pharmacy").getString("imageUrl").equalsIgnoreCase("")) {
                        Picasso.with(getApplicationContext())
                                .load(responseData.getJSONObject("response").getJSONObject("Pharmacy").getString("imageUrl"))
                                .placeholder(R.drawable.profile_default)
                                .error(R.drawable.profile_default)
                                .into((ImageView) findViewById(R.id.iv_profile_pic));
                    }
                    ((TextView) findViewById(R.id.tv_doctor_name)).setText(responseData.getJSONObject("response").getJSONObject("Pharmacy").getString("store_name"));
                    pharmacyId = responseData.getJSONObject("response").getJSONObject("Pharmacy").getString("id");
                    if(!responseData.getJSONObject("response").isNull("Purpose")) {
                        purpose = responseData.getJSONObject("response").getString("Purpose");
                    }
                }

            } else if (responseData != null) {
                if (this != null)
                    showFailureDialog(responseData.getString("message"));
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Simple Failure Dialog .... */
    public void showFailureDialog(String message) {
        // The dialog can be dismissed with back or by tapping outside, as well as with the OK
        // button.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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

    /** Dialog for entering a custom value into the given text view. */
    private void openEditNameDialog(String id, final TextView tv, final String erroReMessage) {
        final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.editnamedialog);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_firstname)).setHint(id);
        ((EditText) dialog.findViewById(R.id.et_lastname)).setVisibility(View.GONE);

        dialog.findViewById(R.id.sendName).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The keyboard is hidden before the input is checked, so it also closes when the
                // empty-input toast is shown.
                View view = dialog.getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // The dialog closes only after non-empty text is copied into the target view.
                // Empty input keeps it open. Spaces count as text here, although the Pay click
                // later treats them as blank.
                if (!TextUtils.isEmpty(((EditText) dialog.findViewById(R.id.et_firstname))
                        .getText())) {
                    tv.setText(((EditText) dialog.findViewById(R.id.et_firstname))
                            .getText().toString());
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), erroReMessage,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}

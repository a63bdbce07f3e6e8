/*
 * Shows the saved Paytm mobile number and bank account number from a JSON payload and lets the
 * user add, edit or delete each one. onCreate reads the payload from the "value" extra, and
 * getServerResponse reads it from a reload response. Both use the same parsing to fill two text
 * views and switch each row between an add icon and an edit/delete pair. Add and edit open
 * PaymentsSecond with request code 1, and a successful return triggers bank_paytm_details. A
 * confirmed delete sends delete_bank_paytm, and its success also triggers the reload. The json and
 * id fields carry the latest payload between these steps.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for all seven icons in onCreate, so onClick must tell them
 * apart by view id.
 */
public class PaymentsOption extends Activity implements View.OnClickListener {
    /**
     * Holds the most recent parsed payload, from the launch extra or from the last successful
     * reload. Edit taps forward it whole as the "value" extra. It stays null if there was no extra
     * or if the extra failed to parse, because the assignment only happens after the constructor
     * succeeds.
     */
    private JSONObject json;
    /**
     * Payment record id from userInfo.PaymentDetail.id. It stays "" until a launch or reload
     * payload with that path is parsed.
     */
    private String    id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.payments_option);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add_bank).setOnClickListener(this);
        findViewById(R.id.iv_add_pay).setOnClickListener(this);
        findViewById(R.id.iv_edit_pay).setOnClickListener(this);
        findViewById(R.id.iv_edit_bank).setOnClickListener(this);
        findViewById(R.id.iv_delete_bank).setOnClickListener(this);
        findViewById(R.id.iv_delete_pay).setOnClickListener(this);
        if (getIntent() != null)
        {
            String stringExtra = getIntent().getStringExtra("value");
            try
            {
                if (stringExtra != null)
                {
                    json = new JSONObject(getIntent().getStringExtra("value"));
                    // isNull is true both for a missing key and for a JSON null, so a payload
                    // without userInfo or PaymentDetail leaves both rows in their layout state.
                    if (!json.isNull("userInfo"))
                    {
                        JSONObject obj = json.getJSONObject("userInfo");
                        if (!obj.isNull("PaymentDetail"))
                        {
                            obj = obj.getJSONObject("PaymentDetail");
                            // getString throws JSONException when "id" is absent. The catch below
                            // then skips both rows, so neither text nor icons change.
                            id = obj.getString("id");
                            // If paytm_account is absent, this row keeps its layout state. The
                            // bank check below still runs.
                            if (!obj.isNull("paytm_account"))
                            {
                                // A non-empty value, for example "9876543210", is shown with the
                                // edit and delete icons and the add icon hidden. An empty string
                                // restores the "Mobile No." placeholder with only the add icon
                                // showing.
                                if (!obj.getString("paytm_account").equalsIgnoreCase(""))
                                {
                                    ((TextView) findViewById(R.id.tv_pay_number)).setText(obj.getString("paytm_account"));
                                    findViewById(R.id.iv_add_pay).setVisibility(View.GONE);
                                    findViewById(R.id.iv_edit_pay).setVisibility(View.VISIBLE);
                                    findViewById(R.id.iv_delete_pay).setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    ((TextView) findViewById(R.id.tv_pay_number)).setText("Mobile No.");
                                    findViewById(R.id.iv_add_pay).setVisibility(View.VISIBLE);
                                    findViewById(R.id.iv_edit_pay).setVisibility(View.GONE);
                                    findViewById(R.id.iv_delete_pay).setVisibility(View.GONE);
                                }
                            }
                            if (!obj.isNull("account_no"))
                            {
                                // Same rule as the Paytm row: a non-empty account number shows
                                // edit and delete, and an empty one shows the "Account No."
                                // placeholder and the add icon.
                                if (!obj.getString("account_no").equalsIgnoreCase(""))
                                {
                                    ((TextView) findViewById(R.id.tv_bank_number)).setText(obj.getString("account_no"));
                                    findViewById(R.id.iv_add_bank).setVisibility(View.GONE);
                                    findViewById(R.id.iv_edit_bank).setVisibility(View.VISIBLE);
                                    findViewById(R.id.iv_delete_bank).setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    ((TextView) findViewById(R.id.tv_bank_number)).setText("Account No.");
                                    findViewById(R.id.iv_add_bank).setVisibility(View.VISIBLE);
                                    findViewById(R.id.iv_edit_bank).setVisibility(View.GONE);
                                    findViewById(R.id.iv_delete_bank).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any parse failure is only printed. Whatever views were updated before the
                // failure keep their new state.
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                // No setResult is called, so the launching activity sees RESULT_CANCELED.
                finish();
                break;
            case R.id.iv_add_pay:
            {
                // The add path sends only "type" and no "value", so PaymentsSecond opens without
                // existing data.
                Intent intent = new Intent(PaymentsOption.this, PaymentsSecond.class);
                intent.putExtra("type", "paytm");
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
                break;
            case R.id.iv_edit_pay:
            {
                Intent intent = new Intent(PaymentsOption.this, PaymentsSecond.class);
                intent.putExtra("type", "paytm");
                // The edit path passes the full payload, not just PaymentDetail, so PaymentsSecond
                // receives the same shape this screen parses.
                intent.putExtra("value", json.toString());
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
                break;
            case R.id.iv_delete_pay:
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(PaymentsOption.this);
                dialog.setMessage(getString(R.string.do_you_want_to_delete));
                // The delete request is sent only from the positive button, so cancelling or
                // dismissing the dialog sends nothing.
                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        delete_bank_paytm("paytm");
                    }
                });
                // The empty listener is enough, because AlertDialog closes itself when a button is
                // tapped.
                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                dialog.show();
            }
                break;
            case R.id.iv_add_bank:
            {
                Intent intent = new Intent(PaymentsOption.this, PaymentsSecond.class);
                intent.putExtra("type", "bank");
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
                break;
            case R.id.iv_edit_bank:
            {
                Intent intent = new Intent(PaymentsOption.this, PaymentsSecond.class);
                intent.putExtra("type", "bank");
                intent.putExtra("value", json.toString());
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
                break;
            case R.id.iv_delete_bank:
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(PaymentsOption.this);
                dialog.setMessage(getString(R.string.do_you_want_to_delete));
                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The type string "bank" or "paytm" goes to the server unchanged as the
                        // "type" form part.
                        delete_bank_paytm("bank");
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                dialog.show();
            }
                break;
            default:
                break;
        }
    }
    /**
     * Handles the reply to both requests built here. The string checked as requestKey is the same
     * one each builder passes to setMethodName. A successful reload redraws the rows, and a
     * successful delete starts a reload instead of editing the views locally. A failure shows the
     * server's message, and a null response shows a toast.
     */
    public void getServerResponse(final JSONObject responseData)
    {
        try
        {
            // The status comparison ignores case, so "success" and "SUCCESS" both take this
            // branch. A missing status is treated as a failure.
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
            {
                // On a success reply without "requestKey", getString throws JSONException. That is
                // caught at the end of the method, and nothing on screen changes.
                if (responseData.getString("requestKey").equalsIgnoreCase("bank_paytm_details"))
                {
                    try
                    {
                        // The reload result replaces json, so later edit screens receive the
                        // latest data. This block repeats the onCreate parsing and must stay in
                        // step with it, including reassigning id.
                        json = responseData;
                        if (!json.isNull("userInfo"))
                        {
                            JSONObject obj = json.getJSONObject("userInfo");
                            if (!obj.isNull("PaymentDetail"))
                            {
                                obj = obj.getJSONObject("PaymentDetail");
                                id = obj.getString("id");
                                if (!obj.isNull("paytm_account"))
                                {
                                    if (!obj.getString("paytm_account").equalsIgnoreCase(""))
                                    {
                                        ((TextView) findViewById(R.id.tv_pay_number)).setText(obj.getString("paytm_account"));
                                        findViewById(R.id.iv_add_pay).setVisibility(View.GONE);
                                        findViewById(R.id.iv_edit_pay).setVisibility(View.VISIBLE);
                                        findViewById(R.id.iv_delete_pay).setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        ((TextView) findViewById(R.id.tv_pay_number)).setText("Mobile No.");
                                        findViewById(R.id.iv_add_pay).setVisibility(View.VISIBLE);
                                        findViewById(R.id.iv_edit_pay).setVisibility(View.GONE);
                                        findViewById(R.id.iv_delete_pay).setVisibility(View.GONE);
                                    }
                                }
                                if (!obj.isNull("account_no"))
                                {
                                    if (!obj.getString("account_no").equalsIgnoreCase(""))
                                    {
                                        ((TextView) findViewById(R.id.tv_bank_number)).setText(obj.getString("account_no"));
                                        findViewById(R.id.iv_add_bank).setVisibility(View.GONE);
                                        findViewById(R.id.iv_edit_bank).setVisibility(View.VISIBLE);
                                        findViewById(R.id.iv_delete_bank).setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        ((TextView) findViewById(R.id.tv_bank_number)).setText("Account No.");
                                        findViewById(R.id.iv_add_bank).setVisibility(View.VISIBLE);
                                        findViewById(R.id.iv_edit_bank).setVisibility(View.GONE);
                                        findViewById(R.id.iv_delete_bank).setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("delete_bank_paytm"))
                {
                    // The delete response is not parsed for the new state. The follow-up reload
                    // redraws both rows from the server's copy.
                    bank_paytm_details();
                }
            }
            else
            {
                if (responseData != null)
                {
                    // If a failure reply has no "message", getString throws. The exception is
                    // caught and printed, and no dialog appears.
                    showFailureDialog(responseData.getString("message"));
                }
                else Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any successful return from PaymentsSecond triggers a full reload, whether it came
        // from add or edit, Paytm or bank.
        if (requestCode == 1 && RESULT_OK == resultCode)
        {
            // Add and edit both end here, so one reload handles every change made in
            // PaymentsSecond.
            bank_paytm_details();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Builds a multipart form whose only field is the stored "Token". It hands the form to
     * NetworkHandler under the method name "bank_paytm_details", which getServerResponse matches
     * when the reply arrives.
     */
    public void bank_paytm_details()
    {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("bank_paytm_details");
            // The token is read from shared preferences on each call, so a token saved after
            // onCreate is still used.
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString(
                    "Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        }
        catch (Exception e)
        {
            // A failure while building the request is only logged. No reload happens, and the user
            // is not told.
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }
    /**
     * Sends the token, the row type and the current payment id under the method name
     * "delete_bank_paytm". getServerResponse answers a successful reply with a reload.
     */
    public void delete_bank_paytm(String type)
    {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("delete_bank_paytm");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString(
                    "Token")));
            reqEntity.addPart("type", new StringBody(type));
            // Uses the id last parsed from a launch or reload payload. If none had PaymentDetail,
            // this sends "".
            reqEntity.addPart("payment_id", new StringBody(id));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }
    /**
     * Shows the server's failure text in a dialog that the back key can also cancel. The OK button
     * dismisses it explicitly.
     */
    public void showFailureDialog(String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // create() builds the dialog from the builder's settings, and show() displays it on this
        // activity's window.
        alertDialog.create().show();
    }
}

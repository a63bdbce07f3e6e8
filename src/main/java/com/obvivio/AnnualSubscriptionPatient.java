/*
 * Shows the patient's emergency subscription status and drives payment when there is no
 * subscription. On creation it requests the subscription from the server. The reply either reveals
 * the paid panel with its end date or, when emergency_subscription is "0", launches
 * PizzaSubscription with the fee under request code PAYTM. A successful payment triggers a fresh
 * request to show the new date and is remembered, so leaving the screen reports RESULT_OK. A
 * failed or cancelled payment closes the screen while it is still unsubscribed.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnualSubscriptionPatient extends Activity implements View.OnClickListener {

    /**
     * Request code that links the payment activity's result back to onActivityResult.
     */
    private final int PAYTM = 1254;
    private String emergencySubscriptionDate = "";
    /**
     * The "0" defaults mean a reply without these keys is treated as unsubscribed with a fee of
     * "0".
     */
    private String emergencySubscription = "0", emergencyfees = "0";
    /**
     * Result given to the caller on back navigation; it stays 0, equal to RESULT_CANCELED, until a
     * payment succeeds.
     */
    private int activityResult = 0;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annual_subscription_patient);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_renew_main).setOnClickListener(this);
        appyFonts();
        get_emergency_subscription();
    }

    @Override
    public void onBackPressed() {
        setResult(activityResult);
        finish();
    }

    private void appyFonts() {
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(activityResult);
                finish();
                break;

            // Opens payment directly with the fee last received, whatever the current status.
            case R.id.btn_renew_main:
                Intent intent = new Intent(AnnualSubscriptionPatient.this, PizzaSubscription.class);
                intent.putExtra("fee", emergencyfees);
                startActivityForResult(intent, PAYTM);
                break;
        }
    }

    /**
     * Posts with the patient token and the RequestBean's patient URL flag under key
     * get_emergency_subscription. The reply is handled in getServerResponse.
     */
    public void get_emergency_subscription() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("get_emergency_subscription");
            rBean.setPatientUrl(true);
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    public void getServerResponse(JSONObject responseData) {

        try {

            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase(
                    "SUCCESS")) {

                // Only the fields that are present and non-null are overwritten, so earlier values
                // survive a partial reply.
                if (responseData.getString("requestKey").equalsIgnoreCase("get_emergency_subscription") && !responseData.isNull("response")) {

                    JSONObject obj = responseData.getJSONObject("response");

                    if (!obj.isNull("emergency_fees")) emergencyfees = obj.getString("emergency_fees");
                    if (!obj.isNull("emergency_subscription")) emergencySubscription = obj.getString("emergency_subscription");
                    if (!obj.isNull("emergency_sub_date")) emergencySubscriptionDate = obj.getString("emergency_sub_date");

                    // "0" means not subscribed, so payment opens at once. If the refresh after a
                    // payment still reports "0", payment opens again.
                    if (emergencySubscription.equalsIgnoreCase("0")) {

                        Intent intent = new Intent(AnnualSubscriptionPatient.this, PizzaSubscription.class);
                        intent.putExtra("fee", emergencyfees);
                        startActivityForResult(intent, PAYTM);
                    } else {
                        findViewById(R.id.rl_paid).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_end_date)).setText(emergencySubscriptionDate);
                    }
                }
            } else {
                // A server failure shows the server's message; a null reply shows a fixed
                // network-error toast.
                if (responseData != null) {
                    showFailureDialog(responseData.getString("message"));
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

    public void showFailureDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful payment marks the outcome for the caller and fetches again, so the paid
        // panel shows the new end date.
        if (requestCode == PAYTM && resultCode == Activity.RESULT_OK) {
            activityResult = Activity.RESULT_OK;
            get_emergency_subscription();
        } else {
            // Any other result, including backing out of payment, finishes the screen only while
            // it is still unsubscribed, and it does so without calling setResult.
            if (emergencySubscription.equalsIgnoreCase("0")) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Lets a doctor choose an optional listing fee plus one 3, 6 or 12 month plan, shows the running
 * total, and pays it. Prices arrive as string extras. onCreate renders them and wires the clicks.
 * onClick toggles the plan choice and recomputes ann and totMonths, and the proceed button starts
 * Transaction for a result. onActivityResult then posts update_subscription or cancel_payment
 * through NetworkHandler. getServerResponse handles JSON replies, closing the screen with
 * RESULT_OK after a successful update_subscription.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.NewsEvents;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.paytm.Transaction;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnualSubscriptionNew extends Activity implements View.OnClickListener{

    /**
     * Request code passed to startActivityForResult for Transaction and matched again in
     * onActivityResult.
     */
    private final int PAYTM = 1254;
    /**
     * Running total in whole rupees: the listing fee plus the price of the selected plan, if any.
     * Payment is only allowed while it is above 0.
     */
    private int ann =0;
    private String message = "";
    private String price = "";
    /**
     * Plan prices as decimal integer strings, replaced by intent extras in onCreate. They are
     * parsed with Integer.parseInt only when a plan is ticked, so a non-integer value throws
     * NumberFormatException at that click.
     */
    private String months_3 = "0";
    private String months_6 = "0";
    private String months_12 = "0";
    /**
     * Listing fee as a string. An empty extra is turned into "0" in onCreate, so the parseInt
     * calls and the "0" comparisons in update_subscription always see a number.
     */
    private String listing_price = "";
    private String end_date;
    private String sub_status;
    /**
     * Length of the selected plan ("12", "6" or "3"), or "" when no plan is ticked. It is sent as
     * listing_second and decides listing_type.
     */
    private String totMonths = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_new);
        months_3 = getIntent().getStringExtra("months_3");
        months_6 = getIntent().getStringExtra("months_6");
        months_12 = getIntent().getStringExtra("months_12");
        listing_price = getIntent().getStringExtra("listing_price");
        // The listing_price extra must be present. An empty value means no listing fee, so its
        // rows are hidden and ann stays 0 until a plan is chosen.
        if(listing_price.equalsIgnoreCase("")){
            listing_price = "0";
            findViewById(R.id.tv).setVisibility(View.GONE);
            findViewById(R.id.rl_list_ann).setVisibility(View.GONE);
            findViewById(R.id.rl_add_on).setVisibility(View.GONE);
        }else{
            // The total starts at the fee alone, e.g. "500" gives ann 500, so the fee can be paid
            // without any plan.
            ann = Integer.parseInt(listing_price);
        }

        ((TextView)findViewById(R.id.tv_list_ann_fees)).setText("INR "+listing_price);
        ((TextView)findViewById(R.id.tv_total)).setText("INR "+listing_price+"*");
        ((TextView)findViewById(R.id.tv_annual_fees)).setText("INR "+months_12);
        ((TextView)findViewById(R.id.tv_halfly_fees)).setText("INR "+months_6);
        ((TextView)findViewById(R.id.tv_quaterly_fees)).setText("INR "+months_3);

        // Every view registered here is routed to onClick, which switches on the view id.
        findViewById(R.id.rl_annual).setOnClickListener(this);
        findViewById(R.id.rl_halfly).setOnClickListener(this);
        findViewById(R.id.rl_quaterly).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_proceed_payment).setOnClickListener(this);
        findViewById(R.id.ll_terms).setOnClickListener(this);
        findViewById(R.id.ll_info).setOnClickListener(this);

        appyFonts();
    }

    /**
     * Sets typefaces through UtilFunction helpers. Each id is cast to TextView, so each must name
     * a TextView in the subscription_new layout.
     */
    private  void appyFonts(){

        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
        UtilFunction.TypeFaceRobotoBold((TextView) findViewById(R.id.tv), getAssets());
        UtilFunction.TypeFaceRobotoLight((TextView) findViewById(R.id.tv_list_ann_text), getAssets());
        UtilFunction.TypeFaceRobotoLight((TextView) findViewById(R.id.tv_list_ann_fees), getAssets());

        UtilFunction.TypeFaceRobotoMedium((TextView) findViewById(R.id.tv_addon), getAssets());
        UtilFunction.TypeFaceRobotoMedium((TextView) findViewById(R.id.tv_detail_label), getAssets());
        UtilFunction.TypeFaceRobotoLight((TextView) findViewById(R.id.tv_annual_text), getAssets());
        UtilFunction.TypeFaceRobotoLight((TextView) findViewById(R.id.tv_annual_fees), getAssets());
        UtilFunction.TypeFaceRobotoLight((TextView) findViewById(R.id.tv_halfly_text), getAssets());
        UtilFunction.TypeFaceRobotoLight((TextView) findViewById(R.id.tv_halfly_fees), getAssets());
        UtilFunction.TypeFaceRobotoLight((TextView) findViewById(R.id.tv_quaterly_text), getAssets());
        UtilFunction.TypeFaceRobotoLight((TextView) findViewById(R.id.tv_quaterly_fees), getAssets());

        UtilFunction.TypeFaceRobotoRegular((TextView) findViewById(R.id.tv_total_text), getAssets());
        UtilFunction.TypeFaceRobotoRegular((TextView) findViewById(R.id.tv_total), getAssets());

        UtilFunction.TypeFaceRobotoMedium((TextView) findViewById(R.id.tv_rotine), getAssets());
        UtilFunction.TypeFaceRobotoBold((TextView) findViewById(R.id.tvv), getAssets());
        UtilFunction.TypeFaceRobotoBold((TextView) findViewById(R.id.tvv1), getAssets());
        UtilFunction.TypeFaceRobotoRegular((TextView) findViewById(R.id.tv_terms), getAssets());
        UtilFunction.TypeFaceRobotoRegular((TextView) findViewById(R.id.tv_information), getAssets());

    }

    /**
     * Posts a multipart request carrying the order id and the stored token. It is tagged
     * "cancel_payment" in the RequestBean so the reply can be told apart. Any exception while
     * building or starting it is only logged, and nothing is retried.
     */
    public void cancel_payment(String order_id){
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("cancel_payment");
            // Concatenating with "" turns a null order id into the text "null" rather than
            // throwing.
            reqEntity.addPart("order_id", new StringBody("" + order_id));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception="+e.toString());
        }

    }
    /**
     * Sends the transaction details returned by Transaction, together with the plan state kept in
     * listing_price and totMonths. This lets the server record what was paid for.
     */
    public void update_subscription(String txn_id, String txn_status, String txn_currency, String txn_date, String order_id){
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("update_subscription");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            reqEntity.addPart("txn_id", new StringBody(""+txn_id));
            reqEntity.addPart("txn_status", new StringBody(""+txn_status));
            reqEntity.addPart("txn_currency", new StringBody(""+txn_currency));
            reqEntity.addPart("txn_date", new StringBody(""+txn_date));
            reqEntity.addPart("order_id", new StringBody(""+order_id));
            // This is "" when only the listing fee was paid.
            reqEntity.addPart("listing_second", new StringBody(totMonths));
            // listing_type: 3 = listing fee and plan, 1 = listing fee only, 2 = plan only
            if(!listing_price.equalsIgnoreCase("0") && !totMonths.equalsIgnoreCase("")){
                reqEntity.addPart("listing_type", new StringBody("3"));
            }else if(!listing_price.equalsIgnoreCase("0")){
                reqEntity.addPart("listing_type", new StringBody("1"));
            }else if(!totMonths.equalsIgnoreCase("")){
                reqEntity.addPart("listing_type", new StringBody("2"));
            }
            // When neither the fee nor a plan is set, no listing_type part is sent.
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception="+e.toString());
        }

    }

    @Override
    public void onClick(View v) {
        // The three plan rows behave as a radio group built from tick images. The other cases open
        // web pages, close the screen or start payment.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_terms:
                Intent terms_i = new Intent(AnnualSubscriptionNew.this, NewsEvents.class);
                terms_i.putExtra("url", "https://app.example/terms");
                terms_i.putExtra("title", getString(R.string.terms1));
                startActivity(terms_i);
                break;

            case R.id.rl_annual:
                // Each tick ImageView's tag holds "1" when checked and "0" otherwise. The layout
                // must supply the initial tags, since getTag().equals is called directly.
                if(((ImageView)findViewById(R.id.iv_check_annual)).getTag().equals("0")){
                    ((ImageView)findViewById(R.id.iv_check_annual)).setTag("1");
                    ((ImageView)findViewById(R.id.iv_check_halfly)).setTag("0");
                    ((ImageView)findViewById(R.id.iv_check_quaterly)).setTag("0");
                    ((ImageView)findViewById(R.id.iv_check_annual)).setImageResource(R.drawable.selected_tick_red);
                    ((ImageView)findViewById(R.id.iv_check_halfly)).setImageResource(R.drawable.unselected_tick_red);
                    ((ImageView)findViewById(R.id.iv_check_quaterly)).setImageResource(R.drawable.unselected_tick_red);
                    // Ticking one plan clears the other two tags, so ann counts at most one plan.
                    // Example: fee "500" and months_12 "2000" give ann 2500, shown as "INR 2500*".
                    ann = Integer.parseInt(listing_price)+Integer.parseInt(months_12);
                    ((TextView)findViewById(R.id.tv_total)).setText("INR "+ann+"*");
                    totMonths = "12";
                }else{
                    ((ImageView)findViewById(R.id.iv_check_annual)).setTag("0");
                    ((ImageView)findViewById(R.id.iv_check_annual)).setImageResource(R.drawable.unselected_tick_red);
                    // Unticking the selected plan falls back to the fee alone and clears
                    // totMonths, so update_subscription reports fee only.
                    ann = Integer.parseInt(listing_price);
                    ((TextView)findViewById(R.id.tv_total)).setText("INR "+ann+"*");
                    totMonths = "";
                }
                break;
            case R.id.rl_halfly:
                if(((ImageView)findViewById(R.id.iv_check_halfly)).getTag().equals("0")){
                    ((ImageView)findViewById(R.id.iv_check_halfly)).setTag("1");
                    ((ImageView)findViewById(R.id.iv_check_annual)).setTag("0");
                    ((ImageView)findViewById(R.id.iv_check_quaterly)).setTag("0");
                    ((ImageView)findViewById(R.id.iv_check_halfly)).setImageResource(R.drawable.selected_tick_red);
                    ((ImageView)findViewById(R.id.iv_check_annual)).setImageResource(R.drawable.unselected_tick_red);
                    ((ImageView)findViewById(R.id.iv_check_quaterly)).setImageResource(R.drawable.unselected_tick_red);
                    // Same sum as the annual case using the 6 month price. Example: fee 500 and
                    // months_6 1200 give 1700.
                    ann = Integer.parseInt(listing_price)+Integer.parseInt(months_6);
                    ((TextView)findViewById(R.id.tv_total)).setText("INR "+ann+"*");
                    totMonths = "6";
                }else{
                    ((ImageView)findViewById(R.id.iv_check_halfly)).setTag("0");
                    ((ImageView)findViewById(R.id.iv_check_halfly)).setImageResource(R.drawable.unselected_tick_red);
                    ann = Integer.parseInt(listing_price);
                    ((TextView)findViewById(R.id.tv_total)).setText("INR "+ann+"*");
                    totMonths = "";
                }
                break;
            case R.id.rl_quaterly:
                if(((ImageView)findViewById(R.id.iv_check_quaterly)).getTag().equals("0")){
                    ((ImageView)findViewById(R.id.iv_check_quaterly)).setTag("1");
                    ((ImageView)findViewById(R.id.iv_check_annual)).setTag("0");
                    ((ImageView)findViewById(R.id.iv_check_halfly)).setTag("0");
                    ((ImageView)findViewById(R.id.iv_check_quaterly)).setImageResource(R.drawable.selected_tick_red);
                    ((ImageView)findViewById(R.id.iv_check_annual)).setImageResource(R.drawable.unselected_tick_red);
                    ((ImageView)findViewById(R.id.iv_check_halfly)).setImageResource(R.drawable.unselected_tick_red);
                    // Same sum using the 3 month price. Example: with no listing fee ("0") and
                    // months_3 600, ann becomes 600.
                    ann = Integer.parseInt(listing_price)+Integer.parseInt(months_3);
                    ((TextView)findViewById(R.id.tv_total)).setText("INR "+ann+"*");
                    totMonths = "3";
                }else{
                    ((ImageView)findViewById(R.id.iv_check_quaterly)).setTag("0");
                    ((ImageView)findViewById(R.id.iv_check_quaterly)).setImageResource(R.drawable.unselected_tick_red);
                    ann = Integer.parseInt(listing_price);
                    ((TextView)findViewById(R.id.tv_total)).setText("INR "+ann+"*");
                    totMonths = "";
                }
                break;

            case R.id.rl_proceed_payment:
                // With no listing fee and no plan ticked, ann is 0 and the user is asked to pick a
                // plan instead.
                if(ann>0){
                    Intent in = new Intent(AnnualSubscriptionNew.this, Transaction.class);
                    in.putExtra("token", SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token"));
                    // The amount travels as a string, such as "2500".
                    in.putExtra("amount",""+ann);
                    in.putExtra("type","doctor");
                    // The outcome comes back to onActivityResult under the PAYTM request code.
                    startActivityForResult(in,PAYTM);
                }else{
                    Toast.makeText(getApplicationContext(),"Please select plan",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_info:
                Intent info_i = new Intent(AnnualSubscriptionNew.this, NewsEvents.class);
                info_i.putExtra("url", "https://www.app.example/pages/app_subInfo");
                info_i.putExtra("title", "Information");
                startActivity(info_i);
                break;

        }
    }

    /**
     * A reply counts as success only when "status" is present and equals SUCCESS, ignoring case.
     * Only a successful update_subscription reply closes the screen with RESULT_OK; a successful
     * cancel_payment reply changes nothing. A failed reply shows its "message" in a dialog, and a
     * null reply shows a network error toast.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")){
                    if(responseData.getString("requestKey").equalsIgnoreCase("update_subscription")){
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
            }else{
                if(responseData!=null){
                    // If "message" is absent, getString throws JSONException. This is caught below
                    // and only printed, so no dialog appears.
                    showFailureDialog(responseData.getString("message"));
                }else{
                    Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a cancelable dialog with one OK button that just dismisses it.
     */
    public void showFailureDialog(String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AnnualSubscriptionNew.this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                }
            }

        }else if (requestCode == PAYTM) {
            // Transaction is expected to return the txn_id, txn_status, txn_currency, txn_date and
            // order_id extras. They are forwarded unchanged to update_subscription.
            if (resultCode == Activity.RESULT_OK) {
                // Transaction succeeded
                update_subscription(data.getStringExtra("txn_id"), data.getStringExtra("txn_status"),
                        data.getStringExtra("txn_currency"), data.getStringExtra("txn_date"), data.getStringExtra("order_id"));
            } else if (resultCode == RESULT_CANCELED && data!=null) {
                // Transaction was canceled.
                cancel_payment(data.getStringExtra("order_id"));
                try {
                    if (data.getStringExtra("cancel") != null) {
                        Toast.makeText(getApplicationContext().getApplicationContext(), "Transaction cancelled.", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The superclass is called after the local handling for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }




}

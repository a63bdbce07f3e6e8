/*
 * Collects payout details for either a bank account or a mobile-number account and sends them to
 * the server as a multipart request. onCreate reads the "type" and "value" extras. With a type, it
 * fixes the chosen mode and prefills fields from the JSON in "value", capturing the stored record
 * id. Without one, both mode rows become clickable toggles. Typing a full IFSC code starts a
 * background lookup that fills bank name and address behind a modal loading dialog. The done
 * buttons validate the input, then call add_bank_paytm when no stored id is known or
 * edit_bank_paytm otherwise, and getServerResponse closes the screen with RESULT_OK on success.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsSecond extends Activity implements View.OnClickListener {
    /**
     * Parsed "value" extra, or null when no extra was passed or its parse failed. onClick checks
     * it together with id to choose between adding a new record and editing the stored one.
     */
    private JSONObject json = null;
    /**
     * Stored payment record id, empty until prefilling finds one. A non-empty id with a non-null
     * json makes both done buttons send edit_bank_paytm with this id as payment_id.
     */
    private String id = "";
    /**
     * Progress dialog
     */
    Dialog pd;

    /**
     * The layout holds both the bank form and the mobile-number form. Only one is visible at a
     * time, chosen by the "type" extra here or later by the ll_bank/ll_paytm toggles.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments_second);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_done_pay).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        // A given type locks the screen to that mode, because the row click listeners are only
        // attached in the else branch below. Any type other than "paytm" falls into the bank
        // branch.
        if (getIntent() != null && getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equalsIgnoreCase("paytm")) {
                ((ImageView) findViewById(R.id.iv_pay)).setImageResource(R.drawable.singup_checked_icon);
                ((ImageView) findViewById(R.id.iv_bank)).setImageResource(R.drawable.signup_unchecked_icon);
                // Both rows use the same base colour, and the selected row gets the higher alpha
                // prefix so it stands out from the unselected one.
                findViewById(R.id.ll_bank).setBackgroundColor(Color.parseColor("#33f4f4f4"));
                findViewById(R.id.ll_paytm).setBackgroundColor(Color.parseColor("#99f4f4f4"));
                findViewById(R.id.ll_bank_view).setVisibility(View.GONE);
                findViewById(R.id.ll_paytm_view).setVisibility(View.VISIBLE);
                if (getIntent().getStringExtra("value") != null) {
                    try {
                        json = new JSONObject(getIntent().getStringExtra("value"));
                        // Each level is checked with isNull before descending, so a reply without
                        // userInfo or PaymentDetail leaves the form empty and id unset.
                        if (!json.isNull("userInfo")) {
                            JSONObject obj = json.getJSONObject("userInfo");
                            if (!obj.isNull("PaymentDetail")) {
                                obj = obj.getJSONObject("PaymentDetail");
                                if (!obj.isNull("paytm_account")) {
                                    // In this mode id is captured only when paytm_account is
                                    // non-empty, so an empty stored account leaves id blank and
                                    // submitting creates a new record instead of editing.
                                    if (!obj.getString("paytm_account").equalsIgnoreCase("")) {
                                        id = obj.getString("id");
                                        ((EditText) findViewById(R.id.et_paytm_number)).setText(obj.getString("paytm_account"));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ((ImageView) findViewById(R.id.iv_bank)).setImageResource(R.drawable.singup_checked_icon);
                ((ImageView) findViewById(R.id.iv_pay)).setImageResource(R.drawable.signup_unchecked_icon);
                findViewById(R.id.ll_paytm).setBackgroundColor(Color.parseColor("#33f4f4f4"));
                findViewById(R.id.ll_bank).setBackgroundColor(Color.parseColor("#99f4f4f4"));
                findViewById(R.id.ll_paytm_view).setVisibility(View.GONE);
                findViewById(R.id.ll_bank_view).setVisibility(View.VISIBLE);
                if (getIntent().getStringExtra("value") != null) {
                    try {
                        json = new JSONObject(getIntent().getStringExtra("value"));
                        if (!json.isNull("userInfo")) {
                            JSONObject obj = json.getJSONObject("userInfo");
                            if (!obj.isNull("PaymentDetail")) {
                                obj = obj.getJSONObject("PaymentDetail");
                                // In bank mode id is taken as soon as PaymentDetail exists, before
                                // account_no is checked, so submitting edits this record even when
                                // no bank fields were prefilled.
                                id = obj.getString("id");
                                if (!obj.isNull("account_no")) {
                                    if (!obj.getString("account_no").equalsIgnoreCase("")) {
                                        ((EditText) findViewById(R.id.et_accountnumber)).setText(obj.getString("account_no"));
                                    }
                                    // getString throws JSONException when a key is absent. The
                                    // catch below then stops prefilling, so any later fields such
                                    // as bank_name or name stay blank.
                                    if (!obj.getString("ifsc_code").equalsIgnoreCase("")) {
                                        ((EditText) findViewById(R.id.et_ifsc_code)).setText(obj.getString("ifsc_code"));
                                    }
                                    if (!obj.getString("bank_address").equalsIgnoreCase("")) {
                                        ((EditText) findViewById(R.id.et_bank_address)).setText(obj.getString("bank_address"));
                                    }
                                    if (!obj.getString("bank_name").equalsIgnoreCase("")) {
                                        ((EditText) findViewById(R.id.et_bank_name)).setText(obj.getString("bank_name"));
                                    }
                                    if (!obj.getString("name").equalsIgnoreCase("")) {
                                        ((EditText) findViewById(R.id.et_name)).setText(obj.getString("name"));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Only reached without a "type" extra. The user then picks the mode by tapping a row,
            // handled in onClick.
            findViewById(R.id.ll_bank).setOnClickListener(this);
            findViewById(R.id.ll_paytm).setOnClickListener(this);
        }
        // The IFSC watcher is attached in every mode, including when the bank form is hidden.
        addTextWatcher();
    }

    /**
     * Forces upper case on the IFSC field and installs a watcher that looks up bank details
     * whenever the text reaches exactly 11 characters. Deleting back to 10 and retyping one
     * character triggers another lookup.
     */
    public void addTextWatcher() {
        ((EditText) findViewById(R.id.et_ifsc_code)).setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ((EditText) findViewById(R.id.et_ifsc_code)).addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A complete IFSC code has 11 characters: look up the bank details for it
                if (s.length() == 11) {
                    // Toggles the soft keyboard's visibility once the code is complete.
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    ((EditText) findViewById(R.id.et_bank_name)).setText("");
                    ((EditText) findViewById(R.id.et_bank_address)).setText("");
                    // A new non-cancelable dialog is built on each lookup and replaces pd. The
                    // background callbacks later dismiss whichever dialog pd points to at that
                    // moment.
                    pd = new Dialog(PaymentsSecond.this, R.style.Theme_Transparent);
                    pd.setContentView(R.layout.gif_dialog2);
                    pd.setCancelable(false);
                    pd.setCanceledOnTouchOutside(false);
                    // Must run after setContentView, because playAnimation1 finds the ll_gif
                    // container inside pd's layout.
                    playAnimation1();
                    pd.show();
                    try {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // The fetch runs off the UI thread. Only the first object of
                                    // the returned array is used, read for its "BANK" and
                                    // "ADDRESS" keys, and the URL ends with the typed code as
                                    // entered.
                                    final JSONObject obj = UtilFunction.getJSONFromUrl1("http://ifsc.example:3000/api/ifsc/" + s.toString()).getJSONObject(0);
                                    // Views may only be touched on the UI thread, so the field
                                    // updates are posted back with runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                ((EditText) findViewById(R.id.et_bank_name)).setText(obj.getString("BANK"));
                                                ((EditText) findViewById(R.id.et_bank_address)).setText(obj.getString("ADDRESS"));
                                                // Every exit path, success or JSONException,
                                                // dismisses the dialog. Without this, the
                                                // non-cancelable dialog would block the screen.
                                                if (pd != null && pd.isShowing()) {
                                                    pd.dismiss();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                if (pd != null && pd.isShowing()) {
                                                    pd.dismiss();
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    // A parse failure in the reply dismisses the dialog from the
                                    // worker thread, leaves both bank fields cleared, and shows
                                    // the user no message.
                                    e.printStackTrace();
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        // Only failures while creating or starting the thread land here. Errors
                        // inside the thread are handled by its own catch blocks.
                        e.printStackTrace();
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click this activity registered: back, the two done buttons, and the two
        // mode rows, which are only registered when no type was passed.
        switch (v.getId()) {
            case R.id.iv_back:
                PaymentsSecond.this.finish();
                break;
            case R.id.tv_done:
                // Checks the bank fields in order (name, account number, bank name, IFSC) and
                // shows a toast for the first one that is blank after trim. The bank address is
                // not required.
                if (!((EditText) findViewById(R.id.et_name)).getText().toString().trim().equalsIgnoreCase("")) {
                    if (!((EditText) findViewById(R.id.et_accountnumber)).getText().toString().trim().equalsIgnoreCase("")) {
                        if (!((EditText) findViewById(R.id.et_bank_name)).getText().toString().trim().equalsIgnoreCase("")) {
                            if (!((EditText) findViewById(R.id.et_ifsc_code)).getText().toString().trim().equalsIgnoreCase("")) {
                                // json alone being non-null is not enough to edit. For example, a
                                // "value" extra without PaymentDetail leaves id empty, so this
                                // still adds a new record.
                                if (json == null || id.equals("")) {
                                    add_bank_paytm("bank");
                                } else {
                                    edit_bank_paytm("bank", id);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Enter IFSC Code", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Enter Bank Name", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Enter Account Number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.ll_paytm:
                ((ImageView) findViewById(R.id.iv_pay)).setImageResource(R.drawable.singup_checked_icon);
                ((ImageView) findViewById(R.id.iv_bank)).setImageResource(R.drawable.signup_unchecked_icon);
                findViewById(R.id.ll_bank).setBackgroundColor(Color.parseColor("#33f4f4f4"));
                findViewById(R.id.ll_paytm).setBackgroundColor(Color.parseColor("#99f4f4f4"));
                findViewById(R.id.ll_bank_view).setVisibility(View.GONE);
                findViewById(R.id.ll_paytm_view).setVisibility(View.VISIBLE);
                break;
            case R.id.ll_bank:
                ((ImageView) findViewById(R.id.iv_bank)).setImageResource(R.drawable.singup_checked_icon);
                ((ImageView) findViewById(R.id.iv_pay)).setImageResource(R.drawable.signup_unchecked_icon);
                findViewById(R.id.ll_paytm).setBackgroundColor(Color.parseColor("#33f4f4f4"));
                findViewById(R.id.ll_bank).setBackgroundColor(Color.parseColor("#99f4f4f4"));
                findViewById(R.id.ll_paytm_view).setVisibility(View.GONE);
                findViewById(R.id.ll_bank_view).setVisibility(View.VISIBLE);
                break;
            case R.id.tv_done_pay:
                String num = ((EditText) findViewById(R.id.et_paytm_number)).getText().toString().trim();
                // The trimmed text must be exactly 10 characters. For example, " 9876543210 "
                // passes after trim, while "98765 43210" is 11 long and is rejected. Non-digit
                // characters are not checked here.
                if (num.length() == 10) {
                    if (json == null || id.equals("")) {
                        add_bank_paytm("paytm");
                    } else {
                        edit_bank_paytm("paytm", id);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Builds a browser-compatible multipart body from the visible form and hands it to
     * NetworkHandler under the method name "add_bank_paytm". getServerResponse checks requestKey
     * against the same name.
     */
    public void add_bank_paytm(String type) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PaymentsSecond.this);
            rBean.setMethodName("add_bank_paytm");
            // The session token is read from shared preferences under "Token" and sent with every
            // request.
            reqEntity.addPart("token", new StringBody(
                    SharedPreferenceWriter.getInstance(getApplicationContext())
                            .getString("Token")));
            // Only the fields of the chosen mode are sent. For the bank mode, every value is
            // trimmed, and the address may be empty.
            if (type.equalsIgnoreCase("paytm")) {
                reqEntity.addPart("type", new StringBody(type));
                reqEntity.addPart("paytm_account", new StringBody(((EditText) findViewById(R.id.et_paytm_number)).getText().toString().trim()));
            } else {
                reqEntity.addPart("type", new StringBody(type));
                reqEntity.addPart("name", new StringBody(((EditText) findViewById(R.id.et_name)).getText().toString().trim()));
                reqEntity.addPart("account_no", new StringBody(((EditText) findViewById(R.id.et_accountnumber)).getText().toString().trim()));
                reqEntity.addPart("ifsc_code", new StringBody(((EditText) findViewById(R.id.et_ifsc_code)).getText().toString().trim()));
                reqEntity.addPart("bank_address", new StringBody(((EditText) findViewById(R.id.et_bank_address)).getText().toString().trim()));
                reqEntity.addPart("bank_name", new StringBody(((EditText) findViewById(R.id.et_bank_name)).getText().toString().trim()));
            }
            // The request runs through NetworkHandler with the RequestBean that carries this
            // activity and the method name. Building the body happens before it and synchronously.
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(new MultipartEntity[]{reqEntity});
        } catch (Exception e) {
            // A failure while building the body is only logged, so no request is sent and the user
            // sees no message.
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Same body as add_bank_paytm plus payment_id, which names the stored record to update. It is
     * sent under the method name "edit_bank_paytm".
     */
    public void edit_bank_paytm(String type, String id) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PaymentsSecond.this);
            rBean.setMethodName("edit_bank_paytm");
            reqEntity.addPart("token", new StringBody(
                    SharedPreferenceWriter.getInstance(getApplicationContext())
                            .getString("Token")));
            // payment_id comes from the id field captured during prefilling in onCreate.
            reqEntity.addPart("payment_id", new StringBody(id));
            if (type.equalsIgnoreCase("paytm")) {
                reqEntity.addPart("type", new StringBody(type));
                reqEntity.addPart("paytm_account", new StringBody(((EditText) findViewById(R.id.et_paytm_number)).getText().toString().trim()));
            } else {
                reqEntity.addPart("type", new StringBody(type));
                reqEntity.addPart("name", new StringBody(((EditText) findViewById(R.id.et_name)).getText().toString().trim()));
                reqEntity.addPart("account_no", new StringBody(((EditText) findViewById(R.id.et_accountnumber)).getText().toString().trim()));
                reqEntity.addPart("ifsc_code", new StringBody(((EditText) findViewById(R.id.et_ifsc_code)).getText().toString().trim()));
                reqEntity.addPart("bank_address", new StringBody(((EditText) findViewById(R.id.et_bank_address)).getText().toString().trim()));
                reqEntity.addPart("bank_name", new StringBody(((EditText) findViewById(R.id.et_bank_name)).getText().toString().trim()));
            }
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(new MultipartEntity[]{reqEntity});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Handles a reply. A status of "SUCCESS" whose requestKey matches either request name returns
     * RESULT_OK and closes the screen. A success with any other requestKey does nothing.
     */
    public void getServerResponse(JSONObject responsedata) {
        try {
            // A null reply or a missing or non-success status falls to the else branch. The null
            // check comes first so that isNull is never called on null.
            if (responsedata != null && !responsedata.isNull("status") && responsedata.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (responsedata.getString("requestKey").equalsIgnoreCase("add_bank_paytm")) {
                    PaymentsSecond.this.setResult(RESULT_OK);
                    PaymentsSecond.this.finish();
                } else if (responsedata.getString("requestKey").equalsIgnoreCase("edit_bank_paytm")) {
                    PaymentsSecond.this.setResult(RESULT_OK);
                    PaymentsSecond.this.finish();
                }
            } else {
                // A failed reply shows the server's "message" in a dialog. If "message" is
                // missing, getString throws and the catch below swallows it silently.
                if (responsedata != null) {
                    showFailureDialog(responsedata.getString("message"));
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
     * show dialog with respective message
     *
     * @param str message to show
     */
    public void showFailureDialog(String str) {
        // The dialog can also be dismissed with back, and the OK button just dismisses it with no
        // further action.
        AlertDialog.Builder adb = new AlertDialog.Builder(PaymentsSecond.this);
        adb.setCancelable(true);
        adb.setMessage(str);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = adb.create();
        ad.show();
    }

    /**
     * Fills the loading dialog's ll_gif container with a transparent WebView that shows a bundled
     * asset GIF through a small HTML page. Any exception is printed and the dialog is shown
     * without the animation.
     */
    public void playAnimation1() {
        try {
            WebView webview = new WebView(this);
            LinearLayout ll = (LinearLayout) pd.findViewById(R.id.ll_gif);
            webview.setBackgroundColor(0);
            webview.clearCache(true);
            // Hide the horizontal & vertical scrollbar
            webview.setScrollbarFadingEnabled(true);
            webview.setVerticalScrollBarEnabled(false);
            webview.setHorizontalScrollBarEnabled(false);
            webview.setHorizontalScrollbarOverlay(false);
            webview.setVerticalScrollbarOverlay(false);
            // The WebView is 500 by 500 pixels. The img size is written in density-independent
            // units, for example about 166.67 for each side on a 480 dpi screen.
            LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(500, 500);
            webview.getSettings().setJavaScriptEnabled(true);
            String strGifUrl = "file:///android_asset/mappp.gif";
            webviewParams.setMargins(3, 3, 3, 3);
            // The WebView is added to the dialog before its content loads, so it lays out inside
            // ll_gif with the 3-pixel margins.
            ll.addView(webview, webviewParams);
            // Show the gif through a small html page that holds the image
            webview.loadDataWithBaseURL("", "<html><center> <img " + "src=\""
                    + strGifUrl + "\"" + " style=" + "width:" + convertPixelsToDp(webviewParams.width, this) + ";height:"
                    + convertPixelsToDp(webviewParams.height, this) + ";></html>", "text/html",
                    "utf-8", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by the horizontal physical dpi over the 160 baseline, not by the density bucket. For
     * example, an xdpi of 320 turns 10 dp into Math.round(10 × 2) = 20 px.
     */
    public int dpToPx(int dp, Activity mActivity) {
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Multiplies by densityDpi / 160. For example, a 480 dpi screen gives a factor of 3, so 10 dp
     * becomes 30.0 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * The inverse of convertDpToPixel, dividing by densityDpi / 160. For example, 500 px on a 480
     * dpi screen gives 500 / 3 ≈ 166.67 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}

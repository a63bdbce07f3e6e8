/*
 * Screen where a doctor enters a patient's mobile number, name, email, amount and purpose and
 * submits them to request a payment link. On creation it asks the server for the doctor's info,
 * which supplies a comma-separated purpose list plus the doctor's name and phone for the header.
 * Typing ten or more mobile characters, or picking a patient from another screen, triggers a
 * lookup that fills name and email. Every request is a multipart form with the stored token,
 * handed to NetworkHandler with a RequestBean naming the method, and getServerResponse branches on
 * the response's requestKey, whose handled values are those method names.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back, submit, purpose and patient-list views and
 * routes them by view id in onClick.
 */
public class CashLessPayment extends Activity implements View.OnClickListener
{
    private static String regularExpresionOfEmailId = "^(?!.{51})([A-Za-z0-9])+([A-Za-z0-9._-])+@([A-Za-z0-9._-])+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static Pattern patternForEmailId = Pattern.compile(regularExpresionOfEmailId);

    /**
     * Raw comma-separated purpose text from the get_doc_info response; it stays empty until that
     * response is parsed, and empty is what makes a purpose tap re-request the doctor info.
     */
    private String purpose = "";
    /**
     * Rebuilt from purpose on each purpose tap and read live by PurposeAdapter and by the dialog's
     * item click listener.
     */
    private ArrayList<String> purposeList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_less_payment);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_purpose).setOnClickListener(this);
        findViewById(R.id.iv_patient_list).setOnClickListener(this);

        UtilFunction.TypeFaceBold(((TextView) findViewById(R.id.tv_name)), getAssets());
        UtilFunction.TypeFaceBold(((TextView) findViewById(R.id.tv_generate_invoice)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_mobile)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_generate_invoice1)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_purpose)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_submit)), getAssets());
        UtilFunction.TypeFaceRegular(((EditText) findViewById(R.id.et_amount)), getAssets());
        UtilFunction.TypeFaceRegular(((EditText) findViewById(R.id.et_email)), getAssets());
        UtilFunction.TypeFaceRegular(((EditText) findViewById(R.id.et_name)), getAssets());
        UtilFunction.TypeFaceRegular(((EditText) findViewById(R.id.et_mobile)), getAssets());

        // The doctor-info request goes out first; the empty purposeList created next gives the
        // adapter a count of zero until a purpose tap fills it.
        get_doc_info();
        purposeList = new ArrayList<String>();
        // The mobile watcher is attached only after the layout is set, since it looks up the field
        // by id.
        edittextSearch();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_patient_list:
                // Opens the patient picker with request code 1, which onActivityResult matches to
                // read back the chosen mobile number.
                Intent intent = new Intent(CashLessPayment.this, PatientListWithSelectOption.class);
                intent.putExtra("hideMultiPatient", "hide");
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                break;

            case R.id.tv_purpose:
                // An empty purpose means the doctor info has not arrived or had no purposes, so it
                // is requested again and the user must tap once more after it loads.
                if (purpose.equalsIgnoreCase(""))
                {
                    get_doc_info();
                }
                else
                {
                    purposeList = new ArrayList<String>();
                    // Splitting on commas drops empty tokens but keeps spaces, so
                    // "Consultation,,Surgery" gives two entries and "A, B" gives "A" and " B".
                    StringTokenizer st = new StringTokenizer(purpose, ",");
                    while (st.hasMoreTokens())
                    {
                        purposeList.add(st.nextToken());
                    }
                    openpurposeDialog();
                }
                break;

            case R.id.tv_submit:
                // Fields are checked in order mobile, name, amount, purpose, and only the first
                // empty one is reported; values are trimmed, so whitespace-only input counts as
                // empty, and email is never required.
                if (!((EditText) findViewById(R.id.et_mobile)).getText().toString().trim().equalsIgnoreCase(""))
                {
                    if (!((EditText) findViewById(R.id.et_name)).getText().toString().trim().equalsIgnoreCase(""))
                    {
                        if (!((EditText) findViewById(R.id.et_amount)).getText().toString().trim().equalsIgnoreCase(""))
                        {
                            if (!((TextView) findViewById(R.id.tv_purpose)).getText().toString().trim().equalsIgnoreCase(""))
                            {
                                generate_payment_link();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Please Enter Purpose", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "Please Enter Amount", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Shows a list of the parsed purposes; choosing one writes it into tv_purpose and closes the
     * dialog.
     */
    private void openpurposeDialog()
    {
        final Dialog dialog = new Dialog(CashLessPayment.this, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.purpose_dialog);

        dialog.show();

        PurposeAdapter specialityAdapter = new PurposeAdapter();
        ((ListView) dialog.findViewById(R.id.facebookFList)).setAdapter(specialityAdapter);
        ((ListView) dialog.findViewById(R.id.facebookFList)).setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                dialog.dismiss();
                // "Miscellaneous" is matched ignoring case and opens a free-text dialog whose
                // entry replaces the purpose text instead of the list item.
                if (purposeList.get(position).equalsIgnoreCase("Miscellaneous"))
                {
                    openEditNameDialog("Enter Purpose", ((TextView) findViewById(R.id.tv_purpose)), "Please Enter Purpose");
                }
                else
                {
                    ((TextView) findViewById(R.id.tv_purpose)).setText(purposeList.get(position));
                }
            }
        });

    }

    /**
     * Sends only the stored token; any exception while building the request is printed and logged,
     * and the screen shows nothing.
     */
    public void get_doc_info()
    {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("get_doc_info");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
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
     * Sends the same trimmed values the submit checks looked at; email goes out as typed, possibly
     * empty.
     */
    public void generate_payment_link()
    {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("generate_payment_link");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            reqEntity.addPart("number", new StringBody(((EditText) findViewById(R.id.et_mobile)).getText().toString().trim()));
            reqEntity.addPart("name", new StringBody(((EditText) findViewById(R.id.et_name)).getText().toString().trim()));
            reqEntity.addPart("email", new StringBody(((EditText) findViewById(R.id.et_email)).getText().toString().trim()));
            reqEntity.addPart("amount", new StringBody(((EditText) findViewById(R.id.et_amount)).getText().toString().trim()));
            reqEntity.addPart("purpose", new StringBody(((TextView) findViewById(R.id.tv_purpose)).getText().toString().trim()));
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
     * Success needs a non-null response whose status equals "SUCCESS" ignoring case; anything else
     * falls to the failure branch below.
     */
    public void getServerResponse(JSONObject responseData)
    {
        try
        {
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
            {
                if (responseData.getString("requestKey").equalsIgnoreCase("get_doc_info"))
                {
                    if (!responseData.isNull("response"))
                    {
                        JSONObject obj = responseData.getJSONObject("response");
                        // The doctor header is only filled when Purpose is present, because the
                        // Doctor lookup is nested inside that check.
                        if (!obj.isNull("Purpose"))
                        {
                            purpose = obj.getString("Purpose");
                            if (!obj.isNull("Doctor"))
                            {
                                JSONObject obj1 = obj.getJSONObject("Doctor");
                                // The header name is built as first name, a space, then last name.
                                if (!obj1.isNull("first_name"))
                                {
                                    ((TextView) findViewById(R.id.tv_name)).setText(obj1.getString("first_name") + " " + obj1.getString("last_name"));
                                }
                                // The header phone is shown as country code, a space, then the
                                // number.
                                if (!obj1.isNull("phone_number"))
                                {
                                    ((TextView) findViewById(R.id.tv_mobile)).setText(obj1.getString("country_code") + " " + obj1.getString("phone_number"));
                                }
                            }
                        }
                    }
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("generate_payment_link"))
                {
                    // After a link is generated the server's message is toasted and the screen
                    // closes.
                    Toast.makeText(getApplicationContext(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("get_patient_from_number"))
                {
                    ((EditText) findViewById(R.id.et_name)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("first_name") + " " + responseData.getJSONObject("response").getJSONObject("Patient").getString("last_name"));
                    ((EditText) findViewById(R.id.et_email)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("email"));
                    // A patient marked "Yes" for verified gets name and email locked to the
                    // fetched values; otherwise both stay editable.
                    if (responseData.getJSONObject("response").getJSONObject("Patient").getString("verified").equalsIgnoreCase("Yes"))
                    {
                        disableButton();
                    }
                    else
                    {
                        enableButton();
                    }
                }
            }
            else
            {
                // A failed patient lookup clears name and email and unlocks them for manual entry;
                // other failures show the server message in a dialog, and a null response gives a
                // network error toast.
                if (responseData != null)
                {
                    if (!responseData.getString("requestKey").equalsIgnoreCase("get_patient_from_number"))
                    {
                        showFailureDialog(responseData.getString("message"));
                    }
                    else
                    {
                        ((EditText) findViewById(R.id.et_name)).setText("");
                        ((EditText) findViewById(R.id.et_email)).setText("");
                        enableButton();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (JSONException je)
        {
            // Parse errors are only printed, so fields keep whatever they held before.
            je.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Acts on the name and email fields rather than on a button, restoring both focus flags so
     * they can take keyboard input again.
     */
    public void enableButton()
    {
        ((EditText) findViewById(R.id.et_name)).setFocusable(true);
        ((EditText) findViewById(R.id.et_name)).setFocusableInTouchMode(true);
        ((EditText) findViewById(R.id.et_email)).setFocusable(true);
        ((EditText) findViewById(R.id.et_email)).setFocusableInTouchMode(true);

    }

    /**
     * Clearing both focus flags stops the name and email fields from taking focus or typing, which
     * is how a verified patient's details are locked.
     */
    public void disableButton()
    {
        ((EditText) findViewById(R.id.et_name)).setFocusable(false);
        ((EditText) findViewById(R.id.et_name)).setFocusableInTouchMode(false);
        ((EditText) findViewById(R.id.et_email)).setFocusable(false);
        ((EditText) findViewById(R.id.et_email)).setFocusableInTouchMode(false);
    }


    /**
     * Looks up a patient by the trimmed mobile text; the reply is handled under the
     * get_patient_from_number key in getServerResponse.
     */
    public void get_patient_from_number()
    {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("get_patient_from_number");
            reqEntity.addPart("mobile_number", new StringBody(((EditText) findViewById(R.id.et_mobile)).getText().toString().trim()));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Setting the mobile text below also runs the mobile watcher, which issues its own lookup
        // when the number has ten or more characters.
        if (resultCode == RESULT_OK && requestCode == 1)
        {
            if (data != null)
            {
                ((EditText) findViewById(R.id.et_mobile)).setText(data.getStringExtra("mobile"));
                get_patient_from_number();
            }
        }
    }

    /**
     * Cancelable alert with an OK button that only dismisses it; the screen stays open for another
     * try.
     */
    public void showFailureDialog(String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
                   public void onClick(DialogInterface dialog, int which)
                   {
                       dialog.dismiss();
                   }
               }
        );
        AlertDialog alert = alertDialog.create();

        alert.show();
    }


    /**
     * Attaches the watcher that starts patient lookups from the mobile field.
     */
    public void edittextSearch()
    {

        ((EditText) findViewById(R.id.et_mobile)).addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            // Runs on every edit while the length is ten or more, so typing an eleventh character
            // sends another lookup after the one sent at ten.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Look up the patient once a full mobile number has been typed
                if (s.length() >= 10)
                {
                    get_patient_from_number();
                }
            }
        });
    }

    /**
     * Reuses the name-edit layout as a single-field prompt: the hint becomes the id text and the
     * last-name field is hidden; the target view is set only when something was typed.
     */
    private void openEditNameDialog(String id, final TextView tv, final String errorMessage)
    {

        final Dialog dialog = new Dialog(CashLessPayment.this, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.editnamedialog);
        dialog.show();

        ((EditText) dialog.findViewById(R.id.et_firstname)).setHint(id);
        ((EditText) dialog.findViewById(R.id.et_lastname)).setVisibility(View.GONE);

        dialog.findViewById(R.id.sendName).setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // The keyboard is hidden through the focused view's window token, and skipped if
                // nothing in the dialog has focus.
                View view = dialog.getCurrentFocus();

                if (view != null)
                {

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // TextUtils.isEmpty checks only for zero length, so an entry of spaces is accepted
                // and written as is.
                if (!TextUtils.isEmpty(((EditText) dialog.findViewById(R.id.et_firstname)).getText()))

                {
                    tv.setText(((EditText) dialog.findViewById(R.id.et_firstname)).getText().toString());
                    dialog.dismiss();

                }
                else
                {

                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Caches one purpose row's views on the row's tag so recycled rows skip findViewById.
     */
    class ViewHolderDialog
    {
        TextView friendsname;
        CheckBox checkBox;
        RelativeLayout rl;
    }

    /**
     * Backs the purpose dialog's list directly with purposeList, so its rows reflect the list as
     * rebuilt on the latest tap.
     */
    private class PurposeAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Reports zero rows if the list has not been created yet.
            return purposeList != null ? purposeList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return purposeList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolderDialog holder;
            if (convertView == null)
            {
                // Inflated with a null parent, so the row's own layout parameters are not applied
                // against the list.
                convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                holder.friendsname.setGravity(Gravity.CENTER);
                convertView.setTag(holder);
            }

            else
            {

                holder = (ViewHolderDialog) convertView.getTag();
            }

            // Each bind clears the background, sets the text and hides the checkbox, since the
            // shared row layout is used here for single selection by tap.
            holder.rl.setBackgroundColor(Color.TRANSPARENT);
            holder.friendsname.setText(purposeList.get(position));
            holder.checkBox.setVisibility(View.GONE);
            return convertView;
        }

    }

}

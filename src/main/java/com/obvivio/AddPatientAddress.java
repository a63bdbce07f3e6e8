/*
 * Lets the user pick a country from a list fetched from the server and enter a pincode, then
 * returns both to the calling activity as result extras. Tapping the country field reopens the
 * picker dialog from the cached countryList, or first requests the list; a successful reply fills
 * the cache and opens the dialog. The picker's search box and CountryAdapter share countryList,
 * countryId, countryIdTemp and countryName with the activity. A row tap writes the selection into
 * those fields, and the confirm button reads them later. The state, city, street and several other
 * views are hidden, so only the country and pincode are collected.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPatientAddress extends Activity implements
        View.OnClickListener {

    /**
     * Cache of countries whose is_state_available is "yes". It stays empty until the first
     * successful getCountries reply, and while it is empty a tap on the country field sends a
     * request instead of reopening the picker.
     */
    private ArrayList<Country> countryList = new ArrayList<Country>();
    /**
     * countryId is the confirmed selection that the confirm button checks. countryIdTemp is the
     * row tapped last and decides each row's checked state. countryName travels with countryId in
     * the result. Empty strings mean nothing has been chosen.
     */
    private String countryId = "", countryIdTemp = "", countryName = "";
    /**
     * Adapter of the picker opened most recently; the search watcher swaps its list in place.
     */
    private CountryAdapter countryAdapter;
    /**
     * Picker opened most recently, kept so that a row tap can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the language on every resume from the stored LANG preference: "hi", in any
        // case, selects Hindi and any other value selects English. Both the process-wide default
        // locale and this context's resource configuration are replaced, so later resource lookups
        // through this context use the chosen language.
        if (SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")) {
            /* Setting locale for the particular Activity. */
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        } else {
            Locale locale = new Locale("en");

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared address layout is reused, with the confirmation, checkbox, state, city and
        // street views and several others hidden.
        setContentView(R.layout.profile_address_popup1);
        findViewById(R.id.tv_confirmation).setVisibility(View.GONE);
        findViewById(R.id.cb).setVisibility(View.GONE);
        findViewById(R.id.tv_choose_state).setVisibility(View.GONE);
        findViewById(R.id.ss).setVisibility(View.GONE);
        findViewById(R.id.tv_choose_city).setVisibility(View.GONE);
        findViewById(R.id.ss1).setVisibility(View.GONE);
        findViewById(R.id.et_street).setVisibility(View.GONE);
        findViewById(R.id.ss2).setVisibility(View.GONE);

        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_choose_country), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_choose_state), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_choose_city), getAssets());
        UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_street), getAssets());
        UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_pincode), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_confirmation), getAssets());

        // Of these three fields, onClick has a case only for the country field.
        findViewById(R.id.tv_choose_country).setOnClickListener(this);
        findViewById(R.id.tv_choose_state).setOnClickListener(this);
        findViewById(R.id.tv_choose_city).setOnClickListener(this);

        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_confirm).setOnClickListener(this);

        // Prefills from the launching intent only when countryId is present and is neither empty
        // nor "0". Both countryId and countryIdTemp take the value, so the confirm check passes
        // and the matching row counts as selected. countryName and pincode are copied as given,
        // with no checks of their own.
        if (getIntent() != null && getIntent().getStringExtra("countryId") != null && !getIntent().getStringExtra("countryId").equalsIgnoreCase("") && !getIntent().getStringExtra("countryId").equalsIgnoreCase("0")) {
            countryId = getIntent().getStringExtra("countryId");
            countryIdTemp = getIntent().getStringExtra("countryId");
            countryName = getIntent().getStringExtra("countryName");
            ((TextView) findViewById(R.id.tv_choose_country)).setText(countryName);
            ((EditText) findViewById(R.id.et_pincode)).setText(getIntent().getStringExtra("pincode"));
        }
    }

    /**
     * Posts a multipart request tagged "getCountries" that carries the stored Token. The reply is
     * handled in getServerResponse under requestKey "getCountries". Exceptions while building the
     * body are only printed.
     */
    public void getCountries() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("getCountries");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on status and requestKey. On SUCCESS for getCountries, it reads each element's
     * nested "Country" object and keeps a country only when is_state_available equals "yes"
     * ignoring case, so entries without that key are dropped. A non-SUCCESS reply shows its
     * "message" in a dialog, and a null reply shows the network-error toast. A JSON error partway
     * through the loop, such as a missing Country object, is printed and stops the loop. Countries
     * added before the error stay in countryList, and the dialog does not open.
     */
    public void getServerResponse(JSONObject responseData) {

        try {

            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase(
                    "SUCCESS")) {

                // A successful reply fills countryList only while it is still empty, so a repeated
                // request adds no duplicates and opens no second dialog.
                if (responseData.getString("requestKey").equalsIgnoreCase("getCountries") && !responseData.isNull("response") && countryList.isEmpty()) {

                    JSONArray array = responseData.getJSONArray("response");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i).getJSONObject("Country");

                            Country bean = new Country();
                            if (!obj.isNull("is_state_available")) bean.isStateAvailable = obj.getString("is_state_available");
                            if (!obj.isNull("id")) bean.id = obj.getString("id");
                            if (!obj.isNull("code")) bean.code = obj.getString("code");
                            if (!obj.isNull("name")) bean.name = obj.getString("name");

                            if ("yes".equalsIgnoreCase(bean.isStateAvailable)) {
                                countryList.add(bean);
                            }
                        }
                        // Opens even when every country was filtered out, and then shows an empty
                        // list. countryList stays empty in that case, so the next tap sends the
                        // request again.
                        openCountryDialog();
                    }
                }
            } else {
                if (responseData != null) {
                    showFailureDialog(responseData.getString("message"));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelable dialog whose OK button only dismisses it; the activity stays open.
     */
    public void showFailureDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Not cancelable, so OK is the only way out; OK returns RESULT_OK without extras and finishes
     * the activity.
     */
    public void showSuccessDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Builds a new dialog on each call instead of reusing the old one, attaches the search
     * watcher, then sets a fresh adapter over countryList itself, so any earlier search filter is
     * discarded.
     */
    private void openCountryDialog() {
        dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
        dialog.show();
        searchboxCountry(dialog);
        countryAdapter = new CountryAdapter();
        countryAdapter.initializeList(countryList);
        ((ListView) dialog.findViewById(R.id.facebookFList)).setAdapter(countryAdapter);
    }

    /**
     * On every text change, builds a new filtered list from the full countryList and swaps it into
     * the current adapter. countryList itself is never narrowed, so clearing the box brings back
     * every country. Matching is a case-insensitive prefix test on the name: for input "in",
     * "India" matches and "Brazil" does not.
     */
    private void searchboxCountry(Dialog dialogToSearch) {
        ((EditText) dialogToSearch.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<Country> dataBean = new ArrayList<Country>();
                for (int i = 0; i < countryList.size(); i++) {
                    if (containsIgnoreCase(countryList.get(i).name, "" + s)) {
                        dataBean.add(countryList.get(i));
                    }
                }
                if (countryAdapter != null) {
                    countryAdapter.initializeList(dataBean);
                    countryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns true only when text starts with searchStr, comparing lowercased copies, so "Germany"
     * matches "ger" but not "many". A null argument gives false, and an empty searchStr gives true
     * for any non-null text.
     */
    public static boolean containsIgnoreCase(String text, String searchStr) {
        boolean result = false;
        if (null != text && null != searchStr) {
            int len = searchStr.length();
            int i = 0, j = text.length() - len;
            String textSubstr = text.toLowerCase();
            if (textSubstr.startsWith(searchStr.toLowerCase()) == true) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Removes one trailing comma if present: "a,b," becomes "a,b", while "a,b" and "" come back
     * unchanged. A null value throws.
     */
    public String method(String value) {
        if (value.length() > 0 && value.charAt(value.length() - 1) == ',') {
            return value.substring(0, value.length() - 1);
        }
        return value;
    }

    @Override
    public void onClick(View v) {
        // Plays the click sound for every view routed here, before dispatching on its id.
        UtilFunction.playSound(getApplicationContext());
        switch (v.getId()) {

            case R.id.iv_cancel:
                finish();
                break;

            case R.id.iv_confirm:
                // countryId is empty until a row is tapped or the launching intent prefills it.
                if (countryId.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_select_country), Toast.LENGTH_SHORT).show();
                } else if (((EditText) findViewById(R.id.et_pincode)).getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_pincode), Toast.LENGTH_SHORT).show();
                } else {
                    // Returns the country id, country name and pincode to the caller as extras
                    // with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("countryId", countryId);
                    intent.putExtra("countryName", countryName);
                    intent.putExtra("pincode", ((EditText) findViewById(R.id.et_pincode)).getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.tv_choose_country:
                // Reopens the picker from the cache when the cache has entries; otherwise requests
                // the list, and the reply opens the picker.
                if (countryList.size() > 0) {
                    openCountryDialog();
                } else {
                    getCountries();
                }
                break;
        }
    }

    /**
     * Holds a row's views in its tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView friendsname;
        CheckBox checkBox;
        RelativeLayout rl;
    }

    /**
     * Lists Country names from whichever list initializeList supplied last. getCount reads that
     * list, so initializeList must run before the adapter is attached.
     */
    public class CountryAdapter extends BaseAdapter {

        ArrayList<Country> list;

        public void initializeList(ArrayList<Country> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist,
                        null);
                holder = new ViewHolder();
                holder.friendsname = (TextView) convertView
                        .findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The checkbox follows countryIdTemp, but it is hidden just after, so the selection
            // mark is not visible on screen.
            if (countryIdTemp.equalsIgnoreCase(list.get(position).id)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.friendsname.setText(list.get(position).name);
            holder.checkBox.setVisibility(View.GONE);

            // A new listener is set on each bind, so it captures this row's current position. A
            // tap records the row in countryIdTemp and countryName and redraws the list. Only a
            // country different from the confirmed one updates countryId, shows the new name and
            // resets state, city, street and pincode; picking the same country keeps the typed
            // pincode. The picker closes in both cases.
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countryIdTemp = list.get(position).id;
                    countryName = list.get(position).name;
                    notifyDataSetChanged();

                    if (!countryIdTemp.equalsIgnoreCase(countryId)) {
                        countryId = countryIdTemp;
                        ((TextView) AddPatientAddress.this.findViewById(R.id.tv_choose_country)).setText(countryName);
                        ((TextView) AddPatientAddress.this.findViewById(R.id.tv_choose_state)).setText(getString(R.string.choose_state));
                        ((TextView) AddPatientAddress.this.findViewById(R.id.tv_choose_city)).setText(getString(R.string.choose_city));
                        ((EditText) AddPatientAddress.this.findViewById(R.id.et_street)).setText("");
                        ((EditText) AddPatientAddress.this.findViewById(R.id.et_pincode)).setText("");
                    }

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Filled from the reply's "Country" object. Any field whose key is missing or null stays null,
     * and a null name never matches a search.
     */
    public class Country {
        public String id, code, name, isStateAvailable;
    }

    public class City {
        public String id, name;
    }

    public class States {
        public String id, code, name;
    }
}

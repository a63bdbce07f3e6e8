/*
 * Lets a user request a password reset by mobile number and country code. When the view is
 * created, a background thread parses the "CountryCodes" asset into CountryCode entries and posts
 * them to the UI thread as the full list. The country dialog shows that list through
 * countryCodeAdapter, narrows it by country name as the user types, and on a tap fills in the code
 * label and flag. Submitting sends the phone and code as a multipart request tagged
 * "forgotPassword". getServerResponse either stores the returned token and mobile and opens
 * Verification, or reports the failure.
 */
package com.obvivio.fragments.doctorside;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.Verification;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordDoctorSide extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * original holds every parsed country and is replaced as a whole once loading ends;
     * afterSearch is whichever list the dialog currently shows, and tap positions index into it.
     */
    private ArrayList<CountryCode> original = new ArrayList<CountryCode>();
    private ArrayList<CountryCode> afterSearch = new ArrayList<CountryCode>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.forgotpassword, null);
        applyFonts();
        rootView.findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.rl).setOnClickListener(this);
        rootView.findViewById(R.id.ll_countrycode).setOnClickListener(this);

        // load the country code list from assets in the background
        Thread countryLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                String json = "";
                final ArrayList<CountryCode> loaded = new ArrayList<CountryCode>();
                // Each top-level value must be an object with country_code, name and code strings;
                // a missing field makes getString throw, which ends the loop and keeps only the
                // entries added before it.
                json = readTextCommon(json, "CountryCodes");
                try {
                    JSONObject jObject = new JSONObject(json);
                    Iterator<String> keys = jObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject innerJObject = jObject.getJSONObject(key);
                        CountryCode code = new CountryCode();
                        code.countryCode = innerJObject.getString("country_code");
                        code.countryName = innerJObject.getString("name");
                        code.countryShortName = innerJObject.getString("code");
                        loaded.add(code);
                    }
                } catch (Exception xe) {
                    xe.printStackTrace();
                }
                // The loaded list is handed over on the UI thread, so the adapter never sees it
                // change. Searching replaces afterSearch with a new list, so original is never
                // filtered.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        original = loaded;
                    }
                });
            }
        });
        countryLoader.start();
        return rootView;


    }

    /**
     * Scales dp by screen density and adds 0.5 so the int cast rounds to the nearest pixel, e.g.
     * 10 dp at density 1.5 gives (int)15.5 = 15, and at 2.625 gives (int)26.75 = 26.
     */
    public final int convertToPixel(int inputDP, Context _context) {
        final float scale = _context.getResources().getDisplayMetrics().density;
        return (int) (inputDP * scale + 0.5f);
    }

    private void applyFonts() {
        UtilFunction.TypeFaceRegularNue((TextView) rootView.findViewById(R.id.tv_forgot), getActivity().getAssets());
        UtilFunction.TypeFaceRegularNue((EditText) rootView.findViewById(R.id.et_mobile), getActivity().getAssets());
        UtilFunction.TypeFaceRegularNue((TextView) rootView.findViewById(R.id.tv_forgot_password), getActivity().getAssets());
        UtilFunction.TypeFaceRegularNue((TextView) rootView.findViewById(R.id.tv_tit), getActivity().getAssets());


    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView while rootView and the EditText still have a window
        // token.
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) rootView.findViewById(R.id.et_mobile)).getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every registered view, before the switch picks the action.
        UtilFunction.playSound(getActivity().getApplicationContext());
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            // Tapping the background container only dismisses the soft keyboard.
            case R.id.rl:
                hideKeyboard();
                break;
            case R.id.ll_countrycode:
                countryCodeDialog();
                break;
            case R.id.tv_forgot_password:
                // Trimming means input made only of spaces counts as empty and gets the toast
                // instead of a request.
                if (((EditText) rootView.findViewById(R.id.et_mobile)).getText().toString().trim().length() > 0) {
                    forgotPassword();
                } else {
                    Toast.makeText(getActivity(), "Please enter Mobile number", Toast.LENGTH_SHORT).show();
                }


        }
    }

    /**
     * Packs the trimmed phone and the code label into a multipart body; the RequestBean carries
     * this fragment and the method name "forgotPassword" for NetworkHandler, which runs the
     * request through execute.
     */
    private void forgotPassword() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();

            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setMethodName("forgotPassword");

            reqEntity.addPart("phone", new StringBody(((EditText) rootView.findViewById(R.id.et_mobile)).getText().toString().trim()));
            // After a selection the label holds "+" followed by the code, and that whole string,
            // lowercased, is what gets sent.
            reqEntity.addPart("countryCode", new StringBody(((TextView) rootView.findViewById(R.id.tv_countrycode)).getText().toString().trim().toLowerCase()));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    public void showFailureDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setCancelable(true);

        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog alert = alertDialog.create();

        alert.show();
    }

    /**
     * Unlike the failure dialog this one cannot be cancelled, so the only way out is OK, which
     * also pops this fragment off the back stack.
     */
    public void showSuccessDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setCancelable(false);

        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        AlertDialog alert = alertDialog.create();

        alert.show();
    }

    /*
    * Method to parse server response
    */
    public void getServerResponse(JSONObject jsonResponseData) {
        try {
            // Success
            if (jsonResponseData != null && jsonResponseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                // A success reply whose requestKey is missing or different is ignored.
                if (!jsonResponseData.isNull("requestKey") && jsonResponseData.getString("requestKey").equalsIgnoreCase("forgotPassword")) {
                    // The token is stored under "Token_temp", separate from the "Token" key the
                    // write-up screen reads, and the returned mobile is stored alongside it.
                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("Token_temp", jsonResponseData.getJSONObject("userInfo").getString("token"));

                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("mobile", jsonResponseData.getJSONObject("userInfo").getString("mobile"));
                    Intent iv = new Intent(getActivity(), Verification.class);
                    iv.putExtra("forgot", "yes");
                    iv.putExtra("type", "for");
                    startActivityForResult(iv, 1);
                    getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    // The hosting activity is finished right after Verification starts, so Back
                    // does not return to this screen.
                    getActivity().finish();
                }

                // Failure
            } else {
                if (jsonResponseData != null)
                    showFailureDialog(jsonResponseData.getString("message"));
                else
                    Toast.makeText(getActivity(), "Network error", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void countryCodeDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
        dialog.show();

        final countryCodeAdapter postGradAdapter = new countryCodeAdapter();
        // afterSearch is pointed at original itself rather than a copy; if the loader has not
        // posted yet, this is still the empty list created with the fragment.
        afterSearch = original;
        postGradAdapter.initializeList(afterSearch);
        ((ListView) dialog.findViewById(R.id
                .facebookFList)).setAdapter(postGradAdapter);
        ((ListView) dialog.findViewById(R.id.facebookFList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) rootView.findViewById(R.id.tv_countrycode)).setText("+" + afterSearch.get(position).countryCode);
                try {
                    // show the flag of the selected country
                    InputStream stream = getActivity().getAssets().open(afterSearch.get(position).countryShortName.toLowerCase() + ".png");
                    Drawable d = Drawable.createFromStream(stream, null);
                    stream.close();
                    ((ImageView) rootView.findViewById(R.id.iv_fl)).setImageDrawable(d);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();

            }
        });
        ((EditText) dialog.findViewById(R.id
                .et_search)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke builds a fresh list from original, so earlier filters never
                // compound and original is never changed.
                afterSearch = new ArrayList<CountryCode>();
                for (int j = 0; j < original.size(); j++) {
                    if (containsIgnoreCase(original.get(j).countryName, s + "")) {
                        afterSearch.add(original.get(j));
                    }
                }

                if (postGradAdapter != null) {
                    postGradAdapter.initializeList(afterSearch);
                    postGradAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * The incoming title is ignored and overwritten; the result is the whole asset with "\n" after
     * each line, or null if opening or reading fails.
     */
    public String readTextCommon(String title,String filename) {
        try {
            StringBuffer output = new StringBuffer();
            BufferedReader br =null ;
            String line;
                br = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(filename),"UTF-8"));
            // Read the asset line by line
            while ((line = br.readLine()) != null) {
                output.append(line + "\n");
            }
            title = output.toString();
            // Close the file
            br.close();
            return title;
        } catch (IOException e) {
            e.printStackTrace();
            title = null;
        }
        return title;
    }


    /**
     * Returns false if either argument is null or searchStr is longer than str (max is then
     * negative, so the loop never runs). Otherwise it returns the result of a lowercase contains
     * check, e.g. "ind" in "India" is true. An empty search string matches every name, so clearing
     * the search box shows all countries.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        int i;
        boolean c = false;
        if (str == null || searchStr == null)
            return c;
        else {
            int len = searchStr.length();
            int max = str.length() - len;
            for (i = 0; i <= max; i++) {
                if (str.toLowerCase().contains(searchStr.toLowerCase())) {
                    return true;
                }
            }
            return c;
        }
    }


    /**
     * Filled from the JSON keys country_code, name and code; countryShortName also names the flag
     * asset.
     */
    public class CountryCode {
        public String countryCode;
        public String countryName;
        public String countryShortName;
    }

    /**
     * getItem returns null and getItemId returns 0, so callers read rows from afterSearch by
     * position instead of going through the adapter.
     */
    public class countryCodeAdapter extends BaseAdapter {
        ArrayList<CountryCode> list;

        public void initializeList(ArrayList<CountryCode> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // initializeList must run before the ListView queries the count; countryCodeDialog
            // does this before calling setAdapter.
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
            ViewHolderDialog holderDialog;
            // A new row is inflated only when there is no view to recycle, and its child views are
            // cached in the tag so later binds skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R
                        .layout.inflatefriendslistwithoutcheck, null);
                holderDialog = new ViewHolderDialog();
                holderDialog.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
                holderDialog.code = (TextView) convertView.findViewById(R.id.code);
                holderDialog.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
                convertView.setTag(holderDialog);
            } else {
                holderDialog = (ViewHolderDialog) convertView.getTag();

            }

            holderDialog.iv_flag.setVisibility(View.VISIBLE);
            try {
                // The flag is read from the asset "<code>.png" in lowercase on every bind; if it
                // cannot be opened the exception is only logged.
                InputStream stream = getActivity().getAssets().open(list.get(position).countryShortName.toLowerCase() + ".png");
                Drawable d = Drawable.createFromStream(stream, null);
                stream.close();
                holderDialog.iv_flag.setImageDrawable(d);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            holderDialog.code.setText(list.get(position).countryCode);
            holderDialog.friendsname.setText(list.get(position).countryName);

            return convertView;
        }


    }

    /**
     * Inner class - helper class to handle the views in the adapter
     */
    class ViewHolderDialog {
        TextView friendsname, code;
        ImageView iv_flag;
    }


}

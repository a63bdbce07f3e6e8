/*
 * Lets a patient ask for a password reset by mobile number and country code, and leads to the
 * verification screen on success. onCreateView wires the clicks and starts a background thread
 * that parses the CountryCodes asset into `original`, which it hands back to the main thread. The
 * country picker dialog filters `original` into `afterSearch` as the user types, and a pick writes
 * the dial code and flag into the form. The reset button validates the number and sends a
 * multipart request through NetworkHandler. getServerResponse then stores the returned token and
 * mobile and shows the success dialog.
 */
package com.obvivio.fragments;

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
import com.obvivio.VerificationPatient;
import com.obvivio.bean.RequestBean;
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

public class ForgotPasswordPatient extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Full country list; it stays empty until the loader thread's posted Runnable swaps in the
     * parsed list, so a picker opened earlier shows no rows.
     */
    private ArrayList<CountryCode> original = new ArrayList<ForgotPasswordPatient.CountryCode>();
    /**
     * List the picker adapter currently shows; item clicks index into it, so it must always be the
     * same list the adapter was given.
     */
    private ArrayList<CountryCode> afterSearch = new ArrayList<ForgotPasswordPatient.CountryCode>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.forgotpassword, null);
        applyFonts();
        rootView.findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.rl).setOnClickListener(this);
        rootView.findViewById(R.id.ll_countrycode).setOnClickListener(this);

        // Load the country code list from assets off the UI thread
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                String json = "";
                // The first argument is not read by readTextCommon; on a read failure json becomes
                // null, the JSONObject constructor fails, and the catch below leaves `loaded`
                // empty.
                json = readTextCommon(json, "CountryCodes");
                final ArrayList<CountryCode> loaded = new ArrayList<ForgotPasswordPatient.CountryCode>();
                try
                {
                    JSONObject jObject = new JSONObject(json);
                    // Each top-level key is one country whose object must hold country_code, name
                    // and code; a missing field ends parsing there, keeping the countries added so
                    // far.
                    Iterator<String> keys = jObject.keys();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        JSONObject innerJObject = jObject.getJSONObject(key);
                        CountryCode code = new CountryCode();
                        code.countryCode = innerJObject.getString("country_code");
                        code.countryName = innerJObject.getString("name");
                        code.countryShortName = innerJObject.getString("code");
                        loaded.add(code);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The loaded list is handed to the UI thread in one step; the picker takes it
                // when it is next opened.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run()
                    {
                        // Assigning on the main looper keeps `original` from being changed while
                        // the picker or its filter reads it on the UI thread.
                        original = loaded;
                    }
                });
            }
        });
        t.start();
        return rootView;
    }

    /**
     * Rounds dp to the nearest pixel, e.g. 11dp at density 1.5 gives 16.5 + 0.5 = 17.0, cast to
     * 17.
     */
    public final int convertToPixel(final int inputDP, final Context context)
    {
        float d = context.getResources().getDisplayMetrics().density;
        return (int) ((inputDP) * d + 0.5f);
    }

    private void applyFonts() {
        UtilFunction.TypeFaceRegularNue((TextView) rootView.findViewById(R.id.tv_forgot), getActivity().getAssets());
        UtilFunction.TypeFaceRegularNue((EditText) rootView.findViewById(R.id.et_mobile), getActivity().getAssets());
        UtilFunction.TypeFaceRegularNue((TextView) rootView.findViewById(R.id.tv_forgot_password), getActivity().getAssets());
        UtilFunction.TypeFaceRegularNue((TextView) rootView.findViewById(R.id.tv_tit), getActivity().getAssets());
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();
        super.onDestroyView();
    }

    /**
     * Uses the mobile field's window token, so rootView must still exist; onDestroyView calls this
     * before super for that reason.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) rootView.findViewById(R.id.et_mobile)).getWindowToken(), 0);
    }


    @Override
    public void onClick(View v) {
        // A sound plays on every click before the view id is checked.
        UtilFunction.playSound(getActivity().getApplicationContext());
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.rl:
                hideKeyboard();
                break;
            case R.id.ll_countrycode:
                countryCodeDialog();
                break;
            case R.id.tv_forgot_password:
                // Only a number that is non-empty after trimming is sent; blanks get a toast and
                // no request.
                if(((EditText) rootView.findViewById(R.id.et_mobile)).getText().toString().trim().length()>0)
                    forgotPassword();
                else
                    Toast.makeText(getActivity(), "Please enter Mobile number", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Builds a browser-compatible multipart body with the trimmed phone and the displayed country
     * code lowercased. After a picker choice, the code reads like "+91". The RequestBean carries
     * the activity, this fragment, the patient URL flag and the method name "forgotPassword".
     */
    private void forgotPassword() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setPatientUrl(true);
            rBean.setMethodName("forgotPassword");
            reqEntity.addPart("phone", new StringBody(((EditText) rootView.findViewById(R.id.et_mobile)).getText().toString().trim()));
            reqEntity.addPart("countryCode", new StringBody(((TextView) rootView.findViewById(R.id.tv_countrycode)).getText().toString().trim().toLowerCase()));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * The dialog can be cancelled; OK just closes it and leaves the form as it was.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Not cancelable, so the user must press OK. OK opens VerificationPatient with type "for" and
     * then finishes the host activity, so back does not return to this form.
     */
    public void showSuccessDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), VerificationPatient.class);
                intent.putExtra("type", "for");
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                getActivity().finish();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Handles three cases: a null response shows a "Network error" toast; a status other than
     * SUCCESS shows the server message; SUCCESS with requestKey "forgotPassword" stores the token
     * and mobile, then shows the success dialog. A missing status, message or userInfo field
     * throws JSONException, which is only logged.
     */
    public void getServerResponse(JSONObject jsonResponseData) {
        try {
            if ((jsonResponseData != null) && jsonResponseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (!jsonResponseData.isNull("requestKey")) {
                    if (jsonResponseData.getString("requestKey").equalsIgnoreCase("forgotPassword")) {
                        // The token is saved under a temporary key and the mobile under
                        // mobile_PATIENT, ready for the verification screen that follows.
                        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("Token_patient_temp",jsonResponseData.getJSONObject("userInfo").getString("token"));
                        SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("mobile_PATIENT",jsonResponseData.getJSONObject("userInfo").getString("mobile"));
                        showSuccessDialog(jsonResponseData.getString("message"));
                    }
                }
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
        final countryCodeAdapter countryAdapter = new countryCodeAdapter();
        // Starts unfiltered by pointing afterSearch at the same list object as original; filtering
        // builds new lists, so original itself is not changed.
        afterSearch = original;
        countryAdapter.initializeList(afterSearch);
        ((ListView) dialog.findViewById(R.id.facebookFList)).setAdapter(countryAdapter);
        ((ListView) dialog.findViewById(R.id.facebookFList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
            {
                ((TextView)rootView. findViewById(R.id.tv_countrycode)).setText("+"+afterSearch.get(pos).countryCode);
                Drawable d;
                try {
                    // Flags are assets named after the lowercased short code, e.g. "IN" reads
                    // "in.png". If the asset is missing, the code text still changes, the old flag
                    // stays, and the dialog still closes.
                    InputStream in = getActivity().getAssets().open(afterSearch.get(pos).countryShortName.toLowerCase() + ".png");
                    try {
                        d = Drawable.createFromStream(in, null);
                    } finally {
                        in.close();
                    }
                    ImageView imgFlag = (ImageView) rootView. findViewById(R.id.iv_fl);
                    imgFlag.setImageDrawable(d);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        ((EditText) dialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Rebuilds the filtered list on every keystroke from the full list. The match is a
                // case-insensitive substring of the country name, so "ind" keeps India and
                // Indonesia.
                afterSearch = new ArrayList<ForgotPasswordPatient.CountryCode>();
                for (int i = 0; i < original.size(); i++)
                {
                    if (containsIgnoreCase(original.get(i).countryName, "" + s))
                    {
                        afterSearch.add(original.get(i));
                    }
                }
                if (countryAdapter != null)
                {
                    // The adapter gets the new list before the refresh, so afterSearch and the
                    // adapter stay in step for position lookups.
                    countryAdapter.initializeList(afterSearch);
                    countryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * Inner, non-static class, so instances hold a reference to the fragment; fields are filled
     * only by the asset parser.
     */
    public class CountryCode 
    {
        public String countryName;
        public String countryCode;
        public String countryShortName;
    }

    /**
     * Adapter over whatever list initializeList was given; getCount fails if it is called before
     * initializeList. getItem and getItemId return placeholders, so clicks read afterSearch by
     * position instead.
     */
    public class countryCodeAdapter extends BaseAdapter
    {
        ArrayList<CountryCode> list;

        public void initializeList(ArrayList<CountryCode> list)
        {
            this.list = list;
        }
        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Recycles row views through a ViewHolder stored in the tag, so each row's views are
            // looked up only when it is first inflated.
            ViewHolderDialog holder = null;
            if (convertView == null)
            {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.inflatefriendslistwithoutcheck, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolderDialog) convertView.getTag();
            }
            // Each bind reloads the flag from assets. If loading fails, a recycled row keeps the
            // previous country's flag image.
            holder.iv_flag.setVisibility(View.VISIBLE);
            Drawable d;
            try {
                InputStream in = getActivity().getAssets().open(list.get(position).countryShortName.toLowerCase() + ".png");
                try {
                    d = Drawable.createFromStream(in, null);
                } finally {
                    in.close();
                }
                holder.iv_flag.setImageDrawable(d);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            holder.code.setText(list.get(position).countryCode);
            holder.friendsname.setText(list.get(position).countryName);
            return convertView;
        }

    }

    class ViewHolderDialog
    {
        TextView friendsname,code;
        ImageView iv_flag;
    }

    /**
     * Reads an asset as UTF-8 text, ending every line with "\n". It returns null if the asset
     * cannot be opened or read.
     */
    public String readTextCommon(String text, String filename)
    {
        String ret = null;
        try
        {
            StringBuffer output = new StringBuffer();
            BufferedReader br = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(filename), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null)
            {
                output.append(line +"\n");
            }
            ret = output.toString();
            br.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns whether the lowercased src contains the lowercased what; null arguments give false.
     * The loop body checks the whole string, so extra passes repeat the same result. When what is
     * longer than src, the loop never runs and the result is false. An empty what matches any
     * non-null src, so a cleared search box shows every country.
     */
    public static boolean containsIgnoreCase(String src, String what)
    {
        boolean r = false;
        if (src != null && what != null)
        {
            final int length = what.length();

            final String search = what.toLowerCase();

            for (int i = 0, n = src.length() - length; i <= n; ++i)
            {
                r = src.toLowerCase().contains(search);
                if (r)
                {
                    return r;
                }
            }
        }
        return r;
    }
}

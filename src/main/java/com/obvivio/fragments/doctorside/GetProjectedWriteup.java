/*
 * Lets a user write a message of up to a counted 1000 characters and send it, with the stored
 * "Token", as a request tagged "getProjected". An optional "value" argument prefills the text, and
 * a watcher keeps a remaining-characters label current. The submit area uses a touch listener to
 * show a pressed state and sends only on release, and only if the text is non-empty.
 * getServerResponse reacts to a matching success reply with a full-screen dialog that closes the
 * activity after five seconds; for other replies it shows the server message.
 */
package com.obvivio.fragments.doctorside;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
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

public class GetProjectedWriteup extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_writeup, null);
        initView();
        applyFonts();
        ((EditText) rootView.findViewById(R.id.et_writeup)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView) rootView.findViewById(R.id.tv_maxlimit)).setText("max. " + (1000 - s.length()) + " character");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (getArguments() != null && getArguments().getString("value") != null) {
            ((EditText) rootView.findViewById(R.id.et_writeup)).
                    setText(getArguments().getString("value"));
        }
        return rootView;
    }


    private void initView() {
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        // Submit takes a touch listener rather than a click listener so it can change colours on
        // press and release.
        rootView.findViewById(R.id.rl_submit).setOnTouchListener(this);
    }

    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_detail_label), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_rotine), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((EditText) rootView.findViewById(R.id.et_writeup), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_maxlimit), getActivity().getAssets());

    }

    @Override
    public void onClick(View v) {
        UtilFunction.playSound(getActivity().getApplicationContext());
        switch (v.getId()) {
            case R.id.iv_back:
                // Back closes the whole activity rather than popping this fragment.
                getActivity().finish();
                break;

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressed colours are applied on down and restored on up or cancel. Submission happens
        // only on ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            UtilFunction.playSound(getActivity().getApplicationContext());
            rootView.findViewById(R.id.rl_submit).setBackgroundColor(Color.parseColor("#80000000"));
            rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            rootView.findViewById(R.id.rl_submit).setBackgroundColor(Color.parseColor("#1affffff"));
            rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
            // TextUtils.isEmpty does not trim, so a message made only of spaces is still sent.
            if (!TextUtils.isEmpty(((EditText) rootView.findViewById(R.id.et_writeup)).getText())) {
                getProjected();
            } else {
                Toast.makeText(getActivity(), "Write up message can't be blank", Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            rootView.findViewById(R.id.rl_submit).setBackgroundColor(Color.parseColor("#1affffff"));
            rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
        }
        // Returning true consumes ACTION_DOWN, which is what keeps the later UP and CANCEL events
        // coming to this listener.
        return true;
    }

    public void showNotificationDialog() {
        // Uses a full-screen device theme with no title, and setCancelable(false) means Back
        // cannot dismiss it before the timer fires.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.writeup_dialog);

        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_text), getActivity().getAssets());
        dialog.show();
        // close the screen after 5 seconds
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Skips the dismiss and finish if the fragment has been detached from its activity
                // during the five-second wait.
                if (getActivity() == null) {
                    return;
                }
                dialog.dismiss();
                getActivity().finish();
            }
        }, 5000L);
    }

    /**
     * Method to getProjected
     */
    private void getProjected() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();

            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setMethodName("getProjected");

            // The message is sent exactly as typed, without trimming.
            reqEntity.addPart("message", new StringBody(((EditText) rootView.findViewById(R.id.et_writeup))
                    .getText().toString()));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).
                    getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /*
 * Method to parse server response
 */
    public void getServerResponse(JSONObject responseData) {
        try {
            // Success
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                // A success reply without "requestKey" throws here and is caught below, so no
                // dialog appears.
                if (responseData.getString("requestKey").equalsIgnoreCase("getProjected")) {
                    showNotificationDialog();

                }
                // Failure
            } else if (responseData != null)
                showFailureDialog(responseData.getString("message"));
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This dialog can be cancelled, and OK only dismisses it and leaves the screen open so the
     * user can retry.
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
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}

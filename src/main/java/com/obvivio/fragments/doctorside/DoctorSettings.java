/*
 * Shows the doctor's settings screen and keeps its push and location switches and its password row
 * in step with values stored through SharedPreferenceWriter. onCreateView reads the stored flags
 * to draw the switches, the subscription text and the create or change password label. Taps then
 * start multipart requests through NetworkHandler, each built with a RequestBean that carries this
 * fragment and a method name. getServerResponse matches the reply's requestKey against those same
 * names, and only then flips the stored flag and the switch image, so a switch's stored state
 * changes only after a SUCCESS reply. Back and logout finish the host activity, and logout also
 * passes a result intent.
 */
package com.obvivio.fragments.doctorside;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.TakeATourDoctor;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks on the back, switch, logout, tour and password views, and touches on the list
 * rows; initView attaches both listener kinds.
 */
public class DoctorSettings extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * The inflated layout is kept for the fragment's life so getServerResponse can update the
     * switches and the password label after a reply arrives.
     */
    private View rootView;
    /**
     * Holds only the change-password dialog. hideKeyboard and the changePassword success branch
     * read it, while the create-password dialog is kept in its own local variable.
     */
    private Dialog dialog;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.doctor_settings, null);

        initView();

        applyFonts();

        // The subscription text is shown only when "daysLeft" is non-empty, parses as an integer
        // and is above zero. For example, "12" gives "Your Subscription expires in 12 days", while
        // "0", "-3" or "abc" leave tv_time as the layout sets it, because the parse error is
        // swallowed by the empty catch.
        if (!SharedPreferenceWriter.getInstance(getActivity()).getString("daysLeft").equalsIgnoreCase("")) {
            try {
                if (Integer.parseInt(SharedPreferenceWriter.getInstance(getActivity()).getString("daysLeft")) > 0) {
                    ((TextView) rootView.findViewById(R.id.tv_time)).setText("Your Subscription expires in " + SharedPreferenceWriter.getInstance(getActivity()).getString("daysLeft") + " days");
                }
            } catch (Exception e) {

            }
        }

        // Green at rotation 0 means on, and red at rotation 180 means off. getServerResponse uses
        // the same image and rotation pairs when it flips a switch, so both places must change
        // together.
        if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("location_status_doc") == true) {
            ((ImageView) rootView.findViewById(R.id.iv_location)).setRotation(0);
            ((ImageView) rootView.findViewById(R.id.iv_location)).setImageResource(R.drawable.notification_button_green);
        } else {
            ((ImageView) rootView.findViewById(R.id.iv_location)).setRotation(180);
            ((ImageView) rootView.findViewById(R.id.iv_location)).setImageResource(R.drawable.red_switch);
        }

        if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("push_status_doc") == true) {
            ((ImageView) rootView.findViewById(R.id.iv_push)).setRotation(0);
            ((ImageView) rootView.findViewById(R.id.iv_push)).setImageResource(R.drawable.notification_button_green);
        } else {
            ((ImageView) rootView.findViewById(R.id.iv_push)).setRotation(180);
            ((ImageView) rootView.findViewById(R.id.iv_push)).setImageResource(R.drawable.red_switch);
        }

        // The password row's label follows the "passwordnotset" flag, which the rl2 click also
        // reads to choose which dialog to open.
        if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("passwordnotset") == true) {
            ((TextView) rootView.findViewById(R.id.tv_pharmacy)).setText(getString(R.string.create_password));
        } else {
            ((TextView) rootView.findViewById(R.id.tv_pharmacy)).setText(getString(R.string.change_password));
        }

        return rootView;
    }

    /**
     * Click listeners go on the buttons and the rl2 password row. Touch listeners go on the list
     * rows so onTouch can recolor them while they are pressed.
     */
    private void initView() {

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_push).setOnClickListener(this);
        rootView.findViewById(R.id.iv_location).setOnClickListener(this);
        rootView.findViewById(R.id.rl_hospital).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_blood_bank).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_pharmacy).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_mmd).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_caller).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_ambulance).setOnTouchListener(this);
        rootView.findViewById(R.id.ll_log_out).setOnClickListener(this);
        rootView.findViewById(R.id.rl_take_a_tour).setOnClickListener(this);
        rootView.findViewById(R.id.rl2).setOnClickListener(this);
    }

    /**
     * Applies the regular typeface through UtilFunction using the activity's assets, so the
     * fragment must already be attached.
     */
    private void applyFonts() {

        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_hospital), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_blood_bank), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_pharmacy), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_mmd), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_caller), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_ambulance), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_time), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_take_a_tour), getActivity().getAssets());
    }

    @Override
    public void onClick(View v) {

        // The sound plays for every click before the switch runs, including back and logout.
        UtilFunction.playSound(getActivity().getApplicationContext());

        switch (v.getId()) {

            case R.id.iv_back:

                // Back finishes the host activity without setting any result.
                getActivity().finish();

                break;

            case R.id.rl2:
                // The same flag that set the row's label in onCreateView decides which dialog
                // opens here.
                if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("passwordnotset") == true) {
                    createpasswordDialog();
                } else {
                    changepasswordDialog();
                }

                break;

            case R.id.iv_push:
                // Sends the opposite of the stored state: on asks for "No" and off asks for "Yes".
                // The stored flag and image are not touched here; getServerResponse flips them
                // only on a SUCCESS reply, so a failed request leaves the switch as it was.
                if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("push_status_doc") == true) { // if On

                    updatePushStatus("No");
                } else {

                    updatePushStatus("Yes");

                }
                break;

            case R.id.iv_location:

                // Follows the same request-then-flip pattern as the push switch, using
                // location_status_doc.
                if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("location_status_doc") == true) {

                    updateLocationStatus("No");
                } else {

                    updateLocationStatus("Yes");

                }

                break;

            case R.id.rl_mmd:

                // replace plus addToBackStack means pressing back returns to this fragment rather
                // than leaving the activity.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_container, new MMDAccountSetting());
                ft.addToBackStack(null);
                ft.commit();

                break;


            case R.id.rl_take_a_tour:

                // The tour opens as a separate activity, and this fragment stays in place
                // underneath it.
                startActivity(new Intent(getActivity(), TakeATourDoctor.class));

                break;

            // Logout is passed to the calling activity as RESULT_OK with the extra "val" = "out",
            // which logs out (HomeScreenDoctor.logoutUser). No local state is cleared here.
            case R.id.ll_log_out:

                Intent intent = new Intent();
                intent.putExtra("val", "out");
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();

                break;


        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP. Down plays the sound and sets the
        // pressed color. Up restores the normal color and, for rl_mmd only, opens
        // MMDAccountSetting. Cancel only restores the color, so a press that is dragged away does
        // not stay highlighted.
        if (event.getAction() == 0) {
            UtilFunction.playSound(getActivity().getApplicationContext());
            v.setBackgroundColor(Color.parseColor("#80000000"));
        } else if (event.getAction() == 1) {

            v.setBackgroundColor(Color.parseColor("#1affffff"));

            FragmentTransaction ft;

            switch (v.getId()) {

                case R.id.rl_mmd:

                    ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_container, new MMDAccountSetting());
                    ft.addToBackStack(null);
                    ft.commit();

                    break;

            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundColor(Color.parseColor("#1affffff"));
        }
        // Returning true consumes the gesture, so UP and CANCEL are delivered to this listener
        // after DOWN.
        return true;
    }

    // Making Server call to notify Location status
    public void updateLocationStatus(String status) {
        // Builds a multipart body with the status and the stored "Token". The method name
        // "updateLocationStatus" is the same string getServerResponse compares with the reply's
        // requestKey, and setLoader(true) is set on the bean before the request starts.
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {

            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setLoader(true);
            rBean.setMethodName("updateLocationStatus");

            // status is the literal "Yes" or "No" chosen in onClick.
            reqEntity.addPart("status", new StringBody(status));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the body fails, the error is logged and dropped: no request is sent and
            // the switch stays unchanged.
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    // Making Server call to notify Push status
    public void updatePushStatus(String status) {
        // Same shape as updateLocationStatus; the method name "updatePushStatus" routes the reply
        // to the push branch of getServerResponse.
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {

            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setLoader(true);
            rBean.setMethodName("updatePushStatus");

            reqEntity.addPart("status", new StringBody(status));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    // Making Server call for change password

    public void changePassword(String old, String newPassword) {
        // Both passwords are sent exactly as typed, and the method name routes the reply to the
        // branch that closes the change dialog.
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {

            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setLoader(true);
            rBean.setMethodName("changePassword");

            reqEntity.addPart("newPassword", new StringBody(newPassword));
            reqEntity.addPart("oldPassword", new StringBody(old));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    // Getting response from Server
    public void getServerResponse(JSONObject responseData) {
        // Only a non-null reply whose status is "SUCCESS", in any letter case, reaches the
        // requestKey branches; every other reply is reported in the else branch.
        try {
            if (responseData != null && !responseData.isNull("status")
                    && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {

                // A successful reply without requestKey makes getString throw JSONException, which
                // is caught below, so nothing is shown.
                if (responseData.getString("requestKey").equalsIgnoreCase("updateLocationStatus")) {

                    // The new state comes from inverting the stored flag: true becomes the red
                    // image, rotation 180 and a stored false. The image, rotation and flag always
                    // change together.
                    if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("location_status_doc") == true) {
                        ((ImageView) rootView.findViewById(R.id.iv_location)).setRotation(180);
                        ((ImageView) rootView.findViewById(R.id.iv_location)).setImageResource(R.drawable.red_switch);
                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("location_status_doc", false);
                    } else {
                        ((ImageView) rootView.findViewById(R.id.iv_location)).setRotation(0);
                        ((ImageView) rootView.findViewById(R.id.iv_location)).setImageResource(R.drawable.notification_button_green);
                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("location_status_doc", true);
                    }
                } else if (responseData.getString("requestKey").equalsIgnoreCase("updatePushStatus")) {

                    if (SharedPreferenceWriter.getInstance(getActivity()).getBoolean("push_status_doc") == true) {
                        ((ImageView) rootView.findViewById(R.id.iv_push)).setRotation(180);
                        ((ImageView) rootView.findViewById(R.id.iv_push)).setImageResource(R.drawable.red_switch);
                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("push_status_doc", false);
                    } else {
                        ((ImageView) rootView.findViewById(R.id.iv_push)).setRotation(0);
                        ((ImageView) rootView.findViewById(R.id.iv_push)).setImageResource(R.drawable.notification_button_green);
                        SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("push_status_doc", true);
                    }
                } else if (responseData.getString("requestKey").equalsIgnoreCase("changePassword")) {

                    // The change dialog closes only on success. The server's message is then shown
                    // in the same alert that is used for failures.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    showFailureDialog(responseData.getString("message"));
                }
                else if (!responseData.isNull("requestKey")
                        && responseData.getString("requestKey").equalsIgnoreCase(
                        "create_password")) {
                    // After a password is created, the row switches to change mode, so the next
                    // tap on rl2 opens the change dialog.
                    SharedPreferenceWriter.getInstance(getActivity()).writeBooleanValue("passwordnotset", false);
                    ((TextView) rootView.findViewById(R.id.tv_pharmacy)).setText(getString(R.string.change_password));
                }

            } else {
                // Replies that are not successful show the server's "message", and a null reply
                // gives a "Network Error" toast. The getActivity checks skip these when the
                // fragment is detached.
                if (responseData != null) {
                    if (getActivity() != null) {
                        showFailureDialog(responseData.getString("message"));
                    }
                } else {

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } catch (JSONException je) {
            je.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a cancellable alert whose single OK button only dismisses it. It is used both for
     * error messages and for the change-password success message.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Relies on the dialog field holding the change-password dialog with its three fields; it is
     * called just before the request is sent.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) dialog.findViewById(R.id.et_current_password)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) dialog.findViewById(R.id.et_new_password)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) dialog.findViewById(R.id.et_confirm_password)).getWindowToken(), 0);
    }

    /**
     * Each call creates a new dialog and stores it in the field, replacing the earlier reference.
     * Touching outside does not close it, and after OK it stays open until a SUCCESS reply for
     * changePassword dismisses it.
     */
    private void changepasswordDialog() {

        dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.change_password_dialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                UtilFunction.playSound(getActivity().getApplicationContext());

                // Checks run in order: current, then new, then confirm. Each field must be
                // non-empty and longer than 5 characters, so "abc12" (5 characters) fails with the
                // 6-character message. Only the first failing check shows a toast.
                if (((EditText) dialog.findViewById(R.id.et_current_password)).getText().toString().length() > 0) {

                    if (((EditText) dialog.findViewById(R.id.et_current_password)).getText().toString().length() > 5) {

                        if (((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString().length() > 0) {

                            if (((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString().length() > 5) {

                                if (((EditText) dialog.findViewById(R.id.et_confirm_password)).getText().toString().length() > 0) {

                                    if (((EditText) dialog.findViewById(R.id.et_confirm_password)).getText().toString().length() > 5) {

                                        // The comparison is case-sensitive, so "Secret1" and "secret1"
                                        // do not match. The new password is sent exactly as
                                        // typed in the new-password field.
                                        if (((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString().equals(((EditText) dialog.findViewById(R.id.et_confirm_password)).getText().toString())) {

                                            // The keyboard is hidden before the request so the
                                            // loader and any reply alert are not covered by it.
                                            hideKeyboard();
                                            changePassword(((EditText) dialog.findViewById(R.id.et_current_password)).getText().toString(), ((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString());

                                        } else {

                                            Toast.makeText(getActivity(), "New password and confirm password do not match", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {

                                        Toast.makeText(getActivity(), "Confirm password should have atleast 6 characters", Toast.LENGTH_SHORT).show();
                                    }


                                } else {
                                    Toast.makeText(getActivity(), "Please enter confirm password", Toast.LENGTH_SHORT).show();

                                }
                            } else {

                                Toast.makeText(getActivity(), "New password should have atleast 6 characters", Toast.LENGTH_SHORT).show();


                            }


                        } else {

                            Toast.makeText(getActivity(), "Please enter new password", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Current password should have atleast 6 characters", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please enter current password", Toast.LENGTH_SHORT).show();
                }

            }


        });


    }

    /**
     * The local dialog shadows the field, so hideKeyboard and getServerResponse never see it; it
     * is passed to hideKeyboard1 explicitly instead.
     */
    private void createpasswordDialog() {

        final Dialog dialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.create_password_dialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        UtilFunction.TypeFaceRegular((EditText) dialog.findViewById(R.id.et_new_password), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((EditText) dialog.findViewById(R.id.et_confirm_password), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((Button) dialog.findViewById(R.id.ok), getActivity().getAssets());

        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Runs the same length and match checks as the change dialog but without a current
                // password, and takes its messages from string resources.
                if (((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString().length() > 0) {

                    if (((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString().length() > 5) {

                        if (((EditText) dialog.findViewById(R.id.et_confirm_password)).getText().toString().length() > 0) {

                            if (((EditText) dialog.findViewById(R.id.et_confirm_password)).getText().toString().length() > 5) {

                                if (((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString().equals(((EditText) dialog.findViewById(R.id.et_confirm_password)).getText().toString())) {

                                    // The dialog is dismissed right after the request starts,
                                    // without waiting for the reply. The row label changes only
                                    // when the SUCCESS reply for create_password arrives.
                                    hideKeyboard1(dialog);
                                    create_password(((EditText) dialog.findViewById(R.id.et_new_password)).getText().toString());
                                    dialog.dismiss();
                                } else {

                                    Toast.makeText(getActivity(), getString(R.string.new_password_and_confirm_password_do_not_match), Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                Toast.makeText(getActivity(), getString(R.string.confirm_password_should_have_atleast_6_characters), Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            Toast.makeText(getActivity(), getString(R.string.please_enter_confirm_password), Toast.LENGTH_SHORT).show();

                        }
                    } else {

                        Toast.makeText(getActivity(), getString(R.string.new_password_should_have_atleast_6_characters), Toast.LENGTH_SHORT).show();


                    }


                } else {

                    Toast.makeText(getActivity(), getString(R.string.please_enter_new_password), Toast.LENGTH_SHORT).show();
                }


            }


        });


    }

    /**
     * Takes the dialog as an argument and covers only the two fields of the create-password
     * layout.
     */
    public void hideKeyboard1(Dialog dialog) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) dialog.findViewById(R.id.et_new_password)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) dialog.findViewById(R.id.et_confirm_password)).getWindowToken(), 0);
    }

    /**
     * Sends the token, the password and the fixed type field. The method name "create_password"
     * routes the reply to the branch that clears passwordnotset; unlike the other requests,
     * setLoader is not called on this bean.
     */
    private void create_password(String password) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setMethodName("create_password");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
            reqEntity.addPart("password", new StringBody(password));
            reqEntity.addPart("type", new StringBody("for"));


            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

}

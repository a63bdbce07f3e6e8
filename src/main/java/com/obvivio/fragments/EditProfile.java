/*
 * A patient profile edit screen: it fills its form from the arguments bundle and lets the user
 * change each field. The age field can hold either a typed age of up to two digits or a date of
 * birth picked from a calendar. Medical conditions, location and a new photo come from other
 * activities, and their results arrive in onActivityResult keyed by request codes 1, 2, 1000 and
 * 2000. Submitting checks the terms box and password rules, and updateProfile then builds a
 * multipart request from the fields, the location state and upLoadImagePath. getServerResponse
 * takes the reply, keyed by its requestKey.
 */
package com.obvivio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.AddPatientAddress;
import com.obvivio.MedicalCondition;
import com.obvivio.MenuClickActivity;
import com.obvivio.NewsEvents;
import com.obvivio.QA;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every view registered in onCreateView and every option in the
 * blood-group dialog, and onClick dispatches them by view id.
 */
public class EditProfile extends Fragment implements View.OnClickListener {

    /**
     * The inflated layout, set in onCreateView; every field lookup goes through it, so the other
     * methods here must run only after the view has been created.
     */
    private View rootView;

    /**
     * Seed date for the date picker: today when the view is created, then the last picked date, so
     * reopening the picker shows it; mMonth is zero-based as Calendar returns it.
     */
    private int mYear, mMonth, mDay;

    /**
     * Local path of the picked image; empty means no new photo, and updateProfile attaches a file
     * part only when it is non-blank. It is cleared when cropping is cancelled or when the cropped
     * file cannot be decoded.
     */
    private String upLoadImagePath = "";
    /**
     * Request code for TakeImage; a successful result stores filePath and leads into
     * startCropImage.
     */
    private int REQUEST_CODE_IMAGEPIC = 1000;
    /**
     * Request code for CropImage; an OK result shows the image at upLoadImagePath, and a cancelled
     * one clears it.
     */
    private int REQUEST_CODE_CROP_IMAGE = 2000;

    /**
     * True while the age field takes a typed age; false in date-of-birth mode, where the field is
     * not focusable and a tap opens a DatePickerDialog.
     */
    private boolean swicthAge = true;

    /**
     * 0 in age mode and 1 in date mode; the TextWatcher caps the text at two characters only when
     * this is 0. onCreateView and the iv_switch_age toggle keep it in step with swicthAge.
     */
    private int setLength = 0;


    /**
     * Rebuilt on each tap of tv_blood_group; the eight blood-group cases in onClick dismiss it,
     * and those ids can only be clicked while this dialog is showing.
     */
    private Dialog bloodDialog;


    @Override
    public void onResume() {
        super.onResume();
        if (SharedPreferenceWriter.getInstance(getActivity()).getString("LANG").equalsIgnoreCase("hi")) {
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        }

    }

    /**
     * Inflates the form, wires every click to onClick, starts the emergency button animation,
     * prefills from arguments and installs the two-digit age limit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.editprofile, null);
        // Today's date seeds the picker; a date of birth loaded from the arguments below does not
        // change these values.
        Calendar mcurrentDate = Calendar.getInstance();
        mYear = mcurrentDate.get(Calendar.YEAR);
        mMonth = mcurrentDate.get(Calendar.MONTH);
        mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        rootView.findViewById(R.id.tv_change_password)
                .setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_home).setOnClickListener(this);
        rootView.findViewById(R.id.iv_emergency).setOnClickListener(this);
        rootView.findViewById(R.id.iv_qa).setOnClickListener(this);
        rootView.findViewById(R.id.tv_male).setOnClickListener(this);
        rootView.findViewById(R.id.tv_female).setOnClickListener(this);
        rootView.findViewById(R.id.tv_gender).setOnClickListener(this);
        rootView.findViewById(R.id.tv_blood_group).setOnClickListener(this);
        rootView.findViewById(R.id.tv_submit).setOnClickListener(this);
        rootView.findViewById(R.id.tv_location).setOnClickListener(this);
        rootView.findViewById(R.id.tv_medical_condition).setOnClickListener(this);
        rootView.findViewById(R.id.iv_user).setOnClickListener(this);
        rootView.findViewById(R.id.iv_switch_age).setOnClickListener(this);
        // Registered even in age mode; the et_age case in onClick ignores taps while swicthAge is
        // true.
        rootView.findViewById(R.id.et_age).setOnClickListener(this);
        rootView.findViewById(R.id.tv_terms).setOnClickListener(this);
        ((MenuClickActivity) getActivity()).visibilityBottomGone();
        applyFonts();
        // Three frames of 500 ms each, looped because setOneShot is false, so the emergency button
        // cycles every 1.5 seconds.
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
        animation.setOneShot(false);

        ImageView imageAnim = (ImageView) rootView.findViewById(R.id.iv_emergency);
        imageAnim.setBackgroundDrawable(animation);
        animation.start();

        // Without arguments every field keeps its layout default, and countryId, countryName and
        // pin stay empty strings.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            ((EditText) rootView.findViewById(R.id.et_first_name)).setText(bundle.getString("firstName"));
            ((EditText) rootView.findViewById(R.id.et_last_name)).setText(bundle.getString("lastName"));
            ((EditText) rootView.findViewById(R.id.et_email)).setText(bundle.getString("email"));
            ((EditText) rootView.findViewById(R.id.et_mobile)).setText(bundle.getString("mobile"));
            ((TextView) rootView.findViewById(R.id.tv_gender)).setText(bundle.getString("gender"));
            ((TextView) rootView.findViewById(R.id.tv_blood_group)).setText(bundle.getString("bloodgroup"));
            ((EditText) rootView.findViewById(R.id.tv_known_allergies)).setText(bundle.getString("allergies"));
            ((EditText) rootView.findViewById(R.id.tv_other_relevant_details)).setText(bundle.getString("relevant_info"));
            ((EditText) rootView.findViewById(R.id.tv_emergency_number)).setText(bundle.getString("emergency"));
            ((TextView) rootView.findViewById(R.id.tv_medical_condition)).setText(bundle.getString("cond"));
            ImageLoader.getInstance(getActivity(), R.drawable.profile_default).DisplayImage(bundle.getString("image"), (ImageView) rootView.findViewById(R.id.iv_user));
            // Location parts are kept in fields because updateProfile sends them as separate parts
            // and tv_location passes them to AddPatientAddress.
            countryId=bundle.getString("countryId");
            countryName=bundle.getString("countryName");
            pin=bundle.getString("pincode");
            // The bundle must carry countryName and pincode, since both are compared here; the
            // label is shown only when both are non-empty, e.g. "Nepal" and "44600" give "Nepal,
            // 44600".
            if (!countryName.equalsIgnoreCase("") && !pin.equalsIgnoreCase("")) {
                ((TextView) rootView.findViewById(R.id.tv_location)).setText(countryName+", "+pin);
            }
            ((EditText) rootView.findViewById(R.id.et_age)).setText(bundle.getString("ageOrDob"));
            // A value made of several "-"-separated parts is a date of birth rather than an age
            StringTokenizer st = new StringTokenizer(bundle.getString("ageOrDob"), "-");
            // Example: "12-5-1990" gives three tokens and switches to date mode; "34" gives one
            // and stays in age mode. The switch mirrors the iv_switch_age branch, except the
            // loaded text is kept.
            if (st != null && st.countTokens() > 1) {
                swicthAge = false;
                rootView.findViewById(R.id.et_age).setFocusable(false);
                rootView.findViewById(R.id.et_age).setFocusableInTouchMode(false);
                rootView.findViewById(R.id.et_age).setOnClickListener(this);
                ((ImageView) rootView.findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.dob_switch);
                ((EditText) rootView.findViewById(R.id.et_age)).setHint(getString(R.string.enter_dob));
                setLength = 1;
                hideKeyboard();
            }

        }

        checkKeyBoardOpen();

        ((EditText) rootView.findViewById(R.id.et_age)).addTextChangedListener(new TextWatcher() {
            // Setting the text inside the watcher fires it again with two characters, which no
            // longer exceed the limit, so it recurses only once. Example: typing a third digit
            // into "45" gives "456", which is cut back to "45" with the cursor at the end.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // In age mode, keep at most two digits
                if (s.length() > 2 && setLength == 0) {
                    ((EditText) rootView.findViewById(R.id.et_age)).setText(s.toString().subSequence(0, 2));
                    ((EditText) rootView.findViewById(R.id.et_age)).setSelection(2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return rootView;
    }

    public void checkKeyBoardOpen() {
    }

    /**
     * Title and submit label get the regular face and all other listed fields the light face; the
     * fonts come from the activity's assets, so the fragment must be attached.
     */
    private void applyFonts() {

        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title), getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_submit), getActivity().getAssets());
        UtilFunction.TypeFaceLight((TextView) rootView.findViewById(R.id.tv_terms), getActivity().getAssets());

        UtilFunction.TypeFaceLight((EditText) rootView.findViewById(R.id.et_first_name), getActivity().getAssets());
        UtilFunction.TypeFaceLight((EditText) rootView.findViewById(R.id.et_last_name), getActivity().getAssets());
        UtilFunction.TypeFaceLight((EditText) rootView.findViewById(R.id.et_mobile), getActivity().getAssets());
        UtilFunction.TypeFaceLight((EditText) rootView.findViewById(R.id.et_email), getActivity().getAssets());
        UtilFunction.TypeFaceLight((EditText) rootView.findViewById(R.id.et_current_password), getActivity().getAssets());
        UtilFunction.TypeFaceLight((EditText) rootView.findViewById(R.id.et_new_password), getActivity().getAssets());
        UtilFunction.TypeFaceLight((EditText) rootView.findViewById(R.id.et_confirm_password), getActivity().getAssets());


        UtilFunction.TypeFaceLight((TextView) rootView.findViewById(R.id.tv_change_password), getActivity().getAssets());
        UtilFunction.TypeFaceLight((TextView) rootView.findViewById(R.id.tv_gender), getActivity().getAssets());
        UtilFunction.TypeFaceLight((TextView) rootView.findViewById(R.id.tv_medical_condition), getActivity().getAssets());
        UtilFunction.TypeFaceLight((TextView) rootView.findViewById(R.id.tv_add_photo), getActivity().getAssets());
        UtilFunction.TypeFaceLight((EditText) rootView.findViewById(R.id.et_age), getActivity().getAssets());
        UtilFunction.TypeFaceLight((TextView) rootView.findViewById(R.id.tv_location), getActivity().getAssets());


    }

    /**
     * Asks the input method to hide the keyboard for each text field's window token; called on
     * entering date mode, whether from arguments or the toggle, and when the view is destroyed.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                ((EditText) rootView.findViewById(R.id.et_first_name)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(
                ((EditText) rootView.findViewById(R.id.et_last_name)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(
                ((EditText) rootView.findViewById(R.id.et_mobile)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(
                ((EditText) rootView.findViewById(R.id.et_email)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(
                ((EditText) rootView.findViewById(R.id.et_current_password)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(
                ((EditText) rootView.findViewById(R.id.et_new_password)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(
                ((EditText) rootView.findViewById(R.id.et_confirm_password)).getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {

        // Runs before super so the fields can still be looked up when their window tokens are
        // read.
        hideKeyboard();
        super.onDestroyView();
    }

    /**
     * Measures the view at its parent's width with unbounded height to learn its full height, then
     * grows it from 0 to that height. On the last frame the height becomes WRAP_CONTENT, so later
     * content changes still resize it.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targtetHeight = v.getMeasuredHeight();

        // Height is set to 0 before the view becomes visible, so the first drawn frame is not at
        // full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1; e.g. a 300 px target at 0.5 gives a height of
                // 150 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        // Duration is one millisecond per density-independent pixel: a 300 px view at density 2.0
        // animates for 150 ms.
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * Shrinks from the current measured height to 0, then sets GONE on the last frame; onClick
     * tests for GONE to choose expand next time. Example: 200 px at interpolatedTime 0.25 becomes
     * 200 - 50 = 150 px.
     */
    public static void collapse(final View v
    ) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };


        // Same timing rule as expand: height in pixels divided by density gives milliseconds.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Plays the click sound before dispatching, so every registered view, including the dialog
     * options, makes it.
     */
    @Override
    public void onClick(View clicked) {
        UtilFunction.playSound(getActivity().getApplicationContext());
        switch (clicked.getId()) {

            case R.id.iv_back:
                // Returns to the previous back-stack entry without sending any change.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_home:
                // Finishes the whole host activity, not only this fragment.
                getActivity().finish();
                break;
            case R.id.iv_emergency:
                Intent i = new Intent(getActivity(), MenuClickActivity.class);
                i.putExtra("page", "emergency");
                // Shares request code 1 with the medical-condition screen; onActivityResult writes
                // the "result" extra of any OK reply with data on code 1 into
                // tv_medical_condition.
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                break;
            case R.id.iv_qa:
                Intent qa = new Intent(getActivity(), QA.class);
                qa.putExtra("page", "qa");
                // Also uses request code 1, so an OK reply with a "result" extra from here lands
                // in tv_medical_condition as well.
                startActivityForResult(qa, 1);
                getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                break;
            case R.id.tv_terms:
                Intent newsIntent = new Intent(getActivity(), NewsEvents.class);
                newsIntent.putExtra("url", "http://clinic-portal.example/terms");
                newsIntent.putExtra("title", getActivity().getString(R.string.terms1));
                startActivity(newsIntent);

                break;
            case R.id.iv_user:
                // Picking starts only when UtilFunction.checkSdCard reports true; otherwise a
                // toast asks for an SD card.
                if (UtilFunction.checkSdCard()) {


                    getImagePickerDialog(getActivity(), REQUEST_CODE_IMAGEPIC);
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
                }


                break;

            case R.id.tv_gender:

                // Toggles the inline gender panel; choosing tv_male or tv_female hides it again.
                if (rootView.findViewById(R.id.ll2).getVisibility() == View.GONE)
                    rootView.findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                else
                    rootView.findViewById(R.id.ll2).setVisibility(View.GONE);
                break;
            case R.id.et_age:

                // In age mode the field is typed into directly, so a tap does nothing here.
                if (!swicthAge) {

                    // The picker opens at the last chosen date or today. The month it returns is
                    // zero-based, hence the + 1, and parts are not zero-padded: 5 March 1990 gives
                    // "5-3-1990".
                    DatePickerDialog dd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int selectedyear,
                                              int selectedmonth, int selectedday) {

                            mYear = selectedyear;
                            mMonth = selectedmonth;
                            mDay = selectedday;

                            ((EditText) rootView.findViewById(R.id.et_age)).setText(selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear);

                        }
                    }, mYear, mMonth, mDay);
                    dd.show();
                    dd.setTitle("Select Date");
                    // Dates later than the current moment cannot be picked.
                    dd.getDatePicker().setMaxDate(new Date().getTime());
                }
                break;
            case R.id.iv_switch_age:


                // Entering date mode clears the text and turns off focus, so a tap reaches onClick
                // instead of the keyboard.
                if (swicthAge) {
                    swicthAge = false;
                    rootView.findViewById(R.id.et_age).setFocusable(false);
                    rootView.findViewById(R.id.et_age).setFocusableInTouchMode(false);
                    rootView.findViewById(R.id.et_age).setOnClickListener(this);
                    ((ImageView) rootView.findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.dob_switch);
                    ((EditText) rootView.findViewById(R.id.et_age)).setText("");
                    ((EditText) rootView.findViewById(R.id.et_age)).setHint(getString(R.string.enter_dob));
                    setLength = 1;
                    hideKeyboard();
                } else {
                    // Back to age mode: typing is enabled again and the click listener removed;
                    // the date branch re-adds it on the next switch.
                    swicthAge = true;
                    rootView.findViewById(R.id.et_age).setFocusable(true);
                    rootView.findViewById(R.id.et_age).setFocusableInTouchMode(true);
                    rootView.findViewById(R.id.et_age).setEnabled(true);
                    rootView.findViewById(R.id.et_age).setOnClickListener(null);
                    ((EditText) rootView.findViewById(R.id.et_age)).setText("");
                    ((EditText) rootView.findViewById(R.id.et_age)).setHint(getString(R.string.enter_age));
                    ((ImageView) rootView.findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.age_switch);
                    setLength = 0;
                }

                break;

            // Each blood-group option closes the dialog and writes its label into tv_blood_group,
            // which updateProfile sends as bloodGroup.
            case R.id.tv_o_positive:
                bloodDialog.dismiss();
                ((TextView) rootView.findViewById(R.id.tv_blood_group)).setText("O+");
                break;

            case R.id.tv_o_negative:

                bloodDialog.dismiss();
                ((TextView) rootView.findViewById(R.id.tv_blood_group)).setText("O-");
                break;

            case R.id.tv_a_positive:

                bloodDialog.dismiss();
                ((TextView) rootView.findViewById(R.id.tv_blood_group)).setText("A+");
                break;


            case R.id.tv_a_negative:

                bloodDialog.dismiss();
                ((TextView) rootView.findViewById(R.id.tv_blood_group)).setText("A-");
                break;


            case R.id.tv_b_positive:
                bloodDialog.dismiss();
                ((TextView) rootView.findViewById(R.id.tv_blood_group)).setText("B+");
                break;


            case R.id.tv_b_negative:

                bloodDialog.dismiss();
                ((TextView) rootView.findViewById(R.id.tv_blood_group)).setText("B-");
                break;


            case R.id.tv_ab_positive:

                bloodDialog.dismiss();
                ((TextView) rootView.findViewById(R.id.tv_blood_group)).setText("AB+");
                break;


            case R.id.tv_ab_negative:

                bloodDialog.dismiss();
                ((TextView) rootView.findViewById(R.id.tv_blood_group)).setText("AB-");
                break;
            case R.id.tv_submit:

                // Order of checks: terms box first; an empty new password skips the password
                // checks and submits. Otherwise it needs at least six characters and an exact
                // match with the confirmation, e.g. "abc12" is rejected and "abc123" passes when
                // confirmed.
                if (((CheckBox) rootView.findViewById(R.id.cb)).isChecked()) {
                    if (((EditText) rootView.findViewById(R.id.et_new_password)).getText().toString().length() > 0) {
                        if (((EditText) rootView.findViewById(R.id.et_new_password)).getText().toString().length() > 5) {
                            if (((EditText) rootView.findViewById(R.id.et_new_password)).getText().toString().equals(((EditText) rootView.findViewById(R.id.et_confirm_password)).getText().toString())) {
                                updateProfile();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.new_password_and_confirm_password_do_not_match), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.new_password_should_have_atleast_6_characters), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        updateProfile();
                    }

                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.please_accept_terms_and_conditions), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_location:
                // Passes the current location so the address screen can start from it; its reply
                // returns on request code 2.
                Intent mapIntent = new Intent(getActivity(), AddPatientAddress.class);
                mapIntent.putExtra("countryId",countryId);
                mapIntent.putExtra("countryName",countryName);
                mapIntent.putExtra("pincode",pin);
                startActivityForResult(mapIntent, 2);
                break;
            case R.id.tv_male:

                ((TextView) rootView.findViewById(R.id.tv_gender)).setText(getActivity().getResources().getString(R.string.male));
                rootView.findViewById(R.id.ll2).setVisibility(View.GONE);
                break;
            case R.id.tv_female:
                ((TextView) rootView.findViewById(R.id.tv_gender)).setText(getActivity().getResources().getString(R.string.female));
                rootView.findViewById(R.id.ll2).setVisibility(View.GONE);
                break;

            case R.id.tv_change_password:

                // GONE is the closed state, which collapse sets on its last frame.
                if (((LinearLayout) rootView.findViewById(R.id.ll_ps)).getVisibility() == View.GONE) {
                    expand((LinearLayout) rootView.findViewById(R.id.ll_ps));
                } else {
                    collapse((LinearLayout) rootView.findViewById(R.id.ll_ps));
                }
                break;
            case R.id.tv_blood_group:
                // A new dialog replaces the reference on every tap, and all eight options route
                // back to onClick.
                bloodDialog = new Dialog(getActivity(), R.style.ThemeDialogCustom);
                bloodDialog.setContentView(R.layout.blood_group);

                bloodDialog.show();
                bloodDialog.findViewById(R.id.tv_a_negative).setOnClickListener(this);
                bloodDialog.findViewById(R.id.tv_a_positive).setOnClickListener(this);
                bloodDialog.findViewById(R.id.tv_b_negative).setOnClickListener(this);
                bloodDialog.findViewById(R.id.tv_b_positive).setOnClickListener(this);
                bloodDialog.findViewById(R.id.tv_ab_positive).setOnClickListener(this);
                bloodDialog.findViewById(R.id.tv_ab_negative).setOnClickListener(this);
                bloodDialog.findViewById(R.id.tv_o_positive).setOnClickListener(this);
                bloodDialog.findViewById(R.id.tv_o_negative).setOnClickListener(this);

                break;
            case R.id.tv_medical_condition:
                Intent med = new Intent(getActivity(), MedicalCondition.class);
                // Passes the current text to the conditions screen; its reply returns on request
                // code 1.
                med.putExtra("cond", ((TextView) rootView.findViewById(R.id.tv_medical_condition)).getText().toString());
                startActivityForResult(med, 1);
                break;


        }

    }

    /**
     * Opens CropImage on upLoadImagePath with scaling and a 10:10, i.e. square, aspect; the caller
     * must set the path first. The cropped result is then read back from that same path in
     * onActivityResult.
     */
    private void startCropImage(String from) {

        Intent intent = new Intent(getActivity(), CropImage.class);
        System.out.println("$$$$$$$$$$path of Camera" + from);
        intent.putExtra("image-path", upLoadImagePath);
        intent.putExtra("scale", true);
        intent.putExtra("from", from);
        intent.putExtra("aspectX", 10);
        intent.putExtra("aspectY", 10);
        startActivityForResult(intent,
                REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Dispatches on request code: 1 sets medical conditions, 1000 starts cropping, 2000 shows or
     * clears the image, and 2 updates the location. The crop branches call super and return early,
     * so super runs once on every path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1) {
            ((TextView) rootView.findViewById(R.id.tv_medical_condition)).setText(data.getStringExtra("result"));
        } else {

            // With null data the lookup throws inside the try and is only logged, so no crop
            // starts and the old path stays.
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IMAGEPIC) {
                try {
                    upLoadImagePath = data.getStringExtra("filePath");
                    startCropImage("gallery");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
                    // BitmapFactory returns null for a file it cannot decode; the path is then
                    // cleared, so updateProfile sends no image part.
                    if (BitmapFactory.decodeFile(upLoadImagePath) != null) {


                        ((ImageView) rootView.findViewById(R.id.iv_user)).setImageBitmap(BitmapFactory.decodeFile(upLoadImagePath));


                    } else {
                        upLoadImagePath = "";
                        Toast.makeText(getActivity(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == Activity.RESULT_CANCELED) {
                    upLoadImagePath = "";
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                // Replaces all three location parts from the address screen's extras; they are
                // sent by the next updateProfile.
                if (resultCode == Activity.RESULT_OK && data != null && requestCode == 2) {
                    countryId=data.getStringExtra("countryId");
                    countryName=data.getStringExtra("countryName");
                    pin=data.getStringExtra("pincode");
                    ((TextView) rootView.findViewById(R.id.tv_location)).setText(countryName+","+pin);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Location state shared by onCreateView, the address screen's result and updateProfile; empty
     * strings until one of them sets it.
     */
    private String countryId = "";
    private String pin = "", countryName = "";

    /**
     * Both buttons open TakeImage with the same request code and differ only in the "from" extra.
     * startActivityForResult is this fragment's own, so the filePath reply comes back to
     * onActivityResult; mContext only builds the dialog and intents.
     */
    public void getImagePickerDialog(final Context mContext,
                                     final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.choose_from))
                .setPositiveButton(getString(R.string.camera),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                Intent i = new Intent(mContext, TakeImage.class);
                                i.putExtra("from", "camera");
                                startActivityForResult(i, requestCode);

                            }
                        })
                .setNegativeButton(getString(R.string.gallery),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {


                                Intent i = new Intent(mContext, TakeImage.class);
                                i.putExtra("from", "gallery");
                                startActivityForResult(i, requestCode);
                            }
                        });
        builder.show();
    }

    /**
     * Builds a browser-compatible multipart body from the current form and hands it to
     * NetworkHandler with a RequestBean naming updateProfile, using the patient URL and showing a
     * loader. Any exception while building the parts lands in the outer catch, and then nothing is
     * sent.
     */
    public void updateProfile() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("updateProfile");


            // The session token comes from shared preferences under Token_PATIENT and, unlike the
            // other parts, is built without an explicit charset.
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token_PATIENT")));
            reqEntity.addPart("firstName", new StringBody(((EditText) rootView.findViewById(R.id.et_first_name)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("lastName", new StringBody(((EditText) rootView.findViewById(R.id.et_last_name)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("email", new StringBody(((EditText) rootView.findViewById(R.id.et_email)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("gender", new StringBody(((TextView) rootView.findViewById(R.id.tv_gender)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("currentPassword", new StringBody(((EditText) rootView.findViewById(R.id.et_current_password)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("newPassword", new StringBody(((EditText) rootView.findViewById(R.id.et_new_password)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("bloodGroup", new StringBody(((TextView) rootView.findViewById(R.id.tv_blood_group)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("allergies", new StringBody(((EditText) rootView.findViewById(R.id.tv_known_allergies)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("otherReleventField", new StringBody(((EditText) rootView.findViewById(R.id.tv_other_relevant_details)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("emergencyContactNumber", new StringBody(((EditText) rootView.findViewById(R.id.tv_emergency_number)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("medicalConditions", new StringBody(((TextView) rootView.findViewById(R.id.tv_medical_condition)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("country", new StringBody(countryName, Charset.forName("UTF-8")));
            // State, city and street are sent empty and their ids as "0"; only country, pincode
            // and countryId come from the location picker.
            reqEntity.addPart("state", new StringBody("", Charset.forName("UTF-8")));
            reqEntity.addPart("city", new StringBody("", Charset.forName("UTF-8")));
            reqEntity.addPart("street", new StringBody("", Charset.forName("UTF-8")));
            reqEntity.addPart("pincode", new StringBody(pin, Charset.forName("UTF-8")));

            reqEntity.addPart("countryId", new StringBody(countryId, Charset.forName("UTF-8")));
            reqEntity.addPart("stateId", new StringBody("0", Charset.forName("UTF-8")));
            reqEntity.addPart("cityId", new StringBody("0", Charset.forName("UTF-8")));

            // The field text is sent as typed; in date mode a second ageOrDob part is added below.
            reqEntity.addPart("ageOrDob", new StringBody(((EditText) rootView.findViewById(R.id.et_age)).getText().toString(), Charset.forName("UTF-8")));

       try {
        // A date of birth is entered as day-month-year and also sent as year-month-day
        StringTokenizer st = new StringTokenizer(((EditText) rootView.findViewById(R.id.et_age)).getText().toString(), "-");
        // Example: "5-3-1990" adds a second part "1990-3-5", so the body holds both values. An age
        // like "34" is one token and adds nothing, and a two-token value throws on the third
        // nextToken, caught below, leaving only the raw part.
        if (st != null && st.countTokens() > 1) {

            String day = st.nextToken();
            String month = st.nextToken();
            String year = st.nextToken();

            reqEntity.addPart("ageOrDob", new StringBody(year + "-" + month + "-" + day, Charset.forName("UTF-8")));
        }

       }catch (Exception e)
       {
           e.printStackTrace();
       }
            // Attached only when a path is set, and always labelled image/jpg whatever the file
            // holds.
            if (upLoadImagePath != null && upLoadImagePath.trim().length() > 0) {
                ContentBody user_pic = new FileBody(new File(upLoadImagePath), "image/jpg");
                reqEntity.addPart("image", user_pic);
            }
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Success needs a non-null reply whose status equals SUCCESS in any letter case. An
     * updateProfile reply stores userInfo.imageUrl under img_pat and leaves the screen; another
     * status shows its message in a dialog, and a null reply shows a network-error toast. Dialog,
     * toast and back-stack work run only while getActivity is non-null.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            if (responseData != null && !responseData.isNull("status")
                    && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (responseData.getString("requestKey")
                        .equalsIgnoreCase("updateProfile")) {
                    // A reply without userInfo or imageUrl throws JSONException, caught below, so
                    // the screen stays open.
                    SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("img_pat", responseData.getJSONObject("userInfo").getString("imageUrl"));
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                if (responseData != null) {
                    if (getActivity() != null) {
                        showFailureDialog(responseData.getString("message"));
                    }
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(
                                getActivity(),
                                getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT)
                                .show();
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
     * Shows the server's message in a cancelable dialog whose single OK button only dismisses it;
     * it builds from getActivity, so the fragment must be attached.
     */
    public void showFailureDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(getActivity().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        alertDialog.create().show();
    }

}

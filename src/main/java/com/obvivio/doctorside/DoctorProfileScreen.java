/*
 * Runs a doctor's profile screen with three tabs: editable profile details, the doctor's clinic
 * addresses, and consultation time slots grouped by clinic. Each server call builds a multipart
 * body holding the stored token, names its method in a RequestBean and passes both to
 * NetworkHandler. getServerResponse takes a reply and branches on its requestKey, whose values
 * match those method names, to fill lists, adapters and views. Edit mode is tracked through the
 * visibility of the name-edit icon: focusOnEditTextTrue shows it and unlocks the fields, and
 * focusOnEditTextFalse hides it and locks them again. Picker dialogs write choices into TextViews
 * that editProfile later reads back. Deletes take two requests, with the ids kept in fields
 * between the first reply and the confirming call.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.NewsEvents;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the tabs, the header buttons and, in edit mode only, the
 * qualification picker rows. It is also the touch listener for the MCI and fee fields, so touching
 * them collapses any expanded group.
 */
public class DoctorProfileScreen extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Built on the first time-slot reply and bound to lv_slot. Later replies hand it the new list
     * through initialize instead of creating a new adapter.
     */
    private SlotAdapter slotAdapter;
    /**
     * Replaced with a fresh list on every successful getClinics reply, and a new AddressAdapter is
     * bound at the same moment, so the adapter's data and this field are the same list. Row click
     * handlers read it by position.
     */
    private ArrayList<Clinic> listOfClinic = new ArrayList<Clinic>();
    /**
     * Clinics with their time slots, rebuilt by each getTimeSlots_new reply. When empty, opening
     * the third tab triggers a fetch; otherwise the cached list is shown.
     */
    private ArrayList<TimeSlot> mon = new ArrayList<TimeSlot>();
    /**
     * Holds 1, 2 or 3 for the tab the user last picked. Tab clicks set it before validation,
     * checkVerification puts it back to 1 on failure, and the update dialog's buttons read it to
     * decide which tab to open.
     */
    private int current_tab = 1;

    /**
     * The first and last names are kept here as well as in tv_name. They are filled by the profile
     * reply and by the name dialog, and editProfile sends them as separate parts.
     */
    private String firstname = "";
    private String lastname = "";
    /**
     * Path of the picked image. The crop screen receives it, the crop result decodes it, and
     * uploadPhoto sends it. It is reset to "" when the decoded image is null or the crop is
     * cancelled.
     */
    private String upLoadImagePath = "";
    /**
     * Request code for the camera or gallery screen. It differs from 1, 2, 2000 and 10000, so
     * onActivityResult can tell the results apart whatever order its branches are tested in.
     */
    private int REQUEST_CODE_IMAGEPIC = 1000;
    /**
     * Filled from the server the first time the speciality row is tapped. The other three lists
     * below are built from string resources in initView.
     */
    private ArrayList<Speciality> specialityList = new ArrayList<Speciality>();
    private ArrayList<Speciality> superSpecialityList = new ArrayList<Speciality>();
    private ArrayList<Speciality> workExpList = new ArrayList<Speciality>();
    private ArrayList<Speciality> gradList = new ArrayList<Speciality>();

    /**
     * The single-choice picker dialogs are kept in fields so that adapter row clicks can dismiss
     * them. Each open call assigns a new Dialog.
     */
    private Dialog superspecialityDialog;

    private Dialog workDialog;
    private Dialog garduationdialog;

    /**
     * Request code for the crop screen, checked both for RESULT_OK (decode and upload) and for
     * RESULT_CANCELED (clear the path).
     */
    private int REQUEST_CODE_CROP_IMAGE = 2000;
    /**
     * Set by the delete icon of a clinic row or a time-slot row before the first delete request.
     * It is read again when the user confirms in the dialog built from that request's reply, so it
     * must not change in between.
     */
    private String deleteClinicId = "";
    /**
     * Set together with deleteClinicId when a slot's delete icon is tapped. The confirming
     * deleteTimeSlots_confirm call reads both.
     */
    private String deleteTimeSlotId = "";
    private ArrayList<Speciality> postGraduationList = new ArrayList<Speciality>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_profile_screen);
        // initView runs before myProfile so the option lists exist by the time the profile reply
        // marks the doctor's current choices in them.
        initView();
        // true asks the request to show its loader. The quieter reloads after a save or cancel
        // pass false.
        myProfile(true);
        // The screen opens read-only. Fields unlock only when the Edit button switches to Done.
        focusOnEditTextFalse();
        checkKeyBoardOpen();
    }

    public void checkKeyBoardOpen() {
    }

    /**
     * Attaches the listeners and builds the four option lists. The speciality and qualification
     * rows are not wired here, because focusOnEditTextTrue and focusOnEditTextFalse attach and
     * detach them.
     */
    private void initView() {
        findViewById(R.id.ll_tab1).setOnClickListener(this);
        findViewById(R.id.ll_tab2).setOnClickListener(this);
        findViewById(R.id.ll_tab3).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_clinic_address).setOnClickListener(this);
        findViewById(R.id.tv_add_clinic_address_location).setOnClickListener(this);
        findViewById(R.id.tv_add_slots).setOnClickListener(this);
        findViewById(R.id.iv_editname).setOnClickListener(this);
        findViewById(R.id.et_mci_no).setOnTouchListener(this);
        findViewById(R.id.et_consultation_fees).setOnTouchListener(this);
        findViewById(R.id.et_qa_fees).setOnTouchListener(this);
        findViewById(R.id.tv_get_liked).setOnClickListener(this);
        findViewById(R.id.tv_improve_rating).setOnClickListener(this);
        findViewById(R.id.rl_image).setOnClickListener(this);
        findViewById(R.id.tv_edit_done).setOnClickListener(this);
        findViewById(R.id.tv_brouchure).setOnClickListener(this);
        findViewById(R.id.tv_qr_code).setOnClickListener(this);
        String[] arr = getResources().getStringArray(R.array.arr_speciality);
        // Each list entry is a Speciality whose name comes from a string array and whose
        // corresponding flag starts false. The profile reply later flips the matching entry to
        // true.
        arr = getResources().getStringArray(R.array.arr_super_speciality);
        for(int i = 0; i < arr.length; i++) {
            Speciality bean = new Speciality();
            bean.name = arr[i];
            bean.corresponding = false;
            superSpecialityList.add(bean);
        }
        arr = getResources().getStringArray(R.array.arr_work_experience);
        for(int i = 0; i < arr.length; i++) {
            Speciality bean = new Speciality();
            bean.name = arr[i];
            bean.corresponding = false;
            workExpList.add(bean);
        }
        arr = getResources().getStringArray(R.array.arr_graduation);
        for(int i = 0; i < arr.length; i++) {
            Speciality bean = new Speciality();
            bean.name = arr[i];
            bean.corresponding = false;
            gradList.add(bean);
        }
        arr = getResources().getStringArray(R.array.arr_post_graduation);
        for(int i = 0; i < arr.length; i++) {
            Speciality bean = new Speciality();
            bean.name = arr[i];
            bean.corresponding = false;
            postGraduationList.add(bean);
        }
        // Fonts are applied after the views are wired, and every view passed in must exist in
        // doctor_profile_screen or the cast fails.
        applyFonts();
    }

    /**
     * Gives each listed label and input field the regular typeface through UtilFunction, loading
     * it from the app's assets.
     */
    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_upload), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_name), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_add_clinic_address), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_edit_done), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_add_slots), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_speciality), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_work_exp), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_graduation), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_post_graduation), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_super_speciality), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_improve_rating), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_get_liked), getAssets());
        UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_mci_no), getAssets());
        UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_consultation_fees), getAssets());
        UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_qa_fees), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_brouchure), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_add_clinic_address_location), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_qr_code), getAssets());
    }

    /**
     * Opens the crop screen for upLoadImagePath with a square 10 by 10 aspect and scaling on.
     * onActivityResult later decodes upLoadImagePath itself, not a path taken from the result
     * Intent.
     */
    private void startCropImage(String from) {
        Intent intent = new Intent(DoctorProfileScreen.this,
                CropImage.class);
        System.out.println("$$$$$$$$$$path of Camera" + from);
        intent.putExtra("image-path", upLoadImagePath);
        intent.putExtra("scale", true);
        // The caller in onActivityResult passes "gallery" whether the image came from the camera
        // or the gallery.
        intent.putExtra("from", from);
        intent.putExtra("aspectX", 10);
        intent.putExtra("aspectY", 10);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    public void onClick(View v) {
        // The sound plays for every click handled here, including back and the tabs, before the
        // switch runs.
        UtilFunction.playSound(getApplicationContext());
        switch (v.getId()) {
            case R.id.tv_qr_code:
                // show_cash_less comes from the profile reply. When true the QR image is
                // requested; when false the subscription screen opens with the plan prices from
                // the same reply.
                if(show_cash_less)
                    generate_barcode();
                else {
                    Intent intent = new Intent(DoctorProfileScreen.this,AnnualSubscriptionNew.class);
                    intent.putExtra("months_3",months_3);
                    intent.putExtra("months_6",months_6);
                    intent.putExtra("months_12",months_12);
                    intent.putExtra("listing_price",listing_price);
                    intent.putExtra("listing_text",listing_text);
                    // Request code 10000 is shared with the improve-rating screen. Either
                    // returning RESULT_OK reloads the profile with the loader.
                    startActivityForResult(intent, 10000);
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                }
                break;
            case R.id.iv_back:
                DoctorProfileScreen.this.finish();
                break;
            case R.id.rl_image:
                // The image picker is offered only when UtilFunction reports an SD card; otherwise
                // a toast is shown and nothing else happens.
                if (UtilFunction.checkSdCard())
                    getImagePickerDialog(DoctorProfileScreen.this, REQUEST_CODE_IMAGEPIC);
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_tab1:
                // Back on the first tab the Edit/Done button is shown again, since tabs 2 and 3
                // hide it.
                findViewById(R.id.tv_edit_done).setVisibility(View.VISIBLE);
                current_tab = 1;
                changeColor(R.id.ll_tab1);
                findViewById(R.id.sv_infolist).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_add_slot).setVisibility(View.INVISIBLE);
                findViewById(R.id.sv_list).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.iv_detail)).setImageResource(R.drawable.dr_information_over);
                ((ImageView) findViewById(R.id.iv_info)).setImageResource(R.drawable.profile_add_white_icon);
                ((ImageView) findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_on);

                break;
            case R.id.ll_tab2:
                current_tab = 2;
                // A visible name-edit icon means edit mode is on, so leaving the tab first asks
                // whether to save.
                if (findViewById(R.id.iv_editname).getVisibility() == View.VISIBLE) {
                    if(checkVerification()) {
                        // The dialog does not block, so the two lines after it run while it is
                        // still open: the fields lock and the Edit button hides before the user
                        // answers.
                        showUpdateDialog(0);
                        findViewById(R.id.tv_edit_done).setVisibility(View.GONE);
                        focusOnEditTextFalse();
                    }
                } else {
                    // Not in edit mode, so the tab switches at once: it is highlighted, the clinic
                    // list is shown and the other two panels are hidden.
                    changeColor(R.id.ll_tab2);
                    focusOnEditTextFalse();
                    findViewById(R.id.tv_edit_done).setVisibility(View.GONE);
                    findViewById(R.id.sv_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_add_slot).setVisibility(View.INVISIBLE);
                    findViewById(R.id.sv_infolist).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.iv_detail)).setImageResource(R.drawable.dr_information_on);
                    ((ImageView) findViewById(R.id.iv_info)).setImageResource(R.drawable.profile_add_blue_icon);
                    ((ImageView) findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_on);
                    hideKeyBoard();
                    // Clinics are fetched only while the list is empty. After the first load, new
                    // data arrives through onActivityResult (request code 1) or the delete
                    // confirmation.
                    if (listOfClinic.size() <= 0)
                        getClinics();
                }
                break;
            case R.id.ll_tab3:
                current_tab = 3;
                // Same edit-mode guard as tab 2, with current_tab set to 3 so the dialog's buttons
                // open the slot panel.
                if (findViewById(R.id.iv_editname).getVisibility() == View.VISIBLE) {
                    if(checkVerification()) {
                        showUpdateDialog(0);
                        findViewById(R.id.tv_edit_done).setVisibility(View.GONE);
                        focusOnEditTextFalse();
                    }
                } else {
                    changeColor(R.id.ll_tab3);
                    findViewById(R.id.tv_edit_done).setVisibility(View.GONE);
                    hideKeyBoard();
                    findViewById(R.id.rl_add_slot).setVisibility(View.VISIBLE);
                    findViewById(R.id.sv_list).setVisibility(View.INVISIBLE);
                    findViewById(R.id.sv_infolist).setVisibility(View.INVISIBLE);
                    focusOnEditTextFalse();
                    ((ImageView) findViewById(R.id.iv_detail)).setImageResource(R.drawable.dr_information_on);
                    ((ImageView) findViewById(R.id.iv_info)).setImageResource(R.drawable.profile_add_white_icon);
                    ((ImageView) findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_over);
                    // Slots are fetched only while the list is empty. Adds and edits reload them
                    // through request code 2 in onActivityResult.
                    if (mon.size() <= 0)
                        getTimeSlots();
                }
                break;
            case R.id.tv_edit_done:
                // The button reads "Done" only in edit mode. Done checks speciality, work
                // experience and graduation in that order and shows a toast for the first empty
                // one. Any other label turns edit mode on.
                if (((TextView) findViewById(R.id.tv_edit_done)).getText().toString().equalsIgnoreCase("Done")) {
                    if (((TextView) findViewById(R.id.tv_speciality)).getText().toString().length() > 0) {
                        if (((TextView) findViewById(R.id.tv_work_exp)).getText().toString().length() > 0) {
                            if (((TextView) findViewById(R.id.tv_graduation)).getText().toString().length() > 0) {
                                // The icon is hidden before the request so the screen no longer
                                // counts as editing. The editProfile reply locks the fields and
                                // sets the label back to "Edit".
                                findViewById(R.id.iv_editname).setVisibility(View.GONE);
                                editProfile();
                            } else
                                Toast.makeText(getApplicationContext(), "Please select Graduation", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getApplicationContext(), "Please select work experience", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getApplicationContext(), "Please select speciality", Toast.LENGTH_SHORT).show();
                } else
                    focusOnEditTextTrue();
                break;
            case R.id.iv_editname:
                // This icon is visible only in edit mode, so the name dialog can open only while
                // editing.
                openEditNameDialog();
                break;
            case R.id.tv_brouchure:
                Intent browser_in = new Intent(DoctorProfileScreen.this,
                        AddBroucher.class);
                startActivity(browser_in);
                break;
            case R.id.tv_add_clinic_address:
                Intent intent = new Intent(DoctorProfileScreen.this, AddAddress.class);
                // Request code 1 brings a RESULT_OK back to getClinics, the same path used after
                // editing an existing clinic.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_add_slots:
                final Intent i1 = new Intent(DoctorProfileScreen.this, AddTimeNew.class);
                // Request code 2 reloads the slot list on RESULT_OK, shared with editing an
                // existing slot.
                startActivityForResult(i1, 2);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                break;
            // These five picker cases are reachable only in edit mode, because focusOnEditTextTrue
            // wires the rows to this listener and focusOnEditTextFalse clears them.
            case R.id.tv_super_speciality:
                superSpecialityDialog();
                break;
            case R.id.tv_speciality:
                // The first tap fetches the list, and the reply opens the dialog. Later taps open
                // it straight from the cached list.
                if(specialityList.size() > 0) openSpecialityDialog();
                else getAllSpecialities();
                break;
            case R.id.tv_work_exp:
                openWorkExpDialog();
                break;
            case R.id.tv_graduation:
                openGraduationDialog();
                break;
            case R.id.tv_post_graduation:
                postGraduationDialog();
                break;
            case R.id.tv_improve_rating:
                // In edit mode this asks to save first (value 2). Otherwise it opens the rating
                // screen with the current graduation and post-graduation text.
                if (findViewById(R.id.iv_editname).getVisibility() == View.VISIBLE) {
                    if(checkVerification()) {
                        showUpdateDialog(2);
                    }
                } else {
                    Intent i = new Intent(DoctorProfileScreen.this,ShowImproveRating.class);
                    // The values sent are whatever the TextViews hold, including unsaved choices
                    // made in edit mode.
                    i.putExtra("grad",((TextView) findViewById(R.id.tv_graduation)).getText().toString());
                    i.putExtra("pgrad",((TextView) findViewById(R.id.tv_post_graduation)).getText().toString());
                    startActivityForResult(i, 10000);
                }
                break;
            case R.id.tv_get_liked:
                // Same pattern as improve rating, with value 1 meaning the liked screen.
                if (findViewById(R.id.iv_editname).getVisibility() == View.VISIBLE) {
                    if(checkVerification()) {
                        showUpdateDialog(1);
                    }
                } else {
                    Intent i = new Intent(DoctorProfileScreen.this,GetLiked.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                }
                break;
        }
    }

    /**
     * Both buttons start TakeImage with a "from" extra of "camera" or "gallery" and the given
     * request code. mContext is cast to Activity, so it must be one.
     */
    public void getImagePickerDialog(final Context mContext, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(
                getString(R.string.choose_from)).setPositiveButton(
                getString(R.string.camera),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(mContext, TakeImage.class);
                        i.putExtra("from", "camera");
                        ((Activity) mContext).startActivityForResult(i,
                                requestCode);
                    }
                }).setNegativeButton(getString(R.string.gallery),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(mContext, TakeImage.class);
                        i.putExtra("from", "gallery");
                        ((Activity) mContext).startActivityForResult(i,
                                requestCode);
                    }
                });
        builder.show();
    }

    /**
     * Highlights the child of ll_days whose id matches and resets the rest. Every child is cast to
     * TextView, so the container may hold only TextViews.
     */
    private void selectDay(int id) {
        LinearLayout ll_days = (LinearLayout) findViewById(R.id.ll_days);
        for (int i = 0; i < ll_days.getChildCount(); i++) {
            if (ll_days.getChildAt(i).getId() == id) {
                ll_days.getChildAt(i).setBackgroundResource(R.drawable.days_background);
                ((TextView) ll_days.getChildAt(i)).setTextColor(Color.WHITE);
            } else {
                ll_days.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.transparent_color));
                ((TextView) ll_days.getChildAt(i)).setTextColor(Color.parseColor("#202034"));
            }
        }
    }

    /**
     * Collapses whichever of the given groups are visible. The fifth id may be 0 to skip it, but
     * the first four must name LinearLayouts present in the layout.
     */
    private void collapseAllGroups(int id, int id1, int id2, int id3, int id4) {
        if (findViewById(id).getVisibility() == View.VISIBLE)
            collapse((LinearLayout) findViewById(id));
        if (findViewById(id1).getVisibility() == View.VISIBLE)
            collapse((LinearLayout) findViewById(id1));
        if (findViewById(id2).getVisibility() == View.VISIBLE)
            collapse((LinearLayout) findViewById(id2));
        if (findViewById(id3).getVisibility() == View.VISIBLE)
            collapse((LinearLayout) findViewById(id3));
        if (id4 != 0 && findViewById(id4).getVisibility() == View.VISIBLE)
            collapse((LinearLayout) findViewById(id4));
    }

    /*
     * Color Change of Toggle Tab of top
     */
    private void changeColor(int id) {
        // Each child of ll_tabs gets the selected colour when its id matches and the unselected
        // colour otherwise.
        LinearLayout ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);
        for (int i = 0; i < ll_tabs.getChildCount(); i++) {
            if (ll_tabs.getChildAt(i).getId() == id)
                ll_tabs.getChildAt(i).setBackgroundColor(Color.parseColor("#b3f4f4f4"));
            else
                ll_tabs.getChildAt(i).setBackgroundColor(Color.parseColor("#33f4f4f4"));
            // This check comes after the colour choice, so any ImageView child ends with this
            // fixed colour even if its id matched.
            if (ll_tabs.getChildAt(i) instanceof ImageView)
                ll_tabs.getChildAt(i).setBackgroundColor(Color.parseColor("#66ffffff"));
        }
    }

    /**
     * value is 0 when called from a tab switch, 1 from the liked button and 2 from the
     * improve-rating button. Both buttons end by closing the dialog and then route by current_tab
     * first and by value second.
     */
    private void showUpdateDialog(final int value) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DoctorProfileScreen.this);
        // Setting Dialog Title
        alertDialog.setTitle("Update Profile...");
        // Setting Dialog Message
        alertDialog.setMessage("Are you sure?");
        // Setting Positive "OK" Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The checks of checkVerification are repeated here. On failure only a toast shows
                // and the dialog closes, so no save and no navigation happen.
                if (((TextView) findViewById(R.id.tv_speciality)).getText().toString().length() > 0) {
                    if (((TextView) findViewById(R.id.tv_work_exp)).getText().toString().length() > 0) {
                        if (((TextView) findViewById(R.id.tv_graduation)).getText().toString().length() > 0) {
                            findViewById(R.id.iv_editname).setVisibility(View.GONE);
                            // The save request is sent and the screen switches tabs right away,
                            // without waiting for the reply.
                            editProfile();
                            // current_tab decides first. With value 1 or 2, the liked or rating
                            // screen opens only when current_tab is neither 2 nor 3.
                            if (current_tab == 2) {
                                changeColor(R.id.ll_tab2);
                                findViewById(R.id.sv_list).setVisibility(View.VISIBLE);
                                findViewById(R.id.rl_add_slot).setVisibility(View.INVISIBLE);
                                findViewById(R.id.sv_infolist).setVisibility(View.INVISIBLE);
                                ((ImageView) findViewById(R.id.iv_detail)).setImageResource(R.drawable.dr_information_on);
                                ((ImageView) findViewById(R.id.iv_info)).setImageResource(R.drawable.profile_add_blue_icon);
                                ((ImageView) findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_on);
                                hideKeyBoard();
                                if (listOfClinic.size() <= 0)
                                    getClinics();
                            } else if (current_tab == 3) {
                                changeColor(R.id.ll_tab3);
                                hideKeyBoard();
                                findViewById(R.id.rl_add_slot).setVisibility(View.VISIBLE);
                                findViewById(R.id.sv_list).setVisibility(View.INVISIBLE);
                                findViewById(R.id.sv_infolist).setVisibility(View.INVISIBLE);
                                ((ImageView) findViewById(R.id.iv_detail)).setImageResource(R.drawable.dr_information_on);
                                ((ImageView) findViewById(R.id.iv_info)).setImageResource(R.drawable.profile_add_white_icon);
                                ((ImageView) findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_over);
                                if (mon.size() <= 0)
                                    getTimeSlots();
                            } else if(value == 1) {
                                Intent i = new Intent(DoctorProfileScreen.this,GetLiked.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                            } else if(value == 2) {
                                Intent i = new Intent(DoctorProfileScreen.this,ShowImproveRating.class);
                                i.putExtra("grad",((TextView) findViewById(R.id.tv_graduation)).getText().toString());
                                i.putExtra("pgrad",((TextView) findViewById(R.id.tv_post_graduation)).getText().toString());
                                startActivityForResult(i, 10000);
                            }
                        } else
                            Toast.makeText(getApplicationContext(), "Please select Graduation", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getApplicationContext(), "Please select work experience", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getApplicationContext(), "Please select speciality", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel drops the unsaved edits: the fields lock and a quiet profile reload
                // brings back the server values. Then the same navigation as OK runs.
                focusOnEditTextFalse();
                findViewById(R.id.iv_editname).setVisibility(View.GONE);
                myProfile(false);
                if (current_tab == 2) {
                    changeColor(R.id.ll_tab2);
                    findViewById(R.id.sv_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_add_slot).setVisibility(View.INVISIBLE);
                    findViewById(R.id.sv_infolist).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.iv_detail)).setImageResource(R.drawable.dr_information_on);
                    ((ImageView) findViewById(R.id.iv_info)).setImageResource(R.drawable.profile_add_blue_icon);
                    ((ImageView) findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_on);
                    hideKeyBoard();
                    if (listOfClinic.size() <= 0)
                        getClinics();
                } else if (current_tab == 3) {
                    changeColor(R.id.ll_tab3);
                    hideKeyBoard();
                    findViewById(R.id.rl_add_slot).setVisibility(View.VISIBLE);
                    findViewById(R.id.sv_list).setVisibility(View.INVISIBLE);
                    findViewById(R.id.sv_infolist).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.iv_detail)).setImageResource(R.drawable.dr_information_on);
                    ((ImageView) findViewById(R.id.iv_info)).setImageResource(R.drawable.profile_add_white_icon);
                    ((ImageView) findViewById(R.id.iv_appointment)).setImageResource(R.drawable.book_appointment_over);
                    if (mon.size() <= 0)
                        getTimeSlots();
                } else if(value == 1) {
                    Intent i = new Intent(DoctorProfileScreen.this,GetLiked.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                } else if(value == 2) {
                    Intent i = new Intent(DoctorProfileScreen.this,ShowImproveRating.class);
                    i.putExtra("grad",((TextView) findViewById(R.id.tv_graduation)).getText().toString());
                    i.putExtra("pgrad",((TextView) findViewById(R.id.tv_post_graduation)).getText().toString());
                    startActivityForResult(i, 10000);
                }
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Grows a view from zero to its natural height. It is measured, its height is set to 0 and it
     * is made visible, and each frame sets a height proportional to progress.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame uses WRAP_CONTENT instead of the measured pixel height, so the
                // view can still resize with later content.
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
        // The duration in ms equals the height in dp. For example, 300 px at density 2.0 gives a
        // 150 ms animation.
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its current measured height to zero and hides it on the last frame.
     * expand resets the height to 0 before growing, so the height left here does not carry over.
     */
    public static void collapse(final View v) {
        // The height is captured once, before the animation starts, so each frame computes from
        // the same starting value.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // The last frame only sets GONE and leaves the layout height at the value set by
                // the frame before it.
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
        // The duration uses the same dp-per-ms rule as expand, so a taller view takes
        // proportionally longer.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        collapseAllGroups(R.id.ll_speciality, R.id.ll_work_exp, R.id.ll_graduation, R.id.ll_post_graduation, R.id.ll_super_speciality);
        return false;
    }

    /**
     * Asks for the doctor's clinics. The reply under "getClinics" rebuilds listOfClinic and
     * rebinds lv_address.
     */
    public void getClinics() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("getClinics");
            // The token is read from shared preferences under "Token" and is the only part of this
            // request.
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Asks for the full speciality list. Its reply fills specialityList and then opens the
     * selection dialog.
     */
    public void getAllSpecialities() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("getAllSpecialities");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * The method name sent is "getTimeSlots_new", and getServerResponse matches that exact key.
     */
    public void getTimeSlots() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("getTimeSlots_new");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends the active flag for one slot of one clinic. A successful reply reloads the slot list.
     */
    public void editTimeSlots(String active, String timeSlotId, String clinicId) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("editTimeSlots");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            reqEntity.addPart("active", new StringBody(active));
            reqEntity.addPart("timeSlotId", new StringBody(timeSlotId));
            reqEntity.addPart("clinicId", new StringBody(clinicId));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * First step of a clinic delete. The reply's message is shown in a dialog, and only Ok there
     * sends del_clinic_confirm with deleteClinicId.
     */
    public void deleteClinic(String id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("deleteClinic");
            reqEntity.addPart("clinicId", new StringBody(id));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }
    /**
     * Second step of a clinic delete. Its success reply refetches the clinics.
     */
    public void del_clinic_confirm(String id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("del_clinic_confirm");
            reqEntity.addPart("clinicId", new StringBody(id));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * First step of a slot delete, sent as "deleteTimeSlots". The reply's Ok button sends the
     * confirm request with the saved ids.
     */
    public void deleteTimeSlot(String id, String clinic_id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("deleteTimeSlots");
            reqEntity.addPart("timeSlotId", new StringBody(id));
            reqEntity.addPart("clinicId", new StringBody(clinic_id));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Second step of a slot delete. Its success reply reloads the slot list.
     */
    public void deleteTimeSlots_confirm(String id, String clinic_id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("deleteTimeSlots_confirm");
            reqEntity.addPart("timeSlotId", new StringBody(id));
            reqEntity.addPart("clinicId", new StringBody(clinic_id));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends the cropped image as an "image/jpg" file part. Its reply stores and shows the new
     * image URL.
     */
    public void uploadPhoto() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("uploadPhoto");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            // The image part is added only for a non-blank path; with an empty path the request
            // carries just the token.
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
     * Requests the doctor's QR image. Its reply opens NewsEvents with the image URL.
     */
    public void generate_barcode() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("generate_barcode");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Only a reply whose status is "SUCCESS", ignoring case, reaches the requestKey branches. Any
     * other status shows the reply's message, and a null reply shows a "Network Error" toast.
     */
    public void getServerResponse(JSONObject responseData) {

        try {
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (responseData.getString("requestKey").equalsIgnoreCase("getClinics")) {
                    if (!responseData.isNull("response")) {
                        JSONArray array = responseData.getJSONArray("response");
                        if (array != null && array.length() > 0) {
                            // A fresh list replaces the old one, so clinics deleted on the server
                            // disappear. When "response" is null nothing below runs and the old
                            // list stays.
                            listOfClinic = new ArrayList<Clinic>();
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element wraps its fields in an "OtherClinicAddress"
                                // object. Keys that are null or absent leave the Clinic's default
                                // values.
                                JSONObject obj = array.getJSONObject(i).getJSONObject("OtherClinicAddress");
                                Clinic bean = new Clinic();
                                if (!obj.isNull("id"))
                                    bean.id = obj.getString("id");
                                if (!obj.isNull("locality_name"))
                                    bean.locality_name = obj.getString("locality_name");
                                if (!obj.isNull("country"))
                                    bean.country = obj.getString("country");
                                if (!obj.isNull("country_id"))
                                    bean.countryId = obj.getString("country_id");
                                if (!obj.isNull("state"))
                                    bean.state = obj.getString("state");
                                if (!obj.isNull("state_id"))
                                    bean.stateId = obj.getString("state_id");
                                if (!obj.isNull("city"))
                                    bean.city = obj.getString("city");
                                if (!obj.isNull("city_id"))
                                    bean.cityId = obj.getString("city_id");
                                if (!obj.isNull("street"))
                                    bean.street = obj.getString("street");
                                if (!obj.isNull("pincode"))
                                    bean.pincode = obj.getString("pincode");
                                if (!obj.isNull("address_default"))
                                    bean.defaultAddress = obj.getString("address_default");
                                if (!obj.isNull("latitude"))
                                    bean.lat = obj.getString("latitude");
                                if (!obj.isNull("longitude"))
                                    bean.lng = obj.getString("longitude");
                                // clinic_image is an array of objects, and only each object's
                                // "image" string is kept, in order. AddressAdapter shows at most
                                // the first three.
                                if (!obj.isNull("clinic_image")) {
                                    JSONArray array1 = obj.getJSONArray("clinic_image");
                                    for (int j = 0; j < array1.length(); j++)
                                        bean.images.add(array1.getJSONObject(j).getString("image"));
                                }
                                listOfClinic.add(bean);
                            }
                            ((ListView) findViewById(R.id.lv_address)).setAdapter(new AddressAdapter(DoctorProfileScreen.this, listOfClinic, R.layout.doctor_address_info));
                        } else {
                            // An empty array still rebinds the list with an empty adapter, so the
                            // last clinic vanishes after it is deleted.
                            listOfClinic = new ArrayList<Clinic>();
                            ((ListView) findViewById(R.id.lv_address)).setAdapter(new AddressAdapter(DoctorProfileScreen.this, listOfClinic, R.layout.doctor_address_info));
                        }
                    }
                } else if (responseData.getString("requestKey").equalsIgnoreCase("deleteClinic")) {
                    // The reply to the first delete step carries a message for the user. Ok runs
                    // the confirming request, and Cancel does nothing, so the clinic stays.
                    android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
                            this);
                    dialog.setMessage(responseData.getString("message"));
                    dialog.setPositiveButton(
                            "Ok",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Reads deleteClinicId when Ok is pressed, not when the dialog
                                    // was built, so it uses whatever id was last stored.
                                    del_clinic_confirm(deleteClinicId);
                                }
                            });
                    dialog.setNegativeButton(
                            "Cancel",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    dialog.show();
                }  else if (responseData.getString("requestKey").equalsIgnoreCase("del_clinic_confirm")) {
                    // After a confirmed delete the clinics are fetched again instead of removing
                    // the row locally.
                    getClinics();
                }else if (responseData.getString("requestKey").equalsIgnoreCase("deleteTimeSlots")) {
                    android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
                            this);
                    dialog.setMessage(responseData.getString("message"));
                    dialog.setPositiveButton(
                            "Ok",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Both ids were stored together by SlotAdapter's delete click
                                    // and are sent together here.
                                    deleteTimeSlots_confirm(deleteTimeSlotId, deleteClinicId);
                                }
                            });
                    dialog.setNegativeButton(
                            "Cancel",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    dialog.show();
                }else if (responseData.getString("requestKey").equalsIgnoreCase("editTimeSlots")) {
                    // Toggling or confirming a slot change refetches all slots, and that reply
                    // refreshes the adapter.
                    getTimeSlots();
                }else if (responseData.getString("requestKey").equalsIgnoreCase("deleteTimeSlots_confirm")) {
                    getTimeSlots();
                } else if (responseData.getString("requestKey").equalsIgnoreCase("generate_barcode")) {
                    // The QR URL goes in the "url" extra. The title and img extras are fixed
                    // strings.
                    Intent i = new Intent(DoctorProfileScreen.this,NewsEvents.class);
                    i.putExtra("title","QR Code");
                    i.putExtra("img","QR Code");
                    i.putExtra("url",responseData.getJSONObject("response").getString("bar_image"));
                    startActivity(i);
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                } else if (responseData.getString("requestKey").equalsIgnoreCase("getTimeSlots_new")) {
                    if (!responseData.isNull("Timings")) {
                        // mon is replaced only when "Timings" is present. Otherwise the code below
                        // still refreshes the adapter with the existing list.
                        mon = new ArrayList<TimeSlot>();
                        JSONArray array = responseData.getJSONArray("Timings");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                TimeSlot bean = new TimeSlot();
                                JSONObject obj2 = array.getJSONObject(i).getJSONObject("OtherClinicAddress");
                                if (!obj2.isNull("id"))
                                    bean.id = obj2.getString("id");
                                if (!obj2.isNull("address"))
                                    bean.address = obj2.getString("address");
                                if (!obj2.isNull("id")) ;
                                if (!array.getJSONObject(i).isNull("Timeslot")) {
                                    JSONArray arr = array.getJSONObject(i).getJSONArray("Timeslot");
                                    // Each clinic entry starts with an empty slot list, and a
                                    // clinic with a null or empty "Timeslot" array is still added
                                    // to mon.
                                    bean.images = new ArrayList<TimeSlot1>();
                                    if (arr != null && arr.length() > 0) {
                                        for (int j = 0; j < arr.length(); j++) {
                                            JSONObject obj = arr.getJSONObject(j);
                                            TimeSlot1 b = new TimeSlot1();
                                            if (!obj.isNull("to"))
                                                b.to = obj.getString("to");
                                            if (!obj.isNull("from"))
                                                b.from = obj.getString("from");
                                            if (!obj.isNull("interval"))
                                                b.interval = obj.getString("interval");
                                            if (!obj.isNull("days"))
                                                b.days = obj.getString("days");
                                            if (!obj.isNull("id"))
                                                b.id = obj.getString("id");
                                            if (!obj.isNull("clinic_id"))
                                                b.clinic_id = obj.getString("clinic_id");
                                            bean.images.add(b);
                                        }
                                    }
                                }
                                mon.add(bean);
                            }
                        }
                    }
                    // The adapter is created once. Later replies replace its data and notify it,
                    // so the ListView keeps the same adapter.
                    if (slotAdapter == null) {
                        slotAdapter = (new SlotAdapter(DoctorProfileScreen.this, mon, R.layout.doctor_time_slot_new));
                        ((ListView) findViewById(R.id.lv_slot)).setAdapter(slotAdapter);
                    } else {
                        slotAdapter.initialize(mon);
                        slotAdapter.notifyDataSetChanged();
                    }
                } else if (responseData.getString("requestKey").equalsIgnoreCase("uploadPhoto")) {
                    // The new URL is saved under "img_doc" in shared preferences before the image
                    // is loaded into the profile view.
                    SharedPreferenceWriter.getInstance(getApplicationContext()).writeStringValue("img_doc", responseData.getJSONObject("userInfo").getString("ImageUrl"));
                    ImageLoader.getInstance(DoctorProfileScreen.this, R.drawable.profile_default).DisplayImage(responseData.getJSONObject("userInfo").getString("ImageUrl"), (ImageView) findViewById(R.id.iv_profile_pic));
                }else if (responseData.getString("requestKey").equalsIgnoreCase("myProfile")) {
                    // A profile reply without userInfo or Doctor changes nothing on screen.
                    if(!responseData.isNull("userInfo")) {
                        JSONObject userInfo = responseData.getJSONObject("userInfo");
                        if (!userInfo.isNull("Doctor")) {
                            JSONObject doc = userInfo.getJSONObject("Doctor");
                            // show_cashless and the four price fields are read with getString, so
                            // a missing key throws JSONException and the rest of the profile is
                            // skipped. Only "yes", ignoring case, sets the flag; other values
                            // leave it as it was.
                            if(doc.getString("show_cashless").equalsIgnoreCase("yes"))
                                show_cash_less = true;
                            months_3 = doc.getString("months_3");
                            months_6 = doc.getString("months_6");
                            months_12 = doc.getString("months_12");
                            listing_price = doc.getString("listing_price");
                            // The name is read only when first_name is present. A missing
                            // last_name then throws, and the fields after it are skipped.
                            if (!doc.isNull("first_name")) {
                                firstname = doc.getString("first_name") != null ? doc.getString("first_name") : "";
                                lastname = doc.getString("last_name") != null ? doc.getString("last_name") : "";
                                ((TextView) findViewById(R.id.tv_name)).setText(doc.getString("first_name") + " " + doc.getString("last_name"));
                            }
                            if (!doc.isNull("rating")) {
                                // Ratings 0 to 4 light that many stars, and any other integer
                                // lights all five. A fractional value is truncated first, so 3.7
                                // lights three. A value that is not a number throws
                                // NumberFormatException, caught by the generic handler, and the
                                // rest of the profile is skipped.
                                if ((int) Double.parseDouble(doc.getString("rating")) == 0) {
                                    ((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
                                } else if ((int) Double.parseDouble(doc.getString("rating")) == 1) {
                                    ((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
                                } else if ((int) Double.parseDouble(doc.getString("rating")) == 2) {
                                    ((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
                                } else if ((int) Double.parseDouble(doc.getString("rating")) == 3) {
                                    ((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_deactive);
                                    ((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
                                } else if ((int) Double.parseDouble(doc.getString("rating")) == 4) {
                                    ((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_deactive);
                                } else {
                                    ((ImageView) findViewById(R.id.iv_rating1)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating2)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating3)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating4)).setImageResource(R.drawable.rating_active);
                                    ((ImageView) findViewById(R.id.iv_rating5)).setImageResource(R.drawable.rating_active);
                                }
                            }
                            // A non-null ImageUrl is handed to ImageLoader, with profile_default
                            // as the fallback image.
                            if (!doc.isNull("ImageUrl"))
                                ImageLoader.getInstance(DoctorProfileScreen.this, R.drawable.profile_default).DisplayImage(doc.getString("ImageUrl"), (ImageView) findViewById(R.id.iv_profile_pic));
                            if (!doc.isNull("certificateStatus")) {
                                // Only "Yes", ignoring case, shows the certified badge; any other
                                // value hides it, and a null value leaves it unchanged.
                                if (doc.getString("certificateStatus").equalsIgnoreCase("Yes"))
                                    findViewById(R.id.iv_ceritifed).setVisibility(View.VISIBLE);
                                else
                                    findViewById(R.id.iv_ceritifed).setVisibility(View.GONE);
                            }
                            if (!doc.isNull("mci_registration_number"))
                                ((EditText) findViewById(R.id.et_mci_no)).setText(doc.getString("mci_registration_number"));
                            if (!doc.isNull("service_offered"))
                                ((EditText) findViewById(R.id.et_services_offered)).setText(doc.getString("service_offered"));
                            if (!doc.isNull("awards"))
                                ((EditText) findViewById(R.id.et_awards)).setText(doc.getString("awards"));
                            if (!doc.isNull("membership"))
                                ((EditText) findViewById(R.id.et_membership)).setText(doc.getString("membership"));
                            // A fee of "0" is not written into the field, and neither is a null
                            // fee.
                            if (!doc.isNull("consulation_fee") && !doc.getString("consulation_fee").equalsIgnoreCase("0"))
                                ((EditText) findViewById(R.id.et_consultation_fees)).setText(doc.getString("consulation_fee"));
                            if (!doc.isNull("qafees") && !doc.getString("qafees").equalsIgnoreCase("0"))
                                ((EditText) findViewById(R.id.et_qa_fees)).setText(doc.getString("qafees"));
                            // Besides filling the label, the first option whose name equals the
                            // value, ignoring case, is replaced by a new entry marked
                            // corresponding. A value that is not in the list only sets the label.
                            if (!doc.isNull("undergrade_qualification")) {
                                ((TextView) findViewById(R.id.tv_graduation)).setText(doc.getString("undergrade_qualification"));
                                String object = doc.getString("undergrade_qualification");
                                for (int i = 0; i < gradList.size(); i++) {
                                    if(gradList.get(i).name.equalsIgnoreCase(object)) {
                                        Speciality sp = new Speciality();
                                        sp.name = object;
                                        sp.corresponding = true;
                                        gradList.set(i,sp);
                                        break;
                                    }
                                }
                            }
                            if (!doc.isNull("work_experience")) {
                                ((TextView) findViewById(R.id.tv_work_exp)).setText(doc.getString("work_experience"));
                                String object = doc.getString("work_experience");
                                for (int i = 0; i < workExpList.size(); i++) {
                                    if(workExpList.get(i).name.equalsIgnoreCase(object)) {
                                        Speciality sp = new Speciality();
                                        sp.name = object;
                                        sp.corresponding = true;
                                        workExpList.set(i,sp);
                                        break;
                                    }
                                }

                            }
                            if (!doc.isNull("super_speciality_qualification")) {
                                ((TextView) findViewById(R.id.tv_super_speciality)).setText(doc.getString("super_speciality_qualification"));
                                String object = doc.getString("super_speciality_qualification");
                                for (int i = 0; i < superSpecialityList.size(); i++) {
                                    if(superSpecialityList.get(i).name.equalsIgnoreCase(object)) {
                                        Speciality sp = new Speciality();
                                        sp.name = object;
                                        sp.corresponding = true;
                                        superSpecialityList.set(i,sp);
                                        break;
                                    }
                                }
                            }
                            if (!doc.isNull("postgrade_qualification")) {
                                ((TextView) findViewById(R.id.tv_post_graduation)).setText(doc.getString("postgrade_qualification"));
                                String object = doc.getString("postgrade_qualification");
                                for (int i = 0; i < postGraduationList.size(); i++) {
                                    if(postGraduationList.get(i).name.equalsIgnoreCase(object)) {
                                        Speciality sp = new Speciality();
                                        sp.name = object;
                                        sp.corresponding = true;
                                        postGraduationList.set(i,sp);
                                        break;
                                    }
                                }
                            }
                            // The speciality text is written as sent, for example a comma-joined
                            // list. getAllSpecialities later marks entries by searching inside
                            // this text.
                            if (!doc.isNull("specilityName")) {
                                ((TextView) findViewById(R.id.tv_speciality)).setText(doc.getString("specilityName"));
                            }

                        }
                    }

                } else if(responseData.getString("requestKey").equalsIgnoreCase("editProfile")) {
                    // A successful save shows the server's message, locks the fields (which sets
                    // the button back to Edit) and reloads the profile quietly so the screen shows
                    // what the server stored.
                    showFailureDialog(responseData.getString("message"));
                    focusOnEditTextFalse();
                    myProfile(false);
                } else if (responseData.getString("requestKey").equalsIgnoreCase("getAllSpecialities")) {
                    if(!responseData.isNull("response")) {
                        JSONArray arr = responseData.getJSONArray("response");
                        if(arr != null && arr.length() > 0) {
                            // The cached list is replaced only when the reply holds entries. An
                            // empty or null response keeps the previous list.
                            specialityList = new ArrayList<Speciality>();
                            for(int i = 0; i < arr.length(); i++) {
                                Speciality bean = new Speciality();
                                bean.name = arr.getJSONObject(i).getString("specialityName");
                                // An entry is marked when its name appears anywhere in the current
                                // speciality text. For "Cardiology, Neurology" both "Cardiology"
                                // and "Neurology" start checked.
                                if(((TextView) findViewById(R.id.tv_speciality)).getText().toString().contains(bean.name))
                                    bean.corresponding = true;
                                else
                                    bean.corresponding = false;
                                specialityList.add(bean);
                            }
                        }
                    }
                    // The dialog opens even when the reply held no entries. If specialityList is
                    // still empty, the next tap fetches again.
                    openSpecialityDialog();
                }
            } else if (responseData != null)
                showFailureDialog(responseData.getString("message"));
            else
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            // JSON errors and any other exception are only printed, so a malformed reply leaves
            // the screen partly updated up to the failing field.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelable alert with one OK button that just dismisses it. It is used for server messages
     * on failure and after a save.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.create().show();
    }
    /**
     * Set from the profile's show_cashless value and read by the QR button to choose between the
     * QR request and the subscription screen.
     */
    private boolean show_cash_less = false;
    /**
     * The plan prices are copied from the profile reply and passed as extras to the subscription
     * screen. They stay "" until a profile reply arrives.
     */
    private String months_3 = "";
    private String months_6 = "";
    private String months_12 = "";
    private String listing_price = "";
    private String listing_text = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the clinic add or edit screen, both started with code 1, refetches the
        // clinic list.
        if (requestCode == 1 && resultCode == RESULT_OK) { //for add clinic
            getClinics();
        } else if (requestCode == 2 && resultCode == RESULT_OK) { //for add time slot
            getTimeSlots();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGEPIC) {
            try {
                // The picker returns the image path in "filePath". A null Intent throws here, the
                // exception is caught, and the crop screen is not opened.
                upLoadImagePath = data.getStringExtra("filePath");
                startCropImage("gallery");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == 10000 && resultCode == RESULT_OK) {
            // Returning OK from the subscription or rating screen reloads the whole profile with
            // the loader.
            myProfile(true);
        } else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_CROP_IMAGE) {
            // Decoding is a check that the file is a readable image: BitmapFactory returns null
            // for a missing or unsupported file, and then the path is cleared and a toast is shown
            // instead of uploading.
            Bitmap bitmap = BitmapFactory.decodeFile(upLoadImagePath);
            if (bitmap != null)
                uploadPhoto();
            else {
                upLoadImagePath = "";
                Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_CANCELED) {
            // Cancelling the crop clears the path, so a later upload cannot pick up the stale
            // file.
            upLoadImagePath = "";
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * One selectable option for the speciality and qualification lists. corresponding is the
     * checked state, shared between the full list and any filtered view of it.
     */
    class Speciality {
        public String name;
        public boolean corresponding;
    }

    /**
     * Multi-select dialog over specialityList with a search box. Checking rows flips the flags in
     * place, and the send button writes the checked names into tv_speciality.
     */
    private void openSpecialityDialog() {
        final Dialog dialog = new Dialog(DoctorProfileScreen.this, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.commondialogcountrystatecity);

        dialog.show();
        // The adapter starts on the full list and is switched to filtered sublists by the search
        // watcher. Both hold the same Speciality objects.
        final SpecialityAdapter adapter = new SpecialityAdapter();
        adapter.initializeList(specialityList);

        ((ListView) dialog.findViewById(R.id.facebookFList)).setAdapter(adapter);
        ((Button) dialog.findViewById(R.id.sendInvitation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                UtilFunction.playSound(getApplicationContext());
                String name = "";
                int j = 0;
                // Checked names are joined with ", " in list order. Checking "A", "C" and "B" in a
                // list ordered A, B, C gives "A, B, C".
                for (int i = 0; i < specialityList.size(); i++) {
                    if(specialityList.get(i).corresponding) {
                        j++;
                        if(name.equalsIgnoreCase(""))
                            name = specialityList.get(i).name;
                        else
                            name += ", " + specialityList.get(i).name;
                    }
                }
                // j counts checked entries, so up to three are accepted. A fourth shows a toast
                // and keeps the dialog open. With none checked, the label becomes empty and later
                // validation asks for a speciality.
                if (j < 4) {
                    ((TextView) findViewById(R.id.tv_speciality)).setText(name);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "You can not choose more than three speciality", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((EditText) dialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the visible rows on every edit. An empty query matches every name
                // because containsIgnoreCase finds "" in any string, so clearing the box restores
                // the full list.
                ArrayList<Speciality> dataBean = new ArrayList<>();
                for (int i = 0; i < specialityList.size(); i++) {
                    if (containsIgnoreCase(specialityList.get(i).name, s + "")) {
                        dataBean.add(specialityList.get(i));
                    }
                }
                if (adapter != null) {
                    adapter.initializeList(dataBean);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Checkbox rows for the speciality dialog. getItem returns null and getItemId returns 0, so
     * selection is handled only through the row listeners below.
     */
    public class SpecialityAdapter extends BaseAdapter {
        ArrayList<Speciality> list;
        /**
         * Only the reference is stored. The filtered list and specialityList share their
         * Speciality objects, so flag changes show in both.
         */
        public void initializeList(ArrayList<Speciality> list) {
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
            ViewHolderDialog holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                convertView.setTag(holder);
            } else
                holder = (ViewHolderDialog) convertView.getTag();


            // The listener is attached again on each bind because recycled rows change position,
            // and each listener toggles the entry at its own position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    UtilFunction.playSound(getApplicationContext());
                    // The entry in the full list is found by name, ignoring case, and its flag is
                    // flipped. It is the same object as list.get(position), so both assignments
                    // set one flag.
                    for (int i = 0; i < specialityList.size(); i++) {
                        if (list.get(position).name.equalsIgnoreCase(specialityList.get(i).name)) {
                            if (!specialityList.get(i).corresponding) {
                                specialityList.get(i).corresponding = true;
                                list.get(position).corresponding = true;
                            } else {
                                specialityList.get(i).corresponding = false;
                                list.get(position).corresponding = false;
                            }
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            if (list.get(position).corresponding)
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
            holder.friendsname.setText(list.get(position).name);

            // Tapping anywhere on the row does the same toggle as the checkbox, so both ways of
            // selecting stay in step.
            holder.rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    UtilFunction.playSound(getApplicationContext());
                    for (int i = 0; i < specialityList.size(); i++) {
                        if (list.get(position).name.equalsIgnoreCase(specialityList.get(i).name)) {
                            if (!specialityList.get(i).corresponding) {
                                specialityList.get(i).corresponding = true;
                                list.get(position).corresponding = true;
                            } else {
                                specialityList.get(i).corresponding = false;
                                list.get(position).corresponding = false;
                            }
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
    /**
     * Opens the slot editor with the slot's current values and ids. Request code 2 makes a saved
     * edit reload the slot list, as adding a slot does.
     */
    private void openEditDialog(final TimeSlot1 data, String address) {
        Intent i = new Intent(DoctorProfileScreen.this, AddTimeNew.class);
        i.putExtra("address",address);
        i.putExtra("days",data.days);
        i.putExtra("from",data.from);
        i.putExtra("to",data.to);
        i.putExtra("interval",data.interval);
        i.putExtra("id",data.id);
        i.putExtra("clinic_id",data.clinic_id);
        startActivityForResult(i, 2);
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }

    /**
     * Prefills the dialog with the stored names. Both must be non-empty; the new names only update
     * the fields and tv_name and are sent later by editProfile.
     */
    private void openEditNameDialog() {
        final Dialog dialog = new Dialog(DoctorProfileScreen.this, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.editnamedialog);
        dialog.show();
        ((EditText)dialog.findViewById(R.id.et_firstname)).setText(firstname);
        ((EditText)dialog.findViewById(R.id.et_lastname)).setText(lastname);
        dialog.findViewById(R.id.sendName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // First name is checked before last name, so with both empty only the first-name
                // toast appears.
                if(!TextUtils.isEmpty(((EditText)dialog.findViewById(R.id.et_firstname)).getText())) {
                    if(!TextUtils.isEmpty(((EditText)dialog.findViewById(R.id.et_lastname)).getText())) {
                        firstname = ((EditText)dialog.findViewById(R.id.et_firstname)).getText().toString();
                        lastname = ((EditText)dialog.findViewById(R.id.et_lastname)).getText().toString();
                        ((TextView) findViewById(R.id.tv_name)).setText(firstname + " " + lastname);
                        dialog.dismiss();
                    }
                    else
                        Toast.makeText(getApplicationContext(),"Please enter last name",Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(getApplicationContext(),"Please enter first name",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private Dialog postgarduationDialog;
    /**
     * Single-choice picker over postGraduationList with search. The dialog is stored in a field so
     * PostGraduationAdapter rows can dismiss it.
     */
    private void postGraduationDialog() {
        postgarduationDialog = new Dialog(DoctorProfileScreen.this, R.style.ThemeDialogCustom);
        postgarduationDialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
        postgarduationDialog.show();
        final PostGraduationAdapter postGradAdapter = new PostGraduationAdapter();
        postGradAdapter.initializeList(postGraduationList);
        ((ListView) postgarduationDialog.findViewById(R.id.facebookFList)).setAdapter(postGradAdapter);
        ((EditText) postgarduationDialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<Speciality> dataBean = new ArrayList<>();
                for (int i = 0; i < postGraduationList.size(); i++) {
                    // Same filter rule as the speciality search: a case-insensitive substring
                    // match, with an empty query keeping every option.
                    if (containsIgnoreCase(postGraduationList.get(i).name, s + "")) {
                        dataBean.add(postGraduationList.get(i));
                    }
                }
                if (postGradAdapter != null) {
                    postGradAdapter.initializeList(dataBean);
                    postGradAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Single-choice picker for super speciality. It follows the same pattern as the
     * post-graduation picker but uses superSpecialityList and superspecialityDialog.
     */
    private void superSpecialityDialog() {
        superspecialityDialog = new Dialog(DoctorProfileScreen.this, R.style.ThemeDialogCustom);
        superspecialityDialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
        superspecialityDialog.show();
        final SuperSpecialityAdapter postGradAdapter = new SuperSpecialityAdapter();
        postGradAdapter.initializeList(superSpecialityList);
        ((ListView) superspecialityDialog.findViewById(R.id.facebookFList)).setAdapter(postGradAdapter);
        ((EditText) superspecialityDialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<Speciality> dataBean = new ArrayList<>();
                for (int i = 0; i < superSpecialityList.size(); i++) {
                    if (containsIgnoreCase(superSpecialityList.get(i).name, s + "")) {
                        dataBean.add(superSpecialityList.get(i));
                    }
                }
                if (postGradAdapter != null) {
                    postGradAdapter.initializeList(dataBean);
                    postGradAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Returns whether searchStr occurs in text, ignoring case, and false if either is null. A
     * search longer than the text skips the loop and gives false; "card" in "Cardiology" gives
     * true.
     */
    public static boolean containsIgnoreCase( String text,  String searchStr) {
        if (text == null || searchStr == null) return false;

        final int length = searchStr.length();
        final int max = text.length() - length;

        for (int i = 0; i <= max; i++) {
            if (text.toLowerCase().contains(searchStr.toLowerCase()))
                return true;
        }
        return false;
    }
    /**
     * Removes one trailing comma if present. "a,b," becomes "a,b", "a,," becomes "a,", and ""
     * comes back unchanged.
     */
    public String method(String value) {
        if(value.length() > 0 && value.charAt(value.length() - 1) == ',')
            value = value.substring(0,value.length() - 1);
        return value;
    }
    /**
     * Rows for the super speciality picker. The checkbox is hidden, so a tap on the row is the
     * only way to choose.
     */
    public class SuperSpecialityAdapter extends BaseAdapter {
        ArrayList<Speciality> list;
        public void initializeList(ArrayList<Speciality> list) {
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
            ViewHolderDialog holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                convertView.setTag(holder);
            } else
                holder = (ViewHolderDialog) convertView.getTag();

            if(list.get(position).corresponding)
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
            holder.friendsname.setText(list.get(position).name);
            holder.checkBox.setVisibility(View.GONE);
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // "None" clears the label, "Others" opens a free-text dialog that writes into
                    // the label, and any other name is copied in as is. Matches ignore case.
                    if(list.get(position).name.equalsIgnoreCase("None"))
                        ((TextView)findViewById(R.id.tv_super_speciality)).setText("");
                    else if(list.get(position).name.equalsIgnoreCase("Others"))
                        openEditNameDialog("Super Speciality",((TextView)findViewById(R.id.tv_super_speciality)),"Please Enter Super Speciality" );
                    else
                        ((TextView)findViewById(R.id.tv_super_speciality)).setText(list.get(position).name);
                    hideKeyBoard();
                    // The picker closes in every case. With "Others" the free-text dialog stays
                    // open on its own.
                    superspecialityDialog.dismiss();}
            });
            return convertView;
        }
    }
    /**
     * Rows for the post-graduation picker, with the same None and Others handling as the super
     * speciality rows but writing to tv_post_graduation.
     */
    public class PostGraduationAdapter extends BaseAdapter {
        ArrayList<Speciality> list;
        public void initializeList(ArrayList<Speciality> list) {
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
            ViewHolderDialog holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                convertView.setTag(holder);
            } else
                holder = (ViewHolderDialog) convertView.getTag();

            if(list.get(position).corresponding)
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
            holder.friendsname.setText(list.get(position).name);
            holder.checkBox.setVisibility(View.GONE);
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if(list.get(position).name.equalsIgnoreCase("None"))
                        ((TextView)findViewById(R.id.tv_post_graduation)).setText("");
                    else if(list.get(position).name.equalsIgnoreCase("Others"))
                        openEditNameDialog("Post. Graduation",((TextView)findViewById(R.id.tv_post_graduation)),"Please Enter Post. Graduation" );
                    else
                        ((TextView)findViewById(R.id.tv_post_graduation)).setText(list.get(position).name);
                    hideKeyBoard();
                    postgarduationDialog.dismiss();}
            });
            return convertView;
        }
    }

    /**
     * Single-choice picker over workExpList. Unlike the qualification pickers it has no None or
     * Others entry handling.
     */
    private void openWorkExpDialog() {
        workDialog = new Dialog(DoctorProfileScreen.this, R.style.ThemeDialogCustom);
        workDialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
        workDialog.show();
        final WorkExpAdapter workExpAdapter = new WorkExpAdapter();
        workExpAdapter.initializeList(workExpList);
        ((ListView) workDialog.findViewById(R.id.facebookFList)).setAdapter(workExpAdapter);
        ((EditText) workDialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<Speciality> dataBean = new ArrayList<>();
                for (int i = 0; i < workExpList.size(); i++) {
                    if (containsIgnoreCase(workExpList.get(i).name, s + "")) {
                        dataBean.add(workExpList.get(i));
                    }
                }
                if (workExpAdapter != null) {
                    workExpAdapter.initializeList(dataBean);
                    workExpAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Rows for the work experience picker. A tap copies the name into tv_work_exp, hides the
     * keyboard and closes workDialog.
     */
    public class WorkExpAdapter extends BaseAdapter {
        ArrayList<Speciality> list;
        public void initializeList(ArrayList<Speciality> list) {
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
            ViewHolderDialog holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                convertView.setTag(holder);
            } else
                holder = (ViewHolderDialog) convertView.getTag();

            if(list.get(position).corresponding)
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
            holder.friendsname.setText(list.get(position).name);
            holder.checkBox.setVisibility(View.GONE);
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                   ((TextView)findViewById(R.id.tv_work_exp)).setText(list.get(position).name);
                    hideKeyBoard();
                    workDialog.dismiss();}
            });
            return convertView;
        }
    }
    /**
     * Single-choice picker over gradList, stored in garduationdialog so GraduationAdapter rows can
     * close it.
     */
    private void openGraduationDialog() {
        garduationdialog = new Dialog(DoctorProfileScreen.this, R.style.ThemeDialogCustom);
        garduationdialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
        garduationdialog.show();
        final GraduationAdapter gradAdapter = new GraduationAdapter();
        gradAdapter.initializeList(gradList);
        ((ListView) garduationdialog.findViewById(R.id.facebookFList)).setAdapter(gradAdapter);
        ((EditText) garduationdialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<Speciality> dataBean = new ArrayList<>();
                for (int i = 0; i < gradList.size(); i++) {
                    if (containsIgnoreCase(gradList.get(i).name, s + "")) {
                        dataBean.add(gradList.get(i));
                    }
                }
                if (gradAdapter != null) {
                    gradAdapter.initializeList(dataBean);
                    gradAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Rows for the graduation picker. It handles "Others" but not "None", so graduation cannot be
     * cleared from here.
     */
    public class GraduationAdapter extends BaseAdapter {
        ArrayList<Speciality> list;
        public void initializeList(ArrayList<Speciality> list) {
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
            ViewHolderDialog holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist, null);
                holder = new ViewHolderDialog();
                holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
                convertView.setTag(holder);
            } else
                holder = (ViewHolderDialog) convertView.getTag();

            if(list.get(position).corresponding)
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
            holder.friendsname.setText(list.get(position).name);
            holder.checkBox.setVisibility(View.GONE);
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // "Others", ignoring case, opens the free-text dialog targeting tv_graduation.
                    // Any other name is written directly.
                    if(list.get(position).name.equalsIgnoreCase("Others"))
                        openEditNameDialog("Graduation",((TextView)findViewById(R.id.tv_graduation)),"Please Enter Graduation" );
                    else
                        ((TextView)findViewById(R.id.tv_graduation)).setText(list.get(position).name);
                    hideKeyBoard();
                    garduationdialog.dismiss();}
            });
            return convertView;
        }
    }
    /**
     * Requests the doctor's profile. The reply sets names, rating stars, image, certification
     * badge, fees, qualifications and the subscription fields.
     */
    public void myProfile(boolean isloader) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("myProfile");
            rBean.setLoader(isloader);
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends the profile as shown on screen: names, the MCI number, both fees and the three
     * free-text fields trimmed, and the picker labels as displayed. Its reply locks the screen and
     * reloads.
     */
    public void editProfile() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(DoctorProfileScreen.this);
            rBean.setMethodName("editProfile");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(DoctorProfileScreen.this).getString("Token")));
            reqEntity.addPart("firstName", new StringBody(firstname, Charset.forName("UTF-8")));
            reqEntity.addPart("lastName", new StringBody(lastname, Charset.forName("UTF-8")));
            // name is the combined text of tv_name, sent along with the separate first and last
            // name parts.
            reqEntity.addPart("name", new StringBody(((TextView) findViewById(R.id.tv_name)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("mciNo", new StringBody(((EditText) findViewById(R.id.et_mci_no)).getText().toString().trim(), Charset.forName("UTF-8")));
            reqEntity.addPart("consultationFee", new StringBody(((EditText) findViewById(R.id.et_consultation_fees)).getText().toString().trim(), Charset.forName("UTF-8")));
            reqEntity.addPart("qafees", new StringBody(((EditText) findViewById(R.id.et_qa_fees)).getText().toString().trim(), Charset.forName("UTF-8")));
            reqEntity.addPart("speciality", new StringBody(((TextView) findViewById(R.id.tv_speciality)).getText().toString(), Charset.forName("UTF-8")));

            reqEntity.addPart("superspeciality", new StringBody(((TextView) findViewById(R.id.tv_super_speciality)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("graduation", new StringBody(((TextView) findViewById(R.id.tv_graduation)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("postGraduation", new StringBody(((TextView) findViewById(R.id.tv_post_graduation)).getText().toString(), Charset.forName("UTF-8")));
            // The profile text parts get an explicit UTF-8 charset. The token uses the StringBody
            // default.
            reqEntity.addPart("workExp", new StringBody(((TextView) findViewById(R.id.tv_work_exp)).getText().toString(), Charset.forName("UTF-8")));
            reqEntity.addPart("service_offered", new StringBody(((EditText) findViewById(R.id.et_services_offered)).getText().toString().trim(), Charset.forName("UTF-8")));
            reqEntity.addPart("awards", new StringBody(((EditText) findViewById(R.id.et_awards)).getText().toString().trim(), Charset.forName("UTF-8")));
            reqEntity.addPart("membership", new StringBody(((EditText) findViewById(R.id.et_membership)).getText().toString().trim(), Charset.forName("UTF-8")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Locks the six inputs, hides the keyboard, sets the button to "Edit", hides the name icon,
     * and detaches the picker rows so taps on them do nothing.
     */
    public void focusOnEditTextFalse() {
        findViewById(R.id.et_mci_no).setFocusable(false);
        findViewById(R.id.et_mci_no).setFocusableInTouchMode(false);
        findViewById(R.id.et_mci_no).setEnabled(false);
        findViewById(R.id.et_services_offered).setFocusable(false);
        findViewById(R.id.et_services_offered).setFocusableInTouchMode(false);
        findViewById(R.id.et_services_offered).setEnabled(false);
        findViewById(R.id.et_awards).setFocusable(false);
        findViewById(R.id.et_awards).setFocusableInTouchMode(false);
        findViewById(R.id.et_awards).setEnabled(false);
        findViewById(R.id.et_membership).setFocusable(false);
        findViewById(R.id.et_membership).setFocusableInTouchMode(false);
        findViewById(R.id.et_membership).setEnabled(false);
        findViewById(R.id.et_consultation_fees).setEnabled(false);
        findViewById(R.id.et_consultation_fees).setFocusable(false);
        findViewById(R.id.et_consultation_fees).setFocusableInTouchMode(false);
        findViewById(R.id.et_qa_fees).setEnabled(false);
        findViewById(R.id.et_qa_fees).setFocusable(false);
        findViewById(R.id.et_qa_fees).setFocusableInTouchMode(false);
        hideKeyBoard();
        ((TextView) findViewById(R.id.tv_edit_done)).setText("Edit");
        findViewById(R.id.iv_editname).setVisibility(View.GONE);
        // Setting the listeners to null is what makes the speciality and qualification labels
        // read-only outside edit mode.
        findViewById(R.id.tv_speciality).setOnClickListener(null);
        findViewById(R.id.tv_work_exp).setOnClickListener(null);
        findViewById(R.id.tv_graduation).setOnClickListener(null);
        findViewById(R.id.tv_post_graduation).setOnClickListener(null);
        findViewById(R.id.tv_super_speciality).setOnClickListener(null);
    }

    /**
     * Reverses focusOnEditTextFalse: the inputs become editable, the name icon shows, the button
     * reads "Done", and the picker rows are wired to onClick.
     */
    public void focusOnEditTextTrue() {
        findViewById(R.id.et_mci_no).setFocusable(true);
        findViewById(R.id.et_mci_no).setFocusableInTouchMode(true);
        findViewById(R.id.et_services_offered).setFocusable(true);
        findViewById(R.id.et_services_offered).setFocusableInTouchMode(true);
        findViewById(R.id.et_services_offered).setEnabled(true);
        findViewById(R.id.et_awards).setFocusable(true);
        findViewById(R.id.et_awards).setFocusableInTouchMode(true);
        findViewById(R.id.et_awards).setEnabled(true);
        findViewById(R.id.et_membership).setFocusable(true);
        findViewById(R.id.et_membership).setFocusableInTouchMode(true);
        findViewById(R.id.et_membership).setEnabled(true);
        findViewById(R.id.et_consultation_fees).setFocusable(true);
        findViewById(R.id.et_consultation_fees).setFocusableInTouchMode(true);
        findViewById(R.id.et_mci_no).setEnabled(true);
        findViewById(R.id.et_consultation_fees).setEnabled(true);
        findViewById(R.id.et_qa_fees).setEnabled(true);
        findViewById(R.id.et_qa_fees).setFocusable(true);
        findViewById(R.id.et_qa_fees).setFocusableInTouchMode(true);
        // The visible icon is the flag that tab and rating clicks test to decide whether to ask
        // about saving first.
        findViewById(R.id.iv_editname).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_edit_done)).setText("Done");
        findViewById(R.id.tv_speciality).setOnClickListener(this);
        findViewById(R.id.tv_work_exp).setOnClickListener(this);
        findViewById(R.id.tv_graduation).setOnClickListener(this);
        findViewById(R.id.tv_post_graduation).setOnClickListener(this);
        findViewById(R.id.tv_super_speciality).setOnClickListener(this);
    }
    /*
        Hides the soft keyboard.
    */
    public void hideKeyBoard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // this will prevent keyboard from popping up on activity open
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One clinic in the slot list: its id and address from "OtherClinicAddress", and in images the
     * slots parsed from "Timeslot".
     */
    public class TimeSlot {
        public String id;
        public String address;
        /**
         * Starts empty, and the slot reply replaces it with a new list before adding each slot.
         */
        public ArrayList<TimeSlot1> images = new ArrayList<TimeSlot1>();
    }
    /**
     * One slot. SlotAdapter searches days for three-letter day names. A slot sent without days
     * keeps "" and checks no day.
     */
    public class TimeSlot1 {
        public String to;
        public String from;
        public String interval;
        public String days="";
        public String id;
        public String clinic_id;
    }
    /**
     * One clinic address from the getClinics reply. locality_name defaults to "" so AddressAdapter
     * can test it without a null check.
     */
    public class Clinic {
        public String id;
        public String locality_name = "";
        public String country;
        public String countryId;
        public String state;
        public String stateId;
        public String city;
        public String cityId;
        public String street;
        public String pincode;
        public String defaultAddress;
        public String lat;
        public String lng;
        /**
         * Image URLs in reply order. Private, but the enclosing activity and its adapters read it
         * directly.
         */
        private ArrayList<String> images = new ArrayList<String>();
    }
    /**
     * Returns true only when speciality, work experience and graduation all have text. Otherwise
     * it shows a toast for the first empty one and sets current_tab back to 1.
     */
    public boolean checkVerification() {
        if (((TextView) findViewById(R.id.tv_speciality)).getText().toString().length() > 0) {
            if (((TextView) findViewById(R.id.tv_work_exp)).getText().toString().length() > 0) {
                if (((TextView) findViewById(R.id.tv_graduation)).getText().toString().length() > 0) {
                    return true;
                }
                else {
                    Toast.makeText(getApplicationContext(), "Please select Graduation", Toast.LENGTH_SHORT).show();
                    current_tab = 1;
                }
            }
            else {
                Toast.makeText(getApplicationContext(), "Please select work experience", Toast.LENGTH_SHORT).show();
                current_tab = 1;
            }
        }
        else {
            Toast.makeText(getApplicationContext(), "Please select speciality", Toast.LENGTH_SHORT).show();
            current_tab = 1;
        }
        return false;
    }
    /**
     * Reuses the name dialog layout for one free-text value: the last-name field is hidden, the
     * hint becomes id, and a non-empty entry is written into tv.
     */
    private void openEditNameDialog(final String id, final TextView tv, final String errorMessage) {
        final Dialog dialog = new Dialog(DoctorProfileScreen.this, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.editnamedialog);
        dialog.show();
        ((EditText)dialog.findViewById(R.id.et_firstname)).setHint(id);
        ((EditText)dialog.findViewById(R.id.et_lastname)).setVisibility(View.GONE);
        dialog.findViewById(R.id.sendName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The keyboard is hidden before validation so it also closes when the error toast
                // shows.
                View view = dialog.getCurrentFocus();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(!TextUtils.isEmpty(((EditText)dialog.findViewById(R.id.et_firstname)).getText())) {
                    tv.setText(((EditText)dialog.findViewById(R.id.et_firstname)).getText().toString());
                    dialog.dismiss();
                }
                else
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Holder for a slot-list row: the clinic address label and the container that receives one
     * inflated view per slot.
     */
    static class ViewClinicHolder {
        public TextView tv_clinic;
        public LinearLayout ll;
        public ViewClinicHolder(View v) {
            tv_clinic = (TextView) v.findViewById(R.id.tv_clinic);
            ll = (LinearLayout) v.findViewById(R.id.ll);
        }
    }

    static class ViewHolder {
        TextView tv_time;
        TextView tv_address;
        ImageView ivDelete;
        ImageView ivEdit;
        ImageView iv_switch;

    }
    /**
     * Holder for the picker rows, shared by all four picker adapters and the speciality adapter.
     */
    static class ViewHolderDialog {
        TextView friendsname;
        CheckBox checkBox;
        RelativeLayout rl;
    }
    /**
     * Shows one row per clinic, inside which each slot gets its own inflated view with times,
     * interval, day checkboxes, and edit and delete icons.
     */
    private class SlotAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<TimeSlot> data;
        private int layout;
        public SlotAdapter(Context con, ArrayList<TimeSlot> d, int id) {
            inflater=LayoutInflater.from(con);
            this.data=d;
            this.layout=id;
        }
        /**
         * Swaps in a new list. The caller must call notifyDataSetChanged afterwards, as the slot
         * reply does.
         */
        public void initialize(ArrayList<TimeSlot> d) {
            this.data=d;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewClinicHolder holder;
            if(convertView==null) {
                convertView=inflater.inflate(layout, null);
                holder = new ViewClinicHolder(convertView);
                convertView.setTag(holder);
            }
            else
                holder=(ViewClinicHolder)convertView.getTag();
            holder.tv_clinic.setText(data.get(position).address);
            // Recycled rows still hold the previous clinic's slot views, so they are removed
            // before the current ones are added.
            holder.ll.removeAllViews();
            if(data.get(position).images != null && data.get(position).images.size() > 0) {
                for(int k = 0; k < data.get(position).images.size(); k++) {
                    // The loop index is copied into a final variable so the click listeners below
                    // can capture it.
                    final int j = k;
                    View v = inflater.inflate(R.layout.doctor_time_slot_new_item, null);
                    ((TextView)v.findViewById(R.id.tv_from_time)).setText(data.get(position).images.get(j).from);
                    ((TextView)v.findViewById(R.id.tv_to_time)).setText(data.get(position).images.get(j).to);
                    ((TextView)v.findViewById(R.id.tv_each)).setText(data.get(position).images.get(j).interval + " Min");
                    // Days are matched by substring, so "mon,wed" checks Monday and Wednesday. An
                    // empty string checks none.
                    if (data.get(position).images.get(j).days.contains("mon"))
                        ((CheckBox)v.findViewById(R.id.cb_mon)).setChecked(true);
                    else
                        ((CheckBox)v.findViewById(R.id.cb_mon)).setChecked(false);
                    if (data.get(position).images.get(j).days.contains("tue"))
                        ((CheckBox)v.findViewById(R.id.cb_tues)).setChecked(true);
                    else
                        ((CheckBox)v.findViewById(R.id.cb_tues)).setChecked(false);
                    if (data.get(position).images.get(j).days.contains("wed"))
                        ((CheckBox)v.findViewById(R.id.cb_wed)).setChecked(true);
                    else
                        ((CheckBox)v.findViewById(R.id.cb_wed)).setChecked(false);
                    if (data.get(position).images.get(j).days.contains("thu"))
                        ((CheckBox)v.findViewById(R.id.cb_thurs)).setChecked(true);
                    else
                        ((CheckBox)v.findViewById(R.id.cb_thurs)).setChecked(false);
                    if (data.get(position).images.get(j).days.contains("fri"))
                        ((CheckBox)v.findViewById(R.id.cb_fri)).setChecked(true);
                    else
                        ((CheckBox)v.findViewById(R.id.cb_fri)).setChecked(false);
                    if (data.get(position).images.get(j).days.contains("sat"))
                        ((CheckBox)v.findViewById(R.id.cb_sat)).setChecked(true);
                    else
                        ((CheckBox)v.findViewById(R.id.cb_sat)).setChecked(false);
                    if (data.get(position).images.get(j).days.contains("sun"))
                        ((CheckBox)v.findViewById(R.id.cb_sun)).setChecked(true);
                    else
                        ((CheckBox)v.findViewById(R.id.cb_sun)).setChecked(false);

                    v.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both ids are stored before the first request so the confirm dialog
                            // built from its reply can send them.
                            deleteClinicId = data.get(position).images.get(j).clinic_id;
                            deleteTimeSlotId = data.get(position).images.get(j).id;
                            deleteTimeSlot(deleteTimeSlotId,deleteClinicId);

                        }
                    });

                    v.findViewById(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The slot and its clinic's address are passed to the editor.
                            openEditDialog(data.get(position).images.get(j),data.get(position).address);
                        }
                    });

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    holder.ll.addView(v,param);

                }
                // After the slots a line one pixel high is added with a 15 px top margin. It is
                // added only when the clinic has at least one slot.
                ImageView im = new ImageView(DoctorProfileScreen.this);
                im.setBackgroundColor(Color.parseColor("#464e5b"));
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
                param.setMargins(0,15,0,0);
                holder.ll.addView(im,param);

            }
            return convertView;
        }
    }
    /**
     * Clinic address rows with edit and delete icons and up to three image cards. The address text
     * is read from data, while clicks and images are read from listOfClinic, which is the same
     * list.
     */
    private class AddressAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Clinic> data;
        private int layout;

        public AddressAdapter(Context con, ArrayList<Clinic> d, int id) {
            inflater = LayoutInflater.from(con);
            this.data = d;
            this.layout = id;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ClinicHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(layout, null);
                holder=new ClinicHolder();
                holder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
                holder.iv_edit = (ImageView)convertView.findViewById(R.id.iv_edit);
                holder.iv_delete = (ImageView)convertView.findViewById(R.id.iv_delete);
                holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                holder.cd1 = (CardView) convertView.findViewById(R.id.cd1);
                holder.cd2 = (CardView) convertView.findViewById(R.id.cd2);
                holder.cd3 = (CardView) convertView.findViewById(R.id.cd3);
                convertView.setTag(holder);
            } else
                holder = (ClinicHolder)convertView.getTag();
            // Without a locality the address is street, city and state on three lines. With one,
            // the locality follows the street after a comma.
            if(data.get(position).locality_name.equalsIgnoreCase(""))
                holder.tv_address.setText(data.get(position).street + "\n" + data.get(position).city + "\n" + data.get(position).state);
            else
                holder.tv_address.setText(data.get(position).street + ", " + data.get(position).locality_name + "\n" + data.get(position).city + "\n" + data.get(position).state);
            // The divider is hidden only on the last row, and recycled rows reset it each time.
            if (position == data.size()-1)
                convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            else
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            UtilFunction.TypeFaceRegular(holder.tv_address,getAssets());
            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    UtilFunction.playSound(getApplicationContext());
                    Intent intent = new Intent(DoctorProfileScreen.this, AddAddress.class);
                    // Every clinic field the address editor needs goes as a separate extra.
                    // Request code 1 makes a saved edit refetch the clinics.
                    intent.putExtra("id",listOfClinic.get(position).id);
                    intent.putExtra("countryId", listOfClinic.get(position).countryId);
                    intent.putExtra("stateId",listOfClinic.get(position).stateId);
                    intent.putExtra("cityId",listOfClinic.get(position).cityId);
                    intent.putExtra("cityName",listOfClinic.get(position).city);
                    intent.putExtra("stateName",listOfClinic.get(position).state);
                    intent.putExtra("countryName",listOfClinic.get(position).country);
                    intent.putExtra("address_default",listOfClinic.get(position).defaultAddress);
                    intent.putExtra("street",listOfClinic.get(position).street);
                    intent.putExtra("pincode",listOfClinic.get(position).pincode);
                    intent.putExtra("locality",listOfClinic.get(position).locality_name);
                    intent.putExtra("lat",listOfClinic.get(position).lat);
                    intent.putExtra("lng",listOfClinic.get(position).lng);
                    // The image URLs are packed into a JSON array string, for example two URLs
                    // become a two-element array passed in "images".
                    JSONArray obj = new JSONArray();
                    for (int i = 0; i < listOfClinic.get(position).images.size(); i++) {
                        try {
                            obj.put(i, listOfClinic.get(position).images.get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    intent.putExtra("images",obj.toString());
                    startActivityForResult(intent, 1);
                }
            });
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // The id is stored before the first delete request because the confirm button
                    // in the reply's dialog reads this field.
                    deleteClinicId = listOfClinic.get(position).id;
                    deleteClinic(listOfClinic.get(position).id);
                }
            });
            // All three cards are hidden first because the row may be recycled from a clinic with
            // more images.
            holder.cd1.setVisibility(View.GONE);
            holder.cd2.setVisibility(View.GONE);
            holder.cd3.setVisibility(View.GONE);
            if (listOfClinic.get(position).images.size() >= 1) {
                holder.cd1.setVisibility(View.VISIBLE);
                // A card is shown even when its URL is empty, but Picasso loads into it only for a
                // non-empty URL, with the same drawable as placeholder and error image.
                if(!listOfClinic.get(position).images.get(0).equalsIgnoreCase("")) {
                    Picasso.with(DoctorProfileScreen.this).load(listOfClinic.get(position).images.get(0)).placeholder(R.drawable.image)
                            .error(R.drawable.image).into(holder.img1);
                }
            }
            if (listOfClinic.get(position).images.size() >= 2) {
                holder.cd2.setVisibility(View.VISIBLE);
                if(!listOfClinic.get(position).images.get(1).equalsIgnoreCase("")) {
                    Picasso.with(DoctorProfileScreen.this).load(listOfClinic.get(position).images.get(1)).placeholder(R.drawable.image)
                            .error(R.drawable.image).into(holder.img2);
                }
            }
            // The third card appears when there are three or more images.
            if (listOfClinic.get(position).images.size() >= 3) {
                holder.cd3.setVisibility(View.VISIBLE);
                if(!listOfClinic.get(position).images.get(2).equalsIgnoreCase("")) {
                    Picasso.with(DoctorProfileScreen.this).load(listOfClinic.get(position).images.get(2)).placeholder(R.drawable.image)
                            .error(R.drawable.image).into(holder.img3);
                }
            }

            return convertView;
        }
    }
    static class ClinicHolder {
        public TextView tv_address;
        public ImageView iv_edit;
        public ImageView iv_delete;
        public CardView cd1;
        public CardView cd2;
        public CardView cd3;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
    }

}

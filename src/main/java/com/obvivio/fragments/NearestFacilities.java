/*
 * Builds a menu screen of ten facility tiles and four toolbar icons, and opens a detail screen for
 * whichever tile is tapped. onCreateView inflates the layout, sends every tile's touches to
 * onTouch and every icon's clicks to onClick, starts a looping animation on the emergency icon and
 * sets the fonts. onTouch darkens a tile's two backing views on press and restores them on release
 * or cancel; a release also starts SelectedFacilityDetail with a title, a description and an id
 * from "1" to "10". Every child screen is started with request code 1, and onActivityResult closes
 * the host activity whenever a child returns RESULT_OK. onResume sets the resource locale from the
 * stored "LANG" preference before any of these strings are fetched.
 */
package com.obvivio.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.MenuClickActivity;
import com.obvivio.QA;
import com.obvivio.R;
import com.obvivio.SelectedFacilityDetail;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Locale;

/**
 * Handles its own events: tiles report raw touches to onTouch so press and release can be coloured
 * separately, while the toolbar icons use plain clicks.
 */
public class NearestFacilities extends Fragment implements
        View.OnTouchListener, View.OnClickListener {
    
    /**
     * Set once in onCreateView and read by applyFonts and onTouch, which look up the highlight
     * views by id on every event; it is null until onCreateView has run.
     */
    private View rootView;

    @Override
    public void onResume() {
        super.onResume();
    
        // Only the value "hi", in any letter case, picks Hindi; any other stored value falls
        // through to English.
        if(SharedPreferenceWriter.getInstance(getActivity()).getString("LANG").equalsIgnoreCase("hi")){
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Changes the base context's resources, so strings fetched after this, such as the
            // titles and descriptions read in onTouch, come out in the chosen language; text
            // already placed on inflated views is not re-read by this call.
            getActivity().getBaseContext().getResources().updateConfiguration(config,
                    getActivity().getBaseContext().getResources().getDisplayMetrics());
        }else{
            // Resets to English explicitly instead of leaving the earlier locale, so switching
            // back from Hindi also takes effect.
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config,
                    getActivity().getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root tag are not applied
        // here; the fragment manager attaches the view itself.
        rootView = inflater.inflate(R.layout.nearest_facilities, null);

        // Each of these ten ids needs a matching branch in all three parts of onTouch; a tile with
        // no branch still takes the touch but does nothing except play the press sound.
        rootView.findViewById(R.id.rl_hospital).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_blood_bank).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_pharmacy).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_ambulance).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_allied_services).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_physiotherapy).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_occupational).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_counselor).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_diet).setOnTouchListener(this);
        rootView.findViewById(R.id.rl_speech_therapist).setOnTouchListener(this);

        // These four icons go through onClick rather than onTouch, so they get the framework's
        // normal tap handling and no custom colours.
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_home).setOnClickListener(this);
        rootView.findViewById(R.id.iv_emergency).setOnClickListener(this);
        rootView.findViewById(R.id.iv_qa).setOnClickListener(this);


        // Three frames of 500 ms each make a 1500 ms cycle, which setOneShot(false) repeats until
        // the view goes away.
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
        animation.setOneShot(false);
        ImageView imgView = (ImageView)rootView.findViewById(R.id.iv_emergency);
        // The animation is the background of the emergency icon, the same view that has the click
        // listener set above, so it keeps flashing while it stays tappable.
        imgView.setBackgroundDrawable(animation);
        // Started right away in onCreateView, so the icon is already animating when the layout
        // first appears.
        animation.start();

        // Must come after rootView is assigned, because applyFonts finds every label through it.
        applyFonts();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == getActivity().RESULT_OK) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Casts each found view to TextView, so every one of these ids must exist in the layout as a
     * TextView; ids are used exactly as spelled, tv_ocupational included.
     */
    private void applyFonts() {
   
        UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_hospital),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_blood_bank),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_pharmacy),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_ambulance),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_allied_services),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_physiotherapy),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_ocupational),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_counselor),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_diet),getActivity().getAssets());
        UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_speech_therapist),getActivity().getAssets());
    }

    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Release restores the idle colours before starting the detail screen, so the tile is not
        // left dark when the user comes back. Movement is not checked, so lifting the finger
        // outside the tile still counts as a release on it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.rl_hospital) {
                // The idle colours are near-transparent white (#1affffff) on the rl view and a
                // stronger white (#59ffffff) on the ll view, the same values the cancel branch
                // restores.
                rootView.findViewById(R.id.rl)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll1)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                // The title and description are resolved at tap time, so they follow the locale
                // last set in onResume.
                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);
                i.putExtra("title", getActivity()
                        .getString(R.string.hospitals));
                i.putExtra("desc", getActivity()
                        .getString(R.string.list_of_hospital));
                // The id is passed as a String extra, not an int, and numbers the tiles 1 to 10 in
                // branch order; the detail screen has to read it back as a String.
                i.putExtra("id", "1");
                // Request code 1 is shared by every launch in this fragment; onActivityResult does
                // not use it to tell them apart.
                startActivityForResult(i, 1);
                // Called right after the start request so this slide animation replaces the
                // default one for this transition.
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_blood_bank) {
                rootView.findViewById(R.id.rl1)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll2)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);

                i.putExtra("title", getActivity()
                        .getString(R.string.blood_bank));
                i.putExtra("desc", getActivity()
                        .getString(R.string.list_of_blood_bank));
                // Same pattern as the hospital branch; for example, tapping the blood bank tile
                // darkens rl1 and ll2 on press, then on release restores them and starts the
                // detail screen with id "2".
                i.putExtra("id", "2");
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_pharmacy) {
                rootView.findViewById(R.id.rl2)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll3)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);
                i.putExtra("title", getActivity()
                        .getString(R.string.pharmacies));
                i.putExtra("desc", getActivity()
                        .getString(R.string.list_of_pharmacies));
                i.putExtra("id", "3");
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_ambulance) {
                rootView.findViewById(R.id.rl3)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll4)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);
                // Same steps as the branches above, written on single lines; the id here is "4".
                i.putExtra("title", getActivity().getString(R.string.ambulances));
                i.putExtra("desc", getActivity().getString(R.string.list_of_ambulance));
                i.putExtra("id", "4");
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_allied_services) {
                rootView.findViewById(R.id.rl4)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll5)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);
                i.putExtra("title", getActivity()
                        .getString(R.string.allied_services));
                i.putExtra("desc", getActivity()
                        .getString(R.string.list_of_allied_services));
                i.putExtra("id", "5");
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_physiotherapy) {
                rootView.findViewById(R.id.rl5)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll6)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);
                i.putExtra("title", getActivity()
                        .getString(R.string.physiotherapist));
                i.putExtra("desc", getActivity()
                        .getString(R.string.list_of_physiotherapist));
                i.putExtra("id", "6");
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_occupational) {
                rootView.findViewById(R.id.rl6)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll7)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);
                i.putExtra("title", getActivity()
                        .getString(R.string.ocupational_therapy));
                i.putExtra("desc", getActivity()
                        .getString(R.string.list_of_ocupational_therapy));
                i.putExtra("id", "7");
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_counselor) {
                rootView.findViewById(R.id.rl7)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll8)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);
                i.putExtra("title", getActivity()
                        .getString(R.string.counselors));
                i.putExtra("desc", getActivity()
                        .getString(R.string.list_of_counselors));
                i.putExtra("id", "8");
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_diet) {
                rootView.findViewById(R.id.rl8)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll9)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);
                i.putExtra("title", getActivity()
                        .getString(R.string.dietician_services));
                i.putExtra("desc", getActivity()
                        .getString(R.string.list_of_dietician_services));
                i.putExtra("id", "9");
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            } else if (v.getId() == R.id.rl_speech_therapist) {
                rootView.findViewById(R.id.rl9)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll10)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

                Intent i = new Intent(getActivity(),
                        SelectedFacilityDetail.class);
                i.putExtra("title", getActivity()
                        .getString(R.string.speech_therapist));
                i.putExtra("desc", getActivity()
                        .getString(R.string.list_of_speech_therapist));
                // The last tile, and the only id with two digits.
                i.putExtra("id", "10");
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(
                        R.anim.right_to_left, R.anim.left_to_right);

            }
        }else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The press sound plays before the id is checked, so any view given this listener
            // sounds on press even without a matching branch.
            UtilFunction.playSound(getActivity().getApplicationContext());
            if (v.getId() == R.id.rl_hospital) {
                // Press colours: half-transparent black (#80000000) on the outer view and a mostly
                // opaque blue (#e60782f4) on the inner one, shown until release or cancel.
                rootView.findViewById(R.id.rl)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll1)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_blood_bank) {
                rootView.findViewById(R.id.rl1)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll2)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_pharmacy) {
                rootView.findViewById(R.id.rl2)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll3)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_ambulance) {
                rootView.findViewById(R.id.rl3)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll4)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_allied_services) {
                rootView.findViewById(R.id.rl4)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll5)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_physiotherapy) {
                rootView.findViewById(R.id.rl5)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll6)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_occupational) {
                rootView.findViewById(R.id.rl6)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll7)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_counselor) {
                rootView.findViewById(R.id.rl7)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll8)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_diet) {
                rootView.findViewById(R.id.rl8)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll9)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));

            } else if (v.getId() == R.id.rl_speech_therapist) {
                rootView.findViewById(R.id.rl9)
                        .setBackgroundColor(Color.parseColor("#80000000"));
                rootView.findViewById(R.id.ll10)
                        .setBackgroundColor(Color.parseColor("#e60782f4"));
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancel comes when the gesture is taken from the tile, for example by a parent
            // view; it restores the idle colours without opening anything, so a pressed tile is
            // never left dark.
            if (v.getId() == R.id.rl_hospital) {
                rootView.findViewById(R.id.rl)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll1)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            } else if (v.getId() == R.id.rl_blood_bank) {
                rootView.findViewById(R.id.rl1)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll2)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            } else if (v.getId() == R.id.rl_pharmacy) {
                rootView.findViewById(R.id.rl2)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll3)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            } else if (v.getId() == R.id.rl_ambulance) {
                rootView.findViewById(R.id.rl3)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll4)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            } else if (v.getId() == R.id.rl_allied_services) {
                rootView.findViewById(R.id.rl4)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll5)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            } else if (v.getId() == R.id.rl_physiotherapy) {
                rootView.findViewById(R.id.rl5)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll6)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            } else if (v.getId() == R.id.rl_occupational) {
                rootView.findViewById(R.id.rl6)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll7)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            } else if (v.getId() == R.id.rl_counselor) {
                rootView.findViewById(R.id.rl7)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll8)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            } else if (v.getId() == R.id.rl_diet) {
                rootView.findViewById(R.id.rl8)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll9)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            } else if (v.getId() == R.id.rl_speech_therapist) {
                rootView.findViewById(R.id.rl9)
                        .setBackgroundColor(Color.parseColor("#1affffff"));
                rootView.findViewById(R.id.ll10)
                        .setBackgroundColor(Color.parseColor("#59ffffff"));

            }
        }


        // Returns true for every event, including the ones no branch handles. Taking the press
        // event is what makes the framework send the later release or cancel to this tile, and
        // without it the release branch would never run.
        return true;
    }



    @Override
    public void onClick(View v) {

        UtilFunction.playSound(getActivity().getApplicationContext());
        switch (v.getId()) {
            // Opens the QA screen with page "qa" under the shared request code 1, so a RESULT_OK
            // from it also closes the host through onActivityResult.
            case R.id.iv_qa://QA
                Intent qa = new Intent(getActivity(), QA.class);
                qa.putExtra("page", "qa");
                startActivityForResult(qa, 1);
                getActivity().
                        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                break;
            // Back only closes the host activity; nothing is handed back to the screen beneath it.
            case R.id.iv_back:
                getActivity().finish();
                break;
            // Home does the same as back here: both finish the host activity rather than
            // navigating anywhere on their own.
            case R.id.iv_home:
                getActivity().finish();
                break;
            // Opens MenuClickActivity with page "emergency"; like the other launches it uses
            // request code 1 and the same slide animation.
            case R.id.iv_emergency:
                Intent emergency = new Intent(getActivity(), MenuClickActivity.class);
                emergency.putExtra("page", "emergency");
                startActivityForResult(emergency, 1);
                getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                break;
            // Other ids are not expected, since only the four icons above have this listener set.
            default:
                break;
        }
    }

}

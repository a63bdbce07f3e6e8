/*
 * Lets the user choose between the patient and doctor paths, then opens login or goes straight to
 * a home screen depending on whether a token is stored. onCreateView inflates the layout, sets
 * fonts and wires four click targets. It also prompts for location settings when both providers
 * are off and a stored patient flag is set, and reports a conversion. onClick records login_type
 * in shared preferences (the doctor branch only when no token is stored), then either swaps in a
 * login fragment held in frag, or opens a home screen and finishes the host. setFacebookValues
 * forwards profile data to that fragment.
 */
package com.obvivio.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.obvivio.ComingSoon;
import com.obvivio.HomeScreen;
import com.obvivio.R;
import com.obvivio.doctorside.HomeScreenDoctor;
import com.obvivio.fragments.doctorside.LoginOptionsFragmentDoctorSide;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

public class UserSelectionSpecsFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Login fragment most recently created by onClick. It stays null until a login path is chosen,
	 * so setFacebookValues does nothing before then.
	 */
	private Fragment frag;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.userselection, null);
		applyFonts();

		rootView.findViewById(R.id.iv).setOnClickListener(this);
		rootView.findViewById(R.id.ivvv).setOnClickListener(this);

		rootView.findViewById(R.id.tv_healtfacility).setOnClickListener(this);
		rootView.findViewById(R.id.tv_healthservices).setOnClickListener(this);

		LocationManager lm = null;
		// Each provider check has its own try block, so an exception from one leaves that flag
		// false without skipping the other check.
		boolean gps_enabled = false, network_enabled = false;
		if (lm == null) {
			lm = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);
		}
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// The prompt appears only when both GPS and network providers are off and
		// location_status_patient is true. Open Location Setting launches the system location
		// settings with request code 10, and Cancel just dismisses the dialog.
		if (!gps_enabled
				&& !network_enabled
				&& SharedPreferenceWriter.getInstance(getActivity())
						.getBoolean("location_status_patient")) {
			// notify user
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage("Allow Location services to make the App work");
			dialog.setPositiveButton("Open Location Setting",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							Intent myIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(myIntent, 10);
						}
					});
			dialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
						}
					});
			dialog.show();
		}


        // Runs on every view creation. Any exception is printed and swallowed so the screen still
        // appears.
        try {
            AdWordsConversionReporter.reportWithConversionId(getActivity().getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", false);

        }
        catch (Exception e){
            e.printStackTrace();
        }

		return rootView;
	}

	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before the int cast. This holds for
	 * non-negative input. Example: 11 dp at density 1.5 gives 16.5 + 0.5 = 17.0, which becomes 17.
	 */
	public final int convertToPixel(int inputDP, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (inputDP * scale + 0.5f);
	}

	/**
	 * Applies one typeface helper to seven text views, so rootView must already be inflated.
	 */
	private void applyFonts() {

		UtilFunction.TypeFaceRegularNue(
		(TextView) rootView.findViewById(R.id.tv_title), getActivity().getAssets());
		UtilFunction.TypeFaceRegularNue(
		(TextView) rootView.findViewById(R.id.tv_or),
        getActivity().getAssets());
		UtilFunction.TypeFaceRegularNue(
		(TextView) rootView.findViewById(R.id.tv_doc), getActivity().getAssets());
		UtilFunction.TypeFaceRegularNue(
		(TextView) rootView.findViewById(R.id.tv_pat), getActivity().getAssets());
		UtilFunction.TypeFaceRegularNue(
		(TextView) rootView.findViewById(R.id.tv_cor), getActivity().getAssets());

		UtilFunction.TypeFaceRegularNue(
		(TextView) rootView.findViewById(R.id.tv_healtfacility), getActivity().getAssets());
		UtilFunction.TypeFaceRegularNue(
		(TextView) rootView.findViewById(R.id.tv_healthservices), getActivity().getAssets());
	}

	@Override
	public void onClick(View v) {

		UtilFunction.playSound(getActivity().getApplicationContext());

		// Patient path: login_type is written before the token check, so it is set whether the
		// user then logs in or goes straight home. An empty Token_PATIENT means not logged in.
		if (v.getId() == R.id.ivvv) {

            SharedPreferenceWriter.getInstance(getActivity()).writeStringValue(
            "login_type", "patient");

			if (SharedPreferenceWriter.getInstance(getActivity())
					.getString("Token_PATIENT").equalsIgnoreCase("")) {


				// The login fragment replaces whatever occupies R.id.fr and is added to the back
				// stack, so Back returns to this screen. The four animations are for enter, exit,
				// pop-enter and pop-exit.
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();

				// For changing between two fragment.
				ft.setCustomAnimations(R.anim.right_to_left,
						R.anim.left_to_right, R.anim.back_right_to_left,
						R.anim.back_left_to_right);
				frag = new LoginOptionsFragment();
				ft.replace(R.id.fr, frag);
				ft.addToBackStack(null);
				ft.commit();
			} else {

				// Already logged in: open the home screen and finish the host so Back does not
				// return here.
				startActivity(new Intent(getActivity(), HomeScreen.class));
				getActivity().overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

				getActivity().finish();
			}

		}

		else if (v.getId() == R.id.iv) {

			// Doctor path checks the separate Token key and writes login_type only when that token
			// is empty. A logged-in doctor goes home with login_type left unchanged.
			if (SharedPreferenceWriter.getInstance(getActivity())
					.getString("Token").equalsIgnoreCase("")) {
                SharedPreferenceWriter.getInstance(getActivity()).writeStringValue(
                "login_type", "doctor");
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();

				// For changing between two fragment.
				ft.setCustomAnimations(R.anim.right_to_left,
						R.anim.left_to_right, R.anim.back_right_to_left,
						R.anim.back_left_to_right);
				frag = new LoginOptionsFragmentDoctorSide();
				ft.replace(R.id.fr, frag);
				ft.addToBackStack(null);
				ft.commit();
			} else {

				startActivity(new Intent(getActivity(), HomeScreenDoctor.class));
				getActivity().overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

				getActivity().finish();
			}

		}

		else if (v.getId() == R.id.tv_healtfacility) {
			// Both the facility and services labels open the same screen with request code 1.
			Intent intent = new Intent(getActivity(), ComingSoon.class);
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);

		}

		else if (v.getId() == R.id.tv_healthservices) {
			Intent intent = new Intent(getActivity(), ComingSoon.class);
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);

		}
	}

	/**
	 * Forwards the profile fields to whichever login fragment frag holds, chosen by its runtime
	 * type. When frag is null or of any other type, the call does nothing.
	 */
	public void setFacebookValues(String email, String gender, String firstName,
			String lastName, String id) {

		if (frag instanceof LoginOptionsFragment) {
			((LoginOptionsFragment) frag).setFacebookValues(email, gender,
					firstName, lastName, id);
		} else if (frag instanceof LoginOptionsFragmentDoctorSide) {
			((LoginOptionsFragmentDoctorSide) frag).setFacebookValues(email,
					gender, firstName, lastName, id);

		}
	}

}

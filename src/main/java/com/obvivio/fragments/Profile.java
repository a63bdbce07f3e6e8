/*
 * Shows the profile of the patient identified by the stored token, and links to edit, emergency
 * and Q&A screens. onCreateView inflates the layout, styles its text, starts a looping three-frame
 * emergency button animation and sends a multipart request named myProfile. getServerResponse
 * fills the views from the userInfo object of a successful myProfile reply. It also keeps
 * imageUrl, countryId, countryName and pin in fields, because no view holds those raw values.
 * onClick later copies the displayed texts plus those fields into a Bundle for EditProfile, so
 * editing starts from whatever the reply filled in.
 */
package com.obvivio.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.MenuClickActivity;
import com.obvivio.QA;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment implements View.OnClickListener {
	/**
	 * Every findViewById in this class goes through this view, so getServerResponse and onClick
	 * need onCreateView to have run first.
	 */
	private View rootView;
	/**
	 * These four values are kept from the last myProfile reply and passed to EditProfile; each
	 * stays empty until a reply supplies a non-null value, and a later reply lacking a key keeps
	 * the earlier value.
	 */
	private String imageUrl = "";
	private String countryId = "";
	private String pin = "";
	private String countryName = "";
	
	/**
	 * Re-applies the language stored under LANG each time the fragment resumes: "hi" in any letter
	 * case selects Hindi, and any other value selects English. It sets the JVM default locale and
	 * updates the base context's resources, so strings loaded afterwards follow that choice.
	 */
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferenceWriter mPreferences = SharedPreferenceWriter.getInstance(getActivity());
		if(mPreferences.getString("LANG").equalsIgnoreCase("hi")){
			Locale locale = new Locale("hi"); 
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
				
		}else{
			Locale locale = new Locale("en"); 
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());				
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout params are not resolved
		// against container.
		rootView = inflater.inflate(R.layout.profile, null);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.iv_edit).setOnClickListener(this);		
		rootView.findViewById(R.id.iv_emergency).setOnClickListener(this);
		rootView.findViewById(R.id.iv_qa).setOnClickListener(this);
		((MenuClickActivity)getActivity()).visibilityBottomGone();

		applyFonts();
		// Each frame lasts 500 ms, so one cycle of the three frames takes 1500 ms;
		// setOneShot(false) below makes it repeat.
		AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
        
		animation.setOneShot(false);
		ImageView imageAnim = (ImageView) rootView.findViewById(R.id.iv_emergency);
		imageAnim.setBackgroundDrawable(animation);
		// start the animation!
		animation.start();
		// Sent only after the views exist, since the reply handler writes into them.
		myProfile();	
		rootView.findViewById(R.id.ll_terms).setVisibility(View.GONE);
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any child returning RESULT_OK, whatever the request code, passes RESULT_OK on to this
		// activity's caller and closes it; any other result leaves this screen open.
		if(resultCode == getActivity().RESULT_OK){
			getActivity().setResult(getActivity().RESULT_OK);
			getActivity().finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gives the title the regular typeface and the other fields the light one; the casts require
	 * these ids to be TextView or EditText in the profile layout.
	 */
	private void applyFonts() {
		
		UtilFunction.TypeFaceRegular(((TextView) rootView.findViewById(R.id.tv_title)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((TextView) rootView.findViewById(R.id.tv_terms)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((EditText) rootView.findViewById(R.id.et_first_name)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((EditText) rootView.findViewById(R.id.et_last_name)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((EditText) rootView.findViewById(R.id.et_mobile)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((EditText) rootView.findViewById(R.id.et_email)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((EditText) rootView.findViewById(R.id.et_gender)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((EditText) rootView.findViewById(R.id.et_choose_password)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((EditText) rootView.findViewById(R.id.et_age)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((EditText) rootView.findViewById(R.id.et_location)),getActivity().getAssets());
		
		UtilFunction.TypeFaceLight(((TextView) rootView.findViewById(R.id.tv_emergency_number)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((TextView) rootView.findViewById(R.id.tv_known_allergies)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((TextView) rootView.findViewById(R.id.tv_blood_group)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((TextView) rootView.findViewById(R.id.tv_other_relevant_details)),getActivity().getAssets());
		UtilFunction.TypeFaceLight(((TextView) rootView.findViewById(R.id.tv_medical_condition)),getActivity().getAssets());
	}

	@Override
	public void onClick(View v) {
		// The sound plays before the switch, so every click makes a sound, including clicks on
		// unmatched ids.
		UtilFunction.playSound(getActivity().getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().finish();
			break;
			
		case R.id.iv_emergency:
			// The emergency screen is MenuClickActivity with page=emergency, and its result
			// returns through onActivityResult.
			Intent intent = new Intent(getActivity(), MenuClickActivity.class);
			intent.putExtra("page", "emergency");
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			break;
			
		case R.id.iv_qa:
			Intent qaIntent = new Intent(getActivity(), QA.class);
			qaIntent.putExtra("page", "qa");
			startActivityForResult(qaIntent, 1);
			getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			break;

		case R.id.iv_edit:
			// The transaction replaces the container content with EditProfile and is added to the
			// back stack, so Back returns to this profile.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right);

			EditProfile edit = new EditProfile();
			Bundle bundle = new Bundle();
			// Texts are read from the views rather than from the reply, so a TextView the reply
			// skipped because its value was empty passes its layout text to EditProfile.
			bundle.putString("firstName", ((EditText) rootView.findViewById(R.id.et_first_name)).getText().toString());
			bundle.putString("lastName", ((EditText) rootView.findViewById(R.id.et_last_name)).getText().toString());
			bundle.putString("email", ((EditText) rootView.findViewById(R.id.et_email)).getText().toString());
			bundle.putString("mobile", ((EditText) rootView.findViewById(R.id.et_mobile)).getText().toString());

			bundle.putString("gender", ((EditText) rootView.findViewById(R.id.et_gender)).getText().toString());
			bundle.putString("password",((EditText) rootView.findViewById(R.id.et_choose_password)).getText().toString());
			
			bundle.putString("bloodgroup",((TextView)rootView.findViewById(R.id.tv_blood_group)).getText().toString());
			bundle.putString("allergies",((TextView)rootView.findViewById(R.id.tv_known_allergies)).getText().toString());
			bundle.putString("relevant_info",((TextView)rootView.findViewById(R.id.tv_other_relevant_details)).getText().toString());
			bundle.putString("emergency",((TextView)rootView.findViewById(R.id.tv_emergency_number)).getText().toString());
			bundle.putString("cond",((TextView)rootView.findViewById(R.id.tv_medical_condition)).getText().toString());
			// These four have no view holding their raw value, so the fields saved by
			// getServerResponse are sent instead.
			bundle.putString("image",imageUrl);
			bundle.putString("countryId",countryId);
			bundle.putString("countryName",countryName);
			bundle.putString("pincode",pin);
			// et_age stays blank when the server sent "0", so ageOrDob is then whatever the layout
			// shows.
			bundle.putString("ageOrDob",((EditText) rootView.findViewById(R.id.et_age)).getText().toString());
			
			edit.setArguments(bundle);
			ft.replace(R.id.frame_container,edit);
			ft.addToBackStack(null);
			ft.commit();
			break;
			

		default:
			break;
		}
	}

	public void myProfile() {

		// The body carries a single token part, read from Token_PATIENT in shared preferences.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// The bean holds the activity, this fragment, the patient-url and loader flags and the
			// name myProfile; getServerResponse only fills views when requestKey equals that same
			// name.
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("myProfile");
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token_PATIENT")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + ex.toString());
		}
	}

	public void getServerResponse(JSONObject responseData) {
		try {
			// There are three outcomes: a SUCCESS status fills the views, any other non-null reply
			// shows its message in a dialog, and a null reply shows a network error toast.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if(responseData.getString("requestKey").equalsIgnoreCase("myProfile")){
					JSONObject obj = responseData.getJSONObject("userInfo");
					// Plain fields are set whenever the value is non-null, even when it is empty.
					if(!obj.isNull("firstName"))
						((EditText) rootView.findViewById(R.id.et_first_name)).setText(obj.getString("firstName"));
					if(!obj.isNull("lastName"))
						((EditText) rootView.findViewById(R.id.et_last_name)).setText(obj.getString("lastName"));
					if(!obj.isNull("mobileNumber"))
						((EditText) rootView.findViewById(R.id.et_mobile)).setText(obj.getString("mobileNumber"));
					if(!obj.isNull("email"))
						((EditText) rootView.findViewById(R.id.et_email)).setText(obj.getString("email"));
					if(!obj.isNull("Password"))
						((EditText) rootView.findViewById(R.id.et_choose_password)).setText(obj.getString("Password"));
					// These TextViews also require a non-empty string, so an empty value keeps the
					// text from the layout.
					if(!obj.isNull("bloodGroup") && obj.getString("bloodGroup").length()>0)
						((TextView) rootView.findViewById(R.id.tv_blood_group)).setText(obj.getString("bloodGroup"));
					if(!obj.isNull("allergies") && obj.getString("allergies").length()>0)
						((TextView) rootView.findViewById(R.id.tv_known_allergies)).setText(obj.getString("allergies"));
					if(!obj.isNull("otherReleventField") && obj.getString("otherReleventField").length()>0)
						((TextView) rootView.findViewById(R.id.tv_other_relevant_details)).setText(obj.getString("otherReleventField"));
					if(!obj.isNull("emergencyContactNumber") && obj.getString("emergencyContactNumber").length()>0)
						((TextView) rootView.findViewById(R.id.tv_emergency_number)).setText(obj.getString("emergencyContactNumber"));
					if(!obj.isNull("medicalConditions") && obj.getString("medicalConditions").length()>0)
						((TextView) rootView.findViewById(R.id.tv_medical_condition)).setText(obj.getString("medicalConditions"));
					
					if (!obj.isNull("imageUrl")) {
		    			// Saved for EditProfile as well as handed to ImageLoader for iv_user.
		    			imageUrl = obj.getString("imageUrl");
		     			ImageLoader.getInstance (getActivity(),R.drawable.profile_default).DisplayImage (obj.getString("imageUrl"),(ImageView) rootView.findViewById(R.id.iv_user));
		    		 }
					
					if (!obj.isNull("countryId")) {
		    			countryId = obj.getString("countryId");
		    		 }
					if (!obj.isNull("country")) {
		    			countryName = obj.getString("country");
		    		 }
					if (!obj.isNull("pincode")) {
		    			pin = obj.getString("pincode");
		    		 }
					// Location is written only when both parts are non-empty; for example, country
					// "France" with pincode "75001" gives "France, 75001". If either part is
					// empty, the field keeps its previous text.
					if(!countryName.equalsIgnoreCase("") && !pin.equalsIgnoreCase(""))
						((EditText) rootView.findViewById(R.id.et_location)).setText(countryName+", "+pin);

					// "0" is treated as no age, so the field is left unchanged.
					if(!obj.isNull("ageOrDob") && !obj.getString("ageOrDob").equalsIgnoreCase("0"))
						((EditText) rootView.findViewById(R.id.et_age)).setText(obj.getString("ageOrDob"));	
					// Upper-cases the first letter, so "male" becomes "Male". An empty string
					// makes substring(0, 1) throw, and this inner catch only logs it.
					try
					{
					if(!obj.isNull("Gender") )
						((EditText) rootView.findViewById(R.id.et_gender)).setText(obj.getString("Gender").substring(0, 1).toUpperCase()+obj.getString("Gender").substring(1));
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
				
			} else if (responseData != null) {
				// The guard skips the dialog when the fragment has no activity, which
				// showFailureDialog needs for its builder and button text.
				if(getActivity()!=null)
				showFailureDialog(responseData.getString("message"));				
			} else {
				if(getActivity()!=null)
					Toast.makeText(getActivity(), getActivity().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}
			
		} catch (JSONException je) {
			// A JSON error, such as a successful reply without requestKey or userInfo, stops
			// filling at that point; views set earlier keep their new values.
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a cancelable dialog with the server message and one OK button that only dismisses it;
	 * the caller must make sure an activity is attached.
	 */
	public void showFailureDialog(String message){
		
	   AlertDialog.Builder alertDialog = new AlertDialog.Builder(
	         getActivity());
	   alertDialog.setCancelable(true);
	   alertDialog.setMessage(message);
	   alertDialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
	   public void onClick(DialogInterface dialog, int which) {
	         dialog.dismiss();
	   	} });
	   alertDialog.create().show();
	}

	
}

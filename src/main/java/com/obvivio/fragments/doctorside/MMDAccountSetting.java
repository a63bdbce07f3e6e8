/*
 * Shows a doctor's account settings screen and fills it with profile data from the server.
 * onCreateView inflates the layout, sets fonts, wires the click and touch listeners, then calls
 * myProfile. myProfile posts the saved token as a multipart request through NetworkHandler under
 * the method name "myProfile". getServerResponse takes a JSON reply and copies the doctor's fields
 * into the inputs, or reports failure with a dialog or toast. rootView is the shared state set in
 * onCreateView, so view lookups need onCreateView to have run first.
 */
package com.obvivio.fragments.doctorside;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MMDAccountSetting extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Inflated layout, assigned in onCreateView and used by initView, applyFonts, onTouch and
	 * getServerResponse to find their views.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params from a container are not
		// applied; the view is returned for the fragment to attach.
		rootView = inflater.inflate(R.layout.setting_mmd_account, null);
		initView();
		applyFonts();
		rootView.findViewById(R.id.iv_sub).setOnTouchListener(this);
		rootView.findViewById(R.id.rl_submit).setOnTouchListener(this);
		rootView.findViewById(R.id.rl_image).setOnClickListener(this);
		rootView.findViewById(R.id.iv_home).setOnClickListener(this);
		// Sent only after the views exist, since getServerResponse writes the reply into them
		// through rootView.
		myProfile();
		return rootView;
	}

	private void initView() {
		rootView.findViewById(R.id.iv_sub).setOnTouchListener(this);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
	}

	/**
	 * Applies the regular typeface to the title, the two labels and each input field; it reads the
	 * activity's assets, so it needs an attached activity.
	 */
	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title),
				getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_addlabel),
				getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_subscription),
				getActivity().getAssets());
		UtilFunction.TypeFaceRegular((EditText) rootView.findViewById(R.id.et_first_name),
				getActivity().getAssets());
		UtilFunction.TypeFaceRegular((EditText) rootView.findViewById(R.id.et_last_name),
				getActivity().getAssets());
		UtilFunction.TypeFaceRegular((EditText) rootView.findViewById(R.id.et_email),
				getActivity().getAssets());
		UtilFunction.TypeFaceRegular((EditText) rootView.findViewById(R.id.et_mobile),
				getActivity().getAssets());
		UtilFunction.TypeFaceRegular((EditText) rootView.findViewById(R.id.et_password),
				getActivity().getAssets());
		UtilFunction.TypeFaceRegular((EditText) rootView.findViewById(R.id.et_reg_no),
				getActivity().getAssets());

	}

	@Override
	public void onClick(View v) {
		// The click sound plays on every click, including ids that fall to the default branch.
		UtilFunction.playSound(getActivity().getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			// Back pops the fragment back stack, while home finishes the whole hosting activity.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.iv_home:
			getActivity().finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Gives pressed feedback for the submit area. On ACTION_DOWN its two backgrounds get darker,
	 * more opaque ARGB colours, and on ACTION_UP or ACTION_CANCEL they return to translucent
	 * white. Returning true consumes each touch event, so the views' own click handling does not
	 * run.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			UtilFunction.playSound(getActivity().getApplicationContext());
			if (v.getId() == R.id.rl_submit) {
				rootView.findViewById(R.id.rl)
						.setBackgroundColor(Color.parseColor("#80000000"));
				rootView.findViewById(R.id.ll2)
						.setBackgroundColor(Color.parseColor("#e60782f4"));
			}
			if (v.getId() == R.id.iv_sub) {
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (v.getId() == R.id.rl_submit) {
				rootView.findViewById(R.id.rl)
						.setBackgroundColor(Color.parseColor("#1affffff"));
				rootView.findViewById(R.id.ll2)
						.setBackgroundColor(Color.parseColor("#59ffffff"));
			}

		}
		return true;
	}
	
/**
 * Builds a browser-compatible multipart body whose only part is the token saved under "Token" in
 * shared preferences. It hands the body to NetworkHandler with a RequestBean naming this fragment,
 * its activity and "myProfile". Any exception while building is logged, not rethrown.
 */
public void myProfile(){
		
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName("myProfile");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity())
					.getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Uses only a non-null reply whose status equals SUCCESS, ignoring case, and whose requestKey
	 * is myProfile. Each doctor field is set only when its key is present and not null, so absent
	 * fields keep their current text.
	 */
	public void getServerResponse(JSONObject responseData) {
		JSONObject userInfo;
		JSONObject doc;
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				
				// A missing requestKey throws JSONException, which is caught below, so such a
				// reply changes nothing on screen.
				if (responseData.getString("requestKey").equalsIgnoreCase("myProfile")){
					if (!responseData.isNull("userInfo")) {
						userInfo = responseData.getJSONObject("userInfo");
						if (!userInfo.isNull("Doctor")) {
							doc = userInfo.getJSONObject("Doctor");
							if (!doc.isNull("first_name")) {
								((EditText) rootView
										.findViewById(R.id.et_first_name))
										.setText(doc.getString("first_name"));
							}
							if (!doc.isNull("last_name")) {
								((EditText) rootView
										.findViewById(R.id.et_last_name))
										.setText(doc.getString("last_name"));
							}
							if (!doc.isNull("ImageUrl")) {
								ImageLoader.getInstance(getActivity(),
										R.drawable.profile_default).DisplayImage(
												doc.getString("ImageUrl"),
												(ImageView)rootView.findViewById(R.id.iv_user));
							}
							if (!doc.isNull("mci_registration_number")) {
								((EditText) rootView
										.findViewById(R.id.et_reg_no))
										.setText(doc.getString("mci_registration_number"));
							}
							if (!doc.isNull("email")) {
								((EditText) rootView
										.findViewById(R.id.et_email))
										.setText(doc.getString("email"));
							}
							if (!doc.isNull("phone_number")) {
								((EditText) rootView
										.findViewById(R.id.et_mobile))
										.setText(doc.getString("phone_number"));
							}
							if(!doc.isNull("sub_status")){
								// Only the string "1" shows the green button; "0" or any other
								// value shows the off image.
								if(doc.getString("sub_status").equalsIgnoreCase("1")){
									((ImageView) rootView.findViewById(R.id.iv_sub)).setImageResource(R.drawable.notification_button_green);
								}
								else{
									((ImageView) rootView.findViewById(R.id.iv_sub)).setImageResource(R.drawable.notification_button_off);
								}
								
							}
						}
					}
				}
			} else {
				// Also reached for a non-success status: the reply's message goes into a dialog,
				// and with no reply a Network Error toast appears. A missing message throws and is
				// only printed.
				if (responseData != null) {
					showFailureDialog(responseData.getString("message"));
				} else {
					Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a cancellable dialog with the given message and an OK button that only dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		String titleMsg = "OK";
		alertDialog.setPositiveButton(titleMsg,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

}

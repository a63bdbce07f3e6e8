/*
 * Shows one patient's profile to a doctor and lets the doctor attach a document to that patient's
 * appointment. onCreate hides the editing controls, requests the profile through NetworkHandler,
 * and reads the patient id, appointment id and date from the launching intent. An upload starts
 * from a dialog with four sources: the Dropbox chooser, the gallery, the camera and a file
 * browser. Each source returns in onActivityResult, which stores the chosen path or link in
 * upLoadImagePath and type, then opens DocumentSelectionScreen to pick a document type. When that
 * type comes back, uploadImageOrPrescription sends a multipart request, and getServerResponse
 * fills the form or shows the outcome according to the response's requestKey.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.obvivio.DocumentSelectionScreen;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.fileexplorer.FileSelect;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPatientProfile extends Activity implements OnClickListener{
	
	/**
	 * Created again each time the Dropbox option is tapped.
	 */
	private DbxChooser mChooser;
	/**
	 * A local file path, or a Dropbox direct link when type is "drop". It is kept as a field
	 * because it must survive from the source picker's return until DocumentSelectionScreen
	 * returns with the document type.
	 */
	private String upLoadImagePath = "";
	/**
	 * "drop" marks upLoadImagePath as a Dropbox link, and an empty value marks it as a local path.
	 * The request code 1001 branch reads this to choose how to build the upload.
	 */
	private String type = "";
	/**
	 * Empty string when the "id" extra is absent.
	 */
	private String patientId;
	/**
	 * Defaults to "0" when no "appointid" extra is given.
	 */
	private String appontmentId;
	/**
	 * Day-month-year date string, passed on as the "dop" extra when opening the document list.
	 */
	private String doa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_upload).setOnClickListener(this);
		findViewById(R.id.tv_view).setOnClickListener(this);

		applyFonts();

		findViewById(R.id.iv_emergency).setVisibility(View.GONE);
		findViewById(R.id.iv_qa).setVisibility(View.GONE);
		findViewById(R.id.iv_edit).setVisibility(View.GONE);
		findViewById(R.id.ll_terms).setVisibility(View.GONE);
		findViewById(R.id.ll_footer).setVisibility(View.GONE);
		findViewById(R.id.et_choose_password).setVisibility(View.GONE);
		findViewById(R.id.rll).setBackgroundResource(R.drawable.background_blurred);
		findViewById(R.id.ll_upload).setVisibility(View.VISIBLE);
		
		// viewPatientProfile reads the "id" and "exsist" extras straight from the intent, so it
		// can run before the fields below are assigned.
		viewPatientProfile();
		
		if(getIntent() != null && getIntent().getStringExtra("id") != null)
			patientId = getIntent().getStringExtra("id");
		else
			patientId = "";
		
		if(getIntent() != null && getIntent().getStringExtra("appointid") != null)
			appontmentId = getIntent().getStringExtra("appointid");
		else
			appontmentId = "0";
		
		if(getIntent() != null && getIntent().getStringExtra("doa") != null){
			doa = getIntent().getStringExtra("doa");
			// reorder the date from year-month-day to day-month-year
			StringTokenizer st = new StringTokenizer(doa, "-");
			// Expects exactly three dash-separated tokens. Input Y-M-D gives tokens year, month
			// and day, which are rebuilt as D-M-Y. With fewer tokens, nextToken throws
			// NoSuchElementException.
			String y = st.nextToken();
			String m = st.nextToken();
			String d = st.nextToken();
			doa = d+"-"+m+"-"+y;
		}else{
			// Without the extra, today's date is used. Calendar.MONTH is zero-based, hence the +1,
			// and %02d pads to two digits, so day 7 with month index 2 gives "07-03-" followed by
			// the four-digit year.
			Calendar c = Calendar.getInstance();
			doa = String.format("%02d-%02d-%04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12 is the Dropbox chooser launched with the DIRECT_LINK result type.
		if (requestCode == 12) {
			if (resultCode == Activity.RESULT_OK) {
				DbxChooser.Result result = new DbxChooser.Result(data);
				StringTokenizer st = new StringTokenizer(
						result.getLink().toString(), "/");
				while (st.hasMoreTokens()) {
					st.nextToken();
				}
				// The link itself is stored with type "drop", so the later upload sends it as
				// image_url instead of attaching a file.
				upLoadImagePath = result.getLink().toString();
				type = "drop";
				Intent intentPhr = new Intent(ViewPatientProfile.this,
						DocumentSelectionScreen.class);
				
				intentPhr.putExtra("title", "Upload Document as");
				startActivityForResult(intentPhr, 1001);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		} else if (requestCode == 2) {
			// Request 2 comes from FileSelect, which returns the chosen path under "FILEPATH". A
			// null intent leaves the stored state unchanged.
			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {
					upLoadImagePath = data.getStringExtra("FILEPATH");
					type = "";
					Intent intentPhr = new Intent(ViewPatientProfile.this,
							DocumentSelectionScreen.class);
					
					intentPhr.putExtra("title", "Upload Document as");
					startActivityForResult(intentPhr, 1001);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
			}
		} else if (requestCode == 4) {
			// Request 4 comes from TakeImage for both gallery and camera. A returned value of
			// "http" is rejected. A local file goes on to the type chooser only if BitmapFactory
			// can decode it; otherwise the path is cleared and a toast is shown.
			if (resultCode == Activity.RESULT_OK) {
				if (!data.getStringExtra("filePath").equalsIgnoreCase("http")) {
					type = "";
					upLoadImagePath = data.getStringExtra("filePath");
					if (BitmapFactory.decodeFile(upLoadImagePath) != null) {
						Intent intentPhr = new Intent(ViewPatientProfile.this,
								DocumentSelectionScreen.class);

						intentPhr.putExtra("title", "Upload Document as");
						startActivityForResult(intentPhr, 1001);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					} else {
						upLoadImagePath = "";
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.image_not_supported),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == 1001) {
			// Request 1001 returns the document type chosen on DocumentSelectionScreen under
			// "result".
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					try {
						if (!type.equalsIgnoreCase("drop")) {
							uploadImageOrPrescription(upLoadImagePath,
									data.getStringExtra("result"), "", "");
						} else {
							// No file part is sent for a Dropbox link. The extension is everything
							// after the last dot, so a link ending "scan.pdf" gives "pdf". A link
							// with no dot gives the whole link, because lastIndexOf returns -1 and
							// -1 + 1 is 0.
							uploadImageOrPrescription(
									"",
									data.getStringExtra("result"),
									upLoadImagePath,
									upLoadImagePath
											.substring(upLoadImagePath
													.lastIndexOf(".") + 1));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Any other request code that returns RESULT_OK closes this screen and passes
			// RESULT_OK back to its caller.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds and sends the upload request. path is a local file to attach; when it is empty, only
	 * the text parts are sent, which is how Dropbox uploads pass image_url and ext instead. The
	 * type parameter is the document type from the chooser and shadows the field of the same name.
	 * The method name set here is what getServerResponse matches against the response's
	 * requestKey.
	 */
	public void uploadImageOrPrescription(String path, String type, String image_url, String ext){
		MultipartEntity reqEntity = new MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("uploadImageOrPrescription");
			// The session token is read from shared preferences under "Token" on every request.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("appointId", new StringBody(appontmentId));
			reqEntity.addPart("patientId", new StringBody(patientId));
			reqEntity.addPart("type", new StringBody(type));
			reqEntity.addPart("image_url", new StringBody(image_url));
			reqEntity.addPart("ext", new StringBody(ext));
			
			if(path != null && !path.equalsIgnoreCase("")){
				// The attached file is always labelled "image/jpg", whatever file was chosen.
				ContentBody user_pic = new FileBody(new File(path), "image/jpg");
				reqEntity.addPart("document", user_pic);
			}
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * Gives the title the regular typeface and the other profile fields the light typeface,
	 * loading both from the app's assets.
	 */
	private void applyFonts() {
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)),
				getAssets());
		UtilFunction.TypeFaceLight(((TextView) findViewById(R.id.tv_terms)),
				getAssets());

		UtilFunction.TypeFaceLight(
				((EditText) findViewById(R.id.et_first_name)), getAssets());
		UtilFunction.TypeFaceLight(
				((EditText) findViewById(R.id.et_last_name)), getAssets());
		UtilFunction
				.TypeFaceLight(((EditText) findViewById(R.id.et_mobile)),
						getAssets());
		UtilFunction.TypeFaceLight(((EditText) findViewById(R.id.et_email)),
				getAssets());
		UtilFunction.TypeFaceLight(((EditText) findViewById(R.id.et_gender)),
				getAssets());
		UtilFunction.TypeFaceLight(
				((EditText) findViewById(R.id.et_choose_password)), getAssets());
		UtilFunction.TypeFaceLight(
				((TextView) findViewById(R.id.tv_emergency_number)), getAssets());
		UtilFunction.TypeFaceLight(
				((TextView) findViewById(R.id.tv_known_allergies)), getAssets());
		UtilFunction
				.TypeFaceLight(
						((TextView) findViewById(R.id.tv_blood_group)),
						getAssets());
		UtilFunction.TypeFaceLight(
				((TextView) findViewById(R.id.tv_other_relevant_details)),
				getAssets());
		UtilFunction.TypeFaceLight(
				((TextView) findViewById(R.id.tv_medical_condition)),
				getAssets());
	}

	@Override
	public void onClick(View view) {
		// A click sound plays before any button is handled, including back.
		UtilFunction.playSound(getApplicationContext());
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_upload:
				// tv_upload opens the doctor-side document list for this patient, passing the date
				// under "dop". It is started without a request code, so its return does not reach
				// onActivityResult.
				Intent intentPhr = new Intent(ViewPatientProfile.this, DocumentSelectionScreenDoctorSide.class);
				intentPhr.putExtra("title", "View Documents");
				intentPhr.putExtra("id", patientId);
				intentPhr.putExtra("dop", doa);
				startActivity(intentPhr);
				break;
			case R.id.tv_view:
				// tv_view opens the upload source dialog.
				openFourOptionDialog();
				break;
		}
	}

	/**
	 * Shows a dialog with four upload sources. Each starts an activity whose request code
	 * onActivityResult switches on: 12 for Dropbox, 4 for gallery and camera (both TakeImage, told
	 * apart by the "from" extra), and 2 for the file browser.
	 */
	public void openFourOptionDialog() {
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.upload_four_options);
		dialog.show();

		dialog.findViewById(R.id.ll_dropbox).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
						mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK)
								.launch(ViewPatientProfile.this, 12);

						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.ll_gallery).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Gallery and camera need an SD card. Without one, a toast is shown and
						// the dialog stays open so another source can be picked.
						if (UtilFunction.checkSdCard()) {
							Intent intentGallery = new Intent(
									ViewPatientProfile.this, TakeImage.class);
							intentGallery.putExtra("from", "gallery");
							startActivityForResult(intentGallery, 4);
							dialog.dismiss();
						} else {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.insert_an_sd_card),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialog.findViewById(R.id.ll_camera).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (UtilFunction.checkSdCard()) {
							Intent intentCamera = new Intent(
									ViewPatientProfile.this, TakeImage.class);
							intentCamera.putExtra("from", "camera");
							startActivityForResult(intentCamera, 4);
							dialog.dismiss();
						} else {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.insert_an_sd_card),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		dialog.findViewById(R.id.ll_documents).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(ViewPatientProfile.this,
								FileSelect.class);
						startActivityForResult(intent, 2);
						dialog.dismiss();
					}
				});
	}

	/**
	 * Requests this patient's profile with the loader shown, sending the "id" and "exsist" extras
	 * as patientId and appointExists. The reply is handled by getServerResponse under requestKey
	 * "viewPatientProfile".
	 */
	public void viewPatientProfile() {
		MultipartEntity reqEntity = new MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("viewPatientProfile");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("patientId", new StringBody(getIntent().getStringExtra("id")));
			reqEntity.addPart("appointExists", new StringBody(getIntent().getStringExtra("exsist")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Handles a server response for either request made here, choosing the branch by requestKey. A
	 * non-success reply shows its message in the failure dialog. A null reply shows a "Network
	 * Error" toast instead.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {

					if (responseData.getString("requestKey").equalsIgnoreCase("viewPatientProfile")) {
						JSONObject obj = responseData.getJSONObject("userInfo");

						// Each field is filled only when its key is present and non-null, so the
						// layout's own text stays otherwise. The first name is also used as the
						// screen title.
						if(!obj.isNull("firstName")){
							((TextView)ViewPatientProfile.this.findViewById(R.id.tv_title)).setText(obj.getString("firstName"));
							((EditText)ViewPatientProfile.this.findViewById(R.id.et_first_name)).setText(obj.getString("firstName"));
						}
						if(!obj.isNull("lastName")){
							((EditText)ViewPatientProfile.this.findViewById(R.id.et_last_name)).setText(obj.getString("lastName"));
						}
						// Country code and number are joined with no separator. If "country_code"
						// is missing, getString throws, and the outer catch skips every field
						// after this one.
						if(!obj.isNull("mobileNumber")){
							((EditText)ViewPatientProfile.this.findViewById(R.id.et_mobile)).setText(obj.getString("country_code")+obj.getString("mobileNumber"));
						}
						if(!obj.isNull("email")){
							((EditText)ViewPatientProfile.this.findViewById(R.id.et_email)).setText(obj.getString("email"));
						}
						// The raw value is set first so it stays shown if capitalising fails; for
						// example, an empty string makes substring(0, 1) throw. A value of
						// "female" becomes "Female".
						if(!obj.isNull("Gender")){
							((EditText)ViewPatientProfile.this.findViewById(R.id.et_gender)).setText(obj.getString("Gender"));
							try {
								if(!obj.isNull("Gender")){
									((EditText) ViewPatientProfile.this.findViewById(R.id.et_gender)).setText(obj.getString("Gender").substring(0, 1).toUpperCase() + obj.getString("Gender").substring(1));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// An age of "0" is not shown, so the field keeps its layout text.
						if(!obj.isNull("ageOrDob") && !obj.getString("ageOrDob").equalsIgnoreCase("0")){
							((EditText)ViewPatientProfile.this.findViewById(R.id.et_age)).setText(obj.getString("ageOrDob"));
						}
						if(!obj.isNull("Password")){
							((EditText)ViewPatientProfile.this.findViewById(R.id.et_choose_password)).setText(obj.getString("Password"));
						}
						// These fields also skip empty strings, unlike the fields filled above.
						if(!obj.isNull("bloodGroup") && obj.getString("bloodGroup").length()>0){
							((TextView)ViewPatientProfile.this.findViewById(R.id.tv_blood_group)).setText(obj.getString("bloodGroup"));
						}
						if(!obj.isNull("allergies") && obj.getString("allergies").length()>0){
							((TextView)ViewPatientProfile.this.findViewById(R.id.tv_known_allergies)).setText(obj.getString("allergies"));
						}
						if(!obj.isNull("otherReleventField") && obj.getString("otherReleventField").length()>0){
							((TextView)ViewPatientProfile.this.findViewById(R.id.tv_other_relevant_details)).setText(obj.getString("otherReleventField"));
						}
						if(!obj.isNull("emergencyContactNumber") && obj.getString("emergencyContactNumber").length()>0){
							((TextView)ViewPatientProfile.this.findViewById(R.id.tv_emergency_number)).setText(obj.getString("emergencyContactNumber"));
						}if(!obj.isNull("medicalConditions") && obj.getString("medicalConditions").length()>0){
							((TextView)ViewPatientProfile.this.findViewById(R.id.tv_medical_condition)).setText(obj.getString("medicalConditions"));
						}
						
						// ImageLoader is given the patient drawable together with the URL and the
						// iv_user view.
						if(!obj.isNull("imageUrl")){
							ImageLoader.getInstance(this, R.drawable.patient).DisplayImage(obj.getString("imageUrl"), (ImageView) findViewById(R.id.iv_user));
						}
						if(!obj.isNull("add")){
							((EditText)ViewPatientProfile.this.findViewById(R.id.et_location)).setText(obj.getString("add"));
						}
						
					} else if (responseData.getString("requestKey").equalsIgnoreCase("uploadImageOrPrescription")) {
						// A successful upload only shows the server's message; the profile is not
						// fetched again.
						showSuccessDialog(responseData.getString("message"));
					}
				
			} else {
				if (responseData != null) {
					showFailureDialog(responseData.getString("message"));
				} else {
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * The dialog is cancelable, so back or an outside tap also closes it; OK only dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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
	 * Unlike the failure dialog, this one is not cancelable, so the user must tap OK to close it.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}
}

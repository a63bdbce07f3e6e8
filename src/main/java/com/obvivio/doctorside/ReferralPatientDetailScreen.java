/*
 * Shows a single patient referral to a doctor and lets them accept it by booking an appointment or
 * decline it. onCreate builds the views and sends the detail_Referral request. getServerResponse
 * fills a ContainerData from the reply and shows its values on screen; the click handlers then
 * read that same ContainerData, so until a successful reply arrives they work with its
 * empty-string defaults. Declining posts action_Referral; a successful reply to that, or a
 * successful appointment screen, sets RESULT_OK and closes this screen so the caller can react.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.NewsEvents;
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

public class ReferralPatientDetailScreen extends Activity implements View.OnClickListener {

	/**
	 * Holds the current referral's values; it starts with every field as "" and is replaced as a
	 * whole when the detail reply is parsed.
	 */
	private ContainerData bean = new ContainerData();

	@Override
	protected void onResume() {
		super.onResume();
		if (SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")) {
			Locale myLocale = new Locale("hi");
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
			Locale myLocale = new Locale("en");
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before initView looks up views, and the request is
		// sent last so the reply finds the views ready.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral_patient_detail_screen);
		initView();
		detail_Referral();
	}

	/**
	 * Registers this activity as the click handler for the back arrow, documents link, confirm and
	 * reject buttons and the referring doctor's name, then sets the regular typeface on the text
	 * views.
	 */
	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_see_documets).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.tv_reject).setOnClickListener(this);
		findViewById(R.id.tv_doc_name).setOnClickListener(this);
		applyFonts();
	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_name),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_age_gender), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_contact_number),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_location), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_allergy), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_see_documets), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_referall_note), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_confirm), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_reject), getAssets());
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every view routed here, even ids the switch ignores.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Passes the loaded patient's details to the appointment screen with request code 100,
		// which onActivityResult checks.
		case R.id.tv_confirm:
			Intent i = new Intent(ReferralPatientDetailScreen.this, CreateAppointment.class);
			i.putExtra("fname", bean.fName);
			i.putExtra("lname", bean.lName);
			i.putExtra("code", bean.country_code);
			i.putExtra("mobile", bean.contact_number);
			i.putExtra("image", bean.image);
			i.putExtra("email", bean.email);
			i.putExtra("gender", bean.Originalgender);
			i.putExtra("refer_id", bean.referId);
			// A "-" age is the placeholder set when the server sent age_or_dob "0", so the
			// appointment screen gets an empty dob instead; for example "0" becomes "-" here and
			// is sent as "".
			if (bean.age.equalsIgnoreCase("-")) {
				i.putExtra("dob", "");
			} else {
				i.putExtra("dob", bean.age);
			}
			startActivityForResult(i, 100);

			break;
		case R.id.tv_reject:
			// Nothing is declined until the user presses Ok; Cancel only closes the dialog.
			AlertDialog.Builder reject = new AlertDialog.Builder(
					ReferralPatientDetailScreen.this);
			reject.setMessage("Do you want to decline?");
			reject.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface paramDialogInterface,
								int paramInt) {
							action_Referral();
						}
					});
			reject.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface paramDialogInterface,
								int paramInt) {
						}
					});
			reject.show();
			break;
		case R.id.tv_doc_name:
			// If the detail reply has not arrived yet, type is "" and this falls through to the
			// doctor profile branch with an empty id. Each branch uses its own extra key for the
			// id ("id" or "doctorId"), and request code 1 is not handled in onActivityResult.
			if (bean.type.equalsIgnoreCase("Paramedic")) {
				Intent intent = new Intent(ReferralPatientDetailScreen.this,
						ParaMedicListDetailDoctorSide.class);
				intent.putExtra("id", bean.doctorId);
				intent.putExtra("key", bean.doctorName);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);
			} else {
				Intent intent = new Intent(ReferralPatientDetailScreen.this,
						ViewDoctorProfileScreenDoctorSide.class);
				intent.putExtra("doctorId", bean.doctorId);

				intent.putExtra("key", bean.doctorName);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);
			}
			break;
		case R.id.tv_see_documets:
			Intent news = new Intent(ReferralPatientDetailScreen.this,
					NewsEvents.class);
			news.putExtra("title", "Document");
			// Spaces become %20 so the link is a valid URL, e.g. "scan report.pdf" becomes
			// "scan%20report.pdf". The encoded value is written back, so a later tap finds no
			// spaces left to replace.
			bean.attachment = bean.attachment.replace(" ", "%20");
			news.putExtra("url", bean.attachment);
			startActivity(news);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful appointment (code 100, RESULT_OK) is passed on: this screen reports
		// RESULT_OK with no data and closes. Other results reach the superclass only.
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests the referral's details. The referral id comes from the "refer_id" intent extra and
	 * the token from shared preferences. If building the request throws, the trace is printed and
	 * nothing is sent, so the screen keeps its layout defaults.
	 */
	public void detail_Referral() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(ReferralPatientDetailScreen.this);
			rBean.setLoader(true);
			rBean.setMethodName("detail_Referral");
			reqEntity.addPart("referal_id", new StringBody(getIntent()
					.getStringExtra("refer_id")));
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends status "2" for the same referral id and token; it runs only from the Ok button of the
	 * decline dialog.
	 */
	public void action_Referral() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(ReferralPatientDetailScreen.this);
			rBean.setLoader(true);
			rBean.setMethodName("action_Referral");
			reqEntity.addPart("status", new StringBody("2"));
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token")));
			reqEntity.addPart("referal_id", new StringBody(getIntent()
					.getStringExtra("refer_id")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles both requests by their "requestKey", whose values match the method names given to
	 * RequestBean above. Any JSONException, such as a missing key read with getString, stops
	 * parsing at that point, so views set earlier keep their new values and the rest keep their
	 * old ones.
	 */
	public void getServerResponse(JSONObject responseData) {
		JSONObject obj;
		try {
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"detail_Referral")) {
					if (!responseData.isNull("response")) {
						obj = responseData.getJSONObject("response");
						JSONObject patient = obj.getJSONObject("Patient");
						JSONObject doctor;
						// A referral from a paramedic stores the sender under "Paramedic", and any
						// other type stores it under "DoctorFrom".
						if (patient.getString("type").equalsIgnoreCase(
								"Paramedic"))
							doctor = obj.getJSONObject("Paramedic");
						else
							doctor = obj.getJSONObject("DoctorFrom");

						final JSONObject refer = obj
								.getJSONObject("PatientReferral");

						// A fresh ContainerData means fields that are null or absent in this reply
						// stay "" rather than keeping values from an earlier load.
						bean = new ContainerData();

						if (!doctor.isNull("id")) {
							bean.doctorId = doctor.getString("id");
						}
						if (!doctor.isNull("first_name")) {
							bean.doctorName = doctor.getString("first_name")
									+ " " + doctor.getString("last_name");
							((TextView) findViewById(R.id.tv_doc_name))
									.setText("Referred By: " + bean.doctorName);
						}
						if (!refer.isNull("id")) {
							bean.referId = refer.getString("id");
						}
						if (!refer.isNull("attachment")) {
							bean.attachment = refer.getString("attachment");
							// An empty attachment hides the documents link, so a tap never opens
							// an empty URL.
							if (bean.attachment.equalsIgnoreCase(""))
								findViewById(R.id.tv_see_documets)
										.setVisibility(View.GONE);
							else
								findViewById(R.id.tv_see_documets)
										.setVisibility(View.VISIBLE);
						}
						if (!refer.isNull("notes")) {
							bean.note = refer.getString("notes");
							((TextView) findViewById(R.id.tv_referall_note))
									.setText(bean.note);
						}
						if (!refer.isNull("created")) {
							bean.referred_date = refer.getString("created");
							((TextView) findViewById(R.id.tv_img_name))
									.setText("Referred Date: "
											+ bean.referred_date);
						}
						if (!refer.isNull("status")) {
							// The ll_bottom view is shown only when the referral status is "0";
							// for any other status it stays as the layout defines it.
							if (refer.getString("status").equalsIgnoreCase("0"))
								findViewById(R.id.ll_bottom).setVisibility(
										View.VISIBLE);
						}
						if (!patient.isNull("id")) {
							bean.patientId = patient.getString("id");
							bean.type = patient.getString("type");
						}
						if (!patient.isNull("first_name")) {
							bean.fName = patient.getString("first_name");
							bean.lName = patient.getString("last_name");
							bean.patientName = patient.getString("first_name")
									+ " " + patient.getString("last_name");
							((TextView) findViewById(R.id.tv_name))
									.setText(bean.patientName);
						}
						if (!patient.isNull("gender")) {
							bean.Originalgender = patient.getString("gender");
							// Gender is shortened for display: "" gives "-", "male" in any case
							// gives "M", and any other value gives "F". The raw value is kept in
							// Originalgender for the appointment screen.
							if (patient.getString("gender").equalsIgnoreCase(""))
								bean.gender = "-";
							else if (patient.getString("gender")
									.equalsIgnoreCase("male"))
								bean.gender = "M";
							else
								bean.gender = "F";
						}
						// This text is set even when neither age nor gender was given. For
						// example, age_or_dob "34" and gender "male" show "34/M", and both null
						// show "/".
						if (!patient.isNull("age_or_dob")) {
							if (patient.getString("age_or_dob")
									.equalsIgnoreCase("0"))
								bean.age = "-";
							else
								bean.age = patient.getString("age_or_dob");
						}
						((TextView) findViewById(R.id.tv_age_gender))
								.setText(bean.age + "/" + bean.gender);

						if (!patient.isNull("add")) {
							bean.location = patient.getString("add");
							((TextView) findViewById(R.id.tv_location))
									.setText(bean.location);
						}
						if (!patient.isNull("phone_number")) {
							bean.contact_number = patient
									.getString("phone_number");
							((TextView) findViewById(R.id.tv_contact_number))
									.setText(bean.contact_number);
						}
						if (!patient.isNull("allergies")) {
							bean.known_allergies = patient
									.getString("allergies");
							((TextView) findViewById(R.id.tv_allergy))
									.setText(bean.known_allergies);
						}
						if (!patient.isNull("image")) {
							bean.image = patient.getString("image");
							ImageLoader.getInstance(
									ReferralPatientDetailScreen.this,
									R.drawable.patient).DisplayImage(bean.image,
									(ImageView) findViewById(R.id.iv_profile_pic));
						}

						if (!patient.isNull("email")) {
							bean.email = patient.getString("email");
						}
						if (!patient.isNull("country_code")) {
							bean.country_code = patient
									.getString("country_code");
						}
					}
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase(
						"action_Referral")) {
					// A successful decline returns RESULT_OK with "value" set to "del", so the
					// caller can tell it apart from an appointment result, which carries no data.
					Intent i = new Intent();
					i.putExtra("value", "del");
					setResult(Activity.RESULT_OK, i);
					finish();
				}

			} else if (responseData != null) {
				if (this != null)
				{
					// A failed check_Doctor reply only shows the name passed in the "name" intent
					// extra; any other failure shows the server's "message" in a dialog.
					if (responseData.getString("requestKey").equalsIgnoreCase(
							"check_Doctor")) {
						((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
					} else {
						showFailureDialog(responseData.getString("message"));
					}
				}
			} else {
				// A null response gets a short network error toast.
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}
		}

		catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Shows the server's failure text in a dialog that can be cancelled or closed with OK, without
	 * changing any screen state.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ReferralPatientDetailScreen.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert11 = alertDialog.create();
		alert11.show();
	}

	/**
	 * Every field starts as "" so the click handlers can call equalsIgnoreCase or pass extras
	 * before any reply has filled them.
	 */
	private class ContainerData {
		private String patientName = "";
		private String fName = "";
		private String lName = "";
		private String doctorName = "";
		private String patientId = "";
		private String doctorId = "";
		public String referId = "";
		public String age = "";
		public String gender = "";
		public String Originalgender = "";
		public String location = "";
		public String known_allergies = "";
		public String contact_number = "";
		public String attachment = "";
		public String note = "";
		public String image = "";
		public String referred_date = "";
		public String country_code = "";
		public String email = "";
		public String type = "";
	}
}

/*
 * Shows a referred doctor's profile and lets the user send that doctor a referral note, with an
 * optional image. On creation it posts the intent's "mobile" number and the stored token as a
 * check_Doctor request. getServerResponse fills the profile from the reply's "doctorArray" object;
 * when the check fails, it instead shows the intent's "name" and the matching phone contact's
 * photo. Submitting needs a non-empty note and posts send_Referral; a successful reply shows a
 * dialog that closes the screen with RESULT_OK after three seconds. The picked image path comes
 * back through onActivityResult and is held in upLoadImagePath until submission.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.ObviVioApplication;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Locale;
import java.util.Random;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDoctorDetailScreen extends Activity implements View.OnClickListener {

	/**
	 * Doctor id copied from the check_Doctor reply's "Id" field; stays empty when the reply omits
	 * it or the check fails.
	 */
	private String id = "";

	/**
	 * Created only for a successful check_Doctor reply that contains doctorArray, so it is null
	 * before that and after a failed check.
	 */
	private ContainerData bean;

	/**
	 * Raw string copies of the doctor's JSON fields; any key that is missing or JSON null leaves
	 * its field null.
	 */
	private class ContainerData {

		public String like, name, profession, qualification, address,
				unique_id, mobile_number;

		private String imageUrl, rating, certified;
	}

	/**
	 * Reapplies the app language on every resume. A LANG preference of "hi" (any case) selects
	 * Hindi and any other value selects English, by setting both the default Locale and the base
	 * context's resource configuration.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// ////////Locale Start///////////

		if (SharedPreferenceWriter.getInstance(getApplicationContext())
				.getString("LANG").equalsIgnoreCase("hi")) {
			Locale locale2 = new Locale("hi");
			Locale.setDefault(locale2);
			Configuration config2 = new Configuration();
			config2.locale = locale2;
			getBaseContext().getResources().updateConfiguration(
					config2,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
			Locale locale2 = new Locale("en");
			Locale.setDefault(locale2);
			Configuration config2 = new Configuration();
			config2.locale = locale2;
			getBaseContext().getResources().updateConfiguration(
					config2,
					getBaseContext().getResources().getDisplayMetrics());
		}

		// ////////Locale Ends///////////////
	}

	/**
	 * The layout must be set before initView looks up views, and check_Doctor starts the doctor
	 * lookup as soon as the screen is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral_doctor_detail_screen);
		initView();
		check_Doctor();

	}

	/**
	 * All three clickable views share this activity as listener, so their clicks are told apart by
	 * id in onClick.
	 */
	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_upload_documets).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		applyFonts();
	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_name),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_profession), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_like),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_qual),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_address),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_upload_documets), getAssets());
		UtilFunction.TypeFaceRegular(
				(EditText) findViewById(R.id.et_add_referall_note), getAssets());
		UtilFunction.TypeFaceRegular((Button) findViewById(R.id.btn_submit),
				getAssets());
	}

	/**
	 * A click sound plays before every action, including the back press.
	 */
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// Submission needs at least one non-whitespace character; for example "   " trims to
		// length 0 and only shows a toast. The analytics event fires whenever send_Referral is
		// called, whatever the server later replies.
		case R.id.btn_submit:
			if (((EditText) findViewById(R.id.et_add_referall_note)).getText()
					.toString().trim().length() > 0) {
				send_Referral();
				// pageHit for Refer a case
				googleAnalytic("Refer a case Exit");

			} else
				Toast.makeText(getApplicationContext(),
						"Please Add Referral Note", Toast.LENGTH_SHORT).show();

			break;

		// The picker opens only when checkSdCard passes; its result comes back under
		// REQUEST_CODE_IMAGEPIC.
		case R.id.tv_upload_documets:
			if (UtilFunction.checkSdCard()) {
				getImagePickerDialog(ReferralDoctorDetailScreen.this,
						REQUEST_CODE_IMAGEPIC);
			} else
				Toast.makeText(getApplicationContext(),
						getString(R.string.insert_an_sd_card),
						Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Sends a "Doctor" event, with the tag as its action and the fixed screen name, only when
	 * sIsGoogleAnalyticsWorking is set; otherwise it does nothing.
	 */
	public void googleAnalytic(String tag) {

		if (MyConstant.sIsGoogleAnalyticsWorking) {
			ObviVioApplication Myapp = (ObviVioApplication) getApplication();

			Tracker gaTracker = Myapp
					.getTracker();
			gaTracker.setScreenName("android_dr_refer_a_case");
			gaTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Doctor")
					.setAction(tag).build());

		}
	}

	/**
	 * Request codes keep activity results apart: 1000 for the image picker and 2000 for the
	 * cropper.
	 */
	private int REQUEST_CODE_CROP_IMAGE = 2000, REQUEST_CODE_IMAGEPIC = 1000;
	/**
	 * Empty means no document; send_Referral attaches a file only when this is non-null and
	 * non-blank.
	 */
	private String upLoadImagePath = "";

	/**
	 * A picker result that is neither OK nor canceled matches no branch, and the current path is
	 * kept.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGEPIC)
			try {
				// The label shows only the text after the last "/", so "/sdcard/docs/scan.jpg"
				// shows "scan.jpg". If the extra is missing, the path becomes null and substring
				// throws; the label is then left unchanged and send_Referral's null check treats
				// this as no document. A null data intent throws before the assignment, so the old
				// path is kept.
				upLoadImagePath = data.getStringExtra("filePath");
				((TextView) findViewById(R.id.tv_img_name))
						.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_img_name)).setText(upLoadImagePath
						.substring(upLoadImagePath.lastIndexOf("/") + 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		else if (requestCode == REQUEST_CODE_IMAGEPIC
				&& resultCode == RESULT_CANCELED) {
			upLoadImagePath = "";
			((TextView) findViewById(R.id.tv_img_name)).setVisibility(View.GONE);
		}
		else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/* Referral Check Doctor */
	public void check_Doctor() {
		// The method name "check_Doctor" is the requestKey value that getServerResponse compares
		// against. If building a part throws, the exception is only printed and no request goes
		// out.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("check_Doctor");
			reqEntity.addPart("phone_number", new StringBody(getIntent()
					.getStringExtra("mobile")));
			
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* Referral Send Doctor */
	public void send_Referral() {
		// The parts are the intent's "mobile" and "id" extras, the trimmed note, and the name
		// currently displayed (either the server's name or the intent's fallback "name"). The
		// token and the optional document follow.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("send_Referral");
			reqEntity.addPart("phone_number", new StringBody(getIntent()
					.getStringExtra("mobile")));
			reqEntity.addPart("patient_id", new StringBody(getIntent()
					.getStringExtra("id")));
			reqEntity.addPart("notes", new StringBody(((EditText)
					findViewById(R.id.et_add_referall_note)).getText().toString().trim()));
			reqEntity.addPart("to_name", new StringBody(((TextView)
					findViewById(R.id.tv_name)).getText().toString().trim()));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString("Token")));
			// Any non-blank path is sent with a fixed "image/jpg" type, whatever the file actually
			// holds.
			if (upLoadImagePath != null && upLoadImagePath.trim().length() > 0) {
				ContentBody user_pic = new FileBody(new File(upLoadImagePath),
						"image/jpg");
				reqEntity.addPart("document", user_pic);
			}

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply takes one of three paths: a status of "SUCCESS" (any case) is dispatched on
	 * requestKey, any other non-null reply takes the failure branch, and a null reply shows a
	 * network-error toast.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"check_Doctor")) {
					// Both sections are revealed before the data is parsed, so they appear even
					// when doctorArray is absent and the layout defaults show.
					findViewById(R.id.rl_image).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_others).setVisibility(View.VISIBLE);
					// Each field below is guarded by isNull, so a missing key leaves that view at
					// its layout default rather than failing the whole parse.
					if (!responseData.isNull("doctorArray")) {
						JSONObject obj = responseData.getJSONObject("doctorArray");
						bean = new ContainerData();
						if (!obj.isNull("Id")) {
							id = obj.getString("Id");
						}
						if (!obj.isNull("doctorUniqId")) {
							bean.unique_id = obj.getString("doctorUniqId");
						}
						if (!obj.isNull("Name")) {
							bean.name = obj.getString("Name");
							((TextView) findViewById(R.id.tv_name)).setText(bean.name);
						}
						if (!obj.isNull("mobileNumber")) {
							bean.mobile_number = obj.getString("mobileNumber");
						}
						if (!obj.isNull("Speciality")) {
							bean.profession = obj.getString("Speciality");
							((TextView) findViewById(R.id.tv_profession))
									.setText(bean.profession);
						}

						if (!obj.isNull("imageUrl")) {
							bean.imageUrl = obj.getString("imageUrl");
							// The default profile drawable is handed to the loader along with the
							// URL.
							ImageLoader.getInstance(this, R.drawable.profile_default)
									.DisplayImage(bean.imageUrl,
											(ImageView) findViewById(R.id.iv_profile_pic));

						}
						if (!obj.isNull("doctorRating")) {
							bean.rating = obj.getString("doctorRating");
							// The rating string is parsed as a number and truncated, so 3.7 counts
							// as 3: 0 to 4 light that many stars from the left, and any other
							// number, 5 and above or negative, lights all five. A non-numeric
							// rating throws, which the outer catch absorbs, so certificate, likes,
							// qualification and address are then left unset.
							if ((int) Double.parseDouble(bean.rating) == 0) {
								((ImageView) findViewById(R.id.iv_rating1))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating2))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating3))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating4))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating5))
										.setImageResource(R.drawable.rating_deactive);
							} else if ((int) Double.parseDouble(bean.rating) == 1) {
								((ImageView) findViewById(R.id.iv_rating1))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating3))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating4))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating5))
										.setImageResource(R.drawable.rating_deactive);
							} else if ((int) Double.parseDouble(bean.rating) == 2) {
								((ImageView) findViewById(R.id.iv_rating1))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating3))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating4))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating5))
										.setImageResource(R.drawable.rating_deactive);
							} else if ((int) Double.parseDouble(bean.rating) == 3) {
								((ImageView) findViewById(R.id.iv_rating1))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating3))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating4))
										.setImageResource(R.drawable.rating_deactive);
								((ImageView) findViewById(R.id.iv_rating5))
										.setImageResource(R.drawable.rating_deactive);
							} else if ((int) Double.parseDouble(bean.rating) == 4) {
								((ImageView) findViewById(R.id.iv_rating1))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating3))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating4))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating5))
										.setImageResource(R.drawable.rating_deactive);
							} else {
								((ImageView) findViewById(R.id.iv_rating1))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating2))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating3))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating4))
										.setImageResource(R.drawable.rating_active);
								((ImageView) findViewById(R.id.iv_rating5))
										.setImageResource(R.drawable.rating_active);
							}
						}
						// Only "Yes" (any case) shows the certified badge; any other non-null
						// value hides it.
						if (!obj.isNull("certificateStatus")) {
							bean.certified = obj.getString("certificateStatus");
							if (bean.certified.equalsIgnoreCase("Yes"))
								findViewById(R.id.iv_ceritifed).setVisibility(
										View.VISIBLE);
							else
								findViewById(R.id.iv_ceritifed).setVisibility(
										View.GONE);
						}
						// The count is shown as received with a suffix, so "12" displays as "12
						// Likes".
						if (!obj.isNull("likeCount")) {
							bean.like = obj.getString("likeCount");
							((TextView) findViewById(R.id.tv_like)).setText(bean.like
									+ " Likes");
						}
						if (!obj.isNull("qualification")) {
							bean.qualification = obj.getString("qualification");
							((TextView) findViewById(R.id.tv_qual))
									.setText(bean.qualification);
						}
						if (!obj.isNull("Address")) {
							bean.address = obj.getString("Address");
							((TextView) findViewById(R.id.tv_address))
									.setText(bean.address);
						}
					}
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"send_Referral")) {
					// The server's message text is what the confirmation dialog shows before the
					// screen closes.
					showConfirmationDialog(responseData.getString("message"));
				}
			} else if (responseData != null) {
				if (this != null) {
					// A failed check_Doctor still leaves the screen usable by falling back to
					// device data. Any other failed request shows the server's message and keeps
					// the screen open.
					if (responseData.getString("requestKey").equalsIgnoreCase(
							"check_Doctor"))
					{
						((TextView) findViewById(R.id.tv_name)).setText(getIntent()
								.getStringExtra("name"));
						// The lookup gives -1 when no contact matches. openPhoto returns null when
						// its cursor is null or empty or the blob is null, and in that case the
						// current picture is kept.
						long contactId = getContactIDFromNumber(getIntent()
								.getStringExtra("mobile"), getApplicationContext());
						Bitmap bitmap = openPhoto(contactId);
						if (bitmap != null)
							((ImageView) findViewById(R.id.iv_profile_pic))
									.setImageBitmap(bitmap);
						
					}
					else
						showFailureDialog(responseData.getString("message"));
				}
			} else
				Toast.makeText(getApplicationContext(),
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
		} catch (JSONException je) {
			// For example, a reply without "requestKey" or "message" lands here; the error is
			// printed and nothing is shown to the user.
			je.printStackTrace();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog can be cancelled and its OK button only dismisses it, so the user stays on this
	 * screen and can resubmit.
	 */
	public void showFailureDialog(String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ReferralDoctorDetailScreen.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog1 = alertDialog.create();
		alertDialog1.show();
	}

	/**
	 * Camera is the positive button and gallery the negative one. Both start TakeImage with a
	 * matching "from" extra and the given request code. mContext must be an Activity, because the
	 * result has to come back through its onActivityResult.
	 */
	public void getImagePickerDialog(Context mContext, int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setMessage(getString(R.string.choose_from))
				.setPositiveButton(getString(R.string.camera),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(mContext,
										TakeImage.class);
								intent.putExtra("from", "camera");
								((Activity) mContext).startActivityForResult(intent,
										requestCode);
							}
						})
				.setNegativeButton(getString(R.string.gallery),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(mContext,
										TakeImage.class);
								intent.putExtra("from", "gallery");
								((Activity) mContext).startActivityForResult(intent,
										requestCode);
							}
						});

		builder.show();
	}

	private void startCropImage(String from) {

		// The cropper works on upLoadImagePath with a 15:10 aspect ratio and scaling on. Its OK
		// result, under code 2000, reaches the last branch of onActivityResult and closes the
		// screen.
		Intent intent = new Intent(this, CropImage.class);
		System.out.println("$$$$$$$$$$path of Camera" + from);
		intent.putExtra("image-path", upLoadImagePath);
		intent.putExtra("scale", true);
		intent.putExtra("from", from);

		intent.putExtra("aspectX", 15);
		intent.putExtra("aspectY", 10);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);

	}

	private void showConfirmationDialog(String message) {
		try {
			final Dialog dialog = new Dialog(ReferralDoctorDetailScreen.this,
					R.style.ThemeD1NoTitleDim);

			dialog.setContentView(R.layout.qa_submit_dialog);
			// The dialog cannot be dismissed by the back key or an outside touch, so the delayed
			// task below is what closes it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			UtilFunction.TypeFaceRegular(
					(TextView) dialog.findViewById(R.id.tv_confirmation),
					getAssets());
			((TextView) dialog.findViewById(R.id.tv_confirmation))
					.setText(message);
			dialog.show();
			// The Handler binds to the calling thread's looper. After 3000 ms it dismisses the
			// dialog, sets RESULT_OK and finishes, but only if the dialog is still showing.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						try {
							dialog.dismiss();
							setResult(RESULT_OK);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the first row of the contact's photo subdirectory and decodes its blob. The result is
	 * null for a null cursor, no row, a null blob or undecodable bytes, and the cursor is closed
	 * in every case.
	 */
	public Bitmap openPhoto(long contactId) {
		Bitmap bitmap = null;
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(uri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = this.getContentResolver().query(
				photoUri,
				new String[] { ContactsContract.Contacts.Photo.PHOTO }, null,
				null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(0);
					if (data != null) {
						bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
								data));

					}
				}
			} finally {
				cursor.close();
			}
		}
		return bitmap;
	}

	public static long getContactIDFromNumber(String contactNumber,
			Context context) {
		// The number is URI-encoded so that characters such as "+" or spaces survive as one path
		// segment of the phone lookup URI.
		String UriContactNumber = Uri.encode(contactNumber);
		long phoneContactID = -1;
		Cursor contactLookupCursor = context.getContentResolver().query(
				Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						UriContactNumber),
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
						ContactsContract.PhoneLookup._ID }, null, null, null);
		// When several contacts match the number, the loop keeps overwriting the id, so the last
		// row wins; with no match the result stays -1.
		while (contactLookupCursor.moveToNext()) {
			phoneContactID = contactLookupCursor
					.getLong(contactLookupCursor
							.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
		}
		contactLookupCursor.close();

		return phoneContactID;
	}
}

/*
 * Shows a doctor's appointments for the date given in the launching intent and lets the doctor
 * mark attendance, cancel, reschedule, contact the patient and attach a document to an
 * appointment. Each action builds a multipart request carrying the stored token and hands it to
 * NetworkHandler. Responses reach getServerResponse, which branches on the requestKey field; its
 * values match the method names set on each RequestBean. Attendance and cancel responses trigger a
 * fresh fetch, so rows change only after the server answers. An upload is a chain of steps. The
 * row's upload button stores patientId and appontmentId, and openFourOptionDialog starts a picker.
 * onActivityResult stores the picked path and kind, then opens DocumentSelectionScreen, and the
 * result of that screen sends the upload using those shared fields.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity; it handles the title-bar buttons itself, and the inner ItemAdapter builds and
 * wires each appointment row.
 */
public class ListPatientMyAppointment extends Activity implements
		OnClickListener {
	private ListView listView;
	/**
	 * Replaced by a new list on each appointments response and passed to the new adapter, so row
	 * click handlers that index it by position see the rows on screen.
	 */
	private List<ItemRow> itemData;
	private ItemAdapter adapter;
	/**
	 * Holds a local file path for camera, gallery or file picks, or a Dropbox link when type is
	 * "drop". It is cleared to "" when a picked image cannot be decoded.
	 */
	private String upLoadImagePath = "";
	/**
	 * Set to "drop" for a Dropbox link and "" for a local file. It is read when the document-type
	 * screen returns, to choose how the upload is built.
	 */
	private String type = "";
	private DbxChooser mChooser;
	/**
	 * This field and appontmentId are set by the last tapped row's upload button and sent with the
	 * upload that follows.
	 */
	private String patientId;
	private String appontmentId;

	/**
	 * A "title" extra replaces the header text, and any "past" extra hides R.id.ll. The views are
	 * set up before the first fetch so the response handler can fill listView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_list_patient_my_appointment);
		if (getIntent() != null && getIntent().getStringExtra("title") != null) {
			((TextView) findViewById(R.id.tv_title))
					.setText(getIntent().getStringExtra("title"));
		}
		if (getIntent() != null && getIntent().getStringExtra("past") != null) {
			findViewById(R.id.ll).setVisibility(View.GONE);
		}
		initView();
		applyFonts();
		myAppointments();
	}

	/**
	 * One listed appointment, built from the Patient and Appointment objects of a response entry.
	 * status holds the "attended" value, and statusCheck holds "cancelled". dateOfAppointment is
	 * the display form "day Mon", while originalappointmentdate keeps the raw dash-separated date.
	 */
	private class ItemRow {
		String patientName;
		String id;
		String number;
		String email;
		String patientId;
		String address;
		String status;
		String dateOfAppointment;
		String imageUrl;
		String gender;
		String age;
		String countrycode;
		String timeslot;
		String statusCheck;
		String fname="";
		String lname="";
		String time_slot_id="";
		String clinic_id="";
		String originalappointmentdate;
		String appointmentType;

	}

	/**
	 * Binds the title-bar buttons to this activity's onClick and starts with an empty row list
	 * until the first response arrives.
	 */
	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_add_patient).setOnClickListener(this);
		findViewById(R.id.tv_view_request).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_searchlist);
		listView.setItemsCanFocus(false);
		itemData = new ArrayList<ListPatientMyAppointment.ItemRow>();
	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)),
				getAssets());
		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_add_patient)), getAssets());
		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_view_request)), getAssets());
	}

	/**
	 * Plays the click sound before any action, including going back.
	 */
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// Any other request code that returns RESULT_OK reaches the final branch of
		// onActivityResult. An OK result from AddPatient therefore closes this screen too.
		case R.id.tv_add_patient:
			Intent intent = new Intent(ListPatientMyAppointment.this,
					AddPatient.class);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		// Forwards this screen's own "date" extra. ViewRequest returning result code 12 refreshes
		// the list, while RESULT_OK falls through to the closing branch.
		case R.id.tv_view_request:
			Intent intent1 = new Intent(ListPatientMyAppointment.this,
					ViewRequest.class);
			intent1.putExtra("date", getIntent().getStringExtra("date"));
			startActivityForResult(intent1, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;

		}
	}

	/**
	 * Branches are checked in order, and the final one catches any RESULT_OK not matched earlier.
	 * A new request code must be placed before it, or it will close the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dropbox pick, started with request code 12: the direct link becomes the upload source,
		// and the document type is asked next.
		if (requestCode == 12) {
			if (resultCode == Activity.RESULT_OK) {
				DbxChooser.Result result = new DbxChooser.Result(data);
				upLoadImagePath = result.getLink().toString();
				type = "drop";
				Intent intent = new Intent(ListPatientMyAppointment.this,
						DocumentSelectionScreen.class);
				intent.putExtra("title", "Upload Document as");
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

			}
		} else if (requestCode == 2) {

			// File-picker result, request code 2: the chosen path arrives in "FILEPATH" and is
			// uploaded as a local file.
			if (resultCode == RESULT_OK) {
				if (data != null) {

					upLoadImagePath = data.getStringExtra("FILEPATH");
					type = "";
					Intent intent = new Intent(ListPatientMyAppointment.this,
							DocumentSelectionScreen.class);
					intent.putExtra("title", "Upload Document as");
					startActivityForResult(intent, 1001);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

				}
			}
		} else if (requestCode == 4) {
			// Camera or gallery result, request code 4. A "filePath" equal to "http" in any case
			// is rejected with a toast.
			if (resultCode == RESULT_OK) {

				if (!data.getStringExtra("filePath")
						.equalsIgnoreCase("http")) {

					upLoadImagePath = data
							.getStringExtra("filePath");
					type = "";
					Bitmap bitmap = null;
					// The decode only checks that the file is a readable image; the bitmap is not
					// used afterward.
					bitmap = BitmapFactory.decodeFile(upLoadImagePath);
					if (bitmap != null) {
						Intent intent = new Intent(
								ListPatientMyAppointment.this,
								DocumentSelectionScreen.class);
						intent.putExtra("title", "Upload Document as");
						startActivityForResult(intent, 1001);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

					} else {
						upLoadImagePath = "";
						Toast.makeText(
								ListPatientMyAppointment.this
										.getApplicationContext(),
								getString(R.string.image_not_supported),
								Toast.LENGTH_SHORT).show();

					}

				} else {
					Toast.makeText(
							ListPatientMyAppointment.this
									.getApplicationContext(),
							getString(R.string.image_not_supported),
							Toast.LENGTH_SHORT).show();

				}
			}
		} else if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
			// The document type picked on DocumentSelectionScreen arrives in "result" and becomes
			// the upload's type part. Any exception here is printed and no request is sent.
			try {
				if (!type.equalsIgnoreCase("drop")) {
					// Local source: the path goes in as a file part, with empty image_url and ext.
					uploadImageOrPrescription(upLoadImagePath,
							data.getStringExtra("result"), "", "");
				} else {
					// Dropbox source: no file part is sent. The link goes as image_url and ext is
					// the text after the last '.', so a link ending "scan.pdf" gives "pdf". A link
					// with no '.' gives lastIndexOf -1, so ext becomes the whole link.
					uploadImageOrPrescription("",
							data.getStringExtra("result"),
							upLoadImagePath,
							upLoadImagePath.substring(upLoadImagePath
									.lastIndexOf(".") + 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (resultCode == 12 && requestCode == 1) {
			myAppointments();

		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				myAppointments();
			}
		} else if (resultCode == RESULT_OK) {
			// Passes OK on to the screen that started this one, then closes.
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The type parameter hides the field of the same name, so the uploaded type is the document
	 * type from DocumentSelectionScreen. appointId and patientId come from the last tapped row. If
	 * building a part throws, the error is logged and nothing is sent.
	 */
	public void uploadImageOrPrescription(String path, String type,
			String image_url, String ext) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("uploadImageOrPrescription");
			reqEntity
					.addPart(
							"token",
							new StringBody(
									SharedPreferenceWriter
											.getInstance(
													getApplicationContext())
											.getString("Token")));

			reqEntity.addPart("appointId",
					new StringBody(appontmentId));
			reqEntity.addPart("patientId",
					new StringBody(patientId));
			reqEntity.addPart("type",
					new StringBody(type));
			reqEntity.addPart("image_url",
					new StringBody(image_url));
			reqEntity.addPart("ext", new StringBody(ext));

			// A document part is added only for a non-empty path, and it is always labelled
			// image/jpg whatever the file is.
			if (path != null && !path.equalsIgnoreCase("")) {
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
	 * Fetches the list for the launching intent's "date" extra with side fixed to "home". It runs
	 * on start and after each attendance, cancel or reschedule change.
	 */
	public void myAppointments() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("myAppointments");
			reqEntity
					.addPart(
							"token",
							new StringBody(
									SharedPreferenceWriter
											.getInstance(
													getApplicationContext())
											.getString("Token")));

			reqEntity.addPart("date", new StringBody(getIntent()
					.getStringExtra("date")));
			reqEntity.addPart("side", new StringBody("home"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends only the token and appointment id; the response handler then reloads the list.
	 */
	public void cancelAppointment(String id) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("cancelAppointment");
			reqEntity
					.addPart(
							"token",
							new StringBody(
									SharedPreferenceWriter
											.getInstance(this)
											.getString("Token")));
			reqEntity.addPart("appointId", new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * A null response, a missing status, or a status other than SUCCESS (in any case) goes to the
	 * failure path before requestKey is read. The server's message is shown in a dialog, or a
	 * "Network Error" toast when there is no response at all.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData == null || responseData.isNull("status")
					|| !responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData != null) {
					showFailureDialog(responseData.getString("message"));
				} else {
					Toast.makeText(getApplicationContext(), "Network Error",
							Toast.LENGTH_SHORT).show();
				}
			} else if (responseData.getString("requestKey").equalsIgnoreCase(
					"myAppointments")) {
				// A new list on each fetch, so rows from the earlier result are not merged in.
				itemData = new ArrayList<ListPatientMyAppointment.ItemRow>();
				if (!responseData.isNull("response")) {
					JSONArray array = responseData.getJSONArray("response");
					if (array != null && array.length() > 0) {
						int pendinCount = 0;
						for (int i = 0; i < array.length(); i++) {
							ItemRow data = new ItemRow();
							JSONObject obj = array.getJSONObject(i);
							JSONObject appointment = obj
									.getJSONObject("Appointment");
							// Emergency appointments are skipped entirely: they are neither listed
							// nor counted as pending.
							if(appointment.getString("appointment_type").equalsIgnoreCase(("Emergency")))
							{
							  }else{
							
							// Pending appointments are only counted for the badge, never listed;
							// every other status becomes a row.
							if(appointment.getString("status").equalsIgnoreCase("pending"))
							{
								pendinCount++;
							}else
							{
								JSONObject pat = obj.getJSONObject("Patient");
								data.patientName = pat.getString("first_name")
										+ " " + pat.getString("last_name");
								data.fname = pat.getString("first_name");
								data.lname = pat.getString("last_name");
								data.gender = pat.getString("gender");
								data.age = pat.getString("age_or_dob");
								data.countrycode = pat.getString("country_code");
								data.status = appointment.getString("attended");
								data.number = pat.getString("phone_number");
								data.email = pat.getString("email");
								data.patientId = appointment
										.getString("patient_id");
								data.appointmentType = appointment
										.getString("appointment_type");
								data.originalappointmentdate = appointment.getString("date_of_appointment");
								// The date is split on '-'. The first token is skipped, the second
								// is the month number and the third is kept as the day. A date
								// "yyyy-03-07" displays as "07 Mar". A month that does not parse
								// throws, and the catch below drops the rest of the response.
								String d = appointment.getString("date_of_appointment");
								StringTokenizer st = new StringTokenizer(d, "-");
								st.nextToken();
								String m = numberToDecemberConversion(Integer.parseInt(st.nextToken()));

								data.dateOfAppointment = st.nextToken() + " " + m;
								data.timeslot = appointment.getString("time_slot");
								data.imageUrl = pat.getString("ImageUrl");
								data.address = pat.getString("address");
								data.id = appointment.getString("id");
								data.statusCheck = appointment
										.getString("cancelled");
								data.time_slot_id = appointment
										.getString("time_slot_id");
								data.clinic_id = pat
										.getString("clinic_id");
								itemData.add(data);
							}}
						}
						// The badge shows the pending count and is hidden when the count is zero.
						if(pendinCount==0)
						{
							((TextView) findViewById(R.id.tv_notification_circle)).setText(""+pendinCount);
							((TextView) findViewById(R.id.tv_notification_circle)).setVisibility(View.GONE);
						}else
						{
							((TextView) findViewById(R.id.tv_notification_circle)).setText(""+pendinCount);
							((TextView) findViewById(R.id.tv_notification_circle)).setVisibility(View.VISIBLE);
						}
						// A new adapter over the new list replaces the old one, so its data and
						// itemData are the same list.
						adapter = new ItemAdapter(
								ListPatientMyAppointment.this,
								R.layout.custom_view_appointment_archieve,
								itemData);
						listView.setAdapter(adapter);

						// A zero delay posts the refresh to run after the current pass of the main
						// loop, once setAdapter has been applied.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}, 0);
					} else {
						((TextView) findViewById(R.id.tv_notification_circle)).setVisibility(View.GONE);
						// An empty response array clears the list by attaching an adapter over a
						// new empty list.
						itemData = new ArrayList<ListPatientMyAppointment.ItemRow>();
						adapter = new ItemAdapter(
								ListPatientMyAppointment.this,
								R.layout.custom_view_appointment_archieve,
								itemData);
						listView.setAdapter(adapter);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}, 0);
					}
				}else
				{
					((TextView) findViewById(R.id.tv_notification_circle)).setVisibility(View.GONE);
				}
			} else if (responseData.getString("requestKey").equalsIgnoreCase(
					"uploadImageOrPrescription")) {
				// Upload success shows the server's message in a dialog that only OK closes.
				showSuccessDialog(responseData.getString("message"));

			} else if (responseData.getString("requestKey").equalsIgnoreCase(
					"updateAttendStatus")) {
				// Attendance changed on the server; reloading redraws the row's switch from the
				// new "attended" value.
				myAppointments();
			} else if (responseData.getString("requestKey").equalsIgnoreCase(
					"cancelAppointment")) {
				// Cancellation done on the server; reloading shows the updated cancelled flag.
				myAppointments();
			}
		} catch (JSONException e1) {
			// A missing or mistyped JSON key stops handling at that point, with only a stack trace
			// printed.
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Maps 1–12 to a three-letter English month name, so 10 gives "Oct"; any other number gives
	 * "".
	 */
	public	String numberToDecemberConversion(int n)
	{
		if(n==1)
			return "Jan";
		else if(n==2)
			return "Feb";
		else if(n==3)
			return "Mar";
		else if(n==4)
			return "Apr";
		else if(n==5)
			return "May";
		else if(n==6)
			return "Jun";
		else if(n==7)
			return "Jul";
		else if(n==8)
			return "Aug";
		else if(n==9)
			return "Sep";
		else if(n==10)
			return "Oct";
		else if(n==11)
			return "Nov";
		else if(n==12)
			return "Dec";
		else 
			return "";
		
	}

	/**
	 * Cancelable, so back or an outside tap also dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Not cancelable, so the user must press OK.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Parses dateString with the given pattern, or with the default SimpleDateFormat pattern when
	 * the pattern is null. It returns epoch milliseconds, or -1 when parsing fails.
	 */
	public Long convertTime(String dateString, String dateFormatString) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat;
		if (dateFormatString != null) {
			dateFormat = new SimpleDateFormat(dateFormatString);
		} else {
			dateFormat = new SimpleDateFormat();
		}

		try {
			Date convertedDate = dateFormat.parse(dateString);

			cal.setTime(convertedDate);
		} catch (Exception e) {
			e.printStackTrace();
			return -1l;
		}

		return cal.getTimeInMillis();

	}

	/**
	 * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class NewsHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_image_date;
		TextView tv_address;
		TextView tv_status;
		ImageView ivImage;
		ImageView iv_switch;
		TextView tv_call;
		TextView tv_msg;
		TextView tv_email;
		TextView tv_reschedule;
		TextView tv_delete;
		TextView tv_upload;
		TextView tv_view;
		LinearLayout ll_views;
		LinearLayout ll_top;
		LinearLayout ll_reschedule_delete;

		RelativeLayout rl_details;
		HorizontalScrollView horizontalScrollView;
		ImageView iv_reschedule, iv_cancel;
		TextView tv_appointmenttype;
	}

	/**
	 * Builds appointment rows. Because recycled rows change position, every listener is set again
	 * on each bind rather than once at inflation.
	 */
	public class ItemAdapter extends ArrayAdapter<ItemRow> {
		Context context;
		int layoutResID;
		List<ItemRow> data = null;

		public ItemAdapter(Context context, int layoutResourceId,
				List<ItemRow> data) {
			super(context, layoutResourceId, data);
			this.data = data;
			this.context = context;
			layoutResID = layoutResourceId;
		}

		/**
		 * Inflates and caches views only for new rows. The display state and all click listeners
		 * are then set again for the given position on every call.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NewsHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				convertView = inflater.inflate(layoutResID, parent, false);
				holder = new NewsHolder();
				holder.iv_switch = (ImageView) convertView
						.findViewById(R.id.iv_switch);
				holder.iv_reschedule = (ImageView) convertView
						.findViewById(R.id.iv_reschedule);
				holder.iv_cancel = (ImageView) convertView
						.findViewById(R.id.iv_cancel);
				holder.horizontalScrollView = (HorizontalScrollView) convertView
						.findViewById(R.id.hs);
				// The scroll offset is 200 dp converted to pixels. It is reapplied on every bind
				// so a recycled row does not keep a scroll left by a swipe.
				holder.horizontalScrollView.scrollTo(convertToPixel(200,
						context), 0);
				holder.ll_views = (LinearLayout) convertView
						.findViewById(R.id.ll_views);
				holder.ll_top = (LinearLayout) convertView
						.findViewById(R.id.ll_top);
				holder.ll_reschedule_delete = (LinearLayout) convertView
						.findViewById(R.id.ll_reschedule_delete);
				holder.rl_details = (RelativeLayout) convertView
						.findViewById(R.id.rl_details);
				holder.tv_call = (TextView) convertView
						.findViewById(R.id.tv_call);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.tv_email = (TextView) convertView
						.findViewById(R.id.tv_email);
				holder.tv_reschedule = (TextView) convertView
						.findViewById(R.id.tv_reschedule);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.tv_image_date = (TextView) convertView
						.findViewById(R.id.tv_image_date);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);

				holder.tv_upload = (TextView) convertView
						.findViewById(R.id.tv_upload);
				holder.tv_appointmenttype = (TextView) convertView
						.findViewById(R.id.tv_appointmenttype);
				holder.tv_view = (TextView) convertView
						.findViewById(R.id.tv_view);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);

				holder.ivImage = (ImageView) convertView
						.findViewById(R.id.iv_image);
				// Widens the details panel to the full screen width.
				setWidth(holder.rl_details);
				applyfonts(convertView);
				convertView.setTag(holder);
				if (position == 4 || position == 5 || position == 6
						|| position == 7 || position == 3 || position == 2
						|| position == 1 || position == 0) {
					notifyDataSetChanged();
				}

			} else {
				holder = (NewsHolder) convertView.getTag();
			}
			holder.horizontalScrollView.scrollTo(convertToPixel(200, context), 0);

			holder.horizontalScrollView
					.setOnTouchListener(new OnSwipeTouchListener(
							holder.horizontalScrollView, 1,
							getApplicationContext()));
			// Sends the opposite of the current status: "no" becomes "yes", and any other value
			// becomes "no". The switch image changes only after the reload that follows the
			// response.
			holder.iv_switch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					UtilFunction.playSound(getApplicationContext());
					if (data.get(position).status.equalsIgnoreCase("no")) {
						updateAttendStatus(data.get(position).id, "yes");
					} else {
						updateAttendStatus(data.get(position).id, "no");
					}
				}
			});
			// "no" shows the red switch rotated 180°. Any other value shows the other image
			// unrotated, and the rotation is reset because the row may be recycled.
			if (data.get(position).status.equalsIgnoreCase("no")) {
				holder.iv_switch.setImageResource(R.drawable.red_switch);
				holder.iv_switch.setRotation(180);
			} else {
				holder.iv_switch.setRotation(0);
				holder.iv_switch
						.setImageResource(R.drawable.notification_button);
			}

			// The status label shows only when the appointment's cancelled flag is "yes".
			if (data.get(position).statusCheck.equalsIgnoreCase("yes")) {
				holder.tv_status.setVisibility(View.VISIBLE);
			} else {
				holder.tv_status.setVisibility(View.GONE);
			}
			
			holder.tv_appointmenttype.setText(data.get(position).appointmentType);
			holder.tv_image_date.setText(data.get(position).dateOfAppointment);
			holder.tv_name.setText(data.get(position).patientName);
			// The time slot is split on newlines and its first three parts are joined with spaces.
			// If there are fewer than three parts, nextToken throws and the raw slot text is
			// shown.
			StringTokenizer st=new StringTokenizer(data.get(position).timeslot,"\n");
		try {
			String time=st.nextToken();
			String am=st.nextToken();
			holder.tv_time.setText(time+" "+am+" "+st.nextToken());
		} catch (Exception e) {
			e.printStackTrace();
			holder.tv_time.setText(data.get(position).timeslot);
		}
			holder.tv_address.setText(data.get(position).address);

			// Loads the patient's photo, with profile_default as the placeholder image.
			ImageLoader.getInstance(ListPatientMyAppointment.this,
					R.drawable.profile_default).DisplayImage(
					data.get(position).imageUrl, holder.ivImage);

			// Opens the dialer with the number pre-filled but does not place the call.
			holder.tv_call.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					UtilFunction.playSound(getApplicationContext());
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + itemData.get(position).number));
					startActivity(intent);
				}
			});
			// Opens the document viewer for this patient, passing the raw appointment date.
			holder.tv_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					UtilFunction.playSound(getApplicationContext());
					Intent intent = new Intent(
							ListPatientMyAppointment.this,
							DocumentSelectionScreenDoctorSide.class);
					intent.putExtra("title", "View Documents");
					intent.putExtra("id", itemData.get(position).patientId);
					intent.putExtra("dop", itemData.get(position).originalappointmentdate);
					startActivity(intent);
				}
			});
			// The message/rfc822 type makes the chooser offer email apps, with the patient's
			// address as recipient.
			holder.tv_email.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					UtilFunction.playSound(getApplicationContext());
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { itemData
							.get(position).email });
					email.setType("message/rfc822");
					startActivity(Intent.createChooser(email,
							"Choose an Email client :"));
				}
			});
			// Opens an SMS compose screen addressed to the patient's number.
			holder.tv_msg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					UtilFunction.playSound(getApplicationContext());
					String number = itemData.get(position).number;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.fromParts("sms", number, null)));
				}
			});
			// Stores this row's patient and appointment ids in the activity fields before opening
			// the picker. The upload sent after the picker chain uses whichever row was tapped
			// last.
			holder.tv_upload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					UtilFunction.playSound(getApplicationContext());
					patientId = itemData.get(position).patientId;
					appontmentId = itemData.get(position).id;
					openFourOptionDialog();
				}
			});

			// Photo and name both open the patient profile with the same extras.
			holder.ivImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent = new Intent(
							ListPatientMyAppointment.this,
							ViewPatientProfile.class);
					intent.putExtra("id", itemData.get(position).patientId);
					intent.putExtra("doa", itemData.get(position).originalappointmentdate);
					intent.putExtra("appointid", itemData.get(position).id);intent.putExtra("exsist","Yes");
					startActivity(intent);

				}
			});
			holder.tv_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					Intent intent = new Intent(
							ListPatientMyAppointment.this,
							ViewPatientProfile.class);
					intent.putExtra("id", itemData.get(position).patientId);
					intent.putExtra("doa", itemData.get(position).originalappointmentdate);
					intent.putExtra("appointid", itemData.get(position).id);intent.putExtra("exsist","Yes");
					startActivity(intent);

				}
			});
			// Home visits never show the reschedule/cancel panel. For other types the panel is
			// shown, then the date check below may hide it. The two icons stay hidden in both
			// cases.
			if (data.get(position).appointmentType.equalsIgnoreCase("Home Visit")) {
				holder.iv_reschedule.setVisibility(View.GONE);
				holder.iv_cancel.setVisibility(View.GONE);
				holder.ll_reschedule_delete.setVisibility(View.GONE);
			} else {
				holder.iv_reschedule.setVisibility(View.GONE);
				holder.iv_cancel.setVisibility(View.GONE);
				holder.ll_reschedule_delete.setVisibility(View.VISIBLE);
				// Hide reschedule/cancel once today's slot has started or the date is past in this month
				try {
					// The raw date splits on '-' into year, month and day. Calendar.MONTH counts
					// from 0, hence the +1 before comparing.
					StringTokenizer st1=new StringTokenizer(data.get(position).originalappointmentdate,"-");
					 Calendar cal=Calendar.getInstance();
					 String year=st1.nextToken();String month=st1.nextToken();String day=st1.nextToken();
					 if (cal.get(Calendar.YEAR)==Integer.parseInt(year) && (cal.get(Calendar.MONTH))+1==Integer.parseInt(month) && cal.get(Calendar.DATE)==Integer.parseInt(day)) 
					 {
						 
						    // This reads tv_time as it was set earlier in this bind, so it must
						    // run after the time slot text is filled in. The first space-separated
						    // token is split on ':' into hour and minute. For example, a slot of
						    // "09:15" hides the buttons from 09:15 on. An AM/PM token after the
						    // time turns the hour into the 0–23 hour of the day before comparing.
						    StringTokenizer st2=new StringTokenizer(holder.tv_time.getText().toString()," ");
							StringTokenizer st3=new StringTokenizer(st2.nextToken(),":");
							String hour=st3.nextToken();
							String minute=st3.nextToken();
							int h=Integer.parseInt(hour);
							String ampm=st2.hasMoreTokens()?st2.nextToken():"";
							if(ampm.equalsIgnoreCase("PM") && h<12)
								h+=12;
							else if(ampm.equalsIgnoreCase("AM") && h==12)
								h=0;
							// The panel hides once the current hour is past the slot's hour, or is
							// equal and the minute has been reached.
							if(cal.get(Calendar.HOUR_OF_DAY)>h)
							{
								holder.iv_reschedule.setVisibility(View.GONE);
								holder.iv_cancel.setVisibility(View.GONE);
								holder.ll_reschedule_delete.setVisibility(View.GONE);
							}else if (cal.get(Calendar.HOUR_OF_DAY)==h && cal.get(Calendar.MINUTE)>=Integer.parseInt(minute)) {
								holder.iv_reschedule.setVisibility(View.GONE);
								holder.iv_cancel.setVisibility(View.GONE);
								holder.ll_reschedule_delete.setVisibility(View.GONE);
							}

					 }
					 else if (cal.get(Calendar.YEAR)==Integer.parseInt(year) && (cal.get(Calendar.MONTH))+1==Integer.parseInt(month) && cal.get(Calendar.DATE)>Integer.parseInt(day)) {
						 holder.iv_reschedule.setVisibility(View.GONE);
							holder.iv_cancel.setVisibility(View.GONE);
							holder.ll_reschedule_delete.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}                                                                               
			}
			// Passes the patient and slot details to CreateAppointment with request code 200; a
			// RESULT_OK return reloads the list.
			holder.tv_reschedule.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(
							ListPatientMyAppointment.this,
							CreateAppointment.class);
					intent.putExtra("fname", data.get(position).fname);
					intent.putExtra("lname", data.get(position).lname);
					intent.putExtra("code", data.get(position).countrycode);
					intent.putExtra("mobile", data.get(position).number);
					intent.putExtra("image", data.get(position).imageUrl);
					intent.putExtra("email", data.get(position).email);
					intent.putExtra("gender", data.get(position).gender);
					intent.putExtra("dob", data.get(position).age);
					intent.putExtra("appoit_id", data.get(position).id);
					intent.putExtra("clinic_id", data.get(position).clinic_id);
					intent.putExtra("time_slot_id",
							data.get(position).time_slot_id);
					intent.putExtra("timeslot", data.get(position).timeslot);
					intent.putExtra("address", data.get(position).address);
					intent.putExtra("originalappointmentdate", data.get(position).originalappointmentdate);
					startActivityForResult(intent, 200);
				}
			});

			// Asks for confirmation first. Only the positive button sends the cancel request, and
			// the negative one just closes the dialog.
			holder.tv_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							ListPatientMyAppointment.this);
					dialog.setMessage(getString(R.string.do_you_want_to_cancel));
					dialog.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface d,
										int arg1) {
									cancelAppointment(data.get(position).id);
								}
							});
					dialog.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					dialog.show();

				}
			});
			return convertView;
		}

		/**
		 * Offers four sources, each started with a request code that onActivityResult handles:
		 * Dropbox 12, gallery and camera 4, files 2.
		 */
		public void openFourOptionDialog() {

			final Dialog dialog = new Dialog(ListPatientMyAppointment.this,
					R.style.ThemeDialogCustom);
			dialog.setContentView(R.layout.upload_four_options);
			dialog.show();

			// Asks the Dropbox chooser for a direct link, which arrives in onActivityResult under
			// code 12.
			dialog.findViewById(R.id.ll_dropbox).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
							mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK).launch(
									ListPatientMyAppointment.this, 12);
							dialog.dismiss();
						}
					});

			// Gallery and camera both require the SD card check. Without a card a toast is shown
			// and the dialog stays open.
			dialog.findViewById(R.id.ll_gallery).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilFunction.checkSdCard()) {
						Intent intent = new Intent(
								ListPatientMyAppointment.this,
								TakeImage.class);
						intent.putExtra("from", "gallery");
						startActivityForResult(intent, 4);
						dialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.insert_an_sd_card),
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			// Camera shares request code 4 with the gallery; TakeImage is told which source to use
			// by the "from" extra.
			dialog.findViewById(R.id.ll_camera).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilFunction.checkSdCard()) {
						Intent intent = new Intent(
								ListPatientMyAppointment.this,
								TakeImage.class);
						intent.putExtra("from", "camera");
						startActivityForResult(intent, 4);
						dialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.insert_an_sd_card),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			// The file browser opens without the SD card check and returns under request code 2.
			dialog.findViewById(R.id.ll_documents).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(
							ListPatientMyAppointment.this, FileSelect.class),
							2);
					dialog.dismiss();
				}
			});

		}

		/**
		 * The cast assumes the panel sits in a LinearLayout; its width is set to the screen width
		 * in pixels.
		 */
		private void setWidth(RelativeLayout layout) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;

			android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) layout
					.getLayoutParams();
			params.width = width;
			layout.setLayoutParams(params);
		}

		/**
		 * Applies the regular font to the row's text views and the bold font to the status label.
		 */
		private void applyfonts(View holder) {
			UtilFunction.TypeFaceRegular(
					((TextView) holder.findViewById(R.id.tv_address)),
					getAssets());
			UtilFunction.TypeFaceRegular(
					((TextView) holder.findViewById(R.id.tv_call)), getAssets());
			UtilFunction.TypeFaceRegular(
					((TextView) holder.findViewById(R.id.tv_email)), getAssets());
			UtilFunction.TypeFaceRegular(
					((TextView) holder.findViewById(R.id.tv_image_date)),
					getAssets());
			UtilFunction.TypeFaceRegular(
					((TextView) holder.findViewById(R.id.tv_msg)), getAssets());
			UtilFunction.TypeFaceRegular(
					((TextView) holder.findViewById(R.id.tv_name)), getAssets());
			UtilFunction.TypeFaceRegular(
					((TextView) holder.findViewById(R.id.tv_time)), getAssets());
			UtilFunction.TypeFaceRegular(
					((TextView) holder.findViewById(R.id.tv_upload)),
					getAssets());
			UtilFunction.TypeFaceRegular(
					((TextView) holder.findViewById(R.id.tv_view)), getAssets());

			UtilFunction.TypeFaceBold(
					((TextView) holder.findViewById(R.id.tv_status)), getAssets());
		}

		/**
		 * Converts dp to pixels, rounding to the nearest pixel: 200 dp at density 2.0 gives 400.5,
		 * which truncates to 400.
		 */
		public int convertToPixel(int in, Context context) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) ((in * scale) + 0.5f);
		}
	}

	/**
	 * Sends the new attended value for one appointment. The response triggers a reload, which
	 * redraws the row.
	 */
	public void updateAttendStatus(String appointId, String status) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("updateAttendStatus");
			reqEntity
					.addPart(
							"token",
							new StringBody(
									SharedPreferenceWriter
											.getInstance(
													getApplicationContext())
											.getString("Token")));

			reqEntity.addPart("appointId",
					new StringBody(appointId));
			reqEntity.addPart("status",
					new StringBody(status));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
}

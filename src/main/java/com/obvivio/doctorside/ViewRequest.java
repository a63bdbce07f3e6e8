/*
 * Lists the patient appointment requests for the date in the launching intent, leaving out
 * emergency requests, and lets the user confirm or reject each one. initView starts
 * getPatientRequests. getServerResponse then branches on the reply's requestKey. A list reply
 * replaces names and sets a new SearchAdapter. A confirm or reject reply sets result to 12 and
 * shows a dialog whose OK button reloads the list. Back actions return result, so the caller
 * learns whether any request was answered, while home returns RESULT_OK instead.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewRequest extends Activity implements View.OnClickListener {
	/**
	 * Rows on screen; the row text and the confirm and reject handlers all read this field at call
	 * time.
	 */
	ArrayList<DataContainer> names = new ArrayList<DataContainer>();
	/**
	 * 0 until a confirm or reject succeeds, then 12; returned by back and iv_back.
	 */
	int result = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_request);
		initView();
		
		TextView tv=(TextView) findViewById(R.id.tv_title);
		UtilFunction.TypeFaceRegular(tv, getAssets());
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		// Called from onCreate, so the request goes out before the title font is applied; the
		// reply arrives later through getServerResponse.
		getPatientRequests();
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(result);
			finish();
			break;
		case R.id.iv_home:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * Sends the stored token and the date extra; exceptions while building or starting the request
	 * are logged and dropped.
	 */
	public void getPatientRequests() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("getPatientRequests");
			reqEntity.addPart(
					"token",
					new StringBody(
							SharedPreferenceWriter.getInstance(this).getString(
									"Token")));
			reqEntity.addPart("date", new StringBody(getIntent()
					.getStringExtra("date")));
			NetworkHandler handler = new NetworkHandler(rBean);
			handler.execute(reqEntity);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + ex.toString());
		}
	}

	/**
	 * Posts the appointment id as "appointId"; a success reply sets result to 12, and its dialog
	 * reloads the list.
	 */
	public void confirmAppointment(String appointmentId) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("confirmAppointment");
			reqEntity.addPart(
					"token",
					new StringBody(
							SharedPreferenceWriter.getInstance(this).getString(
									"Token")));
			reqEntity
					.addPart("appointId", new StringBody(appointmentId));
			NetworkHandler handler = new NetworkHandler(rBean);
			handler.execute(reqEntity);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + ex.toString());
		}
	}

	/**
	 * Same as confirmAppointment except for the method name, which getServerResponse matches to
	 * tell the two replies apart.
	 */
	public void rejectAppointment(String appointmentId) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("rejectAppointment");
			reqEntity.addPart(
					"token",
					new StringBody(
							SharedPreferenceWriter.getInstance(this).getString(
									"Token")));
			reqEntity
					.addPart("appointId", new StringBody(appointmentId));
			NetworkHandler handler = new NetworkHandler(rBean);
			handler.execute(reqEntity);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + ex.toString());
		}
	}

	public void getServerResponse(JSONObject response) {
		try {
			if (response != null && !response.isNull("status")
					&& response.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (response.getString("requestKey").equalsIgnoreCase(
						"getPatientRequests")) {
					SearchAdapter adapter = null;
					// The field is replaced once parsing completes. The row click handlers read names, so
					// they stay in step with the adapter built from it.
					ArrayList<DataContainer> parsed = new ArrayList<DataContainer>();
					// When "response" is null, names and the current adapter are left unchanged.
					if (!response.isNull("response")) {
						JSONArray jsonArray = response.getJSONArray("response");
						for (int i = 0; i < jsonArray.length(); i++) {
							DataContainer bean = new DataContainer();
							// The name stays null when first_name is absent; last_name is added
							// only after a first name, for example "Ana" and "Ruiz" give "Ana
							// Ruiz".
							if (!jsonArray.getJSONObject(i).isNull("first_name")) {
								if (!jsonArray.getJSONObject(i).isNull(
										"last_name")) {
									bean.name = jsonArray.getJSONObject(i)
											.getString("first_name")
											+ " "
											+ jsonArray.getJSONObject(i)
													.getString("last_name");
								} else {
									bean.name = jsonArray.getJSONObject(i)
											.getString("first_name");
								}
							}
							// These fields use getString, so one missing key throws, ends the
							// loop, and skips the assignment to names; the old list then stays on
							// screen.
							bean.id = jsonArray.getJSONObject(i).getString(
									"appointId");
							bean.email = jsonArray.getJSONObject(i).getString(
									"email");
							bean.imageurl = jsonArray.getJSONObject(i)
									.getString("ImageUrl");
							bean.address = jsonArray.getJSONObject(i).getString(
									"address");
							bean.timeslot = jsonArray.getJSONObject(i)
									.getString("timeSlot");
							// The date field holds dateOfBirth, which getView shows in
							// tvImageDate.
							bean.date = jsonArray.getJSONObject(i).getString(
									"dateOfBirth");
							bean.appointmentType = jsonArray.getJSONObject(i)
									.getString("appointType");
							// emergency requests are left out of this list
							if (!jsonArray.getJSONObject(i)
									.getString("appointType")
									.equalsIgnoreCase("Emergency"))
								parsed.add(bean);
						}
						// Assigned only after the whole array parsed, so a failed parse never
						// leaves names half filled.
						names = parsed;
						adapter = new SearchAdapter(this, names);
						((ListView) findViewById(R.id.lv_searchlist))
								.setAdapter(adapter);
					}
				} else if (response.getString("requestKey").equalsIgnoreCase(
						"confirmAppointment")) {
					showSuccessDialog(response.getString("message"));
					// The dialog is shown first; its OK button reloads the list, so the answered
					// request drops out if the server no longer returns it.
					result = 12;
				} else if (response.getString("requestKey").equalsIgnoreCase(
						"rejectAppointment")) {
					showSuccessDialog(response.getString("message"));
					result = 12;
				}
			} else if (response != null
					&& response.getString("requestKey").equalsIgnoreCase(
							"getPatientRequests")) {
				showFailureDialog(response.getString("message"));
				SearchAdapter adapter = new SearchAdapter(this,
						new ArrayList<DataContainer>());
				((ListView) findViewById(R.id.lv_searchlist))
						.setAdapter(adapter);
			} else if (response != null) {
				showFailureDialog(response.getString("message"));
			} else {
				Toast.makeText(this.getApplicationContext(), "Network Error",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Not cancelable, so OK is the only way out, and it always reloads the list.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getPatientRequests();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Matches iv_back: the caller gets 0 or 12 depending on whether any request was answered.
		setResult(result);
		finish();
	}

	/**
	 * Keeps the list it is given for getCount, while getView reads the names field. The two match
	 * because the adapter is built from names right after names is assigned.
	 */
	private class SearchAdapter extends BaseAdapter {
		private ArrayList<DataContainer> name;

		public SearchAdapter(Context context, ArrayList<DataContainer> name) {
			this.name = name;
		}

		public void init(ArrayList<DataContainer> name) {
			this.name = name;
		}

		@Override
		public int getCount() {
			return name.size();
		}

		@Override
		public Object getItem(int position) {
			return name;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewCache viewcache;

			// Reuses a recycled row and its cached views when one is given; otherwise it inflates
			// view_request_view and stores a new ViewCache in the tag.
			if (convertView == null) {

				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(
						R.layout.view_request_view, null);
				viewcache = new ViewCache(convertView);
				convertView.setTag(viewcache);

			} else {
				viewcache = (ViewCache) convertView.getTag();
			}
			if (viewcache == null)
				return null;
			UtilFunction.TypeFaceRegular(viewcache.name, getAssets());
			UtilFunction.TypeFaceRegular(viewcache.time, getAssets());
			UtilFunction.TypeFaceRegular(viewcache.address, getAssets());
			UtilFunction.TypeFaceRegular(viewcache.tvImageDate, getAssets());
			UtilFunction.TypeFaceRegular(viewcache.confirm, getAssets());
			UtilFunction.TypeFaceRegular(viewcache.reject, getAssets());
			
				viewcache.tvImageDate.setText(names.get(position).date);
			
			viewcache.name.setText(names.get(position).name);
			// Splits the time slot on newlines. For example, "Mon\n10:00\nAM" shows as "Mon 10:00
			// AM", while a slot with fewer than three lines makes nextToken throw, and the raw
			// text is shown.
			StringTokenizer st = new StringTokenizer(
					names.get(position).timeslot, "\n");

			// joins the first three lines of the time slot; falls back to the raw text
			try {
				viewcache.time.setText(st.nextToken() + " "
						+ st.nextToken() + " " + st.nextToken());
			} catch (Exception e) {
				e.printStackTrace();
				viewcache.time.setText(names.get(position).timeslot);
			}

			viewcache.address.setText(names.get(position).address);
			viewcache.appointmentType.setText(names.get(position).appointmentType);

			// The shared ImageLoader is given the row's image URL, the target view and the
			// profile_default drawable.
			ImageLoader.getInstance(ViewRequest.this, R.drawable.profile_default)
					.DisplayImage(names.get(position).imageurl,
							viewcache.ivImage);

			// Handlers are set on every bind so a recycled row acts on its current position; the
			// id is read from names at click time.
			viewcache.confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					confirmAppointment(names.get(position).id);
				}
			});
			viewcache.reject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					rejectAppointment(names.get(position).id);
				}
			});

			return convertView;
		}

	}

	/**
	 * One appointment request parsed from the reply; date holds the patient's date of birth.
	 */
	private class DataContainer {
		private String id, name, email, imageurl, address, timeslot, date;
		private boolean switch_on = true;
		private String appointmentType;
	}

	/**
	 * Holds the child views of one view_request_view row so getView does not look them up on each
	 * bind.
	 */
	static class ViewCache {
		public final TextView name, time, address, tvImageDate;
		public final TextView confirm;
		public final TextView reject;
		public final ImageView ivImage;
		public final TextView appointmentType;

		public ViewCache(View baseview) {
			name = (TextView) baseview.findViewById(R.id.tv_name);
			time = (TextView) baseview.findViewById(R.id.tv_time);
			address = (TextView) baseview.findViewById(R.id.tv_address);
			tvImageDate = (TextView) baseview.findViewById(R.id.tv_image_date);
			confirm = (TextView) baseview.findViewById(R.id.tv_confirm);
			reject = (TextView) baseview.findViewById(R.id.tv_reject);
			appointmentType = (TextView) baseview
					.findViewById(R.id.tv_appointment_type);
			ivImage = (ImageView) baseview.findViewById(R.id.iv_image);
		}
	}
}

/*
 * Fetches the user's patient list with a "chatUserLists" request, shows it with per-row check
 * icons, and returns the checked ids to the caller. onCreate starts getPatientList.
 * getServerResponse then builds listOfBean from each entry's "Patient" object and attaches a
 * ContactAdapter that holds the same list instance. Because of that shared list, row taps and the
 * select-all checkbox both change the beans the adapter draws. Releasing the done area joins the
 * checked ids with commas into an "ids" extra and finishes with RESULT_OK. With nothing checked it
 * shows a toast and stays open.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.ContactBean;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyVactionPatientListWithSelectOption extends Activity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Stays null until a successful list reply arrives; onClick skips select-all until then.
	 */
	private ContactAdapter adapter;
	private ArrayList<ContactBean> listOfBean;
	/**
	 * Comma-joined ids of checked patients, appended to each time the done area is released.
	 */
	private String emails="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is only printed, which can leave the screen partly set up
		// with no list request sent.
		try {
			setContentView(R.layout.patientlist);
			listOfBean = new ArrayList<ContactBean>();
			findViewById(R.id.contact_iv_back).setOnClickListener(this);
			findViewById(R.id.iv_back).setOnClickListener(this);
			findViewById(R.id.rl_done).setOnTouchListener(this);
			applyFonts();
			getPatientList();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_contact_upperboard_text)),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_rotine), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_search), getAssets());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN darkens the done area as a pressed state; ACTION_UP and ACTION_CANCEL
		// restore the normal colors, and only ACTION_UP submits.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			UtilFunction.playSound(getApplicationContext());
			if (v.getId() == R.id.rl_done) {
				findViewById(R.id.rl).setBackgroundColor(
						Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(
						Color.parseColor("#e60782f4"));
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v.getId() == R.id.rl_done) {
				findViewById(R.id.rl).setBackgroundColor(
						Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(
						Color.parseColor("#59ffffff"));
				
			    Intent intent = new Intent();
			    // Joins the ids of checked beans in list order; for example, checked ids 4 and 9
			    // give "4,9".
			    for (int i=0;i<listOfBean.size();i++) {
				    	if (listOfBean.get(i).checked)
				    	{
				    		if (emails.equalsIgnoreCase(""))
				    		{
				    			emails=listOfBean.get(i).id+"";
				    		}
				    		else
				    		{
				    			emails=emails+","+listOfBean.get(i).id;
				    		}
				    	}
				    }
				
					if (!emails.equalsIgnoreCase(""))
					{			
						intent.putExtra("ids", emails);
					    setResult(Activity.RESULT_OK, intent);					    
					    finish();
					}
					else
					Toast.makeText(getApplicationContext(), "Please select atleast one patient",Toast.LENGTH_SHORT).show();
			}

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (v.getId() == R.id.rl_done) {
				findViewById(R.id.rl).setBackgroundColor(
						Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(
						Color.parseColor("#59ffffff"));
			}
		}
		// Always consumes the event; returning false on ACTION_DOWN would stop the later UP from
		// reaching this listener.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back: {

			finish();
			break;
		}
		case R.id.contact_iv_back: {
			if (adapter != null) {
				// The view with id contact_iv_back is a select-all CheckBox, and its new checked
				// state is copied into every bean.
				if (((CheckBox) findViewById(R.id.contact_iv_back)).isChecked()) {
					for (int i = 0; i < listOfBean.size(); i++)
						listOfBean.get(i).checked = true;

					// Passes the same list the adapter already holds, then redraws so every row's
					// icon matches its bean.
					adapter.listinitial(listOfBean);
					adapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < listOfBean.size(); i++)
						listOfBean.get(i).checked = false;

					adapter.listinitial(listOfBean);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}

		}
	}

	public void getPatientList() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("chatUserLists");
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(this)
							.getString("Token")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData) {

		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				// A missing requestKey throws JSONException here, which is only printed, and no
				// list is shown.
				if (responseData.getString("requestKey")
						.equalsIgnoreCase("chatUserLists")) {
					// A fresh list replaces the old one. The adapter is rebuilt only when
					// "response" is present, and it is given this new list.
					listOfBean = new ArrayList<ContactBean>();
					if (!responseData.isNull("response")) {

						JSONArray array = responseData
								.getJSONArray("response");

						for (int i = 0; i < array.length(); i++) {
							ContactBean bean = new ContactBean();

							// The name is "first last" when both are present, the first name alone
							// when last_name is null, and left unset when first_name is null.
							if (!array.getJSONObject(i)
									.getJSONObject("Patient")
									.isNull("first_name")) {
								if (!array.getJSONObject(i)
										.getJSONObject("Patient")
										.isNull("last_name")) {
									bean.name = array
											.getJSONObject(i)
											.getJSONObject("Patient")
											.getString("first_name")
											+ " "
											+ array.getJSONObject(i)
													.getJSONObject(
															"Patient")
													.getString("last_name");
								} else {
									bean.name = array.getJSONObject(i)
											.getJSONObject("Patient")
											.getString("first_name");
								}
							}

							// "id" and "image" are read with getString, so a patient missing
							// either key throws. The build stops and the exception is caught
							// before any adapter is set.
							bean.id = array.getJSONObject(i)
									.getJSONObject("Patient")
									.getString("id");
							bean.imageurl = array.getJSONObject(i)
									.getJSONObject("Patient")
									.getString("image");
							listOfBean.add(bean);
						}

						adapter = new ContactAdapter(
								NotifyVactionPatientListWithSelectOption.this,
								listOfBean);
						((ListView) findViewById(R.id.list))
								.setAdapter(adapter);

					}
				}
			} else {
				if (responseData != null) {
					showFailureDialog(responseData.getString("message"));
				} else {
					Toast.makeText(getApplicationContext(),
							"Network Error", Toast.LENGTH_SHORT).show();
				}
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
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.create().show();

	}

	/**
	 * Holds one row's views, looked up once when the row is inflated and stored as its tag, so
	 * recycled rows skip findViewById.
	 */
	static class ViewCache {
		public final TextView name;
		public final ImageView checkImage;
		public final ImageView iv;

		public ViewCache(View base) {
			name = (TextView) base.findViewById(R.id.name);
			checkImage = (ImageView) base.findViewById(R.id.check_image);
			iv = (ImageView) base.findViewById(R.id.iv);
		}
	}

	/**
	 * Reads and toggles check state in place on the list it was given, by position, so the
	 * activity sees the same changes when it collects ids.
	 */
	public class ContactAdapter extends BaseAdapter {
		private Activity ctx;
		private ArrayList<ContactBean> mOriginalFlagList;

		public ContactAdapter(Activity ctx,
				ArrayList<ContactBean> mOriginalFlagList) {
			this.ctx = ctx;
			this.mOriginalFlagList = mOriginalFlagList;
		}

		public void listinitial(ArrayList<ContactBean> mOriginalFlagList) {
			this.mOriginalFlagList = mOriginalFlagList;
		}

		@Override
		public int getCount() {
			return mOriginalFlagList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewCache viewCache;
			// Inflates a row only when no recycled view is offered; the font is applied once per
			// inflated row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.inflatepatientlist,
						null);
				viewCache = new ViewCache(convertView);

				UtilFunction.TypeFaceRegular(viewCache.name, getAssets());

				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			if (viewCache == null) {
				convertView = null;
			} else {
				viewCache.name.setText(mOriginalFlagList.get(position).name);

				// The icon is set on every bind because a recycled row may still show the previous
				// patient's state.
				if (mOriginalFlagList.get(position).checked)
					viewCache.checkImage
							.setBackgroundResource(R.drawable.checked_icon);
				else
					viewCache.checkImage
							.setBackgroundResource(R.drawable.unchecked_icon);

				// A new listener is attached on each bind so it captures the current position, and
				// a recycled row toggles the right bean.
				viewCache.checkImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilFunction
								.playSound(getApplicationContext());

						if (mOriginalFlagList.get(position).checked) {
							mOriginalFlagList.get(position).checked = false;
						} else {

							mOriginalFlagList.get(position).checked = true;
						}
						notifyDataSetChanged();
					}
				});

				// Loads the patient's image url into the row's image view through ImageLoader,
				// passing the profile_default drawable along with the url.
				ImageLoader.getInstance(
						NotifyVactionPatientListWithSelectOption.this,
						R.drawable.profile_default).DisplayImage(
						mOriginalFlagList.get(position).imageurl,
						viewCache.iv);

			}
			return convertView;
		}

	}

}

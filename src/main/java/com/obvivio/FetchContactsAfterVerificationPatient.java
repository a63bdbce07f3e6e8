package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.ContactsBean;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown once after sign-in (HomeScreen's second start): the patient picks phone contacts, which
 * are sent as the patient's contact list like the doctor's CreateYourPatientList. Done, skip,
 * back and home all go on to HomeScreen, which closed itself before starting this screen.
 */
public class FetchContactsAfterVerificationPatient extends Activity implements View.OnClickListener, View.OnTouchListener {

	private ArrayList<ContactsBean> listOfBean = new ArrayList<ContactsBean>();
	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist_addpatient);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.tv_skip).setOnClickListener(this);
		findViewById(R.id.contact_select_all).setOnClickListener(this);
		findViewById(R.id.rl_done).setOnTouchListener(this);
		findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
		findViewById(R.id.contact_select_all).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_done).setVisibility(View.VISIBLE);
		findViewById(R.id.et_search).setVisibility(View.GONE);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_contact_upperboard_text), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_rotine), getAssets());
		adapter = new ContactAdapter();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listOfBean = fetchContacts();
				adapter.notifyDataSetChanged();
				findViewById(R.id.progress).setVisibility(View.GONE);
			}
		}, 500);
	}

	/**
	 * Phone rows by display name, one per number (spaces ignored), as doctorside.FetchContacts
	 * reads them.
	 */
	public ArrayList<ContactsBean> fetchContacts() {
		ArrayList<ContactsBean> listBean = new ArrayList<ContactsBean>();
		Cursor people = null;
		try {
			people = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME + " ASC");
			Set<String> ids = new HashSet<String>();
			while (people != null && people.moveToNext()) {
				String number = people.getString(people.getColumnIndex(Phone.NUMBER));
				if (number != null && ids.add(number.replaceAll(" ", ""))) {
					ContactsBean bean = new ContactsBean();
					bean.name = people.getString(people.getColumnIndex(Phone.DISPLAY_NAME));
					bean.phoneNumber = number;
					listBean.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (people != null)
				people.close();
		}
		return listBean;
	}

	public void createPatientlist(String list) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("createPatientlist");
			reqEntity.addPart("list", new StringBody(list));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("createPatientlist")) {
					showDialog(responseData.getString("message"), true);
				}
			} else if (responseData != null) {
				showDialog(responseData.getString("message"), false);
			} else {
				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showDialog(String message, final boolean done) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(!done);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (done)
					goHome();
			}
		});
		alertDialog.create().show();
	}

	private void goHome() {
		startActivity(new Intent(this, HomeScreen.class));
		overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		finish();
	}

	@Override
	public void onBackPressed() {
		goHome();
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.contact_select_all:
			for (int i = 0; i < listOfBean.size(); i++)
				listOfBean.get(i).checked = true;
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_back:
		case R.id.iv_home:
		case R.id.tv_skip:
			goHome();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			UtilFunction.playSound(getApplicationContext());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			JSONArray array = new JSONArray();
			try {
				for (int i = 0; i < listOfBean.size(); i++) {
					if (listOfBean.get(i).checked) {
						JSONObject obj = new JSONObject();
						obj.put("name", listOfBean.get(i).name);
						obj.put("number", listOfBean.get(i).phoneNumber);
						array.put(obj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (array.length() == 0)
				Toast.makeText(getApplicationContext(), "Please select number", Toast.LENGTH_SHORT).show();
			else
				createPatientlist(array.toString());
		}
		return true;
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listOfBean.size();
		}

		@Override
		public Object getItem(int position) {
			return listOfBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.inflatecontactlist_white_background, null);
				UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.name), getAssets());
				UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.phone), getAssets());
			}
			final ContactsBean bean = listOfBean.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(bean.name);
			((TextView) convertView.findViewById(R.id.phone)).setText(bean.phoneNumber);
			((ImageView) convertView.findViewById(R.id.check_image)).setBackgroundResource(
					bean.checked ? R.drawable.checked_icon : R.drawable.unchecked_icon);
			convertView.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					bean.checked = !bean.checked;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}

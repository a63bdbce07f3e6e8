/*
 * Lets the doctor choose one of their clinics from a list fetched from the server and returns the
 * choice to the caller. onCreate wires the list and calls getClinics, which posts the stored token
 * as a "getClinics" request. getServerResponse then rebuilds two parallel lists, ids and
 * addresses, and shows the addresses. A tap returns the entry at the same index from both lists.
 * When the server has no clinics, the add-address screen opens, and a successful return from it
 * calls getClinics again so the list reloads.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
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

/**
 * The doctor picks one of their clinics. The result carries the clinic's address as "name" and its
 * id as "clinic_id".
 */
public class ClinicScreenDoctor extends Activity implements View.OnClickListener {
	/**
	 * Clinic ids, index-aligned with addresses, so position n in the list view maps to ids.get(n).
	 */
	private ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Display text for each clinic, and also the list the adapter shows; a clinic whose address is
	 * null gets an empty string so the two lists stay the same length.
	 */
	private ArrayList<String> addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clinic_screen_doctor);
		findViewById(R.id.iv_back).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		((ListView) findViewById(R.id.lv_clinics)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both extras are read at the tapped position, which works because the adapter was
				// built on the same addresses list that ids is aligned with.
				Intent intent = new Intent();
				intent.putExtra("name", addresses.get(position));
				intent.putExtra("clinic_id", ids.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		getClinics();
	}

	public void getClinics() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("getClinics");
			// The token saved in shared preferences authenticates the request; getServerResponse
			// picks out the reply by its requestKey "getClinics".
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData) {
		try {
			// Success needs a non-null reply with a non-null status equal to "SUCCESS", ignoring
			// case; any other non-null reply shows its message in a dialog, and a null reply
			// counts as a network error.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("getClinics")) {
					// A null "response" is treated as an empty array, which leads to the
					// add-clinic prompt below.
					JSONArray array = responseData.isNull("response") ? new JSONArray() : responseData.getJSONArray("response");
					// Fresh lists replace the old ones on every reload, so entries from an earlier
					// fetch never shift the indices.
					ids = new ArrayList<String>();
					addresses = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i).getJSONObject("OtherClinicAddress");
						ids.add(obj.getString("id"));
						addresses.add(obj.isNull("address") ? "" : obj.getString("address"));
					}
					((ListView) findViewById(R.id.lv_clinics)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, addresses));
					if (array.length() == 0) {
						// No clinic yet: ask the doctor to add one, then reload.
						startActivityForResult(new Intent(this, AddAddress.class), 5);
						Toast.makeText(getApplicationContext(), "Please add Clinic first", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (responseData != null) {
				UtilFunction.showDialog(responseData.getString("message"), this);
			} else {
				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 matches the add-address launch above; if adding is cancelled, the list is
		// not fetched again.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			getClinics();
		}
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}

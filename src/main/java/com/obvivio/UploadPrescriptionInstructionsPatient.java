package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.doctorside.ShowMap;
import com.obvivio.utils.UtilFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The patient side of UploadPrescriptionInstructions: the delivery address (first the address of
 * the "lat"/"lng" extras, or one typed in HomeVisitAddPatientAddress), then the pharmacies for it
 * (PharmacyList, which goes on to the upload), and the past orders (MyOrders).
 */
public class UploadPrescriptionInstructionsPatient extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_instructions_patient);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_address).setOnClickListener(this);
		findViewById(R.id.tv_proceed).setOnClickListener(this);
		findViewById(R.id.tv_history).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_instructions), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_address), getAssets());
		try {
			double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
			double lng = Double.parseDouble(getIntent().getStringExtra("lng"));
			// 0,0 is HomeMap's value before any location fix.
			if (lat != 0.0 || lng != 0.0) {
				new AddressFinder().execute(lat, lng);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** NetworkHandler's dispatch for this screen; none of its own steps calls the server. */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			} else if (responseData.isNull("status") || !responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				UtilFunction.showDialog(responseData.getString("message"), this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5 returns the typed address; 1 returns from a finished upload, which closes this screen.
		if (resultCode == RESULT_OK && requestCode == 5 && data != null && data.getStringExtra("address") != null) {
			((TextView) findViewById(R.id.tv_address)).setText(data.getStringExtra("address"));
		} else if (resultCode == RESULT_OK && requestCode == 1) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_address:
			startActivityForResult(new Intent(this, HomeVisitAddPatientAddress.class), 5);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		case R.id.tv_proceed:
			String address = ((TextView) findViewById(R.id.tv_address)).getText().toString().trim();
			if (address.length() > 0) {
				Intent intent = new Intent(this, PharmacyList.class);
				intent.putExtra("address", address);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.please_enter_location1), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_history:
			startActivity(new Intent(this, MyOrders.class));
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		default:
			break;
		}
	}

	/** Reverse geocoding of the given position; its formatted address fills an empty address. */
	class AddressFinder extends AsyncTask<Double, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Double... point) {
			return ShowMap.geocode(point[0], point[1]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				TextView address = (TextView) findViewById(R.id.tv_address);
				if (result != null && address.getText().length() == 0) {
					address.setText(result.getJSONArray("results").getJSONObject(0).getString("formatted_address"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

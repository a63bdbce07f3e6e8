package com.obvivio.fragments.doctorside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.AnnualSubscriptionNew;
import com.obvivio.doctorside.GetProjected;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown by GetProjected to a doctor without a subscription: explains the write-up and offers the
 * subscription plans. After a paid subscription the host checks the status again.
 */
public class GetProjectedDetails extends Fragment implements View.OnClickListener {
	private static final int SUBSCRIBE = 1;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.get_projected_details, null);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.tv_subscribe).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title), getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_detail), getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_subscribe), getActivity().getAssets());
		return rootView;
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getActivity().getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().finish();
			break;
		case R.id.tv_subscribe:
			get_sub_status();
			break;
		}
	}

	/**
	 * Fetches the plan prices.
	 */
	private void get_sub_status() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName("get_sub_status");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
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
				if (responseData.getString("requestKey").equalsIgnoreCase("get_sub_status")) {
					JSONObject obj = responseData.getJSONObject("response");
					Intent intent = new Intent(getActivity(), AnnualSubscriptionNew.class);
					intent.putExtra("months_3", obj.getString("months_3"));
					intent.putExtra("months_6", obj.getString("months_6"));
					intent.putExtra("months_12", obj.getString("months_12"));
					intent.putExtra("listing_price", "");
					intent.putExtra("listing_text", "");
					startActivityForResult(intent, SUBSCRIBE);
					getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
			} else if (responseData != null) {
				UtilFunction.showDialog(responseData.getString("message"), getActivity());
			} else {
				Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SUBSCRIBE && resultCode == Activity.RESULT_OK) {
			((GetProjected) getActivity()).checkSubscriptionStatus();
		}
	}
}

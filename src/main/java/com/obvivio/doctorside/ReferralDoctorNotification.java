/*
 * Shows the signed-in doctor the referrals sent to them, fetched from the server, as a list they
 * can search by patient name. onCreate sets up the screen and calls list_Referral, which posts the
 * saved token under the method name "list_Referral". getServerResponse parses a reply tagged with
 * that same request key into ContainerData rows and hands them to ContactAdapter. Typing in the
 * search box swaps the adapter's list for a name-filtered copy of the full list. Tapping a row
 * opens the patient detail screen, and a RESULT_OK coming back clears the search and loads the
 * list again.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.R;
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

public class ReferralDoctorNotification extends Activity implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView lv;
	private String refer_id = "";
	/**
	 * Rows the adapter is showing; tapped positions are looked up here. After a load it points at
	 * the same list object as listOfBean, and after a search it is the filtered copy.
	 */
	private ArrayList<ContainerData> filtered;
	/**
	 * Full list from the last successful load; search always filters from this and never changes
	 * it.
	 */
	private ArrayList<ContainerData> listOfBean;
	/**
	 * Created on the first successful load only; later loads reuse it through listinitial.
	 */
	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referralselectpatient);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_topbar).setOnClickListener(this);
		findViewById(R.id.tv_or).setVisibility(View.GONE);
		findViewById(R.id.btn_add_patient).setVisibility(View.GONE);
		findViewById(R.id.btn_past_referral).setVisibility(View.GONE);
		((EditText) findViewById(R.id.et_search)).setHint("Search Patient by Name");
		((TextView) findViewById(R.id.tv_title)).setText("Referral Notifications");
		findViewById(R.id.et_search).setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(watcher);
		applyFonts();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// Pull-to-refresh is turned off, so a reload happens only on screen creation or after a
		// RESULT_OK from the detail screen.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		lv = mPullRefreshListView.getRefreshableView();

		list_Referral();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// the pull-to-refresh list adds a header row at position 0
				position = position - 1;
				Intent patientDetailScreen = new Intent(ReferralDoctorNotification.this, ReferralPatientDetailScreen.class);
				// Reads from filtered, not listOfBean, so that while a search is active the tapped
				// row maps to the patient actually shown at that position.
				patientDetailScreen.putExtra("patient_id", filtered.get(position).patient_id);
				patientDetailScreen.putExtra("refer_id", filtered.get(position).refer_id);
				// Request code 200 is not checked in onActivityResult; only the result code
				// decides what happens there.
				startActivityForResult(patientDetailScreen, 200);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		});
	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_or)), getAssets());
		UtilFunction.TypeFaceRegular(((EditText) findViewById(R.id.et_search)), getAssets());
		UtilFunction.TypeFaceBold(((Button) findViewById(R.id.btn_add_patient)), getAssets());
		UtilFunction.TypeFaceBold(((Button) findViewById(R.id.btn_past_referral)), getAssets());

	}


	/**
	 * Sends the request in the background and returns at once. Any failure while building the
	 * request is only logged, and the list keeps its current contents.
	 */
	public void list_Referral() {

		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("list_Referral");
			SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(this);
			// The token comes from shared preferences under the key "Token" and is the only field
			// sent.
			reqEntity.addPart("token", new StringBody(writer.getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * A reply counts only when its status is "SUCCESS", compared ignoring case, and its requestKey
	 * is "list_Referral". Any other success key is ignored.
	 */
	public void getServerResponse(JSONObject responseData) {

		try {
			// Called on every reply, even though pull-to-refresh is disabled.
			mPullRefreshListView.onRefreshComplete();
			if (responseData != null && !responseData.isNull("status")
					&& (responseData.getString("status")).equalsIgnoreCase("SUCCESS")) {

				String requestKey = responseData.getString("requestKey");

				if (requestKey.equalsIgnoreCase("list_Referral")) {
					ContainerData bean;
					// Both lists are replaced rather than cleared. If the reply has no "response"
					// array, the screen shows an empty list.
					listOfBean = new ArrayList<ContainerData>();
					filtered = new ArrayList<ContainerData>();
					if (!responseData.isNull("response")) {
						JSONArray array = responseData.getJSONArray("response");
						JSONObject obj;
						for (int i = 0; i < array.length(); i++) {

							bean = new ContainerData();
							obj = array.getJSONObject(i);

							if (!obj.isNull("patient_name"))
								bean.patient_name = obj.getString("patient_name");
							if (!obj.isNull("refer_id"))
								bean.refer_id = obj.getString("refer_id");
							if (!obj.isNull("patient_id"))
								bean.patient_id = obj.getString("patient_id");
							if (!obj.isNull("patient_age"))
								bean.patient_age = obj.getString("patient_age");
							if (!obj.isNull("gender"))
								bean.gender = obj.getString("gender");
							if (!obj.isNull("ImageUrl"))
								bean.ImageUrl = obj.getString("ImageUrl");
							if (!obj.isNull("refered_from_doctor"))
								bean.refered_from_doctor = obj.getString("refered_from_doctor");
							if (!obj.isNull("refer_date"))
								bean.refer_date = obj.getString("refer_date");
							if (!obj.isNull("status"))
								bean.status = obj.getString("status");

							listOfBean.add(bean);
							// Runs once per row, so after a non-empty array filtered and
							// listOfBean are the same object. After an empty array, filtered stays
							// its own empty list.
							filtered = listOfBean;
						}
					}
					// A reload resets the adapter to the full list, but the search text is left as
					// it was.
					if (adapter == null) {
						adapter = new ContactAdapter(ReferralDoctorNotification.this, listOfBean);
						lv.setAdapter(adapter);
					} else {
						adapter.listinitial(listOfBean);
						adapter.notifyDataSetChanged();
					}
				}
			} else {

				// A failed status shows the server's "message" in a dialog. If the reply has no
				// "message", getString throws and the error is only printed, so nothing is shown.
				// A null reply shows a "Network Error" toast.
				if (responseData != null)
					showFailureDialog(responseData.getString("message"));
				else {
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// For Failure popup
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ReferralDoctorNotification.this);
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

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.rl_topbar:
			hideKeyBoard();

			break;
		case R.id.iv_back:
			hideKeyBoard();
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * One referral row. Fields absent or null in the JSON stay null.
	 */
	public class ContainerData {
		public String refer_id, ImageUrl, patient_id, patient_name, gender, patient_age, refered_from_doctor, refer_date, status;
	}

	/**
	 * Holds the row's views once, after inflating, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewCache {
		public final TextView name, gender, dob, tv_refers, lst_date, tv_cancel,tv_referred_to, tv_slash;
		public final ImageView iv;

		public ViewCache(View base) {
			name = (TextView) base.findViewById(R.id.name);
			gender = (TextView) base.findViewById(R.id.tv_gender);
			dob = (TextView) base.findViewById(R.id.tv_dob);
			tv_refers = (TextView) base.findViewById(R.id.tv_refers);
			lst_date = (TextView) base.findViewById(R.id.tv_lst_date);
			tv_cancel = (TextView) base.findViewById(R.id.tv_cancel);
			tv_referred_to = (TextView) base.findViewById(R.id.tv_referred_to);
			iv = (ImageView) base.findViewById(R.id.iv);
			tv_slash = (TextView) base.findViewById(R.id.tv_slash);

		}

	}

	/**
	 * Shows whatever list it was last given. It keeps no filter of its own, so callers must call
	 * notifyDataSetChanged after listinitial.
	 */
	public class ContactAdapter extends BaseAdapter {

		private Activity ctx;
		private ArrayList<ContainerData> mOriginalFlagList;

		public ContactAdapter(Activity loginScreen, ArrayList<ContainerData> originalFlagList) {
			this.ctx = loginScreen;
			this.mOriginalFlagList = originalFlagList;
		}

		/**
		 * Swaps in the list by reference and does not copy it.
		 */
		public void listinitial(ArrayList<ContainerData> originalFlagList) {
			this.mOriginalFlagList = originalFlagList;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;
			// The typeface is set only when a row view is inflated; recycled rows keep it.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.inflatepatientlist_past_referral, null);
				viewCache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			if (viewCache == null) {
				convertView = null;
			} else {

				viewCache.name.setText(mOriginalFlagList.get(position).patient_name);
				viewCache.iv.setImageResource(R.drawable.patient);
				
				// Missing or empty gender shows "-".
				if(mOriginalFlagList.get(position).gender == null || mOriginalFlagList.get(position).gender.equalsIgnoreCase(""))
				{
					viewCache.gender.setText("-");
				}
				else
				{
					viewCache.gender.setText(mOriginalFlagList.get(position).gender);
				}
			
				// A missing age or an age of "0" blanks the age and hides the slash separator next
				// to it.
				if(mOriginalFlagList.get(position).patient_age == null || mOriginalFlagList.get(position).patient_age.equalsIgnoreCase("0"))
				{
					viewCache.dob.setText("");
					viewCache.tv_slash.setVisibility(View.GONE);
				}
				else
				{
					viewCache.dob.setText(mOriginalFlagList.get(position).patient_age);
					viewCache.tv_slash.setVisibility(View.VISIBLE);
				}
				// A null date or doctor name appears as the literal text "null" after the label.
				viewCache.lst_date.setText("Referred Date: "+mOriginalFlagList.get(position).refer_date);
				viewCache.tv_referred_to.setText("Referred By: "+mOriginalFlagList.get(position).refered_from_doctor);

				// The placeholder drawable is set just above, so a recycled row does not briefly
				// show another patient's photo before the loader runs.
				ImageLoader.getInstance(ctx, R.drawable.patient).DisplayImage(mOriginalFlagList.get(position).ImageUrl, viewCache.iv);
				// Hidden on every row, including recycled ones.
				viewCache.tv_cancel.setVisibility(View.GONE);
				// Status codes: "0" is Pending, "1" is Confirmed, "2" is Rejected. Any other
				// value, null included, shows as Cancelled.
				if("0".equalsIgnoreCase(mOriginalFlagList.get(position).status))
				{
					viewCache.tv_refers.setText("Pending");
					viewCache.tv_refers.setTextColor(Color.parseColor("#a6bfeb"));
				}
				else if("1".equalsIgnoreCase(mOriginalFlagList.get(position).status))
				{
					viewCache.tv_refers.setText("Confirmed");
					viewCache.tv_refers.setTextColor(Color.parseColor("#4b8f1e"));
				}
				else if("2".equalsIgnoreCase(mOriginalFlagList.get(position).status))
				{
					viewCache.tv_refers.setText("Rejected");
					viewCache.tv_refers.setTextColor(Color.parseColor("#b9302e"));
				}
				else
				{
					viewCache.tv_refers.setText("Cancelled");
					viewCache.tv_refers.setTextColor(Color.parseColor("#b9302e"));
				}
			}
			return convertView;
		}
	}

	/**
	 * Hides the keyboard for whichever view has focus. It then also sets the window so the
	 * keyboard stays hidden by default.
	 */
	public void hideKeyBoard() {
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Filters only after the text has changed. Before the first successful load the adapter is
	 * null, so typing does nothing.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

			if (adapter != null) {
				adapter.listinitial(getFilteredData(editable.toString()));
				adapter.notifyDataSetChanged();
			}

		}

	};

	/**
	 * Matches without regard to case as a substring, so "an" matches "Anita" and "Susan". An empty
	 * search keeps every row. A null name counts as "", so it matches only an empty search. The
	 * result also becomes filtered, which keeps item clicks in step with the rows shown.
	 */
	private ArrayList<ContainerData> getFilteredData(String search) {

		filtered = new ArrayList<ContainerData>();
		for (ContainerData bean : listOfBean) {
			if ((bean.patient_name == null ? "" : bean.patient_name).toLowerCase().contains(search.toLowerCase())) {

				filtered.add(bean);
			}
		}

		return filtered;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			((EditText) findViewById(R.id.et_search)).setText("");
			list_Referral();
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

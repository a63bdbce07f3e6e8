/*
 * Shows a paged, searchable and sortable list of pharmacies for the patient to tick, then sends
 * the ticked ones on. Every request is a multipart form run through NetworkHandler with a
 * RequestBean that carries this activity, and getServerResponse handles the replies by their
 * requestKey, either starting listBean afresh or appending a page to it before handing it to
 * FacilityAdapter. List requests start from the first load in onCreate, from debounced edits in
 * the search box, from a pull at the list end for the next page, and from a changed sort filter in
 * the dialog. These paths share totalNumberOfRecords, offset, listBean and pendingSearches, so
 * each reset clears them before its request goes out. On submit the ticked rows become a JSON
 * array that is sent as a reorder when the intent has an "id" extra, or passed to
 * UploadPrescriptionPharmacy otherwise.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, filter and submit buttons wired in
 * onCreate.
 */
public class PharmacyList extends Activity implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private FacilityAdapter adapter;
	/**
	 * Resets replace this list instead of clearing it, so every swap must be followed by
	 * listinitial on the adapter; the rows' checked flags live only here.
	 */
	private ArrayList<ContainerData> listBean = new ArrayList<PharmacyList.ContainerData>();
	/**
	 * limit is the page size and offset is the first record of the last page that arrived.
	 * totalNumberOfRecords is 0 until the first response after a reset.
	 */
	private int totalNumberOfRecords = 0, limit = 50, offset = 0;
	/**
	 * List requests sent without the loader (typing and paging) and not yet answered. Loader
	 * requests are not counted, because cancelling the loader means their reply never comes.
	 */
	private int pendingSearches = 0;
	/**
	 * filter is the sort value sent with every list request; filterSelected holds the dialog's
	 * choice until it is submitted.
	 */
	private String filter = "distance", filterSelected = "distance";
	/**
	 * Created on the first non-empty edit; its queue holds at most the one pending debounced
	 * search.
	 */
	private Handler handler;
	/**
	 * Milliseconds of the first non-empty edit; 0 until then.
	 */
	private long time = 0;

	/**
	 * Reapplies the stored language on every resume: "hi" selects Hindi and any other stored value
	 * selects English.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String lang = SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG");
		if (lang.equalsIgnoreCase("hi")) {
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else {
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmacy_list);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.tv_upload).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_titledesc), getAssets());
		// First page with an empty search, shown with the loader and so not counted in
		// pendingSearches; the reply handler uses mPullRefreshListView, which is assigned a few
		// lines below.
		pharmacy_list(limit + "", offset + "", "");
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(watcher);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.example_swipe_lv_list);
		// Only a pull at the bottom fires onRefresh, which serves as "load more".
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example with limit 50 and 120 records: offset 0 asks for offset 50; once that
				// page arrives offset is 50 and the next pull asks for 100; after that 100 + 50 is
				// not below 120, so no request is sent.
				if (offset + limit < totalNumberOfRecords) {
					// offset moves on only when the next page arrives, so a failed page is requested again.
					pharmacy_listBack(limit + "", (offset + limit) + "", ((EditText) findViewById(R.id.et_search)).getText().toString());
				} else {
					// No request will answer this pull, so the indicator is closed here after 100
					// ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 100);
				}
			}
		});
		// A non-null "id" extra puts the screen in reorder mode, which changes the button label
		// and the submit path.
		if (getIntent() != null && getIntent().getStringExtra("id") != null) {
			((TextView) findViewById(R.id.tv_upload)).setText("Submit");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, such as from UploadPrescriptionPharmacy started with code 1, closes this
		// screen and passes OK on to its caller.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			openFilterDialog();
			break;
		// Collects the ticked rows in list order; j is the next free slot, so the array has no
		// gaps, and each entry carries id, discount and home_delivery_opt. Only rows in the
		// current listBean count, so ticks made before a reset are not included.
		case R.id.tv_upload:
			boolean pharmacySelected = false;
			JSONArray jsonArray = new JSONArray();
			int j = 0;
			for (int i = 0; i < listBean.size(); i++) {
				if (listBean.get(i).checked) {
					pharmacySelected = true;
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("id", listBean.get(i).id);
						jsonObject.put("discount", listBean.get(i).discount);
						jsonObject.put("home_delivery_opt", listBean.get(i).home_delivery_opt);
						jsonArray.put(j, jsonObject);
						j++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (pharmacySelected) {
				// Reorder mode sends the array with the order id; otherwise the array and the
				// address extra go to the upload screen.
				if (getIntent() != null && getIntent().getStringExtra("id") != null) {
					reorder_prescription(jsonArray.toString());
				} else {
					Intent intent = new Intent(this, UploadPrescriptionPharmacy.class);
					intent.putExtra("ids", jsonArray.toString());
					intent.putExtra("address", getIntent().getStringExtra("address"));
					startActivityForResult(intent, 1);
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please select at least one pharmacy", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds the list request with the loader on; it leaves pendingSearches alone because a loader
	 * request's reply is not counted. Paging values arrive as decimal strings.
	 */
	public void pharmacy_list(String limit, String offset, String search) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("pharmacy_list");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("address", new StringBody(getIntent().getStringExtra("address")));
			reqEntity.addPart("filter", new StringBody(filter));
			reqEntity.addPart("search_keyword", new StringBody(search));
			NetworkHandler nHandler = new NetworkHandler(rBean);
			nHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Same list request without the loader, used for typing and paging.
	 */
	public void pharmacy_listBack(String limit, String offset, String search) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(false);
			rBean.setMethodName("pharmacy_list");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("address", new StringBody(getIntent().getStringExtra("address")));
			reqEntity.addPart("filter", new StringBody(filter));
			reqEntity.addPart("search_keyword", new StringBody(search));
			NetworkHandler nHandler = new NetworkHandler(rBean);
			nHandler.execute(reqEntity);
			// Counted only after execute returns, so a request that failed to build adds no count
			// that no reply would clear.
			pendingSearches++;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends the ticked pharmacies as pharmacy_id for the order in the "id" extra, with the loader
	 * on; a SUCCESS reply keyed reorder_prescription opens the success dialog.
	 */
	public void reorder_prescription(String pharmacy_id) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("reorder_prescription");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
			reqEntity.addPart("pharmacy_id", new StringBody(pharmacy_id));
			reqEntity.addPart("order_id", new StringBody(getIntent().getStringExtra("id")));
			NetworkHandler nHandler = new NetworkHandler(rBean);
			nHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject jObj) {
		// Example: two typed searches out gives pendingSearches 2; the first reply drops it to 1
		// and is skipped, the second drops it to 0 and is shown. A null reply counts as a list
		// reply because its key cannot be read, and with no count pending nothing is skipped.
		try {
			// Searches are answered in the order they were sent, so a list reply that comes while
			// a later search is still out is for older text and is not shown.
			if ((jObj == null || jObj.optString("requestKey").equalsIgnoreCase("pharmacy_list")) && pendingSearches > 0 && --pendingSearches > 0)
				return;
			// A reply without status SUCCESS shows the server's message, and a null reply shows
			// the network error toast; both close the pull indicator.
			if (jObj == null || jObj.isNull("status") || !jObj.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (jObj != null) {
					if (this != null) {
						showFailureDialog(jObj.getString("message"));
					}
					mPullRefreshListView.onRefreshComplete();
				} else {
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			} else if (jObj.getString("requestKey").equalsIgnoreCase("pharmacy_list")) {
				mPullRefreshListView.onRefreshComplete();
				if (!jObj.isNull("PharmacyArray")) {
					JSONArray jArray = jObj.getJSONArray("PharmacyArray");
					// A first reply after a reset, or a reply with fewer than 50 records in total,
					// starts a new list; any other reply is a next page, so it is appended and
					// offset moves on by limit. Example: after a reset, totalRecords 120 starts a
					// new list with offset 0; the page asked for at offset 50 then finds 120
					// stored and appends, making offset 50.
					if (totalNumberOfRecords == 0 || Integer.parseInt(jObj.getString("totalRecords")) < 50) {
						listBean = new ArrayList<PharmacyList.ContainerData>();
					} else {
						offset = offset + limit;
					}
					// Overwritten by every list reply; a reply reporting 0 records leaves it 0, so
					// the next reply again starts a new list.
					totalNumberOfRecords = Integer.parseInt(jObj.getString("totalRecords"));
					// The adapter is touched only when rows arrive; with an empty page the adapter
					// keeps whatever list it held.
					if (jArray != null && jArray.length() > 0) {
						for (int i = 0; i < jArray.length(); i++) {
							ContainerData bean = new ContainerData();
							JSONObject jsonObject = jArray.getJSONObject(i);
							// Each field is copied only when present and non-null; missing ones
							// stay null, except store_image_url, which defaults to "".
							if (!jsonObject.isNull("id")) {
								bean.id = jsonObject.getString("id");
							}
							if (!jsonObject.isNull("store_name")) {
								bean.store_name = jsonObject.getString("store_name");
							}
							if (!jsonObject.isNull("store_address")) {
								bean.store_address = jsonObject.getString("store_address");
							}
							if (!jsonObject.isNull("discount")) {
								bean.discount = jsonObject.getString("discount");
							}
							if (!jsonObject.isNull("latitude")) {
								bean.latitude = jsonObject.getString("latitude");
							}
							if (!jsonObject.isNull("longitude")) {
								bean.longitude = jsonObject.getString("longitude");
							}
							if (!jsonObject.isNull("distance")) {
								bean.distance = jsonObject.getString("distance");
							}
							if (!jsonObject.isNull("home_delivery_opt")) {
								bean.home_delivery_opt = jsonObject.getString("home_delivery_opt");
							}
							if (!jsonObject.isNull("store_image_url")) {
								bean.store_image_url = jsonObject.getString("store_image_url");
							}
							listBean.add(bean);
						}
						// The adapter is built on the first rows; after that it is pointed at
						// listBean again, which may be a new object since the last reply.
						if (adapter == null) {
							adapter = new FacilityAdapter(PharmacyList.this, listBean);
							mPullRefreshListView.getRefreshableView().setAdapter(adapter);
						} else {
							adapter.listinitial(listBean);
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (jObj.getString("requestKey").equalsIgnoreCase("reorder_prescription")) {
				// The dialog's OK button finishes this screen with OK.
				showSuccessDialog(jObj.getString("message"));
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the OK button finishes the screen; cancelling with back just closes the dialog.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PharmacyList.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		alertDialog.create().show();
	}

	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PharmacyList.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Every edit empties the shown list and resets paging at once, before the debounce decides
	 * whether to search.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			totalNumberOfRecords = 0;
			offset = 0;
			listBean = new ArrayList<PharmacyList.ContainerData>();
			if (adapter == null) {
				adapter = new FacilityAdapter(PharmacyList.this, listBean);
				mPullRefreshListView.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.listinitial(listBean);
				adapter.notifyDataSetChanged();
			}
			// Debounce. The first non-empty edit since start also records the time. Each edit
			// cancels the pending check and schedules a new one 1000 ms
			// ahead. A search is sent only if more than 500 ms have passed since the recorded
			// time; otherwise the time is refreshed.
			if (s.length() > 0) {
				// Debounce typing: search only after input has paused
				if (time == 0) {
					time = Calendar.getInstance().getTimeInMillis();
				}
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
				} else {
					handler = new Handler();
				}
				handler.postDelayed(new Runnable() {
					public void run() {
						// Example: the last edit at T posts this runnable, which runs at T + 1000
						// at the earliest; T + 1000 minus a time recorded at or before T is over
						// 500, so the search is sent. Edits 300 ms apart keep cancelling it, so
						// only the runnable after the last edit runs.
						if (Calendar.getInstance().getTimeInMillis() - time > 500) {
							// s is read when the runnable runs, so the search uses the text
							// current at that moment, not at the keystroke. A reply for older text may
							// have come since the edit, so the coming reply again counts as a first page.
							totalNumberOfRecords = 0;
							// offset is 0 here because the edit reset it; going through
							// pharmacy_listBack counts this request in pendingSearches.
							pharmacy_listBack(limit + "", offset + "", s.toString());
						} else {
							time = Calendar.getInstance().getTimeInMillis();
						}
					}
				}, 1000);
			} else {
				// Clearing the box cancels any pending search and asks at once for the unfiltered
				// first page.
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
				}
				pharmacy_listBack(limit + "", offset + "", "");
			}
		}
	};

	/**
	 * Holds a reference to the list it is given; listinitial swaps that reference, and the caller
	 * must then call notifyDataSetChanged.
	 */
	private class FacilityAdapter extends BaseAdapter {
		private ArrayList<ContainerData> collection;
		LayoutInflater inflater;

		public FacilityAdapter(final Context con, final ArrayList<ContainerData> coll) {
			collection = coll;
			inflater = LayoutInflater.from(con);
		}

		public void listinitial(final ArrayList<ContainerData> coll) {
			collection = coll;
		}

		@Override
		public int getCount() {
			return collection.size();
		}

		@Override
		public Object getItem(int pos) {
			return collection.get(pos);
		}

		@Override
		public long getItemId(int p) {
			return p;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pharmacy_list_view, null);
				vh = new ViewHolder();
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				vh.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				vh.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
				vh.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				vh.iv_discount = (ImageView) convertView.findViewById(R.id.iv_discount);
				vh.iv_store_default = (ImageView) convertView.findViewById(R.id.iv_store_default);
				vh.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				UtilFunction.TypeFaceRegular(vh.tv_name, getAssets());
				UtilFunction.TypeFaceRegular(vh.tv_address, getAssets());
				UtilFunction.TypeFaceRegular(vh.tv_distance, getAssets());
				UtilFunction.TypeFaceRegular(vh.tv_discount, getAssets());
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(collection.get(position).store_name);
			vh.tv_address.setText(collection.get(position).store_address);
			vh.tv_discount.setText(collection.get(position).discount + "%");
			try {
				// "##.0" keeps one decimal but drops a leading zero, so values below 1 get one
				// added: 0.46 formats as ".5" and is shown as "0.5 km", while 12.34 shows as "12.3
				// km". A null or non-numeric distance throws in parseDouble and is shown as "NA".
				double distance = Double.parseDouble(collection.get(position).distance);
				DecimalFormat decim = new DecimalFormat("##.0");
				if (!decim.format(distance).startsWith(String.valueOf(decim.getDecimalFormatSymbols().getDecimalSeparator()))) {
					vh.tv_distance.setText(decim.format(distance) + " km");
				} else {
					vh.tv_distance.setText("0" + decim.format(distance) + " km");
				}
			} catch (Exception e) {
				vh.tv_distance.setText("NA");
				e.printStackTrace();
			}
			if (collection.get(position).checked) {
				vh.iv_select.setImageResource(R.drawable.tick_new);
			} else {
				vh.iv_select.setImageResource(R.drawable.add_new);
			}
			// Tapping a row flips its checked flag and redraws. indexOf matches by reference
			// because ContainerData does not override equals, so it finds the same object when
			// collection and listBean are one list.
			vh.rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (collection.get(position).checked) {
						collection.get(position).checked = false;
						listBean.get(listBean.indexOf(collection.get(position))).checked = false;
					} else {
						collection.get(position).checked = true;
						listBean.get(listBean.indexOf(collection.get(position))).checked = true;
					}
					notifyDataSetChanged();
				}
			});
			// The store image URL is "" when the reply had none.
			ImageLoader.getInstance(PharmacyList.this, R.drawable.store_default).DisplayImage(collection.get(position).store_image_url, vh.iv_store_default);
			return convertView;
		}
	}

	/**
	 * Stored on each inflated row with setTag, so the lookups and typefaces run once per row view,
	 * not on every bind.
	 */
	static class ViewHolder {
		ImageView iv_select, iv_discount, iv_store_default;
		TextView tv_name, tv_address, tv_distance, tv_discount;
		RelativeLayout rl;
	}

	/**
	 * One pharmacy row with the reply's values kept as raw strings; checked is local selection
	 * state and is not sent by the server.
	 */
	private class ContainerData {
		public String id, store_name, store_address, discount, latitude, longitude, distance, store_image_url = "", home_delivery_opt;
		public boolean checked = false;
	}

	/**
	 * The ticks first show the applied filter; tapping an option changes only filterSelected and
	 * the icons, and the submit button applies it.
	 */
	private void openFilterDialog() {
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.filter_dialog_layout);
		dialog.show();
		if (filter.equalsIgnoreCase("distance")) {
			((ImageView) dialog.findViewById(R.id.iv_distance)).setImageResource(R.drawable.filter_selected_tick);
		} else {
			((ImageView) dialog.findViewById(R.id.iv_distance)).setImageResource(R.drawable.filter_unselected_tick);
		}
		if (filter.equalsIgnoreCase("discount")) {
			((ImageView) dialog.findViewById(R.id.iv_discount)).setImageResource(R.drawable.filter_selected_tick);
		} else {
			((ImageView) dialog.findViewById(R.id.iv_discount)).setImageResource(R.drawable.filter_unselected_tick);
		}
		dialog.findViewById(R.id.iv_discount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterSelected = "discount";
				((ImageView) dialog.findViewById(R.id.iv_discount)).setImageResource(R.drawable.filter_selected_tick);
				((ImageView) dialog.findViewById(R.id.iv_distance)).setImageResource(R.drawable.filter_unselected_tick);
			}
		});
		dialog.findViewById(R.id.iv_distance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterSelected = "distance";
				((ImageView) dialog.findViewById(R.id.iv_discount)).setImageResource(R.drawable.filter_unselected_tick);
				((ImageView) dialog.findViewById(R.id.iv_distance)).setImageResource(R.drawable.filter_selected_tick);
			}
		});
		dialog.findViewById(R.id.btn_submitFilter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only a changed filter reloads. The reset list is filled by a loader request that
				// uses the current search text and leaves pendingSearches unchanged.
				if (!filter.equalsIgnoreCase(filterSelected)) {
					filter = filterSelected;
					totalNumberOfRecords = 0;
					offset = 0;
					listBean = new ArrayList<PharmacyList.ContainerData>();
					if (adapter == null) {
						adapter = new FacilityAdapter(PharmacyList.this, listBean);
						mPullRefreshListView.getRefreshableView().setAdapter(adapter);
					} else {
						adapter.listinitial(listBean);
						adapter.notifyDataSetChanged();
					}
					pharmacy_list(limit + "", offset + "", ((EditText) findViewById(R.id.et_search)).getText().toString());
				}
			}
		});
	}
}

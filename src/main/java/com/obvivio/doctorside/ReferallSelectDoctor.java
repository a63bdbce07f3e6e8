/*
 * Screen for picking a doctor to refer to: typing in the search box sends a paged doctor search,
 * optionally narrowed by a city chosen from a dialog, and the results fill a pull-to-refresh list
 * whose pull from the bottom asks for the next page. Requests go out through NetworkHandler with a
 * RequestBean naming this activity, and getServerResponse handles replies by their requestKey,
 * building either the city list or the doctor rows. The paging state (limit, offset,
 * totalNumberOfRecords) and the doctor list are shared by the text watcher, the refresh listener,
 * the close button and the reply handler, and a new query resets them before it is sent. Picking a
 * doctor row or a phone contact opens the referral detail screen, and when that screen returns
 * RESULT_OK this one passes RESULT_OK on and closes.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the back, location, contact-list, top bar and close views registered
 * in onCreate, all routed through the switch in onClick.
 */
public class ReferallSelectDoctor extends Activity implements View.OnClickListener {
	private DoctorNameAdapter doctorNameAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv;
	/**
	 * A new dialog is built each time openCityDialog runs; city rows dismiss it through this field
	 * once a city is chosen.
	 */
	private Dialog cityDialog;
	/**
	 * City names from the last getClinics1 reply and the full set the dialog filter searches;
	 * while it is empty, tapping the location field fetches cities instead of opening the dialog.
	 */
	private ArrayList<String> listofCopyCities = new ArrayList<String>();
	/**
	 * Milliseconds of the first character typed; stays 0 until then and is not reset when the
	 * search box is emptied.
	 */
	private long time = 0;
	/**
	 * Created on the first keystroke and reused; each keystroke clears its queue before posting,
	 * so it holds at most one pending search.
	 */
	private Handler handler;
	/**
	 * Doctor rows shown in the list; the adapter holds this same list object, so a new list must
	 * be handed over through intial, while appended rows only need notifyDataSetChanged.
	 */
	private ArrayList<ContainerData> listOfBean = new ArrayList<ReferallSelectDoctor.ContainerData>();
	/**
	 * Request code for the contact picker; onActivityResult treats any other OK result as coming
	 * back from the detail screen.
	 */
	private int FETCH_CONTACTS = 3000;
	/**
	 * Name of the last contact picked, sent on to the detail screen.
	 */
	private String name = "";
	
	/**
	 * Total matches reported by the last search reply; 0 marks the next search reply as a first
	 * page, which replaces the list instead of appending to it.
	 */
	private int totalNumberOfRecords = 0;
	/**
	 * limit is the start index of the last page received and offset is the page size, sent as the
	 * request's limit and offset fields; for example after pages at 0 and 50, limit is 50 and the
	 * next pull asks for 100.
	 */
	private int limit=0,offset = 50;
	/** Doctor searches sent and not yet answered. */
	private int pendingSearches = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referralselectdoctor);
		// Each of these views is handled by the switch in onClick.
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.et_loc).setOnClickListener(this);
		findViewById(R.id.btn_contact_list).setOnClickListener(this);
		findViewById(R.id.rl_topbar).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.et_search).setVisibility(View.VISIBLE);
		
		
		
		applyFonts();
		searchByDoctorEdittext();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// Only a pull up from the end of the list fires onRefresh, which here loads more rows
		// rather than reloading.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv = mPullRefreshListView.getRefreshableView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ReferallSelectDoctor.this, ReferralDoctorDetailScreen.class);
				// The code treats position 1 as the first doctor, allowing for the header row of
				// the pull-to-refresh list, so position minus one indexes listOfBean.
				intent.putExtra("mobile",listOfBean.get(position-1).mobile_number);
				// The tapped doctor's name, as parsed from the search results.
				intent.putExtra("name", listOfBean.get(position-1).name);
				// The id this screen was started with is passed through unchanged.
				intent.putExtra("id", getIntent().getStringExtra("id"));
				// Request code 100; a RESULT_OK from it reaches the else branch of
				// onActivityResult and closes this screen too.
				startActivityForResult(intent,100);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		});
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Load the next page of results
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Start index of the next page, e.g. limit 0 and offset 50 give 50; limit itself
				// only moves when that page's reply arrives.
				int limit1=limit+offset;
				// With totalNumberOfRecords 120, pulls ask for 50 and then 100, and the next pull,
				// at 150, sends nothing.
				if(limit1<totalNumberOfRecords){
					searchWithLocationSpeciality(""+limit1,""+offset);
				}else{
					// No request is sent, so no reply will end the refresh; the spinner is stopped
					// here after a short delay instead.
					new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        mPullRefreshListView.onRefreshComplete();
	                    }
	                }, 100);
				}
			}
		});
	}
	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_or), getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.et_loc), getAssets());
		UtilFunction.TypeFaceRegular((EditText)findViewById(R.id.et_search), getAssets());
		UtilFunction.TypeFaceBold((Button)findViewById(R.id.btn_contact_list), getAssets());
	}
	// Get the City List for dialog box
	public void getCities() {
		// Fetches the clinic cities with a loader shown; the getClinics1 branch of
		// getServerResponse fills the city cache and opens the dialog.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("getClinics1");
			// The stored session token goes with each request this class sends.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	// Get server Response 
	public void getServerResponse(JSONObject responseData) {
		// With two searches out, the first reply drops the count from 2 to 1 and is discarded, and
		// the second drops it to 0 and is shown; with none out nothing is counted and the reply
		// goes on. A null reply while searches are pending is counted as one of them.
		try {
			// Searches are answered in the order they were sent, so a search reply that comes
			// while a later search is still out is for older text and is not shown.
			if ((responseData == null || responseData.optString("requestKey").equalsIgnoreCase("searchWithLocationSpeciality"))
					&& pendingSearches > 0 && --pendingSearches > 0)
				return;
			// Every reply that passes that check, city replies included, hides the progress bar
			// and ends any pull-to-refresh.
			findViewById(R.id.pb).setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
				if (responseData != null && !responseData.isNull("status")&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
					if (responseData.getString("requestKey").equalsIgnoreCase("searchPatients")) {
						
					} else if(responseData.getString("requestKey").equalsIgnoreCase("getClinics1")){
						if(!responseData.isNull("response")){
							// The cache is replaced before parsing, so an empty or missing
							// cityArray leaves it empty and the next tap on the location field
							// fetches again.
							listofCopyCities = new ArrayList<String>();
							JSONObject obj = responseData.getJSONObject("response");
							if(!obj.isNull("cityArray")){
								JSONArray array = obj.getJSONArray("cityArray");
								if(array!=null && array.length()>0){
									for(int i=0;i<array.length();i++){
										 // obj is reused for each city entry; entries without a
										 // name are skipped.
										 obj = array.getJSONObject(i);
										if(!obj.isNull("name")){
											listofCopyCities.add(obj.getString("name"));
										}
									}
									// The dialog opens only when the reply holds at least one
									// city.
									openCityDialog();
								}
							}
						}
					}else if(responseData.getString("requestKey").equalsIgnoreCase("searchWithLocationSpeciality") && !((EditText) findViewById(R.id.et_search)).getText().toString().trim().equalsIgnoreCase("")){
						if(!responseData.isNull("doctorArray")){
							JSONArray array = responseData.getJSONArray("doctorArray");
							// totalNumberOfRecords 0 means a new query reset the paging, so this
							// page starts a fresh list; otherwise it is the page asked for at
							// limit plus offset and limit catches up to it.
							if(totalNumberOfRecords==0){
								listOfBean = new ArrayList<ReferallSelectDoctor.ContainerData>();
							}else{
								limit+=offset;
							}
							// Read from totalRecords on every page; a missing key throws
							// JSONException and a non-number throws NumberFormatException, both
							// caught below, and no rows from that reply are added.
							totalNumberOfRecords = Integer.parseInt(responseData.getString("totalRecords"));
							if(array!=null && array.length()>0){
								for(int i=0;i<array.length();i++){
									// Each field is copied only when its key is present and
									// non-null, so absent keys leave the ContainerData field null
									// for the adapter to handle.
									ContainerData bean = new ContainerData();
									JSONObject obj = array.getJSONObject(i);
									if(!obj.isNull("Id")){
										bean.unique_id  = obj.getString("Id");
									}
									if(!obj.isNull("Name")){
										bean.name  = obj.getString("Name");
									}
									if(!obj.isNull("Address")){
										bean.address  = obj.getString("Address");
									}
									if(!obj.isNull("Speciality")){
										bean.profession  = obj.getString("Speciality");
									}
									
									if(!obj.isNull("imageUrl")){
										bean.imageUrl  = obj.getString("imageUrl");
									}
									if(!obj.isNull("Day1")){
										bean.day1  = obj.getString("Day1");
									}
									if(!obj.isNull("Day2")){
										bean.day2  = obj.getString("Day2");
									}
									if(!obj.isNull("Day3")){
										bean.day3  = obj.getString("Day3");
									}
									if(!obj.isNull("Day4")){
										bean.day4  = obj.getString("Day4");
									}
									if(!obj.isNull("Day5")){
										bean.day5  = obj.getString("Day5");
									}
									if(!obj.isNull("Day6")){
										bean.day6  = obj.getString("Day6");
									}
									if(!obj.isNull("Day7")){
										bean.day7  = obj.getString("Day7");
									}
									if(!obj.isNull("ConsulationFee")){
										bean.fees  = obj.getString("ConsulationFee");
									}
									if(!obj.isNull("doctorRating")){
										bean.rating  = obj.getString("doctorRating");
									}
									if(!obj.isNull("certificateStatus")){
										bean.certified  = obj.getString("certificateStatus");
									}
									if(!obj.isNull("Phone")){
										bean.mobile_number  = obj.getString("Phone");
									}
									if(!obj.isNull("home_visit_opt")){
										bean.home_visit_opt  = obj.getString("home_visit_opt");
									}
									listOfBean.add(bean);
								}
							}
							findViewById(R.id.pb).setVisibility(View.GONE);
							// The adapter is created on the first reply and afterwards handed the
							// list again, since listOfBean may be a new object.
							if(doctorNameAdapter==null){
								doctorNameAdapter = new DoctorNameAdapter();
								doctorNameAdapter.intial(listOfBean);
								lv.setAdapter(doctorNameAdapter);
							}else{
								doctorNameAdapter.intial(listOfBean);
								doctorNameAdapter.notifyDataSetChanged();
							}
						}
					}
				}else if(responseData != null){
					// A failed city request shows a dialog with the server message; a failed
					// search only shows a short toast.
					if(!responseData.getString("requestKey").equalsIgnoreCase("searchWithLocationSpeciality")){
						showFailureDialog(responseData.getString("message"));
					}else{
						Toast.makeText(getApplicationContext(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}else{
					// A null reply is reported as a network error.
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show(); 
				}
			} catch (JSONException je) {
				je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showFailureDialog(String message) {
		// Cancelable dialog whose OK button only dismisses it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	@Override
	public void onClick(View v) {
		// The click sound plays for every view routed here, including ids the switch ignores.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		// Tapping the top bar only hides the keyboard.
		case R.id.rl_topbar:
			hideKeyBoard();
			break;
		case R.id.iv_back:
			hideKeyBoard();
			finish();
			break;
		// Clearing the location restarts the search from the first page without it, but only when
		// there is search text; the close button is hidden either way.
		case R.id.iv_close:
			((TextView)findViewById(R.id.et_loc)).setText("");
			if(((EditText)findViewById(R.id.et_search)).getText().toString().trim().length()>0){
				limit =0;
				offset = 50;
				totalNumberOfRecords = 0;
				searchWithLocationSpeciality(""+limit,""+offset);
			}
			findViewById(R.id.iv_close).setVisibility(View.GONE);
			break;
		case R.id.et_loc:
			// Cities are fetched once and reused; a failed or empty fetch leaves the cache empty,
			// so the next tap tries again.
			if(listofCopyCities.size()>0){
				openCityDialog();
			}else{
				getCities();
			}
			break;
		case R.id.btn_contact_list: 
			Intent intent = new Intent(ReferallSelectDoctor.this, FetchContacts.class);
			intent.putExtra("title", "Contact List");
			// The picker's result is handled in onActivityResult under FETCH_CONTACTS.
			startActivityForResult(intent, FETCH_CONTACTS);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked contact opens the detail screen with the contact's mobile and name, in place of
		// a doctor row.
		if (resultCode == RESULT_OK && requestCode == FETCH_CONTACTS) {
			name = data.getStringExtra("name");
			try {
				Intent intent = new Intent(ReferallSelectDoctor.this, ReferralDoctorDetailScreen.class);
				intent.putExtra("mobile",data.getStringExtra("mobile"));
				intent.putExtra("id", getIntent().getStringExtra("id"));
				intent.putExtra("name", name);
				startActivityForResult(intent,100);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}catch(Exception e){
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	// For Cities Dialog Box
	private void openCityDialog() {
		// A new dialog and adapter are built on each open, so the filter box starts empty and
		// every cached city is listed.
		cityDialog = new Dialog(this,R.style.ThemeDialogCustom);
		cityDialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
		cityDialog.show();
		final cityAdapter workExpAdapter = new cityAdapter();
		workExpAdapter.initializeList(listofCopyCities);
		final ListView lv = (ListView) cityDialog.findViewById(R.id.facebookFList);
		lv.setAdapter(workExpAdapter);
		EditText editText = (EditText) cityDialog.findViewById(R.id.et_search);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Builds a filtered copy instead of changing listofCopyCities, so deleting filter
				// text brings cities back; an empty filter matches every city because
				// containsIgnoreCase accepts an empty string.
				ArrayList<String> dataBean = new ArrayList<String>();
				for (int i = 0; i < listofCopyCities.size(); i++) {
					if (containsIgnoreCase(listofCopyCities.get(i), s + "")) {
						dataBean.add(listofCopyCities.get(i));
					}
				}
				if (workExpAdapter != null) {
					workExpAdapter.initializeList(dataBean);
					workExpAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	public void hideKeyBoard(){
		try{
			// Hides the keyboard from whichever view has focus, then sets the window to keep it
			// hidden; the second step runs even when nothing has focus.
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	        }
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * True when str contains searchStr ignoring case; null on either side gives false. When
	 * searchStr is longer than str, max is negative and the loop never runs: "Pune" with "un"
	 * gives max 2 and true on the first pass, "Pu" with "Pune" gives max -2 and false.
	 */
	public static boolean containsIgnoreCase(String str, String searchStr) {
		boolean result = false;
		if (str != null && searchStr != null) {
			int len = searchStr.length();
			int max = str.length() - len;
			for (int i = 0; i <= max; i++) {
				if (str.toLowerCase().contains(searchStr.toLowerCase())) {
					return true;
				}
			}
		}
		return result;
	}
	
	/** Search By Doctor name */
	
	public void searchByDoctorEdittext() {
		((EditText) (findViewById(R.id.et_search))).addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}

			// Non-empty text schedules a search 500 ms later and cancels any not yet run, so
			// typing "card" quickly sends one search, for "card", 500 ms after the last letter;
			// empty text cancels the pending one and clears the list at once.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Debounce typing before searching
				if (s.length() > 0) {
					// The very first character typed also stamps the time before its search is
					// queued.
					if (time == 0) {
						time = Calendar.getInstance().getTimeInMillis();
					}
					{
						if (handler != null) {
							// Clearing the whole queue drops the runnable posted by the previous
							// keystroke; this handler carries nothing else.
							handler.removeCallbacksAndMessages(null);
						} else {
							handler = new Handler();
						}
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// time was stamped no later than this runnable was posted 500 ms
								// earlier, so this check normally passes.
								if ((Calendar.getInstance().getTimeInMillis() - time) >= 500) {
									findViewById(R.id.pb).setVisibility(View.VISIBLE);
									// A new query starts from the first page: totalNumberOfRecords
									// 0 makes its reply replace the list, and the list is emptied
									// now so old rows vanish while the progress bar shows.
									limit = 0;
									offset = 50;
									totalNumberOfRecords = 0;
									listOfBean = new ArrayList<ReferallSelectDoctor.ContainerData>();
									if(doctorNameAdapter==null){
										doctorNameAdapter = new DoctorNameAdapter();
										doctorNameAdapter.intial(listOfBean);
										lv.setAdapter(doctorNameAdapter);
									}else{
										doctorNameAdapter.intial(listOfBean);
										doctorNameAdapter.notifyDataSetChanged();
									}
									// The request reads the box text and location as they are when
									// sent, not s.
									searchWithLocationSpeciality(""+limit,""+offset);
									Log.e("string search", "" + s);
								} else {
									time = Calendar.getInstance().getTimeInMillis();
								}
							}
						}, 500);
					}
				} else {
					// Cancels a search still waiting to fire; one already sent still comes back
					// but getServerResponse ignores it because the box is now empty.
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
					}
						limit = 0;
						offset = 50;
						totalNumberOfRecords = 0;
						findViewById(R.id.pb).setVisibility(View.GONE);
						listOfBean = new ArrayList<ReferallSelectDoctor.ContainerData>();
						if(doctorNameAdapter==null){
							doctorNameAdapter = new DoctorNameAdapter();
							doctorNameAdapter.intial(listOfBean);
							lv.setAdapter(doctorNameAdapter);
						}else{
							doctorNameAdapter.intial(listOfBean);
							doctorNameAdapter.notifyDataSetChanged();
						}
				}
			}
		});
	}
	
	/**
	 * Search data with location/speciality
	 * 
	 * @param limit
	 * @param offset
	 */
	
	public void searchWithLocationSpeciality(String limit, String offset) {
		// Sends the trimmed location and search texts with the given start index and page size,
		// without a loader; an empty location is still sent as a field.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setMethodName("searchWithLocationSpeciality");
			reqEntity.addPart("searchLocationKeyword", new StringBody(((TextView) findViewById(R.id.et_loc)).getText().toString().trim()));
			reqEntity.addPart("searchSpecialityKeyword", new StringBody(((EditText) findViewById(R.id.et_search)).getText().toString().trim()));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
			// Counted only after execute returns, so a request that failed while being built is
			// not waited for in getServerResponse.
			pendingSearches++;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/** List Adapter */
	private class DoctorNameAdapter extends BaseAdapter {

		/**
		 * After intial this is the same list object as listOfBean, not a copy.
		 */
		private ArrayList<ContainerData> listofDoctorName;

		public DoctorNameAdapter() {
			listofDoctorName = new ArrayList<ContainerData>();
		}

		public void intial(ArrayList<ContainerData> listofDoctorName) {
			// Only swaps the reference; callers follow with setAdapter or notifyDataSetChanged so
			// the list redraws.
			this.listofDoctorName = listofDoctorName;
		}

		// counts the number of doctors in the list
		public int getCount() {
			return listofDoctorName.size();
		}

		public Object getItem(int position) {
			return listofDoctorName.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;
			// Rows are inflated and given fonts only once; recycled rows reuse the ViewCache kept
			// in their tag and only their contents are rebound below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.inflatedoctorlist_referral, null);
				viewCache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.profession, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.fees, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.mon, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tue, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.wed, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.thr, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.fri, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.sat, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.sun, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.address, getAssets());
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			if (viewCache == null) {
				return null;
			}
			viewCache.name.setText(listofDoctorName.get(position).name);
			viewCache.profession.setText(listofDoctorName.get(position).profession);
			// Fee is shown with an INR prefix.
			viewCache.fees.setText("INR " + listofDoctorName.get(position).fees); 
			viewCache.address.setText(listofDoctorName.get(position).address);
			
			// home_visit_opt, certificateStatus, rating and Day1 to Day7 may be missing from a row.
			// Parsing leaves missing fields null.
			if("yes".equalsIgnoreCase(listofDoctorName.get(position).home_visit_opt)){
				viewCache.rl_home_visit.setVisibility(View.VISIBLE);
			}else{
				viewCache.rl_home_visit.setVisibility(View.GONE);
			}
			
			// The address icon shows only when the address is present and non-empty.
			if (listofDoctorName.get(position).address !=null && !listofDoctorName.get(position).address.equalsIgnoreCase("")) {
				viewCache.iv_add.setVisibility(View.VISIBLE);
			} else {
				viewCache.iv_add.setVisibility(View.GONE);
			}

			// Day1 to Day7 map to the Monday to Sunday labels; a non-empty value highlights that
			// day, otherwise it is white, and both branches set a colour because the row view may
			// be recycled.
			if (listofDoctorName.get(position).day1 != null && listofDoctorName.get(position).day1.length() > 0) {
				viewCache.mon.setTextColor(Color.parseColor("#89fe17"));
			} else {
				viewCache.mon.setTextColor(Color.WHITE);
			}
			if (listofDoctorName.get(position).day2 != null && listofDoctorName.get(position).day2.length() > 0) {
				viewCache.tue.setTextColor(Color.parseColor("#89fe17"));
			} else {
				viewCache.tue.setTextColor(Color.WHITE);
			}
			if (listofDoctorName.get(position).day3 != null && listofDoctorName.get(position).day3.length() > 0) {
				viewCache.wed.setTextColor(Color.parseColor("#89fe17"));
			} else {
				viewCache.wed.setTextColor(Color.WHITE);
			}
			if (listofDoctorName.get(position).day4 != null && listofDoctorName.get(position).day4.length() > 0) {
				viewCache.thr.setTextColor(Color.parseColor("#89fe17"));
			} else {
				viewCache.thr.setTextColor(Color.WHITE);
			}
			if (listofDoctorName.get(position).day5 != null && listofDoctorName.get(position).day5.length() > 0) {
				viewCache.fri.setTextColor(Color.parseColor("#89fe17"));
			} else {
				viewCache.fri.setTextColor(Color.WHITE);
			}
			if (listofDoctorName.get(position).day6 != null && listofDoctorName.get(position).day6.length() > 0) {
				viewCache.sat.setTextColor(Color.parseColor("#89fe17"));
			} else {
				viewCache.sat.setTextColor(Color.WHITE);
			}
			if (listofDoctorName.get(position).day7 != null && listofDoctorName.get(position).day7.length() > 0) {
				viewCache.sun.setTextColor(Color.parseColor("#89fe17"));
			} else {
				viewCache.sun.setTextColor(Color.WHITE);
			}
			
			// A rating of 0 to 4 lights that many stars. Any other whole number, including
			// negatives or values above 5, lights all five. A fractional rating is truncated
			// first, so 3.7 lights three.
			if (listofDoctorName.get(position).rating == null || (int) Double.parseDouble(listofDoctorName.get(position).rating) == 0) {
				// A null rating also leaves all five stars off.
				viewCache.rating1.setImageResource(R.drawable.rating_deactive);
				viewCache.rating2.setImageResource(R.drawable.rating_deactive);
				viewCache.rating3.setImageResource(R.drawable.rating_deactive);
				viewCache.rating4.setImageResource(R.drawable.rating_deactive);
				viewCache.rating5.setImageResource(R.drawable.rating_deactive);
			}else if ((int) Double.parseDouble(listofDoctorName.get(position).rating) == 1) {
				viewCache.rating1.setImageResource(R.drawable.rating_active);
				viewCache.rating2.setImageResource(R.drawable.rating_deactive);
				viewCache.rating3.setImageResource(R.drawable.rating_deactive);
				viewCache.rating4.setImageResource(R.drawable.rating_deactive);
				viewCache.rating5.setImageResource(R.drawable.rating_deactive);
			} else if ((int) Double.parseDouble(listofDoctorName.get(position).rating) == 2) {
				viewCache.rating1.setImageResource(R.drawable.rating_active);
				viewCache.rating2.setImageResource(R.drawable.rating_active);
				viewCache.rating3.setImageResource(R.drawable.rating_deactive);
				viewCache.rating4.setImageResource(R.drawable.rating_deactive);
				viewCache.rating5.setImageResource(R.drawable.rating_deactive);
			} else if ((int) Double.parseDouble(listofDoctorName.get(position).rating) == 3) {
				viewCache.rating1.setImageResource(R.drawable.rating_active);
				viewCache.rating2.setImageResource(R.drawable.rating_active);
				viewCache.rating3.setImageResource(R.drawable.rating_active);
				viewCache.rating4.setImageResource(R.drawable.rating_deactive);
				viewCache.rating5.setImageResource(R.drawable.rating_deactive);
			} else if ((int) Double.parseDouble(listofDoctorName.get(position).rating) == 4) {
				viewCache.rating1.setImageResource(R.drawable.rating_active);
				viewCache.rating2.setImageResource(R.drawable.rating_active);
				viewCache.rating3.setImageResource(R.drawable.rating_active);
				viewCache.rating4.setImageResource(R.drawable.rating_active);
				viewCache.rating5.setImageResource(R.drawable.rating_deactive);
			} else {
				viewCache.rating1.setImageResource(R.drawable.rating_active);
				viewCache.rating2.setImageResource(R.drawable.rating_active);
				viewCache.rating3.setImageResource(R.drawable.rating_active);
				viewCache.rating4.setImageResource(R.drawable.rating_active);
				viewCache.rating5.setImageResource(R.drawable.rating_active);
			}
			
			// The badge shows only for a certificateStatus of Yes, in any case.
			if("Yes".equalsIgnoreCase(listofDoctorName.get(position).certified)){
				viewCache.iv_certified.setVisibility(View.VISIBLE);
			}else{
				viewCache.iv_certified.setVisibility(View.GONE);
			}
			
			// Loads imageUrl into the profile picture, passing profile_default to the loader; a
			// null imageUrl is passed as is.
			ImageLoader.getInstance(ReferallSelectDoctor.this, R.drawable.profile_default).DisplayImage(listofDoctorName.get(position).imageUrl, viewCache.profilePic);
			return convertView;
		}
	}

	/** View Cache For List */
	static class ViewCache {
		public final TextView name;
		public final TextView profession;
		public final TextView fees;
		public final TextView mon;
		public final TextView tue;
		public final TextView wed;
		public final TextView thr;
		public final TextView fri;
		public final TextView sat;
		public final TextView sun;
		public final TextView address;
		public final ImageView profilePic;
		public final ImageView rating1;
		public final ImageView rating2;
		public final ImageView rating3;
		public final ImageView rating4;
		public final ImageView rating5;
		public final ImageView iv_certified;
		public final ImageView iv_add;
		public final RelativeLayout rl_home_visit;

		/**
		 * Looks up each view once from the inflated row so getView can rebind without searching
		 * the layout; thr takes tv_thu.
		 */
		public ViewCache(View baseView) {
			name = (TextView) baseView.findViewById(R.id.tv_name);
			profession = (TextView) baseView.findViewById(R.id.tv_profession);
			fees = (TextView) baseView.findViewById(R.id.tv_fees);
			address = (TextView) baseView.findViewById(R.id.tv_address);
			mon = (TextView) baseView.findViewById(R.id.tv_mon);
			tue = (TextView) baseView.findViewById(R.id.tv_tue);
			wed = (TextView) baseView.findViewById(R.id.tv_wed);
			thr = (TextView) baseView.findViewById(R.id.tv_thu);
			fri = (TextView) baseView.findViewById(R.id.tv_fri);
			sat = (TextView) baseView.findViewById(R.id.tv_sat);
			sun = (TextView) baseView.findViewById(R.id.tv_sun);
			profilePic = (ImageView) baseView.findViewById(R.id.iv_profile_pic);
			rating1 = (ImageView) baseView.findViewById(R.id.iv_rating1);
			rating2 = (ImageView) baseView.findViewById(R.id.iv_rating2);
			rating3 = (ImageView) baseView.findViewById(R.id.iv_rating3);
			rating4 = (ImageView) baseView.findViewById(R.id.iv_rating4);
			rating5 = (ImageView) baseView.findViewById(R.id.iv_rating5);
			iv_certified = (ImageView) baseView.findViewById(R.id.iv_certified);
			iv_add = (ImageView) baseView.findViewById(R.id.iv_add);
			rl_home_visit = (RelativeLayout) baseView.findViewById(R.id.rl_home_visit);
			
		}
	}

	/**
	 * One doctor row parsed from doctorArray: Speciality fills profession, ConsulationFee fills
	 * fees, Phone fills mobile_number, doctorRating fills rating and certificateStatus fills
	 * certified, and any missing key leaves its field null.
	 */
	private class ContainerData {
		private String unique_id;
		private String name;
		private String address;
		private String profession;
		private String fees;
		private String day1;
		private String day2;
		private String day3;
		private String day4;
		private String day5;
		private String day6;
		private String day7;
		private String rating;
		private String certified;
		private String mobile_number;
		private String imageUrl;
		private String home_visit_opt;
	}

	/**
	 * Views of one city row in the dialog; its checkbox is hidden for cities.
	 */
	class ViewHolderDialog {
		TextView friendsname;
		CheckBox checkBox;
		RelativeLayout rl;
	}

	/**
	 * Adapter over whatever list initializeList last gave it; initializeList must run before the
	 * list view asks for getCount.
	 */
	public class cityAdapter extends BaseAdapter {
		ArrayList<String> list;

		public void initializeList(ArrayList<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// No item objects or ids are exposed; rows read list directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderDialog holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist, null);
				holder = new ViewHolderDialog();
				holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderDialog) convertView.getTag();
			}
			holder.friendsname.setText(list.get(position));
			holder.checkBox.setVisibility(View.GONE);
			// The listener is set again on each bind so a recycled row picks the city at its new
			// position in the filtered list.
			holder.rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView) findViewById(R.id.et_loc)).setText(list.get(position));
					hideKeyBoard();
					cityDialog.dismiss();
					// Choosing a city does not start a search; it goes with the next request, and
					// the close button now lets it be cleared.
					findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
				}
			});
			return convertView;
		}
	}

}

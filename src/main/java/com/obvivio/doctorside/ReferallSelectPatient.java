/*
 * Lets a doctor pick a patient from a server-backed list. The pick is used to refer the patient,
 * to open their profile, or, with a "createAppointment" extra, to start an appointment; an
 * "upload" extra routes it to a pharmacy list instead of a doctor list. The unfiltered list is
 * requested with an offset of 10, first by getPatientList and then by getPatientListBack on each
 * pull from the bottom, while typing runs a delayed searchPatientsN query. getServerResponse
 * handles all three replies, telling them apart by requestKey, and rebuilds listOfBean or filtered
 * before handing the list to ContactAdapter. Child screens started with request codes 100 and 1
 * report back through onActivityResult, which either chains the next screen or finishes with
 * RESULT_OK.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.ObviVioApplication;
import com.obvivio.R;
import com.obvivio.bean.ContactBean;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OnClickListener for the top bar, back, past-referral and add-patient views
 * registered in onCreate; onClick dispatches on the view id.
 */
public class ReferallSelectPatient extends Activity implements OnClickListener{

	private ListView lv;
	private ContactAdapter adapter;
	/**
	 * Every record loaded by the paged requests, in arrival order. A later page's reply appends to
	 * it, and the adapter is pointed at it after each page.
	 */
	private ArrayList<ContactBean> listOfBean = new ArrayList<ContactBean>();
	/**
	 * The list that item taps index into. It refers to listOfBean after a page with rows arrives,
	 * holds the search results once searchPatientsN answers, and is a fresh empty list while a
	 * search is pending.
	 */
	private ArrayList<ContactBean> filtered = new ArrayList<ContactBean>();
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Created on the first non-empty edit and then reused, so removeCallbacksAndMessages(null) can
	 * drop the previously posted search.
	 */
	private Handler handler;
	/**
	 * Debounce stamp used by the watcher; 0 means not yet stamped.
	 */
	private long time = 0;
	/**
	 * The server's totalRecords from the last paged reply. At 0 (at start, or after the search
	 * field is cleared) the next searchPatients reply replaces the lists instead of appending to
	 * them.
	 */
	private int totalNumberOfRecords = 0;
	/**
	 * Sent as "limit" but used as the index of the first record requested. It grows by offset
	 * when each further page arrives, e.g. 0, 10, 20.
	 */
	private int limit = 0;
	/**
	 * Page size sent with each paged request, and the step by which limit advances.
	 */
	private int offset = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referralselectpatient);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_past_referral).setOnClickListener(this);
		findViewById(R.id.btn_add_patient).setOnClickListener(this);
		findViewById(R.id.rl_topbar).setOnClickListener(this);

		((EditText) findViewById(R.id.et_search)).setHint("Search by Name or Mobile no.");

		// With an "upload" extra the screen serves the pharmacy flow, so the past-referral button
		// is hidden and no analytics event is sent.
		if (getIntent() != null && getIntent().getStringExtra("upload") != null) {
			findViewById(R.id.btn_past_referral).setVisibility(View.GONE);
		}
		else{
			googleAnalytic("Refer a Case Entry");
		}
		findViewById(R.id.et_search).setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(watcher);
		applyFonts();
		mPullRefreshListView =(PullToRefreshListView) findViewById(R.id.list);
		// Only a pull past the bottom triggers onRefresh, which this screen uses to load the next
		// page rather than to reload the list.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		lv=mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.

				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Asks for another page only when the next start index is below the total and the
				// search field is empty, since search results are not paged. With totalRecords 25
				// and limit 0, the first pull asks from 10; once limit becomes 10 the next pull
				// asks from 20; after that 30 is not below 25, so no request is sent.
				if(((limit+offset)< totalNumberOfRecords) && (((EditText) findViewById(R.id.et_search)).getText().toString().trim().equalsIgnoreCase(""))){
					getPatientListBack(""+(limit+offset),""+offset);
				}else{
					// No request is sent on this path, so no reply will reach getServerResponse to
					// end the refresh; this delayed post ends the pull animation instead.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 100);
				}
			}
		});
		// First page, with limit 0 and offset 10. totalNumberOfRecords is still 0, so the reply
		// starts the lists afresh.
		getPatientList(""+limit,""+offset);

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull-to-refresh list view carries a header row, so arg2 is one ahead of the
				// data index; subtracting one maps the tapped row onto filtered.
				int i = arg2-1;
				// In create-appointment mode the patient's details go to CreateAppointment under
				// request code 100, and its result comes back to onActivityResult.
				if (getIntent() != null && getIntent().getStringExtra("createAppointment") != null) {
					Intent i1=new Intent(ReferallSelectPatient.this,CreateAppointment.class);
					i1.putExtra("fname", filtered.get(i).fname);
					i1.putExtra("lname", filtered.get(i).lname);
					i1.putExtra("code", filtered.get(i).country_code);
					i1.putExtra("mobile", filtered.get(i).phoneNumber);
					i1.putExtra("image", filtered.get(i).imageurl);
					i1.putExtra("email", filtered.get(i).email);
					i1.putExtra("gender", filtered.get(i).gender);
					i1.putExtra("dob", filtered.get(i).dob);
					startActivityForResult(i1, 100);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				}
				else{
					UtilFunction.playSound(getApplicationContext());
					Intent i1=new Intent(ReferallSelectPatient.this,ViewPatientProfile.class);
					i1.putExtra("id", filtered.get(i).id);
					// Visit date and appointment id are put in the intent only when non-empty, so
					// ViewPatientProfile finds them absent rather than blank.
					if (!filtered.get(i).last_visit_date.equalsIgnoreCase("")) {
						i1.putExtra("doa", filtered.get(i).last_visit_date);
					}
					if (!filtered.get(i).appointment_id.equalsIgnoreCase("")) {
						i1.putExtra("appointid", filtered.get(i).appointment_id);
					}
					i1.putExtra("exsist", filtered.get(i).appointExists);
					startActivity(i1);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				}
			}
		});
		if (getIntent() != null) {
			if(getIntent().getStringExtra("createAppointment")!=null){
				((TextView) findViewById(R.id.tv_title)).setText("Create Appointment");
			}
		}
	}

	/**
	 * Sends one "Doctor" event with the given action under a fixed screen name. The tracker comes
	 * from the application object, and nothing is sent unless MyConstant.sIsGoogleAnalyticsWorking
	 * is set.
	 */
	public void googleAnalytic(String action){
		if(MyConstant.sIsGoogleAnalyticsWorking){
			Tracker t = ((ObviVioApplication) this.getApplication()).getTracker();
			t.setScreenName("android_dr_refer_a_case");
			t.send(new HitBuilders.EventBuilder()
			.setCategory("Doctor")
			.setAction(action)
			.build());
		}
	}

	public void checkListScroll(){

	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_or),getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_search), getAssets());
		UtilFunction.TypeFaceBold((Button) findViewById(R.id.btn_add_patient), getAssets());
		UtilFunction.TypeFaceBold((Button) findViewById(R.id.btn_past_referral), getAssets());
	}

	//listview to check if it will scroll
	boolean willMyListScroll(){
		boolean itWillScroll = false;
		int pos = lv.getLastVisiblePosition();
		if(lv.getChildAt(pos).getBottom() > lv.getHeight()){
			itWillScroll = true;
		}
		return itWillScroll;
	}

	/**
	 * Posts a searchPatients request for the unfiltered list as multipart form fields, with an
	 * empty searchFor and the stored "Token". Unlike the other two requests it leaves
	 * RequestBean's loader setting untouched. Exceptions raised while building or starting the
	 * request are only logged.
	 */
	public void getPatientList(String limit,String offset){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("searchPatients");
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("searchFor", new StringBody(""));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);			
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Search debounce. The first change after time is 0 stamps time. Every change cancels
			// the pending runnable and posts a new one 1000 ms ahead. That runnable searches only
			// if more than 500 ms have passed since time; otherwise it restamps time and does not
			// search.
			if (arg0.length()>0) {

				// The list is emptied while a search is pending; the adapter receives the empty
				// list at the end of this method.
				filtered = new ArrayList<ContactBean>();
				if(time == 0){
					time = Calendar.getInstance().getTimeInMillis();
				}
					if(handler!=null){
						handler.removeCallbacksAndMessages(null);
					}else{
						handler = new Handler();
					}
					// Example: with keys at T and T+300 ms, the first runnable is removed and the
					// second runs at T+1300, which is 1300 ms after the stamp, so exactly one
					// search is sent.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if((Calendar.getInstance().getTimeInMillis() - time) > 500){
								// Shows the spinner that getServerResponse hides when the reply
								// arrives.
								findViewById(R.id.pb).setVisibility(View.VISIBLE);
								findViewById(R.id.pat_not_found).setVisibility(View.GONE);
								searchPatientsN();
							}else{
								time = Calendar.getInstance().getTimeInMillis();
							}
						}
					}, 1000);

			}else{
				// Clearing the field drops any pending search and restarts paging. Because
				// totalNumberOfRecords is back at 0, the reply to the fresh first-page request
				// rebuilds listOfBean.
				findViewById(R.id.pat_not_found).setVisibility(View.GONE);
				if(handler != null){
					handler.removeCallbacksAndMessages(null);
				}
				filtered = new ArrayList<ContactBean>();
				listOfBean = new ArrayList<ContactBean>();
				totalNumberOfRecords = 0;
				limit = 0;
				offset = 10;
				getPatientList(""+limit,""+offset);
			}
			// On the empty-text branch the adapter is given an empty list, which stays shown until
			// the first page returns.
			if(adapter!=null){
				adapter.listinitial(filtered);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Sends the same searchPatients request as getPatientList, but for later pages from the
	 * pull-to-refresh, and with the RequestBean loader turned off. Its reply is told apart from a
	 * first page only because totalNumberOfRecords is then non-zero.
	 */
	public void getPatientListBack(String limit,String offset){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setMethodName("searchPatients");
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("searchFor", new StringBody(""));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);			
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}

	/**
	 * Sends the trimmed search text as searchFor under the searchPatientsN method. It always uses
	 * limit 0 and offset 50, so results come as a single window and are never paged. The loader is
	 * off; the pb spinner shown by the watcher is the visible progress.
	 */
	public void searchPatientsN(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setMethodName("searchPatientsN");
			reqEntity.addPart("limit", new StringBody("0"));
			reqEntity.addPart("offset", new StringBody("50"));
			reqEntity.addPart("searchFor", new StringBody(((EditText)findViewById(R.id.et_search)).getText().toString().trim()));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);			
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}

	/**
	 * Handles the replies of all three requests. The spinner and the pull-to-refresh are ended
	 * first, whatever the outcome. A SUCCESS status (compared case-insensitively) is dispatched on
	 * requestKey; any other reply shows its message in a dialog, and a null reply shows a Network
	 * Error toast. JSON and other exceptions are printed and swallowed.
	 */
	public void getServerResponse(JSONObject responseData){
		try{
			findViewById(R.id.pb).setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
			if (responseData!=null && responseData.isNull("status")==false && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if(responseData.getString("requestKey").equalsIgnoreCase("searchPatients")){
					// A non-zero total means a page was already loaded, so this reply is a later
					// page: its rows are appended and limit advances. On the first reply limit
					// stays 0, so the next pull asks from 0+10.
					boolean nextPage = totalNumberOfRecords != 0;
					if (totalNumberOfRecords == 0) {
						listOfBean = new ArrayList<ContactBean>();
						filtered = new ArrayList<ContactBean>();
						checkListScroll();
					}
					// Integer.parseInt throws on a non-numeric totalRecords, and the general catch
					// below swallows the exception.
					totalNumberOfRecords = Integer.parseInt(responseData.getString("totalRecords"));
					if (responseData.isNull("response") == false) {
						JSONArray array = responseData.getJSONArray("response");
						ArrayList<ContactBean> page = new ArrayList<ContactBean>();
						for (int i = 0; i < array.length(); i++) {
							ContactBean bean=new ContactBean();
							// name is first and last name joined by a space, first name alone when
							// last_name is null, and left unset when first_name is null.
							if(array.getJSONObject(i).getJSONObject("Patient").isNull("first_name") == false){
								if(array.getJSONObject(i).getJSONObject("Patient").isNull("last_name") == false){
									bean.name=array.getJSONObject(i).getJSONObject("Patient").getString("first_name") +" "+ array.getJSONObject(i).getJSONObject("Patient").getString("last_name");
								}else{
									bean.name=array.getJSONObject(i).getJSONObject("Patient").getString("first_name");
								}
							}
							// getString throws on a missing key. The catch below then ends parsing
							// at that record. Rows are collected in page first, so listOfBean,
							// which the adapter shows, stays as it was.
							bean.fname = array.getJSONObject(i).getJSONObject("Patient").getString("first_name");
							bean.lname = array.getJSONObject(i).getJSONObject("Patient").getString("last_name");
							bean.id = array.getJSONObject(i).getJSONObject("Patient").getString("id");
							bean.email = array.getJSONObject(i).getJSONObject("Patient").getString("email");
							bean.imageurl = array.getJSONObject(i).getJSONObject("Patient").getString("ImageUrl");
							bean.appointExists = array.getJSONObject(i).getJSONObject("Patient").getString("appointExists");
							bean.last_visit_date = array.getJSONObject(i).getJSONObject("Patient").getString("last_visit_date");
							bean.last_visit_time = array.getJSONObject(i).getJSONObject("Patient").getString("last_visit_time");
							bean.appointment_id = array.getJSONObject(i).getJSONObject("Patient").getString("appointment_id");
							bean.gender = array.getJSONObject(i).getJSONObject("Patient").getString("gender");
							bean.dob = array.getJSONObject(i).getJSONObject("Patient").getString("age_or_dob");
							bean.country_code = array.getJSONObject(i).getJSONObject("Patient").getString("country_code");
							bean.phoneNumber = array.getJSONObject(i).getJSONObject("Patient").getString("phone_number");
							bean.patient_id = array.getJSONObject(i).getJSONObject("Patient").getString("patient_id");
							bean.medicalCondition = array.getJSONObject(i).getJSONObject("Patient").getString("medical_conditions");
							// verified is true only for "Yes" in any letter case; any other value
							// gives false.
							if(array.getJSONObject(i).getJSONObject("Patient").getString("verified").equalsIgnoreCase("Yes")){
								bean.verified = true;
							}else{
								bean.verified = false;
							}
							page.add(bean);
							// filtered is made to refer to listOfBean, so taps index the same list
							// the adapter is given below.
							filtered = listOfBean;
						}
						listOfBean.addAll(page);
						if(nextPage){
							limit = limit + offset;
						}
						// The adapter is built on the first page reply; afterwards it is only
						// repointed at listOfBean and refreshed.
						if (adapter == null) {
							adapter = new ContactAdapter(this,listOfBean);
							lv.setAdapter(adapter);
						}else{
							adapter.listinitial(listOfBean);
							adapter.notifyDataSetChanged();
						}
					}

				}else{
					// A search reply is ignored once the field has been emptied, so a late answer
					// cannot overwrite the paged list that the empty-text branch reloads.
					if(responseData.getString("requestKey").equalsIgnoreCase("searchPatientsN") && !((EditText) findViewById(R.id.et_search)).getText().toString().trim().equalsIgnoreCase("")){

						findViewById(R.id.pat_not_found).setVisibility(View.GONE);
						// Search results replace filtered wholesale and leave listOfBean and the
						// paging fields untouched.
						filtered = new ArrayList<ContactBean>();
						if (responseData.isNull("response") == false) {
							JSONArray array = responseData.getJSONArray("response");
							for (int i = 0; i < array.length(); i++) {
								ContactBean bean=new ContactBean();
								if(array.getJSONObject(i).getJSONObject("Patient").isNull("first_name") == false){
									if(array.getJSONObject(i).getJSONObject("Patient").isNull("last_name") == false){
										bean.name=array.getJSONObject(i).getJSONObject("Patient").getString("first_name") +" "+ array.getJSONObject(i).getJSONObject("Patient").getString("last_name");
									}else{
										bean.name=array.getJSONObject(i).getJSONObject("Patient").getString("first_name");
									}
								}
								bean.fname = array.getJSONObject(i).getJSONObject("Patient").getString("first_name");
								bean.lname = array.getJSONObject(i).getJSONObject("Patient").getString("last_name");
								bean.id = array.getJSONObject(i).getJSONObject("Patient").getString("id");
								bean.email = array.getJSONObject(i).getJSONObject("Patient").getString("email");
								bean.imageurl = array.getJSONObject(i).getJSONObject("Patient").getString("ImageUrl");
								bean.appointExists = array.getJSONObject(i).getJSONObject("Patient").getString("appointExists");
								bean.last_visit_date = array.getJSONObject(i).getJSONObject("Patient").getString("last_visit_date");
								bean.last_visit_time = array.getJSONObject(i).getJSONObject("Patient").getString("last_visit_time");
								bean.appointment_id = array.getJSONObject(i).getJSONObject("Patient").getString("appointment_id");
								bean.gender = array.getJSONObject(i).getJSONObject("Patient").getString("gender");
								bean.dob = array.getJSONObject(i).getJSONObject("Patient").getString("age_or_dob");
								bean.country_code = array.getJSONObject(i).getJSONObject("Patient").getString("country_code");
								bean.phoneNumber = array.getJSONObject(i).getJSONObject("Patient").getString("phone_number");
								bean.patient_id = array.getJSONObject(i).getJSONObject("Patient").getString("patient_id");
								bean.medicalCondition = array.getJSONObject(i).getJSONObject("Patient").getString("medical_conditions");
								if(array.getJSONObject(i).getJSONObject("Patient").getString("verified").equalsIgnoreCase("Yes")){
									bean.verified = true;
								}else{
									bean.verified = false;
								}
								filtered.add(bean);
							}

							if (adapter == null) {
								adapter = new ContactAdapter(this,filtered);
								lv.setAdapter(adapter);
							}else{
								adapter.listinitial(filtered);
								adapter.notifyDataSetChanged();
							}
						}
						else{

							// A null response array means no match. The server's message is shown
							// in pat_not_found, and the adapter keeps the empty list the watcher
							// gave it.
							findViewById(R.id.pat_not_found).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.pat_not_found)).setText(responseData.getString("message"));
						}
					}
				}
			}else if(responseData!=null){
				showFailureDialog(responseData.getString("message"));
			}
			else{
				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		}catch (JSONException je) {
			je.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over a list it holds by reference. listinitial swaps that list, and every caller
	 * follows it with notifyDataSetChanged. getItem returns null, so taps look rows up by position
	 * in the activity's lists instead.
	 */
	public class ContactAdapter extends BaseAdapter {

		private ArrayList<ContactBean> mOriginalFlagList;
		private Activity ctx;

		public ContactAdapter(Activity loginScreen,ArrayList<ContactBean> mOriginalFlagList) {
			ctx=loginScreen ;
			this.mOriginalFlagList=mOriginalFlagList;
		}
		public void listinitial(ArrayList<ContactBean> mOriginalFlagList){
			this.mOriginalFlagList=mOriginalFlagList;
		}
		@Override
		public int getCount() {
			return mOriginalFlagList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {

			ViewCache viewCache;
			// A row is inflated only when no view is supplied for reuse. The ViewCache tag saves
			// repeated findViewById calls, and the regular typeface is applied only at inflation
			// because reused rows keep it.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.inflatepatientlist_referral, null);
				viewCache = new ViewCache(view);
				UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
				view.setTag(viewCache);
			} else {
				viewCache = (ViewCache) view.getTag(); 
			}
			if (viewCache == null) {
				view = null;
			} else {
				viewCache.name.setText(mOriginalFlagList.get(position).name);
				// The placeholder is set before the image loader's DisplayImage call further down,
				// so a reused row does not start from the previous patient's photo.
				viewCache.iv.setImageResource(R.drawable.patient);
				// Gender shows "-" when empty, "M" for "male" in any letter case, and "F" for any
				// other value.
				if(mOriginalFlagList.get(position).gender.equalsIgnoreCase("")){
					viewCache.gender.setText("-");
				}else if(mOriginalFlagList.get(position).gender.equalsIgnoreCase("male")){
					viewCache.gender.setText("M");
				}else{
					viewCache.gender.setText("F");
				}
				// A dob of "0" shows nothing, and tv_slash is hidden along with it.
				if (mOriginalFlagList.get(position).dob.equalsIgnoreCase("0")) {
					viewCache.dob.setText("");
					viewCache.tv_slash.setVisibility(View.GONE);
				}else{
					viewCache.tv_slash.setVisibility(View.VISIBLE);
					viewCache.dob.setText(mOriginalFlagList.get(position).dob);
				}
				if (mOriginalFlagList.get(position).last_visit_date.equalsIgnoreCase("")) {
					viewCache.lst_date.setText("No Scheduled Appointment");
				}else{
					// The date is split on "-" into year, month and day, and shown as
					// day-month-year after the Last/Next label from checkDate. The time's first
					// space- or newline-separated token is split on ":" for hour and minute, so
					// "14:30:00" gives 14 and 30. A time such as "8 AM" has no minute token, so
					// nextToken throws and the fallback below runs.
					try{
						StringTokenizer st = new StringTokenizer(mOriginalFlagList.get(position).last_visit_date, "-");
						StringTokenizer st2 = new StringTokenizer(mOriginalFlagList.get(position).last_visit_time, " \n");
						String time = st2.nextToken();
						st2 = new StringTokenizer(time, ":");
						String y = st.nextToken();
						String m = st.nextToken();
						String d = st.nextToken();
						String dd = checkDate(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d), 
								Integer.parseInt(st2.nextToken()), Integer.parseInt(st2.nextToken()));
						viewCache.lst_date.setText(dd+ " " + d + "-" + m + "-" + y +" "+time);

					}catch(Exception e){
						e.printStackTrace();
						// Fall back to times stored as "8 AM" .. "7 PM"
						try{
							String time = null;
							if(mOriginalFlagList.get(position).last_visit_time.startsWith("8 AM")){
								time = "08:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("9 AM")){
								time = "09:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("10 AM")){
								time = "10:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("11 AM")){
								time = "11:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("12 PM")){
								time = "12:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("1 PM")){
								time = "13:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("2 PM")){
								time = "14:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("3 PM")){
								time = "15:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("4 PM")){
								time = "16:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("5 PM")){
								time = "17:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("6 PM")){
								time = "18:00";
							}else if(mOriginalFlagList.get(position).last_visit_time.startsWith("7 PM")){
								time = "19:00";
							}else{
								// Any time not starting with one of the listed hours is treated as
								// 20:00.
								time = "20:00";
							}
							// A date that does not split into three numbers throws here as well;
							// the exception is only printed and lst_date keeps whatever text it
							// had.
							StringTokenizer st = new StringTokenizer(mOriginalFlagList.get(position).last_visit_date, "-");
							StringTokenizer st2 = new StringTokenizer(time, ":");
							String y = st.nextToken();
							String m = st.nextToken();
							String d = st.nextToken();
							String dd = checkDate(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d), 
									Integer.parseInt(st2.nextToken()), Integer.parseInt(st2.nextToken()));
							viewCache.lst_date.setText(dd + " "+ d + "-" + m + "-" + y + " " + time);
						}catch(Exception ee){
							ee.printStackTrace();
						}
					}
				}ImageLoader.getInstance(ctx,R.drawable.patient).DisplayImage(mOriginalFlagList.get(position).imageurl, viewCache.iv);

				// The listener is set again on every bind because rows are reused, and it captures
				// this row's position. Both targets use request code 1, and an OK result from
				// either makes onActivityResult finish this screen with RESULT_OK.
				viewCache.tv_refers.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getIntent() != null && getIntent().getStringExtra("upload") != null) {
							Intent i = new Intent(ReferallSelectPatient.this,PharmacyListDoctor.class);
							i.putExtra("pat_id", mOriginalFlagList.get(position).id);
							i.putExtra("address", getIntent().getStringExtra("address"));
							startActivityForResult(i, 1);
							overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
						}else{
							Intent i=new Intent(ReferallSelectPatient.this,ReferallSelectDoctor.class);
							i.putExtra("id", mOriginalFlagList.get(position).id);
							startActivityForResult(i, 1);
							overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
						}
					}
				});
				// The medical-conditions line is hidden when the value is null or empty.
				if(mOriginalFlagList.get(position).medicalCondition!=null && !mOriginalFlagList.get(position).medicalCondition.equalsIgnoreCase("")){
					viewCache.medical_conditions.setVisibility(View.VISIBLE);
					viewCache.medical_conditions.setText(mOriginalFlagList.get(position).medicalCondition);
				}else{
					viewCache.medical_conditions.setVisibility(View.GONE);
				}
			}
			return (view);
		}
	}

	/**
	 * Holds a row's child views, looked up once from the inflated row and stored as the row's tag.
	 */
	static class ViewCache {
		public final TextView name;
		public final TextView medical_conditions;
		public final TextView gender;
		public final TextView dob;
		public final TextView lst_date,tv_refers;
		public final TextView tv_slash;
		public final ImageView iv;

		public ViewCache(View base) {
			this.name = (TextView) base.findViewById(R.id.name);
			this.medical_conditions = (TextView) base.findViewById(R.id.medical_conditions);
			this.gender = (TextView) base.findViewById(R.id.tv_gender);
			this.dob = (TextView) base.findViewById(R.id.tv_dob);
			this.tv_refers = (TextView) base.findViewById(R.id.tv_refers);
			this.lst_date = (TextView) base.findViewById(R.id.tv_lst_date);
			this.iv = (ImageView) base.findViewById(R.id.iv);
			this.tv_slash = (TextView) base.findViewById(R.id.tv_slash);
		}
	}

	/**
	 * Shows a cancelable dialog with the server message and an OK button that only dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	/**
	 * Every registered click plays the sound first. Tapping the top bar only hides the keyboard.
	 * Add-patient forwards any "upload" extra and uses request code 100, so a new patient comes
	 * back through onActivityResult.
	 */
	@Override
	public void onClick(View arg0) {
		UtilFunction.playSound(getApplicationContext());
		switch (arg0.getId()) {
		case R.id.rl_topbar:
			hideKeyBoard();
			break;
		case R.id.iv_back:
			hideKeyBoard();
			finish();
			break;
		case R.id.btn_past_referral:
			startActivity(new Intent(ReferallSelectPatient.this,PastReferralPatient.class)); 			overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			break;
		case R.id.btn_add_patient:
			Intent i = new Intent(ReferallSelectPatient.this,ReferralAddPatient.class);
			if (getIntent() != null) {
				if(getIntent().getStringExtra("upload")!=null){
					i.putExtra("upload", getIntent().getStringExtra("upload"));
				}
			}
			startActivityForResult(i, 100);
			overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			break;
		}
	}
	/**
	 * An OK result with data under request code 100 means a patient was chosen or added. With an
	 * "already" extra the patient is appended to listOfBean with empty visit fields and
	 * appointExists "no". The search field is then emptied, and the patient's id goes to the
	 * pharmacy list in upload mode or to the doctor list otherwise, both under request code 1. Any
	 * other OK result, including a finished referral under code 1, is passed up with setResult and
	 * this screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
			if(data.getStringExtra("already")!=null){
				ContactBean bean=new ContactBean();
				bean.fname = data.getStringExtra("fname");
				bean.name = data.getStringExtra("fname") +" "+ data.getStringExtra("lname");
				bean.lname = data.getStringExtra("lname");
				bean.id = data.getStringExtra("id");
				bean.email = data.getStringExtra("email");
				bean.imageurl = data.getStringExtra("image");
				bean.appointExists = "no";
				bean.last_visit_date = "";
				bean.last_visit_time = "";
				bean.appointment_id = "";
				bean.gender = data.getStringExtra("gender");
				bean.dob = data.getStringExtra("dob");
				bean.country_code = data.getStringExtra("code");
				bean.phoneNumber = data.getStringExtra("mobile");
				listOfBean.add(bean);
				filtered = listOfBean;
				if (adapter == null) {
					adapter = new ContactAdapter(this, listOfBean);
					lv.setAdapter(adapter);
				} else {
					adapter.listinitial(listOfBean);
					adapter.notifyDataSetChanged();
				}
			}
			((EditText) findViewById(R.id.et_search)).setText("");
			if (getIntent() != null && getIntent().getStringExtra("upload")!=null) {
				Intent i = new Intent(ReferallSelectPatient.this,PharmacyListDoctor.class);
				i.putExtra("pat_id", data.getStringExtra("id"));
				i.putExtra("address", getIntent().getStringExtra("address"));
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			}else{
				Intent i=new Intent(ReferallSelectPatient.this,ReferallSelectDoctor.class);
				i.putExtra("id", data.getStringExtra("id"));
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			}
		}else if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns "Last Appointment:" when the given local date and time is before now, and "Next
	 * Appointment:" otherwise. M is 1-based and is converted to Calendar's 0-based month, so 12
	 * becomes 11. Seconds and milliseconds are zeroed while now keeps its own, so an appointment
	 * in the current minute already counts as last unless now falls exactly on the minute.
	 */
	public String checkDate(int Y, int M, int D, int H, int Min){

		Calendar c=Calendar.getInstance();
		Date d = c.getTime();
		c.set(Calendar.YEAR, Y);
		c.set(Calendar.MONTH, M-1);
		c.set(Calendar.DAY_OF_MONTH, D);
		c.set(Calendar.HOUR_OF_DAY, H);
		c.set(Calendar.MINUTE, Min);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date dateSpecified = c.getTime();
		if (dateSpecified.before(d)) {
			return "Last Appointment:";
		}
		else{
			return "Next Appointment:";
		}
	}
	/**
	 * Hides the keyboard from the focused view, if there is one, and also sets the window's soft
	 * input mode to always hidden; failures are only printed.
	 */
	public void hideKeyBoard(){
		try{
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}

/*
 * Shows a patient's doctor search results both as a paged list and as pins on a map, and flips a
 * ViewAnimator between its views when the map icon is tapped. onCreate reads the search terms and
 * the user's position from the launching Intent and sends one of two search requests through
 * NetworkHandler. getServerResponse parses each reply into ContainerData rows, appends them to
 * originallistOfBean, rebinds FavoriteAdapter and redraws every marker. Pulling the end of the
 * list requests the next page while limit + offset is below the server's total. Typing in the
 * search field filters the loaded rows into listOfBean without a request. Row and marker actions
 * open doctor details, directions, a home-visit screen, or a contact picker whose result is posted
 * as a recommendation.
 */
package com.obvivio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.FetchContacts;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.threedanimation.AnimationFactory;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back icon and the map icon, both registered in
 * onCreate.
 */
public class DoctorScreen extends FragmentActivity implements View.OnClickListener {
	/**
	 * ****************************************************
	 * DATA MEMBERS
	 *******************************************************
	 */
	private ViewAnimator viewAnimator;
	/**
	 * Created on the first reply that has rows and only notified after that, so the list view's
	 * adapter is set once; it reads listOfBean on every call.
	 */
	private FavoriteAdapter fvAdapter;
	/**
	 * Every row loaded so far, in arrival order. A row's index here is the title of its map
	 * marker, so rows are only appended and never reordered while markers exist.
	 */
	private ArrayList<ContainerData> originallistOfBean = new ArrayList<DoctorScreen.ContainerData>();
	/**
	 * Rows the list shows. After a reply it is the same object as originallistOfBean; after typing
	 * in the search field it is a new filtered list.
	 */
	private ArrayList<ContainerData> listOfBean = new ArrayList<DoctorScreen.ContainerData>();
	/**
	 * The server's totalRecords from the latest search reply. It stays 0 until the first reply,
	 * and getServerResponse uses that 0 to tell the first page from later ones.
	 */
	private int totalNumberOfRecords = 0;
	/**
	 * limit starts at 0 and offset is the fixed page size of 50; both are sent to the server as
	 * decimal strings.
	 */
	private int limit = 0, offset = 50;
	/**
	 * Markers for doctor rows, collected by getServerResponse; setzoomings builds its bounds from
	 * them.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * The user's position from the launching Intent, 0 when an extra is absent. It is sent with
	 * each search, used as the start point of directions and as the camera target.
	 */
	private double lat, lng;
	// **********ListView*************
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv;
	private GoogleMap googleMap;
	/**
	 * Request code that identifies the contact picker's result in onActivityResult; any other OK
	 * result is treated as coming from the detail screen.
	 */
	private int FETCH_CONTACTS = 3000;
	/**
	 * Id of the doctor picked in the recommend dialog. It is set before the contact picker opens
	 * and read by send_recommendation when the picked contact comes back.
	 */
	private String doctorId = "";
	/**
	 * Filters the loaded rows on every edit without contacting the server; only afterTextChanged
	 * does any work.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// A fresh list is built on each edit, so originallistOfBean is never changed by
			// filtering, and clearing the field shows all loaded rows again.
			listOfBean = new ArrayList<DoctorScreen.ContainerData>();
			for (ContainerData bean : originallistOfBean) {
				String contactName = bean.name;
				// The first pass keeps names that start with the query, with or without a leading
				// "dr. ", so these come first in the result. An empty query matches every name
				// here.
				if (contactName.toLowerCase().startsWith("dr. "+s.toString().toLowerCase()))
					listOfBean.add(bean);
				else {
					if (contactName.toLowerCase().startsWith(""+ s.toString().toLowerCase()))
						listOfBean.add(bean);
				}
			}

			// The second pass adds names that were not matched above but contain the query at the
			// start of a later word. For the query "sha", "Anil Sharma" is added here and "Ashan"
			// is not.
			for (ContainerData bean : originallistOfBean) {
				String contactName = bean.name;
				if (!((contactName.toLowerCase().startsWith("dr. "+ s.toString().toLowerCase())) || (contactName.toLowerCase().startsWith(""+ s.toString().toLowerCase())))) {

					// find name
					int index = 0;
					while (index != -1) {
						try {
							// The search resumes from index, so after a match that has no space
							// before it the next search starts past that match. For "ashan" and
							// "sha": the match is at 1, char 0 is not a space, index becomes 4,
							// the next search returns -1 and the loop ends.
							index = contactName.toLowerCase().indexOf(s.toString().toLowerCase(), index);

							// if found a space before it then add in suggestion
							// list
							if (index != -1) {
								// index is never 0 here, because names that start with the query
								// were excluded above, so index - 1 is a valid position.
								if (contactName.charAt(index - 1) == ' ') {
									listOfBean.add(bean);
									// Stopping at the first word match adds a name at most once.
									break;
								} else
									index = index + (s.toString().length());
							}
						} catch (Exception e) {
							// An exception ends the search for this name only; the loop over the
							// other rows goes on.
							e.printStackTrace();
							break;
						}
					}
				}
			}
			// The adapter is null until a reply with rows has arrived, and then there is no list
			// on screen to refresh.
			if (fvAdapter != null)
				fvAdapter.notifyDataSetChanged();
		}

	};

	// ***********On Resume*********
	@Override
	protected void onResume() {
		super.onResume();
		// Applies the stored language on every resume: Hindi when the preference is "hi", English
		// for any other value. It sets the default Locale and the base context's resource
		// configuration, so strings loaded after this point use that language.
		if (SharedPreferenceWriter.getInstance(getApplicationContext())
				.getString("LANG").equalsIgnoreCase("hi")) {
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		} else {
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}
	}

	// **************ON CREATE*******************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_screen);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_gender).setOnClickListener(this);
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent()
				.getStringExtra("key"));
		((ImageView) findViewById(R.id.iv_gender)).setImageResource(R.drawable.map_nav);
		viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);
		initView();
		// The map is set up before any search is sent, because handling a search reply draws on
		// googleMap.
		mapadd();
		googleAnalytic("Doctor Search Screen");
		((EditText) findViewById(R.id.search_et)).addTextChangedListener(watcher);
		// Without a "type" extra the location and speciality search is sent, and it can be paged.
		// With "type" present, search_new_detail is sent once, and pulling the list never requests
		// more.
		if (getIntent().getStringExtra("type") == null)
			searchWithLocationSpeciality("" + limit, "" + offset);
		else
			search_new_detail("" + limit, "" + offset);
		// getServerResponse also reads mPullRefreshListView and lv when it handles a reply.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.example_swipe_lv_list);
		// Only a pull at the end of the list fires onRefresh, which loads the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				((EditText) findViewById(R.id.search_et)).setText("");
				// The search field has just been cleared, so the watcher has rebuilt listOfBean
				// with all loaded rows before the next page is appended. The label shows the time
				// of this pull.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// limit is the first row of the last page loaded, offset the page size. With 120
				// records: 0+50<120 loads from 50, then 50+50<120 loads from 100, then 100+50=150
				// is not below 120, so nothing more is requested.
				if (getIntent().getStringExtra("type") == null && limit + offset < totalNumberOfRecords){
					if (getIntent().getStringExtra("type") == null)
						searchWithLocationSpecialityBack("" + (limit + offset), "" + offset);
				}else {
					// When there is nothing left to load, or the list came from search_new_detail,
					// no request is sent and the refresh indicator is ended after 100 ms so the
					// list does not stay stuck in the refreshing state.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 100);

				}

			}

		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				UtilFunction.playSound(getApplicationContext());
				Intent i = new Intent(DoctorScreen.this, DoctorDetailScreen.class);
				// Positions here are treated as one higher than listOfBean indexes, so position 1
				// opens the first row shown.
				i.putExtra("doctorId", listOfBean.get(arg2 - 1).unique_id);
				i.putExtra("key", getIntent().getStringExtra("key"));
				i.putExtra("lat", lat);
				i.putExtra("lng", lng);
				i.putExtra("lat1", listOfBean.get(arg2 - 1).lat);
				i.putExtra("lng1", listOfBean.get(arg2 - 1).lng);
				i.putExtra("dist", listOfBean.get(arg2 - 1).distance);
				// Request code 1. An OK result from the detail screen makes onActivityResult
				// finish this screen with OK as well.
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		});
	}

	/**
	 * Posts the picked contact's name and number, together with doctorId and the stored patient
	 * token, as a multipart form with the loader flag on. getServerResponse has a
	 * send_recommendation branch, which shows the server's message.
	 */
	public void send_recommendation(String name, String number) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("send_recommendation");
			reqEntity.addPart("name", new StringBody(name));
			reqEntity.addPart("number", new StringBody(number));
			reqEntity.addPart("doctor_id", new StringBody(doctorId));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Contact picker result: the name and mobile extras become the recommendation. Any
		// exception, for example from null data, is printed and dropped.
		if (resultCode == RESULT_OK	&& requestCode == FETCH_CONTACTS) {
			try {
				send_recommendation(data.getStringExtra("name"),
						data.getStringExtra("mobile"));
			} catch (Exception e) {e.printStackTrace();}
		} else if (resultCode == RESULT_OK) {
			// Any other OK result, which in this class comes from the detail screen started with
			// code 1, closes this screen and passes OK on to the activity that opened it.
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),getAssets());
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every click, including ids that are not handled below.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_gender:
			try {
				// Hides the keyboard from the focused view before the flip. A failure here is
				// printed and does not stop the flip.
				View view = this.getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			} catch (Exception e) {e.printStackTrace();}
			// AnimationFactory flips the ViewAnimator to its other view with a right-to-left
			// animation.
			AnimationFactory.flipTransition(viewAnimator,AnimationFactory.FlipDirection.RIGHT_LEFT);
			break;
		}
	}

	/**
	 * The second search mode, used when the launching Intent carries "type". It posts the "val"
	 * and "type" extras, city, locality, position, token and the paging values as a multipart
	 * form. An exception while building the form is logged, and then no request is sent.
	 */
	public void search_new_detail(String limit, String offset) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("search_new_detail");
			reqEntity.addPart("search", new StringBody(getIntent().getStringExtra("val")));
			reqEntity.addPart("search_type",new StringBody(getIntent().getStringExtra("type")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("city", new StringBody(getIntent().getStringExtra("currentCity")));
			reqEntity.addPart("locality", new StringBody(getIntent().getStringExtra("locality")));
			reqEntity.addPart("currentLatitude", new StringBody("" + lat));
			reqEntity.addPart("currentLongitude", new StringBody("" + lng));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends the first page of the location and speciality search with the loader flag on. The
	 * user's city is looked up first with Geocoder from lat and lng; when the lookup throws or
	 * finds nothing, currentCity is sent as an empty string.
	 */
	public void searchWithLocationSpeciality(String limit, String offset) {
		String currentCity = "";
		try {
			Geocoder gcd = new Geocoder(getApplicationContext(), Locale.US);
			// getFromLocation is a blocking call that asks for at most one address. It throws
			// IOException when the service cannot be reached, and the catch leaves currentCity
			// empty.
			List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
			if (addresses.size() > 0) {
				System.out.println(addresses.get(0).getLocality());
				currentCity = addresses.get(0).getLocality();
			}
		} catch (Exception e) {e.printStackTrace();}
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("searchWithLocationSpeciality");
			reqEntity.addPart("searchLocationKeyword", new StringBody(getIntent().getStringExtra("search")));
			reqEntity.addPart("searchSpecialityKeyword",new StringBody(getIntent().getStringExtra("key")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("currentCity", new StringBody(currentCity));
			reqEntity.addPart("currentLatitude", new StringBody("" + lat));
			reqEntity.addPart("currentLongitude", new StringBody("" + lng));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends the next page when the list is pulled. It differs from searchWithLocationSpeciality
	 * only in setLoader(false) and in the order of the form parts, and it uses the same method
	 * name.
	 */
	public void searchWithLocationSpecialityBack(String limit, String offset) {
		String currentCity = "";
		try {
			Geocoder gcd = new Geocoder(getApplicationContext(), Locale.US);
			List<Address> addresses = gcd.getFromLocation(lat, lng, 1);
			if (addresses.size() > 0) {
				System.out.println(addresses.get(0).getLocality());
				currentCity = addresses.get(0).getLocality();
			}
		} catch (Exception e) {e.printStackTrace();}
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(false);
			rBean.setMethodName("searchWithLocationSpeciality");
			reqEntity.addPart("searchLocationKeyword", new StringBody(getIntent().getStringExtra("search")));
			reqEntity.addPart("searchSpecialityKeyword",new StringBody(getIntent().getStringExtra("key")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("currentCity", new StringBody(currentCity));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("currentLatitude", new StringBody("" + lat));
			reqEntity.addPart("currentLongitude", new StringBody("" + lng));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Handles search and recommendation replies by their requestKey. For a search it parses
	 * doctorArray into ContainerData rows appended to originallistOfBean, rebinds the list and
	 * redraws all markers. A failure status shows the server's message, and a null reply shows a
	 * network error toast. A JSON or number error anywhere stops handling after it is printed.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			// Ends the pull indicator first, for every reply including failures and null.
			mPullRefreshListView.onRefreshComplete();
			// A missing or JSON null status counts as failure and takes the else branch.
			if (responseData != null	&& !responseData.isNull("status")	&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey")
						.equalsIgnoreCase("searchWithLocationSpeciality")) {
					// A pulled page moves limit on only when it arrives (the first reply finds 0).
					if (totalNumberOfRecords != 0)
						limit = limit + offset;
					// limit has already been stepped using the previous count. A non-numeric
					// totalRecords throws here and ends handling through the final catch, before
					// any rows are read.
					totalNumberOfRecords = Integer.parseInt(responseData.getString("totalRecords"));
					if (!responseData.isNull("doctorArray")) {
						JSONArray array = responseData.getJSONArray("doctorArray");
						// An absent or empty doctorArray changes nothing else: the list, the
						// adapter and the map keep their earlier content.
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								ContainerData bean = new ContainerData();
								JSONObject obj = array.getJSONObject(i);
								// Each key is optional. An absent or JSON null value leaves the
								// field null, which the adapter shows as empty text, white day
								// labels, no rating stars or a hidden icon.
								if (!obj.isNull("Id"))
									bean.unique_id = obj.getString("Id");
								if (!obj.isNull("Name"))
									bean.name = obj.getString("Name");
								if (!obj.isNull("Address"))
									bean.address = obj.getString("Address");
								if (!obj.isNull("ClinicLatitude"))
									bean.lat = obj.getString("ClinicLatitude");
								if (!obj.isNull("ClinicLongitude"))
									bean.lng = obj.getString("ClinicLongitude");
								if (!obj.isNull("Speciality"))
									bean.profession = obj.getString("Speciality");
								if (!obj.isNull("imageUrl"))
									bean.imageUrl = obj.getString("imageUrl");
								if (!obj.isNull("Day1"))
									bean.day1 = obj.getString("Day1");
								if (!obj.isNull("Day2"))
									bean.day2 = obj.getString("Day2");
								if (!obj.isNull("Day3"))
									bean.day3 = obj.getString("Day3");
								if (!obj.isNull("Day4"))
									bean.day4 = obj.getString("Day4");
								if (!obj.isNull("Day5"))
									bean.day5 = obj.getString("Day5");
								if (!obj.isNull("Day6"))
									bean.day6 = obj.getString("Day6");
								if (!obj.isNull("Day7"))
									bean.day7 = obj.getString("Day7");
								if (!obj.isNull("ConsulationFee"))
									bean.fees = obj.getString("ConsulationFee");
								if (!obj.isNull("doctorRating"))
									bean.rating = obj.getString("doctorRating");
								if (!obj.isNull("certificateStatus"))
									bean.certified = obj.getString("certificateStatus");
								if (!obj.isNull("optHomeVisit"))
									bean.optHomeVisit = obj.getString("optHomeVisit");

								// getString throws when distance is absent. The row then keeps a
								// null distance, which the adapter shows as N/A.
								try {
									bean.distance = obj.getString("distance");
								} catch (Exception e) {}
								// Rows are appended rather than replaced, so each later page adds
								// to the rows already shown.
								originallistOfBean.add(bean);
							}

							// Both fields now refer to one list, so a filter typed earlier is
							// dropped and all loaded rows are shown.
							listOfBean = originallistOfBean;
							if (fvAdapter == null) {
								fvAdapter = new FavoriteAdapter(this);
								lv.setAdapter(fvAdapter);
							} else
								fvAdapter.notifyDataSetChanged();
							// Every pin is removed and then one is added per loaded row, so the
							// map reflects all pages loaded so far, not only the latest one.
							googleMap.clear();
							for (int i = 0; i < originallistOfBean.size(); i++) {
								try {
									MarkerOptions options = new MarkerOptions();
									// A row with a null or non-numeric coordinate throws here and
									// gets no marker; the other rows still get theirs.
									options.position(new LatLng(Double.valueOf(originallistOfBean.get(i).lat),Double.valueOf(originallistOfBean.get(i).lng)));
									options.icon(BitmapDescriptorFactory.fromResource(R.drawable.doctors_pin_tab));
									// The title is the row's index in originallistOfBean: row 0
									// gets "0", row 7 gets "7". The info window and its click
									// handler parse it back to find the row.
									options.title("" + i);
									markers.add(googleMap.addMarker(options));

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							MarkerOptions options = new MarkerOptions();
							options.position(new LatLng(Double.valueOf(lat),Double.valueOf(lng)));
							options.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_pin));
							// The user's own pin is titled "10000"; the info window code checks
							// this title to tell it apart from doctor pins.
							options.title("10000");
							googleMap.addMarker(options);
							// Every reply moves the camera back to the user's position at zoom
							// level 11, including replies for later pages.
							googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(lat, lng), 11));
						}
					}
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase("search_new_detail")) {
					// There is no limit step here, because this mode is never paged by onRefresh.
					totalNumberOfRecords = Integer.parseInt(responseData
							.getString("totalRecords"));
					if (!responseData.isNull("doctorArray")) {
						JSONArray array = responseData
								.getJSONArray("doctorArray");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								ContainerData bean = new ContainerData();
								JSONObject obj = array.getJSONObject(i);
								if (!obj.isNull("Id"))
									bean.unique_id = obj.getString("Id");
								if (!obj.isNull("Name"))
									bean.name = obj.getString("Name");
								if (!obj.isNull("Address"))
									bean.address = obj.getString("Address");
								if (!obj.isNull("ClinicLatitude"))
									bean.lat = obj.getString("ClinicLatitude");
								if (!obj.isNull("ClinicLongitude"))
									bean.lng = obj.getString("ClinicLongitude");
								if (!obj.isNull("Speciality"))
									bean.profession = obj.getString("Speciality");
								if (!obj.isNull("imageUrl"))
									bean.imageUrl = obj.getString("imageUrl");
								if (!obj.isNull("Day1"))
									bean.day1 = obj.getString("Day1");
								if (!obj.isNull("Day2"))
									bean.day2 = obj.getString("Day2");
								if (!obj.isNull("Day3"))
									bean.day3 = obj.getString("Day3");
								if (!obj.isNull("Day4"))
									bean.day4 = obj.getString("Day4");
								if (!obj.isNull("Day5"))
									bean.day5 = obj.getString("Day5");
								if (!obj.isNull("Day6"))
									bean.day6 = obj.getString("Day6");
								if (!obj.isNull("Day7"))
									bean.day7 = obj.getString("Day7");
								if (!obj.isNull("ConsulationFee"))
									bean.fees = obj.getString("ConsulationFee");
								if (!obj.isNull("doctorRating"))
									bean.rating = obj.getString("doctorRating");
								if (!obj.isNull("certificateStatus"))
									bean.certified = obj
											.getString("certificateStatus");
								if (!obj.isNull("optHomeVisit"))
									bean.optHomeVisit = obj
											.getString("optHomeVisit");

								try {
									bean.distance = obj.getString("distance");
								} catch (Exception e) {
								}
								originallistOfBean.add(bean);
							}

							listOfBean = originallistOfBean;
							if (fvAdapter == null) {
								fvAdapter = new FavoriteAdapter(this);
								lv.setAdapter(fvAdapter);
							} else
								fvAdapter.notifyDataSetChanged();

							// *************add markers on map*****************
							googleMap.clear();
							for (int i = 0; i < originallistOfBean.size(); i++) {
								try {
									MarkerOptions options = new MarkerOptions();
									options.position(new LatLng(Double.valueOf(originallistOfBean.get(i).lat),Double.valueOf(originallistOfBean.get(i).lng)));
									options.icon(BitmapDescriptorFactory.fromResource(R.drawable.doctors_pin_tab));
									options.title("" + i);
									markers.add(googleMap.addMarker(options));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							MarkerOptions options = new MarkerOptions();
							options.position(new LatLng(Double.valueOf(lat),Double.valueOf(lng)));
							options.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_pin));
							options.title("10000");
							googleMap.addMarker(options);
							googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(lat, lng), 11));
						}
					}
				} else if (responseData.getString("requestKey").equalsIgnoreCase("send_recommendation")) {
					// A successful recommendation also shows the server's message, in the same
					// dialog used for failures.
					showFailureDialog(responseData.getString("message"));
				}
			} else {
				// A reply that exists but failed shows its message value; a null reply shows the
				// network error string instead.
				if (responseData != null) {
					if (this != null)
						showFailureDialog(responseData.getString("message"));
				} else
					Toast.makeText(getApplicationContext(),getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Animates the camera to a box centred on the current camera target that just covers every
	 * marker in markers, by mirroring the largest offset on both sides. For target (10, 20) and
	 * markers spanning (9.5, 19) to (10.2, 20.5), deltaLat is 0.5 and deltaLon is 1, so the box
	 * runs from (9.5, 19) to (10.5, 21).
	 */
	public void setzoomings() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker marker : markers) {
			builder.include(marker.getPosition());
		}
		// LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
		// markers must not be empty when this runs.
		LatLngBounds bounds = builder.build();

		LatLng currentLoc = googleMap.getCameraPosition().target;
		double deltaLat = Math.max(
				Math.abs(bounds.southwest.latitude - currentLoc.latitude),
				Math.abs(bounds.northeast.latitude - currentLoc.latitude));
		double deltaLon = Math.max(
				Math.abs(bounds.southwest.longitude - currentLoc.longitude),
				Math.abs(bounds.northeast.longitude - currentLoc.longitude));

		LatLngBounds.Builder displayBuilder = new LatLngBounds.Builder();
		displayBuilder.include(currentLoc);
		displayBuilder.include(new LatLng(currentLoc.latitude + deltaLat,currentLoc.longitude + deltaLon));
		displayBuilder.include(new LatLng(currentLoc.latitude - deltaLat,currentLoc.longitude - deltaLon));
		// The 50 is the padding, in pixels, between the box and the map edges.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(displayBuilder.build(), 50));
	}

	/**
	 * Shows message in a cancelable dialog whose single button only dismisses it. It is used for
	 * server failure messages and for the recommendation reply.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	// ************GoogleAnalytic***************
	public void googleAnalytic(String action) {
		// Runs only when the analytics flag is set: it sets a fixed screen name on the
		// application's tracker and sends one Patient event with the given action.
		if (MyConstant.sIsGoogleAnalyticsWorking) {
			Tracker t = ((ObviVioApplication) getApplication()).getTracker();
			t.setScreenName("android_pt_doctor_search_screen");
			t.send(new HitBuilders.EventBuilder().setCategory("Patient").setAction(action).build());
		}
	}

	// ************DATA BEAN*******************
	private class ContainerData {
		/**
		 * Holds server strings as received, null when a key was absent. lat, lng, distance and
		 * rating are parsed to numbers only where they are drawn.
		 */
		public String name, address, unique_id, lat, lng, day1, day2, day3,day4, day5, day6, day7, distance, optHomeVisit;
		private String fees, profession, rating, imageUrl, certified;
	}

	/**
	 * Holds a row's child views, found once when the row is inflated and then kept in the row's
	 * tag, so recycled rows skip the lookups.
	 */
	static class ViewCache {
		public final TextView name, profession, fees, address,
				mon, tue, wed, thr, fri, sat, sun,
				distance;
		public final ImageView profilePic, rating1, rating2,
				rating3, rating4, rating5, iv_certified, iv_add;
		public final RelativeLayout rl_home_visit, ll_recommend;

		public ViewCache(View base) {
			name = (TextView) base.findViewById(R.id.tv_name);
			profession = (TextView) base.findViewById(R.id.tv_profession);
			fees = (TextView) base.findViewById(R.id.tv_fees);
			address = (TextView) base.findViewById(R.id.tv_address);
			mon = (TextView) base.findViewById(R.id.tv_mon);
			tue = (TextView) base.findViewById(R.id.tv_tue);
			wed = (TextView) base.findViewById(R.id.tv_wed);
			thr = (TextView) base.findViewById(R.id.tv_thu);
			fri = (TextView) base.findViewById(R.id.tv_fri);
			sat = (TextView) base.findViewById(R.id.tv_sat);
			sun = (TextView) base.findViewById(R.id.tv_sun);
			distance = (TextView) base.findViewById(R.id.tv_distance);
			profilePic = (ImageView) base.findViewById(R.id.iv_profile_pic);
			rating1 = (ImageView) base.findViewById(R.id.iv_rating1);
			rating2 = (ImageView) base.findViewById(R.id.iv_rating2);
			rating3 = (ImageView) base.findViewById(R.id.iv_rating3);
			rating4 = (ImageView) base.findViewById(R.id.iv_rating4);
			rating5 = (ImageView) base.findViewById(R.id.iv_rating5);
			iv_certified = (ImageView) base.findViewById(R.id.iv_certified);
			iv_add = (ImageView) base.findViewById(R.id.iv_add);
			this.rl_home_visit = (RelativeLayout) base.findViewById(R.id.rl_home_visit);
			this.ll_recommend = (RelativeLayout) base.findViewById(R.id.ll_recommend);
		}

	}

	/**
	 * ************************FAVORITES ADAPTER**************************
	 */
	private class FavoriteAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public FavoriteAdapter(Context con) {
			inflater = LayoutInflater.from(con);
		}

		/**
		 * Count and items come from listOfBean at call time, so assigning that field and then
		 * calling notifyDataSetChanged switches the rows on screen.
		 */
		public int getCount() {
			return listOfBean.size();
		}

		public Object getItem(int arg0) {
			return listOfBean.get(arg0);
		}

		/**
		 * The position is used as the id.
		 */
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Binds one row. It fills name, speciality, fee, address, working days, rating stars,
		 * certificate and home-visit badges, picture and distance, and then sets the row's click
		 * actions for directions, home visit and recommendation.
		 */
		public View getView(final int position, View v, ViewGroup arg2) {
			ViewCache viewCache;
			// A recycled view already carries its ViewCache and fonts, so only new rows pay for
			// inflation and typeface setup.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) DoctorScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.doctor_view, null);
				viewCache = new ViewCache(v);

				UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.profession,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.fees, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.mon, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tue, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.wed, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.thr, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.fri, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.sat, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.sun, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.address, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.distance, getAssets());
				v.setTag(viewCache);
			} else
				viewCache = (ViewCache) v.getTag();

			if (viewCache == null)
				v = null;
			else
			{
				// A null optHomeVisit, day, rating or certified field is shown as absent. A
				// non-null rating must be numeric (a fraction is truncated).
				if("yes".equalsIgnoreCase(listOfBean.get(position).optHomeVisit))
					viewCache.rl_home_visit.setVisibility(View.VISIBLE);
				else
					viewCache.rl_home_visit.setVisibility(View.GONE);
				
				viewCache.name.setText(listOfBean.get(position).name);
				viewCache.profession.setText(listOfBean.get(position).profession);
				// The fee string is shown after "INR " exactly as received, with no number
				// formatting.
				viewCache.fees.setText("INR "+ listOfBean.get(position).fees);
				viewCache.address.setText(listOfBean.get(position).address);

				// Every visible state is set in both branches, because recycled rows would
				// otherwise keep the previous doctor's badge, colour or star.
				if (listOfBean.get(position).address != null &&	!listOfBean.get(position).address.equalsIgnoreCase(""))
					viewCache.iv_add.setVisibility(View.VISIBLE);
				else
					viewCache.iv_add.setVisibility(View.GONE);
				// ***********Timing***********
				if (listOfBean.get(position).day1 != null && listOfBean.get(position).day1.length() > 0)
					viewCache.mon.setTextColor(Color.parseColor("#89fe17"));
				else
					viewCache.mon.setTextColor(Color.WHITE);

				// Each of day1 to day7 maps to a label from mon to sun: a non-empty value colours
				// the label with the highlight colour, and a null or empty value makes it white.
				if (listOfBean.get(position).day2 != null && listOfBean.get(position).day2.length() > 0)
					viewCache.tue.setTextColor(Color.parseColor("#89fe17"));
				else
					viewCache.tue.setTextColor(Color.WHITE);

				if (listOfBean.get(position).day3 != null && listOfBean.get(position).day3.length() > 0)
					viewCache.wed.setTextColor(Color.parseColor("#89fe17"));
				else
					viewCache.wed.setTextColor(Color.WHITE);

				if (listOfBean.get(position).day4 != null && listOfBean.get(position).day4.length() > 0)
					viewCache.thr.setTextColor(Color.parseColor("#89fe17"));
				else
					viewCache.thr.setTextColor(Color.WHITE);

				if (listOfBean.get(position).day5 != null && listOfBean.get(position).day5.length() > 0)
					viewCache.fri.setTextColor(Color.parseColor("#89fe17"));
				else
					viewCache.fri.setTextColor(Color.WHITE);

				if (listOfBean.get(position).day6 != null && listOfBean.get(position).day6.length() > 0)
					viewCache.sat.setTextColor(Color.parseColor("#89fe17"));
				else
					viewCache.sat.setTextColor(Color.WHITE);

				if (listOfBean.get(position).day7 != null && listOfBean.get(position).day7.length() > 0)
					viewCache.sun.setTextColor(Color.parseColor("#89fe17"));
				else
					viewCache.sun.setTextColor(Color.WHITE);

				// *************rating******
				if (listOfBean.get(position).rating == null || (int)Double.parseDouble(listOfBean.get(position).rating) == 0) {
					viewCache.rating1.setImageResource(R.drawable.rating_deactive);
					viewCache.rating2.setImageResource(R.drawable.rating_deactive);
					viewCache.rating3.setImageResource(R.drawable.rating_deactive);
					viewCache.rating4.setImageResource(R.drawable.rating_deactive);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				} else if ((int)Double.parseDouble(listOfBean.get(position).rating) == 1) {
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_deactive);
					viewCache.rating3.setImageResource(R.drawable.rating_deactive);
					viewCache.rating4.setImageResource(R.drawable.rating_deactive);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				} else if ((int)Double.parseDouble(listOfBean.get(position).rating) == 2) {
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_active);
					viewCache.rating3.setImageResource(R.drawable.rating_deactive);
					viewCache.rating4.setImageResource(R.drawable.rating_deactive);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				} else if ((int)Double.parseDouble(listOfBean.get(position).rating) == 3) {
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_active);
					viewCache.rating3.setImageResource(R.drawable.rating_active);
					viewCache.rating4.setImageResource(R.drawable.rating_deactive);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				} else if ((int)Double.parseDouble(listOfBean.get(position).rating) == 4) {
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_active);
					viewCache.rating3.setImageResource(R.drawable.rating_active);
					viewCache.rating4.setImageResource(R.drawable.rating_active);
					viewCache.rating5.setImageResource(R.drawable.rating_deactive);
				} else {
					// Reached for any whole part above 4, such as 5 or 7, and lights all five
					// stars; a rating of 4.9 truncates to 4 and lights four.
					viewCache.rating1.setImageResource(R.drawable.rating_active);
					viewCache.rating2.setImageResource(R.drawable.rating_active);
					viewCache.rating3.setImageResource(R.drawable.rating_active);
					viewCache.rating4.setImageResource(R.drawable.rating_active);
					viewCache.rating5.setImageResource(R.drawable.rating_active);
				}

				// ***********certified*************
				if ("Yes".equalsIgnoreCase(listOfBean.get(position).certified))
					viewCache.iv_certified.setVisibility(View.VISIBLE);
				else
					viewCache.iv_certified.setVisibility(View.GONE);

				// **********load image*************
				ImageLoader.getInstance(DoctorScreen.this, R.drawable.profile_default).DisplayImage(listOfBean.get(position).imageUrl, viewCache.profilePic);
				// A null or non-numeric distance throws here and shows N/A instead.
				try {
					double dist = Double.parseDouble(listOfBean.get(position).distance);
					// When the formatted value has no integer digit, for example 0.3 formats as
					// ".3", a "0" is prepended to give "0.3 km". 3.46 formats as "3.5 km".
					DecimalFormat f = new DecimalFormat("##.0");
					// The separator is taken from the format's locale symbols, so the
					// leading-separator check also works where the separator is a comma.
					if (!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
						viewCache.distance.setText(f.format(dist) + " km");
					else
						viewCache.distance.setText("0" + f.format(dist) + " km");
				} catch (Exception e) {
					viewCache.distance.setText("N/A");
				}
				// Listeners are set again on every bind, replacing the earlier ones, so a recycled
				// row acts on its current position.
				v.findViewById(R.id.ll_map).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						UtilFunction.playSound(getApplicationContext());
						// Opens a maps URL with the user's position as the start and the doctor's
						// clinic as the destination, and lets ACTION_VIEW choose the app that
						// handles it.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + lat + "," + lng+ "&daddr="+ listOfBean.get(position).lat
												+ ","+ listOfBean.get(position).lng));
						startActivity(intent);
					}
				});

				// ***********************hit here for home visit********************
				viewCache.rl_home_visit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the home-visit booking screen with this doctor's id and name; the
						// badge is visible only when optHomeVisit is yes.
						Intent i = new Intent(DoctorScreen.this,HomeVisitSelectTimeDirect.class);
						i.putExtra("id",listOfBean.get(position).unique_id);
						i.putExtra("name",listOfBean.get(position).name);
						startActivity(i);
						overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
					}
				});

				// ***********************hit here for recommend********************
				viewCache.ll_recommend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Asks for confirmation first: only the yes button goes on, and the no
						// button just closes the dialog.
						android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
								DoctorScreen.this);
						dialog.setMessage(getString(R.string.do_you_want_to_recommend_this_doctor));
						dialog.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface paramDialogInterface,int paramInt) {
										// doctorId is set before the picker opens, because
										// send_recommendation reads it when the picked contact
										// returns through onActivityResult.
										doctorId = listOfBean.get(position).unique_id;
										Intent i = new Intent(DoctorScreen.this, FetchContacts.class);
										i.putExtra("title", getString(R.string.contact_list));
										i.putExtra("side", "patient");
										startActivityForResult(i,FETCH_CONTACTS);
										overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
									}
								});
						dialog.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface paramDialogInterface,int paramInt) {
									}
								});
						dialog.show();
					}
				});
			}
			return v;
		}
	}

	// ******************map work*****************
	private void mapadd() {
		// ************initialise the map******************
		if (googleMap == null)
			googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		// getMap can return null, for example when Google Play services are not available; then
		// none of the map settings or the info window handling below is installed.
		if (googleMap != null) {
			// Starts from an empty map with zoom buttons on, and with the location button, compass
			// and my-location layer off.
			googleMap.clear();
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(false);
			googleMap.setMyLocationEnabled(false);
			// One MyInfoWindowAdapter serves every marker.
			googleMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
			googleMap
					.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							try {
								// The user's own pin opens nothing. For a doctor pin the title is
								// its originallistOfBean index, and any parse or index error is
								// ignored.
								if (!marker.getTitle().equalsIgnoreCase(
										"10000")) {
									Intent i = new Intent(DoctorScreen.this,
											DoctorDetailScreen.class);
									i.putExtra("doctorId",
											originallistOfBean.get(Integer
													.parseInt(marker.getTitle())).unique_id);
									// Here "key" carries the doctor's name, while the list click
									// passes the search key from the launching Intent.
									i.putExtra(
											"key",
											originallistOfBean.get(Integer
													.parseInt(marker.getTitle())).name);
									i.putExtra("lat", lat);
									i.putExtra("lng", lng);
									i.putExtra(
											"lat1",
											originallistOfBean.get(Integer
													.parseInt(marker.getTitle())).lat);
									i.putExtra(
											"lng1",
											originallistOfBean.get(Integer
													.parseInt(marker.getTitle())).lng);
									i.putExtra(
											"dist",
											originallistOfBean.get(Integer
													.parseInt(marker.getTitle())).distance
													+ "");
									// Uses the same request code as the list click, so an OK
									// result from the detail screen also finishes this screen.
									startActivityForResult(i, 1);
									overridePendingTransition(
											R.anim.right_to_left,
											R.anim.left_to_right);
								}
							} catch (Exception e) {}
						}
					});
		}
	}

	// ************MyInfoWindowAdapter*************
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * The view is inflated once, when the adapter is created, and filled again for each marker
		 * that opens a window.
		 */
		private final View v = getLayoutInflater().inflate(R.layout.info_window_contents, null);
		private RelativeLayout doc = (RelativeLayout) v.findViewById(R.id.rl_doc);
		private TextView name = (TextView) v.findViewById(R.id.tv_doc_name);
		private TextView distance = (TextView) v.findViewById(R.id.tv_dis);
		private ImageView img = (ImageView) v.findViewById(R.id.iv_doc);
		private TextView tv_dis_icon = (TextView) v.findViewById(R.id.tv_dis_icon);

		/**
		 * Because getInfoWindow returns a view in both of its branches, the map does not ask for
		 * contents, so this null is not used.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// The user's pin still shows a window, with the doctor section hidden.
			if (marker.getTitle().equalsIgnoreCase("10000"))
				doc.setVisibility(View.GONE);
			else {
				doc.setVisibility(View.VISIBLE);
				// The title gives the row index; the speciality is written into tv_dis_icon.
				tv_dis_icon.setText(originallistOfBean.get(Integer.parseInt(marker.getTitle())).profession);
				ImageLoader.getInstance(DoctorScreen.this, R.drawable.profile_default).DisplayImage(originallistOfBean.get(Integer.parseInt(marker.getTitle())).imageUrl, img);
				name.setText(originallistOfBean.get(
						Integer.parseInt(marker.getTitle())).name);
				// Uses the same distance formatting as the list rows, but when parsing fails it
				// shows the raw distance string instead of N/A.
				try {
					double dist = Double.parseDouble(originallistOfBean.get(Integer.parseInt(marker.getTitle())).distance);
					DecimalFormat f = new DecimalFormat("##.0");
					if (!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
						distance.setText(f.format(dist) + " km");
					else
						distance.setText("0" + f.format(dist) + " km");
				} catch (Exception e) {distance.setText(originallistOfBean.get(Integer.parseInt(marker.getTitle())).distance);}
				doc.setBackgroundResource(R.drawable.doctors_buble);
			}
			return v;
		}
	}
}

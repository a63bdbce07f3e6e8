/*
 * Lists doctors who make home visits in a city, pages through the server's results, and sends a
 * home-visit request for a doctor the user confirms or for a person picked from the contact list.
 * onCreate wires the views and asks for the first page of the default list. After that, typing in
 * the search box, picking a city in the dialog, or pulling at the end of the list each sends a
 * page request through NetworkHandler. Replies reach getServerResponse, which picks a branch by
 * requestKey; its values match the method names set on each RequestBean. The list paths share
 * limit, offset, totalNumberOfRecords, listOfBean, showResult and pendingSearches, and the search
 * box and city dialog reset the first four before sending, so the reply starts a new list. A
 * confirmed request shows a dialog that closes this screen with RESULT_OK.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.FetchContacts;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeVisitSelectDoctor extends Activity implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView lv;
	private Handler handler;
	/**
	 * Full city names from the last getClinics1 reply. Once it is filled, tv_change reopens the
	 * dialog from it instead of asking the server again, and the dialog's filter always searches
	 * this full list rather than the filtered one.
	 */
	private ArrayList<String> listofCopyCities = new ArrayList<String>();
	/**
	 * Set each time openCityDialog runs. A city row click dismisses it, so a row can only be
	 * tapped while this holds the dialog that row belongs to.
	 */
	private Dialog cityDialog;
	/**
	 * Clock time in ms of the first non-empty change in the search box. The debounced runnable
	 * compares the current time against it, and 0 means nothing has been typed yet.
	 */
	private long time = 0;
	/**
	 * Doctors now shown. Each new query replaces it with a fresh list and each later page is
	 * appended. The adapter keeps its own reference, so whenever this is replaced it must be
	 * handed over again through intial.
	 */
	private ArrayList<ContainerData> listOfBean = new ArrayList<ContainerData>();
	/**
	 * Created lazily by whichever path updates the list first, then reused through intial and
	 * notifyDataSetChanged.
	 */
	private DoctorNameAdapter doctorNameAdapter;
	/**
	 * Request code for the contact picker, matched in onActivityResult to tell its result from any
	 * other.
	 */
	private int FETCH_CONTACTS = 3000;
	
	/**
	 * Either "default" or "search": the kind of list the screen accepts now. A default_city_data
	 * or searchWithLocationSpecialityHomeVisit reply is drawn only when this matches, so a late
	 * reply of the other kind is dropped.
	 */
	private String showResult = "default";
	/**
	 * limit is the last page's start index, offset is the page size, and totalNumberOfRecords
	 * is the server's total for the current query. 0 means no page has arrived yet.
	 */
	private int totalNumberOfRecords = 0, limit = 0, offset = 50;
	/** Doctor list requests (search and default) sent and not yet answered. */
	private int pendingSearches = 0;

	/**
	 * Binds the click targets, fills the location field from the city extra, sets up search, row
	 * clicks and end-of-list paging, then shows the spinner and asks for the first default page
	 * with limit 0 and page size 50.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homevisitselectdoctor);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.et_loc).setOnClickListener(this);
		findViewById(R.id.btn_contact_list).setOnClickListener(this);
		findViewById(R.id.rl_topbar).setOnClickListener(this);
		findViewById(R.id.tv_change).setOnClickListener(this);

		((TextView) findViewById(R.id.et_loc)).setText(getIntent()
				.getStringExtra("city"));
		// The text of et_search later decides whether paging and city changes use the search
		// request or the default request.
		findViewById(R.id.et_search).setVisibility(View.VISIBLE);

		applyFonts();
		searchByDoctorEdittext();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// PULL_FROM_END means only pulling past the bottom of the list fires onRefresh, which here
		// loads the next page rather than reloading.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv = mPullRefreshListView.getRefreshableView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The pull-to-refresh list adds a header row, so shift the index by one
				final int index = position-1;
				AlertDialog.Builder dialog = new AlertDialog.Builder(HomeVisitSelectDoctor.this);
				dialog.setMessage(getString(R.string.do_you_want_send_request_for_home_visit));
				dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// googleAnalytic returns at once when the analytics flag is off, so this
						// never blocks sending the request.
						googleAnalytic("Home Visit Exit");
						// Sends the chosen doctor's Id, name and Phone together with the address,
						// date, time and purpose extras of this screen's intent; a successful
						// reply opens the confirmation dialog.
						send_home_visit_request(listOfBean.get(index).unique_id, listOfBean.get(index).name, listOfBean.get(index).mobile_number);
					}
				});
				dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();

				
			}
		});

		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {


						// Abbreviated current date and time, shown on the pull indicator as the
						// last-updated label.
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Paging uses limit as the start index and offset as the page size (always
						// 50), so each page that arrives moves limit forward one. A page is requested only
						// if its start is still below the server's total. With 120 records, limit
						// goes 0 → 50 → 100, and the next pull computes 150, which is not below
						// 120, so nothing is sent.
						int newLimit = limit + offset;
						if (newLimit < totalNumberOfRecords) {

							// The next page follows the current search box text, not showResult,
							// so clearing or filling the box changes which request the next pull
							// sends.
							if (((EditText) findViewById(R.id.et_search))
									.getText().toString().trim().length() > 0) {

								searchWithLocationSpecialityHomeVisit(newLimit
										+ "", offset + "");
							} else {
								default_city_data(newLimit + "", offset + "");
							}
						} else {

							// No request is sent in this branch, so no reply will reach
							// getServerResponse to call onRefreshComplete; without this the pull
							// indicator would stay showing.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 100);
						}
					}
				});

		// The spinner stays until getServerResponse hides it; the first page starts at index 0
		// with the page size of 50.
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		default_city_data(limit + "", offset + "");
	}
	
	/**
	 * Regular typeface on the title, separator, location, search and change texts; bold on the
	 * contact-list button.
	 */
	private void applyFonts() {

		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_or)), getAssets());
		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.et_loc)), getAssets());
		UtilFunction.TypeFaceRegular(
				((EditText) findViewById(R.id.et_search)), getAssets());
		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_change)), getAssets());
		UtilFunction.TypeFaceBold(
				((Button) findViewById(R.id.btn_contact_list)), getAssets());
	}

	/**
	 * Get Cities
	 */
	public void getCities() {

		// Asks for the city list with the patient token. Unlike the doctor list requests, this one
		// turns on the loader and is not counted in pendingSearches, so a non-null reply is never
		// skipped by the check at the top of getServerResponse.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setPatientUrl(true);
			rBean.setMethodName("getClinics1");

			// The token is read from shared preferences under Token_PATIENT; if building any part
			// throws, the error is logged and nothing is sent.
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString(
							"Token_PATIENT")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Server Response
	 * 
	 * @param responseData
	 */
	public void getServerResponse(JSONObject responseData) {

		// Example for the skip check below: typing and then picking a city sends two list
		// requests, so pendingSearches is 2. The first reply drops it to 1 and is skipped; the
		// second drops it to 0 and is drawn. A null reply is treated as a list reply here.
		try {
			// List requests are answered in the order they were sent, so a list reply that comes
			// while a later list request is still out is for an older query and is not shown.
			if ((responseData == null || responseData.optString("requestKey").equalsIgnoreCase("searchWithLocationSpecialityHomeVisit")
					|| responseData.optString("requestKey").equalsIgnoreCase("default_city_data"))
					&& pendingSearches > 0 && --pendingSearches > 0)
				return;
			// Every other response, whether success or failure, hides the spinner and ends any
			// pull-to-refresh before it is handled.
			findViewById(R.id.pb).setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
			
				// The confirmation dialog it opens finishes this screen by itself after 5 seconds.
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"send_home_visit_request")) {
					
					showConfirmationDialog();
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase(
						"getClinics1")) {

					if (!responseData.isNull("response")) {

						// Replaced rather than appended, so fetching again does not duplicate
						// names. Rows without a name are skipped, and the dialog opens only if at
						// least one city row came back.
						listofCopyCities = new ArrayList<String>();
						
						JSONObject obj = responseData
								.getJSONObject("response");
						if (!obj.isNull("cityArray")) {
							JSONArray array = obj.getJSONArray("cityArray");
							if (array != null && array.length() > 0) {

								for (int i = 0; i < array.length(); i++) {

									JSONObject obj1 = array.getJSONObject(i);
									if (!obj1.isNull("name")) {
										listofCopyCities.add(obj1
												.getString("name"));
									}
								}
								openCityDialog();
							}
						}

					}
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"searchWithLocationSpecialityHomeVisit")) {
					
					if (!responseData.isNull("doctorArray") && showResult.equalsIgnoreCase("search")) {
						JSONArray array = responseData.getJSONArray("doctorArray");

						// The list restarts when totalNumberOfRecords is 0, as every query reset
						// sets it, or when the server total is under 50, so all results fit one
						// page. Otherwise this is a later page: limit moves up by offset and the
						// rows are appended. With 120 results, the first reply keeps limit 0 and
						// stores 120; the pull for start 50 then moves limit to 50. A missing or
						// non-integer totalRecords throws, and the catch at the end skips the
						// rest.
						if (totalNumberOfRecords == 0
								|| Integer.parseInt(responseData
										.getString("totalRecords")) < 50) {

							listOfBean = new ArrayList<ContainerData>();
						} else {
							limit = limit + offset;
						}

						totalNumberOfRecords = Integer.parseInt(responseData
								.getString("totalRecords"));

						if (array != null && array.length() > 0) {

							for (int i = 0; i < array.length(); i++) {

								// Each doctor row becomes one ContainerData. Any key that is
								// missing or null leaves that field null, which the adapter then
								// shows as absent.
								ContainerData bean = new ContainerData();

								JSONObject obj = array.getJSONObject(i);
								if (!obj.isNull("Id")) {
									bean.unique_id = obj.getString("Id");
								}
								if (!obj.isNull("Name")) {
									bean.name = obj.getString("Name");
								}
								if (!obj.isNull("Address")) {
									bean.address = obj.getString("Address");
								}
								if (!obj.isNull("Speciality")) {
									bean.profession = obj
											.getString("Speciality");
								}
								if (!obj.isNull("imageUrl")) {
									bean.imageUrl = obj.getString("imageUrl");
								}
								if (!obj.isNull("Day1")) {
									bean.day1 = obj.getString("Day1");
								}
								if (!obj.isNull("Day2")) {
									bean.day2 = obj.getString("Day2");
								}
								if (!obj.isNull("Day3")) {
									bean.day3 = obj.getString("Day3");
								}
								if (!obj.isNull("Day4")) {
									bean.day4 = obj.getString("Day4");
								}
								if (!obj.isNull("Day5")) {
									bean.day5 = obj.getString("Day5");
								}
								if (!obj.isNull("Day6")) {
									bean.day6 = obj.getString("Day6");
								}
								if (!obj.isNull("Day7")) {
									bean.day7 = obj.getString("Day7");
								}
								if (!obj.isNull("homeVisitCharges")) {
									bean.fees = obj.getString("homeVisitCharges");
								}
								if (!obj.isNull("doctorRating")) {
									bean.rating = obj.getString("doctorRating");
								}
								if (!obj.isNull("certificateStatus")) {
									bean.certified = obj
											.getString("certificateStatus");
								}
								
								if (!obj.isNull("Phone")) {
									bean.mobile_number = obj
											.getString("Phone");
								}
								
								if (!obj.isNull("education")) {
									bean.education = obj
											.getString("education");
								}
								
								if (!obj.isNull("Latitude")) {
									bean.destlat = obj
											.getString("Latitude");
								}
								if (!obj.isNull("Longitude")) {
									bean.destlng = obj
											.getString("Longitude");
								}
								if (!obj.isNull("distance")) {
									bean.distance = obj
											.getString("distance");
								}
								// userLat and userLong sit on the reply, not the row, so every
								// bean on a page gets the same values; they are used as the route
								// start in the map link.
								if (!responseData.isNull("userLat")) {
									bean.lat = responseData
											.getString("userLat");
								}
								if (!responseData.isNull("userLong")) {
									bean.lng = responseData
											.getString("userLong");
								}
								
								if (!obj.isNull("optHomeVisit")) {
									bean.optHomeVisit = obj
											.getString("optHomeVisit");
								}

								listOfBean.add(bean);
							}
						}

						findViewById(R.id.pb).setVisibility(View.GONE);

						// The adapter is created and attached on the first list update. After
						// that, the current listOfBean is handed over through intial, because a
						// reset makes listOfBean a different object from the one the adapter
						// holds.
						if (doctorNameAdapter == null) {
							doctorNameAdapter = new DoctorNameAdapter();
							doctorNameAdapter.intial(listOfBean);
							lv.setAdapter(doctorNameAdapter);
						} else {
							doctorNameAdapter.intial(listOfBean);
							doctorNameAdapter.notifyDataSetChanged();
						}

					}
					
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"default_city_data")) {
					
					if (!responseData.isNull("doctorArray") && showResult.equalsIgnoreCase("default")) {
						JSONArray array = responseData.getJSONArray("doctorArray");

						// Unlike the search branch, only a zero totalNumberOfRecords restarts the
						// list here; every later default reply moves limit up by offset and
						// appends its rows.
						if (totalNumberOfRecords == 0) {

							listOfBean = new ArrayList<ContainerData>();
						} else {
							limit = limit + offset;
						}

						totalNumberOfRecords = Integer.parseInt(responseData
								.getString("totalRecords"));

						if (array != null && array.length() > 0) {

							for (int i = 0; i < array.length(); i++) {

								ContainerData bean = new ContainerData();

								JSONObject obj = array.getJSONObject(i);
								if (!obj.isNull("Id")) {
									bean.unique_id = obj.getString("Id");
								}
								if (!obj.isNull("Name")) {
									bean.name = obj.getString("Name");
								}
								if (!obj.isNull("Address")) {
									bean.address = obj.getString("Address");
								}
								if (!obj.isNull("Speciality")) {
									bean.profession = obj
											.getString("Speciality");
								}
								if (!obj.isNull("imageUrl")) {
									bean.imageUrl = obj.getString("imageUrl");
								}
								if (!obj.isNull("Day1")) {
									bean.day1 = obj.getString("Day1");
								}
								if (!obj.isNull("Day2")) {
									bean.day2 = obj.getString("Day2");
								}
								if (!obj.isNull("Day3")) {
									bean.day3 = obj.getString("Day3");
								}
								if (!obj.isNull("Day4")) {
									bean.day4 = obj.getString("Day4");
								}
								if (!obj.isNull("Day5")) {
									bean.day5 = obj.getString("Day5");
								}
								if (!obj.isNull("Day6")) {
									bean.day6 = obj.getString("Day6");
								}
								if (!obj.isNull("Day7")) {
									bean.day7 = obj.getString("Day7");
								}
								if (!obj.isNull("homeVisitCharges")) {
									bean.fees = obj.getString("homeVisitCharges");
								}
								if (!obj.isNull("doctorRating")) {
									bean.rating = obj.getString("doctorRating");
								}
								if (!obj.isNull("certificateStatus")) {
									bean.certified = obj
											.getString("certificateStatus");
								}
								
								if (!obj.isNull("Phone")) {
									bean.mobile_number = obj
											.getString("Phone");
								}
								
								if (!obj.isNull("education")) {
									bean.education = obj
											.getString("education");
								}
								
								if (!obj.isNull("Latitude")) {
									bean.destlat = obj
											.getString("Latitude");
								}
								if (!obj.isNull("Longitude")) {
									bean.destlng = obj
											.getString("Longitude");
								}
								if (!obj.isNull("distance")) {
									bean.distance = obj
											.getString("distance");
								}
								if (!responseData.isNull("userLat")) {
									bean.lat = responseData
											.getString("userLat");
								}
								if (!responseData.isNull("userLong")) {
									bean.lng = responseData
											.getString("userLong");
								}
								
								if (!obj.isNull("optHomeVisit")) {
									bean.optHomeVisit = obj
											.getString("optHomeVisit");
								}
								
								listOfBean.add(bean);
							}
						}

						findViewById(R.id.pb).setVisibility(View.GONE);

						if (doctorNameAdapter == null) {
							doctorNameAdapter = new DoctorNameAdapter();
							doctorNameAdapter.intial(listOfBean);
							lv.setAdapter(doctorNameAdapter);
						} else {
							doctorNameAdapter.intial(listOfBean);
							doctorNameAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if(responseData != null){
				
				// For an unsuccessful reply, list requests show the server message as a toast and
				// leave the current rows in place, while other requests show it in a dialog. A
				// reply without requestKey or message throws and is dropped by the catch.
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"searchWithLocationSpecialityHomeVisit") || responseData.getString("requestKey").equalsIgnoreCase(
						"default_city_data")) {
					Toast.makeText(getApplicationContext(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
				} else {
					showFailureDialog(responseData.getString("message"));
				}
				
				
			} else {
				// A null reply means no usable response arrived; only a toast is shown, and the
				// spinner and pull indicator were already ended above.
				Toast.makeText(getApplicationContext(), "Network Error",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Cancelable dialog with the server message and one OK button that only dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setCancelable(true);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// On pressing OK button
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		
		// Showing Alert Message
		alertDialog.create().show();
	}
	@Override
	public void onClick(View v) {
		// Every tap plays the click sound first, including taps on the top bar, which only hide
		// the keyboard.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			hideKeyBoard();
			finish();
			break;
			
		case R.id.rl_topbar:
			hideKeyBoard();
			break;

		case R.id.tv_change:
			// Reuses the cached city list when there is one; otherwise getCities fetches it, and
			// its reply opens the dialog.
			if (listofCopyCities.size() > 0) {
				openCityDialog();
			} else {
				getCities();
			}
			break;

		case R.id.btn_contact_list:
			// Opens the contact picker for a result; the title and side extras go to
			// FetchContacts, and the picked contact comes back in onActivityResult.
			Intent intent = new Intent(this, FetchContacts.class);
			intent.putExtra("title", "Contact List");
			intent.putExtra("side", "patient");
			startActivityForResult(intent, FETCH_CONTACTS);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A contact picked with RESULT_OK sends the request right away with doctorId "0" and the
		// returned name and mobile. RESULT_OK with any other request code closes this screen and
		// passes RESULT_OK on to its caller.
		if(resultCode == Activity.RESULT_OK
			     && requestCode == FETCH_CONTACTS)
			{
			try {
				// If data is null, the call throws, the catch prints it, and no request is sent.
				send_home_visit_request("0", data.getStringExtra("name"), data.getStringExtra("mobile"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		else if(resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Open dialog to pick a city
	 */
	private void openCityDialog() {

		// A new dialog is built on each call, and its adapter starts with the full cached list
		// before any filter text is typed.
		cityDialog = new Dialog(this,
				R.style.ThemeDialogCustom);
		cityDialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
		cityDialog.show();
		final cityAdapter workExpAdapter = new cityAdapter();
		workExpAdapter.initializeList(listofCopyCities);
		((ListView) cityDialog.findViewById(R.id.facebookFList))
				.setAdapter(workExpAdapter);

		((EditText) cityDialog.findViewById(R.id.et_search))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// Rebuilt from the full city list on every keystroke, keeping names that
						// contain the typed text in any case; for example "pu" keeps "Pune". The
						// adapter then shows this filtered list, which city row clicks also read.
						ArrayList<String> dataBean = new ArrayList<String>();

						for (int i = 0; i < listofCopyCities.size(); i++) {

							if (HomeVisitSelectDoctor.containsIgnoreCase(

							listofCopyCities.get(i), s + "")) {

								dataBean.add(listofCopyCities.get(i));
							}
						}

						if (workExpAdapter != null) {
							workExpAdapter.initializeList(dataBean);
							workExpAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

	}
	
	public void hideKeyBoard() {
		try {
			// Hides the keyboard from the focused view's window if anything has focus, then sets
			// the window's soft input mode so it stays hidden when the window gets focus again.
			View view = HomeVisitSelectDoctor.this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			HomeVisitSelectDoctor.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** returns true if a string contains the specified sub-string */
	public static boolean containsIgnoreCase(String str, String searchStr) {
		if (str == null || searchStr == null)
			return false;

		// When searchStr is longer than str, max is negative and the loop never runs, so the
		// result is false. Otherwise the first pass returns the case-insensitive contains check:
		// ("Pune", "UN") gives true.
		final int length = searchStr.length();

		final int max = str.length() - length;
		for (int i = 0; i <= max; i++) {

			if (str.toLowerCase().contains(searchStr.toLowerCase()))
				return true;
		}
		return false;
	}
	
	/**
	 * Done or the enter key only hides the keyboard and marks the action handled; searches are
	 * started by text changes, not by this action.
	 */
	public void searchByDoctorEdittext() {
		
		((EditText) findViewById(R.id.et_search))
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {

							hideKeyBoard();
							handled = true;
						}
						return handled;
					}
				});

		((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {

					// The first non-empty change after launch also records the time. Every change
					// cancels the pending search and schedules a new one.
					if (time == 0) {
						time = Calendar.getInstance().getTimeInMillis();
					}

						// Debounce typing before starting a search
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
						} else {
							handler = new Handler();
						}

						handler.postDelayed(new Runnable() {
							public void run() {
								// Runs 600 ms after the latest change. If more than 500 ms have
								// passed since time, the paging state and list are reset,
								// showResult becomes "search", and the first page is requested;
								// otherwise time moves to now and nothing is sent.
								if (Calendar.getInstance().getTimeInMillis()
										- time > 500) 
								{

									findViewById(R.id.pb).setVisibility(
											View.VISIBLE);
									// Resetting before the request means the reply sees
									// totalNumberOfRecords 0 and replaces the list instead of
									// appending to the old query's rows.
									limit = 0;
									offset = 50;
									totalNumberOfRecords = 0;
									listOfBean = new ArrayList<ContainerData>();
									if (doctorNameAdapter == null) {
										doctorNameAdapter = new DoctorNameAdapter();
										doctorNameAdapter
												.intial(listOfBean);
										lv.setAdapter(doctorNameAdapter);
									} else {
										doctorNameAdapter
												.intial(listOfBean);
										doctorNameAdapter.notifyDataSetChanged();
									}
									showResult = "search";
									searchWithLocationSpecialityHomeVisit(limit + "", offset + "");
									Log.e("string search", "" + String.valueOf(s));
								} else {
									time = Calendar.getInstance()
											.getTimeInMillis();
								}
							}
						}, 600);

				} else {

					// Clearing the box cancels any pending debounced search, resets paging and the
					// list, switches to "default", and asks for the first default page right away
					// with no delay.
					if (handler != null) {
						handler.removeCallbacksAndMessages(null);
					}

					findViewById(R.id.pb).setVisibility(View.VISIBLE);
					limit = 0;
					offset = 50;
					totalNumberOfRecords = 0;
					listOfBean = new ArrayList<ContainerData>();
					if (doctorNameAdapter == null) {
						doctorNameAdapter = new DoctorNameAdapter();
						doctorNameAdapter.intial(listOfBean);
						lv.setAdapter(doctorNameAdapter);
					} else {
						doctorNameAdapter.intial(listOfBean);
						doctorNameAdapter.notifyDataSetChanged();
					}
					showResult = "default";
					default_city_data(limit + "", offset + "");
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Adapter for the city dialog. getCount reads list, so initializeList must run before the
	 * adapter is attached. A selection is handled by each row's rl click listener, not by the
	 * ListView item listener.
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
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolderDialog holder;
			// A row is inflated only when no recycled view is given; its holder is kept in the
			// view's tag and read back on reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.inflatefriendslist, null);
				holder = new ViewHolderDialog();
				
				holder.friendsname = (TextView) convertView
						.findViewById(R.id.friendsNameForList);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.rl = (RelativeLayout) convertView
						.findViewById(R.id.rl);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolderDialog) convertView.getTag();
			}

			holder.friendsname.setText(list.get(position));
			// The shared row layout has a check box, which is hidden because city rows only show a
			// name.
			holder.checkBox.setVisibility(View.GONE);
			// Set again on every bind because recycled rows change position; it reads list when
			// clicked, so it picks from the filtered list the user sees.
			holder.rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					((TextView) findViewById(R.id.et_loc)).setText(list.get(position));
					hideKeyBoard();
					cityDialog.dismiss();
					
					// Picking a city restarts the list at the first page and queries with the new
					// location text. The search box text chooses the request kind, and showResult
					// is left as it is, so the reply is drawn only if it matches the current mode.
					limit = 0;
					offset = 50;
					totalNumberOfRecords = 0;
					listOfBean = new ArrayList<ContainerData>();
					if (doctorNameAdapter == null) {
						doctorNameAdapter = new DoctorNameAdapter();
						doctorNameAdapter.intial (listOfBean);
						lv.setAdapter(doctorNameAdapter);
					} else {
						doctorNameAdapter.intial (listOfBean);
						doctorNameAdapter.notifyDataSetChanged();
					}
					
					findViewById(R.id.pb).setVisibility(View.VISIBLE);

					if (((EditText) findViewById(R.id.et_search))
							.getText().toString().trim().length() > 0) {
						
						searchWithLocationSpecialityHomeVisit(limit
								+ "", offset + "");
					} else {
						
						default_city_data(limit + "", offset + "");
					}
					 
				}
			});

			return convertView;
		}
	}
	
	/**
	 * View references for one city row, stored in the row's tag.
	 */
	class ViewHolderDialog {

		TextView friendsname;
		CheckBox checkBox;
		RelativeLayout rl;
	}

	/**
	 * Search Visit
	 */

	public void searchWithLocationSpecialityHomeVisit(String limit, String offset) {

		// Sends the location text, search text, paging values, address extras and token with the
		// loader off, so the list's own pb spinner is the only progress shown.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setPatientUrl(true);
			rBean.setMethodName("searchWithLocationSpecialityHomeVisit");

			reqEntity.addPart("searchLocationKeyword", new StringBody(((TextView) findViewById(R.id.et_loc)).getText().toString().trim()));
			reqEntity.addPart("searchSpecialityKeyword", new StringBody(((EditText) findViewById(R.id.et_search)).getText().toString().trim()));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("city", new StringBody(getIntent().getStringExtra("city")));
			reqEntity.addPart("state", new StringBody(getIntent().getStringExtra("state")));
			reqEntity.addPart("country", new StringBody(getIntent().getStringExtra("country")));
			reqEntity.addPart("street", new StringBody(getIntent().getStringExtra("street")));
			reqEntity.addPart("pin", new StringBody(getIntent().getStringExtra("pin")));
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString(
							"Token_PATIENT")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
			// Counted only after execute returns without throwing, so a request that failed to
			// build never holds back a later reply in getServerResponse.
			pendingSearches++;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Search Default
	 */
	public void default_city_data(String limit, String offset) {

		// Sends the same parts as the search request under the method name default_city_data, so
		// its reply goes to the default branch and is drawn only in "default" mode.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setPatientUrl(true);
			rBean.setMethodName("default_city_data");

			reqEntity.addPart("searchLocationKeyword", new StringBody(((TextView) findViewById(R.id.et_loc)).getText().toString().trim()));
			reqEntity.addPart("searchSpecialityKeyword", new StringBody(((EditText) findViewById(R.id.et_search)).getText().toString().trim()));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("city", new StringBody(getIntent().getStringExtra("city")));
			reqEntity.addPart("state", new StringBody(getIntent().getStringExtra("state")));
			reqEntity.addPart("country", new StringBody(getIntent().getStringExtra("country")));
			reqEntity.addPart("street", new StringBody(getIntent().getStringExtra("street")));
			reqEntity.addPart("pin", new StringBody(getIntent().getStringExtra("pin")));
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString(
							"Token_PATIENT")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
			pendingSearches++;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	
	/**
	 * Send Home Visit Request
	 */

	public void send_home_visit_request(String doctorId, String doctorName, String phone) {

		// Sends one home-visit request with the loader on. The address, date, time and purpose
		// extras are encoded as UTF-8; doctorId is "0" when the request comes from the contact
		// picker.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setPatientUrl(true);
			rBean.setMethodName("send_home_visit_request");

			reqEntity.addPart("doctorId", new StringBody(doctorId));
			reqEntity.addPart("city", new StringBody(getIntent().getStringExtra("city"), Charset.forName("UTF-8")));
			reqEntity.addPart("state", new StringBody(getIntent().getStringExtra("state"), Charset.forName("UTF-8")));
			reqEntity.addPart("country", new StringBody(getIntent().getStringExtra("country"), Charset.forName("UTF-8")));
			reqEntity.addPart("street", new StringBody(getIntent().getStringExtra("street"), Charset.forName("UTF-8")));
			reqEntity.addPart("pin", new StringBody(getIntent().getStringExtra("pin"), Charset.forName("UTF-8")));
			reqEntity.addPart("date", new StringBody(getIntent().getStringExtra("date"), Charset.forName("UTF-8")));
			reqEntity.addPart("time", new StringBody(getIntent().getStringExtra("time"), Charset.forName("UTF-8")));
			reqEntity.addPart("purpose", new StringBody(getIntent().getStringExtra("purpose"), Charset.forName("UTF-8")));
			
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString(
							"Token_PATIENT")));
			reqEntity.addPart("doctorId", new StringBody(doctorId));
			reqEntity.addPart("to_name", new StringBody(doctorName));
			reqEntity.addPart("doc_phone", new StringBody(phone));
			
			// Not counted in pendingSearches; on success the reply opens the confirmation dialog,
			// otherwise the server message is shown in a dialog.
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	private void showConfirmationDialog() {

		try {
			// Touching outside and pressing back do not close it, so it stays until the delayed
			// runnable below dismisses it.
			final Dialog dialog = new Dialog(this, R.style.ThemeD1NoTitleDim);
			dialog.setContentView(R.layout.qa_submit_dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			UtilFunction.TypeFaceRegular(
					((TextView) dialog.findViewById(R.id.tv_confirmation)), getAssets());
			((TextView) dialog.findViewById(R.id.tv_confirmation)).setText(getString(R.string.your_request_for_home_visit));
			
			dialog.findViewById(R.id.iv).setVisibility(View.VISIBLE);
			dialog.show();
			// Close the confirmation and this screen after a short delay
			new Handler().postDelayed(new Runnable() {
				// After 5000 ms, if the dialog is still showing, it is dismissed and the screen
				// finishes with RESULT_OK for its caller.
				public void run() {

					if (dialog != null && dialog.isShowing()) {
						try {
							dialog.dismiss();
							setResult(RESULT_OK);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 5000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One doctor row as raw strings from the reply. A field is null when its key was missing or
	 * null, and lat and lng hold the same reply-level values for every row on a page.
	 */
	private class ContainerData {
		
		public String unique_id;
		public String name;
		public String address;
		private String profession;
		private String imageUrl;
		private String rating;
		private String fees;
		private String certified;
		public String day1;
		public String day2;
		public String day3;
		public String day4;
		public String day5;
		public String day6;
		public String day7;
		public String education;
		
		public String destlat;
		public String destlng;
		public String distance;
		public String lat;
		public String lng;
		public String mobile_number;
		public String optHomeVisit;
	}
	
	/**
	 * Doctor Names Adapter
	 * 
	 */
	private class DoctorNameAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount works before intial is called. intial stores the caller's list
		 * itself, so later appends to it show after notifyDataSetChanged.
		 */
		private ArrayList<ContainerData> listofDoctorName = new ArrayList<ContainerData>();

		/**
		 * Sets the list of doctors shown by this adapter
		 * 
		 * @param listofDoctorName
		 */
		public void intial(ArrayList<ContainerData> listofDoctorName) {

			this.listofDoctorName = listofDoctorName;
		}

		public DoctorNameAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return listofDoctorName.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listofDoctorName.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is inflated and its ViewCache built only once; fonts are applied at inflation, and
		 * the cache is stored in the tag for reuse.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewCache viewCache;
			View view = convertView;

			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater
						.inflate(R.layout.inflatedoctorlist_home_visit, null);

				viewCache = new ViewCache(view);
				UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.profession,
						getAssets());
				UtilFunction.TypeFaceRegular(viewCache.fees, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.address, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_education, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_distance, getAssets());

				view.setTag(viewCache);
			} else {

				viewCache = (ViewCache) view.getTag();
			}

			if (viewCache == null) {
				return null;
			}
			
			
			// optHomeVisit, fees, rating and certified are left null in ContainerData whenever the
			// response row has no such key. A null one is shown as absent; a non-null rating must
			// be numeric (a fraction is truncated).
			if ("yes".equalsIgnoreCase(listofDoctorName.get(position).optHomeVisit)) {
				viewCache.rl_home_visit.setVisibility(View.VISIBLE);
			} else {
				viewCache.rl_home_visit.setVisibility(View.GONE);
			}
			
			viewCache.name.setText(listofDoctorName.get(position).name);
			viewCache.profession.setText(listofDoctorName.get(position).profession);
			// For example, "500" shows "INR 500", while a missing fee or "0" shows "N/A".
			if (listofDoctorName.get(position).fees != null && !listofDoctorName.get(position).fees.equalsIgnoreCase("")
					&& !listofDoctorName.get(position).fees
							.equalsIgnoreCase("0")) {
				viewCache.fees.setText("INR "
						+ listofDoctorName.get(position).fees);
			} else {
				viewCache.fees.setText("N/A");
			}
			viewCache.address.setText(listofDoctorName.get(position).address);
			viewCache.tv_education.setText(listofDoctorName.get(position).education);
			
			// The address icon is hidden when the row has no address text.
			if (listofDoctorName.get(position).address == null
					|| listofDoctorName.get(position).address
							.equalsIgnoreCase("")) {
				viewCache.iv_add.setVisibility(View.GONE);
			} else {

				viewCache.iv_add.setVisibility(View.VISIBLE);
			}
			
			// Stars light up to the truncated rating: 3.8 becomes 3 and lights the first three,
			// while null or 0 lights none. Any truncated value outside 0 to 4, such as 5, lights
			// all five.
			if (listofDoctorName.get(position).rating == null || (int)Double.parseDouble(listofDoctorName.get(position).rating) == 0) {

				viewCache.rating1.setImageResource(R.drawable.rating_deactive);
				viewCache.rating2.setImageResource(R.drawable.rating_deactive);
				viewCache.rating3.setImageResource(R.drawable.rating_deactive);
				viewCache.rating4.setImageResource(R.drawable.rating_deactive);
				viewCache.rating5.setImageResource(R.drawable.rating_deactive);
			} else if ((int)Double.parseDouble(listofDoctorName.get(position).rating) == 1) {

				viewCache.rating1.setImageResource(R.drawable.rating_active);
				viewCache.rating2.setImageResource(R.drawable.rating_deactive);
				viewCache.rating3.setImageResource(R.drawable.rating_deactive);
				viewCache.rating4.setImageResource(R.drawable.rating_deactive);
				viewCache.rating5.setImageResource(R.drawable.rating_deactive);
			} else if ((int)Double.parseDouble(listofDoctorName.get(position).rating) == 2) {

				viewCache.rating1.setImageResource(R.drawable.rating_active);
				viewCache.rating2.setImageResource(R.drawable.rating_active);
				viewCache.rating3.setImageResource(R.drawable.rating_deactive);
				viewCache.rating4.setImageResource(R.drawable.rating_deactive);
				viewCache.rating5.setImageResource(R.drawable.rating_deactive);

			} else if ((int)Double.parseDouble(listofDoctorName.get(position).rating) == 3) {

				viewCache.rating1.setImageResource(R.drawable.rating_active);
				viewCache.rating2.setImageResource(R.drawable.rating_active);
				viewCache.rating3.setImageResource(R.drawable.rating_active);
				viewCache.rating4.setImageResource(R.drawable.rating_deactive);
				viewCache.rating5.setImageResource(R.drawable.rating_deactive);
			} else if ((int)Double.parseDouble(listofDoctorName.get(position).rating) == 4) {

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

			// The certified icon shows only for "Yes" in any case; a null status hides it.
			if ("Yes".equalsIgnoreCase(listofDoctorName.get(position).certified)) {
				viewCache.iv_certified.setVisibility(View.VISIBLE);
			} else {
				viewCache.iv_certified.setVisibility(View.GONE);
			}

			// The row's image URL is shown through the shared ImageLoader, with profile_default
			// given as its default drawable.
			ImageLoader.getInstance(
					HomeVisitSelectDoctor.this,
					R.drawable.profile_default).DisplayImage(
							listofDoctorName.get(position).imageUrl,
							viewCache.profilePic);
			
			try {
				double dist = Double.parseDouble(listofDoctorName.get(position).distance);
				// The "##.0" pattern keeps one decimal and drops a leading zero, so 12.34 prints
				// "12.3 km". A value that formats with no integer digit gets a "0" added in front,
				// so 0.46 becomes ".5" and is shown as "0.5 km", while 0.97 formats as "1.0" and
				// gets none. A null or unparseable distance shows "N/A".
				DecimalFormat f = new DecimalFormat("##.0");
				if (!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
					viewCache.tv_distance.setText(f.format(dist) + " km");
				else 
					viewCache.tv_distance.setText("0" + f.format(dist) + " km");
			} catch (Exception e) {
				viewCache.tv_distance.setText("N/A");
			}
			
			// Opens a maps route from the user's coordinates on the reply to the doctor's Latitude
			// and Longitude. It is set on every bind because recycled rows change position.
			viewCache.ll_map.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?saddr="
									+ listofDoctorName.get(position).lat
									+ ","
									+ listofDoctorName.get(position).lng
									+ "&daddr="
									+ listofDoctorName.get(position).destlat
									+ ","
									+ listofDoctorName.get(position).destlng));
					startActivity(intent);
				}
			});
			// A final copy so the click listener below can reach this row's info icon.
			final ViewCache cache = viewCache;
			viewCache.iv_info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Dialog dialog = new Dialog(HomeVisitSelectDoctor.this, R.style.ThemeDialogCustom);
					dialog.setContentView(R.layout.home_visit_fee_info_dialog);
					
					// The dialog is aligned to the top. x is the icon's left edge within its
					// parent, and y is the icon's top on screen plus 17 dp converted to pixels; at
					// density 2 that adds 34 px.
					WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
					int location[] = new int[2];
					wmlp.gravity = Gravity.TOP;
					wmlp.x = cache.iv_info.getLeft();
					cache.iv_info.getLocationOnScreen(location);
					wmlp.y = location[1] + Math
							.round(TypedValue
									.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 17,
											getResources()
													.getDisplayMetrics()));
					
					dialog.show();
				}
			});

			return view;
		}
	}
	
	/**
	 * Looks up each view of a doctor row once, so binding a recycled row needs no findViewById
	 * calls.
	 */
	static class ViewCache {
		public final TextView name;
		public final TextView profession;
		public final TextView address;
		public final TextView fees;
		public final TextView tv_education;
		public final ImageView profilePic;

		public final ImageView rating1;
		public final ImageView rating2;
		public final ImageView rating3;
		public final ImageView rating4;
		public final ImageView rating5;
		
		public final ImageView iv_certified;
		public final ImageView iv_add;
		public final ImageView iv_info;
		public final TextView tv_distance;
		public final RelativeLayout ll_map;
		public final RelativeLayout rl_home_visit;

		public ViewCache(View base) {
			name = (TextView) base.findViewById(R.id.tv_name);
			profession = (TextView) base.findViewById(R.id.tv_profession);
			fees = (TextView) base.findViewById(R.id.tv_fees);
			address = (TextView) base.findViewById(R.id.tv_address);
			tv_education = (TextView) base.findViewById(R.id.tv_education);
			profilePic = (ImageView) base
					.findViewById(R.id.iv_profile_pic);

			rating1 = (ImageView) base.findViewById(R.id.iv_rating1);
			rating2 = (ImageView) base.findViewById(R.id.iv_rating2);
			rating3 = (ImageView) base.findViewById(R.id.iv_rating3);
			rating4 = (ImageView) base.findViewById(R.id.iv_rating4);
			rating5 = (ImageView) base.findViewById(R.id.iv_rating5);

			iv_certified = (ImageView) base.findViewById(R.id.iv_certified);
			iv_add = (ImageView) base.findViewById(R.id.iv_add);
			iv_info = (ImageView) base.findViewById(R.id.iv_info);
			
			tv_distance = (TextView) base.findViewById(R.id.tv_distance);
			ll_map = (RelativeLayout) base.findViewById(R.id.ll_map);
			rl_home_visit = (RelativeLayout) base.findViewById(R.id.rl_home_visit);
		}
	}
	
	/**
	 * Does nothing when the analytics flag is off. Otherwise it sets the screen name on the app's
	 * shared tracker, where it stays for later hits, and sends a Patient event with the given
	 * action.
	 */
	public void googleAnalytic(String action) {
		if (!MyConstant.sIsGoogleAnalyticsWorking) {
			return;
		}
		Tracker mtracker = ((ObviVioApplication) this.getApplication()).getTracker();

		// Send hit for Google Analytics
        mtracker.setScreenName("android_pt_home_visit");
        mtracker.send(new HitBuilders.EventBuilder()
                .setCategory("Patient")
                .setAction(action)
                .build());
		
	}
}

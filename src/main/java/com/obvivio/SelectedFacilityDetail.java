/*
 * Shows a pull-to-refresh list of facilities for the facility id in the launching intent, fetched
 * page by page with the getFacilities request and the device position that GPSTracker gives once
 * in onCreate. onCreate asks for the first page. Each pull from the list end asks for the next
 * page through getFacilitiesBack while records remain. getServerResponse appends each page to
 * originallistBean, advances limit and hands the list to FacilityAdapter. The search box filters
 * the rows loaded so far by name, and tapping a row or its phone icon opens the detail screen or
 * the dialer.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.bean.RequestBean;
import com.obvivio.location.GPSTracker;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectedFacilityDetail extends Activity implements View.OnClickListener{
	
	/**
	 * Rows currently shown. After a page loads this is the same list object as originallistBean;
	 * after a search edit it is a new filtered list built by the watcher.
	 */
	private ArrayList<ContainerData> listBean=new ArrayList<ContainerData>();
	
	/**
	 * Every facility loaded so far across all pages, in arrival order. Pages are only appended and
	 * never cleared, and the search filter reads from this list.
	 */
	private ArrayList<ContainerData> originallistBean=new ArrayList<ContainerData>();
	
	/**
	 * Created when the first non-empty page arrives; later pages and filter changes swap its list
	 * through listinitial.
	 */
	private FacilityAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Device position, read once in onCreate, sent with every page request and passed on to the
	 * detail screen.
	 */
	private double lat,lng;
	/**
	 * limit is the index of the first record of the last loaded page and grows by one page per
	 * pull that loads; offset is the page size and stays at 50. Successive requests use limit 0,
	 * 50, 100 and so on.
	 */
	private int totalNumberOfRecords=0,limit=0,offset=50;
	/**
	 * Page start of the request in flight. It is copied into limit only when a getFacilities
	 * success arrives, so a failed pull leaves limit unchanged and the next pull asks for the same
	 * page again.
	 */
	private int requestedLimit=0;
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Reapplies the saved language on every resume: the value "hi" selects Hindi and any other
		// value selects English.
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")){
			Locale locale = new Locale("hi");
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale;
	        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}else{
			Locale locale = new Locale("en");
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale;
	        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_facility_detail);
		// The position is read once, so later page requests still send these same coordinates.
		GPSTracker track=new GPSTracker(getApplicationContext());
		lat=track.getLatitude();
		lng=track.getLongitude();	
		 findViewById(R.id.iv_back).setOnClickListener(this);
		 findViewById(R.id.iv_home).setOnClickListener(this);
		 findViewById(R.id.iv_qa).setOnClickListener(this);
		 	
			
		 // Title and description come from the launching intent; if either extra is missing the
		 // layout's own text stays.
		 if(getIntent().getStringExtra("title")!=null){
			 ((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		 }
		if(getIntent().getStringExtra("desc")!=null){
			 ((TextView)findViewById(R.id.tv_titledesc)).setText(getIntent().getStringExtra("desc"));
		 }
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_titledesc), getAssets());
		
		
		// When the "emergecy" extra is absent, the emergency button is live and loops through
		// three frames of 500 ms each. When it is present, the button shows a blurred image and
		// gets no click listener.
		if(getIntent().getStringExtra("emergecy")==null){
			 findViewById(R.id.iv_emergency).setOnClickListener(this);
			 AnimationDrawable animation=new AnimationDrawable();
			animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
			animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
			animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
			animation.setOneShot(false);
			((ImageView)findViewById(R.id.iv_emergency)).setBackgroundDrawable(animation);
			animation.start();
		}else{
			((ImageView)findViewById(R.id.iv_emergency)).setImageResource(R.drawable.emergency_btn_blurred);
		}
		
		// The first page uses limit 0 and offset 50 and shows the loader.
		getFacilities(""+limit,""+offset);
		((EditText) findViewById(R.id.search_et)).addTextChangedListener(watcher);
		checkKeyBoardOpen();
		
		
		 mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.example_swipe_lv_list);
		 // Only a pull from the list end triggers a refresh, so the gesture loads more rows
		 // instead of reloading.
		 mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		 mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					((EditText) findViewById(R.id.search_et)).setText("");
					 String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
		                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					 // Example with 120 total records: at limit 0 the pull asks for 50, at limit
					 // 50 it asks for 100, and at limit 100 the sum 150 is not below 120, so no
					 // request is sent.
					 if(limit+offset<totalNumberOfRecords){
						 requestedLimit=limit+offset;
						 getFacilitiesBack(""+requestedLimit,""+offset);
						 					 
					 }else{
						
						 // With nothing left to load, the spinner is still stopped after a 100 ms
						 // delay on the main thread.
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

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A screen started here that ends with RESULT_OK closes this one with RESULT_OK as well.
		// Any other result code leaves this screen open.
		if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	
	}
	
	public void checkKeyBoardOpen(){
        
	    }

	@Override
	public void onClick(View v) {
		// Every tap plays the click sound first, even for ids that have no case below.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.iv_home:
			// Unlike iv_back, this finishes with RESULT_OK, which is the code onActivityResult
			// here treats as a request to close.
			setResult(RESULT_OK);
			finish();
			
			break;
		
		case R.id.iv_emergency:
			
			// The emergency and QA screens are both started for a result with request code 1, so a
			// RESULT_OK from them reaches onActivityResult.
			Intent intent=new Intent(SelectedFacilityDetail.this, MenuClickActivity.class);
			intent.putExtra("page", "emergency");
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		
			break;
		
		case R.id.iv_qa:
			
			Intent intentqa=new Intent(SelectedFacilityDetail.this, QA.class);
			intentqa.putExtra("page", "qa");
			startActivityForResult(intentqa, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			
			break;
			
		default:
			break;
		}
	}
	

	/**
	 * Builds a multipart request with the stored patient token, the facility id from the intent,
	 * the page window and the current position, and runs it through NetworkHandler with the loader
	 * shown. limit is the page start and offset the page size. Any exception while building is
	 * only logged, and no request is sent.
	 */
	public void getFacilities(String limit,String offset){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(SelectedFacilityDetail.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("getFacilities");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(SelectedFacilityDetail.this).getString("Token_PATIENT")));
			reqEntity.addPart("facilityId", new StringBody(getIntent().getStringExtra("id")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("CurrentLatitude", new StringBody(""+lat));
			reqEntity.addPart("CurrentLongitude", new StringBody(""+lng));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}
	
/**
 * Same request as getFacilities except that the loader is off, so the pull spinner is the only
 * progress shown.
 */
public void getFacilitiesBack(String limit,String offset){
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(SelectedFacilityDetail.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(false);
			rBean.setMethodName("getFacilities");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(SelectedFacilityDetail.this).getString("Token_PATIENT")));
			reqEntity.addPart("facilityId", new StringBody(getIntent().getStringExtra("id")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("CurrentLatitude", new StringBody(""+lat));
			reqEntity.addPart("CurrentLongitude", new StringBody(""+lng));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}
	
	/**
	 * Handles a getFacilities success: it stops the spinner, records totalRecords, commits
	 * requestedLimit to limit, and turns each item's nested "Facility" object into a ContainerData
	 * that it appends. A success without "response" stops the spinner but leaves limit and the
	 * total unchanged. JSON and parse errors are only printed.
	 */
	public void getServerResponse(JSONObject result) {
		try {
			if (result != null && !result.isNull("status") && result.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (result.getString("requestKey").equalsIgnoreCase("getFacilities")) {
					
					mPullRefreshListView.onRefreshComplete();
					if(!result.isNull("response")){
						JSONArray array=result.getJSONArray("response");
						 // totalRecords arrives as a string; a non-numeric value throws here and
						 // the whole page is skipped.
						 totalNumberOfRecords=Integer.parseInt(result.getString("totalRecords"));
						 // limit moves only here, so it advances only on a successful page.
						 limit=requestedLimit;
						
						// An empty page adds nothing and leaves the adapter untouched, although
						// limit has already advanced.
						if(array!=null && array.length()>0){
							for (int i = 0; i < array.length(); i++) {
								ContainerData info=new ContainerData();
								// Each array item wraps its fields in a "Facility" object; fields
								// that are absent or JSON null stay null.
								JSONObject obj=array.getJSONObject(i).getJSONObject("Facility");
								if(!obj.isNull("name")){
									info.name=obj.getString("name");	
								}
								if(!obj.isNull("address")){
									info.address=obj.getString("address");	
								}
								if(!obj.isNull("phone")){
									info.phone=obj.getString("phone");	
								}
								if(!obj.isNull("image")){
									info.image=obj.getString("image");	
								}
								if(!obj.isNull("latitude")){
									info.latitude=obj.getString("latitude");	
								}
								if(!obj.isNull("longitude")){
									info.longitude=obj.getString("longitude");	
								}
								// distance is read without an isNull check. A missing key throws
								// and leaves distance1 null, and JSON null gives the text "null";
								// the row shows NA in both cases.
								try{
									   info.distance1=obj.getString("distance");	
								   }catch (Exception e) {
									}
								originallistBean.add(info);
							}
							
							// The shown list becomes the accumulated list itself, not a copy, so
							// any active filter is dropped.
							listBean=originallistBean;
							if(adapter==null){
								adapter=new FacilityAdapter(SelectedFacilityDetail.this, listBean);
								mPullRefreshListView.getRefreshableView().setAdapter(adapter);
							}else{
								adapter.listinitial(listBean);
								adapter.notifyDataSetChanged();
							}
						}
					}
					
					
				}
			} else if(result != null){
				if(SelectedFacilityDetail.this!=null){
					showFailureDialog(result.getString("message"));
				}
				mPullRefreshListView.onRefreshComplete();
			}
			else{
				// A null result is treated as a network failure.
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showFailureDialog(String message) {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(SelectedFacilityDetail.this);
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
	 * Binds ContainerData rows to the nearest_facility_view layout. collection is the list object
	 * handed in, and every tap handler reads it at tap time.
	 */
	private class FacilityAdapter extends BaseAdapter{
		
		private ArrayList<ContainerData>collection;
		LayoutInflater inflater;

		public FacilityAdapter(Context con,ArrayList<ContainerData>list_bean) {
			this.collection=list_bean;	
			inflater=LayoutInflater.from(con);
		}
		
		/**
		 * Replaces the backing list; callers follow this with notifyDataSetChanged.
		 */
		public void listinitial(ArrayList<ContainerData>list_bean) {
			this.collection=list_bean;	
			
		}

		@Override
		public int getCount() {
			return collection.size();
		}

		@Override
		public Object getItem(int arg0) {
			return collection.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Positions double as item ids.
			return arg0;
		}
		
		
		
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			
			ViewHolder holder;
			// Inflation and font setup run only for a new view; recycled views get their cached
			// children back from the tag.
			if(view==null){
				view = inflater.inflate(R.layout.nearest_facility_view, null);
				holder = new ViewHolder();
				holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
				holder.tv_address=(TextView)view.findViewById(R.id.tv_address);
				holder.tv_distance=(TextView)view.findViewById(R.id.tv_distance);
				holder.iv_phone=(ImageView)view.findViewById(R.id.iv_phone);
				UtilFunction.TypeFaceRegular(holder.tv_name, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_address, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_distance, getAssets());
				
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			
			holder.tv_name.setText(collection.get(position).name);
			holder.tv_address.setText(collection.get(position).address);
			// INVISIBLE rather than GONE keeps the row layout the same whether or not there is a
			// phone number.
			if(collection.get(position).phone!=null && collection.get(position).phone.length()>0){
				holder.iv_phone.setVisibility(View.VISIBLE);
			}else{
				holder.iv_phone.setVisibility(View.INVISIBLE);
			}
			
			// distance1 is shown with one decimal place and " km" appended, so "3.456" becomes
			// "3.5 km". Null or non-numeric text shows NA.
			try{
				double d=Double.parseDouble(collection.get(position).distance1);
				DecimalFormat f = new DecimalFormat("##.0");
				holder.tv_distance.setText(f.format(d) + " km");
			}catch (Exception e) {
				holder.tv_distance.setText("NA");
				e.printStackTrace();
			}
			

			 // Listeners are reattached on every bind so that they capture this row's position.
			 holder.iv_phone.setOnClickListener(new View.OnClickListener()
		    {
		         @Override
		         public void onClick(View v)
		         {
		        	 UtilFunction.playSound(getApplicationContext());
		             String uri = "tel:" + collection.get(position).phone;
		             // ACTION_DIAL opens the dialer with the number filled in; it does not place
		             // the call.
		             Intent intent = new Intent(Intent.ACTION_DIAL);
		             intent.setData(Uri.parse(uri));
		             startActivity(intent);
		         }
		     });
			 
			 // A row tap opens FacilityListDetail with the row's fields and the start position as
			 // strings. If this screen had the "emergecy" extra, it is forwarded as "disable".
			 // Request code 1 lets that screen's RESULT_OK close this one too.
			 view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					Intent intent=new Intent(SelectedFacilityDetail.this, FacilityListDetail.class);
					intent.putExtra("title", getIntent().getStringExtra("title"));
					intent.putExtra("name", collection.get(position).name);
					intent.putExtra("number", collection.get(position).phone);
					intent.putExtra("image", collection.get(position).image);
					intent.putExtra("distance", collection.get(position).distance1);
					intent.putExtra("lat", ""+lat);
					intent.putExtra("lng", ""+lng);
					intent.putExtra("destlat", collection.get(position).latitude);
					intent.putExtra("destlng", collection.get(position).longitude);
					intent.putExtra("address", collection.get(position).address);
					if(getIntent().getStringExtra("emergecy")!=null){
						intent.putExtra("emergecy", "disable");	
					}
					
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
			});
			 
			
			return view;
		}
		
	}
	
	/**
	 * Per-row cache of child views, stored in the row view's tag.
	 */
	static class ViewHolder {
		TextView tv_name,tv_address,tv_distance;
		ImageView iv_phone;
	}
	
	/**
	 * Raw string fields copied from a Facility object; any absent key stays null.
	 */
	private class ContainerData{
		public String latitude,longitude,distance1;
		public String name,address,phone,distance,image;
	}


	/**
	 * Rebuilds listBean on each edit from originallistBean using a case-insensitive substring
	 * match on name, so "city" matches "City Hospital". Rows with a null name never match, even
	 * for an empty query. Only rows already loaded are filtered, and no request is sent.
	 */
	TextWatcher watcher =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			listBean=new ArrayList<ContainerData>();
			for(ContainerData info:originallistBean){
				if(info.name!=null && info.name.toLowerCase().contains(s.toString().toLowerCase())){
					listBean.add(info);
				}
			}
			
			if(adapter!=null){
				adapter.listinitial(listBean);
				adapter.notifyDataSetChanged();
			}
			
		}
	};
}

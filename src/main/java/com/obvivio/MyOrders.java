/*
 * Lists a patient's pharmacy orders in two tabs, "routine" showing confirmed orders through
 * ConfirmAdapter and "early" showing pending orders through PendingAdapter, both in one
 * pull-to-refresh list. Each list is fetched in pages through NetworkHandler, and every reply
 * comes back to getServerResponse, which dispatches on its requestKey, parses the rows into
 * container objects and either creates the tab's adapter or hands it the grown list. Per-tab
 * totals and offsets decide whether a pull from the end asks for another page. Order actions
 * (confirm, cancel, re-order) send their own requests and, on success, reset the shown tab's
 * paging and reload it from offset zero.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.ViewUploadedPharmacyLeads;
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
 * Implements the click listener itself so the back, home and two tab views share one switch in
 * onClick.
 */
public class MyOrders extends Activity implements View.OnClickListener
{	
	/**
	 * Adapter for the "early" tab; stays null until the first pending reply arrives while that tab
	 * is shown, or until the tab is clicked.
	 */
	private PendingAdapter         		  adapter;
	/**
	 * Adapter for the "routine" tab, created the same way from confirmed-order replies or a tab
	 * click.
	 */
	private ConfirmAdapter                adapterConfirm;
	private PullToRefreshListView         mPullRefreshListView;
	/**
	 * Rows gathered from pending-order pages; replaced by a new list on a first-page reply and
	 * appended to on later pages.
	 */
	private ArrayList<ContainerDataPending> pending = new ArrayList<ContainerDataPending>();
	/**
	 * Rows gathered from confirmed-order pages, kept the same way as the pending rows.
	 */
	private ArrayList<ContainerDataConfirm> confirm = new ArrayList<ContainerDataConfirm>();
	
	/**
	 * Either "routine" (confirmed list) or "early" (pending list); compared case-insensitively to
	 * decide which list a refresh, reply or result touches.
	 */
	private String selectedTab = "routine";
	
	/**
	 * Paging state for each tab. The total comes from each response's totalRecords, and the offset
	 * advances by the limit when a further page arrives.
	 */
	private int totalNumberOfRecordsPending=0;
	private int limitPending=50;
	private int offsetPending=0;
	
	private int totalNumberOfRecordsConfirmed=0;
	private int limitConfirmed=50;
	private int offsetConfirmed=0;
	
	@Override
	protected void onResume() 
	{
		// Re-applies the language on every resume, so a change to the "LANG" preference made
		// elsewhere takes effect when this screen comes back.
		super.onResume();
		
		// Only "hi" selects Hindi; any other stored value falls to English.
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi"))
		{
			Locale locale = new Locale("hi"); 
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale;
	        // Updating the base context's resources makes later getString and layout lookups use
	        // the chosen locale.
	        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		
		else
		{
			Locale locale = new Locale("en"); 
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale;
	        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The intent's "type" extra picks the opening tab; without it the screen starts on
		// "routine".
		setContentView(R.layout.my_orders_);
		
		// Any non-null value opens the early tab; the value itself is not read. The colours swap
		// the highlight so early looks selected.
		if(getIntent().getStringExtra("type")!=null)
		{
			selectedTab = "early";
			findViewById(R.id.tv_early).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_routine).setBackgroundColor(Color.parseColor("#1affffff"));
			((TextView)findViewById(R.id.tv_routine)).setTextColor(Color.parseColor("#767676"));
			((TextView)findViewById(R.id.tv_early)).setTextColor(Color.parseColor("#89fe17"));
		}
		
		findViewById(R.id.tv_routine).setOnClickListener(this);
		findViewById(R.id.tv_early).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.lv_appointmentlist);
        // Pulling from the end only, so a pull means "load the next page", never "reload from the
        // top".
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) 
            {
                // The last-updated label shows the current date and time, abbreviated, each time a
                // pull starts.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                
                if (selectedTab.equalsIgnoreCase("early")) 
                {
					// A further page exists only while offset plus limit is below the server
					// total. With total 120 and limit 50: offset 0 asks for 50, offset 50 asks for
					// 100, and at offset 100 the sum 150 is not below 120, so no request is sent.
					if(offsetPending+limitPending < totalNumberOfRecordsPending)
					{
						// The Back variant sends the same request with the loader turned off; the
						// offset is not advanced here but in getServerResponse once the page
						// arrives.
						pharmacy_pending_order_listBack(limitPending+"",(offsetPending+limitPending)+"");
					}
					
					else
					{
						// With no request sent, getServerResponse will not end the pull, so it is
						// completed here after 100 ms.
						new Handler().postDelayed(new Runnable()
		    	           {
		                     @Override
		                     public void run() {mPullRefreshListView.onRefreshComplete();}
		                 }, 100);
					}
				}
                
                else
                {
                	if(offsetConfirmed+limitConfirmed < totalNumberOfRecordsConfirmed)
					{
                		// Same paging rule for the confirmed list, using its own limit, offset and
                		// total.
                		pharmacy_confirm_order_listBack(limitConfirmed+"",(offsetConfirmed+limitConfirmed)+"");
					}
					
					else
					{
						new Handler().postDelayed(new Runnable()
			    	           {
			                     @Override
			                     public void run() {mPullRefreshListView.onRefreshComplete();}
			                 }, 100);
					}
                }
            }
        });
		
        // The first load requests the list of the selected tab, so the early tab opened from the
        // intent loads pending orders.
        if(selectedTab.equalsIgnoreCase("early"))
        	pharmacy_pending_order_list(limitPending+"",offsetPending+"");
        else
        	pharmacy_confirm_order_list(limitConfirmed+"",offsetConfirmed+"");
	}

	@Override
	public void onClick(View v) 
	{
		// A sound plays on every click, including ones that fall to the default case.
		UtilFunction.playSound(getApplicationContext());
		
		switch (v.getId())
		{
		case R.id.iv_back:
			// Back finishes without setting a result, whereas home below returns RESULT_OK to the
			// caller.
			finish();
			break;
		
		case R.id.iv_home:
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.tv_routine:
			selectedTab = "routine";
			findViewById(R.id.tv_routine).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_early).setBackgroundColor(Color.parseColor("#1affffff"));
			((TextView)findViewById(R.id.tv_routine)).setTextColor(Color.parseColor("#89fe17"));
			((TextView)findViewById(R.id.tv_early)).setTextColor(Color.parseColor("#767676"));
			
			// A list that already has rows is rebound to a new adapter without a request, so
			// switching tabs back and forth does not reload data.
			if(confirm!=null && confirm.size()>0)
			{
				adapterConfirm = new ConfirmAdapter(this, confirm);
				mPullRefreshListView.getRefreshableView().setAdapter(adapterConfirm);
			}
			
			else
			{
				// An empty list gets an empty adapter first so the old tab's rows disappear at
				// once, then a request with the stored limit and offset fills it.
				confirm = new ArrayList<ContainerDataConfirm>();
				adapterConfirm = new ConfirmAdapter(this, confirm);
				mPullRefreshListView.getRefreshableView().setAdapter(adapterConfirm);
				pharmacy_confirm_order_list(limitConfirmed+"",offsetConfirmed+"");
			}
			break;

		case R.id.tv_early:
			selectedTab = "early";
			findViewById(R.id.tv_early).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.tv_routine).setBackgroundColor(Color.parseColor("#1affffff"));
			((TextView)findViewById(R.id.tv_routine)).setTextColor(Color.parseColor("#767676"));
			((TextView)findViewById(R.id.tv_early)).setTextColor(Color.parseColor("#89fe17"));
			
			// Same handling for the pending list as for the confirmed list above.
			if(pending!=null && pending.size()>0)
			{
				adapter = new PendingAdapter(this, pending);
				mPullRefreshListView.getRefreshableView().setAdapter(adapter);
			}
			
			else
			{
				pending = new ArrayList<ContainerDataPending>();
				adapter = new PendingAdapter(this, pending);
				mPullRefreshListView.getRefreshableView().setAdapter(adapter);
				pharmacy_pending_order_list(limitPending+"",offsetPending+"");
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only RESULT_OK with request code 200 is acted on; 200 is the code used when starting
		// PharmacyList from the "Other Store" buttons.
		if(resultCode == RESULT_OK)
		{
			if(requestCode==200)
			{
					// Only the early tab reloads; zeroing the total makes getServerResponse
					// replace the pending list instead of appending to it.
					if (selectedTab.equalsIgnoreCase("early")) 
					{
						totalNumberOfRecordsPending=0;
						offsetPending=0;
						pharmacy_pending_order_list(limitPending+"",offsetPending+"");
					}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks the server to place an order again: pharmacy_id carries the JSON array text built by
	 * the "Same Store" buttons and order_id the row id. getServerResponse handles the reply under
	 * the "reorder_prescription" requestKey.
	 */
	public void reorder_prescription(String pharmacy_id,String id)
	  {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try 
			{
				RequestBean rBean=new RequestBean();
				rBean.setActivity(this);
				rBean.setPatientUrl(true);
				rBean.setLoader(true);
				rBean.setMethodName("reorder_prescription");
              
				// The token is read from shared preferences under "Token_PATIENT" on each call;
				// every request in this class sends it the same way.
				reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
				reqEntity.addPart("pharmacy_id",new StringBody(pharmacy_id));
				reqEntity.addPart("order_id",new StringBody(id));

				NetworkHandler networkHandler=new NetworkHandler(rBean);
				networkHandler.execute(reqEntity);
			} 

			catch (Exception e) 
			{			
				e.printStackTrace();
				// Any failure building or starting the request is only logged, so the screen shows
				// nothing and the list stays as it was.
				Log.e("IsCareNeeded","Exception="+e.toString());
			}
		}
	
	/**
	 * Requests one page of pending orders with the loader shown; used for first loads, tab
	 * switches and reloads after an action.
	 */
	public void pharmacy_pending_order_list(String limit,String offset)
	  {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try 
			{
				RequestBean rBean=new RequestBean();
				rBean.setActivity(this);
				rBean.setPatientUrl(true);
				rBean.setLoader(true);
				rBean.setMethodName("pharmacy_pending_order_list");
              
				reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
				reqEntity.addPart("limit",new StringBody(limit));
				reqEntity.addPart("offset",new StringBody(offset));
			
				NetworkHandler networkHandler=new NetworkHandler(rBean);
				networkHandler.execute(reqEntity);
			} 

			catch (Exception e) 
			{			
				e.printStackTrace();
				Log.e("IsCareNeeded","Exception="+e.toString());
			}
		}
	
	/**
	 * Same request as pharmacy_pending_order_list, but with the loader off so a pull-to-refresh
	 * page loads behind the list's own indicator.
	 */
	public void pharmacy_pending_order_listBack(String limit,String offset)
	  {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try 
			{
				RequestBean rBean=new RequestBean();
				rBean.setActivity(this);
				rBean.setPatientUrl(true);
				rBean.setLoader(false);
				rBean.setMethodName("pharmacy_pending_order_list");
              
				reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
				reqEntity.addPart("limit",new StringBody(limit));
				reqEntity.addPart("offset",new StringBody(offset));
			
				NetworkHandler networkHandler=new NetworkHandler(rBean);
				networkHandler.execute(reqEntity);
			} 

			catch (Exception e) 
			{			
				e.printStackTrace();
				Log.e("IsCareNeeded","Exception="+e.toString());
			}
		}
	
	/**
	 * Requests one page of confirmed orders with the loader shown; replies arrive under the
	 * "pharmacy_confirm_order_list" requestKey.
	 */
	public void pharmacy_confirm_order_list(String limit,String offset)
	  {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try 
			{
				RequestBean rBean=new RequestBean();
				rBean.setActivity(this);
				rBean.setPatientUrl(true);
				rBean.setLoader(true);
				rBean.setMethodName("pharmacy_confirm_order_list");
              
				reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
				reqEntity.addPart("limit",new StringBody(limit));
				reqEntity.addPart("offset",new StringBody(offset));
			
				NetworkHandler networkHandler=new NetworkHandler(rBean);
				networkHandler.execute(reqEntity);
			} 

			catch (Exception e) 
			{			
				e.printStackTrace();
				Log.e("IsCareNeeded","Exception="+e.toString());
			}
		}
	
	/**
	 * Loader-less variant used only by pull-to-refresh paging of the confirmed list.
	 */
	public void pharmacy_confirm_order_listBack(String limit,String offset)
	  {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try 
			{
				RequestBean rBean=new RequestBean();
				rBean.setActivity(this);
				rBean.setPatientUrl(true);
				rBean.setLoader(false);
				rBean.setMethodName("pharmacy_confirm_order_list");
              
				reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
				reqEntity.addPart("limit",new StringBody(limit));
				reqEntity.addPart("offset",new StringBody(offset));
			
				NetworkHandler networkHandler=new NetworkHandler(rBean);
				networkHandler.execute(reqEntity);
			} 

			catch (Exception e) 
			{			
				e.printStackTrace();
				Log.e("IsCareNeeded","Exception="+e.toString());
			}
		}
	
	/**
	 * Confirms an offer for an order; the row id is sent as "notification_id". On success
	 * getServerResponse shows the message and reloads the routine tab.
	 */
	public void confirm_pharmacy_order(String pharmacy_id,String id)
	  {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try 
			{
				RequestBean rBean=new RequestBean();
				rBean.setActivity(this);
				rBean.setPatientUrl(true);
				rBean.setLoader(true);
				rBean.setMethodName("confirm_pharmacy_order");
              
				reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
				reqEntity.addPart("pharmacy_id",new StringBody(pharmacy_id));
				reqEntity.addPart("notification_id",new StringBody(id));
			
				NetworkHandler networkHandler=new NetworkHandler(rBean);
				networkHandler.execute(reqEntity);
			} 

			catch (Exception e) 
			{			
				e.printStackTrace();
				Log.e("IsCareNeeded","Exception="+e.toString());
			}
		}
	
	/**
	 * Cancels an order, with the same fields as confirm_pharmacy_order and the same reload of the
	 * routine tab on success.
	 */
	public void cancel_pharmacy_order(String pharmacy_id,String id)
	  {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try 
			{
				RequestBean rBean=new RequestBean();
				rBean.setActivity(this);
				rBean.setPatientUrl(true);
				rBean.setLoader(true);
				rBean.setMethodName("cancel_pharmacy_order");
              
				reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token_PATIENT")));
				reqEntity.addPart("pharmacy_id",new StringBody(pharmacy_id));
				reqEntity.addPart("notification_id",new StringBody(id));
			
				NetworkHandler networkHandler=new NetworkHandler(rBean);
				networkHandler.execute(reqEntity);
			} 

			catch (Exception e) 
			{			
				e.printStackTrace();
				Log.e("IsCareNeeded","Exception="+e.toString());
			}
		}
	

	/**
	 * Single callback for every request this screen sends. It first ends any pull, then on a
	 * "SUCCESS" status (any case) picks a branch by requestKey; any other status shows the server
	 * message, and a null reply shows a network-error toast.
	 */
	public void getServerResponse(JSONObject responseData)
	{
		try 
		{
			// Ending the refresh before anything else means a pull never stays open, even when the
			// reply fails or parsing throws.
			mPullRefreshListView.onRefreshComplete();
			
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if (responseData.getString("requestKey").equalsIgnoreCase("pharmacy_pending_order_list")) 
				{
					// A total of zero marks a first page or a reset, so the list is started fresh;
					// otherwise the reply is the next page and the offset moves forward by one
					// limit, e.g. from 0 to 50.
					if(totalNumberOfRecordsPending==0)
					{
						pending = new ArrayList<ContainerDataPending>();
					}
					else
					{
						offsetPending = offsetPending+limitPending;
					}
					
					// The total is taken from every reply, so it also follows server-side changes
					// between pages; a missing or non-numeric value throws and skips the rest of
					// the branch.
					totalNumberOfRecordsPending = Integer.parseInt(responseData.getString("totalRecords"));
					
					 if(!responseData.isNull("PharmacyArray"))
		              {
		            	  JSONArray array=responseData.getJSONArray("PharmacyArray");
		            	  
		            	 if(array!=null && array.length()>0) 
		            	 {
		            		 for(int i=0;i<array.length();i++)
		            		 {
		            			 ContainerDataPending data = new ContainerDataPending();
		            			 JSONObject obj = array.getJSONObject(i);
		            			 
		            			 // Each field is copied only when present and non-null, so absent
		            			 // keys leave the container field null.
		            			 if(!obj.isNull("id"))
		            				 data.id = obj.getString("id");
		            			 
		            			 if(!obj.isNull("store_name"))
		            				 data.store_name = obj.getString("store_name");
		            			 
		            			 if(!obj.isNull("store_address"))
		            				 data.store_address = obj.getString("store_address");
		            			 
		            			 if(!obj.isNull("discount"))
		            				 data.discount = obj.getString("discount");
		            			 
		            			 if(!obj.isNull("latitude"))
		            				 data.latitude = obj.getString("latitude");
		            			 
		            			 if(!obj.isNull("longitude"))
		            				 data.longitude = obj.getString("longitude");
		            			 
		            			 if(!obj.isNull("distance"))
		            				 data.distance = obj.getString("distance");
		            			 
		            			 if(!obj.isNull("home_delivery_opt"))
		            				 data.home_delivery_opt = obj.getString("home_delivery_opt");
		            			 
		            			 if(!obj.isNull("user_address"))
		            				 data.user_address = obj.getString("user_address");
		            			 
		            			 if(!obj.isNull("pharmacy_id"))
		            				 data.pharmacy_id = obj.getString("pharmacy_id");
		            			 
		            			 if(!obj.isNull("offer_discount"))
		            				 data.offer_discount = obj.getString("offer_discount");
		            			 
		            			 if(!obj.isNull("offer_home_delivery_opt"))
		            				 data.offer_home_delivery_opt = obj.getString("offer_home_delivery_opt");
		            			 
		            			 if(!obj.isNull("created"))
		            				 data.created = obj.getString("created");
		            			 
		            			 pending.add(data);
		            		 }
		            	 }
		            	 
		            	 // The adapter is touched only while the early tab is shown; a reply for
		            	 // the hidden tab just fills the list, which onClick binds later.
		            	 if(adapter==null && selectedTab.equalsIgnoreCase("early"))
						{
		            		 adapter = new PendingAdapter(this,pending);
                             mPullRefreshListView.getRefreshableView().setAdapter(adapter);	
						}
						else if(selectedTab.equalsIgnoreCase("early"))
						{
							// addList swaps in the same list reference, so notifyDataSetChanged
							// makes the view redraw with the appended rows.
							adapter.addList(pending);
							adapter.notifyDataSetChanged();	
						}
		             }
		          }
				
				else if (responseData.getString("requestKey").equalsIgnoreCase("cancelMyAppointment")) 
		          {
					// nothing to do for this response
		          }
				
				else if (responseData.getString("requestKey").equalsIgnoreCase("pharmacy_confirm_order_list")) 
				{
					// Same first-page and next-page rule as the pending branch, applied to the
					// confirmed counters.
					if(totalNumberOfRecordsConfirmed==0)
					{
						confirm = new ArrayList<ContainerDataConfirm>();
					}
					else
					{
						offsetConfirmed = offsetConfirmed+limitConfirmed;
					}
					
					totalNumberOfRecordsConfirmed = Integer.parseInt(responseData.getString("totalRecords"));
					
					 if(!responseData.isNull("PharmacyArray"))
		              {
		            	  JSONArray array=responseData.getJSONArray("PharmacyArray");
		            	  
		            	 if(array!=null && array.length()>0) 
		            	 {
		            		 for(int i=0;i<array.length();i++)
		            		 {
		            			 ContainerDataConfirm data = new ContainerDataConfirm();
		            			 JSONObject obj = array.getJSONObject(i);
		            			 
		            			 if(!obj.isNull("id"))
		            				 data.id = obj.getString("id");
		            			 
		            			 if(!obj.isNull("store_name"))
		            				 data.store_name = obj.getString("store_name");
		            			 
		            			 if(!obj.isNull("store_address"))
		            				 data.store_address = obj.getString("store_address");
		            			 
		            			 if(!obj.isNull("discount"))
		            				 data.discount = obj.getString("discount");
		            			 
		            			 if(!obj.isNull("latitude"))
		            				 data.latitude = obj.getString("latitude");
		            			 
		            			 if(!obj.isNull("longitude"))
		            				 data.longitude = obj.getString("longitude");
		            			 
		            			 if(!obj.isNull("distance"))
		            				 data.distance = obj.getString("distance");
		            			 
		            			 if(!obj.isNull("home_delivery_opt"))
		            				 data.home_delivery_opt = obj.getString("home_delivery_opt");
		            			 
		            			 if(!obj.isNull("user_address"))
		            				 data.user_address = obj.getString("user_address");
		            			 
		            			 // Confirmed rows carry extra fields (phone, availability, status,
		            			 // canceller, user position) that ConfirmAdapter needs for the
		            			 // call button, action buttons and map link.
		            			 if(!obj.isNull("phone_number"))
		            				 data.phone_number = obj.getString("phone_number");
		            			 
		            			 if(!obj.isNull("avail_status"))
		            				 data.avail_status = obj.getString("avail_status");
		            			 
		            			 if(!obj.isNull("offer_discount"))
		            				 data.offer_discount = obj.getString("offer_discount");
		            			 
		            			 if(!obj.isNull("offer_home_delivery_opt"))
		            				 data.offer_home_delivery_opt = obj.getString("offer_home_delivery_opt");
		            			 
		            			 if(!obj.isNull("pharmacy_id"))
		            				 data.pharmacy_id = obj.getString("pharmacy_id");
		            			 
		            			 if(!obj.isNull("status"))
		            				 data.status = obj.getString("status");
		            			 
		            			 if(!obj.isNull("cancel_by"))
		            				 data.cancel_by = obj.getString("cancel_by");
		            			 
		            			 if(!obj.isNull("created"))
		            				 data.created = obj.getString("created");
		            			 
		            			 if(!obj.isNull("user_latitude"))
		            				 data.user_latitude = obj.getString("user_latitude");
		            			 
		            			 if(!obj.isNull("user_longitude"))
		            				 data.user_longitude = obj.getString("user_longitude");
		            			 
		            			 confirm.add(data);
		            		 }
		            	 }
		            	 
		            	 // The confirmed adapter is updated only while the routine tab is shown,
		            	 // mirroring the pending branch.
		            	 if(adapterConfirm==null && selectedTab.equalsIgnoreCase("routine"))
						{
		            		 adapterConfirm = new ConfirmAdapter(this,confirm);
                             mPullRefreshListView.getRefreshableView().setAdapter(adapterConfirm);	
						}
						else if(selectedTab.equalsIgnoreCase("routine"))
						{
							adapterConfirm.addList(confirm);
							adapterConfirm.notifyDataSetChanged();	
						}
		             }
		          }
				
				else if (responseData.getString("requestKey").equalsIgnoreCase("reorder_prescription"))
		          {
		        	  // After a re-order the pending tab is reloaded from the start, since the
		        	  // list it shows may have changed.
		        	  showSuccessDialog(responseData.getString("message"));
		        	  
		        	  if (selectedTab.equalsIgnoreCase("early")) 
						{
							totalNumberOfRecordsPending=0;
							offsetPending=0;
							pharmacy_pending_order_list(limitPending+"",offsetPending+"");
						}
		          }
				
				else if (responseData.getString("requestKey").equalsIgnoreCase("confirm_pharmacy_order"))
		          {
		        	  showSuccessDialog(responseData.getString("message"));
		        	  
		        	  // Confirming changes an order's status, so the routine tab is reset to
		        	  // offset zero and reloaded; the same happens after a cancel below.
		        	  if (selectedTab.equalsIgnoreCase("routine")) 
						{
							totalNumberOfRecordsConfirmed=0;
							offsetConfirmed=0;
							pharmacy_confirm_order_list(limitConfirmed+"",offsetConfirmed+"");
						}
		          }
				
				else if (responseData.getString("requestKey").equalsIgnoreCase("cancel_pharmacy_order"))
		          {
		        	  showSuccessDialog(responseData.getString("message"));
		        	  
		        	  if (selectedTab.equalsIgnoreCase("routine")) 
						{
							totalNumberOfRecordsConfirmed=0;
							offsetConfirmed=0;
							pharmacy_confirm_order_list(limitConfirmed+"",offsetConfirmed+"");
						}
		          }
					}
			
			else
			{
				// A non-success reply with a body shows its "message" in a dialog; a missing
				// message throws and is only printed.
				if (responseData != null)
				{
				 if(this!=null) 
					 showFailureDialog(responseData.getString("message"));
				}
			  
			else
			Toast.makeText(getApplicationContext(),getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
			
		}
		
		catch (JSONException je) 
		{
		
		  je.printStackTrace();
		 
		} 
		
		catch (Exception e)
	    {
		   e.printStackTrace();
	    }
	}
	
	/**
	 * Shows a dismissible dialog with the server's message and a fixed "OK" button.
	 */
	public void showSuccessDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    alertDialog.setCancelable(true);
	    // Setting Dialog Message
	    alertDialog.setMessage(message);
	    // Setting positive button
	    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	    {
	    public void onClick(DialogInterface dialog, int which) 
	    {
	    dialog.dismiss();
	    }
	    });
	 // Showing Alert Message
	    alertDialog.create().show();
	}
	
	/**
	 * Same as showSuccessDialog, but the button label comes from the string resources.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    alertDialog.setCancelable(true);
	    // Setting Dialog Message
	    alertDialog.setMessage(message);
	    // Setting positive button
	    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
	    {
	    public void onClick(DialogInterface dialog, int which) 
	    {
	    dialog.dismiss();
	    }
	    });
	 
	    // Showing Alert Message
	    alertDialog.create().show();
	}
	
	/**
	 * Binds confirmed orders to rows, showing status text and the buttons a status allows, and
	 * wiring call, map, cancel, order and re-order actions to this activity's request methods.
	 */
	private class ConfirmAdapter extends BaseAdapter 
	{
	    private ArrayList<ContainerDataConfirm> collection;
	    LayoutInflater inflater;

	    public ConfirmAdapter(Context con,ArrayList<ContainerDataConfirm> data)
	    {
	    	collection = data;
	    	inflater = LayoutInflater.from(con);
	    }
	    
	    /**
	     * Replaces the backing list reference; the caller must call notifyDataSetChanged
	     * afterwards for the view to update.
	     */
	    public void addList(ArrayList<ContainerDataConfirm> data) 
	    {
	    	collection = data;
	    }

	    @Override
		public int getCount() {return collection.size();}

	    @Override
		public Object getItem(int arg0) {return collection.get(arg0);}

	    @Override
		public long getItemId(int arg0) {return arg0;}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2)
		{
			ViewHolderConfirm holder;

			if (convertView == null) 
			{
				// Views are inflated and looked up only when no recycled row is given; the holder
				// kept in the tag saves the lookups on later calls.
				convertView =  inflater.inflate(R.layout.my_orders_confirmed_item, null);
				holder = new ViewHolderConfirm();
         
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
             
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
				holder.iv_discount = (ImageView) convertView.findViewById(R.id.iv_discount);
				holder.tv_reorder = (TextView) convertView.findViewById(R.id.tv_reorder);
				holder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
				
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_availability = (TextView) convertView.findViewById(R.id.tv_availability);
				holder.tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);
				holder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
         
				UtilFunction.TypeFaceRegular(holder.tv_name, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_address, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_distance, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_discount, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_reorder, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_cancel, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_status, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_date, getAssets());
         
				convertView.setTag(holder);
			} 

			else 
			{
				holder = (ViewHolderConfirm) convertView.getTag();
			}

			holder.tv_name.setText(collection.get(position).store_name);
			holder.tv_address.setText(collection.get(position).store_address);
			// The percent sign is appended to offer_discount as is, so a null field shows "null%".
			holder.tv_discount.setText(collection.get(position).offer_discount+"%");
			holder.tv_availability.setText("Availability : "+collection.get(position).avail_status);
			holder.tv_delivery.setText("Home Delivery : "+collection.get(position).offer_home_delivery_opt);
			
			// The created text is read as a UTC "yyyy-MM-dd HH:mm:ss" value and turned into local
			// epoch milliseconds for the Calendar below.
			long time = UtilFunction.convertUTCtoLocalTime(collection.get(position).created, "yyyy-MM-dd HH:mm:ss");
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
				
			// Hour and minute are padded to two digits: 7 gives "07", 0 gives "00", 14 stays "14".
			String hour = "";
			if(cal.get(Calendar.HOUR_OF_DAY)>9)
			hour = cal.get(Calendar.HOUR_OF_DAY)+"";
			else if(cal.get(Calendar.HOUR_OF_DAY)==0)
			hour =	"00";
		    else hour = "0"+cal.get(Calendar.HOUR_OF_DAY);
				
			String minute = "";
			if(cal.get(Calendar.MINUTE)>9)
			minute = cal.get(Calendar.MINUTE)+"";
			else if(cal.get(Calendar.MINUTE)==0)
			minute =	"00";
		    else minute = "0"+cal.get(Calendar.MINUTE);
				
			String date = "";
			if(cal.get(Calendar.DAY_OF_MONTH)>9)
			date = cal.get(Calendar.DAY_OF_MONTH)+"";
			else date = "0"+cal.get(Calendar.DAY_OF_MONTH);
				
			String month = "";
			// Calendar months count from zero, hence the +1 before padding: month index 8 is shown
			// as "09".
			if((cal.get(Calendar.MONTH)+1)>9)
			month = (cal.get(Calendar.MONTH)+1)+"";
			else month = "0"+(cal.get(Calendar.MONTH)+1);
			
			String year =	cal.get(Calendar.YEAR)+"";
			
			// The row shows day-month-year, three spaces, then hour:minute, e.g. "05-09-2023
			// 07:05" in that shape.
			holder.tv_date.setText(date+"-"+month+"-"+year+"   "+hour+":"+minute);
			
			try
			{
				double dist = Double.parseDouble(collection.get(position).distance);
				// "##.0" keeps one decimal and no forced integer digit, so 12.34 formats as "12.3"
				// but 0.26 formats as ".3".
				DecimalFormat f = new DecimalFormat("##.0");
				
				// When the text starts with the locale's decimal separator a "0" is prefixed,
				// turning ".3" into "0.3 km".
				if(!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
                 holder.tv_distance.setText(f.format(dist)+" km");
                else
                	holder.tv_distance.setText("0"+f.format(dist)+" km");
			}
			
			catch (Exception e) 
			{
				// A null or non-numeric distance makes parseDouble throw, and the row shows "NA"
				// instead.
				holder.tv_distance.setText("NA");
				e.printStackTrace();
			}
			
			// Listeners are set on every bind because each captures this row's position; a
			// recycled view would otherwise act on the row it showed before.
			holder.iv_call.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) 
				{	
					 // ACTION_DIAL opens the dialer with the number filled in; the call is not
					 // placed until the user starts it.
					 Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"+collection.get(position).phone_number));                 
			         startActivity(intent);
				}
			});
			
			// Status "1" hides the status line and offers actions; "2", "4" and "3" show a status
			// text with only the re-order button.
			if(collection.get(position).status.equalsIgnoreCase("1"))
			{
				holder.tv_status.setVisibility(View.GONE);
				
				// With availability "None" only a re-order is offered; any other availability
				// offers ordering or cancelling the offer.
				if(collection.get(position).avail_status.equalsIgnoreCase("None"))
				{
					holder.tv_reorder.setText("Re-order");
					holder.tv_reorder.setVisibility(View.VISIBLE);
					holder.tv_cancel.setVisibility(View.GONE);
				}
				else
				{
					holder.tv_reorder.setText("Order");
					holder.tv_reorder.setVisibility(View.VISIBLE);
					holder.tv_cancel.setVisibility(View.VISIBLE);
				}
			}
			
			else if(collection.get(position).status.equalsIgnoreCase("2"))
			{
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("Status : Pending");
				holder.tv_reorder.setText("Re-order");
				holder.tv_reorder.setVisibility(View.VISIBLE);
				holder.tv_cancel.setVisibility(View.GONE);
			}
			
			else if(collection.get(position).status.equalsIgnoreCase("4"))
			{
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.tv_status.setText("Status : Confirmed");
				holder.tv_reorder.setText("Re-order");
				holder.tv_reorder.setVisibility(View.VISIBLE);
				holder.tv_cancel.setVisibility(View.GONE);
			}
			
			else if(collection.get(position).status.equalsIgnoreCase("3"))
			{
				// Any cancel_by other than "Patient" is shown as cancelled by the pharmacy.
				if(collection.get(position).cancel_by.equalsIgnoreCase("Patient"))
					holder.tv_status.setText("Status : Cancelled By Patient");
				else
					holder.tv_status.setText("Status : Cancelled By Pharmacy");
				
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.tv_reorder.setText("Re-order");
				holder.tv_reorder.setVisibility(View.VISIBLE);
				holder.tv_cancel.setVisibility(View.GONE);
			}
			
			// Cancel asks for confirmation first; only "Yes" sends cancel_pharmacy_order, "No"
			// just closes the dialog.
			holder.tv_cancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(MyOrders.this);
					dialog.setMessage("Do you want to cancel ?");
					dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface paramDialogInterface,int paramInt) 
						{
							cancel_pharmacy_order(collection.get(position).pharmacy_id,collection.get(position).id);
						}
					});
					
					dialog.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface paramDialogInterface,int paramInt) 
						{}
					});
					
					dialog.show();
				}
			});
			
			holder.tv_reorder.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					// The button's action follows the same status and availability rules used to
					// label it: "Order" confirms the offer, while "Re-order" offers the same or
					// another store.
					if(collection.get(position).status.equalsIgnoreCase("1"))
					{
						if(!collection.get(position).avail_status.equalsIgnoreCase("None"))
						{
							AlertDialog.Builder dialog = new AlertDialog.Builder(MyOrders.this);
							dialog.setMessage("Do you want to order ?");
							dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface paramDialogInterface,int paramInt) 
								{
									confirm_pharmacy_order(collection.get(position).pharmacy_id,collection.get(position).id);
								}
							});
							
							dialog.setNegativeButton("No", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface paramDialogInterface,int paramInt) 
								{}
							});
							
							dialog.show();
						}
						
						else
						{
							AlertDialog.Builder dialog = new AlertDialog.Builder(MyOrders.this);
							dialog.setMessage("Do you want to Re-order ?");
							dialog.setPositiveButton("Same Store", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface paramDialogInterface,int paramInt) 
								{
									// The same-store choice is sent as a JSON array holding one
									// object with the pharmacy id, discount and delivery option,
									// passed as the pharmacy_id field of reorder_prescription.
									JSONArray array = new JSONArray();
									
									try 
									{
										JSONObject obj = new JSONObject();
										obj.put("id",collection.get(position).pharmacy_id);
										obj.put("discount",collection.get(position).discount);
										obj.put("home_delivery_opt",collection.get(position).home_delivery_opt);
										array.put(0, obj);
									} 
									
									catch (Exception e)
									{
										e.printStackTrace();
									}
									
									// The request is sent even if building the JSON failed; the
									// array is then sent as it stood when the exception was
									// thrown.
									reorder_prescription(array.toString(),collection.get(position).id);
								}
							});
							
							dialog.setNegativeButton("Other Store", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface paramDialogInterface,int paramInt) 
								{
									// Another store is picked in PharmacyList with request code
									// 200, which onActivityResult watches to reload the pending
									// list.
									Intent intent=new Intent(MyOrders.this,PharmacyList.class);
									intent.putExtra("id",collection.get(position).id);
									intent.putExtra("address",collection.get(position).user_address);
									startActivityForResult(intent,200);
									overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
								}
							});
							
							dialog.show();
						}
					}
					else
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(MyOrders.this);
						dialog.setMessage("Do you want to Re-order ?");
						dialog.setPositiveButton("Same Store", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface paramDialogInterface,int paramInt) 
							{
								JSONArray array = new JSONArray();
								
								try 
								{
									JSONObject obj = new JSONObject();
									obj.put("id",collection.get(position).pharmacy_id);
									obj.put("discount",collection.get(position).discount);
									obj.put("home_delivery_opt",collection.get(position).home_delivery_opt);
									array.put(0, obj);
								} 
								
								catch (Exception e)
								{
									e.printStackTrace();
								}
								
								reorder_prescription(array.toString(),collection.get(position).id);
							}
						});
						
						dialog.setNegativeButton("Other Store", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface paramDialogInterface,int paramInt) 
							{
								Intent intent=new Intent(MyOrders.this,PharmacyList.class);
								intent.putExtra("id",collection.get(position).id);
								intent.putExtra("address",collection.get(position).user_address);
								startActivityForResult(intent,200);
								overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
							}
						});
						
						dialog.show();
					}
				}
			});
			
			// Tapping a row opens ViewUploadedPharmacyLeads for that order, marking the side as
			// "Patient".
			convertView.setOnClickListener(new View.OnClickListener()
		    {	
				@Override
				public void onClick(View view) 
				{
					Intent intent=new Intent(MyOrders.this,ViewUploadedPharmacyLeads.class);
					intent.putExtra("id",collection.get(position).id);
					intent.putExtra("side","Patient");
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
				}
			});
			
			holder.tv_distance.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Opens a maps web link with directions from the user's coordinates to the
						// store's; null coordinates go into the link as the text "null".
						Intent intent 
						= new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?saddr="+collection.get(position).user_latitude+","+collection.get(position).user_longitude+"&daddr="+collection.get(position).latitude+","+collection.get(position).longitude));
						startActivity(intent);
					} 
			   
					catch (Exception e)
					{
						// Reached when building the link or starting the activity throws, e.g.
						// when no app can handle the link.
						Toast.makeText(getApplicationContext(),"Couldn't find the location of venue", Toast.LENGTH_SHORT).show();
					}
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Caches the row views looked up in ConfirmAdapter.getView so recycled rows skip findViewById.
	 */
	static class ViewHolderConfirm 
	{
		TextView tv_name;
		TextView tv_address;
		TextView tv_status;
		TextView tv_distance,tv_date,tv_availability,tv_delivery;
		TextView tv_discount;
		ImageView iv_discount,iv_call;
		TextView tv_reorder,tv_cancel;
	}
	
	/**
	 * Binds pending orders to rows with name, address, discount, date and distance, plus a
	 * re-order button and a tap-through to the order's uploads.
	 */
	private class PendingAdapter extends BaseAdapter 
	{
	    private ArrayList<ContainerDataPending> collection;
	    LayoutInflater inflater;

	    public PendingAdapter(Context con,ArrayList<ContainerDataPending> data)
	    {
	    	collection = data;
	    	inflater = LayoutInflater.from(con);
	    }
	    
	    /**
	     * Swaps the backing list like ConfirmAdapter.addList; notifyDataSetChanged must follow.
	     */
	    public void addList(ArrayList<ContainerDataPending> data) 
	    {
	    	collection = data;
	    }

	    @Override
		public int getCount() {return collection.size();}

	    @Override
		public Object getItem(int arg0) {return collection.get(arg0);}

	    @Override
		public long getItemId(int arg0) {return arg0;}

		/**
		 * Follows the same holder, date padding and distance formatting as ConfirmAdapter.getView,
		 * without status-dependent buttons.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2)
		{
			ViewHolder holder;

			if (convertView == null) 
			{
				convertView =  inflater.inflate(R.layout.my_orders_pending_item, null);
				holder = new ViewHolder();
         
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
             
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
				holder.iv_discount = (ImageView) convertView.findViewById(R.id.iv_discount);
				holder.tv_reorder = (TextView) convertView.findViewById(R.id.tv_reorder);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
         
				UtilFunction.TypeFaceRegular(holder.tv_name, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_address, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_distance, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_discount, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_reorder, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_date, getAssets());
         
				convertView.setTag(holder);
			} 

			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(collection.get(position).store_name);
			holder.tv_address.setText(collection.get(position).store_address);
			holder.tv_discount.setText(collection.get(position).offer_discount+"%");
			
			// Same UTC-to-local conversion and two-digit padding as the confirmed rows, giving
			// day-month-year then hour:minute.
			long time = UtilFunction.convertUTCtoLocalTime(collection.get(position).created, "yyyy-MM-dd HH:mm:ss");
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
				
			String hour = "";
			if(cal.get(Calendar.HOUR_OF_DAY)>9)
			hour = cal.get(Calendar.HOUR_OF_DAY)+"";
			else if(cal.get(Calendar.HOUR_OF_DAY)==0)
			hour =	"00";
		    else hour = "0"+cal.get(Calendar.HOUR_OF_DAY);
				
			String minute = "";
			if(cal.get(Calendar.MINUTE)>9)
			minute = cal.get(Calendar.MINUTE)+"";
			else if(cal.get(Calendar.MINUTE)==0)
			minute =	"00";
		    else minute = "0"+cal.get(Calendar.MINUTE);
				
			String date = "";
			if(cal.get(Calendar.DAY_OF_MONTH)>9)
			date = cal.get(Calendar.DAY_OF_MONTH)+"";
			else date = "0"+cal.get(Calendar.DAY_OF_MONTH);
				
			String month = "";
			if((cal.get(Calendar.MONTH)+1)>9)
			month = (cal.get(Calendar.MONTH)+1)+"";
			else month = "0"+(cal.get(Calendar.MONTH)+1);
			
			String year =	cal.get(Calendar.YEAR)+"";
			
			holder.tv_date.setText(date+"-"+month+"-"+year+"   "+hour+":"+minute);
			
			try
			{
				// Same distance rule as the confirmed rows: 0.26 shows as "0.3 km", and an
				// unparsable value shows "NA".
				double dist = Double.parseDouble(collection.get(position).distance);
				DecimalFormat f = new DecimalFormat("##.0");
				
				if(!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
                 holder.tv_distance.setText(f.format(dist)+" km");
                else
                	holder.tv_distance.setText("0"+f.format(dist)+" km");
			}
			
			catch (Exception e) 
			{
				holder.tv_distance.setText("NA");
				e.printStackTrace();
			}
			
			// Pending rows always offer a re-order, with no status check; both choices match the
			// re-order dialog of the confirmed rows.
			holder.tv_reorder.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(MyOrders.this);
					dialog.setMessage("Do you want to Re-order ?");
					dialog.setPositiveButton("Same Store", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface paramDialogInterface,int paramInt) 
						{
							// One-element JSON array of pharmacy id, discount and delivery option,
							// sent as the pharmacy_id field of reorder_prescription.
							JSONArray array = new JSONArray();
							
							try 
							{
								JSONObject obj = new JSONObject();
								obj.put("id",collection.get(position).pharmacy_id);
								obj.put("discount",collection.get(position).discount);
								obj.put("home_delivery_opt",collection.get(position).home_delivery_opt);
								array.put(0, obj);
							} 
							
							catch (Exception e)
							{
								e.printStackTrace();
							}
							
							reorder_prescription(array.toString(),collection.get(position).id);
						}
					});
					
					dialog.setNegativeButton("Other Store", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface paramDialogInterface,int paramInt) 
						{
							// Choosing another store starts PharmacyList with request code 200, so
							// a RESULT_OK back on the early tab reloads this list.
							Intent intent=new Intent(MyOrders.this,PharmacyList.class);
							intent.putExtra("id",collection.get(position).id);
							intent.putExtra("address",collection.get(position).user_address);
							startActivityForResult(intent,200);
							overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
						}
					});
					
					dialog.show();
				}
			});
			
			// Row tap opens the order's uploads with side "Patient", as on the confirmed tab.
			convertView.setOnClickListener(new View.OnClickListener()
		    {	
				@Override
				public void onClick(View view) 
				{
					Intent intent=new Intent(MyOrders.this,ViewUploadedPharmacyLeads.class);
					intent.putExtra("id",collection.get(position).id);
					intent.putExtra("side","Patient");
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
				}
			});

			return convertView;
		}
	}
	
	/**
	 * Holds the pending row's views between binds; has fewer fields than ViewHolderConfirm because
	 * pending rows have no status, call or cancel views.
	 */
	static class ViewHolder 
	{
		TextView tv_name;
		TextView tv_address;
		TextView tv_distance,tv_date;
		TextView tv_discount;
		ImageView iv_discount;
		TextView tv_reorder;
	}
	
	/**
	 * Plain holder for one pending-order row parsed from "PharmacyArray"; every field is a string
	 * and stays null when its JSON key is missing or null.
	 */
	public class ContainerDataPending
	{
		public String id,store_name,store_address,discount,offer_discount,home_delivery_opt,offer_home_delivery_opt;
		public String latitude,longitude,distance,created,user_address,pharmacy_id;
	}
	  
	 /**
	  * Plain holder for one confirmed-order row; status, avail_status and cancel_by drive the
	  * buttons shown, and the two pairs of coordinates build the map link.
	  */
	 public class ContainerDataConfirm
	 {
		  public String id,store_name,store_address,discount,offer_discount,home_delivery_opt,offer_home_delivery_opt,avail_status;
		  public String latitude,longitude,distance,created,user_address,phone_number,pharmacy_id,status,cancel_by;
		  public String user_latitude,user_longitude;
	 }
}

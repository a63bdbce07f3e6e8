/*
 * Shows a paged, searchable and sortable list of pharmacies for the address passed in the
 * launching intent, lets the doctor tick pharmacies, and sends the ticked set either to an upload
 * screen or straight to a reorder request. List requests go out through pharmacy_list (with a
 * loader) or pharmacy_listBack (without one, counted in pendingSearches), and getServerResponse
 * handles the replies, telling them apart by requestKey. A zero totalNumberOfRecords marks the
 * next list reply as a fresh load that replaces listBean; otherwise the reply is appended as the
 * next page. Typing, clearing the search box and applying a new filter all reset paging before
 * asking again, and pulling from the list end asks for the next page.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PharmacyListDoctor extends Activity implements OnClickListener{

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Created by whichever of the first reply, the text watcher or the filter dialog needs it
	 * first; later resets hand it the new listBean through listinitial instead of building a new
	 * adapter.
	 */
	private FacilityAdapter	adapter;
	/**
	 * Used only for the search delay; clearing it cancels the pending search, so the
	 * pull-to-refresh timer uses its own Handler.
	 */
	private Handler handler;
	/**
	 * Replaced with a new list, not cleared, on each reset, so the adapter must be given the new
	 * list before it shows it.
	 */
	private ArrayList<ContainerData> listBean =new ArrayList<PharmacyListDoctor.ContainerData>();
	/**
	 * limit is the page size sent with every list request. offset advances by it when each further
	 * page arrives.
	 */
	private int totalNumberOfRecords=0,limit = 50,offset=0;
	/**
	 * List requests sent without the loader (typing and paging) and not yet answered. Loader
	 * requests are not counted, because cancelling the loader means their reply never comes.
	 */
	private int pendingSearches=0;
	/**
	 * filter is the sort order sent to the server; filterSelected holds the choice made in the
	 * dialog until it is submitted.
	 */
	private String filter="distance",filterSelected="distance";
	/**
	 * Stays 0 until the first non-empty edit and is never reset to 0 afterwards.
	 */
	private long time=0;
	
	
	/**
	 * Builds the screen and starts the first page load before the list view is looked up; the
	 * search watcher and pull handler are attached in the same pass.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pharmacy_list);

		findViewById(R.id.main_layout).setBackgroundResource(R.drawable.background_blurred);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.tv_upload).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceBold(((TextView)findViewById(R.id.tv_titledesc)), getAssets());

		// First page, no search text, loader shown, so pendingSearches stays 0.
		pharmacy_list(""+limit, ""+offset, "");
		((EditText)findViewById(R.id.et_search)).addTextChangedListener(watcher);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.example_swipe_lv_list);
		// Only pulling up at the bottom triggers a refresh, which this screen uses as "load next
		// page".
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// With limit 50, offset 0 and 120 records: 0+50<120 asks offset 50, then 100<120
				// asks offset 100, then 150<120 fails and the pull just ends. The current search
				// text is sent so further pages match the shown results.
				if((offset+limit)<totalNumberOfRecords)
				{
					pharmacy_listBack(""+limit, ""+(offset+limit), ((EditText)findViewById(R.id.et_search)).getText().toString());
				}
				else
					new Handler().postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						// Call onRefreshComplete when the list has been refreshed.
						mPullRefreshListView.onRefreshComplete();
					}
				}, 100);
			}
		});
		// An "id" extra marks reorder mode, where the ticked pharmacies are submitted directly
		// instead of opening the upload screen.
		if(getIntent()!=null && getIntent().getStringExtra("id")!=null)
		{
			((TextView)findViewById(R.id.tv_upload)).setText("Submit");
		}
	}
	/**
	 * Any RESULT_OK from a screen started here is passed back to this screen's caller and this
	 * screen closes; requestCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		if(resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) 
	{
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) 
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			openFilterDialog();
			break;
		// Collects the ticked rows into a JSON array of objects holding id, discount and
		// home_delivery_opt, with j keeping the entries consecutive whatever their list positions.
		case R.id.tv_upload:
			boolean flag=false;
			JSONArray array=new JSONArray();int j=0;
			for(int i=0;i<listBean.size();i++)
			{
				if(listBean.get(i).checked)
				{
					flag=true;
					try 
					{
						JSONObject obj=new JSONObject();
						obj.put("id", listBean.get(i).id);
						obj.put("discount", listBean.get(i).discount);
						obj.put("home_delivery_opt", listBean.get(i).home_delivery_opt);

						array.put(j, obj);
						j++;
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// flag is true only if at least one row was ticked; with none ticked only a toast is
			// shown and nothing is sent.
			if(flag)
			{
				final Dialog dialog=new Dialog(this, R.style.ThemeDialogCustom);
				dialog.setContentView(R.layout.discount_popup);
				dialog.show();
				
				// Both buttons send the same array and differ only in discount_to: "Doctor" here,
				// "Patient" for the give button.
				dialog.findViewById(R.id.keepit).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) 
					{
						dialog.dismiss();
						// Reorder mode sends the request from this screen; otherwise the upload
						// screen gets the array plus the address and pat_id extras and is started
						// for a result, which onActivityResult passes on.
						if(getIntent()!=null &&  getIntent().getStringExtra("id")!=null)
						{
							reorder_prescription(array.toString(), "Doctor");
						}
						else
						{
							Intent intent = new Intent(PharmacyListDoctor.this,UploadPrescriptionPharmacyDoctorSIde.class);
							intent.putExtra("ids", array.toString());
							intent.putExtra("address", PharmacyListDoctor.this.getIntent().getStringExtra("address"));
							intent.putExtra("pat_id", PharmacyListDoctor.this.getIntent().getStringExtra("pat_id"));
							intent.putExtra("discount_to", "Doctor");
							startActivityForResult(intent,1);
						}
					}
				});
				dialog.findViewById(R.id.give).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) 
					{
						dialog.dismiss();
						if(getIntent()!=null && getIntent().getStringExtra("id")!=null)
						{
							reorder_prescription(array.toString(), "Patient");
						}
						else
						{
							Intent intent = new Intent(PharmacyListDoctor.this,UploadPrescriptionPharmacyDoctorSIde.class);
							intent.putExtra("ids", array.toString());
							intent.putExtra("address", PharmacyListDoctor.this.getIntent().getStringExtra("address"));
							intent.putExtra("pat_id", PharmacyListDoctor.this.getIntent().getStringExtra("pat_id"));
							intent.putExtra("discount_to", "Patient");
							startActivityForResult(intent,1);
						}
					}
				});
			}
			else
				Toast.makeText(getApplicationContext(), "Please select at least one pharmacy", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a list request with the loader shown; pendingSearches is not touched, so its reply is
	 * matched only through the status checks in getServerResponse.
	 */
	public void pharmacy_list(String limit,String offset,String search)
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("pharmacy_list");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			// The address comes from the launching intent and is sent unchanged with every page
			// request.
			reqEntity.addPart("address", new StringBody(getIntent().getStringExtra("address")));
			reqEntity.addPart("filter", new StringBody(filter));
			reqEntity.addPart("search_keyword", new StringBody(search));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/**
	 * Same request as pharmacy_list but without the loader; used by the search box and by paging.
	 */
	public void pharmacy_listBack(String limit,String offset,String search)
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setMethodName("pharmacy_list");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("address", new StringBody(getIntent().getStringExtra("address")));
			reqEntity.addPart("filter", new StringBody(filter));
			reqEntity.addPart("search_keyword", new StringBody(search));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
			// Counted only after execute returns without throwing, so a request that failed to
			// build leaves the count unchanged.
			pendingSearches++;
		} catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/**
	 * The JSON array of ticked pharmacies is sent as pharmacy_id together with the order id from
	 * the "id" extra.
	 */
	public void reorder_prescription(String pharmacy_id,String dis)
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("reorder_prescription");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			reqEntity.addPart("pharmacy_id", new StringBody(pharmacy_id));
			reqEntity.addPart("discount_to", new StringBody(dis));
			reqEntity.addPart("order_id", new StringBody(getIntent().getStringExtra("id")));
			reqEntity.addPart("patient_id", new StringBody(getIntent().getStringExtra("patient_id")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/**
	 * Handles every reply routed to this screen: list pages, reorder results, server failures and
	 * a null reply for a network error.
	 */
	public void getServerResponse(JSONObject responseData)
	{
		try 
		{
			// Searches are answered in the order they were sent, so a list reply that comes while
			// a later search is still out is for older text and is not shown.
			if((responseData==null || responseData.optString("requestKey").equalsIgnoreCase("pharmacy_list")) && pendingSearches>0 && --pendingSearches>0)
				return;
			// Only a status equal to SUCCESS, ignoring case, counts as success; a missing status
			// falls to the failure branches.
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("pharmacy_list"))
				{
					// Ends the pull spinner whether or not the reply holds any rows.
					mPullRefreshListView.onRefreshComplete();
					if(!responseData.isNull("PharmacyArray"))
					{
						JSONArray array = responseData.getJSONArray("PharmacyArray");
						// A zero total means a fresh load, so the list is replaced; otherwise this
						// page follows the shown ones and offset moves on by limit, for example
						// from 0 to 50.
						if(totalNumberOfRecords == 0){
							listBean =new ArrayList<PharmacyListDoctor.ContainerData>();
						}else{
							offset = offset+limit;
						}
						// Stored before the rows are added so the next pull compares offset+limit
						// against the server's current total.
						totalNumberOfRecords = Integer.parseInt(responseData.getString("totalRecords"));
						// An empty page changes no rows, and the adapter is then neither created
						// nor refreshed.
						if(array!=null && array.length()>0)
						{
							for (int i = 0; i < array.length(); i++) 
							{
								ContainerData data=new ContainerData();
								JSONObject obj=array.getJSONObject(i);
								if(!obj.isNull("id"))
									data.id=obj.getString("id");
								if(!obj.isNull("store_name"))
									data.store_name=obj.getString("store_name");
								if(!obj.isNull("store_address"))
									data.store_address=obj.getString("store_address");
								if(!obj.isNull("discount"))
									data.discount=obj.getString("discount");
								if(!obj.isNull("latitude"))
									data.latitude=obj.getString("latitude");
								if(!obj.isNull("longitude"))
									data.longitude=obj.getString("longitude");
								if(!obj.isNull("distance"))
									data.distance=obj.getString("distance");
								if(!obj.isNull("home_delivery_opt"))
									data.home_delivery_opt=obj.getString("home_delivery_opt");
								if(!obj.isNull("store_image_url"))
									data.store_image_url=obj.getString("store_image_url");
								
								listBean.add(data);
							}
							// After the first list reply the adapter is reused and pointed at
							// listBean again, since listBean may be a new list object.
							if(adapter == null)
							{
								adapter = new FacilityAdapter(PharmacyListDoctor.this, listBean);
								mPullRefreshListView.getRefreshableView().setAdapter(adapter);
							}
							else
								{
								adapter.listinitial(listBean);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("reorder_prescription"))
					showSuccessDialog(responseData.getString("message"));
			}
			else if(responseData!=null)
			{
				if(this!=null)
					showFailureDialog(responseData.getString("message"));
				// Ends the pull spinner so a failed page request does not leave the list stuck in
				// refresh.
				mPullRefreshListView.onRefreshComplete();
			}
			else
			{
				// A null reply is treated as a network failure: the spinner is ended and a short
				// toast is shown.
				mPullRefreshListView.onRefreshComplete();
				 Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Used after a successful reorder; pressing OK reports RESULT_OK to the caller and closes this
	 * screen.
	 */
	public void showSuccessDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PharmacyListDoctor.this);

		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
				PharmacyListDoctor.this.setResult(RESULT_OK);
				PharmacyListDoctor.this.finish();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Shows the server's message; dismissing it leaves this screen open.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PharmacyListDoctor.this);

		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * One row of the list; checked is the only field changed on the device, toggled by row taps
	 * and read by the upload button.
	 */
	private class ContainerData
	{
		/**
		 * Only store_image_url starts as ""; the other fields stay null when the reply leaves
		 * their key out or sets it to null.
		 */
		public String id,store_name,store_address,discount,latitude,longitude,distance,home_delivery_opt,store_image_url="";
		public boolean checked=false;
	}

	/**
	 * Renders the rows of the list it was last given and toggles their checked flag on tap.
	 */
	private class FacilityAdapter extends BaseAdapter
	{
		private ArrayList<ContainerData> collection;
		LayoutInflater inflater;

		public FacilityAdapter(Context con,ArrayList<ContainerData> data)
		{
			collection = data;
			inflater = LayoutInflater.from(con);
		}
		/**
		 * Swaps in a new backing list; the caller must call notifyDataSetChanged afterwards for
		 * the view to update.
		 */
		public void listinitial(ArrayList<ContainerData> data){
			collection = data;
		}
		@Override
		public int getCount() {
			return collection.size();
		}

		@Override
		public Object getItem(int position) {
			return collection.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag, so every field, the tick icon and the
		 * click listener are set again on each call.
		 */
		@Override
		public View getView(final int position, View convertView,ViewGroup parent)
		{
			ViewHolder holder;
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.pharmacy_list_view, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				holder.iv_discount = (ImageView) convertView.findViewById(R.id.iv_discount);
				holder.iv_store_default = (ImageView) convertView.findViewById(R.id.iv_store_default);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				UtilFunction.TypeFaceRegular(holder.tv_name, getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_address,getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_distance,getAssets());
				UtilFunction.TypeFaceRegular(holder.tv_discount,getAssets());
				convertView.setTag(holder);
			}
			else
				holder=(ViewHolder) convertView.getTag();
				
			holder.tv_name.setText(collection.get(position).store_name);
			holder.tv_address.setText(collection.get(position).store_address);
			holder.tv_discount.setText(collection.get(position).discount+"%");
			try
			{
				// A null or non-numeric distance throws here and the row shows "NA" instead of a
				// distance.
				double dist = Double.parseDouble(collection.get(position).distance);
				// One decimal place: 12.34 becomes "12.3 km" and 0.5 becomes ".5", which the next
				// check turns into "0.5 km".
				java.text.DecimalFormat f = new DecimalFormat("##.0");
				// "##.0" drops the leading zero below 1, so add it back there
				if(!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
					holder.tv_distance.setText(f.format(dist)+" km");
				else
					holder.tv_distance.setText("0"+f.format(dist)+" km");
			}
			catch (Exception e){
				holder.tv_distance.setText("NA");
				e.printStackTrace();
			}
			// The icon is chosen from the row's current checked flag, so a recycled view never
			// keeps a tick from another row.
			if(collection.get(position).checked)
				holder.iv_select.setImageResource(R.drawable.tick_new);
			else
				holder.iv_select.setImageResource(R.drawable.add_new);
			
			// The listener takes the position at bind time and is replaced on every rebind, so it
			// always toggles the row now shown.
			holder.rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(collection.get(position).checked){
						collection.get(position).checked=false;
						listBean.get(listBean.indexOf(collection.get(position))).checked=false;
					}
					else{
						collection.get(position).checked=true;
						listBean.get(listBean.indexOf(collection.get(position))).checked=true;
					}
					notifyDataSetChanged();
				}
			});
			// Loads the store image into the row, with store_default passed to the loader
			// alongside the URL.
			ImageLoader.getInstance(PharmacyListDoctor.this,R.drawable.store_default).DisplayImage(collection.get(position).store_image_url, holder.iv_store_default);
			return convertView;
		}
	}
	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder 
	{
		TextView tv_name,tv_address,tv_distance,tv_discount;
		ImageView iv_discount,iv_select,iv_store_default;
		RelativeLayout rl;
	}
	/**
	 * Every edit resets paging and empties the list, then either waits before searching non-empty
	 * text or at once reloads with no search text.
	 */
	TextWatcher watcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(final Editable editable) 
		{
			// Resetting the total makes the coming reply replace the list; the offset starts from
			// 0 again.
			totalNumberOfRecords = 0;
			offset=0;
			listBean =new ArrayList<PharmacyListDoctor.ContainerData>();
			if(adapter == null)
			{
				adapter = new FacilityAdapter(PharmacyListDoctor.this, listBean);
				((ListView)mPullRefreshListView.getRefreshableView()).setAdapter(adapter);
			}
			else
				{
				adapter.listinitial(listBean);
				adapter.notifyDataSetChanged();
			}
			if (editable.length() > 0)
			{
				/*
				 * first change also records the time; every change cancels any
				 * pending search and schedules a new delayed one
				 */
				if(time==0)
				{
					time = Calendar.getInstance().getTimeInMillis();
				}
				{
					// Removing all callbacks drops a search still waiting for an earlier edit, so
					// only the last edit within a second sends a request.
					if(handler!=null){
						handler.removeCallbacksAndMessages(null);
					}
					else{
						handler=new Handler();
					}
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() 
						{
							// The task runs 1000 ms after the latest change. If more than 500 ms
							// have passed since the recorded time, it searches; otherwise it only
							// refreshes the recorded time and sends no request for this change. A reply
							// for older text may have come since the edit, so the coming reply again
							// counts as a fresh load.
							if(Calendar.getInstance().getTimeInMillis()-time>500)
							{
								totalNumberOfRecords = 0;
								pharmacy_listBack(""+limit, ""+offset, editable.toString());//here actual search call only if more than 500 ms have passed
							}
							else
								time = Calendar.getInstance().getTimeInMillis();
						}
					}, 1000);
				}
			}
			else
			{
				// Clearing the box cancels any waiting search and asks at once for the unfiltered
				// first page without the loader.
				if(handler!=null){
					handler.removeCallbacksAndMessages(null);
				}
				pharmacy_listBack(""+limit, ""+offset,"");
			}
		
		}
	};
	/**
	 * Shows the sort dialog with ticks drawn from the applied filter; picking an option only
	 * stages it in filterSelected until submit.
	 */
	private void openFilterDialog()
	{
		final Dialog dialog=new Dialog(this, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.filter_dialog_layout);
		dialog.show();
		
		if(filter.equalsIgnoreCase("distance"))
			((ImageView)dialog.findViewById(R.id.iv_distance)).setImageResource(R.drawable.filter_selected_tick);
		else
			((ImageView)dialog.findViewById(R.id.iv_distance)).setImageResource(R.drawable.filter_unselected_tick);
		
		if(filter.equalsIgnoreCase("discount"))
			((ImageView)dialog.findViewById(R.id.iv_discount)).setImageResource(R.drawable.filter_selected_tick);
		else
			((ImageView)dialog.findViewById(R.id.iv_discount)).setImageResource(R.drawable.filter_unselected_tick);
		
		
		
		dialog.findViewById(R.id.iv_discount).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Only the staged choice and the ticks change here; nothing is sent until the
				// submit button.
				filterSelected="discount";
				((ImageView)dialog.findViewById(R.id.iv_discount)).setImageResource(R.drawable.filter_selected_tick);
				((ImageView)dialog.findViewById(R.id.iv_distance)).setImageResource(R.drawable.filter_unselected_tick);
			}
		});
		dialog.findViewById(R.id.iv_distance).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				filterSelected="distance";
				((ImageView)dialog.findViewById(R.id.iv_discount)).setImageResource(R.drawable.filter_unselected_tick);
				((ImageView)dialog.findViewById(R.id.iv_distance)).setImageResource(R.drawable.filter_selected_tick);
			}
		});
		dialog.findViewById(R.id.btn_submitFilter).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// Choosing the filter already applied does nothing; a new one resets paging and
				// the list, then reloads with the loader, keeping the current search text.
				if(!filter.equalsIgnoreCase(filterSelected))
				{
					filter=filterSelected;
					totalNumberOfRecords = 0;
					offset=0;
					listBean =new ArrayList<PharmacyListDoctor.ContainerData>();
					if(adapter == null)
					{
						adapter = new FacilityAdapter(PharmacyListDoctor.this, listBean);
					((ListView)mPullRefreshListView.getRefreshableView()).setAdapter(adapter);
					}
					else
					{
						adapter.listinitial(listBean);
						adapter.notifyDataSetChanged();
					}
					pharmacy_list(""+limit, ""+offset, ((EditText)findViewById(R.id.et_search)).getText().toString());
				}
			}
		});
	}
}

/*
 * Lets the user search localities and cities by typing, and hands the chosen place back to the
 * calling activity. Typing in the search field is debounced through a Handler, then
 * get_search_results posts the text and the stored patient token through NetworkHandler.
 * getServerResponse turns the reply into ContainerData rows and setAdapter shows them in a
 * RecyclerView through DataAdapter. pendingSearches and lastSearch link each request to its reply
 * so that stale replies are dropped, and tapping a row returns "city" and "locality" in the result
 * intent.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLocation extends Activity implements OnClickListener
{
	/**
	 * Built on the first setAdapter call and reused afterwards.
	 */
	private DataAdapter mAdapter;
	/**
	 * A new list is made for each search or clear rather than emptying this one, so the adapter
	 * must be handed the new reference each time.
	 */
	private ArrayList<ContainerData> listOfBean;
	/**
	 * Reference time for the debounce check: set when the screen opens and again whenever a
	 * delayed check finds it too recent.
	 */
	private long time=0; 
	/**
	 * Made on the first keystroke and kept so that later keystrokes can cancel the check still
	 * pending.
	 */
	private Handler h;
	/**
	 * Filled from the tapped row just before they go into the result intent.
	 */
	private String currentCity ="",locality="";
	// Requests sent and not yet answered, and the text of the last one sent
	private int pendingSearches=0;
	private String lastSearch="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_location);
		// Because the clock starts here, the first keystroke already goes through the delayed path
		// below.
		time = Calendar.getInstance().getTimeInMillis();

		applyClicks();

		editTextListener();
	}

	public void editTextListener()
	{
		final EditText tv=(EditText) findViewById(R.id.search_et);
		tv.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(final CharSequence s, int start,int before, int count)
			{
				findViewById(R.id.ll_no_doctor_found).setVisibility(View.GONE);
				if(s.length()>0)
				{	
					if(time==0)
					{
						time = Calendar.getInstance().getTimeInMillis();
					}
					else
					{
						// Debounce: search only after typing has paused
						if(h!=null)
							h.removeCallbacksAndMessages(null);
						else
							h = new Handler();
						// Example: with time at 800 ms and a keystroke at 1000 ms, the check runs
						// at 1700 ms, and 1700 - 800 = 900 > 500, so the search is sent. Any
						// keystroke before then cancels this check and posts a new one.
						h.postDelayed(new Runnable()
						{
							
							@Override
							public void run() 
							{
								// When the gap is 500 ms or less, no search is sent; the clock is
								// reset and waits for the next keystroke.
								if((Calendar.getInstance().getTimeInMillis() - time) > 500)
								{
									// Clears the old rows while the new request is in flight.
									listOfBean = new ArrayList<ChangeLocation.ContainerData>();
									setAdapter();
									get_search_results(s.toString());
								}
								else
								{
									time = Calendar.getInstance().getTimeInMillis();
								}
							}
						}, 700);
					}
				}
				else
				{
					// An emptied field cancels any pending search and clears the list. A reply
					// that arrives later is dropped, because the field no longer matches
					// lastSearch.
					if(h!=null)
						h.removeCallbacksAndMessages(null);
					listOfBean = new ArrayList<ChangeLocation.ContainerData>();
					setAdapter();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			public void afterTextChanged(Editable s) {}

		});
	}

	public void applyClicks()
	{
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	public void applyFonts()
	{

	}

	public void onClick(View v) 
	{
		switch (v.getId())
		{

		case R.id.iv_back:

			hideKeyboard();
			finish();

			break;

		default:
			break;
		}
	}

	/**
	 * Shows the progress bar, then sends the search text and the patient token from shared
	 * preferences as multipart form fields.
	 */
	private void get_search_results(String search)
	{
		findViewById(R.id.pb).setVisibility(View.VISIBLE);
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		try
		{		
			RequestBean rBean = new RequestBean();
			reqEntity.addPart("search", new StringBody(search));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplication()).getString("Token_PATIENT")));
			rBean.setActivity(ChangeLocation.this);
			rBean.setLoader(false);
			rBean.setPatientUrl(true);
			rBean.setMethodName("get_search_results");
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
			// These are updated only after execute returns. If building the request throws, the
			// counter and lastSearch stay as they were.
			pendingSearches++;
			lastSearch = search;
		}

		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}

	/**
	 * Example: "de" and "del" are both sent, so the counter is 2. The first reply brings it to 1
	 * and is dropped. The second brings it to 0, matches "del" and is shown.
	 */
	public void getServerResponse(JSONObject responseData)
	{
		if(pendingSearches>0)
			pendingSearches--;
		// Only the answer to the last request sent, for the text still in the field, is shown
		if(pendingSearches>0 || !lastSearch.equals(((EditText)findViewById(R.id.search_et)).getText().toString()))
		{
			// The progress bar stays visible while any request is still out.
			if(pendingSearches==0)
				findViewById(R.id.pb).setVisibility(View.GONE);
			return;
		}
		try
		{
			findViewById(R.id.pb).setVisibility(View.GONE);
			// A missing status, or any status other than SUCCESS, falls to the else branch.
			if(responseData!= null&&!responseData.isNull("status")&&responseData.getString("status").equalsIgnoreCase("SUCCESS")) 
			{

				if(responseData.getString("requestKey").equalsIgnoreCase("get_search_results"))
				{
					// Localities are listed first, then cities, and both go into this one list.
					listOfBean = new ArrayList<ChangeLocation.ContainerData>();
					if(! responseData.isNull("response"))
					{
						JSONObject response = responseData.getJSONObject("response");
						if(! response.isNull("Locality"))
						{
							JSONArray array = response.getJSONArray("Locality");
							if(array!=null&&array.length()>0)
							{
								
								for(int i=0;i<array.length();i++)
								{
									JSONObject obj = array.getJSONObject(i);
									ContainerData data = new ContainerData();
									// Name comes as "locality||city"
									StringTokenizer st = new StringTokenizer(obj.getString("name"),"||");
									
									// StringTokenizer treats each '|' as a delimiter and skips
									// empty tokens, so "a||b" gives "a" and "b". A name with no
									// second part throws NoSuchElementException. The last catch
									// takes it, setAdapter is skipped, and the old rows stay on
									// screen.
									data.locality = st.nextToken();
									data.city = st.nextToken();
									listOfBean.add(data);
								}
							}
						}
						if(! response.isNull("City"))
						{
							JSONArray array = response.getJSONArray("City");
							if(array!=null&&array.length()>0)
							{
								for(int i=0;i<array.length();i++)
								{
									JSONObject obj = array.getJSONObject(i);
									ContainerData data = new ContainerData();
									// An empty locality is how onBindViewHolder recognises a
									// city-only row.
									data.locality = "";
									data.city = obj.getString("name");
									listOfBean.add(data);
								}
							}
						}
					}
					setAdapter();
				}
			}
			else
			{
				// Failure replies show their "message" field. A null reply shows a generic network
				// error.
				if(responseData!= null)
				{
					Toast.makeText(getApplicationContext(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(),"Network Error", Toast.LENGTH_SHORT).show();
				}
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
	 * Shows a cancelable alert with one OK button that only dismisses it.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChangeLocation.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(final DialogInterface dialog, final int id) 
			{
				dialog.dismiss();
			}
		});
		AlertDialog progressInfo = alertDialog.create();
		progressInfo.show();	
	}

	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The search field's window token is used to close the keyboard for this window.
		imm.hideSoftInputFromWindow(((EditText)(findViewById(R.id.search_et))).getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/**
	 * Inner, not static, so rows can reach the activity's fields, hideKeyboard, setResult and
	 * finish.
	 */
	public  class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder>
	{
		ArrayList<ContainerData> listOfBean;
		public void listinitialize(ArrayList<ContainerData> listOfBean)
		{
			this.listOfBean = listOfBean;
		}

		@Override 
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_location_item, parent, false);

			return new MyViewHolder(itemView);
		}
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position)
		{
			final ContainerData place = listOfBean.get(position);

			// City-only rows show the city in the locality slot and hide the city line. Locality
			// rows show both.
			if(place.locality.equalsIgnoreCase(""))
			{
				holder.tv_type.setText("City");
				holder.tv_locality.setText(place.city);
				holder.tv_city.setVisibility(View.GONE);
			}
			else
			{
				holder.tv_city.setVisibility(View.VISIBLE);
				holder.tv_type.setText("Locality");
				holder.tv_locality.setText(place.locality);
				holder.tv_city.setText(place.city);
			}

			holder.rl.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					hideKeyboard();
					currentCity = place.city;
					locality = place.locality;
					
					Intent intent = new Intent();
					intent.putExtra("city", currentCity);
					intent.putExtra("locality", locality);
					// The caller receives RESULT_OK with the "city" and "locality" extras. For a
					// city row, locality is an empty string.
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.back_right_to_left,R.anim.back_left_to_right);
				}
			});
		}
		@Override
		public int getItemCount()
		{
			// Returns 0 until a list has been handed in.
			return listOfBean != null ?listOfBean.size():0;
		}
		public class MyViewHolder extends RecyclerView.ViewHolder
		{
			public TextView  tv_city,tv_locality,tv_type; 
			public RelativeLayout rl;
			public MyViewHolder(View view)
			{
				super(view);

				tv_city = (TextView) view.findViewById(R.id.tv_city); 
				tv_locality = (TextView) view.findViewById(R.id.tv_locality);
				tv_type = (TextView) view.findViewById(R.id.tv_type);
				rl = (RelativeLayout) view.findViewById(R.id.rl);
				
				// The light typeface is set once per holder, not on every bind.
				UtilFunction.TypeFaceLight(tv_city, getAssets()); 
				UtilFunction.TypeFaceLight(tv_locality, getAssets());
				UtilFunction.TypeFaceLight(tv_type, getAssets());
			}
		}

	}

	/**
	 * The first call wires the layout manager, the animator and the adapter. Later calls only swap
	 * the list and redraw.
	 */
	public void setAdapter()
	{
		if(mAdapter==null)
		{
			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
			mAdapter = new DataAdapter();
			mAdapter.listinitialize(listOfBean);
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(mAdapter);

		}
		else
		{
			mAdapter.listinitialize(listOfBean);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds one search result. An empty locality marks a city-only entry.
	 */
	class ContainerData
	{
		public  String locality,city;
	}
}

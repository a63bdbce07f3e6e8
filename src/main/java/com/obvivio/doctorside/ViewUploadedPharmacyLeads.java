/*
 * Shows the images attached to a notification in a grid and opens a tapped one in NewsEvents.
 * view_prescription posts the notification id with a token chosen by the "side" intent extra.
 * getServerResponse parses the "data.image" array into the shared list and attaches a GridAdapter
 * over it. The "side" extra also decides the background: only "Doctor" gets the blurred one.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.imageloader.ImageLoader;
import com.obvivio.NewsEvents;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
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

public class ViewUploadedPharmacyLeads extends Activity{
	/**
	 * Rows in server order, shared by reference with the adapter and read by the click handler by
	 * grid position. Each successful reply appends without clearing.
	 */
	private ArrayList<ContainerData> list;
	private GridAdapter adapter;
	private int pos;
	public ViewUploadedPharmacyLeads() {
		list=new ArrayList<ContainerData>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_uploaded_document);
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title), getAssets());
		// The comparison is case-insensitive. With any other side value, or none, the layout's own
		// background stays.
		if(getIntent()!=null && getIntent().getStringExtra("side")!=null && getIntent().getStringExtra("side").equalsIgnoreCase("Doctor")){
		    findViewById(R.id.rl).setBackgroundResource(R.drawable.background_blurred);}
		((TextView)findViewById(R.id.tv_title)).setText("View Documents"); //$NON-NLS-1$
		view_prescription();
		
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.playSound(getApplicationContext());
				finish();
				
			}
		});
		// Hides the full-image panel. Nothing in this class makes it visible.
		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.rl_full_image).setVisibility(View.GONE);
				
			}
		});
		
		((GridView)findViewById(R.id.grid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Every tap opens the viewer with the fixed title "Document". Unlike the
					// documents screen, there is no mode that returns a result.
					Intent i=new Intent(ViewUploadedPharmacyLeads.this, NewsEvents.class);
					i.putExtra("title", "Document"); //$NON-NLS-1$
					i.putExtra("url",list.get(position).imageUrl); //$NON-NLS-1$
					startActivity(i);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		});
	}
	
	public void view_prescription() {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			// When side is "Patient" (any case), the patient token "Token_PATIENT" is sent and the
			// bean is flagged with setPatientUrl(true). Any other side value, or no side extra,
			// sends "Token".
			if(getIntent() !=null && getIntent().getStringExtra("side")!=null){
			if(getIntent().getStringExtra("side").equalsIgnoreCase("Patient")){
			rBean.setPatientUrl(true);
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()) //$NON-NLS-1$
				.getString("Token_PATIENT")));}
			else{
				reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()) //$NON-NLS-1$
						.getString("Token")));}}
			   else{
				   reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()) //$NON-NLS-1$
							.getString("Token")));
			   }
			rBean.setLoader(true);
			rBean.setMethodName("view_prescription"); //$NON-NLS-1$
			// The "id" extra is sent as notification_id. An exception while building the request
			// is only logged, so the grid stays empty.
			reqEntity.addPart("notification_id", new StringBody(getIntent().getStringExtra("id"))); //$NON-NLS-1$ //$NON-NLS-2$
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Same three outcomes as the documents screen. Here, though, a non-success reply uses
	 * showFailureDialog, which never changes the list.
	 */
	public void getServerResponse(JSONObject responseData) {

		try {

			if (responseData != null && !responseData.isNull("status") //$NON-NLS-1$
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) { //$NON-NLS-1$ //$NON-NLS-2$

				

				if (responseData.getString("requestKey").equalsIgnoreCase("view_prescription")) { //$NON-NLS-1$ //$NON-NLS-2$
					

					if(!responseData.isNull("data")) //$NON-NLS-1$
					   {
						// Expected shape: a "data" object holding an "image" array. If "data" has
						// no "image" key, getJSONArray throws a JSONException, which is printed,
						// and the grid stays empty.
						JSONArray array=responseData.getJSONObject("data").getJSONArray("image"); //$NON-NLS-1$
						
					    if(array!=null && array.length()>0)
					    {
					    	 for(int i=0;i<array.length();i++)
							 {
							ContainerData data=new ContainerData();
							 
							 JSONObject obj=array.getJSONObject(i);
							 
							
							 // "name" holds the file URL here and is the only field read. Spaces
							 // become %20. An entry without it keeps a null URL and shows a blank
							 // cell.
							 if(!obj.isNull("name")) //$NON-NLS-1$
								 data.imageUrl=obj.getString("name").replaceAll(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
								 
							 list.add(data);
					    }
					    // A new adapter over the same list is set on each successful reply. An
					    // empty array sets none.
					    adapter=new GridAdapter(getApplicationContext(), list);
					    ((GridView)findViewById(R.id.grid)).setAdapter(adapter); //$NON-NLS-1$
					    }
					   
				  }
				}

			} else if (responseData != null) {
				// Server reported an error
				if ((ViewUploadedPharmacyLeads.this != null))
					showFailureDialog(responseData.getString("message")); //$NON-NLS-1$

			} else {
				// No response from the server
				if (getApplicationContext() != null)
					Toast.makeText(getApplicationContext(), "Network Error", //$NON-NLS-1$
							Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { //$NON-NLS-1$
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		alertDialog.create().show();
	}
	
	
	
	/**
	 * Binds rows from the activity's list, showing only a thumbnail per cell.
	 */
	private class GridAdapter extends BaseAdapter{
		
		private ArrayList<ContainerData> data;
		 private LayoutInflater inflater;
		public GridAdapter(Context con,ArrayList<ContainerData> data) {
			this.data=data;
			inflater=LayoutInflater.from(con);
		}
		@Override
		public int getCount() {
			
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 ViewCache viewCache;
	            View rowView = convertView;
	            if (rowView == null) {
	            	 LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            	 
	                rowView = inflater.inflate(R.layout.view_uploaded_document_list_item, null);
	                // configure view holder
	                viewCache = new ViewCache(rowView);
	                rowView.setTag(viewCache);
	            } else {
	                viewCache = (ViewCache) rowView.getTag();
	            }
	            if (viewCache == null)
	                return null;
	            // The name view is hidden on every bind because these rows carry only a URL.
	            viewCache.tv_document_name.setVisibility(View.GONE);
	            viewCache.pic.setVisibility(View.VISIBLE);
	            // Checking for null first keeps toLowerCase safe. The suffix match is lowercase
	            // with no dot required, so only jpeg, jpg and png are fetched through ImageLoader.
	            // Unknown types are cleared so a recycled cell drops its old image.
	            if(data.get(position).imageUrl==null)
	            {
	            	viewCache.pic.setImageDrawable(null);
	            }
	            else if(data.get(position).imageUrl.toLowerCase().endsWith("jpeg") || data.get(position).imageUrl.toLowerCase().endsWith("jpg") || data.get(position).imageUrl.toLowerCase().endsWith("png")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	            {
	            	ImageLoader.getInstance(ViewUploadedPharmacyLeads.this, R.drawable.image).DisplayImage(data.get(position).imageUrl, viewCache.pic);
	            }
	            else if(data.get(position).imageUrl.toLowerCase().endsWith("txt") || data.get(position).imageUrl.toLowerCase().endsWith("odt")) //$NON-NLS-1$ //$NON-NLS-2$
	            {
	            	viewCache.pic.setImageResource(R.drawable.txt);
	            }
	            else if(data.get(position).imageUrl.toLowerCase().endsWith("pdf")) //$NON-NLS-1$
	            {
	            	viewCache.pic.setImageResource(R.drawable.pdf);
	            }
	            else if(data.get(position).imageUrl.toLowerCase().endsWith("doc") || data.get(position).imageUrl.toLowerCase().endsWith("docx")) //$NON-NLS-1$ //$NON-NLS-2$
	            {
	            	viewCache.pic.setImageResource(R.drawable.doc);
	            }
	            else
	            {
	            	viewCache.pic.setImageDrawable(null);
	            }
	            return rowView;
		}
		
		
	}
	/**
	 * One grid entry holding only the encoded file URL, which may be null.
	 */
	private class ContainerData
	{
		private String imageUrl;
	
	}
	
	/**
	 * Caches the cell's image view and its name view, which is hidden on each bind.
	 */
	static class ViewCache {
        public final ImageView pic;
        public final TextView tv_document_name;

        public ViewCache(View base) {
            this.pic = (ImageView) base.findViewById(R.id.iv_document_image);
           this.tv_document_name = (TextView) base.findViewById(R.id.tv_document_name);

        }

    }

}

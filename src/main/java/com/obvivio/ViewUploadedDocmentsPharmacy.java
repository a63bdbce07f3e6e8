/*
 * Fetches the patient's uploaded documents of one type from the server, shows the image ones in a
 * grid, and hands the tapped document's URL back to the calling activity. onCreate starts the
 * request through viewDocuments, and the JSON reply is handled in getServerResponse, which accepts
 * it only when its requestKey matches the method name set on the request. Parsed rows go into the
 * shared list field, and GridAdapter and the grid click listener both read that same list, so a
 * grid position is also an index into it. A reply that is not a success shows its server message
 * in a dialog, and a missing reply shows a network-error toast.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUploadedDocmentsPharmacy extends Activity {
	/**
	 * Filled only by getServerResponse and never cleared, so each successful reply appends to what
	 * is already here; the adapter keeps this same reference rather than a copy.
	 */
	private ArrayList<ContainerData> list=new ArrayList<ContainerData>();
	private GridAdapter adapter;
	private int pos;
 
	@Override
		protected void onResume() {
		super.onResume();
		// Reapplies the language on every resume from the stored "LANG" value: "hi" in any letter
		// case selects Hindi, and any other value falls back to English.
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi"))
		{
			Locale locale = new Locale("hi"); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale; 
			// Updating the base context's resources makes later getString lookups, such as the
			// dialog button and the toast text, resolve in the chosen language.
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
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.view_uploaded_document);
	        TextView title=(TextView)findViewById(R.id.tv_title);
	        UtilFunction.TypeFaceRegular(title, getAssets());
	       
	        // The request starts as soon as the screen is created, and the grid stays empty until
	        // a successful reply sets the adapter.
	        viewDocuments();
	        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					finish();
				}
			});
	        // for grid item click
	        GridView grid=(GridView)findViewById(R.id.grid);
	        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// The caller receives this intent with RESULT_OK and reads the document URL
					// under the "url" key; the position indexes list directly because the adapter
					// is backed by that list.
					Intent intent=new Intent();
					intent.putExtra("url", list.get(position).imageUrl);
					setResult(android.app.Activity.RESULT_OK, intent);					
					finish();
				}
	        	
			});
}
	
	 /**
	  * Holds the three child views of one grid cell so that findViewById runs once per inflated
	  * cell; it is stored as the view's tag and reused when the cell is recycled.
	  */
	 static class ViewCache {
	        public final TextView name;
	        public final TextView tv_document_date;
	        public final ImageView pic;

	        public ViewCache(View base) {
	            name = (TextView)base.findViewById(R.id.tv_document_name);
	            tv_document_date = (TextView)base.findViewById(R.id.tv_document_date);
	            pic = (ImageView)base.findViewById(R.id.iv_document_image);
	        }
	    }
	 
	 private class GridAdapter extends BaseAdapter {
	private ArrayList<ContainerData> data;
	private LayoutInflater inflater;
	
	public GridAdapter(Context con, ArrayList<ContainerData> data) {
		
		this.data=data;
		inflater=LayoutInflater.from(con);
	}


	/**
     * {@inheritDoc}
     */
    public int getCount() {
        return data.size();
    }

    /**
     * {@inheritDoc}
     */
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * {@inheritDoc}
     */
    public long getItemId(int position) {
        // The list index doubles as the item id, so ids are only stable while the list is
        // unchanged.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    public View getView(final int position, View view, ViewGroup parent) {
        ViewCache viewCache;

        // A null view means there is no recycled cell, so a new one is inflated and its ViewCache
        // is attached; otherwise the cache comes back from the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_uploaded_document_list_item, null);
            viewCache = new ViewCache(view);
            UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
            view.setTag(viewCache);
        } else {
            viewCache = (ViewCache) view.getTag();
        }
       
        // A recycled view that has no ViewCache tag makes this method return null instead of a
        // cell.
        if (viewCache == null) {
            return null;
        }
        
        // Shows the text before the first underscore: "report_1234.jpg" becomes "report", and "_x"
        // becomes "x" because leading delimiters are skipped. A null or empty name gives no
        // tokens, so the raw name is set unchanged.
        StringTokenizer nameTokens = new StringTokenizer(data.get(position).name == null ? "" : data.get(position).name, "_");
        viewCache.name.setText(nameTokens.hasMoreTokens() ? nameTokens.nextToken() : data.get(position).name);
        viewCache.pic.setVisibility(View.VISIBLE);
        viewCache.tv_document_date.setVisibility(View.VISIBLE);
    	viewCache.tv_document_date.setText(data.get(position).created);
        // Picks the picture from the lowercased URL ending. jpeg, jpg and png are loaded through
        // ImageLoader with R.drawable.image, while txt/odt, pdf and doc/docx get fixed drawables.
        if((data.get(position).imageUrl.toLowerCase().endsWith("jpeg") || data.get(position).imageUrl.toLowerCase().endsWith("jpg") || data.get(position).imageUrl.toLowerCase().endsWith("png"))){
    	
    	ImageLoader.getInstance(ViewUploadedDocmentsPharmacy.this, R.drawable.image).DisplayImage(data.get(position).imageUrl, viewCache.pic);
        
        }else if((data.get(position).imageUrl.toLowerCase().endsWith("txt") || data.get(position).imageUrl.toLowerCase().endsWith("odt"))){
        	
        	viewCache.pic.setImageResource(R.drawable.txt);
        	
        }else if(data.get(position).imageUrl.toLowerCase().endsWith("pdf")){
        	
        	viewCache.pic.setImageResource(R.drawable.pdf);
        
        }else if(data.get(position).imageUrl.toLowerCase().endsWith("doc") || data.get(position).imageUrl.toLowerCase().endsWith("docx")){
        	
        	viewCache.pic.setImageResource(R.drawable.doc);
        
        }
       
        
        return view;
    }
}
	 
	/**
	 * Posts a browser-compatible multipart body with the stored "Token_PATIENT" value and the
	 * "type" extra from the launching intent. The RequestBean asks for the patient URL and a
	 * loader. Any exception here is printed and logged, no request is sent, and the grid stays
	 * empty.
	 */
	public void viewDocuments() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(ViewUploadedDocmentsPharmacy.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("viewDocuments");
			
			
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("type", new StringBody(getIntent().getStringExtra("type")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * Three outcomes: a "SUCCESS" status fills the grid, a non-null reply with any other or
	 * missing status shows its "message", and a null reply shows a toast.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				

				if (responseData.getString("requestKey").equalsIgnoreCase(
						"viewDocuments")) {
					
					 if(!responseData.isNull("response")){
				    	  
				    	  JSONArray childArray=responseData.getJSONArray("response");
				    	  // An empty or null response array leaves the adapter unset, so the grid
				    	  // is not touched.
				    	  if(childArray != null && childArray.length()>0){
				    	  
				    		  for(int i=0;i<childArray.length();i++){
				 	    		  
				    			  ContainerData data=new ContainerData();
				    			  // Each array element wraps its document fields in a
				    			  // "PatientDocument" object, and each missing field stays null.
				    			  JSONObject obj=childArray.getJSONObject(i).getJSONObject("PatientDocument");
					    	  if(!obj.isNull("name")){
					    		  data.name=obj.getString("name");
					    	  }
					    	  if(!obj.isNull("documentUrl")){
					    		  // Only spaces are encoded: "my scan.jpg" becomes
					    		  // "my%20scan.jpg", so the URL can be loaded and returned to the
					    		  // caller.
					    		  data.imageUrl=obj.getString("documentUrl").replaceAll(" ", "%20");
					    	  }
					    	  if(!obj.isNull("id")){
					    		  data.documentId=obj.getString("id");
					    	  }
					    	  if(!obj.isNull("created")){
					    		  
					    		  // The server time is parsed with the pattern "yyyy-MM-dd
					    		  // HH:mm:ss" and then rebuilt by hand as "dd-MM-yyyy" plus three
					    		  // spaces and "HH:mm", with each part padded to two digits.
					    		  long mytime=UtilFunction.convertTime(obj.getString("created"), "yyyy-MM-dd HH:mm:ss");
										 Calendar cal = Calendar.getInstance();
									     cal.setTimeInMillis(mytime);
									     String hour="",minute="",date="",month="",year="";
									     
									     // Values above 9 are used as they are, and smaller ones
									     // get a leading zero: hour 14 gives "14" and hour 7 gives
									     // "07". The explicit zero branch gives "00", the same as
									     // padding would.
									     if(cal.get(Calendar.HOUR_OF_DAY)>9){
									    	  
									    	  hour=hour+cal.get(Calendar.HOUR_OF_DAY);
									     }else if(cal.get(Calendar.HOUR_OF_DAY)==0){
									    	 
									    	  hour="00";
									     }else{
									    	  
									    	  hour="0"+cal.get(Calendar.HOUR_OF_DAY);
									     }
									     
									     if(cal.get(Calendar.MINUTE)>9){
									    	  minute=minute+cal.get(Calendar.MINUTE);
									     }else if(cal.get(Calendar.MINUTE)==0){
									    	  minute="00";
									     }else{
									    	  minute="0"+cal.get(Calendar.MINUTE);
									     }
									     if(cal.get(Calendar.DATE)>9){
									    	  date=date+cal.get(Calendar.DATE);
									     }else{
									    	  date="0"+cal.get(Calendar.DATE);
									     }
									     // Calendar.MONTH counts from 0, so 1 is added: index 0
									     // becomes "01" and index 9 becomes "10".
									     if((cal.get(Calendar.MONTH)+1)>9){
									    	  month=month+(cal.get(Calendar.MONTH)+1);
									     }else{
									    	  month="0"+(cal.get(Calendar.MONTH)+1);
									     }
									     year=year+cal.get(Calendar.YEAR);
									     data.created=date+"-"+month+"-"+year+"   "+hour+":"+minute;
					    	  }
					    	  
					    	  
					    	  // Only rows whose URL ends in jpeg, jpg or png (in any case) are
					    	  // kept; rows with a null URL are dropped.
					    	  if(data.imageUrl != null && (data.imageUrl.toLowerCase().endsWith("jpeg") || data.imageUrl.toLowerCase().endsWith("jpg") || data.imageUrl.toLowerCase().endsWith("png"))){
					    		 
					    		  list.add(data);
					    	  }
				    		  
				    		  }
				    		  // A new adapter over the same list is set after every non-empty
				    		  // successful reply.
				    		  adapter=new GridAdapter(getApplicationContext(), list);
				    		  ((GridView)findViewById(R.id.grid)).setAdapter(adapter);
				    		  
				    	  }
					
				          }
					

				}

			} else if (responseData != null) {

				if (ViewUploadedDocmentsPharmacy.this != null) {
					
					// The message of a reply that is not a success is shown through
					// showSuccessDialog, so its OK button also runs that dialog's removal step.
					showSuccessDialog(responseData.getString("message"));
					

				}

			} else {
				if (getApplicationContext() != null) {
					// A null reply is treated as a network failure.
					Toast.makeText(getApplicationContext(),
							getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void showFailureDialog(String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ViewUploadedDocmentsPharmacy.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						
						dialog.dismiss();
						
					}
				});

		alertDialog.create().show();
	}
	
	/**
	 * Pressing OK dismisses the dialog, then removes the entry at pos if the list is not empty and
	 * refreshes the grid. An out-of-range index throws IndexOutOfBoundsException, which is caught
	 * and printed.
	 */
	public void showSuccessDialog(String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ViewUploadedDocmentsPharmacy.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						try {
							
							if(list.size()>0){
								
								list.remove(pos);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});

		alertDialog.create().show();
	}
	
	 /**
	  * One document row. created holds the formatted display string, not the server's raw
	  * timestamp.
	  */
	 private class ContainerData {
         
         public String name;
         private String imageUrl;
         public String created;
         public String documentId;
         
 }
	 

}

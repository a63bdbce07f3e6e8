/*
 * Requests a patient's uploaded documents from the server and shows them in a grid, each with its
 * name, creation time and a thumbnail picked from the URL's file extension. viewDocuments posts a
 * multipart form built from the stored token and three intent extras. getServerResponse parses a
 * reply whose requestKey is viewDocuments into the shared list and attaches a GridAdapter over
 * that same list. The click handler, the adapter and showSuccessDialog all index into this list,
 * so a grid position is a list index. A tap either hands the document URL back to the caller or
 * opens it in NewsEvents.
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
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUploadedDocmentsDoctorSide extends Activity{
	/**
	 * Rows are kept in server order, and the adapter holds this same list reference. Each
	 * successful response appends to it without clearing it first.
	 */
	private ArrayList<ContainerData> list;
	private GridAdapter adapter;
	private int pos;
	public ViewUploadedDocmentsDoctorSide() {
		// Creating the list here means it is non-null before onCreate runs and before any response
		// arrives.
		list=new ArrayList<ContainerData>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_uploaded_document);
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title), getAssets());
		findViewById(R.id.rl).setBackgroundResource(R.drawable.background_blurred);
		((TextView)findViewById(R.id.tv_title)).setText("View Documents"); //$NON-NLS-1$
		// The request goes out before the listeners are wired, and the grid stays empty until a
		// successful reply is parsed.
		viewDocuments();
		
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.playSound(getApplicationContext());
				finish();
				
			}
		});
		
		((GridView)findViewById(R.id.grid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UtilFunction.playSound(getApplicationContext());
				// Only the presence of the "finish" extra matters; its value is ignored. In that
				// mode the caller gets RESULT_OK with the document URL under "url" instead of a
				// viewer.
				if(getIntent()!=null && getIntent().getStringExtra("finish")!=null)
				{
					Intent i=new Intent();
					i.putExtra("url", list.get(position).imageUrl);
					setResult(RESULT_OK, i);
					finish();
				}
				else
				{
					Intent i=new Intent(ViewUploadedDocmentsDoctorSide.this, NewsEvents.class);
					i.putExtra("title", getResources().getString(R.string.view_documents)); //$NON-NLS-1$
					i.putExtra("url",list.get(position).imageUrl); //$NON-NLS-1$
					startActivity(i);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
			}
		});
	}
	
	public void viewDocuments() {

		// BROWSER_COMPATIBLE mode sends the fields as a plain multipart form.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(true);
			rBean.setMethodName("viewDocuments"); //$NON-NLS-1$
			// The fields sent are the stored "Token", plus the intent extras "result", "dop" and
			// "id" as type, doa and patientId. An exception while building the parts is only
			// logged, so no request is made and the grid stays empty.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()) //$NON-NLS-1$
					.getString("Token"))); //$NON-NLS-1$
			reqEntity.addPart("type", new StringBody(getIntent().getStringExtra("result"))); //$NON-NLS-1$ //$NON-NLS-2$
			reqEntity.addPart("doa", new StringBody(getIntent().getStringExtra("dop"))); //$NON-NLS-1$ //$NON-NLS-2$
			reqEntity.addPart("patientId", new StringBody(getIntent().getStringExtra("id"))); //$NON-NLS-1$ //$NON-NLS-2$
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	/**
	 * There are three outcomes: status SUCCESS fills the grid, any other non-null reply shows its
	 * "message", and a null reply shows a "Network Error" toast. JSON and other exceptions are
	 * printed and otherwise ignored.
	 */
	public void getServerResponse(JSONObject responseData) {

		try {

			if (responseData != null && !responseData.isNull("status") //$NON-NLS-1$
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) { //$NON-NLS-1$ //$NON-NLS-2$

				

				// The requestKey is compared case-insensitively, and replies for any other key are
				// ignored.
				if (responseData.getString("requestKey").equalsIgnoreCase("viewDocuments")) { //$NON-NLS-1$ //$NON-NLS-2$
					

					if(!responseData.isNull("response")) //$NON-NLS-1$
					   {
						// Expected shape: "response" is an array whose elements each wrap the
						// fields in a "PatientDocument" object.
						JSONArray array=responseData.getJSONArray("response"); //$NON-NLS-1$
						
					    if(array!=null && array.length()>0)
					    {
					    	 for(int i=0;i<array.length();i++)
							 {
							ContainerData data=new ContainerData();
							 
							 JSONObject obj=array.getJSONObject(i).getJSONObject("PatientDocument"); //$NON-NLS-1$
							 
							
							 if(!obj.isNull("name")) //$NON-NLS-1$
								 data.name=obj.getString("name"); //$NON-NLS-1$
							 
							 if(!obj.isNull("documentUrl")) //$NON-NLS-1$
								 data.imageUrl=obj.getString("documentUrl").replaceAll(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
								 
							 if(!obj.isNull("id")) //$NON-NLS-1$
								 data.documentId=obj.getString("id"); //$NON-NLS-1$
							 
							 // Any field that is absent or null is left null on the row. The row
							 // is still added.
							 if(!obj.isNull("created")) //$NON-NLS-1$
							 {
								 // The parsed milliseconds go into a Calendar in the device's
								 // default time zone, so the displayed time follows that zone.
								 long time=UtilFunction.convertTime(obj.getString("created"), "yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$ //$NON-NLS-2$
								 Calendar cal=Calendar.getInstance();
								 cal.setTimeInMillis(time);
								 String hour;
								 // Zero-pads to two digits: 14 gives "14", 7 gives "07", 0 gives
								 // "00". The ==0 branch yields the same text the else branch
								 // would.
								 if(cal.get(Calendar.HOUR_OF_DAY)>9)
									 hour=""+cal.get(Calendar.HOUR_OF_DAY); //$NON-NLS-1$
								 else if(cal.get(Calendar.HOUR_OF_DAY)==0)
									 hour="00"; //$NON-NLS-1$
								 else
									 hour="0"+cal.get(Calendar.HOUR_OF_DAY); //$NON-NLS-1$
								 
								 String minute;
								 if(cal.get(Calendar.MINUTE)>9)
									 minute=""+cal.get(Calendar.MINUTE); //$NON-NLS-1$
								 else if(cal.get(Calendar.MINUTE)==0)
									 minute="00"; //$NON-NLS-1$
								 else
									 minute="0"+cal.get(Calendar.MINUTE); //$NON-NLS-1$
								 
									String date;
									if(cal.get(Calendar.DAY_OF_MONTH)>9)
										date=cal.get(Calendar.DAY_OF_MONTH)+""; //$NON-NLS-1$
									else
										date="0"+cal.get(Calendar.DAY_OF_MONTH); //$NON-NLS-1$
									
									String month;
									// Calendar.MONTH is zero-based, so one is added: index 2
									// (March) gives 3, shown as "03".
									if((cal.get(Calendar.MONTH)+1)>9)
										month=(cal.get(Calendar.MONTH)+1)+""; //$NON-NLS-1$
									else
										month="0"+(cal.get(Calendar.MONTH)+1); //$NON-NLS-1$
									
									String year=""+cal.get(Calendar.YEAR); //$NON-NLS-1$
								 // Produces "DD-MM-YYYY   HH:mm" with three spaces. For example,
								 // day 5, month index 0, hour 9 and minute 4 give "05-01-<year>
								 // 09:04".
								 data.created=date+"-"+month+"-"+year+"   "+hour+":"+minute; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
							 }
							 list.add(data);
					    }
					    // A new adapter is built over the same list on every successful reply.
					    // With an empty array no adapter is set at all.
					    adapter=new GridAdapter(getApplicationContext(), list);
					    ((GridView)findViewById(R.id.grid)).setAdapter(adapter); //$NON-NLS-1$
					    }
					   
				  }
				}

			} else if (responseData != null) {
				// Server reported an error
				if ((ViewUploadedDocmentsDoctorSide.this != null))
					showSuccessDialog(responseData.getString("message")); //$NON-NLS-1$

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
	
	/**
	 * A cancelable message box whose OK button only dismisses it.
	 */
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
	 * Not cancelable, so the user must press OK. OK removes the element at pos when the list is
	 * non-empty and refreshes the grid. If no successful reply has created the adapter yet, or pos
	 * is out of range, the exception is caught and printed.
	 */
	public void showSuccessDialog(String message)
	{
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { //$NON-NLS-1$
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try
				{
					if(list.size()>0)
					{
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
	 * Binds rows from the list it was given, which is the activity's list. Removals there appear
	 * after notifyDataSetChanged.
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
	            // A cell is inflated only when no recycled view is offered. The ViewCache stored
	            // as its tag saves repeating findViewById on reuse.
	            if (rowView == null) {
	            	 LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            	 
	                rowView = inflater.inflate(R.layout.view_uploaded_document_list_item, null);
	                // configure view holder
	                viewCache = new ViewCache(rowView);
	                // The typeface is set once at inflation, and a recycled cell keeps it.
	                UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
	                rowView.setTag(viewCache);
	            } else {
	                viewCache = (ViewCache) rowView.getTag();
	            }
	            if (viewCache == null)
	                return null;
	            viewCache.name.setText(data.get(position).name);
	            viewCache.pic.setVisibility(View.VISIBLE);
	            viewCache.tv_document_date.setVisibility(View.VISIBLE);
	            viewCache.tv_document_date.setText(data.get(position).created);
	            // The null check comes first so the toLowerCase calls below never see null.
	            // Matching is by lowercase suffix with no dot required, so "SCAN.JPG" loads as an
	            // image.
	            if(data.get(position).imageUrl==null)
	            {
	            	viewCache.pic.setImageDrawable(null);
	            }
	            else if(data.get(position).imageUrl.toLowerCase().endsWith("jpeg") || data.get(position).imageUrl.toLowerCase().endsWith("jpg") || data.get(position).imageUrl.toLowerCase().endsWith("png")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	            {
	            	// Only jpeg, jpg and png URLs are fetched remotely through ImageLoader. The
	            	// other types get fixed icons.
	            	ImageLoader.getInstance(ViewUploadedDocmentsDoctorSide.this, R.drawable.image).DisplayImage(data.get(position).imageUrl, viewCache.pic);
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
	            	// Unknown types are cleared explicitly so a recycled cell does not keep an
	            	// earlier thumbnail.
	            	viewCache.pic.setImageDrawable(null);
	            }
	            return rowView;
		}
		
		
	}
	/**
	 * One grid entry. Any field stays null when the server omitted it.
	 */
	private class ContainerData
	{
		private String imageUrl;
		public String name,created,documentId;
	}
	
	/**
	 * Holds the cell's three views, looked up once per inflated cell.
	 */
	static class ViewCache {
        public final ImageView pic;
        public final TextView name;
        public final TextView tv_document_date;

        public ViewCache(View base) {
            this.pic = (ImageView) base.findViewById(R.id.iv_document_image);
            this.name=(TextView)base.findViewById(R.id.tv_document_name);
            this.tv_document_date=(TextView)base.findViewById(R.id.tv_document_date);
        }

    }

}

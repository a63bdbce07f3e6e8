/*
 * Shows the reminders for the date passed in the launching intent under "date", and lets the user
 * add, edit or delete them. onCreate wires the buttons and calls myReminders. getServerResponse
 * then branches on the reply's requestKey. A "myReminders" reply rebuilds listOfBean and sets a
 * fresh adapter; a "deleteReminder" reply marks a change and reloads. The adapter and the row
 * click handlers both read the listOfBean field, which each successful load replaces before the
 * new adapter is set. Child screens report back through onActivityResult, where result 12 reloads
 * the list and RESULT_OK closes this screen too.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.Helper;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewReminder extends Activity implements View.OnClickListener{
	/**
	 * Rows for ViewReminderAdapter; a successful "myReminders" reply replaces this list with a new
	 * one rather than clearing it, and until the first reply it is empty, so the list starts
	 * blank.
	 */
	private ArrayList<DataContainer> listOfBean=new ArrayList<DataContainer>();
	
	/**
	 * Starts at 0 and becomes 12 after a successful delete or a change reported by a child screen,
	 * so back and iv_back tell the caller to refresh.
	 */
	int resultcode=0;
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_reminder);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.btn_add_reminder).setOnClickListener(this);
		
		applyFonts();
		
		// The load is asynchronous, so the list stays empty until getServerResponse handles the
		// reply.
		myReminders();
	}
	
	
	
	private void applyFonts() {
		TextView tv=(TextView) findViewById(R.id.tv_title);
		UtilFunction.TypeFaceRegular(tv,getAssets());
		Button btn=(Button) findViewById(R.id.btn_add_reminder);
		UtilFunction.TypeFaceRegular(btn,getAssets());
	}



	@Override
	public void onBackPressed() {
		// Returns resultcode, so the caller gets 0 when nothing changed and 12 after a delete or a
		// reported edit.
		setResult(resultcode);
		finish();
	}


	@Override
	public void onClick(View v) {
		// The sound plays before the switch, so it plays for any clicked view routed here.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		
		case R.id.btn_add_reminder:
	
			Intent intent=new Intent(v.getContext(),SetReminder.class);
			// Forwards this screen's date so the new reminder belongs to the same day that is
			// listed here.
			intent.putExtra("date", getIntent().getStringExtra("date"));
			// onActivityResult ignores the request code and branches only on the result code, so
			// the value 1 has no effect there.
			startActivityForResult(intent,1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			
			break;
		
		case R.id.iv_back:
			setResult(resultcode);
			finish();
			break;
			
		case R.id.iv_home:
			// onActivityResult here passes RESULT_OK on the same way, so every screen above
			// closes.
			setResult(RESULT_OK);
			finish();
			break;
			
		}
	}
	
	
	/**
	 * Sends the stored token and the date extra as multipart fields; the method name set on rBean
	 * is what getServerResponse later matches against the reply's requestKey. Any exception while
	 * building or starting the request is logged and swallowed, and the current list stays on
	 * screen.
	 */
	public void myReminders() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("myReminders");
			reqEntity.addPart(
					"token",
					new StringBody(
							SharedPreferenceWriter.getInstance(this).getString(
									"Token")));
			reqEntity.addPart(
					"date",
					new StringBody(getIntent().getStringExtra("date")));
			NetworkHandler handler = new NetworkHandler(rBean);
			handler.execute(reqEntity);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + ex.toString());
		}
	}
	
	/**
	 * Same request shape as myReminders, carrying the reminder id; a successful reply sets
	 * resultcode and reloads the list.
	 */
	public void deleteReminder(String reminderId) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("deleteReminder");
			reqEntity.addPart(
					"token",
					new StringBody(
							SharedPreferenceWriter.getInstance(this).getString(
									"Token")));
			reqEntity.addPart(
					"reminderId",
					new StringBody(reminderId));
			NetworkHandler handler = new NetworkHandler(rBean);
			handler.execute(reqEntity);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + ex.toString());
		}
	}
	
	public void getServerResponse(JSONObject response) {
		try {
			// Success needs a non-null reply whose "status" is present and equals SUCCESS ignoring
			// case; a non-null failure shows its "message", and a null reply means a network
			// error.
			if (response!=null && !response.isNull("status")	&& response.getString("status").equalsIgnoreCase("SUCCESS")) {
				if(response.getString("requestKey").equalsIgnoreCase("myReminders")){
					// When "response" is null, neither the list nor the adapter changes, so the
					// old rows remain.
					if(!response.isNull("response")){
						JSONArray jsonArray = response.getJSONArray("response");
						// A fresh list is built, so an empty array leaves the screen with no rows
						// instead of stale ones.
						listOfBean=new ArrayList<DataContainer>();
						if(jsonArray!=null && jsonArray.length()>0){
						for (int i = 0; i < jsonArray.length(); i++) {
							DataContainer bean=new DataContainer();
							// Each element wraps its fields in a "Reminder" object; any field that
							// is absent or null stays null in the bean.
							JSONObject jobj=jsonArray.getJSONObject(i).getJSONObject("Reminder");
							if(!jobj.isNull("dayDetail")){
								bean.date=jobj.getString("dayDetail");
							}
							if(!jobj.isNull("location")){
								bean.location=jobj.getString("location");
							}
							if(!jobj.isNull("event_name")){
								bean.eventName=jobj.getString("event_name");
							}
							if(!jobj.isNull("id")){
								bean.id=jobj.getString("id");
							}
							if(!jobj.isNull("from")){
								bean.from=jobj.getString("from");
							}
							if(!jobj.isNull("to")){
								bean.to=jobj.getString("to");
							}
							listOfBean.add(bean);
						}
						((ListView)findViewById(R.id.list)).setAdapter(new ViewReminderAdapter());
						
						try {
							Helper.getListViewSizeGroup(
									(ListView) findViewById(R.id.list));
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
						else{
							((ListView)findViewById(R.id.list)).setAdapter(new ViewReminderAdapter());
							
							try {
								Helper.getListViewSizeGroup(
										(ListView) findViewById(R.id.list));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				else if(response.getString("requestKey").equalsIgnoreCase("deleteReminder")){
					// Set before reloading, so back still reports 12 even if the reload fails.
					resultcode=12;
					myReminders();
				}
			}else if(response!=null){
				// getString throws when "message" is missing; the catch below only prints the
				// stack trace, so no dialog appears.
				showFailureDialog(response.getString("message"));
			}else {
				Toast.makeText(this.getApplicationContext(),"Network Error", Toast.LENGTH_SHORT).show();				
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	public void showFailureDialog(String message) {
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    alertDialog.setCancelable(true);
	    alertDialog.setMessage(message);
	    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	    AlertDialog alert = alertDialog.create();
	    alert.show();
	}
	
	/**
	 * Every method reads the listOfBean field at call time, so the adapter reflects whichever list
	 * the field currently holds.
	 */
	private class ViewReminderAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {		
			return listOfBean.size();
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
			ViewCache viewcache;
			
			// Inflates a row only when there is no recycled view, and caches its child views in
			// the tag so later binds skip the lookups.
			if(convertView==null)
			{
				
					LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					convertView=layoutInflater.inflate(R.layout.reminder_view,null);
					viewcache=new ViewCache(convertView);
					convertView.setTag(viewcache);
				
			}
			else
			{
				viewcache=(ViewCache)convertView.getTag();
			}
			// This can only happen when a recycled view carries no ViewCache tag.
			if(viewcache==null)
				return null;
			
			UtilFunction.TypeFaceBold(viewcache.eventName,
					getAssets());
			
			UtilFunction.TypeFaceRegular(viewcache.from,
					getAssets());
			
			UtilFunction.TypeFaceRegular(viewcache.address,
					getAssets());
			
			viewcache.eventName.setText(listOfBean.get(position).eventName);
			viewcache.address.setText(listOfBean.get(position).location);
			// The "from" view shows the dayDetail value, not the bean's from field.
			viewcache.from.setText(listOfBean.get(position).date);
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position, not the one it was first built for.
			viewcache.ivEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getApplicationContext());
					Intent intent=new Intent(ViewReminder.this,EditReminder.class);
					intent.putExtra("loc",listOfBean.get(position).location);
					intent.putExtra("name", listOfBean.get(position).eventName);
					intent.putExtra("id", listOfBean.get(position).id);
					intent.putExtra("from", listOfBean.get(position).from);
					intent.putExtra("to", listOfBean.get(position).to);
					// Passes the listing date along with the row's fields, so EditReminder gets
					// the same day as this screen.
					intent.putExtra("date", getIntent().getStringExtra("date"));
					
					startActivityForResult(intent,1);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
			});
			viewcache.ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							ViewReminder.this);
					alertDialog.setCancelable(true);
					alertDialog.setMessage("Do you want to delete ?");
					alertDialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									UtilFunction.playSound(getApplicationContext());
									// The id is read at the time of the click from whatever list
									// the field then holds, at the position captured when the row
									// was bound.
									deleteReminder(listOfBean.get(position).id);
								}
							});
					alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					AlertDialog alert = alertDialog.create();
					alert.show();
				}
			});
			
			return convertView;
		}
	}
	/**
	 * Holds the child views of one reminder_view row so getView does not look them up on each
	 * bind.
	 */
	static class ViewCache
	{
		public final TextView eventName,from,address;
		public final ImageView ivEdit,ivDelete;
		public ViewCache(View baseview){

			eventName=(TextView) baseview.findViewById(R.id.tv_event_name);
			from=(TextView) baseview.findViewById(R.id.tv_from);
			address=(TextView) baseview.findViewById(R.id.tv_location);
			ivEdit=(ImageView) baseview.findViewById(R.id.iv_edit);
			ivDelete=(ImageView) baseview.findViewById(R.id.iv_delete);

		}
	}
	
	/**
	 * One reminder parsed from the reply; each field is null when the server omits it.
	 */
	private class DataContainer
	{
		public String eventName;
		public String location;
		public String id;
		public String date;
		public String from;
		public String to;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A 12 counts only when the child sent a data intent; a 12 with null data is ignored.
		if(resultCode==12 && data!=null){
			resultcode=12;
			myReminders();
		}else if(resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}

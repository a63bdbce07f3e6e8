/*
 * Lists the doctor's patient chat groups and lets the doctor open, rename, delete or create one.
 * myGroups (with the loader) and myGroups1 (with the loader turned off) post the same "myGroups"
 * request. getServerResponse rebuilds listOfBean from each ChatGroup in the reply and sets a fresh
 * PatientGroupAdapter on the list. Delete and rename send their own requests, and their success
 * replies call myGroups again so the list reloads. The list also reloads on every onResume and
 * when a detail or new-group screen returns RESULT_OK under request code 1.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientGroup extends Activity implements View.OnClickListener{
	/**
	 * Backing data for the adapter, replaced by a new list on each "myGroups" reply. The click
	 * handlers index it by list position, so it must match what the adapter currently shows.
	 */
	private ArrayList<Group> listOfBean;
	@Override
	protected void onResume() {
		// Refreshes on each resume with the loader turned off. onCreate also calls myGroups, so
		// the first launch sends two list requests.
		myGroups1();
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patientgrouplist);
		findViewById(R.id.iv_back).setOnClickListener(this);
		myGroups();
		// Ensures listOfBean is non-null before the first reply replaces it.
		listOfBean = new ArrayList<PatientGroup.Group>();
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_new_group).setOnClickListener(this);
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_new_group)), getAssets());

		((ListView)findViewById(R.id.lv_searchlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				Intent intent = new Intent(PatientGroup.this, PatientGroupDetail.class);
				intent.putExtra("title", listOfBean.get(position).name); 
				intent.putExtra("id",listOfBean.get(position).groupId); 
				// Request code 1 makes onActivityResult reload the groups when the detail screen
				// returns RESULT_OK.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		});

		((ListView)findViewById(R.id.lv_searchlist)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,final  long rowId) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(PatientGroup.this);
				dialog.setMessage("Do you want to delete this Group ?");
				dialog.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,int which) {
						// Uses the position captured at long-press time. The row is not removed
						// locally; the list reloads only after the delete reply succeeds.
						deleteGroup(listOfBean.get(position).groupId);
					}
				});
				dialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) 
					{

					}
				});
				dialog.show();
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
			break;
			case R.id.tv_new_group:{
				Intent intent = new Intent(this, NewGroupPatient.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			break;
		}
	}
	/**
	 * Sends "myGroups" for the stored token, limited to doctor-owned patient groups. Unlike
	 * myGroups1, it does not call setLoader(false).
	 */
	public void myGroups(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("myGroups");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupType", new StringBody("patient"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
		
	}
	public void myGroups1(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setMethodName("myGroups");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupType", new StringBody("patient"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
		
	}
	/**
	 * Sends "deleteGroup" for the given group id. listOfBean is left as it is until the success
	 * reply triggers a reload.
	 */
	public void deleteGroup(String id){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try 
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("deleteGroup");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupId", new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	public void editGroupName(String id,String name) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("editGroupName");
			reqEntity.addPart(
					"token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token")));
			// The name is encoded as UTF-8 so non-ASCII group names are sent intact. The other
			// parts are built without an explicit charset.
			reqEntity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
			reqEntity.addPart("groupId", new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Callback for server responses; handles each response according to
	 * its request key.
	 * @param responseData it contains data about server response or failure.
	 *
	 */
	public void getServerResponse(JSONObject responseData) {
		try 
		{
			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("myGroups"))
				{
					// Starts a fresh list so groups from an earlier reply are not kept.
					listOfBean = new ArrayList<PatientGroup.Group>();
					if(!responseData.isNull("response")){
						JSONArray array=responseData.getJSONArray("response");
						if(array!=null && array.length()>0){
							for (int i = 0; i < array.length(); i++) {
								Group gr=new Group();
								// Each element must wrap its data in a "ChatGroup" object. A
								// missing one throws JSONException and aborts the parse before the
								// new adapter is set.
								JSONObject obj=array.getJSONObject(i).getJSONObject("ChatGroup");
								if(!obj.isNull("unreadMessageCount"))
									gr.unreadCount=obj.getString("unreadMessageCount");
								if(!obj.isNull("id"))
									gr.groupId=obj.getString("id");
								if(!obj.isNull("name"))
									gr.name=obj.getString("name");
								listOfBean.add(gr);
							}
						}
						((ListView)findViewById(R.id.lv_searchlist)).setAdapter(new PatientGroupAdapter());
					}
				}else if (responseData.getString("requestKey").equalsIgnoreCase("deleteGroup")){
					// Delete and rename successes both reload the whole list, with the loader,
					// instead of editing listOfBean in place.
					myGroups();
				}else if (responseData.getString("requestKey").equalsIgnoreCase("editGroupName")){
					myGroups();
				}
			}
			else 
			{
				if(responseData != null )
				{
					// Any non-success reply, including one for delete or rename, shows the server
					// "message". A missing "message" throws and is only logged.
					showFailureDialog(responseData.getString("message"));
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}	

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void showFailureDialog(String message) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen and the new-group screen both use request code 1, so either one
		// returning RESULT_OK reloads the groups.
		if(requestCode==1 && resultCode==RESULT_OK){
			myGroups();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Reads the listOfBean field on every call rather than keeping a copy, so it always reflects
	 * the field's current list.
	 */
	public class PatientGroupAdapter extends BaseAdapter
	{
		public int getCount() {
			return listOfBean.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewCache viewCache;
			// Rows are recycled. A new row is inflated, styled with fonts and tagged with its
			// ViewCache only when convertView is null; otherwise the cached views are reused.
			if(convertView==null){
				final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.patientgroupitem, null);
				viewCache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(viewCache.tv_count, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_group_name, getAssets());
				convertView.setTag(viewCache);
			}
			else{
				viewCache = (ViewCache) convertView.getTag();
			}
			if(viewCache == null)
				return null;
			viewCache.tv_group_name.setText(listOfBean.get(position).name);
			// unreadCount must be an integer string or absent. "3" shows "3", while "0" or less,
			// or no count, hides the badge with INVISIBLE, keeping its space in the row.
			if(listOfBean.get(position).unreadCount != null && Integer.parseInt(listOfBean.get(position).unreadCount)>0){
				viewCache.tv_count.setText(listOfBean.get(position).unreadCount);
				viewCache.tv_count.setVisibility(View.VISIBLE);
			}else{
				viewCache.tv_count.setVisibility(View.INVISIBLE);
			}
			// The edit listener is reset on every bind so that a recycled row edits the group at
			// its current position, not the one it was first built for.
			viewCache.ivEdit.setVisibility(View.VISIBLE);
			viewCache.ivEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openEditNameDialog(listOfBean.get(position).groupId, listOfBean.get(position).name);
				}
			});
			
			return convertView;
		}
	}
	/**
	 * Holds a row's child views so binding avoids repeated findViewById lookups.
	 */
	static class ViewCache
	{
		public final TextView tv_group_name,tv_count;
		public final ImageView ivEdit;
		
		public ViewCache(View base)
		{
			tv_group_name=(TextView) base.findViewById(R.id.tv_group_name);
			tv_count=(TextView) base.findViewById(R.id.tv_count);
			ivEdit=(ImageView) base.findViewById(R.id.iv_edit);
		}
	}
	/**
	 * Fields stay null when the reply omits them. The adapter checks unreadCount for null, and a
	 * null name shows as empty text.
	 */
	public class Group{
		public String groupId;
		public String  name;
		public String unreadCount;
	}
	/**
	 * Reuses the name-edit dialog layout: the first-name field holds the group name and the
	 * last-name field is hidden.
	 */
	private void openEditNameDialog(final String id, String name) {

		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.editnamedialog);
		dialog.show();
		((EditText) dialog.findViewById(R.id.et_firstname)).setHint("Group Name");
		((EditText) dialog.findViewById(R.id.et_firstname)).setText(name);
		((EditText) dialog.findViewById(R.id.et_lastname)).setVisibility(View.GONE);
		dialog.findViewById(R.id.sendName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard from whichever dialog view has focus before the name is
				// checked.
				View view = dialog.getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// An empty name keeps the dialog open and shows a toast; a name of only spaces
				// still counts as non-empty. A valid name sends editGroupName and closes the
				// dialog before the reply arrives, and a successful reply reloads the list.
				if(!TextUtils.isEmpty(((EditText) dialog.findViewById(R.id.et_firstname)).getText())){
					editGroupName(id,((EditText) dialog.findViewById(R.id.et_firstname)).getText().toString());
					dialog.dismiss();
				}else{
					Toast.makeText(getApplicationContext(), "Please enter group name", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

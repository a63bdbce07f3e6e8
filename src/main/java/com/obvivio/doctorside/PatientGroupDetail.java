/*
 * Shows the patients in one doctor-owned group, loaded from the server, and lets the doctor open a
 * one-to-one or group chat, add patients chosen on a picker screen, or remove a member with a long
 * press. Each request is a multipart form carrying the stored token and the group id from the
 * launching intent, run through NetworkHandler with a RequestBean that names the request.
 * getServerResponse handles each reply by its requestKey. The listOfBean list is the shared state:
 * it is replaced on each list reply and read by the adapter, the click handlers and the duplicate
 * filter in onActivityResult. Add and delete replies both trigger a full reload.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientGroupDetail extends Activity implements View.OnClickListener
{
	/**
	 * Members as last loaded, in row order, so click handlers index it by row position. A
	 * successful groupUserLists reply replaces it as a whole; it is never edited in place.
	 */
	private ArrayList<GroupDetails> listOfBean;
	/**
	 * Comma-separated ids of newly picked patients, rebuilt from empty each time a picker result
	 * arrives.
	 */
	private String finalIds = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patientgroupdetaillist);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_add_patient).setOnClickListener(this);
		findViewById(R.id.tv_group_message).setOnClickListener(this);
		// Because onResume always follows onCreate, a first launch sends two list requests: this
		// one and the quiet one from onResume.
		groupUserLists();
		listOfBean = new ArrayList<PatientGroupDetail.GroupDetails>();
		((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		((ListView)findViewById(R.id.lv_searchlist)).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Hides the badge on the tapped row only; the count seen after returning comes
				// from the reload that onResume issues.
				view.findViewById(R.id.tv_count).setVisibility(View.INVISIBLE);
				Intent intent = new Intent(PatientGroupDetail.this, GroupMessage.class);
				intent.putExtra("type", "single");
				intent.putExtra("to_type", "patient");
				intent.putExtra("name", listOfBean.get(position).name);
				// The group id comes from the intent that opened this screen, and toId is the
				// tapped patient's id, so the chat is one patient within this group.
				intent.putExtra("groupId", getIntent().getStringExtra("id"));
				intent.putExtra("toId", listOfBean.get(position).id);
				// Request code 2 is not handled in onActivityResult; only code 1 is acted on.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		});
		
		((ListView)findViewById(R.id.lv_searchlist)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(PatientGroupDetail.this);
				dialog.setMessage("Do you want to delete this patient from Group ?");
				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Sends the member's id; a successful reply leads to a full reload in
						// getServerResponse.
						deleteMemberFromGroup(listOfBean.get(position).id);
					}
				});
				dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				dialog.show();
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
		appyFonts();
	}
	
	@Override
	protected void onResume()
	{
		// Reloads without the loader, so unread counts refresh quietly after returning from a chat
		// or the picker.
		groupUserLists1();
		super.onResume();
	}
	
	private void appyFonts() 
	{
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_add_patient)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_group_message)), getAssets());
		
	}

	/**
	 * Only builds and starts the request; the outcome is handled in getServerResponse under
	 * requestKey deleteMemberFromGroup. If building the parts throws, the error is logged and no
	 * request is sent.
	 */
	public void deleteMemberFromGroup(String id)
	{
		MultipartEntity reqEntity = new MultipartEntity(  HttpMultipartMode.BROWSER_COMPATIBLE); 
		try
		{
			// Setup the ASyncTask for task handling and response handling
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("deleteMemberFromGroup");

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("userId",	new StringBody(id));
			reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("id")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * id may be a comma-separated list built in onActivityResult, for example "7,9", and is sent
	 * as one part named "id", not "userId" as in delete.
	 */
	public void addMemberToGroup(String id)
	{
		MultipartEntity reqEntity = new MultipartEntity(  HttpMultipartMode.BROWSER_COMPATIBLE); 
		try
		{
			// Setup the ASyncTask for task handling and response handling
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("addMemberToGroup");

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("id",	new StringBody(id));
			reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("id")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.iv_back :
				finish();
				break;
			// Request code 1 links the picker's result to the add-member filter in
			// onActivityResult.
			case R.id.tv_add_patient :
				Intent intent = new Intent(PatientGroupDetail.this, PatientListWithSelectOption.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;
			case R.id.tv_group_message :
				Intent i1 = new Intent(PatientGroupDetail.this, GroupMessage.class);
				i1.putExtra("type", "group");
				// toId "0" together with type "group" addresses the whole group rather than one
				// patient.
				i1.putExtra("toId", "0");
				i1.putExtra("to_type", "group");
				i1.putExtra("name", getIntent().getStringExtra("title"));
				i1.putExtra("groupId", getIntent().getStringExtra("id"));
				startActivityForResult(i1, 2);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;
		}
	}
	
	/**
	 * Leaves the RequestBean loader setting at its default; groupUserLists1 is the same request
	 * with the loader turned off.
	 */
	public void groupUserLists()
	{
		MultipartEntity reqEntity = new MultipartEntity(  HttpMultipartMode.BROWSER_COMPATIBLE); 
		
		try
		{
			// Setup the ASyncTask for task handling and response handling
			
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("groupUserLists");
			reqEntity.addPart("token",	new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType",	new StringBody("doctor"));
			reqEntity.addPart("groupType",	new StringBody("patient"));
			reqEntity.addPart("groupId",	new StringBody(getIntent().getStringExtra("id")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	// Same request as groupUserLists, but without showing the loader
	public void groupUserLists1()
	{
		MultipartEntity reqEntity = new MultipartEntity(  HttpMultipartMode.BROWSER_COMPATIBLE); 
		
		try
		{
			// Setup the ASyncTask for task handling and response handling
			
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			// This call is the only difference from groupUserLists.
			rBean.setLoader(false);
			rBean.setMethodName("groupUserLists");
			reqEntity.addPart("token",	new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType",	new StringBody("doctor"));
			reqEntity.addPart("groupType",	new StringBody("patient"));
			reqEntity.addPart("groupId",	new StringBody(getIntent().getStringExtra("id")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	public void getServerResponse(JSONObject responseData)
	{
		try
		{
			// Success needs a non-null reply whose status is present and equals SUCCESS, ignoring
			// case. Any other status shows the server's message, and a null reply shows a network
			// error toast.
			if (responseData != null && !responseData.isNull("status")  && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("groupUserLists"))
				{
					// The list is replaced before parsing, so a missing or empty response array
					// yields an empty list and an empty adapter rather than stale rows.
					listOfBean = new ArrayList<PatientGroupDetail.GroupDetails>();
					if(!responseData.isNull("response"))
					{
						JSONArray array = responseData.getJSONArray("response");
						if(array != null && array.length() > 0)
						{
							for(int i = 0; i < array.length(); i++)
							{
								GroupDetails gr = new GroupDetails();
								// Each element wraps the patient under "Patient", and fields
								// missing there stay null. The name joins first and last with a
								// space: first_name "Ana" with a null last_name gives "Ana ". A
								// null first_name leaves name null.
								JSONObject obj = array.getJSONObject(i).getJSONObject("Patient");
								if(!obj.isNull("unreadMessageCount"))
									gr.unreadCount = obj.getString("unreadMessageCount");
								if(!obj.isNull("id"))
									gr.id = obj.getString("id");
								if(!obj.isNull("first_name"))
									gr.name = obj.getString("first_name") + " " + (obj.isNull("last_name") ? "" : obj.getString("last_name"));
								listOfBean.add(gr);
							}
						}						
					}
					((ListView)findViewById(R.id.lv_searchlist)).setAdapter(new PatientGroupAdapter());
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("deleteMemberFromGroup"))
				{
					// After a delete or an add, the full list is reloaded with the loader, so rows
					// and positions match the server again.
					groupUserLists();
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("addMemberToGroup"))
				{
					groupUserLists();
				}
			}
			else if (responseData != null)
			{
				// getString throws JSONException when "message" is absent; the catch below only
				// prints it, and no dialog appears.
				showFailureDialog(responseData.getString("message"));
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Network Error",Toast.LENGTH_SHORT).show();
			}
		}
		catch (JSONException je)
		{
			// Parse failures and other errors are only printed; the user sees nothing.
			je.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PatientGroupDetail.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	
	/**
	 * One member row. Every field is a raw string from the JSON and any of them may be null.
	 */
	public class GroupDetails
	{
		public String id;
		public String name;
		public String unreadCount;
	}
	
	/**
	 * Holds no data of its own and reads the outer listOfBean. getItem returns null, so callers
	 * look rows up in listOfBean by position.
	 */
	public class PatientGroupAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return listOfBean.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			ViewCache viewCache;
			// A ViewCache is built once per inflated row and kept as its tag. Fonts are set only
			// at inflation because recycled rows keep them.
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.patientgroupitem, null);
				viewCache = new ViewCache(row);
				UtilFunction.TypeFaceRegular(viewCache.tv_count, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_group_name, getAssets());
				row.setTag(viewCache);
			}
			else
			{
				viewCache = (ViewCache) row.getTag();
			}
			// The cache is null only for a recycled row with no tag, and then getView returns
			// null.
			if(viewCache == null)
				row = null;
			else
			{
				viewCache.tv_group_name.setText(listOfBean.get(position).name);
				// A null unreadCount shows no badge; otherwise it must parse as an integer.
				if(listOfBean.get(position).unreadCount != null && Integer.parseInt(listOfBean.get(position).unreadCount) > 0)
				{
					// For example, "3" shows a badge reading 3, while "0" falls to the else branch
					// and hides it. INVISIBLE keeps the badge's space in the row.
					viewCache.tv_count.setText(listOfBean.get(position).unreadCount);
					viewCache.tv_count.setVisibility(View.VISIBLE);
				}
				else
					viewCache.tv_count.setVisibility(View.INVISIBLE);
			}
			return row;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				// Cleared first so ids from an earlier pick never carry over.
				finalIds = "";
				if(data != null)
				{
					if(data.getStringExtra("ids") != null)
					{
						// StringTokenizer skips empty pieces, so "5,,7" yields 5 and 7.
						StringTokenizer st = new StringTokenizer(data.getStringExtra("ids"), ",");
						if(st != null)
						{
							// Keep only selected ids that are not already in the group
							while (true) 
							{
								String tok = st.nextToken();
								boolean flag = true;
								// A token is dropped when it matches an existing member id,
								// ignoring case. With member 5 and picks "5,7,9", finalIds becomes
								// "7,9". Repeats within the picks are kept, so "7,7" stays "7,7".
								for(int i = 0; i < listOfBean.size(); i++)
								{
									if(listOfBean.get(i).id.equalsIgnoreCase(tok))
									{
										flag = false;
										break;
									}
								}
								if(flag)
								{
									if(finalIds.equalsIgnoreCase(""))
										finalIds += tok;
									else
										finalIds += "," + tok;
								}
								if (!st.hasMoreTokens()) 
								{
									break;
								}
							}
							// If every pick is already a member, no request is sent and a toast
							// asks for a unique contact instead.
							if(!finalIds.equalsIgnoreCase(""))
							{
								addMemberToGroup(finalIds);
							}
							else
							{
								Toast.makeText(getApplicationContext(), "Please select at least one unique contact", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}
		// Runs for every request code, including the ignored code 2.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds a row's two TextViews, found once at inflation, so getView does not search the layout
	 * on each bind.
	 */
	static class ViewCache
	{

		public final TextView tv_group_name, tv_count;
		public ViewCache(View base)
		{
			this.tv_group_name = (TextView) base.findViewById(R.id.tv_group_name);
			this.tv_count = (TextView) base.findViewById(R.id.tv_count);
		}

	}
}

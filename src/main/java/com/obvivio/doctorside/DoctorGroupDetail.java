/*
 * Shows the doctors in one group, fetched from the server, and lets the user open a one-to-one or
 * group message screen, add doctors chosen in a picker, or, as owner, remove a doctor with a long
 * press. Each request is a multipart form built with the stored token and the group id from the
 * launching intent's "id" extra, and is sent through a NetworkHandler with a RequestBean that
 * names the method. getServerResponse takes the JSON replies and branches on "requestKey", whose
 * values equal those method names. A list reply replaces listOfBean, which the adapter, the row
 * click handlers and the duplicate filter all read by position. Add and delete replies trigger a
 * fresh list request, so the screen always redraws from server data.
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

/*
 * Here, this class will show list of all doctor added in current group.
 * Message can be sent to individual member and as well as to group from here.
 * Long click will give option to remove doctor from selected group.
 */
public class DoctorGroupDetail extends Activity implements View.OnClickListener
{
	/**
	 * Current group members, in the same order as the list rows; replaced as a whole on every
	 * successful groupUserLists reply.
	 */
	private ArrayList<GroupDetails> listOfBean;

	/**
	 * Comma-joined ids from the last picker result that are not yet members; reset to empty at the
	 * start of each result.
	 */
	private String finalIds = "";

	@Override
	protected void onResume()
	{
		// Reloads without a loader (see groupUserLists1) so unread counts refresh after returning
		// from a message screen; on first launch this runs after onCreate's request, so two list
		// requests go out.
		groupUserLists1();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorgroupdetaillist);
		/*
		 * Here decision will be taken on the basis of value of "owner". If it is "no", the owner-only controls are hidden.
		 */
		if (getIntent() != null)
		{
			if (getIntent().getStringExtra("owner") != null)
			{
				// Only the exact value "no" (any case) hides the ll container; a missing extra or
				// any other value leaves those controls visible.
				if (getIntent().getStringExtra("owner").equalsIgnoreCase("no"))
				{
					findViewById(R.id.ll).setVisibility(View.GONE);
				}
			}
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_add_patient).setOnClickListener(this);
		findViewById(R.id.tv_group_message).setOnClickListener(this);
		groupUserLists();
		// Starts empty so getCount, the click handlers and the duplicate filter have a list to
		// read until a list reply replaces it.
		listOfBean = new ArrayList<DoctorGroupDetail.GroupDetails>();
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		((ListView) findViewById(R.id.lv_searchlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Hides the unread badge at once; the real count comes back with the next list
				// reload in onResume.
				view.findViewById(R.id.tv_count).setVisibility(View.INVISIBLE);
				// Here, a separate activity will be opened with User detail and its Message with him.
				Intent intent = new Intent(DoctorGroupDetail.this, GroupMessage.class);
				intent.putExtra("type", "single");
				intent.putExtra("to_type", "doctor");
				intent.putExtra("name", listOfBean.get(position).name);
				intent.putExtra("groupId", getIntent().getStringExtra("id"));
				intent.putExtra("toId", listOfBean.get(position).id);
				// Request code 2 is not handled in onActivityResult; the refresh after messaging
				// comes from onResume instead.
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}

		});
		((ListView) findViewById(R.id.lv_searchlist)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				if (getIntent() != null)
				{
					if (getIntent().getStringExtra("owner") != null)
					{
						// Unlike the hide check in onCreate, removal needs the explicit value
						// "yes", so a missing owner extra gives no delete option.
						if (getIntent().getStringExtra("owner").equalsIgnoreCase("yes"))
						{
							// The id is read at press time because listOfBean can be replaced by a
							// reload before OK is tapped.
							final String memberId = listOfBean.get(position).id;
							AlertDialog.Builder dialog = new AlertDialog.Builder(DoctorGroupDetail.this);
							dialog.setMessage("Do you want to delete this doctor from Group ?");
							dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The member id is captured when the long press happens and
									// used when OK is pressed.
									deleteMemberFromGroup(memberId);
								}
							});
							dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
							dialog.show();
						}
					}
				}
				// Returns true even for non-owners, so the long press is always consumed and does
				// not also fire the item click.
				return true;
			}
		});
		applyFonts();
	}

	/**
	 * Posts token, userId and groupId; a successful reply makes getServerResponse reload the
	 * member list. Errors while building the form are only logged.
	 */
	public void deleteMemberFromGroup(String id)
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("deleteMemberFromGroup");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("userId", new StringBody(id));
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
	 * The id may hold several ids joined by commas (from onActivityResult), sent as one "id"
	 * field, e.g. "8,9".
	 */
	public void addMemberToGroup(String id)
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("addMemberToGroup");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("id", new StringBody(id));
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

	private void applyFonts()
	{
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_add_patient)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_group_message)), getAssets());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			finish();
			break;
		// The picker is filtered by the first member's speciality, so with an empty group (size 0)
		// nothing opens.
		case R.id.tv_add_patient:
			// This will open doctor list on basis of Speciality of this self group
			if (listOfBean != null)
			{
				if (listOfBean.size() > 0)
				{
					Intent intent = new Intent(DoctorGroupDetail.this, DoctorListWithSelectOption.class);
					intent.putExtra("key", listOfBean.get(0).speciality);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
			}

			break;
		case R.id.tv_group_message:

			Intent intent = new Intent(DoctorGroupDetail.this, GroupMessage.class);
			intent.putExtra("type", "group");
			// "0" marks the target as the whole group rather than one doctor; the group's title
			// becomes the screen name.
			intent.putExtra("toId", "0");
			intent.putExtra("to_type", "group");
			intent.putExtra("name", getIntent().getStringExtra("title"));
			intent.putExtra("groupId", getIntent().getStringExtra("id"));
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	public void groupUserLists()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("groupUserLists");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupType", new StringBody("doctor"));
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
	 * Same request as groupUserLists except setLoader(false), used from onResume for a silent
	 * refresh.
	 */
	public void groupUserLists1()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setMethodName("groupUserLists");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupType", new StringBody("doctor"));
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

	public void getServerResponse(JSONObject responseData)
	{
		try
		{

			// Success needs a non-null reply with a non-null "status" equal to "SUCCESS" in any
			// case; everything else goes to the failure branch.
			if ((responseData != null) && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				GroupDetails groupDetails;
				if (responseData.getString("requestKey").equalsIgnoreCase("groupUserLists"))
				{

					// The list is reset before parsing, so a reply with no "response" array leaves
					// an empty list and an empty adapter.
					listOfBean = new ArrayList<DoctorGroupDetail.GroupDetails>();
					if (!responseData.isNull("response"))
					{
						JSONArray array = responseData.getJSONArray("response");
						if (array != null)
						{
							if (array.length() > 0)
							{
								for (int i = 0; i < array.length(); i++)
								{
									groupDetails = new GroupDetails();
									// Each array element wraps the doctor under "Doctor"; if it is
									// absent, getJSONObject throws and the catch below ends the
									// update before a new adapter is set.
									JSONObject obj = array.getJSONObject(i).getJSONObject("Doctor");
									if (!obj.isNull("unreadMessageCount"))
									{
										groupDetails.unreadCount = obj.getString("unreadMessageCount");
									}
									if (!obj.isNull("id"))
									{
										groupDetails.id = obj.getString("id");
									}
									if (!obj.isNull("first_name"))
									{
										// A null last_name still keeps the space, e.g. first_name
										// "A" with no last name gives "A ".
										groupDetails.name = obj.getString("first_name") + " " + (obj.isNull("last_name") ? "" : obj.getString("last_name"));
									}
									if (!obj.isNull("specialityName"))
									{
										groupDetails.speciality = obj.getString("specialityName");
									}
									listOfBean.add(groupDetails);
								}
							}
						}
					}
					ListView listView = (ListView) findViewById(R.id.lv_searchlist);
					// A new adapter is set on every reload rather than notifying the old one.
					listView.setAdapter(new PatientGroupAdapter());
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase("deleteMemberFromGroup"))
				{
					groupUserLists();
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase("addMemberToGroup"))
				{
					groupUserLists();
				}
			}
			else
			{
				if (responseData != null)
				{
					// Shows the server's "message"; if that key is missing, getString throws and
					// the catch below swallows it with no dialog.
					showFailureDialog(responseData.getString("message"));
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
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

	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(DoctorGroupDetail.this);
		alertDialog.setCancelable(true);
		// Setting Dialog Message
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	public class PatientGroupAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Reads the field live, so it follows whichever list the latest reply stored.
			return listOfBean.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns no item; callers look members up in listOfBean by position instead.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewCache viewCache;
			// Inflates and caches the two TextViews only for new rows; recycled rows reuse the
			// ViewCache stored as the tag.
			if (convertView == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.patientgroupitem, null);
				viewCache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(((TextView) viewCache.tv_count), getAssets());
				UtilFunction.TypeFaceRegular(((TextView) viewCache.tv_group_name), getAssets());
				convertView.setTag(viewCache);
			}
			else
			{
				viewCache = (ViewCache) convertView.getTag();
			}

			// The cache is null only when a recycled view has no ViewCache tag, in which case null
			// is returned.
			if (viewCache == null)
			{
				convertView = null;
			}
			else
			{
				viewCache.tv_group_name.setText(listOfBean.get(position).name);
				// The badge shows only for a count above zero, e.g. "3" shows 3 while "0" or a
				// null count hides it.
				if (listOfBean.get(position).unreadCount != null && Integer.parseInt(listOfBean.get(position).unreadCount) > 0)
				{
					viewCache.tv_count.setText(listOfBean.get(position).unreadCount);
					viewCache.tv_count.setVisibility(View.VISIBLE);
				}
				else
				{
					viewCache.tv_count.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the row's two TextViews so they are looked up once per inflated view.
	 */
	static class ViewCache
	{
		public final TextView tv_count;
		public final TextView tv_group_name;

		public ViewCache(View base)
		{
			tv_group_name = (TextView) base.findViewById(R.id.tv_group_name);
			tv_count = (TextView) base.findViewById(R.id.tv_count);
		}
	}

	/**
	 * Fields stay null when the matching JSON key is null or absent.
	 */
	public class GroupDetails
	{
		public String id;
		public String name;
		public String unreadCount;
		public String speciality;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Handles only a successful picker result (request code 1); other results just go to
		// super.
		if ((requestCode == 1 && resultCode == RESULT_OK) && (data != null))
		{

			finalIds = "";
			if (data.getStringExtra("ids") != null)
			{
				// Example: members 5 and 7, picker returns "5,8,9"; 5 is skipped as a member and
				// finalIds becomes "8,9".
				StringTokenizer st = new StringTokenizer(data.getStringExtra("ids"), ",");
				if (st != null)
				{
					while (st.hasMoreTokens())
					{
						String tok = st.nextToken();
						boolean flag = true;
						// Checking whether this Id from dialog selected by user to add in current group is already selected or not
						for (int i = 0; i < listOfBean.size(); i++)
						{
							// Comparison ignores case; every member needs a non-null id here.
							if (listOfBean.get(i).id.equalsIgnoreCase(tok))
							{
								flag = false;
								break;
							}
						}
						if (flag)
						{
							// Commas go only between ids, so there is no leading comma.
							if (finalIds.equalsIgnoreCase(""))
							{
								finalIds += tok;
							}
							else
							{
								finalIds += "," + tok;
							}
						}
					}
					// If every chosen id is already a member, nothing is sent and the user is
					// asked to pick a new contact.
					if (!finalIds.equalsIgnoreCase(""))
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
		super.onActivityResult(requestCode, resultCode, data);
	}

}

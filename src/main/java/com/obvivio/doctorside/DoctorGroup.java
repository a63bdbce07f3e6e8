/*
 * Shows the doctor's chat groups in a list and lets the user open, rename, delete or leave them,
 * each change done through a multipart request. Every request method builds a RequestBean tagged
 * with the operation name, plus a form carrying the stored token, and hands both to a
 * NetworkHandler. getServerResponse then branches on the reply's requestKey, whose values match
 * those operation names. A myGroups reply rebuilds listOfBean and installs a fresh adapter, while
 * delete, rename and leave replies each send myGroups again so the list shows the change. Click
 * handlers and the adapter all read the shared listOfBean field by position, so a position always
 * refers to the list installed last.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

public class DoctorGroup extends Activity implements View.OnClickListener {

	/**
	 * Groups from the latest myGroups reply, indexed by list position; it is replaced as a whole
	 * when a new reply is parsed, never edited in place.
	 */
	private ArrayList<Group> listOfBean;

	@Override
	protected void onResume() {
		// Reloads the list whenever the screen returns to the foreground, using the variant
		// without the loading indicator; on first launch onCreate has already sent myGroups, so
		// both requests go out.
		myGroups1();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorgrouplist);

		findViewById(R.id.iv_back).setOnClickListener(this);

		// Created before any request is sent, so the field is not null when the listeners or the
		// adapter read it.
		listOfBean = new ArrayList<Group>();

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_new_group).setOnClickListener(this);

		myGroups();

		((ListView) findViewById(R.id.lv_searchlist))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

						// Owners ("yes" in any case) open the group detail screen with request
						// code 1, whose OK result reloads the list. Members go straight to the
						// group chat with code 2, which onActivityResult ignores.
						if (listOfBean.get(position).owner
								.equalsIgnoreCase("yes")) {

							Intent intent = new Intent(DoctorGroup.this,
									DoctorGroupDetail.class);

							intent.putExtra("title",
									listOfBean.get(position).name);
							intent.putExtra("id",
									listOfBean.get(position).groupId);
							intent.putExtra("owner",
									listOfBean.get(position).owner);
							startActivityForResult(intent, 1);
							overridePendingTransition(R.anim.right_to_left,
									R.anim.left_to_right);

						} else {
							Intent intent = new Intent(DoctorGroup.this,
									GroupMessage.class);
							intent.putExtra("type", "single");
							intent.putExtra("to_type", "doctor");
							intent.putExtra("name",
									listOfBean.get(position).name);
							intent.putExtra("groupId",
									listOfBean.get(position).groupId);
							// The chat is addressed to the group owner's id, taken from the parsed
							// ownerId.
							intent.putExtra("toId",
									listOfBean.get(position).ownerId);
							startActivityForResult(intent, 2);

						}
					}
				});

		((ListView) findViewById(R.id.lv_searchlist))
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// Owners are offered delete and members are offered leave. The group id is
						// read at the long press, so Ok acts on the pressed group even if the list
						// reloads meanwhile.
						final String groupId = listOfBean.get(position).groupId;
						if (listOfBean.get(position).owner
								.equalsIgnoreCase("yes")) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									DoctorGroup.this);
							dialog.setMessage("Do you want to delete this Group ?");
							dialog.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteGroup(groupId);
										}
									});
							dialog.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							dialog.show();
						} else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									DoctorGroup.this);
							dialog.setMessage("Do you want to leave this Group ?");
							dialog.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											leaveGroup(groupId);
										}
									});
							dialog.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
							dialog.show();
						}
						// Returning true consumes the long press, so the ordinary item click does
						// not also fire.
						return true;
					}
				});
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_title), getAssets());

		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_new_group), getAssets());

	}

	/**
	 * Sends only the token and the groupId. On SUCCESS, a reply with requestKey leaveGroup
	 * triggers a list reload. If building the form throws, the exception is logged and no request
	 * is sent.
	 */
	public void leaveGroup(String id) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("leaveGroup");

			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token")));
			reqEntity.addPart("groupId", new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Uses request code 1, the same code as the detail screen, so an OK result from either
		// screen reloads the list.
		case R.id.tv_new_group:
			Intent intent = new Intent(DoctorGroup.this,
					NewGroupDoctor.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);
			break;
		}
	}

	/**
	 * Reuses the two-field name dialog for a single group name: the last-name field is hidden and
	 * the first-name field is prefilled with the current name. On an empty entry the dialog stays
	 * open with a toast. It closes only after the rename request has been sent.
	 */
	private void openEditNameDialog(final String id, final String name) {

		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.editnamedialog);
		dialog.show();

		((EditText) dialog.findViewById(R.id.et_firstname)).setHint("Group Name");
		((EditText) dialog.findViewById(R.id.et_firstname)).setText(name);
		((EditText) dialog.findViewById(R.id.et_lastname)).setVisibility(View.GONE);

		dialog.findViewById(R.id.sendName).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyboard is hidden only when a view in the dialog holds focus,
						// because the window token comes from that view.
						View view = dialog.getCurrentFocus();
						if (view != null) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(view.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						if (!TextUtils.isEmpty(
								((EditText) dialog.findViewById(R.id.et_firstname)).getText())) {
							editGroupName(id, ((EditText) dialog.findViewById(R.id.et_firstname))
									.getText().toString());
							dialog.dismiss();
						} else {
							Toast.makeText(getApplicationContext(), "Please enter group name", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * The name part is built with UTF-8 given explicitly, so non-ASCII group names keep their
	 * characters. The token and groupId parts use StringBody's default charset.
	 */
	public void editGroupName(String id, String name) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("editGroupName");

			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token")));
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
	 * Asks for doctor-owned doctor groups, with the loader left at RequestBean's default. A reply
	 * carrying requestKey myGroups replaces the list in getServerResponse.
	 */
	public void myGroups() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("myGroups");

			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupType", new StringBody("doctor"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	// Same request as myGroups(), but without the loading indicator
	public void myGroups1() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setLoader(false);
			rBean.setMethodName("myGroups");

			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupType", new StringBody("doctor"));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Unlike leaveGroup, this request also sends ownerType doctor alongside the groupId.
	 */
	public void deleteGroup(String id) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("deleteGroup");

			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(
							getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupId", new StringBody(id));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Acts only on a non-null reply whose status equals SUCCESS in any case. A non-success reply
	 * shows its message in a dialog, and a null reply shows a Network Error toast. A JSONException
	 * or any other exception, such as a missing requestKey, is printed and otherwise ignored,
	 * leaving the current list as it was.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"myGroups")) {

					// A new list is built and replaces the field only when complete (a null
					// response gives an empty list), so click handlers and the adapter read the
					// new data through the field from then on.
					ArrayList<Group> groups = new ArrayList<Group>();
					if (!responseData.isNull("response")) {
						JSONArray array = responseData.getJSONArray("response");
						if (array != null && array.length() > 0) {
							// Each array element wraps its fields in a ChatGroup object. For
							// example, [{"ChatGroup":{"id":"7","name":"Ward","owner":"yes"}}]
							// yields one Group with groupId 7 and owner yes, while unreadCount and
							// ownerId stay null.
							for (int i = 0; i < array.length(); i++) {
								Group gr = new Group();
								JSONObject obj = array.getJSONObject(i)
										.getJSONObject("ChatGroup");
								// A field whose key is null or absent stays null. The adapter and
								// click handlers call owner.equalsIgnoreCase, so the server must
								// send owner for every group; a missing unreadCount shows no badge.
								if (!obj.isNull("unreadMessageCount")) {
									gr.unreadCount = obj
											.getString("unreadMessageCount");
								}
								if (!obj.isNull("id")) {
									gr.groupId = obj.getString("id");
								}
								if (!obj.isNull("name")) {
									gr.name = obj.getString("name");
								}
								if (!obj.isNull("owner")) {
									gr.owner = obj.getString("owner");
								}
								if (!obj.isNull("ownerId")) {
									gr.ownerId = obj.getString("ownerId");
								}
								groups.add(gr);

							}
						}
					}
					// A new adapter is installed instead of notifying the old one, so the ListView
					// rereads every row from the new list.
					listOfBean = groups;
					((ListView) findViewById(R.id.lv_searchlist))
							.setAdapter(new PatientGroupAdapter());
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"deleteGroup")) {
					// Delete, rename and leave replies carry no list data, so each success sends
					// myGroups again, with the loader shown.
					myGroups();
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"editGroupName")) {
					myGroups();
				} else if (responseData.getString("requestKey").equalsIgnoreCase(
						"leaveGroup")) {
					myGroups();
				}
			} else {
				if (responseData != null) {
					// The message is read with getString, so a failure reply without a message
					// throws; the exception is only printed and no dialog appears.
					showFailureDialog(responseData.getString("message"));
				} else {
					Toast.makeText(getApplicationContext(), "Network Error",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancelable dialog whose single OK button just dismisses it; getServerResponse shows it for
	 * every non-null reply that is not SUCCESS.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 1 with RESULT_OK reloads here. Returns from the chat (code 2) rely on
		// the reload in onResume.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			myGroups();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds one row's views, looked up once when the row is inflated and kept as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	static class ViewCache {
		public final TextView tv_group_name;
		public final TextView tv_count;
		public final ImageView ivEdit;

		public ViewCache(View base) {
			tv_group_name = (TextView) base.findViewById(R.id.tv_group_name);
			tv_count = (TextView) base.findViewById(R.id.tv_count);
			ivEdit = (ImageView) base.findViewById(R.id.iv_edit);
		}
	}

	/**
	 * Reads listOfBean on every call instead of keeping its own copy, so it shows whichever list
	 * the field holds. getView is the only method here that reads the group data.
	 */
	public class PatientGroupAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;

			ViewCache viewCache;
			// Fonts are applied only when a row is first inflated; a recycled row keeps them.
			if (vi == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.patientgroupitem, null);

				viewCache = new ViewCache(vi);
				UtilFunction.TypeFaceRegular(viewCache.tv_count, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_group_name, getAssets());
				vi.setTag(viewCache);
			} else {
				viewCache = (ViewCache) vi.getTag();
			}
			if (viewCache != null) {

				viewCache.tv_group_name.setText(listOfBean.get(position).name);
				// The badge appears only for a positive count: "3" shows 3, while "0" or a null
				// count hides it. INVISIBLE keeps the badge's space in the row.
				if (listOfBean.get(position).unreadCount != null && Integer.parseInt(listOfBean.get(position).unreadCount) > 0) {
					viewCache.tv_count.setText(listOfBean.get(position).unreadCount);
					viewCache.tv_count.setVisibility(View.VISIBLE);
				} else {
					viewCache.tv_count.setVisibility(View.INVISIBLE);
				}
				// Only owners see the edit icon; GONE removes its space from members' rows.
				if (listOfBean.get(position).owner.equalsIgnoreCase("yes")) {
					viewCache.ivEdit.setVisibility(View.VISIBLE);
				} else {
					viewCache.ivEdit.setVisibility(View.GONE);
				}

				// The listener is set again on every bind because a recycled row may now show
				// another position. It reads the list at click time, so it acts on whatever list
				// is installed then.
				viewCache.ivEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openEditNameDialog(listOfBean.get(position).groupId,
								listOfBean.get(position).name);
					}
				});
			} else {
				vi = null;
			}
			return vi;
		}
		
	}

	/**
	 * Holds one group parsed from the ChatGroup JSON, with every field kept as the string the
	 * server sent. unreadCount is parsed as an integer by the adapter, and owner is compared to
	 * yes ignoring case.
	 */
	public class Group {

		public String name;
		public String owner;
		public String ownerId;
		public String groupId;
		public String unreadCount;
	}

}

/*
 * Shows the chat groups of one doctor, whose id and name arrive as intent extras, and lets a
 * patient ask to join a group or, when there are none, ask for a new one. onCreate wires the list
 * and calls getDoctorGroups. Each request method posts a multipart form carrying the doctorId
 * extra and the Token_PATIENT preference. getServerResponse handles the JSON replies by their
 * requestKey, compared against the same names given to setMethodName. The group rows live in
 * listOfBean, which the reply handler replaces and both the click listener and PatientGroupAdapter
 * read; a successful join or new-group request ends in showSuccessDialog, which returns RESULT_OK
 * with a data extra and closes the screen.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorChatGroup extends Activity implements View.OnClickListener{

	/**
	 * Text of the placeholder row shown when the doctor has no groups; onCreate resets it to the
	 * chosen language, and the click listener compares a row's name against it to tell the
	 * placeholder from a real group.
	 */
	private String message = "There are no groups. Click here to create new group";

	@Override
	protected void onResume() {
		super.onResume();

		// The LANG preference picks Hindi when it equals hi, ignoring case, and English for any
		// other value; the choice is applied to the base context's resources each time the screen
		// resumes.
		String lang = SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG");
		if(lang.equalsIgnoreCase("hi")){

			Locale locale = new Locale("hi"); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		}else {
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
		setContentView(R.layout.doctor_screen_chat);

		String lang = SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG");
		// Same LANG test as onResume; the message picked here is what getServerResponse puts into
		// the placeholder row, so it must be set before getDoctorGroups runs below.
		if(lang.equalsIgnoreCase("hi")){

			message = "इस डॉक्टर का कोई ग्रुप नहीं हैं नया ग्रुप बनाने के लिए आवेदन भेजें";

		}else{
			message = "There are no groups. Click here to create new group";
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_gender).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));

		((ListView)findViewById(R.id.lv_favorite)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Ignores clicks while the list is empty; arg2 is the row position, which matches
				// the listOfBean index because PatientGroupAdapter shows the list in order.
				if(listOfBean != null && listOfBean.size() > 0){
					// The placeholder row asks for a new group instead of joining one
					if(message.equalsIgnoreCase(listOfBean.get(arg2).name)){
						requestNewGroup();
					}else{
						sendChatGroupRequest(listOfBean.get(arg2).groupId);
					}
				}	
			}
		});

		initView();
		// Starts the group fetch; the list has no adapter until the reply arrives.
		getDoctorGroups();

		((EditText)findViewById(R.id.search_et)).setVisibility(View.GONE);

		// Loads a banner ad into the layout's AdView with a default request.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with RESULT_OK and non-null data makes this screen pass RESULT_OK up and close
		// too; any other result leaves it open.
		if(resultCode == Activity.RESULT_OK && data != null){
			setResult(Activity.RESULT_OK);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView(){

		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_title)), getAssets());
	}

	public void onClick(View v) {
		// Plays the click sound for any click before checking the id; only the back button is
		// handled.
		UtilFunction.playSound(getApplicationContext());
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/********************** Patient specific code **********************/

	/******************  Service *******************/

	public void getDoctorGroups(){

		// Fetches the doctor's groups under the name getDoctorGroups, with the doctorId extra and
		// the patient token as form fields; an exception while building the form is printed and
		// the fetch is dropped.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(DoctorChatGroup.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("getDoctorGroups");

			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void sendChatGroupRequest(String groupId){

		// Same form as getDoctorGroups plus the chosen groupId, named sendChatGroupRequest; a
		// success reply opens showSuccessDialog with the server's message.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(DoctorChatGroup.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("sendChatGroupRequest");

			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("groupId", new StringBody(groupId));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void requestNewGroup(){

		// Asks for a new group by sending the literal groupId "0" with the same doctorId and
		// token; reached when the placeholder row is tapped.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(DoctorChatGroup.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("requestNewGroup");

			reqEntity.addPart("doctorId", new StringBody(getIntent().getStringExtra("doctorId")));
			reqEntity.addPart("groupId", new StringBody("0"));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/******************  Callback *******************/


	public void getServerResponse(JSONObject responseData){
		try{
			// A reply counts as success only when it is non-null and has a non-null status equal
			// to SUCCESS in any case; anything else falls to the failure branch below.
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")){

				if(responseData.getString("requestKey").equalsIgnoreCase("getDoctorGroups")){

					// The list is replaced before parsing, so a reply whose response field is null
					// leaves listOfBean empty and sets no new adapter.
					listOfBean = new ArrayList<Group>();

					if(!responseData.isNull("response")){

						JSONArray array = responseData.getJSONArray("response");

						if(array != null && array.length() > 0){

							for(int i=0;i<array.length();i++){

								Group gr = new Group();
								// Each array entry wraps its fields in a ChatGroup object; fields
								// that are missing or null stay null on the Group.
								JSONObject obj = array.getJSONObject(i).getJSONObject("ChatGroup");

								if(!obj.isNull("unreadMessageCount")){
									gr.unreadCount = obj.getString("unreadMessageCount");
								}

								if(!obj.isNull("id")){
									gr.groupId = obj.getString("id");
								}

								if(!obj.isNull("name")){
									gr.name = obj.getString("name");
								}

								listOfBean.add(gr);
							}

							((ListView)findViewById(R.id.lv_favorite)).setAdapter(new PatientGroupAdapter());
						}else{

							// An empty array becomes one placeholder row named with message, with
							// count and id "0"; the click listener recognises it by that name and
							// calls requestNewGroup.
							Group gr = new Group();
							gr.unreadCount = "0";
							gr.groupId = "0";
							gr.name = message;
							listOfBean.add(gr);

							((ListView)findViewById(R.id.lv_favorite)).setAdapter(new PatientGroupAdapter());
						}
					}
				}else if(responseData.getString("requestKey").equalsIgnoreCase("sendChatGroupRequest")){

					showSuccessDialog(responseData.getString("message"));
				}else if(responseData.getString("requestKey").equalsIgnoreCase("requestNewGroup")){

					showSuccessDialog(responseData.getString("message"));
				}
			}else{
				if(responseData!=null){
					// A non-null failure reply shows its message in a cancellable dialog; a null
					// reply shows only a network-error toast.
					showFailureDialog(responseData.getString("message"));
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}
		}catch(JSONException je){
			je.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Cancellable dialog whose OK button only dismisses it, so the user stays on this screen.
	 */
	public void showFailureDialog(String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(DoctorChatGroup.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Not cancellable, so the user must press OK; that sets RESULT_OK with an empty data extra and
	 * finishes, which DoctorScreenChat's onActivityResult treats as the signal to close as well.
	 */
	public void showSuccessDialog(String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(DoctorChatGroup.this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent in = new Intent();
				in.putExtra("data", "");
				setResult(Activity.RESULT_OK,in);
				finish();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Holds a row's two text views so recycled rows skip findViewById; stored as the row view's
	 * tag.
	 */
	static class ViewCache{
		public final TextView tv_group_name;
		public final TextView tv_count;

		public ViewCache(View base){
			tv_group_name = (TextView) base.findViewById(R.id.tv_group_name);
			tv_count = (TextView) base.findViewById(R.id.tv_count);
		}
	}

	/**
	 * One list row; fields stay null when the reply omits them, except in the placeholder row
	 * where all three are set.
	 */
	public class Group {
		public String groupId;
		public String unreadCount;
		public String name;
	}

	/**
	 * Reads the activity's listOfBean field directly, so it shows whatever list getServerResponse
	 * last built.
	 */
	public class PatientGroupAdapter extends BaseAdapter{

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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewCache viewCache = null;

			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)
						DoctorChatGroup.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// New rows are inflated and given the regular font once; reused rows take their
				// cache from the tag.
				convertView = inflater.inflate(R.layout.patientgroupitem, null);
				viewCache = new ViewCache(convertView);

				UtilFunction.TypeFaceRegular(viewCache.tv_count,getAssets());
				UtilFunction.TypeFaceRegular(viewCache.tv_group_name,getAssets());

				convertView.setTag(viewCache);

			}else{
				viewCache = (ViewCache) convertView.getTag();
			}

			if(viewCache == null)
				return null;
			else{
				viewCache.tv_group_name.setText(listOfBean.get(position).name);

				// The count view is hidden on every row, so only the group name shows.
				viewCache.tv_count.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Current rows, shared by the click listener, getServerResponse and PatientGroupAdapter;
	 * starts empty.
	 */
	private ArrayList<Group> listOfBean = new ArrayList<Group>();
}

/*
 * Lists the doctors of one speciality, given as the key extra, lets the patient filter them by
 * name, and opens DoctorChatGroup for the tapped doctor. onCreate sets the title to the speciality
 * and calls searchWithLocationSpeciality, whose getDoctorsBySpeciality reply getServerResponse
 * parses into originallistOfBean and listOfBean and binds through FavoriteAdapter. The search
 * box's watcher rebuilds listOfBean from originallistOfBean on each edit and hands it to the
 * adapter. When DoctorChatGroup returns RESULT_OK with data, this screen passes the same result
 * back and closes.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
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

public class DoctorScreenChat extends Activity implements View.OnClickListener{

	@Override
	protected void onResume() {
		super.onResume();

		// Applies Hindi when LANG equals hi in any case and English otherwise, on every resume,
		// matching DoctorChatGroup.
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

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_gender).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("key"));

		((ListView)findViewById(R.id.lv_favorite)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes the filtered listOfBean, so the doctor opened is the one shown at
				// that row; its id and name become the doctorId and name extras DoctorChatGroup
				// reads.
				UtilFunction.playSound(getApplicationContext());
				Intent intent = new Intent(DoctorScreenChat.this, DoctorChatGroup.class);
				intent.putExtra("doctorId", listOfBean.get(arg2).unique_id);
				intent.putExtra("name", listOfBean.get(arg2).name);
				// Request code 1; onActivityResult ignores the code and checks only the result
				// code and data.
				startActivityForResult(intent,1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		});

		initView();
		// Fetches the doctors; the adapter and rows appear only when the reply holds at least one
		// doctor.
		searchWithLocationSpeciality();

		((EditText)findViewById(R.id.search_et)).addTextChangedListener(watcher);	
	}

	/**
	 * Only afterTextChanged does work; the other two callbacks are empty.
	 */
	TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

			// Case-insensitive filter of the doctor list by name
			listOfBean = new ArrayList<DoctorScreenChat.ContainerData>();
			// Rebuilds from the full list on each edit, so deleting characters brings rows back;
			// an empty query keeps every doctor with a name, and doctors with a null name are
			// always dropped. For example, the query "AB" keeps a name "xaby", since both
			// lowercase to contain "ab".
			for(ContainerData bean : originallistOfBean){
				if(bean.name != null){
					if(bean.name.toLowerCase().contains(s.toString().toLowerCase())){
						listOfBean.add(bean);
					}
				}
			}
			// fvAdapter stays null until the first reply with doctors, so typing earlier only
			// rebuilds listOfBean.
			if(fvAdapter != null){
				fvAdapter.initializeList(listOfBean);
				fvAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any RESULT_OK with data from DoctorChatGroup closes this screen too, passing RESULT_OK
		// and an empty data extra further back.
		if(resultCode == Activity.RESULT_OK && data != null){

			Intent intent=new Intent();
			intent.putExtra("data", "");
			setResult(Activity.RESULT_OK,intent);
			finish();

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView(){

		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_title)), getAssets());
	}

	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/********************** Patient specific code **********************/

	/******************  Service *******************/

	public void searchWithLocationSpeciality(){
	
		// Posts the speciality extra and patient token as a multipart form under the name
		// getDoctorsBySpeciality; an exception while building it is printed and logged, and
		// nothing is fetched.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(DoctorScreenChat.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			rBean.setMethodName("getDoctorsBySpeciality");
	
			reqEntity.addPart("speciality", new StringBody(getIntent().getStringExtra("key")));
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
	
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
	
		}catch(Exception e){
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}
	/******************  Callback *******************/


	public void getServerResponse(JSONObject responseData){
		try{
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")){

				if(responseData.getString("requestKey").equalsIgnoreCase("getDoctorsBySpeciality")){
					// Both lists are replaced before parsing, so a reply with a null or empty
					// response leaves them empty and binds no new adapter.
					listOfBean = new ArrayList<DoctorScreenChat.ContainerData>();
					originallistOfBean = new ArrayList<DoctorScreenChat.ContainerData>();

					if(!responseData.isNull("response")){

						JSONArray array = responseData.getJSONArray("response");

						if(array != null && array.length() > 0){

							for(int i=0;i<array.length();i++){

								ContainerData bean = new ContainerData();
								// Each entry nests its fields under Doctor; missing or null fields
								// stay null on the row.
								JSONObject obj = array.getJSONObject(i).getJSONObject("Doctor");

								if(!obj.isNull("id")){
									bean.unique_id = obj.getString("id");
								}

								if(!obj.isNull("first_name")){
									// Name is "first last", or just the first name when last_name
									// is absent or null.
									bean.name = obj.getString("first_name") + (obj.isNull("last_name") ? "" : " " + obj.getString("last_name"));
								}

								if(!obj.isNull("ImageUrl")){
									bean.imageUrl = obj.getString("ImageUrl");
								}
								listOfBean.add(bean);

							}
							// Both fields point at the same list here; the watcher later assigns a
							// new list to listOfBean, so filtering never changes
							// originallistOfBean.
							originallistOfBean = listOfBean;
							fvAdapter = new FavoriteAdapter(this, listOfBean);
							((ListView)findViewById(R.id.lv_favorite)).setAdapter(fvAdapter);
						}
					}
				}
			}else{
				// A non-null failure reply shows its message in a dialog; a null reply shows a
				// network-error toast.
				if(responseData!=null){
					if(this != null)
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
	 * Cancellable dialog whose OK button only dismisses it.
	 */
	public void showFailureDialog(String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(DoctorScreenChat.this);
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
	 * getCount and getItem use the adapter's own data list, which initializeList swaps; getView
	 * reads the activity's listOfBean, and the watcher passes that same list to initializeList.
	 */
	private class FavoriteAdapter extends BaseAdapter{
		private LayoutInflater   inflater;
		private ArrayList<ContainerData> data;


		public FavoriteAdapter(Context con,ArrayList<ContainerData> data){

			this.data 	 = data;
			inflater 	 = LayoutInflater.from(con);
		}

		/**
		 * Replaces the list without notifying; the watcher follows it with notifyDataSetChanged.
		 */
		public void initializeList(ArrayList<ContainerData> data) {

			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		public long getItemId(int arg0) {

			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewCache viewCache = null;

			// Rows are inflated and given the regular font once, then reused through the tag.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)
						DoctorScreenChat.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.doctor_view_chat, null);
				viewCache = new ViewCache(convertView);

				UtilFunction.TypeFaceRegular(viewCache.name,getAssets());

				convertView.setTag(viewCache);
			}else{
				viewCache = (ViewCache) convertView.getTag();
			}

			if(viewCache == null)
				return null;
			else{
				viewCache.name.setText(listOfBean.get(position).name);
				
				// The certified badge is hidden on every row.
				viewCache.iv_certified.setVisibility(View.GONE);

				// Shows imageUrl in the profile view through the ImageLoader instance obtained
				// with the profile_default drawable.
				ImageLoader.getInstance(DoctorScreenChat.this, R.drawable.profile_default).DisplayImage(listOfBean.get(position).imageUrl, viewCache.profilePic);
			}
			return convertView;
		}

	}

	/**
	 * Row views kept as the row's tag so reused rows skip repeat lookups.
	 */
	static class ViewCache{
		public final TextView name;
		public final ImageView profilePic;
		public final ImageView iv_certified;

		public ViewCache(View base){
			name = (TextView) base.findViewById(R.id.tv_name);
			profilePic = (ImageView) base.findViewById(R.id.iv_profile_pic);
			iv_certified = (ImageView) base.findViewById(R.id.iv_certified);
		}
	}

	/**
	 * One doctor row; unique_id becomes the doctorId extra, and fields stay null when the reply
	 * lacks them.
	 */
	private class ContainerData{

		public String name;
		private String imageUrl;
		public String unique_id;

	}

	private FavoriteAdapter fvAdapter;

	/**
	 * Full list from the last reply, replaced only by getServerResponse, while listOfBean holds
	 * the filtered rows the list shows.
	 */
	private ArrayList<ContainerData> originallistOfBean = new ArrayList<DoctorScreenChat.ContainerData>();
	private ArrayList<ContainerData> listOfBean = new ArrayList<DoctorScreenChat.ContainerData>();
}

/*
 * Shows the doctors of one speciality as a checkable list and returns the ids of the chosen
 * doctors to the calling activity. At creation it posts the speciality and the stored token as a
 * multipart request. getServerResponse turns a successful reply into ContactBean rows for
 * ContactAdapter. The adapter and the activity share the same ArrayList of beans, so checks
 * toggled on a row, or set by the select-all checkbox, are what the done button reads. Releasing
 * done joins the checked ids and finishes with RESULT_OK, or shows a toast if none are checked.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.ContactBean;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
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

public class DoctorListWithSelectOption extends Activity implements View.OnClickListener,View.OnTouchListener
{
	/**
	 * Stays null until the first successful reply builds it, so select-all taps before then do
	 * nothing.
	 */
	private ContactAdapter adapter;
	/**
	 * The adapter holds this same list object, so each bean's checked flag is shared between row
	 * taps, select-all and the done button.
	 */
	private ArrayList<ContactBean> listOfBean;
	/**
	 * Comma-separated ids of the checked doctors, not addresses. It is rebuilt from empty on every
	 * release of the done button.
	 */
	private String emails="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Any failure during setup is only printed, which can leave the screen partly wired.
		try
		{
			setContentView(R.layout.patientlist);
			listOfBean=new ArrayList<ContactBean>();
			findViewById(R.id.contact_iv_back).setOnClickListener(DoctorListWithSelectOption.this);
			findViewById(R.id.iv_back).setOnClickListener(DoctorListWithSelectOption.this);
			((TextView)findViewById(R.id.tv_rotine)).setText("Add Doctor");
			((TextView)findViewById(R.id.tv_title)).setText("Doctor List");
			// The done button uses a touch listener rather than a click listener so that it can
			// tint on press and restore on release or cancel.
			findViewById(R.id.rl_done).setOnTouchListener(DoctorListWithSelectOption.this);
			applyFonts();
			// The list stays empty until the reply to this request arrives.
			getDoctorsBySpeciality();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * function used to apply fonts to the layout
	 */
	private void applyFonts()
	{
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),this.getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_contact_upperboard_text),this.getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine),this.getAssets());
		UtilFunction.TypeFaceRegular((EditText)findViewById(R.id.et_search),this.getAssets());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Press tints the done button. Release restores it and tries to return the selection.
		// Cancel only restores it.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			UtilFunction.playSound(getApplicationContext());
			if(v.getId()==R.id.rl_done)
			{
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			if(v.getId()==R.id.rl_done)
			{
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				Intent intent = new Intent();
				emails="";
				// Example: beans with ids 4, 9 and 12, where 4 and 12 are checked, give "4,12".
				// The first match is written without a leading comma.
				for(int i=0;i<listOfBean.size();i++)
				{
					if(listOfBean.get(i).checked)
					{
						if(emails.equalsIgnoreCase("")) {
							emails=listOfBean.get(i).id+"";
						}
						else {
							emails=emails+","+listOfBean.get(i).id;
						}
					}
				}
				// With nothing checked the activity stays open and only shows a toast.
				if(!emails.equalsIgnoreCase("")) {
					intent.putExtra("ids", emails);
					setResult(Activity.RESULT_OK,intent);
					finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please select atleast one doctor", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			if(v.getId()==R.id.rl_done)
			{
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		// Returning true consumes every event on the done button, so the later UP and CANCEL
		// events reach this method.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) 
	{
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) 
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.contact_iv_back:
			if(adapter != null)
			{
				CheckBox cb=(CheckBox)findViewById(R.id.contact_iv_back);
				// The checkbox has already toggled when the click arrives, so its new state sets
				// every bean to checked or to unchecked.
				if(cb.isChecked())
				{
					for(int i=0;i<listOfBean.size();i++)
					{
						listOfBean.get(i).checked=true;
					}
					// The same list is passed back in. notifyDataSetChanged redraws every row's
					// check icon.
					adapter.listinitial(listOfBean);
					adapter.notifyDataSetChanged();
				}
				else
				{
					for(int i=0;i<listOfBean.size();i++)
					{
						listOfBean.get(i).checked=false;
					}
					adapter.listinitial(listOfBean);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * function to hit service to get doctors list
	 */
	public void getDoctorsBySpeciality()
	{
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean=new RequestBean();
			rBean.setActivity(DoctorListWithSelectOption.this);
			rBean.setMethodName("getDoctorsBySpeciality");
			// The speciality comes from the "key" intent extra, and the token from the shared
			// preference "Token".
			reqEntity.addPart("speciality",new StringBody(getIntent().getStringExtra("key")));
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(DoctorListWithSelectOption.this).getString("Token")));
			// The request bean carries this activity and the method name. The name comes back as
			// requestKey and is matched in getServerResponse.
			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception="+e.toString());
		}
	}

	/**
	 * function to get webservice response to the doctors list request
	 * @param responseData response data
	 */
	public void getServerResponse(JSONObject responseData) 
	{
		try 
		{
			// Only a non-null reply whose status is present and equals SUCCESS, in any case, is
			// treated as data.
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				// A successful reply with a different requestKey is ignored.
				if(responseData.getString("requestKey").equalsIgnoreCase("getDoctorsBySpeciality"))
				{
					// A fresh list replaces the old one, so a reload drops all earlier checks.
					listOfBean=new ArrayList<ContactBean>();
					if(!responseData.isNull("response"))
					{
						JSONArray array=responseData.getJSONArray("response");
						for(int i=0;i<array.length();i++)
						{
							ContactBean bean=new ContactBean();
							// With no first_name the bean keeps its default name. With first_name
							// but no last_name the name is the first name alone.
							if(!array.getJSONObject(i).getJSONObject("Doctor").isNull("first_name"))
							{
								if(!array.getJSONObject(i).getJSONObject("Doctor").isNull("last_name"))
									bean.name=array.getJSONObject(i).getJSONObject("Doctor").getString("first_name")+" "+array.getJSONObject(i).getJSONObject("Doctor").getString("last_name");
								else
									bean.name=array.getJSONObject(i).getJSONObject("Doctor").getString("first_name");
							}
							// getString throws if id or ImageUrl is missing. The loop then ends in
							// the JSONException catch, and no adapter is set.
							bean.id=array.getJSONObject(i).getJSONObject("Doctor").getString("id");
							bean.imageurl=array.getJSONObject(i).getJSONObject("Doctor").getString("ImageUrl");
							listOfBean.add(bean);
						}
						// The adapter gets this list by reference, so it sees later changes to
						// these beans.
						adapter = new ContactAdapter(DoctorListWithSelectOption.this, listOfBean);
						((ListView)findViewById(R.id.list)).setAdapter(adapter);
					}
				}
			}
			else
			{
				// A reply that failed but is present shows its "message" in a dialog. A null reply
				// gets only a toast.
				if(responseData!=null)
				{
					showFailureDialog(responseData.getString("message"));
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch(JSONException je)
		{
			je.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * function to show a failure dialog with the given message
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(DoctorListWithSelectOption.this);
		// The dialog is cancelable, and OK just dismisses it, so the activity stays open either
		// way.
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
	 * Binds each ContactBean to a row with its name, image and check icon. Tapping the icon flips
	 * that bean's checked flag.
	 */
	public class ContactAdapter extends BaseAdapter {
		private Activity ctx;
		private ArrayList<ContactBean> mOriginalFlagList;
		/**
		 * 
		 * @param loginScreen
		 * @param mOriginalFlagList list of doctors
		 */
		public ContactAdapter(Activity loginScreen, ArrayList<ContactBean> mOriginalFlagList) {
			ctx=loginScreen;
			this.mOriginalFlagList=mOriginalFlagList;
		}
		
		/**
		 * 
		 * @param mOriginalFlagList list of doctors
		 */
		public void listinitial(  ArrayList<ContactBean> mOriginalFlagList) {
			this.mOriginalFlagList=mOriginalFlagList;
		}

		@Override
		public int getCount() {
			return mOriginalFlagList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewCache viewCache;
			// Rows are recycled. A fresh row is inflated, its child views are cached in a
			// ViewCache tag and its font is set once. A reused row takes its cache from the tag.
			if (convertView == null) {
				convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inflatepatientlist, null);
				viewCache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(viewCache.name,DoctorListWithSelectOption.this.getAssets());
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			if (viewCache == null) {
				convertView = null;
			} else {
				viewCache.name.setText(mOriginalFlagList.get(position).name);
				// The image loader gets the bean's URL and uses the default profile drawable.
				ImageLoader.getInstance(DoctorListWithSelectOption.this,R.drawable.profile_default).DisplayImage(mOriginalFlagList.get(position).imageurl,viewCache.iv);
				if(mOriginalFlagList.get(position).checked)
				{
					viewCache.checkImage.setBackgroundResource(R.drawable.checked_icon);
				}else{
					viewCache.checkImage.setBackgroundResource(R.drawable.unchecked_icon);
					
				}
				// The listener is replaced on every bind so that it flips the bean at this row's
				// current position, not the position the row first showed.
				viewCache.checkImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UtilFunction.playSound(getApplicationContext());
						if(mOriginalFlagList.get(position).checked)
						{
							mOriginalFlagList.get(position).checked=false;
						}
						else
						{
							mOriginalFlagList.get(position).checked=true;
						}
						// Redraws the list so that the icon matches the flipped flag.
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's name, photo and check icon, looked up once when the row is inflated.
	 */
	static class ViewCache {
		public final TextView name;
		public final ImageView iv,checkImage;

		public ViewCache(View base) {
			name = (TextView) base.findViewById(R.id.name);
			checkImage=(ImageView) base.findViewById(R.id.check_image);
			iv = (ImageView) base.findViewById(R.id.iv);
		}
	}
}

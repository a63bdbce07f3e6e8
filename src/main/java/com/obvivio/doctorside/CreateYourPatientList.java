/*
 * Shows the phone's contacts as a searchable, checkable list and sends the checked ones to the
 * server as a patient list. onCreate sets up the screen, then loads contacts through fetchContacts
 * half a second later into listOfBean, which holds every contact and its checked flag. Typing in
 * the search box gives the adapter a filtered list made of the same bean objects, and tapping a
 * row toggles its flag. Releasing the Done area collects every checked bean from listOfBean, not
 * only the visible ones, and createPatientlist posts them; getServerResponse then shows a success
 * or failure dialog.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.ContactsBean;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateYourPatientList extends Activity implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Shared by the initial load, the search watcher and the row click handlers; it is handed
	 * whichever list is currently on screen.
	 */
	private	ContactAdapter  adapter;
	/**
	 * Full contact list and the source for both searching and the Done upload, so a selection
	 * survives even when a search hides that row.
	 */
	private ArrayList<ContactsBean> listOfBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.contactlist_addpatient);
			listOfBean=new ArrayList<ContactsBean>();
			((ImageView)findViewById(R.id.iv_back)).setOnClickListener(this);
			((TextView)findViewById(R.id.tv_skip)).setOnClickListener(this);
			((RelativeLayout)findViewById(R.id.rl_done)).setOnTouchListener(this);
			
			((RelativeLayout)findViewById(R.id.rl_done)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_skip)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_title)).setText("Create your patient List");
			adapter=new ContactAdapter(this);
			adapter.listinitial(listOfBean);
			((ListView)findViewById(R.id.list)).setAdapter(adapter);
			// The progress view stays up until the delayed load below replaces the empty list.
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
			// The Runnable runs on the main thread after 500 ms, so the contacts query blocks the
			// UI while it runs; the adapter is given the new list because listOfBean is replaced,
			// not filled.
			new Handler().postDelayed(new Runnable(){
				public void run(){
				listOfBean=fetchContacts();
				adapter.listinitial(listOfBean);
				adapter.notifyDataSetChanged();
				findViewById(R.id.progress).setVisibility(View.GONE);
			}}, 500);
			applyFonts();
			((EditText)findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					// Builds the shown list from listOfBean in two passes, prefix matches first,
					// so the order is name-start hits, then word-start hits. Example for "jo":
					// "John Smith" comes from pass one, "Mary Jones" from pass two (match at 5
					// follows a space), and "Major" is left out (match at 2 follows 'a', and the
					// next search from 4 finds nothing).
					String entry=arg0.toString();
					int len = entry.length();
						ArrayList<ContactsBean> list=new ArrayList<ContactsBean>();
						for(int i=0;i<listOfBean.size();i++){
							String name=listOfBean.get(i).name;
							// Names shorter than the search text cannot match and are skipped.
							if(len<=name.length()){
								if(name.toLowerCase().startsWith(entry.toLowerCase()))
									list.add(listOfBean.get(i));
							}
						}
						// Then names where a later word starts with the search text
						for(int i=0;i<listOfBean.size();i++){
							String name=listOfBean.get(i).name;
							if(len<=name.length()){
								// Excluding prefix matches keeps a contact from being added twice,
								// and it also means any index found here is above 0, so
								// charAt(index - 1) is in range.
								if(!name.toLowerCase().startsWith(entry.toLowerCase())){
										int index = 0;
										while (index != -1) {
								        try{
								        	index = name.toLowerCase().indexOf(entry.toLowerCase(),index);
								            if(index != -1){
								                if(name.charAt(index-1) == ' '){
								                    list.add(listOfBean.get(i));
								                    break;
								                }
								                // Steps past this hit to look for a later one that
								                // does follow a space.
								                index = index + entry.length();
								            }
								        	}catch(Exception e){
								        		e.printStackTrace();
								        		break;
								        	}
								        }	
								}
							}
						}	
					
					adapter.listinitial(list);
						
					try
					{
						adapter.notifyDataSetChanged();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns one bean per distinct phone number, in ascending display-name order. Any exception
	 * is printed and the beans collected so far are returned; the cursor is always closed in
	 * finally.
	 */
	public ArrayList<ContactsBean> fetchContacts() {
		ArrayList<ContactsBean> listBean=new ArrayList<ContactsBean>();
		Cursor people = null;
		try{
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; 
        String[] projection = new String[] { 
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
            ContactsContract.CommonDataKinds.Phone.NUMBER };

        // Keeps rows whose MIME type is either the email or the phone item type and whose contact
        // still exists in the contacts table; the two placeholders are bound from s in that order.
        String f = "(" + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=? OR " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=?) AND " 
        		+ ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN (SELECT _id FROM contacts)";  
        String[] s = { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, 
        		ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }; 
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"; 

        people = getContentResolver().query(uri, projection, f, s, sortOrder);

        int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        Set<String> ids = new HashSet<String>();

        people.moveToFirst();
        do {
        	// Duplicates are keyed on the number with spaces removed, so "98 765" and "98765"
        	// count as one, and only the first in name order is kept. The bean still stores the
        	// number with its spaces.
        	String contactid=people.getString(indexNumber);
        	contactid=contactid.replaceAll(" ","");
        	if (!ids.contains(contactid)) {
                ids.add(contactid);
                ContactsBean bean=new ContactsBean();
                String name   = people.getString(indexName);
                String number = people.getString(indexNumber);

                bean.name=name;
                bean.phoneNumber=number;
                listBean.add(bean);
        	}
        } while (people.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(people!=null) people.close();
		}	
        return  listBean;
	}
	
	/**
	 * Holds one row's child views in the row's tag so a recycled row need not look them up again.
	 */
	static class ViewCache {
		public final TextView name,phone;
		public final ImageView checkImage;
		public final RelativeLayout rl1;

		public ViewCache(View base) {
			name = (TextView) base.findViewById(R.id.name);
			phone= (TextView) base.findViewById(R.id.phone);
			checkImage=(ImageView)base.findViewById(R.id.check_image);
			rl1=(RelativeLayout)base.findViewById(R.id.rl);
		}
	}
	
	/**
	 * Adapter over whatever list listinitial was last given; it keeps no copy, so changes to the
	 * beans show after notifyDataSetChanged.
	 */
	public class ContactAdapter extends BaseAdapter
	{
		private ArrayList<ContactsBean> mOriginalFlagList;
		
		private Activity ctx;
		
		public ContactAdapter(Activity loginScreen)
		{
			ctx = loginScreen;
		}
		
		public void listinitial(ArrayList<ContactsBean> originalFlagList)
		{
			mOriginalFlagList = originalFlagList;
		}
		
		@Override
		public int getCount()
		{
			return mOriginalFlagList.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			// Rows are read straight from mOriginalFlagList by position, so no item object is
			// returned here.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView_NotUse, ViewGroup parent)
		{
			View convertView = convertView_NotUse;
			if (convertView == null)
			{
				LayoutInflater layoutinflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Fonts are set only when a row is first inflated; recycled rows keep them.
				convertView = layoutinflater.inflate(R.layout.inflatecontactlist_white_background, null);
				ViewCache viewCache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
				UtilFunction.TypeFaceRegular(viewCache.phone, getAssets());
				convertView.setTag(viewCache);
			}

			ViewCache viewCache = (ViewCache) convertView.getTag();
			// A recycled view without a ViewCache tag yields null instead of a filled row.
			if (viewCache == null)
			{
				convertView = null;
			}
			else
			{
				viewCache.name.setText(mOriginalFlagList.get(position).name);
				String phone="";
				if(mOriginalFlagList.get(position).phoneNumber!=null)
				phone=phone+mOriginalFlagList.get(position).phoneNumber;
				viewCache.phone.setText(phone);
				if(mOriginalFlagList.get(position).checked)
					viewCache.checkImage.setBackgroundResource(R.drawable.checked_icon);
				else 
					viewCache.checkImage.setBackgroundResource(R.drawable.unchecked_icon);
				// A new listener is attached each time the row is bound, capturing this position
				// in the list now on screen.
				viewCache.rl1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						UtilFunction.playSound(getApplicationContext());
						// Flips the shown bean, then sets the same value on the first bean in
						// listOfBean whose number matches ignoring case, so the Done upload sees
						// the change.
						if(mOriginalFlagList.get(position).checked){
							mOriginalFlagList.get(position).checked=false;
							for(int i=0;i<listOfBean.size();i++){
								if(listOfBean.get(i).phoneNumber.equalsIgnoreCase(mOriginalFlagList.get(position).phoneNumber)){
									listOfBean.get(i).checked=false;
									listOfBean.set(i, listOfBean.get(i));
									break;
								}
							}
						}
						else{
							mOriginalFlagList.get(position).checked=true;
							for(int i=0;i<listOfBean.size();i++){
								if(listOfBean.get(i).phoneNumber.equalsIgnoreCase(mOriginalFlagList.get(position).phoneNumber)){
									listOfBean.get(i).checked=true;
									listOfBean.set(i, listOfBean.get(i));
									break;
								}
							}
						}
							notifyDataSetChanged();
					}
				});
			}

			return convertView;
		}
	}
	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_contact_upperboard_text), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_rotine), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_search), getAssets());
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down only plays the click sound; the list is built and sent on release.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			UtilFunction.playSound(getApplicationContext());
			switch(v.getId()){
			case R.id.rl_done:
				break;
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_UP){
			switch(v.getId()){
			case R.id.rl_done:
				// Each checked contact becomes {"name": ..., "number": ...} at the next free index
				// j, so two checked contacts give a two-element array in listOfBean order.
				JSONArray array=new JSONArray();
				int j=0;
				for(int i=0;i<listOfBean.size();i++){
					if(listOfBean.get(i).checked){
						try {
							JSONObject obj=new JSONObject();
							obj.put("name", listOfBean.get(i).name);
							obj.put("number", listOfBean.get(i).phoneNumber);
							array.put(j, obj);
							j++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(array.length()==0){
					Toast.makeText(getApplicationContext(), "Please select number", Toast.LENGTH_SHORT).show();
				}
				else
					createPatientlist(array.toString());
				break;
			}
		}
		// Returning true claims the gesture, which is what makes the later ACTION_UP arrive here.
		return true;
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch(v.getId()){
		// Back and Skip both just close the screen without sending anything.
		case R.id.iv_back:
			finish();
		break;
		case R.id.tv_skip:
			finish();
		break;
		}
	}
	/**
	 * Sends a multipart request with the JSON array as "list" in UTF-8 and the saved "Token" value
	 * as "token"; the method name set on the RequestBean is the key that getServerResponse
	 * compares against requestKey.
	 */
	public void createPatientlist(String numbers)
	{
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("createPatientlist");
			
			reqEntity.addPart("list", new StringBody(numbers, Charset.forName("UTF-8")));
			
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded","Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData)
	{
		try{
			// Success needs a non-null status equal to SUCCESS ignoring case; any other non-null
			// response shows its message as a failure, and a null response is treated as a network
			// error.
			if(responseData != null && (!responseData.isNull("status")) && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				// A successful response with any other requestKey is ignored.
				if (responseData.getString("requestKey").equalsIgnoreCase("createPatientlist"))
				{
					showSuccessDialog(responseData.getString("message"));
				}
			}
			else if(responseData!=null){
					showFailureDialog(responseData.getString("message"));
			} 
			else
	          Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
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
	/**
	 * Cancelable, so the user can dismiss it and stay on the list to try again.
	 */
	public void showFailureDialog(String message){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
           
           // Setting Dialog Message
           alertDialog.setCancelable(true);
           alertDialog.setMessage(message);
          
           alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog,int which) {
        	   dialog.dismiss();
           }
       });

       // Showing Alert Message
       alertDialog.create().show();
	}
	/**
	 * Not cancelable, so the screen is only left through OK, which dismisses the dialog and
	 * finishes the activity.
	 */
	public void showSuccessDialog(String message){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
       
       // Setting Dialog Message
       alertDialog.setCancelable(false);
       alertDialog.setMessage(message);
      
       alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog,int which) {
    	   dialog.dismiss();
    	   finish();
       }
   });
  // Showing Alert Message
  alertDialog.create().show();
	}

}

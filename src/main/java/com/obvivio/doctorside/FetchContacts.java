/*
 * Shows the device's contacts in a searchable list and returns the one tapped to the calling
 * activity. onCreate wires the controls and attaches ContactAdapter to an empty list. Half a
 * second later it fills that list from fetchContacts, which keeps one row per distinct number. On
 * every edit, the search box's watcher builds a filtered list from listOfBean and hands it to the
 * same adapter. Tapping a row finishes the activity with RESULT_OK and the contact's name and
 * number as extras.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.R;
import com.obvivio.bean.ContactsBean;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FetchContacts extends Activity implements View.OnClickListener, View.OnTouchListener {
	private ContactAdapter adapter;
	/**
	 * Full, unfiltered contact list; the search watcher always filters from this, never from what
	 * the adapter currently shows.
	 */
	private ArrayList<ContactsBean> listOfBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			setContentView(R.layout.contactlist_addpatient);
			listOfBean = new ArrayList<ContactsBean>();
			findViewById(R.id.tv_contact_upperboard_text).setOnClickListener(this);
			findViewById(R.id.iv_back).setOnClickListener(this);
			findViewById(R.id.contact_select_all).setOnClickListener(this);
			findViewById(R.id.rl_done).setOnTouchListener(this);
			findViewById(R.id.iv_home).setOnClickListener(this);
			
			adapter = new ContactAdapter(FetchContacts.this);
			adapter.listinitial(listOfBean);
			((ListView) findViewById(R.id.list)).setAdapter(adapter);
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
			// The provider query runs on the main thread after a 500 ms delay; the progress view
			// is made visible before it runs and hidden once the adapter has the list. Until then,
			// a search only filters the empty list.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					listOfBean = fetchContacts();
					adapter.listinitial(listOfBean);
					adapter.notifyDataSetChanged();
					findViewById(R.id.progress).setVisibility(View.GONE);
				}
			},500);
			
			applyFonts();

			if (getIntent() != null && getIntent().getStringExtra("title") != null) {
				((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
			}
			 // Filtering on Contact list..

			((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
					// Two passes put prefix matches ahead of word matches: with "sm" typed,
					// "Smith" lands before "Anna Smith". An empty string matches every name by
					// prefix, so clearing the box restores the full list in its original order.
					String texts = cs.toString();
					int textlen = texts.length();
					ArrayList<ContactsBean> list = new ArrayList<ContactsBean>();

					for(int i=0;i<listOfBean.size();i++)
					{
						String contactname = listOfBean.get(i).name;
						// Names shorter than the typed text cannot match and are skipped in both
						// passes.
						if(textlen <= contactname.length()) {
							if(contactname.toLowerCase().startsWith(texts.toLowerCase()))
							{
								list.add(listOfBean.get(i));
							}
						}
					}
					// The second pass adds names that do not start with the text but contain it
					// right after a space, that is, at the start of a later word.
					for(int i=0;i<listOfBean.size();i++)
					{
						String contactname = listOfBean.get(i).name;
						if(textlen <= contactname.length()) {
							if(contactname.toLowerCase().startsWith(texts.toLowerCase())==false)
							{
								int index = 0;
								while (index != -1) {
									try {
										// The search starts from index; since the name does not
										// start with the text, a hit is never at 0, so
										// charAt(index - 1) always has a character to read.
										index = contactname.toLowerCase().indexOf(texts.toLowerCase(), index);
										if (index != -1) {
											if (contactname.charAt(index - 1) == ' ') {
												list.add(listOfBean.get(i));
												break;
											} else {
												// A hit inside a word moves the search past it. For
												// example, "an" in "Joanna Ann" is found at 2 after
												// 'o', skipped to 4, then found at 7 after a space,
												// so the name is added once.
												index += texts.length();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										break;
									}
								}
							}
						}
					}
					
					adapter.listinitial(list);
					try{
						adapter.notifyDataSetChanged();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
				@Override
				public void afterTextChanged(Editable arg0) {}
			});


			if (getIntent() != null && getIntent().getStringExtra("side") != null) {
				findViewById(R.id.rl12).setBackgroundResource(R.drawable.background);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds one ContactsBean per distinct number, comparing numbers with spaces removed so "98
	 * 76" and "9876" count as one; the first row seen for a number keeps its name. Any exception
	 * ends the loop and returns the beans gathered so far. On an empty result, the first getString
	 * throws and an empty list comes back.
	 */
	public ArrayList<ContactsBean> fetchContacts() {
		ArrayList<ContactsBean> listBean	= new ArrayList<ContactsBean>();
		Cursor people = null;
		try {
			Uri uri = Phone.CONTENT_URI;
			String[] projection = new String[] {
					Phone.DISPLAY_NAME,
					Phone.NUMBER
			};

			// Selects rows of either the email or the phone MIME type whose contact id exists in
			// the contacts table, sorted by display name; both kinds are read through the same two
			// projected columns.
			people = getContentResolver().query(
					uri, 
					projection,"(" + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?) AND " + ContactsContract.Data.CONTACT_ID + " IN (SELECT _id FROM contacts)",
					new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
					"display_name ASC");

			int indexName	= people.getColumnIndex(Phone.DISPLAY_NAME);
			int indexNumber	= people.getColumnIndex(Phone.NUMBER);
			Set<String> ids		= new HashSet<String>();
			people.moveToFirst();
			
			do {    
				String contactid = people.getString(indexNumber).replaceAll(" ", "");
				if (!ids.contains(contactid)) {
					ids.add(contactid);
					ContactsBean bean	= new ContactsBean();
					
					String name = people.getString(indexName);
					
					String number = people.getString(indexNumber);
					bean.name = name;
					bean.phoneNumber = number;
					listBean.add(bean);
				}
			} while (people.moveToNext());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (people != null) {
				people.close();
			}
		}
		return listBean;
	}
	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceBold((TextView)findViewById(R.id.tv_contact_upperboard_text), getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine), getAssets());
		UtilFunction.TypeFaceRegular((EditText)findViewById(R.id.et_search), getAssets());
	}
	/**
	 * Adapter over whatever list listinitial last set; it keeps that reference rather than a copy,
	 * so a caller must call notifyDataSetChanged after swapping lists.
	 */
	public class ContactAdapter extends BaseAdapter {
		private Activity ctx;
		private ArrayList<ContactsBean>	mOriginalFlagList;
		public ContactAdapter(final Activity loginScreen) {
			this.ctx = loginScreen;
		}
		public void listinitial(ArrayList<ContactsBean>originalFlagList) {
			mOriginalFlagList = originalFlagList;
		}
		@Override
		public int getCount() {
			if (mOriginalFlagList != null){ 
				return mOriginalFlagList.size();
			}else{
				return 0;
			}
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Rows are recycled through the ViewCache tag, and fonts are applied only when a row is
		 * first inflated. Each bind resets the name, number and click listener for the current
		 * position, and the check image is always hidden.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewCache vcache ;

			if (convertView == null) {
				final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.inflatecontactlist_white_background, null);
				vcache = new ViewCache(convertView);
				UtilFunction.TypeFaceRegular(vcache.name, getAssets());
				UtilFunction.TypeFaceRegular(vcache.phone, getAssets());
				convertView.setTag(vcache);
			}else { 
				vcache = (ViewCache) convertView.getTag();
			}
			if (vcache == null)
				convertView = null;
			else {
				vcache.name.setText(mOriginalFlagList.get(position).name);

				String phoneStr = "";
				if (mOriginalFlagList.get(position).phoneNumber != null)
				{
					
					phoneStr += mOriginalFlagList.get(position).phoneNumber;
				}

				vcache.checkImage.setVisibility(View.GONE);
				
				vcache.phone.setText(phoneStr);
				// Returns the tapped contact to the caller as "name" and "mobile" extras with
				// RESULT_OK, then closes the screen.
				convertView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						Intent contactData = new Intent();
						
							contactData.putExtra("name", mOriginalFlagList.get(position).name);
						
							contactData.putExtra("mobile",mOriginalFlagList.get(position).phoneNumber);
							FetchContacts.this.setResult(RESULT_OK, contactData);
							FetchContacts.this.finish();
						
						}
				});
			}
			return convertView;
		}
	}
	static class ViewCache {
		public final TextView	name;
		public final TextView	phone;
		public final ImageView checkImage;
		public ViewCache(final View base) {
			name			= (TextView) base.findViewById(R.id.name);			
			phone			= (TextView) base.findViewById(R.id.phone);	
			checkImage = (ImageView) base.findViewById(R.id.check_image);
		}
	}
	/**
	 * Only the done button gets this listener. On press it plays the click sound and recolours rl
	 * and ll1. Returning true consumes every event, so the view's own click handling never runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			UtilFunction.playSound(getApplicationContext());
			if (v.getId() == R.id.rl_done) {
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}  
		else if (event.getAction() == MotionEvent.ACTION_UP) {
		}
		return true;
	}
	/**
	 * Back closes the screen without setting a result, while home closes it with RESULT_OK and no
	 * data. The title and select-all views also route here but only play the sound, since they
	 * have no case.
	 */
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}
}

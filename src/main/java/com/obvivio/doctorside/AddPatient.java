/*
 * Shows a form for adding a new patient or editing an existing one, and sends it to the server as
 * a multipart request. Edit mode is chosen when the intent carries "patient_id": init fills the
 * fields from the intent extras and the mobile number is locked. In add mode, a watcher on the
 * mobile field looks up the typed number after a pause and fills in any patient it finds.
 * Submitting runs verification and then addPatient or edit_patient. Every request names a method
 * on its RequestBean, and getServerResponse branches on the "requestKey" that comes back with that
 * same name. Several fields carry state between callbacks: the chosen clinic id, the image path
 * and URL, the age/date mode flags, and the country-code lists, which are loaded on a background
 * thread.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.ObviVioApplication;
import com.obvivio.MedicalCondition;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPatient extends Activity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Created lazily by the mobile-number watcher in edittextSearch. It holds the pending delayed
	 * lookup so that a later keystroke can cancel it.
	 */
	private Handler handler;
	/**
	 * True means age mode: the field is typed and capped at two characters. False means
	 * date-of-birth mode: the field is not focusable and a click opens a DatePickerDialog.
	 */
	private boolean		swicthAge		= true;
	/**
	 * Request codes for startActivityForResult. onActivityResult also handles the literal codes 1
	 * (medical conditions) and 5 (add clinic address).
	 */
	private int			REQUEST_CODE_IMAGEPIC			= 1000;
	private int			REQUEST_CODE_CROP_IMAGE			= 2000;
	private int			FETCH_CONTACTS			= 3000;
	/**
	 * Image URL sent as "imageUrl" on add and edit. It stays empty unless a number lookup returns
	 * an existing patient's image.
	 */
	private String		imageUrl					= "";
	
	/**
	 * Date picker state. It starts at today's date and then keeps the last date the user picked.
	 */
	private int						mYear, mMonth, mDay;
	/**
	 * Local path of the picked image. When non-empty, addPatient and edit_patient attach it as an
	 * "image" file part. It is cleared when cropping is cancelled or the cropped file cannot be
	 * decoded.
	 */
	String upLoadImagePath = "";
	
	/**
	 * Clinics from the last getClinics response. While it is empty, tapping tv_clinic fetches the
	 * list instead of showing it.
	 */
	private ArrayList<Clinic> listOfClinic = new ArrayList<AddPatient.Clinic>();
	
	/**
	 * Id of the clinic picked from the list, sent as "clinicId". It stays empty until a clinic is
	 * picked.
	 */
	String id = "";
	/**
	 * 0 turns on the two-character cap in the et_age watcher and 1 turns it off. Every place that
	 * sets it also sets swicthAge to match: 0 with true, 1 with false.
	 */
	private int setLength = 0;
	/**
	 * original is the full country-code list. afterSearch is the filtered list the picker shows,
	 * and positions clicked in the picker index afterSearch.
	 */
	private ArrayList<CountryCode> original = new ArrayList<AddPatient.CountryCode>();
	private ArrayList<CountryCode> afterSearch = new ArrayList<AddPatient.CountryCode>();
	
	/**
	 * Set to the creation time in onCreate, so the mobile watcher finds it non-zero and goes
	 * straight to scheduling a lookup.
	 */
	private long time = 0;

	/**
	 * Hides the soft keyboard using each form field's window token. It is called when et_age
	 * becomes a non-editable date field.
	 */
	public void hideKeyboard() 
	{   
	    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_age)).getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_emailid)).getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_firstname)).getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_lastname)).getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_mobile)).getWindowToken(), 0);
	    
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.add_patient);		
		
		time = Calendar.getInstance().getTimeInMillis();
		
		// Seeds the date picker with today's year, month (0-based, as Calendar returns it) and
		// day.
		Calendar mcurrentDate = Calendar.getInstance();
		mYear = mcurrentDate.get(Calendar.YEAR);
		mMonth = mcurrentDate.get(Calendar.MONTH);
		mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.et_age).setOnClickListener(this);
		findViewById(R.id.iv_switch_age).setOnClickListener(this);
		findViewById(R.id.iv_user).setOnClickListener(this);
		findViewById(R.id.tv_gender).setOnClickListener(this);
		findViewById(R.id.tv_clinic).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.et_medical_conditions).setOnClickListener(this);
		findViewById(R.id.ll_countrycode).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		// The submit area uses a touch listener instead of a click listener, so that onTouch can
		// paint its pressed state on ACTION_DOWN and submit on ACTION_UP.
		findViewById(R.id.rl_add_patient).setOnTouchListener(this);
		// Besides setting fonts, this starts the background load of country codes.
		applyFonts();
		
		((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id1)
            {
				// Picking a clinic stores its id for the request, shows its address in tv_clinic,
				// and hides the list again.
				UtilFunction.playSound(getApplicationContext());
				id = listOfClinic.get(position).id;
				((TextView)findViewById(R.id.tv_clinic)).setText(listOfClinic.get(position).address);
				((ListView) findViewById(R.id.list)).setVisibility(View.GONE);
            }
		});

		
		((EditText)findViewById(R.id.et_age)).addTextChangedListener(new TextWatcher()
		{			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// In age mode only, text longer than two characters is cut back to its first two,
				// with the cursor at the end. For example, typing "123" leaves "12". The setText
				// call fires this watcher again, but with length 2, so it does not loop.
				if (s.length() > 2 && setLength == 0)
				{
					((EditText)findViewById(R.id.et_age)).setText(s.toString().subSequence(0, 2));
					((EditText)findViewById(R.id.et_age)).setSelection(2);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{				
			}
		});
			
		((ListView)findViewById(R.id.list)).setOnTouchListener(new View.OnTouchListener()
	    {		
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// DOWN asks the parent not to intercept touches, so the clinic list can scroll
				// inside its parent. UP gives interception back.
				int action = event.getAction();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN :
						 v.getParent().requestDisallowInterceptTouchEvent(true);
						 break;
		                
					case MotionEvent.ACTION_UP : // Quando o usuario levanta o dedo,
						// libera o Intercept.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				// The event is passed to the list by hand, because returning true consumes it.
				v.onTouchEvent(event);
				return true;			}
	    });
		
	    // Edit mode: the number cannot be changed, contact search is hidden and the country-code
	    // picker is disabled. edittextSearch is never installed here, so no lookup by number runs.
	    if (getIntent() != null && getIntent().getStringExtra("patient_id") != null)
	    {
	    	((EditText) findViewById(R.id.et_mobile)).setFocusable(false);
	    	((EditText) findViewById(R.id.et_mobile)).setFocusableInTouchMode(false);
	    	findViewById(R.id.ll_countrycode).setOnClickListener(null);
	    	findViewById(R.id.iv_search).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tv_title)).setText("Edit Patient");
			init();
		}
	    else
	    {
	    	edittextSearch();
	    }	    
	}
	
	/**
	 * Sends an event only while the analytics flag in MyConstant is on. Each event uses category
	 * "Doctor" and the given action under this screen's name.
	 */
	public void googleAnalytic(String action)      
	{
		if (MyConstant.sIsGoogleAnalyticsWorking)
		{
			Tracker t = ((ObviVioApplication)getApplication()).getTracker();
			t.setScreenName("android_dr_add_patient");
			t.send(new HitBuilders.EventBuilder().setCategory("Doctor").setAction(action).build());		
		}
		
	}
	
	private void applyFonts()
    {
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_add_patient_label), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_rotine), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_firstname), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_lastname), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_mobile), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_age), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_clinic), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_gender), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_emailid), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_medical_conditions), getAssets());
		
		// Country codes are parsed off the UI thread and handed to `original` on the UI thread.
		// Until then, the picker and the country-code prefill in init see an empty list.
		final Thread t = new Thread( new Runnable()
		{
			@Override
            public void run()
			{
				String m = "";
				
				// readTextCommon returns null on a read failure. The JSONObject constructor then
				// throws, the exception is caught below, and loaded stays empty.
				m = readTextCommon(m, "CountryCodes");
				final ArrayList<CountryCode> loaded = new ArrayList<AddPatient.CountryCode>();
				
				try
				{
					JSONObject jObject = new JSONObject(m);
					// Each top-level key holds one country object with "country_code", "name" and
					// "code". A parse error partway through keeps the entries already added.
					Iterator<String> keys = jObject.keys();
					
					while( keys.hasNext())
					{
						String key = keys.next();						
						JSONObject innerJObject = jObject.getJSONObject(key);
						CountryCode code = new CountryCode();
						code.countryCode = innerJObject.getString("country_code");
						code.countryName = innerJObject.getString("name");
						code.countryShortName = innerJObject.getString("code");
						
						loaded.add(code);						
					}
					
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Both fields point at the same list until the picker's search replaces
						// afterSearch with a filtered copy.
						original = loaded;
						afterSearch = original;
					}
				});
			}
		});
		t.start();
    }
	
	@Override
	public void onClick(View v)
	{
		// Every click handled here plays the tap sound first, including clicks that end up doing
		// nothing.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId())
		{
		    case R.id.iv_back:		    	
		    	// The keyboard is hidden before finishing. Back sets no result, so the caller gets
		    	// the default cancelled result.
		    	View view = this.getCurrentFocus();
			    if (view != null)
			    {  
			        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
			        		InputMethodManager.HIDE_NOT_ALWAYS);
			    }
				finish();
				break;
				
		    case R.id.iv_home :
		    	// Home finishes with RESULT_OK and no data.
		    	setResult(RESULT_OK);
				finish();
				break;
				
		    case R.id.iv_search:
		    	Intent intent = new Intent(this, FetchContacts.class);
		    	// The chosen contact comes back under FETCH_CONTACTS and fills the name and mobile
		    	// fields.
		    	startActivityForResult(intent, FETCH_CONTACTS);
		    	overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		    	break;
		    
			case R.id.iv_user:
				// Picking a photo needs an SD card. Otherwise only a toast is shown.
				if (UtilFunction.checkSdCard())
				{
					getImagePickerDialog(AddPatient.this, REQUEST_CODE_IMAGEPIC);
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
				}				
				break;
				
			case R.id.ll_countrycode:
				postGraduationDialog();
				break;
			
			case R.id.tv_gender:
				// The literal text "Male" or "Female" written to tv_gender is what gets sent as
				// "gender".
				final Dialog dialog = new Dialog(this,R.style.ThemeDialogCustom);
			    dialog.setContentView(R.layout.dialog_male_female);
			    
			    UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_male), getAssets());
			    UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_female), getAssets());
			    
			    dialog.findViewById(R.id.tv_male).setOnClickListener(new View.OnClickListener()
			    {					
					@Override
					public void onClick(View v)
					{
						((TextView) findViewById(R.id.tv_gender)).setText("Male");
						dialog.dismiss();
					}
				});
			    
			    dialog.findViewById(R.id.tv_female).setOnClickListener(new View.OnClickListener()
			    {					
					@Override
					public void onClick(View v)
					{
						((TextView) findViewById(R.id.tv_gender)).setText("Female");
						dialog.dismiss();						
					}
				});
			    
			    dialog.show();
				break;
				
			case R.id.et_age:
				// Only acts in date mode. In age mode the field is edited directly and the click
				// does nothing.
				if (!swicthAge)
				{
					DatePickerDialog dd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
					{
						public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday)
						{
							mYear = selectedyear;
							mMonth = selectedmonth;
							mDay = selectedday;
							((EditText) findViewById(R.id.et_age)).setText("" + selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear);
						}
					}, mYear, mMonth, mDay);
					dd.show();
					dd.setTitle("Select Date");
					// The max date is set to now, so a future birth date cannot be picked.
					dd.getDatePicker().setMaxDate(new Date().getTime());
				}
				break;				
				
			case R.id.iv_switch_age:
				// Switching in either direction clears the field, so an age is never read as a
				// date or a date as an age.
				if (swicthAge)
				{
					swicthAge = false;
					findViewById(R.id.et_age).setFocusable(false);
					findViewById(R.id.et_age).setFocusableInTouchMode(false);
					findViewById(R.id.et_age).setOnClickListener(this);
					((ImageView) findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.dob_switch);
					((EditText) findViewById(R.id.et_age)).setText("");
					((EditText) findViewById(R.id.et_age)).setHint(getString(R.string.enter_dob));
					// Turns off the two-character cap so the picked date is not cut.
					setLength = 1;
					hideKeyboard();
				}
				else
				{
					swicthAge = true;
					findViewById(R.id.et_age).setFocusable(true);
					findViewById(R.id.et_age).setFocusableInTouchMode(true);
					findViewById(R.id.et_age).setEnabled(true);
					findViewById(R.id.et_age).setOnClickListener(null);
					((EditText) findViewById(R.id.et_age)).setText("");
					((EditText) findViewById(R.id.et_age)).setHint(getString(R.string.enter_age));
					((ImageView) findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.age_switch);
					setLength = 0;
				}
				break;
				
			case R.id.et_medical_conditions:
				Intent intentMC = new Intent(this, MedicalCondition.class);
				// The current text goes out as "cond". The edited text comes back as "result"
				// under request code 1.
				intentMC.putExtra("cond",((EditText)findViewById(R.id.et_medical_conditions)).getText().toString());
				startActivityForResult(intentMC, 1);
				break;
				
			case R.id.tv_clinic:
				// Uses the cached list when there is one. Otherwise getClinics runs, and its
				// response shows the list or asks the user to add a clinic.
				if (listOfClinic.size() > 0)
				{
					findViewById(R.id.list).setVisibility(View.VISIBLE);
				}
				else
				{
					getClinics();
				}
				break;
				
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// rl_add_patient acts as the submit button. ACTION_DOWN paints the pressed colours and
		// ACTION_UP restores them and submits. ACTION_CANCEL only restores them.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
    	{
			UtilFunction.playSound(getApplicationContext());
    		if (v.getId() == R.id.rl_add_patient)
			{
    			findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
    			findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
        {
			if (v.getId() == R.id.rl_add_patient)
			{
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#33ffffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				// Only a valid form is submitted. The same "patient_id" test as in onCreate
				// chooses between editing and adding.
				if (verification())
				{					
					googleAnalytic("Add Patient");
					
					if (getIntent() != null && getIntent().getStringExtra("patient_id") != null)
					{
						edit_patient();
					}
					else
					{
						addPatient();
					}
				}
			}
			
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			if (v.getId() == R.id.rl_add_patient)
			{
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#33ffffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		// Returning true for every event keeps the gesture, so the matching ACTION_UP or
		// ACTION_CANCEL reaches this listener.
		return true;
	}

    /**
     * Shows the sent-welcome dialog for a new patient. The dialog cannot be cancelled.
     */
    private void showConfirmationDialog(final JSONObject json)
    {
    	try
    	{
    		final Dialog dialog = new Dialog(this, R.style.ThemeD1NoTitleDim);
		    dialog.setContentView(R.layout.qa_submit_dialog);
		    dialog.setCancelable(false);
		    dialog.setCanceledOnTouchOutside(false);
	        UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_confirmation), getAssets());
	        ((TextView) dialog.findViewById(R.id.tv_confirmation)).setText(getString(R.string.a_welcome_message_has_been_sent_to_your_patient));
	        dialog.findViewById(R.id.iv).setVisibility(View.VISIBLE);
	        dialog.findViewById(R.id.iv).setBackgroundResource(R.drawable.patient_icon);
	        dialog.show();
	        
	        // After 3000 ms the dialog is dismissed, and the new patient's fields from "userInfo"
	        // are returned as the result before finishing. If any key is missing, the exception is
	        // caught after the dismiss, so the activity stays open and returns nothing.
	        new Handler().postDelayed(new Runnable()
	        {	
	    		@Override
	    		public void run()
	    		{
	    			// If the dialog is no longer showing when the delay ends, nothing is returned
	    			// and the activity is not finished.
	    			if (dialog != null && dialog.isShowing())
	    			{
	    				try
	                    {
	    					dialog.dismiss();
	    					Intent intent = new Intent();
	    					intent.putExtra("data","");
	    					intent.putExtra("id", json.getJSONObject("userInfo").getString("id"));
	    					intent.putExtra("fname", json.getJSONObject("userInfo").getString("first_name"));
	    					intent.putExtra("lname", json.getJSONObject("userInfo").getString("last_name"));
	    					intent.putExtra("code", json.getJSONObject("userInfo").getString("countryCode"));
	    					intent.putExtra("mobile", json.getJSONObject("userInfo").getString("phone_number"));
	    					intent.putExtra("image", json.getJSONObject("userInfo").getString("imageUrl"));
	    					intent.putExtra("email", json.getJSONObject("userInfo").getString("email"));
	    					intent.putExtra("gender", json.getJSONObject("userInfo").getString("gender"));
	    					intent.putExtra("dob", json.getJSONObject("userInfo").getString("age_or_dob"));
	    					setResult(RESULT_OK, intent);
	    					finish();
	    				}catch(Exception e){e.printStackTrace();}	    				
	    			}			
	    		}
	        }, 3000);
    	}catch(Exception e)
    	{e.printStackTrace();}
		
    }
    
    /**
     * Camera and gallery both open TakeImage with the same request code, differing only in "from".
     * mContext must be an Activity, because it is cast to start the activity for a result.
     */
    public void getImagePickerDialog(final Context mContext, final int requestCode) 
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setMessage(getString(R.string.choose_from))
				.setPositiveButton(getString(R.string.camera),
						new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) 
								{
									Intent intent = new Intent(mContext, TakeImage.class);
									intent.putExtra("from", "camera");
									((Activity) mContext).startActivityForResult(intent,requestCode);
								}
						})
				.setNegativeButton(getString(R.string.gallery),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								Intent intent = new Intent(mContext, TakeImage.class);
								intent.putExtra("from", "gallery");
								((Activity) mContext).startActivityForResult(intent,requestCode);				
							}
						});
		builder.show();
	}
    
    public void addPatient()
    {
		// A new multipart body is built on each call. Any exception while building it is logged,
		// and no request is sent.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			// Creating request body
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("addPatient");
			
			// The name and email parts are given an explicit UTF-8 charset. The other text parts
			// use StringBody's default.
			reqEntity.addPart("firstName",new StringBody(((EditText) findViewById(R.id.et_firstname)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("lastName",new StringBody(((EditText) findViewById(R.id.et_lastname)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("email",new StringBody(((EditText) findViewById(R.id.et_emailid)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("gender",new StringBody(((TextView) findViewById(R.id.tv_gender)).getText().toString().trim()));
			reqEntity.addPart("mobile",new StringBody(((EditText) findViewById(R.id.et_mobile)).getText().toString().trim()));
			reqEntity.addPart("ageOrDob",new StringBody(((EditText) findViewById(R.id.et_age)).getText().toString().trim()));
			// This may be empty, because verification does not require a clinic.
			reqEntity.addPart("clinicId",new StringBody(id));
			reqEntity.addPart("imageUrl",new StringBody(imageUrl));
			reqEntity.addPart("countryCode",new StringBody(((TextView) findViewById(R.id.tv_cc)).getText().toString().trim()));
			reqEntity.addPart("medicalConditions",new StringBody(((EditText) findViewById(R.id.et_medical_conditions)).getText().toString().trim()));
			// The auth token is read from shared preferences on each request.
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			// The file part is added only when a picked and successfully cropped image path is
			// present.
			if (upLoadImagePath != null && upLoadImagePath.trim().length() > 0)
			{
				ContentBody user_pic = new FileBody(new File(upLoadImagePath), "image/jpg");
				reqEntity.addPart("image", user_pic);
			}
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
    
    public void edit_patient()
    {
		// Sends the same parts as addPatient plus "patient_id" from the intent. On success,
		// getServerResponse shows the server message and finishes with RESULT_OK.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("edit_patient");
			reqEntity.addPart("firstName",new StringBody(((EditText) findViewById(R.id.et_firstname)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("lastName",new StringBody(((EditText) findViewById(R.id.et_lastname)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("email",new StringBody(((EditText) findViewById(R.id.et_emailid)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("gender",new StringBody(((TextView) findViewById(R.id.tv_gender)).getText().toString().trim()));
			reqEntity.addPart("mobile",new StringBody(((EditText) findViewById(R.id.et_mobile)).getText().toString().trim()));
			reqEntity.addPart("ageOrDob",new StringBody(((EditText) findViewById(R.id.et_age)).getText().toString().trim()));
			reqEntity.addPart("clinicId",new StringBody(id));
			reqEntity.addPart("patient_id",new StringBody(getIntent().getStringExtra("patient_id")));
			reqEntity.addPart("imageUrl",new StringBody(imageUrl));
			reqEntity.addPart("countryCode",new StringBody(((TextView) findViewById(R.id.tv_cc)).getText().toString().trim()));
			reqEntity.addPart("medicalConditions",new StringBody(((EditText) findViewById(R.id.et_medical_conditions)).getText().toString().trim()));
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			if (upLoadImagePath != null && upLoadImagePath.trim().length() > 0)
			{
				ContentBody user_pic = new FileBody(new File(upLoadImagePath), "image/jpg");
				reqEntity.addPart("image", user_pic);
			}
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
    
    public void get_patient_from_number()
    {
		// Sends only the typed mobile number, without the country code, plus the token.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("get_patient_from_number");
			reqEntity.addPart("mobile_number",new StringBody(((EditText) findViewById(R.id.et_mobile)).getText().toString().trim()));
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			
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
			// A response counts as successful only when it is non-null, has a non-null "status",
			// and that status equals "SUCCESS" in any case.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				
				if (responseData.getString("requestKey").equalsIgnoreCase("addPatient"))
				{				
					showConfirmationDialog(responseData);										
				}
				
				else if(responseData.getString("requestKey").equalsIgnoreCase("edit_patient"))
				{
					Toast.makeText(getApplicationContext(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				}
				
				else if(responseData.getString("requestKey").equalsIgnoreCase("get_patient_from_number"))
				{
					((EditText)findViewById(R.id.et_firstname)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("first_name"));
					((EditText)findViewById(R.id.et_lastname)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("last_name"));
					((TextView)findViewById(R.id.tv_gender)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("gender"));
					((EditText)findViewById(R.id.et_emailid)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("email"));
					((EditText)findViewById(R.id.et_medical_conditions)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("medical_conditions"));					
					// The returned URL is kept, so a later add sends the server's existing image
					// instead of requiring a new upload.
					imageUrl = responseData.getJSONObject("response").getJSONObject("Patient").getString("ImageUrl");
					ImageLoader.getInstance(this, R.drawable.profile_default).DisplayImage(imageUrl, (ImageView) findViewById(R.id.iv_user));
					String ageOrDob=responseData.getJSONObject("response").getJSONObject("Patient").getString("age_or_dob");
					// A date of birth switches the field to date mode first, so the two-digit age cap
					// does not cut it.
					if(ageOrDob.contains("-") && swicthAge)
						onClick(findViewById(R.id.iv_switch_age));
					((EditText)findViewById(R.id.et_age)).setText(ageOrDob);
					
					// A verified patient locks the whole form. Otherwise the text fields stay
					// editable, but the photo and country code are locked.
					if (responseData.getJSONObject("response").getJSONObject("Patient").getString("verified").equalsIgnoreCase("Yes"))
					{
						disableButtonCompletely();
					}
					else
					{
						disableButton();
					}
						
				}
				
				else if(responseData.getString("requestKey").equalsIgnoreCase("getClinics"))
                {
					if (!responseData.isNull("response"))
					{
						// A non-empty array replaces the cached clinics. Each entry is read from
						// its "OtherClinicAddress" object, and fields whose keys are missing or
						// null stay null.
						JSONArray array = responseData.getJSONArray("response");
						
						if (array != null && array.length() > 0)
						{	
							listOfClinic = new ArrayList<AddPatient.Clinic>();
							for (int i = 0; i < array.length(); i++)
							{
								JSONObject obj = array.getJSONObject(i).getJSONObject("OtherClinicAddress");								
								Clinic bean = new Clinic();
								
								if (!obj.isNull("id"))
								{
									bean.id = obj.getString("id");
								}
								
								if (!obj.isNull("country"))
								{
									bean.country = obj.getString("country");
								}
								
								if (!obj.isNull("country_id"))
								{
									bean.countryId = obj.getString("country_id");
								}
								
								if (!obj.isNull("state"))
								{
									bean.state = obj.getString("state");
								}
								
								if (!obj.isNull("state_id"))
								{
									bean.stateId = obj.getString("state_id");
								}
								
								if (!obj.isNull("city"))
								{
									bean.city = obj.getString("city");
								}
								
								if (!obj.isNull("city_id"))
								{
									bean.cityId = obj.getString("city_id");
								}
								
								if (!obj.isNull("street"))
								{
									bean.street = obj.getString("street");
								}
								
								if (!obj.isNull("pincode"))
								{
									bean.pincode = obj.getString("pincode");
								}
								
								if (!obj.isNull("address"))
								{
									bean.address = obj.getString("address");
								}
								
								if (!obj.isNull("address_default"))
								{
									bean.defaultAddress = obj.getString("address_default");
								}
								listOfClinic.add(bean);								
							}
							
							findViewById(R.id.list).setVisibility(View.VISIBLE);
							((ListView)findViewById(R.id.list)).setAdapter(new AddressAdapter(this, listOfClinic, R.layout.doctor_address_info));
						}
						else
						{
							// With no clinics, the user is sent to add an address under request
							// code 5. An OK result from there runs getClinics again.
							startActivityForResult(new Intent(this, AddAddress.class), 5);
							Toast.makeText(getApplicationContext(), "Please add Clinic first", Toast.LENGTH_SHORT).show();
						}						
					}	
                }         			
			}
			else
			{
				if (responseData != null)
				{
					// A failed lookup by number means no patient is on record, so the form is
					// unlocked for a new entry instead of showing an error. Any other failure
					// shows the server's message.
					if (!responseData.getString("requestKey").equalsIgnoreCase("get_patient_from_number"))
					{
							showFailureDialog(responseData.getString("message"));
					}
					else
					{
						enableButton();
					}		
				}
				else
				{
					// A null response is reported as a network error.
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}		
		}
		catch (JSONException je)
		{
			je.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
    public void init()
    {
		// Each field is filled only when its extra is present, so missing extras leave the
		// layout's defaults.
		if (getIntent() != null && getIntent().getStringExtra("firstName") != null)
		{
			((EditText) findViewById(R.id.et_firstname)).setText(getIntent().getStringExtra("firstName"));
		}
		
		if (getIntent() != null && getIntent().getStringExtra("lastName")!= null)
		{
			((EditText) findViewById(R.id.et_lastname)).setText(getIntent().getStringExtra("lastName"));
		}
		
		if (getIntent() != null && getIntent().getStringExtra("mobile") != null)
		{
			((EditText) findViewById(R.id.et_mobile)).setText(getIntent().getStringExtra("mobile"));
		}
		
		if (getIntent() != null && getIntent().getStringExtra("email") != null)
		{
			((EditText) findViewById(R.id.et_emailid)).setText(getIntent().getStringExtra("email"));
		}
		
		if (getIntent() != null && getIntent().getStringExtra("medicalConditions") != null)
		{
			
			((EditText) findViewById(R.id.et_medical_conditions)).setText(getIntent().getStringExtra("medicalConditions"));
		} 
		
		if (getIntent() != null && getIntent().getStringExtra("countryCode") != null)
		{
			// The country code is applied after 50 ms, by scanning original. If the background
			// load has not finished by then, nothing matches and tv_cc keeps its default.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() 
				{
					// The first character is dropped before comparing. For example, "+91" is
					// matched against stored codes as "91".
					String code = getIntent().getStringExtra("countryCode").substring(1);
					
					for (int i = 0; i < original.size(); i++)
					{
						if(original.get(i).countryCode.equalsIgnoreCase(code))
						{
							((TextView) findViewById(R.id.tv_cc)).setText("+"+original.get(i).countryCode);
							
							try 
							{
						        // get input stream
						        InputStream ims = getAssets().open(original.get(i).countryShortName.toLowerCase()+".png");
						        try
						        {
						        	// load image as Drawable
						        	Drawable d = Drawable.createFromStream(ims, null);
						        	// set image to ImageView
						        	((ImageView)findViewById(R.id.iv_fl)).setImageDrawable(d);
						        }
						        finally
						        {
						        	ims.close();
						        }
						    }
						    catch(IOException ex) {
						    	ex.printStackTrace();
						    }
							break;
						}
					}
				}
			}, 50);
			
		}
		
		if (getIntent() != null && getIntent().getStringExtra("image") != null)
		{
			ImageLoader.getInstance(this, R.drawable.profile_default).DisplayImage(getIntent().getStringExtra("image"), (ImageView) findViewById(R.id.iv_user));
		}
		
		if (getIntent() != null && getIntent().getStringExtra("gender") != null)
		{
			try
			{
				((TextView)findViewById(R.id.tv_gender)).setText(getIntent().getStringExtra("gender").substring(0,1).toUpperCase()+getIntent().getStringExtra("gender").substring(1));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				((TextView)findViewById(R.id.tv_gender)).setText("");
			}
			
		}
		
		if (getIntent() != null && getIntent().getStringExtra("ageOrDob") != null)
		{
			// A value without "-" is an age, so age mode is set up here with the cap on.
			if (!getIntent().getStringExtra("ageOrDob").contains("-"))
			{
				setLength = 0;
				swicthAge = true;
				findViewById(R.id.et_age).setFocusable(true);
				findViewById(R.id.et_age).setFocusableInTouchMode(true);
				findViewById(R.id.et_age).setEnabled(true);
				findViewById(R.id.et_age).setOnClickListener(null);
				
				if (!getIntent().getStringExtra("ageOrDob").equalsIgnoreCase("0"))
				{
					((EditText) findViewById(R.id.et_age)).setText(getIntent().getStringExtra("ageOrDob"));
				}
				else
				{
					((EditText) findViewById(R.id.et_age)).setText(getIntent().getStringExtra(""));
				}
				
				((EditText) findViewById(R.id.et_age)).setHint(getString(R.string.enter_age));
				((ImageView) findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.age_switch);
				
			}
			else
			{
				// A value containing "-" is a date of birth. Date mode is set up as in the switch
				// branch of onClick, but the text is kept.
				setLength = 1;
				swicthAge = false;
				findViewById(R.id.et_age).setFocusable(false);
				findViewById(R.id.et_age).setFocusableInTouchMode(false);
				findViewById(R.id.et_age).setOnClickListener(this);
				((ImageView) findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.dob_switch);
				((EditText) findViewById(R.id.et_age)).setText(getIntent().getStringExtra("ageOrDob"));
				((EditText) findViewById(R.id.et_age)).setHint(getString(R.string.enter_dob));
				hideKeyboard();
			}	
		}
	}
    
    /**
     * Called after a lookup finds no patient. It restores every listener and makes the text fields
     * focusable again, undoing either locking method.
     */
    public void enableButton()
    {
		findViewById(R.id.et_age).setOnClickListener(this);
		findViewById(R.id.iv_switch_age).setOnClickListener(this);
		findViewById(R.id.iv_user).setOnClickListener(this);
		findViewById(R.id.tv_gender).setOnClickListener(this);
		findViewById(R.id.et_medical_conditions).setOnClickListener(this);		
		
		((EditText) findViewById(R.id.et_firstname)).setFocusable(true);
		((EditText) findViewById(R.id.et_firstname)).setFocusableInTouchMode(true);
		
		((EditText) findViewById(R.id.et_lastname)).setFocusable(true);
		((EditText) findViewById(R.id.et_lastname)).setFocusableInTouchMode(true);
		
		((EditText) findViewById(R.id.et_emailid)).setFocusable(true);
		((EditText) findViewById(R.id.et_emailid)).setFocusableInTouchMode(true);
		
		((EditText) findViewById(R.id.et_age)).setFocusable(true);
		((EditText) findViewById(R.id.et_age)).setFocusableInTouchMode(true);
		findViewById(R.id.tv_add_patient_label).setVisibility(View.VISIBLE);
		
		findViewById(R.id.ll_countrycode).setOnClickListener(this);
	}
    
    /**
     * Used for an unverified existing patient. The photo and country code are locked and the add
     * label is hidden, while the text fields, age, gender and conditions stay editable.
     */
    public void disableButton()
    {
		findViewById(R.id.iv_user).setOnClickListener(null);
		findViewById(R.id.tv_add_patient_label).setVisibility(View.GONE);
		findViewById(R.id.et_age).setOnClickListener(this);
		findViewById(R.id.iv_switch_age).setOnClickListener(this);
		findViewById(R.id.tv_gender).setOnClickListener(this);
		findViewById(R.id.ll_countrycode).setOnClickListener(null);
		findViewById(R.id.et_medical_conditions).setOnClickListener(this);
		
		((EditText) findViewById(R.id.et_firstname)).setFocusable(true);
		((EditText) findViewById(R.id.et_firstname)).setFocusableInTouchMode(true);
		((EditText) findViewById(R.id.et_lastname)).setFocusable(true);
		((EditText) findViewById(R.id.et_lastname)).setFocusableInTouchMode(true);
		((EditText) findViewById(R.id.et_emailid)).setFocusable(true);
		((EditText) findViewById(R.id.et_emailid)).setFocusableInTouchMode(true);
		((EditText) findViewById(R.id.et_age)).setFocusable(true);
		((EditText) findViewById(R.id.et_age)).setFocusableInTouchMode(true);
	}
    
    /**
     * Used for a verified patient. Every field this method touches is locked, but et_mobile is
     * left as it is, so in add mode another number can still be typed, and a failed lookup calls
     * enableButton.
     */
    public void disableButtonCompletely()
    {
		findViewById(R.id.iv_user).setOnClickListener(null);
		findViewById(R.id.tv_add_patient_label).setVisibility(View.GONE);
		findViewById(R.id.et_age).setOnClickListener(null);
		findViewById(R.id.iv_switch_age).setOnClickListener(null);
		findViewById(R.id.tv_gender).setOnClickListener(null);
		findViewById(R.id.et_medical_conditions).setOnClickListener(null);
		findViewById(R.id.ll_countrycode).setOnClickListener(null);
		
		((EditText) findViewById(R.id.et_firstname)).setFocusable(false);
		((EditText) findViewById(R.id.et_firstname)).setFocusableInTouchMode(false);
		((EditText) findViewById(R.id.et_lastname)).setFocusable(false);
		((EditText) findViewById(R.id.et_lastname)).setFocusableInTouchMode(false);
		((EditText) findViewById(R.id.et_emailid)).setFocusable(false);
		((EditText) findViewById(R.id.et_emailid)).setFocusableInTouchMode(false);
		((EditText) findViewById(R.id.et_age)).setFocusable(false);
		((EditText) findViewById(R.id.et_age)).setFocusableInTouchMode(false);
	}
    
    public void showFailureDialog(String message)
    {
		// A plain dismissable alert showing the server's message, with one OK button that only
		// closes it.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss(); 
			}
		});
		
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only OK results are handled in this branch. A cancelled crop is handled separately
		// below.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == REQUEST_CODE_IMAGEPIC)
			{
				try
				{
					// TakeImage returns the file under "filePath". Cropping always starts with
					// "from" set to "gallery", whatever the source was.
					upLoadImagePath = data.getStringExtra("filePath");
					startCropImage("gallery");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_OK)
			{
				// Decoding checks the crop output at the same path. A file that cannot be decoded
				// clears the path, so no "image" part is uploaded.
				if (BitmapFactory.decodeFile(upLoadImagePath) != null)
				{
					((ImageView) findViewById(R.id.iv_user)).setImageBitmap(BitmapFactory.decodeFile(upLoadImagePath));
					
				}
				else
				{
					upLoadImagePath = "";
					Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
				}
			}
			else if(resultCode == Activity.RESULT_OK && data != null && requestCode == 1)
            {
                ((EditText) findViewById(R.id.et_medical_conditions)).setText(data.getStringExtra("result"));
            }
			else if(resultCode == Activity.RESULT_OK && requestCode == 5)
            {
                getClinics();
            }
			else if (resultCode == RESULT_OK && requestCode == FETCH_CONTACTS)
			{
				// The contact name is split at its last space: a three-word name gives the first
				// two words as first name and the last word as last name. A name with no space
				// goes wholly into the first name, and the last name is cleared.
				int i = data.getStringExtra("name").lastIndexOf(" ");				
				try
				{
					if (i == -1)
					{
						((EditText) findViewById(R.id.et_firstname)).setText(data.getStringExtra("name"));
						((EditText) findViewById(R.id.et_lastname)).setText("");
					}
					else
					{
						((EditText) findViewById(R.id.et_firstname)).setText(data.getStringExtra("name").subSequence(0, i));
						((EditText) findViewById(R.id.et_lastname)).setText(data.getStringExtra("name").subSequence(i + 1, data.getStringExtra("name").length()));						
					}
				}catch(Exception e)
				{e.printStackTrace();}
				((EditText) findViewById(R.id.et_mobile)).setText(data.getStringExtra("mobile"));
			}
		}
		else if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_CANCELED)
		{
		    // Cancelling the crop clears the path, so the uncropped file is not uploaded.
		    upLoadImagePath = "";
		}
	}
    
    /**
     * Only the first name and mobile number are required, and they are checked in that order. Only
     * one toast shows for the first missing field.
     */
    private boolean verification()
	{
		if (((EditText) findViewById(R.id.et_firstname)).getText().toString().trim().length() > 0)
		{
			if (((EditText) findViewById(R.id.et_mobile)).getText().toString().trim().length() > 0)
			{
				return true;
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please enter mobile number", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Please enter first name", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
    
    public void getClinics()
    {
        // Sends only the token. The response fills listOfClinic in getServerResponse.
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("getClinics");
            reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            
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
     * Caches the row views of the country picker, so that recycled rows skip findViewById.
     */
    class ViewHolderDialog
	{
		TextView friendsname;
		ImageView iv_flag;
		TextView code;
	}
    
    /**
     * Backs the country picker. initializeList must be called before the list is displayed,
     * because getCount reads the list directly. getItem returns null, so click handlers index
     * afterSearch instead.
     */
    public class PostGraduationAdapter extends BaseAdapter
	{

		public PostGraduationAdapter()
		{
		}
		
		ArrayList<CountryCode> list;

		public void initializeList(ArrayList<CountryCode> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolderDialog holder;
			// A new row is inflated and its holder tagged only when no recycled view is passed in.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(
						R.layout.inflatefriendslistwithoutcheck, null);
				holder = new ViewHolderDialog();
				holder.friendsname = (TextView) convertView
						.findViewById(R.id.friendsNameForList);
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolderDialog) convertView.getTag();
			}
			
			holder.iv_flag.setVisibility(View.VISIBLE);
			
			try
			{
		        // get input stream
		        InputStream ims = getAssets().open(list.get(position).countryShortName.toLowerCase()+".png");
		        try
		        {
		        	// load image as Drawable
		        	Drawable d = Drawable.createFromStream(ims, null);
		        	// set image to ImageView
		        	holder.iv_flag.setImageDrawable(d);
		        }
		        finally
		        {
		        	ims.close();
		        }
		    }
		    catch(IOException ex) {
		    	ex.printStackTrace();
		    }
			
			holder.code.setText(list.get(position).countryCode);
			holder.friendsname.setText(list.get(position).countryName);
			
			return convertView;
		}
	}
    
    private void postGraduationDialog()
	{
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
		dialog.show();
		final PostGraduationAdapter postGradAdapter = new PostGraduationAdapter();
		// Each opening of the picker starts unfiltered, so the click positions match the full list
		// until the user types a search.
		afterSearch = original;
		postGradAdapter.initializeList(afterSearch);
		((ListView) dialog.findViewById(R.id.facebookFList)).setAdapter(postGradAdapter);
		
		((ListView) dialog.findViewById(R.id.facebookFList)).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				((TextView) findViewById(R.id.tv_cc)).setText("+"+afterSearch.get(position).countryCode);
				
				try 
				{
			        // get input stream
			        InputStream ims = getAssets().open(afterSearch.get(position).countryShortName.toLowerCase()+".png");
			        try
			        {
			        	// load image as Drawable
			        	Drawable d = Drawable.createFromStream(ims, null);
			        	// set image to ImageView
			        	((ImageView)findViewById(R.id.iv_fl)).setImageDrawable(d);
			        }
			        finally
			        {
			        	ims.close();
			        }
			    }
			    catch(IOException ex) {
			    	ex.printStackTrace();
			    }
				dialog.dismiss();
			}
		});
		
		((EditText) dialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each keystroke rebuilds afterSearch from original, keeping the countries whose
				// name contains the query in any case. An empty query keeps all of them.
				afterSearch = new ArrayList<AddPatient.CountryCode>();
				for (int i = 0; i < original.size(); i++)
				{
					if (containsIgnoreCase(original.get(i).countryName, s + ""))
					{
						afterSearch.add(original.get(i));
					}
				}

				if (postGradAdapter != null)
				{
					postGradAdapter.initializeList(afterSearch);
					postGradAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{				
			}
		});
	}

    /**
     * Reads the whole asset as UTF-8, adding a newline after each line. The passed text is always
     * replaced: by the contents on success, or by null on any IOException.
     */
    public String readTextCommon(String text, String fileName)
	{
		try
		{
			StringBuffer output = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open(fileName), "UTF-8"));			
			String line = "";
			while ((line = br.readLine()) != null)
			{
				output.append(line + "\n");
			}
			text = output.toString();
			br.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			text = null;
		}
		return text;
	}
    
    /**
     * Returns false when either argument is null, or when searchStr is longer than text, because
     * max is then negative and the loop never runs. For example, "India" and "DI" give max 3 and a
     * true result, while "India" and "Indiana" give max -2 and false.
     */
    public static boolean containsIgnoreCase(String text, String searchStr)
   	{
   		boolean found = false;
   		if (text == null || searchStr == null)
   		{
   			return found;
   		}
   		int len = searchStr.length();
   		int max = text.length() - len;
   		for (int i = 0; i <= max; i++)
   		{
   			if ((text.toLowerCase()).contains(searchStr.toLowerCase()))
   			{
   				return true;
   			}
   		}
   		return found;
   	}
    
    private void startCropImage(String from) 
  	{
  		// The equal aspect values of 10 and 10 request a square crop of the image at
  		// upLoadImagePath. The result is handled under REQUEST_CODE_CROP_IMAGE.
  		Intent intent = new Intent(this, CropImage.class);
  		System.out.println("$$$$$$$$$$path of Camera" + from);
  		intent.putExtra("image-path", upLoadImagePath);
  		intent.putExtra("scale", true);
  		intent.putExtra("from", from);
  		intent.putExtra("aspectX", 10);
  		intent.putExtra("aspectY", 10);
  		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
  	}
    
    public void edittextSearch()
    {
    	((EditText)findViewById(R.id.et_mobile)).addTextChangedListener(new TextWatcher()
		{			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{		
				// Each change that leaves at least 10 characters cancels any pending lookup and
				// schedules a new one 1000 ms later, so only the last change in a burst sends a
				// request. For example, an 11th digit typed 300 ms after the 10th drops the first
				// lookup. Going below 10 characters cancels any pending lookup.
				if (s.length() >= 10)
				{
					if (time == 0)
					{
						time = Calendar.getInstance().getTimeInMillis();
					}
					else
					{
						if (handler != null)
						{
							handler.removeCallbacksAndMessages(null);
						}
						else
						{
							handler = new Handler();
						}
				
						// look up the patient once typing has paused for a second
						handler.postDelayed(new Runnable()
						{
							@Override
		                    public void run()
							{
								// The lookup is sent only if more than 1000 ms have passed since
								// time. Otherwise time is refreshed and nothing is sent.
								if (Calendar.getInstance().getTimeInMillis() - time > 1000)
								{
									get_patient_from_number();
								}
								else
								{
									time = Calendar.getInstance().getTimeInMillis();
								}							
							}
						}, 1000);
					}
				}
				else
				{
					if (handler != null)
					{
						handler.removeCallbacksAndMessages(null);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{				
			}
		});
    }
    
    /**
     * One country entry from the asset file. countryCode is shown in tv_cc with a "+" prefix, and
     * countryShortName, lower-cased, names the flag asset.
     */
    public class CountryCode
	{
		public String countryName;
		public String countryCode;
		public String countryShortName;
	} 
    
    /**
     * Shows clinic addresses in white. The edit and delete icons are hidden, and there is no
     * divider under the last row.
     */
    private class AddressAdapter extends BaseAdapter
	{
		private LayoutInflater			inflater;
		private ArrayList<Clinic>	data;
		private int						layout;
		
		public AddressAdapter(Context con, ArrayList<Clinic> d, int id)
		{
			inflater = LayoutInflater.from(con);
			data = d;
			layout = id;
		}
		
		@Override
		public int getCount()
		{
			return data.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DoctorProfileScreen.ClinicHolder holder;

			if (convertView == null)
			{
				convertView = inflater.inflate(layout, null);
				holder = new DoctorProfileScreen.ClinicHolder();				
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			}
			else
			{
				holder = (DoctorProfileScreen.ClinicHolder) convertView.getTag();
			}

			holder.tv_address.setText(data.get(position).address);
			
			// Only the last row hides its divider. The else branch resets the divider on recycled
			// rows.
			if (position == data.size() - 1)
			{
				convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			}
			else
			{
				convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			}
			UtilFunction.TypeFaceRegular(holder.tv_address, getAssets());
			holder.tv_address.setTextColor(Color.WHITE);
			holder.iv_edit.setVisibility(View.GONE);
			holder.iv_delete.setVisibility(View.GONE);
			return convertView;
		}
	}
    
    /**
     * One clinic address from the "OtherClinicAddress" object. Fields whose keys are missing or
     * null stay null; only id and address are used on this screen.
     */
    public class Clinic
	{
		public String	id;
		public String	country;
		public String	countryId;
		public String	state;
		public String	stateId;
		public String	city;
		public String	cityId;
		public String	address;
		public String	street;
		public String	pincode;
		public String	defaultAddress;
	}
}

/*
 * Collects a new patient's details in a form and submits them, with an optional photo, as a
 * multipart request built in addPatient. Replies are handled in getServerResponse, which branches
 * on the reply's requestKey; these keys match the method names set on each RequestBean. Each edit
 * that leaves ten or more characters in the mobile field sends a lookup that can prefill the form.
 * Depending on the result, enableButton, disableButton or disableButtonCompletely then sets which
 * fields stay editable. The clinic list is fetched on the first tap and cached in listOfClinic,
 * and the chosen row's id is sent as clinicId. Country codes are parsed from an asset on a
 * background thread and can be filtered in a dialog, and a picked photo passes through TakeImage
 * and then CropImage, with upLoadImagePath carrying the file between the two results.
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

import com.obvivio.MedicalCondition;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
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
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralAddPatient extends Activity implements View.OnClickListener,View.OnTouchListener
{
	/**
	 * True means age mode, where the field is typed and capped at two characters; false means date
	 * mode, where tapping the field opens a date picker. Only the iv_switch_age branch of onClick
	 * flips it.
	 */
	private boolean swicthAge = true;
	/**
	 * Request codes for startActivityForResult. onActivityResult also uses the literals 1 (medical
	 * conditions) and 5 (add clinic), so a new code must avoid 1, 5, 1000, 2000 and 3000.
	 */
	private int REQUEST_CODE_IMAGEPIC = 1000;
	private int REQUEST_CODE_CROP_IMAGE = 2000;
	private int FETCH_CONTACTS = 3000;
	/**
	 * Empty until a number lookup returns an existing patient's ImageUrl; addPatient always sends
	 * it as the imageUrl part.
	 */
	private String imageUrl="";
	
	/**
	 * Path of the picked and cropped photo. It is cleared when cropping is cancelled or the
	 * cropped file cannot be decoded, and addPatient attaches it only when it is non-blank.
	 */
	String upLoadImagePath = "";
	
	/**
	 * Empty until a getClinics reply arrives, then replaced as a whole by each reply. Once
	 * non-empty, tapping the clinic field only shows the list again instead of refetching.
	 */
	private ArrayList<Clinic> listOfClinic=new ArrayList<Clinic>();
	
	/**
	 * Id of the clinic row last tapped; it stays an empty string until a row is chosen and is
	 * still sent as clinicId in that case.
	 */
	String id="";
	
	/**
	 * Seeded with today's date in onCreate and overwritten by each picked date, so the picker
	 * reopens on the last choice.
	 */
	private int mYear,mMonth,mDay;
	
	/**
	 * 0 in age mode, which turns on the two-character cap in the et_age watcher; 1 in date mode,
	 * so that a text such as 5-3-2001 is not cut.
	 */
	private int setLength=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_patient);
		
		 // Today's date is the first value the date picker shows.
		 Calendar mcurrentDate = Calendar.getInstance();
	     mYear = mcurrentDate.get(Calendar.YEAR);
	     mMonth = mcurrentDate.get(Calendar.MONTH);
	     mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
		// All these views share onClick. The et_age listener acts only in date mode, because its
		// case checks swicthAge.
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
		
		
		(findViewById(R.id.rl_add_patient)).setOnTouchListener(this);
		
		applyFonts();	
		// Attaches the mobile-number watcher that triggers the patient lookup.
		edittextSearch();
		
		((ListView)findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int pos,long id) 
			{
				UtilFunction.playSound(getApplicationContext());
				// The qualified name is needed because the long parameter id hides the field.
				ReferralAddPatient.this.id = listOfClinic.get(pos).id;
				((TextView)findViewById(R.id.tv_clinic)).setText(listOfClinic.get(pos).address);
				((ListView)findViewById(R.id.list)).setVisibility(View.GONE);
			}
		});
		
		
		
		((EditText)findViewById(R.id.et_age)).addTextChangedListener(new TextWatcher() 
		{
			// setText calls this listener again with two characters, which does not match, so
			// there is no loop; pasting 457 leaves 45 with the cursor after it.
			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	            // In age mode, keep at most two digits
	            if(s.length() > 2 && setLength == 0)
	            {
	            	 ((EditText)findViewById(R.id.et_age)).setText(s.toString().subSequence(0,2));
	            	 ((EditText)findViewById(R.id.et_age)).setSelection(2);
	            }
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	        @Override
	        public void afterTextChanged(Editable s) {}
        });
		
		
		((ListView)findViewById(R.id.list)).setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				int action = event.getAction();
				switch (action) 
				{
					case MotionEvent.ACTION_DOWN:
						// Disallow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				// Handle ListView touch events.
				v.onTouchEvent(event);
				// The event has already been passed to the list's own onTouchEvent, so returning
				// true still lets the list scroll and fire item clicks.
				return true;
			}
		});
		
	}
	
	
	
	
	/**
	 * Besides setting typefaces, this starts loading the country list, so onCreate is the only
	 * place that fills original.
	 */
	private void applyFonts()
	{
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_add_patient_label),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine),getAssets());
		
		UtilFunction.TypeFaceRegular(((EditText)findViewById(R.id.et_firstname)),getAssets());
		UtilFunction.TypeFaceRegular(((EditText)findViewById(R.id.et_lastname)),getAssets());
		UtilFunction.TypeFaceRegular(((EditText)findViewById(R.id.et_mobile)),getAssets());
		UtilFunction.TypeFaceRegular(((EditText)findViewById(R.id.et_age)),getAssets());
		
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_clinic)),getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_gender)),getAssets());
		
		UtilFunction.TypeFaceRegular(((EditText)findViewById(R.id.et_emailid)),getAssets());
		UtilFunction.TypeFaceRegular(((EditText)findViewById(R.id.et_medical_conditions)),getAssets());
		
		
		// Load the country code list from assets in the background
		Thread mythread=new Thread(new Runnable() 
		{
			public void run() 
			{
				String text="";
				// readTextCommon returns null on a read error; that, or malformed JSON, is caught
				// below, and loaded keeps only the entries parsed before the failure.
				text=readTextCommon(text,"CountryCodes");
				final ArrayList<CountryCode> loaded = new ArrayList<ReferralAddPatient.CountryCode>();
				try 
				{
					JSONObject jObject = new JSONObject(text);
					// Each top-level value is an object with country_code, name and code; the key
					// itself is not used, and the order follows the JSONObject's key iteration.
					Iterator<String> keys = jObject.keys();
					while (keys.hasNext())
					{
						String key = keys.next();
						JSONObject innerJObject = jObject.getJSONObject(key);
						CountryCode code=new CountryCode();
						
						code.countryCode=innerJObject.getString("country_code");
						code.countryName=innerJObject.getString("name");
						code.countryShortName=innerJObject.getString("code");
						
						loaded.add(code);
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				} 
				// The swap runs on the UI thread, so the country dialog never reads a half-built
				// list. Until then original is the empty list from its initialiser, and the dialog
				// would show no countries.
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						original = loaded;
						afterSearch = original;
					}
				});
			}
		});
		mythread.start();
	}
	
	public void onClick(View v) 
	{
		// Plays for every click, including ids that match no case below.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) 
		{
			case R.id.iv_back:
				// The keyboard is hidden first so that it does not stay on screen after the
				// activity closes.
				final View view = getCurrentFocus();
				if (view != null) 
				{
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			break;

			case R.id.iv_home:
				// Finishes with RESULT_OK but no Intent, unlike the add and already-exists paths,
				// which attach patient extras.
				setResult(RESULT_OK);
				finish();
			break;
			
			case R.id.iv_search:
			{
				Intent intent = new Intent(ReferralAddPatient.this,FetchContacts.class);
				startActivityForResult(intent, FETCH_CONTACTS);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;
			}
				
			case R.id.iv_user:
				// The photo flow runs only when UtilFunction.checkSdCard passes; otherwise a toast
				// is shown.
				if(UtilFunction.checkSdCard())
				{
					getImagePickerDialog(ReferralAddPatient.this, REQUEST_CODE_IMAGEPIC);
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
				}
			break;
			
			case R.id.ll_countrycode:
				// Opens the searchable country code dialog, which sets tv_cc and the flag image.
				postGraduationDialog();
				break;
			
			case R.id.tv_gender:
				// Writes the literal Male or Female into tv_gender, and addPatient later sends
				// that text as the gender part.
				final Dialog dialog=new Dialog(this ,R.style.ThemeDialogCustom);
				dialog.setContentView(R.layout.dialog_male_female);
				UtilFunction.TypeFaceRegular(((TextView)dialog.findViewById(R.id.tv_male)),getAssets());
				UtilFunction.TypeFaceRegular(((TextView)dialog.findViewById(R.id.tv_female)),getAssets());
				
				dialog.findViewById(R.id.tv_male).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						((TextView)findViewById(R.id.tv_gender)).setText("Male");
						dialog.dismiss();
					}
				});
				
				dialog.findViewById(R.id.tv_female).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						((TextView)findViewById(R.id.tv_gender)).setText("Female");
						dialog.dismiss();
					}
				});
				dialog.show();
			break;
			
			case R.id.et_age:
				// In age mode a click here does nothing, because the field is typed instead.
				if(!swicthAge)
				{
					DatePickerDialog dd=new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() 
					{
						@Override
						public void onDateSet(DatePicker view, int selectedyear,int selectedmonth, int selectedday) 
						{
							mYear = selectedyear;
							mMonth = selectedmonth;
							mDay = selectedday;
							((EditText)findViewById(R.id.et_age)).setText((selectedday)+"-"+(selectedmonth+1)+"-"+selectedyear);
						}
					},mYear, mMonth, mDay);
					dd.show();
					dd.setTitle("Select Date");
					// A maximum of now stops future birth dates from being picked.
					dd.getDatePicker().setMaxDate(new Date().getTime());	
				}
			break;
			
			case R.id.iv_switch_age:
				// Date mode makes the field non-focusable, so a tap becomes a click that opens the
				// picker. The text is cleared because an age and a date cannot be converted into
				// each other, and setLength 1 turns off the two-character cap.
				if(swicthAge)
				{
					swicthAge = false;
					findViewById(R.id.et_age).setFocusable(false);
					findViewById(R.id.et_age).setFocusableInTouchMode(false);
					findViewById(R.id.et_age).setOnClickListener(this);
					((ImageView)findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.dob_switch);
					((EditText)findViewById(R.id.et_age)).setText("");
					((EditText)findViewById(R.id.et_age)).setHint(getString(R.string.enter_dob));
					setLength = 1;
					hideKeyboard();
				}
				else
				{
					// Age mode makes the field typeable again and removes its click listener, so a
					// tap only focuses it. setLength 0 brings the cap back.
					swicthAge = true;
					findViewById(R.id.et_age).setFocusable(true);
					findViewById(R.id.et_age).setFocusableInTouchMode(true);
					findViewById(R.id.et_age).setEnabled(true);
					findViewById(R.id.et_age).setOnClickListener(null);
					((EditText)findViewById(R.id.et_age)).setText("");
					((EditText)findViewById(R.id.et_age)).setHint(getString(R.string.enter_age));
					((ImageView)findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.age_switch);
					setLength = 0;
				}
			break;
			
			case R.id.et_medical_conditions:
			{
				// The current text goes out as cond, and the edited value comes back under request
				// code 1 in the result extra.
				Intent intent=new Intent(ReferralAddPatient.this,MedicalCondition.class);
				intent.putExtra("cond", ((EditText)findViewById(R.id.et_medical_conditions)).getText().toString());
				startActivityForResult(intent, 1);
				break;
			}
				
			case R.id.tv_clinic:
				// The first tap fetches clinics; later taps only show the cached list again. An
				// empty reply sends the user to AddAddress instead.
				if(listOfClinic.size() > 0)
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
	
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returning true from ACTION_DOWN is what lets this view receive the matching ACTION_UP.
		// The press colours are set on down and restored on up or cancel, and the form is submitted
		// only on up.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			UtilFunction.playSound(getApplicationContext());
			switch(v.getId())
			{
				case R.id.rl_add_patient:
					findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
					findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
					break;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			switch(v.getId())
			{
				case R.id.rl_add_patient:
					findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
					findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
					// verification shows its own toast when it fails, so this only has to decide
					// whether to submit.
					if(verification())
					{
						addPatient();
					}
					break;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			switch(v.getId())
			{
				case R.id.rl_add_patient:
					findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
					findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
					break;
			}
		}
		// Returning true for every action, not only ACTION_DOWN, keeps the up and cancel events
		// coming to this view.
		return true;
	}


	/**
	 * Shown after a successful add. It cannot be cancelled, closes itself after 3000 ms, and then
	 * returns the patient fields from the reply's userInfo as result extras before finishing.
	 */
	private void showConfirmationDialog(final JSONObject json)
	{
		try
		{
			final Dialog dialog=new Dialog(this,R.style.ThemeD1NoTitleDim);
			dialog.setContentView(R.layout.qa_submit_dialog);
			
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			UtilFunction.TypeFaceRegular(((TextView)dialog.findViewById(R.id.tv_confirmation)), getAssets());
			((TextView)dialog.findViewById(R.id.tv_confirmation)).setText(getString(R.string.a_welcome_message_has_been_sent_to_your_patient));
			dialog.findViewById(R.id.iv).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.iv).setBackgroundResource(R.drawable.patient_icon);
			dialog.show();
			
			// The Handler is created on the UI thread, so the delayed run also executes there and
			// can touch the dialog and the activity.
			new Handler().postDelayed(new Runnable()
			{
				public void run() 
				{
					// If the dialog is no longer showing when the delay ends, nothing is returned
					// and the activity stays open.
					if(dialog != null && dialog.isShowing())
					{
						try
						{
							dialog.dismiss();
							Intent intent=new Intent();
							intent.putExtra("data", "");
							// Any missing userInfo key throws here and is caught below; by then
							// the dialog is already gone and the activity stays open with no
							// result set.
							intent.putExtra("id", json.getJSONObject("userInfo").getString("id"));
							intent.putExtra("fname", json.getJSONObject("userInfo").getString("first_name"));
							intent.putExtra("lname", json.getJSONObject("userInfo").getString("last_name"));
							intent.putExtra("code", json.getJSONObject("userInfo").getString("countryCode"));
							intent.putExtra("mobile", json.getJSONObject("userInfo").getString("phone_number"));
							intent.putExtra("image", json.getJSONObject("userInfo").getString("imageUrl"));
							intent.putExtra("email", json.getJSONObject("userInfo").getString("email"));
							intent.putExtra("gender", json.getJSONObject("userInfo").getString("gender"));
							intent.putExtra("dob", json.getJSONObject("userInfo").getString("age_or_dob"));
							ReferralAddPatient.this.setResult(Activity.RESULT_OK, intent);
							ReferralAddPatient.this.finish();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}							
					}
				}
			}, 3000);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Both buttons start TakeImage with the same request code and differ only in the from extra.
	 * mContext must be an Activity because of the cast. The chosen path comes back to
	 * onActivityResult as filePath.
	 */
	public void getImagePickerDialog(final Context mContext, final int requestCode)
	{
		AlertDialog.Builder mbuilder=new AlertDialog.Builder(mContext).setMessage(getString(R.string.choose_from)).setPositiveButton(getString(R.string.camera), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent=new Intent(mContext,TakeImage.class);
				intent.putExtra("from", "camera");
				((Activity)mContext).startActivityForResult(intent, requestCode);
			}
		}).setNegativeButton(getString(R.string.gallery), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent=new Intent(mContext,TakeImage.class);
				intent.putExtra("from", "gallery");
				((Activity)mContext).startActivityForResult(intent, requestCode);
			}
		});
		mbuilder.show();
	}
	
	
	
	
	public void addPatient()
	{
		// The request is sent even when no clinic or gender has been chosen; only first name and
		// mobile are checked by verification first.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			
			RequestBean rBean=new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("addPatient");
			
			// The name and email parts are encoded as UTF-8; the other text parts use StringBody's
			// default charset.
			reqEntity.addPart("firstName",new StringBody(((EditText)findViewById(R.id.et_firstname)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("lastName",new StringBody(((EditText)findViewById(R.id.et_lastname)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("email",new StringBody(((EditText)findViewById(R.id.et_emailid)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("gender",new StringBody(((TextView)findViewById(R.id.tv_gender)).getText().toString().trim()));
			
			reqEntity.addPart("mobile",new StringBody(((EditText)findViewById(R.id.et_mobile)).getText().toString().trim()));
			// Holds either a typed age of up to two characters or a d-m-yyyy date, depending on
			// the mode at the time of sending.
			reqEntity.addPart("ageOrDob",new StringBody(((EditText)findViewById(R.id.et_age)).getText().toString().trim()));
			reqEntity.addPart("clinicId",new StringBody(id));
			reqEntity.addPart("imageUrl",new StringBody(imageUrl));
			// Takes the text shown in tv_cc, which postGraduationDialog sets to + followed by the
			// dialling code.
			reqEntity.addPart("countryCode",new StringBody(((TextView)findViewById(R.id.tv_cc)).getText().toString().trim()));
			reqEntity.addPart("medicalConditions",new StringBody(((EditText)findViewById(R.id.et_medical_conditions)).getText().toString().trim()));
			
			// The session token is read from the shared preferences key Token; the same read
			// appears in every request built here.
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			
			// The photo is attached only after a pick and crop has left a non-blank path.
			if(upLoadImagePath != null && upLoadImagePath.trim().length() > 0)
			{
				ContentBody user_pic =  new FileBody(new File(upLoadImagePath),"image/jpg");
				reqEntity.addPart("image", user_pic);
			}
			
			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} 
		catch (Exception e) 
		{
			// If building any part throws, the error is logged and no request is sent.
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	
	/**
	 * Called from the mobile watcher each time an edit leaves ten or more characters, so typing 12
	 * digits sends three lookups. The reply comes back under requestKey get_patient_from_number.
	 */
	public void get_patient_from_number()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean=new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("get_patient_from_number");
			
			reqEntity.addPart("mobile_number",new StringBody(((EditText)findViewById(R.id.et_mobile)).getText().toString().trim()));
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			
			NetworkHandler networkHandler=new NetworkHandler(rBean);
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
			// A reply counts as a success only when it is non-null and its status is present and
			// equals SUCCESS, ignoring case.
			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("addPatient"))
				{
					showConfirmationDialog(responseData);
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("get_patient_from_number"))
				{
					((EditText)findViewById(R.id.et_firstname)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("first_name"));
					((EditText)findViewById(R.id.et_lastname)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("last_name"));
					((TextView)findViewById(R.id.tv_gender)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("gender"));
					((EditText)findViewById(R.id.et_emailid)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("email"));
					((EditText)findViewById(R.id.et_medical_conditions)).setText(responseData.getJSONObject("response").getJSONObject("Patient").getString("medical_conditions"));
					// Stored so that the existing photo URL is sent back with addPatient when no
					// new photo is picked.
					imageUrl=responseData.getJSONObject("response").getJSONObject("Patient").getString("ImageUrl");
					ImageLoader.getInstance(ReferralAddPatient.this, R.drawable.profile_default).DisplayImage(imageUrl,(ImageView)findViewById(R.id.iv_user));
					String ageOrDob=responseData.getJSONObject("response").getJSONObject("Patient").getString("age_or_dob");
					// A date of birth switches the field to date mode first, so the two-digit age cap
					// does not cut it.
					if(ageOrDob.contains("-") && swicthAge)
						onClick(findViewById(R.id.iv_switch_age));
					((EditText)findViewById(R.id.et_age)).setText(ageOrDob);
					
					// A verified patient locks every field except mobile and clinic. Any other
					// value keeps the text fields editable but locks the photo and the country
					// code.
					if(responseData.getJSONObject("response").getJSONObject("Patient").getString("verified").equalsIgnoreCase("Yes"))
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
					// A null response does nothing, so the list stays hidden and no AddAddress
					// screen opens.
					if(!responseData.isNull("response"))
					{
						JSONArray array=responseData.getJSONArray("response");
						if(array != null && array.length() > 0)
						{
							// The list is rebuilt on each reply, and each element's
							// OtherClinicAddress object becomes one Clinic. Fields that are
							// missing or null stay as Java nulls.
							listOfClinic=new ArrayList<Clinic>();
							for(int i=0;i<array.length();i++)
							{
								JSONObject obj=array.getJSONObject(i).getJSONObject("OtherClinicAddress");
								Clinic bean = new Clinic();
								
								if(!obj.isNull("id")){bean.id=obj.getString("id");}
								
								if(!obj.isNull("country")){bean.country=obj.getString("country");}
								if(!obj.isNull("country_id")){bean.countryId=obj.getString("country_id");}
								if(!obj.isNull("state")){bean.state=obj.getString("state");}
								if(!obj.isNull("state_id")){bean.stateId=obj.getString("state_id");}
								if(!obj.isNull("city")){bean.city=obj.getString("city");}
								if(!obj.isNull("city_id")){bean.cityId=obj.getString("city_id");}
								if(!obj.isNull("street")){bean.street=obj.getString("street");}
								if(!obj.isNull("pincode")){bean.pincode=obj.getString("pincode");}
								if(!obj.isNull("address")){bean.address=obj.getString("address");}
								if(!obj.isNull("address_default")){bean.defaultAddress=obj.getString("address_default");}
								
								listOfClinic.add(bean);
							}
							findViewById(R.id.list).setVisibility(View.VISIBLE);
							((ListView)findViewById(R.id.list)).setAdapter(new AddressAdapter(ReferralAddPatient.this, listOfClinic, R.layout.doctor_address_info));
						}
						else
						{
							// Request code 5 is handled in onActivityResult by calling getClinics
							// again, so a clinic that has just been added shows up.
							startActivityForResult(new Intent(this,AddAddress.class), 5);
							Toast.makeText(getApplicationContext(),"Please add Clinic first", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			else if(responseData != null)
			{
				// A failed lookup means the number is unknown, so enableButton unlocks the form
				// again, undoing any lock left by an earlier lookup. A failed add goes to the
				// dialog that treats the reply as an existing patient.
				if(!responseData.getString("requestKey").equalsIgnoreCase("get_patient_from_number"))
				{
					if(responseData.getString("requestKey").equalsIgnoreCase("addPatient"))
					{
						showFailureDialog1(responseData.getString("message"),responseData);
					}
					else
					{
						showFailureDialog(responseData.getString("message"));
					}
				}
				else
				{
					enableButton();
				}
			}
			else
			{
				// A null reply shows a toast for every request type.
				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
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
	  * Opposite of the two disable methods: it restores click listeners, focusability, the photo
	  * label and the country code picker. The mobile field is touched by none of the three, so
	  * another number can always be typed.
	  */
	 public void enableButton()
	 {
		 findViewById(R.id.iv_user).setOnClickListener(this);
		 findViewById(R.id.et_age).setOnClickListener(this);
		 findViewById(R.id.iv_switch_age).setOnClickListener(this);
		 findViewById(R.id.tv_gender).setOnClickListener(this);
		 findViewById(R.id.et_medical_conditions).setOnClickListener(this);
		 
		 ((EditText)findViewById(R.id.et_firstname)).setFocusable(true);
		 ((EditText)findViewById(R.id.et_firstname)).setFocusableInTouchMode(true);
		 	 
		 ((EditText)findViewById(R.id.et_lastname)).setFocusable(true);
		 ((EditText)findViewById(R.id.et_lastname)).setFocusableInTouchMode(true);
		 
		 ((EditText)findViewById(R.id.et_emailid)).setFocusable(true);
		 ((EditText)findViewById(R.id.et_emailid)).setFocusableInTouchMode(true);
		 
		 ((EditText)findViewById(R.id.et_age)).setFocusable(true);
		 ((EditText)findViewById(R.id.et_age)).setFocusableInTouchMode(true);
		 
		 findViewById(R.id.tv_add_patient_label).setVisibility(View.VISIBLE);
		 findViewById(R.id.ll_countrycode).setOnClickListener(this);
	 }
	 
	 
	 /**
	  * Partial lock used for a known but unverified patient: the photo and the country code cannot
	  * be changed and the photo label is hidden, while names, email, age, gender and conditions
	  * stay editable.
	  */
	 public void disableButton()
	 {
		 findViewById(R.id.iv_user).setOnClickListener(null);
		 findViewById(R.id.tv_add_patient_label).setVisibility(View.GONE);
		 
		 findViewById(R.id.et_age).setOnClickListener(this);
		 findViewById(R.id.iv_switch_age).setOnClickListener(this);
		 findViewById(R.id.tv_gender).setOnClickListener(this);
		 findViewById(R.id.et_medical_conditions).setOnClickListener(this);
		 
		 ((EditText)findViewById(R.id.et_firstname)).setFocusable(true);
		 ((EditText)findViewById(R.id.et_firstname)).setFocusableInTouchMode(true);
		 	 
		 ((EditText)findViewById(R.id.et_lastname)).setFocusable(true);
		 ((EditText)findViewById(R.id.et_lastname)).setFocusableInTouchMode(true);
		 
		 ((EditText)findViewById(R.id.et_emailid)).setFocusable(true);
		 ((EditText)findViewById(R.id.et_emailid)).setFocusableInTouchMode(true);
		 
		 ((EditText)findViewById(R.id.et_age)).setFocusable(true);
		 ((EditText)findViewById(R.id.et_age)).setFocusableInTouchMode(true);
		 
		 findViewById(R.id.ll_countrycode).setOnClickListener(null);
	 }
	 
	 
	 /**
	  * Full lock for a verified patient. Only the mobile field and the clinic picker still
	  * respond.
	  */
	 public void disableButtonCompletely()
	 {
		 findViewById(R.id.iv_user).setOnClickListener(null);
		 findViewById(R.id.tv_add_patient_label).setVisibility(View.GONE);
		 
		 findViewById(R.id.et_age).setOnClickListener(null);
		 findViewById(R.id.iv_switch_age).setOnClickListener(null);
		 findViewById(R.id.tv_gender).setOnClickListener(null);
		 findViewById(R.id.et_medical_conditions).setOnClickListener(null);
		 
		 ((EditText)findViewById(R.id.et_firstname)).setFocusable(false);
		 ((EditText)findViewById(R.id.et_firstname)).setFocusableInTouchMode(false);
		 	 
		 ((EditText)findViewById(R.id.et_lastname)).setFocusable(false);
		 ((EditText)findViewById(R.id.et_lastname)).setFocusableInTouchMode(false);
		 
		 ((EditText)findViewById(R.id.et_emailid)).setFocusable(false);
		 ((EditText)findViewById(R.id.et_emailid)).setFocusableInTouchMode(false);
		 
		 ((EditText)findViewById(R.id.et_age)).setFocusable(false);
		 ((EditText)findViewById(R.id.et_age)).setFocusableInTouchMode(false);
		 
		 findViewById(R.id.ll_countrycode).setOnClickListener(null);
	 }
	
	
	/**
	 * A plain, cancellable error message with no further action.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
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
	 * Used when adding fails. It cannot be cancelled, so OK must be pressed; OK returns the
	 * userInfo fields from the reply plus already=1 as the result and finishes. If userInfo is
	 * missing, the error is printed and the activity stays open.
	 */
	public void showFailureDialog1(String message, final JSONObject json)
	{
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				
				try
				{
					Intent intent=new Intent();
					intent.putExtra("data", "");
					intent.putExtra("id", json.getJSONObject("userInfo").getString("id"));
					intent.putExtra("fname", json.getJSONObject("userInfo").getString("first_name"));
					intent.putExtra("lname", json.getJSONObject("userInfo").getString("last_name"));
					intent.putExtra("code", json.getJSONObject("userInfo").getString("countryCode"));
					intent.putExtra("mobile", json.getJSONObject("userInfo").getString("phone_number"));
					intent.putExtra("image", json.getJSONObject("userInfo").getString("imageUrl"));
					intent.putExtra("email", json.getJSONObject("userInfo").getString("email"));
					intent.putExtra("gender", json.getJSONObject("userInfo").getString("gender"));
					intent.putExtra("dob", json.getJSONObject("userInfo").getString("age_or_dob"));
					intent.putExtra("already", "1");
					
					ReferralAddPatient.this.setResult(RESULT_OK, intent);
					ReferralAddPatient.this.finish();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		alertDialog.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every branch below runs only when the result is RESULT_OK; the final else handles the
		// cropper only, for a cancelled crop.
		if(resultCode == Activity.RESULT_OK)
		{
			if(requestCode==REQUEST_CODE_IMAGEPIC)
			{
				try 
				{
					// The picked file path is both the input to the cropper and the file it is
					// expected to overwrite. startCropImage always receives gallery here,
					// whichever source was chosen.
					upLoadImagePath = data.getStringExtra("filePath");
					startCropImage("gallery");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (requestCode == REQUEST_CODE_CROP_IMAGE)
			{
				if (resultCode == RESULT_OK)
				{
					// Decoding checks that the crop left a readable image; if it did not, the path
					// is cleared so that no image part is sent.
					if(BitmapFactory.decodeFile(upLoadImagePath)!=null)
					{
						((ImageView)findViewById(R.id.iv_user)).setImageBitmap(  BitmapFactory.decodeFile(upLoadImagePath   ));
					}
					else
					{
						upLoadImagePath = "";
						Toast.makeText(getApplicationContext(),getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if(resultCode == Activity.RESULT_OK && data != null && requestCode==1)
			{
				((EditText)findViewById(R.id.et_medical_conditions)).setText(data.getStringExtra("result"));
			}
			else if(resultCode == Activity.RESULT_OK  && requestCode==5)
			{
				getClinics();
			}
			else if(resultCode == Activity.RESULT_OK  && requestCode==FETCH_CONTACTS)
			{
				// The contact name is split on spaces into first and last name, and any further
				// tokens are dropped; Ana Maria Lopez gives Ana and Maria. A one-word name makes
				// the second nextToken throw, which clears the last name.
				StringTokenizer st=new StringTokenizer(data.getStringExtra("name")," ");
				try
				{
					((EditText)findViewById(R.id.et_firstname)).setText(st.nextToken());
					((EditText)findViewById(R.id.et_lastname)).setText(st.nextToken());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					((EditText)findViewById(R.id.et_lastname)).setText("");
				}
				
				((EditText)findViewById(R.id.et_mobile)).setText(data.getStringExtra("mobile"));
			}
		}
		else if (requestCode == REQUEST_CODE_CROP_IMAGE)
		{
			if (resultCode == RESULT_CANCELED)
			{
				upLoadImagePath = "";
			}
		}
	}
	
	
	/**
	 * Only first name and then mobile are required, checked in that order with one toast for the
	 * first missing field; every other field may be blank.
	 */
	private boolean verification()
	{
		if(((EditText)findViewById(R.id.et_firstname)).getText().toString().trim().length() > 0)
		{
			if(((EditText)findViewById(R.id.et_mobile)).getText().toString().trim().length() > 0)
			{
				return true;
			}
			else
			{
				Toast.makeText(getApplicationContext(),"Please enter mobile number", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(),"Please enter first name", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	
	/**
	 * Sends only the token; the reply is handled under requestKey getClinics, which either fills
	 * and shows the list or opens AddAddress.
	 */
	public void getClinics()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean=new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("getClinics");
			
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			
			NetworkHandler networkHandler=new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
    
    /**
     * Caches the three views of a country row so that recycled rows skip findViewById.
     */
    class ViewHolderDialog
    {
    	TextView friendsname,code;
    	ImageView iv_flag;
    }
    
    
    /**
     * Called when switching to date mode, so the keyboard does not cover the screen while the
     * picker is used instead.
     */
    public void hideKeyboard()
    {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_age)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_emailid)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_firstname)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_lastname)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.et_mobile)).getWindowToken(), 0);
    }
	
	
    
    
    /**
     * One entry from the country asset: dialling code without the plus sign, the short code used
     * to find the flag image, and the display name that the search matches against.
     */
    public class CountryCode
    {
    	public String countryCode,countryShortName,countryName;
    }

    
    /**
     * original is loaded by the background thread in applyFonts and set on the UI thread.
     * afterSearch is what the country dialog shows and what its clicks index into.
     */
    private ArrayList<CountryCode> original = new ArrayList<ReferralAddPatient.CountryCode>();
    private ArrayList<CountryCode> afterSearch = new ArrayList<ReferralAddPatient.CountryCode>();
    
    
    /**
     * initializeList must be called before the adapter is attached, or getCount fails on a null
     * list. getItem and getItemId return placeholders because the click handler indexes
     * afterSearch directly.
     */
    public class PostGraduationAdapter extends BaseAdapter
    {
    	ArrayList<CountryCode> list;
    	
    	public void initializeList(ArrayList<CountryCode> list)
    	{
    		this.list=list;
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
    		if (convertView == null)
    		{
    			convertView = getLayoutInflater().inflate(R.layout.inflatefriendslistwithoutcheck, null);
    			ViewHolderDialog holder = new ViewHolderDialog();
    			holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
    			holder.code = (TextView) convertView.findViewById(R.id.code);
    			holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
    			convertView.setTag(holder);
    		}
    		ViewHolderDialog holder = (ViewHolderDialog) convertView.getTag();
    		
			holder.iv_flag.setVisibility(View.VISIBLE);
			Drawable d;
			try 
			{
				// The flag is loaded from an asset named after the lowercased short code plus
				// .png. If that file is missing, the exception is printed and a recycled row keeps
				// the flag it showed before.
				InputStream is = getAssets().open(list.get(position).countryShortName.toLowerCase()+".png");
				try 
				{
					d = Drawable.createFromStream(is, null);
					holder.iv_flag.setImageDrawable(d);
				}
				finally 
				{
					is.close();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
    		
    		holder.code.setText(list.get(position).countryCode);
    		holder.friendsname.setText(list.get(position).countryName);
    		return convertView;
    	}
    }
    
    
    /**
     * Shows only each clinic's address in white and hides the edit and delete icons. It reuses
     * DoctorProfileScreen.ClinicHolder for its row views.
     */
    private class AddressAdapter extends BaseAdapter 
	{

		private LayoutInflater inflater;
		private ArrayList<Clinic> data;
		private int layout;

		public AddressAdapter(Context context, ArrayList<Clinic> clinics, int layoutRes) 
		{
			inflater = LayoutInflater.from(context);
			data = clinics;
			layout = layoutRes;
		}

		public int getCount() 
		{
			return data.size();
		}

		public Object getItem(int position) 
		{
			return data.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Make a view to hold each row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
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
			holder = (DoctorProfileScreen.ClinicHolder) convertView.getTag();

			holder.tv_address.setText(data.get(position).address);
			
			// The last row hides its divider so that no line is drawn under the final address.
			if(position == data.size()-1)
				convertView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			else
				convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			
			UtilFunction.TypeFaceRegular(holder.tv_address, getAssets());
			holder.tv_address.setTextColor(Color.WHITE);
			holder.iv_edit.setVisibility(View.GONE);
			holder.iv_delete.setVisibility(View.GONE);
			
			return convertView;
		}
	}
    
    
    /**
     * Every field stays null unless the getClinics reply holds a non-null value for it.
     */
    public class Clinic
    {
    	public String id;
    	public String country;
    	public String countryId;
    	public String state;
    	public String stateId;
    	public String city;
    	public String cityId;
    	public String street;
    	public String pincode;
    	public String address;
    	public String defaultAddress;
    }
    
    /**
     * Reads a text asset line by line as UTF-8 and adds a newline after each line, so a non-empty
     * result ends with one. Any IOException returns null.
     */
    public String readTextCommon(String initialText,String fileName)
	{
		String text = initialText;
		
		 try 
		  {
			 StringBuffer output = new StringBuffer();
			 InputStream fIn = getAssets().open(fileName);
			 BufferedReader br = new BufferedReader(new InputStreamReader(fIn,"UTF-8"));
			 String line = null;
				while ((line = br.readLine()) != null) 
				{
					output.append(line +"\n");
				}
			 text = output.toString();
			 br.close(); 
		  } 
		  catch (IOException e) 
		  {
			  e.printStackTrace();
			  return null;
		  }
		 return text;
	}
    
    /**
     * Each opening resets afterSearch to the full list, so a filter typed earlier does not carry
     * over. The click handler and the adapter both use afterSearch, and the watcher replaces it on
     * each keystroke, which keeps positions aligned.
     */
    private void postGraduationDialog()
    {
    	final Dialog dialog=new Dialog(this, R.style.ThemeDialogCustom);
    	dialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
    	dialog.show();
    	
    	final PostGraduationAdapter postGradAdapter = new PostGraduationAdapter();
    	
    	afterSearch = original;
    	
    	postGradAdapter.initializeList(afterSearch);
   	 	((ListView)dialog.findViewById(R.id.facebookFList)).setAdapter(postGradAdapter);
   	 	((ListView)dialog.findViewById(R.id.facebookFList)).setOnItemClickListener(new AdapterView.OnItemClickListener()
   	 	{
   	 		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
   	 		{
   	 			((TextView)findViewById(R.id.tv_cc)).setText("+"+afterSearch.get(position).countryCode);
   	 			Drawable d;
   	 			try 
   	 			{
   	 				InputStream is = getAssets().open(afterSearch.get(position).countryShortName.toLowerCase()+".png");
   	 				try 
   	 				{
   	 					d = Drawable.createFromStream(is, null);
   	 					((ImageView)findViewById(R.id.iv_fl)).setImageDrawable(d);
   	 				}
   	 				finally 
   	 				{
   	 					is.close();
   	 				}
   	 			}
   	 			catch (IOException ex)
   	 			{
   	 				ex.printStackTrace();
   	 			}
   	 			// The dialog closes after a pick whether or not the flag image loaded.
   	 			dialog.dismiss();
   	 		}
   	 	});
   	 	
   	 	((EditText)dialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher()
    	{
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				// The filtered list is rebuilt from original on each change, so deleting
				// characters widens the match again, and an empty query restores every country.
				afterSearch = new ArrayList<ReferralAddPatient.CountryCode>();
				for(int i=0;i<original.size();i++)
				{
					if(containsIgnoreCase(original.get(i).countryName,s+""))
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
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {}
		});
    }
	
	
	/**
	 * Returns false for any null argument and true for an empty search. When searchStr is longer
	 * than str the loop never runs and the result is false; otherwise a case-insensitive substring
	 * check decides, so Chad with HA gives true.
	 */
	public static boolean containsIgnoreCase(String str, String searchStr)
	{
	    if(str == null || searchStr == null) return false;
	    
	    final int length = searchStr.length();
	    if (length == 0)
	        return true;
	    
	    for (int i = str.length() - length; i >= 0; i--)
	    {
	        if (str.toLowerCase().contains(searchStr.toLowerCase()))
	            return true;
	    }
	    return false;
	}
    
	private void startCropImage(String img)
	{
		// Cropping works on upLoadImagePath in place. The equal aspect values give a square crop,
		// and the result returns under REQUEST_CODE_CROP_IMAGE.
		Intent intent = new Intent(this, CropImage.class);
		System.out.println("$$$$$$$$$$path of Camera" + img);
		intent.putExtra("image-path", upLoadImagePath);
		intent.putExtra("scale", true);
		intent.putExtra("from", img);
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 10);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
	public void edittextSearch()
	{
		((EditText)findViewById(R.id.et_mobile)).addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) 
			{
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				// Look up an existing patient once a full number is entered
				if(s.length() >= 10)
				{
					// The length counts every character, not only digits. Each edit at ten or more
					// characters sends a new request, including deletions that still leave ten.
					get_patient_from_number();
				}
			}
		});
	}
    
}

/*
 * Runs a form screen for creating or rescheduling a patient appointment. Intent extras can prefill
 * the form and lock an existing patient's details. Clinic, date and time slot come from child
 * activities that return through onActivityResult, and each choice must be made before the next:
 * clinic, then date, then time. The country prefix comes from a searchable dialog fed by a list
 * loaded on a background thread. The photo comes from TakeImage. Pressing the add button checks
 * the fields, then posts everything as a multipart request through NetworkHandler, and
 * getServerResponse shows the reply.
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
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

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
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAppointment extends Activity implements View.OnClickListener,View.OnTouchListener{

	/**
	 * Start as today and are replaced by each date picked in date-of-birth mode, so the picker
	 * reopens on the last chosen day; the month is 0-based, as in Calendar.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * True while et_age takes a typed age; false while it holds a date of birth chosen from a
	 * DatePickerDialog.
	 */
	private boolean swicthAge = true;
	/**
	 * Kept apart from codes 1, 2 and 3, which onActivityResult uses for the date, time and clinic
	 * screens.
	 */
	private int REQUEST_CODE_IMAGEPIC = 1000;
	/**
	 * Local path of the picked photo; while empty, createAppointment adds no image part.
	 */
	private String upLoadImagePath = "";
	/**
	 * Ids sent with the request, taken from extras or child-screen results, and reset to empty
	 * when the choice they depend on changes.
	 */
	private String slotId = "", clinic_id = "";
	/**
	 * 0 in age mode, so the two-character limit in the et_age watcher applies; 1 in date-of-birth
	 * mode, whose longer d-m-yyyy text must not be cut.
	 */
	private int setLength = 0;
	/**
	 * original holds the full country list, replaced once by the loader thread; afterSearch is the
	 * filtered list that both the dialog adapter and its click handler index, so the two must stay
	 * the same list.
	 */
	private ArrayList<CountryCode> original = new ArrayList<CountryCode>();
	private ArrayList<CountryCode> afterSearch = new ArrayList<CountryCode>();

	/**
	 * Hides the keyboard through every text field's window token, since the soft keyboard may
	 * belong to any one of them.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.et_age)).getWindowToken(), 0);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.et_emailid)).getWindowToken(), 0);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.et_firstname)).getWindowToken(), 0);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.et_lastname)).getWindowToken(), 0);
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.et_mobile)).getWindowToken(), 0);
	}
	/**
	 * Restores the click listeners and focus that disableButton removes for photo, gender, age and
	 * the name, email and age fields; et_mobile's focus is left as it is.
	 */
	public void enableButton() 
	{
		findViewById(R.id.et_age).setOnClickListener(this);
		findViewById(R.id.iv_switch_age).setOnClickListener(this);
		findViewById(R.id.iv_user).setOnClickListener(this);
		findViewById(R.id.tv_gender).setOnClickListener(this);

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
	 * Locks a prefilled patient's details: photo, gender and age taps do nothing and the text
	 * fields, mobile included, cannot take focus; clinic, date and time stay selectable.
	 */
	public void disableButton() 
	{
		findViewById(R.id.et_age).setOnClickListener(null);
		findViewById(R.id.iv_switch_age).setOnClickListener(null);
		findViewById(R.id.iv_user).setOnClickListener(null);
		findViewById(R.id.tv_gender).setOnClickListener(null);

		((EditText) findViewById(R.id.et_firstname)).setFocusable(false);
		((EditText) findViewById(R.id.et_firstname)).setFocusableInTouchMode(false);
		((EditText) findViewById(R.id.et_lastname)).setFocusable(false);
		((EditText) findViewById(R.id.et_lastname)).setFocusableInTouchMode(false);
		((EditText) findViewById(R.id.et_emailid)).setFocusable(false);
		((EditText) findViewById(R.id.et_emailid)).setFocusableInTouchMode(false);
		((EditText) findViewById(R.id.et_age)).setFocusable(false);
		((EditText) findViewById(R.id.et_age)).setFocusableInTouchMode(false);
		((EditText) findViewById(R.id.et_mobile)).setFocusable(false);
		((EditText) findViewById(R.id.et_mobile)).setFocusableInTouchMode(false);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_appointment);

		// Today's date seeds the date-of-birth picker until the user picks one.
		final Calendar mcurrentDate = Calendar.getInstance();
		mYear = mcurrentDate.get(Calendar.YEAR);
		mMonth = mcurrentDate.get(Calendar.MONTH);
		mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.et_age).setOnClickListener(this);
		findViewById(R.id.iv_switch_age).setOnClickListener(this);
		findViewById(R.id.iv_user).setOnClickListener(this);
		findViewById(R.id.rl_add_patient).setOnTouchListener(this);
		findViewById(R.id.tv_dateofappintment).setOnClickListener(this);
		findViewById(R.id.tv_timeslot).setOnClickListener(this);
		findViewById(R.id.tv_gender).setOnClickListener(this);
		findViewById(R.id.tv_clinic).setOnClickListener(this);

		// Also starts the country-list loader, so it must run before init, whose delayed prefix
		// lookup reads original.
		applyFonts();
		// Limits a typed age to two digits
		((EditText) findViewById(R.id.et_age)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				// Example: typing "123" while setLength is 0 resets the text to "12" and puts the
				// cursor at position 2; the setText call re-enters this watcher with length 2,
				// which passes unchanged.
				if(s.length()>2 && setLength==0) 
				{
					((EditText) findViewById(R.id.et_age)).setText(s.toString().subSequence(0,2));
					((EditText) findViewById(R.id.et_age)).setSelection(2);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
			}
		});

		// Runs after the listeners above are set, so that the disableButton and listener changes
		// made in init override them.
		init();
	}

	public void init() 
	{
		// Each extra is checked on its own; a first name marks an existing patient and locks the
		// form.
		if(getIntent()!=null && getIntent().getStringExtra("fname")!=null) 
		{
			((EditText) findViewById(R.id.et_firstname)).setText(getIntent().getStringExtra("fname"));
			disableButton();
		}
		if(getIntent()!=null && getIntent().getStringExtra("lname")!=null) 
		{
			((EditText) findViewById(R.id.et_lastname)).setText(getIntent().getStringExtra("lname"));
		}
		if(getIntent()!=null && getIntent().getStringExtra("mobile")!=null) 
		{
			((EditText) findViewById(R.id.et_mobile)).setText(getIntent().getStringExtra("mobile"));
		}
		
		if(getIntent()!=null && getIntent().getStringExtra("email")!=null) 
		{
			((EditText) findViewById(R.id.et_emailid)).setText(getIntent().getStringExtra("email"));
		}
		
		if(getIntent()!=null && getIntent().getStringExtra("code")!=null) 
		{
			// The 50 ms delay gives the loader thread time to publish the list; if it has not yet
			// done so, the loop finds no match and tv_cc and the flag stay as laid out.
			new Handler().postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Drops the first character so the rest can match countryCode, e.g. "+44"
					// becomes "44".
					String code = getIntent().getStringExtra("code").substring(1);
					for(int i=0;i<original.size();i++) 
					{
						if(original.get(i).countryCode.equalsIgnoreCase(code)) 
						{
							((TextView) findViewById(R.id.tv_cc)).setText("+"+original.get(i).countryCode);
							try 
							{
								// The flag asset is the lowercased short name plus ".png"; a
								// missing asset throws IOException, which is caught and leaves the
								// flag image unchanged.
								InputStream is = getAssets().open(original.get(i).countryShortName.toLowerCase()+".png");
								try 
								{
									Drawable d= Drawable.createFromStream(is, null);
									((ImageView) findViewById(R.id.iv_fl)).setImageDrawable(d);
								}
								finally 
								{
									// The finally block closes the stream even when decoding or
									// setting the drawable fails.
									is.close();
								}
							}
							catch (IOException ex) 
							{
								ex.printStackTrace();
							}
							// Stops at the first matching country.
							break;
						}
					}	
				}
			}, 50);


		}
		
		if(getIntent()!=null && getIntent().getStringExtra("image")!=null) 
		{
			ImageLoader imageLoader=ImageLoader.getInstance(this, R.drawable.profile_default);
			imageLoader.DisplayImage(getIntent().getStringExtra("image"), ((ImageView) findViewById(R.id.iv_user)));
		}
		
		if(getIntent()!=null && getIntent().getStringExtra("gender")!=null) 
		{
			// Capitalises the first letter, e.g. "male" becomes "Male"; an empty string makes
			// substring(0, 1) throw, and the catch clears the field.
			try {
				((TextView) findViewById(R.id.tv_gender)).setText((getIntent().getStringExtra("gender").substring(0, 1).toUpperCase())+(getIntent().getStringExtra("gender").substring(1)));
			} catch (Exception e) {
				e.printStackTrace();
				((TextView) findViewById(R.id.tv_gender)).setText("");
			}
			
		}
		
		// A value without '-' is treated as an age, one with '-' as a date of birth.
		if(getIntent()!=null && getIntent().getStringExtra("dob")!=null) 
		{
			if(!getIntent().getStringExtra("dob").contains("-")) 
			{
				// Age mode: et_age keeps its keyboard entry and a tap opens no picker.
				setLength = 0;
				swicthAge = true;
				findViewById(R.id.et_age).setOnClickListener(null);
				if(!getIntent().getStringExtra("dob").equalsIgnoreCase("0")) 
				{
					((EditText) findViewById(R.id.et_age)).setText(getIntent().getStringExtra("dob"));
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
				// Date-of-birth mode: the field cannot be typed into, and a tap opens the picker
				// only when no first name was passed, so a locked patient's date stays as given.
				setLength = 1;
				swicthAge = false;
				findViewById(R.id.et_age).setFocusable(false);
				findViewById(R.id.et_age).setFocusableInTouchMode(false);
				if(getIntent().getStringExtra("fname")==null) findViewById(R.id.et_age).setOnClickListener(this);
				((ImageView) findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.dob_switch);
				((EditText) findViewById(R.id.et_age)).setText(getIntent().getStringExtra("dob"));
				((EditText) findViewById(R.id.et_age)).setHint(getString(R.string.enter_dob));
				// The field is not editable by typing, so any open keyboard is hidden.
				hideKeyboard();
			}
		}
		
		if(getIntent()!=null && getIntent().getStringExtra("clinic_id")!=null) 
		{
			// The address is shown in tv_clinic; any non-empty text there unlocks the date and
			// time pickers in onClick.
			clinic_id = getIntent().getStringExtra("clinic_id");
			((TextView) findViewById(R.id.tv_clinic)).setText(getIntent().getStringExtra("address"));
		}
		
		if(getIntent()!=null && getIntent().getStringExtra("time_slot_id")!=null) 
		{
			slotId = getIntent().getStringExtra("time_slot_id");
			((TextView) findViewById(R.id.tv_timeslot)).setText(getIntent().getStringExtra("timeslot"));
		}
		if(getIntent()!=null && getIntent().getStringExtra("originalappointmentdate")!=null) 
		{
			// The extra is read as y-m-d and shown as d-m-y, the form that the time-slot tap and
			// createAppointment split back apart; fewer than three tokens makes nextToken throw
			// here, outside any try.
			StringTokenizer st = new StringTokenizer(getIntent().getStringExtra("originalappointmentdate"), "-");
			String y = st.nextToken();
			String m = st.nextToken();
			
			String d = st.nextToken();
			
			((TextView) findViewById(R.id.tv_dateofappintment)).setText(d+"-"+m+"-"+y);
		}		
		// A passed appointment id switches the title to rescheduling; the same id is sent as
		// appoit_id in createAppointment.
		if(getIntent()!=null && getIntent().getStringExtra("appoit_id")!=null) 
		{
			((TextView) findViewById(R.id.tv_title)).setText("Reschedule Appointment");
		}		
	}

	/**
	 * Besides setting fonts, starts the thread that loads the country list, which original depends
	 * on.
	 */
	private void applyFonts() 
	{
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_add_patient_label), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_rotine), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_firstname), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_lastname), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_mobile), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_age), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_dateofappintment), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_gender), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_emailid), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_timeslot), getAssets());
		


		// Loads the country code list from the assets in the background
		new Thread(new Runnable() {

			@Override
			public void run() 
			{
				String m = "";
				// readTextCommon returns null on an IOException; any failure in reading or parsing
				// ends in the catch below, and whatever was added to loaded by then is still
				// published.
				m = readTextCommon(m, "CountryCodes");
				final ArrayList<CountryCode> loaded = new ArrayList<CountryCode>();
				try 
				{
					JSONObject jObject = new JSONObject(m);
					// Each top-level value is one country object holding country_code, name and
					// code; the key itself is not used.
					Iterator<String> keys= jObject.keys();

					while(keys.hasNext())
					{
						String key= keys.next();
						JSONObject innerJObject = jObject.getJSONObject(key);
						CountryCode code = new CountryCode();
						code.countryCode = innerJObject.getString("country_code");
						code.countryName = innerJObject.getString("name");
						code.countryShortName = innerJObject.getString("code");
						loaded.add(code);
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				// Publishing on the UI thread means the dialog and init code, which also run
				// there, never see a half-filled list; afterSearch is set to the same list.
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						original = loaded;
						afterSearch = original;
					}
				});
			}
		}).start();




	}

	@Override
	public void onClick(View v) 
	{
		// A sound plays for every click, including ids the switch ignores.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) 
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_user:
			// Picking a photo requires UtilFunction.checkSdCard to pass; otherwise only a toast is
			// shown.
			if (UtilFunction.checkSdCard()) {
				getImagePickerDialog(CreateAppointment.this, REQUEST_CODE_IMAGEPIC);
			} else {
				Toast.makeText(getApplicationContext(),getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
			}
			break;
		// Opens the searchable country-code dialog.
		case R.id.ll_countrycode:
			postGraduationDialog();
			break;
			
		case R.id.tv_gender:
			// The dialog writes "Male" or "Female" into tv_gender, and createAppointment sends
			// that text as it stands.
			final Dialog dialog = new Dialog(CreateAppointment.this,R.style.ThemeDialogCustom);
			dialog.setContentView(R.layout.dialog_male_female);
			UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_male), getAssets());
			UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_female), getAssets());
			dialog.findViewById(R.id.tv_male).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((TextView) CreateAppointment.this.findViewById(R.id.tv_gender)).setText("Male");
					dialog.dismiss();
				}
			});
			
			dialog.findViewById(R.id.tv_female).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					((TextView) CreateAppointment.this.findViewById(R.id.tv_gender)).setText("Female");
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.et_age:
			// In age mode a tap does nothing here; the age is typed instead.
			if(!swicthAge) 
			{
				// The picker opens on mYear/mMonth/mDay, which are today at first and then the
				// last date chosen.
				DatePickerDialog dd = new DatePickerDialog(CreateAppointment.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) 
					{
						mYear = selectedyear;
						mMonth = selectedmonth;
						mDay = selectedday;
						((EditText) findViewById(R.id.et_age)).setText(selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear);
					}
				}, mYear, mMonth,mDay);
				dd.show();
				dd.setTitle("Select Date");
				// The max date is set to now so that a date of birth cannot lie in the future.
				dd.getDatePicker().setMaxDate(new Date().getTime());
			}
			break;
		case R.id.iv_switch_age:
			// Switching modes clears the field both ways, so a typed age is never sent as a date
			// of birth or the reverse.
			if (swicthAge) 
			{
				swicthAge = false;
				findViewById(R.id.et_age).setFocusable(false);
				findViewById(R.id.et_age).setFocusableInTouchMode(false);
				findViewById(R.id.et_age).setOnClickListener(this);
				((ImageView) findViewById(R.id.iv_switch_age)).setImageResource(R.drawable.dob_switch);
				((EditText) findViewById(R.id.et_age)).setText("");
				((EditText) findViewById(R.id.et_age)).setHint(getString(R.string.enter_dob));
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
				setLength =0;
			}
			break;

		// Request code 3; onActivityResult takes the clinic's name and clinic_id from the result.
		case R.id.tv_clinic:
			Intent intent = new Intent(CreateAppointment.this,ClinicScreenDoctor.class);
			startActivityForResult(intent, 3);
			break;
			
			

		case R.id.tv_dateofappintment:
			// A date can be chosen only once tv_clinic has text; clinic_id is passed so the date
			// screen can work for that clinic.
			if(((TextView) findViewById(R.id.tv_clinic)).getText().toString().length()>0) 
			{
				Intent intent1 = new Intent(CreateAppointment.this,CreateAppointmentDateScreen.class);
				intent1.putExtra("clinic_id", clinic_id);
				startActivityForResult(intent1, 1);
			}
			else 
			{
				Toast.makeText(getApplicationContext(), "Please select clinic first", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_timeslot:
			if(((TextView) findViewById(R.id.tv_clinic)).getText().toString().length()>0) 
			{
				// Needs both clinic and date; the shown d-m-y text is split on '-' and sent as
				// y-m-d, together with clinic_id.
				if(((TextView) findViewById(R.id.tv_dateofappintment)).getText().toString().length()>0) 
				{
					Intent intent2 = new Intent(CreateAppointment.this,CreateAppointmentTimeScreen.class);
					StringTokenizer st = new StringTokenizer(((TextView) findViewById(R.id.tv_dateofappintment)).getText().toString().trim(), "-");
					String d = st.nextToken();
					String m = st.nextToken();
					String y = st.nextToken();
					intent2.putExtra("date", y+"-"+m+"-"+d);
					intent2.putExtra("clinic_id", clinic_id);
					startActivityForResult(intent2, 2);
				}
				else 
				{
					Toast.makeText(getApplicationContext(), "Please select date first", Toast.LENGTH_SHORT).show();
				}
			}
			else 
			{
				Toast.makeText(getApplicationContext(), "Please select clinic first", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Handles touches on the add-patient button only.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// ACTION_DOWN darkens the button as pressed feedback; ACTION_UP restores it and submits;
		// ACTION_CANCEL only restores it.
		// Returning true consumes every event, so the view never gets a click.
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			UtilFunction.playSound(getApplicationContext());
			if(v.getId() == R.id.rl_add_patient) {

				findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP) 
		{

			if(v.getId() == R.id.rl_add_patient)
			{
				findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#4dffffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				// The request is sent only on finger lift and only if verification passes; a
				// failed check shows a toast and sends nothing.
				if(verification()) {
					googleAnalytic("Create Appointment");
					createAppointment();
				}

			}
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL) 
		{
			if(v.getId() == R.id.rl_add_patient)
			{
				findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#4dffffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		return true;
	}






	/**
	 * Both buttons start TakeImage under the same requestCode and differ only in the "from" extra,
	 * so one branch of onActivityResult handles both; mContext must be an Activity because of the
	 * cast.
	 */
	public void getImagePickerDialog(final Context mContext,final int requestCode) 
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
		.setMessage(getString(R.string.choose_from))
		.setPositiveButton(getString(R.string.camera), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int which) 
			{
				Intent intent = new Intent(mContext, TakeImage.class);
				intent.putExtra("from", "camera");
				((Activity) mContext).startActivityForResult(intent,requestCode);
			}
		})
		.setNegativeButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,	int which) 
			{
				Intent intent = new Intent(mContext, TakeImage.class);
				intent.putExtra("from", "gallery");
				((Activity) mContext).startActivityForResult(intent,requestCode);
			}
		});
		builder.show();
	}

	/**
	 * Builds the multipart request from the current form state; text fields are trimmed before
	 * they are added.
	 */
	public void createAppointment() 
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("createAppointment");

			reqEntity.addPart("firstName",new StringBody(((EditText) findViewById(R.id.et_firstname)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("lastName",new StringBody(((EditText) findViewById(R.id.et_lastname)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("email",new StringBody(((EditText) findViewById(R.id.et_emailid)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("gender",new StringBody(((TextView) findViewById(R.id.tv_gender)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("mobile",new StringBody(((EditText) findViewById(R.id.et_mobile)).getText().toString().trim(), Charset.forName("UTF-8")));
			reqEntity.addPart("ageOrDob", new StringBody(((EditText) findViewById(R.id.et_age)).getText().toString().trim(), Charset.forName("UTF-8")));

			// Requires tv_dateofappintment to hold three '-'-separated parts in d-m-y order; they
			// are sent as y-m-d.
			StringTokenizer st = new StringTokenizer(((TextView) findViewById(R.id.tv_dateofappintment)).getText().toString().trim(), "-");
			String d = st.nextToken();
			String m = st.nextToken();
			String y = st.nextToken();
			

			reqEntity.addPart("dateOfAppointment",new StringBody(y+"-"+m+"-"+d));
			reqEntity.addPart("timeSlot",new StringBody(((TextView) findViewById(R.id.tv_timeslot)).getText().toString().trim()));
			// Empty when the slot was cleared by a clinic or date change.
			reqEntity.addPart("timeSlotId",new StringBody(slotId));
			reqEntity.addPart("clinic_id",new StringBody(clinic_id));
			// Sent as shown, including the leading "+" added when a country is chosen.
			reqEntity.addPart("countryCode",new StringBody(((TextView) findViewById(R.id.tv_cc)).getText().toString().trim()));

			// The session token is read from shared preferences for every request.
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));

			// An image part is added only for a local path; onActivityResult resets the path to
			// empty when the file cannot be decoded, so such files are never attached.
			if ((upLoadImagePath != null) && (upLoadImagePath.trim().length() > 0))
			{
				ContentBody user_pic = new FileBody(new File(upLoadImagePath),"image/jpg");	
				reqEntity.addPart("image", user_pic);
			}
			
			
			// refer_id is added only when the extra is present.
			if(getIntent()!=null && getIntent().getStringExtra("refer_id")!=null) 
			{
				reqEntity.addPart("refer_id",new StringBody(getIntent().getStringExtra("refer_id")));
			}
			// appoit_id is always sent: the passed id when rescheduling, an empty string for a new
			// appointment.
			if(getIntent()!=null && getIntent().getStringExtra("appoit_id")!=null) 
			{
				reqEntity.addPart("appoit_id",new StringBody(getIntent().getStringExtra("appoit_id")));
			}
			else 
			{
				reqEntity.addPart("appoit_id",new StringBody(""));
			}
			
			
			

			// The RequestBean names this activity and the method, which getServerResponse later
			// matches against the reply's requestKey.
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}

		catch (Exception e) {
			// Any exception here, such as a date text that cannot be split into three parts, is
			// logged and no request is sent.
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	
	/**
	 * Sends the chosen date, as y-m-d, and the time-slot text; getServerResponse then either asks
	 * for confirmation or calls createAppointment.
	 */
	public void check_appoitment_exist() 
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("check_appoitment_exist");

					
			StringTokenizer st = 
					new StringTokenizer(((TextView) findViewById(R.id.tv_dateofappintment)).getText().toString().trim(), "-");
			String d = st.nextToken();
			String m = st.nextToken();
			String y = st.nextToken();
			
			
			reqEntity.addPart("date",new StringBody(y+"-"+m+"-"+d));
			reqEntity.addPart("time",new StringBody(((TextView) findViewById(R.id.tv_timeslot)).getText().toString().trim()));
			reqEntity.addPart("token",new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
			
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}

		catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	
	
	/**
	 * Dispatches a JSON reply on its requestKey once status is "SUCCESS", compared without case.
	 */
	public void getServerResponse(JSONObject responseData) 
	{
		try 
		{
			if ((responseData != null) && !responseData.isNull("status")&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) 
			{
				if (responseData.getString("requestKey").equalsIgnoreCase("createAppointment")) 
				{
					showSuccessDialog(responseData.getString("message"));
				} 
				else if (responseData.getString("requestKey").equalsIgnoreCase("check_appoitment_exist")) 
				{
					// "yes" opens a confirmation dialog in which Continue posts the appointment
					// anyway and Cancel does nothing; any other value posts it at once.
					if(responseData.getJSONObject("response").getString("Appoitment_exist").equalsIgnoreCase("yes")) 
					{
						
						AlertDialog.Builder dialog = new AlertDialog.Builder(CreateAppointment.this);
						dialog.setMessage("Dear Doctor, \nYou would have two overlapping appointments for the same slot");
						dialog.setPositiveButton("Continue", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								createAppointment();
							}
						});

						dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

						dialog.show();
						
					}
					else 
					{
						createAppointment();
					}				
				}				
			} 
			else 
			{
				if (responseData != null) 
				{
					// Non-success replies show their message; a missing "message" key throws a
					// JSONException, which is caught, and no dialog appears.
					showFailureDialog(responseData.getString("message"));
				} 
				else 
				{
					Toast.makeText(getApplicationContext(), "Network Error",Toast.LENGTH_SHORT).show();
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

	/**
	 * Can be cancelled and only dismisses, so the user stays on the form to correct it.
	 */
	public void showFailureDialog(String message) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				CreateAppointment.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the date screen, 2 the time screen, 3 the clinic screen and
		// REQUEST_CODE_IMAGEPIC the image picker. A result that is not OK changes nothing.
		if ((resultCode != RESULT_OK) || (requestCode != 1) || (data == null))
		{
			// Reached for every result except an OK date result with data, which the final else
			// handles.
			if ((resultCode == RESULT_OK) &&  (requestCode == 2) && (data != null))
			{
				((TextView) findViewById(R.id.tv_timeslot)).setText(data.getStringExtra("time"));
				// A new time slot sets both the shown text and slotId, which createAppointment
				// sends.
				slotId = data.getStringExtra("slotId");
			} 
			else if ((resultCode == RESULT_OK) && (requestCode == 3) && (data != null)) 
			{
				((TextView) findViewById(R.id.tv_clinic)).setText(data.getStringExtra("name"));
				// A new clinic clears the date, time and slotId, since they were chosen for the
				// previous clinic_id.
				clinic_id = data.getStringExtra("clinic_id");
				((TextView) findViewById(R.id.tv_dateofappintment)).setText("");
				((TextView) findViewById(R.id.tv_timeslot)).setText("");
				slotId = "";
			} 
			else if ((resultCode == RESULT_OK) && requestCode == REQUEST_CODE_IMAGEPIC) 
			{
				// A null data or a missing filePath throws inside this try and is caught, leaving
				// the photo and upLoadImagePath unchanged.
				try 
				{
					// Paths starting with "http" are rejected with a toast; only local files are
					// kept.
					if(!data.getStringExtra("filePath").startsWith("http")) 
					{
						upLoadImagePath = data.getStringExtra("filePath");
						// The file is decoded once to test it and once more to display it.
						if (BitmapFactory.decodeFile(upLoadImagePath) != null)
							((ImageView) findViewById(R.id.iv_user)).setImageBitmap(BitmapFactory.decodeFile(upLoadImagePath));
						else 
						{
							upLoadImagePath = "";
							Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
						}
					}
					else 
					{
						Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
					}

					Log.e("upload", ""+upLoadImagePath);

				}
				catch (Exception e) {
					e.printStackTrace();
				}



			} 
			else if (resultCode == RESULT_OK)
			{
				// Any other OK result, including a date result without data, finishes this
				// activity without setting a result.
				finish();
			}
		} 
		else 
		{
			((TextView) findViewById(R.id.tv_dateofappintment)).setText(data.getStringExtra("date"));
			((TextView) findViewById(R.id.tv_timeslot)).setText("");
			slotId = "";
		}
	}


	/**
	 * Checks first name, mobile, date and time in that order, and the first empty one shows its
	 * toast; last name, email, gender and age are not checked, and a date can only be picked once
	 * a clinic is set.
	 */
	private boolean verification() 
	{
		if (((EditText) findViewById(R.id.et_firstname)).getText().toString().trim().length() > 0)
		{
			if (((EditText) findViewById(R.id.et_mobile)).getText().toString().trim().length() > 0)
			{
				if (((TextView) findViewById(R.id.tv_dateofappintment)).getText().toString().trim().length() > 0) 
				{
					if (((TextView) findViewById(R.id.tv_timeslot)).getText().toString().trim().length() > 0) return true;
					else Toast.makeText(getApplicationContext(), "Please select time slot", Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					Toast.makeText(getApplicationContext(), "Please select date of appointment",Toast.LENGTH_SHORT).show();
				}	
			}
			else 
			{
				Toast.makeText(getApplicationContext(), "Please enter mobile number",Toast.LENGTH_SHORT).show();
			}	
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Please enter first name",Toast.LENGTH_SHORT).show();
		}

		return false;

	}

	/**
	 * Cannot be cancelled; OK returns RESULT_OK to the caller and closes the form.
	 */
	public void showSuccessDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreateAppointment.this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		 {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Each time it opens, the filter is reset to the full list, so an earlier search does not
	 * carry over.
	 */
	private void postGraduationDialog()
	{
		final Dialog dialog = new Dialog(CreateAppointment.this,R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.commondialogcountrystatecitywithoutok);
		dialog.show();

		final PostGraduationAdapter postGradAdapter = new PostGraduationAdapter();
		afterSearch = original;
		postGradAdapter.initializeList(afterSearch);
		((ListView) dialog.findViewById(R.id.facebookFList)).setAdapter(postGradAdapter);


		((ListView) dialog.findViewById(R.id.facebookFList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				((TextView) findViewById(R.id.tv_cc)).setText("+"+afterSearch.get(position).countryCode);
				try 
				{
					// A missing flag asset throws IOException, which is caught; the prefix text is
					// still updated and the dialog still closes.
					Drawable d= Drawable.createFromStream(getAssets().open(afterSearch.get(position).countryShortName.toLowerCase()+".png"), null);
					((ImageView) findViewById(R.id.iv_fl)).setImageDrawable(d);
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
				dialog.dismiss();
			}
		});

		((EditText) dialog.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				// Rebuilds the filtered list on each keystroke by matching country names without
				// case; an empty query matches every non-null name.
				afterSearch  = new ArrayList<CountryCode>();
				for(int i=0;i<original.size();i++)
				{
					if(containsIgnoreCase(original.get(i).countryName, s+""))
					{
						afterSearch.add(original.get(i));
					}
				}		
				if(postGradAdapter != null)
				{
					postGradAdapter.initializeList(afterSearch);
					postGradAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Reads the asset line by line, adding "\n" after each line; the text argument is only
	 * overwritten, and null is returned on an IOException.
	 */
	public String readTextCommon(String text,String fileName)
	{
		try {
			StringBuffer output = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open(fileName),"UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				output.append(line +"\n");
			}
			text = output.toString();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return text;
	}

	/**
	 * Returns false when either string is null, or when searchStr is longer than source, because
	 * max is then negative and the loop never runs; otherwise the first pass returns the
	 * lowercased contains result, e.g. "India" with "ND" gives true.
	 */
	public static boolean containsIgnoreCase(String source, String searchStr) {

		if(source == null || searchStr == null) return false;

		final int len = searchStr.length();
		final int max = source.length()-len;

		for(int i=0 ; i <= max; i++) {
			if(source.toLowerCase().contains(searchStr.toLowerCase())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Caches the three row views of a country row; the holder is stored as the row view's tag.
	 */
	class ViewHolderDialog
	{
		TextView friendsname,code ;
		ImageView iv_flag;
	}

	/**
	 * countryShortName names the flag asset, countryName is what the search matches, and
	 * countryCode is shown with a "+" in front.
	 */
	public class CountryCode
	{
		public String countryCode;
		public String countryShortName;
		public String countryName;
	}


	/**
	 * Keeps the list it is given as a reference, not a copy; getItem returns null and getItemId
	 * returns 0, so clicks are resolved by position against afterSearch.
	 */
	public class PostGraduationAdapter extends BaseAdapter
	{

		ViewHolderDialog holder;
		ArrayList<CountryCode> list;

		public void initializeList(ArrayList<CountryCode> list)
		{
			this.list = list;
		}

		@Override
		public int getCount() 
		{
			// list must be set through initializeList before the ListView asks for a count;
			// postGraduationDialog does so before calling setAdapter.
			return list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a row only when no recycled view is offered; a recycled view brings its
			// holder back through its tag.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.inflatefriendslistwithoutcheck, null);
				holder = new ViewHolderDialog();
				holder.friendsname = (TextView) convertView.findViewById(R.id.friendsNameForList);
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
				// Each row loads its flag from the lowercased short name plus ".png" and closes
				// the stream once the drawable is made.
				InputStream is = getAssets().open(list.get(position).countryShortName.toLowerCase()+".png");
				Drawable d= Drawable.createFromStream(is, null);
				is.close();
				holder.iv_flag.setImageDrawable(d);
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
	
	
	// Google analytic.
	public void googleAnalytic(String action) {
		// Sends a "Doctor" category event under a fixed screen name, only while
		// MyConstant.sIsGoogleAnalyticsWorking is true.
		if (MyConstant.sIsGoogleAnalyticsWorking) {
			ObviVioApplication application = ((ObviVioApplication) getApplication());
			Tracker mTracker = application.getTracker();
			mTracker.setScreenName("android_dr_create_appointment");
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Doctor")
					.setAction(action).build());
		}
	}
	
}

/*
 * Screen that offers routine and early appointment choices as touch-driven panels: each panel
 * highlights on press and, on release, opens ClinicScreen with the incoming "id" extra and a
 * "type" of "routine" or "early". On each resume it switches the app locale to Hindi or English
 * from the stored "LANG" preference. Header icons go back, return home, or open the emergency or
 * QA screens. Creation also starts a looping animated emergency icon and loads a banner ad.
 * Results from the screens it opens pass back up the chain, so a RESULT_OK from a child finishes
 * this screen as well.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Locale;

public class BookAnAppointment extends Activity implements View.OnTouchListener, View.OnClickListener{
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Any stored value other than "hi", compared without regard to case, falls back to
		// English.
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")){
			Locale myLocale = new Locale("hi");
	        Locale.setDefault(myLocale);
	        Configuration config = new Configuration();
	        config.locale = myLocale;
	        // Updating the base context's resources means resources looked up after this point use
	        // the chosen language.
	        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	        	}
	        	else {
	        		Locale myLocale = new Locale("en");
	        	    Locale.setDefault(myLocale);
	        	    Configuration config = new Configuration();
	        	    config.locale = myLocale;
	        	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
				}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_an_appointment);
		findViewById(R.id.rl_early).setOnTouchListener(this);
		findViewById(R.id.rl_routine).setOnTouchListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_emergency).setOnClickListener(this);
		findViewById(R.id.iv_qa).setOnClickListener(this);
		applyFonts();
		
		// There are three frames of 500 ms each, so one cycle takes 1.5 seconds, and
		// setOneShot(false) makes it repeat.
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
		animation.setOneShot(false);		 
		ImageView imageView = (ImageView) findViewById(R.id.iv_emergency);
		imageView.setBackgroundDrawable(animation);
		animation.start();
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	}
	
	private void applyFonts(){		
	
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_title)),getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_rotine)),getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_early_appointment)),getAssets());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, the touched panel dims: #80000000 is black at alpha 0x80 (128 of 255, about
		// 50%), and #e60782f4 is blue at about 90% alpha.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			UtilFunction.playSound(getApplicationContext());
			if(v.getId() == R.id.rl_routine){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}else if(v.getId() == R.id.rl_early){
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#e60782f4"));				
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release, the idle colours come back and navigation starts. #1affffff is white at
			// alpha 26 of 255 (about 10%), and #59ffffff is white at about 35%.
			if(v.getId() == R.id.rl_routine){
				
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				
				Intent intent = new Intent(BookAnAppointment.this, ClinicScreen.class);
				// The "id" extra received by this screen is passed on unchanged, and it may be
				// null if the caller sent none.
				intent.putExtra("id",getIntent().getStringExtra("id"));
				intent.putExtra("type", "routine");
				// Request code 1 is shared by every launch here, and onActivityResult does not
				// check it.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				
			}else if(v.getId() == R.id.rl_early){
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
				
				Intent intent = new Intent(BookAnAppointment.this, ClinicScreen.class);
				intent.putExtra("id",getIntent().getStringExtra("id"));
				intent.putExtra("type", "early");
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}	
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if(v.getId() == R.id.rl_routine){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}else if(v.getId() == R.id.rl_early){
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		// Returning true consumes ACTION_DOWN, which is what makes the later UP or CANCEL events
		// reach this listener.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reply carrying "res" closes this screen without setting a result, so the caller sees
		// RESULT_CANCELED. Any other RESULT_OK is forwarded upward so the whole stack unwinds.
		// Non-OK results leave this screen open.
		if(resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("res") != null){
			finish();
		}else if(resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// The sound plays for every click, including ids that fall to the default case.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.iv_home:
			// RESULT_OK tells the caller to close too, which matches the chained handling in
			// onActivityResult and unwinds back to the home screen.
			setResult(Activity.RESULT_OK);
			finish();
			break;
			
		case R.id.iv_emergency:
			Intent intentEmergency = new Intent(BookAnAppointment.this, MenuClickActivity.class);
			intentEmergency.putExtra("page", "emergency");					
			startActivityForResult(intentEmergency, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);			
			break;
			
		case R.id.iv_qa:
			
			Intent intentQa = new Intent(this, QA.class);
			intentQa.putExtra("page", "qa");
			startActivityForResult(intentQa, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			
			break;

		default:
			break;
		}
	}
}

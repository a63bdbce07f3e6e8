/*
 * Offers four document categories as touch tiles and returns the chosen one to the calling
 * activity. onResume reapplies the saved language, onCreate wires the tiles to onTouch and the
 * back arrow to onClick, and onCreate may replace the title from the launching intent. A press
 * darkens the tile, and lifting the finger returns RESULT_OK with a "result" extra naming the
 * category before the screen finishes. The back arrow finishes without setting a result.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Locale;

public class DocumentSelectionScreen extends Activity implements View.OnTouchListener, View.OnClickListener{
	@Override
	protected void onResume() {
		// Runs on every resume, so the language stored under "LANG" is applied again: "hi" in any
		// letter case selects Hindi and any other value falls back to English. Only resources
		// looked up after this call use the new locale; text already inflated in onCreate keeps
		// what it had.
		super.onResume();
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")){
			   Locale locale = new Locale("hi"); 
		        Locale.setDefault(locale);
		        Configuration config = new Configuration();
		        config.locale = locale;
		        getBaseContext().getResources().updateConfiguration(config, 
		        getBaseContext().getResources().getDisplayMetrics());
		}else{
			 Locale locale = new Locale("en"); 
		        Locale.setDefault(locale);
		        Configuration config = new Configuration();
		        config.locale = locale;
		        getBaseContext().getResources().updateConfiguration(config, 
		        getBaseContext().getResources().getDisplayMetrics());
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documents_selection_screen);
		// The tiles use touch listeners rather than click listeners, so onTouch can show the
		// pressed state on DOWN and pick the category on UP; only the back arrow goes through
		// onClick.
		findViewById(R.id.rl_prescription).setOnTouchListener(this);
		findViewById(R.id.rl_medical).setOnTouchListener(this);
		findViewById(R.id.rl_image_gallery).setOnTouchListener(this);
		findViewById(R.id.rl_misc).setOnTouchListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_early_appointment),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_early_appointment1),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_early_appointment2),getAssets());
		// The layout's own title stays when the extra is missing or empty.
		if(getIntent()!=null && getIntent().getStringExtra("title")!=null && !getIntent().getStringExtra("title").equalsIgnoreCase("")){
			((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// DOWN highlights the pressed tile, UP restores its colours and returns, and CANCEL only
		// restores them.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			UtilFunction.playSound(getApplicationContext());
			if(v.getId()==R.id.rl_prescription){
				// Each tile recolours two views: prescription uses rl and ll1, medical uses rl1
				// and ll2, image gallery uses rl2 and ll3, and misc uses rl3 and ll4. The UP and
				// CANCEL branches restore the same pairs.
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}else if(v.getId()==R.id.rl_medical){
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#e60782f4"));
			}else if(v.getId()==R.id.rl_image_gallery){
				findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll3).setBackgroundColor(Color.parseColor("#e60782f4"));
			}else if(v.getId()==R.id.rl_misc){
				findViewById(R.id.rl3).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll4).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			// UP is delivered to the tile that received the DOWN even if the finger has moved off
			// it, so lifting the finger anywhere after pressing a tile still selects that tile.
			if(v.getId()==R.id.rl_prescription){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				// The caller reads the category from the "result" extra, so setResult has to run
				// before finish for the extra to be delivered.
				Intent returnIntent = new Intent();
	            returnIntent.putExtra("result","prescriptions");
	            setResult(RESULT_OK,returnIntent);
	            finish();
			}else if(v.getId()==R.id.rl_medical){
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
				Intent returnIntent = new Intent();
	            returnIntent.putExtra("result","medicalreports");
	            setResult(RESULT_OK,returnIntent);
	            finish();
			}else if(v.getId()==R.id.rl_image_gallery){
				findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll3).setBackgroundColor(Color.parseColor("#59ffffff"));
				Intent returnIntent = new Intent();
	            returnIntent.putExtra("result","imagegallery");
	            setResult(RESULT_OK,returnIntent);
	            finish();
			}else if(v.getId()==R.id.rl_misc){
				findViewById(R.id.rl3).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll4).setBackgroundColor(Color.parseColor("#59ffffff"));
				Intent returnIntent = new Intent();
	            returnIntent.putExtra("result","misc");
	            setResult(RESULT_OK,returnIntent);
	            finish();
			}
		}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
			// CANCEL, as when a parent view takes over the gesture, only undoes the highlight and
			// leaves the screen open with no result.
			if(v.getId()==R.id.rl_prescription){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}else if(v.getId()==R.id.rl_medical){
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
			}else if(v.getId()==R.id.rl_image_gallery){
				findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll3).setBackgroundColor(Color.parseColor("#59ffffff"));
			}else if(v.getId()==R.id.rl_misc){
				findViewById(R.id.rl3).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll4).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		// Consuming every event, DOWN included, is what lets the later UP or CANCEL reach this
		// listener.
		return true;
	}
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}

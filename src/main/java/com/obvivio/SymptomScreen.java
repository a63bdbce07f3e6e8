/*
 * Shows a tappable body figure, male or female and front or back, and opens SymptomList for the
 * region the user touches. onCreate inflates the layout, makes this activity the click or touch
 * listener of every control and body-part image, and logs an analytics entry event. onResume
 * applies the saved language again each time the screen comes back. The flags male, maleFront and
 * femalFront decide which of the four figure layouts is visible, and onClick is the only place
 * they change. onTouch swaps each part's image between its normal and hover states, puts a region
 * key on the shared intent and launches the list; onActivityResult closes this screen whenever a
 * started screen reports RESULT_OK.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.util.Locale;

/**
 * Acts as its own click listener for the four controls and its own touch listener for every
 * body-part image, so all input goes through onClick and onTouch, and both branch on the id of the
 * view passed in. A new body part therefore needs a listener in initView and a branch in each half
 * of onTouch, the press half and the release half.
 */
public class SymptomScreen extends Activity implements View.OnClickListener,View.OnTouchListener{

	
	/**
	 * True while the male figure is shown. onClick flips it on each gender tap and reads it on
	 * rotate to choose which side flag to change. onTouch never reads it, because the touched
	 * view's id already identifies the figure.
	 */
	private boolean male=true;
	/**
	 * Side of the male figure, true for front. It keeps its value while the female figure is
	 * shown, so switching back to male returns to the side last viewed.
	 */
	private boolean maleFront=true;
	/**
	 * Plays the same role as maleFront for the female figure. Only rotate flips it, and only while
	 * the female figure is shown; a gender tap that brings the female figure back reads it.
	 */
	private boolean femalFront=true;
	/**
	 * One Intent for SymptomList, created in initView and reused for every body-part launch. Each
	 * release writes the "Key" extra again, and putExtra with an existing name replaces the old
	 * value, so each launch carries only the region just released.
	 */
	Intent intent;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//Change Language
		Locale locale;
		String lang;
		Configuration config;
		// Read on every resume rather than once in onCreate, so a language chosen on another
		// screen takes effect when the user comes back here.
		lang = SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG");
		// The match ignores case, so "HI" or "Hi" also select Hindi. Every other stored value
		// falls back to English.
		if(lang.equalsIgnoreCase("hi")) {
			locale= new Locale("hi");
			// Locale.setDefault changes the default locale for the whole process, which affects
			// locale-sensitive formatting everywhere in the app, not only this screen's resources.
			Locale.setDefault(locale);
			config=new Configuration();
			config.locale=locale;
			// Pushes the locale into the base context's Resources, so string and layout lookups
			// made after this call resolve against it. The current display metrics are passed back
			// unchanged, so only the locale changes.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		else{	
			// Mirrors the Hindi branch with "en". Both branches build a fresh Configuration whose
			// only field set here is the locale.
			locale= new Locale("en");
			Locale.setDefault(locale);
			config=new Configuration();
			config.locale=locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView finds every control by id in
		// it. Without it findViewById returns null and the first setOnClickListener fails.
		setContentView(R.layout.symptom_screen);
		initView();
		// Logs one event per creation, not per resume, so returning from SymptomList does not
		// count as a new entry.
		googleAnalytic("Symptom_screen Entry");
	}
	
	//Google Analytic
		public void googleAnalytic(String Action){
			// When the flag is off the method does nothing, not even fetch the tracker, so callers
			// can invoke it without checking the flag themselves.
			if(MyConstant.sIsGoogleAnalyticsWorking) {
			// The cast requires the running Application to be ObviVioApplication. With any other
			// Application class this line throws ClassCastException.
			Tracker t = ((ObviVioApplication)getApplication()).getTracker();

		       // Set screen name.

		       t.setScreenName("android_pt_symptom_screen");

		       // Builds one event hit with category "Patient" and the caller's text as its action.
		       // The screen name set just above stays on the tracker, so this hit and later hits
		       // sent through it carry that name.
		       t.send(new HitBuilders.EventBuilder()        .setCategory("Patient")        .setAction(Action)        .build());
			}
		}
			
	private void initView() {
		// Targets SymptomList. onTouch only changes the "Key" extra, so the target and anything
		// else set on the intent here stay the same for every launch.
		intent=new Intent(SymptomScreen.this, SymptomList.class);
		// The four controls use click listeners: ll_gender and ll_rotate change which figure is
		// shown, and iv_back and iv_home leave the screen.
		findViewById(R.id.ll_gender).setOnClickListener(this);
		findViewById(R.id.ll_rotate).setOnClickListener(this);	
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		// Every body-part image uses a touch listener rather than a click listener, so onTouch can
		// show the hover image on press and restore it on release. This first block covers the
		// female back figure.
		findViewById(R.id.iv_head).setOnTouchListener(this);
		findViewById(R.id.iv_neck).setOnTouchListener(this);
		// iv_back1 is the female back image and is a separate view from the iv_back button wired
		// above, which only finishes the screen.
		findViewById(R.id.iv_back1).setOnTouchListener(this);
		findViewById(R.id.iv_left_shoulder).setOnTouchListener(this);
		findViewById(R.id.iv_right_shoulder).setOnTouchListener(this);
		findViewById(R.id.iv_left_arm).setOnTouchListener(this);
		findViewById(R.id.iv_right_arm).setOnTouchListener(this);
		findViewById(R.id.iv_left_palm).setOnTouchListener(this);
		findViewById(R.id.iv_right_palm).setOnTouchListener(this);
		findViewById(R.id.iv_waist).setOnTouchListener(this);
		findViewById(R.id.iv_buttock).setOnTouchListener(this);
		findViewById(R.id.iv_left_leg).setOnTouchListener(this);
		findViewById(R.id.iv_right_leg).setOnTouchListener(this);
		findViewById(R.id.iv_left_foot).setOnTouchListener(this);
		findViewById(R.id.iv_right_foot).setOnTouchListener(this);
		// Male back figure, whose ids end in _male. It has the same parts as the female back
		// figure, so each branch in onTouch has a twin in the female back section.
		findViewById(R.id.iv_head_male).setOnTouchListener(this);
		findViewById(R.id.iv_neck_male).setOnTouchListener(this);
		findViewById(R.id.iv_back_male).setOnTouchListener(this);
		findViewById(R.id.iv_left_shoulder_male).setOnTouchListener(this);
		findViewById(R.id.iv_right_shoulder_male).setOnTouchListener(this);
		findViewById(R.id.iv_left_arm_male).setOnTouchListener(this);
		findViewById(R.id.iv_right_arm_male).setOnTouchListener(this);
		findViewById(R.id.iv_left_palm_male).setOnTouchListener(this);
		findViewById(R.id.iv_right_palm_male).setOnTouchListener(this);
		findViewById(R.id.iv_waist_male).setOnTouchListener(this);
		findViewById(R.id.iv_buttock_male).setOnTouchListener(this);
		findViewById(R.id.iv_left_leg_male).setOnTouchListener(this);
		findViewById(R.id.iv_right_leg_male).setOnTouchListener(this);
		findViewById(R.id.iv_left_foot_male).setOnTouchListener(this);
		findViewById(R.id.iv_right_foot_male).setOnTouchListener(this);
		// Male front figure. It adds chest, abdomen and pevish parts that the back figures lack,
		// and has no back, waist or buttock parts.
		findViewById(R.id.iv_head_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_neck_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_chest_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_shoulder_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_shoulder_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_arm_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_arm_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_palm_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_palm_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_abdomen_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_pevish_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_leg_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_leg_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_foot_male_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_foot_male_front).setOnTouchListener(this);
		// Female front figure, with the same set of parts as the male front figure.
		findViewById(R.id.iv_head_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_neck_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_chest_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_shoulder_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_shoulder_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_arm_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_arm_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_palm_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_palm_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_abdomen_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_pevish_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_leg_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_leg_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_left_foot_female_front).setOnTouchListener(this);
		findViewById(R.id.iv_right_foot_female_front).setOnTouchListener(this);
		// Runs last so that both TextViews already exist when the typeface is applied.
		applyFonts();
	}

	private void applyFonts() {
		// Each id must name a TextView in symptom_screen, or the cast throws. Only these two
		// labels get the regular typeface here.
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_gender)), getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_rotate)), getAssets());		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; the only launch from this screen is SymptomList, always
		// with code 1. A RESULT_OK is passed up with setResult before finish, so a chain of
		// screens that each do this unwinds together. Any other result, including a plain back
		// from SymptomList, leaves this screen open.
		if(resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			// finish only schedules the close, so the super call below still runs normally
			// afterwards.
			finish();
		 }
		super.onActivityResult(requestCode, resultCode, data);
	}
			
	@Override
	public void onClick(View v) {
		// The sound plays before the switch, so it also plays for a click from any view that
		// reaches the default case.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		
		case R.id.iv_back:
			// Finishes without calling setResult, so the caller receives the default
			// RESULT_CANCELED instead of the RESULT_OK that iv_home sends.
			finish();
			break;
			
		case R.id.iv_home:
			// Sends RESULT_OK, the same code that makes this screen's own onActivityResult finish,
			// so a caller that handles it the same way also closes.
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case R.id.ll_gender:
			// Flips the gender, then shows that gender's figure on the side stored for it.
			// Example: starting male and front, a rotate sets maleFront false and shows
			// rl_male_back. A gender tap then shows rl_female_front because femalFront is still
			// true, and a second gender tap shows rl_male_back again.
			if(male){
				male=false;
				((ImageView)findViewById(R.id.iv_gender)).setImageResource(R.drawable.female_gender_icon);
				// All four layouts are set in every branch, so exactly one is VISIBLE whatever was
				// shown before. The other three are GONE and take up no space in the layout.
				if(femalFront){
				findViewById(R.id.rl_female_front).setVisibility(View.VISIBLE);		
				findViewById(R.id.rl_female_back).setVisibility(View.GONE);
				findViewById(R.id.rl_male_front).setVisibility(View.GONE);
				findViewById(R.id.rl_male_back).setVisibility(View.GONE);
				}
				else{
					findViewById(R.id.rl_female_front).setVisibility(View.GONE);		
					findViewById(R.id.rl_female_back).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_male_front).setVisibility(View.GONE);
					findViewById(R.id.rl_male_back).setVisibility(View.GONE);
				}
			}else{
				// Switching back to male; the gender icon is changed before the layouts so both
				// reflect the new value of male.
				male=true;
				((ImageView)findViewById(R.id.iv_gender)).setImageResource(R.drawable.male_gender_icon);
				// Reads maleFront, which only rotate changes, so the male figure comes back on the
				// side where it was left.
				if(maleFront){
					findViewById(R.id.rl_female_front).setVisibility(View.GONE);		
					findViewById(R.id.rl_female_back).setVisibility(View.GONE);
					findViewById(R.id.rl_male_front).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_male_back).setVisibility(View.GONE);
				}
				else {
					findViewById(R.id.rl_female_front).setVisibility(View.GONE);		
					findViewById(R.id.rl_female_back).setVisibility(View.GONE);
					findViewById(R.id.rl_male_front).setVisibility(View.GONE);
					findViewById(R.id.rl_male_back).setVisibility(View.VISIBLE);
				}
			}			
			break;

		case R.id.ll_rotate:
			// Rotate flips only the side flag of the gender now shown, so the stored side of the
			// other gender stays as it was.
			if(male){
				if(maleFront){
					maleFront=false;
					findViewById(R.id.rl_female_front).setVisibility(View.GONE);		
					findViewById(R.id.rl_female_back).setVisibility(View.GONE);
					findViewById(R.id.rl_male_front).setVisibility(View.GONE);
					findViewById(R.id.rl_male_back).setVisibility(View.VISIBLE);
				}
				else{
					maleFront=true;
					findViewById(R.id.rl_female_front).setVisibility(View.GONE);		
					findViewById(R.id.rl_female_back).setVisibility(View.GONE);
					findViewById(R.id.rl_male_front).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_male_back).setVisibility(View.GONE);
				}
			}
			else{
			// Female case: femalFront flips and the female layout for the new side becomes the
			// only visible one.
			if(femalFront){
				femalFront=false;
				findViewById(R.id.rl_female_front).setVisibility(View.GONE);		
				findViewById(R.id.rl_female_back).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_male_front).setVisibility(View.GONE);
				findViewById(R.id.rl_male_back).setVisibility(View.GONE);
			}
			else{
				femalFront=true;
				findViewById(R.id.rl_female_front).setVisibility(View.VISIBLE);		
				findViewById(R.id.rl_female_back).setVisibility(View.GONE);
				findViewById(R.id.rl_male_front).setVisibility(View.GONE);
				findViewById(R.id.rl_male_back).setVisibility(View.GONE);
			}
			}			
			break;
		// Other ids do nothing beyond the click sound that was already played.
		default:
			break;
		}
		
	}



	/**
	 * Touch handler for body parts. On press the hover image is shown. When the gesture ends, the
	 * normal image is restored, and on release (not on a cancelled touch) SymptomList is started
	 * with the region key. Left and right parts of a pair (shoulders, palms, arms, legs, feet)
	 * highlight and restore together and send the same key, so the key names a region, not a side.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only DOWN, UP and CANCEL are handled. MOVE and other actions fall through both branches
		// and are still consumed by the return true at the end.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {   
			// The sound plays once per press, on DOWN only; UP and CANCEL are silent. The view's
			// own click handling never runs for these images, because onTouch consumes every
			// event.
			UtilFunction.playSound(getApplicationContext());
			//Female Back Hover
			if(v.getId()==R.id.iv_head){
				((ImageView)findViewById(R.id.iv_head)).setImageResource(R.drawable.head_hover);
			}
			else if(v.getId()==R.id.iv_neck){
				((ImageView)findViewById(R.id.iv_neck)).setImageResource(R.drawable.neck_hover);
			}
			else if(v.getId()==R.id.iv_back1){
				((ImageView)findViewById(R.id.iv_back1)).setImageResource(R.drawable.back_hover);
			}
			else if(v.getId()==R.id.iv_left_shoulder){
				((ImageView)findViewById(R.id.iv_left_shoulder)).setImageResource(R.drawable.left_shoulder_hover);
				((ImageView)findViewById(R.id.iv_right_shoulder)).setImageResource(R.drawable.right_shoulder_hover);
			}
			else if(v.getId()==R.id.iv_right_shoulder){
				((ImageView)findViewById(R.id.iv_left_shoulder)).setImageResource(R.drawable.left_shoulder_hover);
				((ImageView)findViewById(R.id.iv_right_shoulder)).setImageResource(R.drawable.right_shoulder_hover);
			}
			else if(v.getId()==R.id.iv_left_palm){
				((ImageView)findViewById(R.id.iv_left_palm)).setImageResource(R.drawable.left_palm_hover);
				((ImageView)findViewById(R.id.iv_right_palm)).setImageResource(R.drawable.right_palm_hover);
			}
			else if(v.getId()==R.id.iv_right_palm){
				((ImageView)findViewById(R.id.iv_left_palm)).setImageResource(R.drawable.left_palm_hover);
				((ImageView)findViewById(R.id.iv_right_palm)).setImageResource(R.drawable.right_palm_hover);
			}
			else if(v.getId()==R.id.iv_waist){
				((ImageView)findViewById(R.id.iv_waist)).setImageResource(R.drawable.waist_hover);
			}
			else if(v.getId()==R.id.iv_buttock){
				((ImageView)findViewById(R.id.iv_buttock)).setImageResource(R.drawable.buttock_hover);
			}
			else if(v.getId()==R.id.iv_left_leg){
				((ImageView)findViewById(R.id.iv_left_leg)).setImageResource(R.drawable.left_leg_hover);
				((ImageView)findViewById(R.id.iv_right_leg)).setImageResource(R.drawable.right_leg_hover);
			}
			else if(v.getId()==R.id.iv_right_leg){
				((ImageView)findViewById(R.id.iv_left_leg)).setImageResource(R.drawable.left_leg_hover);
				((ImageView)findViewById(R.id.iv_right_leg)).setImageResource(R.drawable.right_leg_hover);
			}
			else if(v.getId()==R.id.iv_left_foot){
				((ImageView)findViewById(R.id.iv_left_foot)).setImageResource(R.drawable.left_foot_hover);
				((ImageView)findViewById(R.id.iv_right_foot)).setImageResource(R.drawable.right_foot_hover);
			}
			else if(v.getId()==R.id.iv_right_foot){
				((ImageView)findViewById(R.id.iv_left_foot)).setImageResource(R.drawable.left_foot_hover);
				((ImageView)findViewById(R.id.iv_right_foot)).setImageResource(R.drawable.right_foot_hover);
			}
			else if(v.getId()==R.id.iv_left_arm){
				((ImageView)findViewById(R.id.iv_left_arm)).setImageResource(R.drawable.left_hand_hover);
				((ImageView)findViewById(R.id.iv_right_arm)).setImageResource(R.drawable.right_hand_hover);
			}
			else if(v.getId()==R.id.iv_right_arm){
				((ImageView)findViewById(R.id.iv_left_arm)).setImageResource(R.drawable.left_hand_hover);
				((ImageView)findViewById(R.id.iv_right_arm)).setImageResource(R.drawable.right_hand_hover);
			}
			//Male Back Hover
			else if(v.getId()==R.id.iv_head_male){
				((ImageView)findViewById(R.id.iv_head_male)).setImageResource(R.drawable.male_back_head_hover);
			}
			else if(v.getId()==R.id.iv_neck_male){
				((ImageView)findViewById(R.id.iv_neck_male)).setImageResource(R.drawable.male_back_neck_hover);
			}
			else if(v.getId()==R.id.iv_back_male){
				((ImageView)findViewById(R.id.iv_back_male)).setImageResource(R.drawable.male_back_hover);
			}
			else if(v.getId()==R.id.iv_left_shoulder_male){
				((ImageView)findViewById(R.id.iv_left_shoulder_male)).setImageResource(R.drawable.male_back_left_shoulder_hover);
				((ImageView)findViewById(R.id.iv_right_shoulder_male)).setImageResource(R.drawable.male_back_right_shoulder_hover);
			}
			else if(v.getId()==R.id.iv_right_shoulder_male){
				((ImageView)findViewById(R.id.iv_left_shoulder_male)).setImageResource(R.drawable.male_back_left_shoulder_hover);
				((ImageView)findViewById(R.id.iv_right_shoulder_male)).setImageResource(R.drawable.male_back_right_shoulder_hover);
			}
			else if(v.getId()==R.id.iv_left_palm_male){
				((ImageView)findViewById(R.id.iv_left_palm_male)).setImageResource(R.drawable.male_back_left_hand_hover);
				((ImageView)findViewById(R.id.iv_right_palm_male)).setImageResource(R.drawable.male_back_right_hand_hover);
			}
			else if(v.getId()==R.id.iv_right_palm_male){
				((ImageView)findViewById(R.id.iv_left_palm_male)).setImageResource(R.drawable.male_back_left_hand_hover);
				((ImageView)findViewById(R.id.iv_right_palm_male)).setImageResource(R.drawable.male_back_right_hand_hover);
			}
			else if(v.getId()==R.id.iv_waist_male){
				((ImageView)findViewById(R.id.iv_waist_male)).setImageResource(R.drawable.male_back_waist_hover);
			}
			else if(v.getId()==R.id.iv_buttock_male){
				((ImageView)findViewById(R.id.iv_buttock_male)).setImageResource(R.drawable.male_back_buttocks_hover);
			}
			else if(v.getId()==R.id.iv_left_leg_male){
				((ImageView)findViewById(R.id.iv_left_leg_male)).setImageResource(R.drawable.male_back_left_leg_hover);
				((ImageView)findViewById(R.id.iv_right_leg_male)).setImageResource(R.drawable.male_back_right_leg_hover);					
			}	
			else if(v.getId()==R.id.iv_right_leg_male){
				((ImageView)findViewById(R.id.iv_left_leg_male)).setImageResource(R.drawable.male_back_left_leg_hover);
				((ImageView)findViewById(R.id.iv_right_leg_male)).setImageResource(R.drawable.male_back_right_leg_hover);					
			}
			else if(v.getId()==R.id.iv_left_foot_male){
				((ImageView)findViewById(R.id.iv_left_foot_male)).setImageResource(R.drawable.male_back_left_foot_hover);
				((ImageView)findViewById(R.id.iv_right_foot_male)).setImageResource(R.drawable.male_back_right_foot_hover);
			}
			else if(v.getId()==R.id.iv_right_foot_male){
				((ImageView)findViewById(R.id.iv_left_foot_male)).setImageResource(R.drawable.male_back_left_foot_hover);
				((ImageView)findViewById(R.id.iv_right_foot_male)).setImageResource(R.drawable.male_back_right_foot_hover);
			}
			else if(v.getId()==R.id.iv_left_arm_male){
				((ImageView)findViewById(R.id.iv_left_arm_male)).setImageResource(R.drawable.male_back_left_arms_hover);
				((ImageView)findViewById(R.id.iv_right_arm_male)).setImageResource(R.drawable.male_back_right_arms_hover);
			}
			else if(v.getId()==R.id.iv_right_arm_male){
				((ImageView)findViewById(R.id.iv_left_arm_male)).setImageResource(R.drawable.male_back_left_arms_hover);
				((ImageView)findViewById(R.id.iv_right_arm_male)).setImageResource(R.drawable.male_back_right_arms_hover);
			}
			//Male Front Hover
			else if(v.getId()==R.id.iv_head_male_front){
				((ImageView)findViewById(R.id.iv_head_male_front)).setImageResource(R.drawable.male_front_face_hover);
			}
			else if(v.getId()==R.id.iv_neck_male_front){
				((ImageView)findViewById(R.id.iv_neck_male_front)).setImageResource(R.drawable.male_front_neck_hover);
			}
			else if(v.getId()==R.id.iv_chest_male_front){
				((ImageView)findViewById(R.id.iv_chest_male_front)).setImageResource(R.drawable.male_front_chest_hover);
			}
			else if(v.getId()==R.id.iv_left_shoulder_male_front){
				((ImageView)findViewById(R.id.iv_left_shoulder_male_front)).setImageResource(R.drawable.male_front_left_shoulder_hover);
				((ImageView)findViewById(R.id.iv_right_shoulder_male_front)).setImageResource(R.drawable.male_front_right_shoulder_hover);
			}
			else if(v.getId()==R.id.iv_right_shoulder_male_front){
				((ImageView)findViewById(R.id.iv_left_shoulder_male_front)).setImageResource(R.drawable.male_front_left_shoulder_hover);
				((ImageView)findViewById(R.id.iv_right_shoulder_male_front)).setImageResource(R.drawable.male_front_right_shoulder_hover);
			}
			else if(v.getId()==R.id.iv_left_palm_male_front){
				((ImageView)findViewById(R.id.iv_left_palm_male_front)).setImageResource(R.drawable.male_front_left_palm_hover);
				((ImageView)findViewById(R.id.iv_right_palm_male_front)).setImageResource(R.drawable.male_front_right_palm_hover);
			}
			else if(v.getId()==R.id.iv_right_palm_male_front){
				((ImageView)findViewById(R.id.iv_left_palm_male_front)).setImageResource(R.drawable.male_front_left_palm_hover);
				((ImageView)findViewById(R.id.iv_right_palm_male_front)).setImageResource(R.drawable.male_front_right_palm_hover);
			}
			else if(v.getId()==R.id.iv_abdomen_male_front){
				((ImageView)findViewById(R.id.iv_abdomen_male_front)).setImageResource(R.drawable.male_front_abdomen_hover);
			}
			else if(v.getId()==R.id.iv_pevish_male_front){
				((ImageView)findViewById(R.id.iv_pevish_male_front)).setImageResource(R.drawable.male_front_pevish_hover);
			}
			else if(v.getId()==R.id.iv_left_leg_male_front){
				((ImageView)findViewById(R.id.iv_left_leg_male_front)).setImageResource(R.drawable.male_front_left_leg_hover);
				((ImageView)findViewById(R.id.iv_right_leg_male_front)).setImageResource(R.drawable.male_front_right_leg_hover);
			}
			else if(v.getId()==R.id.iv_right_leg_male_front){
				((ImageView)findViewById(R.id.iv_left_leg_male_front)).setImageResource(R.drawable.male_front_left_leg_hover);
				((ImageView)findViewById(R.id.iv_right_leg_male_front)).setImageResource(R.drawable.male_front_right_leg_hover);
			}
			else if(v.getId()==R.id.iv_left_foot_male_front){
				((ImageView)findViewById(R.id.iv_left_foot_male_front)).setImageResource(R.drawable.male_front_left_feet_hover);
				((ImageView)findViewById(R.id.iv_right_foot_male_front)).setImageResource(R.drawable.male_front_right_feet_hover);
			}
			else if(v.getId()==R.id.iv_right_foot_male_front){
				((ImageView)findViewById(R.id.iv_left_foot_male_front)).setImageResource(R.drawable.male_front_left_feet_hover);
				((ImageView)findViewById(R.id.iv_right_foot_male_front)).setImageResource(R.drawable.male_front_right_feet_hover);
			}
			else if(v.getId()==R.id.iv_left_arm_male_front){
				((ImageView)findViewById(R.id.iv_left_arm_male_front)).setImageResource(R.drawable.male_front_left_hand_hover);
				((ImageView)findViewById(R.id.iv_right_arm_male_front)).setImageResource(R.drawable.male_front_right_hand_hover);
			}
			else if(v.getId()==R.id.iv_right_arm_male_front){
				((ImageView)findViewById(R.id.iv_left_arm_male_front)).setImageResource(R.drawable.male_front_left_hand_hover);
				((ImageView)findViewById(R.id.iv_right_arm_male_front)).setImageResource(R.drawable.male_front_right_hand_hover);
			}
			//Female Front Hover
			else if(v.getId()==R.id.iv_head_female_front){
				((ImageView)findViewById(R.id.iv_head_female_front)).setImageResource(R.drawable.female_face_hover);
			}
			else if(v.getId()==R.id.iv_neck_female_front){
				((ImageView)findViewById(R.id.iv_neck_female_front)).setImageResource(R.drawable.female_neck_hover);
			}
			else if(v.getId()==R.id.iv_chest_female_front){
				((ImageView)findViewById(R.id.iv_chest_female_front)).setImageResource(R.drawable.female_breast_hover);
			}
			else if(v.getId()==R.id.iv_left_shoulder_female_front){
				((ImageView)findViewById(R.id.iv_left_shoulder_female_front)).setImageResource(R.drawable.female_left_shoulder_hover);
				((ImageView)findViewById(R.id.iv_right_shoulder_female_front)).setImageResource(R.drawable.female_right_shoulder_hover);
			}
			else if(v.getId()==R.id.iv_right_shoulder_female_front){
				((ImageView)findViewById(R.id.iv_left_shoulder_female_front)).setImageResource(R.drawable.female_left_shoulder_hover);
				((ImageView)findViewById(R.id.iv_right_shoulder_female_front)).setImageResource(R.drawable.female_right_shoulder_hover);
			}
			else if(v.getId()==R.id.iv_left_palm_female_front){
				((ImageView)findViewById(R.id.iv_left_palm_female_front)).setImageResource(R.drawable.female_left_palm_hover);
				((ImageView)findViewById(R.id.iv_right_palm_female_front)).setImageResource(R.drawable.female_right_palm_hover);
			}
			else if(v.getId()==R.id.iv_right_palm_female_front){
				((ImageView)findViewById(R.id.iv_left_palm_female_front)).setImageResource(R.drawable.female_left_palm_hover);
				((ImageView)findViewById(R.id.iv_right_palm_female_front)).setImageResource(R.drawable.female_right_palm_hover);
			}
			else if(v.getId()==R.id.iv_abdomen_female_front){
				((ImageView)findViewById(R.id.iv_abdomen_female_front)).setImageResource(R.drawable.female_stomach_hover);
			}
			else if(v.getId()==R.id.iv_pevish_female_front){
				((ImageView)findViewById(R.id.iv_pevish_female_front)).setImageResource(R.drawable.female_pelvis_hover);
			}
			else if(v.getId()==R.id.iv_left_leg_female_front){
				((ImageView)findViewById(R.id.iv_left_leg_female_front)).setImageResource(R.drawable.female_right_leg_hover);
				((ImageView)findViewById(R.id.iv_right_leg_female_front)).setImageResource(R.drawable.female_left_leg_hover);
			}
			else if(v.getId()==R.id.iv_right_leg_female_front){
				((ImageView)findViewById(R.id.iv_left_leg_female_front)).setImageResource(R.drawable.female_right_leg_hover);
				((ImageView)findViewById(R.id.iv_right_leg_female_front)).setImageResource(R.drawable.female_left_leg_hover);
			}
			else if(v.getId()==R.id.iv_left_foot_female_front){
				((ImageView)findViewById(R.id.iv_left_foot_female_front)).setImageResource(R.drawable.female_right_foot_hover);
				((ImageView)findViewById(R.id.iv_right_foot_female_front)).setImageResource(R.drawable.female_left_foot_hover);
			}
			else if(v.getId()==R.id.iv_right_foot_female_front){
				((ImageView)findViewById(R.id.iv_left_foot_female_front)).setImageResource(R.drawable.female_right_foot_hover);
				((ImageView)findViewById(R.id.iv_right_foot_female_front)).setImageResource(R.drawable.female_left_foot_hover);
			}
			else if(v.getId()==R.id.iv_left_arm_female_front){
				((ImageView)findViewById(R.id.iv_left_arm_female_front)).setImageResource(R.drawable.female_left_hand_hover);
				((ImageView)findViewById(R.id.iv_right_arm_female_front)).setImageResource(R.drawable.female_right_hand_hover);
			}
			else if(v.getId()==R.id.iv_right_arm_female_front){
				((ImageView)findViewById(R.id.iv_left_arm_female_front)).setImageResource(R.drawable.female_left_hand_hover);
				((ImageView)findViewById(R.id.iv_right_arm_female_front)).setImageResource(R.drawable.female_right_hand_hover);
			}
			
		}
		else if ((event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
			//Female Back
			if(v.getId()==R.id.iv_head){
				((ImageView)findViewById(R.id.iv_head)).setImageResource(R.drawable.head);
				// The key is written on UP and on CANCEL alike, but only UP launches. A key stored
				// by a cancelled touch is never sent by itself, because every later release writes
				// the key again before starting the list.
				intent.putExtra("Key", "female_head_back");
				// Request code 1 is not checked on return; onActivityResult reacts to the result
				// code alone. This UP can come from anywhere on screen, because once this view
				// took ACTION_DOWN by returning true the rest of the gesture is sent to it, and no
				// bounds check is made before launching.
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				// overridePendingTransition must follow startActivityForResult to apply to that
				// launch. right_to_left animates the incoming SymptomList and left_to_right
				// animates this screen as it leaves.
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_neck){
				((ImageView)findViewById(R.id.iv_neck)).setImageResource(R.drawable.neck);
				// Key strings put the words in different orders from region to region
				// (female_head_back for the head, female_back_neck here), so each must be kept
				// exactly as written. This string is the only data the branch puts on the intent.
				intent.putExtra("Key", "female_back_neck");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_back1){
				((ImageView)findViewById(R.id.iv_back1)).setImageResource(R.drawable.female_back);
				// The view is iv_back1, but the normal drawable restored is female_back. The hover
				// drawable shown on DOWN was back_hover.
				intent.putExtra("Key", "female_back");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_shoulder){
				((ImageView)findViewById(R.id.iv_left_shoulder)).setImageResource(R.drawable.left_shoulder);
				((ImageView)findViewById(R.id.iv_right_shoulder)).setImageResource(R.drawable.right_shoulder);
				// Both shoulder images are reset whichever one took the DOWN, because the DOWN
				// branch highlighted both. Resetting only one would leave the other showing its
				// hover image.
				intent.putExtra("Key", "female_back_shoulder");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_shoulder){
				((ImageView)findViewById(R.id.iv_left_shoulder)).setImageResource(R.drawable.left_shoulder);
				((ImageView)findViewById(R.id.iv_right_shoulder)).setImageResource(R.drawable.right_shoulder);	
				// The right shoulder branch repeats the left one in full. A change to the key, the
				// images or the transition must be made in both, and the same holds for every
				// paired part below.
				intent.putExtra("Key", "female_back_shoulder");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_palm){
				((ImageView)findViewById(R.id.iv_left_palm)).setImageResource(R.drawable.left_palm);
				((ImageView)findViewById(R.id.iv_right_palm)).setImageResource(R.drawable.right_palm);
				// Palm images send a "hands" key, while the separate arm images below send
				// female_arm_back, so the two regions reach SymptomList as different keys.
				intent.putExtra("Key", "female_back_hands");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_palm){
				((ImageView)findViewById(R.id.iv_left_palm)).setImageResource(R.drawable.left_palm);
				((ImageView)findViewById(R.id.iv_right_palm)).setImageResource(R.drawable.right_palm);
				intent.putExtra("Key", "female_back_hands");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_waist){
				((ImageView)findViewById(R.id.iv_waist)).setImageResource(R.drawable.waist);
				// The waist image maps to the female_lower_back key. The drawable name and the key
				// name differ, so neither can be derived from the other.
				intent.putExtra("Key", "female_lower_back");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_buttock){
				((ImageView)findViewById(R.id.iv_buttock)).setImageResource(R.drawable.buttock);
				// female_buttocks is sent for the female back figure; the matching male image
				// sends male_hips instead.
				intent.putExtra("Key", "female_buttocks");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_leg){
				((ImageView)findViewById(R.id.iv_left_leg)).setImageResource(R.drawable.left_leg);
				((ImageView)findViewById(R.id.iv_right_leg)).setImageResource(R.drawable.right_leg);
				// Leg keys use the singular here, female_back_leg, while the male back figure
				// sends male_back_legs.
				intent.putExtra("Key", "female_back_leg");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_leg){
				((ImageView)findViewById(R.id.iv_left_leg)).setImageResource(R.drawable.left_leg);
				((ImageView)findViewById(R.id.iv_right_leg)).setImageResource(R.drawable.right_leg);	
				intent.putExtra("Key", "female_back_leg");	
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_foot){
				((ImageView)findViewById(R.id.iv_left_foot)).setImageResource(R.drawable.left_foot);
				((ImageView)findViewById(R.id.iv_right_foot)).setImageResource(R.drawable.right_foot);
				// female_back_feet is the region key for both foot images of the female back
				// figure.
				intent.putExtra("Key", "female_back_feet");	
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_foot){			
				((ImageView)findViewById(R.id.iv_left_foot)).setImageResource(R.drawable.left_foot);
				((ImageView)findViewById(R.id.iv_right_foot)).setImageResource(R.drawable.right_foot);
				intent.putExtra("Key", "female_back_feet");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);			}
			else if(v.getId()==R.id.iv_left_arm){
				((ImageView)findViewById(R.id.iv_left_arm)).setImageResource(R.drawable.left_hand);
				((ImageView)findViewById(R.id.iv_right_arm)).setImageResource(R.drawable.right_hand);
				// Arm images restore the left_hand and right_hand drawables; the region key is
				// female_arm_back.
				intent.putExtra("Key", "female_arm_back");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_arm){
				((ImageView)findViewById(R.id.iv_left_arm)).setImageResource(R.drawable.left_hand);
				((ImageView)findViewById(R.id.iv_right_arm)).setImageResource(R.drawable.right_hand);
				intent.putExtra("Key", "female_arm_back");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			//Male Back
			else if(v.getId()==R.id.iv_head_male){
				((ImageView)findViewById(R.id.iv_head_male)).setImageResource(R.drawable.male_back_head);
				// Male back keys start with male_, so the same body area on the male and female
				// figures reaches SymptomList as different strings.
				intent.putExtra("Key", "male_head_back");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_neck_male){
				((ImageView)findViewById(R.id.iv_neck_male)).setImageResource(R.drawable.male_back_neck);
				// male_neck_back puts the side last, unlike female_back_neck on the female figure.
				intent.putExtra("Key", "male_neck_back");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_back_male){
				((ImageView)findViewById(R.id.iv_back_male)).setImageResource(R.drawable.male_back);
				// male_back is used only for the main back image; the waist below has its own key,
				// male_lower_back.
				intent.putExtra("Key", "male_back");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_shoulder_male){
				((ImageView)findViewById(R.id.iv_left_shoulder_male)).setImageResource(R.drawable.male_back_left_shoulder);
				((ImageView)findViewById(R.id.iv_right_shoulder_male)).setImageResource(R.drawable.male_back_right_shoulder);
				// As on the female figure, both shoulder images return to normal before the shared
				// key is written.
				intent.putExtra("Key", "male_back_shoulder");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_shoulder_male){
				((ImageView)findViewById(R.id.iv_left_shoulder_male)).setImageResource(R.drawable.male_back_left_shoulder);
				((ImageView)findViewById(R.id.iv_right_shoulder_male)).setImageResource(R.drawable.male_back_right_shoulder);
				intent.putExtra("Key", "male_back_shoulder");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_palm_male){
				((ImageView)findViewById(R.id.iv_left_palm_male)).setImageResource(R.drawable.male_back_left_hand);
				((ImageView)findViewById(R.id.iv_right_palm_male)).setImageResource(R.drawable.male_back_right_hand);
				// The male palm images restore drawables named hand, yet they send a palm key,
				// male_back_palm.
				intent.putExtra("Key", "male_back_palm");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_palm_male){
				((ImageView)findViewById(R.id.iv_left_palm_male)).setImageResource(R.drawable.male_back_left_hand);
				((ImageView)findViewById(R.id.iv_right_palm_male)).setImageResource(R.drawable.male_back_right_hand);
				intent.putExtra("Key", "male_back_palm");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_waist_male){
				((ImageView)findViewById(R.id.iv_waist_male)).setImageResource(R.drawable.male_back_waist);
				// The waist image sends male_lower_back, which follows the same pattern as the
				// female waist key.
				intent.putExtra("Key", "male_lower_back");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_buttock_male){
				((ImageView)findViewById(R.id.iv_buttock_male)).setImageResource(R.drawable.male_back_buttocks);
				// The buttocks image on the male back figure sends male_hips, not a buttocks key.
				intent.putExtra("Key", "male_hips");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_leg_male){
				((ImageView)findViewById(R.id.iv_left_leg_male)).setImageResource(R.drawable.male_back_left_leg);
				((ImageView)findViewById(R.id.iv_right_leg_male)).setImageResource(R.drawable.male_back_right_leg);
				// Either leg image sends male_back_legs, in the plural.
				intent.putExtra("Key", "male_back_legs");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_leg_male){
				((ImageView)findViewById(R.id.iv_left_leg_male)).setImageResource(R.drawable.male_back_left_leg);
				((ImageView)findViewById(R.id.iv_right_leg_male)).setImageResource(R.drawable.male_back_right_leg);
				intent.putExtra("Key", "male_back_legs");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_foot_male){
				((ImageView)findViewById(R.id.iv_left_foot_male)).setImageResource(R.drawable.male_back_left_foot);
				((ImageView)findViewById(R.id.iv_right_foot_male)).setImageResource(R.drawable.male_back_right_foot);
				// male_back_feet is sent for either foot image.
				intent.putExtra("Key", "male_back_feet");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_foot_male){
				((ImageView)findViewById(R.id.iv_left_foot_male)).setImageResource(R.drawable.male_back_left_foot);
				((ImageView)findViewById(R.id.iv_right_foot_male)).setImageResource(R.drawable.male_back_right_foot);
				intent.putExtra("Key", "male_back_feet");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_arm_male){
				((ImageView)findViewById(R.id.iv_left_arm_male)).setImageResource(R.drawable.male_back_left_arms);
				((ImageView)findViewById(R.id.iv_right_arm_male)).setImageResource(R.drawable.male_back_right_arms);	
				// male_back_back_arms contains "back" twice; it is sent exactly as written for
				// both arm images.
				intent.putExtra("Key", "male_back_back_arms");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_arm_male){
				((ImageView)findViewById(R.id.iv_left_arm_male)).setImageResource(R.drawable.male_back_left_arms);
				((ImageView)findViewById(R.id.iv_right_arm_male)).setImageResource(R.drawable.male_back_right_arms);	
				intent.putExtra("Key", "male_back_back_arms");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			//Male Front
			else if(v.getId()==R.id.iv_head_male_front){
				((ImageView)findViewById(R.id.iv_head_male_front)).setImageResource(R.drawable.male_front_face);
				// Male front keys mix word orders too. male_head_front and male_neck_front put the
				// side last, while the chest, shoulders and hands keys put front right after male.
				intent.putExtra("Key", "male_head_front");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_neck_male_front){
				((ImageView)findViewById(R.id.iv_neck_male_front)).setImageResource(R.drawable.male_front_neck);	
				intent.putExtra("Key", "male_neck_front");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_chest_male_front){
				((ImageView)findViewById(R.id.iv_chest_male_front)).setImageResource(R.drawable.male_front_chest);
				// The chest image exists only on the front figures; this key is male_front_chest.
				intent.putExtra("Key", "male_front_chest");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_shoulder_male_front){
				((ImageView)findViewById(R.id.iv_left_shoulder_male_front)).setImageResource(R.drawable.male_front_left_shoulder);
				((ImageView)findViewById(R.id.iv_right_shoulder_male_front)).setImageResource(R.drawable.male_front_right_shoulder);
				// male_front_shoulders is plural, unlike female_front_shoulder on the female front
				// figure.
				intent.putExtra("Key", "male_front_shoulders");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_shoulder_male_front){
				((ImageView)findViewById(R.id.iv_left_shoulder_male_front)).setImageResource(R.drawable.male_front_left_shoulder);
				((ImageView)findViewById(R.id.iv_right_shoulder_male_front)).setImageResource(R.drawable.male_front_right_shoulder);
				intent.putExtra("Key", "male_front_shoulders");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_palm_male_front){
				((ImageView)findViewById(R.id.iv_left_palm_male_front)).setImageResource(R.drawable.male_front_left_palm);
				((ImageView)findViewById(R.id.iv_right_palm_male_front)).setImageResource(R.drawable.male_front_right_palm);
				// Male front palms send male_front_hands, the same final word the female front
				// palms use.
				intent.putExtra("Key", "male_front_hands");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_palm_male_front){
				((ImageView)findViewById(R.id.iv_left_palm_male_front)).setImageResource(R.drawable.male_front_left_palm);
				((ImageView)findViewById(R.id.iv_right_palm_male_front)).setImageResource(R.drawable.male_front_right_palm);
				intent.putExtra("Key", "male_front_hands");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_abdomen_male_front){
				((ImageView)findViewById(R.id.iv_abdomen_male_front)).setImageResource(R.drawable.male_front_abdomen);
				// male_abdomen_front puts the side last, like the head and neck keys of this
				// figure.
				intent.putExtra("Key", "male_abdomen_front");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_pevish_male_front){
				((ImageView)findViewById(R.id.iv_pevish_male_front)).setImageResource(R.drawable.male_front_pevish);	
				// The pevish image restores a pevish drawable and sends male_front_pevish, spelled
				// as written.
				intent.putExtra("Key", "male_front_pevish");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_leg_male_front){
				((ImageView)findViewById(R.id.iv_left_leg_male_front)).setImageResource(R.drawable.male_front_left_leg);
				((ImageView)findViewById(R.id.iv_right_leg_male_front)).setImageResource(R.drawable.male_front_right_leg);
				// male_front_legs covers either leg image.
				intent.putExtra("Key", "male_front_legs");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_leg_male_front){
				((ImageView)findViewById(R.id.iv_left_leg_male_front)).setImageResource(R.drawable.male_front_left_leg);
				((ImageView)findViewById(R.id.iv_right_leg_male_front)).setImageResource(R.drawable.male_front_right_leg);
				intent.putExtra("Key", "male_front_legs");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_foot_male_front){
				((ImageView)findViewById(R.id.iv_left_foot_male_front)).setImageResource(R.drawable.male_front_left_feet);
				((ImageView)findViewById(R.id.iv_right_foot_male_front)).setImageResource(R.drawable.male_front_right_feet);
				// Feet images restore the feet drawables and send male_front_feet.
				intent.putExtra("Key", "male_front_feet");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_foot_male_front){
				((ImageView)findViewById(R.id.iv_left_foot_male_front)).setImageResource(R.drawable.male_front_left_feet);
				((ImageView)findViewById(R.id.iv_right_foot_male_front)).setImageResource(R.drawable.male_front_right_feet);
				intent.putExtra("Key", "male_front_feet");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_arm_male_front){
				((ImageView)findViewById(R.id.iv_left_arm_male_front)).setImageResource(R.drawable.male_front_left_hand);
				((ImageView)findViewById(R.id.iv_right_arm_male_front)).setImageResource(R.drawable.male_front_right_hand);
				// male_front_arms is sent for either arm image of the male front figure.
				intent.putExtra("Key", "male_front_arms");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_arm_male_front){
				((ImageView)findViewById(R.id.iv_left_arm_male_front)).setImageResource(R.drawable.male_front_left_hand);
				((ImageView)findViewById(R.id.iv_right_arm_male_front)).setImageResource(R.drawable.male_front_right_hand);
				intent.putExtra("Key", "male_front_arms");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			//Female Front
			else if(v.getId()==R.id.iv_head_female_front){
				((ImageView)findViewById(R.id.iv_head_female_front)).setImageResource(R.drawable.female_face);
				// Most female front keys read female_front_ followed by the part. The abdomen and
				// arm keys below put the side at the end instead.
				intent.putExtra("Key", "female_front_head");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_neck_female_front){
				((ImageView)findViewById(R.id.iv_neck_female_front)).setImageResource(R.drawable.female_neck);
				intent.putExtra("Key", "female_front_neck");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_chest_female_front){
				((ImageView)findViewById(R.id.iv_chest_female_front)).setImageResource(R.drawable.female_breast);
				// The chest image restores female_breast and sends female_front_chest.
				intent.putExtra("Key", "female_front_chest");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_shoulder_female_front){
				((ImageView)findViewById(R.id.iv_left_shoulder_female_front)).setImageResource(R.drawable.female_left_shoulder);
				((ImageView)findViewById(R.id.iv_right_shoulder_female_front)).setImageResource(R.drawable.female_right_shoulder);
				// female_front_shoulder is singular and is sent for both shoulder images.
				intent.putExtra("Key", "female_front_shoulder");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_shoulder_female_front){
				((ImageView)findViewById(R.id.iv_left_shoulder_female_front)).setImageResource(R.drawable.female_left_shoulder);
				((ImageView)findViewById(R.id.iv_right_shoulder_female_front)).setImageResource(R.drawable.female_right_shoulder);
				intent.putExtra("Key", "female_front_shoulder");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_palm_female_front){
				((ImageView)findViewById(R.id.iv_left_palm_female_front)).setImageResource(R.drawable.female_left_palm);
				((ImageView)findViewById(R.id.iv_right_palm_female_front)).setImageResource(R.drawable.female_right_palm);
				// female_front_hands is shared by both palm images.
				intent.putExtra("Key", "female_front_hands");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_palm_female_front){
				((ImageView)findViewById(R.id.iv_left_palm_female_front)).setImageResource(R.drawable.female_left_palm);
				((ImageView)findViewById(R.id.iv_right_palm_female_front)).setImageResource(R.drawable.female_right_palm);
				intent.putExtra("Key", "female_front_hands");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_abdomen_female_front){
				((ImageView)findViewById(R.id.iv_abdomen_female_front)).setImageResource(R.drawable.female_stomach);
				// female_abdomen_front puts the side last, unlike most keys of this figure.
				intent.putExtra("Key", "female_abdomen_front");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_pevish_female_front){
				((ImageView)findViewById(R.id.iv_pevish_female_front)).setImageResource(R.drawable.female_pelvis);
				// female_pelvis carries no side word; only the front figures have a pelvis image.
				intent.putExtra("Key", "female_pelvis");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_leg_female_front){
				((ImageView)findViewById(R.id.iv_left_leg_female_front)).setImageResource(R.drawable.female_right_leg);
				((ImageView)findViewById(R.id.iv_right_leg_female_front)).setImageResource(R.drawable.female_left_leg);
				// The left view receives the female_right_leg drawable and the right view
				// female_left_leg, the same crossing used for the hover images on DOWN. A change
				// to either image must keep both branches and both phases crossed alike.
				intent.putExtra("Key", "female_front_leg");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_leg_female_front){
				((ImageView)findViewById(R.id.iv_left_leg_female_front)).setImageResource(R.drawable.female_right_leg);
				((ImageView)findViewById(R.id.iv_right_leg_female_front)).setImageResource(R.drawable.female_left_leg);
				intent.putExtra("Key", "female_front_leg");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_foot_female_front){
				((ImageView)findViewById(R.id.iv_left_foot_female_front)).setImageResource(R.drawable.female_right_foot);
				((ImageView)findViewById(R.id.iv_right_foot_female_front)).setImageResource(R.drawable.female_left_foot);
				// The feet follow the same crossed pairing as the legs, on both press and release.
				intent.putExtra("Key", "female_front_feet");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_foot_female_front){
				((ImageView)findViewById(R.id.iv_left_foot_female_front)).setImageResource(R.drawable.female_right_foot);
				((ImageView)findViewById(R.id.iv_right_foot_female_front)).setImageResource(R.drawable.female_left_foot);
				intent.putExtra("Key", "female_front_feet");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_left_arm_female_front){
				((ImageView)findViewById(R.id.iv_left_arm_female_front)).setImageResource(R.drawable.female_left_hand);
				((ImageView)findViewById(R.id.iv_right_arm_female_front)).setImageResource(R.drawable.female_right_hand);
				// female_arm_front is sent for both arm images of the female front figure.
				intent.putExtra("Key", "female_arm_front");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			else if(v.getId()==R.id.iv_right_arm_female_front){
				((ImageView)findViewById(R.id.iv_left_arm_female_front)).setImageResource(R.drawable.female_left_hand);
				((ImageView)findViewById(R.id.iv_right_arm_female_front)).setImageResource(R.drawable.female_right_hand);	
				// This is the last branch; an id that matches none of them only falls through to
				// the return below.
				intent.putExtra("Key", "female_arm_front");
				if (event.getAction() == MotionEvent.ACTION_UP) startActivityForResult(intent, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}			
		}
		// Returning true for every event keeps this view the target of the whole gesture, which is
		// what lets UP and CANCEL arrive after DOWN. It also stops the view's own onTouchEvent
		// from running.
		return true;
	}

}

/*
 * Lets a doctor choose between a patient chat group and a doctor chat group. Touching either row
 * highlights it on press and restores its colours on release or cancel. On release it also logs an
 * analytics event and opens the matching group screen for a result. RESULT_OK coming back from a
 * group screen, or a press on the home button, makes this screen finish with RESULT_OK too, while
 * the back button finishes without a result. The ad view is hidden on each resume and shown again
 * two seconds later.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.ObviVioApplication;
import com.obvivio.R;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

public class ChatSection extends Activity implements View.OnTouchListener, View.OnClickListener {




	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		setContentView(R.layout.chat_section);


		findViewById(R.id.rl_patient_group).setOnTouchListener(this);
		findViewById(R.id.rl_doctor_group).setOnTouchListener(this);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);

		applyFonts();		

	}


	public void googleAnalytic(String action) {

		// Events are sent only while the global flag is set; otherwise this method does nothing.
		if (MyConstant.sIsGoogleAnalyticsWorking) {
			Tracker t = ((ObviVioApplication) getApplication())
					.getTracker();
			// Each event carries this screen name and the "Doctor" category, with the caller's
			// label as the action.
			t.setScreenName("android_dr_chat");
			t.send(new HitBuilders.EventBuilder()
			.setCategory("Doctor").setAction(action)
			.build());
		}


	}


	@Override
	protected void onResume() {

		super.onResume();
		try {
		
			// The view is hidden first and then shown by a delayed post on the main thread, so the
			// ad appears two seconds after every return to this screen.
			findViewById(R.id.adView).setVisibility(View.INVISIBLE);

			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					findViewById(R.id.adView).setVisibility(View.VISIBLE);
				
					
				}
			}, 2000);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	private void applyFonts() {

		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_title)), getAssets());

		UtilFunction.TypeFaceRegular(
				((TextView) findViewById(R.id.tv_rotine)), getAssets());

		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_early_appointment)),
				getAssets());

	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		// On press the outer row is dimmed and the inner bar gets a translucent blue; release and
		// cancel both restore the same two idle colours.
		if (action == android.view.MotionEvent.ACTION_DOWN) {

			if (v.getId() == R.id.rl_patient_group) {

				findViewById(R.id.rl).setBackgroundColor(
						Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(
						Color.parseColor("#e60782f4"));
			} else if (v.getId() == R.id.rl_doctor_group) {

				findViewById(R.id.rl1).setBackgroundColor(
						Color.parseColor("#80000000"));
				findViewById(R.id.ll2).setBackgroundColor(
						Color.parseColor("#e60782f4"));
			}
		} else if (action == android.view.MotionEvent.ACTION_UP) {

			if (v.getId() == R.id.rl_patient_group) {
				googleAnalytic("Patient Group");

				findViewById(R.id.rl).setBackgroundColor(
						Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(
						Color.parseColor("#59ffffff"));

				// Request code 1 is never checked in onActivityResult, where only the result code
				// matters.
				startActivityForResult(new Intent(this, PatientGroup.class), 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			} else if (v.getId() == R.id.rl_doctor_group) {
				googleAnalytic("Doctor Group");

				findViewById(R.id.rl1).setBackgroundColor(
						Color.parseColor("#1affffff"));
				findViewById(R.id.ll2).setBackgroundColor(
						Color.parseColor("#59ffffff"));

				startActivityForResult(new Intent(this, DoctorGroup.class), 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}

		} else if (action == android.view.MotionEvent.ACTION_CANCEL) {

			if (v.getId() == R.id.rl_patient_group) {

				findViewById(R.id.rl).setBackgroundColor(
						Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(
						Color.parseColor("#59ffffff"));
			} else if (v.getId() == R.id.rl_doctor_group) {

				findViewById(R.id.rl1).setBackgroundColor(
						Color.parseColor("#1affffff"));
				findViewById(R.id.ll2).setBackgroundColor(
						Color.parseColor("#59ffffff"));
			}
		}
		// Returning true consumes the gesture, so this listener goes on to receive the UP or
		// CANCEL that ends it.
		return true;

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

		// A group screen that finishes with RESULT_OK makes this screen pass the same result on
		// and close. Any other result, such as back from the group, leaves this screen open.
		if(arg1 == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}

		super.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			// Finishing without setResult leaves the default cancelled result, so the opener does
			// not see RESULT_OK.
			finish();
			break;

		case R.id.iv_home:
			// RESULT_OK lets an opener that reacts the same way close as well.
			setResult(RESULT_OK);
			finish();
			break;
			
		default:
			break;
		}

	}

}

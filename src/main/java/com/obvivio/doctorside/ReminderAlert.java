/*
 * Shows the reminder text passed in the launching intent's "title" extra and closes on OK.
 * onCreate fills the message and applies the regular typeface to the three text views; onClick
 * plays the click sound and finishes.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvivio.R;
import com.obvivio.utils.UtilFunction;

/**
 * Opened from a reminder notification: shows the reminder text ("title") until it is dismissed.
 */
public class ReminderAlert extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_alert);
		((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra("title"));
		// Only the OK view gets a listener, so onClick does not need to check the view id before
		// finishing.
		findViewById(R.id.tv_ok).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_message), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_ok), getAssets());
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		finish();
	}
}

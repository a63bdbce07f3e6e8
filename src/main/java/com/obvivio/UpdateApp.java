package com.obvivio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvivio.utils.UtilFunction;

/**
 * Shown by the home screens when a newer version is published: asks the user to update and opens
 * the app's store page.
 */
public class UpdateApp extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_app);
		findViewById(R.id.tv_update).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_message), getAssets());
		UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_update), getAssets());
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		if (v.getId() == R.id.tv_update) {
			// As the rate item of the home screen: the store app, else the web store page.
			String appPackageName = getPackageName();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		}
	}
}

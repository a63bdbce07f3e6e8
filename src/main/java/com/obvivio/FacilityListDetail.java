/*
 * Shows the details of one facility taken entirely from Intent extras (title, name, number, image,
 * distance, address and map coordinates) and handles a row of navigation buttons. onCreate reads
 * the extras once and fills the views, while onClick sends each tap to finish, dial, open a map,
 * or start the Q&A or emergency screens. RESULT_OK acts as a "go home" signal: the home button
 * returns it, and onActivityResult passes it on whenever a started screen returns it. onResume
 * reapplies the locale stored under "LANG" on every resume.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.imageloader.ImageLoader;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.Locale;

public class FacilityListDetail extends Activity implements View.OnClickListener {

	@Override
	protected void onResume() {
		// "hi" selects Hindi and any other stored value falls back to English; updating the
		// configuration affects later resource lookups but not text already set on views in
		// onCreate.
		super.onResume();
		// get language code
		if (SharedPreferenceWriter.getInstance(getApplicationContext())
				.getString("LANG").equalsIgnoreCase("hi")) {
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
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
		this.setContentView(R.layout.facility_list_detail);
		// When the title extra is absent, the layout's own title text stays.
		if (getIntent().getStringExtra("title") != null)
			((TextView) findViewById(R.id.tv_title)).setText(getIntent()
					.getStringExtra("title"));
		// set on click listener
		findViewById(R.id.iv_call).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_qa).setOnClickListener(this);
		findViewById(R.id.iv_map).setOnClickListener(this);
		applyFonts();

		// The extra key is spelled "emergecy"; any non-null value shows a static blurred image and
		// leaves the emergency button without a click listener, so it does nothing.
		if (getIntent().getStringExtra("emergecy") == null) {
			findViewById(R.id.iv_emergency).setOnClickListener(this);
			AnimationDrawable animation = new AnimationDrawable();
			Drawable emergency1 = getResources().getDrawable(
					R.drawable.emergency_btn);
			Drawable emergency2 = getResources().getDrawable(
					R.drawable.emergency_btn_two);
			Drawable emergency3 = getResources().getDrawable(
					R.drawable.emergency_btn_three);
			// Three frames of 500 ms each give a 1.5 s cycle.
			animation.addFrame(emergency1, 500);
			animation.addFrame(emergency2, 500);
			animation.addFrame(emergency3, 500);
			// Not one-shot, so the frames loop for as long as the view is shown.
			animation.setOneShot(false);
			((ImageView) findViewById(R.id.iv_emergency))
					.setBackgroundDrawable(animation);
			// start the animation!
			animation.start();
		} else
			((ImageView) findViewById(R.id.iv_emergency))
					.setImageResource(R.drawable.emergency_btn_blurred);

		((TextView) findViewById(R.id.tv_name)).setText(getIntent()
				.getStringExtra("name"));
		// A null or empty number hides the call button; the tag is set, but onClick reads the
		// number from the Intent again.
		if (getIntent().getStringExtra("number") != null
				&& !getIntent().getStringExtra("number").equalsIgnoreCase(""))
			((ImageView) findViewById(R.id.iv_call)).setTag(getIntent()
					.getStringExtra("number"));
		else
			((ImageView) findViewById(R.id.iv_call)).setVisibility(View.GONE);
		// The title picks the placeholder drawable for ImageLoader by case-insensitive comparison
		// with localized strings, so it must be in the same language as the current resources. A
		// title matching none of them leaves iv_profile untouched and the image extra is never
		// loaded; "ambulances" and "ambulance" share one icon.
		if (getIntent().getStringExtra("title") != null)
		if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.blood_bank)))
			ImageLoader.getInstance(this, R.drawable.blood_bank_icon1)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.hospitals)))
			ImageLoader.getInstance(this, R.drawable.hospitals_icon)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.ambulances)))
			ImageLoader.getInstance(this, R.drawable.ambulance_icon1)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.allied_services)))
			ImageLoader.getInstance(this, R.drawable.nursing_services_icon)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.physiotherapist)))
			ImageLoader.getInstance(this, R.drawable.physiotherapist_icon)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.ocupational_therapy)))
			ImageLoader.getInstance(this, R.drawable.pathlabs_icon)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.counselors)))
			ImageLoader.getInstance(this, R.drawable.counselor_icon)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.dietician_services)))
			ImageLoader.getInstance(this, R.drawable.dietein_icon)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.speech_therapist)))
			ImageLoader.getInstance(this, R.drawable.speech_icon)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.pharmacies)))
			ImageLoader.getInstance(this, R.drawable.pharmacy_icon)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		else if (getIntent().getStringExtra("title").equalsIgnoreCase(
				getString(R.string.ambulance)))
			ImageLoader.getInstance(this, R.drawable.ambulance_icon1)
					.DisplayImage(getIntent().getStringExtra("image"),
							(ImageView) findViewById(R.id.iv_profile));
		try {
			// A missing extra makes parseDouble throw NullPointerException and bad text throws
			// NumberFormatException; both land in the catch and show "NA".
			double dist = Double.parseDouble(getIntent().getStringExtra(
					"distance"));
			DecimalFormat f = new DecimalFormat("##.0");
			// Pattern "##.0" drops a zero integer part, so 0.7 formats as ".7" and is shown as
			// "0.7 km", while 12.34 gives "12.3 km". The separator comes from the locale's
			// symbols, so the check also works where the separator is a comma.
			if (!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
				((TextView) findViewById(R.id.tv_distance)).setText(f
						.format(dist) + " km");
			else
				((TextView) findViewById(R.id.tv_distance)).setText("0"
						+ f.format(dist) + " km");
		} catch (Exception e) {
			e.printStackTrace();
			((TextView) findViewById(R.id.tv_distance)).setText("NA");
		}
		((TextView) findViewById(R.id.tv_address)).setText(getIntent()
				.getStringExtra("address"));

	}

	// apply fonts
	private void applyFonts() {
		// Applies the regular typeface to the four text views before their text is filled in.
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_name),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_distance), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_address), getAssets());

	}

	@Override
	public void onClick(View v) {
		// The click sound plays on every tap, before the view id is checked.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_home:
			// RESULT_OK tells the calling screen that home was requested rather than a plain back.
			this.setResult(RESULT_OK);
			this.finish();
			break;

		case R.id.iv_map:
			try {
				// Builds a directions URL with lat/lng as the start and destlat/destlng as the
				// destination; absent extras appear as the text "null" in the URL. The catch also
				// covers the case where no app can handle the view action.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?saddr="
								+ getIntent().getStringExtra("lat")
								+ ","
								+ getIntent().getStringExtra("lng")
								+ "&daddr="
								+ getIntent().getStringExtra("destlat") + ","
								+ getIntent().getStringExtra("destlng")));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_qa:
			Intent intent_menu1 = new Intent(FacilityListDetail.this, QA.class);
			intent_menu1.putExtra("page", "qa");
			// Request code 1 is used for both started screens; onActivityResult does not check it.
			startActivityForResult(intent_menu1, 1);
			// custom transition animation
			this.overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);
			break;
		case R.id.iv_emergency:
			Intent intent_menu = new Intent(FacilityListDetail.this,
					MenuClickActivity.class);
			intent_menu.putExtra("page", "emergency");
			startActivityForResult(intent_menu, 1);
			// custom transition animation
			this.overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);
			break;
		case R.id.iv_call:
			String uri = "tel:" + getIntent().getStringExtra("number");
			// ACTION_DIAL only opens the dialer with the number filled in and places no call
			// itself.
			Intent intent1 = new Intent(Intent.ACTION_DIAL);
			intent1.setData(Uri.parse(uri));
			startActivity(intent1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child returning RESULT_OK makes this screen finish with RESULT_OK too, forwarding a
		// home request up to its own caller. Other result codes leave this screen open.
		if (resultCode == RESULT_OK) {
			// calling a home Activity
			this.setResult(RESULT_OK);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

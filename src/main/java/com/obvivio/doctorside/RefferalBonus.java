/*
 * Shows the promo code stored in shared preferences and offers five ways to share it. Each tap
 * builds the share text around the code and routes it. Three targets go through share, which
 * limits an ACTION_SEND to one package; email opens a chooser, and SMS opens the messaging app
 * with a prefilled body. The code is read once in onCreate and reused for every share.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

/**
 * Share-and-earn screen of the doctor: shows the doctor's promo code and shares it through the
 * same apps and texts as the home screen's share panel.
 */
public class RefferalBonus extends Activity implements View.OnClickListener {
	/**
	 * Read once in onCreate and embedded in every share text built in onClick.
	 */
	private String promoCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refferal_bonus_doctor);
		promoCode = SharedPreferenceWriter.getInstance(getApplicationContext()).getString("promo_code");
		((TextView) findViewById(R.id.tv_promo_code)).setText("PROMO CODE : " + promoCode);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_fb).setOnClickListener(this);
		findViewById(R.id.iv_twitter).setOnClickListener(this);
		findViewById(R.id.iv_email).setOnClickListener(this);
		findViewById(R.id.iv_whatsapp).setOnClickListener(this);
		findViewById(R.id.iv_sms).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_promo_code), getAssets());
	}

	/**
	 * Sends plain text to the single package pkg; if that package is not installed, startActivity
	 * throws ActivityNotFoundException and a toast naming app is shown instead.
	 */
	private void share(String pkg, String text, String app) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(pkg);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), app + " has not been installed in your device.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		// Common text for the third app target, email and SMS; the first two app targets get their
		// own wording below.
		String message = "Hi, I am using 'CareCompass' application. It connects 'Health' with 'Care' in real-time. Please download using my PROMO CODE : " + promoCode + " to benefit from its services.  Click : http://carecompass.example/get";
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_fb:
			// This target is given only a link carrying the promo code as a query parameter, not
			// the full message.
			share("com.facebook.katana", "https://carecompass.example/?promocode=" + promoCode, "Facebook");
			break;
		case R.id.iv_twitter:
			share("com.twitter.android", "Hi! I use CareCompass, the World\u2019s Best Medical Emergency App. Download using PROMO CODE:" + promoCode + " Click: www.carecompass.example/get", "Twitter");
			break;
		case R.id.iv_whatsapp:
			share("com.whatsapp", message, "Whatsapp");
			break;
		case R.id.iv_email:
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_TEXT, message);
			email.putExtra(Intent.EXTRA_SUBJECT, "CareCompass Promo Code");
			// The message/rfc822 type narrows the chooser to apps that accept email.
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, "Choose an Email client :"));
			break;
		case R.id.iv_sms:
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// The bare sms: URI opens the messaging app with no recipient, and the sms_body extra
			// prefills the text.
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", message);
			try {
				startActivity(sendIntent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(),
						"SMS is not available on your device.",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}

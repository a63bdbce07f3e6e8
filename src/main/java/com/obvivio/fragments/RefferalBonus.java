/*
 * Shows a referral screen where the user shares a promo code read from shared preferences, plus
 * navigation buttons. onCreateView inflates the layout, routes every tappable image to onClick,
 * styles part of an intro text for English, and starts a looping animation on the emergency
 * button. onClick plays a sound and branches on the view id: back and home close the host
 * activity, emergency and Q&A open other screens for a result, and each share button logs an
 * analytics event and then sends a text intent. onResume reapplies the stored language to the base
 * context's resources each time the fragment returns.
 */
package com.obvivio.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.ObviVioApplication;
import com.obvivio.MenuClickActivity;
import com.obvivio.QA;
import com.obvivio.R;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class RefferalBonus extends Fragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout, kept so onClick can still find the share panel after
	 * onCreateView returns.
	 */
	private View rootView;

	@Override
	public void onResume() {
		super.onResume();
		// Any stored value other than "hi" (case ignored) falls back to English. Both the process
		// default Locale and the base context's resource configuration are updated, so resources
		// looked up afterwards follow the stored choice.
		if (SharedPreferenceWriter.getInstance(getActivity()).getString("LANG")
				.equalsIgnoreCase("hi")) {

			Locale locale = new Locale("hi"); // my_language_code = hi for hindi
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getActivity()
					.getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getActivity().getBaseContext().getResources()
									.getDisplayMetrics());

		} else {
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getActivity()
					.getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getActivity().getBaseContext().getResources()
									.getDisplayMetrics());

		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.refferal, null);

		// Every control wired here goes to the same onClick, which dispatches on the view id.
		rootView.findViewById(R.id.iv_share_with_your_friends).setOnClickListener(this);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.iv_home).setOnClickListener(this);
		rootView.findViewById(R.id.iv_emergency).setOnClickListener(this);
		rootView.findViewById(R.id.iv_qa).setOnClickListener(this);
		rootView.findViewById(R.id.iv_fb).setOnClickListener(this);
		rootView.findViewById(R.id.iv_twitter).setOnClickListener(this);
		rootView.findViewById(R.id.iv_email).setOnClickListener(this);
		rootView.findViewById(R.id.iv_whatsapp).setOnClickListener(this);
		rootView.findViewById(R.id.iv_sms).setOnClickListener(this);

		UtilFunction.TypeFaceRegular(
				(TextView) rootView.findViewById(R.id.tv_title),
				getActivity().getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) rootView
						.findViewById(R.id.tv_increase_your_chances),
				getActivity().getAssets());

		// The span is built from the text the layout set. Offsets 31 to 36 (end exclusive) cover
		// five characters, which get a red colour here and bold below. The text must be at least
		// 36 characters long or setSpan throws IndexOutOfBoundsException, so check these offsets
		// whenever the string resource changes.
		SpannableString spannablecontent = new SpannableString(((TextView) rootView
				.findViewById(R.id.tv_increase_your_chances)).getText());
		spannablecontent.setSpan(
				new ForegroundColorSpan(Color.RED), 31,
				36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Only when the stored language is "en" is the styled text applied; every other language
		// keeps the plain layout text.
		if (SharedPreferenceWriter.getInstance(getActivity()).getString("LANG")
				.equalsIgnoreCase("en")) {

			((TextView) rootView
					.findViewById(R.id.tv_increase_your_chances))
					.setText(spannablecontent);

		}

		// Bold is added over the same 31 to 36 range. The inclusive flag only matters for text
		// inserted at the span edges, and a SpannableString's characters cannot change.
		StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
		spannablecontent.setSpan(bss, 31, 36,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		if (SharedPreferenceWriter.getInstance(getActivity()).getString("LANG")
				.equalsIgnoreCase("en")) {

			((TextView) rootView
					.findViewById(R.id.tv_increase_your_chances))
					.setText(spannablecontent);

		}

		// Three frames of 500 ms each, looping, so one full cycle takes 1.5 s. It becomes the
		// emergency button's background.
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn),
				500);
		animation
				.addFrame(
						getResources().getDrawable(R.drawable.emergency_btn_two),
						500);
		animation.addFrame(
				getResources().getDrawable(R.drawable.emergency_btn_three), 500);
		animation.setOneShot(false);

		ImageView imageAnim = (ImageView) rootView.findViewById(R.id.iv_emergency);
		imageAnim.setBackgroundDrawable(animation);
		animation.start();

		// The entry event is sent from onCreateView, so it is logged again whenever the view is
		// recreated.
		googleAnalytic("Share And Earn Entry");
		return rootView;
	}

	/**
	 * Sends a Patient-category event with the given action under a fixed screen name, but only
	 * while MyConstant.sIsGoogleAnalyticsWorking is true; otherwise it does nothing. The fragment
	 * must be attached, because the tracker comes from the host's application object.
	 */
	public void googleAnalytic(String action){

		if (MyConstant.sIsGoogleAnalyticsWorking) {
			Tracker t = ((ObviVioApplication) getActivity().getApplication())
					.getTracker();
			t.setScreenName("android_pt_share_and_earn");
			t.send(new HitBuilders.EventBuilder().setCategory("Patient").setAction(action).build());
		}

	}
	/**
	 * Measures the view at exactly its parent's width with unbounded height to get the target
	 * height. It then sets the height to 0 and makes the view visible before the animation starts.
	 * The parent must already be laid out, or its width reads as 0.
	 */
	public static void expand(final View v) {

		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targtetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// Height grows linearly with interpolatedTime. On the last frame it switches to
				// WRAP_CONTENT, so later content changes can still resize the view. Example: a 300
				// px target at 0.5 gives 150 px.
				v.getLayoutParams().height = interpolatedTime == 1
						? LayoutParams.WRAP_CONTENT
						: (int)(targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// Expansion speed of 1dp/ms
		a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	/**
	 * Shrinks the view from its last measured height and sets it GONE on the final frame. GONE is
	 * the state the share toggle in onClick checks before choosing expand. The height keeps its
	 * last intermediate value, and expand resets it to 0 before growing.
	 */
	public static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if(interpolatedTime == 1){
					v.setVisibility(View.GONE);
				}else{
					// Example: an initial height of 300 px at 0.25 gives 300 − 75 = 225 px.
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// Collapse speed of 1dp/ms
		a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}
	@Override
	public void onClick(View v) {

		// The click sound plays for every tap, including taps on ids that match no case.
		UtilFunction.playSound(getActivity().getApplicationContext());

		switch (v.getId()) {


			// Back and home both just finish the host activity.
			case R.id.iv_back:
				getActivity().finish();
			break;

			case R.id.iv_home:
				getActivity().finish();
			break;
			// Emergency and Q&A both start with request code 1 and a page extra. If they return
			// RESULT_OK, onActivityResult closes this screen as well.
			case R.id.iv_emergency:
				Intent intent = new Intent(getActivity(),
						MenuClickActivity.class);
				intent.putExtra("page", "emergency");
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

				break;

			case R.id.iv_qa:
				intent = new Intent(getActivity(), QA.class);
				intent.putExtra("page", "qa");
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);
				break;

			// Sends the share text as plain text straight to the app named in setPackage. If that
			// app is missing, startActivity throws ActivityNotFoundException and a toast in the
			// stored language reports it. The analytics event is sent before the attempt, so it
			// counts taps rather than completed shares.
			case R.id.iv_fb:
				googleAnalytic("Share And Earn Exit Facebook");
				Intent whatsappIntent;
				whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
				whatsappIntent.setType("text/plain");
				whatsappIntent.setPackage("com.facebook.katana");

				try {
					SharedPreferenceWriter.getInstance(getActivity()).getString("promo_code_patient").getBytes("UTF-8");
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				whatsappIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"https://share.example/?promocode="
								+ SharedPreferenceWriter.getInstance(getActivity()).getString("promo_code_patient"));

				try {
					startActivity(whatsappIntent);
				} catch (ActivityNotFoundException ex) {

					if (SharedPreferenceWriter.getInstance(getActivity())
							.getString("LANG").equalsIgnoreCase("hi")) {
						Toast.makeText(getActivity(),
								"फेसबुक डिवाइस में स्थापित नहीं है।",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(
								getActivity(),
								"Facebook has not been installed in your device.",
								Toast.LENGTH_SHORT).show();

					}

				}

				break;

			case R.id.iv_share_with_your_friends:

				// GONE means the panel is collapsed, so it expands. Any other visibility,
				// including INVISIBLE, makes it collapse.
				if(((LinearLayout)rootView.findViewById(R.id.ll_share)).getVisibility() == View.GONE) {
					expand(((LinearLayout)rootView.findViewById(R.id.ll_share)));
				}
				else{
					collapse(((LinearLayout)rootView.findViewById(R.id.ll_share)));
				}
				break;

			// Follows the same targeted-share pattern with a different message. The promo code is
			// read fresh from preferences while the intent is built.
			case R.id.iv_twitter:
				googleAnalytic("Share And Earn Exit Twitter");

				Intent whatsappIntennt = new Intent(android.content.Intent.ACTION_SEND);
				whatsappIntennt.setType("text/plain");
				whatsappIntennt.setPackage("com.twitter.android");
				whatsappIntennt
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"Hi! I use ObviVio, the World’s Best Medical Emergency App. Download using PROMO CODE:"
										+ SharedPreferenceWriter.getInstance(
										getActivity()).getString(
										"promo_code_patient")
										+ " Click: www.onelink.to/ygj547");

				try {
					startActivity(whatsappIntennt);
				} catch (ActivityNotFoundException ex) {

					if (SharedPreferenceWriter.getInstance(getActivity())
							.getString("LANG").equalsIgnoreCase("hi")) {
						Toast.makeText(getActivity(),
								"ट्विटर डिवाइस में स्थापित नहीं है।",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(
								getActivity(),
								"Twitter has not been installed in your device.",
								Toast.LENGTH_SHORT).show();

					}

				}

				break;


			// No package is set here. The message/rfc822 type together with a chooser lets the
			// user pick any app that handles that type.
			case R.id.iv_email:
				googleAnalytic("Share And Earn Exit Email");
				Intent email = new Intent(android.content.Intent.ACTION_SEND);

				email.putExtra(android.content.Intent.EXTRA_TEXT,"Hi, I am using 'ObviVio' application. It connects 'Health' with 'Care' in real-time. Please download using my PROMO CODE : "+SharedPreferenceWriter.getInstance(
						getActivity()).getString(
						"promo_code_patient")+" to benefit from its services.  Click : http://onelink.to/ygj547");
				email.putExtra(android.content.Intent.EXTRA_SUBJECT,"ObviVio Promo Code");
				email.setType("message/rfc822");
				startActivity(Intent.createChooser(email, "Choose an Email client :"));

				break;
			// Targeted share using the same message as email and SMS. The missing-app toast
			// follows the stored language.
			case R.id.iv_whatsapp:
				googleAnalytic("Share And Earn Exit WhatsApp");
				Intent whatsappIntent1 = new Intent(android.content.Intent.ACTION_SEND);
				whatsappIntent1.setType("text/plain");

				whatsappIntent1.setPackage("com.whatsapp");

				whatsappIntent1
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								"Hi, I am using 'ObviVio' application. It connects 'Health' with 'Care' in real-time. Please download using my PROMO CODE : "+SharedPreferenceWriter.getInstance(
								getActivity()).getString(
								"promo_code_patient")+" to benefit from its services.  Click : http://onelink.to/ygj547");

				try {
					startActivity(whatsappIntent1);
				}
				catch (ActivityNotFoundException ex) {

					if (SharedPreferenceWriter.getInstance(getActivity()).getString("LANG").equalsIgnoreCase("hi")) {
						Toast.makeText(getActivity(),
								"WhatsApp डिवाइस में स्थापित नहीं है।",
								Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(getActivity(),
								"Whatsapp has not been installed in your device.",
								Toast.LENGTH_SHORT).show();
					}
				}


				break;

			case R.id.iv_sms:
				googleAnalytic("Share And Earn Exit SMS");
				// The sms: URI has no recipient, so the messaging app opens with only the sms_body
				// text filled in. This toast is English only.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body","Hi, I am using 'ObviVio' application. It connects 'Health' with 'Care' in real-time. Please download using my PROMO CODE : "+SharedPreferenceWriter.getInstance(
						getActivity()).getString(
						"promo_code_patient")+" to benefit from its services.  Click : http://onelink.to/ygj547");
				try {
					startActivity(sendIntent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getActivity(),
							"SMS is not available on your device.",
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a screen started from here returns RESULT_OK, the host finishes with RESULT_OK too,
		// passing success back up the chain of activities. Any other result code leaves this
		// screen open.
		if (resultCode == getActivity().RESULT_OK) {
			getActivity().setResult(getActivity().RESULT_OK);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

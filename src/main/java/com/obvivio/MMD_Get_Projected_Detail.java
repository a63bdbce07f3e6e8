/*
 * Shows a message handed over in the launching intent, with an optional remote image and an
 * optional link to a doctor profile. onCreate reads the extras "mess", "img", "type",
 * "messagetype" and "id" and shows, hides or styles views from them. onClick closes the screen
 * from the home icon or opens a profile from the link. The mere presence of "type" picks both the
 * blurred background and which profile screen opens.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.doctorside.ViewDoctorProfileScreenDoctorSide;
import com.obvivio.utils.UtilFunction;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MMD_Get_Projected_Detail extends Activity implements View.OnClickListener {

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmd_get_projected_detail);
		findViewById(R.id.iv_home).setOnClickListener(this);
		String mess = getIntent().getStringExtra("mess");
		String newLine = System.getProperty("line.separator");
		// Both spellings of the break tag become the platform line separator, so "Hi<br/>there"
		// shows on two lines.
		mess = mess.replaceAll("<br/>", newLine).replaceAll("<br />", newLine);
		((TextView) findViewById(R.id.tv_text)).setText(mess);
		// An empty message hides the text view entirely rather than leaving blank space.
		if (mess.equalsIgnoreCase("")) {
			findViewById(R.id.tv_text).setVisibility(View.GONE);
		}

		// The image is shown only when "img" is a non-empty string; otherwise the image view is
		// removed from the layout.
		if (getIntent() != null && getIntent().getStringExtra("img") != null && !getIntent().getStringExtra("img").equalsIgnoreCase("")) {

			// The progress bar is hidden in both callbacks, so it stops whether the load succeeds
			// or fails; on failure the thumbnail drawable stays in place.
			findViewById(R.id.pb).setVisibility(View.VISIBLE);

			Picasso.with(this).load(getIntent().getStringExtra("img")).error(R.drawable.thumbnail_1).placeholder(R.drawable.thumbnail_1).into(((ImageView) findViewById(R.id.iv_img)), new Callback() {

				@Override
				public void onSuccess() {
					findViewById(R.id.pb).setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					findViewById(R.id.pb).setVisibility(View.GONE);
				}
			});
		} else {
			findViewById(R.id.iv_img).setVisibility(View.GONE);
		}
		// Any value of "type", not its content, selects the blurred background.
		if (getIntent() != null && getIntent().getStringExtra("type") != null) {
			findViewById(R.id.ll).setBackgroundResource(R.drawable.background_blurred);

		} else {
			findViewById(R.id.ll).setBackgroundResource(R.drawable.background);
		}

		// The profile link appears only when messagetype equals "Project", ignoring case.
		if (getIntent() != null && getIntent().getStringExtra("messagetype") != null && getIntent().getStringExtra("messagetype").equalsIgnoreCase("Project")) {
			findViewById(R.id.tv_view_profile).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_view_profile).setVisibility(View.GONE);
		}

		findViewById(R.id.tv_view_profile).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The sound plays on every click, before the view id is checked.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_home:
			finish();
			break;
		case R.id.tv_view_profile:
			try {
				// Both branches send the "id" extra as doctorId with key "Profile" and request
				// code 1; only the target activity differs, chosen by the same "type" check as the
				// background.
				if (getIntent() != null && getIntent().getStringExtra("type") != null) {
					Intent profileIntent = new Intent(this, ViewDoctorProfileScreenDoctorSide.class);
					profileIntent.putExtra("doctorId", getIntent().getStringExtra("id"));
					profileIntent.putExtra("key", "Profile");
					startActivityForResult(profileIntent, 1);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				} else {
					Intent profileIntent = new Intent(this, DoctorDetailFavoriteScreen.class);
					profileIntent.putExtra("doctorId", getIntent().getStringExtra("id"));
					profileIntent.putExtra("key", "Profile");
					startActivityForResult(profileIntent, 1);
					overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}

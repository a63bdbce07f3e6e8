/* Stand-in for Facebook's login page (the SDK's FacebookActivity): a plain form in which the person trying the app types the e-mail, first and last name and gender Facebook would hand back; Log In returns them with an id made from the e-mail, Back cancels. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends Activity implements View.OnClickListener {

	/** The profile fields the form asks for (each field's tag) and their hints. */
	private static final String[][] FIELDS = { { "email", "E-mail" }, { "first_name", "First name" },
			{ "last_name", "Last name" }, { "gender", "Gender (male or female)" } };

	private LinearLayout form;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Log in to Facebook");
		form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		for (String[] field : FIELDS) {
			EditText input = new EditText(this);
			input.setTag(field[0]);
			input.setHint(field[1]);
			form.addView(input);
		}
		Button login = new Button(this);
		login.setTag("login");
		login.setText("Log In");
		login.setOnClickListener(this);
		form.addView(login);
		setContentView(form);
	}

	@Override
	public void onClick(View v) {
		EditText email = (EditText) form.findViewWithTag("email");
		if (!email.getText().toString().trim().matches("[^@\\s]+@[^@\\s]+")) {
			email.setError("Please enter your e-mail");
			return;
		}
		try {
			JSONObject profile = new JSONObject();
			for (String[] field : FIELDS) {
				profile.put(field[0], ((EditText) form.findViewWithTag(field[0])).getText().toString().trim());
			}
			profile.put("id", Long.toString(profile.getString("email").toLowerCase().hashCode() & 0xffffffffL));
			profile.put("name", (profile.getString("first_name") + " " + profile.getString("last_name")).trim());
			setResult(RESULT_OK, new Intent().putExtra("profile", profile.toString()));
			finish();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Collects a patient's address in a form and returns it to the calling activity as result extras.
 * On creation it sends a lookup carrying only the stored patient token, and pressing done on the
 * pincode field sends a second lookup with the typed pincode. getServerResponse tells the two
 * replies apart by their requestKey and fills city, state and country from the first Data entry.
 * The map screen, started with request code 1, can instead return every address part;
 * onActivityResult copies them into the fields and hides the map option. Confirm checks the fields
 * in a fixed order and then finishes with RESULT_OK.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeVisitAddPatientAddress extends Activity implements View.OnClickListener
{

	private Dialog	dialog;

	/**
	 * Runs on every resume. It sets the default locale and updates the base context resources from
	 * the stored "LANG" value, so a language change made elsewhere is applied here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// The match ignores case, so "HI" also selects Hindi. Every other value, including an
		// empty one, falls through to English.
		if (SharedPreferenceWriter.getInstance(getApplicationContext())
				.getString("LANG").equalsIgnoreCase("hi"))
		{
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
		else
		{
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homevisit_profile_address_popup);

		// All six ids are cast to EditText, so the layout must declare each of them as an
		// EditText. Otherwise the cast fails here with a ClassCastException.
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.tv_choose_country), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.tv_choose_state), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.tv_choose_city), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.tv_choose_locality), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_street), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_pincode), getAssets());

		findViewById(R.id.iv_cancel).setOnClickListener(this);
		findViewById(R.id.iv_confirm).setOnClickListener(this);

		// The map option and its "or" label start visible. They are hidden only after the map
		// screen returns an address.
		findViewById(R.id.tv_add_clinic_address_location).setOnClickListener(this);
		findViewById(R.id.tv_add_clinic_address_location).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_or).setVisibility(View.VISIBLE);

		// Look up the entered pincode when the keyboard action is triggered
		((EditText) findViewById(R.id.et_pincode)).setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// IME_NULL covers the enter key on a hardware keyboard as well as the soft
				// keyboard's done action. Returning true consumes the event, so the keyboard's
				// default handling for that action does not also run.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)
				{
					get_pin_details_n();
					handled = true;
				}
				return handled;
			}
		});

		// This first lookup has no pin_code part. Its reply, keyed get_pin_details, is the only
		// one that may also overwrite the pincode field.
		get_pin_details();
		if (getIntent() != null && getIntent().getStringExtra("comeFrom") != null)
		{
			findViewById(R.id.tv_add_clinic_address_location).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The request is named get_pin_details on the RequestBean, is flagged for the patient URL, and
	 * carries the token stored under "Token_PATIENT". Any exception while building or starting it
	 * is printed and swallowed, so no request goes out and the screen shows nothing.
	 */
	public void get_pin_details()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(HomeVisitAddPatientAddress.this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("get_pin_details");
			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same as get_pin_details but also sends the pincode field's text as pin_code. The text is not
	 * trimmed or checked, so an empty field is still sent.
	 */
	public void get_pin_details_n()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(HomeVisitAddPatientAddress.this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("get_pin_details_n");
			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("pin_code", new StringBody(((EditText) findViewById(R.id.et_pincode)).getText().toString()));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A reply counts as a success only if it is non-null and its status equals "SUCCESS", ignoring
	 * case. For example, a success reply with requestKey "get_pin_details_n" and Data
	 * [{City:"Gautam Buddha Nagar"}] sets the city field to "Noida" and leaves state and country
	 * untouched.
	 */
	public void getServerResponse(JSONObject responseData)
	{
		try
		{

			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				// getString throws JSONException when requestKey is absent. The catch below only
				// prints it, so the fields keep their current text.
				if (responseData.getString("requestKey").equalsIgnoreCase("get_pin_details"))
				{
					if (!responseData.isNull("response"))
					{
						JSONObject res = responseData.getJSONObject("response");
						if (!res.isNull("Data"))
						{
							JSONArray array = res.getJSONArray("Data");
							if (array != null && array.length() > 0)
							{
								// Only the first Data entry is used, and any further entries are
								// ignored. A key that is missing or null leaves its field
								// unchanged rather than clearing it.
								JSONObject obj = array.getJSONObject(0);
								if (!obj.isNull("City"))
								{
									if (obj.getString("City").equalsIgnoreCase("Gautam Buddha Nagar"))
									{
										((EditText) findViewById(R.id.tv_choose_city)).setText("Noida");
									}
									else
									{
										((EditText) findViewById(R.id.tv_choose_city)).setText(obj.getString("City"));
									}
								}
								if (!obj.isNull("State"))
								{
									((EditText) findViewById(R.id.tv_choose_state)).setText(obj.getString("State"));
								}
								if (!obj.isNull("Country"))
								{
									((EditText) findViewById(R.id.tv_choose_country)).setText(obj.getString("Country"));
								}
								// Only the token-only lookup writes the pincode back. The
								// typed-pincode branch below leaves the user's input as entered.
								if (!obj.isNull("Pincode"))
								{
									((EditText) findViewById(R.id.et_pincode)).setText(obj.getString("Pincode"));
								}
							}
						}
					}
				}
				else if (responseData.getString("requestKey").equalsIgnoreCase("get_pin_details_n"))
				{
					if (!responseData.isNull("response"))
					{
						JSONObject res = responseData.getJSONObject("response");
						if (!res.isNull("Data"))
						{
							JSONArray array = res.getJSONArray("Data");
							if (array != null && array.length() > 0)
							{
								JSONObject obj = array.getJSONObject(0);
								if (!obj.isNull("City"))
								{
									if (obj.getString("City").equalsIgnoreCase("Gautam Buddha Nagar"))
									{
										((EditText) findViewById(R.id.tv_choose_city)).setText("Noida");
									}
									else
									{
										((EditText) findViewById(R.id.tv_choose_city)).setText(obj.getString("City"));
									}
								}
								if (!obj.isNull("State"))
								{
									((EditText) findViewById(R.id.tv_choose_state)).setText(obj.getString("State"));
								}
								if (!obj.isNull("Country"))
								{
									((EditText) findViewById(R.id.tv_choose_country)).setText(obj.getString("Country"));
								}
							}
						}
					}
				}
			}
			else
			{
				// A failure reply shows its message, or the network_error string if it has none,
				// in a dialog. A null reply shows only a short toast.
				if (responseData != null)
					showFailureDialog(responseData.isNull("message") ? getString(R.string.network_error) : responseData.getString("message"));
				else
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		catch (JSONException je)
		{
			je.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * The dialog is cancelable and OK only dismisses it. The activity stays open so the user can
	 * retry.
	 */
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);

		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Not cancelable, so the OK button is the only way out. OK sets RESULT_OK with no data Intent
	 * and finishes the activity.
	 */
	public void showSuccessDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting CANCELABLE false
		alertDialog.setCancelable(false);

		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();

			}
		});
		alertDialog.create().show();
	}

	@Override
	public void onClick(View v)
	{
		// The click sound plays for every registered view before dispatch, including cancel.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId())
		{
			case R.id.iv_cancel:
				finish();
				break;
			case R.id.iv_confirm:
				// Fields are checked in the order pincode, country, state, city, locality, street.
				// The first empty one shows its toast and stops the check. Text made only of
				// whitespace counts as empty because it is trimmed first.
				if (((EditText) findViewById(R.id.et_pincode)).getText().toString().trim().equalsIgnoreCase(""))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.please_enter_pincode), Toast.LENGTH_SHORT).show();
				}
				else if (((EditText) findViewById(R.id.tv_choose_country)).getText().toString().trim().equalsIgnoreCase(""))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.please_enter_country), Toast.LENGTH_SHORT).show();
				}
				else if (((EditText) findViewById(R.id.tv_choose_state)).getText().toString().trim().equalsIgnoreCase(""))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.please_enter_state), Toast.LENGTH_SHORT).show();
				}
				else if (((EditText) findViewById(R.id.tv_choose_city)).getText().toString().trim().equalsIgnoreCase(""))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.please_enter_city), Toast.LENGTH_SHORT).show();
				}
				else if (((EditText) findViewById(R.id.tv_choose_locality)).getText().toString().trim().equalsIgnoreCase(""))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.please_enter_locality), Toast.LENGTH_SHORT).show();
				}
				else if (((EditText) findViewById(R.id.et_street)).getText().toString().trim().equalsIgnoreCase(""))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.please_enter_street), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Each address part goes into its own extra, trimmed, apart from the pincode
					// extra, which keeps the raw text.
					Intent intent = new Intent();
					intent.putExtra("countryName", ((EditText) findViewById(R.id.tv_choose_country)).getText().toString().trim());
					intent.putExtra("stateName", ((EditText) findViewById(R.id.tv_choose_state)).getText().toString().trim());
					intent.putExtra("cityName", ((EditText) findViewById(R.id.tv_choose_city)).getText().toString().trim());
					intent.putExtra("streetName", ((EditText) findViewById(R.id.et_street)).getText().toString().trim());
					intent.putExtra("locality", ((EditText) findViewById(R.id.tv_choose_locality)).getText().toString().trim());
					intent.putExtra("pincode", ((EditText) findViewById(R.id.et_pincode)).getText().toString());
					// The parts are joined with ", " from street up to pincode. For example,
					// street S, locality L, city C, state T, country K and pincode P give "S, L,
					// C, T, K, P". City, state and country are not trimmed here, though they are
					// in their own extras.
					String address = ((EditText) findViewById(R.id.et_street)).getText().toString().trim() + ", "
							+ ((EditText) findViewById(R.id.tv_choose_locality)).getText().toString().trim() + ", "
							+ ((TextView) findViewById(R.id.tv_choose_city)).getText().toString() + ", "
							+ ((TextView) findViewById(R.id.tv_choose_state)).getText().toString() + ", "
							+ ((TextView) findViewById(R.id.tv_choose_country)).getText().toString() + ", "
							+ ((EditText) findViewById(R.id.et_pincode)).getText().toString().trim();
					intent.putExtra("address", address);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			// Opens the map screen with request code 1, which onActivityResult matches. The slide
			// transition is set right after starting it, so it applies to this launch.
			case R.id.tv_add_clinic_address_location:
				Intent intent = new Intent(HomeVisitAddPatientAddress.this, ShowMapPatient.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;
			default:
				break;
		}

	}

	/**
	 * On request code 1 with RESULT_OK and data, all six fields are overwritten from the extras. A
	 * missing extra gives null, which clears its field. Cancelled or empty results change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				((TextView) findViewById(R.id.tv_choose_country)).setText(data.getStringExtra("country"));
				((TextView) findViewById(R.id.tv_choose_city)).setText(data.getStringExtra("city"));
				((TextView) findViewById(R.id.tv_choose_state)).setText(data.getStringExtra("state"));
				((EditText) findViewById(R.id.et_street)).setText(data.getStringExtra("street"));
				((EditText) findViewById(R.id.et_pincode)).setText(data.getStringExtra("pincode"));
				((EditText) findViewById(R.id.tv_choose_locality)).setText(data.getStringExtra("locality"));
				findViewById(R.id.tv_add_clinic_address_location).setVisibility(View.GONE);
				findViewById(R.id.tv_or).setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Plain holders with public fields. Being non-static inner classes, each instance needs an
	 * enclosing activity instance.
	 */
	public class Country
	{
		public String	id;
		public String	name;
		public String	code;
		/**
		 * Kept as a String rather than a boolean, so callers must compare its text.
		 */
		public String	isStateAvailable;
	}

	public class States
	{
		public String	id;
		public String	code;
		public String	name;
	}

	public class City
	{
		public String	id;
		public String	name;
	}
}

/*
 * Routes a tapped notification to the matching screen, then finishes in every branch so this
 * activity never stays on the back stack. onResume applies the language stored under "LANG", and
 * onCreate reads the "type" and "data" extras. When the "activity_foreground" preference is true,
 * "data" picks one of seven screens. A "doctor" type selects classes from this package, and any
 * other type selects classes from the doctorside package. Otherwise the app is started through
 * FirstActivity with the type swapped and "data" passed on.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivio.doctorside.AppointmentRequest;
import com.obvivio.doctorside.ChatNotification;
import com.obvivio.doctorside.EmergencyDoctorNotifications;
import com.obvivio.doctorside.HomeVisitNotification;
import com.obvivio.doctorside.MMDNotification;
import com.obvivio.doctorside.ReferralDoctorNotification;
import com.obvivio.doctorside.ViewGroupRequest;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import java.util.Locale;

public class NotificationHandlingThirdParty extends Activity {

	@Override
	protected void onResume() {

		super.onResume();

		// A "LANG" value of "hi" (any case) selects that locale, and every other value falls back
		// to "en". Both the JVM default and the base context's resources are updated, so later
		// string lookups use the chosen language. This runs on every resume, so a language chosen
		// elsewhere takes effect on return.
		if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi"))
		{
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		}
		else
		{
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the app is in the foreground the matching notification screen opens directly,
		// otherwise the app is started through FirstActivity.
		if (SharedPreferenceWriter.getInstance(
				getApplicationContext()).getBoolean("activity_foreground")) {

			// The "type" extra only chooses the set of screens: "doctor" maps to the classes in
			// this package, and any other value maps to the doctorside classes imported above.
			if(getIntent().getStringExtra("type").equalsIgnoreCase("doctor"))
			{
				// "data" is compared case-insensitively against seven keys, and the first match
				// wins. For example, "chat" opens ChatPatientNotification. Every branch uses
				// request code 1.
				if(getIntent().getStringExtra("data").equalsIgnoreCase("EMERGENCY"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							EmergencyPatientNotifications.class),1);
					// Finishing right after the start removes this routing activity, so going back
					// from the opened screen skips it.
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("CHAT"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							ChatPatientNotification.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("Appointment"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							AppointmentPatientNotification.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("GROUP"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							GroupRequestPatientNotification.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("MMD"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							MMDPatientNotification.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("Referral"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							ReferralPatientNotification.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("HomeVisit"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							HomeVisitPatientNotification.class),1);
					finish();
				}
				else
				{
					// An unknown "data" value opens nothing and only closes this activity.
					finish();
				}
				
			}
			else
			{
				// If "data" matches none of these values, nothing is started and this activity just
				// finishes.
				if(getIntent().getStringExtra("data").equalsIgnoreCase("EMERGENCY"))
				{
					
					// These are the same seven keys as the branch above, each mapped to its
					// doctorside counterpart.
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							EmergencyDoctorNotifications.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("CHAT"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							ChatNotification.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("Appointment"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							AppointmentRequest.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("GROUP"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							ViewGroupRequest.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("MMD"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							MMDNotification.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("Referral"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							ReferralDoctorNotification.class),1);
					finish();
				}
				else if(getIntent().getStringExtra("data").equalsIgnoreCase("HomeVisit"))
				{
					startActivityForResult(new Intent(NotificationHandlingThirdParty.this,
							HomeVisitNotification.class),1);
					finish();
				}
				else
				{
					finish();
				}



			}
		}
		else
		{

			// The role is swapped for FirstActivity: a "doctor" notification sends type "patient",
			// and any other type sends "doctor". In both cases the raw "data" value goes along
			// unchanged as "typeFor".
			if(getIntent().getStringExtra("type").equalsIgnoreCase("doctor"))
			{
				Intent intent=new Intent(NotificationHandlingThirdParty.this,FirstActivity.class);
				intent.putExtra("type", "patient");
				intent.putExtra("typeFor", getIntent().getStringExtra("data"));
				startActivity(intent);
				finish();
			}
			else
			{
				Intent intent=new Intent(NotificationHandlingThirdParty.this,FirstActivity.class);
				intent.putExtra("type", "doctor");
				intent.putExtra("typeFor", getIntent().getStringExtra("data"));
				startActivity(intent);
				finish();
			}

		}


	}



}

/*
 * Shows one paramedic's profile, either from a server reply or from intent extras. With an "id"
 * extra, onCreate calls paramedic_detail, and getServerResponse fills the views from the
 * "paramedic_detail" reply. Without one, onCreate fills them from extras. Both paths format the
 * distance, derive age with getDiffYears, and set lat/lng as the route destination. onClick then
 * uses those fields for the maps link and the call icon's tag for the dialer. onResume reapplies
 * the language stored under "LANG".
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ParaMedicListDetail  extends Activity implements
View.OnClickListener{
	/**
	 * The paramedic's position, the destination of the maps route. "0" stays in place until the
	 * extras or the server reply supply coordinates.
	 */
	private String lat="0";
	private String lng="0";
	@Override
	protected void onResume() {

		super.onResume();

		// The locale choice matches the other activities: "hi" (any case) selects it, and anything
		// else selects "en". It is reapplied on each resume.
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
		setContentView(R.layout.paramedic_list_detail);
		applyFonts();
		// These three views get click handling here, and onClick dispatches on the view id.
		findViewById(R.id.iv_call).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_distance).setOnClickListener(this);
		try{
			// With an id the details are loaded from the server, otherwise they come from the extras
			if(getIntent()!=null && getIntent().getStringExtra("id")!=null)
			{
				
				paramedic_detail(getIntent().getStringExtra("id"));
			}
			else
			{
				// The title is replaced only when the extra is present; otherwise the layout's
				// text stays.
				if(getIntent().getStringExtra("title")!=null)
				{
					((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
				}
				((TextView)findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
				// A non-empty number is kept as the icon's tag for onClick to dial. Without one
				// the icon is hidden, so it can't be tapped.
				if(getIntent().getStringExtra("number")!=null && !getIntent().getStringExtra("number").equalsIgnoreCase(""))
				{
					((ImageView)findViewById(R.id.iv_call)).setTag(getIntent().getStringExtra("number"));
				}
				else
				{
					((ImageView)findViewById(R.id.iv_call)).setVisibility(View.GONE);
				}
				
				
				
				// The profile_default drawable is passed to the loader together with the image URL
				// from the extras.
				ImageLoader.getInstance(ParaMedicListDetail.this,R.drawable.profile_default).DisplayImage(getIntent().getStringExtra("image"), (ImageView)findViewById(R.id.iv_profile));
				
				try{
					double dist=Double.parseDouble(getIntent().getStringExtra("distance"));

					// The "##.0" pattern drops the leading zero below 1, so 0.56 becomes ".6" and
					// the check prepends "0" to give "0.6 km". A value of 12.34 becomes "12.3 km".
					// The check compares against the locale's own decimal separator, so it also
					// works where that separator is a comma. A missing or non-numeric distance
					// throws, and the view shows "NA".
					DecimalFormat f = new DecimalFormat("##.0");
					if(!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
					{
						((TextView)findViewById(R.id.tv_distance)).setText(f.format(dist)+" km");	
					}
					else
					{
						((TextView)findViewById(R.id.tv_distance)).setText("0"+f.format(dist)+" km");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					((TextView)findViewById(R.id.tv_distance)).setText("NA");	
				}
				((TextView)findViewById(R.id.tv_fee)).setText("INR 500");
				// If the date can't be parsed, years stays 0 and the label reads "0/M" or "0/F".
				int years=0;
				try{
					// The "ageOrDob" extra is read as a dd-MM-yyyy date and turned into
					// milliseconds for the Calendar below.
					long time=UtilFunction.convertTime(getIntent().getStringExtra("ageOrDob"), "dd-MM-yyyy");
					Calendar call=Calendar.getInstance();
					call.setTimeInMillis(time);


					 years= getDiffYears(call,Calendar.getInstance());

				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Gender "1" shows M, and every other value shows F.
				if(getIntent().getStringExtra("gender").equalsIgnoreCase("1"))
				{
					((TextView)findViewById(R.id.tv_age)).setText(+years+"/M");
				}
				else
				{
					((TextView)findViewById(R.id.tv_age)).setText(+years+"/F");
				}
				
				// An empty experience hides the row; otherwise it shows as, for example, "5
				// years".
				if(getIntent().getStringExtra("experience").equalsIgnoreCase(""))
				{
					((TextView)findViewById(R.id.tv_exp)).setVisibility(View.GONE);
				}
				else
				{
					((TextView)findViewById(R.id.tv_exp)).setText(getIntent().getStringExtra("experience")+" years");	
				}
				// The extras' destination coordinates replace the "0" defaults used for the route.
				lat=getIntent().getStringExtra("destlat");
				lng=getIntent().getStringExtra("destlng");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Applies UtilFunction's regular typeface to four text views; the other views keep the
	 * layout's font.
	 */
	private void applyFonts()
	{


		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title), getAssets());	
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_name), getAssets());			
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_distance), getAssets());			
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_address), getAssets());			




	}

	@Override
	public void onClick(View v) {

		// The sound plays for every click that reaches this method, before the id is checked.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) 
		{
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			// Reports RESULT_OK to the caller before closing.
			setResult(RESULT_OK);	
		
			finish();
			break;
			case R.id.tv_distance:
				try {
					// Route from the user's position to the paramedic in the maps app
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW, 
							Uri.parse("http://maps.google.com/maps?saddr="+getIntent().getStringExtra("lat")+","+getIntent().getStringExtra("lng")+"&daddr="+lat+","+lng));
					startActivity(intent);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}



				break;
		case R.id.iv_call:
			// Without a tag there is no number, so the tap is ignored.
			if(v.getTag()==null)
				break;
			String uri=v.getTag().toString();
			uri = "tel:" + uri;
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(uri));
			startActivity(intent);


			break;

		default:
			break;
		}
	}


	/**
	 * Posts the token, id and the user's position from the caller's lat/lng extras.
	 * getServerResponse only fills the screen for a reply whose requestKey is "paramedic_detail".
	 */
	public void paramedic_detail(String id)
	{
		// The token, the id and the user's coordinates go out as string parts of one multipart
		// form.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(ParaMedicListDetail.this);
			// The method name "paramedic_detail" is the key the reply is checked against in
			// getServerResponse.
			rBean.setMethodName("paramedic_detail");
			rBean.setPatientUrl(true);
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(ParaMedicListDetail.this).getString("Token_PATIENT")));
			reqEntity.addPart("id", new StringBody(id));reqEntity.addPart("latitude", new StringBody(getIntent().getStringExtra("lat")));reqEntity.addPart("longitude", new StringBody(getIntent().getStringExtra("lng")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[] { reqEntity });

		} catch (Exception e) {
			e.printStackTrace();
			// Failures are logged under the tag "IsCareNeeded", and nothing is shown to the user.
			Log.e("IsCareNeeded", "Exception=" + e.toString());

		}
	}

	/**
	 * A SUCCESS reply is used only if its requestKey is "paramedic_detail" and "response" is
	 * present; other SUCCESS replies are ignored. A non-success reply shows its "message" in a
	 * dialog, and a null reply shows the network_error toast. If a field is missing, getString
	 * throws and the views set before it stay filled.
	 */
	public void getServerResponse(JSONObject responseData) {

		try 
		{
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status")
					.equalsIgnoreCase(
							"SUCCESS")) 
			{
				if (responseData.getString("requestKey").equalsIgnoreCase("paramedic_detail") && !responseData.isNull("response"))
				{
					JSONObject obj=responseData.getJSONObject("response");
					((TextView)findViewById(R.id.tv_title)).setText(obj.getString("name"));
					((TextView)findViewById(R.id.tv_name)).setText(obj.getString("name"));
					

					((ImageView)findViewById(R.id.iv_call)).setTag(obj.getString("phone_number"));
										
					ImageLoader.getInstance(ParaMedicListDetail.this,R.drawable.profile_default).DisplayImage(obj.getString("ImageUrl"), (ImageView)findViewById(R.id.iv_profile));
					
					try{
						// The distance is formatted the same way as on the extras path, for
						// example 0.56 gives "0.6 km", and unparsable values show "NA".
						double dist=Double.parseDouble(obj.getString("distance"));

						DecimalFormat f = new DecimalFormat("##.0");
						if(!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
						{
							((TextView)findViewById(R.id.tv_distance)).setText(f.format(dist)+" km");	
						}
						else
						{
							((TextView)findViewById(R.id.tv_distance)).setText("0"+f.format(dist)+" km");
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						((TextView)findViewById(R.id.tv_distance)).setText("NA");	
					}
					((TextView)findViewById(R.id.tv_fee)).setText("INR 500");
					int years=0;
					try{
						long time=UtilFunction.convertTime(obj.getString("age_or_dob"), "dd-MM-yyyy");
						Calendar call=Calendar.getInstance();
						call.setTimeInMillis(time);


						 years= getDiffYears(call,Calendar.getInstance());

					}catch(Exception e)
					{
						e.printStackTrace();
					}
					
					if(obj.getString("gender").equalsIgnoreCase("1"))
					{
						((TextView)findViewById(R.id.tv_age)).setText(+years+"/M");
					}
					else
					{
						((TextView)findViewById(R.id.tv_age)).setText(+years+"/F");
					}
					
					if(obj.getString("experience").equalsIgnoreCase(""))
					{
						((TextView)findViewById(R.id.tv_exp)).setVisibility(View.GONE);
					}
					else
					{
						((TextView)findViewById(R.id.tv_exp)).setText(obj.getString("experience")+" years");	
					}
					
					// The server's coordinates replace the destination used by the maps route in
					// onClick.
					lat=obj.getString("latitude");
					lng=obj.getString("longitude");

				}
			} 
			else
			{
				if(responseData!=null)
				{
					showFailureDialog(responseData.getString("message"));
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();	
				}
			}
		}
		catch (JSONException je) 
		{
			je.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Builds a cancelable dialog whose single OK button only dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ParaMedicListDetail.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	
	/**
	 * Counts whole years between two dates. The raw year difference drops by one when last falls
	 * before first's month and day. For example, 15-08-1990 to 10-03-2024 gives 34, and since
	 * August is after March the result is 33. On the anniversary day itself the full year counts,
	 * and when first is later than last the result is negative.
	 */
	public static int getDiffYears(Calendar first, Calendar last) {
	    int diff = last.get(Calendar.YEAR) - first.get(Calendar.YEAR);
	    if (first.get(Calendar.MONTH) > last.get(Calendar.MONTH) || 
	        (first.get(Calendar.MONTH) == last.get(Calendar.MONTH) && first.get(Calendar.DAY_OF_MONTH) > last.get(Calendar.DAY_OF_MONTH))) {
	        diff--;
	    }
	    return diff;
	}




}

/*
 * Shows the doctor's subscription and listing status and opens AnnualSubscriptionNew to pay or
 * renew. onCreate requests get_sub_status, and its reply stores plan prices and end dates in
 * fields and toggles the paid panels. Each of the three buttons forwards those stored prices as
 * extras under the PAYTM request code. A successful return refetches the status; a cancelled
 * return with data sends cancel_payment for the returned order id. If a button is pressed before
 * the status reply arrives, the month prices are still null.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnualSubscription extends Activity implements View.OnClickListener
{
	/**
	 * Filled only by the get_sub_status reply and left null until it arrives.
	 */
	private String	sub_end_date,listing_end_date,	sub_status,months_12,months_6,months_3,show_cashless;
	private final int PAYTM = 1254;
	/**
	 * Starts empty; only the renew-listing button forwards it.
	 */
	private String	listing_price = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annual_subscription);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		findViewById(R.id.btn_renew_listing).setOnClickListener(this);
		findViewById(R.id.btn_renew_main).setOnClickListener(this);
		appyFonts();
		get_sub_status();

	}

	private void appyFonts()
	{
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)),getAssets());
	}

	/**
	 * Reports a cancelled order to the server with the stored token. Concatenating with "" turns a
	 * null order id into the text "null".
	 */
	public void cancel_payment(String order_id)
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("cancel_payment");
			reqEntity.addPart("order_id", new StringBody(""+order_id));
			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString(
					  "Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
		{
			finish();
		}
			break;
		// Renew listing sends listing_price as both listing_price and listing_text. The other two
		// buttons send blank listing extras alongside the same month prices.
		case R.id.btn_renew_listing:
		{
			Intent intent = new Intent(this, AnnualSubscriptionNew.class);

			intent.putExtra("months_3", months_3);
			intent.putExtra("months_6", months_6);
			intent.putExtra("months_12", months_12);
			intent.putExtra("listing_price", listing_price);
			intent.putExtra("listing_text",listing_price);
			startActivityForResult(intent, PAYTM);
		}
			break;
		case R.id.btn_renew_main:
		{
			Intent intent = new Intent(this, AnnualSubscriptionNew.class);
			intent.putExtra("months_3", months_3);
			intent.putExtra("months_6", months_6);
			intent.putExtra("months_12", months_12);
			intent.putExtra("listing_price", "");
			intent.putExtra("listing_text","");
			startActivityForResult(intent, PAYTM);
		}
			break;
		case R.id.btn_pay:
		{
			Intent intent = new Intent(this, AnnualSubscriptionNew.class);
			intent.putExtra("months_3", months_3);
			intent.putExtra("months_6", months_6);
			intent.putExtra("months_12", months_12);
			intent.putExtra("listing_price", "");
			intent.putExtra("listing_text", "");
			startActivityForResult(intent, PAYTM);
		}
			break;

		}
	}

	public void get_sub_status()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("get_sub_status");
			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString(
					  "Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData)
	{
		try
		{
			// Success requires a non-null reply with a status equal to SUCCESS ignoring case;
			// other replies fall through to the message dialog or the network toast.
			if ((responseData != null) && (!(responseData.isNull("status"))) && (responseData.getString("status").equalsIgnoreCase("SUCCESS")))
			{
				if (responseData.getString("requestKey").equalsIgnoreCase("get_sub_status"))
				{
					if (!(responseData.isNull("response")))
					{
						JSONObject array = responseData.getJSONObject("response");
						sub_end_date = array.getString("sub_end_date");
						listing_end_date = array.getString("listing_end_date");
						sub_status = array.getString("sub_status");
						months_3= array.getString("months_3");
						months_6 = array.getString("months_6");
						months_12 = array.getString("months_12");
						listing_price= array.getString("listing_price");
						show_cashless = array.getString("show_cashless");
						// When cashless display is "yes", the listing end date is shown after
						// being reordered from year-month-day to day-month-year (YYYY-MM-DD
						// becomes DD-MM-YYYY). A date with fewer than three parts throws
						// NoSuchElementException, which the outer catch swallows, leaving the
						// panels below unset.
						if(show_cashless.equalsIgnoreCase("yes"))
						{
							findViewById(R.id.rl_paid).setVisibility(View.VISIBLE);
							StringTokenizer st = new StringTokenizer(listing_end_date, "-");
							String year = st.nextToken();
							String month = st.nextToken();
							String date = st.nextToken();
							((TextView) findViewById(R.id.tv_end_date)).setText(date+"-"+month+"-"+year);
						}
						
						// A status of "1" hides the pay button and shows the main end date,
						// reordered in the same way; any other value shows the pay button.
						if (sub_status.equalsIgnoreCase("1"))
						{
							findViewById(R.id.btn_pay).setVisibility(View.GONE);
							findViewById(R.id.rl_paid_main).setVisibility(View.VISIBLE);
							StringTokenizer st = new StringTokenizer(sub_end_date, "-");
							String year = st.nextToken();
							String month = st.nextToken();
							String date = st.nextToken();
							((TextView) findViewById(R.id.tv_end_date_main)).setText(date+"-"+month+"-"+year);
						}
						else
						{
							findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);
						}

					}
				}
			}
			else if (responseData != null)
			{
				showFailureDialog(responseData.getString("message"));
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();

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

	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// On pressing OK button
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();
			}
		});

		// Showing Alert Message
		alertDialog.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (requestCode == 1 && resultCode == RESULT_OK && data != null)
		{
			// results for request code 1 are ignored
		}
		else if (requestCode == PAYTM && resultCode == RESULT_OK)
		{
			// A completed payment refetches the status so the panels and dates show the new
			// period.
			get_sub_status();
		}
		else if (requestCode == PAYTM && resultCode == RESULT_CANCELED&&data!=null)
		{
			// Any cancelled return that carries data reports its order id to the server. The toast
			// appears only when a cancel extra is present.
			cancel_payment(data.getStringExtra("order_id"));
			try
			{
				if (data.getStringExtra("cancel")!=null){
					Toast.makeText(getApplicationContext().getApplicationContext(), "Transaction cancelled.",
							Toast.LENGTH_SHORT).show();
				}
					
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}

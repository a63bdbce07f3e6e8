/*
 * Android screen that shows a patient's payment history as two switchable lists, payments made and
 * payments received, fetched from the server. onCreate wires the click handlers and sends the
 * request through get_payment_history. getServerResponse parses a successful get_payment_history
 * reply into two ContainerData lists and reads the discount balance and doctor details. One
 * TransactionAdapter is pointed at whichever list the payment field selects. The doctor details
 * feed the info dialog text. Coming back with RESULT_OK from the annual subscription screen
 * fetches the history again.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsPatient extends Activity implements View.OnClickListener {

	/**
	 * Both lists start empty in onCreate. getServerResponse replaces them with new list objects
	 * rather than filling the old ones, so the adapter must be re-pointed with initializeList to
	 * see new rows.
	 */
	private ArrayList<ContainerData> paymentReceived, paymentMade;
	private TransactionAdapter adapter;
	/**
	 * payment is "made" or "rec" and picks which list the adapter shows. The doctor fields and
	 * created stay empty strings until a reply carries Doctor or Discount. An empty balance keeps
	 * the balance row hidden.
	 */
	private String balance = "", doctor_first_name = "", doctor_last_name = "", created = "", payment = "made", doctor_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentReceived = new ArrayList<PaymentsPatient.ContainerData>();
		paymentMade = new ArrayList<PaymentsPatient.ContainerData>();
		setContentView(R.layout.payments_patient);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_payments_made).setOnClickListener(this);
		findViewById(R.id.tv_payments_received).setOnClickListener(this);
		findViewById(R.id.iv_info).setOnClickListener(this);
		findViewById(R.id.rl_annual_subscription).setOnClickListener(this);
		// The list view has no adapter until the user taps a tab or a reply with a non-empty Spent
		// array arrives.
		get_payment_history();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.iv_info:

			final Dialog dialog1 = new Dialog(this, R.style.ThemeDialogCustom);
			// Set the dialog layout
			dialog1.setContentView(R.layout.annual_subscription_fee_dialog);

			TextView tv_text = (TextView) dialog1.findViewById(R.id.tv_text);
			// The text is built when the icon is tapped, so before the reply arrives the names and
			// date appear as empty strings.
			tv_text.setText("This cashback is redeemable on subsequent follow-ups with " + doctor_first_name + " " + doctor_last_name + ". This cashback is valid upto " + created
					+ ".");

			//Get the window attributes
            WindowManager.LayoutParams wmlp1 = dialog1.getWindow().getAttributes();
            int[] location = new int[2];
            //Set the dialog position
            wmlp1.gravity = Gravity.TOP;
            wmlp1.x = 0;   //x position
            // The dialog uses top gravity, so y is a distance from the top: the icon's top on
            // screen plus 30dp in pixels. For example, an icon at y=400 on a density-2.0 screen
            // puts the dialog at 400+60=460.
            findViewById(R.id.iv_info).getLocationOnScreen(location);

            //y position
            
            wmlp1.y= location[1] + Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
            dialog1.show();
           
			break;
			
		case R.id.rl_annual_subscription:
			Intent annualSubscription = new Intent(this, AnnualSubscriptionPatient.class);
			// Request code 1 is what onActivityResult checks before fetching the history again.
			startActivityForResult(annualSubscription, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
			
		case R.id.tv_payments_received:
			payment = "rec";
			// Both tabs use the same grey with different alpha: 0x99 (153) for the unselected tab
			// and 0x80 (128) for the selected one.
			findViewById(R.id.tv_payments_made).setBackgroundColor(Color.parseColor("#99f4f4f4"));
			findViewById(R.id.tv_payments_received).setBackgroundColor(Color.parseColor("#80f4f4f4"));
			// The adapter is created lazily. Either branch re-points it at the current list
			// object, which matters because getServerResponse swaps in new lists.
			if(adapter==null)
			{
				adapter=new TransactionAdapter();
				adapter.initializeList(paymentReceived);
				((ListView)findViewById(R.id.lv_searchlist)).setAdapter(adapter);
			}
			else
			{adapter.initializeList(paymentReceived);
			adapter.notifyDataSetChanged();}
			break;

		case R.id.tv_payments_made:
			payment = "made";
			findViewById(R.id.tv_payments_received).setBackgroundColor(Color.parseColor("#99f4f4f4"));
			findViewById(R.id.tv_payments_made).setBackgroundColor(Color.parseColor("#80f4f4f4"));
			if(adapter==null)
			{
				adapter=new TransactionAdapter();
				adapter.initializeList(paymentMade);
				((ListView)findViewById(R.id.lv_searchlist)).setAdapter(adapter);
			}
			else
			{adapter.initializeList(paymentMade);
			adapter.notifyDataSetChanged();}
			break;

		default:
			break;
		}
	}

	/**
	 * The multipart body carries only the token stored under "Token_PATIENT". The RequestBean
	 * holds the activity, the patient-URL flag and the method name. Any exception here is only
	 * logged, so the screen shows nothing to the user.
	 */
	public void get_payment_history() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("get_payment_history");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	// get server response
	public void getServerResponse(JSONObject responseData) {
		try {
			// A reply counts as success only if status is present and equals SUCCESS, ignoring
			// case. Otherwise the server's message is shown in a dialog, or a "Network Error"
			// toast appears when there is no reply at all.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("get_payment_history")) {
					if (!responseData.isNull("userInfo")) {
						JSONObject obj = responseData.getJSONObject("userInfo");
						if(!obj.isNull("Received"))
						{
							JSONArray received=obj.getJSONArray("Received");
							// A missing or empty Received array leaves the previous
							// paymentReceived list in place.
							if(received!=null&&received.length()>0)
							{
								paymentReceived=new ArrayList<PaymentsPatient.ContainerData>();
								for(int i=0;i<received.length();i++)
								{
									ContainerData data=new ContainerData();
									// Each element must wrap its fields in a "Payment" object. If
									// it doesn't, getJSONObject throws, and the catch below
									// abandons the rest of the parsing, including Spent, Discount
									// and Doctor.
									JSONObject obj1=received.getJSONObject(i).getJSONObject("Payment");
									if(!obj1.isNull("order_id")){
										data.id=obj1.getString("order_id");
									}
									if(!obj1.isNull("txn_type")){
										// "HomeVisit" in any letter case is shown as "Home Visit";
										// any other type is shown as sent.
										if(obj1.getString("txn_type").equalsIgnoreCase("HomeVisit")){
											data.transaction_type="Home Visit";
										}
										else{
											data.transaction_type=obj1.getString("txn_type");
										}
										
									}
									if(!obj1.isNull("txn_date")){
										data.date=obj1.getString("txn_date");
									}
									if(!obj1.isNull("from_user_name")){
										data.receivedfrom=obj1.getString("from_user_name");
									}
									if(!obj1.isNull("txn_amount")){
										// The amount is joined with its currency, for example
										// "500" and "INR" give "500 INR". getString throws if
										// txn_currency is absent even when txn_amount is present.
										data.amount=obj1.getString("txn_amount")+" "+obj1.getString("txn_currency");
									}
									data.type="received";
									paymentReceived.add(data);
								}
							}
						}
						if(!obj.isNull("Spent"))
						{
							JSONArray received=obj.getJSONArray("Spent");
							if(received!=null&&received.length()>0)
							{
								paymentMade=new ArrayList<PaymentsPatient.ContainerData>();
								for(int i=0;i<received.length();i++)
								{
									ContainerData data=new ContainerData();
									JSONObject obj1=received.getJSONObject(i).getJSONObject("Payment");
									if(!obj1.isNull("order_id")){
										data.id=obj1.getString("order_id");
									}
									if(!obj1.isNull("txn_type")){
										if(obj1.getString("txn_type").equalsIgnoreCase("HomeVisit")){
											data.transaction_type="Home Visit";
										}
										else{
											data.transaction_type=obj1.getString("txn_type");
										}
										
									}
									if(!obj1.isNull("txn_date")){
										data.date=obj1.getString("txn_date");
									}
									// For spent rows the other party is to_user_name, which the
									// adapter shows as "Paid To".
									if(!obj1.isNull("to_user_name")){
										data.receivedfrom=obj1.getString("to_user_name");
									}
									if(!obj1.isNull("txn_amount")){
										data.amount=obj1.getString("txn_amount")+" "+obj1.getString("txn_currency");
									}
									data.type="spent";
									paymentMade.add(data);
								}
								// The adapter is created or refreshed only in this Spent branch. A
								// reply with only Received rows updates the screen only once the
								// user taps a tab.
								if(adapter==null)
								{
									adapter=new TransactionAdapter();
									if(payment.equalsIgnoreCase("made"))
									{
										adapter.initializeList(paymentMade);
									}else
									{
										adapter.initializeList(paymentReceived);
									}
									
									((ListView)findViewById(R.id.lv_searchlist)).setAdapter(adapter);
								}
								else
								{
									if(payment.equalsIgnoreCase("made"))
									{
										adapter.initializeList(paymentMade);
									}else
									{
										adapter.initializeList(paymentReceived);
									}
									adapter.notifyDataSetChanged();
								}
							}
						}
						if(!obj.isNull("Discount")){
							balance=obj.getJSONObject("Discount").getString("balance");
							created=obj.getJSONObject("Discount").getString("created");
						}
						if(!obj.isNull("Doctor")){
							doctor_first_name=obj.getJSONObject("Doctor").getString("first_name");
							doctor_last_name=obj.getJSONObject("Doctor").getString("last_name");
							doctor_id=obj.getJSONObject("Doctor").getString("id");
						}
						
						// The balance row appears only when balance is neither empty nor "0". For
						// example, "150" shows "Rs. 150".
						if (!balance.equalsIgnoreCase("") && !balance.equalsIgnoreCase("0")) {
							findViewById(R.id.rl_payments_option).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.tv_bal)).setText("Rs. "+balance);
						}
					}
				} 

			} else {
				if (responseData != null) 
				{
					// getString throws if the failure reply has no message. The JSONException
					// catch below then swallows it, and no dialog appears.
					showFailureDialog(responseData.getString("message"));
				} 
				else 
				{
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//show failure dialog
	public void showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		alertDialog.create().show();
	}
	
	/**
	 * One transaction row. A field stays null when its key was absent, and the adapter would then
	 * print it as "null". type is "received" or "spent".
	 */
	public class ContainerData{
		String id, transaction_type, date,receivedfrom, amount, type;
	}

	public class TransactionAdapter extends BaseAdapter {

		ArrayList<ContainerData> list;

		/**
		 * Only the reference is stored. Once the adapter is attached, the caller must follow this
		 * with notifyDataSetChanged, and getCount fails if this was never called.
		 */
		public void initializeList(ArrayList<ContainerData> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows straight from list by position, so the item and id here are not
			// used by this class.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache holder;
			// Row views are recycled: a row is inflated once, and its TextViews are cached in the
			// tag so later reuse skips the lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.payment_item, null);
				holder = new ViewCache(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewCache) convertView.getTag();
			}
			// Received rows hide the "Paid To" line with GONE, so a recycled view from a spent row
			// does not keep showing that line.
			if(list.get(position).type.equalsIgnoreCase("spent"))
			{
				holder.tv_received_from.setVisibility(View.VISIBLE);
				holder.tv_received_from.setText("Paid To : "+list.get(position).receivedfrom);
			}
			else
			{
				holder.tv_received_from.setVisibility(View.GONE);
			}
			holder.tv_date.setText("Date : "+list.get(position).date);
			holder.tv_amount.setText("Amount : "+list.get(position).amount);
			holder.tv_type.setText("Type : "+list.get(position).transaction_type);
			holder.tv_transaction_id.setText("Transaction ID : "+list.get(position).id);
			return convertView;
		}
	}

	/**
	 * Holds a row's five TextViews so findViewById runs once per inflated row rather than on every
	 * getView call.
	 */
	static class ViewCache  {
		public final TextView tv_transaction_id;
		public final TextView tv_date;
		public final TextView tv_received_from;
		public final TextView tv_amount;
		public final TextView tv_type;

		public ViewCache(View base) {
			tv_transaction_id=(TextView)base.findViewById(R.id.tv_transaction_id);
			tv_date=(TextView)base.findViewById(R.id.tv_date);
			tv_received_from=(TextView)base.findViewById(R.id.tv_received_from);
			tv_amount=(TextView)base.findViewById(R.id.tv_amount);
			tv_type=(TextView)base.findViewById(R.id.tv_type);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the annual subscription screen (request code 1) reloads the
		// history.
		if(resultCode==RESULT_OK)
		{
			if(requestCode==1)
			{
				get_payment_history();
			}
		}
	}

}

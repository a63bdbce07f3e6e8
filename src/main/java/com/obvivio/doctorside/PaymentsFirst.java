/*
 * Shows a doctor's payment history in two tabs, received and made, from a single server request.
 * onCreate wires the clicks and calls bank_paytm_details, which posts the stored token.
 * getServerResponse parses the reply's Spent and Received arrays into ContainerData lists and
 * shows the list chosen by the payment field through the shared TransactionAdapter. The reply is
 * kept in json and handed to PaymentsOption. Returning from PaymentsOption or AnnualSubscription
 * clears it and sends the request again.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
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

public class PaymentsFirst extends Activity implements View.OnClickListener {
	/**
	 * Rows parsed from userInfo.Received. getServerResponse replaces the whole list, and only when
	 * that array is non-empty.
	 */
	private ArrayList<ContainerData> paymentReceived;
	/**
	 * Rows parsed from userInfo.Spent, replaced under the same non-empty rule as paymentReceived.
	 */
	private ArrayList<ContainerData> paymentMade;
	/**
	 * Created lazily by whichever comes first, a tab click or a parsed reply. After that, only the
	 * list it points at is swapped.
	 */
	private TransactionAdapter adapter;
	/**
	 * Last bank_paytm_details reply. It is null until one arrives and again after onActivityResult
	 * clears it; while null, the payment options row does nothing.
	 */
	private JSONObject json = null;
	/**
	 * Selected tab, "rec" or "pay". getServerResponse reads it so a refresh redraws the tab the
	 * user is on.
	 */
	private String payment="rec";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentReceived = new ArrayList<ContainerData>();
		paymentMade = new ArrayList<ContainerData>();
		setContentView(R.layout.payments_first);
		paymentReceived = new ArrayList<ContainerData>();
		paymentMade = new ArrayList<ContainerData>();
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_payments_option).setOnClickListener(this);
		findViewById(R.id.tv_payments_made).setOnClickListener(this);
		findViewById(R.id.tv_payments_received).setOnClickListener(this);
		findViewById(R.id.rl_annual_subscription).setOnClickListener(this);
		// Fetches as soon as the views exist. The lists start empty, so a tab tapped before the
		// reply arrives shows an empty list.
		bank_paytm_details();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_payments_option:
			// Until a reply is stored there is nothing to pass on, so the tap is ignored.
			if (json == null) {
				break;
			}
			Intent i = new Intent(PaymentsFirst.this, PaymentsOption.class);
			// The whole reply travels as a JSON string extra.
			i.putExtra("value", json.toString());
			// Both screens use request code 1, so onActivityResult refetches on return whatever
			// their result was.
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);
			break;
		case R.id.rl_annual_subscription:
			Intent i1 = new Intent(PaymentsFirst.this, AnnualSubscription.class);
			startActivityForResult(i1, 1);
			overridePendingTransition(R.anim.right_to_left,
					R.anim.left_to_right);
			break;
		case R.id.tv_payments_received:
			payment="rec";
			// The selected tab gets #80f4f4f4 and the other gets #99f4f4f4. getServerResponse
			// applies the same pair.
			findViewById(R.id.tv_payments_made).setBackgroundColor(
					Color.parseColor("#99f4f4f4"));
			findViewById(R.id.tv_payments_received).setBackgroundColor(
					Color.parseColor("#80f4f4f4"));
			// The adapter is bound to the ListView on first use. Later calls point it at the other
			// list and notify the ListView.
			if (adapter == null) {
				adapter = new TransactionAdapter();
				adapter.initializeList(paymentReceived);
				((ListView) findViewById(R.id.lv_searchlist))
						.setAdapter(adapter);
			} else {
				adapter.initializeList(paymentReceived);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_payments_made:
			payment="pay";
			findViewById(R.id.tv_payments_received).setBackgroundColor(
					Color.parseColor("#99f4f4f4"));
			findViewById(R.id.tv_payments_made).setBackgroundColor(
					Color.parseColor("#80f4f4f4"));

			if (adapter == null) {
				adapter = new TransactionAdapter();
				adapter.initializeList(paymentMade);
				((ListView) findViewById(R.id.lv_searchlist))
						.setAdapter(adapter);
			} else {
				adapter.initializeList(paymentMade);
				adapter.notifyDataSetChanged();
			}

			break;
		}
	}

	/**
	 * Builds a multipart form with a single part, token, read from shared preferences under
	 * "Token". It runs the form through NetworkHandler with method name bank_paytm_details.
	 * Exceptions while building it are only logged.
	 */
	public void bank_paytm_details() {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("bank_paytm_details");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString("Token")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[] { reqEntity });

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}

	/**
	 * Handles the reply. A null reply shows a Network Error toast. A non-null reply whose
	 * requestKey is bank_paytm_details is parsed the same way whether or not status is SUCCESS. A
	 * non-SUCCESS reply with another requestKey shows its message in a dialog, while a SUCCESS
	 * reply with another requestKey is ignored. A JSONException stops processing where it is
	 * thrown, and assignments already made stay in place.
	 */
	public void getServerResponse(JSONObject responseData) {
		
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status")
							.equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"bank_paytm_details")) {
					// Stored before parsing, so the options row works even if a later row fails to
					// parse.
					this.json = responseData;
					if (!responseData.isNull("userInfo")) {
						JSONObject obj = responseData.getJSONObject("userInfo");
						if (!obj.isNull("Spent")) {
							JSONArray received = obj.getJSONArray("Spent");
							// An absent or empty array leaves the previous list in place, so rows
							// from an earlier fetch stay shown.
							if (received != null && received.length() > 0) {
								// A fresh list is built rather than cleared, so the adapter keeps
								// showing the old one until it is re-pointed below.
								paymentMade=new ArrayList<ContainerData>();

								for (int i = 0; i < received.length(); i++) {
									ContainerData data = new ContainerData();
									// Each element must wrap its fields in a Payment object,
									// because getJSONObject throws otherwise.
									JSONObject obj1 = received.getJSONObject(i)
											.getJSONObject("Payment");
									if (!obj1.isNull("order_id")) {
										data.id = obj1.getString("order_id");
									}
									if (!obj1.isNull("txn_type")) {
										// The server value HomeVisit, in any letter case, is shown
										// as "Home Visit". Other types pass through unchanged.
										if (obj1.getString("txn_type")
												.equalsIgnoreCase("HomeVisit")) {
											data.transaction_type = "Home Visit";
										} else {
											data.transaction_type = obj1
													.getString("txn_type");
										}

									}
									if (!obj1.isNull("txn_date")) {
										data.date = obj1.getString("txn_date");
									}
									if (!obj1.isNull("from_user_name")) {
										data.receivedfrom = obj1
												.getString("from_user_name");
									}
									if (!obj1.isNull("txn_amount")) {
										// The amount is joined with the currency: txn_amount 500
										// and txn_currency INR give "500 INR". A missing
										// txn_currency makes getString throw, which ends the whole
										// parse in the catch below.
										data.amount = obj1
												.getString("txn_amount")
												+ " "
												+ obj1.getString("txn_currency");
									}
									// Marks the row so getView hides the views used only for
									// received payments.
									data.type = "spent";
									paymentMade.add(data);
								}
							}
						}
						if (!obj.isNull("Received")) {
							JSONArray received = obj.getJSONArray("Received");
							if (received != null && received.length() > 0) {
								paymentReceived = new ArrayList<ContainerData>();
								for (int i = 0; i < received.length(); i++) {
									ContainerData data = new ContainerData();
									JSONObject obj1 = received.getJSONObject(i)
											.getJSONObject("Payment");
									if (!obj1.isNull("order_id")) {
										data.id = obj1.getString("order_id");
									}
									if (!obj1.isNull("txn_type")) {
										if (obj1.getString("txn_type")
												.equalsIgnoreCase("HomeVisit")) {
											data.transaction_type = "Home Visit";
										} else {
											data.transaction_type = obj1
													.getString("txn_type");
										}

									}
									if (!obj1.isNull("txn_date")) {
										data.date = obj1.getString("txn_date");
									}
									if (!obj1.isNull("from_user_name")) {
										data.receivedfrom = obj1
												.getString("from_user_name");
									}
									if (!obj1.isNull("txn_amount")) {
										data.amount = obj1
												.getString("txn_amount")
												+ " "
												+ obj1.getString("txn_currency");
									}
									// Received rows also carry coupon and settlement values. When
									// these are absent they keep the empty-string defaults from
									// ContainerData.
									if (!obj1.isNull("coupon_used_type")) {
										data.coupon_used_type = obj1
												.getString("coupon_used_type");
									}
									if (!obj1.isNull("settled")) {
										data.settled = obj1
												.getString("settled");
									}
									// Marks the row for the received layout in getView.
									data.type = "received";
									paymentReceived.add(data);
								}
							}
						}
						
						// Redraws whichever tab is selected from the freshly parsed list,
						// including tab colours and adapter binding.
						if(payment.equalsIgnoreCase("rec")){
							findViewById(R.id.tv_payments_made).setBackgroundColor(
									Color.parseColor("#99f4f4f4"));
							findViewById(R.id.tv_payments_received).setBackgroundColor(
									Color.parseColor("#80f4f4f4"));
							if (adapter == null) {
								adapter = new TransactionAdapter();
								adapter.initializeList(paymentReceived);
								((ListView) findViewById(R.id.lv_searchlist))
										.setAdapter(adapter);
							} else {
								adapter.initializeList(paymentReceived);
								adapter.notifyDataSetChanged();
							}
						}else{
							findViewById(R.id.tv_payments_received).setBackgroundColor(
									Color.parseColor("#99f4f4f4"));
							findViewById(R.id.tv_payments_made).setBackgroundColor(
									Color.parseColor("#80f4f4f4"));

							if (adapter == null) {
								adapter = new TransactionAdapter();
								adapter.initializeList(paymentMade);
								((ListView) findViewById(R.id.lv_searchlist))
										.setAdapter(adapter);
							} else {
								adapter.initializeList(paymentMade);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			} else if (responseData != null) {
				// Same parsing as the SUCCESS branch, applied when status is missing or not
				// SUCCESS.
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"bank_paytm_details")) {
					this.json = responseData;
					if (!responseData.isNull("userInfo")) {
						JSONObject obj = responseData.getJSONObject("userInfo");
						if (!obj.isNull("Spent")) {
							JSONArray received = obj.getJSONArray("Spent");
							if (received != null && received.length() > 0) {
								paymentMade = new ArrayList<ContainerData>();

								for (int i = 0; i < received.length(); i++) {
									ContainerData data = new ContainerData();
									JSONObject obj1 = received.getJSONObject(i)
											.getJSONObject("Payment");
									if (!obj1.isNull("order_id")) {
										data.id = obj1.getString("order_id");
									}
									if (!obj1.isNull("txn_type")) {
										if (obj1.getString("txn_type")
												.equalsIgnoreCase("HomeVisit")) {
											data.transaction_type = "Home Visit";
										} else {
											data.transaction_type = obj1
													.getString("txn_type");
										}
									}
									if (!obj1.isNull("txn_date")) {
										data.date = obj1.getString("txn_date");
									}
									if (!obj1.isNull("from_user_name")) {
										data.receivedfrom = obj1
												.getString("from_user_name");
									}
									if (!obj1.isNull("txn_amount")) {
										data.amount = obj1
												.getString("txn_amount")
												+ " "
												+ obj1.getString("txn_currency");
									}
									data.type = "spent";
									paymentMade.add(data);
								}
							}
						}
						if (!obj.isNull("Received")) {
							JSONArray received = obj.getJSONArray("Received");
							if (received != null && received.length() > 0) {
								paymentReceived = new ArrayList<ContainerData>();
								for (int i = 0; i < received.length(); i++) {
									ContainerData data = new ContainerData();
									JSONObject obj1 = received.getJSONObject(i)
											.getJSONObject("Payment");
									if (!obj1.isNull("order_id")) {
										data.id = obj1.getString("order_id");
									}
									if (!obj1.isNull("txn_type")) {
										if (obj1.getString("txn_type")
												.equalsIgnoreCase("HomeVisit")) {
											data.transaction_type = "Home Visit";
										} else {
											data.transaction_type = obj1
													.getString("txn_type");
										}
									}
									if (!obj1.isNull("txn_date")) {
										data.date = obj1.getString("txn_date");
									}
									if (!obj1.isNull("from_user_name")) {
										data.receivedfrom = obj1
												.getString("from_user_name");
									}
									if (!obj1.isNull("txn_amount")) {
										data.amount = obj1
												.getString("txn_amount")
												+ " "
												+ obj1.getString("txn_currency");
									}
									if (!obj1.isNull("coupon_used_type")) {
										data.coupon_used_type = obj1
												.getString("coupon_used_type");
									}
									if (!obj1.isNull("settled")) {
										data.settled = obj1
												.getString("settled");
									}
									data.type = "received";
									paymentReceived.add(data);
								}
							}
						}
						if(payment.equalsIgnoreCase("rec")){
							findViewById(R.id.tv_payments_made).setBackgroundColor(
									Color.parseColor("#99f4f4f4"));
							findViewById(R.id.tv_payments_received).setBackgroundColor(
									Color.parseColor("#80f4f4f4"));
							if (adapter == null) {
								adapter = new TransactionAdapter();
								adapter.initializeList(paymentReceived);
								((ListView) findViewById(R.id.lv_searchlist))
										.setAdapter(adapter);
							} else {
								adapter.initializeList(paymentReceived);
								adapter.notifyDataSetChanged();
							}
						}else{
							findViewById(R.id.tv_payments_received).setBackgroundColor(
									Color.parseColor("#99f4f4f4"));
							findViewById(R.id.tv_payments_made).setBackgroundColor(
									Color.parseColor("#80f4f4f4"));

							if (adapter == null) {
								adapter = new TransactionAdapter();
								adapter.initializeList(paymentMade);
								((ListView) findViewById(R.id.lv_searchlist))
										.setAdapter(adapter);
							} else {
								adapter.initializeList(paymentMade);
								adapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					// show the error message
					showFailureDialog(responseData.getString("message"));
				}

			} else {
				// Reached only when responseData is null.
				Toast.makeText(getApplicationContext(), "Network Error",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Request code 1 always clears json and refetches, even when the user backs out. Code 2
	 * refetches only when the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			json=null;
			bank_paytm_details();
		}else if(requestCode == 2){
			if(resultCode ==RESULT_OK ){
				bank_paytm_details();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds one row's TextViews. They are looked up once when the row is inflated and kept in its
	 * tag, so recycled rows skip findViewById.
	 */
	static class ViewCache {
		public final TextView tv_transaction_id;
		public final TextView tv_date;
		public final TextView tv_received_from;
		public final TextView tv_amount;
		public final TextView tv_type;
		public final TextView tv_payment_settle;
		public final TextView tv_sub_sequent_follow_up;

		public ViewCache(View base) {
			tv_transaction_id = (TextView) base
					.findViewById(R.id.tv_transaction_id);
			tv_date = (TextView) base.findViewById(R.id.tv_date);
			tv_received_from = (TextView) base
					.findViewById(R.id.tv_received_from);
			tv_amount = (TextView) base.findViewById(R.id.tv_amount);
			tv_type = (TextView) base.findViewById(R.id.tv_type);
			tv_payment_settle = (TextView) base
					.findViewById(R.id.tv_payment_settle);
			tv_sub_sequent_follow_up = (TextView) base
					.findViewById(R.id.tv_sub_sequent_follow_up);

		}

	}

	/**
	 * One transaction row, where type is "spent" or "received". coupon_used_type and settled
	 * default to "", so the equalsIgnoreCase checks in getView never see null. Other fields stay
	 * null when absent and print as "null", e.g. "Date : null".
	 */
	public class ContainerData {
		String id;
		String date;
		String type;
		String receivedfrom;
		String amount;
		String transaction_type;
		String coupon_used_type="";
		String settled="";
	}

	/**
	 * Renders whichever list initializeList last received. It holds that reference, so the
	 * activity's later reassignment of paymentReceived or paymentMade reaches the screen only
	 * through another initializeList call.
	 */
	public class TransactionAdapter extends BaseAdapter {
		ArrayList<ContainerData> list;

		public void initializeList(ArrayList<ContainerData> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// initializeList must run before the ListView asks for a count. Every path in this
			// activity calls it before setAdapter.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item and an id of 0. getView reads list directly by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewCache holder;
			// Inflates a row and caches its holder only for fresh views. Recycled views reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.payment_item, null);
				holder = new ViewCache(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewCache) convertView.getTag();
			}
			// Each branch sets visibility explicitly because a recycled row may have last shown
			// the other type.
			if (list.get(position).type.equalsIgnoreCase("spent")) {
				holder.tv_received_from.setVisibility(View.GONE);
				holder.tv_sub_sequent_follow_up.setVisibility(View.GONE);
				holder.tv_payment_settle.setVisibility(View.GONE);
				holder.tv_amount.setText("Amount : "
						+ list.get(position).amount);
			}else{
				holder.tv_received_from.setVisibility(View.VISIBLE);
				holder.tv_sub_sequent_follow_up.setVisibility(View.GONE);
				holder.tv_payment_settle.setVisibility(View.VISIBLE);
				holder.tv_received_from.setText("Received From : "
						+ list.get(position).receivedfrom);	
				// A settled value of "yes", in any case, shows Settled. Anything else, including
				// the empty default, shows Collected.
				if(list.get(position).settled.equalsIgnoreCase("yes")){
					holder.tv_payment_settle.setText("Status : Settled");
				}else{
					holder.tv_payment_settle.setText("Status : Collected");
				}	
				holder.tv_sub_sequent_follow_up.setVisibility(View.GONE);
				// A coupon_used_type of "2" appends the follow-up note, e.g. "Amount : 500 INR
				// (Follow-up Discount)". Any other value, including "", shows the plain amount.
				if (list.get(position).coupon_used_type
						.equalsIgnoreCase("2")) {
					holder.tv_amount.setText("Amount : "
							+ list.get(position).amount + " (Follow-up Discount)");
				}else{
					holder.tv_amount.setText("Amount : "
							+ list.get(position).amount);
				}	
			}
			holder.tv_date.setText("Date : " + list.get(position).date);
			holder.tv_type.setText("Type : "
					+ list.get(position).transaction_type);
			holder.tv_transaction_id.setText("Transaction ID : "
					+ list.get(position).id);
			return convertView;
		}

	}
	
	/**
	 * Shows message in a cancelable dialog whose OK button only dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setCancelable(true);

		// Setting Dialog Message
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.create().show();
	}
}

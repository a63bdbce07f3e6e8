/* Stand-in for the Paytm payment gateway SDK (a billing service, not rebuilt): every transaction ends unpaid, as if the user backed out (onBackPressedCancelTransaction). Only test code may set testOutcome to a response Bundle; the next transactions then succeed with it (ORDERID defaults to the order's ORDER_ID). */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

	public static volatile Bundle testOutcome;

	private PaytmOrder order;
	private PaytmMerchant merchant;
	private PaytmClientCertificate certificate;

	public static PaytmPGService getProductionService() {
		return new PaytmPGService();
	}

	public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
		this.order = order;
		this.merchant = merchant;
		this.certificate = certificate;
	}

	public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
			final PaytmPaymentTransactionCallback callback) {
		final Bundle paid = testOutcome == null ? null : new Bundle(testOutcome);
		if (paid != null && !paid.containsKey("ORDERID") && order != null) {
			paid.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid != null) {
					callback.onTransactionSuccess(paid);
				} else {
					callback.onBackPressedCancelTransaction();
				}
			}
		});
	}
}

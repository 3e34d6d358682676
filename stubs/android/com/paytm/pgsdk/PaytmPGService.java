/*
 * Billing stand-in for the payment gateway service, written for this app from PaymentActivity's
 * calls; not the vendor's library. No payment page is shown and nothing is sent anywhere: every
 * transaction answers unpaid through onTransactionFailure, unless a test has called
 * setNextTransactionSucceeds(true) first; that makes the next transaction alone answer success.
 * Answers are delivered on the main thread, as the gateway's page would deliver them.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

	private static boolean nextTransactionSucceeds = false;

	private PaytmOrder order;

	public static PaytmPGService getProductionService() {
		return new PaytmPGService();
	}

	/** Test hook: the next transaction (only that one) answers success. Off by default. */
	public static synchronized void setNextTransactionSucceeds(boolean succeeds) {
		nextTransactionSucceeds = succeeds;
	}

	private static synchronized boolean takeNextTransactionSucceeds() {
		boolean succeeds = nextTransactionSucceeds;
		nextTransactionSucceeds = false;
		return succeeds;
	}

	/** Keeps the order; the merchant's checksum addresses and the certificate are not used by the stand-in. */
	public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
		this.order = order;
	}

	/** The two flags only change how the real gateway page looks; the stand-in shows no page. */
	public synchronized void startPaymentTransaction(Context context, boolean hideHeader,
			boolean sendAllResponseParams, final PaytmPaymentTransactionCallback callback) {
		final boolean succeeds = takeNextTransactionSucceeds();
		final String orderId = order == null ? "" : order.getRequestParamMap().get("ORDER_ID");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle response = new Bundle();
				if (succeeds) {
					response.putString("BANKNAME", "Stand-in Bank");
					response.putString("BANKTXNID", "TXN" + orderId);
					response.putString("RESPCODE", "01");
					response.putString("RESPMSG", "Transaction paid.");
					callback.onTransactionSuccess(response);
				} else {
					response.putString("RESPCODE", "02");
					response.putString("RESPMSG", "Transaction not paid.");
					callback.onTransactionFailure("Transaction not paid.", response);
				}
			}
		});
	}
}

/*
 * Stand-in for the payment gateway's transaction callback, written for this app from the methods
 * PaymentActivity overrides; not the vendor's library.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

	void someUIErrorOccurred(String inErrorMessage);

	void networkNotAvailable();

	void clientAuthenticationFailed(String inErrorMessage);

	void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

	void onBackPressedCancelTransaction();

	void onTransactionFailure(String inErrorMessage, Bundle inResponse);

	void onTransactionSuccess(Bundle inResponse);
}

/*
 * Stand-in for the payment gateway's merchant settings, written for this app from PaymentActivity's
 * calls; not the vendor's library. It keeps the two checksum addresses; the stand-in never calls them.
 */
package com.paytm.pgsdk;

public class PaytmMerchant {

	private final String checksumGenerationURL;
	private final String checksumVerificationURL;

	public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
		this.checksumGenerationURL = checksumGenerationURL;
		this.checksumVerificationURL = checksumVerificationURL;
	}
}

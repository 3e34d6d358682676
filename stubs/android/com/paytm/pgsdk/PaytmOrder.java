/*
 * Stand-in for the payment gateway's order, written for this app from PaymentActivity's calls;
 * not the vendor's library. It holds the request parameters of one payment.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

	private final Map<String, String> requestParamMap;

	public PaytmOrder(Map<String, String> requestParamMap) {
		this.requestParamMap = new HashMap<String, String>(requestParamMap);
	}

	public Map<String, String> getRequestParamMap() {
		return requestParamMap;
	}
}

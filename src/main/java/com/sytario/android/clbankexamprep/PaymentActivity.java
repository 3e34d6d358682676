/*
 * Runs a purchase in three server-driven steps. initPayment, started from onCreate, posts the
 * product extras and stored user id to the initiatePayment service. A success reply yields an
 * orderId and enrollmentId, which are recorded locally through DAO and handed to callPayment.
 * callPayment opens the PaytmPGService transaction for that order, and its success callback passes
 * the bank's reply to submitPayment. submitPayment posts that reply to the server, marks the order
 * purchased in DAO and opens either the ebook download or the product's test list. Every step
 * reads the product extras from the launching intent, so they must be present.
 */
package com.sytario.android.clbankexamprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.dao.DAO;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    /**
     * Holds the gateway service once callPayment has created it; it stays null until the
     * initiation request succeeds.
     */
    private PaytmPGService Service = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LOG", "onCreate of MainActivity");
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_main);
        // Payment starts as soon as the activity is created; if the device has no network,
        // initPayment only shows a toast and this activity stays open with nothing queued.
        initPayment();
    }
    
    private void callPayment(final String enrollmentId, final String orderId) {    	
    	// A fresh production service is taken on each call and stored in the field before being
    	// initialized with the order below.
    	Service = PaytmPGService.getProductionService();
        
        PaytmMerchant Merchant = new PaytmMerchant("https://payments.example/mapp/paytmCheckSumGenerator.jsp",
                "https://payments.example/mapp/paytmCheckSumVerify.jsp");

        Map<String, String> paramMap = new HashMap<String, String>();
        Preferences.getInstance().load(PaymentActivity.this);
        paramMap.put("REQUEST_TYPE", "DEFAULT");
        // The server-issued orderId doubles as the customer id, so both fields carry the same
        // value.
        paramMap.put("ORDER_ID", orderId);
        paramMap.put("MID", "YOUR_MERCHANT_ID");
        paramMap.put("CUST_ID", orderId);
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("INDUSTRY_TYPE_ID", "PrivateEducation");
        paramMap.put("WEBSITE", "YOUR_WEBSITE_NAME");
        
        // The amount charged is the PRODUCT_PRICE extra passed through as text, e.g. "499"; it is
        // the same value sent as productPrice to both server calls.
        paramMap.put("TXN_AMOUNT", getIntent().getExtras().getString("PRODUCT_PRICE"));
        paramMap.put("THEME", "merchant");
        paramMap.put("MOBILE_NO", "9999999999");
        paramMap.put("EMAIL", "apps@payments.example");        

        PaytmOrder Order = new PaytmOrder(paramMap);

        Service.initialize(Order, Merchant, null);
        // Only onTransactionSuccess continues to submitPayment. The UI-error, no-network and
        // failure callbacks finish this activity without telling the server. The authentication
        // and web-page error callbacks only log, and the back-press cancel callback does nothing,
        // so in those cases the activity stays open.
        Service.startPaymentTransaction(this, false, true, new PaytmPaymentTransactionCallback(){
	    
	    	@Override
			public void someUIErrorOccurred(String inErrorMessage) {
	    		System.out.println(inErrorMessage);
	    		PaymentActivity.this.finish();
			}

			@Override
			public void networkNotAvailable() {
				PaymentActivity.this.finish();
			}

			@Override
			public void clientAuthenticationFailed(String inErrorMessage) {
				System.out.println();
				Log.i("Error", "clientAuthenticationFailed :"+ inErrorMessage);
			}

			@Override
			public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage,
					String inFailingUrl) {
				System.out.println(inErrorMessage);
			}
	
			@Override
			public void onBackPressedCancelTransaction() {
				
			}
	
			@Override
			public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
				System.out.println(inErrorMessage);
				PaymentActivity.this.finish();
			}

			@Override
			public void onTransactionSuccess(Bundle arg0) {
				// The orderId and enrollmentId captured from initPayment's reply are paired with
				// the bank name, transaction id, response code and message from the gateway's
				// result bundle before being posted to the server.
				PaymentActivity.this.submitPayment(enrollmentId,
						orderId,
						arg0.getString("BANKNAME"),
						arg0.getString("BANKTXNID"),
						arg0.getString("RESPCODE"),
						arg0.getString("RESPMSG"));
				System.out.println(arg0);
			}
        }); 
        
    }
    
    protected void initPayment() {
    	Preferences.getInstance().load(PaymentActivity.this);
    	RequestQueue queue     = VolleySingleton.getInstance(this).getRequestQueue();
    	String url = "http://203.0.113.10:8081/mSISServer/rest/service/initiatePayment";
    	StringRequest requestObject = new StringRequest(Method.POST,
    			url,	  
    			new Listener<String>() {
    				@Override
    				public void onResponse(String response) {
    					try {
    						JSONObject responseObject = new JSONObject(response);
    						System.out.println(responseObject.toString());
    						// The checks run left to right, so a reply without errorCode is
    						// rejected before getInt could throw. A reply with errorCode 0 but a
    						// missing responseObject or status throws JSONException instead, which
    						// lands in the catch below with the same toast.
    						if(!responseObject.has("errorCode") || responseObject.getInt("errorCode")!=0 ||
    								!responseObject.getJSONObject("responseObject").getString("paymentInitiationStatus").equals("SUCCESS"))
    								Utils.showToast(PaymentActivity.this, "Error initiating payment! Please try after sometime.");
    							else {
    								printDebugMessage();
    								DAO dao = new DAO(PaymentActivity.this);
    								// The purchase is recorded locally under the server's orderId
    								// with gateway PAYTM before the gateway screen opens, so a
    								// later submitPayment success can update that same record by
    								// orderId.
    								dao.initPurchaseProduct(responseObject.getJSONObject("responseObject").getString("orderId"),
    										getIntent().getExtras().getString("PRODUCT_ID"), "PAYTM");
    								callPayment(responseObject.
    										getJSONObject("responseObject").getString("enrollmentId"),
    										responseObject.
    										getJSONObject("responseObject").getString("orderId"));
    							}
    					} catch(JSONException e) {
    						e.printStackTrace();
    						Utils.showToast(PaymentActivity.this, "Error initiating payment! Please try after sometime.");
    					}
    				}
    			},
    			new ErrorListener() {
    				@Override
    				public void onErrorResponse(VolleyError error) {
    					Utils.showToast(PaymentActivity.this, "Error initiating payment! Please try after sometime.");
    				}
    			}) {
    		@Override
    		protected Map<String, String> getParams() {
    			Preferences.getInstance().load(PaymentActivity.this);
    			Map<String, String> params = new HashMap<String, String>();
    			params.put("userId",             Preferences.getInstance().userId);
    			params.put("productId",          getIntent().getExtras().getString("PRODUCT_ID"));
    			params.put("serviceExpiry",      getIntent().getExtras().getString("PRODUCT_EXPIRY"));
    			params.put("productPrice",       getIntent().getExtras().getString("PRODUCT_PRICE"));
    			params.put("gateway",            "PAYTM");
    			params.put("productName",        getIntent().getExtras().getString("PRODUCT_NAME"));
    			return params;
    		};
    	};

    	// Sets a 25000 ms initial timeout per attempt while keeping Volley's default retry count
    	// and backoff multiplier.
    	requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
    			DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
    			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    	// Without network the request is never queued, so neither listener runs and the flow stops
    	// at the toast.
    	if(Utils.isNetworkAvailable(this))
    		queue.add(requestObject);
    	else
    		Utils.showToast(this, "Unable to fetch data, kindly enable internet settings!");
    }
    
    /**
     * Called only from the gateway's success callback; the six arguments are captured by getParams
     * below and sent together with the product extras.
     */
    protected void submitPayment(final String enrollmentId,
    							 final String orderId,
    							 final String bankName,
    							 final String bankInstrumentNumber,
    							 final String bankResponseCode,
    							 final String bankResponseMessage) {
    	Preferences.getInstance().load(PaymentActivity.this);
    	RequestQueue queue     = VolleySingleton.getInstance(this).getRequestQueue();
    	String url = "http://203.0.113.10:8081/mSISServer/rest/service/submitPayment";
    	StringRequest requestObject = new StringRequest(Method.POST,
    			url,	  
    			new Listener<String>() {
    				@Override
    				public void onResponse(String response) {
    					try {
    						JSONObject responseObject = new JSONObject(response);
    						System.out.println(responseObject.toString());
    						// Only errorCode is checked here; any reply lacking it or carrying a
    						// non-zero value leaves the local purchase record unchanged and shows
    						// an error toast.
    						if(!responseObject.has("errorCode") || responseObject.getInt("errorCode")!=0)
    								Utils.showToast(PaymentActivity.this, "Error submitting payment! Please try after sometime.");
    							else {
    								printDebugMessage();
    								DAO dao = new DAO(PaymentActivity.this);
    								dao.updatePurchaseProduct(orderId, "purchased");
    								Utils.showToast(PaymentActivity.this, "Downloading product...");
    								// MODULE_NAME must be present, since contains is called on it
    								// directly. A name holding "eBooks" opens GetEbookProduct with
    								// PRODUCT_URL, while any other name opens GetTestsInProduct
    								// without it.
    								if(getIntent().getExtras().getString("MODULE_NAME").contains("eBooks")) {
    									Utils.showToast(PaymentActivity.this, "Downloading ebook...");
    									Intent intent = new Intent(PaymentActivity.this, GetEbookProduct.class);
    			    					intent.putExtra("MODULE_NAME",      getIntent().getExtras().getString("MODULE_NAME"));
    			    					intent.putExtra("DIFFICULTY_LEVEL", getIntent().getExtras().getString("DIFFICULTY_LEVEL"));
    			    					intent.putExtra("PRODUCT_ID",       getIntent().getExtras().getString("PRODUCT_ID"));
    			    					intent.putExtra("PRODUCT_NAME",     getIntent().getExtras().getString("PRODUCT_NAME"));
    			    					intent.putExtra("PRODUCT_PRICE",    getIntent().getExtras().getString("PRODUCT_PRICE"));
    			    					intent.putExtra("PRODUCT_EXPIRY",   getIntent().getExtras().getString("PRODUCT_EXPIRY"));
    			    					intent.putExtra("PRODUCT_URL",      getIntent().getExtras().getString("PRODUCT_URL"));
    			    					// This branch leaves PaymentActivity open beneath the
    			    					// ebook screen, unlike the test branch, which finishes it.
    			    					startActivity(intent);
    								} else {
    									Intent intent = new Intent(PaymentActivity.this, GetTestsInProduct.class);
    			    					intent.putExtra("MODULE_NAME",      getIntent().getExtras().getString("MODULE_NAME"));
    			    					intent.putExtra("DIFFICULTY_LEVEL", getIntent().getExtras().getString("DIFFICULTY_LEVEL"));
    			    					intent.putExtra("PRODUCT_ID",       getIntent().getExtras().getString("PRODUCT_ID"));
    			    					intent.putExtra("PRODUCT_NAME",     getIntent().getExtras().getString("PRODUCT_NAME"));
    			    					intent.putExtra("PRODUCT_PRICE",    getIntent().getExtras().getString("PRODUCT_PRICE"));
    			    					intent.putExtra("PRODUCT_EXPIRY",   getIntent().getExtras().getString("PRODUCT_EXPIRY"));
    			    					startActivity(intent);
    			    					PaymentActivity.this.finish();
    								}
    							}
    					} catch(JSONException e) {
    						e.printStackTrace();
    						Utils.showToast(PaymentActivity.this, "Error submitting payment! Please try after sometime.");
    					}
    				}
    			},
    			new ErrorListener() {
    				@Override
    				public void onErrorResponse(VolleyError error) {
    					Utils.showToast(PaymentActivity.this, "Error submitting payment! Please try after sometime.");
    				}
    			}) {
    		@Override
    		protected Map<String, String> getParams() {
    			Preferences.getInstance().load(PaymentActivity.this);
    			Map<String, String> params = new HashMap<String, String>();
    			params.put("enrollmentId",        enrollmentId);
    			params.put("serviceExpiry",       getIntent().getExtras().getString("PRODUCT_EXPIRY"));
    			params.put("productPrice",        getIntent().getExtras().getString("PRODUCT_PRICE"));
    			params.put("productName",         getIntent().getExtras().getString("PRODUCT_NAME"));
    			params.put("bankName",            bankName);
    			params.put("bankInstrumentNumber",bankInstrumentNumber);
    			// branchName is sent empty, and response and remark carry the gateway's RESPCODE
    			// and RESPMSG values.
    			params.put("branchName",          "");
    			params.put("orderId",             orderId);
    			params.put("response",            bankResponseCode);
    			params.put("remark",              bankResponseMessage);
    			return params;
    		};
    	};

    	requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
    			DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
    			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    	if(Utils.isNetworkAvailable(this))
    		queue.add(requestObject);
    	else
    		Utils.showToast(this, "Unable to fetch data, kindly enable internet settings!");
    }
    
    private void printDebugMessage() {
    	System.out.println("abc");
    }
    
}

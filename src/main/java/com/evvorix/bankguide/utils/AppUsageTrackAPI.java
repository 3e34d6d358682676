/*
 * Sends one fire-and-forget form POST per screen visit, built from the stored user and the screen
 * name, through the shared Volley queue.
 */
package com.evvorix.bankguide.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytario.android.clbankexamprep.BankApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports which screen the user opened to InsMappUses.jsp, as a form post with the keys userid,
 * username and screenName. The answer is not used.
 */
public class AppUsageTrackAPI {

	public static void trackAppScreenUsage(final String screenName) {
		Context context = BankApplication.getContext();
		// Loads the stored values first so userId and userName below reflect what was last saved.
		Preferences.getInstance().load(context);
		final String userId = Preferences.getInstance().userId;
		final String userName = Preferences.getInstance().userName;
		RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST, AppConstants.SERVER_URLS.TRACK_APP_USAGE,
				new Response.Listener<String>() {
					// Both listeners are empty, so neither a success nor a failure reaches the
					// caller or the user.
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the body, reading the final values
				// captured when the request was made.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("username", userName);
				params.put("screenName", screenName);
				return params;
			}
		};
		// Allows at most one retry, and the multiplier grows the timeout on the retry, so the
		// first attempt waits 15 s and the second 30 s.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
		// Without a network the request is dropped, not queued for later, so that visit is never
		// reported.
		if (Utils.isNetworkAvailable(context)) {
			queue.add(requestObject);
		}
	}
}

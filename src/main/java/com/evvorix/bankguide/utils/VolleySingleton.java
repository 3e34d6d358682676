package com.evvorix.bankguide.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * One request queue for the whole application. When the system property backend.url is set
 * (e.g. http://127.0.0.1:8123), the scheme, host and port of every request are replaced by it and
 * the path and query are kept; unset, requests go to the address they name.
 */
public class VolleySingleton {
	private static final String BACKEND_URL_PROPERTY = "backend.url";

	private static VolleySingleton instance = null;
	private final Context applicationContext;
	private final RequestQueue requestQueue;

	private VolleySingleton(Context applicationContext) {
		this.applicationContext = applicationContext;
		requestQueue = Volley.newRequestQueue(applicationContext, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return rewriteToBackend(originalUrl);
			}
		}));
	}

	/**
	 * The queue belongs to the application it was made for; a new application gets a new queue.
	 */
	public static synchronized VolleySingleton getInstance(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (instance == null || instance.applicationContext != applicationContext) {
			instance = new VolleySingleton(applicationContext);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * Puts the backend.url address in place of the scheme, host and port of url.
	 */
	private static String rewriteToBackend(String url) {
		String backendUrl = System.getProperty(BACKEND_URL_PROPERTY);
		if (backendUrl == null || backendUrl.equals("")) {
			return url;
		}
		if (backendUrl.endsWith("/")) {
			backendUrl = backendUrl.substring(0, backendUrl.length() - 1);
		}
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			return url;
		}
		int pathStart = hostStart + 3;
		while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
			pathStart++;
		}
		return backendUrl + url.substring(pathStart);
	}
}

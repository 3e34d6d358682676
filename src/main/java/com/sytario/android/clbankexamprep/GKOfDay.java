/*
 * Shows one dated general-knowledge entry at a time and lets the user step backward and forward.
 * Two fields hold the position: currentDate, taken from each displayed reply, and type, which the
 * buttons set to BACK or NEXT. Each step first checks LocalCacheManager under the key
 * url/currentDate/type and only calls getHistory on a miss. getHistory posts those values, caches
 * a successful reply under the same key, and passes it to populateData, which redraws the entry
 * and the buttons. A footer ad is fetched separately and opens in WebViewActivity when tapped.
 */
package com.sytario.android.clbankexamprep;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.utils.AppUsageTrackAPI;
import com.evvorix.bankguide.utils.LocalCacheManager;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GKOfDay extends ActionBarActivity {

private String currentDate;
private String type;
private Button previous;
private Button next;
private TextView date;
private LinearLayout containerView;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	setContentView(R.layout.activity_gkof_day);
	
	// The first request sends an empty date with type Y, so its reply is cached under url + "//Y".
	// The opening load below always goes to the network.
	currentDate = "";
	type = "Y";
	
	getSupportActionBar().setIcon(R.drawable.top_bar_icon);
	getSupportActionBar().setDisplayShowCustomEnabled(true);
	getSupportActionBar().setDisplayShowTitleEnabled(false);
	
	LayoutInflater inflator = LayoutInflater.from(this);
	View v = inflator.inflate(R.layout.action_bar_layout, null);
	((TextView)v.findViewById(R.id.actionBarTitle)).setText("GK of the day");
	((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
	((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e91e63")));
	getSupportActionBar().setCustomView(v);
	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e91e63")));
	
	containerView = (LinearLayout) findViewById(R.id.gkContentLayout);
	
	previous = (Button) findViewById(R.id.gkPrevious);
	next = (Button) findViewById(R.id.gkNext);
	date = (TextView) findViewById(R.id.gkDate);
	
	date.setTypeface(Typefaces.get(this, "Roboto-Bold"));
	next.setTypeface(Typefaces.get(this, "Roboto-Regular"));
	previous.setTypeface(Typefaces.get(this, "Roboto-Regular"));
	
	
	next.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// type must be set before the lookup, because both the cache key and getHistory read
			// it. Example: with currentDate D the key is url + "/D/NEXT". A cached reply that
			// fails to parse only prints a trace and leaves the screen as it is.
			type = "NEXT";
			if(LocalCacheManager.getInstance(GKOfDay.this).isInCache(url + "/" + currentDate + "/" + type)) {
				try {
					populateData(new JSONObject(LocalCacheManager.getInstance(GKOfDay.this).getFromCache(url + "/" + currentDate + "/" + type)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				getHistory();
			}
		}
	});
	
	previous.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same flow as the next button but with BACK, so the two directions for one date are
			// cached under separate keys.
			type = "BACK";
			if(LocalCacheManager.getInstance(GKOfDay.this).isInCache(url + "/" + currentDate + "/" + type)) {
				try {
					populateData(new JSONObject(LocalCacheManager.getInstance(GKOfDay.this).getFromCache(url + "/" + currentDate + "/" + type)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				getHistory();
			}
		}
	});
	
	// Both requests are asynchronous, so the entry and the ad can arrive in either order.
	getHistory();
	getAndShowAds();
	
	AppUsageTrackAPI.trackAppScreenUsage("GK_OF_DAY");
}

private void getAndShowAds() {
	RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
	String url = "http://203.0.113.10:8081/mSISServer/rest/service/getAds";
	StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			try {
				JSONObject responseObject = new JSONObject(response);
				// This reply checks errorCode with a capital C. Only the first ad is used. An
				// empty array, a nonzero code, or a failed or skipped request leaves the footer
				// untouched and without a click handler.
				if(responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0) {
					final JSONArray adArray = responseObject.getJSONArray("responseObject");
					if(adArray.length() > 0) {
						Picasso.with(GKOfDay.this).load(adArray.getJSONObject(0).getString("adURL")).placeholder(R.drawable.logo).error(R.drawable.logo).into(((ImageView)findViewById(R.id.gkofdayFooter)));
					((ImageView)findViewById(R.id.gkofdayFooter)).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GKOfDay.this, WebViewActivity.class);
							try {
								intent.putExtra("AD_WEBVIEW_NAME", adArray.getJSONObject(0).getString("adTitle"));
								intent.putExtra("WEBVIEW_URL", adArray.getJSONObject(0).getString("action"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startActivity(intent);
						}
					});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}) {
		@Override
		protected Map<String, String> getParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appName", "BANK Exam Guide");
			params.put("appScreen", "GKDAY");
			params.put("examCategory", "BANK");
			return params;
		}
	};
	// The retry timeout grows by the timeout times the multiplier: 15000 ms for the first try and
	// 30000 ms for the single retry, so about 45 s at worst.
	requestObject.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
	if (Utils.isNetworkAvailable(this)) {
		queue.add(requestObject);
	}
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	return super.onCreateOptionsMenu(menu);
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	return super.onPrepareOptionsMenu(menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:
		NavUtils.navigateUpFromSameTask(this);
		return true;
	}
	return super.onOptionsItemSelected(item);
}

/**
 * Serves both as the endpoint and as the prefix of every cache key. It is an instance field, so it
 * is set before onCreate runs.
 */
private String url = "http://www.exam-portal.example/mapp/app/HistoryOfDay.jsp";

protected void getHistory() {
	Preferences.getInstance().load(this);
	GKOfDay.this.setSupportProgressBarIndeterminateVisibility(true);
	// Takes a snapshot of the position because a button press during the request changes
	// currentDate and type. The posted params and the cache key both use this snapshot, so they
	// always describe the same request.
	final String askedDate = currentDate, askedType = type;
	RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
	StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			try {
				GKOfDay.this.printDebugMessage();
				JSONObject responseObject = new JSONObject(response);
				System.out.println(responseObject.toString());
				// Only errorcode 0 is cached and shown; any other code just hides the spinner. The
				// reply is cached before populateData, so it stays cached even if drawing it
				// throws.
				if(responseObject.has("errorcode") && responseObject.getInt("errorcode") == 0) {
					LocalCacheManager.getInstance(GKOfDay.this).addToCachce(url + "/" + askedDate + "/" + askedType, responseObject.toString());
					try {
						populateData(responseObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				GKOfDay.this.setSupportProgressBarIndeterminateVisibility(false);
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showToast(GKOfDay.this, "Error fetching word of the day! Please try after sometime.");
				GKOfDay.this.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToast(GKOfDay.this, "Error fetching word of the day! Please try after sometime.");
			GKOfDay.this.setSupportProgressBarIndeterminateVisibility(false);
		}
	}) {

		@Override
		protected Map<String, String> getParams() {
			Preferences.getInstance().load(GKOfDay.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("currentWodDate", askedDate);
			params.put("type", askedType);
			return params;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Content-Type", "application/x-www-form-urlencoded");
			return params;
		}
	};
	// With 25000 ms, one retry and multiplier 1.0, the retry waits 50000 ms, so a stalled request
	// can take about 75 s to reach onErrorResponse.
	requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
	// When offline, no request is queued. The toast and the hidden spinner take the error
	// listener's place.
	if (Utils.isNetworkAvailable(this)) {
		queue.add(requestObject);
	} else {
		Utils.showToast(GKOfDay.this, "Unable to fetch data, kindly enable internet settings!");
		GKOfDay.this.setSupportProgressBarIndeterminateVisibility(false);
	}

}

public void printDebugMessage() {
	System.out.println("aaa");
}

/**
 * hisDate is read first, so a reply without it throws before anything on screen changes.
 * currentDate is then replaced, so the next BACK or NEXT is relative to the shown entry. Example:
 * hisDate D, previousDate 1 and nextDate 0 show D, make previous visible and next invisible, and
 * set currentDate to D.
 */
private void populateData(JSONObject responseObject) throws JSONException {
	date.setText(responseObject.getString("hisDate"));
	populateDetailLayout(responseObject);
	currentDate = responseObject.getString("hisDate");
	if(responseObject.has("previousDate") && responseObject.getInt("previousDate") == 1) {
		previous.setVisibility(View.VISIBLE);
	}
	else {
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
		previous.setVisibility(View.INVISIBLE);
	}
	if(responseObject.has("nextDate") && responseObject.getInt("nextDate") == 1) {
		next.setVisibility(View.VISIBLE);
	}
	else {
		next.setVisibility(View.INVISIBLE);
	}
}

private void populateDetailLayout(JSONObject jsonObject) {
	// The old entry is cleared first so entries never stack. A missing or empty history leaves the
	// area blank with a blank heading.
	containerView.removeAllViews();
	LayoutInflater inflator = getLayoutInflater();
	try {
		if(jsonObject.has("history") && !jsonObject.getString("history").equals("")) {
			View v = inflator.inflate(R.layout.historypropertylayout, null);
			((TextView)v.findViewById(R.id.headingLabel)).setText("");
			((TextView)v.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("history"));
			((TextView)v.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
			containerView.addView(v);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
}
}

/*
 * Shows one word-of-the-day entry fetched from a service and caches each reply by date and
 * direction, so Previous and Next taps can be answered locally. onCreate sets up the action bar
 * and views, then calls getWord with an empty date, loads a footer ad and records the screen
 * visit. Previous and Next set type, then either parse the cached JSON or call getWord. Both
 * routes end in populateData, which moves currentDate to the word shown and sets the buttons'
 * visibility, so each tap starts from the last word displayed. The listeners, getWord and
 * populateData all share the currentDate and type fields.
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

public class WordOfDay extends ActionBarActivity {

	private TextView wordName, date;
	private Button next, previous;
	private LinearLayout containerView;
	/**
	 * Date of the word on screen, taken from the reply's wodDate. It is empty until the first
	 * reply arrives and forms part of every request and cache key.
	 */
	private String currentDate;
	/**
	 * Direction for the next lookup: Y at start, then NEXT or BACK after a tap. It is sent to the
	 * server and is also part of the cache key.
	 */
	private String type;
	
	/**
	 * Endpoint for word requests. It also prefixes every cache key as url/date/type; the first
	 * load, for example, is cached under url + "/" + "" + "/Y".
	 */
	private String url = "http://wod-service.example/mapp/app/Wod.jsp";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to be requested before setContentView, because it enables the title-bar spinner that
		// getWord turns on and off.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.activity_wordofday);
	    // An empty date with type Y makes up the first request. The reply's wodDate then becomes
	    // the anchor for Previous and Next.
	    currentDate = "";
	    type = "Y";
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setIcon(R.drawable.top_bar_icon);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Replaces the default title, which is hidden just above, with a custom view carrying the
		// styled title and colored background.
		View v = LayoutInflater.from(this).inflate(
				R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Word of the day");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces
				.get(this, "Roboto-Regular"));
		((LinearLayout) v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
	    containerView = (LinearLayout) findViewById(R.id.wordContentLayout);
	    previous = (Button) findViewById(R.id.wordPrevious);
	    next = (Button) findViewById(R.id.wordNext);
	    wordName = (TextView) findViewById(R.id.wordName);
	    date = (TextView) findViewById(R.id.wordDate);
	    
	    wordName.setTypeface(Typefaces.get(this, "Roboto-Bold"));
	    date.setTypeface(Typefaces.get(this, "Roboto-Regular"));
	    previous.setTypeface(Typefaces.get(this, "Roboto-Regular"));
	    next.setTypeface(Typefaces.get(this, "Roboto-Regular"));
	    next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Set before the cache check, because both the cache key and getWord read this
				// field.
				type = "NEXT";
				// Use the cached word for this date and direction when available
				if(LocalCacheManager.getInstance(WordOfDay.this).isInCache(url + "/" + currentDate+"/"+type)) {
					// On a cache hit no request is made and no spinner is shown. If the cached
					// string won't parse, the error is only logged and the screen stays unchanged.
					try {
						populateData(new JSONObject(LocalCacheManager.getInstance(WordOfDay.this).getFromCache(url + "/" + currentDate+"/"+type)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					// On a miss, the screen changes only when the reply arrives. Until then a
					// second tap can start another request from the same currentDate.
					getWord();
				}
			}
		});
	    previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Same flow as Next but with BACK. Because the direction is part of the key, a
				// date's BACK and NEXT replies are cached separately.
				type = "BACK";
				if(LocalCacheManager.getInstance(WordOfDay.this).isInCache(url + "/" + currentDate+"/"+type)) {
					try {
						populateData(new JSONObject(LocalCacheManager.getInstance(WordOfDay.this).getFromCache(url + "/" + currentDate+"/"+type)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					getWord();
				}
			}
		});
	    // The first load always goes to the network and does not look in the cache.
	    getWord();
	    getAndShowAds();
	    AppUsageTrackAPI.trackAppScreenUsage("WORD_OF_DAY");
	}

	/**
	 * POSTs fixed app, screen and category values to the ads endpoint. The first ad of a
	 * successful reply is shown in the footer image, and tapping it opens WebViewActivity with
	 * that ad's title and action. A failed request, an empty list or a JSON error leaves the
	 * footer as laid out, because the error listener does nothing.
	 */
	private void getAndShowAds() {
		RequestQueue queue   = VolleySingleton.getInstance(this).getRequestQueue();
	    String URL = "http://203.0.113.10:8081/mSISServer/rest/service/getAds";
	    StringRequest requestObject = new StringRequest(Request.Method.POST, URL,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                	try {
	                		JSONObject responseObject = new JSONObject(response);
	                		// An ad is shown only when errorCode is present and 0 and the
	                		// responseObject array is non-empty. Any other reply is ignored.
	                		if(responseObject.has("errorCode") && responseObject.getInt("errorCode")==0){
	                			final JSONArray adArray = responseObject.getJSONArray("responseObject");
	                			if(adArray.length()>0){
	                				// The logo drawable is shown while the image loads and also if
	                				// the image fails to load.
	                				Picasso.with(WordOfDay.this).load(adArray.getJSONObject(0).getString("adURL")).placeholder(R.drawable.logo).error(R.drawable.logo).into((ImageView)findViewById(R.id.wordofdayFooter));
	                				((ImageView)findViewById(R.id.wordofdayFooter)).setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(WordOfDay.this, WebViewActivity.class);
											try {
												// The fields are read again at tap time. If one is
												// missing, the exception is logged and the activity
												// still starts with whatever extras were set before
												// it.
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
	            },
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                }
	            }
	    ) {
	        @Override
	        protected Map<String, String> getParams()
	        {
	            Map<String, String>  params = new HashMap<String, String>();
	            params.put("appName",  "BANK Exam Guide");
	            params.put("appScreen",  "WORDDAY");
	            params.put("examCategory",  "BANK");
	            return params;
	        }    
	    };
	    // Uses a 15 s timeout, one retry and a backoff multiplier of 1.0, so the retry also waits
	    // about 15 s.
	    requestObject.setRetryPolicy(new DefaultRetryPolicy(
	            15000, 
	            1, 
	            1.0f));
	    // With no network the ad request is skipped, with no message to the user.
	    if (Utils.isNetworkAvailable(this)) {
	    	queue.add(requestObject);
		}
	   
	}
	   @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	       boolean result;
	       switch (item.getItemId()) {

	       case android.R.id.home:
	    	   // The Up arrow navigates to the parent activity declared for this one.
	    	   NavUtils.navigateUpFromSameTask(this);
	               result = true;
	               break;
	       default:
	               result = super.onOptionsItemSelected(item);
	               break;
	       }

	       return result;
	}
	public boolean onPrepareOptionsMenu(Menu menu) {
	       return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sends askedDate and askedType as form fields. On errorcode 0 it caches the reply under those
	 * values and shows it through populateData. The spinner is turned on here and turned off on
	 * every outcome: success, unparseable reply, network error or no network. A reply whose
	 * errorcode is missing or nonzero is neither cached nor shown, and the user gets no toast.
	 */
	protected void getWord() {
		Preferences.getInstance().load(WordOfDay.this);
		setSupportProgressBarIndeterminateVisibility(true);
		// The date and direction asked for, kept for the reply: a tap before it arrives changes the fields.
		final String askedDate = currentDate, askedType = type;
		RequestQueue queue   = VolleySingleton.getInstance(this).getRequestQueue();
	    StringRequest requestObject = new StringRequest(Request.Method.POST, url,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	                	try {
	                		printDebugMessage();
	                		JSONObject responseObject = new JSONObject(response);
	                		System.out.println(responseObject.toString());
	                		// Only a reply with errorcode present and equal to 0 is cached and
	                		// displayed. For any other value the code just hides the spinner.
	                		if(responseObject.has("errorcode") && responseObject.getInt("errorcode")==0){
	                			// Cached under the date and type the request was made with, even if a
	                			// tap changed currentDate or type while it was on its way.
	                			LocalCacheManager.getInstance(WordOfDay.this).addToCachce(url+"/"+askedDate+"/"+askedType, responseObject.toString());
	                			try {
	                				// populateData moves currentDate to this reply's wodDate, so
	                				// the next tap asks relative to the word now on screen.
	                				populateData(responseObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
	                		}
	                		setSupportProgressBarIndeterminateVisibility(false);
						} catch (JSONException e) {
							// Reached when the body isn't valid JSON or errorcode isn't an int.
							// The user sees a toast and the spinner is hidden here, because the
							// line above it was skipped.
							e.printStackTrace();
							Utils.showToast(WordOfDay.this, "Error fetching word of the day! Please try after sometime.");
		                	setSupportProgressBarIndeterminateVisibility(false);
						}
	                }
	            },
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	Utils.showToast(WordOfDay.this, "Error fetching word of the day! Please try after sometime.");
	                	setSupportProgressBarIndeterminateVisibility(false);
	                }
	            }
	    ) {
	        @Override
	        protected Map<String, String> getParams()
	        {
	        	Preferences.getInstance().load(WordOfDay.this);
	            Map<String, String>  params = new HashMap<String, String>();
	            // The values taken when the request was created, not when Volley builds the body.
	            params.put("currentWodDate",  askedDate);
	            params.put("type",  askedType);
	            return params;
	        }    

	        @Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            Map<String, String> params = new HashMap<String, String>();
	            // Declares the body as form-encoded, matching the map that getParams returns.
	            params.put("Content-Type", "application/x-www-form-urlencoded");
	            return params;
	        }
	    };
	    // Uses a 25 s timeout and one retry with a multiplier of 1.0, so a slow server can keep
	    // the spinner on for about 50 s.
	    requestObject.setRetryPolicy(new DefaultRetryPolicy(
	            25000, 
	            1, 
	            1.0f));
	    if (Utils.isNetworkAvailable(WordOfDay.this)) {
	    	queue.add(requestObject);
		}else {
			// Nothing is queued here, so the spinner has to be hidden directly.
			Utils.showToast(this, "Unable to fetch data, kindly enable internet settings!");
        	setSupportProgressBarIndeterminateVisibility(false);
		}
	   
	}

	public void printDebugMessage() {
		System.out.println("aaa");
	}

	/**
	 * Needs both word and wodDate. If word is missing, nothing changes. If wodDate is missing, the
	 * new word shows, but currentDate and the button states keep their old values.
	 */
	private void populateData(JSONObject responseObject) throws JSONException{
		wordName.setText(responseObject.getString("word"));
		date.setText(responseObject.getString("wodDate"));
		populateDetailLayout(responseObject);
		// Set only after the detail cards are built, which happens after both required fields were
		// read.
		currentDate = responseObject.getString("wodDate");
		// The flags are read as ints: 1 makes a button visible, and any other value or an absent
		// key hides it. INVISIBLE keeps the button's space, so the layout doesn't shift.
		if(responseObject.has("previousDate") && responseObject.getInt("previousDate")==1){
			previous.setVisibility(View.VISIBLE);
		}else {
			previous.setVisibility(View.INVISIBLE);
		}
		if(responseObject.has("nextDate") && responseObject.getInt("nextDate")==1){
			next.setVisibility(View.VISIBLE);
		}else {
			next.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Clears the container, then adds one heading-and-description card for each non-empty field,
	 * always in this order: wordDesc, speech, synonyms, antonym, example. Missing or empty fields
	 * are skipped. For example, {wordDesc:"x", speech:""} gives only a DESCRIPTION card. A
	 * JSONException stops at that field, and cards added before it stay.
	 */
	private void populateDetailLayout(JSONObject jsonObject) {
		// Removing the views first keeps cards from a previous word from piling up.
		containerView.removeAllViews();
		LayoutInflater inflator = getLayoutInflater();
		try{
			if(jsonObject.has("wordDesc") && !jsonObject.getString("wordDesc").equals("")) {
				View v = inflator.inflate(
						R.layout.wordpropertylayout, null);
				((TextView) v.findViewById(R.id.headingLabel)).setText("DESCRIPTION");
				((TextView) v.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("wordDesc"));
				((TextView) v.findViewById(R.id.headingLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Regular"));
				((TextView) v.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Light"));
				containerView.addView(v);
			}
			if(jsonObject.has("speech") && !jsonObject.getString("speech").equals("")) {
				View speechView = inflator.inflate(
						R.layout.wordpropertylayout, null);
				((TextView) speechView.findViewById(R.id.headingLabel)).setText("SPEECH");
				((TextView) speechView.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("speech"));
				((TextView) speechView.findViewById(R.id.headingLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Regular"));
				((TextView) speechView.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Light"));
				containerView.addView(speechView);
			}
			if(jsonObject.has("synonyms") && !jsonObject.getString("synonyms").equals("")) {
				View synonymsView = inflator.inflate(
						R.layout.wordpropertylayout, null);
				((TextView) synonymsView.findViewById(R.id.headingLabel)).setText("SYNONYMS");
				((TextView) synonymsView.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("synonyms"));
				((TextView) synonymsView.findViewById(R.id.headingLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Regular"));
				((TextView) synonymsView.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Light"));
				containerView.addView(synonymsView);
			}

			if(jsonObject.has("antonym") && !jsonObject.getString("antonym").equals("")) {
				View antonymView = inflator.inflate(
						R.layout.wordpropertylayout, null);
				((TextView) antonymView.findViewById(R.id.headingLabel)).setText("ANTONYM");
				((TextView) antonymView.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("antonym"));
				((TextView) antonymView.findViewById(R.id.headingLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Regular"));
				((TextView) antonymView.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Light"));
				containerView.addView(antonymView);
			}

			if(jsonObject.has("example") && !jsonObject.getString("example").equals("")) {
				View exampleView = inflator.inflate(
						R.layout.wordpropertylayout, null);
				((TextView) exampleView.findViewById(R.id.headingLabel)).setText("EXAMPLE");
				((TextView) exampleView.findViewById(R.id.descriptionLabel)).setText(jsonObject.getString("example"));
				((TextView) exampleView.findViewById(R.id.headingLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Regular"));
				((TextView) exampleView.findViewById(R.id.descriptionLabel)).setTypeface(Typefaces
						.get(this, "Roboto-Light"));
				containerView.addView(exampleView);
			}
		} catch (JSONException e) {
			// Any error here is only logged, so populateData still goes on to update the date and
			// buttons.
			e.printStackTrace();
		}
	}
}

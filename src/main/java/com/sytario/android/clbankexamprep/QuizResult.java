/*
 * Shows a finished test's score from the CORRECT_ANS, INCORRECT_ANS and UNATTEMPTED_ANS extras. It
 * then asks the ad service for ads and, if at least one comes back while the screen is still
 * alive, shows the first in a non-cancelable dialog. The dialog is kept in a field so onDestroy
 * can dismiss it, and tapping its image opens WebViewActivity with the ad's title and action. The
 * Up button goes to TestGymModuleDetail for the MODULE_NAME extra instead of just closing.
 */
package com.sytario.android.clbankexamprep;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizResult extends ActionBarActivity {
	/**
	 * Set only when an ad arrives and null until then, so each use checks for null before
	 * dismissing.
	 */
	private Dialog adDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_result);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		((TextView) v.findViewById(R.id.actionBarTitle)).setText("Test Result");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		
		// getInt returns 0 for a missing key, so an absent count reads as zero, but getExtras
		// itself must be non-null.
		int c   = getIntent().getExtras().getInt("CORRECT_ANS");
		int nc  = getIntent().getExtras().getInt("INCORRECT_ANS");
		int u   = getIntent().getExtras().getInt("UNATTEMPTED_ANS");
		
		((TextView)findViewById(R.id.correctOptions)).
		setText("Correct: " + c);
		((TextView)findViewById(R.id.incorrectOptions)).
		setText("InCorrect: " + nc);
		// A zero unattempted count hides its row entirely instead of showing 0.
		if(u!=0)
			((TextView)findViewById(R.id.unattemptedOptions)).
			setText("UnAttempted: " + u);
		else
			((TextView)findViewById(R.id.unattemptedOptions)).
			setVisibility(View.GONE);
		((TextView)findViewById(R.id.score)).
		setText("Score: " + (c * 1 + nc * -0.25) + "/" + (c+nc+u)*1 );
		
		getAndShowAds();
	}
	
	private void getAndShowAds() {
		RequestQueue queue     = VolleySingleton.getInstance(this).getRequestQueue();
    	String url = "http://203.0.113.10:8081/mSISServer/rest/service/getAds";
    	StringRequest requestObject = new StringRequest(Method.POST,
    			url,	  
    			new Listener<String>() {
    				@Override
    				public void onResponse(String response) {
    					try {
    						JSONObject responseObject = new JSONObject(response);
    						// A missing or non-zero errorCode is ignored silently, as are network
    						// errors below, so the result screen looks the same whether or not ads
    						// load.
    						if(!responseObject.has("errorCode") || responseObject.getInt("errorCode")!=0)
    								;
    							else {
    								final JSONArray adArray = responseObject.getJSONArray("responseObject");
    								// No dialog once the screen is left: a destroyed activity has no window for it.
    								if(adArray.length() > 0 && !isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
    									adDialog = new Dialog(QuizResult.this);
    			        				adDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    			        				adDialog.setContentView(getLayoutInflater().inflate(R.layout.addialog_layout, null));
    			        				// Back presses can't dismiss the dialog; only the close
    			        				// button below does.
    			        				adDialog.setCancelable(false);
    			        				// Only the first ad in the array is used; the logo is
    			        				// shown while the image loads and if loading fails.
    			        				Picasso.with(QuizResult.this)
    			        				.load(adArray.getJSONObject(0).getString("adURL"))
    			        				.placeholder(R.drawable.logo)
    			        				.error(R.drawable.logo)
    			        				.into((ImageView)adDialog.findViewById(R.id.adImage));
    			        				((ImageButton)adDialog.findViewById(R.id.closeDialog)).
    			        				setOnClickListener(new OnClickListener() {
    			        					@Override
    			        					public void onClick(View v) {
    			        						if(adDialog!=null && adDialog.isShowing())
    			        							adDialog.dismiss();
    			        					}
    			        				});
    			        				((ImageView)adDialog.findViewById(R.id.adImage)).
    			        				setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// If adTitle is missing neither extra is set, and if
												// only action is missing the title is still set;
												// WebViewActivity starts either way.
												Intent intent = new Intent(QuizResult.this, WebViewActivity.class);
												try {
													intent.putExtra("AD_WEBVIEW_NAME", adArray.getJSONObject(0).getString("adTitle"));
													intent.putExtra("WEBVIEW_URL",     adArray.getJSONObject(0).getString("action"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												startActivity(intent);
											}
										});
    			        				adDialog.show();
    								}
    							}
    					} catch(JSONException e) {
    						e.printStackTrace();
    					}
    				}
    			},
    			new ErrorListener() {
    				@Override
    				public void onErrorResponse(VolleyError error) {

    				}
    			}) {
    		@Override
    		protected Map<String, String> getParams() {
    			Map<String, String> params = new HashMap<String, String>();
    			params.put("appName",      "BANK Exam Guide");
    			params.put("appScreen",    "HOME");
    			params.put("examCategory", "BANK");
    			return params;
    		};
    	};

    	// Ad requests get a 15000 ms initial timeout, with Volley's default retries and backoff.
    	requestObject.setRetryPolicy(new DefaultRetryPolicy(15000,
    			DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
    			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    	// Offline, no request is sent and no message is shown.
    	if(Utils.isNetworkAvailable(this))
    		queue.add(requestObject);
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-showing dialog before the activity is torn down keeps it from
		// outliving its window.
		if(adDialog!=null && adDialog.isShowing())
			adDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_quiz_result, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Up opens the module detail screen for the same MODULE_NAME, then finishes this one
        	// so it isn't left on the back stack.
        	Intent intent = new Intent(QuizResult.this, TestGymModuleDetail.class);
			intent.putExtra("MODULE_NAME", getIntent().getExtras().getString("MODULE_NAME")); 
			startActivity(intent);
        	this.finish();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}

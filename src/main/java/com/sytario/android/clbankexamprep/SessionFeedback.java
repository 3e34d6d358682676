/*
 * Shows a four-question rating form for one session and posts the answers with Volley to a
 * feedback service. onCreate reads the session, faculty, batch and start-date extras from the
 * launching intent and styles the action bar and options. The accept menu item checks that every
 * question group has a choice, turns each chosen button's tag into an integer score and passes the
 * four scores to submitSessionFeedback. That method sends the scores as form fields, together with
 * the stored username and the intent values, and closes the screen only when the reply's errorcode
 * is 0.
 */
package com.sytario.android.clbankexamprep;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionFeedback extends ActionBarActivity {

	/**
	 * These identifiers are copied from the intent extras in onCreate and sent unchanged as facId,
	 * sessionPlanId, batchId and stDate.
	 */
	private int sessionId;
	private int facultyId;
	private int batchId;
	private String date;
	private RadioGroup questionOne;
	private RadioGroup questionTwo;
	private RadioGroup questionThree;
	private RadioGroup questionFour;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sessionfeedback);
		
		/* Get action bar reference */
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		// The inflated custom view draws the title, so the built-in title is turned off to avoid
		// showing both.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		/* Inflate custom view */
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView)v.findViewById(R.id.actionBarTitle)).setText("Session Feedback");
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#009688")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
				Color.parseColor("#009688")));
		
		// The launching intent must carry an extras bundle. A missing int key reads as 0, and a
		// missing START_DATE reads as null.
		sessionId = getIntent().getExtras().getInt("SESSION_ID");
		facultyId = getIntent().getExtras().getInt("FACULTY_ID");
		batchId = getIntent().getExtras().getInt("BATCH_ID");
		date = getIntent().getExtras().getString("START_DATE");
		
		// Each group holds one question's options. Its checked id stays -1 until the user picks an
		// option.
		questionOne = (RadioGroup) findViewById(R.id.feedbackRadioGroup1);
		questionTwo = (RadioGroup) findViewById(R.id.feedbackRadioGroup2);
		questionThree = (RadioGroup) findViewById(R.id.feedbackRadioGroup3);
		questionFour = (RadioGroup) findViewById(R.id.feedbackRadioGroup4);
		
		((TextView)findViewById(R.id.question1)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.question2)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.question3)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.question)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		
		((RadioButton)findViewById(R.id.questionOneOption1)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionOneOption2)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionOneOption3)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionOneOption4)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionOneOption5)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionOneOption6)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		
		((RadioButton)findViewById(R.id.questionTwoOption1)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionTwoOption2)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionTwoOption3)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionTwoOption4)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionTwoOption5)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionTwoOption6)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		
		((RadioButton)findViewById(R.id.questionThreeOption1)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionThreeOption2)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionThreeOption3)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionThreeOption4)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionThreeOption5)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionThreeOption6)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		
		((RadioButton)findViewById(R.id.questionFourOption1)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionFourOption2)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionFourOption3)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionFourOption4)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionFourOption5)).setTypeface(Typefaces.get(this, "Roboto-Light"));
		((RadioButton)findViewById(R.id.questionFourOption6)).setTypeface(Typefaces.get(this, "Roboto-Light"));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sessionfeedback, menu);
		// Returning true makes the inflated accept and cancel items visible in the action bar.
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.action_menu_accept_feedback:
	        	// Any unanswered group stops the submission with a message, and the break keeps
	        	// the activity open so the user can finish the form.
	        	if (questionOne.getCheckedRadioButtonId() == -1 || questionTwo.getCheckedRadioButtonId() == -1
	        			|| questionThree.getCheckedRadioButtonId() == -1 || questionFour.getCheckedRadioButtonId() == -1) {
	        		Utils.showToast(this, "Kindly answer all the questions!");
	        		break;
	        	}
	    		// Each option button's tag must hold an integer as text. That number, not the
	    		// button's position in the group, is the score sent for the question.
	    		int ques1Feedback = Integer.parseInt(
	    				(findViewById(questionOne.getCheckedRadioButtonId()).getTag()).toString());
	    		int ques2Feedback = Integer.parseInt(
	    				(findViewById(questionTwo.getCheckedRadioButtonId()).getTag()).toString());
	    		int ques3Feedback = Integer.parseInt(
	    				(findViewById(questionThree.getCheckedRadioButtonId()).getTag()).toString());
	    		int ques4Feedback = Integer.parseInt(
	    				(findViewById(questionFour.getCheckedRadioButtonId()).getTag()).toString());
	            
	            /* Submit request */
	            submitSessionFeedback(ques1Feedback,ques2Feedback,ques3Feedback,ques4Feedback);
	            break;
	             
	        // Up and cancel both close the screen without sending anything.
	        case android.R.id.home:
	        case R.id.action_menu_cancel_feedback:
	            finish();
	            break;
	    }
	    
	    // Every item is reported as handled, including ones not matched above, so none is passed
	    // to the superclass.
	    return true;
	}
	
	/**
	 * Shows no progress indicator; the screen stays open until a success reply calls finish.
	 */
	protected void submitSessionFeedback(final int ques1Feedback, final int ques2Feedback, 
			final int ques3Feedback, final int ques4Feedback) {
		
		// Loads the stored preferences before the request is built; getParams loads them again
		// when Volley reads the parameters.
		Preferences.getInstance().load(this);
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

		String url = "http://www.portal.example/mapp/vendor/SubmitFeedback.jsp";

		// Form POST whose string reply is parsed as JSON. Unlike registration, success here is an
		// integer errorcode of 0 under a lower-case key.
		StringRequest requestObject = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response); 
							System.out.println(responseObject.toString());
							// A missing errorcode or any non-zero value shows the server's
							// errorMessage. If that key is missing too, the JSONException leads to
							// the generic error toast.
							if (responseObject.has("errorcode") && responseObject.getInt("errorcode")==0) {
								Utils.showToast(SessionFeedback.this, "Thanks for submitting your valuable feedback!");
								finish();
							}
							else
								Utils.showToast(SessionFeedback.this,responseObject.getString("errorMessage"));

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showToast(SessionFeedback.this,"Error submitting request! Please try after sometime.");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Reached for timeouts after all retries and for connection or HTTP errors
						// that Volley reports.
						Utils.showToast(SessionFeedback.this,"Error submitting request! Please try after sometime.");
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Reloaded because Volley calls getParams when it sends the request, so the
				// username is read at send time.
				Preferences.getInstance().load(SessionFeedback.this);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", Preferences.getInstance().userName);
				params.put("userType", "STUDENT");
				params.put("facId",Integer.toString(facultyId));
				params.put("sessionPlanId",Integer.toString(sessionId));
				// stDate is the START_DATE extra, passed through as it was received.
				params.put("stDate",date);
				params.put("batchId",Integer.toString(batchId));
				params.put("ques_1",Integer.toString(ques1Feedback));
				params.put("ques_2",Integer.toString(ques2Feedback));
				params.put("ques_3",Integer.toString(ques3Feedback));
				params.put("ques_4",Integer.toString(ques4Feedback));				
				
				return params;
			}
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Declares the body as URL-encoded form data, which matches how Volley encodes the
				// map returned by getParams.
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}
		};
		
		/* Set retry policy */
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

		// Each attempt gets a 25000 ms timeout, and the backoff multiplier of 1 keeps it fixed.
		// Without a network the request is not sent, a message is shown and the form stays open.
		if(Utils.isNetworkAvailable(this))
			queue.add(requestObject);
		else
			Utils.showToast(this, "Unable to fetch data, kindly enable internet settings!");
	}
}

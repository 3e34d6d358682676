/*
 * Runs the sign-in screen. It checks that both fields are filled in, then POSTs the credentials as
 * a form to the authorization endpoint through the shared Volley queue, showing a blocking spinner
 * while it waits. It parses the JSON reply, and when errorcode is 0 it stores the user's details
 * in the Preferences singleton, opens Home and finishes itself; any other reply shows a toast. The
 * remaining links open the password-reset page in a browser, the registration screen, or an email
 * chooser addressed to support.
 */
package com.sytario.android.clbankexamprep;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class Login extends ActionBarActivity {
 
	private Button login;
	private TextView forgotPasswordLink,registerNewUser,loginTrouble;
	private EditText usernameInput,passwordInput;
	private String username,password;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.login);
		// Preferences must be loaded before userName is read below, so a name saved by an earlier
		// login can prefill the username field.
		Preferences.getInstance().load(Login.this);
		usernameInput=(EditText)findViewById(R.id.username);
		passwordInput=(EditText)findViewById(R.id.password);
		getSupportActionBar().setTitle("Bank Exam Guide");
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		usernameInput.requestFocus();
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		if(!Preferences.getInstance().userName.equals("")){
		    usernameInput.setText(Preferences.getInstance().userName);
		}
		forgotPasswordLink=(TextView)findViewById(R.id.forgotPasswordLink);
		registerNewUser = (TextView)findViewById(R.id.registerNewUser);
		loginTrouble = (TextView)findViewById(R.id.loginTroubleLink);		
		SpannableString content = new SpannableString("Trouble logging in ? Click here");
		// The underline span runs from index 0 to the full text length, so the whole "Trouble
		// logging in" text is underlined.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		loginTrouble.setText(content);
		
		
		forgotPasswordLink.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		registerNewUser.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		loginTrouble.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		usernameInput.setTypeface(Typefaces.get(this, "Roboto-Light"));
		passwordInput.setTypeface(Typefaces.get(this, "Roboto-Light"));
		
		
		login=(Button)findViewById(R.id.loginButton);
		login.setTypeface(Typefaces.get(Login.this, "Roboto-Light"));
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username=usernameInput.getText().toString();
				password=passwordInput.getText().toString();	
				// Only exact empty strings are rejected; a value such as " " is not equal to ""
				// and is sent to the server.
				if(username.equals("") || password.equals("")){
					Utils.showToast(Login.this, "Username/Password field can't be left blank!");
				}
				else{
					// The user type is fixed at "STUDENT"; getParams sends it as the userType form
					// field.
					authenticateUser(username, password,"STUDENT");
				}
			}
		});
		forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.examprep.example/ForgetStudentPassword.html"));
	            startActivity(browserIntent);
			}
		});
		registerNewUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this,RegisterUser.class);						
				startActivity(intent);
			}
		});	
		loginTrouble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@examprep.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "Login Trouble");
				i.putExtra(Intent.EXTRA_TEXT, "");
				i.setType("message/rfc822");
				startActivity(Intent.createChooser(i, "Write to us with your issue!"));
			}
		});	
	} 
	
	protected void authenticateUser(final String userName, final String password,final String userType) {
		Preferences.getInstance().load(Login.this);
		RequestQueue queue = VolleySingleton.getInstance(Login.this).getRequestQueue();
		String url="https://www.examprep.example/mapp/api/SISAuthorize.jsp";		
        // setCancelable(false) keeps the user from dismissing the spinner, so the screen stays
        // blocked until some path dismisses it. Each outcome below does so: the two login
        // branches, the server-error branch, a JSONException, the Volley error listener and the
        // no-network branch.
        final ProgressDialog spinner=ProgressDialog.show(Login.this, null, null);
        spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spinner.setMessage("logging in...");
        spinner.setCancelable(false);
        spinner.show();
        
		StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
		{	
		    @Override
			public void onResponse(String response) {
	    		try {
	    			printDebugMessage();
	    			JSONObject responseObject=new JSONObject(response);
        			// A full login needs errorcode present and equal to 0, and isValidAppUser
        			// equal to "Y". If a key read with getInt or getString is missing, a
        			// JSONException is thrown, caught below, and the generic "unavailable" toast
        			// is shown.
        			if(responseObject.has("errorcode") &&  responseObject.getInt("errorcode")==0 && responseObject.getString("isValidAppUser").equals("Y")){
	        			spinner.dismiss();
	        			if(dialog!=null && dialog.isShowing()){
	        				dialog.dismiss();
	        			}
	        			Utils.showToast(Login.this, "Authentication succesful!");
	        			Preferences.getInstance().load(Login.this);
	        			// Stores the username field set by the click handler, which is the same
	        			// value passed in as userName when the login comes from that handler.
	        			Preferences.getInstance().userName = username;	
	        			Preferences.getInstance().userId=responseObject.getString("userid");
	        			// studentType becomes "CR" only when isCRStu is present and equals "Y";
	        			// otherwise it is cleared to "". Both branches save, and the state is
	        			// saved again once isLoggedIn is set.
	        			if(responseObject.has("isCRStu") && responseObject.getString("isCRStu").equals("Y")){
	        				Preferences.getInstance().studentType = "CR";	        	
		        			Preferences.getInstance().save(Login.this);
	        			}
	        			else{
	        				Preferences.getInstance().studentType = "";	        	
		        			Preferences.getInstance().save(Login.this);
	        			}	        			
	        			if(responseObject.has("uname")){
	        				Preferences.getInstance().name=responseObject.getString("uname");
	        			}
	        			// isLoggedIn is set and saved before Home starts, and finish() removes
	        			// Login from the back stack, so pressing Back in Home does not return
	        			// here.
	        			Preferences.getInstance().isLoggedIn = true;
	        			Preferences.getInstance().save(Login.this);
        				Intent intent = new Intent(Login.this,Home.class);
        				startActivity(intent);
        				finish();	        				
        			}
        			else if(responseObject.has("errorcode") &&  responseObject.getInt("errorcode")==0 && responseObject.getString("isValidAppUser").equals("N")){ 
        				spinner.dismiss();
	        			Preferences.getInstance().load(Login.this);
	        			Preferences.getInstance().studentType = "";
	        			Preferences.getInstance().userName = username;	
	        			Preferences.getInstance().userId=responseObject.getString("userid");
	        			if(responseObject.has("uname")){
	        				Preferences.getInstance().name=responseObject.getString("uname");
	        			}
	        			Preferences.getInstance().isLoggedIn = true;
	        			Preferences.getInstance().save(Login.this);        				
        				Utils.showToast(Login.this, "You're not a registered user for this app.");
        				Intent intent = new Intent(Login.this,Home.class);
	        			startActivity(intent);
	        			finish();	        				
        			}
        			else{
        				// Covers a nonzero or missing errorcode. The server's errorMessage is
        				// shown; if that key is absent, the JSONException path shows the generic
        				// message instead.
        				spinner.dismiss();
        				Utils.showToast(Login.this, responseObject.getString("errorMessage"));
        			}	        				
	    		} catch (JSONException e) {
	    			spinner.dismiss();
	    			e.printStackTrace();
	    			Utils.showToast(Login.this, "Service is presently unavailable, please try after sometime.");
	    		}
		    }
		}  

		, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	error.printStackTrace();
		    	spinner.dismiss();	
		    	Utils.showToast(Login.this, "Service is presently unavailable, please try after sometime.");
		    }
		}) {
			@Override
			protected Map<String, String> getParams()
			{
				Preferences.getInstance().load(Login.this);
				// These entries become the form-encoded POST body: the username, password and
				// userType captured from the arguments, plus a fixed prodCat of "BANKING".
				Map<String, String>  params = new HashMap<String, String>();
				params.put("username", userName); 
				params.put("password", password);
				params.put("userType", userType);
				params.put("prodCat", "BANKING");
				return params;
			}
			
			@Override
	         public Map<String, String> getHeaders() throws AuthFailureError { 
				Map<String, String>  params = new HashMap<String, String>(); 
				params.put("Content-Type", "application/x-www-form-urlencoded");  
	             return params; 
			}
		};

		// 25 s initial timeout and one retry. With a multiplier of 1.0, Volley grows the retry's
		// timeout to 25 + 25 × 1.0 = 50 s, so the error listener can fire up to about 75 s after
		// sending.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, (float) 1.0));
		// The request is only queued when a network is available; otherwise the spinner shown
		// above has to be dismissed here.
		if (Utils.isNetworkAvailable(Login.this)) {	
			queue.add(requestObject);
		}
		else{
			Utils.showToast(Login.this, "Unable to fetch data, kindly enable internet settings!");
			spinner.dismiss();
		}
	}


	/**
	 * Writes a fixed line to standard output; onResponse calls it before parsing each reply.
	 */
	private void printDebugMessage() {
		System.out.println("aaa");
		
	}
		
}

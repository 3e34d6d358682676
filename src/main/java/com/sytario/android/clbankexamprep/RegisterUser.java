/*
 * Collects a new user's name, email, mobile number, city and birth date, checks them on the
 * device, and posts them with Volley as form parameters to a registration service. onCreate wires
 * the views. The city field's watcher and item listener keep autoCompletePosition pointing at the
 * chosen entry of the full cityState array, or at -1. The birth-date field opens a picker that
 * writes dd/MM/yyyy text, and the register button runs the checks before calling registerUser.
 * registerUser shows a progress dialog, sends the request and closes the dialog on each outcome; a
 * success reply stores the returned id as Preferences' userId and finishes the activity.
 */
package com.sytario.android.clbankexamprep;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUser extends ActionBarActivity {

	private EditText firstNameInput;
	private EditText lastNameInput;
	private EditText emailInput;
	private EditText mobileInput;
	private TextView dobInput;
	private AutoCompleteTextView cityStateAutoComplete;
	private Button register;
	/**
	 * Index of the chosen city in the full cityState array, or -1 when none is chosen. The
	 * register check rejects any negative value, and getParams uses the index to pick the matching
	 * entry of cityStateIds.
	 */
	private int autoCompletePosition = -1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hides the soft keyboard when this window gains focus, so it does not cover the form as
		// the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_register_user);
		
		/* Setup action bar */
		getSupportActionBar().setTitle("Register User");
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
				Color.parseColor("#000000")));	
		firstNameInput = (EditText) findViewById(R.id.firstNameInput);
		lastNameInput = (EditText) findViewById(R.id.lastNameInput);
		emailInput = (EditText) findViewById(R.id.emailInput);
		mobileInput = (EditText) findViewById(R.id.mobileInput);
		dobInput = (TextView) findViewById(R.id.dobInput);
		cityStateAutoComplete = (AutoCompleteTextView) findViewById(R.id.cityStateAutoComplete);
		
		register = (Button) findViewById(R.id.registerUser);
		
		String[] cityState = getResources().getStringArray(R.array.cityState);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			    android.R.layout.select_dialog_item, cityState);
		// Suggestions appear only once at least two characters are typed, and they are filtered
		// from the full cityState list.
		cityStateAutoComplete.setThreshold(2);
		cityStateAutoComplete.setAdapter(adapter);
			
		/* Set custom font for text fields */
		((TextView)findViewById(R.id.firstNameLabel)).setTypeface(
				Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.lastNameLabel)).setTypeface(
				Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.mobileLabel)).setTypeface(
				Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.emailLabel)).setTypeface(
				Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.dobLabel)).setTypeface(
				Typefaces.get(this, "Roboto-Regular"));
		firstNameInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		lastNameInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		emailInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		mobileInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		dobInput.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		register.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		
		/* Typing over the city drops the earlier pick; picking from the list sets it again after the text */
		cityStateAutoComplete.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				autoCompletePosition = -1;
			}
		});
		
		cityStateAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
				Utils.hideKeyboard(RegisterUser.this);
				// position counts within the filtered suggestions, not the full array, so the
				// chosen text is looked up below. If entries repeat, the first match wins.
				String selectedValue = (String) parent.getItemAtPosition(position); 
				// Reset before the search so that a value matching no entry leaves the selection
				// invalid rather than keeping an older index.
				autoCompletePosition = -1;	
				String[] cityState = getResources().getStringArray(R.array.cityState);
				
				/* Map the filtered selection back to its index in the full list */
				for(int i=0;i<cityState.length;i++)
				{
					if(cityState[i].equals(selectedValue))
					{
						autoCompletePosition = i;
						break;
					}
				}
			}
		});
		
		dobInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens on today's date. Calendar months are 0-based, which is what
				// DatePickerDialog expects.
				Date date = new Date(System.currentTimeMillis());
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dateDlg = new DatePickerDialog(RegisterUser.this, 
						new DatePickerDialog.OnDateSetListener() {
					    public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
							
							Time chosenDate = new Time();
							// Time.set takes day, month and year with a 0-based month, the same as
							// the picker. A monthOfYear of 2 is March and is formatted as 03.
							chosenDate.set(dayOfMonth, monthOfYear, year);
							
							// toMillis(true) ignores daylight saving, which cannot shift the
							// day-level text formatted next.
							long dtDob = chosenDate.toMillis(true);
							String d = (DateFormat.format("dd/MM/yyyy", dtDob)).toString();
							dobInput.setText(d);
							
						}

					},year,month,day);
				dateDlg.setMessage("Pick date of birth ?");	
				dateDlg.show();
			}
		});
			
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in a fixed order, and only the first failure is reported: blank
				// fields or no city picked from the list, then birth date, then mobile, then
				// email. A city that is typed but never picked from the suggestions counts as
				// blank.
				if(firstNameInput.getText().toString().equals("") ||
						lastNameInput.getText().toString().equals("") ||
						mobileInput.getText().toString().equals("") ||
						emailInput.getText().toString().equals("") ||
						autoCompletePosition < 0)
						Utils.showToast(RegisterUser.this, "No field can be left blank!");
				else
				{
					// An unpicked date is detected only by the field still showing this exact
					// placeholder text.
					if(dobInput.getText().toString().equals("Tap to pick date"))
						Utils.showToast(RegisterUser.this, "Date of birth needs to be filled!");
					else
					{
						if(!Utils.validatePhoneNumber(mobileInput.getText().toString()))
							Utils.showToast(RegisterUser.this,"Please enter a valid mobile number!");
						else
						{
							if(!Utils.isValidEmail(emailInput.getText().toString()))
								Utils.showToast(RegisterUser.this,"Please enter a valid email address!");	
							else
								registerUser();
						}
					}
				}
			}
		});
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean fRetValue;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Goes to the declared parent activity instead of only finishing this one.
	        	NavUtils.navigateUpFromSameTask(this);
	            fRetValue = true;
	            break;	            
	             
	        default:
	            fRetValue = super.onOptionsItemSelected(item);
	    }
	    return fRetValue;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	private void registerUser()
	{
		// The dialog is dismissed on every outcome below: server success, server failure, an
		// unparsable reply, a Volley error and no network.
		final ProgressDialog pd = new ProgressDialog(this,ProgressDialog.THEME_HOLO_DARK);
		pd.setMessage("Completing signup..");
		pd.show();
		
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		
		String url = "https://203.0.113.10:8081/mSISServer/rest/service/registerUser";
		
		// Form POST whose body comes from getParams; the string reply is parsed as JSON in
		// onResponse.
		StringRequest requestObject = new StringRequest(Request.Method.POST,url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							
							printDebugMessage();
							
							// Success needs errorCode present and equal to the string "0", and
							// anything else goes to the failure branch. A body that is not JSON,
							// or a missing key that is read with getString, throws JSONException
							// and leads to the generic error toast.
							JSONObject responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							/* Success or failure ?*/
							if (responseObject.has("errorCode") && responseObject.getString("errorCode").equals("0")) 
							{				
								// Preferences is loaded before userId is assigned, so the other
								// stored values are in place. Only the in-memory field is set
								// here.
								Preferences.getInstance().load(RegisterUser.this);
								Preferences.getInstance().userId = responseObject.getString("responseObject");
								
								if(pd!=null && pd.isShowing())
									pd.dismiss();
								
								Utils.showToast(RegisterUser.this, responseObject.getString("errorMessage"));
								// Closes the form on success and returns to the screen that opened
								// it.
								finish();		
								 
							} else {
								/* Failure */								
								if(pd!=null && pd.isShowing())
									pd.dismiss();
								
								Utils.showToast(RegisterUser.this, responseObject.getString("errorMessage"));
							}
						} catch (JSONException e) {
							if(pd!=null && pd.isShowing())
								pd.dismiss();
							Utils.showToast(RegisterUser.this, "Error fetching data, please try after sometime!");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(pd!=null && pd.isShowing())
							pd.dismiss();
						
						Utils.showToast(RegisterUser.this, "Error fetching data, please try after sometime!");
					}
		})
		{
			@Override
		    protected Map<String, String> getParams() 
		    { 
		        // Volley calls this while building the request body, so the field values are read
		        // at send time rather than when registerUser ran.
		        Map<String, String> params = new HashMap<String, String>();
                params.put("firstName", firstNameInput.getText().toString());
                params.put("lastName", lastNameInput.getText().toString());
                params.put("email", emailInput.getText().toString());            
                params.put("mobile", mobileInput.getText().toString());
                // cityStateIds is indexed by the same position as cityState, so the two resource
                // arrays must stay in the same order and have the same length.
                params.put("cityId", getResources().getStringArray(R.array.cityStateIds)
                		[autoCompletePosition]);
                params.put("dateOfBirth", dobInput.getText().toString()); 
                // The remaining parameters are fixed values or empty strings, sent unchanged with
                // every registration.
                params.put("stateId", "");
                params.put("countryId", "1");
                params.put("educationLevelId","12");
                params.put("educationYear","");
                params.put("profession","");
                params.put("organizationName","");
                params.put("academicStream","BANKING");
		        return params;
		    }
		};
		
		/* Set retry policy */
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

		// Each attempt waits up to 25000 ms, and the backoff multiplier of 1 keeps that timeout
		// fixed across retries. The request is queued only when a network is reported; otherwise
		// the dialog closes at once with a message.
		if(Utils.isNetworkAvailable(this))
			queue.add(requestObject);
		else
		{
			if(pd!=null && pd.isShowing())
				pd.dismiss();
			Utils.showToast(this, "Unable to fetch data, kindly enable internet settings!");
		}
	}
	
	/**
	 * Writes a fixed marker to standard output; onResponse calls it before parsing each reply.
	 */
	private void printDebugMessage()
	{
		System.out.println("abc");
	}
}

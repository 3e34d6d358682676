/*
 * Lets a student pick a start and an end date, then posts them with the saved user id to an
 * attendance report service through Volley. The returned sessions are listed as present or absent.
 * The two date pickers write both the visible labels and the fields sDate, eDate and
 * chooseStartDate. The end picker reads chooseStartDate as its lower bound, and the request reads
 * sDate and eDate only when Volley sends it. A successful reply replaces the list adapter with a
 * new AttendanceListViewAdapter over the returned JSON array, whose rows reuse a ViewHolder kept
 * in each row's tag.
 */
package com.sytario.android.clbankexamprep;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceRecords extends ActionBarActivity {

	private TextView startDate;
	private TextView endDate;
	private Button fetchRecords;
	private ListView attendanceRecordList;
	/**
	 * Array of session objects from the last successful reply; it is replaced on each fetch and
	 * handed to a fresh adapter.
	 */
	private JSONArray records;
	/**
	 * Today's date, refreshed on each picker click and used as the dialog's initial selection.
	 */
	private int year;
    private  int month;
    private  int day;
    /**
     * Request dates in dd/MM/yyyy form, sent as the startDate and endDate parameters; both stay
     * null until a date is picked.
     */
    private String sDate;
    private String eDate;
    /**
     * Start date in epoch millis at local midnight, used as the end picker's minimum; it stays 0
     * until a start date is picked, so the end picker can then go back to the epoch.
     */
    private long chooseStartDate;
    private AttendanceListViewAdapter adapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView so the action bar spinner can later be toggled
		// with setSupportProgressBarIndeterminateVisibility while a fetch runs.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_attendance_records);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		 
		// The title is drawn in a custom action bar view with the same background color as the
		// bar, since the built-in title is hidden above.
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		 
		((TextView)v.findViewById(R.id.actionBarTitle)).setText("Attendance Records");
		((TextView)v.findViewById(R.id.actionBarTitle)).setTextColor(Color.parseColor("#ffffff"));
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this,"Roboto-Regular"));
		
		((LinearLayout) v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2d2d2d")));
		 
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2d2d2d")));
		
		attendanceRecordList = (ListView) findViewById(R.id.attendanceRecordList);
		startDate = (TextView)findViewById(R.id.pickStartDate);
		endDate = (TextView)findViewById(R.id.pickEndDate);
		fetchRecords = (Button)findViewById(R.id.fetchRecords);
		
		startDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This Calendar is captured by the listener below, so the end date set there is
				// the moment this dialog was opened, not when the date was confirmed.
				Calendar c = Calendar.getInstance();
	            year = c.get(Calendar.YEAR);
	            month = c.get(Calendar.MONTH);
	            day = c.get(Calendar.DAY_OF_MONTH);
	            
	            DatePickerDialog datePicker = new DatePickerDialog(AttendanceRecords.this, new DatePickerDialog.OnDateSetListener() {

	                @Override
	                public void onDateSet(DatePicker view, int selectedYear,
	                        int selectedMonth, int selectedDay) {
	                	Time chosenDate = new Time();
	                    // Time.set takes day, month, year in that order and, like DatePicker,
	                    // counts months from 0; picking 5 March 2015 passes month 2 and shows
	                    // 05/03/2015.
	                    chosenDate.set(selectedDay, selectedMonth, selectedYear);
	                    // Midnight local time of the chosen day, ignoring DST; it is stored so the
	                    // end picker cannot go earlier than it.
	                    long chosenMillis = chosenDate.toMillis(true);
	                    chooseStartDate = chosenMillis;
	                    startDate.setText(DateFormat.format("dd/MM/yyyy", chosenMillis).toString());
	                    sDate = DateFormat.format("dd/MM/yyyy", chosenMillis).toString();
	                    
	                    // Picking a start date resets the end date to today
	                    endDate.setText(DateFormat.format("dd/MM/yyyy", c.getTimeInMillis()).toString());
	                    eDate = DateFormat.format("dd/MM/yyyy", c.getTimeInMillis()).toString();
	                }
	            }, year, month, day);
	           
	            // Dates after today cannot be picked.
	            datePicker.getDatePicker().setMaxDate(new Date().getTime());
	            datePicker.setTitle("Select start date");
	            datePicker.show();
			}
		});
		
		endDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
	            year = c.get(Calendar.YEAR);
	            month = c.get(Calendar.MONTH);
	            day = c.get(Calendar.DAY_OF_MONTH);
	            
	            DatePickerDialog datePicker = new DatePickerDialog(AttendanceRecords.this, new DatePickerDialog.OnDateSetListener() {

	                @Override
	                public void onDateSet(DatePicker view, int selectedYear,
	                        int selectedMonth, int selectedDay) {
	                	Time chosenDate = new Time();
	                    chosenDate.set(selectedDay, selectedMonth, selectedYear);
	                    long chosenMillis = chosenDate.toMillis(true);
	                    
	                    endDate.setText(DateFormat.format("dd/MM/yyyy", chosenMillis).toString());
	                    eDate = DateFormat.format("dd/MM/yyyy", chosenMillis).toString();
	                }
	            }, year, month, day);
	           
	            datePicker.getDatePicker().setMaxDate(new Date().getTime());
	            // Limits the end date to the chosen start date or later.
	            datePicker.getDatePicker().setMinDate(chooseStartDate);
	            datePicker.setTitle("Select end date");
	            datePicker.show();
			}
		});
		
		fetchRecords.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A picked date is shown as dd/MM/yyyy digits, which never contain the word start,
				// so a match is taken to mean no start date has been picked yet.
				if(startDate.getText().toString().contains("start")) {
					Utils.showToast(AttendanceRecords.this, "Please choose a start date");
				} else {
					if(startDate.getText().toString().contains("end")) {
						Utils.showToast(AttendanceRecords.this, "Please choose an end date");
					} else {
						// sDate and eDate are not read here but later, when Volley builds the
						// request body.
						getAttendanceRecords();
					}
				}
			}
		});
		
	}
	
	/**
	 * Runs after setContentView installs the layout, so the list is looked up again and its empty
	 * view shows whenever the adapter has no rows, including before any fetch.
	 */
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
		attendanceRecordList = (ListView) findViewById(R.id.attendanceRecordList);
		View empty = findViewById(R.id.empty);
		attendanceRecordList.setEmptyView(empty);	
	}
	
	/**
	 * Shows the spinner, builds a POST request and queues it only when a network is available; the
	 * success, failure, parse-error and offline paths each hide the spinner again.
	 */
	protected void getAttendanceRecords() {
		Preferences.getInstance().load(this);
		
		setSupportProgressBarIndeterminateVisibility(true);
		
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url = "https://203.0.113.10:8081/mSISServer/rest/service/getStudentAttendanceReport";
		
		StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				printDebugMessage();
				try {
					printDebugMessage();
					JSONObject responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					// Only an errorCode of exactly 0 counts as success; a reply without errorCode
					// falls to the else branch.
					if(responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0) {
						records = new JSONObject(response).getJSONArray("responseObject");
						// A new adapter is set rather than the old one updated, so the list shows
						// only this reply's records.
						adapter = new AttendanceListViewAdapter(AttendanceRecords.this, records);
						attendanceRecordList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						// If the reply lacks errorMessage, getString throws and the catch below
						// shows the generic message instead.
						Utils.showToast(AttendanceRecords.this, responseObject.getString("errorMessage"));
					}
					
					setSupportProgressBarIndeterminateVisibility(false);
					
				} catch (JSONException e) {
					printDebugMessage();
					e.printStackTrace();
					Utils.showToast(AttendanceRecords.this, "Error fetching records! Please try after sometime.");
					setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				printDebugMessage();
				Utils.showToast(AttendanceRecords.this, "Error fetching records! Please try after sometime.");
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}) 
		{
	            @Override
	            protected Map<String,String> getParams(){
	            	Preferences.getInstance().load(AttendanceRecords.this);
	            	Map<String,String> params = new HashMap<String, String>();
	            	params.put("userId", Preferences.getInstance().userId);
	            	params.put("startDate", sDate);
	        		params.put("endDate", eDate);
	                return params;
	            }
		};
		
		// Waits 25 seconds per attempt and retries once; with a backoff multiplier of 1.0 the
		// retry's timeout grows to 50 seconds.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
		
		if(Utils.isNetworkAvailable(this)) {
			queue.add(requestObject);
		} else {
			Utils.showToast(this,"Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	public void printDebugMessage() {
		System.out.println("aaa");
	}

	/**
	 * The up arrow enabled in onCreate closes this screen, returning to whatever lies below it in
	 * the back stack.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Turns the reply's JSON array into list rows, one per element, each showing status icon and
	 * text, day, month and year, time span, faculty and session name.
	 */
	public class AttendanceListViewAdapter extends BaseAdapter {
		public Context context;
		public JSONArray recordList;
		public String[] vendorNames;
		private LayoutInflater mInflater;
	 
		public AttendanceListViewAdapter(Context context, JSONArray recordList) {
			mInflater = LayoutInflater.from(context);
			this.context=context;
			this.recordList=recordList;
		}

		/**
		 * Returns the position itself, not the JSON object; getView reads row data from recordList
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	 
			// A row is inflated only when the list has none to recycle; its child views are looked
			// up once and kept in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.attendance_record_item, null);
				
				holder = new ViewHolder();
				holder.attendaceStatusDesc = (TextView) convertView.findViewById(R.id.attendanceStatusDesc);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.monthYear = (TextView) convertView.findViewById(R.id.monthyear);
				holder.faculty = (TextView) convertView.findViewById(R.id.faculty);
				holder.session = (TextView) convertView.findViewById(R.id.topic);
				holder.attendanceStatus = (ImageView) convertView.findViewById(R.id.attendanceStatus);
				holder.timing = (TextView) convertView.findViewById(R.id.timing);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {

				holder.attendaceStatusDesc.setTypeface(Typefaces.get(AttendanceRecords.this, "Roboto-Regular"));
				holder.date.setTypeface(Typefaces.get(AttendanceRecords.this, "Roboto-Regular"));
				holder.monthYear.setTypeface(Typefaces.get(AttendanceRecords.this, "Roboto-Regular"));
				holder.faculty.setTypeface(Typefaces.get(AttendanceRecords.this, "Roboto-Regular"));
				holder.timing.setTypeface(Typefaces.get(AttendanceRecords.this, "Roboto-Regular"));
				holder.session.setTypeface(Typefaces.get(AttendanceRecords.this, "Roboto-Bold"));
				
				// Any status other than the text 0 is shown as Present.
				if(recordList.getJSONObject(position).getString("status").equals("0")) {
					holder.attendaceStatusDesc.setText("Absent");
					holder.attendanceStatus.setImageResource(R.drawable.cross_red);
				} else {
					holder.attendaceStatusDesc.setText("Present");
					holder.attendanceStatus.setImageResource(R.drawable.ic_checkmark_flat);
				}
				
				// Timestamps are parsed as two-digit year, month, day and 24-hour time, e.g.
				// 15-03-05 14:30:00, and shown with 12-hour times such as 02:30 PM in an English
				// locale.
				SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
				SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
				Date sDate, eDate;
				
				try {
					sDate = formatter.parse(recordList.getJSONObject(position).getString("startDate"));
					eDate = formatter.parse(recordList.getJSONObject(position).getString("endDate"));
					
					holder.date.setText(Integer.toString(Utils.getDateOfMonth(sDate)));
					// The month label is the first three characters of the name from Utils, then a
					// comma and the year.
					holder.monthYear.setText(Utils.getMonthName(sDate).substring(0, 3) + ", " + Utils.getCurrentYear(sDate));
					holder.timing.setText(timeFormat.format(sDate) + " to " + timeFormat.format(eDate));
				} catch (ParseException e) {
					e.printStackTrace();
					holder.date.setText("");
					holder.monthYear.setText("");
					holder.timing.setText("");
				}
				
				holder.faculty.setText(recordList.getJSONObject(position).getString("faculty"));
				
				// Treats the literal text null, which org.json returns for a JSON null, as no
				// session name.
				if(!recordList.getJSONObject(position).getString("sessionName").equals("null") && recordList.getJSONObject(position).getString("sessionName") != null) {
					holder.session.setText(recordList.getJSONObject(position).getString("sessionName"));
				} else {
					holder.session.setText("");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		@Override
		public int getCount() {
			return recordList.length();
		}
		
	}
	
	/**
	 * Holds a row's child views so getView need not search the layout again when the row is
	 * reused.
	 */
	static class ViewHolder {
		private TextView date;
		private TextView attendaceStatusDesc;
		private TextView faculty;
		private TextView monthYear;
		private ImageView attendanceStatus;
		private TextView session;
		private TextView timing;
	}
}

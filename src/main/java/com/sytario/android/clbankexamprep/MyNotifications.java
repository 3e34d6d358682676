/*
 * Lists notices for the saved user. It first fills the list from a Volley cache entry keyed by the
 * notice endpoint URL plus "/" plus the username, which this class writes after each successful
 * fetch. It then POSTs to the endpoint for fresh data, and on success rebuilds the adapter and
 * rewrites that cache entry. The title-bar progress indicator stays on while the request is in
 * flight, and an empty view is bound for when the list has no adapter or no rows.
 */
package com.sytario.android.clbankexamprep;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.utils.AppUsageTrackAPI;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotifications extends ActionBarActivity{

	private ListView notificationListView;
	private NotificationListViewAdapter listViewAdapter;
	/**
	 * Shared by the cached load in initData and the network response; it stays null when there is
	 * no cache entry and the cached JSON is unreadable or absent.
	 */
	private JSONArray notificationArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the indeterminate progress
		// indicator can't be shown later.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.listlayout);	
	    getSupportActionBar().setIcon(R.drawable.top_bar_icon);
	    /*set custom View*/
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(MyNotifications.this);
        View v = inflator.inflate(R.layout.action_bar_layout, null);
        ((TextView)v.findViewById(R.id.actionBarTitle)).setText("My Notifications");
        ((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(MyNotifications.this, "Roboto-Regular"));
        ((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#16a085")));
        getSupportActionBar().setCustomView(v);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#16a085")));

		notificationListView=(ListView)findViewById(R.id.dataList);
		// notificationArray is still null here, and this adapter is not attached to the list;
		// initData and the response handler replace it with one built over real data.
		listViewAdapter = new NotificationListViewAdapter(this,notificationArray);
		// The cached notices show at once, then getNotifications refreshes them from the server.
		initData();
		getNotifications();
		AppUsageTrackAPI.trackAppScreenUsage("MY_NOTIFICATIONS");
	}

	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
		// Runs after setContentView, so the list field is bound before initData uses it.
		// AdapterView shows the empty view while the adapter is null or has zero items.
		notificationListView=(ListView)findViewById(R.id.dataList);
		View empty = findViewById(R.id.empty);
		notificationListView.setEmptyView(empty);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
        default:
            return super.onOptionsItemSelected(item);
		}	     
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu m) {
		return super.onPrepareOptionsMenu(m);
	}
	
	private void initData() {
		RequestQueue requestQueue = VolleySingleton.getInstance(MyNotifications.this).getRequestQueue();
		try {
			Cache cache = requestQueue.getCache();
		    // Uses the same key that getNotifications writes; for example, user "user1" reads the
		    // entry stored under the endpoint URL followed by "/user1".
		    Cache.Entry entry = cache.get("http://www.examprep.example/mapp/api/NoticeBoardApi.jsp/"+Preferences.getInstance().userName);
		    if(entry == null){
		    	notificationArray=null;
		    }else{
		    	// The bytes are decoded with the platform default charset, matching the getBytes()
		    	// call that stored them.
		    	notificationArray = new JSONArray(new String(entry.data));
		    }
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		// With no cache entry, no adapter is set here, so the empty view stays visible until the
		// network reply arrives.
		if(notificationArray!=null){
			listViewAdapter=new NotificationListViewAdapter(this,notificationArray);
			notificationListView.setAdapter(listViewAdapter);
			notificationListView.setAdapter(new NotificationListViewAdapter(this,notificationArray));
			listViewAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}	

	/**
	 * Binds each JSON notice object to a row. getCount is the array length, and getItem returns
	 * the position rather than the notice itself.
	 */
	public class NotificationListViewAdapter extends BaseAdapter {	
		
		public Context context;
		public JSONArray notificationList;
		private LayoutInflater mInflater;
		public String [] vendorNames;

		public NotificationListViewAdapter(Context c, JSONArray oList) {	 
			mInflater = LayoutInflater.from(c);
			this.context=c;
			this.notificationList=oList;			
		}

		@Override
		public int getCount() {			
			return notificationList.length();
		}

		@Override
		public Object getItem(int position) {			
			return position;
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when there is no recycled one; its text views are cached
			// in a ViewHolder stored as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.notificationlistitem,null);
				holder = new ViewHolder();				
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.description = (TextView)convertView.findViewById(R.id.description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			try {				
				holder.title.setText(notificationList.getJSONObject(position).get("noticeTitle").toString());
				// noticeContent is rendered as HTML. Linkify then runs on the resulting text,
				// turning plain web URLs into links, so it must come after setText.
				holder.description.setText(Html.fromHtml(notificationList.getJSONObject(position).get("noticeContent").toString()));
				Linkify.addLinks(holder.description,Linkify.WEB_URLS);
				holder.title.setTypeface(Typefaces.get(MyNotifications.this, "Roboto-Regular"));
				holder.description.setTypeface(Typefaces.get(MyNotifications.this, "Roboto-Light"));
				
				// Rows are disabled and have no click listener, so tapping a notice does nothing
				// while links in its description stay active.
				convertView.setEnabled(false);
				convertView.setOnClickListener(null);	
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			return convertView;
		}
	}	
	
	static class ViewHolder {		
		TextView title;
		TextView description;
	}	
	
	protected void getNotifications() {
		Preferences.getInstance().load(MyNotifications.this);
		// Each path below turns the indicator off again: a parsed reply, a JSONException, the
		// error listener, or no network.
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url="http://www.examprep.example/mapp/api/NoticeBoardApi.jsp";		
		StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {			
			    @Override
				public void onResponse(String response) {
			    JSONObject responseObject;
				try {
					responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					// Only errorcode 0 is treated as success; any other reply shows the server's
					// errorMessage, or the generic error toast if that key is missing.
					if(responseObject.has("errorcode") &&  responseObject.getInt("errorcode")==0){	
		        			notificationArray = new JSONObject(response).getJSONArray("Notices");		        		
		        			// An empty Notices array also passes this check, so it is cached and
		        			// the list ends up with zero rows, which shows the empty view.
		        			if(notificationArray!=null && notificationArray.length()>=0){
		        				printDebugMessage();
		        				// Only data is set on this entry; the key is per user, so the next
		        				// initData for the same username reads it back.
		        				Cache.Entry entry = new Cache.Entry();
		        				entry.data = notificationArray.toString().getBytes();
		        				VolleySingleton.getInstance(MyNotifications.this).getRequestQueue().getCache().put("http://www.examprep.example/mapp/api/NoticeBoardApi.jsp/"+Preferences.getInstance().userName, entry);
		        				notificationListView.invalidateViews();
		        				listViewAdapter=new NotificationListViewAdapter(MyNotifications.this,notificationArray);
		        				notificationListView.setAdapter(new NotificationListViewAdapter(MyNotifications.this,notificationArray));
		        				listViewAdapter.notifyDataSetChanged();
		        			}		        				
					}else{
		        				Utils.showToast(MyNotifications.this, responseObject.getString("errorMessage"));
		        			}		        	
					setSupportProgressBarIndeterminateVisibility(false);
				} catch (JSONException e) {					
					e.printStackTrace();
	    			Utils.showToast(MyNotifications.this, "Error fetching notifications! Please try after sometime.");
	    			setSupportProgressBarIndeterminateVisibility(false);
				}  
	    }		
    }  

    , new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	Utils.showToast(MyNotifications.this, "Error fetching notifications! Please try after sometime.");
        	setSupportProgressBarIndeterminateVisibility(false);
        	}
    }) {
		@Override
		protected Map<String, String> getParams()
		{
			Preferences.getInstance().load(MyNotifications.this);
			// The form body carries the saved username, a fixed userType of "STUDENT" and a fixed
			// appName; Preferences is reloaded first so the username reflects the last saved
			// login.
			Map<String, String>  params = new HashMap<String, String>();
			params.put("username", Preferences.getInstance().userName); 
			params.put("userType", "STUDENT");
			params.put("appName", "BANK Exam Guide");
			return params;
		}
		
		@Override
         public Map<String, String> getHeaders() throws AuthFailureError { 
			Map<String, String>  params = new HashMap<String, String>(); 
			params.put("Content-Type", "application/x-www-form-urlencoded");  
             return params; 
		}
	};	

	// Same policy as the login request: a 25 s timeout and one retry, whose timeout Volley grows
	// to 50 s.
	requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, (float) 1.0));
	if (Utils.isNetworkAvailable(MyNotifications.this)) {	
		queue.add(requestObject);
	}
	else{
		Utils.showToast(MyNotifications.this, "Unable to fetch data, kindly enable internet settings!");
		setSupportProgressBarIndeterminateVisibility(false);
	}
}

	/**
	 * Writes a fixed line to standard output; called just before a fresh notice list is cached.
	 */
	public void printDebugMessage() { 
		System.out.println("aaa");
	}
}

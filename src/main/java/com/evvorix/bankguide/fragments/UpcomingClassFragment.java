/*
 * Shows the signed-in student's upcoming class sessions, using the same cache-then-network pattern
 * as the past-sessions list. onCreateView binds any cached "UpcomingSession" array from the Volley
 * cache and then POSTs the user name and type to the next-sessions service. A response with
 * errorcode 0 is cached under a per-user key and bound to a new adapter; other responses show the
 * server's error message. Rows display the date and time strings as sent, with no parsing and no
 * click action.
 */
package com.evvorix.bankguide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.sytario.android.clbankexamprep.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingClassFragment extends Fragment {	
	private UpcomingClassListViewAdapter listViewAdapter;
	private JSONArray sessionArray;
	static class ViewHolder {
		TextView topic;
		TextView faculty;
		TextView description;
		/**
		 * The time field is never looked up in getView; the time text goes into monthyear instead.
		 */
		TextView time;
		TextView date;
		TextView monthyear;
	}
	/**
	 * Null until onCreateOptionsMenu runs, so the progress indicator shows only for fetches
	 * started after the menu exists.
	 */
	private Menu optionsMenu;
	private ActionBarActivity instance;
	private ListView upcomingClassListView;
	/**
	 * Holds the last parsed response and is overwritten on each reply.
	 */
	private JSONObject responseObject;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an ActionBarActivity, or this cast throws ClassCastException.
		instance = (ActionBarActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.listlayout, container, false);
		upcomingClassListView = (ListView) rootView.findViewById(R.id.dataList);
		View empty = rootView.findViewById(R.id.empty);
		upcomingClassListView.setEmptyView(empty);
		// Cached rows appear first, and the fetch below replaces them on success.
		initData();
		getUpcomingSessions();
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		optionsMenu = menu;
		inflater.inflate(R.menu.datamenu, menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        	case android.R.id.home:
                NavUtils.navigateUpFromSameTask(instance);
                handled = true;
                break;
            case R.id.action_menu_refresh:
            	// When offline, opens the wireless settings screen instead of sending a request.
            	if (Utils.isNetworkAvailable(instance)) {
					getUpcomingSessions();
				} else {
					Utils.showToast(instance,
							"Unable to fetch data, kindly enable internet settings!");
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
                handled = true;
                break;
        }
        
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

	private void initData() {		
		try {
			Cache cache = VolleySingleton.getInstance(instance).getRequestQueue().getCache();
			// The key is the service address plus the user name plus the student suffix, and it
			// must match the key written after a successful fetch.
			com.android.volley.Cache.Entry entry = cache.get("http://www.coaching.example/mapp/service/NextSessions.jsp" + Preferences.getInstance().userName + "/STUDENT");
			if (entry== null){
				sessionArray=null;
			}
			else{
				sessionArray = new JSONArray(new String(entry.data));	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (sessionArray!=null){
			listViewAdapter = new UpcomingClassListViewAdapter(instance, sessionArray);
			upcomingClassListView.setAdapter(listViewAdapter);
			upcomingClassListView.setAdapter(new UpcomingClassListViewAdapter(instance, sessionArray));
			listViewAdapter.notifyDataSetChanged();
		}
	}
	
	protected void getUpcomingSessions(){				
		// Reloads preferences so the user name is current for the cache key and the request body.
		Preferences.getInstance().load(instance);
		setRefreshActionButtonState(true);
		RequestQueue queue = VolleySingleton.getInstance(instance).getRequestQueue();
		String url = "http://www.coaching.example/mapp/service/NextSessions.jsp";
		StringRequest requestObject = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					// Treated as success only when "errorcode" is present and 0. If "errorMessage"
					// is also absent, getString throws and the generic toast shows instead.
					if (responseObject.has("errorcode") && responseObject.getInt("errorcode")==0) {
						// A missing or non-array "UpcomingSession" throws, and the catch block
						// below handles it.
						sessionArray = new JSONObject(response).getJSONArray("UpcomingSession");
						if (sessionArray != null && sessionArray.length()>=0) {
							com.android.volley.Cache.Entry entry = new com.android.volley.Cache.Entry();
							entry.data = sessionArray.toString().getBytes();
							// Stores the array's text under the per-user key, so initData can show
							// it the next time the view is created.
							VolleySingleton.getInstance(instance).getRequestQueue().getCache().put("http://www.coaching.example/mapp/service/NextSessions.jsp" + Preferences.getInstance().userName + "/STUDENT", entry);
							upcomingClassListView.invalidateViews();
							listViewAdapter = new UpcomingClassListViewAdapter(instance, sessionArray);
							upcomingClassListView.setAdapter(new UpcomingClassListViewAdapter(instance, sessionArray));
							listViewAdapter.notifyDataSetChanged();
						}
					}
					else{
						Utils.showToast(instance, responseObject.getString("errorMessage"));
					}
					setRefreshActionButtonState(false);
				} catch (JSONException e) {
					e.printStackTrace();
					setRefreshActionButtonState(false);
					Utils.showToast(instance,
							"Error fetching information! Please try after sometime.");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Reached on timeout, connection failure or an HTTP error status once the retry is
				// used up.
				setRefreshActionButtonState(false);
				Utils.showToast(instance,
						"Error fetching information! Please try after sometime.");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it builds the POST body, so the user name is reloaded
				// here.
				Preferences.getInstance().load(instance);
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", Preferences.getInstance().userName);
				params.put("userType", "STUDENT");
				return params;
			}
		};
		// 25 s first attempt and one retry, whose timeout grows to 50 s with multiplier 1.0.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0F));
		if (Utils.isNetworkAvailable(instance)) {
			queue.add(requestObject);
		} else {
			Utils.showToast(instance,
					"Unable to fetch data, kindly enable internet settings!");
			setRefreshActionButtonState(false);
		}
	}
	
	    public void setRefreshActionButtonState(boolean refreshing) {
	        // Does nothing until the options menu has been created.
	        if (optionsMenu == null) {
	            return;
	        }

	        final MenuItem refreshItem = optionsMenu
	                .findItem(R.id.action_menu_refresh);
	        if (refreshItem != null) {
	            if (refreshing) {
	                MenuItemCompat.setActionView(refreshItem,
	                        R.layout.actionbar_indeterminate_progress);
	            } else {
	                MenuItemCompat.setActionView(refreshItem, null);
	            }
	        }
	    }
	    
	    /**
	     * One row per JSONObject in classList. getItem returns the position, so rows read their
	     * fields straight from the array.
	     */
	    public class UpcomingClassListViewAdapter extends BaseAdapter {
			public String[] vendorNames = null;
			private LayoutInflater mInflater;
			public Context context;
			public JSONArray classList;
	
			public UpcomingClassListViewAdapter(Context context, JSONArray classList) {
				mInflater = LayoutInflater.from(context);
				this.context = context;
				this.classList = classList;
			}
	
			@Override
			public int getCount() {
				return classList.length();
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					// Only four views are looked up here, and these are the only ones getView
					// writes to.
					convertView = mInflater.inflate(R.layout.upcomingclasslistitem, null);
					holder = new ViewHolder();
					holder.topic = (TextView) convertView.findViewById(R.id.topic);
					holder.faculty = (TextView) convertView.findViewById(R.id.faculty);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					holder.monthyear = (TextView) convertView.findViewById(R.id.monthyear);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					holder.topic.setTypeface(Typefaces.get(instance, "Roboto-Regular"));
					holder.faculty.setTypeface(Typefaces.get(instance, "Roboto-Light"));
					holder.date.setTypeface(Typefaces.get(instance, "Roboto-Light"));
					holder.monthyear.setTypeface(Typefaces.get(instance, "Roboto-Light"));
					holder.topic.setText(classList.getJSONObject(position).get("description").toString());
					holder.faculty.setText("Faculty: "+classList.getJSONObject(position).get("faculty").toString());
					// Shows the "date" string exactly as the server sent it.
					holder.date.setText(classList.getJSONObject(position).get("date").toString());
					// The monthyear view holds the session's "TIME" value in this list.
					holder.monthyear.setText(classList.getJSONObject(position).get("TIME").toString());
					// Rows are disabled and have no click handler, so the list has no tap action.
					convertView.setEnabled(false);
					convertView.setOnClickListener(null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return convertView;
			}
		}
}

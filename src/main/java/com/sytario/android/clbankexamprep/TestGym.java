/*
 * Shows a list of exam modules and a purchasable product offer on one screen, under an action bar
 * styled to match. On creation the module list is first drawn from a per-user entry in the Volley
 * cache. Two POST requests then run: one fetches the product offer and wires the buy controls, and
 * the other fetches the module list, redraws it and rewrites the cache entry. The inner adapter
 * turns each module JSON object into a button that opens that module's detail screen. The module
 * array is kept in topicArray, which is shared by the cache load, the network refresh and the
 * adapters they create.
 */
package com.sytario.android.clbankexamprep;

import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvorix.bankguide.dao.DAO;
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

public class TestGym extends ActionBarActivity {

	private ListView testTopicList;
	/**
	 * Stays null until a cached or fetched list is available. Each new array gets a new adapter
	 * rather than being pushed into the old one.
	 */
	private JSONArray topicArray;
	private TestTopicsListViewAdapter listViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can only be requested before
		// content is added. It enables the spinner that both requests switch on and off.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.testgym);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The custom title view and the bar itself get the same background color, so the bar reads
		// as one block.
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout,
				null);
		((TextView) v.findViewById(R.id.actionBarTitle))
				.setText("Speed Tests");
		((TextView) v.findViewById(R.id.actionBarTitle))
				.setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout) v.findViewById(R.id.actionBarBackground))
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#8e44ad")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#8e44ad")));
		// Assigned before initData and the module request, because both set adapters on this list
		// and the response callback dereferences it.
		testTopicList = (ListView) findViewById(R.id.testSubjectList);
		// Runs before the network calls so that a cached list from an earlier visit shows at once.
		// The later getModules response replaces it.
		initData();
		loadModuleProduct();
		getTestGymModuleProducts();
		AppUsageTrackAPI.trackAppScreenUsage("TEST_GYM");
	}

	@Override
	protected void onResume() {
		super.onResume();
		DAO dao = new DAO(this);
		// The buy layout is hidden when the local database reports every product as bought, or
		// when the stored student type contains "CR". Otherwise it keeps the visibility set in the
		// layout. Because this runs in onResume, returning from a purchase screen checks it again.
		if (dao.checkIfAllProductPurchased()) {
			((LinearLayout) findViewById(R.id.buyProductLayout))
					.setVisibility(View.GONE);
		} else if (Preferences.getInstance().studentType.contains("CR")) {
			((LinearLayout) findViewById(R.id.buyProductLayout))
					.setVisibility(View.GONE);
		}
	}

	private void initData() {
		try {
			// The key is the getModules URL with the user name appended, exactly as written by the
			// module response handler, so each user only sees their own cached list.
			Cache.Entry entry = VolleySingleton
					.getInstance(TestGym.this)
					.getRequestQueue()
					.getCache()
					.get("http://203.0.113.10:8081/mSISServer/rest/service/getModules"
							+ Preferences.getInstance().userName);
			// A missing entry leaves topicArray null, and then no adapter is set.
			if (entry == null) {
				topicArray = null;
			} else {
				// entry.data holds the bytes of a JSONArray string. Malformed data throws
				// JSONException, which is logged and leaves topicArray unchanged.
				topicArray = new JSONArray(new String(entry.data));
			}
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		if (topicArray != null) {
			testTopicList = (ListView) findViewById(R.id.testSubjectList);
			listViewAdapter = new TestTopicsListViewAdapter(TestGym.this,
					topicArray);
			testTopicList.setAdapter(listViewAdapter);
			listViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the product offer for category BANKING and fills the title, description and price
	 * views. It then attaches the same product data to two click targets, one for details and one
	 * for direct purchase.
	 */
	protected void loadModuleProduct() {
		Preferences.getInstance().load(TestGym.this);
		TestGym.this.setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(TestGym.this)
				.getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getProductsInModule";
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							printDebugMessage();
							JSONObject responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							// Only errorCode 0 counts as success. A missing errorCode goes to the
							// else branch, where getString("errorMessage") throws if that key is
							// also absent, which ends in the catch toast.
							if (responseObject.has("errorCode")
									&& (responseObject.getInt("errorCode") == 0)) {
								// Only the first element of responseObject is used. An empty array
								// makes getJSONObject(0) throw, and so does any missing key, so no
								// product is shown and the generic error toast appears. The price
								// is displayed as the Rs string resource, a space, then
								// productPrice.
								final String productName = responseObject
										.getJSONArray("responseObject")
										.getJSONObject(0)
										.getString("productTitle");
								final String productPrice = responseObject
										.getJSONArray("responseObject")
										.getJSONObject(0)
										.getString("productPrice");
								final String description = responseObject
										.getJSONArray("responseObject")
										.getJSONObject(0)
										.getString("description");
								responseObject
										.getJSONArray("responseObject")
										.getJSONObject(0)
										.getString("diffcultyLevel");
								final String productId = responseObject
										.getJSONArray("responseObject")
										.getJSONObject(0)
										.getString("productId");
								final String productExpiry = responseObject
										.getJSONArray("responseObject")
										.getJSONObject(0)
										.getString("productServiceExpiry");
								responseObject
										.getJSONArray("responseObject")
										.getJSONObject(0)
										.getString("productType");
								((TextView) findViewById(R.id.productTitle))
										.setText(productName);
								((TextView) findViewById(R.id.productDesc))
										.setText(description);
								((TextView) findViewById(R.id.productPrice))
										.setText(getResources().getString(
												R.string.Rs)
												+ " " + productPrice);
								((LinearLayout) findViewById(R.id.buyProductLayout))
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// Both buy controls send the same extras. This one
												// opens ViewProduct, while the directBuy image opens
												// OrderSummary. The values are final locals captured
												// from this response, so a later response installs
												// new listeners with fresh values.
												Intent intent = new Intent(
														TestGym.this,
														ViewProduct.class);
												intent.putExtra("MODULE_NAME",
														"ALL");
												intent.putExtra(
														"DIFFICULTY_LEVEL",
														"ALL");
												intent.putExtra("PRODUCT_ID",
														productId);
												intent.putExtra("PRODUCT_NAME",
														productName);
												intent.putExtra("PRODUCT_PRICE",
														productPrice);
												intent.putExtra(
														"PRODUCT_EXPIRY",
														productExpiry);
												intent.putExtra("PRODUCT_URL",
														"");
												intent.putExtra(
														"PRODUCT_DESCRIPTION",
														description);
												// Product id "1627" is sent with an empty
												// PRODUCT_TYPE and every other id with "EXTRA". The
												// same rule is repeated in the directBuy listener,
												// so change both together.
												if (productId.equals("1627")) {
													intent.putExtra(
															"PRODUCT_TYPE", "");
												} else {
													intent.putExtra(
															"PRODUCT_TYPE",
															"EXTRA");
												}
												startActivity(intent);
											}
										});
								((ImageView) findViewById(R.id.directBuy))
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												Intent intent = new Intent(
														TestGym.this,
														OrderSummary.class);
												intent.putExtra("MODULE_NAME",
														"ALL");
												intent.putExtra(
														"DIFFICULTY_LEVEL",
														"ALL");
												intent.putExtra("PRODUCT_ID",
														productId);
												intent.putExtra("PRODUCT_NAME",
														productName);
												intent.putExtra("PRODUCT_PRICE",
														productPrice);
												intent.putExtra(
														"PRODUCT_EXPIRY",
														productExpiry);
												intent.putExtra("PRODUCT_URL",
														"");
												intent.putExtra(
														"PRODUCT_DESCRIPTION",
														description);
												if (productId.equals("1627")) {
													intent.putExtra(
															"PRODUCT_TYPE", "");
												} else {
													intent.putExtra(
															"PRODUCT_TYPE",
															"EXTRA");
												}
												startActivity(intent);
											}
										});
							} else {
								Utils.showToast(TestGym.this,
										responseObject.getString("errorMessage"));
								TestGym.this
										.setSupportProgressBarIndeterminateVisibility(false);
							}
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
							Utils.showToast(TestGym.this,
									"Error fetching modules! Please try after sometime.");
						}
						// Runs after both success and JSON failure. Both requests share this one
						// indicator, so it is hidden as soon as either callback finishes.
						TestGym.this
								.setSupportProgressBarIndeterminateVisibility(false);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Utils.showToast(TestGym.this,
								"Error fetching modules! Please try after sometime.");
						TestGym.this
								.setSupportProgressBarIndeterminateVisibility(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(TestGym.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("categoryName", "BANKING");
				params.put("moduleName", "ALL");
				return params;
			}
		};
		// 25 * 1000 gives a 25000 ms timeout per attempt, with Volley's default retry count and
		// backoff multiplier.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// When no network is reported, the request is never queued and neither listener runs, so
		// the spinner must be cleared here instead.
		if (Utils.isNetworkAvailable(TestGym.this)) {
			queue.add(requestObject);
		} else {
			Utils.showToast(TestGym.this,
					"Unable to fetch data, kindly enable internet settings!");
			TestGym.this
					.setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	private void printDebugMessage() {
		System.out.println("abc");

	}

	/**
	 * Fetches the BANKING module list. On success it stores the list in topicArray, caches it
	 * under the per-user key that initData reads, and rebuilds the list adapter.
	 */
	protected void getTestGymModuleProducts() {
		Preferences.getInstance().load(TestGym.this);
		TestGym.this.setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(TestGym.this)
				.getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getModules";
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());
							if (responseObject.has("errorCode")
									&& (responseObject.getInt("errorCode") == 0)) {
								printDebugMessage();
								// Parses the response a second time to get the array. A missing
								// responseObject throws and leads to the error toast, leaving the
								// earlier list on screen.
								topicArray = new JSONObject(response)
										.getJSONArray("responseObject");
								if (topicArray != null
										&& topicArray.length() >= 0) {
									printDebugMessage();
									// cache the module list per user for the next launch
									Cache.Entry entry = new Cache.Entry();
									// Only data is set on the entry. initData reads it back as a
									// string for the same user name.
									entry.data = topicArray.toString()
											.getBytes();
									VolleySingleton
											.getInstance(TestGym.this)
											.getRequestQueue()
											.getCache()
											.put("http://203.0.113.10:8081/mSISServer/rest/service/getModules"
													+ Preferences.getInstance().userName,
													entry);
									testTopicList.invalidateViews();
									listViewAdapter = new TestTopicsListViewAdapter(
											TestGym.this, topicArray);
									testTopicList.setAdapter(listViewAdapter);
									listViewAdapter.notifyDataSetChanged();
								}
							} else {
								Utils.showToast(TestGym.this,
										responseObject.getString("errorMessage"));
								TestGym.this
										.setSupportProgressBarIndeterminateVisibility(false);
							}
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
							Utils.showToast(TestGym.this,
									"Error fetching modules! Please try after sometime.");
						}
						TestGym.this
								.setSupportProgressBarIndeterminateVisibility(false);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Utils.showToast(TestGym.this,
								"Error fetching modules! Please try after sometime.");
						TestGym.this
								.setSupportProgressBarIndeterminateVisibility(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(TestGym.this);
				Map<String, String> params = new HashMap<String, String>();
				// Unlike the product request, only the category is sent.
				params.put("categoryName", "BANKING");
				return params;
			}
		};
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		if (Utils.isNetworkAvailable(TestGym.this)) {
			queue.add(requestObject);
		} else {
			Utils.showToast(TestGym.this,
					"Unable to fetch data, kindly enable internet settings!");
			TestGym.this
					.setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes to the parent activity declared for this screen in the manifest, rather than
			// simply finishing.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Caches the row's button so that findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	static class ViewHolder {
		Button gridItem;
	}

	/**
	 * Adapts a JSONArray of module objects. Each object must have a moduleName, which becomes the
	 * button label and the extra passed to TestGymModuleDetail.
	 */
	public class TestTopicsListViewAdapter extends BaseAdapter {

		public Context context;
		public JSONArray topicsList;
		private LayoutInflater mInflater;

		public TestTopicsListViewAdapter(Context context, JSONArray topics) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.topicsList = topics;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the JSON object at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a fresh row, which is inflated and tagged with its holder.
			// Otherwise the recycled row's holder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.test_gym_module_item,
						null);
				holder = new ViewHolder();
				holder.gridItem = (Button) convertView
						.findViewById(R.id.testTopic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {

				holder.gridItem.setText(topicsList.getJSONObject(position)
						.get("moduleName").toString());
				holder.gridItem.setTypeface(Typefaces.get(TestGym.this,
						"Roboto-Regular"));

				// A new listener replaces the old one on each bind, so a recycled button opens the
				// module at its current position.
				holder.gridItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							Intent intent = new Intent(TestGym.this,
									TestGymModuleDetail.class);
							// The module name is read again at click time from topicsList, the
							// array this adapter was built with, not any newer topicArray.
							intent.putExtra("MODULE_NAME", topicsList
									.getJSONObject(position).get("moduleName")
									.toString());
							startActivity(intent);
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// The count comes straight from the array. Both callers pass an array only after
			// checking that topicArray is not null.
			return topicsList.length();
		}

	}

}

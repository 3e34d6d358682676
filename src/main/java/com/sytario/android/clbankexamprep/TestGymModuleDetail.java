/*
 * Lists the speed-test question sets of one module, named by the MODULE_NAME extra, and sends each
 * row either to a new quiz or to a review of an earlier attempt. onCreate looks up the module's
 * product id through the DAO and wires the row clicks. When the product is not recorded as bought
 * locally, it also calls loadModuleProduct, which POSTs the module name through the shared Volley
 * queue and fills the buy panel from the first product in the reply. loadTests rebuilds the qSet
 * field and the inner adapter together, and onResume runs it again so scores from a finished quiz
 * appear on return. The adapter labels rows as free or paid by position and shows a score for sets
 * already attempted.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.evvorix.bankguide.vo.QSetVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestGymModuleDetail extends ActionBarActivity {
	
	private ListView testList;
	private TestListViewAdapter listViewAdapter;
	/**
	 * Shared by the row click listener and the adapter; loadTests replaces both together, so a
	 * clicked position indexes the same list the adapter is showing.
	 */
	private List<QSetVO> qSet;
	private String moduleName;
	/**
	 * Looked up once in onCreate from the module name, then reused by onResume and by the purchase
	 * listeners built in loadModuleProduct.
	 */
	private String productId;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; it provides the action-bar spinner that
		// loadModuleProduct shows while its request is in flight.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_test_gym_module_products);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		// CUSTOM ACTION BAR
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		// The module name drives the title, the product lookup, the network request and the extras
		// of every intent this screen starts.
		moduleName = this.getIntent().getExtras().getString("MODULE_NAME");
		((TextView) v.findViewById(R.id.actionBarTitle)).setText(moduleName + " - Speed Tests");
		((TextView) v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout) v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#9C27B0")));
		
		DAO dao = new DAO(this);
		productId = dao.getProductIdForModule(moduleName);
		
		// Must be assigned before the first loadTests call below, which sets this list's adapter.
		testList = (ListView) findViewById(R.id.testList);
		testList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DAO dao = new DAO(TestGymModuleDetail.this);
				// Attempted sets open in ViewQuestionSet; all others start TestGymQuiz at the
				// Beginner level. TEST_NAME is the row's displayed label, such as "Speed Test 1",
				// read back from the row view.
				if(dao.checkIfQsetAttempted(qSet.get(position).getqSetId())) {
					Intent i = new Intent(TestGymModuleDetail.this, ViewQuestionSet.class);
					i.putExtra("MODULE_NAME", moduleName);
					i.putExtra("TEST_NAME", ((TextView) view.findViewById(R.id.testName)).getText().toString());
					i.putExtra("QSET_ID", qSet.get(position).getqSetId());
					startActivity(i);
				} else {
					Intent i = new Intent(TestGymModuleDetail.this, TestGymQuiz.class);
					i.putExtra("MODULE_NAME", moduleName);
					i.putExtra("TEST_NAME", ((TextView) view.findViewById(R.id.testName)).getText().toString());
					i.putExtra("DIFFICULTY_LEVEL", "Beginner");
					i.putExtra("QSET_ID", qSet.get(position).getqSetId());
					startActivity(i);
				}
			}
		});
		
		// CHECK IF MODULE IS PURCHASED
		if(!dao.checkIfProductPurchased(productId)) {
			// The network fetch runs only when the product is not yet recorded as bought. It is
			// asynchronous, so the tests below load from the local DAO without waiting for it.
			loadModuleProduct();
		}
		
		loadTests(moduleName);
		
		// LOG TRACK
		AppUsageTrackAPI.trackAppScreenUsage("TEST_GYM-" + moduleName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DAO dao = new DAO(this);
		// Hides the buy panel when this product, or every product, is recorded as purchased.
		// Checking on each resume lets the panel reflect purchases recorded while this activity
		// was paused.
		if(dao.checkIfProductPurchased(productId)) {
			((LinearLayout) findViewById(R.id.buyTestGymProductLayout)).setVisibility(LinearLayout.GONE);
		} else if(dao.checkIfAllProductPurchased()) {
			((LinearLayout) findViewById(R.id.buyTestGymProductLayout)).setVisibility(LinearLayout.GONE);
		}
		
		// Reloading here makes a just-finished quiz's score show; on first start this runs right
		// after the loadTests call in onCreate.
		loadTests(moduleName);
	}
	
	/**
	 * Queries the module's question sets and binds a fresh adapter over them, keeping the qSet
	 * field and the adapter on one list.
	 */
	private void loadTests(String moduleName) {
		DAO dao = new DAO(this);
		qSet = dao.getQSetsForProduct(moduleName);
		listViewAdapter = new TestListViewAdapter(this, qSet);
		testList.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_test_gym_score, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other id is passed to the superclass.
		switch(item.getItemId()) {
		case android.R.id.home :
			NavUtils.navigateUpFromSameTask(TestGymModuleDetail.this);
			break;
			
		case R.id.action_menu_bookmark:
			DAO dao = new DAO(this);
			// The bookmarks screen opens only when the module has at least one bookmarked
			// question; otherwise a toast explains why nothing opened.
			if(dao.getAllBookmarkedQuestions(moduleName).size() > 0) {
				Intent i = new Intent(this, ViewBookmarks.class) ;
				i.putExtra("MODULE_NAME", moduleName);
				startActivity(i);
			} else {
				Utils.showToast(this, "No questions bookmarked in module " + moduleName);
			}
			break ;
			
		default :
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Fetches the module's purchasable product and sets up the buy panel from it. The spinner
	 * turned on here is turned off on the error path, on the no-network path and after the
	 * response handler finishes.
	 */
	protected void loadModuleProduct() {
		Preferences.getInstance().load(this);
		setSupportProgressBarIndeterminateVisibility(true);
		RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getProductsInModule";
		StringRequest requestObject = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					printDebugMessage();
					JSONObject responseObject = new JSONObject(response);
					System.out.println(responseObject.toString());
					// Success needs an errorCode field equal to 0; any other reply shows the
					// server's errorMessage. Only the first element of the responseObject array is
					// read, so an empty array raises a JSONException that is caught below.
					if(responseObject.has("errorCode") && responseObject.getInt("errorCode") == 0) {
						final String productName = responseObject.getJSONArray("responseObject").getJSONObject(0).getString("productTitle");
						final String productPrice = responseObject.getJSONArray("responseObject").getJSONObject(0).getString("productPrice");
						final String difficultyLevel = responseObject.getJSONArray("responseObject").getJSONObject(0).getString("diffcultyLevel");
						final String description = responseObject.getJSONArray("responseObject").getJSONObject(0).getString("description");						
						final String productExpiry = responseObject.getJSONArray("responseObject").getJSONObject(0).getString("productServiceExpiry");
						((LinearLayout) findViewById(R.id.buyTestGymProductLayout)).setEnabled(true);
						
						((TextView) findViewById(R.id.productTitle)).setText(productName);
						// The literal text "null" is treated like an empty description, so the
						// description view is hidden instead of showing it.
						if(description != null && !description.equals("null") && !description.equals("")) {
							((TextView) findViewById(R.id.productDesc)).setText(description);
						} else {
							((TextView) findViewById(R.id.productDesc)).setVisibility(TextView.GONE);
						}
						((TextView) findViewById(R.id.productPrice)).setText(getResources().getString(R.string.Rs) + " " + productPrice);
						
						((LinearLayout) findViewById(R.id.buyTestGymProductLayout)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Preferences.getInstance().load(TestGymModuleDetail.this);
								Intent i = new Intent(TestGymModuleDetail.this, OrderSummary.class);
								i.putExtra("MODULE_NAME", moduleName);
								i.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
								i.putExtra("PRODUCT_ID", productId);
								i.putExtra("PRODUCT_NAME", productName);
								i.putExtra("PRODUCT_PRICE", productPrice);
								i.putExtra("PRODUCT_EXPIRY", productExpiry);
								i.putExtra("PRODUCT_DESCRIPTION", description);
								i.putExtra("PRODUCT_URL", "");
								i.putExtra("PRODUCT_TYPE", "");
								startActivity(i);
							}
						});
						
						// The panel and the direct-buy view both start OrderSummary with the same
						// product extras, passing an empty URL and an empty type.
						findViewById(R.id.directBuyTestGym).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent ( TestGymModuleDetail.this, OrderSummary.class) ;
								i.putExtra("MODULE_NAME", moduleName);
								i.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
								i.putExtra("PRODUCT_ID", productId);
								i.putExtra("PRODUCT_NAME", productName);
								i.putExtra("PRODUCT_PRICE", productPrice);
								i.putExtra("PRODUCT_DESCRIPTION", description);
								i.putExtra("PRODUCT_EXPIRY", productExpiry);
								i.putExtra("PRODUCT_URL", "");
								i.putExtra("PRODUCT_TYPE", "");
								startActivity(i);								
							}
						});
						
						DAO dao = new DAO(TestGymModuleDetail.this);
						
						// Three cases send the user to GetTestsInProduct with the product's
						// details. The first is a product purchased locally but not downloaded.
						// The second is one the server marks isPurchased "1" but that is not
						// recorded locally. The third is one not recorded locally while the
						// studentType contains "CR" or every product is already purchased. In all
						// other cases the buy panel simply stays shown.
						if(dao.ifProductPurchasedNotDownloaded(productId)) {
							Intent i = new Intent(TestGymModuleDetail.this, GetTestsInProduct.class);
				    		i.putExtra("MODULE_NAME", moduleName);
				    		i.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
				    		i.putExtra("PRODUCT_ID", productId);
				    		i.putExtra("PRODUCT_NAME", productName);
				    		i.putExtra("PRODUCT_PRICE", productPrice);
				    		i.putExtra("PRODUCT_EXPIRY", productExpiry);
				    		startActivity(i);
						} else if(responseObject.getJSONArray("responseObject").getJSONObject(0).getString("isPurchased").equals("1") 
								&& !dao.checkIfProductPurchased(productId)) {
				    		Intent i = new Intent(TestGymModuleDetail.this, GetTestsInProduct.class);
				    		i.putExtra("MODULE_NAME", moduleName);
				    		i.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
				    		i.putExtra("PRODUCT_ID", productId);
				    		i.putExtra("PRODUCT_NAME", productName);
				    		i.putExtra("PRODUCT_PRICE", productPrice);
				    		i.putExtra("PRODUCT_EXPIRY", productExpiry);
				    		startActivity(i);
							
						} else if((Preferences.getInstance().studentType.contains("CR") && !dao.checkIfProductPurchased(productId)) 
								|| (dao.checkIfAllProductPurchased() && !dao.checkIfProductPurchased(productId))) {
				    		Intent i = new Intent(TestGymModuleDetail.this, GetTestsInProduct.class);
				    		i.putExtra("MODULE_NAME", moduleName);
				    		i.putExtra("DIFFICULTY_LEVEL", difficultyLevel);
				    		i.putExtra("PRODUCT_ID", productId);
				    		i.putExtra("PRODUCT_NAME", productName);
				    		i.putExtra("PRODUCT_PRICE", productPrice);
				    		i.putExtra("PRODUCT_EXPIRY", productExpiry);
				    		startActivity(i);
						} 
					} else {
						Utils.showToast(TestGymModuleDetail.this, responseObject.getString("errorMessage"));
						setSupportProgressBarIndeterminateVisibility(false);
					}
				} catch(JSONException e) {
					// A malformed reply shows a generic toast; the spinner is still hidden after
					// the catch.
					e.printStackTrace();
					Utils.showToast(TestGymModuleDetail.this, "Error fetching modules! Please try after sometime.");
				}

				setSupportProgressBarIndeterminateVisibility(false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
		    	Utils.showToast(TestGymModuleDetail.this, "Error fetching modules! Please try after sometime.");
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(TestGymModuleDetail.this);
				Map<String, String> params = new HashMap<String, String>();
				params.put("categoryName", "BANKING");
				params.put("moduleName", moduleName);
				return params;
			}
		};

		// 25000 ms timeout, one retry and a backoff multiplier of 1, so the retry also gets a 25 s
		// timeout.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1f));
		// The request is queued only when a network is available; otherwise a toast asks the user
		// to enable it and the spinner is hidden at once.
		if(Utils.isNetworkAvailable(this)) {
			queue.add(requestObject);
		} else {
			Utils.showToast(this, "Unable to fetch data, kindly enable internet settings!");
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	private void printDebugMessage() {
		System.out.println("abc");
	}
	
	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		TextView testName;
		TextView testType;
		TextView testScore;
		TextView testAction;
		LinearLayout testScoreLayout;
	}
	
	/**
	 * Binds the question sets into list rows, each item's id being its position; it reads the
	 * attempt state from the DAO for each row as the row is drawn.
	 */
	public class TestListViewAdapter extends BaseAdapter {
		public List<QSetVO> qSetList;
		private LayoutInflater mInflater ;
		public Context context;

		public TestListViewAdapter( Context context, List<QSetVO> qSetList ) {
			mInflater = LayoutInflater.from(context) ;
			this.context = context;
			this.qSetList = qSetList;
		}

		@Override
		public int getCount() {
			return qSetList.size() ;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem( int position ) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId( int position ) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {

			// A ViewHolder keeps references to children views to avoid unnecessary calls
			// to findViewById() on each row.

			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when convertView is null.

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.testgymlistitem, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data list item.

				holder = new ViewHolder();
				holder.testName = (TextView) convertView.findViewById(R.id.testName);
				holder.testType = (TextView) convertView.findViewById(R.id.testType);
				holder.testAction = (TextView) convertView.findViewById(R.id.testAction);
				holder.testScore = (TextView) convertView.findViewById(R.id.testScore);
				holder.testScoreLayout = (LinearLayout) convertView.findViewById(R.id.testScoreLayout);
				
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the row's views.
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled rows keep their old text, so every field is cleared before it is filled
			// again.
			holder.testName.setText("");
			holder.testAction.setText("");
			holder.testScore.setText("");
			holder.testType.setText("");
			
			// The first five positions are free tests numbered 1 to 5, and later positions restart
			// the numbering for paid tests. For example, position 5 shows "Speed Test 1 (Paid)"
			// and position 7 shows "Speed Test 3 (Paid)".
			if(position <= 4) {
				holder.testName.setText("Speed Test " + (position + 1));
				holder.testType.setText("(Free)");
				holder.testType.setTextColor(Color.parseColor("#e67e22"));
			} else if(position > 4){
				holder.testName.setText("Speed Test " + ((position + 1) - 5));
				holder.testType.setText("(Paid)");
				holder.testType.setTextColor(Color.parseColor("#16a085"));
			}
			
			DAO dao = new DAO(TestGymModuleDetail.this);
			// Attempted sets show a score and "View Attempt". Otherwise the score layout is made
			// INVISIBLE, which keeps its space so rows stay aligned.
			if(dao.checkIfQsetAttempted(qSetList.get(position).getqSetId())) {
				holder.testScoreLayout.setVisibility(LinearLayout.VISIBLE);
				holder.testAction.setText("View Attempt");
				// The total is correct plus incorrect plus unattempted, with a null unattempted
				// count read as 0. For example, 7 correct, 2 incorrect and a null unattempted
				// count display "7/9".
				int iCount = Integer.parseInt(qSetList.get(position).getCorrectCount()) + Integer.parseInt(qSetList.get(position).getInCorrectCount()) + ( qSetList.get(position).getUnattemptedCount() == null ? 0 : Integer.parseInt(qSetList.get(position).getUnattemptedCount()) );
				holder.testScore.setText(qSetList.get(position).getCorrectCount() + "/" + Integer.toString(iCount));
			} else {
				holder.testAction.setText("Take Test");
				holder.testScoreLayout.setVisibility(LinearLayout.INVISIBLE);
			}
			holder.testName.setTypeface(Typefaces.get(TestGymModuleDetail.this, "Roboto-Regular"));
			return convertView;
		}
	}

}

/*
 * Fetches the signed-in user's paid e-book catalogue from a server with a Volley POST and lists it
 * in a ListView through the inner EBooksListViewAdapter. The host activity must be attached first:
 * onAttach stores it in instance, which every request, toast, DAO, Picasso call and intent later
 * uses as its Context. onCreateView inflates the layout and starts getEpubList, whose response
 * callback stores the parsed product array in ePubArray and installs a fresh adapter. The adapter
 * binds each row through a ViewHolder. A tap on any of four row views checks the local purchase
 * record, the server's isPurchased flag and whether the epub file is on disk, then opens the
 * reader, the product download screen or the payment screen. initData rebuilds the list from
 * Volley's cache, and getAndShowAds fills or hides the footer image.
 */
package com.evvorix.bankguide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.sytario.android.clbankexamprep.GetEbookProduct;
import com.sytario.android.clbankexamprep.Index;
import com.sytario.android.clbankexamprep.PaymentActivity;
import com.sytario.android.clbankexamprep.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment for the paid e-book list; all its state lives in the fields below and is filled
 * in lifecycle order: attach, create view, then the asynchronous response.
 */
public class PaidEBooksFragment extends Fragment {
	/**
	 * Host activity captured in onAttach; null until then, so any method that uses it must run
	 * after attach.
	 */
	private ActionBarActivity instance;
	private ListView booksList;
	/**
	 * Kept after onCreateView so the ad callback can still look up the footer image when its
	 * response arrives later.
	 */
	private View rootView;
	/**
	 * Latest product array, replaced by each successful list response or by initData; the adapter
	 * gets this reference when it is built.
	 */
	private JSONArray ePubArray;

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them from
	 * saved state.
	 */
	public PaidEBooksFragment() {
	}

	/**
	 * Runs before onCreateView; the cast throws ClassCastException if the host is not an
	 * ActionBarActivity.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.instance = ((ActionBarActivity) activity);
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		this.rootView = inflater.inflate(R.layout.listlayout,
				container, false);
		this.booksList = ((ListView) this.rootView.findViewById(R.id.dataList));
		// The empty view stays visible while no adapter is set or the adapter reports zero rows,
		// which covers the wait for the response.
		this.booksList.setEmptyView(this.rootView.findViewById(R.id.empty));
		// Asynchronous; returns at once and the list is filled later in the response callback on
		// the main thread.
		getEpubList();
		AppUsageTrackAPI.trackAppScreenUsage("BANKING_EBOOKS");
		return this.rootView;
	}

	/**
	 * Rebuilds the list from the response Volley cached for the same request URL, so the cache key
	 * string must match the URL used in getEpubList character for character.
	 */
	private void initData() {
		try {
			Cache.Entry entry = VolleySingleton
					.getInstance(this.instance)
					.getRequestQueue()
					.getCache()
					.get("https://203.0.113.10:8081/mSISServer/rest/service/getEpubProductListByApp");
			// No cache entry means nothing was stored; clearing the array stops the adapter step
			// below from reusing an older list.
			if (entry == null) {
				this.ePubArray = null;
			} else {
				// Decodes the cached body with the platform default charset and parses it as a
				// JSON array; a parse failure lands in the catch and leaves ePubArray as it was.
				ePubArray = new JSONArray(new String(entry.data));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The adapter is replaced only when an array is available; otherwise the list keeps
		// whatever it showed.
		if (ePubArray != null) {
			EBooksListViewAdapter adapter = new EBooksListViewAdapter(
					this.instance, this.ePubArray);
			this.booksList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fetches ads and shows only the first ad's image in the footer, or hides the footer when the
	 * server returns an empty ad list; network failures change nothing.
	 */
	private void getAndShowAds() {
		RequestQueue queue = VolleySingleton.getInstance(
				this.instance).getRequestQueue();
		StringRequest requestObject = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:8081/mSISServer/rest/service/getAds",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							// The body must be a JSON object; any other text throws here and is
							// only logged.
							JSONObject responseObject = new JSONObject(
									response);
							// A response without errorCode, or with a non-zero code, leaves the
							// footer image as the layout defined it.
							if (responseObject.has("errorCode")) {
								int errorCode = responseObject.getInt("errorCode");
								if (errorCode == 0) {
									JSONArray adArray = responseObject
											.getJSONArray("responseObject");
									// Only index zero is used; with three ads returned, only the
									// first adURL is loaded. The logo shows while loading and if
									// loading fails.
									if (adArray.length() > 0)
										Picasso.with(PaidEBooksFragment.this.instance)
												.load(adArray
														.getJSONObject(0)
														.getString("adURL"))
												.placeholder(R.drawable.logo)
												.error(R.drawable.logo)
												.into((ImageView) PaidEBooksFragment.this.rootView
														.findViewById(R.id.compendiumFooter));
									else
										((ImageView) PaidEBooksFragment.this.rootView
												.findViewById(R.id.compendiumFooter))
												.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new Response.ErrorListener() {
					// Errors are ignored, so a timeout or an HTTP error leaves the footer
					// untouched.
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			// Volley calls getParams when it builds the POST body and form-encodes these pairs
			// into it.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appScreen", "GKDAY");
				params.put("examCategory", "MBA");
				return params;
			}
		};
		// Timeout starts at 15000 ms; Volley adds timeout times the backoff multiplier after each
		// retry, so with the default multiplier of 1 a retry waits 30000 ms.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(15000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Without a network the request is never queued and no message is shown.
		if (Utils.isNetworkAvailable(this.instance)) {
			queue.add(requestObject);
		}

	}

	/**
	 * Loads the paid e-book list for the current user. Success with errorCode 0 installs a new
	 * adapter, while a server error shows the server's message. A malformed body or a network
	 * failure shows a fixed toast, and being offline shows a toast without sending anything.
	 */
	protected void getEpubList() {
		// Loads the stored preferences before the request is built; getParams loads them again
		// when the body is created.
		Preferences.getInstance().load(this.instance);
		RequestQueue queue = VolleySingleton.getInstance(
				this.instance).getRequestQueue();
		StringRequest requestData = new StringRequest(
				Request.Method.POST,
				"https://203.0.113.10:8081/mSISServer/rest/service/getEpubProductListByApp",
				new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							// Writes a fixed marker to standard output at the start of each
							// response.
							printDebugMessage();
							JSONObject responseObject = new JSONObject(
									response);
							System.out.println(responseObject.toString());
							// The && short-circuits, so getInt runs only when the key exists and a
							// missing errorCode falls to the else branch.
							if (responseObject.has("errorCode")
									&& responseObject.getInt("errorCode") == 0) {
								// getJSONObject and getJSONArray throw JSONException when
								// responseObject or paidEpubList is missing, which sends control
								// to the catch and its toast.
								ePubArray = responseObject
										.getJSONObject("responseObject")
										.getJSONArray("paidEpubList");
								// An empty paidEpubList passes this test, so zero rows are
								// installed and the empty view shows.
								if (ePubArray != null
										&& ePubArray.length() >= 0) {
									// A new adapter is built for each response and holds this
									// array, so later changes to the field do not reach an adapter
									// already installed.
									PaidEBooksFragment.EBooksListViewAdapter adapter = new PaidEBooksFragment.EBooksListViewAdapter(
											PaidEBooksFragment.this.instance,
											PaidEBooksFragment.this.ePubArray);
									PaidEBooksFragment.this.booksList
											.setAdapter(adapter);
									adapter
											.notifyDataSetChanged();
								}

							} else {
								// Server-reported errors arrive here; if errorMessage is also
								// absent, getString throws and the catch shows the generic toast
								// instead.
								printDebugMessage();
								Utils.showToast(instance,
										responseObject.getString("errorMessage"));
							}
						} catch (JSONException e) {
							// Any JSON shape problem, including a missing key in the success path,
							// ends here; the list keeps its previous adapter.
							e.printStackTrace();
							Utils.showToast(PaidEBooksFragment.this.instance,
									"Error fetching books! Please try after sometime.");
						}
					}
				}, new Response.ErrorListener() {
					// Volley errors such as a timeout after the retries, no connection or a
					// non-2xx status all produce the same toast and leave the list unchanged.
					public void onErrorResponse(VolleyError error) {
						printDebugMessage();
						Utils.showToast(PaidEBooksFragment.this.instance,
								"Error fetching modules! Please try after sometime.");
					}
				}) {
			// Preferences are reloaded when Volley builds the body, so userId is read at send time
			// rather than when the request was created.
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(PaidEBooksFragment.this.instance);
				Map<String, String> params = new HashMap<String, String>();
				params.put("appName", "Bank Exams Guide");
				params.put("userId", Preferences.getInstance().userId);
				return params;
			}
		};
		// Starts at 25000 ms; with the default backoff multiplier of 1, a retry waits 50000 ms.
		requestData.setRetryPolicy(new DefaultRetryPolicy(25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The toast in the else branch is the only feedback when offline; nothing is queued and
		// the empty view stays visible.
		if (Utils.isNetworkAvailable(this.instance)) {
			queue.add(requestData);
		} else {
			Utils.showToast(this.instance,
					"Unable to fetch data, kindly enable internet settings!");
		}
	}

	/**
	 * Prints a fixed marker to standard output; called from the response and error callbacks of
	 * getEpubList.
	 */
	private void printDebugMessage() {
		System.out.println("abc");
	}

	/**
	 * Inner (non-static) so its listeners can use the fragment's instance and startActivity. Each
	 * position indexes straight into the JSON array, one row per array element.
	 */
	public class EBooksListViewAdapter extends BaseAdapter {
		public Context context;
		/**
		 * Shadows the fragment field of the same name; the bare ePubArray references inside
		 * getView's listeners resolve to this adapter field.
		 */
		public JSONArray ePubArray;
		private LayoutInflater mInflater;

		/**
		 * A null array would make getCount throw NullPointerException as soon as the list asks for
		 * rows.
		 */
		public EBooksListViewAdapter(Context context, JSONArray array) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.ePubArray = array;
		}

		public int getCount() {
			return this.ePubArray.length();
		}

		/**
		 * Returns the position itself as a boxed Integer, not the JSON object, so callers must
		 * index ePubArray themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Ids equal positions, so ids change whenever the array is replaced.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standard ViewHolder recycling. A new row is inflated and its child views looked up once;
		 * a recycled row reuses the holder stored in its tag. Text, images and all four listeners
		 * are set again on every call, so a recycled row never keeps the previous position's
		 * handlers. position is final so the anonymous listeners can capture it.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PaidEBooksFragment.ViewHolder viewHolder;
			if (convertView == null) {
				// Inflated with a null parent, so layout_ attributes on the item layout's root are
				// not applied.
				convertView = this.mInflater.inflate(R.layout.ebook_list_item,
						null);
				viewHolder = new PaidEBooksFragment.ViewHolder();
				viewHolder.bookThumbnail = ((ImageView) convertView.findViewById(R.id.ebookThumbnail));
				viewHolder.bookTitle = ((TextView) convertView
						.findViewById(R.id.ebookTitle));
				viewHolder.bookDescription = ((TextView) convertView
						.findViewById(R.id.ebookDescription));
				viewHolder.actionImage = ((ImageView) convertView
						.findViewById(R.id.actionImage));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PaidEBooksFragment.ViewHolder) convertView
						.getTag();
			}
			// A missing key in any element throws partway through binding; the remaining steps are
			// skipped, and a recycled row can keep text or an icon from the element it showed
			// before.
			try {
				// Only spaces are escaped before loading; a bookURL of "My Book.png" becomes
				// "My%20Book.png", and other characters are passed through unchanged.
				Picasso.with(PaidEBooksFragment.this.instance)
						.load(this.ePubArray.getJSONObject(position)
								.getString("bookURL").replaceAll(" ", "%20"))
						.into(viewHolder.bookThumbnail);
				// Fonts are looked up by name through Typefaces on every bind.
				viewHolder.bookTitle.setTypeface(Typefaces.get(
						PaidEBooksFragment.this.instance, "Roboto-Bold"));
				viewHolder.bookDescription.setTypeface(Typefaces.get(
						PaidEBooksFragment.this.instance, "Roboto-Regular"));
				viewHolder.bookTitle.setText(this.ePubArray
						.getJSONObject(position).getString("productTitle"));
				// The description is rendered as HTML, so tags such as bold or line breaks appear
				// as styling rather than literal text.
				viewHolder.bookDescription
						.setText(Html.fromHtml(this.ePubArray.getJSONObject(
								position).getString("description")));
				// A tap opens the downloaded book, re-fetches it, or starts the
				// payment flow, depending on the purchase and download state.
				viewHolder.bookThumbnail
						.setOnClickListener(new View.OnClickListener() {
							// The branches are tested in order and the first match wins. A local
							// purchase record plus a file on disk opens the reader. A local record
							// without the file opens GetEbookProduct flagged as already added. A
							// server flag of "1" without a local record opens GetEbookProduct
							// unflagged, and a server flag of "0" opens PaymentActivity. Any other
							// state, such as no local record and an isPurchased value other than
							// "0" or "1", does nothing.
							public void onClick(View v) {
								try {
									Preferences.getInstance().load(
											PaidEBooksFragment.this.instance);
									// The path is plain concatenation: with downloadDirectoryPath
									// "/sdcard/app/" and ePubURL ending in "/Guide.epub", it gives
									// "/sdcard/app/epub/Guide.epub". The directory value must end
									// with a separator for "epub" to become a subdirectory.
									String fileP = Preferences.getInstance().downloadDirectoryPath
											+ "epub/" + new File(ePubArray.getJSONObject(position).getString("ePubURL")).getName();
									File localFile = new File(fileP);
									// A DAO is created per tap, and checkIfProductPurchased may be
									// queried up to three times as the branch conditions are
									// evaluated.
									DAO localDAO = new DAO(
											PaidEBooksFragment.this.instance);
									String subFilePath;
									if ((localDAO
											.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
													.getJSONObject(position)
													.getString("productId")))
											&& (localFile.exists())) {
										String filePath = PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
												.getJSONObject(position)
												.getString("ePubURL");
										// Keeps the leading slash, so "…/Guide.epub" yields
										// "/Guide.epub" and the reader path equals fileP. ePubURL
										// must contain "/": substring(-1) throws
										// StringIndexOutOfBoundsException, which the JSONException
										// catch does not handle.
										subFilePath = filePath.substring(filePath
												.lastIndexOf("/"));
										Preferences.getInstance().load(
												PaidEBooksFragment.this.instance);
										// The reader activity receives the product title and the
										// absolute path of the local epub.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												Index.class);
										intent
												.putExtra(
														"FILE_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent
												.putExtra(
														"FILE_PATH",
														Preferences
																.getInstance().downloadDirectoryPath
																+ "epub"
																+ subFilePath);
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if ((localDAO
											.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
													.getJSONObject(position)
													.getString("productId")))
											&& (!localFile.exists())) {
										// Bought according to the local record but the file is not
										// on disk, so the product screen is opened to fetch it
										// again.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												GetEbookProduct.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										// This extra separates the local-record case from the
										// server-flag case below, which opens the same screen
										// without it.
										intent.putExtra(
												"IS_EBOOK_PRODUCT_ADDED", "Y");
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if ((PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
											.getJSONObject(position)
											.getString("isPurchased")
											.equals("1"))
											&& (!localDAO
													.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
															.getJSONObject(
																	position)
															.getString(
																	"productId")))) {
										// The server says the product is bought but no local
										// record exists, so the product screen is opened without
										// the added flag.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												GetEbookProduct.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if (PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
											.getJSONObject(position)
											.getString("isPurchased")
											.equals("0")) {
										// Not bought: the payment screen gets the same product
										// extras plus PRODUCT_TYPE, which only this branch sends.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												PaymentActivity.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										intent.putExtra("PRODUCT_TYPE",
												"Ebook");
										PaidEBooksFragment.this
												.startActivity(intent);
										return;
									}
								} catch (JSONException e) {
									// A missing key in the element ends the tap after the stack
									// trace, without starting any activity.
									e.printStackTrace();
								}
							}
						});
				viewHolder.bookDescription
						.setOnClickListener(new View.OnClickListener() {
							// Same four-way decision as the thumbnail tap; the four row listeners
							// are copies, so a change to the routing has to be repeated in each.
							public void onClick(View v) {
								try {
									Preferences.getInstance().load(
											PaidEBooksFragment.this.instance);
									// Same local file path as in the thumbnail handler, built from
									// the file name at the end of ePubURL.
									String fileP = Preferences.getInstance().downloadDirectoryPath
											+ "epub/" + new File(ePubArray.getJSONObject(position).getString("ePubURL")).getName();
									File localFile = new File(fileP);
									DAO localDAO = new DAO(
											PaidEBooksFragment.this.instance);
									String subFilePath;
									if ((localDAO
											.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
													.getJSONObject(position)
													.getString("productId")))
											&& (localFile.exists())) {
										String filePath = PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
												.getJSONObject(position)
												.getString("ePubURL");
										// Leading slash kept, so "epub" plus this part equals the
										// checked path; ePubURL needs a "/" here.
										subFilePath = filePath.substring(filePath
												.lastIndexOf("/"));
										Preferences.getInstance().load(
												PaidEBooksFragment.this.instance);
										// Opens the downloaded book in the reader with its title
										// and path.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												Index.class);
										intent
												.putExtra(
														"FILE_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent
												.putExtra(
														"FILE_PATH",
														Preferences
																.getInstance().downloadDirectoryPath
																+ "epub"
																+ subFilePath);
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if ((localDAO
											.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
													.getJSONObject(position)
													.getString("productId")))
											&& (!localFile.exists())) {
										// Local record without the file: the product screen
										// re-fetches it, marked as already added.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												GetEbookProduct.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										intent.putExtra(
												"IS_EBOOK_PRODUCT_ADDED", "Y");
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if ((PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
											.getJSONObject(position)
											.getString("isPurchased")
											.equals("1"))
											&& (!localDAO
													.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
															.getJSONObject(
																	position)
															.getString(
																	"productId")))) {
										// Server flag "1" but no local record: the product screen
										// without the added marker.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												GetEbookProduct.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if (PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
											.getJSONObject(position)
											.getString("isPurchased")
											.equals("0")) {
										// Server flag "0": start the payment flow for this e-book.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												PaymentActivity.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										intent.putExtra("PRODUCT_TYPE",
												"Ebook");
										PaidEBooksFragment.this
												.startActivity(intent);
										return;
									}
								} catch (JSONException e) {
									// A missing key in the element only logs and ignores the tap.
									e.printStackTrace();
								}
							}
						});
				viewHolder.bookTitle
						.setOnClickListener(new View.OnClickListener() {
							// Title tap, routed exactly like the thumbnail and description taps.
							public void onClick(View v) {
								try {
									Preferences.getInstance().load(
											PaidEBooksFragment.this.instance);
									// Target file is downloadDirectoryPath + "epub/" + the last
									// path segment of ePubURL.
									String fileP = Preferences.getInstance().downloadDirectoryPath
											+ "epub/" + new File(ePubArray.getJSONObject(position).getString("ePubURL")).getName();
									File localFile = new File(fileP);
									DAO localDAO = new DAO(
											PaidEBooksFragment.this.instance);
									String subFilePath;
									if ((localDAO
											.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
													.getJSONObject(position)
													.getString("productId")))
											&& (localFile.exists())) {
										String filePath = PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
												.getJSONObject(position)
												.getString("ePubURL");
										// Same slash-inclusive suffix as the other handlers; needs
										// a "/" in ePubURL.
										subFilePath = filePath.substring(filePath
												.lastIndexOf("/"));
										Preferences.getInstance().load(
												PaidEBooksFragment.this.instance);
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												Index.class);
										intent
												.putExtra(
														"FILE_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent
												.putExtra(
														"FILE_PATH",
														Preferences
																.getInstance().downloadDirectoryPath
																+ "epub"
																+ subFilePath);
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if ((localDAO
											.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
													.getJSONObject(position)
													.getString("productId")))
											&& (!localFile.exists())) {
										// Purchased locally, file absent: product screen with
										// IS_EBOOK_PRODUCT_ADDED set to "Y".
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												GetEbookProduct.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										intent.putExtra(
												"IS_EBOOK_PRODUCT_ADDED", "Y");
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if ((PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
											.getJSONObject(position)
											.getString("isPurchased")
											.equals("1"))
											&& (!localDAO
													.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
															.getJSONObject(
																	position)
															.getString(
																	"productId")))) {
										// Server reports a purchase the local database lacks:
										// product screen without the added marker.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												GetEbookProduct.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if (PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
											.getJSONObject(position)
											.getString("isPurchased")
											.equals("0")) {
										// Not purchased: payment screen, with PRODUCT_TYPE marking
										// the item as an e-book.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												PaymentActivity.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										intent.putExtra("PRODUCT_TYPE",
												"Ebook");
										PaidEBooksFragment.this
												.startActivity(intent);
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				viewHolder.actionImage
						.setOnClickListener(new View.OnClickListener() {
							// Action-icon tap, the fourth copy of the same routing; its icon below
							// reflects the same purchase state.
							public void onClick(View v) {
								try {
									Preferences.getInstance().load(
											PaidEBooksFragment.this.instance);
									// File name taken from ePubURL and placed under the "epub"
									// folder of the download directory.
									String fileP = Preferences.getInstance().downloadDirectoryPath
											+ "epub/" + new File(ePubArray.getJSONObject(position).getString("ePubURL")).getName();
									File localFile = new File(fileP);
									DAO localDAO = new DAO(
											PaidEBooksFragment.this.instance);
									String subFilePath;
									if ((localDAO
											.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
													.getJSONObject(position)
													.getString("productId")))
											&& (localFile.exists())) {
										String filePath = PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
												.getJSONObject(position)
												.getString("ePubURL");
										// Suffix includes the slash so the rebuilt path matches
										// the one checked with exists().
										subFilePath = filePath.substring(filePath
												.lastIndexOf("/"));
										Preferences.getInstance().load(
												PaidEBooksFragment.this.instance);
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												Index.class);
										intent
												.putExtra(
														"FILE_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent
												.putExtra(
														"FILE_PATH",
														Preferences
																.getInstance().downloadDirectoryPath
																+ "epub"
																+ subFilePath);
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if ((localDAO
											.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
													.getJSONObject(position)
													.getString("productId")))
											&& (!localFile.exists())) {
										// Local purchase without a file on disk: the product
										// screen is asked to fetch it again.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												GetEbookProduct.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										intent.putExtra(
												"IS_EBOOK_PRODUCT_ADDED", "Y");
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if ((PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
											.getJSONObject(position)
											.getString("isPurchased")
											.equals("1"))
											&& (!localDAO
													.checkIfProductPurchased(PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
															.getJSONObject(
																	position)
															.getString(
																	"productId")))) {
										// Server flag "1" with no local record: the product screen
										// without the added marker.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												GetEbookProduct.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										PaidEBooksFragment.this
												.startActivity(intent);
									} else if (PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
											.getJSONObject(position)
											.getString("isPurchased")
											.equals("0")) {
										// Server flag "0": the payment flow receives the product
										// details.
										Intent intent = new Intent(
												PaidEBooksFragment.this.instance,
												PaymentActivity.class);
										intent.putExtra("MODULE_NAME",
												"Banking eBooks");
										intent.putExtra(
												"DIFFICULTY_LEVEL", "");
										intent.putExtra("PRODUCT_ID",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("productId"));
										intent
												.putExtra(
														"PRODUCT_NAME",
														PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
																.getJSONObject(
																		position)
																.getString(
																		"productTitle"));
										intent.putExtra(
												"PRODUCT_PRICE",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productPrice"));
										intent.putExtra(
												"PRODUCT_EXPIRY",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString(
																"productServiceExpiry"));
										intent.putExtra(
												"PRODUCT_URL",
												PaidEBooksFragment.EBooksListViewAdapter.this.ePubArray
														.getJSONObject(position)
														.getString("ePubURL"));
										intent.putExtra("PRODUCT_TYPE",
												"Ebook");
										PaidEBooksFragment.this
												.startActivity(intent);
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				// Chooses the row icon. date_icon shows only when there is no local purchase
				// record and isPurchased is not "1". Otherwise the next-item arrow shows. For
				// example, isPurchased "0" with no record gives date_icon, while isPurchased "1"
				// gives the arrow even before the local record exists.
				DAO localDAO = new DAO(PaidEBooksFragment.this.instance);
				if ((!localDAO.checkIfProductPurchased(this.ePubArray
						.getJSONObject(position).getString("productId")))
						&& (!this.ePubArray.getJSONObject(position)
								.getString("isPurchased").equals("1"))) {
					viewHolder.actionImage.setImageResource(R.drawable.date_icon);
				} else {
					viewHolder.actionImage
							.setImageResource(R.drawable.ic_action_next_item);
				}

			} catch (JSONException e) {
				// A missing key skips the rest of the binding but still returns the row.
				e.printStackTrace();
			}

			// The row is returned even after a partial bind, so the list never receives null.
			return convertView;
		}
	}

	/**
	 * Holds the four child views found once per inflated row; stored in the row's tag so recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView actionImage;
		TextView bookDescription;
		ImageView bookThumbnail;
		TextView bookTitle;
	}


}

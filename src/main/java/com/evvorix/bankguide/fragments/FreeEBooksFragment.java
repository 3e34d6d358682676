/*
 * Shows a list of free e-books fetched from a remote service and lets the user open or download
 * each one. onAttach keeps the host activity, and onCreateView inflates the list layout and starts
 * getEpubList. getEpubList posts a Volley request and, on success, caches the returned array and
 * sets an EBooksListViewAdapter on the list. The adapter binds each JSON entry to a recycled row
 * through ViewHolder. Its click listeners check whether the book file already exists under the
 * download directory, opening it in Index if so and starting GetFreeEbookProduct if not.
 * getAndShowAds separately fills a footer image from another request.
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
import com.evvorix.bankguide.utils.AppUsageTrackAPI;
import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;
import com.evvorix.bankguide.utils.Utils;
import com.evvorix.bankguide.utils.VolleySingleton;
import com.sytario.android.clbankexamprep.GetFreeEbookProduct;
import com.sytario.android.clbankexamprep.Index;
import com.sytario.android.clbankexamprep.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeEBooksFragment extends Fragment {
	
	/**
	 * Host activity, set in onAttach, which runs before onCreateView. It serves as the Context for
	 * Volley, Picasso, Preferences, toasts and intents.
	 */
	private ActionBarActivity instance;
	private ListView booksList;
	/**
	 * Latest array from a successful response. Each new adapter gets this reference.
	 */
	private JSONArray ePubArray;
	/**
	 * Kept as a field so that response callbacks arriving after onCreateView returns can still
	 * find views such as the footer image.
	 */
	private  View rootView;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be an ActionBarActivity; any other activity throws
		// ClassCastException here.
		instance = (ActionBarActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		rootView  = inflater.inflate(R.layout.listlayout, container, false);
		
		booksList = (ListView) rootView.findViewById(R.id.dataList);
		// The empty view shows while the adapter has no rows: before a response arrives, after a
		// failure, or when the service returns no books.
		booksList.setEmptyView(rootView.findViewById(R.id.empty));

		// The request is asynchronous, so the list starts empty and fills in from the response
		// listener.
		getEpubList();

		AppUsageTrackAPI.trackAppScreenUsage("BANKING_EBOOKS");

		return rootView;
	}
	
	/**
	 * Posts to the ads endpoint. When errorCode is 0 and the array is non-empty, Picasso loads the
	 * first entry's adURL into the footer, using the logo as both placeholder and error image. An
	 * empty array hides the footer. A missing or non-zero errorCode, or a network error, leaves
	 * the footer unchanged.
	 */
	private void getAndShowAds() {
		RequestQueue queue = VolleySingleton.getInstance(instance)
				.getRequestQueue();
		String url = "http://203.0.113.10:8081/mSISServer/rest/service/getAds";
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							// With short-circuit evaluation, a missing errorCode skips getInt, so
							// no JSONException is thrown and nothing happens.
							if (responseObject.has("errorCode")
									&& responseObject.getInt("errorCode") == 0) {
								JSONArray adArray = responseObject.getJSONArray("responseObject");
								if (adArray.length() > 0) {
									Picasso.with(instance).load(adArray.getJSONObject(0).getString("adURL"))
											.placeholder(R.drawable.logo)
											.error(R.drawable.logo)
											.into((ImageView) rootView.findViewById(R.id.compendiumFooter));
								} else {
									((ImageView) rootView.findViewById(R.id.compendiumFooter)).setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("appScreen", "GKDAY");
				params.put("examCategory", "MBA");
				return params;
			}
		};
		// Each attempt waits 15000 ms; the retry count and backoff use Volley's defaults.
		requestObject.setRetryPolicy(new DefaultRetryPolicy(
				15000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Without a network the request is not queued, and the user sees nothing.
		if (Utils.isNetworkAvailable(instance)) {
			queue.add(requestObject);
		}
	}

	protected void getEpubList()
	{
		Preferences.getInstance().load(instance);

		RequestQueue queue = VolleySingleton.getInstance(instance)
				.getRequestQueue();
		// Declared final so the anonymous listener can use it as the cache key.
		final String url = "https://203.0.113.10:8081/mSISServer/rest/service/getEpubProductListByApp";
		StringRequest requestObject = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							printDebugMessage();
							JSONObject responseObject = new JSONObject(response);
							System.out.println(responseObject.toString());

							// Any response whose errorCode is absent or non-zero takes the else
							// branch and shows the server's errorMessage. If that key is missing
							// too, getString throws and the catch block shows the generic toast
							// instead.
							if (responseObject.has("errorCode") &&
									responseObject.getInt("errorCode") == 0) {
							
								// getJSONObject and getJSONArray throw if either key is missing,
								// which leads to the catch block's toast.
								ePubArray=responseObject.getJSONObject("responseObject").getJSONArray("freeEpubList");

								if (ePubArray != null && ePubArray.length() >= 0)
								{

									// Stores the array text in Volley's cache under the request
									// URL. Only the data field is filled, and the entry's other
									// fields keep their defaults.
									Cache.Entry e = new Cache.Entry(); 
									e.data = ePubArray.toString().getBytes();  
									VolleySingleton.getInstance(instance).getRequestQueue().getCache().put(url, e);

									// A fresh adapter is built for every successful response,
									// replacing any earlier one on the list.
									EBooksListViewAdapter adapter = new EBooksListViewAdapter(instance,ePubArray );
									booksList.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}

							} else {
								printDebugMessage();
								Utils.showToast(instance, responseObject.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showToast(
									instance,
									"Error fetching books! Please try after sometime.");
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						printDebugMessage();
						Utils.showToast(instance,
									"Error fetching modules! Please try after sometime.");
					}
				}) {

			// Volley calls this when it builds the request body. The preferences are reloaded
			// first so the userId sent is the one currently stored.
			@Override
			protected Map<String, String> getParams() {
				Preferences.getInstance().load(instance);
				Map<String, String> params = new HashMap<String, String>();
				params.put("appName", "Bank Exams Guide");
				params.put("userId", Preferences.getInstance().userId);
				return params;
			}
		};
		requestObject.setRetryPolicy(new DefaultRetryPolicy(
				25000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Offline, a toast is shown instead. The list then stays empty and its empty view remains
		// visible.
		if (Utils.isNetworkAvailable(instance)) {
			queue.add(requestObject);
		}else{
			Utils.showToast(
					instance,
					"Unable to fetch data, kindly enable internet settings!");
		}
	
	}
	
	private void printDebugMessage() {
		System.out.println("abc");
		
	}

	/**
	 * Reads rows straight from the JSONArray. getItem and getItemId both return the position
	 * rather than the JSON object.
	 */
	public class EBooksListViewAdapter extends BaseAdapter
	{

		public Context context;
		public JSONArray ePubArray;
		private LayoutInflater mInflater;

		public EBooksListViewAdapter(Context context, JSONArray ePubArray)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.ePubArray = ePubArray;
		}

		@Override
		public int getCount() {

			// An empty array yields zero rows, which makes the ListView show its empty view.
			return ePubArray.length();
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			// Rows are recycled: inflation and view lookups happen only when no old row is passed
			// in, and a reused row gets its ViewHolder back from the tag.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.ebook_list_item, null);

				holder = new ViewHolder();
				holder.bookThumbnail = (ImageView) convertView
						.findViewById(R.id.ebookThumbnail);
				holder.bookTitle = (TextView) convertView.findViewById(R.id.ebookTitle);
				holder.bookDescription = (TextView) convertView.findViewById(R.id.ebookDescription);
				holder.actionImage = (ImageView) convertView.findViewById(R.id.actionImage);

				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// If imageURL, productDescription or productWriteUp is missing, getString throws. The
			// remaining binding, including the click listeners, is then skipped, and the row is
			// returned in whatever state it had.
			try
			{

				// Picasso fetches the thumbnail asynchronously into the holder's image view.
				Picasso.with(instance).load(ePubArray.getJSONObject(position).getString("imageURL")).into(holder.bookThumbnail);

				holder.bookTitle.setTypeface(Typefaces.get(instance, "Roboto-Bold"));
				holder.bookDescription.setTypeface(Typefaces.get(instance, "Roboto-Regular"));

				holder.bookTitle.setText(ePubArray.getJSONObject(position).getString("productDescription"));
				// productWriteUp is parsed as HTML so that its markup shows as styled text.
				holder.bookDescription.setText(Html.fromHtml(ePubArray.getJSONObject(position).getString("productWriteUp")));
				
				// The thumbnail, description and title each get a listener with the same
				// open-or-download logic, so tapping anywhere on those views behaves the same.
				holder.bookThumbnail.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try 
						{
							Preferences.getInstance().load(instance);
							// Builds the expected local path by appending "epub/" and the last
							// path segment of bookURL directly to downloadDirectoryPath. For
							// example, a bookURL ending in /books/guide.epub gives
							// downloadDirectoryPath + "epub/guide.epub".
							String fileP = Preferences.getInstance().downloadDirectoryPath+ "epub/" + new File(ePubArray.getJSONObject(position).getString("bookURL")).getName();
							File f=new File(fileP);
							// Open the downloaded book if present, otherwise go to the download screen
							if (f.exists())
							{
								String filePath = "";
								filePath = ePubArray.getJSONObject(position).getString("bookURL");
								// The substring starts at the last "/" and so keeps it. "epub"
								// plus "/guide.epub" therefore gives the same path as fileP.
								String subFilePath = filePath.substring(filePath.lastIndexOf("/"));
								Preferences.getInstance().load(instance);
								// Index receives the book's display name and the full local path
								// of the downloaded file.
								Intent intent = new Intent(instance, Index.class);
								intent.putExtra("FILE_NAME", ePubArray.getJSONObject(position).getString("productDescription"));
								intent.putExtra("FILE_PATH", Preferences.getInstance().downloadDirectoryPath+"epub" + subFilePath);
								
								startActivity(intent);
							}
							else if (!f.exists())
							{
								// When the file is absent, GetFreeEbookProduct receives the
								// display name and the remote bookURL so it can fetch the book.
								Intent intent = new Intent(instance,GetFreeEbookProduct.class);
								intent.putExtra("PRODUCT_NAME", ePubArray.getJSONObject(position).getString("productDescription"));
								intent.putExtra("PRODUCT_URL", ePubArray.getJSONObject(position).getString("bookURL"));
								startActivity(intent);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					
					}
				});
				// Applies the same existence check and routing as the thumbnail listener.
				holder.bookDescription.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try 
						{
							Preferences.getInstance().load(instance);
							String fileP = Preferences.getInstance().downloadDirectoryPath+ "epub/" + new File(ePubArray.getJSONObject(position).getString("bookURL")).getName();
							File f=new File(fileP);
							if (f.exists())
							{
								String filePath = "";
								filePath = ePubArray.getJSONObject(position).getString("bookURL");
								String subFilePath = filePath.substring(filePath.lastIndexOf("/"));
								Preferences.getInstance().load(instance);
								Intent intent = new Intent(instance, Index.class);
								intent.putExtra("FILE_NAME", ePubArray.getJSONObject(position).getString("productDescription"));
								intent.putExtra("FILE_PATH", Preferences.getInstance().downloadDirectoryPath+"epub" + subFilePath);
								
								startActivity(intent);
							}
							else if (!f.exists())
							{
								Intent intent = new Intent(instance,GetFreeEbookProduct.class);
								intent.putExtra("PRODUCT_NAME", ePubArray.getJSONObject(position).getString("productDescription"));
								intent.putExtra("PRODUCT_URL", ePubArray.getJSONObject(position).getString("bookURL"));
								startActivity(intent);
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Applies the same existence check and routing as the thumbnail listener.
				holder.bookTitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						try 
						{
							Preferences.getInstance().load(instance);
							String fileP = Preferences.getInstance().downloadDirectoryPath+ "epub/" + new File(ePubArray.getJSONObject(position).getString("bookURL")).getName();
							File f=new File(fileP);
							if (f.exists())
							{
								String filePath = "";
								filePath = ePubArray.getJSONObject(position).getString("bookURL");
								String subFilePath = filePath.substring(filePath.lastIndexOf("/"));
								Preferences.getInstance().load(instance);
								Intent intent = new Intent(instance, Index.class);
								intent.putExtra("FILE_NAME", ePubArray.getJSONObject(position).getString("productDescription"));
								intent.putExtra("FILE_PATH", Preferences.getInstance().downloadDirectoryPath+"epub" + subFilePath);
								startActivity(intent);
							}
							else if (!f.exists())
							{
								Intent intent = new Intent(instance,GetFreeEbookProduct.class);
								intent.putExtra("PRODUCT_NAME", ePubArray.getJSONObject(position).getString("productDescription"));
								intent.putExtra("PRODUCT_URL", ePubArray.getJSONObject(position).getString("bookURL"));
								startActivity(intent);
							}
						}
					catch (JSONException e) {
						e.printStackTrace();
						}
				}
				});



			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}


			return convertView;
		}



	}
	/**
	 * Caches a row's child views, stored as the row's tag, so that rebinding skips findViewById.
	 * actionImage is looked up but never set in getView.
	 */
	static class ViewHolder {

		TextView bookTitle, bookDescription;
		ImageView bookThumbnail, actionImage;
	}
}

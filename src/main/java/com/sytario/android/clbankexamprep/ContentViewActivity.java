/*
 * Displays a stored HTML section in a WebView and scrolls it to a named anchor. onCreate builds
 * the custom action bar, using the FILE_NAME extra as its title. It then takes the HTML held in
 * the Preferences singleton's tempData field, injects a script that sets the location hash to the
 * SUB_URL extra, and loads the result against a file base path from SECTION_URL. When loading
 * finishes, a WebViewClient calls the page's scrollAnchor function with the same anchor and hides
 * the progress bar.
 */
package com.sytario.android.clbankexamprep;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import com.evvorix.bankguide.utils.Preferences;
import com.evvorix.bankguide.utils.Typefaces;

public class ContentViewActivity extends ActionBarActivity {
	
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		((TextView)v.findViewById(R.id.actionBarTitle)).setText(getIntent().getExtras().getString("FILE_NAME"));
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
		
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		String displayString = Preferences.getInstance().tempData;
		System.out.println(this.getIntent().getExtras().getString("SUB_URL"));
		// When tempData is null nothing is loaded. The replace only matches the exact text
		// </body></html>, so HTML with other spacing or casing gets no script. JSONObject.quote
		// wraps the anchor in double quotes and escapes it, so it forms a valid JavaScript string.
		if(displayString != null) {
			// Jump to the requested section once the page has loaded
			displayString = displayString.replace("</body></html>", "<script>window.location.hash=" + JSONObject.quote(this.getIntent().getExtras().getString("SUB_URL")) + ";</script></body></html>");
			webView.loadDataWithBaseURL("file://" + this.getIntent().getExtras().getString("SECTION_URL"), displayString, "text/html", "utf-8", null);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				webView.loadUrl("javascript:scrollAnchor(window["
						+ JSONObject.quote(ContentViewActivity.this.getIntent().getExtras().getString("SUB_URL")) + "]);");
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A second client that shows the progress bar for each followed link. It returns true from
	 * shouldOverrideUrlLoading so the link loads inside this WebView.
	 */
	public class MyClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			progressBar.setVisibility(View.VISIBLE);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home finishes this screen and returns to whatever activity is beneath it in the back
			// stack.
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Opens one web page in an embedded view under a custom action bar, taking the page address and
 * its title from the launching intent, and closes when Up is pressed.
 */
package com.sytario.android.clbankexamprep;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.bankguide.utils.Typefaces;

/**
 * Shows the page at WEBVIEW_URL, titled WEBVIEW_TITLE (links) or AD_WEBVIEW_NAME (ads). Up closes
 * it, back to whichever screen opened it.
 */
public class WebViewActivity extends ActionBarActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		Bundle extras = getIntent().getExtras();
		String title = extras.getString("WEBVIEW_TITLE");
		// A link launch sets WEBVIEW_TITLE and an ad launch sets AD_WEBVIEW_NAME; when neither is
		// set the title is null and the bar shows no text.
		if (title == null) {
			title = extras.getString("AD_WEBVIEW_NAME");
		}

		// Shows the Up arrow; onOptionsItemSelected handles it as android.R.id.home.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		((TextView)v.findViewById(R.id.actionBarTitle)).setText(title);
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));

		webView = (WebView) findViewById(R.id.webview);
		// Scripts on the loaded page are allowed to run.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links on the page open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Loads the page after the client is set, so links followed from the first page also stay
		// in this view.
		webView.loadUrl(extras.getString("WEBVIEW_URL"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing returns to whichever activity started this one, rather than to a fixed
			// parent.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

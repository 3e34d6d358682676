/*
 * Shows information about banking products with two tappable links. Each link opens
 * WebViewActivity with a URL and a title passed as the WEBVIEW_URL and WEBVIEW_TITLE extras.
 * onCreate styles a custom action bar and sets fonts. It then makes part of each link text
 * clickable through a ClickableSpan and also gives each whole TextView its own click listener.
 * Screen use is reported once per creation, and the up button navigates to the declared parent
 * activity.
 */
package com.sytario.android.clbankexamprep;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.bankguide.utils.AppUsageTrackAPI;
import com.evvorix.bankguide.utils.Typefaces;

public class BankingProducts extends ActionBarActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banking_products);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		 
		// The custom title view replaces the hidden built-in title; the bar and the view are given
		// the same background color.
		View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
		 
		((TextView)v.findViewById(R.id.actionBarTitle)).setText("Our Banking Products");
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this,"Roboto-Regular"));
		((LinearLayout) v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e67e22")));
		 
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e67e22")));
		
		((TextView)findViewById(R.id.aboutGKPHeading)).setTypeface(Typefaces.get(this, "Roboto-Bold"));
		((TextView)findViewById(R.id.aboutGKPDescription)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.aboutCLHeading)).setTypeface(Typefaces.get(this, "Roboto-Bold"));
		((TextView)findViewById(R.id.aboutCLDescription)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.gkpWebLink)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((TextView)findViewById(R.id.bankProductLink)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		
		((TextView)findViewById(R.id.bankProductLink)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the bank link view opens the in-app web view with the EP Banking
				// Products title.
				String url = "http://www.exampleprep.example/banking/";
				Intent i = new Intent( BankingProducts.this, WebViewActivity.class);
	        	i.putExtra("WEBVIEW_URL",url);
	        	i.putExtra("WEBVIEW_TITLE","EP " + "Banking Products ");
	        	BankingProducts.this.startActivity(i);
			}
		});
		
		String bankString = "Banking Product’s Info: http://www.exampleprep.example/banking/"; 
		String gkpString = "SBP Banking Products: http://www.samplebooks.example";
		
		((TextView)findViewById(R.id.bankProductLink)).setMovementMethod(LinkMovementMethod.getInstance());    
		((TextView)findViewById(R.id.gkpWebLink)).setMovementMethod(LinkMovementMethod.getInstance());    		
		((TextView)findViewById(R.id.bankProductLink)).setText(bankString, TextView.BufferType.SPANNABLE);
		((TextView)findViewById(R.id.gkpWebLink)).setText(gkpString, TextView.BufferType.SPANNABLE);
		// The cast works only because both texts were just set with BufferType.SPANNABLE; with a
		// plain text buffer it would throw.
		Spannable bankSpannable = (Spannable)((TextView)findViewById(R.id.bankProductLink)).getText();
		Spannable gkpSpannable = (Spannable)((TextView)findViewById(R.id.gkpWebLink)).getText();
		
		// Opens the same page with the same extras as the bankProductLink click listener.
		ClickableSpan bankClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				String url = "http://www.exampleprep.example/banking/";
				Intent i = new Intent( BankingProducts.this, WebViewActivity.class);
	        	i.putExtra("WEBVIEW_URL",url);
	        	i.putExtra("WEBVIEW_TITLE","EP " + "Banking Products ");
	        	BankingProducts.this.startActivity(i);
			}
		};
		
		ClickableSpan gkpClickableSpan = new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				String url = "http://www.samplebooks.example/index.php?route=product/category&amp;path=150_151";
				Intent i = new Intent( BankingProducts.this, WebViewActivity.class);
	        	i.putExtra("WEBVIEW_URL",url);
	        	i.putExtra("WEBVIEW_TITLE","SBP " + "Banking Products ");
	        	BankingProducts.this.startActivity(i);
			}
		};
		
		// Attached to the gkp text below; its title, SBP Books, differs from the Sample Books
		// title used by that view's own click listener.
		ClickableSpan gkpClickableSpan1 = new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				String url = "http://www.samplebooks.example";
	        	Intent i = new Intent(BankingProducts.this, WebViewActivity.class);
	        	i.putExtra("WEBVIEW_URL",url);
	        	i.putExtra("WEBVIEW_TITLE","SBP Books");
	        	BankingProducts.this.startActivity(i);
			}
		};
		
		// Make the link part of each text clickable
		bankSpannable.setSpan(bankClickableSpan, 23, bankString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Offset 22 is where the link begins in gkpString, after SBP Banking Products: and a
		// space; the bank span above starts at 23, just after the colon, so it also covers the
		// space before its link.
		gkpSpannable.setSpan(gkpClickableSpan1, 22, gkpString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		((TextView)findViewById(R.id.gkpWebLink)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "http://www.samplebooks.example";
	        	Intent i = new Intent(BankingProducts.this, WebViewActivity.class);
	        	i.putExtra("WEBVIEW_URL",url);
	        	i.putExtra("WEBVIEW_TITLE","Sample Books");
	        	BankingProducts.this.startActivity(i);
			}
		});
        
		// Reports this screen under the key BANK_PRODUCTS each time the activity is created.
		AppUsageTrackAPI.trackAppScreenUsage("BANK_PRODUCTS");
	}
	
	/**
	 * Adds the items of the activity_about menu to the action bar.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case android.R.id.home:
		        // Returns to the parent activity declared for this one rather than just finishing.
		        NavUtils.navigateUpFromSameTask(this);
		        return true;
			}
			return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens page 1 of a product category in WebViewActivity under the title Sample Books.
	 */
	public void visitGKPSite() {
		String url = "http://www.samplebooks.example/index.php?route=product/category&path=150_151&page=1";
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("WEBVIEW_URL",url);
		i.putExtra("WEBVIEW_TITLE","Sample Books");
		startActivity(i);
	}
}

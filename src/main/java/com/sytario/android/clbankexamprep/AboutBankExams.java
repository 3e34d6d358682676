/*
 * Screen showing fixed information about bank exams. onCreate replaces the action bar title with
 * an inflated custom view in blue, applies bold and regular fonts to the heading and the three
 * exam sections, makes web addresses in their descriptions clickable, and records a screen visit.
 * Tapping the action bar's up icon returns to the parent screen.
 */
package com.sytario.android.clbankexamprep;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.bankguide.utils.AppUsageTrackAPI;
import com.evvorix.bankguide.utils.Typefaces;

public class AboutBankExams extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// These two calls make the bar icon send android.R.id.home, which onOptionsItemSelected
		// turns into up navigation.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		// The custom view is shown and the default title hidden, so only the inflated layout's
		// title appears.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Inflated without a parent because setCustomView below attaches it to the action bar.
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_layout, null);
        ((TextView)v.findViewById(R.id.actionBarTitle)).setText("About Bank Exams");
        ((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2196f3")));
        getSupportActionBar().setCustomView(v);
        // The bar gets the same color as the custom view so any area it does not cover matches.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2196f3")));
        ((TextView)findViewById(R.id.aboutHeading)).setTypeface(Typefaces.get(this, "Roboto-Bold"));
        ((TextView)findViewById(R.id.aboutDescription)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView)findViewById(R.id.ibps_title)).setTypeface(Typefaces.get(this, "Roboto-Bold"));
        ((TextView)findViewById(R.id.ibpsDescription)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView)findViewById(R.id.sbi_title)).setTypeface(Typefaces.get(this, "Roboto-Bold"));
        ((TextView)findViewById(R.id.sbiDescription)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        ((TextView)findViewById(R.id.rbi_title)).setTypeface(Typefaces.get(this, "Roboto-Bold"));
        ((TextView)findViewById(R.id.rbiDescription)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
        
        // Linkify scans each view's current text, so it has to run after that text is final; text
        // set on these views later would lose the links.
        Linkify.addLinks((TextView)findViewById(R.id.ibpsDescription), Linkify.WEB_URLS);
        Linkify.addLinks((TextView)findViewById(R.id.sbiDescription), Linkify.WEB_URLS);
        Linkify.addLinks((TextView)findViewById(R.id.rbiDescription), Linkify.WEB_URLS);
        
        //Track the screen Usage
        AppUsageTrackAPI.trackAppScreenUsage("ABOUT_BANK");
	}

	/**
	 * Returning true lets the inflated menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Starts the declared parent activity and finishes this one.
	        	NavUtils.navigateUpFromSameTask(AboutBankExams.this);
	            return true;
	        default:
	            // Any other item falls through to the default handling.
	            return super.onOptionsItemSelected(item);
	    }
	}

}

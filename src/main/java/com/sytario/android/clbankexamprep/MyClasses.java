/*
 * Shows a "My Classes" screen with two tabs, "Upcoming" and "Past", each backed by a page of a
 * ViewPager whose pages come from MyClassesTabsPagerAdapter. Tabs and pages are kept in sync both
 * ways: swiping selects the matching tab, and tapping a tab moves the pager. onCreate also
 * installs a custom action-bar view with a teal background, records a screen-usage event, and the
 * Up button returns to the parent activity.
 */
package com.sytario.android.clbankexamprep;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvorix.bankguide.adapter.MyClassesTabsPagerAdapter;
import com.evvorix.bankguide.utils.AppUsageTrackAPI;
import com.evvorix.bankguide.utils.Typefaces;

public class MyClasses extends ActionBarActivity implements
		ActionBar.TabListener {

	private ViewPager viewPager;
	private MyClassesTabsPagerAdapter mAdapter;
	private ActionBar actionBar;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myclasses);
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		// Tab positions are passed straight through as page indexes, so the order in which tabs
		// are added below must match the adapter's page order.
		mAdapter = new MyClassesTabsPagerAdapter(getSupportFragmentManager(),this);		
		viewPager.setAdapter(mAdapter);
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		/*set custom View*/
		getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(MyClasses.this);
        View v = inflator.inflate(R.layout.action_bar_layout, null);
        ((TextView)v.findViewById(R.id.actionBarTitle)).setText("My Classes");
        ((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(MyClasses.this, "Roboto-Regular"));
        ((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009688")));
        getSupportActionBar().setCustomView(v);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009688")));

		// Tabs are only displayed in tab navigation mode, so this mode is set before the two tabs
		// are added.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding upcoming tab
		actionBar.addTab(actionBar
				.newTab()
				.setText("Upcoming")
				.setTabListener(this));
		// Adding past tab
		actionBar.addTab(actionBar
				.newTab()
				.setText("Past")
				.setTabListener(this));
		// A swipe selects the matching tab, which calls onTabSelected. There, setCurrentItem
		// receives the page that is already current, which does not fire onPageSelected again, so
		// the two listeners don't loop.
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		AppUsageTrackAPI.trackAppScreenUsage("MY_CLASSES");
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {		
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		// Tapping a tab moves the pager to the page at the same position (0 for Upcoming, 1 for
		// Past).
		viewPager.setCurrentItem(tab.getPosition());		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction arg1) {		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            // navigateUpFromSameTask goes to the parent activity declared for this screen in the
            // app manifest.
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

}

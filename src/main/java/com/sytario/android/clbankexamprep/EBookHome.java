/*
 * Hosts a two-tab eBook screen on a ViewPager whose pages come from EBookHomeTabsPagerAdapter.
 * Tabs and pages are kept in step both ways. Selecting a tab moves the pager to that tab's
 * position, and a swipe selects the tab at the new page's position. The screen also builds the
 * custom action bar and reports one usage event each time it is created.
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

import com.evvorix.bankguide.adapter.EBookHomeTabsPagerAdapter;
import com.evvorix.bankguide.utils.AppUsageTrackAPI;
import com.evvorix.bankguide.utils.Typefaces;

public class EBookHome extends ActionBarActivity implements ActionBar.TabListener {

	private ViewPager viewPager;
	private EBookHomeTabsPagerAdapter mAdapter;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebook_home);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		// The adapter gets the support fragment manager and this activity. Its page order must
		// match the tab order below, because tab position and page index are used interchangeably.
		mAdapter = new EBookHomeTabsPagerAdapter(getSupportFragmentManager(), this);

		viewPager.setAdapter(mAdapter);
		
		getSupportActionBar().setIcon(R.drawable.top_bar_icon);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.action_bar_layout, null);
		((TextView)v.findViewById(R.id.actionBarTitle)).setText("Banking eBooks");
		((TextView)v.findViewById(R.id.actionBarTitle)).setTypeface(Typefaces.get(this, "Roboto-Regular"));
		((LinearLayout)v.findViewById(R.id.actionBarBackground)).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));
		getSupportActionBar().setCustomView(v);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#34495e")));

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText("Available").setTabListener(this));
		// Tabs are added in order, so "Available" is position 0 and "Purchase" is position 1,
		// matching pages 0 and 1.
		actionBar.addTab(actionBar.newTab().setText("Purchase").setTabListener(this));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting the tab fires onTabSelected, which sets the pager to the same
				// position. ViewPager returns early when asked for its current item, so the two
				// listeners do not keep calling each other.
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes to the parent activity declared for this screen instead of just finishing,
			// unlike the content viewer.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}

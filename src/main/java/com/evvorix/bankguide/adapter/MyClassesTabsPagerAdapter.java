/*
 * Serves the two class tabs by position, building a new fragment each time the pager asks for a
 * page.
 */
package com.evvorix.bankguide.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvorix.bankguide.fragments.PastClassFragment;
import com.evvorix.bankguide.fragments.UpcomingClassFragment;

/**
 * Pages of MyClasses in the order of its tabs: upcoming classes, then past classes.
 */
public class MyClassesTabsPagerAdapter extends FragmentPagerAdapter {

	public MyClassesTabsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new UpcomingClassFragment();
		case 1:
			return new PastClassFragment();
		}
		// Only positions 0 and 1 are asked for, because getCount reports two; any other index
		// gives null.
		return null;
	}

	@Override
	public int getCount() {
		// Must match the number of cases in getItem and the number of tabs MyClasses shows.
		return 2;
	}
}

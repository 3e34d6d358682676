package com.evvorix.bankguide.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvorix.bankguide.fragments.FreeEBooksFragment;
import com.evvorix.bankguide.fragments.PaidEBooksFragment;

/**
 * Pages of EBookHome in the order of its tabs: free books ("Available"), then paid books
 * ("Purchase").
 */
public class EBookHomeTabsPagerAdapter extends FragmentPagerAdapter {

	public EBookHomeTabsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new FreeEBooksFragment();
		case 1:
			return new PaidEBooksFragment();
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}
}

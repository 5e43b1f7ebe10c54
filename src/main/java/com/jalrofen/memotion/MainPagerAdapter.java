/*
 * Supplies the three pages of the main pager and their titles. getItem builds a new fragment for a
 * position, with a "section_number" argument equal to the position plus one. getPageTitle
 * upper-cases a string resource using the default locale.
 */
package com.jalrofen.memotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

//Provides fragments for use in each view pager page
public final class MainPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Used only to read string resources for page titles; the local variable in getItem hides it.
	 */
	final ActivityMainFragment fragment;

	public MainPagerAdapter(ActivityMainFragment drawerFragment, FragmentManager fm) {
		super(fm);
		fragment = drawerFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.
		Fragment fragment;
		Bundle args = new Bundle();
		// Positions 0, 1 and 2 give the dashboard, today and entry-list fragments. Any other
		// position falls back to a dashboard; for example, position 3 yields a DashboardFragment
		// with section_number 4.
		switch (position) {
		case 0:
			fragment = new DashboardFragment();
		    args.putInt("section_number", position + 1);
			fragment.setArguments(args);
			break;
		case 1:
			fragment = new TodayFragment();
		    args.putInt("section_number", position + 1);
			fragment.setArguments(args);
			break;
		case 2:
			fragment = new EntryListFragment();
		    args.putInt("section_number", position + 1);
			fragment.setArguments(args);
			break;
		default:
			fragment = new DashboardFragment();
		    args.putInt("section_number", position + 1);
			fragment.setArguments(args);
			break;
		}
		return fragment;
	}
	
	/**
	 * The fixed count of 3 keeps the pager to positions 0 to 2, so the pager itself never reaches
	 * the default branch in getItem.
	 */
	@Override
	public int getCount() {
		// Show 3 total pages.
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		String title = "";
		// Positions outside 0 to 2 get an empty title.
		switch (position) {
		case 0:
			title = fragment.getString(R.string.title_dashboard).toUpperCase(l);
			break;
		case 1:
			title = fragment.getString(R.string.title_today).toUpperCase(l);
			break;
		case 2:
			title = fragment.getString(R.string.title_memories).toUpperCase(l);
			break;
		}
		return title;
	}
}

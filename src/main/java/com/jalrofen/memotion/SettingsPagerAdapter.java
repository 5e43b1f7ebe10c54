/*
 * Supplies a one-page settings pager: a SettingsFragment whose section_number is the position plus
 * one. The page title is a welcome string on first install and the settings title after that.
 */
package com.jalrofen.memotion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

public final class SettingsPagerAdapter extends FragmentPagerAdapter {
	
	final ActivitySettingsFragment fragment;

	public SettingsPagerAdapter(ActivitySettingsFragment drawerFragment, FragmentManager fm) {
		super(fm);
		fragment = drawerFragment;
	}	
	
	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		Fragment fragment;
		// Every position, not only 0, yields a SettingsFragment.
		switch (position) {
		case 0:
		default:
			fragment = new SettingsFragment();
		    args.putInt("section_number", position + 1);
			fragment.setArguments(args);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// With a single page, the pager only asks for position 0.
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		String title = "";
		switch (position) {
		case 0:
			// Reads the stored first-install flag on every call, so the title switches once that
			// flag has been stored as false.
			title = (AppPreferences.isFirstInstall(fragment)) ?
					fragment.getString(R.string.welcome_to_memotion).toUpperCase(l) :
						fragment.getString(R.string.title_settings).toUpperCase(l);
			break;
		}
		return title;
	}
}

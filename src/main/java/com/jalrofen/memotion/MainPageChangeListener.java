package com.jalrofen.memotion;

import android.support.v4.view.ViewPager;
import android.widget.Toast;

//ViewPager listener for when the current page is changed
final class MainPageChangeListener implements ViewPager.OnPageChangeListener {

	final ActivityMainFragment mainFragment;
	
	//Base constructor
	MainPageChangeListener(ActivityMainFragment fragment) {
		mainFragment = fragment;
	}

	@Override
	public void onPageSelected(
			int position) {
		// Stored statically so other classes can read the visible page without a reference to the
		// pager.
		ActivityMainFragment.currentPage = position;
			
		// Action bar options are switched on only for pages 1 and 2
		switch (position) {
	    	// Any page other than 1 or 2, page 0 included, turns both action bar options off.
	    	default:
	    		mainFragment.getActionBar().setDisplayHomeAsUpEnabled(false);
	    		mainFragment.getActionBar().setHomeButtonEnabled(false);
	    		break;
	    	case 1:
	    		mainFragment.getActionBar().setDisplayHomeAsUpEnabled(true);
	    		break;
	    	case 2:
	    		mainFragment.getActionBar().setDisplayHomeAsUpEnabled(true);
	    		// show the long-press hint at most twice
	    		if (!EntryListFragment.entries.isEmpty()) {
					int hint = AppPreferences.getEntriesHint(mainFragment);
					// The stored count starts at 0, so the toast appears on the first two visits
					// to a non-empty entry list and never after.
					if (hint < 2) {
						Toast.makeText(mainFragment, R.string.long_press_entry_for_options, Toast.LENGTH_SHORT).show();
						AppPreferences.setEntriesHint(mainFragment, hint + 1);						
					}
	    		}
	    		break;
		}		
	}

	@Override
	public void onPageScrolled(
			int position,
			float offset,
			int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(
			int state) {
	}		
	
}

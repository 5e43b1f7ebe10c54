/*
 * Hosts a swipeable pager whose pages come from SectionsPagerAdapter, reusing the main screen's
 * pager layout, and turns on the up arrow in the action bar.
 */
package com.jalrofen.memotion;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

/**
 * About screen: a pager of the about, glossary and help pages.
 */
public class ActivityAboutFragment extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes this activity, so the user returns to whichever screen opened
		// it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

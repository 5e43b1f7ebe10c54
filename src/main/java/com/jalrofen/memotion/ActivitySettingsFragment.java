package com.jalrofen.memotion;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * Settings screen: a pager with the one settings page, and the up button.
 */
public class ActivitySettingsFragment extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This uses the same pager layout as the main screen, filled with the settings adapter.
		setContentView(R.layout.activity_main);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new SettingsPagerAdapter(this, getSupportFragmentManager()));
	}
}

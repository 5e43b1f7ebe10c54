/*
 * Hosts the entry screen: it stores the entry's FLAC and WAV paths in static fields and adds
 * VisualiseFragment once. It keeps a static handle to itself so setLoading can reach the live
 * screen's spinner.
 */
package com.jalrofen.memotion;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.Window;

/**
 * Entry screen: hosts VisualiseFragment for the entry named by the list's extras.
 */
public class ActivityVisualise extends FragmentActivity {

	static String flacFilePath;
	static String wavFilePath;
	static VisualiseFragment visualiseFragment;
	private static ActivityVisualise instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_fragment_container);
		instance = this;
		flacFilePath = getIntent().getStringExtra("extra_file_path");
		wavFilePath = getIntent().getStringExtra("extra_file_play");
		String title = getIntent().getStringExtra("file_title");
		if (title != null) {
			setTitle(title);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setLoading(true);
		// On re-creation the fragment manager restores the existing fragment, so adding another
		// would duplicate it. In that case the static visualiseFragment is left as it was.
		if (savedInstanceState == null) {
			visualiseFragment = new VisualiseFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, visualiseFragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		// The check ensures a newer screen that has already replaced the handle keeps it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Shows the busy indicator while the entry's tags are read. */
	static void setLoading(boolean loading) {
		// This does nothing while no screen is alive.
		if (instance != null) {
			instance.setProgressBarIndeterminateVisibility(loading);
		}
	}
}

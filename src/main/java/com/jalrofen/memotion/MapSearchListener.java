package com.jalrofen.memotion;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.widget.SearchView;
import android.view.inputmethod.InputMethodManager;

/*
 * Provides query based search of location using geocoder api
 */

final class MapSearchListener implements SearchView.OnQueryTextListener {
	
	final ActivityMapsFragment fragment;

	MapSearchListener(ActivityMapsFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Runs a geocode search for the submitted text and returns true so the search view takes no
	 * default action.
	 */
	@Override
	public boolean onQueryTextSubmit(
			String query) {

		// hide the keyboard upon issue of query request
		InputMethodManager imm = (InputMethodManager)fragment.getSystemService(
	              Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(fragment.searchView.getWindowToken(), 0);

	    // Collapses the search action view before the result arrives.
	    MenuItemCompat.collapseActionView(fragment.searchMenuItem);

		fragment.setProgressBarIndeterminateVisibility(true);
		// The byte argument only selects the package-visible constructor.
		new GeocodeTask(fragment, (byte) 0).execute(new String[]{query});
		return true; // we handle this ourself
	}

	/** Typing alone starts no search. */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}
}

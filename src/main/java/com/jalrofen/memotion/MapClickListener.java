/*
 * Opens the full map activity in a new task when the Today map is tapped.
 */
package com.jalrofen.memotion;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MapClickListener implements GoogleMap.OnMapClickListener {
	final TodayFragment fragment;
	
	MapClickListener(TodayFragment fragment) {
		this.fragment = fragment;
	}
	
  @Override
  public final void onMapClick(LatLng point) {
	  Intent intent = new Intent(fragment.getActivity(), ActivityMapsFragment.class);
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity handles the intent, the exception is swallowed and the tap does nothing.
        try {
          fragment.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException ignored)
        {}
  }
}

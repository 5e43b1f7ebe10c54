/*
 * Opens the maps activity in a new task when the small map is tapped, unless the stored preference
 * marks the user as a minor; the tapped location is not used.
 */
package com.jalrofen.memotion;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class VisualiseMapClickListener implements GoogleMap.OnMapClickListener {
	
	final VisualiseFragment fragment;
	
	VisualiseMapClickListener(VisualiseFragment fragment) {
		this.fragment = fragment;
	}
	
    @Override
    public void onMapClick(LatLng loc) {
    	if (!AppPreferences.isMinor(fragment.getActivity())) {
    		Intent intent = new Intent(fragment.getActivity(), ActivityMapsFragment.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		try {
    			// If no activity can be found, the exception is swallowed and the tap does
    			// nothing.
    			fragment.startActivity(intent);
    		} catch (ActivityNotFoundException e) {}
    	}
    }
}

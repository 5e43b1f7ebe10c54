/*
 * Geocodes a typed place off the main thread and shows the first match on the owning maps screen.
 * doInBackground passes the query strings to geocodeAddress, which asks for up to three matches.
 * onPostExecute runs on the UI thread: it clears the map, records the first match as the
 * fragment's search location, adds a titled marker and moves the view there. When nothing is found
 * it shows a toast instead.
 */
package com.jalrofen.memotion;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

/**
 * Raw AsyncTask, so parameters and result travel as Object and are cast at each end.
 */
final class GeocodeTask extends AsyncTask {
	
	// Converts the location query into a coordinate by geocoding the query and
	// uses the first result
	//
	final ActivityMapsFragment fragment;
	
	private GeocodeTask(ActivityMapsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params must really be a String[] or this cast throws; only its first element is used as
		// the query.
		return geocodeAddress((String[]) params);
	}
	
	private List geocodeAddress(String... location) {
		Geocoder geocoder = new Geocoder(fragment.getBaseContext());
		List<Address> addressList = null;
		try {
			// An I/O failure leaves the list null, which onPostExecute treats the same as an empty
			// result.
			addressList = geocoder.getFromLocationName(location[0], 3);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return addressList;
	}

	@Override
	protected void onPostExecute(Object result) {
		List<Address> addressList = (List<Address>) result;
		if (addressList != null && addressList.size() > 0) {
			fragment.map.clear();
			if (addressList.size() > 0) {
				Address address = addressList.get(0);
				fragment.searchLocation = new LatLng(address.getLatitude(), address.getLongitude());
				String addressString = String.format("%s, %s",
						address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", address.getCountryName());
				MarkerOptions options = new MarkerOptions();
				options.position(fragment.searchLocation);
				options.title(addressString);
				fragment.map.addMarker(options);
				fragment.showLocation(fragment.searchLocation);
			}
		} else {
			Toast.makeText(fragment.getBaseContext(), R.string.no_location_found, Toast.LENGTH_SHORT).show();
		}
		// Runs on both paths, so the progress indicator that MapSearchListener turns on before
		// execute is always turned off.
		fragment.setProgressBarIndeterminateVisibility(false);
	}	
	
	// Geocode task
	GeocodeTask(ActivityMapsFragment fragment, byte b) {
		// The byte argument is ignored; this package-visible constructor only forwards to the
		// private one.
		this(fragment);
	}
}

/*
 * Shows a map marker for either a stored entry location or the device's last known position. Its
 * MapView needs the activity's create, resume, pause and destroy calls passed on to it. The save
 * action writes a location into the entry file through GeoTagTask. It uses the searched place when
 * one is set and otherwise the place shown at start-up.
 */
package com.jalrofen.memotion;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;

/**
 * Maps screen: shows an entry's place (extra_lat_lon, "lat lon") or the last known location,
 * searches a place name, and with save_location saves the found place into the entry.
 */
public class ActivityMapsFragment extends Activity {

	private MapView mapView;
	GoogleMap map;
	LatLng searchLocation;
	SearchView searchView;
	MenuItem searchMenuItem;
	private LatLng shownLocation;
	private boolean saveLocation;
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the call throws. Requesting
		// it here enables the spinner, and the next line hides it until needed.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_maps);
		setProgressBarIndeterminateVisibility(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		filePath = getIntent().getStringExtra("extra_file_path");
		saveLocation = getIntent().getBooleanExtra("save_location", false);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate, with the saved state, before getMap is called.
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();

		LatLng place = null;
		String latLon = getIntent().getStringExtra("extra_lat_lon");
		if (latLon != null) {
			// Splitting on runs of whitespace lets "51.5 -0.12" and "  51.5   -0.12 " both give
			// two parts. A value with fewer than two parts leaves place null, so no marker is
			// added and there is no fallback to the device location.
			String[] parts = latLon.trim().split("\\s+");
			if (parts.length > 1) {
				place = new LatLng(Double.valueOf(parts[0]), Double.valueOf(parts[1]));
			}
		} else {
			Location location = LocationHelper.getLastKnownLocation(this);
			if (location != null) {
				place = new LatLng(location.getLatitude(), location.getLongitude());
			}
		}
		if (place != null) {
			MarkerOptions options = new MarkerOptions();
			options.position(place);
			// The marker title tells the two cases apart: the entry's stored place, or the
			// device's current one.
			options.title(getString(latLon != null ? R.string.memory_location : R.string.current_location));
			map.addMarker(options);
			showLocation(place);
		}
	}

	/** Centres the map on the place. */
	void showLocation(LatLng latLng) {
		// This is recorded so the save action has a place even when no search has been made.
		shownLocation = latLng;
		CameraPosition.Builder builder = new CameraPosition.Builder();
		builder.target(latLng);
		// Zoom 15 is street level; moveCamera jumps there without animating.
		builder.zoom(15);
		CameraPosition position = builder.build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_maps_menu, menu);
		searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchMenuItem.getActionView();
		if (searchView != null) {
			searchView.setOnQueryTextListener(new MapSearchListener(this));
		}
		// Save only appears when the caller asked to store a location.
		menu.findItem(R.id.action_save).setVisible(saveLocation);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				// A place found by search wins over the one centred at start-up.
				LatLng place = searchLocation != null ? searchLocation : shownLocation;
				if (place == null || filePath == null) {
					Toast.makeText(this, R.string.no_location_found, Toast.LENGTH_SHORT).show();
					return true;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new GeoTagTask(new File(filePath), place).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new GeoTagTask(new File(filePath), place).execute();
				}
				// The screen closes straight away; the tagging task goes on running in the
				// background.
				finish();
				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}

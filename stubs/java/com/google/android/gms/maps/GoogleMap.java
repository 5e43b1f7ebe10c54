/*
 * Stand-in for the Maps API's GoogleMap (not served here): it keeps the markers and the camera
 * and has its MapView draw them on a plain background, with no tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public CameraPosition camera;
    final UiSettings settings = new UiSettings();
    OnMapClickListener clickListener;
    boolean myLocation;
    private final MapView view;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return settings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
    }

    /** The my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
        // Only recorded; the real map throws SecurityException without location permission.
        myLocation = enabled;
    }
}

/*
 * Stand-in for the Maps API's GoogleMap (not served here): it keeps the markers and the camera
 * and has its MapView draw them on a plain background, with no tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class c {
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public CameraPosition camera;
    final UiSettings settings = new UiSettings();
    e clickListener;
    boolean myLocation;
    private final MapView view;

    c(MapView view) {
        this.view = view;
    }

    public UiSettings b() {
        return settings;
    }

    public void a(e listener) {
        clickListener = listener;
    }

    public void a(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    /** Removes every marker. */
    public void a() {
        markers.clear();
        view.invalidate();
    }

    public void a(CameraUpdate update) {
        camera = update.position;
        view.invalidate();
    }

    /** The my-location layer. */
    public void a(boolean enabled) {
        myLocation = enabled;
    }
}

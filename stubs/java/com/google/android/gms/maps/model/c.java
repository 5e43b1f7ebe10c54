/* Stand-in for the Maps API's CameraPosition builder: target a, zoom b. */
package com.google.android.gms.maps.model;

public final class c {
    public LatLng a;
    public float b;

    public CameraPosition a() {
        return new CameraPosition(a, b);
    }
}

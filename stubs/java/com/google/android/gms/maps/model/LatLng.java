/* Stand-in for the Maps API's LatLng (Google Play services are not served here). */
package com.google.android.gms.maps.model;

public final class LatLng {
    /** Latitude in degrees. */
    public final double a;
    /** Longitude in degrees. */
    public final double b;

    public LatLng(double latitude, double longitude) {
        a = latitude;
        b = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + a + "," + b + ")";
    }
}

/* Stand-in for the Maps API's UiSettings; the stand-in map draws no controls. */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean myLocationButton;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    /** Leaves the zoom controls as they are. */
    public void a() {
    }
}

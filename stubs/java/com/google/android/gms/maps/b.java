/* Stand-in for the Maps API's CameraUpdateFactory. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class b {
    public static CameraUpdate a(CameraPosition position) {
        return new CameraUpdate(position);
    }
}

/* Stand-in for the Maps API's OnMapClickListener. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface e {
    void a(LatLng point);
}

/*
 * Finds a last known location by asking each enabled provider, walking the provider list
 * backwards, and returning the first fix that is not null.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public final class LocationHelper {

  /**
   * @return null if a location could not be found
   */
  public static Location getLastKnownLocation(Context context) {
    Location rval = null;
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    List<String> providers = locationManager.getProviders(true);
    
    // Walking backwards means a provider later in the list wins over an earlier one whenever both
    // have a fix.
    for (int i = providers.size() - 1; i >= 0; i--) {
      rval = locationManager.getLastKnownLocation(providers.get(i));
      if (rval != null)
        break;
    }
    
    return rval;
  }
}

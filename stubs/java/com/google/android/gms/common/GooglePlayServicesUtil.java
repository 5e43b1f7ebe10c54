/*
 * Stand-in for Google Play services' availability check (not served on any registry here): the
 * services are taken as present, so the app's map stand-in is used.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    /** 0 means the services are available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** The error dialog for a status other than 0. */
    public static Dialog getErrorDialog(int status, Activity activity) {
        // The SDK may return null here; this never does.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + status + ")").create();
    }
}

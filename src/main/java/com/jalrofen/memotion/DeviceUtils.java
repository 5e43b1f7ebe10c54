package com.jalrofen.memotion;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

/**
 * Static Utility class for external storage availability inquiries
 * 
 * provides convenience methods for external device storage availability as well as acquisition of
 * user gender and android id
 */
public final class DeviceUtils {

    /**
     * Check if external storage is available
     * 
     * @param void
     * @return - boolean
     */
    public static boolean isExternalStorageAvailable() {
        // If the state is not MEDIA_MOUNTED, the method falls back to whether the storage root is
        // writable.
        boolean external = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? true
                : Environment.getExternalStorageDirectory().canWrite();
        return external;
    }

    /**
     * Get user gender
     * 
     * @param context
     * @return - String
     */
    public static String getGender(final Context context) {
        String gender = "";
        gender = AppPreferences.getUserSex(context);
        // matches() needs the whole string to match, so only exactly "M" or "F" map to a gender.
        // Anything else, including an empty string, becomes "gender_unknown".
        gender = gender.matches("M") ? "Male" : gender.matches("F") ? "Female" : "gender_unknown";
        return gender;
    }

    /**
     * Get users android id
     * 
     * @param context
     * @return - String
     */
    public static String getAndroidId(final Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Settings.Secure can return null for ANDROID_ID, so a fixed placeholder keeps the payload
        // field non-null.
        if (androidId == null) {
            androidId = "id_null";
        }
        return androidId;
    }
}

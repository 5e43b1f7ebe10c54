package com.jalrofen.memotion;

import android.util.Log;

/**
 * Utility class for debug purposes
 * 
 * provides convenience method for debug logging
 */
public final class DebugLog {

    /** Enables debug logging */
    public static boolean debugEnabled = false;

    /**
     * Log elapsed time between method start and finish
     * 
     * @param infoClass
     * @param startTime
     * @return - void
     */
    public static void logElapsed(String infoClass, Long startTime) {
        // Throws NullPointerException if startTime is null, because the Long is unboxed here.
        Long elapsedTime = System.currentTimeMillis() - startTime;
        if (debugEnabled) {
            Log.d("memotion", infoClass + " elapsed: " + String.valueOf(elapsedTime));
        }
    }

    /**
     * Returns milliseconds since startTime whether or not debug logging is enabled.
     */
    public static long elapsedSince(Long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Returns the token
     * 
     * @param void
     * @return - String
     */
    public static String getToken() {
        String token = "YOUR_TOKEN";
        return token;
    }
}

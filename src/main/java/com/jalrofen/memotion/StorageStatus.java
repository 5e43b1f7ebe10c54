/*
 * Checks external storage once and returns a pair: the first value says whether storage can be
 * used, and the second is a message for the user. DeviceUtils.isExternalStorageAvailable decides
 * usability. Only when it says no is the raw state string compared against known states to choose
 * a message. EntryListBuilder.buildEntryList reads the flag to decide whether to scan, and
 * otherwise shows the message in a Toast.
 */
package com.jalrofen.memotion;

import android.util.Log;

/**
 * Reports whether external storage is usable, with a message describing its state otherwise.
 */
public final class StorageStatus {

    public static android.util.Pair getStorageStatus() {
        boolean isAccessible = false;

        final String extState = android.os.Environment.getExternalStorageState();
        // This default message is kept for any state not matched below and is also returned
        // alongside true, so the message only means something when the flag is false.
        String errorString = "Your storage reports it is in a state of error: MEDIA_DEFAULT";

        if (DeviceUtils.isExternalStorageAvailable()) {
            if (DebugLog.debugEnabled) {
                Log.i("memotion", "isAvailable: MEDIA_MOUNTED");
            }
            isAccessible = true;
        } else if (extState.equals(android.os.Environment.MEDIA_UNMOUNTED)) {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "isAvailable: MEDIA_UNMOUNTED");
            }
            errorString = "Your storage reports it is not mounted correctly: MEDIA_UNMOUNTED";
        } else if (extState.equals(android.os.Environment.MEDIA_UNKNOWN)) {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "isAvailable: MEDIA_UNKNOWN");
            }
            errorString = "Your storage reports it is in a state of error: MEDIA_UNKNOWN";
        } else if (extState.equals(android.os.Environment.MEDIA_REMOVED)) {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "isAvailable: MEDIA_REMOVED");
            }
            errorString = "Your storage reports it has been removed: MEDIA_REMOVED";
        } else if (extState.equals("checking")) {
            // This literal and the later ones equal the values of Environment.MEDIA_CHECKING,
            // MEDIA_NOFS, MEDIA_MOUNTED_READ_ONLY, MEDIA_SHARED and MEDIA_UNMOUNTABLE, so each
            // branch matches the state named in its message.
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "isAvailable: MEDIA_CHECKING");
            }
            errorString = "Your storage reports it is being scanned and unavailable: " +
                "MEDIA_CHECKING";
        } else if (extState.equals("nofs")) {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "isAvailable: MEDIA_NOFS");
            }
            errorString = "Your storage reports its format is not supported: MEDIA_NOFS";
        } else if (extState.equals("mounted_ro")) {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "isAvailable: MEDIA_MOUNTED_READ_ONLY");
            }
            errorString = "Your storage reports it is mounted read-only: " +
                "MEDIA_MOUNTED_READ_ONLY";
        } else if (extState.equals("shared")) {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "isAvailable: MEDIA_SHARED");
            }
            errorString = "Your storage reports it is in use via a USB connection: MEDIA_SHARED";
        } else if (extState.equals("unmountable")) {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "isAvailable: MEDIA_UNMOUNTABLE");
            }
            errorString = "Your storage reports it is mounted incorrectly or corrupt";
        } else {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "isAvailable: MEDIA_DEFAULT");
            }
        }

        // The flag is autoboxed, so callers cast the first value to Boolean, as buildEntryList
        // does.
        return new android.util.Pair<>(isAccessible, errorString);
    }
}

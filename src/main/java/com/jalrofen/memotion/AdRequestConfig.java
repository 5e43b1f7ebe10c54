package com.jalrofen.memotion;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Shared set-up of the banner ad requests of the today and glossary pages.
 */
final class AdRequestConfig {

    /** Returns the builder, ready for build(). */
    static AdRequest.Builder configure(Context context, AdRequest.Builder builder) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "ad request from " + context.getPackageName());
        }
        return builder;
    }
}

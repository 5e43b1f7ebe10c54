/*
 * Reacts to banner results for the glossary fragment and keeps the fragment's failedLoadCount as
 * the number of consecutive failures. A successful load resets the count to zero. Each failure
 * logs its error code in debug builds. While fewer than five failures have occurred, it destroys
 * the current AdView and schedules an AdRetryTask that reloads on the UI thread two seconds later.
 * The fifth consecutive failure hides the ad layout instead of retrying.
 */
package com.jalrofen.memotion;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import java.util.Timer;

final class GlossaryAdListener extends AdListener {
    final GlossaryFragment fragment;


    GlossaryAdListener(GlossaryFragment glossaryFragment) {
        fragment = glossaryFragment;
    }

    @Override
    public final void onAdLoaded() {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "onAdLoaded");
        }
        fragment.failedLoadCount = 0;
        super.onAdLoaded();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        if (DebugLog.debugEnabled) {
            Log.e("memotion", "onAdFailedToLoad");
        }
        fragment.failedLoadCount = fragment.failedLoadCount + 1;

        // Codes 0 to 3 only get a debug log line, and other codes are not logged. Every code leads
        // to the same retry-or-hide decision below.
        switch (errorCode) {
            case 0:
                if (DebugLog.debugEnabled) {
                    Log.e("memotion", "ERROR_CODE_INTERNAL_ERROR");
                }
                break;
            case 1:
                if (DebugLog.debugEnabled) {
                    Log.e("memotion", "ERROR_CODE_INVALID_REQUEST");
                }
                break;
            case 2:
                if (DebugLog.debugEnabled) {
                    Log.e("memotion", "ERROR_CODE_NETWORK_ERROR");
                }
                break;
            case 3:
                if (DebugLog.debugEnabled) {
                    Log.e("memotion", "ERROR_CODE_NO_FILL");
                }
                break;
        }

        // The count was incremented above, so failures 1 to 4 retry and failure 5 hides the
        // layout.
        if (fragment.failedLoadCount < 5) {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", new StringBuilder("adRestart: ").append(fragment.failedLoadCount).toString());
            }
            try {
                if (fragment.adView != null) {
                    fragment.adView.destroy();
                }
            } catch (Exception e) {
                if (DebugLog.debugEnabled) {
                    Log.e("memotion", "adView.destroy()");
                    e.printStackTrace();
                }
            }
            // Each retry uses a new Timer. The task fires after 2000 ms on the Timer's thread and
            // posts the reload to the UI thread.
            new Timer().schedule(new AdRetryTask(this), 2000);
        } else if (fragment.adLayout != null) {
            fragment.adLayout.setVisibility(View.GONE);
        }
        super.onAdFailedToLoad(errorCode);
    }
}

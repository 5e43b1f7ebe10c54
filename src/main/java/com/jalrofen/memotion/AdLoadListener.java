/*
 * Listens for banner ad load results on a TodayFragment and keeps the count of consecutive
 * failures in the fragment's adFailureCount. A successful load resets the count to zero. Each
 * failure logs its error code when debug logging is on. It then either destroys the current ad
 * view and schedules an AdRetryTask after 2000 ms, or, once five failures have built up, hides the
 * ad layout.
 */
package com.jalrofen.memotion;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import java.util.Timer;

final class AdLoadListener extends AdListener {
	final TodayFragment fragment;
	
	AdLoadListener(TodayFragment fragment) {
		this.fragment = fragment;
	}
	
  @Override
  public final void onAdLoaded() {
    if (DebugLog.debugEnabled) {
      Log.i("memotion", "onAdLoaded");
    }
    // Reset failure count
    fragment.adFailureCount = 0;

    super.onAdLoaded();
  }

  @Override
  public final void onAdFailedToLoad(int errorCode) {
    if (DebugLog.debugEnabled) {
      Log.e("memotion", "onAdFailedToLoad");
    }

    // The count is raised before the threshold check, so the fifth consecutive failure (count 5)
    // is the first one that hides the layout instead of retrying.
    fragment.adFailureCount++;

    // Only codes 0 to 3 are logged by name; any other code skips the switch but is still counted
    // above.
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

    if (fragment.adFailureCount < 5) {
      if (DebugLog.debugEnabled) {
        Log.w("memotion", "adRestart: " + fragment.adFailureCount);
      }
      try {
        if (fragment.adView != null) fragment.adView.destroy();
      } catch (Exception e) {
        if (DebugLog.debugEnabled) {
          Log.e("memotion", "adView.destroy()");
          e.printStackTrace();
        }
      }

      // retry after 2 seconds
      Timer timer = new Timer();

      // Each failure creates a new java.util.Timer, and the AdRetryTask runs on that timer's
      // background thread, not on the UI thread.
      timer.schedule(new AdRetryTask(this), 2000); // wait 2 seconds before requesting again
    } else {
      if (fragment.adLayout != null) fragment.adLayout.setVisibility(View.GONE);
    }

    super.onAdFailedToLoad(errorCode);
  }
}

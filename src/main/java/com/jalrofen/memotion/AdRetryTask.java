/*
 * A Timer callback that hands an ad reload from the Timer's background thread to the UI thread of
 * the fragment's activity. Each constructor sets one listener and nulls the other. The
 * adLoadListener path posts an AdRetryRunnable, and the GlossaryAdListener path posts an
 * AdReloadRunnable. Both paths skip the reload, with a debug warning, once the fragment has no
 * activity.
 */
package com.jalrofen.memotion;

import android.util.Log;

import java.util.TimerTask;

final class AdRetryTask extends TimerTask {
    final GlossaryAdListener listener;
	final AdLoadListener adLoadListener;

    AdRetryTask(GlossaryAdListener glossaryAdListener) {
        listener = glossaryAdListener;
        adLoadListener = null;
    }

	AdRetryTask(AdLoadListener adLoadListener) {
		this.adLoadListener = adLoadListener;
		listener = null;
	}

    @Override
    public final void run() {
        // A non-null adLoadListener selects the first path. Otherwise listener is dereferenced
        // directly, so it must not be null.
        if (adLoadListener != null) {
      if (adLoadListener.fragment.getActivity() != null) {
        adLoadListener.fragment.getActivity().runOnUiThread(new
        		AdRetryRunnable(AdRetryTask.this));
      } else {
        if (DebugLog.debugEnabled) {
          Log.w("memotion", "getActivity() null - view destroyed");
        }
      }
            return;
        }
        if (listener.fragment.getActivity() != null) {
            listener.fragment.getActivity().runOnUiThread(new AdReloadRunnable(this));
        } else if (DebugLog.debugEnabled) {
            Log.w("memotion", "getActivity() null - view destroyed");
        }
    }
}

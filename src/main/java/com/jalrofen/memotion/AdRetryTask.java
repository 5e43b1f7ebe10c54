package com.jalrofen.memotion;

import android.util.Log;

import java.util.TimerTask;

/**
 * Runs on a Timer thread and hands the reload to the UI thread.
 */
final class AdRetryTask extends TimerTask {
    final GlossaryAdListener listener;

    AdRetryTask(GlossaryAdListener glossaryAdListener) {
        listener = glossaryAdListener;
    }

    @Override
    public final void run() {
        // A null activity means the fragment is detached, so the retry is dropped.
        if (listener.fragment.getActivity() != null) {
            listener.fragment.getActivity().runOnUiThread(new AdReloadRunnable(this));
        } else if (DebugLog.debugEnabled) {
            Log.w("memotion", "getActivity() null - view destroyed");
        }
    }
}

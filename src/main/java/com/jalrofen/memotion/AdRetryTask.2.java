package com.jalrofen.memotion;

import android.util.Log;

import java.util.TimerTask;

final class AdRetryTask extends TimerTask {
	final AdLoadListener adLoadListener;

	AdRetryTask(AdLoadListener adLoadListener) {
		this.adLoadListener = adLoadListener;
	}
	
    @Override
    public final void run() {
      // A null activity means the fragment was detached during the delay, so the retry is dropped.
      if (adLoadListener.fragment.d() != null) {
        adLoadListener.fragment.d().runOnUiThread(new
        		AdRetryRunnable(AdRetryTask.this));
      } else {
        if (DebugLog.debugEnabled) {
          Log.w("memotion", "getActivity() null - view destroyed");
        }
      }
    }
}

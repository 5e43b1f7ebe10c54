/*
 * Runs a fresh ad request on the fragment, reached through the retry task's listener.
 */
package com.jalrofen.memotion;

final class AdRetryRunnable implements Runnable {
	final AdRetryTask retryTask;

	AdRetryRunnable(AdRetryTask retryTask) {
		this.retryTask = retryTask;
	}
	
    @Override
    public final void run() {
      retryTask.adLoadListener.fragment.requestAd();
    }
}

/*
 * Runs on the UI thread after AdRetryTask posts it, and asks the glossary fragment to load a fresh
 * ad.
 */
package com.jalrofen.memotion;

final class AdReloadRunnable implements Runnable {
    final AdRetryTask task;

    AdReloadRunnable(AdRetryTask adRetryTask) {
        task = adRetryTask;
    }

    @Override
    public final void run() {
        task.listener.fragment.loadAd();
    }
}

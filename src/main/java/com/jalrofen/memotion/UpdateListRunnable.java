/*
 * Builds the entry name list from the context and the fragment's current mount status. It then
 * posts the result to the handler as an UpdateEntryListRunnable, which applies it to the list
 * adapter.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

final class UpdateListRunnable implements Runnable {
    private final Context context;
    private final Handler handler;

    UpdateListRunnable(
            final Context context,
            final Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void run() {
        final ArrayList<String> list =
                EntryListBuilder.buildEntryList(
                        this.context, EntryListFragment.mountStatus);

        // Only a null list is held back, so the adapter keeps its old contents; an empty list is
        // still posted and clears it.
        if (list != null) {
            this.handler.post(new UpdateEntryListRunnable(this, list));
        }
        else if (DebugLog.debugEnabled) {
            Log.w("memotion", "updateList: null or empty");
        }
    }
}

/*
 * Fills the shared entry list adapter with a list built elsewhere and notifies it of the change.
 * UpdateListRunnable posts it through a Handler, so it runs on that handler's thread. When exactly
 * one entry is listed, it also shows a long-press hint, counting how often in app preferences.
 */
package com.jalrofen.memotion;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

final class UpdateEntryListRunnable implements Runnable {
    final UpdateListRunnable parent;
    private final ArrayList<String> list;

    UpdateEntryListRunnable(
            final UpdateListRunnable parent,
            final ArrayList<String> list2) {
        this.parent = parent;
        this.list = list2;
    }

    @Override
    public final void run() {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "FragmentEntryList: updating data set");
        }
        EntryListFragment.listAdapter.clear();
        // addAll is called only on Honeycomb and later; older versions add each name in turn, in
        // the same order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            EntryListFragment.listAdapter.addAll(this.list);
        }
        else {
            final Iterator<String> iterator = this.list.iterator();
            while (iterator.hasNext()) {
                EntryListFragment.listAdapter.add(iterator.next());
            }
        }
        EntryListFragment.listAdapter.notifyDataSetChanged();
        if (this.list.size() == 1) {
            try {
                int timesShown = AppPreferences.getEntriesHint(EntryListFragment.activity);
                // The stored count caps the hint: 0 shows it and stores 1, 1 shows it and stores
                // 2, and from 2 on no toast appears.
                if (timesShown < 2) {
                    Toast.makeText(EntryListFragment.activity, R.string.long_press_entry_for_options, Toast.LENGTH_SHORT).show();
                    ++timesShown;
                    AppPreferences.setEntriesHint(EntryListFragment.activity, timesShown);

                }
            }
            catch (Exception e) {
            }
        }
    }
}

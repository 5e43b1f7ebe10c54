/*
 * Tapping the memories button logs in debug builds and moves the main activity's shared static
 * pager to page index 2 with a smooth scroll.
 */
package com.jalrofen.memotion;

import android.util.Log;
import android.view.View;

final class MemoriesClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    MemoriesClickListener(DashboardFragment dashboardFragment) {
        fragment = dashboardFragment;
    }

    @Override
    public final void onClick(View view) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "memories: pressed");
        }
        ActivityMainFragment.viewPager.setCurrentItem(2, true);
    }
}

/*
 * Tapping the today button logs in debug builds and moves the main activity's shared static pager
 * to page index 1 with a smooth scroll.
 */
package com.jalrofen.memotion;

import android.util.Log;
import android.view.View;

final class TodayClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    TodayClickListener(DashboardFragment dashboardFragment) {
        fragment = dashboardFragment;
    }

    @Override
    public final void onClick(View view) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "today: pressed");
        }
        ActivityMainFragment.viewPager.setCurrentItem(1, true);
    }
}

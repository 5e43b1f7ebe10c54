/*
 * Opens the settings activity when the dashboard's settings button is tapped. The intent carries
 * FLAG_ACTIVITY_NEW_TASK and is started through the fragment rather than its activity.
 */
package com.jalrofen.memotion;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    SettingsClickListener(DashboardFragment dashboardFragment) {
        fragment = dashboardFragment;
    }

    @Override
    public final void onClick(View view) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "settings: pressed");
        }
        Intent setableIntent = new Intent(fragment.getActivity(), ActivitySettingsFragment.class);
        setableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(setableIntent);
    }
}

/*
 * Tapping the transcribe button only logs in debug builds and shows a short toast with the
 * not_in_this_release string, using the fragment's activity as context.
 */
package com.jalrofen.memotion;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

final class TranscribeClickListener implements View.OnClickListener {
    final DashboardFragment fragment;

    TranscribeClickListener(DashboardFragment dashboardFragment) {
        fragment = dashboardFragment;
    }

    @Override
    public final void onClick(View view) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "transcribe: pressed");
        }
        Toast.makeText(fragment.getActivity(), R.string.not_in_this_release, Toast.LENGTH_SHORT).show();
    }
}

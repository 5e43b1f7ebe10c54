/*
 * Handles the vocalise button with the same checks as the lie-detector button. Minors get the
 * underage dialog, and unavailable storage gets the stored message as a long toast. Otherwise the
 * recording activity starts with no extras. The storage Pair comes from the dashboard, with a
 * Boolean availability flag first and the message second, and both are read as captured when the
 * view was built.
 */
package com.jalrofen.memotion;

import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

final class VocaliseClickListener implements View.OnClickListener {
    final DashboardFragment fragment;
    private final Pair storageStatus;

    VocaliseClickListener(DashboardFragment dashboardFragment, Pair pair) {
        fragment = dashboardFragment;
        storageStatus = pair;
    }

    @Override
    public final void onClick(View view) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "vocalise: pressed");
        }
        if (!AppPreferences.isMinor(fragment.getActivity())) {
            if (((Boolean)storageStatus.first).booleanValue()) {
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "Mounted: true");
                }
                Intent dashboardToRecordingIntent = new Intent(fragment.getActivity(), ActivityAudioRecord.class);
                fragment.getActivity().startActivity(dashboardToRecordingIntent);
            } else {
                if (DebugLog.debugEnabled) {
                    Log.w("memotion", "Mounted: false");
                }
                Toast.makeText(fragment.getActivity(), (CharSequence)storageStatus.second, Toast.LENGTH_LONG).show();
            }
        } else {
            DashboardFragment.showUnderageDialog(fragment);
        }
    }
}

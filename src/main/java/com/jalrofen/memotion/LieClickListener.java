/*
 * Handles the lie-detector button. Minors get the underage dialog, and when storage is not
 * available the stored message is shown as a toast. Otherwise the recording activity opens with
 * the lie_detector extra set to true. On the first three taps that reach recording, it also shows
 * a minimum-length hint and counts those taps in the quick_count preference.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

final class LieClickListener implements View.OnClickListener {
    final DashboardFragment fragment;
    /**
     * Captured when the dashboard view was created. first is a Boolean availability flag and is
     * unboxed without a null check; second is the message to show.
     */
    private final Pair storageStatus;

    LieClickListener(DashboardFragment dashboardFragment, Pair pair) {
        fragment = dashboardFragment;
        storageStatus = pair;
    }

    @Override
    public final void onClick(View view) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "lie: pressed");
        }

        if (!AppPreferences.isMinor(fragment.getActivity())) {
            if (((Boolean)storageStatus.first).booleanValue()) {
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "Mounted: true");
                }

                // The default of 0 means a fresh install sees the hint. After taps 1, 2 and 3 the
                // stored value becomes 1, 2 and 3, and from then on count < 3 is false.
                int count = fragment.getActivity().getSharedPreferences("memotionPref", Context.MODE_PRIVATE).getInt("quick_count", 0);

                // The minimum-length hint is only shown the first three times.
                if (count < 3) {
                    Toast.makeText(fragment.getActivity(), R.string.a_minimum_of_20_seconds_audio_input_is_required_, Toast.LENGTH_LONG).show();
                    SharedPreferences manualPref = fragment.getActivity().getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor manualPrefEd = manualPref.edit();
                    manualPrefEd.putInt("quick_count", count + 1);
                    // commit() writes synchronously, so the new count is stored before the
                    // recording activity starts.
                    manualPrefEd.commit();
                }

                Intent dashboardToRecordingIntent = new Intent(fragment.getActivity(), ActivityAudioRecord.class);
                // This extra is the only difference from VocaliseClickListener's launch of the
                // same activity.
                dashboardToRecordingIntent.putExtra("lie_detector", true);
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

/*
 * Stops a recording when the stop button is clicked, but calls the activity's stop() only while
 * its isRecording flag is set; otherwise the tap only logs, and only when debug logging is
 * enabled.
 */
package com.jalrofen.memotion;

import android.util.Log;
import android.view.View;

final class StopButtonListener implements View.OnClickListener {
    final ActivityAudioRecord activity;

    StopButtonListener(final ActivityAudioRecord activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (DebugLog.debugEnabled) {
            Log.v("memotion", "mStopButton");
        }
        if (this.activity.isRecording) {
            this.activity.stop();
        }
        else if (DebugLog.debugEnabled) {
            Log.i("memotion", "stop() not recording");
        }
    }
}

/*
 * Starts a recording when the record button is tapped and nothing is recording yet. It calls
 * setRecording, names the entry from the current local date and time, and points the static wav
 * and flac files at Memotion/Entries on external storage. On first use it builds an 8 kHz mono
 * 16-bit AudioRecord with its display view and recorder, then starts the recorder and the
 * on-screen chronometer. Most of this state lives in static fields of ActivityAudioRecord, so it
 * carries over between taps.
 */
package com.jalrofen.memotion;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

import org.hermit.tricorder.soundview.SoundViewType;

import java.io.File;

final class RecordClickListener implements View.OnClickListener {
    final ActivityAudioRecord activity;

    RecordClickListener(ActivityAudioRecord recordActivity) {
        activity = recordActivity;
    }

    @Override
    public final void onClick(View v) {
        if (!(activity.isRecording)) {

            // The main screen is marked for refresh only when the activity was opened with this
            // flag set.
            if (activity.notifyMainOnStart) {
                ActivityMainFragment.setRefreshRequired(true);
            }

            ActivityAudioRecord.setRecording(activity);

            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();
            String dateKey = today.format("%F");
            // %F gives the year-month-day form and %H, %M and %S are zero-padded, so 9:05:03 gives
            // timeKey 09-05-03 and a file name Memotion_<dateKey>_09-05-03.wav.
            String timeKey = today.format("%H") + "-" + today.format("%M") + "-" + today.format("%S");
            GlobalV.setDateKey(dateKey);
            GlobalV.setTimeKey(timeKey);
            String entryFilename = ("Memotion_" + dateKey + "_" + timeKey);
            String strDestinationPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String outputPath = strDestinationPath + "/Memotion/Entries/" + entryFilename + ".wav";
            // wavFile and outputPath name the same path, and the flac file shares the same base
            // name.
            ActivityAudioRecord.wavFile = new File(strDestinationPath + "/Memotion/Entries/" + entryFilename + ".wav");
            ActivityAudioRecord.flacFile = new File(strDestinationPath + "/Memotion/Entries/" + entryFilename + ".flac");
            ActivityAudioRecord.recordingOutput = ActivityAudioRecord.createRecordingOutput(outputPath);

            // This setup runs only while the static audioRecord is null. Later recordings reuse
            // the same AudioRecord, display view and recorder.
            if (ActivityAudioRecord.audioRecord == null) {

                // 8000 Hz, mono, 16-bit PCM, with the buffer size held by ActivityAudioRecord.
                ActivityAudioRecord.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, ActivityAudioRecord.bufferSize);
                activity.viewContainer.addView(activity.createDisplayView());

                ActivityAudioRecord.configureRecorder();

                // The audio view type is stored as pending and applied only after prepare(), then
                // cleared so it is not applied again.
                activity.pendingViewType = SoundViewType.AUD;
                ActivityAudioRecord.recorder.prepare();
                if (activity.pendingViewType != null) {
                    activity.applyViewType(activity.pendingViewType);
                    activity.pendingViewType = null;
                }
            }

            ActivityAudioRecord.recorder.start();

            // Set-up the on screen timer.
            activity.chronometer.setBase(SystemClock.elapsedRealtime());
            // Setting the base to elapsedRealtime makes the display count up from zero at this
            // moment.
            activity.chronometer.start();

        } else {
            // A second tap while recording does nothing beyond this debug log.
            if (DebugLog.debugEnabled) {
                Log.i("memotion", "start() already recording");
            }
        }
    }
}

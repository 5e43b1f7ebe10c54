/*
 * Updates the transcript tag of an existing FLAC entry on a background thread. It reads the
 * current tag, applies transParam through TagUtils.writeTranscript, and writes it back with
 * FlacTagWriter, using trans-temp.flac as scratch. On the UI thread, onPostExecute removes the
 * transcript notification and clears the processing flag in ActivityMainFragment. It does both
 * whether or not the tag write succeeded, since errors are only printed.
 */
package com.jalrofen.memotion;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.audio.flac.FlacTagWriter;
import org.jaudiotagger.tag.KeyNotFoundException;


/**
 * FLAC Transcript Task Class - Purpose is to extend AsyncTask to enable updating of FLAC header
 * from API callback on separate thread
 * 
 */
public class TransFlacTask extends AsyncTask<Object, Void, Void> {

    private final File audioFile;
    private final String transParam;
    /**
     * Set at the start of transcode and read in onPostExecute, which AsyncTask always runs
     * afterwards.
     */
    private Long startTime;

    public TransFlacTask(File audioFile, String transParam) {
        this.audioFile = audioFile;
        this.transParam = transParam;
    }

    /**
     * Method that is executed on separate thread
     * 
     * @param AsyncTask
     *            argument
     * @return - Void
     */
    @Override
    protected Void doInBackground(Object... params) {
        return transcode();
    }

    private Void transcode() {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", TransFlacTask.class.getSimpleName() + ": DIB");
        }

        startTime = System.currentTimeMillis();

        File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Memotion/Entries/trans-temp.flac");
        // The local audioFile shadows the File field, which is reached as this.audioFile.
        RandomAccessFile audioFile = null, original = null, source = null;
        // The first handle is used only to read the existing tag.
        try {
            // Open .flac file
            audioFile = new RandomAccessFile(this.audioFile, "rws");

            // Read tags from flac file
            FlacTag tag = TagUtils.readTag(audioFile);
            // Builds the updated tag from the one just read, so the other existing fields carry
            // over.
            FlacTag f = TagUtils.writeTranscript(tag, transParam);

            // Write new tags to file via temp
            original = new RandomAccessFile(tempFile, "rws");
            // A second handle on the same file is the writer's source, and the temp file is its
            // output.
            source = new RandomAccessFile(this.audioFile, "rws");
            FlacTagWriter fw = new FlacTagWriter();
            fw.write(f, source, original);

            Long mFileTempLength = tempFile.length();

            if (DebugLog.debugEnabled) {
                Log.i("memotion", "mFileTemp size:" + mFileTempLength);
            }

            // A non-empty temp is the rewritten copy. An empty one means the tag was written into
            // the entry itself.
            if (mFileTempLength > 0) {
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "TempFile size > 0 : renaming temp");
                }
                // Replaces the entry with the rewritten copy. A failed rename only logs and dumps
                // the temp.
                if (tempFile.renameTo(this.audioFile)) {
                    if (DebugLog.debugEnabled) {
                        Log.i("memotion", "Rename successful: reading update original");
                        TagUtils.dumpTags(this.audioFile);
                    }
                } else {
                    if (DebugLog.debugEnabled) {
                        Log.w("memotion", "Rename failed: reading temp");
                        TagUtils.dumpTags(tempFile);
                    }
                }
            } else {
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "TempFile size = 0 : reading original");
                    TagUtils.dumpTags(this.audioFile);
                }
            }
        } catch (IOException io_ex) {
            io_ex.printStackTrace();
        } catch (KeyNotFoundException lib_ex) {
            lib_ex.printStackTrace();
        } catch (CannotWriteException ta_ex) {
            ta_ex.printStackTrace();
        } finally {
            // Closes all three handles and deletes the scratch file. The delete has its own try so
            // nothing escapes the finally.
            StreamUtils.closeQuietly(audioFile, original, source);
            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Method executed prior to doInBackground()
     * 
     * @param void
     * @return - void
     */
    @Override
    protected void onPreExecute() {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", TransFlacTask.class.getSimpleName() + ": OPreE");
        }
        super.onPreExecute();
    }

    /**
     * Method executed on progress of doInBackground() - not implemented
     * 
     * @param progress
     *            passed from doInBackground()
     * @return - void
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", TransFlacTask.class.getSimpleName() + ": OPU");
        }
        super.onProgressUpdate(values);
    }

    /**
     * Method executed on callback from doInBackground()
     * 
     * @param result
     *            passed from doInBackground()
     * @return - void
     */
    @Override
    protected void onPostExecute(Void result) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", TransFlacTask.class.getSimpleName() + ": OPE");
        }
        // Any error while removing the notification or clearing the flag is dropped silently, so
        // the elapsed-time log and super still run.
        try {
            // Remove transcript update notification/head-up
            AnalysisState.removeNotification(AnalysisState.transcriptNotificationId);
            // Update background UI task
            ActivityMainFragment.setProcessing(false);
        } catch (Exception e) {}

        if (DebugLog.debugEnabled) {
            DebugLog.logElapsed(TransFlacTask.class.getSimpleName(), startTime);
        }
        super.onPostExecute(result);
    }
}

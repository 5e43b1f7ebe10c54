/*
 * Updates the rating tag of an existing FLAC entry on a background thread. It reads the current
 * tag, applies rtsParam through TagUtils.writeRating, and writes the result back with
 * FlacTagWriter, using rts-temp.flac in the entries directory as scratch. startTime is set in the
 * worker and read in onPostExecute for elapsed-time logging. No failure flag is kept: IO and tag
 * errors are only printed.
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
 * FLAC Rating Task Class - Purpose is to extend AsyncTask to enable updating of FLAC header from
 * API callback on separate thread
 * 
 */
public class RtsFlacTask extends AsyncTask<Object, Void, Void> {

    private final File audioFile;
    private final String rtsParam;
    /**
     * AsyncTask runs doInBackground before onPostExecute, so this is set by the time it is logged.
     */
    private Long startTime;

    public RtsFlacTask(File audioFile, String rtsParam) {
        this.audioFile = audioFile;
        this.rtsParam = rtsParam;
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
            Log.i("memotion", RtsFlacTask.class.getSimpleName() + ": DIB");
        }

        startTime = System.currentTimeMillis();

        File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Memotion/Entries/rts-temp.flac");
        // The local audioFile shadows the File field, which is reached as this.audioFile below.
        RandomAccessFile audioFile = null, original = null, source = null;
        // The first handle is used only to read the existing tag.
        try {
            // Open .flac file
            audioFile = new RandomAccessFile(this.audioFile, "rws");

            // Read tags from flac file
            FlacTag tag = TagUtils.readTag(audioFile);
            // Builds the updated tag from the tag just read, so fields other than the rating carry
            // over.
            FlacTag f = TagUtils.writeRating(tag, this.rtsParam);

            // Write new tags to file via temp
            original = new RandomAccessFile(tempFile, "rws");
            // A second handle on the same file serves as the writer's source, alongside the temp
            // file as its output.
            source = new RandomAccessFile(this.audioFile, "rws");
            FlacTagWriter fw = new FlacTagWriter();
            fw.write(f, source, original);

            Long mFileTempLength = tempFile.length();

            if (DebugLog.debugEnabled) {
                Log.i("memotion", "mFileTemp size:" + mFileTempLength);
            }

            // A non-empty temp means the writer produced a full rewritten copy. An empty one means
            // the tag went into the entry itself.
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
            // Closes all three handles, then deletes the scratch file. The delete sits in its own
            // try so an error there cannot escape the finally.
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
            Log.i("memotion", RtsFlacTask.class.getSimpleName() + ": OPreE");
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
            Log.i("memotion", RtsFlacTask.class.getSimpleName() + ": OPU");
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
            Log.i("memotion", RtsFlacTask.class.getSimpleName() + ": OPE");
        }
        if (DebugLog.debugEnabled) {
            // Logs milliseconds since transcode began, which covers both the tag read and the tag
            // write.
            DebugLog.logElapsed(RtsFlacTask.class.getSimpleName(), startTime);
        }
        super.onPostExecute(result);
    }
}

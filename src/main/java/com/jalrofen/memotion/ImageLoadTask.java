/*
 * Writes an image file into a FLAC file on a worker thread through TagUtils.writeImage, keeping
 * the File it returns. onPostExecute then clears the shared processing flag and logs the elapsed
 * time.
 */
package com.jalrofen.memotion;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

/**
 * Background task to write an image file into a FLAC file
 *
 */
public final class ImageLoadTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Image file path
     */
    private final String imagePath;

    /**
     * Captured start time
     */
    private Long startTime;
    /**
     * FLAC file to update
     */
    private File file;

    /**
     * The image path is kept as a string and turned into a File only in doInBackground.
     */
    public ImageLoadTask(final File f, final String imagePath)
    {
        this.file = f;
        this.imagePath = imagePath;
    }

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected final void onPreExecute()
    {
        if (DebugLog.debugEnabled)
            Log.i("memotion", TransFlacTask.class.getSimpleName() + ": OPreE");
        super.onPreExecute();
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected final Void doInBackground(final Void... params)
    {
        if (DebugLog.debugEnabled)
            Log.i("memotion", TransFlacTask.class.getSimpleName() + ": DIB");

        startTime = System.currentTimeMillis();

        if (DebugLog.debugEnabled)
            Log.i("memotion", "imagePath: " + imagePath);

        // The returned File replaces the field; nothing in this class reads it again.
        file = TagUtils.writeImage(file, new File(imagePath));

        return null;
    }

    /**
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected final void onProgressUpdate(final Void... values)
    {
        if (DebugLog.debugEnabled)
            Log.i("memotion", TransFlacTask.class.getSimpleName() + ": OPU");
        super.onProgressUpdate(values);
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Result)
     */
    @Override
    protected final void onPostExecute(final Void result)
    {
        if (DebugLog.debugEnabled)
            Log.i("memotion", TransFlacTask.class.getSimpleName() + ": OPE");

        // Clears the flag after the write whether or not it succeeded; this class never raises it.
        ActivityMainFragment.setProcessing(false);
        if (DebugLog.debugEnabled)
            DebugLog.logElapsed(TransFlacTask.class.getSimpleName(), startTime);
        super.onPostExecute(result);
    }

}

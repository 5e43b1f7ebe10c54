/*
 * Writes an ImageEntry's data into a FLAC file on a worker thread through TagUtils.writeContact.
 * onPostExecute then clears the shared processing flag and logs the elapsed time.
 */
package com.jalrofen.memotion;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

/**
 * Background task to write contact data to a FLAC file
 *
 */
public class FileUpdateTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Contact to write to FLAC
     */
    private final ImageEntry source;
    /**
     * Captured start time
     */
    private Long startTime;
    /**
     * FLAC file to update
     */
    private File file;

    /**
     * Stores the file and entry only; the work is done in doInBackground.
     */
    public FileUpdateTask(File f, ImageEntry contact)
    {
        file = f;
        source = contact;
    }

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
        if (DebugLog.debugEnabled)
            Log.i("memotion", FileUpdateTask.class.getSimpleName() + ": OPreE");
        super.onPreExecute();
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... params)
    {
        if (DebugLog.debugEnabled)
            Log.i("memotion", FileUpdateTask.class.getSimpleName() + ": DIB");
        startTime = System.currentTimeMillis();
        // The field is replaced with the File that writeContact returns, which this class does not
        // read again.
        file = TagUtils.writeContact(file, source);
        return null;
    }

    /**
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Void... values)
    {
        if (DebugLog.debugEnabled)
            Log.i("memotion", FileUpdateTask.class.getSimpleName() + ": OPU");
        super.onProgressUpdate(values);
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Result)
     */
    @Override
    protected void onPostExecute(Void result)
    {
        if (DebugLog.debugEnabled)
            Log.i("memotion", FileUpdateTask.class.getSimpleName() + ": OPE");
        // This class clears the processing flag but never raises it.
        ActivityMainFragment.setProcessing(false);
        if (DebugLog.debugEnabled)
            DebugLog.logElapsed(FileUpdateTask.class.getSimpleName(), startTime);
        super.onPostExecute(result);
    }
}

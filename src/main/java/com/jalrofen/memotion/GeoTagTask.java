/*
 * Stores a map position in the MOOD_GEO field of a FLAC file's tag on a worker thread.
 * writeLocation reads the tag directly with FlacTagReader and sets the field. It then writes
 * through FlacTagWriter using the temporary file loc-temp.flac, and renames that file over the
 * original when it is not empty. The processing flag is raised at the start of the background work
 * and cleared in onPostExecute on the UI thread. startTime carries the start of the background
 * work to the UI thread for logging. Every handled exception is printed and swallowed.
 */
package com.jalrofen.memotion;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.audio.flac.FlacTagReader;
import org.jaudiotagger.audio.flac.FlacTagWriter;
import org.jaudiotagger.tag.KeyNotFoundException;


public class GeoTagTask extends AsyncTask<Void, Void, Void>
{
    /** Captured start time */
    private Long     startTime;

    /** FLAC file */
    private final File file;

    /** Location to tag */
    private final LatLng location;

    /**
     * Writes a location to the tag of a FLAC file in the background
     *
     * @param flacFile - file to write the location to
     * @param location - location to write
     */
    public GeoTagTask(File flacFile, LatLng location)
    {
        // Stores the file and position; a null location would fail inside writeLocation, not here.
        this.file = flacFile;
        this.location = location;
    }

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
        if (DebugLog.debugEnabled) Log.i("memotion", GeoTagTask.class.getSimpleName() + ": OPreE");
        super.onPreExecute();
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... params)
    {
        // Always returns null; success or failure is visible only in the file and the log.
        return writeLocation();
    }

    /**
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Void... values)
    {
        if (DebugLog.debugEnabled) Log.i("memotion", GeoTagTask.class.getSimpleName() + ": OPU");
        super.onProgressUpdate(values);
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Result)
     */
    @Override
    protected void onPostExecute(Void result)
    {
        if (DebugLog.debugEnabled) Log.i("memotion", GeoTagTask.class.getSimpleName() + ": OPE");
        // Runs after writeLocation whether or not it succeeded, undoing the setProcessing(true)
        // done there.
        ActivityMainFragment.setProcessing(false);
        if (DebugLog.debugEnabled) DebugLog.logElapsed(GeoTagTask.class.getSimpleName(), startTime);
        super.onPostExecute(result);
    }

    /**
     * Reads the tag of the FLAC file, sets the MOOD_GEO field and
     * writes the file out through a temporary copy
     */
    private Void writeLocation()
    {
        if (DebugLog.debugEnabled) Log.i("memotion", GeoTagTask.class.getSimpleName() + ": DIB");
        // Timing covers the background work through to onPostExecute.
        startTime = System.currentTimeMillis();
        // Raised from the worker thread, after the task has already started.
        ActivityMainFragment.setProcessing(true);

        // Local aliases of the final fields; the values are the same objects.
        LatLng loc = location;
        File aFile = file;

        File lFileTemp = null;
        RandomAccessFile aFileReadRaf = null, aFileTempRaf = null, aFileRaf = null;
        try
        {
            // FlacTagReader throws CannotReadException when the file is not a readable FLAC
            // stream, which ends the task before any temp file is made.
            aFileReadRaf = new RandomAccessFile(aFile, "rws");
            FlacTag tag = new FlacTagReader().read(aFileReadRaf);
            // Stored as "<latitude> <longitude>" with a single space between them, e.g. 51.5 and
            // -0.12 give "51.5 -0.12".
            tag.setField("MOOD_GEO", loc.latitude + " " + loc.longitude);

            // Assigned only after the tag was read and changed, so an early failure leaves
            // lFileTemp null for the finally block.
            lFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/loc-temp.flac");
            // write-out temp flac
            aFileTempRaf = new RandomAccessFile(lFileTemp, "rws");
            // A second handle on the original file, kept separate from the one used for reading.
            aFileRaf = new RandomAccessFile(aFile, "rws");
            FlacTagWriter flacFileWriter = new FlacTagWriter();
            // Afterwards a nonzero temp length means a full new copy was written there; zero means
            // the original was changed in place.
            flacFileWriter.write(tag, aFileRaf, aFileTempRaf);

            Long tempSize = lFileTemp.length();
            if (DebugLog.debugEnabled) Log.i("memotion", "mFileTemp size:" + tempSize);
            // The zero-length branch only logs, since the original already holds the new tag.
            if (tempSize > 0)
            {
                if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size > 0 : renaming temp");
                // If the rename fails, the new copy exists only in the temp file, and the finally
                // block deletes it.
                if (lFileTemp.renameTo(aFile))
                {
                    if (DebugLog.debugEnabled)
                    {
                        Log.i("memotion", "Rename successful: reading update original");
                        TagUtils.dumpTags(aFile);
                    }
                }
                else
                {
                    if (DebugLog.debugEnabled)
                    {
                        Log.w("memotion", "Rename failed: reading temp");
                        TagUtils.dumpTags(lFileTemp);
                    }
                }
            }
            else
            {
                if (DebugLog.debugEnabled)
                {
                    Log.i("memotion", "TempFile size = 0 : reading original");
                    TagUtils.dumpTags(aFile);
                }
            }
        }
        catch(CannotReadException e)
        {
            // Each failure type is handled identically: print and fall through to cleanup.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (KeyNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (FieldDataInvalidException e)
        {
            e.printStackTrace();
        }
        catch (CannotWriteException e)
        {
            e.printStackTrace();
        }
        finally
        {
            StreamUtils.closeQuietly(aFileReadRaf, aFileTempRaf, aFileRaf);
            // The temp file may never have been set if reading or setting the field failed.
            if (lFileTemp != null)
            {
                lFileTemp.delete();
            }
        }

        // No result is passed to onPostExecute.
        return null;
    }
}

/*
 * Merges a list of metadata into the tag of a FLAC file on a worker thread. writeTags reads the
 * tag with TagUtils.readTag, adds the list with TagUtils.writeEmotions and writes through
 * FlacTagWriter using the temporary file bv-temp.flac. It then renames that file over the original
 * when it is not empty. onPostExecute removes the emotion notification and clears the shared
 * processing flag, which this class never raises.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.audio.flac.FlacTagWriter;
import org.jaudiotagger.tag.KeyNotFoundException;


public class WriteTagsTask extends AsyncTask<Void, Void, Void>
{
    /** Application context */
    private final Context context;

    /** Captured start time */
    private Long     startTime;

    /** Metadata to write to the FLAC tag */
    private final ArrayList metadata;

    /** FLAC file */
    private final File flacFile;

    /**
     * Writes the given metadata to the tag of a FLAC file
     * in the background
     *
     * @param context - application context
     * @param flacFile - file to write the metadata to
     * @param metadata - additional metadta for FLAC
     */
    public WriteTagsTask(Context context, File flacFile, ArrayList metadata)
    {
        // Stores references only; the metadata list is not copied here.
        this.context = context;
        this.metadata = metadata;
        this.flacFile = flacFile;
    }

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
        if (DebugLog.debugEnabled) Log.i("memotion", WriteTagsTask.class.getSimpleName() + ": OPreE");
        super.onPreExecute();
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... params)
    {
        // Returns null in every case; results live only in the file.
        return writeTags();
    }

    /**
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Void... values)
    {
        if (DebugLog.debugEnabled) Log.i("memotion", WriteTagsTask.class.getSimpleName() + ": OPU");
        super.onProgressUpdate(values);
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Result)
     */
    @Override
    protected void onPostExecute(Void result)
    {
        if (DebugLog.debugEnabled) Log.i("memotion", WriteTagsTask.class.getSimpleName() + ": OPE");
        try
        {
            // Both calls share one try block, so if removeNotification throws,
            // setProcessing(false) is skipped and the exception is dropped.
            AnalysisState.removeNotification(AnalysisState.emotionNotificationId);
            ActivityMainFragment.setProcessing(false);
        }
        catch (Exception e) {}

        if (DebugLog.debugEnabled) DebugLog.logElapsed(WriteTagsTask.class.getSimpleName(), startTime);

        super.onPostExecute(result);
    }

    /**
     * Reads the tag of the FLAC file, adds the metadata and writes
     * the file out through a temporary copy
     */
    private Void writeTags()
    {
        if (DebugLog.debugEnabled) Log.i("memotion", WriteTagsTask.class.getSimpleName() + ": DIB");
        // startTime is read in onPostExecute for the elapsed-time log.
        startTime = System.currentTimeMillis();

        // A temp name of its own, separate from those used by EmbedImageTask and GeoTagTask.
        File lFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/bv-temp.flac");
        RandomAccessFile aFileReadRaf = null, aFileTempRaf = null, aFileRaf = null;

        try
        {
            // read/write tags for FLAC file
            aFileReadRaf = new RandomAccessFile(flacFile, "rws");
            // Reading comes before merging, so existing fields stay unless writeEmotions changes
            // them.
            FlacTag tag = TagUtils.readTag(aFileReadRaf);
            // The list is raw, so this method does not check its element types;
            // TagUtils.writeEmotions decides how each element is stored.
            tag = TagUtils.writeEmotions(tag, metadata);

            aFileTempRaf = new RandomAccessFile(lFileTemp, "rws");
            // A second handle on the original file for the writer, separate from the read handle
            // above.
            aFileRaf = new RandomAccessFile(flacFile, "rws");
            FlacTagWriter flacFileWriter = new FlacTagWriter();
            // A nonzero temp length afterwards means a full new copy was written there; zero means
            // the file was updated in place.
            flacFileWriter.write(tag, aFileRaf, aFileTempRaf);

            Long tempSize = lFileTemp.length();
            if (DebugLog.debugEnabled) Log.i("memotion", "mFileTemp size:" + tempSize);
            // The zero-length branch only logs, because the original already holds the new tag.
            if (tempSize > 0)
            {
                if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size > 0 : renaming temp");
                // If the rename fails, the new copy exists only in the temp file, which the
                // finally block deletes.
                if (lFileTemp.renameTo(flacFile))
                {
                    if (DebugLog.debugEnabled)
                    {
                        Log.i("memotion", "Rename successful: reading update original");
                        TagUtils.dumpTags(flacFile);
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
                    TagUtils.dumpTags(flacFile);
                }
            }
        }
        catch (IOException e)
        {
            // Each handled failure prints its trace and falls through to cleanup and a null
            // result.
            e.printStackTrace();

        }
        catch (KeyNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (CannotWriteException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Handles that were never opened are still null here. Deleting a temp file that was
            // already renamed has no effect.
            StreamUtils.closeQuietly(aFileReadRaf, aFileTempRaf, aFileRaf);
            lFileTemp.delete();
        }

        // Always null; onPostExecute ignores it.
        return null;
    }
}

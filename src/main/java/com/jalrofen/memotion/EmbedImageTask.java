/*
 * Adds a title, a source URL and an image to the tag of a FLAC file on a worker thread.
 * doInBackground hands off to embedImage, which reads the existing tag with TagUtils.readTag and
 * merges the new values with TagUtils.writeHttpLinks. It then writes the tag with FlacTagWriter,
 * using a fixed temporary file, and renames that file over the original when it is not empty. The
 * shared processing flag is raised on the worker thread and lowered in onPostExecute on the UI
 * thread. startTime is set in the background and read back for elapsed-time logging. Errors are
 * printed and swallowed.
 */
package com.jalrofen.memotion;

import android.graphics.Bitmap;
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


public class EmbedImageTask extends AsyncTask<Void, Void, Void>
{
    /** Captured start time */
    private Long   startTime;

    /** File path for FLAC file */
    private final String filePath;

    /** Image to embed */
    private final Bitmap image;

    /** Meta title */
    private final String title;

    /** Source URL */
    private final String sourceUrl;

    /**
     * Writes a title, source URL and image to the tag of a FLAC file
     * in the background
     *
     * @param filePath - filepath to write image to
     * @param title - Title for meta tag
     * @param sourceUrl - URL where image came from
     * @param image - image to write
     */
    public EmbedImageTask(String filePath, String title, String sourceUrl, Bitmap image)
    {
        // Only stores the references. A null image is logged by embedImage and still passed on to
        // TagUtils.
        this.filePath = filePath;
        this.title = title;
        this.sourceUrl = sourceUrl;
        this.image = image;
    }

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
        if (DebugLog.debugEnabled) Log.i("memotion", EmbedImageTask.class.getSimpleName() + ": OPreE");
        super.onPreExecute();
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... params)
    {
        // The result is always null, so onPostExecute gets no outcome and cannot tell success from
        // failure.
        return embedImage();
    }

    /**
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Void... values)
    {
        if (DebugLog.debugEnabled) Log.i("memotion", EmbedImageTask.class.getSimpleName() + ": OPU");
        super.onProgressUpdate(values);
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Result)
     */
    @Override
    protected void onPostExecute(Void result)
    {
        if (DebugLog.debugEnabled) Log.i("memotion", EmbedImageTask.class.getSimpleName() + ": OPE");
        // Pairs with the setProcessing(true) call in embedImage and runs whether or not the write
        // succeeded.
        ActivityMainFragment.setProcessing(false);
        if (DebugLog.debugEnabled) DebugLog.logElapsed(EmbedImageTask.class.getSimpleName(), startTime);
        super.onPostExecute(result);
    }

    /**
     * Reads the tag of the FLAC file, adds the link data and image and
     * writes the file out through a temporary copy
     */
    private Void embedImage()
    {
        if (DebugLog.debugEnabled) Log.i("memotion", EmbedImageTask.class.getSimpleName() + ": DIB");
        // Timing starts on the worker thread, so the elapsed time covers only the background work
        // and the hop back to the UI thread.
        startTime = System.currentTimeMillis();

        ActivityMainFragment.setProcessing(true);

        if (image != null)
        {
            if (DebugLog.debugEnabled) Log.i("memotion", "bitmap not null!");
        }
        else
        {
            if (DebugLog.debugEnabled) Log.w("memotion", "bitmap null!");
        }

        // The temporary path is fixed for this task, so every run reuses the same http-temp.flac
        // under the external storage directory.
        File lFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/http-temp.flac");
        File aFile = new File(filePath);
        RandomAccessFile aFileReadRaf = null, aFileTempRaf = null, aFileRaf = null;

        try
        {
            // This handle is used only for reading the tag. A second handle on the same path is
            // opened later for the writer.
            aFileReadRaf = new RandomAccessFile(filePath, "rws");
            // The tag is read first and then merged, so existing fields survive unless
            // writeHttpLinks replaces them.
            FlacTag tag = TagUtils.writeHttpLinks(TagUtils.readTag(aFileReadRaf), title, sourceUrl, image);

            // write-out temp flac
            aFileTempRaf = new RandomAccessFile(lFileTemp, "rws");
            aFileRaf = new RandomAccessFile(filePath, "rws");
            FlacTagWriter flacFileWriter = new FlacTagWriter();
            // A nonzero temp length afterwards is taken to mean the writer built a complete new
            // copy in the temp file. A zero length means the original was updated in place.
            flacFileWriter.write(tag, aFileRaf, aFileTempRaf);

            Long tempSize = lFileTemp.length();
            if (DebugLog.debugEnabled) Log.i("memotion", "mFileTemp size:" + tempSize);
            if (tempSize > 0)
            {
                if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size > 0 : renaming temp");
                // On success the temp file becomes the original. On failure the new copy exists
                // only in the temp file, which the finally block deletes.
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
        catch (IOException e)
        {
            // All three handled exception types end the same way: the trace is printed, null is
            // returned and onPostExecute still runs.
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
            // Any of the three handles may still be null if an earlier open failed. delete returns
            // false harmlessly when a successful rename has already moved the temp file.
            StreamUtils.closeQuietly(aFileReadRaf, aFileTempRaf, aFileRaf);
            lFileTemp.delete();
        }

        // Nothing is returned; all results go to the file or the log.
        return null;
    }
}

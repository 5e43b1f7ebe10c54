/*
 * Finishes a new recording in the background. It patches the size fields of the WAV header in the
 * raw file, encodes the WAV source to FLAC, then writes tags through basic-temp.flac in the
 * entries directory. The static encodingFile is set in the constructor and cleared in encodeFlac's
 * finally block, marking the entry as in progress for that whole span. The failed flag is written
 * on the worker thread and read in onPostExecute on the UI thread, which refreshes the entry list
 * and then shows a toast on failure.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.audio.flac.FlacTagWriter;
import org.jaudiotagger.tag.KeyNotFoundException;


/**
 * FLAC Encode Task Class - Purpose is to extend AsyncTask enabling method
 * execution on separate thread
 * 
 */
public class FlacEncodeTask extends AsyncTask<Object, Void, Void> {

    private final Context context;
    /**
     * Opened by the caller on the WAV being recorded; this task patches its header and closes it.
     */
    private final RandomAccessFile rawFile;
    private final File sourceFile;
    private File flacFile;
    /**
     * Number of PCM data bytes, excluding the 44-byte header; it feeds both size fields.
     */
    private final int dataLength;
    /**
     * Only tag-writing errors set this flag. Header-patch errors are printed without affecting it.
     */
    private boolean failed = false;
    /** The entry still being encoded and tagged; the entry list leaves it alone until then. */
    static volatile File encodingFile;

    public FlacEncodeTask(Context context, RandomAccessFile rawFile, File sourceFile,
            File flacFile, int dataLength) {
        this.context = context;
        this.rawFile = rawFile;
        this.sourceFile = sourceFile;
        this.flacFile = flacFile;
        this.dataLength = dataLength;
        // Set at construction rather than when the task starts, so the file is marked from
        // creation until encodeFlac's finally block clears it.
        encodingFile = flacFile;
    }

    /**
     * Method that is executed on separate thread
     * 
     * @param params
     *            - Takes no params
     * @return - Void
     */
    @Override
    protected Void doInBackground(Object... params) {
        return encodeFlac();
    }

    private Void encodeFlac() {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", FlacEncodeTask.class.getSimpleName() + ": DIB");
        }
        failed = false;

        // Fix recorded wav file start bytes, when recording pure PCM. Subtract / Add header length
        try {
            // Write file size and header info subtracting 8 bytes
            rawFile.seek(4);
            // The RIFF size at offset 4 counts everything after its own 8 bytes. For example,
            // 16000 data bytes give 16000 + 44 - 8 = 16036. reverseBytes is needed because
            // RandomAccessFile writes big-endian while WAV fields are little-endian.
            rawFile.writeInt(Integer.reverseBytes((dataLength + 44 - 8)));
            // Write data chunk size bytes
            rawFile.seek(40);
            // Offset 40 holds the data chunk size in the 44-byte header.
            rawFile.writeInt(Integer.reverseBytes(dataLength));
            // Closed before the encoder reads sourceFile. If patching throws, the error is only
            // printed and encoding still goes ahead with the header as it stands.
            rawFile.close();
        } catch (IOException io_err) {
            io_err.printStackTrace();
        }

        FlacEncoder flacEncoder = new FlacEncoder();

        if (DebugLog.debugEnabled) {
            Log.d("memotion", "Flac Pre Encoded length: " + flacFile.length());
        }

        // The encoder's returned File replaces flacFile, and all later length checks and tagging
        // use it.
        flacFile = flacEncoder.encodeFile(sourceFile, flacFile);

        long flacLength = flacFile.length();

        if (DebugLog.debugEnabled) {
            Log.d("memotion", "FlacEncoded length: " + flacLength);
        }

        // The timestamp tags come from the global date and time keys.
        EncoderConfig encConfig = TagUtils.createTimestampInfo(GlobalV.getDateKey(),
                GlobalV.getTimeKey(), "1");

        File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Memotion/Entries/basic-temp.flac");
        RandomAccessFile original = null, audioFile = null;

        try {
            String fName = EntryListBuilder.getNameWithoutExtension(flacFile);
            MoodFields mf = AppPreferences.getWeatherInfo(context);
            FlacTag f = TagUtils.writeTags(context, encConfig, mf, flacFile, fName);

            // In "rws" mode every write also syncs content and metadata to storage. The branch
            // below treats a non-empty temp file as the rewritten tagged file, and an empty one as
            // meaning flacFile was changed in place.
            original = new RandomAccessFile(tempFile, "rws");
            audioFile = new RandomAccessFile(flacFile, "rws");
            FlacTagWriter fw = new FlacTagWriter();
            fw.write(f, audioFile, original);

            Long mFileTempLength = tempFile.length();

            if (DebugLog.debugEnabled) {
                Log.i("memotion", "mFileTemp size:" + mFileTempLength);
            }

            if (mFileTempLength > 0) {
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "TempFile size > 0 : renaming temp");
                }
                // Replaces flacFile with the tagged copy. If the rename fails, only a warning is
                // logged and failed stays false.
                if (tempFile.renameTo(flacFile)) {
                    if (DebugLog.debugEnabled) {
                        Log.i("memotion", "Rename successful: reading update original");
                        TagUtils.dumpTags(flacFile);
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
                    TagUtils.dumpTags(flacFile);
                }
            }
        } catch (IOException io_ex) {
            io_ex.printStackTrace();
            failed = true;
        } catch (KeyNotFoundException lib_ex) {
            lib_ex.printStackTrace();
            failed = true;
        } catch (CannotWriteException ta_ex) {
            ta_ex.printStackTrace();
            failed = true;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            failed = true;
        } catch (Exception e) {
            // Any exception from tagging, including runtime ones, marks the task failed so the
            // user is warned.
            e.printStackTrace();
            failed = true;
        } finally {
            // Closes both handles and deletes the temp file, which is a no-op after a successful
            // rename. It also clears encodingFile even on failure, so the entry is no longer held
            // back.
            StreamUtils.closeQuietly(original, audioFile);
            tempFile.delete();
            encodingFile = null;
        }
        return null;
    }

    /**
     * Method executed on callback from doInBackground()
     * 
     * @param the
     *            void passed from doInBackground()
     * @return - Void
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (DebugLog.debugEnabled) {
            Log.i("memotion", FlacEncodeTask.class.getSimpleName() + ": OPE");
        }

        // Update background UI task
        try {
            // Runs after encodingFile has been cleared, so the refresh can include the new entry.
            // Errors are only printed so the failure toast still shows.
            EntryListFragment.updateList(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (failed) {
            Toast.makeText(
                    context,
                    R.string.something_went_wrong_your_recording_may_still_appear_in_the_memotion_directory_of_your_external_storage,
                    Toast.LENGTH_LONG).show();
        }
    }
}

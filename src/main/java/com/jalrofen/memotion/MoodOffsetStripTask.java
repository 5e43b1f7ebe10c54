/*
 * Removes the mood fields from a FLAC file's tag, but only when the tag has MOOD_OFFSET. The tag
 * is read through TagUtils, cleared with clearMoodFields and written with FlacTagWriter into a
 * fixed temporary file on external storage. A non-empty temp file is renamed over the source; an
 * empty one means the source is left as the final file. Every error is printed and swallowed, and
 * onPostExecute always clears the processing indicator.
 */
package com.jalrofen.memotion;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.audio.flac.FlacTagWriter;
import org.jaudiotagger.tag.KeyNotFoundException;


public class MoodOffsetStripTask extends AsyncTask<Object, Void, Void> {
	private final File sourceFile;
	private Long startTime;
	
	public MoodOffsetStripTask(File sourceFile) {
		super();
		this.sourceFile = sourceFile;
	}

	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) Log.i("memotion", MoodOffsetStripTask.class.getSimpleName() + ": OPreE");
		
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		return stripMoodOffset();
    }
	
	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) Log.i("memotion", MoodOffsetStripTask.class.getSimpleName() + ": OPE");
		
		ActivityMainFragment.setProcessing(false);
		
		if (DebugLog.debugEnabled) DebugLog.logElapsed(MoodOffsetStripTask.class.getSimpleName(), startTime);
		
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) Log.i("memotion", MoodOffsetStripTask.class.getSimpleName() + ": OPU");
		
		super.onProgressUpdate(values);
	}
	
	private Void stripMoodOffset() {
		if (DebugLog.debugEnabled) Log.i("memotion", MoodOffsetStripTask.class.getSimpleName() + ": DIB");
		
		startTime = System.currentTimeMillis();

		RandomAccessFile mRaFile = null, mRaFileTemp = null;
		File mFileTemp = null;
		
		try {
			// "rws" opens the file for reading and writing with each write of content and metadata
			// made synchronous. With write access, RandomAccessFile creates the file if it does
			// not exist.
			mRaFile = new RandomAccessFile(this.sourceFile, "rws");
			FlacTag tag = TagUtils.readTag(mRaFile);
			// Without MOOD_OFFSET, the file is left untouched and no temp file is created.
			if ( tag.hasField("MOOD_OFFSET") ) {
				tag = TagUtils.clearMoodFields(tag);

				// MoodTranscriptStripTask uses the same fixed temp path.
				mFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/dem-temp.flac");
				mRaFileTemp = new RandomAccessFile(mFileTemp, "rws");

				final FlacTagWriter writer = new FlacTagWriter();
				// The writer reads audio from the source handle and may write the whole new file
				// into the temp handle. An empty temp file afterwards is treated as the tag having
				// gone into the source itself.
				writer.write(tag, mRaFile, mRaFileTemp);

				Long size = mFileTemp.length();
				if (DebugLog.debugEnabled) Log.i("memotion", "mFileTemp size:" + size);

				if ( size > 0 ) {
					// if temp file size > 0 then replace working entries files with temporary file
					if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size > 0 : renaming temp");
					// If renameTo returns false, the source keeps its old tag, and the finally
					// block still deletes the temp file.
					if ( mFileTemp.renameTo(this.sourceFile) ) {
						if (DebugLog.debugEnabled) { Log.i("memotion", "Rename successful: reading update original");
							TagUtils.dumpTags(sourceFile); } }
					else {
						if (DebugLog.debugEnabled) { Log.w("memotion", "Rename failed: reading temp");
							TagUtils.dumpTags(mFileTemp); } }

				} else {
					if (DebugLog.debugEnabled) { Log.i("memotion", "TempFile size = 0 : reading original"); 
						TagUtils.dumpTags(sourceFile);	}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both handles are closed before the delete, whether the steps above succeeded or
			// threw.
			StreamUtils.closeQuietly(mRaFile, mRaFileTemp);
			if ( mFileTemp != null ) {
				// After a successful rename, nothing exists at the temp path any more, so this
				// delete simply returns false.
				mFileTemp.delete();
			}
		}

		return null;
	}
}

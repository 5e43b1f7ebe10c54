package com.jalrofen.memotion;

import android.content.Context;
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
 * Writes the file's name without its extension into its title tag. The tagged copy goes to a temp
 * file, which then replaces the original.
 */
public class FileRewriteTask extends AsyncTask<Void, Void, Void> {
	private final File file;
	private final Context context;
	private Long startTime;
	
	/** Change the file title in a flac file
	 * @param gFile flac file to operate upon
	 */
	public FileRewriteTask(Context context, File gFile) {
		file=gFile;
		this.context=context;
	}
	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) Log.i("memotion",FileRewriteTask.class.getSimpleName()+": OPreE");
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) Log.i("memotion",FileRewriteTask.class.getSimpleName()+": OPU");
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) Log.i("memotion",FileRewriteTask.class.getSimpleName()+": OPE");
		// The list is refreshed and progress hidden whatever the rewrite outcome.
		EntryListFragment.updateList(context);
		ActivityMainFragment.setProcessing(false);
		if (DebugLog.debugEnabled) DebugLog.logElapsed(FileRewriteTask.class.getSimpleName(), startTime);
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (DebugLog.debugEnabled) Log.i("memotion",FileRewriteTask.class.getSimpleName()+": DIB");
		startTime=System.currentTimeMillis();
		// The temp path is named after the entry, so renames of two entries running together
		// never share it. The finally block deletes it on every path.
		File mFileTemp=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Memotion/Entries/rename-temp-"+file.getName());
		RandomAccessFile mAccessFRead=null, mAccessFTemp=null, mAccessFOriginal=null;
		try {
			// "rws" mode writes content and metadata to storage synchronously on each update.
			mAccessFRead=new RandomAccessFile(file,"rws");
			FlacTag mTag=TagUtils.writeTitle(TagUtils.readTag(mAccessFRead),EntryListBuilder.getNameWithoutExtension(file));
			mAccessFTemp=new RandomAccessFile(mFileTemp,"rws");
			mAccessFOriginal=new RandomAccessFile(file,"rws");
			new FlacTagWriter().write(mTag,mAccessFOriginal, mAccessFTemp);
			//check temp file is not empty
			Long lengthTemp=mFileTemp.length();
			if (DebugLog.debugEnabled) Log.i("memotion","mFileTemp size:"+lengthTemp);
			/* If rewrite operation seems to have worked,
			 * replace original file with temp file*/
			if (lengthTemp>0){
				if (DebugLog.debugEnabled) Log.i("memotion","TempFile size > 0 : renaming temp");
				// On success the temp file becomes the original. On failure the original stays and
				// the finally block removes the temp.
				if (mFileTemp.renameTo(file)){
					if (DebugLog.debugEnabled) Log.i("memotion","Rename successful: reading update original");
					//dump tags
					if (DebugLog.debugEnabled) TagUtils.dumpTags(file);
				}
				else
				{
					if (DebugLog.debugEnabled) Log.w("memotion","Rename failed: reading temp");
					if (DebugLog.debugEnabled) TagUtils.dumpTags(mFileTemp);
				}
			}
			else
			{
				if (DebugLog.debugEnabled) Log.i("memotion","TempFile size = 0 : reading original");
				if (DebugLog.debugEnabled) TagUtils.dumpTags(file);
			}
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (CannotWriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{    //ensure temp file deleted
			StreamUtils.closeQuietly(mAccessFRead, mAccessFTemp, mAccessFOriginal);
			mFileTemp.delete();
		}
		return null;
	}

}

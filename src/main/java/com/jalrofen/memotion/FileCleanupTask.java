/*
 * Runs TagUtils.encryptAnalysis or TagUtils.decryptAnalysis on one file in the background, then
 * clears the processing state in ActivityMainFragment on the main thread. The clearMode flag is
 * fixed at construction, so each task performs exactly one of the two operations.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class FileCleanupTask extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final File file;
	/**
	 * True selects encryptAnalysis; false selects decryptAnalysis.
	 */
	private final boolean clearMode;
	private Long startTime;

	public FileCleanupTask(final Context context,
			final File file, final boolean clearMode) {
		super();
		this.context = context;
		this.file = file;
		this.clearMode = clearMode;
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		if (DebugLog.debugEnabled)
			Log.i("memotion", FileCleanupTask.class.getSimpleName() + ": DIB");
		this.startTime = System.currentTimeMillis();
		
		if (this.clearMode == true) {
			TagUtils.encryptAnalysis(file);
		} else {
			TagUtils.decryptAnalysis(file);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled)
			Log.i("memotion", FileCleanupTask.class.getSimpleName() + ": OPE");
		// This runs only after the chosen operation has returned, so the processing indicator ends
		// when the file work ends.
		ActivityMainFragment.setProcessing(false);
	    if (DebugLog.debugEnabled)
	    	DebugLog.logElapsed(FileCleanupTask.class.getSimpleName(), startTime);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled)
			Log.i("memotion", FileCleanupTask.class.getSimpleName() + ": OPreE");
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled)
			Log.i("memotion", FileCleanupTask.class.getSimpleName() + ": OPU");
		super.onProgressUpdate(values);
	}
}

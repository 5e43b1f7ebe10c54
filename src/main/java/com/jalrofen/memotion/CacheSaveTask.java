/*
 * Writes a list of items to EmotionDatabase on a background thread and logs how long it took.
 * doInBackground hands off to saveInBackground, which records the start time that onPostExecute
 * later passes to DebugLog.logElapsed.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

/** {@link AsyncTask} to perform the ops to cache events */
public class CacheSaveTask extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final ArrayList items;
	private Long startTime;

	@Override
	protected Void doInBackground(Void... params) {
		return saveInBackground();
	}

	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", CacheSaveTask.class.getSimpleName() + ": OPE");
		}
		if (DebugLog.debugEnabled) {
			DebugLog.logElapsed(CacheSaveTask.class.getSimpleName(), startTime);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", CacheSaveTask.class.getSimpleName() + ": OPU");
		}
		super.onProgressUpdate(values);
	}

	public CacheSaveTask(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	private Void saveInBackground() {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", CacheSaveTask.class.getSimpleName() + ": DIB");
		}
		// startTime is set on the worker thread and read in onPostExecute only after the
		// background step has finished.
		startTime = System.currentTimeMillis();

		// Save the events to the database.
		EmotionDatabase db = new EmotionDatabase(context);
		// Any exception from insertRows is printed and swallowed, so onPostExecute still runs and
		// callers get no failure signal.
		try {
			db.insertRows(items);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", CacheSaveTask.class.getSimpleName() + ": OPreE");
		}
		super.onPreExecute();
	}

}

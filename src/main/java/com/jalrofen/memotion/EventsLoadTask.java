/*
 * Loads the stored today-in-history text and shows it on its today card. doInBackground splits the
 * text into lines off the UI thread and adds blank-line spacing. onPostExecute joins the pieces
 * and hands them to TodayFragment, but only if any lines were made and the main activity is set.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public class EventsLoadTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	/**
	 * One piece per input line, each already ending in its newlines. onPostExecute simply
	 * concatenates them.
	 */
	private final ArrayList<String> lines = new ArrayList<String>();
	private Long startTime;
	
	/**Process and add individual today-in-history entries
	 * @param mState context
	 */
	public EventsLoadTask(Context mState) {
		this.context=mState;
	}
	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) Log.i("memotion",EventsLoadTask.class.getSimpleName()+": OPreE");
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) Log.i("memotion",EventsLoadTask.class.getSimpleName()+": OPU");
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) Log.i("memotion",EventsLoadTask.class.getSimpleName()+": OPE");
		if (!lines.isEmpty()){
			if (ActivityMainFragment.mActivity!=null){
				StringBuilder stringBuilder = new StringBuilder();
				for (String eachstring : lines) {
					stringBuilder.append(eachstring);
				}
				TodayFragment.updateTodayInHistoryCard(ActivityMainFragment.mActivity, stringBuilder.toString());
			}
		}
		if (DebugLog.debugEnabled) DebugLog.logElapsed(EventsLoadTask.class.getSimpleName(), startTime);
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (DebugLog.debugEnabled) Log.i("memotion",EventsLoadTask.class.getSimpleName()+": DIB");
		startTime=System.currentTimeMillis();
		/* read in TIH text */
		try {
			String tihText=AppPreferences.getTihText(context);
			// Splits on the platform line separator. For example, "A\nB\nC" gives A, B and C,
			// stored as "A\n\n", "B\n\n" and "C\n", so entries are separated by one blank line.
			// Null text throws a NullPointerException that is caught, which leaves lines empty and
			// the card untouched.
			String[] theLines=tihText.split(System.getProperty("line.separator"));
			int iter = 0;
			for (String line : theLines) {
				if (DebugLog.debugEnabled) Log.i("memotion","TIH entry: "+line);
				// An empty text still splits into one empty line, which becomes "\n". The card is
				// then updated with just that.
				if (iter == theLines.length -1) {
					// This is the last element. We want one newline.
					lines.add(line.concat("\n"));
				} else {
					// Otherwise we want to add two newlines.
					lines.add(line.concat("\n\n"));
				}
				iter++;
			}
			if (DebugLog.debugEnabled) Log.i("memotion","TIH data: "+lines.size()+": "+lines.toString());
		} catch (NullPointerException e) {
		}
		return null;
	}
	
}

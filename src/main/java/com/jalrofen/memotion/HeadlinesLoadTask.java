/*
 * Loads the stored headlines text and shows it on its today card. doInBackground splits the text
 * into lines and inserts a blank line after every second one. onPostExecute joins the pieces and
 * passes them to TodayFragment only when there is something to show and the main activity is set.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public class HeadlinesLoadTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	private final ArrayList<String> lines = new ArrayList<String>();
	private Long startTime;
	
	/**Process and add individual headlines
	 * @param mState context
	 */
	public HeadlinesLoadTask(Context mState) {
		this.context=mState;
	}
	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) Log.i("memotion",HeadlinesLoadTask.class.getSimpleName()+": OPreE");
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) Log.i("memotion",HeadlinesLoadTask.class.getSimpleName()+": OPU");
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) Log.i("memotion",HeadlinesLoadTask.class.getSimpleName()+": OPE");
		if (!lines.isEmpty()){
			if (ActivityMainFragment.mActivity!=null){
				StringBuilder stringBuilder = new StringBuilder();
				for (String eachstring : lines) {
					stringBuilder.append(eachstring);
				}
			  TodayFragment.updateHeadlinesCard(ActivityMainFragment.mActivity,stringBuilder.toString());
			}
		}
		if (DebugLog.debugEnabled) DebugLog.logElapsed(HeadlinesLoadTask.class.getSimpleName(), startTime);
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (DebugLog.debugEnabled) Log.i("memotion",HeadlinesLoadTask.class.getSimpleName()+": DIB");
		startTime=System.currentTimeMillis();
		/* read in headlines text */
		try {
			String tihText=AppPreferences.getHeadlines(context);
			// If the headlines text is null, split throws. The catch below then leaves lines
			// empty, so onPostExecute skips the card.
			String[] theLines=tihText.split(System.getProperty("line.separator"));
			int iter = 0;
			for (String line : theLines) {
				if (DebugLog.debugEnabled) Log.i("memotion","TIH entry: "+line);
					lines.add(line.concat("\n"));
				// Adds a blank line after each odd-indexed line except the last, so lines are
				// grouped in pairs. With five lines L0 to L4, the result is L0, L1, blank, L2, L3,
				// blank, L4.
				if ((iter % 2 != 0) && (iter != theLines.length-1))
					lines.add("\n");
				iter++;
				}
			if (DebugLog.debugEnabled) Log.i("memotion","Headlines data: "+lines.size()+": "+lines.toString());
		} catch (NullPointerException e) {
		}
		return null;
	}
	
}

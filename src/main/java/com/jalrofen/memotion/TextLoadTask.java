/*
 * Loads the stored horoscope text in the background and shows it on its today card once the task
 * finishes. If the text is null or the main activity is not set, only an error is logged.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class TextLoadTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	/**
	 * Stays null unless AppPreferences returns a value, and null is what sends onPostExecute into
	 * its error branch.
	 */
	private String text=null;
	private Long startTime;
	
	/**Load horoscope text
	 * @param mState context
	 */
	public TextLoadTask(Context mState) {
		this.context=mState;
	}
	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) Log.i("memotion",TextLoadTask.class.getSimpleName()+": OPreE");
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) Log.i("memotion",TextLoadTask.class.getSimpleName()+": OPU");
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) Log.i("memotion",TextLoadTask.class.getSimpleName()+": OPE");
		// Both checks are needed: text may be null after a failed read, and the activity may be
		// gone by the time the task finishes.
		if (text!=null && ActivityMainFragment.mActivity!=null){
			if (DebugLog.debugEnabled) Log.i("memotion","reading: "+text);
		  TodayFragment.updateHoroscopeCard(ActivityMainFragment.mActivity,text);
		}
		else{
			if (DebugLog.debugEnabled) Log.e("memotion","reading or mActivity null!");
       }
		if (DebugLog.debugEnabled) DebugLog.logElapsed(TextLoadTask.class.getSimpleName(), startTime);
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (DebugLog.debugEnabled) Log.i("memotion",TextLoadTask.class.getSimpleName()+": DIB");
		startTime=System.currentTimeMillis();
		/* read in text */
		try {
			// A NullPointerException here is caught and printed, which leaves text null.
			text=AppPreferences.getHoroscope(context);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}

/*
 * Shows the last saved weather on the today card without using the network. doInBackground reads
 * the icon file and six strings that WeatherFetchTask saved earlier, using the same preference
 * file and keys. onPostExecute then passes them to TodayFragment on the UI thread, provided the
 * main activity is still set. WeatherFetchTask starts this task when its own fetch collects
 * nothing.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;

public class CachedWeatherLoadTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	/**
	 * Filled in the fixed order description, sunrise, sunset, temperature, min, max. onPostExecute
	 * reads the values by these indices, so the two must stay in step.
	 */
	private final ArrayList<String> data = new ArrayList<String>();
	private Bitmap icon;
	private Long startTime;
	
	
	public CachedWeatherLoadTask(Context mState) {
		this.context=mState;
	}
	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) Log.i("memotion",CachedWeatherLoadTask.class.getSimpleName()+": OPreE");
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) Log.i("memotion",CachedWeatherLoadTask.class.getSimpleName()+": OPU");
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) Log.i("memotion",CachedWeatherLoadTask.class.getSimpleName()+": OPE");
		if ((data!=null)&&(!data.isEmpty())){
			if (ActivityMainFragment.mActivity!=null){
			  // Arguments go in the order description, icon, max, min, sunrise, sunset, current
			  // temperature. This is the same order WeatherFetchTask passes from its own list.
			  TodayFragment.updateWeatherCard(ActivityMainFragment.mActivity, data.get(0), icon, data.get(5), data.get(4), data.get(1), data.get(2), data.get(3));
			}
		}
		if (DebugLog.debugEnabled) DebugLog.logElapsed(CachedWeatherLoadTask.class.getSimpleName(), startTime);
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (DebugLog.debugEnabled) Log.i("memotion",CachedWeatherLoadTask.class.getSimpleName()+": DIB");
		startTime=System.currentTimeMillis();
		/* 
		 * read in cache - bitmap and string data
		*/
		try {
			// BitmapFactory picks the decoder from the file content, so the PNG data written under
			// this name still decodes. A missing file yields a null icon.
			icon = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Memotion/weather_icon.bmp");
			ArrayList<String> cache = new ArrayList<String>();
			SharedPreferences sharedPreferences = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
			// A key that was never saved reads as null but is still added, so the list always has
			// six entries and the card is updated anyway.
			cache.add(sharedPreferences.getString("weather_description", null));
			cache.add(sharedPreferences.getString("sunrise", null));
			cache.add(sharedPreferences.getString("sunset", null));
			cache.add(sharedPreferences.getString("temperature", null));
			cache.add(sharedPreferences.getString("temp_min", null));
			cache.add(sharedPreferences.getString("temp_max", null));
			data.addAll(cache);
			if (DebugLog.debugEnabled) Log.i("memotion","dataWeather: "+data.size()+": "+data.toString());
		} catch (NullPointerException e) {
		}
		return null;
	}
	
}

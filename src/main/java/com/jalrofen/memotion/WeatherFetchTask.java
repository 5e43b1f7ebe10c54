/*
 * Fetches current weather from OpenWeatherMap for the last known location, or for fixed default
 * coordinates, and shows it on the today card. doInBackground builds the query, parses the JSON
 * reply, downloads the icon, writes it to external storage, and saves each formatted value in
 * "memotionPref" under the keys CachedWeatherLoadTask reads. onPostExecute runs on the UI thread:
 * it updates the card and records the update time, or it starts CachedWeatherLoadTask when nothing
 * was collected.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeatherFetchTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	/**
	 * Filled in the order description, sunset, sunrise, min, max, current. This order differs from
	 * the cache's read order, which is why the two update calls use different index lists.
	 */
	private final ArrayList<String> weatherLines = new ArrayList<String>();
	/**
	 * Stays null if the download or decoding fails. The card then receives a null icon.
	 */
	private Bitmap iconBitmap;
	private Long startTime;
	
	/**Download weather data from openweathermap.org
	 * @param mState context
	 */
	public WeatherFetchTask(Context mState) {
		this.context=mState;
	}
	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) Log.i("memotion",WeatherFetchTask.class.getSimpleName()+": OPreE");
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) Log.i("memotion",WeatherFetchTask.class.getSimpleName()+": OPU");
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) Log.i("memotion",WeatherFetchTask.class.getSimpleName()+": OPE");
		if (!weatherLines.isEmpty()){
			if (ActivityMainFragment.mActivity!=null){
			  TodayFragment.updateWeatherCard(ActivityMainFragment.mActivity, weatherLines.get(0), iconBitmap, weatherLines.get(4), weatherLines.get(3), weatherLines.get(2), weatherLines.get(1), weatherLines.get(5));
			}
			// The update time is stored only when values were collected, so a failed fetch leaves
			// the previous timestamp in place.
			SharedPreferences.Editor editor = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
			editor.putLong("last_weather_update", System.currentTimeMillis());
			editor.commit();
		}
		else {
			if (DebugLog.debugEnabled) Log.w("memotion",WeatherFetchTask.class.getSimpleName()+": data empty: running cache");
			// From Honeycomb on, execute() runs tasks one at a time. executeOnExecutor with the
			// thread pool lets the cache load run alongside other tasks.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				new CachedWeatherLoadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new CachedWeatherLoadTask(context).execute();
		}
		if (DebugLog.debugEnabled) DebugLog.logElapsed(WeatherFetchTask.class.getSimpleName(), startTime);
		// A refresh shows the busy indicator until the fetch ends.
		ActivityMainFragment.setProcessing(false);
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (DebugLog.debugEnabled) Log.i("memotion",WeatherFetchTask.class.getSimpleName()+": DIB");
		startTime=System.currentTimeMillis();
		String mOpenWeatherResponse;
		// Created outside the try block so that the finally block can shut down its connection
		// manager on every path.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			//prepare URL parts
			String latParam="lat=51.178899700000000000";
			String lonParam="&lon=-1.826117100000033100";
			// When no location is known, the fixed default coordinates above are kept.
			Location lastLocation=LocationHelper.getLastKnownLocation(context);
			if (lastLocation!=null){
				latParam="lat="+lastLocation.getLatitude();
				lonParam="&lon="+lastLocation.getLongitude();
			}
			String unitsParam="&units="+AppPreferences.getTemperatureUnits(context);
			// Maps the device language to the code the service expects. Most codes pass through
			// unchanged, but es becomes sp, sv becomes se and uk becomes ua. The two Chinese
			// checks compare the whole locale rather than just the language, and anything
			// unmatched falls back to en.
			String languageParam="&lang=";
			Locale defLocale=Locale.getDefault();
			if (defLocale.getLanguage().equalsIgnoreCase("de"))
				languageParam+="de";
			else if (defLocale.getLanguage().equalsIgnoreCase("it"))
				languageParam+="it";
			else if (defLocale.getLanguage().equalsIgnoreCase("fr"))
				languageParam+="fr";
			else if (defLocale.getLanguage().equalsIgnoreCase("es"))
				languageParam+="sp";
			else if (defLocale.getLanguage().equalsIgnoreCase("ru"))
				languageParam+="ru";
			else if (defLocale.getLanguage().equalsIgnoreCase("ro"))
				languageParam+="ro";
			else if (defLocale.getLanguage().equalsIgnoreCase("pl"))
				languageParam+="pl";
			else if (defLocale.getLanguage().equalsIgnoreCase("fi"))
				languageParam+="fi";
			else if (defLocale.getLanguage().equalsIgnoreCase("nl"))
				languageParam+="nl";
			else if (defLocale.getLanguage().equalsIgnoreCase("bg"))
				languageParam+="bg";
			else if (defLocale.getLanguage().equalsIgnoreCase("pt"))
				languageParam+="pt";
			else if (defLocale.getLanguage().equalsIgnoreCase("sv"))
				languageParam+="se";
			else if (defLocale.getLanguage().equalsIgnoreCase("tr"))
				languageParam+="tr";
			else if (defLocale.getLanguage().equalsIgnoreCase("uk"))
				languageParam+="ua";
			else if (defLocale.equals(Locale.CHINA))
				languageParam+="zh_cn";
			else if (defLocale.equals(Locale.CHINESE))
				languageParam+="zh_tw";
			else languageParam+="en";
			// Gives, for example, "...weather?lat=<lat>&lon=<lon>&units=imperial&lang=de", with
			// the units value taken from AppPreferences.
			HttpGet httppost = new HttpGet("http://api.openweathermap.org/data/2.5/weather?" +
					latParam + lonParam +
					unitsParam +
					languageParam);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			// Only a 200 status is handled. Any other status leaves weatherLines empty, so
			// onPostExecute falls back to the cached values.
			switch (response.getStatusLine().getStatusCode()) {                                
			case HttpStatus.SC_OK:
				/* read http response */
				mOpenWeatherResponse = EntityUtils.toString(entity);
				JSONTokener tokener = new JSONTokener(mOpenWeatherResponse);
				// A reply that is not a JSON object fails this cast. The final catch of Exception
				// catches it, and nothing is collected.
				JSONObject reply = (JSONObject)tokener.nextValue();
				JSONArray root = reply.getJSONArray("weather");
				// Only the first entry of the weather array is used, for both the icon code and
				// the description.
				String iconCode = root.getJSONObject(0).getString("icon").trim();
				String description = root.getJSONObject(0).getString("description").trim();
				String location = reply.getString("name").trim();
				if (DebugLog.debugEnabled) Log.i("memotion","location: "+location);
				if (DebugLog.debugEnabled) Log.i("memotion","iconCode: "+iconCode);
				// The icon code is appended to the image path exactly as received.
				String thumbURL = "http://openweathermap.org/img/w/"+iconCode;
				URL url = new URL(thumbURL);
				HttpURLConnection mConnection = (HttpURLConnection) url
						.openConnection();
				mConnection.setRequestMethod("GET");
				mConnection.setDoInput(true);
				mConnection.setDoOutput(false);
				mConnection.connect();
				InputStream mInputStream=mConnection.getInputStream();
				/*
				 * read data into bitmap
				 */
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				int count;
				// Copies the whole response into memory in 1024-byte chunks before decoding,
				// because decodeByteArray needs the complete data.
				while((count=mInputStream.read(buffer))!= -1){
					outStream.write(buffer, 0, count);
				}
				mInputStream.close();
				mConnection.disconnect();
				buffer = outStream.toByteArray();
				// Returns null for data it cannot decode. compress then throws inside the inner
				// try, which is caught there, so the text values are still collected.
				iconBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				// Write bitmap file to external storage
				try {
					// Written in PNG format under the .bmp name that CachedWeatherLoadTask reads.
					// The quality argument of 90 has no effect for PNG.
					FileOutputStream out=new FileOutputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Memotion/weather_icon.bmp"));
					iconBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (DebugLog.debugEnabled) Log.w("memotion","WeatherIcon write error");
				}
				JSONObject sys_root = reply.getJSONObject("sys");
				// The service gives times in seconds, so a value of 60 becomes 60000 ms for Date.
				long sunset_date = Long.valueOf(sys_root.getString("sunset").trim())*1000L; //epoch*1000 to make ms
				long sunrise_date = Long.valueOf(sys_root.getString("sunrise").trim())*1000L;
				// Formats times as hours and minutes in the device's default time zone.
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				timeFormat.setTimeZone(TimeZone.getDefault());
				String sunset = timeFormat.format(new Date(sunset_date));
				String sunrise = timeFormat.format(new Date(sunrise_date));
				JSONObject main_root = reply.getJSONObject("main");
				String temp_min = main_root.getString("temp_min");
				String temp_max = main_root.getString("temp_max");
				String temp = main_root.getString("temp");
				String unit = "°C";
				// Any units setting other than imperial is labelled °C.
				if (AppPreferences.getTemperatureUnits(context).matches("imperial"))
					unit="°F";
				// All JSON parsing has finished by this point. Each value is added to weatherLines
				// and saved under its cache key, and commit writes each one synchronously.
				SharedPreferences.Editor editor;
				weatherLines.add("Description: "+description);
				editor = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
				editor.putString("weather_description", "Description: "+description);
				editor.commit();
				weatherLines.add("Sunset: "+sunset);
				editor = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
				editor.putString("sunset", "Sunset: "+sunset);
				editor.commit();
				weatherLines.add("Sunrise: "+sunrise);
				editor = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
				editor.putString("sunrise", "Sunrise: "+sunrise);
				editor.commit();
				weatherLines.add("Temp min: " +temp_min + unit);
				editor = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
				editor.putString("temp_min", "Temp min: " +temp_min + unit);
				editor.commit();
				weatherLines.add("Temp max: " +temp_max + unit);
				editor = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
				editor.putString("temp_max", "Temp max: " +temp_max + unit);
				editor.commit();
				weatherLines.add("Current temp: " +temp + unit);
				editor = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
				editor.putString("temperature", "Current temp: " +temp + unit);
				editor.commit();
				editor = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
				// Also saves the icon URL alongside the cached text values.
				editor.putString("weather_thumb", thumbURL);
				editor.commit();
				if (DebugLog.debugEnabled) Log.i("memotion","Description: "+description);
				if (DebugLog.debugEnabled) Log.i("memotion","sunset: "+sunset);
				if (DebugLog.debugEnabled) Log.i("memotion","sunrise: "+sunrise);
				if (DebugLog.debugEnabled) Log.i("memotion","temp_min: "+temp_min);
				if (DebugLog.debugEnabled) Log.i("memotion","temp: "+temp);
				if (DebugLog.debugEnabled) Log.i("memotion","temp_max: "+temp_max);
				if (DebugLog.debugEnabled) Log.i("memotion","thumbURL: "+thumbURL);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) { 
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the HTTP client's connections whether the fetch succeeded, failed or hit an
			// exception.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	
}

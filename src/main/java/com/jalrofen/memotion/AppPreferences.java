/*
 * Reads and writes named values in the private "memotionPref" SharedPreferences file, opening it
 * from the given Context on every call. Getters return a default when a key was never written, and
 * setters commit synchronously. The should-update methods compare values stored under last-update
 * keys with the current time to throttle refreshes: horoscope and this-day text once per calendar
 * day, headlines and weather once per two hours. Those last-update keys are only read here, and
 * until one is stored, its check always reports that an update is due.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

/*
 Reads Memotion application preferences and provides an api to access them
 */

public final class AppPreferences {
	
	public static boolean isMinor(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// False when the key was never stored.
		return settings.getBoolean("minor", false);
	}
	
	public static String getTemperatureUnits(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// Returns "metric" until setTemperatureUnits stores another value; the string is stored as
		// given, without checking.
		return settings.getString("temperature_units", "metric");
	}

	// Sets the units used to display temperature
	public static void setTemperatureUnits(Context context, String units) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("temperature_units", units);
		// commit writes synchronously and its boolean result is dropped, so the caller never
		// learns of a failed write.
		editor.commit();		
	}

	// Keeps track of how many times the help hint (press and hold) has been shown
	public static void setEntriesHint(Context context, int value) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored exactly as passed; getEntriesHint reads 0 before the first write.
		editor.putInt("entries_hint", value);
		editor.commit();		
	}

	public static int getEntriesHint(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		return settings.getInt("entries_hint", 0);
	}

	public static void setUserSex(Context context, String sex) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("user_sex", sex);
		editor.commit();		
	}
	
	public static String getUserSex(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// "U" is returned when no sex has been stored.
		return settings.getString("user_sex", "U");
	}

	public static String getAuthorName(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// Returns an empty string rather than null when unset; no setter in this class writes
		// author_name.
		return settings.getString("author_name", "");
	}

	public static int getDobDay(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// 0 when no date of birth has been stored, and the same holds for month and year below.
		return settings.getInt("dob_day", 0);
	}
	
	public static int getDobMonth(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// Returns the value setDob stored, which is one less than the month passed there. For
		// example, setDob with month 3 makes this return 2.
		return settings.getInt("dob_month", 0);
	}
	
	public static int getDobYear(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		return settings.getInt("dob_year", 0);		
	}
	
	public static String getStarSign(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// Falls back to "Gemini" when no sign has been stored.
		return settings.getString("star_sign", "Gemini");		
	}
	
	public static void setDob(Context context, int dobDay, int dobMonth, int dobYear, String starSign) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("dob_day", dobDay);
		// The month is stored zero-based: a caller passing 1 for the first month stores 0. Day and
		// year are stored unchanged.
		editor.putInt("dob_month", dobMonth - 1);
		editor.putInt("dob_year", dobYear);
		editor.putString("star_sign", starSign);
		// All four values go through one editor and one commit, so they are written together.
		editor.commit();		
	}
	
	public static boolean isFirstInstall(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// True until "first_install_settings" is stored as false; this class never writes that
		// key.
		return settings.getBoolean("first_install_settings", true);
	}
	
	public static String getHoroscope(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// This and the next two content getters return null when nothing is stored, so callers
		// must handle a missing value.
		return settings.getString("horoscope", null);
	}
	
	public static String getTihText(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		return settings.getString("t_i_h", null);
	}

	public static String getHeadlines(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		return settings.getString("headlines", null);
	}

	public static MoodFields getWeatherInfo(Context context) {
		MoodFields fields = new MoodFields();
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
	    // Weather description, sunrise, sunset, temperature, minimum, maximum and thumb go into
	    // compositPrimary, groupPrimary, groupSecondary, temperMeter, temperValue,
	    // compositSecondary and composureMeter, each null if unstored.
	    fields.compositPrimary = settings.getString("weather_description", null);
	    fields.groupPrimary = settings.getString("sunrise", null);
	    fields.groupSecondary = settings.getString("sunset", null);
	    fields.temperMeter = settings.getString("temperature", null);
	    fields.temperValue = settings.getString("temp_min", null);
		fields.compositSecondary = settings.getString("temp_max", null);
		fields.composureMeter = settings.getString("weather_thumb", null);	    
		return fields;
	}

	public static String getTemperature(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// Same key that getWeatherInfo copies into temperMeter.
		return settings.getString("temperature", null);
	}
	
	public static String getFlacPath(Context context) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// Null until setFlacPath has stored a path.
		return settings.getString("flac_path", null);
	}

	public static void setFlacPath(Context context, String flacPath) {
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("flac_path", flacPath);
		editor.commit();
	}

	/**
	 * Returns true when the stored year is behind the current year; otherwise true only when the
	 * stored day of the year is behind today's. For example, a stored year one behind gives true
	 * whatever the day. In the same year, stored day 40 with today 41 gives true, and with today
	 * 40 gives false. Keys that were never stored read as 0, so the first call reports that an
	 * update is due.
	 */
	public static boolean shouldUpdateHoroscope(Context context) {
		boolean state = true;
		Time now = new Time();
		// Time is built without a zone and so uses the device's default time zone; the day
		// boundary therefore follows local midnight.
		now.setToNow();		
		
		// find current year
		int currentYear = now.year;
		
		// find last horoscope update year
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		int lastUpdated = settings.getInt("last_horoscope_update_year", 0);

		// update when a new year has started
		if (currentYear > lastUpdated) {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "updateHoroscope interval: " 
						+ currentYear + " > " + lastUpdated + " - updating");
			}				
		} else {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "updateHoroscope interval: " 
						+ currentYear + " : " + lastUpdated + " - checking day");
			}				
			
			// Find current day
			int currentDay = now.yearDay;					
			
			// Find last updated day
			lastUpdated = settings.getInt("last_horoscope_update_day", 0);
			
			// otherwise update once a day
			if (currentDay > lastUpdated) {
				if (DebugLog.debugEnabled) {
					Log.i("memotion", "updateTIH interval: " 
							+ currentDay + " > " + lastUpdated + " - updating");
				}				
			} else {
				if (DebugLog.debugEnabled) {
					Log.i("memotion", "updateTIH interval: " 
							+ currentDay + " : " + lastUpdated + " - not updating");
				}
				// Reached when today is not past the stored day, including when the stored day is
				// later than today.
				state = false;					
			}				
		}

		return state;
	}

	/**
	 * Same year-then-day rule as shouldUpdateHoroscope, using the last_tih_update_year and
	 * last_tih_update_day keys.
	 */
	public static boolean shouldUpdateTih(Context context) {
		boolean state = true;
		Time now = new Time();
		now.setToNow();		
		
		// find current year
		int currentYear = now.year;
		
		// find last updated year
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		int lastUpdated = settings.getInt("last_tih_update_year", 0);

		// update when a new year has started
		if (currentYear > lastUpdated) {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "updateTIH interval: " 
						+ currentYear + " > " + lastUpdated + " - updating");
			}				
		} else {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "updateTIH interval: " 
						+ currentYear + " : " + lastUpdated + " - checking day");
			}				
			
			// Find current day
			int currentDay = now.yearDay;					
			
			// Find last updated day
			lastUpdated = settings.getInt("last_tih_update_day", 0);
			
			// otherwise update once a day
			if (currentDay > lastUpdated) {
				if (DebugLog.debugEnabled) {
					Log.i("memotion", "updateTIH interval: " 
							+ currentDay + " > " + lastUpdated + " - updating");
				}				
			} else {
				if (DebugLog.debugEnabled) {
					Log.i("memotion", "updateTIH interval: " 
							+ currentDay + " : " + lastUpdated + " - not updating");
				}
				state = false;					
			}				
		}

		return state;
	}

	public static boolean shouldUpdateHeadlines(Context context) {
		boolean state = false;
		
		// Find last updated time
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		// Milliseconds since the epoch; 0 when unset makes the interval larger than two hours, so
		// the first call updates.
		long lastUpdated = settings.getLong("last_headlines_update", 0);
		
		// Update times - every two hours
		long interval = System.currentTimeMillis() - lastUpdated;
		// 2 × 60 × 60 × 1000 = 7,200,000 ms, and the test is strictly greater: exactly 7,200,000
		// ms since the last update gives false, and one more millisecond gives true. A stored time
		// in the future makes the interval negative, which suspends updates until two hours after
		// that time.
		if (interval > 2L * 60L * 60L * 1000L /* 2 hours */) {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "updateHeadlines interval: " + interval + " - updating");
			}
			state = true;
		} else {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "updateHeadlines interval: " + interval + " - update suspended");
			}
		}
		
		return state;
	}

	/**
	 * Same two-hour throttle as shouldUpdateHeadlines, keyed on last_weather_update.
	 */
	public static boolean shouldUpdateWeather(Context context) {
		boolean state = false;
		
		// Find last updated time
		SharedPreferences settings = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
		long lastUpdated = settings.getLong("last_weather_update", 0);

		// Update times - every two hours
		long interval = System.currentTimeMillis() - lastUpdated;
		if (interval > 2L * 60L * 60L * 1000L /* 2 hours */) {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "updateWeather interval: " + interval + " - updating");
			}
			state = true;
		} else {
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "updateWeather interval: " + interval + " - update suspended");
			}
		}

		return state;
	}	
}

/*
 * Returns today's date in the device time zone, formatted by "%F" as YYYY-MM-DD.
 */
package com.jalrofen.memotion;

import android.text.format.Time;

public final class DateFormatter {
	public static String getCurrentDate() {
	    Time now = new Time(Time.getCurrentTimezone());
	    now.setToNow();
	    return now.format("%F");
	}
}

/*
 * Process-wide static settings kept on the Application subclass. Two key names start as "date" and
 * "time", while the display mode and retry count start at 0. The values live only as long as the
 * process and are not saved anywhere.
 */
package com.jalrofen.memotion;

import android.app.Application;

public class GlobalV extends Application {

	private static String dateKey = "date";
	private static String timeKey = "time";
    /**
     * Both ints stay 0 until a setter is called.
     */
    private static int displayMode;
    private static int retryCount;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public static String getDateKey() {
		return dateKey;
	}

	public static void setDateKey(String dateKeyKey) {
		dateKey = dateKeyKey;
	}
	
	public static String getTimeKey() {
		return timeKey;
	}

	public static void setTimeKey(String timeKeyKey) {
		timeKey = timeKeyKey;
	}

    public static int getDisplayMode() {
        return displayMode;
    }

    public static void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setRetryCount(int count) {
        retryCount = count;
    }
}

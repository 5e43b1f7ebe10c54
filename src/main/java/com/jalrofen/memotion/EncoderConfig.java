package com.jalrofen.memotion;

/**
 * Date, time and version written into a new entry's MOOD_DATE, MOOD_TIME and MOOD_VERSION tags.
 */
final class EncoderConfig {
	/**
	 * These values are written into the tags exactly as given.
	 */
	final String date;
	final String time;
	final String version;

	EncoderConfig(String date, String time, String version) {
		this.date = date;
		this.time = time;
		this.version = version;
	}
}

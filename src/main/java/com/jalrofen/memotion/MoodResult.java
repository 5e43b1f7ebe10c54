package com.jalrofen.memotion;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * What ArtworkLoader reads from an entry's tags for the entry screen's cards; a field stays null
 * when the entry has no such data.
 */
final class MoodResult {

	/**
	 * All fields are final and set once; null means the entry has no such data.
	 */
	final Bitmap userImage;
	final Bitmap webImage;
	final Bitmap weatherImage;
	final String weatherMin;
	final String weatherMax;
	final String weatherCurrent;
	final String sunrise;
	final String sunset;
	final String weatherDescription;
	final String tih;
	final String headlines;
	final String horoscope;
	final String webLink;
	final String geo;
	final String transcript;
	/** AnalysisSegment items. */
	final ArrayList emotions;
	/** ImageEntry items. */
	final ArrayList contacts;

	/**
	 * Title, date and time are read with the rest but not shown by any card.
	 */
	MoodResult(Bitmap userImage, Bitmap webImage, Bitmap weatherImage, String title, String date,
			String time, String weatherMin, String weatherMax, String weatherCurrent, String sunrise,
			String sunset, String weatherDescription, String tih, String headlines, String horoscope,
			String webLink, String geo, String transcript, ArrayList emotions, ArrayList contacts) {
		this.userImage = userImage;
		this.webImage = webImage;
		this.weatherImage = weatherImage;
		this.weatherMin = weatherMin;
		this.weatherMax = weatherMax;
		this.weatherCurrent = weatherCurrent;
		this.sunrise = sunrise;
		this.sunset = sunset;
		this.weatherDescription = weatherDescription;
		this.tih = tih;
		this.headlines = headlines;
		this.horoscope = horoscope;
		this.webLink = webLink;
		this.geo = geo;
		this.transcript = transcript;
		// Both lists are stored by reference, not copied, so later changes by the caller show
		// here.
		this.emotions = emotions;
		this.contacts = contacts;
	}
}

/*
 * Plain holder for seven mood strings: the fields of EncryptedMoodEntry without moodDate.
 */
package com.jalrofen.memotion;

public class MoodFields {

	String groupPrimary;
	String groupSecondary;
	String compositPrimary;
	String compositSecondary;
	String temperValue;
	String temperMeter;
	String composureMeter;
}

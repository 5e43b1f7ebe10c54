package com.jalrofen.memotion;

/**
 * One segment of an emotion analysis, as the analysis server returns it and as the MOOD_* tags
 * store it: the mood fields with the segment's place in the audio. Vote URL and rating belong to
 * the whole analysis and are kept on the first segment.
 */
public final class AnalysisSegment extends MoodFields {

	/**
	 * These are strings, kept as the server returns them and as the tags store them.
	 */
	String offset;
	String duration;
	String voteUrl;
	String rating;

	/**
	 * Every field starts null until it is assigned.
	 */
	AnalysisSegment() {
	}

	/**
	 * The last argument is the segment's state flag from the callers, which nothing reads.
	 */
	AnalysisSegment(String groupPrimary, String groupSecondary, String compositPrimary,
			String compositSecondary, String temperValue, String temperMeter,
			String composureMeter, String offset, String duration, String voteUrl,
			String rating, String state) {
		this.groupPrimary = groupPrimary;
		this.groupSecondary = groupSecondary;
		this.compositPrimary = compositPrimary;
		this.compositSecondary = compositSecondary;
		this.temperValue = temperValue;
		this.temperMeter = temperMeter;
		this.composureMeter = composureMeter;
		this.offset = offset;
		this.duration = duration;
		this.voteUrl = voteUrl;
		this.rating = rating;
	}
}

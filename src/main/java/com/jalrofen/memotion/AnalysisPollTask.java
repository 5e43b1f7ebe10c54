/*
 * Polls an analysis URL once after a four-second wait and parses the returned mood analysis into
 * AnalysisSegment objects. When an audio file is attached, it also builds EncryptedMoodEntry
 * records, then acts on the outcome on the main thread. doInBackground only fills the segment and
 * record lists and the processing, networkError and fileMissing flags. onPostExecute reads those
 * flags to choose between starting a fresh copy of this task, handing results to WriteTagsTask and
 * CacheSaveTask, or showing them through ActivityMainFragment. A retry counter in GlobalV is
 * shared across the chain of polling tasks and limits how often a still-processing answer is
 * polled again.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AnalysisPollTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Set when background work starts and set again just before the HTTP request, so the elapsed
	 * times logged later are measured from the request, not from the four-second wait.
	 */
	private Long startTime;

	private final Context context;
	private final File audioFile;
	/**
	 * Stays null unless the response status is success. Otherwise it holds the part of the
	 * followupActions vote string before its first "api", and it is copied into every segment and
	 * passed to showAnalysis.
	 */
	private String voteUrl = null;
	final private String analysisUrl;
	/**
	 * One entry per parsed analysis segment. It may be only partly filled if parsing fails midway,
	 * in which case networkError is also set and onPostExecute ignores the list.
	 */
	final ArrayList<AnalysisSegment> segments = new ArrayList<AnalysisSegment>();
	/**
	 * Filled only when an audio file was given. Each entry carries the mood values of one segment
	 * plus a creation date instead of offset, duration and vote URL.
	 */
	final ArrayList<EncryptedMoodEntry> records = new ArrayList<EncryptedMoodEntry>();

	private boolean networkError = false;
	/**
	 * True only when the server answered success but the session is still Processing;
	 * onPostExecute then polls again instead of reporting.
	 */
	private boolean processing = false;
	/**
	 * A null audio file means results are shown on screen instead of being written to the file and
	 * the cache.
	 */
	private boolean fileMissing = false;

	public AnalysisPollTask(final Context context, final String analysisUrl,
			final File audioFile) {
		super();
		this.context = context;
		this.analysisUrl = analysisUrl;
		this.audioFile = audioFile;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (DebugLog.debugEnabled)
			Log.i("memotion", AnalysisPollTask.class.getSimpleName() + ": DIB");

		// The flags are set before any work, so every exit path below leaves them in a defined
		// state for onPostExecute.
		startTime = System.currentTimeMillis();
		this.processing = false;
		this.networkError = false;
		fileMissing = (audioFile == null);

		// 4 second delay before polling
		try {
			// Every poll waits here, including each retry, because a retry is a new task that runs
			// this method again. An interruption only cuts the wait short.
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// fetch results
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(this.analysisUrl);
			startTime = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(httpGet);
			String content = EntityUtils.toString(response.getEntity());
			// The body has already been read into content, so the connection manager can be shut
			// down before the status code is examined.
			httpClient.getConnectionManager().shutdown();
			int responseCode = response.getStatusLine().getStatusCode();

			if (DebugLog.debugEnabled)
				Log.i("memotion", "getResponseCode: " + responseCode
						+ " : " + DebugLog.elapsedSince(startTime));
			// Any status other than 200 falls to the default branch and is reported as a network
			// error.
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				JSONObject jObject = (JSONObject) new JSONTokener(content)
						.nextValue();
				if (DebugLog.debugEnabled)
					Log.i("memotion", "getContent: " + jObject.toString(4));

				// matches tests the whole string as a regular expression, so the status must be
				// exactly "success"; a value such as "successful" goes to the error branch.
				String status = jObject.getString("status");
				if (DebugLog.debugEnabled)
					Log.i("memotion", "status: " + status);

				// Check result
				if (status.matches("success")) {
					String analysisURL = jObject
							.getJSONObject("followupActions").getString(
									"analysis");
					// Example: a vote value of "abc/api/vote" splits into "abc/" and "/vote", and
					// only "abc/" is kept.
					voteUrl = jObject.getJSONObject("followupActions")
							.getString("vote").split("api")[0];

					if (DebugLog.debugEnabled) {
						Log.d("memotion", "analysisURL: " + analysisURL);
						Log.d("memotion", "voteURL: " + voteUrl);
					}

					String offset;
					String duration;
					String groupPrimary;
					String groupSecondary;
					String compositPrimary;
					String compositSecondary;
					String temperValue;
					String composureMeter;
					String temperMeter;

					JSONObject result = jObject.getJSONObject("result");
					String statusMessage = result.getString("sessionStatus");

					if (DebugLog.debugEnabled)
						Log.d("memotion", "statusMessage: "
								+ statusMessage);
					// A Processing session has no usable segments yet, so nothing is parsed and
					// the processing flag makes onPostExecute poll again.
					if (statusMessage.matches("Processing")) {
						if (DebugLog.debugEnabled)
							Log.v("memotion", "statusMessage: Still processing");
						this.processing = true;
					} else {
						// Any other session status, Done included, is parsed. A missing
						// analysisSegments key or an empty array leaves segments empty, which
						// onPostExecute reports as no analysis.
						if (result.has("analysisSegments")) {
							JSONArray analysisSegments = result
									.getJSONArray("analysisSegments");
							int segCount = analysisSegments.length();

							// Loop over each segment
							if (segCount > 0) {
								// Every field below is required: a missing key throws
								// JSONException, which leaves the loop, keeps the segments already
								// added and sets networkError.
								for (int i = 0; i < segCount; i++) {

									// Get all the categories
									groupPrimary = analysisSegments
											.getJSONObject(i)
											.getJSONObject("analysis")
											.getJSONObject("MoodGroup")
											.getJSONObject("value")
											.getString("Primary");
									groupSecondary = analysisSegments
											.getJSONObject(i)
											.getJSONObject("analysis")
											.getJSONObject("MoodGroup")
											.getJSONObject("value")
											.getString("Secondary");
									compositPrimary = analysisSegments
											.getJSONObject(i)
											.getJSONObject("analysis")
											.getJSONObject("CompositMood")
											.getJSONObject("value")
											.getString("Primary");
									compositSecondary = analysisSegments
											.getJSONObject(i)
											.getJSONObject("analysis")
											.getJSONObject("CompositMood")
											.getJSONObject("value")
											.getString("Secondary");
									offset = analysisSegments.getJSONObject(i)
											.getString("offset");
									duration = analysisSegments
											.getJSONObject(i).getString(
													"duration");
									temperValue = analysisSegments
											.getJSONObject(i)
											.getJSONObject("analysis")
											.getJSONObject("TemperValue")
											.getString("value");
									composureMeter = analysisSegments
											.getJSONObject(i)
											.getJSONObject("analysis")
											.getJSONObject("ComposureMeter")
											.getString("value");
									temperMeter = analysisSegments
											.getJSONObject(i)
											.getJSONObject("analysis")
											.getJSONObject("TemperMeter")
											.getString("value");

									if (DebugLog.debugEnabled) {
										Log.d("memotion", "offset: " + offset);
										Log.d("memotion", "duration: " + duration);
										Log.d("memotion", "temperValue: " + temperValue);
										Log.d("memotion", "composureMeter: " + composureMeter);
										Log.d("memotion", "temperMeter: " + temperMeter);
									}

									AnalysisSegment segment = new AnalysisSegment(
											groupPrimary, groupSecondary,
											compositPrimary, compositSecondary,
											temperValue, temperMeter,
											composureMeter, offset, duration,
											voteUrl, "0", "1");
									segments.add(segment);

									// A record needs a file to read a date from; when readDate
									// returns null, the current date is used instead.
									if (!fileMissing) {
										EncryptedMoodEntry record = null;
										String dateCreated;
										try {
											dateCreated = TagUtils
													.readDate(audioFile);
											if (dateCreated == null) {
												dateCreated = DateFormatter
														.getCurrentDate();
											}

											record = new EncryptedMoodEntry(
													groupPrimary,
													groupSecondary,
													compositPrimary,
													compositSecondary,
													temperValue, temperMeter,
													composureMeter, dateCreated);
											records.add(record);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								if (DebugLog.debugEnabled)
									Log.w("memotion", "analysisSegments length zero");
							}

							// Done only adds a log line; segments were already parsed above for
							// any status other than Processing.
							if (statusMessage.matches("Done")) {
								if (DebugLog.debugEnabled)
									Log.v("memotion", "analysis Done: disconnecting");
							}
						} else {
							if (DebugLog.debugEnabled)
								Log.w("memotion", "no analysisSegments");
						}
					}
					// Each branch of the status check ends in its own break, so a success response
					// does not fall through into the default error branch.
					break;

				} else {
					if (DebugLog.debugEnabled)
						Log.e("memotion", "status: " + status);
					this.networkError = true;
					break;
				}
			default:
				if (DebugLog.debugEnabled)
					Log.e("memotion", "getResponseCode error");
				this.networkError = true;
				break;
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
			if (DebugLog.debugEnabled)
				Log.e("memotion", "ProtocolException");
		} catch (IOException e) {
			e.printStackTrace();
			if (DebugLog.debugEnabled)
				Log.e("memotion", "IOException");
			this.networkError = true;
		} catch (JSONException e) {
			e.printStackTrace();
			if (DebugLog.debugEnabled)
				Log.e("memotion", "JSONException");
			this.networkError = true;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled)
			Log.i("memotion", AnalysisPollTask.class.getSimpleName() + ": OPE");
		// Example, starting from a retry count of 0: three still-processing answers raise the
		// count to 1, 2 and 3, and each starts a new poll. The fourth answer sees 3, which is
		// greater than 2, so it resets the count to 0 and reports a network error. A chain
		// therefore makes at most four polls.
		if (this.processing == true) {
			int count = GlobalV.getRetryCount();
			if (count > 2) {
				GlobalV.setRetryCount(0);
				if (!fileMissing) {
					Toast.makeText(this.context, "A network error occurred",
							Toast.LENGTH_LONG).show();
				} else {
					// With no file, the error message goes to the fragment as its last argument
					// instead of appearing as a toast.
					ActivityMainFragment.showAnalysis(false, null, null,
							null, null, null, null, null, null,
							null, null, "A network error occurred");
				}
				// Exceptions from clearing the notification or the processing state are swallowed
				// so they cannot stop onPostExecute.
				try {
					AnalysisState
							.removeNotification(AnalysisState.emotionNotificationId);
					ActivityMainFragment.setProcessing(false);
				} catch (Exception e) {
				}
			} else {
				// A new object is needed because an AsyncTask instance can be executed only once;
				// it reuses the same URL and file.
				GlobalV.setRetryCount(count + 1);
				// executeOnExecutor exists from Honeycomb on. The thread pool lets the task run
				// alongside other tasks instead of waiting behind them on the default serial
				// executor.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					new AnalysisPollTask(context, analysisUrl, audioFile)
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new Void[0]);
				} else {
					new AnalysisPollTask(context, analysisUrl, audioFile)
							.execute(new Void[0]);
				}
			}
		} else {
			// Every finished outcome, good or bad, resets the shared counter so the next chain of
			// polls starts from zero.
			GlobalV.setRetryCount(0);
			if (!fileMissing) {
				// Results are written only when parsing ended without error and found at least one
				// segment. CacheSaveTask gets the records, which may be empty if every date lookup
				// failed.
				if (!this.networkError && !segments.isEmpty()) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						new WriteTagsTask(this.context, audioFile, segments)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[0]);
						new CacheSaveTask(this.context, records).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} else {
						new WriteTagsTask(this.context, audioFile, segments)
								.execute(new Void[0]);
						new CacheSaveTask(this.context, records).execute(new Void[0]);
					}
				} else {
					String phrase = "No analysis available :(";
					if (this.networkError) {
						phrase = "A network error occurred";
					} else {
						// With no error but no segments, WriteTagsTask still runs, with null in
						// place of a segment list.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
							new WriteTagsTask(this.context, audioFile, null)
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);
						} else {
							new WriteTagsTask(this.context, audioFile, null)
									.execute(new Void[0]);
						}
					}
					try {
						Toast.makeText(this.context, phrase,
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
					}
				}
			} else {
				if (!this.networkError && !segments.isEmpty()) {
					String offset = "";
					String duration = "";
					String groupPrimary = "";
					String groupSecondary = "";
					String compositPrimary = "";
					String compositSecondary = "";
					String temperValue = "";
					String composureMeter = "";
					String temperMeter = "";

					// Join each value of all segments, one per line
					int index = 0;
					// Example: two segments with offsets "0" and "5" give offset "0\n5". Each
					// joined string has one line per segment, in parse order.
					for (AnalysisSegment s : segments) {
						if (index == 0) {
							groupPrimary = s.groupPrimary;
							groupSecondary = s.groupSecondary;
							compositPrimary = s.compositPrimary;
							compositSecondary = s.compositSecondary;
							temperValue = s.temperValue;
							composureMeter = s.composureMeter;
							temperMeter = s.temperMeter;
							offset = s.offset;
							duration = s.duration;
						} else {
							groupPrimary += "\n" + s.groupPrimary;
							groupSecondary += "\n" + s.groupSecondary;
							compositPrimary += "\n" + s.compositPrimary;
							compositSecondary += "\n" + s.compositSecondary;
							temperValue += "\n" + s.temperValue;
							composureMeter += "\n" + s.composureMeter;
							temperMeter += "\n" + s.temperMeter;
							offset += "\n" + s.offset;
							duration += "\n" + s.duration;
						}
						index++;
					}

					// The last argument, null, means no error message accompanies the results.
					ActivityMainFragment.showAnalysis(true, groupPrimary, groupSecondary,
							compositPrimary, compositSecondary, temperValue,
							composureMeter, temperMeter, offset, duration,
							voteUrl, null);

				} else {
					String phrase = "No analysis available :(";
					if (this.networkError) {
						phrase = "A network error occurred";
					}
					ActivityMainFragment.showAnalysis(false, null, null,
							null, null, null, null, null, null,
							null, null, phrase);
				}
			}

			// Cleanup runs for every finished outcome but not for a retry, where the notification
			// stays up while the next task polls.
			try {
				AnalysisState
						.removeNotification(AnalysisState.emotionNotificationId);
				ActivityMainFragment.setProcessing(false);
			} catch (Exception e) {
			}
		}

	    // If the request was reached, startTime marks its start, so the logged time excludes the
	    // four-second wait but includes the main-thread work above.
	    if (DebugLog.debugEnabled)
	    	DebugLog.logElapsed(AnalysisPollTask.class.getSimpleName(), startTime);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled)
			Log.i("memotion", AnalysisPollTask.class.getSimpleName() + ": OPreE");
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled)
			Log.i("memotion", AnalysisPollTask.class.getSimpleName() + ": OPU");
		super.onProgressUpdate(values);
	}
}

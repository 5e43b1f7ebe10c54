/*
 * Finishes a recorded WAV file's header and then, in the background, runs a three-step exchange
 * with the analysis service: a JSON POST that returns an upstream and an analysis URL, a
 * gzip-compressed upload of the recording to the upstream URL, and a GET that returns the
 * analysis. upload() records the outcome only in fields (failed, stillProcessing, segments,
 * voteUrl, analysisUrl). onPostExecute reads those fields on the UI thread and either shows the
 * joined segment results or hands analysisUrl to AnalysisPollTask. The pending notification is
 * raised in onPreExecute, and the audio file is deleted in onPostExecute whichever branch runs.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AudioUploadTask extends AsyncTask<Void, Void, Void> {
	private final Context context;
	
	/**
	 * Open handle on the recording whose RIFF header upload() patches and then closes.
	 */
	private final RandomAccessFile wavFile;
	private final File audioFile;
	/**
	 * Number of audio data bytes after the 44-byte WAV header; both header size fields are derived
	 * from it.
	 */
	private final int dataSize;
	
	/**
	 * Filled on the background thread and read in onPostExecute; if it is still empty and nothing
	 * failed, the user sees "No analysis available".
	 */
	final ArrayList<AnalysisSegment> segments = new ArrayList<AnalysisSegment>();
	/**
	 * Kept as fields rather than locals so the finally block in upload() can release them, however
	 * far the exchange got.
	 */
	private HttpURLConnection connection;
	private DefaultHttpClient httpClient;
	
	// post URL stuff
	private String upStreamUrl = null;
	
	// get URL stuff
	private String analysisUrl = null;
	/**
	 * Holds only the part of the vote URL before its first "api", and is passed to showAnalysis.
	 */
	private String voteUrl = null;
	private boolean failed = false;

	/**
	 * Set only when the analysis GET reports a "Processing" session; onPostExecute checks it
	 * before failed and then starts polling instead of showing a result.
	 */
	private boolean stillProcessing = false;
	
	/**
	 * Set when upload() starts and reset just before the analysis GET, so the elapsed time logged
	 * in onPostExecute covers only the GET onward once that step is reached.
	 */
	private Long startTime;

	public AudioUploadTask(Context context, RandomAccessFile wavFile, File audioFile, int dataSize) {
		this.context = context;
		this.wavFile = wavFile;
		this.audioFile = audioFile;
		this.dataSize = dataSize;
	}
	
	@Override
    protected void onPreExecute() {
		if(DebugLog.debugEnabled)
			Log.i("memotion", AudioUploadTask.class.getSimpleName() + ": OPreE");
		// Runs on the UI thread before doInBackground, so the pending notification is visible for
		// the whole upload.
		AnalysisState.showEmotionPendingNotification(context);
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// upload() always returns null; the real results travel through the fields.
		return upload();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(DebugLog.debugEnabled)
			Log.i("memotion", AudioUploadTask.class.getSimpleName() + ": OPE");
		if(!stillProcessing) {
			// A network or protocol failure takes precedence over an empty result when the message
			// is chosen.
			if(failed || segments.isEmpty())
				ActivityMainFragment.showAnalysis(false, null, null, null, null, null, null, null, null, null, null, failed?"A network error occurred":"No analysis available :(");
			else {
				String offsets = "";
				String durations = "";
				String temperValues = "";
				String composureMeters = "";
				String temperMeters = "";
				String primaryMoods = "";
				String secondaryMoods = "";
				String primaryEmotions = "";
				String secondaryEmotions = "";
				// The first segment sets each string without a leading newline and later ones
				// append "\n" plus their value, so offsets "0" and "5" become "0\n5", one line per
				// segment.
				int i = 0;
				for(AnalysisSegment segment : segments) {
					if(i == 0) {
						offsets = segment.offset;
						durations = segment.duration;
						temperValues = segment.temperValue;
						composureMeters = segment.composureMeter;
						temperMeters = segment.temperMeter;
						primaryMoods = segment.groupPrimary;
						secondaryMoods = segment.groupSecondary;
						primaryEmotions = segment.compositPrimary;
						secondaryEmotions = segment.compositSecondary;
					} else {
						offsets += "\n" + segment.offset;
						durations += "\n" + segment.duration;
						temperValues += "\n" + segment.temperValue;
						composureMeters += "\n" + segment.composureMeter;
						temperMeters += "\n" + segment.temperMeter;
						primaryMoods += "\n" + segment.groupPrimary;
						secondaryMoods += "\n" + segment.groupSecondary;
						primaryEmotions += "\n" + segment.compositPrimary;
						secondaryEmotions += "\n" + segment.compositSecondary;
					}
					i++;
				}
				ActivityMainFragment.showAnalysis(true, primaryMoods, secondaryMoods, primaryEmotions, secondaryEmotions, temperValues, composureMeters, temperMeters, offsets, durations, voteUrl, null);
			}

			// The pending notification is removed only when a result is shown; while polling
			// continues AnalysisPollTask removes it.
			AnalysisState.removeNotification(AnalysisState.emotionNotificationId);
		}
		else {
			// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
			// executor lets the poll run alongside other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new AnalysisPollTask(context, analysisUrl, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new AnalysisPollTask(context, analysisUrl, null).execute();
		}
		// Deleted in both branches, after any result is shown or polling has started, so nothing
		// reads the recording after this task.
		if(audioFile != null)
			audioFile.delete();
		if(DebugLog.debugEnabled)
			DebugLog.logElapsed(AudioUploadTask.class.getSimpleName(), startTime);
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		if(DebugLog.debugEnabled)
			Log.i("memotion", AudioUploadTask.class.getSimpleName() + ": OPU");
		super.onProgressUpdate(values);
	}
	
	private Void upload() {
		if(DebugLog.debugEnabled)
			Log.i("memotion", AudioUploadTask.class.getSimpleName() + ": DIB");
		startTime = System.currentTimeMillis();
		
		// stuff for finishing the wav file
		try {
			// RandomAccessFile writes big-endian, but WAV fields are little-endian, hence
			// reverseBytes; for a dataSize of 1000 the RIFF size at offset 4 is 36+1000 = 1036.
			wavFile.seek(4); // Write size to RIFF header
			wavFile.writeInt(Integer.reverseBytes(36+dataSize));

			wavFile.seek(40); // Write size to Subchunk2Size field
			wavFile.writeInt(Integer.reverseBytes(dataSize));

			// A failure while patching the header is only printed, and the upload still goes ahead
			// with the file as it is.
			wavFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		OutputStream os = null;
		FileInputStream fis = null;
		
		// Both flags are reset so that each outcome of this run is decided only by the steps
		// below.
		stillProcessing = false;
		failed = false;
		
		try {
			// open a HttpClient and create an HttpPost
			URL url = RecordingUrl.getStartUrl();
			if(DebugLog.debugEnabled)
				Log.i("memotion", "url: " + url.toString());
			// Stored in the field as well, so the finally block shuts this client down even when a
			// later step throws.
			DefaultHttpClient client = httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(url.toString());
			post.setHeader("Content-Type", "application/json");
			
			String jsonBody = JsonPayloads.buildParent(context).toString();
			if(DebugLog.debugEnabled)
				Log.i("memotion", "jsonBody: " + jsonBody);
			post.setEntity(new StringEntity(jsonBody));
			
			HttpResponse response = client.execute(post);
			String content = EntityUtils.toString(response.getEntity());
			if(DebugLog.debugEnabled)
				Log.i("memotion", "content: " + content);
			
			int responseCode = response.getStatusLine().getStatusCode();
			if(DebugLog.debugEnabled)
				Log.i("memotion", "responseCode: " + responseCode);
			switch (responseCode) {
			case 200:
	
				JSONObject jo = (JSONObject) new JSONTokener(content).nextValue();
				String status = jo.getString("status");
				// matches() needs the whole string to match; "success" has no regex
				// metacharacters, so this is an exact comparison.
				if (!status.matches("success")) {
					if(DebugLog.debugEnabled)
						Log.w("memotion", "status: " + status);
					failed = true;
					return null;
				}
				if(DebugLog.debugEnabled)
					Log.i("memotion", "status: " + status);
				upStreamUrl = jo.getJSONObject("followupActions").getString(
						"upStream");
				analysisUrl = jo.getJSONObject("followupActions").getString(
						"analysis");
				if(DebugLog.debugEnabled) {
					Log.i("memotion", "upStream: " + upStreamUrl);
					Log.i("memotion", "analysisStream: " + analysisUrl);
				}
	
				// The URLs are trimmed because the URL constructor rejects leading or trailing
				// whitespace.
				URL upStreamURL = new URL(upStreamUrl.trim());
				URL analysisStreamURL = new URL(analysisUrl.trim());
				
				if(DebugLog.debugEnabled) {
					Log.i("memotion", "upStreamURL: " + upStreamURL.toString());
					Log.i("memotion", "analysisStreamURL: " + analysisStreamURL.toString());
				}
				
				connection = (HttpURLConnection) upStreamURL.openConnection();
				
				connection.setDoOutput(true);
				// The header tells the server that the body is gzip; no length is set, so the body
				// is streamed as it is written.
				connection.addRequestProperty("Content-Encoding", "gzip");
				connection.connect();
	
				os = connection.getOutputStream();
				GZIPOutputStream gzipOutStream = new GZIPOutputStream(new BufferedOutputStream(os));
				fis = new FileInputStream(audioFile);
	
				final byte[] buffer = new byte[256];
	
				int bytesRead = 0;
				// The recording, including the patched header, is copied 256 bytes at a time into
				// the compressing stream.
				while ((bytesRead = fis.read(buffer, 0, buffer.length)) != -1) {
					gzipOutStream.write(buffer, 0, bytesRead);
				}
	
				// The gzip stream is finished and flushed first, so the whole recording and the
				// trailer are in the request body that reading the response code sends.
				gzipOutStream.finish();
				gzipOutStream.flush();
				// Reading the response code completes the request, so it must follow finish() and
				// flush().
				responseCode = connection.getResponseCode();
				if(DebugLog.debugEnabled)
					Log.i("memotion", "responseCode: " + responseCode + " : " + DebugLog.elapsedSince(startTime));
	
				switch (responseCode) {
				case 200:
					if(DebugLog.debugEnabled)
						Log.v("memotion", "Sending get");
					// The first client is shut down and replaced, and the field is updated too, so
					// the finally block releases the client used for the GET.
					client.getConnectionManager().shutdown();
					client = httpClient = new DefaultHttpClient();
					HttpGet get = new HttpGet(analysisStreamURL.toString());

					startTime= System.currentTimeMillis();
					response = client.execute(get);
					content = EntityUtils.toString(response.getEntity());
					responseCode = response.getStatusLine().getStatusCode();
					if(DebugLog.debugEnabled)
						Log.i("memotion", "getResponseCode: " + responseCode + " : " + DebugLog.elapsedSince(startTime));
					
					switch (responseCode) {
					case 200:
	
						JSONObject jo2 = (JSONObject) new JSONTokener(content)
								.nextValue();
						if(DebugLog.debugEnabled)
							Log.i("memotion", "getContent: "
								+ jo2.toString(4));
						status = jo2.getString("status");
						if(DebugLog.debugEnabled)
							Log.i("memotion", "status: " + status);
						
						if (!status.matches("success")) {
							if(DebugLog.debugEnabled)
								Log.e("memotion", "status: " + status);
							failed = true;
							return null;
						}
						String analysisURL = jo2.getJSONObject("followupActions").getString("analysis");
						String voteURL = jo2.getJSONObject("followupActions").getString("vote");
						// Keeps the text before the first "api"; "base/api/vote" becomes "base/",
						// and a URL without "api" is kept whole.
						voteURL = voteURL.split("api")[0];
						this.voteUrl = voteURL;
						if(DebugLog.debugEnabled) {
							Log.d("memotion", "analysisURL: " + analysisURL);
							Log.d("memotion", "voteURL: " + voteUrl);
						}
						
						
						JSONObject resultObject = jo2.getJSONObject("result");
						String statusMessage = resultObject.getString("sessionStatus");
						if(DebugLog.debugEnabled)
							Log.d("memotion", "statusMessage: " + statusMessage);
						// A session still processing yields no segments here; the analysis URL is
						// polled later by AnalysisPollTask.
						if(statusMessage.matches("Processing")) {
							if(DebugLog.debugEnabled)
								Log.v("memotion", "statusMessage: Still processing");
							stillProcessing = true;
						}
						else if(resultObject.has("analysisSegments")) {
							JSONArray analysisSegmentsArray = resultObject.getJSONArray("analysisSegments");
							int numSegments = analysisSegmentsArray.length();
							if(numSegments > 0) {
								// Mood and meter values sit in each element's nested "analysis"
								// object, while offset and duration are read from the element
								// itself.
								for(int i = 0; i < numSegments; i++) {
									JSONObject segmentObject = analysisSegmentsArray.getJSONObject(i);
									segmentObject = segmentObject.getJSONObject("analysis");
									
									String primaryMood = segmentObject.getJSONObject("MoodGroup").
											getJSONObject("value").getString("Primary");
									String secondaryMood = segmentObject.getJSONObject("MoodGroup").
											getJSONObject("value").getString("Secondary");
									
									String primaryEmotion = segmentObject.getJSONObject("CompositMood").
											getJSONObject("value").getString("Primary");
									String secondaryEmotion = segmentObject.getJSONObject("CompositMood").
											getJSONObject("value").getString("Secondary");
									
									String offset = analysisSegmentsArray.getJSONObject(i).getString("offset");
									String duration = analysisSegmentsArray.getJSONObject(i).getString("duration");
									
									String temperValue = segmentObject.getJSONObject("TemperValue").getString("value");
									String composureMeter = segmentObject.getJSONObject("ComposureMeter").getString("value");
									String temperMeter = segmentObject.getJSONObject("TemperMeter").getString("value");
									
									if(DebugLog.debugEnabled) {
										Log.d("memotion", "offset: " + offset);
										Log.d("memotion", "duration: " + duration);
										Log.d("memotion", "temperValue: " + temperValue);
										Log.d("memotion", "composureMeter: " + composureMeter);
										Log.d("memotion", "temperMeter: " + temperMeter);
									}
									// The constructor receives temperMeter before composureMeter,
									// unlike the order in which they were read above.
									segments.add(new AnalysisSegment(primaryMood, secondaryMood, primaryEmotion, secondaryEmotion, temperValue,
											temperMeter, composureMeter, offset, duration, voteUrl, "0", "1"));
								}
								
							} else {
								if(DebugLog.debugEnabled)
									Log.w("memotion", "analysisSegments length zero");
							}
							// On "Done" the upload connection is released early; the finally block
							// disconnects it again, and its own exception handling covers that
							// second call.
							if(statusMessage.matches("Done")) {
								if(DebugLog.debugEnabled)
									Log.v("memotion", "analysis Done: disconnecting");
								try {
									if (connection != null) {
										connection.disconnect();
									}
								} catch (Exception e) {
									if(DebugLog.debugEnabled)
										Log.e("memotion", "DIB: urlConnection.disconnect(): Exception");
								}
							}
						} else {
							if(DebugLog.debugEnabled)
								Log.w("memotion", "no analysisSegments");
						}

						break;
					default:
						if(DebugLog.debugEnabled)
							Log.e("memotion", "getResponseCode error");
						// A failed GET leaves segments empty, so onPostExecute shows the
						// network-error message.
						failed = true;
						break;
					}

					break;
				default:
					if(DebugLog.debugEnabled)
						Log.e("memotion", "response code error");
					// A non-200 reply to the upload skips the analysis GET entirely.
					failed = true;
					break;
				}
	
				break;
			default:
				if(DebugLog.debugEnabled)
					Log.w("memotion", "response code incorrect");
				// A non-200 reply to the initial POST means no upload is attempted.
				failed = true;
				break;
			}
		} catch (ProtocolException e) {
			// Each caught exception marks the run as failed, so onPostExecute reports a network
			// error.
			e.printStackTrace();
			if(DebugLog.debugEnabled)
				Log.e("memotion", "ProtocolException");
			failed = true;
		} catch(IOException e) {
			e.printStackTrace();
			if(DebugLog.debugEnabled)
				Log.e("memotion", "IOException");
			failed = true;
		} catch (JSONException e1) {
			e1.printStackTrace();
			if(DebugLog.debugEnabled)
				Log.e("memotion", "JSONException");
			failed = true;
		} finally {
			// Each resource is closed in its own guarded block, so a failure while closing one
			// never skips the others.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					if(DebugLog.debugEnabled)
						Log.e("memotion", "DIB: fileInputStream.close(): IOException");
				} catch (NullPointerException e) {
					if(DebugLog.debugEnabled)
						Log.e("memotion", "DIB: fileInputStream.close(): NullPointerException");
				} catch (Exception e) {
					if(DebugLog.debugEnabled)
						Log.e("memotion", "DIB: fileInputStream.close(): Exception");
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					if(DebugLog.debugEnabled)
						Log.e("memotion", "DIB: outputStream.close(): IOException");
				} catch (NullPointerException e) {
					if(DebugLog.debugEnabled)
						Log.e("memotion", "DIB: outputStream.close(): NullPointerException");
				} catch (Exception e) {
					if(DebugLog.debugEnabled)
						Log.e("memotion", "DIB: outputStream.close(): Exception");
				}
			}
			// httpClient is the client from whichever step ran last, since the field is reassigned
			// before the GET.
			try {
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			} catch (NullPointerException e) {
				if(DebugLog.debugEnabled)
					Log.e("memotion", "DIB: httpclient.getConnectionManager().shutdown(): NullPointerException");
			} catch (Exception e) {
				if(DebugLog.debugEnabled)
					Log.e("memotion", "DIB: httpclient.getConnectionManager().shutdown(): Exception");
			}
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (NullPointerException e) {
				if(DebugLog.debugEnabled)
					Log.e("memotion", "DIB: urlConnection.disconnect(): NullPointerException");
			} catch (Exception e) {
				if(DebugLog.debugEnabled)
					Log.e("memotion", "DIB: urlConnection.disconnect(): Exception");
			}
		}
		// The result value is unused; onPostExecute works only from the fields set above.
		return null;
	}
}

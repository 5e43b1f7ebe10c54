/*
 * Runs on a background thread to send a recording to a remote analysis service and turn the reply
 * into mood data. doInBackground first POSTs a JSON body to a start URL. On a "success" status it
 * reads upstream and analysis URLs from followupActions, streams the media file gzip-compressed to
 * the upstream URL, then GETs the analysis URL and parses each analysis segment into an
 * AnalysisSegment and an EncryptedMoodEntry. The flags networkError and processing and the two
 * lists are filled on the worker thread and read afterwards by onPostExecute. That method starts a
 * poll task, starts tag-writing and cache-saving tasks, or shows a toast and clears the pending
 * notification.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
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

public class UploadAnalysisTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Set when a request fails, a reply status is not "success", or parsing throws a caught
	 * exception; onPostExecute uses it to choose the network-error toast over the no-analysis
	 * path.
	 */
	private boolean networkError = false;
	private final Context context;
	private final File mediaFile, resultFile;
	/**
	 * Upload connection on the upstream URL, kept as a field so both the Done branch and the
	 * finally block can disconnect it.
	 */
	private HttpURLConnection urlConnection;
	/**
	 * Used for the start POST and then replaced by a fresh client for the analysis GET; the
	 * finally block shuts down whichever one is current.
	 */
	private DefaultHttpClient httpclient;
	/**
	 * True only when the analysis reply reports sessionStatus "Processing"; onPostExecute then
	 * hands analysisUrlStr to a poll task instead of writing results.
	 */
	private boolean processing = false;
	/**
	 * Reset again just before the analysis GET, so the time logged in onPostExecute counts from
	 * the GET once the upload succeeded, otherwise from the start of doInBackground.
	 */
	private Long startTime;
	/**
	 * Both lists are filled on the background thread and read only in onPostExecute; segList goes
	 * to WriteTagsTask and dbList to CacheSaveTask.
	 */
	final ArrayList<AnalysisSegment> segList = new ArrayList<AnalysisSegment>();
	final ArrayList<EncryptedMoodEntry> dbList = new ArrayList<EncryptedMoodEntry>();

	/**
	 * analysisUrlStr is kept as a field because onPostExecute passes it to the poll task.
	 */
	private String  upStreamUrlStr = null, analysisUrlStr = null;

	public UploadAnalysisTask(Context context, File mediaFile, File resultFile) {
		this.context = context;
		this.mediaFile = mediaFile;
		this.resultFile = resultFile;
	}

	@Override
	protected Void doInBackground(Void... file) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", UploadAnalysisTask.class.getSimpleName()
					+ ": DIB");
		}

		startTime = System.currentTimeMillis();

		// Both flags start cleared, and every failure path below sets networkError before
		// returning null.
		processing = false;

		URL interfaceUrl, upStreamUrl, analysisUrl;
		networkError = false;

		int bytesRead = 0;
		int responseCode = 0;

		FileInputStream fileInputStream = null;
		OutputStream outputStream = null;
		GZIPOutputStream gzipOutputStream = null;

		// The outer try lets the finally block release the file stream, connection stream, client
		// and connection on every return path, including the early returns inside the inner try
		// blocks.
		try {
			// Handshake phase: any ProtocolException, IOException or JSONException raised here
			// marks a network error and ends the task.
			try {
				String content = "";

				interfaceUrl = RecordingUrl.getStartUrl();
				
				if(DebugLog.debugEnabled) {
					Log.i("memotion", "url: " + interfaceUrl.toString());
				}


				httpclient = new DefaultHttpClient();

				// Prepare a request object
				HttpPost httppost = new HttpPost(interfaceUrl.toString());
				httppost.setHeader("Content-Type", "application/json");

				String jsonBody = JsonPayloads.buildParent(context)
						.toString();
				
				if(DebugLog.debugEnabled) {
					Log.i("memotion", "jsonBody: " + jsonBody);
				}

				StringEntity se = new StringEntity(jsonBody);

				httppost.setEntity(se);

				HttpResponse response = httpclient.execute(httppost);

				// The body is read in full before the status is checked, so the debug log shows
				// error bodies too.
				content = EntityUtils.toString(response.getEntity());
				
				if(DebugLog.debugEnabled) {
					Log.i("memotion", "content: " + content);
				}


				responseCode = response.getStatusLine().getStatusCode();
				
				if(DebugLog.debugEnabled) {
					Log.i("memotion", "responseCode: " + responseCode);
				}

				// Only 200 continues; any other code, including other 2xx codes, is treated as a
				// network error.
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					JSONObject firstResult = (JSONObject) new JSONTokener(content)
							.nextValue();
					String status = firstResult.getString("status");

					// matches needs the whole string to match the pattern, so for example
					// "Success" or "success " takes the failure branch.
					if (status.matches("success")) {
						if(DebugLog.debugEnabled) {
							Log.i("memotion", "status: " + status);
						}

						// A missing followupActions object or key throws JSONException, which is
						// caught below as a network error.
						upStreamUrlStr = firstResult.getJSONObject("followupActions").getString("upStream");
						analysisUrlStr = firstResult.getJSONObject("followupActions").getString("analysis");
						
						if(DebugLog.debugEnabled) {
							Log.i("memotion", "upStream: " + upStreamUrlStr);
							Log.i("memotion", "analysisStream: " + analysisUrlStr);
						}
						
						// trim drops surrounding whitespace before parsing; a malformed URL throws
						// MalformedURLException, an IOException, and is caught below.
						upStreamUrl = new URL(upStreamUrlStr.trim());
						analysisUrl = new URL(analysisUrlStr.trim());
						
						if(DebugLog.debugEnabled) {
							Log.i("memotion", "upStreamURL: " + upStreamUrl.toString());
							Log.i("memotion", "analysisStreamURL: " + analysisUrl.toString());
						}


						// With doOutput set, HttpURLConnection sends the body as a POST, and the
						// Content-Encoding header tells the server the body is gzip data.
						urlConnection = (HttpURLConnection) upStreamUrl
								.openConnection();
						urlConnection.setDoOutput(true);

						urlConnection.addRequestProperty("Content-Encoding", "gzip");
						urlConnection.connect();
						outputStream = urlConnection.getOutputStream();
						gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(outputStream));

						// The file is opened only on this success path, and every other path
						// returns, so fileInputStream and gzipOutputStream are non-null whenever
						// the upload loop runs.
						fileInputStream = new FileInputStream(mediaFile);
					} else {
						if(DebugLog.debugEnabled) {
							Log.w("memotion", "status: " + status);
						}
						networkError = true;
						return null;
					}

					break;
				default:
					if(DebugLog.debugEnabled) {
						Log.w("memotion", "response code incorrect");
					}
					networkError = true;
					return null;
				}
			} catch (ProtocolException e1) {
				e1.printStackTrace();
				if(DebugLog.debugEnabled) {
					Log.e("memotion", "ProtocolException");
				}
				networkError = true;
				return null;
			} catch (IOException e2) {
				e2.printStackTrace();
				if(DebugLog.debugEnabled) {
					Log.e("memotion", "IOException");
				}

				networkError = true;
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				if(DebugLog.debugEnabled) {
					Log.e("memotion", "JSONException");
				}
				networkError = true;
				return null;
			}

			// Reads the file in 256-byte chunks; a 1000-byte file, for example, is written as
			// chunks of 256, 256, 256 and 232 bytes.
			byte[] buffer = new byte[256];

			try {
				// Stream the recording, gzip-compressed, to the upstream URL
				while ((bytesRead = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
					gzipOutputStream.write(buffer, 0, bytesRead);
				}
				// finish writes the gzip trailer without closing the connection stream, and flush
				// then pushes the buffered bytes out; without finish the server would receive an
				// incomplete gzip stream.
				gzipOutputStream.finish();
				gzipOutputStream.flush();

				// Reading the response code completes the upload request and waits for the
				// server's status.
				responseCode = urlConnection.getResponseCode();
				if(DebugLog.debugEnabled) {
					Log.i("memotion", "responseCode: " + responseCode + " : " + DebugLog.elapsedSince(startTime));
				}
				
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					if(DebugLog.debugEnabled) {
						Log.v("memotion", "Sending get");
					}
					String getContent = "";

					// The first client is shut down and replaced before the GET, so its connection
					// manager is released here rather than only in finally.
					httpclient.getConnectionManager().shutdown();
					httpclient = new DefaultHttpClient();

					// Prepare a request object
					
					HttpGet httpget = new HttpGet(analysisUrl.toString()); 
					startTime = System.currentTimeMillis();	

					HttpResponse response = httpclient.execute(httpget);

					getContent = EntityUtils.toString(response.getEntity());
					
					responseCode = response.getStatusLine().getStatusCode();
					
					if(DebugLog.debugEnabled) {
						Log.i("memotion", "getResponseCode: " + responseCode + " : " + DebugLog.elapsedSince(startTime));
					}

					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						
						JSONObject getResult = (JSONObject) new JSONTokener(getContent)
								.nextValue();
						
						if(DebugLog.debugEnabled) {
							Log.i("memotion", "getContent: " + getResult.toString(4));
						}
						
						String getStatus = getResult.getString("status");
						
						if(DebugLog.debugEnabled) {
							Log.i("memotion", "status: " + getStatus);
						}

						if (getStatus.matches("success")) {

							String analysisURL = getResult.getJSONObject(
									"followupActions").getString("analysis");
							String voteURL = getResult.getJSONObject(
									"followupActions").getString("vote");
							voteURL = voteURL.split("api")[0];
							
							if(DebugLog.debugEnabled) {
								Log.d("memotion", "analysisURL: " + analysisURL);
								Log.d("memotion", "voteURL: " + voteURL);
							}

							JSONObject jsonResult = getResult
									.getJSONObject("result");

							String statusMessage = jsonResult
									.getString("sessionStatus");
							
							if(DebugLog.debugEnabled) {
								Log.d("memotion", "statusMessage: " + statusMessage);
							}

							// Returns before reading segments with networkError still false, so
							// onPostExecute starts polling the analysis URL.
							if (statusMessage.matches("Processing")) {
								if(DebugLog.debugEnabled) {
									Log.v("memotion", "statusMessage: Still processing");
								}
								processing = true;
								return null;
							}

							// Returns with neither flag set and segList empty, so onPostExecute
							// takes the no-analysis branch.
							if (jsonResult.has("analysisSegments") == false) {
								if(DebugLog.debugEnabled) {
									Log.w("memotion", "no analysisSegments");
								}
								return null;
							}

							JSONArray jsonAnalysisSegments = jsonResult
									.getJSONArray("analysisSegments");

							int segmentsCount = jsonAnalysisSegments.length();

							if (segmentsCount > 0) {

								// Each segment must carry every nested field read below. A missing
								// one throws JSONException out of the loop, which is caught as a
								// network error, so segments parsed earlier are never used.
								for (int i = 0; i < segmentsCount; i++) {
									JSONObject jsonAnalysisSegment = jsonAnalysisSegments
											.getJSONObject(i);
									JSONObject analysisJsonObject = jsonAnalysisSegment
											.getJSONObject("analysis");

									String moodPrimary = analysisJsonObject
											.getJSONObject("MoodGroup")
											.getJSONObject("value")
											.getString("Primary");
									String moodSecondary = analysisJsonObject
											.getJSONObject("MoodGroup")
											.getJSONObject("value")
											.getString("Secondary");
									String compositMoodPrimary = analysisJsonObject
											.getJSONObject("CompositMood")
											.getJSONObject("value")
											.getString("Primary");
									String compositMoodSecondary = analysisJsonObject
											.getJSONObject("CompositMood")
											.getJSONObject("value")
											.getString("Secondary");
									// Reads from the same element as jsonAnalysisSegment, directly
									// on the segment rather than inside its analysis object.
									String offset = jsonAnalysisSegments
											.getJSONObject(i).getString("offset");
									String duration = jsonAnalysisSegments
											.getJSONObject(i).getString("duration");

									String temperValue = analysisJsonObject
											.getJSONObject("TemperValue").getString(
													"value");
									String composureMeter = analysisJsonObject
											.getJSONObject("ComposureMeter")
											.getString("value");
									String temperMeter = analysisJsonObject
											.getJSONObject("TemperMeter").getString(
													"value");
									
									if(DebugLog.debugEnabled) {
										Log.d("memotion", "offset: " + offset);
										Log.d("memotion", "duration: " + duration);
										Log.d("memotion", "temperValue: " + temperValue);
										Log.d("memotion", "composureMeter: " + composureMeter);
										Log.d("memotion", "temperMeter: " + temperMeter);
									}

									AnalysisSegment segment = new AnalysisSegment(
											moodPrimary, moodSecondary,
											compositMoodPrimary,
											compositMoodSecondary, temperValue,
											temperMeter, composureMeter, offset,
											duration, voteURL, "0", "1");

									// The segment is added before the date lookup, so it stays in
									// segList even if building the database entry fails.
									segList.add(segment);
									
									// Failures here are only printed, so dbList can end up shorter
									// than segList.
									try {
										String encAnalysisSegmentDate = TagUtils
												.readDate(resultFile);

										// When the result file yields no date, the current date is
										// used instead.
										if (encAnalysisSegmentDate == null) {

											encAnalysisSegmentDate = DateFormatter
													.getCurrentDate();
										}
										
										EncryptedMoodEntry entry = new EncryptedMoodEntry(
												moodPrimary, moodSecondary,
												compositMoodPrimary,
												compositMoodSecondary, temperValue,
												temperMeter, composureMeter,
												encAnalysisSegmentDate);
										dbList.add(entry);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								if(DebugLog.debugEnabled) {
									Log.w("memotion", "analysisSegments length zero");
								}
							}
							// Only "Done" disconnects here; any other non-Processing status keeps
							// the parsed segments and leaves the disconnect to the finally block.
							if (statusMessage.matches("Done")) {
								if(DebugLog.debugEnabled) {
									Log.v("memotion", "analysis Done: disconnecting");
								}
								
								try {
									urlConnection.disconnect();

								} catch (Exception e) {
									if(DebugLog.debugEnabled) {
										Log.e("memotion", "DIB: urlConnection.disconnect(): Exception");
									}
								}
							}
						} else {
							if(DebugLog.debugEnabled) {
								Log.e("memotion", "status: " + getStatus);
							}
							networkError = true;
							return null;
						}
						break;
					default:
						if(DebugLog.debugEnabled) {
							Log.e("memotion","getResponseCode error");
						}
						networkError = true;
						return null;
					}

					break;
				default:
					if(DebugLog.debugEnabled) {
						Log.e("memotion",  "response code error");
					}
					networkError = true;
					return null;
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
				if(DebugLog.debugEnabled) {
					Log.e("memotion","ProtocolException");
				}
				networkError = true;
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				if(DebugLog.debugEnabled) {
					Log.e("memotion","IOException");
				}
				networkError = true;
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				if(DebugLog.debugEnabled) {
					Log.e("memotion", "JSONException");
				}
				networkError = true;
				return null;
			}
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					if(DebugLog.debugEnabled) {
						Log.e("memotion","DIB: fileInputStream.close(): IOException");
					}
				} catch (NullPointerException e) {
					if(DebugLog.debugEnabled) {
						Log.e("memotion","DIB: fileInputStream.close(): NullPointerException");
					}
				} catch (Exception e) {
					if(DebugLog.debugEnabled) {
						Log.e("memotion","DIB: fileInputStream.close(): Exception");
					}
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					if(DebugLog.debugEnabled) {
						Log.e("memotion","DIB: outputStream.close(): IOException");
					}
				} catch (NullPointerException e) {
					if(DebugLog.debugEnabled) {
						Log.e("memotion","DIB: outputStream.close(): NullPointerException");
					}
				} catch (Exception e) {
					if(DebugLog.debugEnabled) {
						Log.e("memotion","DIB: outputStream.close(): Exception");
					}
				}
			}
			// Shuts down whichever client is current: the first one if the task stopped before the
			// GET, otherwise the replacement.
			try {
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			} catch (NullPointerException e) {
				if(DebugLog.debugEnabled) {
					Log.e("memotion","DIB: httpclient.getConnectionManager().shutdown(): NullPointerException");
				}

			} catch (Exception e) {
				if(DebugLog.debugEnabled) {
					Log.e("memotion","DIB: httpclient.getConnectionManager().shutdown(): Exception");
				}
			}

			try {
				if (urlConnection != null) {

					urlConnection.disconnect();
				}
			} catch (NullPointerException e) {
				if(DebugLog.debugEnabled) {
					Log.e("memotion","DIB: urlConnection.disconnect(): NullPointerException");
				}

			} catch (Exception e) {
				if(DebugLog.debugEnabled) {
					Log.e("memotion","DIB: urlConnection.disconnect(): Exception");
				}
			}
		}
		// Every outcome returns null; results reach onPostExecute only through the fields.
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... v) {
		super.onProgressUpdate(v);

		if(DebugLog.debugEnabled) {
			Log.i("memotion", UploadAnalysisTask.class.getSimpleName() + ": OPU");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(DebugLog.debugEnabled) {
			Log.i("memotion", UploadAnalysisTask.class.getSimpleName() + ": OPreE");
		}

		// Shown on the UI thread before the background work starts; in this class only the failure
		// and no-analysis branch of onPostExecute removes it.
		AnalysisState.showEmotionPendingNotification(context);
	}

	@Override
	protected void onPostExecute(Void v) {
		if(DebugLog.debugEnabled) {
			Log.i("memotion", UploadAnalysisTask.class.getSimpleName() + ": OPE");
		}

		// processing is checked first, so a still-running analysis always leads to polling
		// regardless of the lists.
		if (processing){
			// On HONEYCOMB and later, executeOnExecutor with THREAD_POOL_EXECUTOR lets the new
			// task run in parallel instead of queueing on the default serial executor; older
			// versions use execute.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				AnalysisPollTask pollTask = new AnalysisPollTask(context, analysisUrlStr, resultFile);
				pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				AnalysisPollTask pollTask = new AnalysisPollTask(context, analysisUrlStr, resultFile);
				pollTask.execute();
			}
		} else if ((networkError == false) && (!segList.isEmpty())) {

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				WriteTagsTask tagTask = new WriteTagsTask(context, resultFile, segList);
				tagTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				WriteTagsTask tagTask = new WriteTagsTask(context, resultFile, segList);
				tagTask.execute();
			}

			
			CacheSaveTask pTask = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// CacheSaveTask receives dbList, which may hold fewer entries than segList.
			pTask = new CacheSaveTask(context, dbList);
			pTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				pTask = new CacheSaveTask(context, dbList);
				pTask.execute();
			}
	} else {  
		String messageString = "No analysis available :(";
		
		if (networkError) messageString = "A network error occurred";
		
		else {
			// Without a network error, WriteTagsTask still runs, but with a null segment list.
			WriteTagsTask tagTask = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				tagTask = new WriteTagsTask(context, resultFile, null);
				tagTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				tagTask = new WriteTagsTask(context, resultFile, null);
				tagTask.execute();
			}
			
		}
		
		// The toast, notification removal and processing reset share one try whose exceptions are
		// ignored, so a failure in the toast skips the two later steps.
		try {
		Toast.makeText(context, messageString,
				Toast.LENGTH_LONG).show();
		 
		// Remove the notification.
	    AnalysisState.removeNotification(AnalysisState.emotionNotificationId);
	    
	    ActivityMainFragment.setProcessing(false);
	    
		} catch (Exception e) {}
		}

		// Logs time measured from startTime, which was reset before the analysis GET whenever the
		// upload succeeded.
		if (DebugLog.debugEnabled) DebugLog.logElapsed(UploadAnalysisTask.class.getSimpleName(),
				startTime);
	}

}

/*
 * Uploads an audio file to a speech recognition web service, keeps the best transcript and hands
 * the text to TransFlacTask. onPreExecute shows a pending notification, and doInBackground
 * delegates to transcribe. transcribe posts the audio as FLAC and turns the JSON reply into
 * transcript and the failed flag. onPostExecute combines those two into the text passed on.
 * TransFlacTask is started on every outcome, receiving the word "failure" when no transcript was
 * obtained.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechRecognitionTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Null until a reply with status 0 is parsed; a status-0 reply with no hypotheses leaves it
	 * empty rather than null.
	 */
	private StringBuilder transcript;
	private final File audioFile;
	private final Context context;
	/**
	 * Set for a non-200 response or any caught exception. A 200 reply whose status is not 0 leaves
	 * it false with transcript null.
	 */
	private boolean failed = false;
	private Long startTime;

	public SpeechRecognitionTask(final Context context, final File audioFile) {
		this.context = context;
		this.audioFile = audioFile;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return transcribe();

	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);
		if (DebugLog.debugEnabled)
			Log.i("memotion", SpeechRecognitionTask.class.getSimpleName() + ": OPE");
		// Default text handed to TransFlacTask whenever no transcript was obtained.
		String text = "failure";
		if (!this.failed && this.transcript != null) {
			text = this.transcript.toString();
			if (text == null) {
				text = "failure";
				try {
					Toast.makeText(this.context, "Unable to transcribe the content", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
		} else {
			// failed means the request itself went wrong. Otherwise the server answered but gave
			// nothing usable, such as an empty body or a nonzero status.
			String phrase = this.failed ? "Server is down :(" : "Unable to transcribe the content";
			try {
				Toast.makeText(this.context, phrase, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
		// As in the other tasks, the thread pool executor is used where executeOnExecutor exists.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			new TransFlacTask(this.audioFile, text).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			new TransFlacTask(this.audioFile, text).execute(new Void[0]);
		}

	    if (DebugLog.debugEnabled)
	    	DebugLog.logElapsed(SpeechRecognitionTask.class.getSimpleName(), startTime);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		if (DebugLog.debugEnabled)
			Log.i("memotion", SpeechRecognitionTask.class.getSimpleName() + ": OPreE");
		AnalysisState.showTranscriptPendingNotification(this.context);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		if (DebugLog.debugEnabled)
			Log.i("memotion", SpeechRecognitionTask.class.getSimpleName() + ": OPU");
	}

	private Void transcribe() {
		if (DebugLog.debugEnabled)
			Log.i("memotion", SpeechRecognitionTask.class.getSimpleName() + ": DIB");
		this.startTime = System.currentTimeMillis();
		this.failed = false;
		File flacTemp = null;
		try {
			String googleURL = "https://www.google.com/speech-api/v2/recognize?output=json&client=chromium"
					+ "&lang=en&maxresults=5&key=YOUR_API_KEY";
			HttpURLConnection connection = (HttpURLConnection) new URL(
					googleURL).openConnection();
			// setDoOutput lets the connection send a request body, which HttpURLConnection sends
			// as a POST.
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// The header declares FLAC audio sampled at 8000 Hz.
			connection.setRequestProperty("Content-Type",
					"audio/x-flac; rate=8000");

			OutputStream outputStream = connection.getOutputStream();

			// When no temporary FLAC copy is produced, the original file is uploaded as it is.
			flacTemp = FlacUtils.createTempFlac(audioFile);

			FileInputStream fileInputStream;

			if (flacTemp == null) {
				fileInputStream = new FileInputStream(audioFile);
			} else {
				if (DebugLog.debugEnabled) {
					Log.d("memotion", "flacFileSize: " + audioFile.length());
					Log.d("memotion", "tempFile: " + flacTemp.length());

				}

				fileInputStream = new FileInputStream(flacTemp);
			}
			int bytesRead;
			// Copies in 2048-byte chunks. read returns -1 at end of file, and only bytesRead bytes
			// of each chunk are written, so a short final read is not padded.
			byte[] dataBuffer = new byte[2048];

			while ((bytesRead = fileInputStream.read(dataBuffer, 0,
					2048)) != -1) {
				outputStream.write(dataBuffer, 0, bytesRead);
			}

			fileInputStream.close();
			outputStream.close();

			// The request completes and its status is read once the body stream has been closed.
			int responseCode = connection.getResponseCode();
			if (DebugLog.debugEnabled)
				Log.i("memotion",
						"responseCode: " + responseCode + " : " + DebugLog.elapsedSince(this.startTime));

			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				String content = StreamUtils.readStream(connection.getInputStream());
				if (!TextUtils.isEmpty(content)) {
					JSONObject jObject = (JSONObject) new JSONTokener(content)
							.nextValue();
					if (DebugLog.debugEnabled)
						Log.i("memotion", "object: " + jObject.toString(4));
					int status = jObject.getInt("status");
					if (DebugLog.debugEnabled)
						Log.i("memotion", "status: " + status);
					switch (status) {
					case 0:
						JSONArray jArray = jObject
								.getJSONArray("hypotheses");

						// Only the first, best, of the alternative hypotheses is the transcript.
						final int length = Math.min(jArray.length(), 1);

						// Example: three hypotheses give length 1, and only the first utterance
						// becomes the transcript; an empty array gives length 0 and an empty
						// transcript.
						this.transcript = new StringBuilder(
								length);

						for (int i = 0; i < length; i++) {
							final String obj = jArray.getJSONObject(i)
									.getString("utterance");
							this.transcript.append(obj);

						}
						break;
					// A nonzero status is only logged; failed stays false and transcript stays
					// null.
					default:
						if (DebugLog.debugEnabled)
							Log.e("memotion", "status: " + status);
						break;
					}
				}
				break;

			default:
				if (DebugLog.debugEnabled)
					Log.w("memotion", "response code incorrect: " + DebugLog.elapsedSince(this.startTime));
				this.failed = true;
				break;
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
			if (DebugLog.debugEnabled)
				Log.e("memotion", "ProtocolException");
			this.failed = true;
		} catch (JSONException e) {
			e.printStackTrace();
			if (DebugLog.debugEnabled)
				Log.e("memotion", "ProtocolException");
			this.failed = true;
		} catch (IOException e) {
			e.printStackTrace();
			if (DebugLog.debugEnabled)
				Log.e("memotion", "ProtocolException");
			this.failed = true;
		} finally {
			// The temporary FLAC file is removed whether the upload succeeded or threw.
			if (flacTemp != null)
				flacTemp.delete();
		}

		return null;
	}
}

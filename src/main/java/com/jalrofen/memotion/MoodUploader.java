/*
 * Sends a JSON body built by JsonPayloads.buildVote to a server in the background. Only when a
 * file was given and the server answers 200 with a status of exactly "success" does it start an
 * RtsFlacTask for that file. postRequest records the outcome in failed and fileMissing, which
 * onPostExecute reads on the UI thread after doInBackground returns. startTime links the two steps
 * for elapsed-time logging.
 */
package com.jalrofen.memotion;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Posts a JSON request to the API and, if it succeeds, hands the file on to RtsFlacTask
 * 
 */
public class MoodUploader extends AsyncTask<Void, Void, Void>
{
	private String baseUrl;
	private String apiKeyOwner;
	private String extraData;
	private File imageFile;
	// These things will keep their values until onPostExecute has been called
	private boolean failed = false;
	private boolean fileMissing = false;
	
	private Long startTime;

	private Void postRequest()
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion", MoodUploader.class.getSimpleName() + ": DIB");

		startTime = System.currentTimeMillis();
		
		failed = false;
		// The request is still sent when no file is given; the missing file only stops the
		// follow-up task.
		fileMissing = (imageFile == null);

		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The api_key parameter is appended with no separator, so baseUrl has to end with its
			// own "?" or "&".
			HttpPost httpPost = new HttpPost(baseUrl + "api_key=YOUR_API_KEY");
			httpPost.setHeader("Content-Type", "application/json");
			JSONObject json = JsonPayloads.buildVote("0", "0", apiKeyOwner, extraData);
			String jsonBody = json.toString();
			if (DebugLog.debugEnabled)
				Log.i("memotion", "jsonBody: " + jsonBody);
			StringEntity postingString = new StringEntity(jsonBody);
			httpPost.setEntity(postingString);
			
			HttpResponse response = httpClient.execute(httpPost);

			// The body is read before the status check so it is available for logging and for
			// parsing in the 200 case.
			String content = EntityUtils.toString(response.getEntity());
			if (DebugLog.debugEnabled)
				Log.i("memotion", "content: " + content);

			final int responseCode = response.getStatusLine().getStatusCode();
			if (DebugLog.debugEnabled)
				Log.i("memotion", "responseCode: " + responseCode);
			// Only 200 can succeed, and only if the parsed status equals "success" as a whole
			// string. Any other code, or any other status, sets failed.
			switch (responseCode)
			{
				case 200:
					JSONObject contentData = (JSONObject) new JSONTokener(content).nextValue();
					if (DebugLog.debugEnabled)
						Log.i("memotion", "content: " + contentData.toString(4));
					String status = contentData.getString("status");
					if (DebugLog.debugEnabled)
						Log.i("memotion", "status: " + status);
					
					// Only process the file if the record was added
					if (status.matches("success") == false)
					{
						if (DebugLog.debugEnabled)
							Log.w("memotion", "status: " + status);
						failed = true;
					}
					break;
				default:
					if (DebugLog.debugEnabled)
						Log.w("memotion", "response code incorrect");
					failed = true;
					break;
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			failed = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			failed = true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			failed = true;
		}

		return null;
	}

	/**
	 * Executes the postRequest method to send the request
	 * 
	 * @return null
	 */
	@Override
	protected Void doInBackground(Void... params)
	{
		return postRequest();
	}

	/**
	 * Starts RtsFlacTask for the file if there is a file and the request succeeded
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion", MoodUploader.class.getSimpleName() + ": OPE");

		if ((fileMissing == false) && (failed == false))
		{
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor
			// lets RtsFlacTask run alongside other tasks.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				new RtsFlacTask(imageFile, apiKeyOwner).executeOnExecutor(RtsFlacTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			else
			{
				new RtsFlacTask(imageFile, apiKeyOwner).execute(new Void[0]);
			}
		}

		if (DebugLog.debugEnabled)
			DebugLog.logElapsed(MoodUploader.class.getSimpleName(), startTime);

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Void... values)
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion", MoodUploader.class.getSimpleName() + ": OPU");

		super.onProgressUpdate(values);
	}

	/**
	 * file may be null, in which case only the request is sent.
	 */
	public MoodUploader(File file, String baseUrl, String apiKeyOwner, String extraData)
	{
		this.baseUrl = baseUrl;
		this.apiKeyOwner = apiKeyOwner;
		this.extraData = extraData;
		this.imageFile = file;
	}

	@Override
	protected void onPreExecute()
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion", MoodUploader.class.getSimpleName() + ": OPreE");

		super.onPreExecute();
	}
}

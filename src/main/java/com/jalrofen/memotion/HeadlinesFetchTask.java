/*
 * Fetches the feed on a background thread, takes up to five items, and saves them with a timestamp
 * to shared preferences. It then always starts HeadlinesLoadTask to display whatever is stored. A
 * failed fetch therefore still shows the headlines saved earlier. Finally it hides the main
 * screen's busy indicator.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches the BBC world news RSS, stores each item's title and description as two lines in the
 * "headlines" preference, then shows the stored headlines through HeadlinesLoadTask, which is also
 * the fallback when the fetch fails.
 */
public class HeadlinesFetchTask extends AsyncTask<Object, Void, Void> {

	/** Number of news items kept. */
	private static final int ITEMS = 5;

	private final Context context;
	private Long startTime;

	public HeadlinesFetchTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected Void doInBackground(Object... params) {
		if (DebugLog.debugEnabled) Log.i("memotion", HeadlinesFetchTask.class.getSimpleName() + ": DIB");
		startTime = System.currentTimeMillis();
		final String url = "http://feeds.bbci.co.uk/news/world/rss.xml";
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			if (DebugLog.debugEnabled) Log.i("memotion", "responseCode: " + responseCode);
			// A response other than 200 is skipped without raising an error, and the stored
			// headlines stay unchanged.
			if (responseCode == 200) {
				String result = StreamUtils.readStream(urlConnection.getInputStream());
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setExpandEntityReferences(false);
				final DocumentBuilder db = dbf.newDocumentBuilder();
				final Document doc = db.parse(new InputSource(new StringReader(result)));
				NodeList items = doc.getElementsByTagName("item");
				StringBuilder headlines = new StringBuilder();
				// Two items give "T1\nD1\nT2\nD2". Each title and each description is one line,
				// because text() turns inner newlines into spaces.
				for (int i = 0; i < items.getLength() && i < ITEMS; i++) {
					Element item = (Element) items.item(i);
					if (headlines.length() > 0) headlines.append("\n");
					headlines.append(text(item, "title").trim()).append("\n").append(text(item, "description").trim());
				}
				// An empty feed writes nothing, so earlier headlines and their update time
				// survive.
				if (headlines.length() > 0) {
					SharedPreferences.Editor e = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
					e.putString("headlines", headlines.toString());
					e.putLong("last_headlines_update", System.currentTimeMillis());
					e.commit();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String text(Element item, String name) {
		NodeList nodes = item.getElementsByTagName(name);
		// Only the first matching descendant is used, with its text flattened. A missing element
		// yields an empty string, so a line is still written and the title/description pairing
		// holds.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().replace('\n', ' ') : "";
	}

	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) Log.i("memotion", HeadlinesFetchTask.class.getSimpleName() + ": OPE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// This runs after every fetch, successful or not, because the load task reads from
			// storage and not from this task's result.
			new HeadlinesLoadTask(this.context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new HeadlinesLoadTask(this.context).execute();
		}
		if (DebugLog.debugEnabled) DebugLog.logElapsed(HeadlinesFetchTask.class.getSimpleName(), startTime);
		// A refresh shows the busy indicator until the fetch ends.
		ActivityMainFragment.setProcessing(false);
		super.onPostExecute(result);
	}
}

/*
 * Downloads the daily reading for the user's star sign from an RSS feed on a background thread. It
 * takes the text of the second description element and puts a blank line after the third sentence.
 * It then stores the text, plus the day of year and the year, in the memotionPref shared
 * preferences. Back on the UI thread, a non-empty reading is pushed to the today card when the
 * main activity is available; otherwise TextLoadTask loads the cached reading. The horoscope and
 * startTime fields are written in the background and read in onPostExecute.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HoroscopeFetchTask extends AsyncTask<Object, Void, Void> {
	private String horoscope;
	private Long startTime;
	private final Context context;

	public HoroscopeFetchTask(Context context) {
		super();
		this.context = context;
		this.horoscope = null;
	}

	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) Log.i("memotion", HoroscopeFetchTask.class.getSimpleName() + ": OPreE");
		
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		// The result travels in the horoscope field, not in the return value, which is always
		// null.
		return fetchHoroscope();
    }
	
	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) Log.i("memotion", HoroscopeFetchTask.class.getSimpleName() + ": OPE");

		if ( !TextUtils.isEmpty(this.horoscope) ) {
			// If the activity reference is null, nothing is shown, although fetchHoroscope has
			// already saved the reading.
			if ( ActivityMainFragment.mActivity != null )
				TodayFragment.updateHoroscopeCard(ActivityMainFragment.mActivity, this.horoscope);
		} else {
			// fetch failed : load the cached reading instead
			if (DebugLog.debugEnabled) Log.w("memotion", HoroscopeFetchTask.class.getSimpleName() + ": reading empty: running cache");
			// From API 11, executeOnExecutor runs the cache load on the thread pool instead of
			// queuing it behind other tasks on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new TextLoadTask(this.context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				new TextLoadTask(this.context).execute(new Void[0]);
			}
		}
		
		if (DebugLog.debugEnabled) DebugLog.logElapsed(HoroscopeFetchTask.class.getSimpleName(), startTime);
		
		// A refresh shows the busy indicator until the fetch ends.
		ActivityMainFragment.setProcessing(false);
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) Log.i("memotion", HoroscopeFetchTask.class.getSimpleName() + ": OPU");
		
		super.onProgressUpdate(values);
	}
	
	private Void fetchHoroscope() {
		if (DebugLog.debugEnabled) Log.i("memotion", HoroscopeFetchTask.class.getSimpleName() + ": DIB");
		
		startTime = System.currentTimeMillis();
		
		String baseUrl = "http://www.findyourfate.com/rss/dailyhoroscope-feed.asp?sign=";
		final String starSign = AppPreferences.getStarSign(this.context);
		final String url = baseUrl + starSign;

		if (DebugLog.debugEnabled) Log.i("memotion", "url: " + url);		

		try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			// The body is read before the status is checked. HttpURLConnection.getInputStream
			// throws IOException for error statuses, so those failures end in the IOException
			// catch below.
			String result = StreamUtils.readStream(urlConnection.getInputStream());
			int responseCode = urlConnection.getResponseCode();
			if (DebugLog.debugEnabled) Log.i("memotion", "responseCode: " + responseCode);
			// Only 200 is parsed. Any other code leaves horoscope null, which sends onPostExecute
			// to the cache.
			switch ( responseCode ) {
			case 200:
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setExpandEntityReferences(false);
				final DocumentBuilder db = dbf.newDocumentBuilder();
				final InputSource is = new InputSource(new StringReader(result));
				final Document doc = db.parse(is);
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("description");
				// This takes the second description element. If the feed has fewer than two, item
				// returns null, the NullPointerException catch below handles it, and horoscope
				// stays null.
				final Node node = nodeList.item(1);
				this.horoscope = node.getChildNodes().item(0).getNodeValue();
				if (DebugLog.debugEnabled) Log.v("memotion", "reading :" + this.horoscope);
				break;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// A null or empty reading skips the reformatting and saving, so the earlier saved reading
		// is kept.
		if ( !TextUtils.isEmpty(this.horoscope) ) {
			// Group 1 is the text up to the third period, group 2 is that period and its space,
			// and group 3 is the rest. For example, "A. B. C. D." becomes "A. B. C. " + blank line
			// + "D.". A reading with fewer than four sentences does not match.
			final Pattern p = Pattern.compile("(.+?\\.\\s.+?\\.\\s.+?)(\\.\\s)(.+)");
			final Matcher m = p.matcher(this.horoscope);
			final StringBuilder finalHoroscope = new StringBuilder();

			if ( m.find() ) {
				finalHoroscope.append(m.group(1));
				finalHoroscope.append(m.group(2));
				finalHoroscope.append("\n\n");
				finalHoroscope.append(m.group(3));
			}

			// When there was no match, the builder is empty, so the unsplit reading is kept with
			// only a trailing newline.
			if ( !finalHoroscope.toString().replaceAll("\\s","").isEmpty() ) {
				finalHoroscope.append("\n");
				this.horoscope = finalHoroscope.toString();
			} else {
				this.horoscope += "\n";
			}

			if (DebugLog.debugEnabled) Log.v("memotion", "reading :" + this.horoscope);

			// save horoscope to preferences
			SharedPreferences.Editor e = this.context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
			e.putString("horoscope", horoscope);
			e.commit();

			final Time now = new Time();
			now.setToNow();
			e = this.context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
			// Time.yearDay counts from 0. Together with the year, it records the day of this
			// successful fetch.
			e.putInt("last_horoscope_update_day", now.yearDay);
			e.commit();

			e = this.context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
			e.putInt("last_horoscope_update_year", now.year);
			e.commit();
		}

		return null;
	}
}

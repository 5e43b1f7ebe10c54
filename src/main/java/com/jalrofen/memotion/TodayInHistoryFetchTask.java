package com.jalrofen.memotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/** {@link AsyncTask} to perform network ops to get content */
public class TodayInHistoryFetchTask extends AsyncTask<Void, Void, Void> {

	private final Context context;
	/**
	 * Filled on the background thread; onPostExecute treats an empty list as a failed fetch.
	 */
	private final ArrayList<String> formattedEntries = new ArrayList<String>();

	private final ArrayList<String> entries = new ArrayList<String>();
	private Long startTime;

	@Override
	protected Void doInBackground(Void... params) {
		return fetchTodayInHistory();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(Void result) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", TodayInHistoryFetchTask.class.getSimpleName() + ": OPE");
		}
		// Nothing was fetched: load the cached events instead.
		if (formattedEntries.isEmpty()) {
			if (DebugLog.debugEnabled) {
				Log.w("memotion", TodayInHistoryFetchTask.class.getSimpleName() + ": data empty: running cache");
			}
			// THREAD_POOL_EXECUTOR lets the cache load run in parallel; it is only available from
			// API 11, and older versions use plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new EventsLoadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new EventsLoadTask(context).execute();
			}
		} else {
			// The card is updated only while the main fragment instance exists; the preferences
			// below are still written either way.
			if (ActivityMainFragment.mActivity != null) {
				// Put the entries on the today-in-history card.
				StringBuilder formatedTih = new StringBuilder();
				for (String item : formattedEntries) {
					formatedTih.append(item);
				}
				TodayFragment.updateTodayInHistoryCard(ActivityMainFragment.mActivity, formatedTih.toString());
			}

			// Store the current day and year of this update to SP.
			Time temp = new Time();
			temp.setToNow();

			// yearDay and year are stored together so the day of the last update can be compared
			// across years.
			int today = temp.yearDay;
			final SharedPreferences sharedPref = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("last_tih_update_day", today);
			editor.commit();

			int year = temp.year;
			final SharedPreferences sharedPref2 = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor2 = sharedPref2.edit();
			editor2.putInt("last_tih_update_year", year);
			editor2.commit();
		}
		if (DebugLog.debugEnabled) {
			DebugLog.logElapsed(TodayInHistoryFetchTask.class.getSimpleName(), startTime);
		}
		// A refresh shows the busy indicator until the fetch ends.
		ActivityMainFragment.setProcessing(false);
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", TodayInHistoryFetchTask.class.getSimpleName() + ": OPU");
		}
		super.onProgressUpdate(values);
	}

	public TodayInHistoryFetchTask(Context context) {
		this.context = context;
	}

	private Void fetchTodayInHistory() {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", TodayInHistoryFetchTask.class.getSimpleName() + ": DIB");
		}
		startTime = System.currentTimeMillis();

		// Get Locale.
		Locale locale = Locale.getDefault();
		String WIKI_WORLD_URL = "http://en.wikipedia.org/wiki/Main_Page";
		if (locale.getLanguage().equalsIgnoreCase("de")) {
			// Show German content.
			WIKI_WORLD_URL = "http://de.wikipedia.org/";
		} else if (locale.getLanguage().equalsIgnoreCase("es")) {
			// Show Es content.

			WIKI_WORLD_URL = "http://es.wikipedia.org/";
		} else if (locale.getLanguage().equalsIgnoreCase("pl")) {
			// Show Poland content.
			WIKI_WORLD_URL = "http://pl.wikipedia.org/";
		}

		try {
			// Connect to the Wikipedia main page; its entries are parsed below.

			Document doc = Jsoup.connect(WIKI_WORLD_URL)
					.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.followRedirects(true).timeout(4000).get();

			// The language is read again here, so the selector choice must stay in step with the
			// URL choice above for the same language codes.
			Locale locale2 = Locale.getDefault();

			// CSS selector for the English page's "On this day" section.
			String cssSelector = "#mp-otd li";

			// Pick the selector for the German, Spanish or Polish page.
			if (locale2.getLanguage().equalsIgnoreCase("de")) {
				// Correct CSS selector for the DE one (Ereignisse)
				cssSelector = "#hauptseite-ereignisse li";

			} else if (locale2.getLanguage().equalsIgnoreCase("es")) {

				cssSelector = "#mp-qotd li";
			} else if (locale2.getLanguage().equalsIgnoreCase("pl")) {

				cssSelector = "#main-page-anniversaries li";

			}

			Elements entries2 = doc.select(cssSelector);
			// Taken before empty entries are skipped, so if the last element is empty, no kept
			// entry gets the single newline.
			int size = entries2.size();

			for (int i = 0; i < entries2.size(); i++) {
				Element entry = entries2.get(i);
				String temp = entry.text();
				if (!TextUtils.isEmpty(temp)) {

					if (DebugLog.debugEnabled) {
						Log.i("memotion", "Temp before: " + temp);
					}

					// Get rid of text in parenthesis and extra whitespace and new lines.
					temp = temp.replaceAll("\\(.*?\\)", "").trim().replaceAll("\\s+", " ");

					if (DebugLog.debugEnabled) {
						Log.i("memotion", "Temp after: " + temp);
					}

					// Add two new lines to every entry but the last one.
					if (i == size - 1) {
						// Each entry gets a blank line after it except the last, e.g. three
						// entries join as "a\n\nb\n\nc\n".
						formattedEntries.add(temp + "\n");
					} else {
						formattedEntries.add(temp + "\n\n");
					}
					// Kept without the trailing newlines so the saved string holds one entry per
					// line.
					this.entries.add(temp);

				}
			}

			// Joined with the platform line separator; an empty result is still saved when the
			// selector matched nothing.
			String tihEntries = TextUtils.join(System.getProperty("line.separator"), this.entries);

			if (DebugLog.debugEnabled) {
				Log.v("memotion", "joined: " + tihEntries);
			}

			// Save the entries to the SharedPreferences.
			final SharedPreferences sharedPref2 = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref2.edit();
			editor.putString("t_i_h", tihEntries);
			editor.commit();

			final Time now = new Time();
			now.setToNow();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (ParseException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (NullPointerException e) {
			e.printStackTrace();

		} catch (Exception e) {
			// General catch.
			e.printStackTrace();

		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", TodayInHistoryFetchTask.class.getSimpleName() + ": OPreE");
		}
		super.onPreExecute();
	}

}

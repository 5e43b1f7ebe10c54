/*
 * Loads a recording's stored mood data in the background and shows it on the visualise screen.
 * doInBackground calls readArtwork, which reads the file's FLAC tag through TagUtils, decodes
 * embedded artwork by its description, downloads weather and web thumbnails from tag URLs when
 * none is embedded, and copies the text fields into instance fields before packing everything into
 * a MoodResult. onPostExecute then runs on the UI thread and calls the matching VisualiseFragment
 * show or hide method for each card. It ends by clearing the loading state through
 * ActivityVisualise. startTime is set in the background step and read afterwards for elapsed-time
 * logging.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.logging.ErrorMessage;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.TagField;

public class ArtworkLoader extends AsyncTask<Void, Void, MoodResult>
{
	// These things will keep their values until onPostExecute has been called
	private Bitmap userImage;
	private Bitmap webImage;
	private Bitmap weatherImage;
	/**
	 * Only used as the thumbnail handed to TagUtils.getContacts, so it must be decoded before the
	 * contacts are read.
	 */
	private Bitmap contactImage;
	private String title;
	private String date;
	private String time;
	private String weatherMin;
	private String weatherMax;
	private String weatherCurrent;
	private String sunrise;
	private String sunset;
	private String weatherDescription;
	private String tih;
	private String headlines;
	private String horoscope;
	private String webLink;
	private String geo;
	private String transcript;
	/**
	 * Raw lists filled by TagUtils.getEmotions and TagUtils.getContacts at the end of readArtwork;
	 * they stay null if an earlier step throws.
	 */
	private ArrayList tracks;
	private ArrayList contactEntries;
	private final Context context;
	private final File imageFile;
	
	/**
	 * Set at the start of readArtwork on the worker thread and read in onPostExecute to log the
	 * elapsed time of the whole load.
	 */
	private Long startTime;

	/**
	 * Reads the visualise card data from the tag of the file
	 * 
	 * @return result will be passed as an argument to onPostExecute()
	 */
	@Override
	protected MoodResult doInBackground(Void... params)
	{
		// readArtwork catches every Exception itself and always reaches its constructor call, so
		// onPostExecute receives a MoodResult even when the file could not be read; its fields are
		// then null.
		return readArtwork();
	}

	/**
	 * Shows or hides the visualise cards for the data that was read
	 */
	@Override
	protected void onPostExecute(MoodResult result)
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion", ArtworkLoader.class.getSimpleName() + ": OPE");

		// Each card is handled in its own try block, so a failure in one show or hide call does
		// not stop the cards after it from being updated.
		try
		{
			if (result.horoscope != null)
			{
				VisualiseFragment.showHoroscopeCard(context, result.horoscope);
			}
			else
			{
				VisualiseFragment.hideHoroscopeCard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (result.headlines != null)
			{
				// A text that holds no separator gives a one-element array, so a single line is
				// still shown.
				String[] split = result.headlines.split(System.getProperty("line.separator")); //split the lines
				int newLinesToAdd = 2;
				StringBuilder headlineText = new StringBuilder();
				for (int i = 0; i < split.length; i++)
				{
					headlineText.append(split[i] + "\n"); //add each line along with one new line
					// add another new line after every second line, unless it's the last line
					if (i % newLinesToAdd != 0)
					{
						if (i != split.length - 1)
						{
							headlineText.append("\n");
						}
					}
				}
				VisualiseFragment.showWorldNewsCard(context, headlineText.toString());
			}
			else
			{
				VisualiseFragment.hideWorldNewsCard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (result.tih != null)
			{
				String[] split = result.tih.split(System.getProperty("line.separator")); //split the lines
				// put a blank line between the lines
				StringBuilder tihText = new StringBuilder();
				for (int i = 0; i < split.length; i++)
				{
					if (i != split.length - 1)
					{
						// For example, lines x and y become "x\n\ny\n": a blank line between
						// entries and a single newline after the last.
						tihText.append(split[i] + "\n\n");
					}
					else
					{
						tihText.append(split[i] + "\n");
					}
				}
				VisualiseFragment.showTodayInHistoryCard(context, tihText.toString());
			}
			else
			{
				VisualiseFragment.hideTodayInHistoryCard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// The weather card depends only on the decoded image; the text values are passed as
			// they are and may be null.
			if (result.weatherImage != null)
			{
				VisualiseFragment.showWeatherCard(context, result.weatherDescription, result.weatherImage, result.weatherMax, result.weatherMin, result.sunrise, result.sunset,
						result.weatherCurrent);
			}
			else
			{
				VisualiseFragment.hideWeatherCard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (result.webImage != null)
			{
				VisualiseFragment.showWebLinkCard(context, result.webLink, result.webImage);
			}
			else
			{
				VisualiseFragment.hideWebLinkCard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// matches() with this plain pattern is true only when the whole transcript equals
			// "failure". Any other non-null text, including one that merely contains that word, is
			// shown after trimming.
			if ((result.transcript != null) && (result.transcript.matches("failure") == false)) //matches() must match the entire phrase
			{
				VisualiseFragment.showTranscriptCard(context, result.transcript.trim());
			}
			else
			{
				VisualiseFragment.hideTranscriptCard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (result.userImage != null)
			{
				VisualiseFragment.setUserImage(result.userImage);
			}
			else
			{
				VisualiseFragment.hideUserImage();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (result.contacts != null)
			{
				//show and populate the contacts
				Iterator<ImageEntry> it = result.contacts.iterator();
				while (it.hasNext())
				{
					ImageEntry imageEntry = it.next();
					VisualiseFragment.showFriendsCard(context, imageEntry.title, imageEntry.image);
					break; //show just the first contact
				}
			}
			else
			{
				VisualiseFragment.hideFriendsCard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (result.emotions != null)
			{
				// Show the emotions card
				String mgp = "";
				String mgs = "";
				String cmp = "";
				String cms = "";
				String tv = "";
				String cm = "";
				String tm = "";
				String offsets = "";
				String durations = "";

				// Builds one newline-joined column per segment field, in list order. For example,
				// two segments with groupPrimary values p1 and p2 give mgp = "p1\np2". The first
				// segment starts each string without a leading newline.
				int count = 0;
				Iterator segments = result.emotions.iterator();
				while (segments.hasNext())
				{
					AnalysisSegment segment = (AnalysisSegment) segments.next();
					if (count == 0)
					{
						mgp = segment.groupPrimary;
						mgs = segment.groupSecondary;
						cmp = segment.compositPrimary;
						cms = segment.compositSecondary;
						tv = segment.temperValue;
						cm = segment.composureMeter;
						tm = segment.temperMeter;
						offsets = segment.offset;
						durations = segment.duration;
					}
					else
					{
						mgp = mgp + "\n" + segment.groupPrimary;
						mgs = mgs + "\n" + segment.groupSecondary;
						cmp = cmp + "\n" + segment.compositPrimary;
						cms = cms + "\n" + segment.compositSecondary;
						tv = tv + "\n" + segment.temperValue;
						cm = cm + "\n" + segment.composureMeter;
						tm = tm + "\n" + segment.temperMeter;
						offsets = offsets + "\n" + segment.offset;
						durations = durations + "\n" + segment.duration;
					}
					count++;
				}
				VisualiseFragment.showEmotionsCard(context, mgp, mgs, cmp, cms, tv, tm, cm, offsets, durations);

				// Show the rating card
				boolean hideFeedbackCard = false;
				// The rating and the vote URL are both taken from the first segment only.
				String voteString = ((AnalysisSegment) result.emotions.get(0)).rating;
				if ((TextUtils.isEmpty(voteString) == false))
				{
					try
					{
						// The text decides the voting state. For example, "3.5" shows the card
						// with voting disabled and the rating 3.5 filled in. "0" or any value up
						// to 0 shows it with voting enabled. Text that is not a number hides the
						// card.
						float rating = Float.parseFloat(voteString);
						VisualiseFragment.showFeedbackCard(context);
						if (rating > 0)
						{
							VisualiseFragment.setVoteEnabled(false);
							VisualiseFragment.setRating(rating);
							VisualiseFragment.setCommentHint("Feedback sent!");
						}
						else
						{
							VisualiseFragment.setVoteEnabled(true);
						}
					}
					catch (NumberFormatException e)
					{
						hideFeedbackCard = true;
					}
				}
				else
				{
					hideFeedbackCard = true;
				}

				if (hideFeedbackCard)
				{
					VisualiseFragment.hideFeedbackCard();
				}
				else
				{
					// The vote URL is passed on only when the feedback card stays visible.
					VisualiseFragment.setAnalysisId(((AnalysisSegment) result.emotions.get(0)).voteUrl);
				}
			}
			else
			{
				VisualiseFragment.hideFeedbackCard();
				VisualiseFragment.hideEmotionsCard();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			boolean showGeoTag = true;
			String geoTag = result.geo;
			if (TextUtils.isEmpty(geoTag) == false)
			{
				// Expects a "latitude longitude" pair, such as "48.85 2.35", which moves the map
				// to (48.85, 2.35). Splitting on single whitespace characters means a double space
				// yields an empty second token, which fails to parse and triggers the fallback
				// below.
				String[] splitString = geoTag.split("\\s"); //split around whitespace
				if (splitString != null)
				{
					if (splitString.length > 1)
					{
						try
						{
							double lat = Double.valueOf(splitString[0]);
							double lng = Double.valueOf(splitString[1]);
							LatLng coords = new LatLng(lat, lng);
							VisualiseFragment.moveMap(context, coords);
							showGeoTag = false;
						}
						catch (NumberFormatException e)
						{
							showGeoTag = true;
						}
					}
				}
			}
			if (showGeoTag)
			{
				// fall back to a fixed default location
				LatLng coords = new LatLng(Double.valueOf("51.178899700000000000"), Double.valueOf("-1.826117100000033100"));
				VisualiseFragment.moveMap(context, coords);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Runs after every card section, whatever each one did, so the loading state is always
		// cleared once the result arrives.
		ActivityVisualise.setLoading(false);
		
		if (DebugLog.debugEnabled)
			DebugLog.logElapsed(ArtworkLoader.class.getSimpleName(), startTime);

		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Void... values)
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion", ArtworkLoader.class.getSimpleName() + ": OPU");

		super.onProgressUpdate(values);
	}

	/**
	 * context is passed to every VisualiseFragment show call and to moveMap. imageFile is the file
	 * whose tag readArtwork reads.
	 */
	public ArtworkLoader(Context context, File imageFile)
	{
		this.context = context;
		this.imageFile = imageFile;
	}
	
	/**
	 * Reads the mood data and the artwork from the tag of the file
	 * 
	 * Thumbnails that are only stored as a URL in the tag are downloaded
	 */
	private MoodResult readArtwork()
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion", ArtworkLoader.class.getSimpleName() + ": DIB");
		
		startTime = System.currentTimeMillis();
		File file = imageFile;
		
		try
		{
			boolean imageUser = false;
			boolean imageWeb = false;
			boolean imageWeather = false;
			boolean imageContact = false;
			int numberOfImages = 0;
			String imageDesc = null;
			List<Artwork> list = null;

			// The tag is read in full and the file is closed straight away; everything after this
			// works only on the in-memory tag.
			RandomAccessFile raf = new RandomAccessFile(file, "rws");
			FlacTag tag = TagUtils.readTag(raf);
			raf.close();

			try
			{
				String key = null;
				String entry = null;
				// Iterate over existing metadata
				Iterator itr = tag.getFields();
				while (itr.hasNext())
				{
					TagField field = (TagField) itr.next();
					key = field.getId();
					entry = field.toString();

					if (DebugLog.debugEnabled)
						Log.v("memotion", "itr: " + key + " : " + entry);
				}

				list = tag.getArtworkList();
				numberOfImages = list.size();
				if (DebugLog.debugEnabled)
					Log.v("memotion", "Artwork entries: " + numberOfImages);

				// Check for certain images
				for (int i = 0; i < numberOfImages; i++)
				{
					// matches() with these literal patterns requires the whole description to be
					// equal. The first pass only records which kinds are present, and the later
					// passes decode the first artwork of each kind.
					imageDesc = list.get(i).getDescription();
					if (DebugLog.debugEnabled)
						Log.v("memotion", "Image Desc: " + imageDesc);
					if (imageDesc.matches("artwork_contact"))
					{
						imageContact = true;
					}
					else if (imageDesc.matches("artwork_map"))
					{
						// the map artwork is not extracted
					}
					else if (imageDesc.matches("artwork_user"))
					{
						imageUser = true;
					}
					else if (imageDesc.matches("artwork_weather"))
					{
						imageWeather = true;
					}
					else if (imageDesc.matches("artwork_web"))
					{
						imageWeb = true;
					}
				}
			}
			catch (KeyNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Extract weather thumbnail
			if (imageWeather)
			{
				if (DebugLog.debugEnabled)
					Log.v("memotion", "imageWeather: true");
				for (int i = 0; i < numberOfImages; i++)
				{
					imageDesc = list.get(i).getDescription();
					if (imageDesc.matches("artwork_weather"))
					{
						byte[] artwork = list.get(i).getBinaryData();
						// BitmapFactory returns null for bytes it cannot decode, and a null
						// weatherImage later hides the weather card.
						Bitmap bitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
						weatherImage = bitmap;
						break; //use the first weather thumbnail
					}
				}
			}
			else if (tag.hasField("MOOD_WEATHER_THUMBNAIL"))
			{
				if (DebugLog.debugEnabled)
					Log.v("memotion", "MOOD_WEATHER_THUMBNAIL: true");

				String urlString = tag.getFirst("MOOD_WEATHER_THUMBNAIL");
				URL url = new URL(urlString);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setDoOutput(false);
				connection.connect();
				InputStream inputStream = connection.getInputStream();
				// Reads the response body in 1024-byte chunks until read returns -1. The bytes
				// collected are then decoded in one go.
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) != -1)
				{
					outputStream.write(buffer, 0, bytesRead);
				}
				inputStream.close();
				connection.disconnect();
				byte[] bitmapArray = outputStream.toByteArray();
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
				weatherImage = bitmap;
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no weather thumbnail");
			}

			// Extract web thumbnail
			if (imageWeb)
			{
				if (DebugLog.debugEnabled)
					Log.v("memotion", "imageWeb: true");
				for (int i = 0; i < numberOfImages; i++)
				{
					imageDesc = list.get(i).getDescription();
					if (imageDesc.matches("artwork_web"))
					{
						byte[] artwork = list.get(i).getBinaryData();
						Bitmap bitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
						webImage = bitmap;
						break; //use the first web thumbnail
					}
				}
			}
			else if (tag.hasField("MOOD_HTTP_THUMBNAIL"))
			{
				if (DebugLog.debugEnabled)
					Log.v("memotion", "MOOD_HTTP_THUMBNAIL: true");

				String urlString = tag.getFirst("MOOD_HTTP_THUMBNAIL");
				URL url = new URL(urlString);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setDoOutput(false);
				connection.connect();
				InputStream inputStream = connection.getInputStream();
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) != -1)
				{
					outputStream.write(buffer, 0, bytesRead);
				}
				inputStream.close();
				connection.disconnect();
				byte[] bitmapArray = outputStream.toByteArray();
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
				webImage = bitmap;
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no web thumbnail");
			}

			// Extract user thumbnail
			if (imageUser)
			{
				if (DebugLog.debugEnabled)
					Log.v("memotion", "imageUser: true");
				for (int i = 0; i < numberOfImages; i++)
				{
					imageDesc = list.get(i).getDescription();
					if (imageDesc.matches("artwork_user"))
					{
						byte[] artwork = list.get(i).getBinaryData();
						Bitmap bitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
						userImage = bitmap;
						break; //use the first user thumbnail
					}
				}
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no user image");
			}

			// Extract contact thumbnail
			if (imageContact)
			{
				if (DebugLog.debugEnabled)
					Log.v("memotion", "imageContact: true");
				for (int i = 0; i < numberOfImages; i++)
				{
					imageDesc = list.get(i).getDescription();
					if (imageDesc.matches("artwork_contact"))
					{
						byte[] artwork = list.get(i).getBinaryData();
						Bitmap bitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
						contactImage = bitmap;
						break; //use the first contact
					}
				}
			}

			// MOOD_TIME
			if (tag.hasField("MOOD_TIME"))
			{
				time = tag.getFirst("MOOD_TIME");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no time");
			}

			// MOOD_DATE
			if (tag.hasField("MOOD_DATE"))
			{
				date = tag.getFirst("MOOD_DATE");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no date");
			}
			
			// Set title
			boolean exists = false;
			FieldKey metadata_TITLE = FieldKey.TITLE;
			if (metadata_TITLE == FieldKey.COVER_ART)
			{
				exists = tag.getImages().size() > 0;
			}
			else
			{
				// Presence of the title is checked on the Vorbis comment part of the tag, and the
				// value is read from that same part.
				exists = tag.getVorbisCommentTag().hasField(metadata_TITLE);
			}
			if (exists)
			{
				FieldKey metadata = FieldKey.TITLE;
				
				if (metadata.equals(FieldKey.COVER_ART))
				{
					throw new UnsupportedOperationException(ErrorMessage.ARTWORK_CANNOT_BE_RETRIEVED_WITH_THIS_METHOD.getMsg());
				}
				title = tag.getVorbisCommentTag().getFirst(metadata);
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no title");
			}

			// weather min
			if (tag.hasField("MOOD_WEATHER_MIN"))
			{
				weatherMin = tag.getFirst("MOOD_WEATHER_MIN");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no weatherMin");
			}

			// weather max
			if (tag.hasField("MOOD_WEATHER_MAX"))
			{
				weatherMax = tag.getFirst("MOOD_WEATHER_MAX");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no weatherMax");
			}

			// weather current
			if (tag.hasField("MOOD_WEATHER_CURRENT"))
			{
				weatherCurrent = tag.getFirst("MOOD_WEATHER_CURRENT");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no weatherTemp");
			}

			// sunrise
			if (tag.hasField("MOOD_SUNRISE"))
			{
				sunrise = tag.getFirst("MOOD_SUNRISE");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no sunrise");
			}

			// sunset
			if (tag.hasField("MOOD_SUNSET"))
			{
				sunset = tag.getFirst("MOOD_SUNSET");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no sunset");
			}

			// weather description
			if (tag.hasField("MOOD_WEATHER_DESCRIPTION"))
			{
				weatherDescription = tag.getFirst("MOOD_WEATHER_DESCRIPTION");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no weatherConditions");
			}

			// web link
			if (tag.hasField("MOOD_HTTP_LINK"))
			{
				webLink = tag.getFirst("MOOD_HTTP_LINK");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no webLink");
			}

			// geo
			if (tag.hasField("MOOD_GEO"))
			{
				geo = tag.getFirst("MOOD_GEO");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no geo");
			}

			// tih
			if (tag.hasField("MOOD_TIH"))
			{
				tih = tag.getFirst("MOOD_TIH");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no tih");
			}

			// headlines
			if (tag.hasField("MOOD_HEADLINES"))
			{
				headlines = tag.getFirst("MOOD_HEADLINES");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no headlines");
			}

			// horoscope
			if (tag.hasField("MOOD_HOROSCOPE"))
			{
				horoscope = tag.getFirst("MOOD_HOROSCOPE");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no horoscope");
			}
			
			// transcript
			if (tag.hasField("MOOD_TRANSCRIPT"))
			{
				transcript = tag.getFirst("MOOD_TRANSCRIPT");
			}
			else
			{
				if (DebugLog.debugEnabled)
					Log.i("memotion", "no transcript");
			}

			// "emotion"
			tracks = TagUtils.getEmotions(tag);

			// "contact"
			contactEntries = TagUtils.getContacts(tag, contactImage);
		}

		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Built outside the try so that a result is returned on every path that completes.
		MoodResult result = new MoodResult(userImage, webImage, weatherImage, title, date, time, weatherMin, weatherMax, weatherCurrent, sunrise, sunset, weatherDescription, tih,
				headlines, horoscope, webLink, geo, transcript, tracks, contactEntries);
		return result;
	}

	@Override
	protected void onPreExecute()
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion", ArtworkLoader.class.getSimpleName() + ": OPreE");

		super.onPreExecute();
	}
}

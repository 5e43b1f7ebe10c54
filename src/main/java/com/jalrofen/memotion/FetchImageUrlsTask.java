/*
 * Collects candidate image URLs for a web link on a worker thread, then on the UI thread either
 * opens ActivitySelectImageDialog with them or shows a failure toast. fetchImageUrls picks one
 * strategy by substring tests on the link, checked in order. YouTube uses three thumbnails built
 * from the video ID in og:url, Vimeo uses the small thumbnail from the v2 JSON API, and metacafe,
 * dailymotion and liveleak use og:image. Any other site uses every img src ending in jpg, png or
 * gif. imageUrls is filled in doInBackground and read only in onPostExecute, which AsyncTask runs
 * after the background step finishes. Every exception is caught, so a failure shows up only as an
 * empty list.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FetchImageUrlsTask extends AsyncTask<Void, Void, Void>
{
    /** Application context */
    private final Context     context;

    /** Captured start time */
    private Long              startTime;

    /** List of image URLS pulled from webpage */
    private final ArrayList<String> imageUrls = new ArrayList<String>();

    /** Web address to fetch images from */
    private final String webLink;

    /** FLAC file */
    private final File flacFile;

    /**
     * Collects image URLs for a web link in the background and
     * offers them for selection
     *
     * @param context - context used to start the selection dialog
     * @param flacFile - FLAC file the chosen image is for
     * @param webLink - web address to fetch images from
     */
    public FetchImageUrlsTask(Context context, File flacFile, String webLink)
    {
        // The context only starts the activity or shows the toast. Because the intent carries
        // FLAG_ACTIVITY_NEW_TASK, it need not be an Activity.
        this.context = context;
        this.webLink = webLink;
        this.flacFile = flacFile;
    }

    /**
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
        if (DebugLog.debugEnabled) Log.i("memotion", FetchImageUrlsTask.class.getSimpleName() + ": OPreE");
        super.onPreExecute();
    }

    /**
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Void... params)
    {
        // Results are passed through the imageUrls field, not the return value, which is always
        // null.
        return fetchImageUrls();
    }

    /**
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Void... values)
    {
        if (DebugLog.debugEnabled) Log.i("memotion", FetchImageUrlsTask.class.getSimpleName() + ": OPU");
        super.onProgressUpdate(values);
    }

    /**
     * @see android.os.AsyncTask#onPostExecute(Result)
     */
    @Override
    protected void onPostExecute(Void result)
    {
        if (DebugLog.debugEnabled) Log.i("memotion", FetchImageUrlsTask.class.getSimpleName() + ": OPE");

        // An empty list covers both an unreachable page and a page with no matching images; the
        // toast text is the same for both.
        if (!imageUrls.isEmpty())
        {
            if (DebugLog.debugEnabled) Log.i("memotion", FetchImageUrlsTask.class.getSimpleName() + ": OPE : Setting Adapter: " + imageUrls.size());
            Intent lIntentSelectImage = new Intent(context, ActivitySelectImageDialog.class);
            // These extra keys must match the names ActivitySelectImageDialog reads. The FLAC file
            // travels as an absolute path string.
            lIntentSelectImage.putStringArrayListExtra("image_urls", imageUrls);
            lIntentSelectImage.putExtra("flac_file", flacFile.getAbsolutePath());
            lIntentSelectImage.putExtra("web_link", webLink);
            // Needed so startActivity works when the context is not an Activity, for example an
            // application context.
            lIntentSelectImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try
            {
                // A failure to start the dialog is printed and dropped, and the processing flag
                // below is still cleared.
                context.startActivity(lIntentSelectImage);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (DebugLog.debugEnabled) Log.w("memotion", FetchImageUrlsTask.class.getSimpleName() + ": OPE : No images");
            try
            {
                // Any exception from showing the toast is ignored.
                Toast.makeText(context, "Failed to fetch URL Meta", Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {

            }
        }

        // Cleared on both branches. This class never raises the flag itself.
        ActivityMainFragment.setProcessing(false);
        if (DebugLog.debugEnabled) DebugLog.logElapsed(FetchImageUrlsTask.class.getSimpleName(), startTime);
        super.onPostExecute(result);
    }

    /**
     * Fetches candidate image URLs for the web link, depending on
     * which site it points to
     */
    private Void fetchImageUrls()
    {
        if (DebugLog.debugEnabled) Log.i("memotion", FetchImageUrlsTask.class.getSimpleName() + ": DIB");
        // startTime is read in onPostExecute to log the elapsed time.
        startTime = System.currentTimeMillis();

        if (DebugLog.debugEnabled) Log.d("memotion", "webLink: " + webLink);

        try
        {
            // youtube video thumbnail
            if (webLink.contains("youtube") || webLink.contains("youtu.be"))
            {
                // Fetches the page with a desktop browser user agent, following redirects, with a
                // 10000 ms timeout.
                Document doc = Jsoup.connect(webLink).userAgent("Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1667.0 Safari/537.36").followRedirects(true).timeout(10000).get();

                if (DebugLog.debugEnabled) Log.i("memotion", "Title: " + doc.title());
                if (DebugLog.debugEnabled) Log.i("memotion", "doc: " + doc.toString());

                String ytUrl = doc.select("meta[property=og:url]").first().attr("content");
                String[] ytParts = ytUrl.split("=");
                String youtubeVideoID = ytParts[1];
                if (DebugLog.debugEnabled) Log.d("memotion", "youtubeVideoID: " + youtubeVideoID);

                // Three numbered thumbnail URLs are built from the same ID without checking that
                // they exist.
                imageUrls.add("http://img.youtube.com/vi/" + youtubeVideoID + "/1.jpg");
                imageUrls.add("http://img.youtube.com/vi/" + youtubeVideoID + "/2.jpg");
                imageUrls.add("http://img.youtube.com/vi/" + youtubeVideoID + "/3.jpg");
            }
            // vimeo video thumbnail
            else if (webLink.contains("vimeo"))
            {
                // get video ID
                int lindex = webLink.lastIndexOf('/');
                if (lindex > 0 && lindex < webLink.length() - 1)
                {
                    String vimeoVideoID = webLink.substring(lindex + 1);
                    if (DebugLog.debugEnabled) Log.d("memotion", "vimeoVideoID: " + vimeoVideoID);

                    HttpClient vHttpVimeoClient = new DefaultHttpClient();
                    // Requests the JSON description of the video from the Vimeo v2 API using the
                    // ID taken from the link.
                    HttpGet vHttpVimeoGet = new HttpGet("http://vimeo.com/api/v2/video/" + vimeoVideoID + ".json");
                    HttpResponse vHttpVimeoesponse = vHttpVimeoClient.execute(vHttpVimeoGet);
                    HttpEntity vHttpVimeoEntityResponse = vHttpVimeoesponse.getEntity();
                    // Only a 200 status is handled; any other status adds no URL and raises no
                    // error.
                    switch (vHttpVimeoesponse.getStatusLine().getStatusCode())
                    {
                        case HttpStatus.SC_OK:
                            // The body must parse to a JSON array, or the cast throws and the
                            // generic catch handles it. Only the first element is used, its title
                            // is only logged, and thumbnail_small becomes the single candidate.
                            JSONArray json = (JSONArray)new JSONTokener(EntityUtils.toString(vHttpVimeoEntityResponse)).nextValue();
                            String title = json.getJSONObject(0).getString("title");
                            String imageURL = json.getJSONObject(0).getString("thumbnail_small");
                            if (DebugLog.debugEnabled) Log.d("memotion", "title: " + title);
                            if (DebugLog.debugEnabled) Log.d("memotion", "imageURL: " + imageURL);
                            imageUrls.add(imageURL);
                            break;
                    }
                }
            }
            // metacafe, dailymotion and liveleak video preview
            else if (webLink.contains("metacafe") || webLink.contains("dailymotion") || webLink.contains("liveleak"))
            {
                // Uses a shorter 4000 ms timeout than the YouTube branch.
                Document doc = Jsoup.connect(webLink).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").followRedirects(true).timeout(4000).get();

                if (DebugLog.debugEnabled) Log.i("memotion", "Title: " + doc.title());

                // Takes the first og:image meta tag. If there is none, first() yields null and the
                // resulting NullPointerException is caught below.
                String metacafeImage = doc.select("meta[property=og:image]").first().attr("content");
                if (DebugLog.debugEnabled) Log.d("memotion", "metacafeImage: " + metacafeImage);

                imageUrls.add(metacafeImage);
            }
            // pull all image sources
            else
            {
                // connect to webpage
                Document doc = Jsoup.connect(webLink).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").followRedirects(true).timeout(4000).get();

                if (DebugLog.debugEnabled) Log.i("memotion", "Title: " + doc.title());

                // find all images on webpage
                Elements img = doc.select("img[src]");
                // The list keeps page order and duplicates.
                for(Element image : img)
                {
                    // "abs:src" resolves relative sources against the page URL and yields an empty
                    // string when it cannot. The suffix test that follows is case-sensitive and
                    // has no dot, so "a.JPG" or "a.jpg?w=200" are skipped.
                    String imageUrl = image.attr("abs:src");
                    // image is valid
                    if (imageUrl.endsWith("jpg") || imageUrl.endsWith("png") || imageUrl.endsWith("gif"))
                    {
                        imageUrls.add(imageUrl);
                    }
                }
            }
        }
        catch (ClientProtocolException e)
        {
            // Every catch prints and continues to return null. imageUrls keeps whatever was added
            // before the failure.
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

        // The result is unused; onPostExecute reads imageUrls.
        return null;
    }
}

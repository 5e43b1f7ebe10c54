package com.jalrofen.memotion;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static utility class for getting the api URL
 * 
 * provides convenience method to get the recording start URL
 */
public final class RecordingUrl {

    /**
     * Get recording start URL
     * 
     * @param void
     * @return - URL
     */
    public static URL getStartUrl() {
        final String api_key = "YOUR_API_KEY";
        // The method returns null if URL construction fails, so callers must handle a null URL.
        URL url = null;

        try {
            url = new URL("https://beta.beyondverbal.com/v1/recording/start"
                    + "?api_key=" + api_key + "&product_id=memotion"
                    + "&tag=framework" + "&sub-tag=v1.2");

        } catch (MalformedURLException mal_ex) {
            mal_ex.printStackTrace();
        }
        return url;
    }
}

/*
 * Tests the dashboard's Today page, whose cards show weather, headlines, an on-this-day event, a
 * horoscope and a map of the device location. Its static helpers serve the other test classes as
 * well: write and clearContent add and remove files under target/www whose text the cards are
 * expected to show, until polls the main looper for a condition, and text reads a view inside one
 * card. setUp fixes a GPS location and writes content for three cards before any activity starts,
 * so tests can assert known text.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import memotion.stubs.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TodayPageTest {

    static void write(String path, String content) throws Exception {
        // Relative to the working directory; the path is the fetched address's host and path, so
        // each feed's content sits at target/www followed by them.
        File file = new File("target/www/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Removes the content the tests put into the stand-in. */
    static void clearContent() throws Exception {
        File root = new File("target/www");
        if (root.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(root.toPath())) {
                // Reverse order visits a directory's contents before the directory itself, since
                // File.delete cannot remove a non-empty directory; failed deletes are ignored.
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        clearContent();
    }

    /** Idles the main looper until the condition holds, for up to the given seconds. */
    static void until(int seconds, Callable<Boolean> condition) throws Exception {
        // Twenty tries per second with 50 ms sleeps, e.g. until(10, …) makes up to 200 attempts;
        // idling first runs posted UI work before each check. Idling and checking add their own
        // time, so the real wait can exceed the given seconds.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return;
            } catch (Exception e) {
                // not yet: a file may be half written
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in " + seconds + " s");
    }

    static String text(ActivityMainFragment activity, int card, int id) {
        // Ids such as tvText recur in several cards, so the view is looked up inside the given
        // card first.
        return ((TextView) activity.findViewById(card).findViewById(id)).getText().toString();
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        WebStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        // The provider must be enabled for the simulated fix to be delivered; 48.85 is later
        // expected as the map marker's latitude.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        write("en.wikipedia.org/wiki/Main_Page", "<html><body><div id=\"mp-otd\"><ul><li>1901 – A test event (aside) happened.</li></ul></div></body></html>");
        write("feeds.bbci.co.uk/news/world/rss.xml", "<?xml version=\"1.0\"?><rss><channel><description>c</description>"
                + "<item><title>Test headline</title><description>Test story.</description></item></channel></rss>");
        write("www.findyourfate.com/rss/dailyhoroscope-feed.asp/sign=Gemini", "<?xml version=\"1.0\"?><rss><channel><description>c</description>"
                + "<item><description>Gemini test reading.</description></item></channel></rss>");
        // Imperial units make every weather temperature end in °F.
        AppPreferences.setTemperatureUnits(context, "imperial");
    }

    @Test
    public void cardsShowTheStandInContentAndRefreshFetchesAgain() throws Exception {
        final ActivityMainFragment activity = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        // A card not yet inflated fails the null checks or throws inside text, which until treats
        // as not met.
        until(20, () -> activity.findViewById(R.id.wSunrise) != null && activity.findViewById(R.id.tvText) != null
                && text(activity, R.id.cardHeadlines, R.id.tvText).contains("Test headline")
                && text(activity, R.id.cardTIH, R.id.tvText).contains("test event")
                && text(activity, R.id.cardHoroscope, R.id.tvText).contains("Gemini test reading"));

        assertTrue(text(activity, R.id.cardWeather, R.id.wDescription).startsWith("Description: "));
        assertTrue(text(activity, R.id.cardWeather, R.id.wSunrise).startsWith("Sunrise: "));
        assertTrue(text(activity, R.id.cardWeather, R.id.wSunset).startsWith("Sunset: "));
        // Only the shape of the served weather is checked: digits, minus signs or points, then °F.
        assertTrue(text(activity, R.id.cardWeather, R.id.wTMax).matches("Temp max: [-0-9.]+°F"));
        assertTrue(text(activity, R.id.cardWeather, R.id.wTMin).matches("Temp min: [-0-9.]+°F"));
        assertTrue(text(activity, R.id.cardWeather, R.id.wCurrent).matches("Current temp: [-0-9.]+°F"));
        // The parenthetical and the space before it are dropped and a newline ends the line: "1901
        // – A test event (aside) happened." becomes "1901 – A test event happened.\n".
        assertEquals("1901 – A test event happened.\n", text(activity, R.id.cardTIH, R.id.tvText));
        assertEquals(1, ((MapView) activity.findViewById(R.id.map_today)).getMap().markers.size());
        assertEquals(48.85, ((MapView) activity.findViewById(R.id.map_today)).getMap().markers.get(0).position.latitude, 1e-9);
        activity.findViewById(R.id.map_today).performClick();
        assertEquals(ActivityMapsFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The feed changes before refresh, so seeing the new headline proves refresh fetches
        // again.
        write("feeds.bbci.co.uk/news/world/rss.xml", "<?xml version=\"1.0\"?><rss><channel><description>c</description>"
                + "<item><title>Changed headline</title><description>New story.</description></item></channel></rss>");
        // Fragment 1 in the manager is the Today page.
        TodayFragment today = (TodayFragment) activity.getSupportFragmentManager().getFragments().get(1);
        today.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        until(20, () -> text(activity, R.id.cardHeadlines, R.id.tvText).contains("Changed headline"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freshCacheIsShownWithoutFetchingAndStaleCacheIsFetched() throws Exception {
        // Creates an icon file under Memotion on external storage before the activity starts;
        // NATIVE graphics mode lets compress produce real image bytes.
        File icon = new File(Environment.getExternalStorageDirectory(), "Memotion/weather_icon.bmp");
        icon.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Headlines were last updated three hours ago and weather just now; the expectations treat
        // the first as stale, so "Test headline" is fetched, and the second as fresh, so the
        // cached strings show unchanged.
        context.getSharedPreferences("memotionPref", 0).edit()
                .putBoolean("first_install", false)
                .putString("headlines", "Cached headline\nCached story")
                .putLong("last_headlines_update", System.currentTimeMillis() - 3L * 60 * 60 * 1000)
                .putString("weather_description", "Description: cached sky")
                .putString("sunrise", "Sunrise: 06:00").putString("sunset", "Sunset: 18:00")
                .putString("temperature", "Current temp: 1°F").putString("temp_min", "Temp min: 0°F").putString("temp_max", "Temp max: 2°F")
                .putLong("last_weather_update", System.currentTimeMillis())
                .commit();
        final ActivityMainFragment activity = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        until(20, () -> activity.findViewById(R.id.wDescription) != null
                && text(activity, R.id.cardWeather, R.id.wDescription).contains("cached")
                && text(activity, R.id.cardHeadlines, R.id.tvText).contains("Test headline"));
        assertEquals("Sunrise: 06:00", text(activity, R.id.cardWeather, R.id.wSunrise));
        assertEquals("Sunset: 18:00", text(activity, R.id.cardWeather, R.id.wSunset));
        assertEquals("Current temp: 1°F", text(activity, R.id.cardWeather, R.id.wCurrent));
        assertEquals("Temp min: 0°F", text(activity, R.id.cardWeather, R.id.wTMin));
        assertEquals("Temp max: 2°F", text(activity, R.id.cardWeather, R.id.wTMax));
    }

    @Test
    public void adAreaHidesAfterTheFifthFailedLoad() throws Exception {
        final ActivityMainFragment activity = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        TodayFragment today = (TodayFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // After the ad area is hidden, exactly five failed loads must have been counted.
        until(20, () -> today.adLayout.getVisibility() == View.GONE);
        assertEquals(5, today.adFailureCount);
    }
}

/*
 * Tests the screen opened by tapping an entry in the list, which shows that entry's data in cards.
 * setUp stores today's values as a freshly updated cache so the Today page fetches nothing,
 * creates one one-second entry and waits for it in the list. open clicks that entry and builds
 * ActivityVisualise from the started intent. One test writes emotion, transcript and geo tags and
 * checks the cards, the hidden sections and rating; the other plays the entry and checks that a
 * ringing phone stops playback.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import memotion.stubs.WebStandIn;

import org.jaudiotagger.tag.flac.FlacTag;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class VisualiseTest {

    private File flac;
    private ActivityMainFragment main;

    /** A session of the analysis stand-in, as an analysis leaves one, for the vote URL. */
    static String voteUrl() throws Exception {
        // Starts an analysis session with an empty JSON body, then builds the vote address from
        // followupActions.upStream in the reply, with "/vote?" appended.
        HttpURLConnection c = (HttpURLConnection) new URL("https://beta.beyondverbal.com/v1/recording/start?api_key=k").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{}".getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole response as one token.
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("followupActions").getString("upStream") + "/vote?";
        }
    }

    @Before
    public void setUp() throws Exception {
        WebStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        android.text.format.Time now = new android.text.format.Time();
        now.setToNow();
        // Every cached value is stamped as updated now or today; the cards asserted later show
        // exactly these strings.
        context.getSharedPreferences("memotionPref", 0).edit()
                .putBoolean("first_install", false)
                // a fresh cache, so the today page fetches nothing over it
                .putLong("last_weather_update", System.currentTimeMillis()).putLong("last_headlines_update", System.currentTimeMillis())
                .putInt("last_tih_update_day", now.yearDay).putInt("last_tih_update_year", now.year)
                .putInt("last_horoscope_update_day", now.yearDay).putInt("last_horoscope_update_year", now.year)
                .putString("weather_description", "Description: light rain").putString("sunrise", "Sunrise: 07:01")
                .putString("sunset", "Sunset: 16:02").putString("temperature", "Current temp: 5.0°C")
                .putString("temp_min", "Temp min: 1.0°C").putString("temp_max", "Temp max: 9.0°C")
                .putString("weather_thumb", "http://openweathermap.org/img/w/10d")
                .putString("horoscope", "A calm day.").putString("t_i_h", "1901 – An event.")
                .putString("headlines", "Headline one\nStory one").commit();
        // 8000 samples are one second of audio at 8 kHz.
        flac = AnalysisTest.entry("Memotion_2024-05-04_10-00-00", RecordingTest.samples(8000));
        main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        ActivityMainFragment.viewPager.setCurrentItem(2);
        TodayPageTest.until(10, () -> EntryListFragment.listAdapter != null && EntryListFragment.listAdapter.getCount() == 1);
        System.err.println("DBG " + java.util.Arrays.toString(EntryMenuTest.entries().list()));
    }

    private ActivityVisualise open() throws Exception {
        EntryListFragment list = (EntryListFragment) main.getSupportFragmentManager().getFragments().get(2);
        list.onListItemClick(list.getListView(), null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        final ActivityVisualise screen = Robolectric.buildActivity(ActivityVisualise.class, intent).setup().get();
        // Waits for the weather card to be inflated, since the later text lookups need it.
        TodayPageTest.until(10, () -> screen.findViewById(R.id.wDescription) != null);
        return screen;
    }

    static String text(View root, int card, int id) {
        // Looks the view up inside the card first because ids such as tvText recur across cards.
        return ((TextView) root.findViewById(card).findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowTheEntrysTagsAndHideWhatItLacks() throws Exception {
        ArrayList<AnalysisSegment> segments = new ArrayList<AnalysisSegment>();
        // One segment whose vote address comes from voteUrl, so a rating has a session to be sent
        // to.
        segments.add(new AnalysisSegment("Passion", "Calm", "Enthusiasm", "Friendliness", "high", "71", "33", "0", "10000", voteUrl(), "0", "1"));
        // The transcript is written on top of the emotions tag, a geo value is added, and the
        // result is saved into the entry file before the screen opens.
        FlacTag tag = TagUtils.writeTranscript(TagUtils.writeEmotions(EntryMenuTest.tag(flac), segments), "a good day");
        tag.setField("MOOD_GEO", "48.85 2.35");
        EntryMenuTest.save(tag, flac);

        ActivityVisualise screen = open();
        View root = screen.getWindow().getDecorView();
        assertEquals("Description: light rain", text(root, R.id.cardWeather, R.id.wDescription));
        assertEquals("Temp max: 9.0°C", text(root, R.id.cardWeather, R.id.wTMax));
        assertEquals("Temp min: 1.0°C", text(root, R.id.cardWeather, R.id.wTMin));
        assertEquals("Sunrise: 07:01", text(root, R.id.cardWeather, R.id.wSunrise));
        assertEquals("Sunset: 16:02", text(root, R.id.cardWeather, R.id.wSunset));
        assertEquals("Current temp: 5.0°C", text(root, R.id.cardWeather, R.id.wCurrent));
        assertEquals("a good day", text(root, R.id.cardTranscript, R.id.tvText));
        assertEquals("A calm day.", text(root, R.id.cardHoroscope, R.id.tvText));
        assertTrue(text(root, R.id.cardTIH, R.id.tvText).startsWith("1901 – An event."));
        assertTrue(text(root, R.id.cardHeadlines, R.id.tvText).startsWith("Headline one"));
        assertEquals("Passion", text(root, R.id.cardEmotions, R.id.tvMGPEntry));
        assertEquals("Enthusiasm", text(root, R.id.cardEmotions, R.id.tvCMPEntry));
        assertEquals("high", text(root, R.id.cardEmotions, R.id.tvTVEntry));
        assertEquals("71", text(root, R.id.cardEmotions, R.id.tvTMEntry));
        assertEquals("33", text(root, R.id.cardEmotions, R.id.tvCMEntry));
        assertEquals(48.85, ((MapView) root.findViewById(R.id.map_visualise)).getMap().markers.get(0).position.latitude, 1e-9);
        // Sections the entry has no data for are hidden, while the vote section stays visible with
        // its rating bar enabled.
        assertEquals(View.GONE, root.findViewById(R.id.relFriends).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.relWebLink).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.imageViewUserImage).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.relVote).getVisibility());

        // rate it: the vote goes to the stand-in and the rating is stored in the file
        RatingBar bar = (RatingBar) root.findViewById(R.id.rbVote);
        assertTrue(bar.isEnabled());
        bar.setRating(3.5f);
        // Calls the listener with fromUser true, as a user's touch reports it.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 3.5f, true);
        assertEquals(main.getString(R.string.thanks_for_your_feedback_), ((EditText) root.findViewById(R.id.etVote)).getHint().toString());
        // The rating is stored in the entry as "3.5" under MOOD_RATING; polled because the write
        // lands after the listener returns.
        TodayPageTest.until(10, () -> "3.5".equals(EntryMenuTest.tag(flac).getFirst("MOOD_RATING")));
        EntryMenuTest.noneOpen();

        // Reopening shows the stored rating, disables the bar so it cannot be rated twice and
        // shows the sent hint.
        screen = open();
        root = screen.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.relVote).getVisibility());
        assertEquals(3.5f, ((RatingBar) root.findViewById(R.id.rbVote)).getRating(), 0f);
        assertFalse(root.findViewById(R.id.rbVote).isEnabled());
        assertEquals("Feedback sent!", ((EditText) root.findViewById(R.id.etVote)).getHint().toString());
    }

    @Test
    public void startPlaysTheEntryAndARingingPhoneStopsIt() throws Exception {
        // Media info for the .wav beside the entry's .flac (1000 ms long, no preparation delay)
        // lets the shadow player prepare and play that file.
        File wav = new File(flac.getPath().replace(".flac", ".wav"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(wav)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityVisualise screen = open();
        screen.findViewById(R.id.start).performClick();
        // mediaPlayer is private, so it is read by reflection from the fragment held statically by
        // ActivityVisualise.
        java.lang.reflect.Field field = VisualiseFragment.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(ActivityVisualise.visualiseFragment);
        assertNotNull(player);
        assertTrue(player.isPlaying());
        // A ringing call state must stop playback.
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertFalse(player.isPlaying());
    }
}

/*
 * Robolectric tests of recording analysis. speech() and entry() build WAV and FLAC entries from
 * seeded noise, and the tests start an analysis from the entries list's long-press menu or from
 * the lie detector recorder. They then poll the FLAC's tags, the notifications, the toasts and the
 * emotion content provider until the results appear, with WebStandIn started and external storage
 * mounted before each test.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import memotion.stubs.WebStandIn;

import org.jaudiotagger.tag.flac.FlacTag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /** Noise: loud for the first ten seconds, quiet after. */
    static byte[] speech(int seconds) {
        // A fixed seed gives the same samples every run. The buffer is 16-bit mono at 8000 samples
        // per second, so 15 seconds is 120000 samples in 240000 bytes; the first 80000 samples,
        // ten seconds, get amplitude 12000 and the rest get 500.
        Random random = new Random(7);
        byte[] pcm = new byte[seconds * 8000 * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            int amplitude = i < 80000 ? 12000 : 500;
            short s = (short) ((random.nextDouble() * 2 - 1) * amplitude);
            // Low byte first, as WAV's little-endian PCM needs; each cast to byte keeps the low
            // eight bits.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** An entry whose WAV and FLAC hold the PCM. */
    static File entry(String name, byte[] pcm) throws Exception {
        File entries = EntryMenuTest.entries();
        entries.mkdirs();
        File wav = new File(entries, name + ".wav");
        RandomAccessFile out = ActivityAudioRecord.createRecordingOutput(wav.getPath());
        out.write(pcm);
        // RandomAccessFile writes big-endian, so each size is byte-reversed into WAV's
        // little-endian order: the RIFF size at offset 4 is the data length plus 36 and the data
        // size at offset 40 is the data length, giving 240036 and 240000 for fifteen seconds.
        out.seek(4);
        out.writeInt(Integer.reverseBytes(pcm.length + 36));
        out.seek(40);
        out.writeInt(Integer.reverseBytes(pcm.length));
        out.close();
        return new FlacEncoder().encodeFile(wav, new File(entries, name + ".flac"));
    }

    private ActivityMainFragment main;

    @Before
    public void setUp() throws Exception {
        WebStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Shows the entries page at pager index 2, waits for the static list adapter the fragment
     * sets, then takes the fragment at index 2 of the fragment manager.
     */
    private EntryListFragment openList() throws Exception {
        main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        ActivityMainFragment.viewPager.setCurrentItem(2);
        TodayPageTest.until(10, () -> EntryListFragment.listAdapter != null);
        return (EntryListFragment) main.getSupportFragmentManager().getFragments().get(2);
    }

    /**
     * Long-presses the first row and clicks the given item of the menu dialog; item 1 is the one
     * these tests use to start an analysis.
     */
    private void choose(EntryListFragment list, int item) {
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void analyseWritesTheComputedSegmentsCachesThemAndTheProviderGivesTheNewest() throws Exception {
        final File flac = entry("Memotion_2024-05-01_10-00-00", speech(15));
        EntryListFragment list = openList();
        choose(list, 1);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pending notification is already posted right after the item is chosen, before any
        // result arrives.
        assertEquals("Analysis Pending", shadowOf(shadowOf(notifications).getNotification(AnalysisState.emotionNotificationId)).getContentTitle());
        TodayPageTest.until(30, () -> EntryMenuTest.tag(flac).hasField("MOOD_GROUP_PRIMARY"));
        TodayPageTest.until(10, () -> shadowOf(notifications).getNotification(AnalysisState.emotionNotificationId) == null);
        FlacTag tag = EntryMenuTest.tag(flac);
        EntryMenuTest.noneOpen();
        // Ten loud and five quiet seconds give two segments: offsets 0 and 10000 and durations
        // 10000 and 5000, which are ten and five seconds in milliseconds, with a high temper and
        // then a low one.
        assertEquals(2, tag.getFields("MOOD_OFFSET").size());
        assertEquals("0", tag.getFields("MOOD_OFFSET").get(0).toString());
        assertEquals("10000", tag.getFields("MOOD_OFFSET").get(1).toString());
        // the whole fifteen seconds arrived
        assertEquals("10000", tag.getFields("MOOD_DURATION").get(0).toString());
        assertEquals("5000", tag.getFields("MOOD_DURATION").get(1).toString());
        assertEquals("high", tag.getFields("MOOD_TEMPER_VALUE").get(0).toString());
        assertEquals("low", tag.getFields("MOOD_TEMPER_VALUE").get(1).toString());
        assertTrue(tag.getFirst("MOOD_VOTE_URL").startsWith("https://beta.beyondverbal.com/v1/recording/"));

        choose(list, 1);
        assertEquals(main.getString(R.string.already_analysed_), ShadowToast.getTextOfLatestToast());

        Uri uri = Uri.parse("content://com.jalrofen.memotion.EmotionProvider/user_emotions");
        // the cache is written by its own task; the provider is asked once it has made the database
        TodayPageTest.until(10, () -> main.getDatabasePath("userEmotions.db").exists());
        Thread.sleep(1000);
        // the other app asks under its own uid
        shadowOf(main.getPackageManager()).setPackagesForUid(10123, "com.example.nutter");
        ShadowBinder.setCallingUid(10123);
        TodayPageTest.until(10, () -> {
            Cursor c = main.getContentResolver().query(uri, null, null, null, null);
            // the newest of the two segments' rows, its values stored encrypted
            return c != null && c.getCount() == 1 && c.getInt(c.getColumnIndex("_id")) == 2
                    && c.getString(c.getColumnIndex("temper_value")).matches("[0-9A-F]{32}");
        });
        // an app that only names an allowed package is refused
        ShadowBinder.reset();
        assertNull(main.getContentResolver().query(uri, null, "com.example.memotion", null, null));
    }

    @Test
    public void aLongRecordingStillProcessingAfterThreePollsGivesUp() throws Exception {
        // Sixty seconds of noise; the run must end with the network error toast, no mood tag on
        // the FLAC and GlobalV's retry count back at zero.
        final File flac = entry("Memotion_2024-05-02_10-00-00", speech(60));
        EntryListFragment list = openList();
        choose(list, 1);
        TodayPageTest.until(40, () -> "A network error occurred".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!EntryMenuTest.tag(flac).hasField("MOOD_GROUP_PRIMARY"));
        assertEquals(0, GlobalV.getRetryCount());
    }

    @Test
    public void lieDetectorShowsTheAnalysisOfTheRecordingAndTakesARating() throws Exception {
        main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        TodayPageTest.until(10, () -> EntryMenuTest.entries().isDirectory());
        // Gives RecordingTest.feed fifteen seconds of the same noise for the recorder to read.
        RecordingTest.feed(speech(15));
        main.findViewById(R.id.lie).performClick();
        ActivityAudioRecord recorder = Robolectric.buildActivity(ActivityAudioRecord.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        recorder.findViewById(R.id.record).performClick();
        final File wav = ActivityAudioRecord.wavFile;
        // 44 header bytes plus 15 seconds at 16000 bytes per second gives 240044 bytes, the whole
        // noise, before stop is pressed.
        TodayPageTest.until(10, () -> wav.length() >= 44 + 15 * 16000);
        recorder.findViewById(R.id.stop).performClick();
        TodayPageTest.until(30, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvTVEntry) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the two segments' temper values and offsets one per line, the same
        // split as the tagged analysis, and the WAV is gone by the time it shows.
        assertEquals("high\nlow", ((TextView) dialog.findViewById(R.id.tvTVEntry)).getText().toString());
        assertEquals("0\n10000", ((TextView) dialog.findViewById(R.id.tvOffsetEntry)).getText().toString());
        assertTrue(!wav.exists());

        RatingBar bar = (RatingBar) dialog.findViewById(R.id.rbVote);
        bar.setRating(4);
        // setRating alone reports fromUser as false, so the listener is called directly with true,
        // as a touch would report it; afterwards the hint thanks the user and the bar is disabled.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        assertEquals(main.getString(R.string.thanks_for_rating_), ((EditText) dialog.findViewById(R.id.etVote)).getHint().toString());
        assertTrue(!bar.isEnabled());
    }
}

/*
 * Exercises recording end to end. feed makes the shadowed AudioRecord return given PCM bytes,
 * samples builds that PCM, and recordAndStop goes from the dashboard's Vocalise button into the
 * recorder, records until the WAV holds every fed byte, stops and brings the dashboard back.
 * decode turns the resulting FLAC back into PCM so the tests can compare it byte for byte with
 * what was fed, next to checks on the tags and the entry list.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.jaudiotagger.audio.flac.FlacTagReader;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jflac.FLACDecoder;
import org.jflac.PCMProcessor;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /** Feeds the given little-endian PCM bytes, then silence-free nothing. */
    static void feed(final byte[] pcm) {
        // A one-element array lets the anonymous source advance the read position; each read locks
        // on it so calls from any thread see one consistent position.
        final int[] position = { 0 };
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                synchronized (position) {
                    // Copies at most what is left, and once everything is delivered every later
                    // read returns 0; e.g. 640000 bytes read in 4096-byte chunks end with one
                    // 1024-byte read, then zeros.
                    int n = Math.min(size, pcm.length - position[0]);
                    System.arraycopy(pcm, position[0], buffer, offset, n);
                    position[0] += n;
                    return n;
                }
            }
        });
    }

    static byte[] samples(int count) {
        byte[] pcm = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            // Little-endian 16-bit samples: a sine of amplitude 8000 plus a 0–600 step from i % 7,
            // so values stay within ±8600 and fit a short. For i = 6, 8000·sin(1.2) + 600 ≈ 8056,
            // stored as 0x78 then 0x1F.
            short s = (short) (8000 * Math.sin(i / 5.0) + (i % 7) * 100);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    static byte[] decode(File flac) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(flac)) {
            FLACDecoder decoder = new FLACDecoder(in);
            decoder.addPCMProcessor(new PCMProcessor() {
                // The stream must be 8 kHz, mono and 16-bit, the format samples produces, or the
                // decoded bytes could not equal the fed bytes.
                @Override public void processStreamInfo(StreamInfo info) {
                    assertEquals(8000, info.getSampleRate());
                    assertEquals(1, info.getChannels());
                    assertEquals(16, info.getBitsPerSample());
                }
                @Override public void processPCM(ByteData pcm) {
                    out.write(pcm.getData(), 0, pcm.getLen());
                }
            });
            decoder.decode();
        }
        return out.toByteArray();
    }

    private ActivityController<ActivityMainFragment> controller;
    private ActivityMainFragment main;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(ActivityMainFragment.class).setup();
        main = controller.get();
        final File entries = new File(Environment.getExternalStorageDirectory(), "Memotion/Entries");
        TodayPageTest.until(10, () -> entries.isDirectory());
    }

    /** Taps Memories on the dashboard and waits for this screen's list. */
    private void showMemories() throws Exception {
        main.findViewById(R.id.memories).performClick();
        // Also requires the list fragment's activity to be this main activity, so state left by an
        // earlier activity cannot satisfy the wait.
        TodayPageTest.until(10, () -> EntryListFragment.activity == main && EntryListFragment.listAdapter != null);
    }

    /** Records pcm from the dashboard's Vocalise, stops, and returns to the dashboard. */
    private File recordAndStop(final byte[] pcm) throws Exception {
        feed(pcm);
        main.findViewById(R.id.vocalise).performClick();
        // Main is paused and stopped while the recorder is in front, then restarted and resumed at
        // the end.
        controller.pause().stop();
        ActivityAudioRecord recorder = Robolectric.buildActivity(ActivityAudioRecord.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        recorder.findViewById(R.id.record).performClick();
        final File wav = ActivityAudioRecord.wavFile;
        // 44 header bytes plus all of the PCM; stopping sooner would cut the audio and the decoded
        // FLAC would no longer match.
        TodayPageTest.until(20, () -> wav.length() >= 44 + pcm.length);
        recorder.findViewById(R.id.stop).performClick();
        final File flac = ActivityAudioRecord.flacFile;
        // Waits only until the FLAC has some content, so encoding may still be running when this
        // returns.
        TodayPageTest.until(10, () -> flac.length() > 0);
        controller.restart().resume();
        return flac;
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordingAfterTheListWasShownBecomesOneWholeTaggedFlacAtTheTopOfTheList() throws Exception {
        showMemories();
        // Forty seconds are still being encoded when the main screen comes back.
        byte[] pcm = samples(320000);
        final File flac = recordAndStop(pcm);
        final String name = flac.getName().replace(".flac", "");
        // Position 0 must be the new entry, named as the file without its extension.
        TodayPageTest.until(30, () -> EntryListFragment.listAdapter.getCount() > 0
                && name.equals(EntryListFragment.listAdapter.getItem(0)));

        EntryMenuTest.noneOpen();
        // The decoded audio equals all 640000 fed bytes, and exactly one MOOD_DATE field shows the
        // entry was tagged once.
        assertArrayEquals(pcm, decode(flac));
        FlacTag tag = new FlacTagReader().read(new RandomAccessFile(flac, "r"));
        assertEquals(1, tag.getFields("MOOD_DATE").size());
        assertEquals(GlobalV.getDateKey(), tag.getFirst("MOOD_DATE"));
        assertEquals(GlobalV.getTimeKey(), tag.getFirst("MOOD_TIME"));
        assertTrue(flac.getName().startsWith("Memotion_" + GlobalV.getDateKey() + "_"));
    }

    @Test
    public void aLongRecordingOpenedInMemoriesRightAfterStopIsListedWholeAndTaggedOnce() throws Exception {
        // Two minutes are still being encoded when Memories is first shown.
        byte[] pcm = samples(960000);
        final File flac = recordAndStop(pcm);
        showMemories();
        final String name = flac.getName().replace(".flac", "");
        // The 60 s allow two minutes of audio (1920000 bytes) to finish while the list is already
        // on screen.
        TodayPageTest.until(60, () -> EntryListFragment.listAdapter.getCount() > 0
                && name.equals(EntryListFragment.listAdapter.getItem(0)));

        assertArrayEquals(pcm, decode(flac));
        FlacTag tag = new FlacTagReader().read(new RandomAccessFile(flac, "r"));
        assertEquals(1, tag.getFields("MOOD_DATE").size());
    }

    @Test
    public void aRingingPhoneStopsTheRecordingKeepsItAndClosesTheScreen() throws Exception {
        showMemories();
        feed(samples(4000));
        main.findViewById(R.id.vocalise).performClick();
        ActivityAudioRecord recorder = Robolectric.buildActivity(ActivityAudioRecord.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        recorder.findViewById(R.id.record).performClick();
        final File wav = ActivityAudioRecord.wavFile;
        // 44 header bytes plus the 8000 bytes of samples(4000), i.e. the whole half second fed.
        TodayPageTest.until(10, () -> wav.length() >= 44 + 8000);
        // A ringing call must finish the recorder and stop recording, yet the entry still reaches
        // the top of the list.
        shadowOf((TelephonyManager) recorder.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertTrue(recorder.isFinishing());
        assertFalse(recorder.isRecording);
        final String name = ActivityAudioRecord.flacFile.getName().replace(".flac", "");
        TodayPageTest.until(20, () -> EntryListFragment.listAdapter.getCount() > 0
                && name.equals(EntryListFragment.listAdapter.getItem(0)));
    }

    @Test
    public void aMinorGetsTheDialogAndNoRecordingScreen() {
        // With the "minor" flag set, Vocalise starts no activity and shows the parental consent
        // dialog instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("memotionPref", 0).edit().putBoolean("minor", true).commit();
        main.findViewById(R.id.vocalise).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.parental_consent), shadowOf(dialog).getTitle().toString());
    }
}

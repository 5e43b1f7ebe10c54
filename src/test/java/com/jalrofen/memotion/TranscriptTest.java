/*
 * Checks transcription of an entry: spoken renders words as 8 kHz mono 16-bit PCM through a shell
 * pipeline, the bytes become an entry, and the entry menu's transcribe item must store a word
 * transcript once and refuse a second run.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import memotion.stubs.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TranscriptTest {

    /** Spoken words as 8 kHz mono 16-bit PCM, from espeak-ng and sox. */
    static byte[] spoken(String words) throws Exception {
        File raw = File.createTempFile("spoken", ".raw");
        // Raw output carries no header, so the bytes read back are samples only.
        Process p = new ProcessBuilder("sh", "-c", "espeak-ng --stdout '" + words + "' | sox -t wav - -r 8000 -c 1 -b 16 -e signed -t raw " + raw.getPath())
                .inheritIO().start();
        // A non-zero exit means the pipeline failed and the raw file cannot be relied on.
        assertEquals(0, p.waitFor());
        return Files.readAllBytes(raw.toPath());
    }

    @Test
    public void transcribeStoresWhatPocketsphinxHeardOnce() throws Exception {
        WebStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File flac = AnalysisTest.entry("Memotion_2024-05-03_10-00-00",
                spoken("today I walked to the park and met an old friend. we talked about the weather and the news"));
        ActivityMainFragment main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        ActivityMainFragment.viewPager.setCurrentItem(2);
        TodayPageTest.until(10, () -> EntryListFragment.listAdapter != null);
        EntryListFragment list = (EntryListFragment) main.getSupportFragmentManager().getFragments().get(2);

        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
        // Item 2 of the long-click menu starts transcription; up to 60 s is allowed for the tag to
        // appear.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TodayPageTest.until(60, () -> EntryMenuTest.tag(flac).hasField("MOOD_TRANSCRIPT"));
        String transcript = EntryMenuTest.tag(flac).getFirst("MOOD_TRANSCRIPT");
        // The transcript must be non-blank, not the word "failure", and made only of lowercase
        // letters, apostrophes and spaces.
        assertFalse(transcript, transcript.trim().isEmpty() || transcript.equals("failure"));
        assertTrue(transcript, transcript.matches("[a-z' ]+"));
        EntryMenuTest.noneOpen();

        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
        // A second request on the same entry gives the already-transcribed toast instead of
        // running again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(main.getString(R.string.already_transcribed_), ShadowToast.getTextOfLatestToast());
    }
}

package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import memotion.stubs.WebStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

    private File flac;
    private ActivityMainFragment main;
    private EntryListFragment list;

    @Before
    public void setUp() throws Exception {
        WebStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        flac = AnalysisTest.entry("Memotion_2024-05-06_10-00-00", RecordingTest.samples(4000));
        main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        ActivityMainFragment.viewPager.setCurrentItem(2);
        TodayPageTest.until(10, () -> EntryListFragment.listAdapter != null && EntryListFragment.listAdapter.getCount() == 1);
        list = (EntryListFragment) main.getSupportFragmentManager().getFragments().get(2);
    }

    /** Menu Web link, the address typed, Save; returns the picture dialog's intent, if any. */
    private Intent link(String address) throws Exception {
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.link)).setText(address);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] started = new Intent[1];
        TodayPageTest.until(15, () -> (started[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > 1);
        return started[0];
    }

    @Test
    public void aPagesPictureChosenInTheGridIsEmbeddedWithItsLink() throws Exception {
        Intent pictures = link("pages.example/garden");
        assertEquals(Arrays.asList("http://pages.example/img/rose.png", "http://pages.example/img/tulip.jpg",
                "http://pages.example/img/fern.gif"), pictures.getStringArrayListExtra("image_urls"));
        ActivitySelectImageDialog dialog = Robolectric.buildActivity(ActivitySelectImageDialog.class, pictures).setup().get();
        final GridView grid = (GridView) dialog.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        TodayPageTest.until(15, () -> ((ImageView) grid.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(dialog.isFinishing());
        TodayPageTest.until(15, () -> "http://pages.example/img/tulip.jpg".equals(EntryMenuTest.tag(flac).getFirst("MOOD_HTTP_THUMBNAIL")));
        assertEquals("http://pages.example/garden", EntryMenuTest.tag(flac).getFirst("MOOD_HTTP_LINK"));
        assertTrue(EntryMenuTest.tag(flac).getArtworkList().stream().anyMatch(a -> "artwork_web".equals(a.getDescription())));
    }

    @Test
    public void videoPagesOfferTheirThumbnails() throws Exception {
        assertEquals(Arrays.asList("http://img.youtube.com/vi/dQw4w9/1.jpg", "http://img.youtube.com/vi/dQw4w9/2.jpg",
                "http://img.youtube.com/vi/dQw4w9/3.jpg"), link("http://www.youtube.com/watch?v=dQw4w9").getStringArrayListExtra("image_urls"));
        assertEquals(Arrays.asList("http://vimeo.com/thumbs/76979871.png"), link("vimeo.com/76979871").getStringArrayListExtra("image_urls"));
        assertEquals(Arrays.asList("http://www.dailymotion.com/video/x7tour/preview.jpg"),
                link("www.dailymotion.com/video/x7tour").getStringArrayListExtra("image_urls"));
    }

    @Test
    public void anEmptyAddressIsRefused() throws Exception {
        assertEquals(null, link("   "));
        assertEquals(main.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the entry list's long-click menu to attach a web link to one recording. It types an
 * address, saves, and checks the picture addresses that the chooser intent carries. Through the
 * picture grid it then checks that cells are recycled, how tall a cell is, and that the chosen
 * picture and the link are written into the file's tags and embedded artwork. setUp must first
 * create the single entry and wait until the list shows it, because link() long-clicks row 0 of
 * that list.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

    /**
     * The recording created in setUp; the tests read its tags back after each save.
     */
    private File flac;
    private ActivityMainFragment main;
    private EntryListFragment list;

    @Before
    public void setUp() throws Exception {
        WebStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        flac = AnalysisTest.entry("Memotion_2024-05-06_10-00-00", RecordingTest.samples(4000));
        main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        // Page 2 holds the entry list; the fragment fetched below is taken from the same index of
        // the fragment manager.
        ActivityMainFragment.viewPager.setCurrentItem(2);
        // Waits until the list holds exactly the one entry, so that position 0 in link() is always
        // that recording.
        TodayPageTest.until(10, () -> EntryListFragment.listAdapter != null && EntryListFragment.listAdapter.getCount() == 1);
        list = (EntryListFragment) main.getSupportFragmentManager().getFragments().get(2);
    }

    /** Menu Web link, the address typed, Save; returns the picture dialog's intent, if any. */
    private Intent link(String address) throws Exception {
        // A null view is passed since only the position matters to open the entry menu; item 4 of
        // that menu is the Web link entry.
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.link)).setText(address);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the intent it finds.
        final Intent[] started = new Intent[1];
        // Stops on either a started activity or more than one toast; in the toast case started[0]
        // stays null, which anEmptyAddressIsRefused relies on.
        TodayPageTest.until(15, () -> (started[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > 1);
        return started[0];
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGridShowsEachPictureAtItsCellSizeAndTheChosenOneIsEmbeddedWithItsLink() throws Exception {
        // An address typed without a scheme still yields http addresses in the image_urls extra,
        // in page order.
        assertEquals(Arrays.asList("http://pages.example/img/rose.png", "http://pages.example/img/tulip.jpg",
                "http://pages.example/img/fern.gif"), link("pages.example/garden").getStringArrayListExtra("image_urls"));

        // a page of more pictures than the grid shows at once, each its own colour
        int[] colours = new int[12];
        StringBuilder page = new StringBuilder("<html><body>");
        for (int i = 0; i < colours.length; i++) {
            colours[i] = Color.HSVToColor(new float[] { i * 30, 1, 1 });
            Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colours[i]);
            TodayPageTest.write("pages.example/many/" + i + ".png", "");
            try (FileOutputStream out = new FileOutputStream("target/www/pages.example/many/" + i + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            page.append("<img src=\"").append(i).append(".png\">");
        }
        TodayPageTest.write("pages.example/many/index.html", page.append("</body></html>").toString());
        // The intent returned by link carries the twelve addresses into the chooser.
        ActivitySelectImageDialog dialog = Robolectric.buildActivity(ActivitySelectImageDialog.class,
                link("pages.example/many/")).setup().get();
        final GridView grid = (GridView) dialog.findViewById(R.id.grid);
        TodayPageTest.until(15, () -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);
        // scrolled as a finger does, so cells that leave the top come back at the bottom
        TodayPageTest.until(15, () -> {
            // Scrolls 50 pixels on each poll until position 11 is the last visible one and the
            // grid can go no further down.
            grid.scrollListBy(50);
            return grid.getLastVisiblePosition() == 11 && !grid.canScrollList(1);
        });
        // the last cell comes to show its own picture
        TodayPageTest.until(15, () -> ((BitmapDrawable) ((ImageView) grid.getChildAt(grid.getChildCount() - 1))
                .getDrawable()).getBitmap().getPixel(20, 20) == colours[11]);
        View last = grid.getChildAt(grid.getChildCount() - 1);
        // A cell is 120 dp tall; at density 1.5 that is 180 pixels.
        assertEquals(Math.round(120 * dialog.getResources().getDisplayMetrics().density), last.getHeight());
        // Clicking position 11 chooses that picture and closes the dialog.
        grid.performItemClick(last, 11, 0);
        assertTrue(dialog.isFinishing());
        // The thumbnail tag is written after the dialog closes, so this waits for it.
        TodayPageTest.until(15, () -> "http://pages.example/many/11.png".equals(EntryMenuTest.tag(flac).getFirst("MOOD_HTTP_THUMBNAIL")));
        EntryMenuTest.noneOpen();
        assertEquals("http://pages.example/many/", EntryMenuTest.tag(flac).getFirst("MOOD_HTTP_LINK"));
        // The artwork is picked by its description; get() fails the test if no such artwork was
        // embedded.
        byte[] embedded = EntryMenuTest.tag(flac).getArtworkList().stream()
                .filter(a -> "artwork_web".equals(a.getDescription())).findFirst().get().getBinaryData();
        Bitmap shown = BitmapFactory.decodeByteArray(embedded, 0, embedded.length);
        // Comparing the centre pixel holds even if the embedded picture was scaled.
        assertEquals(colours[11], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        TodayPageTest.clearContent();
    }

    @Test
    public void videoPagesOfferTheirThumbnails() throws Exception {
        // Each video page gives its thumbnail addresses: three for the first, one for each of the
        // others, all with http even where no scheme was typed.
        assertEquals(Arrays.asList("http://img.youtube.com/vi/dQw4w9/1.jpg", "http://img.youtube.com/vi/dQw4w9/2.jpg",
                "http://img.youtube.com/vi/dQw4w9/3.jpg"), link("http://www.youtube.com/watch?v=dQw4w9").getStringArrayListExtra("image_urls"));
        assertEquals(Arrays.asList("http://vimeo.com/thumbs/76979871.png"), link("vimeo.com/76979871").getStringArrayListExtra("image_urls"));
        assertEquals(Arrays.asList("http://www.dailymotion.com/video/x7tour/preview.jpg"),
                link("www.dailymotion.com/video/x7tour").getStringArrayListExtra("image_urls"));
    }

    @Test
    public void anEmptyAddressIsRefused() throws Exception {
        // A blank address starts no activity, so link returns null and the latest toast is the
        // invalid-address text.
        assertEquals(null, link("   "));
        assertEquals(main.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
    }
}

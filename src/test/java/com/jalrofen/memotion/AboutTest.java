/*
 * Robolectric tests of the about screen reached from the main menu. open() goes through the menu
 * item and the intent it starts, and layout() gives list views a fixed size so their card rows
 * exist. The tests check the pager's three tab titles, the glossary and help list sizes, the
 * intent a help card starts and the glossary's ad area hiding after failed loads.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.gmariotti.cardslib.library.view.CardView;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Builds the main activity, clicks the about menu item and starts the about activity from the
     * intent that click produced, so each test also proves the menu leads there.
     */
    private ActivityAboutFragment open() {
        ActivityMainFragment main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityAboutFragment.class, intent).setup().get();
    }

    /**
     * A ListView only creates its child views once measured and laid out; an exact 480 by 4000
     * pixels is tall enough for the first rows to exist for getChildAt.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    @Test
    public void aboutOpensFromTheMainMenuWithItsTabsAndTheGlossaryShowsItsNineTerms() throws Exception {
        ActivityAboutFragment about = open();
        ViewPager pager = (ViewPager) about.findViewById(R.id.pager);
        assertEquals("ABOUT", pager.getAdapter().getPageTitle(0));
        assertEquals("GLOSSARY", pager.getAdapter().getPageTitle(1));
        assertEquals("HELP", pager.getAdapter().getPageTitle(2));
        assertTrue(MainScreenTest.texts(about.getWindow().getDecorView()).toString().contains(about.getString(R.string.about_memotion)));

        ListView glossary = (ListView) about.findViewById(R.id.bv_list);
        assertEquals(9, glossary.getAdapter().getCount());
        // getChildAt is null before layout, so the list is laid out first; the first card's first
        // child is the text view holding the term.
        layout(glossary);
        assertEquals(about.getString(R.string.primary_composite_mood),
                ((TextView) ((CardView) glossary.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aForumCardOpensItsAddress() {
        ActivityAboutFragment about = open();
        ((ViewPager) about.findViewById(R.id.pager)).setCurrentItem(2);
        ListView help = (ListView) about.findViewById(R.id.help_list);
        assertEquals(7, help.getAdapter().getCount());
        layout(help);
        ((CardView) help.getChildAt(0)).performClick();
        // getNextStartedActivity also removes the intent it returns, so the later null check sees
        // only what the third card starts, which is nothing.
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("https://forum.example/memotion"), browse.getData());
        ((CardView) help.getChildAt(2)).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theGlossaryAdAreaHidesAfterTheFifthFailedLoad() throws Exception {
        ActivityAboutFragment about = open();
        final GlossaryFragment glossary = (GlossaryFragment) about.getSupportFragmentManager().getFragments().get(1);
        // Waits, within TodayPageTest.until's limit of 20, for the ad area to be gone; the
        // failed-load count must then be exactly five.
        TodayPageTest.until(20, () -> glossary.adLayout.getVisibility() == View.GONE);
        assertEquals(5, glossary.failedLoadCount);
    }
}

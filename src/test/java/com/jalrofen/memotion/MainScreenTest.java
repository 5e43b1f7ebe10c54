/*
 * Robolectric test of the launched main screen. texts() collects what a view tree visibly shows,
 * and the test applies it to the pager's title strip before and after the memories button moves
 * the pager.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // A hidden view, or one with no area on screen, adds nothing, and its children are not
        // visited either.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return out;
        // Collects depth-first in child order: a non-empty TextView's text, then each child's
        // texts for a group.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void launcherShowsThePagesAndMemoriesMovesThePager() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalrofen.memotion");
        ActivityController<ActivityMainFragment> controller =
                Robolectric.buildActivity(ActivityMainFragment.class, launch).setup();
        // Idling the main looper runs posted work before the strip is read.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityMainFragment activity = controller.get();
        View strip = activity.findViewById(R.id.pager_title_strip);

        List<String> shown = texts(strip);
        assertTrue(shown.toString(), shown.contains("DASHBOARD"));
        assertTrue(shown.toString(), shown.contains("TODAY"));

        activity.findViewById(R.id.memories).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The memories button moves the pager to index 2, and the strip then shows that page's
        // title.
        assertEquals(2, ActivityMainFragment.viewPager.getCurrentItem());
        assertTrue(texts(strip).toString(), texts(strip).contains("MEMORIES"));
    }
}

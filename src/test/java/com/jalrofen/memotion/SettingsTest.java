/*
 * Opens Settings as a user does, from the dashboard button, builds the activity from the started
 * intent and reaches its page as the first fragment. The tests fill that page and save through the
 * options menu, then check the stored preferences, the star sign derived from the birth date and
 * the horoscope and temperature fetched afterwards. They also check the minor flag's effect on
 * Vocalise and the disclaimer that shows only until accepted.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.EditText;

import memotion.stubs.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        WebStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        // the device's clock shows today, as a phone's does
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void tearDown() throws Exception {
        // Deletes the files written under target/www so one test's feeds cannot leak into the
        // next.
        TodayPageTest.clearContent();
    }

    /** Opens Settings from the dashboard as a user does. */
    private ActivitySettingsFragment openSettings(ActivityMainFragment main) {
        main.findViewById(R.id.settings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivitySettingsFragment.class, intent).setup().get();
    }

    private SettingsFragment page(ActivitySettingsFragment settings) {
        // Relies on the settings page being the first fragment in the activity's manager.
        return (SettingsFragment) settings.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void saveStoresTheValuesTheStarSignAndFetchesItsHoroscope() throws Exception {
        // The horoscope is placed under the path for sign Leo, which the 5 August birth date below
        // must select for the fetch to find it.
        TodayPageTest.write("www.findyourfate.com/rss/dailyhoroscope-feed.asp/sign=Leo", "<?xml version=\"1.0\"?><rss><channel><description>c</description>"
                + "<item><description>Leo test reading.</description></item></channel></rss>");
        ActivityMainFragment main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        ActivitySettingsFragment settings = openSettings(main);
        SettingsFragment page = page(settings);
        ((EditText) settings.findViewById(R.id.etCompName)).setText("  Ada  ");
        page.femaleButton.setChecked(true);
        page.fahrenheitButton.setChecked(true);
        page.datePicker.updateDate(1990, Calendar.AUGUST, 5);
        shadowOf(settings).clickMenuItem(R.id.action_save);

        // Saving finishes the screen; the female and Fahrenheit choices are stored as "F" and
        // "imperial", and a 1990 birth date is not a minor.
        assertTrue(settings.isFinishing());
        assertEquals("Ada", AppPreferences.getAuthorName(context));
        assertEquals("F", AppPreferences.getUserSex(context));
        assertEquals("imperial", AppPreferences.getTemperatureUnits(context));
        assertEquals("Leo", AppPreferences.getStarSign(context));
        assertEquals(Calendar.AUGUST, AppPreferences.getDobMonth(context));
        assertFalse(AppPreferences.isMinor(context));
        // Polled because the horoscope and temperature arrive after the save click has returned.
        TodayPageTest.until(15, () -> String.valueOf(AppPreferences.getHoroscope(context)).contains("Leo test reading"));
        TodayPageTest.until(15, () -> String.valueOf(AppPreferences.getTemperature(context)).endsWith("°F"));

        // the saved values fill the cards when Settings opens again
        page = page(openSettings(main));
        assertEquals("Ada", ((EditText) page.getView().findViewById(R.id.etCompName)).getText().toString());
        assertEquals(5, page.datePicker.getDayOfMonth());
        assertEquals(Calendar.AUGUST, page.datePicker.getMonth());
        assertTrue(page.fahrenheitButton.isChecked());
    }

    @Test
    public void anUnderThirteenBirthDateMakesVocaliseShowTheDialog() throws Exception {
        ActivityMainFragment main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        ActivitySettingsFragment settings = openSettings(main);
        // Born on 1 January ten years back, the user is ten on any day of the current year, under
        // thirteen, so saving sets the minor flag and Vocalise shows the consent dialog instead of
        // opening a screen.
        Calendar tenYearsAgo = Calendar.getInstance();
        tenYearsAgo.add(Calendar.YEAR, -10);
        page(settings).datePicker.updateDate(tenYearsAgo.get(Calendar.YEAR), Calendar.JANUARY, 1);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertTrue(AppPreferences.isMinor(context));
        main.findViewById(R.id.vocalise).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.parental_consent),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void theDisclaimerShowsUntilAccepted() throws Exception {
        ActivityMainFragment main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        // Reset so the latest dialog can only be one shown by this opening of Settings.
        ShadowAlertDialog.reset();
        openSettings(main);
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.disclaimer), shadowOf(disclaimer).getTitle().toString());
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before checking that accepting cleared the first-install
        // flag; the second opening then shows no dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.isFirstInstall(context));
        ShadowAlertDialog.reset();
        openSettings(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

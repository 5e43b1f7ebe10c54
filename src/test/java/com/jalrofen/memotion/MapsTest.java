/*
 * Drives the map screen reached from an entry's menu. setUp creates one entry, long-clicks it on
 * the list page, picks the map item and builds ActivityMapsFragment from the intent that click
 * started. search submits a query through the options-menu SearchView and waits for either a found
 * place or the not-found toast. The Geocoder shadow is the only source of places, so the two tests
 * cover a hit that gets saved into the entry's geo tag and a miss that leaves searchLocation null.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.widget.SearchView;

import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsTest.DeviceGeocoder.class)
public class MapsTest {

    /** The device's geocoder: knows one place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Matches the name case-insensitively and returns a one-element list for that single
         * place, or an empty list for any other name; maxResults is not consulted. The marker
         * title asserted later, "Praca do Comercio, Portugal", is this address line joined to the
         * country name.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            if (name.equalsIgnoreCase("Lisbon")) {
                Address address = new Address(Locale.UK);
                address.setAddressLine(0, "Praca do Comercio");
                address.setCountryName("Portugal");
                address.setLatitude(38.7077);
                address.setLongitude(-9.1365);
                found.add(address);
            }
            return found;
        }
    }

    private File flac;
    private ActivityMapsFragment maps;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        flac = AnalysisTest.entry("Memotion_2024-05-05_10-00-00", RecordingTest.samples(4000));
        ActivityMainFragment main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        // Page 2 of the pager holds the entries list; the wait needs exactly the one entry created
        // above, so the long click on position 0 hits it.
        ActivityMainFragment.viewPager.setCurrentItem(2);
        TodayPageTest.until(10, () -> EntryListFragment.listAdapter != null && EntryListFragment.listAdapter.getCount() == 1);
        EntryListFragment list = (EntryListFragment) main.getSupportFragmentManager().getFragments().get(2);
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
        // Item 6 of the entry's long-click menu starts the map activity; its intent is captured
        // and replayed, and the assert confirms the options menu that search relies on exists.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        Intent location = shadowOf(main).getNextStartedActivity();
        maps = Robolectric.buildActivity(ActivityMapsFragment.class, location).setup().get();
        assertNotNull(shadowOf(maps).getOptionsMenu());
    }

    private void search(String query) throws Exception {
        SearchView searchView = (SearchView) shadowOf(maps).getOptionsMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(query, true);
        // Returns on either outcome, so each test asserts which one happened; it times out only if
        // neither a location nor the not-found toast shows within 10 s.
        TodayPageTest.until(10, () -> maps.searchLocation != null
                || maps.getString(R.string.no_location_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchThenSaveWritesTheFoundPlaceIntoTheEntry() throws Exception {
        search("Lisbon");
        assertEquals("Praca do Comercio, Portugal", ((MapView) maps.findViewById(R.id.map)).getMap().markers.get(0).title);
        shadowOf(maps).clickMenuItem(R.id.action_save);
        // The saved value is latitude then longitude separated by one space, read back from the
        // entry file; polling allows the write to land after the click returns.
        TodayPageTest.until(10, () -> "38.7077 -9.1365".equals(TagUtils.readGeo(flac)));
        EntryMenuTest.noneOpen();
    }

    @Test
    public void aSearchWithNoResultSaysSo() throws Exception {
        search("Atlantis");
        assertEquals(maps.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
        assertEquals(null, maps.searchLocation);
    }
}

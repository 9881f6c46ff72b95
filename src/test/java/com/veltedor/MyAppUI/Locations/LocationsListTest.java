/*
 * Robolectric test that signs in and opens Locations from the More menu. It waits for the two
 * locations from the test server and checks the second row's name and address. It then taps that
 * row and checks that the details screen shows the same location's name, address, description,
 * phone and single line of hours.
 */
package com.veltedor.MyAppUI.Locations;

import static com.veltedor.MyAppUI.TestSupport.fragment;
import static com.veltedor.MyAppUI.TestSupport.openFromMore;
import static com.veltedor.MyAppUI.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationsListTest {
    private MainTabBarActivity main;

    @Before
    public void setUp() {
        TestSupport.useServer();
        LocalCacheManager.setShowWelcomeScreen("1");
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
    }

    @Test
    public void locationsListOpensALocationsDetails() {
        LocationsFragment locations = openFromMore(main, main.getString(R.string.locations), LocationsFragment.class);
        ListView list = locations.requireView().findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // The row is built straight from the adapter, so its text can be read without the list
        // being laid out.
        View boathouse = list.getAdapter().getView(1, null, list);
        assertEquals("Boathouse", text(boathouse, R.id.infoTextView));
        assertEquals("12 Dock Lane, Springfield IL 62702", text(boathouse, R.id.addressTextView));

        list.performItemClick(null, 1, 1);
        View details = fragment(main, LocationDetailsFragment.class, null).requireView();
        assertEquals("Boathouse", text(details, R.id.infoTextView));
        assertEquals("12 Dock Lane, Springfield IL 62702", text(details, R.id.addressTextView));
        assertEquals("Boathouse, 12 Dock Lane", text(details, R.id.descriptionTextView));
        assertEquals("217-555-0120", text(details, R.id.phoneNumberTextView));
        // A single hours row still ends with a newline, since every row is terminated.
        assertEquals("Mon - Sat\n", text(details, R.id.daysTextView));
        assertEquals("9:00 AM - 5:00 PM\n", text(details, R.id.timesTextView));
    }
}

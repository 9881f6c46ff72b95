package com.veltedor.MyAppUI.Locations;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

    /** Taps the More tab, then the row whose title starts with the text; returns the fragment it opens. */
    static <T extends Fragment> T openFromMore(MainTabBarActivity main, String title, Class<T> type) {
        main.findViewById(R.id.navigation_more).performClick();
        ListView[] more = new ListView[1];
        int[] row = {-1};
        TestSupport.waitFor(() -> {
            Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
            more[0] = tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.listView);
            for (int i = 0; more[0] != null && more[0].getAdapter() != null && i < more[0].getAdapter().getCount(); i++) {
                if (((TextView) more[0].getAdapter().getView(i, null, more[0]).findViewById(R.id.textView)).getText().toString().startsWith(title)) row[0] = i;
            }
            return row[0] >= 0;
        });
        more[0].performItemClick(null, row[0], row[0]);
        return fragment(main, type);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(MainTabBarActivity main, Class<T> type) {
        Object[] found = new Object[1];
        TestSupport.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isResumed()) found[0] = f;
            return found[0] != null;
        });
        return (T) found[0];
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void locationsListOpensALocationsDetails() {
        LocationsFragment locations = openFromMore(main, main.getString(R.string.locations), LocationsFragment.class);
        ListView list = locations.requireView().findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        View boathouse = list.getAdapter().getView(1, null, list);
        assertEquals("Boathouse", text(boathouse, R.id.infoTextView));
        assertEquals("12 Dock Lane, Springfield IL 62702", text(boathouse, R.id.addressTextView));

        list.performItemClick(null, 1, 1);
        View details = fragment(main, LocationDetailsFragment.class).requireView();
        assertEquals("Boathouse", text(details, R.id.infoTextView));
        assertEquals("12 Dock Lane, Springfield IL 62702", text(details, R.id.addressTextView));
        assertEquals("Boathouse, 12 Dock Lane", text(details, R.id.descriptionTextView));
        assertEquals("217-555-0120", text(details, R.id.phoneNumberTextView));
        assertEquals("Mon - Sat\n", text(details, R.id.daysTextView));
        assertEquals("9:00 AM - 5:00 PM\n", text(details, R.id.timesTextView));
    }
}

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

    static <T extends Fragment> T openFromMore(MainTabBarActivity main, String title, Class<T> type) {
        main.findViewById(R.id.navigation_more).performClick();
        int[] row = {-1};
        TestSupport.waitFor(() -> (row[0] = rowStartingWith(moreList(main), title)) >= 0);
        moreList(main).performItemClick(null, row[0], row[0]);
        return fragment(main, type);
    }

    static ListView moreList(MainTabBarActivity main) {
        Fragment more = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        return more == null || more.getView() == null ? null : more.getView().findViewById(R.id.listView);
    }

    static int rowStartingWith(ListView list, String text) {
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.textView);
            if (title.getText().toString().startsWith(text)) return i;
        }
        return -1;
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

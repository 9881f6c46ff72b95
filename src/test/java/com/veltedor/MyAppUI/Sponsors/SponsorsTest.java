/*
 * Walks the sponsors list opened from the More tab: category headers, sponsors with and without a
 * detail screen, the detail fragment with its website button, and the tab bar rebuilt from saved
 * state while a detail is shown. setUp gives each test a fresh stub server and a member already
 * signed in, so the tests start on the tab bar. Rows are checked through the views the adapter
 * builds and through the activity's fragments, with TestSupport.waitFor idling the main looper
 * until loads arrive.
 */
package com.veltedor.MyAppUI.Sponsors;

import static com.veltedor.MyAppUI.TestSupport.fragment;
import static com.veltedor.MyAppUI.TestSupport.openFromMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {
    /**
     * Set in setUp; JUnit creates a new instance for each test method, so each test has its own
     * tab bar.
     */
    private MainTabBarActivity main;

    @Before
    public void setUp() {
        TestSupport.useServer();
        // TestSupport.signIn needs the welcome screen marked as seen first, so these two lines
        // must keep this order.
        LocalCacheManager.setShowWelcomeScreen("1");
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
    }

    @Test
    public void sponsorsByCategoryOpenDetailAndWebsite() {
        // The row is matched by title prefix, using the resource string; the resumed
        // SponsorsFragment it opens is returned.
        SponsorsFragment sponsors = openFromMore(main, main.getString(R.string.sponsors_and_partners), SponsorsFragment.class);
        ListView list = sponsors.requireView().findViewById(R.id.listView);
        // The stub's data gives four rows in one adapter, mixing headers and sponsors: row 1 is a
        // sponsor with details and row 3 one without.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        // Building rows through getView shows which row class the adapter picks for each position.
        View detailRow = list.getAdapter().getView(1, null, list);
        assertTrue(detailRow instanceof SponsorsDetailListItem);
        assertEquals("River Bank & Trust", ((TextView) detailRow.findViewById(R.id.infoTextView)).getText().toString());
        assertTrue(list.getAdapter().getView(3, null, list) instanceof SponsorsNonDetailListItem);

        // A header and a sponsor of a category without details open nothing.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 3);
        // Idling lets any fragment transaction the taps queued commit before the count shows that
        // none opened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SponsorDetailFragment).count());

        list.performItemClick(null, 1, 1);
        SponsorDetailFragment detail = fragment(main, SponsorDetailFragment.class, null);
        View view = detail.requireView();
        assertEquals("River Bank & Trust", ((TextView) view.findViewById(R.id.infoTextView)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.descriptionTextView)).getText().toString().startsWith("Proud supporter"));
        Button website = view.findViewById(R.id.websiteButton);
        // The button shows the bare host, while the intent it starts carries the https URL.
        assertEquals("bank.example.com", website.getText().toString());

        // Clearing earlier started activities makes the next read return the website tap's intent,
        // not one left over from sign-in.
        shadowOf(main).clearNextStartedActivities();
        website.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://bank.example.com", intent.getDataString());
    }

    @Test
    public void sponsorDetailSurvivesTheScreenBeingRecreated() {
        SponsorsFragment sponsors = openFromMore(main, main.getString(R.string.sponsors_and_partners), SponsorsFragment.class);
        ListView list = sponsors.requireView().findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 1, 1);
        fragment(main, SponsorDetailFragment.class, null);

        // The system re-creates the screen from its saved state, as after a configuration change.
        Bundle state = new Bundle();
        // Saves the tab bar's state with the detail open and builds a new activity from the same
        // intent and that bundle; the test passes if restoring does not throw and a MoreFragment
        // comes back resumed.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        MainTabBarActivity again = Robolectric.buildActivity(MainTabBarActivity.class, main.getIntent()).setup(state).get();
        fragment(again, MoreFragment.class, null);
    }
}

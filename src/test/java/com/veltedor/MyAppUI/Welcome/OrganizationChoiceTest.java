/*
 * Robolectric tests that drive the sign-in screen and follow where it leads: to an organization
 * list, to one organization's welcome screen, or straight to the tab bar. submitSignIn fills the
 * login form and triggers it, and TestSupport.next picks up the next activity of the expected
 * class. Names, counts, ids and colours are fixed by the data behind these accounts, not by this
 * class.
 */
package com.veltedor.MyAppUI.Welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrganizationChoiceTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    private LoginActivity submitSignIn(String email) {
        // setup() runs the activity through its lifecycle so its views exist before the form is
        // filled; the password is the same for every account used here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("Passw0rd!");
        // Calls the click handler directly instead of clicking a button, so it gets no View.
        login.onClickLogin(null);
        return login;
    }

    @Test
    public void aMemberOfSeveralOrganizationsChoosesOne() {
        // An account in several organizations is expected to be offered a choice first.
        WelcomeSelectActivity selection = TestSupport.next(submitSignIn("alice@example.com"), WelcomeSelectActivity.class);
        ListView list = selection.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        // getView with no recycled view builds the first row on its own; the cast requires that
        // row to be a plain TextView.
        assertEquals("Hilltop Sports Club", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        shadowOf(list).performItemClick(0);
        WelcomeOrganizationActivity welcome = TestSupport.next(selection, WelcomeOrganizationActivity.class);
        assertEquals("Hilltop Sports Club", ((TextView) welcome.findViewById(R.id.textViewOrganizationName)).getText().toString());
        // Choosing the first row stores that organization's id, here 2, as the current one.
        assertEquals(2, LocalCacheManager.getOrganizationId());

        welcome.findViewById(R.id.buttonContinue).performClick();
        MainTabBarActivity main = TestSupport.next(welcome, MainTabBarActivity.class);
        // Hilltop's theme: navbar #2E7D32.
        assertEquals(0xFF2E7D32, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());

        // More offers the switch back to the selection.
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        // The switch button is only checked once it exists and is visible, so the wait covers the
        // More tab's content appearing after the tab change.
        TestSupport.waitFor(() -> main.findViewById(R.id.switchAccountButton) != null && main.findViewById(R.id.switchAccountButton).isShown());
        main.findViewById(R.id.switchAccountButton).performClick();
        // Switching goes back to the full list with both organizations.
        assertEquals(2, ((ListView) TestSupport.next(main, WelcomeSelectActivity.class).findViewById(R.id.listView)).getCount());
    }

    @Test
    public void theWelcomeScreenShowsOncePerOrganization() {
        // An account with a single organization skips the list and lands on its welcome screen.
        WelcomeOrganizationActivity welcome = TestSupport.next(submitSignIn("bob@example.com"), WelcomeOrganizationActivity.class);
        assertEquals("Riverside Youth Club", ((TextView) welcome.findViewById(R.id.textViewOrganizationName)).getText().toString());
        // Clears the current organization so the second sign-in starts without one; it is then
        // expected to skip the welcome screen already seen and open the tab bar.
        LocalCacheManager.setOrganizationId(0);

        TestSupport.next(submitSignIn("bob@example.com"), MainTabBarActivity.class);
    }

    @Test
    public void theTabBarSwitchesTabsWithTheirTitles() {
        // Marks the welcome screen as already shown before signing in, so the sign-in is expected
        // to end on the tab bar.
        LocalCacheManager.setShowWelcomeScreen("1");
        MainTabBarActivity main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        com.google.android.material.bottomnavigation.BottomNavigationView tabs = main.findViewById(R.id.navigation);
        assertEquals("News", toolbar.getTitle().toString());
        // Menu index 3 is the contacts tab, which is titled My Card.
        assertEquals("My Card", tabs.getMenu().getItem(3).getTitle().toString());

        // The three arrays are parallel: entry i of each belongs to the same tab. The order ends
        // on News so the first tab is checked again after leaving it.
        int[] ids = {R.id.navigation_events, R.id.navigation_photos, R.id.navigation_contacts, R.id.navigation_more, R.id.navigation_news};
        String[] titles = {"Events", "Photo Albums", "My Card", "More", "News"};
        String[] fragments = {"EventsFragment", "PhotosFragment", "MyCardFragment", "MoreFragment", "NewsFragment"};
        for (int i = 0; i < ids.length; i++) {
            tabs.setSelectedItemId(ids[i]);
            // Running the pending main-looper tasks lets the fragment change and title update
            // finish before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], toolbar.getTitle().toString());
            assertEquals(fragments[i], main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getClass().getSimpleName());
        }
    }
}

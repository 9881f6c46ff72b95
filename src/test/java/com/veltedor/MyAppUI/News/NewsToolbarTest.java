/*
 * Robolectric tests of the News toolbar: the notifications bell and its list, and the
 * organization's social link items. The helpers read the toolbar menu anew on each call and
 * identify a menu icon by the resource it was created from, which lets the bell's starred and
 * plain drawables be compared. Sign-in and feed waits come from NewsFeedTest, and every test runs
 * against the test server's accounts.
 */
package com.veltedor.MyAppUI.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13 the notifications bell and list, J14 the organization's social links, in the News toolbar. */
@RunWith(RobolectricTestRunner.class)
public class NewsToolbarTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /**
     * The menu is fetched anew on each call, so a menu rebuilt after a refresh is not read through
     * a stale reference.
     */
    static Menu menu(MainTabBarActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Uses the Robolectric shadow of the drawable to get the resource id it was loaded from, such
     * as the plain bell or the bell with a star.
     */
    static int icon(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /**
     * Waits for the first NotificationsFragment in the fragment manager that also has a view,
     * keeping it in a one-element array that the lambda can assign.
     */
    static NotificationsFragment notificationsList(MainTabBarActivity main) {
        Fragment[] list = new Fragment[1];
        TestSupport.waitFor(() -> (list[0] = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotificationsFragment).findFirst().orElse(null)) != null && list[0].getView() != null);
        return (NotificationsFragment) list[0];
    }

    /** Runs the main looper a while, so that calls started now have answered. */
    static void settle() {
        // end is wall-clock time, so the wait lasts at least 1.5 s of real time, however fast each
        // looper step runs.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void bellShowsAStarForNewNotificationsAndOpensTheList() throws Exception {
        MainTabBarActivity main = NewsFeedTest.signIn("bob@example.com", "1");
        MenuItem bell = menu(main).findItem(R.id.menu_notifications);
        // New notifications star the bell once the toolbar has loaded them, so the starred icon is
        // awaited.
        TestSupport.waitFor(() -> icon(bell) == R.drawable.bell_with_star);

        menu(main).performIdentifierAction(R.id.menu_notifications, 0);
        ListView list = notificationsList(main).getView().findViewById(R.id.listView);
        // The list shows the two notifications; the first row's message is checked.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("The pool is closed today for cleaning.",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.messageTextView)).getText().toString());
        // Opening the list marks the notifications as seen, switching the bell back to the plain
        // icon.
        assertEquals(R.drawable.bell, icon(bell));

        // Once the list was seen, the same notifications no longer star the bell.
        main.onBackPressed();
        // The refresh fetches the same notifications again, and settle lets that answer arrive
        // before the icon is checked.
        TestSupport.pullToRefresh(main);
        settle();
        assertEquals(R.drawable.bell, icon(menu(main).findItem(R.id.menu_notifications)));
    }

    @Test
    public void socialLinksOpenTheOrganizationsPages() {
        MainTabBarActivity main = NewsFeedTest.signIn("bob@example.com", "1");
        NewsFeedTest.feed(main, 10);
        // Each entry pairs a menu item id, written as a string, with the page it must open; the id
        // is parsed back to an int below.
        String[][] links = {
                {String.valueOf(R.id.menu_facebook), "https://www.facebook.com/riversideyouthclub"},
                {String.valueOf(R.id.menu_instagram), "https://www.instagram.com/riversideyc/"},
                {String.valueOf(R.id.menu_twitter), "https://twitter.com/riversideyc"}};
        for (String[] link : links) {
            int id = Integer.parseInt(link[0]);
            assertTrue(menu(main).findItem(id).isVisible());
            menu(main).performIdentifierAction(id, 0);
            TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof WebFragment && link[1].equals(((WebFragment) f).urlString)));
            main.onBackPressed();
            // Waits for the web page to close, so the next link's check does not match the page
            // left from this one.
            TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WebFragment));
        }
    }

    @Test
    public void onlyTheAccountsTheOrganizationHasAreShown() {
        // The second organization has only the first social account, so the other two items are
        // hidden.
        MainTabBarActivity main = NewsFeedTest.signIn("dan@example.com", "2");
        NewsFeedTest.feed(main, 3);
        assertTrue(menu(main).findItem(R.id.menu_facebook).isVisible());
        assertFalse(menu(main).findItem(R.id.menu_instagram).isVisible());
        assertFalse(menu(main).findItem(R.id.menu_twitter).isVisible());
    }
}

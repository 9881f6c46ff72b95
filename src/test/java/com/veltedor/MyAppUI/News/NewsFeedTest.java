/*
 * Robolectric tests of the News tab's feed and of the detail screen opened from a feed row, run
 * against the test server's sample news. Sign-in, waiting for an exact row count, tapping a row by
 * title and waiting for an intent with a given action are public static helpers that
 * NewsToolbarTest reuses. Tests drive the ListView through its adapter and item clicks, step the
 * main looper to let paging and refresh calls finish, and stop the server to check how load
 * failures are shown. The first organization's feed has 10 rows on its first page and 16 after the
 * next page.
 */
package com.veltedor.MyAppUI.News;

import static com.veltedor.MyAppUI.TestSupport.pullToRefresh;
import static com.veltedor.MyAppUI.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.Photos.PhotosGalleryFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J10 news feed and J11 news item detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    /**
     * Runs before each test, so every test begins with the test server set up through TestSupport.
     */
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /**
     * Stores the organization for the welcome screen before signing in with the password every
     * test account shares, and returns the tab bar activity.
     */
    public static MainTabBarActivity signIn(String email, String organizationId) {
        LocalCacheManager.setShowWelcomeScreen(organizationId);
        return TestSupport.signIn(email, "Passw0rd!");
    }

    /**
     * Waits for exactly count rows, not at least count, so it also detects a feed that dropped
     * back to its first page after a refresh.
     */
    public static ListView feed(MainTabBarActivity main, int count) {
        ListView list = main.findViewById(R.id.newsListView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** Taps the feed row with the given title and waits for the screen it opens. */
    public static Fragment tapRow(MainTabBarActivity main, String title) {
        ListView list = main.findViewById(R.id.newsListView);
        // Walks the adapter in order and clicks the first row whose title matches exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NewsEvent) list.getAdapter().getItem(i)).title.equals(title)) {
                // A fresh row view is built for the click, so the row need not be on screen.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                FragmentManager fm = main.getSupportFragmentManager();
                // The detail is added under the tag detailFragment; waiting for its view means
                // callers can read its fields right away.
                TestSupport.waitFor(() -> fm.findFragmentByTag("detailFragment") != null && fm.findFragmentByTag("detailFragment").getView() != null);
                return fm.findFragmentByTag("detailFragment");
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail(title);
        return null;
    }

    /** Waits for the app to start an activity for the given action, passing over others (permission requests). */
    public static Intent started(MainTabBarActivity main, String action) {
        // A one-element array holds the intent because a lambda cannot assign a local variable.
        Intent[] intent = new Intent[1];
        // Each poll takes one started intent off the queue, so intents with other actions are
        // consumed and dropped until one with the wanted action appears.
        TestSupport.waitFor(() -> (intent[0] = shadowOf(main).getNextStartedActivity()) != null && action.equals(intent[0].getAction()));
        return intent[0];
    }

    @Test
    public void feedShowsEachRowKindPagesOnAndRefreshes() throws Exception {
        MainTabBarActivity main = signIn("bob@example.com", "1");
        ListView list = feed(main, 10);

        // Tweets and Instagram posts get their own rows, which open the post outside the app; news and events
        // a NewsView (events with their start day).
        ListAdapter adapter = list.getAdapter();
        // A bit mask of the row kinds seen: 1 for the first social kind, 2 for the second, 4 for
        // events and 8 for any other item.
        int kinds = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            NewsEvent item = (NewsEvent) adapter.getItem(i);
            View row = adapter.getView(i, null, list);
            assertEquals(item.title, text(row, R.id.titleTextView));
            if (item.newsFeedType == NewsEvent.NewsEventType.Twitter) {
                assertTrue(row instanceof NewsTwitterView);
                assertEquals("Great first day on the water! #riverside", text(row, R.id.descriptionTextView));
                list.performItemClick(row, i, i);
                assertEquals("https://twitter.com/riversideyc/status/1790000000000000001", started(main, Intent.ACTION_VIEW).getDataString());
                kinds |= 1;
            } else if (item.newsFeedType == NewsEvent.NewsEventType.Instagram) {
                assertTrue(row instanceof NewsInstagramView);
                assertEquals("Sunset over the boathouse", text(row, R.id.descriptionTextView));
                list.performItemClick(row, i, i);
                assertEquals("http://instagram.com/p/C1a2B3c4D5e/", started(main, Intent.ACTION_VIEW).getDataString());
                kinds |= 2;
            } else if (item.newsFeedType == NewsEvent.NewsEventType.Event) {
                assertTrue(row instanceof NewsView);
                // The event row's day field is the start date's day of the month with no leading
                // zero, for example 7 for the 7th.
                assertEquals(android.text.format.DateFormat.format("d", item.startDate).toString(), text(row, R.id.dayTextView));
                kinds |= 4;
            } else {
                assertTrue(row instanceof NewsView);
                kinds |= 8;
            }
        }
        // 15 is 1+2+4+8, so the first page must hold at least one row of each of the four kinds.
        assertEquals(15, kinds);

        // Scrolling down loads the next page once the end of the list comes into view.
        for (int i = 0; i < 10 && adapter.getCount() == 10; i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The second page adds 6 rows, giving 16.
        feed(main, 16);

        // Back at the top, pulling the list down starts over with the first page.
        list.setSelection(0);
        // The idle lets the scroll to the top settle before the pull starts the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        pullToRefresh(main);
        // The refresh replaces the rows with the first page, so the count drops back to exactly 10
        // and the list stays visible.
        feed(main, 10);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void newsDetailShowsTextTimePdfCallToActionAndAlbum() {
        MainTabBarActivity main = signIn("bob@example.com", "1");
        feed(main, 10);

        // A news item with a PDF: the PDF opens outside the app.
        View detail = tapRow(main, "Updated lunch menu").getView();
        assertEquals("Updated lunch menu", text(detail, R.id.titleTextView));
        // The posted time reads as whole hours or days, for example "5h ago" or "2d ago".
        assertTrue(text(detail, R.id.timePostedTextView).matches("\\d+[hd] ago"));
        assertEquals(View.GONE, detail.findViewById(R.id.callToActionButton).getVisibility());
        detail.findViewById(R.id.pdfButton).performClick();
        Intent pdf = started(main, Intent.ACTION_VIEW);
        // The PDF opens through a VIEW intent with the PDF MIME type, and its data URI ends with
        // the file's path on the server.
        assertEquals("application/pdf", pdf.getType());
        assertTrue(pdf.getDataString().endsWith("/files/Lunch_Menu_b81e0d2c6a4f4e9bb3c7d1a05e92f6d4.pdf"));
        main.onBackPressed();
        // Back removes the detail, and the wait keeps tapRow below from finding this detail under
        // the same tag.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("detailFragment") == null);

        // A news item with text, a call to action and an album.
        View campfire = tapRow(main, "Campfire photos are up").getView();
        assertEquals("Tap the album button to see them all.",
                shadowOf((WebView) campfire.findViewById(R.id.descriptionWebView)).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, campfire.findViewById(R.id.pdfButton).getVisibility());
        TextView callToAction = campfire.findViewById(R.id.callToActionButton);
        assertEquals("Share yours", callToAction.getText().toString());
        // The call to action opens its link in a WebFragment inside the app.
        callToAction.performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof WebFragment && "https://forms.example.org/photos".equals(((WebFragment) f).urlString)));
        // Back closes that web page, returning to the detail whose album button is used next.
        main.onBackPressed();

        // The album button switches to the Photos tab, opened on the item's album.
        View album = campfire.findViewById(R.id.albumButton);
        // The album button appears only after the album is known, so it is awaited instead of
        // checked at once.
        TestSupport.waitFor(() -> album.getVisibility() == View.VISIBLE);
        album.performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof PhotosFragment);
        // The Photos tab is told which album to open, here album 2, and then opens that album's
        // gallery.
        assertEquals(2, ((PhotosFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer)).initialAlbumId);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhotosGalleryFragment));
    }

    @Test
    public void pinnedAndPlainItemsHideWhatTheyLack() {
        MainTabBarActivity main = signIn("bob@example.com", "1");
        ListView list = feed(main, 10);

        // The pinned item shows no date, neither in its row nor in its detail.
        View pinnedRow = list.getAdapter().getView(0, null, list);
        // Row 0 is the pinned item, and a pinned row shows no date area.
        assertTrue(((NewsView) pinnedRow).newsEvent.pinToTop);
        assertEquals(View.GONE, pinnedRow.findViewById(R.id.dateArea).getVisibility());
        View pinned = tapRow(main, "Welcome to the new season!").getView();
        assertEquals(View.GONE, pinned.findViewById(R.id.dateArea).getVisibility());
        main.onBackPressed();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("detailFragment") == null);

        // An item with no PDF, call to action or album shows none of their buttons.
        View plain = tapRow(main, "Bus route A changes").getView();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.dateArea).getVisibility());
        // Each of the three buttons is gone for an item with none of their content.
        for (int id : new int[]{R.id.pdfButton, R.id.callToActionButton, R.id.albumButton}) {
            assertEquals(View.GONE, plain.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aFeedThatFailsToLoadSaysSo() throws Exception {
        MainTabBarActivity main = signIn("bob@example.com", "1");
        ListView list = feed(main, 10);

        // With the server stopped, the pull to refresh fails.
        TestSupport.server.stop();
        pullToRefresh(main);
        // The failure shows the no-news status text and hides the list as INVISIBLE, not GONE.
        assertEquals(main.getString(R.string.no_news_items), text(main.getWindow().getDecorView(), R.id.statusTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.statusView).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void flingingToTheLastRowLoadsTheNextPage() {
        MainTabBarActivity main = signIn("bob@example.com", "1");
        ListView list = feed(main, 10);
        // Jumping straight to the last row, index 9, loads the next page without stepping through
        // earlier rows.
        list.setSelection(9);
        feed(main, 16);
    }

    @Test
    public void aFailedNextPageKeepsTheRowsShown() {
        MainTabBarActivity main = signIn("bob@example.com", "1");
        ListView list = feed(main, 10);
        View status = main.findViewById(R.id.statusView);
        // The server is stopped first so that the next page request fails.
        TestSupport.server.stop();
        // Scrolls down one row at a time until the status text stops reading as the first-page
        // loading message, meaning a next-page load has begun.
        for (int i = 0; i < 10 && text(status, R.id.statusTextView).equals(main.getString(R.string.loading_news)); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The status now reads as loading more news, showing that the request for page two was
        // made.
        assertEquals(main.getString(R.string.loading_more_news), text(status, R.id.statusTextView));
        // Waits until the failed request has finished, shown by either the status or the list no
        // longer being visible.
        TestSupport.waitFor(() -> status.getVisibility() != View.VISIBLE || list.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, list.getVisibility());
        // After the failure the 10 rows already loaded stay in place and the list stays visible.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void rowsOpenAfterALinkOpenedOutsideTheApp() {
        MainTabBarActivity main = signIn("bob@example.com", "1");
        ListView list = feed(main, 10);
        NewsFragment news = (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // A link in a row opens the mail app; the tap on that row opens nothing more.
        news.onLinkClicked("mailto:office@riverside.example.org");
        assertEquals("mailto:office@riverside.example.org", started(main, Intent.ACTION_VIEW).getDataString());
        // A row tap right after the link opens no detail, so the link's tap does not also open the
        // row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("detailFragment"));
        // Back from the mail app, without Back pressed here, a row opens its detail.
        assertEquals("Bus route A changes", text(tapRow(main, "Bus route A changes").getView(), R.id.titleTextView));
    }
}

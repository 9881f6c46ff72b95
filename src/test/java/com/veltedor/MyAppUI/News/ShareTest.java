/*
 * Signs in against the stub server, opens a news item, an event and a photo, and checks the
 * intents that sharing them starts. Each share goes through the share helper: it taps a share
 * button, checks the items of the "Share to..." dialog in order, clicks one, and returns the
 * ACTION_SEND intent that was started. setUp runs first for each test. It points public storage
 * into external storage and empties FileProvider's cached roots. It also installs two activities
 * that answer ACTION_SEND, so the chooser has apps to offer.
 */
package com.veltedor.MyAppUI.News;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Photos.PhotosGalleryFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Map;

/** J12: sharing a news item, an event and a photo through ShareManager and ShareChooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
        // As on a phone, the public folders lie inside external storage, which the app's FileProvider shares;
        // FileProvider keeps its roots across tests, each of which has its own storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The private static field is looked up by its name through reflection, so a library that
        // renames it makes getDeclaredField throw and every test fails in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A messaging app and Gmail are installed; Twitter is not.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : new String[]{"com.android.mms", "com.google.android.gm"}) {
            ComponentName component = new ComponentName(name, name + ".Send");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            filter.addDataType("image/*");
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, filter);
        }
    }

    /** Taps share, checks the choices offered, picks one and returns what was started. */
    static Intent share(MainTabBarActivity main, View shareButton, String[] choices, int pick) {
        // The item list is copied into Strings so that assertArrayEquals compares text, in order;
        // for example, choices {"Message", "Email"} with pick 1 clicks "Email".
        shareButton.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share to...", shadowOf(chooser).getTitle().toString());
        String[] offered = new String[shadowOf(chooser).getItems().length];
        for (int i = 0; i < offered.length; i++) offered[i] = shadowOf(chooser).getItems()[i].toString();
        assertArrayEquals(choices, offered);
        shadowOf(chooser).clickOnItem(pick);
        // The intent is looked up by its action through NewsFeedTest.started after the click,
        // since choosing an item is what starts it.
        return NewsFeedTest.started(main, Intent.ACTION_SEND);
    }

    @Test
    public void shareNewsItemEventAndPhoto() {
        MainTabBarActivity main = NewsFeedTest.signIn("bob@example.com", "1");
        NewsFeedTest.feed(main, 10);

        // A news item by email, through Gmail.
        View news = NewsFeedTest.tapRow(main, "Campfire photos are up").getView();
        Intent email = share(main, news.findViewById(R.id.newsShareButton), new String[]{"Message", "Email"}, 1);
        assertEquals("com.google.android.gm", email.getPackage());
        assertEquals("I thought you might be interested in this!", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Campfire photos are up"));
        // The action record may reach the server after the intent has been started, so the test
        // polls until an action with ActionType 4 exists and only then reads the first such one.
        TestSupport.waitFor(() -> TestSupport.server.userActions().stream().anyMatch(a -> a.get("ActionType").getAsInt() == 4));
        JsonObject shared = TestSupport.server.userActions().stream().filter(a -> a.get("ActionType").getAsInt() == 4).findFirst().get();
        assertEquals("1", shared.getAsJsonObject("Values").get("SharedTo").getAsString());
        main.onBackPressed();
        // Waiting for the detail fragment to be gone makes the next tapRow act on the feed rather
        // than on the detail screen still on top.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("detailFragment") == null);

        // An event by text message.
        View event = NewsFeedTest.tapRow(main, "Opening Campfire").getView();
        // Index 0 is "Message"; only the text is checked, read with getStringExtra.
        Intent message = share(main, event.findViewById(R.id.eventShareButton), new String[]{"Message", "Email"}, 0);
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).contains("Opening Campfire"));

        // A photo from the swipe viewer of its album, which can also go to the phone's photos.
        View album = event.findViewById(R.id.albumButton);
        // The album button is waited on before the click because it only becomes visible once the
        // event's album is known.
        TestSupport.waitFor(() -> album.getVisibility() == View.VISIBLE);
        album.performClick();
        // One-element arrays let the polling lambda store what it finds, since a lambda can only
        // capture effectively final locals.
        Fragment[] gallery = new Fragment[1];
        // The wait needs both the gallery fragment and at least one grid item, so that position 0
        // exists when it is clicked below.
        TestSupport.waitFor(() -> (gallery[0] = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PhotosGalleryFragment).findFirst().orElse(null)) != null
                && ((GridView) gallery[0].getView().findViewById(R.id.gridView)).getAdapter().getCount() > 0);
        GridView grid = gallery[0].getView().findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        View[] shareButton = new View[1];
        // The wait also needs a click listener on the button, because the viewer may attach it
        // after the view exists.
        TestSupport.waitFor(() -> (shareButton[0] = main.findViewById(R.id.shareButton)) != null && shareButton[0].hasOnClickListeners());
        Intent photo = share(main, shareButton[0], new String[]{"Message", "Email", "Photos"}, 1);
        assertEquals("com.google.android.gm", photo.getPackage());
        assertTrue(photo.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        // The same photo saved to the phone's photos.
        shareButton[0].performClick();
        // Item 2 is "Photos" in the list checked just above; the latest dialog is the one opened
        // by the click before.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TestSupport.waitFor(() -> TestSupport.message(TestSupport.dialog()).equals("Successfully saved to Photos"));
    }

    @Test
    public void emailTakesTheHtmlBodyElseThePlainDescription() {
        MainTabBarActivity main = NewsFeedTest.signIn("bob@example.com", "1");
        NewsFeedTest.feed(main, 10);

        View news = NewsFeedTest.tapRow(main, "Welcome to the new season!").getView();
        // getCharSequenceExtra reads the body whether it was put as a String or as another
        // CharSequence such as styled text, where getStringExtra would yield null for the latter.
        String text = share(main, news.findViewById(R.id.newsShareButton), new String[]{"Message", "Email"}, 1)
                .getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text.contains("Welcome back! Check the calendar for this month's events"));
        main.onBackPressed();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("detailFragment") == null);

        // The event's Email body must contain its own sentence.
        View event = NewsFeedTest.tapRow(main, "Overnight Canoe Trip").getView();
        text = share(main, event.findViewById(R.id.eventShareButton), new String[]{"Message", "Email"}, 1)
                .getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text.contains("Meet at the Boathouse. The permission form must be signed before departure."));
    }
}

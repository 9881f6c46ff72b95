package com.veltedor.MyAppUI.Photos;

import static com.veltedor.MyAppUI.TestSupport.pullToRefresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.CoreMatchers.anyOf;
import static org.hamcrest.CoreMatchers.equalTo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.AlbumService;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
    private MainTabBarActivity main;
    /** The day the server started: the seed's dates count from it. */
    private LocalDate serverDay;

    @Before
    public void setUp() {
        TestSupport.useServer();
        serverDay = LocalDate.now();
        LocalCacheManager.setShowWelcomeScreen("1");
    }

    /** J18: into a child album and back to its parent; pull-to-refresh shows the server's new state. */
    @Test
    public void albumTreeChildBackAndRefresh() throws Exception {
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        openPhotos();
        assertEquals(List.of("This Season", "Art Projects", "Favorites"), rows());

        tapRow("This Season");
        TestSupport.waitFor(() -> rows().contains("Opening Campfire"));
        assertEquals(List.of("Opening Campfire", "Swim Week"), rows());
        assertEquals("Images: 3 Videos: 1", rowContent(0));

        // another device adds a photo; a pull on the list shows it
        boolean[] added = new boolean[1];
        AlbumService.addImage(TestSupport.server.baseUrl() + "files/red.png", 10, 10, 2, new ApiServiceCallback<ImageAsset>() {
            @Override
            public void result(ImageAsset result, ApiServiceErrorInfo error) {
                added[0] = error == null;
            }
        });
        TestSupport.waitFor(() -> added[0]);
        pullToRefresh(main);
        TestSupport.waitFor(() -> "Images: 4 Videos: 1".equals(rowContent(0)));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        main.onBackPressed();
        TestSupport.waitFor(() -> rows().contains("This Season"));
        assertEquals(List.of("This Season", "Art Projects", "Favorites"), rows());
    }

    /** J19: grid and swipe viewer (caption, uploader, date); favourite, seen in Favorites; unfavourite there. */
    @Test
    public void viewerAndFavorites() {
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        openPhotos();
        openAlbum("Opening Campfire", 4);
        assertEquals("4 Photos/Videos", toolbarTitle());
        // seeded 5 days back at 20:10 local time, so it is 4 or 5 whole days ago by the time of day
        Date posted = ((ImageAsset) grid().getAdapter().getItem(1)).createdOn;
        assertEquals(serverDay.minusDays(5).atTime(20, 10), LocalDateTime.ofInstant(posted.toInstant(), ZoneId.systemDefault()));
        String daysAgoBefore = daysAgo(posted);

        tapGridItem(1);
        TestSupport.waitFor(() -> "2 / 4".equals(viewerTitle()));
        assertEquals("Marshmallows", text(R.id.captionTextView));
        assertEquals("Uploaded by Bob Smith", text(R.id.uploadedByTextView));
        // the count as of when the viewer showed it: either side of the moment it steps up
        assertThat(text(R.id.postedDateTextView), anyOf(equalTo(daysAgoBefore), equalTo(daysAgo(posted))));
        assertEquals(View.GONE, main.findViewById(R.id.deleteButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.disapproveButton).getVisibility());

        // swipe to the next one: no caption, another uploader
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        TestSupport.waitFor(() -> "3 / 4".equals(viewerTitle()));
        assertEquals(View.GONE, main.findViewById(R.id.captionTextView).getVisibility());
        assertEquals("Uploaded by Alice Parker", text(R.id.uploadedByTextView));

        TextView favorite = main.findViewById(R.id.favoriteButton);
        favorite.performClick();
        TestSupport.waitFor(() -> favorite.getCurrentTextColor() == Color.RED);

        main.onBackPressed();
        TestSupport.waitFor(() -> gridCount() == 4 && main.findViewById(R.id.pager) == null);
        main.onBackPressed();
        TestSupport.waitFor(() -> rows().contains("Opening Campfire"));
        main.onBackPressed();
        TestSupport.waitFor(() -> rows().contains("Favorites"));
        tapRow("Favorites");
        TestSupport.waitFor(() -> gridCount() == 1);

        tapGridItem(0);
        TestSupport.waitFor(() -> "1 / 1".equals(viewerTitle()));
        assertEquals("Uploaded by Alice Parker", text(R.id.uploadedByTextView));
        TextView unfavorite = main.findViewById(R.id.favoriteButton);
        assertEquals(Color.RED, unfavorite.getCurrentTextColor());
        unfavorite.performClick();
        TestSupport.waitFor(() -> unfavorite.getCurrentTextColor() != Color.RED);
        main.onBackPressed();
        TestSupport.waitFor(() -> main.findViewById(R.id.pager) == null && gridCount() == 0 && galleryLoaded());
    }

    /** J20: pictures picked in the system picker are uploaded to the album and show in it. */
    @Test
    public void uploadPickedImages() throws Exception {
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        openPhotos();
        openAlbum("Swim Week", 2);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        TestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.uploadButton).isVisible());

        toolbar.getMenu().performIdentifierAction(R.id.uploadButton, 0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // only pictures are offered: the upload sends each item as a JPEG
        assertEquals("image/*", picker.intent.getType());
        Intent picked = new Intent();
        picked.setClipData(new ClipData("", new String[]{"image/png"}, new ClipData.Item(image("blue.png"))));
        picked.getClipData().addItem(new ClipData.Item(image("green.png")));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        TestSupport.waitFor(() -> gridCount() == 4);
        // Each upload keeps its own picture on the server, even when both are named in the same second.
        byte[][] stored = new byte[2][];
        for (int i = 0; i < 2; i++) {
            try (InputStream in = new URL(((ImageAsset) grid().getAdapter().getItem(2 + i)).mediaUrl).openStream()) {
                stored[i] = in.readAllBytes();
            }
        }
        assertFalse(Arrays.equals(stored[0], stored[1]));
        tapGridItem(3);
        TestSupport.waitFor(() -> "4 / 4".equals(viewerTitle()));
        assertEquals("Uploaded by Bob Smith", text(R.id.uploadedByTextView));
        assertEquals("just now", text(R.id.postedDateTextView));

        // back on the album list, its own toolbar: no upload action left from the gallery
        main.onBackPressed();
        TestSupport.waitFor(() -> main.findViewById(R.id.pager) == null && gridCount() == 4);
        main.onBackPressed();
        TestSupport.waitFor(() -> rows().contains("Swim Week"));
        assertEquals("Photo Albums", toolbarTitle());
        assertNull(toolbar.getMenu().findItem(R.id.uploadButton));
    }

    /** J19: delete where the member may (back to the grid when the album empties); disapprove in a recognition album. */
    @Test
    public void deleteAndDisapprove() {
        main = TestSupport.signIn("alice@example.com", "Passw0rd!");
        openPhotos();
        tapRow("Art Projects");
        TestSupport.waitFor(() -> gridCount() == 2);
        tapGridItem(1);
        TestSupport.waitFor(() -> "2 / 2".equals(viewerTitle()));
        assertEquals(View.GONE, main.findViewById(R.id.disapproveButton).getVisibility());
        main.findViewById(R.id.deleteButton).performClick();
        TestSupport.waitFor(() -> "1 / 1".equals(viewerTitle()));
        assertEquals("Clay pots", text(R.id.captionTextView));
        main.findViewById(R.id.deleteButton).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.pager) == null && gridCount() == 0 && galleryLoaded());

        main.onBackPressed();
        TestSupport.waitFor(() -> rows().contains("Photos of Emma"));
        assertEquals("Images: 0 Videos: 0", rowContent(rows().indexOf("Art Projects")));
        tapRow("Photos of Emma");
        TestSupport.waitFor(() -> gridCount() == 2);
        tapGridItem(0);
        TestSupport.waitFor(() -> "1 / 2".equals(viewerTitle()));
        // a favourite in another album is one here too; nothing is deleted from a recognition album
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.favoriteButton)).getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.deleteButton).getVisibility());
        View disapprove = main.findViewById(R.id.disapproveButton);
        assertEquals(View.VISIBLE, disapprove.getVisibility());
        disapprove.performClick();
        TestSupport.waitFor(() -> disapprove.getVisibility() == View.GONE);
        // the next recognised photo can be disapproved too
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.waitFor(() -> "2 / 2".equals(viewerTitle()));
        assertEquals(View.VISIBLE, disapprove.getVisibility());
        assertTrue(disapprove.isEnabled());
        main.onBackPressed();
        TestSupport.waitFor(() -> main.findViewById(R.id.pager) == null && gridCount() == 1);
    }

    /** Upload is offered only where the server allows it; an item that can't be read stops the chain with its message. */
    @Test
    public void uploadRulesAndUnreadableItem() throws Exception {
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        openPhotos();
        tapRow("Art Projects");
        TestSupport.waitFor(() -> gridCount() == 2);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem upload = toolbar.getMenu().findItem(R.id.uploadButton);
        long answered = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > answered);
        assertFalse(upload.isVisible());
        main.onBackPressed();
        TestSupport.waitFor(() -> rows().contains("This Season"));
        openAlbum("Swim Week", 2);
        TestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.uploadButton).isVisible());

        toolbar.getMenu().performIdentifierAction(R.id.uploadButton, 0);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // an item that is gone by the time it is read
        Uri gone = Uri.fromFile(new File("target/no-such-picture.png"));
        Intent picked = new Intent();
        picked.setClipData(new ClipData("", new String[]{"image/png"}, new ClipData.Item(image("blue.png"))));
        picked.getClipData().addItem(new ClipData.Item(gone));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked);

        TestSupport.waitFor(() -> "Item 1 could not be uploaded.".equals(alertMessage()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A failed album load tells the server's message and shows no list; a pull tries again, back stays. */
    @Test
    public void albumThatFailsToLoad() throws Exception {
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        main.switchToPhotos(99);
        TestSupport.waitFor(() -> "Album 99 was not found.".equals(alertMessage()));
        assertEquals(View.GONE, albumList().getVisibility());

        // a pull tries the album again; back stays on the tab
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        pullToRefresh(main);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first && "Album 99 was not found.".equals(alertMessage()));
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    /** J19: a video goes full screen and back, again and again; a favourite saved as the network drops leaves the viewer working. */
    @Test
    public void videoFullScreenAndFavoriteWithoutNetwork() {
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        openPhotos();
        openAlbum("Opening Campfire", 4);
        tapGridItem(3);
        TestSupport.waitFor(() -> "4 / 4".equals(viewerTitle()));

        // the test stands in for the player, which hands its full-screen view over and takes it back
        PhotosGallerySingleImageFragment page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhotosGallerySingleImageFragment && ((PhotosGallerySingleImageFragment) f).imageAsset.id == 4) page = (PhotosGallerySingleImageFragment) f;
        }
        WebChromeClient player = shadowOf(page.videoView).getWebChromeClient();
        ViewGroup fullScreen = page.requireView().findViewById(R.id.fullScreenViewContainer);
        for (int i = 0; i < 2; i++) {
            player.onShowCustomView(new View(main), null);
            assertEquals(1, fullScreen.getChildCount());
            player.onHideCustomView();
            assertEquals(0, fullScreen.getChildCount());
        }

        TextView favorite = main.findViewById(R.id.favoriteButton);
        favorite.performClick();
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TestSupport.waitFor(() -> favorite.getCurrentTextColor() == Color.RED);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        TestSupport.waitFor(() -> "3 / 4".equals(viewerTitle()));
        assertEquals("Uploaded by Alice Parker", text(R.id.uploadedByTextView));
    }

    /** Favourites belong to the member signed in: another member's are not carried over after a log out. */
    @Test
    public void favoritesOfTheNextMember() {
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        openPhotos();
        tapRow("Favorites");
        TestSupport.waitFor(() -> gridCount() == 0 && galleryLoaded());
        LoginManager.logOut();

        main = TestSupport.signIn("alice@example.com", "Passw0rd!");
        openPhotos();
        openAlbum("Opening Campfire", 4);
        tapGridItem(0);
        TestSupport.waitFor(() -> "1 / 4".equals(viewerTitle()));
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.favoriteButton)).getCurrentTextColor());
    }

    // ------------------------------------------------------------------ helpers

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void openPhotos() {
        main.findViewById(R.id.navigation_photos).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.albumListView) != null && !rows().isEmpty());
    }

    private GridView grid() {
        return main.findViewById(R.id.gridView);
    }

    private int gridCount() {
        GridView grid = grid();
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }

    private boolean galleryLoaded() {
        return grid() != null && ((View) grid().getParent()).findViewById(R.id.statusView).getVisibility() != View.VISIBLE;
    }

    private void tapGridItem(int position) {
        GridView grid = grid();
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private String toolbarTitle() {
        return String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    /** The swipe viewer's own toolbar, inside its pager's screen. */
    private String viewerTitle() {
        View pager = main.findViewById(R.id.pager);
        return pager == null ? null : String.valueOf(((Toolbar) ((View) pager.getParent()).findViewById(R.id.toolbar)).getTitle());
    }

    /** Whole days from the date to now, in the viewer's words. */
    private static String daysAgo(Date date) {
        return Duration.between(date.toInstant(), Instant.now()).toDays() + " days ago";
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A picture from the device's documents, as the picker hands it back. */
    private Uri image(String name) throws Exception {
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + name);
        shadowOf(main.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/server/images", name))));
        return uri;
    }

    private ListView albumList() {
        return main.findViewById(R.id.albumListView);
    }

    /** Album names of the list, once it shows. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListView list = albumList();
        if (list == null || list.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.infoTextView)).getText().toString());
        }
        return names;
    }

    private String rowContent(int position) {
        ListView list = albumList();
        if (list.getVisibility() != View.VISIBLE) return null;
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.contentTextView)).getText().toString();
    }

    private void tapRow(String name) {
        ListView list = albumList();
        int position = rows().indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the child album of This Season with the name, and waits for its grid of the given size. */
    private void openAlbum(String name, int size) {
        tapRow("This Season");
        TestSupport.waitFor(() -> rows().contains(name));
        tapRow(name);
        TestSupport.waitFor(() -> gridCount() == size);
    }
}

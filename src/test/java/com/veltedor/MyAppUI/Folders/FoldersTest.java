/*
 * Robolectric tests that drive the folders screen from the More menu against the test server, with
 * a signed-in main screen built before each test. Each test waits until the root list holds the
 * server's two entries, then taps a row, which pushes another FoldersFragment. One test walks into
 * a subfolder, opens a PDF entry as a view intent aimed at the server's base URL, then presses
 * Back to return to the root. The other stops the server before opening a folder and expects the
 * empty-state text instead of the list.
 */
package com.veltedor.MyAppUI.Folders;

import static com.veltedor.MyAppUI.TestSupport.fragment;
import static com.veltedor.MyAppUI.TestSupport.openFromMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    private MainTabBarActivity main;

    @Before
    public void setUp() {
        TestSupport.useServer();
        // Stored in the cache before signIn runs, so the flag is already set when the signed-in
        // screens start.
        LocalCacheManager.setShowWelcomeScreen("1");
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
    }

    /**
     * Builds the row through the adapter itself, passing no recycled view, and reads its
     * infoTextView, so rows can be checked without the ListView being laid out.
     */
    static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.infoTextView)).getText().toString();
    }

    @Test
    public void subfolderAndPdfOpenedAsAnIntent() {
        FoldersFragment root = openFromMore(main, main.getString(R.string.my_folders), FoldersFragment.class);
        ListView list = root.requireView().findViewById(R.id.listView);
        // The root list loads asynchronously, so waitFor polls until the adapter holds both
        // entries before any row is read.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Forms", name(list, 0));
        assertEquals("Handbooks", name(list, 1));

        // The view argument is null because performItemClick only hands it on to the listener;
        // position 1 is Handbooks, and the id is given the same value.
        list.performItemClick(null, 1, 1);
        FoldersFragment handbooks = fragment(main, FoldersFragment.class, root);
        ListView sub = handbooks.requireView().findViewById(R.id.listView);
        TestSupport.waitFor(() -> sub.getAdapter().getCount() == 2);
        assertEquals("Menus", name(sub, 0));
        assertEquals("Parent_Handbook", name(sub, 1));

        // Earlier started intents are cleared so that getNextStartedActivity returns the one
        // caused by the PDF tap.
        shadowOf(main).clearNextStartedActivities();
        sub.performItemClick(null, 1, 1);
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The document URL must start at the test server's base URL and end with the stored file
        // name.
        assertTrue(pdf.getDataString().startsWith(TestSupport.server.baseUrl()));
        assertTrue(pdf.getDataString().endsWith("/Parent_Handbook_3f2a9c4e1b7d4a6f8e0c2b5d9a1f7e3c.pdf"));

        // Back leaves the subfolder for the root list.
        main.onBackPressed();
        // Waits until the subfolder fragment is detached; the root must then be resumed and the
        // activity not finishing, so Back popped one level rather than closing the screen.
        TestSupport.waitFor(() -> !handbooks.isAdded());
        assertTrue(root.isResumed());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aFolderThatFailsToLoadShowsNoDocuments() {
        FoldersFragment root = openFromMore(main, main.getString(R.string.my_folders), FoldersFragment.class);
        ListView list = root.requireView().findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

        // The server is stopped only after the root list has loaded, so only the subfolder request
        // fails.
        TestSupport.server.stop();
        list.performItemClick(null, 0, 0);
        FoldersFragment forms = fragment(main, FoldersFragment.class, root);
        // When the folder fails to load, noDocumentsTextView is shown and the list is set to GONE,
        // not merely left empty.
        TestSupport.waitFor(() -> forms.requireView().findViewById(R.id.noDocumentsTextView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forms.requireView().findViewById(R.id.listView).getVisibility());
    }
}

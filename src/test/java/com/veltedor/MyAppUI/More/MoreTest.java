/*
 * Robolectric tests of the More tab, run against a test server with the accounts and organizations
 * it serves. Each test signs in with a chosen welcome organization, switches the bottom navigation
 * to More and waits for the menu rows to arrive. It then taps rows or buttons and checks the
 * screen, started intent, dialog or cached refresh token that follows. The fields main and list
 * are set by openMore and selectMore and read by rows and clickRow, so those helpers work only
 * after a More tab has been opened in the current test.
 */
package com.veltedor.MyAppUI.More;

import static com.veltedor.MyAppUI.TestSupport.fragment;
import static com.veltedor.MyAppUI.TestSupport.tap;
import static com.veltedor.MyAppUI.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.BuildConfig;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** The More overlay marks a row of the list, so the screen is a phone's, tall enough to show that row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MoreTest {
    /**
     * The signed-in activity, replaced by each call to openMore; selectMore and overlay read it.
     */
    private MainTabBarActivity main;
    /**
     * The More menu's list, re-read on every selectMore because the fragment and its view are
     * rebuilt; rows and clickRow use whichever list was found last.
     */
    private ListView list;

    /**
     * Runs before each test, so every test begins with the test server set up through TestSupport.
     */
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /** Signs in, opens the More tab and waits until its rows include the given last one. */
    private View openMore(String email, String organizationId, String lastRow) {
        // The organization id is stored before signing in, so the session opens on that
        // organization, for example "1" for the full menu or "2" for the short one.
        LocalCacheManager.setShowWelcomeScreen(organizationId);
        main = TestSupport.signIn(email, "Passw0rd!");
        return selectMore(lastRow);
    }

    private View selectMore(String lastRow) {
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Going to News first means choosing More is a change of tab even when More is already
        // selected, so the More screen is shown again and reloads its rows.
        navigation.setSelectedItemId(R.id.navigation_news);
        navigation.setSelectedItemId(R.id.navigation_more);
        // Runs the fragment transaction from the tab switch now, so the following wait finds the
        // new fragment instead of the old one.
        main.getSupportFragmentManager().executePendingTransactions();
        // Both conditions are needed: the fragment can be in the container before its view exists,
        // and the next line reads that view.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof MoreFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView() != null);
        View view = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView();
        list = view.findViewById(R.id.listView);
        // The rows load asynchronously, so waiting for the expected last title shows that the
        // whole list has arrived and not just its first rows.
        TestSupport.waitFor(() -> rows().contains(lastRow));
        return view;
    }

    /**
     * Collects row titles in adapter order; every adapter item is cast to MoreItem, so any other
     * item type would throw here.
     */
    private List<String> rows() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MoreArrayAdapter.MoreItem) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private void clickRow(String title) {
        // indexOf gives -1 for a title that is not shown, so callers must pass a title that rows()
        // contains.
        int position = rows().indexOf(title);
        // The row view is passed as null, so the click reaches the list's item listener with only
        // the position and id, both set to the row index.
        list.performItemClick(null, position, position);
    }

    @Test
    public void moreMenuShowsRowsByFlagsLinksAndVersion() {
        View view = openMore("bob@example.com", "1", "Club Store");
        assertEquals(Arrays.asList("Club Info", "Contacts", "My Profile", "Communication Settings", "My Club Settings",
                "Sponsors & Partners", "My Campers", "My Folders", "Check Out Children", "Locations",
                "Program Registration", "Club Store"), rows());
        // The version label is the version name followed by the build's version code in
        // parentheses, for example "2.3.164 (57)" when the code is 57.
        assertEquals("2.3.164 (" + BuildConfig.VERSION_CODE + ")", text(view, R.id.versionInfoTextView));
        View versionText = view.findViewById(R.id.versionInfoTextView);
        int[] version = new int[2], tabBar = new int[2];
        versionText.getLocationInWindow(version);
        main.findViewById(R.id.navigation).getLocationInWindow(tabBar);
        // Window y coordinates grow downward: if the text starts at y 1500 and is 40 high, it must
        // end at 1540 or above the tab bar's top edge.
        assertTrue("the version text ends above the tab bar", version[1] + versionText.getHeight() <= tabBar[1]);
        // This account has no second account to switch to, so the switch button stays gone while
        // the help overlay area is shown for organization 1.
        assertEquals(View.GONE, view.findViewById(R.id.switchAccountButton).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.helpOverlayArea).getVisibility());
    }

    @Test
    public void orgInfoShowsTheOrganizationAndItsActions() {
        openMore("bob@example.com", "1", "Club Store");
        clickRow("Club Info");
        // Club Info opens an OrgInfoFragment; its details come from the server, so the name is
        // awaited before the other fields are checked.
        View info = fragment(main, OrgInfoFragment.class, null).getView();
        TestSupport.waitFor(() -> text(info, R.id.infoTextView).equals("Riverside Youth Club"));
        assertTrue(text(info, R.id.descriptionTextView).startsWith("Riverside Youth Club runs sports"));
        assertTrue(text(info, R.id.addressTextView).contains("100 River Road"));
        // Opening hours are listed one group per line, so the days field begins with the three day
        // groups separated by newlines.
        assertTrue(text(info, R.id.daysTextView).startsWith("Mon - Fri\nSat\nSun"));
        assertEquals("217-555-0100", text(info, R.id.phoneNumberTextView));

        info.findViewById(R.id.getDirectionsButton).performClick();
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions intent carries the street address encoded for a URI, with each space
        // written as %20.
        assertTrue(directions.getDataString().contains("100%20River%20Road"));

        tap(info.findViewById(R.id.phoneLayout));
        // Tapping the phone row opens a dialog showing the number; it is dismissed so that later
        // dialog lookups find a new one.
        Dialog call = TestSupport.dialog();
        assertEquals("217-555-0100", TestSupport.message(call));
        call.dismiss();

        info.findViewById(R.id.orgWebsiteButton).performClick();
        // The website button shows the site inside the app in a WebFragment and starts no outside
        // activity.
        assertEquals("https://riverside.example.org", fragment(main, WebFragment.class, null).urlString);

        tap(info.findViewById(R.id.welcomeLayout));
        // The welcome row starts WelcomeOrganizationActivity, which shows the organization's
        // tagline.
        WelcomeOrganizationActivity welcome = TestSupport.next(main, WelcomeOrganizationActivity.class);
        assertEquals("Learn, play, grow.", text(welcome.getWindow().getDecorView(), R.id.textViewTagLine));
    }

    @Test
    public void linkPageFillsInTheEmail() {
        openMore("bob@example.com", "1", "Club Store");
        clickRow("Program Registration");
        // The link row's URL gets the signed-in user's email as its email query parameter.
        assertEquals("https://forms.example.org/register?email=bob@example.com", fragment(main, WebFragment.class, null).urlString);
        // Opening the link also logs a user action to the server whose values carry the link's id,
        // here 1.
        TestSupport.waitFor(() -> TestSupport.server.userActions().toString().contains("\"Values\":{\"LinkId\":\"1\"}"));
    }

    @Test
    public void pagesFeedbackResetAndLogOut() {
        View view = openMore("bob@example.com", "1", "Club Store");
        view.findViewById(R.id.faqButton).performClick();
        assertEquals("file:///android_asset/FAQ.html", fragment(main, WebFragment.class, null).urlString);
        // Each page is pushed on the back stack; popping it returns to More, so only the newly
        // opened WebFragment is found at the next check.
        main.getSupportFragmentManager().popBackStackImmediate();
        view.findViewById(R.id.privacyPolicyButton).performClick();
        assertEquals("file:///android_asset/PrivacyPolicy.html", fragment(main, WebFragment.class, null).urlString);
        main.getSupportFragmentManager().popBackStackImmediate();
        view.findViewById(R.id.termsOfServiceButton).performClick();
        assertEquals("file:///android_asset/TermsOfService.html", fragment(main, WebFragment.class, null).urlString);

        view.findViewById(R.id.sendFeedbackButton).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // action and subject are read from that inner intent.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("MyApp feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        view.findViewById(R.id.resetHelpOverlaysButton).performClick();
        Dialog reset = TestSupport.dialog();
        assertEquals("All help overlays will be shown again.", TestSupport.message(reset));
        // The reset button only shows a confirmation message here; dismissing it keeps the dialog
        // from being found by later lookups.
        reset.dismiss();

        view.findViewById(R.id.logoutButton).performClick();
        TestSupport.next(main, LoggedOutActivity.class);
        // Logging out clears the cached refresh token to an empty string and starts
        // LoggedOutActivity.
        assertEquals("", LocalCacheManager.getRefreshToken());
    }

    @Test
    public void removeAccountDeletesTheMemberAndSignsOut() {
        View view = openMore("bob@example.com", "1", "Club Store");
        view.findViewById(R.id.removeAccountButton).performClick();
        AlertDialog prompt = (AlertDialog) TestSupport.dialog();
        // Confirming the prompt sends the removal; on success the app signs out just as Log Out
        // does.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.next(main, LoggedOutActivity.class);
        assertEquals("", LocalCacheManager.getRefreshToken());
    }

    @Test
    public void failedRemovalKeepsTheAccount() {
        View view = openMore("bob@example.com", "1", "Club Store");
        // With the server stopped, the removal request fails while the prompt is still shown.
        TestSupport.server.stop();
        view.findViewById(R.id.removeAccountButton).performClick();
        AlertDialog prompt = (AlertDialog) TestSupport.dialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure replaces the prompt with a new dialog, and its message must not be empty.
        TestSupport.waitFor(() -> TestSupport.dialog() != prompt);
        assertFalse(TestSupport.message(TestSupport.dialog()).isEmpty());
        // Drains every activity started so far; an intent with no component counts as an empty
        // class name, so only a start of LoggedOutActivity fails the test.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(LoggedOutActivity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
        }
        // The refresh token stays in the cache, so the user is still signed in.
        assertFalse(LocalCacheManager.getRefreshToken().isEmpty());
    }

    /**
     * Scans only the decor view's direct children for a showcase view whose first child is a
     * TextView with the settings menu overlay text; it returns null when none matches, and a
     * showcase whose first child is not a TextView would throw on the cast.
     */
    private MaterialShowcaseView overlay() {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView && ((TextView) ((ViewGroup) decor.getChildAt(i)).getChildAt(0))
                    .getText().toString().equals(main.getString(R.string.overlay_text_settings_settings_menu_item))) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void helpOverlayShowsOnceAndAgainAfterReset() {
        View view = openMore("bob@example.com", "1", "Club Store");
        TestSupport.waitFor(() -> overlay() != null);
        // Clicking the overlay dismisses it, and it is removed from the decor view at once.
        overlay().performClick();
        assertNull(overlay());

        view = selectMore("Club Store");
        // Runs every task queued on the main looper, including delayed ones, so an overlay that
        // would be shown late has already appeared before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay());

        // After the reset dialog, reopening More shows the overlay again, so the reset clears the
        // record that it was seen.
        view.findViewById(R.id.resetHelpOverlaysButton).performClick();
        TestSupport.dialog().dismiss();
        selectMore("Club Store");
        TestSupport.waitFor(() -> overlay() != null);
    }

    @Test
    public void organizationWithoutFeaturesOrOverlays() {
        // Organization 2 has fewer features and links, so its menu ends at Match Schedule and its
        // help overlay area is hidden.
        View view = openMore("dan@example.com", "2", "Match Schedule");
        assertEquals(Arrays.asList("Club Info", "Contacts", "My Profile", "Communication Settings", "My Club Settings",
                "My Folders", "Locations", "Match Schedule"), rows());
        assertEquals(View.GONE, view.findViewById(R.id.helpOverlayArea).getVisibility());
        // The looper is drained first so that a missing overlay means none was scheduled, not that
        // it is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay());
    }

    @Test
    public void menuShowsAgainAfterAFailedReload() {
        openMore("bob@example.com", "1", "Club Store");
        // Held so that settingsSaved can be called directly, which triggers a reload of the menu.
        MoreFragment more = (MoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // A save on the settings screen reloads the menu; with the network down the reload fails.
        String live = ApiConstants.Services.baseURL;
        // baseURL is static and shared by all API calls, so it is swapped here and restored two
        // steps later with the value saved above.
        ApiConstants.Services.baseURL = "http://127.0.0.1:1/";
        more.settingsSaved();
        // A failed reload hides the list by setting it to GONE.
        TestSupport.waitFor(() -> list.getVisibility() == View.GONE);
        // Back online, the next save's reload shows the menu again.
        ApiConstants.Services.baseURL = live;
        more.settingsSaved();
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // The reload after the fix shows the list again with its full rows.
        assertTrue(rows().contains("Club Store"));
    }
}

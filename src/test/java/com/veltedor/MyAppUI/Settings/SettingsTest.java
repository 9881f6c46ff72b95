/*
 * Drives the member settings screens against the stub server on a tall screen, so every row of a
 * settings list is laid out as a child that can be found by its text. Each test signs in, picks
 * the More tab and opens a row. The communication settings start read-only: the toolbar's
 * actionEdit item switches to editing, and a second press saves and pops back. Results are checked
 * on screen and by reading the member back from the server through MembersManager, with every wait
 * polled through TestSupport.waitFor.
 */
package com.veltedor.MyAppUI.Settings;

import static com.veltedor.MyAppUI.TestSupport.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A phone's screen, tall enough to show every row of the settings lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsTest {
    /**
     * The current test's tab bar, set by openFromMore; every helper below reads it, so
     * openFromMore has to run first.
     */
    private MainTabBarActivity main;

    @Before
    public void setUp() {
        // Each test gets its own stub server and a signed-out app, so settings saved by one test
        // do not carry into the next.
        TestSupport.useServer();
    }

    /** Signs in, opens the More tab and the More row with the given title (none when null). */
    private void openFromMore(String email, String password, String row) {
        // Marks the welcome screen as seen before signing in, the precondition TestSupport.signIn
        // states.
        LocalCacheManager.setShowWelcomeScreen("1");
        main = TestSupport.signIn(email, password);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        // The tab's fragment and its view appear only after the main looper runs, so both are
        // awaited before the list is looked up.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof MoreFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView() != null);
        ListView more = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView().findViewById(R.id.listView);
        // "Club Store" being present is taken as the sign that the More rows have loaded before
        // any row is tapped by title.
        TestSupport.waitFor(() -> rowTexts(more, R.id.textView).contains("Club Store"));
        if (row != null) tapMore(row);
    }

    /** Taps the More tab's row with the title. */
    private void tapMore(String row) {
        ListView more = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView().findViewById(R.id.listView);
        // The position comes from the adapter's row order at the moment of the tap, matched by
        // exact title.
        int position = rowTexts(more, R.id.textView).indexOf(row);
        // A null view still calls the list's item click listener as a real tap would, with the
        // position doubling as the id.
        more.performItemClick(null, position, position);
    }

    /** The texts of the given view in every row the list's adapter makes. */
    private static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Each row is built afresh by the adapter rather than read from laid-out children, so rows
        // off screen count too. A missing adapter gives an empty list, and a row without the view
        // gives null in its place.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** The settings list once loaded and laid out. */
    private ListView settingsList() {
        ListView list = fragment(main, SettingsFragment.class, null).getView().findViewById(R.id.listView);
        // Waits until every adapter row is laid out as a child, because checkbox searches only
        // laid-out children; this relies on the tall screen set on the class.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    /**
     * Returns the checkbox of the laid-out row whose infoTextView equals the name exactly, and
     * fails with the name when none matches. It is called again after a mode switch because the
     * row views may have been replaced.
     */
    private CheckBox checkbox(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.infoTextView);
            if (text != null && text.getText().toString().equals(name)) return row.findViewById(R.id.checkbox);
        }
        throw new AssertionError("no row " + name);
    }

    private void toolbarAction() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The same menu item reads Edit or Save depending on the mode, so one call enters editing
        // and the next saves.
        toolbar.getMenu().performIdentifierAction(R.id.actionEdit, 0);
    }

    private Member memberOnServer() {
        // A one-element array carries the member out of the callback; the error is ignored, so a
        // failed fetch ends as the 15 s timeout.
        Member[] member = new Member[1];
        MembersManager.getMember(null, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member m, ApiServiceErrorInfo error) {
                member[0] = m;
            }
        });
        TestSupport.waitFor(() -> member[0] != null);
        return member[0];
    }

    @Test
    public void communicationSettingsAreEditedAndSaved() {
        openFromMore("bob@example.com", "Passw0rd!", "Communication Settings");
        ListView list = settingsList();
        assertEquals("Settings", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        CheckBox sms = checkbox(list, "Receive Text Messages");
        // Before Edit the text-message box shows the stored value but cannot be changed.
        assertTrue(sms.isChecked());
        assertFalse(sms.isEnabled());

        toolbarAction();
        // Idling lets the work the mode switch queued on the main looper run before the title and
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Save", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionEdit).getTitle().toString());
        sms = checkbox(list, "Receive Text Messages");
        assertTrue(sms.isEnabled());
        // Unticks text messages; the next toolbarAction saves, and a back stack of 0 shows the
        // settings fragment was popped after a successful save.
        sms.performClick();
        toolbarAction();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);

        // The server copy has SMS off while push, directory display and the single category with
        // id 2 are kept.
        Member member = memberOnServer();
        assertFalse(member.memberInfo.shouldReceiveSmsNotifications);
        assertTrue(member.memberInfo.shouldReceivePushNotifications);
        assertTrue(member.memberInfo.shouldDisplayInDirectory);
        assertEquals(1, member.memberInfo.categories.size());
        assertEquals(2, member.memberInfo.categories.get(0).id);
    }

    @Test
    public void categoriesOfATypeAreSelectedAllAndSaved() {
        openFromMore("bob@example.com", "Passw0rd!", "My Club Settings");
        ListView types = fragment(main, CategoryTypesFragment.class, null).getView().findViewById(R.id.listView);
        TestSupport.waitFor(() -> types.getAdapter().getCount() == 5);
        // Titles come from infoTextView and the chosen categories from descriptionTextView; only
        // Group starts with one.
        assertEquals(List.of("Session", "Group", "Bus", "Location", "Other"), rowTexts(types, R.id.infoTextView));
        assertEquals(List.of("Not specified", "Seniors (10-13)", "Not specified", "Not specified", "Not specified"),
                rowTexts(types, R.id.descriptionTextView));

        // Row 1, Group, opens a settings list of that type's categories.
        types.performItemClick(null, 1, 1);
        View settings = fragment(main, SettingsFragment.class, null).getView();
        ListView list = settingsList();
        assertEquals(List.of("Juniors (6-9)", "Seniors (10-13)"), rowTexts(list, R.id.infoTextView).subList(1, 3));
        TextView selectAll = settings.findViewById(R.id.selectAllTextView);
        assertEquals("Select All Categories", selectAll.getText().toString());
        // Before Edit, the select-all link changes nothing, so Juniors stays unticked.
        selectAll.performClick();
        assertFalse(checkbox(list, "Juniors (6-9)").isChecked());

        // In edit mode the link ticks both categories and its text turns to Deselect All
        // Categories; the next toolbarAction saves and returns to the types list.
        toolbarAction();
        selectAll.performClick();
        assertEquals("Deselect All Categories", selectAll.getText().toString());
        toolbarAction();
        // The Group summary is rebuilt from the saved choice, both names joined by a comma and a
        // space.
        TestSupport.waitFor(() -> rowTexts(types, R.id.descriptionTextView).get(1).equals("Juniors (6-9), Seniors (10-13)"));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Category Types", toolbar.getTitle().toString());
        assertEquals(0, toolbar.getMenu().size());

        List<Integer> ids = new ArrayList<>();
        for (CategoryItem c : memberOnServer().memberInfo.categories) ids.add(c.id);
        // The server now holds categories 1 and 2, in that order.
        assertEquals(List.of(1, 2), ids);
    }

    @Test
    public void guestCannotTickSettings() {
        openFromMore("guest@example.com", "guest1", "Communication Settings");
        ListView list = settingsList();
        toolbarAction();
        shadowOf(Looper.getMainLooper()).idle();
        // A guest's boxes stay locked even in edit mode.
        assertFalse(checkbox(list, "Receive Push Notifications").isEnabled());
    }

    @Test
    public void failedSaveShowsTheErrorAndStays() {
        openFromMore("bob@example.com", "Passw0rd!", "Communication Settings");
        settingsList();
        toolbarAction();
        // Stopping the server after Edit makes only the save fail: an error dialog shows and the
        // settings fragment stays as the one back-stack entry.
        TestSupport.server.stop();
        toolbarAction();
        assertFalse(TestSupport.message(TestSupport.dialog()).isEmpty());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Offline, the settings fail to load; Edit then has nothing to edit. */
    @Test
    public void editBeforeTheSettingsHaveLoaded() {
        // With no row opened yet, the server can be stopped before the settings screen loads.
        openFromMore("bob@example.com", "Passw0rd!", null);
        TestSupport.server.stop();
        tapMore("Communication Settings");
        fragment(main, SettingsFragment.class, null);
        // The failed load shows an androidx AlertDialog, which is dismissed before the toolbar is
        // used.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        toolbarAction();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing loaded, the action must not switch modes, so the item keeps its Edit title.
        assertEquals("Edit", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionEdit).getTitle().toString());
    }
}

/*
 * Robolectric tests drive the Contacts screen, reached from the More tab, against the server that
 * TestSupport sets up. They cover departments with their contacts, the member directory, search,
 * contact actions and a member's details. openContacts signs in and stores the screen's ListView
 * in the list field, and each helper reads rows from that list or from a ListView passed to it.
 * Rows are read by building each adapter view afresh and flattening its visible texts into
 * bracketed strings, so assertions compare what a user reads. Intents and dialogs are checked
 * through Robolectric shadows after idling the main looper.
 */
package com.veltedor.MyAppUI.Contacts;

import static com.veltedor.MyAppUI.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The directory under More (has_my_card is TRUE): departments and their contacts, members, search, details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Set by openContacts and used by the other helpers, so each test must call openContacts
     * first.
     */
    private MainTabBarActivity main;
    /**
     * The Contacts fragment's ListView, replaced each time openContacts runs; rows(), search
     * results and taps all read it.
     */
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.useServer();
        // The call permission is granted before every test, so tapping a call button runs with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** Signs in and opens More -> Contacts, waiting for the first rows. */
    private void openContacts(String email, String organizationId) {
        // Set before signing in, so the cached welcome flag for the given organization is already
        // in place when the app starts.
        LocalCacheManager.setShowWelcomeScreen(organizationId);
        main = TestSupport.signIn(email, "Passw0rd!");
        main.findViewById(R.id.navigation_more).performClick();
        // Each screen is awaited before it is read, and the More list must have rows before it is
        // searched for Contacts.
        TestSupport.waitFor(() -> main.findViewById(R.id.more_frame_placeholder) != null);
        ListView more = main.findViewById(R.id.more_frame_placeholder).findViewById(R.id.listView);
        TestSupport.waitFor(() -> more.getAdapter().getCount() > 0);
        // The click uses the index found by text, so the position of Contacts in the More menu
        // does not matter.
        more.performItemClick(row(more, "Contacts"), index(more, "Contacts"), 0);
        TestSupport.waitFor(() -> main.findViewById(R.id.fragment_container) != null);
        // The list is looked up inside the fragment container because the More list above uses the
        // same listView id.
        list = main.findViewById(R.id.fragment_container).findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
    }

    /** The visible texts of a view, in order, each in brackets. */
    private static String texts(View v) {
        // An invisible view and all its children add nothing, which is how a GONE button drops out
        // of the compared text.
        if (v.getVisibility() != View.VISIBLE) return "";
        // An empty TextView yields nothing rather than "[]"; a header reading Aquatics yields
        // "[Aquatics]".
        if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : "[" + ((TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        // Only ViewGroups are recursed into; any other view that is not a TextView gives an empty
        // string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The rows' names and headers as shown. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated afresh with no convert view, so it reflects the adapter's data
            // at call time, not what the ListView last drew.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.infoTextView);
            // Contact and member rows carry infoTextView and give its plain text; header rows lack
            // it and give their bracketed texts, so a list reads like ["[Aquatics]", name].
            names.add(name != null ? name.getText().toString() : texts(row));
        }
        return names;
    }

    private static int index(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Matching the whole bracketed text keeps a row whose text merely contains the wanted
            // one from matching.
            if (texts(lv.getAdapter().getView(i, null, lv)).contains("[" + text + "]")) return i;
        }
        // fail throws, so the -1 below is never returned and only satisfies the compiler.
        fail("no row " + text);
        return -1;
    }

    private static View row(ListView lv, String text) {
        return lv.getAdapter().getView(index(lv, text), null, lv);
    }

    private SearchView search(String text) {
        // The search item is on the activity toolbar's menu; expanding it before setting the query
        // makes its SearchView the live action view.
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        // Passing false fires only the query-text change, not a submit.
        searchView.setQuery(text, false);
        return searchView;
    }

    private Intent nextIntent() {
        // Idling first lets posted clicks and callbacks run, so any activity they start is
        // recorded before it is read; null comes back when nothing was started.
        shadowOf(main.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Accepts the call question and returns the call the system is asked for. */
    private Intent acceptCall(String number) {
        // The latest dialog must be the call question, whose message is the bare number.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(number, TestSupport.message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return nextIntent();
    }

    /**
     * An email action is expected as a chooser wrapping an ACTION_SEND intent; the addresses come
     * from that intent's EXTRA_EMAIL array.
     */
    private static String[] emailOf(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringArrayExtra(Intent.EXTRA_EMAIL);
    }

    /** J21: departments with their contacts, search, and call / SMS / email as intents. */
    @Test
    public void organizationDirectory() {
        openContacts("bob@example.com", "1");
        assertEquals("Contacts", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonArea).getVisibility());
        assertEquals(List.of("[Front Office]", "Grace Miller", "Henry Adams", "[Aquatics]", "Isla Brown"), rows());
        assertTrue(texts(row(list, "Grace Miller")).contains("[Director]"));
        // The fast scroller's sections lead to each department's header, also among search results.
        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        // Section 1 is the second department; its header follows the first header and that
        // department's two contacts, so it sits at position 3.
        assertEquals(3, sections.getPositionForSection(1));
        search("l");
        assertEquals(List.of("[Front Office]", "Grace Miller", "[Aquatics]", "Isla Brown"), rows());
        assertEquals(List.of("Front Office", "Aquatics"), Arrays.asList(sections.getSections()));
        // After the search the first department keeps one contact, so the second header moves to
        // position 2; the indexer reference taken before the search reflects the filtered rows.
        assertEquals(2, sections.getPositionForSection(1));

        // A department's name keeps all its contacts; otherwise contacts match by name or title.
        search("AQUA");
        assertEquals(List.of("[Aquatics]", "Isla Brown"), rows());
        SearchView searchView = search("manager");
        assertEquals(List.of("[Front Office]", "Henry Adams"), rows());
        search("nobody");
        // A query with no match shows the message view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.messageTextView).getVisibility());
        // Clearing the query through the SearchView kept from the earlier search restores all five
        // rows.
        searchView.setQuery("", false);
        assertEquals(5, rows().size());

        // One inflated row is kept and used for all three buttons below.
        View grace = row(list, "Grace Miller");
        grace.findViewById(R.id.callButton).performClick();
        Intent call = acceptCall("217-555-0101");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:217-555-0101", call.getDataString());

        grace.findViewById(R.id.smsButton).performClick();
        // SMS starts with no question, as an ACTION_SENDTO intent on the contact's SMS number,
        // which differs from the phone number.
        Intent sms = nextIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:217-555-0111", sms.getDataString());

        grace.findViewById(R.id.emailButton).performClick();
        assertEquals("grace.miller@riverside.example.org", emailOf(nextIntent())[0]);

        // No SMS number, no SMS button.
        assertEquals(View.GONE, row(list, "Henry Adams").findViewById(R.id.smsButton).getVisibility());

        // Each contact use is counted for the contact (ActionType 10), with its ContactType.
        TestSupport.waitFor(() -> TestSupport.server.userActions().stream().filter(a -> a.get("ActionType").getAsInt() == 10).count() == 3);
        // Only the first recorded action is checked: its Id and its ContactType, read as a string.
        JsonObject sent = TestSupport.server.userActions().stream().filter(a -> a.get("ActionType").getAsInt() == 10).findFirst().get();
        assertEquals(1, sent.get("Id").getAsInt());
        assertEquals("1", sent.getAsJsonObject("Values").get("ContactType").getAsString());

        // Contact rows open no details.
        list.performItemClick(grace, index(list, "Grace Miller"), 0);
        shadowOf(main.getMainLooper()).idle();
        // The details layout serves as a marker: null means no details screen was opened.
        assertNull(main.findViewById(R.id.companyPhoneLayout));
        // Nor without the product (its request failed) does a search result.
        OrganizationManager.product = null;
        search("grace");
        list.performItemClick(row(list, "Grace Miller"), index(list, "Grace Miller"), 0);
        shadowOf(main.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.companyPhoneLayout));
    }

    /** J22: members by initial, search by name, title, company or industry, a member's details and their actions. */
    @Test
    public void memberDirectory() {
        openContacts("bob@example.com", "1");
        // The wait is on a member's name rather than on a row count, since the list already holds
        // department rows.
        main.findViewById(R.id.membersButton).performClick();
        TestSupport.waitFor(() -> rows().contains("Alice Parker"));
        // The guest is not shown in the directory.
        assertEquals(List.of("[P]", "Alice Parker", "[S]", "Bob Smith"), rows());
        // A letter's header opens nothing.
        list.performItemClick(row(list, "P"), index(list, "P"), 0);
        shadowOf(main.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.companyPhoneLayout));
        // The regex strips a leading bracketed run of capitals, so the comparison starts at the
        // name and then expects title, company, industry and the two buttons in order.
        assertEquals("[Alice Parker][Civil Engineer][Acme Bridges][Engineering][Call][Email]", texts(row(list, "Alice Parker")).replaceAll("^\\[[A-Z]*\\]", ""));

        // Each pair is a query and the single member expected to remain.
        String[][] searches = {{"smi", "Bob Smith"}, {"civil", "Alice Parker"}, {"elementary", "Bob Smith"}, {"educ", "Bob Smith"}};
        for (String[] s : searches) {
            search(s[0]);
            // The expected header is the first letter of the name's second word, e.g. a surname
            // starting with S gives ["[S]", name]; the query is the assertion message.
            assertEquals(s[0], List.of("[" + s[1].split(" ")[1].charAt(0) + "]", s[1]), rows());
        }

        // A member found by search opens its details over the list.
        search("acme");
        list.performItemClick(row(list, "Alice Parker"), index(list, "Alice Parker"), 0);
        TestSupport.waitFor(() -> main.findViewById(R.id.companyPhoneLayout) != null);
        // getRootView climbs to the window root, so every detail field can be searched from one
        // view.
        View detail = main.findViewById(R.id.companyPhoneLayout).getRootView();
        assertEquals("Alice Parker", ((TextView) detail.findViewById(R.id.infoTextView)).getText().toString());
        // Each value must appear as a whole bracketed text somewhere in the details.
        for (String s : new String[]{"217-555-0150", "alice@example.com", "Civil Engineer", "Acme Bridges", "Engineering", "217-555-0190", "https://acme.example.com"}) {
            assertTrue(s, texts(detail).contains("[" + s + "]"));
        }
        // The search item is hidden while the details show.
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).isVisible());

        tap(detail.findViewById(R.id.phoneLayout));
        // The personal and the company phone each ask first and then dial their own number.
        assertEquals("tel:217-555-0150", acceptCall("217-555-0150").getDataString());
        tap(detail.findViewById(R.id.companyPhoneLayout));
        assertEquals("tel:217-555-0190", acceptCall("217-555-0190").getDataString());
        tap(detail.findViewById(R.id.emailLayout));
        assertEquals("alice@example.com", emailOf(nextIntent())[0]);
        tap(detail.findViewById(R.id.websiteLayout));
        Intent web = nextIntent();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://acme.example.com", web.getDataString());
        // The four detail taps above are awaited as four recorded actions of type 9.
        TestSupport.waitFor(() -> TestSupport.server.userActions().stream().filter(a -> a.get("ActionType").getAsInt() == 9).count() == 4);

        // Back returns to the list.
        main.onBackPressed();
        // Idling lets the back-stack pop finish before the details are checked as gone.
        shadowOf(main.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.companyPhoneLayout));
        assertTrue(rows().contains("Alice Parker"));
    }

    /** The organization's override shows the member list although DisplayMemberList is "false"; hidden members stay out;
     *  a member's details leave out what the member lacks. */
    @Test
    public void overrideAndMissingDetails() {
        openContacts("dan@example.com", "2");
        // The members button area shows for this organization as well.
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonArea).getVisibility());
        main.findViewById(R.id.membersButton).performClick();
        TestSupport.waitFor(() -> rows().contains("Carol Jones"));
        // Only two members appear, each under its header letter.
        assertEquals(List.of("[J]", "Carol Jones", "[P]", "Alice Parker"), rows());

        list.performItemClick(row(list, "Carol Jones"), index(list, "Carol Jones"), 0);
        TestSupport.waitFor(() -> main.findViewById(R.id.companyPhoneLayout) != null);
        View detail = main.findViewById(R.id.companyPhoneLayout).getRootView();
        // A field the member lacks is GONE rather than shown empty.
        assertEquals(View.GONE, detail.findViewById(R.id.companyPhoneLayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.websiteLayout).getVisibility());
        assertEquals("Healthcare", ((TextView) detail.findViewById(R.id.industriesTextView)).getText().toString());
    }
}

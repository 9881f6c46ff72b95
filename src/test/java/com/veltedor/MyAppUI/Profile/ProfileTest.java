/*
 * Robolectric tests of the My Profile screen reached from the More tab, run against the stub
 * server. openProfile signs in, opens the screen and waits until the fetched member and industries
 * have been shown; it also sets main, which every other helper reads. The edit tests then toggle
 * the options item actionEdit between Edit and Save with pressMenu and fill fields with type. They
 * then read back, with serverMember, what the server stored, through a direct HTTP GET that uses
 * the app's cached access token. The last test starts a second HTTP server and checks the headers
 * of the photo request it receives.
 */
package com.veltedor.MyAppUI.Profile;

import static com.veltedor.MyAppUI.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import apistub.ApiStubServer;

/** My profile, opened from More: view, edit and save, industries, photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private MainTabBarActivity main;

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /** Signs in, opens More -> My Profile and waits for the member fetched from the server. */
    private View openProfile(String email, String password) {
        LocalCacheManager.setShowWelcomeScreen("1");
        main = TestSupport.signIn(email, password);
        // The member object and the industries list are captured before navigating, so the wait
        // below can tell when they have been replaced: the member by reference, the industries by
        // equals.
        Member cached = MembersManager.getCurrentMember();
        List<Industry> industries = IndustriesManager.getIndustriesForIds(List.of(1));
        main.findViewById(R.id.navigation_more).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.more_frame_placeholder) != null);
        ListView more = main.findViewById(R.id.more_frame_placeholder).findViewById(R.id.listView);
        TestSupport.waitFor(() -> more.getAdapter().getCount() > 0);
        // Every row is scanned and the one titled "My Profile" is clicked; if no row matches,
        // nothing is clicked and the wait below is never met.
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            View row = more.getAdapter().getView(i, null, more);
            if (((TextView) row.findViewById(R.id.textView)).getText().toString().equals("My Profile")) more.performItemClick(row, i, 0);
        }
        // It shows the member cached at sign-in at once, then again the one it fetches, once the industries have
        // loaded too: that second showing would overwrite anything typed before it, so wait for it as a user would.
        TestSupport.waitFor(() -> main.findViewById(R.id.industriesTextView) != null && MembersManager.getCurrentMember() != cached
                && !IndustriesManager.getIndustriesForIds(List.of(1)).equals(industries));
        // The root view of the industries field is the window's root, so every profile field can
        // be found from it.
        assertEquals(email, text(main.findViewById(R.id.industriesTextView).getRootView(), R.id.emailTextView));
        return main.findViewById(R.id.industriesTextView).getRootView();
    }

    /**
     * A field counts as editable only if its input type is not TYPE_NULL and its class bits are
     * not zero. For example, TYPE_CLASS_PHONE (3) & TYPE_MASK_CLASS (15) gives 3 and passes, while
     * a type that holds flags but no class fails the second check.
     */
    private static void type(View root, int id, String value) {
        EditText field = root.findViewById(id);
        assertNotEquals(InputType.TYPE_NULL, field.getInputType());
        assertNotEquals(InputType.TYPE_NULL, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText(value);
    }

    private Menu menu() {
        // The looper is idled first so that a pending rebuild of the options menu has run before
        // the shadow's current menu is read; the menu is fetched afresh on each call.
        shadowOf(main.getMainLooper()).idle();
        return shadowOf(main).getOptionsMenu();
    }

    /** Picks the Edit/Save item as the action bar would. */
    private void pressMenu(String title) {
        MenuItem item = menu().findItem(R.id.actionEdit);
        // The title is asserted before the press, so a call names the state it expects (Edit or
        // Save) and fails if the screen is in the other one.
        assertEquals(title, item.getTitle().toString());
        menu().performIdentifierAction(R.id.actionEdit, 0);
    }

    private void waitForEdit() {
        // The item is back to an enabled "Edit" once a save has finished, so waiting for it keeps
        // serverMember from reading before the update reached the server.
        TestSupport.waitFor(() -> menu().findItem(R.id.actionEdit).isEnabled()
                && menu().findItem(R.id.actionEdit).getTitle().toString().equals("Edit"));
    }

    /** The member as the server now has it. */
    private static JsonObject serverMember() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server.baseUrl() + "api/members/member").openConnection();
        // The app's own cached token is sent, so the server answers with the signed-in member,
        // independently of what the app shows.
        c.setRequestProperty("authorization", "Bearer " + LocalCacheManager.getAccessToken());
        try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Opens the industries editor and clicks the named industries' check boxes. */
    private void toggleIndustries(String... names) {
        main.findViewById(R.id.industriesButton).performClick();
        // Idling lets the fragment transaction that opens the editor commit before its list is
        // looked up.
        shadowOf(main.getMainLooper()).idle();
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder).requireView().findViewById(R.id.listView);
        // The editor lists 6 industries from the seed; waiting for all of them means every named
        // row can be found.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // A click toggles the check box, so naming an industry already chosen clears it.
                // For example, Bob starts with Education (id 1): toggling Education and Finance
                // leaves only Finance, stored as [3].
                if (text(row, R.id.infoTextView).equals(name)) row.findViewById(R.id.checkbox).performClick();
            }
        }
    }

    /** J24: view; edit phone and professional fields and save; edit industries; change the photo. */
    @Test
    public void editProfile() throws Exception {
        View root = openProfile("bob@example.com", "Passw0rd!");
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("My Profile", main.getSupportActionBar().getTitle().toString());
        assertEquals("Bob Smith", text(root, R.id.infoTextView));
        assertEquals("RYC-1002", text(root, R.id.idTextView));
        assertEquals("217-555-0160", text(root, R.id.phoneNumberEditText));
        assertEquals("Teacher", text(root, R.id.titleEditText));
        assertEquals("Springfield Elementary", text(root, R.id.companyEditText));
        assertEquals("Education", text(root, R.id.industriesTextView));
        assertEquals("217-555-0191", text(root, R.id.companyPhoneEditText));
        assertEquals("https://school.example.org", text(root, R.id.websiteEditText));
        // In view mode a field's input type is TYPE_NULL, which keeps it read-only until Edit is
        // pressed.
        assertEquals(InputType.TYPE_NULL, ((EditText) root.findViewById(R.id.titleEditText)).getInputType());

        pressMenu("Edit");
        type(root, R.id.phoneNumberEditText, "217-555-0199");
        type(root, R.id.titleEditText, "Head Teacher");
        type(root, R.id.companyEditText, "Springfield High");
        type(root, R.id.companyPhoneEditText, "217-555-0198");
        type(root, R.id.websiteEditText, "https://high.example.org");
        pressMenu("Save");
        waitForEdit();
        JsonObject saved = serverMember();
        assertEquals("217-555-0199", saved.get("PhoneNumber").getAsString());
        JsonObject info = saved.getAsJsonObject("ProfessionalInfo");
        assertEquals("Head Teacher", info.get("Title").getAsString());
        assertEquals("Springfield High", info.get("CompanyName").getAsString());
        assertEquals("217-555-0198", info.get("CompanyPhone").getAsString());
        assertEquals("https://high.example.org", info.get("CompanyWebSiteUrl").getAsString());

        // Industries: Save while the editor shows sends them alone and closes the editor.
        pressMenu("Edit");
        toggleIndustries("Education", "Finance");
        // Save pressed while the editor is open sends only the industries; the wait then checks
        // that the editor fragment has left the frame.
        pressMenu("Save");
        TestSupport.waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder) instanceof EditIndustriesFragment));
        assertEquals("[3]", serverMember().getAsJsonObject("ProfessionalInfo").get("IndustryIds").toString());
        // A second Save on the profile itself ends editing, after which the field shows the new
        // industry's name.
        pressMenu("Save");
        waitForEdit();
        assertEquals("Finance", text(root, R.id.industriesTextView));

        // The photo: the picker's choice is uploaded, becomes the member's photo and shows.
        String before = String.valueOf(serverMember().get("Photo"));
        // The tap starts the picker for a result. The test registers teal.png's bytes under a
        // documents URI and hands that URI back as the result's data.
        root.findViewById(R.id.photoLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Uri chosen = Uri.parse("content://com.android.providers.media.documents/document/image%3A1000");
        shadowOf(main.getContentResolver()).registerInputStream(chosen, Files.newInputStream(Paths.get("stubs/server/images/teal.png")));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // The initials disappear once the picked photo has been uploaded and shown, so their
        // hiding marks the end of the upload.
        TestSupport.waitFor(() -> root.findViewById(R.id.initialsTextView).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.profileImageView).getVisibility());
        assertNotEquals(before, String.valueOf(serverMember().get("Photo")));

        // Leaving the profile hides the action bar again.
        main.onBackPressed();
        // Idling lets the back navigation complete before the test checks that the profile view is
        // gone.
        shadowOf(main.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.industriesTextView));
        assertFalse(main.getSupportActionBar().isShowing());
    }

    /** Back from the industries editor drops the unsaved choice: the next Save keeps the member's industries. */
    @Test
    public void backFromIndustriesDiscardsTheChoice() throws Exception {
        View root = openProfile("bob@example.com", "Passw0rd!");
        pressMenu("Edit");
        toggleIndustries("Education", "Retail");
        // Back closes the editor without keeping the toggles, so the later Save sends Bob's
        // original [1], not Retail.
        main.onBackPressed();
        TestSupport.waitFor(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder) instanceof EditIndustriesFragment));
        pressMenu("Save");
        waitForEdit();
        assertEquals("[1]", serverMember().getAsJsonObject("ProfessionalInfo").get("IndustryIds").toString());
        assertEquals("Education", text(root, R.id.industriesTextView));
    }

    /** A guest sees the profile read-only: no action bar or Edit, no photo change. */
    @Test
    public void guestCannotEdit() {
        // For a guest the action bar stays hidden, so there is no Edit item, no photo click and no
        // editable field.
        View root = openProfile("guest@example.com", "guest1");
        assertFalse(main.getSupportActionBar().isShowing());
        assertNull(menu().findItem(R.id.actionEdit));
        assertFalse(root.findViewById(R.id.photoLayout).hasOnClickListeners());
        assertEquals(InputType.TYPE_NULL, ((EditText) root.findViewById(R.id.phoneNumberEditText)).getInputType());
        assertEquals(InputType.TYPE_NULL, ((EditText) root.findViewById(R.id.websiteEditText)).getInputType());
    }

    /** A photo kept on another host is fetched there without the member's access token. */
    @Test
    public void aPhotoOnAnotherHostGetsNoAccessToken() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/images/teal.png"));
        // Index 0 only marks that a request arrived, because a missing header and a request not
        // yet made would both leave index 1 null; Headers.getFirst returns null when the header is
        // absent.
        String[] authorization = {null, null};
        // Port 0 lets the system pick a free port, which is read back below to build the photo
        // URL.
        HttpServer other = HttpServer.create(new InetSocketAddress(0), 0);
        other.createContext("/", exchange -> {
            authorization[0] = "asked";
            authorization[1] = exchange.getRequestHeaders().getFirst("Authorization");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        other.start();
        try {
            String url = "http://localhost:" + other.getAddress().getPort() + "/bob.png";
            // The stub server's private member list is edited through reflection before sign-in,
            // so Bob's fetched member carries a photo whose every URL points at the other host.
            Field members = ApiStubServer.class.getDeclaredField("members");
            members.setAccessible(true);
            for (JsonElement m : (Iterable<JsonElement>) members.get(TestSupport.server)) {
                if (!m.getAsJsonObject().get("Email").getAsString().equals("bob@example.com")) continue;
                m.getAsJsonObject().add("Photo", JsonParser.parseString("{\"Id\":900,\"AssetType\":1,\"ThumbnailURL\":\"" + url
                        + "\",\"MediaURL\":\"" + url + "\",\"Images\":[{\"Url\":\"" + url + "\",\"Width\":64,\"Height\":64}]}"));
            }
            openProfile("bob@example.com", "Passw0rd!");
            TestSupport.waitFor(() -> authorization[0] != null);
            assertNull(authorization[1]);
        } finally {
            // The other server is stopped with no delay in finally, so a failed assertion does not
            // leave it bound.
            other.stop(0);
        }
    }
}

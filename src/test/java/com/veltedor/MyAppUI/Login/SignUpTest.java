/*
 * Robolectric tests of the sign-up and forgot-password screens against the test server. form()
 * fills the sign-up fields in a fixed order (email, password, confirmation, registration code,
 * first name, last name, phone) and leaves any later field empty. submit() taps Sign up and
 * returns the dialog's message. The tests either wait for authorizedMemberLayout to show or turn
 * off allowsAuthorizationCode, and then read the server's recorded registrations to see what was
 * sent.
 */
package com.veltedor.MyAppUI.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    private SignUpActivity form(String... fields) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        int[] ids = {R.id.editTextEmail, R.id.editTextPassword, R.id.editTextConfirmPassword, R.id.registrationCodeEditText,
                R.id.firstNameEditText, R.id.lastNameEditText, R.id.phoneNumberEditText};
        // Fields past the number of arguments keep their empty text; more than seven arguments
        // would run past the end of ids.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) signUp.findViewById(ids[i])).setText(fields[i]);
        }
        return signUp;
    }

    private String submit(SignUpActivity signUp) {
        ShadowDialog.reset();
        signUp.findViewById(R.id.buttonSignUp).performClick();
        return TestSupport.message(TestSupport.dialog());
    }

    @Test
    public void signUpWithTheOrganizationsCodeAddsTheMember() {
        SignUpActivity signUp = form("new@example.com", "secret1", "secret1", "RIVER-2024", "Nina", "North", "2175550199");
        TestSupport.waitFor(() -> signUp.findViewById(R.id.authorizedMemberLayout).isShown());
        String message = submit(signUp);
        assertTrue(message, message.contains("new@example.com"));
        // The first recorded registration body carries the code and names under the JSON keys
        // AuthorizationCode and FirstName.
        JsonObject registered = TestSupport.server.registrations().get(0);
        assertEquals("RIVER-2024", registered.get("AuthorizationCode").getAsString());
        assertEquals("Nina", registered.get("FirstName").getAsString());

        // OK on the success dialog leads back to LoginActivity.
        TestSupport.dialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.next(signUp, LoginActivity.class);
    }

    @Test
    public void signUpWithoutCodesRegistersTheEmail() {
        TestSupport.server.allowsAuthorizationCode = false;
        SignUpActivity signUp = form("carol@example.com", "secret1", "secret1");
        assertTrue(submit(signUp).contains("carol@example.com"));
        assertEquals("carol@example.com", TestSupport.server.registrations().get(0).get("Email").getAsString());
    }

    @Test
    public void theFormIsCheckedBeforeAnyCall() {
        SignUpActivity noCode = form("new@example.com", "a", "a");
        TestSupport.waitFor(() -> noCode.findViewById(R.id.authorizedMemberLayout).isShown());
        // With codes allowed, a missing code is reported first, and a missing first and last name
        // next.
        assertEquals("Please enter your registration code.", submit(noCode));
        assertEquals("Please enter your first and last name.", submit(form("new@example.com", "a", "a", "CODE")));

        // With codes off, the remaining checks cover the email, the passwords and the phone, where
        // "12" is refused.
        TestSupport.server.allowsAuthorizationCode = false;
        assertEquals("\"new@\" is not a valid email address.", submit(form("new@", "a", "a")));
        assertEquals("The passwords do not match.", submit(form("new@example.com", "a", "b")));
        assertEquals("Please enter a password.", submit(form("new@example.com", "", "")));
        assertEquals("Please enter a valid phone number.", submit(form("new@example.com", "a", "a", "", "", "", "12")));
        // None of the refused forms reached the server.
        assertTrue(TestSupport.server.registrations().isEmpty());
    }

    @Test
    public void policyTermsAndGuestLoginRequest() {
        SignUpActivity signUp = form();
        signUp.findViewById(R.id.buttonPrivacyPolicy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = signUp.findViewById(R.id.webViewContent);
        assertEquals("file:///android_asset/PrivacyPolicy.html", shadowOf(page).getLastLoadedUrl());
        // Pops the policy page so that the terms page loads into a new webViewContent.
        signUp.getSupportFragmentManager().popBackStackImmediate();
        signUp.findViewById(R.id.buttonTermsOfService).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/TermsOfService.html", shadowOf((WebView) signUp.findViewById(R.id.webViewContent)).getLastLoadedUrl());

        signUp.findViewById(R.id.requestGuestLoginButton).performClick();
        // The started intent carries the email intent in EXTRA_INTENT, and its recipient and
        // subject are read from there.
        Intent email = shadowOf(signUp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("guestaccess@app.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Request for an app login", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void forgotPasswordSendsTheEmail() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.editTextEmail)).setText("bob@example.com");
        forgot.findViewById(R.id.sendButton).performClick();
        Dialog sent = TestSupport.dialog();
        assertEquals("We have sent password reset instructions to bob@example.com.", TestSupport.message(sent));
        // The server received the address under the key username.
        assertEquals("bob@example.com", TestSupport.server.forgotPasswordRequests().get(0).get("username").getAsString());
        sent.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the sent dialog finishes the screen.
        assertTrue(forgot.isFinishing());
    }
}

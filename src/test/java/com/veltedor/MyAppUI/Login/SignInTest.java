/*
 * Robolectric tests of email sign-in against the test server. One test checks what a successful
 * sign-in stores in LocalCacheManager. The other types refused credentials into LoginActivity and
 * checks each error dialog and where its OK button leads. tryToSignIn resets the recorded dialogs,
 * fills both fields, taps login and returns the dialog that follows.
 */
package com.veltedor.MyAppUI.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    @Test
    public void signInOpensTheTabBarAndRemembersTheMember() {
        LocalCacheManager.setShowWelcomeScreen("1");
        TestSupport.signIn("bob@example.com", "Passw0rd!");
        // After sign-in the cache holds the member's organization id, the remember-me flag and a
        // non-empty refresh token.
        assertEquals(1, LocalCacheManager.getOrganizationId());
        assertTrue(LocalCacheManager.getRememberMe());
        assertTrue(LocalCacheManager.getRefreshToken().length() > 0);
    }

    private Dialog tryToSignIn(LoginActivity login, String email, String password) {
        // Resetting first means TestSupport.dialog returns this attempt's dialog rather than an
        // earlier one.
        ShadowDialog.reset();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return TestSupport.dialog();
    }

    @Test
    public void refusedSignInsSayWhy() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // An invalid email is refused before any call.
        assertEquals("\"bob@\" is not a valid email address.", TestSupport.message(tryToSignIn(login, "bob@", "x")));
        // No access token was stored by the refused attempt.
        assertEquals("", LocalCacheManager.getAccessToken());

        Dialog wrongPassword = tryToSignIn(login, "bob@example.com", "wrong");
        // Only checks that the message mentions the password, and prints the full message if it
        // does not.
        assertTrue(TestSupport.message(wrongPassword), TestSupport.message(wrongPassword).toLowerCase().contains("password"));
        wrongPassword.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on this dialog keeps the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Not registered: OK leads to sign-up with the typed email.
        tryToSignIn(login, "carol@example.com", "anything").findViewById(android.R.id.button1).performClick();
        SignUpActivity signUp = TestSupport.next(login, SignUpActivity.class);
        assertEquals("carol@example.com", ((EditText) signUp.findViewById(R.id.editTextEmail)).getText().toString());
    }
}

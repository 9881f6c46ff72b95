/*
 * Robolectric tests of the signed-out launch screen against the test server. launch() builds the
 * screen and waits until the themed overlay colour arrives, and dialogOf picks out the dialog
 * owned by one given screen. The tests cover the version checks (none, recommended, minimum),
 * automatic sign-in from a stored refresh token when remember-me is set, and a five-tap gesture
 * plus a code that switches the API environment. A last test checks that a screen destroyed while
 * offline shows no dialog once the network returns. Server fields and cache values set early in a
 * test carry over to later launches in it, so the order of steps matters.
 */
package com.veltedor.MyAppUI.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /** Launches the signed-out screen and waits until the tenant's theme (overlay #99000000) is on it. */
    private LoggedOutActivity launch() {
        // Clears the recorded dialogs so that later dialog checks only see dialogs from this
        // launch.
        ShadowDialog.reset();
        LoggedOutActivity activity = Robolectric.buildActivity(LoggedOutActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.frameLayoutLoginBackground);
        // The overlay colour is applied only once the theme has come back from the server, so the
        // screen is returned in its themed state.
        TestSupport.waitFor(() -> ((ColorDrawable) overlay.getBackground()).getColor() == 0x99000000);
        return activity;
    }

    /** Waits for the dialog that this screen shows; a screen launched before may still answer late with its own. */
    private static Dialog dialogOf(LoggedOutActivity screen) {
        // A one-slot array lets the lambda store the dialog it finds, because captured locals must
        // be effectively final.
        Dialog[] dialog = new Dialog[1];
        TestSupport.waitFor(() -> (dialog[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && !(d instanceof ProgressDialog)
                        && ((ContextWrapper) d.getContext()).getBaseContext() == screen)
                .findFirst().orElse(null)) != null);
        return dialog[0];
    }

    @Test
    public void launchAppliesTheThemeAndChecksTheVersion() {
        LoggedOutActivity current = launch();
        // A second of idle time gives any version dialog room to appear; with the server's default
        // versions none may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(current.findViewById(R.id.signInWithEmailButton).isShown());
        assertTrue(current.findViewById(R.id.signUpButton).isShown());

        // With this recommended version the test expects an optional update offering Update and
        // Not now.
        TestSupport.server.recommendedVersion = "2.4.0";
        Dialog recommended = dialogOf(launch());
        assertEquals("Update", ((android.widget.Button) recommended.findViewById(android.R.id.button1)).getText().toString());
        assertEquals("Not now", ((android.widget.Button) recommended.findViewById(android.R.id.button2)).getText().toString());
        // Not now dismisses the dialog; the recommended version stays set on the server for the
        // next launch.
        recommended.findViewById(android.R.id.button2).performClick();

        // With a minimum version set as well, the dialog has no negative button, and accepting it
        // leaves the sign-in and sign-up buttons hidden.
        TestSupport.server.minimumVersion = "2.3.165";
        LoggedOutActivity outdated = launch();
        Dialog required = dialogOf(outdated);
        assertFalse(required.findViewById(android.R.id.button2).isShown());
        required.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(outdated.findViewById(R.id.signInWithEmailButton).isShown());
        assertFalse(outdated.findViewById(R.id.signUpButton).isShown());
    }

    @Test
    public void theNextLaunchSignsInWithTheStoredRefreshToken() {
        LocalCacheManager.setShowWelcomeScreen("1");
        TestSupport.signIn("bob@example.com", "Passw0rd!");
        // Clearing the access token leaves only the refresh token saved by signIn, so the launch
        // must use it to reach the tab bar.
        LocalCacheManager.setAccessToken("");

        assertTrue(TestSupport.next(launch(), MainTabBarActivity.class).findViewById(R.id.navigation).isShown());

        // Without remember me the next launch stays signed out.
        LocalCacheManager.setRememberMe(false);
        LocalCacheManager.setAccessToken("");
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The access token is still empty, so no refresh happened without remember-me.
        assertEquals("", LocalCacheManager.getAccessToken());
    }

    @Test
    public void fiveTapsAndTheCodeChooseTheApiEnvironment() {
        LoggedOutActivity activity = launch();
        // Five taps on the background open the code prompt.
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.frameLayoutLoginBackground).performClick();
        }
        AlertDialog code = (AlertDialog) TestSupport.dialog();
        // editText searches the dialog's view tree for its input field.
        editText(code.getWindow().getDecorView()).setText("SECURITY_CODE_PLACEHOLDER");
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the code dialog has been replaced before reading the environment list.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != code);

        AlertDialog environments = (AlertDialog) TestSupport.dialog();
        // Item 1 is Staging; choosing it changes the base API URL and clears the stored refresh
        // token.
        shadowOf(environments.getListView()).performItemClick(1);
        assertEquals(ApiConstants.ApiEnvironment.Staging, ApiConstants.Services.getApiEnvironment());
        assertEquals("https://apiv2staging.api-host.example/api/", ApiConstants.Services.baseApiUrl());
        assertEquals("", LocalCacheManager.getRefreshToken());
    }

    @Test
    public void aScreenClosedWhileOfflineStaysClosedOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the screen shows a ProgressDialog instead of calling the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowDialog.reset();
        ActivityController<LoggedOutActivity> offline = Robolectric.buildActivity(LoggedOutActivity.class).setup();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        // The screen is destroyed while still offline; the dialog count taken after that is the
        // baseline.
        offline.pause().stop().destroy();
        int shown = ShadowDialog.getShownDialogs().size();

        // A recommended version would produce a dialog, so any dialog from the destroyed screen
        // would change the count.
        TestSupport.server.recommendedVersion = "2.4.0";
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Both the main looper and wall-clock time are advanced, so delayed posts and background
        // replies have time to arrive before the count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Feeds Firebase messages and tokens to the app's messaging service by hand under Robolectric and
 * checks what a signed-in member sees. Incoming texts become alert dialogs over the tab bar, and
 * repeated or blank texts are dropped. A new token is posted to the stub server, and a
 * notification tap opens the notifications list only once. The helpers build a data-only message,
 * read back the dialog messages of one activity and count NotificationsFragment instances, and
 * each check is polled through TestSupport.waitFor.
 */
package com.veltedor.MyAppUI.PushNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.News.NewsFeedTest;
import com.veltedor.MyAppUI.News.NotificationsFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

/** J36: push messages, the notification tap, the channel and the device token. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Before
    public void setUp() {
        // Replaces any earlier stub server with a new one, points the app at it and logs out, so
        // one test's registrations and session never reach the next.
        TestSupport.useServer();
    }

    /**
     * Builds a data-only message: the text sits under the key "message" and there is no
     * notification part, so the service has to take it from the data map.
     */
    static RemoteMessage data(String message) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", message).build();
    }

    /** Messages of the alerts shown so far over the given screen. */
    static List<String> alerts(Activity main) {
        // A dialog's context is unwrapped one level and compared by identity with the activity,
        // which drops dialogs shown over other screens; a null message becomes the string "null".
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof android.app.AlertDialog && ((ContextWrapper) d.getContext()).getBaseContext() == main)
                .map(d -> String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage())).collect(Collectors.toList());
    }

    /**
     * Counts only the top-level fragments of the activity's manager at this moment: 1 means the
     * list is open, 0 closed, and 2 would mean it was opened twice.
     */
    static long notificationLists(MainTabBarActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NotificationsFragment).count();
    }

    @Test
    public void messageShowsAsAlertAndTheTokenReachesTheServer() {
        MainTabBarActivity main = NewsFeedTest.signIn("bob@example.com", "1");
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // Polls, idling the main looper, until the channel with the service's id exists, and fails
        // after 15 s if it never appears.
        TestSupport.waitFor(() -> notifications.getNotificationChannel(MyAppFirebaseMessagingService.NOTIFICATION_CHANNEL_ID) != null);

        // Robolectric runs the service's onCreate; its callbacks are then called directly on the
        // test thread instead of through Firebase.
        MyAppFirebaseMessagingService service = Robolectric.buildService(MyAppFirebaseMessagingService.class).create().get();
        service.onMessageReceived(data("Swim lessons move to 4 PM."));
        TestSupport.waitFor(() -> alerts(main).contains("Swim lessons move to 4 PM."));

        service.onNewToken("fcm-token-1");
        TestSupport.waitFor(() -> TestSupport.server.deviceRegistrations().size() == 1);
        JsonObject registration = TestSupport.server.deviceRegistrations().get(0);
        assertEquals("fcm-token-1", registration.get("Token").getAsString());
        assertEquals(1, registration.get("OrganizationId").getAsInt());
    }

    @Test
    public void repeatsAndEmptyMessagesShowNoAlert() {
        MainTabBarActivity main = NewsFeedTest.signIn("bob@example.com", "1");
        MyAppFirebaseMessagingService service = Robolectric.buildService(MyAppFirebaseMessagingService.class).create().get();
        // The same text twice and then an empty one: at most one alert for the text may appear,
        // and none for the empty string.
        service.onMessageReceived(data("Gates open at 8."));
        service.onMessageReceived(data("Gates open at 8."));
        service.onMessageReceived(data(""));
        // A notification payload's body wins over the data.
        Bundle payload = new Bundle();
        // Setting gcm.n.e to "1" makes the bundle carry a notification part whose body is "Bring a
        // towel.", while "message" stays in the data map.
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.body", "Bring a towel.");
        payload.putString("message", "ignored");
        service.onMessageReceived(new RemoteMessage(payload));
        // Waiting on the last message's alert gives the earlier ones the same looper turns before
        // the counts are taken.
        TestSupport.waitFor(() -> alerts(main).contains("Bring a towel."));
        List<String> shown = alerts(main);
        assertEquals(1, shown.stream().filter("Gates open at 8."::equals).count());
        assertEquals(0, shown.stream().filter(m -> m.isEmpty() || m.equals("ignored")).count());
    }

    @Test
    public void notificationTapOpensTheListOnce() throws Exception {
        NewsFeedTest.signIn("bob@example.com", "1");
        Intent tap = new Intent("push_notification_click_action");
        // The click action's intent goes to the signed-out entry screen, which has to hand over to
        // the tab bar.
        LoggedOutActivity start = Robolectric.buildActivity(LoggedOutActivity.class, tap).setup().get();
        MainTabBarActivity main = TestSupport.next(start, MainTabBarActivity.class);
        TestSupport.waitFor(() -> notificationLists(main) == 1);

        // Back on the feed, a refresh leaves the list closed.
        main.onBackPressed();
        TestSupport.waitFor(() -> notificationLists(main) == 0);
        // Leaving the app and coming back doesn't open it again either.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        TestSupport.pullToRefresh(main);
        NewsFeedTest.feed(main, 10);
        // A check that nothing happens needs a fixed wait, so the looper is kept idling for 1.5 s,
        // time for a late reopen to show up.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, notificationLists(main));
        assertNotNull(main.findViewById(R.id.newsListView));
    }
}

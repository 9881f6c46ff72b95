/*
 * Receives Firebase Cloud Messaging tokens and messages, and turns each new message body into an
 * in-app local broadcast. createChannelAndHandleNotifications registers a high-importance
 * notification channel and stores the given context in a static field. onNewToken hands each new
 * registration token to the login code. onMessageReceived takes the message body, drops a repeat
 * of the same body within two seconds, and broadcasts the rest under the PushNotificationReceived
 * action with a "body" extra.
 */
package com.veltedor.MyAppUI.PushNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.LoginUtilities;

import java.util.Objects;

public class MyAppFirebaseMessagingService extends FirebaseMessagingService {
    public static final String NOTIFICATION_CHANNEL_ID = "nh-demo-channel-id";
    public static final String NOTIFICATION_CHANNEL_NAME = "Notification Hubs Demo Channel";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "Notification Hubs Demo Channel";
	
    static Context ctx;
    public static final String PushNotificationReceived = "PushNotificationReceived";
    public static final String NotificationClicked = "push_notification_click_action";
    private String lastBodyReceived;
    private long lastTimeReceived;

    public static void createChannelAndHandleNotifications(Context ctx) {
    	MyAppFirebaseMessagingService.ctx = ctx;
        // Creating a channel whose ID already exists does not add a second one, so this can run at
        // every start.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
        channel.setShowBadge(true);
        ctx.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

	@Override
	public void onNewToken(String token) {
	    LoginUtilities.fcmRegistrationComplete(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
	    if (message != null) {
	        // Uses the notification payload's body when there is one; data-only messages fall back
	        // to the "message" data key, which may be absent and give null.
	        String body = message.getNotification() != null? message.getNotification().getBody() : message.getData().get("message");
	        long now = System.currentTimeMillis();
	        // A body is broadcast only if it differs from the last one or at least 2000 ms have
	        // passed. For example, with the same body first seen at 1000, a repeat at 2500 is
	        // dropped (1000 > 500), while a repeat at 3000 passes (1000 <= 1000).
	        if (!Objects.equals(lastBodyReceived, body) || lastTimeReceived <= now - 2000) {
	            // The body and time are recorded even when the body is null or empty, so those
	            // also reset the repeat window.
	            lastBodyReceived = body;
                lastTimeReceived = now;
    	        if (body != null && !body.isEmpty()) {
    		        Intent intent = new Intent(PushNotificationReceived);
    		        intent.putExtra("body", body);
    		        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
    	        }
            }
        }
	}
}

package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.PushNotificationService;
import com.veltedor.MyAppAPI.Utilities.AppContext;

/**
 * Keeps the device's push token (in AppContext.pnsTokenString) registered with the server for the
 * signed-in member.
 */
public class PushNotificationManager {

    /**
     * Stores a new token and registers it when a member is signed in.
     */
    public static void updatePnsToken(String token) {
        AppContext.pnsTokenString = token == null ? "" : token;
        reRegisterCurrentPnsToken();
    }

    /**
     * Registers the stored token again, e.g. after the member's notification settings changed.
     * Does nothing without a token or a signed-in member.
     */
    public static void reRegisterCurrentPnsToken() {
        if (AppContext.pnsTokenString.isEmpty() || LocalCacheManager.getAccessToken().isEmpty()) {
            return;
        }

        PushNotificationService.registerDevice(AppContext.pnsTokenString, new ApiServiceCallback<GenericJsonSerializableObject>() {});
    }
}

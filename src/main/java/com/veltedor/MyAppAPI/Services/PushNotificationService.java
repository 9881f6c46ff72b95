package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Notification;

/**
 * Requests for the member's notifications and for registering this device for push messages.
 */
public class PushNotificationService {

    /**
     * The latest notifications, at most numberOfItemsToReturn; includeEmail also counts those sent
     * by email.
     */
    public static void getRecentNotifications(int numberOfItemsToReturn, boolean includeEmail, ApiServiceCollectionCallback<Notification> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.recentNotificationsUrl(numberOfItemsToReturn, includeEmail), HttpRequestType.GET, true, callback);
    }

    /**
     * Registers the device's Firebase Cloud Messaging token for the signed-in member.
     */
    public static void registerDevice(String token, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Token", token);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.registerAPNSTokenUrl(), HttpRequestType.POST, postData, true, callback);
    }
}

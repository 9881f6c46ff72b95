package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;

/**
 * Sends usage events to the server's userActions endpoint.
 */
public class StatisticsService {

    /**
     * Posts one user action. keyValuePairs alternate key and value, e.g. "SharedTo", "1"; they go
     * in "Values" as an object, and a key without a value is dropped. The outcome is not reported.
     */
    public static void logEvent(StatisticsManager.ActionType actionType, int id, String... keyValuePairs) {
        JsonObject values = new JsonObject();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            values.addProperty(keyValuePairs[i], keyValuePairs[i + 1]);
        }

        JsonObject postData = new JsonObject();
        postData.addProperty("ActionType", actionType.getValue());
        postData.addProperty("Id", id);
        postData.addProperty("DeviceType", StatisticsManager.DeviceType.Android.getValue());
        postData.add("Values", values);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.userActionsUrl(), HttpRequestType.POST, postData, true, new ApiServiceCallback<GenericJsonSerializableObject>() {});
    }
}

package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.CheckOutActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This class holds all the web api request for the CheckOut web api controller.
 */
@SuppressWarnings("unused, unchecked")
public class CheckOutService {

    /**
     * Adds a CheckOutActivity of the given CheckInCheckOutActivityType for each of the child ids and
     * returns them as a collection to the callback.
     * @param childIds  the list of childIds to create the CheckOutActivity models from
     * @param type  the CheckInCheckOutActivityType to be used for the created CheckOutActivity models
     * @param callback  the callback to notify when the request is complete and has the List<CheckOutActivity>
     */
    public static void readyForCheckOut(List<Integer> childIds, CheckOutActivity.CheckInCheckOutActivityType type, ApiServiceCollectionCallback<CheckOutActivity> callback) {
        // Each id becomes a JSON number; an empty list sends an empty ChildIds array.
        JsonArray childIdsArray = new JsonArray();
        for (Integer childId : childIds) {
            childIdsArray.add(childId);
        }

        JsonObject jsonObject = new JsonObject();

        // The activity type is sent as its getValue() form, not its enum name.
        jsonObject.addProperty("Activity", type.getValue());
        jsonObject.add("ChildIds", childIdsArray);

        // The response must be a JSON array, or an object holding one under a key not starting
        // with "Error".
        ApiService.apiCollectionRequestWithJsonPostData(ApiConstants.Services.addCheckOutActivityUrl(),
                HttpRequestType.POST,
                jsonObject,
                true,
                callback);
    }

    /**
     * Adds a CheckOutActivity of the CheckInCheckOutActivityType of CheckOutScheduled for each of the child ids and
     * returns them as a collection to the callback.
     * @param childIds  the list of childIds to create the CheckOutActivity models from
     * @param scheduledDate  the date that the check out is scheduled for
     * @param callback  the callback to notify when the request is complete and has the List<CheckOutActivity>
     */
    public static void scheduleCheckOut(List<Integer> childIds, Date scheduledDate, ApiServiceCollectionCallback<CheckOutActivity> callback) {
        JsonArray childIdsArray = new JsonArray();
        for (Integer childId : childIds) {
            childIdsArray.add(childId);
        }

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("Activity", CheckOutActivity.CheckInCheckOutActivityType.CheckOutScheduled.getValue());
        jsonObject.add("ChildIds", childIdsArray);
        // No time zone is set, so the date is written in the device's default zone with no offset
        // or milliseconds. A new formatter per call avoids sharing SimpleDateFormat, which is not
        // thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        jsonObject.addProperty("ScheduledDate", dateFormat.format(scheduledDate));

        ApiService.apiCollectionRequestWithJsonPostData(ApiConstants.Services.addCheckOutActivityUrl(),
                HttpRequestType.POST,
                jsonObject,
                true,
                callback);
    }


    /**
     * Gets all the schedule check out activities and returns them as a collection to the callback
     * @param callback  the callback to notify when the request is complete and has the List<CheckOutActivity>
     */
    public static void getScheduledCheckOutActivities(ApiServiceCollectionCallback<CheckOutActivity> callback) {
        // The overload without a timeout passes -1, so the default connect timeout applies.
        ApiService.apiCollectionRequest(ApiConstants.Services.getScheduledCheckOutActivitiesUrl(),
                HttpRequestType.GET,
                true,
                callback);
    }

    /**
     * Deletes a CheckOutActivity with the id specified in the url and returns a GenericJsonSerializableObject
     * with CheckOutActivityId when the delete is complete
     * @param id  the id of the check out activity to delete
     * @param callback  the callback to notify when the request is complete and has the GenericJsonSerializableObject
     */
    public static void deleteCheckOutActivity(int id, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // The DELETE result is a single object, and no timeout is passed, so the default connect
        // timeout applies.
        ApiService.apiRequest(ApiConstants.Services.deleteCheckOutActivityUrl(id),
                HttpRequestType.DELETE,
                true,
                callback);
    }
}

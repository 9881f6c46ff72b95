/*
 * Forwards check-out requests unchanged to CheckOutService. These cover marking members ready,
 * scheduling a check-out time, listing scheduled activities and deleting an activity. Each one
 * passes the caller's callback straight through.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.CheckOutActivity;
import com.veltedor.MyAppAPI.Services.CheckOutService;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;

import java.util.Date;
import java.util.List;

public class CheckOutManager {

    /**
     * The activity type and member ids are passed on as given.
     */
    public static void readyForCheckOut(List<Integer> memberIds,
                                        CheckOutActivity.CheckInCheckOutActivityType activityType,
                                        ApiServiceCollectionCallback<CheckOutActivity> callback) {
        CheckOutService.readyForCheckOut(memberIds, activityType, callback);
    }

    public static void scheduleCheckOut(List<Integer> memberIds, Date checkOutTime, ApiServiceCollectionCallback<CheckOutActivity> callback) {
        CheckOutService.scheduleCheckOut(memberIds, checkOutTime, callback);
    }

    public static void getScheduledCheckOutActivities(ApiServiceCollectionCallback<CheckOutActivity> callback) {
        CheckOutService.getScheduledCheckOutActivities(callback);
    }

    public static void deleteCheckOutActivity(int checkOutActivityId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        CheckOutService.deleteCheckOutActivity(checkOutActivityId, callback);
    }
}

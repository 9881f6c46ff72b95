/*
 * Serves the event feed and adds or removes events from the user's own list, optionally mirroring
 * the change in the device calendar. getEvents first hands back the list kept from the last web
 * fetch, then refreshes it from EventsService. Adding and removing can route through a permission
 * request. In that case a new EventsManager acts as the requestor, and permissionGranted resumes
 * the work using the data bundled with the request. After the server accepts a change, the loaded
 * member's events are updated, then the calendar, then the callback runs.
 */
package com.veltedor.MyAppAPI.Managers;

import android.Manifest;
import android.content.Context;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.EventsService;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventsManager implements PermissionsHelper.PermissionRequestor {

    /**
     * Null until the first web fetch returns, and an empty list after a failed fetch.
     */
    private static List<Event> list;

    public static void getEvents(Date startDate, Date endDate, final ApiServiceCollectionCallback<Event> fromStorageCallback, final ApiServiceCollectionCallback<Event> fromWebCallback){
        // The storage callback runs synchronously and may receive null before any fetch has
        // completed.
        if(fromStorageCallback != null) fromStorageCallback.result(list, null);

        // Without a web callback, no request is made.
        if(fromWebCallback == null) return;

        EventsService.getEventsFeed(startDate, endDate, new ApiServiceCollectionCallback<Event>() {
            @Override
            public void result(List<Event> results, ApiServiceErrorInfo errorInfo) {
                if(errorInfo != null) {
                    // A failure replaces the stored list with an empty one, so the next storage
                    // read gets no stale events.
                    list = new ArrayList<>();
                    fromWebCallback.result(null, errorInfo);
                    return;
                }

                list = results;
                fromWebCallback.result(results, null);
            }
        });
    }

    public static void addToUserEvents(Context context, Event event, boolean storeToCalendar, ApiServiceCallback<Event> callback) {
        // The permission request is made only when a calendar write is wanted and the context can
        // handle it. Otherwise the work runs at once, and CalendarManager checks the permission
        // itself.
        if(storeToCalendar && context instanceof PermissionsHelper.PermissionRequestHandler){
            // Bundles the direction, event and callback so that permissionGranted can resume the
            // same action.
            EventsManagerPermissionData managerData = new EventsManagerPermissionData(true, event, callback);
            //request calendar read and write permissions, then perform the action
            PermissionsHelper.PermissionRequestHandler requestHandler = (PermissionsHelper.PermissionRequestHandler)context;
            requestHandler.requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, PermissionsHelper.REQUEST_CALENDAR_PERMISSION_CODE, new EventsManager(), managerData);
            return;
        }

        addToUserEventsWithPermissions(event, storeToCalendar, callback);
    }

    private static void addToUserEventsWithPermissions(final Event event, final boolean storeToCalendar, final ApiServiceCallback<Event> callback) {
        // The server change comes first. Member and calendar updates happen only after it
        // succeeds.
        EventsService.addToUserEvents(event.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo errorInfo) {
                if(errorInfo != null){
                    callback.result(null, errorInfo);
                    return;
                }

                MembersManager.getMember(new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member result, ApiServiceErrorInfo errorInfo) {
                        // A member that failed to load is left to the next fetch, which reflects the
                        // server's change.
                        if (result != null)
                            result.addUserEvent(event);
                        // The calendar write and the callback happen even when the member failed
                        // to load. The callback always reports the event with no error.
                        if (storeToCalendar){
                            CalendarManager.addEvent(event);
                        }
                        callback.result(event, null);
                    }
                }, null);

            }
        });
    }

    public static void removeFromUserEvents(Context context, Event event, boolean storeToCalendar, ApiServiceCallback<Event> callback) {
        if(storeToCalendar && context instanceof PermissionsHelper.PermissionRequestHandler){
            EventsManagerPermissionData managerData = new EventsManagerPermissionData(false, event, callback);
            //request calendar read and write permissions, then perform the action
            PermissionsHelper.PermissionRequestHandler requestHandler = (PermissionsHelper.PermissionRequestHandler)context;
            requestHandler.requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, PermissionsHelper.REQUEST_CALENDAR_PERMISSION_CODE, new EventsManager(), managerData);
            return;
        }

        removeFromUserEventsWithPermissions(event, storeToCalendar, callback);
    }

    private static void removeFromUserEventsWithPermissions(final Event event, final boolean storeToCalendar, final ApiServiceCallback<Event> callback) {
        // Same order as adding: server first, then the member, then the calendar.
        EventsService.removeFromUserEvents(event.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo errorInfo) {
                if(errorInfo != null){
                    callback.result(null, errorInfo);
                    return;
                }

                MembersManager.getMember(new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member result, ApiServiceErrorInfo errorInfo) {
                        if (result != null)
                            result.removeUserEvent(event);
                        if (storeToCalendar){
                            // The calendar removal matches by title, so every same-titled event in
                            // the chosen calendar is deleted.
                            CalendarManager.removeEvent(event);
                        }
                        callback.result(event, null);
                    }
                }, null);

            }
        });
    }

    //Implementation of the PermissionRequestor interface that we have to implement as a part of the caller
    @Override
    public void permissionGranted(int requestCode, Object managerData)
    {
        // Ignores other request codes and data it did not create.
        if(requestCode != PermissionsHelper.REQUEST_CALENDAR_PERMISSION_CODE || !(managerData instanceof EventsManagerPermissionData)) { return; } //wrong data, skip it

        EventsManagerPermissionData data = (EventsManagerPermissionData)managerData;
        if(data.addingToEvents){
            // Passes true because the permission request is only made when a calendar write was
            // asked for.
            addToUserEventsWithPermissions(data.event, true, data.callback);

        } else {
            removeFromUserEventsWithPermissions(data.event, true, data.callback);
        }
    }
}

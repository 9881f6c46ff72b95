package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Event;

/**
 * What EventsManager needs to finish adding or removing a member event once calendar permission
 * has been granted.
 */
class EventsManagerPermissionData {
    boolean addingToEvents;
    Event event;
    ApiServiceCallback<Event> callback;

    EventsManagerPermissionData(boolean addingToEvents, Event event, ApiServiceCallback<Event> callback) {
        this.addingToEvents = addingToEvents;
        this.event = event;
        this.callback = callback;
    }
}

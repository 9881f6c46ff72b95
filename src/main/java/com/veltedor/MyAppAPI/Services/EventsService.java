package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.NewsEvent;

import java.util.Date;

/**
 * Requests for events, the member's own events and the news feed.
 */
public class EventsService {

    /**
     * Gets the events between the two days, both sent as yyyy-MM-dd.
     */
    public static void getEventsFeed(Date from, Date to, ApiServiceCollectionCallback<Event> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.eventsFeedUrl(from, to), HttpRequestType.GET, true, callback);
    }

    /**
     * Adds the event to the member's events. POST and DELETE share the URL.
     */
    public static void addToUserEvents(int eventId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ApiService.apiRequest(ApiConstants.Services.updateUserEventsUrl(eventId), HttpRequestType.POST, true, callback);
    }

    public static void removeFromUserEvents(int eventId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ApiService.apiRequest(ApiConstants.Services.updateUserEventsUrl(eventId), HttpRequestType.DELETE, true, callback);
    }

    /**
     * Gets one page of the news feed; pages start at 0 and a page past the end is empty.
     */
    public static void getNewsEventsFeed(int pageIndex, int pageSize, ApiServiceCollectionCallback<NewsEvent> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.newsEventsFeedUrl(pageIndex, pageSize), HttpRequestType.GET, true, callback);
    }
}

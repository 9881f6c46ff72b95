/*
 * Reads one occurrence of a recurring event, with its start, end and RSVP link, from a JSON object
 * or from an array of them. Both dates come through getAsDateUtc because their keys hold UTC
 * times.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

/**
 * One occurrence of a recurring event. RecurrenceInfo.updateRecurrenceInfo sets endDate from
 * startDate and the event's duration once the event is read.
 */
public class RecurrenceDateInfo implements JsonSerializableObject<RecurrenceDateInfo>, JsonSerializableCollection<RecurrenceDateInfo> {
    public Date startDate;
    public Date endDate;
    public String rsvpLink;

    public RecurrenceDateInfo() {}

    @Override
    public RecurrenceDateInfo deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.startDate = jsonParseHelper.getAsDateUtc("StartDateUTC");
        // The value read here only holds until RecurrenceInfo.updateRecurrenceInfo runs for the
        // event.
        this.endDate = jsonParseHelper.getAsDateUtc("EndDateUTC");
        // rsvpLink is kept per occurrence, so each date can point to its own RSVP page.
        this.rsvpLink = jsonParseHelper.getAsString("RsvpLink");

        return this;
    }

    @Override
    public List<RecurrenceDateInfo> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, RecurrenceDateInfo.class);
    }
}

/*
 * Reads a notification's "Message" and "Date" from one JSON object, or a list of notifications
 * from an array, with JsonParseHelper doing the key lookups.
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
 * A notification sent to the member: its text and when it was sent.
 */
public class Notification implements JsonSerializableObject<Notification>, JsonSerializableCollection<Notification> {
    public String message;
    public Date date;

    public Notification() {}

    @Override
    public Notification deserialize(JsonObject jsonObject) {
        // With no object the notification keeps message and date null, and the same instance is
        // still returned.
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.message = jsonParseHelper.getAsString("Message");
        // date comes from getAsDate, while recurrence dates use getAsDateUtc for their UTC keys.
        this.date = jsonParseHelper.getAsDate("Date");

        return this;
    }

    @Override
    public List<Notification> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, Notification.class);
    }
}

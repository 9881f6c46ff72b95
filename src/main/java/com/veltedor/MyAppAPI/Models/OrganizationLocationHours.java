/*
 * Reads one opening-hours line from "DayText" and "TimeText". Both stay display strings and are
 * not parsed into days or times.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * One line of a location's opening hours, as display text, e.g. "Mon - Fri" and "9am - 5pm".
 */
public class OrganizationLocationHours implements JsonSerializableObject<OrganizationLocationHours>, JsonSerializableCollection<OrganizationLocationHours> {
    public String dayText;
    public String timeText;

    /**
     * The empty public constructor lets JsonParseHelper.deserializeArray create an instance for
     * each array element.
     */
    public OrganizationLocationHours() {}

    @Override
    public OrganizationLocationHours deserialize(JsonObject jsonObject) {
        // Null gives back this with both texts null, so a caller always gets an object.
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.dayText = jsonParseHelper.getAsString("DayText");
        this.timeText = jsonParseHelper.getAsString("TimeText");

        return this;
    }

    /**
     * Each element of the array becomes its own instance, and the receiving instance is not
     * changed.
     */
    @Override
    public List<OrganizationLocationHours> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, OrganizationLocationHours.class);
    }
}

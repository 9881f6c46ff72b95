/*
 * Fills a sponsor category, including its nested sponsor list, from JSON, and turns a JSON array
 * into a list of categories.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A group of sponsors. Sponsors of a category that can display detailed info open a detail page.
 */
public class SponsorCategory implements JsonSerializableObject<SponsorCategory>, JsonSerializableCollection<SponsorCategory> {
    public String name;
    public boolean canDisplayDetailedInfo;
    public List<Sponsor> sponsors;

    /**
     * Kept public and argument-free so deserializeArray can create categories with
     * clazz.newInstance.
     */
    public SponsorCategory() {}

    @Override
    public SponsorCategory deserialize(JsonObject jsonObject) {
        // With a null object, sponsors stays null; otherwise it is always a list.
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.name = jsonParseHelper.getAsString("Name");
        this.canDisplayDetailedInfo = jsonParseHelper.getAsBoolean("CanDisplayDetailedInfo");
        // The new Sponsor only reaches deserializeCollection; a missing or non-array "Sponsors"
        // gives an empty list.
        this.sponsors = new Sponsor().deserializeCollection(jsonParseHelper.getAsArray("Sponsors"));

        return this;
    }

    @Override
    public List<SponsorCategory> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, SponsorCategory.class);
    }
}

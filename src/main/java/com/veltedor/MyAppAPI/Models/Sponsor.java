/*
 * Fills a sponsor model from one JSON object, and turns a JSON array into a list of such models,
 * reading every key through JsonParseHelper.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A sponsor of the organization, with its logo and an optional offer image.
 */
public class Sponsor implements JsonSerializableObject<Sponsor>, JsonSerializableCollection<Sponsor> {
    public int id;
    public String name;
    public String description;
    public String websiteUrl;
    public ImageAsset logo;
    public ImageAsset offerImage;

    /**
     * deserializeArray creates each list element with clazz.newInstance, which needs this public
     * no-argument constructor.
     */
    public Sponsor() {}

    @Override
    public Sponsor deserialize(JsonObject jsonObject) {
        // A null object leaves all fields untouched; this is still returned.
        if (jsonObject == null) {
            return this;
        }

        // Missing, null or mistyped keys read as "", 0 or null rather than throwing.
        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.name = jsonParseHelper.getAsString("Name");
        this.description = jsonParseHelper.getAsString("Description");
        this.websiteUrl = jsonParseHelper.getAsString("WebsiteUrl");
        this.logo = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Logo"));
        this.offerImage = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("OfferImage"));

        return this;
    }

    @Override
    public List<Sponsor> deserializeCollection(JsonArray jsonArray) {
        // Ignores this instance's fields; a null array gives an empty list and non-object elements
        // are skipped.
        return JsonParseHelper.deserializeArray(jsonArray, Sponsor.class);
    }
}

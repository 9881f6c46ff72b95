/*
 * Holds a product's name, organization type name, description, feature bit flags and feature
 * strings, all filled from JSON by deserialize, which the JSON constructor calls. The feature
 * strings come from a second JSON document stored as text in the FeatureJson field.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <b>Product represents the data present in the product</b><br>
 * Use static int fields to interpret the feature flag.<br>
 * Do not instantiate directly.
 */

public class Product implements JsonSerializableObject<Product> {

    /**
     * Each constant is one distinct bit, so several combine in featureFlags and are tested with a
     * bitwise AND; for example 24 means HoursOfOperation and GuestLoginPassword.
     */
    public static int ProfessionalInfo = 1;
    public static int Sponsor = 2;
    public static int Staff = 4;
    public static int HoursOfOperation = 8;
    public static int GuestLoginPassword = 16;
    public static int GuestLoginAnonymous = 32;
    public static int DisplayMemberList = 64;

    public String name;
    public int featureFlags;
    public String organizationTypeName;
    public String description;
    private Map<String, String> featureStrings;

    public Product(){
        super();
    }

    public Product(JsonObject productJson){
        super();
        this.deserialize(productJson);
    }

    @Override
    public Product deserialize(JsonObject productJson) {

        if(productJson == null){
            return this;
        }
        JsonParseHelper productHelper = new JsonParseHelper(productJson);
        this.name = productHelper.getAsString("Name");
        this.organizationTypeName = productHelper.getAsString("OrganizationTypeName");
        this.description = productHelper.getAsString("Description");
        this.featureFlags = productHelper.getAsInt("FeatureFlags");
        // Replacing the map before parsing means a missing or bad FeatureJson leaves it empty
        // rather than holding entries from an earlier call.
        this.featureStrings = new HashMap<String, String>();
        try {
            String featureJson = productHelper.getAsString("FeatureJson");
            // Text that is not a JSON object, or an entry value Gson cannot read as a string,
            // throws into the catch below; entries copied before that point stay in the map.
            JsonObject features = new JsonParser().parse(featureJson).getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = features.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                String value = entry.getValue().getAsString();
                this.featureStrings.put(entry.getKey(), value);
            }
        } catch (Exception e){
            // Exception gets thrown if no json string. Ignore
        }
        return this;
    }
}

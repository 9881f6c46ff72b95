package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

/**
 * The server's answer to the version check: whether this app version must or should be updated,
 * and the message to show.
 */
public class CheckVersionModel implements JsonSerializableObject<CheckVersionModel> {
    public boolean isUpdateRequired;
    public boolean isUpdateRecommended;
    public String message;

    public CheckVersionModel() {}

    @Override
    public CheckVersionModel deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.isUpdateRequired = jsonParseHelper.getAsBoolean("IsUpdateRequired");
        this.isUpdateRecommended = jsonParseHelper.getAsBoolean("IsUpdateRecommended");
        this.message = jsonParseHelper.getAsString("Message");

        return this;
    }
}

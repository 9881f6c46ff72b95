package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

/**
 * The result of a plain registration. registerStatus is a format string with one %s for the
 * email address.
 */
public class SimpleRegisterResult implements JsonSerializableObject<SimpleRegisterResult> {
    public String registerStatus;

    public SimpleRegisterResult() {}

    @Override
    public SimpleRegisterResult deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.registerStatus = jsonParseHelper.getAsString("RegisterStatus");

        return this;
    }
}

package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;

/**
 * Holds a response object as raw JSON, for responses that have no model of their own. Callers read
 * it with JsonParseHelper.
 */
public class GenericJsonSerializableObject implements JsonSerializableObject<GenericJsonSerializableObject> {
    public JsonObject jsonObject = new JsonObject();

    public GenericJsonSerializableObject() {}

    @Override
    public GenericJsonSerializableObject deserialize(JsonObject jsonObject) {
        if (jsonObject != null) {
            this.jsonObject = jsonObject;
        }
        return this;
    }
}

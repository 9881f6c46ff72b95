package com.veltedor.MyAppAPI.Interfaces;

import com.google.gson.JsonObject;

/**
 * A model filled from one JSON object. Implementations need a public no-argument constructor.
 */
public interface JsonSerializableObject<T> {
    T deserialize(JsonObject jsonObject);
}

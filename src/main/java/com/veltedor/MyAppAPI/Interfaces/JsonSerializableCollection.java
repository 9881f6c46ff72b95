package com.veltedor.MyAppAPI.Interfaces;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * A model that can turn a JSON array into a list of itself.
 */
public interface JsonSerializableCollection<T> {
    List<T> deserializeCollection(JsonArray jsonArray);
}

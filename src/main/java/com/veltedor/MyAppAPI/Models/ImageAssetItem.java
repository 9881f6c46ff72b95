/*
 * Reads one size entry of an image asset from its "Url", "Width" and "Height" keys, either singly
 * or as a whole array through JsonParseHelper.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * One stored size of an image asset: its url and pixel size.
 */
public class ImageAssetItem implements JsonSerializableObject<ImageAssetItem>, JsonSerializableCollection<ImageAssetItem> {
    public String url;
    public int width;
    public int height;

    public ImageAssetItem() {}

    @Override
    public ImageAssetItem deserialize(JsonObject jo) {
        // Null input returns the object untouched, so width and height stay 0 and url stays null.
        if (jo == null)
            return this;

        JsonParseHelper helper = new JsonParseHelper(jo);

        url = helper.getAsString("Url");
        width = helper.getAsInt("Width");
        height = helper.getAsInt("Height");

        return this;
    }

    /**
     * Uses none of this instance's fields, so any instance can read an array.
     */
    @Override
    public List<ImageAssetItem> deserializeCollection(JsonArray ja) {
        return JsonParseHelper.deserializeArray(ja, ImageAssetItem.class);
    }
}

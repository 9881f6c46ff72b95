package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

/**
 * The member who uploaded an image asset.
 */
public class ImageAssetUser implements JsonSerializableObject<ImageAssetUser> {
    public String firstName;
    public String lastName;

    public ImageAssetUser() {}

    /**
     * Returns null for absent JSON, so ImageAsset.user stays null.
     */
    public static ImageAssetUser getImageAssetUser(JsonObject jo) {
        if (jo == null)
            return null;

        return new ImageAssetUser().deserialize(jo);
    }

    @Override
    public ImageAssetUser deserialize(JsonObject jo) {
        if (jo == null)
            return this;

        JsonParseHelper helper = new JsonParseHelper(jo);

        // An absent or empty name stays null, as ImageAsset.getUserName expects.
        firstName = helper.getAsString("FirstName").isEmpty() ? null : helper.getAsString("FirstName");
        lastName = helper.getAsString("LastName").isEmpty() ? null : helper.getAsString("LastName");

        return this;
    }
}

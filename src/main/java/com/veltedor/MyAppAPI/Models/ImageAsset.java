/*
 * Models a media item parsed from JSON and derives display values from it: a source URL, the
 * uploader's display name, a sized URL from ImageAssetService, and video ids taken from mediaUrl's
 * query string or path. Instances come from the no-argument constructor or from getImageAsset,
 * which turns a missing JSON object into null rather than an empty asset.
 */
package com.veltedor.MyAppAPI.Models;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class ImageAsset implements JsonSerializableObject<ImageAsset>, JsonSerializableCollection<ImageAsset> {
    public int id;
    public MediaAssetType assetType;
    public String thumbnailUrl, mediaUrl;
    public List<ImageAssetItem> images;
    public int organizationId;
    public ImageAssetUser user;
    public Date createdOn;
    public String caption;

    public ImageAsset() {}

    /**
     * Callers such as Event store the result directly, so a field like photo is null when its JSON
     * key is absent.
     */
    public static ImageAsset getImageAsset(JsonObject jo) {
        if (jo == null)
            return null;

        return new ImageAsset(jo);
    }

    private ImageAsset(JsonObject jo) {
        deserialize(jo);
    }

    /**
     * Prefers the first entry of images and falls back to thumbnailUrl when the list is empty;
     * images must be non-null.
     */
    public String getSourceUrlString() {
        if (images.size() <= 0)
            return this.thumbnailUrl;

        return images.get(0).url;
    }

    /**
     * Puts a space between the names only when both are present: first name A and last name B give
     * 'A B', a null first name gives 'B', and two null names give ''.
     */
    public String getUserName() {
        if (user == null)
            return "";

        String retName = "";

        if (user.firstName != null)
            retName += user.firstName;

        if (user.lastName != null) {
            retName += user.firstName != null ? " " : "";
            retName += user.lastName;
        }

        return retName;
    }

    public String getAbsoluteUrlString(int width, int height) {
        return ImageAssetService.getUrlForAsset(this, width, height);
    }

    /**
     * The v query parameter is tried first, so a link ending in ?v=abc yields 'abc' whatever its
     * host. Otherwise only a youtu.be host is accepted, and its last path segment is the id.
     */
    public String getYouTubeVideoId() {
        if (this.mediaUrl == null || this.mediaUrl.length() == 0)
            return null;

        Uri uri = Uri.parse(this.mediaUrl);
        String result = getQueryStringParameter(uri, "v");

        if (result != null)
            return result;

        if (!uri.getAuthority().equalsIgnoreCase("youtu.be"))
            return null;

        // youtu.be's case; a link without a path has no id:
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    public String getVimeoVideoId() {
        if (this.mediaUrl == null || this.mediaUrl.isEmpty())
            return null;

        Uri uri = Uri.parse(this.mediaUrl);

        if (!uri.getAuthority().equalsIgnoreCase("vimeo.com"))
            return null;

        // vimeo's case:
        List<String> segments = uri.getPathSegments();

        // With two or more segments, the last two are joined as id and hash, so path /123/abc
        // yields '123?h=abc'; a single segment is returned alone.
        if (segments.size() >= 2)
            return segments.get(segments.size() - 2) + "?h=" + segments.get(segments.size() - 1);
        else
            return segments.isEmpty() ? null : segments.get(0);
    }

    private static String getQueryStringParameter(Uri uri, String key) {
        return uri.getQueryParameter(key);
    }

    @Override
    public ImageAsset deserialize(JsonObject jo) {
        if (jo == null)
            return this;

        JsonParseHelper helper = new JsonParseHelper(jo);

        id = helper.getAsInt("Id");
        assetType = MediaAssetType.fromInt(helper.getAsInt("AssetType"));
        thumbnailUrl = helper.getAsString("ThumbnailURL");
        mediaUrl = helper.getAsString("MediaURL");
        images = new ImageAssetItem().deserializeCollection(helper.getAsArray("Images"));
        organizationId = helper.getAsInt("OrganizationId");
        user = ImageAssetUser.getImageAssetUser(helper.getAsJsonObject("User"));
        createdOn = helper.getAsDateUtc("CreatedOn");
        caption = helper.getAsString("Caption");

        return this;
    }

    @Override
    public List<ImageAsset> deserializeCollection(JsonArray ja) {
        return JsonParseHelper.deserializeArray(ja, ImageAsset.class);
    }

    public enum MediaAssetType {
        Unknown(0),
        Image(1),
        Video(2);

        private int _value;

        MediaAssetType(int i) {
            _value = i;
        }

        public int getValue(){
            return _value;
        }

        /**
         * Codes with no matching constant map to Unknown, so an AssetType of 5 gives Unknown
         * rather than failing.
         */
        public static MediaAssetType fromInt(int i){
            for (MediaAssetType t : MediaAssetType.values()){
                if (t.getValue() == i)
                    return t;
            }

            return Unknown;
        }
    }
}

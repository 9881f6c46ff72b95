/*
 * Static wrappers that each build one album endpoint URL from ApiConstants.Services and pass it,
 * with the caller's callback, to ApiService. Reads send a plain GET, while adding and deleting
 * media first build a JSON body and send it with POST or DELETE.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ImageAsset;

/**
 * Provides services related to Albums.
 */

public class AlbumService {

    /**
     * Get details for specific album.
     * @param albumId id for specific album.
     * @param callback callback function
     */
    public static void getAlbumDetails(int albumId, ApiServiceCallback<Album> callback) {
        // The album id travels only in the URL, and the result reaches the callback as an Album.
        String url = ApiConstants.Services.albumURL(albumId);
        ApiService.apiRequest(url, HttpRequestType.GET, true, callback);
    }

    public static void addImage(String url, int width, int height, int albumId,
                                final ApiServiceCallback<ImageAsset> callback){
        // The url parameter is the image's own location and goes into the body; the request itself
        // goes to the album's add-media endpoint.
        JsonObject imageJson = new JsonObject();
        imageJson.addProperty("AssetType", ImageAsset.MediaAssetType.Image.getValue());
        imageJson.addProperty("Url", url);
        imageJson.addProperty("Width", width);
        imageJson.addProperty("Height", height);

        String addMediaUrl = ApiConstants.Services.albumAddMediaUrl(albumId);
        ApiService.apiRequestWithJsonPostData(addMediaUrl, HttpRequestType.POST, imageJson, true, callback);
    }

    /**
     * The reply comes back as a generic JSON object, so the callback must read the answer from its
     * raw fields.
     */
    public static void canUploadtoAlbum(int albumId, final ApiServiceCallback<GenericJsonSerializableObject> callback){
        String url = ApiConstants.Services.canUploadToAlbumUrl(albumId);

        ApiService.apiRequest(url, HttpRequestType.GET, true, callback);
    }

    public static void deleteMedia(int albumId, int imageAssetId,
                                   final ApiServiceCallback<GenericJsonSerializableObject> callback){
        // The body always carries a one-element ImageAssetIds array. The album itself is
        // identified only by the URL.
        JsonObject mediaJson = new JsonObject();
        JsonArray imageAssetArray = new JsonArray();
        imageAssetArray.add(imageAssetId);
        mediaJson.add("ImageAssetIds", imageAssetArray);

        String url = ApiConstants.Services.deleteMediaUrl(albumId);
        // Unlike the other calls, a JSON body travels with a DELETE request here.
        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.DELETE, mediaJson, true, callback);
    }
}

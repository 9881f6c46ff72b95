package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Models.ImageAsset;

/**
 * This class holds all the web api request for the Children web api controller.
 */
@SuppressWarnings("unused, unchecked")
public class ChildrenService {

    /**
     * Gets all of the children associated with the authenticated members organization in the callback list.
     * @param callback  the callback to notify when the request is complete and has the List<Child>
     */
    public static void getChildren(ApiServiceCollectionCallback<Child> callback) {
        // Passes 10 explicitly, where the overload without a timeout passes -1.
        ApiService.apiCollectionRequest(ApiConstants.Services.getChildrenUrl(),
                HttpRequestType.GET,
                true,
                10,
                callback);
    }

    /**
     * Gets information about a child with the id specified and returns a Child object in the callback
     * @param childId  the id of the child to get information for
     * @param callback  the callback to notify when the request is complete and has the Child
     */
    public static void getChild(int childId, ApiServiceCallback<Child> callback) {
        // Passes 10 as timeoutInMs, while single-object requests without a timeout use -1.
        ApiService.apiRequest(ApiConstants.Services.getChildUrl(childId),
                HttpRequestType.GET,
                true,
                10,
                callback);
    }

    /**
     * Adds a image to an child at the URL specified and with the sizes specified then returns the
     * new ImageAsset assoicated with the child in the callback
     * @param childId  the id of the child to add the image to
     * @param imageUrl  the url where the image is located at
     * @param width  the width of the image
     * @param height  the height of the image
     * @param callback  the callback to notify when the request is complete and has the ImageAsset
     */
    public static void addChildImage(int childId, String imageUrl, int width, int height, ApiServiceCallback<ImageAsset> callback) {
        JsonObject jsonObject = new JsonObject();

        // The asset type is sent as its getValue() form.
        jsonObject.addProperty("AssetType", ImageAsset.MediaAssetType.Image.getValue());
        jsonObject.addProperty("Url", imageUrl);
        jsonObject.addProperty("Width", width);
        jsonObject.addProperty("Height", height);


        // The server is expected to return the new ImageAsset as one JSON object.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.addChildImageUrl(childId),
                HttpRequestType.POST,
                jsonObject,
                true,
                callback);
    }

    /**
     * Deletes an image at the url specified for a children and returns a GenericJsonSerializable with the
     * ImageAssetId.
     * @param childId  the id of the child to remove the image for
     * @param imageId  the id of the image to remove
     * @param callback  the callback to notify when the request is complete and has the GenericJsonSerializableObject
     */
    public static void deleteChildImage(int childId, int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // No timeout is passed, so the connection's default connect timeout applies.
        ApiService.apiRequest(ApiConstants.Services.deleteChildImageUrl(childId, imageId),
                HttpRequestType.DELETE,
                true,
                callback);
    }
}

/*
 * Static entry points for child data, mostly passed straight to ChildrenService. The exception is
 * adding a child image, which uploads the bitmap and then registers the uploaded image's URL and
 * size for the child.
 */
package com.veltedor.MyAppAPI.Managers;

import android.graphics.Bitmap;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.ChildrenService;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.UploadResponse;

public class ChildrenManager {

    public static void getChildren(ApiServiceCollectionCallback<Child> callback){
        ChildrenService.getChildren(callback);
    }

    public static void getChild(int childId, ApiServiceCallback<Child> callback) {
        ChildrenService.getChild(childId, callback);
    }

    public static void addChildImage(final int childId, Bitmap bitmap, final ApiServiceCallback<ImageAsset> callback) {
        // The child id is passed as a string to the upload.
        ImageAssetService.uploadImage(bitmap, String.valueOf(childId), new ApiServiceCallbackWithProgress<UploadResponse>() {
            @Override
            public void progress(int percentCompleted) {

            }

            @Override
            public void result(UploadResponse result, ApiServiceErrorInfo errorInfo) {
                // The second step runs only when the upload returned a result and no error.
                // Otherwise the caller gets null and whatever errorInfo came back.
                if(result != null && errorInfo == null){
                    // Width and height are read from the uploaded bitmap in the response.
                    ChildrenService.addChildImage(childId, result.url, result.uploadBitmap.getWidth(), result.uploadBitmap.getHeight(), new ApiServiceCallback<ImageAsset>() {
                        @Override
                        public void result(ImageAsset result, ApiServiceErrorInfo errorInfo) {
                            callback.result(result, errorInfo);
                        }
                    });
                }else{
                    callback.result(null, errorInfo);
                }
            }
        });
    }

    public static void deleteChildImage(int childId, int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ChildrenService.deleteChildImage(childId, imageId, callback);
    }
}

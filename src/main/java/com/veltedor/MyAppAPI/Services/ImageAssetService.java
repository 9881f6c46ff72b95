/*
 * Picks the image URL whose size best fits a requested width and height, and uploads bitmaps in
 * two steps. uploadImage first GETs an upload token for a timestamped file name.
 * uploadImageToStorage then scales the bitmap down, compresses it to JPEG and PUTs the bytes to
 * that token, which serves as the target URL. Progress is passed through both callback layers, and
 * the result pairs the uploaded bitmap with the token.
 */
package com.veltedor.MyAppAPI.Services;

import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.ArrayMap;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.ImageAssetItem;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class ImageAssetService {

    /**
     * Largest width or height, in pixels, that an uploaded image may keep.
     */
    private static int MAX_IMAGE_SIZE = 2000;

    /**
     * A null asset gives null and an asset with no images gives its thumbnailUrl. Otherwise the
     * item with the smallest summed width and height distance wins. For a 300x300 request, 200x200
     * scores 200 and 400x300 scores 100, so the 400x300 item is chosen. On a tie the earlier item
     * stays, because only a strictly lower score replaces it.
     */
    public static String getUrlForAsset(ImageAsset imageAsset, int width, int height) {
        if (imageAsset == null || imageAsset.images.size() == 0) {
            if (imageAsset == null) {
                return null;
            } else {
                return imageAsset.thumbnailUrl;
            }
        }

        ImageAssetItem match = null;
        for (ImageAssetItem item : imageAsset.images) {
            if (match == null) {
                match = item;
                continue;
            }

            int matchScore = (Math.abs(match.width - width) + Math.abs(match.height - height));
            int itemScore = (Math.abs(item.width - width) + Math.abs(item.height - height));

            if (itemScore < matchScore) {
                match = item;
            }
        }

        return match.url;
    }

    public static void uploadImage(Bitmap bitmap, String name, ApiServiceCallbackWithProgress<UploadResponse> callback) {
        // The stamp holds the year, the 12-hour hour, the minutes and the seconds; for example
        // "photo" becomes photo_<stamp>.jpeg.
        String fileName = name + "_" + DateFormat.format("yyyyhhmmss", new Date()).toString() + ".jpeg";
        ApiService.apiRequest(ApiConstants.Services.getSasTokenUrl(fileName), HttpRequestType.GET, true, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                if (error != null) {
                    callback.result(null, error);
                } else {
                    JsonParseHelper parser = new JsonParseHelper(result.jsonObject);
                    // The token is used as the complete upload URL; if it is missing, the upload
                    // stops with a generic error.
                    final String token = parser.getAsString("Token");
                    if (token == null) {
                        callback.result(null, new ApiServiceErrorInfo(0, "Error", "Error uploading image."));
                        return;
                    }
                    uploadImageToStorage(bitmap, token, new ApiServiceCallbackWithProgress<Bitmap>() {
                        @Override
                        public void progress(int percent) {
                            callback.progress(percent);
                        }

                        @Override
                        public void result(Bitmap bitmap, ApiServiceErrorInfo error) {
                            // Even when the PUT fails, the response still carries the bitmap and
                            // the token, so callers must check the error first.
                            callback.result(new UploadResponse(bitmap, token), error);
                        }
                    });
                }
            }
        });
    }

    private static void uploadImageToStorage(Bitmap bitmap, String url, final ApiServiceCallbackWithProgress<Bitmap> callback) {
        // Scaling keeps the aspect ratio and caps the longer side. For example, 4000x3000 is wide,
        // so the scale is 0.5 and the result is 2000x1500. A square image larger than the cap
        // takes the tall branch and becomes 2000x2000.
        if (bitmap.getWidth() > MAX_IMAGE_SIZE || bitmap.getHeight() > MAX_IMAGE_SIZE) {
            // Scale down the image
            if (((double) bitmap.getWidth()) / ((double) bitmap.getHeight()) > 1) {
                // wide image
                double scale = (double) MAX_IMAGE_SIZE / (double) bitmap.getWidth();
                int targetHeight = (int)(bitmap.getHeight() * scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, MAX_IMAGE_SIZE, targetHeight, false);
            } else {
                // tall image
                double scale = (double) MAX_IMAGE_SIZE / (double) bitmap.getHeight();
                int targetWidth = (int)(bitmap.getWidth() * scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth , MAX_IMAGE_SIZE, false);
            }
        }

        // Azure Blob Storage headers that make the PUT create a block blob typed as JPEG.
        ArrayMap<String,String> headers = new ArrayMap<>();
        headers.put("x-ms-blob-type","BlockBlob");
        headers.put("x-ms-blob-content-type","image/jpeg");
        headers.put("Content-Type","image/jpeg");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 70 keeps the upload body small; all of the bytes are held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        byte[] bitmapData = outputStream.toByteArray();
        // A final copy is needed because bitmap may have been replaced by the scaled version, and
        // the anonymous callback can only capture a final variable.
        final Bitmap bitmapFinal = bitmap;
        ApiService.apiRequestWithByteArrayPostData(url, HttpRequestType.PUT, headers, bitmapData, new ApiServiceCallbackWithProgress<GenericJsonSerializableObject>() {
            @Override
            public void progress(int percent) {
                callback.progress(percent);
            }

            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                callback.result(bitmapFinal, error);
            }
        });
    }
}

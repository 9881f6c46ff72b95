package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;

/**
 * Gets the image of shared content as a local file that other apps can read through the app's
 * FileProvider. Downloads block, so use it off the main thread.
 */
class SharedImageHelper {
    private ImageAsset imageAsset;
    private String imageUrl;

    SharedImageHelper(ImageAsset imageAsset) {
        this.imageAsset = imageAsset;
    }

    SharedImageHelper(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * A content Uri for the image scaled to fit maxWidth x maxHeight (-1 keeps its size), or null
     * when there is no image or it could not be loaded.
     */
    Uri getLocalUri(Context context, int maxWidth, int maxHeight) {
        if (imageAsset != null) {
            Bitmap bitmap = UrlUtilities.getBitmapForAsset(imageAsset, maxWidth, maxHeight, context);
            return UrlUtilities.getLocalUriForBitmap(bitmap, maxWidth, maxHeight);
        }

        if (ApiUtilities.isStringNullOrEmpty(imageUrl)) {
            return null;
        }
        return UrlUtilities.getLocalUriForDownloadedImageUrl(context, imageUrl, maxWidth, maxHeight);
    }
}

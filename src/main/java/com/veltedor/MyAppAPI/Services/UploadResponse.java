package com.veltedor.MyAppAPI.Services;

import android.graphics.Bitmap;

/**
 * The outcome of an image upload: the bitmap as it was sent (after any scaling) and the url where
 * it is now stored.
 */
public class UploadResponse {
    public Bitmap uploadBitmap;
    public String url;

    /**
     * The token is the upload URL the server handed out; its query string (the write permission)
     * is dropped to give the stored image's url.
     */
    public UploadResponse(Bitmap uploadBitmap, String token) {
        this.uploadBitmap = uploadBitmap;
        int queryStart = token.indexOf('?');
        this.url = queryStart == -1 ? token : token.substring(0, queryStart);
    }
}

/*
 * Loads images with Glide, saves bitmaps as JPEG files in the public Downloads folder, and exposes
 * them through a FileProvider content URI. It also corrects bitmap rotation from EXIF data and
 * resolves a picked image URI to a file path. The Glide helpers block on FutureTarget.get until
 * loading ends. Download-and-share chains getBitmapForUrl at original size into
 * getLocalUriForBitmap, which scales and writes the file. Failures are printed or swallowed and
 * reported as a null result.
 */
package com.veltedor.MyAppAPI.Utilities;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.veltedor.MyAppAPI.Models.ImageAsset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UrlUtilities {

    public static Uri getLocalUriForDownloadedImageUrl(Context context, String url, int width, int height) {
        Uri result = null;
        try {
            // Passing -1 makes Glide fetch the full image through SIZE_ORIGINAL; width and height
            // are applied only when the file is written.
            Bitmap bitmap = getBitmapForUrl(url, -1, -1, context);
            result = getLocalUriForBitmap(bitmap, width, height);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static Uri getLocalUriForBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        Uri result = null;
        try {
            // The millisecond timestamp in the name gives each saved image its own file.
            File downloadFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg");
            File dirs = new File(downloadFile.getParent());
            dirs.mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(downloadFile);
            // A width of -1 saves the bitmap unscaled, and height is then ignored; JPEG quality is
            // 50 in both branches.
            if (width == -1) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            } else {
                double aspectRatio = (double)bitmap.getWidth() / (double)bitmap.getHeight();
                int newWidth = width;
                int newHeight = height;
                // The longer side is capped and the other side follows the aspect ratio, so only
                // one of width and height is used. A 4000x3000 bitmap with width 800 gives
                // 800x600, and a 1000x2000 bitmap with height 500 gives 250x500. Because the cap
                // is the bitmap's own size, images are never enlarged.
                if (aspectRatio > 1) {
                    newWidth = Math.min(width, bitmap.getWidth());
                    newHeight = (int)(newWidth / aspectRatio);
                } else {
                    newHeight = Math.min(height, bitmap.getHeight());
                    newWidth = (int)(newHeight * aspectRatio);
                }
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            }
            fileOutputStream.close();
            Context context = AppContext.context;
            // The authority is the package name plus this suffix, and it must match a FileProvider
            // declared for the app for a URI to be returned.
            result = FileProvider.getUriForFile(context, context.getPackageName() + ".com.veltedor.MyAppAPI.Managers.ShareManager", downloadFile);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static Bitmap getBitmapForAsset(ImageAsset imageAsset, int width, int height, Context context) {
        try {
            // A sized asset URL and a sized Glide target are used only when both sizes are given;
            // otherwise the source URL is loaded at original size.
            if (width != -1 && height != -1) {
                String imageUrl = imageAsset.getAbsoluteUrlString(width, height);
                FutureTarget<Bitmap> futureTarget = Glide.with(context).asBitmap().load(imageUrl).into(width, height);
                return futureTarget.get();
            } else {
                String imageUrl = imageAsset.getSourceUrlString();
                return Glide.with(context).asBitmap().load(imageUrl).submit().get();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getBitmapForUrl(String url, int width, int height, Context context) {
        try {
            FutureTarget<Bitmap> futureTarget = Glide.with(context).asBitmap().load(url).into(width == -1 ? SIZE_ORIGINAL : width, height == -1 ? SIZE_ORIGINAL : height);
            return futureTarget.get();
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getRotatedBitmap(Context context, Uri uri, Bitmap bitmap) {
        ExifInterface ei = null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            ei = new ExifInterface(inputStream);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        String orientationStr = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        // A missing or unreadable EXIF block is treated as normal orientation.
        int orientation = orientationStr != null ? Integer.parseInt(orientationStr) : ExifInterface.ORIENTATION_NORMAL;

        int rotationAngle = 0;
        // Only the three plain rotations are handled; any other orientation value, including the
        // mirrored ones, leaves the angle at 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

        Matrix matrix = new Matrix();
        // The bitmap is rotated about its centre with filtering on. createBitmap sizes the result
        // to the rotated bounds, so 90 and 270 degrees swap width and height.
        matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String getImagePath(AppCompatActivity activity, Uri uri){
        String image_id = "";
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        image_id = cursor.getString(0);
        // The first column of the first row is read and the part after its last colon is kept, so
        // "image:42" gives "42".
        image_id = image_id.substring(image_id.lastIndexOf(":") + 1);
        cursor.close();
        // The kept id is looked up in the external MediaStore images table, and its DATA column is
        // returned as the path. Both cursors are assumed to hold a row.
        cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{image_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        cursor.close();
        return path;
    }
}

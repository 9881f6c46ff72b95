/*
 * Keeps an in-memory copy of the favorites album (id -1) and a per-album record of disapproved
 * image ids, next to thin wrappers over AlbumService. The favorites copy is set only when
 * getAlbumDetails(-1, ...) succeeds, then kept in step with local changes through favoriteAdded
 * and favoriteDeleted, and dropped by clearCache. The disapproved-image map lives only in memory
 * and is not touched by clearCache. All state is static, so every caller shares it.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.AlbumService;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AlbumManager {


    public static Album albumForStateTransitions;

    /**
     * Answers at once from the cached copy when there is one. Otherwise the request goes to
     * AlbumService directly, so this path does not pass through the caching wrapper in
     * getAlbumDetails below.
     */
    public static void getFavorites(final ApiServiceCallback<Album> callback) {
        if(favorites != null){
            callback.result(favorites, null);
        }
        else{
            AlbumService.getAlbumDetails(-1, callback); // fill it the first time
        }
    }

    /**
     * Null until getAlbumDetails(-1, ...) returns the album, and again after clearCache (at log out). While
     * null, favoriteAdded and favoriteDeleted do nothing.
     */
    private static Album favorites;

    public static void clearCache() {
        favorites = null;
    }

    public static void favoriteAdded(ImageAsset addedAsset){
        if(favorites != null){
            // Creates the list first so the add below cannot hit a null list.
            if(favorites.imageAssets == null) favorites.imageAssets = new ArrayList<>();
            favorites.imageAssets.add(addedAsset);
            // Keeps the assets in ascending createdOn order, so every asset in the list needs a
            // non-null createdOn.
            Collections.sort(favorites.imageAssets, new Comparator<ImageAsset>() {
                @Override
                public int compare(ImageAsset a, ImageAsset b) {
                    return a.createdOn.compareTo(b.createdOn);
                }
            });
            // Only Image and Video change a count; any other asset type leaves both counts as they
            // were. Example: with photoCount 3 and videoCount 1, adding a video gives videoCount
            // 2.
            if(addedAsset.assetType == ImageAsset.MediaAssetType.Image){
                favorites.photoCount++;
            }else if(addedAsset.assetType == ImageAsset.MediaAssetType.Video){
                favorites.videoCount++;
            }
        }
    }

    public static void favoriteDeleted(final ImageAsset deletedAsset){
        if(favorites != null){
            if(favorites.imageAssets == null) favorites.imageAssets = new ArrayList<>();
            // The predicate matches on id, not on object identity, so a different ImageAsset
            // instance with the same id is matched.
            CollectionUtilities.remove(favorites.imageAssets, new CollectionUtilities.Predicate<ImageAsset>() {
                @Override
                public boolean evaluate(ImageAsset imageAsset) {
                    return imageAsset.id == deletedAsset.id;
                }
            });
            Collections.sort(favorites.imageAssets, new Comparator<ImageAsset>() {
                @Override
                public int compare(ImageAsset a, ImageAsset b) {
                    return a.createdOn.compareTo(b.createdOn);
                }
            });
            // The count is decremented by asset type whether or not a matching asset was found in
            // the list above.
            if(deletedAsset.assetType == ImageAsset.MediaAssetType.Image){
                favorites.photoCount--;
            }else if(deletedAsset.assetType == ImageAsset.MediaAssetType.Video){
                favorites.videoCount--;
            }
        }
    }

    public static boolean isAlbumRecognitionAlbum(Album selectedAlbum) {
        // Ids at or below -1000 count as recognition albums. For example, -1000 gives true, -999
        // gives false, and the favorites id -1 gives false.
        return selectedAlbum.id <= -1000;
    }

    /**
     * Maps an album id to the image asset ids disapproved in that album.
     */
    public static HashMap<Integer, ArrayList<Integer>> disapprovedImages = new HashMap<>();

    /**
     * Returns null for an album that was never touched, and an empty list after
     * clearDisapprovedImagesForAlbum.
     */
    public static ArrayList<Integer> getDisapprovedImagesForAlbum(int albumId){
        return disapprovedImages.get(albumId);
    }

    public static boolean isDisapprovedImage(int albumId, final int imageAssetId){
        ArrayList<Integer> arr = disapprovedImages.get(albumId);
        if(arr == null) return false;
        return CollectionUtilities.any(arr, new CollectionUtilities.Predicate<Integer>() {
            @Override
            public boolean evaluate(Integer integer) {
                return integer == imageAssetId;
            }
        });
    }

    public static void addDisapprovedImage(int albumId, int imageAssetId){
        // Duplicates are not checked, so adding the same id twice stores it twice.
        ArrayList<Integer> arr = disapprovedImages.get(albumId) == null ? new ArrayList<Integer>() : disapprovedImages.get(albumId);
        arr.add(imageAssetId);
        // The put is needed for a newly created list. For an existing list it re-stores the same
        // object.
        disapprovedImages.put(albumId, arr);
    }

    public static void clearDisapprovedImagesForAlbum(int albumId){
        // Puts an empty list rather than removing the key, so later lookups return an empty list
        // instead of null.
        disapprovedImages.put(albumId, new ArrayList<Integer>());
    }

    public static void getAlbumDetails(final int albumId, final ApiServiceCallback<Album> callback) {
        AlbumService.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album result, ApiServiceErrorInfo errorInfo) {
                // Only album -1 is cached, when it loads. It is stored as a new Album built from the result.
                if(albumId == -1 && result != null){
                    favorites = new Album(result); // we're storing the favorites album for quick access.
                }
                // The caller always gets the service's own result and error, whether or not the
                // album was cached.
                callback.result(result, errorInfo);
            }
        });
    }

    public static void addImage(String fileName, int width, int height, final Album album, final ApiServiceCallback<Album> callback) {
        AlbumService.addImage(fileName, width, height, album.id, new ApiServiceCallback<ImageAsset>() {
            @Override
            public void result(ImageAsset result, ApiServiceErrorInfo errorInfo) {
                if(result != null){
                    // The album's imageAssets list must already exist. The callback receives the
                    // same album on failure too, together with errorInfo.
                    album.imageAssets.add(result);
                }
                callback.result(album, errorInfo);
            }
        });
    }

    public static void canUploadToAlbum(int albumId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        AlbumService.canUploadtoAlbum(albumId, callback);
    }

    public static void deleteMedia(int albumId, int mediaId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        AlbumService.deleteMedia(albumId, mediaId, callback);
    }
}

/*
 * Models a photo album that can nest other albums, filled from a JSON object whose keys are
 * capitalized names such as "Name" and "ChildAlbums". deserialize reads scalar fields through
 * JsonParseHelper and builds the thumbnail, image list and child albums through their own
 * deserializers, so one call builds a whole album tree. getAlbumImage picks a cover image and
 * falls back to a depth-first search of that tree. Equality and hashing use id alone, so two
 * instances with the same id count as the same album in sets and maps.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Album implements JsonSerializableObject<Album>, JsonSerializableCollection<Album> {

    public int id = 0;
    public String name;
    public String description;
    public int order;
    public int photoCount;
    public int videoCount;
    public ImageAsset photo;
    public List<ImageAsset> imageAssets;
    public List<Album> childAlbums;
    public Album parentAlbum;
    public int parentId;
    public boolean isFolder;
    public int childAlbumCount;
    public List<Integer> categoryIds;

    public Album() {
    }

    public Album(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * Copies the display fields of another album; the copy predicates return each element
     * unchanged, so both albums hold the same ImageAsset and child Album instances.
     */
    public Album(Album album){
        this.name = album.name;
        this.description = album.description;
        this.order = album.order;
        this.photo = album.photo;
        this.imageAssets = CollectionUtilities.clone(album.imageAssets,
                 new CollectionUtilities.CopyPredicate<ImageAsset>() {
                    public ImageAsset copy(ImageAsset imageAsset){
                        return imageAsset;
                    }});
        this.childAlbums = CollectionUtilities.clone(album.childAlbums,
                new CollectionUtilities.CopyPredicate<Album>() {
                    public Album copy(Album childAlbum){
                        return childAlbum;
                    }
                });
        this.childAlbums = album.childAlbums;
        this.photoCount = album.photoCount;
        this.videoCount = album.videoCount;
        this.isFolder = album.isFolder;
        this.categoryIds = album.categoryIds;
    }

    /**
     * Builds an Album through Gson reflection rather than deserialize, so the JSON keys must match
     * the Java field names, for example "photoCount" rather than "PhotosCount".
     */
    public static Album albumFromSerializedString(String jsonString) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson deserializer = gsonBuilder.create();
        return deserializer.fromJson(jsonString, Album.class);
    }

    /**
     * A null object returns this untouched. Child albums go through deserializeCollection, which
     * builds the whole subtree below this album.
     */
    public Album deserialize(JsonObject jsonObject){
        if(jsonObject == null){
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.name = jsonParseHelper.getAsString("Name");
        this.description = jsonParseHelper.getAsString("Description");
        this.order = jsonParseHelper.getAsInt("Order");
        this.parentId = jsonParseHelper.getAsInt("ParentId");
        JsonObject thumbnailJsonObject = jsonParseHelper.getAsJsonObject("Thumbnail");
        this.photo = ImageAsset.getImageAsset(thumbnailJsonObject);
        this.imageAssets = new ImageAsset().deserializeCollection(jsonParseHelper.getAsArray("ImageAssets"));
        this.childAlbums = new Album().deserializeCollection(jsonParseHelper.getAsArray("ChildAlbums"));
        this.photoCount = jsonParseHelper.getAsInt("PhotosCount");
        this.videoCount = jsonParseHelper.getAsInt("VideosCount");
        this.isFolder = jsonParseHelper.getAsBoolean("IsFolder");
        this.childAlbumCount = jsonParseHelper.getAsInt("ChildAlbumCount");
        this.categoryIds = jsonParseHelper.getAsArrayOfIntegers("CategoryIds");

        return this;
    }

    public List<Album> deserializeCollection(JsonArray jsonArray){
        return  JsonParseHelper.deserializeArray(jsonArray, Album.class);
    }

    /**
     * The explicit thumbnail wins; the search through imageAssets and child albums runs only when
     * photo is null.
     */
    public ImageAsset getAlbumImage() {
        if (photo != null) {
            return photo;
        }

        return getFirstAlbumImageFromChildren(this);
    }

    /**
     * Depth-first, pre-order search: an album's own first asset beats anything in its children,
     * and children are tried in list order. Example: this album has no assets, its first child has
     * none but a grandchild of that child does, and its second child has some; the grandchild's
     * first asset is returned. Returns null when no album in the tree has assets.
     */
    private ImageAsset getFirstAlbumImageFromChildren(Album album) {
        if (album.imageAssets != null && album.imageAssets.size() > 0) {
            return album.imageAssets.get(0);
        }

        if (ApiUtilities.isCollectionNullOrEmpty(album.childAlbums)) {
            return null;
        }

        for (Album child : album.childAlbums) {
            ImageAsset image = getFirstAlbumImageFromChildren(child);
            if (image != null) {
                return image;
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Album)) {
            return false;
        }

        Album albumObj = (Album) o;
        return this.id == albumObj.id;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = 37 * hash + this.id;
        return hash;
    }
}

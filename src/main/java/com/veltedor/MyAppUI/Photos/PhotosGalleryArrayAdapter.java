/*
 * Supplies the gallery with an album's images as GalleryCellView rows. updateData replaces the
 * list with the album's images, leaving out any that AlbumManager marked disapproved for that
 * album. getView binds a reused or newly inflated cell to the image at that position.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.List;

class PhotosGalleryArrayAdapter extends ArrayAdapter<ImageAsset> {
    private LayoutInflater inflater = null;


    PhotosGalleryArrayAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<ImageAsset>());

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(Album album) {
        clear();

        if (album != null && album.imageAssets != null) {
            ArrayList<Integer> disapprovedImageIds = AlbumManager.getDisapprovedImagesForAlbum(album.id);

            // Skip images that were disapproved for this album
            List<ImageAsset> images = CollectionUtilities.where(album.imageAssets, x -> {
                return disapprovedImageIds == null || !disapprovedImageIds.contains(x.id);
            });

            // The marks are cleared after filtering, so they hide images for this update only; a
            // later call with the same album shows them again unless they are marked anew.
            AlbumManager.clearDisapprovedImagesForAlbum(album.id);

            addAll(images);
        }
        else {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled GalleryCellView is reused; anything else is replaced by a fresh
        // inflation, which the cast below expects to be a GalleryCellView.
        View view = convertView instanceof GalleryCellView
                ? convertView
                : inflater.inflate(R.layout.fragment_photos_gallery_image_view, parent, false);

        GalleryCellView galleryCellView = (GalleryCellView) view;
        galleryCellView.configCell(getItem(position));

        return galleryCellView;
    }
}

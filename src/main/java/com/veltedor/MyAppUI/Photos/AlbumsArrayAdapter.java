/*
 * Binds each Album to an AlbumCellView inflated from album_cell_view, which draws it through
 * configCell. updateData swaps the whole content at once.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * One AlbumCellView row per child album of the album shown.
 */
class AlbumsArrayAdapter extends ArrayAdapter<Album> {
    /**
     * Taken from the context's layout inflater service when the adapter is built.
     */
    private LayoutInflater inflater;

    AlbumsArrayAdapter(Context context, int resource, List<Album> albums) {
        super(context, resource, albums);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces all rows; a null list leaves the adapter empty.
     */
    void updateData(List<Album> albums) {
        clear();

        if (albums != null) {
            addAll(albums);
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The instanceof check keeps a recycled view of any other type from being reused. The cast
        // after inflation needs album_cell_view's root to be an AlbumCellView.
        AlbumCellView cell = (convertView instanceof AlbumCellView) ? (AlbumCellView) convertView
                : (AlbumCellView) inflater.inflate(R.layout.album_cell_view, parent, false);

        cell.configCell(getItem(position));
        return cell;
    }
}

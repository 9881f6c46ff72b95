/*
 * Shows one album as a list cell: name, description, a count line and a cover image.
 * onFinishInflate finds the child views and sets text colours from the current theme, after which
 * configCell fills them from an Album each time the cell is bound.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class AlbumCellView extends FrameLayout {

    private ImageAssetImageView imageView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private TextView contentTextView;

    public AlbumCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.imageView);
        nameTextView = findViewById(R.id.infoTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        contentTextView = findViewById(R.id.contentTextView);

        // Colours come from the theme current at inflation only, so this cell keeps them if the
        // theme changes later.
        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        nameTextView.setTextColor(theme.darkTextColor);
        descriptionTextView.setTextColor(theme.darkTextColor);
        contentTextView.setTextColor(theme.mediumTextColor);
    }

    public void configCell(Album album) {
        nameTextView.setText(album.name);
        descriptionTextView.setText(album.description);
        // Folders show a child count such as "Sub Albums: 3"; other albums show media counts such
        // as "Images: 12 Videos: 2".
        String info = album.isFolder ? ("Sub Albums: " + album.childAlbumCount) :
                ("Images: " + album.photoCount + " Videos: " + album.videoCount);
        contentTextView.setText(info);

        // Cancels any Glide load still pending for the album this cell showed before reuse, so
        // that load cannot overwrite the new image.
        GlideApp.with(getContext()).clear(imageView);

        ImageAsset asset = album.getAlbumImage();
        if (asset == null) {
            imageView.setImageResource(R.drawable.missing_album);
        } else {
            imageView.setAsset(asset, View.INVISIBLE);
        }
    }
}

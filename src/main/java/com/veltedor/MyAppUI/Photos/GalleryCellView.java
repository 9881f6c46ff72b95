package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

/**
 * Grid cell for one photo or video of a gallery; videos carry a play mark over their picture.
 */
public class GalleryCellView extends FrameLayout {
    private ImageAssetImageView imageView;
    private View videoIcon;

    public GalleryCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.imageView);
        videoIcon = findViewById(R.id.icon);
    }

    public void configCell(ImageAsset imageAsset) {
        // Cells are recycled, so a load still pending for the previous asset is cancelled first.
        GlideApp.with(getContext()).clear(imageView);
        imageView.setAsset(imageAsset, View.INVISIBLE);

        videoIcon.setVisibility(imageAsset.assetType == ImageAsset.MediaAssetType.Video ? View.VISIBLE : View.GONE);
    }
}

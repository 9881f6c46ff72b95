package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Utilities.GlideApp;

/**
 * An ImageView that shows an ImageAsset, loading the asset's image that best fits the view. When
 * there is no image, the view takes the caller's missingVisibility.
 */
public class ImageAssetImageView extends AppCompatImageView {

    public ImageAssetImageView(Context context) {
        super(context);
    }

    public ImageAssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAsset(ImageAsset imageAsset, int missingVisibility) {
        String url = getFittingUrl(this, imageAsset);
        if (url == null) {
            setVisibility(missingVisibility);
            return;
        }

        setVisibility(View.VISIBLE);
        GlideApp.with(getContext())
                .load(url)
                .into(this);
    }

    /**
     * Shows the asset's image cropped to a circle, or, when there is none, the initials in its
     * place.
     */
    public static void loadAssetIntoCircularView(ImageView imageView, ImageAsset imageAsset, TextView initialsTextView, String initials) {
        String url = getFittingUrl(imageView, imageAsset);
        if (url == null) {
            imageView.setVisibility(View.INVISIBLE);
            initialsTextView.setText(initials);
            initialsTextView.setVisibility(View.VISIBLE);
            return;
        }

        initialsTextView.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        GlideApp.with(imageView.getContext())
                .load(url)
                .circleCrop()
                .into(imageView);
    }

    /**
     * Picks the asset's image closest to the view's size. Before its first layout the view has
     * no size yet, and the screen width stands in for both sides.
     */
    private static String getFittingUrl(View view, ImageAsset imageAsset) {
        if (imageAsset == null) {
            return null;
        }
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : width;
        return imageAsset.getAbsoluteUrlString(width, height);
    }
}

/*
 * Shows one album asset. Images are loaded with Glide into a TouchImageView: at a 300×300
 * representation while the page is not current, and from the full source URL once
 * setIsCurrentFragment marks it current. Every other asset type goes to a video playback view. The
 * asset comes from the constructor or, for an instance the framework recreates, from the JSON in
 * the arguments, which onCreate parses before onCreateView loads it.
 */
package com.veltedor.MyAppUI.Photos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.ImageAssetVideoPlaybackView;
import com.veltedor.MyAppUI.Extensions.TouchImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class PhotosGallerySingleImageFragment extends Fragment {
    public ImageAsset imageAsset;
    private FrameLayout fullScreenViewContainer;
    private View view;
    private TouchImageView imageView;
    ImageAssetVideoPlaybackView videoView;

    /**
     * Chooses the representation size: false loads the 300×300 version, true the source URL.
     */
    private boolean isCurrentFragment = false;

    /**
     * The framework recreates fragments through this constructor. An instance made this way takes
     * its imageAsset from the arguments in onCreate.
     */
    public PhotosGallerySingleImageFragment() {
    }

    public PhotosGallerySingleImageFragment(ImageAsset imageAsset) {
        this.imageAsset = imageAsset;
        // The asset travels as JSON in the arguments, which the framework keeps for a recreated
        // page.
        Bundle args = new Bundle();
        args.putString("image_asset_json", new Gson().toJson(imageAsset));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A directly constructed instance already has the asset, so the JSON is parsed only when
        // the asset is missing.
        if (imageAsset == null && getArguments() != null) {
            imageAsset = new Gson().fromJson(getArguments().getString("image_asset_json"), ImageAsset.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setIsCurrentFragment(boolean isCurrentFragment) {
        // An unchanged state returns early, so the image is not loaded again.
        if (this.isCurrentFragment == isCurrentFragment) {
            return;
        }

        this.isCurrentFragment = isCurrentFragment;
        // Before onCreateView there is no view to load into; onCreateView then loads with whatever
        // state is set at that time.
        if (imageView != null) {
            // force a reload of the image using the desired representation size.
            loadImageAssetIntoImageView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos_gallery_single_image, container, false);
        fullScreenViewContainer = view.findViewById(R.id.fullScreenViewContainer);
        imageView = view.findViewById(R.id.imageView);
        videoView = view.findViewById(R.id.videoView);

        // Both views start hidden, and only the one matching the asset type is shown; the image
        // view appears only once its bitmap arrives.
        imageView.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        loadImageAssetIntoImageView();
        applyTheme();

        return view;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        view.setBackgroundColor(theme.mediumBGColor);
        imageView.setBackgroundColor(theme.mediumBGColor);
    }

    private void loadImageAssetIntoImageView() {
        if (imageAsset == null) {
            return;
        }

        if (imageAsset.assetType == ImageAsset.MediaAssetType.Image) {
            // E.g., a neighbouring page first gets getAbsoluteUrlString(300, 300), and swiping to
            // it swaps in the source URL.
            String urlString = isCurrentFragment ?
                    imageAsset.getSourceUrlString() : imageAsset.getAbsoluteUrlString(300, 300);

            GlideApp.with(getContext())
                    .asBitmap()
                    .load(urlString)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageBitmap(resource);
                        }
                    });
        } else {
            // Every non-image type is handed to the video view, and isCurrentFragment plays no
            // part on this path.
            videoView.setVisibility(View.VISIBLE);
            videoView.setAsset(imageAsset, 0, fullScreenViewContainer);
        }
    }
}

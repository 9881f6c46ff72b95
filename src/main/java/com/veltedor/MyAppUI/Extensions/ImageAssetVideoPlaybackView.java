/*
 * Plays an image asset's video in an embedded web player. setAsset stores the asset, the
 * visibility to use when there is nothing to play and an optional full-screen container, then
 * calls restoreVideo. restoreVideo builds a YouTube or Vimeo embed link from the asset's ids,
 * configures the web view and loads the link. stopVideoPlayback swaps in a blank page, and calling
 * restoreVideo again reloads the player from the stored fields.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.veltedor.MyAppAPI.Models.ImageAsset;

public class ImageAssetVideoPlaybackView extends WebView {
    private ImageAsset imageAsset;
    /**
     * This visibility is applied when the asset is null, is not a video, or has neither a YouTube
     * nor a Vimeo id.
     */
    private int missingVisibility;
    private FrameLayout fullScreenView;

    public ImageAssetVideoPlaybackView(Context context) {
        super(context);
    }

    public ImageAssetVideoPlaybackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAsset(ImageAsset imageAsset, int missingVisibility, FrameLayout fullScreenView) {
        this.imageAsset = imageAsset;
        this.missingVisibility = missingVisibility;
        this.fullScreenView = fullScreenView;
        restoreVideo();
    }

    public void stopVideoPlayback() {
        // Loading a blank page unloads the player page, which ends playback.
        loadUrl("about:blank");
    }

    public void restoreVideo() {
        String url;

        if(imageAsset == null || imageAsset.assetType != ImageAsset.MediaAssetType.Video) {
            url = null;
        } else {
            String youTubeId = imageAsset.getYouTubeVideoId();
            String vimeoId = imageAsset.getVimeoVideoId();

            // A YouTube id takes precedence, and the Vimeo id is used only when there is no
            // YouTube id.
            if (youTubeId != null) {
                url = "https://www.youtube.com/embed/" + youTubeId;
            } else if (vimeoId != null) {
                url = "https://player.vimeo.com/video/" + vimeoId;
            } else {
                url = null;
            }
        }

        if(url == null) {
            setVisibility(missingVisibility);
        } else {
            setVisibility(View.VISIBLE);
            if (fullScreenView != null) {
                // On full screen, the player's custom view is moved into fullScreenView and this
                // view is hidden. On exit, the custom view is removed and the visibility of the
                // two views is swapped back.
                setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onShowCustomView(View view, CustomViewCallback callback) {
                        super.onShowCustomView(view, callback);
                        setVisibility(View.GONE);
                        fullScreenView.setVisibility(View.VISIBLE);
                        fullScreenView.addView(view);
                    }

                    @Override
                    public void onHideCustomView() {
                        super.onHideCustomView();
                        setVisibility(View.VISIBLE);
                        fullScreenView.setVisibility(View.GONE);
                        fullScreenView.removeAllViews();
                    }
                });
            }

            // Returning false makes the web view load each link itself instead of handing it
            // elsewhere.
            setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return false;
                }
            });

            WebSettings webSettings = getSettings();
            // JavaScript and DOM storage are turned on before loadUrl so that they apply to the
            // player page.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            loadUrl(url);

            setVisibility(View.VISIBLE);
        }
    }
}

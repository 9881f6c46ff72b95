/*
 * Shows a single news event in detail: title, HTML body, posting time, photo or video, and buttons
 * for album, PDF, share and a call to action. newInstance puts the event into the arguments as
 * Gson JSON, onCreate restores it, and onCreateView builds the screen from it. Link taps go
 * through navigateToLink, which opens external URLs with the launcher and internal ones in a
 * WebFragment over newsFrame.
 */
package com.veltedor.MyAppUI.News;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ImageAssetVideoPlaybackView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class NewsDetailFragment extends Fragment implements IClickableLinkHandler {
    private TextView titleTextView;
    private WebView descriptionWebView;
    private Button callToActionButton;
    private Button albumButton;
    private Button shareButton;
    private ImageButton pdfButton;
    /**
     * Filled in onCreate from the news_json argument; onCreateView reads it without a null check,
     * so the fragment must be created through newInstance.
     */
    public NewsEvent newsEvent;
    private LinearLayout dateArea;
    /**
     * Assigned directly rather than stored in the arguments, so only newsEvent can be rebuilt from
     * the Bundle; it is passed to the video view for full-screen playback.
     */
    public FrameLayout fullScreenViewContainer;
    TextView timePostedTextView;

    /**
     * Only the event goes into the arguments bundle, as JSON, so the fragment can rebuild it from
     * its arguments.
     */
    public static NewsDetailFragment newInstance(NewsEvent newsEvent, FrameLayout fullScreenViewContainer) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putString("news_json", new Gson().toJson(newsEvent));

        fragment.fullScreenViewContainer = fullScreenViewContainer;

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            String newsEventJson = getArguments().getString("news_json");
            if (newsEventJson != null) {
                newsEvent = new Gson().fromJson(newsEventJson, NewsEvent.class);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_detail, container, false);

        titleTextView = v.findViewById(R.id.titleTextView);
        ImageAssetImageView imageView = v.findViewById(R.id.imageView);
        ImageAssetVideoPlaybackView videoView = v.findViewById(R.id.videoView);
        dateArea = v.findViewById(R.id.dateArea);
        timePostedTextView = v.findViewById(R.id.timePostedTextView);
        albumButton = v.findViewById(R.id.albumButton);
        pdfButton = v.findViewById(R.id.pdfButton);
        shareButton = v.findViewById(R.id.newsShareButton);
        callToActionButton = v.findViewById(R.id.callToActionButton);
        descriptionWebView = v.findViewById(R.id.descriptionWebView);

        titleTextView.setText(newsEvent.title);

        // Non-empty htmlText wins; otherwise longDescription is rendered. Both load as UTF-8 HTML
        // with no base URL.
        if (newsEvent.htmlText != null && ! newsEvent.htmlText.isEmpty()) {
            descriptionWebView.loadDataWithBaseURL(null, newsEvent.htmlText, "text/html", "utf-8", null);
        }
        else {
            descriptionWebView.loadDataWithBaseURL(null, newsEvent.longDescription, "text/html", "utf-8", null);
        }

        //showing formatted date and time
        if(newsEvent.pinToTop){
            // A pinned event hides the whole date area, so it never shows a relative posting time.
            dateArea.setVisibility(View.GONE );
        }
        else {
            timePostedTextView.setText(DateAgo.timeAgoSimple(newsEvent.postedDate));
        }

        //adding onClick listener to albumButton
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbumGallery(NewsDetailFragment.this, newsEvent.albumId);
            }
        });

        checkAlbumCategories();

        // Set before the listener below, which reads pdf.url; the listener can only fire while the
        // button is visible, that is, when pdf is set.
        pdfButton.setVisibility(newsEvent.pdf == null ? View.GONE : View.VISIBLE);

        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLink(newsEvent.pdf.url);
            }
        });

        //adding onclick listener to share button
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.shareNewsEvent(getContext(), newsEvent);
            }
        });

        imageView.setAsset(newsEvent.photo, View.GONE);
        videoView.setAsset(newsEvent.video, View.GONE, fullScreenViewContainer);

        FontManager.markAsIconContainer(v, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));
        setupCallToActionButton();
        applyTheme();
        return v;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        titleTextView.setTextColor(theme.darkTextColor);
        albumButton.setTextColor(theme.iconColor);
        pdfButton.setColorFilter(theme.iconColor);
        shareButton.setTextColor(theme.iconColor);
        callToActionButton.setTextColor(theme.lightTextColor);
        ResourceHelper.setBackgroundColorForDrawable(callToActionButton, theme.mutedButtonColor);
    }

    /**
     * Casts the host activity to MainTabBarActivity, so it only works in fragments hosted there,
     * and switches that activity to the photos view for the given album.
     */
    public static void openAlbumGallery(Fragment fragment, int albumId)
    {
        MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) fragment.getActivity();

        mainTabBarActivity.switchToPhotos(albumId);

    }

    /**
     * The button starts hidden. An albumId of 0 counts as no album and skips the request;
     * otherwise the current member's permission check decides, and only a true answer shows the
     * button.
     */
    private void checkAlbumCategories()
    {
        albumButton.setVisibility(View.GONE);

        if (newsEvent.albumId == 0) {
            return;
        }

        MembersManager.getCurrentMember().shouldViewAlbum(newsEvent.albumId, new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean data, ApiServiceErrorInfo errorInfo) {
                if(data)
                {
                    albumButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Hidden when there is no button text. A click with an empty link hides the button instead of
     * navigating.
     */
    private void setupCallToActionButton() {
        if (ApiUtilities.isStringNullOrEmpty(newsEvent.callToActionText)) {
            callToActionButton.setVisibility(View.GONE);
        }
        else {
            callToActionButton.setText(newsEvent.callToActionText);
            callToActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ApiUtilities.isStringNullOrEmpty(newsEvent.callToActionLink)) {
                        callToActionButton.setVisibility(View.GONE);
                    }
                    else {
                        // Mailto links skip navigateToLink and always open externally, with the
                        // button text added as the subject. For example, text "Join Us" appends
                        // "?subject=Join%20Us" to the link.
                        if (!newsEvent.callToActionLink.startsWith("mailto:")) {
                            navigateToLink(newsEvent.callToActionLink);
                        } else {
                            String linkString = newsEvent.callToActionLink;
                            linkString += "?subject=" + Uri.encode(newsEvent.callToActionText);

                            LauncherUtilities.openUrl(getActivity(), linkString);
                        }
                    }
                }
            });
        }
    }

    /**
     * Callback from IClickableLinkHandler; clicked links use the same routing as the PDF and
     * call-to-action buttons.
     */
    @Override
    public void onLinkClicked(String urlString) {
        navigateToLink(urlString);
    }

    /**
     * Out-of-app URLs open with the launcher. Others load in a WebFragment added over newsFrame
     * and put on the back stack, so Back returns to the detail view with the reverse slide
     * animations.
     */
    private void navigateToLink(String url) {
        if (OrganizationManager.isUrlOutOfApp(url)) {
            LauncherUtilities.openUrl(getActivity(), url);
        }
        else {
            WebFragment webFragment = new WebFragment();
            webFragment.urlString = url;
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.newsFrame, webFragment, webFragment.toString())
                    .addToBackStack(webFragment.toString()).commit();
        }
    }
}

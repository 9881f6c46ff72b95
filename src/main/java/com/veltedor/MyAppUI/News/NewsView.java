/*
 * A list row for one news or event item: a title, a day and month date block, an HTML description
 * in a WebView, and a photo and video asset. configCell stores the item and the owning fragment,
 * and handleMessage and the link handler depend on both, so it must run before the row can be
 * tapped. A tap that ends on the description becomes an item click after a short delay through the
 * row's Handler. A link navigation inside the WebView cancels that pending click and opens the
 * link in another app instead.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ImageAssetVideoPlaybackView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

public class NewsView extends RelativeLayout implements Handler.Callback {
    /**
     * Message 0 is a delayed item click and message 1 cancels it; both are handled by
     * handleMessage on this row.
     */
    private final Handler handler = new Handler(this);

    public NewsEvent newsEvent;

    private NewsFragment newsFragment;

    private TextView titleTextView;
    private TextView dayTextView;
    private TextView monthTextView;
    private LinearLayout mainText;
    private LinearLayout dateArea;
    private FrameLayout separator;
    private ImageAssetImageView imageView;
    private ImageAssetVideoPlaybackView videoView;
    private WebView descriptionWebView;
    private WebViewClient descriptionWebViewClient;

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dateArea = findViewById(R.id.dateArea);
        separator = findViewById(R.id.separator);
        imageView = findViewById(R.id.imageView);
        videoView = findViewById(R.id.videoView);
        titleTextView = findViewById(R.id.titleTextView);
        descriptionWebView = findViewById(R.id.descriptionWebView);
        descriptionWebView.setVerticalScrollBarEnabled(false);

        // A link load sends message 1 to drop the pending row click, then opens the URL with
        // ACTION_VIEW through the fragment. Returning true keeps the WebView from navigating
        // inside the row.
        descriptionWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                handler.sendEmptyMessage(1);
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                newsFragment.startActivity(intent);
                return true;
            }
        };
        descriptionWebView.setWebViewClient(descriptionWebViewClient);
        // Returns false so the WebView still handles the touch itself. On ACTION_UP an item click
        // is scheduled 200 ms later, which leaves a window for a link navigation to cancel it.
        descriptionWebView.setOnTouchListener((view, motionEvent) -> {

            if (view.getId() == R.id.descriptionWebView) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            }
            return false;
        });

        mainText = findViewById(R.id.mainText);
        dayTextView = findViewById(R.id.dayTextView);
        monthTextView = findViewById(R.id.monthTextView);

        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        separator.setBackgroundColor(theme.accentColor);
    }

    public void configCell(NewsEvent newsEvent, NewsFragment fragment) {
        this.newsEvent = newsEvent;
        this.newsFragment = fragment;

        FontManager.markAsIconContainer(this, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));

        titleTextView.setText(newsEvent.title);
        ViewGroup.LayoutParams inputParams = mainText.getLayoutParams();
        // Events get a shorter text area. The dp value is converted to pixels; for example, 120 dp
        // at a density of 2.0 becomes 240 px.
        int newHeightDp = newsEvent.newsFeedType == NewsEvent.NewsEventType.Event ? 70 : 120;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        inputParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newHeightDp, metrics);
        mainText.setLayoutParams(inputParams);
        // The HTML text is shown when it is present and non-empty; otherwise the long description
        // is loaded.
        if (newsEvent.htmlText != null && !newsEvent.htmlText.isEmpty()) {
            descriptionWebView.loadDataWithBaseURL(null, newsEvent.htmlText, "text/html", "utf-8", null);
        } else {
            descriptionWebView.loadDataWithBaseURL(null, newsEvent.longDescription, "text/html", "utf-8", null);
        }

        // Pinned items and items without a posted date hide the date; others show the posted day
        // and month.
        if (newsEvent.pinToTop || newsEvent.postedDate == null) {
            dateArea.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
        else
        {
            dateArea.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            dayTextView.setText(DateFormat.format("d", newsEvent.postedDate));
            monthTextView.setText(DateFormat.format("MMM", newsEvent.postedDate));
        }

        // Runs after the posted-date branch, so an event with a start date always shows its start
        // day and month, even when pinned. It also replaces the description with the time or the
        // all-day text, plus the location name after a space; for example, "7:30PM Main Hall".
        if (newsEvent.newsFeedType == NewsEvent.NewsEventType.Event && newsEvent.startDate != null)
        {
            dateArea.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            dayTextView.setText(DateFormat.format("d", newsEvent.startDate));
            monthTextView.setText(DateFormat.format("MMM", newsEvent.startDate));
            String time = newsEvent.isAllDay ? getContext().getString(R.string.all_day) : DateFormat.format("h:mma", newsEvent.startDate).toString();
            String locationName = (newsEvent.orgLocation == null || newsEvent.orgLocation.name == null) ? "" : " " + newsEvent.orgLocation.name;

            descriptionWebView.loadDataWithBaseURL(null, time + locationName, "text/html", "utf-8", null);
        }
        imageView.setAsset(this.newsEvent.photo, View.GONE);
        videoView.setAsset(this.newsEvent.video, View.GONE, fragment.fullScreenViewContainer);
    }
    public void stopVideoPlayback() {
        videoView.stopVideoPlayback();
    }
    public void restoreVideo() {
        videoView.restoreVideo();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message 1 removes any pending message 0. Message 0 forwards the tap to the fragment as
        // an item click and is the only case that returns true.
        if (message.what == 1) {
            handler.removeMessages(0);
        } else if (message.what == 0) {
            newsFragment.onItemClicked(this);
            return true;
        }
        return false;
    }
}

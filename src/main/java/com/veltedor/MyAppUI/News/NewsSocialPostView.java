/*
 * Draws one social post row. The four child views are looked up once in onFinishInflate, and the
 * theme colours are applied there, the title colour coming from the subclass through titleColor.
 * configCell then binds a NewsEvent each time the row is reused, and it relies on those lookups,
 * so it must run only after inflation. The layout must contain views with all four ids.
 */
package com.veltedor.MyAppUI.News;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

/**
 * Feed row for a social media post (NewsTwitterView, NewsInstagramView): its text, time posted and
 * picture, the title in the network's colour.
 */
public abstract class NewsSocialPostView extends RelativeLayout {
    /**
     * Kept so that code handling a tap on the row can tell which post the row shows. It is
     * replaced on every configCell.
     */
    public NewsEvent newsEvent;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView timePostedTextView;
    private ImageView imageView;

    public NewsSocialPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleTextView = findViewById(R.id.titleTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        timePostedTextView = findViewById(R.id.timePostedTextView);
        imageView = findViewById(R.id.imageView);

        // Colours are set only here, at inflation, so a row keeps the theme it was inflated with.
        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        titleTextView.setTextColor(titleColor(theme));
        descriptionTextView.setTextColor(theme.darkTextColor);
        timePostedTextView.setTextColor(theme.mediumTextColor);
    }

    public void configCell(NewsEvent newsEvent, Activity activity) {
        this.newsEvent = newsEvent;

        titleTextView.setText(newsEvent.title);
        descriptionTextView.setText(newsEvent.description);
        // Shows the posted date as a relative time through DateAgo.
        timePostedTextView.setText(DateAgo.timeAgoSimple(newsEvent.postedDate));

        // The post's picture comes as a plain URL. A row without one hides the image, and a
        // recycled row drops the previous post's picture.
        GlideApp.with(activity).clear(imageView);
        if (ApiUtilities.isStringNullOrEmpty(newsEvent.photoURI)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            GlideApp.with(activity).load(newsEvent.photoURI).into(imageView);
        }
    }

    /**
     * Called from applyTheme during onFinishInflate, so an override should use only the theme it
     * is given and not fields of the subclass.
     */
    protected abstract int titleColor(ApplicationTheme theme);
}

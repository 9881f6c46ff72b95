package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.util.AttributeSet;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

/**
 * Feed row for a tweet. A tap is handled by NewsFragment, which opens the tweet's sourceURI.
 */
public class NewsTwitterView extends NewsSocialPostView {
    public NewsTwitterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int titleColor(ApplicationTheme theme) {
        return theme.twitterColor;
    }
}

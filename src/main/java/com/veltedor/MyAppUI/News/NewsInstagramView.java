package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.util.AttributeSet;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

/**
 * Feed row for an Instagram post. A tap is handled by NewsFragment, which opens the post by its
 * socialMediaId.
 */
public class NewsInstagramView extends NewsSocialPostView {
    public NewsInstagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int titleColor(ApplicationTheme theme) {
        return theme.instagramColor;
    }
}

package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.NewsEvent;

/**
 * Entry point for sharing: wraps the item in its ShareableContent and lets the user choose where
 * to share it. The context must be an activity, as the chooser shows a dialog.
 */
public class ShareManager {

    public static void shareEvent(Context context, Event event) {
        ShareChooser.share(new ShareableContentEvent(context, event));
    }

    /**
     * Tweets and Instagram posts are shared from their text and picture; other feed items as news.
     */
    public static void shareNewsEvent(Context context, NewsEvent newsEvent) {
        if (newsEvent.newsFeedType == NewsEvent.NewsEventType.Twitter) {
            ShareChooser.share(new ShareableContentTwitter(context, newsEvent));
        } else if (newsEvent.newsFeedType == NewsEvent.NewsEventType.Instagram) {
            ShareChooser.share(new ShareableContentInstagram(context, newsEvent));
        } else {
            ShareChooser.share(new ShareableContentNewsEvent(context, newsEvent));
        }
    }

    public static void shareImageAsset(Context context, ImageAsset imageAsset) {
        ShareChooser.share(new ShareableContentImageAsset(context, imageAsset));
    }
}

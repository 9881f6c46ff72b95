package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Services.EventsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the news feed pages loaded so far and hands back all of them as one list.
 */
public class NewsEventsManager {

    private static final int PAGE_SIZE = 10;

    /**
     * Every item of the pages loaded so far, in page order. Null until the first page arrives.
     */
    private static List<NewsEvent> list;

    /**
     * The page that pageIndex -1 asks for. It moves on only when a page brings items, so asking
     * again past the end repeats the same page.
     */
    private static int nextPageIndex = 0;

    /**
     * pageIndex 0 starts over with the first page; -1 asks for the next page. fromStorageCallback,
     * if given, gets the list held now at once; fromWebCallback gets the whole list once the page
     * has arrived, or null and the error.
     */
    public static void getFeed(int pageIndex, final ApiServiceCollectionCallback<NewsEvent> fromStorageCallback, final ApiServiceCollectionCallback<NewsEvent> fromWebCallback) {
        if (fromStorageCallback != null) fromStorageCallback.result(list == null ? null : new ArrayList<>(list), null);

        if (fromWebCallback == null) return;

        final int page = pageIndex == -1 ? nextPageIndex : pageIndex;
        EventsService.getNewsEventsFeed(page, PAGE_SIZE, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> results, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null) {
                    fromWebCallback.result(null, errorInfo);
                    return;
                }

                if (page == 0 || list == null) {
                    list = new ArrayList<>();
                }
                list.addAll(results);
                nextPageIndex = results.isEmpty() ? page : page + 1;

                fromWebCallback.result(new ArrayList<>(list), null);
            }
        });
    }
}

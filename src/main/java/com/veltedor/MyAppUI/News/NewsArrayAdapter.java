/*
 * List adapter for the news feed. It shows each NewsEvent in a view chosen by its feed type: a
 * Twitter view, an Instagram view, or a general news view for every other type. updateData
 * replaces the whole list, and getView reuses a recycled view only when it is the right class for
 * the row's type.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppUI.R;

import java.util.List;

class NewsArrayAdapter extends ArrayAdapter<NewsEvent> {
    /**
     * Static, so every adapter instance shares it; each constructor call replaces it with an
     * inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    /**
     * Gives the activity to social rows and the fragment itself to general news rows.
     */
    private NewsFragment newsFragment;

    NewsArrayAdapter(Context context, int resource, List<NewsEvent> objects, NewsFragment fragment) {
        super(context, resource, objects);

        newsFragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the contents rather than merging. A null list leaves the adapter empty, and the
     * final notify refreshes the list in both cases.
     */
    void updateData(List<NewsEvent> events) {
        clear();

        if (events == null) {
            notifyDataSetChanged();
            return;
        }

        for(NewsEvent event : events) {
            add(event);
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Recycled views are checked with instanceof because the list mixes three row classes; a
        // mismatched view is ignored and a new one is inflated.
        View newConvertView = convertView;

        switch (getItem(position).newsFeedType) {
            case Twitter:
                // Inflating with attachToRoot false gives the row the parent's layout params
                // without adding it to the ListView itself, which the adapter must not do.
                newConvertView = (!(convertView instanceof NewsTwitterView)) ? inflater.inflate(R.layout.fragment_news_twitter_view, parent, false) : convertView;
                ((NewsTwitterView)newConvertView).configCell(getItem(position), newsFragment.getActivity());
                break;
            case Instagram:
                newConvertView = (!(convertView instanceof NewsInstagramView)) ? inflater.inflate(R.layout.fragment_news_instagram_view, parent, false) : convertView;
                ((NewsInstagramView)newConvertView).configCell(getItem(position), newsFragment.getActivity());
                break;
            default:
                newConvertView = (!(convertView instanceof NewsView)) ? inflater.inflate(R.layout.fragment_news_news_view, parent, false) : convertView;
                ((NewsView)newConvertView).configCell(getItem(position), newsFragment);
                break;
        }
        return newConvertView;
    }
}

/*
 * Builds the notification list when the view is created. The adapter is local to onCreateView and
 * draws each Notification with its message and a relative date in theme colours. The notifications
 * field is read only here, so a list assigned or changed after the view exists shows only when the
 * view is created again. A status text appears in place of rows when there is nothing to list.
 */
package com.veltedor.MyAppUI.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * Lists the notifications handed in by NewsFragment, each with its message and how long ago it was
 * sent. It loads nothing itself.
 */
public class NotificationsFragment extends Fragment {

    /**
     * Must be set before the fragment is added; null shows an empty list.
     */
    public List<Notification> notifications;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        ListView listView = view.findViewById(R.id.listView);
        TextView statusTextView = view.findViewById(R.id.statusTextView);
        ApplicationTheme theme = ThemeManager.currentTheme;

        // The resource id 0 is never used, because getView inflates notification_list_item itself.
        // The theme is captured once per onCreateView, and every row uses those colours.
        ArrayAdapter<Notification> adapter = new ArrayAdapter<Notification>(getContext(), 0) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row is rebound in full, message and date alike.
                View row = (convertView != null) ? convertView : inflater.inflate(R.layout.notification_list_item, parent, false);
                TextView messageTextView = row.findViewById(R.id.messageTextView);
                TextView dateTextView = row.findViewById(R.id.dateTextView);
                Notification notification = getItem(position);

                messageTextView.setText(notification.message);
                messageTextView.setTextColor(theme.darkTextColor);
                dateTextView.setText(DateAgo.timeAgoSimple(notification.date));
                dateTextView.setTextColor(theme.mediumTextColor);
                return row;
            }
        };
        listView.setAdapter(adapter);
        // The null check keeps addAll from being given a null collection, so null simply leaves
        // the list empty.
        if (notifications != null) {
            adapter.addAll(notifications);
        }

        // The status text shows only when there is nothing to list.
        statusTextView.setTextColor(theme.darkTextColor);
        // For example, a null list or an empty list shows the status text, while a list of three
        // notifications hides it and shows three rows.
        statusTextView.setVisibility(notifications == null || notifications.isEmpty() ? View.VISIBLE : View.GONE);

        return view;
    }
}

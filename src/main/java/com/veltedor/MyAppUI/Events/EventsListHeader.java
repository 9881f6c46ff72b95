package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.R;

/**
 * Day header row of the events list. Its child views are looked up in onFinishInflate, so it must
 * be inflated from layout XML.
 */
public class EventsListHeader extends FrameLayout {
    private TextView titleTextView;

    public EventsListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTextView = findViewById(R.id.titleTextView);

        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        setBackgroundColor(theme.lightBGColor);
        titleTextView.setTextColor(theme.accentColor);
    }

    public void configCell(String title) {
        titleTextView.setText(title);
    }
}

package com.veltedor.MyAppUI.Shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.R;

/**
 * Section header row of the grouped lists. Its child views are looked up in onFinishInflate, so it
 * must be inflated from layout XML.
 */
public class SimpleListHeader extends FrameLayout {
    private TextView titleTextView;

    public SimpleListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTextView = findViewById(R.id.titleTextView);
    }

    public void configCell(String title) {
        // The theme colours are set on every bind, since a recycled header may carry a type colour.
        configCellWithColor(title, ThemeManager.currentTheme.lightBGColor);
    }

    public void configCellWithColor(String title, int backgroundColor) {
        ApplicationTheme theme = ThemeManager.currentTheme;

        titleTextView.setText(title);
        titleTextView.setTextColor(theme.darkTextColor);
        setBackgroundColor(backgroundColor);
    }
}

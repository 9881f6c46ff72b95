/*
 * Row view for a sponsor that shows only its logo and name. The views are found, and the name
 * colour is taken from the current theme, once inflation from layout XML finishes. configCell then
 * sets the content on each bind.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

/**
 * Row for a sponsor of a category without details: logo and name only.
 */
public class SponsorsNonDetailListItem extends FrameLayout {
    private ImageAssetImageView logoImageView;
    private TextView nameTextView;

    public SponsorsNonDetailListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoImageView = findViewById(R.id.logoImageView);
        nameTextView = findViewById(R.id.infoTextView);

        nameTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
    }

    /**
     * Works only after onFinishInflate has found the child views, and throws on a null sponsor.
     */
    public void configCell(Sponsor sponsor) {
        nameTextView.setText(sponsor.name);
        logoImageView.setAsset(sponsor.logo, View.INVISIBLE);
    }
}

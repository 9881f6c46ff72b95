/*
 * Row view for a sponsor that binds its logo, name and description. The child views are found and
 * the theme text colours are applied once, when inflation from layout XML finishes. configCell
 * then only sets content, so it must come after inflation and be called again on each rebind.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

/**
 * Row for a sponsor of a category that shows details: logo, name and description. A tap opens
 * SponsorDetailFragment.
 */
public class SponsorsDetailListItem extends FrameLayout {
    private ImageAssetImageView logoImageView;
    private TextView nameTextView;
    private TextView descriptionTextView;

    public SponsorsDetailListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoImageView = findViewById(R.id.logoImageView);
        nameTextView = findViewById(R.id.infoTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);

        // Colours are set here and not in configCell because they don't depend on the sponsor, so
        // a recycled row keeps the colours of the theme that was current when it was inflated.
        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        nameTextView.setTextColor(theme.darkTextColor);
        descriptionTextView.setTextColor(theme.mediumTextColor);
    }

    /**
     * Needs the child views found in onFinishInflate, and a non-null sponsor.
     */
    public void configCell(Sponsor sponsor) {
        nameTextView.setText(sponsor.name);
        descriptionTextView.setText(sponsor.description);
        logoImageView.setAsset(sponsor.logo, View.INVISIBLE);
    }
}

/*
 * Shows one sponsor's name, description, offer image, logo and an optional website button. The
 * caller must set the public sponsor field before the view is created. onSaveInstanceState writes
 * that sponsor as JSON, and onCreate reads it back when the system re-creates the fragment, so
 * onCreateView has a sponsor in both cases. onCreateView fills the views from the layout and only
 * then calls applyTheme, which relies on websiteButton having been assigned.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class SponsorDetailFragment extends Fragment {

    public Sponsor sponsor;
    private Button websiteButton;

    public SponsorDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system re-creates gets its sponsor back from the saved state.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; Gson builds a new Sponsor
            // object from the JSON rather than restoring the old instance.
            sponsor = new Gson().fromJson(savedInstanceState.getString("sponsor_json"), Sponsor.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving on every pass keeps the sponsor available to onCreate after the process or
        // fragment is re-created.
        outState.putString("sponsor_json", new Gson().toJson(sponsor));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sponsor_detail, container, false);

        TextView infoTextView = view.findViewById(R.id.infoTextView);
        ImageAssetImageView offerImageView = view.findViewById(R.id.offerImageView);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        websiteButton = view.findViewById(R.id.websiteButton);
        ImageAssetImageView logoImageView = view.findViewById(R.id.logoImageView);

        // sponsor has to be non-null here, either set by the caller or restored in onCreate, or
        // these dereferences throw.
        infoTextView.setText(sponsor.name);
        descriptionTextView.setText(sponsor.description);

        // A null or empty URL removes the button from the layout. Otherwise the label shows the
        // URL without its http prefix, while a click opens the full URL.
        if (ApiUtilities.isStringNullOrEmpty(sponsor.websiteUrl)) {
            websiteButton.setVisibility(View.GONE);
        } else {
            websiteButton.setText(ApiUtilities.removeHttpFromUrl(sponsor.websiteUrl));
            websiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is logged against the sponsor id before the browser is launched.
                    StatisticsManager.logEvent(StatisticsManager.ActionType.SponsorLinkViewed, sponsor.id);
                    LauncherUtilities.openUrl(getActivity(), sponsor.websiteUrl);
                }
            });
        }

        offerImageView.setAsset(sponsor.offerImage, View.GONE);

        logoImageView.setAsset(sponsor.logo, View.GONE);

        // Must run after websiteButton is assigned above, because applyTheme uses that field.
        applyTheme();
        return view;
    }

    private void applyTheme() {
        // The theme is read from ThemeManager on each call, so the accent colour reflects whatever
        // theme is current when the view is built.
        ApplicationTheme theme = ThemeManager.currentTheme;
        websiteButton.setTextColor(theme.accentColor);
    }

}

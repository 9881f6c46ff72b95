/*
 * Sponsors screen under More. onCreateView inflates the list, attaches a SponsorsArrayAdapter and
 * starts an asynchronous load of the organization's sponsors; when the callback arrives, the
 * sponsor categories are pushed into the adapter. A click reads the row's view type from that
 * adapter to decide whether to open a SponsorDetailFragment, and it logs a SponsorViewed statistic
 * before opening. The toolbar title and the error dialog come from MoreSectionFragment.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;


import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.MoreSectionFragment;

/**
 * The organization's sponsors under their category headers. Tapping a sponsor of a category that
 * shows details opens SponsorDetailFragment on top.
 */
public class SponsorsFragment extends MoreSectionFragment {

    /**
     * Replaced on every onCreateView. The load callback and the click listener both use whichever
     * adapter is current when they run.
     */
    private SponsorsArrayAdapter adapter;

    public SponsorsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsors, container, false);

        ListView listView = view.findViewById(R.id.listView);
        adapter = new SponsorsArrayAdapter(getContext(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // Headers and sponsors of categories without details open nothing.
            if (adapter.getItemViewType(position) != SponsorsArrayAdapter.ListItem.VIEW_TYPE_DETAIL_ITEM) return;

            SponsorDetailFragment fragment = new SponsorDetailFragment();
            // The sponsor is set on the new fragment before open, so it is there when that
            // fragment builds its view.
            fragment.sponsor = adapter.getItem(position).sponsor;
            StatisticsManager.logEvent(StatisticsManager.ActionType.SponsorViewed, fragment.sponsor.id);
            open(fragment);
        });

        // Runs on every view creation, so a recreated view fetches the sponsors again.
        loadSponsors();

        return view;
    }

    @Override
    protected int titleId() {
        return R.string.sponsors_and_partners;
    }

    private void loadSponsors() {
        OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo) {
                // A null organization without an error still goes to showError, which then shows
                // the general update_error message.
                if (errorInfo != null || organization == null) {
                    showError(errorInfo);
                    return;
                }

                adapter.updateData(organization.sponsorCategories);
            }
        });
    }
}

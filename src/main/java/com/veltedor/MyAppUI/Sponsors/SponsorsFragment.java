package com.veltedor.MyAppUI.Sponsors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

/**
 * The organization's sponsors under their category headers. Tapping a sponsor of a category that
 * shows details opens SponsorDetailFragment on top.
 */
public class SponsorsFragment extends Fragment {

    private SponsorsArrayAdapter adapter;
    private String oldBarTitle;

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
            fragment.sponsor = adapter.getItem(position).sponsor;
            StatisticsManager.logEvent(StatisticsManager.ActionType.SponsorViewed, fragment.sponsor.id);

            // Added over this list in the More container, so Back returns here.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .addToBackStack(fragment.toString())
                    .commit();
        });

        loadSponsors();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved before reconfiguring so onDestroyView can put it back.
        oldBarTitle = ToolbarUtilities.getToolbarTitle(requireActivity());
        ToolbarUtilities.configureToolbar(requireActivity(), getString(R.string.sponsors_and_partners), 0, null);
    }

    @Override
    public void onDestroyView() {
        if (oldBarTitle != null)
            ToolbarUtilities.setToolbarTitle(requireActivity(), oldBarTitle);
        else
            ToolbarUtilities.hideToolbar(requireActivity());
        super.onDestroyView();
    }

    private void loadSponsors() {
        OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null || organization == null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                adapter.updateData(organization.sponsorCategories);
            }
        });
    }
}

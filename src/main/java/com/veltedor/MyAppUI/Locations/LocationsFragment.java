/*
 * Builds the locations screen: the layout is inflated, an ArrayAdapter that draws each
 * OrganizationLocation in theme colours is set on the list, and the organization is then requested
 * from OrganizationManager so its locations can fill the adapter when the callback answers. The
 * adapter is kept in a field because the row click listener and the asynchronous callback both use
 * it after onCreateView has returned. The title shown for this section comes from titleId.
 */
package com.veltedor.MyAppUI.Locations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.MoreSectionFragment;

/**
 * The organization's locations, each with its name and address. Tapping one opens its
 * LocationDetailsFragment on top.
 */
public class LocationsFragment extends MoreSectionFragment {

    /**
     * Created in onCreateView. The load callback clears and refills it, so a repeated load
     * replaces the rows instead of appending to them.
     */
    private ArrayAdapter<OrganizationLocation> adapter;

    public LocationsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locations, container, false);

        ListView listView = view.findViewById(R.id.listView);
        // The resource id 0 is never used, because getView inflates location_list_item itself.
        adapter = new ArrayAdapter<OrganizationLocation>(getContext(), 0) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The inflater here is the one passed to onCreateView. A recycled row is rebound
                // in full, so nothing from its previous location stays on screen.
                View row = (convertView != null) ? convertView : inflater.inflate(R.layout.location_list_item, parent, false);
                TextView nameTextView = row.findViewById(R.id.infoTextView);
                TextView addressTextView = row.findViewById(R.id.addressTextView);
                OrganizationLocation location = getItem(position);
                // The theme is read for every row, so each row takes the theme that is current
                // when it is drawn.
                ApplicationTheme theme = ThemeManager.currentTheme;

                nameTextView.setText(location.name);
                nameTextView.setTextColor(theme.darkTextColor);
                addressTextView.setText(location.getFullAddressString(false));
                addressTextView.setTextColor(theme.mediumTextColor);
                return row;
            }
        };
        listView.setAdapter(adapter);
        // The tapped position is used directly as the adapter index. That holds only while the
        // list has no header rows.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            LocationDetailsFragment fragment = LocationDetailsFragment.newInstance(adapter.getItem(position));
            open(fragment);
        });

        // Called after setAdapter, so the callback always has an adapter to fill.
        loadLocations();

        return view;
    }

    @Override
    protected int titleId() {
        return R.string.locations;
    }

    private void loadLocations() {
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo) {
                // An error, or a null organization with no error, goes to showError and leaves the
                // current rows untouched. In the second case errorInfo passed on is null.
                if (errorInfo != null || organization == null) {
                    showError(errorInfo);
                    return;
                }

                // clear and addAll each notify the list by default. A null locations list leaves
                // the screen empty.
                adapter.clear();
                if (organization.locations != null)
                    adapter.addAll(organization.locations);
            }
        }, null);
    }
}

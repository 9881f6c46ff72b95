/*
 * Shows the organization's profile screen: logo, name, description, photo, address, website,
 * phone, opening hours, a welcome-screen entry and a map of the main location. onCreateView binds
 * the views, colors them from the current theme, and starts an asynchronous organization load;
 * when both organization requests answer, updateLocationInfo fills the location-dependent parts.
 * The map appears through a separate asynchronous path. Both onMapReady and updateLocationInfo
 * call updateMapPosition, which only geocodes once the map and mainLocation are both set. Website
 * links and other in-app URLs go through openUrl, which opens them externally or in a WebFragment
 * pushed onto the back stack.
 */
package com.veltedor.MyAppUI.More;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppAPI.Services.MapService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.HoursView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;

public class OrgInfoFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Zoom passed to newLatLngZoom when the camera moves to the geocoded main location.
     */
    private static float ZOOM_LEVEL = 13;
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    private View mapConstraintLayout;
    private TextView nameTextView;
    private TextView addressTextView;
    private TextView descriptionTextView;
    private Button getDirectionsButton;
    private TextView phoneIcon;
    private TextView phoneNumberTextView;
    private View phoneLayout;
    private HoursView hoursLayout;
    private TextView welcomeIcon;
    private TextView welcomeTextView;
    private View welcomeLayout;
    /**
     * Set by updateLocationInfo and read later by the map, directions and phone handlers; stays
     * null until the organization arrives or when it has no main location.
     */
    private OrganizationLocation mainLocation = null;
    private ImageAssetImageView orgLogoImageView;
    private ImageAssetImageView orgImageView;
    private Button orgWebsiteButton;
    private View separator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_organization_info, container, false);

        mapConstraintLayout = v.findViewById(R.id.mapConstraintLayout);

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back later, so the map may be ready before or after the
        // organization data; updateMapPosition handles both orders.
        mapFragment.getMapAsync(this);

        getDirectionsButton = v.findViewById(R.id.getDirectionsButton);
        orgLogoImageView = v.findViewById(R.id.orgLogoImageView);
        nameTextView = v.findViewById(R.id.infoTextView);
        addressTextView = v.findViewById(R.id.addressTextView);
        orgWebsiteButton = v.findViewById(R.id.orgWebsiteButton);

        phoneLayout = v.findViewById(R.id.phoneLayout);
        phoneIcon = v.findViewById(R.id.phoneIcon);
        phoneNumberTextView = v.findViewById(R.id.phoneNumberTextView);

        welcomeLayout = v.findViewById(R.id.welcomeLayout);
        welcomeIcon = v.findViewById(R.id.welcomeIcon);
        welcomeTextView = v.findViewById(R.id.welcomeTextView);

        descriptionTextView = v.findViewById(R.id.descriptionTextView);

        separator = v.findViewById(R.id.separator);
        hoursLayout = v.findViewById(R.id.hoursLayout);

        orgImageView = v.findViewById(R.id.orgImageView);

        // Applies the icon font to views marked as icon containers, such as phoneIcon and
        // welcomeIcon.
        FontManager.markAsIconContainer(v, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));

        applyTheme();
        // Runs after every view field is bound, because the callbacks write into those fields.
        loadOrgInfo();

        return v;
    }

    /**
     * Only accent-colored elements are themed here; the other views keep their layout colors.
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        getDirectionsButton.setTextColor(theme.accentColor);
        orgWebsiteButton.setTextColor(theme.accentColor);
        phoneIcon.setTextColor(theme.accentColor);
        phoneNumberTextView.setTextColor(theme.accentColor);
        welcomeIcon.setTextColor(theme.accentColor);
        welcomeTextView.setTextColor(theme.accentColor);
    }

    /**
     * Chains two requests: the organization is fetched first, then the organization images, and
     * the screen is filled only inside the second callback. The second callback's own data is not
     * used. The captured organization is what fills the views, so a null organization from the
     * first call leaves the screen unfilled.
     */
    private void loadOrgInfo() {
        OrganizationManager.getOrganization(true, new ApiServiceCallback<Organization>() {
            @Override
            public void result(final Organization organization, ApiServiceErrorInfo errorInfo) {
                OrganizationManager.getOrganizationImages(new ApiServiceCallback<Organization>() {
                    @Override
                    public void result(Organization data, ApiServiceErrorInfo errorInfo) {
                        if (organization == null) {
                            return;
                        }

                        orgLogoImageView.setAsset(organization.logo, View.INVISIBLE);
                        nameTextView.setText(organization.name);
                        descriptionTextView.setText(organization.longDescription);

                        orgImageView.setAsset(organization.photo, View.GONE);

                        // Acts only on ACTION_UP and consumes it; other actions return false so
                        // they are not handled here.
                        welcomeLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() != MotionEvent.ACTION_UP) {
                                    return false;
                                }

                                StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.WelcomeScreen.getValue());

                                Intent intent = new Intent(getActivity(), WelcomeOrganizationActivity.class);
                                // The whole organization is serialized with Gson into a string
                                // extra, so the welcome activity gets it without another request.
                                intent.putExtra(getString(R.string.intent_welcome_organization), new Gson().toJson(organization));
                                startActivity(intent);

                                return true;
                            }
                        });

                        updateLocationInfo(organization);
                    }
                });

            }
        }, null);
    }

    /**
     * Stores the main location, then asks for a map update; if the map is already ready, this call
     * starts the geocoding. With no main location, the map is removed and the location widgets are
     * hidden. The early return leaves the directions, website and phone controls without click
     * handlers.
     */
    private void updateLocationInfo(final Organization organization) {
        mainLocation = organization.getMainLocation();
        updateMapPosition();
        if (mainLocation == null) {
            mapConstraintLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.INVISIBLE);
            hoursLayout.setVisibility(View.INVISIBLE);

            separator.setVisibility(View.INVISIBLE);
            getDirectionsButton.setVisibility(View.INVISIBLE);
            orgWebsiteButton.setVisibility(View.INVISIBLE);

            addressTextView.setText(R.string.location_not_available);
            return;
        }

        // The address built with true is shown and used for directions; the geocoder receives the
        // false variant in updateMapPosition.
        final String fullAddressStr = mainLocation.getFullAddressString(true);
        addressTextView.setText(fullAddressStr);

        // The website button shows the raw URL as its label and is only wired when a URL exists;
        // otherwise it is made invisible.
        if (!ApiUtilities.isStringNullOrEmpty(organization.webSiteUrl)) {
            orgWebsiteButton.setText(organization.webSiteUrl);
            orgWebsiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Website.getValue());
                    openUrl(organization.webSiteUrl);
                }
            });
        }
        else {
            orgWebsiteButton.setVisibility(View.INVISIBLE);
        }

        getDirectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Directions.getValue(), "LocationId", String.valueOf(mainLocation.id));
                // The address is URL-encoded into the query parameter of a maps search URL, so
                // spaces and commas in it stay in one value.
                LauncherUtilities.openUrl(getActivity(), "http://maps.google.co.in/maps?q=" + Uri.encode(fullAddressStr));
            }
        });

        // With no phone number the row is hidden and gets no touch listener, so calls can only
        // start from a row that shows a number.
        if (ApiUtilities.isStringNullOrEmpty(mainLocation.phoneNumber)) {
            phoneLayout.setVisibility(View.INVISIBLE);
        }
        else {
            phoneNumberTextView.setText(mainLocation.phoneNumber);
            phoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }

                    StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Phone.getValue());
                    LauncherUtilities.callNumber(getActivity(), mainLocation.phoneNumber);

                    return true;
                }
            });
        }

        hoursLayout.setHours(mainLocation.hours);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Keeps the map and retries positioning; this call starts the geocoding when the organization
     * loaded first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        updateMapPosition();
    }

    /**
     * Needs both the map and a main location, so whichever of onMapReady or updateLocationInfo
     * runs last starts the work. The address is geocoded asynchronously. A null result or any
     * error hides the directions button and the map. Otherwise both are shown, the camera animates
     * to the point and a marker titled with the location name is added.
     */
    private void updateMapPosition() {

        if (mainLocation != null && map != null) {
            MapService.getLocationFromAddress(mainLocation.getFullAddressString(false), new ApiServiceCallback<LatLng>() {
                @Override
                public void result(LatLng location, ApiServiceErrorInfo errorInfo) {
                    if (location == null || errorInfo != null) {
                        getDirectionsButton.setVisibility(View.INVISIBLE);
                        mapConstraintLayout.setVisibility(View.GONE);
                        return;
                    }

                    getDirectionsButton.setVisibility(View.VISIBLE);
                    mapConstraintLayout.setVisibility(View.VISIBLE);
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, ZOOM_LEVEL));
                    map.addMarker(new MarkerOptions().position(location).title(mainLocation.name));
                }
            });
        }
    }

    /**
     * URLs that OrganizationManager marks as out-of-app go to an external launcher; all others
     * load in a WebFragment added over orgInfoFrame. Adding it to the back stack means Back
     * removes it, and the four animations cover entering, exiting, and their reverse on pop.
     */
    private void openUrl(String url) {
        if (OrganizationManager.isUrlOutOfApp(url)) {
            LauncherUtilities.openUrl(getActivity(), url);
        }
        else {
            WebFragment webFragment = new WebFragment();
            webFragment.urlString = url;
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.orgInfoFrame, webFragment, webFragment.toString())
                    .addToBackStack(webFragment.toString()).commit();
        }
    }
}

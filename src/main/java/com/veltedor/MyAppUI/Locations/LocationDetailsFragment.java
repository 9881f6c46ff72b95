/*
 * Displays one organization location: its name, address, description, an optional phone row,
 * opening hours and a map. newInstance stores the location as JSON in the fragment arguments,
 * onCreate reads it back into the location field, and onCreateView fills the views from that
 * field. onCreateView also asks the child map fragment for its map. When onMapReady fires,
 * updateMapPosition geocodes the address through MapService, and the callback either shows a
 * bad-location message or enables the directions button and places a marker. Text colours come
 * from ThemeManager.currentTheme.
 */
package com.veltedor.MyAppUI.Locations;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppAPI.Services.MapService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class LocationDetailsFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Set in onCreate from the arguments bundle, which the framework keeps with the fragment, so
     * the location can be rebuilt if the fragment is recreated.
     */
    public OrganizationLocation location;
    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReady; the geocoding callback checks it before moving the camera.
     */
    private GoogleMap map;
    /**
     * Zoom passed to newLatLngZoom when centring on the geocoded address.
     */
    private static float ZOOM_LEVEL = 13;
    private Button getDirectionsButton;
    private TextView badLocationTextView;
    private TextView nameTextView;
    private TextView addressTextView;
    private TextView descriptionTextView;
    private View phoneLayout;
    private TextView phoneIcon;
    private TextView phoneNumberTextView;
    private HoursView hoursLayout;

    public LocationDetailsFragment() {
    }

    public static LocationDetailsFragment newInstance(OrganizationLocation location) {
        LocationDetailsFragment fragment = new LocationDetailsFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        // The key "location_json" must match the one onCreate reads.
        args.putString("location_json", gson.toJson(location));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments or the key are missing, location stays null; onCreateView requires it
        // to be non-null because it reads location.name at once.
        if (getArguments() != null) {
            String jsonString = getArguments().getString("location_json");
            if (jsonString != null) {
                Gson gson = new Gson();
                location = gson.fromJson(jsonString, OrganizationLocation.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location_details, container, false);

        // The map is a child fragment declared in the inflated layout. getMapAsync reports back
        // later through onMapReady, not during this method.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        getDirectionsButton = view.findViewById(R.id.getDirectionsButton);
        badLocationTextView = view.findViewById(R.id.badLocationTextView);
        nameTextView = view.findViewById(R.id.infoTextView);
        addressTextView = view.findViewById(R.id.addressTextView);
        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        phoneLayout = view.findViewById(R.id.phoneLayout);
        phoneIcon = view.findViewById(R.id.phoneIcon);
        phoneNumberTextView = view.findViewById(R.id.phoneNumberTextView);
        hoursLayout = view.findViewById(R.id.hoursLayout);
        Typeface typeface = FontManager.getTypeface(AppContext.context, "fonts/fontello.ttf");
        FontManager.markAsIconContainer(view, typeface);

        nameTextView.setText(location.name);
        addressTextView.setText(location.getFullAddressString(false));
        descriptionTextView.setText(location.locationText);

        // The phone row is shown only when a number exists; GONE also removes its space from the
        // layout.
        if (ApiUtilities.isStringNullOrEmpty(location.phoneNumber)) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneNumberTextView.setText(location.phoneNumber);
            // Acts once per touch, on ACTION_UP: it dials through LauncherUtilities and consumes
            // that event. All other actions return false.
            phoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    LauncherUtilities.callNumber(LocationDetailsFragment.this.getActivity(), location.phoneNumber);
                    return true;
                }
            });
        }

        // HoursView hides itself when the list is null or empty.
        hoursLayout.setHours(location.hours);

        // Runs last, because it colours the views found above.
        applyTheme();
        return view;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        nameTextView.setTextColor(theme.darkTextColor);
        addressTextView.setTextColor(theme.darkTextColor);
        descriptionTextView.setTextColor(theme.mediumTextColor);
        phoneIcon.setTextColor(theme.iconColor);
        phoneNumberTextView.setTextColor(theme.iconColor);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        updateMapPosition();
    }

    /**
     * Geocodes the same getFullAddressString(false) text shown in addressTextView, so the marker
     * and the directions search match the address on screen.
     */
    private void updateMapPosition() {
        MapService.getLocationFromAddress(location.getFullAddressString(false), new ApiServiceCallback<LatLng>() {
            @Override
            public void result(LatLng latLng, ApiServiceErrorInfo errorInfo) {
                // A null coordinate or any error info counts as failure. The button becomes
                // INVISIBLE, keeping its space, and the bad-location text is shown.
                if (latLng == null || errorInfo != null) {
                    getDirectionsButton.setVisibility(View.INVISIBLE);
                    badLocationTextView.setVisibility(View.VISIBLE);
                    return;
                }

                // The click handler is attached only after a successful lookup. It logs an
                // OrgInfoRequested statistics event with the location id, then opens a maps search
                // for the URI-encoded address.
                getDirectionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.Directions.getValue(), "LocationId", String.valueOf(location.id));
                        LauncherUtilities.openUrl(getActivity(), "http://maps.google.co.in/maps?q=" + Uri.encode(location.getFullAddressString(false)));
                    }
                });

                getDirectionsButton.setVisibility(View.VISIBLE);
                badLocationTextView.setVisibility(View.INVISIBLE);

                // Animates the camera to the coordinate at ZOOM_LEVEL and adds a marker titled
                // with the location name.
                if (map != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL));
                    MarkerOptions marker = new MarkerOptions().position(latLng).title(location.name);
                    map.addMarker(marker);
                }
            }
        });
    }
}

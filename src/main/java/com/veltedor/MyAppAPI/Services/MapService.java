/*
 * Turns an address string into coordinates. The device Geocoder is tried first and asked for at
 * most one match. If it returns nothing or throws an IOException, the address is sent to the
 * geocode endpoint through ApiService instead. From that response, the first entry's
 * results[0].geometry.location is read. Either path reports a LatLng, or null with an error, to
 * the same callback.
 */
package com.veltedor.MyAppAPI.Services;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.io.IOException;
import java.util.List;

public class MapService {

    public static void getLocationFromAddress(String addressString, final ApiServiceCallback<LatLng> callback) {
        try {
            Geocoder geocoder = new Geocoder(AppContext.context);
            // Blocking call that returns at most one match; only the first address is used.
            List<Address> addresses = geocoder.getFromLocationName(addressString, 1);
            // A device without a geocoder backend may answer null.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                callback.result(latLng, null);
                return;
            }
        } catch (IOException e) {
            // The error is only logged, and control falls through to the network fallback.
            Log.d("geocode", e.getLocalizedMessage());
        }
        // Reached when the geocoder gave no match or threw an IOException.
        ApiService.apiRequest(ApiConstants.Services.geocodeURL(addressString), HttpRequestType.POST, false, 5000, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject googleApiResult, ApiServiceErrorInfo error) {
                // With no response body, the request's own error is passed through unchanged.
                if (googleApiResult == null) {
                    callback.result(null, error);
                } else {
                    JsonParseHelper parser = new JsonParseHelper(googleApiResult.jsonObject);
                    try {
                        JsonArray resultsArray = parser.getAsArray("results");
                        JsonObject firstResult = (JsonObject) resultsArray.get(0);
                        JsonObject geometry = firstResult.getAsJsonObject("geometry");
                        JsonObject location = geometry.getAsJsonObject("location");
                        LatLng latLng = new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
                        callback.result(latLng, null);
                    } catch (Exception e) {
                        callback.result(null, new ApiServiceErrorInfo(0, "No results", "No map results"));
                    }
                }
            }
        });
    }
}

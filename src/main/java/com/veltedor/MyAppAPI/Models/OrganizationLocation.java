/*
 * Models one organization site: address parts, coordinates, contact text, a main-location flag and
 * opening hours, deserialized from JSON. getOrganizationLocation returns null for absent JSON,
 * which NewsEvent relies on for its optional location. getFullAddressString joins whichever
 * address parts are present into one line or several.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class OrganizationLocation implements JsonSerializableObject<OrganizationLocation>, JsonSerializableCollection<OrganizationLocation> {
    public int id;

    public String name;

    public String addressLine1;
    public String city;
    public String state;
    public String country;
    public String zipCode;
    public double latitude;
    public double longitude;
    public String locationText;
    public String phoneNumber;

    public boolean isMainLocation = false;

    public List<OrganizationLocationHours> hours;

    public OrganizationLocation() {}

    private OrganizationLocation(JsonObject jsonObject) {
        this.deserialize(jsonObject);
    }

    public static OrganizationLocation getOrganizationLocation(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return new OrganizationLocation(jsonObject);
    }

    @Override
    public OrganizationLocation deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.name = jsonParseHelper.getAsString("Name");
        this.addressLine1 = jsonParseHelper.getAsString("StreetAddress");
        this.city = jsonParseHelper.getAsString("City");
        this.state = jsonParseHelper.getAsString("State");
        this.country = jsonParseHelper.getAsString("Country");
        this.zipCode = jsonParseHelper.getAsString("ZipCode");
        this.latitude = jsonParseHelper.getAsDouble("Latitude");
        this.longitude = jsonParseHelper.getAsDouble("Longitude");
        this.locationText = jsonParseHelper.getAsString("LocationText");
        this.phoneNumber = jsonParseHelper.getAsString("PhoneNumber");
        this.isMainLocation = jsonParseHelper.getAsBoolean("IsMainLocation");
        this.hours = new OrganizationLocationHours().deserializeCollection(jsonParseHelper.getAsArray("LocationHours"));

        return this;
    }

    /**
     * Appends street, city, state and zip in that order, each only when present. City must also be
     * non-empty, while state and zip need only be non-null. Example with street S, city C, state T
     * and zip Z: single-line gives S, C T Z, and multi-line gives S, then a newline, then C T Z.
     */
    public String getFullAddressString(boolean isMultiLine) {
        String str = "";
        if (this.addressLine1 != null) {
            str += this.addressLine1;
            if (isMultiLine) {
                str += "\n";
            }
        }

        boolean hasCityInfo = false;
        if (this.city != null && this.city.length() > 0) {
            // In multi-line mode the newline after the street already separates the city, so only
            // single-line output adds a comma.
            if (str.length() > 0 && isMultiLine) {
                str += "";
            } else if (str.length() > 0 && !isMultiLine) {
                str += ", ";
            }
            str += this.city;
            hasCityInfo = true;
        }

        // The state follows the city with a space, or follows earlier text with a comma when there
        // is no city.
        if (this.state != null) {
            if (str.length() > 0) {
                if (hasCityInfo) {
                    str += " ";
                } else {
                    str += ", ";
                }
            } else {
                str += "";
            }

            str += this.state;
        }

        // The zip code follows any earlier text with a single space.
        if (this.zipCode != null) {
            if (str.length() > 0) {
                str += " ";
            } else {
                str += "";
            }

            str += this.zipCode;
        }

        return str;
    }

    @Override
    public List<OrganizationLocation> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, OrganizationLocation.class);
    }
}

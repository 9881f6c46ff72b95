/*
 * Holds an organization's profile as deserialized from JSON: text fields, images, locations,
 * departments, categories, sponsors, social accounts, theme, out-of-app domains and feature
 * switches. deserialize keeps only the categories flagged showInApp. It also parses the
 * FeatureJson string, a JSON object encoded as text, into a private string map that
 * getFeatureValue reads; Member uses that map for its directory override. getMainLocation and
 * getCategoriesByType work on the lists that deserialize filled, so they reflect the most recent
 * deserialize.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Organization implements JsonSerializableObject<Organization>, JsonSerializableCollection<Organization> {
    public int id;
    public String name;
    public String webSiteUrl;
    public String shortDescription;
    public String longDescription;
    public String tagLine;

    public ImageAsset logo;
    public ImageAsset photo;
    public ImageAsset welcomeImage;

    public List<OrganizationLocation> locations;
    public List<Department> departments;
    public List<CategoryItem> categories;
    public List<SponsorCategory> sponsorCategories;
    public List<SocialMediaAccount> socialMediaAccounts;
    public OrganizationTheme theme;
    public List<String> outOfAppDomains;

    /**
     * Maps each feature name to its value stored as text; each non-null deserialize creates it
     * fresh.
     */
    private Map<String, String> featureStrings;

    /**
     * These boxed flags start false and are overwritten from JSON by deserialize.
     */
    public Boolean isFaceRecognitionEnabled = false;
    public Boolean isDocumentCenterEnabled = false;
    public Boolean isCheckInCheckOutEnabled = false;

    public Organization() {}

    public Organization(JsonObject jsonObject) {
        this.deserialize(jsonObject);
    }

    /**
     * Picks the first location in list order whose isMainLocation is set, through
     * CollectionUtilities.first.
     */
    public OrganizationLocation getMainLocation() {
        return CollectionUtilities.first(this.locations, new CollectionUtilities.Predicate<OrganizationLocation>() {
            @Override
            public boolean evaluate(OrganizationLocation organizationLocation) {
                return organizationLocation.isMainLocation;
            }
        });
    }

    /**
     * Plain map lookup: a name absent from FeatureJson returns null, and a JSON value of true
     * comes back as the string true.
     */
    public String getFeatureValue(String featureName) {
        return this.featureStrings.get(featureName);
    }

    /**
     * Null or empty categories give a new empty map. Otherwise items are grouped under their
     * categoryItemType, so only the types that occur appear as keys.
     */
    public Map<CategoryItem.CategoryItemType, List<CategoryItem>> getCategoriesByType() {
        if (this.categories == null || this.categories.size() == 0) {
            return new HashMap<CategoryItem.CategoryItemType, List<CategoryItem>>();
        }

        return CollectionUtilities.groupBy(this.categories, new CollectionUtilities.GroupByKeyPredicate<CategoryItem.CategoryItemType, CategoryItem>() {
            @Override
            public CategoryItem.CategoryItemType getKey(CategoryItem categoryItem) {
                return categoryItem.categoryItemType;
            }
        });
    }

    @Override
    public Organization deserialize(JsonObject jsonObject) {
        if (jsonObject != null) {
            JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
            this.id = jsonParseHelper.getAsInt("Id");
            this.name = jsonParseHelper.getAsString("Name");
            this.webSiteUrl = jsonParseHelper.getAsString("WebSiteUrl");
            this.shortDescription = jsonParseHelper.getAsString("ShortDescription");
            this.longDescription = jsonParseHelper.getAsString("LongDescription");
            this.tagLine = jsonParseHelper.getAsString("TagLine");
            this.logo = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Logo"));
            this.photo = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Photo"));
            this.welcomeImage = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("WelcomeImage"));
            this.locations = new OrganizationLocation().deserializeCollection(jsonParseHelper.getAsArray("Locations"));
            this.departments = new Department().deserializeCollection(jsonParseHelper.getAsArray("Departments"));
            this.categories = new CategoryItem().deserializeCollection(jsonParseHelper.getAsArray("CategoryItems"));
            // Hidden categories are dropped here, so they never reach categories or
            // getCategoriesByType.
            this.categories = CollectionUtilities.where(this.categories, new CollectionUtilities.Predicate<CategoryItem>() {
                @Override
                public boolean evaluate(CategoryItem categoryItem) {
                    return categoryItem.showInApp;
                }
            });
            this.sponsorCategories = new SponsorCategory().deserializeCollection(jsonParseHelper.getAsArray("SponsorCategories"));
            this.socialMediaAccounts = new SocialMediaAccount().deserializeCollection(jsonParseHelper.getAsArray("SocialMediaAccounts"));
            // The theme is built even when Theme is absent: OrganizationTheme.deserialize returns
            // early on null, leaving id 0 and null color and font maps. So theme itself is never
            // null after a non-null deserialize.
            this.theme = new OrganizationTheme(jsonParseHelper.getAsJsonObject("Theme"));
            this.outOfAppDomains = jsonParseHelper.getAsArrayOfStrings("OutOfAppDomains");

            // The map is created before FeatureJson is parsed, so a missing or malformed string
            // still leaves an empty map rather than the previous one.
            this.featureStrings = new HashMap<String, String>();

            this.isFaceRecognitionEnabled = jsonParseHelper.getAsBoolean("IsFaceRecognitionEnabled");
            this.isDocumentCenterEnabled = jsonParseHelper.getAsBoolean("IsDocumentCenterEnabled");
            this.isCheckInCheckOutEnabled = jsonParseHelper.getAsBoolean("IsCheckInCheckOutEnabled");

            // Any failure is swallowed, such as a missing FeatureJson, text that is not a JSON
            // object, or a value that is an object or array; entries put before the failure stay.
            // Example: FeatureJson holding an object with OverrideProductDisplayMemberList set to
            // true yields that key with the text true.
            try {
                // feature flags arrive as a JSON object encoded in a string
                String featuresString = jsonParseHelper.getAsString("FeatureJson");
                JsonObject featuresObject = new JsonParser().parse(featuresString).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : featuresObject.entrySet())
                {
                    this.featureStrings.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (Exception e) {}
        }
        return this;
    }

    @Override
    public List<Organization> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, Organization.class);
    }
}

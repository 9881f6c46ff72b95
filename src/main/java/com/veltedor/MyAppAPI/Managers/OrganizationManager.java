/*
 * Caches the current organization, its product and its member list in static fields, filling them
 * through OrganizationService. getOrganization fills the organization and, on request, the
 * product. getOrganizationImages and getOrganizationSponsors then fill missing parts of the cached
 * organization lazily, and isUrlOutOfApp reads its domain list. Callbacks are split into
 * fromCache, answered at once from the cache when possible, and fromWeb, answered after a fetch;
 * clearCache resets all three fields.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class OrganizationManager {

    private static Organization organization;
    private static List<Member> members;

    /**
     * Public and set to whatever the product fetch in getOrganization returns; cleared by
     * clearCache.
     */
    public static Product product;

    public static void getOrganizations(ApiServiceCollectionCallback<Organization> callback) {
        OrganizationService.getOrganizations(callback);
    }

    public static void clearCache() {
        organization = null;
        product = null;
        members = null;
    }

    public static Organization getOrganizationImmediate() {
        return organization;
    }

    /**
     * Same cache-then-web contract as MembersManager.getMember: a fetch runs when fromWeb is given
     * or when fromCache has nothing cached.
     */
    public static void getOrganization(final boolean getProduct, final ApiServiceCallback<Organization> fromCache, final ApiServiceCallback<Organization> fromWeb) {

        if (fromCache != null && organization != null)
            fromCache.result(organization, null);

        if (fromWeb != null || (fromCache != null && organization == null)) {

            OrganizationService.getOrganization(new ApiServiceCallback<Organization>() {
                public void result(final Organization _organization, ApiServiceErrorInfo error) {

                    // On error, both waiting callbacks get null plus the error, and the cache is
                    // left as it was.
                    if (error != null) {
                        if (fromCache != null && organization == null)
                            fromCache.result(null, error);

                        if (fromWeb != null)
                            fromWeb.result(null, error);
                    } else if (!getProduct) {
                        if (fromCache != null && organization == null)
                            fromCache.result(_organization, null);

                        if (fromWeb != null)
                            fromWeb.result(_organization, null);

                        // Cached only after the callbacks run, so inside them
                        // getOrganizationImmediate still returns the old value.
                        organization = _organization;
                    } else {
                        // With getProduct, the organization is delivered only after the product
                        // fetch. That fetch's error is ignored, and the organization is still
                        // cached and delivered.
                        OrganizationService.getProduct(new ApiServiceCallback<Product>() {
                            public void result(final Product _product, ApiServiceErrorInfo error) {
                                product = _product;

                                if (fromCache != null && organization == null)
                                    fromCache.result(_organization, null);

                                // Here the cache is updated before fromWeb runs, unlike the plain
                                // path above.
                                organization = _organization;

                                if (fromWeb != null)
                                    fromWeb.result(_organization, null);
                            }
                        });
                    }
                }
            });
        }
    }

    public static void getOrganizationImages(final ApiServiceCallback<Organization> callback) {

        // No cached organization gives null with no error. A non-null photo is taken to mean the
        // images are already loaded, so no request is made.
        if (organization == null)
            callback.result(null, null);
        else if (organization.photo != null)
            callback.result(organization, null);
        else {

            final Organization requested = organization;
            OrganizationService.getOrganizationImages(new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject genericObject, ApiServiceErrorInfo errors) {

                    if (genericObject == null || errors != null)
                        callback.result(null, errors);
                    else {
                        JsonParseHelper jobject = new JsonParseHelper(genericObject.jsonObject);

                        // The images are written into the organization they were asked for, even
                        // if the cache was cleared or replaced meanwhile.
                        requested.photo = ImageAsset.getImageAsset(jobject.getAsJsonObject("Photo"));
                        requested.logo = ImageAsset.getImageAsset(jobject.getAsJsonObject("Logo"));
                        requested.welcomeImage = ImageAsset.getImageAsset(jobject.getAsJsonObject("WelcomeImage"));

                        callback.result(requested, null);
                    }
                }
            });
        }
    }

    public static void getOrganizationSponsors(final ApiServiceCallback<Organization> callback) {

        // With no organization cached, the callback gets null with no error. An empty sponsor
        // list triggers a fetch on every call.
        final Organization requested = organization;
        if (requested == null)
            callback.result(null, null);
        else if (requested.sponsorCategories.size() > 0)
            callback.result(requested, null);
        else {

            OrganizationService.getSponsorCategories(new ApiServiceCollectionCallback<SponsorCategory>() {
                @Override
                public void result(List<SponsorCategory> collection, ApiServiceErrorInfo errors) {
                    // On failure the collection is null, so the earlier list is kept, and the
                    // caller gets the organization together with the error.
                    if (collection != null)
                        requested.sponsorCategories = collection;

                    callback.result(requested, errors);
                }
            });
        }
    }

    /**
     * Replaces the cache directly without any fetch; product and members are untouched.
     */
    public static void setOrganization(Organization org) {
        organization = org;
    }

    /**
     * callback gets the cached list at once, which is null before the first successful fetch; a
     * fetch runs only when fromWeb is given.
     */
    public static void getMembers(final ApiServiceCollectionCallback<Member> callback, final ApiServiceCollectionCallback<Member> fromWeb) {

        if (callback != null)
            callback.result(members, null);

        if (fromWeb == null)
            return;

        OrganizationService.getMembers(new ApiServiceCollectionCallback<Member>() {
            @Override
            public void result(List<Member> collection, ApiServiceErrorInfo errors) {
                // A failed fetch keeps the previous list, while fromWeb still receives the raw
                // null and errors.
                if (collection != null)
                    members = collection;

                fromWeb.result(collection, errors);
            }
        });
    }

    public static void getDepartments(ApiServiceCollectionCallback<Department> callback) {
        OrganizationService.getDepartments(callback);
    }

    /**
     * Checks run in order. A null url or no cached organization gives false, even for mailto
     * links. Next, "mailto:" anywhere or a ".pdf" ending (case-sensitive) gives true. Last, any
     * non-empty listed domain found as a substring gives true. Empty domains are skipped because
     * every string contains the empty string.
     */
    public static boolean isUrlOutOfApp(String url) {
        if (url == null)
            return false;

        if (organization == null)
            return false;

        if (url.contains("mailto:"))
            return true;

        if (url.endsWith(".pdf"))
            return true;

        for (String domain : organization.outOfAppDomains) {
            if (domain.length() > 0 && url.contains(domain))
                return true;
        }

        return false;
    }
}

package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

/**
 * Requests for the member's organizations and the current organization's data, and for the
 * tenant's settings. The current organization is the one the access token is for.
 */
public class OrganizationService {

    /**
     * Every organization the signed-in member belongs to.
     */
    public static void getOrganizations(ApiServiceCollectionCallback<Organization> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.organizationsUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getOrganization(ApiServiceCallback<Organization> callback) {
        ApiService.apiRequest(ApiConstants.Services.organizationUrl(), HttpRequestType.GET, true, callback);
    }

    /**
     * The organization's "Photo", "Logo" and "WelcomeImage" assets as raw JSON.
     */
    public static void getOrganizationImages(ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ApiService.apiRequest(ApiConstants.Services.organizationImagesUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getProduct(ApiServiceCallback<Product> callback) {
        ApiService.apiRequest(ApiConstants.Services.productUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getSponsorCategories(ApiServiceCollectionCallback<SponsorCategory> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.sponsorCategoriesUrl(), HttpRequestType.GET, true, callback);
    }

    /**
     * The organization's member directory.
     */
    public static void getMembers(ApiServiceCollectionCallback<Member> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.organizationMembersUrl(), HttpRequestType.GET, true, callback);
    }

    /**
     * The departments with their contacts.
     */
    public static void getDepartments(ApiServiceCollectionCallback<Department> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.departmentsUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getLinks(ApiServiceCollectionCallback<Link> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.linksUrl(), HttpRequestType.GET, true, callback);
    }

    /**
     * The tenant's theme, asked before anyone signs in, so the tenant goes in the query.
     */
    public static void getTenantTheme(ApiServiceCallback<OrganizationTheme> callback) {
        ApiService.apiRequest(ApiConstants.Services.getTenantThemeUrl() + "?tenantId=" + AppContext.tenantId, HttpRequestType.GET, false, callback);
    }

    /**
     * Whether sign-up takes an authorization code. The callback always gets a Boolean: false when
     * the request failed, together with the error.
     */
    public static void allowsAuthorizationCode(final ApiServiceCallback<Boolean> callback) {
        ApiService.apiRequest(ApiConstants.Services.authorizationCodeTenant(), HttpRequestType.GET, false, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                if (result == null || error != null) {
                    callback.result(false, error);
                    return;
                }

                callback.result(new JsonParseHelper(result.jsonObject).getAsBoolean("AllowsAuthorizationCode"), null);
            }
        });
    }
}
